/*
 * Builds each filter as a chain of whole-image passes over an int array of ARGB pixels, read by
 * pixels and written back by store. lut turns control points into 256-entry tables, which luts and
 * curves apply per channel. matrix applies the RGB rows of an Android ColorMatrix, vignette
 * darkens by squared distance from the centre, and mix blends toward or away from a second colour.
 * blur runs a separable box blur twice and averages alpha as well, while the other passes keep the
 * source alpha. Order matters in chained filters because each pass reads what the previous one
 * stored.
 */
package com.tencent.qpik.util;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import java.util.Arrays;
import java.util.Random;

/**
 * The pixel passes of the filters in imagefilter/. Each one changes the mutable ARGB_8888 bitmap it
 * is given in place and keeps its size; IFDream writes its glow into the second bitmap. A tone
 * curve is given as control points x0,y0,x1,y1,... (x rising from 0 to 255) joined by lines.
 */
public class ImageFilterNative {
	/**
	 * Control points that steepen the midtones: 64 maps to 52 and 192 maps to 204, so the middle
	 * segment has slope 152/128, about 1.19.
	 */
	private static final int[] CONTRAST = {0, 0, 64, 52, 192, 204, 255, 255};
	private static final int[] HARD = {0, 0, 64, 40, 192, 216, 255, 255};
	/**
	 * The ends stay fixed and 128 is lifted to 152.
	 */
	private static final int[] BRIGHT = {0, 0, 128, 152, 255, 255};
	/**
	 * Together these curves take mid-gray 128 to red 146, green 136 and blue 104, and white to
	 * 255, 250, 220.
	 */
	private static final int[] WARM_R = {0, 0, 128, 146, 255, 255};
	private static final int[] WARM_G = {0, 0, 128, 136, 255, 250};
	private static final int[] WARM_B = {0, 0, 128, 104, 255, 220};

	// colour matrices
	public static void IFBW(Bitmap bmp) {
		matrix(bmp, saturation(0));
		curves(bmp, CONTRAST, CONTRAST, CONTRAST);
	}

	public static void IFGray(Bitmap bmp) {
		matrix(bmp, saturation(0));
	}

	// sepia ("brown")
	public static void IFPink(Bitmap bmp) {
		ColorMatrix cm = saturation(0);
		ColorMatrix tint = new ColorMatrix();
		// postConcat applies this scale after the graying, so gray 200 becomes red 214, green 174
		// and blue 132.
		tint.setScale(1.07f, 0.87f, 0.66f, 1f);
		cm.postConcat(tint);
		matrix(bmp, cm);
	}

	public static void IFColor(Bitmap bmp) {
		matrix(bmp, saturation(1.5f));
	}

	public static void IFXuanCai(Bitmap bmp) {
		matrix(bmp, saturation(1.8f));
		curves(bmp, CONTRAST, CONTRAST, CONTRAST);
	}

	// tone curves
	public static void IFCurve1(Bitmap bmp) {
		curves(bmp, pts(0, 0, 64, 56, 192, 210, 255, 255), CONTRAST, pts(0, 24, 128, 120, 255, 232));
	}

	public static void IFCurve2(Bitmap bmp) {
		curves(bmp, pts(0, 0, 128, 110, 255, 236), pts(0, 0, 128, 134, 255, 255), pts(0, 24, 128, 156, 255, 255));
	}

	public static void IFCurve3(Bitmap bmp) {
		curves(bmp, HARD, pts(0, 0, 64, 50, 192, 214, 255, 255), pts(0, 48, 255, 200));
	}

	public static void IFBibble(Bitmap bmp) {
		int[] soft = pts(0, 12, 128, 146, 255, 255);
		curves(bmp, soft, soft, pts(0, 20, 128, 152, 255, 255));
	}

	public static void IFCoffee(Bitmap bmp) {
		curves(bmp, pts(0, 20, 128, 146, 255, 245), pts(0, 12, 128, 122, 255, 228), pts(0, 0, 128, 96, 255, 200));
	}

	public static void IFDusk(Bitmap bmp) {
		curves(bmp, pts(0, 0, 128, 152, 255, 255), pts(0, 0, 128, 124, 255, 240), pts(0, 0, 128, 98, 255, 210));
	}

