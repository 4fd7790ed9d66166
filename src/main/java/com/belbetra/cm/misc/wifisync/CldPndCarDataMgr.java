/*
 * Builds and holds, in static fields, the map-data descriptions exchanged between the phone and a
 * car unit. GroupMapInfo groups the car-map download tasks by version into one comma-separated
 * summary, stores it in mLocalMapInfo and posts message 2350. requestCarMapinfo sends that summary
 * through SyncCommand, and clearMapInfo empties it so the next grouping rebuilds it. getCarMapList
 * walks the CnvMapMgr district tree for maps with status 32 or 256. getCanSendMapList turns the
 * phone list stored through setmMapLifeInfo into parallel parent and child bean lists, and may
 * fill base1 to base3 as it does so.
 */
package com.belbetra.cm.misc.wifisync;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.wifisync.util.SyncCommand;
import com.belbetra.cm.misc.wifisync.util.SyncFileList;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.file.CldFile;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.utils.CldNumber;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *胖车机地图信息描述类
 */
public class CldPndCarDataMgr {

    /**手机地图是否满足合并条件**/
    public static boolean mIfNeedBaseData = true;
    /**车机当前地图列表**/
    public static String mLocalMapInfo = "";  // 当前城市地图列表
    /**
     * Filled only by getCanSendMapList, from the base package's children whose DistNo is "1", "2"
     * or "3". Reset to null by clearMapInfo.
     */
    public static CnvMapbean base1 = null;
    public static CnvMapbean base2 = null;
    public static CnvMapbean base3 = null;
    /**
     * Guard that makes a GroupMapInfo call return at once while another run is in progress. Every
     * exit path of that method shown here resets it to false.
     */
    public static boolean mIsGrouping = false;
    /**手机地图列表**/
    private static List<SyncFileList.MapFileInfo> mMapLifeInfo = null;

    // 手机同步地图
    public static class CnvMapbean {
        public CnvMapInfo mapInfo;// 地图信息
        public String version; // 地图版本号
        public boolean isSurport = true; // 是否永久支持
        /**
         * Set by MapFileInfo2CnvMapBean only when downSize > 0 and status is 2. For the
         * base-package bean, getCanSendMapList sets it true when any of its children is sendable.
         */
        public boolean isSend; // 是否可以向车机推送
        public boolean isChoose = false; // 用户是否已经选择
        /**
         * Copied from the file record's downSize. getCanSendMapList later resets the record's
         * value to 0, but this copy keeps the number.
         */
        public int downSize = 0; // 下载大小数
        public boolean isCanPush; // 该文件是否选择下载完成
        public int status; // 客户端文件状态
    }

    /**
     * Returns the stored list reference itself. getCanSendMapList changes downSize inside its
     * entries.
     */
    public static List<SyncFileList.MapFileInfo> getmMapLifeInfo() {
        return mMapLifeInfo;
    }

    /**
     * Must be called before getCanSendMapList, which returns null while this list is unset.
     */
    public static void setmMapLifeInfo(List<SyncFileList.MapFileInfo> mapLifeInfo) {
        mMapLifeInfo = mapLifeInfo;
    }


    /**
     * 请求车表地图信息
     */
    public static void requestCarMapinfo() {
        // Sends whatever summary is currently stored. This is an empty string until GroupMapInfo
        // has filled it, or after clearMapInfo.
        SyncCommand.sendMapInfoReq(CldPndCarDataMgr.mLocalMapInfo);
    }

    /**
     * 清空本地地图数据
     */
    public static void clearMapInfo() {
        // Emptying the summary matters because GroupMapInfo reuses any non-empty summary instead
        // of rebuilding it.
        synchronized (mLocalMapInfo) {
            CldPndCarDataMgr.mLocalMapInfo = "";
            CldPndCarDataMgr.base1 = null;
            CldPndCarDataMgr.base2 = null;
            CldPndCarDataMgr.base3 = null;
        }
    }

