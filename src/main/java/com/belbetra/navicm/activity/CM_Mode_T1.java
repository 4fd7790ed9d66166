/*
 * Shows a two-tab screen listing road events on the current route and K friends (fellows) on the
 * route. onInit fetches both lists. Each fetch posts a success or failure message, and
 * HMIOnMessageListener handles it by refreshing that list or swapping it for its "none" label. The
 * isKfriend flag records which tab is showing, and the shared group-click listener reads it to
 * open the map mode for either an event or a fellow. Each event row also carries an avoid button
 * that asks route planning to avoid that event. Its result arrives as a message, and on success
 * this mode resets the map scene and exits.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.CldEmu;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.online.api.CldKUserUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldAvoidBean;
import com.belbetra.navicm.entity.CldEventBean;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPEmuAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 路途事件、K友列表
 * 
 */
public class CM_Mode_T1 extends BaseHFModeFragment {
	/**
	 * Widget ids are passed to HMIModeUtils.initControl/initLayer and matched again in
	 * HMIOnCtrlClickListener's switch, so each id must stay unique among the widgets of this mode.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_STROKEEVENTS = 2;
	private static final int WIDGET_ID_BTN_KFRIEND = 3;
	private static final int WIDGET_ID_LAY_STROKEEVENTS = 4;
	private static final int WIDGET_ID_LAY_STROKEEVENTS_ = 5;
	private static final int WIDGET_ID_LAY_KYOU = 6;
	private static final int WIDGET_ID_LAY_KYOU_2 = 7;
	/**
	 * Message codes posted by getkFellowsInfor and handled in HMIOnMessageListener; road-event
	 * fetches use the literal codes 10029 and 10030 instead.
	 */
	private static final int MSG_ID_KFELLOWS_SUCCED = 8;
	private static final int MSG_ID_KFELLOWS_FAIL = 9;
	/**
	 * Despite the MSG prefix, this value is used as the widget id of the avoid-management button
	 * in initControls and in the click switch.
	 */
	private static final int MSG_ID_BTN_AVOIDMANAGE = 10;

	/**
	 * Set in onInit. It supplies the POI search API, the shared global vars, the emulator, the
	 * route-plan API and the map view used throughout the mode.
	 */
	private HPSysEnv sysEnv = null;

	private HFExpandableListWidget mLstCircum = null;
	HPPOISearchAPI pPOISearchApi = null;
	/**
	 * Events from the latest successful or failed fetch. HMIMenusAdapter reads it by group index,
	 * and getRoadEventDataToMap copies it into beans; only getRoadEventInfor replaces it.
	 */
	CldEventInfo[] arrEvnetInfos = null;
	CldKtmc cldKtmc = null;
	/**
	 * Shared global vars. Before opening the map mode, this mode writes position and zeroes
	 * currentPosition.
	 */
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;

	/**
	 * Updated only when a fetch returns a non-empty array; on an empty fetch it keeps its old
	 * value, and HMIMenusAdapter then reports zero groups because it also checks the array.
	 */
	private int roadEventCount = 0;
	private boolean isKfriend = false;// 判断是路途事件还是k友
	private HFLabelWidget lblNoneHistory;// 路途事件提示
	private HFLabelWidget lblNoneKfriend;// k友提示
	private HFMapWidget mMapWidget;// 地图
	/**
	 * Static, so it outlives this instance. onInit clears it, and onReEnter refetches road events
	 * when it is true and then clears it.
	 */
	public static boolean isClickCancelAvoid = false; // 是否进入过取消回避
	
	/**
	 * Cached in onInit and later used to look up the toast strings in the message listener.
	 */
	private Resources resources = null;
	
	@Override
	protected String getModeName() {
		return "T1.lay";
	}

	/**
	 * Order matters: sysEnv must be set before anything reads it, and initControls must run before
	 * the two fetches because their messages are handled by the listener and widgets that
	 * initControls installs.
	 */
	@Override
	protected boolean onInit() {
		
		resources = getResources();
		
		
		sysEnv = NaviAppCtx.getHPSysEnv();
		pPOISearchApi = sysEnv.getPOISearchAPI();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		
		
		mMapWidget = getMapWidget();// 地图
		// Cleared here so that a true value left from an earlier visit does not force a refetch on
		// this mode's first re-entry.
		isClickCancelAvoid = false;

		initControls();// 初始化窗口

		getkFellowsInfor();// 获取K友集合信息
		getRoadEventInfor();// 获取路途事件信息

		return true;
	}

