package com.renren.api.connect.android.photos;

/**
 * Stand-in for the Renren SDK's photos.upload reply (the SDK is not served by any registry).
 * The app reads nothing from it; receiving it means the photo was uploaded.
 */
public class PhotoUploadResponseBean {
}
