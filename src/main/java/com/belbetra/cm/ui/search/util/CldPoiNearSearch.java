/*
 * Runs nearby POI searches through one shared instance, wrapping the map API's near search with a
 * page cache of POIs. searchNearby resets the per-search flags, adjusts the option's page size,
 * and first tries to answer from cachePois; on a miss it arms a 20-second timeout and queries the
 * map API, by offset when the cache already holds part of the page. The API callback posts its
 * POIs to MultiCallBackHandler, which appends them to the cache and calls getData. getData waits
 * until both the cloud and the Baidu flags are set, then hands the page to the registered
 * listener.
 */
package com.belbetra.cm.ui.search.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

public class CldPoiNearSearch {

	/**
	 * Created lazily on the first getInstance call and reused for every later search.
	 */
	private static CldPoiNearSearch mCldNearSearch;

	public static CldPoiNearSearch getInstance() {
		if (mCldNearSearch == null) {
			mCldNearSearch = new CldPoiNearSearch();
		}
		return mCldNearSearch;
	}

	private CldOnPoiSearchResultListener poiSearchListner = null;

	private MultiCallBackHandler backHandler;

	/**
	 * The result's preferredIndex plus one, or -1 after a null result or a reset in init.
	 */
	private int preferredCount = -1;

	public static final int PAGE_CAPACITY_CLD = 50;// 每页的数量
	public static final int PAGE_CAPACITY_BD = 50;// 百度每页的数量

	public static final int MESSAGE_ID_SCHFINISHED_CLD = 4;// 车猫
	public static final int MESSAGE_ID_SCHFINISHED_BD = 5;// 百度
	public static final int MESSAGE_ID_TIMEOUT = 3;

	private boolean isBdSearchFinished = false;

	private boolean isCldSearchFinished = false;

	/**
	 * When true, the handler appends incoming POIs to cachePois and getData delivers a page slice
	 * cut from the cache instead of the raw result.
	 */
	private boolean addResult2Cache = false;
	private int mErrorCode = 0;
	private int pageNum = 0;
	/**
	 * With isOffsetEnable set, searchNearby passes start and count to the map API instead of
	 * letting it page by itself; getCacheData(option) sets all three before each query.
	 */
	private boolean isOffsetEnable = false;
	private int start = 0;
	private int count = 0;

	/**
	 * Cached POI count divided by the page size, rounded: 45 cached POIs at 10 per page give 4.5 +
	 * 0.5, truncated to 5.
	 */
	private int maxCachePage = 0;// 四维的缓存到第几页时已无数据

	private boolean hasMoreData = true;// 云端搜索出来是否可能有更多的数据,TRUE是可能有更多的数据,FALSE不可能

	public CldSearchResult getSearchResult() {
		return poiNearSearch.getSearchResult();
	}

	public CldPoiNearSearchOption getPoiNearbySearchOption() {
		return poiNearSearch.getNearSearchOption();
	}

	public SearchType getCurrentSearchType() {
		return poiNearSearch.getCurrentSearchType();
	}

	public int getPageNum() {
		return pageNum;
	}

	public CldOnPoiSearchResultListener getPoiSearchListner() {
		return poiNearSearch.getPoiSearchListner();
	}

	// 用于缓存四维数据的
	private List<CldSearchSpec.CldPoiInfo> cachePois = new ArrayList<CldSearchSpec.CldPoiInfo>();

	public void setPoiSearchListner(CldOnPoiSearchResultListener listner) {
		this.poiSearchListner = listner;
	}

