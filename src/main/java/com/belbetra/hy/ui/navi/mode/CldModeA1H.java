/*
 * Adds a truck-restriction panel on top of the base A1 navigation mode. A button click (ids 5011
 * and 11069) or a tapped map marker (message 2067) opens the panel through updateEnterPrise. That
 * method picks a RouLimitObject, stores it in mCurShowLimit and binds HMIListAdapter, which reads
 * that field's rules. doAvoid passes mCurShowLimit to route avoidance, whose callbacks post
 * messages 2158, 2159 or 2160 back to onHanderPrimaryMsg. mCurShowLimit is shared by the panel,
 * the adapter, marker drawing and avoidance, and mCurLimitIndex remembers the last restriction tip
 * index.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.mode.CldModeBaseA1;
import com.belbetra.cm.ui.navi.util.CldTrafficLight;
import com.belbetra.cm.ui.navi.util.CldTrafficTipUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.hy.truck.limit.CldLimitRefreshApi;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.ui.navi.displayer.CldHyGuidePresenter;
import com.belbetra.hy.ui.navi.util.CldHYTrafficLight;
import com.belbetra.hy.ui.navi.util.CldHYTrafficTipUtils;
import com.belbetra.hy.ui.truck.mode.CldTruckUiUtil;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.utils.CldTask;

import hmi.packages.HPGuidanceAPI;

import java.util.List;

public class CldModeA1H extends CldModeBaseA1 {
	/**
	 * Widget ids given to bindLayer and bindControl in initControls and matched against clicks in
	 * onClickPrimary.
	 */
	protected final int WIDGET_ID_LAY_TRAFFIC1 = 31;
	protected final int WIDGET_ID_LAY_TRAFFIC2 = 32;
	protected final int WIDGET_ID_LAY_TRAFFIC3 = 33;
	protected final int WIDGET_ID_LAY_NOTHING = 34;
	protected final int WIDGET_ID_BTN_CLOSE_LIMIT = 35;
	protected final int WIDGET_ID_BTN_AVOID_LIMIT = 36;
	protected final int WIDGET_ID_BTN_WAYBILL = 37;
	
	private boolean isTruckCarMode = false;
	
	/**
	 * Restriction shown in the panel; null while the panel is hidden, which also makes
	 * drawLimitMarker draw from null.
	 */
	private RouLimitObject mCurShowLimit;
	private boolean isEnterY28 = false;
	/**
	 * Last tip index taken from message 2385; -1 means none, so the next index that arrives counts
	 * as new.
	 */
	private int mCurLimitIndex = -1;
	private HFExpandableListWidget mListWidget;
	
	@Override
	protected boolean onInit() {
		isTruckCarMode = CldModeUtils.isTruckCarMode();
		
		// When time filtering is off and navigation is being continued, a background task waits
		// one second and then marks non-impacting limits. The static flag is cleared at once, so
		// only the first init after continuing schedules it.
		if(!CldHYLibUtil.getInstance().isFillterLimitTime()){
			if(CldLimitRefreshApi.mIsContinueNavi){
				CldTask.execute(new Runnable() {
					@Override
					public void run() {
						CldTask.sleep(1000);
						CldDisLimit.getIns().setNoImpactLimit(true);
					}
				});
				CldLimitRefreshApi.mIsContinueNavi = false;
			}
		}
		return super.onInit();
	}
	
	@Override
	protected boolean initControls() {
		// The traffic layers and close button are bound only in portrait, before the base
		// controls. The avoid button is bound in both orientations, and the panel starts hidden.
		if(CldModeUtils.isPortraitScreen()) {
			bindLayer(WIDGET_ID_LAY_TRAFFIC1, "layTraffic1", false);
			bindLayer(WIDGET_ID_LAY_TRAFFIC2, "layTraffic2", false);
			bindLayer(WIDGET_ID_LAY_TRAFFIC3, "layTraffic3", false);
			bindLayer(WIDGET_ID_LAY_NOTHING, "layNothing", false);
			bindControl(WIDGET_ID_BTN_CLOSE_LIMIT, "btnClose3");
		}
		super.initControls();
		bindControl(WIDGET_ID_BTN_AVOID_LIMIT, "btnAvoid");
		updateEnterPrise(false, false, null);
		return true;
	}
	
	@Override
	protected CldTrafficTipUtil getTrafficTipUtil() {
		return new CldHYTrafficTipUtils(this, mClickListener);
	};
	
	@Override
	protected CldTrafficLight getTrafficLight(HFModeWidget modeWidget){
		return new CldHYTrafficLight(this);
	}
	
	@Override
	protected boolean onUpdate() {
		if(CldModeUtils.isTruckCarMode()){
			// Polls the next restriction tip index on every update. Only indexes above zero are
			// posted as message 2385, which is handled in onHanderPrimaryMsg.
			int TipIndex = CldNvBaseEnv.getHpSysEnv().getRestrictAPI().getNextRestrictTipIndex();
			if (TipIndex > 0) {
				HFModesManager.sendMessage(null, 2385, TipIndex, null);
			}
		}
		return super.onUpdate();
	}
	
	@Override
	public boolean onClickPrimary(HFBaseWidget hfWidget) {
		switch (hfWidget.getId()) {
		// Hides the panel with isOnGuide true, so refreshContinueBtnStatus receives true.
		case WIDGET_ID_BTN_CLOSE_LIMIT:
			updateEnterPrise(false, true, null);
			break;
		case WIDGET_ID_BTN_AVOID_LIMIT:
			doAvoid();
			break;
		// mCurShowLimit is set before notifyDataChanged so the list reads the nearest restriction.
		// updateEnterPrise then recomputes it itself, because it is given null.
		case 5011:
		case 11069:
			mCurShowLimit = getFirstInfo();
			if (mListWidget != null) {
				mListWidget.notifyDataChanged();
			}
			enableAbsorbNv(false);
			updateEnterPrise(true, false, null);
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public boolean onHanderPrimaryMsg(Context context, Message msg) {
		switch (msg.what) {
		case 2382:
			if (trafficLight != null) {
				trafficLight.forceRefreshTraffic();
			}
			break;
		case 2239:
			if (trafficLight != null) {
				trafficLight.refreshRPRoadTmcStateItemCache();
			}
			break;
		case 1030:
			if (guider != null) {
				guider.requestNewGuideInfomation();
			}
			break;
		case 2067:
			CldLog.i("clp", "click limit=" + System.currentTimeMillis());
			// The message carries a MapMarker. Only a marker whose extra data is a RouLimitObject
			// opens the panel, and it opens on that object instead of the nearest one.
			MapMarker mapMarker = (MapMarker) msg.obj;
			Object object = mapMarker.getDataEx();
			if(object instanceof RouLimitObject) {
				enableAbsorbNv(false);
				updateEnterPrise(true, false, (RouLimitObject)object);
			}
			break;
		case 2022:
		case 2035:
		case 2386:
			// Clearing the index lets the next 2385 with the same index be treated as new.
			mCurLimitIndex = -1;
			break;
		case 2008:
		case 10000:
		case 10001:
			CldTruckUiUtil.drawLimitMarker(mCurShowLimit);
			break;
		case 2296:
			CldPromptDialog.canclePromptDialog();
			sendEmptyMessage(2002);
			break;
		// Messages 2158, 2159 and 2160 are the avoidance results posted by doAvoid. Each one that
		// ends the avoid attempt cancels the progress shown there.
		case 2012:
			updateEnterPrise(false, true, null);
			return false;
		case 2158:
			CldProgress.cancelProgress();
			// On success the tip index is reset, message 2002 is sent and the panel is closed.
			mCurLimitIndex = -1;
			sendEmptyMessage(2002);
			updateEnterPrise(false, true, null);
			return false;
		case 2159:
			CldProgress.cancelProgress();
			Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_failed, Toast.LENGTH_SHORT).show();
			return false;
		case 2160:
			Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_limit, Toast.LENGTH_SHORT).show();
			CldProgress.cancelProgress();
			mCurLimitIndex = -1;
			return false;
		case 2385:
			// 下一个限行提示点的索引，-1 表示清除
			if (msg.obj instanceof Integer) {
				// An index equal to the stored one is ignored, so a repeated tip is handled only
				// once.
				int limitIndex = (Integer) msg.obj;
				if (limitIndex == -1) {
					mCurLimitIndex = -1;
				} else if (limitIndex != mCurLimitIndex) {
					mCurLimitIndex = limitIndex;
					CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
				}
			}
			break;
		case 2387:
			// Reports, by toast and by voice, that the enterprise route could not be applied.
			Toast.makeText(getContext(), "应用企业路线失败", Toast.LENGTH_SHORT).show();
			CldModeUtils.PlayVoice("应用企业路线失败,已重新规划路线", -1);
			break;
			
		default:
			break;
		}
		return false;
	};
	
	@Override
	public void onResume() {
		// Restriction markers are shown only while this mode is resumed and are hidden on pause.
		CldTruckUiUtil.changeShowMarker(true);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		CldTruckUiUtil.changeShowMarker(false);
		super.onPause();
	}
	
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}
	
	@Override
	protected CldGuidePresenter getGuidePresenter() {
		return new CldHyGuidePresenter();
	}
	
	/**
	 * 关闭模式
	 */
	@Override
	protected boolean onClose() {
		isEnterY28  = false;
		return super.onClose();
	}
	private static final int JUMP_TYPE = 1;
	/**
	 * Finds the first restriction in list order whose distance ahead of the car lies in (0,
	 * 60000]. The distance already driven is total minus remaining. For example, total 100000 and
	 * remaining 70000 give 30000 passed, so a limit at disToStart 45000 gets disToCar 15000 and is
	 * chosen. disToCar is written into every element visited up to the match. An empty list
	 * returns null; a list with no match returns a new RouLimitObject.
	 */
	private RouLimitObject getFirstInfo() {
		HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
		int totalPassDis = gdInfo.lTotalDistance - gdInfo.lRemDistance;
		CldRouteLimit RouteLimit = CldRouteLimit.getIns();
		List<RouLimitObject> rouLimitList = RouteLimit.getRouteAtt().getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
		RouLimitObject resultObj = new RouLimitObject();
		if (rouLimitList.size() > 0) {
			for (RouLimitObject limitObj : rouLimitList) {
				int disToCar = limitObj.disToStart - totalPassDis;
				//计算限行点到当前车辆位置的距离
				limitObj.disToCar =  disToCar;
				if (limitObj != null) {
					if (disToCar > 0 && disToCar <= 60 * 1000) {
						resultObj = limitObj;
						break;
					}
				}
			}
			return resultObj;
		}
		return null;
	}
	
	/**
	 * Shows or hides the restriction panel. isOnGuide && !show decides the continue button first.
	 * When showing, the cursor mode changes unless the route is being replanned after a yaw. A
	 * null limitInfo falls back to getFirstInfo.
	 */
	private void updateEnterPrise(boolean show, boolean isOnGuide ,RouLimitObject limitInfo) {
		getImage("imgEnterprise").setVisible(false);
		refreshContinueBtnStatus(isOnGuide&&!show);
		HFLayerWidget layWidget = getLayer("layEnterprise");
		HFLabelWidget lblNoEffect = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblNoEffect");
		if (show) {
			if (!CldRoute.isYawingReplanningRoute()) {
				mMapView.setCursorMode(1);
			}
			HFLabelWidget lblPrompt1 = getLabel("lblPrompt1");
			if (limitInfo == null) {
				limitInfo = getFirstInfo();
			}
			
			// These early returns leave the panel hidden and skip the marker redraw and layer
			// repositioning at the end.
			if(limitInfo == null)
				return;
			
			if (limitInfo.length == 0 || limitInfo.lstRules == null) {
				return ;
			}
			
			layWidget.setVisible(true);
			mCurShowLimit = limitInfo;
			CldLog.v("CLDLOG", "current RouLimitObject hpImpact:" + limitInfo.hpImpact);
			int disCar = limitInfo.disToCar;
			String roadName =  limitInfo.roadName;
			// Produces text such as 距您 followed by the formatted distance, then " | " and the road
			// name. The no-effect label is shown only when hpImpact is false.
			lblPrompt1.setText("距您" + CldDataFromat.formateDis(disCar) + " | " + roadName);
			lblNoEffect.setVisibility(limitInfo.hpImpact ? View.GONE : View.VISIBLE);
			
			mListWidget = (HFExpandableListWidget) findWidgetByName("listLimitList");
			if (mListWidget != null) {
				mListWidget.setAdapter(new HMIListAdapter());
				mListWidget.notifyDataChanged();
			}
			
			// In landscape the continue button is always shown while the panel is open.
			if(!CldModeUtils.isPortraitScreen()){
				refreshContinueBtnStatus(true);
			}
			
			resetAbsorb(true, 8000);
		} else {
			mCurShowLimit = null;
			if (mListWidget != null) {
				mListWidget.notifyDataChanged();
			}
			layWidget.setVisible(false);
		}
		// Runs for hiding and for a successful show: redraws the marker for mCurShowLimit and
		// repositions the layers.
		CldTruckUiUtil.drawLimitMarker(mCurShowLimit);
		updateLayerPosition(false);
	}
	@Override
	public void msgGoAbsort() {
		// The absorb callback closes the panel with isOnGuide false.
		updateEnterPrise(false, false, null);
	};
	
	/**
	 * Does nothing when no restriction is shown. Success adds the avoid bean at the front of the
	 * avoid list, then posts 2158. Error code -2 posts 2160, and any other failure posts 2159.
	 */
	private void doAvoid() {
		if(mCurShowLimit == null)
			return;
		
		CldProgress.showProgress(R.string.mode_t1_avoid);
		final CldAvoidBean avoidBean = CldHyRouteUtil.createAvoidBeanbyLimit(mCurShowLimit);
		CldHyRouteUtil.avoidLimit(avoidBean, new CldRoute.IAvoidRoadListner() {
			
			@Override
			public void onAvoidSucess() {
				CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
				sendEmptyMessage(2158);
			}
			
			@Override
			public void onAvoidFail(int errorCode) {
				CldLog.d("T1", "error code = " + errorCode);
				if(errorCode == -2)
				{
					sendEmptyMessage(2160);
				}
				else
				{
					sendEmptyMessage(2159);
				}
			}
		});
		
	}
	
	/**
	 * Adapter for the panel list: one group per rule of mCurShowLimit and no children. Zero groups
	 * are reported when there is no limit or no rule list.
	 */
	private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		
		@Override
		public int getGroupCount() {
			if (mCurShowLimit == null || mCurShowLimit.lstRules == null) {
				CldLog.d("A1H", "getGroupCount 0");
				return 0;
			}
			CldLog.d("A1H", "getGroupCount " + mCurShowLimit.lstRules.size());
			return mCurShowLimit.lstRules.size();
		}
		
		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}
		
		@Override
		public View getGroupData(int groupPosition, View groupData) {
			CldLog.d("A1H", "getGroupData");
			HFLayerWidget layParent = (HFLayerWidget)groupData;
			HFImageWidget iconView = (HFImageWidget) CldModeUtils.findWidgetByName(layParent, "imgLimit2");
			HFLabelWidget lblLimit = (HFLabelWidget) CldModeUtils.findWidgetByName(layParent, "lblContent");
			if (iconView != null && lblLimit != null) {
				// The icon comes from the rule type, and the text from CldLimitUtils. Rule types
				// 1, 2 and 6 replace that text with fixed HTML that adds a grey note.
				CldModeUtils.setWidgetDrawable(iconView, CldLimitUtils.getLimitIcon(mCurShowLimit.lstRules.get(groupPosition).type, 1));
				lblLimit.setText(CldLimitUtils.getLimitDesc(mCurShowLimit, groupPosition));
				if (mCurShowLimit.lstRules.get(groupPosition).type == 1) {
					lblLimit.setText(Html.fromHtml("限高<font color='#757575'>(当前车高无法通过)</font>"));
				}else if (mCurShowLimit.lstRules.get(groupPosition).type == 2) {
					lblLimit.setText(Html.fromHtml("限宽<font color='#757575'>(当前车宽无法通过)</font>"));
				}else if (mCurShowLimit.lstRules.get(groupPosition).type == 6) {
					lblLimit.setText(Html.fromHtml("限重<font color='#757575'>(当前车重受限行)</font>"));
				}
			}
			
			return groupData;
		}
		
		@Override
		public View getChildData(int groupPosition, int childPosition, View childData) {
			return null;
		}
		
	}
}
