/*
 * Checks the camera paths of openCamera and chooseImage, the watermark parameters handed to the
 * camera screen, the click throttle and where WaterMask places its text. lens writes a 640x480
 * gray picture and points camera.picture at it, and closeLens clears both camera properties after
 * every test so that nothing carries over. Shots and recordings are made by tapping Shutter or
 * Record, then reading the JSON answer.
 */
package com.galnovex.youcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import com.apicloud.cameralibrarycustomed.CameraActivity;
import com.galnovex.youcamera.utils.AntiFastClickListener;
import com.galnovex.youcamera.utils.WaterMask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import os.arvin.selector.uis.SelectorActivity;

public class CameraTest extends JobTest {
    /**
     * A dark gray that cannot be mistaken for the red of a mark.
     */
    private static final int GRAY = Color.rgb(40, 40, 40);

    private File lens() throws Exception {
        File lens = picture(new File(Start.host.getFilesDir(), "lens.png"), 640, 480, GRAY);
        // A system property, because the camera screen reads it in the same JVM when the shutter
        // is tapped.
        System.setProperty("camera.picture", lens.getPath());
        return lens;
    }

    @After
    public void closeLens() {
        System.clearProperty("camera.picture");
        System.clearProperty("camera.video");
    }

    @Test
    public void openCameraMarksThePhotoAndSavesItToTheAlbum() throws Exception {
        lens();
        // The Java escape \\r\\n puts a JSON \r\n into the text, so the mark has two lines;
        // position 4 with alpha 1 should give solid red.
        Start.call("openCamera", "{\"watermark\":{\"text\":\"Site A\\r\\nDay 2\",\"position\":4,\"color\":\"#FF0000\","
                + "\"alpha\":1,\"size\":20},\"isSaveToAlbum\":true}");
        Start.act("Shutter");
        JSONObject ret = Start.answer(5);
        assertEquals("image", ret.getString("type"));
        File photo = new File(ret.getString("path"));
        assertEquals(photo.length(), ret.getLong("fileSize"));
        Rect red = marked(photo.getPath(), Color.RED);
        assertFalse(red.isEmpty());
        // Position 4 keeps the mark inside the top-left quarter of the 640x480 photo, so its box
        // ends before x 320 and y 240.
        assertTrue(red.toString(), red.right < 320 && red.bottom < 240);
        File[] album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // isSaveToAlbum writes exactly one file into Pictures; that file carries the mark too, and
        // the media scanner was asked to index it.
        assertEquals(1, album.length);
        assertFalse(marked(album[0].getPath(), Color.RED).isEmpty());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(album[0].getAbsolutePath()));
    }

    @Test
    public void openCameraWithoutWatermarkGivesAnUnmarkedPhotoAndRecordsAClip() throws Exception {
        lens();
        File clip = new File(Start.host.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[1234]);
        System.setProperty("camera.video", clip.getPath());
        Start.call("openCamera", "{}");
        Start.act("Shutter");
        JSONObject photo = Start.answer(5);
        assertTrue(marked(photo.getString("path"), Color.RED).isEmpty());
        // Without a watermark, no red appears and gray covers the whole 640x480 frame.
        assertTrue(marked(photo.getString("path"), GRAY).contains(0, 0, 640, 480));
        // Without isSaveToAlbum, nothing is written to Pictures.
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);

        Start.call("openCamera", "{}");
        Start.act("Record");
        JSONObject video = Start.answer(5);
        assertEquals("video", video.getString("type"));
        // The video's fileSize and the returned file both match the 1234-byte clip.
        assertEquals(1234, video.getLong("fileSize"));
        assertEquals(1234, new File(video.getString("path")).length());
        // No returnThumbnail was asked for, so no videoThumbnailPath comes back.
        assertFalse(video.has("videoThumbnailPath"));
    }

    @Test
    public void takePhotoWatermarkOptions() throws Exception {
        // Expected location, txtSize and alpha percent: out-of-range position 9 and alpha 2 fall
        // back to 5 and 50, font 1 wins over size 40, and an empty watermark gives 5, 14 and 50.
        String[] options = {"{\"position\":9,\"font\":1,\"size\":40,\"alpha\":2}", "{\"position\":3,\"size\":30,\"alpha\":0.2}", "{}"};
        int[][] expected = {{5, 24, 50}, {3, 30, 20}, {5, 14, 50}};
        for (int i = 0; i < options.length; i++) {
            Start.call("openCamera", "{\"watermark\":" + options[i] + "}");
            // The camera screen receives the parameters as the serializable extra "watermask".
            WaterMask.WaterMaskParam param = (WaterMask.WaterMaskParam) Start.top().getIntent().getSerializableExtra("watermask");
            assertEquals(options[i], expected[i][0], param.location);
            assertEquals(options[i], expected[i][1], param.txtSize);
            assertEquals(options[i], expected[i][2], Math.round(param.textAlpha * 100));
            // Back closes the camera screen, so each round starts again from the host.
            Start.act("back");
        }
    }

    @Test
    public void chooseImageDialogTakesAPhotoWithThumbnail() throws Exception {
        lens();
        Start.call("chooseImage", "{\"returnThumbnail\":true}");
        // With no sourceType, chooseImage shows the choice dialog; Take photo dismisses it and
        // opens the camera.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Start.act("Take photo");
        assertFalse(dialog.isShowing());
        Start.act("Shutter");
        JSONObject picture = Start.answer(5).getJSONArray("pictures").getJSONObject(0);
        File file = new File(picture.getString("filePath"));
        assertEquals(file.getName(), picture.getString("fileName"));
        assertEquals(file.length(), picture.getLong("fileSize"));
        File thumb = new File(picture.getString("thumbPath"));
        // The thumbnail is written under cacheDir/thumb.
        assertEquals(new File(Start.host.getCacheDir(), "thumb"), thumb.getParentFile());
        assertNotNull(BitmapFactory.decodeFile(thumb.getPath()));

        File clip = new File(Start.host.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[1234]);
        System.setProperty("camera.video", clip.getPath());
        // the camera stand-in names each recording by the millisecond
        Bitmap frame = BitmapFactory.decodeFile(thumb.getPath());
        // Every millisecond name for the next 10 seconds gets a frame, so the recording has one
        // whichever millisecond it lands on.
        for (long t = System.currentTimeMillis(), end = t + 10000; t < end; t++) {
            ShadowMediaMetadataRetriever.addFrame(new File(Start.host.getFilesDir(), "camera/VID_" + t + ".mp4").getPath(), 0, frame);
        }
        Start.call("chooseImage", "{\"sourceType\":[\"camera\"],\"returnThumbnail\":true}");
        Start.act("Record");
        picture = Start.answer(5).getJSONArray("pictures").getJSONObject(0);
        // The recording's thumbnail is 96 px wide.
        assertEquals(96, BitmapFactory.decodeFile(picture.getString("thumbPath")).getWidth());
    }

    @Test
    public void chooseImageOpensWhatTheSourceTypeOrTheDialogSays() throws Exception {
        Start.call("chooseImage", "{}");
        // Cancel closes the dialog and opens no screen.
        Start.act("Cancel");
        // An unknown source type shows no dialog and leaves the host on top.
        Start.call("chooseImage", "{\"sourceType\":[\"scanner\"]}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Start.host, Start.top());
        // camera alone goes straight to CameraActivity, with no dialog.
        Start.call("chooseImage", "{\"sourceType\":[\"camera\"]}");
        assertTrue(Start.top() instanceof CameraActivity);
        Start.act("back");
        // Both sources bring the dialog back, and picking the album opens SelectorActivity.
        Start.call("chooseImage", "{\"sourceType\":[\"album\",\"camera\"]}");
        Start.act("Choose from album");
        assertTrue(Start.top() instanceof SelectorActivity);
    }

    @Test
    public void aSecondTapTooSoonIsDropped() {
        // An array, so the anonymous listener can change the count.
        int[] clicks = {0};
        AntiFastClickListener listener = new AntiFastClickListener() {
            @Override
            protected void onValidClick(View v) {
                clicks[0]++;
            }
        };
        // The first click passes because lastClickTime is still 0; the second, at the same clock
        // time, is dropped.
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
        // Advancing by exactly 800 ms is enough, because the check is greater than or equal.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AntiFastClickListener.MIN_CLICK_INTERVAL));
        listener.onClick(null);
        assertEquals(2, clicks[0]);
    }

    @Test
    public void waterMaskPlacesTheTextByLocation() {
        Bitmap source = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        source.eraseColor(GRAY);
        WaterMask.WaterMaskParam param = new WaterMask.WaterMaskParam();
        param.txt.add("Mark");
        param.txtColor = Color.RED;
        // Alpha 1 makes the text pure red, so marked can find it.
        param.textAlpha = 1;
        // location, then the region that the text's centre must fall in
        int[][] cases = {{4, 0, 0, 213, 160}, {7, 427, 320, 640, 480}, {8, 300, 200, 340, 280}, {1, 300, 0, 340, 160}};
        File file = new File(Start.host.getCacheDir(), "mark.jpg");
        // The regions are thirds of 640x480, with lines at 213 and 427 across and 160 and 320
        // down: 4 is top-left, 7 bottom-right, 1 the top of the middle column and 8 a box round
        // the centre; every case overwrites the same file.
        for (int[] c : cases) {
            param.location = c[0];
            WaterMask.drawNew(Start.host, source, file.getPath(), param);
            Rect red = marked(file.getPath(), Color.RED);
            assertTrue(c[0] + ": " + red, new Rect(c[1], c[2], c[3], c[4]).contains(red.centerX(), red.centerY()));
        }
    }
}
