/*
 * Shows a city picker as one expandable list. The rows are the located current city, up to three
 * recently used cities from the CityHistoryTable database, and the districts reported by native
 * code. onCreate reads the caller's extras and the location state, then init builds the rows and
 * picks one of two click listeners depending on whether fromSearchResult was supplied. In the
 * normal flow a pick goes back to the caller as a city name and id, sometimes after a SelectCity
 * or SelectDistrictActivity round trip. In the search-result flow a pick starts a background
 * search through SearchResult, and the activity closes with RESULT_CANCELED when it is done.
 */
package com.cynolor.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.listview.CldListViewAdapter;
import com.cynolor.listview.CldListViewDataSet;
import com.cynolor.listview.CldListViewItem;
import com.cynolor.sql.DatabaseAssist;
import com.cynolor.utils.CommonHelper;

import java.util.ArrayList;

public class SearchCityChange extends Activity {

	/**
	 * Request code for province or city sub-pickers in the normal flow; onActivityResult turns
	 * their reply into this activity's own result.
	 */
	private final static int ACTIVITY_RESULT_CODE_SELECTCITY_FEEDBACK = 1000;
	/**
	 * Request codes 1 and 2 are used only in the search-result flow, and either reply just closes
	 * this activity.
	 */
	private final static int ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTCITY_FEEDBACK = 1;
	private final static int ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTDISTRICT_FEEDBACK = 2;

	private final static String strOne = "当前所在城市";
	private final static String strTwo = "最近使用城市";
	private final static String strThree = "按省份选择城市";
	/**
	 * strLocing and strLocErr are placeholders shown in row 1; both click handlers refuse to
	 * return them as a city.
	 */
	private final static String strLocing = "正在定位...";
	private final static String strLocErr = "正在等待定位";

	/**
	 * Count from getChinaDistrictNum; list row 7 + i shows districts.get(i).
	 */
	private int DistrictNum;
	private ArrayList<District> districts;
	private Button btnReturn;
	private ExpandableListView listView;
	private CldListViewDataSet listItems;
	private CldListViewAdapter listAdapter;
	/**
	 * Scratch reference reused by the CreateCityType*Item builders; it holds no state between
	 * calls.
	 */
	private CldListViewItem.CldListViewItemElement itemChild = null;
	private String currentCity;// 当前城市
	private int currentCityID;
	// flag bit
	private int fromSearchResult;
	/**
	 * Search text from the caller, forwarded to sub-pickers and to SearchResult.initSearch in the
	 * search-result flow.
	 */
	private String searchStr;

