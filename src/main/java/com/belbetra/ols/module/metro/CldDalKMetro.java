/*
 * Holds the metro module's client state in a lazily created singleton. The key is cached in memory
 * and in CldSetting, the cities added by the last city list update are kept in memory, and map
 * image rows are read from and written to the database.
 */
package com.belbetra.ols.module.metro;

import android.text.TextUtils;

import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Metro data kept by the client: the key, the cities added by the last city list update and the
 * stored map images.
 */
public class CldDalKMetro {
	private static CldDalKMetro instance;

	private String cldKMetroKey = "";
	private List<CldMetroSupportCity> lstOfAddCity = new ArrayList<CldMetroSupportCity>();

	public static synchronized CldDalKMetro getInstance() {
		if (instance == null) {
			instance = new CldDalKMetro();
		}
		return instance;
	}

	private CldDalKMetro() {
	}

	public String getCldKMetroKey() {
		// The in-memory key wins. While it is empty, each call reads "CldKMetroKey" from
		// CldSetting again, because the value read is not stored back into the field.
		if (!TextUtils.isEmpty(cldKMetroKey)) {
			return cldKMetroKey;
		}
		return CldSetting.getString("CldKMetroKey");
	}

	public void setCldKMetroKey(String key) {
		// Writing to both places keeps the key across a restart, when the field starts empty.
		cldKMetroKey = key;
		CldSetting.put("CldKMetroKey", key);
	}

	/** 最近一次更新城市列表时新增的城市 */
	public List<CldMetroSupportCity> getLstOfAddCity() {
		// Returns the stored list itself, not a copy. It starts empty and is replaced as a whole
		// by setLstOfAddCity.
		return lstOfAddCity;
	}

	public void setLstOfAddCity(List<CldMetroSupportCity> lstOfAddCity) {
		this.lstOfAddCity = lstOfAddCity;
	}

	/** 城市已存的地铁图，查询失败时为null */
	public List<CldMetroMapPNGDataDB> getMetroPng(int cityId) {
		try {
			return CldDbUtils.getDbInstance().findAll(
					Selector.from(CldMetroMapPNGDataDB.class).where("cityId", "=", cityId));
		} catch (DbException e) {
			CldLog.e("ols_metro", "get metro png failed: " + e.getMessage());
			return null;
		}
	}

	public void saveMetroPng(List<CldMetroMapPNGDataDB> list) {
		// The rows go to the database as given, with no check here.
		CldDbUtils.saveAll(list);
	}
}
