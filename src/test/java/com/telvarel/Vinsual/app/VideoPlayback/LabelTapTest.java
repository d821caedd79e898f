/*
 * Tests what a tracked label and taps on the screen do. A tracked label without a dedication turns
 * the QR search on and shows the QR helper text and the focus button. With a dedication set
 * directly on the activity and the renderer at status 2, only a tap on the label moves it to
 * status 3. The last test checks that the tap hit tests follow the screen position reported by the
 * sensors.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telvarel.Vinsual.R;
import com.telvarel.Vinsual.SampleApplication.utils.PositionRotationClick;

import org.junit.Test;

public class LabelTapTest extends CameraScreen
{
    @Test
    public void aTrackedLabelWithoutDedicationTurnsTheQrSearchOn()
    {
        assertFalse(activity.qrSearch);
        // One frame with no picture, only the label at the pose ahead.
        see(null, 0, 0, LABEL_AHEAD, 1);
        assertTrue(activity.qrSearch);
        assertEquals(activity.getString(R.string.helper_qr), activity.action_helper.getText().toString());
        assertEquals(View.VISIBLE, activity.buttonFocus.getVisibility());
    }

    @Test
    public void aTapOnTheLabelOpensTheDedicationAndATapBesideItDoesNot()
    {
        // The dedication is set on the activity directly, so no site lookup is needed.
        activity.tipoDedicatoria = "2";
        activity.mMovieName = "Happy anniversary";
        renderer.changeStatus(2);
        see(null, 0, 0, LABEL_AHEAD, 1);

        // A point near the top-left corner, outside the label, which leaves the status unchanged.
        tap(10, 10, 1);
        assertEquals(2, renderer.interactionAStatus);
        tap(centreX(), centreY(), 1);
        assertEquals(3, renderer.interactionAStatus);
        assertEquals("Happy anniversary", activity.action_helper.getText().toString());
        assertEquals(View.VISIBLE, activity.buttonReset.getVisibility());
    }

    @Test
    public void aQuarterTurnOfTheScreenTurnsWhatATapHits()
    {
        // Beside the upright label, but on it once turned: the label is taller than it is wide.
        float x = centreX() + 0.26f * activity.vuforiaAppSession.mScreenWidth;
        // With the upright screen position, the point lies outside the label.
        see(null, 0, 0, LABEL_AHEAD, 1);
        assertFalse(PositionRotationClick.isTapOnScreenInsideTarget(VideoPlayback.JOVEN, x, centreY(), activity,
            renderer, renderer.vuforiaAppSession, renderer.modelViewMatrixKeyframeTransMatrix));

        // The position is changed before a new frame is drawn, so the next check uses a frame
        // drawn with the turned position.
        activity.positionScreenOfSensors = activity.LANDSCAPELEFT;
        see(null, 0, 0, LABEL_AHEAD, 1);
        assertTrue(PositionRotationClick.isTapOnScreenInsideTarget(VideoPlayback.JOVEN, x, centreY(), activity,
            renderer, renderer.vuforiaAppSession, renderer.modelViewMatrixKeyframeTransMatrix));
        // The trackable hit test at the same point stays false.
        assertFalse(PositionRotationClick.isTapOnScreenInsideTrackable(x, centreY(), VideoPlayback.JOVEN, activity,
            renderer, renderer.vuforiaAppSession));
        // Only the joven target is captured, so the reserva label is not hit even at the centre.
        assertFalse(PositionRotationClick.isTapOnScreenInsideTarget(VideoPlayback.RESERVA, centreX(), centreY(),
            activity, renderer, renderer.vuforiaAppSession, renderer.modelViewMatrixKeyframeTransMatrix));
    }
}
