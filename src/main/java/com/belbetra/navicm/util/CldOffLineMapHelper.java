/*
 * Provides static helpers for the offline map screens. They format sizes, speeds, times and
 * percentages as text, check the network, look up the map manager's download tasks and district
 * records, and group the city list into display categories. Downloading starts in downloadMap,
 * which stores the district number, context and listener in static fields. It then either binds
 * the download service or posts straight to the class-level handler, which reads those fields,
 * creates the task and reports 0 for success or 1 for failure. Each call made before the first
 * connection fills the static service field requests a new bind.
 */
package com.belbetra.navicm.util;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.mapmgr.CldModeD1;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.service.CldOffLineMapDownLoadService;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图帮助类
 */
public class CldOffLineMapHelper {

	/**
	 * Context used for the toasts and dialogs raised later by the handler and
	 * showAppRestartDialog; downloadMap sets it.
	 */
	public static Context mCurrentContext;

	public static final String TAG = "CldOffLineMapHelper";

	/**
	 * NONETWORK matches the -1 that aboutNetwork returns when offline. MOBILE_NET and WIFI_NET
	 * equal ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, the values it returns for those
	 * networks.
	 */
	public static final int NONETWORK = -1;// 没网络
	public static final int MOBILE_NET = 0;// 移动网络
	public static final int WIFI_NET = 1;// wifi网络

    /**
     * Message codes for the handler: DL_CREATE_RESULT creates the pending task, DL_OVERNUM reports
     * a full download list, and DL_NO_NET reports failure without a network.
     */
    protected static final int DL_CREATE_RESULT = 0;
    protected static final int DL_OVERNUM = 1;
    protected static final int DL_NO_NET = 2;

	/**
	 * Once the service's download list holds this many entries, the handler refuses new tasks.
	 */
	public static final int MAX_DL_NUM = 8;


	public static final String DOWNMANAGE="downManage";
	public static final String DOWNLIST="downList";
	
	
	/**
	 * One shared dialog, created by the first createProgressDialog call with that call's context
	 * and reused afterwards.
	 */
	public static ProgressDialog progressDialog = null;

	/**
	 * District number of the map asked for by the latest downloadMap call, read when the handler
	 * creates the task.
	 */
	public static String mDistNo;
	
	/**
	 * Time in milliseconds of the last click accepted by isFastDoubleClick; it starts at 0, so the
	 * first call is accepted.
	 */
	private static long lastClickTime = 0;

	public static boolean isLookIntoOffLineMap() {
		return isLookIntoOffLineMap;
	}

	public static void setLookIntoOffLineMap(boolean isLookIntoOffLineMap) {
		CldOffLineMapHelper.isLookIntoOffLineMap = isLookIntoOffLineMap;
	}

	public static int getEnterPosition() {
		return enterPosition;
	}

	public static void setEnterPosition(int enterPosition) {
		CldOffLineMapHelper.enterPosition = enterPosition;
	}

	/**
	 * Set when the bound service connects; while it is null, downloadMap binds instead of posting
	 * directly.
	 */
	public static CldOffLineMapDownLoadService downLoadService = null;
	/**
	 * Stays -1 until enterOfflinemap records a position.
	 */
	private static int enterPosition = -1;
	private static boolean isLookIntoOffLineMap = true;

	/**
	 * 换算字节换算
	 * 
	 * @param size
	 * @return
	 */

	public static String byteEXChangeMBOrGB(long size) {
		// Sizes over 1000 MB switch to GB with up to two decimals, sizes under 1 MB keep a leading
		// zero, and others use one decimal. For example, 1,572,864 bytes is 1.5 MB and prints
		// "1.5MB", while 524,288 bytes prints "0.5MB".
		double fileSize = (size) / 1024.0 / 1024.0;
		if (fileSize > 1000) {
			fileSize = (size) / 1024.0 / 1024.0 / 1024.0;
			String a = String.valueOf(new DecimalFormat(".##").format(fileSize));
			return new StringBuilder(a).append("GB").toString();
		} else if (fileSize < 0.999999) {
			String a = String.valueOf(new DecimalFormat("#.#").format(fileSize));
			return new StringBuilder(a).append("MB").toString();

		} else {
			String a = String.valueOf(new DecimalFormat(".#").format(fileSize));
			return new StringBuilder(a).append("MB").toString();
		}
	}
	