	private class MyOnPoiSearchResultListener implements
			CldOnPoiSearchResultListener {

		@Override
		public void onGetPoiSearchResult(int errorCode,
				CldSearchResult searchResult) {
			if (searchResult != null) {
				preferredCount = searchResult.preferredIndex + 1;
			} else {
				preferredCount = -1;
			}
			// Counts callbacks since the last page-0 request; once it passes 2 the handler stops
			// caching and shows results directly.
			tagRequestTime++;
			mErrorCode = errorCode;
			Message msg = backHandler.obtainMessage();
			msg.what = MESSAGE_ID_SCHFINISHED_CLD;
			msg.obj = searchResult != null ? searchResult.pois : null;
			msg.sendToTarget();
			poiResult = searchResult;
		}
	}

	/**
	 * 累计已返回的搜索结果数量
	 */
	private int firstPageCount = 0;

	/**
	 * Before the first callback this falls back to the wrapped search's own total.
	 */
	public int getTotalCount() {
		if (poiResult == null) {
			return poiNearSearch.getTotalCount();
		}
		return poiResult.getTotalPoiNum();
	}

	public int getPageCapacity() {
		return pageCapacity;
	}

	private int pageCapacity = -1;
	private CldSearchResult poiResult = null;

	public int getPreferredCount() {
		return preferredCount;
	}

	public String getKey() {
		CldPoiNearSearchOption nearSearchOption = poiNearSearch
				.getNearSearchOption();
		if (nearSearchOption != null) {
			return nearSearchOption.keyword;
		} else {
			return "";
		}
	}

	/** 车猫搜索对象 **/
	private com.belbetra.mapapi.search.poi.CldPoiNearSearch poiNearSearch = com.belbetra.mapapi.search.poi.CldPoiNearSearch
			.newInstance();

	/** 关键字 **/
	private String keyword;

	private MyOnPoiSearchResultListener myOnPoiSearchResultListener;

	public void searchNearby(CldPoiNearSearchOption paramAbsSearchOption) {
		init();
		CldPoiNearSearchOption option = (CldPoiNearSearchOption) getOption(paramAbsSearchOption);
		// Also returns true for a null option, whose empty result getOption has already reported
		// with code -1, so no query starts.
		if (getCacheData(option)) {
			return;
		}

		setTimeOut();
		isBdSearchFinished = true;// 暂时没有百度搜索
		if (isOffsetEnable) {
			poiNearSearch.searchNearby(option, start, count);
		} else {
			poiNearSearch.searchNearby(option);
		}
	}

	/**
	 * 检查option
	 * 
	 * 若没有, 返回空的结果
	 * 
	 * 若有, 记录页码和关键字, 设定百度开关及每页的数量
	 * 
	 * @param option 搜索条件
	 */
	private AbsSearchOption getOption(AbsSearchOption option) {
		// A null option gets an empty result with error code -1, and the null return makes
		// searchNearby stop.
		if (option == null) {
			if (poiSearchListner != null) {
				poiSearchListner.onGetPoiSearchResult(-1,
						new CldSearchResult());
			}
			return option;
		}
		this.pageNum = option.pageNum;
		this.keyword = option.keyword;

		// 百度开关
		int bdSwitch = CldKConfigAPI.getInstance().getSvrSwitch(1018);
		if (bdSwitch == 0 || bdSwitch == 2) {
			// 关闭
			CldKConfigAPI.getInstance().setUseBaiduData(false);
		} else {
			// 开启
			CldKConfigAPI.getInstance().setUseBaiduData(true);
		}
		// A page-0 request starts a fresh search, so the cache, the offset counter, the page limit
		// and the request counter all restart.
		if (option.pageNum == 0) {// 每次刷新都会有一次查询, 清空缓存数据
			this.cachePois.clear();
			this.firstPageCount = 0;
			// The first page size seen is kept, and later page-0 sizes replace it unless they
			// equal PAGE_CAPACITY_BD.
			if (pageCapacity == -1 || option.pageCapacity != PAGE_CAPACITY_BD) {
				pageCapacity = option.pageCapacity;
			}

			if (CldPoiSearch.getInstance().isBdSwitchOpen()) {
				option.pageCapacity = PAGE_CAPACITY_BD;
			}
			maxCachePage = 0;
			tagRequestTime = 0;
		} else if (pageCapacity > 0 && option.pageCapacity != pageCapacity) {
			option.pageCapacity = pageCapacity;
		} else {
			pageCapacity = option.pageCapacity;// 记录每页的数量
		}
		return option;
	}

