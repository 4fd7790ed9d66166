/*
 * Drives a bound download engine and reports its state to a caller-supplied handler. The flow is
 * bindDownloadService, then onServiceConnected, then initDownloadService. The engine answers in
 * onDownloadServiceInit, which sets mInitState. On success it publishes the engine client through
 * XLDownloadClientHelper and registers the task-status listener. Task callbacks update
 * currentDownloadInfo and send codes to mTaskStatusHandler. A Timer sends a refresh code to that
 * handler every two seconds. Pause and resume are routed through mTaskOperateHandler, which acts
 * only after init succeeded. Task creation likewise needs INIT_SUCCESS, so bindDownloadService
 * must come first.
 */
package cld.hmi.mapdl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cynolor.xldl.XLCurrentDownloadInfo;
import com.cynolor.xldl.XLDownloadClientConstants.DownloadHandlerWhat;
import com.cynolor.xldl.XLDownloadClientConstants.DownloadServiceBindState;
import com.cynolor.xldl.XLDownloadClientConstants.DownloadServiceInitState;
import com.cynolor.xldl.XLDownloadClientConstants.DownloadTaskOperateType;
import com.cynolor.xldl.XLDownloadClientHelper;
import com.cyvolio.downloadplatforms.XLDownloadService;
import com.cyvolio.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.cyvolio.downloadplatforms.callback.OnDownloadTaskStatusListener;
import com.cyvolio.downloadplatforms.downloadengine.TorrentSeedInfo;
import com.cyvolio.downloadplatforms.entity.DownloadParam;
import com.cyvolio.downloadplatforms.entity.DownloadTaskInfo;
import com.cyvolio.downloadplatforms.interfaces.IXLDownloadClient;
import com.cyvolio.downloadplatforms.interfaces.IXLDownloadService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Binds and initializes the download engine and reports to mTaskStatusHandler by code:
 * UPDATE_ALL_TASK_INFO refresh, UPDATEINFO current task updated, CREATETAST first task list,
 * INITFAIL bind or init refused or failed, 6003 task deleted, 6004 download complete with task
 * info in obj.
 */
public class XLDownloadManger {
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. The instanceof checks below
	 * treat null as not connected.
	 */
	private IXLDownloadService mXLDownloadService = null;
	/**
	 * Filled by onTaskCreated and overwritten by each task list in onAllTaskInfoObtained, which
	 * uses only the first task.
	 */
	private XLCurrentDownloadInfo currentDownloadInfo = null;
	/**
	 * Owned by the caller. Messages reach it from engine callbacks and also from the Timer's
	 * thread.
	 */
	private Handler mTaskStatusHandler = null;

	private Timer mTimer;
	private TimerTask mTimerTask; 
	
	/**
	 * Set to the size of each task list received, and set to 0 by a successful delete.
	 */
	private int taskCount = 0;//下载的任务
	/**
	 * Counts past 0 after the first task list, so CREATETAST is sent once per manager.
	 */
	private int initMark = 0;//第一次启动标示
	
	/**
	 * usrData for pause, resume and completion delete. Further states used: init UNKNOW start,
	 * INIT_FAILED, UNINIT_SUCCESS, UNINIT_FAILED; bind UNKNOW start.
	 */
	private int mTempUsrData = 1234;  //不定
	// one of DownloadServiceInitState
	private int mInitState = DownloadServiceInitState.UNKNOW;
	// one of DownloadServiceBindState
	private int mBindState = DownloadServiceBindState.UNKNOW;
	
	private boolean isUpdateTimerStarted = false;
	/**
	 * Set to false when a download completes. It stays false until the next create or resume, so
	 * the delete that completion triggers does not also send 6003.
	 */
	private boolean isFinish = true;
	
	private Context context;

	private static final String ACTION = "com.cyvolio.klddownloadplatforms.client";
	private static final String wDownloadMapPath = "";

