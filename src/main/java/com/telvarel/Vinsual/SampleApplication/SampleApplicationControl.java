package com.telvarel.Vinsual.SampleApplication;

import com.qualcomm.vuforia.State;

// What an AR activity does for its SampleApplicationSession.
public interface SampleApplicationControl
{
    /**
     * Each do* step returns false on failure. The session runs doInitTrackers on the UI thread and
     * doLoadTrackersData on a background thread.
     */
    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    // Called once AR init ends: null on success, else the first failure.
    void onInitARDone(SampleApplicationException e);

    // Called on each engine update.
    void onQCARUpdate(State state);
}
