package com.tencent.qpik.jigsaw.tileimage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.qpik.util.FrameAttribute;
import com.tencent.qpik.util.FrameAttributeParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Single shared instance. The split-line fields below hold the frame set by the last
 * obtainTileImageParams call, so that call must come before calcuateJointOffsets, calcuateOffsets
 * or getTileImage for the same frame.
 */
public class TileImageGenerator {
    private static TileImageGenerator instance = null;

    private TileImageGenerator() {
    }

    public static TileImageGenerator getInstance() {
        if (instance == null)
            instance = new TileImageGenerator();
        return instance;
    }

    int inner_rect_w;
    int inner_rect_h;
    int imageW;
    int imageH;

    // split line positions of the frame's 3x3 sections
    int[] x_pos = new int[4]; //in coodinates
    int[] y_pos = new int[4];

    public String[] backgroundImage = {
            "concate_frame1.png",
            "concate_frame2.png",
            "concate_frame3.png",
            "concate_frame4.png",
            "concate_frame5.png",
            "concate_frame6.png",
            "concate_frame7.png",
            "concate_frame8.png",
            "concate_frame9.png",
            "concate_frame10.png",
            "concate_frame11.png",
            "concate_frame12.png",
    };

    /**
     * Loads the split lines for imageIn[index]. The stretch section bounds become the two middle
     * lines and the frame size the outer ones, so inner_rect_w/h is the size of the repeatable
     * middle section.
     */
    public void obtainTileImageParams(Context mContext, String[] imageIn, int index) {
        FrameAttribute attrs = FrameAttributeParser.getXmlParser(mContext).findFrameAttributeByRes(imageIn[index]);
        x_pos[0] = 0;
        x_pos[1] = attrs.getStretchSectionX1();
        x_pos[2] = attrs.getStretchSectionX2();
        x_pos[3] = attrs.getFrameWidth();
        y_pos[0] = 0;
        y_pos[1] = attrs.getStretchSectionY1();
        y_pos[2] = attrs.getStretchSectionY2();
        y_pos[3] = attrs.getFrameHeight();
        inner_rect_w = x_pos[2] - x_pos[1];
        inner_rect_h = y_pos[2] - y_pos[1];

        imageW = attrs.getImageWidth();
        imageH = attrs.getImageHeight();
    }

    /*
    calcuate the offsets of the final picture is covered correctly
    In these offsets, the first horizontal line inner rect zone may be short of the up edge, and
    the first vertical zone may be short of the left edge
    **/
    public float[] calcuateJointOffsets(float curW, float curH) {
        float[] offsets = null;
        if (curW != 0 && curH != 0) {
            offsets = new float[2];
            int partW = x_pos[1] - x_pos[0];
            int partW2 = x_pos[3] - x_pos[2];
            int partH = y_pos[1] - y_pos[0];
            int partH2 = y_pos[3] - y_pos[2];

            // Example: curW 100, side parts 10 and 10, inner_rect_w 30 gives (100 - 20) % 30 = 20.
            // With an inner size of 0 the float remainder is NaN, not an exception.
            float tmp = (curW - partW - partW2) % inner_rect_w;
            offsets[0] = tmp;
            tmp = (curH - partH - partH2) % inner_rect_h;
            // An exact fit (remainder 0) gives a full inner_rect_h here, not 0.
            offsets[1] = inner_rect_h - tmp;
        }
        return offsets;
    }

    /*
    calcuate the offsets of the final picture is covered correctly
    In these offsets, the first horizontal line inner rect zone is exceed the up edge, and
    the first vertical zone is exceed the left edge
    **/
    public float[] calcuateOffsets(float curW, float curH) {
        float[] offsets = null;
        if (curW != 0 && curH != 0) {
            offsets = new float[2];
            int partW = x_pos[1] - x_pos[0];
            int partW2 = x_pos[3] - x_pos[2];
            int partH = y_pos[1] - y_pos[0];
            int partH2 = y_pos[3] - y_pos[2];

            // Same example as above: 80 % 30 = 20, so offsets[0] = 30 - 20 = 10. Both axes use the
            // "inner size minus remainder" form here.
            float tmp = (curW - partW - partW2) % inner_rect_w;
            offsets[0] = inner_rect_w - tmp;
            tmp = (curH - partH - partH2) % inner_rect_h;
            offsets[1] = inner_rect_h - tmp;
        }
        return offsets;
    }


