/*
 * Binds a mixed list of search results to list rows: POI entries, bus-line entries and plain
 * strings are each drawn in one of three sub-layouts of a shared item view, chosen in getView by
 * runtime type and by which POI details are present. POI rows can expand a grid of sub-POIs. The
 * grid's contents live in the static subMap and its expanded state in expandList, both keyed by
 * the row position as a string; tapping the expand bar rewrites them and calls
 * notifyDataSetChanged so getView rebuilds the grid. Row parts routed to the shared onClick carry
 * a "group;child" tag, parsed there to start route planning or navigation, or to report the
 * selection through the OnUpdateActivity callback. Callers fill the list returned by getList and
 * set displayBusItem, isDisplayMenu and isDisplayChild, which getView reads on every bind.
 */
package com.belbetra.cm.ui.search.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.OnUpdateActivity;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.search.parse.ProtSpec.DeepInfo;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAdapt extends BaseAdapter implements OnClickListener {
    /**
     * Rows to display, in order; getView dispatches on each element's runtime type (CldPoiInfo,
     * CldBusLine or String), so any other type yields a row with all three sub-layouts hidden.
     */
    private List<Object> mListObj =  new ArrayList<Object>();
    /**
     * Static, so one map is shared by every adapter instance. Key is a row position as a decimal
     * string; value is the sub-POI list drawn under that row, either the full sub-POI list or the
     * first six plus a "查看全部" label string. Because entries follow the position, not the POI, they
     * stay attached to that position after the list content changes.
     */
    private static Map<String,List<Object>> subMap = new HashMap<String,List<Object>>();
    /**
     * Positions, as decimal strings, whose sub-POI grid is currently shown; the expand-bar
     * listener adds or removes the entry and childView reads it on every bind.
     */
    private List<String> expandList = new ArrayList<String>();
    private Context mCtx = null;
    private LayoutInflater inflater = null;
    private String searchKey = "";//获得搜索关键字
    private OnUpdateActivity mOnUpdateActivity = null;
    /**
     * Passed unchanged to CldPoiDetail.getPoiDetails when a row header is tapped in the "B4" mode.
     */
    private int type = 0;
    /**
     * When false, childView hides the expand bar even for POIs that have sub-POIs.
     */
    private boolean isDisplayChild = true;
    /**
     * When false, getView gives newly inflated rows a white background, hides the per-row action
     * bar and skips every layout_search background change.
     */
    private boolean isDisplayMenu = true;
    /**
     * Subtracted from a row position to number POI rows and to index POIs in some callbacks; the
     * values 2 and 3 or more also pick the rounded backgrounds of the first rows.
     */
    private int displayBusItem =0;
    
    /**
     * Returns the live static map itself, so a caller can clear stale entries before loading a new
     * result list.
     */
    public static Map<String, List<Object>> getSubMap() {
    		return subMap;
	}

	public boolean isDisplayMenu() {
		return isDisplayMenu;
	}

	public void setDisplayMenu(boolean isDisplayMenu) {
		this.isDisplayMenu = isDisplayMenu;
	}

	public int getDisplayBusItem() {
		return displayBusItem;
	}

	public void setDisplayBusItem(int displayBusItem) {
		this.displayBusItem = displayBusItem;
	}

	public List<String> getExpandList() {
		return expandList;
	}

	/**
	 * Replaces the list the expand-bar listeners consult; they read the field at tap time, so the
	 * new list takes effect for already bound rows.
	 */
	public void setExpandList(List<String> expandList) {
		this.expandList = expandList;
	}

	public boolean isDisplayChild() {
		return isDisplayChild;
	}

	/**
	 * 是否显示子兴趣点，显示且有子POI显示，否则子POI不显示。
	 * @param isDisplayChild
	 */
	public void setDisplayChild(boolean isDisplayChild) {
		this.isDisplayChild = isDisplayChild;
	}

	public OnUpdateActivity getOnUpdateActivity() {
		return mOnUpdateActivity;
	}

	/**
	 * Must be set before any tap: onClick and the row listeners call it without a null check, and
	 * onClick calls it first on every tap.
	 */
	public void setOnUpdateActivity(OnUpdateActivity mOnUpdateActivity) {
		this.mOnUpdateActivity = mOnUpdateActivity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * Returns the live backing list; after changing it the caller must call notifyDataSetChanged
	 * for getCount and getView to see the change.
	 */
	public List<Object> getList() {
		return mListObj;
	}

	/**
	 * The inflater is taken from this context and reused for row and sub-POI row inflation.
	 */
	public SearchAdapt(Context ctx) {
		CldLog.p("初始化初始化初始化初始化初始化");
		this.mCtx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return mListObj.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; code needing the element must read getList().get(position).
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Sets up the sub-POI area of a POI row: shows the expand bar, wires the toggle and view-all
	 * listeners, and, when subMap has an entry for this position, rebuilds the child grid three
	 * names per inflated row. Called from both POI layouts of getView after the row's other fields
	 * are bound.
	 */
	private void childView(final View rootView, final int position,final CldPoiInfo mPoiInfo) {
		LinearLayout child_liner = (LinearLayout) rootView.findViewById(R.id.child_liner);
		RelativeLayout more_relay = (RelativeLayout) rootView.findViewById(R.id.more_relay);
		ImageView img_check = (ImageView) rootView.findViewById(R.id.img_check);
		// The expand bar appears only when the POI has at least one sub-POI and sub-POI display is
		// enabled.
		if(mPoiInfo != null && mPoiInfo.subPois != null && mPoiInfo.subPois.pois != null && mPoiInfo.subPois.pois.size() >0 && isDisplayChild){
			more_relay.setVisibility(View.VISIBLE);
		}else{
			more_relay.setVisibility(View.GONE);
		}
		// Recycled row views still hold the previous row's grid, so it is emptied before anything
		// is added.
		child_liner.removeAllViews();
		more_relay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggle: a second tap on an expanded row collapses it.
				if (expandList.contains(String.valueOf(position))) {
					expandList.remove(String.valueOf(position));
					// Collapse empties the stored list but keeps its key, so the rebuild below
					// finds zero entries and adds no rows.
					if(subMap.containsKey(String.valueOf(position))){
						subMap.get(String.valueOf(position)).clear();
					}
				} else{
					expandList.add(String.valueOf(position));
					List<Object> sublist = new ArrayList<Object>();
					if(mPoiInfo != null && mPoiInfo.subPois != null && mPoiInfo.subPois.pois != null && mPoiInfo.subPois.pois.size() >0){
					// More than six sub-POIs are truncated: with 9, the list holds the first six
					// plus the label "查看全部(共9个)" at index 6.
					if(mPoiInfo.subPois.pois.size() >6){
						sublist.addAll(mPoiInfo.subPois.pois.subList(0, 6));
						sublist.add("查看全部"+"(共"+mPoiInfo.subPois.pois.size()+"个)");
						// Clears any previous list object for this position before replacing it,
						// since the map is shared by all instances.
						if(subMap.containsKey(String.valueOf(position))){
							subMap.get(String.valueOf(position)).clear();
						}
						subMap.put(String.valueOf(position), sublist);
					} else {
						sublist.addAll(mPoiInfo.subPois.pois);
						subMap.put(String.valueOf(position), sublist);
					}
					}
					if (CldNvStatistics.mbSearch) {
					    CldNvStatistics.onEvent("eSearchPOI_Event",
					            "eSearchPOI_DisplaySubValue");
					}
				}
				// Triggers a fresh getView for every visible row, which rebuilds this grid from
				// subMap.
				notifyDataSetChanged();
			}
		});
		// Kept across loop iterations so the second and third names of a triple land in the row
		// inflated for the first.
		TextView poi_child_1 = null;
		TextView poi_child_2 = null;
		TextView poi_child_3 = null;
		boolean isCheckAll = false;
		child_liner.removeAllViews();
		if(subMap.containsKey(String.valueOf(position))){
			List<Object> subLists = subMap.get(String.valueOf(position));
			int count =subLists.size();
			// Sub-rows are laid out three per row: entry i goes in row i/3, column i%3. With 7
			// entries, rows are created at i=0, 3 and 6.
			for (int i = 0; i < subLists.size(); i++) {
				String childName = "";
				 isCheckAll =false;
				// A String entry is the view-all label; with at most six POIs before it, it always
				// falls at i=6, which starts a new row.
				if(subLists.get(i) instanceof String) {
					childName = subLists.get(i).toString();
					 isCheckAll =true;
				}else if(subLists.get(i) instanceof CldPoiInfo) {
					childName = ((CldPoiInfo) subLists.get(i)).name;
				}
				// Every third entry starts a new inflated row; its layout params are read after
				// addView so they are of the parent's LinearLayout type.
				if (i % 3 == 0) {
					RelativeLayout child_poi_item = (RelativeLayout) inflater.inflate(
							R.layout.child_poi_item_layout, null);
					child_liner.addView(child_poi_item);
					LinearLayout.LayoutParams child_poi_itemParams = (LinearLayout.LayoutParams) child_poi_item
							.getLayoutParams();
					LinearLayout sub_liner = (LinearLayout) child_poi_item.findViewById(R.id.sub_liner);
					LinearLayout check_liner = (LinearLayout) child_poi_item.findViewById(R.id.check_liner);
					TextView check_all = (TextView) child_poi_item.findViewById(R.id.check_all);
				// A label row shows only check_liner with the text; a POI row shows the three-name
				// strip.
				if(isCheckAll){
					check_liner.setVisibility(View.VISIBLE);
					sub_liner.setVisibility(View.GONE);
					check_all.setText(childName);
				} else{
					sub_liner.setVisibility(View.VISIBLE);
					check_liner.setVisibility(View.GONE);
					 poi_child_1 = (TextView) child_poi_item.findViewById(R.id.poi_child_1);
					 poi_child_2 = (TextView) child_poi_item.findViewById(R.id.poi_child_2);
					 poi_child_3 = (TextView) child_poi_item.findViewById(R.id.poi_child_3);
					// The second and third cells start INVISIBLE, keeping their width, and become
					// visible only if entries i+1 and i+2 exist.
					poi_child_1.setVisibility(View.VISIBLE);
					poi_child_2.setVisibility(View.INVISIBLE);
					poi_child_3.setVisibility(View.INVISIBLE);
					// Tags are "position;childIndex", e.g. "4;3", parsed by onClick to pick the
					// parent row and the sub-POI index.
					poi_child_1.setTag(position + ";" + i);
					poi_child_2.setTag(position + ";" + (i + 1));
					poi_child_3.setTag(position + ";" + (i + 2));
					poi_child_1.setOnClickListener(this);
					poi_child_2.setOnClickListener(this);
					poi_child_3.setOnClickListener(this);
					poi_child_1.setText(childName);
				}
					// First row gets a small top gap, the label row a larger one, other rows a
					// medium one.
					if (i == 0) {
						child_poi_itemParams.topMargin = CldModeUtils.getScaleY(2);
					} else {
						if(isCheckAll){
							child_poi_itemParams.topMargin = CldModeUtils.getScaleY(16);
						}else{
							child_poi_itemParams.topMargin = CldModeUtils.getScaleY(10);
						}
					}
					// Gives only the last inflated row a bottom margin: with 7 entries, i=6
					// satisfies 6+3>=7 while i=3 gives 6<7.
					if (i + 3 >= count) {
						child_poi_itemParams.bottomMargin = CldModeUtils.getScaleY(30);
					}
					child_poi_item.setLayoutParams(child_poi_itemParams);
				} else  if (i % 3 == 1) {
					poi_child_2.setVisibility(View.VISIBLE);
					poi_child_2.setText(childName);
				} else if (i % 3 == 2) {
					poi_child_3.setVisibility(View.VISIBLE);
					poi_child_3.setText(childName);
				}
		}
		}
		// Tapping the grid area replaces a truncated list with every sub-POI of this POI, dropping
		// the view-all label.
		if(child_liner != null){
		child_liner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> sublist = new ArrayList<Object>();
				if(mPoiInfo != null && mPoiInfo.subPois != null && mPoiInfo.subPois.pois != null && mPoiInfo.subPois.pois.size() >0){
					subMap.get(String.valueOf(position)).clear();
					sublist.addAll(mPoiInfo.subPois.pois);
					subMap.put(String.valueOf(position), sublist);
					notifyDataSetChanged();
				}
			}
		});
		}
		// Expanded rows show the grid, drop the expand bar's bottom margin and swap the bar icon;
		// drawable 44510 marks the expanded state and 44500 the collapsed one.
		if (expandList.contains(String.valueOf(position))) {
			child_liner.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams more_relayParams = (LinearLayout.LayoutParams) more_relay
					.getLayoutParams();
			more_relayParams.bottomMargin = 0;
			more_relay.setLayoutParams(more_relayParams);
			HFModesManager.setDrawable(img_check, 44510);
		} else {
			child_liner.setVisibility(View.GONE);
			HFModesManager.setDrawable(img_check, 44500);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Only new views get the white background; a recycled view keeps whatever background it
		// had.
		if (view == null) {
			view = inflater.inflate(R.layout.search_list_item_layout, null);
			if(!isDisplayMenu){
				view.setBackgroundColor(mCtx.getResources().getColor(R.color.white));
			}
		}
		LinearLayout havachilds_poi = (LinearLayout) view.findViewById(R.id.havachilds_poi);
		LinearLayout special_food_1 = (LinearLayout) view
				.findViewById(R.id.special_food_1);
		LinearLayout route_item = (LinearLayout) view.findViewById(R.id.route_item);
		LinearLayout layout_search = null;
		if(isDisplayMenu){
		 layout_search = (LinearLayout) view.findViewById(R.id.layout_search);
		// The last row uses a distinct rounded background; with three or more bus rows, row 1 gets
		// a middle-segment background instead.
		if (position != getCount()-1) {
			if(displayBusItem >= 3 && position == 1){
				layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(
						R.drawable.middle_bg));
			}else{
			layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(
					R.drawable.all_circle));
			}
		} else {
			layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(
					R.drawable.all_circle_last));
		}
		}
		// All three sub-layouts are hidden first so a recycled view never shows the previous row's
		// layout.
		havachilds_poi.setVisibility(View.GONE);
		special_food_1.setVisibility(View.GONE);
		route_item.setVisibility(View.GONE);
		// 判断对应的类型
		int displayType = 0;
		// Non-POI rows keep coordinates 0,0; the distance computed from them is only shown by the
		// POI cases.
		int poiX = 0;
		int poiY = 0;
		String poiName = "";
		String mDataPrice = "";
		String distrcitName = "";
		String activity = "";
		String tag="";
		String cdz_idle = "";
		boolean hasGroup = false;
		boolean has_billbear=false;
		boolean book_button = false;
		float rating = 0.0f;
		int typeCode = 0;
		HPWPoint point = new HPWPoint();
		String sources_logo_url ="";
		if (mListObj.get(position) instanceof CldPoiInfo) {
			CldPoiInfo mPoiInfo = (CldPoiInfo) mListObj.get(position);
			// Status 1 and 2 prefix the name with a label; other values use the name as is.
			if(mPoiInfo.status == 1 ){
				poiName = "(在建)"+  mPoiInfo.name;
			}else if(mPoiInfo.status == 2 ){
				poiName = "(规划)"+  mPoiInfo.name;
			}else{
				poiName = mPoiInfo.name;
			}
			// POIs are numbered from 1 after the rows that precede them: with displayBusItem 2,
			// position 2 becomes "1.name" and position 4 "3.name".
			if(!TextUtils.isEmpty(poiName) && position -displayBusItem >= 0){
			poiName = (position -displayBusItem+1)+"."+poiName;
			} 
			distrcitName = CldPoiSearchUtil.getPoiAddress(mPoiInfo);
			poiX = mPoiInfo.getX();
			poiY = mPoiInfo.getY();
			point.x = poiX;
			point.y = poiY;
			// Detail fields are copied into locals so both POI layouts and the type decision below
			// read the same values.
			DeepInfo mDeepInfo = mPoiInfo.deepInfo;
			typeCode = mPoiInfo.typeCode;
			hasGroup = mDeepInfo.has_group_buy;
			has_billbear=mDeepInfo.has_billbear;
			rating = mDeepInfo.rating;
			mDataPrice = mDeepInfo.price;
			sources_logo_url = mDeepInfo.source_logo;
			activity = mDeepInfo.activity;
			tag = mDeepInfo.tag;
			cdz_idle = mDeepInfo.cdz_idle;
			book_button = mDeepInfo.book_button;
			// Parking POIs drop the generic price; their price is drawn from the parking fields in
			// case 2.
			if (mPoiInfo != null && mPoiInfo.deepInfo != null
			    && "park".equals(mPoiInfo.deepInfo.deep_type)) {
			    mDataPrice = "";
			}
			// Any rating, tag, price, activity text or a parking POI selects the detailed layout
			// (2); otherwise the plain layout (1).
			if (rating > 0 || !TextUtils.isEmpty(tag) || !TextUtils.isEmpty(mDataPrice) || !TextUtils.isEmpty(activity)
			    || CldPoiSearchUtil.isParkPoi(mPoiInfo)) {
			    displayType = 2;
			} else {
			    displayType = 1;
			}
		} else if (mListObj.get(position) instanceof CldBusLine) {
			displayType = 3;
		} else if (mListObj.get(position) instanceof String) {
			// Strings starting with "点击" are action rows (5) drawn on a transparent background;
			// other strings are bus-group headers (4).
			if (mListObj.get(position).toString().startsWith("点击")) {
				displayType = 5;
				view.setBackgroundColor(mCtx.getResources().getColor(R.color.transparent));
				if (layout_search != null) {
					layout_search.setBackgroundColor(mCtx.getResources().getColor(R.color.transparent));
				}
			} else {
				displayType = 4;
			}
		}
		// Formatted distance from the current location to poiX/poiY.
		String distanceInfo = CldModeUtils.getDistanceByLoc(poiX, poiY,false);
		switch (displayType) {
		case 1: //普通兴趣点。
			// Case 1 uses the havachilds_poi sub-layout: name, address, distance, source icons,
			// action bar and sub-POI grid.
			havachilds_poi.setVisibility(View.VISIBLE);
			TextView tvw_distance = (TextView) havachilds_poi
					.findViewById(R.id.tvw_distance);
			tvw_distance.setText(distanceInfo);
			
			LinearLayout list_item_icon_lay = (LinearLayout) havachilds_poi.findViewById(R.id.list_item_icon_lay);
			CustomTextView tvw_poi_name = (CustomTextView) havachilds_poi.findViewById(R.id.tvw_poi_name);
			TextView tvw_address =  (TextView) havachilds_poi
					.findViewById(R.id.tvw_address);
			TextView tvw_map = (TextView) havachilds_poi.findViewById(R.id.tvw_map);
			LinearLayout here_liner = (LinearLayout) havachilds_poi.findViewById(R.id.here_liner);
			LinearLayout map_liner = (LinearLayout) havachilds_poi.findViewById(R.id.map_liner);
			LinearLayout navi_liner = (LinearLayout) havachilds_poi.findViewById(R.id.navi_liner);
			RelativeLayout top_relay = (RelativeLayout) havachilds_poi.findViewById(R.id.top_relay);
			RelativeLayout menu_bottom = (RelativeLayout) havachilds_poi.findViewById(R.id.menu_bottom);
			ImageView img_here = (ImageView) havachilds_poi.findViewById(R.id.img_here);
			HFModesManager.setDrawable(img_here, 48010);
			ImageView img_map = (ImageView) havachilds_poi.findViewById(R.id.img_map);
			HFModesManager.setDrawable(img_map, 43010);
			ImageView img_navi = (ImageView) havachilds_poi.findViewById(R.id.img_navi);
			HFModesManager.setDrawable(img_navi, 48000);
			tvw_poi_name.setText(poiName);
			tvw_address.setText(distrcitName);
			boolean isHotel=false;
	           // The hotel icon is shown only for hotel type codes that also have a booking
	           // button.
	           if(CldPoiSearchUtil.isHotel(typeCode) && book_button){
	               isHotel=true;
	            }
	           CldLog.i("滑块布局", "sources_logo_url--"+sources_logo_url);
			View mLogoView = CldPoiDetail.getItemIconView(mCtx,isHotel,hasGroup,sources_logo_url,has_billbear);
			list_item_icon_lay.removeAllViews();
			list_item_icon_lay.addView(mLogoView);
			// Views are measured explicitly because they are not laid out yet when the name width
			// is computed.
			CldModeUtils.measureView(mLogoView);
			int mLogoViewWidth = mLogoView.getMeasuredWidth();
			CldModeUtils.measureView(tvw_distance);
			CldModeUtils.measureView(tvw_poi_name);
			int screenWidth = HFModesManager.getScreenWidth();
			int distanceWidth = tvw_distance.getMeasuredWidth();
			int hpoiNameWidth = CldModeUtils.getStringWidth(mCtx, poiName, (int) Math.ceil(tvw_poi_name
					.getTextSize()),0);
			if(!isDisplayMenu){
				menu_bottom.setVisibility(View.GONE);
			}
			// Tag childIndex -1 marks the row itself rather than a sub-POI; onClick dispatches on
			// the view id.
			top_relay.setOnClickListener(this);
			top_relay.setTag(position + ";"+-1);
			here_liner.setTag(position + ";"+-1);
			map_liner.setTag(position + ";"+-1);
			navi_liner.setTag(position + ";"+-1);
			here_liner.setOnClickListener(this);
			map_liner.setOnClickListener(this);
			// The map button gets a listener and tag but stays hidden.
			map_liner.setVisibility(View.GONE);
			navi_liner.setOnClickListener(this);
			CldPoiInfo mPoiInfo = (CldPoiInfo) mListObj.get(position);
			// The name gets the width left after distance, icons and fixed margins, capped at its
			// own text width. With screen 1080, distance 150, logo 60 and 104 scaled margin,
			// poiWidth is 766: a 900-wide name is clipped to 766, a 500-wide name keeps 500.
			int poiWidth = screenWidth - distanceWidth - mLogoViewWidth
					- CldModeUtils.getScaleX(48) - CldModeUtils.getScaleX(56);
			LinearLayout.LayoutParams poi_nameParams = (LinearLayout.LayoutParams) tvw_poi_name
					.getLayoutParams();
			if (poiWidth < hpoiNameWidth) {//在HF模式下屏幕的实际宽度*（减去距离实际宽度）*拼接文字的宽度
				poi_nameParams.width = poiWidth;
			} else {
				poi_nameParams.width = hpoiNameWidth;
			}
			tvw_poi_name.setLayoutParams(poi_nameParams);
			// Sub-POI grid shares the row view, so it is bound after the header fields.
			childView(havachilds_poi, position,mPoiInfo);
			// In E mode the map field shows the K-code derived from the POI point.
			if(CldNvBaseEnv.isEMode()){
				String kcode = CldCoordUtil.cldToKCode(point);
				tvw_map.setText(kcode);
			}
			
			break;
		case 2://带评分、价格、停车等信息的兴趣点
			// Case 2 uses the special_food_1 sub-layout, adding rating stars, charging counts,
			// parking info, tag, price and activity text.
			special_food_1.setVisibility(View.VISIBLE);
			LinearLayout list_item_icon_lay2 = (LinearLayout) special_food_1.findViewById(R.id.list_item_icon_lay);
			tvw_distance = (TextView) special_food_1.findViewById(R.id.tvw_distance);
			tvw_distance.setText(distanceInfo);
			TextView tvw_poiname = (TextView) special_food_1.findViewById(R.id.tvw_poi_name);
			TextView tvw_address2 = (TextView) special_food_1
					.findViewById(R.id.tvw_address);
			RelativeLayout top_relay2 = (RelativeLayout) special_food_1
					.findViewById(R.id.top_relay);
			top_relay2.setOnClickListener(this);
            TextView tvw_map2 = (TextView) special_food_1.findViewById(R.id.tvw_map);
            LinearLayout here_liner2 = (LinearLayout) special_food_1.findViewById(R.id.here_liner);
            LinearLayout map_liner2 = (LinearLayout) special_food_1.findViewById(R.id.map_liner);
            LinearLayout navi_liner2 = (LinearLayout) special_food_1
					.findViewById(R.id.navi_liner);
            LinearLayout assess_liner = (LinearLayout)  special_food_1
					.findViewById(R.id.assess_liner);
            LinearLayout discount_liner =(LinearLayout)   special_food_1
					.findViewById(R.id.discount_liner);
            RelativeLayout menu_bottom2 = (RelativeLayout) special_food_1.findViewById(R.id.menu_bottom);
            LinearLayout park_info = (LinearLayout) special_food_1.findViewById(R.id.park_info);
            ImageView img_here2 = (ImageView) special_food_1.findViewById(R.id.img_here);
            HFModesManager.setDrawable(img_here2, 48010);
            ImageView img_map2 = (ImageView) special_food_1.findViewById(R.id.img_map);
            HFModesManager.setDrawable(img_map2, 43010);
            ImageView img_navi2 = (ImageView) special_food_1.findViewById(R.id.img_navi);
            HFModesManager.setDrawable(img_navi2, 48000);
            if(!isDisplayMenu){
				menu_bottom2.setVisibility(View.GONE);
			}
			CldPoiInfo mPoiInfo2 = (CldPoiInfo) mListObj.get(position);
			// assess_liner is rebuilt from scratch on each bind; stars, charging views, tag and
			// price are appended in that order.
			assess_liner.removeAllViews();
			if (rating > 0 || !TextUtils.isEmpty(tag)
					|| !TextUtils.isEmpty(mDataPrice)) {
				assess_liner.setVisibility(View.VISIBLE);
			} else {
				assess_liner.setVisibility(View.GONE);
			}
			// The activity strip is visible only when activity text exists; its content is filled
			// further below.
			if(TextUtils.isEmpty(activity)){
			    discount_liner.setVisibility(View.GONE);
			}else{
			    discount_liner.setVisibility(View.VISIBLE);
            }
            //显示停车场数据。
            if(CldPoiSearchUtil.isParkPoi(mPoiInfo2)){
                // Parking rows get up to two text views: remaining spaces and reference price,
                // each added only when its string is non-empty.
                park_info.removeAllViews();
                park_info.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(CldPoiSearchUtil.getParkNum(mPoiInfo2,true).toString())){
                    CustomTextView park_num = new CustomTextView(mCtx);
                    park_info.addView(park_num);
                    LinearLayout.LayoutParams park_num_param = (LinearLayout.LayoutParams) park_num.getLayoutParams();
                    park_num_param.gravity = Gravity.CENTER;
                    park_num_param.rightMargin = CldModeUtils.getScaleX(80);
                    park_num.setLayoutParams(park_num_param);
                    park_num.setTextSize(24);
                    park_num.setTextColor(mCtx.getResources().getColor(R.color.six_a0a0a0));
                    String mConString = CldPoiSearchUtil.getParkNum(mPoiInfo2,true);
                    String mFormatS = "";
                    if(mPoiInfo2 != null && mPoiInfo2.deepInfo != null){
                        mFormatS = mPoiInfo2.deepInfo.park_left_num+"";
                    }
                    // The remaining-space number is highlighted within the full string using the
                    // color returned by getParkColor.
                    CldPoiSearchUtil.showFormatTextView(park_num, mFormatS, mConString,CldPoiSearchUtil.getParkColor(mPoiInfo2),
                            false);
                }
                if(!TextUtils.isEmpty(CldPoiSearchUtil.getParkPrice(mPoiInfo2).toString())){
                    CustomTextView park_num = new CustomTextView(mCtx);
                    park_info.addView(park_num);
                    LinearLayout.LayoutParams park_num_param = (LinearLayout.LayoutParams) park_num.getLayoutParams();
                    park_num_param.gravity = Gravity.CENTER;
                    park_num_param.rightMargin = CldModeUtils.getScaleX(10);
                    park_num.setLayoutParams(park_num_param);
                    park_num.setTextSize(24);
                    park_num.setTextColor(mCtx.getResources().getColor(R.color.six_a0a0a0));
                    String mPrice = CldPoiSearchUtil.getParkPrice(mPoiInfo2);
                    CldPoiSearchUtil.showFormatTextView(park_num, mPrice, "参考价:" + mPrice,
                            Color.parseColor("#ffb74d"), false);
                }
            }else{
                park_info.setVisibility(View.GONE);
            }
			// Draws five star images for a positive rating: stars fully below the rating use
			// drawable 45060, the one the rating falls inside uses 45070, the rest 45050. With
			// rating 3.5, stars 0–2 get 45060, star 3 gets 45070 and star 4 gets 45050.
			if (rating > 0) {
				for (int j = 0; j < 5; j++) {
					ImageView assessImg = new ImageView(mCtx);
					assess_liner.addView(assessImg);
					LinearLayout.LayoutParams assessParams = (LinearLayout.LayoutParams) assessImg
							.getLayoutParams();
					// Stars are spaced by 6 scaled pixels, with a wider gap after the fifth.
					if (j < 4) {
						assessParams.rightMargin = CldModeUtils.getScaleX(6);
					} else {
						assessParams.rightMargin = CldModeUtils.getScaleX(48);
					}
					assessParams.width = CldModeUtils.getScaleX(24);
					assessParams.height = CldModeUtils.getScaleY(24);
					assessParams.gravity = Gravity.TOP;
					assessImg.setLayoutParams(assessParams);
					
					if (j < rating && rating < j + 1) {
						HFModesManager.setDrawable(assessImg, 45070);
					} else if (rating >= j + 1) {
						HFModesManager.setDrawable(assessImg, 45060);
					} else {
						HFModesManager.setDrawable(assessImg, 45050);
					}
				}
			}
			
			CldLog.i("SearchAdapt", "充电滑块--cdz_idle--" + cdz_idle);
            // Charging POIs with idle data or a tag show fast and slow charger counts; both start
            // as "未知" when no count can be parsed.
            if (CldPoiSearchUtil.isChargePoi(mPoiInfo2)
                && (!TextUtils.isEmpty(cdz_idle) || !TextUtils.isEmpty(tag)) && CldPoiDetail.isShowSpePoi(mPoiInfo2)) {
                String fast = "未知";
                String slow = "未知";
                CustomTextView fastTv = new CustomTextView(mCtx);
                CustomTextView slowTv = new CustomTextView(mCtx);
                if (!TextUtils.isEmpty(cdz_idle)) {
                    // cdz_idle is expected as "快充a/b个,慢充c/d个"; the fast part must come first and
                    // the slow part second.
                    if (cdz_idle.contains(",")) {
                        String[] detail = cdz_idle.split(",");
                        if (detail[0] != null && detail[0].contains("快充")) {
                            // Stripping the labels leaves "idle/total", e.g. "快充3/10个" becomes
                            // "3/10".
                            fast = detail[0].replace("快充", "").replace("个", "");
                            String[] fastCount = fast.split("/");
                            if (fastCount.length == 2) {
                                float fast_idle = CldNumber.parseFloat(fastCount[0]);  
                                float fast_all = CldNumber.parseFloat(fastCount[1]); 
                                // A zero total shows "0个" and skips the ratio, avoiding division
                                // by zero.
                                if (fast_all == 0) {
                                    fast = "0个";
                                } else {
                                    // Color of the idle count follows idle/total: 0.4 or more
                                    // green, 0.2 or more the waiting color, below that red. For
                                    // 3/10 the ratio is 0.3, so "3" gets the waiting color and
                                    // "/10个" the grey span.
                                    float percent = fast_idle / fast_all;
                                    SpannableStringBuilder style = new SpannableStringBuilder(fastCount[0]+"/"+ fastCount[1]  + "个");
                                    // Span length is the digit count of the integer idle value,
                                    // e.g. 12 gives 2, so only the idle number is colored.
                                    int length = ((int) fast_idle + "").length();
                                    if (percent >= 0.4) {
                                        style.setSpan(new ForegroundColorSpan(Color.GREEN), 0, length,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else if (percent >= 0.2) {
                                        style.setSpan(new ForegroundColorSpan(mCtx.getResources().getColor(
                                            R.color.waiting_status_text_color)), 0, length,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        style.setSpan(new ForegroundColorSpan(Color.RED), 0, length,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    style.setSpan(new ForegroundColorSpan(mCtx.getResources().getColor(
                                        R.color.six_757575)), length, style.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Emptied so the generic text step below does not overwrite
                                    // the styled text.
                                    fast = "";
                                    fastTv.setText(style);

                                }
                            }
                        }
                        // Same parsing and coloring as the fast part, for the slow-charger entry.
                        if (detail[1] != null && detail[1].contains("慢充")) {
                            slow = detail[1].replace("慢充", "").replace("个", "");
                            String[] slowCount = slow.split("/");
                            if (slowCount.length == 2) {
                                float slow_idle = CldNumber.parseFloat(slowCount[0]);
                                float slow_all = CldNumber.parseFloat(slowCount[1]);
                                if (slow_all == 0) {
                                    slow = "0个";
                                } else {
                                    float percent = slow_idle / slow_all;
                                    SpannableStringBuilder style = new SpannableStringBuilder(slowCount[0]+"/"+ slowCount[1] + "个");
                                    int length = ((int) slow_idle + "").length();
                                    if (percent >= 0.4) {
                                        style.setSpan(new ForegroundColorSpan(Color.GREEN), 0, length,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else if (percent >= 0.2) {
                                        style.setSpan(new ForegroundColorSpan(mCtx.getResources().getColor(
                                            R.color.waiting_status_text_color)), 0, length,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        style.setSpan(new ForegroundColorSpan(Color.RED), 0, length,
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    style.setSpan(new ForegroundColorSpan(mCtx.getResources().getColor(
                                        R.color.six_757575)), length, style.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    slow = "";
                                    slowTv.setText(style);

                                }
                            }
                        }
                    }
                } else if (tag.contains(",")) {
                    // Used only when cdz_idle is empty: the tag's comma-separated parts give fast
                    // and slow text with labels removed and no coloring.
                    String[] detail = tag.split(",");
                    if (detail[0] != null && detail[0].contains("快充")) {
                        fast = detail[0].replace("快充", "");
                    }
                    if (detail[1] != null && detail[1].contains("慢充")) {
                        slow = detail[1].replace("慢充", "");
                    }
                }
                // Each charger type adds an icon followed by its count text; a styled count set
                // above is kept because fast or slow is then empty.
                ImageView fastImg = new ImageView(mCtx);
                assess_liner.addView(fastImg);
                LinearLayout.LayoutParams fastParams = (LinearLayout.LayoutParams) fastImg.getLayoutParams();
                fastParams.rightMargin = CldModeUtils.getScaleX(6);
                fastParams.width = CldModeUtils.getScaleX(48);
                fastParams.height = CldModeUtils.getScaleY(48);
                fastParams.gravity = Gravity.CENTER;
                fastImg.setLayoutParams(fastParams);
                HFModesManager.setDrawable(fastImg, 45960);
                // Plain counts get a trailing "个" unless already present.
                if (!TextUtils.isEmpty(fast)) {
                    fastTv.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
                    if (!fast.contains("个")) {
                        fastTv.setText(fast + "个");
                    } else {
                        fastTv.setText(fast);
                    }
                }

                assess_liner.addView(fastTv);
                LinearLayout.LayoutParams fastTvParams = (LinearLayout.LayoutParams) fastTv.getLayoutParams();
                fastTvParams.rightMargin = CldModeUtils.getScaleX(30);
                fastTvParams.gravity = Gravity.CENTER;
                fastTv.setLayoutParams(fastTvParams);
                fastTv.setTextSize(24);
                ImageView slowImg = new ImageView(mCtx);
                assess_liner.addView(slowImg);
                LinearLayout.LayoutParams slowParams = (LinearLayout.LayoutParams) slowImg
						.getLayoutParams();
                slowParams.rightMargin = CldModeUtils.getScaleX(6);
                slowParams.width = CldModeUtils.getScaleX(48);
                slowParams.height = CldModeUtils.getScaleY(48);
				slowParams.gravity = Gravity.CENTER;
				slowImg.setLayoutParams(slowParams);
                HFModesManager.setDrawable(slowImg, 45970);
                if (!TextUtils.isEmpty(slow)) {
                    slowTv.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
                    if (!slow.contains("个")) {
                        slowTv.setText(slow + "个");
                    } else {
                        slowTv.setText(slow);
                    }
                }
                assess_liner.addView(slowTv);
                LinearLayout.LayoutParams slowTvParams = (LinearLayout.LayoutParams) slowTv.getLayoutParams();
                slowTvParams.rightMargin = CldModeUtils.getScaleX(30);
                slowTvParams.gravity = Gravity.CENTER;
                slowTv.setLayoutParams(slowTvParams);
                slowTv.setTextSize(24);
                // For charging rows with a price, park_info is cleared and reused for the fee
                // line.
                if (!TextUtils.isEmpty(mDataPrice)) {
                    park_info.removeAllViews();
                    CustomTextView chargeCost = new CustomTextView(mCtx);
                    park_info.addView(chargeCost);
                    LinearLayout.LayoutParams chargeParam = (LinearLayout.LayoutParams) chargeCost.getLayoutParams();
                    chargeParam.gravity = Gravity.CENTER;
                    chargeParam.rightMargin = CldModeUtils.getScaleX(10);
                    chargeCost.setLayoutParams(chargeParam);
                    chargeCost.setTextSize(24);
                    chargeCost.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
                    // Strips the <R> markers from the price and adds the "充电费:" prefix when the
                    // text lacks it.
                    mDataPrice = mDataPrice.replace("<R>", "");
                    mDataPrice = mDataPrice.replace("</R>", "");
                    if (!mDataPrice.contains("充电费")) {
                        mDataPrice = "充电费:" + mDataPrice;
                    }
                    chargeCost.setText(mDataPrice);
                    park_info.setVisibility(View.VISIBLE);
                } else {
                    park_info.setVisibility(View.GONE);
                }
            }
            
            CustomTextView tvw_assess_type = new CustomTextView(mCtx);
            tvw_assess_type.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
            tvw_assess_type.setText(tag);
            // The tag is shown as plain text only for non-charging POIs; charging rows show it
            // through the fast/slow counts instead.
            if(!TextUtils.isEmpty(tag) && !CldPoiSearchUtil.isChargePoi(mPoiInfo2)){
                tvw_assess_type.setVisibility(View.VISIBLE);
            }else{
                tvw_assess_type.setVisibility(View.GONE);
            }
            assess_liner.addView(tvw_assess_type);
            LinearLayout.LayoutParams tvw_assess_typeParams = (LinearLayout.LayoutParams) tvw_assess_type.getLayoutParams();
            tvw_assess_typeParams.rightMargin = CldModeUtils.getScaleX(43);
            tvw_assess_typeParams.gravity = Gravity.TOP;
            tvw_assess_type.setLayoutParams(tvw_assess_typeParams);
            tvw_assess_type.setTextSize(24);
            
            CustomTextView tvw_value = new CustomTextView(mCtx);
            assess_liner.addView(tvw_value);
            LinearLayout.LayoutParams tvw_valueParams = (LinearLayout.LayoutParams) tvw_value.getLayoutParams();
            tvw_valueParams.gravity = Gravity.CENTER;
            tvw_value.setLayoutParams(tvw_valueParams);
            tvw_value.setTextSize(24);
            tvw_value.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
            //停车场和充电桩不在此显示价格
            if (!TextUtils.isEmpty(mDataPrice) && !CldPoiSearchUtil.isParkPoi(mPoiInfo2)
                    && !CldPoiSearchUtil.isChargePoi(mPoiInfo2)) {
                String value = CldModeUtils.formateName(mCtx, mDataPrice);
                tvw_value.setText(value);
                tvw_value.setVisibility(View.VISIBLE);
            }else{
                tvw_value.setVisibility(View.GONE);
            }
            here_liner2.setOnClickListener(this);
            map_liner2.setOnClickListener(this);
            map_liner2.setVisibility(View.GONE);
            navi_liner2.setOnClickListener(this);
            // Same "position;-1" tags as case 1 so onClick treats these views as row-level
            // actions.
            top_relay2.setTag(position + ";"+-1);
            here_liner2.setTag(position + ";"+-1);
            map_liner2.setTag(position + ";"+-1);
            navi_liner2.setTag(position + ";"+-1);
            ImageView imageHere = (ImageView) special_food_1
            		.findViewById(R.id.img_here);
            ImageView imageMap = (ImageView) special_food_1.findViewById(R.id.img_map);
            tvw_poiname.setText(poiName);
            tvw_address2.setText(distrcitName);
            
            isHotel=false;
            // Hotel flag recomputed with the same rule as case 1 before building this layout's
            // icon view.
            if(CldPoiSearchUtil.isHotel(typeCode) && book_button){
   				isHotel=true;
            }
            CldLog.i("滑块布局", "特殊poi--sources_logo_url--"+sources_logo_url);
    		View mLogoView2 = CldPoiDetail.getItemIconView(mCtx,isHotel,hasGroup,sources_logo_url,has_billbear);
    		list_item_icon_lay2.removeAllViews();
    		list_item_icon_lay2.addView(mLogoView2);
            
    		CldModeUtils.measureView(mLogoView2);
    		int mLogoViewWidth2 = mLogoView2.getMeasuredWidth();
			CldModeUtils.measureView(tvw_distance);
			CldModeUtils.measureView(tvw_poiname);
			screenWidth = HFModesManager.getScreenWidth();//当前HF下屏幕宽度
			distanceWidth = tvw_distance.getMeasuredWidth();//当前HF下距离宽度,动态
			hpoiNameWidth = CldModeUtils.getStringWidth(mCtx, poiName, (int) Math.ceil(tvw_poiname
					.getTextSize()),0);
			// Same width rule as case 1, using this layout's measured logo and distance views.
			int poiWidth2 = screenWidth - distanceWidth - mLogoViewWidth2
					- CldModeUtils.getScaleX(48) - CldModeUtils.getScaleX(56);
			LinearLayout.LayoutParams poi_nameParams2 = (LinearLayout.LayoutParams) tvw_poiname
					.getLayoutParams();
			if (poiWidth2 < hpoiNameWidth) {
				poi_nameParams2.width = poiWidth2;
			} else {
				poi_nameParams2.width = hpoiNameWidth;
			}
			tvw_poiname.setLayoutParams(poi_nameParams2);
			// The activity text view is rebuilt on each bind so no stale text survives recycling.
			discount_liner.removeAllViews();
			CustomTextView tvw_discount = new CustomTextView(mCtx);
			discount_liner.addView(tvw_discount);
			LinearLayout.LayoutParams tvw_discountParams = (LinearLayout.LayoutParams) tvw_discount.getLayoutParams();
			tvw_discountParams.gravity = Gravity.CENTER;
			tvw_discountParams.rightMargin = CldModeUtils.getScaleX(38);
			tvw_discountParams.leftMargin = CldModeUtils.getScaleX(21);
			tvw_discount.setLayoutParams(tvw_discountParams);
			tvw_discount.setTextSize(24);
			tvw_discount.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
			String mDiscountName = CldModeUtils.formateName(mCtx, activity);
			tvw_discount.setText(mDiscountName);
			if(TextUtils.isEmpty(activity)){
				discount_liner.setVisibility(View.GONE);
			}else{
				discount_liner.setVisibility(View.VISIBLE);
			}
			// Binds the sub-POI grid for the detailed layout, same as case 1.
			childView(special_food_1, position,mPoiInfo2);
			if(CldNvBaseEnv.isEMode()){
				String kcode = CldCoordUtil.cldToKCode(point);
				tvw_map2.setText(kcode);
			}
			break;
		case 3://公交、地铁。
			// Case 3 uses route_item for a bus line: name, extra name part, start and end times
			// and fare.
			route_item.setVisibility(View.VISIBLE);
			RelativeLayout top_relay3 = (RelativeLayout) route_item
					.findViewById(R.id.top_relay);
			TextView tvw_name = (TextView) route_item.findViewById(R.id.tvw_name);
			LinearLayout check_poi_liner = (LinearLayout) route_item
					.findViewById(R.id.check_poi_liner);
			top_relay3.setVisibility(View.VISIBLE);
			check_poi_liner.setVisibility(View.GONE);
			tvw_name.setVisibility(View.GONE);
			if(isDisplayMenu){
				// With three or more bus rows, row 0 and row 1 get top and middle backgrounds;
				// with exactly two, top and bottom ones. Other positions keep the background
				// chosen earlier.
				if(displayBusItem >= 3){
					if (position == 0) {
						layout_search.setBackgroundDrawable(mCtx.getResources()
								.getDrawable(R.drawable.circle_top));
					} else if (position == 1) {	
						layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(
								R.drawable.mid));
					}
				} else	if(displayBusItem == 2){
					if(position == 0) {
						layout_search.setBackgroundDrawable(mCtx.getResources()
								.getDrawable(R.drawable.circle_top));
					} else if(position == 1) {	
						layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(
								R.drawable.circle_bottom_last));
					}
		   }
			}
			CldBusLine mBusLineSpec = (CldBusLine) mListObj.get(position);
			if(!TextUtils.isEmpty(mBusLineSpec.name)){
				// A name with "(" is split: the text before it becomes the line name and, when ")"
				// also exists, subBusLineName supplies the second line. E.g. "1路(A-B)" shows "1路"
				// as the name.
				if(mBusLineSpec.name.contains("(")){
					poiName= mBusLineSpec.name.substring(0, mBusLineSpec.name.indexOf("("));
					if(mBusLineSpec.name.contains(")")){
						distrcitName = CldPoiSearchUtil.subBusLineName(mBusLineSpec.name);
					}
				}else{
					poiName = mBusLineSpec.name;
				}
			}else{
				poiName = mBusLineSpec.name;
			}
			String startTime = mBusLineSpec.startTime;
			String endTime = mBusLineSpec.endTime;
			mDataPrice = mBusLineSpec.price;
			TextView tvw_value3 = (TextView) route_item.findViewById(R.id.tvw_value);
			TextView tvw_routename = (TextView) route_item.findViewById(R.id.tvw_routename);
			TextView tvw_address3 = (TextView) route_item.findViewById(R.id.tvw_address);
			TextView tvw_start_time = (TextView) route_item
					.findViewById(R.id.tvw_start_time);
			TextView tvw_end_time = (TextView) route_item
					.findViewById(R.id.tvw_end_time);
			tvw_start_time.setText(CldSearchUtils.formTime(startTime));
			tvw_end_time.setText(CldSearchUtils.formTime(endTime));
			ImageView img_route = (ImageView) route_item
					.findViewById(R.id.img_route);
			ImageView img_start = (ImageView) route_item
					.findViewById(R.id.img_start);
			ImageView img_end = (ImageView) route_item
					.findViewById(R.id.img_end);
			LinearLayout time_liner = (LinearLayout)   route_item
					.findViewById(R.id.time_liner);
			top_relay3.setOnClickListener(this);
			top_relay3.setTag(position + ";"+-1);
			HFModesManager.setDrawable(img_end, 45520);
			HFModesManager.setDrawable(img_start,45510);
			HFModesManager.setDrawable(img_route, 45500);
			// Status 1 and 2 add the same prefixes as for POIs.
			if(mBusLineSpec.status == 1){//在建
			    tvw_routename.setText("(在建)" + poiName);
			}else if(mBusLineSpec.status == 2){//规划
			    tvw_routename.setText("(规划)" + poiName);
			}else{
			    tvw_routename.setText(poiName);
			}
			tvw_address3.setText(distrcitName);
			// The time strip is hidden only when times and price are all empty and status is
			// non-zero.
			if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)
					&& TextUtils.isEmpty(mDataPrice) && mBusLineSpec.status != 0){
				time_liner.setVisibility(View.GONE);
			} else {
				time_liner.setVisibility(View.VISIBLE);
			}
			// An empty price or "0" hides the fare; otherwise it shows "票价：price 元".
			if (TextUtils.isEmpty(mBusLineSpec.price)||(mBusLineSpec.price).equals("0")) {
				tvw_value3.setVisibility(View.GONE);
			} else {
				mDataPrice = "票价：" + mBusLineSpec.price + " 元";
                String value = CldModeUtils.formateName(mCtx, mDataPrice);
                tvw_value3.setText(value);
				tvw_value3.setVisibility(View.VISIBLE);
			}

			top_relay3.setTag(position + ";"+-1);

			top_relay3.setOnClickListener(this);
			break;
		case 4://公交、地铁名称。
			// Case 4 shows a bus-group header string in route_item with the bus-line parts hidden.
			route_item.setVisibility(View.VISIBLE);
			RelativeLayout top_relay4 = (RelativeLayout) route_item
					.findViewById(R.id.top_relay);
			TextView tvw_name4 = (TextView) route_item.findViewById(R.id.tvw_name);
			TextView tvw_check_poi = (TextView) route_item
					.findViewById(R.id.tvw_check_poi);
			LinearLayout check_poi_liner4 = (LinearLayout) route_item
					.findViewById(R.id.check_poi_liner);
			top_relay4.setVisibility(View.GONE);
			check_poi_liner4.setVisibility(View.GONE);
			tvw_check_poi.setVisibility(View.GONE);
			tvw_name4.setVisibility(View.VISIBLE);
			if(isDisplayMenu){
			if (displayBusItem >= 3) {
			layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(
					R.drawable.bottom_last));
			}
			}
			// tvw_name4 is given the list string, and contentStr is read back from that view.
			tvw_name4.setText(mListObj.get(position).toString());
			final	String	contentStr = tvw_name4.getText().toString();
			// Reports the header text with mode 1 through the callback.
			route_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CldNvStatistics.mbSearch) {
					    CldNvStatistics.onEvent("eSearchPOI_Event",
					            "eSearchPOI_DisplayBusValue");
					}
					mOnUpdateActivity.onUpdate(contentStr,
					        position, -1, 1);
				}
			});
			break;
		case 5://周边搜索及更多。
			// Case 5 shows an action string; the text, its container and the whole row each report
			// it with mode 2.
			route_item.setVisibility(View.VISIBLE);
			RelativeLayout top_relay5 = (RelativeLayout) route_item
					.findViewById(R.id.top_relay);
			TextView tvw_name5 = (TextView) route_item.findViewById(R.id.tvw_name);
			LinearLayout check_poi_liner5 = (LinearLayout) route_item
					.findViewById(R.id.check_poi_liner);
			TextView tvw_check_poi5 = (TextView) route_item
					.findViewById(R.id.tvw_check_poi);
			ImageView img_check = (ImageView) route_item.findViewById(R.id.img_check);
			HFModesManager.setDrawable(img_check, 44500);
			top_relay5.setVisibility(View.GONE);
			tvw_name5.setVisibility(View.GONE);
			check_poi_liner5.setVisibility(View.VISIBLE);
			tvw_check_poi5.setVisibility(View.VISIBLE);
			tvw_check_poi5.setText(mListObj.get(position).toString());
			final String contentStr5 = tvw_check_poi5.getText().toString();

			check_poi_liner5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnUpdateActivity.onUpdate(contentStr5, position, -1, 2);
				}
			});
			route_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnUpdateActivity.onUpdate(contentStr5, position, -1, 2);
				}
			});
			tvw_check_poi5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnUpdateActivity.onUpdate(contentStr5, position, -1, 2);
				}
			});
			


			break;
		}
		// The same view object is returned whether inflated here or recycled.
		return view;

	}

	/**
	 * Shared click handler for tagged views. It parses the "group;child" tag, reports the group
	 * index first, then, when the group row is a POI, reads its name, id and navigation point and
	 * acts on the clicked view id.
	 */
	@Override
	public void onClick(View v) {
		// Every view routed here must carry a tag of the form "group;child", e.g. "5;-1" or "4;3".
		String tag = v.getTag().toString();
		String[] tags = tag.split(";");
		int groupIndex = CldNumber.parseInt(tags[0]);
		int childIndex = CldNumber.parseInt(tags[1]);
		// Called on every click before any action, with a null object and child and mode -1.
		mOnUpdateActivity.onUpdate(null, groupIndex, -1, -1);
		int poiX = 0;
		int poiY = 0;
		String poiName = "";
		Object mPoiInfo = null;
		String poiId = "";
		// Non-POI rows and out-of-range groups leave the name, id and point empty and zero.
		if (mListObj.size() > groupIndex
				&& mListObj.get(groupIndex) instanceof CldPoiInfo) {
			mPoiInfo = mListObj.get(groupIndex);
			CldPoiInfo mPoiSpec = (CldPoiInfo) mPoiInfo;
			poiName = mPoiSpec.name;
			poiId = mPoiSpec.uid;
			// Navigation point from CldModeUtils; longitude and latitude are truncated to int and
			// used as x and y.
			LatLng latLng = CldModeUtils.getNaviLocation(mPoiSpec);
			poiX = (int) latLng.longitude;
			poiY = (int) latLng.latitude;
			CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
			CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
		}
		// Go-here plans a route from the home page to this POI.
		if (v.getId() == R.id.here_liner) {
			HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
			mDestination.uiName = poiName;
			HPWPoint mHPWPoint = new HPWPoint();
			mHPWPoint.x = poiX;
			mHPWPoint.y = poiY;
			mDestination.setPoint(mHPWPoint);
			CldUiRouteUtil.jumpHomePageToPlan(mDestination);
			

			if (CldNvStatistics.mbSearch) {
			    CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_GoHereValue");
			    //点击率。
			    CldNvStatistics.POISearch(poiId,4);
			}
			// This event is sent even when search statistics are off.
			CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_ListValue");
		} else if (v.getId() == R.id.navi_liner) {
			// Navigate calculates a driving route to the POI straight away.
			HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
			mDestination.uiName = poiName;
			HPWPoint mHPWPoint = new HPWPoint();
			mHPWPoint.x = poiX;
			mHPWPoint.y = poiY;
			mDestination.setPoint(mHPWPoint);
			CldDriveRouteUtil.calRoute(mDestination);

			if (CldNvStatistics.mbSearch) {
			    CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_NaviValue");
			    //更新点击率
			    CldNvStatistics.POISearch(poiId, 5);
			}
		} else if (v.getId() == R.id.top_relay) {
			// Header taps report a bus line with mode 1; for POIs, "B4" mode opens the detail page
			// directly, otherwise the callback gets mode 3 with the raw group index.
			if (mListObj.get(groupIndex) instanceof CldBusLine) {
				CldBusLine mBusLineSpec = (CldBusLine) mListObj
						.get(groupIndex);
				mOnUpdateActivity.onUpdate(mBusLineSpec, groupIndex, -1, 1);
			} else {
				if (HFModesManager.existMode("B4")) {
					CldPoiDetail.getPoiDetails(mCtx, type, 0,
							true, mPoiInfo, null);
				} else {
					mOnUpdateActivity.onUpdate(mPoiInfo, groupIndex,
							childIndex, 3);
				}

				if (CldNvStatistics.mbSearch) {
				    CldNvStatistics.onEvent("eSearchPOI_Event",
				            "eSearchPOI_DetailValue");
				    CldNvStatistics.onEvent("ePOIDetail_Event",
				            "ePOIDetail_ListValue");
				    //更新点击率
				    CldNvStatistics.POISearch(poiId,2);
				    CldNvStatistics.POISerachClass(false);

				    // On the first POI click after a search, the time since results appeared is
				    // logged and sent as an event.
				    if (CldStatisticUtils.isFirstClickPOI()) {
                        Long costTime = CldStatisticUtils.getSearchResultTime();
				        CldLog.i("CldStatistic", "click POI cost = " + costTime);
				        CldNvStatistics.onEvent("eSearchResult_Time_Event", costTime.toString());
				    }
				}
			}
		} else if (v.getId() == R.id.map_liner) {
			// Unlike the header branch, map and sub-POI callbacks pass the group index minus
			// displayBusItem, i.e. the POI's zero-based index among POIs.
			mOnUpdateActivity.onUpdate(mPoiInfo, groupIndex
					- displayBusItem, -1, 1);
			if (CldNvStatistics.mbSearch) {
			    CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_MapValue");
			    //更新点击率
			    CldNvStatistics.POISearch(poiId,3);
			}
		} else if (v.getId() == R.id.poi_child_1) {
			// Sub-POI taps pass the parent POI with childIndex as the index into its sub-POI list;
			// e.g. tag "5;4" with displayBusItem 2 gives group 3, child 4.
			mOnUpdateActivity.onUpdate(mPoiInfo, groupIndex
					- displayBusItem, childIndex, 1);
		} else if (v.getId() == R.id.poi_child_2) {
			mOnUpdateActivity.onUpdate(mPoiInfo, groupIndex
					- displayBusItem, childIndex, 1);
		} else if (v.getId() == R.id.poi_child_3) {
			mOnUpdateActivity.onUpdate(mPoiInfo, groupIndex
					- displayBusItem, childIndex, 1);
		}
	}
}
