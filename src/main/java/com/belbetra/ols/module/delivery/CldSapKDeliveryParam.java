/*
 * Data holders for the delivery services. They cover request parameters (map range, route, fence
 * alarms, store upload), results (corporate limits, warnings, route plan, fences) and the
 * authorization period enum. None has behaviour of its own. The fence alarm types show two upload
 * shapes: CldUploadEFParm holds corpid and x, y once for a batch of CldDeliElectFenceUpload, while
 * a retried CldDeliElectFenceReUpload carries its own corpid, position and time.
 */
package com.belbetra.ols.module.delivery;

import com.belbetra.olsbase.CldShapeCoords;

import java.util.List;

/**
 * Parameters and results of the enterprise (delivery) services.
 */
public class CldSapKDeliveryParam {

	/** 监管授权的期限 */
	public enum CldAuthTimeOut {
		/**
		 * Declaration order fixes the ordinals 0 to 3, so anything that stores or sends ordinal()
		 * depends on this order.
		 */
		permanent, oneday, threeday, sevenday
	}

	/** 车辆监管授权 */
	public static class CldMonitorAuth {
		public String id;
		/** 监管方手机号 */
		public String mobile;
		/** 备注 */
		public String mark;
		/** 授权时间，秒 */
		public long authTime;
		/** 到期时间，秒；0为永久 */
		public long timeOut;
	}

	/** 企业车队 */
	public static class CldDeliGroup {
		public String corpId;
		public String corpName;
		public String groupId;
		public String groupName;
	}

	/** 企业限行数据 */
	public static class CldDeliCorpLimit {
		public int cellid;
		public int uid;
		public int x;
		public int y;
		public int limitType;
		public int prohibitType;
		public float limitHeight;
		public float limitWidth;
		public float limitWeight;
		public float limitLong;
		public String roadName;
		public String voiceContent;
	}

	/** 企业提醒点 */
	public static class CldDeliCorpWarning {
		public String corpid;
		public int cellid;
		public int uid;
		public int x;
		public int y;
		public String roadName;
		public String voiceContent;
	}

	/** 按地图范围取企业限行；req为数据类型 */
	public static class CldDeliCorpLimitMapParm {
		public int req;
		public int minX;
		public int minY;
		public int maxX;
		public int maxY;
	}

	/** 按路线取企业限行：道路uid以逗号分隔，车辆参数用于匹配 */
	public static class CldDeliCorpLimitRouteParm {
		public int req;
		public String curTaskCorpId;
		public String uid;
		/** 车型 */
		public int tvt;
		/** 车高 */
		public int tht;
		/** 车宽 */
		public int twh;
		/** 车重 */
		public int twt;
		/** 轴重 */
		public int tad;
	}

	/** 企业路线 */
	public static class CldCorpRouteInfo {
		public int routeid;
		public int naviid;
	}

	/** 企业路线规划结果：路线包与路线信息 */
	public static class CldDeliCorpRoutePlanResult {
		public int errCode;
		/** 1为企业路线 */
		public int isRoute;
		public CldCorpRouteInfo routeInfo;
		/** 路线包 */
		public byte[] rpData;
	}

	/** 电子围栏 */
	public static class CldElectfence {
		public String id;
		/** 报警类型 */
		public int alarmType;
		/** 限速，公里/小时 */
		public int limitSpeed;
		/** 生效时间段，秒 */
		public long stime;
		/**
		 * End of the active window, in the same seconds unit as stime.
		 */
		public long etime;
		public int count;
		public List<CldShapeCoords> lstOfShapeCoords;
	}

	/** 一条围栏报警 */
	public static class CldDeliElectFenceUpload {
		/** 围栏ID */
		public String rid;
		/** 报警类型 */
		public int am;
		/** 第几次：1首次，2持续 */
		public int at;
		/** 1在围栏内，2在围栏外 */
		public int st;
	}

	/** 上报失败、待重传的围栏报警 */
	public static class CldDeliElectFenceReUpload extends CldDeliElectFenceUpload {
		/**
		 * Per-alarm copies of what CldUploadEFParm holds once for the whole batch, so a retried
		 * alarm keeps its own corp and place.
		 */
		public String corpid;
		public int x;
		public int y;
		/** 发生时间，秒 */
		public long time;
	}

	public static class CldUploadEFParm {
		public String corpid;
		public int x;
		public int y;
		/**
		 * Every alarm in this list shares the corpid and x, y of this parameter.
		 */
		public List<CldDeliElectFenceUpload> lstOfLauchEF;
	}

	public static class CldReUploadEFParm {
		/**
		 * Unlike the first upload, nothing is shared here: each entry brings its own corpid, x, y
		 * and time.
		 */
		public List<CldDeliElectFenceReUpload> lstOfLauchEF;
	}

	/** 上传网点 */
	public static class CldDeliUploadStoreParm {
		public String corpId;
		public String storeName;
		public String storeAddr;
		public int x;
		public int y;
	}
}