    /**
     * Returns null for a non-positive size or an undecodable asset. Corner sizes come from the raw
     * image, and the middle bands are repeated to fill width x height.
     */
    public Bitmap getTileImage(Context context, int width, int height,
                               String[] srcBmpIn, int srcBmpIndex, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // the tile image is cut like a nine-patch image: 3x3 sections split by 4x4 lines
        Bitmap image_raw = null;
        AssetManager asmgr = context.getAssets();
        try {
            InputStream is = asmgr.open(srcBmpIn[srcBmpIndex]);
            image_raw = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image_raw == null) {
            return null;
        }
        // get raw image width and height
        int raw_width = image_raw.getWidth();
        int raw_height = image_raw.getHeight();

        int left = x_pos[1];
        // Example: raw width 60, left 20, inner 20 gives right 20. A target width of 100 then
        // gives tgtImageX {0, 20, 80, 100}, so the 20 px middle slice repeats three times over 60
        // px.
        int right = raw_width - left - inner_rect_w;
        int top = y_pos[1];
        int bottom = raw_height - top - inner_rect_h;

        // split lines in the raw image
        int[] srcImageX = new int[]{0, left, left + inner_rect_w, raw_width};
        int[] srcImageY = new int[]{0, top, top + inner_rect_h, raw_height};
        // split lines in the target image, corners keep their raw size
        int[] tgtImageX = new int[]{0, left, width - right, width};
        int[] tgtImageY = new int[]{0, top, height - bottom, height};

        Rect tgtImagePos = new Rect();
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Bitmap result = Bitmap.createBitmap(image_raw, srcImageX[j], srcImageY[i],
                        srcImageX[j + 1] - srcImageX[j], srcImageY[i + 1] - srcImageY[i]);
                tgtImagePos.set(tgtImageX[j], tgtImageY[i], tgtImageX[j + 1], tgtImageY[i + 1]);
                canvas.save();
                // Translating to the section origin and setting bounds from 0,0 makes each repeat
                // start at the section's own corner. Index 0 would translate by tgtImageX[0] = 0
                // anyway.
                canvas.translate(0 == j ? 0 : tgtImageX[j], 0 == i ? 0 : tgtImageY[i]);
                BitmapDrawable bdr = new BitmapDrawable(result);
                ////// top/bottom horizontal line is used to stretch texture ......
                if ((0 == i) && (1 == j)) {
                    bdr.setTileModeX(Shader.TileMode.REPEAT);
                }
                ////// left/right vertical line is used to stretch texture ......
                else if ((1 == i) && (0 == j)) {
                    bdr.setTileModeY(Shader.TileMode.REPEAT);
                } else if ((1 == i) && (1 == j)) {
                    bdr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                } else if ((1 == i) && (2 == j)) {
                    bdr.setTileModeY(Shader.TileMode.REPEAT);
                } else if ((2 == i) && (1 == j)) {
                    bdr.setTileModeX(Shader.TileMode.REPEAT);
                }
                // Corners have no tile mode, but their bounds equal their raw slice size, so they
                // are drawn unscaled.
                bdr.setBounds(0, 0, tgtImagePos.width(), tgtImagePos.height());
                bdr.draw(canvas);
                canvas.restore();
                // Each slice is already drawn into the target canvas, so it can be released
                // straight away.
                if (result != null && !result.isRecycled()) {
                    result.recycle();
                }
            }
        }
        // Only the composed bitmap is returned; the caller owns it.
        if (image_raw != null && !image_raw.isRecycled()) {
            image_raw.recycle();
        }
        return bitmap;
    }

}
