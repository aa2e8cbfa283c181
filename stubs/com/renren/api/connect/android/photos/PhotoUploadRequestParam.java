package com.renren.api.connect.android.photos;

import java.io.File;

/**
 * Stand-in for the Renren SDK's photos.upload parameters (the SDK is not served by any registry).
 */
public class PhotoUploadRequestParam {
    private String caption;
    private File file;

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
