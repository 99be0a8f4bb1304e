/*
 * Draws text watermarks onto a copy of a bitmap and can write the result to a JPEG file. The draw
 * overloads use drawTxt, which places each string of the list separately at one anchor position,
 * and each of those passes allocates a fresh mutable copy of the image. The drawNew overloads join
 * the strings and lay them out with a StaticLayout wrapped to the image width. Both paths scale
 * the sp text size by the ratio of the image's shorter side to the screen width, so the watermark
 * keeps its proportion on large photos. WaterMaskParam carries the strings, color, alpha, size and
 * a Location int that picks the anchor.
 */
package com.galnovex.youcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:为Bitmap加载文字水印
 */

public class WaterMask {
    /**
     * Only the Log.d calls in drawTxtWithLayout use this tag.
     */
    private static String TAG = WaterMask.class.getSimpleName();

    /**
     * 给Bitmap加文字水印
     *
     * @param context 为了获取文字的大小,用px设置文字的大小，为了兼容分辨率
     */
    public static void draw(Context context, Bitmap bitmap, String filePath, WaterMaskParam waterMaskParam) {
        // A null param or null list skips drawing and saving, so no file is written; an empty list
        // still saves, because drawTxt then hands back the input bitmap untouched.
        if (waterMaskParam == null || waterMaskParam.txt == null)
            return;
        saveJPGE_After(drawTxt(context, bitmap, waterMaskParam), filePath);
    }

    /**
     * 给Bitmap加文字水印
     *
     * @param context 为了获取文字的大小,用px设置文字的大小，为了兼容分辨率
     */
    public static Bitmap draw(Context context, Bitmap bitmap, WaterMaskParam waterMaskParam) {
        // Returns null rather than the input bitmap when there is nothing to draw, so callers must
        // null-check the result.
        if (waterMaskParam == null || waterMaskParam.txt == null)
            return null;
        return drawTxt(context, bitmap, waterMaskParam);
    }

    /**
     * Same contract as the file-writing draw, but the text goes through the wrapping StaticLayout
     * path instead of one drawText call per string.
     */
    public static void drawNew(Context context, Bitmap bitmap, String filePath, WaterMaskParam waterMaskParam) {
        if (waterMaskParam == null || waterMaskParam.txt == null)
            return;
        saveJPGE_After(drawTxtWithLayout(context, bitmap, waterMaskParam), filePath);
    }

    /**
     * Returns null for a null param or list; otherwise returns a new bitmap, even when the list is
     * empty and nothing visible is drawn.
     */
    public static Bitmap drawNew(Context context, Bitmap bitmap, WaterMaskParam waterMaskParam) {
        if (waterMaskParam == null || waterMaskParam.txt == null)
            return null;
        return drawTxtWithLayout(context, bitmap, waterMaskParam);
    }

