/*
 * Composites the pictures held in the activity's source bitmap array into one tall bitmap,
 * stacking them top to bottom over a tiled background, and shows it centered in the view with
 * vertical drag scrolling. startJigsaw does every rebuild: it sizes the composite, asks
 * TileImageGenerator for the background and joint offsets, then draws each scaled picture and
 * records its rectangle and outline path at the same index. Touch handling keeps the scroll offset
 * in totalDeltaY so that a tap can be mapped back into composite coordinates and matched against
 * those rectangles. The selected index then drives the outline in draw and the target of changePic
 * and deletePic.
 */
package com.tencent.qpik.jigsaw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.jigsaw.tileimage.TileImageGenerator;
import com.tencent.qpik.util.Util;

import java.util.ArrayList;

public class JigsawView extends View {
    /**
     * Border between the composite's edge and the pictures; startJigsaw resets both values to 15
     * for background 0 and to 25 for any other background.
     */
    private float pre_border_margin_horizontal = 15f;
    private float pre_border_margin_vertical = 15f;
    
    /**
     * Gap in pixels between consecutive pictures, used both when sizing the composite and when
     * placing the pictures.
     */
    private final int pre_pic_margin = 10;

    /**
     * Height of the current composite in pixels; draw and onTouchEvent use it for vertical
     * centering and for clamping the scroll.
     */
    private float totalHeight;
    private int viewHeight;
    private int screen_width;

    private ArrayList<Path> pathArray;
    /**
     * Background index last chosen through drawBackground; setToBeDrawPics, changePic and
     * deletePic rebuild with it.
     */
    private int curBgIndex;

    private Bitmap bmpToDraw = null;
    /**
     * Running sum of the scrollBy deltas, so it mirrors the view's vertical scroll offset; it is
     * added to tap positions and clamped on release.
     */
    private float totalDeltaY;

    /**
     * Index of the selected picture in rectArray and pathArray, or -1 when nothing is selected.
     */
    private int curRectIndex = -1;

    private Scroller scroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Filled in step with pathArray by startJigsaw, so a rectangle and its outline share an index;
     * rectangles are in composite coordinates, before centering and scrolling.
     */
    private ArrayList<RectF> rectArray;

    private ArrayList<JigsawFileStruct> localArray = new ArrayList<JigsawFileStruct>();
    JigsawActivity mContext;

    public JigsawView(Context context) {
        super(context);
        mContext = (JigsawActivity) context;
        initParms(context);
    }

    /**
     * The display width is read once here; the composite width is 95% of it and the horizontal
     * centering offset depends on it.
     */
    private void initParms(Context context) {
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        screen_width = display.getWidth();

        scroller = new Scroller(context);
        if (rectArray == null) {
            rectArray = new ArrayList<RectF>();
        }

        if (pathArray == null) {
            pathArray = new ArrayList<Path>();
        }
        rectArray.clear();
        pathArray.clear();
    }

