/*
 * Runs the phone side of a Wi-Fi sync with a car unit. startServer turns the hotspot on if it was
 * off, registers the two callbacks and starts the socket server, and stopServer undoes this. The
 * server callback maps file names the unit asks for to local paths and builds the push list from
 * the downloaded record found at connect time. It also supplies licence strings and turns connect,
 * progress, cancel and status reports into messages posted through HFModesManager. Static flags
 * shared with the UI through getters and setters hold connection, partial-support, mask, toast and
 * user-break state, and downloadBean links connect to the file-list and licence calls.
 */
package com.belbetra.cm.misc.wifisync;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.hud.misc.WifiUtil;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndDeviceEnity;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndUpDataBean;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndUpRecordBean;
import com.belbetra.cm.misc.wifisync.util.CldSocketServer;
import com.belbetra.cm.misc.wifisync.util.SyncDeviceInfo;
import com.belbetra.cm.misc.wifisync.util.SyncFileList;
import com.belbetra.cm.misc.wifisync.util.SyncFileList.ApkFileInfo;
import com.belbetra.cm.misc.wifisync.util.SyncFileList.MapFileInfo;
import com.belbetra.cm.misc.wifisync.util.SyncFileList.ProjectDataInfo;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldKpndNoticeUpParam;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so there is one sync session per process, and the getters and setters below
 * are how other classes read or reset the flags the callbacks set.
 */
public class CldWifiSync {
    /*** 车机是否已连接 */
    private static boolean mIsConnect;
    /**
     * Set true in onDeviceConnect only when the unit reports supPart 1 or 2; a disconnect does not
     * reset it, so it keeps the last connected unit's value.
     */
    private static boolean mIsSupPart;
    /**
     * Starts true and changes only through setFirstShow; nothing in this class reads it.
     */
    private static boolean mIsFirstShow = true;
    /*** 是否显示遮罩 */
    private static boolean mIsNeedMask;
    /*** 是否需要提示连接成功 */
    private static boolean mIsNeedToastConnect;
    /*** 是否需要提示连接断开 */
    private static boolean mIsNeedToastBreak;
    /*** 用户是否主动断开 */
    private static boolean mIsBreakByUser;

    private static WifiUtil mWifiUtil;

    /**
     * Already-downloaded upgrade record for the connected unit, looked up in onDeviceConnect and
     * set to null on disconnect; getFileList and getLicence read it, so they return nothing useful
     * before a successful connect.
     */
    private static CldPndUpRecordBean downloadBean;
    /**
     * 启动服务时ap的初始状态
     */
    private static boolean mbApEnable;

