/*
 * Runs a bound Android service that drives offline map package downloads. It turns user actions
 * into CnvMapMgr task calls, feeds the manager's current file to CldDownloader, reacts to progress
 * and status callbacks, unzips finished packages and can swap new region data into the running map
 * engine. Two listeners, one on the downloader and one on the map manager, hand their events to
 * two handlers: downloadManageHandler for per-map status changes, and handler for polling,
 * retries, prompts and moving the queue on. Static lists hold the city tree and the task list
 * split into status buckets; getTaskList rebuilds them under objLock, and screens read them
 * through getCityMapList and getDLTaskList. Status changes end in a broadcast on
 * CldMapmgrUtil.DLSERVICEACTION, and that broadcast also refreshes the foreground progress
 * notification.
 */
package com.belbetra.cm.ui.mapmgr.util;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.listener.IDownloadStatusChangeListener;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.device.CldRuntime;
import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CldRateInfo;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapListInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrListener;
import com.belbetra.mapmgr.JIntObject;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;
import com.belbetra.utils.CldZip;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPOSEXAPI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most state lives in static fields, so the lists and the current map outlive a single service
 * instance and can be read through the static getters without binding.
 */
public class CldMapDownLoadService extends Service {

    private static String TAG = "CldOffLineMapDownLoadService";

	/**
	 * Values sent under the FLAG extra of the DLSERVICEACTION broadcast; DIST_NO is the extra that
	 * names the map being unzipped when the flag is DOWNLOAD_UNZIPING.
	 */
	public static final int APP_RESTART = 103;
	public static final int DOWNLOAD_UNZIPING = 110;
	public static final int DOWNLOAD_FINISH_LIGHT = 120;
	public static final int DOWNLOAD_DELETE = 105;
	public static final String DIST_NO = "dist_no";
	
	/**
	 * 标记; extra数据key
	 */
	public static final String FLAG = "flag";
	/**
	 * 下载状态
	 */
	public static final int DOWNLOAD_UPDATE = 100;
	/**
	 * 下载完成
	 */
	public static final int DOWNLOAD_COMPLETE = 101;
	/**
	 * 网络发生变化
	 */
	public static final int NET_CHANGE = 102;
	/**
	 * 下载失败
	 */
	public static final int DOWNLOAD_FAIL = 104;

	public static Dialog appRestartDialog;

	/**
	 * Private message codes for handler; they sit above 1000, apart from the bare codes 0, 1, 4
	 * and 5 that handler also switches on.
	 */
	private final int ADD_DL_TASK = 1001;
	private final int REFRESH_LOCALCITY = 1002;
	private final int REQUEST_LOCALCITY = 1003;
	private final int UNZIP_NO_MORE_SIZE = 1004;
	private final int UNZIP_FAIL = 1005;
	private final int RESET_IP = 1006;

    /**
     * Set in onCreate, where the service also registers itself as the manager's listener; other
     * methods mostly call CnvMapMgr.getInstance() directly.
     */
    public CnvMapMgr cnvMapMgr = null;
    /**
     * Doubles as a flag: it is non-null only after a progress or finish notification has been
     * created, and createMapDLTask and downloadManageHandler test it for null to decide whether to
     * call addDLTask or getTaskList.
     */
    public NotificationManager notificationManager;
    /**
     * groups and childs are parallel: childs.get(i) holds the entries shown under groups.get(i).
     * getMapList rebuilds both, slot 0 is the located city set by setCurrentCity, and
     * updateCityMapList swaps entries in place by DistNo.
     */
    private static List<CnvMapInfo> groups = new ArrayList<CnvMapInfo>();
    private static List<List<CnvMapInfo>> childs = new ArrayList<List<CnvMapInfo>>();
    private Notification notification;

	/**
	 * dlTaskInfos is the flat task list shown to screens; forDlTaskListSort splits it into the
	 * buckets below by Status and then rebuilds it in display order. All are static and handed out
	 * by reference through getDLTaskList.
	 */
	public static List<CnvMapDLTaskInfo> dlTaskInfos = new ArrayList<CnvMapDLTaskInfo>();
    private static List<CnvMapDLTaskInfo> downdloadingList = new ArrayList<CnvMapDLTaskInfo>();
    private static List<CnvMapDLTaskInfo> waitingList = new ArrayList<CnvMapDLTaskInfo>();
    private static List<CnvMapDLTaskInfo> completeList = new ArrayList<CnvMapDLTaskInfo>();
    private static List<CnvMapDLTaskInfo> pauseList = new ArrayList<CnvMapDLTaskInfo>();
	private static List<CnvMapDLTaskInfo> updateList = new ArrayList<CnvMapDLTaskInfo>();
	private static List<CnvMapDLTaskInfo> dlhasnewlist = new ArrayList<CnvMapDLTaskInfo>();
	/**
	 * Province tree of finished tasks from the manager, replaced on each getTaskList and walked by
	 * updateAllMapTask when old map data is loaded.
	 */
	private static List<CnvMapListInfo.CnvProvince> finishList = new ArrayList<CnvMapListInfo.CnvProvince>();

    private IBinder mBinder = null;
	/**
	 * Lets a client in the same process get the service object directly after binding; onBind
	 * returns the instance made in onCreate.
	 */
	public class LocalBinder extends Binder{
		public CldMapDownLoadService getSetvice(){
			return CldMapDownLoadService.this;
		}
	}
    
	/**
	 * Filled by getCurDownFile in addDLTask with the index of the file being downloaded inside the
	 * current map, and passed back to updateDLFileInfo on each progress report.
	 */
	private JIntObject currentFileIdx = new JIntObject(-1);
	/**
	 * Map number handed to the downloader by addDLTask. Downloader callbacks are ignored while it
	 * is empty, and poll message 1 re-posts itself only while it is non-null.
	 */
	public static String currentDistNo = null;
    private RemoteViews contentView = null;
	/**
	 * True while the map manager listener unzips a package; addDLTask returns early while it is
	 * set, so no new file starts in the middle of an unzip.
	 */
	private static boolean isUnziping = false;
	/**
	 * Bulk-operation flag, changed only by messages 10000 and 10001 on downloadManageHandler (see
	 * setisOperation). While it is true, per-map status messages skip the task-list reload, the
	 * broadcast and the chained ADD_DL_TASK.
	 */
	private boolean isOperation = false;
	/**
	 * Location city and province captured in onCreate; setCurrentCity looks these names up when no
	 * city id is known.
	 */
	private static String recommendCity = null;
	private static String recommendProvince = null;
	/**
	 * Guards the static task lists. getTaskList, forDlTaskListSort, updateDownloadList and
	 * updateAllMapTask all take it, and Java monitors are reentrant, so the nested getTaskList
	 * calls inside updateAllMapTask do not block.
	 */
	private static Object objLock = new Object();
	/**
	 * Set once a mirror IP for the download host has answered; it stops further RESET_IP lookups
	 * and turns off the test-mode URL rewrite in addDLTask.
	 */
	private static boolean hasRestIp = false;


	private static boolean hotLoadMapData = true;//基础数据存在时新下载的地图数据可直接热加载
    
	/**
	 * Speed smoothing state for OnTaskInfoObtained. The first ten samples are summed, after which
	 * the sum keeps the weight of ten samples. mSerialNoSpeedNum counts consecutive slow samples.
	 */
	private long mCurSpeed;
	private long mTotalSpeed = 0;
	private long mTotalSpeedNum = 0;
	private long mSerialNoSpeedNum = 0;
	/**
	 * -2 marks the network type as not read yet. It is filled on the first progress report and
	 * refreshed on each periodic check.
	 */
	private int mlastTimeNetType = -2;
	/**
	 * Counts progress reports between the periodic network and rate checks.
	 */
	private int mTotalUpdateNum = 0;
	/**
	 * Last downloader rate snapshot; after the first check its BTSize and AllSize are overwritten
	 * with their differences to the newer reading.
	 */
	private CldRateInfo mCurRate = null;
	/**
	 * A single shared listener; onCreate registers it, and addDLTask registers it again before
	 * each new file.
	 */
	private MyIDownloadStatusChangeListener cldDownloadTaskStatusListener = new MyIDownloadStatusChangeListener(4);

	class MyIDownloadStatusChangeListener extends IDownloadStatusChangeListener{

        public MyIDownloadStatusChangeListener(int mSource) {
            super(mSource);
        }