	/**
	 * 初始化控件
	 */
	private boolean initControls() {

		// A single listener instance serves the back, tab and avoid-management buttons; it tells
		// them apart by widget id.
		HMIOnCtrlClickListener pCtrlClick = new HMIOnCtrlClickListener(); // 单击事件监听
		
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
				pCtrlClick, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_STROKEEVENTS,this,"btnStrokeEvents", pCtrlClick);
		HMIModeUtils.initControl(WIDGET_ID_BTN_KFRIEND,this,"btnKfriend", pCtrlClick);
		HMIModeUtils.initControl(MSG_ID_BTN_AVOIDMANAGE,this,"btnAvoidManage",pCtrlClick);

		// The road-event layer starts visible and the K-friend layer hidden, which matches
		// isKfriend's initial false.
		HMIModeUtils.initLayer(WIDGET_ID_LAY_STROKEEVENTS,this, "layStrokeEvents", true);// 路途事件
		HMIModeUtils.initLayer(WIDGET_ID_LAY_KYOU,this, "layKyou", false);// K友

		HFButtonWidget btnStrokeEvents = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_STROKEEVENTS);
		HFButtonWidget btnKfriend = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_KFRIEND);
		// The selected tab gets the dynamic drawable with white text, and the other tab gets a
		// white background with route-plan text colour; the click handler mirrors this styling
		// when the tab changes.
		Drawable bitmap = new HFDynamicDrawable(btnStrokeEvents, 42900,false,null);
		btnStrokeEvents.getObject().setBackgroundDrawable(bitmap);// 设置路途事件、k友按钮样式（路途事件按钮默认选中）
		btnKfriend.getObject().setBackgroundColor(getResources().getColor(R.color.white));
		((Button) btnStrokeEvents.getObject()).setTextColor(getResources().getColor(R.color.white));
		((Button) btnKfriend.getObject()).setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));

		// 初始化lbl路途事件/k友提示
		lblNoneHistory = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
				"lblNoneHistory");
		// Both "none" labels start hidden and are shown only when the matching fetch posts its
		// failure message.
		if (lblNoneHistory != null) {
			lblNoneHistory.setVisible(false);
		}
		lblNoneKfriend = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
				"lblNoneKfriend");
		if (lblNoneKfriend != null) {
			lblNoneKfriend.setVisible(false);
		}

		// K友信息集合
		lstKyou = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this,
				"lstKyou");
		if (lstKyou != null) {
			// Both lists use the same group-click class, which decides at click time whether the
			// tap concerns a fellow or an event.
			lstKyou.setAdapter(new HMIKFellowAdaoter());
			lstKyou.setOnGroupClickListener(new CMListGroupClickListener());
		}

		// 路途事件
		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
				this, "lstStrokeEvents");
		if (mLstCircum != null) {
			mLstCircum.setAdapter(new HMIMenusAdapter());
			mLstCircum.setOnGroupClickListener(new CMListGroupClickListener());
		}
		// 设置消息监听器
		this.setOnMessageListener(new HMIOnMessageListener());

		return true;
	}

	/**
	 * @param position
	 *            点击位置
	 */
	private void getKFellowsDateTOMap(int position) {

		// The tapped index is stored with an offset of 12000, e.g. item 2 becomes 12002; road
		// events use 6000 instead, so the two kinds land in separate ranges.
		hmiGvp.position = position + 12000;
		hmiGvp.currentPosition.setX(0);
		hmiGvp.currentPosition.setY(0);
		Intent intent = new Intent(getActivity(), CldModeB2.class);
		// The shared static list is cleared before the copy so that the map mode sees only this
		// screen's fellows, without leftovers or duplicates.
		HMIModeUtils.kFellows.clear();
		HMIModeUtils.kFellows.addAll(kFellows);
		HFModesManager.createMode(intent);

	}

	private void getkFellowsInfor() {
		// Cleared first so that repeated calls replace the list rather than append to it. A null
		// or empty result posts the failure message.
		kFellows.clear();
		List<CldSapKPParm.CldKFellow> fellows = CldKUserUtil.getRouteKFellow();
		if (null != fellows && fellows.size() > 0) {
			kFellows.addAll(fellows);
			if (kFellows.size() > 0) {
				sendEmptyMessage(MSG_ID_KFELLOWS_SUCCED);
			}
		} else {
			sendEmptyMessage(MSG_ID_KFELLOWS_FAIL);
		}
	}

	// 获得路途事件信息
	private void getRoadEventInfor() {
		// Success posts 10029 and failure posts 10030. On failure the array may be null or empty
		// while roadEventCount keeps its previous value.
		arrEvnetInfos = CldKtmcUtil.getInstance().getBeHeavyRouteRcEvent();
		if (arrEvnetInfos != null && arrEvnetInfos.length > 0) {
			roadEventCount = arrEvnetInfos.length;// 获取总的路段事件数
			sendEmptyMessage(10029);
		} else {
			sendEmptyMessage(10030);
		}

	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}

	@Override
	protected boolean onReEnter() {
		// Events are refetched only when the static flag was raised. Both lists are always told to
		// redraw so that rows bind again with current data.
		if (isClickCancelAvoid) {
			getRoadEventInfor();
			isClickCancelAvoid = false;
		}
		if (mLstCircum != null) {
			mLstCircum.notifyDataChanged();
		}
		if (lstKyou != null) {
			lstKyou.notifyDataChanged();
		}
		return super.onReEnter();
	}

	// 跳转到地图
	private void getRoadEventDataToMap(int position) {
		// Opens the map mode for a tapped event, with position stored as 6000 plus the index, e.g.
		// 6004 for item 4.
		Intent intent = new Intent(getActivity(), CldModeB2.class);
		hmiGvp.position = 6000 + position;
		hmiGvp.currentPosition.setX(0);
		hmiGvp.currentPosition.setY(0);

		CldEventBean cldEventBean = new CldEventBean();
		// When the array is null, no mode is opened, although hmiGvp has already been changed
		// above.
		if (arrEvnetInfos != null) {
			CldEventDetailBean[] cldEventDetailBeans = new CldEventDetailBean[roadEventCount];
			for (int j = 0; j < roadEventCount; j++) {
				CldEventInfo cldEventInfo = arrEvnetInfos[j];
				cldEventDetailBeans[j] = new CldEventDetailBean();
				cldEventDetailBeans[j].setEventId(cldEventInfo.ID);
				cldEventDetailBeans[j].setEventType(cldEventInfo.Type);

				cldEventDetailBeans[j].setEventReason(cldEventInfo.Reason);

				cldEventDetailBeans[j].setEventLevel(cldEventInfo.Level);
				cldEventDetailBeans[j].setEventSource(cldEventInfo.Source);
				cldEventDetailBeans[j].setEventDetailEventTime(cldEventInfo.StartTime);
				cldEventDetailBeans[j].setStartPointX(cldEventInfo.Start.getX());
				cldEventDetailBeans[j].setStartPointY(cldEventInfo.Start.getY());
				cldEventDetailBeans[j].setEndPointX(cldEventInfo.End.getX());
				cldEventDetailBeans[j].setEndPointY(cldEventInfo.End.getY());
				cldEventDetailBeans[j].setProperty(cldEventInfo.Property);
				// Description fields are copied only when eventDesc exists. EventDesc fills both
				// the event description and the user description.
				if (cldEventInfo.eventDesc != null) {
					CldEventDesc cldEventDesc = cldEventInfo.eventDesc;
					cldEventDetailBeans[j].setEventDes(cldEventDesc.EventDesc);
					cldEventDetailBeans[j].setEventDescDistDesc(cldEventDesc.DistDesc);
					cldEventDetailBeans[j].setEventDescRoadDesc(cldEventDesc.RoadDesc);
					cldEventDetailBeans[j].setEventDescStartDesc(cldEventDesc.StartDesc);
					cldEventDetailBeans[j].setEventDescEndDesc(cldEventDesc.EndDesc);
					cldEventDetailBeans[j].setEventDescDistance(cldEventDesc.Distance);
					cldEventDetailBeans[j].setEventDetailUserDesc(cldEventDesc.EventDesc);
				}
			}
			cldEventBean.setCldEventDetails(cldEventDetailBeans);
			cldEventBean.setRoadEventCount(roadEventCount);
			intent.putExtra("eventInfor", cldEventBean);
			// Set immediately before createMode, alongside the "eventInfor" extra that carries
			// every event, not only the tapped one.
			HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 37;
			HFModesManager.createMode(intent);
		}

	}

	// 恢复路径
	protected void restoreScene1() {

		((HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp()).fromModeName = "T1";

		// Stops the emulator and cancels the whole route before the activity check, so these two
		// steps happen even when the method returns early.
		HPEmuAPI emuApi = sysEnv.getEmuAPI();
		emuApi.stop();

		HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
		HPMapView pMapView = sysEnv.getMapView();
		mMapWidget.cancelWholeRoute();
		// 设置地图工作模式属性

		HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
		FragmentActivity act = getActivity();

		if (act == null || act.getWindowManager() == null) {
			return;
		}

		Display display = act.getWindowManager().getDefaultDisplay();

		// The master rectangle spans the full display with inclusive edges. For example, a
		// 1080x1920 display gives right 1079 and bottom 1919, with the centre at (539, 959) after
		// integer division and the short cast.
		hmi_gvp.getMaster().setTop(0);
		hmi_gvp.getMaster().setLeft(0);
		hmi_gvp.getMaster().setRight(display.getWidth() - 1);
		hmi_gvp.getMaster().setBottom(display.getHeight() - 1);

		hmi_gvp.getCenter().setX((short) ((display.getWidth() - 1) / 2));
		hmi_gvp.getCenter().setY((short) ((display.getHeight() - 1) / 2));
		// getStarted fills startPos with the route start, and the map view is then centred on that
		// point.
		pRpApi.getStarted(startPos);
		pMapView.setCenter(0, startPos.getPoint());

	}

	// 列表项点击：跳转到地图
	protected class CMListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int nItemIndex) {
			// The index goes to the event handler or the fellow handler according to the tab
			// selected when the tap happens.
			if (!isKfriend) {
				getRoadEventDataToMap(nItemIndex);
			} else {
				getKFellowsDateTOMap(nItemIndex);
			}
		}
	}
	
	
	
	
	/**  
	 * K友信息列表
	 *   
	 */
	class HMIKFellowAdaoter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}
		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}
		@Override
		public int getGroupCount() {
			// Each fellow is one group with no children, so the row count follows kFellows
			// directly.
			return kFellows.size();
		}
		@Override
		public View getGroupData(int groupIndex, View listItem) {
			
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFImageWidget imgKyou = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgKyou");
			HFLabelWidget lblSpeed = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblSpeed");
			HFLabelWidget lblNameOf = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblNameOf");
			HFLabelWidget lblDistance = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblDistance");
			
			// The row is filled only when all four widgets exist in the item layout; otherwise the
			// item is returned unchanged.
			if (imgKyou != null && lblSpeed != null && lblNameOf != null
					&& lblDistance != null) {
				double distance = kFellows.get(groupIndex).getDistance();
				BigDecimal distanceBD=new BigDecimal(distance);
			    // Distance is rounded half-up to two decimals. Values under 0.005 round to 0 and
			    // show "附近位置". For example, 0.4999 becomes 0.5, giving "前方500.0m", and 1.234
			    // becomes 1.23, giving "前方1.23km".
			    double distance1 =distanceBD.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			
			    long speedAvg = kFellows.get(groupIndex).getSpeed();
		      	// The raw speed is converted by HMIModeUtils.getKspeed. The converted value then
		      	// picks the list icon and is shown with the km/h suffix.
		      	long KspeedAvg = HMIModeUtils.getKspeed(speedAvg);
				// 设置logo、k友名称、速度、距离
				HMIModeUtils.setWidgetDrawable(imgKyou,CldKUserUtil.getKFellowListIcon((int)KspeedAvg));
				lblNameOf.setText(kFellows.get(groupIndex).getKuName());// k友名称
				lblSpeed.setText(KspeedAvg + "km/h");// 速度
				if (distance1 < 0.001) {
					lblDistance.setText("附近位置");
				} else {
					String distanceStr = "";
					if (distance1 < 1) {
						distanceStr = distance1 * 1000 + "m";
					} else {
						distanceStr = distance1 + "km";
					}
						lblDistance.setText("前方" + distanceStr);// 距离
				}
			}
			return listItem;	
		}	
	};
	
	
	
	
	
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// Returns zero when the array is null or empty even if roadEventCount is stale, so
			// rows never index past an empty fetch.
			return (arrEvnetInfos == null || arrEvnetInfos.length <= 0 || roadEventCount <= 0) ? 0 : roadEventCount;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			// The event is read by group index before the widgets are checked; the avoid listener
			// below captures it.
			final CldEventInfo cldEventInfo = arrEvnetInfos[groupIndex];
			final int source = cldEventInfo.Source;
			final CldEventDesc eventDesc = cldEventInfo.eventDesc;
			// 组装ItemData
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFImageWidget imgRoad = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgRoad");
			HFLabelWidget lblRoadOpenTO = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblRoadOpenTO");
			HFLabelWidget districtLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblRoadOpenTThree");
			HFLabelWidget distanceLbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblRoadOpenTT");
			HFButtonWidget btnAvoid = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnAvoid");

			if (imgRoad != null && lblRoadOpenTO != null && distanceLbl != null && districtLbl != null && imgRoad != null) {
				// 主数据填充
				// 第一行数据填充
				if (source == 0) {
					long dataTime = cldEventInfo.StartTime;
					String eventStartTime = HMIModeUtils.getReportTime(dataTime);
					if (!TextUtils.isEmpty(eventStartTime)) {
						lblRoadOpenTO.setText(eventDesc.EventDesc + "(" + eventStartTime + ")");
					} else {
						lblRoadOpenTO.setText(eventDesc.EventDesc);
					}
				} else {
					lblRoadOpenTO.setText(eventDesc.EventDesc);
				}
				// 第二行数据
				String distance = cldEventInfo.Distance > 0 ? HMIRouteUtils.getDistanceStr(cldEventInfo.Distance) : "";
				distanceLbl.setText(distance);

				// 第三行数据
				String startPos = cldEventInfo.eventDesc.StartDesc;
				String endPos = cldEventInfo.eventDesc.EndDesc;

				// With start "A" and end "B" the suffix is "(A至B)"; with only a start it is "(A)";
				// with an empty start it is empty, even if an end exists.
				String locationDes = "";
				if (!TextUtils.isEmpty(startPos)) {
					locationDes = startPos;
					if (!TextUtils.isEmpty(endPos)) {
						locationDes += "至" + endPos;
					}
					locationDes = "(" + locationDes + ")";
				}

				districtLbl.setText(cldEventInfo.eventDesc.DistDesc + cldEventInfo.eventDesc.RoadDesc + locationDes);
				// 设置图标
				HMIModeUtils.setWidgetDrawable(imgRoad, CldKtmcUtil.getIconDrawable(cldEventInfo, 6));
			}
			// 回避按钮事件响应
			if (btnAvoid != null) {
				// A new listener is installed on every bind, so a reused row view always avoids
				// the event it currently shows.
				btnAvoid.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (cldEventInfo != null) {
							final CldAvoidBean mCldAvoidBean = CldRouteUtil.createAvoidBeanByTmc(cldEventInfo);
							CldRouteUtil.avoidRoadByTmc(mCldAvoidBean, new CldRoute.IAvoidRoadListner() {
								
								@Override
								public void onAvoidSucess() {
									// On success the emulator is reset and the avoid bean is
									// recorded in the shared avoid list before 10010 goes to
									// whichever mode is current.
									CldEmu.getInstance().resetEmu();
									CldRouteUtil.getAvoidBeanLst().add(mCldAvoidBean);
									HFModesManager.getCurrentMode().sendEmptyMessage(10010);
									
								}

								@Override
								public void onAvoidFail(int nRetCode) {
									// -2：回避数量已达上限
									if (nRetCode == -2) {
										HFModesManager.getCurrentMode().sendEmptyMessage(10014);
									} else {
										HFModesManager.getCurrentMode().sendEmptyMessage(10011);
									}
								}
							});
						}
					}
				});
			}

			return listItem;
		}
		
	}

	
	/**
	 * 单击事件监听
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {

			// The common handler gets the first chance at the click; if it reports the click as
			// handled, the mode-specific switch is skipped.
			if( HMIModeUtils.onCommClickHandler(CM_Mode_T1.this,sender.getId(), sysEnv,resources,getApplication())){
				return;
			}
			
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_STROKEEVENTS:// 路途事件按钮
				// Layers and styles change only on an actual switch, but the flag is set either
				// way so that the list-click routing always matches the pressed tab.
				if (isKfriend) {
					HMIModeUtils.setLayerVisible(CM_Mode_T1.this,WIDGET_ID_LAY_STROKEEVENTS, true);
					HMIModeUtils.setLayerVisible(CM_Mode_T1.this,WIDGET_ID_LAY_KYOU, false);
					HFButtonWidget btnStrokeEvents = (HFButtonWidget) sender;
					HFButtonWidget btnKfriend = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_KFRIEND);
					Drawable bitmap = new HFDynamicDrawable(sender,
							42900, false,
							null);
					btnStrokeEvents.getObject().setBackgroundDrawable(bitmap);// 设置路途事件、k友按钮样式(不可编辑)
					btnKfriend.getObject().setBackgroundColor(getResources().getColor(R.color.white));
					((Button) btnStrokeEvents.getObject()).setTextColor(getResources().getColor(R.color.white));
					((Button) btnKfriend.getObject()).setTextColor(getResources().getColor( R.color.routeplan_btn_textcolor));
				}
				isKfriend = false;
				break;
			case WIDGET_ID_BTN_KFRIEND:// K友按钮
				if (!isKfriend) {
					HMIModeUtils.setLayerVisible(CM_Mode_T1.this,WIDGET_ID_LAY_STROKEEVENTS, false);
					HMIModeUtils.setLayerVisible(CM_Mode_T1.this,WIDGET_ID_LAY_KYOU, true);

					HFButtonWidget btnKfriend = (HFButtonWidget) sender;
					HFButtonWidget btnStrokeEvents = (HFButtonWidget) findWidgetById(WIDGET_ID_BTN_STROKEEVENTS);
					Drawable bitmap = new HFDynamicDrawable(sender,
							42900, false,null);
					btnKfriend.getObject().setBackgroundDrawable(bitmap);// 设置路途事件、k友按钮样式(不可编辑)
					btnStrokeEvents.getObject().setBackgroundColor(getResources().getColor(R.color.white));
					((Button) btnStrokeEvents.getObject()).setTextColor(getResources().getColor( R.color.routeplan_btn_textcolor));
					((Button) btnKfriend.getObject()).setTextColor(getResources().getColor(R.color.white));
				}
				isKfriend = true;
				break;
			case MSG_ID_BTN_AVOIDMANAGE:// 回避管理
				// Opens the avoid-management mode, passing 0 as the second createMode argument.
				Intent intent = new Intent(getActivity(), CM_Mode_T3.class);
				HFModesManager.createMode(intent, 0);
				break;
			}
		}
	}

	/**
	 * 消息监听
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Redraws the fellow list once kFellows has been filled.
			case MSG_ID_KFELLOWS_SUCCED:
				lstKyou.notifyDataChanged();
				break;
			case MSG_ID_KFELLOWS_FAIL:
				// On failure the list is hidden and its "none" label shown; this relies on
				// initControls having found both widgets.
				lstKyou.setVisible(false);
				lblNoneKfriend.setVisible(true);
				break;
			case 10029:// 路途事件获取成功
				mLstCircum.notifyDataChanged();
				break;
			case 10030:// 路途事件获取失败
				mLstCircum.setVisible(false);
				lblNoneHistory.setVisible(true);
				break;
			case 10010:// 回避成功
				// After a successful avoid the progress is closed and a toast is shown. The map
				// then redraws, restoreScene1 stops the emulator and recentres the map on the
				// route start, and this mode exits.
				HFModesManager.closeProgress();
				Toast.makeText(getActivity(),
						resources.getString(R.string.mode_a7_toast_avoid_success),
						Toast.LENGTH_SHORT).show();
				
				
				mMapWidget.update(true);
				
				restoreScene1();
				
				HFModesManager.exitMode();
				break;
			case 10011:// 回避失败
				HFModesManager.closeProgress();
				Toast.makeText(getActivity(),
						resources.getString(R.string.mode_a7_toast_avoid_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case 10014:// 回避数量达到上限
				HFModesManager.closeProgress();
				Toast.makeText(getActivity(),
						resources.getString(R.string.mode_t3_toast_cancel_avoid_limit),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	
	
	
	
	/**
	 * Backs HMIKFellowAdaoter. Field initialisers run at construction, so the list exists before
	 * onInit calls getkFellowsInfor.
	 */
	private ArrayList<CldSapKPParm.CldKFellow> kFellows = new ArrayList<CldSapKPParm.CldKFellow>();
	/**
	 * Assigned in initControls and used by the message listener and onReEnter to redraw or hide
	 * the fellow list.
	 */
	private HFExpandableListWidget lstKyou = null;
	
	
	
	
}
