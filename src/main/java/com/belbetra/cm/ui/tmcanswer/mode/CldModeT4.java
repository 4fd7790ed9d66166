/*
 * Shows traffic pictures as swipeable pages with spoken descriptions and leaves for mode A after a
 * period without activity. onInit binds the widgets and listeners first. initData then decodes the
 * pictures, refreshes the first page and starts a background thread that watches vehicle speed.
 * Background threads poll the voice API and the shared flags mIsNotTouch, mIsOnePicPlaying and
 * mBReturnMapListener, and they act by posting to UIHandler. onDestroy clears those flags to end
 * the threads. Any touch, drag or page change reschedules the delayed return message.
 */
package com.belbetra.cm.ui.tmcanswer.mode;

import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTMCAnswerUtil;
import com.belbetra.cm.util.CldZoomImageView;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.List;

public class CldModeT4 extends BaseHFModeFragment{
	private final int					WIDGET_ID_BTN_RIGHT		= 1;
	/**
	 * Each retrunToMap call removes this message and posts it again, so it fires only after
	 * mReturnTime seconds with no further rescheduling.
	 */
	private final int					MSG_ID_TIME_TO_RETURN	= 100;//timeCount延时发的消息，进地图
	/**
	 * Carries the current page index in obj; the handler moves to the page after it.
	 */
	private final int 					MSG_ID_PLAY_NEXT   		= 101;
	private final int					MSG_ID_VOICE				= 102;
	private HFLabelWidget				mLblTitle;				//图片标题
	/**
	 * Seconds; multiplied by 1000 when the delay is posted.
	 */
	private int							mReturnTime				= 8;
	private int							mType					= 0;
	private List<String>				mLstDesc;
	/**
	 * Picture count read at init. It sizes mLstIsPlay and bounds the decode and auto-advance
	 * loops.
	 */
	private int							mSize					= 0;
	private int							mGetSize				= 0;
	private List<Bitmap>				mLstBitmap				= new ArrayList<Bitmap>();
	private HFViewPagerWidget			mPagerWidget;
	private HFImageWidget				imgDescribe;
	private HFLabelWidget 				mLblDescribe1;
	private UIHandler					mHandler;
	private HMIOnClickLinstener		mListener;
	/**
	 * Cleared by any touch and when the last page is reached. Clearing it ends the auto-advance
	 * thread and makes the handler ignore MSG_ID_PLAY_NEXT.
	 */
	private boolean						mIsNotTouch				= true;
	/**
	 * One entry per picture, set once that page's description has been spoken so that revisiting
	 * the page stays silent.
	 */
	private boolean[]					mLstIsPlay;
	
	/**
	 * Collapsed height and top of the description layer, taken from its initial bound. The
	 * expanded values below stay 0 until the first layout pass sets them.
	 */
	private int							mMinHeight				= 0;
	private int							mMaxHeight				= 0;
	private int                 		mMinTop                             = 0;
	private int                 		mMaxTop                             = 0;
	private	int							mDescLineNum			= 0;
	/**
	 * While true, the speed monitor keeps the return timer cancelled so that the single-picture
	 * descriptions can finish being read.
	 */
	private boolean 					mIsOnePicPlaying	    = false;
	private boolean  					mBReturnMapListener     = true;
	@Override
	protected String getModeName() {
		return "T4.lay";
	}
	
	@Override
	protected boolean onInit() {
		// Controls must exist first because initData uses the handler, pager and labels.
		initControls();
		initData();
		return super.onInit();
	}

	private void initData() {
		CldProgress.showProgress(new CldProgress.CldProgressListener() {//显示正在路况
			
			@Override
			public void onCancel() {
				HFModesManager.returnMode();
			}
		});
		mType=getIntent().getIntExtra("type", 1);//暂时没用
		mLstDesc=CldTMCAnswerUtil.getTMCDescList();
		// A null picture list counts as zero pictures.
		mSize=(CldTMCAnswerUtil.getTMCPicList()==null)?0:CldTMCAnswerUtil.getTMCPicList().size();
		mGetSize=0;
		if (mSize > 0) {
			mLstIsPlay = new boolean[mSize];
		}
		
		//这个时候已经获取到数据了，要显示图片了
		getTMCImg();
		returnToMapListener();
		//TMC
        CldKfriendsReportApi.getInstance().reportTask(1007);
        
	}
	
