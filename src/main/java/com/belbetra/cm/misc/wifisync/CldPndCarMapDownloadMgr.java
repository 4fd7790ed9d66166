/*
 * Keeps the download tasks for map data packages bound for a car device, and turns them into lists
 * and per-version province trees for display. Each task is a CldCarMapBean row in the local
 * database, keyed "version-districtNo". getTaskList rebuilds the in-memory lists from those rows,
 * adds the maps the phone already holds through CnvMapMgr, sorts them into status lists and groups
 * the finished ones under province trees read from MDMAPLST.CLD files. The download callbacks
 * (downloadOver, pauseDownload, fialDownload, unZipSuccess, unZipFail) save a bean and move it
 * between those lists. mCarMapVersion and mVersionRange, loaded by setVersion and setVersionRange,
 * feed most path, key and filter decisions, so they must be set before init or getTaskList run.
 */
package com.belbetra.cm.misc.wifisync;

import android.text.TextUtils;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapListInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 车机地图下载Mgr */
public class CldPndCarMapDownloadMgr {

    /**
     * Created lazily by syncInit; every caller shares this one instance and the lists it holds.
     */
    private static CldPndCarMapDownloadMgr mInstance = null;
    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private CldPndCarMapDownloadMgr() {
    }

    /**
     * Read and written only through getmCurrDownloadTask and setmCurrDownloadTask, both under
     * mDownLoadTaskLock.
     */
    private CldCarMapBean mCurrDownloadTask; //当前下载任务
    
    /**
     * After getTaskList this holds the status-16 rows plus phone maps whose key is not already
     * among them, sorted by version descending. The grouping loop depends on that order, because
     * it starts a new province tree whenever the version changes from one element to the next.
     */
    private List<CldCarMapBean> mDownloadedList = new ArrayList<CldCarMapBean>(); // 已下载列表
    
    /**
     * The status lists are filled by the switch in getTaskList: status 1 goes here, 2 to
     * mPauseList, 8 to mFailList, 2048 to mUnZipFailList and 1024 to mZipList. The state-change
     * methods then move beans between them without a full rebuild.
     */
    private List<CldCarMapBean> mWaitList = new ArrayList<CldCarMapBean>(); // 等待下载列表
    private List<CldCarMapBean> mPauseList = new ArrayList<CldCarMapBean>(); // 暂停列表
    private List<CldCarMapBean> mFailList = new ArrayList<CldCarMapBean>(); // 失败列表
    private List<CldCarMapBean> mUnZipFailList = new ArrayList<CldCarMapBean>(); // 解压失败列表
    private List<CldCarMapBean> mZipList = new ArrayList<CldCarMapBean>(); // 解压列表
    
    /**
     * Holds status-4 beans. downloadOver drops index 0 and updateTasksObject writes progress into
     * index 0, so the head is treated as the active download.
     */
    private List<CldCarMapBean> mDownloadingList = new ArrayList<CldCarMapBean>(); // 正在下载列表
    
    /**
     * After a normal rebuild this is the concatenation zip, downloading, wait, pause, unzip-fail,
     * fail, then downloaded. When the database has no rows it is replaced by the phone list object
     * itself.
     */
    private List<CldCarMapBean> mTaskList = new ArrayList<CldCarMapBean>(); // 任务列表
    
    /**
     * Number of finished packages counted per version key during grouping. LinkedHashMap keeps the
     * descending-version insertion order for anyone iterating it.
     */
    public HashMap<String, Integer> mNumofVerHashMap = new LinkedHashMap<String, Integer>();
    /**
     * Maps a version, or DOWNLOADINGTAG for unfinished tasks, to a province list. Each version
     * entry is built by getMapList, marked by the grouping loop, and then pruned by clearNullData.
     */
    public HashMap<String, List<CldCarMapProvince>> mMapMgrHashMap = new LinkedHashMap<String, List<CldCarMapProvince>>();
    public boolean isCanNotWifiDownload = false;
    /**
     * Total number of city entries per version, written by getMapList and read by
     * isAllCityDownload as the count to reach.
     */
    public HashMap<String, Integer> mTotalNumofVerHashMap = new LinkedHashMap<String, Integer>();

    /**
     * Cached result of getTaskList(""), an 11-slot array of the live list and map objects.
     * clearTasksObject sets it to null so the next getTaskList() call rebuilds it.
     */
    private Object mTasks[] = null;


    /**
     * Filled by setVersion. It is the default version for keys in getCarDownloadMapByNo, for the
     * unzip path and for the list file read by getMDMAPLSTInfo.
     */
    public String mCarMapVersion = ""; // 版本号(车机地图版本号)
    /**
     * Set by startAllDownload and autoStartAllDownload to the version of the last task they
     * restart. deleteNotUseTask blanks it when no connected device lists it as its newest data
     * version.
     */
    public String mLastDownloadMapVersion = "";
    /**
     * Comma-separated list read by setVersionRange. It is tested with String.contains against
     * upper-cased versions, so a version passes when it appears anywhere in the string. loadMap
     * and getExistBaseFilePath skip its first element.
     */
    public String mVersionRange = "";
    public boolean istest = false;

    public String Broadcast = "car.map.download";
    
    /**
     * Gates stopAllCarMapTask, which acts only while this is false, and unInit, which stops the
     * service only while it is true.
     */
    public boolean isCarMapDownLoading = false; // 是否正在下载车机地图状态位
    public CldPndAppBean mAppBean;
    // 设备
    public CldPndUpCommonBean.CldPndDeviceEnity mDevice;

    /**
     * Key of the mMapMgrHashMap entry for unfinished tasks. clearNullData leaves it alone, and
     * isAllCityDownload adds its list size to the finished count.
     */
    public static final String DOWNLOADINGTAG = "downloading";

    /**
     * Overwritten with getDownloadDomain() on every getCarMapUrl call, so this initial value
     * matters only before the first URL is built.
     */
    public String CARURLHEAD = "http://download.navdata.example/data/"; //车机地图下载地址前缀

    /**
     * List file parsed for mCarMapVersion by getMDMAPLSTInfo. It stays null when that file is
     * absent, and the lookups built on it (getMapByNo, countryList, the base getters) then return
     * null.
     */
    public CnvMapListInfo mMDMapListInfo = null;
    /**
     * Comma-separated file patterns taken from the list header the first time deleteTaskFile runs.
     * A '*' in a pattern is replaced by a district number when files are deleted.
     */
    public String mCityFileName = "";

    /**
     * Row whose number is "-1", set aside by getTaskList instead of being listed.
     * deleteCarDownloadMap also deletes it when it removes a task of the same version.
     */
    public CldCarMapBean mCountryMapBean = null;
    
    // 全局
    public Object mLockDownloadTask = new Object();
    private Object mDownLoadTaskLock = new Object();
    public Object mLockTask = new Object();
    public Object mLockTasks = new Object();
    

    // 单例两步初始化
    private synchronized static void syncInit() {
        if (mInstance == null) {
            mInstance = new CldPndCarMapDownloadMgr();
        }
    }

    /**
     * Unsynchronized fast path; syncInit rechecks under the class lock before creating the
     * instance.
     */
    public static CldPndCarMapDownloadMgr getInstance() {
        if (mInstance == null) {
            syncInit();
        }
        return mInstance;
    }

    /**
     * Order matters. checkBase inspects mDownloadedList before the rebuild, so at startup it only
     * sees what earlier calls left there. getTaskList() builds the cache only if none exists.
     * getMDMAPLSTInfo needs mCarMapVersion. deleteNotUseTask runs in the background. checkBase1
     * appends to the freshly built downloaded list.
     */
    public void init() {
        checkBase();
        getTaskList();
        getMDMAPLSTInfo();
        deleteNotUseTask();
        checkBase1();
    }
    
    /**
     * Guarded by mDownLoadTaskLock so a reader never sees a half-published reference while the
     * download service replaces it.
     */
    public CldCarMapBean getmCurrDownloadTask() {
        synchronized (mDownLoadTaskLock) {
            return mCurrDownloadTask;
        }
    }

    public void setmCurrDownloadTask(CldCarMapBean mCurrDownloadTask) {
        synchronized (mDownLoadTaskLock) {
            this.mCurrDownloadTask = mCurrDownloadTask;
        }
    }

    /**
     * Only drops the cached array. The lists inside it keep their contents until getTaskList
     * repopulates them.
     */
    public void clearTasksObject() {
        synchronized (mLockTasks) {
            mTasks = null;
        }
    }
    
    /**
     * Empties every in-memory list without touching the database. The cached mTasks array holds
     * these same list objects, so holders of that array see empty lists until the next rebuild.
     */
    public void clearTaskList(){
        mDownloadedList.clear();
        mDownloadingList.clear();
        mFailList.clear();
        mUnZipFailList.clear();
        mPauseList.clear();
        mWaitList.clear();
        mZipList.clear();
        mTaskList.clear();
    }
    
    /**
     * Copies the live byte count from the running bean into the cached array. Slot 0 is mTaskList
     * and slot 1 is mDownloadingList, so the first element of each gets the new downSize. A null
     * cache means nothing is shown yet, so there is nothing to update.
     */
    public void updateTasksObject(CldCarMapBean mCurrDownBean) {
        synchronized (mLockTasks) {
            if (mTasks == null) {
                return;
            }
            // The task-list head is updated only when its status is 4, because unzipping (1024)
            // tasks are ordered ahead of downloading ones and must keep their own size.
            if (((List<CldCarMapBean>)mTasks[0]).size() > 0 && 
                    ((List<CldCarMapBean>)mTasks[0]).get(0).getStatus() == 4) {
                ((List<CldCarMapBean>)mTasks[0]).get(0).setDownSize(mCurrDownBean.getDownSize());
            }
            if (((List<CldCarMapBean>)mTasks[1]).size() > 0) {
                ((List<CldCarMapBean>)mTasks[1]).get(0).setDownSize(mCurrDownBean.getDownSize());
            }
        }
    }

    
    
    /**
     * Returns the cached array or builds it once with an empty filter (all versions). While
     * cached, database changes are not reflected until clearTasksObject is called.
     */
    public Object[] getTaskList() {
        synchronized( mLockTasks ){
            if (mTasks == null) {
                CldLog.d("mTasks == null");
                mTasks = getTaskList("");
            }else{
                CldLog.d("else");
            }
            return mTasks;
        }
    }
    
