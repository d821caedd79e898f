/* Stand-in for the AR engine's camera calibration: a fixed 480x640 portrait camera. */
package com.qualcomm.vuforia;

public class CameraCalibration
{
    public Vec2F getSize()
    {
        return new Vec2F(480, 640);
    }

    public Vec2F getFocalLength()
    {
        return new Vec2F(500, 500);
    }

    public Vec2F getPrincipalPoint()
    {
        return new Vec2F(240, 320);
    }
}
