/*
 * Shows an expandable list of downloadable map regions, filters it as the user types, and queues
 * map downloads through a bound download service. onInit binds layers and controls, then initData
 * registers a broadcast receiver and binds the service; the adapter is built and the list loaded
 * only once the service connects. A tap on a region passes through a chain of checks before a task
 * is created: already downloaded, network type, other active download types, app compatibility,
 * HUD download, whole-country confirmation, storage space and data compatibility. Service
 * broadcasts reload the list or report unzip progress. A sleep timer dims the screen a minute
 * after the last touch and restores the brightness read at init.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.hud.misc.CldJvDownloadUtil;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.utils.CldGBK2Alpha;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldPackage;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 城市列表：加载地图数据、刷新数据，显示已加入下载队列的地图
 *
 */
public class CldModeD2 extends BaseHFModeFragment {
	private final String TAG = "CldModeD2";
	/** 控件id-返回*/
	private final int WIDGET_ID_BTN_BACK = 1;

	/** 控件id-地图管理*/
	private final int WIDGET_ID_BTN_MAP = 2;

	/** 控件id-下载列表 */
	private final int WIDGET_ID_BTN_LIST = 3;

	/** 控件id-城市列表*/
	private final int WIDGET_ID_LIST_CITILIST = 4;

	/** 控件id-搜索结果*/
	private final int WIDGET_ID_LBL_NORESULT = 5;

	/** 控件id-区域选择*/
	private final int WIDGET_ID_LAYER_LIST = 6;
	
	private final int WIDGET_ID_LAYER_AREANAME = 7;
	
	private final int WIDGET_ID_LAYER_AREANAME1 = 8;

	/** 控件id-搜索框*/
	private final int WIDGET_ID_EDT_SEARCH = 9;

	/** 控件id-设置*/
	private final int WIDGET_ID_BTN_SETTING = 10;

	/**
	 * What code of the debounced filter message, so textChanged can cancel a pending filter before
	 * queuing a new one.
	 */
	private final int MSG_ID_FILTER = 0;

	/** 地图下载 */
	private CldMapDownLoadService downLoadService = null;

	private ExpandableListView cityListView;

	private HFEditWidget editWidget;

	/**
	 * Limits the "added to download list" toast to one per batch; downloadMapInfos resets it
	 * before each batch.
	 */
	private boolean hasToast = false;

	private CityListAdapter adapter;

	/**
	 * Parallel to childs: childs.get(i) holds the sub-regions of groups.get(i). Both are replaced
	 * as a pair by updateMapList and shared by every instance because they are static.
	 */
	private static List<CnvMapInfo> groups = new ArrayList<CnvMapInfo>();

	private static List<List<CnvMapInfo>> childs = new ArrayList<List<CnvMapInfo>>();

	/**
	 * Mode name read from the launching intent; the back button, back key and map button use it to
	 * choose where to navigate.
	 */
	private String returnModeName;

	private Resources resources;

	/**
	 * Set by a back-key Down seen by this mode, so onMessageProc acts on an Up only when its Down
	 * was also handled here.
	 */
	private boolean isKeyDown = false;

	ServiceConnection conn = null;
	
