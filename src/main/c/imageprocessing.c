/*
 * libimageprocessing: the native body of com.tencent.qpik.util.PicBeauty.Beauty(bitmap, smooth,
 * white). Edge-preserving skin smoothing of radius `smooth` and a whitening curve of strength
 * `white`, each the identity at 0, done in place. The pixels go through the Bitmap's own
 * getPixels/setPixels, so no NDK bitmap API is needed.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

/*
 * One channel (at bit `shift`): mean m and variance v of each (2r+1)^2 window from integral
 * images; the pixel becomes m + v/(v+eps)*(p-m), so flat skin takes the mean and edges keep their
 * detail.
 */
static void smooth_channel(jint *px, int w, int h, int shift, int r, double eps, double *s, double *q)
{
	int W = w + 1, x, y;
	for (x = 0; x < W; x++)
		s[x] = q[x] = 0;
	for (y = 0; y < h; y++) {
		double rs = 0, rq = 0;
		s[(y + 1) * W] = q[(y + 1) * W] = 0;
		for (x = 0; x < w; x++) {
			double v = (px[y * w + x] >> shift) & 0xff;
			rs += v;
			rq += v * v;
			s[(y + 1) * W + x + 1] = s[y * W + x + 1] + rs;
			q[(y + 1) * W + x + 1] = q[y * W + x + 1] + rq;
		}
	}
	for (y = 0; y < h; y++) {
		int y0 = y - r < 0 ? 0 : y - r, y1 = y + r + 1 > h ? h : y + r + 1;
		for (x = 0; x < w; x++) {
			int x0 = x - r < 0 ? 0 : x - r, x1 = x + r + 1 > w ? w : x + r + 1;
			double n = (double) (x1 - x0) * (y1 - y0);
			double m = (s[y1 * W + x1] - s[y0 * W + x1] - s[y1 * W + x0] + s[y0 * W + x0]) / n;
			double v = (q[y1 * W + x1] - q[y0 * W + x1] - q[y1 * W + x0] + q[y0 * W + x0]) / n - m * m;
			jint *p = &px[y * w + x];
			double c = (*p >> shift) & 0xff;
			int o;
			if (v < 0)
				v = 0;
			o = (int) (m + v / (v + eps) * (c - m) + 0.5);
			o = o < 0 ? 0 : o > 255 ? 255 : o;
			*p = (*p & ~(0xff << shift)) | (o << shift);
		}
	}
}

/* whitening: v' = log(v*(b-1)+1)/log(b) on 0..1, b growing with the strength */
static void whiten(jint *px, int n, float white)
{
	int lut[256], i, k;
	double b = 1 + 4.0 * white;
	for (i = 0; i < 256; i++)
		lut[i] = (int) (255 * log(i / 255.0 * (b - 1) + 1) / log(b) + 0.5);
	for (i = 0; i < n; i++) {
		jint c = px[i] & 0xff000000;
		for (k = 0; k < 24; k += 8)
			c |= lut[(px[i] >> k) & 0xff] << k;
		px[i] = c;
	}
}

JNIEXPORT void JNICALL Java_com_tencent_qpik_util_PicBeauty_Beauty(JNIEnv *env, jclass cls, jobject bmp,
		jfloat smooth, jfloat white)
{
	jclass bc = (*env)->GetObjectClass(env, bmp);
	jint w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
	jint h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
	int r = (int) smooth;
	jintArray arr;
	jint *px;
	if ((*env)->ExceptionCheck(env) || (r < 1 && white <= 0) || (arr = (*env)->NewIntArray(env, w * h)) == NULL)
		return;
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env) || (px = (*env)->GetIntArrayElements(env, arr, NULL)) == NULL)
		return;
	if (r >= 1) {
		double *s = malloc(sizeof(double) * (w + 1) * (h + 1)), *q = malloc(sizeof(double) * (w + 1) * (h + 1));
		int shift;
		if (s != NULL && q != NULL)
			for (shift = 0; shift < 24; shift += 8)
				smooth_channel(px, w, h, shift, r, 300.0, s, q);
		free(s);
		free(q);
	}
	if (white > 0)
		whiten(px, w * h, white);
	(*env)->ReleaseIntArrayElements(env, arr, px, 0);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
}
