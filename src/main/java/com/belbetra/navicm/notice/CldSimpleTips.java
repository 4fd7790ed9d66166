/*
 * Controls the on-map tip widgets for navigation. setInertiaNavigationTips switches the guidance
 * layer between a tunnel message, a no-GPS message, or hidden. CldContinueLastNaviTips offers to
 * resume the last planned route at startup: showLastDstTips uses checkContinueLastNavi to find a
 * named destination, showContinueNaviDlg raises the dialog and sets showLastDstDlg, and
 * StartContinueNavi or cancleContinueNavi clear that flag. CldOffLineMapTip tracks the parent
 * district under the map centre: updateDistrict fills the district id and name asynchronously, and
 * updateOfflineMapTip shows nothing until both are set. Both nested classes are lazily created
 * singletons.
 */
package com.belbetra.navicm.notice;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFAnimationWidget;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.activity.CM_Mode_Map;
import com.belbetra.navicm.activity.CM_Mode_S1;
import com.belbetra.navicm.activity.CldDialogActivity;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldOffLineMapHelper;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPLocAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

public class CldSimpleTips {

	/**
	 * 惯性导航引导提示信息
	 * 
	 * @param mode
	 */
	public static void setInertiaNavigationTips(BaseHFModeFragment mode) {
		if (mode != null)
		{
			HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
			HPLocAPI pLocApi = sysEnv.getLocAPI();
			HFLayerWidget layerWidget = mode.getLayer("layInducedInformationO");
			if (layerWidget != null) {
				HFBaseWidget nogps = mode.getLabel("lblInformation");
				HFAnimationWidget nogpsicon = (HFAnimationWidget) HMIModeUtils.findWidgetByName(mode, "Animation1");
				
				// In a tunnel without valid GPS, the layer is shown with its no-GPS label and icon
				// hidden. A text view is added to the layer once, unless the external device
				// status is 3.
				if (pLocApi.isTunnel() && !CldLocator.isGpsValid()) {
					layerWidget.setVisible(true);
					nogps.setVisible(false);
					nogpsicon.setVisible(false);
					//外接设备
					if (CldPioneerBlueGPS.getInstance().getExtDeviceConnectionStatus() != 3) {
						// A layer with fewer than four children has not received the added text
						// view yet. On later calls, the child at index 3 is taken to be that view
						// and is simply shown again.
						if (layerWidget.getChildCount() < 4) {
							TextView textView = new TextView(mode.getContext());
							textView.setText(mode.getResources().getString(R.string.mode_a1_tunnelguide_naving));
							// The 50 px size is scaled by the smaller screen factor. For example,
							// X 1.2 and Y 0.8 give 50 × 0.8 = 40 px.
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,50*Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
							textView.setTextColor(Color.WHITE);
							textView.setGravity(Gravity.CENTER);
							textView.setWidth(layerWidget.getBound().getWidth());
							textView.setHeight(layerWidget.getBound().getHeight());
							layerWidget.addView(textView);
						} else {
							layerWidget.getChildAt(3).setVisibility(View.VISIBLE);
						}
					}
				} else if (HMIMapSurround.isPlanedRoute() && !CldLocator.isGpsValid()) {
					layerWidget.setVisible(true);
					if (layerWidget.getChildCount() >= 4) {
						layerWidget.getChildAt(3).setVisibility(View.INVISIBLE);
					}
					nogpsicon.start();
					nogps.setVisible(true);
					nogpsicon.setVisible(true);
					// The label text is only set while the fragment is added, because it is read
					// from the fragment's resources.
					if (mode.isAdded()) {
						((TextView)nogps.getObject()).setText(mode.getResources().getString(R.string.mode_a1_nogps_tips));
					}
				} else {
					// In every other state, such as valid GPS, or no tunnel and no planned route,
					// the whole guidance layer is hidden.
					layerWidget.setVisible(false);
				}
			}
		}
	}

	/**
	 * 继续上次导航
	 * 
	 */
	public static class CldContinueLastNaviTips {

		/**
		 * Created on the first getInstance call, with no locking.
		 */
		private static CldContinueLastNaviTips tips = null;

		public boolean isShowLastDstDlg() {
			return showLastDstDlg;
		}