    /**
     * The list is indexed together with the activity's source bitmap array, so that array needs at
     * least as many bitmaps as the list has entries.
     */
    public void setToBeDrawPics(ArrayList<JigsawFileStruct> array) {
        localArray = array;
        startJigsaw(localArray, curBgIndex);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    /**
     * Returns {height, width}: width passes through unchanged, and height is the start value plus
     * each picture scaled to the inner width and truncated to whole pixels, plus one
     * pre_pic_margin per gap. With width 1026, margin 15 and start 30, pictures of 400x300 and
     * 300x600 scale to 747 and 1992, giving 30 + 747 + 1992 + 10 = 2779.
     */
    private float[] calcJigsawPicTotalSize(int size, float newBmpHeight,
                                           float newBmpWidth) {
        for (int index = 0; index < size; index++) {
            int origin_width = mContext.mSrcBmp[index].getWidth();
            int origin_height = mContext.mSrcBmp[index].getHeight();
            float ratio = (float) origin_height / origin_width;

            float new_height = (int) ((newBmpWidth - pre_border_margin_vertical * 2) * ratio);
            newBmpHeight += new_height;
        }
        newBmpHeight += (size - 1) * pre_pic_margin;
        float[] newSize = { newBmpHeight, newBmpWidth };
        return newSize;
    }

    /**
     * Each call rebuilds from scratch: both lists are cleared so they describe only the new
     * layout, and the old composite is recycled before a new one is allocated.
     */
    private void startJigsaw(ArrayList<JigsawFileStruct> array, int backgroundPicIndex) {
        if (backgroundPicIndex == 0) {
            pre_border_margin_horizontal = 15f;
            pre_border_margin_vertical = 15f;
        } else {
            pre_border_margin_horizontal = 25f;
            pre_border_margin_vertical = 25f;
        }

        rectArray.clear();
        pathArray.clear();

        TileImageGenerator generator = TileImageGenerator.getInstance();
        generator.obtainTileImageParams(getContext(), generator.backgroundImage,
                backgroundPicIndex);

        int size = array.size();
        float newBmpHeight = 2 * pre_border_margin_vertical;
        float newBmpWidth = screen_width * 0.95f;

        // This call only returns the starting width, so the first joint offsets are computed for
        // 95% of the screen width and a height of just the two borders.
        newBmpWidth = calcJigsawPicTotalSize(size, newBmpHeight, newBmpWidth)[1];
        float[] offsets = generator.calcuateJointOffsets(newBmpWidth, newBmpHeight);

        newBmpHeight = 2 * pre_border_margin_vertical;
        // Narrowing the width by the horizontal offset before heights are measured makes the
        // pictures scale to the final width.
        newBmpWidth -= offsets[0];

        newBmpHeight = calcJigsawPicTotalSize(size, newBmpHeight, newBmpWidth)[0];

        // Offsets are recomputed for the final size, and the vertical one is added to the height;
        // the layout loop spreads it back out as gaps.
        offsets = generator.calcuateJointOffsets(newBmpWidth, newBmpHeight);
        newBmpHeight += offsets[1];
        totalHeight = newBmpHeight;

        if (bmpToDraw != null && !bmpToDraw.isRecycled()) {
            bmpToDraw.recycle();
            bmpToDraw = null;
        }

        Bitmap.Config myConfig = Bitmap.Config.RGB_565;

        bmpToDraw = Bitmap.createBitmap((int) newBmpWidth, (int) newBmpHeight,
                myConfig);
        Canvas canvas = new Canvas(bmpToDraw);
        canvas.drawColor(0);

        // The tile image is requested at the composite's exact size and with the same RGB_565
        // config.
        Bitmap tileImage = generator.getTileImage(getContext(), (int) newBmpWidth,
                (int) newBmpHeight, generator.backgroundImage, backgroundPicIndex,
                myConfig);
        // The tile is drawn once and recycled right away; when the generator returns null the
        // composite keeps its cleared fill.
        if (tileImage != null) {
            canvas.drawBitmap(tileImage, 0, 0, null);
            tileImage.recycle();
        }

        // offsets[1] is split into size + 1 equal gaps: one above the first picture, one after
        // each picture but the last (added to pre_pic_margin), and one below, which matches the
        // height computed above. With offsets[1] of 60 and two pictures each gap is 20, so the
        // first top is 15 + 20 = 35.
        float picTotalHeight = pre_border_margin_vertical + (offsets[1] / (size + 1));

        for (int index = 0; index < size; index++) {
            Bitmap bmp = mContext.mSrcBmp[index];

            int origin_width = bmp.getWidth();
            int origin_height = bmp.getHeight();
            float ratio = (float) origin_height / origin_width;

            // Every picture is scaled to the same inner width with its aspect ratio kept.
            float new_width = newBmpWidth
                    - pre_border_margin_horizontal * 2;
            float new_height = (new_width) * ratio;

            Matrix matrix = new Matrix();
            float sx = (new_width) / origin_width;
            float sy = (new_height) / origin_height;
            matrix.postScale(sx, sy);

            Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, origin_width,
                    origin_height, matrix, false);

            // A rectangle and path are recorded only for a picture that was actually scaled and
            // drawn, keeping both lists the same length.
            if (newBmp != null) {
                Rect srcRect = new Rect(0, 0, (int) new_width, (int) new_height);
                float top = picTotalHeight;
                float bottom = new_height + picTotalHeight;
                RectF dstRect = new RectF(pre_border_margin_horizontal, top,
                        pre_border_margin_horizontal + new_width, bottom);
                rectArray.add(dstRect);

                Path drawPath = new Path();
                pathArray.add(drawPath);
                drawPath.addRect(dstRect, Path.Direction.CW);

                picTotalHeight += new_height;
                if (size > 1) {
                    picTotalHeight += pre_pic_margin;
                    picTotalHeight += (offsets[1] / (size + 1));
                }

                canvas.drawBitmap(newBmp, srcRect, dstRect, null);
                // Each scaled copy is recycled once drawn, so copies do not pile up across the
                // loop.
                newBmp.recycle();
            }
            invalidate(new Rect(0, 0, screen_width, viewHeight));
        }
    }

