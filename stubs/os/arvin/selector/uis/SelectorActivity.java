/*
 * Reads the SelectorParams extra, builds one row per MediaStore cursor entry, and keeps the picks
 * in the shared picked list in tap order, which the Confirm button sends back under
 * KEY_RESULT_MEDIAS along with the Original box's state under KEY_RESULT_ORIGINAL.
 */
package os.arvin.selector.uis;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import os.arvin.selector.SelectorHelper;
import os.arvin.selector.data.Media;
import os.arvin.selector.data.MediaType;
import os.arvin.selector.data.SelectorParams;

import java.util.ArrayList;

/**
 * Stand-in for the media selector library's screen: lists the device's images and/or videos from
 * MediaStore, each a thumbnail drawn by the ImageEngine and a box named after the file. A tap
 * picks or unpicks, up to chooseSize; "Confirm" returns the picks and the "Original" box.
 */
public class SelectorActivity extends Activity {
    public static final String KEY_PARAMS = "selector_params";
    public static final String KEY_RESULT_MEDIAS = "selector_result_medias";
    public static final String KEY_RESULT_ORIGINAL = "selector_result_original";
    private final ArrayList<Media> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelectorParams params = (SelectorParams) getIntent().getSerializableExtra(KEY_PARAMS);
        Uri source = params.mediaType == MediaType.IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : params.mediaType == MediaType.VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(source, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Media media = new Media(ContentUris.withAppendedId(source, cursor.getLong(0)), cursor.getString(1));
                list.addView(row(media, cursor.getString(2), params.chooseSize));
            }
        }
        CheckBox original = new CheckBox(this);
        original.setText("Original");
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT_MEDIAS, picked).putExtra(KEY_RESULT_ORIGINAL, original.isChecked()));
            finish();
        });
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(original);
        root.addView(confirm);
        setContentView(root);
    }

    private LinearLayout row(Media media, String name, int chooseSize) {
        int side = (int) (64 * getResources().getDisplayMetrics().density);
        ImageView thumbnail = new ImageView(this);
        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(side, side));
        SelectorHelper.getImageEngine().loadImage(thumbnail, media.getUri());
        CheckBox box = new CheckBox(this);
        box.setText(name);
        box.setOnClickListener(v -> {
            if (!box.isChecked()) {
                picked.remove(media);
            } else if (picked.size() < chooseSize) {
                picked.add(media);
            } else {
                box.setChecked(false);
                Toast.makeText(this, "At most " + chooseSize, Toast.LENGTH_SHORT).show();
            }
        });
        LinearLayout row = new LinearLayout(this);
        row.addView(thumbnail);
        row.addView(box);
        return row;
    }
}
