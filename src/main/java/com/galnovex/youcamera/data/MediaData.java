package com.galnovex.youcamera.data;

import java.io.Serializable;

/**
 * One item of openPreview: a real path and whether it shows as an image or plays as a video.
 */
public class MediaData implements Serializable {
    public String path;
    public MediaType mediaType = MediaType.IMAGE;

    public enum MediaType {
        IMAGE, VIDEO
    }
}
