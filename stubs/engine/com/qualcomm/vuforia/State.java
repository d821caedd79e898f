/* Stand-in for the AR engine's state at one camera frame: the frame and the targets tracked in it. */
package com.qualcomm.vuforia;

public class State
{
    private final Frame frame;
    private final TrackableResult[] results;

    State(Image image, TrackableResult result)
    {
        frame = image == null ? new Frame() : new Frame(image);
        results = result == null ? new TrackableResult[0] : new TrackableResult[] { result };
    }

    public Frame getFrame()
    {
        return frame;
    }

    public int getNumTrackableResults()
    {
        return results.length;
    }

    public TrackableResult getTrackableResult(int index)
    {
        return results[index];
    }
}
