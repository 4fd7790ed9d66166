/*
 * Builds the byte frames sent to a HUD device and keeps track of JV package versions and files on
 * disk. Each get*InfoData method turns a CldHudModel value into a HUDProtocolData payload, and
 * falls back to an empty default struct when the value is null. The framing methods then put a
 * protocol head and a data-pack head in front of the payload, and both heads are sized from that
 * payload. getJvVerStatus reads the local and online JV versions from CldSetting and prunes the
 * send directory. It then checks both directories to return a status code, recording the version
 * pair to fetch along the way. The other methods wrap CldSetting keys or send broadcasts.
 */
package com.belbetra.cm.misc.hud;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.hud.protocol.HUDProtocolData;
import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldHudModel;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CldHudUtil {
	
	/**
	 * Intent action strings. They must match, character for character, the filters of whichever
	 * receivers listen for them.
	 */
	public static final String ACTION_JV_UPDATE = "cld.bluetooth.jv.update";
	public static final String ACTION_GUIDE_STATUS = "cld.bluetooth.guide";
	public static final String ACTION_HUD_CONN_RES = "action.hud.conn.res";
	public static final String ACTION_SEND_WIFI_CMD = "cld.bluetooth.wificmd";
	public static final String ACTION_GUIDE_UPDATE = "cld.hud.updateAction";
	public static final String KEY_NAVI_GUIDE = "cld.hud.naviguide";
	/** 本地最新的JV版本-“hud_jv_version” */
	public static final String HUD_JV_VERSION = "hud_jv_version";
	public static final String HUD_NAME = "hud_name";
	/** 硬件的类型 */
	public static final String HUD_TYPE = "hud_type";

	/** 在线的最新的JV版本-“online_jv_version” */
	public static final String ONLINE_JV_VER = "online_jv_version";
	/**
	 * Message codes for the Wi-Fi connection and JV upload steps. Each value is distinct, so a
	 * receiver can tell the steps apart by value alone.
	 */
	public static final int MSG_WIFI_CONN_SUCCESS = 2001;
	public static final int MSG_WIFI_CONN_FAILED = 2002;
	public static final int MSG_JV_UPLOAD_PROGRESS = 2003;
	public static final int MSG_JV_UPLOAD_SUCCESS = 2004;
	public static final int MSG_JV_UPLOAD_FAILED = 2005;
	public static final int MSG_JV_NETWORK_ERROR = 2006;
	public static final int MSG_JV_UPLOAD_START = 2007;
	public static final int MSG_JV_DOWNLOAD_SIZE = 2008;
	public static final int MSG_JV_UPLOADD_NOFILE = 2010;
	public static final int MSG_JV_UPLOAD_START_CMD = 2011;

	public static final String EXTRA_JV_TYPE = "jv_download";

	/** 正在下载 */
	public static final int STATUS_RUNNING = 1;
	/** 暂停下载 */
	public static final int STATUS_PAUSED = 2;
	/** 下载成功 */
	public static final int STATUS_SUCCESS = 3;
	/** 下载失败 */
	public static final int STATUS_FAILED = 4;
	
	/** 停止下载 */
	public static final int TYPE_DOWNLOAD_STOP = 1000;
	/** 开始下载 */
	public static final int TYPE_DOWNLOAD_START = 1001;
	/** 下载成功 */
	public static final int TYPE_DOWNLOAD_SUCCESS = 1002;
	/** 更新进度 */
	public static final int TYPE_PROGRESS_UPDATE = 1003;
	/** 下载失败 */
	public static final int TYPE_DOWNLOAD_FAILED = 1004;
	/** 正在下载的hud jv版本 */
	public static final String DOWNLOAD_JV_VER = "download_jv_version";
	/**
	 * CldSetting keys that getLastJvDLStatus and getLastJvDLProgress read, and that their setters
	 * write.
	 */
	public static final String JV_DOWNLOAD_STATUS = "jv_download_status";
	public static final String JV_DOWNLOAD_PROGRESS = "jv_download_progress";
	/** 保存wifi信息的key：ssid */
	public static final String WIFI_SSID = "wifi_ssid";
	/** 保存wifi信息的key：password */
	public static final String WIFI_PASSWORD = "wifi_password";
	/** 保存jv上传的ip */
	public static final String WIFI_CONN_IP = "wifi_conn_ip";
	/** 保存jv上传的端口 */
	public static final String WIFI_CONN_PORT = "wifi_conn_port";
	/** 默认jv上传ip */
	public static final String DEFAULT_JV_UPLOAD_IP = "192.168.42.1";
	/** 默认jv上传端口 */
	public static final int DEFAULT_JV_UPLOAD_PORT = 7879;
	public static final String ACTION_HUD_WIFI_OPENED = "action.hud.wifi.open";
	
	
	/**
	 * 获取传输导航信息的数据 (引导消息KNaviGuideInfo)
	 * @param hudGuide
	 * @return 返回数据
	 */
	public static byte[] getNaviGuideData(CldHudModel.HudGuide hudGuide) {
		// A null guide still gives a well-formed empty guide payload, so callers never have to
		// handle a null array.
		if (null == hudGuide) {
			return new HUDProtocolData.KNaviGuide().getData();
		}
		int distance = hudGuide.distance;
		int reaminDistance = hudGuide.remDistance;
		int remaintime = hudGuide.remTime;
		String roadname = hudGuide.roadName;
		int rodespeed = hudGuide.speed;
		int roadLimit = hudGuide.time;
		short turnAngle = hudGuide.angle;
		// The guide's direction and roadDescType are passed straight through, without any local
		// conversion.
		return HUDProtocolData.getKNaviGuideData(distance, reaminDistance, remaintime, roadname, rodespeed, roadLimit,
				hudGuide.direction, turnAngle, hudGuide.roadDescType);
	}

	/**
	 * 获取传输摄像头信息的数据
	 * @param hudCamera
	 * @return 返回数据
	 */
	public static byte[] getKCameraInfoData(CldHudModel.HudCamera hudCamera) {
		if(null == hudCamera){
			return new HUDProtocolData.KCameraInfo().getData();
		}
		return HUDProtocolData.getKCameraInfoData(hudCamera.type, hudCamera.speed, hudCamera.distance,
				hudCamera.rangeSpeed, hudCamera.rangeDistance);
	}
	/**
	 * 获取传输车道信息的数据
	 * @return 返回数据
	 */
	public static byte[] getKLaneInfoData(CldHudModel.HudLane hudLane) {
		if(null == hudLane){
			return new HUDProtocolData.KLaneInfo().getData();
		}
		return HUDProtocolData.getKLaneInfoData(hudLane.count, hudLane.lane_list);
	}

	/**
	 * 获取传输GPS数据的
	 * @return 返回数据
	 */
	public static byte[] getKGPSInfoData(CldHudModel.HudGps hudGps) {
		if(null == hudGps){
			return new HUDProtocolData.KGPSInfo().getData();
		}
		return HUDProtocolData.getKGPSInfoData(hudGps.x, hudGps.y, hudGps.z, hudGps.speed, hudGps.course,
				hudGps.time, hudGps.satalitenum, hudGps.date);
	}

	/**
	 * 获取传输TTS信息的
	 * @return 返回数据
	 */
	public static byte[] getKTTSInfoData(CldHudModel.HudTTS hudTTS) {
		if(null == hudTTS){
			return new HUDProtocolData.KTTSInfo().getData();
		}
		return HUDProtocolData.getKTTSInfoData(hudTTS.type, hudTTS.voiceText);
	}

	/**
	 * 获取传输JV信息的
	 * @return 返回数据
	 */
	public static byte[] getKJVInfoData(CldHudModel.HudJv hudJv) {
		if(null == hudJv){
			return new HUDProtocolData.KJVInfo().getData();
		}
		return HUDProtocolData.getKJVInfoData(hudJv.id, hudJv.index);
	}

	/**
	 * 获取传输SAInfo信息的
	 * @return 返回数据
	 */
	public static byte[] getKSaInfoData(CldHudModel.HudSA hudSA) {
		if(null == hudSA){
			return new HUDProtocolData.KSAInfo().getData();
		}
		int count = hudSA.count;
		String safeAreaName1 = hudSA.sa1Name;
		String safeAreaName2 = hudSA.sa2Name;
		return HUDProtocolData.getKSAInfoData(count, safeAreaName1, hudSA.sa1Distance, safeAreaName2, hudSA.sa2Distance);
	}

	/**
	 * 导航数据组合
	 * @param naviType
	 * @param byteArr
	 * @return
	 */
	public static byte[] getHudNaviData(int naviType, byte[] byteArr){
		// Copies byteArr into a stream. A null byteArr leaves contentData empty, so the frame
		// still carries the type field.
		ByteArrayOutputStream datas = new ByteArrayOutputStream();
		if (null != byteArr) {
			try {
				datas.write(byteArr);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		byte[] contentData = datas.toByteArray();
		// The navi type goes in front of the content. That is why both heads below are sized as
		// typeData.length plus contentData.length, not the content length alone.
		byte[] typeData = CldSerializer.uintToBytes(naviType);
		// 数据包头
		byte[] dataHeadData = HUDProtocolData.getDataPakHeadData(typeData.length + contentData.length, (short) 11);
		// 协议包头
		byte[] protocolHeadData = HUDProtocolData.getProtocolHeadData(typeData.length + contentData.length, 0L);

		//组装数据
		datas = new ByteArrayOutputStream();
		// The write order (protocol head, data head, type, content) is the frame layout. The
		// framing methods below that take no type field keep the same head order.
		try {
			datas.write(protocolHeadData);
			datas.write(dataHeadData);
			datas.write(typeData);
			datas.write(contentData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return datas.toByteArray();
	}
	

	/**
	 * Builds the handshake frame. Its payload is the local Bluetooth adapter name, encoded with
	 * Java's UnicodeLittleUnmarked charset (UTF-16 little-endian with no byte-order mark). If no
	 * adapter exists or the encoding fails, the payload is empty and only the two heads are sent.
	 */
	public static byte[] getHandProtocolHead() {
		
		byte[] macArray = null;
		byte[] data = null;
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null != bluetoothAdapter) {
			try {
				macArray = bluetoothAdapter.getName().getBytes("UnicodeLittleUnmarked");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The name bytes are copied only when non-empty. Otherwise data becomes a zero-length
		// array, so both heads record a length of 0.
		if (macArray != null && macArray.length > 0) {
			data = new byte[macArray.length];
			System.arraycopy(macArray, 0, data, 0, macArray.length);
		} else {
			data = new byte[0];
			Arrays.fill(data, (byte) 0);
		}

		// 数据包头
		byte[] dataHeadData = HUDProtocolData.getDataPakHeadData(data.length, (short) 1);
		// 协议包头
		byte[] protocolHeadData = HUDProtocolData.getProtocolHeadData(data.length, 0L);

		//组装数据
		ByteArrayOutputStream datas = new ByteArrayOutputStream();
		try {
			datas.write(protocolHeadData);
			datas.write(dataHeadData);
			datas.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return datas.toByteArray();
	}
	
	/**
	 * 打开wifi
	 * @return
	 */
	public static byte[] getOpenWifiData(){
		HUDProtocolData.KDevWifiCtrl devWifiCtrl = new HUDProtocolData.KDevWifiCtrl();
		devWifiCtrl.setAction(1);
		byte[] data = devWifiCtrl.getData();
		
		// 协议包头
		byte[] protocolHeadData = HUDProtocolData.getProtocolHeadData(data.length, 0L);
		// 数据包头
		byte[] dataHeadData = HUDProtocolData.getDataPakHeadData(data.length, (short) 8);

		//组装数据
		ByteArrayOutputStream datas = new ByteArrayOutputStream();
		try {
			datas.write(protocolHeadData);
			datas.write(dataHeadData);
			datas.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return datas.toByteArray();
	}
	
	/**
	 * state goes into the struct's isEnd field. The frame is data-head type 5 followed by that
	 * struct.
	 */
	public static byte[] getJvSendData(int state){
		HUDProtocolData.KJVSendStatus jVSendStatus = new HUDProtocolData.KJVSendStatus();
		jVSendStatus.setIsEnd(state);
		byte[] data = jVSendStatus.getData();
		
		// 协议包头
		byte[] protocolHeadData = HUDProtocolData.getProtocolHeadData(data.length, 0L);
		// 数据包头
		byte[] dataHeadData = HUDProtocolData.getDataPakHeadData(data.length, (short) 5);

		//组装数据
		ByteArrayOutputStream datas = new ByteArrayOutputStream();
		try {
			datas.write(protocolHeadData);
			datas.write(dataHeadData);
			datas.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return datas.toByteArray();
	}
	
	/**
	 * status is serialized as an unsigned int through CldSerializer and framed with data-head type
	 * 7.
	 */
	public static byte[] getGuideStatusData(int status){
		
		byte[] data = CldSerializer.uintToBytes(status);
		// 协议包头
		byte[] protocolHeadData = HUDProtocolData.getProtocolHeadData(data.length, 0L);
		// 数据包头
		byte[] dataHeadData = HUDProtocolData.getDataPakHeadData(data.length, (short) 7);

		//组装数据
		ByteArrayOutputStream datas = new ByteArrayOutputStream();
		try {
			datas.write(protocolHeadData);
			datas.write(dataHeadData);
			datas.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return datas.toByteArray();
	}
	
	/**
	 * Returns 0 when either version is unset or the two versions are equal. Otherwise it returns 1
	 * when only done is true, 2 when only unDone is true, 3 when both are true, and 0 when neither
	 * is. Pruning runs before the equality check, so it also happens when the versions are equal.
	 */
	public static int getJvVerStatus() {
		String hudLocalVer = getLocalJVVer();
		String hudOnlineVer = getOnlineJvVer();
		if(TextUtils.isEmpty(hudOnlineVer) || TextUtils.isEmpty(hudLocalVer) ){
			return 0;
		}
		String MapDownloadDir = CldHudUtil.getC730Dir();
		String MapDownloadStatusDir = CldNvBaseEnv.getAppPath() + "/download/";

		// 删除小于或者等于hud本地版本的文件
		deleteLowVerJv(MapDownloadDir, hudLocalVer);
		
		if (hudOnlineVer.equals(hudLocalVer)) {
			return 0;
		}
		
		// Both calls always run. calDoneStatus also writes DOWNLOAD_JV_VER as a side effect.
		boolean unDone = calUndoneStatus(MapDownloadStatusDir, hudOnlineVer, hudLocalVer);
		boolean done = calDoneStatus(MapDownloadDir, hudOnlineVer, hudLocalVer);
		
		if(!unDone && done ){
			return 1;
		} else if(unDone && !done ){
			return 2;
		} else if(unDone && done ){
			return 3;
		}
		return 0;
	}

	/**
	 * Returns false only when the directory holds a file named exactly online_local.CDT.dltmp. For
	 * example, with online "B" and local "A" that file is "B_A.CDT.dltmp". An empty or missing
	 * directory counts as true.
	 */
	public static boolean calUndoneStatus(String MapDownloadStatusDir, String hudOnlineVer, String hudLocalVer){
		List<String> myList = getJvPathFile(MapDownloadStatusDir);
		if (null == myList || myList.size() == 0) {
			return true;
		}
		for(int i=0; i<myList.size(); i++){
			if (myList.get(i).equals(hudOnlineVer + "_" + hudLocalVer + ".CDT" + ".dltmp")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes the highest version key (the text before the first "_") among the .CDT files in the
	 * directory. It returns true and saves online_base as the download version when nothing is
	 * there, or when online is newer than that highest key. In the first case base is the local
	 * version; in the second it is the highest key. Otherwise it saves an empty string and returns
	 * false.
	 */
	public static boolean calDoneStatus(String MapDownloadDir, String hudOnlineVer, String hudLocalVer) {
		List<String> myList = getJvPathFile(MapDownloadDir);
		if (null == myList || myList.size() == 0) {
			saveDownloadJvVer(hudOnlineVer + "_" + hudLocalVer);
			return true;
		}
		String maxOldVer = null;
		for (int i = 0; i < myList.size(); i++) {
			// For a file "X_Y.CDT" the key is "X". A candidate replaces maxOldVer only when
			// compareJvVer reports it newer, so the first of several equal keys is kept.
			String verName = myList.get(i).split("_")[0];
			if (i == 0) {
				maxOldVer = verName;
			} else if (compareJvVer(verName, maxOldVer)) {
				maxOldVer = verName;
			}
		}

		if (null == maxOldVer) {
			saveDownloadJvVer(hudOnlineVer + "_" + hudLocalVer);
			return true;
		} else if (compareJvVer(hudOnlineVer,maxOldVer)) {
			saveDownloadJvVer(hudOnlineVer + "_" + maxOldVer);
			return true;
		} else if (maxOldVer.equals(hudOnlineVer)) {
			saveDownloadJvVer("");
			return false;
		} else {
			saveDownloadJvVer("");
			return false;
		}
	}
	
	/**
	 * For each .CDT file whose key is older than or equal to localVerName, it removes the matching
	 * .CDT, .CDX and JVS_key.CLD files. dirPath only supplies the listing; every deletion targets
	 * getC730Dir.
	 */
	public static void deleteLowVerJv(String dirPath, String localVerName){
		List<String> fileList = getJvPathFile(dirPath);
		if (fileList == null) {
			return;
		}
		List<String> deleteList = new ArrayList<String>();
		
		for(String temp : fileList){
			String tempHud = temp.split("_")[0];
			if(compareJvVer(localVerName, tempHud) || localVerName.equals(tempHud)){
				// Keeps the text before the first "." so that, for example, "X_Y.CDT.dltmp"
				// becomes the base "X_Y" before the extensions are added back.
				String noTypeStr = temp.split("\\.")[0];
				deleteList.add(noTypeStr);
			}
		}
		
		String deleteDirStr = getC730Dir();
		for(String tempStr : deleteList ){
			String cdtStr = tempStr +".CDT";
			String cdxStr = tempStr +".CDX";
			
			String str = tempStr.split("_")[0];
			String cldStr = "JVS_" + str + ".CLD";
			CldFile.delete(deleteDirStr + cdtStr);
			CldFile.delete(deleteDirStr + cdxStr);
			CldFile.delete(deleteDirStr + cldStr);
		}
	}

	// 获取JV发送本地位置
	public static String getC730Dir() {
		return CldNvBaseEnv.getAppPath() + "/C550/";
	}

	// 获取JV发送本地地图包的尺寸
	public static long getC730DirCdtSize() {
		// Adds up the sizes of plain files ending in ".CDT" only. A missing directory gives 0.
		String path = getC730Dir();
		File fileDirectory = new File(path);
		File[] files = fileDirectory.listFiles();

		long allSize = 0;
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".CDT")) {
					allSize = allSize + CldFile.getSize(path + file.getName());
				}
			}
		}

		return allSize;
	}

	/**
	 * Returns null for an empty path, and an empty list for a missing or empty directory. Names
	 * only need to contain ".CDT", so download temp files such as "X_Y.CDT.dltmp" are listed too,
	 * while names ending in "chk" are not.
	 */
	public static List<String> getJvPathFile(String pathStr) {
		if (TextUtils.isEmpty(pathStr)) {
			return null;
		}
		File fileDirectory = new File(pathStr);
		List<String> cdtFileList = new ArrayList<String>();
		File[] files = fileDirectory.listFiles();
		if(files == null || files.length==0){
			return cdtFileList;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().contains(".CDT") && !files[i].getName().endsWith("chk")) {
				cdtFileList.add(files[i].getName());
			}
		}
		return cdtFileList;
	}
	
	public static String getSimpleJvVer(String localVer) {
		// Builds the short form from characters 0–2 followed by 7–10. For example, "ABCDEFGHIJK"
		// gives "ABCHIJK". Strings shorter than 11 characters give null.
		if(!TextUtils.isEmpty(localVer) && localVer.length() >= 11){
			return localVer.substring(0, 3) + localVer.substring(7, 11);
		}
		return null;
	}
	
	/**
	 * True only when both names are non-empty, have the same length, and
	 * CldMapMgrUtil.compareMapver returns 1. Names of different lengths therefore never compare as
	 * newer.
	 */
	public static boolean compareJvVer(String verName1, String verName2) {
		if(!TextUtils.isEmpty(verName1) && !TextUtils.isEmpty(verName2)
				&& verName1.length()==verName2.length()){
			if(CldMapMgrUtil.compareMapver(verName1, verName2) == 1){
				return true;
			}
		}
		return false;
	}
	
	public static void deleteSendedJv(){
		CldDirectory.removeDir(getC730Dir());
	}
	
	public static void saveLocalJVVer(String jvVer){
		CldSetting.put(CldHudUtil.HUD_JV_VERSION, jvVer);
	}
	
	public static void saveHudType(int hudType){
		CldSetting.put(CldHudUtil.HUD_TYPE, hudType);
	}
	public static void saveDevName(String devName){
		CldSetting.put(CldHudUtil.HUD_NAME, devName);
	}
	
	public static String getLocalJVVer(){
		return CldSetting.getString(CldHudUtil.HUD_JV_VERSION);
	}
	
	public static int getHudType(){
		return CldSetting.getInt(CldHudUtil.HUD_TYPE);
	}
	public static String getDevName(){
		return CldSetting.getString(CldHudUtil.HUD_NAME);
	}
	
	public static void saveOnlineJvVer(String jvVer){
		CldSetting.put(CldHudUtil.ONLINE_JV_VER, jvVer);
	}
	
	public static String getOnlineJvVer(){
		return CldSetting.getString(CldHudUtil.ONLINE_JV_VER);
	}
	
	/**
	 * Moves the three package files for hudVerName, "X_Y.CDT", "X_Y.CDX" and "JVS_X.CLD", from the
	 * download directory into MapMetaDir. Any other file whose name contains hudVerName, such as a
	 * leftover temp file, is deleted. MapMetaDir is created first so the move has a target.
	 */
	public static void moveJvFile(String hudVerName, String MapMetaDir) {
		if(TextUtils.isEmpty(hudVerName) || TextUtils.isEmpty(MapMetaDir)){
			return;
		}
		String jvNameVer = "";
		String[] strArray = hudVerName.split("_");
		if(strArray != null && strArray.length > 0){
			jvNameVer = strArray[0];
		}
		String cdtName = hudVerName + ".CDT";
		String cdxName = hudVerName +".CDX";
		String cldName = "JVS_" + jvNameVer +".CLD";

		CldDirectory.makeDir(MapMetaDir);
		String MapDownloadDir = CldNvBaseEnv.getAppPath() + "/download/";
		File fileDirectory = new File(MapDownloadDir);
		File[] files = fileDirectory.listFiles();
		if (null == files) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && (files[i].getName().equals(cdtName) || files[i].getName().equals(cdxName) || files[i].getName().equals(cldName)) ) {
				CldFile.move(files[i].getPath(), MapMetaDir);
			}else if(files[i].isFile() && files[i].getName().contains(hudVerName)){
				files[i].delete();
			}
		}

	}

	public static void saveDownloadJvVer(String ver) {
		CldSetting.put(DOWNLOAD_JV_VER, ver);
	}
	
	public static String getDownloadJvVer(){
		return CldSetting.getString(DOWNLOAD_JV_VER);
	}
	
	public static int getLastJvDLStatus(){
		return CldSetting.getInt(JV_DOWNLOAD_STATUS);
	}
	
	public static void setLastJvDLStatus(int status){
		CldSetting.put(JV_DOWNLOAD_STATUS, status);
	}
	
	public static float getLastJvDLProgress(){
		return CldSetting.getFloat(JV_DOWNLOAD_PROGRESS);
	}
	
	public static void setLastJvDLProgress(float progress){
		CldSetting.put(JV_DOWNLOAD_PROGRESS, progress);
	}
	
	public static void saveWifiSsid(String ssid){
		CldSetting.put(WIFI_SSID, ssid);
	}
	
	public static String getWifiSsid(){
		return CldSetting.getString(WIFI_SSID);
	}
	
	public static void saveWifiPassword(String password){
		CldSetting.put(WIFI_PASSWORD, password);
	}
	
	public static String getWifiPassword(){
		return CldSetting.getString(WIFI_PASSWORD);
	}
	
	public static void saveUploadIp(String ip){
		CldSetting.put(WIFI_CONN_IP, ip);
	}
	
	/**
	 * DEFAULT_JV_UPLOAD_IP is passed as the fallback for when no IP has been saved. getUploadPort
	 * does the same with DEFAULT_JV_UPLOAD_PORT.
	 */
	public static String getUploadIp(){
		return CldSetting.getString(WIFI_CONN_IP, DEFAULT_JV_UPLOAD_IP);
	}
	
	public static void saveUploadPort(int port){
		CldSetting.put(WIFI_CONN_PORT, port);
	}
	
	public static int getUploadPort(){
		return CldSetting.getInt(WIFI_CONN_PORT, DEFAULT_JV_UPLOAD_PORT);
	}
	
	/**
	 * 广播导航状态
	 */
	public static synchronized void sendGuideStatus(int statusType) {
		// The status travels in the "guide_status" int extra. Receivers must register for
		// ACTION_GUIDE_STATUS to get it.
		Intent mIntent = new Intent(CldHudUtil.ACTION_GUIDE_STATUS);
		mIntent.putExtra("guide_status", statusType);
		HFModesManager.getContext().sendBroadcast(mIntent);
	}
}
