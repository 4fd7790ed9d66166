/*
 * Shows a driving route one segment at a time, with a text label, an icon and the section
 * highlighted on the map. initData loads the segment list and picks the starting segment from the
 * intent extras; onInit then draws it. The previous and next buttons move hmi_gvp_position through
 * handleNextAndLast, which refreshes the labels, re-selects the map section and updates the button
 * states. onResume and onPause turn hotspot drawing off while the mode is visible and restore it
 * afterwards, and onPause also clears the section selection.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;

import java.util.List;

/** 
 * 路线详情模式处理
 *
 */

public class CldModeA21 extends BaseHFModeFragment{

	/**
	 * Set in initMapView and redrawn by onUpdate and by message 2001.
	 */
	private HFMapWidget mMapWidget = null;
	private Resources mResources;
	private HPSysEnv   mSysEnv;
	/**
	 * Segments of the current driving plan, loaded once in initData; every index below is a
	 * position in this list.
	 */
	private List<CldHmiRDBean> rdLst;
	/**
	 * Cached size of rdLst, so the last valid position is roadNums - 1, which is -1 when the list
	 * is empty.
	 */
	private int roadNums;

	/**
	 * Ids passed to bindControl in initControls to tie layout widgets to these constants; btnOn
	 * steps to the previous segment and btnNext to the next one.
	 */
	private final int    WIDGET_ID_BTN_LEFT 	   = 1;
	private final int    WIDGET_ID_BTN_ON          = 2;
	private final int    WIDGET_ID_BTN_NEXT        = 3;
	private final int    WIDGET_ID_LBL_NAME        = 4;
	private final int    WIDGET_ID_IMG_STROKE      = 5;
	private final int    WIDGET_ID_IMG_BGSTROKE    = 6;
	private final int    WIDGET_ID_LBL_DISTANCE    = 7;
	private final int    WIDGET_ID_LBL_STROKE      = 8;
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	/**
	 * Index of the segment on screen. It is shared by the content, button-state and map-selection
	 * updates and changed only by initData and handleNextAndLast.
	 */
	private int    hmi_gvp_position  = 0;

	/** 地图控件的HPMapView实例 */
	private HPMapView mMapView = null;
	/**
	 * Hotspot drawing flag captured in onResume and written back in onPause.
	 */
	private boolean isDraw=false;
	@Override
	protected String getModeName() {
		return "A21.lay";
	}

	/**
	 * initData must run before the content block because it fills rdLst, roadNums and the start
	 * position. The zoom level is set whether or not a segment was shown.
	 */
	@Override
	protected boolean onInit() {
		initData();
		initMapView();
		initLayers();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		// rdLst.get would throw on a position outside the list, so the section is only shown when
		// the position is within it.
		if(roadNums > 0 && hmi_gvp_position < roadNums){
			updataContent(rdLst.get(hmi_gvp_position));
			updateNextPreviousBtnStatus();
			CldDriveRouteUtil.setCurentSelect(hmi_gvp_position, CldModeBaseA21.TYPE_PERVIEW_CAR);
			CldDriveRouteUtil.showSectionRoute(this, hmi_gvp_position,rdLst.get(hmi_gvp_position));
			onUpdate();
		}
		CldMapApi.setZoomLevel(2);
		return super.onInit();
	}

	/**
	 * Adds no layers and reports false.
	 */
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	/**
	 * Redraws the map and scale when the mode is entered again.
	 */
	@Override
	protected boolean onReEnter() {
		onUpdate();
		return super.onReEnter();
	};
	
	/**
	 * Remembers whether hotspots were being drawn and then turns that drawing off while this mode
	 * is in front.
	 */
	@Override
	public void onResume() {
		isDraw = CldHotSpotManager.getInstatnce().isDrawHotSpot();
		CldHotSpotManager.getInstatnce().setDrawHotSpot(false);
		CldKclanUtil.initTmcSwitch(this);
		super.onResume();
	}
	/**
	 * Restores the remembered hotspot flag and passes -1 to setCurentSelect to clear the section
	 * selection before redrawing, so the highlight does not stay on the map after leaving.
	 */
	@Override
	public void onPause() {
		CldHotSpotManager.getInstatnce().setDrawHotSpot(isDraw);
		CldDriveRouteUtil.setCurentSelect(-1, CldModeBaseA21.TYPE_PERVIEW_CAR);
		onUpdate();
		super.onPause();
	}


	/**
	 * Action codes that handleNextAndLast compares against.
	 */
	private class ACTIONTYPE {
		public final static int PREVIOUS = 0;
		public final static int NEXT     = 1;
	}

