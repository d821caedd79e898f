/*
 * Wraps one MediaPlayer for one target together with its playback state. The renderer gives it a
 * SurfaceTexture on the GL thread, and load then prepares the movie asynchronously. The player's
 * callbacks move mCurrentState to READY, REACHED_END or ERROR, while play and pause move it
 * between PLAYING and PAUSED. Each decoded frame raises mNewFrame, which updateVideoData consumes
 * on the GL thread. Full-screen playback hands the current position to FullscreenPlayback through
 * the parent activity. The state and the frame flag are volatile because more than one thread
 * reads and writes them.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

// Plays one target's movie, on a GL texture or full screen.
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public enum MEDIA_STATE
    {
        REACHED_END, PAUSED, STOPPED, PLAYING, READY, NOT_READY, ERROR
    }

    // Where full-screen playback starts.
    public int mSeekPosition = 0;

    private Activity mParentActivity;
    private MediaPlayer mMediaPlayer;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private String mMovieName;
    private boolean mPlayImmediately;
    private volatile boolean mNewFrame = false;
    private volatile MEDIA_STATE mCurrentState = MEDIA_STATE.NOT_READY;

    // Nothing is held before the first load.
    public boolean init()
    {
        return true;
    }

    /**
     * Releases the player and then the SurfaceTexture; afterwards setupSurfaceTexture must run
     * again before a movie can play on a texture.
     */
    public boolean deinit()
    {
        unload();
        releaseSurfaceTexture();
        return true;
    }

    private void releaseSurfaceTexture()
    {
        if (mSurfaceTexture != null)
            mSurfaceTexture.release();
        mSurfaceTexture = null;
    }

    public void setActivity(Activity activity)
    {
        mParentActivity = activity;
    }

    // Called on the GL thread: movies then play on the texture textureID.
    public boolean setupSurfaceTexture(int textureID)
    {
        // Any earlier SurfaceTexture is released first, so a reload onto a new GL texture does not
        // keep the old one.
        releaseSurfaceTexture();
        mSurfaceTexture = new SurfaceTexture(textureID);
        // This callback only raises the volatile flag that updateVideoData reads.
        mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> mNewFrame = true);
        return true;
    }

    // Prepares the movie in the background; it is READY, or ERROR, once that ends.
    public boolean load(String movieName, boolean playOnTextureImmediately, int seekPosition)
    {
        // Releases any earlier player first, which also sets the state to NOT_READY until
        // onPrepared runs.
        unload();
        mMovieName = movieName;
        mPlayImmediately = playOnTextureImmediately;
        mSeekPosition = seekPosition;
        try
        {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDataSource(movieName);
            // Without a SurfaceTexture the player gets no surface, but isPlayableFullscreen still
            // holds because the movie name is kept.
            if (mSurfaceTexture != null)
                mMediaPlayer.setSurface(mSurface = new Surface(mSurfaceTexture));
            // Returns at once; onPrepared or onError sets the state later.
            mMediaPlayer.prepareAsync();
        } catch (Exception e)
        {
            Log.e("VideoPlayerHelper", "Failed to load " + movieName + ": " + e);
            mCurrentState = MEDIA_STATE.ERROR;
            return false;
        }
        return true;
    }

    public boolean unload()
    {
        // Releases the player first and then the Surface it drew on.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        if (mSurface != null)
            mSurface.release();
        mMediaPlayer = null;
        mSurface = null;
        mMovieName = null;
        mCurrentState = MEDIA_STATE.NOT_READY;
        return true;
    }

    public boolean isPlayableOnTexture()
    {
        return mMediaPlayer != null && mSurfaceTexture != null;
    }

    public boolean isPlayableFullscreen()
    {
        return mMovieName != null;
    }

    public MEDIA_STATE getStatus()
    {
        return mCurrentState;
    }

    // Full screen hands the movie, from its current position, to FullscreenPlayback (request 1).
    public boolean play(boolean fullScreen)
    {
        if (fullScreen)
        {
            // An unloaded movie reports position -1, which becomes 0, so full-screen playback then
            // starts from the beginning.
            mSeekPosition = Math.max(getCurrentPosition(), 0);
            // The texture player is paused so the movie does not run in both places at once.
            pause();
            Intent intent = new Intent(mParentActivity, FullscreenPlayback.class);
            intent.putExtra("movieName", mMovieName);
            intent.putExtra("currentSeekPosition", mSeekPosition);
            // Request code 1 marks the result that FullscreenPlayback returns with the movie name.
            mParentActivity.startActivityForResult(intent, 1);
            return true;
        }
        // No player is started before preparation ends or after an error, and false tells the
        // caller that nothing changed.
        if (mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR)
            return false;
        mMediaPlayer.start();
        mCurrentState = MEDIA_STATE.PLAYING;
        return true;
    }

    public boolean pause()
    {
        // Only a playing movie can pause; in any other state the method returns false and changes
        // nothing.
        if (mCurrentState != MEDIA_STATE.PLAYING)
            return false;
        mMediaPlayer.pause();
        mCurrentState = MEDIA_STATE.PAUSED;
        return true;
    }

    // -1 when no movie is loaded.
    public int getCurrentPosition()
    {
        return mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR ? -1
            : mMediaPlayer.getCurrentPosition();
    }

    // Called on the GL thread: takes the movie's newest frame into the texture, true when there was one.
    public boolean updateVideoData()
    {
        // With no frame pending, or no texture, the GL texture is left as it is.
        if (!mNewFrame || mSurfaceTexture == null)
            return false;
        // The flag is cleared before the update, so a frame that arrives during the update raises
        // it again.
        mNewFrame = false;
        mSurfaceTexture.updateTexImage();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mCurrentState = MEDIA_STATE.READY;
        // A seek to 0 is skipped because playback starts there anyway.
        if (mSeekPosition > 0)
            mediaPlayer.seekTo(mSeekPosition);
        // The flag is set in load; since changeStatus asks for false, those movies wait for an
        // explicit play.
        if (mPlayImmediately)
            play(false);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // REACHED_END is neither NOT_READY nor ERROR, so textureFor shows the play animation
        // again.
        mCurrentState = MEDIA_STATE.REACHED_END;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        Log.e("VideoPlayerHelper", "Error " + what + " playing " + mMovieName);
        mCurrentState = MEDIA_STATE.ERROR;
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
