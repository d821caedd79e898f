/*
 * Drives one AR session for an activity through its SampleApplicationControl. initAR chains engine
 * init, tracker init and tracker data loading across background threads and the UI thread, and any
 * failure ends the chain in onInitARDone. After that, startAR and stopAR open and close the camera
 * and the trackers, and pauseAR and resumeAR wrap the camera around the engine's own pause. Engine
 * updates reach the control only after the session has registered for them. mStarted records
 * whether the camera is meant to be running, so that a resume knows whether to reopen it.
 */
package com.telvarel.Vinsual.SampleApplication;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.Matrix44F;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.Tool;
import com.qualcomm.vuforia.Vuforia;

// Runs the AR engine for an activity: init, camera start and stop, pause and resume.
public class SampleApplicationSession implements Vuforia.UpdateCallbackInterface
{
    private final SampleApplicationControl mSessionControl;
    private Activity mActivity;
    private boolean mStarted = false;
    private int mCamera = CameraDevice.CAMERA.CAMERA_DEFAULT;
    /**
     * Set by startAR from the camera calibration, so it is null before the first start.
     */
    private Matrix44F mProjectionMatrix;

    /**
     * Screen size in pixels, refreshed on configuration changes; tap testing reads it to turn
     * projected points into pixel positions.
     */
    public int mScreenWidth = 0;
    public int mScreenHeight = 0;

    public SampleApplicationSession(SampleApplicationControl sessionControl)
    {
        mSessionControl = sessionControl;
    }

    /**
     * The engine is initialised in the background, the trackers on the UI thread and their data in
     * the background again; onInitARDone then reports the outcome on the UI thread.
     */
    public void initAR(Activity activity, int screenOrientation)
    {
        mActivity = activity;
        mActivity.setRequestedOrientation(screenOrientation);
        storeScreenDimensions();
        Vuforia.setInitParameters(mActivity, Vuforia.GL_20);

        new Thread(() -> {
            int progress;
            // Vuforia.init returns progress from 0 to 100 on each call and a negative value on
            // failure, so it is called again until it reaches 100 or fails.
            do
                progress = Vuforia.init();
            while (progress >= 0 && progress < 100);

            if (progress < 0)
                fail(SampleApplicationException.INITIALIZATION_FAILURE, "Failed to initialize the AR engine.");
            else
                mActivity.runOnUiThread(this::initTrackers);
        }).start();
    }

    /**
     * Runs on the UI thread and loads the tracker data on a new thread. Each failure ends the
     * chain through fail, and only full success registers for updates and reports null.
     */
    private void initTrackers()
    {
        if (!mSessionControl.doInitTrackers())
        {
            fail(SampleApplicationException.INITIALIZATION_FAILURE, "Failed to initialize the trackers.");
            return;
        }
        new Thread(() -> {
            if (!mSessionControl.doLoadTrackersData())
                fail(SampleApplicationException.LOADING_TRACKERS_FAILURE, "Failed to load the tracker data.");
            else
                mActivity.runOnUiThread(() -> {
                    // Because registration comes after loading, this session does not pass updates
                    // to onQCARUpdate before the tracker data is in place.
                    Vuforia.registerCallback(this);
                    mSessionControl.onInitARDone(null);
                });
        }).start();
    }

    private void fail(int code, String message)
    {
        // Posted to the UI thread so that onInitARDone runs there whichever thread the failure
        // happened on.
        mActivity.runOnUiThread(
            () -> mSessionControl.onInitARDone(new SampleApplicationException(code, message)));
    }

    public void startAR(int camera) throws SampleApplicationException
    {
        // Kept so that resumeAR can reopen the same camera.
        mCamera = camera;
        CameraDevice cameraDevice = CameraDevice.getInstance();
        // init is tried first and start only if init succeeded. If either fails, the method throws
        // before the trackers start, and mStarted keeps its old value.
        if (!cameraDevice.init(camera) || !cameraDevice.start())
            throw new SampleApplicationException(SampleApplicationException.CAMERA_INITIALIZATION_FAILURE,
                "Unable to open the camera.");

        mSessionControl.doStartTrackers();
        mStarted = true;
        cameraDevice.setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
        // Clip planes sit at 10 and 5000, and the matrix is rebuilt on every start.
        mProjectionMatrix = Tool.getProjectionGL(cameraDevice.getCameraCalibration(), 10.0f, 5000.0f);
    }

    public void stopAR() throws SampleApplicationException
    {
        if (mStarted)
            stopCamera();
        mStarted = false;

        // Both tracker steps and the engine deinit run even when one step fails; the exception is
        // thrown only after all of them.
        boolean unloaded = mSessionControl.doUnloadTrackersData();
        boolean deinitialized = mSessionControl.doDeinitTrackers();
        Vuforia.deinit();
        if (!unloaded || !deinitialized)
            throw new SampleApplicationException(SampleApplicationException.UNLOADING_TRACKERS_FAILURE,
                "Failed to unload the trackers' data.");
    }

    // The camera is started again only when it had been started before the pause.
    public void resumeAR() throws SampleApplicationException
    {
        Vuforia.onResume();
        if (mStarted)
            startAR(mCamera);
    }

    public void pauseAR() throws SampleApplicationException
    {
        // mStarted stays true through a pause, which is how resumeAR knows to restart the camera.
        if (mStarted)
            stopCamera();
        Vuforia.onPause();
    }

    private void stopCamera()
    {
        mSessionControl.doStopTrackers();
        CameraDevice.getInstance().stop();
        CameraDevice.getInstance().deinit();
    }

    public void onConfigurationChanged()
    {
        storeScreenDimensions();
    }

    private void storeScreenDimensions()
    {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    public Matrix44F getProjectionMatrix()
    {
        return mProjectionMatrix;
    }

    @Override
    public void QCAR_onUpdate(State state)
    {
        mSessionControl.onQCARUpdate(state);
    }
}
