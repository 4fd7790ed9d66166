/*
 * Builds a dropdown menu from an inflated layout that holds an ExpandableListView, shows it just
 * right of and below an anchor view, pulled back inside the screen, and relays item clicks to an
 * outer listener. Construction inflates the layout, ties the adapter to a shared item data set and
 * an inner click relay, then creates the PopupWindow. Callers fill or clear that data set before
 * showPopupMenu, which resets the window settings, reattaches the adapter, measures the content
 * and shows it. The relay raises each click type one level and hangs the menu's parent argument on
 * top of the argument chain. A touch outside the window dismisses it.
 */
package com.cynolor.listview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynolor.listview.CldListViewItem.CldListViewItemArg;
import com.cynolor.listview.CldListViewItem.OnCldListItemClickListener;
import com.cynolor.listview.CldListViewItem.OnCldListViewItemClickListener;

public class CldPopupWindow {
	
	//父控件
	private View 						mAnchor 				= null;
	/**
	 * Shared with the adapter; addPopupItem and clearPopupItems edit it, and the adapter is set on
	 * the list again at each show.
	 */
	private CldListViewDataSet 			mListViewItems 			= null;
	private Context 					mContext 				= null;
	private ExpandableListView 			mListView 				= null;
	private CldListViewAdapter 			mListAdapter 			= null;
	private ViewGroup 					mRoot 					= null;
	private PopupWindow 				mWindow 				= null;
	private WindowManager 				mWindowManager 			= null;
	/**
	 * Treated as an Integer drawable resource id: it is cast in initPopupWindow and
	 * preShowPopupMenu, so a non-null value of another type throws ClassCastException.
	 */
	private Object 						mBkground 				= null;
	private LayoutInflater 				mInflater 				= null;
	private int 						mLayoutId 				= 0;
	private int 						mListViewId 			= 0;
	/**
	 * A single instance reused across shows; the two-argument showPopupMenu copies into it, so a
	 * later show with no argument keeps the last copied values.
	 */
	private CldListViewItemArg 			mParentArgs 			= null;
	private OnCldListViewItemClickListener mOnItemClickListener = null;
	private OnPopupMenuClickListener 	mOnPopupMenuClickListener 	= null;
	
	public CldPopupWindow(Context aContext, int layoutId, int listViewId) {
		initPopupWindow(aContext, layoutId, listViewId, null);
	}
	
	public CldPopupWindow(Context aContext, int layoutId, int listViewId, Object bkground) {
		initPopupWindow(aContext, layoutId, listViewId, bkground); 
	}
	
	public void setItemClickListener(OnCldListViewItemClickListener aListener) {
		mOnItemClickListener = aListener;
	}
	
	public OnCldListViewItemClickListener getItemClickListener() {
		return mOnItemClickListener;
	}
	
	/**
	 * Calling this again builds a new root, list, adapter, data set and window, so items added
	 * earlier are dropped.
	 */
	public void initPopupWindow(Context aContext, int layoutId, int listViewId, Object bkground) {

		mLayoutId = layoutId;
		mListViewId = listViewId;

		mContext = aContext;
		mBkground = bkground;
		
		mInflater = LayoutInflater.from(mContext);
		
		mListViewItems = new CldListViewDataSet();
		
		// 加载popupwindow布局
		mRoot = (ViewGroup) mInflater.inflate(mLayoutId, null);
		if (mBkground != null) {
			mRoot.setBackgroundResource((Integer) mBkground);
		}
		
		// The id must name an ExpandableListView inside the inflated layout, or this cast or the
		// next call fails.
		mListView = (ExpandableListView)mRoot.findViewById(mListViewId);
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListAdapter = new CldListViewAdapter(mListView, mListViewItems);
		
		mParentArgs = new CldListViewItemArg();
		
		// Click events from the adapter pass through this relay before reaching
		// mOnItemClickListener.
		mOnPopupMenuClickListener  = new OnPopupMenuClickListener(this);
		mListAdapter.setItemClickListener(mOnPopupMenuClickListener);
		
		createPopupWindow();
	}
	
	private void createPopupWindow() {
		// 创建PopupWindow实例
		mWindow = new PopupWindow(mContext);
		// 点击其他可以让popWindow消失
		mWindow.setTouchInterceptor(new OnPopupWindowTouchListener());
		mWindow.setContentView(mRoot);
	}
	
	public void addPopupItem(CldListViewItem aItem) {
		mListViewItems.add(aItem);
	}
	
	public void clearPopupItems() {
		mListViewItems.clear();
	}
	
	public void showPopupMenu(View aAnchor) {

		mAnchor = aAnchor;
		
		preShowPopupMenu();
		
		int[] location = new int[2];
		
		// The adapter is attached here on every show.
		mListView.setAdapter(mListAdapter);
		
		// 获取anchor View坐标
		mAnchor.getLocationOnScreen(location);

		// 计算anchor控件在屏幕中的矩形区域
		Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(),
				location[1] + mAnchor.getHeight());

