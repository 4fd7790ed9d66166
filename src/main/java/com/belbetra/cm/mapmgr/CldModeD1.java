/*
 * Runs the offline map screen, which has two pages: a download task page split into in-progress
 * and finished groups, and a city map page. Both are shown in expandable list widgets. onInit
 * registers a broadcast receiver and binds the download service. When the binding arrives,
 * onServiceConnected loads the task lists, builds both adapters and hooks their click listeners.
 * Clicks open numbered dialogs, whose answers reach onDialogItemClick through the selection fields
 * set by the click and operationType. Service results and broadcasts become Handler messages that
 * refresh the lists. onDestroy releases the receiver and the binding.
 */
package com.belbetra.cm.mapmgr;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.service.CldOffLineMapDownLoadService;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.navicm.util.CustomToast;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnAlertSelectId so that dialogs opened through CldCustomDialogUtil with this as
 * listener report back to onDialogItemClick. The ViewPager listener methods are empty.
 */
public class CldModeD1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId,
		ViewPager.OnPageChangeListener {

	protected static final String TAG = "CldModeD1";
	/**
	 * Static, so every instance of this class shares the bound service. It is set in
	 * onServiceConnected, and several callers check it for null before using it.
	 */
	public static CldOffLineMapDownLoadService downLoadService = null;
	/**
	 * Widget ids passed to HMIModeUtils.initControl. The click listener switches on these values,
	 * so each must stay distinct.
	 */
	private static final int WIDGET_ID_BTN_BACK = 0; // 离线地图返回按钮
	private static final int WIDGET_ID_BTN_DOWNLOAD_MANAGE = 1; // 下载管理
	private static final int WIDGET_ID_BTN_MAP_LIST = 2; // 地图列表
	private static final int WIDGET_ID_BTN_ALLUPDATE = 3; // 全部更新
	private static final int WIDGET_ID_BTN_ALLDOWNLOAD = 4; // 全部下载
	private static final int WIDGET_ID_BTN_ALLSUSPENDED = 5; // 全部暂停
	private HFButtonWidget btnMap;
	private HFButtonWidget btnList;
	private HFButtonWidget btnAllUpdates; // 全部更新
	private HFImageWidget imgAllUpdates;
	private HFImageWidget imgAllDownload;
	private HFImageWidget imgAllSuspended;
	private HFButtonWidget btnAllDownload; // 全部下载
	private HFButtonWidget btnAllSuspended; // 全部暂停
	private HFLabelWidget lblUpdate; // 显示新地图个数
	private HFLayerWidget layNone;
	private HFLayerWidget layProvincesLst;
	private HFLayerWidget layPrompt;
	private HFLayerWidget layBottom;
	private HFLayerWidget layMapLst;
	private HFButtonWidget btnSet;
	private HFLabelWidget lblPrompt;
	private HFLabelWidget lblPrompt2G;
	private HFLabelWidget lblPromptNone;
	/**
	 * Static, so the automatic start in initView runs at most once across all instances of this
	 * screen, not once per opening.
	 */
	private static boolean m_bFirstStart = true;
	private HPSysEnv sysEnv = null;
	private Resources resources = null;
	
	private Context mContext;

	/**
	 * updateTaskList replaces this list rather than refilling it, using index 0 of the service's
	 * task array. Its size decides whether the empty layer is shown, and it is passed on to
	 * dialogs.
	 */
	private List<CnvMapDLTaskInfo> taskList = new ArrayList<CnvMapDLTaskInfo>();
	
	/**
	 * Status buckets taken from indices 1 to 6 of the same array. refreshBottomControl reads their
	 * sizes, and getAllDownloadDate merges them into display groups.
	 */
	private List<CnvMapDLTaskInfo> downdloadingList = new ArrayList<CnvMapDLTaskInfo>();
	private List<CnvMapDLTaskInfo> waitingList = new ArrayList<CnvMapDLTaskInfo>();
	private List<CnvMapDLTaskInfo> completeList = new ArrayList<CnvMapDLTaskInfo>();
	private List<CnvMapDLTaskInfo> pauseList = new ArrayList<CnvMapDLTaskInfo>();
	private List<CnvMapDLTaskInfo> updateList = new ArrayList<CnvMapDLTaskInfo>();
	private List<CnvMapDLTaskInfo> dlhasnewList = new ArrayList<CnvMapDLTaskInfo>();

	public static String mDistNo;

	/**
	 * Group and child of the last tapped task row. Every task dialog branch indexes
	 * allDowndloadChildList with these, so the row must still exist when the dialog answer
	 * arrives.
	 */
	private int currentPosition = -1;
	private int groupIndex = -1;
	/**
	 * Passed to MapManageAdapter when it is built and never changed in this class, so it stays 0.
	 */
	private float m_fLastPercent = 0;

	/**
	 * A single action string serves as the broadcast filter in onInit and as the intent used to
	 * bind the service.
	 */
	public static final String DLSERVICEACTION = "com.belbetra.downloadplatforms.client_mainframe";

	/**
	 * Handler message codes. All ten share one switch, so they must differ. PAUSE_FAIL is -1, so a
	 * result variable that starts at -1 sends PAUSE_FAIL whenever no branch sets it to SUCCESS.
	 */
	private final int PAUSE_FAIL = -1;
	private final int SUCCESS = 0;
	private final int RECEIVER_UPDATE = 1;
	/**
	 * Lets the first onResume skip its refresh, because onServiceConnected performs the first
	 * load.
	 */
	private boolean isFirst = true;
	/**
	 * Selects what a confirmed dialog 34 runs on the task page: 1 start one task, 2 start all, 3
	 * update one task, 4 update all, 5 update the national package "-1" (dialog 91).
	 */
	private int operationType = -1;

	/**
	 * Map page data: category holds the group titles and categoryChilds the maps of each group.
	 * Both are refilled by CldOffLineMapHelper.parseCityData in initCityList and updateMapList.
	 */
	private HFExpandableListWidget downloadLstCircum = null;
	private MapManageAdapter downloadManageAdapter = null;
	private List<String> category = new ArrayList<String>();
	private List<List<CnvMapInfo>> categoryChilds = new ArrayList<List<CnvMapInfo>>();

	/**
	 * Task page groups built by getAllDownloadDate. catecoryName holds one title per non-empty
	 * group, and allDowndloadChildList holds that group's tasks at the same index.
	 */
	private List<List<CnvMapDLTaskInfo>> allDowndloadChildList = new ArrayList<List<CnvMapDLTaskInfo>>();
	private List<String> catecoryName = new ArrayList<String>();
	/**
	 * Only the value 2 changes behaviour. downLoad then sizes the download by NPakSize, and dialog
	 * 36 may take the number from parentNodeCnvMapInfo.
	 */
	private int downloadType;
	private CnvMapInfo parentNodeCnvMapInfo;

	/**
	 * 循环接收程序包服务的广播消息
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		// Turns the service's flag extra into handler messages. Flags 100 and 101 refresh the map
		// list and then the task list, 102 refreshes only the task list, and 104 clears the map
		// page selection. Other flags, including a missing one read as -1, are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {

			int flag = intent.getIntExtra("flag", -1);
			switch (flag) {
			case 101:
			case 100:
				handler.sendEmptyMessage(DOWNLOAD_UPDATE_COMPELET);
				handler.sendEmptyMessage(RECEIVER_UPDATE);
				break;
			case 102:
				handler.sendEmptyMessage(RECEIVER_UPDATE);
				break;
			case 104:
				handler.sendEmptyMessage(DL_PAUSE_FAIL);
				break;
			}
		}
	};

	/**
	 * 需要用到的地图列表的地图
	 */
	private MapListAdapter cityListAdapter = null;
	private HFExpandableListWidget cityLstCircum = null;
	/**
	 * Set to true before a bulk start, update or pause. While it is true, onResume skips its task
	 * page refresh. handleMessage sets it back to false on every message.
	 */
	private boolean isOperation = false;// 判断是否是暂停，下载

	/**
	 * Row and group of the map page selection; -1 means nothing is selected. The dialog 34 map
	 * branch and dialog 36 do nothing while it is -1. DL_SUCCESS and DL_PAUSE_FAIL reset it.
	 */
	private int mCurrentPosition = -1;
	private int groupPos = -1;

	/**
	 * Page shown: false for the task page, true for the map list. It chooses the branch of dialog
	 * 34 and gates the refresh in onResume.
	 */
	private boolean isMapList = false;

	private final int DL_PAUSE_FAIL = 2;
	private final int DL_SUCCESS = 3;
	private final int DL_COVER = 4;
	private final int DL_OVERNUM = 5;
	private final int DOWNLOAD_UPDATE_COMPELET = 6;
	private final int DOWNLOAD_FAIL = 7;
	private final int DOWNLOAD_START = 8;

	@Override
	protected String getModeName() {
		return "D1.lay";
	}

	@Override
	protected boolean onInit() {
		// The receiver is registered only when a context is available. onDestroy unregisters it
		// and also undoes the bind made below.
		mContext = getContext();
		if (mContext != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(DLSERVICEACTION);
			mContext.registerReceiver(myReceiver, intentFilter);
		}

		resources = this.getResources();
		sysEnv = NaviAppCtx.getHPSysEnv();

		// onServiceConnected attaches adapters to the list widgets found here and skips any that
		// are null, so the lookup must run first.
		initControls();

		// 绑定离线地图service
		Intent it = new Intent();
		it.setAction(DLSERVICEACTION);
		// The bind is asynchronous: data loading waits for onServiceConnected, and until then
		// downLoadService may be null.
		this.getApplication().bindService(it, conn, Context.BIND_AUTO_CREATE);
		CldOffLineMapHelper.setLookIntoOffLineMap(false);
		return true;
	}

	/**
	 * 初始化各种控件
	 */
	private boolean initControls() {

		// One listener serves all six buttons and tells them apart by the widget id given in each
		// initControl call.
		HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", ctrlClickListener,
				true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DOWNLOAD_MANAGE, this, "btnMap",
				ctrlClickListener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_MAP_LIST, this, "btnList", ctrlClickListener);
		HMIModeUtils.initControl(WIDGET_ID_BTN_ALLUPDATE, this, "btnAllUpdates",
				ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_ALLDOWNLOAD, this, "btnAllDownload",
				ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_ALLSUSPENDED, this, "btnAllSuspended",
				ctrlClickListener, true, true);

		lblUpdate = getLabel("lblUpdate");
		btnMap = getButton("btnMap");
		btnList = getButton("btnList");

		btnAllUpdates = getButton("btnAllUpdates");
		btnAllDownload = getButton("btnAllDownload");
		btnAllSuspended = getButton("btnAllSuspended");

		layBottom = getLayer("layBottom");
		layNone = getLayer("layNone");
		layPrompt = getLayer("layPrompt");
		layProvincesLst = getLayer("layProvincesLst");
		layMapLst = getLayer("layMapLst");

		imgAllUpdates = getImage("imgAllUpdates");
		imgAllDownload = getImage("imgAllDownload");
		imgAllSuspended = getImage("imgAllSuspended");

		btnSet = getButton("btnSet");
		lblPrompt = getLabel("lblPrompt");
		lblPrompt2G = getLabel("lblPrompt2G");
		lblPromptNone = getLabel("lblPromptNone");
		// The settings button acts only when isFastDoubleClick returns true. It then opens the
		// device's network settings.
		if (null != btnSet) {
			btnSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CldOffLineMapHelper.isFastDoubleClick()) {
						CldPhoneNet.toNetWorkSetting(getContext());
					}
				}
			});
		}

		// Runs before any data is loaded, so the task page starts on the empty layer while
		// taskList is still empty.
		setCheckedPage(isMapList);
		downloadLstCircum = (HFExpandableListWidget) HMIModeUtils
				.findWidgetByName(this, "lstProvinces");
		cityLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
				this, "lstMap");

		return true;
	}

	/**
	 * 初始化需要用的地图列表
	 */
	private void initCityList() {
		// Takes element 0 of the service's city map array and splits it into category titles and
		// per-group map lists.
		CldOffLineMapHelper.parseCityData(
				(List<CnvMapInfo>) CldOffLineMapDownLoadService
						.getCityMapList()[0], category, categoryChilds);
		// The adapter is always built, but it is attached, expanded and given a click listener
		// only when the list widget was found.
		cityListAdapter = new MapListAdapter(mContext, category, categoryChilds);
		if (null != cityLstCircum && cityListAdapter != null) {
			cityLstCircum.setAdapter(cityListAdapter);
			cityLstCircum.expandGroup(-1);
			// The mask lists every group index; for example, three categories give {0, 1, 2}.
			// updateMapList rebuilds it because the group count can change.
			int[] mask = new int[category.size()];
			for (int i = 0; i < mask.length; i++) {
				mask[i] = i;
			}
			cityLstCircum.setMaskCollapseGroups(mask);
			cityLstCircum.setOnChildClickListener(new lsItemOnclick());
		} else {
			return;
		}
	}

	/**
	 * 初始化全部下载FragmentTab的数据
	 */
	private void initData() {
		// Reloads all task buckets, then shows either the empty layer or the list, prompt and
		// bottom bar. Both branches switch all four layers together.
		updateTaskList();
		if (taskList.size() == 0) {
			layNone.setVisible(true);
			layProvincesLst.setVisible(false);
			layPrompt.setVisible(false);
			layBottom.setVisible(false);

		} else {
			layNone.setVisible(false);
			layProvincesLst.setVisible(true);
			layPrompt.setVisible(true);
			layBottom.setVisible(true);
		}
	}

	/**
	 * 第一次进入获取网络状态
	 */
	private void initView() {
		// Refreshes the network prompt first. All tasks start automatically only when aboutNetwork
		// returns 1, the service is bound and the static flag is still set; the flag is cleared
		// before the start.
		refreshNetState();
		if (1 == CldOffLineMapHelper.aboutNetwork(getContext())
				&& null != downLoadService && m_bFirstStart) {
			m_bFirstStart = false;
			downLoadService.startAllMapDLTask(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first call only clears isFirst, since onServiceConnected loads the task list. Later
		// calls reload it when the service is bound, no bulk operation is pending and the task
		// page is shown.
		if (downLoadService != null && !isFirst && !isOperation && !isMapList) {
			initData();
			if (downloadManageAdapter != null && downloadLstCircum != null) {
				refreshDownloadList();
			}
		} else {
			isFirst = false;
		}
		if (cityListAdapter != null && cityLstCircum != null) {
			updateMapList();
		}
		// An enter position left in CldOffLineMapHelper selects the page: 0 for the task page, 1
		// for the map list, and other values leave the page as it is. It is reset to -1 so it
		// applies only once.
		int posation = CldOffLineMapHelper.getEnterPosition();
		if (-1 != posation) {
			if (posation == 0) {
				isMapList = false;
				setCheckedPage(isMapList);
			} else if (1 == posation) {
				isMapList = true;
				setCheckedPage(isMapList);
			}
			CldOffLineMapHelper.setEnterPosition(-1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with onInit: the receiver registration and the service binding are both released
		// here.
		getContext().unregisterReceiver(myReceiver);
		this.getApplication().unbindService(conn);
	}

	/**
	 * 刷新网络状态的方法
	 */
	private void refreshNetState() {

		// Returns early when the fragment is detached or any prompt widget is missing, so every
		// refresh path can call it.
		if (!isAdded() || null == lblPromptNone || null == btnSet
				|| null == lblPrompt || null == lblPrompt2G) {
			return;
		}
		int netState = CldPhoneNet.getNetworkType();
		// Network type 0 shows the no-network label and the settings button, 2 shows lblPrompt,
		// and 4, 8, 16 and 32 show lblPrompt2G. Any other value leaves the current visibility
		// unchanged.
		switch (netState) {
		// 无网络状态
		case 0:
			lblPromptNone.setVisible(true);
			btnSet.setVisible(true);
			lblPrompt.setVisible(false);
			lblPrompt2G.setVisible(false);
			break;
		case 2:
			lblPromptNone.setVisible(false);
			btnSet.setVisible(false);
			lblPrompt.setVisible(true);
			lblPrompt2G.setVisible(false);
			break;
		case 4:
		case 8:
		case 16:
		case 32:
			lblPromptNone.setVisible(false);
			btnSet.setVisible(false);
			lblPrompt.setVisible(false);
			lblPrompt2G.setVisible(true);
			break;
		default:

			break;
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * this fragment. The background threads in allUpdate and the pause-all button post back
	 * through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message clears isOperation first, which ends the guard set by the bulk
			// operations.
			isOperation = false;
			switch (msg.what) {
			case DOWNLOAD_UPDATE_COMPELET:
				updateMapList();
				break;
			// PAUSE_FAIL refreshes both pages, while SUCCESS reloads only the task page.
			case PAUSE_FAIL:
				if (null != cityListAdapter && cityLstCircum != null) {
					updateMapList();
				}
				if (downLoadService != null) {
					if (!isOperation) {
						initData();
						if (downloadManageAdapter != null
								&& downloadLstCircum != null) {
							refreshDownloadList();
						}
					}
				}
				break;
			case SUCCESS:
				if (downLoadService != null) {
					if (!isOperation) {
						initData();
						if (downloadManageAdapter != null
								&& downloadLstCircum != null) {
							refreshDownloadList();
						}
					}
				}
				break;
			// Only drops the map page selection, so a later answer to dialog 34 or 36 does
			// nothing.
			case DL_PAUSE_FAIL:
				mCurrentPosition = -1;
				break;
			case DL_SUCCESS:
				if (null != cityListAdapter && cityLstCircum != null) {
					updateMapList();
				}
				CustomToast.showToast(mContext,
						R.string.added_download_list_success, 2000);
				mCurrentPosition = -1;
				break;
			// Arrives after dialog 36's deletions and adds the chosen map as a new task.
			case DL_COVER:
				addMapDLTask();
				break;
			case DL_OVERNUM:
				CustomToast.showToast(mContext, R.string.added_download_max_num,
						2000);
				break;
			// Reloads only the task buckets and the list. It does not switch the empty and list
			// layers the way initData does.
			case DOWNLOAD_START:
			case RECEIVER_UPDATE:
				if (!isOperation) {
					updateTaskList();
					if (downloadManageAdapter != null
							&& downloadLstCircum != null) {
						refreshDownloadList();
					}
				}
				break;
			// Redraws the map list without reparsing its data.
			case DOWNLOAD_FAIL:
				if (null != cityListAdapter && cityLstCircum != null) {
					cityLstCircum.notifyDataChanged();
				}
				break;
			}
			// Runs after every message, closing any progress box shown by allUpdate, the pause-all
			// button or dialog 36.
			HFModesManager.closeProgress();
		}
	};

	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			CldLog.d(TAG, "---onServiceDisconnected---");

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			CldLog.d(TAG, "----onServiceConnected----");
			// Order matters: the service must be stored before initView and initData read it, and
			// the adapter is built after initData so it receives the first task groups.
			downLoadService = ((CldOffLineMapDownLoadService.LocalBinder) service).getSetvice();
			initView();
			initData();
			downloadManageAdapter = new MapManageAdapter(allDowndloadChildList,
					catecoryName, taskList, downLoadService, m_fLastPercent);
			if (null != downloadLstCircum && downloadManageAdapter != null) {
				downloadLstCircum.setAdapter(downloadManageAdapter);
				downloadLstCircum.expandGroup(-1);
				// Two entries, {0, 1}, because getAllDownloadDate makes at most two groups.
				int[] mask = new int[2]; // New的数组中有2项
				for (int i = 0; i < mask.length; i++) {
					mask[i] = i;
				}
				downloadLstCircum.setMaskCollapseGroups(mask);
				downloadLstCircum
						.setOnChildClickListener(new HFExpandableListWidget.HFOnListChildClickInterface() {
							@Override
							public void OnClick(HFBaseWidget parent,
									HFLayerWidget sender, int groupPosition,
									int childPosition) {
								// The indices are stored before the double-click check, so any
								// dialog opened afterwards reads the row tapped last.
								groupIndex = groupPosition;
								currentPosition = childPosition;
								if (!CldOffLineMapHelper.isFastDoubleClick()) {
									return;
								} else {
									if (allDowndloadChildList.isEmpty()) {
										return;
									}
									if (allDowndloadChildList.size() < groupPosition
											|| allDowndloadChildList
													.get(groupPosition).size() < childPosition) {
										return;
									}
									int status = allDowndloadChildList.get(
											groupPosition).get(childPosition).Status;
									// The copy of taskList is used only for its size, which the
									// dialog receives.
									List<CnvMapDLTaskInfo> mapList = new ArrayList<CnvMapDLTaskInfo>();
									for (int i = 0; i < taskList.size(); i++) {
										mapList.add(taskList.get(i));
									}
									// Status 16 opens dialog 63 (delete), 64 or 32 opens dialog 76
									// (update or delete), and any other status opens dialog 62
									// (pause or resume, or delete).
									if (16 == status) {
										CldCustomDialogUtil.showDialog(
												mContext,
												status,
												63,
												allDowndloadChildList.get(
														groupPosition).get(
														childPosition).DistNo,
												mapList.size(),
												CldModeD1.this);
									} else if (64 == status
											|| 32 == status) {
										CldCustomDialogUtil.showDialog(
												mContext,
												status,
												76,
												allDowndloadChildList.get(
														groupPosition).get(
														childPosition).DistNo,
												mapList.size(),
												CldModeD1.this);
									} else {
										CldCustomDialogUtil.showDialog(
												mContext,
												status,
												62,
												allDowndloadChildList.get(
														groupPosition).get(
														childPosition).DistNo,
												mapList.size(),
												CldModeD1.this);
									}
								}
							}
						});
			}
			// The map page is set up here as well, so both pages fill once the service is bound.
			initCityList();
		}
	};

	@Override
	public void onDialogItemClick(int flag, int which) {
		// flag is the dialog number and which is the chosen button. In every case here, 0
		// confirms; dialogs 62 and 76 also use 1 for delete.
		switch (flag) {
		/** 下载下载全部地图 更新全部地图 网络模式选择 **/
		case 34:
			// Dialog 34 is shared by both pages. isMapList decides whether operationType or
			// mCurrentPosition determines what runs.
			if (!isMapList) {
				if (which == 0) {// 点击确定
					switch (operationType) {
					case 1:
						if (null != downLoadService) {
							// Type 1 resumes the tapped task. A nonzero result sends no message,
							// so the list is not refreshed.
							int ret = downLoadService.startMapDLTask(
									allDowndloadChildList.get(groupIndex)
											.get(currentPosition).DistNo, false);
							if (ret == 0) {
								handler.sendEmptyMessage(SUCCESS);
							}
						}

						break;
					case 2:
						allDownload();
						break;
					case 3:
						// Type 3 updates the tapped task, passing its current Status. A result of
						// 0 refreshes the task page; any other result refreshes both pages.
						if (downLoadService.updateMapTask(allDowndloadChildList
								.get(groupIndex).get(currentPosition).DistNo,
								allDowndloadChildList.get(groupIndex)
										.get(currentPosition).Status) == 0) {
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(PAUSE_FAIL);
						}
						break;
					case 4:
						allUpdate();
						break;
					case 5:
						// Type 5 comes from dialog 91 and updates the "-1" package, taking its
						// status from the first task.
						if (downLoadService.updateMapTask("-1",
								taskList.get(0).Status) == 0) {
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(PAUSE_FAIL);
						}
						break;

					default:
						break;
					}
				}
			} else {
				switch (which) {
				case 0:
					if (-1 != mCurrentPosition) {
						downLoad();
					}
					break;

				default:
					break;
				}
			}
			break;
		/** 删除已有的子地图后再添加下载任务 **/
		case 36:
			// Shown by downLoad when the "-1" map is chosen while tasks exist. Confirming deletes
			// child maps under five status codes, then adds the task through DL_COVER.
			if (which == 0 && -1 != mCurrentPosition) {
				HFModesManager.showProgress("");
				String distNo1;
				// replace removes every "n", so a parent number such as "n12" becomes "12".
				if (2 == downloadType
						&& 0L == categoryChilds.get(groupPos).get(mCurrentPosition).NPakSize) {
					distNo1 = parentNodeCnvMapInfo.DistNo.replace("n", "");
				} else {
					distNo1 = categoryChilds.get(groupPos).get(mCurrentPosition).DistNo;
				}
				downLoadService.deleteChildMap(distNo1, 16, false);
				downLoadService.deleteChildMap(distNo1, 128, false);
				downLoadService.deleteChildMap(distNo1, 8, false);
				downLoadService.deleteChildMap(distNo1, 2, false);
				downLoadService.deleteChildMap(distNo1, 4, false);
				// The progress box closes when the handler finishes DL_COVER, after addMapDLTask
				// has run.
				handler.sendEmptyMessage(DL_COVER);
			}
			break;
		/** Task列表 暂停或继续下载 **/
		case 62:
			// Status is read once. 4 or 1 pauses the task, 2 or 8 starts it, and any other value
			// sends PAUSE_FAIL without acting.
			int status = allDowndloadChildList.get(groupIndex).get(
					currentPosition).Status;
			if (which == 0) {// 点击确定按钮：暂停或继续下载
				// Starts at -1, which equals PAUSE_FAIL. Any path that does not reach SUCCESS,
				// including the one that only opens dialog 34, therefore still refreshes both
				// pages.
				int ret = -1;
				if (4 == status || 1 == status) {
					if (null != downLoadService
							&& downLoadService.stopMapDLTask(
									allDowndloadChildList.get(groupIndex).get(
											currentPosition).DistNo, false) == 0) {
						ret = SUCCESS;
					} else {
						CldDialog.showToast(mContext, mContext
								.getResources().getString(R.string.pause_fail));
					}
				} else if (status == 2 || status == 8) {
					// aboutNetwork returning 0 opens dialog 34 and records type 1 for its answer,
					// -1 shows a no-network toast, and any other value starts the task at once.
					if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
						CldCustomDialogUtil.showDialog(mContext, 34, this);
						operationType = 1;
					} else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
						CldDialog.showToast(mContext, R.string.no_network);
					} else {

						if (null != downLoadService
								&& downLoadService.startMapDLTask(
										allDowndloadChildList.get(groupIndex).get(
												currentPosition).DistNo, false) == 0) {
							ret = SUCCESS;
						}
					}
				}
				handler.sendEmptyMessage(ret);
			} else if (which == 1) {
				// Deletion goes through aboutDeleteBasisPackt, which opens dialog 63 unless the
				// rule for package "0" blocks it.
				aboutDeleteBasisPackt(63);
			}
			break;
		/** 删除下载任务 **/
		case 63:
			// Applies the same rule as aboutDeleteBasisPackt. Package "0" is deleted only when it
			// is the only task: with tasks "0" and "12" the size is 2, and break exits without
			// acting.
			if (which == 0) {
				List<CnvMapDLTaskInfo> mapList = new ArrayList<CnvMapDLTaskInfo>();
				if (allDowndloadChildList.get(groupIndex).get(currentPosition).DistNo
						.startsWith("0")) {
					for (int i = 0; i < taskList.size(); i++) {
						mapList.add(taskList.get(i));
					}
					if (allDowndloadChildList.get(groupIndex)
							.get(currentPosition).DistNo.equals("0")) {
						if (1 != mapList.size()) {
							break;
						}
					}
				}
				if (null != downLoadService
						&& downLoadService.deleteMapDLTask(
								allDowndloadChildList.get(groupIndex).get(
										currentPosition).DistNo, false) == 0) {
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(PAUSE_FAIL);
				}
			}
			break;
		/** 更新全部地图包 **/
		case 91:

			// Same network split as elsewhere, recording type 5 when dialog 34 is needed. The "-1"
			// update takes the first task's status.
			if (which == 0) {
				if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
					CldCustomDialogUtil.showDialog(mContext, 34, this);
					operationType = 5;
				} else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
					CldDialog.showToast(mContext, R.string.no_network);
				} else {
					if (downLoadService.updateMapTask("-1",
							taskList.get(0).Status) == 0) {
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(PAUSE_FAIL);
					}
				}
			}

			break;

			/** Task列表显示信息 点击更新 **/
		case 76:
			// Read before the button check, so the row must still exist even when the dialog is
			// cancelled.
			String distNo = allDowndloadChildList.get(groupIndex).get(
					currentPosition).DistNo;
			if (which == 0) {
				int ret = SUCCESS;
				// When the group's first entry is "-1" and larger than 1 * 1024 * 1024 = 1048576,
				// dialog 91 replaces the per-task update. The first entry of the group is checked,
				// not the tapped row.
				if (null == allDowndloadChildList
						|| allDowndloadChildList.get(groupIndex).size() <= 0) {
				} else if ("-1".equals(allDowndloadChildList.get(groupIndex)
						.get(0).DistNo)
						&& allDowndloadChildList.get(groupIndex).get(0).Size > 1 * 1024 * 1024) {
					CldCustomDialogUtil.showDialog(mContext, 91, this);
					break;
				}
				if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
					CldCustomDialogUtil.showDialog(mContext, 34, this);
					operationType = 3;
				} else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
					CldDialog.showToast(mContext, R.string.no_network);
				} else {
					if (downLoadService.updateMapTask(distNo,
							allDowndloadChildList.get(groupIndex).get(
									currentPosition).Status) == 0) {
						handler.sendEmptyMessage(ret);
					} else {
						handler.sendEmptyMessage(PAUSE_FAIL);
					}
				}
			} else if (which == 1) {// 删除地图
				aboutDeleteBasisPackt(63);
			}
			break;
		}
	}

	/**
	 * Four status checks run in order, and each sets all three buttons, so the last match wins.
	 * Example: one downloading task with none waiting or paused matches the second check (download
	 * and pause on) and then the third (download off), leaving only pause enabled.
	 */
	private void refreshBottomControl() {
		if (!isAdded()) {
			return;
		}
		/** 正在下载队列与等待队列为空、暂停队列不为空时，全部暂停按钮置灰 **/
		if (downdloadingList.size() == 0 && waitingList.size() == 0
				&& pauseList.size() != 0) {
			// Button states change only when all four widgets were found, but the images are set
			// regardless.
			if (null == btnAllDownload || null == btnAllSuspended
					|| null == btnAllUpdates || null == lblUpdate) {

			} else {
				btnAllUpdates.setEnabled(false);
				btnAllDownload.setEnabled(true);
				btnAllSuspended.setEnabled(false);
				lblUpdate.setVisible(false);
			}
			HMIModeUtils.setWidgetDrawable(imgAllUpdates, 48122);
			HMIModeUtils.setWidgetDrawable(imgAllDownload, 48110);
			HMIModeUtils.setWidgetDrawable(imgAllSuspended, 48132);
		}
		// Java binds && before ||, so this matches when something is downloading, or when tasks
		// are both waiting and paused.
		if (downdloadingList.size() != 0 || waitingList.size() != 0
				&& pauseList.size() != 0) {
			if (null == btnAllDownload || null == btnAllSuspended
					|| null == btnAllUpdates || null == lblUpdate) {

			} else {
				btnAllUpdates.setEnabled(false);
				btnAllDownload.setEnabled(true);
				btnAllSuspended.setEnabled(true);
				lblUpdate.setVisible(false);
			}
			HMIModeUtils.setWidgetDrawable(imgAllUpdates, 48122);
			HMIModeUtils.setWidgetDrawable(imgAllDownload, 48110);
			HMIModeUtils.setWidgetDrawable(imgAllSuspended, 48130);
		}
		if (pauseList.size() == 0) {
			if (null == btnAllDownload || null == btnAllSuspended
					|| null == btnAllUpdates || null == lblUpdate) {

			} else {
				btnAllUpdates.setEnabled(false);
				btnAllDownload.setEnabled(false);
				btnAllSuspended.setEnabled(true);
				lblUpdate.setVisible(false);
			}
			HMIModeUtils.setWidgetDrawable(imgAllUpdates, 48122);
			HMIModeUtils.setWidgetDrawable(imgAllDownload, 48112);
			HMIModeUtils.setWidgetDrawable(imgAllSuspended, 48130);
		}
		if (downdloadingList.size() == 0 && waitingList.size() == 0
				&& pauseList.size() == 0) {
			if (null == btnAllDownload || null == btnAllSuspended
					|| null == btnAllUpdates || null == lblUpdate) {
			} else {
				btnAllUpdates.setEnabled(false);
				btnAllDownload.setEnabled(false);
				btnAllSuspended.setEnabled(false);
				lblUpdate.setVisible(false);
			}
			HMIModeUtils.setWidgetDrawable(imgAllUpdates, 48122);
			HMIModeUtils.setWidgetDrawable(imgAllDownload, 48112);
			HMIModeUtils.setWidgetDrawable(imgAllSuspended, 48132);
		}
		// Runs last, so an available update overrides the disabled update button set by the blocks
		// above.
		if (updateList.size() != 0 || dlhasnewList.size() != 0) {
			if (null == btnAllUpdates || null == lblUpdate) {

			} else {
				btnAllUpdates.setEnabled(true);
				lblUpdate.setVisible(true);
			}
			HMIModeUtils.setWidgetDrawable(imgAllUpdates, 48120);
		}
	}

	/**
	 * 刷新任务队列
	 */
	private void updateTaskList() {
		// The service returns seven lists in a fixed order: all tasks, then downloading, waiting,
		// pause, complete, update and has-new. The casts depend on that order.
		Object[] object = CldOffLineMapDownLoadService.getDLTaskList();
		taskList = (List<CnvMapDLTaskInfo>) object[0];
		downdloadingList = (List<CnvMapDLTaskInfo>) object[1];
		waitingList = (List<CnvMapDLTaskInfo>) object[2];
		pauseList = (List<CnvMapDLTaskInfo>) object[3];
		completeList = (List<CnvMapDLTaskInfo>) object[4];
		updateList = (List<CnvMapDLTaskInfo>) object[5];
		dlhasnewList = (List<CnvMapDLTaskInfo>) object[6];
		// Groups are rebuilt from the new buckets before the bottom bar is set, and the bottom bar
		// reads the same buckets.
		getAllDownloadDate(downdloadingList, waitingList, completeList,
				pauseList, updateList, dlhasnewList, allDowndloadChildList,
				catecoryName);
		// 收到信息刷新网络状态
		refreshNetState();
		refreshBottomControl();
	}

	/**
	 * Opens the given dialog for the tapped task, except that for DistNo "0" it returns silently
	 * unless that is the only task. A DistNo such as "01" also starts with "0", but only its task
	 * count is passed on.
	 */
	private void aboutDeleteBasisPackt(int CustomDialogType) {
		List<CnvMapDLTaskInfo> mapList = new ArrayList<CnvMapDLTaskInfo>();
		if (allDowndloadChildList.get(groupIndex).get(currentPosition).DistNo
				.startsWith("0")) {// 开始时的0下载包
			for (int i = 0; i < taskList.size(); i++) {
				mapList.add(taskList.get(i));
			}
			if (allDowndloadChildList.get(groupIndex).get(currentPosition).DistNo
					.equals("0")) {
				if (1 != mapList.size()) {
					return;
				}
			}
		}
		CldCustomDialogUtil.showDialog(mContext,
				allDowndloadChildList.get(groupIndex).get(currentPosition).Status,
				CustomDialogType,
				allDowndloadChildList.get(groupIndex).get(currentPosition).DistNo,
				mapList.size(), this);
	}

	private void setCheckedPage(boolean isMapList) {
		// Returns when any widget is missing. The parameter shadows the field, so callers set the
		// field first and then pass it in.
		if (null == layNone || null == layProvincesLst || null == layPrompt
				|| null == layBottom || null == layMapLst || null == btnList
				|| null == btnMap) {
			return;
		}
		// The selected tab's button gets this highlight drawable and white text; the other gets a
		// white background and the route-plan text colour.
		Drawable bkDrawable = new HFDynamicDrawable(btnMap, 42900, false, null);

		if (!isMapList) {
			// The task page shows either the empty layer or the list with prompt and bottom bar,
			// depending on the current taskList.
			if (null != taskList && taskList.size() == 0) {
				layNone.setVisible(true);
				layProvincesLst.setVisible(false);
				layPrompt.setVisible(false);
				layBottom.setVisible(false);

			} else {
				layNone.setVisible(false);
				layProvincesLst.setVisible(true);
				layPrompt.setVisible(true);
				layBottom.setVisible(true);
			}
			layMapLst.setVisible(false);
			btnMap.getObject().setBackgroundDrawable(bkDrawable);
			btnList.getObject().setBackgroundColor(
					getResources().getColor(R.color.white));
			((Button) btnMap.getObject()).setTextColor(getResources().getColor(
					R.color.white));
			((Button) btnList.getObject()).setTextColor(getResources()
					.getColor(R.color.routeplan_btn_textcolor));
		} else {
			if (isMapList) {
				layNone.setVisible(false);
				layBottom.setVisible(false);
				layPrompt.setVisible(false);
				layProvincesLst.setVisible(false);
				layMapLst.setVisible(true);
				btnList.getObject().setBackgroundDrawable(bkDrawable);
				btnMap.getObject().setBackgroundColor(
						getResources().getColor(R.color.white));
				((Button) btnList.getObject()).setTextColor(getResources()
						.getColor(R.color.white));
				((Button) btnMap.getObject()).setTextColor(getResources()
						.getColor(R.color.routeplan_btn_textcolor));
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * isOperation stays true until the resulting message is handled. The service result selects
	 * SUCCESS or PAUSE_FAIL.
	 */
	private void allDownload() {
		isOperation = true;
		int ret = downLoadService.startAllMapDLTask(false);
		if (ret == 0) {
			handler.sendEmptyMessage(SUCCESS);
		} else {
			handler.sendEmptyMessage(PAUSE_FAIL);
		}
	}

	private void allUpdate() {
		// Shows a progress box and runs the update on a new thread; the handler closes the box
		// when SUCCESS arrives.
		HFModesManager.showProgress("请稍候...");
		isOperation = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				downLoadService.updateAllMapTask();
				// SUCCESS is sent whatever updateAllMapTask did.
				handler.sendEmptyMessage(SUCCESS);
			}
		}).start();
	}

	public void downLoad() {
		// With 8 or more listed downloads, the add is refused through DL_OVERNUM.
		if (CldOffLineMapDownLoadService.getDownloadListNum() >= 8) {
			handler.sendEmptyMessage(DL_OVERNUM);
		} else {
			CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
			// Before adding, package "0" is checked for updates when its task status is 64, 32 or
			// 8. A lookup that does not return 0 skips this check.
			int ret = CnvMapMgr.getInstance().getMapDLTaskByNo("0",
					out_MapDLTask);
			if (0 == ret) {
				if (64 == out_MapDLTask.Status
						|| 32 == out_MapDLTask.Status
						|| 8 == out_MapDLTask.Status) {// 基础包(0)处于这些状态时检查其更新
					downLoadService.checkmapPackgeUpdate("0");
				}
			}

			// Required space is DistSize, or NPakSize when downloadType is 2, falling back to the
			// parent's. For "-1" it is then multiplied by 1024, so 500 becomes 512000.
			long enoughSize = categoryChilds.get(groupPos).get(mCurrentPosition).DistSize;
			if (2 == downloadType) {
				enoughSize = categoryChilds.get(groupPos)
						.get(mCurrentPosition).NPakSize;
				if (0 == enoughSize) {
					enoughSize = parentNodeCnvMapInfo.NPakSize;
				}
			}
			String distNo = categoryChilds.get(groupPos).get(mCurrentPosition).DistNo;
			if (!TextUtils.isEmpty(categoryChilds.get(groupPos)
					.get(mCurrentPosition).DistNo)) {
				if (categoryChilds.get(groupPos).get(mCurrentPosition).DistNo
						.equals("-1")) {
					enoughSize = enoughSize * 1024;
				}
			}
			// 判断存储容量是否足够，不足显示提示信息
			String name = NaviAppCtx.getAppDownloadFilePath();
			// storeSize stays 0 when the lookup throws, and 0 skips the space check, so the
			// download goes ahead.
			long storeSize = 0;
			try {
				storeSize = CldPhoneStorage.getInstance().getFreeSize(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Too little space opens dialog 35. Otherwise, a "-1" map with existing tasks opens
			// dialog 36, a child map in the first row opens dialog 37, and anything else is added
			// now.
			if (0L != storeSize && storeSize < enoughSize) {
				CldCustomDialogUtil.showDialog(mContext, 35, this);
			} else {
				distNo = categoryChilds.get(groupPos).get(mCurrentPosition).DistNo;
				if (categoryChilds.get(groupPos).get(mCurrentPosition).DistNo
						.equals("-1")
						&& CldOffLineMapDownLoadService.dlTaskInfos.size() != 0) {
					CldCustomDialogUtil.showDialog(mContext, 36, this);
				} else {
					if (-1 != mCurrentPosition
							&& mCurrentPosition == 0
							&& CldOffLineMapHelper.checkIsChildByNo(distNo)) {
						CldCustomDialogUtil.showDialog(mContext, 37, this);
					} else {
						addMapDLTask();
					}
				}
			}
		}
	}

	private void addMapDLTask() {
		// The count limit is checked again because DL_COVER reaches this method without passing
		// through downLoad.
		if (CldOffLineMapDownLoadService.getDownloadListNum() >= 8) {
			handler.sendEmptyMessage(DL_OVERNUM);
		} else {
			String distNo = categoryChilds.get(groupPos).get(mCurrentPosition).DistNo;
			int ret = downLoadService.createMapDLTask(distNo);
			if (ret == 0) {// 添加成功后取得该地图的最新信息并刷新界面
				CnvMapInfo _mapInfo = new CnvMapInfo();
				// If getMapInfo does not return 0, the row keeps its old data and no message is
				// sent, so no toast or list refresh follows.
				if (CnvMapMgr.getInstance().getMapInfo(
						categoryChilds.get(groupPos).get(mCurrentPosition).DistNo,
						_mapInfo) == 0) {
					// Replaces the row's object with a new CnvMapInfo instead of updating the
					// existing one.
					categoryChilds.get(groupPos).set(mCurrentPosition, _mapInfo);
					handler.sendEmptyMessage(DL_SUCCESS);
				}
			} else {
				handler.sendEmptyMessage(DL_PAUSE_FAIL);
			}
		}
	}

	/**
	 * Does nothing until initCityList has built the adapter. Then it reparses the service's city
	 * data into the same category lists and rebuilds the collapse mask for the new group count.
	 */
	private void updateMapList() {
		if (null == cityListAdapter || null == cityLstCircum) {
			return;
		}
		Object[] object = CldOffLineMapDownLoadService.getCityMapList();
		CldOffLineMapHelper.parseCityData((List<CnvMapInfo>) object[0],
				category, categoryChilds);
		if (categoryChilds.size() > 0) {
			CnvMapInfo cnvMapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getMapInfo(
					categoryChilds.get(0).get(0).DistNo, cnvMapInfo);
		}
		cityLstCircum.notifyDataChanged();
		cityLstCircum.expandGroup(-1);
		int[] mask = new int[category.size()];
		for (int i = 0; i < mask.length; i++) {
			mask[i] = i;
		}
		cityLstCircum.setMaskCollapseGroups(mask);
	}

	/**
	 * Stores the row for downLoad and dialog 34, using the same network split as the task page.
	 * After a direct downLoad it posts DOWNLOAD_START so the task list reloads.
	 */
	public void createTask(int currentPosition, int type) {
		mCurrentPosition = currentPosition;
		if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
			CldCustomDialogUtil.showDialog(mContext, 34, this);
		} else if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
			CldDialog.showToast(mContext, R.string.no_network);
		} else {
			downLoad();
			handler.sendEmptyMessage(DOWNLOAD_START);
		}
	}

	/**
	 * Map page click, handled only when isFastDoubleClick returns true. For a map with status 1
	 * the JNI status is read: 1 jumps to the task page, and 0 records the group and creates a
	 * task. Any other status jumps to the task page.
	 */
	class lsItemOnclick implements HFExpandableListWidget.HFOnListChildClickInterface {
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition, int childPosition) {
			if (CldOffLineMapHelper.isFastDoubleClick()) {
				if (categoryChilds.size() >= groupPosition
						&& categoryChilds.get(groupPosition).size() >= childPosition) {
					CnvMapInfo info = categoryChilds.get(groupPosition).get(
							childPosition);
					if (1 == info.Status) {
						int result = CnvMapMgrJni.getInstance()
								.getMapStatusByNo(info.DistNo);
						if (1 == result) {
							isMapList = false;
							setCheckedPage(isMapList);
						} else if (result == 0) {
							groupPos = groupPosition;
							createTask(childPosition, 1);
						}

					} else {
						isMapList = false;
						setCheckedPage(isMapList);
					}
				}
			}
		}
	}

	/**
	 * Common handling through HMIModeUtils.onCommClickHandler runs first; the switch below runs
	 * only when that call returns false.
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget hfWidget) {
			if (!HMIModeUtils.onCommClickHandler(CldModeD1.this,
					hfWidget.getId(), sysEnv, resources,
					CldModeD1.this.getApplication())) {
				switch (hfWidget.getId()) {
				case WIDGET_ID_BTN_BACK:
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_DOWNLOAD_MANAGE:
					isMapList = false;
					setCheckedPage(isMapList);
					break;
				case WIDGET_ID_BTN_MAP_LIST:
					isMapList = true;
					setCheckedPage(isMapList);
					break;
				case WIDGET_ID_BTN_ALLUPDATE:
					// Update-all first checks the first task. A "-1" package larger than 1048576
					// opens dialog 91 instead.
					if (taskList != null && taskList.size() > 0) {
						if ("-1".equals(taskList.get(0).DistNo)
								&& taskList.get(0).Size > 1 * 1024 * 1024) {
							CldCustomDialogUtil
									.showDialog(
											mContext,
											91,
											CldModeD1.this);
							break;
						}
					}
					// aboutNetwork returning -1 shows a toast, 0 opens dialog 34 with type 4 (or 2
					// for download-all) recorded for its answer, and any other value runs at once.
					if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
						CldDialog.showToast(
								mContext,
								mContext.getResources().getString(
										R.string.no_network));
					} else {
						if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
							CldCustomDialogUtil.showDialog(mContext, 34,
									CldModeD1.this);
							operationType = 4;
						} else {
							allUpdate();
						}
					}
					break;
				case WIDGET_ID_BTN_ALLDOWNLOAD:
					if (-1 == CldOffLineMapHelper.aboutNetwork(mContext)) {
						CldDialog.showToast(
								mContext,
								mContext.getResources().getString(
										R.string.no_network));
					} else {
						if (CldOffLineMapHelper.aboutNetwork(mContext) == 0) {
							CldCustomDialogUtil.showDialog(mContext, 34,
									CldModeD1.this);
							operationType = 2;
						} else {
							allDownload();
						}
					}
					break;
				case WIDGET_ID_BTN_ALLSUSPENDED:
					// Pause-all runs on a new thread behind a progress box, which the handler
					// closes on SUCCESS or PAUSE_FAIL.
					HFModesManager.showProgress("请稍候...");
					isOperation = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							int ret = downLoadService.stopAllMapDLTask(false);
							if (ret == 0) {
								handler.sendEmptyMessage(SUCCESS);
							} else {
								handler.sendEmptyMessage(PAUSE_FAIL);
							}
						}
					}).start();
					break;
				default:
					break;
				}
			}

		}

	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
		// Consumes only the release of the back key; key presses and all other events go to the
		// base class.
		if (argument.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument kargs = argument
					.getKeyEventArgs();

			// 返回键抬起时返回上一模式
			if (kargs.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& argument.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				HFModesManager.returnMode();
				return true;
			}
		}
		return super.onMessageProc(argument);
	}

	/**
	 * 列表刷新
	 */
	protected void refreshDownloadList() {
		// Callers must check downloadLstCircum and the adapter first, because this method does
		// not. The mask {0, 1} covers both possible groups.
		downloadLstCircum.notifyDataChanged();
		downloadLstCircum.expandGroup(-1);
		int[] mask = new int[2]; // New的数组中有2项
		for (int i = 0; i < mask.length; i++) {
			mask[i] = i;
		}
		downloadLstCircum.setMaskCollapseGroups(mask);
	}

	/**
	 * Clears and refills the two passed lists in place. A group title is added only when its
	 * buckets are non-empty, so the finished group sits at index 0 when nothing is in progress.
	 */
	public void getAllDownloadDate(List<CnvMapDLTaskInfo> downdloadingList,
			List<CnvMapDLTaskInfo> waitingList,
			List<CnvMapDLTaskInfo> completeList,
			List<CnvMapDLTaskInfo> pauseList,
			List<CnvMapDLTaskInfo> updateList,
			List<CnvMapDLTaskInfo> dlhasnewList,
			List<List<CnvMapDLTaskInfo>> allDowndloadChildList,
			List<String> catecoryName) {
		List<CnvMapDLTaskInfo> downloadStatusList = new ArrayList<CnvMapDLTaskInfo>();
		List<CnvMapDLTaskInfo> downloadFinishList = new ArrayList<CnvMapDLTaskInfo>();
		allDowndloadChildList.clear();
		catecoryName.clear();

		if (downdloadingList.size() + pauseList.size() + waitingList.size()
				+ dlhasnewList.size() > 0) {
			catecoryName.add("正在下载");
		}
		if (completeList.size() + updateList.size() > 0) {
			catecoryName.add("下载完成");
		}
		int i = 0;
		int j = 0;
		/** 添加正在下载的文件夹中的文件 **/
		for (i = 0; i < catecoryName.size(); i++) {
			if ("正在下载".equals(catecoryName.get(i))) {
				// In-progress group order: downloading, then waiting, paused and has-new.
				for (j = 0; j < downdloadingList.size(); j++) {
					downloadStatusList.add(downdloadingList.get(j));
				}
				for (j = 0; j < waitingList.size(); j++) {
					downloadStatusList.add(waitingList.get(j));
				}
				for (j = 0; j < pauseList.size(); j++) {
					downloadStatusList.add(pauseList.get(j));
				}
				for (j = 0; j < dlhasnewList.size(); j++) {
					downloadStatusList.add(dlhasnewList.get(j));
				}
				// add(i, ...) places the child list at the same index as its title.
				allDowndloadChildList.add(i, downloadStatusList);
			}
			/** 添加下载完成的文件夹中的文件 **/
			if ("下载完成".equals(catecoryName.get(i))) {
				// Updates are added first, then each completed task is inserted at 0. Completed
				// tasks therefore come first in reverse order: complete A, B, C and update U give
				// C, B, A, U.
				for (j = 0; j < updateList.size(); j++) {
					downloadFinishList.add(updateList.get(j));
				}
				for (j = 0; j < completeList.size(); j++) {
					downloadFinishList.add(0, completeList.get(j));
				}
				allDowndloadChildList.add(i, downloadFinishList);
			}

		}
	}
}