	/**
	 * 换算字节换算，带括号
	 * 
	 * @param size
	 * @return
	 */

	public static String byteEXChangeMBOrGBWithParentheses(long size) {
		return "(" + byteEXChangeMBOrGB(size) + ")";
	}

	/**
	 * 换算字节换算带上括号
	 * 
	 * @param size
	 * @return
	 */
	public static String kbEXChangeMBOrGB(long size) {
		// Uses the same thresholds as byteEXChangeMBOrGB, but the input is in KB, so one division
		// by 1024 gives MB. The result is wrapped in parentheses, e.g. 2048 KB gives "(2MB)".
		double fileSize = (size) / 1024.0;
		if (fileSize > 1000) {
			fileSize = (size) / 1024.0 / 1024.0;
			return "(" + new DecimalFormat(".##").format(fileSize) + "GB" + ")";
		} else if (fileSize < 0.999999) {
			return "(" + new DecimalFormat("#.#").format(fileSize) + "MB" + ")";

		} else {
			return "(" + new DecimalFormat(".#").format(fileSize) + "MB" + ")";
		}
	}
	
	public static String byteEXChangeKb(long size ){
		// Input is bytes per second, and speeds of 1024 KB or more are shown in MB, e.g. 2,097,152
		// bytes is 2048 KB and gives "2MB/S". Zero is formatted with an empty pattern and other
		// values with one decimal in KB.
		double fileSize = size / 1024.0;
		String speedText;
		if (fileSize == 0.0) {
			speedText = "下载速度：" + new DecimalFormat("").format(fileSize) + "KB/S";
		} else if (fileSize < 0.999999) {
			speedText = "下载速度：" + new DecimalFormat("#.#").format(fileSize) + "KB/S";
		} else if (fileSize>=1024) {//		>=1M  显示M
			speedText = "下载速度：" + new DecimalFormat("#.##").format(fileSize/1024) + "MB/S";
		}else {//		<1M
			speedText = "下载速度：" + new DecimalFormat("#.#").format(fileSize) + "KB/S";
		}
		return speedText;
	}
	

	/**
	 * 获取是否联网
	 * 
	 * @param context
	 * @return
	 */
	public static int aboutNetwork(Context context) {
		// Returns NONETWORK (-1) when no active network is available, otherwise the active
		// network's type, which equals MOBILE_NET or WIFI_NET for those two kinds.
		if (isNetworkConnected(context)) {
			return getConnectedType(context);
		}
		return -1;
	}

	/**
	 * 是否联网
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context counts as offline, and so does the absence of an active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 当前联网类型，wifi or 3G
	 * 
	 * @param context
	 * @return
	 */
	public static int getConnectedType(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}
	
    public static void netTips(Context context, int tips){
		// tips is a string resource id, shown for the long toast duration.
		Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
    }
    
	public static String longToString(long currentTime) {
		// Input is a count of seconds, split into hours, minutes and seconds, each padded to two
		// digits, with hours capped at 99. For example, 3725 gives "01:02:05", and 400,000 seconds
		// (111 hours) shows 99 hours.
		int hour = (int) (currentTime / 60 / 60);
		int minuts = (int) (currentTime / 60 % 60);
		int seconds = (int) (currentTime % 60);
		String strHour = "00", strMinuts = "00", strSeconds = "00";

		if (hour > 0 && hour < 10) {
			strHour = "0" + hour;
		} else if (hour > 9) {
			strHour = new StringBuilder(String.valueOf(hour)).toString();
		}
		if (hour > 99) {
			strHour = "99";
		}
		if (minuts > 0 && minuts < 10) {
			strMinuts = "0" + minuts;
		} else if (minuts > 9) {
			strMinuts = new StringBuilder(String.valueOf(minuts)).toString();
		}
		if (seconds > 0 && seconds < 10) {
			strSeconds = "0" + seconds;
		} else if (seconds > 9) {
			strSeconds = new StringBuilder(String.valueOf(seconds)).toString();
		}
		return "剩余时间：" + strHour + ":" + strMinuts + ":" + strSeconds;
	}

