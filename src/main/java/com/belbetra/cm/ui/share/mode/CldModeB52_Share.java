/*
 * Shows one shared map point. It reads an address, name and x/y point from the launching Intent,
 * centres the map there, puts the marker on it and fills the info panel. It also registers the
 * point as the only search result. When the address is empty or the placeholder "地图上的点", a reverse
 * lookup runs; its callback updates address and posts message 2198, and the message listener then
 * redraws from the address, poiname, poiX and PoiY fields. Map taps (2007 then 2008) replace those
 * fields and run the same display and lookup. The go-here button plans a route to the latest
 * mPoiSpec.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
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
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeB52_Share extends BaseHFModeFragment {
	/**
	 * Prefix for every CldLog line written here.
	 */
	private final String TAG = CldModeB52_Share.class.getSimpleName();  
	
	/**
	 * Set to this in initMapView so the inner listener classes can pass the mode to the utility
	 * calls.
	 */
	private CldModeB52_Share mMode;
	
	/**
	 * These ids are bound to layout names through initControl and matched again in the onClick
	 * switch, so both places must change together.
	 */
	private final int WIDGET_ID_BTN_RETURN 	= 1;
	private final int WIDGET_ID_BTN_CLOSE 	= 2;
	private final int WIDGET_ID_BTN_GOHERE = 3;

	private HFLayerWidget laySetpoint;
	private HFLabelWidget lblTitle;
	private HFLabelWidget lblKwords;
	private HFLabelWidget lblAddress;
	private HFLabelWidget lblName;
	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;

	private HFImageWidget imgLine1;
	private HFImageWidget imgSLine;
	private HFButtonWidget btnZoomOut;
	private HFButtonWidget btnZoomIn;
	private HFButtonWidget btnLast;
	private HFButtonWidget btnFirst;
	/**
	 * The last shown point, which onReEnter and message 2198 redraw. getStringExtra yields null
	 * for a missing extra, and displayPoiInfor turns that into "".
	 */
	private String address = "";
	private String poiname = "";
	/**
	 * Default 0 when the Intent carries no "x" or "y" extra.
	 */
	private int poiX = 0;
    private int  PoiY = 0;
	@Override
	protected String getModeName() {
		return "B52.lay";
	}

	@Override
	protected boolean onInit() {
		// initMapView must run before initIntent, because the display path calls
		// mMapView.getCursorMode(). initControls must also run first, because it binds the labels
		// that display writes to.
		initMapView();
		initControls();
		initIntent();
		setOnMessageListener(new HMIOnMessageListener());
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// Redraws from the stored fields and turns hot spots off again, since leaving through
		// onClose turns them back on.
		displayPoiInfor(address, poiname, poiX, PoiY);
		CldHotSpotManager.getInstatnce().setDrawHotSpot(false);
		onUpdate();
		return super.onReEnter();
	}
	
	@Override
	public void onResume() {
		CldKclanUtil.initTmcSwitch(this);
		super.onResume();
	}

	private void initMapView() {
		mMode = this;
		mMapWidget = getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			// 设置地图光标模式
			mMapView.setCursorMode(1);
			// 设置地图不显示热点
			CldHotSpotManager.getInstatnce().setDrawHotSpot(false);
		}
		
	}
	
	private void initIntent() {
		//地图分享传过来的坐标信息
		Intent intent = this.getIntent();
		// The point is only applied when an Intent exists; otherwise the fields keep "" and 0.
		if (intent!=null) {
			address = intent.getStringExtra("address");
			poiname = intent.getStringExtra("name");
			poiX = intent.getIntExtra("x", 0);
			PoiY = intent.getIntExtra("y", 0);
			setModePoiInfo(address,poiname,poiX,PoiY);
		}
	}
	
	/**
	 * Centres the map on the point, fixes the cursor (mode 1) and places the marker. Then it
	 * either shows the given address or starts a reverse lookup. If that lookup fails, no 2198 is
	 * posted and the panel is not filled by this path.
	 */
	private void setModePoiInfo(String address, String poiname, int PoiX, int PoiY) {
		
		HPDefine.HPWPoint sharePoint = new HPDefine.HPWPoint();
		sharePoint.setX(PoiX);
		sharePoint.setY(PoiY);
		CldMapApi.setMapCenter(sharePoint);
		//设置地图点为固定点
		CldMapApi.setMapCursorMode(1);
		CldWaterManager.setWaterPos(sharePoint, null);
		//判断是否传过来的数据足够展示分享的点
		if (!TextUtils.isEmpty(address) && !address.equals("地图上的点")) {
			displayPoiInfor(address, poiname, poiX, PoiY);
		} else {
		//搜索点的周边点
			getDistrictName(sharePoint);
		}
	}

	@Override
	public void onStop() {
		// 设置地图不显示热点
		CldHotSpotManager.getInstatnce().setDrawHotSpot(false);
		super.onStop();
	}
	
	@Override
	protected boolean onClose() {
		// Hot spots come back on and the one-item search result set by displayPoiInfor is cleared.
		CldHotSpotManager.getInstatnce().setDrawHotSpot(true);
		// 清除搜索结果
		CldSearchResultUtil.clearSearchResultData();
		return super.onClose();
	}
	
	@Override
	protected boolean initControls() {

		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		// Common controls get the same listener; onClick offers every click to the common handler
		// first.
		CldModeUtils.initCommonControls(this, mClickListener);
		// 第三个参数是这个widget在此层的名字,方便查找,应该和控件ID能唯一对应.

		CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_GOHERE, this, "btnSetpoint",
				mClickListener, true, true);
		laySetpoint = getLayer("laySetpoint");
		lblTitle = getLabel("lblTitle");
		lblKwords = getLabel("lblKwords");
		// The address text goes into the layout widget named "lblDistance".
		lblAddress = getLabel("lblDistance");
		lblName = getLabel("lblName");
		imgLine1 = getImage("imgLine1");
		imgSLine = getImage("imgSLine");
		btnZoomOut = getButton("btnZoomOut");
		btnZoomIn = getButton("btnZoomIn");
		btnLast = getButton("btnLast");
		btnFirst = getButton("btnFirst");
		HFLayerWidget layTitlebar = getLayer("layTitlebar");
		CldMapUpdateListener.setmMapBoundportrait(layTitlebar.getBound());
		// Only one point is shown, so the paging buttons and their divider images are hidden.
		CldModeUtils.setWidgetVisible(false, btnLast, btnFirst);
		CldModeUtils.setWidgetVisible(false, imgLine1, imgSLine);

		// currentList is set by its field initializer at construction, so it is non-null here.
		zoomToFitSize(currentList);

		return true;
	}

	@Override
	protected boolean onUpdate() {
		CldMapSurround.drawScal();
		// The scale is drawn before the map widget is refreshed.
		mMapWidget.update(true);
		return super.onUpdate();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}


	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// A true result means the common handler consumed the click, so the mode-specific
			// switch is skipped.
			if (CldModeUtils.onCommClickHandler(mMode, sender.getId(),
					mSysEnv, getResources(), getApplication())) {
				return;
			}
			switch (sender.getId()) {
			case WIDGET_ID_BTN_RETURN: // 左上角 返回
				backToA0();
				break;
			case WIDGET_ID_BTN_CLOSE: // 右上角 关闭
				// In E mode the normal cursor mode and centre are restored before the A layer is
				// hidden and the mode exits.
				if(CldNvBaseEnv.isEMode()){
					reTurnToA();
				}
				CldModeUtils.hideALayer();
				HFModesManager.exitMode();
				break;
			case WIDGET_ID_BTN_GOHERE:
				// mPoiSpec stays null until displayPoiInfor first runs, so the button does nothing
				// before that.
				if (mPoiSpec != null) {
					HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
					mDestination.setName(mPoiSpec.name);
					HPDefine.HPWPoint  mHPWPoint = new HPDefine.HPWPoint();
					LatLng pLatLng = CldModeUtils.getNaviLocation(mPoiSpec);
					// The casts drop any fraction. displayPoiInfor builds the location as
					// LatLng(PoiY, PoiX), so for x=100, y=200, longitude 100 becomes X and
					// latitude 200 becomes Y.
					mHPWPoint.setX((long)pLatLng.longitude);
					mHPWPoint.setY((long)pLatLng.latitude);
					mDestination.setPoint(mHPWPoint);
					CldUiRouteUtil.jumpHomePageToPlan(mDestination);
					CldSearchResultUtil.clearSearchResultData();
					// Marks the route end as chosen from search for statistics; the event is sent
					// only when the search flag is set.
					CldNvStatistics.mRoute.EndPOIType = 0;
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
					if(CldNvStatistics.mbSearch){
						CldNvStatistics
								.onEvent(
										"eLandscapeSearchGo_Event",
										"eLandscapeSearchGo_GoValue");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void displayPoiInfor(String address, String poiname,int PoiX,int PoiY) {
		CldLog.p(TAG+"---displayPoiInfor-address"+address+"-poiname-"+poiname+"-poix-"+poiX+"-poiY-"+PoiY);
		//在此处添加地图上的分享点
		String name = poiname;
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		lblTitle.setText(name);
		 final List<Object> displayPoiInfo = new ArrayList<Object>();
		CldSearchSpec.CldPoiInfo mBuilder = new CldSearchSpec.CldPoiInfo();
		// Null or empty name and address become "", so the labels never receive null.
		mBuilder.name = TextUtils.isEmpty(poiname) ? "" : poiname;
		mBuilder.address = TextUtils.isEmpty(address) ? "" : address;
		// The argument order puts Y in the latitude slot and X in the longitude slot.
		mBuilder.location = new LatLng(PoiY, PoiX);
		// Each call replaces mPoiSpec, so go-here always uses the most recently displayed point.
		mPoiSpec = mBuilder;
		if (mPoiSpec != null) {
			setCurrentPOiData(mPoiSpec);
			displayPoiInfo.add(mPoiSpec);
			// The search result is a list holding just this point.
			CldSearchResultUtil.searchResult(displayPoiInfo);
		}
		
	}

	/**
	 * 根据坐标点获取所在位置的地址信息.
	 */
	public void getDistrictName(HPDefine.HPWPoint hPoint) {
		// Asynchronous lookup. The callback changes address only when the district name is
		// non-empty and not the placeholder, and it keeps poiname. It posts 2198 so the panel is
		// redrawn by the message handler from the fields.
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, hPoint, getContext(),false, new CldPositonInfos.PositionListener() {
			
			@Override
			public void onPositionCallBack(CldPositonInfos.PositionInfor mPositionInfor,boolean isSuccessGet) {
				if (isSuccessGet&&mPositionInfor!=null) {
					String curAddr = mPositionInfor.districtName;
					String curName = mPositionInfor.poiName;
					CldLog.p(TAG+"---getDistrictName-curAddr"+curAddr+"-curName-"+curName);
					if (!TextUtils.isEmpty(curAddr)&&!curAddr.equals("地图上的点")) {
						address = curAddr;
					}
					HFModesManager.sendMessage(null, 
							2198, null, null);
				}
			}
		}, true, false);
	}
	
	private List<Object> currentList = new ArrayList<Object>();
	private CldSearchSpec.CldPoiInfo mPoiSpec;

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 2002: // 地图刷新
				if (mMapWidget != null) {
					mMapWidget.update(true);
				}
				break;
			case 2003: // 设置定位图标
				CldLocationUtil.setPositionDrawable(mMode, 0);
				break;
			case 2007:
				// msg.obj holds screen pixel coordinates, which are truncated to a long point for
				// the POI label hit test.
				HPVector2D position = (HPVector2D) msg.obj; // 屏幕像素坐标
				final HPDefine.HPLPoint pt = new HPDefine.HPLPoint();
				pt.setX((long) position.getX());
				pt.setY((long) position.getY());
				HPMapAPI.HPMdPoiLabel poiInfoO = new HPMapAPI.HPMdPoiLabel();
				HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
				hpSysEnv.getMapView().hittestPoiLabel(pt, poiInfoO);
				// A hit is accepted only when both X and Y are non-zero, so a label at 0 on either
				// axis is ignored.
				if (poiInfoO != null && poiInfoO.getPoint() != null
						&& poiInfoO.getPoint().getX() != 0
						&& poiInfoO.getPoint().getY() != 0) {
					HFModesManager.sendMessage(null,
							2008, poiInfoO, null);
				}
				break;
			case 2008:
				CldWaterManager.setVisible(true);
				final HPMapAPI.HPMdPoiLabel poiInfo = (HPMapAPI.HPMdPoiLabel) msg.obj;
				final HPDefine.HPWPoint poiPoint = poiInfo.getPoint();
				CldMapApi.setMapCursorMode(1);
				CldLocationUtil
						.setPositionDrawable(mMode, 0);
				// The map glides from the current centre to the POI; the marker moves only when
				// the glide ends.
				CldModeUtils.smoothMoveMap(mMode, CldMapApi.getBMapCenter(),
						poiPoint, true,
						new CldModeUtils.ISmoothMoveMapListener() {

							@Override
							public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
								CldWaterManager.setWaterPos(poiPoint, null);
							}
						});
				// Store the tapped POI in the fields before starting the lookup, because the 2198
				// handler displays from these fields. The panel and the stored point move to it at
				// once, with no address until the lookup finds one.
				poiname = poiInfo.getName();  
				poiX = (int) poiPoint.getX();
				PoiY = (int) poiPoint.getY();
				address = "";
				displayPoiInfor(address, poiname, poiX, PoiY);
				getDistrictName(poiPoint);
				break;
			case 2011:
				// Cancelling the progress toast cancels the running route plan.
				CldUiRouteUtil
						.showCalStartToast(new CldProgress.CldProgressListener() {
							@Override
							public void onCancel() {
								CldDriveRouteUtil.cancleRoutePlan();
							}
						});
				break;
			case 2012:
				// Closes the progress, clears the search result and enters navigation mode 2.
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(2);
				break;
			case 2013: // 算路失败
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case 2036: // 清除搜索结果图标及返回按钮
				CldSearchResultUtil.setSelectImg(0, -1);
				break;
				case 2198: // 设置POI名称
				// Sent by the lookup callback; redraws with the address it may have updated.
				displayPoiInfor(address,poiname,poiX,PoiY);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * 恢复地图的正常中心点和模式
	 * 
	 */
	private void reTurnToA(){
		// Reads the centre with argument 1, switches the cursor to mode 0 and writes the same
		// point back with argument 0, then refreshes the widget.
		if (mMapView!=null) {
			HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
			mMapView.getCenter(1, wPoint);
			mMapView.setCursorMode(0);
			mMapView.setCenter(0, wPoint);
		}
		if (mMapWidget!=null) {
			mMapWidget.update(true);
		}
	}

	/**
	 * 显示并缩放至合适大小
	 * 
	 * @param list
	 */
	private void zoomToFitSize(List<Object> list) {
		// Takes the bounding box of the POIs. For example, (10,5) and (30,2) give x0=10, x1=30,
		// y0=2, y1=5. Only the first item's type is checked; the later items are cast directly.
		if (list.size() > 0) {
			if (list.get(0) instanceof CldSearchSpec.CldPoiInfo) {
				CldSearchSpec.CldPoiInfo mPoiInfo = (CldSearchSpec.CldPoiInfo) list
						.get(0);
				int x0 = mPoiInfo.getX();
				int x1 = x0;
				int y0 = mPoiInfo.getY();
				int y1 = y0;

				for (int i = 1; i < list.size(); i++) {
					CldSearchSpec.CldPoiInfo appPoi = (CldSearchSpec.CldPoiInfo) list.get(i);
					if (appPoi.getX() < x0) {
						x0 = appPoi.getX();
					}
					if (appPoi.getX() > x1) {
						x1 = appPoi.getX();
					}
					if (appPoi.getY() < y0) {
						y0 = appPoi.getY();
					}
					if (appPoi.getY() > y1) {
						y1 = appPoi.getY();
					}
				}
				HFLayerWidget layTitlebar = CldModeUtils.findLayerByName(this, "layTitlebar");
				// The usable width is the screen width minus the title bar's right edge. A 1280
				// screen with the bar at left 0 and width 400 leaves 880.
				CldMapApi.zoomProperScal(x0, x1, y0, y1, HFModesManager
						.getScreenWidth()
						- (layTitlebar.getBound().getLeft() + layTitlebar.getBound().getWidth()) , HFModesManager
						.getScreenHeight(), true, 8);
			}
		}
	}

	private void setCurrentPOiData(CldSearchSpec.CldPoiInfo curPoiSpec) {
		// Forces cursor mode 1 so the point stays fixed while it is shown.
		if (mMapView.getCursorMode() == 0) {
			mMapView.setCursorMode(1);
		}
		if (curPoiSpec != null) {
			lblName.setText(curPoiSpec.name);
			lblAddress.setText(curPoiSpec.address);
			// The name label is limited to two lines.
			CldRouteUtil.setLineNum(lblName, 2);
			
			HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
			mPoint.setX(curPoiSpec.getX());
			mPoint.setY(curPoiSpec.getY());
			String kcode = CldCoordinateConvert.cld2Kcode(
					CldNvBaseEnv.getHpSysEnv(),
					mPoint);
			// The "k码：" prefix is added only to a non-empty code. With an empty code the label
			// keeps its old text but is hidden.
			if (!TextUtils.isEmpty(kcode)) {
				kcode = "k码：" + kcode;
				lblKwords.setText(kcode);
			}
			CldModeUtils.setWidgetVisible(!TextUtils.isEmpty(kcode), lblKwords);
		}
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// 返回键
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				backToA0();
				return true;
			}

		}
		return super.onMessageProc(event);
	}
	
	private void backToA0() {
		// Cancels any progress and disables orientation change before returning to mode A0.
		CldProgress.cancelProgress();
		CldModeUtils.enableChangeOration(this, false);
		HFModesManager.returnToMode("A0");
	}
}
