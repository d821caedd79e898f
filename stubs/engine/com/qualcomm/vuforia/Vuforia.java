/*
 * Stand-in for the AR engine (package com.qualcomm.vuforia, served by no registry): only the members
 * this app calls, in the SDK's shapes. What the camera sees comes in through CameraDevice.capture.
 */
package com.qualcomm.vuforia;

import android.app.Activity;

public class Vuforia
{
    public static final int GL_20 = 2;

    static Activity context;
    static UpdateCallbackInterface callback;

    public interface UpdateCallbackInterface
    {
        void QCAR_onUpdate(State state);
    }

    public static void setInitParameters(Activity activity, int flags)
    {
        context = activity;
    }

    // Initialisation completes in one step; without init parameters it fails.
    public static int init()
    {
        return context == null ? -1 : 100;
    }

    public static void deinit()
    {
        callback = null;
        context = null;
    }

    public static void onResume() {}

    public static void onPause() {}

    public static void onSurfaceCreated() {}

    public static void onSurfaceChanged(int width, int height) {}

    public static boolean requiresAlpha()
    {
        return false;
    }

    public static boolean setHint(int hint, int value)
    {
        return true;
    }

    public static void registerCallback(UpdateCallbackInterface object)
    {
        callback = object;
    }
}