	// 保存当前activity的类对象
	public static SearchCityChange mcitychange = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.change_city);
		super.onCreate(savedInstanceState);

		// Static handle to the latest created instance, reachable from outside without a
		// reference.
		mcitychange = this;
		// 获取上一个Activity传过来的值
		Intent intent = getIntent();
		if (intent != null) {
			searchStr = intent.getStringExtra("searchStr");
			// -1 means the extra was absent, and init then installs the normal listener instead of
			// the search-result one.
			fromSearchResult = intent.getIntExtra("fromSearchResult", -1);
		}

		System.out.println("SearchCityChange fromSearchResult!==" + fromSearchResult);
		System.out.println("SearchCityChange searchStr== " + searchStr);

		// The native status chooses row 1's text, e.g. status 0 shows strLocing and status 1 shows
		// getLocation().
		int status = LocationStatus();
		currentCity = getCurrentCity(status);
		currentCityID = getLocationID();

		init();
	}

	// 获取当前的城市
	private String getCurrentCity(int status) {
		// Only status 1 yields a real city name; -1 and any unknown value both show the waiting
		// text.
		String result = null;
		switch (status) {
		case -1:
			result = strLocErr;
			break;
		case 0:
			result = strLocing;
			break;
		case 1:
			result = getLocation();
			break;
		default:
			result = strLocErr;
			break;
		}
		return result;
	}

	// 主界面初始化操作
	private void init() {
		String str = null;
		districts = new ArrayList<District>();

		// 返回按钮响应
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Opened for reading the history rows and closed again before the district rows are added.
		DatabaseAssist dbHelper = new DatabaseAssist(SearchCityChange.this);
		listView = (ExpandableListView) findViewById(R.id.lsv_change_city);

		listItems = new CldListViewDataSet();
		// Single choice mode means the adapter keeps at most one selected row.
		listItems.setChoiceMode(CldListViewDataSet.CldListViewChoice.CCSingle);

		// Fixed layout that the click handlers rely on: row 0 header, row 1 current city, row 2
		// header, rows 3-5 recent cities, row 6 header, rows 7 and on districts.
		listItems.add(CreateCityType1Item(new ChangeCityType1Item(0, strOne)));

		listItems.add(CreateCityType2Item(new ChangeCityType2Item(1,
				currentCity)));

		listItems.add(CreateCityType1Item(new ChangeCityType1Item(2, strTwo)));

		// 获取数据
		Cursor c = dbHelper.query("CityHistoryTable", "");
		// The count decides between listing the history and showing the three-row "no recent city"
		// block.
		int num = dbHelper.getCount("CityHistoryTable");
		if (num >= 1) {
			int i = 3;
			// Reads from the cursor's current position backwards until it passes the first row, so
			// when the cursor starts on the last row the newest entries come first.
			while (!c.isBeforeFirst()) {
				str = c.getString(c.getColumnIndex("name"));
				if (str != currentCity) {
					listItems.add(CreateCityType2Item(new ChangeCityType2Item(
							i, str)));
					i++;
				}
				c.moveToPrevious();
			}

			// 不足三条时补空行
			while (i < 6) {
				// Pads rows up to index 5 with blanks; e.g. two history rows fill 3 and 4, then
				// one blank row fills 5.
				listItems.add(CreateCityType2Item(new ChangeCityType2Item(i++,
						"")));
			}
		} else {
			// Empty history still takes rows 3-5 so the headers and districts keep their indices;
			// only the middle row shows the no-history label.
			listItems.add(CreateCityType2Item(new ChangeCityType2Item(3, "")));
			listItems.add(CreateCityType2Item(new ChangeCityType2Item(4, "",
					"暂无最近使用的城市")));
			listItems.add(CreateCityType2Item(new ChangeCityType2Item(5, "")));
		}

		c.close();
		dbHelper.closeDatabase();
		listItems.add(CreateCityType1Item(new ChangeCityType1Item(6, strThree)));

		// Each district is filled natively by index; districts.get(i) must stay aligned with list
		// row 7 + i for the click handlers.
		DistrictNum = getChinaDistrictNum();
		for (int i = 0; i < DistrictNum; i++) {
			final District district = new District();
			getChinaDistrictChildren(i, district);
			listItems.add(CreateCityType3Item(new ChangeCityType3Item(6 + 1 + i,
					district.Name)));
			districts.add(district);
		}

		listAdapter = new CldListViewAdapter(listView, listItems);
		// Only the listener differs between the two flows; the rows are identical.
		if (fromSearchResult != -1) {
			listAdapter.setItemClickListener(mfromResultListItemClickListener);

		} else {
			listAdapter.setItemClickListener(mOnListItemClickListener);
		}
		listView.setAdapter(listAdapter);
	}

	/**
	 * Builds a header row with one text element at element index 0.
	 */
	private CldListViewItem CreateCityType1Item(ChangeCityType1Item ci) {
		CldListViewItem templateItem = new CldListViewItem(ci.layoutId,
				ci.elementCount);
		// getElement takes the element's position within the row, here 0 from ci.text.
		itemChild = templateItem.getElement(ci.text);
		itemChild.setId(ci.textId);
		itemChild.setAction(ci.textAction);
		itemChild.setType(ci.textType);
		itemChild.setText(ci.textContent);
		itemChild.setListener(null);
		return templateItem;
	}

	/**
	 * Builds a city row with two elements: the city text at index 0 and the no-history label at
	 * index 1, which stays null unless the three-argument constructor was used.
	 */
	public CldListViewItem CreateCityType2Item(ChangeCityType2Item ci) {
		CldListViewItem templateItem = new CldListViewItem(ci.layoutId,
				ci.elementCount);
		itemChild = templateItem.getElement(ci.text);
		itemChild.setId(ci.textId);
		itemChild.setAction(ci.textAction);
		itemChild.setType(ci.textType);
		itemChild.setText(ci.textContent);
		itemChild.setListener(null);

		itemChild = templateItem.getElement(ci.noRecord);
		itemChild.setId(ci.noRecordId);
		itemChild.setAction(ci.noRecordAction);
		itemChild.setType(ci.noRecordType);
		itemChild.setText(ci.noHistory);
		itemChild.setListener(null);

		return templateItem;
	}

	/**
	 * Builds a district row with text at index 0 and a button at index 1; the button gets no text.
	 */
	private CldListViewItem CreateCityType3Item(ChangeCityType3Item ci) {
		CldListViewItem templateItem = new CldListViewItem(ci.layoutId,
				ci.elementCount);
		itemChild = templateItem.getElement(ci.text);
		itemChild.setId(ci.textId);
		itemChild.setAction(ci.textAction);
		itemChild.setType(ci.textType);
		itemChild.setText(ci.textContent);
		itemChild.setListener(null);

		itemChild = templateItem.getElement(ci.btn);
		itemChild.setId(ci.btnId);
		itemChild.setAction(ci.btnAction);
		itemChild.setType(ci.btnType);
		itemChild.setListener(null);

		return templateItem;
	}

	/**
	 * ListView点击事件处理
	 */
	CldListViewItem.OnCldListItemClickListener mOnListItemClickListener = new CldListViewItem.OnCldListItemClickListener() {
		// Normal flow: every accepted pick ends in intentToSearchMain, directly or after a
		// sub-picker reply in onActivityResult.
		@Override
		public void OnClick(int argType, CldListViewItem.CldListViewItemArg arg, Object listener) {
			super.OnClick(argType, arg, listener);
			commitTrans();
			// Child argument of the clicked row; its index is the row position used below.
			CldListViewItem.CldListViewItemArg cArg = getChild(arg);
			getParent(arg);

			Log.e("onclick", "argType=" + argType);
			// Only argType 1 is handled; any other click type is ignored.
			switch (argType) {
			case 1: // BUTTON
			{
				// Rows whose first element is null or empty are ignored, which covers the blank
				// padding rows in 3-5.
				if ((null != cArg)
						&& listItems.get(cArg.getIndex()).getElement(0)
								.getText() != null
						&& !listItems.get(cArg.getIndex()).getElement(0)
								.getText().equals("")) {
					// 当前所在城市
					if (1 == cArg.getIndex()) {
						String str = listItems.get(1).getElement(0).getText();
						// If row 1 shows a placeholder, control falls through: index 1 gives i =
						// -2, then 1 - 7 = -6, so nothing happens.
						if (strLocErr != str && strLocing != str) {
							intentToSearchMain(str, currentCityID);
							break;
						}
					}

					// 最近使用城市
					int i = cArg.getIndex() - 3;
					// Rows 3-5 map to i 0-2; headers fall outside, e.g. row 2 gives -1 and row 6
					// gives 3, and row 6 then gives -1 in the district check.
					if (i > -1 && i < 3) {
						// 取出在数据库中num-i条的记录，并更新其在数据库中的顺序
						DatabaseAssist dbHelper = new DatabaseAssist(
								SearchCityChange.this);
						// A fresh cursor over the same table; it must have the row order init used
						// so that row 3 + i matches the record i steps back.
						Cursor c = dbHelper.query("CityHistoryTable", "");

						// E.g. row 4 gives i = 1, one step back from the cursor's start.
						for (int j = 0; j < i; j++)
							c.moveToPrevious();
						String cityname = c.getString(c
								.getColumnIndex("name"));
						int cityid = c.getInt(c.getColumnIndex("cityID"));
						// The chosen city is written again through insert before being returned to
						// the caller.
						dbHelper.insert("CityHistoryTable", cityname, cityid);

						intentToSearchMain(cityname, cityid);
						break;
					}

					// 按省份选择城市
					i = cArg.getIndex() - 7;
					// Row 7 + i picks districts.get(i).
					if (i >= 0) {
						// IsCity 0 opens the province picker and 1 opens the district picker; any
						// other value does nothing.
						if (districts.get(i).IsCity == 0)// 省
						{
							Intent intent = new Intent(SearchCityChange.this,
									SelectCity.class);
							intent.putExtra("province", districts.get(i).Name);
							intent.putExtra("ID", districts.get(i).ID);

							// Both branches use code 1000, so onActivityResult handles either
							// reply the same way.
							startActivityForResult(intent,
									ACTIVITY_RESULT_CODE_SELECTCITY_FEEDBACK);
						} else if (districts.get(i).IsCity == 1)// 市
						{
							Intent intent = new Intent(SearchCityChange.this,
									SelectDistrictActivity.class);
							intent.putExtra("city", districts.get(i).Name);
							intent.putExtra("ID", districts.get(i).ID);

							startActivityForResult(intent,
									ACTIVITY_RESULT_CODE_SELECTCITY_FEEDBACK);
						}
						break;
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * ListView点击事件处理
	 */
	CldListViewItem.OnCldListItemClickListener mfromResultListItemClickListener = new CldListViewItem.OnCldListItemClickListener() {
		// Search-result flow: same rows and index arithmetic as the normal listener, but a pick
		// runs the search here instead of returning a city.
		@Override
		public void OnClick(int argType, CldListViewItem.CldListViewItemArg arg, Object listener) {
			super.OnClick(argType, arg, listener);
			commitTrans();
			CldListViewItem.CldListViewItemArg cArg = getChild(arg);
			getParent(arg);

			Log.e("onclick", "argType=" + argType);
			switch (argType) {
			case 1: // BUTTON
			{
				if ((null != cArg)
						&& listItems.get(cArg.getIndex()).getElement(0)
								.getText() != null
						&& !listItems.get(cArg.getIndex()).getElement(0)
								.getText().equals("")) {
					// 当前所在城市
					if (1 == cArg.getIndex()) {
						String str = listItems.get(1).getElement(0).getText();
						if (strLocErr != str && strLocing != str) {
							// SearchResult.currentCity is set before the thread starts, so the
							// search sees the chosen name.
							SearchResult.currentCity = str;
							// The progress dialog stays open until uiHandler receives message 0
							// from SearchThread.
							MainActivity.mMainActivity.showProcessdialog(
									SearchCityChange.this, "搜索", "正在搜索,请稍候...");
							new SearchThread(uiHandler, currentCityID).start();
							break;
						}
					}

					// 最近使用城市
					int i = cArg.getIndex() - 3;
					if (i > -1 && i < 3) {
						// 取出在数据库中num-i条的记录，并更新其在数据库中的顺序
						DatabaseAssist dbHelper = new DatabaseAssist(
								SearchCityChange.this);
						Cursor c = dbHelper.query("CityHistoryTable", "");

						for (int j = 0; j < i; j++)
							c.moveToPrevious();
						String cityname = c.getString(c
								.getColumnIndex("name"));
						int cityid = c.getInt(c.getColumnIndex("cityID"));
						dbHelper.insert("CityHistoryTable", cityname, cityid);

						// The history pick uses the stored city id, while the current-city pick
						// uses currentCityID from native code.
						SearchResult.currentCity = cityname;
						MainActivity.mMainActivity.showProcessdialog(
								SearchCityChange.this, "搜索", "正在搜索,请稍候...");
						new SearchThread(uiHandler, cityid).start();
						break;
					}

					// 按省份选择城市
					i = cArg.getIndex() - 7;
					if (i >= 0) {
						if (districts.get(i).IsCity == 0)// 省
						{
							Intent intent = new Intent(SearchCityChange.this,
									SelectCity.class);
							intent.putExtra("province", districts.get(i).Name);
							intent.putExtra("ID", districts.get(i).ID);
							// The sub-picker receives the search flag and text so it can run the
							// search itself.
							intent.putExtra("fromSearchResult", fromSearchResult);
							intent.putExtra("searchStr", searchStr);
							// Province replies use code 1 and district replies use code 2;
							// onActivityResult closes this activity for either.
							startActivityForResult(intent,
									ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTCITY_FEEDBACK);
						} else if (districts.get(i).IsCity == 1)// 市
						{
							Intent intent = new Intent(SearchCityChange.this,
									SelectDistrictActivity.class);
							intent.putExtra("city", districts.get(i).Name);
							intent.putExtra("ID", districts.get(i).ID);
							intent.putExtra("fromSearchResult", fromSearchResult);
							intent.putExtra("searchStr", searchStr);
							startActivityForResult(intent,
									ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTDISTRICT_FEEDBACK);
						}
						break;
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs both searches off the UI thread, then signals uiHandler; it reads the enclosing
	 * searchStr.
	 */
	class SearchThread extends Thread {

		private Handler uiHandler = null;
		private int districtId = 0;

		public SearchThread(Handler uiHandler, int districtId) {
			this.uiHandler = uiHandler;
			this.districtId = districtId;
		}

		@Override
		public void run() {
			// Searches the chosen district twice, with the third argument 0 and then 1, one after
			// the other on this thread.
			SearchResult.initSearch(searchStr, districtId, 0);
			SearchResult.initSearch(searchStr, districtId, 1);
			// Sent only after both initSearch calls return, so the dialog closes after the
			// searches end.
			uiHandler.sendEmptyMessage(0);
			super.run();
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the dialog and finish.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 ends the search-result flow: dialog closed, RESULT_CANCELED set, activity
			// finished.
			case 0:
				MainActivity.mMainActivity.closeProcessdialog();
				setResult(Activity.RESULT_CANCELED);
				SearchCityChange.this.finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 返回所选城市
	public void intentToSearchMain(String str, int retID) {
		// The caller reads "city" and "retID" from this intent along with RESULT_OK.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("city", str);
		returnIntent.putExtra("retID", retID);
		System.out.println("retID = " + retID);
		setResult(RESULT_OK, returnIntent);

		this.finish();
	}

	/**
	 * Routes sub-picker replies by request code; resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean usedDB = false;
		String retStr = null;
		int retID = 0;

		switch (requestCode) {
		// Search-result sub-pickers already did the work, so this activity just closes with
		// RESULT_CANCELED.
		case ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTCITY_FEEDBACK:
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case ACTIVITY_RESULT_CODE_FROMONRESULT_SELECTDISTRICT_FEEDBACK:
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		// Normal flow: a null data intent leaves this activity open with no result.
		case ACTIVITY_RESULT_CODE_SELECTCITY_FEEDBACK:
			if (null != data) {
				retStr = data.getStringExtra("city");
				retID = data.getIntExtra("retID", 0);
				// A "全省" reply means a whole province was picked, so the province extra becomes
				// the returned name.
				if (retStr.equals("全省")) {
					retStr = data.getStringExtra("province");

					// Skips the history insert when the pick equals the text in row 1, the current
					// city.
					if (!retStr.equals(listItems.get(1).getElement(0).getText())) {
						DatabaseAssist dbHelper = new DatabaseAssist(this);
						dbHelper.insert("CityHistoryTable", retStr, retID);
						dbHelper.closeDatabase();
					}
				} else {
					DatabaseAssist dbHelper = new DatabaseAssist(this);
					// Same rule as the province branch: a city equal to row 1's text is not added
					// to history.
					usedDB = retStr.equals(listItems.get(1).getElement(0)
							.getText());
					if (!usedDB) {
						dbHelper.insert("CityHistoryTable", retStr, retID);
					}
					dbHelper.closeDatabase();
				}
				// Returns the pick to the caller and finishes, whether or not history was updated.
				intentToSearchMain(retStr, retID);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume(){
		// Passes state 1 to the main activity whenever this screen becomes visible.
		MainActivity.mMainActivity.setMediaPlayState(1);
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Calls appOnBackgroundAction only when the whole app has left the foreground, not when
		// another screen of the app covers this one.
		if (!CommonHelper.isAppOnForeground(this))
			MainActivity.mMainActivity.appOnBackgroundAction();
		super.onStop();
	}

	/**
	 * Status interpreted by getCurrentCity: -1, 0 or 1.
	 */
	public static native int LocationStatus();

	/**
	 * Native count and fill calls; init asks for the count once, then fills each index from 0 to
	 * count - 1.
	 */
	public static native int getChinaDistrictNum();

	public static native void getChinaDistrictChildren(int index,
			District district);

	/**
	 * getLocation and getLocationID give the name for row 1 and the id returned with it.
	 */
	public static native String getLocation();

	public static native int getLocationID();

	/**
	 * Filled by getChinaDistrictChildren; the click handlers read IsCity 0 as province and 1 as
	 * city.
	 */
	class District {
		String Name;
		short IsCity;
		short Reserved;
		int ID;
	}

	/**
	 * Row descriptor: element index, view id, action and type for each element of the row.
	 */
	class ChangeCityType3Item {
		int layoutId = R.layout.change_city_type3_item;
		int elementCount = 2;

		int uuid, text = 0, textId = R.id.change_city_type3_item, textAction = 1, textType = 2;
		String textContent;

		/**
		 * The button is element 1 of the row, with action 5 and type 5.
		 */
		int btn = 1, btnId = R.id.btn_change_city, btnAction = 5, btnType = 5;

		public ChangeCityType3Item(int uuid, String textContent) { // 1.装入Item的ID
																	// 2.装入本行Item的文本
			this.uuid = uuid;
			this.textContent = textContent;
		}
	}

	public class ChangeCityType2Item {
		int layoutId = R.layout.change_city_type2_item;
		int elementCount = 2;

		int uuid, text = 0, textId = R.id.change_city_type2_item, textAction = 1, textType = 2;
		String textContent, noHistory;

		/**
		 * Second element shows noHistory, which only the three-argument constructor sets.
		 */
		int noRecord = 1, noRecordId = R.id.change_city_no_history, noRecordAction = 1, noRecordType = 2;

		public ChangeCityType2Item(int uuid, String textContent) {
			this.uuid = uuid;
			this.textContent = textContent;
		}

		/**
		 * Used only for the middle blank row when no history exists.
		 */
		public ChangeCityType2Item(int uuid, String textContent,
				String noHistory) {
			this.uuid = uuid;
			this.textContent = textContent;
			this.noHistory = noHistory;
		}
	}

	/**
	 * Header descriptor with a single text element at index 0.
	 */
	class ChangeCityType1Item {
		int layoutId = R.layout.change_city_type1_item;
		int elementCount = 1;

		int uuid, text = 0, textId = R.id.change_city_type1_item, textAction = 1, textType = 2;
		String textContent;

		public ChangeCityType1Item(int uuid, String textContent) {
			this.uuid = uuid;
			this.textContent = textContent;
		}
	}

}