    /**
     * 注:该方法仅适用于车机应用地图拼接情况
     *  合并当前车机所有可用地图数据
     */
    public static void GroupMapInfo() {
        if (mIsGrouping) {
            return;
        }

        synchronized (mLocalMapInfo) {
            mIsGrouping = true;
            // A summary that is already built is reused: 2350 is posted at once and no task data
            // is read.
            if (!TextUtils.isEmpty(CldPndCarDataMgr.mLocalMapInfo)) {
                mIsGrouping = false;
                HFModesManager.sendMessage(null, 2350, null, null);

            } else {
                // Both task caches are cleared before getTaskList, so the list reflects the
                // current downloads and not a previous run.
                CldPndCarMapDownloadMgr.getInstance().clearTasksObject();
                CldPndCarMapDownloadMgr.getInstance().clearTaskList();
                //判断当前城市地图是否存在
                Object[] map = CldPndCarMapDownloadMgr.getInstance().getTaskList();

                // With no task array, the progress dialog is cancelled and the method returns
                // without posting 2350 or storing a summary.
                if (null == map) {
                    CldProgress.cancelProgress();
                    CldPndAppUpgradeUtil.trace("", "没有下载地图");
                    mIsGrouping = false;
                    return;
                }

                // Element 7 of the task array is read as the list of car-map beans. The grouping
                // below treats consecutive beans with equal versions as one group, so beans of the
                // same version are expected to be adjacent.
                List<CldCarMapBean> mMapList = (List<CldCarMapBean>) map[7];
                if (null != mMapList && mMapList.size() > 0) {

                    //当前城市地图版本列表
                    LinkedHashMap<String,Integer> mVersionList = new LinkedHashMap<String,Integer>();
                    // Each comma-separated entry of mVersionRange after index 0 is checked for an
                    // MDMAPLST.CLD file in its folder under the app path. Each hit is registered
                    // first, lowercased, with a count of 0. Because the map keeps insertion order,
                    // these versions lead the summary, and a later group with the same key
                    // overwrites the count but keeps that position.
                    String[] yunList = CldPndCarMapDownloadMgr.getInstance().mVersionRange.split(",");


                    //判断当前手机地图MDMAPLST是否存在
                    if(yunList != null){
                        for(int i=1;i<yunList.length;i++){
                            if(CldFile.isExist(CldNaviCtx.getAppPath()+File.separator + yunList[i] + File.separator + "MDMAPLST.CLD")){
                                mVersionList.put(yunList[i].toLowerCase(), 0);
                            }
                        }
                    }

                    LinkedHashMap<String, List<CldCarMapBean>> mMapGrouList = new LinkedHashMap<String, List<CldCarMapBean>>();
                    List<String> mVersionLis = new ArrayList<String>();
                    // count is the number of files reported for the version group being built. The
                    // first bean counts 1 unless it is the base package (no "0"). For the base
                    // package, the files are counted as in the loop below.
                    int count = 1;
                    List<CldCarMapBean> mCarMapList = new ArrayList<CldCarMapBean>();
                    mCarMapList.add(mMapList.get(0));
                    if (!mMapList.get(0).getNo().equals("0")) {
                        count = 1;
                    } else {
                        count = 0;
                        List<File> mFileZipList = new ArrayList<File>();

                        if(mMapList.get(0).isShare()){
                            CldPndUpgradeUtil.getFiles(mFileZipList, CldPndCarMapDownloadMgr.getInstance().getPhoneMapPath(),true);
                            for (File file : mFileZipList) {
                                // Only names that contain base2 or base3 and do not end in chk or
                                // zip add 1 each. A name that contains both adds 2.
                                if (!file.getName().endsWith("chk") && !file.getName().endsWith("zip") && file.getName().contains("base2")) {
                                    count +=1;
                                }
                                if (!file.getName().endsWith("chk") && !file.getName().endsWith("zip") && file.getName().contains("base3")) {
                                    count +=1;
                                }
                            }
                        }else{
                            // Without sharing, the bean's own file number counts. When that number
                            // is below 2, each path containing "data" adds one more.
                            count += mMapList.get(0).getFilenum();
                            //判断base地图
                            if(mMapList.get(0).getFilenum()<2){
                                if(mMapList.get(0).getPath1().contains("data"))
                                    count +=1;
                                if(mMapList.get(0).getPath2().contains("data"))
                                    count +=1;
                            }
                        }


                    }
                    // Closes a group each time the version changes. Example with beans of versions
                    // A, A, B and non-base numbers: the first bean gives A a count of 1; i=1 is
                    // the same version, so count becomes 2; i=2 differs, so A is stored with 2,
                    // and a new list [B] starts at 0 and gets 1.
                    for (int i = 1; i < mMapList.size(); i++) {
                        // If a version reappears after a different one, put replaces its earlier
                        // count and list. The entry keeps its original place in the order.
                        if (!mMapList.get(i).getVersion().equals(mMapList.get(i - 1).getVersion())) {
                            mVersionList.put(mMapList.get(i - 1).getVersion(), count);
                            mMapGrouList.put(mMapList.get(i - 1).getVersion(), mCarMapList);
                            count = 0;
                            mCarMapList = new ArrayList<CldCarMapBean>();
                            mCarMapList.add(mMapList.get(i));
                        } else {
                            mCarMapList.add(mMapList.get(i));
                        }
                        //判断base地图
                        if (mMapList.get(i).getNo().equals("0")) {
                            List<File> mFileZipList = new ArrayList<File>();
                            if(mMapList.get(i).isShare()){
                                CldPndUpgradeUtil.getFiles(mFileZipList, CldPndCarMapDownloadMgr.getInstance().getPhoneMapPath(),true);
                                for (File file : mFileZipList) {
                                    if (!file.getName().endsWith("chk") && !file.getName().endsWith("zip") && file.getName().contains("base2")) {
                                        count +=1;
                                    }
                                    if (!file.getName().endsWith("chk") && !file.getName().endsWith("zip") && file.getName().contains("base3")) {
                                        count +=1;
                                    }
                                }
                            }else{
                                count += mMapList.get(i).getFilenum();
                                if(mMapList.get(i).getFilenum()<2){
                                    //不包含base1
                                    if(mMapList.get(i).getPath1().contains("data")
                                            && !mMapList.get(i).getPath1().contains("cld.navi.mainframe")){
                                        count += 1;
                                    }
                                    if(mMapList.get(i).getPath2().contains("data")
                                            && !mMapList.get(i).getPath2().contains("cld.navi.mainframe")){
                                        count += 1;
                                    }

                                }
                            }

                        } else {
                            //不包含base1
                            count += 1;
                        }
                    }

                    // The loop only stores a group when the version changes, so the last group is
                    // stored here.
                    mVersionList.put(mMapList.get(mMapList.size() - 1).getVersion(), count);
                    mMapGrouList.put(mMapList.get(mMapList.size() - 1).getVersion(), mCarMapList);


                    //map转换为String
                    StringBuffer sb = new StringBuffer();
                    // The summary starts with the number of version entries. This includes the
                    // MDMAPLST versions pre-registered with count 0.
                    sb.append(mVersionList.size());
                    sb.append(",");
                    Set mSet = mVersionList.entrySet();
                    Iterator it = mSet.iterator();
                    // The device's type string is the file-name template used for the sizes of
                    // ordinary maps. If it is empty, 2350 is posted and no summary is stored, so
                    // the next call rebuilds from scratch.
                    CldPndUpCommonBean.CldPndDeviceEnity mDevice = CldPndCarMapDownloadMgr.getInstance().mDevice;
                    CldCarASNBean mCarASN = CldPndAppUpgradeUtil.getAsnBean(mDevice.getDevNo());
                    String mTypeData = mDevice.getTypeData();
                    if (TextUtils.isEmpty(mTypeData)) {
                        CldProgress.cancelProgress();
                        CldPndAppUpgradeUtil.trace("", "Types为空，城市拼接地图列表为空");
                        HFModesManager.sendMessage(null, 2350, null, null);
                        mIsGrouping = false;
                        return;
                    }

                    String[] mAsnList = null;
                    // The ASN string is read as comma-separated pairs: a version, then its code at
                    // the next index.
                    if (null != mCarASN && !TextUtils.isEmpty(mCarASN.getAsnList())) {
                        String mAsn = mCarASN.getAsnList();
                        mAsnList = mAsn.split(",");
                    }
                    if (mSet != null) {
                        while (it.hasNext()) {
                            Map.Entry mEntry = (Map.Entry) it.next();
                            if (mEntry != null) {
                                String version = (String) mEntry.getKey();
                                // Each version record is written in this order: short base2
                                // version, version, MDMAPLST flag, activation code, file count,
                                // then a type,size pair for each file. When the version has no
                                // base2 short version ("0"), the phone's own is used.
                                String shortBase2Version = CldPndCarMapDownloadMgr.getInstance().getBase2ShortVersionByVersion(version);
                                //判断车机地图是否需要合并
                                if(shortBase2Version.equals("0")){
                                    shortBase2Version = CldPndCarMapDownloadMgr.getInstance().getPhonetBase2ShortVersion();
                                }
                                sb.append(shortBase2Version);
                                sb.append(",");
                                sb.append(version);
                                sb.append(",");

                                //判断是否有MDMAPLSTLST文件
                                if(CldPndCarMapDownloadMgr.getInstance().isFileExists(CldPndCarMapDownloadMgr.getInstance().getUnzipPath(version)+"MDMAPLST.CLD")){
                                    sb.append(1);
                                    CldPndAppUpgradeUtil.trace("", "有MDMAPLSTLST");
                                    sb.append(",");
                                }else if(CldPndCarMapDownloadMgr.getInstance().isFileExists(CldNaviCtx.getAppPath() + File.separator+"MDMAPLST.CLD") &&
                                        !TextUtils.isEmpty(CldPndCarMapDownloadMgr.getInstance().getAPPMapVersion()) &&
                                        CldPndCarMapDownloadMgr.getInstance().getAPPMapVersion().toUpperCase().equals(version.toUpperCase())) {
                                    sb.append(1);
                                    CldPndAppUpgradeUtil.trace("", "手机有MDMAPLSTLST");
                                    sb.append(",");
                                }else{
                                    sb.append(0);
                                    CldPndAppUpgradeUtil.trace("", "没有MDMAPLSTLST");
                                    sb.append(",");
                                }

                                //判断当前手机是否需要合并激活码
                                if(mAsnList == null){
                                    CldPndAppUpgradeUtil.trace("", "激活码为空");
                                    sb.append(0);
                                }else{
                                    boolean isMove = false;
                                    // Entries are compared with the uppercased version, so only
                                    // uppercase versions in the ASN list match. Example:
                                    // "ABC,123,DEF,456" with version "def" appends 456. The loop
                                    // does not break, so a version listed twice appends two codes.
                                    // A match in the last slot appends 0.
                                    for (int j = 0; j < mAsnList.length; j++) {
                                        if (mAsnList[j].equals(version.toUpperCase())) {
                                            if(j + 1 < mAsnList.length){
                                                sb.append(mAsnList[j + 1]);
                                            }else{
                                                sb.append(0);

                                                CldPndAppUpgradeUtil.trace("", "激活码长度不对");
                                                CldPndAppUpgradeUtil.trace("", "asn:"+mCarASN.getAsnList());
                                            }
                                            isMove = true;
                                        }
                                    }

                                    if(!isMove){
                                        CldPndAppUpgradeUtil.trace("", "没有对应激活码");
                                        CldPndAppUpgradeUtil.trace("", "asn:"+mCarASN.getAsnList());
                                        sb.append(0);
                                    }

                                }

                                sb.append(",");

                                // A pre-registered MDMAPLST version with no download group writes
                                // its count 0 here. getting no list, it writes no type,size pairs.
                                sb.append((Integer) mEntry.getValue());
                                sb.append(",");
                                List<CldCarMapBean> list = mMapGrouList.get(version);
                                if (null != list) {
                                    for (CldCarMapBean dataBean : list) {
                                        String no = dataBean.getNo();
                                        if (no.equals("0")) {
                                            // For a shared base package, every base2 or base3 file
                                            // in the phone map folder adds type 2 or 3 and its
                                            // size, using the same name filter as the count.
                                            List<File> mFileZipList = new ArrayList<File>();
                                            if(dataBean.isShare()){
                                                CldPndUpgradeUtil.getFiles(mFileZipList, CldPndCarMapDownloadMgr.getInstance().getPhoneMapPath(),true);
                                                for (File file : mFileZipList) {
                                                    if (!file.getName().endsWith("chk") && !file.getName().endsWith("zip") && file.getName().contains("base2")) {
                                                        sb.append(2);
                                                        sb.append(",");
                                                        sb.append(CldFile.getSize(file.getPath()));
                                                        sb.append(",");
                                                    }
                                                    if (!file.getName().endsWith("chk") && !file.getName().endsWith("zip") && file.getName().contains("base3")) {
                                                        sb.append(3);
                                                        sb.append(",");
                                                        sb.append(CldFile.getSize(file.getPath()));
                                                        sb.append(",");
                                                    }
                                                }

                                            }else{
                                                String mPathBase2 = dataBean.getPath1();
                                                // path1 is taken as the base2 location only if it
                                                // contains "data" or the version in lower or upper
                                                // case. It may be the .ndz file itself or a folder
                                                // holding base2.ndz. If neither exists, nothing is
                                                // appended.
                                                if(mPathBase2.contains("data") || mPathBase2.contains(version.toLowerCase())
                                                        || mPathBase2.contains(version.toUpperCase())){
                                                    if(CldPndCarMapDownloadMgr.getInstance().isFileExists(mPathBase2) && mPathBase2.endsWith("ndz")){
                                                        sb.append(2);
                                                        sb.append(",");
                                                        sb.append(CldFile.getSize(mPathBase2));
                                                        sb.append(",");
                                                    }else if(CldPndCarMapDownloadMgr.getInstance().isFileExists(mPathBase2+"/base2.ndz")){
                                                        sb.append(2);
                                                        sb.append(",");
                                                        sb.append(CldFile.getSize(mPathBase2+"/base2.ndz"));
                                                        sb.append(",");
                                                    }
                                                }

                                                // path2 follows the same rules as path1, but for
                                                // base3 and base3.ndz.
                                                String mPathBase3 = dataBean.getPath2();
                                                if(mPathBase3.contains("data") || mPathBase3.contains(version.toLowerCase())
                                                        || mPathBase3.contains(version.toUpperCase())){
                                                    if(CldPndCarMapDownloadMgr.getInstance().isFileExists(mPathBase3) && mPathBase3.endsWith("ndz")){
                                                        sb.append(3);
                                                        sb.append(",");
                                                        sb.append(CldFile.getSize(mPathBase3));
                                                        sb.append(",");
                                                    }else if(CldPndCarMapDownloadMgr.getInstance().isFileExists(mPathBase3+"/base3.ndz")){
                                                        sb.append(3);
                                                        sb.append(",");
                                                        sb.append(CldFile.getSize(mPathBase3+"/base3.ndz"));
                                                        sb.append(",");
                                                    }

                                                }
                                            }

                                        } else if (no.equals("1")) {
                                            // Type 1 always gets a size. It is read from base1.ndz
                                            // in the version's download folder, or else from the
                                            // phone map folder.
                                            String mPathBase1 = CldPndCarMapDownloadMgr.getInstance().getDownloadVersionPath(version)+"/base1.ndz";
                                            sb.append(1);
                                            sb.append(",");
                                            if(CldPndCarMapDownloadMgr.getInstance().isFileExists(mPathBase1)){
                                                sb.append(CldFile.getSize(mPathBase1));
                                            }else{
                                                sb.append(CldFile.getSize(CldPndCarMapDownloadMgr.getInstance().getPhoneMapPath()+"/base1.ndz"));
                                            }
                                            sb.append(",");
                                            continue;
                                        } else {
                                            sb.append(no);
                                            sb.append(",");
                                            // For an ordinary map, the type is its number and the
                                            // size is the sum over the template entries, with
                                            // every "*" replaced by the number. Example: with the
                                            // entries "*.a,*.b" and number 11, the sizes of 11.a
                                            // and 11.b are added. Shared beans read the files from
                                            // the phone map path instead of the download path.
                                            String[] mCarDataList = mTypeData.replace("*", no).split(",");
                                            int TemCount = 0;
                                            for(int i = 0; i < mCarDataList.length; i++){
                                                if(!dataBean.isShare())
                                                    TemCount+= CldFile.getSize(CldPndCarMapDownloadMgr.getInstance().getDownloadVersionPath(version) + mCarDataList[i]);
                                                else{
                                                    TemCount+= CldFile.getSize(CldPndCarMapDownloadMgr.getInstance().getPhoneMapPath() + mCarDataList[i]);
                                                }

                                            }

                                            sb.append(TemCount);
                                            sb.append(",");
                                        }

                                    }

                                }
                            }
                        }
                    }
                    // Every record ends with a comma, so the last character is always a trailing
                    // comma and is removed.
                    sb.deleteCharAt(sb.length() - 1);
                    CldPndAppUpgradeUtil.trace("", "城市拼接"+sb.toString());
                    // From here on, later GroupMapInfo calls reuse this string until clearMapInfo
                    // empties it.
                    mLocalMapInfo = sb.toString();
                    HFModesManager.sendMessage(null, 2350, null, null);
                    mIsGrouping = false;
                } else {
                    CldProgress.cancelProgress();
                    CldPndAppUpgradeUtil.trace("", "城市拼接地图列表为空");
                    HFModesManager.sendMessage(null, 2350, null, null);
                    mIsGrouping = false;
                }
            }


        }

    }

