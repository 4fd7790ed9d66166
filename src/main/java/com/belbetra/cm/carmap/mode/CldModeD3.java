/*
 * Runs a screen that lists car-map download tasks grouped by province and lets the user start,
 * pause, continue or delete them through a bound download service. Task state comes from the
 * CldPndCarMapDownloadMgr singleton: updateTaskList pulls its lists and maps, flattens the
 * province groups into mProvinces and hands them to the list adapter, then refreshes the buttons,
 * the network label and the layers. Manager broadcasts, service connection events and user actions
 * all end in refreshAdapterOnUIThread, which posts that refresh to the main looper. Long
 * operations run on CldTask workers behind a progress dialog, and a handler dims the screen after
 * a minute without touches. The service reference is static, so every instance shares it, and it
 * stays null until the first bind completes.
 */
package com.belbetra.cm.carmap.mode;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.hud.misc.CldJvDownloadUtil;
import com.belbetra.cm.misc.wifisync.CldCarMapBean;
import com.belbetra.cm.misc.wifisync.CldCarMapProvince;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDlService;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Widgets are looked up by name in the layout returned by getModeName and are then reached through
 * the integer IDs below.
 */
public class CldModeD3 extends BaseHFModeFragment {
	private ICarMapListClickListener mCarMapClickListener;

	public interface ICarMapListClickListener {
		public void onClick();
	}


	/** 控件 */
	private final int WIDGET_ID_LAYER_NO_DOWN = 1;// 无下载内容
	/**
	 * IDs passed to bindLayer and bindControl; each must stay unique because
	 * HMIOnCtrlClickListener switches on getId().
	 */
	private final int WIDGET_ID_LAYER_LIST = 2;
	private final int WIDGET_ID_LAYER_BOTTOM = 3;
	private final int WIDGET_ID_LAYER_PROMPT = 4;
	private final int WIDGET_ID_BTN_BACK = 5;
	private final int WIDGET_ID_BTN_MAP = 6;
	private final int WIDGET_ID_BTN_LIST = 7;
	private final int WIDGET_ID_BTN_ALLUPDATE = 8;
	private final int WIDGET_ID_BTN_ALLDOWNLOAD = 9;
	private final int WIDGET_ID_BTN_ALLSUSPENDED = 10;
	private final int WIDGET_ID_LIST_DOWN = 11;
	private final int WIDGET_ID_BTN_CITYDOWN = 12;
	private final int WIDGET_ID_LBL_PROMPT = 13;
	private final int WIDGET_ID_LBL_MEMORY = 14;
	private final int WIDGET_ID_BTN_DELETE = 15;
	/**
	 * Idle time in milliseconds (60000) before the delayed message 1 from startSleepTask dims the
	 * screen.
	 */
	public static final long DENYTIME = 1000 * 60;

	protected static final String TAG = "CldModeD3";

	/**
	 * Assigned only in onServiceConnected; being static, downloadMDMAPLST and every instance use
	 * the same binding, and it is null until a bind completes.
	 */
	public static CldPndCarMapDlService downLoadService;

	private HMIOnCtrlClickListener listener;
	/**
	 * Window brightness read once in initData on the 0-1 scale of screenBrightness; a negative
	 * value means the window follows the system setting.
	 */
	public static float maxLight;
	private Resources resources;

	/**
	 * Forwarded to CldModeD4 so that mode can return to the same caller; when it is empty or null
	 * no extra is added.
	 */
	private String returnModeName;

	private ExpandableListView downloadListview;
	private CarMapManageAdapter mCarMapAdapter;
	/**
	 * These lists and the three maps below are replaced wholesale by updateTaskList from the
	 * manager's task snapshot, so their initial empty values only matter before the first refresh.
	 */
	private List<CldCarMapBean> mDownloadedList = new ArrayList<CldCarMapBean>();
	private List<CldCarMapBean> mWaitList = new ArrayList<CldCarMapBean>();
	private List<CldCarMapBean> mPauseList = new ArrayList<CldCarMapBean>();
	private List<CldCarMapBean> mFailList = new ArrayList<CldCarMapBean>();
	private List<CldCarMapBean> mZipList = new ArrayList<CldCarMapBean>();
	private List<CldCarMapBean> mDownloadingList = new ArrayList<CldCarMapBean>();
	private List<CldCarMapBean> mTaskList = new ArrayList<CldCarMapBean>();
	/**
	 * The adapter receives these map instances at construction and newer ones on every
	 * updateListView call, so reassigning a field alone does not change the list.
	 */
	public HashMap<String, Integer> mNumofVerHashMap = new HashMap<String, Integer>();
	public HashMap<String, Integer> mTotalNumofVerHashMap = new LinkedHashMap<String, Integer>();
	/**
	 * Selection flags that this class only reads: choose mode suppresses item menus and shows the
	 * delete layer, and all-chosen skips the deletability check on delete.
	 */
	public boolean mBooleanChoose;
	public boolean mBooleanAllChoose;
	public HFButtonWidget mBtnDelete;
	/**
	 * Cleared when an all-chosen delete is started; otherwise only its size is logged here.
	 */
	public List<CldCarMapBean> mStopChooseList = new ArrayList<CldCarMapBean>();

	public HashMap<String, List<CldCarMapProvince>> mMapMgrHashMap = new HashMap<String, List<CldCarMapProvince>>();

	/**
	 * Province groups flattened from mMapMgrHashMap; click handlers index this list by group
	 * position, so it must be rebuilt in the same order the adapter shows groups.
	 */
	private List<CldCarMapProvince> mProvinces = new ArrayList<CldCarMapProvince>();

	/**
	 * Static, so a child click on one instance counts against a click on another within the same
	 * second.
	 */
	private static long lastClickTime;

	private HFLayerWidget layNone;
	private HFButtonWidget btnAllDownload;
	private HFButtonWidget btnAllPuase;
	private HFLabelWidget lblPrompt;
	private HFLabelWidget lblMemory;
	private HFLayerWidget layList;
	private HFLayerWidget layBottom;
	float currentLight;

	/**
	 * Request kinds passed to detectOtherDLTask and showOtherDLPrompt and compared there with
	 * equals.
	 */
	private String ALLUPDATE = "allupdate";
	private String ALLDOWNLOAD = "alldownload";
	private String UPDATEDOWNLOAD = "updatedownload";
	private String CONTINUE_DOWNLOAD = "continue_download";
	private String AUTO_DOWNLOAD = "auto_download";

	/**
	 * True between broadcast flags 110 and 111; while it is set the pause-all button stays
	 * disabled.
	 */
	private boolean mIsZip = false;

	public CldModeD3() {
		super();
	}

	public CldModeD3(ICarMapListClickListener mCarMapClickListener) {
		super();
		this.mCarMapClickListener = mCarMapClickListener;
	}

