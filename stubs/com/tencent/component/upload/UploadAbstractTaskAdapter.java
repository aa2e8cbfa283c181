package com.tencent.component.upload;

import org.apache.http.HttpEntity;

/**
 * Stand-in for the QZone upload SDK's upload task (the SDK is not served by any registry): what
 * one upload sends, how its reply is read, and who hears the result.
 */
public abstract class UploadAbstractTaskAdapter {
    public interface OnUploadCallback {
        void onUploadProgress(UploadAbstractTaskAdapter adapter, long totalSize, long current);

        <T> void onUploadSucceed(UploadAbstractTaskAdapter adapter, T result);

        void onUploadError(UploadAbstractTaskAdapter adapter, UploadException ex);
    }

    protected OnUploadCallback callback;

    public void setOnUploadCallbakc(OnUploadCallback callback) {
        this.callback = callback;
    }

    /** The request body of this upload. */
    protected abstract HttpEntity buildEntity() throws UploadException;

    /** The result handed to onUploadSucceed, read from the server's reply. */
    protected abstract Object parseReply(String body) throws Exception;
}
