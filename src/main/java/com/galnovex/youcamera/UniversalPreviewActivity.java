/*
 * Pages through a list of media items passed in the intent. onCreate wires the play button, reads
 * the list and shows the item at the selected position. show is the only place that changes the
 * current position, and it ignores positions outside the list. A touch that ends more than the
 * touch slop away from where it began steps one item forward or back.
 */
package com.galnovex.youcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.galnovex.youcamera.data.MediaData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the "mediaData" items one at a time, starting at "selected_index". A swipe to the left
 * moves to the next item, to the right to the previous one. Images load through the ImageLoader
 * that YonCamera sets up; a video item offers a play button that opens VideoPreviewActivity.
 */
public class UniversalPreviewActivity extends Activity {
    /**
     * Read from the intent in onCreate before the first show, so show and the play button can rely
     * on it.
     */
    private ArrayList<MediaData> mediaData;
    /**
     * Position of the item on screen; always a valid index into mediaData, because show refuses
     * anything else.
     */
    private int index;
    /**
     * X of the last ACTION_DOWN, compared with the matching ACTION_UP to tell a swipe from a tap.
     */
    private float downX;
    private ImageView imageView;
    private View playView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_preview);
        imageView = findViewById(R.id.iv_preview);
        playView = findViewById(R.id.tv_play);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read when the button is clicked, so the video played is whichever
                // item is showing then, not the one shown at creation.
                Intent intent = new Intent(UniversalPreviewActivity.this, VideoPreviewActivity.class);
                intent.putExtra("video_preview_url", mediaData.get(index).path);
                intent.putExtra(VideoPreviewActivity.PREVIEW_TAG, true);
                startActivity(intent);
            }
        });
        mediaData = (ArrayList<MediaData>) getIntent().getSerializableExtra("mediaData");
        show(getIntent().getIntExtra("selected_index", 0));
    }

    private void show(int position) {
        // A swipe past either end is ignored and the current item stays: with 3 items at index 2,
        // a left swipe asks for 3 and nothing changes.
        if (position < 0 || position >= mediaData.size()) {
            return;
        }
        index = position;
        MediaData item = mediaData.get(position);
        boolean video = item.mediaType == MediaData.MediaType.VIDEO;
        playView.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            // Cancels any image still loading into the view, so a late picture from the previous
            // item cannot appear under a video item.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
        } else {
            String uri = item.path.contains("://") ? item.path : "file://" + item.path;
            ImageLoader.getInstance().displayImage(uri, imageView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A negative dx means the finger moved left, which goes to the next item: down at 300
            // and up at 20 gives -280, so show(index + 1).
            float dx = event.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(this).getScaledTouchSlop()) {
                show(dx < 0 ? index + 1 : index - 1);
            }
        }
        // Returning true for every event, the down included, is what makes the up arrive here.
        return true;
    }
}
