package com.uzmap.pkg.uzkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Stand-in for the APICloud engine's utility class: CSS colours and local images.
 */
public class UZUtility {
    /** #RGB, #RRGGBB, #AARRGGBB, rgb(r,g,b), rgba(r,g,b,a) and colour names; else transparent. */
    public static int parseCssColor(String css) {
        String color = css.trim();
        try {
            if (color.startsWith("rgb")) {
                String[] parts = color.substring(color.indexOf('(') + 1, color.indexOf(')')).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            if (color.length() == 4 && color.charAt(0) == '#') {
                color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
            }
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