	@Override
	protected boolean initControls() {
		mHandler = new UIHandler(this);
		mListener = new HMIOnClickLinstener();
		setListener(mListener);
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
	    mLblTitle = getLabel("lblTitle");
	    mLblDescribe1=getLabel("lblDescribe1");
		mLblTitle.setVisibility(View.INVISIBLE);
		getButton("btnLeft").setVisible(false);
		mPagerWidget = (HFViewPagerWidget) CldModeUtils.findWidgetByName(this, "PageControl1");
		HFLayerWidget layDescribe = findLayerByName("layDescribe");
		imgDescribe=getImage("imgDescribe");
		mMinHeight = layDescribe.getBound().getHeight();
		mMinTop = layDescribe.getBound().getTop();	
		final TextView tvDesc = (TextView) mLblDescribe1.getObject();	
		tvDesc.setSingleLine(false);
	
		/**
		 * 监听文本框初始化完成, 计算描述展开后的最大高度
		 * */
		tvDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int countlines = tvDesc.getLineCount();
				int heightPerline = tvDesc.getLineHeight();	
				// With more than two lines, the label grows by (lines − 1) line heights and the
				// maximum top moves up by the same amount, so the layer expands upward. For
				// example, 4 lines of 30 px add 90 px.
				if(countlines > 2){
					HFWidgetBound widgetBound = mLblDescribe1.getBound();
					int heightNow = widgetBound.getHeight();
					widgetBound.setHeight(heightNow + (countlines - 1) * heightPerline);
					mLblDescribe1.setBound(widgetBound);
					mMaxHeight = mMinHeight + (countlines - 1) * heightPerline;
					mMaxTop = mMinTop - (countlines - 1) * heightPerline;
				}
				else{
					mMaxHeight = mMinHeight;
					mMaxTop = mMinTop;
				}
				// Removed after its first run, so the label grows only once.
				tvDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		layDescribe.setOnTouchListener(new HMIOnTouchListener());
		if (mPagerWidget != null) {
			mPagerWidget.setAdapter(new HMIPagerAdapter());
			//页面切换时更新标题、描述并播报
			mPagerWidget.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// The title is 1-based: page 0 of 3 bitmaps shows 1/3.
					int index = arg0 + 1;
					int size = mLstBitmap.size();
					if (mLblTitle != null) {
						if (mSize > 1) {
							mLblTitle.setVisibility(View.VISIBLE);
							mLblTitle.setText(index + "/" + size);
						}else {
							mLblTitle.setVisibility(View.INVISIBLE);
						}
					}
					// The description is spoken only on the first visit to a page, and then a
					// watcher starts to advance once the speech ends.
					if (!mLstIsPlay[arg0]) {
						mLstIsPlay[arg0] = true;
						CldModeUtils.PlayVoice(mLstDesc.get(arg0), 0);
						isPlayvoiceListener(arg0);
					}
					
					mLblDescribe1.setVisibility(View.VISIBLE);
					mLblDescribe1.setText(mLstDesc.get(arg0));
					retrunToMap();
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) { }

				@Override
				public void onPageScrollStateChanged(int arg0) { }
			});
		}
		// Returns false so the pager still handles the gesture; the touch only stops auto-advance
		// and restarts the timer.
		mPagerWidget.getObject().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mIsNotTouch = false;
				retrunToMap();
				return false;
			}
		});
		getRootView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				retrunToMap();
				mIsNotTouch = false;
				return false;
			}
		});
		
		return true;
	}

	/**
	 * Supplies one page per decoded bitmap and fills each page layer with a zoomable image.
	 */
	private class HMIPagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
		/**
		 * @return the count
		 */
		@Override
		public int getCount() {
			// The page count follows the decoded bitmaps, not mSize.
			if (mLstBitmap == null) {
				return 0;
			}
			return mLstBitmap.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			HFLayerWidget layoutview = (HFLayerWidget) view;
			HFImageWidget imageview = (HFImageWidget) layoutview.findWidgetByName("imgBrief");
			if (imageview != null) {
				if(mLstBitmap!=null && mLstBitmap.size()>position){
					showTmcImage(layoutview, position);
				}
			}
			return layoutview;
		}
	}
	
	/** 
	 * 识别zoomImageView
	 * @param layoutview
	 * @param index
	 */
	private void showTmcImage(HFLayerWidget layoutview, final int index) {
		// Clears earlier content so that a reused page layer holds a single zoom view.
		if (layoutview.getChildCount() > 0)
			layoutview.removeAllViews();
		layoutview.setVisible(true);
		CldZoomImageView imageView = new CldZoomImageView(getContext());
		// The zoom view matches the page layer's size, or fills the parent when the layer has no
		// layout params.
		ViewGroup.LayoutParams params = layoutview.getLayoutParams();
		if (params == null) {
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			imageView.setLayoutParams(new ViewGroup.LayoutParams(params.width, params.height));
		}
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setShowType(2);
		imageView.setImageBitmap(mLstBitmap.get(index));
		imageView.setCldZoomTouchListener(new CldZoomImageView.ZoomTouchListener() {
			@Override
			public void onTouch(View v, MotionEvent event) {
				retrunToMap();
				mIsNotTouch = false;
			}
		});
		layoutview.addView(imageView);
	}

	class HMIOnClickLinstener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// The right button leaves at once for mode A, the same target as the timeout.
			if (widget.getId() == WIDGET_ID_BTN_RIGHT) {
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
			}
		}
	}
	
	private void getTMCImg() {
		for (int i = 0; i < mSize; i++) {
			// Each picture is decoded with default options. Bitmap i is shown on the same page as
			// description i.
			Bitmap bit = CldTMCAnswerUtil.getBitmapFromBytes(CldTMCAnswerUtil.getTMCPicList().get(i), null);
			mLstBitmap.add(bit);
		}
		// All pictures are decoded on this call before the view is refreshed.
		refreshView();
	}
	
	/**
	 * 用户点击或读图片说明
	 * @param postion
	 */
	private void isPlayvoiceListener(final int postion) {
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				// Polls every 100 ms. When the next page has not been spoken and the voice is
				// idle, it posts MSG_ID_PLAY_NEXT. When the page change marks the next page as
				// spoken, this thread stops posting. On the last page it clears mIsNotTouch, which
				// ends the loop.
				while (mIsNotTouch) {
					if (postion < mSize - 1) {
						if (!mLstIsPlay[postion + 1]) {
							if (!CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
								//播放结束 下一张图 
								Message message = mHandler.obtainMessage();
								message.obj = postion;
								message.what = MSG_ID_PLAY_NEXT;
								mHandler.sendMessage(message);
								retrunToMap();
							}
						}
					}else {
						mIsNotTouch=false;
					}
					CldTask.sleep(100);
				}
			}
		});
	}

	/** 对于只有一张图的情况, 依次播放后续的描述 */
	private void playThisPicNextDesc() {
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				// Starts at 0 because refreshView already spoke description 0. Each time the voice
				// goes idle, the next description is spoken. With 3 descriptions it speaks 1 and
				// then 2, and the flag is cleared at index 2.
				int pos = 0;
				while(mIsOnePicPlaying){//就一张图片的时候
					if(pos < mLstDesc.size() - 1){ //当前没有播到最后一个描述
							if(!CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()){ 	//当前没有在播
									++ pos;
									CldModeUtils.PlayVoice(mLstDesc.get(pos), 0);
									retrunToMap();
								}
					}
					else{
						mIsOnePicPlaying = false;
						retrunToMap();
					}
					CldTask.sleep(100);
				}
			}
		});
		
	}
	/**
	 * 收到第一张图片，这个地方有两种情况，一个是图片的张数刚好为一页，一个是图片的张数为多页
	 */
	private void refreshView() {

		// Hides the progress dialog shown in initData.
		CldProgress.cancelProgress();
		mPagerWidget.setCurrentItem(0);
		int size = mLstBitmap.size();
		if (mLblTitle != null) {
			if (mSize > 1) {
				mLblTitle.setVisibility(View.VISIBLE);
				mLblTitle.setText(1 + "/" + size);
			}else {
				mLblTitle.setVisibility(View.INVISIBLE);
			}
		}
		// With several pictures, each page shows its own description and auto-advances. With one
		// picture, all descriptions are joined with newlines on one label and read in turn by
		// playThisPicNextDesc.
		if (mSize > 1) {
			if (!mLstIsPlay[0]) {
				mLstIsPlay[0] = true;
				CldModeUtils.PlayVoice(mLstDesc.get(0), 0);
				isPlayvoiceListener(0);
			}
			mLblDescribe1.setVisibility(View.VISIBLE);
			mLblDescribe1.setText(mLstDesc.get(0));
		}
		else if(mSize == 1){
			if (!mLstIsPlay[0]) {
				mLstIsPlay[0] = true;
			  	mIsOnePicPlaying = true;
			  	CldModeUtils.PlayVoice(mLstDesc.get(0), 0);
				playThisPicNextDesc();
			}
			StringBuffer strDesc = new StringBuffer();
			for(int i = 0; i < mLstDesc.size(); i ++){
				strDesc.append(mLstDesc.get(i) + "\n");
			}
			mLblDescribe1.setText(strDesc.toString());//就一页，显示全部描述
		}
		// Notifies the pager after the bitmaps are in the list so that the adapter count includes
		// them.
		mPagerWidget.notifyDataChanged();
		retrunToMap();
	}
	
	
	private boolean isGpsValid() {
		return CldGuideRecord.getInStance().isLocFInish() || CldLocator.isGpsValid();
	}
	
	private void retrunToMap() {
		// The old message is removed before posting so that only one return is pending.
		mHandler.removeMessages(MSG_ID_TIME_TO_RETURN);
		mHandler.sendEmptyMessageDelayed(MSG_ID_TIME_TO_RETURN, mReturnTime * 1000);
	}
	//后台线程监听车速，满足条件时定时返回地图
	private void returnToMapListener() {
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				boolean isSetTime = false;
				while (mBReturnMapListener) {
					// 本地GPS 定位点信息
					CldLocator.GPSInfo locInfo = CldLocator.getGpsInfo();
					// The timer stays cancelled while there is no GPS info, the speed is 8 or
					// less, voice is playing or single-picture reading runs. Once those conditions
					// clear, isSetTime posts the timer once instead of on every 500 ms poll.
					if (locInfo == null || 
							locInfo.dSpeed <= 8 || CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying() || mIsOnePicPlaying) {
						mHandler.removeMessages(MSG_ID_TIME_TO_RETURN);
						isSetTime = false;
					}
					else if (!isSetTime) {
						// 消息没发送并且车的速度大于8m/s ， 则启动定时返回地图
						isSetTime = true;
						// 移除所有
						mHandler.removeMessages(MSG_ID_TIME_TO_RETURN);
						mHandler.sendEmptyMessageDelayed(MSG_ID_TIME_TO_RETURN, mReturnTime*1000);
					}
					CldTask.sleep(500);// 延时0.5秒查询全局变量
				}
			}
		});
	}
	/**
	 * Handles the timeout and auto-advance messages posted by the timer and the background
	 * threads.
	 */
	class UIHandler extends BaseUIHandler<CldModeT4> {
		protected UIHandler(CldModeT4 mode) {
			super(mode);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CldModeT4 mode = get();
			// A null mode means the fragment is gone, and the message is ignored.
			if (null == mode) {
				return;
			}
			switch (msg.what) {
			case MSG_ID_TIME_TO_RETURN:
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				break;
			case MSG_ID_PLAY_NEXT:
				// The advance is dropped if the user has touched the screen since the message was
				// posted.
				if (mIsNotTouch) {
					int position = (Integer) msg.obj;
					mPagerWidget.setCurrentItem(position + 1);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clearing these flags ends every background loop on its next poll. Removing the pending
		// return stops it from firing after destruction.
		mIsNotTouch = false;
		mIsOnePicPlaying = false;
		mBReturnMapListener = false;
		if (mHandler != null) {
			mHandler.removeMessages(MSG_ID_TIME_TO_RETURN);
		}
		CldModeUtils.PlayVoice("。", 0);
		super.onDestroy();
	}
	
	/**
	 * Drag handle that resizes the description layer and its background image together.
	 */
	class HMIOnTouchListener implements View.OnTouchListener {
		int y1 = 0, y2 = 0;//y1 按下的时候， y2 移动时候
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HFLayerWidget layer = (HFLayerWidget) v;
			int action = event.getAction();
			// Dragging up (y2 less than y1) grows the layer by y1 − y2 and raises its top by the
			// same amount, clamped to the min and max bounds. For example, height 100 with max 190
			// and a 30 px drag up gives 130. y1 is reset on each move, so the deltas are
			// incremental.
			switch (action) {
				case MotionEvent.ACTION_DOWN: y1 = (int)event.getRawY(); retrunToMap(); break;//拿到屏幕触点的y坐标
				case MotionEvent.ACTION_MOVE: 
					y2 = (int)event.getRawY();
					HFWidgetBound newBound = layer.getBound();
					if(newBound.getHeight() + (y1 - y2) > mMaxHeight){
						newBound.setTop(mMaxTop);
						newBound.setHeight(mMaxHeight);
						layer.setBound(newBound);
						imgDescribe.setBound(newBound);
					}
					else if(newBound.getHeight() + (y1 - y2) < mMinHeight)
					{
						newBound.setTop(mMinTop);
						newBound.setHeight(mMinHeight);
						layer.setBound(newBound);
						imgDescribe.setBound(newBound);
					}
					else
					{
						newBound.setTop(newBound.getTop() - (y1 - y2));
						newBound.setHeight(newBound.getHeight() + (y1 - y2));
						layer.setBound(newBound);
						imgDescribe.setBound(newBound);
					}
					y1 = y2;
					retrunToMap();
					break;
				case MotionEvent.ACTION_UP: retrunToMap(); break;
			}
			// Consumes every event so the whole drag sequence keeps reaching this listener.
			return true;
		}
		
	}
	
		
	@Override
	protected boolean initLayers() {
		return false;
	}
}
