/*
 * Download task listener bound to one data type at construction. It records that type in
 * CldDownloadStatusUtil's shared static fields while a task reports status 1, and clears the
 * current type on any other status.
 */
package com.belbetra.cm.listener;

import com.belbetra.cm.ui.mapmgr.util.CldDownloadStatusUtil;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.kclan.download.OnCldDownloadTaskStatusListener;

public class IDownloadStatusChangeListener implements OnCldDownloadTaskStatusListener {
	private int type;

	public IDownloadStatusChangeListener(int type) {
		this.type = type;
	}

	@Override
	public void OnTaskInfoObtained(CnvDownloadTaskInfo info) {
	}

	@Override
	public void OnTaskStatusChanged(int status, CnvDownloadTaskInfo info) {
		// 1: downloading
		if (status == 1) {
			CldDownloadStatusUtil.currentDownloadDataType = type;
			// lastDownloadDataType keeps the type after the task leaves status 1, because only
			// currentDownloadDataType is reset to 0.
			CldDownloadStatusUtil.lastDownloadDataType = type;
		} else {
			CldDownloadStatusUtil.currentDownloadDataType = 0;
		}

	}

}
