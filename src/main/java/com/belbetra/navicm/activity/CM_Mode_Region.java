/*
 * Shows a screen for picking a navigation district and returns the choice to the caller through
 * the activity result. onCreate loads the top-level districts from the search engine, and
 * getAdapterdata orders them with the first four kept in place and the rest sorted by initial
 * letter. InitView then builds, into one vertical LinearLayout, a "current area" row, three
 * recent-history rows backed by CityHistoryTable, and an expandable district list whose
 * sub-districts load on first tap. Every selection first writes the district being left into the
 * history table, then finishes with RESULT_OK, an Intent carrying districtId and districtName.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.utils.GBK2Alpha;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CM_Mode_Region extends BaseActivity{
	
	private ImageView back_img;
	
	LinearLayout expandlist_liner;
	LayoutInflater inflater;
	/**
	 * Top-level districts exactly as the search engine returns them; getAdapterdata reads them by
	 * index.
	 */
	private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts;
	private HPSysEnv sysEnv = null;
	/**
	 * Holds every entry after the first four, sorted by keyword before being appended to
	 * districts_new.
	 */
	DistrictInfo[] districtInforArrays;
	/**
	 * Display order for the district list: the first four source entries in their original order,
	 * then the sorted remainder.
	 */
	private ArrayList<DistrictInfo> districts_new;
	private int expandFlag = -1;// 展开状态
	
	private TextView current_area_tvw;
	/**
	 * District id read from HMIModeUtils when the data is prepared; each selection saves it into
	 * the history table as the district being left.
	 */
	private int currentCityDistrictId = 0;
	private ScrollView scrollview;
	
	// 排序使用
		class Mcompator<T> implements Comparator<T> {
			// 按首字母比较
			@Override
			public int compare(T lhs, T rhs) {
				char b1 = ((DistrictInfo) lhs).keyword;
				char b2 = ((DistrictInfo) rhs).keyword;
				return (b1 < b2? -1: (b1 > b2? 1: 0));
			}
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_main);
		
		// Search id 0 asks for the top level; the results are then copied into districts, so both
		// calls must run before getAdapterdata.
		sysEnv = NaviAppCtx.getHPSysEnv();
		districts = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
		HMISearchUtils.searchDistrict(sysEnv, 0);
	    HMISearchUtils.getDistrictItems(sysEnv, districts);
	    inflater = LayoutInflater.from(this);
	    
	    getAdapterdata();
	    InitView();
	}
	
	/**
	 * Builds districts_new from districts, and expects at least four entries because the array is
	 * sized size()-4. With an empty list, districts_new stays null and InitView skips the whole
	 * district section, but the current district id is still read.
	 */
	private void getAdapterdata(){
		if(null != districts&&districts.size()>0){
			districts_new = new ArrayList<DistrictInfo>();
			districtInforArrays = new DistrictInfo[districts.size()-4];
			// 遍历获取省、市、直辖市并获取字符串首字符并存入对象districtInfor，加入到数组
			for(int i=0;i<districts.size();i++){
				HPPOISearchAPI.HPPSDistrictInfo infor = districts.get(i);
				// keyword is the first character of the converted name; it drives both the sort
				// and the letter headers in InitView.
				char keystr = GBK2Alpha.gbk2kp(infor.getName()).charAt(0);
				DistrictInfo districtInfor = new DistrictInfo(keystr,i,infor,infor.getName());
				// Indices 0–3 go straight into districts_new; index 4 lands at
				// districtInforArrays[0], and so on.
				if(i<4){
					districts_new.add(districtInfor);
				}else{
					districtInforArrays[i-4] = districtInfor;
				}	
			}
			//首字母排序
			if(districtInforArrays != null && districtInforArrays.length>0){
				Arrays.sort(districtInforArrays,new Mcompator<DistrictInfo>());
			}
			// 添加排序后除（直辖市外）的剩余省市
			for(int i=0;i<districtInforArrays.length;i++){
				districts_new.add(districtInforArrays[i]);
			}
		}
		currentCityDistrictId = HMIModeUtils.getCurrentDistrictId(sysEnv);
	}
	
	/**
	 * Child order in expandlist_liner matters: later code finds the previous row by child index
	 * and uses child indices as view ids and tags.
	 */
	private void InitView(){		
		expandlist_liner = (LinearLayout) findViewById(R.id.expandlist_liner);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		back_img = (ImageView)findViewById(R.id.back_img);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		CMDataBaseQuery db = CMDataBaseQuery.getInstance();
		// Without a database instance the method stops here, leaving only the back button; neither
		// the history rows nor the district list are built.
		if (db == null)
			return;
		
		/********************************************************************
 		 *   创建布局
 		*********************************************************************/
		for(int group_count=0; group_count<2; group_count++) {
			if(group_count == 0){// 第一个头标题布局及子布局
				View group_view = inflater.inflate(R.layout.region_category_group_item, null);
				TextView content_tvw = (TextView) group_view.findViewById(R.id.region_list_item_name);
				content_tvw.setText("当前区域");// 设置标题的文本
				expandlist_liner.addView(group_view);
				LinearLayout.LayoutParams displayParams = (LinearLayout.LayoutParams) group_view.getLayoutParams();
				displayParams.setMargins(0, 10, 0, 10);// 当前区域与城市索引之间的间距

				// add root
				View child_view = inflater.inflate(R.layout.region_category_child_item, null);
				current_area_tvw = (TextView) child_view.findViewById(R.id.region_list_item_name);
				View expand_icon_imgv = child_view.findViewById(R.id.region_list_item_icon);
				expand_icon_imgv.setVisibility(View.INVISIBLE);// 隐藏子标题的箭头
				// Shows the district name kept in CM_Mode_S1 rather than a value looked up here;
				// this row has no click listener.
				current_area_tvw.setText(CM_Mode_S1.districtName);
				View region_current_list_item_bottom_icon = child_view.findViewById(R.id.region_list_item_bottom_icon);
				region_current_list_item_bottom_icon.setVisibility(View.GONE);
				expandlist_liner.addView(child_view);
				LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) child_view.getLayoutParams();
				childParams.setMargins(0, 0, 0, 10);
				
			}else if(group_count == 1){// 第二个头标题布局及子布局
				View group_view = inflater.inflate(R.layout.region_category_group_item, null);
				TextView content_tvw = (TextView) group_view.findViewById(R.id.region_list_item_name);
				content_tvw.setText("最近使用");// 设置标题的文本
				expandlist_liner.addView(group_view);
				LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) group_view.getLayoutParams();
				childParams.setMargins(0, 0, 0, 10);
				
				// Removes the current district from the history, so it never appears both as
				// current and as recently used.
				if(getCityHistoryCount(db)>0){
					Cursor cursor = db.query("CityHistoryTable", CM_Mode_S1.districtName);
					if(cursor != null && cursor.getCount() > 0){
						db.delete("CityHistoryTable", CM_Mode_S1.districtName);
						cursor.close();
					}
				}
				// Counted after the delete, so the rows below match the table as it now stands.
				int historyCount = getCityHistoryCount(db);
				
				// Three rows are always added. With no history, only the middle one gets the "none
				// yet" text. With history, rows at or beyond the count stay blank, e.g. a count of
				// 2 leaves the third row empty.
				for (int j = 0; j < 3; j++) {
					View child_view = inflater.inflate(R.layout.region_category_child_item, null);
					TextView recently_content_tvw_1 = (TextView) child_view.findViewById(R.id.region_list_item_name);
					if(historyCount == 0){// 不存在最近使用记录显示暂无
						if(j == 1){
							recently_content_tvw_1.setText("暂无历史城市查询");
						}
					}else if(historyCount > 0){// 存在最近使用记录
						if(j < historyCount){// 设置最近使用显示的条数
							CMDataBaseQuery.HMICityHistory city = getCityHistory(j, db);
							recently_content_tvw_1.setText(city.name);// 显示最近使用的记录
						}						
					}
										
					if(j == 2){// 第三个划线不显示
						View region_list_item_bottom_icon = child_view.findViewById(R.id.region_list_item_bottom_icon);
						region_list_item_bottom_icon.setVisibility(View.GONE);
					}
					
					View expand_icon_imgv = child_view.findViewById(R.id.region_list_item_icon);
					expand_icon_imgv.setVisibility(View.INVISIBLE);// 隐藏子标题的箭头
					
					expandlist_liner.addView(child_view);
					final int select = j;
					child_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes null so a fresh instance is fetched, since the click comes
							// after InitView has closed db. A blank row yields null, and the
							// activity finishes without setResult, leaving the default cancelled
							// result.
							CMDataBaseQuery.HMICityHistory city = getCityHistory(select, null);
							if (null != city) {
								// Saves the district being left before switching, so it shows up
								// in the history next time.
								insertCityHistory(currentCityDistrictId, CM_Mode_S1.districtName);
						    	int districtId = city.id;
						    	String districtName = city.name.toString();
						    	// Updates the shared CM_Mode_S1.districtId as well as returning it
						    	// in the Intent.
						    	CM_Mode_S1.districtId = districtId;
						    	
								Intent intent = new Intent();	    	
								intent.putExtra("districtId", CM_Mode_S1.districtId);
								intent.putExtra("districtName", districtName);
								setResult(RESULT_OK, intent);
							}
							finish();
						}
					});
				}
			}
		}// 结束最近使用的加载	
		
		/********************************************************************
 		 *   加载城市列表
 		*********************************************************************/
		db.close();
		
		// The third section header; the district rows follow it directly in expandlist_liner.
		View group_view = inflater.inflate(R.layout.region_category_group_item, null);
		TextView content_tvw = (TextView) group_view.findViewById(R.id.region_list_item_name);
		content_tvw.setText("区域选择");// 设置标题的文本
		expandlist_liner.addView(group_view);
		LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) group_view.getLayoutParams();
		childParams.setMargins(0, 10, 0, 10);
		
		if(null != districts_new&&districts_new.size()>0){
			for(int k=0;k<districts_new.size();k++){
				final DistrictInfo  districtInfo =  districts_new.get(k);
				// The first sorted entry sits at index 4, so the first letter header goes in just
				// before it.
				if(k ==4){
					View rankview = inflater.inflate(R.layout.region_text_item, null);
					TextView category_tvw = (TextView) rankview.findViewById(R.id.category_tvw);
					// A keyword of "I" is shown as "H"; other letters are shown as they are.
					if(new StringBuilder(String.valueOf(districtInfo.keyword)).toString().equals("I")){
						category_tvw.setText("H");
					}else{
						category_tvw.setText(new StringBuilder(String.valueOf(districtInfo.keyword)).toString());
					}
					
					expandlist_liner.addView(rankview);
					LinearLayout.LayoutParams rankParams = (LinearLayout.LayoutParams) rankview.getLayoutParams();
					rankParams.setMargins(0, 10, 0, 10);
				}
				
				// The first four entries become flat rows that return their district at once, with
				// no sub-list; the fourth hides its bottom divider.
				if(k <4){
					View municipality_view = inflater.inflate(R.layout.region_category_child_item, null);
					TextView recently_content_tvw_1 = (TextView) municipality_view.findViewById(R.id.region_list_item_name);
					recently_content_tvw_1.setText(districtInfo.proviceName);
					
					TextView recently_icon_tvw = (TextView) municipality_view.findViewById(R.id.region_list_item_icon);
					recently_icon_tvw.setVisibility(View.INVISIBLE);// 隐藏子标题的箭头
					
					if(k ==3){
						View region_municipality_item_bottom_icon = municipality_view.findViewById(R.id.region_list_item_bottom_icon);
						region_municipality_item_bottom_icon.setVisibility(View.GONE);
					}
					
					expandlist_liner.addView(municipality_view);
					
					municipality_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								if(!TextUtils.isEmpty(districtInfo.proviceName)){									
									insertCityHistory(currentCityDistrictId, CM_Mode_S1.districtName);
									
									 Intent intent = new Intent();	    	
									 intent.putExtra("districtId",(int) districtInfo.getHppsdDistrictInfor().getID());
									 intent.putExtra("districtName", districtInfo.getHppsdDistrictInfor().getName());
									 setResult(RESULT_OK, intent);
									 finish();									
								}								
							}
					});
				}else{
					// 判断如果当前行的首字母和上一行的不同给其加上序幕
					if(k >4&&!new StringBuilder(String.valueOf(districtInfo.keyword)).toString().equals(new StringBuilder(String.valueOf(districts_new.get(k-1).keyword)).toString())){
						View lastchild_item_view = expandlist_liner.getChildAt(expandlist_liner.getChildCount()-1);
						View lastbottom_icon_view = lastchild_item_view.findViewById(R.id.region_list_item_bottom_icon);
						lastbottom_icon_view.setVisibility(View.GONE);
						
						View rankview = inflater.inflate(R.layout.region_text_item, null);
						
						TextView category_tvw = (TextView) rankview.findViewById(R.id.category_tvw);
						// 首字母为 I 时显示为 H
						if(new StringBuilder(String.valueOf(districtInfo.keyword)).toString().equals("I")){
							category_tvw.setText("H");
						}else{
							category_tvw.setText(new StringBuilder(String.valueOf(districtInfo.keyword)).toString());
						}
						expandlist_liner.addView(rankview);
						LinearLayout.LayoutParams rankParams = (LinearLayout.LayoutParams) rankview.getLayoutParams();
						rankParams.setMargins(0, 10, 0, 10);
					} 						
					// add group
					View group_view_content = inflater.inflate(R.layout.region_category_child_item, null);
					// The id equals this row's index in expandlist_liner at insertion time; the
					// scroll logic compares these ids to tell whether a row lies above or below.
					group_view_content.setId(expandlist_liner.getChildCount());
					TextView recently_content_tvw_1 = (TextView) group_view_content.findViewById(R.id.region_list_item_name);
					recently_content_tvw_1.setText(districtInfo.proviceName);
					final LinearLayout content_liner = (LinearLayout) group_view_content.findViewById(R.id.content_liner);
					// Sub-districts stay hidden and unloaded until the row is first tapped.
					content_liner.setVisibility(View.GONE);
					expandlist_liner.addView(group_view_content);
					
					group_view_content.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(content_liner.getVisibility() != View.VISIBLE){
								if(content_liner != null){
									content_liner.setVisibility(View.VISIBLE);
									// 首次展开时加载下级区域
									if(content_liner.getChildCount()<=0){
										View child_item_view = null;
										ArrayList<HPPOISearchAPI.HPPSDistrictInfo> listt = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
										int distrit = (int) districtInfo.getHppsdDistrictInfor().getID();
										HMISearchUtils.searchDistrict(sysEnv, distrit);
										HMISearchUtils.getDistrictItems(sysEnv, listt);							
										// Builds size()+1 rows: row 0 ("whole province") returns
										// the parent district itself, and row i returns
										// listt.get(i-1).
										for (int i=0; i<listt.size()+1; i++) {
											child_item_view = inflater.inflate(R.layout.region_list_child_item, null);
											TextView recently_content_tvw_1 = (TextView) child_item_view.findViewById(R.id.region_list_item_name);
											content_liner.addView(child_item_view);
											// A separate Intent for each row, filled now and
											// captured by that row's listener.
											final Intent intent = new Intent();
											if(i == 0){
												recently_content_tvw_1.setText("全省");
												intent.putExtra("districtId", (int) districtInfo.getHppsdDistrictInfor().getID());
												intent.putExtra("districtName", districtInfo.getHppsdDistrictInfor().getName());
												int select = (int) districtInfo.getHppsdDistrictInfor().getID();
												String value = districtInfo.getHppsdDistrictInfor().getName();
											}else{
												recently_content_tvw_1.setText(listt.get(i-1).getName());
												intent.putExtra("districtId", (int) listt.get(i-1).getID());
												intent.putExtra("districtName", listt.get(i-1).getName());
												int select = (int) listt.get(i-1).getID();
												String value = listt.get(i-1).getName();
											}
															
										child_item_view.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													insertCityHistory(currentCityDistrictId, CM_Mode_S1.districtName);
													
													setResult(RESULT_OK, intent);
													finish();
												}
											});
										}
									}									
								}
								
								int selectid = 0;
								int AllItemHeight = 0;
								// 展开一个就收缩另一个
								for (int i = 0; i < expandlist_liner.getChildCount(); i++) {
									View view = expandlist_liner.getChildAt(i);
									
									String key = (String) view.getTag();
									if (key != null && !key.equals(String.valueOf(i))) {
										if(view.getHeight() > 0){
											AllItemHeight = view.getBottom() - view.getTop();
											selectid = view.getId();
										}
										
										// 隐藏
										view.setTag(String.valueOf(i));
										View imgv_icon = view.findViewById(R.id.region_list_item_icon);
										imgv_icon.setBackgroundResource(R.drawable.region_list_item_collapse);
										View linear = view.findViewById(R.id.content_liner);
										linear.setVisibility(View.GONE);
										break;
									}
								}
								//当前点的
								group_view_content.setTag("display");
								View imgv_icon = group_view_content.findViewById(R.id.region_list_item_icon);
								imgv_icon.setBackgroundResource(R.drawable.region_list_item_expand);
								content_liner.setVisibility(View.VISIBLE);
								
								// If the previously expanded row lies above this one, its collapse
								// shifts this row up by its height, so that height is subtracted,
								// plus a 30-pixel offset. If it lies below, or none was found, the
								// scroll goes to this row's top.
								if(selectid != 0){
									if(group_view_content.getId()>selectid){
										scrollview.scrollTo(scrollview.getLeft(), group_view_content.getTop() - AllItemHeight + 30);
									}else if(v.getId() < selectid){
										scrollview.scrollTo(scrollview.getLeft(), group_view_content.getTop());
									}
								}else{
									scrollview.scrollTo(scrollview.getLeft(), group_view_content.getTop());
								}								
							}else{// 再次点击收起
								content_liner.setVisibility(View.GONE);
								View imgv_icon = group_view_content.findViewById(R.id.region_list_item_icon);
								imgv_icon.setBackgroundResource(R.drawable.region_list_item_collapse);
							}
						}
					});
					
				}	
			} // 城市列表for循环结束
		}		
	}
		
	/**
	 * Returns the history row at position, or null if there is no instance or no such row. It
	 * closes whichever instance it used, including one passed in.
	 */
	protected CMDataBaseQuery.HMICityHistory getCityHistory(int position, CMDataBaseQuery db) {	
		CMDataBaseQuery.HMICityHistory city = null;
		if(db == null){
			db = CMDataBaseQuery.getInstance();
			if (db == null)
				return city;
		}
		// Uses the same query as getCityHistoryCount, so position indexes the same rows that were
		// counted.
		Cursor cursor = db.query("CityHistoryTable", "");
		if (cursor != null) {
			if (!cursor.moveToPosition(position)) {
				cursor.close();
				return city;
			}
	    	city = new CMDataBaseQuery.HMICityHistory();
			try {
				city.id = cursor.getInt(cursor.getColumnIndex("cityID"));
				city.name = cursor.getString(cursor.getColumnIndex("name"));
			} catch (Exception ex) {}
	    	cursor.close();
		}
		db.close();
		return city;
	}
	

	/**
	 * One district entry: keyword is its sort letter, position its index in the source list,
	 * proviceName its display name.
	 */
	public class DistrictInfo implements Serializable{
		public char keyword;
		public int position = 0;
		public HPPOISearchAPI.HPPSDistrictInfo hppsdDistrictInfor;
		public String proviceName;
		public DistrictInfo() {
			super();
		}
		public DistrictInfo(char keyword,int position,HPPOISearchAPI.HPPSDistrictInfo hppsdDistrictInfor,String proviceName) {
			super();
			this.position = position;
			this.keyword = keyword;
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
			
	@Override
	protected void onDestroy() {
		Log.i("CM_Mode_Region onDestroy", "CM_Mode_Region onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Returns 0 for a null db or a null cursor; otherwise the row count of the same query
	 * getCityHistory uses.
	 */
	protected int getCityHistoryCount(CMDataBaseQuery db) {
		int count = 0;
		if(db != null){
			Cursor cursor = db.query("CityHistoryTable", "");
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		}
		return count;
    }
	
	/**
	 * Opens its own instance and closes it afterwards, so the click handlers can call it after
	 * InitView has closed its db.
	 */
	protected void insertCityHistory(int cityId, String cityName) {
		CMDataBaseQuery db = CMDataBaseQuery.getInstance();
		if (db != null) {		
			db.insert("CityHistoryTable", cityName, cityId);
			db.close();
		}
	}
}
