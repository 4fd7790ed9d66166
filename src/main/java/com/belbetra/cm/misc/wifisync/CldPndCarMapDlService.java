/*
 * Runs a bound Android service that downloads offline car map packages, unpacks them, and reports
 * progress through broadcasts and a foreground notification. Requests such as startCarMapDLTask,
 * stopCarMapDLTask and deletCarMapDLTask change beans held by the CldPndCarMapDownloadMgr
 * singleton, whose current task and isCarMapDownLoading flag decide what CldDownloader fetches
 * next. CldDownloader answers through MyCarMapDownloadStatusChangeListener, and a 2-second polling
 * message on handler feeds it progress. A finished file either moves mCurrentFileIdx to the next
 * part of a multi-file task or, after a free-space check, starts unzip and then queues the next
 * task through ADD_DL_TASK. Static lists hold the region tree (groups and childs) and the download
 * task buckets, and other components read them through getCityMapList and getDLTaskList.
 */
package com.belbetra.cm.misc.wifisync;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.listener.IDownloadStatusChangeListener;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.cm.ui.mapmgr.util.CldMapStatiApi;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldFile;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CldRateInfo;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.JIntObject;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldTask;
import com.belbetra.utils.CldZip;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CldPndCarMapDlService extends Service {

	private static String TAG = CldPndCarMapDlService.class.getSimpleName();
	
	/**
	 * Values carried in the FLAG extra of the broadcasts sent by sendBroadcast(int); receivers
	 * switch on them to tell a progress refresh from a network change, zip start and end, or the
	 * result of the map list download.
	 */
	public static final int  DOWNLOAD_UPDATE = 100;
	public static final int DOWNLOAD_COMPLETE = 101;
	public static final int NET_CHANGE = 102;
    public static final int APP_RESTART = 103;
	public static final int DOWNLOAD_FAIL = 104;
	public static final int DOWNLOAD_DELETE = 105;
	public static final int DOWNLOAD_ADDTASK = 106;
	public static final int MSG_UPDATE_VIEW = 107;
	public static final int MSG_DOWNLOAD_MDMAPLST = 108;
	public static final int MSG_DOWNLOAD_MDMAPLSTFAIL = 109;
	public static final int MSG_ZIPING = 110;
	public static final int MSG_ZIPED = 111;
	public static final String FLAG = "flag";
	
	/**
	 * groups and childs are parallel lists: childs.get(i) holds the rows shown under
	 * groups.get(i). getMapList adds to both together so their sizes match, and updateCityMapList
	 * still checks childs.size() before indexing.
	 */
	private static List<CnvMapInfo> groups = new ArrayList<CnvMapInfo>();
	private static List<List<CnvMapInfo>> childs = new ArrayList<List<CnvMapInfo>>();
	/**
	 * Rebuilt by forDlTaskListSort in this order: downloading, waiting, paused, status 32,
	 * updatable, then completed in reverse. Guarded by objLock only while it is being rebuilt.
	 */
	public static List<CnvMapDLTaskInfo> dlTaskInfos = new ArrayList<CnvMapDLTaskInfo>();//所有任务合集（下载中、等待、暂停、完成）
	private static List<CnvMapDLTaskInfo> downdloadingList = new ArrayList<CnvMapDLTaskInfo>();//下载中
	private static List<CnvMapDLTaskInfo> waitingList = new ArrayList<CnvMapDLTaskInfo>();//等待
	private static List<CnvMapDLTaskInfo> completeList = new ArrayList<CnvMapDLTaskInfo>();//完成
	private static List<CnvMapDLTaskInfo> pauseList = new ArrayList<CnvMapDLTaskInfo>();//暂停
	private static List<CnvMapDLTaskInfo> updateList = new ArrayList<CnvMapDLTaskInfo>();//可更新
	/**
	 * Tasks whose Status is 32; they get their own bucket and are placed after the paused tasks in
	 * dlTaskInfos.
	 */
	private static List<CnvMapDLTaskInfo> dlhasnewlist = new ArrayList<CnvMapDLTaskInfo>();
	/**
	 * Snapshot of beans that were downloading or waiting when the network dropped or switched to
	 * mobile data. changeTaskStaticByNetStatic restarts them on WiFi and then replaces both lists
	 * with new empty ones.
	 */
	public static List<CldCarMapBean> mWifiDownloadingList = new ArrayList<CldCarMapBean>();
	public static List<CldCarMapBean> mWifiWaitList = new ArrayList<CldCarMapBean>();
	
	public static Dialog appRestartDialog;
	
	public static String currentDistNo = null;
	/**
	 * Read from the location manager in onCreate. setCurrentCity falls back to them by name when
	 * no positive city id is given.
	 */
	private static String recommendCity = null;
	private static String recommendProvince = null;
	/**
	 * Lock taken by getTaskList and forDlTaskListSort while they clear and refill the shared task
	 * lists. getDLTaskList hands the same lists out without taking it.
	 */
	private static Object objLock = new Object();
	/**
	 * Set in onCreate so static callers can reach the running instance.
	 */
	public static CldPndCarMapDlService mCarMapDlService = null;
	
	/**
	 * Speed from the last status-change callback; getDownloadSpeed returns it, and status 2 resets
	 * it to 0.
	 */
	private long mCurSpeed;
	/**
	 * A non-null notificationManager means a download notification has been posted.
	 * canelNotification sets both fields back to null, which makes statreUpdate build a new one.
	 */
	public NotificationManager notificationManager;
	private Notification notification;
	
	/**
	 * Private handler codes. They are chosen apart from the STATUS_FLAG values (0, 1, 5, 6) that
	 * share the same handler.
	 */
	private final int ADD_DL_TASK = 1001;
	private final int REFRESH_LOCALCITY = 1002;
	private final int REQUEST_LOCALCITY = 1003;
	private final int DOWNLOADED = 1004;
	private final int SIZE_NOT_ENOUGH = 1005;
	private final int UNZIP_FAIL = 1006;

	private IBinder mBinder = null;

	/**
	 * Index into the "###"-separated URL and file-name lists of the current multi-file task. It
	 * rises by one after each finished part and goes back to 0 when the task completes, fails or
	 * runs out of space.
	 */
	private Integer mCurrentFileIdx = 0;
	/**
	 * Sum of the sizes of parts already finished in the current multi-file task; the shown
	 * progress is this plus the running part's mDownSize.
	 */
	private int mLastTaskDownloadSize = 0;
	private RemoteViews contentView = null;
	/**
	 * Set and cleared by messages 10000 and 10001 on downloadManageHandler; while true, that
	 * handler skips the task-list reload, the broadcast and the follow-up ADD_DL_TASK.
	 */
	private boolean isOperation = false;
	
	private long mTotalSpeed = 0;
	private long mTotalSpeedNum = 0;
	/**
	 * Count of consecutive polls below 5 KB/s; any status-change callback resets it to 0.
	 */
	private long mSerialNoSpeedNum = 0;
	
	private int mlastTimeNetType = -2;
	private int mTotalUpdateNum = 0;
	private CldRateInfo mCurRate = null;
	/**
	 * True while the region list file MDMAPLST.CLD is downloading, so the listener still handles
	 * callbacks even though no map bean is current.
	 */
	private boolean mIsDownloadMDMAPLST = false;
	/**
	 * Registered with CldDownloader by initDownloadLoader; the 3 is passed unchanged to the
	 * listener's superclass.
	 */
	private MyCarMapDownloadStatusChangeListener cldDownloadTaskStatusListener =
	        new MyCarMapDownloadStatusChangeListener(3); 
	private int retryNum = 0;
	
	/**
	 * Lets clients bound in the same process call the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public CldPndCarMapDlService getSetvice() {
			return CldPndCarMapDlService.this;
		}
	}

	/***********
	 * Service生命周期*
	 ***********/

	@Override
	public void onCreate() {
		// Location is read before getMapList because getMapList ends with setLocalCity, and that
		// reaches setCurrentCity, which falls back to recommendCity and recommendProvince.
		// getMapList returns at once if the list info is not loaded yet.
		super.onCreate();
		CldLog.d(TAG,"--------onCreate()---------");
		mBinder=new LocalBinder();
		
		recommendCity = CldLocationManager.getInstance().getLocationCity();
		recommendProvince = CldLocationManager.getInstance().getLocationProvince();

		getMapList();
		getTaskList();
		initDownloadLoader();

		mCarMapDlService = this;
		
		//检查下载完成但没有解压的地图重新解压
		List<CldCarMapBean> successLst = new ArrayList<>();
		// Beans left with status 1024 are unzipped again with download=false, so a finished unzip
		// does not queue another download.
		Iterator<CldCarMapBean> it =  CldPndCarMapDownloadMgr.getInstance().getmZipList().iterator();
		while (it.hasNext()) {
			CldCarMapBean bean=it.next();
			if (bean.getStatus() == 1024) {
				unzip(bean, false);
			}
		}
	}

	/**
	 * Called again before each createTask, so the downloader always reports to this service's
	 * listener.
	 */
	public void initDownloadLoader(){
		CldDownloader.getInstance().setDownloadTaskStatusListener(
				cldDownloadTaskStatusListener);
	}
	
	/**
	 * 获取位置所在的城市ID
	 */
	private void setLocalCity() {

		// Runs on a background task. With no known position nothing happens. On a failed lookup
		// REQUEST_LOCALCITY comes back after 2 s and runs getMapList, which calls setLocalCity
		// again, so it retries every 2 s until a lookup succeeds.
		CldTask.execute(new Runnable() {

			@Override
			public void run() {
				if (CldModeUtils.getLocPosition() != null) {
					CldModeUtils.getPointCityId(CldModeUtils.getLocPosition()
							.getPoint(), new CldModeUtils.OnGetLocCityIdListener() {

						@Override
						public void onGetLocCityId(int result, int cityid) {
							if (result == 0) {
								setCurrentCity(cityid);
							} else {
								if (handler != null) {
									handler.sendEmptyMessageDelayed(
											REQUEST_LOCALCITY, 2000);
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
		CldLog.d(TAG,"--------onBind()---------");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		CldLog.d(TAG,"--------onUnbind()---------");
		return super.onUnbind(intent);
	}
	
	/**
	 * 获取地图信息
	 * @param distNo
	 * @return
	 */
	public static CnvMapInfo getMapInfo(String distNo) {
		// Always returns a new CnvMapInfo filled by CnvMapMgr, so callers may keep or change it
		// without touching shared state.
		CnvMapInfo info = new CnvMapInfo();
		CnvMapMgr.getInstance().getMapInfo(distNo, info);
		return info;
	}

	/***
	 * 获得正在下载的文件的地图编号
	 * 
	 * @return
	 */
	public String getCurDownFileDistNo() {
		// The index and file-info holders are thrown away; only the returned distNo string is
		// used.
		JIntObject fileIdx = new JIntObject(-1);
		CnvDownFileInfo info = new CnvDownFileInfo();
		return CnvMapMgr.getInstance().getCurDownFile(fileIdx, info);
	}
	
	/***
	 * 根据城市编号，获得正在下载的任务的信息
	 * 
	 * @return
	 */
	public CnvMapDLTaskInfo getCurDownByDistNo(String distNo) {
		// Returns null for a null or empty distNo. statreUpdate reads fields of the result without
		// a null check, so it must pass a real number.
		CnvMapDLTaskInfo info = null;
		/* 查询下载任务列表，可以获得任务状态信息 */
		if (!TextUtils.isEmpty(distNo)) {
			 info = new CnvMapDLTaskInfo();
			CnvMapMgr.getInstance().getMapDLTaskByNo(distNo, info);
		}
		return info;
	}

	/**
	 * 获取省，直辖市，区数据
	 */
	public void getMapList() {
		// Needs mMDMapListInfo, which is loaded after MDMAPLST.CLD downloads. Slot 0 is an empty
		// placeholder that setCurrentCity later replaces with the local city. Example: a top-level
		// entry P with children A (two cities c1, c2) and "100000" (one child S) gives groups
		// [placeholder, A, S, basendz, P] and childs [[], [A, c1, c2], [], [], []].
		if (CldPndCarMapDownloadMgr.getInstance().mMDMapListInfo == null) {
			return;
		}
		groups.clear();
		childs.clear();

		CnvMapInfo carFullInfo = new CnvMapInfo();
		groups.add(carFullInfo);
		childs.add(new ArrayList<CnvMapInfo>());

		int count = CldPndCarMapDownloadMgr.getInstance().getChildNum(null);
		for (int i = 0; i < count; i++) {
			CnvMapInfo provinceInfo = CldPndCarMapDownloadMgr.getInstance()
					.getChildMapByIdx(null, i);
			int pChildCount = CldPndCarMapDownloadMgr.getInstance()
					.getChildNum(provinceInfo.DistNo);
			for (int j = 0; j < pChildCount; j++) {
				CnvMapInfo provinceChild = CldPndCarMapDownloadMgr
						.getInstance().getChildMapByIdx(provinceInfo.DistNo, j);
				// The "100000" child is not a group itself: each of its children becomes a group
				// with no rows, followed by the basendz entry.
				if(provinceChild.DistNo.equals("100000")){
					//当前区域下包含基础地图项
					int svichildCount = CldPndCarMapDownloadMgr.getInstance()
							.getChildNum(provinceChild.DistNo);
					for(int k=0;k<svichildCount;k++){
						CnvMapInfo svipro = CldPndCarMapDownloadMgr.getInstance()
								.getChildMapByIdx(provinceChild.DistNo, k);
						
						groups.add(svipro);
						childs.add(new ArrayList<CnvMapInfo>());
					}
					CnvMapInfo basendzInfo = CldPndCarMapDownloadMgr.getInstance()
							.getBasendz();
					groups.add(basendzInfo);
					List<CnvMapInfo> basendzList = new ArrayList<CnvMapInfo>();
					childs.add(basendzList);
				}else{
					groups.add(provinceChild);
					
					int cCount = CldPndCarMapDownloadMgr.getInstance()
							.getChildNum(provinceChild.DistNo);
					List<CnvMapInfo> allChildLst = new ArrayList<CnvMapInfo>();
					// Names starting with these six cities get an empty child list, so they show
					// as a single row. Any other province lists itself first, then its cities.
					if(!provinceChild.DistName.startsWith("北京")&&
					   !provinceChild.DistName.startsWith("上海")&&
					   !provinceChild.DistName.startsWith("重庆")&&
					   !provinceChild.DistName.startsWith("天津")&&
					   !provinceChild.DistName.startsWith("香港")&&
					   !provinceChild.DistName.startsWith("澳门")){
						Map<String, Object> allMap = new HashMap<String, Object>();
						allMap.put("child", provinceChild);
						allChildLst.add(provinceChild);
						for (int k = 0; k < cCount; k++) {
							CnvMapInfo cityInfo = CldPndCarMapDownloadMgr
									.getInstance().getChildMapByIdx(provinceChild.DistNo, k);
						
							allChildLst.add(cityInfo);
						}
					}

					childs.add(allChildLst);
				}
				
			}
			// The top-level entry is added after all of its children, with no rows of its own.
			groups.add(provinceInfo);
			childs.add(new ArrayList<CnvMapInfo>());
		}
		
		
		// Called last so that slot 0 exists before setCurrentCity overwrites it.
		setLocalCity();
	}
	
	/**
	 * Returns null rather than an empty list when the region has no children.
	 */
	private static List<CnvMapInfo> getChildMapByDistNo(String distNo){
		int CNnum = CnvMapMgr.getInstance().getChildMapNum(distNo);
		if (CNnum > 0) {
			List<CnvMapInfo> list = new ArrayList<CnvMapInfo>();
			for (int i = 0; i < CNnum; i++) {
				CnvMapInfo mapInfo = new CnvMapInfo();
				CnvMapMgr.getInstance().getChildMapByIdx(distNo, i, mapInfo);
				list.add(mapInfo);	
			}
			return list;
		}
		return null;
	}

	
	/**
	 * 获取下载任务列表
	 */
	private static void getTaskList() {
		// Copies every task from CnvMapMgr in index order and then buckets and reorders the copy.
		// The nested lock in forDlTaskListSort is re-entered on the same thread.
		synchronized (objLock) {
			dlTaskInfos.clear();
			int count = CnvMapMgr.getInstance().getMapDLTaskCount();
			for (int i = 0; i < count; i++) {
				CnvMapDLTaskInfo info = new CnvMapDLTaskInfo();
				CnvMapMgr.getInstance().getMapDLTaskByIdx(i, info);
				dlTaskInfos.add(info);
			}
		}
		forDlTaskListSort(true);
	}
	
	/**
	 * With isSort true the completed and updatable buckets are rebuilt as well. Every call in this
	 * class passes true.
	 */
	private static void forDlTaskListSort(boolean isSort){
		synchronized (objLock) {
			downdloadingList.clear();
			waitingList.clear();
			pauseList.clear();
			dlhasnewlist.clear();
			if(isSort){
				completeList.clear();
				updateList.clear();
				
			}
			try {
				for(int i=0; i<dlTaskInfos.size(); i++){
					// Statuses not listed below fall into no bucket, so they drop out of
					// dlTaskInfos when it is rebuilt.
					if(4 == dlTaskInfos.get(i).Status){//下载中
						downdloadingList.add(dlTaskInfos.get(i));
					} else if(1 == dlTaskInfos.get(i).Status){//等待
						waitingList.add(dlTaskInfos.get(i));
					} else if(2 == dlTaskInfos.get(i).Status ||
							8 == dlTaskInfos.get(i).Status){//暂停
						pauseList.add(dlTaskInfos.get(i));
					} else if(32 == dlTaskInfos.get(i).Status){
						dlhasnewlist.add(dlTaskInfos.get(i));
					} else if(16 == dlTaskInfos.get(i).Status){//完成
						if(isSort){
							completeList.add(dlTaskInfos.get(i));
						}
					} else if(64 == dlTaskInfos.get(i).Status){//可以更新
						if(isSort){
							updateList.add(dlTaskInfos.get(i));
						}
					}
				}
				//下载完成任务中把0和0n移到最前面
				if(isSort){
					// Moves "0" and then "0n" to the front. Example: [A, 0, B, 0n] becomes [0, A,
					// B, 0n], then [0n, 0, A, B]; the second pass is skipped because "0n" is
					// already first. Completed tasks are added in reverse later, so this gives B,
					// A, 0, 0n.
					if(completeList.size()>1 && !completeList.get(0).DistNo.equals("0")){
						for(int i=0; i<completeList.size(); i++){
							if(completeList.get(i).DistNo.equals("0") || completeList.get(i).DistNo.equals("0n")){
								CnvMapDLTaskInfo info = completeList.get(i);
								completeList.remove(i);
								completeList.add(0, info);
							}
						}
						if(!completeList.get(0).DistNo.equals("0n")){
							for(int i=0; i<completeList.size(); i++){
								if(completeList.get(i).DistNo.equals("0n")){
									CnvMapDLTaskInfo info = completeList.get(i);
									completeList.remove(i);
									completeList.add(0, info);
									break;
								}
							}
						}
						
					} 
					
				}
				
			
				/*
				 * 获取地图下载排序任务列表
				 */
				dlTaskInfos.clear();
				for(int i=0; i<downdloadingList.size(); i++){
					dlTaskInfos.add(downdloadingList.get(i));
				}
				for(int i=0; i<waitingList.size(); i++){
					dlTaskInfos.add(waitingList.get(i));
				}
				for(int i=0; i<pauseList.size(); i++){
					dlTaskInfos.add(pauseList.get(i));
				}
				for(int i=0; i<dlhasnewlist.size(); i++){
					dlTaskInfos.add(dlhasnewlist.get(i));
				}
				for(int i=0; i<updateList.size(); i++){//可更新
					dlTaskInfos.add(updateList.get(i));
				}
				for(int i=completeList.size()-1; i>=0; i--){//完成
					dlTaskInfos.add(completeList.get(i));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取正在下载或者等待的任务个数
	 * @return
	 */
	public static int getDownloadListNum(){
		// Counted by the download manager's own lists, not by the status buckets in this class.
		return CldPndCarMapDownloadMgr.getInstance().getDownloadingSize();
	}
	
	/**
	 * Builds the foreground notification only once, while notificationManager is null, and only
	 * when both the manager and downdloadingList report work. On API 26 and above a low-importance
	 * channel is created and the Notification comes from Notification.Builder.
	 */
	private void createDownloadingNotifaction(){
		try {
			if(getDownloadListNum() == 0){
				return;
			}
			
			if(downdloadingList.size() ==0){
				return;
			}
			
			if(notificationManager == null){
				notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification();
				if (android.os.Build.VERSION.SDK_INT >= 26) {
					notificationManager.createNotificationChannel(new android.app.NotificationChannel(
							"map_download", "地图下载", NotificationManager.IMPORTANCE_LOW));
					notification = new Notification.Builder(this, "map_download").build();
				}
				contentView = new RemoteViews(getPackageName(), R.layout.offlinemap_download_notification);
				 
				contentView.setViewVisibility(R.id.progress, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_title, View.VISIBLE);
				contentView.setViewVisibility(R.id.tv_notification_finish, View.GONE);
				
				String  mapName = "";
				double curInt = 0;
				
				/*
				 * 设置下载中通知栏动态状态
				 */
				if(downdloadingList.size() > 0){
					// "0" and "0n" get no suffix; other maps are labelled by Type, where 1 picks
					// the map-package text and any other value the navigation-package text.
					if (downdloadingList.get(0).DistNo.equals("0") || downdloadingList.get(0).DistNo.equals("0n")) {
						mapName += ""; // 基础地图包
					} else{
						mapName += "离线"
						+ (1 == downdloadingList.get(0).Type ? "地图包"
								: "导航包");
					}
					mapName = "正在下载:【" + getMapInfo(downdloadingList.get(0).DistNo).DistName +"】"+ mapName;
					
					if(0L != downdloadingList.get(0).Size){
						// Percentage of the first downloading task, capped at 99.9 so a running
						// task never shows 100%. Example: DownSize 512, Size 2048 gives 25.0,
						// shown as "25%" by the "#.#" pattern; a Size of 0 leaves it at 0.
						curInt = ((float)(downdloadingList.get(0).DownSize * 100L) / downdloadingList.get(0).Size);
					}
					
					if(curInt > 99.9){
						curInt = 99.9;
					}
					
					contentView.setProgressBar(R.id.prb_notification_progress, 100, (int) Math.round(curInt), false);
					contentView.setTextViewText(R.id.tv_notification_title, mapName);
					
					String downLoadedStr = 0.0 == curInt ? "已下载"+"0%" : "已下载"+new DecimalFormat("#.#").format(curInt)+"%";
					contentView.setTextViewText(R.id.tv_notification_downloadprogress, downLoadedStr);
				}
				notification.icon=R.drawable.app_icon36;
				
				notification.tickerText=mapName;
				// The ongoing flag keeps it on screen during the download and auto-cancel removes
				// it on tap.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.contentView =contentView;
					// A tap opens NaviOneActivity as a launcher start, with adressType set to
					// "key_map_down_flag".
					Intent intent  = new Intent(this, NaviOneActivity.class); 
					intent.setAction("android.intent.action.MAIN");
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.putExtra("adressType", "key_map_down_flag"); 
					notification.contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);  
				
				// Id 1 is shared with statreUpdate and downloadFinishNotification, so each
				// replaces the same entry.
				startForeground(1,notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the notification from the current task lists, or builds it through
	 * createDownloadingNotifaction when none exists yet. Returns early when the manager has
	 * nothing to download.
	 */
	public void statreUpdate() {
		try {
			int downLoadListNum = getDownloadListNum();
			if(downLoadListNum == 0){//没有任务需要下载
				return;
			}
			
			/*
			 * 消息通知已经被取消，重新生成
			 */
			if(notification == null){
				createDownloadingNotifaction();
				return;
			}
			
			contentView = new RemoteViews(getPackageName(), R.layout.offlinemap_download_notification);
			 
			contentView.setViewVisibility(R.id.progress, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_notification_title, View.VISIBLE);
			contentView.setViewVisibility(R.id.tv_notification_downloadprogress, View.VISIBLE);//显示已下载
			contentView.setViewVisibility(R.id.tv_notification_finish, View.GONE);
			
			
			// Index 1 holds the downloading bucket and index 3 the paused one, in the order
			// getDLTaskList returns them. The local names hide the static fields of the same name.
			Object[] lists = CldPndCarMapDlService.getDLTaskList();
			CnvMapDLTaskInfo downInfo = null;
			List<CnvMapDLTaskInfo> downdloadingList = (List<CnvMapDLTaskInfo>) lists[1];
			List<CnvMapDLTaskInfo> pauseList = (List<CnvMapDLTaskInfo>) lists[3];
			double curInt = 0;
			
			/*
			 * 设置下载中通知栏动态状态
			 */
			if(downdloadingList.size() > 0){
				// The downloading case asks CnvMapMgr again for fresh sizes, while the paused case
				// uses the cached task entry.
				downInfo = getCurDownByDistNo(downdloadingList.get(0).DistNo);//通过distNo查询下载信息
				if(0L != downInfo.Size){
					curInt = ((float)(downInfo.DownSize * 100L) / downInfo.Size);
				}
				
				if(curInt > 99.9){
					curInt = 99.9;
				}
				String descrap = "";
				if (downInfo.DistNo.equals("0") || downInfo.DistNo.equals("0n")) {
					descrap += ""; // 基础地图包
				} else{
					descrap += "离线"
					+ (1 == downInfo.Type ? "地图包"
							: "导航包");
				}
    			contentView.setProgressBar(R.id.prb_notification_progress, 100, (int) Math.round(curInt), false);
    			// The title also shows the manager's count of tasks still to download.
    			contentView.setTextViewText(R.id.tv_notification_title, "正在下载:【" + CldPndCarMapDlService.getMapInfo(downInfo.DistNo).DistName +"】" + descrap+"(未下载"+downLoadListNum+"个)");
			}else if((downdloadingList.size() == 0 && pauseList.size() != 0)){//设置暂停状态
				curInt = 0;
    			if(0L != pauseList.get(0).Size){
    				curInt = ((float)(pauseList.get(0).DownSize * 100L) / pauseList.get(0).Size);
				}
				
				if(curInt > 99.9){
					curInt = 99.9;
				}
    			String descrap = "";
    			if(!pauseList.get(0).DistNo.equals("0")){
					descrap ="离线"
							+ (1 == pauseList.get(0).Type ? "地图包" : "导航包");
				}
    			contentView.setProgressBar(R.id.prb_notification_progress, 100, (int) Math.round(curInt), false);
    			contentView.setTextViewText(R.id.tv_notification_title, "暂停下载:【" + CldPndCarMapDlService.getMapInfo(pauseList.get(0).DistNo).DistName +"】" + descrap+"(未下载" + downLoadListNum + "个)" );
			}
			
			// When nothing is downloading or paused, curInt stays 0 and the title keeps the
			// layout's default text.
			String downLoadedStr = 0.0 == curInt ? "已下载"+"0%" : "已下载"+new DecimalFormat("#.#").format(curInt)+"%";
			contentView.setTextViewText(R.id.tv_notification_downloadprogress, downLoadedStr);
			notification.contentView = contentView;
			
			startForeground(1,notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 消息通知只由service取消
	 */
	public void canelNotification(){
		// Only acts when a notification was posted. cancelAll clears every notification of this
		// app, not just id 1.
		if(notificationManager != null){
			stopForeground(true);
			
			try {
				notificationManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		notificationManager = null;
		notification = null;
	}
	
	/**
	 * Replaces the foreground progress entry with a plain, dismissible "finished" entry. The extra
	 * offlinemap=0 goes with the tap intent. Both fields stay set afterwards, so a later
	 * statreUpdate rebuilds the view on this same Notification and promotes it to foreground
	 * again.
	 */
	public void downloadFinishNotification(){
		try {
			canelNotification();
			
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification(R.drawable.app_icon36, "已完成所有下载", System.currentTimeMillis());
			contentView = new RemoteViews(getPackageName(), R.layout.offlinemap_download_notification);
			
			contentView.setViewVisibility(R.id.progress, View.GONE);
			contentView.setViewVisibility(R.id.tv_notification_title, View.GONE);
			contentView.setViewVisibility(R.id.tv_notification_finish, View.VISIBLE);
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.contentView =contentView;
			Intent intent  = new Intent(this, NaviOneActivity.class);
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("offlinemap", 0);
			intent.putExtra("adressType", "key_map_down_flag");
			notification.contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT); 
			
			notificationManager.notify(1, notification);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every broadcast also calls statreUpdate, so each UI refresh refreshes the notification as
	 * well.
	 */
	private void sendBroadcast(int flag){
		Intent intent = new Intent();
		intent.putExtra(FLAG, flag);
		intent.setAction(CldPndCarMapDownloadMgr.getInstance().Broadcast);
		sendBroadcast(intent);
		statreUpdate();
	}
	
	/**
	 * The synchronized keyword covers only setting up the task; the extraction itself runs on the
	 * AsyncTask thread pool. The bean's files are joined with "###" and passed as the second
	 * argument.
	 */
	public synchronized void unzip(final CldCarMapBean bean, final boolean download) {
		if(bean == null || bean.getPath() == null){
			return;
		}
	    final String downPath = bean.getPath();
	    //解压存放路径
		final String upzipPath = CldPndCarMapDownloadMgr.getInstance().getUnzipPath(bean.getVersion());
		final AsyncTask<String, Integer, Boolean> asyn = new AsyncTask<String, Integer, Boolean>() {
			
			@Override
			protected Boolean doInBackground(String... strings) {
				boolean flag = true;
				 if(strings != null && strings.length == 2){
				     String destPath  = strings[0];
				     // Each name is looked up under the first argument, the unzip path. Names with
				     // no file there are skipped and still count as success; the first failed
				     // extraction stops the loop.
				     String[] fileNames = strings[1].split("###");
					sendBroadcast(MSG_ZIPING);
					for (String name: fileNames) {
						//解压缩
						String path = destPath + "/" + name;
						if(CldFile.isExist(path)){//判断该路径下文件是否存在
							flag = CldZip.unZipFile(path, upzipPath , true);
							if( !flag){//如果出现解压失败就退出
								break;
							}
						}				
					}
					sendUpdateMsg();
				}
				return flag;
			}
			
			@Override
			protected void onPostExecute(Boolean issUccess) {
				// Runs on the main thread. On failure it shows UNZIP_FAIL, marks the bean's key as
				// failed, and stops all downloads when the bean's number is "1".
				if(issUccess){
					CldPndCarMapDownloadMgr.getInstance().unZipSuccess(bean.getKey());
				} else {
				    //解压失败
					handler.sendEmptyMessage(UNZIP_FAIL);
			    	CldPndCarMapDownloadMgr.getInstance().unZipFail(bean.getKey());
			    	CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
					if (bean.getNo().equals("1")) {
						stopAllCarMapDLTask();//停止下载
					}
				}
				CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
				CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = false;
				sendBroadcast(MSG_ZIPED);
				sendUpdateMsg();
				// Only unzips that follow a download schedule the next task 1 s later: always on
				// success, and on failure unless the bean's number is "-1".
				if(download){
					if (issUccess) {
							handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
					}else if(!bean.getNo().equals("-1")) {
							handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
					}
				}
			}
			
		
		};
	
		// The thread-pool executor lets unzips run in parallel instead of one after another on
		// AsyncTask's serial default.
		asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, upzipPath, bean.getFilesName());	
	}
	
	/**
	 * curNetType follows the case comments. Losing the network or moving to mobile data records
	 * the current work in mWifiDownloadingList and stops everything. WiFi resumes that record only
	 * when both the current and last data types are 0 or 3.
	 */
	public void changeTaskStaticByNetStatic(int curNetType){
			sendBroadcast(NET_CHANGE);

			switch (curNetType) {
			case 0:// 无网络
				CldLog.d(TAG,"NONETWORK");
				// The downloading list is copied only into an empty record, and the wait list is
				// appended only while the record holds fewer than two beans.
				if(mWifiDownloadingList.size() == 0){
					mWifiDownloadingList.addAll(CldPndCarMapDownloadMgr.getInstance().getmDownloadingList());
				}
				if(mWifiDownloadingList.size() < 2){
					mWifiDownloadingList.addAll(CldPndCarMapDownloadMgr.getInstance().getmWaitList());
				}
				CldPndAppUpgradeUtil.trace("CARMAPDOWNFIAL.log", "CldPhoneNet.NET_TYPE_UNKNOWN  mWifiDownloadingList size:"+mWifiDownloadingList.size());
				stopAllCarMapDLTask();//停止下载

				break;
			case 2:// WIFI
				CldLog.d(TAG,"WIFI_NET");
				CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
				CldPndCarMapDownloadMgr.getInstance().clearTaskList();
				if((CldDownloadStatusUtil.currentDownloadDataType==0 || CldDownloadStatusUtil.currentDownloadDataType==3)
						&&(CldDownloadStatusUtil.lastDownloadDataType==0 || CldDownloadStatusUtil.lastDownloadDataType==3)){
					CldLog.d(TAG,"chongxinkaishi");
					CldLog.d("isDownloading1:"+CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading);
					if(mWifiDownloadingList != null && mWifiDownloadingList.size() > 0){
						for(int i = 0; i < mWifiDownloadingList.size(); i++){
							CldCarMapBean bean = mWifiDownloadingList.get(i);
							// Only the first recorded bean is started; the rest are saved with
							// status 1, so addCarMapDLTask picks them up later. Example: [A, B, C]
							// starts A and saves B and C as waiting.
							if(i == 0){
								CldLog.d("i==0");
								    startCarMapDLTask(bean, false);
							}else{
								CldLog.d("i:"+i);
								bean.setStatus(1);
								CldDbUtils.save(bean);
							}
							
							// Refreshes at i = 0, 50, 100 …, and once more 100 ms after the loop
							// on a background task.
							if(i%50 == 0){
								CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
								sendUpdateMsg();
							}
						}
						CldTask.execute(new Runnable(){

							@Override
							public void run() {
								CldTask.sleep(100);
								CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
								sendUpdateMsg();
							}
							
						});
					
						
					}

					CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
					sendUpdateMsg();
				}
				
				// The record is emptied on every switch to WiFi, even when the type check did not
				// allow a resume.
				mWifiDownloadingList = new ArrayList<CldCarMapBean>();
				mWifiWaitList = new ArrayList<CldCarMapBean>();
				CldPndAppUpgradeUtil.trace("CARMAPDOWNFIAL.log", "CldPhoneNet.NET_TYPE_WIFI  mWifiDownloadingList size:"+mWifiDownloadingList.size());

				break;

			case 4:// 移动网络
			case 8:
			case 16:
			case 32:
				CldLog.d(TAG,"MOBILE_NET");
				if(mWifiDownloadingList.size() == 0){
					mWifiDownloadingList.addAll(CldPndCarMapDownloadMgr.getInstance().getmDownloadingList());
				}
				if(mWifiDownloadingList.size() < 2){
					mWifiDownloadingList.addAll(CldPndCarMapDownloadMgr.getInstance().getmWaitList());
				}
				CldPndAppUpgradeUtil.trace("CARMAPDOWNFIAL.log", "CldPhoneNet.NET_TYPE_4G  mWifiDownloadingList size:"+mWifiDownloadingList.size());
				stopAllCarMapDLTask();//停止下载
				break;
			default:
				break;
			}
	}
	
	//刷新城市列表中对应编号的地图信息
	private void updateCityMapList(String distNo){
		CnvMapInfo mapInfo = new CnvMapInfo();
		CnvMapMgr.getInstance().getMapInfo(distNo, mapInfo);
		for(int i=0; i<groups.size(); i++){
			if(groups.get(i).DistNo.equals(distNo)){
				groups.set(i, mapInfo);
			} 
			if(childs.size() > i){
				for(int j=0; j<childs.get(i).size(); j++){
					if(childs.get(i).get(j).DistNo.equals(distNo)){
						childs.get(i).set(j, mapInfo);
					} 
				}
			}
		}
	}
	
	/**
	 * Choice order: a positive cityId wins; otherwise a name lookup on recommendCity, then on
	 * recommendProvince. Example: cityId 0 with recommendCity set uses that city's number. With no
	 * number found, slot 0 is left as it was.
	 */
	private void setCurrentCity(int cityId) {
		String distNo = null;
		if (!TextUtils.isEmpty(recommendCity)) {
			distNo = CnvMapMgr.getInstance().getMapNoByName(recommendCity);
		} else if (!TextUtils.isEmpty(recommendProvince)) {
			distNo = CnvMapMgr.getInstance().getMapNoByName(recommendProvince);
		}
		CldLog.p("setCurrentCity---recommendCity:" + distNo);
		
		if(cityId>0){
			distNo = cityId+"";
		}
		
		if(!TextUtils.isEmpty(distNo)){
			if (groups.size() == 0) {
				groups.add(0,
						CldPndCarMapDownloadMgr.getInstance()
								.getMapByNo(distNo));
			} else {
				groups.set(0,
						CldPndCarMapDownloadMgr.getInstance()
								.getMapByNo(distNo));
			}
		}
		
		CldLog.p("setCurrentCity---distNo:" + groups.get(0));
		if (handler != null) {
			// REFRESH_LOCALCITY broadcasts DOWNLOAD_UPDATE so lists redraw with the new first
			// group.
			handler.sendEmptyMessage(REFRESH_LOCALCITY);
		}
	}
	
	
	/**
	 * Each message carries the map number under "distNo". It maps what to a status for
	 * updateMapStatusByNo: 1 gives 2, 2 gives 8, 4 gives 4, 8 gives 16. Codes 10000 and 10001 only
	 * toggle isOperation and return before the shared refresh at the end.
	 */
	Handler downloadManageHandler = new Handler() {
		public void handleMessage(Message msg) {
			String no = msg.getData().getString("distNo");
			switch (msg.what) {
			case 1:
				CnvMapMgr.getInstance().updateMapStatusByNo(no, 2);
				break;

			case 2:
				CnvMapMgr.getInstance().updateMapStatusByNo(no, 8);
				// A map moved to status 8 frees the downloader, so the next task is queued unless
				// an operation is in progress.
				if(!isOperation){
					handler.sendEmptyMessage(ADD_DL_TASK);
				}
				break;
				
			case 4:
				CnvMapMgr.getInstance().updateMapStatusByNo(no, 4);
				if(notificationManager == null){
					getTaskList();
				}
				break;

			case 8:
				CnvMapMgr.getInstance().updateMapStatusByNo(no, 16);
				break;
				
			case 10000:
				isOperation = true;
				return;
			case 10001:
				isOperation = false;
				return;
				
			// Reloads the task list; with nothing left it sends 4 to handler, otherwise it
			// refreshes the notification and queues the next task after 1 s.
			case 16:
				
				getTaskList();
				int listNum = getDownloadListNum();
				if(listNum == 0){
					handler.sendEmptyMessage(4);
				}else{
					statreUpdate();
					handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
				}
				break;
			default:
				break;
			}
			
			// Runs for every code except 10000 and 10001, since those return early.
			updateCityMapList(no);
			if(!isOperation ){
				getTaskList();
				sendBroadcast(DOWNLOAD_UPDATE);
			}
		}
	};

	/**
	 * Returns the live static lists, not copies, so callers see later rebuilds.
	 */
	public static Object[] getCityMapList() {
			return new Object[] { groups, childs };
	}
	
	public static Object[] getChildCityMapList() {
		return new Object[] {childs };
	}

	/**
	 * Callers index by position: 0 all, 1 downloading, 2 waiting, 3 paused, 4 complete, 5
	 * updatable, 6 status 32.
	 */
	public static Object[] getDLTaskList() {
		return new Object[] { dlTaskInfos, downdloadingList, waitingList,
				pauseList, completeList, updateList, dlhasnewlist};
	}
	
	/**
	 * Reloads the tasks from CnvMapMgr and tells listeners to refresh.
	 */
	public void updateMapTaskList(){
		getTaskList();
		sendBroadcast(DOWNLOAD_UPDATE);
	}
	
	@Override
	public void onDestroy() {
		CldLog.d(TAG,"-------onDestroy()------");	
		CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "onDestroy");
		// Removes the foreground notification before the service goes away.
		canelNotification();
		super.onDestroy();
	}
	
	/**
	 * 获取下载速度
	 * @return
	 */
	public long getDownloadSpeed(){
		return mCurSpeed;
	}

	/**
	 * 停止正在下载的任务
	 */
	public void stopCarMapDLTask(CldCarMapBean bean) {
		// Marks the bean paused (2). If it is the running task, the current task is cleared and
		// the downloader stopped. Base number "1" stops everything. Once nothing is downloading,
		// the next queued task starts.
		if(bean == null){
			return;
		}
		
		CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
		bean.setStatus(2);
		CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "stop1");
		if(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask() != null && bean.getKey().equals(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getKey())){
			CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(null);
			CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = false;
			CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
			CldDownloader.getInstance().stop(); 
		}
		
			if (bean.getNo().equals("1")) {//基础地图一停止，全部停止
				stopAllCarMapDLTask();
			}
			CldPndCarMapDownloadMgr.getInstance().pauseDownload(bean);
		
		if(!CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading){
			addCarMapDLTask();
		}
		sendUpdateMsg();
	}
	
	/**
	 * 停止所有的正在下载或者等待的任务   停止所有下载
	 */
	public void stopAllCarMapDLTask() {
		// The current task is cleared before the downloader stops, so late callbacks find no
		// current task and the listener ignores them, unless the map list download is running.
		CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(null);
		CldDownloader.getInstance().stop();
		CldPndCarMapDownloadMgr.getInstance().pauseAllDownload();
		CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "stop2");
		CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = false;
		CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
		CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
		CldPndCarMapDownloadMgr.getInstance().clearTaskList();
		CldDownloader.getInstance().stop();
		sendUpdateMsg();
	}
	
	/**
	 * 停止所有的正在下载或者等待的任务   暂停下载
	 */
	public void stopAllCarMapDLTaskByVersion(String Version) {
		// Pauses only the tasks of the given version and, unlike stopAllCarMapDLTask, leaves the
		// manager's caches and last version as they are.
		CldDownloader.getInstance().stop();
		CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "stop2");
		CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(null);
		CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = false;
		CldPndCarMapDownloadMgr.getInstance().pauseAllDownload(Version);
		sendUpdateMsg();
	}
	
	public void stopDownloader(){
		CldDownloader.getInstance().stop();
	}
	
	public void startDownloader(){
		CldDownloader.getInstance().start();
	}
	
	/**
	 * 单个地图  开始下载地图数据
	 * @param bean
	 * @param isDownLoadBase
	 */
	public void startCarMapDLTask(CldCarMapBean bean, boolean isDownLoadBase) {
		if(bean == null){
			return;
		}
		
		/*
		 * 先下载基础包，然后下载当前地图
		 */
		CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = bean.getVersion();
		// When base "1" is missing and isDownLoadBase is set, a base bean is built and started at
		// once. Its key is version + "-" + number, using the base's own version or the global car
		// map version if that is empty.
		if (!CldPndCarMapDownloadMgr.getInstance().isDownloadedBase()
				&& !bean.getNo().equals("1") && isDownLoadBase) {
			

			CnvMapInfo base1 = CldPndCarMapDownloadMgr.getInstance()
					.getBase1();
			CldCarMapBean baseBean = CldPndCarMapDownloadMgr.getInstance()
					.getCarDownloadMapByNo(base1.DistNo, base1.Version);
			if (!TextUtils.isEmpty(base1.Version)) {
				baseBean.setKey(base1.Version + "-" + base1.DistNo);
				baseBean.setVersion(base1.Version);
			} else {
				baseBean.setKey(CldPndCarMapDownloadMgr.getInstance()
						.mCarMapVersion
						+ "-" + base1.DistNo);
				baseBean.setVersion(CldPndCarMapDownloadMgr.getInstance()
						.mCarMapVersion);
			}
			baseBean.setNo(base1.DistNo);
			baseBean.setName("基础核心包");
			baseBean.setZipSize((int) base1.DistSize);
			baseBean.setSize((int) base1.NPakSize);
			baseBean.setShare(false);
			baseBean.setUrl(CldPndCarMapDownloadMgr.getInstance().getCarMapUrl(
					CldPndCarMapDownloadMgr.getInstance().mCarMapVersion, base1.Version, base1.DistNo));
			baseBean.setPath(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(
					CldPndCarMapDownloadMgr.getInstance().mCarMapVersion, base1.Version, base1.DistNo));
			baseBean.setFilenum(1);
			baseBean.setFilesName(CldPndCarMapDownloadMgr.getInstance()
					.getFileName(
							CldPndCarMapDownloadMgr.getInstance()
									.mCarMapVersion, base1.Version,
							base1.DistNo));
			baseBean.setStatus(4);
			// The base beans take times just before the requested bean: with bean time T, this one
			// gets T-2 and the basendz bean T-1.
			baseBean.setTime(bean.getTime()-2);
			CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(baseBean);
			addCarMapDLTask(baseBean);
			// The flag is raised after the base starts, so the requested bean later fails the idle
			// check and is saved as waiting.
			CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = true;
			// 添加到下载中列表
			CldPndCarMapDownloadMgr.getInstance().getmDownloadingList().add(baseBean);
			
			CldDbUtils.save(baseBean);
		}
		CldPndDeviceExtendBean extendBean = CldPndAppUpgradeUtil.getmDeviceExtendBean();
		// A second base, basendz, is needed only when the device extension's base version is "0",
		// it has not been downloaded yet, and the requested bean is not "0" itself.
		if (extendBean != null && !TextUtils.isEmpty(extendBean.getBaseVersion())&& extendBean.getBaseVersion().equals("0")
				&& !CldPndCarMapDownloadMgr.getInstance().isDownloadedBase0()
				&& !bean.getNo().equals("0") && isDownLoadBase) {
			
			CnvMapInfo basendz = CldPndCarMapDownloadMgr.getInstance().getBasendz();
			CldCarMapBean baseBean = CldPndCarMapDownloadMgr.getInstance().getCarDownloadMapByNo(basendz.DistNo,basendz.Version);
			
			if (!TextUtils.isEmpty(basendz.Version)) {
				baseBean.setKey(basendz.Version + "-" + basendz.DistNo);
				baseBean.setVersion(basendz.Version);
			} else {
				baseBean.setKey(
						CldPndCarMapDownloadMgr.getInstance().mCarMapVersion+"-"+basendz.DistNo);
				baseBean.setVersion(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion);
			}
			baseBean.setNo(basendz.DistNo);
			baseBean.setName(basendz.DistName);
			baseBean.setZipSize((int) basendz.DistSize);
			baseBean.setSize((int) basendz.NPakSize);
			baseBean.setShare(false);
			baseBean.setUrl(
					CldPndCarMapDownloadMgr.getInstance().getCarMapUrl(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion, 
																		basendz.Version, 
																		basendz.DistNo));
			baseBean.setPath(
					CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion, 
																			basendz.Version, 
																			basendz.DistNo));
			baseBean.setFilenum(1);
			baseBean.setTime(bean.getTime()-1);
			baseBean.setFilesName(CldPndCarMapDownloadMgr.getInstance().getFileName(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion, 
																					basendz.Version, 
																					basendz.DistNo));
			// Number "0" is split into two files, and its sizes are the sums of base2 and base3.
			if (basendz.DistNo.equals("0")) {
				baseBean.setFilenum(2);
				baseBean.setZipSize((int) CldPndCarMapDownloadMgr.getInstance().getBase2().DistSize + (int) CldPndCarMapDownloadMgr.getInstance().getBase3().DistSize);
				baseBean.setSize((int) CldPndCarMapDownloadMgr.getInstance().getBase2().NPakSize + (int) CldPndCarMapDownloadMgr.getInstance().getBase3().NPakSize);
				baseBean.setPath1(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion, 
																						basendz.Version, 
																						basendz.DistNo));
				baseBean.setPath2(CldPndCarMapDownloadMgr.getInstance().getDownloadPath(CldPndCarMapDownloadMgr.getInstance().mCarMapVersion, 
																						basendz.Version, 
																						basendz.DistNo));
			}
			
			 CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading:"+CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading);
			 CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "CldPndCarMapDownloadMgr.getInstance().getmDownloadingList().size()"+CldPndCarMapDownloadMgr.getInstance().getmDownloadingList().size());
			// The basendz bean waits if a task is already running; otherwise it becomes current
			// and goes through the multi-file path.
			if (CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading && CldPndCarMapDownloadMgr.getInstance().getmDownloadingList().size() > 0) {
				baseBean.setStatus(1);
			} else {
				baseBean.setStatus(4);
				CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(baseBean);
				CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = true;
				addCarMapDLTask();
			}

			CldDbUtils.save(baseBean);
		} 
			CldLog.d("isDownloading:"+CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading);
			CldLog.d("getDownloadingSize:"+CldPndCarMapDownloadMgr.getInstance().getDownloadingSize());
			// The bean starts only when nothing is downloading and the manager holds at most one
			// task, which may be this bean itself.
			if(!CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading && CldPndCarMapDownloadMgr.getInstance().getDownloadingSize()<=1){
				CldLog.d("Downloading");
				CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = true;
				bean.setStatus(4);
				CldPndCarMapDownloadMgr.getInstance()
				.setmCurrDownloadTask(bean);
				CldPndCarMapDownloadMgr.getInstance().addCarDownloadMap(bean);
				// Number "0" is forced to two files and goes through addCarMapDLTask(), which
				// walks the parts by mCurrentFileIdx; single-file beans go to
				// addCarMapDLTask(bean).
				if (bean.getNo().equals("0")) {
					bean.setFilenum(2);
				}
				if (bean.getFilenum() <= 1 && !bean.getNo().equals("0")) {
					addCarMapDLTask(bean);
				}else {
					addCarMapDLTask();
				}
				
			} else {
				CldCarMapBean currbean = CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask();
				// A bean that is already current keeps its status instead of being set to waiting.
				if (currbean == null || !bean.getKey().equals(currbean.getKey())) {
					bean.setStatus(1);
				}
				
				CldLog.d("waiting");
			}
		CldDbUtils.save(bean);
		CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
		sendUpdateMsg();
	}
	
	/** 
	 * 下载所有任务
	 */
	public void startAllCarMapDLTask() {
			
		// The manager queues every task and addCarMapDLTask picks the first one.
		CldPndCarMapDownloadMgr.getInstance().startAllDownload();
		addCarMapDLTask();
		sendUpdateMsg();
	}
	
	
	
	/**
	 * 自动开始下载地图
	 */
	public void autoStartMapDLTask() {
		// Reloads the manager's task list from storage and starts the first task only if nothing
		// is running.
		CldPndCarMapDownloadMgr.getInstance().getTaskList();
		
		if(!CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading){
			addCarMapDLTask();
		}
		sendUpdateMsg();
	}

	/**
	 * 删除地图  
	 * @param bean
	 */
	public void deletCarMapDLTask(CldCarMapBean bean) {
		// Completed beans (16) also clear the car map info; a running bean (4) clears the last
		// download version.
		if(bean.getStatus() == 16){
			CldPndCarDataMgr.clearMapInfo();
		}else
		if(bean.getStatus() == 4){
			CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
		}
		sendUpdateMsg();
		
		/*
		 * 避免在遍历队列时对队列的删除操作。
		 */
		if(mWifiDownloadingList != null && mWifiDownloadingList.size() > 0){
			// Removes only the first snapshot entry whose key matches.
			int index = -1;
			for (int m = 0; m < mWifiDownloadingList.size(); m++) {
				if (mWifiDownloadingList.get(m).getKey().equals(bean.getKey())) {
					index = m;
					break;
				}
			}
			
			if(index > -1 && index < mWifiDownloadingList.size()){
				mWifiDownloadingList.remove(index);
			}
		}
		if(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask() != null){
			// Deleting the running task cancels the downloader, then removes the record and files,
			// and then starts the next task.
			if(bean.getKey().equals(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getKey())){
				//正在下载的任务：取消当前任务后添加新任务
				CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(null);
				CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = false;
				CldLog.i("deletecode:"+CldDownloader.getInstance()
				        .cancel());
				CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "stop3");
				CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "delete CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading:"+CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading);
                CldPndCarMapDownloadMgr.getInstance().deleteCarDownloadMap(bean);
				CldPndCarMapDownloadMgr.getInstance().deleteTaskFile(bean);
				addCarMapDLTask();
				
				
			} else {
				CldPndCarMapDownloadMgr.getInstance().deleteCarDownloadMap(bean);
				CldPndCarMapDownloadMgr.getInstance().deleteTaskFile(bean);
			}
		} else {
			CldPndCarMapDownloadMgr.getInstance().deleteCarDownloadMap(bean);
			CldPndCarMapDownloadMgr.getInstance().deleteTaskFile(bean);
		}
		
		CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
		
		// Deleting number "0" resets the part index and the sum of finished sizes.
		if(bean.getNo().equals("0")){
			mCurrentFileIdx = 0;
			mLastTaskDownloadSize = 0;
		}
		sendUpdateMsg();
	}
	
	public void sendUpdateMsg(){
		sendBroadcast(MSG_UPDATE_VIEW);
	}
	
	/**
	 * Downloads one file for bean. When the target file already exists, it skips the transfer,
	 * sets the current task's DownSize to its ZipSize and sends DOWNLOADED; that path needs a
	 * current task. Otherwise createTask runs on a background task, and a result of 0 starts
	 * polling.
	 */
	public void addCarMapDLTask(final CldCarMapBean bean) {
		final CnvDownFileInfo info = new CnvDownFileInfo();
		info.NoCheck = 0;
		info.IsSupportBT = 0;
		info.URL = bean.getUrl();
		info.SaveFilePath = bean.getPath();
		if (CldPndCarMapDownloadMgr.getInstance().isFileExists(info.SaveFilePath)) {
			CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().setDownSize(
					CldPndCarMapDownloadMgr.getInstance()
							.getmCurrDownloadTask().getZipSize());
			handler.sendEmptyMessage(DOWNLOADED);
		} else {
			initDownloadLoader();
			
			CldTask.execute(new Runnable() {

				@Override
				public void run() {
					CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = CldPndCarMapDownloadMgr.getInstance().mCarMapVersion;
					final int code = CldDownloader.getInstance().createTask(
							info);
					CldPndCarMapDownloadMgr.getInstance().trace("PATH  "+info.SaveFilePath);
					CldPndCarMapDownloadMgr.getInstance().trace("URL "+info.URL);
					if (code == 0) {
						if(handler != null){
							// Removing first keeps only one 2-second polling chain running.
							handler.removeMessages(STATUS_FLAG_DOWNLOADING);
							handler.sendEmptyMessage(STATUS_FLAG_DOWNLOADING);	
						}//开启下载任务
					}
				}
			});
		}
		
	}

	/*******************
	 * 启动下载
	 *******************/
	// 刷新界面
	private final static int STATUS_FLAG_REFRESH = 0;
	// 定时获取下载任务信息
	private final static int STATUS_FLAG_DOWNLOADING = 1;
	// 开始下一个下载任务
	private final static int STATUS_FLAG_NEXT_TASK = 5;
	// 长时间没有速度，按下载失败处理
	private final static int STATUS_FLAG_NO_SPEED_FAIL = 6;
	/**
	 * All download state changes are made from this handler's thread, apart from the background
	 * createTask runnables and the AsyncTask work.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
             case STATUS_FLAG_REFRESH:
            	 handler.removeMessages(STATUS_FLAG_REFRESH);
                 sendBroadcast(DOWNLOAD_UPDATE);
					break;
             case STATUS_FLAG_DOWNLOADING:
					// Asks the downloader for progress, which comes back through
					// OnTaskInfoObtained, and polls again in 2 s. Status-change callbacks remove
					// the pending poll, and only status 1 starts it again.
					CldDownloader.getInstance().getTaskInfo();
            	 handler.removeMessages(STATUS_FLAG_DOWNLOADING);
            	 handler.sendEmptyMessageDelayed(STATUS_FLAG_DOWNLOADING, 2000);
					break;
             case STATUS_FLAG_NEXT_TASK:
            	 addCarMapDLTask();
            	 break;
             // Same steps as the downloader's failure status: mark the current bean 8, stop
             // everything for base "1", otherwise move on to the next task.
             case STATUS_FLAG_NO_SPEED_FAIL: {
            	 CldPndAppUpgradeUtil.trace("CARMAPDOWNFIAL.log", "下载不顺失败！");
            	 CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
            	 CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = false;
            	 CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
            	 mLastTaskDownloadSize = 0;
            	 mCurrentFileIdx = 0;
            	 CldCarMapBean failBean = CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask();
            	 if (failBean != null) {
            		 failBean.setStatus(8);
            		 CldPndCarMapDownloadMgr.getInstance().fialDownload(failBean);
            		 if (!TextUtils.isEmpty(failBean.getNo()) && failBean.getNo().equals("1")) {
            			 stopAllCarMapDLTask();
            			 return;
            		 }
            	 }
            	 CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(null);
            	 handler.sendEmptyMessage(STATUS_FLAG_NEXT_TASK);
            	 if (mIsDownloadMDMAPLST) {
            		 mIsDownloadMDMAPLST = false;
            		 sendBroadcast(MSG_DOWNLOAD_MDMAPLSTFAIL);
            	 }
            	 break;
             }
             case ADD_DL_TASK:
            	 addCarMapDLTask();
            	 break;
             case REFRESH_LOCALCITY:
            	 sendBroadcast(DOWNLOAD_UPDATE);
            	 break;
             case REQUEST_LOCALCITY:
            	 getMapList();
            	 break;
             case DOWNLOADED:
            	 // Reached when a part was already on disk. A task still counts as unfinished
            	 // while DownSize is below ZipSize and at most 99% of it. Example: ZipSize 1000,
            	 // DownSize 995 gives 0.995, so it is treated as complete.
            	 if (CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask() != null) {
            		 CldDbUtils
						.save(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask());
             		 if (CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getZipSize()>CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getDownSize() && !((float)CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getDownSize()/CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getZipSize() > 0.99)) {
             			 // 还有文件没有下载完，继续下载下一个文件
             			 mCurrentFileIdx++;
             			 handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
             			 break;
             		 }
             		 // Number "0" always fetches its second part before it can finish.
             		 if(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getNo().equals("0") &&mCurrentFileIdx < 1){
             			 mCurrentFileIdx++;
             			 handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
             			 break;
             		 }
             		 // 剩余空间需大于压缩包与解压后大小之和再加200M
             		 if (CldPhoneStorage.getInstance().getFreeSize(CldNvBaseEnv.getAppDownloadFilePath()) / 1024L
             				 > (CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getZipSize()
             						 + CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getSize()) / 1024 + 204800L) {
             			 CldLog.d("TASK_STATUS_SUCCESS 1");
             			 CldPndCarMapDownloadMgr.getInstance()
             			 		.downloadOver(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask());
             			 CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
             			 sendUpdateMsg();
             			 // unzip takes the bean before the current task is cleared, and its
             			 // post-step queues the next download.
             			 unzip(CldPndCarMapDownloadMgr.getInstance()
             					 .getmCurrDownloadTask(), true);
             			 CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(null);
             			 mCurrentFileIdx = 0;
             			 mLastTaskDownloadSize = 0;
             			 CldPndCarDataMgr.clearMapInfo();
             			 CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
             			 break;
             		 }
             		 CldLog.d("TASK_STATUS_SUCCESS 2");
             		 // 空间不足
             		 handler.sendEmptyMessage(SIZE_NOT_ENOUGH);
             		 // Not enough space: the dialog is shown, the key is marked failed, all
             		 // downloads stop and the counters reset.
             		 CldPndCarMapDownloadMgr.getInstance().unZipFail(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getKey());
             		 CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
             		 stopAllCarMapDLTask();// 停止下载
             		 mCurrentFileIdx = 0;
             		 mLastTaskDownloadSize = 0;
             		 CldPndCarDataMgr.clearMapInfo();
             		 CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
            	 }
            	 break;
             case SIZE_NOT_ENOUGH:
            	 // Uses the mode manager's context, so the dialog does not depend on any activity
            	 // of this service.
            	 CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "空间不足",
            			 "磁盘空间不足，请清理部分照片或视频。", "确定", null, null, null);
            	 break;
             case UNZIP_FAIL:
            	 CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "解压失败",
            			 "解压失败，压缩包损坏或磁盘空间不足。", "确定", null, null, null);
            	 break;
             default:
            	 break;
			 }
		};
	};
	
	/**
	 * 添加下载任务
	 */
	public void addCarMapDLTask() {
		// With a current multi-file task, it fetches part mCurrentFileIdx into path + file name.
		// With a single URL, or an index past the end, the whole bean goes to
		// addCarMapDLTask(bean). With no current task it takes the first downloading bean, or
		// promotes the first waiting one.
		final CnvDownFileInfo info = new CnvDownFileInfo();
		initDownloadLoader();

		if(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask() != null ){
			String[] url = CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getUrl().split("###");
			String[] filesName = CldPndCarMapDownloadMgr.getInstance()
					.getmCurrDownloadTask().getFilesName().split("###");
			// Example: URL "u0###u1" and files "f0###f1" download u0 to path+f0 at index 0, then
			// u1 to path+f1 once the listener raises the index.
			if(mCurrentFileIdx<url.length && url.length>1){
				
			
				info.NoCheck = 0;
				info.IsSupportBT = 0;
				info.URL = url[mCurrentFileIdx];
				info.SaveFilePath = CldPndCarMapDownloadMgr.getInstance()
						.getmCurrDownloadTask().getPath() + filesName[mCurrentFileIdx];
				if (!CldPndCarMapDownloadMgr.getInstance().isFileExists(
						info.SaveFilePath)
						&& !CldPndCarMapDownloadMgr.getInstance()
								.isBaseFileExists(
										filesName[mCurrentFileIdx])) {
					// 判断如果是基础地图检查查重
					if (CldPndCarMapDownloadMgr.getInstance()
							.getExistBaseFilePath(mCurrentFileIdx + 2) != null) {
						String path1 = CldPndCarMapDownloadMgr.getInstance()
								.getExistBaseFilePath(mCurrentFileIdx + 2);
						if (mCurrentFileIdx == 0) {
							CldLog.d("share0");
							CldPndAppUpgradeUtil.trace("CARMAPDOWN.log",
									"share base2");
							mLastTaskDownloadSize += CldPndCarMapDownloadMgr
									.getInstance().mMDMapListInfo.base2.DistSize;
							CldPndCarMapDownloadMgr
									.getInstance()
									.getmCurrDownloadTask()
									.setDownSize(
											CldPndCarMapDownloadMgr
													.getInstance()
													.getmCurrDownloadTask()
													.getDownSize()
													+ CldPndCarMapDownloadMgr
															.getInstance().mMDMapListInfo.base2.DistSize);
							CldPndCarMapDownloadMgr.getInstance()
									.getmCurrDownloadTask().setPath1(path1);
							CldPndCarMapDownloadMgr
									.getInstance()
									.getmCurrDownloadTask()
									.setFilenum(
											CldPndCarMapDownloadMgr
													.getInstance()
													.getmCurrDownloadTask()
													.getFilenum() - 1);
						} else if (mCurrentFileIdx == 1) {
							CldLog.d("share1");
							CldPndAppUpgradeUtil.trace("CARMAPDOWN.log",
									"share base3");
							mLastTaskDownloadSize += CldPndCarMapDownloadMgr
									.getInstance().mMDMapListInfo.base3.DistSize;
							CldPndCarMapDownloadMgr
									.getInstance()
									.getmCurrDownloadTask()
									.setDownSize(
											CldPndCarMapDownloadMgr
													.getInstance()
													.getmCurrDownloadTask()
													.getDownSize()
													+ CldPndCarMapDownloadMgr
															.getInstance().mMDMapListInfo.base3.DistSize);
							CldPndCarMapDownloadMgr.getInstance()
									.getmCurrDownloadTask().setPath2(path1);
							CldPndCarMapDownloadMgr
									.getInstance()
									.getmCurrDownloadTask()
									.setFilenum(
											CldPndCarMapDownloadMgr
													.getInstance()
													.getmCurrDownloadTask()
													.getFilenum() - 1);
						}
						CldDbUtils
								.save(CldPndCarMapDownloadMgr.getInstance()
										.getmCurrDownloadTask());
						handler.sendEmptyMessage(DOWNLOADED);
					} else {
	
						CldTask.execute(new Runnable() {
	
							@Override
							public void run() {
	
								CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = CldPndCarMapDownloadMgr.getInstance().mCarMapVersion;
								final int code = CldDownloader.getInstance()
										.createTask(info);
								// Status 4 is set on the background task right after createTask,
								// whatever the result code.
								CldPndCarMapDownloadMgr.getInstance()
										.getmCurrDownloadTask()
										.setStatus(4);
								CldPndCarMapDownloadMgr.getInstance().trace(
										"PATH  " + info.SaveFilePath);
								CldPndCarMapDownloadMgr.getInstance().trace(
										"URL " + info.URL);
								if (code == 0) {
									if (handler != null) {
										handler.removeMessages(STATUS_FLAG_DOWNLOADING);
										handler.sendEmptyMessage(STATUS_FLAG_DOWNLOADING);
									}// 开启下载任务
								}
							}
						});
					}
				} else {
					CldLog.d("isFileExists");
					// The part is already on disk, so its listed base2 or base3 size is added to
					// the progress without a transfer.
					if(mCurrentFileIdx == 0){
						CldLog.d("isFileExists0");
						CldPndAppUpgradeUtil.trace("CARMAPDOWN.log",
								"isFileExists base2");
						mLastTaskDownloadSize += CldPndCarMapDownloadMgr
								.getInstance().mMDMapListInfo.base2.DistSize;
						CldPndCarMapDownloadMgr
								.getInstance()
								.getmCurrDownloadTask()
								.setDownSize(
										CldPndCarMapDownloadMgr
												.getInstance()
												.getmCurrDownloadTask()
												.getDownSize()
												+ CldPndCarMapDownloadMgr
														.getInstance().mMDMapListInfo.base2.DistSize);
					}else if(mCurrentFileIdx == 1){
						CldLog.d("isFileExists1");
						CldPndAppUpgradeUtil.trace("CARMAPDOWN.log",
								"isFileExists base3");
						mLastTaskDownloadSize += CldPndCarMapDownloadMgr
								.getInstance().mMDMapListInfo.base3.DistSize;
						CldPndCarMapDownloadMgr
								.getInstance()
								.getmCurrDownloadTask()
								.setDownSize(
										CldPndCarMapDownloadMgr
												.getInstance()
												.getmCurrDownloadTask()
												.getDownSize()
												+ CldPndCarMapDownloadMgr
														.getInstance().mMDMapListInfo.base3.DistSize);
					}
					handler.sendEmptyMessage(DOWNLOADED);
				}
			}else{
				addCarMapDLTask(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask());
			}
		}else{
			if(CldPndCarMapDownloadMgr.getInstance().getDownloadingSize() > 0){
				CldCarMapBean bean = null;
				if(CldPndCarMapDownloadMgr.getInstance().getmDownloadingList().size() > 0){
					bean = CldPndCarMapDownloadMgr.getInstance().getmDownloadingList().get(0);
				}else{
					// Reached when getDownloadingSize is positive but the downloading list is
					// empty; the first waiting bean is moved across with status 4.
					bean = CldPndCarMapDownloadMgr.getInstance().getmWaitList().get(0);
					bean.setStatus(4);
					CldPndCarMapDownloadMgr.getInstance().addDownloadingTaskFromWait(bean);
				}
				CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(bean);
				// Calls itself again now that a current task is set, so number "0" takes the
				// multi-file branch; that inner call sends its own update.
				if(bean.getNo().equals("0")){//0的地图包分开下载
				
					addCarMapDLTask();
					return;
				}else{
					CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = true;
						info.NoCheck = 0;
						info.IsSupportBT = 0;
						if(bean != null){
							info.URL = bean.getUrl();
							info.SaveFilePath = bean.getPath();
						}
						
							// A file already present skips the transfer and goes straight to the
							// completion checks.
							if(CldPndCarMapDownloadMgr.getInstance().isFileExists(info.SaveFilePath)){
								CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().setDownSize(
										CldPndCarMapDownloadMgr.getInstance()
												.getmCurrDownloadTask().getZipSize());
								handler.sendEmptyMessage(DOWNLOADED);
							} else {
								CldTask.execute(new Runnable() {

									@Override
									public void run() {
										CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = CldPndCarMapDownloadMgr.getInstance().mCarMapVersion;
										final int code = CldDownloader.getInstance()
												.createTask(info);
										CldPndCarMapDownloadMgr.getInstance().trace("PATH  "+info.SaveFilePath);
										CldPndCarMapDownloadMgr.getInstance().trace("URL "+info.URL);
										if (code == 0) {
											if(handler != null){
												handler.removeMessages(STATUS_FLAG_DOWNLOADING);
												handler.sendEmptyMessage(STATUS_FLAG_DOWNLOADING);	
											}//开启下载任务
										}
									}
								});
							}
				}
			}
			
		}
			
		sendUpdateMsg();
	  }
	/**
	* 下载地图列表文件
	*/
	public void downloadMDMAPLST(final String savePath) {
		// 判断设备是否存在
		CldPndUpCommonBean.CldPndDeviceEnity device = CldPndCarMapDownloadMgr.getInstance().mDevice;// 设备赋值
		if (device == null) {
		
			device = CldPndUpgradeUtil.getConnectedDevice(); // 从连接中获取
		}
		if (device == null) {
			CldPndUpgradeUtil.getCacheDevice(); // 从缓存中获取
		}
		
		final CnvDownFileInfo info = new CnvDownFileInfo();
		info.NoCheck = 1;
		info.IsSupportBT = 0;
		String Carurlhead = CldPndCarMapDownloadMgr.getInstance()
				.getDownloadDomain();
		CldPndCarMapDownloadMgr.getInstance().CARURLHEAD = Carurlhead;

		// 下载
		info.URL = Carurlhead
				+ CldPndCarMapDownloadMgr.getInstance().mCarMapVersion
						.toLowerCase() + "/MDMAPLST.CLD";
		info.SaveFilePath = savePath;
		initDownloadLoader();
		CldTask.execute(new Runnable() {

			@Override
			public void run() {
				// Set on the background task just before createTask, so the first callbacks are
				// handled even though no map bean is current.
				mIsDownloadMDMAPLST = true;
				CldDownloader.getInstance().createTask(info);
				CldPndCarMapDownloadMgr.getInstance().trace(
						"PATH  " + info.SaveFilePath);
				CldPndCarMapDownloadMgr.getInstance().trace("URL " + info.URL);
			}
		});
	}

	/****************
	 * 监听下载中
	 ****************/
	class MyCarMapDownloadStatusChangeListener extends
			IDownloadStatusChangeListener {
		public MyCarMapDownloadStatusChangeListener(int i) {
			super(i);
		}

		@Override
		public void OnTaskStatusChanged(int curStatus, CnvDownloadTaskInfo info) {
			super.OnTaskStatusChanged(curStatus, info);
			CldLog.d(
					TAG,
					"----OnTaskStatusChanged----" + "currentDistNo: "
							+ currentDistNo + " curStatus: " + curStatus + "("
							+ info.mDownSize + "/" + info.mFileSize + "  FileName:"+info.mFileName+"  url:"+info.mURL+")"
							+ " fileName: " + info.mFileName);
			CldPndAppUpgradeUtil.trace("CARMAPDOWN.log",
					"----OnTaskStatusChanged----" + "currentDistNo: "
							+ currentDistNo + " curStatus: " + curStatus + "("
							+ info.mDownSize + "/" + info.mFileSize + "  url:"+info.mURL+")");
			
			if(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask() != null || mIsDownloadMDMAPLST){
				mSerialNoSpeedNum = 0L; 
				mCurSpeed = info.mCurSpeed;
				handler.removeMessages(STATUS_FLAG_DOWNLOADING);
				// 地图统计下载状态变更
				CldMapStatiApi.getInstance().downLoadStateChange(curStatus, info);
				// 设置界面状态
				switch (curStatus) {
				case 1:
					CldPndAppUpgradeUtil.trace("CARMAPDOWN.log",
							"Changed CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading:"
									+ CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading);
					// A task has started: the busy flag is raised and polling begins again.
					CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = true;
					handler.sendEmptyMessage(STATUS_FLAG_DOWNLOADING);
					CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
					sendUpdateMsg();
					break;
				case 2:
					mCurSpeed = 0;
					CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
					CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
					sendUpdateMsg();
					break;

				case 3:// 下载成功
					CldPndCarMapDownloadMgr.getInstance().trace("CldDownloader.TASK_STATUS_SUCCESS");
					CldLog.d("CldDownloader.TASK_STATUS_SUCCESS");
					// Success of the list download loads it, rebuilds the region tree and
					// broadcasts MSG_DOWNLOAD_MDMAPLST; map beans are not touched.
					if (mIsDownloadMDMAPLST) {
						mIsDownloadMDMAPLST = false;
						CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = false;
						CldPndCarMapDownloadMgr.getInstance().getMDMAPLSTInfo();
						getMapList();// 加载地图数据
						sendBroadcast(MSG_DOWNLOAD_MDMAPLST);
						
					}else if(info.mDownSize == info.mFileSize && info.mFileSize!=0 && info.mDownSize!=0
							){
                    	 //每完成一个zip文件进行下载保存

    					if (CldPndCarMapDownloadMgr.getInstance()
    							.getmCurrDownloadTask().getFilenum() > 1
    							|| CldPndCarMapDownloadMgr.getInstance()
    									.getmCurrDownloadTask().getNo()
    									.equals("0")) {
    						// For multi-file or "0" tasks the finished part is added to the sum.
    						// Example: parts of 400 and 600 with ZipSize 1000 give DownSize 400, a
    						// ratio of 0.4, so the next part is fetched; after the second part the
    						// sum is 1000 and the task moves to the space check.
    						mLastTaskDownloadSize += info.mDownSize;
    						CldPndCarMapDownloadMgr
    								.getInstance()
    								.getmCurrDownloadTask()
    								.setDownSize(mLastTaskDownloadSize);
    					} else {
    						CldPndCarMapDownloadMgr.getInstance()
    								.getmCurrDownloadTask()
    								.setDownSize(info.mDownSize);
    					}
						CldDbUtils
								.save(CldPndCarMapDownloadMgr.getInstance()
										.getmCurrDownloadTask());
						// This uses a 0.9999 ratio, while the already-on-disk path uses 0.99.
						if (CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getZipSize()>CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getDownSize()
								&& !((float)CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getDownSize()/CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getZipSize() > 0.9999)) {
							// 还有文件没有下载完，继续下载下一个文件
							mCurrentFileIdx++;
							handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
						} else if (CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getNo().equals("0")
								&& mCurrentFileIdx < 1) {
							mCurrentFileIdx++;
							handler.sendEmptyMessageDelayed(ADD_DL_TASK, 1000);
						} else if (CldPhoneStorage.getInstance().getFreeSize(CldNvBaseEnv.getAppDownloadFilePath()) / 1024L
								> (CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getZipSize()
										+ CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getSize()) / 1024 + 204800L) {
							CldLog.d("TASK_STATUS_SUCCESS 1");
							CldPndCarMapDownloadMgr.getInstance().downloadOver(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask());
							CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
							sendUpdateMsg();
							unzip(CldPndCarMapDownloadMgr.getInstance()
									.getmCurrDownloadTask(), true);
							CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(null);
	                        mCurrentFileIdx = 0;
	                        mLastTaskDownloadSize = 0;
	                        CldPndCarDataMgr.clearMapInfo();
	                        CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
						} else {
							CldLog.d("TASK_STATUS_SUCCESS 2");
							// 空间不足
							handler.sendEmptyMessage(SIZE_NOT_ENOUGH);
							CldPndCarMapDownloadMgr.getInstance().unZipFail(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask().getKey());
							CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
							stopAllCarMapDLTask();// 停止下载
							mCurrentFileIdx = 0;
							mLastTaskDownloadSize = 0;
							CldPndCarDataMgr.clearMapInfo();
							CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
						}
					}
					break;
				case 4:// 下载失败
					// On failure, progress counters reset and the current bean is marked 8. Base
					// "1" stops everything and returns before the next task is queued.
					CldPndCarMapDownloadMgr.getInstance().mLastDownloadMapVersion = "";
					CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading = false;
					CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
					mLastTaskDownloadSize = 0;
					mCurrentFileIdx = 0;
					CldCarMapBean bean = CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask();
					if (bean != null) {
						CldLog.d("bean:" + bean.getKey());
						bean.setStatus(8);
						CldPndCarMapDownloadMgr.getInstance().fialDownload(bean);
						if (!TextUtils.isEmpty(bean.getNo()) && bean.getNo().equals("1")) {
							stopAllCarMapDLTask();
							return;
						}
					}
					CldPndCarMapDownloadMgr.getInstance().setmCurrDownloadTask(null);
					// For other beans the current task is cleared and the next one starts from
					// handler.
					handler.sendEmptyMessage(STATUS_FLAG_NEXT_TASK);
					if (mIsDownloadMDMAPLST) {
						mIsDownloadMDMAPLST = false;
						sendBroadcast(MSG_DOWNLOAD_MDMAPLSTFAIL);
					}
					CldPndAppUpgradeUtil.trace("CARMAPDOWNFIAL.log",
							"errCode:" + info.mErrCode + ", FileURL:" + info.mURL);
					CldLog.d("errCode:" + info.mErrCode + ", FileURL:" + info.mURL);
					break;
				default:
					break;
			}
			}
		}

		// 获取地图任务信息
		@Override
		public void OnTaskInfoObtained(CnvDownloadTaskInfo info) {
			super.OnTaskInfoObtained(info);

			CldLog.i(
					TAG,
					"----OnTaskInfoObtained----" + "No:"
							+ currentDistNo + " curSpeed: " + info.mCurSpeed
							+ " DownSize: " + info.mDownSize + "  url:"+info.mURL+" path:"+info.mSavePath);
			CldPndAppUpgradeUtil.trace("CARMAPDOWN.log",
					"----OnTaskInfoObtained----" + "No:"
							+ currentDistNo + " curSpeed: " + info.mCurSpeed
							+ " DownSize: " + info.mDownSize + "  url:"+info.mURL+" path:"+info.mSavePath);
			if(CldPndCarMapDownloadMgr.getInstance().getmCurrDownloadTask() != null){
				if(info.mDownSize>0){
					if (CldPndCarMapDownloadMgr.getInstance()
							.getmCurrDownloadTask().getFilenum() > 1
							|| CldPndCarMapDownloadMgr.getInstance()
									.getmCurrDownloadTask().getNo()
									.equals("0")) {
						CldPndCarMapDownloadMgr.getInstance()
								.getmCurrDownloadTask()
								.setDownSize(mLastTaskDownloadSize+info.mDownSize);
					} else {
						CldPndCarMapDownloadMgr.getInstance()
								.getmCurrDownloadTask()
								.setDownSize(info.mDownSize);
					}
				}
				CldPndCarMapDownloadMgr.getInstance().
						updateTasksObject(CldPndCarMapDownloadMgr.getInstance()
								.getmCurrDownloadTask());
				if (CldPndCarMapDownloadMgr.getInstance()
						.getmCurrDownloadTask().getStatus() != 4) {
					CldPndCarMapDownloadMgr.getInstance()
							.getmCurrDownloadTask()
							.setStatus(4);
					CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
				}
				CldDbUtils.save(CldPndCarMapDownloadMgr.getInstance()
						.getmCurrDownloadTask());
				handler.sendEmptyMessage(STATUS_FLAG_REFRESH);
				
				// 5*1024 = 5120 per poll is the slow threshold.
				if(info.mCurSpeed < 5*1024){
					mSerialNoSpeedNum += 1;//记录网速小于5k的连续次数
				}else{
					mSerialNoSpeedNum = 0L;//网速正常情况
				}
				//两分钟没有速度则重启下载
				if (mSerialNoSpeedNum > 0
						&& mSerialNoSpeedNum % 60 == 0
						&& CldPndCarMapDownloadMgr.getInstance().isCarMapDownLoading) {
					CldDownloader.getInstance().stop();
					CldDownloader.getInstance().start();//暂停重新开始下载
					CldPndAppUpgradeUtil.trace("CARMAPDOWNFIAL.log", "两分钟没有速度，暂停重新开始下载");
				}
				// The 301st slow poll in a row is treated as a failure: the counter resets and
				// STATUS_FLAG_NO_SPEED_FAIL takes the failure path.
				if (mSerialNoSpeedNum > 300) {//长时间没有速度，按下载失败处理
					
					mSerialNoSpeedNum = 0L;
					Message handleMsg = handler.obtainMessage();
					handleMsg.what = STATUS_FLAG_NO_SPEED_FAIL;
					handler.sendMessage(handleMsg);
				}
			}
		}


	}
}