    /**
     * Recycles the composite and rebuilds the stored picture list with the new background; keeping
     * bgIndex in curBgIndex makes later rebuilds reuse it.
     */
    public void drawBackground(ArrayList<JigsawFileStruct> array, int bgIndex) {
        if (bmpToDraw != null && !bmpToDraw.isRecycled()) {
            bmpToDraw.recycle();
            bmpToDraw = null;
        }
        curBgIndex = bgIndex;
        startJigsaw(localArray, bgIndex);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int bmpW = 0;
        if (bmpToDraw != null) {
            bmpW = bmpToDraw.getWidth();
            Matrix matrix = new Matrix();
            if (totalHeight < viewHeight) {
                matrix.postTranslate(0, (viewHeight - totalHeight) / 2);
            }
            if (bmpW < screen_width) {
                matrix.postTranslate((screen_width - bmpW) / 2, 0);
            }
            canvas.drawBitmap(bmpToDraw, matrix, null);
        }
        // The selection outline is shifted by the same offsets as the composite.
        canvas.save();
        if (totalHeight < viewHeight) {
            canvas.translate(0, (viewHeight - totalHeight) / 2);
        }
        drawPath(canvas, (screen_width - bmpW) / 2);
        canvas.restore();
    }

    /**
     * Strokes the selected rectangle 10 px wide in blue; the index must come from the current
     * layout's rectArray.
     */
    private void drawPath(Canvas canvas, int dx) {
        if (curRectIndex != -1) {
            Path pathToDraw = pathArray.get(curRectIndex);
            canvas.save();
            canvas.translate(dx, 0);

            Paint paint = new Paint();
            paint.setColor(0xFF28ABFE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);

            canvas.drawPath(pathToDraw, paint);
            canvas.restore();
        }
    }

