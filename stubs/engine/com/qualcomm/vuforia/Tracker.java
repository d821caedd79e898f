/* Stand-in for the AR engine's tracker. */
package com.qualcomm.vuforia;

public abstract class Tracker
{
    boolean started;

    public boolean start()
    {
        started = true;
        return true;
    }

    public boolean stop()
    {
        started = false;
        return true;
    }
}
