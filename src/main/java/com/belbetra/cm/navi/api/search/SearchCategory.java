/*
 * Builds lists of POI search categories from fixed pairs of a Chinese display name and a numeric
 * category id, for use with HPPOISearchAPI. Names and ids sit in parallel static arrays. Each
 * factory method walks the name array by index and creates one HPPSTypeInfo per position, setting
 * the id and name from the same index. Entries keep their array order.
 */
package com.belbetra.cm.navi.api.search;

import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

public class SearchCategory {
	// 基础分类
	private static String[] baseNameArrays = new String[] { "团购", "优惠", "酒店预订", "加油站", "停车场", "餐馆", "公厕", "酒店、宾馆",
			"连锁超市、便利店", "银行", "汽车维修店", "药店", "更多分类" };

	/**
	 * Index-aligned with baseNameArrays, so entry i is the id for name i. Both arrays hold 13
	 * entries. The loops take their bound from the name array, so a shorter id array would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static long[] baseCategoryIdArrays = new long[] { 0L, 0L, 0L, 1920L, 1921L, 1101L, 2407L, 1201L,
			1403L, 2101L, 1923L, 1703L, 0L };

	// 更多分类
	private static String[] moreCategoryNameArrays = new String[] { "韩式餐馆", "日式餐馆", "西餐厅", "快餐店", "咖啡屋", "茶艺馆", "酒吧",
			"蛋糕房、面包屋", "冰淇淋、冷饮", "百货商场、大型超市", "电子、电器店", "大型家具、家装、建材市场", "摄影、照相馆", "影剧院", "KTV", "桑拿、洗浴",
			"公园", "观光景点", "度假村", "博物馆", "高尔夫球场", "体育场馆", "保龄球馆", "健身房", "滑雪场", "钓鱼场所", "高尔夫练习场", "医院", "诊所", "公安机关",
			"长途客运站", "地铁站", "公交站点", "机场", "火车站", "港口、码头", "高速公路服务区", "加气站", "充电站", "品牌汽车服务店", "汽车专卖店", "轮胎维修站",
			"违规拖吊保管场", "车辆管理机构", "车辆检测场" };

	/**
	 * Index-aligned with moreCategoryNameArrays, with 45 entries in each. Adding or removing a
	 * category means editing both arrays at the same position.
	 */
	private static long[] moreCategoryIdArrays = new long[] { 1102L, 1103L, 1104L, 1105L, 1106L, 1107L, 1108L,
			1109L, 1110L, 1401L, 1404L, 1405L, 2402L, 1504L, 1302L, 1303L, 1602L, 1601L, 1611L, 1506L, 1301L, 1304L,
			1305L, 1306L, 1307L, 1308L, 1309L, 1701L, 1702L, 1801L, 1903L, 1905L, 1919L, 1901L, 1902L, 1904L, 1912L,
			1931L, 1930L, 1925L, 1922L, 1934L, 1915L, 1916L, 1918L };

	/**
	 * Pairs a name with an id, defaulting to an empty name and 0. As a non-static inner class, it
	 * can only be created through an enclosing SearchCategory instance.
	 */
	class SearchTypeInfo {

		private String categoryName = "";
		private long categoryId = 0;

		/**
		 * @return the categoryName
		 */
		public String getCategoryName() {
			return categoryName;
		}

		/**
		 * @param categoryName
		 *            the categoryName to set
		 */
		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		/**
		 * @return the categoryId
		 */
		public long getCategoryId() {
			return categoryId;
		}

		/**
		 * @param categoryId
		 *            the categoryId to set
		 */
		public void setCategoryId(long categoryId) {
			this.categoryId = categoryId;
		}

	}

	public SearchCategory() {
	}

	public static List<HPPOISearchAPI.HPPSTypeInfo> getNearBaseCategoryList() {
		// Each call allocates a fresh list and fresh entries, so a caller may change its result
		// without affecting other callers.
		List<HPPOISearchAPI.HPPSTypeInfo> baseCategoryList = new ArrayList<HPPOISearchAPI.HPPSTypeInfo>();

		for (int i = 0; i < baseNameArrays.length; i++) {
			HPPOISearchAPI.HPPSTypeInfo mHPPSTypeInfo = new HPPOISearchAPI.HPPSTypeInfo();
			mHPPSTypeInfo.setID(baseCategoryIdArrays[i]);
			mHPPSTypeInfo.setName(baseNameArrays[i]);
			baseCategoryList.add(mHPPSTypeInfo);
		}

		return baseCategoryList;
	}
	
	public static List<HPPOISearchAPI.HPPSTypeInfo> getJourneyBaseCategoryList() {
		List<HPPOISearchAPI.HPPSTypeInfo> baseCategoryList = new ArrayList<HPPOISearchAPI.HPPSTypeInfo>();

		// Starting at index 3 skips the first three base entries (团购, 优惠, 酒店预订). The journey list
		// therefore has 10 entries, from 加油站 through 更多分类.
		for (int i = 3; i < baseNameArrays.length; i++) {
			HPPOISearchAPI.HPPSTypeInfo mHPPSTypeInfo = new HPPOISearchAPI.HPPSTypeInfo();
			mHPPSTypeInfo.setID(baseCategoryIdArrays[i]);
			mHPPSTypeInfo.setName(baseNameArrays[i]);
			baseCategoryList.add(mHPPSTypeInfo);
		}

		return baseCategoryList;
	}

	public static List<HPPOISearchAPI.HPPSTypeInfo> getMoreCategoryList() {
		List<HPPOISearchAPI.HPPSTypeInfo> moreCategoryList = new ArrayList<HPPOISearchAPI.HPPSTypeInfo>();

		// The bound comes from the name array, so the id array must be at least as long.
		for (int i = 0; i < moreCategoryNameArrays.length; i++) {
			HPPOISearchAPI.HPPSTypeInfo mHPPSTypeInfo = new HPPOISearchAPI.HPPSTypeInfo();
			mHPPSTypeInfo.setID(moreCategoryIdArrays[i]);
			mHPPSTypeInfo.setName(moreCategoryNameArrays[i]);
			moreCategoryList.add(mHPPSTypeInfo);
		}

		return moreCategoryList;
	}

}