    private float mLastMotionY;
    private float lastX;
    private float lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the activity reports share status, touches are refused, so the view neither
        // scrolls nor selects.
        if (mContext.beShareStatus()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops any running scroller animation.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                mLastMotionY = y;

                lastX = event.getX();
                lastY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive delta, scrolling the content up; the delta
                // is truncated before both scrollBy and the running total, so the two stay equal.
                int deltaY = (int) (mLastMotionY - y);
                mLastMotionY = y;
                totalDeltaY = totalDeltaY + deltaY;
                scrollBy(0, deltaY);
                break;
            case MotionEvent.ACTION_UP:
                // no movement since the press: treat it as a tap selecting a picture
                if (mLastMotionY - lastY == 0) {
                    // Undoes draw's centering shifts and adds the scroll to reach composite
                    // coordinates. With a 1080 screen, a 1026 wide composite, an 1800 high view, a
                    // 1200 high composite and no scroll, dx is 27 and dy is 300, so a tap at (100,
                    // 500) tests (73, 200).
                    float dx = (bmpToDraw != null && bmpToDraw.getWidth() < screen_width)
                            ? (screen_width - bmpToDraw.getWidth()) / 2 : 0;
                    float dy = totalHeight < viewHeight ? (viewHeight - totalHeight) / 2 : 0;
                    curRectIndex = inWhichRect(lastX - dx, lastY + totalDeltaY - dy);
                    showEditBar(curRectIndex != -1);
                    invalidate();
                } else {
                    // After a drag the scroll is clamped; a scroll above the top snaps back to 0.
                    if (totalDeltaY < 0) {
                        scrollTo(0, 0);
                        totalDeltaY = 0;
                        break;
                    }
                    // Positive when the view's bottom edge is past the composite's end. With a
                    // composite of 2779, a view of 1800 and totalDeltaY of 1200 it is 221, so the
                    // scroll is pulled back to 979; a composite no taller than the view goes back
                    // to 0.
                    int newDeltaY = (int) (totalDeltaY + viewHeight - totalHeight);
                    if (newDeltaY > 0) {
                        if (viewHeight >= totalHeight) {
                            scrollTo(0, 0);
                            totalDeltaY = 0;

                        } else {
                            totalDeltaY = totalHeight - viewHeight;
                            scrollTo(0, (int) totalDeltaY);
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Returns the first rectangle in list order containing the point, or -1 when none does or the
     * list is empty.
     */
    private int inWhichRect(float lastX2, float lastY2) {
        int size = rectArray.size();
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                RectF region = rectArray.get(index);
                if (region.contains(lastX2, lastY2)) {
                    return index;
                }
            }
            return -1;
        }
        return -1;
    }

    private void showEditBar(boolean show) {
        ((JigsawActivity) getContext()).setEditStatus(show);
    }

    public void resetCurRectIndex() {
        curRectIndex = -1;
        invalidate();
    }

    /**
     * The selection index is kept, so after the rebuild the outline stays on the replaced picture.
     */
    public void changePic(JigsawFileStruct fileStruct) {
        if (curRectIndex == -1 || curRectIndex >= localArray.size()) {
            return;
        }

        mContext.mSrcBmp[curRectIndex] = Util
                .getOrResizeBitmap(fileStruct.getFilePath(), true);
        localArray.remove(curRectIndex);
        localArray.add(curRectIndex, fileStruct);

        startJigsaw(localArray, curBgIndex);
    }

    /**
     * Nothing is removed when two or fewer pictures remain; only a toast is shown.
     */
    public void deletePic() {
        if (localArray.size() <= 2) {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.jigsaw_forbidden_delete),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // All source bitmaps are copied as RGB_565 and the copies are shifted down over the
        // deleted index: with mPicNum 4 and index 1, slots 0, 1 and 2 receive copies 0, 2 and 3.
        Bitmap[] tempSave = new Bitmap[mContext.mPicNum];
        Bitmap.Config myConfig = Bitmap.Config.RGB_565;
        int i;
        for (i = 0; i < mContext.mPicNum; i++) {
            tempSave[i] = mContext.mSrcBmp[i].copy(myConfig, false);
        }

        mContext.mPicNum--;
        if (curRectIndex < 0 || curRectIndex > mContext.mPicNum)
            return;

        for (i = 0; i < curRectIndex; i++) {
            mContext.mSrcBmp[i] = tempSave[i];
        }
        for (i = curRectIndex; i < mContext.mPicNum; i++) {
            mContext.mSrcBmp[i] = tempSave[i + 1];
        }

        localArray.remove(curRectIndex);

        startJigsaw(localArray, curBgIndex);
        curRectIndex = -1;
        invalidate();
    }

    public boolean isBmpValid() {
        if (bmpToDraw == null || bmpToDraw.getWidth() <= 0 || bmpToDraw.getHeight() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the composite itself; a later rebuild or recycleBitmap recycles it.
     */
    public Bitmap getJigsawBitmap() {
        return bmpToDraw;
    }

    /**
     * After this, draw skips the composite until the next rebuild.
     */
    public void recycleBitmap() {
        if (bmpToDraw != null && !bmpToDraw.isRecycled()) {
            bmpToDraw.recycle();
            bmpToDraw = null;
        }
    }

}