	public static void createProgressDialog(Context context) {
		// The dialog is built only once, so later calls reset the message on the first context's
		// dialog and show it again.
		if(progressDialog==null){
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage("请稍候...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * 检查离线地图下载任务中是否有状态不为16的任务
	 */
	public static boolean offlinemapTaskState() {
		boolean isComplete = false;
		
		// Returns true as soon as any task's Status differs from 16; with no tasks, or all of them
		// at 16, it returns false.
		int taskCount = CnvMapMgr.getInstance().getMapDLTaskCount();
		CnvMapDLTaskInfo cnvMapDLTaskInfo;
		for (int i = 0; i < taskCount; i++) {
			cnvMapDLTaskInfo=new CnvMapDLTaskInfo();
			CnvMapMgr.getInstance().getMapDLTaskByIdx(i, cnvMapDLTaskInfo);
			if(cnvMapDLTaskInfo.Status!=16){
				isComplete=true;
				break;
			}
		}
		return isComplete;
	}

	public static boolean isDownLoadCurrentCityMap(String recommendProvince, String recommendCity) {
		boolean isDownLoad = false;
		List<CnvMapDLTaskInfo> cnvMapDLTaskInfo = new ArrayList<CnvMapDLTaskInfo>();
		int taskCount = CnvMapMgr.getInstance().getMapDLTaskCount();
		CnvMapDLTaskInfo out_MapDLTask;
		for (int i = 0; i < taskCount; i++) {
			out_MapDLTask = new CnvMapDLTaskInfo();
			CnvMapMgr.getInstance().getMapDLTaskByIdx(i, out_MapDLTask);
			cnvMapDLTaskInfo.add(out_MapDLTask);
		}
		// Null or empty names return false before any name lookup. Otherwise both names need at
		// least two characters, because substring takes their first two.
		if (recommendCity == null || recommendCity.equals("") || recommendProvince == null || recommendProvince.equals(""))
			return isDownLoad;
		CnvMapInfo out_MapInfo;
		for (int i = 0; i < cnvMapDLTaskInfo.size(); i++) {
			out_MapInfo = new CnvMapInfo();
			// A task counts as the current region when the first two characters of its district
			// name match those of the city or the province; the first match ends the search.
			CnvMapMgr.getInstance().getMapInfo(cnvMapDLTaskInfo.get(i).DistNo, out_MapInfo);
			if (!(out_MapInfo.DistName.equals("")) && !(out_MapInfo.DistName.equals("")) && (out_MapInfo.DistName.substring(0, 2).equals(recommendCity.substring(0, 2)) || out_MapInfo.DistName.substring(0, 2).equals(recommendProvince.substring(0, 2)))) {
				isDownLoad = true;
				break;
			}
		}
		return isDownLoad;
	}

	/**
	 * 获取所在地名称
	 * 
	 * @param in_lDistrictID
	 * @return
	 */
	public static String[] cnv_hmi_GetAdaptiveDistrictName(HPSysEnv sysEnv, int in_lDistrictID) {
		// Slot 0 holds the given district's name, slot 1 its parent's and slot 2 its
		// grandparent's. A failed lookup leaves its slot null and keeps the same id, so the next
		// pass tries that id again.
		String[] distName = new String[3];
		int districtID = in_lDistrictID;
		HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		HPDefine.HPWPoint out_pwPoint = new HPDefine.HPWPoint();
		HPPOISearchAPI pPoiSearch = sysEnv.getPOISearchAPI();
		for (int i = 0; i < 3; i++) {
			if (pPoiSearch.getDistrictInfo(districtID, out_pDistrictInfo, out_pwPoint) == 0) {
				districtID = (int) (out_pDistrictInfo.getParentID());
				distName[i] = cnv_hmi_GetNaviIDRecordName(out_pDistrictInfo);
			}
		}
		return distName;
	}

	/**
	 * 获取区域记录的名称，剔除冗余地名字段
	 */
	private static String cnv_hmi_GetNaviIDRecordName(HPPOISearchAPI.HPPSDistrictInfo record) {
		String name;
		// Records with parent id 0 keep only the first two characters of their name, but for the
		// two three-character provinces picked by their own id. All other records keep the full name.
		if (record.getParentID() == 0) {
			switch ((int)record.getID()) {
			case 150000:
				name = "内蒙古";
				break;

			case 230000:
				name = "黑龙江";
				break;
				default:
					name=record.getName().substring(0, 2);		
			}
			
		} else {
			name = record.getName();
		}
		return name;
	}

	/**
	 * 根据定位，获取当前的城市Map
	 * 
	 * @param recommendProvince
	 * @param recommendCity
	 * @return
	 */
	public static String getRecommedMapName(String recommendProvince, String recommendCity) {
		// 城市
		Object[] objects = CldOffLineMapDownLoadService.getCityMapList();
		// getCityMapList puts the provinces at index 0 and, at index 1, a list of each province's
		// cities at the same position, so childs.get(i) belongs to groups.get(i).
		List<CnvMapInfo> groups = (List<CnvMapInfo>) objects[0];
		List<List<CnvMapInfo>> childs = (List<List<CnvMapInfo>>) objects[1];
		//根据recommendCity查找有没有该城市，有则返回该城市名称
		if (recommendCity != null && !recommendCity.equals("")) {
			for (int i = 0; i < groups.size(); i++) {
				for (int j = 0; j < childs.get(i).size(); j++) {
					// The first city whose name starts with the same two characters as
					// recommendCity returns recommendCity as given, not the list entry's name.
					if (!(childs.get(i).get(j).DistName.equals("")) && childs.get(i).get(j).DistName.substring(0, 2).equals(recommendCity.substring(0, 2))) {
						return recommendCity;
					}
				}
			}
		}

		//根据recommendProvince查找有没有该省会城市，有则返回该省会城市名称，
		if (groups.get(0).DistName.equals("") && recommendProvince != null && !recommendProvince.equals("")) {
			// The province search runs only when the first group's name is empty, and it needs
			// groups to be non-empty; a match returns recommendProvince as given.
			for (int i = 0; i < groups.size(); i++) {
				if (!(groups.get(i).DistName.equals("")) && groups.get(i).DistName.substring(0, 2).equals(recommendProvince.substring(0, 2))) {
					return recommendProvince;
				}
			}
		}
		//recommendCity、recommendProvince都没有则默认返回空				
		return null;
	}

	public static boolean checkIsChildByNo(String distNo) {
		// Returns true when any child map of distNo already has a download task, meaning
		// getMapDLTaskByNo returns 0 for it; a district with no children gives false.
		int taskCount = CnvMapMgr.getInstance().getChildMapNum(distNo);
		CnvMapInfo out_MapInfo;
		for (int i = 0; i < taskCount; i++) {
			out_MapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getChildMapByIdx(distNo, i, out_MapInfo);
			CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
			int result = CnvMapMgr.getInstance().getMapDLTaskByNo(out_MapInfo.DistNo, out_MapDLTask);
			if (result == 0) {
				return true;
			}
		}
		return false;
	}
	
	
	 public static boolean isFastDoubleClick() { 
	    // Returns true and records the time only when more than 1000 ms have passed since the last
	    // accepted call; calls inside that window return false and leave the recorded time
	    // unchanged.
	    long time = System.currentTimeMillis();  
	    long timeD = Math.abs(time - lastClickTime);
	    boolean flag=false;
	    if (0L < timeD && timeD> 1000L) {  
	    	lastClickTime = time; 
	    	flag=true;
	    }else {
	    	flag=false;
		}
	   return flag;
	 }
	 
	 /**
	  * Receives 0 or 1 from the handler for the latest downloadMap call, so it must be non-null
	  * when a message is handled.
	  */
	 private static OnOparetionResultListener onOparetionResultListener;
	 
	 public interface OnOparetionResultListener{
		 public void onResult(int result);
	 }
	 
	 

	/**
	 * Binds through the application context, so the binding is not tied to the caller. Once
	 * connected, the service is stored and DL_CREATE_RESULT is posted to create the pending task.
	 */
	public static void bindService(Context mContext) {
		ServiceConnection conn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				CldLog.d(TAG, "---onServiceDisconnected---");  
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				CldLog.d(TAG, "----onServiceConnected----");  
				CldOffLineMapDownLoadService.LocalBinder binder = (CldOffLineMapDownLoadService.LocalBinder) service;  
				downLoadService = binder.getSetvice();  
				handler.sendEmptyMessage(DL_CREATE_RESULT);
			
			}
		};

		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.belbetra.downloadplatforms.client_mainframe");
		mContext.getApplicationContext().bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE); 
		
	}

