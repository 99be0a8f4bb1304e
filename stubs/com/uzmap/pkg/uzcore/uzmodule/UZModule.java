package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's module base class. Screens start from the hosting Activity,
 * which hands their results back to onActivityResult.
 */
public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getActivity();
    }

    public void startActivity(Intent intent) {
        webView.getActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        webView.getActivity().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }
}
