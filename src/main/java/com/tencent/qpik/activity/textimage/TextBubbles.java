/*
 * Paints a background photo and a stack of movable, rotatable, scalable text bubbles onto a
 * transparent SurfaceView, and lets the user edit each bubble's text in an input bar owned by the
 * host activity. Index 0 of mDialogInfo holds the background; indices 1..mDialogNum hold bubbles
 * in drawing order, the last drawn on top. A touch goes through whichSelected, which picks a
 * bubble and sets mode. Later moves change that bubble's matrix, and each change ends in reDraw.
 * Text is fitted per bubble by drawInputContent using per-type padding from dlgConstMap, and
 * forSaveAndShare repeats the painting offscreen without selection marks.
 */
package com.tencent.qpik.activity.textimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public
class TextBubbles extends SurfaceView implements SurfaceHolder.Callback
{
    private final float NORMAL_MOVE = 100;
    /**
     * Compared against a squared distance, so a release less than 10 pixels from the down point
     * counts as a click.
     */
    private final float IS_CLICK = 100;
    /**
     * Marks "no bubble" for the selection indices and "no touch yet" for the down coordinates.
     */
    private final int INVALID = -1;
    /**
     * Interaction modes held in mode. whichSelected sets them on each down, and ACTION_UP and the
     * editor buttons move between them.
     */
    private static final int NONE = 0;
    private static final int FOCUSED = 1;
    private static final int INPUT = 2;
    private static final int ZOOM_ROTATE = 3;
    private static final int CLOSE = 4;
    /**
     * Bounds on DialogInfo.picScale, enforced by zoom.
     */
    private static final float MIN_PIC_SCALE = 0.05f;
    private static final float MAX_PIC_SCALE = 10.0f;

    //control flags
    private boolean mIsFirstIn = true;
    /**
     * Touch-down point; whichSelected tests the corner icons against these fields rather than its
     * own arguments.
     */
    private float mDownX = INVALID;
    private float mDownY = INVALID;
    /**
     * Half the delete icon's width. It is the hit radius of both corner icons and the offset that
     * centres each icon on its corner.
     */
    private int mRadius;
    /**
     * Index under the finger at the last ACTION_DOWN, while mSelected is the index drawn with
     * frame and icons; ACTION_DOWN copies the first into the second.
     */
    private int mDownSelected = INVALID;
    private int mSelected = INVALID;

    private int mode = NONE;
    private boolean focusChanged = false;

    //basic drawing resource
    private Bitmap mDstBmp = null;
    private Bitmap mRotateIcon = null;
    private Bitmap mDeleteIcon = null;
    private Paint mFramePaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();


    public void resetSelected() {
        mSelected = INVALID;
        mode =NONE ;
    }

    /**
     * One layer: a bitmap, the matrix that maps it to the screen, its mapped corners, centre and
     * outline path. angle and scale track the total rotation and scale separately, because the
     * text is drawn apart from the bitmap and needs them.
     */
    private class DialogInfo {
    public Bitmap pic;
    public float picScale;
    public int type = 0;

    public Matrix picMatrix = new Matrix();

    /**
     * Corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
     * initialPicVex is in bitmap space and picVex on screen; the delete icon sits on pair 0 and
     * the rotate icon on pair 2.
     */
    public float[] initialPicVex;
    public float[] picVex;
    public Point picCenter;
    public Path picPath;

    /**
     * Starts as the dialog_hint string; showInputArea opens an empty editor while the content
     * still equals that hint.
     */
    public String recordedContent="";

    public float angle ;
    public float scale;

    /**
     * Reads resources through the enclosing view, so it can only be built once the view has its
     * context.
     */
    public DialogInfo() {
        picMatrix.setScale(1,1);
        initialPicVex = new float[8];
        picVex = new float[8];
        picCenter = new Point();
        picPath = new Path();
        recordedContent = getResources().getString(R.string.dialog_hint);
        angle = 0f;
        scale = 1f;
    }

    /**
     * Type 0 loads the text_bubble9 image; other types load text_bubble plus the number. The
     * matrix is not reset, so re-initialising an existing bubble keeps its placement. Geometry is
     * computed only when a bitmap was decoded, and refreshVex runs first because centre and path
     * read picVex.
     */
    public void init(int type) {
        this.type = type;

        if (type==0){
            pic = BitmapFactory.decodeResource(getResources(), findIdByName("text_bubble" + 9));
        } else {
            pic = BitmapFactory.decodeResource(getResources(), findIdByName("text_bubble" + type));
        }
        picScale =1;

        if (pic != null) {
            initVex();
            refreshVex();
            refreshCenter();
            refreshPath();
        }
    }

    private void initVex() {
        initialPicVex[0] = 0;
        initialPicVex[1] = 0;
        initialPicVex[2] = pic.getWidth();
        initialPicVex[3] = 0;
        initialPicVex[4] = pic.getWidth();
        initialPicVex[5] = pic.getHeight();
        initialPicVex[6] = 0;
        initialPicVex[7] = pic.getHeight();
    }

