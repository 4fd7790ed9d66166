/*
 * Public entry of the metro module, a lazily created singleton. It hands map requests and cache
 * checks to CldBllKMetro and reads the added cities from CldDalKMetro. Results of initMetroMap and
 * updateMetroMap arrive through ICldMetroCityMapListener. Its isUpdate flag tells the caller that
 * a later updateMetroMap call can fetch a newer map.
 */
package com.belbetra.ols.module.metro;

import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁图：支持的城市与城市地铁图（分块图片）
 */
public class CldKMetroAPI {
	private static CldKMetroAPI instance;

	public static synchronized CldKMetroAPI getInstance() {
		if (instance == null) {
			instance = new CldKMetroAPI();
		}
		return instance;
	}

	private CldKMetroAPI() {
	}

	public interface ICldMetroCityMapListener {
		/**
		 * @param metroMapData 分块图片
		 * @param column 列数
		 * @param row 行数
		 * @param isUpdate 是否有新版，可再调用updateMetroMap
		 */
		void onGetMetroMapResult(int errCode, List<CldMetroMapPNGDataDB> metroMapData, int column, int row,
				boolean isUpdate);
	}

	/** 城市地铁图，本地有时取本地 */
	public void initMetroMap(int cityId, ICldMetroCityMapListener listener) {
		CldBllKMetro.getInstance().initMetroMap(cityId, listener);
	}

	/** 下载城市的新版地铁图 */
	public void updateMetroMap(int cityId, ICldMetroCityMapListener listener) {
		CldBllKMetro.getInstance().updateMetroPNG(cityId, listener);
	}

	public boolean hasCach(int cityId) {
		return CldBllKMetro.getInstance().hasCach(cityId);
	}

	/** 支持的城市，没有时为空列表 */
	public List<CldMetroSupportCity> getSupportCity() {
		List<CldMetroSupportCity> list = CldBllKMetro.getInstance().getSupportCities();
		// A null from the business layer becomes a new empty list, so callers need no null check.
		return list != null ? list : new ArrayList<CldMetroSupportCity>();
	}

	/** 最近一次更新城市列表时新增的城市 */
	public List<CldMetroSupportCity> getNewAddCity() {
		// Returns CldDalKMetro's own list, so changes the caller makes show up in later calls.
		return CldDalKMetro.getInstance().getLstOfAddCity();
	}
}