    /**
     * 获取短版本号
     * @return
     */
    public static String getMapShortVer(){

        String mVersion = CldMapLoader.getMapVerInfo().version;
        // Takes the first 3 characters and characters 7 to 10 of a version longer than 12
        // characters. Example: "ABCDEFGHIJKLM" gives "ABC" + "HIJK" = "ABCHIJK". A shorter or
        // empty version gives "".
        if(!TextUtils.isEmpty(mVersion) && mVersion.length() > 12){
            return mVersion.substring(0, 3) + mVersion.substring(7,11);
        }

        return "";

    }

    /**
     * 获取全国或则海外地图图卡N
     * @return
     */
    public static String getMapFileNName(String flag){
        // Example: flag "x" with short version "ABCHIJK" gives "nvdd_pxn_abchijk.ndz". The whole
        // name is lowercased, flag included.
        return new StringBuffer().append("nvdd_p").append(flag).append("n_").append(getMapShortVer()).append(".ndz").toString().toLowerCase();
    }

    /**
     * 获取全国或则海外地图图卡M
     * @return
     */
    public static String getMapFileMName(String flag){
        // Same pattern as getMapFileNName with "m_" in place of "n_". An empty short version
        // leaves "nvdd_p" + flag + "m_.ndz".
        return new StringBuffer().append("nvdd_p").append(flag).append("m_").append(getMapShortVer()).append(".ndz").toString().toLowerCase();
    }

