/*
 * Wraps an Android SeekBar as a configurable slider widget: the storage object chooses a
 * horizontal bar or a vertical bar drawn rotated, then supplies the range, the starting position,
 * gradient colours for the track and a state-dependent thumb. The constructor reads the storage
 * and configures the seek bar that setHolder put in place through the base widget's object slot.
 * The progress callback keeps the position field current, and ThumbDrawable reads that field on
 * every draw to place the thumb. Drag and progress events are passed on to an optional
 * HFOnSeekBarChangeListener, with the widget itself as the source.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

/**
 * The base widget holds the actual view. Every method here casts getObject() to SeekBar, so that
 * object must already be one of the two inner seek bar classes.
 */
public class HFSliderWidget extends HFBaseWidget {
	
	/**
	 * These hold the start, center and end entries from the slider storage; getProgressColors uses
	 * their colours only when all three are present.
	 */
	private HFDrawableWidget startDrawable;
	private HFDrawableWidget centerDrawable;
	private HFDrawableWidget endDrawable;
	
	private int minRange;
	private int maxRange;
	/**
	 * This mirrors the seek bar's progress; onProgressChanged keeps it current, and
	 * ThumbDrawable.draw uses it to place the thumb.
	 */
	private int position;
	/**
	 * initSliderMembers first fills this from getType and then overwrites it through
	 * setSliderStyle, so setLayerDrawable and ThumbDrawable see the slider style value.
	 */
	private short style;  // 种类区分水平或者垂直
    private int toppadding = 0;
    private int bottompadding = 0;

	public static class HFSliderStyle {
        public final static int eSliderStyle_Horizontal	=	1;
        public final static int eSliderStyle_Vertical	=	2;
    };
    
    /**
     * This may be null; every forwarding site checks for null before calling it.
     */
    private HFOnSeekBarChangeListener mOnSeekBarChangeListener;

	public HFSliderWidget(Context context, Object data) {
		super(context, data);

		initSliderMembers(data);
	}

	/**
	 * The value 1 gives HFSeekBar and anything else gives HFVerticalSeekBar. Both are built with
	 * the three-argument constructor, so the vertical bar gets its touch slop.
	 */
	protected void setHolder(Context context, Object data) {
		HFWidgetStorage.HFSliderStorage sliderdata = (HFWidgetStorage.HFSliderStorage) data;

		// Only the horizontal style gives the horizontal bar; any other value gives the vertical one.
		if (sliderdata.getSliderStyle() == HFSliderStyle.eSliderStyle_Horizontal) {
			HFSeekBar sbar = new HFSeekBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
			sbar.setHolder(this);
			setObject(sbar);
		} else {
			HFVerticalSeekBar vsbar = new HFVerticalSeekBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
			vsbar.setHolder(this);
			setObject(vsbar);
		}
	}

	/**
	 * 初始化Slider的成员变量
	 */
	private void initSliderMembers(Object data) {
		// This expects getObject() to already hold the seek bar. The order matters: setMaxRange
		// must run before setCurrentPosition, because the position is range-checked against the
		// new maximum.
		HFWidgetStorage.HFSliderStorage sliderdata = (HFWidgetStorage.HFSliderStorage) data;
		
		if (sliderdata != null) {
			minRange = sliderdata.getMinRange();
			maxRange = sliderdata.getMaxRange();
			position = sliderdata.getPosition();
			style = sliderdata.getType();

			//设置滑块的水平及垂直类型
			setSliderStyle(sliderdata.getSliderStyle());
			//设置进度条样式
			setProgressItem(sliderdata);
	        //设置进度条层样式
			setLayerDrawable();
	        //设置最大值
			setMaxRange(maxRange);
			//设置当前值
			setCurrentPosition(position);
			//设置滑块
			setThumbDrawable(sliderdata);
			//设置滑块监听
			setOnSeekBarChangeListener();

			// The top and bottom orders win when both are non-negative; otherwise left and right
			// are used. setLayerDrawable uses the same choice to shrink its corner radius.
			if (super.getUpOrder() >= 0 && super.getDownOrder() >= 0) {
				((SeekBar) getObject()).setPadding(0, super.getUpOrder(), 0, super.getDownOrder());
			} else if (super.getLeftOrder() >= 0 && super.getRightOrder() >= 0) {
				((SeekBar) getObject()).setPadding(super.getLeftOrder(), 0, super.getRightOrder(), 0);
			}
		}
	}

