/*
 * Drives the map's "locate me" button. A click first checks that GPS or the network is usable and
 * that permission is granted. It then brings the map back from the getBMapCenter point to the
 * getNMapCenter point, zooming to level 3 first on mode A. Next it sets cursor mode 0, adjusts the
 * angle view and picks the position icon. The icon state lives in static fields shared by every
 * caller: mABtnLoaction is the button for modes A, B1 and B8, set through setALoactionBtn, and
 * isShowLocingAni marks a running "locating" spin so a repeated click does not restart it. Without
 * a fix, startLocAnimation spins the icon and after five seconds either shows the real icon or a
 * network tip. Other helpers reverse-geocode the map centre into a POI list for the current mode
 * and reset stored location state.
 */
package com.belbetra.cm.ui.navi.util;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldAnimationUtil;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateStatus;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;

import java.util.List;

public class CldLocationUtil {

	// 用于显示位置按钮的动画 共用
	public static boolean isShowLocingAni = false;
	/**
	 * Button used on modes A, B1 and B8; it stays null until setALoactionBtn is called, and each
	 * use checks for null, so those modes then get no icon change or spin at all.
	 */
	public static CustomButton mABtnLoaction = null;
	/**
	 * A single geocoder serves every getMyLocAndShowLayer call; each call sets a fresh result
	 * listener on it before sending its request.
	 */
	private static CldGeoCoder cldGeoCoder = CldGeoCoder.newInstance();
	/**
	 * 是否提示过申请定位权限
	 */
	public static boolean shouldShowRequestPermissionRationale = false;
	public static boolean isShowPermissionTips = false;
	public static void setALoactionBtn(CustomButton abtn){
		   mABtnLoaction = abtn;
	}
	/**
	 * 点击定位按钮
	 */
	public  static void dealClickMyLoc(final HFModeFragment pobjMode) {
		// The map only moves when isLocValid passes; otherwise the else branch warns that GPS is
		// off, or, with GPS on, that the network is down, and shows nothing at all when permission
		// is missing.
		if (isLocValid()) {
			// In cursor mode 1 the click first brings the map back: if both centres already match,
			// the mode switches at once, else the map moves smoothly and the rest happens in
			// onMoveEnd.
			if (CldMapApi.getMapCursorMode() == 1) {
				if (checkNMapIsEqualBMap()) {
					CldMapApi.setMapCursorMode(0);
					// Only A5 screens also toggle the angle view on this path.
					if (pobjMode.getName().equals("A5")
							|| pobjMode.getName().equals("A5_h")) {
						changeMapViewMode(pobjMode);
					}
					
					// Same three-way step used in every branch: with a valid fix the icon is
					// refreshed; if the spin already shows, the click does nothing more; otherwise
					// the spin starts with its five-second timeout.
					if (CldLocator.isLocationValid()) {
						updatePostionDrawable(pobjMode);
					} else if (isShowLocingAni) {
						return;
					} else {
						/**
						 * 转五秒后提示没网络
						 */
						startLocAnimation(pobjMode);

					}
				} else {
					CldModeUtils.smoothMoveMap(pobjMode, CldMapApi.getBMapCenter(),
							CldMapApi.getNMapCenter(), true,
							new CldModeUtils.ISmoothMoveMapListener() {

								
								@Override
								public void onMoveEnd(HPDefine.HPWPoint mapPt) {
									// After the move, zoom levels below 3 need no zoom change; on
									// mode A at level 3 or above, a scale animation runs from the
									// current level to 3 and the mode switch waits for
									// onAnimationEnd; other modes switch at once.
									if (CldMapApi.getZoomLevel() < 3) {
										CldMapApi.setMapCursorMode(0);
										if (CldLocator.isLocationValid()) {
											CldLog.i("clp",
													"点击定位  已经成功定位");
											updatePostionDrawable(pobjMode);
										} else if (isShowLocingAni) {
											return;
										} else {
											/**
											 * 转五秒后提示没网络
											 */
											startLocAnimation(pobjMode);

										}
									}else if(pobjMode.getName().equals("A")){
										CldMapScaleAnimation mapAnimation = new CldMapScaleAnimation(
												CldMapApi.getZoomLevel(), 3);
										mapAnimation.mListener = new CldMapAnimation.ICldMapAnimationListener() {

													@Override
													public void onAnimationStart(
															CldMapAnimation animation) {

													}

													@Override
													public void onAnimationRepeat(
															CldMapAnimation animation) {

													}

													@Override
													public void onAnimationEnd(
															CldMapAnimation animation) {
														// The zoom has just changed, so the scale is redrawn
														// before the icon is picked.
														CldMapSurround.drawScal();
														CldMapApi.setMapCursorMode(0);
														if (CldLocator
																.isLocationValid()) {
															updatePostionDrawable(pobjMode);
														} else if (isShowLocingAni) {
															return;
														} else {
															/**
															 * 转五秒后提示没网络
															 */
															startLocAnimation(pobjMode);

														}
													}
												};
										mapAnimation.start(10);
									} else {
										CldMapApi.setMapCursorMode(0);
										if (CldLocator.isLocationValid()) {
											updatePostionDrawable(pobjMode);
										} else if (isShowLocingAni) {
											return;
										} else {
											/**
											 * 转五秒后提示没网络
											 */
											startLocAnimation(pobjMode);
										}
									}
								}
							});
				}
			} else {
				// Outside cursor mode 1, a valid fix toggles the angle view and then refreshes the
				// icon to match the new view.
				if (CldLocator.isLocationValid()) {
					changeMapViewMode(pobjMode);
					updatePostionDrawable(pobjMode);
				} else if (isShowLocingAni) {
					return;
				} else {
					startLocAnimation(pobjMode);

				}
			}
			// Not reached when a branch above returned early because the spin was already showing.
			CldMapSurround.drawScal();
		}
		else{
			if (CldLocationManager.getInstance().isGpsPermission()) {
				if (!CldLocationManager.getInstance().isGpsEnabled()) {
					Toast.makeText(
							pobjMode.getContext(),
							pobjMode.getContext().getResources()
									.getString(R.string.gps_open_tips),
							Toast.LENGTH_LONG).show();
				} else if (!CldPhoneNet.isNetConnected()) {
					Toast.makeText(
							pobjMode.getContext(),
							pobjMode.getContext().getResources()
									.getString(R.string.gps_net_tips),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Compares x and y exactly; a difference of even one unit sends dealClickMyLoc through the
	 * smooth move.
	 */
	public static boolean checkNMapIsEqualBMap() {

		if ((CldMapApi.getBMapCenter().x == CldMapApi.getNMapCenter().x)
				&& (CldMapApi.getBMapCenter().y == CldMapApi.getNMapCenter().y)) {
			return true;
		}
		return false;
	}

	/**
	 * 改变地图显示模式
	 */
	public static void changeMapViewMode(final HFModeFragment pobjMode) {

		// Toggles between views: 1 and 2 become 0, while 0 and 3 become 2; any other value is left
		// alone. Example: view 3 becomes 2, and a second call turns it into 0. Building visibility
		// is updated before the forced redraw.
		final int mapViewMode = CldMapApi.getMapAngleView();
		switch (mapViewMode) {
		case 1:
		case 2:
			CldMapApi.setMapAngleView(0);
			updateBuildVisible();
			CldMapController.getInstatnce().updateMap(true);
			break;
		case 0:
		case 3:
			CldMapApi.setMapAngleView(2);
			updateBuildVisible();
			CldMapController.getInstatnce().updateMap(true);
			break;
		default:
			break;
		}

	}

	/**
	 * 点击定位图标（地图框）改变地图显示模式
	 */
	public static void changeMapViewModeByClickCarIcon(
			final HFModeFragment pobjMode) {
		// In cursor mode 1 this always ends in cursor mode 0 and view 0, whatever the view was.
		// Otherwise view 1 becomes 0 and view 2 becomes 3, while views 0 and 3 stay. The icon is
		// refreshed in every case.
		final int mapViewMode = CldMapApi.getMapAngleView();
		if (CldMapApi.getMapCursorMode() == 1) {
			CldMapApi.setMapCursorMode(0);
			CldMapApi.setMapAngleView(0);
			updateBuildVisible();
			CldMapController.getInstatnce().updateMap(true);
		} else if (mapViewMode == 1) {
			CldMapApi.setMapAngleView(0);
			updateBuildVisible();
			CldMapController.getInstatnce().updateMap(true);
		} else if (mapViewMode == 2) {
			CldMapApi.setMapAngleView(3);
			updateBuildVisible();
			CldMapController.getInstatnce().updateMap(true);
		}

		updatePostionDrawable(pobjMode);
	
	}

	/**
	 * 更新3D模型显示
	 */
	public static void updateBuildVisible() {
		// Buildings show only while a route is planned and its plan mode is not 32.
		if (CldRoute.isPlannedRoute()
				&& CldRoute.getRoutePlanMode() != 32) {
			CldModeUtils.updateBuildShow(true);
		} else {
			CldModeUtils.updateBuildShow(false);
		}
	}

	/**
	 * 在切换不同定位状态的时候统一调用此方法修改对应的定位图标
	 * 
	 * @param pobjMode
	 */
	public static void updatePostionDrawable(final HFModeFragment pobjMode) {
		String curMode = pobjMode.getName();
		int mapViewMode = CldMapApi.getMapAngleView();
		// 0 圆 1 正北箭头 2 车箭头
		if (CldMapApi.getMapCursorMode() == 1) {
			setPositionDrawable(pobjMode, 0);
			if ((curMode.equals("A5") || curMode.equals("A5_h"))
					&& CldSimulate.getInstance().getSimulateStatus() == SimulateStatus.PAUSE) {
				switch (mapViewMode) {
				case 0:
				case 3:
					setPositionDrawable(pobjMode, 1);
					break;
				case 1:
				case 2:
					setPositionDrawable(pobjMode, 2);
					break;
				default:
					break;
				}
			}
		} else if (CldMapApi.getMapCursorMode() == 0) {
			if (CldLocator.isLocationValid()) {
				switch (mapViewMode) {
				case 0:
				case 3:
					setPositionDrawable(pobjMode, 1);
					break;
				case 1:
				case 2:
					setPositionDrawable(pobjMode, 2);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Modes A, B1 and B8 set a resource on the shared button; other modes reset image list 10010.
	 * Both paths first stop a running spin, which also clears isShowLocingAni. An orientation
	 * outside 0 to 2 keeps the round icon on A, B1 and B8 and leaves the image list unchanged
	 * elsewhere.
	 */
	public static void setPositionDrawable(final HFModeFragment fragment,
			int orientation) {
		/**
		 * 按界面更换定位按钮图标
		 */
		if (fragment.getName().equals("A")
				|| fragment.getName().equals("B1")
				|| fragment.getName().equals("B8")) {
			if (isShowLocingAni) {
				clearLocAnimation(fragment);
			}
			int  bkground = R.drawable.home_location_icon;
			switch (orientation) {
			case 0: {
			    bkground = R.drawable.home_location_icon;
				break;
			}
			case 1: {
			    bkground = R.drawable.home_north1_icon;
				break;
			}
			case 2: {
			    bkground = R.drawable.home_turn_icon;
				break;
			}
			default:
				break;
			}
			if(mABtnLoaction != null){
				mABtnLoaction.setBackgroundResource(bkground);
				mABtnLoaction.postInvalidate();
			}
		} else {
			// Every other mode must be a BaseHFModeFragment, since this cast is unchecked.
			BaseHFModeFragment curFragment = (BaseHFModeFragment) fragment;
			HFButtonWidget btn_nearFacility = curFragment
					.getButton(10008);
			HFImageListWidget locationIcon = curFragment
					.getImageList(10010);

			if (isShowLocingAni) {
				clearLocAnimation(fragment);
			}
			switch (orientation) {
			case 0: {
				// One drawable fills all four state slots, so the icon looks the same in every
				// button state.
				HFDynamicDrawable drawbale = new HFDynamicDrawable(locationIcon,
						40750, false, null);
				locationIcon.resetStateListDrawable(drawbale, drawbale,
						drawbale, drawbale);
				break;
			}
			case 1: {
				HFDynamicDrawable orientationNorth = new HFDynamicDrawable(
						locationIcon, 40730, false,
						null);
				locationIcon.resetStateListDrawable(orientationNorth,
						orientationNorth, orientationNorth, orientationNorth);
				break;
			}
			case 2: {
				HFDynamicDrawable orientationTurn = new HFDynamicDrawable(
						locationIcon, 40740, false,
						null);
				locationIcon.resetStateListDrawable(orientationTurn,
						orientationTurn, orientationTurn, orientationTurn);

				break;
			}

			default:
				break;
			}
			// The redraw is requested through button 10008's view, not through the image list.
			btn_nearFacility.getObject().postInvalidate();
		}
	}

	/**
	 * 开启定位中动画
	 */
	public static void startLocAnimation(final HFModeFragment pobjMode) {

		// On A, B1 and B8 nothing happens while mABtnLoaction is null, neither the flag nor the
		// timeout. After 5 * 1000 ms without a fix the network tip shows and the icon resets to 0.
		if (pobjMode.getName().equals("A")
				|| pobjMode.getName().equals("B1")
				|| pobjMode.getName().equals("B8")) {
			
			if(mABtnLoaction != null){
				mABtnLoaction.setBackgroundResource(R.drawable.home_locationing);
				RotateAnimation anim = CldAnimationUtil.loadRouteAlways(0f, 360f);
				mABtnLoaction.startAnimation(anim);
				isShowLocingAni = true;
				
				// new Handler() binds to the calling thread's Looper, so this must be called on a
				// looper thread. When the timeout fires, it looks up the current mode and quits if
				// there is none or its activity is gone, but the toast and icon reset still use
				// the pobjMode passed in.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						HFModeWidget mode = HFModesManager.getCurrentMode();
						if (mode != null && mode instanceof BaseHFModeFragment) {
							BaseHFModeFragment fragment = (BaseHFModeFragment) mode;
							Activity activity = fragment.getActivity();
							if (activity == null) {
								return;
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// If a fix arrived during the five seconds, the real icon is
									// shown instead of the tip.
									if (CldLocator.isLocationValid()) {
										updatePostionDrawable(pobjMode);
										return;
									}
									Toast.makeText(
											pobjMode.getContext(),
											pobjMode.getContext().getResources()
													.getString(R.string.gps_net_tips),
											Toast.LENGTH_LONG).show();
									CldLocationUtil.setPositionDrawable(pobjMode, 0);
								}
							});
						}
					}
				}, 5 * 1000);
			}

		} else {
			BaseHFModeFragment curFragment = (BaseHFModeFragment) pobjMode;
			// 定位
			HFButtonWidget btnNearFacility = curFragment
					.getButton(10008);
			// 正在定位
			HFButtonWidget btn_locationing = curFragment
					.getButton(10009);
			HFImageListWidget locationIcon = curFragment
					.getImageList(10010);
			// Other modes use two buttons: 10009 is shown and spun, while 10008 has its animation
			// cleared and image list 10010 gets the locating drawable.
			btn_locationing.setVisible(true);
			((Button) btnNearFacility.getObject()).clearAnimation();
			HFDynamicDrawable localDrawable = new HFDynamicDrawable(locationIcon,
					41080, false, null);
			locationIcon.resetStateListDrawable(localDrawable, localDrawable,
					localDrawable, localDrawable);

			RotateAnimation anim = CldAnimationUtil
					.loadRouteAlways(0f, 360f);
			// The flag is set only when both buttons exist; the timeout below is posted either
			// way.
			if (btnNearFacility != null && btn_locationing != null) {
				Button locationingBtn = (Button) btn_locationing.getObject();
				locationingBtn.startAnimation(anim);
				isShowLocingAni = true;
				CldLog.i("LOC", "isShowLocingAni");
			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					HFModeWidget mode = HFModesManager.getCurrentMode();
					if (mode != null && mode instanceof BaseHFModeFragment) {
						BaseHFModeFragment fragment = (BaseHFModeFragment) mode;
						Activity activity = fragment.getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (CldLocator.isLocationValid()) {
									updatePostionDrawable(pobjMode);
									return;
								}
								Toast.makeText(
										pobjMode.getContext(),
										pobjMode.getContext().getResources()
												.getString(R.string.gps_net_tips),
										Toast.LENGTH_LONG).show();
								CldLocationUtil.setPositionDrawable(pobjMode, 0);
							}
						});
					}
				}
			}, 5 * 1000);
		}

	}

	/**
	 * 未定位的时候 给用户提示定位
	 */
	public static void dealClickNoLoc() {
		// With GPS off, the user is asked to turn it on. Otherwise the network tip is posted to
		// the UI thread, which requires the manager's context to be a FragmentActivity.
		if (!CldLocationManager.getInstance().isGpsEnabled()) {
			CldModeUtils.promptOpenGpsSwitch();
		} else {
			((FragmentActivity) HFModesManager.getContext())
					.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastDialog.showToast(HFModesManager.getContext(),
									HFModesManager.getContext().getResources()
											.getString(R.string.gps_net_tips));
						}
					});
		}
	}

	/**
	 * 判断是否有定位点
	 */
	public static boolean checkCanUseLoc() {
		// Returns false until the first fix has succeeded, and prompts the user through
		// dealClickNoLoc in that case.
		if (!CldNaviCtx.isFirstLocSuccess()) {
			dealClickNoLoc();
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是定位状态
	 */
	public static boolean isLocValid() {
		// Needs permission plus at least one of GPS or network. Example: GPS off, network on and
		// permission granted gives true; missing permission gives false and logs all three values,
		// which are queried again for the log.
		if ((CldLocationManager.getInstance().isGpsEnabled() || CldPhoneNet
				.isNetConnected())
				&& CldLocationManager.getInstance().isGpsPermission()) {

		} else {
			CldLog.i(
					"clp",
					" 定位不可用 isGpsEnabled="
							+ CldLocationManager.getInstance().isGpsEnabled()
							+ ";isNetConnected=" + CldPhoneNet.isNetConnected()
							+ ";isGpsPermission="
							+ CldLocationManager.getInstance().isGpsPermission());
			return false;
		}
		return true;
	}

	/**
	 * 关闭定位中动画
	 */
	public static void clearLocAnimation(HFModeFragment fragment) {
		// Stops the spin on whichever button the mode uses and hides button 10009 on other modes;
		// the flag is reset in every case, even when no button exists.
		if (fragment.getName().equals("A")
				|| fragment.getName().equals("B1")
				|| fragment.getName().equals("B8")) {
			if(mABtnLoaction != null){
				mABtnLoaction.clearAnimation();
			}

		} else {
			BaseHFModeFragment curFragment = (BaseHFModeFragment) fragment;
			HFButtonWidget btn_locationing = curFragment
					.getButton(10009);
			if (btn_locationing != null) {
				Button locationingBtn = (Button) btn_locationing.getObject();
				locationingBtn.clearAnimation();
				btn_locationing.setVisible(false);
			}
		}
		isShowLocingAni = false;
	}

	/**
	 * 获取当前位置的poi列表
	 * @param hfModeFragment
	 */
	public static boolean getMyLocAndShowLayer(final HFModeFragment hfModeFragment) {
		// Always returns true. It needs a valid fix and a non-null position, but it geocodes the
		// getNMapCenter point rather than the located position.
		if (CldLocator.isLocationValid()) {
			if (CldLocator.getLocationPosition() == null) {
				return true;
			}
			CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();

			HPDefine.HPWPoint nMapCenter = CldMapApi.getNMapCenter();
			// The point's x is used as longitude and its y as latitude.
			option.location.longitude = nMapCenter.x;
			option.location.latitude = nMapCenter.y;
			option.isFilter = false;
			option.isFullAddress = true;
			try {

				// On a non-empty result, posts message 2102 with the POI list to whatever mode is
				// current when the result arrives, then calls CldKclanUtil.tryToUpdateKClanEvent;
				// a null or empty result is only logged.
				cldGeoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
					@Override
					public void onGetGeoCodeResult(CldGeoCodeResult result) {

					}

					@Override
					public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
						if (result != null
								&& result.getPoiInfos() != null
								&& result.getPoiInfos().size() > 0) {
							List<CldSearchSpec.CldPoiInfo> poiInfos = result.getPoiInfos();
							HFModesManager.getCurrentMode().sendMessage(
									2102, poiInfos);
							CldKclanUtil.tryToUpdateKClanEvent();
						} else {
							CldLog.i("clp", "正在获取 我的位置 详情 失败");
						}
					}
				});
				cldGeoCoder.reverseGeoCode(option);
			} catch (IllegalSearchArgumentException e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * Resets stored state: version_code 0, first-fix flag false, zoom 16, cursor mode 0,
	 * isFirstInit true and the moved flag false.
	 */
	public static void unInit() {
		CldSetting.put("version_code", 0);
		CldNaviCtx.setFirstLocSuccess(false);
		CldMapApi.setZoomLevel(16);
		CldMapApi.setMapCursorMode(0);
		CldSetting.put("isFirstInit", true);
		CldNaviCtx.setLocMoved(false);

	}
	/**
	 * True only on mode A in cursor mode 0 while the GPS speed is strictly above 8.
	 */
	public static boolean isRoamMode(){
		HFModeWidget currentMode = HFModesManager.getCurrentMode();
		return  currentMode != null && "A".equals(currentMode.getName()) &&  CldMapApi.getMapCursorMode() == 0 && CldDriveAchievement.getInstance().getGPSSpeed() > 8;
	}
}