    /**
     * 给Bitmap加文字水印
     */
    private static Bitmap drawTxtWithLayout(Context context, Bitmap bitmap, WaterMaskParam waterMaskParam) {
        // Bitmaps can report a null config; ARGB_8888 is the fallback so that the copy below
        // always has a config.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Canvas needs a mutable bitmap, so drawing happens on this copy and the caller's bitmap
        // is left as it was.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float distanceFactor = bitmapWidth < bitmapHeight ? 0.75f : 0.6666667f;
        Log.d(TAG, "distanceFactor:" + distanceFactor);
        //靠左向右书写
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // The clip uses the 10 dp start padding on all four sides, while vertical placement below
        // uses the 8 dp top padding, so any part of the text closer than 10 dp to an edge is cut
        // off.
        int sPaddingStart = DensityUtils.dipTopx(context, 10);
        int sPaddingTop = DensityUtils.dipTopx(context, 8);
        canvas.clipRect(new Rect(sPaddingStart, sPaddingStart, bitmapWidth - sPaddingStart, bitmapHeight - sPaddingStart));
        // Wrap width for the layouts: the bitmap width minus the start padding on both sides.
        int availableWidth = bitmapWidth - sPaddingStart * 2;

        //透明度范围0-1
        int textAlpha;
        // Alpha in (0, 1] maps to 0–255, e.g. 0.5 gives (int) 127.5 = 127 and 1 gives 255; zero,
        // negatives and values above 1 all fall back to 127.
        if (waterMaskParam.textAlpha > 0 && waterMaskParam.textAlpha <= 1) {
            textAlpha = (int) (255 * waterMaskParam.textAlpha);
        } else {
            textAlpha = 127;
        }

        int screenWidth = DensityUtils.getScreenWidth(context);
        float shorterSide = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        // For a 3000x4000 photo on a 1080 px wide screen, factor is 3000 / 1080 ≈ 2.78, so a 60 px
        // size from sp2px becomes (int) 166.7 = 166 px.
        float factor = shorterSide / screenWidth;
        int txt_size = (int) (DensityUtils.sp2px(context, waterMaskParam.txtSize) * factor);
        //设置画笔
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(waterMaskParam.txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        // Strings are concatenated with nothing between them, so a list entry does not start its
        // own line; StaticLayout breaks only at the wrap width or at newline characters inside the
        // text.
        StringBuilder allTxt = new StringBuilder();
        for (String t : waterMaskParam.txt) {
            allTxt.append(t);
        }
        // This layout is built only to measure height; alignment does not change line breaks or
        // height, so the value also holds for the aligned layout drawn later.
        StaticLayout staticLayout = new StaticLayout(allTxt.toString(), //文字内容
                textPaint,              //画笔
                availableWidth,              //外切矩形的宽
                Layout.Alignment.ALIGN_NORMAL,//对齐方式
                1.25f,        //每行文字间距的倍数
                0f,               //每行文字间距增加的px
                false);           //是否留出顶部和底部间距
        Log.d(TAG, "staticLayout.getHeight()======" + staticLayout.getHeight());

        // Example: bitmap height 4000, layout height 300 and an 8 dp padding of 24 px give bottom
        // = 3676 and center = 1850 as the layout's top y.
        int bottom = bitmapHeight - staticLayout.getHeight() - sPaddingTop;
        int center = (bitmapHeight - staticLayout.getHeight()) / 2;
        //设置 Alignment
        if (waterMaskParam.location == DefWaterMaskParam.Location.center_top) {
            // The x translation is always the start padding; left, center and right differ only in
            // the Alignment inside availableWidth. If location matches none of these values, the
            // canvas stays untranslated and ALIGN_NORMAL is used, so the text starts at the origin
            // under the padding clip.
            canvas.translate(sPaddingStart, sPaddingTop);
            // 设置一个Alignment，文字居中排列
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (waterMaskParam.location == DefWaterMaskParam.Location.center_left) {
            canvas.translate(sPaddingStart, center);
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (waterMaskParam.location == DefWaterMaskParam.Location.center_right) {
            canvas.translate(sPaddingStart, center);
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (waterMaskParam.location == DefWaterMaskParam.Location.left_top) {
            canvas.translate(sPaddingStart, sPaddingTop);
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (waterMaskParam.location == DefWaterMaskParam.Location.left_bottom) {
            canvas.translate(sPaddingStart, bottom);
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (waterMaskParam.location == DefWaterMaskParam.Location.right_top) {
            canvas.translate(sPaddingStart, sPaddingTop);
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (waterMaskParam.location == DefWaterMaskParam.Location.right_bottom) {
            canvas.translate(sPaddingStart, bottom);
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (waterMaskParam.location == DefWaterMaskParam.Location.center) {
            canvas.translate(sPaddingStart, center);
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (waterMaskParam.location == DefWaterMaskParam.Location.center_bottom) {
            canvas.translate(sPaddingStart, bottom);
            alignment = Layout.Alignment.ALIGN_CENTER;
        }

        // Rebuilt with the chosen alignment and the same width and spacing; draw() paints at the
        // canvas origin, which the translate above has moved.
        StaticLayout alignedLayout = new StaticLayout(
                allTxt.toString(), textPaint, availableWidth, alignment, 1.25f, 0, false);
        alignedLayout.draw(canvas);

        return bitmap;
    }

    /**
     * 给Bitmap加文字水印
     */
    private static Bitmap drawTxt(Context context, Bitmap bitmap, WaterMaskParam waterMaskParam) {
        //透明度范围0-1
        int textAlpha;
        // Same mapping as in drawTxtWithLayout: (0, 1] scales to 0–255, anything else becomes 127.
        if (waterMaskParam.textAlpha > 0 && waterMaskParam.textAlpha <= 1) {
            textAlpha = (int) (255 * waterMaskParam.textAlpha);
        } else {
            textAlpha = 127;
        }

        int screenWidth = DensityUtils.getScreenWidth(context);
        float shorterSide = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        float factor = shorterSide / screenWidth;
        int txt_size = (int) (DensityUtils.sp2px(context, waterMaskParam.txtSize) * factor);
        int lineSpace = (int) (DensityUtils.dipTopx(context, 3) * factor);
        // Baseline-to-baseline step between consecutive strings: the scaled text size plus a
        // scaled 3 dp gap.
        int txtInterval = txt_size + lineSpace;

        List<String> txts = waterMaskParam.txt;
        // Each drawTextTo call returns a new copy, so n strings allocate n full-size bitmaps and
        // only the last is returned; an empty list returns the input object itself.
        Bitmap res = bitmap;
        // Scaled 20 dp margin, used both as the distance from the side edges and as the base
        // offset from the top or bottom edge.
        int margin = (int) (DensityUtils.dipTopx(context, 20) * factor);
        for (int i = 0; i < txts.size(); i++) {
            if (waterMaskParam.location == DefWaterMaskParam.Location.center_top) {
                // The top of string i sits at margin + i * txtInterval, so strings stack downward
                // in list order.
                res = drawTextToCenterTop(context, res, txts.get(i), txt_size, textAlpha, waterMaskParam.txtColor, margin + (txtInterval * i));
            } else if (waterMaskParam.location == DefWaterMaskParam.Location.center_left) {
                // The block height txtInterval * size is centered vertically, and string i is
                // pushed down by i * txtInterval inside it.
                res = drawTextToCenterLeft(context, res, txts.get(i), txt_size, textAlpha, waterMaskParam.txtColor, margin, (txtInterval * i), txtInterval * txts.size());
            } else if (waterMaskParam.location == DefWaterMaskParam.Location.center_right) {
                res = drawTextToCenterRight(context, res, txts.get(i), txt_size, textAlpha, waterMaskParam.txtColor, margin, (txtInterval * i), txtInterval * txts.size());
            } else if (waterMaskParam.location == DefWaterMaskParam.Location.left_top) {
                res = drawTextToLeftTop(context, res, txts.get(i), txt_size, textAlpha, waterMaskParam.txtColor, margin, margin + (txtInterval * i));
            } else if (waterMaskParam.location == DefWaterMaskParam.Location.left_bottom) {
                // The bottom margin shrinks as i grows, so the list still reads top to bottom;
                // with 2 strings, margin 56 and interval 180, string 0 gets 416 and string 1 gets
                // 236.
                res = drawTextToLeftBottom(context, res, txts.get(i), txt_size, textAlpha, waterMaskParam.txtColor, margin, margin + (txtInterval * (txts.size() - i)));
            } else if (waterMaskParam.location == DefWaterMaskParam.Location.right_top) {
                res = drawTextToRightTop(context, res, txts.get(i), txt_size, textAlpha, waterMaskParam.txtColor, margin, margin + (txtInterval * i));
            } else if (waterMaskParam.location == DefWaterMaskParam.Location.right_bottom) {
                res = drawTextToRightBottom(context, res, txts.get(i), txt_size, textAlpha, waterMaskParam.txtColor, margin, margin + (txtInterval * (txts.size() - i)));
            } else {
                // Every location not matched above, including center_bottom and center, is drawn
                // centered along the bottom edge.
                res = drawTextToCenterBottom(context, res, txts.get(i), txt_size, textAlpha, waterMaskParam.txtColor, margin + (txtInterval * (txts.size() - i)));
            }
        }
        return res;
    }

    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String txt, int txt_size, int textAlpha, int txtColor, int marginRight, int marginBottom) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        // Subtracting the measured text width right-aligns the string so that it ends marginRight
        // px from the right edge.
        int x = bitmap.getWidth() - bounds.width() - marginRight;
        // marginBottom is measured from the bottom edge to the top of the text, so adding the
        // measured text height turns it into the baseline y that drawText expects.
        int y = bitmap.getHeight() + bounds.height() - marginBottom;
        return drawTextToBitmap(context, bitmap, txt, textPaint, bounds, x, y);
    }

    public static Bitmap drawTextToRightTop(Context context, Bitmap bitmap, String txt, int txt_size, int textAlpha, int txtColor, int marginRight, int marginTop) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        int x = bitmap.getWidth() - bounds.width() - marginRight;
        // drawText positions by baseline, so adding the bounds height puts the top of the glyphs
        // about marginTop px below the top edge.
        int y = marginTop + bounds.height();
        return drawTextToBitmap(context, bitmap, txt, textPaint, bounds, x, y);
    }

    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String txt, int txt_size, int textAlpha, int txtColor, int marginLeft, int marginBottom) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        int x = marginLeft;
        int y = bitmap.getHeight() + bounds.height() - marginBottom;
        return drawTextToBitmap(context, bitmap, txt, textPaint, bounds, x, y);
    }

    public static Bitmap drawTextToLeftTop(Context context, Bitmap bitmap, String txt, int txt_size, int textAlpha, int txtColor, int marginLeft, int marginTop) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        int x = marginLeft;
        int y = marginTop + bounds.height();
        return drawTextToBitmap(context, bitmap, txt, textPaint, bounds, x, y);
    }

    public static Bitmap drawTextToCenterRight(Context context, Bitmap bitmap, String txt, int txt_size, int textAlpha, int txtColor, int marginRight, int yOffset, int height) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        int x = bitmap.getWidth() - bounds.width() - marginRight;
        // (H - height) / 2 is the top of the centered block; the text height converts it to a
        // baseline and yOffset selects the row.
        int y = ((bitmap.getHeight() - height) / 2) + bounds.height() + yOffset;
        return drawTextToBitmap(context, bitmap, txt, textPaint, bounds, x, y);
    }

    public static Bitmap drawTextToCenterLeft(Context context, Bitmap bitmap, String txt, int txt_size, int textAlpha, int txtColor, int marginLeft, int yOffset, int height) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        int x = marginLeft;
        int y = ((bitmap.getHeight() - height) / 2) + bounds.height() + yOffset;
        return drawTextToBitmap(context, bitmap, txt, textPaint, bounds, x, y);
    }

    public static Bitmap drawTextToCenterBottom(Context context, Bitmap bitmap, String txt, int txt_size, int textAlpha, int txtColor, int marginBottom) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        // Centers the measured text width horizontally; the y rule is the same as in the other
        // bottom anchors.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = bitmap.getHeight() + bounds.height() - marginBottom;
        return drawTextToBitmap(context, bitmap, txt, textPaint, bounds, x, y);
    }

