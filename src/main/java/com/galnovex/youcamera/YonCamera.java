/*
 * Exposes camera capture, album picking, image editing, media preview and video-thumbnail
 * operations to script calls. Each jsmethod_ method reads its options from a UZModuleContext and
 * launches an Android activity. Results come back through onActivityResult, which dispatches on
 * the request code and answers the stored context (uzContext or mImageEditUZContext) with a JSON
 * object. Fields carry state from a launch to its result: uzContext and isChooseImage fix the
 * reply shape, maskParam holds the watermark settings, and isSaveToAlbum decides whether a photo
 * is copied to the gallery. Album replies and thumbnails are built off the main thread, and new
 * files are written under the app cache directory.
 */
package com.galnovex.youcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.apicloud.cameralibrarycustomed.CameraActivity;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.vachel.editor.PictureEditActivity;
import com.galnovex.youcamera.data.MediaData;
import com.galnovex.youcamera.dialog.ChooseImageDialogAdapter;
import com.galnovex.youcamera.utils.AntiFastClickListener;
import com.galnovex.youcamera.utils.AuthImageDownloader;
import com.galnovex.youcamera.utils.CommonThreadPoolExecutor;
import com.galnovex.youcamera.utils.ImageUtil;
import com.galnovex.youcamera.utils.UriUtils;
import com.galnovex.youcamera.utils.WaterMask;
import com.galnovex.youcamera.utils.WaterMask.DefWaterMaskParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.arvin.selector.SelectorHelper;
import os.arvin.selector.data.Media;
import os.arvin.selector.data.MediaType;
import os.arvin.selector.data.SelectorParams;
import os.arvin.selector.engines.ImageEngine;
import os.arvin.selector.uis.SelectorActivity;

/**
 * One instance keeps a single pending uzContext, so a chooseImage or openCamera call made before
 * the previous result arrives replaces the context that result will answer.
 */
public class YonCamera extends UZModule {
    private ChooseImageDialogAdapter dialogAdapter;
    /**
     * Holds the context of the latest chooseImage or openCamera call; onActivityResult answers
     * camera and album results through it.
     */
    private UZModuleContext uzContext;
    /**
     * Set to true by chooseImage and false by openCamera; onActivityResult reads it to choose
     * between the pictures-array reply and the flat type/path/fileSize reply.
     */
    private boolean isChooseImage = false;
    /**
     * Request code for the album selector; chooseImages launches with it and onActivityResult
     * matches on it.
     */
    public static final int REQUEST_CODE_IMAGE_CUSTOM = 10004;
    private String TAG = YonCamera.class.getSimpleName();
    /**
     * Watermark settings built by takePhoto or chooseImageCallback from the caller's watermark
     * object; the album worker reads it after chooseImageCallback assigns it.
     */
    private WaterMask.WaterMaskParam maskParam;
    private AuthImageDownloader authImageDownloader;
    /**
     * Extra key under which CameraActivity reports which operation finished; its value is compared
     * with take_photo and take_video.
     */
    public static String camera_opreate = "CAMERA_OPREATE";
    public static String take_photo = "TAKE_PHOTO";
    public static String take_video = "TAKE_VIDEO";
    private boolean isFront = false;
    /**
     * Every takePhoto call overwrites this, with false when the option is absent, and it is read
     * when a photo result arrives to decide whether the photo is also saved to the gallery.
     */
    private boolean isSaveToAlbum = true;
    private boolean isSaveOriginal = false;
    /**
     * Glide-backed loader handed to the selector library so the picker can display images from
     * content Uris.
     */
    ImageEngine imageEngine;

    /**
     * Both image libraries are set up when the module is created, so the selector and the image
     * loader are ready before any script method runs.
     */
    public YonCamera(UZWebView webView) {
        super(webView);

        initImageEngine();
        initImageLoader();
    }

    private void initImageEngine() {
        imageEngine = new ImageEngine() {
            @Override
            public void loadImage(ImageView imageView, Uri uri) {
                // The application context is passed so the Glide request is tied to the
                // application lifecycle rather than to one activity.
                Glide.with(context().getApplicationContext())
                        .load(uri)
                        .into(imageView);
            }
        };
        SelectorHelper.init(imageEngine);
    }

