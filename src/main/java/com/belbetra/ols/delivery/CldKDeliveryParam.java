package com.belbetra.ols.delivery;

/** Parameters and results of the vehicle-monitoring authorization. */
public class CldKDeliveryParam {

	/** 授权时长 */
	public enum CldAuthTimeOut {
		permanent(0), oneday(24 * 3600), threeday(3 * 24 * 3600), sevenday(7 * 24 * 3600);

		/** 秒；0为永久 */
		private final long seconds;

		CldAuthTimeOut(long seconds) {
			this.seconds = seconds;
		}

		public long getSeconds() {
			return seconds;
		}
	}

	/** 监控授权 */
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
}