    /*
     * 获取云检索附加的地图城市信息列表
     */
    public static Object[] getCarMapList() {
        List<CnvMapbean> mCarMapList = new ArrayList<CnvMapbean>();
        List<Object> mAddMapList = new ArrayList<Object>();
        List<CnvMapbean> mTempCarMapList = new ArrayList<CnvMapbean>();
        mCarMapList.clear();
        mAddMapList.clear();

        // A null parent asks for the top-level count. Each level is then read by index under its
        // parent's DistNo.
        int distCnt = CnvMapMgr.getInstance().getChildMapNum(null);
        for (int i = 0; i < distCnt; i++) {
            CnvMapInfo g_mapInfo = new CnvMapInfo();
            CnvMapMgr.getInstance().getChildMapByIdx(null, i, g_mapInfo);
            int subCnt = CnvMapMgr.getInstance().getChildMapNum(g_mapInfo.DistNo);
            for (int j = 0; j < subCnt; j++) {
                CnvMapInfo c_mapInfo = new CnvMapInfo();
                CnvMapMgr.getInstance().getChildMapByIdx(g_mapInfo.DistNo, j, c_mapInfo);
                CnvMapbean mapData = new CnvMapbean();
                mapData.version = getMapVersion(c_mapInfo.DistNo);
                mapData.mapInfo = c_mapInfo;

                int k_subCnt = CnvMapMgr.getInstance().getChildMapNum(c_mapInfo.DistNo);
                List<CnvMapbean> tList = new ArrayList<CnvMapbean>();
                // Districts whose names begin with any of these six prefixes are taken as single
                // entries and never descended into. They are listed only when their own status is
                // 32 or 256.
                if (c_mapInfo.DistName.startsWith("北京") || c_mapInfo.DistName.startsWith("上海") || c_mapInfo.DistName.startsWith("重庆")
                            || c_mapInfo.DistName.startsWith("天津") || c_mapInfo.DistName.startsWith("香港") || c_mapInfo.DistName.startsWith("澳门")) {
                    if (c_mapInfo.Status == 32 || c_mapInfo.Status == 256) {
                        mCarMapList.add(mapData);
                        mAddMapList.add(null);
                        mTempCarMapList.add(mapData);
                    }
                } else {
                    // Any other district whose own status is not 32 or 256 is listed only if at
                    // least one of its children has such a status. It is then paired with those
                    // children, and they are also added to the flat list.
                    if (c_mapInfo.Status != 32 && c_mapInfo.Status != 256) {
                        for (int k = 0; k < k_subCnt; ++k) {
                            CnvMapInfo k_mapInfo = new CnvMapInfo();
                            CnvMapMgr.getInstance().getChildMapByIdx(c_mapInfo.DistNo, k, k_mapInfo);
                            CnvMapbean k_mapData = new CnvMapbean();
                            k_mapData.version = getMapVersion(k_mapInfo.DistNo);
                            k_mapData.mapInfo = k_mapInfo;
                            if (k_mapInfo.Status == 32 || k_mapInfo.Status == 256) {
                                tList.add(k_mapData);
                            }
                        }
                        if (tList.size() > 0) {
                            mCarMapList.add(mapData);
                            mAddMapList.add(tList);
                            mTempCarMapList.addAll(tList);
                        }
                    } else {
                        mCarMapList.add(mapData);
                        mAddMapList.add(null);
                        mTempCarMapList.add(mapData);
                    }
                }
            }
            // 增加省份
            if (g_mapInfo.Status == 32 || g_mapInfo.Status == 256) {
                CnvMapbean mapData = new CnvMapbean();
                mapData.version = getMapVersion(g_mapInfo.DistNo);
                mapData.mapInfo = g_mapInfo;
                mCarMapList.add(mapData);
                mAddMapList.add(new ArrayList<CnvMapbean>());
            }
        }

        // Slots 0 to 3 hold the non-empty flag, the entry list, the parallel child lists (null,
        // empty or filled per entry) and the flat list of selectable maps. Slot 4 stays null.
        Object[] object = new Object[5];
        if (mCarMapList != null && mCarMapList.size() > 0) {
            object[0] = new Boolean(true);
        } else {
            object[0] = new Boolean(false);
        }

        object[1] = mCarMapList;
        object[2] = mAddMapList;
        object[3] = mTempCarMapList;
        return object;
    }