		/**
		 * True from showContinueNaviDlg until StartContinueNavi or cancleContinueNavi runs.
		 */
		private boolean showLastDstDlg = false;
		private String lastDstName = null;

		public String getLastDstName() {
			return lastDstName;
		}

		public static CldContinueLastNaviTips getInstance() {
			if (tips == null) {
				tips = new CldContinueLastNaviTips();
			}
			return tips;
		}

		/**
		 * Set true by showLastDstTips whenever no resume dialog is offered. Callers read it
		 * through isShow().
		 */
		private boolean isShow = false;

		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

		/**
		 * 继续导航，显示上次导航线路
		 */
		public void StartContinueNavi() {
			// Redraws the stored route under the currently selected condition, centres the map on
			// the last saved point and refreshes the map widget.
			HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
			HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();
			int condition = routePlanAPI.getCurSelectedCondition();
			routePlanAPI.setARoadUIDs(null, (short) 0, (short) 0);
			routePlanAPI.display(condition);

			HPMapView mapView = sysEnv.getMapView();
			HPWPoint wPoint = new HPWPoint();
			wPoint.setX(HMIModeUtils.initializationBeansKey.getmLastPointX());
			wPoint.setY(HMIModeUtils.initializationBeansKey.getmLastPointY());
			mapView.setCenter(0, wPoint);
			
			//更新地图控件
			HFMapWidget mMapWidget = ((HFModeFragment)HFModesManager.getCurrentMode()).getMapWidget();
			if(null != mMapWidget){
				mMapWidget.update(true);
			}

			showLastDstDlg = false;

		}

		/**
		 * 取消继续导航，清除上次导航线路
		 */
		public void cancleContinueNavi() {
			// Clears the stored route and saves the route-plan parameters after clearing.
			HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
			HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();
			routePlanAPI.clearRoute();
			routePlanAPI.saveParams();

			HFMapWidget mMapWidget = ((HFModeFragment) HFModesManager.getCurrentMode()).getMapWidget();
			if(null != mMapWidget){
				mMapWidget.update(true);
			}

			showLastDstDlg = false;

			// A refresh is wanted in two cases: the GPS switch check is off and the GPS tip was
			// clicked, or the check is on and the GPS provider is enabled.
			boolean needhRefreshByClick = (!CldLocator.ismNeedCheckGpsSwitch() && CldLocator.isClickGpsTips()) || (CldLocator.ismNeedCheckGpsSwitch() && CldLocationManager.getInstance().isGpsEnabled()) ? true
					: false;
			if (needhRefreshByClick) {
				// Message 10083 is posted to the A1 mode handler only when a destination sync
				// prompt is pending and no dialog activity is showing.
				if (CldCloudDestination.getInstance().isNeedsynchPrompty() && !CldDialogActivity.isShowingDialog) {
					CldModeA1.mode_A1.sendEmptyMessage(10083);
				}
			}
		}

		/**
		 * The current mode is passed as the dialog callback, so it must implement
		 * HMIModeUtils.OnAlertSelectId. The dialog is raised with id 56 and asks whether to
		 * continue to lastDstName.
		 */
		private void showContinueNaviDlg() {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			CldCustomDialogUtil.showDialog(mode.getContext(), "是否继续导航到" + lastDstName + "？",
					56, (HMIModeUtils.OnAlertSelectId) mode);
			showLastDstDlg = true;

		}

		/**
		 * 检查是否继续导航到上次目的地
		 * 
		 * @return
		 */
		private boolean checkContinueLastNavi() {
			// With a planned route, the map is centred on the route start. The method returns true
			// only when the destination name is non-empty and is not the literal text "null"; only
			// then is lastDstName stored.
			boolean bRet = false;
			HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
			HPMapView mMapView = sysEnv.getMapView();
			CldLog.i("CN", "CldRoute.isPlannedRoute()" + CldRoute.isPlannedRoute());
			if (CldRoute.isPlannedRoute()) {
				HPRPPosition start, destination = new HPRPPosition();
				start = new HPRPPosition();
				start = CldRoute.getStart();
				destination = CldRoute.getDestination();
				mMapView.setCenter(0, start.getPoint());
				if (!TextUtils.isEmpty(destination.getName()) && !destination.getName().equals("null")) {
					lastDstName = destination.getName();
					CldLog.i("CN", "lastDstName" + lastDstName);
					bRet = true;
				}
			}
			return bRet;
		}

