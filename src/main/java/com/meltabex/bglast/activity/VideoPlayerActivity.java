package com.meltabex.bglast.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meltabex.bglast.R;

/**
 * Plays the video at the path given in the extra "path" (the recorded certification clip), with
 * the platform's playback controls. The screen closes when the clip ends or cannot be played.
 */
public class VideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = (VideoView) findViewById(R.id.vv_video_player);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                toast(R.string.video_play_error);
                finish();
                return true;
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
