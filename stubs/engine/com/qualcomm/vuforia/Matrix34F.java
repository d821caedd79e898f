/* Stand-in for the AR engine's 3x4 matrix, row-major. */
package com.qualcomm.vuforia;

public class Matrix34F
{
    private final float[] data;

    Matrix34F(float[] data)
    {
        this.data = data.clone();
    }

    public float[] getData()
    {
        return data.clone();
    }
}
