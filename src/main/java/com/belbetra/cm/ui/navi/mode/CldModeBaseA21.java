/*
 * Base map mode that steps through a list of route descriptions, either driving or walking, one
 * entry at a time. initData fills rdLst according to the intent's preview type and picks the
 * starting index. onInit then sets up the map, layers and controls and shows that entry. The arrow
 * buttons and horizontal flings on the toolbar layer both go through handleNextAndLast, which
 * moves hmi_gvp_position, calls the subclass's updataContent, marks the section as selected,
 * redraws it and refreshes the buttons. onResume turns hot-spot drawing on and selects the current
 * entry; onPause restores the saved hot-spot flag and clears the selection with -1.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldBaseRDBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRDBean;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses only supply updataContent; the position, the list and the map refreshes are kept
 * here.
 */
public abstract class CldModeBaseA21 extends BaseHFModeFragment implements ICldMessageCallBack {
	public static final int TYPE_PERVIEW_CAR = 0X0;
	public static final int TYPE_PERVIEW_WALK = 0X1;
	/**
	 * Intent extra key read in initData; an absent extra falls back to TYPE_PERVIEW_CAR.
	 */
	public static final String EXTRA_PERVIEW = "perviewType";
	protected int perviewType = TYPE_PERVIEW_CAR;

	/**
	 * Widget ids are tied to layout names in initControls, and HMIOnCtrlClickListener switches on
	 * them.
	 */
	protected final int WIDGET_ID_BTN_LEFT = 0x01, WIDGET_ID_BTN_ON = 0x02, WIDGET_ID_BTN_NEXT = 0x03;

	protected final int WIDGET_ID_LBL_NAME = 0x04;
	protected final int WIDGET_ID_IMG_STROKE = 0x05;
	protected final int WIDGET_ID_IMG_BGSTROKE = 0x06;
	protected final int WIDGET_ID_LBL_DISTANCE = 0x07;
	protected final int WIDGET_ID_LBL_STROKE = 0x08;
	
	
	/** 监听 **/
	protected HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	/** 系统资源 **/
	protected Resources mResources; 
	/** 地图 **/
	protected HFMapWidget mMapWidget;
	protected GestureDetector mGestureDetector;

	protected HPSysEnv mSysEnv;

	/**
	 * Index into rdLst of the entry on screen. handleNextAndLast only moves it while it stays
	 * between 0 and roadNums - 1.
	 */
	protected int hmi_gvp_position = 0;
	/**
	 * Size of rdLst, taken once in initData.
	 */
	protected int roadNums;
	protected List<CldBaseRDBean> rdLst;

	protected HPMapView mMapView = null;
	/**
	 * Hot-spot drawing flag saved in onResume so that onPause can put it back.
	 */
	protected boolean isDraw = false;

	protected class ACTIONTYPE {
		/***
		 * 上一个
		 */
		public static final int PREVIOUS = 0;

		/***
		 * 下一个
		 */
		public static final int NEXT = 1;
	}

