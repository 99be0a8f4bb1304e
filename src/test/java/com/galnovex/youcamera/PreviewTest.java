/*
 * Checks the openPreview and videoPreview calls. It writes files into the external files folder
 * and serves one PNG from a local HTTP server, then starts the preview through Start and reads the
 * top screen's image view, play control and video view.
 */
package com.galnovex.youcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class PreviewTest extends JobTest {
    private File fs(String name) {
        return new File(Start.host.getExternalFilesDir(null), name);
    }

    private ImageView image() {
        return Start.top().findViewById(R.id.iv_preview);
    }

    /**
     * A visible play control marks the shown item as a video.
     */
    private boolean playable() {
        return Start.top().findViewById(R.id.tv_play).getVisibility() == View.VISIBLE;
    }

    @Test
    public void openPreviewShowsTheSelectedItemAndPlaysTheVideo() throws Exception {
        picture(fs("a.jpg"), 32, 32, Color.RED);
        // Ten zero bytes are enough, since only the path handed to the VideoView is checked and
        // nothing decodes it.
        Files.write(fs("b.mp4").toPath(), new byte[10]);
        Bitmap remote = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        remote.compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger fetched = new AtomicInteger();
        // Port 0 lets the system pick a free port, which the URL reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/c.png", exchange -> {
            fetched.incrementAndGet();
            // The declared length must equal the bytes written next, or the client sees a short or
            // hanging body.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // selectedIndex 2 opens at the remote PNG, so the first drawable can only come from
            // the download, which the fetched counter confirms.
            Start.call("openPreview", "{\"paths\":[{\"url\":\"fs://a.jpg\"},{\"url\":\"fs://b.mp4\",\"type\":\"video\"},"
                    + "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/c.png\"}],\"selectedIndex\":2}");
            // The remote picture shows up later, so the test waits for a drawable before
            // asserting.
            await(() -> image().getDrawable() != null);
            assertNotNull(image().getDrawable());
            assertTrue(fetched.get() > 0);
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
        // From the remote picture at index 2, swipe-right leads to b.mp4 at index 1, typed
        // "video".
        Start.act("swipe-right");
        assertTrue(playable());
        Start.act("Play");
        ShadowVideoView video = shadowOf((VideoView) Start.top().findViewById(R.id.vv_preview));
        assertEquals(fs("b.mp4").getPath(), video.getVideoPath());
    }

    @Test
    public void openPreviewStartsAtTheFirstItemAndTakesVideoCaseSensitively() throws Exception {
        picture(fs("a.jpg"), 32, 32, Color.RED);
        // With no selectedIndex the preview opens at item 0. The second item's type is "Video",
        // which does not count as a video.
        Start.call("openPreview", "{\"paths\":[{\"url\":\"fs://a.jpg\"},{\"url\":\"fs://b.mp4\",\"type\":\"Video\"}]}");
        assertFalse(playable());
        await(() -> image().getDrawable() != null);
        assertNotNull(image().getDrawable());
        Start.act("swipe-left");
        // After moving to the "Video" item there is still no play control, so the type match is
        // case-sensitive.
        assertFalse(playable());
    }

    @Test
    public void videoPreviewPlaysTheRealPath() throws Exception {
        Start.call("videoPreview", "{\"videoPath\":\"fs://b.mp4\"}");
        ShadowVideoView video = shadowOf((VideoView) Start.top().findViewById(R.id.vv_preview));
        assertEquals(fs("b.mp4").getPath(), video.getVideoPath());
        // START shows that playback begins at once, without pressing Play.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
