/*
 * Runs the B4 map mode that shows one shared point. onInit reads the address, name and x/y from
 * the intent and centers the map and marker there. It then either lists the point in the results
 * layer at once or first asks for a district name by reverse lookup. The lookup callback stores
 * the address and posts message 2253, which HMIOnMessageListener answers by calling
 * displayPoiInfor with the fields. address, poiname, poiX and PoiY are therefore the state shared
 * by the intent, the map-tap path (2012, then 2013) and the redisplay on re-entry. Hotspot drawing
 * is turned off while the mode is shown and back on in onClose, and the two title-bar buttons
 * either return to mode A0 or exit the mode.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeB4_Share extends BaseHFModeFragment {
	private final String TAG = "CldModeB4_Share";
	
	private HPSysEnv mSysEnv;
	private CldModeB4_Share mMode;
	// 浏览结果区
	private HFLayerWidget layResults;
	// 浏览按钮
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_CLOSE = 2;
	private HFMapWidget mMapWidget;
	private HPMapView mMapView;

	private HFLabelWidget lblTitle;
	private String address="";
	private String poiname="";
	private int poiX = 0;
	/**
	 * The current point in map coordinates, set from the intent and replaced when a map label is
	 * tapped.
	 */
	private int PoiY = 0;
	/**
	 * 单POI对象
	 */
	private CldSearchSpec.CldPoiInfo mPoiSpec;

	@Override
	protected boolean onInit() {
		// Order matters here: initControls must run before initIntent, because initIntent can
		// reach displayPoiInfor, which writes lblTitle and layResults.
		mMode = this;
		initMapView();
		initControls();
		initIntent();
		setOnMessageListener(new HMIOnMessageListener());
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// Rebuilds the result row from the saved fields and keeps hotspot drawing off while this
		// mode is shown.
		displayPoiInfor(address, poiname, poiX, PoiY);
		CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
		onUpdate();
		return super.onReEnter();
	}
	
	@Override
	public void onResume() {
		CldKclanUtil.initTmcSwitch(this);
		super.onResume();
	}

	
	private void initMapView() {
		mMapWidget = this.getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (null != mMapWidget) {
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);
			CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
		}
	}

	@Override
	public void onStop() {
		CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
		super.onStop();
	}

	@Override
	protected boolean onClose() {
		// Restores the hotspot drawing that initMapView, onReEnter and onStop turn off, and drops
		// the search results this mode filled.
		CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
		CldSearchResultUtil.clearSearchResultData();
		return super.onClose();
	}


	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener onCtrlClickListener = new HMIOnCtrlClickListener();
		CldModeUtils.initCommonControls(this, onCtrlClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, CldModeB4_Share.this, "btnRight", onCtrlClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, CldModeB4_Share.this, "btnLeft", onCtrlClickListener, true, true);
		layResults = getLayer("layResults");
		lblTitle = getLabel("lblTitle");
		CldKclanUtil.initTmcSwitch(this);
		return true;
	}

	private void initIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			address = intent.getStringExtra("address");
			poiname = intent.getStringExtra("name");
			poiX = intent.getIntExtra("x", 0);
			PoiY = intent.getIntExtra("y", 0);
			setModePoiInfo(address,poiname,poiX,PoiY);
		}
	}
	
	private void setModePoiInfo(String address,String poiname, int x, int y){
		HPDefine.HPWPoint poi = new HPDefine.HPWPoint();
		poi.x = x;
		poi.y = y;
		CldMapApi.setMapCenter(poi);
		CldMapApi.setMapCursorMode(1);
		CldWaterManager.setWaterPos(poi, null);
		// An empty address or the placeholder "地图上的点" triggers a reverse lookup whose callback
		// redisplays through message 2253; any other address is shown now. When offline,
		// getDistrictName returns at once, so nothing is listed until a later redisplay such as
		// onReEnter.
		if (TextUtils.isEmpty(address) || address.equals("地图上的点")) {
			getDistrictName(poi);
		} else {
			displayPoiInfor(address,poiname,poiX,y);
		}
	}

	@Override
	protected boolean onUpdate() {
		CldMapSurround.drawScal();
		mMapWidget.update(true);
		return super.onUpdate();
	}

	private void displayPoiInfor(String poiAddress,String poiname,int poix,int poiy) {
		CldLog.p(TAG + "---displayPoiInfor-address" + poiAddress + "-poiname-"
				+ poiname + "-poix-" + poiX + "-poiY-" + poiy);
		if(TextUtils.isEmpty(poiname)){
			poiname = "";
		}
		lblTitle.setText(poiname);
		List<Object> list = new ArrayList<Object>();
		CldSearchSpec.CldPoiInfo info = new CldSearchSpec.CldPoiInfo();
		info.name = TextUtils.isEmpty(poiname) ? "" : poiname;
		info.address = TextUtils.isEmpty(poiAddress) ? "" : poiAddress;
		// LatLng is built with y as its first argument and x as its second.
		info.location = new LatLng(poiy, poix);
		mPoiSpec = info;
		if (mPoiSpec != null) {
			list.add(mPoiSpec);
			// The one-item list goes to the shared results builder, sized to the current height of
			// the results layer.
			CldPoiSearchUtil.addSearchDetailLsv(layResults, list, this.getContext(), layResults.getBound().getHeight(), null, false, -1, null);
		}
	}

	/**
	 * 通过坐标点获取对应的行政区名称
	 * 
	 * @param mapPoint
	 */
	public void getDistrictName(HPDefine.HPWPoint mapPoint) {
		if (!CldNaviUtil.isNetConnected()) {
			return;
		}
		CldPositonInfos.PositionListener positionListener = new CldPositonInfos.PositionListener() {

			@Override
			public void onPositionCallBack(CldPositonInfos.PositionInfor positioninfor,
					boolean isSucc) {
				// Only a successful callback with data posts 2253; a failure leaves the display
				// unchanged. The address field is kept when the result is empty or the
				// placeholder. The returned POI name is only logged, so the title stays as it was.
				if (isSucc && null != positioninfor) {
					String curAddr = positioninfor.districtName;
					String curName = positioninfor.poiName;
					CldLog.p(TAG + "---getDistrictName-curAddr"
							+ curAddr + "-curName-" + curName
							);
					if (!TextUtils.isEmpty(curAddr)
							&& !curAddr.equals("地图上的点")) {
						address = curAddr;
					}
					HFModesManager.sendMessage(null, 2253,
							null, null);
				}
			}
		};
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, mapPoint,
				this.getContext(), false,positionListener, true, false);
	}
	
	private void updateMap() {
		if(mMapView!=null){
			HPDefine.HPWPoint curPos = new HPDefine.HPWPoint();
			// The center is read under argument 1 and written back under argument 0 after the
			// cursor mode switch, so the map keeps its current center when the mode is left.
			mMapView.getCenter(1, curPos);
			mMapView.setCursorMode(0);//首先地图移动模式 变换
			mMapView.setCenter(0, curPos);//再地图中心点变换
		}
		if(mMapWidget!=null){
			mMapWidget.update(true);
		}
	}
	
	private void backToA() {
		CldProgress.cancelProgress();
		CldModeUtils.enableChangeOration(CldModeB4_Share.this, false);
		HFModesManager.returnToMode("A0");
		CldModeUtils.hideALayer();
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument mWidgetEvent) {
		// Back returns to mode A0 instead of the default
		// handling.
		if (mWidgetEvent.eventType == HPWidgetEventType.eWidgetEventType_Key) {
			int keyCode = mWidgetEvent.getKeyEventArgs().keyCode;
			// Only the key-up of Back is consumed, so one press runs backToA once; key-down and
			// every other key go to the default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK && mWidgetEvent.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) {
				backToA();
				return true;
			}
		}
		return super.onMessageProc(mWidgetEvent);
	}

	/**
	 * 装载相应的界面信息
	 */
	@Override
	protected String getModeName() {
		return "B4.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}


	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// The shared handler gets the first chance at every click. When it reports the click
			// as handled, the mode buttons below are skipped.
			if (CldModeUtils.onCommClickHandler(mMode, widget.getId(),
					 mSysEnv, CldModeB4_Share.this.getResources(), CldModeB4_Share.this
							.getApplication())) {
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				if (CldNvBaseEnv.isEMode()) {
					updateMap();
				}
				backToA();
				break;
			case WIDGET_ID_BTN_CLOSE:
				if (CldNvBaseEnv.isEMode()) {
					updateMap();
				}
				CldModeUtils.hideALayer();
				HFModesManager.exitMode();
				break;
			default:
				break;
			}
		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 2253: {
				// Redisplays from the fields after a reverse lookup, so the row picks up any
				// address the callback stored.
				displayPoiInfor(address, poiname, poiX, PoiY);
				break;
			}
			// Progress is closed and search results are cleared before navigation mode 2 is
			// entered.
			case 2022:
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(2);
				break;
			case 2023: {
				CldUiRouteUtil.showCalFailToast(CldModeB4_Share.this.getContext(), msg);
				break;
			}
			case 2021: {
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
				break;
			}
			case 2002:
				if (mMapWidget != null) {
					mMapWidget.update(true);
				}
				break;
			case 2012: {
				// msg.obj must be an HPVector2D; its coordinates are truncated to longs for the
				// label hit test.
				HPVector2D p = (HPVector2D) msg.obj;
				HPDefine.HPLPoint ptmppt = new HPDefine.HPLPoint();
				ptmppt.x = (long) p.x;
				ptmppt.y = (long) p.y;
				HPMapAPI.HPMdPoiLabel retPoiInfo = new HPMapAPI.HPMdPoiLabel();
				CldNvBaseEnv.getHpSysEnv().getMapView()
						.hittestPoiLabel(ptmppt, retPoiInfo);
				// A hit counts only when the label point is non-null and both coordinates are
				// non-zero, so a label at (0, 5) is ignored. A hit is re-posted as 2013 carrying
				// the label.
				if (retPoiInfo.getPoint() != null && retPoiInfo.getPoint().x != 0
						&& retPoiInfo.getPoint().y != 0) {
					HFModesManager.sendMessage(null, 2013, retPoiInfo, null);
				} else {
					return;
				}
				break;

			}
			case 2013:{
				CldWaterManager.setVisible(true);
				HPMapAPI.HPMdPoiLabel item = (HPMapAPI.HPMdPoiLabel) msg.obj;
				final HPDefine.HPWPoint poi = item.getPoint();
				CldMapApi.setMapCursorMode(1);
				CldLocationUtil.setPositionDrawable(mMode, 0);
				CldModeUtils.smoothMoveMap(mMode, CldMapApi.getBMapCenter(), poi, true, new CldModeUtils.ISmoothMoveMapListener() {

					@Override
					public void onMoveEnd(HPDefine.HPWPoint mapPoint) {
						CldWaterManager.setWaterPos(poi, null);
					}
				});
				// The tapped label's name and point, narrowed to int, become the current POI. The
				// district lookup then posts 2253 to rebuild the result row with them.
				poiname = item.wstrName;
				poiX = (int) poi.x; 
				PoiY = (int) poi.y;
				lblTitle.setText(poiname);
				getDistrictName(poi);
				break;
			}
			case 2004: {
				CldLocationUtil.setPositionDrawable(mMode, 0);
				break;
			}
			case 2065: {
				CldSearchResultUtil.setSelectImg(0, -1);
				break;
			}
			}
		}
	}
}
