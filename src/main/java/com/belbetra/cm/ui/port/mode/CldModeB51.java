/*
 * Shows a portrait map page for the user's current location. onInit binds the widgets and asks
 * CldRouteUtil for location info. A later message carrying a POI list fills the name, address and
 * code labels, keeps the list in mList and its first entry in locPoi. Clicks pass through the
 * shared CldModeUtils handler first, and only unhandled ones reach this page's switch; favouriting
 * and sharing act on locPoi and mList, so they wait for that message. hasClick records whether any
 * button other than back was pressed, and onDetach logs a statistics event when none was.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.location.CldLocationManager;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeB51 extends BaseHFModeFragment implements
		CldProgress.CldProgressListener{
	
	/**
	 * Name the favourites code last saw for this point. It is passed as the current name to the
	 * favourites utilities, and every favourite callback except OnCancel rewrites it.
	 */
	private String curpoiname = "";
	
	/**
	 * Ids that bindControl maps to layout widget names in initControls; click handling switches on
	 * these same values.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1; 
	private final int WIDGET_ID_LBL_NAME = 2;
	private final int WIDGET_ID_LBL_DISTANCE = 3;
	private final int WIDGET_ID_BTN_SETPOINT = 4;
	private final int WIDGET_ID_IMG_SETPOINT = 5;
	private final int WIDGET_ID_LBL_KEYWORDS = 6;
	private final int WIDGET_ID_IMG_CODE = 7;
	private final int WIDGET_ID_BTN_SHARE1 = 8;
	private final int WIDGET_ID_BTN_COLLECTION = 9;
	/**控件点击监听者*/
	private HMIONCtrlClickListener mClickListener = null;
	private HFMapWidget mMapWidget = null;
	
	/**
	 * Latest non-empty POI list from a location message, replaced as a whole; sharing uses its
	 * first entry.
	 */
	private  List<CldSearchSpec.CldPoiInfo> mList = new ArrayList<CldSearchSpec.CldPoiInfo>();
	/**获取的位置*/
	private CldSearchSpec.CldPoiInfo locPoi;
	@Override
	protected boolean onInit() {
		// initLayers must run before initControls, because it creates mClickListener, which
		// initControls registers; swapping them would register null.
		initData();
		initLayers();
		initControls();
		// The result comes back asynchronously as a message handled in OnHandleMessage, not as a
		// return value.
		CldRouteUtil.getLocationInfo();
		CldMapUpdateListener.setmMapBoundportrait(getLayer("layReposition").getBound());
		return super.onInit();
	}
	
	/**
	 * Set by any click the common handler does not consume, except the left button.
	 */
	private boolean hasClick = false;



	/**
	 * 控件绑定
	 */
	@Override
	protected boolean initControls() {
		this.setOnMessageListener(new HMIOnMessageListener());
		this.setListener(mClickListener);
		CldModeUtils.initCommonControls(this, mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_LBL_DISTANCE, "lblDistance");
		bindControl(WIDGET_ID_LBL_NAME, "lblName");
		bindControl(WIDGET_ID_BTN_SETPOINT, "btnSetpoint");
		bindControl(WIDGET_ID_BTN_SHARE1, "btnShare1");
		bindControl(WIDGET_ID_IMG_CODE, "imgCode");
		bindControl(WIDGET_ID_LBL_KEYWORDS,	"lblKwords");
		bindControl(WIDGET_ID_BTN_COLLECTION,"btnCollection");
		bindControl(WIDGET_ID_IMG_SETPOINT, "imgSetpoint");
		return true;
	}

	@Override
	protected boolean initLayers() {
		mClickListener = new HMIONCtrlClickListener();
		return false;
	}

	private void initData() {
		getActivity().getResources();
		// onUpdate uses mMapWidget without a null check, so initData must run before the first
		// update.
		mMapWidget = getMapWidget();
		sysEnv.getMapView();
	}
	
	@Override
	public void onResume() {
		CldKclanUtil.initTmcSwitch(this);
		CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
		// 刷新地图
		onUpdate();
		super.onResume();
	}

	@Override
	protected boolean onReEnter() {
		onUpdate();
		return super.onReEnter();
	}

	@Override
	protected boolean onUpdate() {
		mMapWidget.update(true);
		CldMapSurround.drawScal();
		return super.onUpdate();
	}
	
    private void refreshLocData(CldSearchSpec.CldPoiInfo locPoi) {
    	CldLocator.getLocationPosition();
    	CldShareUtil.setShareShortUrl(locPoi);
    	// The distance label is given the address, not a distance.
    	getLabel(WIDGET_ID_LBL_DISTANCE).setText(locPoi.address);
    	getLabel(WIDGET_ID_LBL_NAME).setText(locPoi.name);
    	// curpoiname is set before the call below, so both name arguments are the same here.
    	curpoiname = locPoi.name;
    	HFLabelWidget lblKwrods = getLabel(WIDGET_ID_LBL_KEYWORDS);
    	HPDefine.HPWPoint point = new HPDefine.HPWPoint();
    	point.x = locPoi.getX();
    	point.y = locPoi.getY();
    	// The keyword label shows the text CldRouteUtil.cld2KcodeWithSpace returns for the POI's
    	// coordinates.
    	lblKwrods.setText(CldRouteUtil.cld2KcodeWithSpace(point));
    	CldFavoritesUtil.refreshFavoritePointView(curpoiname, locPoi.name,
				locPoi.getX(), locPoi.getY());
    }
	
	@Override
	public void onDetach() {
		// Records that the page closed without any counted click.
		if(!hasClick){
			CldNvStatistics.onEvent("eB51Loaction_Event","eB51Loaction_NullValue");
		}
		super.onDetach();
	}
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument e) {
		// 按键事件
		switch (e.eventType) {
		case HPWidgetEventType.eWidgetEventType_Key: {
			// Only the key-down of BACK acts; key-up and other keys fall through, and the method
			// returns false in every case.
			if (e.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
					&& e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
				// 退回A0
				HFModesManager.returnToMode("A0");
			}
		}
		break;
		}

		return false;
	}
	@Override
	protected String getModeName() {
		return "B51.lay";
	}
	
	protected class HMIONCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			if (CldModeUtils.onCommClickHandler(CldModeB51.this,widget.getId(), CldNvBaseEnv
					.getHpSysEnv(), getResources(), getApplication())) {
				return;
			}
			// This runs before the switch, so ids without a case still count as a click.
			if(widget.getId() != WIDGET_ID_BTN_LEFT){
				hasClick = true;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT: {
				// 返回上一层
				HFModesManager.returnToMode("A0");
			}
			break;
			case WIDGET_ID_BTN_SETPOINT: {
				// The GPS prompt does not stop the request: location info is asked for either way.
				if(!CldLocationManager.getInstance().isGpsEnabled()){
					CldModeUtils.promptOpenGpsSwitch();
				}
				CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_ReLocValue");
				CldRouteUtil.getLocationInfo();
			}
			break;
			case WIDGET_ID_BTN_COLLECTION: {
				if (null != locPoi) {
					final String poiName = locPoi.name;
					int x = locPoi.getX();
					int y = locPoi.getY();
					HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
					startPos.uiName = poiName;
					final HPDefine.HPWPoint hpwPoint = new HPDefine.HPWPoint();
					hpwPoint.x = x;
					hpwPoint.y = y;
					startPos.setPoint(hpwPoint);
					// The collection statistic is logged only when the button shows exactly this
					// label.
					if("收藏".equals(getButton(WIDGET_ID_BTN_COLLECTION).getText())){
						CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_Collection");
					}
					// Each callback refreshes the view with poiName, captured at click time, as
					// the old name, then resets curpoiname.
					CldFavoritesUtil.changeFavoritePoint(hpwPoint,curpoiname,
							locPoi.name,locPoi.address,new CldFavoritesUtil.IPoiFavoriteListener() {
								
								@Override
								public void OnFavoriteSucess() {
									CldFavoritesUtil.refreshFavoritePointView(poiName,
											locPoi.name,
											locPoi.getX(),
											locPoi.getY());
									curpoiname = locPoi.name;
								}
								
								@Override
								public void OnFavoriteRename(String name) {
									CldFavoritesUtil.refreshFavoritePointView(poiName,
											locPoi.name,
											locPoi.getX(),
											locPoi.getY());
									// On rename, the name from the callback becomes the current
									// one, not locPoi.name.
									curpoiname = name;
								}
								
								@Override
								public void OnFavoriteFail() {
									// Failure logs the same event as the collect click above.
									CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_Collection");
									CldFavoritesUtil.refreshFavoritePointView(poiName,
											locPoi.name,locPoi.getX(),locPoi.getY());
									curpoiname = locPoi.name;
								}
								
								@Override
								public void OnCancelFavoriteSucesss() {
									CldFavoritesUtil.refreshFavoritePointView(poiName,
											locPoi.name,locPoi.getX(),locPoi.getY());
									curpoiname = locPoi.name;
								}
								
								@Override
								public void OnCancel() {
									
								}
							});
				}
			}
			break;
			case WIDGET_ID_BTN_SHARE1:
				CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_ShareValue");
				// With no location received yet, a toast asks the user to locate again instead of
				// sharing.
				if(mList.size()>0){
					CldShareUtil.createLocationShare(mList.get(0));
				}else{
					ToastDialog.showToast(getContext(), "获取位置失败，请重新定位");
				}
				break;
			default:
				break;
			}

		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		/**
		 * 消息处理 :<br>
		 * <li>在这里页面UI类型的消息处理
		 * 
		 * @param context
		 * @param msg
		 */
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Refreshes navigation state, then moves the locator only when a current position is
			// available, then redraws the map.
			case 1030: {
				HPLocAPI.HPLocRefreshResult refreshResult = new HPLocAPI.HPLocRefreshResult();
				sysEnv.getLocAPI().refreshNavigation(refreshResult);
				HPDefine.HPWPoint currentPositionEx = CldLocator
						.getCurrentPositionEx();
				if (currentPositionEx != null) {
					CldLocator.setLocationPosition(currentPositionEx);
				}
				onUpdate();
			}
			break;
				//定位完成
			case 2102:
					//传递当前中心点给地图引擎
					CldModeUtils.smoothMoveMap(getCurrentMode(), CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(), true, new CldModeUtils.ISmoothMoveMapListener() {
						@Override
						public void onMoveEnd(HPDefine.HPWPoint target) {
						}
					});
					// msg.obj is cast without checking; a null or empty list leaves mList, locPoi
					// and the labels unchanged.
					List<CldSearchSpec.CldPoiInfo> list = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
					//定位成功刷新定位信息
					if(list!=null && list.size()>0){
						// Clearing before addAll keeps only the newest result.
						if(mList.size()>0){
							mList.clear();
						}
						mList.addAll(list);
						refreshLocData(list.get(0));
						// locPoi is assigned after refreshLocData, which takes the entry as an
						// argument and does not read the field.
						locPoi = list.get(0);
					}
				break;
			case 2002:
				mMapWidget.update(true);
				break;
			case 2193:{
				// Builds a QR bitmap from the static CldShareUtil.shareShortUrl and shows it in
				// the code image.
				Bitmap bmQRWebSite = CldShareUtil.createQRBitmap(CldShareUtil.shareShortUrl);
				BitmapDrawable bmpDraw = new BitmapDrawable(bmQRWebSite);
				getImage(WIDGET_ID_IMG_CODE).setImageDrawable(
						bmpDraw);
			}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Progress cancellation needs no action on this page.
	 */
	@Override
	public void onCancel() {
		
	}
}
