/*
 * Shows a square photo collage on a SurfaceView and lets the user arrange it by touch. Slot 0 of
 * the PicInfo array holds the background, and slots 1 and up hold the foreground photos, which
 * line up with the activity's mSrcBmp and file list. init rebuilds every PicInfo and runs one of
 * several layout routines, chosen from the photo count and mCurMode, to place, scale and tilt each
 * photo through its Matrix. The touch listener hit-tests from the top photo down, then moves,
 * rotates or zooms that photo and calls reDraw. setAsTop, deletePic and changePic edit the PicInfo
 * array and the activity's bitmap and file arrays together, so index i here always matches index i
 * - 1 there.
 */
package com.tencent.qpik.jigsaw;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.jigsaw.tileimage.TileImageGenerator;
import com.tencent.qpik.util.FreeJigsawModalParser;
import com.tencent.qpik.util.PicInfoModal;
import com.tencent.qpik.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 拼图中间预览surfaceview类.
 */
public class FreeJigsaw extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Asset file names for the background, indexed by the value given to changeBackgroundMargin;
     * index 0 is decoded and then replaced by a tiled image.
     */
    public String[] bgImg_freeJigsaw =  new String[]{"concate_bg0.png",
                    "concate_bg1.jpg", "concate_bg2.jpg", "concate_bg3.jpg",
                    "concate_bg4.jpg", "concate_bg5.jpg", "concate_bg6.jpg",
                    "concate_bg7.jpg", "concate_bg8.jpg", "concate_bg9.jpg",
                    "concate_bg10.jpg", "concate_bg11.jpg"};

    /**
     * NORMAL_MOVE: 单次移动事件允许的最大位移<br>
     * IS_CLICK: 按下与抬起两点距离的平方小于该值时算作点击
     */
    private final float NORMAL_MOVE = 100;
    /**
     * Tested against a squared distance, so a press and release less than 10 pixels apart count as
     * a click.
     */
    private final float IS_CLICK = 100;
    /**
     * Marks "no picture"; real indices are 1 and up because 0 is the background.
     */
    private final int INVALID = -1;

    /**
     * 图片的最小和最大缩放倍数
     */
    private final float MIN_PIC_SCALE = 0.2f;
    /**
     * Both limits bound PicInfo.picScale, the running product of all zoom ratios; zoom clamps each
     * ratio so the product stays in [0.2, 5].
     */
    private final float MAX_PIC_SCALE = 5;

    /**
     * Stroke paint for the selected photo's outline; init sets its colour, style and width.
     */
    private Paint mPaint = new Paint();

    /**
     * Half the rotate icon's width; it is the hit radius both for the icon at a photo's corner and
     * for the photo's centre during single-finger rotation.
     */
    private int mRadius;
    /**
     * Set by whichSelected when the press lands on the rotate icon; a single-finger drag then
     * rotates and scales instead of moving.
     */
    private boolean mSinglePointRotate;

    /**
     * Layout type codes: the first three go to linearLayout and the ROUND ones to roundLayout.
     */
    private final int DIAGONAL = 0;
    private final int VERTICAL = 1;
    private final int HORIZONTAL = 2;
    private final int ROUND1 = 3;
    private final int ROUND2 = 4;

    /**
     * 首次进入本类对象的标记
     */
    private boolean mIsFirstIn = true;

    /**
     * 打上点击时的点击坐标
     */
    private float mDownX = -1;
    private float mDownY = -1;
    /**
     * Photo hit by the current gesture's ACTION_DOWN; the touch handler changes only this photo.
     */
    private int mDownSelected = INVALID;
    /**
     * Photo drawn with the outline and rotate icon; setAsTop moves it with the photo, and
     * resetSelected and deletePic clear it.
     */
    private int mSelected = INVALID;

    private Bitmap mRotateIcon = null;
    /**
     * Last background index loaded; -1 until the first init, after which init reloads the same
     * background on each rebuild.
     */
    private int mBgIndex = -1;

    /**
     * 打好的图
     */
    private Bitmap mDstBmp = null;

    /**
     * 图片的数量.
     */
    private int mPicNum;

    /**
     * Cast from the constructor's Context, so this view can only be created by a JigsawActivity.
     */
    private JigsawActivity mContext;

    /**
     * 当前布局模式
     */
    private int mCurMode;

    /**
     * init sets this to the display width and sets height to the same value, so the preview and
     * every layout are square.
     */
    public int width;
    public int height;

    private TextView mModeView;
    private ImageButton mMoveLeft;
    private ImageButton mMoveRight;
    /**
     * Mode counts indexed by photo count minus one; refreshModeView reads them, so setJigsawMode
     * must run before it.
     */
    private int[] mModeNums;

    /**
     * 类PicInfo的实例数组.
     */
    private PicInfo[] mPicInfo;

    /**
     * 各图片数量下, 每种布局模式对应的排列模板序号, -1 表示没有模板.
     */
    private int[] mIndexArray[] = { { 0, 1, 2, 3, -1, -1, -1, -1 }, { 1, -1, -1, 2, 4, 0, -1, -1 },
            { 1, 2, 4, 5, 0, -1, -1, -1 }, { 0, 2, 3, 4, -1, 6, -1, -1 }, { 0, -1, 1, 3, 4, 5, -1, -1 },
            { 0, -1, 1, 2, 3, 6, -1, -1 }, { 2, -1, 3, 4, -1, -1 }, };

    /**
     * 排列方式解析模块
     */
    private FreeJigsawModalParser mModalParser = null;

    /**
     * Clears only the highlight; the next reDraw or forShare then draws no outline or rotate icon.
     */
    public void resetSelected(){
        mSelected = INVALID;
    }

    //令图片第一次载入的时候出现在左下角,以后按照顺序逆时针出现
    private int lastSelected = 0;


    /**
     * 构造函数.
     *
     * @param context
     */
    public FreeJigsaw(Context context) {
        // The context must be a JigsawActivity, because the cast on the next line fails for any
        // other Context.
        super(context);
        mContext = (JigsawActivity) context;
        // 默认载入模式一
        mCurMode = 0;

        try {
            // If the parser cannot be built, the failure is only logged and mModalParser stays
            // null, which messLayout reads.
            mModalParser = new FreeJigsawModalParser(mContext);
        } catch (Exception e) {
            Log.i("wjy", "###wjy### Generate modalParser ERROR!!!");
            e.printStackTrace();
        }

        // Builds the layout for mode 0 at once, using the activity's mPicNum and mSrcBmp, which
        // must already be filled in.
        init();
    }

    /**
     * 初始化图片信息、边框画笔及触摸监听.
     */
    public void init() {
        // Runs on construction and again on every mode change, so each call discards all photo
        // transforms and lays the photos out afresh.
        WindowManager wm = mContext.getWindowManager();
        Display display = wm.getDefaultDisplay();
        width = display.getWidth();
        height = width;
        Log.i("wjy", "+++wjy+++: width=" + width + ",height=" + height);

        // 图片的实际数量(包括背景,mPicInfo属于子类)
        mPicNum = mContext.mPicNum + 1;
        // mPicNum already counts the background; the old background bitmap goes into the new slot
        // 0 so changeBackgroundMargin can recycle it before it loads the next one.
        Bitmap oldBg = (mPicInfo != null && mPicInfo[0] != null) ? mPicInfo[0].pic : null;
        mPicInfo = new PicInfo[mPicNum];

        mPicInfo[0] = new PicInfo(); // 背景图片类
        mPicInfo[0].pic = oldBg;
        // On the first call mBgIndex is -1, so background 0 is loaded; later rebuilds keep the
        // background the user picked.
        if( mBgIndex == -1 ) { // 首次初始化背景
            changeBackgroundMargin(0);
        } else {
            changeBackgroundMargin(mBgIndex);
        }
        for (int i = 1; i < mPicNum; ++i) {// 前景图片类
            mPicInfo[i] = new PicInfo();
            // Photo i shows mSrcBmp[i - 1]; init gives it an identity matrix, so it starts at the
            // top-left at native size until a layout moves it.
            mPicInfo[i].init(mContext.mSrcBmp[i - 1]);
        }
        // The rotate icon is decoded only once and kept across rebuilds.
        if (mRotateIcon == null) {
            InputStream is = this.getResources().openRawResource(R.drawable.collage_edit_rotate);
            mRotateIcon = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mRadius = mRotateIcon.getWidth() / 2; // 计算出旋转小图半径

        mPaint.setColor(0xFF28ABFE);// 选中的图片边框的颜色
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Util.dip2px(mContext, 5f));// 边框画笔的粗细

        // Must follow the PicInfo setup, because every layout reads each photo's bitmap size and
        // centre.
        setPicInitialParm(mPicNum, mCurMode);

        // Each call adds this view as a surface callback again and installs a new touch listener.
        getHolder().addCallback(this);

        // 响应用户对本类对象的触摸事件
        this.setOnTouchListener(new OnTouchListener() {
            // Gesture state kept across events: the last point for moves, the last finger distance
            // for zoom, the last vector for rotation, and the last two-finger midpoint.
            float moveBaseX;
            float moveBaseY;
            float baseDistance;
            float vectorOnePointX; // 手势一个点与图片中心组成的向量的X分量
            float vectorOnePointY; // 手势一个点与图片中心组成的向量的Y分量

            float vectorTwoPointX; // 手势两个点的坐标组成的向量的X分量
            float vectorTwoPointY; // 手势两个点的坐标组成的向量的Y分量
            float medianX;
            float medianY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While the share screen is showing, touches are not handled, which leaves the
                // layout frozen.
                if (mContext.beShareStatus())// 当前拼图处于分享界面，屏蔽onTouch事件
                    return false;
                boolean isHandle = false;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: // 单点触屏
                    mDownX = event.getX();
                    mDownY = event.getY();
                    moveBaseX = mDownX;
                    moveBaseY = mDownY;
                    baseDistance = 0;

                    mSinglePointRotate = false;

                    // Hit-testing may set mSinglePointRotate, so it must run after the flag is
                    // reset above.
                    mDownSelected = whichSelected((int) mDownX, (int) mDownY);
                    mSelected = mDownSelected;
                    // 若是点击了空白区域则收回编辑菜单
                    if (mSelected == INVALID) {
                        // Pressing empty space also clears the highlight, because mSelected is now
                        // INVALID and reDraw draws no outline.
                        mContext.setEditStatus(false);
                    }
                    reDraw();
                    isHandle = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Zero marks "no baseline yet", so the first two-finger move only records
                    // distance, vector and midpoint and applies no change.
                    baseDistance = 0;
                    isHandle = true;
                    break;

                case MotionEvent.ACTION_UP:
                    if (mDownSelected != INVALID) {
                        // 弹出编辑框
                        mContext.setEditStatus(true);
                        float X = event.getX();
                        float Y = event.getY();
                        // Squared distance under 100 counts as a tap; for example, a press at
                        // (100,100) and release at (106,107) give 36 + 49 = 85, so the photo comes
                        // to the top.
                        if (Math.pow(X - mDownX, 2) + Math.pow(Y - mDownY, 2) < IS_CLICK) {
                            setAsTop(mDownSelected);
                            reDraw();
                        }
                    }

                    isHandle = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    Log.i("wjy", "wjy ACTION_MOVE");
                    if (event.getPointerCount() == 1) {
                        float x = event.getX();
                        float y = event.getY();
                        if (mDownSelected != INVALID) {
                            if (mSinglePointRotate) {// 单点旋转
                                // A finger that drags back inside mRadius of the photo's centre
                                // leaves rotate mode, and later moves in this gesture translate
                                // the photo.
                                if (Math.pow(x - mPicInfo[mDownSelected].picCenter.x, 2)
                                        + Math.pow(y - mPicInfo[mDownSelected].picCenter.y, 2) < mRadius * mRadius) {
                                    // 转成移动状态
                                    mSinglePointRotate = false;
                                    isHandle = true;
                                    break;
                                } else {
                                    float sinTheta;// 方程：该点与图片中心点的向量与上次该点与中心点的夹角的sin值
                                    float distance;
                                    distance = (float) Math.sqrt((x - mPicInfo[mDownSelected].picCenter.x)
                                            * (x - mPicInfo[mDownSelected].picCenter.x)
                                            + (y - mPicInfo[mDownSelected].picCenter.y) * (y - mPicInfo[mDownSelected].picCenter.y));
                                    // 旋转中心
                                    float rotateX = mPicInfo[mDownSelected].picCenter.x;
                                    float rotateY = mPicInfo[mDownSelected].picCenter.y;
                                    // 上次构成的向量的模长
                                    float prod = vectorOnePointX * vectorOnePointX + vectorOnePointY * vectorOnePointY;
                                    // Length of the previous centre-to-finger vector; on the first
                                    // rotate move it is zero, but baseDistance is also zero, so
                                    // the result is not applied.
                                    prod = (float) Math.sqrt(prod);
                                    if (distance != 0) {
                                        // The cross product divided by both lengths gives the sine
                                        // of the turn between the previous and current vectors;
                                        // for example, from (100,0) to (100,10) the cross is 1000,
                                        // the lengths are 100 and 100.5, sin is about 0.0995 and
                                        // the turn is about 5.7 degrees.
                                        sinTheta = (vectorOnePointX * (y - mPicInfo[mDownSelected].picCenter.y) - vectorOnePointY
                                                * (x - mPicInfo[mDownSelected].picCenter.x)) / (distance * prod);
                                        // 变成角度
                                        sinTheta = (float) (Math.asin(sinTheta) * 180 / Math.PI);

                                        // The photo turns about its centre and scales by the ratio
                                        // of the finger distances from that centre, so dragging
                                        // the icon outward enlarges the photo.
                                        if (baseDistance != 0) {
                                            mPicInfo[mDownSelected].rotate(sinTheta, rotateX, rotateY);
                                            float scale;
                                            scale = distance / baseDistance;
                                            mPicInfo[mDownSelected].zoom(scale, rotateX, rotateY);
                                            reDraw();
                                        }

                                    }
                                    // The current point becomes the baseline for the next event,
                                    // so each move applies only its own small change.
                                    baseDistance = distance;
                                    // 将下一个点作为基准点
                                    vectorOnePointX = (x - mPicInfo[mDownSelected].picCenter.x);
                                    vectorOnePointY = (y - mPicInfo[mDownSelected].picCenter.y);

                                }

                            } else {// 普通移动
                                float distance2 = (x - moveBaseX) * (x - moveBaseX) + (y - moveBaseY) * (y - moveBaseY);
                                // A jump of 100 pixels or more in one event is ignored, yet the
                                // baseline below still advances, so the photo does not leap when
                                // tracking is lost.
                                if (distance2 < NORMAL_MOVE * NORMAL_MOVE) {
                                    mPicInfo[mDownSelected].move(x - moveBaseX, y - moveBaseY);
                                }
                                reDraw();
                            }

                        }
                        // The baseline advances even when no photo is hit, keeping later deltas
                        // small.
                        moveBaseX = x;
                        moveBaseY = y;
                    } else if (event.getPointerCount() == 2) {
                        float x1 = event.getX(0);
                        float y1 = event.getY(0);
                        float x2 = event.getX(1);
                        float y2 = event.getY(1);
                        float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
                        float sinTheta;// 方程：此次手势方向与上次手势方向的夹角的sin值

                        float mode = (float) Math.sqrt(vectorTwoPointX * vectorTwoPointX + vectorTwoPointY
                                * vectorTwoPointY);// 上次手势向量的模长

                        if (distance != 0) {
                            // Same cross-product sine as in single-finger rotation, here between
                            // the previous and current finger-to-finger vectors; asin keeps the
                            // angle in [-90, 90] degrees.
                            sinTheta = (vectorTwoPointX * (y1 - y2) - vectorTwoPointY * (x1 - x2))
                                    / (distance * mode);
                            // 变成角度
                            sinTheta = (float) (Math.asin(sinTheta) * 180 / Math.PI);

                            if (mDownSelected != INVALID) {
                                // Translation by the midpoint's movement comes first, then
                                // rotation and zoom about the new midpoint, so the photo follows
                                // both fingers.
                                if (baseDistance != 0) {
                                    mPicInfo[mDownSelected].move((x1 + x2) / 2 - medianX, (y1 + y2) / 2 - medianY);
                                    mPicInfo[mDownSelected].rotate(sinTheta, (x1 + x2) / 2, (y1 + y2) / 2);
                                    float scale;
                                    scale = distance / baseDistance;
                                    mPicInfo[mDownSelected].zoom(scale, (x1 + x2) / 2, (y1 + y2) / 2);
                                    reDraw();
                                }
                            }
                        }
                        // 将此次作为下次的基准
                        baseDistance = distance;
                        // The vector and midpoint are read fresh from the event so the next move
                        // compares against this one.
                        vectorTwoPointX = x1 - x2;
                        vectorTwoPointY = y1 - y2;
                        medianX = (event.getX(0) + event.getX(1)) / 2;
                        medianY = (event.getY(0) + event.getY(1)) / 2;
                    }
                    isHandle = true;

                    break;
                default:
                    break;
                }

                return isHandle;
            }

        });
    }

    private class Dim2Value {
        public float x;
        public float y;

        public Dim2Value(float x, float y) {
            this.x = x;
            this.y = y;
        }
    };

    /**
     * 按照拼图排列方式设置每张图的初始属性.
     *
     * @param picNum
     *            拼图图片数量
     * @param mode
     *            拼图布局模式编号
     */
    private void setPicInitialParm(int picNum, int mode) {
        // Returns without any layout for fewer than two photos, more than nine, or a mode past
        // that count's entry in freeJigsawNum; the photos then stay where init left them.
        if (picNum < 3 || picNum > 10 || mode < 0 || mode >= JigsawActivity.freeJigsawNum[picNum - 3]) {
            return;
        }
        // Switches on the photo count; each count numbers its modes differently, and the modes
        // that go to messLayout must agree with the columns of mIndexArray.
        switch (picNum - 1) {
        case 2:
            switch (mode) {
            case 0: // 随意排列
                linearLayout(picNum, DIAGONAL);
                break;
            case 1: // 纵向排列
                linearLayout(picNum, VERTICAL);
                break;
            case 2: // 横向排列
                linearLayout(picNum, HORIZONTAL);
                break;
            case 3: // 左右相拼
                twoImagesLayout();
                break;
            default:
                break;
            }
            break;
        case 3:
            switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                messLayout(picNum);// 随意排列
                break;

            case 4: // 斜向排列
                linearLayout(picNum, DIAGONAL);
                break;
            case 5: // 纵向排列
                linearLayout(picNum, VERTICAL);
                break;
            case 6: // 横向排列
                linearLayout(picNum, HORIZONTAL);
                break;
            case 7:
                fanLayout(picNum);
                break;
            default:
                break;
            }
            break;
        case 4:
            switch (mode) {
            case 0:// 随意排列
                messLayout(picNum);
                break;

            case 1: // 斜向排列
                linearLayout(picNum, DIAGONAL);
                break;
            case 2:
                fanLayout(picNum);
                break;
            case 7: // 纵向排列
                linearLayout(picNum, VERTICAL);
                break;
            case 6:
                surroundLayout(picNum);
                break;

            // Modes 3 to 5 run messLayout and then fall through to default, which only breaks.
            case 3:
            case 4:
            case 5:
                messLayout(picNum);// 随意排列
            default:
                break;
            }

            break;
        case 5:
            switch (mode) {
            case 0: // 拼图模式1
            case 1: // 拼图模式2
            case 2: // 拼图模式3
            case 3: // 拼图模式4
            case 4: // 拼图模式5
                messLayout(picNum);
                break;

            case 5:
                roundLayout(picNum, ROUND2);
                break;

            case 6:
                surroundLayout(picNum);
                break;

            case 7:
                roundLayout(picNum, ROUND1);
                break;
            default:
                break;
            }
            break;
        case 6:
            switch (mode) {
            case 0: // 拼图模式1
            case 1: // 拼图模式2
            case 2: // 拼图模式3
            case 3: // 拼图模式4
            case 5: // 拼图模式6
                messLayout(picNum);
                break;

            case 4:
                surroundLayout(picNum);
                break;

            case 6:
                roundLayout(picNum, ROUND2);
                break;

            case 7:
                roundLayout(picNum, ROUND1);
                break;
            default:
                break;
            }
            break;
        case 7:
        case 8:
            switch (mode) {
            case 0: // 拼图模式1
            case 2: // 拼图模式3
            case 3: // 拼图模式4
            case 4: // 拼图模式5
            case 5: // 拼图模式6
                messLayout(picNum);
                break;

            case 1:
                roundLayout(picNum, ROUND2);
                break;

            case 6:
                surroundLayout(picNum);
                break;

            case 7:
                roundLayout(picNum, ROUND1);
                break;
            default:
                break;
            }
            break;
        case 9:
            switch (mode) {
            case 0: // 拼图模式1
            case 2: // 拼图模式3
            case 3: // 拼图模式4
                messLayout(picNum);
                break;

            case 4:
                surroundLayout(picNum);
                break;

            case 5:
                roundLayout(picNum, ROUND1);
                break;

            case 1:
                roundLayout(picNum, ROUND2);
                break;
            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * 左右相拼布局.
     */
    private void twoImagesLayout() {

        // Only valid when exactly two photos plus the background are loaded.
        if (mPicNum != 3) {
            Log.i("wjy", "wjy: Must have exactly 2 images can use this layout!");
            return;
        }
        float sideLen = width; // 正方形外接矩形边长
        // lastSelected alternates on each call: 0 puts photo 1 at the lower-left third and photo 2
        // at the upper-right, and 1 puts them upper-left and lower-right, so reloading the mode
        // swaps the diagonal.
        if (lastSelected == 0) {
            mPicInfo[1].move(sideLen / 3 - mPicInfo[1].picCenter.x, sideLen / 3 * 2 - mPicInfo[1].picCenter.y);
            mPicInfo[2].move(sideLen / 3 * 2 - mPicInfo[2].picCenter.x, sideLen / 3 - mPicInfo[2].picCenter.y);
        } else {
            mPicInfo[1].move(sideLen / 3 - mPicInfo[1].picCenter.x, sideLen / 3 - mPicInfo[1].picCenter.y);
            mPicInfo[2].move(sideLen / 3 * 2 - mPicInfo[2].picCenter.x, sideLen / 3 * 2 - mPicInfo[2].picCenter.y);
        }
        lastSelected++;
        if (lastSelected > 1) {
            lastSelected = 0;
        }
        // Each photo is fitted into a box two thirds of the side, keeping its aspect ratio, then
        // shrunk to 80 percent; for example, with width 900 a 1200x800 photo gets scaleX 0.5,
        // scaleY 0.75, and zooms by 0.4 to 480x320.
        Dim2Value targetRect = new Dim2Value(sideLen * 2 / 3, sideLen * 2 / 3);
        for (int i = 1; i < mPicNum; i++) {// 缩放图片
            float scaleX = targetRect.x / mPicInfo[i].pic.getWidth();
            float scaleY = targetRect.y / mPicInfo[i].pic.getHeight();
            if (scaleX >= scaleY) {
                mPicInfo[i].zoom(scaleY * 0.8f, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            } else {
                mPicInfo[i].zoom(scaleX * 0.8f, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }
        }
    }

    /**
     * Places photos from a template read by the modal parser: each entry's rectangle, on a
     * 512-unit square, is scaled to the view, given a small random offset and tilt, and the photo
     * is fitted inside it.
     */
    private void messLayout(int picNum) {
        float sideLen = width; // 正方形外接矩形边长

        String index = String.valueOf(picNum - 1);
        // The row is the photo count minus three and the column is mCurMode; this is only reached
        // for three or more photos, since two photos would give row -1.
        int layoutIndex = mIndexArray[picNum - 4][mCurMode];
        ArrayList<ArrayList<PicInfoModal>> modals = mModalParser.freeJigsawModals.get(index);

        // A -1 entry or a template index past the parsed list only logs, which leaves the photos
        // unplaced.
        if (layoutIndex == -1 || modals.size() <= layoutIndex) {
            Log.i("wjy", "wjy: modals size ERROR!");
        } else {
            ArrayList<PicInfoModal> modal = modals.get(layoutIndex);
            Log.i("wjy", "wjy: modal len=" + modal.size());
            for (int i = 1; i < picNum; i++) {
                float centerX = modal.get(i - 1).posX + modal.get(i - 1).sizeX / 2.0f;
                float centerY = modal.get(i - 1).posY + modal.get(i - 1).sizeY / 2.0f;
                Dim2Value targetCenter = new Dim2Value(centerX, centerY);
                Log.i("wjy", "wjy: x=" + modal.get(i - 1).posX + ",y=" + modal.get(i - 1).posY);

                // 模板坐标以512为边长
                targetCenter.x *= sideLen / 512.0f;
                // Each centre is scaled from 512 units to the view and then moved by a random
                // offset in [-10, 10) pixels; for example, posX 100 and sizeX 200 give centre 200,
                // which at width 1080 becomes 421.875 before the offset.
                targetCenter.x += (Math.random() * 20 - 10);
                targetCenter.y *= sideLen / 512.0f;
                targetCenter.y += (Math.random() * 20 - 10);

                mPicInfo[i].move(targetCenter.x - mPicInfo[i].picCenter.x, targetCenter.y - mPicInfo[i].picCenter.y);

                // The template size is scaled the same way, and the smaller of the two ratios is
                // used so the photo fits inside its rectangle without stretching.
                float targetWidth = modal.get(i - 1).sizeX * sideLen / 512.0f;
                float targetHeight = modal.get(i - 1).sizeY * sideLen / 512.0f;
                Dim2Value picSize = new Dim2Value(targetWidth, targetHeight);

                float scaleX = picSize.x / mPicInfo[i].pic.getWidth();
                float scaleY = picSize.y / mPicInfo[i].pic.getHeight();
                if (scaleX >= scaleY) {
                    mPicInfo[i].zoom(scaleY, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
                } else {
                    mPicInfo[i].zoom(scaleX, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
                }

                // A random tilt in [-10, 10) degrees about the photo's own centre.
                float theta = (float) (Math.random() * 20 - 10);
                mPicInfo[i].rotate(theta, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }
        }
    }

    /**
     * Lays the photos in an overlapping row: diagonal from top-left to bottom-right, a vertical
     * column, or a horizontal row, each with a random tilt of up to 10 degrees.
     */
    private void linearLayout(int picNum, int layoutType) {
        float sideLen = width; // 正方形外接矩形边长
        float pX = 0, pY = 0;
        Dim2Value picSize, leftUpCorner;
        float overLap;
        final float limitWidth = sideLen * 0.75f;
        final float limitHeight = sideLen * 0.5f;
        switch (layoutType) {
        case DIAGONAL:
            Log.i("wjy", "wjy***: DIAGONAL");
            Dim2Value gapInside = new Dim2Value(20, 20);
            overLap = 0.6f;
            // The first slot plus (count - 1) steps of 0.6 slots must fill the side less two
            // 20-pixel margins; for example, at width 1080 with three photos the slot is 1040 /
            // 2.2, about 472.7, and the centres are about 256, 540 and 824.
            pX = (sideLen - 2 * gapInside.x) / (1 + (picNum - 2) * overLap);
            pY = (sideLen - 2 * gapInside.y) / (1 + (picNum - 2) * overLap);
            picSize = new Dim2Value(pX, pY);
            leftUpCorner = new Dim2Value(gapInside.x + picSize.x / 2, gapInside.y + picSize.y / 2);
            Dim2Value step = new Dim2Value(picSize.x * overLap, picSize.y * overLap);

            for (int i = 1; i < picNum; i++) {
                mPicInfo[i].move(leftUpCorner.x - mPicInfo[i].picCenter.x, leftUpCorner.y - mPicInfo[i].picCenter.y);
                leftUpCorner.x += step.x;
                leftUpCorner.y += step.y;

                float scaleX = picSize.x / mPicInfo[i].pic.getWidth();// 缩放图片尺寸
                float scaleY = picSize.y / mPicInfo[i].pic.getHeight();
                if (scaleX >= scaleY) {
                    mPicInfo[i].zoom(scaleY, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
                } else {
                    mPicInfo[i].zoom(scaleX, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
                }
                float theta = (float) (Math.random() * 20 - 10); // [-10,10)
                mPicInfo[i].rotate(theta, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }
            break;

        case VERTICAL:
            Log.i("wjy", "wjy***: VERTICAL");
            overLap = 0.8f;
            // Slots are 0.75 of the side wide and stacked with 0.8 overlap, so the first slot plus
            // (count - 1) steps spans the full height.
            picSize = new Dim2Value(limitWidth, sideLen / (1 + (picNum - 2) * overLap));
            leftUpCorner = new Dim2Value(sideLen / 2, picSize.y / 2);
            Dim2Value put = new Dim2Value(0, picSize.y * overLap);

            for (int i = 1; i < picNum; i++) { // 排列图片位置

                mPicInfo[i].move(leftUpCorner.x - mPicInfo[i].picCenter.x, leftUpCorner.y - mPicInfo[i].picCenter.y);
                leftUpCorner.x += put.x;
                leftUpCorner.y += put.y;

                float scaleX = picSize.x / mPicInfo[i].pic.getWidth();// 缩放图片尺寸
                float scaleY = picSize.y / mPicInfo[i].pic.getHeight();
                if (scaleX >= scaleY) {
                    mPicInfo[i].zoom(scaleY, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
                } else {
                    mPicInfo[i].zoom(scaleX, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
                }
                float theta = (float) (Math.random() * 20 - 10); // [-10,10)
                mPicInfo[i].rotate(theta, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }
            break;

        case HORIZONTAL:
            Log.i("wjy", "wjy***: HORIZONTAL");
            overLap = 0.8f;
            // Mirrors the vertical case: slots are half the side tall and spread across the full
            // width with 0.8 overlap.
            picSize = new Dim2Value(sideLen / (1 + (picNum - 2) * overLap), limitHeight);
            leftUpCorner = new Dim2Value(picSize.x / 2, sideLen / 2);
            Dim2Value put1 = new Dim2Value(picSize.x * overLap, 0);
            for (int i = 1; i < picNum; i++) { // 排列图片位置
                mPicInfo[i].move(leftUpCorner.x - mPicInfo[i].picCenter.x, leftUpCorner.y - mPicInfo[i].picCenter.y);
                leftUpCorner.x += put1.x;
                leftUpCorner.y += put1.y;

                float scaleX = picSize.x / mPicInfo[i].pic.getWidth();// 缩放图片尺寸
                float scaleY = picSize.y / mPicInfo[i].pic.getHeight();
                if (scaleX >= scaleY) {
                    mPicInfo[i].zoom(scaleY, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
                } else {
                    mPicInfo[i].zoom(scaleX, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
                }

                float theta = (float) (Math.random() * 20 - 10); // [-10,10)
                mPicInfo[i].rotate(theta, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }
            break;
        default:
            Log.i("wjy", "wjy***: default");
            break;
        }
    }

    /**
     * 发散1 (半圆弧)
     *
     * @param picNum
     */
    private void fanLayout(int picNum) {
        // Spreads the photos on an upper elliptical arc from 135 to 45 degrees around a point near
        // the bottom edge, turning each photo to match its angle.
        float sideLen = width; // 正方形外接矩形边长
        final float limitHeight = 3 * sideLen / 8;

        float scalar = 0.6f;
        int i;
        Dim2Value pSize = new Dim2Value(sideLen / (1 + (picNum - 2) * scalar), limitHeight);
        // The arc centre sits at half the side across and 50/800 of the side above the bottom;
        // distances are given on an 800-unit square and scaled by sideLen / 800.
        Dim2Value pCenterPos = new Dim2Value(sideLen / 2, sideLen - 50 * sideLen / 800);

        float start = (float) (3 * Math.PI / 4);
        float range = (float) (Math.PI / 2);
        // Evenly splits the quarter-turn range across the gaps; with three photos the gap is 45
        // degrees, giving angles 135, 90 and 45.
        float gap = range / (picNum - 2);
        for (i = 1; i < picNum; i++) { // 排列图片位置
            // The horizontal radius is 512 and the vertical radius 500 on the 800-unit square; y
            // subtracts the sine, so the arc bows upward on screen.
            Dim2Value pPos = new Dim2Value((float) (pCenterPos.x + 512 * sideLen / 800 * Math.cos(start)),
                    (float) (pCenterPos.y - 500 * sideLen / 800 * Math.sin(start)));
            mPicInfo[i].move(pPos.x - mPicInfo[i].picCenter.x, pPos.y - mPicInfo[i].picCenter.y);

            float scaleX = pSize.x / mPicInfo[i].pic.getWidth();// 缩放图片尺寸
            float scaleY = pSize.y / mPicInfo[i].pic.getHeight();
            if (scaleX >= scaleY) {
                mPicInfo[i].zoom(scaleY, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            } else {
                mPicInfo[i].zoom(scaleX, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }
            // The turn is 180 degrees minus the arc angle, so three photos turn by 45, 90 and 135
            // degrees.
            float theta = (float) ((Math.PI - start) * 180 / Math.PI);
            mPicInfo[i].rotate(theta, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            start -= gap;
        }
    }

    /**
     * 把n把刀递进去切蛋糕.
     *
     * @param elem
     *            蛋糕块面积
     * @param num
     *            把刀
     * @param ratio
     *            刀间夹角的分量比
     */
    private void divide(double[] elem, int num, double ratio) {
        // Fills the first num entries with 1, ratio, ratio squared and so on, then divides by
        // their sum so they add to 1; for example, ratio 1.13 and num 2 give about 0.4695 and
        // 0.5305, and ratio 1 gives equal parts.
        double frag = 1;
        double fragSum = 0;
        int i;
        for (i = 0; i < num; i++) {
            elem[i] = frag;
            fragSum += frag;
            frag *= ratio;
        }
        for (i = 0; i < num; i++) {
            elem[i] /= fragSum;
        }

    }

    /**
     * 环绕.
     *
     * @param picNum
     */
    private void surroundLayout(int picNum) {
        // Rings every photo but the last around the centre and puts the last one, enlarged, in the
        // middle.
        float sideLen = width; // 正方形外接矩形边长

        double start = 3 * Math.PI / 4;
        // With n photos, n - 1 ring photos need n - 2 equal steps of 2 pi / (n - 1); for example,
        // four photos give a range of 4 pi / 3 split into two steps of 120 degrees.
        double range = 2 * Math.PI / (picNum - 2) * (picNum - 3);
        Dim2Value pCenterPos = new Dim2Value(sideLen / 2, sideLen / 2);

        double fragRatio = 1;
        double[] elem = new double[10];
        // Entries only up to index picNum - 4 are filled; the loop's last increment reads one past
        // them, but it runs after the last ring placement.
        divide(elem, picNum - 3, fragRatio);

        int i;

        for (i = 1; i < picNum - 1; i++) { // 排列图片位置
            mPicInfo[i].move((float) (pCenterPos.x + 350 * sideLen / 800 * Math.cos(start)
                    - mPicInfo[i].picCenter.x), (float) (pCenterPos.y + 350 * sideLen / 800 * Math.sin(start)
                    - mPicInfo[i].picCenter.y));
            start += elem[i - 1] * range;
        }

        // The last slot is drawn on top, so the centre photo covers the inner edges of the ring.
        mPicInfo[picNum - 1].move(pCenterPos.x - mPicInfo[picNum - 1].picCenter.x, pCenterPos.y
                - mPicInfo[picNum - 1].picCenter.y);

        // deal pics which are not the last one
        Dim2Value pSize = new Dim2Value((float) (300 * sideLen / 800 / Math.sqrt(9. / (picNum - 1))),
                (float) (300 * sideLen / 800 / Math.sqrt(9. / (picNum - 1))));
        // Ring photos fit a box 300 units times the square root of (count / 9), so more photos get
        // larger boxes; for example, four photos at width 800 give 200 pixels.
        for (i = 1; i < picNum - 1; i++) {// 缩放图片尺寸
            float scaleX = pSize.x / mPicInfo[i].pic.getWidth();
            float scaleY = pSize.y / mPicInfo[i].pic.getHeight();
            if (scaleX >= scaleY) {
                mPicInfo[i].zoom(scaleY, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            } else {
                mPicInfo[i].zoom(scaleX, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }
        }
        // 再处理最后一张大图
        Dim2Value pSizeLast = new Dim2Value((float) (400 * sideLen / 800 * Math.sqrt(9. / (picNum - 1))),
                (float) (400 * sideLen / 800 * Math.sqrt(9. / (picNum - 1))));
        // The centre box is 400 units times the square root of (9 / count), 600 pixels for four
        // photos at width 800, before the extra 1.2 zoom below for five or more.
        float scaleX = pSizeLast.x / mPicInfo[picNum - 1].pic.getWidth();
        float scaleY = pSizeLast.y / mPicInfo[picNum - 1].pic.getHeight();
        if (scaleX >= scaleY) {
            mPicInfo[picNum - 1].zoom(scaleY, mPicInfo[picNum - 1].picCenter.x, mPicInfo[picNum - 1].picCenter.y);
        } else {
            mPicInfo[picNum - 1].zoom(scaleX, mPicInfo[picNum - 1].picCenter.x, mPicInfo[picNum - 1].picCenter.y);
        }

        if (picNum >= 6) {
            mPicInfo[picNum - 1].zoom(1.2f, mPicInfo[picNum - 1].picCenter.x, mPicInfo[picNum - 1].picCenter.y);

        }

    }

    /**
     * 星环布局.
     *
     * @param picNum
     * @param layoutType
     */
    private void roundLayout(int picNum, int layoutType) {
        // Puts every photo on a 270-degree arc around a point at 0.48 of the side: ROUND1 grows
        // both the angular steps and the sizes by 1.13 per photo, while ROUND2 keeps them equal
        // and adds a random tilt.
        float sideLen = width; // 正方形外接矩形边长
        Dim2Value pSize, pCenterPos;
        int pCenterDist;
        double start;
        double range;
        double fragRatio;
        int basicPicSize;
        switch (layoutType) {
        case ROUND1:
            start = 7 * Math.PI / 8; // 起始角
            range = Math.PI * 3 / 2; // 角度范围
            pCenterPos = new Dim2Value(0.48f * sideLen, 0.48f * sideLen); // 中心坐标
            pCenterDist = 270; // 与中心的距离(基准值)
            basicPicSize = 230;// 目标尺寸基准值
            fragRatio = 1.13;
            break;

        case ROUND2:
            start = 3 * Math.PI / 4;
            range = Math.PI * 3 / 2;// 角度范围
            pCenterPos = new Dim2Value(0.48f * sideLen, 0.48f * sideLen);// 中心坐标
            pCenterDist = 300;// 与中心的距离(基准值)
            basicPicSize = 300;
            fragRatio = 1;
            break;
        default:
            return; // 缺省
        }
        // The base box shrinks as photos are added, by the square root of (9 / count), and is then
        // multiplied by fragRatio after each photo.
        pSize = new Dim2Value((float) (basicPicSize * sideLen / 800 * Math.sqrt(9. / (picNum - 1))),
                (float) (basicPicSize * sideLen / 800 * Math.sqrt(9. / (picNum - 1))));

        double[] elem = new double[10];
        // count - 1 steps cover the 270-degree range; with ROUND2 and four photos each step is 90
        // degrees, giving angles 135, 225, 315 and 405.
        divide(elem, picNum - 2, fragRatio);
        Dim2Value pNextSize;
        for (int i = 1; i < picNum; i++) { // 排列图片位置
            mPicInfo[i].move(
                    (float) (pCenterPos.x + pCenterDist * sideLen / 800 * Math.cos(start) - mPicInfo[i].picCenter.x),
                    (float) (pCenterPos.y + pCenterDist * sideLen / 800 * Math.sin(start) - mPicInfo[i].picCenter.y));
            start += elem[i - 1] * range;

            // 缩放图片尺寸
            float scaleX = pSize.x / mPicInfo[i].pic.getWidth();
            float scaleY = pSize.y / mPicInfo[i].pic.getHeight();
            if (scaleX >= scaleY) {
                mPicInfo[i].zoom(scaleY, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            } else {
                mPicInfo[i].zoom(scaleX, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }

            // For ROUND1 each photo is 1.13 times larger than the one before; for ROUND2 the
            // factor is 1 and sizes stay equal.
            pNextSize = new Dim2Value((float) (pSize.x * fragRatio), (float) (pSize.y * fragRatio));
            pSize = pNextSize;

            if (layoutType == ROUND2) {
                // 随机一个旋转角
                float theta = (float) (Math.random() * 20 - 10); // [-10,10)
                mPicInfo[i].rotate(theta, mPicInfo[i].picCenter.x, mPicInfo[i].picCenter.y);
            }
        }
    }

    /**
     * 将指定图片置于最上层.
     */
    public void setAsTop(int position) {
        // Position 0 is the background and is never moved to the top.
        if (position < 1) {
            return;
        }
        Bitmap top = mContext.mSrcBmp[position - 1];
        PicInfo TopPicInfo = mPicInfo[position];
        // Shifts later photos down one slot and repoints each pic at the shifted mSrcBmp entry;
        // for example, three photos [A,B,C] with position 1 become [B,C,A].
        for (int i = position; i < mPicNum - 1; i++) {
            mContext.mSrcBmp[i - 1] = mContext.mSrcBmp[i];
            mPicInfo[i] = mPicInfo[i + 1];
            mPicInfo[i].pic = mContext.mSrcBmp[i - 1];
        }
        // The raised bitmap takes the last mSrcBmp slot, matching its PicInfo, which moves to the
        // last slot below and is drawn last and hit-tested first.
        mContext.mSrcBmp[mContext.mPicNum - 1] = top;
        // The file list follows its bitmap, so replace and delete find the right entry.
        mContext.array.add(mContext.array.remove(position - 1));

        // The PicInfo keeps its matrix, so the photo stays in place and only its drawing order
        // changes.
        mPicInfo[mPicNum - 1] = TopPicInfo;

        mSelected = mPicNum - 1;

    }

    /**
     * 该方法用于判断哪张图片被点中.
     *
     * @param x
     * @param y
     * @return picture_id
     */
    int whichSelected(int x, int y) {
        // 用于计算Path多边形区域
        int i = mPicNum - 1;
        // The rectangle's starting size does not matter, because computeBounds overwrites it with
        // each photo's path bounds before the region is built.
        RectF rectF = new RectF(0, 0, mPicInfo[0].pic.getWidth(), mPicInfo[0].pic.getHeight());
        for (; i > 0; i--) {
            mPicInfo[i].picPath.computeBounds(rectF, true);
            Region region = new Region();
            Region clip = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            region.setPath(mPicInfo[i].picPath, clip);
            // The rotate icon near the transformed bottom-right corner is checked before the
            // photo's body, and a hit there sets rotate mode for this gesture.
            if (Math.pow(mDownX - mPicInfo[i].picVex[4], 2) + Math.pow(mDownY - mPicInfo[i].picVex[5], 2) < mRadius
                    * mRadius) {
                mSinglePointRotate = true;
                return i;
            }
            // Photos are scanned from the last slot down, so where photos overlap the one drawn on
            // top wins.
            if (region.contains(x, y)) {
                return i;
            }
        }
        return INVALID; // 没有点中图片
    }

    public void changeBackgroundMargin(int idx) {
        // The current background bitmap is recycled first, so nothing else may still draw it.
        Bitmap bmpT = mPicInfo[0].pic;// 背景位图原件
        if (bmpT != null && (bmpT.isRecycled() == false)) {
            bmpT.recycle();
        }

        Bitmap bmp = null;
        AssetManager am = null;
        am = mContext.getAssets();
        InputStream istr;
        try {
            istr = am.open(bgImg_freeJigsaw[idx]);
            bmp = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Background 0 is rebuilt as a tiled image a little larger than the view, using offsets
        // from TileImageGenerator, and the decoded asset is recycled.
        if (idx == 0) { // 平铺背景
            Bitmap bmpT0 = bmp;

            TileImageGenerator tig = TileImageGenerator.getInstance();
            tig.obtainTileImageParams(this.getContext(), tig.backgroundImage, idx);
            float[] sizes = tig.calcuateOffsets(this.width, this.height);
            float w = this.width + sizes[0];
            float h = this.height + sizes[1];
            bmp = tig.getTileImage(mContext, (int) w, (int) h, tig.backgroundImage, idx, Bitmap.Config.RGB_565);
            if (bmpT0 != null && bmpT0.isRecycled() == false) {
                bmpT0.recycle();
            }
        }
        mPicInfo[0].pic = bmp;

        int bmp_width = bmp.getWidth();
        int bmp_height = bmp.getHeight();
        // The background is stretched on each axis to exactly width by height, whatever its own
        // size.
        float bmp_scaleWidth = (float) this.width / (float) bmp_width;
        float bmp_scaleHeight = (float) this.height / (float) bmp_height;
        mPicInfo[0].picMatrix.setScale(bmp_scaleWidth, bmp_scaleHeight);
        // Remembered so that init reloads this background after each layout change.
        mBgIndex = idx;

    }

    /**
     * 画图函数.
     */
    public void reDraw() {
        // Draws nothing while the surface has no canvas; surfaceCreated calls this again once it
        // is ready.
        SurfaceHolder holder = this.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        Canvas canvas = null;

        canvas = holder.lockCanvas(null);

        if (canvas != null) {
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Drawing runs in slot order, background first, so higher slots cover lower ones.
            for (int i = 0; i < mPicNum; ++i) {
                canvas.drawBitmap(mPicInfo[i].pic, mPicInfo[i].picMatrix, null);

                if (i == mSelected) {// 选中的图片画出边框和旋转图标
                    canvas.drawPath(mPicInfo[i].picPath, mPaint);

                    Matrix temMatrix = new Matrix();
                    // Centres the rotate icon on the photo's transformed bottom-right corner, the
                    // same point whichSelected tests for a rotate press.
                    temMatrix.setTranslate(mPicInfo[i].picVex[4] - mRadius, mPicInfo[i].picVex[5] - mRadius);
                    canvas.drawBitmap(mRotateIcon, temMatrix, null);

                }

            }

            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 获取预览图,这里为分享做准备.
     */
    public Bitmap forShare() {

        // The bitmap from the previous call is recycled here, so a caller must not keep using it
        // after calling again.
        if (mDstBmp != null && mDstBmp.isRecycled() == false) {
            mDstBmp.recycle();
            mDstBmp = null;
        }
        Bitmap.Config bmpQuality = Bitmap.Config.RGB_565;// bmp质量选项
        // Same drawing as reDraw, but into an offscreen RGB_565 bitmap the size of the view; a
        // selected photo's outline and icon are included.
        mDstBmp = Bitmap.createBitmap(this.getWidth(), this.getHeight(), bmpQuality);
        Canvas canvas = new Canvas(mDstBmp);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        canvas.drawColor(0xFFFFFFFF);
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            for (int i = 0; i < mPicNum; ++i) {
                canvas.drawBitmap(mPicInfo[i].pic, mPicInfo[i].picMatrix, null);

                if (i == mSelected) {// 选中的图片画出边框和旋转图标
                    canvas.drawPath(mPicInfo[i].picPath, mPaint);

                    Matrix temMatrix = new Matrix();
                    temMatrix.setTranslate(mPicInfo[i].picVex[4] - mRadius, mPicInfo[i].picVex[5] - mRadius);
                    canvas.drawBitmap(mRotateIcon, temMatrix, null);

                }

            }

        }
        return mDstBmp;
    }

    /**
     * 删除背景图片外的其它图片.
     */
    public void deletePic() {
        Resources res = mContext.getResources();
        String str_notice = res.getString(R.string.jigsaw_forbidden_delete);
        // With two or fewer photos a toast is shown and nothing is removed.
        if (mContext.mPicNum <= 2) {
            Toast.makeText(mContext, str_notice, Toast.LENGTH_LONG).show();
        } else {
            if (mSelected < 1 || mSelected >= mPicNum || mPicInfo[mSelected].pic == null) {
                return;
            }
            // Removes the selected slot by shifting later PicInfo entries down; the array keeps
            // its length and mPicNum alone marks how many slots are in use.
            for (int i = mSelected; i < mPicNum - 1; i++) {
                mPicInfo[i] = mPicInfo[i + 1];
            }
            mPicNum -= 1;

            // 一并处理mContext.mSrcBmp
            Bitmap tempBmp;
            // The removed bitmap is recycled after mSrcBmp has been shifted and its last slot
            // cleared.
            tempBmp = mContext.mSrcBmp[mSelected - 1];
            for (int i = mSelected - 1; i < mContext.mPicNum - 1; i++) {
                mContext.mSrcBmp[i] = mContext.mSrcBmp[i + 1];
            }
            mContext.mSrcBmp[mContext.mPicNum - 1] = null;
            if (tempBmp != null && tempBmp.isRecycled() == false) {
                tempBmp.recycle();
            }
            // Repoints each remaining PicInfo at its shifted bitmap so slot i still shows
            // mSrcBmp[i - 1].
            for (int i = 1; i < mPicNum; i++) {
                mPicInfo[i].pic = mContext.mSrcBmp[i - 1];
            }
            // The activity's count and file list shrink in step with this view, keeping the index
            // rule between them.
            mContext.mPicNum -= 1;
            mContext.array.remove(mSelected - 1);
            mSelected = INVALID;
            reDraw();
        }
    }

    public void changePic(JigsawFileStruct newFileStu) {
        // Needs a selected photo (mSelected of 1 or more); its old bitmap is recycled before the
        // new file is loaded into the same slot.
        if (mContext.mSrcBmp[mSelected - 1] != null && (mContext.mSrcBmp[mSelected - 1].isRecycled() == false)) {
            mContext.mSrcBmp[mSelected - 1].recycle();
        }
        if ((mSelected - 1 >= 0) && (mSelected - 1 < mContext.mPicNum)) {
            mContext.mSrcBmp[mSelected - 1] = Util.getOrResizeBitmap(newFileStu.getFilePath(), true);
        }
        mContext.array.set(mSelected - 1, newFileStu);
        mPicInfo[mSelected].pic = mContext.mSrcBmp[mSelected - 1];
        // Corners are reset to the new bitmap's size while the matrix is kept, so the new photo
        // takes the old one's place, angle and scale.
        mPicInfo[mSelected].initVex();
        mPicInfo[mSelected].refreshVex();
        mPicInfo[mSelected].refreshCenter();
        mPicInfo[mSelected].refreshPath();

    }

    /**
     * PicInfo内部类.
     *
     * <p>
     * 包含一张拍证课过程中所有操作需要的变量、属性 主要包括图片矩阵、原始图片尺寸,及所需要的几何关系
     */
    private class PicInfo {
        /**
         * Bitmap for this slot; for photos it is the same object as the matching mSrcBmp entry.
         */
        public Bitmap pic; // 位图
        public Matrix picMatrix; // Matrix矩阵
        /**
         * Corners in the bitmap's own pixels, in the order top-left, top-right, bottom-right,
         * bottom-left; picMatrix maps them into picVex in view coordinates.
         */
        public float[] initialPicVex;
        public float[] picVex; // 图片四点的坐标
        public Point picCenter; // 图片中点
        public Path picPath; // 图片边框路径
        /**
         * Running product of the zoom ratios, starting at 1 in init and clamped by zoom to [0.2,
         * 5]; rotations and moves leave it unchanged.
         */
        public float picScale; // 图片比例

        public PicInfo() {
            picMatrix = new Matrix();
            // Identity, so until a layout runs the bitmap is drawn at the view's top-left at
            // native size.
            picMatrix.setScale(1.0f, 1.0f); // initial ratio = 1.0f
            initialPicVex = new float[8];
            picVex = new float[8];
            picCenter = new Point();
            picPath = new Path();
        }

        /**
         * With a null bitmap the corners, centre and path are not set.
         */
        public void init(Bitmap picIn) {
            pic = picIn;
            picScale = 1.0f;

            if (pic != null) {
                initVex();
                refreshVex();

                refreshCenter();
                refreshPath();
            }
        }

        /**
         * Initiate vex.
         */
        private void initVex() {
            // Needs pic to be non-null; the corner order matters because refreshCenter uses
            // corners 0 and 2 and the rotate icon sits on corner 2.
            initialPicVex[0] = 0;
            initialPicVex[1] = 0;
            initialPicVex[2] = pic.getWidth();
            initialPicVex[3] = 0;
            initialPicVex[4] = pic.getWidth();
            initialPicVex[5] = pic.getHeight();
            initialPicVex[6] = 0;
            initialPicVex[7] = pic.getHeight();
        }

        /**
         * Refresh path.
         */
        private void refreshPath() {
            // A closed four-sided outline through the mapped corners, used both to draw the
            // outline and to hit-test.
            picPath.reset();
            picPath.moveTo(picVex[0], picVex[1]);
            for (int i = 1; i < 4; ++i) {
                picPath.lineTo(picVex[2 * i], picVex[2 * i + 1]);
            }
            picPath.close();
        }

        /**
         * Refresh center.
         */
        private void refreshCenter() {
            // Midpoint of the top-left to bottom-right diagonal, truncated to whole pixels; it is
            // the pivot for layout zooms and single-finger rotation.
            picCenter.x = (int) ((picVex[0] + picVex[4]) / 2.0f);
            picCenter.y = (int) ((picVex[1] + picVex[5]) / 2.0f);
        }

        /**
         * Refresh vex.
         */
        private void refreshVex() {
            // Every transform below post-concatenates, so its pivot and offsets are in view
            // coordinates, and corners, path and centre are rebuilt after each change.
            picMatrix.mapPoints(picVex, initialPicVex);
        }

        /**
         * Move.
         *
         * @param x
         *            the x
         * @param y
         *            the y
         */
        void move(float x, float y) {
            picMatrix.postTranslate(x, y);
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        /**
         * Rotate.
         *
         * @param theta
         *            the theta
         * @param x
         *            the x
         * @param y
         *            the y
         */
        void rotate(float theta, float x, float y) {
            picMatrix.postRotate(theta, x, y);
            refreshVex();
            refreshPath();
            refreshCenter();
        }

        /**
         * Control the ratio of the image zoom.
         *
         * @param ratio
         *            the ratio
         * @param x
         *            the x
         * @param y
         *            the y
         */
        void zoom(float ratio, float x, float y) {
            // Clamps the ratio so the total scale stays in range; for example, picScale 4 and
            // ratio 2 would reach 8, so the ratio becomes 1.25 and picScale becomes 5.
            float restrictedRatio = ratio;
            if (picScale * ratio < MIN_PIC_SCALE) {// 到达最小压缩极限
                restrictedRatio = MIN_PIC_SCALE / picScale;
                picScale = MIN_PIC_SCALE;
            } else if (picScale * ratio > MAX_PIC_SCALE) { // 到达最大放大极限
                restrictedRatio = MAX_PIC_SCALE / picScale;
                picScale = MAX_PIC_SCALE;
            } else {
                picScale *= restrictedRatio;
            }
            picMatrix.postScale(restrictedRatio, restrictedRatio, x, y);
            refreshVex();
            refreshPath();
            refreshCenter();

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first draw happens here, because reDraw gets no canvas before the surface exists.
        reDraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * 设置控制模式label及shift
     *
     * @param modeView
     * @param left
     * @param right
     * @param array
     */
    public void setJigsawMode(TextView modeView, ImageButton left, ImageButton right, int[] array) {
        // Must be called before refreshModeView or reLoadFreeJigsaw, which use these views and
        // counts.
        mModeView = modeView;
        mMoveLeft = left;
        mMoveRight = right;
        mModeNums = array;
    }

    /**
     * 设置控制模式控制指示
     */
    public void refreshModeView() {
        // Shows the mode as "current/total", where the total is read by the activity's photo
        // count; for example, three photos in mode 0 give "1/" plus mModeNums[1].
        mModeView.setText((mCurMode + 1) + "/" + mModeNums[mContext.mPicNum - 2]);

        if (mCurMode + 1 == 1) {
            mMoveLeft.setImageResource(R.drawable.move_left_disable);
            mMoveLeft.setClickable(false);
        } else {
            mMoveLeft.setImageResource(R.drawable.move_left);
            mMoveLeft.setClickable(true);
        }

        if (mCurMode + 1 == mModeNums[mContext.mPicNum - 2]) {
            mMoveRight.setImageResource(R.drawable.move_right_disable);
            mMoveRight.setClickable(false);
        } else {
            mMoveRight.setImageResource(R.drawable.move_right);
            mMoveRight.setClickable(true);
        }
    }

    /**
     * 重新加载拼图
     *
     * @param direction 1为左移, 2为右移
     */
    public void reLoadFreeJigsaw(byte direction) {
        // mCurMode is not range-checked here; refreshModeView makes the arrow buttons unclickable
        // at the first and last mode.
        switch (direction) {
        case 1:
            mCurMode--;
            break;

        case 2:
            mCurMode++;
            break;

        default:
            break;
        }
        // The label is updated first, then init rebuilds all photos for the new mode, and reDraw
        // shows the result.
        refreshModeView();
        init();
        reDraw();
    }
}
