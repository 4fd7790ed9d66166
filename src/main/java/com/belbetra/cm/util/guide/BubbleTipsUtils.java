/*
 * Builds a speech-bubble popup next to a reference view and shows it. A text view, with an
 * optional leading icon, sits inside a vertical LinearLayout, and an optional arrow image is added
 * below the text (for top placements) or above it (for bottom placements). The layout is wrapped
 * in a PopupWindow, and the popup is placed with showAsDropDown using the measured sizes. The
 * short overloads resolve string resources and fill in defaults before handing off to the full
 * overload, which does all the work. Callers pass margins in dp, and dp2px converts them.
 */
package com.belbetra.cm.util.guide;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.view.CustomTextView;

public class BubbleTipsUtils {

	/**
	 * These four values pick a branch of the switch in the full showBubble. Any other value builds
	 * the popup without ever showing it, because the switch has no default branch.
	 */
	public static final int	LOCATION_TOP_LEFT		= 1;
	public static final int	LOCATION_TOP_RIGHT		= 2;
	public static final int	LOCATION_BOTTOM_LEFT	= 3;
	public static final int	LOCATION_BOTTOM_RIGHT	= 4;

	/**
	 * 
	 * 显示气泡提示 参数说明 <br>见 {@link BubbleTipsUtils#showBubble(Context, View, String, int, int, float, float, float, OnDismissListener, boolean, boolean, long, Drawable, Drawable, Drawable, int)}
	 */
	public static PopupWindow showBubble(Context context, View tipsRefView, int bubbleTextResId, int arrowLocation, OnDismissListener onDismissListner) {
		// Resolves the resource text, then uses the String overload's defaults: text colour -1,
		// 5000 ms auto-dismiss, focusable, default drawables and the default animation.
		String bubbleText = context.getString(bubbleTextResId);
		return showBubble(context, tipsRefView, bubbleText, arrowLocation, onDismissListner);
	}

	/**
	 * 
	 * 显示气泡提示 参数说明 <br>见 {@link BubbleTipsUtils#showBubble(Context, View, String, int, int, float, float, float, OnDismissListener, boolean, boolean, long, Drawable, Drawable, Drawable, int)}
	 */
	public static PopupWindow showBubble(Context context, View tipsRefView, int bubbleTextResId, int arrowLocation, float marginY, float marginX,
			float arrowMarginX, OnDismissListener onDismissListner) {
		String bubbleText = context.getString(bubbleTextResId);
		return showBubble(context, tipsRefView, bubbleText, arrowLocation, marginY, marginX, arrowMarginX, onDismissListner);
	}

	/**
	 * 
	 * 显示气泡提示 参数说明 <br>见 {@link BubbleTipsUtils#showBubble(Context, View, String, int, int, float, float, float, OnDismissListener, boolean, boolean, long, Drawable, Drawable, Drawable, int)}
	 */
	public static PopupWindow showBubble(Context context, View tipsRefView, String bubbleText, int arrowLocation, OnDismissListener onDismissListner) {
		// 文字颜色 -1 即白色
		return showBubble(context, tipsRefView, bubbleText, -1, arrowLocation, 0, 0, 0, onDismissListner, true, true, 5000, null, null,
				null, -1);
	}

	/**
	 * 
	 * 显示气泡提示 参数说明 <br>见 {@link BubbleTipsUtils#showBubble(Context, View, String, int, int, float, float, float, OnDismissListener, boolean, boolean, long, Drawable, Drawable, Drawable, int)}
	 */
	public static PopupWindow showBubble(Context context, View tipsRefView, String bubbleText, int arrowLocation, float marginY, float marginX,
			float arrowMarginX, OnDismissListener onDismissListner) {
		// Same defaults as the plain String overload, but the three caller margins are passed
		// through.
		return showBubble(context, tipsRefView, bubbleText, -1, arrowLocation, marginY, marginX, arrowMarginX, onDismissListner, true,
				true, 5000, null, null, null, -1);
	}

