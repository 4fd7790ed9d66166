/*
 * Runs a route-result screen that shows planned driving routes, with up to three alternatives, and
 * reacts to map messages, widget clicks, the back key and lifecycle events. Framework messages go
 * to HMIOnMessageListener and clicks go to HMIOnCtrlClickListener; each one first offers the event
 * to base-class hooks. curSelectPathIndex is shared state: it picks the alternative that is
 * highlighted and that is committed before navigation, simulation, detail or leaving the screen.
 * Point lookups finish asynchronously and post their results to mHandler, which draws a single
 * point card through showSinglePoi. Subclasses supply initData and updatePathCard, and onInit
 * calls initData, then initLayers and initControls, before it registers the message listener.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.mode.CldModeR111;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.hy.CldDeliLibUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;

/**
 * Abstract mode base for the route-result screen. It also receives progress-dialog cancellation
 * through onCancel.
 */
public abstract class CldModeBaseA2 extends BaseHFModeFragment implements CldProgress.CldProgressListener, ICldMessageCallBack {
	/**
	 * Widget IDs are matched against widget.getId() in onClick and passed to getButton or getLabel
	 * when the path cards are recoloured.
	 */
	protected final int WIDGET_ID_LAYER_TITLEBAR = 1; // 顶部标题栏
	protected final int WIDGET_ID_LAYER_BOTTOM = 2; // 底部中间位置
	protected final int WIDGET_ID_LAYER_POI = 3;
	// 8寸样式
	protected final int WIDGET_ID_BUTTON_PREFERENCE = 4; // 偏好
	protected final int WIDGET_ID_BTN_LEFT = 5; // 返回
	protected final int WIDGET_ID_BTN_RIGHT = 6;
	protected final int WIDGET_ID_LBL_STARTPOINT = 7; // 显示起点
	protected final int WIDGET_ID_LBL_ENDPOINT = 8; // 显示终点
	protected final int WIDGET_ID_BTN_NEARROUTE = 9; // 沿途搜索按钮
	protected final int WIDGET_ID_LBL_NAME = 10; // 路线名称
	protected final int WIDGET_ID_LBL_DISTANCE = 11; // 路线全长(8寸)
	protected final int WIDGET_ID_LBL_MINUTES6 = 12; // 时间(6寸), 时间(8寸)
	protected final int WIDGET_ID_LBL_KM6 = 13; // 路线全长(6寸)
	protected final int WIDGET_ID_IMG_TOOLBAR = 14; // 底部工具条
	protected final int WIDGET_ID_BTN_TIME = 15; // 时间
	protected final int WIDGET_ID_BUTTON_EMUNAVI = 16; // 模拟导航
	protected final int WIDGET_ID_BUTTON_STARTNAVI = 17; // 开始导航
	// -----------------------------------------------------------
	// 头部推荐条幅(8寸)
	protected final int WIDGET_ID_IMG_RECOMMEND = 18;
	protected final int WIDGET_ID_LBL_RECOMMEND = 19;
	protected final int WIDGET_ID_BTN_DETAIL = 20; // 查看(8寸)
	protected final int WIDGET_ID_BTN_REC = 21;
	protected final int WIDGET_ID_LBL_TRAFFIC = 22;
	// 两条路线(8寸)
	protected final int WIDGET_ID_LAYER_PATH2 = 23;
	protected final int WIDGET_ID_TWO_BTN_PATH1 = 24;
	protected final int WIDGET_ID_TWO_BTN_PATH2 = 25;
	protected final int WIDGET_ID_TWO_LBL_TIME1 = 26;
	protected final int WIDGET_ID_TWO_LBL_TIME2 = 27;
	protected final int WIDGET_ID_TWO_LBL_DIS1 = 28;
	protected final int WIDGET_ID_TWO_LBL_DIS2 = 29;
	protected final int WIDGET_ID_TWO_LBL_ROAD2 = 30;
	protected final int WIDGET_ID_TWO_LBL_TAG = 31;
	protected final int WIDGET_ID_TWO_LBL_TAG2 = 32;
	protected final int WIDGET_ID_TWO_LBL_TRAFFIC2 = 33;
	// 三条路线(8寸)
	protected final int WIDGET_ID_LAYER_PATH3 = 34;
	protected final int WIDGET_ID_THREE_BTN_PATH1 = 35;
	protected final int WIDGET_ID_THREE_BTN_PATH2 = 36;
	protected final int WIDGET_ID_THREE_BTN_PATH3 = 37;
	protected final int WIDGET_ID_THREE_LBL_TIME1 = 38;
	protected final int WIDGET_ID_THREE_LBL_TIME2 = 39;
	protected final int WIDGET_ID_THREE_LBL_TIME3 = 40;
	protected final int WIDGET_ID_THREE_LBL_DIS1 = 41;
	protected final int WIDGET_ID_THREE_LBL_DIS2 = 42;
	protected final int WIDGET_ID_THREE_LBL_DIS3 = 43;
	protected final int WIDGET_ID_THREE_LBL_ROAD3 = 44;
	protected final int WIDGET_ID_THREE_LBL_TAG1 = 45;
	protected final int WIDGET_ID_THREE_LBL_TAG2 = 46;
	protected final int WIDGET_ID_THREE_LBL_TAG3 = 47;
	protected final int WIDGET_ID_THREE_LBL_TRAFFIC3 = 48;
	// 6寸步行样式
	protected final int WIDGET_ID_LAYER_WALK_PROMOTE = 49;
	protected final int WIDGET_ID_BTN_BUS = 50; // 公交
	protected final int WIDGET_ID_BTN_WALK = 51;
	// 6寸驾车样式
	protected final int WIDGET_ID_LAYER_PATH1 = 52;
	protected final int WIDGET_ID_LBL_DRIPROMPT = 52; // 起终点提示信息
	protected final int WIDGET_ID_LBL_RECOMMEND2 = 53;
	protected final int WIDGET_ID_BTN_SENDEND = 53; // 发到手机
	protected final int WIDGET_ID_IMG_RECOMMEND2 = 54;
	protected final int WIDGET_ID_BTN_IGNORE = 54; // 忽略
	/**
	 * Private codes for mHandler only, kept apart from the numeric framework message codes handled
	 * in OnHandleMessage.
	 */
	private static final int MESSAGE_GET_POI_INFO = 1;
	private static final int MESSAGE_CANCEL_ROUTE = 2;

