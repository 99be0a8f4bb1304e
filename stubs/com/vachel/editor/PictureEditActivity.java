package com.vachel.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the image editor library's screen: shows the image_uri picture with the watermark
 * text drawn at its top left in the given colour and size (sp); "Done" saves it as a JPEG to the
 * image_save_uri path and returns it as result_image_save_path; back cancels.
 */
public class PictureEditActivity extends Activity {
    public static final String TAG_WATERMARK_TEXT = "watermark_text";
    public static final String TAG_WATERMARK_COLOR = "watermark_color";
    public static final String TAG_WATERMARK_SIZE = "watermark_size";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("image_uri");
        Bitmap picture = BitmapFactory.decodeFile(uri.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        String text = getIntent().getStringExtra(TAG_WATERMARK_TEXT);
        if (text != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getIntent().getIntExtra(TAG_WATERMARK_COLOR, 0xFFFFFFFF));
            paint.setTextSize(getIntent().getIntExtra(TAG_WATERMARK_SIZE, 18) * getResources().getDisplayMetrics().scaledDensity);
            new Canvas(picture).drawText(text, paint.getTextSize() / 2, paint.getTextSize() * 1.5f, paint);
        }
        ImageView view = new ImageView(this);
        view.setImageBitmap(picture);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> save(picture));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    private void save(Bitmap picture) {
        String path = getIntent().getStringExtra("image_save_uri");
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra("result_image_save_path", path));
        finish();
    }
}