    /**
     * Map文件信息描述类临时载体转换为手机端地图文件载体
     * @param data
     * @return
     */
    public static CnvMapbean MapFileInfo2CnvMapBean(SyncFileList.MapFileInfo data) {
        if(data == null)
            return null;

        CnvMapbean mapData = new CnvMapbean();
        mapData.mapInfo = new CnvMapInfo();
        // A record is sendable only when it has something downloaded (downSize > 0) and its status
        // is 2.
        if(data.downSize > 0 && data.status == 2)
            mapData.isSend = true;
        else
            mapData.isSend = false;

        mapData.downSize = data.downSize;
        mapData.version = data.ver;
        mapData.isCanPush = data.isCanPush;
        mapData.mapInfo.DistSize = data.totalSize;
        mapData.mapInfo.DistNo = data.no;
        mapData.status = data.status;

        // The name comes from the fixed base-package label for "0", else from the short district
        // name of the parsed number. If that is empty, it falls back to CnvMapMgr's map info.
        if(data.no.equals("0")){
            mapData.mapInfo.DistName = "基础地图包";
        }else if (!TextUtils.isEmpty(CldSearchUtils.getDistrictShortName(CldNumber.parseInt(data.no)))) {
            mapData.mapInfo.DistName =
                    CldSearchUtils.getDistrictShortName(CldNumber.parseInt(data.no));
        } else {
            CnvMapInfo mapInfo = new CnvMapInfo();
            CnvMapMgr.getInstance().getMapInfo(data.no, mapInfo);
            mapData.mapInfo.DistName = mapInfo.DistName;
        }

        return mapData;

    }

