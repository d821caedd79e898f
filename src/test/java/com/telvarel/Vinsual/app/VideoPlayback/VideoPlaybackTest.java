/*
 * Tests the camera screen's life cycle and controls. It checks what init shows, whether the camera
 * runs across pause, resume and destroy, the flash and focus buttons, and the screen position
 * worked out from sensor events. Camera state is probed through the engine's camera, whose focus
 * and torch calls succeed only while it is started. Autofocus requests are counted from its log
 * lines.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telvarel.Vinsual.R;
import com.telvarel.Vinsual.SampleApplication.utils.SampleApplicationGLView;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.TrackerManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class VideoPlaybackTest extends CameraScreen
{
    @Before
    public void clearLog()
    {
        // The superclass's open() runs before this method, so the clear drops focus requests made
        // during start-up. autofocusRequests then counts only those made by the test body.
        ShadowLog.clear();
    }

    private static boolean cameraStarted()
    {
        // setFocusMode returns whether the camera is started, so it serves as a probe. The mode-2
        // request it logs does not match the mode-1 filter below.
        return CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
    }

    private static long autofocusRequests()
    {
        // Counts accepted trigger-autofocus requests. Refused ones are logged with a " refused"
        // suffix, fail the equality test and are not counted.
        return ShadowLog.getLogsForTag("CameraDevice").stream().filter(log -> log.msg.equals("setFocusMode 1")).count();
    }

    @Test
    public void initDoneShowsTheCameraWithTheOverlayInFront()
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL view is the first child and the overlay holding action_helper is the second.
        assertTrue(content.getChildAt(0) instanceof SampleApplicationGLView);
        assertNotNull(content.getChildAt(1).findViewById(R.id.action_helper));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
        ImageTracker tracker = (ImageTracker) TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
        assertNotNull(tracker.getActiveDataSet());
        assertTrue(cameraStarted());
    }

    @Test
    public void pauseStopsTheCameraResumeStartsItAndCloseReleasesTheTracker()
    {
        controller.pause();
        assertFalse(cameraStarted());
        controller.resume();
        assertTrue(cameraStarted());
        // After the full teardown the camera is stopped and the image tracker has been released.
        controller.pause().stop().destroy();
        assertFalse(cameraStarted());
        assertNull(TrackerManager.getInstance().getTracker(ImageTracker.getClassType()));
    }

    @Test
    public void flashTurnsTheTorchOnAndOffOrToastsWhileTheCameraIsStopped()
    {
        ImageButton flash = activity.findViewById(R.id.buttonFlash);
        flash.performClick();
        // The drawable is checked by the resource it was created from.
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // While paused the camera is stopped, so the torch call returns false and the error toast
        // appears.
        controller.pause();
        flash.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.menu_flash_error_on), ShadowToast.getTextOfLatestToast());
        // The screen is resumed again so the @After close can pause it from a resumed state.
        controller.resume();
    }

    @Test
    public void focusButtonAsksForOneAutofocusAndResetCloses()
    {
        activity.findViewById(R.id.enfocar).performClick();
        // One tap on the focus button gives exactly one trigger-autofocus request.
        assertEquals(1, autofocusRequests());
        activity.findViewById(R.id.reset).performClick();
        assertTrue(activity.isFinishing());
    }

    private int turnTo(float x, float y)
    {
        // Each turn sends a fixed field reading along -z, then a gravity reading with the given x
        // and y. The screen position is read after the accelerometer event.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(
            ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[] { 0, 0, -40 }).build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder(
            ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { x, y, 0 }).build());
        return activity.positionScreenOfSensors;
    }

    @Test
    public void sensorsGiveTheScreenPositionAndATurnOneAutofocus()
    {
        // The first turn, to upright portrait, asks for one autofocus.
        assertEquals(activity.PORTRAITUP, turnTo(0, 9.8f));
        assertEquals(1, autofocusRequests());
        // A second turn with no time passing asks for no further autofocus.
        assertEquals(activity.PORTRAITDOWN, turnTo(0, -9.8f));
        assertEquals(1, autofocusRequests());

        // After two seconds of looper time, the next turn asks for autofocus again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.LANDSCAPERIGHT, turnTo(-9.8f, 0));
        assertEquals(2, autofocusRequests());
        assertEquals(activity.LANDSCAPELEFT, turnTo(9.8f, 0));
    }
}
