/*
 * Reports a traffic event through CldKPubAPI, blocks overlapping reports and retries after a
 * failure. reportEvent hands off to doReportEvent, which sets isReporting, shows a notification,
 * may schedule a one-shot timeout check on a single-thread executor and then sends the request.
 * The result lands in OnReportEventResult, which cancels the timeout, clears isReporting and then
 * either stops or starts a repeating retry timer. The timer thread and the timeout task post to
 * UIHandler on the context's main looper, and that handler re-sends the stored event. Outcomes
 * reach kClanListener.onCallBack as a pair of notify and error codes.
 */
package com.belbetra.cm.online.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.navicm.kclan.listener.KClanListener;
import com.belbetra.navicm.notice.CldTipsNotifactionHelper;
import com.belbetra.ols.api.CldKPubAPI;
import com.belbetra.ols.sap.bean.CldSapKPubParm;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CldKrcReportUtil {
	//上报失败后重新上报的间隔
	private static final int TIME = 60 * 1000 * 5;
	/**
	 * Code the retry timer posts to UIHandler; each delivery counts towards the retry limit and
	 * re-sends currentReportEvent.
	 */
	private static final int REPORT_FAIL = 50;
	//网络不正常
	private static final int NO_INTER_CENNTED = 49;
    public static final int MSG_ID_SHOW_TOAST  = 0;
	/**
	 * Created on the first getInstance call; the context given then is the one kept for
	 * notifications and the main looper, and later context arguments are ignored.
	 */
	private static CldKrcReportUtil rePortUtil = null;
    
    private Context mcContext;
	private CldLocator.GPSPosInfo gpsPosInfo;
    
    private boolean isReporting;
    private UIHandler uiHandler;
    private int report = -3;
    /**
     * The last event passed to doReportEvent; the retry path sends this same object again.
     */
    private CldSapKPubParm.CldEventReportInfor currentReportEvent;
    private KClanListener kClanListener;
    private ScheduledFuture<?> scheduledFuture;
    private ScheduledExecutorService scheduleCheckTimeOut;
    private TimerTask task;
    private final Timer timer = new Timer();
    private int number = 0;
    private Runnable runable;

    private CldKrcReportUtil(Context context) {
        mcContext = context;
        uiHandler = new UIHandler();
        kClanListener = new KClanListener();
    }
    
    public static CldKrcReportUtil getInstance(Context context) {
        if (rePortUtil == null) {
        	rePortUtil = new CldKrcReportUtil(context);
        }
        return rePortUtil;
    }
    
    /**
     * Returns -1 and only posts a message while a report is outstanding. Otherwise it starts the
     * report and returns 0, also for a null event, which sends nothing.
     */
    public int reportEvent(CldSapKPubParm.CldEventReportInfor event, int timeout) {
        int errCode = 0;
        if (isReporting) {
        	Message msg = uiHandler.obtainMessage(MSG_ID_SHOW_TOAST, "感谢报料!");
        	uiHandler.sendMessage(msg);
        	errCode = -1;
        } else {
        	doReportEvent(event, timeout);
        }
        return errCode;
    }
    
    /**
     * The notification id 200 is the one UIHandler clears later. The timeout check is scheduled
     * before the request, so a fast result can still cancel it. With a timeout of 0 or less there
     * is no check, and isReporting stays true until a result arrives.
     */
    private void doReportEvent(CldSapKPubParm.CldEventReportInfor event, int timeout) {
        if (event != null) {
        	isReporting = true;
        	currentReportEvent = event;
        	CldTipsNotifactionHelper.showNotification(mcContext, "感谢报料!" , 200);
            if (timeout > 0) {
            	startCheckTimeoutTask(CheckTimeoutTask.CHECK_UPLOAD_EVENT, 300, 
            			301, timeout, false);
            }
            CldKPubAPI.getInstance().reportKtmcEvent(event, new CldKPubAPI.ICldResultListener() {
                @Override
                public void onGetResult(int resultId) {
                    OnReportEventResult(resultId);
                }
            });
        }
    }
    
    /**
     * 启动或重定向检查超时任务
     */
    private void startCheckTimeoutTask(int checkType, int msg_success, int msg_failed, int timeout, boolean sendMsgWhenCancel) {
    	// Cancels any earlier timeout first, so at most one CheckTimeoutTask is pending; the
    	// executor itself is kept for reuse.
    	stopCheckTimeOutTask(false);
    	if (scheduleCheckTimeOut == null) {
    		scheduleCheckTimeOut = Executors.newScheduledThreadPool(1); 
    	}
 		scheduledFuture = scheduleCheckTimeOut.schedule(new CheckTimeoutTask(checkType, msg_success, msg_failed, kClanListener),
 				timeout, TimeUnit.MILLISECONDS);
 	}
    /**
     * 停止检查超时任务
     * @param shutdown 是否shutdown线程池
     */
    private void stopCheckTimeOutTask(boolean shutdown) {
		if (scheduledFuture != null) {
			// cancel(true) also interrupts the task if it is already running.
			scheduledFuture.cancel(true);
			scheduledFuture = null;
		}
		// Only on shutdown is the executor torn down and the field nulled, so the next
		// startCheckTimeoutTask builds a new one.
		if (shutdown && scheduleCheckTimeOut != null) {
		        try{  
		            //关闭线程池  
		            scheduleCheckTimeOut.shutdown();  
		            scheduleCheckTimeOut.shutdownNow();
		        }catch(Exception e){  
		            e.printStackTrace();  
		        }  
			scheduleCheckTimeOut = null;
		}
	}
    
	/**
	 * resultId 0 counts as success: the codes 300/100 go to the listener and retries stop. Any
	 * other value sends 301/101 and restarts the retry timer. For example, resultId -2 posts
	 * REPORT_FAIL after 300000 ms and again every 300000 ms after that.
	 */
	public void OnReportEventResult(int resultId) {
		stopCheckTimeOutTask(false);
		isReporting = false;
    	int notify = 301;
    	int errMsg = 101;
    	String text;
		if (resultId == 0) {
			notify = 300;
			errMsg = 100;
			text = "感谢报料!";
			// 上报成功后不再定时重报
			cancelTask();
    	}else{
			text = "感谢报料!";
			startTask();
    	}
		kClanListener.onCallBack(notify, errMsg);
    	Message msg = uiHandler.obtainMessage(MSG_ID_SHOW_TOAST, text);
    	uiHandler.sendMessage(msg);
	}
	
    /**
     * Runs on the executor thread when a report has had no answer within its timeout. It reports
     * failure code 101, frees isReporting so a new report can start, and posts to UIHandler rather
     * than touching the UI itself.
     */
    class CheckTimeoutTask implements Runnable {
    	public static final int CHECK_UPLOAD_EVENT = 0;
    	
    	private int checkType;
    	private int msg_failed;
    	private KClanListener listener;
    	public CheckTimeoutTask(int checkType, int msg_success, int msg_failed, KClanListener listener) {
    		this.checkType = checkType;
    		this.msg_failed = msg_failed;
    		this.listener = listener;
    	}

		@Override
		public void run() {
			
			switch (checkType) {
			case CHECK_UPLOAD_EVENT:
				listener.onCallBack(msg_failed, 101);
				isReporting = false;
				Message msg = uiHandler.obtainMessage(MSG_ID_SHOW_TOAST, "感谢报料!");
			    uiHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
    }
    
    /**
     * Bound to the context's main looper, so the cases below run on the UI thread whichever thread
     * posted the message.
     */
    private final class UIHandler extends Handler {
        public UIHandler() {
            super(mcContext.getMainLooper());
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case MSG_ID_SHOW_TOAST:
            		String text = (String)msg.obj;
            		if (!TextUtils.isEmpty(text)) {
            			CldTipsNotifactionHelper.clearNotification(mcContext, 200);
            		}
            		break;
            	case NO_INTER_CENNTED:
            		Toast.makeText(mcContext, "网络不正常！", Toast.LENGTH_SHORT).show();
            		break;
            	case REPORT_FAIL:
            		// number starts at 0, so deliveries one to five each re-report. The sixth
            		// cancels the timer and drops any queued REPORT_FAIL messages.
            		number = number + 1;
            		if(number >= 6){
            			uiHandler.removeMessages(REPORT_FAIL);
                		cancelTask();
                		break;
                	}
            		if (currentReportEvent != null) {
            			// The old notification is cleared before doReportEvent shows it again; the
            			// retry uses a fixed 60000 ms timeout.
            			CldTipsNotifactionHelper.clearNotification(mcContext, 200);
            			doReportEvent(currentReportEvent, 60 * 1000);
            		}
            		break;
            	default:
            		break;
            }
        }
    }
    
	/**
	 * Cancelling first keeps a single repeating task on the shared Timer. The task only posts
	 * REPORT_FAIL, so the actual retry runs on the main thread.
	 */
	public void startTask() {
		cancelTask();
		task = new TimerTask() {
			@Override
			public void run() {
				uiHandler.sendEmptyMessage(REPORT_FAIL);
			}
		};
		timer.schedule(task, TIME, TIME);
	}

	/**
	 * Cancels only the current TimerTask; the Timer thread stays alive for later startTask calls.
	 */
	public void cancelTask() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public CldLocator.GPSPosInfo getGpsPosInfo() {
		return gpsPosInfo;
	}

	public void setGpsPosInfo(CldLocator.GPSPosInfo gpsPosInfo) {
		this.gpsPosInfo = gpsPosInfo;
	}
    
}
