/*
 * Runs the imageEdit call through the host: before each test a dark grey 320×240 picture is
 * written to the external files folder, then each test opens the editor, presses Done or back, and
 * checks the answer and the saved pixels.
 */
package com.galnovex.youcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.vachel.editor.PictureEditActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

public class ImageEditTest extends JobTest {
    private File out;

    @Before
    public void picture() throws Exception {
        // The file is named in.jpg but holds PNG data, since picture always compresses as PNG.
        picture(new File(Start.host.getExternalFilesDir(null), "in.jpg"), 320, 240, Color.DKGRAY);
        out = new File(Start.host.getExternalFilesDir(null), "out.jpg");
    }

    @Test
    public void imageEditSavesThePictureWithTheWatermark() throws Exception {
        Start.call("imageEdit", "{\"image\":\"fs://in.jpg\",\"imagePath\":\"fs://out.jpg\","
                + "\"watermark\":{\"text\":\"OK\",\"color\":\"#00FF00\",\"size\":30}}");
        assertTrue(Start.top() instanceof PictureEditActivity);
        Start.act("Done");
        assertEquals(out.getPath(), Start.answer(5).getString("path"));
        // JPEG saving shifts colours, so marked matches by closeness; any near-green pixel shows
        // that the OK text was drawn.
        assertFalse(marked(out.getPath(), Color.GREEN).isEmpty());
    }

    @Test
    public void imageEditWithoutWatermarkIsUnmarkedAndBackAnswersNothing() throws Exception {
        Start.call("imageEdit", "{\"image\":\"fs://in.jpg\",\"imagePath\":\"fs://out.jpg\"}");
        Start.act("back");
        // After back no answer arrives, so answer gives null.
        assertNull(Start.answer(1));
        Start.call("imageEdit", "{\"image\":\"fs://in.jpg\",\"imagePath\":\"fs://out.jpg\"}");
        Start.act("Done");
        assertEquals(out.getPath(), Start.answer(5).getString("path"));
        // With no watermark every pixel stays near dark grey, so the matching box is the whole
        // picture, (0,0) to (320,240).
        assertTrue(marked(out.getPath(), Color.DKGRAY).contains(0, 0, 320, 240));
    }
}
