package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the APICloud engine's call context: the JS caller's JSON, its app paths and its
 * callback.
 */
public class UZModuleContext {
    private final JSONObject params;
    private final UZWebView webView;

    public UZModuleContext(String json, UZWebView webView) throws JSONException {
        this.params = new JSONObject(json);
        this.webView = webView;
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String fallback) {
        return params.optString(name, fallback);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    /**
     * fs:// is the app's external files folder, cache:// its cache folder, widget:// the folder of
     * its web code; file:// gives the path. Other paths and "" stay as they are.
     */
    public String makeRealPath(String path) {
        Context context = webView.getActivity();
        if (path.startsWith("fs://")) {
            return new File(context.getExternalFilesDir(null), path.substring(5)).getPath();
        } else if (path.startsWith("cache://")) {
            return new File(context.getCacheDir(), path.substring(8)).getPath();
        } else if (path.startsWith("widget://")) {
            return new File(new File(context.getFilesDir(), "widget"), path.substring(9)).getPath();
        } else if (path.startsWith("file://")) {
            return path.substring(7);
        }
        return path;
    }

    /** Hands the result to the JS callback; any thread may call it. */
    public void success(JSONObject ret, boolean delete) {
        webView.callback(ret.toString());
    }

    /** Hands a failure to the JS callback, shown as {"ret":ret,"err":err}; any thread may call it. */
    public void error(JSONObject ret, JSONObject err, boolean delete) {
        webView.callback("{\"ret\":" + ret + ",\"err\":" + err + "}");
    }
}
