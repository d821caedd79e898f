/*
 * Tests the video side of a type "1" dedication. Before each test the movie is registered with the
 * shadow media player, the dedication is set on the activity, and a tap on the label opens it,
 * which leaves the joven player READY. Single taps play and pause, a double tap starts full-screen
 * playback whose result hides the texture video, pause and resume unload and reload the movie, and
 * back pauses playback and finishes the activity.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.telvarel.Vinsual.app.VideoPlayback.VideoPlayerHelper.MEDIA_STATE;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MoviePlayerTest extends CameraScreen
{
    private static final String MOVIE = "http://www.labelplay.example/v/video01_hd.mp4";

    private VideoPlayerHelper[] helpers;

    // A video dedication, opened: both labels' players load the movie.
    @Before
    public void openMovie()
    {
        // MediaInfo(60000, 0) gives a 60-second movie with no preparation delay, so the players
        // can load it without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MOVIE), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Players are indexed by the label constants JOVEN and RESERVA.
        helpers = ReflectionHelpers.getField(activity, "mVideoPlayerHelper");
        activity.tipoDedicatoria = "1";
        activity.mMovieName = MOVIE;
        renderer.changeStatus(2);
        see(null, 0, 0, LABEL_AHEAD, 1);
        tap(centreX(), centreY(), 1);
        assertEquals(3, renderer.interactionAStatus);
        assertEquals(MEDIA_STATE.READY, helpers[VideoPlayback.JOVEN].getStatus());
    }

    @Test
    public void aTapPlaysTheLabelsMovieAloneAndASecondTapPausesIt()
    {
        // The reserva player is started first, so the test can show that a tap on joven pauses it.
        helpers[VideoPlayback.RESERVA].play(false);
        tap(centreX(), centreY(), 1);
        assertEquals(MEDIA_STATE.PLAYING, helpers[VideoPlayback.JOVEN].getStatus());
        assertEquals(MEDIA_STATE.PAUSED, helpers[VideoPlayback.RESERVA].getStatus());
        tap(centreX(), centreY(), 1);
        assertEquals(MEDIA_STATE.PAUSED, helpers[VideoPlayback.JOVEN].getStatus());
    }

    @Test
    public void aDoubleTapPlaysFullScreenAndItsResultHidesTheTextureVideos()
    {
        // Two taps 100 ms apart, followed by 500 ms of idle time.
        tap(centreX(), centreY(), 2);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The full-screen player is started for a result with request code 1 and the movie URL as
        // an extra.
        assertEquals(1, started.requestCode);
        assertEquals(MOVIE, started.intent.getStringExtra("movieName"));

        Activity fullScreen = Robolectric.buildActivity(FullscreenPlayback.class, started.intent).setup().get();
        // Back in the full-screen activity sets RESULT_OK and returns the movie name.
        fullScreen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(fullScreen).getResultCode());
        Intent result = shadowOf(fullScreen).getResultIntent();
        assertEquals(MOVIE, result.getStringExtra("movieName"));

        // The flag is set first so the assertion below shows that the result cleared it.
        renderer.showVideo[VideoPlayback.JOVEN] = true;
        // Landscape is requested first so the switch back to portrait caused by the result can be
        // seen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertFalse(renderer.showVideo[VideoPlayback.JOVEN]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void pauseKeepsThePositionAndUnloadsAndResumeLoadsTheMovieAgain()
    {
        tap(centreX(), centreY(), 1);
        // Five seconds of looper time pass while the movie plays, so the saved position should be
        // at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause();
        // The position saved on pause, indexed like the players.
        int[] seekPosition = ReflectionHelpers.getField(activity, "mSeekPosition");
        assertTrue(seekPosition[VideoPlayback.JOVEN] >= 5000);
        assertFalse(helpers[VideoPlayback.JOVEN].isPlayableOnTexture());

        controller.resume();
        // A surface is created again, as a device does after resume, and one frame is drawn to
        // reload the movie.
        renderer.onSurfaceCreated(null, null);
        see(null, 0, 0, LABEL_AHEAD, 1);
        assertTrue(helpers[VideoPlayback.JOVEN].isPlayableOnTexture());
        assertEquals(MEDIA_STATE.READY, helpers[VideoPlayback.JOVEN].getStatus());
    }

    @Test
    public void backPausesEveryMovie()
    {
        tap(centreX(), centreY(), 1);
        activity.onBackPressed();
        assertEquals(MEDIA_STATE.PAUSED, helpers[VideoPlayback.JOVEN].getStatus());
        assertTrue(activity.isFinishing());
    }
}
