package com.tencent.component.upload.report;

import android.util.Log;

/**
 * Stand-in for the QZone upload SDK's upload report (the SDK is not served by any registry):
 * UploadService hands it the outcome and duration of each upload, which it logs.
 */
public class DefaultUploadImageReport {
    public void onUploadReport(String file, boolean succeeded, long millis) {
        Log.i("UploadReport", file + (succeeded ? " uploaded in " : " failed after ") + millis + " ms");
    }
}
