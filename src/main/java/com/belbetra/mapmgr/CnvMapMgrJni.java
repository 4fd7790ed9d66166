/*
 * Java side of the native map manager. The class is a lazily created singleton, and its
 * constructor makes one native setup call. Its native methods query the map tree and manage
 * download tasks. OnMapDLTaskStatusChanged is forwarded to the one registered listener. Callers
 * pass objects such as CnvMapInfo, arrays and JIntObject into many calls for the native code to
 * fill.
 */
package com.belbetra.mapmgr;

import com.belbetra.kclan.download.CnvDownFileInfo;

// CnvMapMgrJni.java : MapMgr的JNI调用类,负责C层与Java层之间的调用
public class CnvMapMgrJni {
	private static CnvMapMgrJni mInstance;
	private CnvMapMgrListener mListener = null;

	private CnvMapMgrJni() {
		// Called in the constructor, so it runs before any caller can reach the instance's other
		// methods.
		initMethodAndField();
	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new CnvMapMgrJni();
		}
	}

	public static CnvMapMgrJni getInstance() {
		// The unsynchronized first check skips locking once the instance exists; syncInit checks
		// again under the class lock, so only one instance is created.
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}

	/**
	 * Only one listener is kept: a new call replaces the old one, and null stops forwarding.
	 */
	public void setMapMgrListener(CnvMapMgrListener listener) {
		mListener = listener;
	}

	/**
	 * C层通知下载任务状态变化
	 */
	public void OnMapDLTaskStatusChanged(String distNo, int curStatus, long nPakSize,
			String filePath, String fileName) {
		// With no listener set, the status change is dropped.
		if (null != mListener) {
			mListener.OnMapDLTaskStatusChanged(distNo, curStatus, nPakSize, filePath, fileName);
		}
	}

	private native int initMethodAndField();

	public native int initMapMgr(String rootDir, String userDir, String domain, String softVer,
			int maxFiles, int maxRetry, String urlPath, String[] servers);

	public native int uninitMapMgr();

	public native int getChildMapNum(String mapNo);

	public native int getChildMapByIdx(String parentNo, int idx, CnvMapInfo mapInfo);

	public native int getMapInfo(String mapNo, CnvMapInfo mapInfo);

	/**
	 * Takes a caller-supplied array for the results and a JIntObject that receives the total file
	 * size.
	 */
	public native int getChildMapByStatus(String parentNo, int mapStatus, CnvMapInfo[] mapInfo,
			JIntObject totalFileSize);

	public native int getMapDLTaskCount();

	public native int getMapDLTaskByIdx(int idx, CnvMapDLTaskInfo mapDLTask);

	public native int getMapDLTaskByNo(String mapNo, CnvMapDLTaskInfo mapDLTask);

	public native int getAllMapDLTask(CnvMapDLTaskInfo[] mapDLTask);

	public native int updateDLFileInfo(String mapNo, int mapStatus, long totalSize, long hasDown,
			long state, int errorCode, int toolType);

	public native int updateMapStatusByNo(String mapNo, int status);

	public native int createMapDLTask(String mapNo);

	public native int deleteMapDLTask(String mapNo, boolean deleFile);

	public native int deleteAllMapDLTask(boolean deleFile);

	public native int updateAllMapDLTask(boolean bAllVer);

	public native int startMapDLTask(String mapNo, boolean update);

	public native int startAllMapDLTask(boolean update);

	public native int stopMapDLTask(String mapNo, boolean setPause);

	public native int stopAllMapDLTask(boolean setPause);

	/**
	 * Returns a string and also takes downloadIndex as an integer out parameter and dlFileInfo as
	 * an object to fill.
	 */
	public native String getCurDownFile(JIntObject downloadIndex, CnvDownFileInfo dlFileInfo);

	public native int getDefaultDLToolType();

	public native int getMapStatusByNo(String mapNo);

	public native int setNewMapVersion(String mapNo, int majorVer, int minorVer);

	public native void backupOldMapData();

	public native int updateMapDLTaskByNo(String mapNo, int status);

	public native int updateMapDLTaskIdxByNo(String mapNo, int idx);

	public native int updateMapDLTaskPriority(String mapNo);

	public native int getLoadMapNum();

	public native int getParentMapNode(String mapNo, CnvMapInfo cityNode);

	public native String getMapNoByName(String mapName);

	public native String getPatchListUrl(String mapNo, int patchArea);

	public native int hasNewTask();

	public native int isTaskUpdate();

	public native int selfCheck(String taskNo);

	public native int reloadMaplist();

	public native String getMapListVer();

	public native String getMapListBase2Ver();

	public native int setDownloadDomain(String downloadDomain);

	public native int setLogToFile(int logToFile);

	public native int getChildSetByStatus(String parentNo, int mapStatus, JIntObject totalNum,
			JIntObject statusNum, JIntObject failNum);

	/**
	 * maplist is supplied by the caller, and outTotalNum receives the count as an integer out
	 * parameter.
	 */
	public native int getMapListInfo(String mapNo, CnvMapBase head, CnvMapInfo[] maplist,
			JIntObject outTotalNum);

	public native int getAllMapInfo(CnvMapInfo[] maplist, JIntObject outTotalNum, boolean finished);

	public native String getDownloadVer();

	public native int updateMapDLTask(String taskNo, boolean bAllVer);

	public native int cancelUpdateMapDLTask(String taskNo);

	public native int setSpecPakInfo(String srcFilePath, String destPath, int type, int progress);

	public native int setScanFile(boolean findFile);

	public native int createMapDLTaskByVer(String taskNo, String majorVer, long duration, int state);
}
