package com.galnovex.youcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.uzmap.pkg.uzcore.uzmodule.UZHostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: YonCamera in the APICloud host stand-in, under Robolectric. It creates the host with
 * the module, registers the media provider stand-in, calls jsmethod_[job] with [json], creates
 * each screen that the module starts the way Android would, does the [taps] and prints every
 * callback's JSON:
 * <pre>
 * mvn test -Dtest=Start -Djob=openCamera -Djson='{}' -Dcamera.picture=lens.jpg -Dtaps=Shutter
 * </pre>
 * Settings: sdcard (the folder that stands for external storage, holding DCIM, Pictures, Movies
 * and the fs:// files), frame (VIDEO=IMAGE: IMAGE is the first frame of the video at the path
 * VIDEO), camera.picture and camera.video (the camera's lens), taps (comma separated: the text of
 * a view to tap, back, swipe-left or swipe-right).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final List<Activity> screens = new ArrayList<>();
    private static final List<Integer> requestCodes = new ArrayList<>();
    public static UZHostActivity host;

    @Test
    public void run() throws Exception {
        String sdcard = System.getProperty("sdcard");
        if (sdcard != null) {
            ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(sdcard).toAbsolutePath());
        }
        String frame = System.getProperty("frame");
        if (frame != null) {
            String[] paths = frame.split("=", 2);
            ShadowMediaMetadataRetriever.addFrame(paths[0], 0, BitmapFactory.decodeFile(paths[1]));
        }
        open();
        call(System.getProperty("job"), System.getProperty("json", "{}"));
        for (String action : System.getProperty("taps", "").split(",")) {
            if (!action.isEmpty()) {
                act(action.trim());
            }
        }
        while (answer(3) != null) {
            // each callback is printed as it arrives
        }
    }

    /** Creates the host screen with YonCamera and registers the media provider stand-in. */
    public static UZHostActivity open() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        screens.clear();
        requestCodes.clear();
        Intent intent = new Intent().putExtra("module", YonCamera.class.getName());
        host = Robolectric.buildActivity(UZHostActivity.class, intent).setup().get();
        push(host, -1);
        return host;
    }

    public static void call(String job, String json) throws Exception {
        host.call(job, json);
        settle();
    }

    /** Taps the view showing this text, on the showing dialog or else the top screen. */
    public static void act(String action) {
        Activity top = top();
        if (action.equals("back")) {
            top.onBackPressed();
        } else if (action.startsWith("swipe-")) {
            float from = action.equals("swipe-left") ? 300 : 20;
            long now = SystemClock.uptimeMillis();
            top.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
            top.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 320 - from, 100, 0));
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            View view = find(root, action);
            if (view == null) {
                throw new IllegalArgumentException("Nothing shows " + action);
            }
            view.performClick();
        }
        settle();
    }

    public static Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** The next callback's JSON, or null when none comes within the seconds given. */
    public static JSONObject answer(int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String json = host.webView.callbacks.poll(50, TimeUnit.MILLISECONDS);
            if (json != null) {
                return new JSONObject(json);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void push(Activity activity, int requestCode) {
        screens.add(activity);
        requestCodes.add(requestCode);
    }

    /** Hands the results of finished screens back and creates the screens that were started. */
    private static void settle() {
        ShadowActivity hostShadow = shadowOf(host);
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            for (int i = screens.size() - 1; i > 0; i--) {
                Activity screen = screens.get(i);
                if (screen.isFinishing()) {
                    screens.remove(i);
                    int requestCode = requestCodes.remove(i);
                    if (requestCode >= 0) {
                        shadowOf(screens.get(i - 1)).callOnActivityResult(requestCode,
                                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    }
                    changed = true;
                }
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                ShadowActivity.IntentForResult forResult = hostShadow.peekNextStartedActivityForResult();
                int requestCode = -1;
                if (forResult != null && forResult.intent.filterEquals(started)) {
                    requestCode = hostShadow.getNextStartedActivityForResult().requestCode;
                }
                try {
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    push(Robolectric.buildActivity(type, started).setup().get(), requestCode);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                changed = true;
            }
        }
    }
}