	/**
	 * Receives messages dispatched by the mode framework; codes not listed in the switch are
	 * ignored.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(final Context context, final Message msg) {
			// The base class gets the first chance at every message, and a true result stops
			// handling here.
			if (onHanderPrimaryMsg(context, msg)) {
				return;
			}
			Intent intent;

			switch (msg.what) {
				case 1027:
					mMapWidget.update(true);
					break;
				// Requests the whole-route view only when it is not already showing, using the
				// four wholeRoute* fields, which stay 0 unless a subclass sets them.
				case 2003: // 全览
					if (!CldMapApi.isWholeRoute()) {
						CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP, wholeRouteHeightP);
					}
					break;
				case 2002:
					mMapWidget.update(true);
					break;
				case 2004:
					mMapView.setCursorMode(1);
					CldLocationUtil.setPositionDrawable(CldModeBaseA2.this, 0);
					break;
				case 2010:
				case 2011:
					onUpdate();
					break;
				// Long press: lets near-route hotspots be selected again, converts the screen
				// point to world coordinates, and drops a marker unless the press lands on a drawn
				// route.
				case 2009: {
					// 长按地图：落下水滴并查询该点信息
					CldNRPoiSearchUtil.resumeSelectNRHot(true);
					CldDNPoiSearchUtil.resumeSelectNRHot(true);
					HPVector2D pos = (HPVector2D) msg.obj;
					final HPDefine.HPWPoint worldPoint = CldCoordUtil.screen2World(Math.round(pos.x),
							Math.round(pos.y));
					// A press on the route area returns here, after hotspot selection was resumed,
					// so no marker is dropped and no lookup starts.
					if (CldDriveRouteUtil.isClickRouteArea(pos)) {
						return;
					}
					CldMapApi.setMapCursorMode(1);
					CldLocationUtil.updatePostionDrawable(CldModeBaseA2.this);
					CldWaterManager.setVisible(true);
					CldWaterManager.startDropAni(pos.x, pos.y, new CldMapAnimation.ICldMapAnimationListener() {
						@Override
						public void onAnimationEnd(CldMapAnimation arg0) {
							CldModeUtils.smoothMoveMap(CldModeBaseA2.this, CldMapApi.getBMapCenter(), worldPoint,
									true, new CldModeUtils.ISmoothMoveMapListener() {
										@Override
										public void onMoveEnd(HPDefine.HPWPoint worldPnt) {
										}
									});
						}

						@Override
						public void onAnimationRepeat(CldMapAnimation arg0) {
						}

						@Override
						public void onAnimationStart(CldMapAnimation arg0) {
						}
					});
					operatePassedType = 0;
					// The lookup is asynchronous; its callback posts the result through mHandler
					// so the card is drawn by the handler's looper and not inside the callback.
					CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL,
							CldWaterManager.getWaterPos(), getContext(), false,
							new CldPositonInfos.PositionListener() {
								@Override
								public void onPositionCallBack(CldPositonInfos.PositionInfor obj, boolean isOutside) {
									Message message = new Message();
									message.what = MESSAGE_GET_POI_INFO;
									message.obj = obj;
									mHandler.sendMessage(message);
								}
							}, true, false);
				}
					break;
				case 2023:
					// Calculation failed: all three action flags are cleared so a later successful
					// calculation cannot announce an action that no longer applies.
					isLongPressAction = false;
					isClickNrAction = false;
					isdelete = false;
					CldUiRouteUtil.showCalFailToast(getContext(), msg);
					updatePathCard();
					break;
				// Calculation succeeded: selection returns to the first alternative, and the flags
				// set by message 2024 choose which voice prompt describes the change.
				case 2022: {
					curSelectPathIndex = 1;
					// A valid first via point means a via point was added; message 2082 then
					// clears the near-route results. Otherwise only a flagged deletion is
					// announced.
					if (CldRouteUtis.checkRPPoint(CldRoute.getPass(0))) {
						if (isLongPressAction) {
							isLongPressAction = false;
							CldNRPoiSearchUtil.setPassMarker(null);
							CldModeUtils.PlayVoice("已将" + CldRoute.getPass(0).uiName + "设为途经点," + "已重新计算路线", -1);
						} else if (isClickNrAction) {
							isClickNrAction = false;
							CldModeUtils.PlayVoice("已将" + CldRoute.getPass(0).uiName + "设为途经点," + "已重新计算路线", -1);
						}
						HFModesManager.sendMessage(null, 2082, null, null);
					} else if (isdelete) {
						isdelete = false;
						CldModeUtils.PlayVoice("已为您删除此途经点，已重新计算路线", -1);
						CldNRPoiSearchUtil.setPassMarker(null);
					}
					CldWaterManager.setVisible(false);
					updatePathCard();
					showViaPoint(false);
					// Cancelling before showing makes the whole-route view refit the new route
					// even when it was already active.
					if (CldMapApi.isWholeRoute()) {
						CldMapApi.cancelWholeRoute();
					}
					CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP,
							wholeRouteHeightP);
					CldProgress.cancelProgress();
					onUpdate();
					// Only project type 2 refreshes the start and end labels with the new route's
					// names.
					if (CldNvBaseEnv.getProjectType() == 2) {
						HFLabelWidget start = getLabel(WIDGET_ID_LBL_STARTPOINT);
						HFLabelWidget end = getLabel(WIDGET_ID_LBL_ENDPOINT);
						start.setText(CldRoute.getStart().uiName);
						end.setText(CldRoute.getDestination().uiName);

					}
				}
					break;
				case 2024: {
					isLongPressAction = false;
					isClickNrAction = false;
					isdelete = false;
					// Unboxes msg.obj, so this message must carry an Integer. Each SET_PASS_ACTION
					// value sets exactly one flag, and any other value leaves all three cleared.
					int type = (Integer) msg.obj;
					switch (type) {
						case CldRSPoiUtil.SET_PASS_ACTION.LONG_PRESS_MAP:
							isLongPressAction = true;
							break;
						case CldRSPoiUtil.SET_PASS_ACTION.CLICK_NR_POI:
							isClickNrAction = true;
							break;
						case CldRSPoiUtil.SET_PASS_ACTION.DELETE_PASS:
							isdelete = true;
							break;
						default:
							break;
					}
				}
					break;
				case 2020: {
					// An Integer 1 in msg.obj recalculates without via points and passes the
					// stored corp and task ids; null or any other value recalculates through the
					// frame's via-point list.
					if (msg.obj != null && (int) msg.obj == 1) {
						CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(), null, null,
								CldRoutePreUtil.getPreference(), 3, true, false,
									CldDriveRouteUtil.mLCorpid, CldDriveRouteUtil.mLTaskid);
					} else {
						CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(),
								CldDriveRouteUtil.getFramePassedList(), null,
								CldRoutePreUtil.getPreference(), 3, true, false);
					}
				}
					break;
				case 2021:
					CldUiRouteUtil.showCalStartToast(CldModeBaseA2.this);
					break;
				case 2028:
					CldUiRouteUtil.showCalStartToast(CldModeBaseA2.this);
					break;
				// Progress is dismissed before the result mode switches, so the dialog does not
				// outlive the calculation.
				case 2029:
					CldProgress.cancelProgress();
					CldUiRouteUtil.changeResultMode(getCurrentMode(), 1);
					break;
				case 2030:
					CldProgress.cancelProgress();
					// With no network the handler shows a toast and stops before any walk fallback
					// is tried.
					if (!CldPhoneNet.isNetConnected()) {
						ToastDialog.showToast(getContext(),
								getContext().getResources().getString(R.string.common_network_abnormal));
						return;
					}
					// Falls back to a walking route only when the bus-route utility accepts the
					// start and destination for walking; otherwise it reports that no line was
					// found.
					if (CldBusRouteUtil.isBusRouteToWalk(CldModeBaseA2.this.sysEnv, CldRoute.getStart(),
							CldRoute.getDestination())) {
						CldWalkRouteUtil.calWalkRoute(CldRoute.getStart(), CldRoute.getDestination());
					} else {
						ToastDialog.showToast(getContext(),
								getContext().getResources().getString(R.string.routeplan_no_line));
					}
					break;
				case 2033:
					CldUiRouteUtil.showWalkFailToast(getContext(), msg);
					// With several alternatives and one already selected, the cached plan is
					// synced before the card is redrawn.
					if (CldRoute.getNumOfMulRoute() > 1 && CldRoute.isMulRouteSelected()) {
						CldRoute.mulRouteCachePlanSync();
					}
					updatePathCard();
					break;
				case 2031:
					CldUiRouteUtil.showCalStartToast(CldModeBaseA2.this);
					break;
				case 2032:
					CldProgress.cancelProgress();
					HFModesManager.createMode(CldNaviCtx.getClass("A6"));
					break;
				// Map tap: first hit-tests the alternative routes with a tolerance of 10 at the
				// current zoom. An index above 0 is a hit and is mapped to a path tag.
				case 2012: {
					HPVector2D pos = (HPVector2D) msg.obj;
					if (CldRoute.getNumOfMulRoute() > 1) {
						int index = CldRoute.hitMultRouteTest(Math.round(pos.x), Math.round(pos.y), 10,
								CldMapApi.getZoomLevel());
						if (index > 0) {
							int pathTag = CldRoute.getMulRouteindex(index);
							// Tapping the alternative that is already highlighted opens the plan
							// panel (portrait only); tapping another one just highlights it.
							// Either way the POI hit test below is skipped.
							if (curSelectPathIndex == pathTag) {
								if (isPortrait) {
									// 切换方案面板页只针对竖屏
									CldRoute.selectMulRoute(curSelectPathIndex);
									if (CldMapApi.isWholeRoute()) {
										CldMapApi.cancelWholeRoute();
									}
									CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
									intent = new Intent();
									intent.setClass(getActivity(), CldNaviCtx.getClass("A21"));
									intent.putExtra("name", "驾车路线");
									intent.putExtra("type", 1);
									HFModesManager.createMode(intent);
								}
							} else {
								setSelectPathBtn(pathTag);
							}
							return;
						}
					}
					// No route hit, so the tap is tested against map POI labels; a hit is sent
					// again as message 2013 so the label path handles it.
					HPDefine.HPLPoint lPoint = new HPDefine.HPLPoint();
					lPoint.x = (long) pos.x;
					lPoint.y = (long) pos.y;
					HPMapAPI.HPMdPoiLabel label = new HPMapAPI.HPMdPoiLabel();
					CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(lPoint, label);
					// A label point with either coordinate equal to 0 counts as no hit.
					if (label.getPoint() != null && label.getPoint().x != 0 && label.getPoint().y != 0) {
						HFModesManager.sendMessage(null, 2013, label, null);
						return;
					}
					// A tap on empty map hides the dropped marker and the point card.
					CldNRPoiSearchUtil.resumeSelectNRHot(true);
					CldDNPoiSearchUtil.resumeSelectNRHot(true);
					CldWaterManager.setVisible(false);
					showViaPoint(false);
				}
					break;
				case 2074:
					// Same as message 2076 except that the panel is opened with type 1 and not 3.
					if (isPortrait) {
						CldRoute.selectMulRoute(curSelectPathIndex);
						if (CldMapApi.isWholeRoute()) {
							CldMapApi.cancelWholeRoute();
						}
						CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
						intent = new Intent();
						intent.setClass(getActivity(), CldNaviCtx.getClass("A21"));
						intent.putExtra("name", "驾车方案");
						intent.putExtra("type", 1);
						HFModesManager.createMode(intent);
					}
					break;
				// Shows the card for the first via point. A stored pass marker supplies the
				// position directly; otherwise the position comes from an asynchronous lookup at
				// the via point.
				case 2075: {
					CldNRPoiSearchUtil.resumeSelectNRHot(true);
					CldDNPoiSearchUtil.resumeSelectNRHot(true);
					CldWaterManager.setVisible(false);
					operatePassedType = 0;
					MapMarker item = CldNRPoiSearchUtil.getPassMarker();
					if (item != null) {
						CldPositonInfos.PositionInfor data = new CldPositonInfos.PositionInfor();
						data.poiName = CldRoute.getPass(0).uiName;
						data.poiX = item.getPosition().x;
						data.poiY = item.getPosition().y;
						Message message = Message.obtain();
						message.what = MESSAGE_GET_POI_INFO;
						message.obj = data;
						data.poiName = CldRoute.getPass(0).uiName;
						mHandler.sendMessage(message);
					} else {
						CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL,
								CldRoute.getPass(0).getPoint(), getContext(), false,
								new CldPositonInfos.PositionListener() {

									@Override
									public void onPositionCallBack(CldPositonInfos.PositionInfor obj, boolean isOutside) {
										// Results without a positive districtId are dropped, so no
										// card appears for them.
										if (obj.districtId > 0) {
											Message message = Message.obtain();
											message.what = MESSAGE_GET_POI_INFO;
											message.obj = obj;
											obj.poiName = CldRoute.getPass(0).uiName;
											mHandler.sendMessage(message);
										}
									}
								}, true, false);
					}
					CldMapController.getInstatnce().updateMap(true);
				}
					break;
				case 2076:
					if (isPortrait) {
						CldRoute.selectMulRoute(curSelectPathIndex);
						if (CldMapApi.isWholeRoute()) {
							CldMapApi.cancelWholeRoute();
						}
						CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
						intent = new Intent();
						intent.setClass(getActivity(), CldNaviCtx.getClass("A21"));
						intent.putExtra("name", "驾车方案");
						intent.putExtra("type", 3);
						HFModesManager.createMode(intent);
					}
					break;
				// POI label tap: looks the point up, smoothly moves the map to it, then drops the
				// marker. The card is built when the drop animation starts, from the label's name
				// and type code and the lookup's district name.
				case 2013: {
					CldNRPoiSearchUtil.resumeSelectNRHot(true);
					CldDNPoiSearchUtil.resumeSelectNRHot(true);
					final HPMapAPI.HPMdPoiLabel poiInfo = (HPMapAPI.HPMdPoiLabel) msg.obj;
					final HPDefine.HPWPoint poiPoint = poiInfo.getPoint();
					CldMapApi.setMapCursorMode(1);
					CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, poiPoint,
							getContext(), false, new CldPositonInfos.PositionListener() {
								@Override
								public void onPositionCallBack(final CldPositonInfos.PositionInfor mPositionInfor,
										final boolean isOutside) {
									CldModeUtils.smoothMoveMap(CldModeBaseA2.this,
											CldMapApi.getBMapCenter(), poiPoint, true,
											new CldModeUtils.ISmoothMoveMapListener() {
												@Override
												public void onMoveEnd(HPDefine.HPWPoint worldPnt) {
													// 动画播放完毕执行的操作
													CldWaterManager.setWaterPos(worldPnt,
															new CldMapAnimation.ICldMapAnimationListener() {

																@Override
																public void onAnimationStart(CldMapAnimation arg0) {
																	// 动画开始时执行的操作
																	CldPositonInfos.PositionInfor data = new CldPositonInfos.PositionInfor();
																	data.poiX = poiPoint.x;
																	data.poiY = poiPoint.y;
																	data.districtName = mPositionInfor.districtName;
																	data.poiName = poiInfo.wstrName;
																	data.typeCode = (int) poiInfo.ulTypeCode;
																	showSinglePoi(data);
																}

																@Override
																public void onAnimationEnd(CldMapAnimation arg0) {
																}

																@Override
																public void onAnimationRepeat(CldMapAnimation arg0) {
																}
															});
												}
											});
								}
							}, true, false);
				}
					break;
				// Opens mode F3 as an added mode with type "2" and the isHaveLimit flag set.
				case 2274: {
					intent = new Intent();
					intent.putExtra("type", "2");
					intent.putExtra("isHaveLimit", true);
					HFModesManager.addMode(intent, CldNaviCtx.getClass("F3"));
				}
					break;
				// Clears near-route search results, redraws the map, hides the card and resets the
				// near-route button state.
				case 2082:
					CldNRPoiSearchUtil.clearNearRouteData();
					CldMapController.getInstatnce().updateMap(true);
					showViaPoint(false);
					rSPoiUtil.updateNRBtnStatus(WIDGET_ID_BTN_NEARROUTE);
					break;
				// Near-route marker tap: the bundle's nr_type (default 0) picks the marker group.
				// The card shows only if the marker is found in that group's list.
				case 2062: {
					CldDNPoiSearchUtil.resumeSelectNRHot(true);
					CldWaterManager.setVisible(false);
					operatePassedType = -1;
					MapMarker item = (MapMarker) msg.obj;
					int moreindex = item.getBundle().getInt("nr_type", 0);
					String tag = CldNRPoiSearchUtil.getTag(moreindex);
					CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(tag, item);
					ArrayList<Overlay> mLstBatchItemInfo = CldNRPoiSearchUtil.getMapMarkLst(moreindex);
					for (int i = 0; i < mLstBatchItemInfo.size(); i++) {
						if (item.equals(mLstBatchItemInfo.get(i))) {
							rSPoiUtil.showPoi(0, mLstBatchItemInfo, i);
							showViaPoint(true);
							return;
						}
					}
				}
					break;
				// Parking marker tap: focuses the marker in the "dn_park" hotspot group and finds
				// its index in the list chosen by dn_type.
				case 2064: {
					CldWaterManager.setVisible(false);
					ArrayList<HPDefine.HPWPoint> points = new ArrayList<HPDefine.HPWPoint>();
					MapMarker item = (MapMarker) msg.obj;
					CldHotSpotManager.getInstatnce().setHotSpotGroupFocus("dn_park", item);
					CldHotSpotManager.getInstatnce().refresh();
					ArrayList<Overlay> markers = CldDNPoiSearchUtil.getMapMarkLst(item.getBundle().getInt("dn_type"));
					// 记录选中点之前的各点位置，用于缩放到合适比例
					int index = -1;
					for (int i = 0; i < markers.size(); i++) {
						if (item.equals(markers.get(i))) {
							index = i;
							break;
						}
						points.add(markers.get(i).getPosition());
					}
					if (index != -1) {
						// Zooms to fit the collected points only while layer 3000 is hidden.
						if (!getLayer(3000).getVisible()) {
							CldMapApi.zoomProperScal(points, HFModesManager.getScreenWidth(),
									HFModesManager.getScreenHeight(), true, 8);
							for (HPDefine.HPWPoint point : points) {
								CldLog.i("A2", "x:" + point.x + "y:" + point.y);
							}
							CldMapSurround.drawScal();
						}
						rSPoiUtil.showPoi(1, markers, index);
						showViaPoint(true);
					}
				}
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Handles widget clicks after two shared handlers, onClickPrimary and the common click
	 * handler, have had the chance to consume them.
	 */
	public class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		protected HMIOnCtrlClickListener() {
		}

