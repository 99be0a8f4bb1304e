package com.galnovex.youcamera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video at the "video_preview_url" extra.
 */
public class VideoPreviewActivity extends Activity {
    public static final int VIDEO_REQUEST_CODE = 10002;
    /** Set true when the screen only previews a video. */
    public static final String PREVIEW_TAG = "preview_tag";
    /** The key under which the camera hands back a recorded video's path. */
    public static final String VIDEO_RECORD_RESULT_PATH = "video_record_result_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        VideoView videoView = findViewById(R.id.vv_preview);
        videoView.setVideoPath(getIntent().getStringExtra("video_preview_url"));
        videoView.start();
    }
}
