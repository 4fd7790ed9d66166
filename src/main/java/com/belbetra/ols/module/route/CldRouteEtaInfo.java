package com.belbetra.ols.module.route;

import java.util.List;

/**
 * Reply of eta_rp.ums: distance and time of each planned destination.
 */
public class CldRouteEtaInfo {

	public List<EtaDataInfo> data;

	public static class EtaDataInfo {
		/** 0为成功 */
		public int errorCode;
		/** 距离 */
		public String distance;
		/** 时间 */
		public String time;
	}
}
