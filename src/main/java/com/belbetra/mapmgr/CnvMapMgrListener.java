package com.belbetra.mapmgr;

// CnvMapMgrListener.java : MapMgr状态变化监听
public interface CnvMapMgrListener {

	/**
	 * 下载任务状态变化
	 * @param DistNo 任务No
	 * @param CurStatus 当前状态
	 * @param NPakSize 导航包大小
	 * @param filePath 下载文件目录
	 * @param fileName 下载文件名(多个以逗号分隔)
	 */
	public void OnMapDLTaskStatusChanged(String DistNo, int CurStatus, long NPakSize,
			String filePath, String fileName);
}
