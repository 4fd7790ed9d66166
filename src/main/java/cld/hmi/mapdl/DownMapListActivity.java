/*
 * Shows an expandable, full-screen list of downloadable offline map regions and keeps a
 * "recommended" entry in step with the current location. onCreate reads its arguments, builds the
 * map-number table, binds views, fills the list from the native GetDistList, shows which map is in
 * use, and then starts a two-second timer. pclist holds the group rows and pcchildlist holds the
 * child rows at the same index, and the adapter, the expand listener and the location update all
 * depend on that pairing. The timer thread only posts messages, so every list change happens on
 * the UI thread through UpdateLocalHandler.
 */
package cld.hmi.mapdl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.ShareMethod;
import com.cynolor.xldl.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownMapListActivity extends CMActivity {

	/**
	 * Location name that UpdateLocalTask polls every two seconds; a non-empty value that differs
	 * from the last one handled rewrites group 1 of the list.
	 */
	public static String localName;
	/**
	 * After loadMapDB this points to the same list object as pcchildlist, so later edits made by
	 * setLocationRegion can also be seen through it.
	 */
	public static List<List<Map<String, Object>>> pcchildlistExternal = new ArrayList<List<Map<String, Object>>>();
	private Intent intent = null;
	private TextView txt_downtitle = null;

	private TextView txt_dl_downinfo1 = null;
	private TextView txt_dl_downinfo1_1 = null;
	private TextView txt_dowinmanage_maplistinfo2 = null;
	private TextView txt_dowinmanage_maplistinfo3 = null;
	private TextView txt_dowinmanage_maplistinfo4 = null;
	private Button btn_return = null;
	/**
	 * Last location name posted to myHandler; it starts null, so the first non-empty name always
	 * triggers an update.
	 */
	private String originallocalName = null;
	private String winTitle;
	private String province = null;
	/**
	 * First used as a 1-based count of the groups scanned until the requested province is found,
	 * then decremented into the 0-based group index that ListLocalHandler expands.
	 */
	private int provincenum = 0;
	/**
	 * Group rows; entry i must always have its children at pcchildlist index i, so every add here
	 * is paired with an add there.
	 */
	private List<Map<String, Object>> pclist = new ArrayList<Map<String, Object>>();
	private List<List<Map<String, Object>>> pcchildlist = new ArrayList<List<Map<String, Object>>>();
	/**
	 * Capacity passed to the native GetDistList and also the size of pcmaplist.
	 */
	long in_out_lDistNum = 40;
	DownInfoBean[] pcmaplist = new DownInfoBean[(int) in_out_lDistNum];
	/**
	 * 列表
	 */
	private ExpandableListView lv_pc;
	private UpdateLocalHandler myHandler = null;
	private Timer mTimer;
	private UpdateLocalTask mUpLocalTask;
	Map<String, Object> pc;
	public DownMapListAdapter mDownMapListAdapter;
	private DownDetailsActivity dmDetails = new DownDetailsActivity();
	private String dl_downinfo1 = "";
	public String activitylog = "";
	List<Map<String, Object>> childlist;
	private DownInfoBean downinfobean;
	/* 存放离线地图编号信息 */
	private MapNoInfo[] s_tMapInfo = null;
	/* 离线地图编号信息 */
	private String[][] mMapinfo = null;
	/**
	 * Index into s_tMapInfo of the map in use, set by getCurUseMapInfo; indexes 34 and above are
	 * the multi-province packages.
	 */
	private int iCurUseMap = 0;
	String mapNo = MainActivity.getMapNo();

	public static String[] mCurrUserMap = null;

	/**
	 * 初始化离线地图编号信息
	 */
	private void initMapNoInfo() {
		/* 离线地图组合地图编号信息 */
		mMapinfo = new String[][] { { "00", "全国" }, { "01", "北京" }, { "02", "天津" }, { "03", "上海" },
				{ "04", "重庆" }, { "14", "山西" }, { "15", "内蒙古" }, { "21", "辽宁" }, { "22", "吉林" },
				{ "23", "黑龙江" }, { "34", "安徽" }, { "35", "福建" }, { "36", "江西" }, { "37", "山东" },
				{ "41", "河南" }, { "42", "湖北" }, { "43", "湖南" }, { "45", "广西" }, { "46", "海南" },
				{ "51", "四川" }, { "52", "贵州" }, { "53", "云南" }, { "54", "西藏" }, { "61", "陕西" },
				{ "62", "甘肃" }, { "63", "青海" }, { "64", "宁夏" }, { "65", "新疆" }, { "81", "香港" },
				{ "82", "澳门" }, { "9a", "河北" }, { "9b", "浙江" }, { "9c", "江苏" }, { "9d", "广东" },
				{ "91", "黑龙江、吉林、辽宁、内蒙古、河北、北京、天津、山西、陕西、山东、河南、甘肃、宁夏" },
				{ "92", "山西、陕西、内蒙古、河北、北京、天津、河南、湖北、甘肃、宁夏、四川、重庆" },
				{ "93", "山东、河南、河北、北京、天津、山西、陕西、江苏、上海、安徽、湖北" },
				{ "94", "江苏、上海、浙江、安徽、山东、河南、湖北、江西、福建" },
				{ "95", "湖北、陕西、河南、安徽、湖南、江西、贵州、重庆" },
				{ "96", "江西、福建、安徽、浙江、湖北、湖南、广东、香港、澳门" }, { "97", "广东、香港、澳门、广西、海南、湖南、江西、福建、贵州、云南" },
				{ "98", "新疆、甘肃、宁夏、西藏、青海、四川、重庆、贵州、云南、内蒙古、陕西、湖北、湖南、广西" },
				{ "99", "湖南、湖北、江西、广东、香港、澳门、广西、重庆、贵州" } };
		// Row i of mMapinfo becomes s_tMapInfo[i], so an index found in either table refers to the
		// same entry.
		int iMap = mMapinfo.length;
		s_tMapInfo = new MapNoInfo[iMap];
		for (int i = 0; i < mMapinfo.length; i++) {
			s_tMapInfo[i] = new MapNoInfo();

			s_tMapInfo[i].strMapNo = mMapinfo[i][0];
			s_tMapInfo[i].strName = mMapinfo[i][1];
		}
		// String.split always returns at least one element for a non-null string, so a value such
		// as "01,03" gives {"01", "03"}.
		mCurrUserMap = MainActivity.getMapNo().split(",");

	}

	/**
	 * Matches the last comma-separated map number against the table, stores the matching index in
	 * iCurUseMap and returns its name, or null if there is no match. Example: "01,03" matches "03"
	 * at index 3 and returns "上海".
	 */
	private String getCurUseMapInfo() {
		for (int i = 0; i < s_tMapInfo.length; i++) {
			if (mCurrUserMap.length > 0) {
				if (mCurrUserMap[mCurrUserMap.length - 1].compareTo(s_tMapInfo[i].strMapNo) == 0) {
					iCurUseMap = i;
					return s_tMapInfo[i].strName;
				}
			} else {
				if (mCurrUserMap[0].compareTo(s_tMapInfo[i].strMapNo) == 0) {
					iCurUseMap = i;
					return s_tMapInfo[i].strName;
				}
			}
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.downmanage_downmaplist);
		Log.e("列表界面---------", "启动了");

		// After a restore, the saved bundle takes precedence over the launching intent; both use
		// the same three keys that onSaveInstanceState writes.
		if (savedInstanceState != null) {
			// 来自于系统事件
			winTitle = savedInstanceState.getString("WinTitle");
			activitylog = savedInstanceState.getString("ACTIVITYLOG");
			province = savedInstanceState.getString("province");
		} else {
			intent = this.getIntent();
			winTitle = intent.getStringExtra("WinTitle");
			activitylog = intent.getStringExtra("ACTIVITYLOG");
			province = intent.getStringExtra("province");
		}
		// The order matters: getCurUseMapInfo needs the table from initMapNoInfo, setAdapter needs
		// lv_pc from initControl, and the timer's handler needs the adapter and list that
		// loadMapDB builds.
		initMapNoInfo();
		initControl();
		loadMapDB();
		initDownPrompt();
		/**
		 * 定时器检测本地城市
		 */
		myHandler = new UpdateLocalHandler();
		mUpLocalTask = new UpdateLocalTask();
		mTimer = new Timer();
		// Runs at once and then every 2000 ms on the Timer thread until onDestroy cancels it.
		mTimer.schedule(mUpLocalTask, 0, 2000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ACTIVITYLOG", activitylog);
		outState.putString("WinTitle", winTitle);
		outState.putString("province", province);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// UpdateLocalHandler checks pclist for null, so a message that arrives after this point is
		// dropped instead of editing a released list.
		pcchildlist = null;
		pclist = null;
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * 显示数据
	 */
	private void loadMapDB() {
		// Allocates every slot before the native call, so GetDistList writes into existing beans
		// and each index can be read afterwards.
		for (int j = 0; j < in_out_lDistNum; j++) {
			pcmaplist[j] = new DownInfoBean();
		}
		GetDistList(pcmaplist, in_out_lDistNum);
		if (pcmaplist != null) {
			loaddb();
			for (int i = 0; i < in_out_lDistNum; i++) {
				// Slots whose lDistID is not positive hold no region and are skipped.
				if (pcmaplist[i] != null && 0 < pcmaplist[i].getlDistID()) {
					// The nationwide entry (ID 1000 or the name "全国") gets a left-aligned group
					// with one full-size child, followed by the "provinces" title group with an
					// empty child list, so that title sits directly after it.
					if (pcmaplist[i].getlDistID() == 1000
							|| pcmaplist[i].getSzDistName().equals("全国")) {
						pc = new HashMap<String, Object>();
						pc.put("id", i + 6);
						pc.put("lDistID", pcmaplist[i].getlDistID());
						pc.put("type", "list1not");
						pc.put("value", pcmaplist[i].getSzDistName());
						pc.put("layoutid",
								R.layout.downmanage_downmaplist_itemnot_left);
						pclist.add(pc);

						childlist = new ArrayList<Map<String, Object>>();
						pc = new HashMap<String, Object>();
						pc.put("id", i + 7);
						pc.put("lDistID", pcmaplist[i].getlDistID());
						pc.put("type", "list2");
						pc.put("value", pcmaplist[i].getSzDistName());
						pc.put("softsize",
								ShareMethod.btoMbRoG(pcmaplist[i]
										.getUlDistSize()));
						pc.put("softsizenum",
								pcmaplist[i].getUlDistSize());
						pc.put("code", "1");
						pc.put("layoutid",
								R.layout.downmanage_downmaplist_child1_left);
						childlist.add(pc);
						pcchildlist.add(childlist);

						pc = new HashMap<String, Object>();
						pc.put("id", i + 8);
						pc.put("type", "title");
						pc.put("value", getString(R.string.dowinmanage_provinces));
						pc.put("layoutid", R.layout.change_city_type1_item);
						pclist.add(pc);

						pcchildlist.add(new ArrayList<Map<String, Object>>());
					} else {
						// The letter is turned into text and trimmed; trim also strips control
						// characters, so a NUL character becomes "" and the row uses the layout
						// without a letter.
						String cCharacter = pcmaplist[i].getcCharacter()
								+ "";
						cCharacter = cCharacter.trim();
						if (cCharacter == null || "".equals(cCharacter)
								|| " ".equals(cCharacter)) {
							pc = new HashMap<String, Object>();
							pc.put("id", i + 9);
							pc.put("type", "list1not");
							pc.put("value", pcmaplist[i].getSzDistName());
							pc.put("layoutid",
									R.layout.downmanage_downmaplist_itemnot);
							pclist.add(pc);
						} else {
							pc = new HashMap<String, Object>();
							pc.put("id", i + 9);
							pc.put("type", "list1");
							pc.put("value", pcmaplist[i].getSzDistName());
							pc.put("letters", cCharacter);
							pc.put("layoutid",
									R.layout.downmanage_downmaplist_item);
							pclist.add(pc);
						}

						// Each province gets two children: the region alone (ulDistSize) and the
						// region plus its surrounding provinces (ulRimSize). Each child holds
						// formatted text in "softsize" and the raw number in "softsizenum".
						childlist = new ArrayList<Map<String, Object>>();
						pc = new HashMap<String, Object>();
						pc.put("id", i + 10);
						pc.put("lDistID", pcmaplist[i].getlDistID());
						pc.put("type", "list2");
						pc.put("value", pcmaplist[i].getSzDistName());
						pc.put("softsize",
								ShareMethod.btoMbRoG(pcmaplist[i]
										.getUlDistSize()));
						pc.put("softsizenum",
								pcmaplist[i].getUlDistSize());
						pc.put("code", "1");
						pc.put("layoutid",
								R.layout.downmanage_downmaplist_child1);
						childlist.add(pc);

						pc = new HashMap<String, Object>();
						pc.put("id", i + 11);
						pc.put("lDistID", pcmaplist[i].getlDistID());
						pc.put("type", "list2details");
						pc.put("value", pcmaplist[i].getSzDistName()
								+ "及周边省份");
						pc.put("softsize",
								ShareMethod
										.btoMbRoG(pcmaplist[i].getUlRimSize()));
						pc.put("softsizenum",
								pcmaplist[i].getUlRimSize());
						pc.put("layoutid",
								R.layout.downmanage_downmaplist_child2);
						childlist.add(pc);
						pcchildlist.add(childlist);
					}
				}
			}
			mDownMapListAdapter = new DownMapListAdapter(DownMapListActivity.this, pclist,
					pcchildlist);
			lv_pc.setAdapter(mDownMapListAdapter);
			lv_pc.setOnGroupExpandListener(new ExpandableListViewShow());
			pcchildlistExternal = pcchildlist;
			// 如果有选择省份，则进入地图下载界面自动进入该省
			boolean forstop = false;
			// Expands the two-character forms "内蒙" and "黑龙" into the full names, so they can equal
			// a child row's "value".
			if (ShareMethod.CheckStr(province)) {
				if ("内蒙".equals(province)) {
					province += "古";
				} else if ("黑龙".equals(province)) {
					province += "江";
				}
				// Scans the child lists in group order and stops at the first child whose value
				// equals the province. A province found in group 5 leaves provincenum at 6.
				for (List<Map<String, Object>> childlist : pcchildlist) {
					provincenum++;
					for (Map<String, Object> map : childlist) {
						if (map.get("value").equals(province)) {
							forstop = true;
							break;
						}
					}
					if (forstop) {
						break;
					}
				}
			}
			// Turns the count into a group index, for example 6 to 5. With no province it becomes
			// -1, and the delayed expand is skipped.
			provincenum--;
			if (provincenum > 0) {
				try {
					// Group 0 is always the title row, so only indexes above 0 start the delayed
					// expand.
					LocalStop ls = new LocalStop();
					ls.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Adds the three fixed leading groups, each with an empty child list: the recommended title at
	 * index 0, the "waiting for location" row at index 1, and the national title at index 2.
	 * setLocationRegion and addRecommendList later rewrite index 1.
	 */
	public void loaddb() {
		int i = 1;
		pc = new HashMap<String, Object>();
		pc.put("id", i);
		pc.put("type", "title");
		pc.put("value", getString(R.string.dowinmanage_recommend));
		pc.put("layoutid", R.layout.change_city_type1_item);
		pc.put("layoutname", "change_city_type1_item");
		pclist.add(pc);
		pcchildlist.add(new ArrayList<Map<String, Object>>());

		pc = new HashMap<String, Object>();
		pc.put("id", i + 1);
		pc.put("type", "list1not");
		pc.put("value", "正在等待定位...");
		pc.put("layoutid", R.layout.downmanage_downmaplist_itemnot_left);
		pclist.add(pc);
		pcchildlist.add(new ArrayList<Map<String, Object>>());

		pc = new HashMap<String, Object>();
		pc.put("id", i + 4);
		pc.put("type", "title");
		pc.put("value", getString(R.string.dowinmanage_national));
		pc.put("layoutid", R.layout.change_city_type1_item);
		pclist.add(pc);
		pcchildlist.add(new ArrayList<Map<String, Object>>());
	}

	/**
	 * Finds the region whose lDistID equals the argument and rewrites group 1 and its children as
	 * setLocationRegion does, matching by ID instead of by name. It stops at the first match and
	 * does nothing when none matches.
	 */
	private void addRecommendList(long lDistID) {

		if (pcmaplist != null && pcmaplist.length > 0) {
			for (int s = 0; s < in_out_lDistNum; s++) {
				if (pcmaplist[s].getlDistID() == lDistID) {
					pclist.get(1).put("lDistID",
							lDistID);
					pclist.get(1).put("value", pcmaplist[s].getSzDistName());
					childlist = new ArrayList<Map<String, Object>>();
					pc = new HashMap<String, Object>();
					pc.put("id", 3);
					pc.put("lDistID", lDistID);
					pc.put("type", "list2");
					pc.put("value", pcmaplist[s].getSzDistName());
					pc.put("softsize", ShareMethod.btoMbRoG(pcmaplist[s]
							.getUlDistSize()));
					pc.put("softsizenum", pcmaplist[s].getUlDistSize());
					pc.put("code", "1");
					pc.put("layoutid",
							R.layout.downmanage_downmaplist_child1_left);
					childlist.add(pc);

					pc = new HashMap<String, Object>();
					pc.put("id", 4);
					pc.put("lDistID", lDistID);
					pc.put("type", "list2details");
					pc.put("value", pcmaplist[s].getSzDistName() + "及周边省份");
					pc.put("softsize",
							ShareMethod.btoMbRoG(pcmaplist[s].getUlRimSize()));
					pc.put("softsizenum", pcmaplist[s].getUlRimSize());
					pc.put("layoutid",
							R.layout.downmanage_downmaplist_child2_left);
					childlist.add(pc);
					
					pcchildlist.set(1, childlist);
					break;
				}
			}

		}
	}

	/**
	 * 界面控件初始化或时间响应设定
	 */
	private void initControl() {
		txt_downtitle = (TextView) findViewById(R.id.txt_downtitle);
		if (winTitle != null && !"".equals(winTitle)) {
			txt_downtitle.setText(winTitle);
		} else {
			txt_downtitle.setText("地图下载");
		}
		lv_pc = (ExpandableListView) findViewById(R.id.pclist);

		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new ButtonOnClick());
	}

	public void initDownPrompt() {
		txt_dl_downinfo1 = (TextView) findViewById(R.id.txt_dl_downinfo1);
		txt_dl_downinfo1_1 = (TextView) findViewById(R.id.txt_dl_downinfo1_1);
		txt_dowinmanage_maplistinfo2 = (TextView) findViewById(R.id.txt_dowinmanage_maplistinfo2);
		txt_dowinmanage_maplistinfo3 = (TextView) findViewById(R.id.txt_dowinmanage_maplistinfo3);
		txt_dowinmanage_maplistinfo4 = (TextView) findViewById(R.id.txt_dowinmanage_maplistinfo4);
		downinfobean = new DownInfoBean();

		// Native call that fills downinfobean; the prompt below changes only when the result
		// reports a map in use (out_plHave == 1) and the map number matches the table.
		GetCurUseMapInfo(downinfobean);
		if (downinfobean.getOut_plHave() == 1) {
			dmDetails.GetDistInfo(downinfobean.getOut_plDistID(),
					downinfobean);

			String strUse = getCurUseMapInfo();
			if (strUse != null) {
				// Indexes 0 to 33 are single regions, so one name is shown, for example
				// "正在使用北京地图". Indexes 34 and above ("91" to "99") are packages whose name lists
				// several provinces, so that list goes into maplistinfo3.
				if (iCurUseMap < 34) {
					dl_downinfo1 = "正在使用" + strUse + "地图";
					txt_dl_downinfo1_1.setText(dl_downinfo1);
					txt_dowinmanage_maplistinfo3.setVisibility(View.GONE);
				} else {
					dl_downinfo1 = "正在使用的地图包含以下省份:";
					txt_dl_downinfo1_1.setText(dl_downinfo1);
					txt_dowinmanage_maplistinfo3.setText(strUse);	
					txt_dl_downinfo1.setPadding(10,
							txt_dl_downinfo1.getPaddingTop(),
							txt_dl_downinfo1.getPaddingRight(),
							txt_dl_downinfo1.getPaddingBottom());
					txt_dowinmanage_maplistinfo3.setVisibility(View.VISIBLE);
				}
				txt_dl_downinfo1.setVisibility(View.GONE);
				txt_dowinmanage_maplistinfo2.setVisibility(View.GONE);				
				txt_dowinmanage_maplistinfo4.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called on the UI thread with the latest location name. It finds the region with that exact
	 * name after normalization, then puts its ID and name on group 1 and replaces group 1's
	 * children with the region-only and region-plus-surroundings rows in left-aligned layouts.
	 */
	public void setLocationRegion(String region) {
		if (ShareMethod.CheckStr(region)) {
			if ("内蒙".equals(region)) {
				region += "古";
			} else if ("黑龙".equals(region)) {
				region += "江";
			}
			if (pcmaplist != null && pcmaplist.length > 0) {
				for (int s = 0; s < in_out_lDistNum; s++) {
					if (pcmaplist[s].getSzDistName().equals(region)) {
						pclist.get(1).put("lDistID",
								pcmaplist[s].getlDistID());
						pclist.get(1).put("value", region);
						pc.put("layoutid",
								R.layout.downmanage_downmaplist_itemnot_left);
						childlist = new ArrayList<Map<String, Object>>();
						pc = new HashMap<String, Object>();
						pc.put("id", 3);
						pc.put("lDistID", pcmaplist[s].getlDistID());
						pc.put("type", "list2");
						pc.put("value", pcmaplist[s].getSzDistName());
						pc.put("softsize", ShareMethod.btoMbRoG(pcmaplist[s]
								.getUlDistSize()));
						pc.put("softsizenum", pcmaplist[s].getUlDistSize());
						pc.put("code", "1");
						pc.put("layoutid",
								R.layout.downmanage_downmaplist_child1_left);
						childlist.add(pc);

						pc = new HashMap<String, Object>();
						pc.put("id", 4);
						pc.put("lDistID", pcmaplist[s].getlDistID());
						pc.put("type", "list2details");
						pc.put("value", pcmaplist[s].getSzDistName() + "及周边省份");
						pc.put("softsize", ShareMethod
								.btoMbRoG(pcmaplist[s].getUlRimSize()));
						pc.put("softsizenum", pcmaplist[s].getUlRimSize());
						pc.put("layoutid",
								R.layout.downmanage_downmaplist_child2_left);
						childlist.add(pc);
						pcchildlist.set(1, childlist);
						// Reads the second child of the last group, so the last group must have at
						// least two children or get(1) throws.
						pcchildlist.get(pcchildlist.size() - 1).get(1)
								.put("layoutid", R.layout.downmanage_downmaplist_child2);
						break;
					}
				}

			}

		}
	}

	/**
	 * Created inside LocalStop's constructor, which runs on the thread that calls new LocalStop()
	 * in loadMapDB, so its messages are handled on that thread's looper.
	 */
	public class ListLocalHandler extends Handler {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					try {
						// Expands and scrolls to the group found for the requested province; the
						// empty catch ignores an index that is no longer valid.
						lv_pc.expandGroup(provincenum);
						lv_pc.setSelectedGroup(provincenum);
					} catch (Exception e) {
					}

					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	public class LocalStop extends Thread {
		/**
		 * Field initializers run when LocalStop is constructed, not inside run(), so the handler
		 * is bound before the worker thread starts.
		 */
		private ListLocalHandler listHandler = new ListLocalHandler();
		private Message message = new Message();

		public void run() {
			try {
				// Runs exactly once: a one-second pause before the expand message is sent.
				for (int i = 1; i <= 1; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				message.what = 1;
				listHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按钮点击事件监听器
	 * 
	 */
	class ButtonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_return:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the location name from UpdateLocalTask (what == 0) on the UI thread, rewrites group
	 * 1 through setLocationRegion, and then makes the adapter redraw.
	 */
	public class UpdateLocalHandler extends Handler {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					if (pclist == null) {
						break;
					}
					setLocationRegion((String) msg.obj);
					mDownMapListAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	public class UpdateLocalTask extends TimerTask {
		/**
		 * Runs on the timer thread and only acts when the static localName is non-empty and
		 * differs from the last value handled. The list update and refresh are posted to myHandler
		 * so they happen on the UI thread.
		 */
		public void run() {
			// 定位城市变化时更新推荐列表
			String name = localName;
			if (ShareMethod.CheckStr(name)
					&& !name
							.equals(originallocalName)) {
				originallocalName = name;
				Message message = new Message();
				message.what = 0;
				message.obj = name;
				myHandler.sendMessage(message);
			}
		}
	}

	/**
	 * ExpandableListView监听器
	 * 
	 */
	class ExpandableListViewShow implements ExpandableListView.OnGroupExpandListener {
		/**
		 * 折叠其他分组
		 */
		@Override
		public void onGroupExpand(int groupPosition) {
			// Gives accordion behaviour. Expanding a group that has children collapses every other
			// open group. Groups with no children, such as titles, and an index outside
			// pcchildlist return early and leave the other groups as they are.
			try {
				if (pcchildlist.get(groupPosition).size() == 0) {
					return;// 打开的item无子项，返回
				}
			} catch (Exception e) {
				return;
			}
			for (int i = 0; i < mDownMapListAdapter.getGroupCount(); i++) {
				if (i != groupPosition && lv_pc.isGroupExpanded(i)) {
					// 用ExpandableListView组件的isGroupExpanded方法来
					// 判断该组是否已经张开。如果已经张开，关闭之
					lv_pc.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * 离线地图编号信息
	 * 
	 */
	class MapNoInfo {
		String strMapNo; // 离线地图编号
		String strName; // 离线地图名字
	}

	/**
	 * A repeat count above zero means the key is being held; such MENU and SEARCH events are
	 * consumed by returning true, while single presses still reach super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 屏蔽长按菜单键和搜索键
		try {
			if (event.getRepeatCount() > 0
					&& event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getRepeatCount() > 0
					&& event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		} catch (Exception e) {
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK and only after loadMapDB has created the adapter.
		if (resultCode == RESULT_OK) {
			if (mDownMapListAdapter != null) {

				// Uses 3 when the result carries no "choosedDlType". The chosen type goes to the
				// native layer first, then to the adapter, before the adapter opens the download
				// screen.
				int iDLToolType = data.getIntExtra("choosedDlType",
						3);
				CustomLog.e("downloadType", iDLToolType + "");
				OnSelectDLTool(iDLToolType);
				mDownMapListAdapter.setDlType(iDLToolType);
				mDownMapListAdapter.startDownManageActiviy();
			}
		}
	}

	// 加载下载记录
	public native long GetMapDownHistory(DownInfoBean down_info);

	// 当前下载列表
	public native long GetDistList(DownInfoBean[] pcmaplist, long lnumberCity);

	// 当前正在下载城市的详细信息
	public static native long GetCurDownloadDist(DownInfoBean down_info);

	// 当前省份
	public static native String GetCurProvince();

	// 选择下载方式
	public static native void OnSelectDLTool(int DLToolType);

	// 剩余空间
	public static native long NeedDiskSpace();

	// 检查城市是否存在
	public static native long CheckDistExist(long lDistID, long iSize);

	// 当前正在使用的地图离线地图编号
	public native long GetCurUseMapInfo(DownInfoBean down_info);
}
