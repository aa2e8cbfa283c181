package com.tencent.connect.dataprovider;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the QZone data-provider SDK's callback manager (the QZone app that calls this app is
 * another app; the SDK is not served by any registry). sendTextAndImagePath hands the text and the
 * image path back to the calling app as the activity's result, extras "text" and "image_path".
 */
public class CallbackManager {
    private final Activity activity;

    public CallbackManager(Activity activity) {
        this.activity = activity;
    }

    public void sendTextAndImagePath(String text, String imagePath) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("text", text).putExtra("image_path", imagePath));
    }
}