    /**
     * Socket Server的回调
     */
    static CldSocketServer.IServerCallBack serverCallBack = new CldSocketServer.IServerCallBack() {

        // Resolves a requested name in this order: root/name when there is no folder;
        // root/lowercased folder/name if that file exists; root/name for a unit with supPart 0;
        // for names containing "base2", the compatible map version folders; then root/data/name if
        // it exists, else root/name. Every result except a version-folder hit must resolve inside
        // the app root, or "" is returned.
        @Override
        public String getFilePath(String fileDir, String fileName) {
            String rootPath = CldNaviCtx.getAppPath();
            String filePath = "";
            boolean hasFilter = false;
            if (TextUtils.isEmpty(fileDir)) {
                // 没有文件夹时数据文件即为：rootPath + File.separator + fileName
                filePath = rootPath + File.separator + fileName;
            } else {
                // Only an opening bracket after the first character counts, so "Map(2)" gives
                // index 3 and becomes "Map", while a name starting with "(" is kept whole.
                int index = fileDir.indexOf("(");
                if (index > 0) {
                    // 去掉文件夹名后面的(1)(2)...
                    fileDir = fileDir.substring(0, index);
                }
                // The folder is lowercased before the lookup, so a request for "MAP" matches a
                // local "map" folder.
                if (CldFile.isExist(rootPath
                        + File.separator
                        + fileDir.toLowerCase()
                        + File.separator
                        + fileName)) {
                    // 文件在对应的小写文件夹下
                    filePath = rootPath + File.separator + fileDir.toLowerCase()
                            + File.separator + fileName;
                    CldPndAppUpgradeUtil.trace("", "1获取文件路径(getFilePath):" + filePath);
                } else {
                    CldPndDeviceEnity deviceEnity = CldPndUpgradeUtil.getConnectedDevice();
                    // A unit with supPart 0 is always served from the root, never from the data or
                    // version folders.
                    if (deviceEnity.getSupPart() == 0) {
                        filePath = rootPath + File.separator + fileName;
                        CldPndAppUpgradeUtil.trace("", "2获取文件路径(getFilePath):" + filePath);
                    } else {
                        if (fileName.contains("base2")) {
                            // 在兼容的地图版本下载目录中查找base2文件
                            CldPndAppBean pndAppBean = CldPndAppUpgradeUtil.getPndAppInfo(deviceEnity
                                    .getDevNo() + "," + deviceEnity.getAppVer());
                            if (null != pndAppBean
                                    && !TextUtils.isEmpty(pndAppBean.getNowCompatibleData())) {
                                // The loop starts at index 1, so the first comma-separated entry
                                // of the compatible-data string is never searched. For "X,V1,V2"
                                // the folders for V1 and then V2 are tried, and the first match
                                // wins.
                                String[] nowCompatibleDatas = pndAppBean.getNowCompatibleData()
                                        .split(",");
                                if (null != nowCompatibleDatas) {
                                    for (int i = 1; i < nowCompatibleDatas.length; i++) {
                                        String versionPath = CldPndCarMapDownloadMgr.getInstance()
                                                .getDownloadVersionPath(nowCompatibleDatas[i]);
                                        // The name is appended with no separator, so this forms a
                                        // path inside the folder only when getDownloadVersionPath
                                        // returns a path ending in one.
                                        String basePath = versionPath + fileName;
                                        // A version-folder hit is checked against its own folder
                                        // rather than the root; hasFilter then skips the root
                                        // check at the end, so these files may live outside the
                                        // app root.
                                        if (CldFile.isExist(basePath)
                                                && isPathInside(versionPath, basePath)) {
                                            filePath = basePath;
                                            hasFilter = true;
                                            CldPndAppUpgradeUtil.trace("", "3获取文件路径(getFilePath):"
                                                    + filePath);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Reached when no version folder held the base2 file, and this uses
                            // the same data-then-root fallback as the non-base2 branch below.
                            if (!hasFilter) {
                                if (CldFile.isExist(rootPath + File.separator + "data"
                                        + File.separator + fileName)) {
                                    // 存放在地图数据下的data文件夹下
                                    filePath = rootPath + File.separator + "data"
                                            + File.separator + fileName;
                                    CldPndAppUpgradeUtil.trace("", "4获取文件路径(getFilePath):"
                                            + filePath);
                                } else {
                                    filePath = rootPath + File.separator + fileName;
                                    CldPndAppUpgradeUtil.trace("", "5获取文件路径(getFilePath):"
                                            + filePath);
                                }
                            }
                        } else {
                            if (CldFile.isExist(rootPath + File.separator + "data" + File.separator
                                    + fileName)) {
                                // 存放在地图数据下的data文件夹下
                                filePath = rootPath + File.separator + "data" + File.separator
                                        + fileName;
                                CldPndAppUpgradeUtil.trace("", "6获取文件路径(getFilePath):" + filePath);
                            } else {
                                filePath = rootPath + File.separator + fileName;
                                CldPndAppUpgradeUtil.trace("", "7获取文件路径(getFilePath):" + filePath);
                            }
                        }

                    }
                }
            }
            // Canonical-path check against the root. A name such as "../x" that resolves outside
            // it gives "", not a path.
            if (!hasFilter && !isPathInside(rootPath, filePath)) {
                return "";
            }
            return filePath; 
        }

        // Builds the push list from downloadBean's upType: 1 sends the app list (type 1), 2 sends
        // the map list (type 2), and 4 sends the app list plus, unless isForceApp, the map list
        // and the camera list (type 3). Any other upType gives an empty list, and a missing
        // downloadBean gives null.
        @Override
        public List<SyncFileList> getFileList() {
            if (downloadBean == null) {
                return null;
            }
            List<SyncFileList> fileLists = new ArrayList<SyncFileList>();
            SyncFileList syncFileList;
            switch (downloadBean.getUpType()) {
                case 1: // 程序升级
                    syncFileList = getPndDataFileList(downloadBean.getAppBean(), 1);
                    if (syncFileList != null) {
                        fileLists.add(syncFileList);
                    }
                    break;
                case 2:// 数据升级
                    syncFileList = getPndDataFileList(downloadBean.getMapBean(), 2);
                    if (syncFileList != null) {
                        trace(syncFileList.toString());
                        fileLists.add(syncFileList);
                    }
                    break;
                case 4:// 全部升级
                    // 程序升级
                    CldPndUpDataBean appUpDataBean = downloadBean.getAppBean();
                    if (appUpDataBean != null) {
                        syncFileList = getPndDataFileList(appUpDataBean, 1);
                        if (syncFileList != null) {
                            trace(syncFileList.toString());
                            fileLists.add(syncFileList);
                        }
                    }
                    // With a forced app upgrade the unit receives only the program files, and the
                    // map and camera parts of the record are held back.
                    if (!downloadBean.isForceApp()) {
                        // 数据升级
                        CldPndUpDataBean mapUpDataBean = downloadBean.getMapBean();
                        if (mapUpDataBean != null) {
                            syncFileList = getPndDataFileList(mapUpDataBean, 2);
                            if (syncFileList != null) {
                                fileLists.add(syncFileList);
                                syncFileList.toString();
                            }
                        }
                        // 电子眼升级
                        syncFileList = getCameraFileList(downloadBean);
                        if (syncFileList != null) {
                            fileLists.add(syncFileList);
                            syncFileList.toString();
                        }
                    }
                    break;
                default:
                    break;
            }

            return fileLists;
        }

        // Returns the activation code for the map version being pushed. Only a non-forced push
        // with a map bean and a connected unit qualifies; otherwise the result is "".
        @Override
        public String getLicence() {
            CldPndDeviceEnity pndEnity = CldPndUpgradeUtil.getConnectedDevice();
            if (pndEnity != null && downloadBean != null && !downloadBean.isForceApp() && downloadBean.getMapBean() != null) {
                Map<String, String> licences = new HashMap<String, String>();
                String licence = pndEnity.getOlLicense();
                if (licence == null) {
                    licence = "";
                }
                // The licence string is "version,code" pairs separated by "/". For "V1,AAA/V2,BBB"
                // and map version V2 the result is "BBB". A pair without exactly one comma is
                // skipped, and if a version repeats, the later pair wins.
                String[] licenceArr = licence.split("/");
                if (licenceArr != null) {
                    List<String> licenceList = Arrays.asList(licenceArr);
                    for (String singeLicence : licenceList) {
                        if (singeLicence.contains(",")) {
                            String[] sigleLicenceArr = singeLicence.split(",");
                            if (sigleLicenceArr != null && sigleLicenceArr.length == 2) {
                                licences.put(sigleLicenceArr[0], sigleLicenceArr[1]);
                            }
                        }
                    }
                }
                String mapVer = downloadBean.getMapBean().getVerNo();
                if (licences.containsKey(mapVer)) {
                    CldPndUpgradeUtil.trace("*******推送激活码*******");
                    return licences.get(mapVer);
                }
            }
            return "";
        }
        
        // Returns the ASN list stored for the connected unit's device number, or "" when no ASN
        // bean is stored for it.
        @Override
        public String getMultiLicence() {
            String maps = "";
            CldPndDeviceEnity pndEnity = CldPndUpgradeUtil.getConnectedDevice();
            CldCarASNBean asnBean = CldPndAppUpgradeUtil.getAsnBean(pndEnity.getDevNo());
            if (asnBean != null) {
                maps = asnBean.getAsnList();
                CldPndAppUpgradeUtil.trace("", "升级列表(getMultiLicence):" + maps);
            }
            return maps;
        }

        // Handles both connect and disconnect reports. It returns true only when a connecting unit
        // is accepted, and false for a null device, any rejection and any disconnect. Acceptance
        // saves the unit as the connected device, looks up its downloaded record and sets the UI
        // flags for the current mode.
        @Override
        public boolean onDeviceConnect(SyncDeviceInfo deviceInfo, boolean isConnect,
                boolean isNeedIPAddress) {
            CldPndAppUpgradeUtil.trace("", "连接回调（onDeviceConnect）：是否连接:" + isConnect);
            String currentMode = "";
            // mIsConnect first takes the reported state, and each rejection path below sets it
            // back to false.
            mIsConnect = isConnect;
            if (isConnect) {
                if (deviceInfo != null) {
                    CldPndDeviceEnity deviceEnity = new CldPndDeviceEnity();
                    deviceEnity.setAppVer(deviceInfo.appVer);
                    deviceEnity.setBtMac(deviceInfo.btMac);
                    deviceEnity.setCamVer(deviceInfo.camVer);
                    deviceEnity.setDevName(deviceInfo.devName);
                    deviceEnity.setDevNo(deviceInfo.devNo);
                    deviceEnity.setFreeSize(deviceInfo.freeSize);
                    deviceEnity.setIcCid(deviceInfo.icCid);
                    deviceEnity.setLicence(deviceInfo.licence);
                    deviceEnity.setMapVer(deviceInfo.mapVer);
                    deviceEnity.setSafeCode(deviceInfo.safeCode);
                    deviceEnity.setStatus(deviceInfo.status);
                    deviceEnity.setSupPart(deviceInfo.supPart);
                    deviceEnity.setTypeNum(deviceInfo.fileNums);
                    deviceEnity.setTypeData(deviceInfo.fileNames);
                    if (deviceInfo.supPart == 1 || deviceInfo.supPart == 2) {
                        mIsSupPart = true;
                    } else {
                        mIsSupPart = false;
                    }
                    deviceEnity.setUsedSize(deviceInfo.usedSize);
                    deviceEnity.setWifiMac(deviceInfo.wifiMac);
                    // The server time is taken as seconds and scaled to milliseconds (for example
                    // 1700 becomes 1700000); with no network, or a non-positive server time, the
                    // local clock is used.
                    if (CldPhoneNet.isNetConnected()) {
                        long value = CldKDeviceAPI.getSvrTime();
                        if (value > 0) {
                            deviceEnity.setTime(value * 1000);
                        } else {
                            deviceEnity.setTime(System.currentTimeMillis());
                        }
                    } else {
                        deviceEnity.setTime(System.currentTimeMillis());
                    }

                    // The version key is appVer, "-", then the first seven characters of mapVer:
                    // appVer "A1" and mapVer "M123456789" give "A1-M123456". A shorter or empty
                    // mapVer leaves the key unset.
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.appVer)
                            && !TextUtils.isEmpty(deviceInfo.mapVer) &&  deviceInfo.mapVer.length()>=7) {
                        StringBuilder verKey = new StringBuilder();
                        verKey.append(deviceInfo.appVer).append("-")
                                .append(deviceInfo.mapVer.substring(0, 7));
                        deviceEnity.setVerKey(verKey.toString());
                    }
                    CldPndAppUpgradeUtil.trace("", deviceEnity.toString());
                    CldPndDeviceEnity lastConnectedDevice = CldPndUpgradeDataMgr
                            .getConnectedPndDevice(deviceEnity.getDevNo());
                    // A unit never connected before is refused outright when it reports supPart 0;
                    // with partial support it is refused only when the phone is offline.
                    if (lastConnectedDevice == null) {
                        if (deviceInfo.supPart == 0) {
                            mIsConnect = false;
                            HFModesManager.sendMessage(null, 2347, null, null);
                            return false;
                        } else {
                            CldPndUpgradeUtil.mIsCanConnenct = false;
                            // 新设备需要联网
                            if (!CldPhoneNet.isNetConnected()) {
                                HFModesManager.sendMessage(null, 2343, 0, 0);
                                mIsConnect = false;
                                return false;
                            }
                        }
                    } 
                    // For units with partial support, app info without a device id is treated as
                    // not yet registered: connecting then needs the network, checkPndUpInfo is
                    // started, and mIsCanConnenct stays false; with an id present it becomes true.
                    if (deviceInfo.supPart == 1 || deviceInfo.supPart == 2) {
                        CldPndAppBean appBean = CldPndAppUpgradeUtil.getPndAppInfo(deviceEnity.getDevNo() + "," + deviceEnity.getAppVer());
                        if (TextUtils.isEmpty(appBean.getDeviceId())) {
                            CldPndUpgradeUtil.mIsCanConnenct = false;
                            if (!CldPhoneNet.isNetConnected()) {
                                HFModesManager.sendMessage(null, 2343, 0, 0);
                                mIsConnect = false;
                                return false;
                            }
                            CldPndUpgradeUtil.mIsCanConnenct = false;
                            CldPndUpgradeUtil.checkPndUpInfo(deviceEnity,null,null);
                        } else {
                            CldPndUpgradeUtil.mIsCanConnenct = true;
                        }
                        
                        CldPndUpgradeDataMgr.saveConnectedPndDevice(deviceEnity); 
                        CldPndUpgradeDataMgr.updateShowConnectedPndDeviceList(deviceEnity);
                        CldDbUtils.save(deviceEnity);
                    }
                    
                   
                    // When the unit's version key differs from the stored one, the old upgrade
                    // record is deleted unless isPndUnPushCompleted returns true for the old and
                    // new device.
                    if (lastConnectedDevice!=null && !TextUtils.isEmpty(deviceEnity.getVerKey())
                            && !deviceEnity.getVerKey().equals(lastConnectedDevice.getVerKey())) {
                        if (!CldPndUpgradeUtil.isPndUnPushCompleted(lastConnectedDevice,deviceEnity)) {
                            CldPndUpgradeUtil.deletePndUpRecord(lastConnectedDevice);
                        }
                    }
                    
                    // setConnectedDevice must run here, because the other callbacks read the
                    // connected device and would otherwise see the previous unit.
                    CldPndUpgradeUtil.setConnectedDevice(deviceEnity);
                    CldDbUtils.save(deviceEnity);
                    CldPndUpgradeUtil.setCacheDevice(deviceEnity);

                    CldPndDeviceExtendBean deviceExtendBean = new CldPndDeviceExtendBean();
                    deviceExtendBean.setDevNo(deviceInfo.devNo);
                    deviceExtendBean.setBaseVersion(deviceInfo.baseVersion);
                    deviceExtendBean.setUpdateType(deviceInfo.updateType);
                    deviceExtendBean.setSupportProjectData(deviceInfo.supPartProjectData);
                    deviceExtendBean.setProjectDataVersion(deviceInfo.projectVersion);
                    deviceExtendBean.toString();
                    CldDbUtils.save(deviceExtendBean);
                    // Records for units with partial support are keyed "devNo,verKey", for example
                    // "D1,A1-M123456"; others are keyed by verKey alone, so the two kinds never
                    // share a record.
                    if (deviceInfo.supPart == 1 || deviceInfo.supPart == 2) {
                        downloadBean = CldPndUpgradeUtil.findAlreadyDLRecord(deviceEnity
                                .getDevNo() + "," + deviceEnity.getVerKey());
                    } else {
                        downloadBean = CldPndUpgradeUtil.findAlreadyDLRecord(deviceEnity.getVerKey());
                    }
                    // When an IP address is needed, the notice is posted after 500 ms and
                    // mIsConnect is set true again; otherwise a different message is posted at
                    // once, both carrying supPart.
                    if (isNeedIPAddress) {
                        HFModesManager.sendMessageDelayed(null, 2344, deviceInfo.supPart, null,
                                500L);
                        mIsConnect = true;
                    } else {
                        HFModesManager.sendMessage(null, 2341,
                                deviceInfo.supPart, null);
                    }
                    // Modes named A or M clear the user-break and mask flags, modes I1 to I8
                    // suppress both toasts, and any other mode asks for a connect toast.
                    currentMode = HFModesManager.getCurrentMode().getName();
                    if (currentMode.equals("A") || currentMode.equals("M")) {
                        mIsBreakByUser = false;
                        mIsNeedMask = false;
                    } else if (currentMode.equals("I1") || currentMode.equals("I2")
                            || currentMode.equals("I3") || currentMode.equals("I4")
                            || currentMode.equals("I5") || currentMode.equals("I6")
                            || currentMode.equals("I7") || currentMode.equals("I8")) {
                        mIsNeedToastBreak = false;
                        mIsNeedToastConnect = false;
                    } else {
                        mIsNeedToastBreak = false;
                        mIsNeedToastConnect = true;
                    }

                    CldPndUpgradeUtil.trace("********车机连接成功*********设备码：" + deviceEnity.getDevNo() + " 设备key "
                            + deviceEnity.getVerKey());
                    if (downloadBean != null) {
                        CldPndUpgradeUtil.trace("*******有已下载完成数据*********");
                        if (downloadBean.getAppBean() != null) {
                            CldPndUpgradeUtil.trace("@@@程序@@@");
                            CldPndUpgradeUtil.trace("版本号: " + downloadBean.getAppBean().getVerNo());
                            CldPndUpgradeUtil
                                    .trace("文件名: " + downloadBean.getAppBean().getFilesName());
                        }
                        if (downloadBean.getMapBean() != null) {
                            CldPndUpgradeUtil.trace("@@@数据@@@");
                            CldPndUpgradeUtil.trace("版本号: " + downloadBean.getMapBean().getVerNo());
                            CldPndUpgradeUtil
                                    .trace("文件名: " + downloadBean.getMapBean().getFilesName());
                        }
                        if (downloadBean.getCameraBean() != null) {
                            CldPndUpgradeUtil.trace("@@@电子眼@@@");
                            CldPndUpgradeUtil.trace("版本号: " + downloadBean.getCameraBean().getVerNo());
                            CldPndUpgradeUtil
                                    .trace("文件名: " + downloadBean.getCameraBean().getFilesName());
                        }

                    } else {
                        CldPndUpgradeUtil.trace("*******没有下载完成数据*********");
                    }
                    // A successful connect always clears the user-break flag, so the next
                    // disconnect is treated as unexpected unless setBreakByUser is called first.
                    mIsBreakByUser = false;
                    return true; // 连接成功
                } else {
                    return false;
                }
            } else {
                // The connected device and downloadBean are cleared before the UI flags are set,
                // so a file-list or licence request after a disconnect finds no record.
                if (!isConnect) {
                    CldPndUpgradeUtil.trace("*******车机连接断开********");
                    // 1.删除缓存设备
                    CldPndUpgradeUtil.setConnectedDevice(null);
                    // 2.删除文件列表
                    downloadBean = null;
                    // 3.刷新UI
                    currentMode = HFModesManager.getCurrentMode().getName();
                    // In modes A or M, an unexpected drop asks for the mask. In I1 to I8 neither
                    // mask nor break toast is shown. In any other mode an unexpected drop asks for
                    // both, and a user break clears both.
                    if (currentMode.equals("A") || currentMode.equals("M")) {
                        if (!mIsBreakByUser) {
                            mIsNeedMask = true;
                        } else {
                            mIsNeedMask = false;
                        }
                    } else if (currentMode.equals("I1") || currentMode.equals("I2")
                            || currentMode.equals("I3") || currentMode.equals("I4")
                            || currentMode.equals("I5") || currentMode.equals("I6")
                            || currentMode.equals("I7") || currentMode.equals("I8")) {
                        mIsNeedMask = false;
                        mIsNeedToastBreak = false;
                    } else {
                        if (!mIsBreakByUser) {
                            mIsNeedToastBreak = true;
                            mIsNeedMask = true;
                        } else {
                            mIsNeedToastBreak = false;
                            mIsNeedMask = false;
                        }
                    }
                    // 4.通知连接断开
                    HFModesManager.sendMessage(null,
                            2346, null, null);
                    mIsConnect = false;
                }
            }
            return false;
        }

        // Reports result 1 for the connected unit's device number and version key and ignores the
        // reply; the finish message is posted even when no device is connected.
        @Override
        public void onDownloadFinish() {
            CldLog.d("PROT_DOWNLOAD_OK", "onDownloadFinish");
            CldPndDeviceEnity deviceEnity = CldPndUpgradeUtil.getConnectedDevice();
            if (deviceEnity != null) {
                CldKpndNoticeUpParam noticeUpParam = new CldKpndNoticeUpParam(
                        deviceEnity.getDevNo(), deviceEnity.getVerKey(), 1, "升级成功");
                CldKCommonAPI.getInstance().noticeKpndUpdateResult(noticeUpParam,
                        new ICldResultListener() {

                            @Override
                            public void onGetResult(int result) {
                            }
                        });
            }
            HFModesManager.sendMessage(null, 2358, null, null);
        }

        // Mirrors the shared cancel flag, so the UI stops the transfer by setting that flag, not
        // by calling the server.
        @Override
        public boolean isRefuseFileReq() {
            if (CldPndUpgradeDataMgr.getIsCancelSendData()) {
                CldPndAppUpgradeUtil.trace("", "取消发送isRefuseFileReq:true");
                return true;
            } else {
                CldPndAppUpgradeUtil.trace("", "取消发送isRefuseFileReq:false");
                return false;
            }
        }
        // Returns the same compatible-data string whose entries from index 1 onward getFilePath
        // searches for base2 files.
        @Override
        public String getVerRange() {
            CldPndDeviceEnity pndDeviceEnity = CldPndUpgradeUtil.getConnectedDevice();
            CldPndAppBean pndApp = CldPndAppUpgradeUtil.getPndAppInfo(pndDeviceEnity.getDevNo()
                    + "," + pndDeviceEnity.getAppVer());
            String str = pndApp.getNowCompatibleData();
            CldPndAppUpgradeUtil.trace("", "支持地图版本范围(getVerRange):" + str);
            return str;
        }
        // Needs a version of at least 13 characters and joins characters 0 to 2 with 7 to 10:
        // "ABCDEFGHIJKLMN" gives "ABCHIJK". A shorter or empty version gives null.
        @Override
        public String getMaplstVer() {
            String version = CldMapLoader.getMapVerInfo().version;
            if (!TextUtils.isEmpty(version) && version.length() > 12) {
                String maplstVer = version.substring(0, 3) + version.substring(7, 11);
                CldPndAppUpgradeUtil.trace("", "获取地图列表版本getMaplstVer():" + maplstVer);
                return maplstVer;
            }
            return null;
        }

        /**
         * 传输进度回调，把进度发送给UI
         */
        @Override
        public void onDownloadProgress(int nTotalSize, int nRcvSize, float per) {
            // A new DownloadRate is built for each report, so the posted payload is never changed
            // by a later callback.
            DownloadRate downloadRate = new DownloadRate();
            downloadRate.down = nRcvSize;
            downloadRate.total = nTotalSize;
            downloadRate.rate = per;
            HFModesManager.sendMessage(null, 2359, downloadRate, null);
        }

        @Override
        public void onDownloadCancel(int nLevel) {
            CldPndAppUpgradeUtil.trace("", "车机下载取消(onDownloadCancel):" + nLevel);
            // Level 0 and non-zero levels post different messages, and only the non-zero case
            // passes the level along.
            if (nLevel == 0) {
                HFModesManager.sendMessage(null,
                        2353, null, null);
            } else {
                HFModesManager.sendMessage(null, 2354, nLevel,
                        null);
            }
        }

        // Status 3 resets the stored push size to 0 after it was set from downSize. The bean is
        // saved and added to the in-memory list, and the refresh message is posted even when
        // nothing was stored.
        @Override
        public void onGetAppInfo(ApkFileInfo appFileInfo) {
            CldPndDeviceEnity pndDeviceEnity = CldPndUpgradeUtil.getConnectedDevice();
            CldPndAppBean pndApp = CldPndAppUpgradeUtil.getPndAppInfo(pndDeviceEnity.getDevNo()
                    + "," + pndDeviceEnity.getAppVer());
            
            if (pndApp != null && appFileInfo != null) {
                CldPndAppUpgradeUtil.trace("", "获取到APP数据信息（onGetAppInfo）:" + appFileInfo.toString());
                pndApp.setPushSize(appFileInfo.downSize);
                if (appFileInfo.status == 3) {
                    pndApp.setPushSize(0);
                }
                pndApp.setPushStatus(appFileInfo.status);
                CldPndAppUpgradeUtil.savePndAppInfo(pndApp);
                CldPndAppUpgradeUtil.addAppBeanInList(pndApp);
            }
            HFModesManager.sendMessage(null, 2351, null, null);
        }

        // The list, null included, is handed to CldPndCarDataMgr unchanged, and stopServer clears
        // that data through clearMapInfo.
        @Override
        public void onGetMapInfo(List<MapFileInfo> mapFileInfo) {
            if (mapFileInfo != null) {
                CldPndAppUpgradeUtil.trace("", "获取到地图数据信息（onGetMapInfo）:" + mapFileInfo.size());
            } else {
                CldPndAppUpgradeUtil.trace("", "获取到地图数据信息（onGetMapInfo）:null");
            }
            
            CldPndCarDataMgr.setmMapLifeInfo(mapFileInfo);
            HFModesManager.sendMessage(null, 2349, null, null);
        }

        // Status 3 zeroes the push size, statuses 1 and 4 clear the new-data mark, and only status
        // 1 also writes the reported version into the unit's extend record before the project bean
        // is saved.
        @Override
        public void onGetProjectDataInfo(ProjectDataInfo projectDataInfo){
            CldPndDeviceEnity pndDeviceEnity = CldPndUpgradeUtil.getConnectedDevice();
            CldPndProjectDataBean pndProjectDatabean = CldPndAppUpgradeUtil.getProjectDataBean(pndDeviceEnity.getDevNo()
                    + "," + pndDeviceEnity.getAppVer());
            if (pndProjectDatabean != null && projectDataInfo != null) {
                CldPndAppUpgradeUtil.trace("", "获取到专属数据信息（onGetProjectDataInfo）:" + projectDataInfo.toString());
                pndProjectDatabean.setPushSize(projectDataInfo.downSize);
                pndProjectDatabean.setStatus(projectDataInfo.status);
                if (projectDataInfo.status == 3) {
                    pndProjectDatabean.setPushSize(0L);
                }
                if (projectDataInfo.status == 1 ||projectDataInfo.status == 4) {
                    pndProjectDatabean.setHasNew(false);
                }
                if (projectDataInfo.status == 1) {
                    CldPndDeviceExtendBean deviceExtendBean = CldPndAppUpgradeUtil.getDeviceExtend(pndDeviceEnity.getDevNo());
                    deviceExtendBean.setProjectDataVersion(projectDataInfo.ver);
                    CldDbUtils.save(deviceExtendBean);
                }
                CldDbUtils.save(pndProjectDatabean);
            }
            HFModesManager.sendMessage(null, 2352, null, null);
        }
    };

    /**
     * Progress and success reports are ignored; failure, connecting (with the connected flag) and
     * cancel each post their own message.
     */
    static ICldFileDownloadCallBack downloadCallBack = new ICldFileDownloadCallBack() {

        @Override
        public void updateProgress(long current, long total, long speed) {
        }

        @Override
        public void onSuccess(long start, long end) {
        }

        @Override
        public void onFailure(String msg) {
            HFModesManager.sendMessage(null, 2357, null, null);
        }

        @Override
        public void onConnecting(boolean connected, String msg) {
            HFModesManager.sendMessage(null, 2355, connected,
                    null);
        }

        @Override
        public void onCancel() {
            HFModesManager.sendMessage(null, 2356, null, null);
        }

    };

    /**
     * The hotspot state is read before it is enabled so stopServer can restore it, and both
     * callbacks are set before start so events from the first client reach them.
     */
    public static void startServer() {
        mbApEnable = CldWifiUtil.isApEnable();
        if (!mbApEnable) {
            CldWifiUtil.enableAp(true);
        }
        setBreakByUser(false);
        CldSocketServer.getInstanse().setDonwloadCB(downloadCallBack);
        CldSocketServer.getInstanse().setServerCallBack(serverCallBack);
        CldSocketServer.getInstanse().start();
    }

    /**
     * Turns the hotspot off only if startServer found it off. The user-break flag is set, so a
     * disconnect reported afterwards asks for no mask or break toast in modes outside I1 to I8,
     * and the connection and map-info state is cleared.
     */
    public static void stopServer() {
        //ap初始为开启状态，则不需要关闭
        if (!mbApEnable) {
            CldWifiUtil.enableAp(false);
        }
        CldSocketServer.getInstanse().stop();
        setBreakByUser(true);
        setIsNeedMask(false);
        setContentStatus(false);
        CldPndUpgradeUtil.mIsCanConnenct = false;
        CldPndCarDataMgr.clearMapInfo();
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved first. An empty base stands
     * for the file-system root. The separator added to the prefix keeps "/app" from matching
     * "/appdata/x", and any IOException gives false.
     */
    private static boolean isPathInside(String baseDir, String path) {
        try {
            String base = new File(TextUtils.isEmpty(baseDir) ? File.separator : baseDir)
                    .getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file names are comma-separated. For map lists (type 2) only the last "/" segment is
     * kept, and anything up to and including "###" is removed, so "dir/abc###f.dat" becomes
     * "f.dat". Each size is read from the lowercased version folder when isPndDataFileExist finds
     * the file under the uppercased version, otherwise from the app root.
     */
    private static SyncFileList getPndDataFileList(CldPndUpDataBean upDataBean, int fileType) {
        if (upDataBean == null) {
            return null;
        }

        long totalLength = 0;

        SyncFileList syncFileList = new SyncFileList();

        String version = upDataBean.getVerNo();
        String[] fileArr = upDataBean.getFilesName().split(",");
        if (fileType == 2) {
            for (int i = 0; i < fileArr.length; i++) {
                String[] str = fileArr[i].split("/");
                if (str != null) {
                    String name = str[str.length - 1];
                    if (!TextUtils.isEmpty(name) && name.contains("###")) {
                        name = name.substring(name.indexOf("###") + 3);
                    }
                    fileArr[i] = name;
                }
            }
        }

        syncFileList.type = fileType;
        syncFileList.fileNum = fileArr.length;
        syncFileList.description = upDataBean.getTitle();
        syncFileList.version = version;
        syncFileList.files = new SyncFileList.SyncFile[syncFileList.fileNum];
        for (int i = 0; i < syncFileList.fileNum; i++) {

            long fileSize;
            if (CldPndDataDLUtil.isPndDataFileExist(version.toUpperCase(), fileArr[i])) {
                fileSize = CldFile.getSize(CldNaviCtx.getAppPath() + "/" + version.toLowerCase()
                        + "/" + fileArr[i]);
            } else {
                fileSize = CldFile.getSize(CldNaviCtx.getAppPath() + "/" + fileArr[i]);
            }
            totalLength += fileSize;

            syncFileList.files[i] = new SyncFileList.SyncFile();
            // Each file size is narrowed to int, while the running total stays a long until it is
            // converted to kilobytes.
            syncFileList.files[i].fileSize = (int) fileSize;
            syncFileList.files[i].fileName = fileArr[i];
        }
        // Integer division rounds the total down to whole kilobytes: files of 1500 and 1500 bytes
        // give 2, not 3.
        syncFileList.totalSize = (int) (totalLength / 1024);

        return syncFileList;
    }

    /**
     * Returns null unless the record carries both a map and a camera bean. Camera files are sized under the
     * map version folder, not the camera version, and an empty title gets a default description.
     */
    private static SyncFileList getCameraFileList(CldPndUpRecordBean upRecordBean) {

        if (upRecordBean.getMapBean() == null || upRecordBean.getCameraBean() == null) {
            return null;
        }

        SyncFileList syncFileList = new SyncFileList();

        String mapVersion = upRecordBean.getMapBean().getVerNo();
        String version = upRecordBean.getCameraBean().getVerNo();
        String[] fileArr = upRecordBean.getCameraBean().getFilesName().split(",");

        // Camera files are sent as type 3, next to the types 1 and 2 that getPndDataFileList
        // builds.
        syncFileList.type = 3;
        syncFileList.fileNum = fileArr.length;
        String description = upRecordBean.getCameraBean().getTitle();
        if (TextUtils.isEmpty(description)) {
            description = "示例导航2016年09月电子眼更新包";
        }
        syncFileList.description = description;
        syncFileList.version = version;
        syncFileList.files = new SyncFileList.SyncFile[syncFileList.fileNum];

        long totalLength = 0;
        for (int i = 0; i < syncFileList.fileNum; i++) {

            long fileSize;
            if (CldPndDataDLUtil.isPndDataFileExist(mapVersion.toUpperCase(), fileArr[i])) {
                fileSize = CldFile.getSize(CldNaviCtx.getAppPath() + "/"
                        + mapVersion.toLowerCase() + "/" + fileArr[i]);
            } else {
                fileSize = CldFile.getSize(CldNaviCtx.getAppPath() + "/" + fileArr[i]);
            }
            totalLength += fileSize;

            syncFileList.files[i] = new SyncFileList.SyncFile();
            syncFileList.files[i].fileSize = (int) fileSize;
            syncFileList.files[i].fileName = fileArr[i];
        }
        // Rounds down to whole kilobytes, as in getPndDataFileList.
        syncFileList.totalSize = (int) (totalLength / 1024);

        return syncFileList;
    }

    /**
     * Payload of the progress message: total and down are the byte counts the server reported, and
     * rate is its own fraction value, passed on unchanged.
     */
    public static class DownloadRate {
        public int total;
        public int down;
        public float rate;

    }

    /**
     * Reflects the last connect report, forced false by each rejection and by disconnect, and
     * cleared again by stopServer.
     */
    public static boolean getContentStatus() {
        return mIsConnect;
    }

    public static void setContentStatus(boolean isConnect) {
        mIsConnect = isConnect;
    }

    public static boolean getIsSupPart() {
        return mIsSupPart;
    }

    public static void setIsSupPart(boolean isSupPart) {
        mIsSupPart = isSupPart;
    }

    public static void setFirstShow(boolean isFirstShow) {
        mIsFirstShow = isFirstShow;
    }

    public static boolean getFirstShow() {
        return mIsFirstShow;
    }

    public static void setNeedToastConnect(boolean needToastConnect) {
        mIsNeedToastConnect = needToastConnect;
    }

    public static boolean getNeedToastConnect() {
        return mIsNeedToastConnect;
    }

    public static boolean getIsNeedMask() {
        return mIsNeedMask;
    }

    public static void setIsNeedMask(boolean isNeedMask) {
        mIsNeedMask = isNeedMask;
    }

    public static void setNeedToastBreak(boolean isNeedToastBreak) {
        mIsNeedToastBreak = isNeedToastBreak;
    }

    public static boolean getNeedToastBreak() {
        return mIsNeedToastBreak;
    }

    /**
     * Read only by onDeviceConnect's disconnect branch; startServer and each accepted connect
     * reset it to false, and stopServer sets it true.
     */
    public static void setBreakByUser(boolean isBreakByUser) {
        mIsBreakByUser = isBreakByUser;
    }

    public static boolean getBreakByUser() {
        return mIsBreakByUser;
    }
    
    /**
     * Writes only in a test build or in E mode, and then both to logcat under the tag
     * "deviceConnect" and to CldCarUP.log in the app log folder.
     */
    public static void trace(String msg) {
        if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
            String TAG = "deviceConnect";
            CldLog.d(TAG, msg);
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/" + "CldCarUP.log", msg);
        }
    }
    
}
