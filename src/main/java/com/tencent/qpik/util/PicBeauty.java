/*
 * Exposes a native bitmap routine, loading the imageprocessing library at class initialisation.
 */
package com.tencent.qpik.util;

import android.graphics.Bitmap;

public class PicBeauty {

	static{
        System.loadLibrary("imageprocessing");
	}
    public static native void Beauty(Bitmap bmpIn, float smooth, float white);

}