	public static void IFFall1(Bitmap bmp) {
		curves(bmp, WARM_R, WARM_G, WARM_B);
	}

	public static void IFFall2(Bitmap bmp) {
		curves(bmp, WARM_R, WARM_G, WARM_B);
	}

	public static void IFFilm(Bitmap bmp) {
		curves(bmp, HARD, HARD, pts(0, 20, 64, 48, 192, 210, 255, 240));
	}

	public static void IFFilmNew1(Bitmap bmp) {
		curves(bmp, BRIGHT, BRIGHT, BRIGHT);
	}

	public static void IFFilmNew2(Bitmap bmp) {
		curves(bmp, WARM_R, WARM_G, WARM_B);
	}

	public static void IFMemory(Bitmap bmp) {
		curves(bmp, pts(0, 32, 128, 140, 255, 240), pts(0, 26, 128, 128, 255, 230), pts(0, 20, 128, 110, 255, 210));
	}

	public static void IFMovie(Bitmap bmp) {
		curves(bmp, CONTRAST, CONTRAST, pts(0, 20, 64, 62, 192, 200, 255, 245));
	}

	public static void IFPostcard(Bitmap bmp) {
		curves(bmp, pts(0, 16, 128, 136, 255, 250), pts(0, 10, 128, 130, 255, 245), pts(0, 6, 128, 112, 255, 226));
	}

	public static void IFRetro(Bitmap bmp) {
		curves(bmp, pts(0, 26, 128, 140, 255, 240), pts(0, 20, 128, 132, 255, 234), pts(0, 40, 128, 118, 255, 200));
	}

	public static void IFSnow1(Bitmap bmp) {
		curves(bmp, pts(0, 0, 128, 140, 255, 255), pts(0, 0, 128, 148, 255, 255), pts(0, 12, 128, 162, 255, 255));
	}

	public static void IFSnow2(Bitmap bmp) {
		curves(bmp, BRIGHT, BRIGHT, BRIGHT);
	}

	public static void IFCrayon2(Bitmap bmp) {
		curves(bmp, CONTRAST, CONTRAST, CONTRAST);
	}

	// auto-levels: each channel stretched between its 0.5% and 99.5% points, then more saturation
	public static void IFEnhance(Bitmap bmp) {
		int[] p = pixels(bmp);
		int[][] hist = new int[3][256];
		int[][] t = new int[3][];
		for (int c : p) {
			hist[0][c >> 16 & 0xff]++;
			hist[1][c >> 8 & 0xff]++;
			hist[2][c & 0xff]++;
		}
		for (int k = 0; k < 3; k++) {
			int lo = 0, hi = 255;
			// The empty body only advances lo. With 10,000 pixels the budget is 50; if levels 0, 1
			// and 2 hold 30, 15 and 10 pixels, n runs 30, 45, 55 and stops with lo = 2, the first
			// level where the running count passes the budget.
			for (int n = hist[k][0]; n <= p.length / 200 && lo < 255; n += hist[k][++lo]) ;
			// The same walk runs down from 255. The hi > lo test stops it from crossing lo on
			// images with few distinct levels.
			for (int n = hist[k][255]; n <= p.length / 200 && hi > lo; n += hist[k][--hi]) ;
			// Levels at or below lo map to 0 and levels at or above hi map to 255, with a line in
			// between.
			t[k] = lut(pts(0, 0, lo, 0, hi, 255, 255, 255));
		}
		luts(bmp, t[0], t[1], t[2]);
		matrix(bmp, saturation(1.2f));
	}

	// vignettes
	public static void IFLomo(Bitmap bmp) {
		curves(bmp, HARD, HARD, HARD);
		vignette(bmp, 0.6f);
	}

	public static void IFLomoNew(Bitmap bmp) {
		matrix(bmp, saturation(1.3f));
		vignette(bmp, 0.5f);
		curves(bmp, WARM_R, WARM_G, WARM_B);
	}

