/*
 * Builds request payloads for an online map search service without sending them. Each public
 * method fills a protobuf parameter message, serialises it through getPBArray, and returns a
 * CldSapReturn holding the endpoint URL (search, suggest, hot_query, rgeo or geo appended to
 * CldSapUtil.getNaviSvrSearch()) and the POST bytes. Every request method except geocode stamps
 * the user id from getUserId, all of them stamp the app string from getAppParm, and every
 * SearchParam request also copies the third-party data flag in openBaiduData. Keyword and nearby
 * searches can be refined by filter-menu key-value pairs through addMenuParm, which edits a
 * builder kept in a static field so later refinements build on the earlier request. Each request
 * is logged, and in test or log builds it is also written to files under the app path.
 */
package com.belbetra.ols.sap;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Common.GeoPoint;
import com.belbetra.ols.search.bean.Common.GeoShape;
import com.belbetra.ols.search.bean.Common.KVPair;
import com.belbetra.ols.search.bean.Common.QueryDirection;
import com.belbetra.ols.search.bean.Common.QueryType;
import com.belbetra.ols.search.bean.Common.SortRule;
import com.belbetra.ols.search.bean.Common.SortType;
import com.belbetra.ols.search.bean.Geo.GeoParam;
import com.belbetra.ols.search.bean.Geo.RGeoParam;
import com.belbetra.ols.search.bean.Geo.RGeoType;
import com.belbetra.ols.search.bean.HotQuery.HotQueryParam;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.search.bean.Search.DetailLevel;
import com.belbetra.ols.search.bean.Search.FilterMenu;
import com.belbetra.ols.search.bean.Search.SearchFrom;
import com.belbetra.ols.search.bean.Search.SearchParam;
import com.belbetra.ols.search.bean.Search.SearchParam.Builder;
import com.belbetra.ols.search.bean.Suggest.SuggestParam;
import com.belbetra.ols.tools.CldSapReturn;
import com.google.protobuf.ByteString;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * poi相关接口
 */
public class CldSapKPoiSearch {
	/**
	 * Resolved once, when the class is first loaded, from the app path current at that moment; a
	 * later change of app path is not picked up. Each request method appends its name and
	 * parameter dump to param.txt in this folder, but only in test builds.
	 */
	private static String logParamPath = CldOlsEnv.getInstance().getAppPath() + "/log/";
	public static Search.SearchParam.Builder lastVaildKeyWordSearchParm = null;
	/**
	 * Holds the builder object itself, not a copy, from the last keyword search that carried
	 * filter-menu pairs. The next filtered keyword search reuses and mutates this same object, so
	 * refinements accumulate across calls. An unfiltered search neither reads nor resets it.
	 */
	public static Search.SearchParam.Builder lastUseKeyWordSearchParm = null;
	public static Search.SearchParam.Builder lastVaildNearSearchParm = null;
	/**
	 * Same role as lastUseKeyWordSearchParm, but for searchNear. The keyword and nearby paths keep
	 * separate builders, so filters applied to one never leak into the other.
	 */
	public static Search.SearchParam.Builder lastUseNearSearchParm = null;
	/**
	 * Target folder for raw request dumps written by getPBArray when CldSapUtil.isOlsLogVer() is
	 * true. Like logParamPath, it is fixed at class load time.
	 */
	private static String pbPath = CldOlsEnv.getInstance().getAppPath() + "/pb/";
	
	/**
	 * Plain holder for one "key:value" piece produced by getValueDev. Both fields start as empty
	 * strings, so a KeyValue that exists never has null fields.
	 */
	public static class KeyValue {
		String key = "";
		String value = "";
	}

	/**
	 * 打开百度数据
	 * 
	 * @param sBuilder
	 */
	@SuppressWarnings("static-access")
	private static void openBaiduData(Search.SearchParam.Builder sBuilder) {
		// The flag is read from configuration on every request, so a settings change takes effect
		// on the next request built. Nothing is cached here.
		boolean isUseBaiduData = CldKConfigAPI.getInstance().isUseBaiduData();
		sBuilder.setAllowThird(isUseBaiduData);
	}

