package com.galnovex.youcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class ImageUtil {
    private static final int MINI_MAX_SIDE = 512;
    private static final int MICRO_SIDE = 96;

    /**
     * Writes the bitmap as a JPEG into the public Pictures folder and has the media scanner index
     * it.
     */
    public static void saveImageToGallery(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        WaterMask.saveJPGE_After(bitmap, file.getPath());
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    /**
     * The video's first frame: MINI_KIND at most 512 px on its longer side, MICRO_KIND cropped to
     * 96 x 96, any other kind as it is. Null when no frame can be had.
     */
    public static Bitmap createVideoThumbnail(String filePath, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        if (bitmap == null) {
            return null;
        }
        if (kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
            return ThumbnailUtils.extractThumbnail(bitmap, MICRO_SIDE, MICRO_SIDE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (kind == MediaStore.Video.Thumbnails.MINI_KIND && max > MINI_MAX_SIDE) {
            float scale = (float) MINI_MAX_SIDE / max;
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }
}
