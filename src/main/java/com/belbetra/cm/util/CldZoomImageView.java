/*
 * ImageView that draws its bitmap through an image matrix and lets the user drag it with one
 * finger and pinch-zoom it with two. The scale is kept between mMinScale and a computed mMaxScale.
 * On each measure pass, the view takes its full spec size and resets the matrix so the image fits
 * the width (mStartType 2) or the height (any other value), with the overflow centred. The touch
 * listener snapshots the matrix when a gesture starts and rebuilds the working matrix from that
 * snapshot on every move. When a second finger lifts, the listener enlarges and re-centres the
 * image. Every event goes to the external touch listener first, and short taps go to the click
 * listener.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belbetra.log.CldLog;

/**
 * 缩放、拖动约束
 *
 */
public class CldZoomImageView extends ImageView{

	private final String TAG = "CldZoomImageView";
    /**
     * Working matrix written to the view at the end of every touch event; currentMatrix is the
     * snapshot each drag or pinch is computed from.
     */
    Matrix matrix = new Matrix();
	/**
	 * mMaxScale starts at 20 and is rewritten by checkMaxScale each time both the image and the
	 * view have sizes; mMinScale changes only through setMinScale.
	 */
	private float mMaxScale = 20f,mMinScale = 0.2f;
	//记录当前缩放模式，用于拖动正常显示
	private Matrix currentMatrix = new Matrix();
	
	/**
	 * A mode of 0 means no gesture, so ACTION_MOVE changes nothing until the next ACTION_DOWN.
	 */
	private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    //记录当前操作模式
    private int mode = 0;
   //两指接触点
    private PointF midPoint;
    // 触摸点
    private PointF startPoint = new PointF();
  //两指接触点距离
    private float startDis;
    //图片原始宽高
    private float mImageWidth, mImageHeight;

    /**
     * reSetState fits the width only for 2 and the height otherwise, while checkMaxScale uses the
     * width only for 1 and the height otherwise.
     */
    public int mStartType = 1;
    
    private ZoomTouchListener mTouchListener;
    private ZoomTouchClickListener mTouchClickListener;
	/**
	 * 包含两个参数的构造方法，是用来在布局文件中申明使用的。
	 */
	public CldZoomImageView(Context context,AttributeSet attrs){
		super(context,attrs);
		// At construction the image size is still 0, so the checkMaxScale call in init returns
		// without changing mMaxScale.
		init();
	}	
	
	/**
	 * 包含两个参数和一个默认样式的构造方法
	 */
	public CldZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * 只有一个context参数的构造方法，是在代码里动态创建该类的实例时使用的。
	 */
	public CldZoomImageView(Context context){
		super(context);
		init();
	}
	
	private void init() {
        
        setOnTouchListener(new CldZoomTouchListener());
        checkMaxScale();
    }
	
	@Override
    public void setImageBitmap(Bitmap bm) {
        // MATRIX scale type is set before the bitmap so the image matrix governs drawing. bm must
        // be non-null because its width and height are read.
        setScaleType(ScaleType.MATRIX);
        super.setImageBitmap(bm);
        mImageWidth = bm.getWidth();
        mImageHeight = bm.getHeight();
        CldLog.i(TAG, "mImageWidth="+mImageWidth+";mImageHeight="+mImageHeight);
        // Recomputes the maximum now that the image size is known; it still returns early if the
        // view has not been measured.
        checkMaxScale();
    }
	
	/**
     * 在此方法中调适图片到合适大小，由于在构造函数调用时，控件还未调用测量函数，所以控件宽高为0，
     * 因此，在onMeasure中调适
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure mode and always takes the full spec sizes.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        
        checkMaxScale();
        // Runs on every measure pass, so a re-layout discards any user drag or zoom and returns
        // the image to its fitted state.
        reSetState();
        
    }
    
    
    

    public void setShowType(int type){
        // Only stored here; it takes effect at the next measure pass.
        this.mStartType = type;
    }

    /**
     * 缩放或缩回的最小倍数
     */
    public void setMinScale(float minScale) {
        // Read by checkFitScale on later pinch moves; checkMaxScale does not change it.
        this.mMinScale = minScale;
    }
    
    private void reSetState() {
        // Example with a 1080x1920 view. For type 2 with a 540x1200 image, s = 1080/540 = 2, the
        // scaled height is 2400, and the image moves up by (2400-1920)/2 = 240. Otherwise, s =
        // 1920/1200 = 1.6, the scaled width is 864, getOrigialX returns (864-1080)/2 = -108, and
        // the image moves right by 108.
        Matrix m = new Matrix();
        if(mStartType == 2){
            float s = (float) getMeasuredWidth() / mImageWidth;
            m.postScale(s, s);
            m.postTranslate(0, -getOrigialy(s));
        }else{
            float s = (float) getMeasuredHeight() / mImageHeight;
            m.postScale(s, s);
            m.postTranslate(-getOrigialX(s), 0);
        }
        setImageMatrix(m);
    }
    