	/**
	 * The constructor only stores its arguments. Nothing is bound until bindDownloadService is
	 * called.
	 */
	public XLDownloadManger(Context con, Handler mHandler) {
		currentDownloadInfo = new XLCurrentDownloadInfo();
		this.context = con;
		this.mTaskStatusHandler = mHandler;
	}

	
	

	public int getTaskCount() {
		return taskCount;
	}

	public int getmInitState() {
		return mInitState;
	}

	public XLCurrentDownloadInfo getCurrentDownloadInfo() {
		return currentDownloadInfo;
	}

	public void setCurrentDownloadInfo(
			XLCurrentDownloadInfo currentDownloadInfo) {
		this.currentDownloadInfo = currentDownloadInfo;
	}

	
	public void bindDownloadService() {
		
		// A bind while binding or bound is answered with INITFAIL instead of binding twice.
		if (mBindState == DownloadServiceBindState.BINDED
				|| mBindState == DownloadServiceBindState.BINDING) {
			mTaskStatusHandler.sendEmptyMessage(DownloadHandlerWhat.INITFAIL);
		} else {
			// The state is set before the asynchronous bindService call. It stays BINDING until
			// onServiceConnected sets BINDED, so a second call in between gets INITFAIL.
			mBindState = DownloadServiceBindState.BINDING;
			Intent serviceIntent = new Intent(context, XLDownloadService.class);
			context.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
			Log.e("初始化", "初始化");
		}
	}

	public void unbindDownloadService() {
		// Uninit is requested while the binder is still held. Its result arrives later through
		// onDownloadServiceUninit, but the bind state becomes DISBINDED at once.
		if (mBindState == DownloadServiceBindState.BINDED
				&& mBindState != DownloadServiceBindState.UNBINDING) {
			mBindState = DownloadServiceBindState.UNBINDING;
			uninitDownloadService();  
			// onServiceDisconnected is not called for a client-side unbind, so mXLDownloadService
			// keeps its reference here.
			context.unbindService(conn);
			mBindState = DownloadServiceBindState.DISBINDED;
		}
	}

	public void initDownloadService() {
		// instanceof also rejects null. States UNKNOW, INIT_FAILED, UNINIT_SUCCESS and
		// UNINIT_FAILED allow a new init attempt.
		if (mXLDownloadService instanceof IXLDownloadService
				&& mInitState != DownloadServiceInitState.INIT_SUCCESS
				&& mInitState != DownloadServiceInitState.INITING
				&& mInitState != DownloadServiceInitState.UNINITING) {
			// Setting INITING first ignores repeated calls. The listener is registered before init so
			// onDownloadServiceInit can receive the result.
			mInitState = DownloadServiceInitState.INITING;
			mXLDownloadService
					.setDownloadServiceListener(mOnDownloadServiceConnListener);
			mXLDownloadService.initDownloadServices();
		}
	}

	/**
	 * Uninit runs only from INIT_SUCCESS. Its result arrives in onDownloadServiceUninit, which
	 * sets the final state.
	 */
	public void uninitDownloadService() {
		if (mXLDownloadService instanceof IXLDownloadService
				&& mInitState == DownloadServiceInitState.INIT_SUCCESS) {
			mInitState = DownloadServiceInitState.UNINITING;
			mXLDownloadService.uninitDownloadServices();
		}
	}

	public void createBtDownloadTask(String seedFileFullPath, int[] indexs,
			String fileSavePath, String url) {
		// The outcome of creation arrives in onTaskCreated. When the engine is not initialized,
		// only a toast appears and no task is made.
		if (mInitState == DownloadServiceInitState.INIT_SUCCESS) {
			Log.e("XLDownload", "创建BT下载任务：" + url);
			DownloadParam param = new DownloadParam();
			param.setTaskType(1);
			param.setSeedFileFullPath(seedFileFullPath);
			param.setFilePath(fileSavePath);
			param.setFileIndexTobeDownloaded(indexs);
			mXLDownloadService.getXLDownloadClient().createDownloadTask(param,
					10001);
		} else {
			Toast.makeText(context, "下载引擎未初始化", Toast.LENGTH_SHORT).show();
		}
	}

