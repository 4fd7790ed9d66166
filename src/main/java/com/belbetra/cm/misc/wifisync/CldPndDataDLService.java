/*
 * Downloads data-package tasks one at a time through the shared CldDownloader singleton inside a
 * bound Android service. A caller obtains the service through LocalBinder and calls
 * startPndDataDLTask. If nothing is downloading, the task becomes curDLTask and addPndDataDLTask
 * builds a CnvDownFileInfo and creates the downloader task on a background thread; otherwise the
 * task is marked waiting. MyPndDownListener receives downloader callbacks, updates status and
 * progress, saves the task through CldPndDataDLUtil, and posts handler messages: a 2-second info
 * poll while running, a re-run of addPndDataDLTask after a full finish, and the first waiting task
 * after a stop or failure. Every change ends in a local "PND_DOWNLOAD_UPDATE" broadcast.
 */
package com.belbetra.cm.misc.wifisync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.IDownloadStatusChangeListener;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.file.CldDirectory;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CldPndDataDLService extends Service {
	
	private IBinder mBinder = null;
	/**
	 * Static so that the handler's own cases and the background runnable in addPndDataDLTask can
	 * post to it; onCreate replaces it each time the service is created.
	 */
	private static ServiceHandler mHandler;
	private final static int MSG_ID_GET_TASK_INFO = 1;
	private final static int MSG_ID_ADD_TASK = 2;
	private final static int MSG_ID_CONTINUE_ONWAIT_TASK = 3;
	private final int MSG_ID_REFRESH_LOCALCITY = 4;
	private final int MSG_ID_REQUEST_LOCALCITY = 5;
	private LocalBroadcastManager localBroadcastManager = null;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
	 */
	public static CldPndDataDLService instance;
	/**
	 * The task the downloader is working on. Listener callbacks and handler messages act on
	 * whatever this points to when they run, so reassigning or nulling it redirects all later
	 * status updates.
	 */
	public static CldPndDataDLTask curDLTask;
	private static List<CnvMapInfo> 	groups = new ArrayList<CnvMapInfo> ();
	private static List<List<CnvMapInfo>> 	childs = new ArrayList<List<CnvMapInfo>> ();
	private static  String recommendCity = null;
	private static  String recommendProvince = null;
	/**
	 * Last speed reported while running; reset to 0 on start, on a full finish and on stop.
	 */
	private long mCurSpeed;
	/**
	 * Set only when a switch to mobile network paused a running download, so that a later switch
	 * to wifi resumes curDLTask.
	 */
	private boolean stopByNetChange = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// The handler and broadcast manager must exist before any start call, because every public
		// path ends in sendUpdateMsg and the listener posts to mHandler.
		mBinder = new LocalBinder();
		mHandler = new ServiceHandler(this);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		instance = this;
	}

	private MyPndDownListener dlTaskStatusListener = new MyPndDownListener(2);

	/**
	 * Receives downloader callbacks and keeps curDLTask, the shared downloading flag and the
	 * persisted task in step with the downloader.
	 */
	class MyPndDownListener extends IDownloadStatusChangeListener{
		public MyPndDownListener(int DelayTime) {
			super(DelayTime);
		}

		@Override
		public void OnTaskStatusChanged(int Status,
				CnvDownloadTaskInfo DownloadTaskInfo) {
			super.OnTaskStatusChanged(Status, DownloadTaskInfo);
			CldPndDataDLService
					.trace("--status--"
							+ Status
							+ "---OnTaskStatusChanged---mCurSpeed---"
							+ DownloadTaskInfo.mCurSpeed
							+ "---mFileSize---"
							+ DownloadTaskInfo.mFileSize
							+ "---mDownSize---"
							+ DownloadTaskInfo.mDownSize);
			// Every status change cancels the pending poll; only the running case starts it again.
			mHandler.removeMessages(MSG_ID_GET_TASK_INFO);
			switch (Status) {
			case 1: // running
				mCurSpeed = 0;
				CldPndDataDLUtil.isPndDataDownloading = true;
				mHandler.sendEmptyMessage(MSG_ID_GET_TASK_INFO);
				if (curDLTask != null) {
					curDLTask.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_DOWNLOADING);
					CldPndDataDLUtil.savePndDataDLTask(curDLTask);
					sendUpdateMsg();
				}
				break;
			case 3: // finished
				// A finish counts only when every byte arrived. ADD_TASK then re-runs
				// addPndDataDLTask on the same curDLTask, which either resolves another file or
				// marks the task complete.
				if (DownloadTaskInfo.mDownSize == DownloadTaskInfo.mFileSize) {
					CldPndDataDLUtil.mTaskVersion = "";
					mCurSpeed = 0;
					CldPndDataDLUtil.isPndDataDownloading = false;
					mHandler.sendEmptyMessage(MSG_ID_ADD_TASK);
				}
				break;
			case 4: // failed
				CldPndDataDLUtil.isPndDataDownloading = false;
				if(curDLTask != null){
					curDLTask
							.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_DLFAIL);
					CldPndDataDLUtil.savePndDataDLTask(curDLTask);
					sendUpdateMsg();	
					CldPndUpgradeUtil.trace("error status_failed"+curDLTask.getUrl());
				}
				// Both failure and stop move on to the first waiting task, or end polling if none
				// is waiting.
				mHandler.sendEmptyMessage(MSG_ID_CONTINUE_ONWAIT_TASK);
				break;
			case 2: // stopped
				mCurSpeed = 0;
				CldPndDataDLUtil.isPndDataDownloading = false;
				if(curDLTask != null){
					curDLTask
							.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_PAUSE);
					CldPndDataDLUtil.savePndDataDLTask(curDLTask);
					sendUpdateMsg();
				}
				mHandler.sendEmptyMessage(MSG_ID_CONTINUE_ONWAIT_TASK);
				break;
			}

		}

		@Override
		public void OnTaskInfoObtained(CnvDownloadTaskInfo DownloadTaskInfo) {
			super.OnTaskInfoObtained(DownloadTaskInfo);
			CldPndDataDLService
					.trace("path:"
							+ DownloadTaskInfo.mSavePath);
			CldPndDataDLService
					.trace("---OnTaskInfoObtained---mCurSpeed---"
							+ DownloadTaskInfo.mCurSpeed
							+ "---mFileSize---"
							+ DownloadTaskInfo.mFileSize
							+ "---mDownSize---"
							+ DownloadTaskInfo.mDownSize
							+ "---mCurNo---"
							+ DownloadTaskInfo.mFileName);
			// Progress is updated only for a task already in the downloading state with a non-zero
			// byte count.
			if ((DownloadTaskInfo != null) && (curDLTask != null)) {
				if ((DownloadTaskInfo.mDownSize != 0)
						&& (curDLTask.getStatus() == CldPndDataDLTask.PND_DLTASK_STATUS_DOWNLOADING)) {
					CldPndDataDLService
					.trace("Progress:"
							+ curDLTask.getProgress());

					CldPndDataDLUtil.isPndDataDownloading = true;
					mCurSpeed = DownloadTaskInfo.mCurSpeed;
					curDLTask
							.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_DOWNLOADING);
					// Example: mDownSize 512000 gives downPnd 500; with a stored downSize of 1500
					// and a totalSize of 4000, progress is 2000 * 100 / 4000 = 50.0, formatted as
					// "50.0".
					long downPnd = DownloadTaskInfo.mDownSize / 1024;
					long tempDownSize = curDLTask.getDownSize() + downPnd;
					if(curDLTask.getTotalSize() != 0){
						double downLoadedSize = tempDownSize * 100.0;
						double totalSize = curDLTask.getTotalSize();
						double progress = downLoadedSize / totalSize;
						// Values over 100 are held at 99.9; only getPndDataDLInfo sets "100.0",
						// when the task is complete.
						if (progress > 100) {
							progress = 99.9;
						}
						DecimalFormat df = new DecimalFormat("0.0");
						if (curDLTask != null) {
							curDLTask.setProgress(df.format(progress));
						}
						sendUpdateMsg();
					}
					// Saved even when totalSize is 0, in which case only the status and speed
					// change.
					CldPndDataDLUtil.savePndDataDLTask(curDLTask);
				}
			}
		}

	}
   
	/**
	 * Re-registers the listener each time a task is added, so callbacks always reach this
	 * service's listener.
	 */
	private void initDownloader() {
		CldDownloader.getInstance().setDownloadTaskStatusListener(
				dlTaskStatusListener);
	}

	/**
	 * Dispatches the service's messages on the handler's thread, doing nothing once the service
	 * reference is gone.
	 */
	static class ServiceHandler extends BaseUIHandler<CldPndDataDLService> {

		protected ServiceHandler(CldPndDataDLService activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final CldPndDataDLService instance = get();
			if (instance == null)
				return;
			switch (msg.what) {
			case MSG_ID_GET_TASK_INFO:
				CldDownloader.getInstance().getTaskInfo();
				if (mHandler != null) {
					// Re-posts itself every 2000 ms, so polling continues until a status change or
					// an empty wait list removes it.
					mHandler.sendEmptyMessageDelayed(MSG_ID_GET_TASK_INFO, 2000);
				}
				break;
			case MSG_ID_ADD_TASK:
				instance.addPndDataDLTask();
				break;
			case MSG_ID_CONTINUE_ONWAIT_TASK:
				instance.continueOnWaitTasks();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Starts the download of curDLTask's current file; createTask runs on a CldTask background
	 * thread rather than the handler thread.
	 */
	private void addPndDataDLTask() {

		final CnvDownFileInfo downFileInfo = getPndDataDLInfo(curDLTask);
		if (downFileInfo != null) {
			CldPndDataDLUtil.isPndDataDownloading = true;
			initDownloader();
			CldTask.execute(new Runnable() {
				
				@Override
				public void run() {
					// mTaskVersion holds the task number while a download runs; finish, stop and
					// delete reset it to "".
					CldPndDataDLUtil.mTaskVersion = curDLTask.getTaskNo();
					int nReturn = CldDownloader.getInstance().createTask(
							downFileInfo);
					CldPndUpgradeUtil.trace("PATH  "+downFileInfo.SaveFilePath);
					CldPndUpgradeUtil.trace("URL "+downFileInfo.URL);
					trace("PATH  "+downFileInfo.SaveFilePath);
					trace("URL "+downFileInfo.URL);
					// A return of 0 restarts polling at once; any other value clears the
					// downloading flag so that a later start is accepted.
					if (nReturn == 0) {
						if (mHandler != null) {
							mHandler.removeMessages(MSG_ID_GET_TASK_INFO);
							mHandler.sendEmptyMessage(MSG_ID_GET_TASK_INFO);
						}
					} else {
						CldPndDataDLUtil.isPndDataDownloading = false;
					}
				}
			});

		}

		// Broadcasts even when no file info could be built, so the UI still sees a completed or
		// unchanged task.
		sendUpdateMsg();
	}

	/**
	 * Returns null for a null task, for a complete task, or when no file info can be built. A
	 * fileIndex of -1 means no file remains, so the task is marked complete at full size,
	 * recorded, saved, and the next waiting task is requested.
	 */
	public CnvDownFileInfo getPndDataDLInfo(CldPndDataDLTask pndDataTask) {
		if (pndDataTask == null) {
			return null;
		}
		CnvDownFileInfo downFileInfo = null;
		int fileIndex = CldPndDataDLUtil.updatePndTaskDownSize(pndDataTask);
		if (fileIndex == -1) {
			pndDataTask.setDownSize(pndDataTask.getTotalSize());
			pndDataTask.setProgress("100.0");
			pndDataTask
					.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_COMPLETE);
			CldPndUpgradeUtil.updatePndUpRecords(pndDataTask);
			CldPndDataDLUtil.savePndDataDLTask(pndDataTask);
			mHandler.sendEmptyMessage(MSG_ID_CONTINUE_ONWAIT_TASK);
		} else if (fileIndex >= 0) {
			downFileInfo = newCndDownFileInfo(pndDataTask, fileIndex);
		}
		return downFileInfo;
	}

	/**
	 * filesName is a comma-separated list, and the save path is always appPath/TASKNO/ plus a
	 * name. With a negative filesNum, entry 0 uses the task URL, and later entries are themselves
	 * URLs whose last "/" segment is the file name.
	 */
	private CnvDownFileInfo newCndDownFileInfo(CldPndDataDLTask pndDataTask,
			int fileIndex) {
		String[] files = null;
		if (!TextUtils.isEmpty(pndDataTask.getFilesName())) {
			files = pndDataTask.getFilesName().split(",");

		}
		if ((files != null) ) {
			CnvDownFileInfo downFileInfo = new CnvDownFileInfo();
			StringBuilder strUrlBuilder = new StringBuilder();
			StringBuilder strPathBuilder = new StringBuilder(
					CldNaviCtx.getAppPath());
			strPathBuilder.append("/");
			strPathBuilder.append(pndDataTask.getTaskNo().toUpperCase()).append("/");
			if(pndDataTask.getFilesNum() < 0){
				if(fileIndex == 0){
					strUrlBuilder.append(pndDataTask.getUrl());
					strPathBuilder.append(files[0]);
				}else{
					strUrlBuilder.append(files[fileIndex]);
					String[] filename = files[fileIndex].split("/");
					String fileNamePath = filename[filename.length - 1];
					strPathBuilder.append(fileNamePath);
				}
			}else{
				//格式：下载地址###文件名
				if (files[fileIndex].contains("###")) {
					// Example: the entry "srv/a.dat###b.dat" downloads from "srv/a.dat" into
					// appPath/TASKNO/b.dat; an entry that does not split into exactly two parts
					// yields null.
					String[] names = files[fileIndex].split("###");
					if (names == null || names.length != 2) {
						return null;
					}
					strUrlBuilder.append(names[0]);
					strPathBuilder.append(names[1]);
				} else {

					// The task directory is checked and created before the name is appended; an
					// upper-cased task number containing ".." can leave the app path and is
					// rejected here.
					if (!isInsideDir(CldNaviCtx.getAppPath(), strPathBuilder.toString())) {
						return null;
					}
					CldDirectory.makeDir(strPathBuilder.toString());
					
					// For dataType 2, the entry is appended to the task URL and only its last path
					// segment names the file; for other types, the entry is the relative save path
					// and the task URL is used unchanged.
					if(pndDataTask.getDataType() == 2){
						String[] filename = files[fileIndex].split("/");
						String fileNamePath = filename[filename.length - 1];
						strPathBuilder.append(fileNamePath);
					}else{
						strPathBuilder.append(files[fileIndex]);
					}	
					strUrlBuilder.append(pndDataTask.getUrl());
					if(pndDataTask.getDataType() == 2){
						strUrlBuilder.append(files[fileIndex]);
					}
				}
			}
			// Checked again after the name is appended, because a name from filesName can also
			// climb out of the app path.
			if (!isInsideDir(CldNaviCtx.getAppPath(), strPathBuilder.toString())) {
				return null;
			}
			downFileInfo.NoCheck = 0;
			downFileInfo.IsSupportBT = 0;
			downFileInfo.URL = strUrlBuilder.toString();
			downFileInfo.SaveFilePath = strPathBuilder.toString();
			return downFileInfo;
		} else {
			return null;
		}
	}

	/**
	 * Example: with base "/a/app", "/a/app/x/../y" resolves inside and passes, while
	 * "/a/app/../other" resolves to "/a/other" and fails. A path that cannot be resolved also
	 * fails.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as "/a/appX" from matching the base
			// "/a/app".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		// Clearing curDLTask makes any late listener callback skip its task updates.
		instance = null;
		curDLTask = null;
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Ignores null and already-downloading tasks. A task number already known is swapped for the
	 * stored instance, so status changes apply to the object in CldPndDataDLUtil.dlTasks; unknown
	 * tasks are appended there first.
	 */
	public void startPndDataDLTask(CldPndDataDLTask pndDataDLTask) {
		if (pndDataDLTask == null) {
			return;
		} else if (pndDataDLTask.getStatus() == CldPndDataDLTask.PND_DLTASK_STATUS_DOWNLOADING) {
			return;
		}
		if (CldPndDataDLUtil.hasSameTaskNo(pndDataDLTask.getTaskNo())) {
			pndDataDLTask = CldPndDataDLUtil.getPndDataDLTask(pndDataDLTask
					.getTaskNo());
		} else {
			CldPndDataDLUtil.dlTasks.add(pndDataDLTask);
		}
		// Only one download runs at a time; while one is active, the new task is saved as waiting
		// for continueOnWaitTasks.
		if (!CldPndDataDLUtil.isPndDataDownloading) {
			curDLTask = pndDataDLTask;
			addPndDataDLTask();
		} else {
			pndDataDLTask.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_WAIT);
			CldPndDataDLUtil.savePndDataDLTask(pndDataDLTask);
		}
		sendUpdateMsg();
	}
	
    /**
     * Follows the same steps as the single-argument form.
     */
    public void startPndDataDLTask(CldPndDataDLTask pndDataDLTask, CldPndAppBean tempBean) {
        if (pndDataDLTask == null) {
            return;
        } else if (pndDataDLTask.getStatus() == CldPndDataDLTask.PND_DLTASK_STATUS_DOWNLOADING) {
            return;
        }
        if (CldPndDataDLUtil.hasSameTaskNo(pndDataDLTask.getTaskNo())) {
            pndDataDLTask =
                    CldPndDataDLUtil.getPndDataDLTask(pndDataDLTask.getTaskNo());
        } else {
            CldPndDataDLUtil.dlTasks.add(pndDataDLTask);
        }
        if (!CldPndDataDLUtil.isPndDataDownloading) {
            curDLTask = pndDataDLTask;
            addPndDataDLTask();
        } else {
            pndDataDLTask.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_WAIT);
            CldPndDataDLUtil.savePndDataDLTask(pndDataDLTask);
        }
        sendUpdateMsg();
    }

	/**
	 * Takes the first waiting task as curDLTask; with no waiting task, it only stops the info
	 * poll.
	 */
	private void continueOnWaitTasks() {
		if (CldPndDataDLUtil.waitingTasks != null) {
			if (CldPndDataDLUtil.waitingTasks.size() > 0) {
				curDLTask = CldPndDataDLUtil.waitingTasks.get(0);
				addPndDataDLTask();
				return;
			}
		}
		mHandler.removeMessages(MSG_ID_GET_TASK_INFO);

	}

	/**
	 * A waiting task is paused and saved at once. A downloading task stops the downloader and
	 * clears the shared flag, but is not saved in this branch.
	 */
	public void stopPndDataDLTask(CldPndDataDLTask pndDataDLTask) {
		if (pndDataDLTask == null) {
			return;
		}
		if (pndDataDLTask.getStatus() == CldPndDataDLTask.PND_DLTASK_STATUS_WAIT) {
			pndDataDLTask.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_PAUSE);
			CldPndDataDLUtil.savePndDataDLTask(pndDataDLTask);
		} else if (pndDataDLTask.getStatus() == CldPndDataDLTask.PND_DLTASK_STATUS_DOWNLOADING) {
			CldDownloader.getInstance().stop();
			CldPndDataDLUtil.mTaskVersion = "";
			CldPndDataDLUtil.isPndDataDownloading = false;
			pndDataDLTask.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_PAUSE);
		}
		sendUpdateMsg();
	}
	
	/**
	 * Pauses the running task and every waiting task and saves each one, while keeping curDLTask
	 * so that a later wifi switch can resume it.
	 */
	public void stopPndDataDLTask(boolean changeNetStatus) {
		if (CldPndDataDLUtil.isPndDataDownloading) {
			CldDownloader.getInstance().stop();
			mCurSpeed = 0;
			CldPndDataDLUtil.isPndDataDownloading = false;
			if(curDLTask != null){
				curDLTask
						.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_PAUSE);
				CldPndDataDLUtil.savePndDataDLTask(curDLTask);
			}
		}
		if (CldPndDataDLUtil.waitingTasks != null) {
			// Iterates over a snapshot, not the shared list itself.
			ArrayList<CldPndDataDLTask> waitingTasks = new ArrayList<CldPndDataDLTask>();
			waitingTasks.addAll(CldPndDataDLUtil.waitingTasks);
			for (CldPndDataDLTask task : waitingTasks) {
				task.setStatus(CldPndDataDLTask.PND_DLTASK_STATUS_PAUSE);
				CldPndDataDLUtil.savePndDataDLTask(task);
			}
		}

		sendUpdateMsg();
	}
	
	
	public void deletePndDataDLTask(CldPndDataDLTask pndDataDLTask) {
		if (pndDataDLTask == null) {
			return;
		}
		if (pndDataDLTask.getStatus() == CldPndDataDLTask.PND_DLTASK_STATUS_DOWNLOADING) {
			CldPndDataDLUtil.mTaskVersion = "";
			// curDLTask is nulled before stopping, so the stopped callback finds no current task
			// and does not save the deleted one.
			curDLTask = null;
			stopPndDataDLTask(pndDataDLTask);
		}
		sendUpdateMsg();
	}

	/**
	 * Types 0, 4, 8, 16 and 32 are logged as mobile and 2 as wifi. Only a download that this
	 * method paused on mobile is resumed on wifi; a task the user paused is left alone.
	 */
	public void changeTaskStatusOnNetChanged(int netType) {
		boolean isPndDataDownloading = CldPndDataDLUtil.isPndDataDownloading;
		switch (netType) {
		// 移动网络
		case 0:
		case 4:
		case 8:
		case 16:
		case 32:
			CldLog.d("TJ", "MOBILE_NET");
			if (isPndDataDownloading) {
				stopPndDataDLTask(true);
				stopByNetChange = true;
				return;
			}
			break;
		case 2:
			CldLog.d("TJ", "WIFI_NET");
			// 当网络变为wifi时断点续载
			if(!isPndDataDownloading){
				if(stopByNetChange){
					stopByNetChange = false;	
					// curDLTask now has pause status, so startPndDataDLTask does not reject it as
					// already downloading.
					startPndDataDLTask(curDLTask);
				}	
			}	
			break;
		}
	}

	/**
	 * The broadcast carries no extras; receivers must read task state from CldPndDataDLUtil or the
	 * service.
	 */
	private void sendUpdateMsg() {
		Intent intent = new Intent("PND_DOWNLOAD_UPDATE");
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 当前下载的速度大小
	 */
	public long getDownloadSpeed() {
		// Holds the downloader's last reported value; 0 while idle.
		return mCurSpeed;
	}       
	
	/**
	 * Writes only in test builds or E mode, both to the log and to CldPndDown.txt in the app log
	 * directory.
	 */
	public static void trace(String log) {
		if (CldNaviUtil.isTestVerson()||CldNvBaseEnv.isEMode()) {
			CldLog.i("TJ", log);
			CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/CldPndDown.txt", log);
		}
	}

	/**
	 * Gives a local binder client the service object itself, so calls run in the caller's thread.
	 */
	public class LocalBinder extends Binder {
		public CldPndDataDLService getDLService() {
			return CldPndDataDLService.this;
		}
	}

}
