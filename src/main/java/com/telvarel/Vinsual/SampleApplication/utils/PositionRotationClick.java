package com.telvarel.Vinsual.SampleApplication.utils;

import android.app.Activity;
import android.opengl.Matrix;

import com.telvarel.Vinsual.SampleApplication.SampleApplicationSession;
import com.telvarel.Vinsual.app.VideoPlayback.VideoPlaybackRenderer;

// Tells whether a tap on the screen falls on a target as the renderer last drew it.
public class PositionRotationClick
{
    /**
     * The target's quad, of half sizes targetPositiveDimensions, under its model-view matrix from
     * modelViewMatrices, projected onto the screen. An untracked target has no size, so it is never
     * hit.
     */
    public static boolean isTapOnScreenInsideTarget(int target, float x, float y, Activity activity,
        VideoPlaybackRenderer renderer, SampleApplicationSession session, float[][] modelViewMatrices)
    {
        float[] size = renderer.targetPositiveDimensions[target].getData();
        float[] mvp = new float[16];
        // Same projection as drawQuad, so the test matches the picture.
        Matrix.multiplyMM(mvp, 0, session.getProjectionMatrix().getData(), 0, modelViewMatrices[target], 0);

        // The corners go in order around the quad, which the same-side test below relies on.
        float[][] corners = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
        float[] screen = new float[8];
        for (int i = 0; i < 4; i++)
        {
            float[] clip = new float[4];
            Matrix.multiplyMV(clip, 0, mvp, 0,
                new float[] { corners[i][0] * size[0], corners[i][1] * size[1], 0, 1 }, 0);
            // NDC runs from -1 to 1. y is flipped because screen y grows downward. For example,
            // x_ndc 0 on a 1080 pixel wide screen gives 540.
            screen[2 * i] = (clip[0] / clip[3] + 1) / 2 * session.mScreenWidth;
            screen[2 * i + 1] = (1 - clip[1] / clip[3]) / 2 * session.mScreenHeight;
        }

        // Inside a convex quad the tap lies on the same side of all four edges.
        int positive = 0, negative = 0;
        for (int i = 0; i < 4; i++)
        {
            int j = (i + 1) % 4;
            // The sign of the 2D cross product of the edge vector and the corner-to-tap vector.
            float cross = (screen[2 * j] - screen[2 * i]) * (y - screen[2 * i + 1])
                - (screen[2 * j + 1] - screen[2 * i + 1]) * (x - screen[2 * i]);
            // A tap exactly on an edge counts on neither side, so it is outside. A zero-size
            // target puts all corners on one point, so every product is 0.
            if (cross > 0)
                positive++;
            else if (cross < 0)
                negative++;
        }
        return positive == 4 || negative == 4;
    }

    // The same test on the target's plain model-view matrix.
    public static boolean isTapOnScreenInsideTrackable(float x, float y, int target, Activity activity,
        VideoPlaybackRenderer renderer, SampleApplicationSession session)
    {
        return isTapOnScreenInsideTarget(target, x, y, activity, renderer, session, renderer.modelViewMatrix);
    }
}
