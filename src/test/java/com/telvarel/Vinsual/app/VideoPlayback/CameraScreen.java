package com.telvarel.Vinsual.app.VideoPlayback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.qualcomm.vuforia.CameraDevice;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

// Opens VideoPlayback for each test and drives it as a device would: camera frames, GL frames, taps.
@RunWith(RobolectricTestRunner.class)
public abstract class CameraScreen
{
    // A pose of the label 600 units straight ahead, upright: it fills the middle of the screen.
    static final float[] LABEL_AHEAD = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 600 };

    ActivityController<VideoPlayback> controller;
    VideoPlayback activity;
    VideoPlaybackRenderer renderer;

    @Before
    public void open()
    {
        // Each test starts with the screen open. A test that needs extras closes it first and then
        // calls open(extras).
        open(null);
    }

    // Opens the screen through the launcher intent, with the extras given, and waits for AR init; the
    // GL surface is then created.
    @SuppressWarnings("unchecked")
    void open(Intent extras)
    {
        // The activity class is taken from the launcher intent, so the test follows the manifest;
        // the cast assumes that class is VideoPlayback.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.telvarel.Vinsual");
        if (extras != null)
            launch.putExtras(extras);
        try
        {
            controller = Robolectric.buildActivity(
                (Class<VideoPlayback>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        } catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
        activity = controller.get();
        // mRenderer appears only once AR init has finished, and until then the renderer cannot be
        // driven.
        waitFor(() -> ReflectionHelpers.getField(activity, "mRenderer") != null);
        renderer = ReflectionHelpers.getField(activity, "mRenderer");
        // Robolectric gives no GL context, so the surface callback is called by hand with null
        // arguments.
        renderer.onSurfaceCreated(null, null);
    }

    @After
    public void close()
    {
        // A test may already have destroyed the activity, through close() or
        // pause().stop().destroy(), so the second teardown is skipped.
        if (!activity.isDestroyed())
            controller.pause().stop().destroy();
    }

    // Runs the main looper, and waits for background work, until the condition holds.
    static void waitFor(BooleanSupplier condition)
    {
        // At most 500 rounds of 10 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(10);
            } catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    // The camera sees the picture (null for none) and the label at pose for some frames, each drawn.
    void see(byte[] grey, int width, int height, float[] pose, int frames)
    {
        for (int i = 0; i < frames; i++)
        {
            // The frame is captured before it is drawn, so onDrawFrame works on this frame's
            // state. The target is always "joven".
            CameraDevice.getInstance().capture(grey, width, height, "joven", pose);
            renderer.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // One tap, or two in quick succession, at (x, y).
    void tap(float x, float y, int taps)
    {
        long time = SystemClock.uptimeMillis();
        // Taps start 100 ms apart and each is held 20 ms. The 500 ms idle afterwards lets a
        // pending single-tap or double-tap decision run.
        for (int i = 0; i < taps; i++, time += 100)
        {
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    float centreX()
    {
        return activity.vuforiaAppSession.mScreenWidth / 2f;
    }

    float centreY()
    {
        return activity.vuforiaAppSession.mScreenHeight / 2f;
    }
}
