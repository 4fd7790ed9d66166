/*
 * Keeps the local subway map data in a database and serves it to the map screens: city, line, stop
 * and line-stop tables, file versions, and PNG images per city. Each table save drops the old
 * table and writes the new list, so each save replaces that table's contents. Lookups run selector
 * queries and then filter in memory, either by click distance, by exact name or by removing
 * repeated line names. Image rows loaded by getMetroPng are cached in a field until gc() empties
 * it. A subway key is kept in memory and mirrored in settings.
 */
package com.belbetra.ols.dal;

import android.text.TextUtils;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.ols.sap.parse.CldKRpsParse;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

public class CldDalKSubway {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static CldDalKSubway cldDalKSubway;
	private final String TAG = "SubWay";
	/**
	 * Image rows from the last getMetroPng call, kept so gc() can release their byte arrays later.
	 */
	private List<CldMetroPNGDB> lstResult;
	/**
	 * In-memory copy of the key that is also persisted under "CldKSubKey" in CldSetting.
	 */
	private String cldKSubwayKey;

	public static CldDalKSubway getInstance() {
		if (null == cldDalKSubway)
			cldDalKSubway = new CldDalKSubway();
		return cldDalKSubway;
	}

	public String getCldKSubwayKey() {
		
		// A null or empty cached value falls back to the persisted setting, so the key survives a
		// process restart.
		if(!TextUtils.isEmpty(cldKSubwayKey)) {
			return cldKSubwayKey;
		} else { // 内存中没有时从CldSetting获取
			return CldSetting.getString("CldKSubKey");
		}
		
	}

	public void setCldKSubwayKey(String cldKSubwayKey) {
		this.cldKSubwayKey = cldKSubwayKey;
		CldSetting.put("CldKSubKey", cldKSubwayKey);
	}

	private CldDalKSubway() {
	}

	/**
	 * 获取当前地图库各表中数据数量
	 * 
	 * @return 各表数据数量，通过index确定表名
	 */
	public long[] getCurFileDBCount() {
		// Index 0 is cities, 1 lines, 2 line-stop links and 3 stops; if a count throws, that slot
		// and the later ones stay 0.
		long[] dataCount = new long[4];
		try {

			dataCount[0] = CldDbUtils.getDbInstance().count(
					CldKRpsParse.ProtSwCity.class);
			dataCount[1] = CldDbUtils.getDbInstance().count(
					CldKRpsParse.ProtSwLine.class);
			dataCount[2] = CldDbUtils.getDbInstance().count(
					CldKRpsParse.ProtSwLineStop.class);
			dataCount[3] = CldDbUtils.getDbInstance().count(
					CldKRpsParse.ProtSwStop.class);

		} catch (DbException e) {
			e.printStackTrace();
		}
		return dataCount;

	}

	/**
	 * 获取当前地图库版本
	 * 
	 * @param id
	 *            文件ID
	 * @param type
	 *            类型
	 * @return 当前版本的日期
	 */
	public int getCurFileVer(int id, int type) {
		// Returns 0 if no version row matches or the query fails; if several rows match, the first
		// one wins.
		int curVerDataTime = 0;// 默认日期为空

		List<CldKRpsParse.CldMetorFileVersion> lstVer;
		try {
			lstVer = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldKRpsParse.CldMetorFileVersion.class).where(
							WhereBuilder.b("type", "=", type).and("id", "=",
									id)));
			if (lstVer != null && lstVer.size() > 0) {
				curVerDataTime = lstVer.get(0).getDatetime();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return curVerDataTime;

	}

