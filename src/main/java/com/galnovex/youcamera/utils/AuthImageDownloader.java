package com.galnovex.youcamera.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The downloader that YonCamera's ImageLoader fetches preview images with (http, https, file,
 * content, assets and drawable URIs).
 */
public class AuthImageDownloader extends BaseImageDownloader {
    public AuthImageDownloader(Context context) {
        super(context);
    }
}
