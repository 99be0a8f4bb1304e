/*
 * Holds one lazily created pool for the module. getInstance is synchronized, so concurrent first
 * calls still end up sharing the same pool.
 */
package com.galnovex.youcamera.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One thread pool shared by the module's background file work.
 */
public class CommonThreadPoolExecutor extends ThreadPoolExecutor {
    private static CommonThreadPoolExecutor instance;

    private CommonThreadPoolExecutor() {
        // Two core threads and up to four in all, with idle extra threads ending after 60 seconds;
        // waiting tasks queue without bound.
        super(2, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static synchronized CommonThreadPoolExecutor getInstance() {
        if (instance == null) {
            instance = new CommonThreadPoolExecutor();
        }
        return instance;
    }
}