	private static final int TIME_OUT = 20 * 1000;

	/**
	 * Any earlier timeout message is removed first, so only the newest search can time out.
	 */
	private void setTimeOut() {
		backHandler.removeMessages(MESSAGE_ID_TIMEOUT);
		Message message = backHandler.obtainMessage();
		message.what = MESSAGE_ID_TIMEOUT;
		backHandler.sendMessageDelayed(message, TIME_OUT);
	}

	/**
	 * 初始化状态变量的
	 */
	private void init() {
		// The callback is registered with the wrapped search only once, since init runs before
		// every search.
		if (myOnPoiSearchResultListener == null) {
			myOnPoiSearchResultListener = new MyOnPoiSearchResultListener();
			poiNearSearch.setOnPoiSearchListner(myOnPoiSearchResultListener);
		}

		preferredCount = -1;
		this.isBdSearchFinished = false;
		this.isCldSearchFinished = false;
		this.dataCountCld = 0;
		if (backHandler == null) {
			backHandler = new MultiCallBackHandler();
		}
	}

	/**
	 * 系统查询完成后, 调用此方法
	 */
	private void getData() {
		// Both flags must be set; the timeout case sets both, so a silent search still reaches the
		// listener after 20 seconds.
		if (isCldSearchFinished && isBdSearchFinished) {
			backHandler.removeMessages(MESSAGE_ID_TIMEOUT);

			if (pageNum == 0) {
				maxCachePage = (int) (1.0f * cachePois.size() / pageCapacity + 0.5);
				if (poiResult != null) {
					int totalPoiNum = poiResult.getTotalPoiNum();
					if (totalPoiNum > 0) {
						// The cloud count from the first page is replaced by what was cached: a
						// total of 120 with 50 cloud POIs and 50 cached stays 120.
						poiResult
								.setTotalPoiNum(totalPoiNum - dataCountCld + cachePois.size());
					} else {
						poiResult.setTotalPoiNum(cachePois.size());
					}
				}
			}

			if (this.poiSearchListner != null) {

				// Cache mode advances the page through getCacheData(pageNum, true), which serves a
				// short final page.
				if (addResult2Cache) {
					getCacheData(pageNum, true);
				} else {
					poiSearchListner.onGetPoiSearchResult(mErrorCode,
							this.poiResult);
				}
			}
		}
	}

	/**
	 * 
	 * @param option
	 *            搜索条件
	 * @return 获取四维缓存 true操作完成, false 需要重新获取四维搜索
	 */
	private boolean getCacheData(AbsSearchOption option) {
		if (option == null) {
			return true;
		}

		isOffsetEnable = false;
		start = 0;
		count = 0;

		// Result 0 means the page was served from the cache, a positive number is how many POIs
		// the page still lacks, and -1 means nothing usable is cached.
		int result = getCacheData(option.pageNum, false);

		if (result == 0) {// 有从缓存获取数据
			return true;
		} else {
			pageNum = option.pageNum;
			addResult2Cache = false;
			// A shortfall equal to a whole page means the cache ends exactly on a page boundary,
			// so it is handled like an empty cache and counted as one more request.
			if (result == pageCapacity) {// 上次缓存最后一个请求刚好有结果
				result = -1;
				tagRequestTime++;
			}

			if (result > 0) {// 有缓存, 根据缓存的最后一页数量得出要page_size并计算后台offset、count
				option.pageCapacity = pageCapacity;
				// With 10 per page this asks for page 50 / 10 = 5, and the real range comes from
				// start and count.
				option.pageNum = PAGE_CAPACITY_CLD / pageCapacity;// 请求到第几页
				addResult2Cache = true;
				isOffsetEnable = true;
				start = firstPageCount;
				count = result;
			} else {// 无缓存
				isOffsetEnable = true;
				// Offset skips pages the cache lacks: 20 POIs returned so far, page 3, 20 cached
				// and 10 per page give start 20 + (3 - 2) * 10 = 30.
				start = firstPageCount
						+ (pageNum - cachePois.size() / pageCapacity)
						* pageCapacity;
				count = pageCapacity;
			}
			if (option.pageNum == 0) {
				addResult2Cache = true;
			}
		}
		return false;
	}

