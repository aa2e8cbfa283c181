/*
 * Draws a square photo collage on a SurfaceView, where each picture is clipped to a polygon region
 * from a template and the user drags, pinches, swaps, replaces or deletes pictures by touch.
 * setRegionRectAndPath scales the template points to the screen width and frame margins, and
 * initParm then fits each bitmap to cover its region's bounding rectangle. The per-picture matrix,
 * scale and center arrays hold the user's adjustments; the touch listener edits them and repaints
 * through reDrawCanvas, as do reDraw and the off-screen forShare. Bitmaps, the picture count and
 * the file list belong to the owning JigsawActivity, so when the count changes, init must run
 * before initDrawParms and a redraw.
 */
package com.tencent.qpik.jigsaw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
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
import com.tencent.qpik.util.ConcateAttribute;
import com.tencent.qpik.util.ConcateAttributeParser;
import com.tencent.qpik.util.ConcateItemStruct;
import com.tencent.qpik.util.FrameItemStruct;
import com.tencent.qpik.util.Util;

import java.util.ArrayList;

 public class MyImageView extends SurfaceView implements SurfaceHolder.Callback{
	 /**
	  * Shared marker for "no region", "no selection" and "no fill colour"; it is compared against
	  * indexes, coordinates and colour ints alike.
	  */
	 private final int INVALID = -1;
	 /**
	  * Finger-down position, which single-finger drags measure their total offset from.
	  */
	 private float mDownX =  INVALID, mDownY = INVALID;		//记录手指按下时的坐标
	 /**
	  * Region index under the finger at ACTION_DOWN; later MOVE and UP events act on this picture.
	  */
	 private int mDownSelected;								//记录手指按下时选中的图片
	 //每块图片区域的底色，浅灰色
	 private final int COLOR_GRAY = 0xFFCCCCCC;	
	 
	//图片初始化时，为了保证不出现空白部分，需要设置初始缩放比。同时也是放大图片时的最小值
	private float[] mInitialScale;	
				
	/**
	 * Zoom limits as multiples of mInitialScale, the cover-the-region scale set by initParm, so a
	 * picture ranges from its fitted size up to 50 times that.
	 */
	private final float   MAX_SCALE = 50f, MIN_SCALE = 1f;    //图片缩放时相对于初始缩放比的最大值和最小值
					
	//单点移动时，两次移动距离的平方超过 NORMAL_MOVE * 1000 时不进行移动
	private final float NORMAL_MOVE    = 1000f;       
	
	/**
	 * Both are set to the display width in init, so the collage is a square as wide as the screen.
	 */
	public  int mBmpWidth, mBmpHeight;
	/**
	 * Last bitmap rendered by forShare; it is kept until the next forShare or recycleBitmap.
	 */
	private Bitmap mDstBmp = null;	    //为分享生成的Bitmap
	
	private int mCurrentPicIndex = INVALID;	//当前选中的图片，INVALID表示未选中
	private int mBackgroundIndex = 0;	//记录当前照片墙使用的背景
	 
	/**
	 * Template count per picture count, indexed by picture count minus 2, so index 0 holds the
	 * count for two pictures.
	 */
	private int[] mModeNums;
	
	private Paint  mPaint = new Paint(); 
	/**
	 * Makes surfaceCreated build the matrices only the first time, so a recreated surface keeps
	 * the user's pans and zooms.
	 */
	private boolean isFirstIn = true;
	
	private JigsawActivity mContext;
	private Matrix[] mMatrix;
	private float[]  mPicScale;  
	private float[]  mPicCenterX, mPicCenterY;
	private TextView mModeView;
	private ImageButton mMoveLeft;
	private ImageButton mMoveRight;
	private int mCurMode = 0;	//记录当前模板
	
	//重写View的一些构造方法
	public MyImageView(Context context) {
		super(context);
		setZOrderOnTop(true);
		// The cast means this view can only live inside a JigsawActivity, whose mPicNum, mSrcBmp
		// and array it reads and changes.
		mContext = (JigsawActivity)context;
		mCurMode = 0;
		init();
	}
	
	public MyImageView(Context context , AttributeSet attrs){
		super(context, attrs);
		setZOrderOnTop(true);
		mContext = (JigsawActivity)context;
		mCurMode = 0;
		init();
	}
	
	public void resetSelected(){
		mCurrentPicIndex = INVALID;
	}

	/**
	 * 初始化
	 * 针对不同的图片数目有不同的初始化操作
	 */
	public void init(){
		// All per-picture arrays are rebuilt to the current picture count, which is why init must
		// run again after the count changes.
		mMatrix = new Matrix[mContext.mPicNum];
		mPicCenterX = new float[mContext.mPicNum];
		mPicCenterY = new float[mContext.mPicNum];
		mPicScale   = new float[mContext.mPicNum];
		mInitialScale  = new float[mContext.mPicNum];
		mRects = new RectF[mContext.mPicNum];
		mPath = new Path[mContext.mPicNum];
		
		// Blue stroke paint, used only to outline the selected region.
		mPaint.setColor(0xFF28ABFE); 
	    mPaint.setStyle(Paint.Style.STROKE);  
	    mPaint.setStrokeWidth(Util.dip2px(mContext, 10f)); 
		
		WindowManager wm = mContext.getWindowManager();   
		Display   display   =   wm.getDefaultDisplay();
		mBmpWidth= display.getWidth();	
		mBmpHeight = mBmpWidth;
		// A delete on another tab lowers the count; a mode the new count lacks starts over.
		if (mCurMode >= JigsawActivity.frameNum[mContext.mPicNum - 2]) mCurMode = 0;
		// Fills mRects and mPath for the current count and template; the touch code and the
		// initParm fit both depend on them.
		setRegionRectAndPath(mContext.mPicNum,mCurMode);
		getHolder().addCallback(this);
		
	
		// Each call to init installs a new listener whose fields hold the gesture state: the last
		// pinch distance, the last drag point and the matrices at finger-down.
		setOnTouchListener(new OnTouchListener() {
			
			float baseDistance,moveBaseX,moveBaseY;
			Matrix downMatrix;
			Matrix[] upMatrix = new Matrix[mContext.mPicNum];  

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so no editing happens while
				// sharing.
				if(mContext.beShareStatus()) return false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://主点按下  
					// Snapshots every matrix so a drag can be replayed from the finger-down state.
					for(int i = 0; i < mContext.mPicNum; i++)
						upMatrix[i] = new Matrix(mMatrix[i]); 
					
					mDownX = event.getX();  
					mDownY = event.getY();
					moveBaseX = mDownX;
					moveBaseY = mDownY;
					//记录选中的Path
					mDownSelected = inWhichPath((int)mDownX,(int)mDownY);
					// Returning false on ACTION_DOWN means Android delivers no more events of this
					// gesture to the listener.
					if(mDownSelected == INVALID) return false;
					
					downMatrix = new Matrix(upMatrix[mDownSelected]);
					// A zero distance tells the first two-finger MOVE to only record the spread,
					// not zoom.
					baseDistance = 0;
					mCurrentPicIndex = mDownSelected;
					break;  
				case MotionEvent.ACTION_UP: {//主点离开  
					float upX = event.getX();  
					float upY = event.getY();  
					
					mContext.setEditStatus(true);
					
					//参数是手指抬起时所在的位置
					int upSelected = inWhichPath((int)upX,(int)upY);
					
					SurfaceHolder holder = getHolder();
					holder.setFormat(PixelFormat.TRANSPARENT);  
					Canvas canvas = holder.lockCanvas(null); 
					if(canvas != null) {
					    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
					            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					    canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);  
					//在模板的背景中加入一张背景图片
					    drawBackground(canvas);
					    // A release over a different region than the press swaps the two pictures.
					    if((upSelected != INVALID) && (mDownSelected != INVALID)&&(upSelected != mDownSelected)){
					    	//交换图片
					    	Bitmap tmp;
					    	
					    	tmp = mContext.mSrcBmp[upSelected];
					    	
					    	mContext.mSrcBmp[upSelected] = mContext.mSrcBmp[mDownSelected];
					    	mContext.mSrcBmp[mDownSelected] = tmp;
					    	// Swaps the two list entries in one statement: the inner set stores
					    	// the up entry at the down index and returns the old down entry, which
					    	// the outer set stores at the up index.
					    	mContext.array.set(upSelected, mContext.array.set(mDownSelected, mContext.array.get(upSelected)));
					    
					    	//将交换的两张图在初始状态下绘制
					    	for(int i = 0; i < mContext.mPicNum; i++){
					    		// Only the two swapped pictures are refitted to their new regions,
					    		// but every region is repainted.
					    		if((i == mDownSelected)||(i == upSelected))
					    			//参数是要初始化的下标
					    			initParm(i);
					    			//此函数将图片画到画布中具体要使用那张图片需要写入
					    			reDrawCanvas(canvas, mPath[i], COLOR_GRAY, mContext.mSrcBmp[i], mMatrix[i], null);
					    	}
					    }
					    else if(mDownSelected != INVALID) {//将图片移动到有效范围内
					    	// A picture zoomed below its cover scale is reset to the initial fit
					    	// instead of being nudged.
					    	if(mPicScale[mDownSelected] < mInitialScale[mDownSelected]){
					    		//缩小到小于初始比例时恢复到初始状态
				    			initParm(mDownSelected);
					    	}else{
					    		// Center limits that keep the scaled image covering the bounding
					    		// rectangle. With left 0, right 300 and a scaled width of 400, the
					    		// center must stay between 100 and 200; a center at 250 gives
					    		// deltaX = -50.
					    		float maxCenterX = mRects[mDownSelected].left + mContext.mSrcBmp[mDownSelected].getWidth() * 
					    					mPicScale[mDownSelected] / 2;
					    		float minCenterX = mRects[mDownSelected].right - mContext.mSrcBmp[mDownSelected].getWidth() * 
										mPicScale[mDownSelected] / 2;
					    		float maxCenterY = mRects[mDownSelected].top + mContext.mSrcBmp[mDownSelected].getHeight() * 
					    					mPicScale[mDownSelected] / 2;
					    		float minCenterY = mRects[mDownSelected].bottom - mContext.mSrcBmp[mDownSelected].getHeight() * 
										mPicScale[mDownSelected] / 2;
					    		float deltaX = 0 , deltaY = 0;
					    		
					    		if(mPicCenterX[mDownSelected] > maxCenterX){
					    			deltaX = maxCenterX - mPicCenterX[mDownSelected];
					    		}if(mPicCenterX[mDownSelected] <= minCenterX){
					    			deltaX = minCenterX - mPicCenterX[mDownSelected];
					    		}if(mPicCenterY[mDownSelected] > maxCenterY){
					    			deltaY = maxCenterY - mPicCenterY[mDownSelected];
					    		}if(mPicCenterY[mDownSelected] <= minCenterY){
					    			deltaY = minCenterY - mPicCenterY[mDownSelected];
					    		}
					    		mMatrix[mDownSelected].postTranslate(deltaX, deltaY);
				    			mPicCenterX[mDownSelected] += deltaX;
				    			mPicCenterY[mDownSelected] += deltaY;
					    	}
					    	for(int i = 0; i < mContext.mPicNum; i++)
					    		reDrawCanvas(canvas, mPath[i], COLOR_GRAY, mContext.mSrcBmp[i], mMatrix[i], null);
					    }
					    // The outline goes on the region under the lifted finger, or else on the
					    // pressed region.
					    if(upSelected != INVALID){
					    	mCurrentPicIndex = upSelected;
					    	reDrawCanvas(canvas, mPath[upSelected], 
					    			INVALID, null, null, mPaint);
					    } 
					    else if(mDownSelected != INVALID) {
					    	mCurrentPicIndex = mDownSelected;
							reDrawCanvas(canvas, mPath[mDownSelected], 
									INVALID, null, null, mPaint);
					    } 
					    holder.unlockCanvasAndPost(canvas);
					}
					break;  
				}
				case MotionEvent.ACTION_MOVE://此点移动  
					// Two fingers zoom the pressed picture by the ratio of the current finger
					// spread to the previous one.
					if(event.getPointerCount() == 2){//双点移动，即图片的缩放  
						float x = event.getX(0) - event.getX(1);  
						float y = event.getY(0) - event.getY(1);
						float currentDistance = (float) Math.sqrt(x * x + y * y);  
						//双指刚一落在屏幕上时，需要进行一些处理工作。不进行缩放操作  
						if (baseDistance == 0) {  
							baseDistance = currentDistance; 
						}  
						//手指放在有效范围内才进行缩放操作 
						else if(mDownSelected != INVALID){
							//缩放比等于现在的两点距离除以上一次双点之间的距离
							float scale = currentDistance / baseDistance;
							// Caps the zoom at 50 times the initial scale. With an initial scale
							// of 0.5 and a current scale of 20, a ratio of 1.5 would give 30 and
							// is cut to 25/20 = 1.25, so mPicScale becomes 25.
							if(mPicScale[mDownSelected] * scale > mInitialScale[mDownSelected] * MAX_SCALE)
								scale = mInitialScale[mDownSelected] * MAX_SCALE / mPicScale[mDownSelected];
							float totalScale = mPicScale[mDownSelected] * scale / mInitialScale[mDownSelected];
							float initialScale = mInitialScale[mDownSelected];
							mPicScale[mDownSelected] = totalScale * initialScale;	
							// Each step's ratio is taken from the previous spread, so the scale
							// builds up step by step rather than from the first spread.
							baseDistance = currentDistance;
							//以每块图片的中心为中心点进行缩放
							mMatrix[mDownSelected].postScale(scale, scale, 
									mPicCenterX[mDownSelected],mPicCenterY[mDownSelected]);
							reDraw();
						}
					}
					else if(event.getPointerCount() == 1){//单点移动，即图片的移动  
						/*
						 * 此处对移动的量进行限制，
						 * 如果X方向和Y方向的移动值都非常大，就不执行移动操作了
						 * 判定依据是X和Y坐标的变化的平方和
						 */
						float moveX = event.getX(), moveY = event.getY();
						// dX and dY are the step since the last MOVE. A step whose squared length
						// exceeds NORMAL_MOVE * 1000 = 1,000,000 (over 1000 px) is dropped without
						// updating moveBase.
						float dX = moveX - moveBaseX;
						float dY = moveY - moveBaseY;
						
						float currentDis = dX * dX + dY * dY;
						// The break skips the moveBase update and the selection update at the end
						// of this case.
						if(currentDis > NORMAL_MOVE * 1000){
							break;
						}
						
						//inWhichPath为判定移动框是否在有效范围内的关键函数
						int moveSelected = inWhichPath((int)moveX,(int)moveY);
						//当手指按下的位置选中了某一块图片时才会进行移动
						if(moveSelected == mDownSelected){
							//取边界值，只要图片大于边界就不能移动图片
							float maxCenterX = mRects[mDownSelected].left + mContext.mSrcBmp[mDownSelected].getWidth() * 
									mPicScale[mDownSelected] / 2;
					    	float minCenterX = mRects[mDownSelected].right - mContext.mSrcBmp[mDownSelected].getWidth() * 
									mPicScale[mDownSelected] / 2;
					    	float maxCenterY = mRects[mDownSelected].top + mContext.mSrcBmp[mDownSelected].getHeight() * 
									mPicScale[mDownSelected] / 2;
					    	float minCenterY = mRects[mDownSelected].bottom - mContext.mSrcBmp[mDownSelected].getHeight() * 
									mPicScale[mDownSelected] / 2;
					    	
					    	float downDX = moveX - mDownX;
					    	float downDY = moveY - mDownY;
					    	
					    	//downDX和downDY是与按下时的坐标比较得到的相比于最初始位置的
					    	//移动之差，而不是每两次移动之间的差值
					    	//在这里注意每次移动的时候都要把图片复位到down的时候的状态，重新进行移动
					    	//所以说要用downMatrix
					    	upMatrix[mDownSelected].set(downMatrix);
					    	upMatrix[mDownSelected].postTranslate(downDX, downDY);
					    	
					    	
					    	//限制移动范围，保证图片始终覆盖整个区域
					    	
					    	if(mPicCenterX[mDownSelected] + dX > maxCenterX){
								// Shortens the step so the picture's center stays within the cover
								// limits, the same rule the UP handler applies.
								dX = maxCenterX - mPicCenterX[mDownSelected];
							}if(mPicCenterX[mDownSelected] + dX <= minCenterX){
								dX = minCenterX - mPicCenterX[mDownSelected];
							}if(mPicCenterY[mDownSelected] + dY > maxCenterY){
								dY = maxCenterY - mPicCenterY[mDownSelected];
							}if(mPicCenterY[mDownSelected] + dY <= minCenterY){
								dY = minCenterY - mPicCenterY[mDownSelected];
							}
					    	
							
							// The picture is moved by the clamped step, and its center is tracked
							// alongside so later bound checks stay correct.
							mMatrix[mDownSelected].postTranslate(dX, dY);
							mPicCenterX[mDownSelected] += dX;
						    mPicCenterY[mDownSelected] += dY;
						    
						    SurfaceHolder holder = getHolder();
							holder.setFormat(PixelFormat.TRANSPARENT);  
							Canvas canvas = holder.lockCanvas(null); 
							if(canvas != null){
								canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
							            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
								canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR); 
								drawBackground(canvas);
								for(int i = 0; i < mContext.mPicNum; i++){
									Paint tmpPnt = null;
									// Repaints every region with the selection outline, as reDraw
									// does, but inside this handler.
									if((mCurrentPicIndex != INVALID)&&(i == mCurrentPicIndex))
										tmpPnt = mPaint;
									reDrawCanvas(canvas, mPath[i], COLOR_GRAY, mContext.mSrcBmp[i], mMatrix[i], tmpPnt);
								}
								holder.unlockCanvasAndPost(canvas);
						    }
						}
						moveBaseX = moveX;
						moveBaseY = moveY;					
					} 
					// Any gesture that started on a region leaves that region selected.
					if(mDownSelected != INVALID)
						mCurrentPicIndex = mDownSelected;
					break;  
				default:
					return false;
				}  
				return true;
			}
		});
	}
	
	 //每块区域的外接矩形
	 private RectF[] mRects;
		/**
		 * Closed polygon for each region, used both as a clip when drawing and as a hit area in
		 * inWhichPath.
		 */
		private Path[]  mPath;
	 
	 /**
		 * 判断坐标落在哪一块区域内
		 * @param cX
		 * @param cY
		 * @return 区域的下标，不在任何区域内时返回INVALID
		 */
		public int inWhichPath(int cX, int cY){
			// Regions are tested in index order, so where two overlap the lower index wins.
			for(int i = 0; i < mContext.mPicNum; i++){
				// The bounding rectangle is recomputed into mRects and used as the clip bounds for
				// the Region, which turns the polygon into a testable area.
				mPath[i].computeBounds(mRects[i], true);
				
				Region r = new Region();
				r.setPath(mPath[i], new Region((int)mRects[i].left,(int)mRects[i].top,
						(int)mRects[i].right, (int)mRects[i].bottom));
				if (r.contains(cX, cY)){
					return i;
				}
			}
			return INVALID;
		}
		
		/**
		 * Gives every picture a fresh matrix fitted to its region, which drops all pans and zooms.
		 */
		public void initDrawParms(){
			for(int i = 0; i < mContext.mPicNum;i++){
				mMatrix[i] = new Matrix();
				initParm(i);
			}
		}
		
		
		/*
		 * 参数：要初始化的模板的下标值
		 */
		private void initParm(int index){
			//初始值将图片等比例的方式全部铺满整个模板
			//注意postTranslate左上角点与图片左上角点重叠
			mMatrix[index].setScale(1,1);
			// Uses the larger of the two ratios so the image covers the rectangle with its aspect
			// kept. A 300x200 rectangle and a 600x300 bitmap give 0.5 and 0.667, so 0.667 applies
			// and the image becomes 400x200.
			float widthFactor  = mRects[index].width() / mContext.mSrcBmp[index].getWidth();
			float heightFactor = mRects[index].height()/ mContext.mSrcBmp[index].getHeight();
			
			if(widthFactor >= heightFactor){
				mMatrix[index].postScale(widthFactor, widthFactor);
				mPicScale[index] = widthFactor;
				
			}else{
				mMatrix[index].postScale(heightFactor, heightFactor);
				mPicScale[index] = heightFactor;
			}
			
			//记录初始缩放比例
			mInitialScale[index] = mPicScale[index];
			
			// The scaled image's top-left corner is placed on the rectangle's top-left, so its
			// center is half the scaled size past that corner (left+200, top+100 in the example
			// above).
			float dX = mRects[index].left ;
			float dY = mRects[index].top ;
			mMatrix[index].postTranslate(dX, dY);
			mPicCenterX[index] = dX + mContext.mSrcBmp[index].getWidth() * mPicScale[index] / 2;
		    mPicCenterY[index] = dY + mContext.mSrcBmp[index].getHeight() * mPicScale[index] / 2;
		}
		
		
		/**
		 * 此函数功能 ：通过传入的参数生成不同的模板
		 * 本函数会自动处理背景图片的边框偏移
		 * @param picConut 图片数目
		 * @param mod 模板下标
		 */
		public void setRegionRectAndPath(int picConut,int mod){

			ConcateItemStruct item;
			RectF[] tmpRect = new RectF[10];
			Path[] tmpPath  = new Path[10];
			
			int j , size;


			// Templates are looked up by the name "count-mode", e.g. "3-1" for three pictures and
			// template 1.
			String name = "" + picConut + "-" + mod;
			ConcateAttributeParser cap = ConcateAttributeParser.getXmlParser(mContext);
			ConcateAttribute concate_model = cap.findConcateAttributeByName(name);
			FrameItemStruct frame = cap.findConcateFrameById(mBackgroundIndex);
			
			// The drawing area is the collage size minus the current background frame's offset on
			// each side.
			int width = mBmpWidth - frame.offsetX * 2;
			int height = mBmpWidth - frame.offsetY * 2;
			
			ArrayList<ConcateItemStruct> items = new ArrayList<ConcateItemStruct>();

			
			for (int i = 0; i < concate_model.items.size(); i++) {
				item = concate_model.items.get(i);

				ConcateItemStruct tmp = new ConcateItemStruct();
				for(int i1 = 0 ; i1 < item.mPoints.size() ;i1++){
					int x = 0;
					int y = 0;
					Point p = new Point();
					// Template coordinates use a 512-unit square. With width 1040 and offsetX 20,
					// x = 256 maps to 256/512*1040 + 20 = 540.
					x = (int)(item.mPoints.get(i1).x / 512d * width) + frame.offsetX;
					y = (int)(item.mPoints.get(i1).y / 512d * height) + frame.offsetY;
					p.x = x;
					p.y = y;
					tmp.mPoints.add(p);
				}
				items.add(tmp);
			}
			
			
			
			//根据item的坐标生成每块区域的外接矩形和路径
			for(int i = 0 ; i < mContext.mPicNum; i++){
				item = items.get(i);
				size = item.mPoints.size();
				tmpRect[i] = new RectF();
				// The bounding rectangle starts at the first point and grows to the minimum and
				// maximum of all points.
				tmpRect[i].left    = item.mPoints.get(0).x;
				tmpRect[i].right   = item.mPoints.get(0).x;
				tmpRect[i].top     = item.mPoints.get(0).y;
				tmpRect[i].bottom  = item.mPoints.get(0).y;
				for(j = 1; j < size; j++){
					if(item.mPoints.get(j).x < tmpRect[i].left)
						tmpRect[i].left  = item.mPoints.get(j).x;
					if(item.mPoints.get(j).x > tmpRect[i].right)
						tmpRect[i].right = item.mPoints.get(j).x;
					if(item.mPoints.get(j).y < tmpRect[i].top)
						tmpRect[i].top   = item.mPoints.get(j).y;
					if(item.mPoints.get(j).y > tmpRect[i].bottom)
						tmpRect[i].bottom = item.mPoints.get(j).y;
				}
				
				tmpPath[i] = new Path();
				
				// Joins the points in order and closes the polygon back to the first one.
				tmpPath[i].moveTo(item.mPoints.get(0).x, item.mPoints.get(0).y);
				for(j = 1; j < size; j++){
					tmpPath[i].lineTo(item.mPoints.get(j).x, item.mPoints.get(j).y);
				}
				tmpPath[i].close();
			}
			
			// The new regions are copied in only after all have been built.
			for(int i = 0; i < mContext.mPicNum; i++){
				mRects[i] = tmpRect[i];
				mPath[i] = tmpPath[i];
			}
			
		}
		
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Later surface creations only repaint, so user adjustments survive.
			if(isFirstIn) {
				initDrawParms();
				isFirstIn = false;
			}
				reDraw();
				
			
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			 Log.i("tag", "1111111111111");
		}
		
		/*
		 * 根据canvas和path的来绘制相应的图片，路径和图片的位置
		 * clearColor为INVALID时不填充底色
		 */
		private boolean reDrawCanvas(Canvas canvas, Path path, int clearColor, Bitmap bitmap, Matrix matrix, Paint paint ){
			// Returns false only when there is no canvas. A null path draws without a clip (the
			// background case), INVALID skips the fill, and a null paint skips the outline.
			if(canvas == null) return false;
			// save/restore keeps each region's clip from applying to the next drawing.
			canvas.save();  
			if(path != null)
				canvas.clipPath(path);// clip path
			
			if(clearColor != INVALID)
				canvas.drawColor(clearColor);
			
			
			if((bitmap != null)&&(matrix != null))
				canvas.drawBitmap(bitmap, matrix, null);
			
			if((path!=null)&&(paint!=null))//visualization
				canvas.drawPath(path, paint);	
			
			canvas.restore();
			return true;
		}
		
		public void changePic(JigsawFileStruct imgPath) {
			// With no picture selected the new file is ignored.
			if(mCurrentPicIndex < 0 || mCurrentPicIndex >= mContext.mPicNum)
				return;
			// The old bitmap is freed before its slot is replaced.
			if(mContext.mSrcBmp[mCurrentPicIndex] != null && !mContext.mSrcBmp[mCurrentPicIndex].isRecycled())
				mContext.mSrcBmp[mCurrentPicIndex].recycle();
			mContext.mSrcBmp[mCurrentPicIndex] = Util.getOrResizeBitmap(imgPath.getFilePath(), true);
			
			//更改路径
			
			mContext.array.set(mCurrentPicIndex, imgPath);
			
			// Refits every picture, not only the changed one, and draws nothing itself.
			initDrawParms();

		}
		
		public void deletePic() {
			Resources res = mContext.getResources();
			// Two pictures is the minimum, so deleting is refused with a message at that count.
			if(mContext.mPicNum <= 2){
				Toast.makeText(mContext, res.getString(R.string.jigsaw_forbidden_delete), Toast.LENGTH_LONG).show();
				return;
			}
			if(mCurrentPicIndex >= 0 && mCurrentPicIndex < mContext.mPicNum){
				//在删除后为了释放内存的图片
				Bitmap tempBmp = mContext.mSrcBmp[mCurrentPicIndex];
				for(int i = mCurrentPicIndex; i < mContext.mPicNum - 1; i++) {
					mContext.mSrcBmp[i] = mContext.mSrcBmp[i + 1];
				}
				mContext.mSrcBmp[mContext.mPicNum - 1] = null;
				if(tempBmp != null && !tempBmp.isRecycled()) tempBmp.recycle();
				
			    mCurMode = 0;
			    
			    
			    
			    
			    // The count must drop before init so the arrays and regions are rebuilt at the new
			    // size; the file list loses the same index to stay aligned.
			    mContext.mPicNum--;
			    
			    
			    mContext.array.remove(mCurrentPicIndex);
				
				init();
			    initDrawParms();
			    refreshModeView();
				reDraw();
		    }
		}
		
		public void changeBackgroundMargin(int bgIndex) {
			
			mBackgroundIndex = bgIndex;

			// Each picture's scale and center are saved because rebuilding the regions for the new
			// frame margins resets them.
			float[] sTmpScale = new float[mContext.mPicNum];
			float[] sTmpCX = new float[mContext.mPicNum];
			float[] sTmpCY = new float[mContext.mPicNum];
			
			for(int i = 0; i < mContext.mPicNum; i++) {
				sTmpScale[i] = mPicScale[i];
				sTmpCX[i] = mPicCenterX[i];
				sTmpCY[i] = mPicCenterY[i];
			}
			

			setRegionRectAndPath(mContext.mPicNum,mCurMode);
			initDrawParms();
			
			for(int i = 0; i < mContext.mPicNum; i++) {
				mPicScale[i] = sTmpScale[i];
				mPicCenterX[i] = sTmpCX[i];
				mPicCenterY[i] = sTmpCY[i];
				
				// The restored scale is held between 1 and 50 times the new cover scale.
				if(mPicScale[i] > mInitialScale[i] * MAX_SCALE) mPicScale[i] = mInitialScale[i] * MAX_SCALE;
				if(mPicScale[i] < mInitialScale[i] * MIN_SCALE) mPicScale[i] = mInitialScale[i] * MIN_SCALE;
				mMatrix[i].setScale(mPicScale[i], mPicScale[i]);
				
				//取边界值，只要图片大于边界就不能移动图片
				float maxCenterX = mRects[i].left + mContext.mSrcBmp[i].getWidth() * 
						mPicScale[i] / 2;
		    	float minCenterX = mRects[i].right - mContext.mSrcBmp[i].getWidth() * 
						mPicScale[i] / 2;
		    	float maxCenterY = mRects[i].top + mContext.mSrcBmp[i].getHeight() * 
						mPicScale[i] / 2;
		    	float minCenterY = mRects[i].bottom - mContext.mSrcBmp[i].getHeight() * 
						mPicScale[i] / 2;
		    	
		    	//保证移动后在有效的范围内
		    	if(mPicCenterX[i] > maxCenterX) mPicCenterX[i] = maxCenterX;
		    	if(mPicCenterX[i] < minCenterX) mPicCenterX[i] = minCenterX;
		    	if(mPicCenterY[i] > maxCenterY) mPicCenterY[i] = maxCenterY;
		    	if(mPicCenterY[i] < minCenterY) mPicCenterY[i] = minCenterY;
		    	
		    	// The matrix is rebuilt as the scale followed by a move of the top-left corner to
		    	// center minus half the scaled size. For a center of 500, width 400 and scale 0.5,
		    	// that is 500 - 100 = 400.
		    	mMatrix[i].postTranslate(
		    							 mPicCenterX[i] - mContext.mSrcBmp[i].getWidth() * mPicScale[i] / 2, 
		    							 mPicCenterY[i] - mContext.mSrcBmp[i].getHeight() * mPicScale[i] / 2);
			}
			
			reDraw();
		}

		public boolean drawBackground(Canvas canvas) {
			// INVALID means no background is drawn.
			if(canvas == null || mBackgroundIndex == INVALID) return false;
			// drawbackground
			TileImageGenerator bgGenerator = TileImageGenerator.getInstance();
			bgGenerator.obtainTileImageParams(getContext(),
					bgGenerator.backgroundImage, mBackgroundIndex);
			// The tile image is made larger by the generator's offsets and scaled back down to the
			// collage size. With 1080 plus an offset of 40, 1120 pixels are drawn at a scale of
			// 1080/1120.
			float[] offset = bgGenerator.calcuateOffsets(mBmpWidth, mBmpHeight);
			float offsetWidth = mBmpWidth + offset[0];
			float offsetHeight = mBmpHeight + offset[1];
			Matrix matrix = new Matrix();
			
			float widthScale = mBmpWidth / offsetWidth;
			float heightScale = mBmpHeight / offsetHeight;
			
			matrix.postScale(widthScale, heightScale);
			
			Bitmap background = bgGenerator.getTileImage(mContext,
					(int) offsetWidth, (int) offsetHeight, bgGenerator.backgroundImage, mBackgroundIndex, Bitmap.Config.RGB_565);
			reDrawCanvas(canvas, null, INVALID, background, matrix, null);
			// The background is generated on each call and recycled right after it is drawn.
			if(background != null && !background.isRecycled())
				background.recycle();
			return true;
		}

		/**
		 * Must be called before refreshModeView, which uses these views and counts.
		 */
		public void setJigsawMode(TextView jigsawMode,ImageButton moveLeft,ImageButton moveRight,int[] nums) {
			mModeView = jigsawMode;
			mMoveLeft = moveLeft;
			mMoveRight = moveRight;
			mModeNums = nums;
		}
		
		public void refreshModeView() {
			// Shows "current/total", e.g. "1/5" for template 0 when five templates exist for this
			// count.
			String mode = new StringBuilder().append(mCurMode + 1).
					append("/").append(mModeNums[mContext.mPicNum - 2]).toString();
			mModeView.setText(mode);
			
			// The arrow buttons are disabled at the first and last template, which keeps mCurMode
			// within the list when changing template.
			if(mCurMode + 1 == 1) {
				mMoveLeft.setImageResource(R.drawable.move_left_disable);
				mMoveLeft.setClickable(false);
			} else {
				mMoveLeft.setImageResource(R.drawable.move_left);
				mMoveLeft.setClickable(true);
			}
			
			if(mCurMode + 1 == mModeNums[mContext.mPicNum - 2]) {
				mMoveRight.setImageResource(R.drawable.move_right_disable);
				mMoveRight.setClickable(false);
			} else {
				mMoveRight.setImageResource(R.drawable.move_right);
				mMoveRight.setClickable(true);
			}
		}
		
		public void reLoadTemplate(byte mode) {
			// 1 steps back, 2 steps forward, and any other value keeps the current template.
			switch(mode) {
			case 1://上一个模板
				mCurMode--;
				break;
			case 2://下一个模板
				mCurMode++;
				break;
			}
			refreshModeView();
			// Rebuilds the regions for the new template, then refits every picture and repaints.
			init();
		    initDrawParms();
			reDraw();
		}
		
		
		public Bitmap forShare() {

			// The previous render is freed before a new one is made.
			if(mDstBmp != null && !mDstBmp.isRecycled()) {
				mDstBmp.recycle();
				mDstBmp = null;
			}
			Bitmap.Config myConfig = Bitmap.Config.RGB_565;
			mDstBmp = Bitmap.createBitmap(getWidth(), getHeight(), myConfig);
			Canvas canvas = new Canvas(mDstBmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
		            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// Renders the background and every picture onto a white canvas at the view's size,
			// without the selection outline.
			canvas.drawColor(Color.WHITE);
			if(canvas != null){
				drawBackground(canvas);
				for(int i = 0; i < mContext.mPicNum; i++) 
					reDrawCanvas(canvas, mPath[i], COLOR_GRAY, mContext.mSrcBmp[i], mMatrix[i], null);
			}
			return mDstBmp;
		}
		
		public void recycleBitmap(){
			if(mDstBmp != null && !mDstBmp.isRecycled()) {
				mDstBmp.recycle();
				mDstBmp = null;
			}
		}
		
		/**
		 * Full repaint: clears the surface to transparent, draws the background, then each region
		 * with the outline only on the selected one.
		 */
		public void reDraw(){
			SurfaceHolder holder = this.getHolder();
			holder.setFormat(PixelFormat.TRANSPARENT);  
			Canvas canvas = holder.lockCanvas(null); 
			if(canvas != null){
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
			            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);  
				drawBackground(canvas);
				for(int i = 0; i < mContext.mPicNum; i++){ 
					Paint tmpPnt = null;
					if((mCurrentPicIndex != INVALID) && (i == mCurrentPicIndex))
						tmpPnt = mPaint;
					reDrawCanvas(canvas, mPath[i], COLOR_GRAY, mContext.mSrcBmp[i], mMatrix[i], tmpPnt);
				}
				
				holder.unlockCanvasAndPost(canvas);
			}
		}
}