	/**
	 * Window brightness read once in initData; startSleepTask restores it on each touch, and
	 * setLight(1) lowers it after a minute idle.
	 */
	float maxLight;
	float currentLight;

	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		// initData must run after initControls and initLayers because its service callback uses
		// editWidget and cityListView.
		initData();
		return super.onInit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (conn != null) {
			this.getApplication().unbindService(conn);
		}
		// Pairs with the registration in initData; the receiver is registered unconditionally
		// there, so it is unregistered unconditionally here.
		getContext().unregisterReceiver(myReceiver);
	}

	@Override
	public void onPause() {
		CldInputMethodHelper.hideSoftInput((Activity) getContext());
		super.onPause();
		// Reverses onResume: the screen may sleep again and the pending dim message is cancelled,
		// so brightness goes back to the system default while another mode shows.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopSleepTask();
		CldLog.d("CLDLOG", "CldLocationManager startLocation");
		CldLocationManager.getInstance().startLocation();
	}

	@Override
	protected boolean initControls() {
		setListener(new HMIOnCtrlClickListener());
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		bindControl(WIDGET_ID_BTN_MAP, "btnMap");
		bindControl(WIDGET_ID_BTN_LIST, "btnList");
		bindControl(WIDGET_ID_LIST_CITILIST, "lstRegionalSearch", null, false, true);
		bindControl(WIDGET_ID_LBL_NORESULT, "lblNoResult", null, true, true);
		bindControl(WIDGET_ID_EDT_SEARCH, "edtSearch");
		bindControl(WIDGET_ID_BTN_SETTING, "btnRight");
		// Marks the list tab as the current one; HMIOnCtrlClickListener has no case for
		// WIDGET_ID_BTN_LIST, so tapping it does nothing.
		getButton(WIDGET_ID_BTN_LIST).setSelected(true);
		CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_LIST), true);
		editWidget = (HFEditWidget)(CldModeUtils.findWidgetById(this, WIDGET_ID_EDT_SEARCH));
		return true;
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAYER_LIST, "layRegionalSearch", true);
		HFLayerWidget layRegionalSearch = getLayer(WIDGET_ID_LAYER_LIST);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.offlinemap_citylsit, layRegionalSearch);
		cityListView = (ExpandableListView) layRegionalSearch.findViewById(R.id.expandablelistview);
		cityListView.setVerticalScrollBarEnabled(false);
		cityListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any finger lift on the list restarts the one-minute dim timer; returning false
				// leaves scrolling and item clicks to the list itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					startSleepTask();
				}
				return false;
			}
		});
		return false;
	}

	private void initData() {
		
		resources = getResources();
		// Captured before the service binds, so the navigation handlers have it whichever callback
		// fires first.
		returnModeName = CldMapmgrUtil.getIntentExtra(getIntent());
		Runnable runnable = new Runnable() {
			public void run() {
				// 广播监听更新
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(CldMapmgrUtil.DLSERVICEACTION);
				// Registered before bindService, so broadcasts from the service are received as
				// soon as it starts sending them.
				getContext().registerReceiver(myReceiver, intentFilter);
				
				conn = new ServiceConnection() {
					public void onServiceDisconnected(ComponentName name) {
						CldLog.d(TAG, "---onServiceDisconnected---");
					}

					public void onServiceConnected(ComponentName name, IBinder service) {
						CldLog.d(TAG, "----onServiceConnected----");
						// The service is local, so its binder is cast straight to LocalBinder to
						// reach the service object.
						downLoadService = ((CldMapDownLoadService.LocalBinder) service).getSetvice();
						// The adapter only exists from here on; updateMapList returns early while
						// adapter is null, so the list stays empty until the service connects.
						adapter = new CityListAdapter(getContext(), groups, childs, new CityItemListener(), cityListView);
						
						// Loads groups and childs and applies the current search text before the
						// adapter is attached to the list view.
						updateMapList();
						if (cityListView != null) {
							cityListView.setAdapter(adapter);
						}
						if (editWidget != null) {
							editWidget.setClearDrawable(getContext().getResources().getDrawable(R.drawable.editdelete));
							editWidget.setOnTextChangedListener(new textChanged());
							// Drops focus from the search box so the soft keyboard does not open
							// as soon as the list appears.
							editWidget.getObject().clearFocus();
						}

					}
				};
				Intent i = new Intent();
				i.setAction(CldMapmgrUtil.DLSERVICEACTION);
				
				i.setPackage(CldPackage.getPackageName());
				getApplication().bindService(i, conn, Context.BIND_AUTO_CREATE);
			}
		};
		runnable.run();
		// screenBrightness is negative when the window uses the system default; stopSleepTask and
		// startSleepTask turn that back into -1, meaning "no override".
		maxLight = getLightness();
		getRootView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					startSleepTask();
				}
				return false;
			}
		});
	}

	/**
	 * Bridges adapter clicks into the download chain; every click also restarts the dim timer.
	 */
	class CityItemListener implements CityListAdapter.ClickListener {
		@Override
		public void onClick(CnvMapInfo cnvMapInfo, boolean force) {
			startSleepTask();
			downloadMapInfos(cnvMapInfo, force);

		}
		@Override
		public void onProvinceClick(final List<CnvMapInfo> cnvMapInfos) {
			startSleepTask();
			// Province clicks are never forced, so for a single-entry list the already-downloaded
			// check still applies.
			downloadMapInfos(cnvMapInfos, false);
		}
	}

	/**
	 * Shared by every prompt dialog here so that touching a dialog also keeps the screen from
	 * dimming.
	 */
	private CldPromptDialog.IPromptDialogTouchListener promptDialogTouchListener = new CldPromptDialog.IPromptDialogTouchListener() {
		@Override
		public void onTouch(MotionEvent event) {
			startSleepTask();
		}
	};

	private void downloadMapInfos(List<CnvMapInfo> cnvMapInfos, boolean force) {
		hasToast = false;
		// Null or empty lists stop here, before any dialog or network check.
		if (cnvMapInfos == null || cnvMapInfos.size() <= 0) {
			return;
		}
		downloadMapInfosNoCheck(cnvMapInfos, force);
	}

	private void downloadMapInfos(CnvMapInfo cnvMapInfo, boolean force) {
		List<CnvMapInfo> dataLists = new ArrayList<CnvMapInfo>();
		dataLists.add(cnvMapInfo);
		downloadMapInfos(dataLists, force);
	}

	private void downloadMapInfosNoCheck(final List<CnvMapInfo> cnvMapInfos, boolean force) {

		if (null == cnvMapInfos) {
			return;
		}
		// 已经下载过，转到地图管理
		if (1 == cnvMapInfos.size()) {
			// The already-downloaded shortcut applies only to single-item requests; province
			// batches skip it and go straight to the network checks.
			int status = 0;
			status = CnvMapMgrJni.getInstance().getMapStatusByNo(cnvMapInfos.get(0).DistNo);
			// force makes an already-downloaded region look new, so it goes through the network
			// checks and is queued again.
			if (force) {
				status = 0;
			}

			// A status of 1 or more sends the user to the map management mode CldModeD1 instead of
			// queuing a download.
			if (status >= 1) {  // 已经下载
				Intent intent = new Intent();
				intent.setClass(HFModesManager.getContext(), CldModeD1.class);
				intent.putExtra("return_mode_name", returnModeName);
				HFModesManager.createMode(intent); // 创建模式
				return;
			} else {
				// For the "-1" entry, when getChildSetByStatus for status 1 returns 0 or less, the
				// user is also sent to map management.
				if ("-1".equals(cnvMapInfos.get(0).DistNo)) {
					if (CnvMapMgr.getInstance().getChildSetByStatus(cnvMapInfos.get(0).DistNo, 1) <= 0) {
						// 转到地图管理
						Intent intent = new Intent();
						intent.setClass(HFModesManager.getContext(), CldModeD1.class);
						intent.putExtra("return_mode_name", returnModeName);
						HFModesManager.createMode(intent); // 创建模式
						return;
					}
				}
			}
		}
		
		// No network shows a toast and stops. Wi-Fi continues at once; any other connection asks
		// first, and only "continue" goes on.
		if (CldPhoneNet.isNetConnected()) {
			if (CldPhoneNet.isWifiConnected()) {
				detectOtherDLTask(cnvMapInfos);
			} else {
				// 非wifi关联，提示
				String mapSize = resources.getString(R.string.map_consumption_traffic_tips);
				CldPromptDialog.createPromptDialog(getContext(), null, mapSize, resources.getString(R.string.continue_item), resources.getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						detectOtherDLTask(cnvMapInfos);
					}
					
					@Override
					public void onCancel() {
					}
				}, promptDialogTouchListener);
			}
		} else {
			Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @param cnvMapInfos
	 * 检查当前任务类型，如果有其他下载任务，提示用户
	 */
	private void detectOtherDLTask(List<CnvMapInfo> cnvMapInfos) {

		// Types 0 and 4 do not block a new download; any other value asks the user first, and the
		// chosen download continues only from that dialog.
		if (CldDownloadStatusUtil.currentDownloadDataType != 0
				 && CldDownloadStatusUtil.currentDownloadDataType != 4) {
			showOtherDLPrompt(CldDownloadStatusUtil.currentDownloadDataType, cnvMapInfos);
		} else {
			// 检查数据程序版本是否兼容
			if (!CldMapMgrUtil.isAppComptible()) {
				// With an incompatible app the chain ends at this dialog; its only button just
				// closes it.
				CldPromptDialog.createPromptDialog(getContext(), "", "当前程序版本不兼容新地图数据,请先更新程序!", "确定", "", new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						CldPromptDialog.canclePromptDialog();
					}

					@Override
					public void onCancel() {

					}
				}, promptDialogTouchListener);

			} else {
				downLoadSize(cnvMapInfos);
			}
		}

	}


	/**
	 * @param type
	 *            1-hud背屏   2-pnd数据   3- 车机地图
	 * @param  cnvMapInfos
	 */
	private void showOtherDLPrompt(final int type, final List<CnvMapInfo> cnvMapInfos) {

		String mapSize = resources.getString(R.string.download_tips);
		CldPromptDialog.createPromptDialog(getContext(), "", mapSize, "继续下载", "以后再说", new CldPromptDialog.PromptDialogListener() {
			@Override
			public void onSure() {
				CldPromptDialog.canclePromptDialog();
				// Only types 1 to 3 stop a running download; any other type continues to
				// downLoadSize without stopping anything.
				if(type == 1){
					CldJvDownloadUtil.stopHudJvDownload();
				}else if(type == 2){
					CldPndDataDLUtil.stopPndDataDL();
				}else if(type == 3){
					CldPndCarMapDownloadMgr.getInstance().stopCarMapDownload();
				}
				
				// 暂停当前任务，下载新的任务
				downLoadSize(cnvMapInfos);
			}

			@Override
			public void onCancel() {

			}
		}, promptDialogTouchListener);
	}
	/**
	 * 检索查询
	 */
	private void filterData(String filterStr) {
		List<CnvMapInfo> mapSet = new ArrayList<CnvMapInfo>();
		List<List<CnvMapInfo>> mapChildSet = new ArrayList<List<CnvMapInfo>>();
		// Decides once how every name is compared: as stored for Chinese input, otherwise after
		// CldGBK2Alpha.gbk2kp conversion and lowercasing.
		boolean ischin = CldModeUtils.isChinese(filterStr);
		boolean isResetFilt = false;
		// An empty filter shows the full lists themselves, not copies, and skips the reordering
		// below, so the shared static lists are never reordered.
		if (TextUtils.isEmpty(filterStr)) {
			isResetFilt = false;
			mapSet = groups;
			mapChildSet = childs;
		} else {
			mapSet.clear();
			mapChildSet.clear();
			//查询城市
			for (int i = 1; i < groups.size(); i++) {
				CnvMapInfo mapInfo = groups.get(i);
				String name = mapInfo.DistName;
				if (!ischin) {
					name = CldGBK2Alpha.gbk2kp(name).toLowerCase();
				}

				if (name.indexOf(filterStr.toString().toLowerCase()) != -1) { // 城市搜索
					mapSet.add(mapInfo);
					if (childs.get(i).size() > 0) {
						// 市
						mapChildSet.add(childs.get(i));
					} else {
						mapChildSet.add(new ArrayList<CnvMapInfo>());
					}
				}
			}

			// Second pass: top-level entries already matched are skipped so their sub-regions are
			// not listed twice; from the others, each matching sub-region (from index 1) becomes a
			// top-level result with an empty child list.
			for (int i = 1; i < groups.size(); i++) {
				String name = groups.get(i).DistName;
				if (!ischin) {
					name = CldGBK2Alpha.gbk2kp(name).toLowerCase();
				}
				if (name.indexOf(filterStr.toString().toLowerCase()) != -1) { // 省市数据搜索
					continue;
				}
				// Guards against groups being longer than childs, which would make childs.get(i)
				// throw.
				if (i >= childs.size()) {
					continue;
				}
				for (int j = 1; j < childs.get(i).size(); j++) {
					CnvMapInfo mapInfo = childs.get(i).get(j);
					String name1 = mapInfo.DistName;
					if (!ischin) {
						name1 = CldGBK2Alpha.gbk2kp(name1).toLowerCase();
					}
					if (name1.indexOf(filterStr.toString().toLowerCase()) != -1) { // 返回市列表
						mapSet.add(mapInfo);
						// 市
						mapChildSet.add(new ArrayList<CnvMapInfo>());
					}
				}
			}
			isResetFilt = true;
		}
		boolean isFiltData = !TextUtils.isEmpty(filterStr);
		//城市搜索结果  港澳从新排序
		if (isFiltData) {
			// Moves each result whose name starts with 香港 or 澳门 to the end of both lists together.
			// Example: [A, 香港X, B] becomes [A, 香港X, B, 香港X] after the add, then [A, B, 香港X] after
			// removing index 1.
			for (int i = 0; i < mapSet.size(); i++) {
				if (mapSet.get(i).DistName.startsWith("香港") || mapSet.get(i).DistName.startsWith("澳门")) {
					mapSet.add(mapSet.get(i));
					mapChildSet.add(mapChildSet.get(i));
					mapSet.remove(i);
					mapChildSet.remove(i);
				}
			}
		}
		adapter.updateListView(isFiltData, isResetFilt, mapSet, mapChildSet);
		// The no-result label shows only when both passes found nothing; an empty filter hides it
		// unless groups is itself empty.
		if (mapSet.size() == 0) {
			CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NORESULT, true);
		} else {
			CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NORESULT, false);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// The bundle key matches the one written in textChanged.
			String filter = data.get("edt_text").toString();
			filterData(filter);

		}
	};

	private class textChanged implements HFEditWidget.HFOnTextChangedInterface {
		
		@Override
		public void onTextChanged(HFEditWidget view, Editable editable) {
			Message msg = Message.obtain();
			msg.what = MSG_ID_FILTER;
			Bundle data = new Bundle();
			data.putString("edt_text", view.getText().toString());
			msg.setData(data);
			// Debounce: each keystroke cancels the pending filter. Only the
			// text present after a 200 ms pause gets filtered; typing "abc" quickly runs
			// filterData once, with "abc".
			handler.removeMessages(MSG_ID_FILTER);
			handler.sendMessageDelayed(msg, 200);
			// Called as soon as the text changes, not when the delayed filter finishes.
			editWidget.setLoadingFinished();
		}
	}

	private void downLoadSize(final List<CnvMapInfo> cnvMapInfos) {
		// An active HUD download must be stopped, after the user confirms, before a map download
		// starts; "later" drops the request.
		if(CldJvDownloadUtil.isHudJvDownloading()){
			String text = resources.getString(R.string.bluetooth_data_download) + CldBluetoothApi.C550_NAME + "数据，要继续下载吗？";
			CldPromptDialog.createPromptDialog(getContext(), "", text, "继续下载", "以后再说", new CldPromptDialog.PromptDialogListener() {
				@Override
				public void onSure() {
					CldPromptDialog.canclePromptDialog();
					CldJvDownloadUtil.stopHudJvDownload();
					downloadMap(cnvMapInfos);
				}
				@Override
				public void onCancel() {
				}
			}, promptDialogTouchListener);
		}else{
			downloadMap(cnvMapInfos);
		}
	}

	/**
	 * 下载地图判断
	 * 
	 * @param cnvMapInfos
	 */
	private void downloadMap(final List<CnvMapInfo> cnvMapInfos) {
		if (null == cnvMapInfos || 0 == cnvMapInfos.size()) {
			return;
		}
		//下载整国数据
		if (cnvMapInfos.size() == 1 && "-1".equals(cnvMapInfos.get(0).DistNo)) {
			// Size in the dialog is NPakSize divided by 1024 × 1024 and shown with a "GB" suffix;
			// for example NPakSize 3145728 gives 3.00 and the text "3.00GB".
			Float mapSize = (float) (cnvMapInfos.get(0).NPakSize / (1024f * 1024f));
			String message = String.format(resources.getString(R.string.start_download_whole_country_msg), String.format("%.2f", mapSize) + "GB");
			CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.start_download_whole_country), message, resources.getString(R.string.sure), resources.getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
				@Override
				public void onSure() {
					downloadMapCheckSize(cnvMapInfos);
				}
				@Override
				public void onCancel() {
				}
			}, promptDialogTouchListener);
			return;
		}
		downloadMapCheckSize(cnvMapInfos);
	}

	private void downloadMapCheckSize(final List<CnvMapInfo> cnvMapInfos) {
		// 判断存储空间是否足够，如果不足提示用户
		if (!CldMapmgrUtil.hasSize(cnvMapInfos)) {
			CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.download_nofree_title), resources.getString(R.string.download_nofree_msg), resources.getString(R.string.sure), null, null, promptDialogTouchListener);
		} else if (!CldMapMgrUtil.isDataComptible()) {
			CldPromptDialog.createPromptDialog(getContext(), resources.getString(R.string.start_update_confirm), resources.getString(R.string.start_update_confirm_msg), resources.getString(R.string.sure), resources.getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
				@Override
				public void onSure() {
					// On confirm, the download directory, every existing task and the local data
					// status are cleared before the new tasks are added; cancel queues nothing.
					CldMapmgrUtil.deleteDownloadDir();
					CnvMapMgr.getInstance().deleteAllMapDLTask(false);
					CldMapLoader.resetMapDataStatus();
					for (int j = 0; j < cnvMapInfos.size(); j++) {
						// Only index 0 is passed as first, so the success toast shows for the
						// first task that is created.
						checkAddMapDLTask(cnvMapInfos.get(j), j == 0);
					}
				}
				@Override
				public void onCancel() {
				}
			}, promptDialogTouchListener);
		} else {
			for (int j = 0; j < cnvMapInfos.size(); j++) {
				checkAddMapDLTask(cnvMapInfos.get(j), j == 0);
			}
		}
	}

	/**
	 * @param cnvMapInfo
	 * @param isFirst
	 */
	private void checkAddMapDLTask(CnvMapInfo cnvMapInfo, boolean isFirst) {
		addMapDLTask(cnvMapInfo, isFirst);

	}
	/**
	 * @param cnvMapInfo
	 * @param isFirst
	 *            该字段用于判断：一次性添加多个任务时，是否弹出任务添加成功提示
	 */
	private void addMapDLTask(CnvMapInfo cnvMapInfo, boolean isFirst) {
		// Old map data clears all tasks and resets status before each new task, on every call, not
		// once per batch.
		if (CldMapLoader.hasLoadOldMapData()) {
			// 如果是旧的地图数据版本，需要清除旧的去任务，同时将LOCALSTATUS改为初始状态
			CnvMapMgr.getInstance().deleteAllMapDLTask(false);
			CldMapLoader.resetMapDataStatus();
		}
		
		// 同步"0"号数据及当前地图的下载任务状态
		if (!cnvMapInfo.DistNo.equals("0") && !cnvMapInfo.DistNo.equals("-1")) {
			CnvMapDLTaskInfo taskInfo = new CnvMapDLTaskInfo();
			if (0 == CnvMapMgr.getInstance().getMapDLTaskByNo("0", taskInfo)) {
				downLoadService.updateMapTask("0", taskInfo.Status);
			}
			if (0 == CnvMapMgr.getInstance().getMapDLTaskByNo(cnvMapInfo.DistNo, taskInfo)) {
				downLoadService.updateMapTask(cnvMapInfo.DistNo, taskInfo.Status);
			}
		}
		
		// A 0 return means the task was created; any other value skips the toast and the list
		// refresh.
		if (0 == downLoadService.createMapDLTask(cnvMapInfo.DistNo, true)) {
			// Simplifies to isFirst or no toast yet: the first item always toasts, and later items
			// toast only if none has been shown since hasToast was last reset.
			if (isFirst || (!isFirst && !hasToast)) {
				Toast.makeText(getContext(), R.string.map_added_download_list_success, Toast.LENGTH_SHORT).show();
				hasToast = true;
			}
			// 刷新任务列表
			downLoadService.getMapList(false);
			// 刷新城市列表
			if (editWidget != null) {
				// Reapplies the current search text so the list shows the new task state without
				// losing the user's filter.
				filterData(editWidget.getText().toString());
			}
		}
	}

	/**
	 * 刷新UI地址列表
	 */
	private void updateMapList() {
		if (null == cityListView || null == adapter) {
			return;
		}
		// Element 0 is the top-level list and element 1 the matching sub-region lists, so the two
		// static fields are replaced together.
		Object[] objs = CldMapDownLoadService.getCityMapList();
		groups = (List<CnvMapInfo>) objs[0];
		childs = (List<List<CnvMapInfo>>) objs[1];
		if (editWidget != null) {
			filterData(editWidget.getText().toString());
		}

	}

	/**
	 * 重新过滤datas
	 *
	 * @param filterStr
	 * @param datas
	 * @param childSet
	 * @return
	 */
	private Object[] resetFiltCityListDatas(String filterStr, List<CnvMapInfo> datas, List<List<CnvMapInfo>> childSet) {
		// Works on copies, so the caller's lists are left unchanged; childSet must be at least as
		// long as datas or inputMaps.get(i) throws.
		List<CnvMapInfo> inputTmps = new ArrayList<CnvMapInfo>();
		List<List<CnvMapInfo>> inputMaps = new ArrayList<List<CnvMapInfo>>();
		if (null != datas) {
			inputTmps.addAll(datas);
		}
		if (null != childSet) {
			inputMaps.addAll(childSet);
		}

		Map<Integer, List<CnvMapInfo>> returnMaps = new HashMap<Integer, List<CnvMapInfo>>();
		Map<Integer, List<List<CnvMapInfo>>> returnChildMaps = new HashMap<Integer, List<List<CnvMapInfo>>>();

		// 开始排序字母
		boolean ischin = CldModeUtils.isChinese(filterStr);
		String filt = filterStr.toString().toLowerCase();

		int size = inputTmps.size();
		for (int i = 0; i < size; i++) {
			CnvMapInfo item = inputTmps.get(i);
			List<CnvMapInfo> child = inputMaps.get(i);

			String name = item.DistName;
			if (!ischin) {
				name = CldGBK2Alpha.gbk2kp(name).toLowerCase();
			}
			// The position of the filter in the name is the sort key; names that do not contain
			// the filter are dropped.
			int index_s = name.indexOf(filt);
			// 拼音首字母命中
			CldLog.p("resetFilt---" + item.DistName + "--index_cur--" + i + "--index_mapKey--" + index_s);
			if (index_s != -1) {
				// Items with the same match position share a bucket, and their child lists go into
				// the matching bucket at the same index.
				if (returnMaps.containsKey(index_s)) {
					returnMaps.get(index_s).add(item);
					returnChildMaps.get(index_s).add(child);
				} else {
					List<CnvMapInfo> tmp1 = new ArrayList<CnvMapInfo>();
					tmp1.add(item);
					returnMaps.put(index_s, tmp1);

					List<List<CnvMapInfo>> tmp2 = new ArrayList<List<CnvMapInfo>>();
					tmp2.add(child);
					returnChildMaps.put(index_s, tmp2);
				}
			}
		}

		// 重新赋值datas
		// 开始重新排序
		inputTmps.clear();
		inputMaps.clear();
		// 从小到大排序
		Iterator<Integer> it = returnMaps.keySet().iterator();
		List<Integer> index_s_s = new ArrayList<Integer>();
		while (it.hasNext()) {
			index_s_s.add(it.next());
		}
		// Sorts the match positions in ascending order, so earlier matches come first; for the
		// filter "an", positions 2, 0 and 5 give the bucket order 0, 2, 5.
		Collections.sort(index_s_s, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return CldNumber.parseInt(lhs + "") - CldNumber.parseInt(rhs + "");
			}
		});
		for (Integer index_key : index_s_s) {
			// 如果key值相同，需要将其对应的item排序
			CldLog.p("resetFilt-----index_key--" + index_key);
			List<CnvMapInfo> tmp1 = returnMaps.get(index_key);
			List<List<CnvMapInfo>> tmp2 = returnChildMaps.get(index_key);
			// Each bucket is then reordered by region category; resetMapValueDatas never returns
			// null, so its result is always used.
			Object[] resets = resetMapValueDatas(tmp1, tmp2);
			if (null != resets) {
				tmp1 = (ArrayList<CnvMapInfo>) resets[0];
				tmp2 = (ArrayList<List<CnvMapInfo>>) resets[1];
			}
			inputTmps.addAll(tmp1);
			inputMaps.addAll(tmp2);
		}
		Object[] ret = new Object[2];
		ret[0] = inputTmps;
		ret[1] = inputMaps;
		return ret;
	}


	/**
	 * @param datas
	 * @param childSet
	 * <p>
	 * 重新给地址列表赋值数据：1、直辖市  2、省份（有子地图） 3、其余城市 4、全国
	 */
	private Object[] resetMapValueDatas(List<CnvMapInfo> datas, List<List<CnvMapInfo>> childSet) {
		// Copies the inputs and splits them into four categories, appending them in order; items
		// keep their relative order within a category.
		List<CnvMapInfo> inputTmps = new ArrayList<CnvMapInfo>();
		List<List<CnvMapInfo>> inputMaps = new ArrayList<List<CnvMapInfo>>();
		if (null != datas) {
			inputTmps.addAll(datas);
		}
		if (null != childSet) {
			inputMaps.addAll(childSet);
		}

		List<CnvMapInfo> sDatas = new ArrayList<CnvMapInfo>(); // 特殊城市（北京、上海、重庆、天津）
		List<List<CnvMapInfo>> sChilds = new ArrayList<List<CnvMapInfo>>();
		List<CnvMapInfo> proDatas = new ArrayList<CnvMapInfo>();// 省份
		List<List<CnvMapInfo>> proChilds = new ArrayList<List<CnvMapInfo>>();
		List<CnvMapInfo> allDatas = new ArrayList<CnvMapInfo>(); // 全图
		List<List<CnvMapInfo>> allChilds = new ArrayList<List<CnvMapInfo>>();
		List<CnvMapInfo> oDatas = new ArrayList<CnvMapInfo>(); // 其他
		List<List<CnvMapInfo>> oChilds = new ArrayList<List<CnvMapInfo>>();
		int size = inputTmps.size();
		for (int i = 0; i < size; i++) {
			CnvMapInfo item = inputTmps.get(i);
			List<CnvMapInfo> child = inputMaps.get(i);
			if ((item.DistName.startsWith("北京")
					|| item.DistName.startsWith("上海")
					|| item.DistName.startsWith("重庆")
					|| item.DistName.startsWith("天津")
			)
					) {
				CldLog.p("resetMap---" + item.DistName + "index_z" + i);
				sDatas.add(item);
				sChilds.add(child);
				// 省份，且包含子地图
			} else if (CnvMapMgr.getInstance().getChildMapNum(item.DistNo) > 0 && !item.DistName.startsWith("全国")) {
				CldLog.p("resetMap---" + item.DistName + "index_p" + i);
				proDatas.add(item);
				proChilds.add(child);
				// 全图
			} else if (item.DistName.startsWith("全国")) {
				CldLog.p("resetMap---" + item.DistName + "--index_t--" + i);
				allDatas.add(item);
				allChilds.add(child);
			} else {
				oDatas.add(item);
				oChilds.add(child);
			}

		}

		// 重新赋值datas
		inputTmps.clear();
		inputMaps.clear();
		inputTmps.addAll(sDatas);
		inputMaps.addAll(sChilds);
		inputTmps.addAll(proDatas);
		inputMaps.addAll(proChilds);
		inputTmps.addAll(oDatas);
		inputMaps.addAll(oChilds);
		// Entries starting with 全国 are appended after all other categories.
		inputTmps.addAll(allDatas);
		inputMaps.addAll(allChilds);
		Object[] ret = new Object[2];
		ret[0] = inputTmps;
		ret[1] = inputMaps;
		return ret;
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget hfWidget) {
			startSleepTask();
			switch (hfWidget.getId()) {
				case WIDGET_ID_BTN_SETTING:
					HFModesManager.createMode(CldModeDSetting.class);
					break;
				case WIDGET_ID_BTN_BACK:
					// In navigation the back button goes to mode "A1" whatever returnModeName
					// holds.
					if (CldGuide.isInNaviStatus()) {
						HFModesManager.returnToMode("A1");
					} else {
						if (!TextUtils.isEmpty(returnModeName)) {
							// For "M", two modes are popped instead of one; any other non-empty
							// name returns directly to that mode.
							if (returnModeName.equals("M")) {
								HFModesManager.returnMode();
								HFModesManager.returnMode();
							} else {
								HFModesManager.returnToMode(returnModeName);
							}
						} else {
							HFModesManager.returnMode();
						}
					}
					break;
				case WIDGET_ID_BTN_MAP:
					if (!TextUtils.isEmpty(returnModeName)) {
						// With a return mode the map button opens the map-management screen
						// through CldMapmgrUtil with type 2; without one it just pops back.
						CldMapmgrUtil.enterDownMap(2, returnModeName);
					} else {
						HFModesManager.returnMode();
					}
					break;
				default:
					break;
			}
		}
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context con, Intent intent) {
			// Flags 100, 101, 102 and 104 reload the whole list, 110 updates unzip progress for
			// one region, and 120 only restarts the dim timer; -1, when the flag is missing, and
			// any other value are ignored.
			int result = intent.getIntExtra("flag", -1);
			if (result == 100 || result == 101 || result == 102 || result == 104) {
				updateMapList();
			} else if (result == 110) {
				// 文件解压进度
				String distnno = intent.getStringExtra("dist_no");
				if (adapter != null) {
					adapter.refreshUnZiping(distnno);
				}
			} else if (result == 120) {
				startSleepTask();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the screen on while this mode is visible; onPause clears the flag.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startSleepTask();
	}
	

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Fires one minute after the last startSleepTask; setting 1 gives a brightness of
				// 1/255, about 0.004.
				case 1:
					removeMessages(1);
					setLight(getActivity(), 1);
					break;
			}
		}
	};

	void setLight(Activity context, int alpha) {
		currentLight = (float) alpha;
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Brightness is passed on the 0–255 scale and stored on the window's 0–1 scale; -255 gives
		// -1, which leaves brightness to the system.
		lp.screenBrightness = currentLight / 255f;
		context.getWindow().setAttributes(lp);
	}

	float getLightness() {
		Window window = getActivity().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		return params.screenBrightness;
	}

	void startSleepTask() {
		if(getActivity() != null){
			// Restores the brightness read at init, then replaces any pending dim message so the
			// one-minute countdown starts again from now.
			setLight(getActivity(), Math.round(maxLight * 255f));
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 1000 * 60);
		}
	}

	void stopSleepTask() {
		mHandler.removeMessages(1);
		// Cancels the pending dim and sets -255, which setLight turns into -1, returning
		// brightness to the system setting.
		setLight(getActivity(), -255);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
		if (eventArgs.eventType == HPWidgetEventType.eWidgetEventType_Key) {
			// Both back Down and back Up are consumed here, so the base class never handles the
			// back key in this mode.
			if (eventArgs.getKeyEventArgs().keyCode == android.view.KeyEvent.KEYCODE_BACK && eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
				isKeyDown = true;
				return true;
			} else if (eventArgs.getKeyEventArgs().keyCode == android.view.KeyEvent.KEYCODE_BACK && eventArgs.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				// An Up without a Down seen here is consumed but ignored, so a back press that
				// began in another mode does not also close this one.
				if (isKeyDown) {
					isKeyDown = false;
					if (CldGuide.isInNaviStatus()) {
						HFModesManager.returnToMode("A1");
					} else {
						// 返回上级，此处对地图管理界面返回特殊处理下
						if (!TextUtils.isEmpty(returnModeName)) {
							if (returnModeName.equals("M")) {
								HFModesManager.returnMode();
								HFModesManager.returnMode();
							} else {
								HFModesManager.returnToMode(returnModeName);
							}
						} else {
							HFModesManager.returnMode();
						}
					}
				}
				return true;
			}
		}
		return super.onMessageProc(eventArgs);
	}

	@Override
	protected boolean onClose() {
		// Leaves the screen at the system brightness when the mode closes, so the dimmed level is
		// not left behind.
		stopSleepTask();
		return super.onClose();
	}
	
	@Override
	protected String getModeName() {
		return "D1.lay";
	}
}