	/**
	 * 标记请求次数，超过两次将直接返回结果展示给用户
	 */
	private int tagRequestTime = 0;

	private int dataCountCld = 0;// 四维搜索的数量

	/**
	 * 呈现从第page页开始呈现的缓存数据, 并更新页码, 如果有前进到下一页, 需传递true;
	 * 
	 * 如果无缓存数据但可能还有, 可以进行搜索
	 * 
	 * 如果无缓存数据, 但已经没更多的可能, 发出通知要显示到最后一页, 返回valueDone, 以便停止查询.
	 * 
	 * @param page
	 * @param willPageDown
	 *            是否要将页码移动到下一页
	 * @return 获取缓存
	 * 
	 *         如果返回valueUndo表示没有获取到数据, 需要重新获取
	 * 
	 *         如果返回valueDone表示获取到数据并显示到界面
	 * 
	 *         如果返回大于0的数, 表示当前页缺少的数据数量, 需要补充获取
	 */
	private int getCacheData(int page, boolean willPageDown) {
		int valueUndo = -1;
		int valueDone = 0;
		// Page 0 counts only when paging down from getData; a fresh page-0 request or a negative
		// page never comes from the cache.
		if (page <= 0 && !(willPageDown && page == 0)) {
			return valueUndo;
		}
		// For page 2 at 10 per page the slice covers indexes 20 to 29.
		int keyFrom = page * pageCapacity;
		int keyTo = (page + 1) * pageCapacity;
		if (cachePois == null) {
			return valueUndo;
		}
		int curDataCount = cachePois.size();
		if (poiResult == null)
			poiResult = new CldSearchResult();
		// 当前页已有数据， 已到达最大页数
		if (curDataCount >= keyTo || (willPageDown && (curDataCount >= keyFrom)
				&& (curDataCount < keyTo)) || !hasMoreData) {
			// A slice is served if the page is full in cache, if paging down onto a partly filled
			// page, or if the cloud has nothing more, even when empty.
			List<CldSearchSpec.CldPoiInfo> pageList = new ArrayList<CldSearchSpec.CldPoiInfo>();
			for (int i = keyFrom; i < keyTo && i < curDataCount; i++) {
				pageList.add(cachePois.get(i));
			}
			poiResult.pois.clear();
			poiResult.pois.addAll(pageList);
			// Without a listener nothing is shown and the code falls through to the count checks
			// below.
			if (poiSearchListner != null) {// 要显示到界面上
				if (pageList.size() > 0) {// 更新页码
					this.pageNum = page + 1;
				}
				poiSearchListner.onGetPoiSearchResult(this.mErrorCode,
						this.poiResult);
				backHandler.removeMessages(MESSAGE_ID_TIMEOUT);
				return valueDone;
			}
		}
		if (curDataCount >= keyTo) {// 刷新页面时，如果当前页数据已存在则不进行再次搜索
			return valueDone;
		} else if (curDataCount >= keyFrom && curDataCount < keyTo) {
			// With 25 cached POIs, page 2 at 10 per page lacks 30 - 25 = 5.
			return keyTo - curDataCount;
		} else {
			return valueUndo;
		}
	}