	/**
	 * 获取开通城市
	 */
	public List<CldKRpsParse.ProtSwCity> getSupportCity() {

		List<CldKRpsParse.ProtSwCity> lstCities = new ArrayList<CldKRpsParse.ProtSwCity>();

		try {
			lstCities = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldKRpsParse.ProtSwCity.class));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return lstCities;
	}

	/**
	 * 点击地铁站点
	 * 
	 * @param distId
	 *            地铁城市id
	 * @param x
	 *            站点地图坐标x
	 * @param y
	 *            站点地图坐标y
	 */
	public CldKRpsParse.ProtSwStop getClickStation(int distId, int x, int y) {
		List<CldKRpsParse.ProtSwStop> lstStop = new ArrayList<CldKRpsParse.ProtSwStop>();
		
		try {
			lstStop = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldKRpsParse.ProtSwStop.class).where(
							WhereBuilder.b("ssCityid", "=", distId)));
			if (lstStop != null && lstStop.size() > 0) {
				for (int i = 0; i < lstStop.size(); i++) {
					if (lstStop.get(i) != null) {
						// A stop matches when it lies within 20 map units on each axis, which is a
						// square around the tap rather than a circle. For example, a stop at
						// (100,100) and a tap at (115,90) give 15 and 10, so it matches. The first
						// match in query order is returned.
						int disX = Math.abs(lstStop.get(i).getSsLpicx() - x);
						int disY = Math.abs(lstStop.get(i).getSsLpicy() - y);
						if (disX <= 20 && disY <= 20) {
							return lstStop.get(i);
						}
					}

				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 查询功能--通过地铁站名称查询
	 * 
	 * @param stopName
	 *            地铁站名称
	 * @param distId
	 *            城市ID
	 * @return 站点列表
	 */
	public List<CldKRpsParse.ProtSwStop> getStopInfo(String stopName, int distId) {
		List<CldKRpsParse.ProtSwStop> lstResult = new ArrayList<CldKRpsParse.ProtSwStop>();

		try {

			lstResult = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldKRpsParse.ProtSwStop.class)
							.where("strCname", "=", stopName)
							.and(WhereBuilder.b("ssCityid", "=", distId)));

		} catch (DbException e) {
			e.printStackTrace();
		}
		return lstResult;

	}

	/**
	 * 查询功能--通过地铁站名称查询该站点经过的线路信息
	 * 
	 * @param strStopname
	 *            地铁站名
	 * @param distId
	 *            城市ID
	 * @return 地铁路线列表
	 */
	public List<CldKRpsParse.ProtSwLine> getStopLineInfo(String strStopname,
			int distId) {
		List<CldKRpsParse.ProtSwLine> lstResult = new ArrayList<CldKRpsParse.ProtSwLine>();
		CldKRpsParse.ProtSwLine result;
		// The line-stop rows are matched by stop name only. The city filter is applied in the
		// per-line query below.
		List<CldKRpsParse.ProtSwLineStop> lstLineStop = getLSshipInfo(strStopname);

		if (lstLineStop != null && lstLineStop.size() > 0) {
			for (int i = 0; i < lstLineStop.size(); i++) {

				result = new CldKRpsParse.ProtSwLine();
				CldKRpsParse.ProtSwLineStop temp = lstLineStop.get(i);
				String lineName = temp.getStrLinename();

				try {
					// Each line name is looked up in the given city, and only the first row found
					// is added. A name with no line in that city adds nothing, so the result can
					// be shorter than the line-stop list.
					List<CldKRpsParse.ProtSwLine> tempLst = CldDbUtils
							.getDbInstance().findAll(
									Selector.from(CldKRpsParse.ProtSwLine.class)
											.where("strCname", "=", lineName)
											.and(WhereBuilder.b("slCityId", "=",
													distId)));
					if (tempLst != null && tempLst.size() > 0) {
						result = tempLst.get(0);
						lstResult.add(result);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			return lstResult;
		}
		return lstResult;

	}

	/**
	 * 
	 * @param stopName
	 *            点击或查询到的地铁站
	 * @return 站点相关的地铁路线信息列表(按线路名去重)
	 */
	public List<CldKRpsParse.ProtSwLineStop> getLSshipInfo(String stopName) {
		List<CldKRpsParse.ProtSwLineStop> lstResult = new ArrayList<CldKRpsParse.ProtSwLineStop>();
		List<CldKRpsParse.ProtSwLineStop> temp;

		try {
			lstResult = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldKRpsParse.ProtSwLineStop.class).where(
							"stopName", "=", stopName));

			if (lstResult != null && lstResult.size() > 0) {
				// The copy is compared against the live list. Rows removed from one list do not
				// shift the indexes of the other.
				temp = new ArrayList<CldKRpsParse.ProtSwLineStop>(lstResult);
				boolean isFirst; // 是否已经扫描过第一个
				for (int j = 0; j < lstResult.size();) {
					isFirst = true;
					for (int i = 0; i < temp.size(); i++) {
						// Rows that are null, or whose line name is null or empty, are never
						// compared, so they are never removed.
						if (lstResult.get(j) == null || temp.get(i) == null) {
							continue;
						}

						String lineName = lstResult.get(j).getStrLinename();
						String tempLineName = temp.get(i).getStrLinename();
						if (!TextUtils.isEmpty(lineName)
								&& !TextUtils.isEmpty(tempLineName)
								&& lineName.equals(tempLineName)) {
							// The first row in the copy with the same line name as row j is kept.
							// A later match removes row j and that row of the copy.
							if (isFirst) {
								isFirst = false;
							} else {
								lstResult.remove(j);
								temp.remove(i);
							}

						}

					}

					j++;
				}

			}

			return lstResult;
		} catch (Exception e) {
			e.printStackTrace();
			return lstResult;
		}
	}

	/**
	 * 路线导航 输入起点、终点，查询地铁站点
	 * 
	 * @param distId
	 *            城市id
	 * @param stopName
	 *            输入的地铁站点名称
	 * @return 查询到的地铁站点
	 */
	public List<CldKRpsParse.ProtSwStop> getNearestStop(int distId,
			String stopName) {
		List<CldKRpsParse.ProtSwStop> lstResult = new ArrayList<CldKRpsParse.ProtSwStop>();

		// A null or empty name gives an empty list without querying.
		if (TextUtils.isEmpty(stopName)) {
			return lstResult;
		}

		try {
			lstResult = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldKRpsParse.ProtSwStop.class).where(
							WhereBuilder.b("ssCityid", "=", distId).and(
									"strCname", "=", stopName)));

			if (lstResult != null && lstResult.size() > 0) {
				// 作比较，移除名称不对应的结果
				for (int i = 0; i < lstResult.size(); i++) {
					if (lstResult.get(i) != null) {
						String temp = lstResult.get(i).getStrCname();
						// Rows whose name does not equal the requested name are dropped after the
						// query. A row is only kept if its name equals stopName exactly.
						if (!stopName.equals(temp)) { // 返回结果不正确，移除
							CldLog.d(TAG, "result not right");
							lstResult.remove(i);
						}

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return lstResult;
	}

	/**
	 * 存储地铁版本
	 */
	public void saveSWVersion(List<CldKRpsParse.CldMetorFileVersion> lstFileVer) {
		// There is no drop step here, so earlier version rows are not cleared first.
		CldDbUtils.saveAll(lstFileVer);
	}

	/**
	 * 存储支持地铁城市
	 */
	public void saveSWCity(List<CldKRpsParse.ProtSwCity> lstCity) {
		// 全量替换，先删除该表
		try {
			// If the drop fails, the error is only printed and saving still runs.
			CldDbUtils.getDbInstance().dropTable(CldKRpsParse.ProtSwCity.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		CldDbUtils.saveAll(lstCity);
	}

	/**
	 * 存储地铁路线
	 */
	public void saveSWLine(List<CldKRpsParse.ProtSwLine> lstLine) {
		// 全量替换，先删除该表
		try {
			CldDbUtils.getDbInstance().dropTable(CldKRpsParse.ProtSwLine.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		CldDbUtils.saveAll(lstLine);
	}

	/**
	 * 存储地铁站点
	 */
	public void saveSWStop(List<CldKRpsParse.ProtSwStop> lstStop) {
		// 全量替换，先删除该表
		try {
			CldDbUtils.getDbInstance().dropTable(CldKRpsParse.ProtSwStop.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		CldDbUtils.saveAll(lstStop);
	}

	/**
	 * 存储地铁路线站点关联表
	 */
	public void saveSWLineStop(List<CldKRpsParse.ProtSwLineStop> lstLineStop) {
		// 全量替换，先删除该表
		try {
			CldDbUtils.getDbInstance().dropTable(
					CldKRpsParse.ProtSwLineStop.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		CldDbUtils.saveAll(lstLineStop);
	}

	/**
	 * 存储地铁相关图片
	 */
	public void saveMetroPng(List<CldMetroPNGDB> lstMetroPNG) {
		// The image table is not dropped before saving, unlike the city, line, stop and line-stop
		// tables.
		CldDbUtils.saveAll(lstMetroPNG);
	}

	/**
	 * 释放前次生成的PNG图片内存
	 */
	public void gc() {
		// Clears each cached row's image bytes and the list slots before dropping the list. After
		// that, a caller still holding the returned list sees null entries.
		if (null != lstResult) {
			for (int i = 0; i < lstResult.size(); i++) {
				if (null != lstResult.get(i)) {
					lstResult.get(i).pngData = null;
					lstResult.set(i, null);
				}
			}

			lstResult = null;

			System.gc();
		}
	}

	/**
	 * 获得地铁PNG图片的数据
	 * 
	 * @param distId
	 *            城市id
	 * @return 当前城市所有图片的数据的集合
	 */
	public List<CldMetroPNGDB> getMetroPng(int distId) {
		if (null == lstResult) {
			lstResult = new ArrayList<CldMetroPNGDB>();
		} else {
			// Clearing empties the list returned by the previous call too, if a caller still holds
			// it.
			lstResult.clear();
		}

		try {
			// The query result replaces the cached list and is what gc() later releases.
			lstResult = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldMetroPNGDB.class).where(
							WhereBuilder.b("distId", "=", distId)));

			if (null != lstResult) {
				for (int i = 0; i < lstResult.size(); i++) {
					CldMetroPNGDB cldMetro = lstResult.get(i);
					byte[] pngData = cldMetro.getPngData();
					// Returns at the first row without image bytes. That is the same list the
					// method returns anyway.
					if (null == pngData) {
						return lstResult;
					}
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return lstResult;
	}

	/**
	 * 地铁图片Id --- pngData
	 */
	public static class CldMetroPNGDB {
		/**
		 * The id is a string primary key with no auto-increment, so each row needs its id set
		 * before saving.
		 */
		@Column(column = "id")
		@Id
		@NoAutoIncrement
		private String id;
		/**
		 * This is the column getMetroPng filters on to load one city's images.
		 */
		@Column(column = "distId")
		private int distId;
		@Column(column = "name")
		private String name;
		@Column(column = "pngData")
		private byte[] pngData;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getDistId() {
			return distId;
		}

		public void setDistId(int distId) {
			this.distId = distId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public byte[] getPngData() {
			return pngData;
		}

		public void setPngData(byte[] pngData) {
			this.pngData = pngData;
		}
	}
}
