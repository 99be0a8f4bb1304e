/*
 * Base for the module tests under Robolectric. Before each test it opens the host through Start.
 * It gives subclasses helpers to write a one-colour picture, to find where a colour shows in a
 * decoded image, and to wait for a condition while running the main looper.
 */
package com.galnovex.youcamera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Each test starts from the host stand-in with YonCamera, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    @Before
    public void openHost() {
        Start.open();
    }

    /** A picture of one colour, written as PNG. */
    static File picture(File file, int width, int height, int color) throws IOException {
        // The parent folder may not exist yet on a fresh run, and FileOutputStream would fail
        // without it; mkdirs' false result, when the folder is already there, is ignored.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour is stored exactly whatever the file's name; the
            // quality of 100 has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The bounds of the pixels close to the colour; empty when there are none. */
    static Rect marked(String path, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The box starts empty (left and top at MAX_VALUE, right and bottom at -1), so the first
        // union replaces it with that pixel's rectangle, and later unions grow it.
        Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // The test sums the red, green and blue differences and ignores alpha. JPEG green
                // (10,240,5) against pure green gives 10+15+5=30, below 120, so it matches; dark
                // grey (68,68,68) against green gives 68+187+68=323, so it does not.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 120) {
                    // Each pixel adds a 1×1 rectangle, so right and bottom are exclusive; a full
                    // 320×240 match ends as (0,0,320,240).
                    box.union(x, y, x + 1, y + 1);
                }
            }
        }
        // right is still -1 only when no pixel matched, and then an empty Rect (all zeros) is
        // returned so callers can test isEmpty.
        return box.right < 0 ? new Rect() : box;
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 25 ms, about five seconds in
     * all. It returns quietly if the condition never holds, so callers assert the condition again
     * afterwards.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