		mRoot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// 计算contentView的高宽
		mRoot.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		int rootWidth = mRoot.getMeasuredWidth();
		int rootHeight = mRoot.getMeasuredHeight();
		
		
		
		mWindowManager = (WindowManager)mAnchor.getContext()   
                .getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		
		//计算popupWindow在屏幕中的位置
		int popupX = anchorRect.right;
		// Example: screen width 1080, anchor right 900, content width 300 gives 1200 > 1080, so
		// popupX becomes 780.
		if(popupX + rootWidth > screenWidth) {
			popupX = screenWidth - rootWidth;
		}
		// The same clamp on height: screen 1920, anchor bottom 1800, content 400 gives popupY
		// 1520.
		int popupY = anchorRect.bottom;
		if(popupY + rootHeight > screenHeight) {
			popupY = screenHeight - rootHeight;
		}
		
		// Replaces the WRAP_CONTENT width set in preShowPopupMenu with the measured width; the
		// height stays WRAP_CONTENT.
		mWindow.setWidth(rootWidth);//设置宽度
		mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, popupX, popupY);
	}
	
	public void showPopupMenu(View aAnchor, CldListViewItemArg aParentArg) {
		// A null argument leaves mParentArgs as it was, so the previous parent context stays in
		// effect.
		if(aParentArg != null) {
			mParentArgs.copyArgsFrom(aParentArg);
		}
		showPopupMenu(aAnchor);
	}
	
	public void closePopupMenu() {
		mWindow.dismiss();
	}
	
	/**
	 * Runs before each show and sets the window flags again, so changes made to mWindow between
	 * shows are overwritten.
	 */
	protected void preShowPopupMenu() {
		
		if(mRoot == null) {
			throw new IllegalStateException("需要为弹窗设置布局");
		}
		// 设置PopupWindow背景和边框
		if (mBkground == null) {
			mWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			mWindow.setBackgroundDrawable(mContext.getResources().getDrawable((Integer) mBkground));
		}
		
		// 设置PopupWindow特征(即显示大小，是否能响应点击事件等)
		mWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(LayoutParams.WRAP_CONTENT);

		// 显示区域可以点击
		mWindow.setTouchable(true);
		// 增加一个弹窗的焦点
		mWindow.setFocusable(true);
		// 设置可在外部点击消失
		mWindow.setOutsideTouchable(true);

		// 设置PopupWindow的View
		mWindow.setContentView(mRoot);
	}
	
	private class OnPopupMenuClickListener extends OnCldListItemClickListener{
		
		private CldPopupWindow mPopupWindow = null;

		public OnPopupMenuClickListener(CldPopupWindow aWindow) {
			mPopupWindow = aWindow;
		}
		
		@Override
		public void OnClick(int aClickType, CldListViewItemArg aArg, Object aLauncher) {
			// The base handling runs before the type is remapped and the argument chain is
			// changed.
			super.OnClick(aClickType, aArg, aLauncher);
			
			int clickType = aClickType;
			CldListViewItemArg tempArg = aArg;
			
			if(mPopupWindow != null) {
				
				OnCldListViewItemClickListener mainListener = 
						mPopupWindow.mOnItemClickListener;
				
				if(mainListener != null) {
					// 将弹窗内的点击类型转换为主列表的点击类型，并挂接到父参数下
					//group层的事件
					if(1 == aClickType) {
						clickType = 3;
						if(tempArg != null) {
							tempArg.setParent(mPopupWindow.mParentArgs);
						}
					} else
					//Arg表示Child层的事件
					if(3 == aClickType) {
						clickType = 4;
						if(tempArg != null && tempArg.getParent() != null) {
							tempArg.getParent().setParent(mPopupWindow.mParentArgs);
						}
					} else
					//同样为Child层的事件
					if(2 == aClickType){
						clickType = 4;
						if(tempArg != null && tempArg.getParent() != null) {
							tempArg.getParent().setParent(mPopupWindow.mParentArgs);
						}
					} else 
					//Arg代表grandson层的事件
					if(4 == aClickType) {
						clickType = 5;
						if(tempArg != null 
								&& tempArg.getParent() != null 
								&& tempArg.getParent().getParent() != null) {
							tempArg.getParent().getParent().setParent(mPopupWindow.mParentArgs);
						}
					}
					// Any other type is passed through unchanged; the argument reaches the
					// listener already changed by the steps above.
					mainListener.OnClick(clickType, tempArg, aLauncher);
				}
			}
		}
	};
	
	 private class OnPopupWindowTouchListener implements OnTouchListener
	    {
	        @Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
	            // Returns true only for ACTION_OUTSIDE, consuming that event; every other touch
	            // goes on to the window.
	            boolean __ret = false;
	            if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
	            {
	                closePopupMenu();
	                __ret = true;
	            }
	            return __ret;
	        }
	    }
}
