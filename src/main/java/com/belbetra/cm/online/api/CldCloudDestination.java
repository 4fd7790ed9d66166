/*
 * Keeps one shared instance that tracks the engine's history-position entries of type 3 and drives
 * their periodic cloud sync. sync() schedules a TimerTask at the server-configured rate; the task
 * snapshots the current type-3 entries into desitinationHistoryList and asks the engine to update
 * cloud category 4. synchFinish() later compares the store against that snapshot, collects recent
 * entries absent from it into desitinationPromtyList, and posts a UI message when a prompt is due.
 * The flags isPrompty, isPromise and isPromptySynch carry state between these steps and the UI
 * callers. Other methods add, clear or reorder history entries and track the current route
 * destination.
 */
package com.belbetra.cm.online.api;

import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.CldConvert;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.cm.util.CldTxtFileUtil;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldCloudDestination {
	
	/**
	 * Created lazily by the first getInstance call and returned on every later call.
	 */
	private static CldCloudDestination mCloudDestination = null;
	/**
	 * Shared by every sync() call; once cancelTimer() cancels it, java.util.Timer refuses new
	 * schedules, so sync() on this instance throws IllegalStateException afterwards.
	 */
	private Timer  timer = new Timer();
	private CloudDestinationTask mCloudDestinationTask;
	/**
	 * Pre-sync snapshot of type-3 entries, filled by readHistoryDesitions(); the list object is
	 * also the lock used by readHistoryDesitions, synchFinish and judgeCurrentDestinationIsExsit.
	 */
	private List<HPHistoryPositionAPI.HPHistoryPositionItem> desitinationHistoryList = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
	private HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
	private boolean isSynchIng = false;
	/**
	 * True means no prompt is pending: synchFinishCompare sets it false when the prompt list is
	 * non-empty, and it returns to true whenever that list empties.
	 */
	private boolean isPrompty = true;
	/**
	 * Entries that appeared after a sync and were absent from the snapshot; synchFinishCompare
	 * only appends while it holds fewer than 15.
	 */
	private List<HPHistoryPositionAPI.HPHistoryPositionItem> desitinationPromtyList = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
	/**
	 * When false, the timer task skips the engine update call but still refreshes the snapshot.
	 */
	private boolean isPromise = true;
	
	private HPDefine.HPWPoint  mDestnationPoint = new HPDefine.HPWPoint();
	private String  destnationName = "";
	
	/**
	 * Set by judgeCurrentDestinationIsExsit when the current destination has no matching type-3
	 * entry, and cleared by routePlaySynchPromty once its conditions hold.
	 */
	private boolean isPromptySynch = false;
	
	public static CldCloudDestination getInstance(){
	    
	    if(mCloudDestination == null)
	        mCloudDestination = new CldCloudDestination();
		
		return mCloudDestination;
	}
	
	public boolean isPromise() {
		return isPromise;
	}

	public void setPromise(boolean isPromise) {
		this.isPromise = isPromise;
	}
	
	public boolean isSynchIng() {
		return isSynchIng;
	}

	public void setSynchIng(boolean isSynchIng) {
		this.isSynchIng = isSynchIng;
	}

	public List<HPHistoryPositionAPI.HPHistoryPositionItem> getDesitinationPromtyList() {
		return desitinationPromtyList;
	}

	public void setDesitinationPromtyList(
			List<HPHistoryPositionAPI.HPHistoryPositionItem> desitinationPromtyList) {
		this.desitinationPromtyList = desitinationPromtyList;
	}
	
	public void setDestination(HPDefine.HPWPoint  point, String  destnationName2 ){
		
		// Stores the caller's point object itself, so clearDestination() zeroing its X and Y also
		// changes the point the caller passed in.
		mDestnationPoint = point;
		destnationName = destnationName2;
	}
	
	public void clearDestination(){
		
		mDestnationPoint.setX(0);
		mDestnationPoint.setY(0);
		destnationName = "";
	}
	
	
	/**
	 * Cancels only the pending task; the timer stays usable for the next schedule.
	 */
	private void cancelTask(){
		    if(mCloudDestinationTask != null){
    			mCloudDestinationTask.cancel();
    			mCloudDestinationTask = null;	
		    }
	}
	

	
	public void cancelTimer(){
		
		cancelTask();
		timer.cancel();
		
	}
	
	public void readHistoryDesitions(){
		
		// A local list is filled first and copied in under the lock, so other holders of the lock
		// see either the old snapshot or the complete new one.
		synchronized (desitinationHistoryList) {
			int  count = sysEnv.getHistoryPositionAPI().getCount();
			List<HPHistoryPositionAPI.HPHistoryPositionItem>  desitinationList = new  ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
			
			for(int i = 0; i < count; i++){
		         
		         HPHistoryPositionAPI.HPHistoryPositionItem  out_pHisPos= new HPHistoryPositionAPI.HPHistoryPositionItem();
		         
		         sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);
		         
		         if(out_pHisPos.getType() == 3){
		        	 desitinationList.add(out_pHisPos);
		         }
		    }
			
			desitinationHistoryList.clear();
			desitinationHistoryList.addAll(desitinationList);
		}
		
	}
	
	/**
	 * Builds a fresh list on every call from entries of type 2 or 3, without touching the shared
	 * snapshot or taking its lock.
	 */
	public ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> getDesitinationHistoryList(){
		ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> desitinationList = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
		int count = sysEnv.getHistoryPositionAPI().getCount();
		for (int i = 0; i < count; i++) {
			HPHistoryPositionAPI.HPHistoryPositionItem out_pHisPos = new HPHistoryPositionAPI.HPHistoryPositionItem();
			sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);				
			int type = out_pHisPos.getType();
			if (type == 3
					|| type == 2) {
				desitinationList.add(out_pHisPos);
			}
		}

		return desitinationList;
	}
	
	public void synchFinish(){
		
		synchronized (desitinationHistoryList) {
			
			HPDefine.HPLongResult out_lpDownload = new HPDefine.HPLongResult();
			HPDefine.HPLongResult out_lpUpload = new HPDefine.HPLongResult();
			// Fills both holders with the engine's download and upload status for category 4; the
			// same query is made by the timer task before updating.
			sysEnv.getCommonAPI().getKCloudUpdatingStatus(4, out_lpDownload, out_lpUpload);
			CldLog.p("synchFinish  out_lpDownload.getData()= " + out_lpDownload.getData() + "---out_lpUpload.getData()= " + out_lpUpload.getData());

			int count = sysEnv.getHistoryPositionAPI().getCount();
			String  sysnchData = "同步后获取到的云目的地个数  count = "+count + 
					"同步的状态值  ：out_lpDownload.getData()= " + out_lpDownload.getData() + "---out_lpUpload.getData()= " + out_lpUpload.getData();
			if (NaviAppUtil.isTestVerson()) {
				CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), sysnchData);
			}
			// An empty prompt list re-arms isPrompty before any comparison, so a stale false
			// cannot outlive the entries.
			if(desitinationPromtyList.size() <= 0){
				isPrompty = true;
			}
			
			if (NaviAppUtil.isTestVerson()) {
				CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), "当前登录用户名： ="+CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication()).getUserName()+"  kuid = "+CldKAccountAPI.getInstance().getKuidLogin());
			}
			
			// Only when both status values are 0 does the comparison run and a prompt get
			// considered.
			if(out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0){
				
				synchFinishCompare();
				if(isNeedsynchPrompty()){
					HFModesManager.sendMessage(null, 10083, null, null);
				}
			}
		}
	}
	
	synchronized public boolean isNeedsynchPrompty(){

		CldLog.p("synchPrompty isPrompty ="+isPrompty+"--desitinationPromtyList.size()="+desitinationPromtyList.size());

		// True only when a prompt is pending, at least one entry waits, and the user is logged in.
		return (!isPrompty && desitinationPromtyList.size() > 0 && CldSynchUtil.isLogin());
	}
	
	
	/**
	 * Re-arms both flags and drops pending entries, returning prompt state to its starting values.
	 */
	public void resetSynchFlag(){
		
		isPrompty = true;
		isPromise = true;
		desitinationPromtyList.clear();
	}
	
	private boolean isCloseSynch(){
		// A server rate below 10 counts as disabled, the same threshold sync() uses before
		// scheduling.
		return CldKConfigAPI.getInstance().getSvrRate(2) < 10;
		
	}
	
	
	/**
	 * Replaces any pending task. Example: rate 30 runs the task at once, then every 30 000 ms;
	 * rate 5 schedules nothing, and the earlier task stays cancelled.
	 */
	public void sync(){
		
		cancelTask();
		mCloudDestinationTask = new CloudDestinationTask();
		int schduleTime = CldKConfigAPI.getInstance().getSvrRate(2);
		if(schduleTime >= 10){
			timer.schedule(mCloudDestinationTask, 0, schduleTime * 1000);	
		}
	}
	
	public void deletePromtyData(int index){

		// Index -1 clears the whole list; an index at or past the list size is ignored.
		if(desitinationPromtyList.size() > 0){
			if(index == -1){
				desitinationPromtyList.clear();
				isPrompty = true;
			}else{
				if(desitinationPromtyList.size() > index){
					desitinationPromtyList.remove(index);
				}
			}
		}
		if(desitinationPromtyList.size() <= 0){
			isPrompty = true;
		}
	}
	
	public void sendToCloud(){
		// With a network connection sync() runs in both login branches; offline it runs only when
		// the route-plan net mode is 0.
		if(NaviAppUtil.isNetConnected()){
			if(CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication()).isLogined()){
				CldCloudDestination.getInstance().sync();
			}
			else{
				CldCloudDestination.getInstance().sync();
			}
		}
		else {
			if (CldRoute.getRoutePlanNetMode() == 0) {
				CldCloudDestination.getInstance().sync();
			}
		}
	}
	
	public List<HPHistoryPositionAPI.HPHistoryPositionItem> getSatisPromtyList(){
		// Returns the same list object as getDesitinationPromtyList(), not a copy.
		return desitinationPromtyList;
	}
	
	//删除需要的同步数据
	public void deletePromtyData(HPHistoryPositionAPI.HPHistoryPositionItem mHPHistoryPositionItem){
		// An entry matches only when name, point and local modify time all equal the argument's; a
		// null argument clears the whole list.
		if(mHPHistoryPositionItem != null){
			String  name = mHPHistoryPositionItem.getName();
			String  datetime = mHPHistoryPositionItem.getsLocalModifyDateTime();
			HPDefine.HPWPoint  mHPWPoint = mHPHistoryPositionItem.getPoint();
			
			String mModifyDate;
			String  historyName;
			HPDefine.HPWPoint  historyPoint;
			for (int i = 0; i < desitinationPromtyList.size(); i++) {
				HPHistoryPositionAPI.HPHistoryPositionItem  mPositionItem = desitinationPromtyList.get(i);
				mModifyDate = mPositionItem.getsLocalModifyDateTime();
				historyName = mPositionItem.getName();
				historyPoint = mPositionItem.getPoint();
				 boolean isSatis = isNeed(mModifyDate);
		        if(name.equals(historyName) && historyPoint.getX() == mHPWPoint.getX() && historyPoint.getY() == mHPWPoint.getY() && datetime.equals(mModifyDate)){
		        	  desitinationPromtyList.remove(i);
		         }
			}
			if(desitinationPromtyList.size() <= 0){
				isPrompty = true;
			}
		}else{
			desitinationPromtyList.clear();
			isPrompty = true;
		}
	}
	
	

	/**
	 * Runs on the Timer's background thread each period scheduled by sync().
	 */
	class CloudDestinationTask extends TimerTask {
        

        @Override
        public void run() {
            
        	// Does nothing unless the server rate is at least 10, auto sync is enabled with
        	// network and account login, and the sync utility reports a login.
        	if(!isCloseSynch() && isAutoSyncCloudDestDuration() && CldSynchUtil.isLogin()){
        		
        		HPDefine.HPLongResult out_lpDownload = new HPDefine.HPLongResult();
    			HPDefine.HPLongResult out_lpUpload = new HPDefine.HPLongResult();
    			sysEnv.getCommonAPI().getKCloudUpdatingStatus(4, out_lpDownload, out_lpUpload);
    			// The snapshot is refreshed before the update starts, so synchFinish compares
    			// downloaded entries against the pre-sync state.
    			readHistoryDesitions();
    			
    			int count = sysEnv.getHistoryPositionAPI().getCount();
    			String  sysnchData = "同步前获取到的云目的地个数  count = "+count + 
    					"同步的状态值  ：out_lpDownload.getData()= " + out_lpDownload.getData() + "---out_lpUpload.getData()= " + out_lpUpload.getData();
    			if (NaviAppUtil.isTestVerson()) {
					CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), sysnchData);
				}
    			// Skips the update when the download status is 41 or 60, or when download is 0 and
    			// upload is 41 or 77; every other pair proceeds if isPromise is set.
    			if(out_lpDownload.getData() != 41 && out_lpDownload.getData() != 60 &&
    				!(out_lpDownload.getData() == 0	&& (out_lpUpload.getData() == 41 || out_lpUpload.getData() == 77))){
    				if(isPromise){
    					int  ret = sysEnv.getCommonAPI().updateKCloud(4);
    					CldLog.p("云目的地定时器  ret="+ret);
    				}
    			}
        	}
        }
    }
	
	/**
	 * Adds a type-3 entry with source type 4 and saves the store before restarting the task, so
	 * the sync that follows runs with the entry present, after zero delay when the rate is at
	 * least 10.
	 */
	public void sendToCar(HPDefine.HPWPoint wPoint,String poiName){
		
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		HPHistoryPositionAPI.HPHistoryPositionItem in_ptItem = new HPHistoryPositionAPI.HPHistoryPositionItem();
		in_ptItem.setName(poiName);
		in_ptItem.setPoint(wPoint);
		in_ptItem.setSourceType(4);
		in_ptItem.setType(3);
		mHPHistoryPositionAPI.addItem(in_ptItem);
		mHPHistoryPositionAPI.save();
		
		SimpleDateFormat  sdf = new  SimpleDateFormat("yyyyMMddHHmmss");
		String  datime = sdf.format(new Date(System.currentTimeMillis()));
		String content = CldTxtFileUtil.setTxtContent(6, poiName, CldConvert.cld2Kcode(NaviAppCtx.getHPSysEnv(), wPoint), datime, "");
		try{
			if (NaviAppUtil.isTestVerson()) {
				CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), content);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		sync();
	}
	
	
	public void changeHistoryPosition(boolean isTop) {
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		// Passes the flag straight to the engine, which decides whether a repeated entry moves to
		// the top.
		mHPHistoryPositionAPI.setSameItemTopmost(isTop);
	}
	
	public void clearHistorys(){
		
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		int count = mHPHistoryPositionAPI.getCount();

		// Deleting index 0 count times empties the store, since each deletion shifts the remaining
		// entries down; the store is saved once at the end.
		for (int i = 0; i < count; i++) {
			mHPHistoryPositionAPI.delete(0);
		}
		mHPHistoryPositionAPI.save();
	}
	
	public void recoverInitial(){
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv.getHistoryPositionAPI();
		// Reloads the engine's store, then rebuilds the snapshot so it matches the reloaded
		// entries.
		mHPHistoryPositionAPI.reInit();
		readHistoryDesitions();
	}
	
	/**
	 * For each type-3 entry modified within the configured duration, searches the snapshot;
	 * entries not found there and not already pending by name and point are appended while fewer
	 * than 15 are pending. Example: a downloaded entry with key 7 and a new time matches no
	 * snapshot item with key 7 and that time, so it is added.
	 */
	private void synchFinishCompare(){
		
		int count = sysEnv.getHistoryPositionAPI().getCount();
		
		for(int i = 0; i < count; i++){
	         
	         HPHistoryPositionAPI.HPHistoryPositionItem  out_pHisPos= new HPHistoryPositionAPI.HPHistoryPositionItem();
	         
	         sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);
	         
	         String  modifyDateStr = out_pHisPos.getsLocalModifyDateTime();
	         String  mName = out_pHisPos.getName();
	         HPDefine.HPWPoint  mHPWPoint = out_pHisPos.getPoint();
	         long  mkey = out_pHisPos.getKey();
	         int  type = out_pHisPos.getType();
	         if(type == 3 && isNeed(modifyDateStr)){
	        	 boolean isExsit = false;
	        	 for (int j = 0; j < desitinationHistoryList.size(); j++) {
	        		 HPHistoryPositionAPI.HPHistoryPositionItem  mHPHistoryPositionItem = desitinationHistoryList.get(j);
					long  historyKey = mHPHistoryPositionItem.getKey();
					HPDefine.HPWPoint   mHistoryPoint = mHPHistoryPositionItem.getPoint();
					String  historyDateStr = mHPHistoryPositionItem.getsLocalModifyDateTime();
					
					// Key 0 means no key to compare, so the match falls back to modify time plus
					// exact point.
					if(historyKey == 0){
						if(modifyDateStr.equals(historyDateStr) && mHPWPoint.getX() == mHistoryPoint.getX() 
								&& mHPWPoint.getY() == mHistoryPoint.getY()){
							isExsit = true;
							break;
						}
					}else{
						if(historyKey == mkey && modifyDateStr.equals(historyDateStr)){
							isExsit = true;
							break;
						}
					}	
				}
	        	 
	        	 // The size check runs once per candidate, so this method only appends while the
	        	 // list holds fewer than 15 entries.
	        	 if(!isExsit && desitinationPromtyList.size() < 15){
	        		 for (int j = 0; j < desitinationPromtyList.size(); j++) {
						HPHistoryPositionAPI.HPHistoryPositionItem  mHPHistoryPositionItem = desitinationPromtyList.get(j);
						
						// An empty name on either side never matches here, so nameless entries are
						// not deduplicated by this check.
						if(!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mHPHistoryPositionItem.getName()) 
								&& mHPHistoryPositionItem.getName().equals(mName) && 
								mHPWPoint.getX() == mHPHistoryPositionItem.getPoint().getX()
									&& mHPWPoint.getY() == mHPHistoryPositionItem.getPoint().getY()){
		        			 
		        			 isExsit = true;
		        			 
		        			 break;
		        		 }
					}
	        		 if(!isExsit){
	        		    desitinationPromtyList.add(out_pHisPos);
	        		 }
	        	 }
	         }
		}
		if(desitinationPromtyList.size() > 0){
			
			try {
				if (NaviAppUtil.isTestVerson()) {
					CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), "下载到" + desitinationPromtyList.size() + "条目的地");
				}
				for (int k = 0; k < desitinationPromtyList.size(); k++) {
					long  times = 0;
					String  timeStr = desitinationPromtyList.get(k).getsLocalModifyDateTime();
					SimpleDateFormat  sdf = new  SimpleDateFormat("yyyyMMddHHmmss");
					try {
						// A parse failure leaves times at 0, so that entry's logged time is the
						// epoch.
						times = sdf.parse(timeStr).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Date date = new Date(times);
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
					String time = sdf1.format(date);
					String msg = "第" + k + "条目的地" + " 为 " + CldTxtFileUtil.setTxtContent(3, desitinationPromtyList.get(k).getName(), CldConvert.cld2Kcode(NaviAppCtx.getHPSysEnv(), desitinationPromtyList.get(k).getPoint()), time, desitinationPromtyList.get(k).getWsSourceName());
					if (NaviAppUtil.isTestVerson()) {
						CldLog.logToFile(NaviAppCtx.getSynchTxtFile(), msg);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set whenever the list is non-empty after the comparison, including entries kept from
			// earlier rounds.
			isPrompty = false;
		}
	}
	
	
	/**
	 * Parses a yyyyMMddHHmmss time and returns true when its age in seconds is above 0 and at most
	 * the configured duration. Example: modified 20 s ago with duration 3600 gives true; a future
	 * time gives a negative age and false; an unparseable string leaves the parsed value 0, age
	 * -1, and false.
	 */
	private boolean isNeed(String timeStr){
		boolean  isNeed = false;
		long  times = -1;
		Date  dt = new Date();
		long  currentTime = dt.getTime();
		long  millionSeconds = 0;
		SimpleDateFormat  sdf = new  SimpleDateFormat("yyyyMMddHHmmss");

		try {
			millionSeconds = sdf.parse(timeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} 

		if(millionSeconds > 0){
			times = (currentTime - millionSeconds)/1000;
		}
		
		if(times > 0 && times <= CldSysSetting.getCloudDestDuration())
		  isNeed = true;
		  
		return isNeed; 
	}
	
	public void setDestinationModifyTime(HPRoutePlanAPI.HPRPPosition  destination){
		
		// A route destination equal to the stored one in point and name passes false to the
		// engine; any other passes true.
		if(destination.getPoint().getX() == mDestnationPoint.getX() && destination.getPoint().getY() == mDestnationPoint.getY() && destnationName.equals(destination.getName())){
			changeHistoryPosition(false);
		}else{
			changeHistoryPosition(true);
		}
	}
	
	public void judgeCurrentDestinationIsExsit(HPDefine.HPWPoint currentPoint, String  currentName){
		
		boolean  isExsit = false;
		isPromptySynch = false;

		synchronized (desitinationHistoryList) {
			// Scans the live store under the snapshot lock; only an exact point and name match
			// among type-3 entries counts as present.
			int  count = sysEnv.getHistoryPositionAPI().getCount();
			for(int i = 0; i < count; i++){
		         
		         HPHistoryPositionAPI.HPHistoryPositionItem  out_pHisPos= new HPHistoryPositionAPI.HPHistoryPositionItem();
		        
		         sysEnv.getHistoryPositionAPI().getItem(i, out_pHisPos);
		         
		         if(out_pHisPos.getType() == 3){
		        	 
	        		 HPDefine.HPWPoint   mHistoryPoint = out_pHisPos.getPoint();
	        		 String  historyName = out_pHisPos.getName();
		        	 
		        	 if(currentPoint.getX() == mHistoryPoint.getX() && 
		        			 currentPoint.getY() == mHistoryPoint.getY() && currentName.equals(historyName)){
		        		 isExsit = true;
		        		 break;
		        	 }
		         }
		     }
			if(!isExsit){
			   isPromptySynch = true;
			}else{
			   isPromptySynch= false;
			}
		}
	}
	
	
	
	
	public boolean isPromptySynch() {
		return isPromptySynch;
	}

	public void setPromptySynch(boolean isPromptySynch) {
		this.isPromptySynch = isPromptySynch;
	}

	
	
	public void routePlaySynchPromty(){
		
		// Clears the flag whenever network, flag and login all hold, even if no toast is shown, so
		// each judge call yields at most one toast.
		if(NaviAppUtil.isNetConnected() && isPromptySynch && CldSynchUtil.isLogin()){
			HFModeWidget mode = HFModesManager.getCurrentMode();
			if(mode != null && isAutoSyncCloudDestDuration()){
				Toast.makeText(mode.getContext(), "目的地已同步至云端", Toast.LENGTH_SHORT).show();
			}
			isPromptySynch = false;
		}
	}
	
	private static boolean isAutoSyncCloudDestDuration() {

		// Requires network, the auto-sync setting and an account login all at once.
		return (HMIModeUtils.isNetworkConnected() && CldSysSetting.isAutoSyncCloudDestDuration()) && CldKAccountAPI.getInstance().isLogined();
	}
	

}