	/**
	 * Reads the title and start position from the intent extras. Without extras, the title is left
	 * unchanged and the position stays 0.
	 */
	private void initData(){
		mResources = getContext().getResources();
		mMapView = sysEnv.getMapView();
		rdLst = CldDriveRouteUtil.getRDLst(getContext(),true);
		roadNums = rdLst.size();
		hmi_gvp_position = 0;
		HFLabelWidget mTitleWidget = getLabel("lblTitle");
		if(getIntent().getExtras() != null)
		{
			String name = getIntent().getExtras().getString("name");
			// An empty name falls back to the fixed "驾车方案" title.
			if(CldRouteUtil.isEmpty(name)){
				mTitleWidget.setText("驾车方案");
			}else {
				mTitleWidget.setText(name);
			}
			// A missing "type" extra counts as 1, which starts at the first segment. Type 2 uses
			// "clickIndex", which defaults to 1, and any other type starts at the last segment.
			// For example, type 3 with 6 segments gives position 5.
			int index    = getIntent().getExtras().getInt("type",1);
			if(index == 1){
				hmi_gvp_position = 0;
			}else if(index == 2){
				hmi_gvp_position = getIntent().getExtras().getInt("clickIndex",1);
			}else{
				hmi_gvp_position = roadNums - 1;
			}
		}
	}

