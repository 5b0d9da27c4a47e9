/*
 * Shows a full-screen VideoView with playback controls and plays the URL built from the SL API
 * base URL, "/video/stream/" and the intent's MF_VIDEO_STREAM_ID extra.
 */
package com.albelix.videoPlayer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.albelix.config.Config;
import com.albelix.utils.BaseActivity;

/** Plays the app's own live stream "MF_VIDEO_STREAM_ID" from the SL API. */
public class VideoPlayerActivity extends BaseActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(Config.getInstance().getSLApiBaseUrl() + "/video/stream/"
                + getIntent().getStringExtra("MF_VIDEO_STREAM_ID")));
        // Called straight after setting the URI; VideoView holds the request and starts playing
        // once the video is prepared.
        videoView.start();
    }
}
