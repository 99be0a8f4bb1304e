package com.galnovex.youcamera.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a click on to onValidClick only when the last click it passed on is at least
 * MIN_CLICK_INTERVAL ms old, so a double tap does not start the same screen twice.
 */
public abstract class AntiFastClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 800;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onValidClick(v);
        }
    }

    protected abstract void onValidClick(View v);
}