	private class MultiCallBackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_ID_SCHFINISHED_CLD:
				List<CldSearchSpec.CldPoiInfo> poiInfos = (List<CldSearchSpec.CldPoiInfo>) msg.obj;
				if (poiInfos == null) {
					poiInfos = new ArrayList<CldSearchSpec.CldPoiInfo>();
				}
				if (poiResult == null) {
					poiResult = new CldSearchResult();
				}
				// A non-empty first page that already reaches the total count means no further
				// page can exist.
				if (pageNum == 0 && poiInfos.size() > 0
						&& poiInfos.size() >= getTotalCount()) {
					hasMoreData = false;
				} else {
					hasMoreData = true;
				}
				isCldSearchFinished = true;
				List<CldSearchSpec.CldPoiInfo> tempResult = new ArrayList<CldSearchSpec.CldPoiInfo>();
				tempResult.addAll(poiInfos);
				// After more than two requests the raw POIs go straight to the listener and the
				// page number moves on without touching the cache.
				if (tagRequestTime > 2) {
					if (poiSearchListner != null) {
						if (poiResult != null) {
							poiResult.pois.clear();
							poiResult.pois.addAll(tempResult);
						}
						pageNum++;
						poiSearchListner.onGetPoiSearchResult(mErrorCode,
								poiResult);
						backHandler.removeMessages(MESSAGE_ID_TIMEOUT);
					}
				} else {
					// Running count of returned POIs, used as the server offset for the next
					// query.
					firstPageCount += tempResult.size();
					poiNearSearch.setPageNum(pageNum);
					if (addResult2Cache && msg.obj != null) {
						if (pageNum == 0) {// 仅在第一页的时候做些特处理
							dataCountCld = tempResult.size();
						}
						if (poiResult != null) {
							CldSearchResult result = poiNearSearch
									.getSearchResult();
							// Results of another type, or a first page with a filter menu or a
							// preferred count from 1 to 9, replace the cache instead of extending
							// it.
							if (poiResult.resultType != ProtSearch.SearchResultType.RESULT_SEARCH) {
								cachePois.clear();
								isBdSearchFinished = true;
							}

							CldLog.v("CLDLOG", "preferred count:" + getPreferredCount());
							if (result != null && (result.hasFilterMenu() || (getPreferredCount() > 0 && getPreferredCount()<10)) 
									&& pageNum == 0) {
								// 如果返回结果中带筛选菜单，则只显示车猫数据
								CldLog.v("CLDLOG", "delete bd search data");
								cachePois.clear();
								isBdSearchFinished = true;
							}
						}
						if (pageNum == 0) {
							cachePois.addAll(tempResult);
						} else {
							cachePois.addAll(tempResult);
						}
					}
					getData();
				}
				break;
			case MESSAGE_ID_SCHFINISHED_BD:
				// A Baidu message arriving after the flag is set is ignored, so getData is not run
				// twice for it.
				if (isBdSearchFinished) {
					return;
				}
				isBdSearchFinished = true;
				if (addResult2Cache) {
					Object obj = msg.obj;

				}
				getData();
				break;
			case MESSAGE_ID_TIMEOUT:// 超时
				// Timeout forces both flags so getData delivers whatever poiResult holds.
				isCldSearchFinished = true;
				isBdSearchFinished = true;
				getData();
				break;
			default:
				break;

			}
		}
	}

	/**
	 * 判断百度是否有必要搜索，如点击“回家”时则不搜索
	 */
	private boolean isBdSearchEanble(String keyword) {
		// Returns false for an empty keyword, for any of the fixed keywords listed, or when the
		// keyword contains "导航到".
		if (TextUtils.isEmpty(keyword) || keyword.equals("麻辣小龙虾")
				|| "小龙虾".equals(keyword) || "我的位置".equals(keyword)
				|| "回家".equals(keyword) || "去公司".equals(keyword)
				|| keyword.indexOf("导航到") >= 0) {
			return false;
		}
		return true;
	}
}