	public void pauseBtdownloadTask(int taskId, int usrData) {
		// The request is queued on mTaskOperateHandler. The usrData argument is not put in the
		// message, and the handler passes mTempUsrData instead.
		Message msg = mTaskOperateHandler.obtainMessage();
		msg.what = DownloadTaskOperateType.PAUSE_TASK;
		msg.arg1 = taskId;
		msg.sendToTarget();
	}

	public void resumeBtdownloadTask(int taskId, int usrData) {

		Message msg = mTaskOperateHandler.obtainMessage();
		msg.what = DownloadTaskOperateType.RESUME_TASK;
		msg.arg1 = taskId;
		msg.sendToTarget();

	}

	public void deleteBtdownloadTask(int taskId, int usrData, boolean flag) {

		// This call goes straight to the service without checking mInitState. Its result is
		// reported through onTaskDeleted.
		mXLDownloadService.getXLDownloadClient().deleteDownloadTask(taskId,
				usrData, flag);

	}

	/**
	 * Posts UPDATE_ALL_TASK_INFO every 2000 ms after a 2000 ms delay while initialized. Each call makes a new
	 * Timer, so callers check isUpdateTimerStarted first.
	 */
	public void startUpdateTimerTask() { 
        mTimer = new Timer();   
          
        mTimerTask = new TimerTask() {   
            @Override   
            public void run() {    
                // The check runs on every tick, so the timer keeps running but sends nothing while
                // the engine is not initialized.
                if(mInitState == DownloadServiceInitState.INIT_SUCCESS){
                	Message msg = mTaskStatusHandler.obtainMessage();
			        msg.what = DownloadTaskOperateType.UPDATE_ALL_TASK_INFO;
			        msg.sendToTarget();
                }         
            }                  
        };  
        isUpdateTimerStarted = true;
        mTimer.schedule(mTimerTask, 2000, 2000); 
    } 
       
   
    public void stopUpdateTimerTask(){     
        // The method can be called when nothing is scheduled. Clearing isUpdateTimerStarted lets
        // the next create or resume start a new timer.
        if(mTimer instanceof Timer){  
            mTimer.cancel();  
            mTimer.purge();  
            mTimer = null;    
        }  
        if(mTimerTask instanceof TimerTask){  
            mTimerTask.cancel();   
            mTimerTask = null;     
        }  
        isUpdateTimerStarted = false;
    }  
	
	
	
	
	
