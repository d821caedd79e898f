/*
 * Stand-in for the AR engine's camera: no device is opened. What the camera sees is handed in with
 * capture(); torch and focus requests succeed only while the camera is started.
 */
package com.qualcomm.vuforia;

import android.util.Log;

public class CameraDevice
{
    public static final class CAMERA
    {
        public static final int CAMERA_DEFAULT = 0;
    }

    public static final class FOCUS_MODE
    {
        public static final int FOCUS_MODE_TRIGGERAUTO = 1;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
    }

    private static final CameraDevice instance = new CameraDevice();
    private boolean initialized, started;

    public static CameraDevice getInstance()
    {
        return instance;
    }

    public boolean init(int camera)
    {
        initialized = Vuforia.context != null;
        return initialized;
    }

    public boolean deinit()
    {
        initialized = false;
        return true;
    }

    public boolean start()
    {
        started = initialized;
        return started;
    }

    public boolean stop()
    {
        boolean wasStarted = started;
        started = false;
        return wasStarted;
    }

    public boolean setFlashTorchMode(boolean on)
    {
        return started;
    }

    public boolean setFocusMode(int focusMode)
    {
        Log.d("CameraDevice", "setFocusMode " + focusMode + (started ? "" : " refused"));
        return started;
    }

    public CameraCalibration getCameraCalibration()
    {
        return new CameraCalibration();
    }

    /**
     * What the camera sees now: a greyscale picture (null for none) and the named target at pose,
     * a 3x4 row-major [R|t] in the camera frame (x right, y down, z forward). The target is tracked
     * when the image tracker is started and its active data set holds it.
     */
    public void capture(byte[] grey, int width, int height, String target, float[] pose)
    {
        ImageTracker tracker = (ImageTracker) TrackerManager.getInstance().getTracker(
            ImageTracker.getClassType());
        Vec2F size = tracker == null || !tracker.started || tracker.active == null ? null
            : tracker.active.targets.get(target);
        State state = new State(grey == null ? null : new Image(grey, width, height),
            size == null ? null : new TrackableResult(new ImageTarget(target, size), new Matrix34F(pose)));
        Renderer.getInstance().state = state;
        if (started && Vuforia.callback != null)
            Vuforia.callback.QCAR_onUpdate(state);
    }
}