	/**
	 * Handles messages routed by the mode activity: 2362 only restarts the dimming timer and 2361
	 * refreshes the list with updateNow true.
	 */
	private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
				case 2362:
					startSleepTask();
					break;
				case 2361:
					refreshAdapterOnUIThread(true);
					break;
				default:
					break;
			}
		}
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget hfBaseWidget) {
			// Any click counts as activity, restoring brightness and restarting the 60-second dim
			// timer.
			startSleepTask();
			switch (hfBaseWidget.getId()) {
				case WIDGET_ID_BTN_BACK:
					if (mBooleanChoose) {
						mCarMapAdapter.cancel();
					}
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_LIST:
				case WIDGET_ID_BTN_CITYDOWN:
					// Both buttons open CldModeD4, forwarding the caller's mode name so that mode
					// can return there.
					Intent modeIntent = new Intent(HFModesManager.getContext(), CldModeD4.class);
					if (!TextUtils.isEmpty(returnModeName)) {
						modeIntent.putExtra("return_mode_name", returnModeName);
					}
					HFModesManager.createMode(modeIntent);
					if (mBooleanChoose) {
						mCarMapAdapter.cancel();
					}
					break;
				case WIDGET_ID_BTN_ALLUPDATE:
					// Only refreshes the list; no download is started from here.
					refreshAdapterOnUIThread(false);
					break;
				case WIDGET_ID_BTN_ALLDOWNLOAD:
					// Passes null as the task because the ALLDOWNLOAD branches never read it.
					detectOtherDLTask(null, ALLDOWNLOAD);
					break;
				case WIDGET_ID_BTN_ALLSUSPENDED:
					allPause();
					break;
				case WIDGET_ID_LBL_PROMPT:
					CldPhoneNet.toNetWorkSetting(getContext());
					break;
				case WIDGET_ID_BTN_DELETE:
					boolean isCanDelete = false;
					// With everything chosen the deletability check is skipped; otherwise the
					// manager decides for the chosen beans, and a refusal shows a fixed prompt
					// instead of the confirm dialog.
					if (mBooleanAllChoose) {
						mStopChooseList.clear();
						isCanDelete = true;
					} else {
						isCanDelete = CldPndCarMapDownloadMgr.getInstance()
								.isCanDelete(mCarMapAdapter.mChooseBeanList);
					}
					if (isCanDelete) {
						PromptDialogListener dialogListener = new PromptDialogListener() {
							@Override
							public void onSure() {
								CldProgress.showProgress(R.string.please_later);
								CldProgress.setOnkeyDown(false);
								// Deletion runs on a CldTask worker, so the widget changes at the
								// end go through mHandler and refreshAdapterOnUIThread rather than
								// touching views here.
								CldTask.execute(new Runnable() {
									public void run() {
										
										for (int i = mCarMapAdapter.mChooseBeanList
												.size() - 1; i >= 0; i--) {
											CldCarMapBean bean = mCarMapAdapter.mChooseBeanList
													.get(i);
											// If the bean is the manager's current task, its
											// current task, downloading list and downloading flag
											// are all reset before deletion, leaving the manager
											// with no active download.
											if (CldPndCarMapDownloadMgr.getInstance()
													.getmCurrDownloadTask() != null
													&& bean.getKey().equals(CldPndCarMapDownloadMgr
															.getInstance()
															.getmCurrDownloadTask().getKey())) {
												CldPndCarMapDownloadMgr
														.getInstance()
														.setmCurrDownloadTask(
																null);
												CldPndCarMapDownloadMgr
														.getInstance()
														.getmDownloadingList()
														.clear();
												CldPndCarMapDownloadMgr
														.getInstance().isCarMapDownLoading = false;
											}
											// Beans with no downloaded bytes are removed from the
											// database here without the service; beans with data
											// go through deletCarMapDLTask. For example, a queued
											// bean with downSize 0 is deleted from the database,
											// and its entry with the same key in the service's
											// static wifi list is removed.
											if (bean.getDownSize() == 0) {

												// When the bean has the same version as the
												// manager's country bean, that country record is
												// also deleted from the database and the field
												// cleared.
												if (CldPndCarMapDownloadMgr
														.getInstance().mCountryMapBean != null
														&& bean.getVersion().equals(
																CldPndCarMapDownloadMgr
																		.getInstance().mCountryMapBean
																		.getVersion())) {
													CldDbUtils
															.delete(CldPndCarMapDownloadMgr
																	.getInstance().mCountryMapBean);
													CldPndCarMapDownloadMgr
															.getInstance().mCountryMapBean = null;
												}
												// to delete now
												CldDbUtils.delete(bean);

												// Linear search by key; index stays -1 when nothing
												// matches, so nothing is removed.
												int index = -1;
												if (CldPndCarMapDlService
														.mWifiDownloadingList != null
														&& CldPndCarMapDlService.mWifiDownloadingList
																.size() > 0) {
													for (int j = 0; j < CldPndCarMapDlService.mWifiDownloadingList
															.size(); j++) {
														if (CldPndCarMapDlService.mWifiDownloadingList
																.get(j)
																.getKey()
																.equals(bean.getKey())) {
															index = j;
															break;
														}
													}
													if (index > -1
															&& index < CldPndCarMapDlService.mWifiDownloadingList
																	.size()) {
														CldPndCarMapDlService.mWifiDownloadingList
																.remove(index);
													}
												}
												
											} else {
												downLoadService
														.deletCarMapDLTask(bean);
											}
										}
										mCarMapAdapter.mChooseBeanList.clear();
										CldPndCarMapDownloadMgr.getInstance()
												.clearTasksObject();
										CldPndCarMapDownloadMgr.getInstance()
												.clearTaskList();
										// Message 3 cancels choose mode on the adapter and message
										// 5 disables the delete button, both run by mHandler
										// instead of this worker.
										if (mBooleanAllChoose) {
											mHandler.sendEmptyMessage(3);
										}
										CldTask.sleep(100);
										mHandler.sendEmptyMessage(5);
										refreshAdapterOnUIThread(false);
										CldProgress.cancelProgress();
									}
								});
							}

							@Override
							public void onCancel() {
							}
						};
						CldPromptDialog
								.createPromptDialog(
										getContext(),
										-1,
										R.string.map_download_manage_delete_content,
										R.string.delete, R.string.cancel,
										dialogListener);
					} else {
						CldPromptDialog.createPromptDialog(getContext(), "",
								"基础核心包不能删除!", "知道了", null, null);
					}
					break;
			}
		}
	}

	/**
	 * Groups that carry their own task (mProv.self) open a menu chosen by status; returning true
	 * consumes the click, so a group that is not yet downloaded does not expand or collapse on
	 * click, while downloaded groups keep default handling.
	 */
	protected class ListViewItemClickListener implements
			ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			startSleepTask();
			// The position must be valid in both mTaskList and mProvinces, which come from
			// different parts of the manager snapshot; out-of-range clicks fall back to default
			// handling.
			if (groupPosition < 0
					|| groupPosition > mTaskList.size() - 1) {
				return false;
			}
			if (groupPosition >= mProvinces.size()) {
				return false;
			}
			CldCarMapProvince mProv = mProvinces.get(groupPosition);
			if (mProv.downloaded) {
				return false;
			}
			final CldCarMapBean dlTaskInfo = mProv.self;
			String distName = CldMapmgrUtil.getMapInfo(dlTaskInfo.getNo()).DistName;
			// Status 1 or 4 selects the pause array, 2 or 8 the continue array, 2048 the
			// unzip-continue array, and any other status the complete array; menuItemClick later
			// matches the chosen entry by its text.
			String[] items = resources
					.getStringArray(R.array.car_map_download_manage_item_complete);
			if (1 == dlTaskInfo
					.getStatus()
					|| 4 == dlTaskInfo
							.getStatus()) {
				items = resources
						.getStringArray(R.array.car_map_download_manage_item_puase);
			} else if (2 == dlTaskInfo
					.getStatus()
					|| 8 == dlTaskInfo
							.getStatus()) {
				items = resources
						.getStringArray(R.array.car_map_download_manage_item_continue);
			} else if (2048 == dlTaskInfo
					.getStatus()) {
				items = resources
						.getStringArray(R.array.car_map_unzip_manage_item_continue);
			}
			final String[] menuitems = items;
			CldMenuDialog.CldListItemClickListener itemClick = new CldMenuDialog.CldListItemClickListener() {
				@Override
				public void onDialogItemClick(int which) {
					menuItemClick(menuitems, which,
							dlTaskInfo);
				}

				@Override
				public void onBack() {
				}
			};
			// No menu opens for status 1024 or in choose mode, yet the click is still consumed.
			if (dlTaskInfo.getStatus() != 1024
					&& !mBooleanChoose) {
				
				CldMenuDialog.createMenuDialog(getContext(), distName, null,
						menuitems, itemClick, true, true);
			}
			return true;
		}
	}

	/**
	 * Same menu logic as the group listener, applied to a city bean, with a one-second
	 * double-click guard in front.
	 */
	protected class ListViewChildClickListener implements
			ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			startSleepTask();
			if (isFastDoubleClick()) {
				return false;
			}
			if (groupPosition < 0
					|| groupPosition > mTaskList.size() - 1) {
				return false;
			}
			if (groupPosition >= mProvinces.size()) {
				return false;
			}
			CldCarMapProvince mProv = mProvinces.get(groupPosition);
			// The city index is checked against this province's own city list.
			if (childPosition >= mProv.city.size()) {
				return false;
			}
			final CldCarMapBean dlTaskInfo = mProv.city
					.get(childPosition);
			String distName = CldMapmgrUtil.getMapInfo(dlTaskInfo.getNo()).DistName;
			String[] items = resources
					.getStringArray(R.array.car_map_download_manage_item_complete);
			if (1 == dlTaskInfo
					.getStatus()
					|| 4 == dlTaskInfo
							.getStatus()) {
				items = resources
						.getStringArray(R.array.car_map_download_manage_item_puase);
			} else if (2 == dlTaskInfo
					.getStatus()
					|| 8 == dlTaskInfo
							.getStatus()) {
				items = resources
						.getStringArray(R.array.car_map_download_manage_item_continue);
			} else if (2048 == dlTaskInfo
					.getStatus()) {
				items = resources
						.getStringArray(R.array.car_map_unzip_manage_item_continue);
			}
			final String[] menuitems = items;
			CldMenuDialog.CldListItemClickListener itemClick = new CldMenuDialog.CldListItemClickListener() {
				@Override
				public void onDialogItemClick(int which) {
					menuItemClick(menuitems, which,
							dlTaskInfo);
				}

				@Override
				public void onBack() {
				}
			};
			if (dlTaskInfo.getStatus() != 1024
					&& !mBooleanChoose) {
				CldMenuDialog.createMenuDialog(getContext(), distName, null,
						menuitems, itemClick, true, true);
			}
			return true;
		}
	}

	/**
	 * Returns true for a click less than 1000 ms after the last accepted one; rejected clicks
	 * leave lastClickTime unchanged. Example: accepted at 5000, a click at 5600 (difference 600)
	 * is rejected, one at 6100 (difference 1100) is accepted and becomes the new reference. A zero
	 * or negative difference also counts as accepted.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ((0 < timeD) && (timeD < 1000)) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Manager setup calls run first, then layers, controls and data in that order: initControls
	 * sets lblPrompt and initData sets resources, and refreshNetState needs both. The MDMAPLST
	 * request here only runs when a service bound earlier is still held; otherwise
	 * onServiceConnected makes it.
	 */
	@Override
	protected boolean onInit() {
		if (CldPndCarMapDownloadMgr.getInstance().istest) {// 测试版本
			CldPndCarMapDownloadMgr.getInstance().setVersion();
			CldPndCarMapDownloadMgr.getInstance().setVersionRange();
		}

		if (CldNvBaseEnv.isEMode()) {
			CldPndCarMapDownloadMgr.getInstance().loadMap();
		}
		CldPndCarMapDownloadMgr.getInstance().getMDMAPLSTInfo();
		CldPndCarMapDownloadMgr.getInstance().checkBase1();
		CldPndCarMapDownloadMgr.getInstance().getTaskList();
		CldPndCarMapDownloadMgr.getInstance().checkBase();
		CldPndCarMapDownloadMgr.getInstance().deleteNotUseTask();

		initLayers();
		initControls();
		initData();

		refreshNetState();

		if (downLoadService != null) {
			downloadMDMAPLST(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
		}
		CldPndCarMapDownloadMgr.getInstance().getMDMAPLSTInfo();
		return super.onInit();
	}

	/**
	 * Undoes initData: unregisters the receiver, restarts the location that initData stopped and
	 * unbinds the service. Of the IllegalArgumentExceptions, only the "Receiver not registered"
	 * one is swallowed; any other is rethrown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (myReceiver != null)
				getContext().unregisterReceiver(myReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
		// Set to true on leaving; onServiceConnected pauses everything on a non-wifi connection
		// only while this flag is false.
		CldPndCarMapDownloadMgr.getInstance().isCanNotWifiDownload = true;
		CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
		CldLocationManager.getInstance().startLocation();
		getApplication().unbindService(conn);
	}

	/**
	 * Every content layer and layPrompt1 moves up by the title bar height; for example, a top of
	 * 120 with a title bar 80 high becomes 40. layGroup and the delete layer start hidden, and
	 * refreshLayer shows the delete layer later in choose mode.
	 */
	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAYER_NO_DOWN, "layOffline", false);
		bindLayer(WIDGET_ID_LAYER_LIST, "layList", true);
		bindLayer(WIDGET_ID_LAYER_BOTTOM, "layBottom", true);
		bindLayer(WIDGET_ID_LAYER_PROMPT, "layPrompt", true);
		getLayer("layGroup").setVisible(false);
		mLayDelete = getLayer("layCancel");
		mLayDelete.setVisible(false);

		HFWidgetBound m_layTitleBound = getLayer(
				"layTitlebar").getBound();
		HFWidgetBound bound = getLayer(WIDGET_ID_LAYER_NO_DOWN)
				.getBound();
		bound.setTop(bound.getTop() - m_layTitleBound.getHeight());
		bound = getLayer(WIDGET_ID_LAYER_LIST)
				.getBound();
		bound.setTop(bound.getTop() - m_layTitleBound.getHeight());
		bound = getLayer(WIDGET_ID_LAYER_BOTTOM)
				.getBound();
		bound.setTop(bound.getTop() - m_layTitleBound.getHeight());
		bound = getLayer(WIDGET_ID_LAYER_PROMPT)
				.getBound();
		bound.setTop(bound.getTop() - m_layTitleBound.getHeight());
		bound = getLayer("layPrompt1")
				.getBound();
		bound.setTop(bound.getTop() - m_layTitleBound.getHeight());
		return false;
	}

	/**
	 * A single HMIOnCtrlClickListener handles every bound widget; refreshNetState later attaches
	 * the same instance to lblPrompt.
	 */
	@Override
	protected boolean initControls() {
		listener = new HMIOnCtrlClickListener();
		setListener(listener);
		setOnMessageListener(new HMIOnMessageListener());

		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		bindControl(WIDGET_ID_BTN_MAP, "btnMap");
		bindControl(WIDGET_ID_BTN_LIST, "btnList");
		bindControl(WIDGET_ID_BTN_ALLDOWNLOAD,
				"btnAllDownload");
		bindControl(WIDGET_ID_BTN_ALLSUSPENDED,
				"btnAllSuspended");
		bindControl(WIDGET_ID_BTN_CITYDOWN,
				"btnCityDown");
		bindControl(WIDGET_ID_LIST_DOWN, "lstProvinces", null);
		bindControl(WIDGET_ID_LBL_PROMPT, "lblPrompt");
		bindControl(WIDGET_ID_LBL_MEMORY, "lblMemory");
		bindControl(WIDGET_ID_BTN_DELETE, "btnCancel");

		// The map tab is shown selected and in bold as the current tab.
		getButton(WIDGET_ID_BTN_MAP).setSelected(true);
		
		CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_MAP), true);

		btnAllDownload = getButton(WIDGET_ID_BTN_ALLDOWNLOAD);
		btnAllPuase = getButton(WIDGET_ID_BTN_ALLSUSPENDED);
		mBtnDelete = getButton(WIDGET_ID_BTN_DELETE);
		lblPrompt = getLabel(WIDGET_ID_LBL_PROMPT);
		lblMemory = getLabel(WIDGET_ID_LBL_MEMORY);

		layNone = getLayer(WIDGET_ID_LAYER_NO_DOWN);
		layBottom = getLayer(WIDGET_ID_LAYER_BOTTOM);
		layList = getLayer(WIDGET_ID_LAYER_LIST);
		return true;
	}

	/**
	 * The runnable is invoked directly with run(), not posted, so binding, inflation, adapter
	 * setup and receiver registration all happen on the calling thread before maxLight is read.
	 */
	private void initData() {
		// Stopped here and restarted in onDestroy.
		CldLocationManager.getInstance().stopLocation();
		resources = getResources();
		returnModeName = CldMapmgrUtil.getIntentExtra(getIntent());

		Runnable mUIRunnable = new Runnable() {
			public void run() {
				Intent intent = new Intent();
				// Binds by action and limits resolution to this app's package; the result arrives
				// later through conn.
				intent.setAction("com.navi.mainframe.carmapdownload");
				intent.setPackage(getContext().getPackageName());
				getApplication().bindService(intent, conn, Service.BIND_AUTO_CREATE);

				HFLayerWidget layout = null;
				layout = getLayer(WIDGET_ID_LAYER_LIST);
				Activity act = (Activity) getContext();
				LayoutInflater li = act.getLayoutInflater();
				li.inflate(R.layout.car_offlinemap_downloadlsit, layout);
				downloadListview = (ExpandableListView) layout
						.findViewById(R.id.listview);

				// The adapter gets this fragment and the current map instances; updateTaskList
				// later passes newer maps through updateListView.
				mCarMapAdapter = new CarMapManageAdapter(getContext(),
						CldModeD3.this, mNumofVerHashMap,
						mTotalNumofVerHashMap, mMapMgrHashMap);
				if (downloadListview != null) {
					downloadListview.setAdapter(mCarMapAdapter);

					downloadListview
							.setOnChildClickListener(new ListViewChildClickListener());
					downloadListview.setOnGroupClickListener(new ListViewItemClickListener());
					downloadListview.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							startSleepTask();
							return false;
						}
					});

					// Expanding one group collapses all the others, so at most one province is
					// open at a time.
					downloadListview
							.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
								@Override
								public void onGroupExpand(int groupPosition) {
									for (int i = 0; i < mProvinces.size(); i++) {
										if (groupPosition != i) {
											downloadListview
													.collapseGroup(i);
										}
									}
								}
							});
				}
				// The adapter now exists, so the posted refresh is not dropped.
				refreshAdapterOnUIThread(true);
				// 注册接收器
				IntentFilter filter = new IntentFilter();
				// Listens only for the manager's Broadcast action; onReceive dispatches on its
				// flag extra.
				filter.addAction(CldPndCarMapDownloadMgr.getInstance().Broadcast);
				try {
					if (myReceiver != null)
						getContext().registerReceiver(myReceiver, filter);
				} catch (IllegalArgumentException e) {
					throw e;
				}
			}
		};
		mUIRunnable.run();
		// Captured once; startSleepTask scales it back up each time it restores brightness.
		maxLight = getLightness();
		getRootView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				startSleepTask();
				return false;
			}
		});

	}

	/**
	 * Runs when the bind from initData completes: stores the service in the static field, requests
	 * MDMAPLST if the file is missing and refreshes the list. On wifi it then resumes downloads if
	 * any are pending; off wifi it pauses them all unless isCanNotWifiDownload is set.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			CldLog.d(TAG,"---onServiceDisconnected---");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			CldLog.d(TAG,"----onServiceConnected----");
			CldPndCarMapDlService.LocalBinder binder = (CldPndCarMapDlService.LocalBinder) service;
			downLoadService = binder.getSetvice();
			if (downLoadService != null) {
				downloadMDMAPLST(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
			}
			refreshAdapterOnUIThread(true);

			if (CldPhoneNet.isWifiConnected()) {
				if (CldPndCarMapDownloadMgr.getInstance()
						.getDownloadingSize() > 0) {
					// Goes through detectOtherDLTask, which may first ask the user to stop another
					// kind of download or an older map version.
					detectOtherDLTask(null,AUTO_DOWNLOAD);
				}
			} else {
				if (!CldPndCarMapDownloadMgr.getInstance().isCanNotWifiDownload) {
					allPause();
					refreshAdapterOnUIThread(false);
				}
			}
		}
	};

	/**
	 * Builds the path as app path + "/" + upper-cased version + "/MDMAPLST.CLD"; for example,
	 * version "abc" under app path P gives P/ABC/MDMAPLST.CLD. The service is asked to download
	 * only when the file is absent, so downLoadService must be set and mapver non-null before the
	 * call.
	 */
	public static void downloadMDMAPLST(String mapver) {
		String topDirectory = CldNvBaseEnv.getAppPath() + "/";
		String fileName = topDirectory + mapver.toUpperCase() + "/MDMAPLST.CLD";
		File file = new File(fileName);
		if (file.exists()) {
			CldPndCarMapDownloadMgr.getInstance().trace("file.exists");
		} else {
			downLoadService.downloadMDMAPLST(fileName);
		}
	}

	/**
	 * Matches the chosen item by its text against string resources and one literal, so the menu
	 * arrays and these strings must stay in step. Start or continue only acts for status 2, 8 or
	 * 2048 and needs a network: on wifi it proceeds at once, on other networks only after the
	 * traffic prompt, and with no network it shows a toast.
	 */
	private void menuItemClick(String[] menuitems, int which, final CldCarMapBean dlTaskInfo) {
		String item = menuitems[which];
		if (item.equals(resources
				.getString(R.string.start_download))
				|| item.equals(resources
						.getString(R.string.continue_download))
				|| item.equals("继续解压")) {

			if (2 == dlTaskInfo
					.getStatus()
					|| 8 == dlTaskInfo
							.getStatus()
					|| 2048 == dlTaskInfo
							.getStatus()) {
				if (CldPhoneNet.isNetConnected()) {
					if (CldPhoneNet.isWifiConnected()) {
						if (downLoadService != null) {
							detectOtherDLTask(dlTaskInfo, CONTINUE_DOWNLOAD);
						}
					} else {
						mobileNetworkPrompt(new PromptDialogListener() {
							@Override
							public void onSure() {
								if (downLoadService != null) {
									detectOtherDLTask(dlTaskInfo, CONTINUE_DOWNLOAD);
								}
							}

							@Override
							public void onCancel() {
							}
						});
					}
				} else {
					Toast.makeText(getContext(),
							R.string.common_network_abnormal,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (item.equals(resources
				.getString(R.string.pause_download))) {
			// Pause only acts for status 4 or 1: status 4 stops the task on a worker behind a
			// progress dialog, and status 1 calls stopCarMapDLTask directly on this thread.
			// Without a bound service a pause-failed toast appears.
			if (4 == dlTaskInfo
					.getStatus()
					|| 1 == dlTaskInfo
							.getStatus()) {
				if (downLoadService != null) {
					if (4 == dlTaskInfo
							.getStatus()) {
						CldProgress.showProgress(R.string.please_later);
						CldTask.execute(new Runnable() {
							public void run() {
								if (downLoadService != null) {
									downLoadService
											.stopCarMapDLTask(dlTaskInfo);
								}
								CldProgress.cancelProgress();
							}
						});
					} else {
						downLoadService.stopCarMapDLTask(dlTaskInfo);
					}
				} else {
					Toast.makeText(getContext(),
							resources.getString(R.string.map_pause_fail),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (item.equals(resources
				.getString(R.string.delete))) {
			// Shared beans are never deleted here; other beans need the manager's isCanDelete, and
			// after confirmation the deletion runs on a worker.
			if (dlTaskInfo.isShare()) {
				CldPromptDialog.createPromptDialog(getContext(), "",
						"数据不能删除,请在手机离线地图删除！", "确定", null, null);
			} else if (CldPndCarMapDownloadMgr.getInstance().isCanDelete(
					dlTaskInfo)) {
				PromptDialogListener dialogListener = new PromptDialogListener() {
					@Override
					public void onSure() {
						CldProgress.showProgress(R.string.please_later);
						CldTask.execute(new Runnable() {
							public void run() {
								downLoadService.deletCarMapDLTask(dlTaskInfo);
								CldProgress.cancelProgress();
							}
						});
					}

					@Override
					public void onCancel() {
					}
				};
				CldPromptDialog.createPromptDialog(getContext(), -1,
						R.string.map_download_manage_delete_content,
						R.string.delete, R.string.cancel, dialogListener);
			} else {
				CldPromptDialog.createPromptDialog(getContext(), "",
						"基础核心包不能删除!", "知道了", null, null);
			}
		}
	}

	/**
	 * Stops the service downloader on a worker; the log line runs at once, before the worker
	 * finishes.
	 */
	public void stopChooseList() {
		CldProgress.showProgress(R.string.please_later);
		CldProgress.setOnkeyDown(false);
		CldTask.execute(new Runnable() {

			@Override
			public void run() {
				downLoadService.stopDownloader();
				CldProgress.cancelProgress();
			}
		});

		CldLog.d(
				"CarMapManageAdapter",
				"stopChooseList"
						+ mStopChooseList.size());
	}

	/**
	 * Clears the manager's cached task object and queues a list refresh before asking the service
	 * to add tasks; because the refresh is posted, on the main thread it runs after this method
	 * returns.
	 */
	public void startChooseList() {
		CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
		refreshAdapterOnUIThread(false);
		downLoadService.addCarMapDLTask();
		CldLog.d("CarMapManageAdapter", "startChooseList");
	}

	/**
	 * Every start request passes through here. If another kind of download is active
	 * (currentDownloadDataType not 0 or 3), showOtherDLPrompt asks the user to stop it. Otherwise,
	 * if a previous map version is recorded, non-empty and different from the current one, a
	 * dialog offers to stop that version's downloads first. Only with neither conflict does the
	 * request run directly: ALLDOWNLOAD calls allDownload, CONTINUE_DOWNLOAD starts the task,
	 * AUTO_DOWNLOAD auto-starts, and ALLUPDATE does nothing.
	 */
	private void detectOtherDLTask(final CldCarMapBean dlTaskInfo,
			final String downloadState) {
		if (CldDownloadStatusUtil.currentDownloadDataType != 0
				&& CldDownloadStatusUtil.currentDownloadDataType != 3) {
			showOtherDLPrompt(CldDownloadStatusUtil.currentDownloadDataType,dlTaskInfo,downloadState);
		} else if (!CldPndCarMapDownloadMgr.getInstance().mCarMapVersion
				.equals(CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion) && !TextUtils.isEmpty(CldPndCarMapDownloadMgr
				.getInstance().mLastDownloadMapVersion)) {

			String downloadDataStr = getResources().getString(R.string.download_tips);
			CldPromptDialog.createPromptDialog(getContext(), "",
					downloadDataStr, "继续下载", "以后再说",
					new PromptDialogListener() {
						@Override
						public void onSure() {
							CldPromptDialog.canclePromptDialog();
							CldProgress.showProgress(R.string.please_later);
							CldTask.execute(new Runnable() {
								public void run() {
									CldPndCarMapDownloadMgr
											.getInstance()
											.stopCarMapDownloadByVersion(
													CldPndCarMapDownloadMgr
															.getInstance().mLastDownloadMapVersion);
									// allDownload shows dialogs and toasts, so from this worker it
									// goes through postAllDownload to the main looper.
									if (downloadState.equals(ALLDOWNLOAD)) {
										postAllDownload();
									} else if (downloadState
											.equals(CONTINUE_DOWNLOAD)) {
										// A task numbered "1" is started directly; any other goes
										// through downloadContinue, which may start task "1"
										// first.
										if (!dlTaskInfo.getNo().equals("1")) {
											downloadContinue(dlTaskInfo);
										} else {
											downLoadService
													.startCarMapDLTask(
															dlTaskInfo,
															false);
										}
									} else if (downloadState
											.equals(AUTO_DOWNLOAD)) {
										downLoadService
												.autoStartMapDLTask();
									}

									CldProgress.cancelProgress();
								}

							});

						}

						@Override
						public void onCancel() {
							// Declining an automatic resume pauses all car-map tasks instead.
							if (downloadState.equals(AUTO_DOWNLOAD)) {
								allPause();
							}
						}
					});
		} else if (downloadState.equals(ALLDOWNLOAD)) {
			allDownload();
		} else if (downloadState.equals(ALLUPDATE)) {

		} else if (downloadState.equals(CONTINUE_DOWNLOAD)) {
			if (!dlTaskInfo.getNo().equals("1")) {
				downloadContinue(dlTaskInfo);
			} else {
				downLoadService.startCarMapDLTask(
						dlTaskInfo, false);
			}
		} else if (downloadState.equals(AUTO_DOWNLOAD)) {
			downLoadService.autoStartMapDLTask();
		}

	}
	
	/**
	 * Types 1, 2 and 4 use the same tip text, and any other type leaves it empty. On confirmation
	 * the worker stops the other download (type 1 via CldJvDownloadUtil, 2 via CldPndDataDLUtil, 4
	 * via CldMapmgrUtil) and then performs the request. Here AUTO_DOWNLOAD calls addCarMapDLTask
	 * rather than autoStartMapDLTask, and ALLUPDATE does nothing.
	 */
	private void showOtherDLPrompt(final int type, final CldCarMapBean dlTaskInfo, final String downloadState){
		String downloadDataStr = "";
		if (type == 1){
			downloadDataStr = getResources().getString(R.string.download_tips);
		} else if (type == 2) {
			downloadDataStr = getResources().getString(R.string.download_tips);
		} else if (type == 4) {
			downloadDataStr = getResources().getString(R.string.download_tips);
		}
		CldPromptDialog.createPromptDialog(getContext(), "",
				downloadDataStr, "继续下载", "以后再说",
				new PromptDialogListener() {
					@Override
					public void onSure() {
						CldPromptDialog.canclePromptDialog();
						CldProgress.showProgress(R.string.please_later);
						CldTask.execute(new Runnable() {
							public void run() {
								if (type == 1){
									CldJvDownloadUtil.stopHudJvDownload();
								} else if (type == 2) {
									CldPndDataDLUtil.stopPndDataDL();
								} else if (type == 4) {
									CldMapmgrUtil.stopOffMapDownLoad(false);
								}
								if (downloadState.equals(ALLDOWNLOAD)) {
									postAllDownload();
								} else if (!downloadState.equals(ALLUPDATE)) {
									if (downloadState.equals(CONTINUE_DOWNLOAD)) {
										if (!dlTaskInfo.getNo().equals("1")) {
											downloadContinue(dlTaskInfo);
										} else {
											downLoadService
													.startCarMapDLTask(
															dlTaskInfo,
															false);
										}
									} else if (downloadState
											.equals(AUTO_DOWNLOAD)) {
										downLoadService.addCarMapDLTask();
									}
								}
								
								CldProgress.cancelProgress();
							}
						});

					}

					@Override
					public void onCancel() {
						if (downloadState.equals(AUTO_DOWNLOAD)) {
							allPause();
						}
					}
				});
	}

	/**
	 * Looks for task number "1" among the manager's paused and failed tasks. If it is found, the
	 * requested task is set to status 1 and both are started, task "1" first; otherwise the
	 * requested task is set to status 4 and started alone. Example: continuing task "5" while task
	 * "1" is paused starts "1", then "5" with status 1.
	 */
	public void downloadContinue(CldCarMapBean dlTaskInfo) {

		boolean isDownlodCountry = false;
		CldCarMapBean countryInfo = null;
		List<CldCarMapBean> taskList = new ArrayList<CldCarMapBean>();
		taskList.addAll(CldPndCarMapDownloadMgr.getInstance().getmPauseList());
		taskList.addAll(CldPndCarMapDownloadMgr.getInstance().getmFailList());
		for (CldCarMapBean task : taskList) {
			if (task.getNo().equals("1")) {
				isDownlodCountry = true;
				countryInfo = task;
				break;
			}
		}
		if (isDownlodCountry) {
			dlTaskInfo.setStatus(1);
			downLoadService.startCarMapDLTask(countryInfo,
					false);
			downLoadService.startCarMapDLTask(dlTaskInfo,
					false);

		} else {
			dlTaskInfo.setStatus(4);
			downLoadService.startCarMapDLTask(dlTaskInfo,
					false);
		}
	}

	/**
	 * Unpacks the manager's snapshot by fixed index: 0 into mTaskList, 1 to 4 into the
	 * downloading, wait, pause and fail lists, 6 into mZipList, 7 into mDownloadedList, and 8 to
	 * 10 into the three maps; index 5 is not read. These indexes must match the layout of the
	 * array from getTaskList. Widgets are updated, so this must run on the main thread.
	 */
	public void updateTaskList(boolean updateNow) {
		Object[] tasks = CldPndCarMapDownloadMgr.getInstance()
				.getTaskList();
		// Cleared before the null check, so a null snapshot leaves no groups and refreshLayer
		// shows the empty layer, while the old lists and maps are passed to the adapter again.
		mProvinces.clear();
		if (tasks != null) {
			mTaskList = (List<CldCarMapBean>) tasks[0];
			mDownloadingList = (List<CldCarMapBean>) tasks[1];
			mWaitList = (List<CldCarMapBean>) tasks[2];
			mPauseList = (List<CldCarMapBean>) tasks[3];
			mFailList = (List<CldCarMapBean>) tasks[4];
			mZipList = (List<CldCarMapBean>) tasks[6];
			mDownloadedList = (List<CldCarMapBean>) tasks[7];
			mNumofVerHashMap = (HashMap<String, Integer>) tasks[8];
			mMapMgrHashMap = (HashMap<String, List<CldCarMapProvince>>) tasks[9];
			mTotalNumofVerHashMap = (HashMap<String, Integer>) tasks[10];
			if (mMapMgrHashMap != null) {
				Set<Map.Entry<String, List<CldCarMapProvince>>> mapSet = mMapMgrHashMap
						.entrySet();
				if (mapSet != null) {
					mProvinces.clear();
					// Province lists from every map entry are concatenated in the map's iteration
					// order; null lists are skipped.
					for (Iterator<Map.Entry<String, List<CldCarMapProvince>>> it = mapSet
							.iterator(); it.hasNext();) {
						Map.Entry<String, List<CldCarMapProvince>> entry = it
								.next();
						if (entry.getValue() != null) {
							mProvinces.addAll(entry.getValue());
						}
					}
				}
			}
		}

		mCarMapAdapter.updateListView(mNumofVerHashMap, mMapMgrHashMap,
				mTotalNumofVerHashMap, updateNow);
		refreshBottomControl();
		refreshNetState();
		refreshLayer();

	}

	/**
	 * Callable from any thread: the update is posted to the main looper and dropped if the adapter
	 * does not exist yet; updateNow is passed through to updateListView.
	 */
	public void refreshAdapterOnUIThread(final boolean updateNow) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (mCarMapAdapter != null) {
					updateTaskList(updateNow);
				}

			}
		});
	}

	/**
	 * Network type 2 shows the wifi tip in green, 0 shows the no-network text with a highlighted
	 * link and a click handler, and any other type shows the non-wifi tip in red. In E mode with a
	 * bound service, the service's speed divided by 1024 is appended with "KB/s".
	 */
	private void refreshNetState() {
		// Cleared first so that only the no-network state leaves the label clickable; that click
		// reaches HMIOnCtrlClickListener, which opens the network settings.
		lblPrompt.setOnClickListener(null);
		String prompt = null;
		HFImageWidget imgBGPrompt = getImage("imgBGPrompt");
		int networkType = CldPhoneNet.getNetworkType();
		switch (networkType) {
			case 2:
				prompt = resources.getString(R.string.map_wifi_net_tips);
				if (CldNvBaseEnv.isEMode() && downLoadService != null) {
					prompt = prompt + "(" + downLoadService.getDownloadSpeed()
							/ 1024 + "KB/s)";
				}
				imgBGPrompt.setImageDrawable(null);
				((ImageView) imgBGPrompt.getObject()).setBackgroundColor(Color
						.rgb(255, 255, 255));
				lblPrompt.setText(prompt);
				((TextView) lblPrompt.getObject()).setTextColor(Color.rgb(0,
						190, 58));
				break;
			case 0:
				lblPrompt.setText(resources.getString(R.string.map_no_net));
				Spannable mReverseGeoSpa = CldModeUtils.formateName(getContext()
						.getResources().getColor(R.color.steelblue), "去设置>>",
						lblPrompt.getText().toString(), true);
				((TextView) lblPrompt.getObject()).setText(mReverseGeoSpa);
				((TextView) lblPrompt.getObject()).setTextColor(Color.rgb(80,
						127, 255));
				imgBGPrompt.setImageDrawable(null);
				((ImageView) imgBGPrompt.getObject()).setBackgroundColor(Color
						.rgb(255, 255, 255));
				lblPrompt.setOnClickListener(listener);
				break;
			default:
				prompt = resources.getString(R.string.map_not_wifi_net_tips);
				if (CldNvBaseEnv.isEMode() && downLoadService != null) {
					prompt = prompt + "(" + downLoadService.getDownloadSpeed()
							/ 1024 + "KB/s)";
				}
				imgBGPrompt.setImageDrawable(null);
				((ImageView) imgBGPrompt.getObject()).setBackgroundColor(Color
						.rgb(255, 255, 255));
				lblPrompt.setText(prompt);
				((TextView) lblPrompt.getObject()).setTextColor(Color.rgb(255,
						88, 88));
				break;
		}
	}

	/**
	 * Download-all is enabled when the manager counts tasks that are not downloading; pause-all is
	 * enabled when some are downloading and no unzip is in progress.
	 */
	private void refreshBottomControl() {
		if (CldPndCarMapDownloadMgr.getInstance()
				.getUnDownloadingSize() > 0) {
			btnAllDownload.setEnabled(true);
			btnAllDownload.setSelected(true);
		} else {
			btnAllDownload.setEnabled(false);
			btnAllDownload.setSelected(false);
		}

		if (CldPndCarMapDownloadMgr.getInstance()
				.getDownloadingSize() > 0 && !mIsZip) {
			btnAllPuase.setEnabled(true);
			btnAllPuase.setSelected(true);
		} else {
			btnAllPuase.setEnabled(false);
			btnAllPuase.setSelected(false);
		}
	}

	/**
	 * With no province groups the empty layer replaces both the list and the bottom bar.
	 */
	public void refreshLayer() {
		if (mProvinces.size() == 0) {
			layNone.setVisible(true);
			layList.setVisible(false);
			layBottom.setVisible(false);
		} else {
			layNone.setVisible(false);
			layList.setVisible(true);
			layBottom.setVisible(true);
		}
		if (mBooleanChoose) {
			mLayDelete.setVisible(true);
		} else {
			mLayDelete.setVisible(false);
		}
	}

	/** 刷新删除按钮 */
	public void refreshDeleteButton(int size) {
		if (size > 0) {
			mBtnDelete.setEnabled(true);
		} else {
			mBtnDelete.setEnabled(false);
		}
	}

	/**
	 * Stops every task on a worker; with no bound service it only shows and hides the progress
	 * dialog.
	 */
	private void allPause() {
		CldProgress.showProgress(R.string.please_later);
		CldTask.execute(new Runnable() {
			public void run() {
				if (downLoadService != null) {
					downLoadService.stopAllCarMapDLTask();
				}
				CldProgress.cancelProgress();
			}
		});
	}

	/**
	 * Must run on the main thread because it shows toasts and dialogs. On wifi it starts at once,
	 * on another network after the traffic prompt, and with no network it shows a toast. The
	 * worker checks the previous-version conflict again and, if one exists, sends message 2 so
	 * mHandler builds the dialog instead of the worker.
	 */
	private void allDownload() {
		if (CldPhoneNet.isNetConnected()) {
			if (CldPhoneNet.isWifiConnected()) {
				if (downLoadService != null) {
					CldProgress.showProgress(R.string.please_later);
					CldProgress.setOnkeyDown(false);
					CldTask.execute(new Runnable() {
						public void run() {
							if (downLoadService != null) {
								if (!CldPndCarMapDownloadMgr.getInstance().mCarMapVersion
										.equals(CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion) && !TextUtils.isEmpty(CldPndCarMapDownloadMgr
										.getInstance().mLastDownloadMapVersion)) {
									mHandler.sendEmptyMessage(2);
								} else {
									downLoadService.startAllCarMapDLTask();
								}
							}
							CldProgress.cancelProgress();
						}
					});
				}
			} else {
				mobileNetworkPrompt(new PromptDialogListener() {
					@Override
					public void onSure() {
						CldProgress.showProgress(R.string.please_later);
						CldProgress.setOnkeyDown(false);
						CldTask.execute(new Runnable() {
							public void run() {
								if (downLoadService != null) {
									if (!CldPndCarMapDownloadMgr.getInstance().mCarMapVersion
											.equals(CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion) && !TextUtils.isEmpty(CldPndCarMapDownloadMgr
											.getInstance().mLastDownloadMapVersion)) {
										mHandler.sendEmptyMessage(2);
									} else {
										downLoadService.startAllCarMapDLTask();
									}
								}
								CldProgress.cancelProgress();
							}
						});
					}

					@Override
					public void onCancel() {
					}
				});
			}
		} else {
			Toast.makeText(getContext(), R.string.common_network_abnormal,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lets worker threads reach allDownload on the main looper.
	 */
	private void postAllDownload() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				allDownload();
			}
		});
	}

	private void mobileNetworkPrompt(PromptDialogListener dialogListener) {
		CldPromptDialog.createPromptDialog(getContext(), null,
				resources.getString(R.string.map_consumption_traffic_tips),
				resources.getString(R.string.continue_item),
				resources.getString(R.string.cancel), dialogListener);
	}

	/**
	 * Runs UI work requested by workers, plus the dim timer: 1 dims to brightness 1 of 255; 2
	 * shows the old-version dialog, then stops that version and starts all tasks; 3 cancels choose
	 * mode; 4 hides the progress dialog; 5 disables the delete button.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Drops any other queued dim message so one timer produces one dim.
				removeMessages(1);
				setLight(getActivity(), 1);
			} else if (msg.what == 2) {
				String downloadDataStr = getResources().getString(
						R.string.download_tips);
				CldPromptDialog.createPromptDialog(getContext(), "",
						downloadDataStr, "继续下载", "以后再说",
						new PromptDialogListener() {
							@Override
							public void onSure() {
								CldPromptDialog.canclePromptDialog();
								CldProgress.showProgress(R.string.please_later);
								CldTask.execute(new Runnable() {
									public void run() {
										CldPndCarMapDownloadMgr
												.getInstance()
												.stopCarMapDownloadByVersion(
														CldPndCarMapDownloadMgr
																.getInstance().mLastDownloadMapVersion);
										downLoadService
												.startAllCarMapDLTask();
										CldProgress.cancelProgress();
									}
								});
							}

							@Override
							public void onCancel() {
							}
						});
			} else if (msg.what == 3) {
				mCarMapAdapter.cancel();
			} else if (msg.what == 4) {
				CldProgress.cancelProgress();
			} else if (msg.what == 5) {
				refreshDeleteButton(0);
			}

		};
	};

	/**
	 * Dispatches on the "flag" extra; a missing extra reads as -1 and falls to the default. Flags
	 * 101, 105 and 102 refresh with updateNow true; 100, 104, 106, 107 and 108 refresh with false,
	 * with 108 first calling getMDMAPLSTInfo.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CldLog.d("onReceive");
			switch (intent.getIntExtra("flag", -1)) {
			case 100:
			case 104:
			case 106:
			case 107:
				refreshAdapterOnUIThread(false);
				break;
			case 101:
			case 105:
				refreshAdapterOnUIThread(true);
				break;
			case 102:// 网络改变
				refreshNetState();
				refreshAdapterOnUIThread(true);
				break;
			case 108:
				CldPndCarMapDownloadMgr.getInstance().getMDMAPLSTInfo();
				refreshAdapterOnUIThread(false);
				break;
			case 110:// 正在解压
				// The unzip state is kept both on the adapter and in mIsZip, which
				// refreshBottomControl reads.
				mCarMapAdapter.mIsZiping = true;
				mIsZip = true;
				refreshBottomControl();
				break;
			case 111:// 解压结束
				mIsZip = false;
				mCarMapAdapter.mIsZiping = false;
				refreshBottomControl();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Delete bar layer; assigned in initLayers and shown by refreshLayer only in choose mode.
	 */
	private HFLayerWidget mLayDelete;

	/**
	 * On release of the back key, choose mode is cancelled, and the mode only closes while no
	 * progress dialog is showing, so a running worker keeps the screen open. Returns false in
	 * every case.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpWidgetEventArgument) {
		if (hpWidgetEventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& hpWidgetEventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				&& hpWidgetEventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			if (mBooleanChoose) {
				mCarMapAdapter.cancel();
			}
			if (!CldProgress.isShowProgress())
				HFModesManager.returnMode();
			return false;
		}
		return false;
	}

	/**
	 * Refreshes the list, asks the service for the map list when bound, keeps the screen on and
	 * restarts the dim timer; onPause undoes the last two.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CldLog.d("onResume");
		refreshAdapterOnUIThread(false);// 下载列表数据
		getMapList();
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startSleepTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopSleepTask();
	}

	/**
	 * Takes a brightness on a 0-255 scale and stores it divided by 255 in the window; for example,
	 * 1 gives about 0.0039 and -255 gives -1, which on Android means follow the system brightness.
	 */
	void setLight(Activity activity, int brightness) {
		currentLight = brightness;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = currentLight / 255;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Returns the window's own override rather than the system value, so it is negative when the
	 * window sets none.
	 */
	float getLightness() {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		return lp.screenBrightness;
	}

	void startSleepTask() {

		// maxLight is read once in initData from the window attributes (0-1). It is scaled to
		// 0-255 here before setLight divides it by 255.
		setLight(getActivity(), (int) (maxLight * 255));
		mHandler.removeMessages(1);
		// Message 1 dims the screen after 60 seconds; each new call pushes that moment back.
		mHandler.sendEmptyMessageDelayed(1, DENYTIME);
	}

	/**
	 * Cancels the pending dim and sets -255, which becomes -1 after scaling and hands brightness
	 * back to the system.
	 */
	void stopSleepTask() {

		mHandler.removeMessages(1);
		setLight(getActivity(), -255);
	}

	/**
	 * Restores brightness and cancels the timer when the mode closes, as onPause does.
	 */
	@Override
	protected boolean onClose() {
		stopSleepTask();
		return super.onClose();
	}

	public void setCarMapListClickListener(
			ICarMapListClickListener mCarMapClickListener) {
		this.mCarMapClickListener = mCarMapClickListener;
	}

    /**
     * Does nothing while no service is bound.
     */
    private void getMapList() {
        if(null != downLoadService) {
            downLoadService.getMapList();
        }
    }

    /**
     * Layout file whose widgets initLayers and initControls bind by name.
     */
    @Override
	protected String getModeName() {
		return "D2.lay";
	}

}