	/**
	 * Created at class initialisation, so it runs on the Looper of the thread that first loads
	 * this class.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DL_CREATE_RESULT:
				// When the service has no notification manager yet, all existing tasks are started
				// before the new one is added.
				if(downLoadService.notificationManager==null){
				downLoadService.startAllMapDLTask(false);
				}
				// The limit is checked before creation, so a full list reports failure through
				// DL_OVERNUM instead of adding a ninth task.
				if(CldOffLineMapDownLoadService.getDownloadListNum()>=CldOffLineMapHelper.MAX_DL_NUM){
					handler.sendEmptyMessage(DL_OVERNUM);
					return;
				}
				// A return of 0 from createMapDLTask counts as success: a toast is shown and the
				// listener gets 0. Any other value gives 1.
				int result = downLoadService.createMapDLTask(mDistNo);
				if (result ==0) {
					CustomToast.showToast(mCurrentContext, R.string.added_download_list_success, 2000);
					onOparetionResultListener.onResult(0);
				}else {
					onOparetionResultListener.onResult(1);
					
				}
				
				break;
			case DL_OVERNUM:
				CustomToast.showToast(mCurrentContext, R.string.added_download_max_num, 2000);
				onOparetionResultListener.onResult(1);
				break;
			case DL_NO_NET:
				onOparetionResultListener.onResult(1);
				break;
			default:
				break;
			}
		};
	};

	
	/**
	 * The statics are set before any message is posted, because the handler reads mDistNo,
	 * mCurrentContext and the listener when it runs. Without a network, a toast is shown and
	 * DL_NO_NET reports failure.
	 */
	public static void downloadMap(Context mContext,String distNo,OnOparetionResultListener listener){
		mDistNo=distNo;
		mCurrentContext=mContext;
		onOparetionResultListener=listener;
		if(NONETWORK==CldOffLineMapHelper.aboutNetwork(mContext)){
		    CldDialog.showToast(mContext, mContext.getResources().getString(R.string.no_network));
			handler.sendEmptyMessage(DL_NO_NET);
			
			return ;
		}
		
		if (downLoadService == null) {
			bindService(mContext);
		} else {
			handler.sendEmptyMessage(DL_CREATE_RESULT);
		}
		
	}
	public static void showAppRestartDialog(){
		// Acts only while the service holds a restart dialog: that dialog is closed and replaced
		// by custom dialog 72, built with the mode's download service.
		if(CldOffLineMapDownLoadService.appRestartDialog!=null){
			CldOffLineMapDownLoadService.appRestartDialog.dismiss();
			CldCustomDialogUtil.showDialog(mCurrentContext , 72, CldModeD1.downLoadService);
		}
	}
	
