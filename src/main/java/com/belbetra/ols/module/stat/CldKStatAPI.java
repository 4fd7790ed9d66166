/*
 * Static entry points for statistics uploads. Each call is forwarded to the CldBllKStat singleton,
 * which receives the data and the listener unchanged.
 */
package com.belbetra.ols.module.stat;

import com.belbetra.ols.module.stat.bean.CldDownloadFailedInfo;
import com.belbetra.ols.module.stat.bean.CldHYUpData;
import com.belbetra.ols.tools.model.ICldResultListener;

/** 统计上报 */
public class CldKStatAPI {

	/** 上报货车数据 */
	public static void uploadHYData(CldHYUpData data, ICldResultListener listener) {
		CldBllKStat.getInstance().uploadHYData(data, listener);
	}

	/** 上报地图下载失败 */
	public static void upDownloadFailed(CldDownloadFailedInfo info, ICldResultListener listener) {
		CldBllKStat.getInstance().upDownloadFailed(info, listener);
	}
}