		/**
		 * 显示上次导航提示
		 */
		public void showLastDstTips() {
			// The resume dialog is considered only when no destination was handed to CM_Mode_Map
			// and the app start type is 0. If a named destination is found, the dialog is shown
			// and the route is displayed with condition 0.
			HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
			HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();
			if ((CM_Mode_Map.destinationPosition == null) && NaviAppCtx.getAppStartType() == 0) {
				if (checkContinueLastNavi()) {
					showContinueNaviDlg();
					routePlanAPI.display(0);
				} else {
					setShow(true);
				}
			} else {
				// Otherwise the tip is marked shown, and the previous route is cleared through
				// cancleContinueNavi.
				setShow(true);
				cancleContinueNavi();
			}
		}

	}

	/**
	 * 离线地图提示信息
	 */
	public static class CldOffLineMapTip {

		/**
		 * Created on the first getInstance call, with no locking. The constructor reads the map
		 * view, so the environment must be ready by then.
		 */
		private static CldOffLineMapTip cldOffLineMapTips = null;

		/**
		 * Both fields are filled by the updateDistrict callback. updateOfflineMapTip needs a
		 * non-empty name and an id above 0.
		 */
		private String curParentDistrictName = "";
		private int curParentDistrictId = 0;
		/**
		 * Both tip flags start enabled. While isDisplayOfflineMapTip is true, isNeedUpdateDistrict
		 * always returns true.
		 */
		private boolean isDisplayOfflineMapTip = true;
		private boolean isDisplayOfflineMapUpdateTip = true;
		/**
		 * The map centre recorded at construction or at the last updateDistrict call.
		 * isNeedUpdateDistrict measures movement from this point.
		 */
		private HPWPoint mCurrentPoint = new HPWPoint();

		private CldOffLineMapTip() {
			HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
			HPWPoint wPoint = new HPWPoint();
			HPMapView pMapView = mSysEnv.getMapView();
			pMapView.getCenter(0, wPoint);
			mCurrentPoint.setX(wPoint.getX());
			mCurrentPoint.setY(wPoint.getY());
		}

		public static CldOffLineMapTip getInstance() {
			if (cldOffLineMapTips == null) {
				cldOffLineMapTips = new CldOffLineMapTip();
			}
			return cldOffLineMapTips;
		}

		public void setCurParentDistrictName(String curParentDistrictName) {
			this.curParentDistrictName = curParentDistrictName;
		}

		public void setCurParentDistrictId(int curParentDistrictId) {
			this.curParentDistrictId = curParentDistrictId;
		}

		public boolean isDisplayOfflineMapTip() {
			return isDisplayOfflineMapTip;
		}

		public boolean isDisplayOfflineMapUpdateTip() {
			return isDisplayOfflineMapUpdateTip;
		}

		public void setDisplayOfflineMapUpdateTip(boolean isDisplayOfflineMapUpdateTip) {
			this.isDisplayOfflineMapUpdateTip = isDisplayOfflineMapUpdateTip;
		}

		public void setDisplayOfflineMapTip(boolean isDisplayOfflineMapTip) {
			this.isDisplayOfflineMapTip = isDisplayOfflineMapTip;
		}

		private String getCurParentDistrictName() {
			return curParentDistrictName;
		}

		private int getCurParentDistrictId() {
			return curParentDistrictId;
		}

		/**
		 * Values accepted by showOffLineMapToast.
		 */
		public class OffLineMapToastType {
			public static final int NOT_DISPLAY = 0;
			public static final int DISPLAY_LOAD_OFFLINEMAP = 1;
			public static final int DISPLAY_UPDATE_OFFLINEMAP = 2;
		}

