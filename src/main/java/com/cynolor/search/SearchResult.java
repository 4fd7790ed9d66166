/*
 * Shows the results of a keyword search in one city as two tabs: local places filled from the
 * native search, and a network tab filled by CldSearchNetPoi. onCreate takes its state from the
 * saved bundle or the launch intent and runs the native search. It then builds either the place
 * list or a no-result page, which can search the province, pick another city, or switch to the
 * network tab. A province or city search runs initSearch on a ProvinceSearchThread, and uiHandler
 * then rebuilds the place list on the UI thread. Clicking a result writes the choice into static
 * MainActivity fields (or the native setters) and brings ParentActivity to the front.
 */
package com.cynolor.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cld.hmi.webmap.webMapActivity;
import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.ParentActivity;
import cld.navi.mainframe.R;

import com.cynolor.listview.CldListViewAdapter;
import com.cynolor.listview.CldListViewDataSet;
import com.cynolor.listview.CldListViewItem;
import com.cynolor.listview.CldPopupWindowWithArrow;
import com.cynolor.netsearch.CldSearchNetPoi;
import com.cynolor.netsearch.PoiEntity;
import com.cynolor.netsearch.RegionEntity;
import com.cynolor.sim.ShareLocationActivity;
import com.cynolor.sql.DatabaseAssist;
import com.cynolor.utils.CommonHelper;
import com.cynolor.utils.ShareMethod;

import java.util.List;

public class SearchResult extends CMActivity
{

	private static final String TAG = "SearchResult";

	/**
	 * Set in onCreate before initListView runs, because initListView inflates the popup menu with
	 * it; the click listeners also use it when they rebuild the popup.
	 */
	private LayoutInflater mInflater = null;

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static SearchResult mSearchResult;
	private View mTabWidget1 = null;
	private View mTabWidget2 = null;
	private TextView mTextView = null;
	private TabHost mTabHost = null;
	private Button btnReturn = null;

	/**
	 * Popup menu shared by both result lists; each arrow click shows it again and rebinds its five
	 * buttons, so the listeners always capture the index of the row just clicked.
	 */
	private CldPopupWindowWithArrow mCldPopupWindowWithArrow = null;
	private View mMenuView;

	/**
	 * Place-tab list: the data set is recreated by initListView, then filled and attached to
	 * lsvSearchPlace through a new adapter.
	 */
	private CldListViewAdapter listPlaceAdapter;
	private CldListViewDataSet listPlaceItems;
	private ExpandableListView lsvSearchPlace;

	private ExpandableListView lsvSearchCross;
	private CldListViewAdapter listCrossAdapter;
	private CldListViewDataSet listCrossItems;

	/**
	 * Network-tab list, refilled by initNetSearchList every time a network search returns results.
	 */
	private ExpandableListView lsvNetSearchPlace;
	private CldListViewAdapter listNetSeachAdapter;
	private CldListViewDataSet listNetSeachItems;

	/**
	 * Parallel arrays: entry k of the lookup table is a type code and entry k of the resource
	 * table is its icon. The lookup table must stay in ascending order with both arrays the same
	 * length, because getSymbolSmallResourceId binary-searches the first one and reads the second
	 * at the same position.
	 */
	private int[] mMapSymbolSmallLookTable = null;
	private int[] mMapSymbolSmallResTable = null;

	/**
	 * Public counter that CreateNetSearchItem increments once for every network row it builds.
	 */
	public int i = 0;
	private String searchStr = null;
	/**
	 * Region ID passed to the native search and the network search; a chosen province or city
	 * replaces it.
	 */
	private int districtID;
	/**
	 * Province of districtID, from webMapActivity.getProvinceIDByCityID; the no-result link
	 * searches this region, and searchNetPoi sends it as the father code.
	 */
	private int provinceDistID;
	/**
	 * Number of local results, read from the intent or the saved bundle; zero selects the
	 * no-result layout in onCreate.
	 */
	private int placeCount;
	private int crossCount;
	/**
	 * Container for the first tab's content; searchInProvince swaps its children to replace the
	 * no-result page with a result list.
	 */
	private RelativeLayout temp_relative = null;
	private TextView TV_cross_num = null;
	private TextView TV_noresult_tips = null;
	private TextView TV_noresult_city = null;
	private TextView tV_noresult_or = null;
	private TextView TV_noresult_other_city = null;
	private TextView TV_noresult_net_search = null;
	private String provinceName;
	private TabHost.TabSpec tab1 = null;
	private TabHost.TabSpec tab2 = null;

	/**
	 * Launch mode from the intent; any nonzero value hides the row arrow drawables and sends group
	 * clicks through the native SetPoiType/Setindex instead of MainActivity fields.
	 */
	private int mode;
	/**
	 * Row to restore or act on. In the network list it carries an offset of 400, so network row 5
	 * arrives as 405; the click listeners overwrite it with the clicked row.
	 */
	private int index;
	/**
	 * Restore action read from the intent: 0 selects a place row, 1 opens the cross results, and 2
	 * or 3 open the network tab, where 3 also pops the row menu; -1 means none, and
	 * initNetSearchList resets it to -1 once handled.
	 */
	private int poitype;
	/**
	 * Static copy of the cross row last clicked in mOnCrossItemClickListener.
	 */
	public static int CrossRoadIndex;
	/**
	 * Static, so every instance shares it; the city-change result and the province link both
	 * overwrite it.
	 */
	public static String currentCity = null;

