/*
 * Shows a district picker screen in three sections: the located current area, recently used cities
 * from the history database, and every district from the search engine with four fixed IDs first
 * and the rest sorted by key string. InitData loads the districts and starts an asynchronous
 * location lookup, initControls records the city already held in CM_Mode_S1 into history and
 * counts the history, and InitView builds the list from that state. When the location lookup
 * finishes, handler rebuilds the list so the current-area row becomes clickable. Picking the
 * current or a recent city writes it into CM_Mode_S1's static fields and returns; picking a
 * district opens CM_Mode_S8 or CM_Mode_S9.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.databases.CMDataBaseQuery.HMICityHistory;
import com.belbetra.utils.GBK2Alpha;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPSysEnv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CM_Mode_S7 extends BaseHFModeFragment {

	@Override
	protected String getModeName() {
		return "S7.lay";
	}

	/**
	 * Widget id handed to HMIModeUtils.initControl for "btnReturn"; HMIOnCtrlClickListener
	 * switches on the same value.
	 */
	private static final int WIDGET_ID_RETURN = 0X01;
	/**
	 * Static, so it outlives this screen. It is set false just before returnMode when the user
	 * picks a city, and InitData sets it back to true on the next init.
	 */
	public static boolean isDirectReturn = true;
	private ArrayList<HPPSDistrictInfo> districts;// 搜索城市
	/**
	 * Display order used by InitView: fixed-ID districts first, then the sorted rest. Stays null
	 * when the search returns no districts, which hides the region section.
	 */
	private ArrayList<DistrictInfo> districts_new = null;
	private HPSysEnv sysEnv = null;
	/**
	 * Seeded in getAdapterdata from the stored current district, then overwritten by the location
	 * callback with the parent of the located district.
	 */
	private int currentCityDistrictId = 0;
	/**
	 * Stays -1 until initControls reads the count, so InitView skips the history section if it
	 * runs earlier.
	 */
	private int cityHistoryCount = -1;
	/**
	 * Read from the launching intent and passed on unchanged to CM_Mode_S8 or CM_Mode_S9.
	 */
	private String fromMode = "";
	/**
	 * Empty until the location callback fills it; while empty, InitView shows a locating message
	 * and leaves the row unclickable.
	 */
	private String currentCity = "";
	/**
	 * Holds only the non-fixed districts. getAdapterdata trims it to the filled count before
	 * sorting it.
	 */
	DistrictInfo[] districtInforArrays;

	class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_RETURN:
				HFModesManager.returnMode();
				break;
			}

		}
	}

	@Override
	protected boolean onInit() {
		// The order matters: InitView reads districts_new from InitData and cityHistoryCount from
		// initControls.
		InitData();
		initControls();
		InitView();
		return true;
	}

	private void initControls() {
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_RETURN,
				CM_Mode_S7.this, "btnReturn", listener);

		CMDataBaseQuery sQuery = CMDataBaseQuery.getInstance();
		if(sQuery != null){
			// The city already held in CM_Mode_S1 goes into history before the count is taken, so
			// that city is included in cityHistoryCount.
			CMDataBaseQuery.insertCityHistory(sQuery, CM_Mode_S1.districtId, CM_Mode_S1.districtName);
			cityHistoryCount = CMDataBaseQuery.getCityHistoryCount(sQuery);
			sQuery.close();
		}

	}

	private void InitData() {
		sysEnv = NaviAppCtx.getHPSysEnv();
		districts = new ArrayList<HPPSDistrictInfo>();
		Intent intentdata = getIntent();
		if (intentdata != null) {
			fromMode = intentdata.getStringExtra("fromMode");
		}
		// Search for district 0, then copy the resulting items into districts; getAdapterdata
		// builds districts_new from that list.
		HMISearchUtils.searchDistrict(sysEnv, 0);
		HMISearchUtils.getDistrictItems(sysEnv, districts);

		// Runs before the location request, so the current-district ID it stores can later be
		// replaced by the callback.
		getAdapterdata();

		if (CldLocator.isLocationValid()) {
			// The string form of the 501 passed here comes back as GuidContext, and the callback
			// checks for it to accept only the answer to this request.
			HMISearchUtils.getDistrictIDByCoord(
					NaviAppUtil.getLocationPosition(), null,
					501,
					new HMICoreRecall.CLDGetCity() {

						@Override
						public void playCityRoadevent(int lDistricID,
								String GuidContext) {

							{
								if (lDistricID > 0
										&& GuidContext
												.equals(String
														.valueOf(501))) {
									// The located district is mapped to its parent district, and
									// that parent's ID and name become the current area.
									long parentId = HMISearchUtils
											.getParentDistrictID(
													NaviAppCtx.getHPSysEnv(),
													lDistricID);
									String districNname = HMIModeUtils
											.getDistrictName(
													NaviAppCtx.getHPSysEnv(),
													(int) parentId);
									System.out
											.println("S7 playCityRoadevent parentId--"
													+ parentId);
									System.out
											.println("S7 districNname-"
													+ districNname);
									// The state is updated and a rebuild is requested only when
									// both the parent ID and its name are valid. Otherwise the row
									// keeps showing the locating text.
									if (parentId > 0
											&& !TextUtils
													.isEmpty(districNname)) {
										currentCityDistrictId = (int) parentId;
										currentCity = districNname;

										// Hands the rebuild to handler's looper instead of calling
										// InitView inside the search callback.
										handler.sendEmptyMessage(0);
									}
									System.out
											.println("S7 currentCityDistrictId--"
													+ currentCityDistrictId);
									System.out.println("S7 currentCity-"
											+ currentCity);
								}
							}
						}
					}, false);

		}
		if (!isDirectReturn) {
			isDirectReturn = true;
		}
		
	}

	@Override
	protected boolean onClose() {
		
		return super.onClose();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}

	/**
	 * 固定的四个城市排在前面，其余区域按拼音排序
	 */
	private void getAdapterdata() {
		// Makes two passes over districts. Both skip null entries, empty names and names whose key
		// string is empty. The first pass keeps only IDs 10000, 20000, 30000 and 40000, in their
		// original order. The second puts every other district into districtInforArrays.
		if (districts != null && districts.size() > 0) {
			districts_new = new ArrayList<DistrictInfo>();
			DistrictInfo districtInforArray;
			for (int i = 0; i < districts.size(); i++) {
				HPPSDistrictInfo tmpDistrict = districts.get(i);
				if (tmpDistrict == null) {
					continue;
				}
				int districtId = (int) tmpDistrict.getID();
				String tmpName = tmpDistrict.getName();
				if (TextUtils.isEmpty(tmpName)) {
					continue;
				}

				String pyName = GBK2Alpha.gbk2kp(tmpName);
				if (TextUtils.isEmpty(pyName))
					continue;
				char keystr = pyName.charAt(0);
				districtInforArray = new DistrictInfo(keystr, i, tmpDistrict,
						tmpName);

				if (districtId == 10000 || districtId == 20000 || districtId == 30000
						|| districtId == 40000) {

					districts_new.add(districtInforArray);
				}
			}
			int selectCity = 0;
			if (districts_new != null && districts_new.size() > 0) {
				selectCity = districts_new.size();
			}
			// The size is an upper bound. With 34 districts, 4 fixed and 2 skipped, the array
			// holds 30 slots, gets 28 entries, and copyOf trims it to 28 so the sort sees no
			// nulls.
			districtInforArrays = new DistrictInfo[districts.size()
					- selectCity];
			int proviceCount = 0;
			for (int i = 0; i < districts.size(); i++) {
				HPPSDistrictInfo tmpDistrict = districts.get(i);
				if (tmpDistrict == null) {
					continue;
				}
				int districtId = (int) tmpDistrict.getID();
				String tmpName = tmpDistrict.getName();
				if (TextUtils.isEmpty(tmpName)) {
					continue;
				}

				String pyName = GBK2Alpha.gbk2kp(tmpName);
				if (TextUtils.isEmpty(pyName))
					continue;
				char keystr = pyName.charAt(0);
				districtInforArray = new DistrictInfo(keystr, i, tmpDistrict,
						tmpName);
				if (districtId != 10000 && districtId != 20000
						&& districtId != 30000 && districtId != 40000) {

					districtInforArrays[proviceCount++] = districtInforArray;

				}

			}
			districtInforArrays = Arrays.copyOf(districtInforArrays, proviceCount);

			if (districtInforArrays != null && districtInforArrays.length > 0) {

				// 对对象数组进行排序
				Arrays.sort(districtInforArrays, new Mcompator<DistrictInfo>());
				for (int i = 0; i < districtInforArrays.length; i++) {

					districts_new.add(districtInforArrays[i]);

				}
			}

		}
		// Set whether or not any districts were found.
		currentCityDistrictId = HMIModeUtils.getCurrentDistrictId(sysEnv);

	}

	/**
	 * The type parameter is itself named DistrictInfo and hides the inner class, so compare casts
	 * to the fully qualified class to reach proviceName.
	 */
	@SuppressWarnings("hiding")
	class Mcompator<DistrictInfo> implements Comparator<DistrictInfo> {

		@Override
		public int compare(DistrictInfo lhs, DistrictInfo rhs) {
			String a = "";
			String b = "";
			int compare = 0;
			// If either side is null, compare returns 0. Otherwise it lower-cases both names,
			// passes them through gbk2kp and compares the results with String.compareTo.
			if (lhs != null && rhs != null) {
				a = ((com.belbetra.navicm.activity.CM_Mode_S7.DistrictInfo) lhs).proviceName;
				b = ((com.belbetra.navicm.activity.CM_Mode_S7.DistrictInfo) rhs).proviceName;
				a = a.toLowerCase();
				b = b.toLowerCase();
				a = GBK2Alpha.gbk2kp(a);
				b = GBK2Alpha.gbk2kp(b);
				compare = a.compareTo(b);
			}
			return compare;
		}

	}

	/**
	 * A Handler built with no arguments posts to the looper of the thread that constructs this
	 * fragment. Each message rebuilds the whole list with the current location values.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			System.out.println("handler currentCity---" + currentCity);
			System.out.println("handler currentCityDistrictId---"
					+ currentCityDistrictId);
			InitView();

		};
	};

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	private void InitView() {
		// A late location message can arrive after another mode is shown. The name check keeps
		// InitView from rebuilding this layer then.
		String modeName = HFModesManager.getCurrentMode().getName();
		Context mCtx = getContext();
		if (!modeName.equals("S7") || null == mCtx) {
			return;
		}
		HFLayerWidget layRegionalSearch = findLayerByName("layRegionalSearch");
		// Clearing the layer first lets repeated calls rebuild the list without adding duplicate
		// rows.
		layRegionalSearch.removeAllViews();

		LayoutInflater vi = LayoutInflater.from(getActivity());

		View view = vi.inflate(R.layout.s7_lsv_layout, null);
		layRegionalSearch.addView(view);
		LinearLayout liner = (LinearLayout) view.findViewById(R.id.liner);

		// 当前区域type
		final View current_type_item = vi
				.inflate(R.layout.s7_type_item, null);
		liner.addView(current_type_item);
		final TextView type_tvw = (TextView) current_type_item
				.findViewById(R.id.type_tvw);
		type_tvw.setText("当前区域 ");

		// 当前区域
		View s7_currentarea_layout = vi.inflate(
				R.layout.s7_currentarea_layout, null);
		liner.addView(s7_currentarea_layout);
		TextView currentCity_tvw = (TextView) s7_currentarea_layout
				.findViewById(R.id.currentCity_tvw);
		ProgressBar progress_id = (ProgressBar) s7_currentarea_layout
				.findViewById(R.id.progress_id);

		if (currentCity != null && currentCity.length() > 0) {
			s7_currentarea_layout.setClickable(true);
			currentCity_tvw.setText(currentCity);
			progress_id.setVisibility(View.GONE);
			s7_currentarea_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked again at click time because the listener holds references to the
					// fields, not copies of their values.
					if (currentCityDistrictId > 0 && currentCity != null
							&& currentCity.length() > 0) {
						CM_Mode_S1.districtId = currentCityDistrictId;
						CM_Mode_S1.districtName = currentCity;
						HPPSDistrictInfo districtInfo = new HPPSDistrictInfo();
						HPPOISearchAPI pPoiSearch = NaviAppCtx
								.getHPSysEnv().getPOISearchAPI();
						if (pPoiSearch.getDistrictInfo(
								CM_Mode_S1.districtId, districtInfo,
								null) == 0) {
							CM_Mode_S1.districtShortName = districtInfo
									.getShortName();
						}
						// Stores the chosen district as current before returning.
						// isDirectReturn=false marks this as a return with a selection.
						HMIModeUtils.setCurrentDistrictId(sysEnv,
								CM_Mode_S1.districtId);
						HMIModeUtils.isClickAearCity = true;
						isDirectReturn = false;
						HFModesManager.returnMode();
					}

				}
			});
		} else {

			s7_currentarea_layout.setClickable(false);
			currentCity_tvw.setText("正在定位...");
		}

		// 最近使用type
		CMDataBaseQuery sQuery = CMDataBaseQuery.getInstance();
		// The history section appears only after initControls has read a positive count.
		if(cityHistoryCount>0 ){
			View s7_type_item = vi.inflate(R.layout.s7_type_item, null);
			liner.addView(s7_type_item);
			TextView near_type_tvw = (TextView) s7_type_item
					.findViewById(R.id.type_tvw);
			near_type_tvw.setText("最近使用");
			// If the only history entry is the current city, the loop below draws no rows, so the
			// heading is hidden too.
			if (cityHistoryCount == 1
					&& (CMDataBaseQuery.getCityHistory(sQuery, 0).name
							.equals(currentCity))) {

				s7_type_item.setVisibility(View.GONE);

			}

			for (int i = 0; i < cityHistoryCount; i++) {

				CMDataBaseQuery.HMICityHistory cityHistory = CMDataBaseQuery
						.getCityHistory(sQuery, i);
                // Entries equal to the current city are skipped because the current-area row
                // already shows that city.
                if(!cityHistory.name.equals(currentCity)){
				// 最近使用
				final LinearLayout s7_rank_liner = (LinearLayout) vi.inflate(
						R.layout.s7_rank_liner, null);
				TextView rank_tvw = (TextView) s7_rank_liner
						.findViewById(R.id.rank_tvw);
				rank_tvw.setVisibility(View.GONE);
				TextView city_tvw = (TextView) s7_rank_liner
						.findViewById(R.id.city_tvw);
				ImageView arrow_img = (ImageView) s7_rank_liner
						.findViewById(R.id.arrow_img);
				arrow_img.setVisibility(View.GONE);

				city_tvw.setText(cityHistory.name);
				liner.addView(s7_rank_liner);
				// Holds the database index, not the row index. Skipped entries mean a row's
				// position can be larger than the number of rows drawn above it.
				final int position = i;
				s7_rank_liner.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens a new query at click time and closes it straight after the read,
						// instead of keeping the one used to draw the list.
						CMDataBaseQuery dataBase = CMDataBaseQuery
								.getInstance();
						if (dataBase != null) {

							HMICityHistory cityHistory = CMDataBaseQuery
									.getCityHistory(dataBase, position);
							dataBase.close();
							if (cityHistory != null) {
								CM_Mode_S1.districtName = cityHistory.name
										.toString();
								CM_Mode_S1.districtId = cityHistory.id;
								HPPSDistrictInfo districtInfo = new HPPSDistrictInfo();
								HPPOISearchAPI pPoiSearch = NaviAppCtx
										.getHPSysEnv().getPOISearchAPI();
								if (pPoiSearch.getDistrictInfo(
										CM_Mode_S1.districtId, districtInfo,
										null) == 0) {
									CM_Mode_S1.districtShortName = districtInfo
											.getShortName();
								}
								HMIModeUtils.setCurrentDistrictId(sysEnv,
										CM_Mode_S1.districtId);
								HMIModeUtils.isClickAearCity = true;
								System.out
										.println("最近使用--CM_Mode_S1.districtName--"
												+ CM_Mode_S1.districtName);
								System.out
										.println("最近使用--CM_Mode_S1.districtId--"
												+ CM_Mode_S1.districtId);

							}
							// Runs even when the history row can't be read, so the screen returns
							// either way once the database is available.
							isDirectReturn = false;

							HFModesManager.returnMode();
						}

					}
				});
            }
			}

		}
		if (sQuery != null) {
			sQuery.close();
		}

		// 区域选择type
		if (districts_new != null && districts_new.size() > 0) {
			// Every entry of districts_new becomes a row. The letter badge (rank_tvw) and
			// separator (line_img) depend on whether neighbours share a keyword.
			View s7_type_item = vi.inflate(R.layout.s7_type_item, null);
			liner.addView(s7_type_item);
			TextView area_type_tvw = (TextView) s7_type_item
					.findViewById(R.id.type_tvw);
			area_type_tvw.setText("区域选择");

			for (int i = 0; i < districts_new.size(); i++) {
				// 全部区域
				View s7_rank_liner = vi.inflate(R.layout.s7_rank_liner, null);

				RelativeLayout relay_id = (RelativeLayout) s7_rank_liner
						.findViewById(R.id.relay_id);
				liner.addView(s7_rank_liner);

				TextView rank_tvw = (TextView) s7_rank_liner
						.findViewById(R.id.rank_tvw);
				TextView city_tvw = (TextView) s7_rank_liner
						.findViewById(R.id.city_tvw);
				ImageView line_img = (ImageView) s7_rank_liner
						.findViewById(R.id.line_img);
				DistrictInfo districtInfo = districts_new.get(i);
				if (districtInfo != null) {
					city_tvw.setText(districtInfo.getProviceName());
					final int cityid = i;
					relay_id.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							DistrictInfo districtInfo = districts_new
									.get(cityid);
							int id = (int) districtInfo
									.getHppsdDistrictInfor().getID();
							// IDs 10000, 20000, 30000, 40000, 853000 and 852000 open CM_Mode_S9,
							// and any other ID opens CM_Mode_S8. The new mode gets the district's
							// ID, name and fromMode.
							if (id == 10000 || id == 20000
									|| id == 30000 || id == 40000
									|| id == 853000 || id == 852000 ) {
								intent.setClass(getActivity(),
										CM_Mode_S9.class);
							} else {
								intent.setClass(getActivity(),
										CM_Mode_S8.class);

							}
							intent.putExtra("districtId", (int) districtInfo
									.getHppsdDistrictInfor().getID());
							intent.putExtra("districtName", districtInfo
									.getHppsdDistrictInfor().getName());

							intent.putExtra("fromMode", fromMode);

							HFModesManager.createMode(intent, 0);

						}
					});

					int districtId = (int) districtInfo.getHppsdDistrictInfor()
							.getID();

					// Fixed rows get no letter badge. Their separator is hidden when the next row
					// is no longer fixed, which ends the fixed block.
					if (districtId == 10000 || districtId == 20000 || districtId == 30000
							|| districtId == 40000) {
						rank_tvw.setVisibility(View.GONE);
						if ((i + 1) < districts_new.size()) {
							int districtId_second = (int) districts_new
									.get(i + 1).getHppsdDistrictInfor().getID();
							if (districtId_second != 10000
									&& districtId_second != 20000
									&& districtId_second != 30000
									&& districtId_second != 40000) {
								line_img.setVisibility(View.GONE);
							}

						}

					} else {
						// The first non-fixed row after the fixed block always shows its letter.
						// Each later row shows a letter only when its keyword differs from the row
						// before. For example, keywords a,a,b give badges "a", hidden, "b".
						if (i > 0) {
							int districtId_first = (int) districts_new
									.get(i - 1).getHppsdDistrictInfor().getID();
							if (districtId_first == 10000
									|| districtId_first == 20000
									|| districtId_first == 30000
									|| districtId_first == 40000) {
								rank_tvw.setText(""
										+ districtInfo.getKeyword());
								rank_tvw.setVisibility(View.VISIBLE);
							} else {

								if ((districts_new.get(i - 1).getKeyword() + "")
										.equals(districtInfo.getKeyword() + "")) {
									rank_tvw.setVisibility(View.GONE);
								} else {
									rank_tvw.setText(""
											+ districtInfo.getKeyword());
								}

								// The separator is kept only between rows with the same keyword,
								// so each letter group closes without a trailing line.
								if ((i + 1) < districts_new.size()) {
									if ((districts_new.get(i + 1).getKeyword() + "")
											.equals(districtInfo.getKeyword()
													+ "")) {
										line_img.setVisibility(View.VISIBLE);
									} else {
										line_img.setVisibility(View.GONE);
									}

								}

							}

						} else if (i == 0) {
							// Reached when the list starts with a non-fixed district, so that
							// first row shows its letter.
							rank_tvw.setText("" + districtInfo.getKeyword());
							rank_tvw.setVisibility(View.VISIBLE);
						} else {
							if ((districts_new.get(i - 1).getKeyword() + "")
									.equals(districtInfo.getKeyword() + "")) {
								rank_tvw.setVisibility(View.GONE);
							} else {
								rank_tvw.setText(""
										+ districtInfo.getKeyword());
							}
							if ((i + 1) < districts_new.size()) {
								if ((districts_new.get(i + 1).getKeyword() + "")
										.equals(districtInfo.getKeyword() + "")) {
									line_img.setVisibility(View.VISIBLE);
								} else {
									line_img.setVisibility(View.GONE);
								}

							}

						}
					}
				}

			}

		}

	}

	/**
	 * Converts dp to pixels, rounding to nearest. At density 2.0, 10dp gives 10*2+0.5 = 20.5,
	 * which truncates to 20.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * The reverse conversion: at density 2.0, 15px gives 7.5+0.5 = 8.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * One entry of the display list. It pairs the engine's district record with its name and the
	 * first character of that name's gbk2kp string, which InitView compares between neighbouring
	 * rows.
	 */
	public class DistrictInfo implements Serializable {
		/**
		 * Index of the district in the unsorted districts list, so it does not follow sorting.
		 */
		public int position = 0;
		public char keyword;
		public HPPOISearchAPI.HPPSDistrictInfo hppsdDistrictInfor;
		public String proviceName;
		private static final long serialVersionUID = 1L;

		public DistrictInfo() {
		}

		public DistrictInfo(char keystring, int position,
				HPPOISearchAPI.HPPSDistrictInfo hppsdDistrictInfor,
				String proviceName) {
			this.position = position;
			this.keyword = keystring;
			this.proviceName = proviceName;
			this.hppsdDistrictInfor = hppsdDistrictInfor;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public char getKeyword() {
			return keyword;
		}

		public void setKeyword(char keyword) {
			this.keyword = keyword;
		}

		public HPPOISearchAPI.HPPSDistrictInfo getHppsdDistrictInfor() {
			return hppsdDistrictInfor;
		}

		public void setHppsdDistrictInfor(
				HPPOISearchAPI.HPPSDistrictInfo hppsdDistrictInfor) {
			this.hppsdDistrictInfor = hppsdDistrictInfor;
		}

		public String getProviceName() {
			return proviceName;
		}

		public void setProviceName(String proviceName) {
			this.proviceName = proviceName;
		}

	}

}
