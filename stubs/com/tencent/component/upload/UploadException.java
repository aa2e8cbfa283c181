package com.tencent.component.upload;

/**
 * Stand-in for the QZone upload SDK's error (the SDK is not served by any registry): why an
 * upload failed.
 */
public class UploadException extends Exception {
    public UploadException(String message) {
        super(message);
    }
}
