/*
 * Coordinates cloud synchronisation of saved addresses, routes and shared-map data with the
 * navigation engine, through one lazily created instance. A sync starts in manualSync or one of
 * the autoSync methods, which call CldFavorites.sync and arm a 30-second timeout. The engine then
 * reports each data category through CldEngineMsgListener, which calls synchFinish with an index
 * from 0 to 4. synchFinish reads that category's download and upload status and records it in a
 * pair of finish and success flags. Once every category covered by the current SynchType has
 * finished, it saves the sync time on full success and, for manual syncs, reports one SyncError to
 * the OnSyncListener on the main thread. switchCollectDataDir separately points the engine at the
 * guest or the account data directory and merges guest data into the account on login.
 */
package com.belbetra.nv.favorites;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldDirectory;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.sub.CldBlockSubApi;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPCharactPoiAPI;
import hmi.packages.HPCustomCameraAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPHistoryTrackAPI;
import hmi.packages.HPItineraryAPI;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPParamsAPI;
import hmi.packages.HPShareMapAPI;
import hmi.packages.HPSubscribeAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * Each category has an isFinish flag, which is true when no result is outstanding, and an
 * isSuccess flag, which is true when its last result had zero download and upload status. The
 * finish flags start true so that the first autoSync is not turned away by its in-progress check.
 * Of the callbacks from synchFinish and synchTimeOut, only those with synchingFlag 1 reach the
 * listener.
 */
public class CldFavoritesSync {
    /**
     * Assigned only inside getInstance, and only while it is still null.
     */
    private static CldFavoritesSync mCldSynchUtil;
    /**
     * Held statically, so a listener stays in place for every later sync until it is replaced.
     * notifyStatus drops the result when it is null, and manualSync will not start at all without
     * one.
     */
    private static OnSyncListener mOnSyncListener;
    /**
     * Created together with the instance, so the engine listener is registered exactly once.
     */
    private static CldEngineMsgListener mEngineMsgListener;
    /**
     * Set to 1 or 2 only after CldFavorites.sync accepts a request, and set back to 0 when it
     * refuses or when a manual sync fails by timeout.
     */
    private int                     synchingFlag        = 0;                                 // 0:没有正在同步;1:手动同步;2:正在自动同步
    /**
     * Decides which categories synchFinish waits for. manualSync and autoSync overwrite it on
     * every request, so a result that arrives later is judged against the newest type.
     */
    private CldFavorites.SynchType  mCurrentSynchType   = CldFavorites.SynchType.SYNCH_ADDRESS;
    private boolean                 isFinishSynchAddress        = true;
    private boolean                 isFinishSynchedRoute        = true;
    private boolean                 isFinishSynchedShareMap     = true;
    private boolean                 isFinishSynchedCollectionMap= true;
    private boolean                 isFinishSynchedMapPoi       = true;
    private boolean                 isSuccessSynchRoute         = false;
    private boolean                 isSuccessSynchShareMap      = false;
    private boolean                 isSuccessSynchCollectionMap = false;
    private boolean                 isSuccessSynchMapPoi        = false;
    private boolean                 isSuccessSynchAddress       = false;
    /**
     * Set when any category in a combined sync returns a download result of 37. This lets
     * manualSynchSynchFail still report SYNC_OVERFLOW when a different category is the one that
     * completes the set. notifyStatus clears it on the main thread.
     */
    private boolean                 isOverFlow                  = false;
    // 定时器
    private int                     mCount              = 10;                                
    /**
     * Length of the timeout in one-second ticks, so 30 gives about 30 seconds.
     */
    private int                     mTimeOut            = 30;                                
    /**
     * Last countdown task scheduled by count. Cancelling goes through mTimer, not through this
     * field.
     */
    private TimerTask               countTask           = null;                              
    /**
     * Remaining one-second ticks before a debounced autoSync fires. It goes back to 30 on every
     * new call, when the timer fires and when it is cancelled.
     */
    private int                     mTimeAutoSync       = 30;
    /**
     * The single scheduled handle shared by the timeout countdown and the debounce timer.
     * cancelCount and cancelCountSync each cancel whichever of the two was scheduled last.
     */
    private ScheduledFuture<?>      mTimer              = null;
    /**
     * Last debounce task scheduled by the two-argument autoSync.
     */
    private TimerTask               mTimerTask;                                
    /**
     * Type passed to the most recent debounced autoSync call. A later call with a different type
     * syncs this one first, so it is not lost when the timer restarts.
     */
    private CldFavorites.SynchType  mLastSyncType;                                

    /**
     * The instance is created and the engine listener registered in the same step, so sync results
     * are received only after getInstance has run at least once.
     */
    public static CldFavoritesSync getInstance() {
        if (mCldSynchUtil == null) {
            mCldSynchUtil = new CldFavoritesSync();
            mEngineMsgListener = new CldEngineMsgListener();
            CldEngine.getInstance().registEngineListener(mEngineMsgListener);
        }
        return mCldSynchUtil;
    }

    /**
     * Replaces the static listener. Passing null stops both manual syncs and status callbacks.
     */
    public void setOnSyncListener(OnSyncListener onSyncListener) {
        mOnSyncListener = onSyncListener;
    }

    
    /**
     * This restarts the timeout countdown. It ticks every 1000 ms from 30 down to 1, and on the
     * tick after that calls synchTimeOut, about 30 s after start with mTimeOut 30. It then stops
     * counting, so it fires at most once until count runs again.
     */
    private void count() {
        mCount = mTimeOut;
        // Cancels whatever mTimer holds, including a pending debounce timer, before the new
        // countdown takes its place.
        cancelCount();
        mTimer = CldTask.schedule(countTask = new TimerTask() {
            public void run() {
                if (mCount == 1) {
                    synchTimeOut();
                    // Setting 0 here keeps mCount from ever equalling 1 again, so synchTimeOut is
                    // not called twice; later ticks only go on decrementing below zero.
                    mCount = 0;
                } else {
                    mCount--;
                }
            }
        }, 1000, 1000);
    }
    
    private void cancelCount() {
        if (mTimer != null) {
            // cancel(false) lets a tick that is already running finish. The count is then restored
            // so the next count starts from mTimeOut.
            mTimer.cancel(false);
            mTimer = null;
        }
        mCount = mTimeOut;
    }
    
    