    public void setCldZoomTouchListener(ZoomTouchListener l){
        // A null argument is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if(l != null){
            this.mTouchListener = l;
        }
    }
    
    public void setCldZoomOnTouchclickListener(ZoomTouchClickListener l){
        if(l != null){
            this.mTouchClickListener = l;
        }
    }
    
    public interface ZoomTouchListener{
        public void onTouch(View v, MotionEvent event);
    }
    
    
    public interface ZoomTouchClickListener{
        public void onClick();
    }
    
    /**
     * 计算缩放后横向偏移量
     */
    private float getOrigialX(float Scale) {
      // Returns half the horizontal overflow of the scaled image; the value is negative when the
      // image is narrower than the view. Returns 0 for type 2, which fits the width.
      if(mStartType == 2){
          return 0f;
      }
        float X;
        X = Scale * mImageWidth - getMeasuredWidth();
        X = X / 2;
        return X;
    }

    /**
     * 计算缩放后纵向偏移量
     */
    private float getOrigialy(float Scale) {
      
      // Same calculation vertically; it returns 0 unless the type is 2.
      if(mStartType != 2){
          return 0f;
      }
        float y;
        y = Scale * mImageHeight - getMeasuredHeight();
        y = y / 2;
        return y;
    }
    private void makeImageViewFit() {
        // Switches to MATRIX only if another scale type was set; a 1x postScale leaves matrix as
        // it is.
        if (this.getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
            matrix.postScale(1f, 1f, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        }

    }

    /**
     * 根据图片与控件大小，计算最大缩放量
     */
    private void checkMaxScale() {

        // 判断是否为0,若为0,预示图片还未给值
        if (mImageHeight <= 0 || mImageWidth <= 0)
            return;

        // 判断控件大小是否为0，为0则原因同上
        if (getMeasuredHeight() <= 0 || getMeasuredWidth() <= 0)
            return;
        // Example for type 1 with view width 1080 and image width 540: the fit is 2, so 20 drops
        // to 4 (twice the fit), stays at least 2 and at most 20, and the final floor raises it to
        // 6. The floor is applied last, so the result is never below 6 once both sizes are known.
        // Values above 20 fall back to the fit scale itself, not to 20.
        if ((mStartType) == 1) {
            /*
             * 计算适配控件宽度的缩放倍数
             */
            float maxScale = ((float) getMeasuredWidth()) / mImageWidth;

            /*
             * 最大缩放倍数不超过适配倍数的两倍
             */
            if (mMaxScale > 2 * maxScale) {
                mMaxScale = 2 * maxScale;
            }

            if (mMaxScale < maxScale) {
                mMaxScale = maxScale;
            }
            
            // 限制缩放最大值为20
            if (mMaxScale > 20f) {
                mMaxScale = maxScale;
            }
            
            if (mMaxScale < 6f){
            	mMaxScale = 6f;
            }
        }else{
            /*
             * 计算适配控件高度的缩放倍数
             */
            float maxScale = ((float) getMeasuredHeight()) / mImageHeight;

            /*
             * 最大缩放倍数不超过适配倍数的两倍
             */
            if (mMaxScale > 2 * maxScale) {
                mMaxScale = 2 * maxScale;
            }

            if (mMaxScale < maxScale) {
                mMaxScale = maxScale;
            }
            
            // 限制缩放最大值为20
            if (mMaxScale > 20f) {
                mMaxScale = maxScale;
            }
            
            if (mMaxScale < 6f){
            	mMaxScale = 6f;
            }
        }
        
        CldLog.i(TAG, "mMaxScale=" + mMaxScale);

    }
    
    
    /**
     * Gesture handler shared by all events of this view; it writes matrix and mode in the outer
     * view.
     */
    private final class CldZoomTouchListener implements OnTouchListener {
        // 按下与抬起时的屏幕坐标，用于判断点击
        int x1 = 0;
        /**
         * Raw screen coordinates from ACTION_DOWN and ACTION_UP, compared to detect a tap.
         */
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;

        public boolean onTouch(View v, MotionEvent event) {
            
            // The external listener sees every event before this handler changes the matrix,
            // including events that are later treated as a tap.
            if(mTouchListener != null){
                mTouchListener.onTouch(v, event);
            }
            
            // Masking drops the pointer index so secondary-finger down and up events match their
            // cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                CldLog.i("clp", "ACTION_DOWN");
                x1 = (int) event.getRawX();   //避免点击时误差
                y1 = (int) event.getRawY();
                
                mode = MODE_DRAG;
                // Takes the snapshot and start point, and resets matrix to the snapshot; every
                // later move is measured from these, so moves do not accumulate.
                currentMatrix.set(getImageMatrix());
                startPoint.set(event.getX(), event.getY());
                matrix.set(currentMatrix);
                makeImageViewFit();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                CldLog.i("clp", "ACTION_POINTER_DOWN");
                // When the two fingers are 10 px or closer apart, the mode, the pivot and the
                // snapshot are not updated.
                startDis = distance(event);
                // 如果连续两点距离大于10，则判定为多点模式
                if (startDis > 10f) {
                    mode = MODE_ZOOM;
                    // The midpoint is fixed for the whole pinch and used as the scale pivot on
                    // every zoom move.
                    midPoint = mid(event);
                    currentMatrix.set(getImageMatrix());
                }
                break;

            case MotionEvent.ACTION_UP:
                if(mTouchClickListener != null){
                    x2 = (int) event.getRawX();   //避免点击时误差
                    y2 = (int) event.getRawY();
                    // A tap needs less than 10 px of movement on each axis, for example down at
                    // (100,200) and up at (108,195). A drag that ends near its start also counts.
                    if(Math.abs(x2 - x1) < 10 && Math.abs(y2-y1) < 10){
                        mTouchClickListener.onClick();
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // 对控件是否超过原始大小做判断
                CldLog.i("clp", "ACTION_POINTER_UP");
                // Clearing the mode stops the remaining finger from dragging. zoomCenter must run
                // before makeImgCenter because it sets isAllSmall, which makeImgCenter reads.
                mode = 0;
                zoomCenter();
                makeImgCenter();
                break;
            case MotionEvent.ACTION_MOVE:
                // 单指拖动
                if (mode == MODE_DRAG) {
                    CldLog.i("clp", "ACTION_MOVE MODE_DRAG");
                    float dx = event.getX() - startPoint.x,dy = event.getY() - startPoint.y;//得到x,y轴的移动距离  
                    // Restarting from the snapshot makes dx and dy the total offset since
                    // ACTION_DOWN, not the offset since the last move.
                    matrix.set(currentMatrix);
                    // 对图片的拖动做容错，使得图片不可以脱离边框
                    float[] value = new float[9];
                    matrix.getValues(value);
                    dx = checkDxBound(value, dx);
                    dy = checkDyBound(value, dy);
                    matrix.postTranslate(dx, dy);
                    
                    CldLog.i(TAG, "mode == MODE_DRAG");
                }else if(mode == MODE_ZOOM) { // 双指缩放
                    CldLog.i("clp", "ACTION_MOVE MODE_ZOOM");
                    float endDis = distance(event);// 结束距离
                    if (endDis > 10f) {
                        // The ratio is measured against the distance at the pinch start and
                        // applied to the snapshot. Example: startDis 200 and endDis 300 give 1.5;
                        // with a snapshot scale of 5 and mMaxScale 6, 7.5 is cut to a factor of
                        // 1.2.
                        float scale = endDis / startDis;
                        matrix.set(currentMatrix);
                        // 对图片缩放做容错，使得缩放倍率在规定范围内
                        float[] value = new float[9];
                        matrix.getValues(value);
                        scale = checkFitScale(scale, value);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
            default:
                break;
            }
            // Applied after every event, including ACTION_DOWN, where matrix equals the snapshot,
            // and ACTION_UP, where it is unchanged.
            setImageMatrix(matrix);
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
        /**
         * 计算两点之间距离
         */
        private float distance(MotionEvent event) {
            // Reads pointers 0 and 1, so it is called only on secondary-finger down and on zoom
            // moves, when two pointers exist.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);

            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * 计算两点之间中心点
         */
        private PointF mid(MotionEvent event) {
            float midx = (event.getX(1) + event.getX(0)) / 2;
            float midy = (event.getY(1) + event.getY(0)) / 2;

            return new PointF(midx, midy);
        }
        /**
         * 对拖动后的图片Y轴坐标做容错处理，使得图片不可以脱离屏幕空间
         */
        private float checkDyBound(float[] value, float dy) {
            float height = getMeasuredHeight();
            // value[4] is the y scale and value[5] the y translation. An image shorter than the
            // view cannot be dragged vertically. Otherwise dy is clamped so the top edge stays at
            // or above 0 and the bottom edge at or below the view bottom. Example: view 1920 and
            // scaled height 2400 allow translations from -480 to 0; from -100, a dy of +150 is cut
            // to +100.
            if (mImageHeight * value[4] < height)
                return 0;
            if (value[5] + dy > 0)
                dy = -value[5];
            else if (value[5] + dy < -(mImageHeight * value[4] - height))
                dy = -(mImageHeight * value[4] - height) - value[5];
            return dy;
        }
        /**
         * 对拖动后的图片X轴坐标做容错处理，使得图片不可以脱离屏幕空间
         */
        private float checkDxBound(float[] values, float dx) {
            float width = getMeasuredWidth();
            // Same clamping horizontally, using the x scale in values[0] and the x translation in
            // values[2].
            if (mImageWidth * values[0] < width)
                return 0;
            if (values[2] + dx > 0)
                dx = -values[2];
            else if (values[2] + dx < -(mImageWidth * values[0] - width))
                dx = -(mImageWidth * values[0] - width) - values[2];
            return dx;
        }
        /**
         * 对缩放的范围做容错处理
         */
        private float checkFitScale(float scale, float[] values) {

            // Both limits use the x scale. The minimum is checked last, so it wins if mMinScale
            // exceeds mMaxScale.
            if (values[0] * scale > mMaxScale)
                scale = mMaxScale / values[0];
            if (values[0] * scale < mMinScale) {
                scale = mMinScale / values[0];
            }
            return scale;
        }

        

        /**
         * Set by zoomCenter and read by makeImgCenter at the same secondary-finger lift.
         */
        boolean isAllSmall = false;

        /**
         * 根据用户最后的缩放倍率，将图片恢复（放大或缩小）到最合适尺寸
         * 
         */
        private void zoomCenter() {

            float[] values = new float[9];
            matrix.getValues(values);

            // values[4] and values[0] are the y and x scales, and values[5] and values[2] the
            // translations.
            float height = mImageHeight * values[4],// 得到当前图片的高
            width = mImageWidth * values[0],// 得到当前图片的宽
            top = values[5];// 得到当前图片Y坐标
            float left2 = values[2];// 得到当前图片X坐标

            // 当前图片宽、高小于控件宽、高时，将图片放大到最合适大小
            if (height < getMeasuredHeight() && width < getMeasuredWidth()) {
                // Only when the image is smaller than the view on both axes is it scaled up to the
                // view width, around the origin. Example: a scaled 540x600 image in a 1080x1920
                // view gets a factor of 2 and becomes 1080x1200. A tall image may end up taller
                // than the view.
                float scale = getMeasuredWidth() / width;// 得到控件宽与图片的倍率
                matrix.postScale(scale, scale);
                isAllSmall = true;
            } else {
                isAllSmall = false;
            }
            setImageMatrix(matrix);

        }

        /**
         * 判断缩放后所在位置是否要重新定位到中心
         */
        private void makeImgCenter() {
            float[] values = new float[9];
            matrix.getValues(values);// 获得当前缩放倍数等相关数据
            float height = mImageHeight * values[4];// 获得缩放后的高
            float width = mImageWidth * values[0];// 获得缩放后的宽
            float top = values[5];// 获得缩放后的Y位于屏幕中的坐标
            float left = values[2];// 获得缩放后的X位于屏幕中的坐标
            float right = left + width;// 获得缩放后的右边相对屏幕X轴坐标

            // 判断图片缩放后，是否要满足中心位置的条件，不满足则重新设定
            if ((height <= getMeasuredHeight() && width <= getMeasuredWidth()) || isAllSmall) {
                // Covers an image that fits on both axes or was just enlarged by zoomCenter. It
                // moves the left edge to 0 and centres the image vertically. Example: height 1200
                // in a 1920 view with top 0 moves down by 360.
                float MoveDownDistance = (getMeasuredHeight() - height) / 2 - top;
                matrix.postTranslate(-left, MoveDownDistance);
                setImageMatrix(matrix);

            } else if (width > getMeasuredWidth() && (height <= getMeasuredHeight())) {
                // Covers an image wider than the view but not taller. It centres the image
                // vertically; horizontally, a gap on the left is closed by -left. When the image
                // sits left of the view, only a gap on the right is closed. Example: width 1500 at
                // left -600 ends at 900, which is 180 short of 1080, so the image moves right by
                // 180.
                float MoveDownDistance = (getMeasuredHeight() - height) / 2 - top;
                float MoveLeft = -left;
                if (MoveLeft > 0) {
                    right -= getMeasuredWidth();
                    if (right < 0) {
                        MoveLeft = -right;
                    } else {
                        MoveLeft = 0;
                    }
                }
                matrix.postTranslate(MoveLeft, MoveDownDistance);
                setImageMatrix(matrix);
            }

        }
    }

}
