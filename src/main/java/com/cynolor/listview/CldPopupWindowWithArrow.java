/*
 * Wraps a caller's content view in a RelativeLayout between two arrow images and shows it as a
 * PopupWindow next to an anchor. It opens below the anchor with the up arrow visible, or above it
 * with the down arrow visible when it would not fit underneath. The constructor builds the layout,
 * reads the screen size once and sets up the window. show measures the layout, picks the x
 * position from the requested arrow side, then places the visible arrow with margins so it sits
 * over the anchor. The remaining methods act directly on the same window.
 */
package com.cynolor.listview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class CldPopupWindowWithArrow
{
	
	public final static int ARROW_POSITION_LEFT = 0;
	public final static int ARROW_POSITION_RIGHT = 1;
	
	private Context mContext = null;
	private View mRootView = null;
	private View mSubView = null;
	PopupWindow mPopWindow = null;
	private ImageView mArrowUp = null;
	private ImageView mArrowDown = null;
	/**
	 * Read once in the constructor; show uses these values for every placement.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private WindowManager mWindowManger = null;
	
	/*缺省的id*/
	private final static int ARROW_UP_ID = android.R.attr.theme;
	private final static int ARROW_DOWN_ID = android.R.attr.label;

	/*
	 *init a PopupWindow
	 */
	public CldPopupWindowWithArrow(Context context, View contentView, int arrowUpResId,
			int arrowDownResId)
	{
		mContext = context;
		
		mWindowManger = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		mScreenWidth = mWindowManger.getDefaultDisplay().getWidth();
		mScreenHeight = mWindowManger.getDefaultDisplay().getHeight();
 
		RelativeLayout viewGroup = new RelativeLayout(mContext);
		
		mArrowUp = new ImageView(mContext);
		mArrowUp.setImageResource(arrowUpResId);
		mArrowUp.setId(ARROW_UP_ID);

		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(mArrowUp, param);

		this.mSubView = contentView;

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The content hangs under the up arrow, and the down arrow is placed under the content, so
		// the three stack vertically at the right edge.
		layoutParam.addRule(RelativeLayout.BELOW, mArrowUp.getId());
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(mSubView, layoutParam);

		mArrowDown = new ImageView(mContext);
		mArrowDown.setImageResource(arrowDownResId);

		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The down arrow's BELOW rule needs an id on the content; an id the caller already set is
		// kept.
		if(mSubView.getId() == View.NO_ID) {
			mSubView.setId(ARROW_DOWN_ID);
		}
		
		param2.addRule(RelativeLayout.BELOW, mSubView.getId());
		param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(mArrowDown, param2);

		mRootView = viewGroup;

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mRootView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		mPopWindow = new PopupWindow(context);
		
		// 设置PopupWindow特征(即显示大小，是否能响应点击事件等)
		mPopWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopWindow.setHeight(LayoutParams.WRAP_CONTENT);

		// 显示区域可以点击
		mPopWindow.setTouchable(true);
		// 增加一个弹窗的焦点
		mPopWindow.setFocusable(true);
		// 设置可在外部点击消失
		mPopWindow.setOutsideTouchable(true);
		
		// This color has zero alpha, so the window background is fully transparent.
		ColorDrawable drawable = new ColorDrawable(0xFFFFFF);
		mPopWindow.setBackgroundDrawable(drawable);
		
		mPopWindow.setContentView(mRootView);

	  	mPopWindow.setAnimationStyle(android.R.anim.fade_out);
	  	
	 }

	public void setOnDismissListener(OnDismissListener listener)
	{
		mPopWindow.setOnDismissListener(listener);
	}

	public PopupWindow getPopWindow()
	{
		return mPopWindow;
	}

	/*
	 * 显示PopupWindow
	 */
	public void show(View anchor, int position, int disOffset)
	{
		
		int px = 0;
		int py = 0;
		
		int xOffset = 0;
		
		// UNSPECIFIED specs let the layout measure to its natural size, which sets the window
		// width and drives the placement maths.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mRootView.measure(w, h);
		mPopWindow.setWidth(mRootView.getMeasuredWidth());
		int windowWid = mRootView.getMeasuredWidth();
		int windowHei = mRootView.getMeasuredHeight();
		
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		 
		int anchorX = location[0];
		int anchorY = location[1];
		int anchorRight = anchorX + anchor.getWidth();
		int anchorDown = anchorY + anchor.getHeight();
		
		//popup模式定为ARROW_POSITION_LEFT或ARROW_POSITION_RIGHT
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Example: screen 1080, anchorX 900, window 300 gives xOffset 120 and px 780; if px is
		// negative, the window sits at 0 and xOffset becomes anchorX.
		if (position == ARROW_POSITION_LEFT) {
			xOffset = anchorX + windowWid - mScreenWidth;
			px = anchorX - xOffset;
			if (px < 0) {
				px = 0;
				xOffset = anchorX;
			}
		} else  {
			// Aligns the window's right edge with the anchor's right edge; with anchorRight 200
			// and width 300, px is -100, and the next check sets px 0 and xOffset 100.
			px = anchorRight - windowWid;
		}
		
		if(px < 0) {
			xOffset = Math.abs(px);
			px = 0;
		}
		
		// Opens above the anchor when the content would run past the bottom of the screen; py is
		// then anchorY minus the window height.
		if(anchorDown + windowHei > mScreenHeight){
			
			mArrowDown.measure(w, h);
			int arrowUpWidth = mArrowDown.getMeasuredWidth();
			
			// Centres the arrow on the anchor, and xOffset makes up for the window's shift; an
			// anchor 100 wide with a 20-wide arrow gives 40.
			int margin = (anchor.getWidth() - arrowUpWidth)/2;
			System.out.println("arrowUpWidth=" + arrowUpWidth);
			System.out.println("anchor.getWidth()=" + anchor.getWidth());
			
			// A fresh LayoutParams replaces the arrow's earlier rules on each show, so margins
			// from a previous placement do not carry over.
			layoutParams.addRule(RelativeLayout.BELOW, mSubView.getId());
			if(position == ARROW_POSITION_LEFT) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.leftMargin = margin + xOffset;
				layoutParams.topMargin = disOffset;
			} else {
				 layoutParams.topMargin = disOffset;
				 layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				 layoutParams.rightMargin = margin + xOffset;
			}

			mArrowDown.setLayoutParams(layoutParams);
			mArrowDown.setVisibility(View.VISIBLE);
			mArrowDown.bringToFront();
			
			// INVISIBLE rather than GONE keeps the up arrow's space, because the content is laid
			// out BELOW it.
			mArrowUp.setVisibility(View.INVISIBLE);
			
			py = anchorY -windowHei;
		} else{
			
			mArrowUp.measure(w, h);
			int arrowUpWidth = mArrowUp.getMeasuredWidth();
			
			int margin = (anchor.getWidth() - arrowUpWidth)/2;
			
			if(position == ARROW_POSITION_LEFT) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.leftMargin = margin + xOffset;
				
				layoutParams.bottomMargin = disOffset;
			} else { 
			 	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.rightMargin = margin + xOffset;
				
				layoutParams.bottomMargin = disOffset;
			}
			
			// The up arrow keeps its top position; its new rules set only the horizontal margin
			// and disOffset as the bottom margin.
			mArrowUp.setLayoutParams(layoutParams);
			mArrowDown.setVisibility(View.INVISIBLE);
			mArrowUp.setVisibility(View.VISIBLE);
			mArrowUp.bringToFront();

			// Below the anchor, the window's top meets the anchor's bottom edge.
			py = anchorDown;
		}

		mPopWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, px, py);
	}
	
	public void close() {
		mPopWindow.dismiss();
	}
}