    public static void saveJPGE_After(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        // The file at filePath is overwritten; try-with-resources closes the stream even when
        // compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100; flush runs only when compress reports success. Failures are
            // only printed, so the caller gets no signal that nothing was saved.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for the center_top case; marginTop already includes the row offset computed by drawTxt.
     */
    public static Bitmap drawTextToCenterTop(Context context, Bitmap bitmap, String txt, int txt_size, int textAlpha, int txtColor, int marginTop) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(txt_size);
        textPaint.setAlpha(textAlpha);

        Rect bounds = new Rect();
        textPaint.getTextBounds(txt, 0, txt.length(), bounds);
        //绘制的中心点为图片的中间x，和顶部的marginTop
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = marginTop + bounds.height();
        return drawTextToBitmap(context, bitmap, txt, textPaint, bounds, x, y);
    }

    private static Bitmap drawTextToBitmap(Context context,
                                           Bitmap oldBitmap,
                                           String txt,
                                           Paint textPaint,
                                           Rect bounds,
                                           int drawX, int drawY) {
        // Helper behind every drawTextTo method: it draws one string at a baseline point on a
        // fresh copy and never alters oldBitmap.
        Bitmap.Config bitmapConfig = oldBitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        textPaint.setDither(true); // 获取跟清晰的图像采样
        // Canvas requires a mutable bitmap, so each call allocates a full copy before drawing.
        oldBitmap = oldBitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(oldBitmap);
        canvas.drawText(txt, drawX, drawY, textPaint);
        return oldBitmap;
    }

