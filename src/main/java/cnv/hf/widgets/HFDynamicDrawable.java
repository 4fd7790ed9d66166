/*
 * Draws an image that the launch listener registered with HFModesManager supplies at draw time,
 * looked up either by a resource id with optional fallback ids or by an info object. On each draw
 * the image is sized from the parent widget. Normally it fills the parent view, optionally
 * letterboxed to keep the image's aspect ratio. In child mode it is placed at a fixed bound,
 * expressed relative to the parent's bound. After the image, either a cover drawable or a colour
 * rectangle is painted over the same area, using values set through the setters before drawing.
 */
package cnv.hf.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class HFDynamicDrawable extends Drawable {
	
	/**
	 * Resource id to look up; -1 means none, and then draw does nothing unless mPRInfo is set
	 * instead.
	 */
	private int   mResid 		 = -1;
	private int   mColor 		 = -1;             // 背景色
	/**
	 * Set only by setDrawColor; when true, draw paints mColor over the image's rectangle after the
	 * image, and only if no cover drawable is set.
	 */
	private boolean mIsDrawColor = false;      // 是否画底色
	/**
	 * Zero draws a square-cornered rectangle; any other value is used as both the x and y corner
	 * radius.
	 */
	private float  mRadius       = 0.0f;      // 圆角大小
	/**
	 * Lookup key for the PicSymbol mode, passed unchanged to the launch listener.
	 */
	private Object mPRInfo		 = null;
	/**
	 * When true, draw places the image at mDrawableBound instead of filling the parent view.
	 */
	private boolean mIsChildren	 = false;		//是否继承父控件大小
	private int     mDrawableType = HFDrawableType.eDrawableType_Resource;
	private HFBaseWidget mParent = null;		//父节点
	/**
	 * Separate bound object in the same coordinates as the parent's bound; stays null unless child
	 * mode is requested with a non-null bound.
	 */
	private HFWidgetBound mDrawableBound = null;
	public static class HFDrawableType {
		public static final int eDrawableType_Resource  = 0;
		public static final int eDrawableType_PicSymbol = 1;
	}
    
    private Drawable mDrawableCover = null;     // 压盖图片
    /**
     * Fallback ids tried in order when mResid yields no drawable.
     */
    private int[] mDefaultIds;
    /**
     * When true, filling the parent keeps the image's aspect ratio and centres it.
     */
    private boolean mIsFixedScale = false;      // 是否固定比例
    
	public HFDynamicDrawable(HFBaseWidget parent, int resid, int defaultid,
			boolean isChildren, HFWidgetBound hfwb) {
		init(parent, resid, defaultid, isChildren, hfwb);
	}
	public HFDynamicDrawable(HFBaseWidget parent, int resid,
			boolean isChildren, HFWidgetBound hfwb) {
		init(parent, resid, -1, isChildren, hfwb);
	}
	
	// 固定比例
    public HFDynamicDrawable(HFBaseWidget parent, int resid,
            boolean isChildren, HFWidgetBound hfwb, boolean isFixedScale) {
        mIsFixedScale = isFixedScale;
        init(parent, resid, -1, isChildren, hfwb);
    }
    
    public HFDynamicDrawable(HFBaseWidget parent, int resid, int[] defaultids, boolean isChildren, HFWidgetBound hfwb) {
    	// Assigned before init and kept, because init replaces mDefaultIds only for a single id
    	// other than -1, and -1 is passed here.
    	mDefaultIds = defaultids;
    	init(parent, resid, -1, isChildren, hfwb);
    }
    
	/**
	 * Info-object mode: mResid stays -1, so draw relies on mPRInfo being non-null.
	 */
	public HFDynamicDrawable(HFBaseWidget parent, Object prInfo, boolean isChildren, HFWidgetBound hfwb) {
		mPRInfo = prInfo;
		mIsChildren = isChildren;
		mParent = parent;
        initDrawableBound(isChildren, hfwb);
        setDrawableType(HFDrawableType.eDrawableType_PicSymbol);
	}
	
	@Override
	public void setAlpha(int alpha) {
		
	}
	
	public void setDrawColor(int color){
		mColor = color;
		mIsDrawColor = true;
	}
	
	public void setDrawRadius(float rx) {
		mRadius = rx;
	}
	
	public void setClickCoverDrawable(Drawable drawable) {
	    mDrawableCover = drawable;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	/**
	 * A defaultid of -1 means no fallback; any other value becomes a one-element fallback list.
	 */
	private void init(HFBaseWidget parent, int resid, int defaultid,
			boolean isChildren, HFWidgetBound hfwb) {
		mResid = resid;
		if (defaultid != -1) {
			mDefaultIds = new int[1];
			mDefaultIds[0] = defaultid;
		}
		mIsChildren = isChildren;
		mParent = parent;
        initDrawableBound(isChildren, hfwb);
        setDrawableType(HFDrawableType.eDrawableType_Resource);
	}
    
    /**
     * Copies the four edges into a new bound object, so later setBound calls in draw change this
     * copy rather than the caller's object.
     */
    private void initDrawableBound(boolean isChildren,HFWidgetBound hfwb) {
        if(isChildren) {
            if(null != hfwb) {
                mDrawableBound = new HFWidgetBound();
                mDrawableBound.setLeft(hfwb.getLeft());
                mDrawableBound.setTop(hfwb.getTop());
                mDrawableBound.setWidth(hfwb.getWidth());
                mDrawableBound.setHeight(hfwb.getHeight());
            }
        }
    }

	@Override
	public void draw(Canvas canvas) {
	    try {
            if (mResid != -1 || mPRInfo != null) {
                // The image is fetched anew from the listener on every draw.
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    if (mIsChildren == false) {
                        if (mParent != null && mParent.getObject() != null) {
                            View view = mParent.getObject();
                            int iWidth  = view.getMeasuredWidth();
                            int iHeight = view.getMeasuredHeight();

                            // Both measured sizes being zero means the view has not been measured
                            // yet, so the parent's declared bound size is used.
                            if ((iWidth == 0) && (iHeight == 0)) {
                                iWidth  = mParent.getBound().getWidth();
                                iHeight = mParent.getBound().getHeight();
                            }

                            // 固定比例
                            if (mIsFixedScale) {
                                Rect rt = drawable.getBounds();

                                // 防崩溃
                                if (null != rt) {

                                    int bmpWidth = drawable.getIntrinsicWidth();
                                    int bmpHeight = drawable.getIntrinsicHeight();

                                    // Example: a 100x200 image in a 300x300 view gives f1 = 2.0,
                                    // above the view's 1.0, so width = 300 / 2.0 = 150 and bounds
                                    // (75, 0, 225, 300); a 200x100 image gives f1 = 0.5, height
                                    // 150 and bounds (0, 75, 300, 225). An unknown intrinsic size
                                    // or a zero view dimension falls back to filling the view.
                                    if ((bmpHeight > 0) && (bmpWidth) > 0
                                            && (iWidth != 0) && (iHeight != 0)) {
                                        float f1 = (bmpHeight * 1.0f) / bmpWidth;
                                        if ((bmpHeight * 1.0f) / bmpWidth > (iHeight * 1.0f)
                                                / iWidth) {
                                            // 居中方式
                                            int width = (int) (iHeight * 1.0f / f1);
                                            int offsetX = iWidth - width;
                                            drawable.setBounds(offsetX / 2, 0, offsetX
                                                    / 2 + width, iHeight);
                                        } else {
                                            // 居中
                                            int height = (int) (iWidth * 1.0f * f1);
                                            int offsetY = iHeight - height;
                                            drawable.setBounds(0, offsetY / 2, iWidth,
                                                    offsetY / 2 + height);
                                        }
                                    } else {
                                        drawable.setBounds(0, 0, iWidth, iHeight);
                                    }

                                }

                            } else {
                                drawable.setBounds(0, 0, iWidth, iHeight);
                            }
                        } else {
                            // Without a parent view, the image takes this drawable's own bounds.
                            drawable.setBounds(getBounds());
                        }
                    } else if (mDrawableBound != null) {
                        // Child mode converts the stored bound to the parent's coordinates; for
                        // example, a bound at (120, 40) inside a parent at (100, 30) draws at (20,
                        // 10). With no parent, the bound's size is drawn from the origin. When
                        // mDrawableBound is null, the image keeps whatever bounds it already had.
                        int left = 0, top = 0;

                        if (mParent != null) {
                        	// A switch widget supplies its current bound on each draw, which
                        	// overwrites the stored copy.
                        	if (mParent instanceof HFSwitchWidget) {
                        		HFWidgetBound bound = ((HFSwitchWidget)mParent).getSwitchBound();
                        		mDrawableBound.setBound(bound);
                        	}
                            left = mDrawableBound.getLeft()
                                    - mParent.getBound().getLeft();
                            top = mDrawableBound.getTop()
                                    - mParent.getBound().getTop();
                        }

                        drawable.setBounds(left, top, left
                                + mDrawableBound.getWidth(), top
                                + mDrawableBound.getHeight());
                    }

                    drawable.draw(canvas);
                    // Clears the image's callback after drawing, so the fetched image does not
                    // forward invalidation requests to a view.
                    drawable.setCallback(null);

                    // The cover or colour layer reuses the bounds just applied to the image.
                    Rect rt = drawable.getBounds();

                    // 点击压盖
                    if (null != mDrawableCover) {
                        // The cover takes precedence: when it is set, the colour layer is not
                        // painted.
                        mDrawableCover.setBounds(rt.left, rt.top, rt.right,
                                rt.bottom);
                        mDrawableCover.draw(canvas);
                        mDrawableCover.setCallback(null);
                    } else if (mIsDrawColor) {
                        // A new Paint is made on each draw with only the colour set, so it fills
                        // with the default fill style.
                        Paint painter = new Paint();
                        painter.setColor(mColor);

                        if (mRadius == 0) {
                            canvas.drawRect(rt, painter);
                        } else {
                            RectF rectf = new RectF();
                            rectf.left = rt.left;
                            rectf.top = rt.top;
                            rectf.right = rt.right;
                            rectf.bottom = rt.bottom;
                            canvas.drawRoundRect(rectf, mRadius, mRadius, painter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during drawing is swallowed: garbage collection is requested and the
            // parent view is asked to redraw later through postInvalidate.
            System.gc();

            if (mParent != null) {
                mParent.getObject().postInvalidate();
            }
        }
	}
	
	public int getResourceId(){
		return mResid;
	}
	
	/**
	 * Returns null when no launch listener is registered. In resource mode it asks for mResid
	 * first, then each fallback id in order, returning the first non-null result; in info mode it
	 * asks once with mPRInfo.
	 */
	protected Drawable getDrawable() {
	    Drawable drawable = null;

        HFModesManager.HFOnLaunchDrawableInterface listener = HFModesManager.getOnLaunchDrawableListener();

        if (listener != null) {
            if (getDrawableType() == HFDrawableType.eDrawableType_Resource) {
                drawable = listener.OnLaunchDrawable(mResid);

                if (drawable == null && mDefaultIds != null && mDefaultIds.length > 0) {
                    for (int i = 0; i < mDefaultIds.length; i++) {
                        drawable = listener.OnLaunchDrawable(mDefaultIds[i]);
                        if (drawable != null) {
                            return drawable;
                        }
                    }
                }
            } else {
                drawable = listener.OnLaunchDrawable(mPRInfo);
            }
        }

        return drawable;
	}
	
	/**
	 * Looks the image up through the listener and applies its padding to the parent view, but only
	 * when getPadding reports that the image has padding.
	 */
	protected void setPadding() {
		if (mParent != null && mParent.getObject() != null) {
            
            Drawable drawable = getDrawable();
            
            if (drawable != null) {
                Rect  rcPadding = new Rect();
                
                if (drawable.getPadding(rcPadding)) {
                    mParent.getObject().setPadding(rcPadding.left, rcPadding.top, rcPadding.right, rcPadding.bottom);
                }
            }
        }
	}
	
	/**
	 * Same as setPadding() but uses a caller-supplied drawable instead of a listener lookup.
	 */
	protected void setPadding(Drawable drawable) {
	    if (drawable != null) {
	        
	        if (mParent != null && mParent.getObject() != null) {
                Rect  rcPadding = new Rect();
                
                if (drawable.getPadding(rcPadding)) {
                    mParent.getObject().setPadding(rcPadding.left, rcPadding.top, rcPadding.right, rcPadding.bottom);
                }
            }
	    }
	}
	
	public int getDrawableType() {
		return mDrawableType;
	}
	
	/**
	 * Set by the constructors; changing it switches getDrawable between resource-id and
	 * info-object lookup.
	 */
	public void setDrawableType(int drawableType) {
		this.mDrawableType = drawableType;
	}
}
