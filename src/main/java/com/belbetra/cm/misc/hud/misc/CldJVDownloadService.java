/*
 * Downloads three JV resource files one after another through the shared CldDownloader. Each
 * file's state is kept in a three-row CldJvDownloadStatus table, and progress and state changes
 * are reported as ACTION_JV_DOWNLOAD broadcasts. The downloader calls back into
 * MyJVDownloadListener, which persists each status. On completion the listener advances
 * mDownloadId and queues the next file; after the third file it moves the files with
 * CldHudUtil.moveJvFile. An internal Handler polls task info every two seconds while a task runs,
 * and an optional UI Handler receives size updates. File names and downFile come from initJvTable
 * or resetJvStatus, which build them from CldHudUtil.getDownloadJvVer.
 */
package com.belbetra.cm.misc.hud.misc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.cm.listener.IDownloadStatusChangeListener;
import com.belbetra.cm.misc.hud.CldHudUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapStatiApi;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.file.CldDirectory;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class CldJVDownloadService extends Service {
	public static final String ACTION_JV_DOWNLOAD = "action.jv.download";
    private static String TAG = "CldJVDownloadService";
	private final String downFilePartPath = "http://mapdata.example/data/JVP/";
	/**
	 * Base download URL for the current version. It stays null until a version string of at least
	 * increJvLength characters has been read.
	 */
	private String downFile = null;

	private IBinder mBinder;

	private Handler uiHandler = null;

	/**
	 * In-memory state of this service instance, holding one of the STATUS_* values.
	 * autoStartJvDLTask resumes a download only while this is still STATUS_INIT.
	 */
	private int mDownloaderStatus = 0;
	private final int STATUS_INIT = 0;
	private final int STATUS_RUNNING = 1;
	private final int STATUS_PAUSED = 2;
	private final int STATUS_SUCCESS = 3;
	private final int STATUS_FAILED = 4;

	/**
	 * Message ids for the internal handler. The task ids use the same numbers as the downloader
	 * status codes handled in OnTaskStatusChanged.
	 */
	private final int MSG_ID_GET_TASK_INFO = 11;
	private final int MSG_ID_TASK_RUNING = 1;
	private final int MSG_ID_TASK_STOP = 2;
	private final int MSG_ID_TASK_SUCCESS = 3;
	private final int MSG_ID_TASK_FAILED = 4;
	/**
	 * 是否正在下载jv资源包
	 */
	public static boolean isJvDownloading = false;
	/**
	 * 1-based index of the current file: 1 is the CDT file, 2 the CDX file and 3 the CLD file. It
	 * is also the row id and jvFileName[mDownloadId-1], and it stays 0 until a start method picks
	 * a file.
	 */
	private int mDownloadId = 0;
	
	/**
	 * Holds the CDT, CDX and CLD names in download order.
	 */
	private String[] jvFileName = new String[3];
	
	/**
	 * Percentage from 0 to 100, rounded to one decimal before it is saved.
	 */
	private double mProgress = 0;
	
	/**
	 * Minimum accepted length of the version string. Shorter or empty strings leave the names and
	 * URL unchanged.
	 */
	private final int increJvLength = 15;
	
	/**
	 * Re-registers the same listener instance before each task is added, so callbacks for the new
	 * task reach it.
	 */
	private void initDownloader() {
		CldDownloader.getInstance().setDownloadTaskStatusListener(
				cldDownloadTaskStatusListener);
	}
	@Override
	public void onCreate() {
		// The table is checked and rebuilt here, so three rows exist before any start method reads
		// them.
		mBinder = new LocalBinder();
		initJvTable();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public class LocalBinder extends Binder {
		public CldJVDownloadService getService() {
			return CldJVDownloadService.this;
		}
	}
	@Override
	public void onDestroy() {
		// After destruction, listener callbacks find uiHandler null and skip the UI size message.
		uiHandler = null;
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Receives downloader callbacks for every task this service creates. All of its state is
	 * shared with the service fields.
	 */
	class MyJVDownloadListener extends IDownloadStatusChangeListener {
		public MyJVDownloadListener(int downloadType) {
			super(downloadType);
		}

		@Override
		public void OnTaskInfoObtained(CnvDownloadTaskInfo taskInfo) {
			super.OnTaskInfoObtained(taskInfo);
            CldLog.i(TAG, "--OnTaskInfoObtained---mCurSpeed---"+taskInfo.mCurSpeed+"---"+"mFileSize---" + taskInfo.mFileSize + "---"+"mDownSize---" + taskInfo.mDownSize + "---"
            		+"fileName---"+taskInfo.mFileName+"---filePath---"+taskInfo.mSavePath);
            
			// Progress is computed only while file 1 downloads, for example 512 of 2048 bytes
			// gives 25.0. The UI gets message 2008 carrying the human-readable total size.
			if (mDownloadId == 1) {
				if (taskInfo.mFileSize != 0) {
					String fileSize = CldDataFromat
							.bytesToString(taskInfo.mFileSize);
			
					mProgress = (double) taskInfo.mDownSize
							/ (double) taskInfo.mFileSize * 100.0;

					if (uiHandler != null) {
						Message handlerMsg = uiHandler.obtainMessage();
						handlerMsg.what = 2008;
						handlerMsg.getData().putString("size", fileSize);
						uiHandler.sendMessage(handlerMsg);
					}
				}
			}

			// Locale.US keeps '.' as the separator so parseDouble accepts the text, for example
			// 33.333 becomes "33.3". For files 2 and 3 mProgress is not recomputed, so its last
			// value is saved and broadcast as 1003 again.
			if (taskInfo.mFileSize != 0) {
				DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));// 格式化小数
				mProgress = Double.parseDouble(df.format(mProgress));
				
				CldHudUtil.setLastJvDLProgress((float) mProgress);
				sendBroadcast(1003);
			}
			
            CldMapStatiApi.getInstance().update(taskInfo);
		}

		@Override
		public void OnTaskStatusChanged(int status, CnvDownloadTaskInfo taskInfo) {
			super.OnTaskStatusChanged(status, taskInfo);
			CldLog.i(TAG, "--status--"+status+"---OnTaskStatusChanged---mCurSpeed---"+taskInfo.mCurSpeed+"---"+"mFileSize---" + taskInfo.mFileSize + "---"+"mDownSize---" + taskInfo.mDownSize);
			  // Polling stops on every status change. Only the running case starts it again.
			  handler.removeMessages(MSG_ID_GET_TASK_INFO);
             CldMapStatiApi.getInstance().downLoadStateChange(status, taskInfo);
             switch (status) {
             case 3:// 下载完成
                  // A completion counts only when the downloaded size equals the file size;
                  // otherwise nothing is saved or queued.
                  if(taskInfo.mDownSize==taskInfo.mFileSize){
	                  isJvDownloading = false;
                     
                      saveJvStatus(mDownloadId,STATUS_SUCCESS);
                      
                      // Example: when file 1 finishes, mDownloadId becomes 2 and jvFileName[1],
                      // the CDX file, is queued.
                      if(mDownloadId < 3){
                    	  mDownloadId++;
                    	  addJvDLTask(jvFileName[mDownloadId-1]);
                      }else{
                    	// Takes the text before the first dot of the CDT name, so
                    	// "VER1_ABCDEFGHIJ.CDT" becomes "VER1_ABCDEFGHIJ".
                    	String[] JvFileFront =jvFileName[0].split("\\.");
                    	String filePath =(JvFileFront!=null&&JvFileFront.length>0)?JvFileFront[0]:"";
                  		CldHudUtil.moveJvFile(filePath,CldHudUtil.getC730Dir());
                          
                        mProgress=100;
                        CldHudUtil.setLastJvDLProgress((float) mProgress);
                        handler.sendEmptyMessage(MSG_ID_TASK_SUCCESS);
                        handler.removeMessages(MSG_ID_GET_TASK_INFO);
                        mDownloaderStatus = STATUS_SUCCESS;
                  	  	CldHudUtil.setLastJvDLStatus(STATUS_SUCCESS);
                      }
                  }
                  break;
				// Marks the current row failed and lets the handler broadcast 1004. The next file
				// is not queued.
				case 4:// 任务出错
					isJvDownloading = false;
					saveJvStatus(mDownloadId,STATUS_FAILED);
					handler.sendEmptyMessage(MSG_ID_TASK_FAILED);
					mDownloaderStatus = STATUS_FAILED;
					CldHudUtil.setLastJvDLStatus(STATUS_FAILED);
				  break;
             // Saves the running state, asks for task info at once, broadcasts 1001 through the
             // handler and starts two-second polling.
             case 1:// 任务运行
            	isJvDownloading = true;
            	saveJvStatus(mDownloadId,STATUS_RUNNING);
            	CldHudUtil.setLastJvDLStatus(STATUS_RUNNING);
            	mDownloaderStatus = STATUS_RUNNING;
            	CldDownloader.getInstance().getTaskInfo();
            	handler.sendEmptyMessage(MSG_ID_TASK_RUNING);
                handler.sendEmptyMessage(MSG_ID_GET_TASK_INFO);
                 break;
             // The paused state is saved later, in the handler's MSG_ID_TASK_STOP branch, which
             // also broadcasts 1000.
             case 2:// 任务停止
            	isJvDownloading = false;
                handler.sendEmptyMessage(MSG_ID_TASK_STOP);
                 break;
             default:
                 break;
             }
		}
	}

	// 从数据库读取jv下载状态表，不完整时重建
	private void initJvTable() {
		// A table without exactly three rows is wiped and recreated with ids 1 to 3 and default
		// fields, so any saved names and states are lost.
		List<CldJvDownloadStatus> dvList = CldDbUtils
				.getAll(CldJvDownloadStatus.class);
		if (dvList == null || dvList.size() != 3) {
			//创建表，并填充默认值
			CldDbUtils.deleteAll(CldJvDownloadStatus.class);
			CldJvDownloadStatus junction = new CldJvDownloadStatus();
			junction.setId(1);
			
			CldJvDownloadStatus cdt = new CldJvDownloadStatus();
			cdt.setId(2);
			
			CldJvDownloadStatus cdx = new CldJvDownloadStatus();
			cdx.setId(3);
			CldDbUtils.save(junction);
			CldDbUtils.save(cdt);
			CldDbUtils.save(cdx);
		}
		
		// Example: "VER1_ABCDEFGHIJ" gives "VER1_ABCDEFGHIJ.CDT", "VER1_ABCDEFGHIJ.CDX" and
		// "JVS_VER1.CLD", and adds "VER1/C730/" to the base URL.
		String downFileName = CldHudUtil.getDownloadJvVer();
		if(!TextUtils.isEmpty(downFileName) && downFileName.length() >= increJvLength){
			String [] jvStr = downFileName.split("_");
			String jvVer = jvStr[0];
			downFile = downFilePartPath.concat(jvVer).concat("/C730/");
			jvFileName[0] = downFileName.concat(".CDT");
			jvFileName[1] = downFileName.concat(".CDX");
			jvFileName[2] = "JVS_".concat(jvVer).concat(".CLD");
		}
	}

	/**
	 * A single listener, created with download type 1, serves every task.
	 */
	private MyJVDownloadListener cldDownloadTaskStatusListener = new MyJVDownloadListener(
			1);
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the service, so
	 * listener callbacks are handled there in order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ID_TASK_RUNING:// 开始
				sendBroadcast(1001);
				break;
			case MSG_ID_TASK_STOP:

				isJvDownloading = false;

				saveJvStatus(mDownloadId,
						STATUS_PAUSED);
				mDownloaderStatus = STATUS_PAUSED;
				CldHudUtil.setLastJvDLStatus(STATUS_PAUSED);
				sendBroadcast(1000);
				break;
			case MSG_ID_TASK_SUCCESS:
				sendBroadcast(1002);
				break;
			case MSG_ID_TASK_FAILED:
				sendBroadcast(1004);
				break;
			// Re-posts itself every 2000 ms until a status change, a new task or stopJvDLTask
			// removes it.
			case MSG_ID_GET_TASK_INFO:
				CldDownloader.getInstance().getTaskInfo();
				this.sendEmptyMessageDelayed(MSG_ID_GET_TASK_INFO, 2 * 1000);
				break;

			}
		}
	};

	/**
	 * The UI handler receives message 2008 with the file size while the first file downloads.
	 */
	public void init(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	public void destroy() {
		this.uiHandler = null;
	}

	/**
	 * Resumes only a download whose row was left running, for example after the service restarts.
	 * It does nothing if this instance has already left STATUS_INIT.
	 */
	public void autoStartJvDLTask(Handler uiHandler){
		if (uiHandler!=null) {
			this.uiHandler = uiHandler;
		}
		
		List<CldJvDownloadStatus> dvList = CldDbUtils
				.getAll(CldJvDownloadStatus.class, "id", false);
		
		if (dvList!=null && dvList.size() == 3) {
			// The list index i-1 is read as row id i. Only the first running row is resumed.
			for(int i=1; i<4; i++){
				if (dvList.get(i-1).getStatus() == STATUS_RUNNING) {
					mDownloadId = i;
					jvFileName[0] = dvList.get(0).getName();
					jvFileName[1] = dvList.get(1).getName();
					jvFileName[2] = dvList.get(2).getName();
					if (mDownloaderStatus == STATUS_INIT) {
						addJvDLTask(jvFileName[i-1]);
						isJvDownloading = true;
					}
					break;
				}
			}
		}
		
	}
	
	/**
	 * Starts the first file not yet marked successful, whatever mDownloaderStatus is. Example:
	 * rows SUCCESS, PAUSED, INIT select id 2, the CDX file.
	 */
	public void startJvDLTask(Handler uiHandler){
		if (uiHandler!=null) {
			this.uiHandler = uiHandler;
		}
		
		List<CldJvDownloadStatus> dvList = CldDbUtils
				.getAll(CldJvDownloadStatus.class, "id", false);
		
		if (dvList!=null && dvList.size() == 3) {
			for(int i=1; i<4; i++){
				if (dvList.get(i-1).getStatus() != STATUS_SUCCESS) {
					mDownloadId = i;
					jvFileName[0] = dvList.get(0).getName();
					jvFileName[1] = dvList.get(1).getName();
					jvFileName[2] = dvList.get(2).getName();
					addJvDLTask(jvFileName[i-1]);
					
					isJvDownloading = true;
					break;
				}
			}
		}
		
	}
	
	/**
	 * 添加下载任务
	 */
	private void addJvDLTask(final String fileName) {
		// A row with an empty name starts nothing, and isJvDownloading is still set by the caller.
		if (TextUtils.isEmpty(fileName)) {
			return;
		}

		final CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
		initDownloader();
		
		// Directory creation and task creation run off the calling thread. Results arrive through
		// the listener and the handler.
		CldTask.execute(new Runnable() {
			
			@Override
			public void run() {
				String downPath = CldNvBaseEnv.getAppPath()+"/download/";
			
				CldDirectory.makeDir(downPath);

				out_DownFileInfo.NoCheck = 0;
				// 是否支持BT
				out_DownFileInfo.IsSupportBT = 0;
				// The file name is appended to downFile, so downFile must already be built for the
				// current version.
				out_DownFileInfo.URL = downFile + fileName;
				
				String m_strSavePath = downPath + fileName;
				out_DownFileInfo.SaveFilePath = m_strSavePath;
				
				
				int iRet = CldDownloader.getInstance().createTask(
						out_DownFileInfo);

				// A return of 0 counts as success. Removing the message first keeps a single
				// polling chain.
				if (iRet == 0) {
					handler.removeMessages(MSG_ID_GET_TASK_INFO);
					handler.sendEmptyMessage(MSG_ID_GET_TASK_INFO);
				}
			}
		});
		
	}

	/******************************************************************
	 * 停止下载
	 *****************************************************************/
	public void stopJvDLTask() {
		// Does not save a paused state by itself; sendAutoStopMsg triggers that path.
		CldDownloader.getInstance().stop();
		handler.removeMessages(MSG_ID_GET_TASK_INFO);
		isJvDownloading = false;
	}

	/******************************************************************
	 * 删除下载
	 *****************************************************************/
	public void deleteJvDLTask() {
		// Only the downloader is cancelled. The table rows, the flags and polling are left as they
		// are.
		CldDownloader.getInstance().cancel();
	}
	
	/**
	 * Codes sent: 1000 paused, 1001 running, 1002 all three files done, 1003 progress, 1004
	 * failed.
	 */
	private void sendBroadcast(int downloadKey){
		Intent intent = new Intent(ACTION_JV_DOWNLOAD);
		intent.putExtra("jv_download", downloadKey);
		sendBroadcast(intent);
	}
	
	/**
	 * 
	 * @param downloadpos 哪个文件进度，主要有三：1、CDT 2、CDX 3、CLD
	 * @param downloadstatus 当前状态
	 */
	private void saveJvStatus(int downloadpos, int downloadstatus){
		// The rows are read fresh on every call. A downloadpos outside 1 to 3 changes nothing.
		List<CldJvDownloadStatus> dvList = CldDbUtils
				.getAll(CldJvDownloadStatus.class, "id", false);
		
		if (dvList!=null && dvList.size() == 3) {
			switch (downloadpos) {
			case 1:
				CldJvDownloadStatus junction = dvList.get(0);
				junction.setStatus(downloadstatus);
				CldDbUtils.save(junction);
				break;
			case 3:
				CldJvDownloadStatus cdx = dvList.get(2);
				cdx.setStatus(downloadstatus);
				CldDbUtils.save(cdx);
				break;
			case 2:
				CldJvDownloadStatus cdt = dvList.get(1);
				cdt.setStatus(downloadstatus);
				CldDbUtils.save(cdt);
				break;
			default:
				break;
			}
		     
		}
	}
	
	/**
	 * Rebuilds the names and URL from the stored version, then sets all three rows to those names
	 * with STATUS_INIT. The saved progress goes back to 0.
	 */
	public void resetJvStatus(){
		String downFileName = CldHudUtil.getDownloadJvVer();
		if(!TextUtils.isEmpty(downFileName) && downFileName.length() >= increJvLength){
			String [] jvStr = downFileName.split("_");
			String jvVer = jvStr[0];
			
			downFile = downFilePartPath.concat(jvVer).concat("/C730/");
			jvFileName[0] = downFileName.concat(".CDT");
			jvFileName[1] = downFileName.concat(".CDX");
			jvFileName[2] = "JVS_".concat(jvVer).concat(".CLD");
		
			
			List<CldJvDownloadStatus> dvList = CldDbUtils.getAll(CldJvDownloadStatus.class, "id", false);
			if (dvList!=null && dvList.size() == 3) {
				CldJvDownloadStatus junction = dvList.get(0);
				junction.setName(jvFileName[0]);
				junction.setStatus(STATUS_INIT);
				
				CldJvDownloadStatus cdt = dvList.get(1);
				cdt.setName(jvFileName[1]);
				cdt.setStatus(STATUS_INIT);
				
				
				CldJvDownloadStatus cdx = dvList.get(2);
				cdx.setName(jvFileName[2]);
				cdx.setStatus(STATUS_INIT);
				
				CldDbUtils.save(junction);
				CldDbUtils.save(cdt);
				CldDbUtils.save(cdx);
			}
			// Saved status and progress are reset only when the version string is valid, even if
			// the table lacks three rows.
			CldHudUtil.setLastJvDLStatus(STATUS_INIT);
			CldHudUtil.setLastJvDLProgress(0.0f);
		}
	}
	
	/**
	 * Runs the paused path on the handler: it saves STATUS_PAUSED for the current file and
	 * broadcasts 1000.
	 */
	public void sendAutoStopMsg(){
		if (handler!=null) {
			handler.sendEmptyMessage(MSG_ID_TASK_STOP);
		}
		
	}
}