	public static void enterOfflinemap(Context context,int position){
		// The position is stored before the mode is created, so getEnterPosition already returns
		// it from then on.
		setEnterPosition(position);
	    HFModesManager.createMode(CldModeD1.class);
	}

	public static void updateMapTaskList() {
		// Runs only when the mode holds a service and at least one task exists; all tasks are
		// stopped before the list is refreshed.
		if(CldModeD1.downLoadService != null && CnvMapMgr.getInstance().getMapDLTaskCount() > 0){
			CldModeD1.downLoadService.stopAllMapDLTask(true);
			CldModeD1.downLoadService.updateMapTaskList();
		}
	}
	
	/**
	 * <p>Description: 格式化百分比</p>
	 * @param size
	 * @return
	 */
	public static String formatPressent(float size){
		// Formats with one decimal and then drops a ".0": 12.0 gives "12%" and 12.34 gives
		// "12.3%".
		String persent = String.format("%.1f", size);
		
		if(persent.endsWith(".0"))
			persent = persent.replace(".0", "");
		return new StringBuilder(persent).append("%").toString();
	}
	
	
	/**
	 * 查看可用空间是否大于size,大于返回true
	 * @param path
	 * @param size
	 * @return
	 */
	public static boolean isHaveFreeZoonByPath(String path,long size){
		boolean result = false;
		try {
			// Needs free space strictly greater than size; any exception from the storage query
			// gives false.
			long freeSize = CldPhoneStorage.getInstance().getFreeSize(path);
			if(size < freeSize){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 根据列表数据进行解析，以便展示（如 推荐、行政区、ABCD）
	 * */
	public static void parseCityData(List<CnvMapInfo> groups, List<String> category, List<List<CnvMapInfo>> categoryChilds ){
		// Both output lists are cleared first, then filled as the entries are walked.
		category.clear();
		categoryChilds.clear();
		
		String categoryName;
		CnvMapInfo cmi;
		char currentLetter;
		List<CnvMapInfo> categoryChild = new ArrayList<CnvMapInfo>();
		// Example: eight entries with a letter only on entry 5 give the categories 推荐, 省级行政区, that
		// letter and 全国, with the children [0], [1..4], [5,6] and [7].
		for (int i = 0; i < groups.size(); i++) {
			// Entry 0 alone forms the "推荐" category.
			if (i == 0) {
				categoryName = "推荐";
				category.add(categoryName);
				categoryChild = new ArrayList<CnvMapInfo>();
				cmi = groups.get(i);
				categoryChild.add(cmi);
				categoryChilds.add(categoryChild);
			}else if (i > 0 && i < 5) {
				// Entries 1 to 4 form one list, added as "省级行政区" when entry 4 is reached; with
				// fewer than five entries that category is never added.
				if (1 == i) {
					categoryChild = new ArrayList<CnvMapInfo>();
				}
				cmi = groups.get(i);
				categoryChild.add(cmi);
				if (i == 4) {
					categoryName = "省级行政区";
					category.add(categoryName);
					categoryChilds.add(categoryChild);
				}
			}else {
				if (i == 5) // 等于对应类型开始的地图列表 
					categoryChild = new ArrayList<CnvMapInfo>();
				// From entry 5 on, a nonzero Aleph letter starts a new category named by that
				// letter and closes the previous letter's list, which does not exist yet at entry
				// 5.
				currentLetter = groups.get(i).Aleph;
				if (currentLetter != 0) {
					category.add(new StringBuilder(String.valueOf(currentLetter)).toString());
					if (i != 5)
						categoryChilds.add(categoryChild);
					categoryChild = new ArrayList<CnvMapInfo>();
				}
				// 表尾数据为全国，不需要处理
				if (groups.size() - 1 != i) {
					categoryChild.add(groups.get(i));
				}
				// 当为表尾全国数据时，单独处理
				if (groups.size() - 1 == i) {
					// The last entry stays out of the letter lists: the open list is closed, then
					// the last entry forms its own "全国" category.
					categoryChilds.add(categoryChild);
					categoryName = "全国";
					category.add(categoryName);
					categoryChild = new ArrayList<CnvMapInfo>();
					categoryChild.add(groups.get(i));
					categoryChilds.add(categoryChild);
				}
			}
		}
	}
	
}