    /**
     * Rebuilds all lists and trees under mLockTask. An empty downloadVersion keeps every version
     * in mVersionRange; otherwise only that version reaches the status lists. Returns null only
     * when the database holds no rows and the phone has no usable maps. Otherwise the array order
     * is task list, downloading, wait, pause, fail, unzip-fail, zip, downloaded, count map, tree
     * map, total map.
     */
    public Object[] getTaskList(String downloadVersion) {
        
        synchronized (mLockTask) {
            
            // 数据库中所有任务
            List<CldCarMapBean> tmptasks = CldDbUtils.getAll(CldCarMapBean.class, "time", false);
            // 手机已下载的地图
            List<CldCarMapBean> phoneDownloadedList = getPhoneDownloadedMap();
            List<CldCarMapBean> phoneDifferrentDownloadedList = new ArrayList<CldCarMapBean>();
            
            // 任务列表
            mTaskList.clear();

            if (tmptasks != null) {
                mTaskList.addAll(tmptasks);
            }
            
            // 数据库中没有任务时使用手机已下载的地图
            if (mTaskList == null || mTaskList.size() <= 0) {
                if (phoneDownloadedList.size() <= 0) {
                    return null;
                }
                // From here mTaskList and phoneDownloadedList are the same object, so the sort
                // below reorders both and slot 7 of the returned array is that same list.
                mTaskList = phoneDownloadedList;
                //排序
                Collections.sort(phoneDownloadedList, new Comparator<CldCarMapBean>() {

                    @Override
                    public int compare(CldCarMapBean lhs, CldCarMapBean rhs) {
                        return rhs.getVersion().compareTo(lhs.getVersion());
                    }
                });

                // 对下载完成列表分类
                mNumofVerHashMap.clear();
                mMapMgrHashMap.clear();
                int num = 0; // 个数
                // The grouping walks the sorted list. When the version changes it stores the
                // previous version's tree and count, loads a fresh tree and resets num. For
                // example, versions v2, v2, v1 give v2→2 at the change and v1→1 at the last
                // element. If the first version has no list file, no grouping happens.
                List<CldCarMapProvince> mapMgrMapList = getMapList(mTaskList.get(0).getVersion());

                if (mapMgrMapList != null) {
                    for (int i = 0; i < mTaskList.size(); i++) {
                        CldCarMapBean cldCarMapBean = mTaskList.get(i);
                        if (i != 0) {
                            if (!cldCarMapBean.getVersion().equals(mTaskList.get(i - 1).getVersion())) {
                                // This stores the tree for the version that just ended, possibly
                                // null if that version had no list file.
                                mMapMgrHashMap.put(mTaskList.get(i - 1).getVersion(), mapMgrMapList);
                                mNumofVerHashMap.put(mTaskList.get(i - 1).getVersion(), num);
                                
                                mapMgrMapList = getMapList(mTaskList.get(i).getVersion());


                                num = 0;
                            }
                        }
                        // A version whose list file cannot be found yields a null tree, so its
                        // beans are neither counted nor stored.
                        if (mapMgrMapList != null) {
                            // Numbers "1" and "0" are attached to the first province entry. The
                            // size check guards against a list file that produced no provinces.
                            if (cldCarMapBean.getNo().equals("1") || cldCarMapBean.getNo().equals("0")) {
                                if(mapMgrMapList != null && mapMgrMapList.size() > 0){
                                    num++;
                                    mapMgrMapList.get(0).downloaded = true;
                                    // dlSize counts finished packages in the province. phoneSize
                                    // counts those that came from the phone (shared).
                                    mapMgrMapList.get(0).dlSize++;;
                                    mapMgrMapList.get(0).self.setVersion(cldCarMapBean.getVersion());
                                    
                                    // Copies the bean's state onto the city entry with the same
                                    // number, so the tree shows its version, paths and sizes. The
                                    // loop stops at the first match.
                                    for (CldCarMapBean tmpCarMapBean : mapMgrMapList.get(0).city) {
                                        if (tmpCarMapBean.getNo().equals(cldCarMapBean.getNo())) {
                                            if (cldCarMapBean.isShare()) {
                                                mapMgrMapList.get(0).phoneSize++;
                                            }
                                            tmpCarMapBean.setVersion(cldCarMapBean.getVersion());
                                            tmpCarMapBean.setKey(cldCarMapBean.getKey());
                                            tmpCarMapBean.setStatus(cldCarMapBean.getStatus());
                                            tmpCarMapBean.setShare(cldCarMapBean.isShare());
                                            tmpCarMapBean.setSize(cldCarMapBean.getSize());
                                            tmpCarMapBean.setPath(cldCarMapBean.getPath());
                                            tmpCarMapBean.setPath1(cldCarMapBean.getPath1());
                                            tmpCarMapBean.setPath2(cldCarMapBean.getPath2());
                                            tmpCarMapBean.setPath3(cldCarMapBean.getPath3());
                                            tmpCarMapBean.setUrl(cldCarMapBean.getUrl());
                                            tmpCarMapBean.setDownSize(cldCarMapBean.getDownSize());
                                            tmpCarMapBean.setZipSize(cldCarMapBean.getZipSize());
                                            break;
                                        }
                                    }   
                                }
                            } else {
                                num++;
                                // Rounds the number down to its ten-thousand bucket. For example,
                                // 110105 becomes 110000 and 320581 becomes 320000.
                                int tempNo = CldNumber.parseInt(cldCarMapBean.getNo()) / 10000 * 10000;
                                // Numbers whose bucket is 10000 to 40000 are attached to the first
                                // province entry instead of a bucket-named province.
                                if (tempNo == 10000 || tempNo == 20000 || tempNo == 30000 || tempNo == 40000) {
                                    mapMgrMapList.get(0).dlSize++;
                                    mapMgrMapList.get(0).downloaded = true;
                                    mapMgrMapList.get(0).self.setVersion(cldCarMapBean.getVersion());
                                    
                                    for (CldCarMapBean tmpCarMapBean : mapMgrMapList.get(0).city) {
                                        if (tmpCarMapBean.getNo().equals(cldCarMapBean.getNo())) {
                                            if (cldCarMapBean.isShare()) {
                                                mapMgrMapList.get(0).phoneSize++;
                                            }
                                            tmpCarMapBean.setVersion(cldCarMapBean.getVersion());
                                            tmpCarMapBean.setKey(cldCarMapBean.getKey());
                                            tmpCarMapBean.setStatus(cldCarMapBean.getStatus());
                                            tmpCarMapBean.setShare(cldCarMapBean.isShare());
                                            tmpCarMapBean.setPath(cldCarMapBean.getPath());
                                            tmpCarMapBean.setPath1(cldCarMapBean.getPath1());
                                            tmpCarMapBean.setPath2(cldCarMapBean.getPath2());
                                            tmpCarMapBean.setPath3(cldCarMapBean.getPath3());
                                            tmpCarMapBean.setFilesName(cldCarMapBean.getFilesName());
                                            tmpCarMapBean.setFilenum(cldCarMapBean.getFilenum());
                                            tmpCarMapBean.setUrl(cldCarMapBean.getUrl());
                                            tmpCarMapBean.setSize(cldCarMapBean.getSize());
                                            tmpCarMapBean.setDownSize(cldCarMapBean.getDownSize());
                                            tmpCarMapBean.setZipSize(cldCarMapBean.getZipSize());
                                            break;
                                        }
                                    }
                                } else {
                                    // Other numbers go to the province whose own number equals the
                                    // bucket, for example "320000" for 320581. No match leaves the
                                    // bean counted in num but not shown in the tree.
                                    for (int j = 0; j < mapMgrMapList.size(); j++) {
                                        if (mapMgrMapList.get(j).self.getNo().equals("" + tempNo)) {
                                            mapMgrMapList.get(j).dlSize++;
                                            mapMgrMapList.get(j).downloaded = true;
                                            mapMgrMapList.get(j).self.setVersion(cldCarMapBean.getVersion());
                                            
                                            for (CldCarMapBean tmpCarMapBean : mapMgrMapList.get(j).city) {
                                                if (tmpCarMapBean.getNo().equals(cldCarMapBean.getNo())) {
                                                    if (cldCarMapBean.isShare()) {
                                                        mapMgrMapList.get(j).phoneSize++;
                                                    }
                                                    tmpCarMapBean.setVersion(cldCarMapBean.getVersion());
                                                    tmpCarMapBean.setKey(cldCarMapBean.getKey());
                                                    tmpCarMapBean.setStatus(cldCarMapBean.getStatus());
                                                    tmpCarMapBean.setShare(cldCarMapBean.isShare());
                                                    tmpCarMapBean.setSize(cldCarMapBean.getSize());
                                                    tmpCarMapBean.setPath(cldCarMapBean.getPath());
                                                    tmpCarMapBean.setPath1(cldCarMapBean.getPath1());
                                                    tmpCarMapBean.setPath2(cldCarMapBean.getPath2());
                                                    tmpCarMapBean.setPath3(cldCarMapBean.getPath3());
                                                    tmpCarMapBean.setFilesName(cldCarMapBean.getFilesName());
                                                    tmpCarMapBean.setFilenum(cldCarMapBean.getFilenum());
                                                    tmpCarMapBean.setUrl(cldCarMapBean.getUrl());
                                                    tmpCarMapBean.setSize(cldCarMapBean.getSize());
                                                    tmpCarMapBean.setDownSize(cldCarMapBean.getDownSize());
                                                    tmpCarMapBean.setZipSize(cldCarMapBean.getZipSize());
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // The last element flushes its group, since no version change follows
                            // to trigger the store.
                            if (i == mTaskList.size() - 1) {
                                mMapMgrHashMap.put(mTaskList.get(i).getVersion(), mapMgrMapList);
                                mNumofVerHashMap.put(mTaskList.get(i).getVersion(), num);
                            }
                        }
                    }
                    // 对mMapMgrHashMap中的映射进行清理
                    clearNullData(mMapMgrHashMap);
                }
                // Same slot layout as the normal path, except that slot 7 is the phone list and
                // slot 0 is that same list.
                return  new Object[] { mTaskList, mDownloadingList, mWaitList, mPauseList, mFailList, 
                        mUnZipFailList, mZipList, phoneDownloadedList, mNumofVerHashMap, mMapMgrHashMap, mTotalNumofVerHashMap };
            }

            // Normal path: every status list is rebuilt from scratch so no stale entry survives.
            mDownloadedList.clear();
            mDownloadingList.clear();
            mFailList.clear();
            mUnZipFailList.clear();
            mPauseList.clear();
            mWaitList.clear();
            mZipList.clear();
            // Iterates over a copy because deleteCarDownloadMap removes beans from mTaskList
            // during the loop.
            for (CldCarMapBean cldCarMapBean : new ArrayList<CldCarMapBean>(mTaskList)) {
                // The country row is only remembered; it is never placed in a status list.
                if (cldCarMapBean.getNo().equals("-1")) {
                    mCountryMapBean = cldCarMapBean;
                } else if (mVersionRange.toUpperCase().contains(cldCarMapBean.getVersion().toUpperCase())) {
                    boolean isThisPhoneHas = false;
                    // A stored task that the phone already holds under the same key, and that is
                    // not finished and not the core package, has its row and files removed. The
                    // phone's copy is then used instead.
                    for (CldCarMapBean tempCarMapBean : phoneDownloadedList) {
                        if ((tempCarMapBean.getKey().equals(cldCarMapBean.getKey())) && cldCarMapBean.getStatus() != 16
                                && !cldCarMapBean.getNo().equals("1")) {
                            deleteCarDownloadMap(cldCarMapBean);
                            deleteTaskFile(cldCarMapBean);
                            isThisPhoneHas = true;
                        }
                    }
                    // The version filter comes after the duplicate cleanup, so the cleanup still
                    // covers every in-range version.
                    if (!TextUtils.isEmpty(downloadVersion) && !cldCarMapBean.getVersion().equals(downloadVersion)) {
                        continue;
                    }
                    // A task just removed as a phone duplicate must not be listed again.
                    if (isThisPhoneHas) {
                        continue;
                    }

                    // Status values not named here put the bean in no list, so it drops out of
                    // mTaskList after the rebuild.
                    switch (cldCarMapBean.getStatus()) {

                        case 1024:
                            
                            mZipList.add(cldCarMapBean);
                            break;
                            
                        case 4:

                            mDownloadingList.add(cldCarMapBean);
                            break;

                        case 1:

                            mWaitList.add(cldCarMapBean);
                            break;

                        case 2:
                            
                            // The core package goes to the head of the pause list, so it comes
                            // first when startAllDownload walks mTaskList.
                            if(cldCarMapBean.getNo().equals("1")){
                                mPauseList.add(0, cldCarMapBean);
                            }else{
                                mPauseList.add(cldCarMapBean);
                            }
                            
                            break;
                            
                        case 2048:
                            mUnZipFailList.add(cldCarMapBean);
                            break;
                            
                        case 8:
                            mFailList.add(cldCarMapBean);
                            break;

                        case 16:

                            mDownloadedList.add(cldCarMapBean);
                            break;
                    }
                }
            }

            // mTaskList is rebuilt in the fixed display order. The downloaded part is appended
            // below only after phone maps are merged in and the list is sorted.
            mTaskList.clear();
            if(mZipList != null && mZipList.size() > 0) {
                mTaskList.addAll(mZipList);
            }
            if (mDownloadingList != null && mDownloadingList.size() > 0) {
                mTaskList.addAll(mDownloadingList);
            }
            if (mWaitList != null && mWaitList.size() > 0) {
                mTaskList.addAll(mWaitList);
            }
            if (mPauseList != null && mPauseList.size() > 0) {
                mTaskList.addAll(mPauseList);
            }
            if (mUnZipFailList != null && mUnZipFailList.size() > 0) {
                mTaskList.addAll(mUnZipFailList);
            }
            if (mFailList != null && mFailList.size() > 0) {
                mTaskList.addAll(mFailList);
            }
            // 手机已下载但不在已下载列表中的地图
            boolean isTheSame = false;
            // Phone maps whose key is not already among the finished rows are added, so the same
            // package is not shown twice.
            for (CldCarMapBean cldCarMapBean : phoneDownloadedList) {
                isTheSame = false;
                for (CldCarMapBean tempCarMapBean : mDownloadedList) {
                    if (cldCarMapBean.getKey().equals(tempCarMapBean.getKey())) {
                        isTheSame = true;
                        break;
                    }
                }
                if (!isTheSame) {
                    phoneDifferrentDownloadedList.add(cldCarMapBean);
                }
            }
            mDownloadedList.addAll(phoneDifferrentDownloadedList);
            
            if (mDownloadedList != null && mDownloadedList.size() > 0) {
                // Descending version order groups equal versions together for the tree-building
                // loop below.
                Collections.sort(mDownloadedList, new Comparator<CldCarMapBean>() {

                    @Override
                    public int compare(CldCarMapBean lhs, CldCarMapBean rhs) {
                        return rhs.getVersion().compareTo(lhs.getVersion());
                    }
                });

                mTaskList.addAll(mDownloadedList);
            }

            // Each unfinished task becomes its own province wrapper with zero counts. They are
            // stored together under DOWNLOADINGTAG, and only when there is at least one.
            List<CldCarMapProvince> mapMgrMapList = new ArrayList<CldCarMapProvince>();
            for (CldCarMapBean cldCarMapBean : mZipList) {
                CldCarMapProvince mCarMapProvince = new CldCarMapProvince();
                mCarMapProvince.self = cldCarMapBean;
                mCarMapProvince.dlSize = 0;
                mCarMapProvince.downloaded = false;
                mCarMapProvince.isSelect = false;
                mCarMapProvince.phoneSize = 0;
                mapMgrMapList.add(mCarMapProvince);
            }
            for (CldCarMapBean cldCarMapBean : mDownloadingList) {
                CldCarMapProvince mCarMapProvince = new CldCarMapProvince();
                mCarMapProvince.self = cldCarMapBean;
                mCarMapProvince.dlSize = 0;
                mCarMapProvince.downloaded = false;
                mCarMapProvince.isSelect = false;
                mCarMapProvince.phoneSize = 0;
                mapMgrMapList.add(mCarMapProvince);
            }

            for (CldCarMapBean cldCarMapBean : mWaitList) {
                CldCarMapProvince mCarMapProvince = new CldCarMapProvince();
                mCarMapProvince.self = cldCarMapBean;
                mCarMapProvince.dlSize = 0;
                mCarMapProvince.downloaded = false;
                mCarMapProvince.isSelect = false;
                mCarMapProvince.phoneSize = 0;
                mapMgrMapList.add(mCarMapProvince);
            }

            for (CldCarMapBean cldCarMapBean : mPauseList) {
                CldCarMapProvince mCarMapProvince = new CldCarMapProvince();
                mCarMapProvince.self = cldCarMapBean;
                mCarMapProvince.dlSize = 0;
                mCarMapProvince.downloaded = false;
                mCarMapProvince.isSelect = false;
                mCarMapProvince.phoneSize = 0;
                mapMgrMapList.add(mCarMapProvince);
            }
            
            for (CldCarMapBean cldCarMapBean : mUnZipFailList) {
                CldCarMapProvince mCarMapProvince = new CldCarMapProvince();
                mCarMapProvince.self = cldCarMapBean;
                mCarMapProvince.dlSize = 0;
                mCarMapProvince.downloaded = false;
                mCarMapProvince.isSelect = false;
                mCarMapProvince.phoneSize = 0;
                mapMgrMapList.add(mCarMapProvince);
            }

            for (CldCarMapBean cldCarMapBean : mFailList) {
                CldCarMapProvince mCarMapProvince = new CldCarMapProvince();
                mCarMapProvince.self = cldCarMapBean;
                mCarMapProvince.dlSize = 0;
                mCarMapProvince.downloaded = false;
                mCarMapProvince.isSelect = false;
                mCarMapProvince.phoneSize = 0;
                mapMgrMapList.add(mCarMapProvince);
            }
            // 对下载完成列表分类
            mNumofVerHashMap.clear();
            mMapMgrHashMap.clear();
            if (mapMgrMapList.size() > 0) {
                mMapMgrHashMap.put(DOWNLOADINGTAG, mapMgrMapList);
            }

            // Same grouping as the fallback path, applied to mDownloadedList. With no finished
            // packages the loop does not run and no version entry is stored.
            int num = 0;
            mapMgrMapList = new ArrayList<CldCarMapProvince>();
            if (mDownloadedList.size() > 0) {
                // Seeds the tree with the newest version's province list; a missing list file
                // gives null and skips grouping.
                mapMgrMapList = getMapList(mDownloadedList.get(0).getVersion());
            }
            
            if (mapMgrMapList != null) {
                for (int i = 0; i < mDownloadedList.size(); i++) {
                    CldCarMapBean cldCarMapBean = mDownloadedList.get(i);
                    if (i != 0) {
                        if (!cldCarMapBean.getVersion().equals(mDownloadedList.get(i - 1).getVersion())) {
                            mMapMgrHashMap.put(mDownloadedList.get(i - 1).getVersion(), mapMgrMapList);
                            mNumofVerHashMap.put(mDownloadedList.get(i - 1).getVersion(), num);
                            mapMgrMapList = getMapList(mDownloadedList.get(i).getVersion());
                            num = 0;
                        }
                    }
                    if (mapMgrMapList != null) {
                        if (cldCarMapBean.getNo().equals("1") || cldCarMapBean.getNo().equals("0")) { // 基础包
                            if(mapMgrMapList != null && mapMgrMapList.size() > 0){
                                num++;
                                mapMgrMapList.get(0).downloaded = true;
                                mapMgrMapList.get(0).dlSize++;;
                                mapMgrMapList.get(0).self.setVersion(cldCarMapBean.getVersion());
                                
                                for (CldCarMapBean tmpCarMapBean : mapMgrMapList.get(0).city) {
                                    if (tmpCarMapBean.getNo().equals(cldCarMapBean.getNo())) {
                                        if (cldCarMapBean.isShare()) {
                                            mapMgrMapList.get(0).phoneSize++;
                                        }
                                        tmpCarMapBean.setVersion(cldCarMapBean.getVersion());
                                        tmpCarMapBean.setKey(cldCarMapBean.getKey());
                                        tmpCarMapBean.setStatus(cldCarMapBean.getStatus());
                                        tmpCarMapBean.setShare(cldCarMapBean.isShare());
                                        tmpCarMapBean.setSize(cldCarMapBean.getSize());
                                        tmpCarMapBean.setPath(cldCarMapBean.getPath());
                                        tmpCarMapBean.setPath1(cldCarMapBean.getPath1());
                                        tmpCarMapBean.setPath2(cldCarMapBean.getPath2());
                                        tmpCarMapBean.setPath3(cldCarMapBean.getPath3());
                                        tmpCarMapBean.setFilesName(cldCarMapBean.getFilesName());
                                        tmpCarMapBean.setFilenum(cldCarMapBean.getFilenum());
                                        tmpCarMapBean.setUrl(cldCarMapBean.getUrl());
                                        tmpCarMapBean.setDownSize(cldCarMapBean.getDownSize());
                                        tmpCarMapBean.setZipSize(cldCarMapBean.getZipSize());
                                        break;
                                    }
                                }   
                            }
                        } else {
                            num++;
                            int tempNo = CldNumber.parseInt(cldCarMapBean.getNo()) / 10000 * 10000;
                            if (tempNo == 10000 || tempNo == 20000 || tempNo == 30000 || tempNo == 40000) {
                                mapMgrMapList.get(0).dlSize++;
                                mapMgrMapList.get(0).downloaded = true;
                                mapMgrMapList.get(0).self.setVersion(cldCarMapBean.getVersion());
                                
                                for (CldCarMapBean tmpCarMapBean : mapMgrMapList.get(0).city) {
                                    if (tmpCarMapBean.getNo().equals(cldCarMapBean.getNo())) {
                                        if (cldCarMapBean.isShare()) {
                                            mapMgrMapList.get(0).phoneSize++;
                                        }
                                        tmpCarMapBean.setVersion(cldCarMapBean.getVersion());
                                        tmpCarMapBean.setKey(cldCarMapBean.getKey());
                                        tmpCarMapBean.setStatus(cldCarMapBean.getStatus());
                                        tmpCarMapBean.setShare(cldCarMapBean.isShare());
                                        tmpCarMapBean.setPath(cldCarMapBean.getPath());
                                        tmpCarMapBean.setPath1(cldCarMapBean.getPath1());
                                        tmpCarMapBean.setPath2(cldCarMapBean.getPath2());
                                        tmpCarMapBean.setPath3(cldCarMapBean.getPath3());
                                        tmpCarMapBean.setUrl(cldCarMapBean.getUrl());
                                        tmpCarMapBean.setSize(cldCarMapBean.getSize());
                                        tmpCarMapBean.setDownSize(cldCarMapBean.getDownSize());
                                        tmpCarMapBean.setZipSize(cldCarMapBean.getZipSize());
                                        break;
                                    }
                                }
                            } else {
                                for (int j = 0; j < mapMgrMapList.size(); j++) {
                                    if (mapMgrMapList.get(j).self.getNo().equals("" + tempNo)) {
                                        mapMgrMapList.get(j).dlSize++;
                                        mapMgrMapList.get(j).downloaded = true;
                                        mapMgrMapList.get(j).self.setVersion(cldCarMapBean.getVersion());
                                        
                                        for (CldCarMapBean tmpCarMapBean : mapMgrMapList.get(j).city) {
                                            if (tmpCarMapBean.getNo().equals(cldCarMapBean.getNo())) {
                                                if (cldCarMapBean.isShare()) {
                                                    mapMgrMapList.get(j).phoneSize++;
                                                }
                                                tmpCarMapBean.setVersion(cldCarMapBean.getVersion());
                                                tmpCarMapBean.setKey(cldCarMapBean.getKey());
                                                tmpCarMapBean.setStatus(cldCarMapBean.getStatus());
                                                tmpCarMapBean.setShare(cldCarMapBean.isShare());
                                                tmpCarMapBean.setSize(cldCarMapBean.getSize());
                                                tmpCarMapBean.setPath(cldCarMapBean.getPath());
                                                tmpCarMapBean.setPath1(cldCarMapBean.getPath1());
                                                tmpCarMapBean.setPath2(cldCarMapBean.getPath2());
                                                tmpCarMapBean.setPath3(cldCarMapBean.getPath3());
                                                tmpCarMapBean.setFilesName(cldCarMapBean.getFilesName());
                                                tmpCarMapBean.setFilenum(cldCarMapBean.getFilenum());
                                                tmpCarMapBean.setUrl(cldCarMapBean.getUrl());
                                                tmpCarMapBean.setSize(cldCarMapBean.getSize());
                                                tmpCarMapBean.setDownSize(cldCarMapBean.getDownSize());
                                                tmpCarMapBean.setZipSize(cldCarMapBean.getZipSize());
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Stores the final version's tree, since no later version change will do
                        // it.
                        if (i == mDownloadedList.size() - 1) {
                            mMapMgrHashMap.put(mDownloadedList.get(i).getVersion(), mapMgrMapList);
                            mNumofVerHashMap.put(mDownloadedList.get(i).getVersion(), num);
                        }
                    }
                }
                
                clearNullData(mMapMgrHashMap);
            }
            

            // Slot 7 is the merged downloaded list here, not the raw phone list.
            return new Object[] { mTaskList, mDownloadingList, mWaitList, mPauseList, mFailList, 
                    mUnZipFailList, mZipList, mDownloadedList, mNumofVerHashMap, mMapMgrHashMap, mTotalNumofVerHashMap };
        }
    }
    
    
    /**
     * 对mapmgrhashmap中的映射进行清理
     * @param mMapMgrHashMap
     */
    public void clearNullData(HashMap<String, List<CldCarMapProvince>> mMapMgrHashMap) {
        if(mMapMgrHashMap == null) {
            return;
        }
        Set<Entry<String, List<CldCarMapProvince>>> set = mMapMgrHashMap.entrySet();
        if (set != null) {
            for (Iterator<Entry<String, List<CldCarMapProvince>>> it = set.iterator(); it.hasNext();) {
                Map.Entry<String, List<CldCarMapProvince>> entry = it.next();
                if (entry != null) {
                    String key = entry.getKey();
                    // The unfinished-task list has no downloaded flags and must survive untouched.
                    if(key.equals(DOWNLOADINGTAG)) {
                        continue;
                    }
                    List<CldCarMapProvince> list = entry.getValue();
                    List<CldCarMapProvince> tmplist = new ArrayList<CldCarMapProvince>();
                    int phoneSize = 0;
                    if (list != null) {
                        for (CldCarMapProvince tmpMapProvince : list) {
                            if (!tmpMapProvince.downloaded) {
                                continue;
                            }
                            List<CldCarMapBean> tmpList = tmpMapProvince.city;
                            List<CldCarMapBean> tmpCity = new ArrayList<CldCarMapBean>();
                            phoneSize = 0;
                            for (CldCarMapBean cldCarMapBean : tmpList) {
                                if (cldCarMapBean.getStatus() == 16) {
                                    tmpCity.add(cldCarMapBean);
                                    phoneSize += cldCarMapBean.getSize();
                                }
                            }
                            tmpMapProvince.city.clear();
                            tmpMapProvince.city.addAll(tmpCity);
                            tmpMapProvince.self.setVersion(key);
                            tmpMapProvince.self.setSize(phoneSize);
                            tmplist.add(tmpMapProvince);
                        }
                        mMapMgrHashMap.put(key, tmplist);
                    }
                }
            }
        }
    }
    
    /**
     * 显示出省和其下市并标记下载状态来
     * @param mapVersion
     * @return 省的集合
     */
    public List<CldCarMapProvince> getMapList(String mapVersion) {
        if (TextUtils.isEmpty(mapVersion)) {
            return null;
        }
        CnvMapListInfo mapListInfo = null;
        String filePath = CldNvBaseEnv.getAppPath() + "/" + mapVersion.toUpperCase() + "/MDMAPLST.CLD";
        if (!isFileExists(filePath)){
            String mapListVersion = CldMapLoader.getMapVerInfo().version;
            // Short form is characters 0–2 plus 7–10. For example, "ABCDEFGHIJKLM" becomes
            // "ABCHIJK". Strings of 12 characters or fewer are compared as they are.
            if(!TextUtils.isEmpty(mapListVersion) && mapListVersion.length() > 12) {
                mapListVersion = mapListVersion.substring(0, 3) + mapListVersion.substring(7, 11);
            }
            mapListVersion = mapListVersion.toUpperCase();
            if (!mapListVersion.equals(mapVersion.toUpperCase())) {
                return null;
            }
            // The root list file is used only after the version match above, so it is never read
            // for a different version.
            filePath = CldNvBaseEnv.getAppPath() + "/MDMAPLST.CLD";
            if(!isFileExists(filePath)){
                return null;
            }
            mapListInfo =  CnvMapMgr.getInstance().getMapListInfo(filePath);
        }else{
            mapListInfo =  CnvMapMgr.getInstance().getMapListInfo(filePath);
        }
        
        List<CldCarMapProvince> mapProvinceMgrMapBeans = new ArrayList<CldCarMapProvince>();
        int phoneTotalNum = 0;
        // getChildNum(null) returns 1, so this outer loop visits only the country root. Its
        // children, fetched through the country's own number, are the provinces.
        for (int i = 0; i < getInstance().getChildNum(null); i++) {
            CnvMapInfo cnvMapInfo = getInstance().getChildMapByIdx(mapListInfo, null, i);
            int childNum = getInstance().getChildNum(mapListInfo, cnvMapInfo.DistNo);
            for (int j = 0; j < childNum; j++) {
                CnvMapInfo cnvMapInfo1 = getInstance().getChildMapByIdx(mapListInfo, cnvMapInfo.DistNo, j);
                CldCarMapProvince mMapProvinceMgrMapBean = CnvMapInfo2CldCarMapProvince(cnvMapInfo1);
                // The "100000" province also gets the core package and the combined base package
                // as its first two city entries, ahead of its own children.
                if(cnvMapInfo1.DistNo.equals("100000")){//直辖市
                    //基础数据包+直辖市
                    mMapProvinceMgrMapBean.self.setName("基础数据包+直辖市");
                    CldCarMapBean mBaseMap = CnvMapInfo2CldCarMapBean(getInstance().getBase1(mapListInfo));
                    mMapProvinceMgrMapBean.city.add(mBaseMap);
                    CldCarMapBean mBasendzMap = CnvMapInfo2CldCarMapBean(getInstance().getBasendz(mapListInfo));
                    mMapProvinceMgrMapBean.city.add(mBasendzMap);
                    int cityNum = getInstance().getChildNum(mapListInfo, cnvMapInfo1.DistNo);
                    for (int k = 0; k < cityNum; k++) { // 直辖市的下级
                        CnvMapInfo cnvMapInfo2 = getInstance().getChildMapByIdx(mapListInfo, cnvMapInfo1.DistNo, k);
                        CldCarMapBean mCarMapBean = CnvMapInfo2CldCarMapBean(cnvMapInfo2);
                        mMapProvinceMgrMapBean.city.add(mCarMapBean);
                    }
                    mapProvinceMgrMapBeans.add(mMapProvinceMgrMapBean);
                    // Both base entries count toward the total, as do the children.
                    phoneTotalNum += mMapProvinceMgrMapBean.city.size();
                }else{//普通省
                    int cityNum = getInstance().getChildNum(mapListInfo, cnvMapInfo1.DistNo);
                    //北京、上海、重庆、天津、香港、澳门只显示自己本身，不添加下级
                    if(!cnvMapInfo1.DistName.startsWith("北京") && !cnvMapInfo1.DistName.startsWith("上海") && !cnvMapInfo1.DistName.startsWith("重庆")
                            && !cnvMapInfo1.DistName.startsWith("天津") && !cnvMapInfo1.DistName.startsWith("香港") && !cnvMapInfo1.DistName.startsWith("澳门")){
                        for (int k = 0; k < cityNum; k++) {
                            CnvMapInfo cnvMapInfo2 = getInstance().getChildMapByIdx(mapListInfo, cnvMapInfo1.DistNo, k);
                            CldCarMapBean mCarMapBean = CnvMapInfo2CldCarMapBean(cnvMapInfo2);
                            mMapProvinceMgrMapBean.city.add(mCarMapBean);
                        }
                    }
                    mapProvinceMgrMapBeans.add(mMapProvinceMgrMapBean);
                    phoneTotalNum += mMapProvinceMgrMapBean.city.size();
                }
            }
        }
        // The total overwrites any earlier value for the same version, so it reflects the last
        // file read.
        mTotalNumofVerHashMap.put(mapVersion, phoneTotalNum);
        return mapProvinceMgrMapBeans;
    }
    
    /**
     * 地图省的信息转换成实体类
     * @param info
     * @return
     */
    public CldCarMapProvince CnvMapInfo2CldCarMapProvince(CnvMapInfo info){
        CldCarMapProvince mCarMapProvince = new CldCarMapProvince();
        CldCarMapBean mCarMapBean = new CldCarMapBean();
        mCarMapBean.setStatus(16);
        mCarMapBean.setNo(info.DistNo);
        mCarMapBean.setName(info.DistName);
        mCarMapBean.setDownSize(info.NPakSize);
        mCarMapBean.setSize((int)info.NPakSize);
        mCarMapBean.setZipSize((int)info.DistSize);
        mCarMapProvince.self = mCarMapBean;
        return mCarMapProvince;
    }

    /**
     * Copies number, name and sizes. The core package "1" gets a fixed display name instead of the
     * list's name. Status, version and key are left unset here; the grouping loop copies them in
     * later.
     */
    public CldCarMapBean CnvMapInfo2CldCarMapBean(CnvMapInfo info) {
        CldCarMapBean mCarMapBean = new CldCarMapBean();
        if (info.DistNo.equals("1")) {
            mCarMapBean.setNo(info.DistNo);
            mCarMapBean.setName("基础核心包");
            mCarMapBean.setDownSize(info.NPakSize);
            mCarMapBean.setSize((int)info.NPakSize);
            mCarMapBean.setZipSize((int)info.DistSize);
        } else {
            mCarMapBean.setNo(info.DistNo);
            mCarMapBean.setName(info.DistName);
            mCarMapBean.setDownSize(info.NPakSize);
            mCarMapBean.setSize((int)info.NPakSize);
            mCarMapBean.setZipSize((int)info.DistSize);
        }
        return mCarMapBean;
    }
    
    /** 加载地图 */
    public void loadMap() {
        if (!CldNaviUtil.isTestVerson() || TextUtils.isEmpty(mVersionRange)) {
            return;
        }
        String[] versions = mVersionRange.toLowerCase().split(",");
        CnvMapListInfo mapListInfo = null;
        // Stops before index 0, so the first range entry is never scanned.
        for (int i = versions.length - 1; i > 0; i--) {
            String filePath = CldNaviCtx.getAppPath() + File.separator + versions[i] + File.separator + "MDMAPLST.CLD";
            // Once a list file is found it is kept even when later folders have their own.
            if (mapListInfo == null) {
                if (isFileExists(filePath)) {
                    mapListInfo = CnvMapMgr.getInstance().getMapListInfo(filePath);
                }
            }
            if (mapListInfo != null) {
                String unzipDirPath = CldNaviCtx.getAppPath() + File.separator + versions[i] + File.separator + "nn";

                List<File> fileList = new ArrayList<File>();
                CldPndUpgradeUtil.getFiles(fileList, unzipDirPath, false);
                if (fileList.size() > 0) {
                    for (int j = 0; j < fileList.size(); j++) {
                        File file = fileList.get(j);
                        // Only names ending in "cdx" are taken; the digits left in the name select
                        // the district.
                        if (file.getName().endsWith("cdx") && !file.getName().equals("basever.cld")) {
                            // 从文件名中取出区域编号
                            Pattern p = Pattern.compile("[^0-9]");
                            Matcher m = p.matcher(file.getName());
                            String noStr = m.replaceAll("");
                            CnvMapInfo cnvMapInfo = getMapByNo(noStr, mapListInfo);

                            if (cnvMapInfo != null) {
                                CldCarMapBean mCarMapBean = new CldCarMapBean();
                                mCarMapBean.setStatus(16);
                                mCarMapBean.setNo(cnvMapInfo.DistNo);
                                mCarMapBean.setName(cnvMapInfo.DistName);
                                mCarMapBean.setDownSize(cnvMapInfo.NPakSize);
                                mCarMapBean.setSize((int)cnvMapInfo.NPakSize);
                                mCarMapBean.setZipSize((int)cnvMapInfo.DistSize);
                                // The map's own version is preferred for version and key. The
                                // folder version is used when the list entry has none.
                                if(!TextUtils.isEmpty(cnvMapInfo.Version)) {
                                    mCarMapBean.setVersion(cnvMapInfo.Version);
                                    mCarMapBean.setKey(cnvMapInfo.Version + "-" + cnvMapInfo.DistNo);
                                }else {
                                    mCarMapBean.setVersion(versions[i]);
                                    mCarMapBean.setKey(versions[i] + "-" + cnvMapInfo.DistNo);
                                }
                                mCarMapBean.setShare(false);
                                mCarMapBean.setUrl(getInstance().getCarMapUrl(versions[i], cnvMapInfo.Version, cnvMapInfo.DistNo));
                                mCarMapBean.setPath(getInstance().getDownloadPath(versions[i], cnvMapInfo.Version, cnvMapInfo.DistNo));
                                CldDbUtils.save(mCarMapBean);
                            }
                        }
                    }
                }
                
                String versionPath = CldNaviCtx.getAppPath() + File.separator + versions[i] + File.separator;
                
                // The core package counts as present only when both the .ndz and its .chk file
                // exist.
                if(CldFile.isExist(versionPath + "base1.ndz") && CldFile.isExist(versionPath + "base1.ndz.chk")) {
                    CnvMapInfo cnvMapInfo = mapListInfo.base1;
                    if (cnvMapInfo != null) {
                        // Reuses the existing task with the same key if mTaskList has one, so
                        // saving updates that row instead of adding another.
                        CldCarMapBean mCarMapBean = getInstance().getCarDownloadMapByNo(cnvMapInfo.DistNo, cnvMapInfo.Version);
                        if (!TextUtils.isEmpty(cnvMapInfo.Version)) {
                            mCarMapBean.setVersion(cnvMapInfo.Version);
                            mCarMapBean.setKey(cnvMapInfo.Version + "-" + cnvMapInfo.DistNo);
                        } else {
                            mCarMapBean.setVersion(versions[i]);
                            mCarMapBean.setKey(versions[i] + "-" + cnvMapInfo.DistNo);
                        }
                        mCarMapBean.setNo(cnvMapInfo.DistNo);
                        mCarMapBean.setName("基础核心包");
                        mCarMapBean.setZipSize((int) cnvMapInfo.DistSize);
                        mCarMapBean.setSize((int) cnvMapInfo.NPakSize);
                        // The core package's URL, path and file name are built from
                        // mCarMapVersion, unlike the base3 block below, which uses the folder
                        // version.
                        mCarMapBean.setUrl(getInstance().getCarMapUrl(getInstance().mCarMapVersion, cnvMapInfo.Version, cnvMapInfo.DistNo));
                        mCarMapBean.setPath(getInstance().getDownloadPath(getInstance().mCarMapVersion, cnvMapInfo.Version, cnvMapInfo.DistNo));
                        mCarMapBean.setFilenum(1);
                        mCarMapBean.setShare(false);
                        mCarMapBean.setFilesName(getInstance().getFileName(getInstance().mCarMapVersion, cnvMapInfo.Version, cnvMapInfo.DistNo));
                        mCarMapBean.setStatus(16);
                        CldDbUtils.save(mCarMapBean);
                    }
                }

                // The base3 pair stands for the combined "0" package, described by base0 in the
                // list file.
                if(CldFile.isExist(versionPath + "base3.ndz") && CldFile.isExist(versionPath + "base3.ndz.chk")) {
                    CnvMapInfo cnvMapInfo = mapListInfo.base0;
                    CldCarMapBean mCarMapBean = getInstance().getCarDownloadMapByNo(cnvMapInfo.DistNo, cnvMapInfo.Version);
                    if (!TextUtils.isEmpty(cnvMapInfo.Version)) {
                        mCarMapBean.setVersion(cnvMapInfo.Version);
                        mCarMapBean.setKey(cnvMapInfo.Version + "-" + cnvMapInfo.DistNo);
                    } else {
                        mCarMapBean.setVersion(versions[i]);
                        mCarMapBean.setKey(versions[i] + "-" + cnvMapInfo.DistNo);
                    }
                    mCarMapBean.setNo(cnvMapInfo.DistNo);
                    mCarMapBean.setName(cnvMapInfo.DistName);
                    mCarMapBean.setZipSize((int) cnvMapInfo.DistSize);
                    mCarMapBean.setSize((int) cnvMapInfo.NPakSize);
                    mCarMapBean.setUrl(getInstance().getCarMapUrl(versions[i], cnvMapInfo.Version, cnvMapInfo.DistNo));
                    mCarMapBean.setPath(getInstance().getDownloadPath(versions[i], cnvMapInfo.Version, cnvMapInfo.DistNo));
                    mCarMapBean.setFilenum(1);
                    mCarMapBean.setShare(false);
                    mCarMapBean.setFilesName(getInstance().getFileName(versions[i], cnvMapInfo.Version, cnvMapInfo.DistNo));
                    mCarMapBean.setStatus(16);
                    // The combined package spans two files, so its sizes are the sums of base2 and
                    // base3. For example, zip sizes 40 and 60 give 100.
                    if (cnvMapInfo.DistNo.equals("0")) {
                        mCarMapBean.setFilenum(2);
                        mCarMapBean.setZipSize((int) mapListInfo.base2.DistSize + (int) mapListInfo.base3.DistSize);
                        mCarMapBean.setSize((int) mapListInfo.base2.NPakSize + (int) mapListInfo.base3.NPakSize);
                        mCarMapBean.setPath1(getInstance().getDownloadPath(versions[i], cnvMapInfo.Version, cnvMapInfo.DistNo));
                        mCarMapBean.setPath2(getInstance().getDownloadPath(versions[i], cnvMapInfo.Version, cnvMapInfo.DistNo));
                    }
                    // With base2 beside base3 the package is complete and saved with two files.
                    // Otherwise a base2 found by getExistBaseFilePath elsewhere is used, and
                    // nothing is saved if none is found.
                    if(CldFile.isExist(versionPath + "base2.ndz") && CldFile.isExist(versionPath + "base2.ndz.chk")) {
                        mCarMapBean.setPath1(getInstance().getDownloadPath(versions[i], cnvMapInfo.Version, cnvMapInfo.DistNo));
                        mCarMapBean.setFilenum(2);
                        CldDbUtils.save(mCarMapBean);
                    }else {
                        String existBasePath = getExistBaseFilePath(2, versions[i], mVersionRange);
                        if (!TextUtils.isEmpty(existBasePath)) {
                            mCarMapBean.setPath1(existBasePath);
                            mCarMapBean.setFilenum(1);
                            CldDbUtils.save(mCarMapBean);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 是否有其他类型的数据正在下载
     */
    public boolean detectOtherDLTask() {
        
        if (CldDownloadStatusUtil.currentDownloadDataType != 0 
                && CldDownloadStatusUtil.currentDownloadDataType != 3) {
            return true;
        }else {
            return false;
        }
    }
    
    /***
     * 停止车机地图下载
     */
    public void stopCarMapDownload() {
        if (CldPndCarMapDlService.mCarMapDlService != null) {
            CldPndCarMapDlService.mCarMapDlService.stopAllCarMapDLTask();
        }
    }
    
    /***
     * 根据版本停止车机地图下载
     */
    public void stopCarMapDownloadByVersion(String version) {
        if (CldPndCarMapDlService.mCarMapDlService != null) {
            CldPndCarMapDlService.mCarMapDlService.stopAllCarMapDLTaskByVersion(version);
        }
    }
    
    /**
     * 不在下载车机地图时，将下载中、等待和解压中的任务设为暂停，并停止上次运行的任务
     */
    public void stopAllCarMapTask() {
        
        if (!isCarMapDownLoading) { // 是否正在下载车机地图
            CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "stopAllCarMapTask");

            List<CldCarMapBean> tmpMapBeans = CldDbUtils.getAll(CldCarMapBean.class);
            
            if (tmpMapBeans != null) {
                for (int i = 0; i < tmpMapBeans.size(); i++) {
                    CldCarMapBean mCarMapBean = tmpMapBeans.get(i);
                    if (mCarMapBean.getStatus() == 4
                            || mCarMapBean.getStatus() == 1 || mCarMapBean.getStatus() == 1024) {
                        mCarMapBean.setStatus(2);
                        CldDbUtils.save(mCarMapBean);
                    }
                }
            }
            CldPndDataDLUtil.stopLastRunningTask();
        }
    }
    
    /** 当前车机版本的所有地图是否都已下载 */
    public boolean isAllCityDownload() {
        if(mTotalNumofVerHashMap == null){
            return false;
        }
        int alllen = 0;
        Iterator<Entry<String, Integer>> itertotal = mTotalNumofVerHashMap.entrySet().iterator();
        if(itertotal != null) {
            while(itertotal.hasNext()) {
                Map.Entry<String, Integer> entry = itertotal.next();
                if(entry.getKey().toUpperCase().equals(mCarMapVersion.toUpperCase())) {
                    alllen = entry.getValue();
                    break;
                }
            }
        }else {
            return false;
        }

        int len = 0;
        Iterator<Entry<String, Integer>> iter = mNumofVerHashMap.entrySet().iterator();
        if (iter != null) {
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                if(entry.getKey().toUpperCase().equals(mCarMapVersion.toUpperCase())) {
                    len += entry.getValue();
                }
            }
        } else {
            return false;
        }

        //下载中的
        Iterator<Entry<String, List<CldCarMapProvince>>> miter = mMapMgrHashMap.entrySet().iterator();
        if (miter != null) {
            while (miter.hasNext()) {
                Map.Entry<String, List<CldCarMapProvince>> entry = miter.next();
                if(entry.getKey().equals(DOWNLOADINGTAG)) {
                    len += entry.getValue().size();
                }
            }
        }
        if(len == alllen && alllen > 0) {
            return true;
        }
        return false;
    }

    /**
     * 当前版本的核心包是否下载
     * @return
     */
    public boolean isDownloadedBase() {
        // Delegates with mCarMapVersion.
        return isDownloadedBase(mCarMapVersion);
    }

    /**
     * 当前范围内的的ndz是否下载
     * @return
     */
    public boolean isDownloadedBase0() {
        // Delegates with mCarMapVersion.
        return isDownloadedBase0(mCarMapVersion);
    }

    /**
     * 指定版本的核心包是否下载
     * @param version 版本号
     * @return
     */
    public boolean isDownloadedBase(String version) {
        List<CldCarMapBean> tmpMapBeans = CldDbUtils.getAll(CldCarMapBean.class);
        List<CldCarMapBean> phoneMapBeans = getPhoneDownloadedMap();
        if (tmpMapBeans != null) {
            tmpMapBeans.addAll(phoneMapBeans);
        } else {
            tmpMapBeans = phoneMapBeans;
        }
        if (tmpMapBeans != null) {
            for (int i = 0; i < tmpMapBeans.size(); i++) {
                CldCarMapBean mCarMapBean = tmpMapBeans.get(i);
                if (mCarMapBean.getVersion().equals(version)) { 
                    if (mCarMapBean.getNo().equals("1")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 版本范围内的NDZ是否下载
     * @param version 版本号
     * @return
     */
    public boolean isDownloadedBase0(String version) {
        List<CldCarMapBean> tmpMapBeans = CldDbUtils.getAll(CldCarMapBean.class);
        List<CldCarMapBean> phoneMapBeans = getPhoneDownloadedMap();
        if (tmpMapBeans != null) {
            tmpMapBeans.addAll(phoneMapBeans);
        } else {
            tmpMapBeans = phoneMapBeans;
        }
        if (tmpMapBeans != null) {
            for (int i = 0; i < tmpMapBeans.size(); i++) {
                CldCarMapBean mCarMapBean = tmpMapBeans.get(i);
                if (mVersionRange.contains(mCarMapBean.getVersion().toUpperCase())) {
                    if (mCarMapBean.getNo().equals("0")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 获取所有手机地图列表
     * @return
     */
    public List<CldCarMapBean> getPhoneDownloadedMap() {
        List<CldCarMapBean> phonelist = new ArrayList<CldCarMapBean>();
        int mapNumCount = CnvMapMgr.getInstance().getMapDLTaskCount();
        CldPndAppUpgradeUtil.trace("", "手机下载地图数量:"+mapNumCount);
        for (int i = 0; i < mapNumCount; i++) {
            CnvMapDLTaskInfo taskInfo = new CnvMapDLTaskInfo();
            CnvMapMgr.getInstance().getMapDLTaskByIdx(i, taskInfo);
            CnvMapInfo cnvMapInfo = new CnvMapInfo();
            CnvMapMgr.getInstance().getMapInfo(taskInfo.DistNo, cnvMapInfo);
            CldPndAppUpgradeUtil.trace("", "手机地图文件：id:"+taskInfo.DistNo + ",name:" + cnvMapInfo.DistName + ",version" + taskInfo.DistVer + ",status" + taskInfo.Status);
            if (((taskInfo.Status == 16 ) && mVersionRange.contains(taskInfo.DistVer.toUpperCase())) 
                    || ((taskInfo.Status == 64 ) && mVersionRange.contains(taskInfo.DistVer.toUpperCase()))) {
                // A phone "0" package is split into two beans: the core package from entry "1",
                // and the "0" package sized as base2 plus base3. The task's own version goes into
                // both keys.
                if (taskInfo.DistNo.equals("0")) {
                    CnvMapInfo cnvMapInfo1 = new CnvMapInfo();
                    CnvMapMgr.getInstance().getMapInfo("0", cnvMapInfo1);
                    CnvMapInfo cnvbase1 = new CnvMapInfo();
                    CnvMapMgr.getInstance().getMapInfo("1", cnvbase1);
                    
                    CnvMapInfo cnvbase2 = new CnvMapInfo();
                    CnvMapMgr.getInstance().getMapInfo("2", cnvbase2);
                    CnvMapInfo cnvbase3 = new CnvMapInfo();
                    CnvMapMgr.getInstance().getMapInfo("3", cnvbase3);
                    CldCarMapBean mCarMapBean3 = new CldCarMapBean();
                    
                    mCarMapBean3.setStatus(16);
                    mCarMapBean3.setNo(cnvbase1.DistNo);
                    mCarMapBean3.setName("基础核心包");
                    mCarMapBean3.setDownSize(cnvbase1.NPakSize);
                    mCarMapBean3.setSize((int)cnvbase1.NPakSize);
                    mCarMapBean3.setZipSize((int)cnvbase1.DistSize);
                    mCarMapBean3.setShare(true);
                    mCarMapBean3.setKey(taskInfo.DistVer + "-" + cnvbase1.DistNo);
                    mCarMapBean3.setVersion(taskInfo.DistVer);
                    phonelist.add(mCarMapBean3);

                    CldCarMapBean mCarMapBean1 = new CldCarMapBean();
                    mCarMapBean1.setStatus(16);
                    mCarMapBean1.setNo(cnvMapInfo1.DistNo);
                    mCarMapBean1.setName(cnvMapInfo1.DistName);
                    mCarMapBean1.setDownSize(cnvbase2.NPakSize + cnvbase3.NPakSize);
                    mCarMapBean1.setSize((int)cnvbase2.NPakSize + (int)cnvbase3.NPakSize);
                    mCarMapBean1.setZipSize((int)cnvbase2.DistSize + (int)cnvbase3.DistSize);
                    mCarMapBean1.setShare(true);
                    mCarMapBean1.setKey(taskInfo.DistVer + "-" + cnvMapInfo1.DistNo);
                    mCarMapBean1.setVersion(taskInfo.DistVer);
                    phonelist.add(mCarMapBean1);
                } else {
                    CldCarMapBean mCarMapBean = new CldCarMapBean();
                    mCarMapBean.setStatus(16);
                    mCarMapBean.setNo(cnvMapInfo.DistNo);
                    mCarMapBean.setName(cnvMapInfo.DistName);
                    mCarMapBean.setDownSize(cnvMapInfo.NPakSize);
                    mCarMapBean.setSize((int)cnvMapInfo.NPakSize);
                    mCarMapBean.setZipSize((int)cnvMapInfo.DistSize);
                    mCarMapBean.setShare(true);
                    mCarMapBean.setKey(taskInfo.DistVer + "-" + taskInfo.DistNo);
                    mCarMapBean.setVersion(taskInfo.DistVer);
                    phonelist.add(mCarMapBean);
                }
            }
        }
        CldPndAppUpgradeUtil.trace("", "可以使用的手机地图数量:"+phonelist.size());
        return phonelist;
    }
    

    // 处理任务

    public void deleteCarDownloadMap(CldCarMapBean mCarMapBean) {
        synchronized (mLockTask) {
            if (mCarMapBean != null && !mCarMapBean.isShare()) {
                CldDbUtils.delete(mCarMapBean);
                
                mTaskList.remove(mCarMapBean);
                
                // Removing any task of the country row's version also removes that country row.
                if (mCountryMapBean != null && mCarMapBean.getVersion().equals(mCountryMapBean.getVersion())) {
                    CldDbUtils.delete(mCountryMapBean);
                    mCountryMapBean = null;
                }

                switch (mCarMapBean.getStatus()) {

                case 4:

                    mDownloadingList.clear();
                    break;

                case 1:

                    mWaitList.remove(mCarMapBean);
                    break;

                case 2:
                    
                    mPauseList.remove(mCarMapBean);
                    
                    break;
                    
                case 8:

                    mFailList.remove(mCarMapBean);
                    break;

                case 16:

                    mDownloadedList.remove(mCarMapBean);
                    break;
                }
            }
        }
    }
    
    /**
     * 是否可以删除：同版本还有其他地图任务时，核心包不能删除
     * @param mCarMapBean
     * @return
     */
    public boolean isCanDelete(CldCarMapBean mCarMapBean){
        if(mCarMapBean.getNo().equals("1")){
            for (CldCarMapBean tempMapBean : mTaskList) {
                if(tempMapBean.getVersion().equals(mCarMapBean.getVersion()) && !tempMapBean.getNo().equals("1")){
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * 是否可以删除：将要删除的是一个列表，列表中有核心包时，同版本的其他地图任务也都要在列表中
     * @param mCarMapBeans
     * @return
     */
    public boolean isCanDelete(List<CldCarMapBean> mCarMapBeans){
        
        for (int i = 0; i < mCarMapBeans.size(); i++) {
            if(mCarMapBeans.get(i).getNo().equals("1")){
                boolean isCanDelete = true;
                for (CldCarMapBean tempMapBean : mTaskList) {
                    if(tempMapBean.getVersion().equals(mCarMapBeans.get(i).getVersion()) && !tempMapBean.getNo().equals("1")){ //如果不删除基础包
                        //判断非基础包的删除列表中是否包含此文件 包含则可删除  不包含 不能删除
                        int idx = 0;
                        for (CldCarMapBean tmpMapBean : mCarMapBeans) {
                            if(tmpMapBean.getVersion().equals(tempMapBean.getVersion()) && tmpMapBean.getNo().equals(tempMapBean.getNo())){
                                isCanDelete = true;
                                break;
                            }
                            idx++;
                            if(idx == mCarMapBeans.size()){
                                isCanDelete = false;
                            }
                        }
                    }
                    if(!isCanDelete){
                        return isCanDelete;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * 删除任务时，删除任务对应的文件
     */
    public void deleteTaskFile(final CldCarMapBean mCarMapBean) {
        
        CldTask.execute(new Runnable() {
            
            @Override
            public void run() {
                
                // The city file patterns are read from the list header once, and only when the
                // list is loaded.
                if(mMDMapListInfo != null && TextUtils.isEmpty(mCityFileName)) {
                    mCityFileName = mMDMapListInfo.head.cityFile;
                }
                String[] citestr = mCityFileName.split(",");
                //删除基础数据包(base2、base3)
                if (mCarMapBean.getNo().equals("0")) {
                    // File names are stored joined by "###", as getFileName builds them for the
                    // "0" package.
                    String[] filesnames = null;
                    if(!TextUtils.isEmpty(mCarMapBean.getFilesName())){
                      filesnames = mCarMapBean.getFilesName().split("###");
                    }
                    if (filesnames != null) {
                        for (int i = 0; i < filesnames.length; i++) {
                            CldFile.delete(mCarMapBean.getPath() + filesnames[i]);
                            // Index 0 maps to base2 and index 1 to base3, for example base2.ndz
                            // and base2.ndz.chk.
                            CldFile.delete((mCarMapBean.getPath() + "base*.ndz").replace("*", "" + (i + 2)));
                            CldFile.delete((mCarMapBean.getPath() + "base*.ndz.chk").replace("*", "" + (i + 2)));

                            CldFile.delete(mCarMapBean.getPath() + filesnames[i]); // 删除压缩包
                            CldFile.delete(mCarMapBean.getPath() + filesnames[i] + ".dltm"); // 删除缓存文件
                            CldFile.delete(mCarMapBean.getPath() + filesnames[i] + ".dltmp"); // 删除临时缓存文件
                            CldFile.delete(mCarMapBean.getPath() + filesnames[i] + ".brk"); // 删除缓存文件
                            CldFile.delete(mCarMapBean.getPath() + filesnames[i] + ".sta"); // 删除缓存文件
                            CldFile.delete(mCarMapBean.getPath() + filesnames[i] + ".chk"); // 删除校验码文件
                        }
                    }
                } else if (mCarMapBean.getNo().equals("1")) { // 删除基础核心包的同时删除对应的城市区域
                    // Removing the core package empties every in-memory list; the next getTaskList
                    // rebuilds them from the database.
                    clearTaskList();// 清空任务列表

                    CldFile.delete(getUnzipPath(mCarMapBean.getVersion()) + "base1.ndz");
                    CldFile.delete(getUnzipPath(mCarMapBean.getVersion()) + "base1.ndz.chk");
                    CldFile.delete(mCarMapBean.getPath()); // 删除压缩包
                    CldFile.delete(mCarMapBean.getPath() + ".dltm"); // 删除缓存文件
                    CldFile.delete(mCarMapBean.getPath() + ".dltmp"); // 删除临时缓存文件
                    CldFile.delete(mCarMapBean.getPath() + ".brk"); // 删除缓存文件
                    CldFile.delete(mCarMapBean.getPath() + ".sta"); // 删除缓存文件
                    CldFile.delete(mCarMapBean.getPath() + ".chk"); // 删除校验码文件
                    //删除核心包的缓存文件
                    CldFile.delete(getDownloadVersionPath(mCarMapBean.getVersion()) + "mv/basever.cld");
                    CldFile.delete(getDownloadVersionPath(mCarMapBean.getVersion()) + "mv");
                    
                    // Only the part before the first '/' of each pattern is deleted, which removes
                    // that whole folder under the version.
                    for (int i = 0; i < citestr.length; i++) {
                        String[] tempstr = citestr[i].split("/");
                        
                        CldFile.delete(getDownloadVersionPath(mCarMapBean.getVersion()) + tempstr[0]);
                    }
                    //删除下载的所有文件，保留 MDMAPLST.CLD 文件
                    String unzipDirPath = CldNaviCtx.getAppPath() + File.separator + mCarMapBean.getVersion();
                    List<File> fileList = new ArrayList<File>();
                    CldPndUpgradeUtil.getFiles(fileList, unzipDirPath, false);
                    if (fileList.size() > 0) {
                        for (int j = 0; j < fileList.size(); j++) {
                            File file = fileList.get(j);
                            if(file.getName().equals("MDMAPLST.CLD")){
                                continue;
                            }
                            CldFile.delete(file.getPath());
                        }
                    }
                } else { // 删除普通地图包
                    CldFile.delete(mCarMapBean.getPath()); // 删除压缩包
                    CldFile.delete(mCarMapBean.getPath() + ".dltm"); // 删除缓存文件
                    CldFile.delete(mCarMapBean.getPath() + ".dltmp"); // 删除临时缓存文件
                    CldFile.delete(mCarMapBean.getPath() + ".brk"); // 删除缓存文件
                    CldFile.delete(mCarMapBean.getPath() + ".sta"); // 删除缓存文件
                    CldFile.delete(mCarMapBean.getPath() + ".chk"); // 删除校验码文件
                    for (int i = 0; i < citestr.length; i++) {
                        CldFile.delete((getDownloadVersionPath(mCarMapBean.getVersion()) + citestr[i]).replace("*", mCarMapBean.getNo()));
                        CldFile.delete((getDownloadVersionPath(mCarMapBean.getVersion()) + citestr[i] + ".chk").replace("*", mCarMapBean.getNo()));
                    }
                }
            }
        });
    }
    
    /**
     * 删除多余的不使用的数据任务
     */
    public void deleteNotUseTask(){
        
        CldTask.execute(new Runnable() {
            
            @Override
            public void run() {
                List<CldPndAppBean> allList = new ArrayList<CldPndAppBean>();
                List<CldPndUpCommonBean.CldPndDeviceEnity> allconnectlst = CldPndUpgradeDataMgr.getCheckAllConnectedPnd();
                // A null device list starts a device check, and this run ends without cleanup.
                if (allconnectlst == null) {
                    CldPndUpgradeDataMgr.checkAllConnectedPnd();
                }
                if (allconnectlst == null) {
                    return;
                }
                
                for (CldPndUpCommonBean.CldPndDeviceEnity device : allconnectlst) {
                    CldPndAppBean appBean = CldPndAppUpgradeUtil.getPndAppInfo(device.getDevNo() + "," + device.getAppVer());
                    // Devices without an id are skipped, so their versions protect no rows.
                    if(TextUtils.isEmpty(appBean.getDeviceId())){
                        continue;
                    }
                    allList.add(appBean);
                }
                
                List<CldCarMapBean> tmpMapBeans = CldDbUtils.getAll(CldCarMapBean.class);
                List<CldCarMapBean> needToDelete = new ArrayList<CldCarMapBean>();
                if (tmpMapBeans == null) {
                    return;
                }
                Set<String> dataVerSet = new TreeSet<String>();
                String lastDownloadVer = "";
                for (CldPndAppBean apptmp : allList) {
                    if(TextUtils.isEmpty(apptmp.getNowCompatibleData())){
                        continue;
                    }
                    String[] datavertmp = apptmp.getNowCompatibleData().toLowerCase().split(",");
                    if(datavertmp != null){
                      // Starting at 1 skips each list's first element. For example, "x,v1,v2" adds
                      // v1 and v2.
                      for (int i = 1; i < datavertmp.length; i++) {
                          dataVerSet.add(datavertmp[i]);
                      }
                      // Collects each device's last element plus a comma. With the example above
                      // this appends "v2,".
                      lastDownloadVer += (datavertmp[datavertmp.length - 1] + ",");
                    }
                }
                
                // String.contains of an empty string is true, so an unset value stays empty.
                if (!lastDownloadVer.contains(mLastDownloadMapVersion)) {
                    mLastDownloadMapVersion = "";
                }
                
                Iterator<String> iterator = dataVerSet.iterator();
                StringBuilder sBuilder = new StringBuilder();
                while (iterator.hasNext()) {
                    String mgr = iterator.next();
                    sBuilder.append(mgr);
                    sBuilder.append(",");
                }
                
                String versions = sBuilder.toString();
                
                CldPndAppUpgradeUtil.trace("", "所有车机的数据版本" + versions);
                
                for (CldCarMapBean mCarMapBean : tmpMapBeans) {
                    // Substring match against the joined set, so a version inside a longer listed
                    // version also counts as present.
                    if(!versions.contains(mCarMapBean.getVersion())){ //车机不存在此版本的地图
                        needToDelete.add(mCarMapBean);
                    }else{ //车机存在此版本的地图
                        if(mCarMapBean.getStatus() != 16 && !lastDownloadVer.contains(mCarMapBean.getVersion())){ //未下载完成且不是车机的最新版本
                            needToDelete.add(mCarMapBean);
                        }
                    }
                }
                // Files are removed before the row; both run for every collected task.
                for (CldCarMapBean mCarMapBean : needToDelete) {
                    deleteTaskFile(mCarMapBean);
                    deleteCarDownloadMap(mCarMapBean);
                }
            }
        });
    }
    
    
    /**
     * 下载MDMAPLST.CLD地图信息文件
     * @param mapMVersion
     */
    public void downloadMDMAPLST(String mapMVersion) {
        final String mdMapPath = CldNvBaseEnv.getAppPath() + "/" + mapMVersion.toUpperCase() + "/MDMAPLST.CLD";
        File f1 = new File(mdMapPath);
        if (f1.exists()) {
            getInstance().trace("file.exists");
            return;
        }
        final String vmdurl = getDownloadDomain()  + mapMVersion.toLowerCase() + "/MDMAPLST.CLD";
        final String path = CldNvBaseEnv.getAppPath() + "/version/";

        CldLog.i("map list file: " + vmdurl + ", target:" + path);
        new CldFileDownloader().downloadFileSync(vmdurl, mdMapPath, false, (ICldFileDownloadCallBack) null);
        CldPndAppUpgradeUtil.trace("", "下载maplst："+mapMVersion);
    }
    
    /** 动态获取本地的地图是否包含此base1,没添加到版本管理中时 */
    public void checkBase1() {
        if ((isFileExists(getUnzipPath() + "base1.ndz")) && (isFileExists(getUnzipPath() + "base1.ndz.chk"))) {
            CnvMapInfo cnvMapInfo = getInstance().getBase1();
            if (cnvMapInfo == null) {
                return;
            }
            CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "本地文件夹下有base1");
            CldCarMapBean mCarMapBean = getInstance().getCarDownloadMapByNo(cnvMapInfo.DistNo, cnvMapInfo.Version);
            if (!TextUtils.isEmpty(cnvMapInfo.Version)) {
                mCarMapBean.setVersion(cnvMapInfo.Version);
                mCarMapBean.setKey(cnvMapInfo.Version + "-" + cnvMapInfo.DistNo);
            } else {
                mCarMapBean.setVersion(getInstance().mCarMapVersion);
                mCarMapBean.setKey(getInstance().mCarMapVersion + "-" + cnvMapInfo.DistNo);
            }
            mCarMapBean.setNo(cnvMapInfo.DistNo);
            mCarMapBean.setName("基础核心包");
            mCarMapBean.setZipSize((int) cnvMapInfo.DistSize);
            mCarMapBean.setSize((int) cnvMapInfo.NPakSize);
            mCarMapBean.setUrl(getInstance().getCarMapUrl(getInstance().mCarMapVersion, cnvMapInfo.Version, cnvMapInfo.DistNo));
            mCarMapBean.setPath(getInstance().getDownloadPath(getInstance().mCarMapVersion, cnvMapInfo.Version, cnvMapInfo.DistNo));
            mCarMapBean.setFilenum(1);
            mCarMapBean.setFilesName(getInstance().getFileName(getInstance().mCarMapVersion, cnvMapInfo.Version, cnvMapInfo.DistNo));
            mCarMapBean.setStatus(16);
            // Downloaded size is set to the archive size, so progress reads as complete.
            mCarMapBean.setDownSize(cnvMapInfo.DistSize);
            mCarMapBean.setShare(false);
            getInstance().getmDownloadedList().add(mCarMapBean); // 添加到已下载列表
            CldDbUtils.save(mCarMapBean);
        }
    }

    // 处理
    /**
     * 增加下载
     */
    public void addCarDownloadMap(CldCarMapBean mCarMapBean) {
        if (mCarMapBean != null) {
            mCarMapBean.setShare(false);
            CldDbUtils.save(mCarMapBean);
        }
    }
    
    /**
     * A finished download moves on to unzipping: the bean is saved at status 1024 and replaces its
     * old copy in mTaskList by key, at the end. The downloading head is dropped and the first
     * waiting task is promoted to status 4; that promotion is not saved here.
     */
    public void downloadOver(CldCarMapBean mCarMapBean) {
        if (mCarMapBean != null) {
            mCarMapBean.setStatus(1024);
            mCarMapBean.setShare(false);
            CldDbUtils.save(mCarMapBean);

            // remove followed by add keeps the size, and break ends the loop right after, so the
            // fixed bound stays valid.
            for (int idx = 0, num = mTaskList.size(); idx < num; idx++) {
                CldCarMapBean tmpCarMapBean = mTaskList.get(idx);
                if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                    mTaskList.remove(tmpCarMapBean);
                    mTaskList.add(mCarMapBean);
                    break;
                }
            }

            if (mDownloadingList != null && mDownloadingList.size() > 0) {
                mDownloadingList.remove(0);
            }

            if (mWaitList != null && mWaitList.size() > 0) {
                CldCarMapBean tmpMapBean = mWaitList.get(0);
                tmpMapBean.setStatus(4);
                mDownloadingList.add(tmpMapBean);
                mWaitList.remove(tmpMapBean);
            }

            mDownloadedList.add(mCarMapBean);
        }
    }
    
    
    
    /**
     * 暂停下载
     */
    public void pauseDownload(CldCarMapBean mCarMapBean) {

        if (mCarMapBean != null) {
            mCarMapBean.setShare(false);
            CldDbUtils.save(mCarMapBean);

            for (int idx = 0, num = mTaskList.size(); idx < num; idx++) {
                CldCarMapBean tmpCarMapBean = mTaskList.get(idx);
                if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                    mTaskList.remove(tmpCarMapBean);
                    mTaskList.add(mCarMapBean);
                    break;
                }
            }

            for (int idx = 0, num = mDownloadingList.size(); idx < num; idx++) {
                CldCarMapBean tmpCarMapBean = mDownloadingList.get(idx);
                if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                    mDownloadingList.remove(tmpCarMapBean);
                    break;
                }
            }

            for (int idx = 0, num = mWaitList.size(); idx < num; idx++) {
                CldCarMapBean tmpCarMapBean = mWaitList.get(idx);
                if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                    mWaitList.remove(tmpCarMapBean);
                    break;
                }
            }
            
            if(mCarMapBean.getNo().equals("1")){
                mPauseList.add(0, mCarMapBean);
            }else{
                mPauseList.add(mCarMapBean);
            }
        }
    }
    
    /**
     * 地图解压成功
     * 
     * @param key
     */
    public void unZipSuccess(String key) {

        synchronized (mLockTask) {
            if (key != null) {

                for (int i = 0; i < mTaskList.size(); i++) {
                    CldCarMapBean mCarMapBean = mTaskList.get(i);
                    if (mCarMapBean.getKey().equals(key)) {
                        mCarMapBean.setStatus(16);
                        mCarMapBean.setShare(false);
                        CldDbUtils.save(mCarMapBean);
                    }
                }

                for (int i = 0; i < mDownloadedList.size(); i++) {
                    CldCarMapBean mCarMapBean = mDownloadedList.get(i);
                    if (mCarMapBean.getKey().equals(key)) {
                        mCarMapBean.setStatus(16);
                        mCarMapBean.setShare(false);
                        CldDbUtils.save(mCarMapBean);
                    }
                }
            }
        }
    }

    /**
     * 地图解压失败
     * 
     * @param key
     */
    public void unZipFail(String key) {
        
        synchronized (mLockTask) {
            if (key != null) {
                
                for (int i = 0; i < mTaskList.size(); i++) {
                    CldCarMapBean mCarMapBean = mTaskList.get(i);
                    if (mCarMapBean.getKey().equals(key)) {
                        mCarMapBean.setStatus(2048);
                        mCarMapBean.setDownSize(mCarMapBean.getZipSize());
                        mCarMapBean.setShare(false);
                        CldDbUtils.save(mCarMapBean);
                    }
                }
                
                for (int i = 0; i < mDownloadedList.size(); i++) {
                    CldCarMapBean mCarMapBean = mDownloadedList.get(i);
                    if (mCarMapBean.getKey().equals(key)) {
                        mCarMapBean.setStatus(2048);
                        mCarMapBean.setDownSize(mCarMapBean.getZipSize());
                        mCarMapBean.setShare(false);
                        CldDbUtils.save(mCarMapBean);
                    }
                }
            }
        }
    }

    /**
     * 加入下载队列
     */
    public void addDownloadingTaskFromWait(CldCarMapBean mCarMapBean) {

        if (mCarMapBean != null) {
            mCarMapBean.setShare(false);
            CldDbUtils.save(mCarMapBean);
        }

    }

    /**
     * 从暂停列表加入下载队列
     */
    public void addDownloadingTaskFromPause(CldCarMapBean mCarMapBean) {

        if (mCarMapBean != null) {
            mCarMapBean.setShare(false);
            CldDbUtils.save(mCarMapBean);

            for (int idx = 0, num = mTaskList.size(); idx < num; idx++) {
                CldCarMapBean tmpCarMapBean = mTaskList.get(idx);
                if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                    mTaskList.remove(tmpCarMapBean);
                    mTaskList.add(mCarMapBean);
                    break;
                }
            }
            
            mDownloadingList.add(mCarMapBean);

            for (int idx = 0, num = mPauseList.size(); idx < num; idx++) {
                CldCarMapBean tmpCarMapBean = mPauseList.get(idx);
                if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                    mPauseList.remove(tmpCarMapBean);
                    break;
                }
            }
        }
    }

    /**
     * 暂停所有车机地图下载
     */
    public void pauseAllDownload() {
        getTaskList();
        synchronized (mLockTask) {
            
            if (mTaskList.size() == 0) {
                return;
            }
            
            List<CldCarMapBean> mCarMapBeans = new ArrayList<CldCarMapBean>();
            mCarMapBeans.addAll(mDownloadingList);
            mCarMapBeans.addAll(mWaitList);
            for (CldCarMapBean cldCarMapBean : mCarMapBeans) {
                cldCarMapBean.setShare(false);
                cldCarMapBean.setStatus(2);
            }
            CldDbUtils.saveAll(mCarMapBeans);
            mWaitList.clear();
            mDownloadingList.clear();
        }
    }

    /** 暂停指定版本的下载 */
    public void pauseAllDownload(String version) {
        List<CldCarMapBean> mCarMapBeans = CldDbUtils.getAll(CldCarMapBean.class);
        
        if (mCarMapBeans == null){
            return;
        }
        for (CldCarMapBean tmpCarMapBean : mCarMapBeans) {
            if (tmpCarMapBean.getStatus() < 8 && tmpCarMapBean.getStatus() != 2
                    && tmpCarMapBean.getVersion().equals(version)) {
                tmpCarMapBean.setShare(false);
                tmpCarMapBean.setStatus(2);
                CldDbUtils.save(tmpCarMapBean);
            }
        }
    }
    
    /**
     * 开始所有暂停或失败的任务
     * 判断是否有正在下载或解压的
     * 如果没有则直接下载
     * 如果有 则加入等待队列，核心包优先下载
     */
    public void startAllDownload(){
        synchronized (mLockTask) {
            
            if (mTaskList.size() == 0) {
                return;
            }
            List<CldCarMapBean> tempMapBeans = new ArrayList<CldCarMapBean>();
            // Iterating a copy allows the status lists to change inside the loop.
            tempMapBeans.addAll(mTaskList);
            for (CldCarMapBean cldCarMapBean : tempMapBeans) {
                if(cldCarMapBean.getStatus() == 8 || cldCarMapBean.getStatus() == 2){
                    getInstance().mLastDownloadMapVersion = cldCarMapBean.getVersion();
                    if(mDownloadingList.size() == 0 && mZipList.size() == 0){
                        cldCarMapBean.setStatus(4);                        
                        mDownloadingList.add(cldCarMapBean);
                    }else{
                        if (cldCarMapBean.getNo().equals("1")) {
                            cldCarMapBean.setStatus(4);                            
                            mDownloadingList.add(0, cldCarMapBean);
                            if(mDownloadingList.size() == 2){//当前下载任务转入等待 优先下载核心包
                                CldCarMapBean tmpTasks = mDownloadingList.get(1);
                                tmpTasks.setStatus(1);
                                CldDbUtils.save(tmpTasks);
                                mWaitList.add(0, tmpTasks);
                                mDownloadingList.remove(1);
                            }
                        }else{
                            //加入等待队列
                            cldCarMapBean.setStatus(1);
                            mWaitList.add(cldCarMapBean);
                        }
                    }
                    CldDbUtils.save(cldCarMapBean);
                }
            }
            
            mPauseList.clear();
            mFailList.clear();
        }
    }
    
    /**
     * 自动开始所有暂停或失败的任务
     * 没有正在下载的则直接下载
     * 如果有 则加入等待队列
     */
    public void autoStartAllDownload(){
        
        if (mTaskList.size() == 0) {
            return;
        }
        List<CldCarMapBean> tempMapBeans = new ArrayList<CldCarMapBean>();
        tempMapBeans.addAll(mTaskList);
        for (CldCarMapBean cldCarMapBean : tempMapBeans) {
            if(cldCarMapBean.getStatus() == 8 || cldCarMapBean.getStatus() == 2){
                getInstance().mLastDownloadMapVersion = cldCarMapBean.getVersion();
                if(mDownloadingList.size() == 0){
                    cldCarMapBean.setStatus(4);                        
                    mDownloadingList.add(cldCarMapBean);
                }else{
                    cldCarMapBean.setStatus(1);
                    mWaitList.add(cldCarMapBean);
                }
                CldDbUtils.save(cldCarMapBean);
            }
        }     
        mPauseList.clear();
        mFailList.clear();
    }

    
    /**
     * 下载失败
     */
    public void fialDownload(CldCarMapBean mCarMapBean) {

        synchronized (mLockTask) {
            if (mCarMapBean != null) {
                CldDbUtils.save(mCarMapBean);

                for (int idx = 0, num = mTaskList.size(); idx < num; idx++) {
                    CldCarMapBean tmpCarMapBean = mTaskList.get(idx);
                    if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                        mTaskList.remove(tmpCarMapBean);
                        mTaskList.add(mCarMapBean);
                        break;
                    }
                }

                for (int idx = 0, num = mDownloadingList.size(); idx < num; idx++) {
                    CldCarMapBean tmpCarMapBean = mDownloadingList.get(idx);
                    if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                        mDownloadingList.remove(tmpCarMapBean);
                        break;
                    }
                }
                
                mFailList.add(mCarMapBean);
            }
        }
    }

    /**
     * Finds the task keyed "version-distNo", defaulting to mCarMapVersion when version is empty;
     * for example "v1" and "110000" give "v1-110000". Returns a new empty bean instead of null, so
     * callers can fill and save it directly.
     */
    public CldCarMapBean getCarDownloadMapByNo(String distNo, String version) {
        if (TextUtils.isEmpty(distNo)) {
            return new CldCarMapBean();
        }
        if (mTaskList != null) {
            List<CldCarMapBean> tmpTasks = new ArrayList<CldCarMapBean>();
            tmpTasks.addAll(mTaskList);
            for (CldCarMapBean tmpCarMapBean : tmpTasks) {
                if (tmpCarMapBean != null) {
                    if (tmpCarMapBean.getKey().equals((TextUtils.isEmpty(version) ? mCarMapVersion : version) + "-" + distNo)) {
                        return tmpCarMapBean;
                    }
                }
            }

        }
       return new CldCarMapBean();
    }
    
    
    /**
     * 当前版本中尚未加入任务的所有地图项
     * 
     * @return
     */
    public List<CnvMapInfo> countryList() {
        if(mMDMapListInfo == null) {
            return null;
        }
        List<CldCarMapBean> tmpTasks = new ArrayList<CldCarMapBean>();
        tmpTasks.addAll(mTaskList);
        List<CnvMapInfo> ListTmp = new ArrayList<CnvMapInfo>();
        ListTmp.add(mMDMapListInfo.base1);
        ListTmp.add(mMDMapListInfo.base0);
        for (int i = 0; i < mMDMapListInfo.prov.length; i++) {
            if (mMDMapListInfo.prov[i].city == null) {
                ListTmp.add(mMDMapListInfo.prov[i].self);
            } else {
                Collections.addAll(ListTmp, mMDMapListInfo.prov[i].city);
            }
        }
        List<CnvMapInfo> ListInfo = new ArrayList<CnvMapInfo>();

        for (CnvMapInfo cnvMapInfo : ListTmp) {
            boolean isInTaskCity = false;
            for (CldCarMapBean cldCarMapBean : tmpTasks) {
                if (cnvMapInfo.DistNo.equals(cldCarMapBean.getNo()) && cldCarMapBean.getVersion().equals(mCarMapVersion)) {
                    isInTaskCity = true;
                }
            }
            if (!isInTaskCity) { // 不存在
                ListInfo.add(cnvMapInfo);
            }
        }
        return ListInfo;
    }
    

    /**
     * 获取车机地图下载地址
     * 
     * @param version 数据版本
     * @param cnvMapVersion 单个地图的版本号
     * @param distNo
     * @return
     */
    public String getCarMapUrl(String version, String cnvMapVersion, String distNo) {
        if (TextUtils.isEmpty(distNo)) {
            return null;
        }
        if( mDevice == null ){
            mDevice = CldPndUpgradeUtil.getConnectedDevice();
        }
        if( mDevice == null ){
            mDevice = CldPndUpgradeUtil.getCacheDevice();
        }
        
        String carMapUrl = null;

        String dataVersion = version;
        CARURLHEAD = getDownloadDomain();

        if (distNo.equals("1") || distNo.equals("2") || distNo.equals("3")) { // 基础包
            carMapUrl =  CARURLHEAD + dataVersion + "/nvdd_base" + distNo + "_" + dataVersion + ".zip";
        } else if (distNo.equals("0")) {
            carMapUrl = CARURLHEAD + dataVersion + "/nvdd_base2_" + dataVersion + ".zip###"
                         + CARURLHEAD + dataVersion + "/nvdd_base3_" + dataVersion + ".zip";
        } else {
            if (!TextUtils.isEmpty(cnvMapVersion)) {
                carMapUrl = CARURLHEAD + cnvMapVersion + "/nvdd_p" + distNo + "_" + cnvMapVersion + ".zip";
            } else {
                carMapUrl = CARURLHEAD + dataVersion + "/nvdd_p" + distNo + "_" + dataVersion + ".zip";
            }
        }
        trace("getCarMapUrl:" + carMapUrl);
        return carMapUrl;
    }

    /**
     * Later checks override earlier ones. The default is <app>/<VERSION>/nvdd_p<no>_<version>.zip;
     * the map's own version replaces the version except for "2"; "0" gives just the folder; "1"
     * gives nvdd_base1. For example, version "v1", no map version and number 110000 give
     * <app>/V1/nvdd_p110000_v1.zip. An empty version returns the app path.
     */
    public String getDownloadPath(String version, String cnvMapVersion, String distNo) {
        if (TextUtils.isEmpty(version)) {
            return CldNvBaseEnv.getAppPath();
        }
        
        String carMapDownPath = CldNvBaseEnv.getAppPath() + "/" + version.toUpperCase() + "/nvdd_p" + distNo + "_" + version + ".zip";
        if (!distNo.equals("2") && !TextUtils.isEmpty(cnvMapVersion)) {
            carMapDownPath = CldNvBaseEnv.getAppPath() + "/" + cnvMapVersion.toUpperCase() + "/nvdd_p" + distNo + "_" + cnvMapVersion + ".zip";
        }
        if (distNo.equals("0")) {
            if (!TextUtils.isEmpty(cnvMapVersion)) {
                carMapDownPath = CldNvBaseEnv.getAppPath() + "/" + cnvMapVersion.toUpperCase() + "/";
            } else {
                carMapDownPath = CldNvBaseEnv.getAppPath() + "/" + version.toUpperCase() + "/";
            }
        }
        if (distNo.equals("1")) {
            if (!TextUtils.isEmpty(cnvMapVersion)) {
                carMapDownPath = CldNvBaseEnv.getAppPath() + "/" + cnvMapVersion.toUpperCase() + "/nvdd_base1" + "_" + cnvMapVersion + ".zip";
            } else {
                carMapDownPath = CldNvBaseEnv.getAppPath() + "/" + version.toUpperCase() + "/nvdd_base1" + "_" + version + ".zip";
            }
        }
        trace("getDownloadPath:" + carMapDownPath);
        return carMapDownPath;
    }

    /**
     * Builds the last URL segment without domain or folder. For "0" it yields two names joined by
     * "###", which deleteTaskFile splits when deleting.
     */
    public String getFileName(String version, String cnvMapVersion, String distNo) {
        if (TextUtils.isEmpty(distNo)) {
            trace("getFileName:null");
            return null;
        }
        String carMapUrl = null;
        String dataVersion = version;
        if (distNo.equals("1") || distNo.equals("2") || distNo.equals("3")) { // 基础包
            carMapUrl = "nvdd_base" + distNo + "_" + dataVersion + ".zip";
        } else if (distNo.equals("0")) {
            carMapUrl = "nvdd_base2_" + dataVersion + ".zip###" + "nvdd_base3_" + dataVersion + ".zip";
        } else {
            if (!TextUtils.isEmpty(cnvMapVersion)) {
                carMapUrl = "nvdd_p" + distNo + "_" + cnvMapVersion + ".zip";
            } else {
                carMapUrl = "nvdd_p" + distNo + "_" + dataVersion + ".zip";
            }
        }
        trace("getCarMapUrl:" + carMapUrl);
        return carMapUrl;
    }

    /**
     * 获取解压路径
     * @param version
     * @return
     */
    public String getUnzipPath(String version) {
        if (TextUtils.isEmpty(version))
            return CldNvBaseEnv.getAppPath();
        String unZipPath =  CldNvBaseEnv.getAppPath() + "/" + version.toUpperCase() + "/";
        trace("getUnzipPath:" + unZipPath);
        return unZipPath;
    }

    /**
     * Builds the same folder path as getUnzipPath(version); it is the base for city patterns and
     * core-package cache files.
     */
    public String getDownloadVersionPath(String version) {
        if (TextUtils.isEmpty(version))
            return CldNvBaseEnv.getAppPath();
        String unZipPath = CldNvBaseEnv.getAppPath() + "/" + version.toUpperCase() + "/";
        trace("getDownloadVersionPath:" + unZipPath);
        return unZipPath;
    }
    
    /**
     * 获取手机地图路径
     * @return
     */
    public String getPhoneMapPath() {
        // Folder holding the phone's own map data, checked first by getExistBaseFilePath.
        return CldNvBaseEnv.getAppPath() + "/data/";
    }
    
    /**
     * 获取当前车机版本的解压路径
     * 
     * @return
     */
    public String getUnzipPath() {
        return getUnzipPath(mCarMapVersion);
    }

    
    
    /**
     * Active work: downloading plus waiting.
     */
    public int getDownloadingSize(){
        return mDownloadingList.size() + mWaitList.size();
    }
    /**
     * Idle work: paused plus failed.
     */
    public int getUnDownloadingSize(){
        return getInstance().mPauseList.size() + getInstance().mFailList.size();
    }


    /**
     * Parses the current version's list file. A missing file leaves the previous value in place.
     */
    public void getMDMAPLSTInfo() {
        String mapMVersion = mCarMapVersion;
        String mdMapPath = CldNvBaseEnv.getAppPath() + "/" + mapMVersion.toUpperCase() + "/MDMAPLST.CLD";
        if (isFileExists(mdMapPath)) {
            mMDMapListInfo = CnvMapMgr.getInstance().getMapListInfo(mdMapPath);
        }
    }
    
    
    /**
     * Strips every non-digit from distNo and lower-cases the version to form the key. For example,
     * ("V1", "p110000") gives "v1-110000". Only the downloaded list is searched; otherwise null is
     * returned.
     */
    public CldCarMapBean getCldCarMapBean(String version, String distNo){
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(distNo)) {
            return null;
        }
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(distNo);
        String noStr = m.replaceAll("");
        String key = version.toLowerCase() + "-" + noStr;
        for (CldCarMapBean mCarMapBean : mDownloadedList) {
            if (mCarMapBean.getKey().equals(key)) {
                return mCarMapBean;
            }
        }
        return null;
    }

    /**
     * 从文件读取当前车机版本号
     */
    public void setVersion() {
        File mVersionFile = new File(CldNaviCtx.getAppPath() + "/cardownloadversion.txt");

        try {
            InputStream mInputStream = new FileInputStream(mVersionFile);
            InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
            BufferedReader mReader = new BufferedReader(mInputStreamReader);
            String mLine;
            String mTemp = "";
            while ((mLine = mReader.readLine()) != null) {
                mTemp += mLine;
            }
            mInputStreamReader.close();
            mCarMapVersion = mTemp;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 从文件读取版本范围
     */
    public void setVersionRange() {
        File mVersionFile = new File(CldNaviCtx.getAppPath() + "/cardownloadversionrange.txt");

        try {
            InputStream mInputStream = new FileInputStream(mVersionFile);
            InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
            BufferedReader mReader = new BufferedReader(mInputStreamReader);
            String mLine;
            String mTemp = "";
            while ((mLine = mReader.readLine()) != null) {
                mTemp += mLine;
            }
            mInputStreamReader.close();
            mVersionRange = mTemp;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * null means the root and gives 1, "-1" gives the province count, and a province number gives
     * that province's child count. Anything else gives 0. The loop bound is the country's child
     * count, which must not exceed the province array length.
     */
    public int getChildNum(CnvMapListInfo mCnvMapListInfo, String currDistNo) {
        if (currDistNo == null) {
            return 1;
        } else if (currDistNo.equals("-1")) {
            return mCnvMapListInfo.country.childNum;
        } else {
            for (int i = 0; i < mCnvMapListInfo.country.childNum; i++) {
                if (currDistNo.equals(mCnvMapListInfo.prov[i].self.DistNo)) {
                    return mCnvMapListInfo.prov[i].self.childNum;
                }
            }
        }
        return 0;
    }
    
    /**
     * Uses the current version's list file.
     */
    public int getChildNum(String currDistNo) {
        return getChildNum(mMDMapListInfo, currDistNo);
    }
    
    /**
     * @param id
     * 
     */
    public CnvMapInfo getMapByNo(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (mMDMapListInfo == null) {
            return null;
        }
        if (id.equals("1")) {
            return getBase1();
        }
        if (id.equals("2")) {
            return getBase2();
        }
        if (id.equals("3")) {
            return getBase3();
        }

        CnvMapInfo mCnvMapInfo = new CnvMapInfo();
        int intid = CldNumber.parseInt(id);
        int intid1 = intid / 10000 * 10000;
        if(intid == 10000 || intid == 20000 || intid == 30000 || intid == 40000) {
            intid1 = 100000;
        }
        for (int i = 0; i < mMDMapListInfo.prov.length; i++) {
            if (mMDMapListInfo.prov[i].self.DistNo.equals(id)) {
                return mMDMapListInfo.prov[i].self;
            }
            if(intid1 == CldNumber.parseInt(mMDMapListInfo.prov[i].self.DistNo)) {
                for (int j = 0; j < mMDMapListInfo.prov[i].city.length; j++) {
                    if(mMDMapListInfo.prov[i].city[j].DistNo.equals(id)) {
                        return mMDMapListInfo.prov[i].city[j];
                    }
                }
            }
        }
        return mCnvMapInfo;
    }
    
    /**
     * @param id
     * 
     */
    public CnvMapInfo getMapByNo(String id, CnvMapListInfo cnvMapListInfo) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (cnvMapListInfo == null) {
            return null;
        }
        if (id.equals("1")) {
            return getBase1();
        }
        if (id.equals("2")) {
            return getBase2();
        }
        if (id.equals("3")) {
            return getBase3();
        }
        
        int intid = CldNumber.parseInt(id);
        int intid1 = intid / 10000 * 10000;
        if(intid == 10000 || intid == 20000 || intid == 30000 || intid == 40000) {
            intid1 = 100000;
        }
        for (int i = 0; i < cnvMapListInfo.prov.length; i++) {
            if (cnvMapListInfo.prov[i].self.DistNo.equals(id)) {
                return cnvMapListInfo.prov[i].self;
            }
            if(intid1 == CldNumber.parseInt(cnvMapListInfo.prov[i].self.DistNo)) {
                for (int j = 0; j < cnvMapListInfo.prov[i].city.length; j++) {
                    if(cnvMapListInfo.prov[i].city[j].DistNo.equals(id)) {
                        return cnvMapListInfo.prov[i].city[j];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the current version's list file.
     */
    public CnvMapInfo getChildMapByIdx(String currDistNo, int idx) {
        return getChildMapByIdx(mMDMapListInfo, currDistNo, idx);
    }

    /**
     * 
     * @param cnvMapListInfo
     * @param currDistNo
     * @param idx
     * @return
     */
    public CnvMapInfo getChildMapByIdx(CnvMapListInfo cnvMapListInfo, String currDistNo, int idx) {
        if (currDistNo == null) {
            return cnvMapListInfo.country;
        }

        if (currDistNo.equals(cnvMapListInfo.country.DistNo)) {
            return cnvMapListInfo.prov[idx].self;
        } else {
            for (int i = 0; i < cnvMapListInfo.prov.length; i++) {
                if (cnvMapListInfo.prov[i].self.DistNo.equals(currDistNo)) {
                    if(idx >= cnvMapListInfo.prov[i].self.childNum) {
                        return null;
                    }
                    return cnvMapListInfo.prov[i].city[idx];
                }
            }
        }
        return null;
    }

    /**
     * Entry for the combined "0" base package, or null without a list.
     */
    public CnvMapInfo getBasendz(CnvMapListInfo cnvMapListInfo) {
        if (cnvMapListInfo == null) {
            return null;
        }
        return cnvMapListInfo.base0;
    }
    
    public CnvMapInfo getBasendz() {
        return getBasendz(mMDMapListInfo);
    }

    /**
     * @param cnvMapListInfo
     * @return
     */
    public CnvMapInfo getBase1(CnvMapListInfo cnvMapListInfo) {
        if (cnvMapListInfo == null) {
            return null;
        }
        return cnvMapListInfo.base1;
    }
    
    /**
     * Reads the core package entry from the current version's list file.
     */
    public CnvMapInfo getBase1() {
        return getBase1(mMDMapListInfo);
    }

    /**
     * @param cnvMapListInfo
     * @return
     */
    public CnvMapInfo getBase2(CnvMapListInfo cnvMapListInfo) {
        if (cnvMapListInfo == null) {
            return null;
        }
        return cnvMapListInfo.base2;
    }
    
    public CnvMapInfo getBase2() {
        return getBase2(mMDMapListInfo);
    }

    /**
     * @param cnvMapListInfo
     * @return
     */
    public CnvMapInfo getBase3(CnvMapListInfo cnvMapListInfo) {
        if (cnvMapListInfo == null) {
            return null;
        }
        return cnvMapListInfo.base3;
    }
    
    public CnvMapInfo getBase3() {
        return getBase3(mMDMapListInfo);
    }

    /**
     * Loads the current list file first if needed. Returns null only when it still cannot be
     * loaded.
     */
    public String getBase2Version() {
        if(mMDMapListInfo == null){
            getMDMAPLSTInfo();
            if(mMDMapListInfo == null){
                return null;
            }
            return mMDMapListInfo.head.base2ver;
        }
        return mMDMapListInfo.head.base2ver;
    }

    /**
     * 获取基础核心包简短的版本号
     * @return
     */
    public String getBase2ShortVersion() {
        String mapListBase2Ver = getBase2Version();
        if(TextUtils.isEmpty(mapListBase2Ver) || mapListBase2Ver.length() <= 12) {
            return "0";
        }
        String shortMapListBase2Ver = mapListBase2Ver.substring(0, 3) + mapListBase2Ver.substring(7, 11);
        trace("getBase2ShortVersion():" + shortMapListBase2Ver);
        return shortMapListBase2Ver;
    }
    
    /**
     * Same short form for the phone's offline map version, with an empty string instead of "0" as
     * the fallback.
     */
    public String getAPPMapVersion() {
        String mapVer = CldMapLoader.getOfflineMapver();
        if(TextUtils.isEmpty(mapVer) || mapVer.length() <= 12) {
            return "";
        }
        String shortMapListBase2Ver = mapVer.substring(0, 3) + mapVer.substring(7, 11);
        CldPndAppUpgradeUtil.trace("", "获取地图列表版本getMaplstVer():" + shortMapListBase2Ver);
        return shortMapListBase2Ver;
    }
    
    /**
     * 获取指定版本基础核心包简短的版本号
     * @return
     */
    public String getBase2ShortVersionByVersion(String maplstVersion) {
        CnvMapListInfo mapListInfo = null;
        String mapMVersion = maplstVersion;
        String mapPath = CldNvBaseEnv.getAppPath() + "/" + mapMVersion.toUpperCase() + "/MDMAPLST.CLD";
        if(isFileExists(mapPath)){
            mapListInfo = CnvMapMgr.getInstance().getMapListInfo(mapPath);
        }
        
        if(mapListInfo == null) {
            return "0";
        }
        String tempVersion =  mapListInfo.head.base2ver;
        
        if(TextUtils.isEmpty(tempVersion) || tempVersion.length() <= 12) {
            return "0";
        }
        String shortMapListBase2Ver = tempVersion.substring(0, 3) + tempVersion.substring(7, 11);
        trace("getBase2ShortVersionByVersion():" + shortMapListBase2Ver);
        return shortMapListBase2Ver;
    }
    
    

    /**
     * 获取手机地图数据基础包的版本号
     * @return
     */
    public String getPhonetBase2ShortVersion() {
        String mapListBase2Ver = CnvMapMgr.getInstance().getMapListBase2Ver();
        if(TextUtils.isEmpty(mapListBase2Ver) || mapListBase2Ver.length() <= 12) {
            return "0";
        }
        String shortMapListBase2Ver = mapListBase2Ver.substring(0, 3) + mapListBase2Ver.substring(7, 11);
        trace("getPhonetBase2ShortVersion():" + shortMapListBase2Ver);
        return shortMapListBase2Ver;
    }

    /**
     * For each own (not shared) "0" package in mDownloadedList it checks that base2 and base3
     * exist. path1 and path2 are taken as full .ndz paths when they exist and end in "ndz", and
     * otherwise as folders to which base2.ndz or base3.ndz is appended. A missing file resets the
     * package to paused with zero progress.
     */
    public void checkBase() {
        for (CldCarMapBean mCarMapBean : mDownloadedList) {
            if (mCarMapBean.getNo().equals("0") && mCarMapBean.isShare() == false) {
                boolean flag = true;
                String tmppath1 = mCarMapBean.getPath1();
                if (isFileExists(tmppath1) && tmppath1.endsWith("ndz")) {
                    if (!getInstance().isFileExists(tmppath1)) {
                        flag = false;
                        CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "缺少 1base2");
                    }

                } else {
                    if (!getInstance().isFileExists(tmppath1 + "base2.ndz")) {
                        flag = false;
                        CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "缺少 3base2");
                    } else {
                        if (!getInstance().isFileExists(tmppath1 + "base2.ndz")) {
                            flag = false;
                            CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "缺少 2base2");
                        }
                    }
                }
                String tmppath2 = mCarMapBean.getPath2();
                if (isFileExists(tmppath2) && tmppath2.endsWith("ndz")) {
                    if (!getInstance().isFileExists(tmppath2)) {
                        flag = false;
                        CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "缺少 1base3");
                    }
                } else {
                    if (getInstance().isFileExists(tmppath2 + "base3.ndz")) {
                        if (!getInstance().isFileExists(tmppath2 + "base3.ndz")) {
                            flag = false;
                            CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "缺少 2base3");
                        }
                    } else {
                        flag = false;
                        CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "缺少 3base3");
                    }
                }
                // 基础数据包不完整时设为暂停
                if (!flag) {
                    CldPndAppUpgradeUtil.trace("CARMAPDOWN.log", "基础数据包不完整，状态设为暂停");
                    // Saved as paused with downSize 0, so a restart downloads the package from the
                    // beginning.
                    mCarMapBean.setStatus(2);
                    mCarMapBean.setDownSize(0L);
                    mCarMapBean.setShare(false);
                    CldDbUtils.save(mCarMapBean);
                    
                    for (int idx = 0, num = mTaskList.size(); idx < num; idx++) {
                        CldCarMapBean tmpCarMapBean = mTaskList.get(idx);
                        if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                            mTaskList.remove(tmpCarMapBean);
                            mTaskList.add(mCarMapBean);
                            break;
                        }
                    }

                    for (int idx = 0, num = mDownloadedList.size(); idx < num; idx++) {
                        CldCarMapBean tmpCarMapBean = mDownloadedList.get(idx);
                        if (tmpCarMapBean.getKey().equals(mCarMapBean.getKey())) {
                            mDownloadingList.remove(tmpCarMapBean);
                            break;
                        }
                    }

                    mPauseList.add(mCarMapBean);
                }

            }

        }
    }

    /**
     * Takes the second "_" piece of the name and checks for its .ndz and .ndz.chk in the current
     * version folder. For example, "nvdd_base2_v1.zip" checks base2.ndz and base2.ndz.chk. A name
     * without "_" throws ArrayIndexOutOfBoundsException.
     */
    public boolean isBaseFileExists(String filename) {
        String[] nameArray = filename.split("_");

        String ndzFilePath = getUnzipPath(mCarMapVersion) + nameArray[1] + ".ndz";
        String chkFilePath = getUnzipPath(mCarMapVersion) + nameArray[1] + ".ndz.chk";

        trace(ndzFilePath);
        trace(chkFilePath);

        boolean ndzFileExists = isFileExists(ndzFilePath);
        boolean chkFileExists = isFileExists(chkFilePath);
        return ndzFileExists && chkFileExists;
    }

    /**
     * Stops downloading only on a mobile-data connection; on Wi-Fi or offline the service keeps
     * running.
     */
    public void unInit() {
        if (CldPhoneNet.isNetConnected() && !CldPhoneNet.isWifiConnected()) { // 可以联网且不是wifi的时候
            if (isCarMapDownLoading) {
                stopCarMapDownload();
            }
        }
    }
 
    /**
     * Empty or null paths count as missing.
     */
    public boolean isFileExists(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return false;
        }
        File file = new File(filepath);
        return file.exists();
    }
    

    
    /**
     * Uses the current version and range.
     */
    public String getExistBaseFilePath(int baseNum){
        return getExistBaseFilePath(baseNum, mCarMapVersion, mVersionRange);
    }
    
    /**
     * 获取 核心包 有效路径
     * @param baseNum
     * @return
     */
    public String getExistBaseFilePath(int baseNum, String mapVer, String versionRange){
        String baseFile = "base" + baseNum + ".ndz";
        String basechkFile = "base" + baseNum + ".ndz.chk";
        
        String phoneMapVer = CldMapLoader.getOfflineMapver();
        
        if(TextUtils.isEmpty(baseFile) || TextUtils.isEmpty(mapVer) || TextUtils.isEmpty(basechkFile)){
            return null;
        }
        
        if (mapVer.equals(phoneMapVer)) {
            String phoneBasePath = getPhoneMapPath() + baseFile;
            String phoneBaseChkPath = getPhoneMapPath() + basechkFile;
            if(isFileExists(phoneBasePath) && isFileExists(phoneBaseChkPath)){
                return phoneBasePath;
            }
        }
        
        if (baseNum == 2) {
            String phoneBase2Ver = CldMapMgrUtil.getBase2Ver();
            String phoneBase2Version = getBase2Version();
            if(!TextUtils.isEmpty(phoneBase2Ver) && !TextUtils.isEmpty(phoneBase2Version) && phoneBase2Ver.equals(phoneBase2Version)){
                String phoneBasePath = getPhoneMapPath() + baseFile;
                String phoneBaseChkPath = getPhoneMapPath() + basechkFile;
                if(isFileExists(phoneBasePath) && isFileExists(phoneBaseChkPath)){
                    return phoneBasePath;
                }
            }
            
            // Index 0 is skipped here too, matching loadMap and deleteNotUseTask.
            String[] versions = versionRange.split(",");
            if (versions != null) {
                for (int i = 1; i < versions.length; i++) {
                    String tempBasePath = getDownloadVersionPath(versions[i]) + baseFile;
                    String tempBaseChkPath = getDownloadVersionPath(versions[i]) + basechkFile;
                    if (isFileExists(tempBasePath) && isFileExists(tempBaseChkPath)) {
                        return tempBasePath;
                    }
                }
            }
        }
        
        
        return null;
    }

    /**
     * Returns the live list, so changes by the caller affect later rebuilds and counts.
     */
    public List<CldCarMapBean> getmDownloadedList() {
        return mDownloadedList;
    }

    /**
     * Replaces the list object on the singleton. A cached mTasks array keeps pointing at the old
     * list until clearTasksObject and getTaskList rebuild it.
     */
    public void setmDownloadedList(List<CldCarMapBean> mDownloadedList) {
        getInstance().mDownloadedList = mDownloadedList;
    }

    public List<CldCarMapBean> getmWaitList() {
        return mWaitList;
    }

    public void setmWaitList(List<CldCarMapBean> mWaitList) {
        getInstance().mWaitList = mWaitList;
    }

    public List<CldCarMapBean> getmPauseList() {
        return mPauseList;
    }

    public void setmPauseList(List<CldCarMapBean> mPauseList) {
        getInstance().mPauseList = mPauseList;
    }

    public List<CldCarMapBean> getmFailList() {
        return mFailList;
    }

    public void setmFailList(List<CldCarMapBean> mFailList) {
        getInstance().mFailList = mFailList;
    }

    public List<CldCarMapBean> getmDownloadingList() {
        return mDownloadingList;
    }

    public void setmDownloadingList(List<CldCarMapBean> mDownloadingList) {
        getInstance().mDownloadingList = mDownloadingList;
    }

    /**
     * Returns the live task list used by isCanDelete, countryList and the start methods.
     */
    public List<CldCarMapBean> getmTaskList() {
        return mTaskList;
    }

    public void setmTaskList(List<CldCarMapBean> mTaskList) {
        getInstance().mTaskList = mTaskList;
    }
    

    public List<CldCarMapBean> getmZipList() {
        return mZipList;
    }

    public void setmZipList(List<CldCarMapBean> mZipList) {
        this.mZipList = mZipList;
    }

    /**
     * Removes every task row; in-memory lists and files are untouched.
     */
    public void deleteAllTask(){
        CldDbUtils.deleteAll(CldCarMapBean.class);
    }
    
    /**
     * Deletes the rows of failed, downloading, waiting and paused tasks, but not unzipping or
     * unzip-failed ones. The in-memory lists keep their beans.
     */
    public void deleteUnDownloadedTask(){
        for (CldCarMapBean mCarMapBean : mFailList) {
            CldDbUtils.delete(mCarMapBean);
        }
        
        for (CldCarMapBean mCarMapBean : mDownloadingList) {
            CldDbUtils.delete(mCarMapBean);
        }
        
        for (CldCarMapBean mCarMapBean : mWaitList) {
            CldDbUtils.delete(mCarMapBean);
        }
        
        for (CldCarMapBean mCarMapBean : mPauseList) {
            CldDbUtils.delete(mCarMapBean);
        }
    }
    
    /**
     * Logs only in test builds or E mode, both to the log and to carmapdownload.txt in the app log
     * folder.
     */
    public void trace(String log){
        if(CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()){
            CldLog.i("carmapdownload", log);
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/carmapdownload.txt",log);
        }
    }
    
    /**
     * A connected device whose getSupPart() is 2 uses the configured server address; all others
     * use the default host. The trailing slash lets callers append the version folder directly.
     */
    public String getDownloadDomain(){
        if (mDevice != null && mDevice.getSupPart() == 2) {
            return CldDalKConfig.getSvrAddr(23) + "/";
        }
        return "http://download.navdata.example/data/";
    }
}
