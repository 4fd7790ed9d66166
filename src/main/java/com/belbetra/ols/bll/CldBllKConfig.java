/*
 * Maps the older configuration interface onto the shared configuration store by translating type
 * numbers. Domains go through the DOMAIN_TYPES table, and switches are shifted by 1001. Web URLs
 * and rates pass through unchanged, and Bluetooth items are copied into the older item type. It
 * also downloads type-code files: it fetches the list, downloads each class newer than its saved
 * version to a temporary file, checks its MD5, and only then replaces the file and saves the
 * version.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.base.CldOlsBase;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.config.parse.ProtGetConfig;
import com.belbetra.ols.sap.parse.CldKConfigParse;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldAlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older layer's configuration, over the shared configuration store. The older type numbers
 * (CldKConfigAPI.ConfigDomainType, ConfigSwitchType) are mapped to the store's.
 */
public class CldBllKConfig {
	private static final String TAG = "ols_config";
	/** ConfigDomainType -> domain type of the store, -1 when the store has none */
	private static final int[] DOMAIN_TYPES = { 0, 1, 2, 3, 1001, 1002, 1003, 4, 1004, -1, 5, 6, 1005, 1006, 7,
			8, 1007, 9, 10, 11, 12, 1008, 13, 1009 };

	private static CldBllKConfig instance;

	private CldBllKConfig() {
	}

	public static synchronized CldBllKConfig getInstance() {
		if (instance == null) {
			instance = new CldBllKConfig();
		}
		return instance;
	}

	private com.belbetra.ols.env.config.CldBllKConfig config() {
		return com.belbetra.ols.env.config.CldBllKConfig.getInstance();
	}

	public void initDefConfig() {
		config().initDefConfig();
	}

	public void cleanLocConfig() {
		config().cleanLocConfig();
	}

	/** Fetches the configuration (blocking) and tells the listener. */
	public void updateCofig(final CldOlsBase.ICldOlsBaseInitListener listener) {
		// The store is given no listener; the older listener hears onUpdateConfig after the call
		// returns, whatever its result.
		config().updateCofig(null);
		if (listener != null) {
			listener.onUpdateConfig();
		}
	}

	public String getSvrDomain(int type) {
		// Out-of-range types and those mapped to -1 return "" instead of asking the store; type 9
		// gives "".
		if (type < 0 || type >= DOMAIN_TYPES.length || DOMAIN_TYPES[type] < 0) {
			return "";
		}
		return config().getSvrDomain(DOMAIN_TYPES[type]);
	}

	/** ConfigSwitchType 0..18 are the store's 1001..1019. */
	public int getSvrSwitch(int type) {
		// Type 0 asks for switch 1001 and type 18 for 1019; anything outside that range returns 0
		// without asking the store.
		if (type < 0 || type > 18) {
			return 0;
		}
		return config().getSvrSwitch(1001 + type);
	}

	public String getWebUrl(int type) {
		return config().getWebUrl(type);
	}

	public int getSvrRate(int type) {
		return config().getSvrRate(type);
	}

	public List<CldKConfigParse.ProtConfig.ProtConfigItem.ProtItem.CldBlueToothItem> getBlueToothConfigLst(
			int terminalType) {
		List<CldKConfigParse.ProtConfig.ProtConfigItem.ProtItem.CldBlueToothItem> list = new ArrayList<CldKConfigParse.ProtConfig.ProtConfigItem.ProtItem.CldBlueToothItem>();
		// The six fields are copied one by one into a new list, so callers get older-type items
		// and the store's objects are never handed out.
		for (ProtGetConfig.ProtConfigItem.ProtItem.CldBlueToothItem src : config().getBlueToothConfigLst(terminalType)) {
			CldKConfigParse.ProtConfig.ProtConfigItem.ProtItem.CldBlueToothItem item = new CldKConfigParse.ProtConfig.ProtConfigItem.ProtItem.CldBlueToothItem();
			item.name = src.name;
			item.os = src.os;
			item.pack_size = src.pack_size;
			item.pwd = src.pwd;
			item.speed = src.speed;
			item.sleep = src.sleep;
			list.add(item);
		}
		return list;
	}

	/** 白名单: the kuids the project mode is open to. */
	public boolean isInWhiteList(long kuid) {
		// With no third-party configuration loaded, nobody is in the white list.
		if (CldDalKConfig.getInstance().getThirdPartConfig() == null) {
			return false;
		}
		long[] kuids = CldDalKConfig.getInstance().getThirdPartConfig().configitem.projectmode.kuids;
		if (kuids != null) {
			for (long k : kuids) {
				if (k == kuid) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 下载类型编码文件: each class whose version is newer than the one kept is downloaded into
	 * the application folder and checked against its MD5 checksum.
	 */
	public void downLoadTypeCodeFile() {
		Map<String, Object> parm = new HashMap<String, Object>();
		parm.put("apptype", CldOlsEnv.getInstance().getApptype());
		parm.put("prover", CldOlsEnv.getInstance().getProver());
		CldSapReturn request = new CldSapReturn();
		request.url = CldOlsNetUtils.getGetParms(parm, CldDalKConfig.getNaviSvrKConfig() + "ka/typecode/get_typecode.php")
				.url;
		CldKConfigParse.ProtTypeCode prot = CldSapParser.parseJson(CldHttpClient.get(request.url),
				CldKConfigParse.ProtTypeCode.class, request);
		CldOlsErrManager.handleErr(request, null);
		// Any fetch or parse failure stops before touching files, leaving the saved versions as
		// they are.
		if (prot == null || request.errCode != 0 || prot.item == null) {
			return;
		}
		String dir = CldOlsEnv.getInstance().getAppPath() + "/typecode/";
		for (CldKConfigParse.ProtTypeCode.ProtItem item : prot.item) {
			if (item == null || item.configitem == null || TextUtils.isEmpty(item.configitem.value)) {
				continue;
			}
			String verKey = "ols_typecode_ver_" + item.classtype;
			// The default is 0, so on first use any version above 0 is downloaded; with 3 saved,
			// version 4 downloads and version 3 is skipped.
			if (item.version <= CldSetting.getInt(verKey, 0)) {
				continue;
			}
			String path = dir + item.classtype + ".cld";
			// Downloading to a temporary file keeps the current file in place until the new one
			// has passed its checksum.
			String temp = path + ".tmp";
			// Created before each download so the temporary file has a folder to land in.
			new java.io.File(dir).mkdirs();
			if (new CldFileDownloader().downloadFileSync(item.configitem.value, temp, false, null)) {
				byte[] data = CldFile.fileToByte(temp);
				// The checksum comparison ignores case; on a mismatch the version is not saved, so
				// the class is fetched again on the next call.
				if (data != null && CldAlg.getMd5(data).equalsIgnoreCase(item.configitem.checksum)) {
					CldFile.copy(temp, path, true);
					CldSetting.put(verKey, item.version);
				} else {
					CldLog.e(TAG, "typecode checksum error: " + item.classtype);
				}
			}
			// The temporary file is deleted in every case: success, checksum error or failed
			// download.
			CldFile.delete(temp);
		}
	}
}