    /**
     * 同步超时后的处理
     */
    private void synchTimeOut() {
        // The test is true when address or route has finished. A manual sync ends in success only
        // when both success flags are already set. Every other case marks both finished and, for a
        // manual sync, cancels the countdown, clears the flags and reports SYNC_OTHER_RESULT.
        // Example: a manual SYNCH_ADDRESS sync whose callback never came leaves both finish flags
        // false, so the outer else branch reports SYNC_OTHER_RESULT.
        if (!(!isFinishSynchAddress && !isFinishSynchedRoute)) {
            if (isSuccessSynchAddress && isSuccessSynchRoute) {//同步成功
                // Marking both finished also lets the next autoSync pass its in-progress check
                // after an automatic sync times out, even though no callback is sent for it.
                isFinishSynchAddress = true;
                isFinishSynchedRoute = true;
                if (synchingFlag == 1) {
                    sendSynchSuccessMsg();
                }
            } else {
                isFinishSynchAddress = true;
                isFinishSynchedRoute = true;
                if (synchingFlag == 1) {
                    cancelCount();
                    synchingFlag = 0;
                    isSuccessSynchAddress = false;
                    isSuccessSynchRoute = false;
                    notifyStatus(SyncError.SYNC_OTHER_RESULT);
                }
            }
        } else {
            isFinishSynchAddress = true;
            isFinishSynchedRoute = true;
            if (synchingFlag == 1) {
                cancelCount();
                synchingFlag = 0;
                isSuccessSynchAddress = false;
                isSuccessSynchRoute = false;
                notifyStatus(SyncError.SYNC_OTHER_RESULT);
            }
        }
    }

    /**
     * 手动同步，网络请求等待超时时长开始倒计时
     */
    public void manualSync(final CldFavorites.SynchType mType) {
        // Stored before any check, so a late result from an earlier sync is judged against this
        // type even when this request is refused.
        mCurrentSynchType = mType;
        // With no listener nobody would see the outcome, so the request is dropped.
        if (mOnSyncListener ==null){
        	return ;
        }
        if (CldPhoneNet.isNetConnected() && CldKDecoupAPI.getInstance() != null) {
            final CldKDecoupAPI.CldLoginStatus mCldLoginStatus = CldKDecoupAPI.getInstance().getLoginStatus();
            CldLog.p("manualSync  mCldLoginStatus = " + mCldLoginStatus);
            // While a login is in progress the sync is refused. The countdown is cancelled and
            // address and route are marked finished, so a later request is not blocked.
            if (CldKDecoupAPI.CldLoginStatus.LOGIN_DOING == mCldLoginStatus) {
                cancelCount();
                isFinishSynchAddress = true;
                isFinishSynchedRoute = true;
                notifyStatus(SyncError.SYNC_LOGINING);
                return;
            }
            final boolean islogin = CldKDecoupAPI.getInstance().isLogined();
            CldLog.p("dealSynch--isLogin--" + islogin);
            // A logged-out user gets SYNC_NO_LOGIN, and no flag changes.
            if (!islogin) { //未登录
                notifyStatus(SyncError.SYNC_NO_LOGIN);
            } else {
                // CldFavorites.sync runs on a background task, so manualSync returns before the
                // request is sent. The flags below change on that task.
                CldTask.execute(new Runnable() {
					
					@Override
					public void run() {
						boolean flag = CldFavorites.sync(mCurrentSynchType);
		                // Only an accepted request arms the timeout and clears every finish and
		                // success flag. synchFinish then waits for a fresh result from each
		                // category the type covers.
		                if(flag){
		                	count();// 超时计时器
		                    isSuccessSynchRoute = false;
		                    isSuccessSynchAddress = false;
		                    isSuccessSynchCollectionMap = false;
		                    isSuccessSynchMapPoi= false;
		                    isSuccessSynchShareMap= false;
		                    isFinishSynchAddress = false;
		                    isFinishSynchedRoute = false;
		                    isFinishSynchedCollectionMap = false;
		                    isFinishSynchedMapPoi = false;
		                    isFinishSynchedShareMap = false;
		                    isFinishSynchedCollectionMap = false;
		                    isFinishSynchedMapPoi = false;
		                    isFinishSynchedShareMap = false;
		                    
		                    synchingFlag = 1;
		                }else{
		                    // On refusal, address and route are marked finished so autoSync is not
		                    // held back. synchingFlag 0 also keeps any stray engine result from
		                    // reaching the listener.
		                    synchingFlag = 0;
		                    isFinishSynchAddress = true;
		                    isFinishSynchedRoute = true;
		                    isSuccessSynchCollectionMap = true;
		                    isSuccessSynchMapPoi= true;
		                    isSuccessSynchShareMap= true;
		                    isSuccessSynchRoute = false;
		                    isSuccessSynchAddress = false;
		                }
					}
				});
                

            }
        } else {
            // Covers both a missing network and a missing login API instance.
            notifyStatus(SyncError.SYNC_NET_EXCEPTION);
        }
    }

    /**
     * Overrides the mode set by manualSync or autoSync. For example, 0 silences the remaining
     * results and the timeout of a running sync, although a full success still saves the sync
     * time.
     */
    public void setSynchingFlag(int synchingFlag) {
        this.synchingFlag = synchingFlag;
    }

