/* Stand-in for the AR engine's tracker manager; image trackers are the only kind. */
package com.qualcomm.vuforia;

/**
 * Holds one ImageTracker for every type asked, whereas the SDK keeps a tracker per type.
 */
public class TrackerManager
{
    private static final TrackerManager instance = new TrackerManager();
    private ImageTracker imageTracker;

    public static TrackerManager getInstance()
    {
        return instance;
    }

    public Tracker initTracker(int type)
    {
        if (imageTracker == null)
            imageTracker = new ImageTracker();
        return imageTracker;
    }

    public Tracker getTracker(int type)
    {
        return imageTracker;
    }

    public boolean deinitTracker(int type)
    {
        boolean wasInitialized = imageTracker != null;
        imageTracker = null;
        return wasInitialized;
    }
}