	/**
	 * 
	 * 显示气泡提示 参数说明 <br>见 {@link BubbleTipsUtils#showBubble(Context, View, String, int, int, float, float, float, OnDismissListener, boolean, boolean, long, Drawable, Drawable, Drawable, int)}
	 * 
	 * @param delayMillis 自动消失前的显示时长（毫秒）
	 */
	public static PopupWindow showBubble(Context context, View tipsRefView, int bubbleTextResId, int arrowLocation, float marginY, float marginX,
			float arrowMarginX, OnDismissListener onDismissListner, boolean autoDismiss, boolean canCancle, int delayMillis) {
		// Unlike the other short overloads, this one lets the caller choose auto-dismiss and the
		// delay, and canCancle becomes the popup's focusable flag.
		String bubbleText = context.getString(bubbleTextResId);
		return showBubble(context, tipsRefView, bubbleText, -1, arrowLocation, marginY, marginX, arrowMarginX, onDismissListner,
				autoDismiss, canCancle, delayMillis, null, null, null, -1);
	}

	/**
	 * 
	 * 显示气泡提示
	 * 
	 * @param context
	 * @param tipsRefView 参考View
	 * @param bubbleText 气泡显示文案
	 * @param textColor 气泡文字颜色
	 * @param viewLocation 显示位置 {LOCATION_TOP_LEFT,LOCATION_TOP_RIGHT, LOCATION_BOTTOM_RIGHT,
	 *            LOCATION_BOTTOM_LEFT}，其他值不显示
	 * @param viewMarginY 气泡默认位置偏移Y（单位:dp）
	 * @param viewMarginX 气泡默认位置偏移X（单位:dp）
	 * @param arrowMarginX 箭头偏移X 为0时箭头对准参考View中心,否则为箭头中心距参考View左边(右边)边缘的距离 (单位:dp)
	 * @param onDismissListner
	 * @param autoDismiss 是否自动消失
	 * @param focusable 弹窗是否可获得焦点
	 * @param delayMillis 自动消失前的显示时长（毫秒）
	 * @param iconDrawable 气泡显示文案前图标
	 * @param bubbleBgDrawable 气泡背景Drawable
	 * @param arrowDrawable 气泡箭头背景Drawable
	 * @param animStyle 气泡弹出/消失动画效果 大于0:使用该动画样式 <=0:使用默认动画样式
	 */
	public static PopupWindow showBubble(Context context, View tipsRefView, String bubbleText, int textColor, int viewLocation, float viewMarginY,
			float viewMarginX, float arrowMarginX, OnDismissListener onDismissListner, boolean autoDismiss, boolean focusable, long delayMillis,
			Drawable iconDrawable, Drawable bubbleBgDrawable, Drawable arrowDrawable, int animStyle) {
		// A custom bubble background with no custom arrow switches the arrow off. The background
		// then goes on the outer layout instead of the text view, no ImageView is created, and the
		// padding shrinks from 12 dp to 4 dp.
		boolean ignoreArrowIcon = false;// 忽略箭头
		if (bubbleBgDrawable != null && arrowDrawable == null) {
			ignoreArrowIcon = true;
		}
		// 气泡TextView--------------
		CustomTextView bubbleTextView = new CustomTextView(context);
		bubbleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// When an arrow is drawn, the bubble background is set on the text view only, so the arrow
		// view sits outside it as a sibling in bubbleLayout.
		if (!ignoreArrowIcon) {
			if (bubbleBgDrawable != null) {
				bubbleTextView.setBackgroundDrawable(bubbleBgDrawable);
			} else {
				bubbleTextView.setBackgroundResource(R.drawable.guide_bubble_bg);
			}
		}
		int bubblePadding = dp2px(context, 12);
		if (ignoreArrowIcon) {
			bubblePadding = dp2px(context, 4);
		}
		bubbleTextView.setPadding(bubblePadding, bubblePadding, bubblePadding, bubblePadding);
		bubbleTextView.setTextColor(textColor);
		bubbleTextView.setTextSize(28);
		bubbleTextView.setText(bubbleText);
		if (iconDrawable != null) {
			bubbleTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
			bubbleTextView.setCompoundDrawablePadding(dp2px(context, 4));
		}
		bubbleTextView.setGravity(Gravity.CENTER_VERTICAL);

		// 气泡外层布局-----------------
		LinearLayout bubbleLayout = new LinearLayout(context);
		bubbleLayout.setOrientation(LinearLayout.VERTICAL);
		bubbleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bubbleLayout.setGravity(Gravity.CENTER_VERTICAL);
		if (ignoreArrowIcon) {
			bubbleLayout.setBackgroundDrawable(bubbleBgDrawable);
		}
		bubbleLayout.addView(bubbleTextView);

		// 弹出窗口----------------
		final PopupWindow popupWindow = new PopupWindow(bubbleLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(focusable);// 设置PopupWindow可获得焦点
		popupWindow.setBackgroundDrawable(new ColorDrawable());//弹窗背景透明
		// Any animStyle of 0 or below, such as the -1 the short overloads pass, falls back to the
		// built-in bubble animation.
		popupWindow.setAnimationStyle(animStyle > 0 ? animStyle : R.style.popwin_bubble_anim_style);
		// The listener is attached to the popup only in these two modes. In the remaining mode
		// (not auto-dismiss and not focusable), the click handler below calls it by hand, so it is
		// never registered twice.
		if (autoDismiss || focusable) {
			popupWindow.setOnDismissListener(onDismissListner);//只有当弹窗自动销毁或者有焦点时，需要监听销毁事件
		}

		// 箭头背景-----------------
		LinearLayout.LayoutParams arrowParams = null;
		ImageView arrowView = null;
		if (!ignoreArrowIcon)//需要箭头
		{
			arrowView = new ImageView(context);
			// This top padding is 20 raw pixels; it is not converted through dp2px.
			arrowView.setPadding(0, 20, 0, 0);
			arrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The bubble offsets are converted once and shared by all four placement branches.
		int offsetY = dp2px(context, viewMarginY);
		int offsetX = dp2px(context, viewMarginX);
		switch (viewLocation) {
		case LOCATION_TOP_LEFT:// 显示在参考View的左上方
			if (!ignoreArrowIcon) {
				if (arrowDrawable == null) {//默认箭头背景
					arrowView.setBackgroundResource(R.drawable.guide_bubble_top_arrows);
				} else {
					arrowView.setBackgroundDrawable(arrowDrawable);
				}
				bubbleLayout.addView(arrowView);
				bubbleLayout.setGravity(Gravity.LEFT);

				// A measure spec of 0 means UNSPECIFIED, so the arrow reports its natural size
				// even though it has not been laid out yet. Its getWidth would still be 0 at this
				// point.
				arrowView.measure(0, 0);
				if(arrowMarginX==0)
				{
					// With arrowMarginX 0, the arrow is centred on the reference view's width. For
					// example, a 200 px view and a 30 px arrow give a left margin of (200 - 30) /
					// 2 = 85.
					arrowParams.leftMargin = (tipsRefView.getWidth() - arrowView.getMeasuredWidth()) / 2;
				}else{
					// Otherwise the arrow's centre lands arrowMarginX dp from the bubble's left
					// edge. For example, 20 dp at density 2 with a 30 px arrow gives 40 - 15 = 25.
					arrowParams.leftMargin = dp2px(context, arrowMarginX) - arrowView.getMeasuredWidth() / 2;
				}
				arrowView.setLayoutParams(arrowParams);
			}
			// The whole bubble is measured after the arrow has been added, so bubbleHeight
			// includes the arrow.
			bubbleLayout.measure(0, 0);
			int bubbleWidth = bubbleLayout.getMeasuredWidth();
			int bubbleHeight = bubbleLayout.getMeasuredHeight();

			// showAsDropDown starts at the reference view's bottom-left corner. Moving up by the
			// view height plus the bubble height puts the bubble's bottom on the view's top, and
			// offsetY lifts it further. For example, a height of 80, a bubble of 120 and a 10 dp
			// margin at density 2 give -80 - 120 - 20 = -220.
			popupWindow.showAsDropDown(tipsRefView, offsetX,
					-tipsRefView.getHeight() - bubbleHeight - offsetY);
			break;
		case LOCATION_TOP_RIGHT:
			if (!ignoreArrowIcon) {
				if (arrowDrawable == null) {
					arrowView.setBackgroundResource(R.drawable.guide_bubble_top_arrows);
				} else {
					arrowView.setBackgroundDrawable(arrowDrawable);
				}
				bubbleLayout.setGravity(Gravity.RIGHT);
				bubbleLayout.addView(arrowView);

				arrowView.measure(0, 0);
				if(arrowMarginX==0)
				{
					// For right placements, the arrow is positioned with a right margin measured
					// from the bubble's right edge, using the same centring rule as the left case.
					arrowParams.rightMargin = (tipsRefView.getWidth() - arrowView.getMeasuredWidth()) / 2;
				}else{
					arrowParams.rightMargin = dp2px(context, arrowMarginX) - arrowView.getMeasuredWidth() / 2;
				}
				arrowView.setLayoutParams(arrowParams);
			}
			bubbleLayout.measure(0, 0);
			bubbleWidth = bubbleLayout.getMeasuredWidth();
			bubbleHeight = bubbleLayout.getMeasuredHeight();

			// The x offset lines up the bubble's right edge with the reference view's right edge,
			// then shifts it left by offsetX. For example, 200 - 300 - 0 = -100 moves a 300 px
			// bubble 100 px left of the view.
			popupWindow.showAsDropDown(tipsRefView, tipsRefView.getWidth() - bubbleWidth - offsetX,
					-tipsRefView.getHeight() - bubbleHeight - offsetY);
			break;
		// Bottom placements use the bottom-arrow drawable, and the arrow is inserted at index 0 so
		// it sits above the text, pointing up at the reference view.
		case LOCATION_BOTTOM_LEFT:
			if (!ignoreArrowIcon) {
				if (arrowDrawable == null) {
					arrowView.setBackgroundResource(R.drawable.guide_bubble_bottom_arrows);
				} else {
					arrowView.setBackgroundDrawable(arrowDrawable);
				}
				bubbleLayout.setGravity(Gravity.LEFT);

				arrowView.measure(0, 0);
				if(arrowMarginX==0)
				{
					arrowParams.leftMargin = (tipsRefView.getWidth() - arrowView.getMeasuredWidth()) / 2;
				}else{
					arrowParams.leftMargin = dp2px(context, arrowMarginX) - arrowView.getMeasuredWidth() / 2;
				}
				arrowView.setLayoutParams(arrowParams);

				bubbleLayout.addView(arrowView, 0);
			}
			bubbleLayout.measure(0, 0);

			// The drop-down position is already just below the reference view, so the offsets are
			// applied as they are.
			popupWindow.showAsDropDown(tipsRefView, offsetX, offsetY);
			break;
		case LOCATION_BOTTOM_RIGHT:
			if (!ignoreArrowIcon) {
				if (arrowDrawable == null) {
					arrowView.setBackgroundResource(R.drawable.guide_bubble_bottom_arrows);
				} else {
					arrowView.setBackgroundDrawable(arrowDrawable);
				}
				bubbleLayout.setGravity(Gravity.RIGHT);
				bubbleLayout.addView(arrowView, 0);

				arrowView.measure(0, 0);
				if(arrowMarginX==0)
				{
					arrowParams.rightMargin = (tipsRefView.getWidth() - arrowView.getMeasuredWidth()) / 2;
				}else{
					arrowParams.rightMargin = dp2px(context, arrowMarginX) - arrowView.getMeasuredWidth() / 2;
				}
				arrowView.setLayoutParams(arrowParams);
			}
			bubbleLayout.measure(0, 0);
			bubbleWidth = bubbleLayout.getMeasuredWidth();
			// Right-aligns the bubble under the reference view, the same way as the top-right case
			// but without the upward shift.
			popupWindow.showAsDropDown(tipsRefView, tipsRefView.getWidth() - bubbleWidth - offsetX, offsetY);
			break;
		}

		// The dismissal is posted on the reference view's message queue, and delayMillis counts
		// from the moment the bubble is shown.
		if (autoDismiss) {
			tipsRefView.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss(popupWindow);
				}
			}, delayMillis);//气泡显示一段时间后自动消失
		} else if (!focusable) {//无焦点的情况下气泡消失需要点击气泡区域
			// In this mode only a tap on the bubble closes it. No dismiss listener was registered
			// on the popup, so the handler invokes it directly.
			bubbleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss(popupWindow);
					if(onDismissListner!=null)
					{
						onDismissListner.onDismiss();//模拟结束事件
					}
				}
			});
		}
		return popupWindow;
	}

	/**
	 * Does nothing for a null popup, so callers can pass a reference that was never set.
	 */
	public static void dismiss(PopupWindow popWindow) {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, float dpValue) {
		// Scales by the display density and rounds to the nearest pixel. For example, 12 dp at
		// density 1.5 gives 18 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
	}

}