    /**
     * 自动同步
     */
    public void autoSync(final CldFavorites.SynchType  mSynchType) {
        CldLog.p("autoSync 自动同步");
        // Cancels whatever mTimer holds, whether a pending debounce or a running countdown, before
        // any check is made.
        cancelCountSync();
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                // While an address or route result is still outstanding, this request does nothing
                // and is not retried.
                if (!isFinishSynchAddress || !isFinishSynchedRoute) {
                    return;
                }
                if (isAutomaticSynch()) { // 满足自动同步的条件  
                    // 开始自动同步
                    count();// 超时计时器
                    isSuccessSynchRoute = false;
                    isSuccessSynchAddress = false;
                    isSuccessSynchCollectionMap = false;
                    isSuccessSynchMapPoi= false;
                    isSuccessSynchShareMap= false;
                    mCurrentSynchType = mSynchType;
                    boolean flag = CldFavorites.sync(mSynchType);
                    if(flag){
                    	// synchingFlag 2 keeps synchFinish and synchTimeOut from notifying the
                    	// listener. A full success still saves the sync time.
                    	synchingFlag = 2;
                    }else{
                    	synchingFlag=0;
                    }
                    
                    
                }
            }
        });
    }
    

    /**
     * 是否满足自动同步的条件
     */
    private boolean isAutomaticSynch() {
        // All five conditions must hold. With the Wi-Fi-only setting on, a mobile-data connection
        // returns false; with it off, any connection passes.
        return CldPhoneNet.isNetConnected() &&
                CldFavorSetting.isAutoSyncKCloud() &&
                CldKDecoupAPI.getInstance() != null &&
                CldKDecoupAPI.getInstance().isLogined() &&
                (!CldFavorSetting.isAutoSyncForWifi() || isWifiConnected());
    }



    /**
     * 获取上次同步时间
     */
    public String getSynchTime(String value) {
        String userName = "";
        // Without the login API the key becomes just synchTime, which saveSynchTime never writes,
        // because it needs a non-empty login name.
        if (CldKDecoupAPI.getInstance() !=null){
        	userName = CldKDecoupAPI.getInstance().getLoginname();
        }
        
        // The key is the login name followed by synchTime, matching saveSynchTime. value is
        // returned when nothing is stored, and a null or empty result becomes an empty string.
        String synchTime_ = CldSetting.getString(userName + "synchTime", value);
        String result = synchTime_;
        if (result == null || result.length() <= 0) {
            result = "";
        }
        System.out.println("getSynchTime---userName---"+userName);
        System.out.println("getSynchTime---synchTime_---"+synchTime_);
        return result;
    }

    /**
     * 保存上次同步时间
     */
    private void saveSynchTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        // The stored text is the fixed prefix followed by the local time in yyyy-MM-dd HH:mm:ss
        // form. getSynchTime therefore returns a string ready to show, not a bare timestamp.
        String str = formatter.format(curDate);
        String timeStr = "上次同步时间：" + str;
        String userName = "";
        if (CldKDecoupAPI.getInstance() !=null){
        	userName = CldKDecoupAPI.getInstance().getLoginname();
        }
        System.out.println("setSynchTimesetSynchTime---userName---"+userName);
        System.out.println("setSynchTimesetSynchTime---timeStr---"+timeStr);
        // Nothing is stored for an empty or null login name, so a guest sync leaves no time
        // behind.
        if(userName != null && userName.length() > 0){
        	CldSetting.put(userName + "synchTime", timeStr);
        }
    }
    

    /**
     * synchIndex is the position chosen by CldEngineMsgListener. The codes below are the same
     * category values the listener matches in msgWPrm, so the status read is always that of the
     * category that reported. An index outside 0 to 4 keeps code 1 and an empty label.
     */
    private void synchFinish(int synchIndex) {
        HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
        String synchStr = "";
        int synchType = 1;
        if (synchIndex == 0) {// 我的收藏地址
            synchType = 1;
            synchStr = "地址";
        } else if (synchIndex == 1) {// 我的收藏路线
            synchType = 32;
            synchStr = "路线";
        } else if (synchIndex == 2) {// 创建共享的地图点 
            synchType = 32768;
            synchStr = "创建的地图POI";
        } else if (synchIndex == 3) {//收藏共享地图
            synchType = 16384;
            synchStr = "收藏的地图";
        } else if (synchIndex == 4) {//创建共享地图 
            synchType = 8192;
            synchStr = "创建的地图";
        }

        HPDefine.HPLongResult out_lpDownload = new HPDefine.HPLongResult();
        HPDefine.HPLongResult out_lpUpload = new HPDefine.HPLongResult();
        // Fills in the download and upload status for that category. Both equal to 0 counts as
        // success; anything else is a failure.
        hpSysEnv.getCommonAPI().getKCloudUpdatingStatus(synchType, out_lpDownload, out_lpUpload);
        String str ="我的收藏同步完成返回 --synchStr = "+synchStr+"--out_lpDownload.getData() ="+out_lpDownload.getData()+"--out_lpUpload.getData() = "+ out_lpUpload.getData();
        CldLog.p(str);
        // In E mode the same line is also appended to favorsync.text under the app log directory.
        if (CldNvBaseEnv.isEMode()) {
            CldLog.logToFile(getTestSyncFile(), str);
        }
        // In the single-type modes only the matching index counts, and a result from any other
        // category is ignored.
        switch (mCurrentSynchType) {
            
        case SYNCH_ADDRESS:
                if (synchIndex == 0) {
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        // A single-category sync ends with one result, so both address and route
                        // are marked finished, which is what autoSync and synchTimeOut check.
                        isFinishSynchAddress = true;
                        isFinishSynchedRoute = true;
                        isSuccessSynchAddress = true;
                        // The time is saved for automatic and manual syncs alike. Only a manual
                        // sync goes on to correct names and report success.
                        saveSynchTime();
                        
                        if(synchingFlag==1){//手动同步
                            sendSynchSuccessMsg();
                        }
                    } else {
                        if(synchingFlag==1){//手动同步
                            manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                        }else if(synchingFlag==2){//自动同步
                            isFinishSynchAddress = true;
                            isFinishSynchedRoute = true;
                            isSuccessSynchAddress = false;
                        }
                    }
                }
                break; 
        case SYNCH_ROUTE:
                if (synchIndex == 1) {
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        isFinishSynchAddress = true;
                        isFinishSynchedRoute = true;
                        isSuccessSynchRoute = true;
                        saveSynchTime();
                        if(synchingFlag==1){//手动同步
                            sendSynchSuccessMsg();
                        }
                    } else {
                        if(synchingFlag==1){//手动同步
                            manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                        }else if(synchingFlag==2){//自动同步
                            isFinishSynchAddress = true;
                            isFinishSynchedRoute = true;
                            isSuccessSynchRoute = false;
                        }
                    }
                }
                break; 
        case SYNCH_ADDRESS_AND_ROUTE:
                if (synchIndex == 0) {// 我的收藏地址
                    // Each result marks only its own category. The outcome is decided when the
                    // second of the two arrives, in either order. Example: the address returns a
                    // non-zero download status first and the route succeeds later. After the route
                    // result both are finished but address success is false, so a manual sync goes
                    // to manualSynchSynchFail with the route's results.
                    isFinishSynchAddress = true;
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        isSuccessSynchAddress = true;
                    } else {
                        // A download result of 37 is kept in isOverFlow, so the final report can
                        // be SYNC_OVERFLOW even when a different category completes the sync.
                        if(out_lpDownload.getData() ==37){
                            isOverFlow = true;
                        }
                        isSuccessSynchAddress = false;
                    }
                    if (isFinishSynchAddress && isFinishSynchedRoute) {
                        if (isSuccessSynchAddress && isSuccessSynchRoute) {//同步成功
                            saveSynchTime();
                            if(synchingFlag==1){//手动同步
                            	sendSynchSuccessMsg();
                            }
                        } else {
                            if(synchingFlag==1){//手动同步
                                manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                            }
                        }
                    }
                } else {// 我的收藏路线
                    isFinishSynchedRoute = true;
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        isSuccessSynchRoute = true;
                    } else {
                        if(out_lpDownload.getData() ==37){
                            isOverFlow = true;
                        }
                        isSuccessSynchRoute = false;
                    }
                    if (isFinishSynchAddress && isFinishSynchedRoute) {
                        if (isSuccessSynchAddress && isSuccessSynchRoute) {//同步成功
                            saveSynchTime();
                            if(synchingFlag==1){//手动同步
                            	sendSynchSuccessMsg();
                            }
                        } else {
                            if(synchingFlag==1){//手动同步
                                manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                            }
                        }
                    }
                }
                break; 
        case SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP:
                // Same pattern over five categories: the decision waits until all five finish
                // flags are true, and success needs all five success flags true.
                if (synchIndex == 0) {// 我的收藏地址
                    isFinishSynchAddress = true;
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        isSuccessSynchAddress = true;
                    } else {
                        if(out_lpDownload.getData() ==37){
                            isOverFlow = true;
                        }
                        isSuccessSynchAddress = false;
                    }
                    if (isFinishSynchAddress && isFinishSynchedRoute && isFinishSynchedCollectionMap &&
                    		isFinishSynchedShareMap && isFinishSynchedMapPoi) {
                        if (isSuccessSynchAddress && isSuccessSynchRoute &&isSuccessSynchMapPoi && 
                        		isSuccessSynchCollectionMap && isSuccessSynchShareMap) {//同步成功
                            saveSynchTime();
                            if(synchingFlag==1){//手动同步
                            	sendSynchSuccessMsg();
                            }
                        } else {
                            if(synchingFlag==1){//手动同步
                                manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                            }
                        }
                    }
                } else if(synchIndex == 1){// 我的收藏路线
                    isFinishSynchedRoute = true;
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        isSuccessSynchRoute = true;
                    } else {
                        if(out_lpDownload.getData() ==37){
                            isOverFlow = true;
                        }
                        isSuccessSynchRoute = false;
                    }
                    if (isFinishSynchAddress && isFinishSynchedRoute && isFinishSynchedCollectionMap&&
                    		isFinishSynchedShareMap && isFinishSynchedMapPoi) {
                        if (isSuccessSynchAddress && isSuccessSynchRoute && isSuccessSynchMapPoi && 
                        		isSuccessSynchCollectionMap && isSuccessSynchShareMap) {//同步成功
                            saveSynchTime();
                            if(synchingFlag==1){//手动同步
                            	sendSynchSuccessMsg();
                            }
                        } else {
                            if(synchingFlag==1){//手动同步
                                manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                            }
                        }
                    }
                }else if(synchIndex == 2){// 创建共享的地图点 
                    // Index 2 updates the map-point pair of flags. The completion and success
                    // tests are identical in every branch of this mode.
                    isFinishSynchedMapPoi = true;
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        isSuccessSynchMapPoi = true;
                    } else {
                        if(out_lpDownload.getData() ==37){
                            isOverFlow = true;
                        }
                        isSuccessSynchMapPoi = false;
                    }
                    if (isFinishSynchAddress && isFinishSynchedRoute && isFinishSynchedCollectionMap&&
                    		isFinishSynchedShareMap && isFinishSynchedMapPoi) {
                        if (isSuccessSynchAddress && isSuccessSynchRoute && isSuccessSynchMapPoi && 
                        		isSuccessSynchCollectionMap && isSuccessSynchShareMap) {//同步成功
                            saveSynchTime();
                            if(synchingFlag==1){//手动同步
                            	sendSynchSuccessMsg();
                            }
                        } else {
                            if(synchingFlag==1){//手动同步
                                manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                            }
                        }
                    }
                }else if(synchIndex == 3){// 收藏的地图
                    isFinishSynchedCollectionMap = true;
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        isSuccessSynchCollectionMap = true;
                    } else {
                        if(out_lpDownload.getData() ==37){
                            isOverFlow = true;
                        }
                        isSuccessSynchCollectionMap = false;
                    }
                    if (isFinishSynchAddress && isFinishSynchedRoute && isFinishSynchedCollectionMap&&
                    		isFinishSynchedShareMap && isFinishSynchedMapPoi) {
                        if (isSuccessSynchAddress && isSuccessSynchRoute && isSuccessSynchMapPoi && 
                        		isSuccessSynchCollectionMap && isSuccessSynchShareMap) {//同步成功
                            saveSynchTime();
                            if(synchingFlag==1){//手动同步
                            	sendSynchSuccessMsg();
                            }
                        } else {
                            if(synchingFlag==1){//手动同步
                                manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                            }
                        }
                    }
                }else if(synchIndex == 4){// 创建的地图
                    // Index 4 updates the created-map pair. Whichever of the five categories
                    // reports last is the one that triggers the save or the failure report.
                    isFinishSynchedShareMap = true;
                    if (out_lpDownload.getData() == 0 && out_lpUpload.getData() == 0) {
                        isSuccessSynchShareMap = true;
                    } else {
                        if(out_lpDownload.getData() ==37){
                            isOverFlow = true;
                        }
                        isSuccessSynchShareMap = false;
                    }
                    if (isFinishSynchAddress && isFinishSynchedRoute && isFinishSynchedCollectionMap&&
                    		isFinishSynchedShareMap && isFinishSynchedMapPoi) {
                        if (isSuccessSynchAddress && isSuccessSynchRoute && isSuccessSynchMapPoi && 
                        		isSuccessSynchCollectionMap && isSuccessSynchShareMap) {//同步成功
                            saveSynchTime();
                            if(synchingFlag==1){//手动同步
                            	sendSynchSuccessMsg();
                            }
                        } else {
                            if(synchingFlag==1){//手动同步
                                manualSynchSynchFail(out_lpDownload.getData(),out_lpUpload.getData(),synchIndex);
                            }
                        }
                    }
                }
                break; 
        }
    }
    
    private void sendSynchSuccessMsg() {
        // The timeout is stopped first so it cannot report a failure after success.
        // correctFavoritesData then ends with SYNC_SUCCESS.
        cancelCount();
        correctFavoritesData();
    }

    private void manualSynchSynchFail(int downloadResult,int uploafResult,int synchIndex) {
        // Every path cancels the timeout first. A 501 in either result is handled before the type
        // switch, whatever the type: all flags are reset, the login session is invalidated and
        // SYNC_LOGIN_SQUEEZED is reported.
        cancelCount();
        CldLog.p(" manualSynchSynchFail  downloadResult ="+downloadResult+"--uploadResult="+uploafResult);
        if (downloadResult == 501||uploafResult == 501) {
            isFinishSynchAddress = true;
            isFinishSynchedRoute = true;
            isSuccessSynchAddress = false;
            isSuccessSynchRoute = false;
            isSuccessSynchCollectionMap =false;
            isSuccessSynchMapPoi = false;
            isSuccessSynchShareMap= false;
            if(CldKDecoupAPI.getInstance() != null){
            	CldKDecoupAPI.getInstance().sessionInvalid(501, 100);
            }
            notifyStatus(SyncError.SYNC_LOGIN_SQUEEZED);
        } else {
            // The single-type modes report at once: SYNC_OVERFLOW for a download result of 37 and
            // SYNC_OTHER_RESULT for anything else.
            switch (mCurrentSynchType) {
            case SYNCH_ADDRESS:
                 if (synchIndex == 0) {
                        isFinishSynchAddress = true;
                        isFinishSynchedRoute = true;
                        isSuccessSynchAddress = false;
                        if(downloadResult ==37){
                            notifyStatus(SyncError.SYNC_OVERFLOW);
                        }else{
                            notifyStatus(SyncError.SYNC_OTHER_RESULT);
                        }
                   }
                 break; 
            case SYNCH_ROUTE:
                    if (synchIndex == 1) {
                        isFinishSynchedRoute = true;
                        isFinishSynchAddress = true;
                        isSuccessSynchRoute = false;
                        if(downloadResult ==37){
                            notifyStatus(SyncError.SYNC_OVERFLOW);
                        }else{
                            notifyStatus(SyncError.SYNC_OTHER_RESULT);
                        }
                    }
                    break; 
            // In the combined modes the calling category is marked finished and failed again. The
            // report goes out only when every covered category has finished, and it is
            // SYNC_OVERFLOW when this download result is 37 or an earlier category set isOverFlow.
            case SYNCH_ADDRESS_AND_ROUTE:
                if (synchIndex == 0) {// 我的收藏地址
                    isFinishSynchAddress = true;
                    isSuccessSynchAddress = false;
                } else if(synchIndex == 1){// 我的收藏路线
                    isFinishSynchedRoute = true;
                    isSuccessSynchRoute = false;
                }
                if (isFinishSynchAddress && isFinishSynchedRoute) {
                    if (isSuccessSynchAddress && isSuccessSynchRoute) {//同步成功
                          notifyStatus(SyncError.SYNC_SUCCESS);
                    } else {
                        if(downloadResult ==37 || isOverFlow){
                            notifyStatus(SyncError.SYNC_OVERFLOW);
                        }else{
                            notifyStatus(SyncError.SYNC_OTHER_RESULT);
                        }
                    }
                }
                break; 
            case SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP:
                if (synchIndex == 0) {// 我的收藏地址
                    isFinishSynchAddress = true;
                    isSuccessSynchAddress = false;
                } else if(synchIndex == 1){// 我的收藏路线
                    isFinishSynchedRoute = true;
                    isSuccessSynchRoute = false;
                }else if(synchIndex == 2){// 创建共享的地图点 
                    isFinishSynchedMapPoi = true;
                    isSuccessSynchMapPoi = false;
                }else if(synchIndex == 3){// 收藏的地图
                    isFinishSynchedCollectionMap = true;
                    isSuccessSynchCollectionMap = false;
                }else if(synchIndex == 4){// 创建的地图
                    isFinishSynchedShareMap = true;
                    isSuccessSynchShareMap = false;
                }
                if (isFinishSynchAddress && isFinishSynchedRoute && isFinishSynchedCollectionMap &&
                		isFinishSynchedMapPoi&& isFinishSynchedShareMap) {
                    if (isSuccessSynchAddress && isSuccessSynchRoute && isSuccessSynchCollectionMap &&
                    		isSuccessSynchMapPoi&& isSuccessSynchShareMap) {//同步成功
                          notifyStatus(SyncError.SYNC_SUCCESS);
                    } else {
                        if(downloadResult ==37 || isOverFlow){
                            notifyStatus(SyncError.SYNC_OVERFLOW);
                        }else{
                            notifyStatus(SyncError.SYNC_OTHER_RESULT);
                        }
                    }
                }
                break; 
            }
         }
    }
    
    /**
     * 路径同步
     */
    public void switchCollectDataDir() {
        // kuid stays 0 when the login API is absent.
        long kuid = 0;
        if (CldKDecoupAPI.getInstance() !=null){
        	kuid = CldKDecoupAPI.getInstance().getKuid();
        }
        String addressFileCode = "0";
        int type  = 1;
        // A logged-in user gets the directory named after kuid (type 0); anyone else gets the
        // shared directory named 0 (type 1). Example: kuid 12345 gives the user parameter path
        // plus /12345, while a guest gets the path plus /0.
        if(CldKDecoupAPI.getInstance() != null && CldKDecoupAPI.getInstance().isLogined()){
            addressFileCode = kuid + "";
            type  = 0;  
        }
        String addressFilePath = CldNvBaseEnv.getUserParamFilePath() + "/" + addressFileCode;
        String defaultFilePath = CldNvBaseEnv.getUserParamFilePath() + "/" + "0";
        System.out.println("switchAddressFileswitchAddressFile11111");
        HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
        HPParamsAPI paramsAPI = hpSysEnv.getParamsAPI();
        HPAddressBookAPI addrBookAPI = hpSysEnv.getAddrBookAPI();
        HPOffenUsedAPI offenUsedAPI = hpSysEnv.getOffenUsedAPI();
        HPCustomCameraAPI customCameraAPI = hpSysEnv.getCustomCameraAPI();
        HPHistoryPositionAPI historyPositionAPI = hpSysEnv.getHistoryPositionAPI();
        HPHistoryTrackAPI historyTrackAPI = hpSysEnv.getHistoryTrackAPI();
        HPItineraryAPI itineraryAPI = hpSysEnv.getItineraryAPI();
        HPSubscribeAPI subscribeAPI = hpSysEnv.getSubscribeAPI();
        HPShareMapAPI shareMapAPI = hpSysEnv.getShareMapAPI();
        HPCharactPoiAPI charactPoiAPI = hpSysEnv.getCharactPoiAPI();


        File defautFavorite = new File(defaultFilePath);
        File addressFavorite = new File(addressFilePath);
        
        // Both directories must exist before the engine is pointed at one. The guest directory
        // must also exist on login, because it is the merge source.
        if (type == 0) {
            if (!defautFavorite.exists()) {
                defautFavorite.mkdirs();
            }
            if (!addressFavorite.exists()) {
                addressFavorite.mkdirs();
            }
        } else {
            if (!defautFavorite.exists()) {
                defautFavorite.mkdirs();
            }
        }

        if (type != 0) {
            if (!defautFavorite.exists()) {
                defautFavorite.mkdirs();
            }
            // resetPath moves the engine's parameter storage to the chosen directory. The reload
            // calls below must come after it, so that every module reads that directory's data.
            paramsAPI.resetPath(defaultFilePath);
        } else {
            if (!defautFavorite.exists()) {
                defautFavorite.mkdirs();
            }
            if (!addressFavorite.exists()) {
                addressFavorite.mkdirs();
            }
            paramsAPI.resetPath(addressFilePath);
        }
        
        addrBookAPI.reload();
        itineraryAPI.reload();
        offenUsedAPI.reload();
        customCameraAPI.reload();
        historyPositionAPI.reload();
        historyTrackAPI.reload();
        subscribeAPI.reload();
        shareMapAPI.reload();
        shareMapAPI.reloadCollect();
        charactPoiAPI.reload();
        charactPoiAPI.reloadCollect();
        // Merges the guest files into the account data that was just loaded, saves it, then
        // deletes each guest file that merged so the same guest data is not merged again on the
        // next login.
        if (type == 0) { // 帐号登录   融合数据
            fusionData(defaultFilePath + "/AddrParams.cld", defaultFilePath + "/RPRouteSchemeParams.cld",
                    defaultFilePath + "/OffenUsedParams.cld",defaultFilePath + "/HisPositionParams.cld",
                    defaultFilePath + "/TmcSubscribeParams.cld",defaultFilePath + "/MyShareMapParams.cld",
                    defaultFilePath + "/CoShareMapParams.cld",defaultFilePath + "/MyCharactPoiParams.cld",
                    defaultFilePath + "/CoCharactPoiParams.cld"
                    );
            CldLog.p(" switchCollectDataDir 帐号登录  defaultFilePath ="+ defaultFilePath+"---addressPath = "+addressFilePath);
            // When the previous session was a guest (lastUserId 0), the guest directory is also
            // copied into the account directory after the merge, so guest files that merged and
            // were deleted are not copied. The copy runs after the reloads above.
            if( CldSetting.getLong("lastUserId", 0) == 0){  //以前默认用户登录登录
                CldDirectory.copyDir(defaultFilePath, addressFilePath);
            }
        } else {
            // On logout the last account's directory is copied into the guest directory, so the
            // guest keeps that account's data. This copy also runs after the reloads.
            if( CldSetting.getLong("lastUserId", 0) != 0) 
                CldDirectory.copyDir(CldNvBaseEnv.getUserParamFilePath() + "/" + CldSetting.getLong("lastUserId", 0), defaultFilePath);
        }
        
        // lastUserId records who used the data last: 0 for a guest or the kuid for an account. The
        // next call reads it to choose the copy direction. Example: a guest who logs in as 12345
        // copies 0 into 12345 and stores 12345; logging out then copies 12345 into 0 and stores 0.
        if (type != 0) {
            CldSetting.put("lastUserId", (long) 0);
        } else {
            CldSetting.put("lastUserId", kuid);
        }
        
        // Marking address and route finished lets autoSync start on the new directory even if a
        // sync on the old one never reported back.
        isFinishSynchAddress = true;
        isFinishSynchedRoute = true;
    }

    private void fusionData(String addrPath, String itineraryPath,String offeUsedPath,String hisPositionPath,String tmcSubscribePath,
            String myShareMapPath,String coShareMapPth,String myCharactPth,String coCharactPth) {
        HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookAPI= hpSysEnv.getAddrBookAPI();
        HPItineraryAPI itineraryAPI = hpSysEnv.getItineraryAPI();
        HPOffenUsedAPI  offenUsedAPI = hpSysEnv.getOffenUsedAPI();
        HPHistoryPositionAPI historyPositionAPI = hpSysEnv.getHistoryPositionAPI();
        HPSubscribeAPI subscribeAPI = hpSysEnv.getSubscribeAPI();
        HPShareMapAPI shareMapAPI = hpSysEnv.getShareMapAPI();
        HPCharactPoiAPI charactPoiAPI = hpSysEnv.getCharactPoiAPI();

        
        // Each update call applies one guest file to the data the module has just loaded from the
        // account directory. The result code decides below whether that file is deleted.
        int addrResult = addrBookAPI.update(addrPath, -1);
        int itineraryResult = itineraryAPI.update(itineraryPath, -1);
        int offenResult = offenUsedAPI.update(offeUsedPath,-1);
        int hispositionResult = historyPositionAPI.update(hisPositionPath,-1);
        int subscribeResult = subscribeAPI.update(tmcSubscribePath,-1);
        int coShareResult = shareMapAPI.updateCollect(coShareMapPth,-1);
        int myCharactResult = charactPoiAPI.update(myCharactPth,-1);
        int coCharactResult = charactPoiAPI.updateCollect(coCharactPth,-1);
        
        CldLog.p("fusionData addressPath =" + addrPath + "--routePath =" + itineraryPath
                + "--addressUpdate=" + addrResult + "--routeUpdate=" + itineraryResult);
        
        CldLog.p("fusionData offenUsedPath =" + offeUsedPath + "--hispositionPath=" + hisPositionPath
                + "--offenResult=" + offenResult + "--positionResult=" + hispositionResult);
        
        CldLog.p("fusionData subscribeResult =" + subscribeResult + "--subscribeResult=" + subscribeResult);
        // Every module is saved before CldBlockSubApi.autoSync runs and before any guest file is
        // deleted.
        addrBookAPI.save();
        itineraryAPI.save();
        offenUsedAPI.save();
        historyPositionAPI.save();
        subscribeAPI.save();
        shareMapAPI.save();
        charactPoiAPI.save();
        CldBlockSubApi.getInstance().autoSync();
        File addrFile = new File(addrPath);
        File itineraryFile = new File(itineraryPath);
        File offenFile = new File(offeUsedPath);
        File hisPositionFile = new File(hisPositionPath);
        File subscFile = new File(tmcSubscribePath);
        File myShareFile = new File(myShareMapPath);
        File coShareFile = new File(coShareMapPth);
        File myCharactFile = new File(myCharactPth);
        File coCharactFile = new File(coCharactPth);
        // A source file is deleted only when its update succeeded (0), so one that failed is merged
        // again at the next login.
        if (addrResult == 0 && addrFile.exists()) {
            addrFile.delete();
        }
        if (itineraryResult == 0 && itineraryFile.exists()) {
            itineraryFile.delete();
        }
        if (offenResult == 0 && offenFile.exists()) {
            offenFile.delete();
        }
        if (hispositionResult == 0 && hisPositionFile.exists()) {
            hisPositionFile.delete();
        }
        if (subscribeResult == 0 && subscFile.exists()) {
            subscFile.delete();
        }
        if (myShareFile.exists()) {
            myShareFile.delete();
        }
        if (coShareResult == 0 && coShareFile.exists()) {
            coShareFile.delete();
        }
        if (myCharactResult == 0 && myCharactFile.exists()) {
            myCharactFile.delete();
        }
        if (coCharactResult == 0 && coCharactFile.exists()) {
            coCharactFile.delete();
        }
        // Only logs the favorite POI count; the value is not used further.
        int count = FavoriteManager.getInstance().getAllFavPoisCount();
        CldLog.p("地址簿的个数 count ="+count);
        
    }

    /**
     * 是否通过wifi连接网络
     */
    private boolean isWifiConnected() {
        return CldPhoneNet.isWifiConnected();
    }
    
    private String getTestSyncFile(){
        // Target of the E-mode sync log that synchFinish writes.
        return CldNvBaseEnv.getAppLogFilePath() + "/" +"favorsync.text";
    }

    private void correctFavoritesData() {
        // Only the address and route types are corrected. The share-map type and any other type
        // skip correction but still report SYNC_SUCCESS.
        switch (mCurrentSynchType) {
        case SYNCH_ADDRESS:
            correctAddress();
          break;
        case SYNCH_ROUTE:
            correctRoute();
          break;
        case SYNCH_ADDRESS_AND_ROUTE:
            correctAddress();
            correctRoute();
            break;
      default:
          break;
        }
        
        notifyStatus(SyncError.SYNC_SUCCESS);
    }
    
    private void correctAddress() {
        HPAddressBookAPI addrBookApi = CldNvBaseEnv.getHpSysEnv().getAddrBookAPI();
        // search with these arguments returns the number of entries, which are then read by index
        // from 0 to count minus 1. An entry is written back only when formatName changed its name
        // or its user name. The book is saved once at the end, even when nothing changed.
        int count = addrBookApi.search(-1, "", 0, null);//地址簿所有地址
        for (int i = 0; i < count; i++) {
            HPAddressBookAPI.HPAddressBookItem mHpAddressBookItem = new HPAddressBookAPI.HPAddressBookItem();
            addrBookApi.getItem(i, mHpAddressBookItem);
            boolean update = false;
            String tempUiName = mHpAddressBookItem.uiName;
            String correctUiName =  CldFavoriteUtil.formatName(tempUiName);
            if(!correctUiName.equals(tempUiName)){
                mHpAddressBookItem.uiName = correctUiName;
                update = true;
            }
            String tempAlisaUiName = mHpAddressBookItem.uiUserName;
            String correctAlisaUiName =  CldFavoriteUtil.formatName(tempAlisaUiName);
            if(!correctAlisaUiName.equals(tempAlisaUiName)){
                mHpAddressBookItem.uiUserName = correctAlisaUiName;
                update = true;
            }
            if (update) {
                addrBookApi.setItem(i, mHpAddressBookItem);
            }
        }
        addrBookApi.save();
    }
    
    private void correctRoute() {
        HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
        HPAddressBookAPI addrBookApi = hpSysEnv.getAddrBookAPI();
        HPItineraryAPI itineraryAPI = hpSysEnv.getItineraryAPI();
        int itineraryCount = itineraryAPI.getCount();
        // Each itinerary gets the same check: the route name, start, destination and first pass
        // point go through formatName. A changed position is stored back through its setter before
        // setItem, and the list is saved once after the loop.
        for (int itIndex = 0; itIndex < itineraryCount; itIndex++) {
            HPItineraryAPI.HPItineraryItem hpItineraryItem = new HPItineraryAPI.HPItineraryItem();
            itineraryAPI.getItem((short) itIndex, hpItineraryItem);
            String route = hpItineraryItem.uiName;
            HPItineraryAPI.HPItineraryPosition startPosition = hpItineraryItem.gettStart();
            HPItineraryAPI.HPItineraryPosition destPosition = hpItineraryItem.gettDest();
            HPItineraryAPI.HPItineraryPosition[] passPosition = hpItineraryItem.getPtPass();
            
            boolean update = false;
            String tempUiRoute = route;
            String correctUiRoute = CldFavoriteUtil.formatName(tempUiRoute);
            if (!correctUiRoute.equals(tempUiRoute)) {
                hpItineraryItem.uiName = correctUiRoute;
                update = true;
            }
            
            String tempStartName = startPosition.uiName;
            String correctStartName = CldFavoriteUtil.formatName(tempStartName);
            if (!correctStartName.equals(tempStartName)) {
                startPosition.uiName = correctStartName;
                hpItineraryItem.settStart(startPosition);
                update = true;
            }
            
            String tempDestName = destPosition.uiName;
            String correctDestName = CldFavoriteUtil.formatName(tempDestName);
            if (!correctDestName.equals(tempDestName)) {
                destPosition.uiName = correctDestName;
                hpItineraryItem.settDest(destPosition);
                update = true;
            }
            
            // The first pass point is examined only when the array has one, it is non-null and its
            // name is non-empty. Later pass points are left unchanged.
            if (passPosition != null && passPosition.length > 0 && passPosition[0] != null) {
                if (!(TextUtils.isEmpty(passPosition[0].uiName))) {//中间点
                    String tempPassName = passPosition[0].uiName;
                    String correctPassName = CldFavoriteUtil.formatName(tempPassName);
                    if (!correctPassName.equals(tempPassName)) {
                        passPosition[0].uiName = correctPassName;
                        hpItineraryItem.setPtPass(passPosition);
                        update = true;
                    }
                }
            }
            
            if (update) {
                itineraryAPI.setItem((short) itIndex, hpItineraryItem);
            }
        }
        itineraryAPI.save();
    }

	/**
	 * 主线程回调
	 */
	private void notifyStatus(final SyncError syncError) {
        // Posted asynchronously to the main thread, so the caller returns before the listener sees
        // the result. isOverFlow is cleared there, just before the callback, which ends the
        // overflow state of the sync being reported. With a null listener the result is dropped.
        CldToolKit.runOnMainThreadAsync(new Runnable() {
        	@Override
        	public void run() {
        		isOverFlow =false;
        		if(mOnSyncListener !=null){
        			mOnSyncListener.onSync(syncError);
        		}
        	}
        });
	}
	
    /**
     * 多个自动同步  延迟30S
     */
    public void autoSync(final CldFavorites.SynchType aSynchType,boolean isCompare){
    	// With isCompare, each call restarts a 30-second wait and only the last type passed is
    	// synced when it expires. Example: calls at 0 s and 10 s with the same type give one sync
    	// at about 40 s. If the type at 10 s differs, the first type is synced at once at 10 s and
    	// the second at about 40 s.
    	if(isCompare){//定时器  多次调用该方法时
    		if(mLastSyncType !=null && mLastSyncType !=aSynchType){//先同步上次的自动同步
    			autoSync(mLastSyncType);
    		}
        	mLastSyncType = aSynchType;
	        //30S后 仍未有返回触发同步
        	mTimeAutoSync = 30;
	        cancelCountSync();
	        mTimer = CldTask.schedule(mTimerTask = new TimerTask() {
	            public void run() {
	                // The counter starts at 30 and drops by one each second, so the sync fires on
	                // the 30th tick. autoSync then calls cancelCountSync, which cancels this
	                // repeating task through mTimer, so it fires only once.
	                if (mTimeAutoSync <= 1) {
	                    mTimeAutoSync = 30;
	                    autoSync(aSynchType);
	                } else {
	                	mTimeAutoSync--;
	                }
	            }
	        }, 1000, 1000);
    	}else{
    		// Without isCompare the sync is requested at once, and autoSync cancels any pending
    		// debounce.
    		autoSync(aSynchType);
    	}
    }
	
    private void cancelCountSync() {
        if (mTimer != null) {
            // Unlike cancelCount, cancel(true) may interrupt a tick in progress. Because both
            // timers share mTimer, this also cancels a running timeout countdown.
            mTimer.cancel(true);
            mTimer = null;
        }
        mTimeAutoSync = 30;
    }
    
	/**
	 * Registered once by getInstance. Being a static class, it reaches the instance through
	 * getInstance.
	 */
	private static class CldEngineMsgListener implements ICldEngineMsgListener {
		@Override
		public void onMessageReceive(int module, int msgWPrm, int msgLPrm) {
		    // msgWPrm names the category, using the same codes as synchFinish. Only msgLPrm 32
		    // leads to synchFinish; other values are just logged, and any unlisted msgWPrm is
		    // ignored.
		    if(1 == msgWPrm) {// 我的收藏地址同步返回
                CldLog.p("我的收藏地址同步返回 ");
		        if(32 == msgLPrm){
		        	getInstance().synchFinish(0);
		        }
		    }else if(32 == msgWPrm) { //我的收藏路线同步返回
                CldLog.p("我的收藏路线同步返回 ");
		        if(32 == msgLPrm){
		        	getInstance().synchFinish(1);
		        }
		    }else if(32768 == msgWPrm){//创建共享的地图点 
                CldLog.p("共享地图创建的兴趣点同步返回 ");
            	if(32 == msgLPrm){
                  getInstance().synchFinish(2);
                }
		    }else if(16384 == msgWPrm){//收藏共享地图
                CldLog.p("收藏共享地图同步返回 ");
            	if(32 == msgLPrm){
                  getInstance().synchFinish(3);
                }
            }else if(8192 == msgWPrm){//创建的地图
                CldLog.p("创建共享地图同步返回 ");
            	if(32 == msgLPrm){
                  getInstance().synchFinish(4);
                }
            }
		}

		@Override
		public boolean isNeedHandle(int module) {
			// Reports interest only in engine module 1036.
			return 1036 == module;
		}
	}

    
}