		/**
		 * 控制离线图tips的显示
		 * 
		 * @param offLineMapToastType
		 */
		private int showOffLineMapToast(BaseHFModeFragment pjMode, int offLineMapToastType) {
			// Returns -1 when any of the three widgets is missing, otherwise 0. An unknown type
			// leaves the widgets untouched. lblOfflineMaps2 is the download label and
			// lblOfflineMaps1 is the update label.
			int result = 0;
			HFLayerWidget layOfflineMaps = pjMode.getLayer("layOfflineMaps");
			HFLabelWidget labOfflineDownLoad = pjMode.getLabel("lblOfflineMaps2");
			HFLabelWidget labOfflineUpdate = pjMode.getLabel("lblOfflineMaps1");
			if (layOfflineMaps == null || labOfflineDownLoad == null || labOfflineUpdate == null) {
				result = -1;
			} else {
				switch (offLineMapToastType) {
				case OffLineMapToastType.NOT_DISPLAY:
					layOfflineMaps.setVisible(false);
					break;
				case OffLineMapToastType.DISPLAY_LOAD_OFFLINEMAP:
					layOfflineMaps.setVisible(true);
					labOfflineUpdate.setVisible(false);
					labOfflineDownLoad.setVisible(true);
					break;
				case OffLineMapToastType.DISPLAY_UPDATE_OFFLINEMAP:
					layOfflineMaps.setVisible(true);
					labOfflineUpdate.setVisible(true);
					labOfflineDownLoad.setVisible(false);
					break;
				}
			}

			return result;

		}

		/**
		 * 更新离线地图下载/更新提示，有规划路时不显示
		 * 
		 * @param pjMode
		 */
		public void updateOfflineMapTip(BaseHFModeFragment pjMode) {

			HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
			boolean isPlanRoute = HMIMapSurround.isPlanedRoute(mSysEnv);

			// Acts only on the mode named "A1", and only when that mode has the layServiceToast1
			// layer.
			if (pjMode != null && "A1".equals(pjMode.getName())) {
				HFLayerWidget kyunToast_1 = pjMode.getLayer("layServiceToast1");
				if (kyunToast_1 != null) {
					// The tip appears only with no planned route, the service toast hidden, tips
					// enabled and a known district. Otherwise it is hidden.
					if (!isPlanRoute && !kyunToast_1.getVisible() && isDisplayOfflineMapTip()
							&& (!TextUtils.isEmpty(getCurParentDistrictName())) && (getCurParentDistrictId() > 0)) {

						boolean isHaveNewOffLineMap = CnvMapMgr.getInstance().hasNewTask();
						// The stored id is mapped to a province id, and the map status is looked
						// up by that id's decimal string.
						long proviceID = HMIModeUtils.getProviceIDByCityID(getCurParentDistrictId());
						int downLoadStatu = CnvMapMgr.getInstance().getMapStatusByNo(proviceID + "");
						// Status 0 shows the download tip. Status 1, 2 or 3 shows the update tip,
						// but only when a new task exists and update tips are enabled. Any other
						// case hides the layer.
						if (downLoadStatu == 0) {
							showOffLineMapToast(pjMode, OffLineMapToastType.DISPLAY_LOAD_OFFLINEMAP);
						} else if ((1 == downLoadStatu || 2 == downLoadStatu || 3 == downLoadStatu) && isHaveNewOffLineMap && isDisplayOfflineMapUpdateTip()) {
							showOffLineMapToast(pjMode, OffLineMapToastType.DISPLAY_UPDATE_OFFLINEMAP);
						} else {
							showOffLineMapToast(pjMode, OffLineMapToastType.NOT_DISPLAY);
						}
					} else {
						showOffLineMapToast(pjMode, OffLineMapToastType.NOT_DISPLAY);
					}
				}
			}

		}

		/**
		 * 判断当前地图是否需要更新行政区。地图中心与之前记录的位置在X或Y方向上相差超过10000时需要更新。
		 */
		public boolean isNeedUpdateDistrict() {
			// Unlike the note above, the result is true whenever isDisplayOfflineMapTip is on. The
			// distance test applies only when the district file is missing. For example, a
			// recorded point (500000, 200000) and a centre at (512000, 200500) differ by 12000 in
			// X, so the result is true.
			HPWPoint wPoint = new HPWPoint();
			HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
			HPMapView pMapView = mSysEnv.getMapView();
			pMapView.getCenter(0, wPoint);
			boolean isExistDistrict = NaviAppCtx.isDistrictFileExist();
			return isDisplayOfflineMapTip()
					|| (!isExistDistrict && (Math.abs(mCurrentPoint.getX() - wPoint.getX()) > 10000 || Math.abs(mCurrentPoint
							.getY() - wPoint.getY()) > 10000));
		}

