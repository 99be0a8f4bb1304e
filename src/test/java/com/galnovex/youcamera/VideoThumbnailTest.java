/*
 * Checks getVideoThumbnail. A blue 64×48 frame registered for time 0 of a path in the files folder
 * is written as a JPEG thumbnail in cache/videos/thumbnail. An empty path, a path with no frame,
 * and a path whose retriever throws each answer an empty thumbnailPath.
 */
package com.galnovex.youcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class VideoThumbnailTest extends JobTest {
    @Test
    public void getVideoThumbnailWritesTheFirstFrameAsJpeg() throws Exception {
        File video = new File(Start.host.getFilesDir(), "clip.mp4");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // The shadow retriever returns this frame for time 0 of that path, so no real video file
        // is needed.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        Start.call("getVideoThumbnail", "{\"videoPath\":\"" + video.getPath() + "\"}");
        File thumbnail = new File(Start.answer(5).getString("thumbnailPath"));
        assertEquals(new File(Start.host.getCacheDir(), "videos/thumbnail"), thumbnail.getParentFile());
        // The thumbnail is a lossy JPEG, so the check looks for near-blue pixels rather than exact
        // ones.
        assertFalse(marked(thumbnail.getPath(), Color.BLUE).isEmpty());

        Start.call("getVideoThumbnail", "{\"videoPath\":\"\"}");
        assertEquals("", Start.answer(5).getString("thumbnailPath"));
        // No frame is registered for this path, so the retriever yields nothing and the answer is
        // empty.
        Start.call("getVideoThumbnail", "{\"videoPath\":\"/no/frame.mp4\"}");
        assertEquals("", Start.answer(5).getString("thumbnailPath"));
        // as Android does for a missing file
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/no/file.mp4"), new IllegalArgumentException());
        Start.call("getVideoThumbnail", "{\"videoPath\":\"/no/file.mp4\"}");
        assertEquals("", Start.answer(5).getString("thumbnailPath"));
    }
}