    /**
     * Parameter holder for both drawing paths; the text list defaults to empty, so only an
     * explicit null triggers the early returns.
     */
    public static class WaterMaskParam implements Serializable {
        public List<String> txt = new ArrayList<>();
        public int txtColor = DefWaterMaskParam.TEXT_COLOR;
        /**
         * Holds one of the Location ints; the default is center_bottom (0).
         */
        public int location = DefWaterMaskParam.Location.center_bottom;
        /**
         * Only values in (0, 1] are used as given; the default 0.5 becomes alpha 127.
         */
        public float textAlpha = DefWaterMaskParam.TEXT_ALPHA;
        /**
         * 传sp值
         */
        public int txtSize = DefWaterMaskParam.SP0;
    }

    /**
     * Default values that WaterMaskParam starts from.
     */
    public static class DefWaterMaskParam {
        /**
         * sp
         */
        public static final int SP0 = 20;
        public static final int SP1 = 24;
        public static final int SP2 = 16;
        public static final float TEXT_ALPHA = 0.5f;
        public static final int TEXT_COLOR = Color.WHITE;
        public static final String TEXT = "";

        /**
         * Plain ints compared with == in both drawing paths; values 0–8 select the anchor.
         */
        public static final class Location {
            public static int center_bottom = 0;
            public static int center_top = 1;
            public static int center_left = 2;
            public static int center_right = 3;
            public static int left_top = 4;
            public static int left_bottom = 5;
            public static int right_top = 6;
            public static int right_bottom = 7;
            public static int center = 8;
        }
    }
}
