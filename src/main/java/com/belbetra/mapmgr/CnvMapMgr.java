package com.belbetra.mapmgr;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.download.CnvDownFileInfo;

import java.util.ArrayList;
import java.util.List;

// CnvMapMgr.java : CnvMapMgr对象类，Java库接口函数见代码
public class CnvMapMgr {
	private static CnvMapMgr mInstance;

	private CnvMapMgr() {
	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new CnvMapMgr();
		}
	}

	/**
	 * Lazy singleton. The unsynchronized check is the fast path, and creation happens inside
	 * synchronized syncInit, which checks again so only one instance is made.
	 */
	public static CnvMapMgr getInstance() {
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}

	/**
	 * CnvMapMgr初始化
	 * @param rootDir 	地图根目录
	 * @param userDir 	用户目录
	 * @param domain 	软件版本域名
	 * @param softVer 	软件版本号
	 * @param maxFiles 	最大同时下载文件数
	 * @param maxRetry 	最大自动重试次数
	 * @param urlPath 	Url参数
	 * @param servers 	下载服务器
	 * @return Error Code
	 */
	public int initMapMgr(String rootDir, String userDir, String domain,String softVer,
			int maxFiles, int maxRetry, String urlPath, String[] servers) {
		return CnvMapMgrJni.getInstance().initMapMgr(rootDir, userDir, domain, softVer, maxFiles, maxRetry, urlPath, servers);
	}
	
	/**
	 * CnvMapMgr卸载
	 * @return Error Code
	 */
	public int uninitMapMgr() {
		return CnvMapMgrJni.getInstance().uninitMapMgr();
	}
	
	/**
	 * 获取某索引下的子节点数
	 * @param mapNo 父节点的MapNo
	 * @return 子节点总数
	 */
	public int getChildMapNum(String mapNo) {
		return CnvMapMgrJni.getInstance().getChildMapNum(mapNo);
	}
	
	/**
	 * 获取子节点的信息结构
	 * @param parentNo 父节点的MapNo
	 * @param idx 子节点索引
	 * @param mapInfo 子节点的信息
	 * @return Error Code
	 */
	public int getChildMapByIdx(String parentNo, int idx, CnvMapInfo mapInfo) {
		return CnvMapMgrJni.getInstance().getChildMapByIdx(parentNo, idx, mapInfo);
	}
	
	/**
	 * 获取地图下载相关信息
	 * @param mapNo 地图的MapNo
	 * @param mapInfo 地图的信息
	 * @return Error Code
	 */
	public int getMapInfo(String mapNo, CnvMapInfo mapInfo) {
		return CnvMapMgrJni.getInstance().getMapInfo(mapNo, mapInfo);
	}
	
	/**
	 * 获取子节点指定状态的任务
	 * @param parentNo 父节点的MapNo
	 * @param mapStatus 地图状态
	 * @param mapInfo 符合条件的地图信息
	 * @param totalFileSize 总文件大小
	 * @return 符合条件的地图个数
	 */
	public int getChildMapByStatus(String parentNo, int mapStatus, CnvMapInfo[] mapInfo, JIntObject totalFileSize) {
		return CnvMapMgrJni.getInstance().getChildMapByStatus(parentNo, mapStatus, mapInfo, totalFileSize);
	}
	
	/**
	 * 获取下载任务总个数
	 * @return 下载任务数量
	 */
	public int getMapDLTaskCount() {
		return CnvMapMgrJni.getInstance().getMapDLTaskCount();
	}

	/**
	 * 根据任务索引获取下载任务
	 * @param idx 任务索引
	 * @param mapDLTask 下载任务
	 * @return Error Code
	 */
	public int getMapDLTaskByIdx(int idx, CnvMapDLTaskInfo mapDLTask) {
		return CnvMapMgrJni.getInstance().getMapDLTaskByIdx(idx, mapDLTask);
	}
	
	/**
	 * 根据地图No获取下载任务
	 * @param mapNo 要查找的地图MapNo
	 * @param mapDLTask 下载任务
	 * @return Error Code
	 */
	public int getMapDLTaskByNo(String mapNo, CnvMapDLTaskInfo mapDLTask) {
		return CnvMapMgrJni.getInstance().getMapDLTaskByNo(mapNo, mapDLTask);
	}
	
	/**
	 * 获取所有下载任务列表
	 * @return 所有下载任务列表，没有任务时为null
	 */
	public List<CnvMapDLTaskInfo> getAllMapDLTask() {
		// Returns null, not an empty list, when the count is zero or negative.
		int count = getMapDLTaskCount();
		if (count <= 0) {
			return null;
		}
		List<CnvMapDLTaskInfo> mapDLTaskInfoList = new ArrayList<CnvMapDLTaskInfo>();
		// Every slot holds an object before the array is passed to the native call to be filled.
		CnvMapDLTaskInfo[] mapDLTaskInfo = new CnvMapDLTaskInfo[count];
		for (int i = 0; i < count; i++) {
			mapDLTaskInfo[i] = new CnvMapDLTaskInfo();
		}
		CnvMapMgrJni.getInstance().getAllMapDLTask(mapDLTaskInfo);
		for (int i = 0; i < count; i++) {
			// Stops at the first entry with an empty DistNo. Later entries are not returned, so
			// the list can be shorter than count.
			if (TextUtils.isEmpty(mapDLTaskInfo[i].DistNo))
				break;
			mapDLTaskInfoList.add(mapDLTaskInfo[i]);
		}
		return mapDLTaskInfoList;
	}
	
	/**
	 * 更新指定下载任务的信息
	 * @param mapNo 指定下载任务MapNo
	 * @param mapStatus 任务状态
	 * @param totalSize 总大小
	 * @param hasDown 已下载大小
	 * @param state 下载状态
	 * @param errorCode 错误码
	 * @param toolType 下载工具类型
	 * @return Error Code
	 */
	public int updateDLFileInfo(String mapNo, int mapStatus, long totalSize,
			long hasDown, long state, int errorCode, int toolType) {
		return CnvMapMgrJni.getInstance().updateDLFileInfo(mapNo, mapStatus, totalSize, hasDown, state, errorCode, toolType);
	}
	
	/**
	 * 更新任务状态
	 * @param mapNo 指定任务的MapNo
	 * @param status 任务状态
	 * @return Error Code
	 */
	public int updateMapStatusByNo(String mapNo, int status) {
		return CnvMapMgrJni.getInstance().updateMapStatusByNo(mapNo, status);
	}
	
	/**
	 * 根据地图No创建下载任务
	 * @param mapNo 地图No
	 * @return Error Code
	 */
	public int createMapDLTask(String mapNo) {
		return CnvMapMgrJni.getInstance().createMapDLTask(mapNo);
	}
	
	/**
	 * 根据任务No删除下载任务
	 * @param mapNo 任务No
	 * @param deleFile 是否删除本地文件
	 * @return Error Code
	 */
	public int deleteMapDLTask(String mapNo, boolean deleFile) {
		return CnvMapMgrJni.getInstance().deleteMapDLTask(mapNo, deleFile);
	}
	
	/**
	 * 删除所有下载任务
	 * @param deleFile 是否删除本地文件
	 * @return Error Code
	 */
	public int deleteAllMapDLTask(boolean deleFile) {
		return CnvMapMgrJni.getInstance().deleteAllMapDLTask(deleFile);
	}
	
	/**
	 * 更新所有需要更新的任务
	 * @param bAllVer 版本范围标志
	 * @return Error Code
	 */
	public int updateAllMapDLTask(boolean bAllVer) {
		return CnvMapMgrJni.getInstance().updateAllMapDLTask(bAllVer);
	}
	
	/**
	 * 根据MapNo开始下载
	 * @param mapNo 要下载的MapNo
	 * @param update 是否为更新下载
	 * @return Error Code
	 */
	public int startMapDLTask(String mapNo, boolean update) {
		return CnvMapMgrJni.getInstance().startMapDLTask(mapNo, update);
	}
	
	/**
	 * 开始所有下载任务
	 * @param update 是否为更新下载
	 * @return Error Code
	 */
	public int startAllMapDLTask(boolean update) {
		return CnvMapMgrJni.getInstance().startAllMapDLTask(update);
	}
	
	/**
	 * 根据MapNo停止下载
	 * @param mapNo 要停止的MapNo
	 * @param setPause 是否设置暂停状态
	 * @return Error Code
	 */
	public int stopMapDLTask(String mapNo, boolean setPause) {
		return CnvMapMgrJni.getInstance().stopMapDLTask(mapNo, setPause);
	}
	
	/**
	 * 停止所有下载任务
	 * @param setPause 是否设置暂停状态
	 * @return Error Code
	 */
	public int stopAllMapDLTask(boolean setPause) {
		return CnvMapMgrJni.getInstance().stopAllMapDLTask(setPause);
	}
	
	/**
	 * 获取下载器中的任务信息
	 * @param downloadIndex 下载索引
	 * @param dlFileInfo 下载文件信息
	 * @return 在下载中的MapNo
	 */
	public String getCurDownFile(JIntObject downloadIndex, CnvDownFileInfo dlFileInfo) {
		String mapNo = CnvMapMgrJni.getInstance().getCurDownFile(downloadIndex, dlFileInfo);
		// NetType is always set from the current network, whatever the native call wrote into it.
		dlFileInfo.NetType = CldPhoneNet.getNetworkType();
		// FileID stays 444444 when mapNo is empty or not a number. Otherwise -1 becomes 666666 and
		// 0 becomes 1 before the formula below.
		dlFileInfo.FileID = 444444;
		try {
			if (!TextUtils.isEmpty(mapNo)) {
				int mapNum = Integer.parseInt(mapNo);
				if (-1 == mapNum) {
					mapNum = 666666;
				} else if (0 == mapNum) {
					mapNum = 1;
				}
				// downloadIndex is read after the native call. For example, mapNo "35" with index
				// 2 gives 35 * 100 + 3 = 3503. Index and mapNo stay separable only while the index
				// is 0 to 98.
				dlFileInfo.FileID = mapNum * 100 + (downloadIndex.getInt() + 1);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return mapNo;
	}

	/**
	 * 设置一个监听MapMgr的状态变化的监听器
	 * @param listener
	 */
	public void setMapMgrListener(CnvMapMgrListener listener) {
		CnvMapMgrJni.getInstance().setMapMgrListener(listener);
	}

	/**
	 * 获取默认下载工具类型
	 * @return 默认下载工具类型
	 */
	public int getDefaultDLToolType() {
		return CnvMapMgrJni.getInstance().getDefaultDLToolType();
	}
	
	/**
	 * 根据任务No获取状态
	 * @param mapNo 任务No
	 * @return 任务状态
	 */
	public int getMapStatusByNo(String mapNo) {
		return CnvMapMgrJni.getInstance().getMapStatusByNo(mapNo);
	}
	
	/**
	 * 设置新地图的版本信息
	 * @param mapNo 任务No
	 * @param majorVer 主版本
	 * @param minorVer 次版本
	 * @return errno
	 */
	public int setNewMapVersion(String mapNo, int majorVer, int minorVer) {
		return CnvMapMgrJni.getInstance().setNewMapVersion(mapNo, majorVer, minorVer);
	}

	/**
	 * 备份旧版本的地图数据
	 */
	public void backupOldMapData() {
		CnvMapMgrJni.getInstance().backupOldMapData();
	}

	/**
	 * 更新地图下载任务状态
	 * @param mapNo 任务No
	 * @param status 任务状态
	 * @return errno
	 */
	public int updateMapDLTaskByNo(String mapNo, int status) {
		return CnvMapMgrJni.getInstance().updateMapDLTaskByNo(mapNo, status);
	}
	
	
	/**
	 * 更新下载任务的索引
	 * @param mapNo 任务No
	 * @param idx 索引
	 * @return errno
	 */
	public int updateMapDLTaskIdxByNo(String mapNo, int idx) {
		return CnvMapMgrJni.getInstance().updateMapDLTaskIdxByNo(mapNo, idx);
	}
	
	/**
	 * 更新下载任务的优先级
	 * @param mapNo 任务No
	 * @return errno
	 */
	public int updateMapDLTaskPriority(String mapNo) {
		return CnvMapMgrJni.getInstance().updateMapDLTaskPriority(mapNo);
	}
	
	/**
	 * 获取要下载的地图数目
	 * @return 地图数目
	 */
	public int getLoadMapNum() {
		return CnvMapMgrJni.getInstance().getLoadMapNum();
	}
	
	/**
	 * 获取当前MapNo的父节点信息
	 * @param mapNo 任务No
	 * @param cityNode 父节点信息
	 * @return errno
	 */
	public int getParentMapNode(String mapNo, CnvMapInfo cityNode) {
		return CnvMapMgrJni.getInstance().getParentMapNode(mapNo, cityNode);
	}
	
	/**
	 * 根据地图名称获取地图No
	 * @param mapName 地图名称
	 * @return 对应的地图No
	 */
	public String getMapNoByName(String mapName) {
		return CnvMapMgrJni.getInstance().getMapNoByName(mapName);
	}

	public String getPatchListUrl(String mapNo, int patchArea) {
		return CnvMapMgrJni.getInstance().getPatchListUrl(mapNo, patchArea);
	}

	public boolean hasNewTask() {
		// The native call returns an int, and only 1 counts as true.
		return (1 == CnvMapMgrJni.getInstance().hasNewTask());
	}
	
	public boolean isTaskUpdate() {
		return (1 == CnvMapMgrJni.getInstance().isTaskUpdate());
	}
	
	public int selfCheck(String TaskNo) {
		return CnvMapMgrJni.getInstance().selfCheck(TaskNo);
	}
	
	public int reloadMaplist() {
		return CnvMapMgrJni.getInstance().reloadMaplist();
	}
	
	public String getMapListVer() {
		return CnvMapMgrJni.getInstance().getMapListVer();
	}
	
	public String getMapListBase2Ver() {
		return CnvMapMgrJni.getInstance().getMapListBase2Ver();
	}
	
	public int setDownloadDomain(String downloadDomain) {
		return CnvMapMgrJni.getInstance().setDownloadDomain(downloadDomain);
	}
	
	public int setLogToFile(int logToFile) {
		return CnvMapMgrJni.getInstance().setLogToFile(logToFile);
	}
	
	public int getChildSetByStatus(String parentNo, int mapStatus, JIntObject totalNum, JIntObject statusNum, JIntObject failNum) {
		return CnvMapMgrJni.getInstance().getChildSetByStatus(parentNo, mapStatus, totalNum, statusNum, failNum);
	}
	
	public int getChildSetByStatus(String parentNo, int mapStatus) {
		// Passes null for all three counters, so only the return value is available.
		return CnvMapMgrJni.getInstance().getChildSetByStatus(parentNo, mapStatus, null, null, null);
	}

	public CnvMapListInfo getMapListInfo(String mapNo) {
		CnvMapBase head = new CnvMapBase();
		// The buffer holds 450 preallocated entries. outTotalNum starts at 450, and its value
		// after the call bounds the scan below.
		CnvMapInfo[] maplist = new CnvMapInfo[450];
		for (int i = 0; i < 450; i++) {
			maplist[i] = new CnvMapInfo();
		}
		JIntObject outTotalNum = new JIntObject(450);
		int err = CnvMapMgrJni.getInstance().getMapListInfo(mapNo, head, maplist, outTotalNum);

		// Any nonzero error returns null, not partial data.
		if (0 != err) {
			return null;
		}

		CnvMapListInfo mapListInfo = new CnvMapListInfo();
		mapListInfo.head = head;
		// This layout puts base0 to base3 at 0 to 3 and country at 4. Provinces start at 5, and
		// each one is followed by its childNum cities.
		mapListInfo.base0 = maplist[0];
		mapListInfo.base1 = maplist[1];
		mapListInfo.base2 = maplist[2];
		mapListInfo.base3 = maplist[3];
		mapListInfo.country = maplist[4];

		int index = 0;
		int provNum = mapListInfo.country.childNum;
		// The province array is sized from country.childNum, not from outTotalNum.
		mapListInfo.prov = new CnvMapListInfo.CnvProvince[provNum];
		for (int i = 0; i < provNum; i++) {
			mapListInfo.prov[i] = new CnvMapListInfo.CnvProvince();
		}

		for (int provIdx = 5; provIdx < outTotalNum.getInt(); provIdx++) {
			mapListInfo.prov[index].self = maplist[provIdx];
			int cityNum = maplist[provIdx].childNum;
			if (cityNum > 0) {
				mapListInfo.prov[index].city = new CnvMapInfo[cityNum];
				for (int cityIdx = 0; cityIdx < cityNum; cityIdx++) {
					mapListInfo.prov[index].city[cityIdx] = maplist[provIdx + cityIdx + 1];
				}
				// Skips past the cities just copied. For example, a province at 5 with 3 cities
				// takes 6, 7 and 8, and the next province is read at 9.
				provIdx += cityNum;
			}
			index++;
			// Stops after country.childNum provinces even if entries remain.
			if (index == mapListInfo.country.childNum) {
				break;
			}
		}
		return mapListInfo;
	}

	/**
	 * Unlike the mapNo overload, this one is synchronized on the instance.
	 */
	public synchronized CnvMapListInfo getMapListInfo() {

		CnvMapInfo[] maplist = new CnvMapInfo[450];
		for (int i = 0; i < 450; i++) {
			maplist[i] = new CnvMapInfo();
		}
		JIntObject outTotalNum = new JIntObject(450);
		int err = CnvMapMgrJni.getInstance().getAllMapInfo(maplist,outTotalNum, false);
		if (0 != err) {
			return null;
		}

		CnvMapListInfo mapListInfo = new CnvMapListInfo();
		// This layout differs from the mapNo overload. Country is at 0, provinces and cities start
		// at 1, and the last five entries are base0 to base3 and spec. With a total of 100, base0
		// is 95, spec is 99 and provinces are scanned in 1 to 94.
		mapListInfo.base0 = maplist[outTotalNum.getInt() - 5];
		mapListInfo.base1 = maplist[outTotalNum.getInt() - 4];
		mapListInfo.base2 = maplist[outTotalNum.getInt() - 3];
		mapListInfo.base3 = maplist[outTotalNum.getInt() - 2];
		mapListInfo.spec = maplist[outTotalNum.getInt() - 1];

		mapListInfo.country = maplist[0];

		int index = 0;
		int provNum = mapListInfo.country.childNum;
		mapListInfo.prov = new CnvMapListInfo.CnvProvince[provNum];
		for (int i = 0; i < provNum; i++) {
			mapListInfo.prov[i] = new CnvMapListInfo.CnvProvince();
		}

		for (int provIdx = 1; provIdx < outTotalNum.getInt() - 5; provIdx++) {
			mapListInfo.prov[index].self = maplist[provIdx];
			int cityNum = maplist[provIdx].childNum;
			if (cityNum > 0) {
				mapListInfo.prov[index].city = new CnvMapInfo[cityNum];
				for (int cityIdx = 0; cityIdx < cityNum; cityIdx++) {
					mapListInfo.prov[index].city[cityIdx] = maplist[provIdx + cityIdx + 1];
				}
				provIdx += cityNum;
			}
			index++;
			if (index == mapListInfo.country.childNum) {
				break;
			}
		}
		return mapListInfo;
	}

	public synchronized List<CnvMapListInfo.CnvProvince> getAllFinishedTaskInfo() {
		// The buffer holds 400 entries. There is no country entry, so provinces start at 0 and
		// each is followed by its cities. Returns null on error.
		CnvMapInfo[] mapInfo = new CnvMapInfo[400];
		for (int i = 0; i < 400; i++) {
			mapInfo[i] = new CnvMapInfo();
		}
		JIntObject outTotalNum = new JIntObject(400);
		int err = CnvMapMgrJni.getInstance().getAllMapInfo(mapInfo, outTotalNum,true);
		if (0 != err) {
			return null;
		}
		List<CnvMapListInfo.CnvProvince> provinceList = new ArrayList<CnvMapListInfo.CnvProvince>();
		// There is no province limit, and every province found up to the returned total is added.
		for (int provIdx = 0; provIdx < outTotalNum.getInt(); provIdx++) {
			CnvMapListInfo.CnvProvince province = new CnvMapListInfo.CnvProvince();
			province.self = mapInfo[provIdx];
			int cityNum = mapInfo[provIdx].childNum;
			if (cityNum > 0) {
				 province.city = new CnvMapInfo[cityNum];
				for (int cityIdx = 0; cityIdx < cityNum; cityIdx++) {
					 province.city[cityIdx] = mapInfo[provIdx + cityIdx + 1];
				}
				provIdx += cityNum;
			}
			provinceList.add(province);
		}
		return provinceList;
	}

	public String getDownloadVer() {
		return CnvMapMgrJni.getInstance().getDownloadVer();
	}
	
	public int updateMapDLTask(String taskNo, boolean bAllVer) {
		return CnvMapMgrJni.getInstance().updateMapDLTask(taskNo, bAllVer);
	}
	
	public int cancelUpdateMapDLTask(String taskNo) {
		return CnvMapMgrJni.getInstance().cancelUpdateMapDLTask(taskNo);
	}
	
	public int setSpecPakInfo(String srcFilePath, String destPath, int type, int progress) {
		return CnvMapMgrJni.getInstance().setSpecPakInfo(srcFilePath, destPath, type, progress);
	}
	
	public int setScanFile(boolean findFile) {
		return CnvMapMgrJni.getInstance().setScanFile(findFile);
	}
	
	public int createMapDLTaskByVer(String TaskNo, String MajorVer, long duration, int state) {
		return CnvMapMgrJni.getInstance().createMapDLTaskByVer(TaskNo, MajorVer, duration, state);
	}
}