    private void refreshPath() {
        picPath.reset();
        picPath.moveTo(picVex[0], picVex[1]);
        for (int i = 1; i < 4; i++) {
            picPath.lineTo(picVex[i * 2], picVex[i * 2 + 1]);
        }
        picPath.close();
    }

    /**
     * Midpoint of the diagonal from corner 0 to corner 2, which stays the true centre under any
     * rotation or scale; truncated to int.
     */
    private void refreshCenter() {
        picCenter.x = (int)((picVex[0] + picVex[4]) / 2);
        picCenter.y = (int)((picVex[1] + picVex[5]) / 2);
    }

    /**
     * Corners are recomputed from the whole matrix each time instead of being accumulated, so no
     * rounding drift builds up in picVex.
     */
    private void refreshVex() {
        picMatrix.mapPoints(picVex, initialPicVex);
    }

    /**
     * postTranslate applies after the existing transform, so the distances are in screen pixels.
     */
    void move(float distanceX, float distanceY) {
        picMatrix.postTranslate(distanceX, distanceY);
        refreshVex();
        refreshPath();
        refreshCenter();
    }

    void rotate(float angle, float px, float py) {
        picMatrix.postRotate(angle, px, py);
        refreshVex();
        refreshPath();
        refreshCenter();
    }

    /**
     * Clamps the running picScale. Example: picScale 0.08 and scale 0.5 give 0.04, below 0.05, so
     * scale becomes 0.05 / 0.08 = 0.625 and picScale becomes 0.05. The clamped factor is then
     * applied about px,py.
     */
    void zoom(float scale, float px, float py) {
        if (picScale * scale < MIN_PIC_SCALE) {
            scale = MIN_PIC_SCALE / picScale;
            picScale = MIN_PIC_SCALE;
        } else if (picScale * scale > MAX_PIC_SCALE) {
            scale = MAX_PIC_SCALE / picScale;
            picScale = MAX_PIC_SCALE;
        } else {
            picScale *= scale;
        }
        picMatrix.postScale(scale, scale, px, py);
        refreshVex();
        refreshPath();
        refreshCenter();
    }

    /**
     * Keeps angle near 0..360 by one wrap: 350 + 20 gives 10, and 0 - 5 gives 355. The deltas come
     * from asin, so each lies within plus or minus 90 degrees.
     */
    public void refreshDlgAngle(float delta) {
        angle += delta;
        if (angle > 360) {
            angle = angle - 360;
        } else if (angle < 0) {
            angle += 360;
        }
    }
}

    /**
     * Per-type layout for the bubble text: padding of the text box inside the bubble bitmap, in
     * bitmap pixels, plus the starting font size and text colour.
     */
    private class DialogConst {
        private int type;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingButtom;
        private int initFontSize;
        private int textColor;
        public DialogConst() {
            type = 0;
            paddingLeft = 30;
            paddingRight = 30;
            paddingTop = 30;
            paddingButtom = 50;
            initFontSize = 30;
            textColor= Color.BLACK;
        }
        public DialogConst(int type, int paddingLeft, int paddingTop,
                           int paddingRight, int paddingButtom , int initFontSize , int textColor) {
            this.type = type ;
            this.paddingLeft = paddingLeft ;
            this.paddingTop = paddingTop ;
            this.paddingRight = paddingRight;
            this.paddingButtom = paddingButtom ;
            this.initFontSize = initFontSize;
            this.textColor = textColor;
        }
        public int getType() {
            return type;
        }

        public int getPaddingLeft() {
            return paddingLeft;
        }

        public int getPaddingTop() {
            return paddingTop;
        }

        public int getPaddingRight() {
            return paddingRight;
        }

        public int getPaddingButtom() {
            return paddingButtom;
        }