	/**
	 * 获取Poi Detail信息
	 * 
	 * @param kcode
	 *            kcode
	 * @param from
	 *            请求来源
	 * @return
	 */
	public static CldSapReturn getPoiDetail(String kcode, SearchFrom from) {
		// The result only carries the URL and body. The caller is responsible for actually
		// performing the request.
		CldSapReturn errRes = new CldSapReturn();

		SearchParam.Builder builder = SearchParam.newBuilder();
		builder.setDb("poi");
		// ID_QUERY with the kcode as the keyword asks for the single record with that code. The
		// detail level is forced to verbose here, unlike searchByKcode, where the caller chooses
		// it.
		builder.setQueryType(QueryType.ID_QUERY);
		// An empty or null kcode leaves the keyword unset rather than sending an empty string.
		if (!TextUtils.isEmpty(kcode)) {
			builder.setKeyword(kcode);
		}
		builder.setDetailLevel(DetailLevel.DETAIL_VERBOSE);
		builder.setFrom(from);
		builder.setUserid(getUserId());
		builder.setApp(getAppParm());
		openBaiduData(builder);

		SearchParam param = builder.build();
		// Every SearchParam request in this class posts to the same "search" endpoint. The db
		// field and the query type are what distinguish the kinds of lookup.
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		// toByteArray gives the protobuf wire encoding. getPBArray returns the same bytes and may
		// also dump them to a file.
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getPoiDetail\n" + errRes.url);
		CldLog.i("pb", "getPoiDetail\n" + param.toString());
		// Only test builds append the method label and then the full parameter dump to param.txt.
		// The label is written first so each dump can be matched to its request.
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getPoiDetail", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 根据kcode搜索Poi
	 * 
	 * @param kcode
	 *            kcode
	 * @param detailLevel
	 *            返回信息详细级别
	 * @param from
	 *            请求来源
	 * @return
	 */
	public static CldSapReturn searchByKcode(String kcode, DetailLevel detailLevel, SearchFrom from) {
		CldSapReturn errRes = new CldSapReturn();

		SearchParam.Builder builder = SearchParam.newBuilder();
		builder.setDb("poi");
		// This method runs a BASIC_QUERY using the kcode as a search keyword, not the exact
		// ID_QUERY used by getPoiDetail.
		builder.setQueryType(QueryType.BASIC_QUERY);
		if (!TextUtils.isEmpty(kcode)) {
			// All ASCII spaces are removed before the code is sent. For example, "AB 12 CD"
			// becomes "AB12CD". Other whitespace characters are kept.
			String temp = kcode.replace(" ", "");
			builder.setKeyword(temp);
		}
		builder.setDetailLevel(detailLevel);
		builder.setFrom(from);
		builder.setUserid(getUserId());
		builder.setApp(getAppParm());
		openBaiduData(builder);
		
		SearchParam param = builder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getInfoByKcode\n" + errRes.url);
		CldLog.i("pb", "getInfoByKcode\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "searchByKcode", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 根据关键字搜索Poi
	 * 
	 * @param keyWord
	 *            查询关键词
	 * @param category
	 *            查询分类
	 * @param distId
	 *            行政区ID如果有代表行政区查询；如果没有，代表矩形区域查询
	 * @param ldPoint
	 *            矩形区域左下角坐标;distId没有有效值才传递
	 * @param ruPoint
	 *            矩形区域右上角坐标;distId没有有效值才传递
	 * @param centerPoint
	 *            中心点
	 * @param start
	 *            返回记录的起始编号
	 * @param count
	 *            返回记录的个数
	 * @param detailLevel
	 *            搜索数据的详细程度枚举
	 * @param type
	 *            排序规则
	 * @param from
	 *            请求来源
	 * @param isEnd
	 *            是否算路终点
	 * @param is_horizontal
	 *            横屏标识
	 * @param isAutoChangeToNear
	 * 			   不跳转标识(noJump)
	 * @param isAutoExpand
	 * 				自动范围扩大，无传递，0km标识
	 * @param lstOfKV
	 * 				key-value对象数组 
	 * @return
	 */
	public static CldSapReturn searchByKeyword(String keyWord, List<String> category, String distId,
			CldShapeCoords ldPoint, CldShapeCoords ruPoint, CldShapeCoords centerPoint, int start, int count,
			DetailLevel detailLevel, SortType type, SearchFrom from, boolean isEnd, boolean is_horizontal, boolean isAutoChangeToNear, boolean isAutoExpand,List<KVPair> lstOfKV) {
		CldSapReturn errRes = new CldSapReturn();
		SearchParam.Builder builder = SearchParam.newBuilder();
		builder.setDb("poi");
		builder.setQueryType(QueryType.BASIC_QUERY);
		if (!TextUtils.isEmpty(keyWord)) {
			builder.setKeyword(keyWord);
		}
		// Category names are joined with "|", and empty or null entries are skipped. For example,
		// ["a", "", "c"] gives "a|c". A null or empty list leaves the category unset.
		if (category != null && category.size() > 0) {
			String cg = "";
			for (int i = 0; i < category.size(); i++) {
				if (!TextUtils.isEmpty(category.get(i))) {
					if (i == 0) {
						cg = category.get(i);
					} else {
						cg = cg + "|" + category.get(i);
					}
				}
			}
			builder.setCategory(cg);
		}
		
		// The orientation flag and the request source are set unconditionally. A filtered request
		// later overrides the source with FROM_FILTERMENU.
		builder.setIsHorizontal(is_horizontal);
		
		builder.setFrom(from);

		// 指定行政区
		if (!TextUtils.isEmpty(distId)) {
			builder.setCity("" + distId);
		} else {
			// Both corners are needed. If either one is null, the request carries neither a
			// district nor bounds.
			if (ldPoint != null && ruPoint != null) {
				GeoPoint.Builder lBuilder = Common.GeoPoint.newBuilder();
				// The casts to int truncate toward zero, so an x of 123.9 is sent as 123. The same
				// truncation applies to every point this class converts.
				lBuilder.setX((int) ldPoint.getX());
				lBuilder.setY((int) ldPoint.getY());
				GeoPoint lPoint = lBuilder.build();
				GeoPoint.Builder rBuilder = Common.GeoPoint.newBuilder();
				rBuilder.setX((int) ruPoint.getX());
				rBuilder.setY((int) ruPoint.getY());
				GeoPoint rPoint = rBuilder.build();
				// On a fresh builder the bounds list is empty, so inserting at index 0 and then
				// index 1 yields lower-left followed by upper-right.
				builder.addBounds(0, lPoint);
				builder.addBounds(1, rPoint);
			}
		}
		if (centerPoint != null) {
			GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
			cBuilder.setX((int) centerPoint.getX());
			cBuilder.setY((int) centerPoint.getY());
			GeoPoint center = cBuilder.build();
			builder.setCenter(center);
		}
		// The no-jump flag is copied directly from isAutoChangeToNear.
		builder.setNoJump(isAutoChangeToNear);
		
		builder.setStart(start);
		builder.setCount(count);

		SortRule.Builder sortBuilder = Common.SortRule.newBuilder();
		sortBuilder.setType(type);
		SortRule rule = sortBuilder.build();
		builder.setSortRule(rule);

		builder.setDetailLevel(detailLevel);
		builder.setUserid(getUserId());
		
		builder.setIsRoutingEnd(isEnd);
		// With filter pairs present and an earlier filtered builder stored, everything built above
		// is discarded in favour of that stored builder. Only start and count are carried over
		// from this call, then the new pairs are applied on top. On the first filtered call the
		// freshly built builder is used and becomes the stored one.
		if(lstOfKV != null && lstOfKV.size()>0)
		{
			if(lastUseKeyWordSearchParm!=null)
			{
				builder = lastUseKeyWordSearchParm;
			}
			builder.setStart(start);
			builder.setCount(count);
			addMenuParm(lstOfKV,builder,isAutoExpand);
			// The stored reference is assigned before setFrom, setApp and openBaiduData run.
			// Because it is the same object, those later changes land in the stored builder too.
			lastUseKeyWordSearchParm = builder;
			builder.setFrom(SearchFrom.FROM_FILTERMENU);
		}
		builder.setApp(getAppParm());
		openBaiduData(builder);
		
		SearchParam param = builder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "searchByKeyword\n" + errRes.url);
		CldLog.i("pb", "searchByKeyword\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "searchByKeyword", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 搜索周边的Poi
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param distId
	 *            行政区ID
	 * @param category
	 *            查询的分类
	 * @param centerPoint
	 *            坐标中心点
	 * @param range
	 *            查询半径,单位米
	 * @param start
	 *            返回记录的起始编号
	 * @param count
	 *            返回记录的个数
	 * @param detailLevel
	 *            搜索数据的详细程度枚举
	 * @param type
	 *            排序规则
	 * @param isAutoExpand
	 * 				自动范围扩大，无传递，0km标识                                         
	 * @param lstOfKV
	 * 				key-value对象数组
	 * @param from
	 *            请求来源
	 * @return
	 */
	public static CldSapReturn searchNear(String keyWord, String distId, List<String> category,
			CldShapeCoords centerPoint, int range, int start, int count, DetailLevel detailLevel,
			SortType type, boolean isAutoExpand, List<KVPair> lstOfKV, SearchFrom from) {
		// This is an AROUND_QUERY. Unlike searchByKeyword, the district id and the center point
		// can both be sent together, and no bounds are ever set.
		CldSapReturn errRes = new CldSapReturn();
		SearchParam.Builder builder = SearchParam.newBuilder();
		builder.setDb("poi");
		builder.setQueryType(QueryType.AROUND_QUERY);
		if (!TextUtils.isEmpty(keyWord)) {
			builder.setKeyword(keyWord);
		}
		if (!TextUtils.isEmpty(distId)) {
			builder.setCity("" + distId);
		}
		if (category != null && category.size() > 0) {
			String cg = "";
			for (int i = 0; i < category.size(); i++) {
				if (!TextUtils.isEmpty(category.get(i))) {
					if (i == 0) {
						cg = category.get(i);
					} else {
						cg = cg + "|" + category.get(i);
					}
				}
			}
			builder.setCategory(cg);
		}
		// A range of -1 means "not given" and leaves the range field unset. Any other value,
		// including 0, is sent as is.
		if (range != -1) {
			builder.setRange(range);
		}
		if (centerPoint != null) {
			GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
			cBuilder.setX((int) centerPoint.getX());
			cBuilder.setY((int) centerPoint.getY());
			GeoPoint center = cBuilder.build();
			builder.setCenter(center);
		}
		builder.setStart(start);
		builder.setCount(count);

		SortRule.Builder sortBuilder = Common.SortRule.newBuilder();
		sortBuilder.setType(type);
		SortRule rule = sortBuilder.build();
		builder.setSortRule(rule);

		builder.setDetailLevel(detailLevel);
		builder.setFrom(from);
		builder.setUserid(getUserId());
		// Here the app string is set before the filter branch. If the stored builder replaces this
		// one, the app value it already holds from its first use is the one sent.
		builder.setApp(getAppParm());
		
		// Reuses lastUseNearSearchParm in exactly the way searchByKeyword reuses its own builder.
		// Only start and count from this call survive the switch to the stored builder.
		if(lstOfKV != null && lstOfKV.size()>0)
		{
			if(lastUseNearSearchParm!=null)
			{
				builder = lastUseNearSearchParm;
			}
			builder.setStart(start);
			builder.setCount(count);
			addMenuParm(lstOfKV, builder, isAutoExpand);
			lastUseNearSearchParm = builder;
			builder.setFrom(SearchFrom.FROM_FILTERMENU);
		}
		openBaiduData(builder);
		
		SearchParam param = builder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "searchNear\n" + errRes.url);
		CldLog.i("pb", "searchNear\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "searchNear", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 将以","分隔的"key:value"字符串拆分为键值对列表
	 * 
	 * @param target
	 *            key:value,key:value
	 */
	private static List<KeyValue> getValueDevLst(String target) {
		List<KeyValue> lst = new ArrayList<KeyValue>();

		if (!TextUtils.isEmpty(target)) {
			// Each comma-separated piece goes through getValueDev, and pieces without a usable key
			// and value are dropped. For example, "type:A,bad,field:dist" yields two entries,
			// skipping "bad". An empty or null target returns an empty list, never null.
			String[] temp = target.split(",");
			if (temp != null && temp.length > 0) {
				for (int i = 0; i < temp.length; i++) {
					KeyValue kv = getValueDev(temp[i]);
					if (kv != null) {
						CldLog.d("ols_search", kv.key + ":" + kv.value);
						lst.add(kv);
					}
				}
			}
		}

		return lst;
	}
	
	/**
	 * 将filter字符串拆分后，以第一项的值为key、第二项的值为value组成KVPair
	 * 
	 * @param target
	 *            key:value,key:value
	 */
	private static KVPair getValueDevSubLst(String target) {
		// Returns null unless at least two valid pieces are parsed. Only the first two are used,
		// and what they contribute is their values, not their keys. For example, "k:brand,v:abc"
		// gives a pair with key "brand" and value "abc", and any third piece is ignored.
		KVPair pair = null;
		List<KeyValue> lst = new ArrayList<KeyValue>();

		if (!TextUtils.isEmpty(target)) {
			String[] temp = target.split(",");
			if (temp != null && temp.length > 0) {
				for (int i = 0; i < temp.length; i++) {
					KeyValue kv = getValueDev(temp[i]);
					if (kv != null) {
						CldLog.d("ols_search", kv.key + ":" + kv.value);
						lst.add(kv);
					}
				}

				if (lst.size() > 1) {
					Common.KVPair.Builder sBuilder = Common.KVPair.newBuilder();
					sBuilder.setKey(lst.get(0).value);
					
					// The value is stored as UTF-8 bytes. The empty check here only substitutes ""
					// for a null or empty value.
					sBuilder.setValue(ByteString.copyFromUtf8(TextUtils.isEmpty(lst.get(1).value)?"":lst.get(1).value));
					pair = sBuilder.build();
				}
			}
		}

		return pair;
	}

	/**
	 * 将"key:value"字符串拆分为键值对
	 * 
	 * @param target
	 *            key:value
	 */
	private static KeyValue getValueDev(String target) {
		KeyValue res = null;

		if (!TextUtils.isEmpty(target)) {
			// String.split drops trailing empty parts. So "key:" splits to a single part and
			// yields null, while "a:b:c" keeps only "a" and "b". The null checks on the array
			// elements never fail, because split does not produce null elements.
			String[] temp = target.split(":");
			if (temp != null && temp.length >= 2 && temp[0] != null && temp[1] != null) {
				res = new KeyValue();
				res.key = temp[0];
				res.value = temp[1];
				CldLog.d("ols_search", temp[0] + "," + temp[1]);
			}
		}
		return res;
	}

	/**
	 * 将筛选菜单中已选中项的参数加入查询参数
	 * 
	 * @param fm
	 * @param sBuilder
	 */
	public static void addMenuKV(FilterMenu fm, Builder sBuilder) {
		// Walks the menu tree depth first. Any node that has children is descended into, and only
		// leaves that are checked and carry params contribute. Their params are applied in tree
		// order, so a later leaf overwrites keys set by an earlier one. Range is never forced to 0
		// on this path, because isAutoExpand is passed as false.
		if (fm != null && sBuilder != null) {
			List<FilterMenu> subFm = fm.getSubMenusList();
			for (int i = 0; i < subFm.size(); i++) {
				if (subFm.get(i).getSubMenusCount() > 0) {
					addMenuKV(subFm.get(i), sBuilder);
				} else {
					if (subFm.get(i).getChecked() && subFm.get(i).getParamsCount()>0) {
						CldLog.d("ols_fm", "get checked item");
						addMenuParm(subFm.get(i).getParamsList(), sBuilder,false);
					}
				}
			}
		}
	}
	
	// 将菜单的key-value参数写入查询参数；isAutoExpand为true时范围置为0
	public static void addMenuParm(List<KVPair> lstOfKV,Builder builder,boolean isAutoExpand)
	{
		
		// Pairs are applied in list order to the builder passed in, so a later pair with the same
		// key wins. Null pairs and pairs with an empty key are skipped. A null or empty list, or a
		// null builder, leaves the builder untouched, and in that case the isAutoExpand range
		// reset below does not run either.
		if(lstOfKV != null && lstOfKV.size()>0 && builder != null)
		{

			for (int i = 0; i < lstOfKV.size(); i++) {
				if(lstOfKV.get(i)!=null)
				{
					String key = lstOfKV.get(i).getKey();
					String value = lstOfKV.get(i).getValue().toStringUtf8();
					if(!TextUtils.isEmpty(key))
					{
						// A "sort" value is parsed as "type:..,field:..,ascending:.." and rebuilds
						// the sort rule from a cleared state. Parts that are omitted stay at their
						// protobuf defaults rather than keeping earlier values.
						if ("sort".equals(key)) {
							builder.clearSortRule();
							List<KeyValue> lstOfK = getValueDevLst(value);
							for(int j=0;j<lstOfK.size();j++)
							{
								KeyValue temp = lstOfK.get(j);
								if("type".equals(temp.key))
								{
									// The type is looked up by enum constant name. A name with no
									// matching SortType constant throws IllegalArgumentException,
									// which is not caught here and leaves the builder partly
									// updated.
									SortType sType=SortType.valueOf(temp.value);
									SortRule.Builder sortBuilder = builder.getSortRuleBuilder();
									sortBuilder.setType(sType);
									SortRule rule = sortBuilder.build();
									builder.setSortRule(rule);
								}else if("field".equals(temp.key))
								{
									SortRule.Builder sortBuilder = builder.getSortRuleBuilder();
									sortBuilder.setField(temp.value);
									SortRule rule = sortBuilder.build();
									builder.setSortRule(rule);
								}else if("ascending".equals(temp.key))
								{
									// Only the exact strings "true" and "false" change the order.
									// Any other value leaves the ascending flag as it is.
									if("true".equals(temp.value))
									{
										SortRule.Builder sortBuilder = builder.getSortRuleBuilder();
										sortBuilder.setAscending(true);
										SortRule rule = sortBuilder.build();
										builder.setSortRule(rule);
									}else if("false".equals(temp.value))
									{
										SortRule.Builder sortBuilder = builder.getSortRuleBuilder();
										sortBuilder.setAscending(false);
										SortRule rule = sortBuilder.build();
										builder.setSortRule(rule);
									}
								}
							}
						}else if("keyword".equals(key))
						{
							builder.setKeyword(value);
						}else if("category".equals(key))
						{
							builder.setCategory(value);
						}else if("query_type".equals(key))
						{
							// As with the sort type, the value must be an exact QueryType constant
							// name, or valueOf throws IllegalArgumentException out of this method.
							QueryType qType=QueryType.valueOf(value);
							builder.setQueryType(qType);
						}else if("range".equals(key))
						{
							// A value that does not parse as an integer is silently ignored, and
							// the previous range stays in place. When isAutoExpand is set, any
							// parsed range is replaced by 0.
							try {
								int range = Integer.parseInt(value);
								if(isAutoExpand){
									range = 0;
								}
								builder.setRange(range);
								
							} catch (Exception e) {
							}
						}else if("filter".equals(key)){
							if(TextUtils.isEmpty(value)){
								builder.clearFieldFilters();	
								// An empty filter value clears every field filter. The loop then
								// moves on to the next pair in lstOfKV. The isAutoExpand range
								// reset below still runs.
								continue;
							}
							KVPair kv = getValueDevSubLst(value);
							if(kv != null){
								// The remaining code updates filters keyed by the pair's key. When
								// a filter with the same key exists, it is replaced if the new
								// value is non-empty and removed if the value is empty. An unknown
								// key is appended only when its value is non-empty. Only the first
								// filter with a matching key is affected.
								if(builder.getFieldFiltersCount()<=0){
									if(!TextUtils.isEmpty(kv.getValue().toStringUtf8())){
										builder.addFieldFilters(kv);
									}
									// With no filters present, the pair is added only if its value
									// is non-empty. The loop then moves on to the next pair.
									continue;
								}
								boolean isInLst = false;
								int index = 0;
								for(int j=0;j<builder.getFieldFiltersCount();j++){
									if(strEqueal(builder.getFieldFiltersBuilderList().get(j).getKey(),kv.getKey())){
										isInLst = true;
										index = j;
										break;
									}
								}
								if(isInLst){
									if(!TextUtils.isEmpty(kv.getValue().toStringUtf8())){
										builder.setFieldFilters(index,kv);
									}else{
										builder.removeFieldFilters(index);
									}
								}else{
									if(!TextUtils.isEmpty(kv.getValue().toStringUtf8())){
										builder.addFieldFilters(kv);
									}
								}
							}
						}
					}
				}
			}
			
			if(isAutoExpand){
				builder.setRange(0);
			}
		}
	}
	
	/**
	 * Returns true only for equal, non-empty strings, so two empty or null keys never count as a
	 * match. As a result, a filter with an empty key never replaces an existing one and is
	 * appended instead.
	 */
	private static boolean strEqueal(String first,String second){
		if(TextUtils.isEmpty(first) || TextUtils.isEmpty(second)){
			return false;
		}
		if(first.equals(second)){
			return true;
		}
		return false;
	} 

	/**
	 * 根据多边形区域查询Poi
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param baseP
	 *            多边形基点
	 * @param lstP
	 *            多边形路径点链表第0个点和基点可以相同
	 * @param start
	 *            返回记录的起始编号
	 * @param count
	 *            返回记录的个数
	 * @param category
	 *            查询的分类
	 * @param detailLevel
	 *            搜索数据的详细程度枚举
	 * @param type
	 *            排序规则
	 * @param from
	 *            请求来源
	 * @return
	 */
	public static CldSapReturn searchArea(String keyWord, CldShapeCoords baseP, List<CldShapeCoords> lstP, int start,
			int count, List<String> category, DetailLevel detailLevel, SortType type, SearchFrom from) {
		CldSapReturn errRes = new CldSapReturn();
		SearchParam.Builder builder = SearchParam.newBuilder();
		builder.setDb("poi");
		// POLYGON_QUERY sends the polygon as a base point plus per-vertex offsets instead of
		// absolute coordinates.
		builder.setQueryType(QueryType.POLYGON_QUERY);
		if (!TextUtils.isEmpty(keyWord)) {
			builder.setKeyword(keyWord);
		}

		// The shape is attached only when there is a base point and at least one path point. With
		// exactly one path point the loop does not run, and the shape carries the base with no
		// offsets.
		if (baseP != null && lstP != null && lstP.size() > 0) {

			GeoPoint.Builder bBuilder = Common.GeoPoint.newBuilder();
			// The base point is taken as given and truncated to int. The path points below are
			// first passed through CldShapeCoords.toLongLatitude.
			bBuilder.setX((int) baseP.getX());
			bBuilder.setY((int) baseP.getY());
			GeoPoint base = bBuilder.build();
			
			GeoShape.Builder sBuilder = Common.GeoShape.newBuilder();
			sBuilder.setBase(base);
			
			// 第一个点相对基点、其余各点相对前一点的差分
			for(int i=1;i<lstP.size();i++)
			{
				if(i==1)
				{
					if(CldShapeCoords.toLongLatitude(lstP.get(i)) != null)
					{
						int disX = (int)(CldShapeCoords.toLongLatitude(lstP.get(i)).getX()-base.getX());
						int disY = (int)(CldShapeCoords.toLongLatitude(lstP.get(i)).getY()-base.getY());
						sBuilder.addXDiff(disX);
						sBuilder.addYDiff(disY);
					}
				}else{
					if(CldShapeCoords.toLongLatitude(lstP.get(i)) != null && CldShapeCoords.toLongLatitude(lstP.get(i-1)) != null)
					{
						// For points after the first, both converted coordinates are truncated
						// before they are subtracted. For point 1, the difference is taken from
						// the converted value and the int base, and then truncated.
						int disX = (int)(CldShapeCoords.toLongLatitude(lstP.get(i)).getX()-(int)CldShapeCoords.toLongLatitude(lstP.get(i - 1)).getX());
						int disY = (int)(CldShapeCoords.toLongLatitude(lstP.get(i)).getY()-(int)CldShapeCoords.toLongLatitude(lstP.get(i-1)).getY());
						sBuilder.addXDiff(disX);
						sBuilder.addYDiff(disY);
					}
				}
			}
			
			GeoShape shape = sBuilder.build();
			builder.setShape(shape);
		}

		builder.setStart(start);
		builder.setCount(count);

		SortRule.Builder sortBuilder = Common.SortRule.newBuilder();
		sortBuilder.setType(type);
		SortRule rule = sortBuilder.build();
		builder.setSortRule(rule);

		builder.setDetailLevel(detailLevel);
		builder.setFrom(from);
		builder.setUserid(getUserId());
		builder.setApp(getAppParm());
		openBaiduData(builder);

		SearchParam param = builder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "searchArea\n" + errRes.url);
		CldLog.i("pb", "searchArea\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "searchArea", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 查询公交线路Poi
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param distId
	 *            行政区ID如果有代表行政区查询；如果没有，代表矩形区域查询
	 * @param ldPoint
	 *            矩形区域左下角坐标;distId没有有效值才传递
	 * @param ruPoint
	 *            矩形区域右上角坐标;distId没有有效值才传递
	 * @param centerPoint
	 *            中心点
	 * @param start
	 *            返回记录的起始编号
	 * @param count
	 *            返回记录的个数
	 * @param type
	 *            排序规则
	 * @param from
	 *            请求来源
	 * @return
	 */
	public static CldSapReturn searchBusInfor(String keyWord, String distId, CldShapeCoords ldPoint,
			CldShapeCoords ruPoint, CldShapeCoords centerPoint, int start, int count, SortType type, SearchFrom from) {
		CldSapReturn errRes = new CldSapReturn();
		SearchParam.Builder builder = SearchParam.newBuilder();
		// The "bus" database with a BASIC_QUERY searches transit lines by keyword. The
		// district-or-bounds choice works as in searchByKeyword.
		builder.setDb("bus");
		builder.setQueryType(QueryType.BASIC_QUERY);
		if (!TextUtils.isEmpty(keyWord)) {
			builder.setKeyword(keyWord);
		}

		// 指定行政区
		if (!TextUtils.isEmpty(distId)) {
			builder.setCity("" + distId); 
		} else {
			if (ldPoint != null && ruPoint != null) {
				GeoPoint.Builder lBuilder = Common.GeoPoint.newBuilder();
				lBuilder.setX((int) ldPoint.getX());
				lBuilder.setY((int) ldPoint.getY());
				GeoPoint lPoint = lBuilder.build();
				GeoPoint.Builder rBuilder = Common.GeoPoint.newBuilder();
				rBuilder.setX((int) ruPoint.getX());
				rBuilder.setY((int) ruPoint.getY());
				GeoPoint rPoint = rBuilder.build();
				builder.addBounds(0, lPoint);
				builder.addBounds(1, rPoint);
			}
		}
		
		// There is no null check here, so centerPoint must be non-null for this method, unlike
		// searchByKeyword.
		GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
		cBuilder.setX((int) centerPoint.getX());
		cBuilder.setY((int) centerPoint.getY());
		GeoPoint center = cBuilder.build();
		builder.setCenter(center);
		
		builder.setStart(start);
		builder.setCount(count);

		SortRule.Builder sortBuilder = Common.SortRule.newBuilder();
		sortBuilder.setType(type);
		SortRule rule = sortBuilder.build();
		builder.setSortRule(rule);
		builder.setFrom(from);
		builder.setUserid(getUserId());
		builder.setApp(getAppParm());
		openBaiduData(builder);

		SearchParam param = builder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "searchBusInfor\n" + errRes.url);
		CldLog.i("pb", "searchBusInfor\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "searchBusInfor", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 获取公交线路详细信息
	 * 
	 * @param kcode
	 *            kcode
	 * @param from
	 *            请求来源
	 * @return
	 */
	public static CldSapReturn getBusLineDetail(String kcode, SearchFrom from) {
		CldSapReturn errRes = new CldSapReturn();

		SearchParam.Builder builder = SearchParam.newBuilder();
		// The same ID lookup as getPoiDetail, but against the "busline" database with verbose
		// detail.
		builder.setDb("busline");
		builder.setQueryType(QueryType.ID_QUERY);
		if (!TextUtils.isEmpty(kcode)) {
			builder.setKeyword(kcode);
		}
		builder.setDetailLevel(DetailLevel.DETAIL_VERBOSE);
		builder.setFrom(from);
		builder.setUserid(getUserId());
		builder.setApp(getAppParm());
		openBaiduData(builder);

		SearchParam param = builder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getPoiDetail\n" + errRes.url);
		CldLog.i("pb", "getPoiDetail\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getBusLineDetail", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/***
	 * 线路缓冲区查询Poi
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param category
	 *            要查询的分类
	 * @param baseP
	 *            路线基点
	 * @param lstP
	 * 			   路线形状点列表
	 * @param range
	 *            范围
	 * @param start
	 *            返回记录的起始编号
	 * @param count
	 *            返回记录的个数
	 * @param detailLevel
	 *            搜索数据的详细程度枚举
	 * @param type
	 *            排序规则
	 * @param from
	 *            请求来源
	 * @param dir
	 *            查询方向
	 * @param centerPoint
	 *            中心点
	 * @return
	 */
	public static CldSapReturn searchLine(String keyWord, List<String> category, CldShapeCoords baseP,
			List<CldShapeCoords> lstP, int range, int start,
			int count, DetailLevel detailLevel, SortType type, SearchFrom from, QueryDirection dir, CldShapeCoords centerPoint) {
		CldSapReturn errRes = new CldSapReturn();
		SearchParam.Builder builder = SearchParam.newBuilder();
		builder.setDb("poi");
		// LINE_BUFFER_QUERY sends the route as a base point plus offsets, encoded in the same way
		// as in searchArea. The range and the direction give the buffer around it.
		builder.setQueryType(QueryType.LINE_BUFFER_QUERY);
		if (!TextUtils.isEmpty(keyWord)) {
			builder.setKeyword(keyWord);
		}
		
		if (category != null && category.size() > 0) {
			String cg = "";
			for (int i = 0; i < category.size(); i++) {
				if (!TextUtils.isEmpty(category.get(i))) {
					if (i == 0) {
						cg = category.get(i);
					} else {
						cg = cg + "|" + category.get(i);
					}
				}
			}
			builder.setCategory(cg);
		}
		
		if (centerPoint != null) {
			GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
			cBuilder.setX((int) centerPoint.getX());
			cBuilder.setY((int) centerPoint.getY());
			GeoPoint center = cBuilder.build();
			builder.setCenter(center);
		}
		
		if (baseP != null && lstP != null && lstP.size() > 0) {

			GeoPoint.Builder bBuilder = Common.GeoPoint.newBuilder();
			bBuilder.setX((int) baseP.getX());
			bBuilder.setY((int) baseP.getY());
			GeoPoint base = bBuilder.build();
			
			GeoShape.Builder sBuilder = Common.GeoShape.newBuilder();
			sBuilder.setBase(base);
			
			// 第一个点相对基点、其余各点相对前一点的差分
			for(int i=1;i<lstP.size();i++)
			{
				if(i==1)
				{
					if(CldShapeCoords.toLongLatitude(lstP.get(i)) != null)
					{
						int disX = (int)(CldShapeCoords.toLongLatitude(lstP.get(i)).getX()-base.getX());
						int disY = (int)(CldShapeCoords.toLongLatitude(lstP.get(i)).getY()-base.getY());
						sBuilder.addXDiff(disX);
						sBuilder.addYDiff(disY);
					}
				}else{
					if(CldShapeCoords.toLongLatitude(lstP.get(i)) != null && CldShapeCoords.toLongLatitude(lstP.get(i-1)) != null)
					{
						int disX = (int)(CldShapeCoords.toLongLatitude(lstP.get(i)).getX()-(int)CldShapeCoords.toLongLatitude(lstP.get(i - 1)).getX());
						int disY = (int)(CldShapeCoords.toLongLatitude(lstP.get(i)).getY()-(int)CldShapeCoords.toLongLatitude(lstP.get(i-1)).getY());
						sBuilder.addXDiff(disX);
						sBuilder.addYDiff(disY);
					}
				}
			}
			
			GeoShape shape = sBuilder.build();
			builder.setShape(shape);
		}

		if (range != -1) {
			builder.setRange(range);
		}
		// In this method, -1 is the "not given" marker for range, start and count alike. A field
		// left unset is sent at its protobuf default.
		if (start != -1) {
			builder.setStart(start);
		}
		if (count != -1) {
			builder.setCount(count);
		}

		SortRule.Builder sortBuilder = Common.SortRule.newBuilder();
		sortBuilder.setType(type);
		SortRule rule = sortBuilder.build();
		builder.setSortRule(rule);

		builder.setDetailLevel(detailLevel);
		builder.setFrom(from);
		builder.setUserid(getUserId());
		builder.setApp(getAppParm());
		// The direction is set unconditionally, so dir should be non-null. Protobuf builders
		// reject null for message and enum fields.
		builder.setDir(dir);
		openBaiduData(builder);

		SearchParam param = builder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "searchLine\n" + errRes.url);
		CldLog.i("pb", "searchLine\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "searchLine", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 获取推荐的Poi
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param centerPoint
	 *            中心点
	 * @param start
	 *            返回记录的起始编号
	 * @param count
	 *            返回记录的个数
	 * @param from
	 *            请求来源
	 * @return
	 */
	public static CldSapReturn getRecommendPoi(String keyWord, CldShapeCoords centerPoint, int start, int count,
			SearchFrom from) {
		CldSapReturn errRes = new CldSapReturn();
		SearchParam.Builder builder = SearchParam.newBuilder();
		builder.setDb("poi");
		// A POI_RECOMMEND query. centerPoint is dereferenced without a check, so it must be
		// non-null.
		builder.setQueryType(QueryType.POI_RECOMMEND);
		if (!TextUtils.isEmpty(keyWord)) {
			builder.setKeyword(keyWord);
		}

		GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
		cBuilder.setX((int) centerPoint.getX());
		cBuilder.setY((int) centerPoint.getY());
		GeoPoint cPoint = cBuilder.build();
		builder.setCenter(cPoint);

		builder.setStart(start);
		builder.setCount(count);
		builder.setFrom(from);
		builder.setUserid(getUserId());
		builder.setApp(getAppParm());
		openBaiduData(builder);

		SearchParam param = builder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "search";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getRecommendPoi\n" + errRes.url);
		CldLog.i("pb", "getRecommendPoi\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getRecommendPoi", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 获取地图搜索关键字输入提示功能
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param distId
	 *            行政区ID如果有代表行政区查询；如果没有，代表矩形区域查询
	 * @param ldPoint
	 *            矩形区域左下角坐标
	 * @param ruPoint
	 *            矩形区域右上角坐标
	 * @param centerPoint
	 *            中心点坐标
	 * @return
	 */
	public static CldSapReturn getInputSuggest(String keyWord, int distId, CldShapeCoords ldPoint,
			CldShapeCoords ruPoint, CldShapeCoords centerPoint) {
		CldSapReturn errRes = new CldSapReturn();
		SuggestParam.Builder sBuilder = SuggestParam.newBuilder();

		if (!TextUtils.isEmpty(keyWord)) {
			sBuilder.setKeyword(keyWord);
		}

		// Here the district is an int, and only positive values count as a district (adcode). Zero
		// or a negative value falls back to bounds, and those are sent only when both corners are
		// given.
		if (distId > 0) {
			sBuilder.setAdcode(distId);
		} else {
			if (ldPoint != null && ruPoint != null) {
				GeoPoint.Builder lBuilder = Common.GeoPoint.newBuilder();
				lBuilder.setX((int) ldPoint.getX());
				lBuilder.setY((int) ldPoint.getY());
				GeoPoint lPoint = lBuilder.build();
				GeoPoint.Builder rBuilder = Common.GeoPoint.newBuilder();
				rBuilder.setX((int) ruPoint.getX());
				rBuilder.setY((int) ruPoint.getY());
				GeoPoint rPoint = rBuilder.build();
				sBuilder.addBounds(0, lPoint);
				sBuilder.addBounds(1, rPoint);
			}
		}
		// The center is optional in suggest requests and is sent independently of the
		// district-or-bounds choice.
		if (centerPoint != null) {
			GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
			cBuilder.setX((int) centerPoint.getX());
			cBuilder.setY((int) centerPoint.getY());
			GeoPoint cP = cBuilder.build();
			sBuilder.setCenter(cP);
		}

		sBuilder.setUserid(getUserId());
		sBuilder.setApp(getAppParm());

		// The fully qualified name is needed only because of the imports. Suggest requests go to
		// the "suggest" endpoint instead of "search".
		com.belbetra.ols.search.bean.Suggest.SuggestParam param = sBuilder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "suggest";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getInputSuggest\n" + errRes.url);
		CldLog.i("pb", "getInputSuggest\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getInputSuggest", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 获取公交搜索关键字输入提示功能
	 * 
	 * @param keyWord
	 *            查询关键字
	 * @param distId
	 *            行政区ID如果有代表行政区查询；如果没有，代表矩形区域查询
	 * @param ldPoint
	 *            矩形区域左下角坐标
	 * @param ruPoint
	 *            矩形区域右上角坐标
	 * @param centerPoint
	 *            中心点坐标
	 * @return
	 */
	public static CldSapReturn getInputSuggestBus(String keyWord, int distId, CldShapeCoords ldPoint,
			CldShapeCoords ruPoint, CldShapeCoords centerPoint) {
		CldSapReturn errRes = new CldSapReturn();
		SuggestParam.Builder sBuilder = SuggestParam.newBuilder();
		// This is the only difference from getInputSuggest: the bus suggestions select the "bus"
		// database, while the map version leaves db unset.
		sBuilder.setDb("bus");

		if (!TextUtils.isEmpty(keyWord)) {
			sBuilder.setKeyword(keyWord);
		}

		if (distId > 0) {
			sBuilder.setAdcode(distId);
		} else {
			if (ldPoint != null && ruPoint != null) {
				GeoPoint.Builder lBuilder = Common.GeoPoint.newBuilder();
				lBuilder.setX((int) ldPoint.getX());
				lBuilder.setY((int) ldPoint.getY());
				GeoPoint lPoint = lBuilder.build();
				GeoPoint.Builder rBuilder = Common.GeoPoint.newBuilder();
				rBuilder.setX((int) ruPoint.getX());
				rBuilder.setY((int) ruPoint.getY());
				GeoPoint rPoint = rBuilder.build();
				sBuilder.addBounds(0, lPoint);
				sBuilder.addBounds(1, rPoint);
			}
		}
		if (centerPoint != null) {
			GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
			cBuilder.setX((int) centerPoint.getX());
			cBuilder.setY((int) centerPoint.getY());
			GeoPoint cP = cBuilder.build();
			sBuilder.setCenter(cP);
		}

		sBuilder.setUserid(getUserId());
		sBuilder.setApp(getAppParm());

		com.belbetra.ols.search.bean.Suggest.SuggestParam param = sBuilder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "suggest";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getInputSuggestBus\n" + errRes.url);
		CldLog.i("pb", "getInputSuggestBus\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getInputSuggestBus", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 获取当前位置的关键字热点
	 * 
	 * @param centerPoint
	 *            中心点坐标
	 * @param count
	 *            返回记录的个数
	 * @param isCategory
	 *            是否取分类热点
	 * @return
	 */
	public static CldSapReturn getNearHotQuery(CldShapeCoords centerPoint, int count, boolean isCategory) {
		CldSapReturn errRes = new CldSapReturn();
		HotQueryParam.Builder sBuilder = HotQueryParam.newBuilder();

		// centerPoint is required, because it is dereferenced without a check. The point goes into
		// the p field of the hot-query message.
		GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
		cBuilder.setX((int) centerPoint.getX());
		cBuilder.setY((int) centerPoint.getY());
		GeoPoint cP = cBuilder.build();
		sBuilder.setP(cP);

		sBuilder.setCount(count);

		// With isCategory set, the request asks for category hot spots rather than keyword hot
		// spots.
		sBuilder.setIsCategory(isCategory);

		sBuilder.setUserid(getUserId());
		sBuilder.setApp(getAppParm());

		com.belbetra.ols.search.bean.HotQuery.HotQueryParam param = sBuilder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "hot_query";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getNearHotQuery\n" + errRes.url);
		CldLog.i("pb", "getNearHotQuery\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getPoiDetail", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}

	/**
	 * 获取单点的地址
	 * @param centerPoint 中心点
	 * @return
	 */
	public static CldSapReturn getSinglePointAddress(CldShapeCoords centerPoint) {
		// A reverse geocoding request for one point, posted to the "rgeo" endpoint. Address output
		// is always requested here, and pn is set to 1.
		CldSapReturn errRes = new CldSapReturn();
		RGeoParam.Builder sBuilder = RGeoParam.newBuilder();

		GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
		cBuilder.setX((int) centerPoint.getX());
		cBuilder.setY((int) centerPoint.getY());
		GeoPoint cP = cBuilder.build();
		sBuilder.addP(cP);
		
		sBuilder.setPn(1);

		sBuilder.setShowAddress(true);

		sBuilder.setUserid(getUserId());
		sBuilder.setApp(getAppParm());

		com.belbetra.ols.search.bean.Geo.RGeoParam param = sBuilder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "rgeo";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getSinglePointAddress\n" + errRes.url);
		CldLog.i("pb", "getSinglePointAddress\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getNearHotQuery", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}
	
	/**
	 * 获取单点的行政区
	 * @param centerPoint 中心点
	 * @param isShowAddr 是否显示地址
	 * @return
	 */
	public static CldSapReturn getPointDistrict(CldShapeCoords centerPoint,boolean isShowAddr) {
		// The same request as getSinglePointAddress, except that pn is 0 and the caller decides
		// whether the address is shown.
		CldSapReturn errRes = new CldSapReturn();
		RGeoParam.Builder sBuilder = RGeoParam.newBuilder();

		GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
		cBuilder.setX((int) centerPoint.getX());
		cBuilder.setY((int) centerPoint.getY());
		GeoPoint cP = cBuilder.build();
		sBuilder.addP(cP);
		
		sBuilder.setPn(0);

		sBuilder.setShowAddress(isShowAddr);

		sBuilder.setUserid(getUserId());
		sBuilder.setApp(getAppParm());

		com.belbetra.ols.search.bean.Geo.RGeoParam param = sBuilder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "rgeo";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getPointDistrict\n" + errRes.url);
		CldLog.i("pb", "getPointDistrict\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getPointDistrict", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}
	
	/**
	 * 获取矩形范围内的地址信息
	 * @param leftDownPoint 左下角点
	 * @param upRightPoint 右上角点
	 * @return
	 */
	public static CldSapReturn getRgeoInfoByBounds(CldShapeCoords leftDownPoint,CldShapeCoords upRightPoint) {
		CldSapReturn errRes = new CldSapReturn();
		RGeoParam.Builder sBuilder = RGeoParam.newBuilder();
		// RGEO_BOUNDS makes the two points below be read as corners rather than as separate points
		// to look up.
		sBuilder.setPointType(RGeoType.RGEO_BOUNDS);
		
		GeoPoint.Builder cBuilder = Common.GeoPoint.newBuilder();
		cBuilder.setX((int) leftDownPoint.getX());
		cBuilder.setY((int) leftDownPoint.getY());
		GeoPoint cP1 = cBuilder.build();
		sBuilder.addP(cP1);
		
		// The point builder is reused for the second corner. cP1 was already built, and a built
		// protobuf message does not change when its builder is later modified, so the two points
		// stay distinct.
		cBuilder.setX((int) upRightPoint.getX());
		cBuilder.setY((int) upRightPoint.getY());
		GeoPoint cP2 = cBuilder.build();
		sBuilder.addP(cP2);
		
		
		sBuilder.setPn(0);

		sBuilder.setShowAddress(true);

		sBuilder.setUserid(getUserId());
		sBuilder.setApp(getAppParm());

		com.belbetra.ols.search.bean.Geo.RGeoParam param = sBuilder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "rgeo";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "getRgeoInfoByBounds\n" + errRes.url);
		CldLog.i("pb", "getRgeoInfoByBounds\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "getRgeoInfoByBounds", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}
	
	/**
	 * 地址编码查询
	 * 
	 * @param address
	 * @param city
	 * @param restricted
	 * @return
	 */
	public static CldSapReturn geocode(String address, String city,boolean restricted) {
		// Forward geocoding of an address string, optionally restricted to a city. Unlike every
		// other request here, no user id is set. The address and city must be non-null, because
		// protobuf setters reject null.
		CldSapReturn errRes = new CldSapReturn();
		GeoParam.Builder sBuilder = GeoParam.newBuilder();
		sBuilder.setAddress(address);
		sBuilder.setCity(city);
		sBuilder.setRestricted(restricted);
		sBuilder.setApp(getAppParm());

		com.belbetra.ols.search.bean.Geo.GeoParam param = sBuilder.build();
		errRes.url = CldSapUtil.getNaviSvrSearch() + "geo";
		errRes.bytePost = getPBArray(param.toByteArray());
		CldLog.i("pb", "geocode\n" + errRes.url);
		CldLog.i("pb", "geocode\n" + param.toString());
		if(CldOlsEnv.getInstance().isTestVersion()){
			CldLog.logToFile(logParamPath + "param.txt", "geocode", true);
			CldLog.logToFile(logParamPath + "param.txt", param.toString(), false);
		}
		return errRes;
	}
	
	/**
	 * 获取设置post参数的编码
	 * 
	 * @param pbArray
	 *            pb
	 * @return byte
	 */
	public static byte[] getPBArray(byte[] pbArray) {
		byte[] bytePost = null;
		try
		{
			// Decoding and re-encoding as ISO-8859-1 maps each of the 256 byte values to one
			// character and back. The result is therefore a byte-for-byte copy of the input, and
			// no text encoding is applied.
			bytePost = new String(pbArray, "iso8859_1").getBytes("iso8859_1");
			// Log builds also dump the bytes into pbPath. The file name is built from the server
			// time, which is given in seconds and scaled to milliseconds for Date.
			if(CldSapUtil.isOlsLogVer()){
				File freeDir = new File(pbPath);
				if (!freeDir.exists()) {
					freeDir.mkdirs();
				}
				
				Date date = new Date();
				date.setTime(CldKAccountAPI.getInstance().getSvrTime()*1000L);
				// "hh" is the 12-hour clock with no AM/PM marker. Requests made in the same
				// second, or twelve hours apart to the second, map to the same name, and an
				// existing file is never overwritten.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				String str_date = sdf.format(date);
				File file = new File(pbPath + str_date + ".dat");
				if(!file.exists()) {
					try 
					{
						// Any failure while creating or writing the dump is swallowed, so logging
						// never affects the returned bytes.
						file.createNewFile();
						FileOutputStream outStream = new FileOutputStream( file );
						DataOutputStream out = new DataOutputStream(outStream);
						out.write(bytePost);
						out.close();
					} catch (Exception e) {
					}
					
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			// This path returns null only if the JVM lacks ISO-8859-1. Callers would then post a
			// null body.
			e.printStackTrace();
		}
		return bytePost;
	}

	/**
	 * 拼接app参数
	 * 
	 * @return
	 */
	private static String getAppParm() {
		// Joins app name, app type, product version and cid with "|". For example, the values
		// "nav", "1", "2.0" and "7" give "nav|1|2.0|7".
		return CldOlsEnv.getInstance().getAppName() + "|" + CldOlsEnv.getInstance().getApptype() + "|"
				+ CldOlsEnv.getInstance().getProver() + "|" + CldOlsEnv.getInstance().getCid();
	}

	/**
	 * 获取userID
	 * 
	 * @return
	 */
	@SuppressWarnings("static-access")
	private static String getUserId() {
		// A kuid of zero or less is treated as absent, and only the duid is sent. Otherwise both
		// are sent as "duid|kuid". For example, duid 12 with kuid 34 gives "12|34", and with kuid
		// 0 gives "12".
		if (CldDalKAccount.getInstance().getKuid() <= 0) {
			return CldDalKAccount.getInstance().getDuid() + "";
		}
		return CldDalKAccount.getInstance().getDuid() + "|" + CldDalKAccount.getInstance().getKuid();
	}
}
