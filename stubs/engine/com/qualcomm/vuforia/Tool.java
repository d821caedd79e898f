/* Stand-in for the AR engine's matrix tools, for a camera frame with x right, y down, z forward. */
package com.qualcomm.vuforia;

public class Tool
{
    // The pose's row-major [R|t] as a column-major 4x4 GL model-view matrix.
    public static Matrix44F convertPose2GLMatrix(Matrix34F pose)
    {
        float[] p = pose.getData(), m = new float[16];
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 4; col++)
                m[col * 4 + row] = p[row * 4 + col];
        m[15] = 1;
        return new Matrix44F(m);
    }

    // Maps the camera point (X, Y, Z) to x = 2(fx X/Z + cx)/w - 1, y = 1 - 2(fy Y/Z + cy)/h, so that
    // the camera image fills the screen.
    public static Matrix44F getProjectionGL(CameraCalibration calibration, float near, float far)
    {
        float[] size = calibration.getSize().getData(), f = calibration.getFocalLength().getData(),
            c = calibration.getPrincipalPoint().getData(), m = new float[16];
        m[0] = 2 * f[0] / size[0];
        m[5] = -2 * f[1] / size[1];
        m[8] = 2 * c[0] / size[0] - 1;
        m[9] = 1 - 2 * c[1] / size[1];
        m[10] = (far + near) / (far - near);
        m[11] = 1;
        m[14] = -2 * far * near / (far - near);
        return new Matrix44F(m);
    }
}
