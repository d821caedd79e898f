/* Stand-in for the AR engine's 4x4 matrix, column-major as GL takes it. */
package com.qualcomm.vuforia;

public class Matrix44F
{
    private final float[] data;

    Matrix44F(float[] data)
    {
        this.data = data;
    }

    public float[] getData()
    {
        return data.clone();
    }
}