        public int getInitFontSize(){
            return initFontSize;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    /**
     * Number of bubbles, which is also the last valid index of mDialogInfo, because index 0 is the
     * background.
     */
    private int mDialogNum;
    /**
     * Surface size copied from the activity; changeBackgroundPic scales the background to it.
     */
    public int width;
    public int height;
    public RelativeLayout inputBar;

    /**
     * drawInputContent indexes this list by dlg.type, so each entry's position must equal its
     * type. The list is static and initDlgConstMap appends to it, so the first ten entries are the
     * ones read.
     */
    private static ArrayList<DialogConst> dlgConstMap = new ArrayList<DialogConst>();

    private ArrayList<DialogInfo> mDialogInfo;

    private TextImageActivity mContext;


    public EditText content;


    /**
     * Requests a new layout of the input bar; the focus and click listeners post it 500 ms later,
     * after the soft keyboard has shown or hidden.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            inputBar.requestLayout();
        }
    };

    /**
     * The context must be a TextImageActivity, because init reads its surface size, bitmap and
     * views.
     */
    public TextBubbles(Context context) {
        super(context);
        mContext = (TextImageActivity) context;
        init();
    }


    /**
     * Rebuilds all state: the list drops back to the background entry alone. width and height must
     * be set before changeBackgroundPic, which scales index 0 to them. The icons are decoded
     * before mRadius, which reads the delete icon's width.
     */
    public void init() {
        mDialogNum = 0;
        mDialogInfo = new ArrayList<DialogInfo>();
        mDialogInfo.add(0, new DialogInfo());
        width = mContext.surfaceViewW;
        height = mContext.surfaceViewH;
        changeBackgroundPic();

        InputStream is = getResources().openRawResource(R.drawable.collage_edit_rotate);
        mRotateIcon = BitmapFactory.decodeStream(is);
        closeStream(is);
        InputStream deleteIs = getResources().openRawResource(R.drawable.remove);
        mDeleteIcon = BitmapFactory.decodeStream(deleteIs);
        closeStream(deleteIs);
        mRadius = mDeleteIcon.getWidth() / 2;

        mFramePaint.setAntiAlias(true);
        mFramePaint.setColor(0xFF28ABFE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(Util.dip2px(mContext, 5));

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        width = mContext.surfaceViewW;
        height = mContext.surfaceViewH;


        initDlgConstMap();
        initTextEditor();
        // Lets surfaceCreated paint the first frame; reDraw draws nothing while the surface has no
        // canvas.
        getHolder().addCallback(this);

        // Fields here persist between events: moveBase is the previous one-finger point, and
        // baseDistance is the previous finger-to-centre or finger-to-finger distance.
        // vectorOnePoint and vectorTwoPoint are the previous vectors for rotation, and median is
        // the previous two-finger midpoint.
        setOnTouchListener(new OnTouchListener() {
            private float baseDistance;
            float vectorOnePointX , vectorOnePointY , vectorTwoPointX , vectorTwoPointY;
            float medianX , medianY;
            float moveBaseX, moveBaseY;
            boolean twoFingerTracking;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float moveX, moveY;
                float centerX,centerY ;
                float vectorX , vectorY;
                float vector , vector1;
                float angle;
                float scalse;
                // getAction is not masked, so second-pointer down and up events carry index bits,
                // match no case and return false; two fingers are handled only in ACTION_MOVE.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDownY = event.getY();

                        moveBaseX = mDownX; moveBaseY =mDownY;
                        // A zero baseDistance makes the first following move only record reference
                        // values instead of rotating or scaling.
                        baseDistance = 0;

                        // whichSelected also sets mode, based on the previous mode and mSelected.
                        mDownSelected = whichSelected((int) mDownX, (int) mDownY);
                        focusChanged = mSelected != mDownSelected;
                        if (focusChanged) {
                            // Runs before mSelected is overwritten on the next line, so typed text
                            // is stored into the bubble that was being edited.
                            hideInputAreaAndSave(content.getText().toString());
                        }
                        mSelected = mDownSelected;
                        reDraw();
                        Log.d("reDraw", "ACTION_DOWN");
                        return true;
                    case MotionEvent.ACTION_UP: {
                        //down on blank area: reset the mode and go on with the move handling below
                        if (mDownSelected == INVALID){
                            mode = NONE;
                        } else {
                            //short press counts as a click
                            if (Math.pow(event.getX() - mDownX, 2) + Math.pow(event.getY() - mDownY, 2) < IS_CLICK) {
                                // Resets the editor to the bubble's stored text; in INPUT mode
                                // showInputArea reopens it right after.
                                hideInputArea();
                                //click on close
                                if (mode==CLOSE){
                                    // deleteDialog removes mSelected, which ACTION_DOWN set equal
                                    // to mDownSelected.
                                    deleteDialog();
                                    mDownSelected = INVALID;
                                }else if (mode ==ZOOM_ROTATE) {

                                    mode = FOCUSED;
                                }
                                //again click on input, show input area
                                else if (mode == INPUT){
                                    showInputArea(mDialogInfo.get(mDownSelected).recordedContent);
                                }
                                else if ( mode!=FOCUSED && mode==CLOSE) {
                                    mode = NONE;
                                }
                                // Moving the bubble to the end makes it draw last, and makes
                                // whichSelected, which scans from the end, find it first.
                                setAsTop(mDownSelected);
                                reDraw();
                                mContext.placeHolder.requestLayout();
                                Log.d("reDraw", "ACTION_UP");
                            } else {
                                // The finger travelled too far for a click, so a drag or resize
                                // ended and the bubble stays focused.
                                mode = FOCUSED;
                            }
                            return true;
                        }
                    }

                    case MotionEvent.ACTION_MOVE:
                        Log.i("wjy", "wjy ACTION_MOVE");

                        if (event.getPointerCount()==1) {
                            twoFingerTracking = false;
                            moveX = event.getX();
                            moveY = event.getY();
                            // With no bubble under the down point, only the reference point
                            // follows the finger.
                            if (mDownSelected == INVALID) {
                                moveBaseX=moveX;
                                moveBaseY=moveY;
                                return true;
                            }
                            if (mode == ZOOM_ROTATE) {
                                // A finger closer than mRadius to the centre leaves rotate mode,
                                // so later moves drag the bubble instead.
                                if (Math.pow(moveX - mDialogInfo.get(mDownSelected).picCenter.x, 2) + Math.pow(moveY - mDialogInfo.get(mDownSelected).picCenter.y, 2) < mRadius * mRadius) {
                                    mode = FOCUSED;
                                    return true;
                                }
                                vectorX = moveX - mDialogInfo.get(mDownSelected).picCenter.x;
                                vectorY = moveY - mDialogInfo.get(mDownSelected).picCenter.y;

                                vector = (float) Math.sqrt(vectorX * vectorX + vectorY * vectorY);//移动点与旋转中心距离


                                centerX = mDialogInfo.get(mDownSelected).picCenter.x;
                                centerY = mDialogInfo.get(mDownSelected).picCenter.y;

                                vector1 = (float) Math.sqrt(vectorOnePointX * vectorOnePointX + vectorOnePointY * vectorOnePointY);//上一点与旋转中心距离
                                if(vector!=0) {

                                    // The cross product of the previous and current vectors over
                                    // their lengths is the sine of the turn; asin gives signed
                                    // degrees. Example: previous (100,0) and current (100,10) give
                                    // 1000 / (100 × 100.5) ≈ 0.0995, about 5.7 degrees.
                                    angle = (float) (Math.asin((vectorOnePointX * vectorY - vectorX * vectorOnePointY) / (vector * vector1)) * 180.0 / Math.PI);//注意这儿要带方向

                                    // On the first move after a down this is 0, and the code only
                                    // records the vector for the next move.
                                    if (baseDistance != 0) {
                                        mDialogInfo.get(mDownSelected).refreshDlgAngle(angle);
                                        mDialogInfo.get(mDownSelected).rotate(angle, centerX, centerY);


                                        // Ratio of the current to the previous distance from the
                                        // centre: 150 after 100 gives 1.5.
                                        scalse = vector / baseDistance;


                                        float oldPicScale = mDialogInfo.get(mDownSelected).picScale;
                                        mDialogInfo.get(mDownSelected).zoom(scalse, centerX, centerY);
                                        // Multiplies by the factor zoom actually applied, so the
                                        // text follows the clamped bitmap. Example: picScale 9 and
                                        // a factor of 1.5 clamp to 10, so scale grows by 10/9.
                                        mDialogInfo.get(mDownSelected).scale *= mDialogInfo.get(mDownSelected).picScale / oldPicScale;
                                        reDraw();
                                        Log.d("reDraw", "ACTION_RESIZE");
                                    }
                                }
                                baseDistance = vector;
                                vectorOnePointX = vectorX;
                                vectorOnePointY = vectorY;
                            } else {
                                    // A single-finger step is applied only if it is shorter than
                                    // 100 pixels; reDraw still runs either way.
                                    if ((moveX-moveBaseX)*(moveX-moveBaseX)+(moveY-moveBaseY)*(moveY-moveBaseY) <100*100)
                                        mDialogInfo.get(mDownSelected).move(moveX - moveBaseX, moveY-moveBaseY );
                                    reDraw();
                                    Log.d("reDraw", "ACTION_MOVE");
                            }
                            moveBaseX=moveX;
                            moveBaseY=moveY;
                        }else if (event.getPointerCount()==2) {

                            float moveX0 = event.getX(0);
                            float moveY0 = event.getY(0);
                            float moveX1 = event.getX(1);
                            float moveY1 = event.getY(1);

                            // Finger-to-finger vector, used for rotation like the centre vector in
                            // one-finger mode.
                            float vectorX1 = moveX0-moveX1;
                            float vectorY1 = moveY0-moveY1;

                            float distance2 = (float) Math.sqrt(vectorX1 * vectorX1 + vectorY1 * vectorY1);//两指之间距离

                            float centerX2 = (moveX0  + moveX1 ) / 2;
                            float centerY2 = (moveY0  + moveY1 ) / 2;

                            float vector4 = (float) Math.sqrt(vectorTwoPointX * vectorTwoPointX + vectorTwoPointY * vectorTwoPointY);
                            float angle2;
                            if(distance2!=0) {
                                angle2 = (float) (Math.asin((vectorTwoPointX * vectorY1 - vectorX1 * vectorTwoPointY) / (distance2 * vector4)) * 180.0 / Math.PI);//注意这儿要带方向


                                if (mDownSelected != INVALID) {
                                    // The first two-finger move only records references:
                                    // baseDistance is 0 after a down, and twoFingerTracking is
                                    // false after any one-finger move.
                                    if (baseDistance != 0 && twoFingerTracking) {
                                        // Pans by the midpoint's shift, then rotates and scales
                                        // about the current midpoint, so the bubble follows both
                                        // fingers.
                                        mDialogInfo.get(mDownSelected).move((moveX0+moveX1)/2 - medianX, (moveY0+moveY1)/2 - medianY);
                                        mDialogInfo.get(mDownSelected).refreshDlgAngle(angle2);
                                        mDialogInfo.get(mDownSelected).rotate(angle2, centerX2, centerY2);

                                        float scale2 = distance2 / baseDistance;
                                        float oldPicScale2 = mDialogInfo.get(mDownSelected).picScale;
                                        mDialogInfo.get(mDownSelected).zoom(scale2, centerX2, centerY2);
                                        mDialogInfo.get(mDownSelected).scale *= mDialogInfo.get(mDownSelected).picScale / oldPicScale2;
                                        reDraw();
                                        Log.d("reDraw", "ACTION_MOVE-2_finger");
                                    }
                                }
                            }
                            baseDistance = distance2;
                            vectorTwoPointX = vectorX1;
                            vectorTwoPointY = vectorY1;

                            medianX = (event.getX(0)+ event.getX(1))/2;
                            medianY = (event.getY(0)+ event.getY(1))/2;
                            twoFingerTracking = true;
                        }
                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Argument order: type, left, top, right, bottom padding, font size, colour. Types 0 and 9
     * share the same values, matching init loading the type 9 image for type 0.
     */
    private void initDlgConstMap() {
        dlgConstMap.add(new DialogConst(0, 60, 30, 60, 30, 30 ,Color.WHITE ));

        dlgConstMap.add(new DialogConst( 1, 110, 80, 75, 110, 30,getResources().getColor(R.color.text_bubble_blue)));
        dlgConstMap.add(new DialogConst(2, 115, 80, 80, 160, 30,getResources().getColor(R.color.text_bubble_brown)));
        dlgConstMap.add(new DialogConst(3, 75, 85, 110, 130,  30,getResources().getColor(R.color.text_bubble_green)));
        dlgConstMap.add(new DialogConst(4, 70, 65, 105, 150,  30,getResources().getColor(R.color.text_bubble_pink)));
        dlgConstMap.add(new DialogConst(5, 60, 180, 45, 50 ,  30,getResources().getColor(R.color.text_bubble_red)));
        dlgConstMap.add(new DialogConst(6, 80, 100, 85, 100,  30,getResources().getColor(R.color.text_bubble_green_lt)));
        dlgConstMap.add(new DialogConst(7, 60, 70, 75, 70,  30,getResources().getColor(R.color.text_bubble_brown_dk)));
        dlgConstMap.add(new DialogConst(8, 60, 10, 60, 10, 30, Color.WHITE));
        dlgConstMap.add(new DialogConst(9, 60, 30, 60, 30,30, Color.WHITE ));
    }


    /**
     * Index 0 is the background and never moves. After the move the bubble sits at index
     * mDialogNum, so mSelected follows it there.
     */
    public void setAsTop(int id)
    {
        if (id >= 1) {
            DialogInfo tmp = mDialogInfo.get(id);
            mDialogInfo.remove(id);
            mDialogInfo.add(tmp);
            mSelected = mDialogNum;
        }
    }


    /**
     * Scans from the top bubble down to index 1, skipping the background. For each bubble it tests
     * the rotate corner, then the delete corner, then the outline, and the first hit wins.
     * Repeated hits on the selected bubble cycle mode from NONE to FOCUSED, then INPUT, then back
     * to FOCUSED. A miss sets NONE and returns INVALID.
     */
    int whichSelected(int x2, int y2) {

        RectF tmpRect = new RectF(0, 0, mDialogInfo.get(0).pic.getWidth(), mDialogInfo.get(0).pic.getHeight());

        int i = mDialogNum;
        for (; i > 0; i--) {
            mDialogInfo.get(i).picPath.computeBounds(tmpRect, true);
            Region region = new Region();

            // Turns the outline path into a pixel region, clipped to the path's bounds, so
            // contains can test the point.
            region.setPath(mDialogInfo.get(i).picPath, new Region((int) tmpRect.left,
                    (int) tmpRect.top, (int) tmpRect.right, (int) tmpRect.bottom));

            if (Math.pow(mDownX - mDialogInfo.get(i).picVex[4], 2) + Math.pow(mDownY - mDialogInfo.get(i).picVex[5], 2) < mRadius * mRadius) {
                mode = ZOOM_ROTATE;
                return i;
            } else if (Math.pow(mDownX - mDialogInfo.get(i).picVex[0], 2) + Math.pow(mDownY - mDialogInfo.get(i).picVex[1], 2) < mRadius * mRadius) {
                mode = CLOSE;
                return i;
            } else if (region.contains(x2, y2)) {
                if (i == mSelected) {
                    if (mode == NONE) {
                        mode = FOCUSED;
                    } else if (mode == FOCUSED) {
                        mode = INPUT;
                    } else if (mode == INPUT) {
                        mode = FOCUSED;
                    }
                } else {
                    mode = FOCUSED;
                }
                return i;
            }
        }
        mode = NONE;
        return INVALID;
    }

    /**
     * Recycles the previous background and copies the activity's bitmap as mutable ARGB_8888. It
     * scales x and y separately to fill the surface, so the aspect ratio is not kept: 1000×500
     * into 500×500 gives scaleX 0.5 and scaleY 1.0.
     */
    public void changeBackgroundPic() {
        Bitmap tmp = mDialogInfo.get(0).pic;
        if (tmp != null && !tmp.isRecycled()) {
            tmp.recycle();
        }
        Bitmap rawBmp = mContext.mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mDialogInfo.get(0).pic = rawBmp;
        int raw_width = rawBmp.getWidth();
        int raw_height = rawBmp.getHeight();
        float scaleX = (float) width / raw_width;
        float scaleY = (float) height / raw_height;
        mDialogInfo.get(0).picMatrix.setScale(scaleX, scaleY);
    }

    private void closeStream(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws layers from index 0 upward, so later bubbles cover earlier ones. The selected layer
     * gets its outline plus the rotate and delete icons centred on corners 2 and 0. Nothing is
     * drawn while lockCanvas returns null.
     */
    public void reDraw() {
    	Log.d("reDraw", "reDraw");
        SurfaceHolder surfaceHolder = this.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        Canvas canvas = surfaceHolder.lockCanvas(null);
        if (canvas != null) {

            // Clears the surface first so transparent areas show nothing from the previous frame.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            for (int i = 0; i <= mDialogNum; i++) {
                if (i == 0)
                    canvas.drawBitmap(mDialogInfo.get(i).pic, mDialogInfo.get(i).picMatrix, null);
                else {
                    // Type 0 bubbles draw only their text; their bitmap still supplies size,
                    // outline and hit testing.
                    if (mDialogInfo.get(i).type !=0){
                        canvas.drawBitmap(mDialogInfo.get(i).pic, mDialogInfo.get(i).picMatrix, null);
                    }
                    drawInputContent(canvas, mDialogInfo.get(i));
                }
                if (i == mSelected) {
                    canvas.drawPath(mDialogInfo.get(i).picPath, mFramePaint);

                    Matrix  rotateMatrix = new Matrix();
                    rotateMatrix.setTranslate(mDialogInfo.get(i).picVex[4] - mRadius, mDialogInfo.get(i).picVex[5] - mRadius);
                    canvas.drawBitmap(mRotateIcon, rotateMatrix, null);

                    Matrix  deleteMatrix = new Matrix();
                    deleteMatrix.setTranslate(mDialogInfo.get(i).picVex[0] - mRadius, mDialogInfo.get(i).picVex[1] - mRadius);
                    canvas.drawBitmap(mDeleteIcon, deleteMatrix, null);
                }
            }
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }


    /**
     * A new bubble is created only when nothing is selected; otherwise the selected bubble changes
     * its image. Example: surface 1080×1440 and bitmap 400×300. Zooming by 0.7 about (200,150)
     * keeps the centre there, and the move of (340,570) puts it at (540,720), the surface centre.
     */
    public void addDialog(int bgNum) {
        if (mSelected == INVALID) {
            mDialogInfo.add(new DialogInfo());
            mDialogInfo.get(++mDialogNum).init(bgNum);
            mSelected = mDialogNum;
            mode = FOCUSED;

            mDialogInfo.get(mSelected).zoom(0.7f,mDialogInfo.get(mSelected).pic.getWidth()/2,mDialogInfo.get(mSelected).pic.getHeight()/2);
            // Matches the 0.7 zoom just applied, so the text is drawn at the same scale as the
            // bitmap.
            mDialogInfo.get(mSelected).scale=0.7f;

            //放到中央
            mDialogInfo.get(mSelected).move((mContext.surfaceViewW - mDialogInfo.get(mSelected).pic.getWidth())/2, (mContext.surfaceViewH - mDialogInfo.get(mSelected).pic.getHeight())/2);
        } else {
            changeDlgBg(bgNum);
        }
        focusChanged =true ;
        reDraw();
        Log.d("reDraw", "addDialog");
    }


    /**
     * Removes the selected bubble, recycling its bitmap; nothing happens when mSelected is not a
     * bubble index, or when its bitmap is already null.
     */
    public void deleteDialog() {
        if (mDialogNum < 1) {
            Toast.makeText(mContext, "jigsaw_forbidden_delete", Toast.LENGTH_LONG).show();
            return;
        }

        if (mSelected < 1 || mSelected > mDialogNum) {
            return;
        }

        if (mDialogInfo.get(mSelected).pic != null) {
            if (!mDialogInfo.get(mSelected).pic.isRecycled()) {
                mDialogInfo.get(mSelected).pic.recycle();
                mDialogInfo.get(mSelected).pic = null;
            }
            mDialogInfo.remove(mSelected);
            mDialogNum -= 1;
            mSelected = INVALID;
            mode = NONE;
            Log.d("Input Dialog", "content_size(" + content.getWidth() + ", " + content.getHeight() + ")");
            focusChanged =true  ;
            reDraw();
            Log.d("reDraw", "deleteDialog");
        }
    }

    /**
     * Recycles the current image, then init decodes the image for nextID while the matrix keeps
     * position, rotation and size.
     */
    public void changeDlgBg(int nextID) {
        if (mDialogInfo.get(mSelected).pic != null && !mDialogInfo.get(mSelected).pic.isRecycled()) {
            mDialogInfo.get(mSelected).pic.recycle();
        }
        if (mSelected > 0 && mSelected <= mDialogNum) {
       
            mDialogInfo.get(mSelected).init(nextID);
        }
    }

    /**
     * Calls init, which drops every bubble and reloads the background, then repaints.
     */
    public void reLoadTemplate(byte requestKind) {
        init();
        reDraw();
        Log.d("reDraw", "reLoadTemplate");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        reDraw();
        Log.d("reDraw", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Looks the name up as a field of R.drawable by reflection and returns null on any failure.
     */
    private Drawable findDrawableByName(Context context, String drawableName) {
        Drawable drawable = null;
        try {
            Field dlgFrame = R.drawable.class.getDeclaredField(drawableName);
            int resID = dlgFrame.getInt(null);
            if (resID > 0) {
                final Resources resources = context.getResources();
                drawable = resources.getDrawable(resID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }


    /**
     * Returns 0 when the name is not a drawable in this package.
     */
    private int findIdByName(String drawableName) {
        int resID = 0;
        try {
            resID = getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resID;
    }

    /**
     * Fits the text into a box of bitmap size minus padding: for a 500×400 type 1 bitmap, w = 500
     * - 110 - 75 = 315 and h = 400 - 80 - 110 = 210. The font grows from the type's start size
     * while the wrapped layout is shorter than h, then steps back one. Otherwise it shrinks until
     * the layout fits or the size reaches 1.
     */
    public void drawInputContent(Canvas canvas, DialogInfo dlg) {
        DialogConst dlgConst = dlgConstMap.get(dlg.type);
        int fontS = dlgConst.getInitFontSize();
        mTextPaint.setColor(dlgConst.getTextColor());
        mTextPaint.setTextSize(fontS);
        int w = dlg.pic.getWidth() - dlgConst.getPaddingLeft() - dlgConst.getPaddingRight();
        int h = dlg.pic.getHeight() - dlgConst.getPaddingTop() - dlgConst.getPaddingButtom();
        StaticLayout sl = new StaticLayout(dlg.recordedContent, mTextPaint, w,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        if (sl.getHeight() < h) {
            while (sl.getHeight() < h) {
                fontS += 1;
                mTextPaint.setTextSize(fontS);
                sl = new StaticLayout(dlg.recordedContent, mTextPaint, w,
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            }
            // The loop stops at the first size whose height reaches h, so one step back is the
            // largest size that stayed shorter.
            fontS -= 1;
            mTextPaint.setTextSize(fontS);
            sl = new StaticLayout(dlg.recordedContent, mTextPaint, w,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        } else if (sl.getHeight() > h) {
            while (sl.getHeight() > h && fontS > 1) {
                fontS -= 1;
                mTextPaint.setTextSize(fontS);
                sl = new StaticLayout(dlg.recordedContent, mTextPaint, w,
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            }
        }
        canvas.save();
        // Offset from the bitmap centre to the text box centre, in bitmap pixels; for type 1,
        // ((75-110)/2, (110-80)/2) = (-17, 15) with int division. mapVectors applies the matrix
        // without translation to turn it into screen pixels.
        float contentCenter[] = {(dlgConst.paddingRight - dlgConst.paddingLeft) / 2, (dlgConst.paddingButtom - dlgConst.paddingTop) / 2};
        dlg.picMatrix.mapVectors(contentCenter);
        // The layout is translated so its centre lands on the text-box centre, then rotated by
        // angle and scaled by scale about that point, matching the bitmap's own transform.
        canvas.scale(dlg.scale, dlg.scale, dlg.picCenter.x - contentCenter[0], dlg.picCenter.y - contentCenter[1]);
        canvas.rotate(dlg.angle, dlg.picCenter.x - contentCenter[0], dlg.picCenter.y - contentCenter[1]);

        canvas.translate(dlg.picCenter.x - contentCenter[0] - sl.getWidth() / 2, dlg.picCenter.y - contentCenter[1] - sl.getHeight() / 2);
        sl.draw(canvas);
        canvas.restore();
    }

    /**
     * Discards what was typed and reloads the text of mDownSelected, which must be a valid index
     * here.
     */
    public void hideInputArea() {
        //restore the recorded content and cancel input
        content.setText(mDialogInfo.get(mDownSelected).recordedContent);
        content.clearFocus();
        changeVisibilityAfterInput();
    }

    /**
     * While the editor is shown, newText goes to mSelected, which is still the previous selection when called from
     * ACTION_DOWN. The editor is then reloaded from the bubble under the finger.
     */
    public void hideInputAreaAndSave(String newText) {
        // Saves only while the editor is open, so a tap that never opened it cannot overwrite a
        // bubble's text.
        if (mSelected != INVALID && inputBar.getVisibility() == View.VISIBLE) {
            mDialogInfo.get(mSelected).recordedContent = newText;
        }
        if (mDownSelected !=INVALID) {
            content.setText(mDialogInfo.get(mDownSelected).recordedContent);
        } else {
            content.setText("");
        }
        content.clearFocus();
        changeVisibilityAfterInput();

        //nudge the dialog so its geometry is refreshed

        if (mDownSelected > 0) {
            mDialogInfo.get(mDownSelected).move(0.1f,0.1f);
        }

    }

    /**
     * The hint string is shown as an empty editor; the comparison ignores case.
     */
    public void showInputArea(String text) {
        if (getResources().getString(R.string.dialog_hint).equalsIgnoreCase(text)) {
            content.setText("");
        } else {
            content.setText(text);
        }
        changeVisibilityForInput();
        content.requestFocus();
        content.bringToFront();
    }

    private void changeVisibilityForInput() {
        //prepare for Text Input
        inputBar.setVisibility(View.VISIBLE);// show edit text
        mContext.textBubbleLv.setVisibility(View.GONE); // hide text bubble layout
        mContext.btmBg.setVisibility(View.GONE); //hide bottom bar bg
        mContext.btmBar.setVisibility(View.GONE); // hide bottom buttons
    }


    private void changeVisibilityAfterInput() {
        //cancel input
        inputBar.setVisibility(View.GONE);// hide edit text
        mContext.textBubbleLv.setVisibility(View.VISIBLE); // show text bubble layout
        mContext.btmBg.setVisibility(View.VISIBLE); //show bottom bar bg
        mContext.btmBar.setVisibility(View.VISIBLE); // show bottom buttons
    }

    /**
     * Binds the activity's input bar and its single-line editor. A focus change shows or hides the
     * soft keyboard and schedules a relayout. Cancel discards the edit and confirm saves it; both
     * leave the bubble FOCUSED and repaint.
     */
    public void initTextEditor() {
        //text area related
        inputBar = (RelativeLayout) mContext.findViewById(R.id.input);
        content = (EditText) inputBar.findViewById(R.id.edit_text);
        content.setSingleLine(true);

        content.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!hasFocus) {
                    imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
                }
                mHandler.sendEmptyMessageDelayed(0, 500L);
            }
        });
        content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessageDelayed(0, 500L);
            }
        });

        ImageButton cancelButton = (ImageButton) inputBar.findViewById(R.id.cancel);
        ImageButton confirmButton = (ImageButton) inputBar.findViewById(R.id.confirm);

        //define and set input area behaviors.
        content.setText("");
        inputBar.setFocusable(true);
        inputBar.setFocusableInTouchMode(true);
        inputBar.setVisibility(View.GONE);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputArea();
                mode = FOCUSED;
                reDraw();
                Log.d("reDraw", "cancelButton-clicked");
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                hideInputAreaAndSave(content.getText().toString());
                mode = FOCUSED;
                reDraw();
                Log.d("reDraw", "confirmButton-clicked");
            }
        });
    }

    /**
     * Recycles the previous result and renders every layer at view size, without outline or icons.
     * The next call recycles the returned bitmap, so the caller must finish with it first.
     */
    public Bitmap forSaveAndShare() {
        if (mDstBmp != null && !mDstBmp.isRecycled()) {
            mDstBmp.recycle();
            mDstBmp = null;
        }
        mDstBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mDstBmp);
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            for (int i = 0; i <= mDialogNum; i++) {
                if (i == 0)
                    canvas.drawBitmap(mDialogInfo.get(i).pic, mDialogInfo.get(i).picMatrix, null);
                else {
                    if (mDialogInfo.get(i).type !=0) {
                        canvas.drawBitmap(mDialogInfo.get(i).pic, mDialogInfo.get(i).picMatrix, null);
                    }
                    drawInputContent(canvas, mDialogInfo.get(i));
                }
            }
        }
        return mDstBmp;

    }
}