	/**
	 * This is a plain SeekBar that only carries a back-reference to the owning widget.
	 */
	public class HFSeekBar extends SeekBar {
		private HFSliderWidget mHolder = null;

		public HFSeekBar(Context context) {
			super(context);
		}

		public HFSeekBar(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public HFSeekBar(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public HFSliderWidget getHolder() {
			return mHolder;
		}

		public void setHolder(HFSliderWidget mHolder) {
			this.mHolder = mHolder;
		}
	}
	
    // 拖动条拖动时调用
    public void setOnSeekBarChangeListener()
    {
    	((SeekBar)this.getObject()).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mOnSeekBarChangeListener != null)
				{
					mOnSeekBarChangeListener.onStopTrackingTouch(HFSliderWidget.this);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mOnSeekBarChangeListener != null)
				{
					mOnSeekBarChangeListener.onStartTrackingTouch(HFSliderWidget.this);
				}		
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Storing the progress first means a listener calling getCurrentPosition sees the
				// new value.
				position = progress;
				
				if (mOnSeekBarChangeListener != null)
				{
					// HFVerticalSeekBar handles its own touches and sets progress
					// programmatically, so Android reports fromUser as false. While its
					// mIsDragging flag is set, the change is still reported as coming from the
					// user.
					mOnSeekBarChangeListener.onProgressChanged(HFSliderWidget.this, progress,
						fromUser || (seekBar instanceof HFVerticalSeekBar && ((HFVerticalSeekBar) seekBar).mIsDragging));
				}
			}
		});
    }

    /**
     * The track is laid out and drawn as a normal horizontal SeekBar in a frame rotated by 90
     * degrees. Touch handling is done by hand and maps the Y coordinate to progress, with the
     * minimum at the bottom.
     */
    public class HFVerticalSeekBar extends SeekBar {
    	/**
         * 滚动容器触摸的标注点，为了解决其与拖动之间的冲突
        */
        private float mTouchDownY;
        /**
          * 触摸识别的最小范围
        */
        private int mScaledTouchSlop;
        /**
         * 是否正在拖动
        */
        private boolean mIsDragging;
    	
        /**
         * This is added to the computed progress only when the touch falls inside the padded track
         * area.
         */
        float mTouchProgressOffset;
         
    	private HFSliderWidget mHolder = null;
    	/**
    	 * When true, a touch-down only records its Y position, and dragging starts once the finger
    	 * moves beyond the touch slop. This lets a scrolling parent keep vertical scrolls.
    	 */
    	private boolean isInScrollingContainer = false;
    	
    	    public boolean isInScrollingContainer() {
    	        return isInScrollingContainer;
    	    }
    	    
    	 public void setInScrollingContainer(boolean isInScrollingContainer) {
    	        this.isInScrollingContainer = isInScrollingContainer;
    	    }
    	
        public HFVerticalSeekBar(Context context) {
            super(context);
        }

        public HFVerticalSeekBar(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HFVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            // The slop is the distance used in ACTION_MOVE to tell a drag from a scroll.
            mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Passing height as width (and the reverse) makes the superclass size its track and
            // thumb along the long, vertical axis.
            super.onSizeChanged(h, w, oldh, oldw);
        }

        @Override
        protected synchronized void onMeasure(int widthMeasureSpec,
                int heightMeasureSpec) {
            // The measure specs are swapped so the superclass measures a horizontal bar. The
            // measured dimensions are then swapped back to give the view its upright shape.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }

        protected synchronized void onDraw(Canvas c) {
            // Together with the translate, this maps drawing coordinate (x, y) to screen (y,
            // height - x). Progress x = 0 lands at the bottom and grows upward.
            c.rotate(-90);
            c.translate(-getHeight(), 0);

            super.onDraw(c);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	// Inside a scroller, tracking is deferred to ACTION_MOVE; otherwise the drag
                	// starts right away and the parent is asked not to intercept.
                	if (isInScrollingContainer()) {
                        mTouchDownY = event.getY();
                    } else {
                        setPressed(true);
                        invalidate();
                        onStartTrackingTouch();
                        trackTouchEvent(event);
                        attemptClaimDrag();
                        onSizeChanged(getWidth(), getHeight(), 0, 0);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    } else {
                        final float y = event.getY();
                        // For example, with a slop of 8 pixels, a move from Y 100 to 105 is
                        // ignored, while a move to 110 starts the drag.
                        if (Math.abs(y - mTouchDownY) > mScaledTouchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTrackingTouch();
                            trackTouchEvent(event);
                            attemptClaimDrag();
                        }
                    }
                    
                    // Re-running the size handling with swapped dimensions repositions the
                    // drawables for the new progress in the rotated frame.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    break;

                case MotionEvent.ACTION_UP:
                	 if (mIsDragging) {
                         trackTouchEvent(event);
                         onStopTrackingTouch();
                         setPressed(false);
                     } else {
                         // A release without a drag counts as a tap. A full start, track and stop
                         // sequence jumps the progress to the tapped point and notifies the
                         // listener.
                         onStartTrackingTouch();
                         trackTouchEvent(event);
                         onStopTrackingTouch();
                     }
                	 onSizeChanged(getWidth(), getHeight(), 0, 0);
                	 invalidate();
                    break;

                case MotionEvent.ACTION_CANCEL:

                    break;
            }

            return true;
        }
        
        /**
         * This turns the touch Y into progress, measured from the bottom of the padded track. For
         * example, with height 200, padding 10 and 10, available is 180; at y = 100, scale = (180
         * - 100 + 10) / 180 = 0.5, which gives 50 when max is 100.
         */
        private void trackTouchEvent(MotionEvent event) {
            final int height = getHeight();
            final int top = getPaddingTop();
            final int bottom = getPaddingBottom();
            final int available = height - top - bottom;

            int y = (int)event.getY();
            float scale;
            float progress = 0;
            // A touch below the bottom padding clamps to 0 and a touch above the top padding
            // clamps to max; neither case adds mTouchProgressOffset.
            if (y > height - bottom) {
                scale = 0.0f;
            } else if (y < top) {
                scale = 1.0f;
            } else {
                scale = (float)(available - y + top) / (float)available;
                progress = mTouchProgressOffset;
            }

            final int max = getMax();
            progress += scale * max;

            setProgress((int)progress);
        }

        /**
         * This sets mIsDragging, which the outer onProgressChanged uses to report programmatic
         * progress as coming from the user.
         */
        void onStartTrackingTouch() {
            mIsDragging = true;
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onStartTrackingTouch(HFSliderWidget.this);
            }
        }


        /**
         * 停止拖动
         */
        void onStopTrackingTouch() {
            mIsDragging = false;
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onStopTrackingTouch(HFSliderWidget.this);
            }
        }


        //尝试让父母不再处理移动事件
        private void attemptClaimDrag() {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        
		public HFSliderWidget getHolder() {
			return mHolder;
		}

		public void setHolder(HFSliderWidget mHolder) {
			this.mHolder = mHolder;
		}
        
		public synchronized void setProgress(int progress)
		{
			super.setProgress(progress);
			
			// Every programmatic progress change also re-runs the swapped size handling, so the
			// thumb and clip follow the new value.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
    }
    
    public void setCurrentPosition(int position) {
		// Out-of-range values are ignored. For example, with maxRange 100, setting 150 or -1
		// changes neither the bar nor the position field.
		if (position >= 0 && position <= this.maxRange) {
			((SeekBar) this.getObject()).setProgress(position);
			this.position = position;
		}
	}
    
    public int getCurrentPosition() {
		return this.position;
	}
    
    public void setMaxRange(int maxRange)
    {
		// A value of zero or less is ignored, so the bar keeps its earlier maximum.
		if (maxRange > 0) {
			((SeekBar) this.getObject()).setMax(maxRange);
			this.maxRange = maxRange;
		}
    }
    
    public int getMaxRange()
    {
    	return this.maxRange;
    }
    
	private void setProgressItem(HFWidgetStorage.HFSliderStorage data){
		if (data != null) {
			// Each entry passes through convertDrawable; getProgressColors checks their effect
			// bits later.
			startDrawable = convertDrawable(data.getStart());
			centerDrawable = convertDrawable(data.getCenter());
			endDrawable = convertDrawable(data.getEnd());
		}
	}

	
	/**
	 * This draws the thumb itself, either as the stored image or as a filled circle. Its position
	 * comes from the holder's current position scaled to the slider length, not from the bounds
	 * that SeekBar assigns.
	 */
	public class ThumbDrawable extends Drawable {
		private int     	mColor;
		private int     	mImageID;
		private HFSliderWidget 	mHolder;
		private HFWidgetBound   mBound = null;
		
		
		/**
		 * ThumbDrawable类的构造方法
		 */
		public ThumbDrawable(HFWidgetStorage.HFDrawableStorage data , HFSliderWidget mHolder, HFWidgetBound bound) {
			
			// 效果位2表示图片，否则使用颜色
			if ((data.getEffect() & 2) == 2) {
				// If the image flag is set but the bitmap id is not positive, mImageID stays 0 and
				// draw falls back to a circle using mColor, which was not set here.
				if (data.getBitmap() > 0)
					mImageID = data.getBitmap();
			} else {
				mColor = data.getColor();
				mImageID = 0;
			}
			
			this.mHolder = mHolder;
			this.mBound = bound;
		}
		
		@Override
		public void draw(Canvas canvas) {
			// get the coordinates
			int sliderWidth = mHolder.getBound().getWidth(); 
			float ratio;
			int maxRange;
			int top;
			
			// The top order counts only when positive. The thumb is drawn shifted up by it so it
			// lines up over the track despite the top padding set on the seek bar.
			top = mHolder.getUpOrder() > 0 ? mHolder.getUpOrder() : 0;
			maxRange = mHolder.getMaxRange() > 0 ? mHolder.getMaxRange() : 100;
            
			if (mHolder.getSliderStyle() == HFSliderStyle.eSliderStyle_Vertical) {
				sliderWidth = mHolder.getBound().getHeight();
			}
			
			// Pixels per unit of range use the height for vertical sliders, and the range falls
			// back to 100 when it is not positive. For example, length 300 with max 100 gives
			// ratio 3.
			ratio = (float)(sliderWidth * 1.0 / maxRange);
			
			if (mImageID > 0) {
				Drawable drawable = HFModesManager.getDrawable(mImageID);
				// The image is centred on the scaled position. With ratio 3, position 50 and an
				// image 20 wide, left = 150 - 10 = 140; it is then clamped to between 0 and
				// sliderWidth - 20.
				int left = (int)(ratio * mHolder.getCurrentPosition() - mBound.getWidth()/2) ;
				top = 0 - top;
				
				left = left < 0 ? 0 : left;
				if (left > sliderWidth - mBound.getWidth()) {
					left = sliderWidth - mBound.getWidth();
				}
				
				drawable.setBounds(left, top, left + mBound.getWidth(), top + mBound.getHeight());
				drawable.draw(canvas);
			} else {
				Paint paint = new Paint();
				paint.setColor(mColor);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				
				// The circle's diameter equals the thumb bound's height, and the circle is
				// vertically centred in that bound.
				float radius = mBound.getHeight()/2;
				int cx = (int) (ratio * mHolder.getCurrentPosition());
				int cy = mBound.getHeight()/2 ;
				
				// 将圆心限制在滑条范围内，使滑块在两端时完整显示
				if((cx-radius)<0) cx = (int)radius;
				if((cx+radius)>sliderWidth) cx = (int)(sliderWidth - radius);
				
				canvas.drawCircle(cx, cy - top, radius, paint);
			}
		}
		

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}
	}
	
	private ThumbDrawable createThumbDrawable(HFWidgetStorage.HFDrawableStorage data , HFSliderWidget mHolder, HFWidgetBound bound) {
		// A storage entry with no effect yields null, and setThumbDrawable treats null as an
		// absent state.
		if (data.getEffect() != HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Nothing) {
			return new ThumbDrawable(data, mHolder, bound);
		}
		
		return null;
	}

	private void setThumbDrawable(HFWidgetStorage.HFSliderStorage data) {	
		StateListDrawable stateDrawable = null;
		
		HFWidgetStorage.HFButtonStorage btndata = data.getButton();
		
		Drawable normalDrawable = createThumbDrawable(btndata.getDefaultDrawable(), this, btndata.getBound());
		Drawable focusDrawable = createThumbDrawable(btndata.getFocusDrawable(), this, btndata.getBound());
		Drawable pressedDrawable = createThumbDrawable(btndata.getClickDrawable(), this, btndata.getBound());
		Drawable disableDrawable = createThumbDrawable(btndata.getDisableDrawable(), this, btndata.getBound());
		
		// The state list is built only when the normal, focus and pressed drawables all exist;
		// otherwise the thumb is set to null.
		if (normalDrawable != null && focusDrawable != null && pressedDrawable != null) {
			stateDrawable = new StateListDrawable();
			// StateListDrawable picks the first matching entry, so focus wins over pressed, and
			// disabled is checked before the enabled fallback.
			stateDrawable.addState(new int[] { android.R.attr.state_focused },  focusDrawable);
			stateDrawable.addState(new int[] { android.R.attr.state_pressed },  pressedDrawable);
			
			if (disableDrawable != null) {
				stateDrawable.addState(new int[] { -android.R.attr.state_enabled }, disableDrawable);
			}
			
			stateDrawable.addState(new int[] { android.R.attr.state_enabled },  normalDrawable);
		}
		
		((SeekBar) getObject()).setThumb(stateDrawable);
	}
	
	private int[] getBackgroundColors() {
		int[] colors = {Color.parseColor("#ff9d9e9d"), Color
				.parseColor("#ff5a5d5a"), Color.parseColor("#ff747674")};

		HFDrawableWidget drawable = getDefaultDrawable();
		if (drawable != null) {
			// 效果位1表示颜色
			if ((drawable.getEffect() & 1) == 1) {
				// When the default drawable carries the colour flag, all three stops take its
				// single colour, which gives a flat track.
				for (int i = 0; i < 3; i++) {
					colors[i] = drawable.getColor();
				}
			}
		}

		return colors;
	}

	private int[] getProgressColors() {
		int[] colors = { Color.parseColor("#80ff0000"), Color.parseColor("#8000ff00"), Color.parseColor("#ff747674") };
		
		// Custom progress colours are used only when all three drawables exist and each has the
		// colour flag; otherwise all three defaults are kept.
		if (startDrawable != null && centerDrawable != null && endDrawable != null) {
			if ((startDrawable.getEffect() & 1) == 1 &&
				(centerDrawable.getEffect() & 1) == 1 &&
				(endDrawable.getEffect() & 1) == 1) {
				colors[0] = startDrawable.getColor();
				colors[1] = centerDrawable.getColor();
				colors[2] = endDrawable.getColor(); 
			}
		}

		return colors;
	}

	private void setLayerDrawable() {
		// This reads the layer list from the platform's default horizontal progress style and
		// rebuilds each known layer by its id.
		LayerDrawable ld = (LayerDrawable) ((SeekBar)getObject()).getProgressDrawable();
		Drawable[] layers = new Drawable[ld.getNumberOfLayers()];
		float radius;
		int padding = 0;
		
		if (super.getUpOrder() >= 0 && super.getDownOrder() >= 0) {
			padding = super.getUpOrder() + super.getDownOrder();
		} else if (super.getLeftOrder() >= 0 && super.getRightOrder() >= 0) {
			padding = super.getLeftOrder() + super.getRightOrder();
		}

		// The corner radius is half the cross-axis size minus the summed padding. For example,
		// height 40 with up and down orders of 5 each gives (40 - 10) / 2 = 15.
		radius = (this.getBound().getHeight() - padding)/2;
		if (style == HFSliderStyle.eSliderStyle_Vertical) {
			radius = (this.getBound().getWidth() - padding)/2;
		}
		
		((SeekBar) getObject()).setBackgroundDrawable(null);
		
		// Layers with any other id are left empty in the new array.
		for (int i = 0; i < ld.getNumberOfLayers(); ++i) {
			int id = ld.getId(i);
			
			if (id == android.R.id.background) {
				GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getBackgroundColors());
				backgroundDrawable.setGradientCenter(0.0F, 0.75F);
				backgroundDrawable.setGradientRadius((float)(60.0D * java.lang.Math.sqrt(5.0D)));
				backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				float[] backgroundRadii = { radius, radius, radius, radius, radius, radius, radius, radius };
				backgroundDrawable.setCornerRadii(backgroundRadii);
				layers[i] = backgroundDrawable;
			} else if (id == android.R.id.progress) {

				final GradientDrawable progressGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getProgressColors());
				progressGradient.setGradientCenter(0.0F, 0.75F);
				progressGradient.setGradientRadius((float)(60.0D * java.lang.Math.sqrt(5.0D)));
				progressGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				float[] progressRadii = { radius, radius, radius, radius, radius, radius, radius, radius };
				progressGradient.setCornerRadii(progressRadii);
				
				Drawable oldProgressLayer = ld.getDrawable(i);
				// The gradient is wrapped in a horizontal clip, so the seek bar's level controls
				// how much of the fill shows.
				ClipDrawable progressClip = new ClipDrawable(progressGradient, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				// Copying the old level keeps the current fill visible until the next progress
				// change updates it.
				progressClip.setLevel(oldProgressLayer.getLevel());
				layers[i] = progressClip;
			} else if (id == android.R.id.secondaryProgress) {
				GradientDrawable secondaryDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getBackgroundColors());
				secondaryDrawable.setGradientCenter(0.0F, 0.75F);
				secondaryDrawable.setGradientRadius((float)(60.0D * java.lang.Math.sqrt(5.0D)));
				secondaryDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				float[] secondaryRadii = { radius, radius, radius, radius, radius, radius, radius, radius };
				secondaryDrawable.setCornerRadii(secondaryRadii);
				layers[i] = secondaryDrawable;
			}
		}
		
				
		// A new LayerDrawable replaces the old one, so the seek bar draws the rebuilt layers.
		ld = new LayerDrawable(layers);
		((SeekBar)getObject()).setProgressDrawable(ld);
	}

	public short getSliderStyle() {
		return style;
	}

	/**
	 * This only stores the value. The bar's class was chosen in setHolder, and the track radius in
	 * setLayerDrawable, so setting a style later changes neither of them.
	 */
	public void setSliderStyle(short sliderStyle) {
		this.style = sliderStyle;
	}

	/**
     * 滑块拖动回调的接口类HFOnSeekBarChangeListener
     *
     */
    public interface HFOnSeekBarChangeListener {

        void onProgressChanged(HFSliderWidget widget, int progress, boolean fromUser);

        void onStartTrackingTouch(HFSliderWidget widget);

        void onStopTrackingTouch(HFSliderWidget widget);
    }
	
	public HFOnSeekBarChangeListener getOnSeekBarChangeListener() {
		return mOnSeekBarChangeListener;
	}

	public void setOnSeekBarChangeListener(HFOnSeekBarChangeListener mOnSeekBarChangeListener) {
		this.mOnSeekBarChangeListener = mOnSeekBarChangeListener;
	}
 
}