    /**
     * 获取手机可以同步到车机的城市信息列表
     * @return 城市列表
     */
    public static Object[] getCanSendMapList(){
        List<CnvMapbean> mapDataList = new ArrayList<CnvMapbean>();
        List<Object> mAddMapList = new ArrayList<Object>();
        int dowloadSize = 0;

        if(mMapLifeInfo == null)
            return null;

        SyncFileList.MapFileInfo mData = null;
        SyncFileList.MapFileInfo mChildData = null;
        // The index moves inside the body, by a step worked out from each record's downSize.
        for(int i=0;i< mMapLifeInfo.size();){
            mData = mMapLifeInfo.get(i);
            mChildData = null;
            if(i+1 < mMapLifeInfo.size())
                mChildData = mMapLifeInfo.get(i+1);

            List<CnvMapbean> tList = new ArrayList<CnvMapbean>();
            // A record with parentno "-1" is a parent. With downSize above 1, the next downSize
            // records are its children. Otherwise a following record with a different number is
            // its single child, else tList becomes null. Records of other kinds keep an empty
            // list.
            if(mData.parentno.equals("-1")){
                if(mData.downSize > 1){
                    for(int j=i+1;j<i+1+mData.downSize;j++){
                        tList.add(MapFileInfo2CnvMapBean(mMapLifeInfo.get(j)));
                    }
                }else if(mChildData != null && !mChildData.no.equals(mData.no)){
                    tList.add(MapFileInfo2CnvMapBean(mChildData));
                }else {
                    tList = null;
                }
            }

            CnvMapbean mapData = MapFileInfo2CnvMapBean(mData);
            // When a parent has no children, the following record (if any) is listed in its place.
            if(tList == null && mChildData != null)
                mapData = MapFileInfo2CnvMapBean(mChildData);

            // Example: a parent at index 0 with downSize 3 takes children 1 to 3, and the next
            // round starts at 4. A record with downSize 0 steps by 1.
            if(mData.downSize == 0)
                i+=1;
            else
                i+=mData.downSize+1;

            // The running total sums downSize over non-base records only. Base3 adds 1 below.
            if(!mData.no.equals("0"))
                dowloadSize += mData.downSize;

            // This resets the stored record, so a second call on the same list steps one record at
            // a time and adds nothing to the total.
            mData.downSize = 0;
            //如果是基础包,则封装为多级进度
            if(mapData.mapInfo.DistNo.equals("0")){
                boolean isSend = false;
                for(int j=0;j<tList.size();j++){
                    if(tList.get(j).isSend){
                        isSend = true;
                    }
                }

                mapData.mapInfo.DistSize = 0;
                mapData.isSend = isSend;
                for (CnvMapbean map : tList) {
                    if (map.mapInfo.DistNo.equals("1")) {
                        base1 = map;
                    }
                    if (map.mapInfo.DistNo.equals("2")) {
                        base2 = map;
                    }
                    if (map.mapInfo.DistNo.equals("3")) {
                        dowloadSize+=1;
                        base3 = map;
                        mapData.mapInfo.DistSize = map.mapInfo.DistSize;
                        mapData.downSize = map.downSize;
                        mapData.isCanPush = map.isCanPush;
                        mapData.version = map.version;
                        List<CnvMapbean> mapData1 = new ArrayList<CnvMapbean>();
                        mapData1.add(map);
                        mapDataList.add(mapData);
                        mAddMapList.add(mapData1);
                        break;
                    }
                }
                continue;
            }

            mapDataList.add(mapData);
            mAddMapList.add(tList);

        }

        // Slots hold the non-empty flag, the entry list, the parallel child lists and the summed
        // download count.
        Object[] object = new Object[4];
        if (mapDataList != null && mapDataList.size() > 0) {
            object[0] = new Boolean(true);
        } else {
            object[0] = new Boolean(false);
        }

        object[1] = mapDataList;
        object[2] = mAddMapList;
        object[3] = dowloadSize;

        return object;
    }

    /**
     * 返回版本号
     *
     * @param distNo
     * @return
     */
    public static String getMapVersion(String distNo) {
        // 如果没有传对应版本号，默认用这个包里统一的地图版本号
        return getMapShortVer();
    }

}
