/*
 * Gives callers one lazily created singleton for reading the server configuration. Domain strings,
 * switch values, rates and Bluetooth lists are passed by type number straight to the business
 * layer's singleton. The class also checks phone numbers against a configured pattern and e-mail
 * addresses against a fixed pattern. It holds one in-memory flag that callers set and read.
 */
package com.belbetra.ols.env.config;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.config.parse.ProtGetConfig.ProtConfigItem.ProtItem.CldBlueToothItem;
import com.belbetra.olsbase.CldSapParser;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Facade over CldBllKConfig. The int arguments are the type numbers of CldDalKConfig
 * (getSvrDomain, getSvrSwitch, getSvrRate).
 */
public class CldKConfigAPI {
	private static CldKConfigAPI instance;
	/** 是否使用百度数据 */
	private boolean isUseBaiduData = true;

	private CldKConfigAPI() {
	}

	public static synchronized CldKConfigAPI getInstance() {
		if (instance == null) {
			instance = new CldKConfigAPI();
		}
		return instance;
	}

	/** 服务器域名/ip */
	public String getSvrDomain(int type) {
		return CldBllKConfig.getInstance().getSvrDomain(type);
	}

	/** 开关值 */
	public int getSvrSwitch(int type) {
		return CldBllKConfig.getInstance().getSvrSwitch(type);
	}

	/** 上传/同步频率 */
	public int getSvrRate(int type) {
		return CldBllKConfig.getInstance().getSvrRate(type);
	}

	public List<CldBlueToothItem> getBlueToothConfigLst(int terminalType) {
		return CldBllKConfig.getInstance().getBlueToothConfigLst(terminalType);
	}

	/** 手机号是否合法: matched against the pattern the domain config carries. */
	public boolean isPhoneNum(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// The pattern is fetched and compiled on every call, so a newly received domain config
		// applies at once. matches() must cover the whole string, not a part of it. A text that is
		// not a valid regex makes Pattern.compile throw PatternSyntaxException.
		return Pattern.compile(getSvrDomain(1005)).matcher(str).matches();
	}

	public boolean isEmail(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		String reg = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		return Pattern.compile(reg).matcher(str).matches();
	}

	/** Logs every configured server address. */
	public void writeSvrAdress() {
		// This reads the data layer directly rather than going through CldBllKConfig, and logs the
		// domain config as JSON at error level.
		CldLog.e("ols", CldSapParser.objectToJson(CldDalKConfig.getInstance().getDomainConfig()));
	}

	public void setUseBaiduData(boolean isUseBaiduData) {
		// Only the in-memory field changes; nothing is written to settings, so every new instance
		// starts with true.
		this.isUseBaiduData = isUseBaiduData;
		CldLog.d("ols_config", "use baiduData" + isUseBaiduData);
	}

	public boolean isUseBaiduData() {
		return isUseBaiduData;
	}
}
