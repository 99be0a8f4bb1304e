package com.uzmap.pkg.uzcore;

import android.app.Activity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the APICloud engine's web view: it holds the hosting Activity, and its JS side is
 * a queue of the callbacks' JSON texts, each also printed as it arrives.
 */
public class UZWebView {
    private final Activity activity;
    public final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void callback(String json) {
        System.out.println("callback: " + json);
        callbacks.add(json);
    }
}
