/*
 * Turns dp and sp into whole pixels using the display metrics, adding 0.5 before the cast so that
 * positive values round to the nearest pixel; for example, 3 dp at density 1.5 is 4.5 + 0.5,
 * giving 5.
 */
package com.galnovex.youcamera.utils;

import android.content.Context;

/**
 * Sizes in px from the display metrics.
 */
public class DensityUtils {
    public static int dipTopx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