		/**
		 * Handles each progress report for the current file. It smooths the speed, stores the
		 * sizes in the map manager and schedules a list refresh, then restarts or skips a stalled
		 * download. Once in every eleven reports it also checks the network and the BT share of
		 * traffic.
		 */
		@Override
		public void OnTaskInfoObtained(CnvDownloadTaskInfo mDownloadTaskInfo) {
	        super.OnTaskInfoObtained(mDownloadTaskInfo);
			CldLog.i(TAG, "----OnTaskInfoObtained----No:" + currentDistNo + " curSpeed: " + mDownloadTaskInfo.mCurSpeed + " DownSize: " + mDownloadTaskInfo.mDownSize);

			// Reports that arrive while no map is current are ignored entirely.
			if(!TextUtils.isEmpty(currentDistNo)){
				// Moving average: ten samples totalling 1000 give an average of 100, and a new
				// sample of 200 adds 200 - 100, giving a total of 1100 and an average of 110.
				// Status callbacks also overwrite mCurSpeed, which shifts the next adjustment.
				if (mTotalSpeedNum < 10) {
					mTotalSpeed += mDownloadTaskInfo.mCurSpeed;
					mTotalSpeedNum++;
				} else {
					mTotalSpeed += mDownloadTaskInfo.mCurSpeed - mCurSpeed;
				}
				mCurSpeed = mTotalSpeed/mTotalSpeedNum;
				// Sizes for map "-1" are divided by 1024 before they are stored, so 2048 is stored
				// as 2; other maps pass the downloader's sizes unchanged.
				cnvMapMgr.updateDLFileInfo(currentDistNo, currentFileIdx.getInt(),
						"-1".equals(currentDistNo)?(mDownloadTaskInfo.mFileSize/1024):mDownloadTaskInfo.mFileSize,
						"-1".equals(currentDistNo)?(mDownloadTaskInfo.mDownSize/1024):mDownloadTaskInfo.mDownSize, 0, 1, 0);

				// Message 0 reloads this map's task entry and broadcasts DOWNLOAD_UPDATE; handler
				// removes pending duplicates first, so bursts of reports collapse.
				handler.sendEmptyMessage(0);

				// Samples under 5 * 1024 count as slow and are logged; any faster sample resets
				// the run.
				if(mDownloadTaskInfo.mCurSpeed < 5 * 1024){
					mSerialNoSpeedNum ++;
					CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/download_shitnet.log","mSerialNoSpeedNum:" + mSerialNoSpeedNum + ",distNo:" + currentDistNo + ",curSpeed:" + mDownloadTaskInfo.mCurSpeed);
				}else{
					mSerialNoSpeedNum = 0;
				}


				// Every 60th consecutive slow sample stops and restarts the downloader. The
				// counter is not reset here, so samples 60, 120, 180, 240 and 300 each restart it,
				// and a 301st slow sample reaches the skip branch below.
				if(mSerialNoSpeedNum > 0 && mSerialNoSpeedNum % 60 == 0 ){
					CldDownloader.getInstance().stop();
					CldDownloader.getInstance().start();
					CldLog.i(TAG ,"retry");
				}

				HashMap<String , String> map = new HashMap<String , String>();
				// mTotalUpdateNum runs from 0 to 10 over ten reports. The eleventh report takes
				// the else branch, resets it to 0 and runs the checks, so they happen once per
				// eleven reports.
				if (mTotalUpdateNum < 10) {
					mTotalUpdateNum++;
					if (-2 == mlastTimeNetType) {
						mlastTimeNetType = CldMapmgrUtil.aboutNetwork(CldMapDownLoadService.this);
					}
				} else {
					mTotalUpdateNum = 0;

					int netType = CldMapmgrUtil.aboutNetwork(CldMapDownLoadService.this);

					//网络发生变化则停止全部任务
					if (0 == netType && 1 == mlastTimeNetType) {
						// Only a change from type 1 to type 0 stops everything, first through
						// changeTaskStaticByNetStatic(0) and then on the downloader itself.
						changeTaskStaticByNetStatic(0);
						CldDownloader.getInstance().stop();
					}

					mlastTimeNetType = netType;

					// Reads cumulative downloader rates. The first snapshot is kept as is; later
					// ones turn mCurRate's BTSize and AllSize into differences against it.
					CldRateInfo mRateInfo = new CldRateInfo();
					CldDownloader.getInstance().getDownRate(mRateInfo);
					Log.d("MapDownload" , "1--as:" + mRateInfo.AllSize + ",hs:" + mRateInfo.HttpSize + ",bs:" + mRateInfo.BTSize);
					if (null == mCurRate) {
						mCurRate = mRateInfo;
					} else {
						mCurRate.BTSize = mRateInfo.BTSize - mCurRate.BTSize;
						mCurRate.AllSize = mRateInfo.AllSize - mCurRate.AllSize;
					}
					// BT share as a whole percent: a BTSize of 300 out of an AllSize of 1200 gives
					// "25". Both values must be positive, which also keeps the division away from
					// zero.
					if (mCurRate.BTSize > 0 && mCurRate.AllSize > 0) {
					    map.put("CMDL_MAP_BT", "" + mCurRate.BTSize * 100L / mCurRate.AllSize);
					}
					Log.d("MapDownload" , "as:" + mRateInfo.AllSize + ",hs:" + mRateInfo.HttpSize + ",bs:" + mRateInfo.BTSize);
				}
                CldMapStatiApi.getInstance().update(mDownloadTaskInfo);
				CldLog.i(TAG ,"mSerialNoSpeedNum:" + mSerialNoSpeedNum);
				// After more than 300 consecutive slow samples, message 5 is sent with a non-null
				// obj. That marks the map as failed and moves on to the next task instead of
				// retrying.
				if(mSerialNoSpeedNum > 5 * 60){
					mSerialNoSpeedNum = 0;
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = "DOWNLOADER_NT_SHITNET";
					handler.sendMessage(msg);
				}
			}

		}

		/**
		 * Reacts to downloader status codes for the current file; only codes 1, 2, 3 and 4 have
		 * branches. Any status change first cancels a pending poll message 1.
		 */
		@Override
		public void OnTaskStatusChanged(int curStatus, CnvDownloadTaskInfo downloadTaskInfo) {
			super.OnTaskStatusChanged(curStatus, downloadTaskInfo);
            CldLog.d(TAG, "----OnTaskStatusChanged----currentDistNo: " + currentDistNo + " curStatus: " + curStatus
                    + "(" + downloadTaskInfo.mDownSize + "/" + downloadTaskInfo.mFileSize + ") fileName: " + downloadTaskInfo.mFileName);


			if(!TextUtils.isEmpty(currentDistNo)){
				mCurSpeed = downloadTaskInfo.mCurSpeed;
				handler.removeMessages(1);
                CldMapStatiApi.getInstance().downLoadStateChange(curStatus,downloadTaskInfo);
				switch(curStatus){
					// Status 1 calls reportTask and starts polling: message 1 asks the downloader
					// for task info and re-posts itself every 2000 ms while a map is current.
					case 1:
						CldKfriendsReportApi.getInstance().reportTask(2012);
						handler.sendEmptyMessage(1);
						break;
					// Status 3 with the whole file received marks the file done in the manager and
					// loads the next file through ADD_DL_TASK one second later; a partial size
					// does nothing here.
					case 3:
						if(downloadTaskInfo.mDownSize == downloadTaskInfo.mFileSize)
						{
                            //下载统计
                            cnvMapMgr.updateDLFileInfo(currentDistNo, currentFileIdx.getInt(),
									currentDistNo.equals("-1")?(downloadTaskInfo.mFileSize/1024):downloadTaskInfo.mFileSize,
									currentDistNo.equals("-1")?(downloadTaskInfo.mDownSize/1024):downloadTaskInfo.mDownSize, 0, 2, 0);
							handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
						}
						break;
					// Status 2 clears the speed and forwards the status to downloadManageHandler.
					// That handler turns it into map status 8 and chains the next task unless a
					// bulk operation is running.
					case 2:
						mCurSpeed = 0;
						Message complete = Message.obtain();
						Bundle bundle_c = new Bundle();
						bundle_c.putString("distNo", currentDistNo);
						complete.setData(bundle_c);
						complete.what = curStatus;
						downloadManageHandler.sendMessage(complete);
						break;

					// Status 4 writes the failure details to the slow-network log. Error 253 then
					// leads to the no-space prompt; other errors feed the retry logic of handler
					// message 5.
					case 4:

						String mlogmsg = "url: " + downloadTaskInfo.mURL;
						mlogmsg += ", errCode: " + downloadTaskInfo.mErrCode;
						mlogmsg += ", ip: " + downloadTaskInfo.mIPAddress;
						mlogmsg += ", netType: " + CldPhoneNet.getNetworkType();
						mlogmsg += ", dns: " + CldPhoneNet.getDNS();
						CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/download_shitnet.log", mlogmsg);

						if(253 == downloadTaskInfo.mErrCode){
							handler.sendEmptyMessage(UNZIP_NO_MORE_SIZE);
						}else{
                            boolean isTest = false;
                            if(CldNaviUtil.isTestVerson()
                                    && CldNvBaseEnv.isEMode() && CldFile.isExist(CldNvBaseEnv.getAppPath() + "/dns.cfg")){
                                isTest = true;
                            }

							// Errors 250 and 252 set retryNum to 10, so message 5 gives up on the
							// map at once, except for map "0", which that branch always restarts.
							if(250 == downloadTaskInfo.mErrCode || 252 == downloadTaskInfo.mErrCode){
								retryNum = 10;
							}

							String errCode = String.valueOf(downloadTaskInfo.mErrCode);

							// Retries are also used up when the test checks pass or when the
							// error's decimal text contains "250". If no mirror IP has been found
							// yet, retryNum becomes 1 instead and RESET_IP looks one up while the
							// remaining retries run.
							if(isTest || (!TextUtils.isEmpty(errCode) && errCode.indexOf("250") >= 0)){
								retryNum = 10;
								if(!hasRestIp){
									retryNum = 1;
									handler.sendEmptyMessage(RESET_IP);
								}
							}

                            // Sent without obj, so handler takes the retry path rather than the
                            // skip path used for stalled downloads.
                            handler.sendEmptyMessage(5);
						}
						break;

				}
			}
		}
	}