    /**
     * Configures the shared ImageLoader with a weak-reference memory cache, three
     * below-normal-priority threads and LIFO ordering, so the most recently requested image is
     * loaded first; downloads go through AuthImageDownloader.
     */
    public void initImageLoader() {
        authImageDownloader = new AuthImageDownloader(context());
        ImageLoaderConfiguration imageLoaderConfiguration;
        imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13)
                .memoryCacheSize(2 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(authImageDownloader)
                .build();

        // The configuration is applied to the process-wide ImageLoader singleton, not to a
        // per-module instance.
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    /**
     * With exactly one sourceType entry it goes straight to the camera ("camera") or the album
     * ("album"); with none or several it shows a dialog that lets the user choose. count is the
     * album selection limit (default 9) and shootMode picks images, videos or both (default 0).
     */
    public void jsmethod_chooseImage(UZModuleContext uzModuleContext) {
        Log.d(TAG, "[jsmethod_chooseImage]");
        uzContext = uzModuleContext;
        // Set before anything launches so a camera result is reported as a pictures array, the
        // same shape the album path returns.
        isChooseImage = true;
        int count = uzModuleContext.optInt("count", 9);
        int shootMode = uzModuleContext.optInt("shootMode", 0);
        JSONArray array = uzModuleContext.optJSONArray("sourceType");
        // A single entry other than "camera" or "album" falls to the default case, so nothing is
        // launched and no reply is ever sent.
        if (array != null && array.length() == 1) {
            String str = array.optString(0);
            switch (str) {
                case "camera":
                    takePhoto(uzModuleContext);
                    break;
                case "album":
                    chooseImages(shootMode, count);
                    break;
                default:
                    break;
            }
        } else {
            // Each action button dismisses the dialog before launching its activity; cancel only
            // dismisses it, which leaves the script call without a reply.
            dialogAdapter = new ChooseImageDialogAdapter(context(), new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    int viewId = v.getId();
                    if (viewId == R.id.tv_take_photo) {
                        if (dialogAdapter != null) {
                            dialogAdapter.dismissDialog();
                        }
                        takePhoto(uzModuleContext);
                    } else if (viewId == R.id.tv_select_picture) {
                        if (dialogAdapter != null) {
                            dialogAdapter.dismissDialog();
                        }
                        chooseImages(shootMode, count);
                    } else if (viewId == R.id.tv_avatar_cancel) {
                        if (dialogAdapter != null) {
                            dialogAdapter.dismissDialog();
                        }
                    }
                }
            });
            dialogAdapter.showDialog();
        }
    }

    /**
     * Starts the camera for the flat reply shape: isChooseImage is cleared so the result carries
     * type, path and fileSize instead of a pictures array.
     */
    public void jsmethod_openCamera(UZModuleContext mContext) {
        uzContext = mContext;
        isChooseImage = false;
        takePhoto(mContext);
    }

    /**
     * Only the exact lowercase string "video" gives VIDEO; null, empty or any other value, such as
     * "Video" or "audio", gives IMAGE.
     */
    public MediaData.MediaType getMediaType(String type){
        MediaData.MediaType mediaType = MediaData.MediaType.IMAGE;
        if(!TextUtils.isEmpty(type)){
            if(type.equals("video")){
                mediaType = MediaData.MediaType.VIDEO;
            }
        }
        return mediaType;
    }

    /**
     * Returns the index of the first entry the lowercased string ends with, or -1; for example
     * "Photo.JPG" becomes "photo.jpg" and gives 3. Matching is by suffix only, so "xjpeg" gives 2.
     * The string must be non-null because toLowerCase is called on it.
     */
    public String[] IMAGE_FORMATS={"png","gif","jpeg","jpg","svg","webp","bmp"};
    public int isImage(String str){
        for(int i=0;i<IMAGE_FORMATS.length;i++){
            if(str.toLowerCase().endsWith(IMAGE_FORMATS[i])){
                return i;
            }
        }
        return -1;
    }
    /**
     * Builds one MediaData per entry of paths, resolving each url through makeRealPath and typing
     * it with getMediaType, then opens UniversalPreviewActivity at selectedIndex. paths must be
     * present, and no callback is sent from this method.
     */
    public void jsmethod_openPreview(UZModuleContext mContext) {
        JSONArray pathArr = mContext.optJSONArray("paths");
        Intent intent = new Intent(context(), UniversalPreviewActivity.class);
        ArrayList<MediaData> mediaDataArrayList = new ArrayList<MediaData>();
        for (int i = 0; i < pathArr.length(); i++) {
            JSONObject jsonObject = pathArr.optJSONObject(i);
            MediaData m = new MediaData();
            m.path=mContext.makeRealPath(jsonObject.optString("url"));
            m.mediaType=getMediaType(jsonObject.optString("type"));
            mediaDataArrayList.add(m);
        }
        intent.putExtra("mediaData",mediaDataArrayList);
        intent.putExtra("selected_index",mContext.optInt("selectedIndex"));
        startActivity(intent);
    }

    /**
     * Context of the latest imageEdit call; it is answered when request 10003 returns, and also
     * when a camera photo result carries result_only_edit.
     */
    private UZModuleContext mImageEditUZContext;

    /**
     * Opens PictureEditActivity in edit-only mode on the file at image and asks it to save to
     * imagePath, with both paths resolved through makeRealPath first. A watermark object adds its
     * text, a CSS color (default #FFF) and a size (default 18) as extras.
     */
    public void jsmethod_imageEdit(UZModuleContext mContext) {
        mImageEditUZContext = mContext;
        String sourcePath = mContext.optString("image");
        sourcePath = mContext.makeRealPath(sourcePath);
        String savePath = mContext.optString("imagePath");
        savePath = mContext.makeRealPath(savePath);
        Intent intent = new Intent(context(), PictureEditActivity.class);
        Uri uri = Uri.fromFile(new File(sourcePath));
        intent.putExtra("image_save_uri", savePath);
        intent.putExtra("image_uri", uri);
        intent.putExtra("only_edit", true);
        //添加水印参数
        JSONObject jsonWatermask = mContext.optJSONObject("watermark");
        if (jsonWatermask != null) {
            String markText = jsonWatermask.optString("text");
            int markColor = UZUtility.parseCssColor(jsonWatermask.optString("color", "#FFF"));
            int size = jsonWatermask.optInt("size", 18);
            intent.putExtra(PictureEditActivity.TAG_WATERMARK_TEXT, markText);
            intent.putExtra(PictureEditActivity.TAG_WATERMARK_COLOR, markColor);
            intent.putExtra(PictureEditActivity.TAG_WATERMARK_SIZE, size);
        }
        // 10003 must match the code checked in onActivityResult, which reads
        // result_image_save_path back and sends it as path.
        startActivityForResult(intent, 10003);
    }

    /**
     * Opens VideoPreviewActivity on the resolved videoPath with the preview flag set; this method
     * sends no callback of its own.
     */
    public void jsmethod_videoPreview(UZModuleContext mContext) {
        Intent intent = new Intent(context(), VideoPreviewActivity.class);
        String videoPath = mContext.optString("videoPath");
        videoPath = mContext.makeRealPath(videoPath);
        intent.putExtra("video_preview_url", videoPath);
        intent.putExtra(VideoPreviewActivity.PREVIEW_TAG, true);
        startActivityForResult(intent, VideoPreviewActivity.VIDEO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "[onActivityResult] requestCode:" + requestCode);
        if (resultCode == Activity.RESULT_OK && requestCode == CameraActivity.REQUEST_CODE) {
            String operate = data.getStringExtra(camera_opreate);

            if (operate.equals(take_photo)) {
                String savePath = data.getStringExtra("result_image_save_path");
                // When the camera reports result_only_edit, the same ret object is sent to the
                // imageEdit context and then to uzContext.
                boolean onlyEdit = data.getBooleanExtra("result_only_edit", false);
                JSONObject ret = new JSONObject();
                try {
                    File imgFile = new File(savePath);
                    // chooseImage expects {pictures:[{fileName, filePath, fileSize, thumbPath}]},
                    // while openCamera expects {type, fileSize, path}.
                    if (isChooseImage) {
                        JSONArray arr = new JSONArray();
                        JSONObject imgObj = new JSONObject();
                        imgObj.put("fileName", imgFile.getName());
                        imgObj.put("filePath", imgFile.getPath());
                        imgObj.put("fileSize", imgFile.length());
                        // The thumbnail is a quality-20 JPEG copy written to a new path under
                        // cache/thumb; it is added only when returnThumbnail is true and the file
                        // exists.
                        if (uzContext.optBoolean("returnThumbnail")) {
                            if (imgFile.exists()) {
                                String thumbPath = compressBmp(imgFile.getAbsolutePath(), generateFilePath());
                                imgObj.put("thumbPath", thumbPath);
                            }
                        }

                        arr.put(imgObj);
                        ret.put("pictures", arr);
                    } else {
                        ret.put("type", "image");
                        ret.put("fileSize", imgFile.length());
                        ret.put("path", imgFile.getPath());

                    }
                    if (onlyEdit) {
                        mImageEditUZContext.success(ret, false);
                    }
                    Log.d(TAG, "[onActivityResult] 拍照成功路径： " + imgFile.getPath());

                    // isSaveToAlbum holds the value set by the last takePhoto call; the photo is
                    // decoded from savePath and written to the gallery before the reply is sent.
                    if (isSaveToAlbum) {
                        ImageUtil.saveImageToGallery(UZUtility.getLocalImage(savePath), context());
                    }
                    uzContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A separate if rather than else-if: operate is compared with both constants, and a
            // value that matches neither sends nothing.
            if (operate.equals(take_video)) {
                String savePath = data.getStringExtra(VideoPreviewActivity.VIDEO_RECORD_RESULT_PATH);
                JSONObject ret = new JSONObject();
                File videoFile = new File(savePath);
                try {
                    if (isChooseImage) {
                        JSONArray arr = new JSONArray();
                        JSONObject videoObj = new JSONObject();
                        videoObj.put("fileName", videoFile.getName());
                        videoObj.put("filePath", videoFile.getPath());
                        videoObj.put("fileSize", videoFile.length());
                        if (uzContext.optBoolean("returnThumbnail")) {
                            if (videoFile.exists()) {
                                // Video thumbnails come from createThumbNail, which extracts a
                                // frame; compressBmp decodes with BitmapFactory and would return
                                // null for a video file.
                                String thumbPath = createThumbNail(videoFile.getAbsolutePath());
                                videoObj.put("thumbPath", thumbPath);
                            }
                        }
                        arr.put(videoObj);
                        ret.put("pictures", arr);
                    } else {
                        ret.put("type", "video");
                        ret.put("path", savePath);
                        ret.put("fileSize", new File(savePath).length());
                        // On Android, JSONObject.put with a null value removes the key. When no
                        // thumbnail can be made, "videoThumbnailPath" is left out rather than sent
                        // as null. The same applies to "thumbPath" whenever compressBmp or
                        // createThumbNail returns null.
                        ret.put("videoThumbnailPath", createThumbNail(savePath));
                    }
                    uzContext.success(ret, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CODE_IMAGE_CUSTOM) {
            // The selector's picked items and its original-image flag are read from the result
            // intent; chooseImageCallback then answers uzContext asynchronously.
            List<Media> medias = SelectorHelper.getMediaDataFromIntent(data);
            boolean isOriginalImage = SelectorHelper.getMediaIsOriginalImage(data);
            Log.d("xDebug >>>", "isOriginalImage: " + isOriginalImage);

            chooseImageCallback(uzContext, medias, isOriginalImage);
        }

        if (resultCode == Activity.RESULT_OK
                && requestCode == 10003) {
            // The editor returns its saved file path, and the reply carries only that path, with
            // no name or size.
            String savePath = data.getStringExtra("result_image_save_path");
            JSONObject ret = new JSONObject();
            try {
                ret.put("path", savePath);
                mImageEditUZContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a new thread it resolves videoPath, reads the frame at time 0 with
     * MediaMetadataRetriever, writes it as a quality-80 JPEG under cache/videos/thumbnail and
     * answers {thumbnailPath}. An empty path, an unreadable source, a missing frame or a failed
     * write each answer with an empty string, so the script gets one reply in those cases as well.
     */
    public void jsmethod_getVideoThumbnail(final UZModuleContext uzContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String videoPath = uzContext.optString("videoPath");
                videoPath = uzContext.makeRealPath(videoPath);
                if (TextUtils.isEmpty(videoPath)) {
                    callback(uzContext, "");
                    return;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap videoFrameBitmap;
                try {
                    // Network URLs go through the overload that takes a header map, here empty;
                    // local paths use the plain path overload.
                    if (videoPath.startsWith("http://") || videoPath.startsWith("https://") || videoPath.startsWith("widevine://")) {
                        retriever.setDataSource(videoPath, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(videoPath);
                    }
                    // getFrameAtTime may return null when no frame can be extracted, and that case
                    // is answered the same way as an exception.
                    videoFrameBitmap = retriever.getFrameAtTime(0);
                } catch (RuntimeException e) {
                    // A missing or unreadable source is answered like a video without a frame.
                    e.printStackTrace();
                    videoFrameBitmap = null;
                } finally {
                    try {
                        // release runs in finally so the retriever is freed whether or not a frame
                        // was read.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (videoFrameBitmap != null) {
                    try {
                        // The file goes under the app cache directory, which Android may clear
                        // when storage runs low, so callers should not treat the path as
                        // permanent.
                        File file = new File(context().getCacheDir(), "/videos/thumbnail/thumb_" + System.currentTimeMillis() + ".jpg");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        videoFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.close();
                        callback(uzContext, file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback(uzContext, "");
                    }
                } else {
                    callback(uzContext, "");
                }
            }
        }).start();
    }

    /**
     * @功能描述 打开相册
     */
    public void chooseImages(int shootModel, int count) {
        // shootModel 0 allows images and videos, 1 images only and 2 videos only; any other value
        // leaves the default mediaType of SelectorParams. count becomes the selection limit, and
        // the result returns under REQUEST_CODE_IMAGE_CUSTOM.
        Intent intent = new Intent(context(), SelectorActivity.class);
        SelectorParams selectorParams = new SelectorParams();

        if (shootModel == 0) { //图片、视频
            selectorParams.mediaType = MediaType.ALL;
        } else if (shootModel == 1) { //图片
            selectorParams.mediaType = MediaType.IMAGE;
        } else if (shootModel == 2) { //视频
            selectorParams.mediaType = MediaType.VIDEO;
        }

        selectorParams.chooseSize = count;

        intent.putExtra(SelectorActivity.KEY_PARAMS, selectorParams);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CUSTOM);
    }

    /**
     * Builds the CameraActivity intent from the caller's options: an optional watermark object
     * becomes a WaterMaskParam extra, and recording length, shoot mode, edit, mirror, front-camera
     * and save flags become plain extras. The result comes back under CameraActivity.REQUEST_CODE.
     */
    public void takePhoto(UZModuleContext uzModuleContext) {
        Intent intent = new Intent(context(), CameraActivity.class);
        JSONObject jsonWatermask = uzModuleContext.optJSONObject("watermark");
        if (jsonWatermask != null) {
            Log.d(TAG, "[takePhoto] watermarkObj:" + jsonWatermask.toString());
            maskParam = new WaterMask.WaterMaskParam();
            String markText = jsonWatermask.optString("text");
            int position = jsonWatermask.optInt("position", DefWaterMaskParam.Location.left_bottom);
            int markColor = UZUtility.parseCssColor(jsonWatermask.optString("color", "#FFF"));
            int txtSize;

            float alpha = (float) jsonWatermask.optDouble("alpha", DefWaterMaskParam.TEXT_ALPHA);


            // Only positions 0 to 7 are kept; for example 8 or -1 fall back to left_bottom.
            if (position < 0 || position >= 8) {
                position = DefWaterMaskParam.Location.left_bottom;
            }

            maskParam.location = position;
            maskParam.txtColor = markColor;

            //水印字体大小适配
            if (jsonWatermask.has("font")) {
                // When font is present it selects a preset size: 1 gives SP1, 2 gives SP2, and 0
                // or any other number gives SP0. Without font, size is used directly and defaults
                // to 14.
                int fontValue = jsonWatermask.optInt("font");
                switch (fontValue) {
                    case 1:
                        txtSize = DefWaterMaskParam.SP1;
                        break;
                    case 2:
                        txtSize = DefWaterMaskParam.SP2;
                        break;
                    case 0:
                    default:
                        txtSize = DefWaterMaskParam.SP0;
                        break;
                }
            } else {
                txtSize = jsonWatermask.optInt("size", 14);
            }
            maskParam.txtSize = txtSize;

            // alpha must lie between 0 and 1 inclusive; for example 1.5 or -0.2 fall back to
            // TEXT_ALPHA.
            if (alpha >= 0 && alpha <= 1) {
                maskParam.textAlpha = alpha;
            } else {
                maskParam.textAlpha = DefWaterMaskParam.TEXT_ALPHA;
            }

            maskParam.txt = new ArrayList<String>();
            // Each carriage return becomes a newline, so "a\r\nb" becomes "a\n\nb", and the whole
            // text is stored as one list entry.
            markText = markText.replace("\r", "\n");//将\r替换为\n
            maskParam.txt.add(markText);

            intent.putExtra("watermask", maskParam);
        }
        // recordSecond defaults to 15 and shootMode to 0; they reach the camera as record_duration
        // and shoot_mode.
        int recordSecond = uzModuleContext.optInt("recordSecond", 15);
        int recordModel = uzModuleContext.optInt("shootMode", 0);
        boolean isEdit = uzModuleContext.optBoolean("isEditImage", true);
        boolean isMirror = uzModuleContext.optBoolean("mirror", false);
        // Both save flags default to false here and are kept on the module as well as sent to the
        // camera; onActivityResult reads isSaveToAlbum when the photo returns.
        isSaveToAlbum = uzModuleContext.optBoolean("isSaveToAlbum", false);
        isSaveOriginal = uzModuleContext.optBoolean("isSaveOriginal", false);
        //这两个字段给自定义相机用
        intent.putExtra("opencamera_issavealbum", isSaveToAlbum);
        intent.putExtra("opencamera_issaveoriginal", isSaveOriginal);

        isFront = uzModuleContext.optBoolean("isFront", false);
        intent.putExtra("opencamera_isfront", isFront);
        intent.putExtra("record_duration", recordSecond);
        intent.putExtra("shoot_mode", recordModel);
        intent.putExtra("use_edit", isEdit);
        intent.putExtra("use_mirror", isMirror);

        startActivityForResult(intent, CameraActivity.REQUEST_CODE);
    }

    /**
     * Turns the selector's picks into a {pictures:[...]} reply on the shared thread pool. With a
     * watermark object, each image is decoded, stamped by WaterMask.drawNew and saved as a new
     * quality-100 JPEG, while videos are reported as picked; without one, each file is reported in
     * place with an optional thumbnail. An empty list sends no reply.
     */
    public void chooseImageCallback(final UZModuleContext uzContext, final List<Media> medias, final boolean isOriginal) {
        final JSONObject ret = new JSONObject();
        if (medias.size() > 0) {
            JSONObject jsonWatermask = uzContext.optJSONObject("watermark");
            if (jsonWatermask != null) {
                maskParam = new WaterMask.WaterMaskParam();
                String markText = jsonWatermask.optString("text");
                int position = jsonWatermask.optInt("position", DefWaterMaskParam.Location.left_bottom);
                int markColor = UZUtility.parseCssColor(jsonWatermask.optString("color", "#FFF"));
                // Unlike takePhoto, the size here comes only from font (default 0, giving SP0),
                // and a size key is not read.
                int fontoptions = jsonWatermask.optInt("font", 0);
                float alpha = (float) jsonWatermask.optDouble("alpha", DefWaterMaskParam.TEXT_ALPHA);
                int txtSize;

                if (position < 0 || position >= 8) {
                    position = DefWaterMaskParam.Location.left_bottom;
                }

                maskParam.location = position;
                maskParam.txtColor = markColor;

                //水印字体大小适配
                switch (fontoptions) {
                    case 1:
                        txtSize = DefWaterMaskParam.SP1;
                        break;
                    case 2:
                        txtSize = DefWaterMaskParam.SP2;
                        break;
                    case 0:
                    default:
                        txtSize = DefWaterMaskParam.SP0;
                        break;
                }
                maskParam.txtSize = txtSize;

                if (alpha >= 0 && alpha <= 1) {
                    maskParam.textAlpha = alpha;
                } else {
                    maskParam.textAlpha = DefWaterMaskParam.TEXT_ALPHA;
                }

                maskParam.txt = new ArrayList<String>();
                markText = markText.replace("\r", "\n");//将\r替换为\n
                maskParam.txt.add(markText);
                // Decoding, stamping and writing every image happen on the pool thread, and the
                // reply is sent from there once all items are done.
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (medias != null && medias.size() > 0) {
                                Bitmap bitmap = null;
                                JSONArray arr = new JSONArray();

                                for (Media m : medias) {
                                    // UriUtils turns the content Uri into a file path, and the
                                    // File built from it supplies the reported name, path and
                                    // size.
                                    File imgFile = new File(UriUtils.getPathForUri(YonCamera.this.context(), m.getUri()));
                                    if (MediaType.isVideo(m.getMimeType())) {
                                        JSONObject imgObj = new JSONObject();
                                        imgObj.put("fileName", imgFile.getName());
                                        imgObj.put("filePath", imgFile.getAbsolutePath());
                                        imgObj.put("fileSize", imgFile.length());
                                        arr.put(imgObj);
                                    } else {
                                        File saveDir = new File(YonCamera.this.context().getCacheDir() + File.separator + "savedImage");
                                        if (!saveDir.exists()) {
                                            saveDir.mkdirs();
                                        }
                                        // The stamped bitmap, not the picked file, is what gets
                                        // saved and reported, so the user's original image is left
                                        // unchanged.
                                        if (maskParam != null && maskParam.txt.size() > 0) {
                                            Bitmap target = UZUtility.getLocalImage(imgFile.getPath());
                                            bitmap = WaterMask.drawNew(YonCamera.this.context(), target, maskParam);
                                        }
                                        // The new file is named by timestamp under savedImage in
                                        // the cache directory, and its name, path and length are
                                        // reported in place of the source file's.
                                        File newFile = new File(saveDir, "img_" + System.currentTimeMillis() + ".jpg");
                                        try (FileOutputStream out = new FileOutputStream(newFile)) {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        JSONObject imgObj = new JSONObject();
                                        imgObj.put("fileName", newFile.getName());
                                        imgObj.put("filePath", newFile.getAbsolutePath());
                                        imgObj.put("fileSize", newFile.length());
                                        arr.put(imgObj);
                                    }
                                }

                                ret.put("pictures", arr);
                                uzContext.success(ret, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An image that cannot be decoded or saved fails the whole selection.
                            uzContext.error(null, new JSONObject(Collections.singletonMap("msg", String.valueOf(e))), false);
                        }
                    }
                });
            } else {
                // Without a watermark, files are reported where they are, with thumbnails only
                // when returnThumbnail is true and the file exists.
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (medias != null && medias.size() > 0) {
                                JSONArray arr = new JSONArray();

                                for (Media m : medias) {
                                    File imgFile = new File(UriUtils.getPathForUri(YonCamera.this.context(), m.getUri()));
                                    Log.d("xDebug >>>", "file: " + imgFile.getAbsolutePath());

                                    JSONObject imgObj = new JSONObject();
                                    imgObj.put("fileName", imgFile.getName());
                                    imgObj.put("filePath", imgFile.getAbsolutePath());
                                    imgObj.put("fileSize", imgFile.length());
                                    if (uzContext.optBoolean("returnThumbnail")) {
                                        if (imgFile.exists()) {
                                            // Videos get a frame thumbnail from createThumbNail,
                                            // and images get a quality-20 copy from compressBmp at
                                            // a new cache/thumb path.
                                            String thumbPath = MediaType.isVideo(m.getMimeType()) ? createThumbNail(imgFile.getAbsolutePath())
                                                    : compressBmp(imgFile.getAbsolutePath(), generateFilePath());
                                            imgObj.put("thumbPath", thumbPath);
                                        }
                                    }


                                    arr.put(imgObj);
                                }

                                ret.put("pictures", arr);
                                uzContext.success(ret, false);
                            }
                        } catch (Exception e) {
                            // Unlike the watermark branch, a failure here is only logged and the
                            // script receives no reply.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Makes a MICRO_KIND frame thumbnail through ImageUtil, saves it as a quality-80 JPEG under
     * cache/videos/thumbnail and returns its absolute path, or null when no frame is produced or
     * the write fails.
     */
    public String createThumbNail(String videoPath) {
        Bitmap bitmap = ImageUtil.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        if (bitmap != null) {
            File file = null;
            try {
                file = new File(context().getCacheDir(), "/videos/thumbnail/thumb_" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Returns a timestamped path under cache/thumb and creates the folder but not the file, which
     * compressBmp then writes.
     */
    public String generateFilePath() {
        File file = new File(context().getCacheDir() + "/thumb/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Decodes the full original and re-encodes it as JPEG quality 20 into genFilePath, keeping the
     * pixel size. It returns genFilePath, or null when the source cannot be decoded or the write
     * fails.
     */
    public String compressBmp(String orignFilePath, String genFilePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(orignFilePath);
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(genFilePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);//质量压缩到原来到20%
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return genFilePath;
        }
        return null;
    }

    /**
     * Sends {thumbnailPath: thumbPath} to the given context; getVideoThumbnail passes an empty
     * string to report failure.
     */
    public void callback(UZModuleContext uzContext, String thumbPath) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("thumbnailPath", thumbPath);
            uzContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClean() {
        super.onClean();
        Log.d(TAG, "[YonCamera]  onClean--------");
    }
}
