/*
 * Drives a route-planning screen where the user picks a start, an optional via point and a
 * destination, browses a paged list of past drives, and starts a route calculation. onInit runs
 * initData, initControls, initLayers, the subclass refreshPreferences and then initPointData,
 * which restores points cached in CldRouteCacheUtil. Every point change goes through setStarted,
 * setPassed or setDestination, so the fields and button texts stay in step. normalPlan records in
 * operation whether navigation should follow. When the engine's messages arrive,
 * HMIOnMessageListener reads operation to decide between entering navigation and opening mode A2.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedListner;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldAnimationUtil;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.guide.GuideSharePreUtils.GuideType;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil.ClickComAdressListener;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划
 * id:R1
 */
public abstract class CldModeLibR1 extends BaseHFModeFragment implements CldProgressListener, ICldMessageCallBack {
	/**
	 * Built in initData: mArrowAnim turns 180 to 359 and is started in onFinish, mArrowReverseAnim
	 * turns 0 to 180 and is started in onBegin, and gpsLocAni turns 0 to 359 and runs while a page
	 * is loading.
	 */
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;
	private RotateAnimation gpsLocAni;

	/**
	 * A null mPassed means no via point is chosen; normalPlan sends a via list with zero or one
	 * entry.
	 */
	protected HPRPPosition mStarted;
	protected HPRPPosition mDestination;
	protected HPRPPosition mPassed;
	
	/**
	 * Ids are tied to layout names in initControls and initLayers and matched in the switch of
	 * HMIONCtrlClickListener.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_RIGHT = 2;
	private final int WIDGET_ID_BTN_ADD = 3;
	private final int WIDGET_ID_BTN_ORIGIN = 4;
	private final int WIDGET_ID_BTN_DESTINATION = 5;
	private final int WIDGET_ID_BTN_SWAP = 6;
	protected final int WIDGET_ID_BTN_SHOTTEST = 7;
	private final int WIDGET_ID_BTN_THROUGH = 8;
	private final int WIDGET_ID_LAY_LIST = 9;
	private final int WIDGET_ID_LAYER_HELP = 10;
	private final int WIDGET_ID_IMG_HELP = 11;
	
    /**
     * Filled in initData; the setters read their tip strings from it, so initData must run before
     * any setter.
     */
    private Resources mReources;
    /**
     * 1 is start, 2 is via point, 3 is destination; it is set before the POI picker opens and read
     * by OnPoiSelectedListner to pick which slot to fill.
     */
    private int pointSelectType;
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    /**
     * The 1-based history page loaded last; LOADMORE raises it and lowers it again when the next
     * page has no data.
     */
    private int pageIndex = 1;
    /**
     * Set in onPostExecute once no further page exists; nothing in this class clears it again.
     */
    private boolean isLoadEnd = false;
    /**
     * History rows sit at list positions 2 and up, so position p maps to mHisList index p - 2.
     */
    private List<HPHistoryPositionItem> mHisList = new ArrayList<HPHistoryPositionItem>();
    /**
     * 1 means plan only and 2 means plan then navigate; normalPlan sets it and the 2022 message
     * case reads it.
     */
    private int operation = 1;
    /**
     * Whether the via row is shown; exchangeIsUseThough keeps the widget offsets matching it.
     */
    private boolean isHasTorough = false;
    private HFExpandableListWidget mListWidget;
    private HFLabelWidget lblPull;
    private HFImageWidget imgPull;
    /**
     * Original left edges of the footer label and image, so the label can be moved into the
     * image's place when the image is cleared at the end of the list.
     */
    private int imgPullLeft = 0;
    private int lblPullLeft = 0;
    /**
     * NORMAL appends the current page, LOADMORE appends the next page, and REFRESH clears the list
     * and reloads the current page.
     */
    public class LOADDATA {
    	 public final static int NORMAL = 0;
         public final static int LOADMORE  = 1;
         public final static int REFRESH = 2;
	}
    /**
     * Back is acted on at key-up only if this screen also saw the key-down.
     */
    private boolean isClickBackDown =false;
    /**
     * From the intent extra; passed on to enterNaviGationMode when navigation starts.
     */
    private boolean exitNaviToA = false;
  
