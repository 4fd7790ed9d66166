package com.belbetra.ols.env.device;

import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

/** What the client keeps about its device: the account key, the duid and the server clock. */
public class CldDalDevice {
	private static CldDalDevice instance;
	/** 服务器时间与本机时间之差，秒 */
	private long svrTimeOffset = 0;

	private CldDalDevice() {
	}

	public static synchronized CldDalDevice getInstance() {
		if (instance == null) {
			instance = new CldDalDevice();
		}
		return instance;
	}

	public String getCldKAKey() {
		return CldSetting.getString("CldKAKey");
	}

	public void setCldKAKey(String keyCode) {
		CldSetting.put("CldKAKey", keyCode);
	}

	/**
	 * 设备id, 0 before the device is registered. Kept as text, the form in which the settings
	 * reset (CldModeM26, CldKAccountUtil) writes it back.
	 */
	public long getDuid() {
		return CldNumber.parseLong(CldSetting.getString("duid", "0"));
	}

	public void setDuid(long duid) {
		CldSetting.put("duid", "" + duid);
	}

	public void setSvrTime(long svrTime) {
		svrTimeOffset = svrTime - System.currentTimeMillis() / 1000;
	}

	/** 服务器时间，秒 */
	public long getSvrTime() {
		return System.currentTimeMillis() / 1000 + svrTimeOffset;
	}
}
