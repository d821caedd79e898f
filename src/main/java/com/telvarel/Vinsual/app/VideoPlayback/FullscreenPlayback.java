/*
 * Full-screen side of VideoPlayerHelper.play(true). It takes the movie path and start position
 * from the launching intent, plays the movie in a VideoView that fills the activity, and hands the
 * same path back as its result. The seek is made before start, so playback continues where the
 * texture left off.
 */
package com.telvarel.Vinsual.app.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

// Plays movieName full screen from currentSeekPosition; returns RESULT_OK with movieName when the
// movie ends or back is pressed.
public class FullscreenPlayback extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(mediaPlayer -> finishWithMovie());
        videoView.setVideoPath(getIntent().getStringExtra("movieName"));
        videoView.seekTo(getIntent().getIntExtra("currentSeekPosition", 0));
        videoView.start();
    }

    @Override
    public void onBackPressed()
    {
        finishWithMovie();
    }

    /**
     * Completion and back press both end here, so both give RESULT_OK with the path; the playback
     * position is not returned.
     */
    private void finishWithMovie()
    {
        setResult(RESULT_OK, new Intent().putExtra("movieName", getIntent().getStringExtra("movieName")));
        finish();
    }
}
