package com.galnovex.youcamera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galnovex.youcamera.R;

/**
 * chooseImage's choice dialog: take a photo, pick from the album or cancel. Each row hands its
 * click to the listener, which decides what follows.
 */
public class ChooseImageDialogAdapter {
    private final Dialog dialog;

    public ChooseImageDialogAdapter(Context context, View.OnClickListener listener) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_choose_image);
        dialog.findViewById(R.id.tv_take_photo).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_select_picture).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_avatar_cancel).setOnClickListener(listener);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
