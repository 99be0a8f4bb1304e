package os.arvin.selector.data;

/** Stand-in for the media selector library: which media the selector lists. */
public enum MediaType {
    ALL, IMAGE, VIDEO;

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
