/*
 * Drives a map home screen built on CldModeLibA, adding a car-link layout, team travel overlays,
 * upgrade entry points and animation groups. The lifecycle hooks initControls, initLayers,
 * onReEnter and onResume all call refreshMiddlePos, so car-link visibility tracks wifi-sync state
 * and truck mode. onClickPrimary routes widget IDs to actions: switching orientation, checking
 * messages, upgrades and friends. onHanderPrimaryMsg reacts to numeric message codes by refreshing
 * the layout, showing toasts, drawing team overlays or planning a route. getAnimList caches its
 * widget list in mList, and resetLayout discards that cache.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.ui.navi.util.CldFaviQuickEntryApi;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.travel.mode.CldModeG5;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.ui.upgrade.mode.CldModeI3;
import com.belbetra.cm.ui.upgrade.mode.CldModeI5;
import com.belbetra.cm.ui.upgrade.mode.CldModeI8;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldAnimInOutApi;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;

import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeA extends CldModeLibA {
	/**
	 * Widget IDs matched in onClickPrimary, alongside WIDGET_ID_BTN_HS from the base class.
	 */
	private final int WIDGET_ID_BTN_TRAVEL = 100;
	private final int WIDGET_ID_BTN_CARUPDATA = 101;
	private final int WIDGET_ID_BTN_MSG = 102;

	@Override
	protected boolean initControls() {
		// Runs the base setup first, then reapplies car-link visibility; returns false whatever
		// the base returned.
		super.initControls();
		refreshMiddlePos();
		return false;
	}
	
	@Override
	protected boolean initLayers() {
		// Same order as initControls, but this override returns true.
		super.initLayers();
		refreshMiddlePos();
		return true;
	}
	
	/**
	 * The empty body means the base bubble update does nothing in this mode.
	 */
	@Override
	protected void updateHSBubble() {

	}
	
	@Override
	protected boolean onInit() {
		super.onInit();
		// Passes the current mode so travel overlay visibility matches it from the first frame.
		CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
		return true;
	}
	@Override
	protected boolean onReEnter() {
		refreshMiddlePos();	
		return super.onReEnter();
	}
	@Override
	public void onResume() {
		CldLog.i("A", "onResume--");
		refreshMiddlePos();
		CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
		// Team info and team messages are refreshed before super.onResume, and the G5 moving flag
		// is reset.
		CldModeG5Util.getInstance().updateTeamInfo();
		CldModeG5Util.getInstance().checkTeamMsg();
		CldModeG5.isMoving = false;
		super.onResume();
	}

	/**
	 * Car link shows only when not in truck mode and wifi-sync content status is true; truck mode
	 * with status true gives GONE. The friends image refresh is skipped while mapControlView is
	 * null.
	 */
	private void refreshMiddlePos(){
		boolean isSup = CldWifiSync.getContentStatus();
		if (!CldModeUtils.isTruckCarMode() && isSup) {
			mLayoutCarLink.setVisibility(View.VISIBLE);
		} else {
			mLayoutCarLink.setVisibility(View.GONE);
		}
		if(mapControlView != null)
			mapControlView.refreshFriendsImg();
	}
	
	@Override
	public boolean onClickPrimary(HFBaseWidget primary) {
		boolean ret = false;
		// ret is never changed, so every click returns false.
		switch (primary.getId()) {
		case WIDGET_ID_BTN_HS:
			// Clears layers and locks landscape, then clears the mode stack before creating
			// CldModeA0, so A0 is the only mode left.
			updateLayerVisable(LayerType.NONE, null, null);
			if (null != mHandler) {
				mHandler.sendEmptyMessage(MSG_ID_UPDATE_SHOW_CANCEL);
			}
			CldModeUtils.setOration(CldModeUtils.CldOrationType.LANDSCAPE);
			getActivity().setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
			HFModesManager.clearModes();
			HFModesManager.createMode(CldModeA0.class);
			CldNvStatistics.onEvent("eVertical_Event", "eA1Landscape_Value");
			break;
		case WIDGET_ID_BTN_MSG:// 联网出行
			CldNvStatistics.onEvent("eVertical_Event", "eA1Click_Message");
			CldKMessageUtil.getInstance().checkTravelMsg();
			break;
		// This case only logs.
		case 2191://收到新消息更新条数
			CldLog.i("A", "MSG_ID_M_NEW_MSG_COUNT--收到新消息更新条数");
			break;
		case WIDGET_ID_BTN_CARUPDATA:// 车机升级入口
			// Status true with isSup false opens CldModeI3; status true with isSup true opens
			// CldModeI8; status false opens CldModeI5 with extra from=2.
			boolean status = CldWifiSync.getContentStatus();
			boolean isSup = CldWifiSync.getIsSupPart();
			if (status) {
				Intent intent = null;
				if(!isSup){
				intent = new Intent(getContext(),
						CldModeI3.class);
				}else{
				intent = new Intent(getContext(),
							CldModeI8.class);
				}
				HFModesManager.createMode(intent);
			} else {
				Intent intent = new Intent(getContext(), CldModeI5.class);
				intent.putExtra("from", 2);
				HFModesManager.createMode(intent);
			}
			break;
		case WIDGET_ID_BTN_TRAVEL:
			CldUiTravel.getInstance().clickFriends();
			CldNvStatistics.onEvent("eGood_Friend", "eFriend_Click_Good_Friend");
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public boolean onHanderPrimaryMsg(Context context, Message msg) {
		boolean ret = false;
		// Only 2054 returns true; every other code returns false.
		switch (msg.what) {
		case 2054:
			refreshMiddlePos();
			CldModeG5Util.getInstance().updateTeamInfo();
			ret = true;
			break;
		case 2341:
			refreshMiddlePos();
			Toast.makeText(HFModesManager.getContext(), "车机升级连接成功", Toast.LENGTH_LONG).show();
			break;
		case 2346:
			// The refresh and toast are skipped when wifi sync reports a break by the user.
			if(!CldWifiSync.getBreakByUser()){
			 	refreshMiddlePos();
				Toast.makeText(HFModesManager.getContext(), "车机升级异常断开", Toast.LENGTH_LONG).show();
			}
			break;
		case 2056:
		case 2057:
			refreshMiddlePos();
			break;
		case 2339:
		case 2340:
			// A null obj is ignored, so nothing is drawn.
			if (msg.obj != null) {
				CldTravelOverlayUtil.drawTeamDest((CldKJoinTeam)msg.obj);
			}
			break;
		case 2318:
			if(msg.obj != null){
				List list = (List)msg.obj;
				// One member selects layer 7 and several select layer 5. An empty list changes no
				// layer but is still passed to dealClickMemberOverlays.
				if (list.size() == 1) {
					updateTeamLayerVisible(7);
				}else if(list.size() > 1){
					updateTeamLayerVisible(5);
				}
				CldModeG5Util.getInstance().dealClickMemberOverlays(getCurrentMode(), (List) msg.obj);
			}
			break;
		case 2320:// 更新成员信息
			if(msg.obj == null){
				CldLog.i("ModeA", "车队成员更新--null");
			}else{
				List list = (List)msg.obj;
				CldLog.i("ModeA", "车队成员更新--" + list.size());
			}
			// Called even when msg.obj is null, after the null case is logged.
			CldTravelOverlayUtil.drawTeamMembers((List)msg.obj);
			break;
		case 2321:
			if(msg.obj != null){
				CldTravelOverlayUtil.drawTeamDest((CldKJoinTeam)msg.obj);
			}
			break;
		case 2070:
			// Picks index 1 when the home quick entry is not shown, else 0. The marker is closed
			// only when a position is found.
			HPRoutePlanAPI.HPRPPosition param = CldComAddressUtil
					.getHPRPPositionByIndex(
							!CldFaviQuickEntryApi.getInstance()
									.isHomeShow() ? 1 : 0);
			if (param != null) {
				CldUiRouteUtil.jumpHomePageToPlan(param);
				CldFaviQuickEntryApi.getInstance().closeMarker();
			}
			break;
		default:
			break;
		}
		return ret;
	}
	
	@Override
	protected void resetLayout() {
		super.resetLayout();
		// Nulling mList forces the next getAnimList call to rebuild the animation beans for the
		// new layout.
		hasResetLayout = true;
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		// The POI layer is restored only when it was showing and mCurPoiSpec is still set;
		// otherwise this falls back to LayerType.NONE.
		if ((layerType == LayerType.POI) && mCurPoiSpec != null) {
			updateLayerVisable(layerType, mCurPoiSpec, null);
		} else {
			updateLayerVisable(LayerType.NONE, null, null);
		}
	}
	
	@Override
	protected List<CldAnimInOutApi.CldAutoTranBean> getAnimList() {
		// Returns the cached list. The first call appends four calWidgetBean groups, numbered 1 to
		// 4, in that order.
		if (mList != null) {
			return mList;
		}
		mList = new ArrayList<CldAnimInOutApi.CldAutoTranBean>();

		List<CldAnimInOutApi.CldAutoTranBean> tmpList = CldAnimInOutApi.getInstance()
				.calWidgetBean(1, getButton("btnNews"),
						getButton("btnPostion"), getButton("btnPostion1"),
						getImageList("imgPostion"), getButton("btnHS"),
						getButton("btnSource"), getImageList("imgHS"));
		mList.addAll(tmpList);

		tmpList = CldAnimInOutApi.getInstance().calWidgetBean(2,
				getImageList("imgVoice"), getImage("imgBGSearch"),
				getButton("btnVoice"), getImageList("imgSearch"),
				getButton("edtSearch"));
		mList.addAll(tmpList);

		tmpList = CldAnimInOutApi.getInstance().calWidgetBean(3,
				getLayer("layToolbar"), getLayer("layMyLocation"));
		mList.addAll(tmpList);

		tmpList = CldAnimInOutApi.getInstance().calWidgetBean(
				4,
				getButton("btnFunction"),
				getButton("btnRoad"),
				getImageList("imgFunction"),
				getButton("btnZoomIn"),
				getButton("btnZoomOut"),
				getImageList("imgZoomIn"),
				getImageList("imgRoad"),
				getImageList("imgZoomOut"),
				getButton("btnSwimTogether"),
				getImageList("imgSwimTogether"),
				getButton("btnBrief"),
				getImageList("imgBrief"),
				getButton("btnCarUp"),
				getImageList("imgCarUp"));
		mList.addAll(tmpList);

		return mList;
	}
}
