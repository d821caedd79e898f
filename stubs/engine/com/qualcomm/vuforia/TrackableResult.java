/* Stand-in for the AR engine's result for one tracked target: the target and its pose. */
package com.qualcomm.vuforia;

public class TrackableResult
{
    private final ImageTarget trackable;
    private final Matrix34F pose;

    TrackableResult(ImageTarget trackable, Matrix34F pose)
    {
        this.trackable = trackable;
        this.pose = pose;
    }

    public ImageTarget getTrackable()
    {
        return trackable;
    }

    public Matrix34F getPose()
    {
        return pose;
    }
}
