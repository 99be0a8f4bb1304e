/*
 * Drives chooseImage with an album source through Start, against a small album built before each
 * test: two pictures and a 777-byte video. rows and names read the album screen's list so that
 * tests can check its order. Tests tap entries by file name, confirm, and then read the JSON
 * answer. They cover the count limit, thumbnails, watermarking, shootMode filtering and UriUtils.
 */
package com.galnovex.youcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galnovex.youcamera.utils.UriUtils;
import com.galnovex.youcamera.utils.WaterMask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class AlbumTest extends JobTest {
    private File first;
    private File second;
    private File clip;

    @Before
    public void fillAlbum() throws Exception {
        // The three files lie in DCIM, Pictures and Movies, and the album lists them in that
        // order: one.png, two.png, three.mp4.
        first = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/one.png"), 320, 240, Color.BLUE);
        second = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "two.png"), 200, 100, Color.BLACK);
        clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "three.mp4");
        // The 777 bytes are not a playable video; their count comes back later as the video's
        // fileSize.
        Files.write(clip.toPath(), new byte[777]);
    }

    private LinearLayout rows() {
        // Walks content view, first LinearLayout, ScrollView and then the LinearLayout whose
        // children are the rows; this depends on exactly that nesting.
        return (LinearLayout) ((ScrollView) ((LinearLayout) ((ViewGroup) Start.top().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows().getChildCount(); i++) {
            // Each row holds the thumbnail at index 0 and a CheckBox labelled with the file name
            // at index 1.
            names.append(((CheckBox) ((LinearLayout) rows().getChildAt(i)).getChildAt(1)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void albumPicksUpToCountAndAnswersTheRealFiles() throws Exception {
        // Gives the clip a first frame, taken from two.png, so the video can get a thumbnail.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 0, BitmapFactory.decodeFile(second.getPath()));
        Start.call("chooseImage", "{\"sourceType\":[\"album\"],\"count\":2,\"returnThumbnail\":true}");
        assertEquals("one.png two.png three.mp4", names());
        ImageView thumbnail = (ImageView) ((LinearLayout) rows().getChildAt(0)).getChildAt(0);
        // Thumbnails load off the main thread, so the test waits for the drawable before checking
        // it.
        await(() -> thumbnail.getDrawable() != null);
        assertNotNull(thumbnail.getDrawable());
        Start.act("one.png");
        Start.act("three.mp4");
        // A third pick with count 2 is refused: a toast appears and two.png's box, at row 1, stays
        // unchecked.
        Start.act("two.png");
        assertEquals("At most 2", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) ((LinearLayout) rows().getChildAt(1)).getChildAt(1)).isChecked());
        Start.act("Confirm");
        // The answer keeps the order of the picks, so one.png comes first and three.mp4 second.
        JSONArray pictures = Start.answer(5).getJSONArray("pictures");
        assertEquals(2, pictures.length());
        JSONObject image = pictures.getJSONObject(0);
        assertEquals(first.getAbsolutePath(), image.getString("filePath"));
        assertEquals(first.length(), image.getLong("fileSize"));
        // The image thumbnail keeps the 320 px width of one.png.
        assertEquals(320, BitmapFactory.decodeFile(image.getString("thumbPath")).getWidth());
        assertEquals("three.mp4", pictures.getJSONObject(1).getString("fileName"));
        assertEquals(777, pictures.getJSONObject(1).getLong("fileSize"));
        // The video thumbnail is 96 px wide, the micro-thumbnail side, even though the frame was
        // 200 px wide.
        assertEquals(96, BitmapFactory.decodeFile(pictures.getJSONObject(1).getString("thumbPath")).getWidth());
    }

    @Test
    public void albumWatermarkWritesNewJpegsAndPassesVideosOn() throws Exception {
        Start.call("chooseImage", "{\"sourceType\":[\"album\"],\"watermark\":{\"text\":\"X\",\"font\":1}}");
        Start.act("two.png");
        Start.act("three.mp4");
        Start.act("Confirm");
        JSONArray pictures = Start.answer(5).getJSONArray("pictures");
        File marked = new File(pictures.getJSONObject(0).getString("filePath"));
        // A watermarked picture is a new file under cacheDir/savedImage, and fileSize gives that
        // new file's size, not the original's.
        assertEquals(new File(Start.host.getCacheDir(), "savedImage"), marked.getParentFile());
        assertEquals(marked.length(), pictures.getJSONObject(0).getLong("fileSize"));
        // white text at the default alpha 0.5 on black
        assertFalse(marked(marked.getPath(), Color.GRAY).isEmpty());
        // No returnThumbnail was asked for, so no thumbPath comes back.
        assertFalse(pictures.getJSONObject(0).has("thumbPath"));
        // The video is not marked and comes back at its own path.
        assertEquals(clip.getAbsolutePath(), pictures.getJSONObject(1).getString("filePath"));

        // Five hundred zero bytes under a .jpg name, placed in the album folder, cannot be
        // decoded; one bad pick turns the whole answer into err with no pictures.
        Files.write(new File(first.getParentFile(), "broken.jpg").toPath(), new byte[500]);
        Start.call("chooseImage", "{\"sourceType\":[\"album\"],\"watermark\":{\"text\":\"X\"}}");
        Start.act("two.png");
        Start.act("broken.jpg");
        Start.act("Confirm");
        JSONObject answer = Start.answer(5);
        assertTrue(answer.has("err"));
        assertFalse(answer.has("pictures"));
    }

    @Test
    public void albumWatermarkTakesItsSizeFromFontOnly() throws Exception {
        // font 1 gives size 24; size 40 given without font leaves the size at 20; alpha -1 falls
        // back to 0.5, while alpha 0.3 is kept.
        String[] options = {"{\"text\":\"X\",\"font\":1,\"alpha\":-1}", "{\"text\":\"X\",\"size\":40,\"alpha\":0.3}"};
        int[][] expected = {{24, 50}, {20, 30}};
        // The album path gives no intent to inspect, so the parameters are read from YonCamera's
        // private maskParam field.
        Field field = YonCamera.class.getDeclaredField("maskParam");
        field.setAccessible(true);
        for (int i = 0; i < options.length; i++) {
            Start.call("chooseImage", "{\"sourceType\":[\"album\"],\"watermark\":" + options[i] + "}");
            Start.act("two.png");
            Start.act("Confirm");
            assertNotNull(Start.answer(5));
            WaterMask.WaterMaskParam param = (WaterMask.WaterMaskParam) field.get(Start.host.module);
            assertEquals(options[i], expected[i][0], param.txtSize);
            // Alpha is compared as a rounded percentage, so 0.3 becomes 30.
            assertEquals(options[i], expected[i][1], Math.round(param.textAlpha * 100));
        }
    }

    @Test
    public void shootModeNarrowsTheAlbum() throws Exception {
        // shootMode 1 lists only the two pictures, and shootMode 2 only the video.
        Start.call("chooseImage", "{\"sourceType\":[\"album\"],\"shootMode\":1}");
        assertEquals("one.png two.png", names());
        // Back closes the first album screen, so top() then finds the one opened by the second
        // call.
        Start.act("back");
        Start.call("chooseImage", "{\"sourceType\":[\"album\"],\"shootMode\":2}");
        assertEquals("three.mp4", names());
    }

    @Test
    public void uriUtilsFindsThePathBehindAUri() {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The id is the absolute path's hashCode with the sign bit cleared; the test expects the
        // media provider to map that id to the file's _data column.
        Uri content = images.buildUpon().appendPath(String.valueOf(first.getAbsolutePath().hashCode() & 0x7fffffffL)).build();
        assertEquals(first.getAbsolutePath(), UriUtils.getPathForUri(Start.host, content));
        // An id that matches no row gives null.
        assertNull(UriUtils.getPathForUri(Start.host, images.buildUpon().appendPath("1").build()));
        // A file URI returns its path straight away, without a query.
        assertEquals("/x/y.jpg", UriUtils.getPathForUri(Start.host, Uri.parse("file:///x/y.jpg")));
        // Any scheme other than file or content gives null.
        assertNull(UriUtils.getPathForUri(Start.host, Uri.parse("http://127.0.0.1/y.jpg")));
    }
}