	/**
	 * Called only with rdLst.get(hmi_gvp_position), after the index has been checked against the
	 * list size.
	 */
	protected abstract void updataContent(CldBaseRDBean rdBean);

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// A true result from the primary handler consumes the message, so the codes below are
			// never reached.
			if (onHanderPrimaryMsg(context, msg)) {
				return;
			}
			switch (msg.what) {
			case 2010:
			case 2011:
				// Both codes only refresh the map widget and the scale through onUpdate.
				onUpdate();
				break;
			case 2001:
			case 2008:
				CldDriveRouteUtil.drawSelectRoute();
				break;
			case 2002:
				mMapWidget.update(true);
				break;
			default:
				break;
			}
		}

	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// Clicks are handled in order: primary handler, then the shared controls in
			// CldModeUtils, then this mode's own buttons.
			if (onClickPrimary(widget)) {
				return;
			}
			if(CldModeUtils.onCommClickHandler(CldModeBaseA21.this, widget.getId(), mSysEnv, mResources, getApplication())){
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:	
				// The selection is cleared with -1 and the map refreshed before returning, so the
				// highlighted section is not left on the map.
				CldDriveRouteUtil.setCurentSelect(-1, perviewType);
				onUpdate();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_ON:
				handleNextAndLast(CldModeBaseA21.ACTIONTYPE.PREVIOUS);
				break;
			case WIDGET_ID_BTN_NEXT:
				handleNextAndLast(CldModeBaseA21.ACTIONTYPE.NEXT);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected boolean onInit() {
		initData();
		initMapView();
		initLayers();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		// Content and section drawing need a position within the list; the selected route is
		// drawn either way.
		if (roadNums > 0 && hmi_gvp_position < roadNums) {
			updataContent(rdLst.get(hmi_gvp_position));
			updateNextPreviousBtnStatus();
			CldDriveRouteUtil.setCurentSelect(hmi_gvp_position, perviewType);
			CldDriveRouteUtil.showSectionRoute(this, hmi_gvp_position, rdLst.get(hmi_gvp_position));
			onUpdate();
		}
		// The selected route is redrawn even when the list is empty, after any section drawing
		// above.
		CldDriveRouteUtil.drawSelectRoute();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		HFLayerWidget base_lay = getLayer("layToolbar");
		View.OnClickListener mSimpleOnGestureClickLintener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
		mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Start minus end, so a right-to-left swipe gives a positive distanceX; for
				// example, x going from 300 to 100 gives 200, which selects NEXT.
				float distanceX = e1.getX() - e2.getX();
				float distanceY = e1.getY() - e2.getY();
				int FLING_MIN_DISTANCE = CldModeUtils.dip2px(20);// 手势的最小识别距离
				int FLING_MIN_VELOCITY = CldModeUtils.dip2px(500);// 手势的最小移动速度
				// The fling must be mostly horizontal, longer than 20 dp and faster than 500 dp,
				// with both limits converted to pixels.
				if ((Math.abs(distanceX) > Math.abs(distanceY)) && (Math.abs(distanceX) > FLING_MIN_DISTANCE)
						&& (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
					if (distanceX > 0) {
						handleNextAndLast(CldModeBaseA21.ACTIONTYPE.NEXT);// 切换到下一组
					} else {
						handleNextAndLast(CldModeBaseA21.ACTIONTYPE.PREVIOUS);// 切换到上一组
					}
					return true;
				} else {
					// Any other fling falls through to the default listener.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			}
		});
		base_lay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch on the toolbar layer goes to the detector, and its result decides
				// whether the touch is consumed.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		base_lay.setOnClickListener(mSimpleOnGestureClickLintener);
		HFLayerWidget layToobar = getLayer("layTitlebar");
		layToobar.setOnClickListener(mSimpleOnGestureClickLintener);
		return false;
	}

	@Override
	protected boolean onReEnter() {
		onUpdate();
		return super.onReEnter();
	}
	@Override
	public void onResume() {
		// Puts back the selection that onPause cleared with -1.
		CldDriveRouteUtil.setCurentSelect(hmi_gvp_position, perviewType);
		// The current flag is saved before it is forced to true, because onPause restores it.
		isDraw = CldHotSpotManager.getInstatnce().isDrawHotSpot;
		CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
		CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("drive_select_route", true);

		CldDriveRouteUtil.drawSelectRoute();
		CldKclanUtil.initTmcSwitch(this);
		CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
		onUpdate();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Undoes onResume: restores the flag, removes the group it showed, and drops the
		// selection.
		CldHotSpotManager.getInstatnce().isDrawHotSpot = isDraw;
		CldHotSpotManager.getInstatnce().removeHotSpotGroup("drive_select_route");
		CldDriveRouteUtil.setCurentSelect(-1, perviewType);
		onUpdate();
		super.onPause();
	}
	
	protected void initData() {
		mResources = getContext().getResources();
		// May be replaced in initMapView by the map widget's own view.
		mMapView = sysEnv.getMapView();
		
		// A preview type other than car or walk leaves rdLst empty, so roadNums is 0 and onInit
		// skips the content.
		perviewType = getIntent().getIntExtra(EXTRA_PERVIEW, TYPE_PERVIEW_CAR);
		rdLst = new ArrayList<CldBaseRDBean>();
		if(perviewType == TYPE_PERVIEW_CAR){
			List<CldHmiRDBean> hmiRD = CldDriveRouteUtil.getRDLst(getContext(), true);
			for (CldHmiRDBean rdBean : hmiRD) {
				rdLst.add(rdBean);
			}
			
		}else if(perviewType == TYPE_PERVIEW_WALK){
			List<CldWalkRDBean> hmiRD = CldWalkRouteUtil.getWalkInfoList(getContext(), true);
			for (CldWalkRDBean rdBean : hmiRD) {
				rdLst.add(rdBean);
			}

		}
		roadNums = rdLst.size();
		// Starting index when the intent has no extras; the title is then left unchanged.
		hmi_gvp_position = 0;

		HFLabelWidget lblName = getLabel("lblTitle");
		if (getIntent().getExtras() != null) {
			String strName = getIntent().getExtras().getString("name");
			if (CldRouteUtil.isEmpty(strName)) {
				lblName.setText("驾车方案");
			} else {
				lblName.setText(strName);
			}
			// Type 1, the default, starts at the first entry; type 2 uses clickIndex, which
			// defaults to 1; any other type starts at the last entry. For example, 5 entries give
			// index 4, and an empty list gives -1, which fails onInit's range check.
			int type = getIntent().getExtras().getInt("type", 1);
			if (type == 1) {
				hmi_gvp_position = 0;
			} else if (type == 2) {
				hmi_gvp_position = getIntent().getExtras().getInt("clickIndex", 1);
			} else {
				hmi_gvp_position = roadNums - 1;
			}
		}
	}
	@Override
	protected boolean initControls() {
		// The label and image are bound before the listener is set, and the listener is set before
		// the shared controls are created.
		bindControl(WIDGET_ID_LBL_STROKE, "lblStroke");
		bindControl(WIDGET_ID_IMG_STROKE, "imgStroke");
		setListener(mClickListener);
		CldModeUtils.initCommonControls(this, mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_ON, "btnOn");
		bindControl(WIDGET_ID_BTN_NEXT, "btnNext");
		bindControl(WIDGET_ID_LBL_NAME, "lblName", null, false, false);
		bindControl(WIDGET_ID_IMG_BGSTROKE, "imgBGStroke", null, false, false);
		bindControl(WIDGET_ID_LBL_DISTANCE, "lbDistance", null, false, false);
		return false;
	}
	protected void initMapView() {
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);
		}
		mMapWidget.update(true);
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
	}

	/**
	 * is 0 上一个路口 1 下一个路口
	 */
	protected void handleNextAndLast(int is) {
		// At the last index NEXT returns without redrawing anything; for example, with roadNums 3
		// and the index at 2 nothing changes.
		if (ACTIONTYPE.NEXT == is) {
			// 终点
			if (hmi_gvp_position == roadNums - 1) {
				return;
			} else {
				hmi_gvp_position += 1;
			}
		} else if (is == ACTIONTYPE.PREVIOUS) {
			// 起点
			if (hmi_gvp_position == 0) {
				return;
			} else {
				hmi_gvp_position -= 1;
			}
		}

		// Guards the lookup when the list is empty, because then neither end check above matches.
		int listSize = rdLst.size();
		if (listSize <= hmi_gvp_position) {
			return;
		}
		CldBaseRDBean rdbean = rdLst.get(hmi_gvp_position);
		updataContent(rdbean);

		// The selection is updated before the section is drawn and the map refreshed, so the new
		// section is the one shown.
		CldDriveRouteUtil.setCurentSelect(hmi_gvp_position, perviewType);
		CldDriveRouteUtil.showSectionRoute(this, hmi_gvp_position, rdLst.get(hmi_gvp_position));
		onUpdate();
		// The tip appears only when the step lands on an end; for example, PREVIOUS from 1 to 0
		// shows the "first" message.
		if (hmi_gvp_position == 0 && is == ACTIONTYPE.PREVIOUS) {
			Toast.makeText(getActivity(), mResources.getString(R.string.mode_a7_toast_tips_first), Toast.LENGTH_SHORT).show();
		} else if (hmi_gvp_position == roadNums - 1 && is == ACTIONTYPE.NEXT) {
			Toast.makeText(getActivity(), mResources.getString(R.string.mode_a7_toast_tips_last), Toast.LENGTH_SHORT).show();
		}
		updateNextPreviousBtnStatus();
		CldDriveRouteUtil.drawSelectRoute();
	}
	/**
	 * The button pointing past the current end is disabled and also marked selected, and in the
	 * middle of the list both are enabled and unselected.
	 */
	private void updateNextPreviousBtnStatus() {
		HFButtonWidget btnPre = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_ON);
		HFButtonWidget btnNext = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_NEXT);
		int listSize = rdLst.size();
		if (hmi_gvp_position == 0) {
			btnPre.setEnabled(false);
			btnNext.setEnabled(true);
			btnPre.setSelected(true);
			btnNext.setSelected(false);
		} else if (hmi_gvp_position == listSize - 1) {
			if (listSize == 1) {
				btnNext.setEnabled(false);
				btnPre.setEnabled(false);
				btnPre.setSelected(true);
				btnNext.setSelected(true);
			} else {
				btnPre.setEnabled(true);
				btnNext.setEnabled(false);
				btnPre.setSelected(false);
				btnNext.setSelected(true);
			}
		} else {
			btnNext.setEnabled(true);
			btnPre.setEnabled(true);
			btnPre.setSelected(false);
			btnNext.setSelected(false);
		}
	}


	@Override
	protected boolean onUpdate() {
		// Each refresh redraws the map widget and then the scale before the base class update.
		mMapWidget.update(true);
		CldMapSurround.drawScal();
		return super.onUpdate();
	}

	@Override
	protected String getModeName() {
		// Layout whose widgets, such as layToolbar, layTitlebar and lblTitle, are looked up by
		// name in this mode.
		return "A21.lay";
	}
}
