/*
 * Shows a traffic-condition answer screen: a map centred and zoomed on a point taken from
 * CldTMCAnswerUtil, its road segments drawn as highlighted polylines, and a text panel listing
 * description strings that a background task speaks one after another. onInit runs initControls,
 * then initMapView, then initData, which reads the intent, fits the map, builds pointsBeans,
 * starts speech and starts a speed watcher. onResume forces the traffic display on and draws the
 * segments; onPause restores the saved setting and removes them. A delayed MSG_ID_TIME_TO_RETURN
 * message sends the app to mode "A"; touches and speech steps re-arm it, and both background loops
 * run until onDestroy clears their flags.
 */
package com.belbetra.cm.ui.tmcanswer.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.sub.util.CldPointsBean;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTMCAnswerUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.ols.module.rti.bean.CldShapeCoordsSegment;
import com.belbetra.olsbase.CldShapeCoords;
import com.belbetra.utils.CldTask;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldModeT42 extends BaseHFModeFragment {
	
	/**
	 * Created in initControls, so retrunToMap must not be called before initControls has run.
	 */
	private UIHandler mHandler;
	
	private final int MSG_ID_TIME_TO_RETURN = 100;
	private final int MSG_ID_PLAY_NEXT = 101;
	private final int MSG_ID_VOICE = 102;
	
	/**
	 * Idle delay in seconds; it is multiplied by 1000 for the handler, so 8 becomes 8000 ms.
	 */
	private int mReturnTime = 8;
	
	private HFLabelWidget mLblTitle;
	private HFLabelWidget mLblDescribe1;
	
	/**
	 * Read from the intent extra "type", with 1 used when the extra is absent.
	 */
	private int mType = 0;
	
	/**
	 * Number of descriptions, 0 when the list is null; mLstIsPlay is allocated only when this is
	 * above 0, so an empty list leaves it null and no speech starts.
	 */
	private int mSize = 0;
	private int mGetSize = 0;
	private List<String> mLstDesc = null;
	/**
	 * Only index 0 is ever set; it marks that the speech run has already started.
	 */
	private boolean[] mLstIsPlay; 
	
	private boolean mIsNotTouch = true;
	
	/**
	 * Drag limits for the description panel: the minimums come from its laid-out bounds, and the
	 * maximums are set once the text's line count is known.
	 */
	private int mMinHeight = 0;
	private int mMaxHeight = 0;
	private int mMinTop = 0;
	private int mMaxTop = 0;
	private int mDescLineNum = 0;
	/**
	 * True while the speech loop runs; the speed watcher also reads it, and onDestroy clears it to
	 * end the loop.
	 */
	private boolean mIsOnePicPlaying = false;
	
	private final int WIDGET_ID_BTN_BACK = 1;
	
	private HFImageWidget imgDescribe; 

	private HFMapWidget mMapWidget = null;
	private HPSysEnv mSysEnv = null;
	private HPMapView mMapView = null;
	
	/**
	 * The user's traffic-display setting, saved in onResume and restored in onPause.
	 */
	private boolean isTMCVisible = false;
	
	@Override
	protected String getModeName() {
		return "T42.lay";
	}
	@Override
	protected boolean onInit() {
		// Controls come first because initData writes to mLblTitle, and initMapView must set
		// mMapWidget before it is updated.
		initControls();
		
		initMapView();
		// Zoom 4 is a fallback; initData may replace it with a zoom fitted around the answer
		// point.
		CldMapApi.setZoomLevel(4);
		mMapWidget.update(true);
		initData();
		return super.onInit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		isTMCVisible = CldKclanSetting.isViewTmcOpen();
		CldKclanSetting.setViewTmcOpen(true);
		onUpdate();
		// Draws the polylines built in initData each time the screen is shown; clearSegments
		// removes them on pause.
		drawSegments();
	}
	@Override
	public void onPause() {
		super.onPause();
		CldKclanSetting.setViewTmcOpen(isTMCVisible);
		clearSegments();
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean onReEnter() {
		mMapWidget.update(true);
		CldMapSurround.drawScal();
		onUpdate();
		return super.onReEnter();
	}
	
	@Override
	protected boolean onUpdate(){
		CldMapSurround.drawScal();
		mMapWidget.update(true);
		return super.onUpdate();
	}
	
	private void initData() {
		// Cancelling the progress indicator leaves this mode; refreshView closes it once the text
		// is filled.
		CldProgress.showProgress(new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
				HFModesManager.returnMode();
			}
		});
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", 1);
		String searchword = intent.getStringExtra("searchword");
		if (TextUtils.isEmpty(searchword)) {
			// Fallback title when the intent carries no search word.
			searchword = "路况";
		}
		mLblTitle.setText(searchword);
		
		mLstDesc = CldTMCAnswerUtil.getTMCDescList();
		if (CldTMCAnswerUtil.getTMCDescList() == null) {
			mSize = 0;
		}else{
			mSize = CldTMCAnswerUtil.getTMCDescList().size();
		}
		mGetSize = 0;
		if (mSize > 0) {
			mLstIsPlay = new boolean[mSize];
		}
		int x = CldTMCAnswerUtil.getX();
		int y = CldTMCAnswerUtil.getY();
		// The map moves only for positive coordinates; otherwise the current centre and zoom 4
		// stay.
		if (x > 0 && y > 0) {
			HPDefine.HPWPoint wPoi = new HPDefine.HPWPoint();
			wPoi.x = x;
			wPoi.y = y;
			CldMapApi.setMapCenter(wPoi);
			HPMathAPI hpMathApi = CldNvBaseEnv.getHpSysEnv().getMathAPI();
			HPDefine.HPLongResult ret1 = new HPDefine.HPLongResult();
			HPDefine.HPLongResult ret2 = new HPDefine.HPLongResult();
			// The half-extents are multiplied by the per-metre factors in ret1 and ret2: a mid X
			// length of 500 with a factor of 2 gives xVal 1000, so the box spans x−1000 to x+1000.
			hpMathApi.getUnitsPerMeter((int)wPoi.x, (int)wPoi.y, ret1, ret2);
			int xVal = CldTMCAnswerUtil.getMidXLen() * ret1.getData();
			int yVal = CldTMCAnswerUtil.getMidYLen() * ret2.getData();
			// If either half-extent comes out as zero there is no box to fit, so zoom level 4 is
			// used.
			if (xVal != 0 && yVal != 0) {
				HPDefine.HPWPoint HPWPoint1 = new HPDefine.HPWPoint();
				HPWPoint1.x = wPoi.x - xVal;
				HPWPoint1.y = wPoi.y + yVal;
				HPDefine.HPWPoint HPWPoint2 = new HPDefine.HPWPoint();
				HPWPoint2.x = wPoi.x + xVal;
				HPWPoint2.y = wPoi.y - yVal;
				HPDefine.HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
				if (screenRect != null) {
					int width = (int) (screenRect.right - screenRect.left);
					int height = (int) (screenRect.bottom - screenRect.top);
					// Passes left x, right x, lower y and upper y of the box, together with the
					// screen size.
					CldMapApi.zoomProperScal(HPWPoint1.x, HPWPoint2.x, 
							HPWPoint2.y, HPWPoint1.y, width, height, true, 8);
				}
			}else{
				CldMapApi.setZoomLevel(4);
			}
		}
		
		// Emptied first so that a repeated call does not stack old segments.
		pointsBeans.clear();
		List<CldShapeCoordsSegment> lstSegment = CldTMCAnswerUtil.getSegment();
		if (lstSegment != null) {
			int count1 = lstSegment.size();
			for (int i = 0; i < count1; i++) {
				CldShapeCoordsSegment segment = lstSegment.get(i);
				if (segment != null) {
					// Null segments and segments without coordinates are skipped; every other
					// segment becomes one bean with its points in their original order.
					if (segment.shapeCoords == null) {
						continue;
					}
					CldPointsBean pointsBean = new CldPointsBean();
					int count2 = segment.shapeCoords.size();
					for (int j = 0; j < count2; j++) {
						HPDefine.HPWPoint w = new HPDefine.HPWPoint();
						CldShapeCoords coordinate = segment.shapeCoords.get(j);
						w.x = coordinate.getX();
						w.y = coordinate.getY();
						pointsBean.points.add(w);
					}
					pointsBeans.add(pointsBean);
				}
			}
		}
		
		// Closes the progress indicator, starts speech, fills the label and arms the return timer.
		getDescs();
		returnToMapListener();
	    CldKfriendsReportApi.getInstance().reportTask(1007);
	}
	
	//地图
	private void initMapView() {
		mMapWidget = getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			// Cursor mode 1 is set here and again when message 2004 arrives.
			mMapView.setCursorMode(1);
			CldMapApi.setMapAngleView(0);
			CldModeUtils.updateBuildShow(false);
		}
		CldKclanUtil.setKFellowVisible(false);
		CldKclanUtil.setRcEventVisible(true);
		// Handles the map messages 2002 and 2004.
		setOnMessageListener(new HMIOnMessageListener());
	}
	
	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		CldModeUtils.initCommonControls(this, listener);
		setListener(listener);
		
		// The left button gets ID 1, which the click listener turns into returnMode.
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft",
				listener, true,true);
		
		mHandler = new UIHandler(this);
		mLblTitle = getLabel("lblTitle");
		mLblDescribe1 = getLabel("lblDescribe1");
		
		HFLayerWidget layDescribe = findLayerByName("layDescribe");
		imgDescribe = getImage("imgDescribe");
		
		// The panel's laid-out height and top define its collapsed state.
		mMinHeight = layDescribe.getBound().getHeight();
		mMinTop = layDescribe.getBound().getTop();;
		
		final TextView tvDesc = (TextView)mLblDescribe1.getObject();
		tvDesc.setSingleLine(false);
		// The line count is known only after layout, so measuring waits for the first global
		// layout and then unregisters. Example: 4 lines at height 30 grow the label by 90, set
		// mMaxHeight to min+90 and mMaxTop to min top−90; with 2 or fewer lines the maximums equal
		// the minimums and dragging cannot expand the panel.
		tvDesc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int lineCount = tvDesc.getLineCount();
				int lineHeight = tvDesc.getLineHeight();
				if (lineCount > 2) {
					HFWidgetBound widgetBound = mLblDescribe1.getBound();
					int labelHeight = widgetBound.getHeight();
					widgetBound.setHeight(labelHeight + (lineCount - 1) * lineHeight);
					mLblDescribe1.setBound(widgetBound);
					
					mMaxHeight = mMinHeight + (lineCount - 1) * lineHeight;
					mMaxTop = mMinTop - (lineCount - 1) * lineHeight;
				}else {
					mMaxHeight = mMinHeight;
					mMaxTop = mMinTop;
				}
				tvDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});	
		layDescribe.setOnTouchListener(new HMIOnTouchListener());
		
		// Any touch re-arms the return timer and clears mIsNotTouch; returning false leaves the
		// event unconsumed.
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
	
	private void getDescs() {
		refreshView();
	}
	
	private void playThisPicNextDesc() {
		// Polls every 100 ms and speaks the next string only while the voice player is idle, so
		// strings play one at a time. Each spoken string re-arms the timer. After the last one the
		// flag drops, ending the loop and letting the speed watcher act.
		CldTask.execute(new Runnable() {

			@Override
			public void run() {
				int i = 0;
				while (mIsOnePicPlaying) {
					if (i <= mLstDesc.size() - 1) {
						if (!CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
							CldModeUtils.PlayVoice(mLstDesc.get(i), 0);
							CldLog.v("CLDLOG", "playvoice:" + mLstDesc.get(i));
							i++;
							retrunToMap();
						}
					}else {
						mIsOnePicPlaying = false;
						retrunToMap();
					}
					CldTask.sleep(100L);
				}
			}
		});
	}
	
	private void refreshView() {
		CldProgress.cancelProgress();
		
		// mLstIsPlay is non-null only for a non-empty list, so mLstDesc is safe to read in the
		// loop, and the index-0 flag keeps speech from starting twice.
		if (mLstIsPlay != null && !mLstIsPlay[0]) {
			mLstIsPlay[0] = true;
			mIsOnePicPlaying = true;
			playThisPicNextDesc();
		}
		// Each entry ends in a newline, so three descriptions give three lines; the label's line
		// count then drives the layout listener.
		StringBuffer sb = new StringBuffer();
		if (mLstDesc != null) {
			for (int i = 0; i < mLstDesc.size(); i++) {
				sb.append(mLstDesc.get(i) + "\n");
			}
		}
		mLblDescribe1.setText(sb.toString());
		
		retrunToMap();
	}
	
	private boolean isGpsValid() {
		return CldGuideRecord.getInStance().isLocFInish() || CldLocator.isGpsValid();
	}
	
	private void retrunToMap() {
		// Removing first leaves a single pending return, so each call restarts the full delay
		// instead of letting an earlier one fire.
		mHandler.removeMessages(MSG_ID_TIME_TO_RETURN);
		mHandler.sendEmptyMessageDelayed(MSG_ID_TIME_TO_RETURN, mReturnTime * 1000);
	}
	
	private boolean mBReturnMapListener = true;
	
	private void returnToMapListener() {
		// Polls every 500 ms. While speed is above 8.0 and nothing is speaking, b arms the timer
		// only once, so it can expire instead of restarting each poll. When the condition fails it
		// cancels any pending return, including one armed by a touch, so auto-return happens only
		// while the speed condition holds.
		CldTask.execute(new Runnable() {
			
			@Override
			public void run() {
				boolean b = false;
				while (mBReturnMapListener) {
					CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
					if (gpsInfo != null && gpsInfo.dSpeed > 8.0 
							&& !CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()
							&& !mIsOnePicPlaying) {
						if (!b) {
							b = true;
							mHandler.removeMessages(MSG_ID_TIME_TO_RETURN);
							mHandler.sendEmptyMessageDelayed(MSG_ID_TIME_TO_RETURN, mReturnTime * 1000);
						}
					}else {
						b = false;
						mHandler.removeMessages(MSG_ID_TIME_TO_RETURN);
					}
					CldTask.sleep(500L);
					
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Clearing both loop flags ends the background tasks, and removing the message stops a
		// return after the screen is gone.
		mIsNotTouch = false;
		mIsOnePicPlaying =false;
		mBReturnMapListener = false;
		if (mHandler != null) {
			mHandler.removeMessages(MSG_ID_TIME_TO_RETURN);
		}
		CldModeUtils.PlayVoice("。", 0);
		super.onDestroy();
	}
	
	class UIHandler extends BaseUIHandler<CldModeT42> {

		protected UIHandler(CldModeT42 modeFragment) {
			super(modeFragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns early when get() yields null.
			CldModeT42 modeFragment = get();
			if (modeFragment == null) {
				return;
			}
			switch (msg.what) {
			case MSG_ID_TIME_TO_RETURN:
				// Clears the more-fragment flag before switching to mode "A".
				CldMoreUtil.mIsShowMoreFragment = false;
				HFModesManager.returnToMode("A");
				break;
			case MSG_ID_PLAY_NEXT:
				if (mIsNotTouch) {
					int pos = (Integer)msg.obj;
				}
				
				break;
			case MSG_ID_VOICE:
				
				break;
			default:
				break;
			}
		}
		
	}
	
	class HMIOnTouchListener implements View.OnTouchListener {

		int lastY = 0;
		int currentY = 0;
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Dragging up by d raises the top by d and grows the height by d, so the bottom edge
			// stays fixed. Example: height 200, max 290, a 40-pixel drag gives height 240; a
			// further 60 clamps it at 290 and mMaxTop. The background image always gets the same
			// bounds.
			HFLayerWidget layDescribe = (HFLayerWidget)view;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = (int)event.getRawY();
				retrunToMap();
				break;
				
			case MotionEvent.ACTION_MOVE:
				currentY = (int)event.getRawY();
				HFWidgetBound widgetBound2 = layDescribe.getBound();
				if (widgetBound2.getHeight() + (lastY - currentY) > mMaxHeight) {
					widgetBound2.setTop(mMaxTop);
					widgetBound2.setHeight(mMaxHeight);
					layDescribe.setBound(widgetBound2);
					imgDescribe.setBound(widgetBound2);
				}else if (widgetBound2.getHeight() + (lastY - currentY) < mMinHeight) {
					widgetBound2.setTop(mMinTop);
					widgetBound2.setHeight(mMinHeight);
					layDescribe.setBound(widgetBound2);
					imgDescribe.setBound(widgetBound2);
				}else {
					widgetBound2.setTop(widgetBound2.getTop() - (lastY - currentY));
					widgetBound2.setHeight(widgetBound2.getHeight() + (lastY - currentY));
					layDescribe.setBound(widgetBound2);
					imgDescribe.setBound(widgetBound2);
				}
				lastY = currentY;
				retrunToMap();
				break;
				
			case MotionEvent.ACTION_UP:
				retrunToMap();
				break;

			default:
				break;
			}
			// Returning true consumes ACTION_DOWN, so the following move and up events reach this
			// listener.
			return true;
		}
	}
	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// The shared handler runs first, and when it handles the widget nothing else runs.
			if (CldModeUtils.onCommClickHandler(CldModeT42.this, widget.getId(),
					mSysEnv, getResources(), getApplication())) {
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			}
		}
	}
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 2002:
				mMapWidget.update(true);
				break;
			case 2004:
				mMapView.setCursorMode(1);
				CldLocationUtil.setPositionDrawable(CldModeT42.this,0);
				break;
			default:
				break;
			}
		}
    }
    
    /**
     * One bean per segment, filled in initData and read by drawSegments.
     */
    private List<CldPointsBean> pointsBeans = new ArrayList<CldPointsBean>();
    /**
     * Hotspot group key shared by drawSegments and clearSegments.
     */
    private String ANSWER_POINTS = "answer_points";
	/********************************** 绘制线划 ***************************************/

	private void drawSegments() {
		if (pointsBeans == null) {
			return ;
		}
		int size = pointsBeans.size();
		ArrayList<Overlay> list = new ArrayList<Overlay>();
		for (int i = 0; i < size; i++) {
			List<HPDefine.HPWPoint> points = pointsBeans.get(i).points;
			MapPolyLine polyLine = new MapPolyLine();
			// Alpha 76 of 255 gives about 30% fill opacity over the same blue used for the border.
			polyLine.mFillColor = Color.argb(76, 99, 141, 255);
			polyLine.setCldWorldPoints((ArrayList) points);
			polyLine.setzIndex(10);
			polyLine.mborderWidth = CldModeUtils.getScaleX(3);
			polyLine.mborderColor = Color.rgb(99, 141, 255);
			polyLine.mLineWidth = (int)getWidthByScale();
			list.add(polyLine);
		}
		// Replacing an existing group keeps repeated resumes from adding duplicate groups.
		if (CldHotSpotManager.getInstatnce().isContainsHotspots(ANSWER_POINTS)) {
			CldHotSpotManager.getInstatnce().replaceHotSpotGroup(ANSWER_POINTS,list);
		} else {
			CldHotSpotManager.getInstatnce().addHotSpotGroup(ANSWER_POINTS,16,list);
		}		
	}
	

	private void clearSegments() {
		CldHotSpotManager.getInstatnce().removeHotSpotGroup(ANSWER_POINTS);
	}
	
	// 设置比例尺的调整宽度
	private double getWidthByScale() {
		// Starts at 8 dp and shrinks by 0.85 for each level above 1: level 4 applies three
		// factors, giving about 0.61 of the width, while levels 0 and 1 keep the full width.
		double vwidth = CldModeUtils.dip2px(8.0F);
		if (CldMapApi.getZoomLevel() != 0) {
			for (int i = 1; i < CldMapApi.getZoomLevel(); i++) {
				vwidth = vwidth * 0.85;
			}
		}
		return vwidth;
	}
}