		/**
		 * 更新行政区
		 * 
		 */
		public void updateDistrict(final GetDistrictListener getDistrictListener) {

			// The centre is recorded before the lookup, so later distance checks measure from here
			// even if the lookup fails.
			HPWPoint wPoint = new HPWPoint();
			HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
			HPMapView pMapView = mSysEnv.getMapView();
			pMapView.getCenter(0, wPoint);
			mCurrentPoint.setX(wPoint.getX());
			mCurrentPoint.setY(wPoint.getY());

			// The lookup is tagged 5, and the callback ignores any result whose tag is not "5" or
			// whose id is not positive. In those cases neither listener method is called.
			HMISearchUtils.getDistrictIDByCoord(wPoint, null, 5, new HMICoreRecall.CLDGetCity() {

				@Override
				public synchronized void playCityRoadevent(int lDistrictID, String tag) {
					if (lDistrictID > 0 && tag.equals(String.valueOf(5))) {
						HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
						HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
						// A return of 0 counts as success. Any other value calls
						// onGetDistrictfail.
						if (sysEnv.getPOISearchAPI().getDistrictInfo(lDistrictID, out_pDistrictInfo, null) == 0) {

							String currentDistrcitName;
							String currentDistrcitSName;
							int currentDistrictId = 0;

							// Index 0 holds the district id, index 1 the name and index 2 the
							// short name. If the array is null or the id or name is invalid, no
							// listener method is called.
							Object[] objects = HMIMapSurround.getDistrictInfos(lDistrictID, 2);
							if (objects != null) {
								currentDistrictId = (Integer) objects[0];
								currentDistrcitName = (String) objects[1];
								currentDistrcitSName = (String) objects[2];

								if (currentDistrictId > 0 && !TextUtils.isEmpty(currentDistrcitName)) {
									// 行政区id
									CldOffLineMapTip.this.setCurParentDistrictId(currentDistrictId);
									// 行政区名称
									CldOffLineMapTip.this.setCurParentDistrictName(currentDistrcitName);
									// The S1 district fields follow the map only while
									// HMIModeUtils.isClickAearCity is false.
									if (!HMIModeUtils.isClickAearCity) {
										CM_Mode_S1.districtId = currentDistrictId;
										CM_Mode_S1.districtName = currentDistrcitSName;
									}

									// The listener is told of success before any voice
									// announcement.
									getDistrictListener.onGetDistrictSuccess();

									HPLongResult in_out_districtId = new HPLongResult();
									in_out_districtId.setData(currentDistrictId);

									// 语音：您已进入 XXXXX.
									boolean isExistDistrict = NaviAppCtx.isDistrictFileExist();
									// The "entered district" announcement is made only when the
									// district file is absent. Its content stays empty if no
									// adaptive name is found.
									if (!isExistDistrict) {
										String areaStr = HMIModeUtils
												.cnv_hmi_GetAdaptiveDistrictName(
														NaviAppCtx.getHPSysEnv(),
														lDistrictID, false);
										String content = "";
										if (!TextUtils.isEmpty(areaStr)) {
											content = "您已进入" + areaStr;
										}
										// An announcement plays only when the district differs
										// from HMIMapSurround.currentDistrictId, so staying in one
										// district does not repeat it.
										if (lDistrictID != HMIMapSurround.currentDistrictId) {
											HMIMapSurround.currentDistrictId = lDistrictID;
											HMIMapSurround.playRoadEventCityChange(isExistDistrict,
													currentDistrcitName, content, currentDistrictId);
										}
									}
								}
							}
						} else {
							getDistrictListener.onGetDistrictfail();
						}
					}
				}

			}, false);

		}

		public interface GetDistrictListener {
			void onGetDistrictSuccess();

			void onGetDistrictfail();

		}

		/**
		 * Opens the offline map screen from the current mode's context, passing 0.
		 */
		public void ClickTip2loadMap() {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			CldOffLineMapHelper.enterOfflinemap(mode.getContext(), 0);
		}

	}

}