		@Override
		public void onClick(HFBaseWidget widget) {
			if (onClickPrimary(widget))
				return;
			Intent intent;
			if (CldModeUtils.onCommClickHandler(CldModeBaseA2.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
							getResources(), getApplication())) {
				return;
			}
			switch (widget.getId()) {
				// Project type 1 adds mode F3A with type "1"; other project types create Y10_1
				// with type "1" and from 1.
				case WIDGET_ID_BUTTON_PREFERENCE:
					if (CldNvBaseEnv.getProjectType() == 1) {
						intent=new Intent(getContext(), CldNaviCtx.getClass("F3A"));
						intent.putExtra("type", "1");
						HFModesManager.addMode(intent, CldNaviCtx.getClass("F3A"));
					}else{
						intent = new Intent(getContext(), CldNaviCtx.getClass("Y10_1"));
						intent.putExtra("type", "1");
						intent.putExtra("from", 1);
						HFModesManager.createMode(intent);
					}
					break;
				case WIDGET_ID_BTN_LEFT:
				    // Waybill routes return to the mode named by the delivery library, and other
				    // routes return to route-plan mode 0. Both call closeA2 first, so the
				    // selection and zoom are settled before leaving.
				    if(CldRoute.routeType == RouteType.WAYBILL){
                        closeA2();
						HFModesManager.returnToMode(CldDeliLibUtil.getInstance().getReturnModeName());
                    }else{
    					closeA2();
    					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 0);
                    }
					// hasClick is still false only if no earlier click on this screen reached the
					// switch, so this event marks leaving without any other action.
					if(!hasClick){
					    CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_NullValue");
					}
					break;

				case WIDGET_ID_BTN_RIGHT:
					// Clears the route, then returns to mode "A" in portrait or "A0" in landscape.
					closeA2();
					CldModeUtils.hideALayer();
					CldMoreUtil.mIsShowMoreFragment = false;
					HFModesManager.returnToMode(CldModeUtils.isPortraitScreen() ? "A" : "A0");
                    if(!hasClick){
                        CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_NullValue");
                    }
					break;
				// Commits the highlighted alternative only when alternatives exist, none is
				// selected yet and bit 8 of the plan option is set; for example, 12 & 8 = 8
				// selects it, while 4 & 8 = 0 does not.
				case 10006:
					if (CldRoute.getNumOfMulRoute() > 0 && !CldRoute.isMulRouteSelected()) {
						if (8 == (CldRoute.getPlanOption() & 8)) {
							CldRoute.selectMulRoute(curSelectPathIndex);
						}
					}
				    CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_RoadSearchValue");
					break;
				// Path buttons: tapping the highlighted alternative opens its detail, and tapping
				// another only changes curSelectPathIndex and lets the subclass redraw the cards.
				case WIDGET_ID_TWO_BTN_PATH1:
					if (curSelectPathIndex == 1) {
						gotoDetail();
					} else {
						curSelectPathIndex = 1;
						updatePathCard();
					}
					break;
				case WIDGET_ID_THREE_BTN_PATH1:
					if (curSelectPathIndex == 1) {
						gotoDetail();
					} else {
						curSelectPathIndex = 1;
						updatePathCard();
					}
					break;
				case WIDGET_ID_TWO_BTN_PATH2:
					if (curSelectPathIndex == 2) {
						gotoDetail();
					} else {
						curSelectPathIndex = 2;
						updatePathCard();
					}
					break;
				case WIDGET_ID_THREE_BTN_PATH2:
					if (curSelectPathIndex == 2) {
						gotoDetail();
					} else {
						curSelectPathIndex = 2;
						updatePathCard();
					}
					break;
				case WIDGET_ID_THREE_BTN_PATH3:
					if (curSelectPathIndex == 3) {
						gotoDetail();
					} else {
						curSelectPathIndex = 3;
						updatePathCard();
					}
					break;
				case WIDGET_ID_BTN_DETAIL:
					gotoDetail();
					break;
				case WIDGET_ID_BTN_REC: 
					gotoDetail();
					break;
				case WIDGET_ID_BTN_TIME:
				case WIDGET_ID_IMG_TOOLBAR:
					gotoDetail();
					break;
				case WIDGET_ID_BUTTON_EMUNAVI:
					// Simulation runs on the selected route, so the highlighted alternative is
					// committed first if none has been chosen.
					if (!CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0) {
						CldRoute.selectMulRoute(curSelectPathIndex);
					}
					CldModeUtils.enterSimulateMode(CldModeBaseA2.this);
					break;
				case WIDGET_ID_BUTTON_STARTNAVI:
					startNavi();
					break;
				default:
					break;
			}
			// Set only for clicks that reach the switch; clicks consumed by the two handlers above
			// leave it unchanged.
			hasClick = true;
		}
	}

	protected HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this fragment.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_GET_POI_INFO:
					CldPositonInfos.PositionInfor data = (CldPositonInfos.PositionInfor) msg.obj;
					showSinglePoi(data);// 绘制途经点
					break;
				case MESSAGE_CANCEL_ROUTE:
					closeA2();
					HFModesManager.returnToMode(CldModeUtils.isPortraitScreen() ? "A" : "A0");
					break;
				default:
					break;
			}
		}
	};
	protected HFMapWidget mMapWidget = null;
	protected HFLayerWidget mWalkPromptWidget;
	protected CldRSPoiUtil rSPoiUtil;
	/**
	 * Set to 0 before a marker drop or via-point lookup and to -1 before a near-route marker card.
	 */
	protected int operatePassedType = -1;
	/**
	 * 1-based index of the highlighted alternative, matching the PATH1 to PATH3 buttons.
	 */
	protected int curSelectPathIndex = 1;
	protected boolean isPortrait = true;
	protected HPMapView mMapView;
	/**
	 * Position of the first touch seen; onTouchEvent measures later moves from it.
	 */
	protected HPDefine.HPPoint mLoasPnt = null;
	/**
	 * Set once the browse statistic has been sent, so it is sent at most once.
	 */
	protected boolean mbRecord = false;
	protected boolean isLongPressAction = false;
	protected boolean isClickNrAction = false;
	protected boolean isdelete = false;
	/**
	 * Rectangle for the whole-route view; all four values stay 0 unless a subclass assigns them.
	 */
	protected int wholeRouteWidthP = 0;
	protected int wholeRouteHeightP = 0;
	protected int wholeRouteLeftP = 0;
	protected int wholeRouteTopP = 0;
	/**
	 * Base top position that showViaPoint uses to place the landscape bottom layer.
	 */
	protected int mLayBottom = 0;

	/**
	 * mMapWidget is never assigned in this class, but handlers such as 1027 and onUpdate
	 * dereference it, so a subclass must set it during these init steps.
	 */
	@Override
	protected boolean onInit() {
		isPortrait = CldModeUtils.isPortraitScreen();
		initData();
		initLayers();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		CldNRPoiSearchUtil.clearNearRouteData();
		if(CldNaviUtil.isNetConnected() && CldCloudDestination.getInstance().isAutoSync()&&CldKAccountUtil.getInstance().isLogined()){
			ToastDialog.showToast(getContext(), "目的地已同步至云端");
		}
		if (CldNvStatistics.mbSearch) {
			CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent",
					"eVerticalSearch_RouteValue");
		}
		CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
		CldStatisticUtils.onRouteResult(1);
		// Reset on every init, so the "no action" statistic covers only this visit.
		hasClick = false;
		if(CldNvBaseEnv.getProjectType() == 1 && CldModeUtils.isPortraitScreen()){
			CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(),0);
		}
		CldMapSetting.setMapRenderMode(1);
		return super.onInit();
	}
	protected boolean hasClick;
	/**
	 * Turns hotspot drawing and route-search overlays back on after onPause hid them, and hides a
	 * card left open on the via layer (3000).
	 */
	@Override
	public void onResume() {
		CldKclanUtil.initTmcSwitch(CldModeBaseA2.this);
		CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
		CldRSPoiUtil.changeVisible(true);
		CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
		CldGuideRecord.getInStance().setTargetDest(CldRoute.getDestination());
		CldGuide.setNaviRefreshType(3);
		CldRoute.setRouteShowMode(0);
		CldStatisticUtils.statisticNaviInit();
		HFLayerWidget viaLayer = findLayerById(3000);
		if (viaLayer != null && viaLayer.getVisible()) {
			showViaPoint(false);
		}
		onUpdate();
		super.onResume();
	}

	@Override
	protected boolean onReEnter() {
		CldLog.i("A2","onReEnter...");
		CldGuideRecord.getInStance().setTargetDest(CldRoute.getDestination());
		CldGuide.setNaviRefreshType(3);
		CldRoute.setRouteShowMode(0);
		if (CldGuide.isInNaviStatus()) {
			return super.onReEnter();
		}
		CldKclanUtil.initTmcSwitch(CldModeBaseA2.this);
		// The whole-route view is shown again only in portrait and when the stored screen height
		// exceeds its width.
		if (CldModeUtils.isPortraitScreen() && CldBaseGlobalvas.getInstance().glScreenHeight > CldBaseGlobalvas.getInstance().glScreenWidth) {
			CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP, wholeRouteHeightP);
		}
		rSPoiUtil.updateNRBtnStatus(WIDGET_ID_BTN_NEARROUTE);
		if (CldRoute.getNumOfMulRoute() > 1 && CldRoute.isMulRouteSelected()) {
			CldRoute.mulRouteCachePlanSync();
		}
		updatePathCard();
		CldMapSurround.drawScal();
		return super.onReEnter();
	}

	protected abstract void initData();

	protected abstract void updatePathCard();

	/**
	 * Wraps the lookup result in one marker and shows it as a type-2 card from a single-item list.
	 */
	private void showSinglePoi(CldPositonInfos.PositionInfor data) {
		MapMarker beamMker = new MapMarker();
		HPDefine.HPWPoint HPWPoint = new HPDefine.HPWPoint();
		HPWPoint.x = data.poiX;
		HPWPoint.y = data.poiY;
		beamMker.setPosition(HPWPoint);
		beamMker.setDataEx(data);
		showViaPoint(true);
		ArrayList<Overlay> fxxx = new ArrayList<Overlay>();
		fxxx.add(beamMker);
		rSPoiUtil.showPoi(2, fxxx, 0);
	}

	/**
	 * Commits the highlighted alternative, then clears route data. The zoom level is read before
	 * the whole-route view is cancelled and restored afterwards, so leaving keeps the user's zoom.
	 * The map is then centred on the current location.
	 */
	protected void closeA2() {
	    if (!CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0){
            CldRoute.selectMulRoute(curSelectPathIndex);
        }
		int level = CldMapApi.getZoomLevel();
		if (CldMapApi.isWholeRoute()) {
			CldMapApi.cancelWholeRoute();
		}
		CldRouteUtil.clearRouteData();
		CldMapApi.setZoomLevel(level);
		CldModeUtils.switchMapShowCtrl(false);
		CldModeUtils.updateBuildShow(true);
		CldMapApi.setNMapCenter(CldLocator.getLocationPosition());
	}

	/**
	 * The back key is acted on at key-up only if its key-down was seen here; a lone key-up is
	 * consumed and ignored. All non-back events return false.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
		// 返回键：按下时记录，抬起时处理
		if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			isClickBackDown = true;
			return true;
		} else if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			if (isClickBackDown) {
				if(CldRoute.routeType == RouteType.WAYBILL){
					closeA2();
					HFModesManager.returnToMode(CldDeliLibUtil.getInstance().getReturnModeName());
				}else{
					closeA2();
					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 0);
				}
			} 
			isClickBackDown = false;
		} else {
			return false;
		}

		return true;
	}

	private boolean isClickBackDown = false;

	/**
	 * The parameter shadows the field and is written to it before any widget is touched. The count
	 * of alternatives picks the two- or three-card layout. For example, with 3 routes and index 2,
	 * btn2 is selected and time2 and dis2 take the selected colour. Any other count only stores
	 * the index.
	 */
	protected void setSelectPathBtn(int curSelectPathIndex) {
		int selfColor;
		int unselfColor;
		int routePlanOption = CldRoute.getNumOfMulRoute();
		if (isPortrait) {
			// Portrait and landscape use different selected and unselected colour pairs.
			selfColor = Color.parseColor("#2962ff");
			unselfColor = Color.parseColor("#7fa1ff");
		} else {
			selfColor = Color.parseColor("#00c670");
			unselfColor = Color.parseColor("#606e7b");
		}
		this.curSelectPathIndex = curSelectPathIndex;
		if (routePlanOption == 2) {
			HFButtonWidget btn1 = getButton(WIDGET_ID_TWO_BTN_PATH1);
			HFButtonWidget btn2 = getButton(WIDGET_ID_TWO_BTN_PATH2);
			HFLabelWidget time1 = getLabel(WIDGET_ID_TWO_LBL_TIME1);
			HFLabelWidget time2 = getLabel(WIDGET_ID_TWO_LBL_TIME2);
			HFLabelWidget dis1 = getLabel(WIDGET_ID_TWO_LBL_DIS1);
			HFLabelWidget dis2 = getLabel(WIDGET_ID_TWO_LBL_DIS2);
			// With two routes, a missing button returns before the map highlight is applied; with
			// three routes, missing buttons skip only the recolouring.
			if (null == btn1 || null == btn2) {
				return;
			}
			((TextView) time1.getObject()).setTextColor(curSelectPathIndex == 1 ? selfColor : unselfColor);
			((TextView) time2.getObject()).setTextColor(curSelectPathIndex == 2 ? selfColor : unselfColor);
			((TextView) dis1.getObject()).setTextColor(curSelectPathIndex == 1 ? selfColor : unselfColor);
			((TextView) dis2.getObject()).setTextColor(curSelectPathIndex == 2 ? selfColor : unselfColor);
			btn1.setSelected(curSelectPathIndex == 1);
			btn2.setSelected(curSelectPathIndex == 2);
			CldRoute.highlightMulRoute(this.curSelectPathIndex);
			CldMapController.getInstatnce().updateMap(true);
		} else if (routePlanOption == 3) {
			HFButtonWidget btn1 = getButton(WIDGET_ID_THREE_BTN_PATH1);
			HFButtonWidget btn2 = getButton(WIDGET_ID_THREE_BTN_PATH2);
			HFButtonWidget btn3 = getButton(WIDGET_ID_THREE_BTN_PATH3);
			HFLabelWidget time1 = getLabel(WIDGET_ID_THREE_LBL_TIME1);
			HFLabelWidget time2 = getLabel(WIDGET_ID_THREE_LBL_TIME2);
			HFLabelWidget time3 = getLabel(WIDGET_ID_THREE_LBL_TIME3);
			HFLabelWidget dis1 = getLabel(WIDGET_ID_THREE_LBL_DIS1);
			HFLabelWidget dis2 = getLabel(WIDGET_ID_THREE_LBL_DIS2);
			HFLabelWidget dis3 = getLabel(WIDGET_ID_THREE_LBL_DIS3);
			if (null != btn1 && null != btn2 && null != btn3) {
				((TextView) time1.getObject()).setTextColor(curSelectPathIndex == 1 ? selfColor : unselfColor);
				((TextView) time2.getObject()).setTextColor(curSelectPathIndex == 2 ? selfColor : unselfColor);
				((TextView) time3.getObject()).setTextColor(curSelectPathIndex == 3 ? selfColor : unselfColor);
				((TextView) dis1.getObject()).setTextColor(curSelectPathIndex == 1 ? selfColor : unselfColor);
				((TextView) dis2.getObject()).setTextColor(curSelectPathIndex == 2 ? selfColor : unselfColor);
				((TextView) dis3.getObject()).setTextColor(curSelectPathIndex == 3 ? selfColor : unselfColor);
				btn1.setSelected(curSelectPathIndex == 1);
				btn2.setSelected(curSelectPathIndex == 2);
				btn3.setSelected(curSelectPathIndex == 3);
			}
			CldRoute.highlightMulRoute(this.curSelectPathIndex);
			CldMapController.getInstatnce().updateMap(true);
		}
	}

	/**
	 * Redraws the map widget and the scale bar before the base update.
	 */
	@Override
	protected boolean onUpdate() {
		mMapWidget.update(true);
		CldMapSurround.drawScal();
		return super.onUpdate();
	}

	/**
	 * Clears the navigation callback and leaves the whole-route view when the mode closes.
	 */
	@Override
	protected boolean onClose() {
		CldModeUtils.hideALayer();
		CldNaviCtx.setmStdCall(null);// 重置导航回调
		if (CldMapApi.isWholeRoute()) {
			CldMapApi.cancelWholeRoute();
		}
		return super.onClose();
	}

	@Override
	protected String getModeName() {
		return "A2.lay";
	}
	
	/**
	 * Only landscape moves the bottom layer. Showing the card raises it by the layPage height
	 * minus the toolbar height. For example, mLayBottom 700, layer height 100, layPage 300 and
	 * toolbar 80 give a top of 380 when shown and 600 when hidden.
	 */
	protected void showViaPoint(boolean visible) {
		HFLayerWidget toolbarLay = getLayer("layToolbar");
		if (!isPortrait) {
			HFLayerWidget layBottom = getLayer("layBottom");
			HFWidgetBound bound = layBottom.getBound();
			int h1 = getLayer("layPage").getBound().getHeight();
			int h2 = toolbarLay.getBound().getHeight();
			int mDiff = h1 - h2;
			if (visible) {
				bound.setTop(mLayBottom - bound.getHeight() - mDiff);
			} else if (!visible) {
				bound.setTop(mLayBottom - bound.getHeight());
			}
			layBottom.setBound(bound);
		}
		rSPoiUtil.showNRpoi(visible);
	}
	/**
	 * Hides the dropped marker and the route-search overlays, which onResume turns back on.
	 */
	@Override
	public void onPause() {
		CldWaterManager.setVisible(false);
		CldRSPoiUtil.changeVisible(false);
	    super.onPause();
	};
	/**
	 * Called when the progress dialog is cancelled; it stops planning and posts the close through
	 * mHandler so closing happens on the handler's looper.
	 */
	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MESSAGE_CANCEL_ROUTE);
		}
	}

	/**
	 * The first event stores its point, and every later event is measured against that same point.
	 * A move of more than 20 px on either axis sends the browse statistic once.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLoasPnt == null) {
			mLoasPnt = new HPDefine.HPPoint();
			mLoasPnt.setXY(event.getX(), event.getY());
		} else {
			if (!mbRecord) {
				float offx = Math.abs(mLoasPnt.x - event.getX());
				float offy = Math.abs(mLoasPnt.y - event.getY());
				if (offx > 20 || offy > 20) {
					CldNvStatistics.onEvent("eR1Route_Event",
							"eR1Route_BrowserValue");
					mbRecord = true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private void startNavi() {
		CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_NaviValue");
		CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_NaviValue");
		// Records the plan mode of the highlighted alternative for statistics; a returned 100 is
		// stored as 1.
		CldNvStatistics.mCondition = CldRoute.getPlanModeOfMulRouteByIndex(
				curSelectPathIndex, CldRoutePreUtil.getAvoidBusy());
		if (100 == CldNvStatistics.mCondition) {
			CldNvStatistics.mCondition = 1;
		}
		// Navigation follows the selected route, so the highlighted alternative is committed first
		// if none has been chosen.
		if (!CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0) {
			CldRoute.selectMulRoute(curSelectPathIndex);
		}
		CldModeUtils.enterNaviGationMode(1);
	}

	/**
	 * Commits the highlighted alternative and leaves the whole-route view. It then opens R11
	 * through the class lookup in portrait, or CldModeR111 directly in landscape.
	 */
	protected void gotoDetail() {
		Intent intent;
		CldLog.i("A2","CldRoute.getPlanOption()" + CldRoute.getPlanOption());
		CldLog.i("A2","(CldRoute.getPlanOption() & RoutePlanOption.OP_MULT)"+ (CldRoute.getPlanOption() & 8));
		if (!CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0) {
			CldRoute.selectMulRoute(curSelectPathIndex);
		}
		if (CldMapApi.isWholeRoute()) {
			CldMapApi.cancelWholeRoute();
		}
		if (isPortrait) {
			intent = new Intent(getContext(), CldNaviCtx.getClass("R11"));
			HFModesManager.createMode(intent);
		} else {
			intent = new Intent(getContext(), CldModeR111.class);
			HFModesManager.createMode(intent);
		}
		CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_DetailValue");
	}
}