	/**
	 * Receives task status changes from the map manager. Status 16 triggers a synchronous unzip on
	 * the calling thread: the unzip start is flagged through downloadManageHandler as status 1024,
	 * and the outcome is reported as status 16. Every other status is forwarded to
	 * downloadManageHandler unchanged.
	 */
	CnvMapMgrListener cnvMapMgrListener = new CnvMapMgrListener() {

		@Override
		public void OnMapDLTaskStatusChanged(final String distNo, final int CurStatus,final long NPakSize, final String filePath, final String fileName) {
			CldLog.d(TAG, "----OnMapDLTaskStatusChanged----DistNo: " + distNo
					+ " CurStatus: " + CurStatus + " NPakSize: " + NPakSize + ", filePath: " +filePath + ", fileName: " +fileName);
			if (CurStatus == 16) {
				// Set before the work starts so addDLTask will not begin another file, and cleared
				// after the unzip whatever its result.
				isUnziping = true;
				Message m = Message.obtain();
				Bundle b = new Bundle();
				b.putString("distNo", distNo);
				m.setData(b);
				m.what = 1024;
				downloadManageHandler.sendMessage(m);
				// The manager task is set to 1024 during the unzip and back to 16 afterwards.
				CnvMapMgr.getInstance().updateMapDLTaskByNo(distNo, 1024);
				boolean hasSize = true;
				boolean unzipSuccess = true;
				long freeSize = 0;

				String appPath = CldNvBaseEnv.getAppPath();
				// If reading the free size throws, freeSize stays 0 and the space check below is
				// skipped.
				try {
					freeSize = CldPhoneStorage.getInstance().getFreeSize(appPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//解压需预留200M空间
				if(freeSize > 0 && (NPakSize + 209715200L) > freeSize){
					hasSize = false;
				}else{
					// fileName may list several archives, separated by commas, under filePath.
					// Maps "0" and "1" go to the base-data temp root and all others to the
					// map-data temp root; the loop stops at the first archive that fails.
					String[] fileNames = fileName.split(",");
					for(String fileNameTmp:fileNames){
						CldLog.d(TAG, "unzip file:" + filePath + fileNameTmp);
						if("0".equals(distNo) || "1".equals(distNo)){
							unzipSuccess = CldZip.unZipFile(filePath + fileNameTmp, CldNaviCtx.getMapdataBaseTempRootPath(), true);
						}else{
							unzipSuccess = CldZip.unZipFile(filePath + fileNameTmp, CldNaviCtx.getMapdataTempRootPath(), true);
						}

						if(!unzipSuccess){
							break;
						}
					}
				}

				CnvMapMgr.getInstance().updateMapDLTaskByNo(distNo, 16);
			    isUnziping = false;
				// The result message carries both flags; downloadManageHandler reads a missing
				// flag as true.
				if(!TextUtils.isEmpty(distNo)){
					CldLog.d(TAG, "unzip file complete");
					Message mcomplete = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("distNo", distNo);
					bundle.putBoolean("hasSize", hasSize);
					bundle.putBoolean("unZipSuccess", unzipSuccess);
					mcomplete.setData(bundle);
					mcomplete.what = 16;
					downloadManageHandler.sendMessage(mcomplete);
				}
			}else{
				Message m = Message.obtain();
				Bundle b = new Bundle();
				b.putString("distNo", distNo);
				m.setData(b);
				m.what = CurStatus;
				downloadManageHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Turns task status codes posted by the listeners into map status codes: 1 to 2, 2 to 8, 4 to
	 * 4, 8 to 16, 16 to 32 and 1024 to 1024, the reverse of the table in changeDLStatus. Codes
	 * 10000 and 10001 only toggle isOperation. After any case other than 1024, the map's entry in
	 * the city tree is refreshed; outside bulk operations the task list is also reloaded and
	 * DOWNLOAD_UPDATE broadcast.
	 */
	Handler downloadManageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String distNo = msg.getData().getString("distNo");
			switch (msg.what) {
			case 1:
				CnvMapMgr.getInstance().updateMapStatusByNo(distNo, 2);
				break;
			case 2:
				CnvMapMgr.getInstance().updateMapStatusByNo(distNo, 8);
				// Outside a bulk operation, a paused task lets the queue move on to the next file.
				if(!isOperation) handler.sendEmptyMessage(ADD_DL_TASK);
				break;
			case 4:
				CnvMapMgr.getInstance().updateMapStatusByNo(distNo, 4);
				if(notificationManager == null){
					getTaskList();
				}
				break;
			case 8:
				CnvMapMgr.getInstance().updateMapStatusByNo(distNo, 16);
				break;
			// Unzip finished: the map is marked 32, the list reloaded, and the current map's
			// children with map status 32 are removed. The code then chooses between the space
			// prompt, the unzip-failure prompt, a hot load and the next task.
			case 16:
				CldLog.d(TAG, "MAPDLTASK_STATUS_COMPLETE");
				CnvMapMgr.getInstance().updateMapStatusByNo(distNo, 32);
				getTaskList();

				deleteChildMap(CldMapDownLoadService.currentDistNo, 32, false);
				boolean hassize = msg.getData().getBoolean("hasSize",true);
				if(hassize){
					if(!msg.getData().getBoolean("unZipSuccess",true)){
						handler.sendEmptyMessage(UNZIP_FAIL);
					}else{
						// The hot load runs only when base data existed at service start, the map
						// is not "0" or "1", and the engine environment exists. The region is
						// fenced with its file filter and closed before data_new is moved over
						// data. The filter and network flag are then cleared, region flags reset
						// and mode message 2381 sent, in that order.
						if(hotLoadMapData && !"0".equals(distNo) && !"1".equals(distNo) && CldNvBaseEnv.getHpSysEnv() != null){
							HPCommonAPI mapCommonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
							HPKintrAPI.setInvalidNetWork(1);
							HPOSEXAPI oSEXAPI = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
                            int regionId = CldNumber.parseInt(distNo);
							oSEXAPI.setOpenFileFilterID(regionId);
							mapCommonAPI.closeRegionFileById(regionId);
							CldMapLoader.moveDir("data_new","data");
							oSEXAPI.setOpenFileFilterID(0);
							HPKintrAPI.setInvalidNetWork(0);
							mapCommonAPI.resetRegionDataFlags();
							HFModesManager.sendMessage(null, 2381, null, null);
						}
						
						// With nothing left downloading, waiting or paused, message 4 finishes up;
						// otherwise the notification is refreshed and the next file loads after a
						// second.
						if(getDownloadListNum() == 0){
							handler.sendEmptyMessage(4);
						}else{
							statreUpdate();
							handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
						}
					}
				}else{
					handler.sendEmptyMessage(UNZIP_NO_MORE_SIZE);
				}
				break;
			// Unzip started: map status 1024 is set and an unzipping broadcast names the map. This
			// case skips the refresh tail below.
			case 1024:
				CnvMapMgr.getInstance().updateMapStatusByNo(distNo, 1024);
				Intent intent = new Intent();
				intent.putExtra(FLAG, DOWNLOAD_UNZIPING);
				intent.putExtra(DIST_NO, distNo);
				intent.setAction(CldMapmgrUtil.DLSERVICEACTION);
				sendBroadcast(intent);
				statreUpdate();
				break;
			// Both toggles return before the tail, so they cause no refresh or broadcast.
			case 10000:
				isOperation = true;
				return;
			case 10001:
				isOperation = false;
				return;
			}
			if (msg.what != 1024) {
				updateCityMapList(distNo);

				if (!isOperation) {
					if (msg.what == 1024) {
						getTaskList(distNo, 1024);
					} else {
						getTaskList();
					}
					sendBroadcast(DOWNLOAD_UPDATE);
				}
			}
		}
	};
	
	private int retryNum = 0;
	/**
	 * Service-level queue. Code 0 refreshes one entry, 1 polls the downloader, 4 finishes when the
	 * queue is empty, and 5 retries or skips the current map. The named codes chain tasks, refresh
	 * the located city, show the storage or unzip prompts and look up a mirror IP.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				handler.removeMessages(0);
				updateDownloadList(currentDistNo);
				sendBroadcast(DOWNLOAD_UPDATE);
				break;
			case 1:
				// Removing pending 1 messages first keeps a single poll chain alive; the chain
				// stops re-posting once currentDistNo is null.
				handler.removeMessages(1);
				CldDownloader.getInstance().getTaskInfo();
				if(currentDistNo != null){
					handler.sendEmptyMessageDelayed(1, 2000);
				}
				break;
			case 4:
				handler.removeMessages(4);
				// The count is checked again when the message runs. If base data was missing at
				// service start, the user is asked to restart. A finish notification is then shown
				// only when the app runs in the background; otherwise the notification is removed.
				if(getDownloadListNum() == 0){
					handler.removeMessages(1);
    				if(!hotLoadMapData){
    					downLoadReStart();
    				}
					if(CldRuntime.isRunningBackGround())
					{
						downloadFinishNotification();
					}
					else
					{
						canelNotification();
					}
				}
				break;
			case 5:
				// A non-null obj comes from the stall check and skips straight to the next map.
				// The task goes to 8 and the map to 16, the failure is broadcast, and ADD_DL_TASK
				// follows after a second.
				if(msg.obj != null){
					CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/download_shitnet.log","shitnet download next!!!");
					retryNum = 0;
					String nextDistNo = CldMapDownLoadService.currentDistNo;
					CnvMapMgr.getInstance().updateMapDLTaskByNo(nextDistNo, 8);
					CnvMapMgr.getInstance().updateMapStatusByNo(nextDistNo, 16);
					updateCityMapList(nextDistNo);
					mCurSpeed = 0;
					getTaskList();
					sendBroadcast(DOWNLOAD_FAIL);
					handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
				}else if("0".equals(CldMapDownLoadService.currentDistNo)){
					//如果是基础包地图需要从头重新下载
					startMapDLTask(CldMapDownLoadService.currentDistNo, false);
				}else if(retryNum < 10){
					//目前只尝试10次重试
					//先停止当前下载,再重新开始
					CldDownloader.getInstance().stop();
					// Allows up to ten retries, each stopping the downloader and restarting the
					// map. For example, retryNum 9 restarts once more and becomes 10, and the next
					// failure takes the give-up branch, which resets retryNum to 0 for the next
					// map.
					startMapDLTask(CldMapDownLoadService.currentDistNo, false);
					retryNum++;
					String msgr = "no: " + CldMapDownLoadService.currentDistNo + ", retry: " +retryNum;
					CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/download_shitnet.log",msgr);
				}else{
					retryNum = 0;
					String nextDistNo = CldMapDownLoadService.currentDistNo;
					CnvMapMgr.getInstance().updateMapDLTaskByNo(nextDistNo, 8);
					CnvMapMgr.getInstance().updateMapStatusByNo(nextDistNo, 16);
					updateCityMapList(nextDistNo);
					mCurSpeed = 0;
					getTaskList();
					sendBroadcast(DOWNLOAD_FAIL);
					handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
				}
				break;
			case ADD_DL_TASK:
				addDLTask();
				break;
			case REFRESH_LOCALCITY:
				Intent intent = new Intent();
				intent.putExtra(FLAG, DOWNLOAD_UPDATE);
				intent.setAction(CldMapmgrUtil.DLSERVICEACTION);
				sendBroadcast(intent);
				break;
			case REQUEST_LOCALCITY:
				setLocalCity();
				break;
			// Both storage and unzip failures stop every task with file deletion and show a dialog
			// on the current mode's context.
			case UNZIP_NO_MORE_SIZE:
				stopAllMapDLTask(true);
				handler.removeMessages(UNZIP_NO_MORE_SIZE);
				CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), getResources().getString(R.string.download_nofree_title),
						getResources().getString(R.string.download_nofree_msg), getResources().getString(R.string.sure), null, null, null);
				break;
			case UNZIP_FAIL:
				stopAllMapDLTask(true);
				handler.removeMessages(UNZIP_FAIL);
				CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), getResources().getString(R.string.download_unzip_fail_title),
						getResources().getString(R.string.download_unzip_fail_msg), getResources().getString(R.string.sure), null, null, null);
				break;
			// The lookup runs on a background task and checks hasRestIp again inside, since an
			// earlier lookup may have succeeded in the meantime.
			case RESET_IP:
				if(!hasRestIp) {
					CldTask.execute(new Runnable() {
						@Override
						public void run() {
							if (hasRestIp) return;

							// The response is a semicolon-separated IP list; the response and each
							// probe result are logged to dns.cfg under the app path.
							String ipStr = CldHttpClient.get("http://119.29.29.29/d?dn=download.mapdata.example");
							if (!TextUtils.isEmpty(ipStr)) {

								CldLog.logToFile(CldNvBaseEnv.getAppPath() + "/dns.cfg","ipStr:" + ipStr);
								String[] ips = ipStr.split(";");
								if(ips != null && ips.length > 0) {
									String mapVersion = CnvMapMgr.getInstance().getMapListVer();
									if(!TextUtils.isEmpty(mapVersion)){

										// The version directory joins characters 0-2 and 7-10 of
										// the map list version, in lower case: "ABCDEFGHIJK" gives
										// "abchijk". Each IP is probed for the map list file under
										// that directory, and the first one that answers is added
										// as a host peer for the download host.
										String verDir = mapVersion.substring(0, 3) + mapVersion.substring(7, 11);

										verDir = verDir.toLowerCase();

										for (String ip : ips) {
											String durl = "http://" + ip + "/data/cnfmm/" + verDir + "/" + "MDMAPLST.CLD";
											boolean canDown = CldFileDownloader.detectRemoteFile(durl, "download.mapdata.example");
											CldLog.logToFile(CldNvBaseEnv.getAppPath() + "/dns.cfg","download ret:" + canDown + ",dlurl:" + durl);
											if (canDown) {
												CldDownloader.getInstance().addHostIPPeer("download.mapdata.example", ip);
												hasRestIp = true;
												break;
											}
										}
									}
								}
							}
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Creates the binder, registers the map manager listener once, and records the located city
	 * and province. It then builds the city tree and task list, attaches the downloader listener
	 * and sets hotLoadMapData. getMapList runs with isInit true here, so it also starts the
	 * local-city lookup.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		CldLog.d(TAG, "--------onCreate()---------");
		mBinder = new LocalBinder();
		if (cnvMapMgr == null){
			cnvMapMgr = CnvMapMgr.getInstance();
			cnvMapMgr.setMapMgrListener(cnvMapMgrListener);
		}

		recommendCity = CldLocationManager.getInstance().getLocationCity();
		recommendProvince = CldLocationManager.getInstance().getLocationProvince();
		getMapList();
		getTaskList();

		CldDownloader.getInstance().setDownloadTaskStatusListener(cldDownloadTaskStatusListener);
	    // Hot loading is allowed only if data/base1.ndz exists at this moment; otherwise finishing
	    // all downloads asks for a restart in handler message 4.
	    hotLoadMapData = CldFile.isExist(CldNvBaseEnv.getAppPath() + "/data/base1.ndz");
	}

	/**
	 * Looks up the city id of the current position on a background task. Without a position
	 * nothing happens and no retry is scheduled; a success stores the id through setCurrentCity,
	 * which also refreshes the view.
	 */
	private void setLocalCity(){
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				if(CldModeUtils.getLocPosition() != null){
					CldModeUtils.getPointCityId(CldModeUtils.getLocPosition().getPoint(), new CldModeUtils.OnGetLocCityIdListener() {
						@Override
						public void onGetLocCityId(int nError, int nCityId) {

							if(nError == 0){
								setCurrentCity(nCityId);
							}else{
								//失败则隔两秒后再次请求
								if(handler != null){
									handler.sendEmptyMessageDelayed(REQUEST_LOCALCITY, 2*1000);
								}
							}

						}
					});
				}
			}
		});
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
	 * Creates the task and, when asked to start and creation did not return 0, runs
	 * startPauseDLTask, which restarts every paused task with status 2 or 8, not only this one.
	 * The city entry and the task list are refreshed even for an empty distNo.
	 */
	public int createMapDLTask(String distNo, boolean startDownLoad) {

		int ret = -1;

		if (!TextUtils.isEmpty(distNo)) {

			ret = createMapDLTask(distNo);

			if (startDownLoad && ret != 0) {

				ret = startPauseDLTask(distNo);

			}
		}
		updateCityMapList(distNo);
		getTaskList();
		
		return ret;
	}

	/**
	 * 下载任务
	 * 
	 * @param distNo
	 * @return
	 */
	public int createMapDLTask(String distNo) {
		// Task "0" gets priority. If it exists paused (status 2 or 8), it is restarted first and
		// fed to the downloader when it is the current file, and the requested map is created
		// afterwards unless it is "0". Otherwise, with nothing current, the map is created and
		// started at once on success; with a file current, addDLTask runs only when no
		// notification exists. Returns the manager's last result, or -1 for an empty distNo.
		int ret = -1;
		
		if (!TextUtils.isEmpty(distNo)) {
			CnvMapDLTaskInfo defTask = new CnvMapDLTaskInfo();
			ret = CnvMapMgr.getInstance().getMapDLTaskByNo("0", defTask);

			if (ret == 0) {
				if (2 == defTask.Status
						|| 8 == defTask.Status) {
					ret = CnvMapMgr.getInstance().startMapDLTask("0", false);
					String curDown = getCurDownFileDistNo();
					if(!TextUtils.isEmpty(curDown) && curDown.equals("0")){
						addDLTask();
					}
					if(!distNo.equals(defTask.DistNo)){
						ret = CnvMapMgr.getInstance().createMapDLTask(distNo);
					}

				} else {
					if (getCurDownFileDistNo() == null) {
						ret = CnvMapMgr.getInstance().createMapDLTask(distNo);
						if(0 == ret){
							addDLTask();
						}
					} else {
						if(notificationManager == null){
							addDLTask();
						}
						ret = CnvMapMgr.getInstance().createMapDLTask(distNo);
					}
				}
			} else {
				if (getCurDownFileDistNo() == null) {
					ret = CnvMapMgr.getInstance().createMapDLTask(distNo);
					if(0 == ret){
						addDLTask();
					}
				} else {
					if(notificationManager == null){
						addDLTask();
					}
					ret = CnvMapMgr.getInstance().createMapDLTask(distNo);
				}
			}
		}
		updateCityMapList(distNo);
		getTaskList();

		return ret;
	}

	/**
	 * 删除下载任务
	 * 
	 * @param distNo
	 * @return
	 */
	public int deleteMapDLTask(String distNo, boolean deleteFiles) {
		// If the map is the one being downloaded, the downloader is cancelled first, and the task
		// is deleted only if cancel returns 0. Otherwise, for map "0" while a car connection is
		// reported, base1.ndz and its .chk are copied first into a directory named from characters
		// 0-2 and 7-10 of the offline map version, if that version has at least 16 characters.
		// Afterwards the list is reloaded, the next file started and DOWNLOAD_DELETE broadcast;
		// the notification is removed once nothing remains.
		int nState = -1;
		JIntObject curfileIndex = new JIntObject(0);
		CnvDownFileInfo mDLFileInfo = new CnvDownFileInfo();
		String tempDistNo = CnvMapMgr.getInstance().getCurDownFile(curfileIndex, mDLFileInfo);
		if (tempDistNo != null && tempDistNo.equals(distNo)) {
			nState = CldDownloader.getInstance().cancel();
			if(nState == 0){
				nState = CnvMapMgr.getInstance().deleteMapDLTask(distNo, deleteFiles);
				if(nState == 0){
					updateCityMapList(distNo);
				}
			}
		}else{
			if("0".equals(distNo) && CldPndUpgradeUtil.hasCarConnect()){
				//连接车机时先把基础包复制一份到版本目录
				String mapPV = CldMapLoader.getOfflineMapver();
				if(!TextUtils.isEmpty(mapPV) && mapPV.length() >= 16){
					String offlineData = mapPV.substring(0, 3) + mapPV.substring(7, 11);
					CldDirectory.makeDir(CldNvBaseEnv.getAppPath() + "/" + offlineData);
					CldFile.copy(CldNvBaseEnv.getAppPath() + "/data/base1.ndz", CldNvBaseEnv.getAppPath() + "/" + offlineData + "/base1.ndz", true);
					CldFile.copy(CldNvBaseEnv.getAppPath() + "/data/base1.ndz.chk", CldNvBaseEnv.getAppPath() + "/" + offlineData + "/base1.ndz.chk", true);
				}
			}
			nState = CnvMapMgr.getInstance().deleteMapDLTask(distNo, deleteFiles);
			if(nState == 0){
				updateCityMapList(distNo);
			}
		}
		// When old map data is loaded, the city tree is rebuilt, keeping the last located city
		// (isInit false).
		if(CldMapLoader.hasLoadOldMapData()){
			getMapList(false);
		}
		getTaskList();
		addDLTask();
		sendBroadcast(DOWNLOAD_DELETE);

		if(getDownloadListNum() == 0) {
			this.canelNotification();
		}else{
			this.statreUpdate();
		}

		return nState;
	}

    /**
     * 停止下载任务
     * 
     * @param distNo
     * @return
     *      -1 MAPMGR_RET_UNKONW_ERROR
     */
    public int stopMapDLTask(String distNo, boolean deleteFiles) {
        // Stopping map "0" stops each waiting task, newest first, and then each downloading one,
        // inside a bulk operation so per-map messages do not chain new tasks; a task with status 4
        // stops the downloader before the manager. Any other map stops the downloader only if it
        // holds that map's file, and on success the next queued file starts. Returns the last
        // result, -1 when map "0" had nothing to stop.
        int ret = -1;

		if(!TextUtils.isEmpty(distNo) && distNo.equals("0")){
			List<CnvMapDLTaskInfo> dowloadingList = new ArrayList<>();
			for(int i = waitingList.size() - 1; i >= 0; i--){
				dowloadingList.add(waitingList.get(i));
			}
			dowloadingList.addAll(downdloadingList);
			setisOperation(true);
			for(int i = 0; i < dowloadingList.size(); i++){
				if(dowloadingList.get(i).Status == 4){
					ret = CldDownloader.getInstance().stop();
					if(ret == 0){
						ret = CnvMapMgr.getInstance().stopMapDLTask(dowloadingList.get(i).DistNo, deleteFiles);
					}
				}else if(dowloadingList.get(i).Status == 2 ||
						dowloadingList.get(i).Status == 1){
					ret = CnvMapMgr.getInstance().stopMapDLTask(dowloadingList.get(i).DistNo, deleteFiles);
				}
			}
			setisOperation(false);
			getTaskList();
			sendBroadcast(DOWNLOAD_UPDATE);
		}else{
			JIntObject curfileIndex = new JIntObject(0);
			CnvDownFileInfo mDLFileInfo = new CnvDownFileInfo();
			String tempDistNo = CnvMapMgr.getInstance().getCurDownFile(curfileIndex,
					mDLFileInfo);
			if (tempDistNo != null && distNo.equals(tempDistNo)) {
				ret = CldDownloader.getInstance().stop();
				if(ret == 0){
					ret = CnvMapMgr.getInstance().stopMapDLTask(distNo, deleteFiles);
					if(ret == 0){
						addDLTask();
					}
				}
			} else
				ret = CnvMapMgr.getInstance().stopMapDLTask(distNo, deleteFiles);
		}

        return ret;
    }

    /**
     * 全部停止下载任务
     * 
     * @param deleteFiles
     * @return
     */
    public int stopAllMapDLTask(boolean deleteFiles) {
    	// Stops every task in the manager inside a bulk operation, reloads the lists and the city
    	// tree, broadcasts, and only then stops the downloader itself.
    	setisOperation(true);

		List<CnvMapDLTaskInfo> otherlist = new ArrayList<>();
		otherlist.addAll(waitingList);
		otherlist.addAll(downdloadingList);
        int result = CnvMapMgr.getInstance().stopAllMapDLTask(deleteFiles);
    	setisOperation(false);
    	getTaskList();
    	getMapList();
    	sendBroadcast(DOWNLOAD_UPDATE);
		CldDownloader.getInstance().stop();
        return result;
    }

    /**
     * 全部开始下载任务
     * 
     * @param deleteFiles
     * @return
     *      -1 没有暂停的任务
     */
	public int startAllMapDLTask(boolean deleteFiles) {
		// Calls addDLTask when a task is already downloading. It then starts all tasks only if
		// some are paused, feeding the downloader when the manager reports a current file. Returns
		// the manager's result, or -1 when nothing was paused.
		int result = -1;
		setisOperation(true);
		if(downdloadingList.size() != 0){
			addDLTask();
		}
		if(pauseList.size() > 0){
			result = CnvMapMgr.getInstance().startAllMapDLTask(deleteFiles);
        	if(!TextUtils.isEmpty(getCurDownFileDistNo())){
        		addDLTask();
        	}
		}
		setisOperation(false);
		getTaskList();
		getMapList();
		sendBroadcast(DOWNLOAD_UPDATE);
		return result;
	}

	/**
	 * Uses distNo only for the empty check. It iterates over a copy of pauseList and restarts
	 * every task with status 2 or 8, returning the last start result.
	 */
	private int startPauseDLTask(String distNo) {

		if (TextUtils.isEmpty(distNo)) {
			return -1;
		}

		int ret = -1;

		if (pauseList.size() > 0) {

            List<CnvMapDLTaskInfo> templist = new ArrayList<>();

            templist.addAll(pauseList);

			for (int i = 0; i < templist.size(); i++) {
				CnvMapDLTaskInfo mTaskInfo = templist.get(i);

				if (mTaskInfo != null && ((mTaskInfo.Status == 2)
						|| (mTaskInfo.Status == 8))) {

					ret = this.startMapDLTask(mTaskInfo.DistNo, false);
				}
			}
		}
		setisOperation(false);
		getTaskList();
		sendBroadcast(DOWNLOAD_UPDATE);

		return ret;
	}

    /**
     * 开始下载任务
     * 
     * @param distNo
     * @return
     *      -1 MAPMGR_RET_UNKONW_ERROR
     */
    public int startMapDLTask(String distNo, boolean deleteFiles) {
		// Checks task "0" first; if the request is for "0" and it is already downloading (4) or
		// waiting (1), returns 0 at once. If "0" is paused at status 2 or is waiting, it starts
		// ahead of the requested map and is fed to the downloader when it is the current file.
		// Otherwise, or when no "0" task exists, the requested map starts and is fed to the
		// downloader only if it became the current file. Returns -1 for an empty distNo.
		if (!TextUtils.isEmpty(distNo)) {
			int ret = -1;
			CnvMapDLTaskInfo curDownTask = new CnvMapDLTaskInfo();
			if (CnvMapMgr.getInstance().getMapDLTaskByNo("0", curDownTask) == 0) {
				if (distNo.equals(curDownTask.DistNo)
						&& (4 == curDownTask.Status || 1 == curDownTask.Status)) {
					return 0;
				}
				if (2 == curDownTask.Status
						|| 1 == curDownTask.Status) {
					CnvMapMgr.getInstance().startMapDLTask("0", deleteFiles);
					String curDown = getCurDownFileDistNo();
					if(!TextUtils.isEmpty(curDown) && curDown.equals(curDownTask.DistNo)){
						addDLTask();
					}
					if(!distNo.equals(curDownTask.DistNo)){
						ret = CnvMapMgr.getInstance().startMapDLTask(distNo, deleteFiles);
					}
				}else{
					ret = CnvMapMgr.getInstance().startMapDLTask(distNo, deleteFiles);
					String curDown = getCurDownFileDistNo();
					if(!TextUtils.isEmpty(curDown) && curDown.equals(distNo)){
						addDLTask();
					}
				}
			}else{
				ret = CnvMapMgr.getInstance().startMapDLTask(distNo, deleteFiles);
				String curDown = getCurDownFileDistNo();
				if(!TextUtils.isEmpty(curDown) && curDown.equals(distNo)){
					addDLTask();
				}
			}
			return ret;
        }
		return -1;
    }

    /**
     * 取指定地图的信息
     * 
     * @param distNo
     * @return
     */
    public static CnvMapInfo getMapInfo(String distNo) {
        // Returns a new CnvMapInfo filled by the manager; the lookup result is ignored, so an
        // unknown map yields the object as constructed.
        CnvMapInfo out_MapInfo = new CnvMapInfo();
        CnvMapMgr.getInstance().getMapInfo(distNo, out_MapInfo);

        return out_MapInfo;
    }

    /**
     * 取当前下载文件所属地图的编号
     * 
     * @return distNo
     *      
     */
	public String getCurDownFileDistNo() {
		// The index and file details are discarded and only the map number is returned; callers
		// here treat null or empty as nothing downloading.
		JIntObject out_DownFileIdx = new JIntObject(-1);
		CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
		return CnvMapMgr.getInstance().getCurDownFile(out_DownFileIdx, out_DownFileInfo);
	}

    /**
     * 获取指定地图的下载信息
     * 
     * @param distNo
     * @return
     */
    public CnvMapDLTaskInfo getCurDownByDistNo(String distNo) {
        
        // Returns null only for an empty distNo; on a failed lookup the new object is returned as
        // constructed.
        CnvMapDLTaskInfo out_MapDLTaskInfo = null;
        
        if (!TextUtils.isEmpty(distNo)) {
        	out_MapDLTaskInfo = new CnvMapDLTaskInfo();
            CnvMapMgr.getInstance().getMapDLTaskByNo(distNo, out_MapDLTaskInfo);
        }

        return out_MapDLTaskInfo;
    }

    /**
     * 下载更新包
     * 
     * @param curStatus:
     *            64 或 32
	 */
	public int updateMapTask(String distNo, int curStatus) {
		// Accepts only statuses 64 and 32; anything else returns -1. For maps other than "0" and
		// "-1", map "0" is checked and re-queued first. Returns 0 whenever distNo is non-empty,
		// whatever the individual steps returned.
		if (64 == curStatus || 32 == curStatus) {
			
			int ret = -1;
			
			if (!TextUtils.isEmpty(distNo)) {
				// 更新其他包时先更新全国
				if (!distNo.equals("0") && !distNo.equals("-1")) {
					// 更新全国
					this.checkmapPackgeUpdate("0");
				}

				// 更新所选地图
				this.checkmapPackgeUpdate(distNo);
				ret = 0;
			}

			updateCityMapList(distNo);
			
			return ret;
		}
		
		return -1;
	}

	/**
	 * 下载所有的更新包
	 */
	public int updateAllMapTask() {
		return updateAllMapTask(true);
	}

	/**
	 * Collects the tasks to redo in this order: task "0" taken out of updateList, then the
	 * downloading and waiting tasks after stopping the downloader if something is downloading,
	 * then the rest of updateList and the status-32 tasks. With old map data loaded, each finished
	 * city and each collected task goes through updateOldData. Otherwise the manager updates
	 * everything, deleting files only when the data is compatible. Engine region flags are reset
	 * either way, and the method always returns -1.
	 */
	public int updateAllMapTask(boolean deleteFiles) {
		CldLog.i("clp","updateAllMapTask");
		setisOperation(true);
		getTaskList();
		List<CnvMapDLTaskInfo> cacheTmp = new ArrayList<CnvMapDLTaskInfo>();

		CnvMapDLTaskInfo defMapTask = null;
		for(int i = 0; i < updateList.size();i++){
			CnvMapDLTaskInfo tmp = updateList.get(i);
			// The removal edits the shared updateList directly; the getTaskList at the end
			// rebuilds it.
			if("0".equals(tmp.DistNo)){
				defMapTask = tmp;
			}
		}

		if(defMapTask != null){
			cacheTmp.add(defMapTask);
			updateList.remove(defMapTask);
		}

	    if(downdloadingList.size() >0){
	    	CldDownloader.getInstance().stop();
	    	cacheTmp.addAll(downdloadingList);
	    	cacheTmp.addAll(waitingList);
	    }

	    cacheTmp.addAll(updateList);
		cacheTmp.addAll(dlhasnewlist);
		synchronized(objLock){
			if(CldMapLoader.hasLoadOldMapData()){
				if(finishList != null && finishList.size() > 0){
					for(CnvMapListInfo.CnvProvince prov:finishList){
						if(prov != null){
							if(prov.city != null && prov.city.length > 0){
								// City statuses are map statuses, converted to task statuses by
								// changeDLStatus; a province without cities is treated as status
								// 64.
								for(CnvMapInfo cityInfo:prov.city){
									updateOldData(cityInfo.DistNo, changeDLStatus(cityInfo.Status), cityInfo.NPakSize, deleteFiles);
								}
							}else if(prov.self != null){
								updateOldData(prov.self.DistNo, 64, prov.self.NPakSize, deleteFiles);
							}
						}
					}
				}
				for(int i = 0; i < cacheTmp.size(); i++){
					CnvMapDLTaskInfo taskInfo = cacheTmp.get(i);
					updateOldData(taskInfo.DistNo, taskInfo.Status
							, taskInfo.Size, deleteFiles);
				}
			}else{
				CnvMapMgr.getInstance().updateAllMapDLTask((deleteFiles && CldMapMgrUtil.isDataComptible()));
			}

			// 刷新内存数据
			CldNvBaseEnv.getHpSysEnv().getCommonAPI().resetRegionDataFlags();
		}

		setisOperation(false);
		getTaskList();
		getMapList();
		addDLTask();
		sendBroadcast(DOWNLOAD_UPDATE);
		return -1;
	}

	/**
	 * Re-queues one map for an update. Map "-1" is deleted, with its files only when totalSize
	 * exceeds 1 * 1024 * 1024 (2097152 deletes them, 524288 keeps them), and created again. Other
	 * maps that are downloading or waiting are stopped and restarted with deletion. Otherwise
	 * status 64 is deleted with files only if the data is compatible, status 32 keeps its files,
	 * and the task is then created anew.
	 */
	private void updateOldData(String distNo, int mapdlTaskStatus
			, long totalSize, boolean deleteFiles){
		if(!TextUtils.isEmpty(distNo)){
			//创造一个新的任务进去
			if("-1".equals(distNo)){

				//若是大于1M的更新包,不保留,重新下载
				if(totalSize > 1*1024*1024){
					deleteMapDLTask(distNo, true);
				}else{
					deleteMapDLTask(distNo, false);
				}
				CnvMapMgr.getInstance().createMapDLTask(distNo);
			}else{
				if((4 == mapdlTaskStatus) ||
						(1 == mapdlTaskStatus)){
					CnvMapMgr.getInstance().stopMapDLTask(distNo, true);
					CnvMapMgr.getInstance().startMapDLTask(distNo, true);
				}else{
					//其他状态删除后重新下载
					if(64 == mapdlTaskStatus){
						CnvMapMgr.getInstance().deleteMapDLTask(distNo, deleteFiles && CldMapMgrUtil.isDataComptible());
					}else if(32 == mapdlTaskStatus){
						CnvMapMgr.getInstance().deleteMapDLTask(distNo, false);
					}
					CnvMapMgr.getInstance().createMapDLTask(distNo);
				}
			}
			updateCityMapList(distNo);
		}
	}

	/**
	 * Maps a map status to a task status: 2 to 1, 8 to 2, 16 to 8, 4 to 4, 1024 to 1024, 128 to 32
	 * and 256 to 64; 1, 32, 64 and any unlisted value give 16.
	 */
	private int changeDLStatus(int mapStatus){
		int ret = 16;
		switch (mapStatus) {
		case 1:
			ret = 16;
			break;
		case 32:
			ret = 16;
			break;
		case 64:
			ret = 16;
			break;
		case 2:
			ret = 1;
			break;
		case 8:
			ret = 2;
			break;
		case 16:
			ret = 8;
			break;
		case 128:
			ret = 32;
			break;
		case 256:
			ret = 64;
			break;
		case 4:
			ret = 4;
			break;
		case 1024:
			ret = 1024;
			break;
		}
		return ret;
	}

	/**
	 * 获取导航列表的信息,更新内存
	 * 
	 * @return
	 */
	public synchronized void getMapList() {
		getMapList(true);
	}

	/**
	 * Rebuilds groups and childs from the map list, returning without change when MDMAPLST.CLD is
	 * missing or the manager has no list. Slot 0 is a placeholder for the located city. Province
	 * "100000" is flattened so each of its cities becomes its own group with an empty child list.
	 * Every other province becomes a group whose children are the province itself followed by its
	 * cities, or none without a city array. The country entry comes last with no children, so both
	 * lists keep the same length.
	 */
	public synchronized void getMapList(boolean isInit) {

		
		if(!CldFile.isExist(CldNvBaseEnv.getAppPath()+"/MDMAPLST.CLD")){
			return;
		}
		
		CnvMapListInfo mapList = CnvMapMgr.getInstance().getMapListInfo();
		if (null == mapList) {
			return;
		}
		
		CnvMapInfo out_CountryMapInfo = mapList.country;
		CnvMapListInfo.CnvProvince[] proList = mapList.prov;

		groups.clear();
		childs.clear();

		CnvMapInfo gpInfo = new CnvMapInfo();

		groups.add(gpInfo);
		childs.add(new ArrayList<CnvMapInfo>());

		for (int i = 0; i < proList.length; i++) {

			CnvMapListInfo.CnvProvince pInfo = proList[i];

			if ("100000".equals(pInfo.self.DistNo)) {
				for (int j = 0; j < pInfo.city.length; j++) {
					groups.add(pInfo.city[j]);

					List<CnvMapInfo> cityMapList = new ArrayList<CnvMapInfo>();
					childs.add(cityMapList);
				}
			} else {
				groups.add(pInfo.self);

				List<CnvMapInfo> ls = new ArrayList<CnvMapInfo>();
				if (pInfo.city != null) {
					ls.add(pInfo.self);
					for (int j = 0; j < pInfo.city.length; j++) {
						ls.add(pInfo.city[j]);
					}
				}
				childs.add(ls);
			}
		}
		
		groups.add(out_CountryMapInfo);
		childs.add(new ArrayList<CnvMapInfo>());

		// A refresh (isInit false) reuses the last city id without a view refresh; the first
		// build, or one without a known id, starts a location lookup.
		if(!isInit && lastCityId != 0){
			setCurrentCity(lastCityId,false);
		}else{
			setLocalCity();
		}

	}

	/**
	 * Returns null rather than an empty list when the map has no children.
	 */
	private static List<CnvMapInfo> getChildMapByDistNo(String distNo) {

		List<CnvMapInfo> mlist = null;
		
		int childNum = CnvMapMgr.getInstance().getChildMapNum(distNo);
		if (childNum > 0) {
			mlist = new ArrayList<CnvMapInfo>();
			for (int i = 0; i < childNum; i++) {
				CnvMapInfo mapInfo = new CnvMapInfo();
				CnvMapMgr.getInstance().getChildMapByIdx(distNo, i, mapInfo);
				mlist.add(mapInfo);
			}
		}
		
		return mlist;
	}

	/**
	 * 获取下载列表的数据
	 */
	private static void getTaskList() {
		// Replaces dlTaskInfos and finishList with the manager's current data under objLock, then
		// re-buckets everything with forDlTaskListSort(true); a null from the manager leaves the
		// matching list empty.
		synchronized (objLock) {
			dlTaskInfos.clear();

			List<CnvMapDLTaskInfo> dls = CnvMapMgr.getInstance().getAllMapDLTask();

			if(dls != null){
				dlTaskInfos.addAll(dls);
			}

			finishList.clear();
			List<CnvMapListInfo.CnvProvince> provinces = CnvMapMgr.getInstance().getAllFinishedTaskInfo();
			if(provinces != null){
				finishList.addAll(provinces);
			}
		}
		
		forDlTaskListSort(true);
	}


    /**
     * Does the same reload but forces the given status onto the matching task before sorting.
     * Returns without touching any list when MDMAPLST.CLD is missing.
     */
    private static void getTaskList(String distNo, int status) {
		synchronized (objLock) {
			if(!CldFile.isExist(CldNvBaseEnv.getAppPath()+"/MDMAPLST.CLD")){
				return;
			}
			dlTaskInfos.clear();

			List<CnvMapDLTaskInfo> dls = CnvMapMgr.getInstance().getAllMapDLTask();

			for(int i = 0; i < dls.size(); i++){
				CnvMapDLTaskInfo mDlTask = dls.get(i);
				if (mDlTask.DistNo.equals(distNo)) {
					mDlTask.Status = status;
				}
			}
			if(dls != null && dls.size() > 0){
				dlTaskInfos.addAll(dls);
			}

			finishList.clear();
			List<CnvMapListInfo.CnvProvince> provinces = CnvMapMgr.getInstance().getAllFinishedTaskInfo();
			if(provinces != null){
				finishList.addAll(provinces);
			}
		}
		
		forDlTaskListSort(true);
	}
    

    /**
     * Buckets by Status: 4 and 1024 are downloading, 1 waiting, 2 and 8 paused, and 32 goes to
     * dlhasnewlist; only when isall is set do 16 go to complete and 64 to update. With isall
     * false, completeList and updateList are neither cleared nor refilled but are still appended
     * below. Exceptions are printed and leave the lists as far as they got.
     */
    private static void forDlTaskListSort(boolean isall){
		synchronized (objLock) {
			downdloadingList.clear();
			waitingList.clear();
			pauseList.clear();
			dlhasnewlist.clear();
			if (isall) {
				completeList.clear();
				updateList.clear();
			}
			try {
				for (int i = 0; i < dlTaskInfos.size(); i++) {
					if (4 == dlTaskInfos
							.get(i).Status
							|| 1024 == dlTaskInfos
							.get(i).Status) {
						downdloadingList.add(dlTaskInfos.get(i));
					} else if (1 == dlTaskInfos
							.get(i).Status) {
						waitingList.add(dlTaskInfos.get(i));
					} else if (2 == dlTaskInfos.get(i).Status
							|| 8 == dlTaskInfos.get(i).Status) {
						pauseList.add(dlTaskInfos.get(i));
					} else if (32 == dlTaskInfos
							.get(i).Status) {
						dlhasnewlist.add(dlTaskInfos.get(i));
					} else if (16 == dlTaskInfos
							.get(i).Status && isall) {
						completeList.add(dlTaskInfos.get(i));
					} else if (64 == dlTaskInfos
							.get(i).Status && isall) {
						updateList.add(dlTaskInfos.get(i));
					}
				}

				// Moves "0" and "0n" entries to the front, then makes sure "0n" comes first: [A,
				// 0, B, 0n] becomes [0, A, B, 0n] and then [0n, 0, A, B]. Skipped when the list
				// has one entry or already starts with "0".
				if(isall && completeList.size() > 1 && !completeList.get(0).DistNo.equals("0")){
					for(int i = 0; i < completeList.size(); i++){
						if(completeList.get(i).DistNo.equals("0") || completeList.get(i).DistNo.equals("0n")){
							CnvMapDLTaskInfo tmpTaskInfo = completeList.get(i);
							completeList.remove(i);
							completeList.add(0,tmpTaskInfo);
						}
					}

					if(!completeList.get(0).DistNo.equals("0n")){
						for(int i = 0; i < completeList.size();i++){
							if(completeList.get(i).DistNo.equals("0n")){
								CnvMapDLTaskInfo tmpTaskInfo = completeList.get(i);
								completeList.remove(i);
								completeList.add(0,tmpTaskInfo);
								break;
							}
						}
					}
				}

				// Rebuilds dlTaskInfos in display order: downloading, waiting, paused, status 32,
				// update, then complete in reverse, so the example above appears as B, A, 0, 0n.
				dlTaskInfos.clear();
				for (int i = 0; i < downdloadingList.size(); i++) {
					dlTaskInfos.add(downdloadingList.get(i));
				}
				for (int j = 0; j < waitingList.size(); j++) {
					dlTaskInfos.add(waitingList.get(j));
				}
				for (int k = 0; k < pauseList.size(); k++) {
					dlTaskInfos.add(pauseList.get(k));
				}
				for (int q = 0; q < dlhasnewlist.size(); q++) {
					dlTaskInfos.add(dlhasnewlist.get(q));
				}
				for (int m = 0; m < updateList.size(); m++) {
					dlTaskInfos.add(updateList.get(m));
				}
				for (int i = completeList.size() - 1; i >= 0; i--) {
					dlTaskInfos.add(completeList.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts unfinished tasks (downloading, waiting, paused); zero is the signal used throughout
	 * to finish up and drop the notification.
	 */
	public static int getDownloadListNum(){
		return downdloadingList.size() + waitingList.size() + pauseList.size();
	}

	/**
	 * Builds the foreground progress notification once, only when a task is downloading and no
	 * notificationManager exists. On API 26 and later a low-importance channel is created and a
	 * channel-bound Notification replaces the plain one. Progress is DownSize * 100 / Size for the
	 * first downloading task, capped at 99.9: 512 of 1024 shows 50, 1023 of 1024 shows 99.9, and
	 * "#.#" prints 33.333 as 33.3. The notification opens NaviOneActivity and is posted through
	 * startForeground with id 1.
	 */
	private void createDownloadingNotifaction() {

		try {
			if(getDownloadListNum() == 0){
				return;
			}
			if(downdloadingList.size() == 0){
				return;
			}
			if(notificationManager == null){
				notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.app_icon36;
				String tickerText = "";
				notification = new Notification();
				if (android.os.Build.VERSION.SDK_INT >= 26) {
					notificationManager.createNotificationChannel(new android.app.NotificationChannel(
							"map_download", "地图下载", NotificationManager.IMPORTANCE_LOW));
					notification = new Notification.Builder(this, "map_download").build();
				}
				contentView = new RemoteViews(getPackageName(),
						R.layout.offlinemap_download_notification);
				contentView.setViewVisibility(R.id.progress, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_title, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_finish, View.GONE);
				if(downdloadingList.size() > 0){
					String mapType = "";
					if(!downdloadingList.get(0).DistNo.equals("0") && !downdloadingList.get(0).DistNo.equals("0n")){
						mapType = "离线"+(1 == downdloadingList.get(0).Type ? "地图包" : "导航包");
					}
					String tips = "正在下载:【" + getMapInfo(downdloadingList.get(0).DistNo).DistName + "】" + mapType;
					tickerText = tips;
					double process = 0.0d;
					if(0 != downdloadingList.get(0).Size){
						process = (float) (downdloadingList.get(0).DownSize * 100)
								/ downdloadingList.get(0).Size;
					}
					if(process > 99.9){
						process = 99.9;
					}
					contentView.setProgressBar(R.id.prb_notification_progress, 100,
							(int) Math.round(process), false);
					contentView
							.setTextViewText(R.id.tv_notification_title, tickerText);
					String tips2 = 0.0 == process ? "已下载" +"0%" : "已下载"
							+ (new DecimalFormat("#.#").format(process)+"%");
					contentView
							.setTextViewText(R.id.tv_notification_downloadprogress, tips2);
				}
				notification.icon = icon;
				notification.tickerText = tickerText;
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.contentView = contentView;
				
				Intent intent = new Intent(this, NaviOneActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				
				intent.putExtra("adressType", "key_map_down_flag");
				
				notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				startForeground(1, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更下载界面通知框的进度
	 */
	public void statreUpdate() {
		// Refreshes the notification, or creates it when none exists. The view is rebuilt each
		// time and shows the first downloading task, re-read from the manager so its sizes are
		// current. If nothing is downloading it shows the first paused task instead, with the
		// number of unfinished tasks in the title. With neither list filled the title is not set
		// and progress shows 0%. Errors are printed, not thrown.
		try {
			int downloadListNum = getDownloadListNum();
			if(downloadListNum == 0){
				return;
			}
			if(notification == null ){
				createDownloadingNotifaction();
				return;
			}

			contentView = new RemoteViews(getPackageName(),
					R.layout.offlinemap_download_notification);
			contentView.setViewVisibility(R.id.progress, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_notification_title, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_notification_downloadprogress, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_notification_finish, View.GONE);
			Object[] objArr = getDLTaskList();
			List<CnvMapDLTaskInfo> downModel = (List<CnvMapDLTaskInfo>) objArr[1];
			List<CnvMapDLTaskInfo> pausedModel = (List<CnvMapDLTaskInfo>) objArr[3];
			String tickerText = "";
			double process = 0.0d;

			if (downModel.size() > 0) {
				final CnvMapDLTaskInfo mDLTask = getCurDownByDistNo(downModel
						.get(0).DistNo);
				if(0 != mDLTask.Size){
					process = (float) (mDLTask.DownSize * 100) / mDLTask.Size;
				}
				if(process > 99.9){
					process = 99.9;
				}
				// A task without a DistNo returns before the view is posted.
				if (TextUtils.isEmpty(mDLTask.DistNo)) {
					return;
				}
				
				String mapType = "";
				if(!mDLTask.DistNo.equals("0")  && !mDLTask.DistNo.equals("0n")){
					mapType = "离线" + (1 == mDLTask.Type ? "地图包" : "导航包");
				}
				contentView.setProgressBar(R.id.prb_notification_progress, 100,
						(int) Math.round(process), false);
				tickerText = "正在下载:【" + getMapInfo(mDLTask.DistNo).DistName + "】"
						+ mapType +"(未下载"+ downloadListNum + "个" +")";
				
				contentView
						.setTextViewText(R.id.tv_notification_title, tickerText);

			} else if (downModel.size() == 0 && pausedModel.size() != 0) {

				if (0 != pausedModel.get(0).Size) {
					process = (float) (pausedModel.get(0).DownSize * 100)
							/ pausedModel.get(0).Size;
				}
				if(process > 99.9){
					process = 99.9;
				}
				
				String mapType = "";
				// Unlike the downloading case, only "0" goes without a type label here.
				if(!pausedModel.get(0).DistNo.equals("0")){
					mapType = "离线" + (1 == pausedModel.get(0).Type ? "地图包" : "导航包");
				}
				contentView.setProgressBar(R.id.prb_notification_progress, 100,
						(int) Math.round(process), false);
				tickerText = "暂停下载:【" + getMapInfo(pausedModel.get(0).DistNo).DistName
						+ "】" + mapType +"(未下载"+ downloadListNum + "个" +")";
				
				contentView
						.setTextViewText(R.id.tv_notification_title, tickerText);

			}

			String tips2 = 0.0 == process ? "已下载" +"0%" : "已下载"
					+ (new DecimalFormat("#.#").format(process)+"%");
			contentView
					.setTextViewText(R.id.tv_notification_downloadprogress, tips2);
			notification.contentView = contentView;
			startForeground(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消通知框
	 */
	public void canelNotification() {
		// Leaves the foreground state and cancels all of this app's notifications, then clears
		// both fields. The next statreUpdate then builds a new notification, and null checks
		// elsewhere see no active notification.
		if(notificationManager != null) {
			stopForeground(true);
			try {
				notificationManager.cancelAll();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		notificationManager = null;
		notification = null;
	}
	/**
	 * 下载完成后的提示框
	 */
	public void downloadFinishNotification() {
		// Replaces the progress notification with an auto-cancelling finish notice posted through
		// notify, not startForeground, so the service is no longer in the foreground. It reuses id
		// 1 and the same activity intent plus an offlinemap extra.
		try {
			canelNotification();
			String tickerText = "已完成所有下载";
			notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.app_icon36;
			notification = new Notification(icon, tickerText,
					System.currentTimeMillis());
			
			contentView = new RemoteViews(getPackageName(),
					R.layout.offlinemap_download_notification);
			contentView.setViewVisibility(R.id.progress, View.GONE);
			contentView.setViewVisibility(R.id.tv_notification_title, View.GONE);
			contentView.setViewVisibility(R.id.tv_notification_finish, View.VISIBLE);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.contentView = contentView;

			Intent intent = new Intent(this, NaviOneActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("offlinemap", 0);
			
			intent.putExtra("adressType", "key_map_down_flag");
			
			notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationManager.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each status broadcast also refreshes the notification through statreUpdate.
	 */
	private void sendBroadcast(int flag){
		Intent intent = new Intent();
		intent.putExtra(FLAG, flag);
		intent.setAction(CldMapmgrUtil.DLSERVICEACTION);
		sendBroadcast(intent);
		statreUpdate();
	}

    /**
     * Feeds the manager's current file to the downloader, returning early when there is none or an
     * unzip is running. The status listener is registered again, car map tasks are stopped and
     * currentDistNo is set on the calling thread. The task is then created on a background task.
     * When the test checks pass, dns.cfg exists and no mirror IP is known, the download host in
     * the URL is replaced by a fixed LAN address. A nonzero createTask result restarts the poll
     * chain of message 1.
     */
    public void addDLTask(){
		CldLog.i("clp","addDLTask");
		final CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
		final String tempNo = cnvMapMgr.getCurDownFile(currentFileIdx,out_DownFileInfo);

		if (TextUtils.isEmpty(tempNo)) {
			return;
		}

		if(isUnziping){
			return;
		}
	    
		CldDownloader.getInstance().setDownloadTaskStatusListener(cldDownloadTaskStatusListener);
		CldPndCarMapDownloadMgr.getInstance().stopAllCarMapTask();
		currentDistNo = tempNo;
		Log.i(TAG, "addDLTask no: "+currentDistNo);
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				out_DownFileInfo.NoCheck = 0;
				out_DownFileInfo.IsSupportBT = 0;
                if(CldNaviUtil.isTestVerson()
                        && CldNvBaseEnv.isEMode() && CldFile.isExist(CldNvBaseEnv.getAppPath() + "/dns.cfg")){
                    if(!hasRestIp){
                        out_DownFileInfo.URL = out_DownFileInfo.URL.replace("download.mapdata.example", "192.168.1.100");
                    }
                }

				int result = CldDownloader.getInstance().createTask(out_DownFileInfo);
                CldLog.d(TAG,"------result-----: " + result + " currentDistNo " + currentDistNo + " currentFileIdx:" + currentFileIdx + " URL:" + out_DownFileInfo.URL);
				if(result != 0 && currentDistNo != null){
					handler.removeMessages(1);
					handler.sendEmptyMessage(1);
				}
			}
		});
    }

    /**
     * Posts the toggle instead of setting the flag, so it takes effect in queue order. Messages
     * queued before the true toggle still see the old value; messages posted between the two
     * toggles see true.
     */
    protected void setisOperation(boolean isOperation){
    	Message msg = Message.obtain();
    	if(isOperation){
    		msg.what = 10000;
    	}else{
    		msg.what = 10001;
    	}
    	downloadManageHandler.sendMessage(msg);
    }

    /**
     * Codes 0, 4, 8, 16 and 32 stop all tasks. Code 2 restarts downloads only when both the
     * current and the previous data type are 0 or 4, stopping running tasks first and then
     * starting all paused ones. Every code, including unlisted ones, ends with a NET_CHANGE
     * broadcast.
     */
    public void changeTaskStaticByNetStatic(int networkType){
    	
    	switch (networkType) {
		case 0:
            CldLog.d(TAG,"NONETWORK");
			stopAllMapDLTask(true);
			break;
		case 2:
            CldLog.d(TAG,"WIFI_NET");
            /** 当前和上一次网络状态都不是流量时直接继续下载,不需要提示 */
        	if((CldDownloadStatusUtil.currentDownloadDataType == 0
        			|| CldDownloadStatusUtil.currentDownloadDataType == 4)
        			&& (CldDownloadStatusUtil.lastDownloadDataType == 0
        			|| CldDownloadStatusUtil.lastDownloadDataType == 4)){

    			if (downdloadingList.size()>0) {
    				stopAllMapDLTask(true);
    			}

				startAllMapDLTask(true);
				statreUpdate();

        	}
			break;
		case 4:
		case 8:
		case 16:
		case 32:
            CldLog.d(TAG,"MOBILE_NET");
			stopAllMapDLTask(true);
			break;
		}

    	sendBroadcast(NET_CHANGE);
    }


	/**
	 * With map "-1", mapStatus picks buckets from the service's lists. 4 cancels the downloader
	 * and deletes each downloading task, 8 deletes paused and status-32 tasks, 2 deletes waiting
	 * tasks, and 32 deletes complete and update tasks except "-1" itself. For any other map, the
	 * manager reports the children with that map status and each one is deleted, cancelling the
	 * downloader first when the status is 4. The whole call runs as a bulk operation and ends with
	 * a DOWNLOAD_COMPLETE broadcast.
	 */
	public void deleteChildMap(String distNo, int mapStatus, boolean isDeleteInvaliFile){

		if(TextUtils.isEmpty(distNo)) return;
		
		setisOperation(true);
		if(!TextUtils.isEmpty(distNo) && distNo.equals("-1")){
			if(mapStatus == 4){
				for(int i = 0; i < downdloadingList.size(); i++){
					int ret = CldDownloader.getInstance().cancel();
					if(ret == 0){
						CnvMapMgr.getInstance().deleteMapDLTask(downdloadingList.get(i).DistNo, isDeleteInvaliFile);
						updateCityMapList(downdloadingList.get(i).DistNo);
					}
				}
			}else if(mapStatus == 8){
				for(int i = 0; i < pauseList.size(); i++){
					CnvMapMgr.getInstance().deleteMapDLTask(pauseList.get(i).DistNo, isDeleteInvaliFile);
					updateCityMapList(pauseList.get(i).DistNo);
				}

				for(int i = 0 ; i < dlhasnewlist.size(); i++){
					CnvMapMgr.getInstance().deleteMapDLTask(dlhasnewlist.get(i).DistNo, isDeleteInvaliFile);
					updateCityMapList(dlhasnewlist.get(i).DistNo);
				}
			}else if(mapStatus == 2){
				for(int i = 0; i < waitingList.size(); i++){
                    CnvMapMgr.getInstance().deleteMapDLTask(waitingList.get(i).DistNo, isDeleteInvaliFile);
					updateCityMapList(waitingList.get(i).DistNo);
				}
			}else if(mapStatus == 32){
				for(int i = 0; i < completeList.size(); i++){
					if(!"-1".equals(completeList.get(i).DistNo)){
						CnvMapMgr.getInstance().deleteMapDLTask(completeList.get(i).DistNo, isDeleteInvaliFile);
						updateCityMapList(completeList.get(i).DistNo);
					}
				}

				for(int i = 0; i < updateList.size(); i++){
					if(!"-1".equals(updateList.get(i).DistNo)){
						CnvMapMgr.getInstance().deleteMapDLTask(updateList.get(i).DistNo, isDeleteInvaliFile);
						updateCityMapList(updateList.get(i).DistNo);
					}
				}
			}
		}else{
            // The manager fills a caller-supplied array, so 100 entries are allocated up front;
            // the count object starts at 100 and is read back as the number found.
            JIntObject out_ChildMapCount = new JIntObject(100);
            CnvMapInfo[] out_pChildMaps = new CnvMapInfo[100];

            for (int i = 0; i < 100; i++) {
                out_pChildMaps[i] = new CnvMapInfo();
            }

			CnvMapMgr.getInstance().getChildMapByStatus(distNo, mapStatus, out_pChildMaps, out_ChildMapCount);
			
	        for (int i = 0; i < out_ChildMapCount.getInt(); i++) {
	        	if(mapStatus == 4){
	        		int ret = CldDownloader.getInstance().cancel();
					if(ret == 0){
						CnvMapMgr.getInstance().deleteMapDLTask(out_pChildMaps[i].DistNo, isDeleteInvaliFile);
					}
	        	}else{
	        		CnvMapMgr.getInstance().deleteMapDLTask(out_pChildMaps[i].DistNo, isDeleteInvaliFile);
				}
				updateCityMapList(out_pChildMaps[i].DistNo);
	        }	        
		}
		
		setisOperation(false);
		getTaskList();
		sendBroadcast(DOWNLOAD_COMPLETE);
	}

	/**
	 * Replaces every group or child entry whose DistNo matches with one fresh CnvMapInfo, so a map
	 * listed both as a group and as a child ends up sharing that object. Exceptions, such as one
	 * from a null DistNo, are swallowed and end the scan.
	 */
	private void updateCityMapList(String distNo){
		CnvMapInfo info = new CnvMapInfo();
		CnvMapMgr.getInstance().getMapInfo(distNo, info);
		try{
			for(int i = 0; i < groups.size(); i++){
				if(groups.get(i).DistNo.equals(distNo)){
					groups.set(i, info);
				}
				if(childs.size() > i){
					for(int j = 0; j < childs.get(i).size(); j++){
						if(childs.get(i).get(j).DistNo.equals(distNo)){
							childs.get(i).set(j, info);
						}
					}
				}
			}
		}catch(Exception e){
		}
	}

	/**
	 * Swaps the matching entry in dlTaskInfos only; the bucket lists keep the older object until
	 * the next forDlTaskListSort, and statreUpdate re-reads the current task from the manager
	 * instead.
	 */
	private void updateDownloadList(String distNo){
		CnvMapDLTaskInfo dlTaskInfo = new CnvMapDLTaskInfo();
		CnvMapMgr.getInstance().getMapDLTaskByNo(distNo, dlTaskInfo);
		synchronized(objLock){
			for(int i = 0; i < dlTaskInfos.size(); i++){
				try{
					if(!TextUtils.isEmpty(dlTaskInfos.get(i).DistNo)
							&& !TextUtils.isEmpty(distNo)
							&& dlTaskInfos != null){
						if(dlTaskInfos.get(i).DistNo.equals(distNo)){
							dlTaskInfos.set(i, dlTaskInfo);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * City id from the last successful location lookup, reused by getMapList on refreshes; 0 means
	 * none.
	 */
	private int lastCityId = 0;
	private void setCurrentCity(int id){
		setCurrentCity(id, true);
	}
	
	/**
	 * Picks the map for slot 0 of groups: the located city name, else the province name,
	 * overridden by a positive id (id 42 gives "42"). An empty result leaves slot 0 as it was.
	 * With isRefreshView set, REFRESH_LOCALCITY is posted, which broadcasts DOWNLOAD_UPDATE.
	 */
	private void setCurrentCity(int id,boolean isRefreshView){
		 lastCityId = id;
		 String distNo = null;
		if(!TextUtils.isEmpty(recommendCity)){
			distNo = CnvMapMgr.getInstance().getMapNoByName(recommendCity);
		}else if(!TextUtils.isEmpty(recommendProvince)){
			distNo = CnvMapMgr.getInstance().getMapNoByName(recommendProvince);
		}
		CldLog.p("setCurrentCity---recommendCity:"+distNo);
		if(id > 0){
			distNo = id+"";
		}
		if(!TextUtils.isEmpty(distNo)){
			if(groups.size() == 0){
				groups.add(0,getMapInfo(distNo));
			}else{
				groups.set(0,getMapInfo(distNo));
			}
		}
		
		CldLog.p("setCurrentCity---distNo:"+groups.get(0));
		if(isRefreshView){
			if(handler != null){
				handler.sendEmptyMessage(REFRESH_LOCALCITY);
			}
		}
	}

	/**
	 * Returns the live static lists rather than copies: index 0 is groups and index 1 is childs.
	 */
	public static Object[] getCityMapList(){
		Object[] objArr = new Object[2];
		objArr[0] = groups;
		objArr[1] = childs;
		return objArr;
	}

	public static Object[] getChildCityMapList(){
		Object[] objArr = new Object[1];
		objArr[0] = childs;
		return objArr;
	}

	/**
	 * Index layout: 0 all tasks in display order, 1 downloading, 2 waiting, 3 paused, 4 complete,
	 * 5 update, 6 status 32, 7 finished provinces. All are live references that getTaskList clears
	 * and refills in place.
	 */
	public static Object[] getDLTaskList(){
		Object[] objArr = new Object[8];
		objArr[0] = dlTaskInfos;
		objArr[1] = downdloadingList;
		objArr[2] = waitingList;
		objArr[3] = pauseList;
		objArr[4] = completeList;
		objArr[5] = updateList;
		objArr[6] = dlhasnewlist;
		objArr[7] = finishList;

		return objArr;
	}
	
	public void updateMapTaskList(){
		updateMapTaskList(true);
	}

	/**
	 * Reloads the task list; isNoity false skips the broadcast, and with it the notification
	 * refresh.
	 */
	public void updateMapTaskList(boolean isNoity){
		getTaskList();
		if(isNoity)sendBroadcast(DOWNLOAD_UPDATE);
	}
	
	@Override
	public void onDestroy() {
		CldLog.d(TAG, "-------onDestroy()------");
		canelNotification();
		super.onDestroy();
	}


	/**
	 * For map "0" while a file is current, each downloading and waiting task is stopped, along
	 * with the downloader when it holds that task's file. Map "0" is then re-queued, and the same
	 * tasks are started again in their original order. Any other map, or "0" with nothing current,
	 * is re-queued directly.
	 */
	public void checkmapPackgeUpdate(String distNo) {
		if (!TextUtils.isEmpty(distNo)) {
			String currtentNo = getCurDownFileDistNo();
			if (currtentNo != null && distNo.equals("0")) {
				List<CnvMapDLTaskInfo> dowloadingList = new ArrayList<>();
				dowloadingList.addAll(downdloadingList);
				dowloadingList.addAll(waitingList);
				for (int i = dowloadingList.size() - 1; i >= 0; i--) {
					if(currtentNo.equals(dowloadingList.get(i).DistNo)){
						CldDownloader.getInstance().stop();
					}
					CnvMapMgr.getInstance().stopMapDLTask(dowloadingList.get(i).DistNo, false);
				}

				checkPackgeUpdate(distNo);

				for(int i = 0; i < dowloadingList.size(); i++){                           
					CnvMapMgr.getInstance().startMapDLTask(dowloadingList.get(i).DistNo, false);                
				}
			} else {
				checkPackgeUpdate(distNo);
			}
		}
	}

	/**
	 * Re-queues one map by its task status. Status 64 deletes the task with its files and creates
	 * it again; map "-1" is first deleted once more, keeping files above 1 * 1024 * 1024 and
	 * removing them at or below. Statuses 32 and 8 delete the task but keep its files before
	 * recreating it. A missing task is simply created, and other statuses are left alone.
	 */
	private void checkPackgeUpdate(String distNo) {
		CnvMapDLTaskInfo DLTaskInfo = new CnvMapDLTaskInfo();
		int ret = CnvMapMgr.getInstance().getMapDLTaskByNo(distNo, DLTaskInfo);
		if (ret == 0) {
			if (64 == DLTaskInfo.Status) {
				if("-1".equals(distNo)){
					if(DLTaskInfo.Size > 1*1024*1024){
						ret = deleteMapDLTask(DLTaskInfo.DistNo, false);
					}else{
						ret = deleteMapDLTask(DLTaskInfo.DistNo, true);
					}
				}
				ret = deleteMapDLTask(DLTaskInfo.DistNo, true);
				ret = createMapDLTask(DLTaskInfo.DistNo);
			} else if ((32 == DLTaskInfo.Status)
					|| (8 == DLTaskInfo.Status)) {
				ret = deleteMapDLTask(DLTaskInfo.DistNo, false);
				ret = createMapDLTask(DLTaskInfo.DistNo);
			}
		} else {
			ret = createMapDLTask(distNo);
		}
	}
	
	/**
	 * Asks the user to restart now or later. Confirming returns to mode "A", drops the
	 * notification, saves the navigation and map settings and finishes the top mode's activity. It
	 * then relaunches NaviOneActivity with CLEAR_TOP and NEW_TASK and ends the process with
	 * System.exit(0); cancelling does nothing.
	 */
	private void downLoadReStart(){

    	CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {

			@Override
			public void onSure() {
		    	CldMoreUtil.mIsShowMoreFragment = false;
		    	HFModesManager.returnToMode("A");
				canelNotification();
				CldNvSetting.saveParams();
				CldMapSetting.saveParams();
				HFModeWidget topMode = HFModesManager.getCurrentMode();
				Application application = topMode.getApplication();
				((HFModeWidget) topMode.getContext()).finish();
				Intent intent = new Intent(application,
						NaviOneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				application.startActivity(intent);
				System.exit(0);
			}

			@Override
			public void onCancel() {
			}
		};
		CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
				getResources().getString(R.string.map_download_finish_title),
				getResources().getString(R.string.map_download_finish_content), 
				getResources().getString(R.string.map_now_restart),
				getResources().getString(R.string.map_later_restart),listener);
	}

	/**
	 * Returns the smoothed speed from OnTaskInfoObtained, or 0 after status 2 or a skipped map
	 * resets it.
	 */
	public long getDownloadSpeed(){
		return mCurSpeed;
	}

	public boolean isUnZiping(){
		return isUnziping;
	}

}
