package os.arvin.selector;

import android.content.Intent;

import os.arvin.selector.data.Media;
import os.arvin.selector.engines.ImageEngine;
import os.arvin.selector.uis.SelectorActivity;

import java.util.List;

/**
 * Stand-in for the media selector library's entry point: the image engine that draws thumbnails,
 * and the picks read from the selector's result.
 */
public class SelectorHelper {
    private static ImageEngine imageEngine;

    public static void init(ImageEngine engine) {
        imageEngine = engine;
    }

    public static ImageEngine getImageEngine() {
        return imageEngine;
    }

    @SuppressWarnings("unchecked")
    public static List<Media> getMediaDataFromIntent(Intent data) {
        return (List<Media>) data.getSerializableExtra(SelectorActivity.KEY_RESULT_MEDIAS);
    }

    public static boolean getMediaIsOriginalImage(Intent data) {
        return data.getBooleanExtra(SelectorActivity.KEY_RESULT_ORIGINAL, false);
    }
}
