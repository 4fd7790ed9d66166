/*
 * Option bag for a smart POI search, extending the bounded-search options with routing, display,
 * category and filter settings. The copy constructor assigns the caller's CldPoiSearchOption
 * fields one by one. The lists, the location and the filter menu are therefore the same objects as
 * in the source option, not duplicates, and later changes to them on either side show on both.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.poi.PoiBoundSearchOption;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.List;

public class CldPoiSmartSearchOption extends PoiBoundSearchOption {
	/**
	 * 是否为算路终点
	 */
	public boolean isRoutEnd = false;
	/**
	 * 搜索的坐标
	 */
	public LatLng location = new LatLng();
	
	/**
	 * 搜索的模式
	 */
	public SearchPattern searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	
	/**
	 * 是否跳转详情，默认false
	 */
	public boolean noJump = false;
	
	/**
	 * 进入搜索界面的来源
	 */
	public ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
	
	/**
	 * 附近搜不到是否自动扩大半径重新搜
	 */
	public boolean isAutoExpand = false;
	
	/**
	 * 是否水平展示
	 */
	public boolean isHorizontal = false;

	/**
	 * 是否需要腾讯搜索
	 */
	public boolean searchTXData = true;

	/**
	 * 当前城市
	 */
	public String cityTX = "";

    /**
     * 是否查询公交站
     */
    public boolean isBusline = true;

    /**
     * 是否正在算路或已算路
     */
    public boolean isRouting = true;

	/**
	 * Key/value pairs taken from the source option; null until set.
	 */
	public List<ProtCommon.KVPair> lstOfKv;
	
	public List<String> lstOfCatgory;
	
	/**
	 * Filter menu taken from the source option; null by default.
	 */
	public ProtSearch.FilterMenu menu;

	/**
	 * 是否自动刷新 --true ， false 不刷新
	 */
	public boolean autoRefresh = true;

	/**
	 * 是否打开精拼
	 */
	public boolean isFastPinyin = false;
	
	/**
	 * 默认构造函数
	 */
	public CldPoiSmartSearchOption() {
		super();
	}
	
	/**
	 * 将CldPoiSearchOption外带的信息拷贝到内部对象里面去
	 */
	public CldPoiSmartSearchOption(CldPoiSearchOption  opt) {
		super();
		// With a null source every field keeps the defaults declared above. Even with a source,
		// autoRefresh and isFastPinyin are not copied and stay true and false.
		if(opt != null) {
			this.isAutoExpand = opt.isAutoExpand;
			this.isHorizontal = opt.isHorizontal;
			this.isRoutEnd =  opt.isRoutEnd;
			this.keyword = opt.keyword;
			this.latLngBounds = opt.latLngBounds;
			this.location = opt.location;
			this.lstOfCatgory = opt.lstOfCatgory;
			this.lstOfKv = opt.lstOfKv;
			this.noJump = opt.noJump;
			this.pageCapacity = opt.pageCapacity;
			this.pageNum = opt.pageNum;
			this.searchFrom = opt.searchFrom;
			this.searchPattern = opt.searchPattern;
			this.menu = opt.menu;
			this.cityTX = opt.cityTX;
			this.searchTXData = opt.searchTXData;
			this.isBusline = opt.isBusline;
            this.isRouting = opt.isRouting;
		}
	}
}