	public static void IFDiana(Bitmap bmp) {
		vignette(bmp, 0.7f);
		curves(bmp, pts(0, 0, 128, 120, 255, 240), pts(0, 12, 128, 138, 255, 255), pts(0, 24, 128, 132, 255, 236));
	}

	// local contrast: the image pushed away from its blur
	public static void IFHDR(Bitmap bmp) {
		int w = bmp.getWidth();
		int[] p = pixels(bmp), b = blur(p, w, bmp.getHeight(), radius(bmp, 30));
		for (int i = 0; i < p.length; i++) {
			// t = -1 gives 2p - b, so a channel of 120 whose blur is 100 becomes 140, clamped to
			// 0..255.
			p[i] = mix(p[i], b[i], -1f);
		}
		store(bmp, p);
	}

	// miniature: sharp middle band, blur growing towards top and bottom
	public static void IFTiltShift(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] p = pixels(bmp), b = blur(p, w, h, radius(bmp, 40));
		for (int y = 0; y < h; y++) {
			// u = |y - h/2|/(h/2) runs from 0 at the centre to 1 at the edges. For h = 800, rows
			// 300..500 stay sharp, row 200 gets t = 0.5, and rows above 50 or below 750 take the
			// full blur.
			float t = Math.min(1f, Math.max(0f, (Math.abs(y - h / 2f) / (h / 2f) - 0.25f) / 0.5f));
			for (int x = y * w; x < y * w + w; x++) {
				p[x] = mix(p[x], b[x], t);
			}
		}
		store(bmp, p);
	}

	// pencil sketch: gray, colour-dodged with the blur of its negative, lines darkened by squaring
	public static void IFSumiao(Bitmap bmp) {
		int[] p = pixels(bmp), g = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			// The inverted gray is stored opaque in all three channels, so blur can average it
			// like a colour: gray 200 is stored as 55.
			g[i] = 0xff000000 | (255 - gray(p[i])) * 0x010101;
		}
		int[] b = blur(g, bmp.getWidth(), bmp.getHeight(), radius(bmp, 40));
		for (int i = 0; i < p.length; i++) {
			int v = 255 - (g[i] & 0xff), d = b[i] & 0xff;
			// Colour dodge: v = 200 with d = 100 gives 200*255/155 = 329, which is capped at 255.
			// The d >= 255 branch avoids dividing by zero.
			v = d >= 255 ? 255 : Math.min(255, v * 255 / (255 - d));
			// Squaring darkens the mid-grays, for example 128 becomes 64, while 0 and 255 stay
			// put.
			v = v * v / 255;
			p[i] = p[i] & 0xff000000 | v * 0x010101;
		}
		store(bmp, p);
	}

	// crayon strokes: posterized colours with dark edges
	public static void IFCrayon1(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// Gradients read the untouched copy q, so pixels already written to p never feed their
		// neighbours.
		int[] p = pixels(bmp), q = p.clone();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int gx = gray(q[y * w + Math.min(x + 1, w - 1)]) - gray(q[y * w + Math.max(x - 1, 0)]);
				int gy = gray(q[Math.min(y + 1, h - 1) * w + x]) - gray(q[Math.max(y - 1, 0) * w + x]);
				// f falls linearly to 0 as |gx| + |gy| reaches 128. For gx = 30 and gy = 20 the
				// sum 2*50 = 100 gives f = 1 - 100/255, about 0.61.
				float f = 1f - Math.min(255, 2 * (Math.abs(gx) + Math.abs(gy))) / 255f;
				int c = q[y * w + x];
				// Integer /51*51 snaps each channel down to one of 0, 51, ..., 255; for example
				// 130 becomes 102 before the edge factor is applied.
				p[y * w + x] = rgb(c, (int) ((c >> 16 & 0xff) / 51 * 51 * f), (int) ((c >> 8 & 0xff) / 51 * 51 * f),
						(int) ((c & 0xff) / 51 * 51 * f));
			}
		}
		store(bmp, p);
	}

	// old TV: nearly no colour, noise and dark scan lines
	public static void IFOldTV(Bitmap bmp) {
		matrix(bmp, saturation(0.2f));
		int w = bmp.getWidth();
		int[] p = pixels(bmp);
		// The fixed seed makes the noise identical on every run for a bitmap of a given size.
		Random rnd = new Random(7);
		for (int i = 0; i < p.length; i++) {
			int c = p[i], n = rnd.nextInt(41) - 20;
			// Bit 1 of the row index darkens rows 2 and 3 of every group of four to 80%.
			float f = (i / w & 2) != 0 ? 0.8f : 1f;
			p[i] = rgb(c, (int) (((c >> 16 & 0xff) + n) * f), (int) (((c >> 8 & 0xff) + n) * f), (int) (((c & 0xff) + n) * f));
		}
		store(bmp, p);
	}

	// barrel remap about the centre: radius r in the picture comes from r*r, black outside the circle
	public static void IFFishEye(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] p = pixels(bmp), q = new int[p.length];
		float cx = w / 2f, cy = h / 2f, rad = Math.min(cx, cy);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float dx = (x + 0.5f - cx) / rad, dy = (y + 0.5f - cy) / rad, r = (float) Math.sqrt(dx * dx + dy * dy);
				// These indexes are only used when r <= 1, where cx + dx*r*rad stays at or above
				// 0; min keeps the last column and row in range.
				int sx = Math.min(w - 1, (int) (cx + dx * r * rad)), sy = Math.min(h - 1, (int) (cy + dy * r * rad));
				// Sampling at distance r*r from the centre magnifies the middle: a pixel at half
				// the radius reads the source at a quarter of the radius.
				q[y * w + x] = r > 1f ? 0xff000000 : p[sy * w + sx];
			}
		}
		store(bmp, q);
	}

	// glow: blur of the darkened-midtone source, opaque, written into dst for the caller's SCREEN
	public static void IFDream(Bitmap src, Bitmap dst) {
		int[] p = pixels(src);
		// Darkens the midtones, 128 to 64 and 255 to 220, so mostly the highlights feed the glow.
		int[] t = lut(pts(0, 0, 128, 64, 255, 220));
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			// Alpha is forced opaque so the blur, which also averages alpha, produces an opaque
			// glow.
			p[i] = 0xff000000 | t[c >> 16 & 0xff] << 16 | t[c >> 8 & 0xff] << 8 | t[c & 0xff];
		}
		// pixels returns a fresh array, so src stays unchanged. dst must have the same size as
		// src, because store writes one row of src's width for every row of dst.
		store(dst, blur(p, src.getWidth(), src.getHeight(), radius(src, 20)));
	}

	private static int[] pts(int... v) {
		return v;
	}

	private static int[] pixels(Bitmap bmp) {
		int w = bmp.getWidth();
		int[] p = new int[w * bmp.getHeight()];
		bmp.getPixels(p, 0, w, 0, 0, w, bmp.getHeight());
		return p;
	}

	private static void store(Bitmap bmp, int[] p) {
		int w = bmp.getWidth();
		bmp.setPixels(p, 0, w, 0, 0, w, bmp.getHeight());
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	// alpha of c with the given colour
	private static int rgb(int c, int r, int g, int b) {
		return c & 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	private static int gray(int c) {
		// The weights add up to 256, so white gives (255*256) >> 8 = 255.
		return ((c >> 16 & 0xff) * 77 + (c >> 8 & 0xff) * 150 + (c & 0xff) * 29) >> 8;
	}

	// c moved by t towards d (t < 0 pushes it away)
	private static int mix(int c, int d, float t) {
		int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
		// A value of t = 0.5 between channels 100 and 200 gives 150; t = -1 gives 0. rgb clamps
		// the results.
		return rgb(c, Math.round(r + t * ((d >> 16 & 0xff) - r)), Math.round(g + t * ((d >> 8 & 0xff) - g)),
				Math.round(b + t * ((d & 0xff) - b)));
	}

	private static int radius(Bitmap bmp, int div) {
		// Never below 1, so small bitmaps still get some blur; a 1200x900 bitmap with div 30 gives
		// 30.
		return Math.max(1, Math.min(bmp.getWidth(), bmp.getHeight()) / div);
	}

	private static int[] lut(int[] pts) {
		int[] t = new int[256];
		for (int i = 2; i < pts.length; i += 2) {
			for (int x = pts[i - 2]; x <= pts[i]; x++) {
				// Linear interpolation inside each segment, truncated by integer division. With
				// CONTRAST at x = 128 this gives 52 + 152*64/128 = 128. Points must cover 0..255,
				// or the uncovered entries stay 0. Shared endpoints are written twice, and the
				// later segment wins.
				t[x] = pts[i - 1] + (pts[i + 1] - pts[i - 1]) * (x - pts[i - 2]) / Math.max(1, pts[i] - pts[i - 2]);
			}
		}
		return t;
	}

	private static void curves(Bitmap bmp, int[] r, int[] g, int[] b) {
		luts(bmp, lut(r), lut(g), lut(b));
	}

	private static void luts(Bitmap bmp, int[] r, int[] g, int[] b) {
		int[] p = pixels(bmp);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			p[i] = c & 0xff000000 | r[c >> 16 & 0xff] << 16 | g[c >> 8 & 0xff] << 8 | b[c & 0xff];
		}
		store(bmp, p);
	}

	private static ColorMatrix saturation(float s) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(s);
		return cm;
	}

	private static void matrix(Bitmap bmp, ColorMatrix cm) {
		// getArray is the 4x5 matrix in row-major order; indexes 4, 9 and 14 are the offsets.
		// Neither the alpha row nor the alpha column is used.
		float[] m = cm.getArray();
		int[] p = pixels(bmp);
		for (int i = 0; i < p.length; i++) {
			int c = p[i], r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
			// The cast truncates toward zero before rgb clamps to 0..255.
			p[i] = rgb(c, (int) (m[0] * r + m[1] * g + m[2] * b + m[4]), (int) (m[5] * r + m[6] * g + m[7] * b + m[9]),
					(int) (m[10] * r + m[11] * g + m[12] * b + m[14]));
		}
		store(bmp, p);
	}

	private static void vignette(Bitmap bmp, float strength) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] p = pixels(bmp);
		// max is the squared distance to a corner, so the blend toward black reaches strength only
		// at the corners: with strength 0.6 a corner channel of 200 becomes 80.
		float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
		for (int i = 0; i < p.length; i++) {
			float dx = i % w - cx, dy = i / w - cy;
			p[i] = mix(p[i], p[i] & 0xff000000, strength * (dx * dx + dy * dy) / max);
		}
		store(bmp, p);
	}

	// box blur of radius r run twice (close to a gaussian); all four channels, edges clamped
	private static int[] blur(int[] src, int w, int h, int r) {
		// A copy, so the caller's array is left unchanged; t is scratch space for the horizontal
		// pass.
		int[] a = src.clone(), t = new int[src.length];
		for (int pass = 0; pass < 2; pass++) {
			// The horizontal pass treats rows as lines (step 1, row stride w); the vertical pass
			// treats columns as lines (step w, stride 1).
			box(a, t, w, h, r, 1, w);
			box(t, a, h, w, r, w, 1);
		}
		return a;
	}

	// lines of len pixels, step apart within a line, lineStep apart between lines
	private static void box(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		// Each output averages 2r+1 samples; outside the image, the border pixel is repeated.
		int div = 2 * r + 1;
		int[] s = new int[4];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			Arrays.fill(s, 0);
			for (int k = -r; k <= r; k++) {
				add(s, in[base + Math.min(Math.max(k, 0), len - 1) * step], 1);
			}
			for (int i = 0; i < len; i++) {
				// s holds the window i-r..i+r at this point, so the average is written before the
				// window slides one sample on.
				out[base + i * step] = s[0] / div << 24 | s[1] / div << 16 | s[2] / div << 8 | s[3] / div;
				add(s, in[base + Math.min(i + r + 1, len - 1) * step], 1);
				add(s, in[base + Math.max(i - r, 0) * step], -1);
			}
		}
	}

	private static void add(int[] s, int c, int sign) {
		for (int k = 0; k < 4; k++) {
			// The unsigned shift keeps alpha positive; k = 0 is alpha and k = 3 is blue.
			s[k] += sign * (c >>> (24 - 8 * k) & 0xff);
		}
	}
}
