package os.arvin.selector.data;

import android.net.Uri;

import java.io.Serializable;

/** Stand-in for the media selector library: one picked item, its content URI and MIME type. */
public class Media implements Serializable {
    private final String uri;
    private final String mimeType;

    public Media(Uri uri, String mimeType) {
        this.uri = uri.toString();
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return Uri.parse(uri);
    }

    public String getMimeType() {
        return mimeType;
    }
}