	/**
	 * The notice and the result container are shown in turn: one is made visible whenever the
	 * other is hidden.
	 */
	private TextView tvNetSearchNotice;
	private TextView tvPlaceName;
	private TextView tvCrossName;
	private ViewGroup vGroupNetSearchResult;
	View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only the return button is handled; finish is overridden below to also close the
			// native cross search.
			switch (v.getId())
			{
				case R.id.btn_return:
					System.out.println("mOnClickListener threadid = "
							+ Thread.currentThread().getId());
					finish();
					break;
				default:
					break;
			}
		}
	};

	TabHost.OnTabChangeListener mTabListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			System.out.println("onTabChanged");
			// Tab IDs come from the specs made in onCreate; "cross_search" names the second tab,
			// whose content is the network layout.
			if (tabId.endsWith("place_search"))
			{
				// Back on the place tab, the title is rebuilt from currentCity, which may have
				// changed after a province or city search.
				setTitleText(currentCity, searchStr, 0); // 当前城市名称， 搜索关键字内容
				mTabWidget1.setBackgroundResource(R.drawable.btn_1720b);
				tvPlaceName.setTextColor(0xFF000000);
				mTabWidget2.setBackgroundResource(R.drawable.tab_title_cross);
				tvCrossName.setTextColor(0xFFC8C8C8);
			}
			else if (tabId.endsWith("cross_search"))
			{
				mTabWidget1.setBackgroundResource(R.drawable.tab_title_place);
				tvPlaceName.setTextColor(0xFFC8C8C8);
				mTabWidget2.setBackgroundResource(R.drawable.btn_1721b);
				tvCrossName.setTextColor(0xFF000000);
				mTextView.setText(Html
						.fromHtml("联网搜索" + "<b><font color='#FFFFFF'>\""
								+ searchStr + "\"</font></b>的结果"));

				// With no active network, the notice keeps its layout text, and no search is
				// started.
				if (!getConnectStatus(getApplication()))
				{
					Log.e(TAG, "网络异常，请检查网络连接");
					vGroupNetSearchResult.setVisibility(View.GONE);
					tvNetSearchNotice.setVisibility(View.VISIBLE);
				}
				else
				{
					// Every switch to the network tab starts a fresh network search; results
					// arrive later through mNetSearchListener.
					searchNetPoi();
				}
			}
		}
	};

	public int getSymbolSmallResourceId(int typeCode)
	{

		// Binary search over the sorted lookup table: k is the midpoint of [i, j], and the range
		// narrows until the code is found or i passes j. Example: with table {1101, 1102, 1103},
		// code 1103 gives k=1, then i=2, k=2, a match, and the returned icon is om_1103.
		int i = 0;
		int j = mMapSymbolSmallLookTable.length - 1;
		int k = (i + j) / 2;

		while (i <= j)
		{
			if (mMapSymbolSmallLookTable[k] > typeCode)
			{
				j = k - 1;
			}
			if (mMapSymbolSmallLookTable[k] < typeCode)
			{
				i = k + 1;
			}
			// Only one of the three comparisons holds for a given k, so applying them one after
			// another still updates the bounds once per pass.
			if (mMapSymbolSmallLookTable[k] == typeCode)
			{
				return mMapSymbolSmallResTable[k];
			}

			k = (i + j) / 2;
		}

		// Codes missing from the table, including any passed before initSmallLookTable has run,
		// fall back to this generic icon.
		return R.drawable.btn_1033;
	}

	private void initSmallLookTable()
	{

		// Must be called before any row is built; onCreate calls it before the native search
		// results or initNetSearch can create items.
		mMapSymbolSmallLookTable = new int[]
		{
		1101, 1102, 1103, 1104, 1105, 1106, 1107, 1108, 1109, 1110,

		1201, 1202, 1210,

		1301, 1302, 1303, 1304, 1305, 1306, 1307, 1308, 1309, 1310, 1311,

		1401, 1402, 1403, 1404, 1405, 1406, 1407, 1408, 1409, 1410, 1411, 1412, 1413, 1414, 1415, 1416, 1417, 1418,
				1419,

		1501, 1502, 1503, 1504, 1505, 1506, 1507, 1508, 1509, 1510, 1511, 1512, 1513, 1514, 1515,

		1601, 1602, 1603, 1604, 1605, 1606, 1607, 1608, 1609, 1610, 1611, 1612,

		1701, 1702, 1703, 1704, 1705, 1706, 1707,

		1801, 1802, 1803, 1804, 1805, 1806, 1807, 1808,

		1901, 1902, 1903, 1904, 1905,

		1911, 1912, 1915, 1916,

		1917, 1918, 1919, 1920, 1921, 1922, 1923, 1925,

		1930, 1931, 1932,

		2001, 2002, 2003, 2004,

		2101, 2102, 2103, 2104,

		2201, 2202, 2203, 2204, 2205, 2210, 2220, 2230, 2240, 2250, 2260,

		2301, 2302, 2303, 2304, 2305, 2306, 2307, 2308, 2309,

		2402, 2403, 2407};

		mMapSymbolSmallResTable = new int[]
		{R.drawable.om_1101, R.drawable.om_1102, R.drawable.om_1103, R.drawable.om_1104, R.drawable.om_1105,
				R.drawable.om_1106, R.drawable.om_1107, R.drawable.om_1108, R.drawable.om_1109, R.drawable.om_1110,

				R.drawable.om_1201, R.drawable.om_1202, R.drawable.om_1210,

				R.drawable.om_1301, R.drawable.om_1302, R.drawable.om_1303, R.drawable.om_1304, R.drawable.om_1305,
				R.drawable.om_1306, R.drawable.om_1307, R.drawable.om_1308, R.drawable.om_1309, R.drawable.om_1310,
				R.drawable.om_1311,

				R.drawable.om_1401, R.drawable.om_1402, R.drawable.om_1403, R.drawable.om_1404, R.drawable.om_1405,
				R.drawable.om_1406, R.drawable.om_1407, R.drawable.om_1408, R.drawable.om_1409, R.drawable.om_1410,
				R.drawable.om_1411, R.drawable.om_1412, R.drawable.om_1413, R.drawable.om_1414, R.drawable.om_1415,
				R.drawable.om_1416, R.drawable.om_1417, R.drawable.om_1418, R.drawable.om_1419,

				R.drawable.om_1501, R.drawable.om_1502, R.drawable.om_1503, R.drawable.om_1504, R.drawable.om_1505,
				R.drawable.om_1506, R.drawable.om_1507, R.drawable.om_1508, R.drawable.om_1509, R.drawable.om_1510,
				R.drawable.om_1511, R.drawable.om_1512, R.drawable.om_1513, R.drawable.om_1514, R.drawable.om_1515,

				R.drawable.om_1601, R.drawable.om_1602, R.drawable.om_1603, R.drawable.om_1604, R.drawable.om_1605,
				R.drawable.om_1606, R.drawable.om_1607, R.drawable.om_1608, R.drawable.om_1609, R.drawable.om_1610,
				R.drawable.om_1611, R.drawable.om_1612,

				R.drawable.om_1701, R.drawable.om_1702, R.drawable.om_1703, R.drawable.om_1704, R.drawable.om_1705,
				R.drawable.om_1706, R.drawable.om_1707,

				R.drawable.om_1801, R.drawable.om_1802, R.drawable.om_1803, R.drawable.om_1804, R.drawable.om_1805,
				R.drawable.om_1806, R.drawable.om_1807, R.drawable.om_1808,

				R.drawable.om_1901, R.drawable.om_1902, R.drawable.om_1903, R.drawable.om_1904, R.drawable.om_1905,

				R.drawable.om_1911, R.drawable.om_1912, R.drawable.om_1915, R.drawable.om_1916,

				R.drawable.om_1917, R.drawable.om_1918, R.drawable.om_1919, R.drawable.om_1920, R.drawable.om_1921,
				R.drawable.om_1922, R.drawable.om_1923, R.drawable.om_1925,

				R.drawable.om_1930, R.drawable.om_1931, R.drawable.om_1932,

				R.drawable.om_2001, R.drawable.om_2002, R.drawable.om_2003, R.drawable.om_2004,

				R.drawable.om_2101, R.drawable.om_2102, R.drawable.om_2103, R.drawable.om_2104,

				R.drawable.om_2201, R.drawable.om_2202, R.drawable.om_2203, R.drawable.om_2204, R.drawable.om_2205,
				R.drawable.om_2210, R.drawable.om_2220, R.drawable.om_2230, R.drawable.om_2240, R.drawable.om_2250,
				R.drawable.om_2260,

				R.drawable.om_2301, R.drawable.om_2302, R.drawable.om_2303, R.drawable.om_2304, R.drawable.om_2305,
				R.drawable.om_2306, R.drawable.om_2307, R.drawable.om_2308, R.drawable.om_2309,

				R.drawable.om_2402, R.drawable.om_2403, R.drawable.om_2407};
	}

	// inner class for search POI
	class SearchPlaceItem
	{
		/**
		 * Describes one place row: the slot indices (imv 0, text 1, arrow 2) and the ID, action
		 * and type values that CreateSearchPlaceItem copies into each CldListViewItem element.
		 */
		int uuid;
		int imvTypeCode;
		String textContent;
		int layoutId = R.layout.search_place_item;
		int elementCount = 3;
		int imv = 0;
		int imvId = R.id.imv_place_item;
		int imvAction = 1;
		int imvType = 1;
		int text = 1;
		int textId = R.id.txv_place_item;
		int textAction = 1;
		int textType = 2;
		int arrow = 2;
		int arrowId = R.id.btn_place_arrow;
		int arrowAction = 5;
		int arrowType = 5;

		public SearchPlaceItem(int uuid, String content, int typeCode)
		{
			this.uuid = uuid;
			this.textContent = content;
			this.imvTypeCode = typeCode;
		}

	}

	private CldListViewItem CreateSearchPlaceItem(SearchPlaceItem sp)
	{
		// Builds a row with three elements on the place layout: the icon is looked up from the
		// type code, the text is the place name, and the arrow gets the popup-menu drawable; no
		// element gets a per-element listener, because clicks go to the adapter's item click
		// listener.
		CldListViewItem templateItem = new CldListViewItem(sp.layoutId, sp.elementCount);
		itemChild = templateItem.getElement(sp.imv);
		itemChild.setId(sp.imvId);
		itemChild.setAction(sp.imvAction);
		itemChild.setType(sp.imvType);
		itemChild.setDrawable(getSymbolSmallResourceId(sp.imvTypeCode));
		itemChild.setListener(null);

		itemChild = templateItem.getElement(sp.text);
		itemChild.setId(sp.textId);
		itemChild.setAction(sp.textAction);
		itemChild.setType(sp.textType);
		itemChild.setText(sp.textContent);
		itemChild.setListener(null);

		itemChild = templateItem.getElement(sp.arrow);
		itemChild.setId(sp.arrowId);
		itemChild.setAction(sp.arrowAction);
		itemChild.setType(sp.arrowType);
		itemChild.setDrawable(R.drawable.btn_pop_menu);
		itemChild.setListener(null);
		return templateItem;
	}

	// end the search POI

	private CldListViewItem.CldListViewItemElement itemChild = null;

	/**
	 * Row description for network results, with six element slots; besides icon, text and arrow it
	 * holds IDs for the buy, discount and hotel buttons that mOnNetSearchItemClickListener answers
	 * with toasts.
	 */
	class NetSearchItem
	{
		int uuid;
		int imvTypeCode;
		String textContent;
		int layoutId = R.layout.netsearch_item_big;
		int elementCount = 6;
		int imv = 0;
		int imvId = R.id.imv_place_item;
		int imvAction = 1;
		int imvType = 1;
		int text = 1;
		int textId = R.id.txv_place_item;
		int textAction = 1;
		int textType = 2;
		int arrow = 2;
		int arrowId = R.id.btn_place_arrow;
		int arrowAction = 5;
		int arrowType = 5;
		int netbuy = 3;
		int netbuyId = R.id.btn_net_buy;
		int netbuyAction = 5;
		int netbuyType = 5;

		int netfavourable = 4;
		int netfavourableId = R.id.btn_net_favourable;
		int netfavourableAction = 5;
		int netfavourableType = 5;

		int nethotels = 5;
		int nethotelsId = R.id.btn_net_Hotels;
		int nethotelsAction = 5;
		int nethotelsType = 5;

		public NetSearchItem(int uuid, String content, int typeCode)
		{
			this.uuid = uuid;
			this.textContent = content;
			this.imvTypeCode = typeCode;
		}

	}

	private CldListViewItem CreateNetSearchItem(NetSearchItem sp)
	{
		// Creates the row on R.layout.netsearch_item with elementCount slots and configures the
		// slots imv, text and arrow in the same way as the place rows.
		CldListViewItem templateItem = new CldListViewItem(R.layout.netsearch_item, sp.elementCount);
		netSearchItemChild = templateItem.getElement(sp.imv);
		netSearchItemChild.setId(sp.imvId);
		netSearchItemChild.setAction(sp.imvAction);
		netSearchItemChild.setType(sp.imvType);
		netSearchItemChild.setDrawable(getSymbolSmallResourceId(sp.imvTypeCode));
		netSearchItemChild.setListener(null);

		netSearchItemChild = templateItem.getElement(sp.text);
		netSearchItemChild.setId(sp.textId);
		netSearchItemChild.setAction(sp.textAction);
		netSearchItemChild.setType(sp.textType);
		netSearchItemChild.setText(sp.textContent);
		netSearchItemChild.setListener(null);

		netSearchItemChild = templateItem.getElement(sp.arrow);
		netSearchItemChild.setId(sp.arrowId);
		netSearchItemChild.setAction(sp.arrowAction);
		netSearchItemChild.setType(sp.arrowType);
		netSearchItemChild.setDrawable(R.drawable.btn_pop_menu);
		netSearchItemChild.setListener(null);
		i++;
		return templateItem;
	}

	/**
	 * Scratch reference used only inside CreateNetSearchItem.
	 */
	private CldListViewItem.CldListViewItemElement netSearchItemChild = null;	
	
	CldSearchNetPoi.OnGetPoiResultListener mNetSearchListener = null;
	public CldSearchNetPoi mCldSearchNetPoi = null;
	RegionEntity currentEntity = null;

	public void initNetSearch()
	{
		// 初始化监听
		mNetSearchListener = new CldSearchNetPoi.OnGetPoiResultListener()
		{

			@Override
			public void onGetPoiResult(int status, List<PoiEntity> poiEntityList, int kldCount)
			{
				Log.e(TAG, "联网搜索poi, status : " + status);
				// Status 3 or 4 is handled as a network or other error; any other status is judged
				// only by whether the list is empty.
				if (4 == status || 3 == status)
				{
					Log.e(TAG, "发生网络错误或者其他错误, status : " + status);

					final Spanned notice = Html
							.fromHtml("<b><font color='#FFFFFF'>网络异常，请检查网络连接</font></b>");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							tvNetSearchNotice.setText(notice);

							vGroupNetSearchResult.setVisibility(View.GONE);
							tvNetSearchNotice.setVisibility(View.VISIBLE);
						}
					});

				}
				else if (poiEntityList == null || poiEntityList.size() == 0)
				{
					Log.e(TAG, "没有找到poi, status : " + status);

					final Spanned notice = Html
							.fromHtml("<font color='#B4B4B4'>联网搜索</font>"
									+ "<b><font color='#FFFFFF'>\"" + searchStr
									+ "\"</font></b><font color='#B4B4B4'>无结果</font>");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							tvNetSearchNotice.setText(notice);

							vGroupNetSearchResult.setVisibility(View.GONE);
							tvNetSearchNotice.setVisibility(View.VISIBLE);
						}
					});
				}
				else
				{
					Log.e(TAG, "联网搜索poi, size : " + poiEntityList.size());

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							tvNetSearchNotice.setVisibility(View.GONE);
							vGroupNetSearchResult.setVisibility(View.VISIBLE);
						}
					});

					// Called on the callback's thread; initNetSearchList builds the data set there
					// and posts only the adapter and selection work to the UI thread.
					initNetSearchList(poiEntityList, kldCount);
				}
			}

		};

		// The first client gets only the city name and code; searchNetPoi replaces this region
		// with one that also carries the province before each search.
		currentEntity = new RegionEntity();
		currentEntity.setFullName(currentCity);
		currentEntity.setCodeName(districtID + "");
		mCldSearchNetPoi = new CldSearchNetPoi(this, currentEntity, searchStr);

	}

	public void initNetSearchList(List<PoiEntity> poiEntityList, int kldCount)
	{

		// The loop is bounded by the static netSearchCount, not by the list size, so the delivered
		// list must hold at least that many entries.
		long netPoiCount = CldSearchNetPoi.netSearchCount;

		// The first call after a no-result start finds the list view here; later calls reuse the
		// data set and clear it.
		if (listNetSeachItems == null)
		{
			listNetSeachItems = new CldListViewDataSet();
			lsvNetSearchPlace = (ExpandableListView) findViewById(R.id.lsv_netsearch);
		}
		else
		{
			listNetSeachItems.clear();
		}

		for (int j = 0; j < netPoiCount; j++)
		{
			String str = poiEntityList.get(j).getName();
			int code = poiEntityList.get(j).getPoiPicType();
			listNetSeachItems.add(CreateNetSearchItem(new NetSearchItem(j,str, code)));
			// In a nonzero mode the arrow drawable is cleared, so the row shows no menu button.
			if (mode != 0)
			{
				// 设置不可见
				System.out.println("mode is " + mode);
				listNetSeachItems.get(j).getElement(2)
						.setDrawable(0);
			}
		}

		listNetSeachItems.setChoiceMode(CldListViewDataSet.CldListViewChoice.CCSingle);
		listNetSeachAdapter = new CldListViewAdapter(lsvNetSearchPlace, listNetSeachItems);
		listNetSeachAdapter.setItemClickListener(mOnNetSearchItemClickListener);
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				lsvNetSearchPlace.setAdapter(listNetSeachAdapter);

				// Only a restore to a network row (poitype 2 or 3) selects a row after the adapter
				// is set.
				if (2 == poitype || 3 == poitype)
				{
					final int count = lsvNetSearchPlace.getCount();
					// 联网结果的索引从400开始
					int pos = index - 400;
					// With no rows yet or an index below 400, it returns before poitype is reset,
					// so the next delivery of results tries the restore again.
					if (count == 0 || pos < 0)
					{
						return;
					}

					// Clamps to the last row: index 405 with 3 rows gives pos 5, clamped to 2.
					if (pos > count - 1)
					{
						pos = count - 1;
					}
					
					final int position = pos;

					lsvNetSearchPlace.clearFocus();
					// Selection is posted so that it runs after the list has laid out the new
					// adapter.
					lsvNetSearchPlace.post(new Runnable()
					{
						@Override
						public void run()
						{
							lsvNetSearchPlace.requestFocusFromTouch();
							lsvNetSearchPlace.setSelection(position);
							lsvNetSearchPlace.requestFocus();
						}
					});

					// For poitype 3 the arrow of the restored row is clicked in code, which opens
					// the popup menu through the view's own listener.
					if (3 == poitype)
					{
						// 自动点击该项的箭头，弹出菜单
						CldListViewItem item = (CldListViewItem) listNetSeachAdapter
								.getGroup(position);
						int idArrow = item.getElement(2).getId();

						int posInPage = position - lsvNetSearchPlace.getFirstVisiblePosition();
						Log.e(TAG, "当前position : " + posInPage);
						int firstPos = lsvNetSearchPlace.getFirstVisiblePosition();
						Log.e(TAG, "first visible pos : " + firstPos);
						// getChildAt takes the position among visible rows, so the first visible
						// position is subtracted; the row view is missing when the row is off
						// screen, and then nothing is clicked.
						View vItem = lsvNetSearchPlace.getChildAt(pos - firstPos);
						if (vItem != null) {
							Log.e(TAG, "取得item的view");
							View vArrow = vItem.findViewById(idArrow);
							if (vArrow != null) {
								Log.e(TAG, "取得arrow的view");
								vArrow.performClick();
							}
						}
					}
					// Cleared so that later network searches in this activity do not select or
					// click again.
					poitype = -1;
				}

			}
		});
	}
	
	CldListViewItem.OnCldListItemClickListener mOnNetSearchItemClickListener = new CldListViewItem.OnCldListItemClickListener()
	{
		CldListViewItem.CldListViewItemArg child;

		@Override
		public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher)
		{
			// The base handler runs first and commitTrans follows; getChild and getParent then
			// split args into the clicked row and, for element clicks, its group.
			super.OnClick(argType, args, launcher);
			commitTrans();

			child = getChild(args);

			CldListViewItem.CldListViewItemArg parent = getParent(args);
			
			Log.e("onclick", "argType=" + argType);
			switch (argType)
			{

			// expand Group
				case 1:
					if (child != null)
					{
						// In mode 0 the choice is passed through the static MainActivity fields;
						// in other modes, other activities are closed and the type and index go to
						// the native side.
						if (mode == 0)
						{

							MainActivity.mSearchIndex = child.getIndex();
							MainActivity.mPoiType = 3;
							MainActivity.mPoiSubType = 0;
							MainActivity.mPoiNum = 2;
							SearchMain.setIsFromSearch(1);
							Intent it = new Intent(SearchResult.this, ParentActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SearchResult.this.startActivity(it);
						}
						else
						{
							MainActivity.mMainActivity.exitOtherActivity();
							SearchResult.SetPoiType(3);
							SearchResult.Setindex(child.getIndex());
							SearchMain.setIsFromSearch(2);
							Intent it = new Intent(SearchResult.this, ParentActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SearchResult.this.startActivity(it);

						}
					}
					break;

				// expand child
				case 2:
					SearchMain.setIsFromSearch(1);
					if (parent != null)
					{
						if (child != null)
						{
							index = parent.getIndex();
							CldListViewItem.CldListViewItemElement myElement = (CldListViewItem.CldListViewItemElement) child
									.getData();
							if (myElement.getId() == R.id.btn_place_arrow)
							{
								// Rebuilt only when either piece is missing; otherwise the popup
								// made in initListView is reused.
								if (mCldPopupWindowWithArrow == null
										|| mMenuView == null)
								{
									mMenuView = mInflater.inflate(
											R.layout.search_pop_menu, null);
									mCldPopupWindowWithArrow = new CldPopupWindowWithArrow(
											SearchResult.this, mMenuView,
											R.drawable.quickcontact_arrow_up,
											R.drawable.quickcontact_arrow_down);
								}
								mCldPopupWindowWithArrow.show(child.getView(),
										CldPopupWindowWithArrow.ARROW_POSITION_RIGHT, -3);
								LinearLayout ll = (LinearLayout) mMenuView;
								if (ll != null)
								{
									Button btnDetails = (Button) ll
											.findViewById(R.id.search_pop_details);
									Button btnStore = (Button) ll
											.findViewById(R.id.search_pop_set);
									Button btnShare = (Button) ll
											.findViewById(R.id.search_pop_share);
									Button btnLinear = (Button) ll
											.findViewById(R.id.search_pop_surround);
									Button btnNavi = (Button) ll
											.findViewById(R.id.search_pop_directions);
									// The details, store, surround and directions buttons differ
									// only in mPoiSubType 1, 2, 3 and 4, written along with index
									// before ParentActivity is brought forward.
									View.OnClickListener btnDetailsListener = new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mCldPopupWindowWithArrow.close();
											MainActivity.mSearchIndex = index;
											MainActivity.mPoiType = 3;
											MainActivity.mPoiSubType = 1;
											MainActivity.mPoiNum = 2;
											Intent it = new Intent(SearchResult.this, ParentActivity.class);
											it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											SearchResult.this.startActivity(it);
										}
									};
									btnDetails.setOnClickListener(btnDetailsListener);
									View.OnClickListener btnStoreListener = new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mCldPopupWindowWithArrow.close();
											MainActivity.mSearchIndex = index;
											MainActivity.mPoiType = 3;
											MainActivity.mPoiSubType = 2;
											MainActivity.mPoiNum = 2;
											Intent it = new Intent(SearchResult.this, ParentActivity.class);
											it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											SearchResult.this.startActivity(it);
										}
									};
									btnStore.setOnClickListener(btnStoreListener);
									View.OnClickListener btnLinearListener = new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mCldPopupWindowWithArrow.close();
											MainActivity.mSearchIndex = index;
											MainActivity.mPoiType = 3;
											MainActivity.mPoiSubType = 3;
											MainActivity.mPoiNum = 2;
											Intent it = new Intent(SearchResult.this, ParentActivity.class);
											it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											SearchResult.this.startActivity(it);
										}
									};
									btnLinear.setOnClickListener(btnLinearListener);
									View.OnClickListener btnNaviListener = new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mCldPopupWindowWithArrow.close();
											MainActivity.mSearchIndex = index;
											MainActivity.mPoiType = 3;
											MainActivity.mPoiSubType = 4;
											MainActivity.mPoiNum = 2;
											Intent it = new Intent(SearchResult.this, ParentActivity.class);
											it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											SearchResult.this.startActivity(it);
										}
									};
									btnNavi.setOnClickListener(btnNaviListener);
									btnShare.setOnClickListener(new View.OnClickListener()
									{
										public void onClick(View v)
										{
											int poiType = 0;

											mCldPopupWindowWithArrow.close();
											POIParam poiParam = new POIParam();
											// The native sharePOI looks network rows up with the
											// 400 offset added back and fills poiParam;
											// sharelocation starts the share screen only if all
											// three fields were filled.
											sharePOI(poiType, index + 400, poiParam);
											sharelocation(poiParam.poiName, poiParam.kcode, poiParam.bmpPath);

										}
									});
								}
							}
							else if (R.id.btn_net_buy == myElement.getId())
							{
								Toast.makeText(SearchResult.this, "你点击了团购", Toast.LENGTH_SHORT)
										.show();
							}
							else if (R.id.btn_net_favourable == myElement.getId())
							{
								Toast.makeText(SearchResult.this, "你点击了优惠", Toast.LENGTH_SHORT)
										.show();
							}
							else if (R.id.btn_net_Hotels == myElement.getId())
							{
								Toast.makeText(SearchResult.this, "你点击了预定酒店", Toast.LENGTH_SHORT)
										.show();
							}

						}
					}
					break;
			}

		}
	};

	// Life cycle.

	public void onCreate(Bundle savedInstanceState)
	{
		Log.e(TAG, "onCreate");
		System.out.println("SearchResult::onCreate");

		super.onCreate(savedInstanceState);
		// Fullscreen is set and the title bar removed; requestWindowFeature has to come before
		// setContentView, or Android throws.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.search_result);

		mSearchResult = this;

		mTabHost = (TabHost) findViewById(R.id.search_tab_host);
		// A TabHost found by ID must be set up before tabs are added.
		mTabHost.setup();
		initSmallLookTable();
		LayoutInflater inflater = LayoutInflater.from(this);
		tab1 = mTabHost.newTabSpec("place_search");
		mTabWidget1 = inflater.inflate(R.layout.btn_tab_place, null);
		tab1.setIndicator(mTabWidget1); // indicator : 指示器
		tab2 = mTabHost.newTabSpec("cross_search");
		mTabWidget2 = inflater.inflate(R.layout.btn_tab_cross, null);
		tab2.setIndicator(mTabWidget2); // indicator : 指示器

		// 切换栏的文字描述
		tvPlaceName = (TextView) mTabWidget1.findViewById(R.id.place_name);
		tvCrossName = (TextView) mTabWidget2.findViewById(R.id.cross_name);

		// The listener is registered before addTab, and adding the first tab makes it current and
		// runs the listener; because of this, mTextView has to be found before the tabs are added.
		mTabHost.setOnTabChangedListener(mTabListener);

		btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(mOnClickListener);

		placeCount = 0;

		// On recreation the native search runs again from the saved keyword and district, after
		// the old cross search is closed; this path leaves provinceDistID and provinceName unset.
		if (savedInstanceState != null)
		{
			mode = savedInstanceState.getInt("mode");
			searchStr = savedInstanceState.getString("Search");
			placeCount = savedInstanceState.getInt("placeCount");

			currentCity = savedInstanceState.getString("currentCity");
			districtID = savedInstanceState.getInt("retID");
			index = savedInstanceState.getInt("index");
			poitype = savedInstanceState.getInt("poitype");
			closeCrossSearch();
			initSearch(searchStr, districtID, 0);
		}
		else
		{
			final Intent intent = getIntent();

			if (intent != null)
			{
				mode = intent.getIntExtra("mode", 0);
				searchStr = intent.getStringExtra("Search");
				placeCount = intent.getIntExtra("PlaceCount", 0);

				currentCity = intent.getStringExtra("currentCity");
				districtID = intent.getIntExtra("retID", 0);
				// Province ID and name are derived from the district for the network search region
				// and the no-result province link.
				provinceDistID = (int) webMapActivity.getProvinceIDByCityID(districtID);
				provinceName = SearchMain.getDistrictName(provinceDistID);

				// index and poitype default to -1, so without these extras no restore runs.
				index = getIntent().getIntExtra("index", -1);
				poitype = getIntent().getIntExtra("poitype", -1);
			}

		}

		System.out.println("placeCount==" + placeCount);
		System.out.println("searchStr==" + searchStr);
		System.out.println("currentCity==" + currentCity);
		System.out.println("DistrictID==" + districtID);
		Log.e(TAG, currentCity + ", districtID : " + districtID
				+ ", provinceDistID : " + provinceDistID
				+ ", 省份：" + provinceName);
		
		Log.e(TAG, "poitype: " + poitype);
		Log.e(TAG, "index: " + index);
		mInflater = LayoutInflater.from(this);

		// Needs currentCity, districtID and searchStr, so it comes after they are read.
		initNetSearch();

		if (placeCount != 0)
		{
			// Handle 1 runs the search again for the result case; crossCount is read from the
			// native side right after it.
			initSearch(searchStr, districtID, 1);
			crossCount = getCrossRoadCount();
			// Both tab containers are inflated into the tab content view, so the IDs that tab1 and
			// tab2 use in setContent exist when addTab looks them up.
			inflater.inflate(R.layout.search_noresult_temp_relative, mTabHost.getTabContentView());
			inflater.inflate(R.layout.tab_netsearch, mTabHost.getTabContentView());
			
			// 联网搜索的notice
			tvNetSearchNotice = (TextView) findViewById(R.id.tv_netsearch_notice);
			// 联网搜索的容器
			vGroupNetSearchResult = (ViewGroup) findViewById(R.id.rl_netsearch_result);
			
			temp_relative = (RelativeLayout) findViewById(R.id.search_noresult_temp_relative);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			temp_relative.setLayoutParams(params);

			RelativeLayout tab_search_place;
			// The place layout depends on whether any roads were found, which decides whether the
			// road-count row is shown.
			if (crossCount == 0)
			{
				tab_search_place = (RelativeLayout) inflater
						.inflate(R.layout.tab_search_place_no_cross, null);
			}
			else
			{
				tab_search_place = (RelativeLayout) inflater.inflate(
						R.layout.tab_search_place_has_cross, null);
			}

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			tab_search_place.setLayoutParams(params1);

			temp_relative.addView(tab_search_place);

			tab1.setContent(R.id.rl_search_tab_place);
			tab2.setContent(R.id.rl_netsearch_tab);

			// Finds the list views inside the layout just added and sets mTextView, so it must run
			// after addView and before addTab.
			initListView();
			mTabHost.addTab(tab1);
			mTabHost.addTab(tab2);
			setTitleText(currentCity, searchStr, 0);

			// 记录搜索历史。
			DatabaseAssist db = new DatabaseAssist(this);
			// Search history is recorded only when local results exist; searchInProvince records
			// again after a successful wider search.
			db.insert("SeachHistoryTable", searchStr);
			db.closeDatabase();

			TextView TV_use_net_search = (TextView) findViewById(R.id.search_result_net_search_tip2);
			TV_use_net_search.getPaint().setARGB(0xFF, 0x23, 0xB2, 0xD9);
			TV_use_net_search.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			TV_use_net_search.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mTabHost.setCurrentTab(1);
				}
			});

			System.out.println("SearchResult crosscount==" + crossCount);
			if (crossCount != 0)
			{

				TV_cross_num = (TextView) findViewById(R.id.tv_search_result_road_number);
				// One road shows its name, as in 找到1条道路：name; several show only the count.
				if (crossCount != 1)
				{
					TV_cross_num.setText("找到" + crossCount + "条道路");
				}
				else
				{
					TV_cross_num.setText("找到1条道路：" + getCrossRoad(0));
				}
				RelativeLayout RL_cross_num = (RelativeLayout) findViewById(R.id.rl_search_result_road_number);
				RL_cross_num.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// A single road opens its result page directly with index 0; several open
						// the road list.
						if (1 == crossCount)
						{
							Intent intent = new Intent(SearchResult.this,
									SearchCrossResult.class);
							intent.putExtra("index", 0);
							intent.putExtra("mode", mode);
							intent.putExtra("title", getCrossRoad(0));
							intent.putExtra("searchStr", searchStr);
							intent.putExtra("DistrictID", districtID);
							intent.putExtra("preActivityClass", SearchResult.class.getName());
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SearchResult.this.startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(SearchResult.this,
									SearchCrossListActivity.class);
							intent.putExtra("mode", mode);
							intent.putExtra("crossCount", crossCount);
							intent.putExtra("searchStr", searchStr);
							intent.putExtra("DistrictID", districtID);

							System.out.println("searchStr==" + searchStr);
							System.out.println("currentCity==" + currentCity);
							System.out.println("DistrictID==" + districtID);
							System.out.println("crossCount==" + crossCount);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SearchResult.this.startActivity(intent);
						}
					}
				});
			}

			// Rows are built from native results 0 to placeCount-1, in the order the native search
			// returns them.
			for (int j = 0; j < placeCount; j++)
			{
				String str = getPOIName(j);
				int code = getPOITypeCode(j);
				listPlaceItems.add(CreateSearchPlaceItem(new SearchPlaceItem(j,str, code)));
				if (mode != 0)
				{
					// 设置不可见
					System.out.println("mode is " + mode);
					listPlaceItems.get(j).getElement(2)
							.setDrawable(0);
				}
			}

			listPlaceItems.setChoiceMode(2);
			listPlaceAdapter = new CldListViewAdapter(lsvSearchPlace, listPlaceItems);
			listPlaceAdapter.setItemClickListener(mOnPlaceItemClickListener);
			lsvSearchPlace.setAdapter(listPlaceAdapter);

			System.out.println("SearchResult index==" + index);
			if (-1 != index)
			{
				if (poitype == 0)
				{

					// poitype 0 only scrolls to the saved place row.
					lsvSearchPlace.setSelection(index);
				}
				else if (1 == poitype)
				{
					// The window is hidden while the activity jumps on to the cross results;
					// onStop makes it visible again.
					setVisible(false);
					mTabHost.setCurrentTab(0);
					if (1 == crossCount)
					{
						Intent i = new Intent(this, SearchCrossResult.class);
						i.putExtra("index", 0);
						i.putExtra("mode", mode);
						i.putExtra("title", getCrossRoad(0));
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(i);
					}
					else
					{
						Intent it = new Intent(this, SearchCrossListActivity.class);
						it.putExtra("index", index);
						it.putExtra("mode", mode);
						it.putExtra("crossCount", crossCount);
						it.putExtra("searchStr", searchStr);
						it.putExtra("DistrictID", districtID);

						System.out.println("searchStr12==" + searchStr);
						System.out.println("currentCity45==" + currentCity);
						System.out.println("DistrictID==" + districtID);
						System.out.println("crossCount==" + crossCount);

						it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(it);
						System.out.println("startActivity SearchCrossListActivity==");
					}
				}
				else if (2 == poitype ||
						3 == poitype)
				{
					// 跳转到联网搜索tab
					mTabHost.setCurrentTab(1);
				}
			}

			System.out.println("SearchResult onCreate");
		}
		else
		{

			// No local results: the first tab shows the no-result page inside temp_relative, so
			// searchInProvince can later swap in a result list.
			View noresultView = inflater.inflate(R.layout.search_noresult_fragment, null);
			inflater.inflate(R.layout.search_noresult_temp_relative, mTabHost.getTabContentView());
			inflater.inflate(R.layout.tab_netsearch, mTabHost.getTabContentView());

			// 联网搜索的notice
			tvNetSearchNotice = (TextView) findViewById(R.id.tv_netsearch_notice);
			// 联网搜索的容器
			vGroupNetSearchResult = (ViewGroup) findViewById(R.id.rl_netsearch_result);
			
			temp_relative = (RelativeLayout) findViewById(R.id.search_noresult_temp_relative);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			temp_relative.setLayoutParams(params);
			noresultView.setLayoutParams(params);
			temp_relative.addView(noresultView);

			tab1.setContent(R.id.search_noresult_temp_relative);
			tab2.setContent(R.id.rl_netsearch_tab);

			// Sets TV_noresult_tips and mTextView, which the two setTitleText calls below and the
			// first addTab need.
			initNoResultView();
			setTitleText(currentCity, searchStr, 0);
			setTitleText(currentCity, searchStr, 1);

			mTabHost.addTab(tab1);
			mTabHost.addTab(tab2);

		}

	}

	// 设置标题栏的显示
	private void setTitleText(String city, String search, int tipType)
	{

		// A null city or keyword leaves its part empty in the title.
		String showCity = "";
		String showPOI = "";
		if (city != null)
		{
			// Names longer than 4 characters keep the first 3 plus "...", so a 5-character name
			// shows 3 characters and the ellipsis.
			if (city.length() > 4)
			{
				showCity = city.substring(0, 3) + "...";
			}
			else
			{
				showCity = city;
			}
		}

		if (search != null)
		{
			// Width budget of 8: a character above 255 costs 2 and any other costs 1, and the scan
			// stops once the budget reaches zero or less. The counter j ends as the number of
			// characters scanned.
			int num = 8;
			int j = 0;
			// 遍历得到要显示的字符长度， j为长度
			while (j < search.length())
			{
				if (search.charAt(j) > 255)
				{
					num -= 2;
				}
				else
				{
					num--;
				}
				j++;
				if (num < 0 || num == 0)
				{
					break;
				}
			}

			// Cut only if characters are left: 10 ASCII letters run out the budget exactly at j=8,
			// num 0, giving substring(0,7)+"...". Seven ASCII letters then a wide one give num -1
			// at j=8, giving substring(0,6)+"...". A keyword that fits exactly, such as 8 ASCII
			// letters, is shown whole.
			if (j < search.length())
			{
				if (num == 0)
				{
					showPOI = search.substring(0, j - 1) + "...";
				}
				else
				{
					showPOI = search.substring(0, j - 2) + "...";
				}
			}
			else
			{
				showPOI = search;
			}
		}
		// Type 0 writes the results header to mTextView; type 1 writes the no-result sentence to
		// TV_noresult_tips, which exists only after initNoResultView.
		if (tipType == 0)
		{
			String newMessageInfo = "在" + "<font color='white'><b>" + "\"" + showCity + "\"</b></font>"
					+ "搜索" + "<font color='white'><b>" + "\"" + showPOI + "\"</b></font>"
					+ "的结果";
			mTextView.setText(Html.fromHtml(newMessageInfo));
		}
		else if (1 == tipType)
		{
			String newMessageInfo = "在" + "<font color='white'><b>" + "\"" + showCity + "\"</b></font>"
					+ "搜索" + "<font color='white'><b>" + "\"" + showPOI + "\"</b></font>" + "无结果";
			TV_noresult_tips.setText(Html.fromHtml(newMessageInfo));
		}
	}

	protected void onNewIntent(Intent intent)
	{
		// Only logs: getIntent() keeps returning the first intent, and the shown results stay
		// unchanged.
		Log.e(TAG, "onNewIntent");
		System.out.println("SearchResult::onNewIntent!");
	}

	protected void onResume()
	{
		Log.e(TAG, "onResume");
		// Runs on every return to this screen, before the base onResume.
		MainActivity.mMainActivity.setMediaPlayState(1);
		System.out.println("SearchResult onResume threadid = " + Thread.currentThread().getId());
		super.onResume();
	}

	protected void onPause()
	{
		super.onPause();
	}

	public void onStop()
	{
		super.onStop();
		// Restores the window that the poitype 1 path hid before opening the cross results.
		setVisible(true);
		Log.e(TAG, "onStop");
		System.out.println("SearchResult onStop");
		// When the app has left the foreground, MainActivity is told so that it can do its
		// background handling.
		if (!CommonHelper.isAppOnForeground(this))
		{
			MainActivity.mMainActivity.appOnBackgroundAction();
		}
	}

	protected void onDestroy()
	{
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}

	private void initListView()
	{
		// Every call creates empty data sets, so searchInProvince gets fresh lists instead of
		// adding to the old rows.
		lsvSearchPlace = (ExpandableListView) findViewById(R.id.lsv_search_place);
		listPlaceItems = new CldListViewDataSet();

		lsvSearchCross = (ExpandableListView) findViewById(R.id.lsv_search_cross);
		listCrossItems = new CldListViewDataSet();

		listNetSeachItems = new CldListViewDataSet();
		lsvNetSearchPlace = (ExpandableListView) findViewById(R.id.lsv_netsearch);

		mTextView = (TextView) findViewById(R.id.search_result_title);

		// A new popup replaces any earlier one, so menus shown later use the freshly inflated menu
		// view.
		mMenuView = mInflater.inflate(R.layout.search_pop_menu, null);
		mCldPopupWindowWithArrow = new CldPopupWindowWithArrow(this, mMenuView,
				R.drawable.quickcontact_arrow_up, R.drawable.quickcontact_arrow_down);

		TextView TV_use_net_search = (TextView) findViewById(R.id.search_result_net_search_tip2);
		TV_use_net_search.getPaint().setARGB(0xFF, 0x23, 0xB2, 0xD9);
		TV_use_net_search.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TV_use_net_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mTabHost.setCurrentTab(1);

			}
		});
	}

	private void initNoResultView()
	{
		mTextView = (TextView) findViewById(R.id.search_result_title);

		TV_noresult_tips = (TextView) findViewById(R.id.search_noresult_title);
		TV_noresult_city = (TextView) findViewById(R.id.search_noresult_facity);
		tV_noresult_or = (TextView) findViewById(R.id.search_noresult_or);
		TV_noresult_other_city = (TextView) findViewById(R.id.search_noresult_other);
		TV_noresult_net_search = (TextView) findViewById(R.id.search_noresult_search_net);
		// The three links share the same ARGB colour and are underlined with anti-aliasing.
		TV_noresult_city.getPaint().setARGB(0xFF, 0x23, 0xB2, 0xD9);
		TV_noresult_city.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		TV_noresult_other_city.getPaint().setARGB(0xFF, 0x23, 0xB2, 0xD9);
		TV_noresult_other_city.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		TV_noresult_net_search.getPaint().setARGB(0xFF, 0x23, 0xB2, 0xD9);
		TV_noresult_net_search.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		provinceDistID = (int) webMapActivity.getProvinceIDByCityID(districtID);
		// This local shadows the provinceName field, so the field is left unchanged here.
		String provinceName = SearchMain.getDistrictName(provinceDistID);
		// JudgeProvince
		String city1 = ShareMethod.CheckRegion(currentCity);
		// The province link and its "or" text are hidden when ShareMethod.CheckRegion returns
		// non-null for the city; 吉林市 is then forced visible again whatever the check returns.
		if (city1 != null)
		{
			TV_noresult_city.setVisibility(View.GONE);
			tV_noresult_or.setVisibility(View.GONE);
		}
		else
		{
			TV_noresult_city.setVisibility(View.VISIBLE);
			tV_noresult_or.setVisibility(View.VISIBLE);
		}

		if (currentCity.equals("吉林市"))
		{
			TV_noresult_city.setVisibility(View.VISIBLE);
			tV_noresult_or.setVisibility(View.VISIBLE);
		}

		TV_noresult_city.setText(Html.fromHtml("<u>" + provinceName + "</u>"));

		System.out.println("provinceName=" + provinceName);
		System.out.println("provinceDistID=" + provinceDistID);
		NoResultViewListener mNoResultViewListener = new NoResultViewListener();
		TV_noresult_city.setOnClickListener(mNoResultViewListener);
		TV_noresult_other_city.setOnClickListener(mNoResultViewListener);
		TV_noresult_net_search.setOnClickListener(mNoResultViewListener);

	}

	class NoResultViewListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int flag = v.getId();
			switch (flag)
			{
				case R.id.search_noresult_facity:
				{
					// After this, the title and currentCity use the province name taken from the
					// link text.
					currentCity = TV_noresult_city.getText().toString();
					setTitleText(TV_noresult_city.getText().toString(), searchStr, 0);
					MainActivity.mMainActivity.showProcessdialog(SearchResult.this,
							"搜索", "正在搜索,请稍候...");

					// Searches the whole province: the district becomes the province ID, and
					// SearchMain.retID is updated to match.
					districtID = provinceDistID;
					SearchMain.retID = districtID;
					closeCrossSearch();
					// Runs on a worker thread; uiHandler closes the progress dialog and applies
					// the results once it finishes.
					new ProvinceSearchThread(uiHandler).start();
				}
					break;
				case R.id.search_noresult_other:
				{
					Intent intent = new Intent(SearchResult.this, SearchCityChange.class);
					intent.putExtra("searchStr", searchStr);
					// Request code 0 is handled in onActivityResult, which reruns the search for
					// the chosen city.
					startActivityForResult(intent, 0);
				}
					break;
				case R.id.search_noresult_search_net:
					mTabHost.setCurrentTab(1);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread, where searchInProvince may touch views.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					MainActivity.mMainActivity.closeProcessdialog();
					// The province is recomputed from the new districtID, so the link then offers
					// the province above the area just searched.
					provinceDistID = (int) webMapActivity.getProvinceIDByCityID(districtID);
					provinceName = SearchMain.getDistrictName(provinceDistID);
					TV_noresult_city.setText(Html.fromHtml("<u>" + provinceName + "</u>"));
					searchInProvince();
					break;
			}
			super.handleMessage(msg);
		}
	};

	// 搜索省份的线程

	class ProvinceSearchThread extends Thread
	{
		private Handler uiHandler = null;

		public ProvinceSearchThread(Handler uiHandler)
		{
			this.uiHandler = uiHandler;
		}

		@Override
		public void run()
		{
			// Both handles run with provinceDistID, which is the province for the link path and
			// the chosen city after onActivityResult; message 0 is sent once both calls return.
			initSearch(searchStr, provinceDistID, 0);
			initSearch(searchStr, provinceDistID, 1);
			uiHandler.sendEmptyMessage(0);
			super.run();
		}
	}

	private void searchInProvince()
	{
		// Reads the count left by the native search that ProvinceSearchThread just ran.
		int count = getPOICount();
		System.out.println("searchInProvince count=" + count);
		if (count > 0)
		{
			// 重新记录一次搜索记录。
			DatabaseAssist db = new DatabaseAssist(this);
			db.insert("SeachHistoryTable", searchStr);
			db.closeDatabase();

			crossCount = getCrossRoadCount();
			System.out.println("searchInProvince123");
			LayoutInflater inflater = LayoutInflater.from(this);

			RelativeLayout tab_search_place;
			if (crossCount == 0)
			{
				tab_search_place = (RelativeLayout) inflater.inflate(
						R.layout.tab_search_place_no_cross, null);
			}
			else
			{
				tab_search_place = (RelativeLayout) inflater.inflate(
						R.layout.tab_search_place_has_cross, null);

				// The road row belongs to the new layout, so its listener is attached on that view
				// before the layout is added.
				RelativeLayout RL_cross_num = (RelativeLayout) tab_search_place.findViewById(R.id.rl_search_result_road_number);
				RL_cross_num.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						// Unlike onCreate, the single-road intent here carries only index, mode
						// and title.
						if (1 == crossCount)
						{
							Intent i = new Intent(SearchResult.this, SearchCrossResult.class);
							i.putExtra("index", 0);
							i.putExtra("mode", mode);
							i.putExtra("title", getCrossRoad(0));
							i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SearchResult.this.startActivity(i);
						}
						else
						{

							Intent intent = new Intent(SearchResult.this,
									SearchCrossListActivity.class);
							intent.putExtra("mode", mode);
							intent.putExtra("crossCount", crossCount);
							intent.putExtra("searchStr", searchStr);
							intent.putExtra("DistrictID", districtID);

							System.out.println("searchStr==" + searchStr);
							System.out.println("currentCity==" + currentCity);
							System.out.println("DistrictID==" + districtID);
							System.out.println("crossCount==" + crossCount);
							SearchResult.this.startActivity(intent);
						}
					}
				});

			}
			// The no-result page or the old list is removed, and the new place layout becomes the
			// first tab's content.
			temp_relative.removeAllViews();
			temp_relative.addView(tab_search_place);

			System.out.println("crossCount===" + crossCount);

			if (crossCount != 0)
			{
				// Found through the activity because the new layout is already attached to
				// temp_relative.
				TV_cross_num = (TextView) findViewById(R.id.tv_search_result_road_number);
				if (crossCount != 1)
				{
					TV_cross_num.setText("找到" + crossCount + "条道路");
				}
				else
				{
					TV_cross_num.setText("找到1条道路：" + getCrossRoad(0));
				}
			}

			// Must follow addView, since it looks the list views up by ID inside the new layout.
			initListView();
			setTitleText(currentCity, searchStr, 0);
			for (int j = 0; j < count; j++)
			{
				String str = getPOIName(j);
				int code = getPOITypeCode(j);
				listPlaceItems.add(CreateSearchPlaceItem(new SearchPlaceItem(j,str, code)));
				if (mode != 0)
				{
					// 设置不可见
					System.out.println("mode is " + mode);
					listPlaceItems.get(j).getElement(2).setDrawable(0);
				}
			}

			listPlaceItems.setChoiceMode(2);
			listPlaceAdapter = new CldListViewAdapter(lsvSearchPlace, listPlaceItems);
			listPlaceAdapter.setItemClickListener(mOnPlaceItemClickListener);
			lsvSearchPlace.setAdapter(listPlaceAdapter);
			// Invalidated so that the tab content redraws with the swapped layout.
			mTabHost.getTabContentView().invalidate();

		}
		else
		{
			// Nothing found in the wider region: the no-result text is refreshed, and the link
			// visibility is decided again with the same CheckRegion rule as in initNoResultView.
			setTitleText(currentCity, searchStr, 1);
			String city1 = ShareMethod.CheckRegion(currentCity);
			if (city1 != null)
			{
				TV_noresult_city.setVisibility(View.GONE);
				tV_noresult_or.setVisibility(View.GONE);
			}
			else
			{
				TV_noresult_city.setVisibility(View.VISIBLE);
				tV_noresult_or.setVisibility(View.VISIBLE);
			}
			if (currentCity.equals("吉林市"))
			{
				TV_noresult_city.setVisibility(View.VISIBLE);
				tV_noresult_or.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * The search results live on the native side and are shared by every instance: the getters
	 * read what the last initSearch left, with indexes 0 to count-1. closeCrossSearch runs before
	 * each new search and in finish.
	 */
	public static native void initSearch(String searchStr, int disID, int handle);

	public static native int getPOICount();

	public static native String getPOIName(int index);

	public static native int getCrossRoadCount();

	public static native String getCrossRoad(int index);

	public static native String getCrossName(int index);

	public static native int getCrossCount(int index);

	public static native void closeCrossSearch();

	public static native void SetPoiType(int type);

	public static native void Setindex(int index);

	public static native int getPOITypeCode(int index);

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 0:
				// Returning without data, for example by backing out of the city picker, leaves
				// the current results in place.
				if (data != null)
				{
					currentCity = data.getStringExtra("city");
					districtID = data.getIntExtra("retID", 0);
					// The chosen city is searched as it is: provinceDistID is set to the city
					// itself, because ProvinceSearchThread searches with provinceDistID.
					provinceDistID = districtID;
					SearchMain.retID = districtID;
					setTitleText(currentCity, searchStr, 0);

					MainActivity.mMainActivity.showProcessdialog(SearchResult.this,
							"搜索", "正在搜索,请稍候...");
					closeCrossSearch();
					new ProvinceSearchThread(uiHandler).start();
					Log.e(TAG, "改变城市: " + currentCity
							+ ", districtID : " + districtID
							+ ", provinceDistID : " + webMapActivity.getProvinceIDByCityID(districtID));
				}
				break;
		}
	}

	/**
	 * Same flow as the network list but for local rows: mPoiType 0 marks a local POI, and share
	 * uses the row index with no offset.
	 */
	CldListViewItem.OnCldListItemClickListener mOnPlaceItemClickListener = new CldListViewItem.OnCldListItemClickListener()
	{
		CldListViewItem.CldListViewItemArg child;

		@Override
		public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher)
		{
			super.OnClick(argType, args, launcher);
			commitTrans();

			child = getChild(args);

			CldListViewItem.CldListViewItemArg parent = getParent(args);

			Log.e("onclick", "argType=" + argType);
			switch (argType)
			{

			// expand Group
				case 1:
					if (child != null)
					{
						if (mode == 0)
						{

							MainActivity.mSearchIndex = child.getIndex();
							MainActivity.mPoiType = 0;
							MainActivity.mPoiSubType = 0;
							MainActivity.mPoiNum = 2;
							SearchMain.setIsFromSearch(1);
							Intent it = new Intent(SearchResult.this, ParentActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SearchResult.this.startActivity(it);
						}
						else
						{
							MainActivity.mMainActivity.exitOtherActivity();
							SearchResult.SetPoiType(0);
							SearchResult.Setindex(child.getIndex());
							SearchMain.setIsFromSearch(2);
							Intent it = new Intent(SearchResult.this, ParentActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							SearchResult.this.startActivity(it);

						}
					}
					break;

				// expand child
				case 2:
					SearchMain.setIsFromSearch(1);
					if (parent != null)
					{
						if (child != null)
						{
							// The group position of the clicked row is stored before the popup
							// buttons are rebound, so each button sends this row.
							index = parent.getIndex();
							CldListViewItem.CldListViewItemElement myElement = (CldListViewItem.CldListViewItemElement) child
									.getData();
							if (myElement.getId() == R.id.btn_place_arrow)
							{
								if (mCldPopupWindowWithArrow == null
										|| mMenuView == null)
								{
									mMenuView = mInflater.inflate(
											R.layout.search_pop_menu, null);
									mCldPopupWindowWithArrow = new CldPopupWindowWithArrow(
											SearchResult.this, mMenuView,
											R.drawable.quickcontact_arrow_up,
											R.drawable.quickcontact_arrow_down);
								}
								mCldPopupWindowWithArrow.show(child.getView(),
										CldPopupWindowWithArrow.ARROW_POSITION_RIGHT, -3);
								LinearLayout ll = (LinearLayout) mMenuView;
								if (ll != null)
								{
									Button btnDetails = (Button) ll
											.findViewById(R.id.search_pop_details);
									Button btnStore = (Button) ll
											.findViewById(R.id.search_pop_set);
									Button btnShare = (Button) ll
											.findViewById(R.id.search_pop_share);
									Button btnLinear = (Button) ll
											.findViewById(R.id.search_pop_surround);
									Button btnNavi = (Button) ll
											.findViewById(R.id.search_pop_directions);
									View.OnClickListener btnDetailsListener = new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mCldPopupWindowWithArrow.close();
											MainActivity.mSearchIndex = index;
											MainActivity.mPoiType = 0;
											MainActivity.mPoiSubType = 1;
											MainActivity.mPoiNum = 2;
											Intent it = new Intent(SearchResult.this, ParentActivity.class);
											it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											SearchResult.this.startActivity(it);
										}
									};
									btnDetails.setOnClickListener(btnDetailsListener);
									View.OnClickListener btnStoreListener = new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mCldPopupWindowWithArrow.close();
											MainActivity.mSearchIndex = index;
											MainActivity.mPoiType = 0;
											MainActivity.mPoiSubType = 2;
											MainActivity.mPoiNum = 2;
											Intent it = new Intent(SearchResult.this, ParentActivity.class);
											it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											SearchResult.this.startActivity(it);
										}
									};
									btnStore.setOnClickListener(btnStoreListener);
									View.OnClickListener btnLinearListener = new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mCldPopupWindowWithArrow.close();
											MainActivity.mSearchIndex = index;
											MainActivity.mPoiType = 0;
											MainActivity.mPoiSubType = 3;
											MainActivity.mPoiNum = 2;
											Intent it = new Intent(SearchResult.this, ParentActivity.class);
											it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											SearchResult.this.startActivity(it);
										}
									};
									btnLinear.setOnClickListener(btnLinearListener);
									View.OnClickListener btnNaviListener = new View.OnClickListener()
									{
										public void onClick(View v)
										{
											mCldPopupWindowWithArrow.close();
											MainActivity.mSearchIndex = index;
											MainActivity.mPoiType = 0;
											MainActivity.mPoiSubType = 4;
											MainActivity.mPoiNum = 2;
											Intent it = new Intent(SearchResult.this, ParentActivity.class);
											it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											SearchResult.this.startActivity(it);
										}
									};
									btnNavi.setOnClickListener(btnNaviListener);

									btnShare.setOnClickListener(new View.OnClickListener()
									{
										public void onClick(View v)
										{
											// For local rows the index is passed to the native
											// sharePOI without the 400 offset that network rows
											// use.
											int poiType = 0;
											int poiIndex = index;

											mCldPopupWindowWithArrow.close();
											POIParam poiParam = new POIParam();
											sharePOI(poiType,poiIndex, poiParam);
											sharelocation(poiParam.poiName, poiParam.kcode, poiParam.bmpPath);

										}
									});
								}
							}

						}
					}
					break;
			}

		}
	};

	CldListViewItem.OnCldListItemClickListener mOnCrossItemClickListener = new CldListViewItem.OnCldListItemClickListener()
	{
		@Override
		public void OnClick(int argType, CldListViewItem.CldListViewItemArg args, Object launcher)
		{
			super.OnClick(argType, args, launcher);
			commitTrans();

			CldListViewItem.CldListViewItemArg child = getChild(args);

			getParent(args);
			Log.e("onclick", "argType=" + argType);
			switch (argType)
			{

				case 1:
					if (child != null)
					{
						// The road title is read from the first child of the row, which must be a
						// RelativeLayout whose first child is a TextView.
						Intent i = new Intent(SearchResult.this, SearchCrossResult.class);

						i.putExtra("index", child.getIndex());
						SearchResult.CrossRoadIndex = child.getIndex();
						TextView tv = (TextView) ((RelativeLayout) child.getView()).getChildAt(0);
						if (tv != null)
						{
							i.putExtra("title", tv.getText().toString());
						}

						i.putExtra("mode", mode);
						i.putExtra("preActivityClass", SearchResult.class.getName());
						i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						SearchResult.this.startActivity(i);

					}
					break;
			}
		}
	};

	public int sharelocation(String poiName, String kcode,String bmpPath)
	{
		int result = 0;
		// Any null field from sharePOI makes the method return -1 without starting the share
		// screen; 0 means the screen was started.
		if (poiName != null && kcode != null && bmpPath != null)
		{

			Bundle bundle = new Bundle();
			bundle.putString("poiName", poiName);
			bundle.putString("kcode", kcode);
			bundle.putString("bmpPath", bmpPath);

			Intent i = new Intent(this, ShareLocationActivity.class);
			i.putExtras(bundle);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);

		}
		else
		{
			result = -1;
		}
		return result;

	}

	// share location
	public class POIParam
	{
		/**
		 * Filled by the native sharePOI and then passed to sharelocation.
		 */
		String poiName;
		String kcode;
		String bmpPath;
	}

	public static native void sharePOI(int poiType, int poiIndex, POIParam param);

	// 返回键：getIsStop() 不为1时不分发该事件，否则稍等后再分发
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The sleep runs on the UI thread and blocks input for 500 ms before the back key goes on
		// to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (SearchMain.getIsStop() == 1)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// 状态保存，把activity里的数据，保存到bundle里

	protected void onSaveInstanceState(Bundle outState)
	{
		// The keys match those read in onCreate's restore branch, so a recreated activity can
		// rerun the same native search.
		outState.putInt("mode", mode);
		outState.putString("Search", searchStr);
		outState.putInt("placeCount", placeCount);
		outState.putString("currentCity", currentCity);
		outState.putInt("retID", districtID);
		outState.putInt("index", index);
		outState.putInt("poitype", poitype);
	}

	public void finish()
	{
		// The native cross search is closed before the activity finishes; the return button goes
		// through this method.
		closeCrossSearch();
		Log.e(TAG, "finish");
		System.out.println("SearchResult finish");
		super.finish();
	}

	public static boolean getConnectStatus(Context context)
	{
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null without
		// a network; null and unavailable both give false.
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (null != info && info.isAvailable())
		{
			return true;
		}

		return false;
	}

	public void searchNetPoi()
	{
		// The client is created here if initNetSearch has not made one, such as after it has been
		// cleared.
		if (mCldSearchNetPoi == null)
		{
			currentEntity = new RegionEntity();
			currentEntity.setFullName(currentCity);
			currentEntity.setCodeName(districtID + "");
			mCldSearchNetPoi = new CldSearchNetPoi(SearchResult.this, currentEntity, searchStr);
		}

		// A new region is built on every search so that city and province changes made after
		// onCreate are sent along.
		currentEntity = new RegionEntity();
		currentEntity.setFullName(currentCity);
		currentEntity.setCodeName(districtID + "");
		currentEntity.setFatherName(provinceName);
		currentEntity.setFatherCode(provinceDistID + "");
		mCldSearchNetPoi.setCurrentRegion(currentEntity);
		
		// At most 50 results are asked for in one request; the listener is set again each time
		// before searchPois starts the request.
		mCldSearchNetPoi.setMaxCldCountOnce(50);
		mCldSearchNetPoi.setPoiResultListener(mNetSearchListener);
		
		mCldSearchNetPoi.searchPois();
	}

}
