package os.arvin.selector.engines;

import android.net.Uri;
import android.widget.ImageView;

/** Stand-in for the media selector library: draws a thumbnail, given by the app. */
public interface ImageEngine {
    void loadImage(ImageView imageView, Uri uri);
}