	@Override
	protected boolean initControls() {
		setListener(mClickListener);
		// Common controls are set up with the same listener, so their clicks go through
		// onCommClickHandler before the mode-specific switch.
		CldModeUtils.initCommonControls(this, mClickListener);

		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_ON, "btnOn");
		bindControl(WIDGET_ID_BTN_NEXT, "btnNext");
		bindControl(WIDGET_ID_LBL_NAME, "lblName",mClickListener, false, false);
		bindControl(WIDGET_ID_IMG_BGSTROKE, "imgBGStroke",mClickListener, false, false);
		bindControl(WIDGET_ID_LBL_DISTANCE, "lbDistance", mClickListener, false, false);	
		bindControl(WIDGET_ID_LBL_STROKE, "lblStroke");
		bindControl(WIDGET_ID_IMG_STROKE, "imgStroke");
		return false;
	}

	/**
	 * Switches the map view to cursor mode 1, requests a redraw and stores the system environment
	 * that the click handler passes to the common handler.
	 */
	private void initMapView(){
		mMapWidget = getMapWidget();
		if(mMapWidget != null)
		{
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);	
		}
		mMapWidget.update(true);
		
		mSysEnv = (CldNvBaseEnv.getHpSysEnv());
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface
	{

		@Override
		public void onClick(HFBaseWidget sender) 
		{
			// Mode-specific ids are handled only when the common handler returns false.
			if(!CldModeUtils.onCommClickHandler(CldModeA21.this,sender.getId(), mSysEnv, mResources,getApplication()))
			{
				switch (sender.getId()) {
				case WIDGET_ID_BTN_LEFT:
					// Clears the section selection and redraws before returning to the previous
					// mode, so the highlight does not carry over.
					CldDriveRouteUtil.setCurentSelect(-1, CldModeBaseA21.TYPE_PERVIEW_CAR);
					onUpdate();
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_ON:
					handleNextAndLast(ACTIONTYPE.PREVIOUS);
					break;
				case WIDGET_ID_BTN_NEXT:
					handleNextAndLast(ACTIONTYPE.NEXT);
					break;
				default:
					break;
				}
			}

		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface
	{

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what)
			{
			case 2001:		// 要求绘制地图
				mMapWidget.update(true);								
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Moves one segment and refreshes everything that depends on the position. The guards stop at
	 * the ends with no change, which also covers an empty list: NEXT returns because 0 >= -1, and
	 * PREVIOUS returns at 0. For example, with 5 segments at position 3, NEXT moves to 4, redraws,
	 * shows the "last" toast and then disables next.
	 */
	private void handleNextAndLast(int actionType){
		if(ACTIONTYPE.NEXT == actionType){
			if(hmi_gvp_position >= roadNums - 1){
				return;
			}
			hmi_gvp_position += 1;
		}else if(actionType == ACTIONTYPE.PREVIOUS){
			if(hmi_gvp_position == 0){
				return;
			}
			hmi_gvp_position -= 1;
		}
		CldHmiRDBean mCldHmiRDBean = rdLst.get(hmi_gvp_position);
		updataContent(mCldHmiRDBean);
		CldDriveRouteUtil.setCurentSelect(hmi_gvp_position, CldModeBaseA21.TYPE_PERVIEW_CAR);
		CldDriveRouteUtil.showSectionRoute(this, hmi_gvp_position,rdLst.get(hmi_gvp_position));
		onUpdate();
		// The toast appears only when this step lands on an end. A press made while already at an
		// end returns early and shows nothing.
		if(hmi_gvp_position == 0 && actionType == ACTIONTYPE.PREVIOUS){
			Toast.makeText(getActivity(), mResources.getString(R.string.mode_a7_toast_tips_first), Toast.LENGTH_SHORT).show();			
		}else if(hmi_gvp_position == roadNums -1 &&  actionType == ACTIONTYPE.NEXT){
			Toast.makeText(getActivity(), mResources.getString(R.string.mode_a7_toast_tips_last), Toast.LENGTH_SHORT).show();						
		}
		updateNextPreviousBtnStatus();
	}

	/**
	 * Fills the labels for one of three layouts. The first segment shows the stroke label with
	 * "起点" and the start info, and the last shows it with "终点" and the item content. A middle
	 * segment hides the stroke label and shows the distance and name labels, each limited to one
	 * line. Position 0 is tested first, so it wins when the first segment is also the last.
	 */
	private void updataContent(CldHmiRDBean mCldHmiRDBean){
		HFLabelWidget mLblStroke = getLabel(WIDGET_ID_LBL_STROKE);
		HFLabelWidget mLblDis = getLabel(WIDGET_ID_LBL_DISTANCE);
		HFLabelWidget mLblName = getLabel(WIDGET_ID_LBL_NAME);
		if(hmi_gvp_position == 0){
			mLblStroke.setVisible(true);
			mLblDis.setVisible(false);
			mLblName.setVisible(false);
			String startContent = "起点" + "(" + mCldHmiRDBean.getStartedInfo() + ")";
			SpannableStringBuilder ssb = new SpannableStringBuilder(startContent);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")),4 + mCldHmiRDBean.getStartedInfo().length(),startContent.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getLabel(WIDGET_ID_LBL_STROKE).setText(ssb);
		}else if(hmi_gvp_position == roadNums - 1){
			mLblStroke.setVisible(true);
			mLblDis.setVisible(false);
			mLblName.setVisible(false);
			String endContent = "终点" + "(" + mCldHmiRDBean.getItemContent() +")";
			getLabel(WIDGET_ID_LBL_STROKE).setText(endContent);
		} else {
			mLblStroke.setVisible(false);
			mLblDis.setVisible(true);
			mLblName.setVisible(true);
			CldRouteUtil.setLineNum(mLblName, 1);
			CldRouteUtil.setLineNum(mLblDis, 1);
			// For icon type 14270 the distance label shows "经过" with the passed frame's name, and
			// the first two characters, that prefix, are colored #a0a0a0. The name label gets the
			// segment distance in both branches.
			if(mCldHmiRDBean.getIconType() == 14270){
				String content = "经过" + CldDriveRouteUtil.getFramePassed().getName() + " ,";
				SpannableStringBuilder ssb = new SpannableStringBuilder(content);
				ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)mLblDis.getObject()).setText(ssb);
				mLblName.setText(mCldHmiRDBean.getDistance());
			}else{
				mLblDis.setText(mCldHmiRDBean.getItemContent());
				mLblName.setText(mCldHmiRDBean.getDistance());
			}
		}
		// The segment's icon is drawn into the imgStroke widget in all three layouts.
		HFImageWidget imgBGStroke = getImage(WIDGET_ID_IMG_STROKE);
		CldModeUtils.setWidgetDrawable(imgBGStroke, mCldHmiRDBean.getIconType());
	}

	/**
	 * Previous is btnOn and next is btnNext. The end-side button is disabled and marked selected,
	 * and in the middle both are enabled and unselected.
	 */
	private void updateNextPreviousBtnStatus(){
		HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_ON);
		HFButtonWidget htBtn= (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_NEXT);
		int maxNum = rdLst.size();
		if(hmi_gvp_position == 0){
			xqBtn.setEnabled(false);
			htBtn.setEnabled(true);
			xqBtn.setSelected(true);
			htBtn.setSelected(false);
		} else if (hmi_gvp_position == maxNum - 1){
			if(maxNum == 1){
				htBtn.setEnabled(false);
				xqBtn.setEnabled(false);
				xqBtn.setSelected(true);
				htBtn.setSelected(true);
			} else {
				xqBtn.setEnabled(true);
				htBtn.setEnabled(false);
				xqBtn.setSelected(false);
				htBtn.setSelected(true);
			}
		} else {
			htBtn.setEnabled(true);
			xqBtn.setEnabled(true);
			xqBtn.setSelected(false);
			htBtn.setSelected(false);
		}
	}
	
	/**
	 * Redraws the map, then the scale via CldMapSurround, before the base update.
	 */
	@Override
	protected boolean onUpdate() {
		mMapWidget.update(true);
		CldMapSurround.drawScal();
		return super.onUpdate();
	}
}
