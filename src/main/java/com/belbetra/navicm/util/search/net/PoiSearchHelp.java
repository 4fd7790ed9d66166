/*
 * Runs a keyword search for points of interest over up to two sources, merges and ranks the
 * replies, and hands them to an onSearchCallback on the Handler's thread. init() must come first;
 * startSearch() then resets state, shows a spinner, and either starts the online sources under a
 * 15-second timeout or, without network, the offline Cld search alone. Replies land in allEntities
 * through SearchedFinishedListener; when every expected source has answered, or the timeout fires,
 * MultiCallBackHandler runs sortPoi and filterList and calls back. cashEntities carries entries
 * held back by filterList into the next round.
 */
package com.belbetra.navicm.util.search.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.packages.HPMathAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PoiSearchHelp {
	/**
	 * Search patterns: 0 runs the online sources, 1 the offline Cld search; the value also travels
	 * as arg1 of finish messages and as searchPattern to the callback.
	 */
	public final static int CLD_NET_SEATCH = 0;

	public final static int CLD_NAV_SEATCH = 1;

	/** 搜索超时 **/
	final public static int MESSAGE_ID_TIMEOUT = 3;

	final public static int MESSAGE_ID_SCHFINISHED = 4;

	/**在线搜索初始搜索数量 */
	final public static int MAX_SEARCH_COUNT_ONCE = 50;

	private boolean isInited = false;
	/**百度搜索接口**/
	private BdPoiSearch bdPoiSearch;
	/**凯立德搜索接口**/
	private CldPoiSearch cldPoiSearch;
	
	private onSearchCallback searchCallback = null;
	
	/** 在线搜索结果返回结束标识 */
	private boolean isOnlineSearchFinish = false;

	/** 当前搜索方式 */
	private int currentSearchPattern = CLD_NET_SEATCH;

	private int districtedId;

	/**在线搜索超时标识**/
	private volatile boolean isNetSearchTimeout = false;

	/**百度返回标识**/
	private boolean isBdSearchFinished = false;
	
	/**凯立德返回标识**/
	private boolean isCldSearchFinished = false;
	
	/**
	 * True during a continuation from pullRefreshSearch; the listener then replaces allEntities
	 * instead of appending, and the flag is passed on to the callback.
	 */
	private boolean isPullRefresh = false;
	
	/**
	 * Set by netSearch and cleared by reSearch; on a timeout with no results it makes the helper
	 * report an empty list instead of falling back to offline search.
	 */
	private boolean isNetSearched = false;
	
	private ProgressDialog dialog;
	/**搜索关键字**/
	private String keyword;
	private String cityName;
	private Context context;

	/**所有搜索到的数据**/
	private List<PoiEntity> allEntities = new ArrayList<PoiEntity>();

	/**过滤数据缓存**/
	private List<PoiEntity> cashEntities = new LinkedList<PoiEntity>();
	
	private MultiCallBackHandler backHandler = new MultiCallBackHandler();
	private SearchedFinishedListener schFinishListener = new SearchedFinishedListener();
	
	private final class MultiCallBackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fires 15 s after an online startSearch unless a finish message cancelled it first;
			// partial results are delivered if any exist, otherwise state is reset and either an
			// empty result is reported or the offline search takes over.
			case MESSAGE_ID_TIMEOUT:
				if (currentSearchPattern == CLD_NET_SEATCH) {
					if (allEntities != null && allEntities.size() >0) {
						Message message = backHandler.obtainMessage();
						message.what = MESSAGE_ID_SCHFINISHED;
						message.arg1 = CLD_NET_SEATCH;
						message.obj = allEntities;
						message.sendToTarget();
						if (!isBdSearchFinished) {
							isBdSearchFinished = true;
						}
					} else {
						// Stops the listener from completing the online pair; after the fallback
						// below the pattern is offline, so Cld replies take the listener's other
						// branch.
						isNetSearchTimeout = true;
						if (null != cldPoiSearch) {
							allEntities.clear();
							cashEntities.clear();
							if(isNetSearched) {
								dialog.cancel();
								searchCallback.onSearchedCallback(CLD_NET_SEATCH, allEntities.size(), allEntities, isPullRefresh);
								allEntities.clear();
							} else {
								// Offline fallback: the Cld source reruns with the keyword and
								// district startSearch already set, and its reply arrives through
								// the listener.
								currentSearchPattern = CLD_NAV_SEATCH;
								cldPoiSearch.switchCldPattern(CLD_NAV_SEATCH);
								cldPoiSearch.startSearch();
							}
						}
					}
				}
				break;
			case MESSAGE_ID_SCHFINISHED:
				dialog.cancel();
				int pattern = msg.arg1;
				@SuppressWarnings("unchecked")
				ArrayList<PoiEntity> poiEntities = (ArrayList<PoiEntity>) msg.obj;
				// sortPoi merges this list into cashEntities and ranks it there; filterList then
				// moves the leading part of the cache out for display.
				sortPoi(poiEntities);
				List<PoiEntity> finalLst = filterList(cashEntities);
				searchCallback.onSearchedCallback(pattern, finalLst.size(), finalLst, isPullRefresh);
				// Drops the pending timeout so it cannot fire after results have been delivered.
				backHandler.removeCallbacksAndMessages(null);
				break;
			default:
				break;
			}
		}
	}

	public PoiSearchHelp(Context context, onSearchCallback searchCallback) {
		this.context = context;
		this.searchCallback = searchCallback;
	}
	
	public int getCurrentSearchPattern() {
		return currentSearchPattern;
	}

	public void setCurrentSearchPattern(int currentSearchPattern) {
		this.currentSearchPattern = currentSearchPattern;
	}

	public boolean isOnlineSearchFinish() {
		return isOnlineSearchFinish;
	}

	public void setOnlineSearchFinish(boolean isOnlineSearchFinish) {
		this.isOnlineSearchFinish = isOnlineSearchFinish;
	}
	
	public boolean isInited() {
		return isInited;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public void setDistrictedId(int districtedId) {
		this.districtedId = districtedId;
	}

	public List<PoiEntity> getCrossEntities() {
		return cldPoiSearch.getCrossEntities();
	}

	public int getCrossNum() {
		return cldPoiSearch.getCrossNum();
	}
	
	/**
	 * Must run before any search: definiteSearch, pullRefreshSearch and the cross getters use
	 * cldPoiSearch without a null check. The Bd source is created only while the server switch is
	 * on, and each source is created once and reused.
	 */
	public void init() {
		if (isBdSwitchOpen()) {
			if (bdPoiSearch == null) {
				bdPoiSearch = new BdPoiSearch(context);
				bdPoiSearch.setonSearchedFinishedListener(schFinishListener);
			}
		}
		if (cldPoiSearch == null) {
			cldPoiSearch = new CldPoiSearch();
			cldPoiSearch.setonSearchedFinishedListener(schFinishListener);
		}
		if (bdPoiSearch != null) {
			bdPoiSearch.init();
		}
		if (cldPoiSearch != null) {
			cldPoiSearch.init();
		}
		isInited = true;
	}

	public void unInit() {
		if (bdPoiSearch != null) {
			bdPoiSearch.unUnit();
		}
		if (cldPoiSearch != null) {
			cldPoiSearch.unUnit();
		}
		isInited = false;
	}
	
	private void showDialog() {
		if (null == dialog) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在搜索...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}
	
	/**
	 * Resets every per-search flag and both lists first, so results from an earlier keyword never
	 * mix into this one.
	 */
	public void startSearch() {
		isPullRefresh = false;
		isNetSearchTimeout = false;
		isBdSearchFinished = false;
		isCldSearchFinished = false;
		allEntities.clear();
		cashEntities.clear();
		showDialog();
		if (NaviAppUtil.isNetConnected()) {
			currentSearchPattern = CLD_NET_SEATCH;
			if (isBdSwitchOpen()) {
				// A skipped Bd source is marked finished up front so the Cld reply alone completes
				// the online pair.
				if (bdPoiSearch != null && isBdSearchEanble(keyword)) {
					bdPoiSearch.setCityName(cityName);
					bdPoiSearch.setKeyword(keyword);
					bdPoiSearch.startSearch();
				} else {
					isBdSearchFinished = true;
				}
			} else {
				isBdSearchFinished = true;
			}

			if (null != cldPoiSearch) {
				cldPoiSearch.switchCldPattern(CLD_NET_SEATCH);
				cldPoiSearch.setDistrictId(districtedId);
				cldPoiSearch.setKeyWords(keyword);
				cldPoiSearch.startSearch();
			}
	        // Any earlier timeout or finish message is dropped before the new 15000 ms timeout is
	        // armed.
	        backHandler.removeCallbacksAndMessages(null);
	        backHandler.sendEmptyMessageDelayed(MESSAGE_ID_TIMEOUT, 15000);

		} else {
			currentSearchPattern = CLD_NAV_SEATCH;
			if (null != cldPoiSearch) {
				cldPoiSearch.switchCldPattern(CLD_NAV_SEATCH);
				cldPoiSearch.setDistrictId(districtedId);
				cldPoiSearch.setKeyWords(keyword);
				cldPoiSearch.startSearch();
			}
		}
	}

	public void netSearch() {
		if (NaviAppUtil.isNetConnected()) {
			isNetSearched = true;
			startSearch();
		} else {
			Toast.makeText(context, "无网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void reSearch(String cityName, int districtedId) {
		this.cityName = cityName;
		this.districtedId = districtedId;
		isNetSearched = false;
		startSearch();
	}
	
	public void definiteSearch(int start, int end) {
		cldPoiSearch.continueStart(start, end);
	}
	
	/**
	 * Continues the Cld source from index start; the listener then replaces allEntities with the
	 * new batch while cashEntities still holds entries filterList kept back.
	 */
	public void pullRefreshSearch(int start) {
		isPullRefresh = true;
		cldPoiSearch.continueSearch(start);
	}
	
	private boolean isBdSwitchOpen() {
		// Only the value 1 in server switch slot 8 enables the Bd source.
		if (1 == CldKConfigAPI.getInstance().getSvrSwitch(8)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Order matters: "&amp;" is decoded last, so "&amp;lt;" yields "&lt;" rather than "<".
	 */
	public static String decodeString(String strdata) {
		strdata = strdata.replaceAll("&lt;", "<");
		strdata = strdata.replaceAll("&gt;", ">");
		strdata = strdata.replaceAll("&apos;", "'");
		strdata = strdata.replaceAll("&amp;", "&");
		strdata = strdata.replaceAll("&amp;", "''");
		strdata = strdata.replaceAll("①", "(1)");
		strdata = strdata.replaceAll("②", "(2)");
		strdata = strdata.replaceAll("③", "(3)");
		strdata = strdata.replaceAll("④", "(4)");
		strdata = strdata.replaceAll("⑤", "(5)");
		strdata = strdata.replaceAll("⑥", "(6)");
		strdata = strdata.replaceAll("⑦", "(7)");
		strdata = strdata.replaceAll("⑧", "(8)");
		strdata = strdata.replaceAll("⑨", "(9)");
		strdata = strdata.replaceAll("⑩", "(10)");
		return strdata;
	}
	

	/**
	 * 排序后，同名poi中，两个点的类型不同但是两个poi小于30米，
	 * 就删除其中一个点<br/>
	 * 
	 * @param poiEntities
	 */
	private void sortPoi(List<PoiEntity> poiEntities) {
		cashEntities.addAll(poiEntities);
		int totalSize = cashEntities.size();
		if(totalSize > 0) {
			// The comparator takes the keyword, so ranking depends on it; a failing sort is logged
			// and the array is copied back in whatever order it holds.
			PoiEntity[] poiArr = cashEntities.toArray(new PoiEntity[totalSize]);
			try {      
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Arrays.sort(poiArr, new PoiComparator(keyword));    
		   } catch (Exception e) {      
		       e.printStackTrace();     
		   }       
			cashEntities.clear();
			cashEntities.addAll(Arrays.asList(poiArr));
		}

		// 不同来源POI点重合合并处理
		HPMathAPI mathApi = new HPMathAPI();
		// Pairwise pass over the ranked cache: for equal names from different sources lying under
		// 30 apart, the later entry is removed, and decrementing j and totalSize rechecks the
		// element that slid into slot j. Example: names [A,A,B], tags [1,2,1], a 10 m gap between
		// the A's: index 1 goes, leaving [A,B].
		for (int i = 0; i < totalSize -1; i++) {
			PoiEntity poiITemp = cashEntities.get(i);
			String SztemI = poiITemp.getName();
			for (int j = i+1; j < totalSize; j++) {
				PoiEntity poiJTemp = cashEntities.get(j);
				String SztempJ = poiJTemp.getName();
				if (SztemI.equals(SztempJ)) {
					if (poiITemp.getPoitype() != poiJTemp.getPoitype()) {
						double SidsIJ = mathApi.getLengthByMeter(poiITemp.getCldX(),
								poiITemp.getCldY(), poiJTemp.getCldX(),
								poiJTemp.getCldY());
						if (SidsIJ < 30) {
							cashEntities.remove(j);
							j--;
							totalSize--;
						}
					}
				}
			}
		}
	}

	/**
	 * 获取源poi的前几个
	 * 
	 * @param entities
	 * @return
	 */
	private List<PoiEntity> filterList(List<PoiEntity> entities) {
		// Walks from the end to the last entry tagged KAILDPOI; it and everything before it move,
		// in order, into the result and out of the cache. Example: tags [1,2,1,2,2] return the
		// first three and leave [2,2] cached for the next batch.
		List<PoiEntity> poiEntities = new LinkedList<PoiEntity>();
		if (entities != null && entities.size() > 0) {
			boolean isAddData = false;
			int size = entities.size();
			for (int i = size - 1; i > -1; i--) {
				PoiEntity entity = entities.get(i);

				if (!isAddData && entity.getPoitype() == PoiEntity.KAILDPOI) {
					isAddData = true;
				}

				if (isAddData) {
					poiEntities.add(0, entities.remove(i));
				}
			}

			// With no Cld-tagged entry everything is returned but also stays in the cache; after a
			// finished online search the held-back tail is returned too, again without leaving the
			// cache.
			if (!isAddData) {
				poiEntities.addAll(entities);
			} else {
				if (isOnlineSearchFinish() && currentSearchPattern == CLD_NET_SEATCH) {
					poiEntities.addAll(entities);
				}
			}
		}
		return poiEntities;
	}

		public interface onSearchCallback {
			/**
			 * 
			 * @param searchPattern 0:凯立德在线搜索、百度搜索，1：凯立德离线搜索
			 * @param resultNum 返回结果数
			 * @param poiList 返回列表
			 * @param isPullRefresh 是否上拉刷新
			 */
			void onSearchedCallback(int searchPattern, int resultNum, List<PoiEntity> poiList, boolean isPullRefresh);
		}

		private class SearchedFinishedListener implements BasePoiSearch.onSearchedFinishedListener {
			@Override
			public void onSearchedFinished(int searchType, int resultNum, List<PoiEntity> poiEntities) {
				synchronized (allEntities) {
					CldLog.i("searchType: " + searchType + ", resultNum: " + resultNum + ", pattern: " + currentSearchPattern);
					if (isPullRefresh) {
						allEntities.clear();
					}
					allEntities.addAll(poiEntities);
					if (currentSearchPattern == CLD_NET_SEATCH) {
						if (!isNetSearchTimeout) {
							// Online mode waits for both sources: search type 2 counts as the Bd
							// reply, anything else as the Cld reply, and a finish is posted once
							// both flags are set.
							if (searchType == 2) {
								isBdSearchFinished = true;
							} else {
								isCldSearchFinished = true;
							}
							if (isBdSearchFinished && isCldSearchFinished) {
								Message message = backHandler.obtainMessage();
								message.what = MESSAGE_ID_SCHFINISHED;
								message.arg1 = CLD_NET_SEATCH;
								message.obj = allEntities;
								message.sendToTarget();
							}
						}
					} else {
						Message message = backHandler.obtainMessage();
						message.what = MESSAGE_ID_SCHFINISHED;
						message.arg1 = CLD_NAV_SEATCH;
						message.obj = allEntities;
						message.sendToTarget();
					}
				}
			}
		}
		
		private boolean isBdSearchEanble(String keyword) {
			boolean bSearch = true;
			// Empty keywords and the two listed keywords skip the Bd source; startSearch then
			// marks it finished at once.
			if (TextUtils.isEmpty(keyword)) {
				bSearch = false;
			} else if (keyword.equals("麻辣小龙虾") || "小龙虾".equals(keyword)) {
				bSearch = false;
			}
			return bSearch;
		}
}
