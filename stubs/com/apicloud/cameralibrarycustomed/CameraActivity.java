package com.apicloud.cameralibrarycustomed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.youcamera.VideoPreviewActivity;
import com.galnovex.youcamera.YonCamera;
import com.galnovex.youcamera.utils.WaterMask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the custom camera library's screen. The camera device is a plain stand-in too:
 * the system properties camera.picture and camera.video name the picture file and the video file
 * that the lens "sees". "Shutter" takes a photo: the picture, mirrored when use_mirror, with the
 * watermask extra drawn on it, saved as a new JPEG. "Record" copies the video file to a new
 * file. shoot_mode offers both (0), only the shutter (1) or only the record control (2).
 */
public class CameraActivity extends Activity {
    public static final int REQUEST_CODE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String picture = System.getProperty("camera.picture");
        String video = System.getProperty("camera.video");
        int shootMode = getIntent().getIntExtra("shoot_mode", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (picture != null && shootMode != 2) {
            ImageView lens = new ImageView(this);
            lens.setImageBitmap(BitmapFactory.decodeFile(picture));
            root.addView(lens, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            Button shutter = new Button(this);
            shutter.setText("Shutter");
            shutter.setOnClickListener(v -> takePhoto(picture));
            root.addView(shutter);
        }
        if (video != null && shootMode != 1) {
            Button record = new Button(this);
            record.setText("Record");
            record.setOnClickListener(v -> record(video));
            root.addView(record);
        }
        if (root.getChildCount() == 0) {
            TextView none = new TextView(this);
            none.setText("No camera lens: set camera.picture and camera.video");
            root.addView(none);
        }
        setContentView(root);
    }

    private void takePhoto(String picture) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture);
        if (getIntent().getBooleanExtra("use_mirror", false)) {
            Matrix mirror = new Matrix();
            mirror.preScale(-1, 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, false);
        }
        File file = newFile("IMG_", ".jpg");
        WaterMask.WaterMaskParam param = (WaterMask.WaterMaskParam) getIntent().getSerializableExtra("watermask");
        if (param != null) {
            WaterMask.drawNew(this, bitmap, file.getPath(), param);
        } else {
            WaterMask.saveJPGE_After(bitmap, file.getPath());
        }
        finish(YonCamera.take_photo, "result_image_save_path", file);
    }

    private void record(String video) {
        File file = newFile("VID_", video.substring(video.lastIndexOf('.')));
        try {
            Files.copy(new File(video).toPath(), file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        finish(YonCamera.take_video, VideoPreviewActivity.VIDEO_RECORD_RESULT_PATH, file);
    }

    private File newFile(String prefix, String suffix) {
        File dir = new File(getFilesDir(), "camera");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    private void finish(String operate, String key, File file) {
        setResult(RESULT_OK, new Intent().putExtra(YonCamera.camera_opreate, operate).putExtra(key, file.getPath()));
        finish();
    }
}
