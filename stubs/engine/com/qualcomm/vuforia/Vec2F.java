/* Stand-in for the AR engine's two-float vector. */
package com.qualcomm.vuforia;

public class Vec2F
{
    private float[] data = new float[2];

    public Vec2F() {}

    public Vec2F(float x, float y)
    {
        data = new float[] { x, y };
    }

    public float[] getData()
    {
        return data.clone();
    }

    public void setData(float[] data)
    {
        this.data = data.clone();
    }
}