	@Override
	protected boolean onInit() {
		// The order matters: the setters in initPointData need mReources from initData, and its
		// delayed plan posts on mListWidget, which initLayers creates.
		initData();
		initControls();
		initLayers();
		refreshPreferences();
		CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 0);
		initPointData();
		CldSetting.put("lalcaltype", 0);
		boolean isShowHelp = true;
		// With no extras, the help overlay is allowed and exitNaviToA stays false.
		if(getIntent().getExtras() != null) {
			isShowHelp = getIntent().getExtras().getBoolean("isShowHelp", true);
			exitNaviToA = getIntent().getExtras().getBoolean("exitNaviToA", false);
		}
		// The overlay appears after a 1000 ms delay, and the guide flag is saved at that moment,
		// so it shows at most once while the stored flag holds.
		if (!GuideSharePreUtils.hasGuide(GuideType.R1_Guide) && isShowHelp) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getLayer(WIDGET_ID_LAYER_HELP).setVisible(true);
					GuideSharePreUtils.setGuide(GuideType.R1_Guide, true);
				}
			}, 1000);	
		} else {
			getLayer(WIDGET_ID_LAYER_HELP).setVisible(false);
		}	
		return super.onInit();
	}
	
	@Override
	protected boolean initControls() {
		// Engine messages go to HMIOnMessageListener and widget clicks go to mClickListener.
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_BTN_ADD, "btnAdd");
		bindControl(WIDGET_ID_BTN_ORIGIN, "btnOrigin");
		bindControl(WIDGET_ID_BTN_DESTINATION, "btnDestination");
		bindControl(WIDGET_ID_BTN_THROUGH, "btnThrough");
		bindControl(WIDGET_ID_BTN_SWAP, "btnSwap");
		bindControl(WIDGET_ID_BTN_SHOTTEST, "btnShortest");
		bindControl(WIDGET_ID_IMG_HELP, "imgHelp");
		
    	CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_ORIGIN), 1);		
		CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_DESTINATION), 1);
		CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_THROUGH), 1);
		
		return false;
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_LIST, "layList", true);
		bindLayer(WIDGET_ID_LAYER_HELP, "layHelp", false);
		// The list may be missing; all list setup is skipped then, but once the list exists the
		// footer's lblPull and imgPull are cast without checks.
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");
		mListAdapter = new ListAdapter();
		if (mListWidget != null) {
			mListWidget.setAdapter(mListAdapter);
			mListWidget.setPullUpEnable(true);
			mListWidget.setPullDownEnable(false);
			mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
			mListWidget.setOnItemLongClick(new OnItemLongClickListener());
			mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());	
       
			 View v = mListWidget.getFootorView();
			 HFLayerWidget footerLayer =  (HFLayerWidget) v;
			 lblPull = (HFLabelWidget) footerLayer.findWidgetByName("lblPull");
			 imgPull = (HFImageWidget) footerLayer.findWidgetByName("imgPull");	
			 // Captured before any change, because onPostExecute later moves the label to one of
			 // these two positions.
			 lblPullLeft = lblPull.getBound().getLeft();
			 imgPullLeft = imgPull.getBound().getLeft();				
			 // The footer stays hidden until the first load finds out whether more pages exist.
			 v.setVisibility(View.GONE);
             // Runs asynchronously; rows appear only when onPostExecute has filled mHisList.
             loadHistoryData(LOADDATA.NORMAL);
		}

		return false;
	}
	

	/**
	 * A cached start wins; otherwise the current location becomes the start only if no destination
	 * or via point is cached and a first fix exists. Example: only a destination is cached, so the
	 * start stays null and its button shows the tip text.
	 */
	private void initPointData() {
		if (null != CldRouteCacheUtil.mStarted) {
			mStarted = CldRouteCacheUtil.mStarted;
			setStarted(mStarted);
		} else if (CldRouteCacheUtil.mDestination == null && CldRouteCacheUtil.mPassed == null) {
			if (CldNaviCtx.isFirstLocSuccess()) {
				mStarted = CldModeUtils.getLocPosition();
				setStarted(mStarted);
			}
		}
		if (null != CldRouteCacheUtil.mDestination) {
			mDestination = CldRouteCacheUtil.mDestination;
			setDestination(mDestination);
		}
		if (null != CldRouteCacheUtil.mPassed) {
			// This branch does not call exchangeIsUseThough, so no widgets are moved here.
			isHasTorough = true;
			mPassed = CldRouteCacheUtil.mPassed;
			setPassed(mPassed);
			CldUiRouteUtil.isPlanedEmpty(this, isHasTorough, false);
			HFImageListWidget imgAdd = getImageList("imgAdd");
			HFDynamicDrawable imgAddRed = new HFDynamicDrawable(imgAdd,
					43890, false, null);
			HFDynamicDrawable imgAddGrey = new HFDynamicDrawable(imgAdd,
					43900, false, null);
			if (isHasTorough) {
				imgAdd.resetStateListDrawable(imgAddGrey, imgAddGrey, imgAddGrey, imgAddGrey);
			} else {
				imgAdd.resetStateListDrawable(imgAddRed, imgAddRed, imgAddRed, imgAddRed);
			}
		} else {
			// No cached via point: the via row is hidden and, with isRefresh true, the widgets
			// below move up by its height.
			exchangeIsUseThough(false, true);
		}
		// The caller can request an immediate plan with selectRoute; it is posted 200 ms later on
		// the list view, and only if the list exists.
		if ((getIntent().getExtras() != null) && getIntent().getExtras().getBoolean("selectRoute", false)){
			final boolean isNavi = getIntent().getExtras().getBoolean("isNavi", false);	
			if (null != mListWidget) {
			  mListWidget.getObject().postDelayed(new Runnable() {				
				@Override
				public void run() {
					normalPlan(false, isNavi);
				}
			  }, 200);
			}
		}
		changeStartOrDestinationOrThroughStatus();
	}
	
    @Override
    protected boolean onReEnter() {
    	// On return the preferences are re-read and the current history page replaces the list.
    	refreshPreferences();
    	loadHistoryData(LOADDATA.REFRESH);
    	return super.onReEnter();
    }
    @Override
	public void onResume() {
		CldCallNaviUtil.checkoutCallNaviMsg();
 		super.onResume();
 	} 
    
    /**
     * The database query runs on the thread pool and changes pageIndex there. Example: pageIndex 1
     * with LOADMORE checks page 2; if that page is empty, pageIndex returns to 1, null comes back
     * and the list is left unchanged.
     */
    private void loadHistoryData(final int type) {
    	new AsyncTask<Void, Integer, List<HPHistoryPositionItem>>(){

			@Override
			protected List<HPHistoryPositionItem> doInBackground(Void... params) {
				switch (type) {
				case LOADDATA.NORMAL:
					if (CldRouteHistoryDB.isHasData(pageIndex)) {
						return CldRouteHistoryDB.getDirveHistoryList(pageIndex,false);
					}
					break;
				case LOADDATA.LOADMORE:
					pageIndex++;
					if (CldRouteHistoryDB.isHasData(pageIndex)) {
						return CldRouteHistoryDB.getDirveHistoryList(pageIndex,false);
					} else {
						pageIndex--;
					}
					break;
				case LOADDATA.REFRESH:
					if (CldRouteHistoryDB.isHasData(pageIndex)) {
						return CldRouteHistoryDB.getDirveHistoryList(pageIndex,true);
					}
					break;
				default:
					break;
				}			
				return null;
			}
			@Override
			protected void onPostExecute(List<HPHistoryPositionItem> result) {
				// The fragment may have lost its activity by the time the query finishes, so the
				// UI is not touched.
				if (getActivity() == null || mListWidget == null) {
					return;
				}
				if (LOADDATA.REFRESH == type && mHisList.size() > 0) {
					mHisList.clear();
				}
				if (result != null) {
					mHisList.addAll(result);
				}		
				// Row types: 0 for the header row, 1 for row 1, and 2 for each history row.
				// Example: 3 items give {0,1,2,2,2}, five rows, the same as getGroupCount.
				int[] indexs = new int[mHisList.size() + 2];
				indexs[0] = 0;
				indexs[1] = 1;
				for (int i = 0; i < mHisList.size(); i++) {
					indexs[i + 2] = 2;
				}			
				mListWidget.setGroupIndexsMapping(indexs);			
				mListWidget.notifyDataChanged();
                HFWidgetBound bound = lblPull.getBound();
                // If the next page has no data, the footer shows load_end without an arrow and the
                // label moves to the image's left edge.
                if (!CldRouteHistoryDB.isHasData(pageIndex+1)) {	
                	lblPull.setText(getResources().getString(R.string.load_end));
                 	imgPull.setImageDrawable(null);
                 	bound.setLeft(imgPullLeft);
                 	isLoadEnd = true;
                 } else {
                 	bound.setLeft(lblPullLeft);
                 }
                lblPull.setBound(bound);                
				 View foot = mListWidget.getFootorView();
				 // The footer shows only while the list is non-empty and more pages may follow.
				 if(mHisList.size()!=0&&!isLoadEnd) {
					 foot.setVisibility(View.VISIBLE);
				 } else {
					 foot.setVisibility(View.GONE);
				 }
			}
    		
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }   
    
    
    private void initData() {
    	mReources = getActivity().getResources();
    	mArrowAnim = CldAnimationUtil.loadRouteOnce(180, 359);
		mArrowReverseAnim = CldAnimationUtil.loadRouteOnce(0, 180);
		gpsLocAni = CldAnimationUtil.loadRouteAlways(0, 359);
    }
    
    /**
     * 控制途径点的显示和隐藏
     * @param isHasTorough
     * @param isRefresh
     */
	private void exchangeIsUseThough(boolean isHasTorough, boolean isRefresh) {
		this.isHasTorough = isHasTorough;
		HFButtonWidget btnThrough = getButton(WIDGET_ID_BTN_THROUGH);
		int height = btnThrough.getBound().getHeight();
		btnThrough.setVisible(isHasTorough);
		HFImageListWidget imgAdd = getImageList("imgAdd");
		HFDynamicDrawable imgAddRed = new HFDynamicDrawable(imgAdd,
				43890, false, null);
		HFDynamicDrawable imgAddGrey = new HFDynamicDrawable(imgAdd,
				43900, false, null);
		if (isHasTorough) {
			imgAdd.resetStateListDrawable(imgAddGrey, imgAddGrey, imgAddGrey, imgAddGrey);
		} else {
			imgAdd.resetStateListDrawable(imgAddRed, imgAddRed, imgAddRed, imgAddRed);
		}
		int moveY = isHasTorough ? height : -height; 
		if (!isRefresh) {
			moveY = isHasTorough ? 0 : -height;
		}
		CldModeUtils.moveWidgetY(moveY / 2, true, false, getImageList("imgAdd"), getImageList("imgSwap"), getButton(WIDGET_ID_BTN_SWAP));
		CldModeUtils.moveWidgetY(moveY, true, false, getButton(WIDGET_ID_BTN_DESTINATION), getImageList("imgDestination"), getLayer("layShortest"));
		CldModeUtils.moveWidgetY(moveY, false, true, getLayer("layRoutePlan"));
		// The list layer and list get moveY with one flag pair and -moveY with the other, while
		// layRoutePlan gets only the second call.
		CldModeUtils.moveWidgetY(moveY, true, false, getLayer(WIDGET_ID_LAY_LIST), mListWidget);
		CldModeUtils.moveWidgetY(-moveY, false, true, getLayer(WIDGET_ID_LAY_LIST), mListWidget);
		// 有无途径点，删除线显示与否
		CldModeUtils.setWidgetVisible(isHasTorough, getImage("imgFrom1"));
		// Hiding the row also drops the via point, so normalPlan will not send it.
		if (!isHasTorough) {
			setPassed(null);
		}
		CldUiRouteUtil.isPlanedEmpty(this, isHasTorough, false);
		changeStartOrDestinationOrThroughStatus();
	}
	
	/**
	 * 起点，终点切换
	 */
	private void exchangeStartAndDestination() {
		// The via point is untouched. A destination named "目的地" is renamed "我的位置" in place before
		// it becomes the start; a null on either side makes that button show its tip.
		HPRPPosition tmpStart = mStarted;
		HPRPPosition tmpDestination = mDestination;
		if (tmpDestination != null && "目的地".equals(tmpDestination.uiName)) {
			tmpDestination.uiName = "我的位置";
		}
		setStarted(tmpDestination);
		setDestination(tmpStart);
		changeStartOrDestinationOrThroughStatus();
	}

	/**
	 * 设置起点
	 * @param points
	 */
	private void setStarted(HPRPPosition points) {
		// Text falls back to the start tip when the point is null and to "地图上的点" when the name is
		// empty; setPassed and setDestination have no empty-name case.
		mStarted = points;
		HFButtonWidget button = getButton(WIDGET_ID_BTN_ORIGIN);
		if (button != null) {
			if (null == mStarted) {
				button.setText(mReources.getString(R.string.mode_m1_label_tips_started));
			} else if ("".equals(mStarted.uiName)) {
				button.setText("地图上的点");
			} else {
				button.setText(mStarted.uiName);
			}
		}
	}
	/**
	 * 补全点信息
	 */
	private void checkStarted() {
		if (mStarted == null) {
			return;
		} else {
			// A start named "我的位置" is replaced by a fresh location, so planning uses where the
			// device is now rather than stored coordinates.
			if ("我的位置".equals(mStarted.uiName)) {
				mStarted = CldModeUtils.getLocPosition();
			} else {
				return;
			}
		}
	}

	/**
	 * 设置途径点
	 * @param points
	 */
	private void setPassed(HPRPPosition points) {
		mPassed = points;
		HFButtonWidget button = getButton(WIDGET_ID_BTN_THROUGH);
		if (button != null) {
			button.setText(null == mPassed ? mReources.getString(R.string.mode_m1_label_tips_passed) : mPassed.uiName);
		}
	}
	/**
	 * 设置结束点
	 * @param points
	 */
	private void setDestination(HPRPPosition points) {
		mDestination = points;
		HFButtonWidget button = getButton(WIDGET_ID_BTN_DESTINATION);
		if (button != null) {
			button.setText(null == mDestination ? mReources.getString(R.string.mode_m1_label_tips_destination)
					: mDestination.uiName);
		}
	}

	/**
	 * 基本算路
	 */
	private void normalPlan(boolean empty ,boolean isNavi) {
		// Only the right button passes empty as true. When isPlanedEmpty reports missing points,
		// nothing is calculated. The result arrives later as messages in HMIOnMessageListener.
		checkStarted();
		if (isNavi) {
			operation = 2;
		} else {
			operation = 1;
		}
		changeStartOrDestinationOrThroughStatus();
		if (CldUiRouteUtil.isPlanedEmpty(this, isHasTorough, empty)) {
			return;
		}	
		ArrayList<HPRPPosition> passeds = new ArrayList<HPRPPosition>();
		if (mPassed != null) {
			passeds.add(mPassed);
		}	
		if (operation == 2) {	
			// This is the navigation path: it passes the stored route preference along with fixed
			// arguments.
			CldDriveRouteUtil.calRoute(mStarted, mDestination, passeds, null, CldRoutePreUtil.getPreference(),
					3, false, true);
			CldNvStatistics.onEvent("eGoRoute_Event", "eGoNavi_NaviValue");
		} else {
			CldDriveRouteUtil.calRoute(mStarted, mDestination, passeds);
		}
	}

	@Override
	protected boolean onClose() {
		// Clears the shared CldUiRouteUtil flag when the screen closes.
		CldUiRouteUtil.isUseParam = false;
		return super.onClose();
	}

	@Override
	public void onCancel() {
		// Cancels any route plan in progress.
		CldDriveRouteUtil.cancleRoutePlan();
	}

	private void changeStartOrDestinationOrThroughStatus() {
		HFButtonWidget w = getButton(WIDGET_ID_BTN_ORIGIN);
		HFImageListWidget icon = getImageList("imgOrigin");
		// The last argument, 1, 2 or 3, uses the same numbering as pointSelectType.
		CldUiRouteUtil.refreshImgAndText(mReources, w, icon, mStarted, 1);
		w = getButton(WIDGET_ID_BTN_THROUGH);
		icon = getImageList("imgThrough");
		CldUiRouteUtil.refreshImgAndText(mReources, w, icon, mPassed, 2);
		w = getButton(WIDGET_ID_BTN_DESTINATION);
		icon = getImageList("imgDestination");
		CldUiRouteUtil.refreshImgAndText(mReources, w, icon, mDestination, 3);

	}

    protected abstract void refreshPreferences();

	@Override
	protected boolean onMessageProc(HPWidgetEventArgument argument) {
		// 返回键按下
		if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the down event is recorded; action waits for the matching up event.
			isClickBackDown = true;
			return true;
		} else if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键抬起
			if (isClickBackDown) {
				CldUiRouteUtil.dealClickBack();
			} 
			isClickBackDown = false;
			return true;
		}
		return false;
	}
	
	 /**
	  * 算路消息回调监听
	  */
	protected class HMIOnMessageListener implements HFOnMessageInterface {
		 @Override
		public void OnHandleMessage(Context context, Message msg) {
			// 2021 shows the start toast, 2023 the failure toast, 2213 and 2214 close the progress
			// dialog before their call-navi steps, 2246 redraws the list, and 2274 adds mode F3
			// with type 2.
			switch (msg.what) {
			case 2021: {
				CldUiRouteUtil.showCalStartToast(CldModeLibR1.this);
			}
				break;
			case 2022: {
				if (getActivity() == null) {
					return;
				}
				CldDNPoiSearchUtil.clearDNData();
				// 添加途径点
				if (CldDriveRouteUtil.getFramePassed() == null) {
					CldRouteCacheUtil.mPassed = null;
				} else {
					CldRouteCacheUtil.mPassed = CldDriveRouteUtil.getFramePassed();
				}
				CldProgress.cancelProgress();			
				// 算路成功
				if (operation == 2) {
					// 开始导航
					if (exitNaviToA) {
						CldModeUtils.enterNaviGationMode(1,true);
					} else {
						CldModeUtils.enterNaviGationMode(1);
					}
				} else {
					HFModesManager.createMode(CldNaviCtx.getClass("A2"));
				}
             	//导航评价引导用到
				CldGuideCommentUtils.addRecodeTimes();

			}
				break;
			case 2023: {
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
			}
				break;
			case 2213:{
				CldProgress.cancelProgress();
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				CldCallNaviUtil.PushCallNaviMsg();
			}
				break;
			case 2214: {
				CldProgress.cancelProgress();
				CldCallNaviUtil.setCallNaviBindMobile();
			}
			break;	
			case 2246: {
				if(null != mListWidget) {
					mListWidget.notifyDataChanged();
				}
			}
				break;
				
			case 2274:
				Intent intent = new Intent();
				intent.putExtra("type", "2");
				intent.putExtra("isHaveLimit", false);
				HFModesManager.addMode(intent, CldNaviCtx.getClass("F3"));	
				break;
			case 2040:
				// msg.obj must hold an Integer index. A stored address needs a location fix and is
				// navigated to from the current position with no via point; otherwise the
				// set-address flow starts and returns here on success.
				int id = (Integer)msg.obj;
				if(CldComAddressUtil.checkHasDataByIndex(id)) {
					if (!CldNaviCtx.isFirstLocSuccess()) {
						CldLocationUtil.dealClickNoLoc();
						return;
					} 
					HPRPPosition des = CldComAddressUtil.getHPRPPositionByIndex(id);
					setStarted(CldModeUtils.getLocPosition());		
			        setPassed(null);
					setDestination(des);
					if (isHasTorough) {
						exchangeIsUseThough(false, true);
					} 
					normalPlan(false,true);
					CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_NaviValue");
				} else {
					CldComAddressUtil.clickComAdress(id, new ClickComAdressListener() {
						@Override
						public void onSuccess() {
							if(CldModeUtils.isTruckCarMode()) {
								HFModesManager.returnToMode("R1_h"); 
							} else {
								HFModesManager.returnToMode("R1"); 
							}
						}
						@Override
						public void onFailed() {		
						}
					});
					CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
				}
			break;
			}
		}
	}

    class OnPoiSelectedListner implements PoiSelectedListner {		
		@Override
		public void onPoiselected(PoiSelectedBean poiBean) {
			// The screen returns to R1, or R1_h in truck mode, before the null check, so a
			// cancelled pick also comes back here.
			if(CldModeUtils.isTruckCarMode()) {
				HFModesManager.returnToMode("R1_h"); 
			} else {
				HFModesManager.returnToMode("R1"); 
			}
			if (null == poiBean) {
				return;
			}
			HPRPPosition hprpPos = new HPRPPosition();
			HPWPoint point = new HPWPoint();
			// Navigation coordinates are used only when both are positive; otherwise the POI's own
			// position is used.
			if (poiBean.naviX > 0 && poiBean.naviY > 0) {
				point.x = poiBean.naviX;
				point.y = poiBean.naviY; 	
			} else {
				point.x = poiBean.getPoiX(); 
				point.y = poiBean.getPoiY();
			}	
			if (!TextUtils.isEmpty(poiBean.getPoiName())) {
				hprpPos.uiName = poiBean.getPoiName();
			} else {
				hprpPos.uiName = poiBean.getDisplayName();
			}
			hprpPos.setPoint(point);
          
			String myLocation = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
			// Picking "my location" for one slot clears any other slot that also holds it.
			// Example: if the destination is already my location and the start is set to my
			// location, the destination becomes null.
			if (pointSelectType == 1) { // 起点
				setStarted(hprpPos);
				if (poiBean.getPoiName().equals(myLocation)) {
					if (mPassed != null && mPassed.uiName.equals(myLocation)) {
						setPassed(null);
					}
					if (mDestination != null && mDestination.uiName.equals(myLocation)) {
						setDestination(null);
					}
				}
				CldNvStatistics.mRoute.StartPOIType = poiBean.getTypeCode();
				CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_SEARCH;
			} else if (pointSelectType == 2) { // 途径点
				setPassed(hprpPos);
				if (poiBean.getPoiName().equals(myLocation)) {
					if (mStarted != null && mStarted.uiName.equals(myLocation)) {
						setStarted(null);
					}
					if (mDestination != null && mDestination.uiName.equals(myLocation)) {
						setDestination(null);
					}
				}
				CldNvStatistics.mRoute.PassbyPOIType = poiBean.getTypeCode();
				CldNvStatistics.mRoute.PassbySelType = CldNvStatistics.POISELTYPE_SEARCH;
			} else if (pointSelectType == 3) { // 终点
				setDestination(hprpPos);
				if (poiBean.getPoiName().equals(myLocation)) {
					if (mStarted != null && mStarted.uiName.equals(myLocation)) {
						setStarted(null);
					}
					if (mPassed != null && mPassed.uiName.equals(myLocation)) {
						setPassed(null);
					}
				}
				CldNvStatistics.mRoute.EndPOIType = poiBean.getTypeCode();
				CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
			} 
            CldUiRouteUtil.isPlanedEmpty(getCurrentMode(), isHasTorough, false);
			changeStartOrDestinationOrThroughStatus();	
			// Plans automatically after 500 ms once start and destination exist and the via row is
			// hidden or filled; a shown but empty via row blocks it.
			if (mStarted != null && mDestination != null &&
					!(isHasTorough && mPassed == null)) {
               Handler handler =	new Handler();
               handler.postDelayed(new Runnable() {			
				@Override
				public void run() {
					normalPlan(false,false);
				}
			}, 500);				
			}
		}
	}
    
	protected class HMIONCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // onClickPrimary gets the first chance at a click, and true consumes it.
            if (onClickPrimary(widget)) {
                return;
            }
            switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT: // 返回按钮
				CldUiRouteUtil.dealClickBack();
				break;
			case WIDGET_ID_BTN_RIGHT: // 直接算路
				normalPlan(true,false);
				break;
			case WIDGET_ID_BTN_ADD: 
				// Toggles the via row, and hiding it clears the via point.
				exchangeIsUseThough(!isHasTorough, true);
				break;
			case WIDGET_ID_BTN_ORIGIN:
				pointSelectType = 1;
				CldSelectPoiUtil.getInstance().getRoutePoiSelected(1, 0, new OnPoiSelectedListner(), (mStarted != null) ? mStarted.uiName : "");
				CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
				break;
			case WIDGET_ID_BTN_DESTINATION:
				pointSelectType = 3;
				// Only the destination button saves the current points to the cache before opening
				// the picker.
				CldRouteCacheUtil.saveRouteData(mStarted, mPassed, mDestination);
				CldSelectPoiUtil.getInstance().getRoutePoiSelected(3, 0, new OnPoiSelectedListner(), (mDestination != null) ? mDestination.uiName : "");
				CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
				break;
			case WIDGET_ID_BTN_THROUGH:
				pointSelectType = 2;
				CldSelectPoiUtil.getInstance().getRoutePoiSelected(2, 0, new OnPoiSelectedListner(), (mPassed != null) ? mPassed.uiName : "");
				CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
				break;
			case WIDGET_ID_BTN_SWAP:
				exchangeStartAndDestination();
				break;
			case WIDGET_ID_BTN_SHOTTEST: 
				// Opens F3A through addMode when the project type is 1; otherwise creates Y10_1
				// with extra fields. Both get type "1".
				if (getCurrentMode() != null && getCurrentMode().getContext() != null) {
					if (CldNvBaseEnv.getProjectType() == 1) {
						Intent intent = new Intent(getCurrentMode().getContext(),CldNaviCtx.getClass("F3A"));
						intent.putExtra("type", "1");
						HFModesManager.addMode(intent, CldNaviCtx.getClass("F3A"));	
					} else {
						Intent intent = new Intent(getCurrentMode().getContext(), CldNaviCtx.getClass("Y10_1"));
						intent.putExtra("type","1");
						intent.putExtra("isHaveLimit",false);
						intent.putExtra("from",2);
						HFModesManager.createMode(intent);
					}
					}
				break;
			case WIDGET_ID_LAYER_HELP:
				 case WIDGET_ID_IMG_HELP:
			    getLayer(WIDGET_ID_LAYER_HELP).setVisible(false);
			    break;
			default:
				break;
			}
        }
    }

	/**
	 * Created in initLayers; its rows read mHisList directly.
	 */
	private ListAdapter mListAdapter;
	
	class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {
		@Override
		public void onItemLongClick(View v, boolean isGroup, final int position, int id) {		
			// Only history rows can be deleted. The database delete runs first, and the in-memory
			// row is removed only on success.
			if (position > 1 && position < mHisList.size() + 2) {
				CldPromptDialog.createPromptDialog(
						HFModesManager.getContext(), null, "确定删除此条路线?", "确定",
						"取消", new PromptDialogListener() {
							@Override
							public void onSure() {
								boolean success = CldRouteHistoryDB
										.deleteDriveRoute(mHisList.get(position - 2));
								if (success) {
									mHisList.remove(position - 2);
									mListWidget.notifyDataChanged();
									ToastDialog.showToast(getContext(), "删除成功");
								} else {
									ToastDialog.showToast(getContext(), "删除失败");
								}
							}

							@Override
							public void onCancel() {

							}
						});
			}
		}

	}
	
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// Two fixed rows come before the history items.
			return mHisList.size() + 2;
		}

		@Override
		public int getChildCount(int groupPos) {
			return 0;
		}

		@Override
		public View getGroupData(int pos, View view) {
			HFLayerWidget layer = (HFLayerWidget) view;
			final int size = mHisList.size();
			
			// Row 0 is rebuilt on every bind from CldUiRouteUtil.addViewToLayer; row 1 is returned
			// unchanged.
			if (pos == 0) {
				layer.removeAllViews();
				layer.setBackgroundDrawable(null);
				layer.addView(CldUiRouteUtil.addViewToLayer(getContext(), layer, false));
			} else if (pos > 1 && pos < size + 2) {
				HFLabelWidget lblRecordAddress, lblHistory, lblKyards;
				HFButtonWidget btnNavigation, btnRoute;
				HFImageWidget imgHistory;
				HFLabelWidget lblKM;
				lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
				lblRecordAddress = (HFLabelWidget) layer.findWidgetByName("lblRecordAddress");
				lblKyards = (HFLabelWidget) layer.findWidgetByName("lblKyards");
				btnNavigation = (HFButtonWidget) layer.findWidgetByName("btnNavigation");
				btnRoute = (HFButtonWidget) layer.findWidgetByName("btnRoute");
				imgHistory = (HFImageWidget) layer.findWidgetByName("imgHistory");
				lblKM = (HFLabelWidget) layer.findWidgetByName("lblKM");
				
				lblHistory.setVisible(true);
				lblRecordAddress.setVisible(false);
				lblKyards.setVisible(false);
				
				// 列表项圆角：0 单项，1 顶部，2 底部，3 中间
				if (mHisList.size() == 1) {
                    CldModeUtils.setCornerListItem(0, view, true);
                } else if(pos == 2 ){
                	CldModeUtils.setCornerListItem(1, view, true); 
                } else if(pos == size + 1){
                	CldModeUtils.setCornerListItem(2, view, true); 
                } else{
                    CldModeUtils.setCornerListItem(3, view, true); 
                }
			
				final HPHistoryPositionItem info = mHisList.get(pos - 2);
				final HPRPPosition mDes = new HPRPPosition(); 	
				mDes.setPoint(info.getPoint());
				mDes.uiName = info.uiName;
				
				String km = CldModeUtils.getDistanceByLoc(info.getPoint().x, info.getPoint().y, true);
				if (null != lblKM) {
					// An empty distance shows "导航" instead.
					lblKM.setText(CldRouteUtil.isEmpty(km) ? "导航" : km);
				}

				CldModeUtils.setWidgetDrawable(imgHistory, CldDriveRouteUtil.getHistoryDrawableId(info));
			
				String str = "我的位置 - "+ info.uiName;
                SpannableStringBuilder builder = new SpannableStringBuilder(str);         
                ForegroundColorSpan grayspan = new ForegroundColorSpan(Color.parseColor("#a0a0a0"));        
                // Grays the first six characters, the fixed prefix before the destination name.
                builder.setSpan(grayspan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
               ((TextView) lblHistory.getObject()).setText(builder);
				// Rebound on every bind so it holds this row's entry; it needs a location fix and
				// plans with navigation.
				btnNavigation.setOnClickListener(new HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget widget) {
						if (!CldNaviCtx.isFirstLocSuccess()) {
							CldLocationUtil.dealClickNoLoc();
							return;
						} 
						setStarted(CldModeUtils.getLocPosition());		
				        setPassed(null);
						setDestination(mDes);
						if (isHasTorough) {
							exchangeIsUseThough(false, true);
						} 
						normalPlan(false,true);
					}
				});
				// The route button is never shown in history rows.
				btnRoute.setVisible(false);
			}
			return view;
		}

		@Override
		public View getChildData(int i, int j, View view) {
			return view;
		}
	}
	
	class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget v, HFLayerWidget group, int pos) {
			// Tapping a history row plans from the current location without navigation, unlike the
			// row's navigation button.
			if (pos >= 2) {
				if (!CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
					return;
				} 
				HPHistoryPositionItem info = mHisList.get(pos - 2);
				HPRPPosition mDes = new HPRPPosition();
				mDes.setPoint(info.getPoint());
				mDes.uiName = info.uiName;
				setStarted(CldModeUtils.getLocPosition());
				setDestination(mDes);
				setPassed(null);
				if (isHasTorough) {
					exchangeIsUseThough(false, true);
				}
				normalPlan(false,false);
			}
	     }
     }

    /**
     * onBegin and onFinish flip the arrow and text. onRefresh shows the loading spinner, then
     * after 2000 ms restores the footer and asks for the next page.
     */
    class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {
      	@Override
		public void onTouchScroll(View v, int distance) {	
		}
		@Override
		public void onRefresh(View v) {
			if (getActivity() == null || mListWidget == null) {
				return;
			}	
			// At the end of the list, the footer is completed at once and no load is made.
			if (isLoadEnd) {
             	lblPull.setText(getResources()
					.getString(R.string.load_end));
             	imgPull.setImageDrawable(null);
				mListWidget.onFooterRefreshComplete();
             	return;
             } else {			   
        		 lblPull.setText(getResources().getString(R.string.loading));
            	 imgPull.setImageDrawable(HFModesManager.getDrawable(41760));   
            	 ((ImageView)imgPull.getObject()).startAnimation(gpsLocAni);
             }	 
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delayed step is dropped if the fragment has lost its activity.
					if (getActivity() == null) {
						return;
					}
					lblPull.setText(getResources().getString(R.string.pullup_to_load));
					mListWidget.onFooterRefreshComplete();
               	    imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
               	    gpsLocAni.cancel();
					loadHistoryData(LOADDATA.LOADMORE);
				}
			}, 2000);
		}

		@Override
		public void onFinish(View v) {
			if (!isLoadEnd) {
	           	((ImageView)imgPull.getObject()).clearAnimation();
	           	((ImageView)imgPull.getObject()).startAnimation(mArrowAnim);
	           	lblPull.setText(getResources().getString(R.string.pullup_to_load));
			}
		}

		@Override
		public void onBegin(View v) {
			if (!isLoadEnd) {
	           	((ImageView)imgPull.getObject()).clearAnimation();
	           	((ImageView)imgPull.getObject()).startAnimation(mArrowReverseAnim);
	           	lblPull.setText(getResources().getString(R.string.release_to_refresh));
			}
		}

		@Override
		public void onFlingStop(View v) {
		}

	}
	
	@Override
	protected void resetLayout() {
		super.resetLayout();
		// Passes isRefresh false, so the offset is 0 with the via row and minus its height
		// without. Unlike initLayers, mListWidget is used here without a null check.
		exchangeIsUseThough(isHasTorough, false);
		mListWidget.notifyDataChanged();
	}
	
	@Override
    protected String getModeName() {
        // Name of the layout this mode loads.
        return "R1.lay";
    }
}
