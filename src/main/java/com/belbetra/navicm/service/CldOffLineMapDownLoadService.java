/*
 * Keeps static lists of offline map entries and map download tasks copied from CnvMapMgr, feeds
 * one file at a time to CldDownloader, and shows progress in a foreground notification. Public
 * operations (create, start, stop, delete, update) change task state in CnvMapMgr, then addDLTask
 * asks CnvMapMgr for its current file and submits it to the downloader on a worker thread.
 * Downloader callbacks go through handler: it polls every two seconds, writes progress back with
 * updateDLFileInfo and queues the next file. Task status callbacks from CnvMapMgr go through
 * downloadManageHandler, which updates the map status, rebuilds the lists and broadcasts.
 * isOperation, set only through queued messages, holds back those per-callback rebuilds while a
 * bulk operation runs.
 */
package com.belbetra.navicm.service;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CldRateInfo;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.kclan.download.OnCldDownloadTaskStatusListener;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrListener;
import com.belbetra.mapmgr.JIntObject;
import com.belbetra.navicm.activity.NaviOneActivity;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldOffLineMapHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnAlertSelectId so the completion dialog shown from handler reports its button click
 * back through onDialogItemClick.
 */
public class CldOffLineMapDownLoadService extends Service implements
		HMIModeUtils.OnAlertSelectId {
	private static String TAG = "CldOffLineMapDownLoadService";
	/**
	 * Built by getMapList. Slot 0 is a placeholder that setCurrentCity may replace. After it, each
	 * top-level map comes after its own children. updateCityMapList replaces entries in place.
	 */
	private static List<CnvMapInfo> groups = new ArrayList<CnvMapInfo>();
	/**
	 * Cleared and refilled on each getSelfAndChildMapByDistNo call, so every caller holding the
	 * returned reference sees the latest contents.
	 */
	private static List<CnvMapInfo> childs = new ArrayList<CnvMapInfo>();

	/**
	 * Holds every task in display order after forDlTaskListSort runs: downloading, waiting,
	 * paused, status 32, status 64, then completed tasks in reverse. Rebuilt and edited only
	 * inside objLock.
	 */
	public static List<CnvMapDLTaskInfo> dlTaskInfos = new ArrayList<CnvMapDLTaskInfo>();

	/**
	 * The per-status lists filled from dlTaskInfos by forDlTaskListSort: status 4 goes here, 1 to
	 * waitingList, 2 or 8 to pauseList, 16 to completeList, 64 to updateList and 32 to
	 * dlhasnewlist.
	 */
	private static List<CnvMapDLTaskInfo> downdloadingList = new ArrayList<CnvMapDLTaskInfo>();
	private static List<CnvMapDLTaskInfo> waitingList = new ArrayList<CnvMapDLTaskInfo>();
	private static List<CnvMapDLTaskInfo> completeList = new ArrayList<CnvMapDLTaskInfo>();
	private static List<CnvMapDLTaskInfo> pauseList = new ArrayList<CnvMapDLTaskInfo>();
	private static List<CnvMapDLTaskInfo> updateList = new ArrayList<CnvMapDLTaskInfo>();
	private static List<CnvMapDLTaskInfo> dlhasnewlist = new ArrayList<CnvMapDLTaskInfo>();
	/**
	 * Both stay null while no notification is posted. Several paths treat notificationManager ==
	 * null as "no progress notification yet".
	 */
	private Notification notification;
	public NotificationManager notificationManager;
	/**
	 * Message code on handler that makes it call addDLTask. It must stay distinct from handler's
	 * DOWNLOAD_* codes 0, 1, 4 and 5.
	 */
	private final int ADD_DL_TASK = 1001;
	/**
	 * These values go under the FLAG extra of the broadcast sent by sendBroadcast(int).
	 */
	public static final int DOWNLOAD_UPDATE = 100;
	public static final int DOWNLOAD_COMPLETE = 101;
	public static final int NET_CHANGE = 102;
    public static final int APP_RESTART = 103;
    public static final int DOWNLOAD_FAIL = 104;
	public static final String FLAG = "flag";

	/**
	 * Number of the map whose file addDLTask last asked CnvMapMgr for. It is null when no file is
	 * current, and both downloader callbacks ignore events while it is empty.
	 */
	public static String currentDistNo = null;

	public CnvMapMgr cnvMapMgr = null;
	private IBinder mBinder = null;
	/**
	 * Passed in and read back through a JIntObject by addDLTask, then given to updateDLFileInfo so
	 * progress is written to the same file.
	 */
	private Integer currentFileIdx = -1;

	/**
	 * Set to the average of recent speed samples by OnTaskInfoObtained, and divided by 1024 before
	 * getSpeedDes formats it.
	 */
	public long mCurSpeed;
	private RemoteViews contentView = null;

	private static String recommendCity = null;
	private static String recommendProvince = null;
	/**
	 * Guards the rebuild of dlTaskInfos and the sub-lists in getTaskList, forDlTaskListSort and
	 * updateDownloadList.
	 */
	private static Object objLock = new Object();

	/**
	 * Reset to null when the completion dialog reports a click.
	 */
	public static Dialog appRestartDialog = null;

	/**
	 * Changed only when downloadManageHandler processes a START_DOWNLOAD or STOP_DOWNLOAD message.
	 * It therefore brackets the status messages queued between those two posts.
	 */
	private boolean isOperation = false;

	/**
	 * mTotalSpeed and mTotalSpeedNum hold a running sum and sample count for the speed average.
	 * mSerialNoSpeedNum counts consecutive samples below 1024.
	 */
	private long mTotalSpeed = 0;
	private long mTotalSpeedNum = 0;
	private long mSerialNoSpeedNum = 0;

	/**
	 * -2 marks a network type not yet sampled. mTotalUpdateNum counts info callbacks between two
	 * network and rate checks.
	 */
	private int mlastTimeNetType = -2;
	private int mTotalUpdateNum = 0;

	/**
	 * Download rate snapshot. It is null until the first periodic check in OnTaskInfoObtained.
	 */
	private CldRateInfo mCurRate = null;
	/**
	 * The order matters. recommendProvince must be read before getMapList, because setCurrentCity
	 * uses it to fill slot 0 of groups. Both listeners are registered, and the lists are loaded,
	 * before any client can bind.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		CldLog.d(TAG, "--------onCreate()---------");
		mBinder = new LocalBinder();
		if (cnvMapMgr == null) {
			cnvMapMgr = CnvMapMgr.getInstance();
			cnvMapMgr.setMapMgrListener(cnvMapMgrListener);
		}
		recommendCity = CldLocationManager.getInstance().getLocationCity();
		recommendProvince = CldLocationManager.getInstance()
				.getLocationProvince();
		getMapList();
		getTaskList();
		CldDownloader.getInstance().setDownloadTaskStatusListener(
				cldDownloadTaskStatusListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		CldLog.d(TAG, "--------onBind()---------");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		CldLog.d(TAG, "--------onUnbind()---------");
		return super.onUnbind(intent);
	}

	/**
	 * 本地服务
	 * 
	 */
	public class LocalBinder extends Binder {
		/**
		 * Hands the service instance to clients bound in the same process, so they can call its
		 * public methods directly.
		 */
		public CldOffLineMapDownLoadService getSetvice() {
			return CldOffLineMapDownLoadService.this;
		}
	}

	/**
	 * 创建地图下载任务
	 * 
	 * @param distNo
	 *            地图编号
	 * @return 成功:Err_None(000)， 失败：错误码
	 */
	public int createMapDLTask(String distNo) {

		// Returns -1 for an empty distNo. Task "0" is handled first: when it exists with status 2
		// or 8, it is restarted, and if it then becomes the current file it is submitted. The
		// requested task is created afterwards, unless it is "0" itself.
		int result = -1;

		if (!TextUtils.isEmpty(distNo)) {
			CnvMapDLTaskInfo out_mapDLTaskInfo = new CnvMapDLTaskInfo();
			if (CnvMapMgr.getInstance().getMapDLTaskByNo("0",
					out_mapDLTaskInfo) == 0) {
				if (2 == out_mapDLTaskInfo.Status
						|| 8 == out_mapDLTaskInfo.Status) {
					result = CnvMapMgr.getInstance().startMapDLTask("0", false);
					String downFileNo = getCurDownFileDistNo();

					if (!TextUtils.isEmpty(downFileNo)
							&& downFileNo.equals("0")) {
						addDLTask();
					}
					// When distNo is "0", the task already exists, so the result of restarting it
					// is returned.
					if (!distNo.equals(out_mapDLTaskInfo.DistNo)) {
						result = CnvMapMgr.getInstance().createMapDLTask(
								distNo);
					}
				} else {
					// No file is current, so a successful create (result 0) lets addDLTask submit
					// whatever CnvMapMgr now reports as current.
					if (getCurDownFileDistNo() == null) {
						result = CnvMapMgr.getInstance().createMapDLTask(
								distNo);
						if (result == 0) {
							addDLTask();
						}
					} else {
						// A file is already current. If no progress notification exists, addDLTask
						// resubmits that current file before the new task is created.
						if (notificationManager == null) {
							addDLTask();
						}
						result = CnvMapMgr.getInstance().createMapDLTask(
								distNo);
					}
				}
			} else {
				if (getCurDownFileDistNo() == null) {
					result = CnvMapMgr.getInstance().createMapDLTask(distNo);
					if (result == 0) {
						addDLTask();
					}
				} else {
					if (notificationManager == null) {
						addDLTask();
					}
					result = CnvMapMgr.getInstance().createMapDLTask(distNo);
				}
			}

			// The event always carries the map number. City and province are added only when
			// known. A failure while reading the network type is ignored, and the event is sent
			// without CMDL_MAP_NET.
			HashMap<String, String> evtParam = new HashMap<String, String>();
			evtParam.put("CMDL_MAP_CREATE_NO", distNo);
			String city = CldLocationManager.getInstance()
					.getLocationCity();
			String prov = CldLocationManager.getInstance()
					.getLocationProvince();

			if (!TextUtils.isEmpty(city)) {
				evtParam.put("CMDL_MAP_CITY", city);
			}
			if (!TextUtils.isEmpty(prov)) {
				evtParam.put("CMDL_MAP_PROV", prov);
			}
			try
			{
				int net = CldPhoneNet.getNetworkType();
				evtParam.put("CMDL_MAP_NET",
						new StringBuilder(String.valueOf(net)).toString());
			}catch( Exception e)
			{

			}
			
			NaviAppUtil.onUmengEvent("CMDL_MAP", evtParam);
		}
		// Runs even for an empty distNo. It refreshes the matching groups entry and regroups all
		// task lists.
		updateCityMapList(distNo);
		getTaskList();

		return result;
	}

	/**
	 * 删除地图下载任务
	 * 
	 * @param distNo
	 *            地图编号
	 * @param bBackup
	 *            是否保留本地地图
	 * @return 成功:Err_None(000)， 失败：错误码
	 */
	public int deleteMapDLTask(String distNo, boolean bBackup) {
		// If distNo is the downloader's current file, the downloader is cancelled first, and the
		// task is deleted only when cancel returns 0. Otherwise the nonzero cancel code is
		// returned. Either way the lists are rebuilt and addDLTask submits whatever file is
		// current next.
		JIntObject out_idx = new JIntObject(0);
		CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
		int result;
		String downFileNo = CnvMapMgr.getInstance().getCurDownFile(out_idx,
				out_DownFileInfo);
		if (downFileNo != null && downFileNo.equals(distNo)) {
			result = CldDownloader.getInstance().cancel();
			if (result == 0) {
				result = CnvMapMgr.getInstance().deleteMapDLTask(distNo,
						bBackup);
				if (result == 0) {
					updateCityMapList(distNo);
				}
			}
		} else {
			result = CnvMapMgr.getInstance().deleteMapDLTask(distNo, bBackup);
			if (result == 0) {
				updateCityMapList(distNo);
			}
		}

		getTaskList();
		// sendBroadcast also calls statreUpdate, so the notification is refreshed here before the
		// check below decides whether to remove it.
		sendBroadcast(DOWNLOAD_UPDATE);
		addDLTask();
		// Counts downloading, waiting and paused tasks. At zero the progress notification is
		// removed and the service leaves the foreground.
		if(getDownloadListNum() == 0){
			canelNotification();
		}else{
			statreUpdate();
		}
		return result;
	}

	/**
	 * 停止地图下载任务
	 * 
	 * @param distNo
	 *            地图编号
	 * @param bAuto
	 *            Auto start or no.
	 * @return 成功:Err_None(000)， 失败：错误码
	 */
	public int stopMapDLTask(String distNo, boolean bAuto) {

		// The result returned is that of the last stop call made, or -1 when no task matched.
		int result = -1;
		if (!TextUtils.isEmpty(distNo) && distNo.equals("0")) {

			List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();

			// For "0", every waiting task is stopped (in reverse order), followed by every
			// downloading task.
			for (int i = waitingList.size() - 1; i >= 0; i--) {
				cnvMapDLTaskInfos.add(waitingList.get(i));
			}
			cnvMapDLTaskInfos.addAll(downdloadingList);

			// Suppresses the per-status rebuild in downloadManageHandler while the loop runs. One
			// rebuild and one broadcast follow it.
			setisOperation(true);

			for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {
				// A status 4 task needs the downloader stopped before CnvMapMgr stops it. Tasks
				// with status 1 or 2 only need CnvMapMgr.
				if (cnvMapDLTaskInfos.get(i).Status == 4) {
					result = CldDownloader.getInstance().stop();
					if (result == 0) {

						result = CnvMapMgr.getInstance().stopMapDLTask(
								cnvMapDLTaskInfos.get(i).DistNo, bAuto);
					}
				} else if (cnvMapDLTaskInfos.get(i).Status == 2
						|| cnvMapDLTaskInfos.get(i).Status == 1) {
					result = CnvMapMgr.getInstance().stopMapDLTask(
							cnvMapDLTaskInfos.get(i).DistNo, bAuto);
				}
			}

			setisOperation(false);
			getTaskList();
			sendBroadcast(DOWNLOAD_UPDATE);
			return result;
		} else {
			// Stops a single task. No list rebuild and no broadcast happen in this branch.
			JIntObject out_idx = new JIntObject(0);
			CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
			String downFileNo = CnvMapMgr.getInstance().getCurDownFile(out_idx,
					out_DownFileInfo);
			// Stopping the current file halts the downloader first. After a successful stop,
			// addDLTask submits the next file CnvMapMgr reports.
			if (downFileNo != null && distNo.equals(downFileNo)) {
				result = CldDownloader.getInstance().stop();
				if (result == 0) {
					result = CnvMapMgr.getInstance().stopMapDLTask(distNo,
							bAuto);
					if (result == 0) {
						// 重新添加下载任务
						addDLTask();
					}
				}
			} else {
				result = CnvMapMgr.getInstance().stopMapDLTask(distNo, bAuto);
			}
		}

		return result;
	}

	/**
	 * Stops every waiting and downloading task and returns the result of the last CnvMapMgr stop
	 * call, or -1 when there were none. A final downloader stop runs after the broadcast.
	 */
	public int stopAllMapDLTask(boolean bAuto) {

		setisOperation(true);

		int result = -1;

		List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
		cnvMapDLTaskInfos.addAll(waitingList);
		cnvMapDLTaskInfos.addAll(downdloadingList);

		for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {

			if (4 == cnvMapDLTaskInfos.get(i).Status) {
				// A failed downloader stop is tried once more. If both tries return nonzero, that
				// task is not stopped in CnvMapMgr.
				if (CldDownloader.getInstance().stop() == 0) {

					result = CnvMapMgr.getInstance().stopMapDLTask(
							cnvMapDLTaskInfos.get(i).DistNo, bAuto);
				} else {
					if (CldDownloader.getInstance().stop() == 0) {
						result = CnvMapMgr.getInstance().stopMapDLTask(
								cnvMapDLTaskInfos.get(i).DistNo, bAuto);
					}
				}
			} else {
				result = CnvMapMgr.getInstance().stopMapDLTask(
						cnvMapDLTaskInfos.get(i).DistNo, bAuto);
			}
		}
		setisOperation(false);
		getTaskList();
		sendBroadcast(DOWNLOAD_UPDATE);
		CldDownloader.getInstance().stop();
		return result;
	}
	
	/**
	 * Resubmits the current file if something is downloading, then restarts every paused task
	 * through startMapDLTask, which puts task "0" first. Returns the result of the last start, or
	 * -1.
	 */
	public int startAllMapDLTask(boolean bAuto) {

		setisOperation(true);

		int result = -1;

		if (downdloadingList.size() != 0) {
			addDLTask();
		}

		List<CnvMapDLTaskInfo> cnvMapDLTaskInfos;

		// Iterates a copy of pauseList taken at this point, not the static list itself.
		if (pauseList.size() > 0) {
			cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
			cnvMapDLTaskInfos.addAll(pauseList);

			for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {
				if (cnvMapDLTaskInfos.get(i).Status == 2
						|| cnvMapDLTaskInfos.get(i).Status == 8) {
					result = startMapDLTask(cnvMapDLTaskInfos.get(i).DistNo,
							bAuto);
				}
			}
		}
		setisOperation(false);
		getTaskList();
		sendBroadcast(DOWNLOAD_UPDATE);
		return result;
	}
	
	/**
	 * 开始地图下载任务
	 * 
	 * @param distNo
	 *            地图编号
	 * @param bAuto
	 *            Auto start or not.
	 * @return 成功:Err_None(000)， 失败：错误码
	 */
	public int startMapDLTask(String distNo, boolean bAuto) {
		// Task "0" is always looked at first. Example: "0" has status 1 and distNo is "12". The
		// first test fails because the numbers differ, and the second matches. So "0" is started,
		// submitted if it is current, and then "12" is started.
		int result = -1;

		if (!TextUtils.isEmpty(distNo)) {

			CnvMapDLTaskInfo out_mapDLTaskInfo = new CnvMapDLTaskInfo();
			if (CnvMapMgr.getInstance().getMapDLTaskByNo("0",
					out_mapDLTaskInfo) == 0) {
				// The requested map is "0" and it already has status 4 or 1. 0 is returned and
				// nothing is called.
				if (distNo.equals(out_mapDLTaskInfo.DistNo)
						&& (4 == out_mapDLTaskInfo.Status || 1 == out_mapDLTaskInfo.Status)) {
					result = 0;
				} else if (2 == out_mapDLTaskInfo.Status || 1 == out_mapDLTaskInfo.Status) {
					CnvMapMgr.getInstance().startMapDLTask("0", bAuto);
					String downFileNo = getCurDownFileDistNo();

					if (!TextUtils.isEmpty(downFileNo)
							&& downFileNo.equals(out_mapDLTaskInfo.DistNo)) {
						addDLTask();
					}
					if (!distNo.equals(out_mapDLTaskInfo.DistNo)) {
						result = CnvMapMgr.getInstance().startMapDLTask(
								distNo, bAuto);
					}
				} else {
					// The downloader gets the task only if, after the start, CnvMapMgr reports it
					// as the current file.
					result = CnvMapMgr.getInstance()
							.startMapDLTask(distNo, bAuto);
					String downFileNo = getCurDownFileDistNo();

					if (!TextUtils.isEmpty(downFileNo)
							&& downFileNo.equals(distNo)) {
						addDLTask();
					}
				}
			} else {
				result = CnvMapMgr.getInstance().startMapDLTask(distNo, bAuto);
				
				String downFileNo = getCurDownFileDistNo();
				
				if (!TextUtils.isEmpty(downFileNo)
						&& downFileNo.equals(distNo)) {
					addDLTask();
				}
			}
		}

		return result;
	}

	/**
	 * 获取地图信息
	 * 
	 * @param distNo
	 *            地图编号
	 * @return CnvMapInfo
	 */
	public static CnvMapInfo getMapInfo(String distNo) {
		// Ignores the return code of the lookup, so an unknown number yields a CnvMapInfo with
		// default fields rather than null.
		CnvMapInfo cnvMapInfo = new CnvMapInfo();
		CnvMapMgr.getInstance().getMapInfo(distNo, cnvMapInfo);
		return cnvMapInfo;
	}

	/**
	 * 获取当前任务的文件编号
	 * 
	 * @return String
	 */
	public String getCurDownFileDistNo() {
		// The index and file info out-parameters are thrown away. Callers test the returned number
		// for null to learn whether any file is current.
		JIntObject out_idx = new JIntObject(-1);
		CnvDownFileInfo cnvDownFileInfo = new CnvDownFileInfo();
		return CnvMapMgr.getInstance().getCurDownFile(out_idx,
				cnvDownFileInfo);
	}

	/**
	 * 获取当前下载任务
	 * 
	 * @param distNo
	 *            文件编号
	 * @return
	 */
	public CnvMapDLTaskInfo getCurDownByDistNo(String distNo) {
		// Returns null only for an empty distNo. Otherwise it returns the filled object, and the
		// lookup's return code is ignored.
		CnvMapDLTaskInfo out_MapDLTask = null;
		if (!TextUtils.isEmpty(distNo)) {
			out_MapDLTask = new CnvMapDLTaskInfo();
			CnvMapMgr.getInstance().getMapDLTaskByNo(distNo, out_MapDLTask);
		}
		return out_MapDLTask;
	}

	/**
	 * 更新地图包
	 * 
	 * @param distNo
	 *            地图编号
	 * @return 成功:Err_None(000)， 失败：错误码
	 */
	public int updateMapTask(String distNo, int status) {
		// Acts only for status 64 or 32, the statuses forDlTaskListSort puts in updateList and
		// dlhasnewlist. It returns 0 when distNo is non-empty and -1 otherwise.
		int result = -1;

		if (64 == status || 32 == status) {
			if (!TextUtils.isEmpty(distNo)) {

				// For any map other than "0" and "-1", package "0" is checked before the requested
				// one.
				if (!distNo.equals("0") && !distNo.equals("-1")) {
					checkmapPackgeUpdate("0");
				}
				checkmapPackgeUpdate(distNo);
				result = 0;
			}
			updateCityMapList(distNo);
		}

		return result;
	}

	/**
	 * 更新全部地图包
	 * 
	 * @return 成功:Err_None(000)， 失败：错误码
	 */
	public int updateAllMapTask() {
		// Refreshes the lists first. The work list is then built with the "0" update first, then
		// the current downloading and waiting tasks (only when something is downloading, after the
		// downloader is stopped), then the other updates and the status 32 tasks. The return value
		// is -1.
		setisOperation(true);
		getTaskList();
		int result = -1;

		List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
		CnvMapDLTaskInfo cnvMapDLTaskInfo_0 = null;

		for (int i = 0; i < updateList.size(); i++) {
			CnvMapDLTaskInfo temp = updateList.get(i);
			if ("0".equals(temp.DistNo)) {

				cnvMapDLTaskInfo_0 = temp;
			}
		}

		if (cnvMapDLTaskInfo_0 != null) {

			cnvMapDLTaskInfos.add(cnvMapDLTaskInfo_0);
			// Taken out of the shared updateList so the addAll below does not add "0" a second
			// time. getTaskList at the end rebuilds the list.
			updateList.remove(cnvMapDLTaskInfo_0);
		}

		if (downdloadingList.size() > 0) {
			CldDownloader.getInstance().stop();

			cnvMapDLTaskInfos.addAll(downdloadingList);
			cnvMapDLTaskInfos.addAll(waitingList);
		}

		cnvMapDLTaskInfos.addAll(updateList);
		cnvMapDLTaskInfos.addAll(dlhasnewlist);

		// Per task: "-1" goes through the service's own deleteMapDLTask, keeping local data when
		// Size exceeds 1,048,576 (e.g. 2,000,000 keeps it), and is recreated. Status 4 or 1 is
		// stopped and restarted. Status 64 is deleted with backup and recreated, and status 32
		// without backup.
		for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {

			if ("-1".equals(cnvMapDLTaskInfos.get(i).DistNo)) {
				if (cnvMapDLTaskInfos.get(i).Size > 1024 * 1024) {
					deleteMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, true);
				} else {
					deleteMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, false);
				}

				CnvMapMgr.getInstance().createMapDLTask(
						cnvMapDLTaskInfos.get(i).DistNo);
			} else if (4 == cnvMapDLTaskInfos.get(i).Status
					|| 1 == cnvMapDLTaskInfos.get(i).Status) {
				CnvMapMgr.getInstance().stopMapDLTask(
						cnvMapDLTaskInfos.get(i).DistNo, true);
				CnvMapMgr.getInstance().startMapDLTask(
						cnvMapDLTaskInfos.get(i).DistNo, true);
			} else {
				if (64 == cnvMapDLTaskInfos.get(i).Status) {

					CnvMapMgr.getInstance().deleteMapDLTask(
							cnvMapDLTaskInfos.get(i).DistNo, true);
				} else if (32 == cnvMapDLTaskInfos.get(i).Status) {
					CnvMapMgr.getInstance().deleteMapDLTask(
							cnvMapDLTaskInfos.get(i).DistNo, false);
				}
				CnvMapMgr.getInstance().createMapDLTask(
						cnvMapDLTaskInfos.get(i).DistNo);
			}

			updateCityMapList(cnvMapDLTaskInfos.get(i).DistNo);
		}
		setisOperation(false);

		getTaskList();
		addDLTask();
		sendBroadcast(DOWNLOAD_UPDATE);
		return result;
	}

	/**
	 * 获取一级地图索引列表，并构建二级地图添加到一级地图
	 */
	private static void getMapList() {
		// Example: a top-level map A with children a1 and a2, then a top-level B without children.
		// groups becomes [placeholder, a1, a2, A, B].
		groups.clear();
		groups.add(new CnvMapInfo());
		int firstCount = CnvMapMgr.getInstance().getChildMapNum(null);

		for (int i = 0; i < firstCount; i++) {
			CnvMapInfo firstCnvMapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getChildMapByIdx(null, i, firstCnvMapInfo);

			int secondCount = CnvMapMgr.getInstance().getChildMapNum(
					firstCnvMapInfo.DistNo);
			for (int j = 0; j < secondCount; j++) {
				CnvMapInfo secondCnvMapInfo = new CnvMapInfo();
				CnvMapMgr.getInstance().getChildMapByIdx(
						firstCnvMapInfo.DistNo, j, secondCnvMapInfo);

				groups.add(secondCnvMapInfo);
			}
			// The parent is added after its children, so in groups each top-level map comes at the
			// end of its own block.
			groups.add(firstCnvMapInfo);
		}
		setCurrentCity();
	}

	/**
	 * 根据地图编号获取子地图
	 * 
	 * @param distNo
	 *            地图编号
	 * @return 子地图集合
	 */
	private static List<CnvMapInfo> getChildMapByDistNo(String distNo) {
		// Returns null rather than an empty list when the map has no children, so callers must
		// check for null.
		int childSize = CnvMapMgr.getInstance().getChildMapNum(distNo);

		if (childSize > 0) {
			List<CnvMapInfo> list = new ArrayList<CnvMapInfo>();
			for (int i = 0; i < childSize; i++) {
				CnvMapInfo cnvMapInfo = new CnvMapInfo();
				CnvMapMgr.getInstance().getChildMapByIdx(distNo, i, cnvMapInfo);
				list.add(cnvMapInfo);
			}
			return list;
		}
		return null;
	}

	public static List<CnvMapInfo> getSelfAndChildMapByDistNo(String distNo) {
		// The first element is always the map itself, filled even if the lookup fails. Children
		// are added except for an empty number or "-1".
		childs.clear();
		// 增加自身地图
		childs.add(getMapInfo(distNo));
		if (!TextUtils.isEmpty(distNo) && !distNo.equals("-1")) {
			List<CnvMapInfo> list = getChildMapByDistNo(distNo);

			if (list != null)
				for (int i = 0; i < list.size(); i++) {
					childs.add(list.get(i));
				}
		}
		return childs;
	}

	/**
	 * 获取全部地图下载任务
	 */
	private static void getTaskList() {
		// Reloads every task by index from CnvMapMgr into fresh objects. Regrouping then runs
		// under the same lock, taken again by forDlTaskListSort.
		synchronized (objLock) {
			dlTaskInfos.clear();
			int taskCount = CnvMapMgr.getInstance().getMapDLTaskCount();
			for (int i = 0; i < taskCount; i++) {
				CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
				CnvMapMgr.getInstance().getMapDLTaskByIdx(i, out_MapDLTask);
				dlTaskInfos.add(out_MapDLTask);
			}
		}
		forDlTaskListSort(true);
	}

	/**
	 * 分类下载任务(已完成、更新、等待下载、已停止下载、已经下载，更新)
	 * 
	 * @param isSort
	 *            是否对已完成、升级任务列表排序
	 */
	private static void forDlTaskListSort(boolean isSort) {
		// Each call clears downloading, waiting, paused and status 32 lists. completeList and
		// updateList are cleared and refilled only when isSort is true.
		synchronized (objLock) {
			downdloadingList.clear();
			waitingList.clear();
			pauseList.clear();
			dlhasnewlist.clear();
			// Statuses outside 1, 2, 4, 8, 16, 32 and 64 land in no list, so they drop out of
			// dlTaskInfos when it is rebuilt below.
			if (isSort) {
				completeList.clear();
				updateList.clear();
			}
			try {
				for (int i = 0; i < dlTaskInfos.size(); i++) {
					if (4 == dlTaskInfos.get(i).Status) {
						downdloadingList.add(dlTaskInfos.get(i));
					} else if (1 == dlTaskInfos.get(i).Status) {
						waitingList.add(dlTaskInfos.get(i));
					} else if (2 == dlTaskInfos.get(i).Status
							|| 8 == dlTaskInfos.get(i).Status) {
						pauseList.add(dlTaskInfos.get(i));
					} else if (32 == dlTaskInfos.get(i).Status) {
						dlhasnewlist.add(dlTaskInfos.get(i));
					} else if (16 == dlTaskInfos.get(i).Status && isSort) {
						completeList.add(dlTaskInfos.get(i));
					} else if (64 == dlTaskInfos.get(i).Status && isSort) {
						updateList.add(dlTaskInfos.get(i));
					}
				}

				// 把编号为 0 和 0n 的任务移到已完成列表的前面
				if (isSort && completeList.size() > 1
						&& !completeList.get(0).DistNo.equals("0")) {

					// Runs only when there are at least two completed tasks and the first is not
					// "0". Example: [A, 0, B, 0n]. Moving "0" gives [0, A, B, 0n], and moving "0n"
					// gives [0n, 0, A, B].
					for (int i = 0; i < completeList.size(); i++) {
						if (completeList.get(i).DistNo.equals("0")
								|| completeList.get(i).DistNo.equals("0n")) {
							CnvMapDLTaskInfo temp = completeList.get(i);
							completeList.remove(i);
							completeList.add(0, temp);
						}
					}

					// A second pass makes "0n" the first entry when the pass above left something
					// else at index 0.
					if (!completeList.get(0).DistNo.equals("0n")) {
						for (int i = 0; i < completeList.size(); i++) {
							if (completeList.get(i).DistNo.equals("0n")) {
								CnvMapDLTaskInfo temp = completeList.get(i);
								completeList.remove(i);
								completeList.add(0, temp);
								break;
							}
						}
					}
				}

				// dlTaskInfos is refilled in display order from the sub-lists. The sub-lists share
				// the same task objects.
				dlTaskInfos.clear();

				for (int i = 0; i < downdloadingList.size(); i++) {
					dlTaskInfos.add(downdloadingList.get(i));
				}
				for (int i = 0; i < waitingList.size(); i++) {
					dlTaskInfos.add(waitingList.get(i));
				}
				for (int i = 0; i < pauseList.size(); i++) {
					dlTaskInfos.add(pauseList.get(i));
				}
				for (int i = 0; i < dlhasnewlist.size(); i++) {
					dlTaskInfos.add(dlhasnewlist.get(i));
				}
				for (int i = 0; i < updateList.size(); i++) {
					dlTaskInfos.add(updateList.get(i));
				}

				// Completed tasks are appended in reverse. The "0n" and "0" entries moved to the
				// front above therefore end up last, e.g. B, A, 0, 0n.
				for (int i = completeList.size() - 1; i >= 0; i--) {
					dlTaskInfos.add(completeList.get(i));
				}

			} catch (Exception e) {
				// Any exception is only printed, so the lists can be left partly filled until the
				// next rebuild.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取下载列表任务的数目（下载中、等待、已停止）
	 */
	public static int getDownloadListNum() {
		// Reads the three list sizes without taking objLock.
		return (downdloadingList.size() + waitingList.size() + pauseList.size());
	}

	/**
	 * 创建正在下载通知
	 */
	private void createDownloadingNotifaction() {
		// Does nothing if a notification already exists or nothing is downloading. Otherwise it
		// builds the notification from the first downloading task and makes the service a
		// foreground service.
		try {
			String toasttitle = "";
			int icon = R.drawable.app_icon36;
			int iTotal = getDownloadListNum();

			if (iTotal != 0 && downdloadingList.size() != 0) {
				if (notificationManager == null) {
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notification = new Notification();
					// From API 26 a notification needs a channel. A low-importance "map_download"
					// channel is created, and the builder-made notification then gets its fields
					// set directly.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						notificationManager.createNotificationChannel(new android.app.NotificationChannel(
								"map_download", "地图下载", NotificationManager.IMPORTANCE_LOW));
						notification = new Notification.Builder(this, "map_download").build();
					}
					contentView = new RemoteViews(getPackageName(),
							R.layout.offlinemap_download_notification);

					contentView.setViewVisibility(R.id.progress, View.VISIBLE);
					contentView.setViewVisibility(
							R.id.tv_notification_title, View.VISIBLE);
					contentView.setViewVisibility(R.id.tv_notification_finish,
							View.GONE);

					double size = 0;
					if (downdloadingList.size() > 0) {
						
						String tips = "";
						// Maps "0" and "0n" get no suffix. Otherwise Type 1 picks one label and
						// any other Type the other.
						if(!downdloadingList.get(0).DistNo.equals("0") && !downdloadingList.get(0).DistNo.equals("0n")){
							tips = new StringBuilder("离线").append((1==downdloadingList.get(0).Type)? "地图包":"导航包").toString();
						}
						toasttitle = "正在下载:【"+getMapInfo(downdloadingList.get(0).DistNo).DistName+"】"+tips;
						// Progress is DownSize*100/Size in floating point. Example: DownSize 512
						// and Size 1000 give 51.2, so the bar shows 51 and the text "已下载51.2%". A
						// zero Size gives 0 and avoids a division by zero.
						if(0 != downdloadingList.get(0).Size)
						{
							size = (float) (downdloadingList.get(0).DownSize * 100)
									/ downdloadingList.get(0).Size;

						}
						else
						{
							size = 0;
						}

						// Capped so neither the bar nor the text ever shows more than 99.9.
						if (size > 99.9)
							size = 99.9;
						contentView.setProgressBar(
								R.id.prb_notification_progress, 100,
								(int) Math.round(size), false);
						contentView.setTextViewText(
								R.id.tv_notification_title, toasttitle);
						
						String text = "已下载";

						if (0 == size) {
							text += "0%";
						} else {
							DecimalFormat df = new DecimalFormat("#.#");
							text += df.format(size) + "%";
						}
						contentView.setTextViewText(
								R.id.tv_notification_downloadprogress, text);
					}

					notification.icon = icon;
					notification.tickerText = toasttitle;
					// FLAG_ONGOING_EVENT is set first, then FLAG_AUTO_CANCEL is added to it.
					notification.flags = Notification.FLAG_ONGOING_EVENT;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.contentView = contentView;

					Intent openActivity = new Intent(
							CldOffLineMapDownLoadService.this,
							NaviOneActivity.class);
					openActivity.setAction(Intent.ACTION_MAIN);
					openActivity.addCategory(Intent.CATEGORY_LAUNCHER);
					openActivity
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					openActivity.putExtra("offlinemap", 0);
					notification.contentIntent = PendingIntent.getActivity(
							CldOffLineMapDownLoadService.this, 0, openActivity,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// Notification id 1 is the same id that statreUpdate reposts under and that
					// downloadFinishNotification uses with notify.
					startForeground(1, notification);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新正在下载状态
	 */
	public void statreUpdate() {
		// Does nothing when no task is downloading, waiting or paused. It creates the notification
		// when none exists. Otherwise it builds a fresh RemoteViews each time and reposts it under
		// id 1.
		try {
			double size = 0;
			int iTotal = getDownloadListNum();
			if (iTotal != 0) {

				// First call after canelNotification goes through createDownloadingNotifaction,
				// which also needs a task to be downloading.
				if (null == notification) {
					createDownloadingNotifaction();
				} else {

					contentView = new RemoteViews(getPackageName(),
							R.layout.offlinemap_download_notification);

					contentView.setViewVisibility(R.id.progress, View.VISIBLE);
					contentView.setViewVisibility(
							R.id.tv_notification_title, View.VISIBLE);
					contentView.setViewVisibility(
							R.id.tv_notification_downloadprogress,
							View.VISIBLE);
					contentView.setViewVisibility(R.id.tv_notification_finish,
							View.GONE);

					// These locals shadow the static fields but come from getDLTaskList, so they
					// are the same list objects: index 1 is downloading and index 3 is paused.
					Object objects[] = getDLTaskList();
					List<CnvMapDLTaskInfo> downdloadingList = (List<CnvMapDLTaskInfo>) objects[1];
					List<CnvMapDLTaskInfo> pauseList = (List<CnvMapDLTaskInfo>) objects[3];

					if (downdloadingList.size() > 0) {
						// Re-reads the task from CnvMapMgr to get a fresh DownSize. The entry in
						// downdloadingList can be older, because updateDownloadList replaces only
						// the entry in dlTaskInfos.
						CnvMapDLTaskInfo curDownload = getCurDownByDistNo(downdloadingList
								.get(0).DistNo);

						if(0 != curDownload.Size)
						{
							size = (float) (curDownload.DownSize * 100) / curDownload.Size;
						}
						else
						{
							size = 0;
						}
						if (size > 99.9)
							size = 99.9;

						String tips = "";
						if(!curDownload.DistNo.equals("0") && !curDownload.DistNo.equals("0n")){
							tips = new StringBuilder("离线").append((1==curDownload.Type)? "地图包":"导航包").toString();
						}
						
						contentView.setProgressBar(
								R.id.prb_notification_progress, 100,
								(int) Math.round(size), false);
						contentView.setTextViewText(
								R.id.tv_notification_title, "正在下载:【"+getMapInfo(curDownload.DistNo).DistName+"】"+tips + "(未下载"+iTotal+"个)");
					} else if (downdloadingList.size() == 0
							&& pauseList.size() != 0) {

						if(0 != pauseList.get(0).Size)
						{
							size = (float) (pauseList.get(0).DownSize * 100) / pauseList.get(0).Size;
						}
						else
						{
							size = 0;
						}
						if (size > 99.9)
							size = 99.9;

						// For a paused task only "0" gets no suffix. The percentage uses the sizes
						// stored in pauseList.
						String tips = pauseList.get(0).DistNo.equals("0")?"":new StringBuilder("离线").append((1==pauseList.get(0).Type)? "地图包":"导航包").toString();
						contentView.setProgressBar(
								R.id.prb_notification_progress, 100,
								(int) Math.round(size), false);
						contentView.setTextViewText(
								R.id.tv_notification_title, "暂停下载:【"+getMapInfo(pauseList.get(0).DistNo).DistName+"】"+tips + "(未下载"+iTotal+"个)");
					}

					// When only waiting tasks remain, size stays 0 and the text reads "已下载0%".
					String text = "已下载";

					if (0 == size) {
						text += "0%";
					} else {
						DecimalFormat df = new DecimalFormat("#.#");
						text += df.format(size) + "%";
					}
					contentView.setTextViewText(
							R.id.tv_notification_downloadprogress, text);

					notification.contentView = contentView;
					// Reposting through startForeground with the same id replaces the content
					// shown for notification 1.
					startForeground(1, notification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消正在下载通知
	 */
	public void canelNotification() {
		// Leaving the foreground happens only when a manager was set. Both fields are cleared so
		// the next statreUpdate builds a new notification.
		if (notificationManager != null) {
			stopForeground(true);
			try {
				// cancelAll removes every notification this app has posted through this manager,
				// not only id 1.
				notificationManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		notificationManager = null;
		notification = null;
	}

	/**
	 * 创建己完成下载通知
	 */
	@SuppressWarnings("deprecation")
	public void downloadFinishNotification() {
		try {
			canelNotification();
			// Clears the progress notification first, so the service leaves the foreground. A
			// non-ongoing, auto-cancel notification is then posted with the finish view.
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.app_icon36,
					"已完成所有下载", System.currentTimeMillis());
			contentView = new RemoteViews(getPackageName(),
					R.layout.offlinemap_download_notification);
			contentView.setViewVisibility(R.id.progress, View.GONE);
			contentView.setViewVisibility(R.id.tv_notification_title,
					View.GONE);
			contentView.setViewVisibility(R.id.tv_notification_finish,
					View.VISIBLE);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.contentView = contentView;

			Intent openActivity = new Intent(this, NaviOneActivity.class);
			openActivity.setAction(Intent.ACTION_MAIN);
			openActivity.addCategory(Intent.CATEGORY_LAUNCHER);
			openActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			openActivity.putExtra("offlinemap", 0);
			notification.contentIntent = PendingIntent.getActivity(this, 0,
					openActivity, PendingIntent.FLAG_UPDATE_CURRENT);
			// Posted with notify, not startForeground, so the finish notification does not keep
			// the service in the foreground.
			notificationManager.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param type
	 *            广播类型
	 */
	private void sendBroadcast(int type) {
		// Every list change that broadcasts also refreshes the notification, through the
		// statreUpdate call after sending.
		Intent intent = new Intent();
		intent.putExtra(FLAG, type);
		intent.setAction("com.belbetra.downloadplatforms.client_mainframe");
		sendBroadcast(intent);
		statreUpdate();
	}

	/**
	 * 添加下载任务
	 */
	public void addDLTask() {

		// Asks CnvMapMgr for the current file, updating currentDistNo and currentFileIdx through
		// the out-parameters. A null number means nothing is submitted. cnvMapMgr must already be
		// set, as onCreate does.
		final CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
		currentDistNo = null;
		JIntObject fileIdx = new JIntObject(currentFileIdx);
		currentDistNo = cnvMapMgr.getCurDownFile(fileIdx,
				out_DownFileInfo);
		currentFileIdx = fileIdx.getInt();
		Log.i(TAG, "addDLTask no: " + currentDistNo);
		if (currentDistNo != null) {
			// createTask runs on a new thread so the caller, often a handler on the creating
			// thread, is not blocked.
			new Thread() {

				@Override
				public void run() {
					super.run();

					out_DownFileInfo.NoCheck = 1;

					int result = CldDownloader.getInstance().createTask(
							out_DownFileInfo);
					CldLog.d(TAG, "------result-----: " + result
							+ " currentDistNo " + currentDistNo
							+ " currentFileIdx:"
							+ String.valueOf(currentFileIdx));
					// A nonzero createTask result starts polling at once. Pending DOWNLOAD_SPEED
					// messages are removed first so only one polling chain runs.
					if (result != 0 && currentDistNo != null) {
						handler.removeMessages(DOWNLOAD_SPEED);
						handler.sendEmptyMessage(DOWNLOAD_SPEED);
					}
				}
			}.start();
		}
	}

	/**
	 * These must stay distinct from the status values 1, 2, 4, 8 and 16, which
	 * OnMapDLTaskStatusChanged uses as msg.what.
	 */
	final private static int START_DOWNLOAD = 10000;
	final private static int STOP_DOWNLOAD = 10001;

	/**
	 * Moves each CnvMapMgr status change onto downloadManageHandler. The status becomes msg.what
	 * and the map number goes in the bundle; the other arguments are ignored.
	 */
	CnvMapMgrListener cnvMapMgrListener = new CnvMapMgrListener() {

		@Override
		public void OnMapDLTaskStatusChanged(String DistNo, int CurStatus, long NPakSize,
				String filePath, String fileName) {
			CldLog.d(TAG, "----OnMapDLTaskStatusChanged----DistNo: " + DistNo
					+ " CurStatus: " + CurStatus);
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("distNo", DistNo);
			msg.setData(bundle);
			msg.what = CurStatus;
			downloadManageHandler.sendMessage(msg);
		}
	};

	/**
	 * Posted rather than set directly, so the flag changes in queue order with the status messages
	 * around it.
	 */
	protected void setisOperation(boolean bOp) {
		Message msg = Message.obtain();
		if (bOp) {
			msg.what = START_DOWNLOAD;
		} else {
			msg.what = STOP_DOWNLOAD;
		}
		downloadManageHandler.sendMessage(msg);

	}

	/**
	 * The Handler() constructor binds to the looper of the thread that runs the field
	 * initializers. Each CnvMapMgr status is mapped to a new map status: 1 to 2, 2 to 8, 4 to 4, 8
	 * to 16, 16 to 32.
	 */
	Handler downloadManageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// START and STOP messages carry no bundle, so this is null for them; both return
			// before it is used.
			String DistNo = msg.getData().getString("distNo");

			switch (msg.what) {

			case 1: {
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 2);
			}
				break;
			case 2: {
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 8);
				// Unless a bulk operation is running, the next current file is submitted.
				if (!isOperation) {
					handler.sendEmptyMessage(ADD_DL_TASK);
				}
			}
				break;
			case 4: {
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 4);

				// Lists are rebuilt here only when no notification exists. Otherwise the common
				// refresh below handles it when no bulk operation runs.
				if (notificationManager == null) {
					getTaskList();
				}
			}
				break;
			case 8: {
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 16);
			}
				break;
			case 16: {
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 32);

				// deleteChildMap gets currentDistNo, not DistNo. It deletes without backup the
				// children of that map that are in status 32, then rebuilds the lists and
				// broadcasts DOWNLOAD_COMPLETE.
				getTaskList();
				// 删除子地图
				deleteChildMap(currentDistNo, 32, false);

				// With nothing downloading, waiting or paused, the finish step runs. Otherwise the
				// notification is refreshed and the next file is submitted one second later.
				if (getDownloadListNum() == 0) {
					handler.sendEmptyMessage(DOWNLOAD_FINISH);
				} else {
					// 更新正在下载通知
					statreUpdate();

					handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
				}

				HashMap<String, String> evtParam = new HashMap<String, String>();
				evtParam.put("CMDL_MAP_COMPLETE_NO", DistNo);
				NaviAppUtil.onUmengEvent("CMDL_MAP", evtParam);
			}
				break;
			// START and STOP only toggle the flag and return, skipping the list refresh and
			// broadcast below.
			case START_DOWNLOAD: {
				isOperation = true;
				return;
			}
			case STOP_DOWNLOAD: {
				isOperation = false;
				return;
			}
			default:
				break;
			}

			// Each status change refreshes the matching groups entry. The full rebuild and
			// broadcast wait until no bulk operation is running.
			updateCityMapList(DistNo);

			if (!isOperation) {
				getTaskList();
				sendBroadcast(DOWNLOAD_UPDATE);
			}

		}
	};

	/**
	 * Downloader status callbacks. Events are ignored while no map is current, and every event
	 * first cancels a pending poll.
	 */
	OnCldDownloadTaskStatusListener cldDownloadTaskStatusListener = new OnCldDownloadTaskStatusListener() {

		@Override
		public void OnTaskStatusChanged(int curStatus,
				CnvDownloadTaskInfo taskInfo) {
			CldLog.d(TAG, "----OnTaskStatusChanged----currentDistNo: "
					+ currentDistNo + " curStatus: " + curStatus
					+ " fileName: " + taskInfo.mFileName);
			if (!TextUtils.isEmpty(currentDistNo)) {
				mCurSpeed = taskInfo.mCurSpeed;
				// Status 1 starts polling again. Status 2 zeroes the speed and leaves polling
				// stopped. Status 4 goes through DOWNLOAD_ERROR.
				handler.removeMessages(DOWNLOAD_SPEED);
				switch (curStatus) {
				case 1:
					// 开始轮询任务信息
					handler.sendEmptyMessage(DOWNLOAD_SPEED);
					break;
				case 2:
					mCurSpeed = 0;
					break;
				// For map "-1" both sizes are divided by 1024 before storing, e.g. 2,097,152
				// becomes 2048. The sixth argument is 2 here and 1 in the progress path. The next
				// file follows after one second.
				case 3:
					// 记录文件大小后添加下一个下载任务
					cnvMapMgr.updateDLFileInfo(
							currentDistNo,
							currentFileIdx,
							currentDistNo.equals("-1") ? taskInfo.mFileSize / 1024
									: taskInfo.mFileSize,
							currentDistNo.equals("-1") ? taskInfo.mDownSize / 1024
									: taskInfo.mDownSize, 0, 2, 0);
					handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
					break;
				case 4:
					handler.sendEmptyMessage(DOWNLOAD_ERROR);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void OnTaskInfoObtained(CnvDownloadTaskInfo taskInfo) {
			CldLog.d(TAG, "----OnTaskInfoObtained----" + "No:"
					+ currentDistNo + " curSpeed: " + taskInfo.mCurSpeed
					+ " DownSize: " + taskInfo.mDownSize);
			if (!TextUtils.isEmpty(currentDistNo)) {

				// The first 10 samples are summed. After that each sample is added and the
				// previous average subtracted. Example: ten samples totalling 50,000 average
				// 5,000; a next sample of 7,000 makes the sum 52,000 and the average 5,200. The
				// count is at least 1 before the division.
				if(mTotalSpeedNum < 10)
				{
					mTotalSpeed += taskInfo.mCurSpeed;
					mTotalSpeedNum++;
					
				}else{
					mTotalSpeed += (taskInfo.mCurSpeed - mCurSpeed);
				}
				
				mCurSpeed = mTotalSpeed / mTotalSpeedNum;
				
				// Writes progress with the same size scaling as the completion path.
				// DOWNLOAD_REFRESH then updates the task entry and broadcasts.
				cnvMapMgr.updateDLFileInfo(
						currentDistNo,
						currentFileIdx,
						currentDistNo.equals("-1") ? taskInfo.mFileSize / 1024
								: taskInfo.mFileSize,
						currentDistNo.equals("-1") ? taskInfo.mDownSize / 1024
								: taskInfo.mDownSize, 0, 1, 0);
				handler.sendEmptyMessage(DOWNLOAD_REFRESH);
				
				// A sample below 1024 extends the run of slow samples, and any faster sample
				// resets it.
				if(taskInfo.mCurSpeed < 1024)
				{
					mSerialNoSpeedNum++;			
				}else
				{
					mSerialNoSpeedNum = 0;
				}
				// After more than 60 consecutive slow samples the downloader is stopped and
				// started again. With polling every 2000 ms that is about two minutes.
				if(mSerialNoSpeedNum > 60)
				{
					// 连续低速时重启下载器
					CldDownloader.getInstance().stop();
					CldDownloader.getInstance().start();
					mSerialNoSpeedNum = 0;
				}
				
				HashMap<String, String> evtParam = new HashMap<String, String>();
				
				// The counter runs from 0 to 10, so the network and rate check happens on every
				// 11th info callback. Before that, the network type is read only once, when it is
				// still -2.
				if(mTotalUpdateNum < 10)
				{
					mTotalUpdateNum++;
					if(-2 == mlastTimeNetType)
					{
						mlastTimeNetType = CldOffLineMapHelper.aboutNetwork(CldOffLineMapDownLoadService.this);
					}
				}else
				{
					mTotalUpdateNum = 0;
					int cruNetType = CldOffLineMapHelper.aboutNetwork(CldOffLineMapDownLoadService.this);
					// A change of aboutNetwork from 1 to 0 between checks stops every task and
					// then the downloader.
					if((cruNetType == 0) && (1 == mlastTimeNetType))
					{
						changeTaskStaticByNetStatic(0);
						CldDownloader.getInstance().stop();
					}
					mlastTimeNetType = cruNetType;
					
					CldRateInfo newInfo = new CldRateInfo();
					CldDownloader.getInstance().getDownRate(newInfo);
					
					// The first snapshot is stored as is. On later checks its BTSize and AllSize
					// are overwritten with the new value minus their current value.
					if(null == mCurRate)
					{
						mCurRate = newInfo;
					}else
					{
						mCurRate.BTSize = newInfo.BTSize - mCurRate.BTSize;
						mCurRate.AllSize = newInfo.AllSize - mCurRate.AllSize;
					}
					
					// Integer percentage. Example: BTSize 300 and AllSize 1200 report "25". The
					// division runs only when both values are positive.
					if(mCurRate.BTSize > 0 && mCurRate.AllSize > 0)
					{
						String btper = "" + (mCurRate.BTSize * 100/ mCurRate.AllSize);
						evtParam.put("CMDL_MAP_BT", btper);
					}
					
					Log.d("", "as:" + newInfo.AllSize + ",hs:" + newInfo.HttpSize + ",bs:" + newInfo.BTSize);
				}
				
				// Every info callback reports the averaged speed, in units of 1024, as a formatted
				// description.
				String spddes = HMICoreRecall.getSpeedDes((int)(mCurSpeed/1024));
				evtParam.put("CMDL_MAP_RATE", spddes);
				NaviAppUtil.onUmengEvent("CMDL_MAP", evtParam);
			}
		}
	};

	/**
	 * Message codes for handler. They must stay distinct from ADD_DL_TASK, which is 1001.
	 */
	private static final int DOWNLOAD_REFRESH = 0;
	private static final int DOWNLOAD_SPEED = 1;
	private static final int DOWNLOAD_FINISH = 4;
	private static final int DOWNLOAD_ERROR = 5;

	/**
	 * Main-thread driver of the downloader. It polls task info, turns progress into list refreshes
	 * and broadcasts, handles completion and errors, and submits the next file.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Removing queued duplicates coalesces refreshes that arrive faster than they are
			// handled.
			case DOWNLOAD_REFRESH: {
				handler.removeMessages(DOWNLOAD_REFRESH);

				updateDownloadList(currentDistNo);
				sendBroadcast(DOWNLOAD_UPDATE);
			}
				break;
			// Checks the counts again, because a task may have been added since this message was
			// queued. The dialog is shown in the current mode's context and reports back to this
			// service.
			case DOWNLOAD_FINISH: {
				handler.removeMessages(DOWNLOAD_FINISH);
				if (getDownloadListNum() == 0) {
					handler.removeMessages(DOWNLOAD_SPEED);
					CldCustomDialogUtil.showDialog(
							HFModesManager.getCurrentContext(),
							DOWNLOAD_COMPLETE_DIALOG,
							CldOffLineMapDownLoadService.this);
					// 显示完成通知
					downloadFinishNotification();
				}
			}
				break;
			// Polling continues every 2000 ms while a map is current. A status callback removes
			// the pending message, which ends or restarts the chain.
			case DOWNLOAD_SPEED: {
				// 获取任务信息
				CldDownloader.getInstance().getTaskInfo();
				if (null != currentDistNo) {
					handler.sendEmptyMessageDelayed(DOWNLOAD_SPEED, 2000);
				}
			}
				break;
			// A failed "0" is started again at once. Any other map gets task status 8 and map
			// status 16, and the next file is submitted after one second.
			case DOWNLOAD_ERROR: {
				if (currentDistNo.equals("0")) {
					startMapDLTask(currentDistNo, true);
					break;
				}
				// The current number is copied once and used for every call in this error path.
				String curDistNo = currentDistNo;
				CnvMapMgr.getInstance().updateMapDLTaskByNo(curDistNo, 8);
				CnvMapMgr.getInstance().updateMapStatusByNo(curDistNo, 16);

				updateCityMapList(curDistNo);

				mCurSpeed = 0;
				getTaskList();
				sendBroadcast(DOWNLOAD_FAIL);
				handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
			}
				break;
			case ADD_DL_TASK: {
				addDLTask();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Types 0, 4, 8, 16 and 32 stop every waiting and downloading task. Other types skip the
	 * switch and only refresh and broadcast NET_CHANGE.
	 */
	public void changeTaskStaticByNetStatic(int type) {
		switch (type) {
		// 无网络
		case 0:
			CldLog.d(TAG, "NONETWORK");
			// 停止下载及等待中的下载
			stopAllMapDLTask(true);
			break;
		// 手机网络
		case 4:
		case 16:
		case 32:
		case 8:
			CldLog.d(TAG, "MOBILE_NET");
			// 停止下载及等待中的下载
			stopAllMapDLTask(true);
			break;
		// wifi
		case 2:
			CldLog.d(TAG, "WIFI_NET");
			// stopAllMapDLTask ends with getTaskList, so stopped tasks that CnvMapMgr reports as 2
			// or 8 are in pauseList when startAllMapDLTask restarts them.
			if(downdloadingList.size() > 0)
			{
				stopAllMapDLTask(true);
			}
			
			startAllMapDLTask(true);
			break;
		}
		getTaskList();
		statreUpdate();
		sendBroadcast(NET_CHANGE);
	}

	/**
	 * 删除该编号的所有子地图
	 * 
	 * @param distNo
	 *            地图编号
	 */
	public void deleteChildMap(String distNo, int status, boolean bBackup) {
		// For an empty number or any number but "-1", CnvMapMgr selects the children by status.
		// For "-1", deletion goes by the cached lists. Either way it is bracketed as a bulk
		// operation and ends with a rebuild and a DOWNLOAD_COMPLETE broadcast.
		setisOperation(true);
		if (TextUtils.isEmpty(distNo) || !distNo.equals("-1")) {
			// Num passes the array capacity of 100 in and returns the count filled. The loop
			// deletes that many entries.
			int MapNum = 100;
			JIntObject Num = new JIntObject(MapNum);
			CnvMapInfo[] arrMapInfo = new CnvMapInfo[MapNum];
			for (int i = 0; i < MapNum; i++) {
				arrMapInfo[i] = new CnvMapInfo();
			}

			CnvMapMgr.getInstance().getChildMapByStatus(distNo, status,
					arrMapInfo, Num);
			// For status 4 each deletion needs a downloader cancel that returns 0. Other statuses
			// are deleted directly.
			for (int j = 0; j < Num.getInt(); j++) {
				if (status == 4) {
					if (CldDownloader.getInstance().cancel() == 0) {
						CnvMapMgr.getInstance().deleteMapDLTask(
								arrMapInfo[j].DistNo, bBackup);
					}
				} else {
					CnvMapMgr.getInstance().deleteMapDLTask(
							arrMapInfo[j].DistNo, bBackup);
				}
			}
		} else {
			// Neither CnvMapMgr.deleteMapDLTask nor updateCityMapList rebuilds the task lists, so
			// the loops below iterate stable lists until the getTaskList at the end.
			if (status == 4) {

				for (int i = 0; i < downdloadingList.size(); i++) {
					if (CldDownloader.getInstance().cancel() == 0) {
						CnvMapMgr.getInstance().deleteMapDLTask(
								downdloadingList.get(i).DistNo, bBackup);

						updateCityMapList(downdloadingList.get(i).DistNo);
					}
				}
			} else if (status == 8) {

				for (int i = 0; i < pauseList.size(); i++) {
					CnvMapMgr.getInstance().deleteMapDLTask(
							pauseList.get(i).DistNo, bBackup);
					updateCityMapList(pauseList.get(i).DistNo);
				}

				for (int i = 0; i < dlhasnewlist.size(); i++) {
					CnvMapMgr.getInstance().deleteMapDLTask(
							dlhasnewlist.get(i).DistNo, bBackup);
					updateCityMapList(dlhasnewlist.get(i).DistNo);
				}

			} else if (status == 2) {

				for (int i = 0; i < waitingList.size(); i++) {
					CnvMapMgr.getInstance().deleteMapDLTask(
							waitingList.get(i).DistNo, bBackup);
					updateCityMapList(waitingList.get(i).DistNo);
				}
			} else if (status == 32) {

				for (int i = 0; i < completeList.size(); i++) {
					if (!"-1".equals(completeList.get(i).DistNo)) {
						CnvMapMgr.getInstance().deleteMapDLTask(
								completeList.get(i).DistNo, bBackup);
						updateCityMapList(completeList.get(i).DistNo);
					}
				}
				for (int i = 0; i < updateList.size(); i++) {
					if (!"-1".equals(updateList.get(i).DistNo)) {
						CnvMapMgr.getInstance().deleteMapDLTask(
								updateList.get(i).DistNo, bBackup);
						updateCityMapList(updateList.get(i).DistNo);
					}
				}
			}
		}
		setisOperation(false);
		getTaskList();
		sendBroadcast(DOWNLOAD_COMPLETE);
	}

	/**
	 * 更新一级地图包数据
	 * 
	 * @param distNo
	 *            地图编号
	 */
	private void updateCityMapList(String distNo) {
		// Looks the map up again and replaces every groups entry with the same number. It does
		// nothing when no entry matches.
		CnvMapInfo out_MapInfo = new CnvMapInfo();
		CnvMapMgr.getInstance().getMapInfo(distNo, out_MapInfo);

		for (int z = 0; z < groups.size(); z++) {
			if (groups.get(z).DistNo.equals(distNo)) {
				groups.set(z, out_MapInfo);
			}
		}
	}

	/**
	 * 更新下载地图包
	 * 
	 * @param distNo
	 *            地图编号
	 */
	private void updateDownloadList(String distNo) {
		// The fresh task is fetched outside the lock and swapped in under it. Only dlTaskInfos
		// gets the new object; the per-status lists keep the old one.
		CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
		CnvMapMgr.getInstance().getMapDLTaskByNo(distNo, out_MapDLTask);
		// The try sits inside the loop, so one failing entry does not stop the rest from being
		// checked.
		synchronized (objLock) {
			for (int i = 0; i < dlTaskInfos.size(); i++) {
				try {
					if (!TextUtils.isEmpty(dlTaskInfos.get(i).DistNo)
							&& !TextUtils.isEmpty(distNo)
							&& dlTaskInfos != null
							&& dlTaskInfos.get(i).DistNo.equals(distNo)) {
						dlTaskInfos.set(i, out_MapDLTask);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置一级地图首地图为当前城市
	 */
	private static void setCurrentCity() {
		// Only the province is used. When its name resolves to a map number, that map fills slot 0
		// and also stays at its normal position; otherwise the blank placeholder remains.
		String distNo = null;
		if (!TextUtils.isEmpty(recommendProvince)) {
			distNo = CnvMapMgr.getInstance().getMapNoByName(recommendProvince);
		}
		if (!TextUtils.isEmpty(distNo)) {
			groups.set(0, getMapInfo(distNo));
		}
	}

	/**
	 * 获取一级城市列表
	 * 
	 * @return 一级城市列表
	 */
	public static Object[] getCityMapList() {
		// Returns the live static list, not a copy, so holders see every later rebuild.
		Object[] objects = { groups };
		return objects;
	}

	/**
	 * 获取二级城市列表
	 * 
	 * @return 二级城市列表
	 */
	public static Object[] getChildCityMapList() {
		Object[] objects = { childs };
		return objects;
	}

	/**
	 * 获取下载任务列表
	 * 
	 * @return 下载任务列表
	 */
	public static Object[] getDLTaskList() {
		// The index order is fixed and callers cast by position: 0 all, 1 downloading, 2 waiting,
		// 3 paused, 4 completed, 5 update, 6 status 32.
		Object[] objects = { dlTaskInfos, downdloadingList, waitingList,
				pauseList, completeList, updateList,
				dlhasnewlist };
		return objects;
	}

	public void updateMapTaskList() {
		getTaskList();
		sendBroadcast(DOWNLOAD_UPDATE);
	}

	/**
	 * Dialog type that identifies the completion dialog in onDialogItemClick.
	 */
	private static final int DOWNLOAD_COMPLETE_DIALOG = 72;

	/**
	 * For the completion dialog any button clears the dialog reference and the notifications.
	 * Button 0 also finishes the current mode's activity, relaunches NaviOneActivity and ends the
	 * process.
	 */
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		switch (dialogType) {
		case DOWNLOAD_COMPLETE_DIALOG:
			appRestartDialog = null;

			canelNotification();
			if (whichButton == 0) // 确定
			{
				HFModeWidget mode = HFModesManager.getCurrentMode();
				Application app = mode.getApplication();
				((HFModeWidget) mode.getContext()).finish();
				Intent intent = new Intent(app, NaviOneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(intent);
				// System.exit runs right after startActivity, so the new activity starts in a
				// fresh process.
				System.exit(0);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Removes any notification and leaves the foreground when the service is destroyed.
		super.onDestroy();
		CldLog.d(TAG, "-------onDestroy()------");
		canelNotification();
	}

	/**
	 * 对某一地图进行地图包升级
	 * 对当前正在下载中的地图编号为0的进行升级时，必须先停止其它下载。
	 * @param distNo
	 */
	public void checkmapPackgeUpdate(String distNo)
	{
		// Example: A downloading, B and C waiting, A current. Stops run C, B, then A, with the
		// downloader halted at A. Then "0" is updated and A, B, C are started again in that order.
		if(!TextUtils.isEmpty(distNo))
		{
			String downloadingNo = getCurDownFileDistNo();
			if(downloadingNo != null && distNo.equals("0"))
			{
				List<CnvMapDLTaskInfo> cnvMapDLTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
				cnvMapDLTaskInfos.addAll(downdloadingList);
				cnvMapDLTaskInfos.addAll(waitingList);
				
				// Everything is stopped in reverse order before "0" is updated. The downloader is
				// stopped only when the loop reaches the current file.
				for (int i = cnvMapDLTaskInfos.size() - 1; i >= 0; i--) {
					if(downloadingNo.equals(cnvMapDLTaskInfos.get(i).DistNo))
					{
						CldDownloader.getInstance().stop();
					}
					
					CnvMapMgr.getInstance().stopMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, false);
				}
				checkPackgeUpdate(distNo);
				
				// Restarts use bAuto false, in the original downloading-then-waiting order.
				for (int i = 0; i < cnvMapDLTaskInfos.size(); i++) {
					CnvMapMgr.getInstance().startMapDLTask(cnvMapDLTaskInfos.get(i).DistNo, false);
				}
			}else
			{
				checkPackgeUpdate(distNo);
			} 
		}
	}
	
	/**
	 * 地图包升级
	 * @param map_distNo
	 */
	private void checkPackgeUpdate(String map_distNo)
	{
		// Uses the service's own delete and create methods, so each step rebuilds the lists,
		// broadcasts and may submit a file. Other statuses are left alone; a failed lookup creates
		// the task.
		CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
		if (CnvMapMgr.getInstance().getMapDLTaskByNo(
				map_distNo, out_MapDLTask) == 0) {
			if (64 == out_MapDLTask.Status) {
			    // For "-1", a first delete keeps no backup when Size exceeds 1,048,576 and keeps
			    // one otherwise. The delete with backup and the re-create below then follow.
			    if("-1".equals(map_distNo)){
    				if (out_MapDLTask.Size > 1024 * 1024) {
    					deleteMapDLTask(out_MapDLTask.DistNo, false);
    				}
    				else {
    					deleteMapDLTask(out_MapDLTask.DistNo, true);
    				}
			}
				deleteMapDLTask(out_MapDLTask.DistNo, true);

				createMapDLTask(out_MapDLTask.DistNo);
			} else if (32 == out_MapDLTask.Status
					|| 8 == out_MapDLTask.Status) {
				// Status 32 or 8 is deleted without backup and created again.
				deleteMapDLTask(out_MapDLTask.DistNo, false);
				createMapDLTask(out_MapDLTask.DistNo);
			}
		} else {
			// The map has no task yet, so a new one is created.
			createMapDLTask(map_distNo);
		}
	}
}
