/*
 * Builds the comma-separated payloads of outgoing sync commands and packs each with
 * CldWifiProtocol.packData under a numeric command code. The packed bytes go onto one static,
 * thread-safe queue shared by the whole process, and take drains that queue in first-in, first-out
 * order. The status and list commands read the device's supPart value from CldSocketServer, and it
 * decides which fields they carry.
 */
package com.belbetra.cm.misc.wifisync.util;

import android.text.TextUtils;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.env.device.CldKDeviceAPI;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SyncCommand {
	private static ConcurrentLinkedQueue<byte[]> mCmdQueue = new ConcurrentLinkedQueue<byte[]>();

	/**
	 * Removes and returns the oldest packet, or null when the queue is empty, so a caller must
	 * treat null as nothing to send.
	 */
	public static byte[] take() {
		return mCmdQueue.poll();
	}

	public static void addVersionStatus(CldSocketServer.IServerCallBack serverCallBack) {
		List<SyncFileList> fileList = null;
		if (serverCallBack != null) {
			fileList = serverCallBack.getFileList();
		}
		int supPart = CldSocketServer.getInstanse().getDeviceInfo().supPart;
		// The first field starts as the network state, 0 when connected and -1 when not, and is
		// overwritten below in two cases.
		String content = CldPhoneNet.isNetConnected() ? "0" : "-1";
		// supPart 1 or 2 always gives 2. Any other value gives 1 only when the file list is
		// non-empty, and otherwise keeps the network value; a null callback means no file list.
		if (supPart != 1 && supPart != 2) {
			if (fileList != null && fileList.size() > 0) {
				content = "1";//APP有升级
			}
		} else {
			content = "2";//只是IC卡升级
		}
		// Only supPart 0 appends the licence, or 0 when it is empty or the callback is null. For
		// example, connected with no files and no licence gives "0,0".
		if (supPart == 0) {
			String companyCode = null;
			if (serverCallBack != null) {
				companyCode = serverCallBack.getLicence();
			}
			if (TextUtils.isEmpty(companyCode)) {
				content += ",0";
			} else {
				content += "," + companyCode;
			}
		}

		// supPart 1 or 2 with a callback appends four fields in fixed order: map list version,
		// version range, multi-licence and a time. Each empty value is sent as 0, for example
		// "2,0,0,ABC,<time>".
		if ((supPart == 1 || supPart == 2) && serverCallBack != null) {
			String maplstVer = serverCallBack.getMaplstVer();
			if (!TextUtils.isEmpty(maplstVer)) {
				content += "," + maplstVer;
				CldPndAppUpgradeUtil.trace("", "支持地图列表短版本号" + maplstVer);
			} else {
				content += ",0";
				CldPndAppUpgradeUtil.trace("", "支持地图列表短版本号为空");
			}

			String versRange = serverCallBack.getVerRange();
			if (!TextUtils.isEmpty(versRange)) {
				content += "," + versRange;
				CldPndAppUpgradeUtil.trace("", "支持地图版本号范围" + versRange);
			} else {
				content += ",0";
				CldPndAppUpgradeUtil.trace("", "支持地图版本号范围为空");
			}

			String multiLicence = serverCallBack.getMultiLicence();
			if (!TextUtils.isEmpty(multiLicence)) {
				content += "," + multiLicence;
				CldPndAppUpgradeUtil.trace("", "激活码" + multiLicence);
			} else {
				content += ",0";
				CldPndAppUpgradeUtil.trace("", "激活码为空");
			}
			// Server time is used only when online and getSvrTime returns a positive value;
			// otherwise the local clock in seconds is sent.
			if (CldPhoneNet.isNetConnected()) {
				long svrTime = CldKDeviceAPI.getSvrTime();
				if (svrTime > 0) {
					content += "," + svrTime;
				}else {
					content += "," + System.currentTimeMillis()/1000;//秒
				}
			}else {
				content += "," + System.currentTimeMillis()/1000;//秒
			}
		}
		// With supPart 1 or 2 but a null callback, the code 2 payload is just "2".
		byte[] packData = CldWifiProtocol.packData(2, content);
		mCmdQueue.add(packData);
	}

	public static void addApkCountryInfo(CldSocketServer.IServerCallBack serverCallBack) {
		List<SyncFileList> fileList = null;
		if (serverCallBack != null) {
			fileList = serverCallBack.getFileList();
		}
		// Only supPart 0 sends this, and nothing is queued for an empty or null list.
		int supPart = CldSocketServer.getInstanse().getDeviceInfo().supPart;
		if (supPart == 0) {
			int appCount = fileList == null ? 0 : fileList.size();
			if (appCount > 0) {
				String content = "";
				// Each SyncFileList.toString already contains commas; the entry count is passed to
				// packData as a separate third argument.
				for (int i = 0; i < appCount; i++) {
					content += fileList.get(i).toString();
					if (i < appCount - 1) {
						content += ",";
					}
				}
				byte[] packData = CldWifiProtocol.packData(3, content, appCount);
				mCmdQueue.add(packData);
			}
		}
	}

	public static void addHeartBeat() {
		byte[] packData = CldWifiProtocol.packData(6, "1");
		mCmdQueue.add(packData);
	}

	public static void addReConnResponse() {
		byte[] packData = CldWifiProtocol.packData(8, "1,1");
		mCmdQueue.add(packData);
	}
	
	public static void sendAppInfoReq(String req) {
		// A null or empty request is dropped without queueing; otherwise the payload is
		// "1,1,<req>".
		if (TextUtils.isEmpty(req)) {
			return;
		}
		String fileTypes = "1" + ","
				+ "1" + "," + req;

		byte[] packData = CldWifiProtocol.packData(11, fileTypes);
		mCmdQueue.add(packData);
	}
	
	public static void sendMapInfoReq(String req) {
		// Same layout with type 2 but no empty check, so a null req becomes the text "null"
		// through string concatenation.
		String fileTypes = "2" + ","
				+ "1" + "," + req;
		byte[] packData = CldWifiProtocol.packData(11, fileTypes);
		mCmdQueue.add(packData);
	}
	
	public static void sendProjectDataInfoReq(String req) {
		String fileTypes = "3" + ","
				+ "1" + "," + req;
		byte[] packData = CldWifiProtocol.packData(11, fileTypes);
		mCmdQueue.add(packData);
	}
	
	public static void sendAppData(String child_type, String version, List<SyncFileList.SyncFile> reqList) {
		// Nothing is queued unless type, version and a non-empty list are present. For example,
		// child a, version v and files f1 (10) and f2 (20) give "1,a,v,2,f1,10,f2,20".
		if (TextUtils.isEmpty(child_type) || TextUtils.isEmpty(version) || reqList == null || reqList.size() < 1) {
			return;
		}
		String fileTypes = "1" + "," + child_type + "," + version;
		fileTypes += "," + reqList.size();
		for (SyncFileList.SyncFile reqFile : reqList) {
			fileTypes += "," + reqFile.fileName + "," + reqFile.fileSize;
		}
		byte[] packData = CldWifiProtocol.packData(13, fileTypes);
		mCmdQueue.add(packData);
	}
	
	public static void sendProjectData(String version, List<SyncFileList.SyncFile> reqList) {
		if (TextUtils.isEmpty(version) || reqList == null || reqList.size() < 1) {
			return;
		}
		String fileTypes = "3" + "," + version;
		fileTypes += "," + reqList.size();
		for (SyncFileList.SyncFile reqFile : reqList) {
			fileTypes += "," + reqFile.fileName + "," + reqFile.fileSize;
		}
		byte[] packData = CldWifiProtocol.packData(13, fileTypes);
		mCmdQueue.add(packData);
	}
	public static void sendMapData(List<SyncFileList.DistrictInfo> reqList,String procotol) {
		if (reqList == null || reqList.size() < 1) {
			return;
		}
		// The layout is 2, procotol, count, then no, ver and size for each district, and it is
		// traced before queueing.
		String fileTypes = "2" + "," + procotol;
		fileTypes += "," + reqList.size();
		for (SyncFileList.DistrictInfo reqFile : reqList) {
			fileTypes += "," + reqFile.no + "," + reqFile.ver + "," + reqFile.size;
		}
		byte[] packData = CldWifiProtocol.packData(13, fileTypes);
		CldWifiSync.trace(fileTypes);
		mCmdQueue.add(packData);
	}
	public static void sendCancel() {
		// Cancel and progress share code 9 and differ only in the second field, 3 versus 4.
		String fileTypes = "1,3";
		byte[] packData = CldWifiProtocol.packData(9, fileTypes);
		mCmdQueue.add(packData);
	}

	public static void sendProgressReq() {
		String fileTypes = "1,4";
		byte[] packData = CldWifiProtocol.packData(9, fileTypes);
		mCmdQueue.add(packData);
	}
	
}