	public ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXLDownloadService = null;
			mBindState = DownloadServiceBindState.DISBINDED;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the binder from XLDownloadService. Any other binder would throw
			// ClassCastException here.
			XLDownloadService.LocalBinder localBinder = (XLDownloadService.LocalBinder) service;
			mXLDownloadService = localBinder.getXLDownloadService();
			// Init is requested before BINDED is set. Its result comes later through
			// mOnDownloadServiceConnListener.
			initDownloadService();
			mBindState = DownloadServiceBindState.BINDED;
		}
	};

	public OnDownloadServiceConnListener mOnDownloadServiceConnListener = new OnDownloadServiceConnListener() {

		@Override
		public void onDownloadServiceUninit(int result, int extra) {
			// A result of 0 means uninit succeeded. The task listeners are removed and the shared
			// client in XLDownloadClientHelper is cleared, so other users of the helper see null.
			if (result == 0) {
				XLDownloadClientHelper.getInstence().getXLDownloadClient()
						.removeAllDownloadTaskStatusListener();
				mXLDownloadService.removeDownloadServiceConnListener();
				XLDownloadClientHelper.getInstence().setXLDownloadClient(null);
				mInitState = DownloadServiceInitState.UNINIT_SUCCESS;
			} else {
				mInitState = DownloadServiceInitState.UNINIT_FAILED;
			}
		}

		@Override
		public void onDownloadServiceInit(int result, int extra) {
			Log.e("XLDownload", "状态码：" + result + "   " + extra);
			if (result == 0) {
				// Success publishes the client, registers task listeners and asks for an immediate
				// UPDATE_ALL_TASK_INFO refresh.
				XLDownloadClientHelper.getInstence().setXLDownloadClient(
						mXLDownloadService.getXLDownloadClient());
				if (mXLDownloadService.getXLDownloadClient() instanceof IXLDownloadClient) {
					mXLDownloadService
							.getXLDownloadClient()
							.setDownloadTaskStausListener(
									mOnDownloadTaskStatusListener);
				}
				Message msg = mTaskStatusHandler.obtainMessage();
				msg.what = DownloadTaskOperateType.UPDATE_ALL_TASK_INFO;
				msg.sendToTarget();
				mInitState = DownloadServiceInitState.INIT_SUCCESS;
			} else if (result != 4) {
				mInitState = DownloadServiceInitState.INIT_FAILED;
				mTaskStatusHandler.sendEmptyMessage(DownloadHandlerWhat.INITFAIL);
			} else {
				mInitState = DownloadServiceInitState.INIT_SUCCESS;
			}
		}

	};

	public OnDownloadTaskStatusListener mOnDownloadTaskStatusListener = new OnDownloadTaskStatusListener() {

		@Override
		public void onSingleTaskInfoObtained(int taskId, int usrData,
				int errorCode, int reserved, DownloadTaskInfo taskInfo) {
			
			      
					 
		}

		@Override
		public void onTaskStatusChangedNotify(int taskId, int usrData,
				int state, DownloadTaskInfo taskInfo) {
			
			 Log.e("XLDownload", "onTaskStatusChangedNotify, errorCode: " + taskInfo.getErrorCode());
             Log.e("XLDownload", "state: " + state);
             
             
             // A state of 3 is completion. isFinish is cleared first so that the deletion callback
             // stays silent. The task is then deleted and polling stops. Finally 6004 is sent
             // carrying the task info.
             if(state == 3){    //下载完成
            	   isFinish = false;
            	   // The id deleted here is the one held in currentDownloadInfo, not the taskId
            	   // passed to this callback.
            	   deleteBtdownloadTask(currentDownloadInfo.getTaskId(),mTempUsrData,false); //下载完成删除任务
            	   stopUpdateTimerTask();
	      		   Message msg = mTaskStatusHandler.obtainMessage();
				   msg.what = 6004;
				   // The info is looked up by the callback's taskId through the client shared in
				   // XLDownloadClientHelper.
				   msg.obj = XLDownloadClientHelper.getInstence().getXLDownloadClient().getDownloadInfoById(taskId);  
				   msg.sendToTarget();
            }
             
        
		}

		@Override
		public void onBtSeedParseFinished(int taskId, int usrData, int errorCode,
				List<TorrentSeedInfo> torrentSeedInfos) {
			
		}

		@Override
		public void onTaskResumed(int taskId, int usrData, int state,
				int errorCode, DownloadTaskInfo taskInfo) {
			Log.e("XLDownload", "onTaskResumed, state=" + state
					+ ", taskId" + taskId);
			 isFinish = true;
			// A resume with state 0 restarts polling if it is not already running. Any other state
			// only resets isFinish.
			if(state == 0){
				if(!isUpdateTimerStarted)
					startUpdateTimerTask();
            }
		}

		@Override
		public void onTaskPaused(int taskId, int usrData, int state,
				int errorCode, DownloadTaskInfo taskInfo) {
			Log.e("XLDownload", "onTaskPaused, state=" + state + ", taskId"
					+ taskId); 

		}

		@Override
		public void onTaskDeleted(int taskId, int usrData, int state,
				int errorCode) {
			// A state of 0 sets the count to 0 without regard to other tasks.
			if(state == 0){
				 taskCount = 0;
			}
			
			Log.e("XLDownload", "onTaskDeleted, state=" + state + ", taskId"
					+ taskId);
			
			if(isFinish)
			     mTaskStatusHandler.sendEmptyMessage(6003);

		}
		@Override
		public void onTaskCreated(int taskId, int usrData, int state,
				int errorCode, DownloadTaskInfo taskInfo) {

            
			
			Log.e("XLDownload", "创建下载任务, state=" + state + "  taskId=" + taskId);
			// A state of 0 copies the new task's fields into currentDownloadInfo and starts
			// polling if it is not running. Any other state only shows a failure toast.
			if (state == 0) {
				isFinish = true;
				if (taskInfo != null) {
					DownloadTaskInfo info = taskInfo;
					currentDownloadInfo.setTaskId(info.getTaskId());
					currentDownloadInfo.setXlFilename(info.getFileName());
		    		currentDownloadInfo.setXlFilesize(info.getFileSize());
		    		currentDownloadInfo.setXlDownloadedFilesize(info.getDownloadedSize());
		    		currentDownloadInfo.setXlDownloadSpeed(info.getDownloadSpeed());   
		    		currentDownloadInfo.setXlCurrentState(info.getTaskState());
				}		
				
				if(!isUpdateTimerStarted)
					startUpdateTimerTask(); //获取数据
			} else {
				Toast.makeText(context, "创建任务失败了,请重新下载", Toast.LENGTH_SHORT)
						.show();
			}

		}
        
		@Override
		public void onAllTaskInfoObtained(int taskId, int usrData, int state,
				List<DownloadTaskInfo> taskInfos) {
			
		   //获取所有的任务
			Log.e("长度",""+taskInfos.size());
		   taskCount = taskInfos.size();
		   
		   // CREATETAST is sent only for the first task list after construction.
		   if(initMark == 0){
			   mTaskStatusHandler.sendEmptyMessage(DownloadHandlerWhat.CREATETAST);
			   initMark++;
		   }
		   // An empty list changes only taskCount. Otherwise only the first task is used.
		   if((taskInfos.size() > 0)){
			   DownloadTaskInfo info = taskInfos.get(0);
			   Log.e("速度值",info.getUrl()+"    "+info.getDownloadSpeed());
	    	   
			     // Name and size are taken when no name is known yet or the task reports a size above
			     // 0.
			     if(currentDownloadInfo.getXlFilename() == null || info.getFileSize() > 0){
			    	 currentDownloadInfo.setXlFilename(info.getFileName());
			    	 currentDownloadInfo.setXlFilesize(info.getFileSize());
			     }			    	
	    	     currentDownloadInfo.setTaskId(info.getTaskId());
	    		 currentDownloadInfo.setXlDownloadedFilesize(info.getDownloadedSize());
	    		 currentDownloadInfo.setXlDownloadSpeed(info.getDownloadSpeed());   
	    		 currentDownloadInfo.setXlCurrentState(info.getTaskState());	    		 
	    		 // At most one UPDATEINFO stays pending, so rapid updates collapse into one.
	    		 mTaskStatusHandler.removeMessages(DownloadHandlerWhat.UPDATEINFO);
			     mTaskStatusHandler.sendEmptyMessage(DownloadHandlerWhat.UPDATEINFO);
				    
		   } 

		}

	};
	
	
	/**
	 * The no-argument Handler is bound to the Looper of the thread that builds this manager, so
	 * that thread needs one.
	 */
	public Handler mTaskOperateHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// Messages that arrive before INIT_SUCCESS are dropped, not kept for later.
			if(mInitState == DownloadServiceInitState.INIT_SUCCESS){
			int taskId = msg.arg1;
			switch (msg.what) {
			case DownloadTaskOperateType.PAUSE_TASK:
				XLDownloadClientHelper.getInstence().getXLDownloadClient().pauseDownloadTask(taskId,mTempUsrData);
				break;
			case DownloadTaskOperateType.RESUME_TASK:
				XLDownloadClientHelper.getInstence().getXLDownloadClient().resumeDownloadTask(taskId,mTempUsrData);
				break;
			default:
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
}
