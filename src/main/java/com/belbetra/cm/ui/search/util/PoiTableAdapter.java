/*
 * Drives the search-results list, where each row is built from `mListObj` by position. `getCount`
 * and `getItemViewType` lay the rows out as an optional suggestion header at position 0, the
 * entries of `mListObj`, and an optional load-more footer. For entry rows, `getView` sorts the
 * entry into plain POI, rich POI, bus line, text row or expand row, then shows one section of a
 * shared item layout and hides the rest. Row and child-POI taps carry a "row;child" tag back to
 * `onClick`, which either starts route planning or reports through `OnUpdateActivity.onUpdate`.
 * The child-POI expansion state lives in the static `subMap`, keyed by row index, and the click
 * handlers call `mOnUpdateActivity` without a null check, so it must be set before rows are
 * tapped.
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
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.OnUpdateActivity;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索列表的Adapter
 * 
 */
public class PoiTableAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Static, so every adapter instance and any caller of `getSubMap` share one map. Each key is
     * `String.valueOf(row index)` and each value is the child POIs shown under that row. A
     * trailing `String` entry in a value marks the collapsed state. `childView` shows the child
     * grid only for rows that have a key here.
     */
    private static Map<String, List<Object>>  subMap = new HashMap<String, List<Object>>();
    /**
     * Holds the result entries, which are a mix of `CldPoiInfo`, `CldBusLine` and `String`.
     * `getView` picks a row layout by the runtime class of each entry, and `onClick` resolves taps
     * by indexing into this same list.
     */
    private List<Object>                      mListObj = new ArrayList<Object>();
    private List<String>                      expandList = new ArrayList<String>();
    private Context                           mCtx     = null;
    private LayoutInflater                    inflater = null;
    private String                            searchKey = "";
    /**
     * A non-empty value adds a header row at position 0. That row shows this text and shifts every
     * entry row down by one.
     */
    private String                            advice   = "";
    private OnUpdateActivity                  mOnUpdateActivity = null;
    private int                               type     = 0;
    private boolean                           isDisplayChild = true;
    private boolean                           isDisplayMenu  = true;
    /**
     * `onClick` subtracts this from the row index before reporting POI detail and child-POI taps.
     * Bus-line taps report the raw row index.
     */
    private int                               displayBusItem = 0; //是否显示公交线路对象
    /**
     * When true, `getCount` adds one footer row after the entries, and `getItemViewType` reports
     * that row as type 1.
     */
    private boolean                           canShowLoadMore = true;
    /**
     * Read only when the footer row is built: true shows the loading spinner and false shows the
     * footer text instead.
     */
    private boolean                           hasMore  = true;

    /**
     * Clearing the static `subMap` here also drops the expansion state of any other adapter
     * instance that shares it.
     */
    public PoiTableAdapter(Context ctx) {
    	CldLog.p("初始化初始化初始化初始化初始化");
        mCtx = ctx;
        inflater = LayoutInflater.from(mCtx);
        subMap.clear();
    }
    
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

	public void setExpandList(List<String> expandList) {
		this.expandList = expandList;
	}

	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isDisplayChild() {
		return isDisplayChild;
	}

	public void setDisplayChild(boolean isDisplayChild) {
		this.isDisplayChild = isDisplayChild;
	}

	public OnUpdateActivity getOnUpdateActivity() {
		return mOnUpdateActivity;
	}

	public void setOnUpdateActivity(OnUpdateActivity onUpdateActivity) {
		this.mOnUpdateActivity = onUpdateActivity;
	}

	/**
	 * This changes the result of `getCount`, so the list only picks up the change after
	 * `notifyDataSetChanged`.
	 */
	public void setCanShowLoadMore(boolean canShowLoadMore) {
		this.canShowLoadMore = canShowLoadMore;
	}
	
	public boolean isCanShowLoadMore(){
		return canShowLoadMore;
	}
	
	// 搜索类型用以区分处理poi leixing
    public int getType() {
        return type;
    }

    // 搜索类型用以区分处理poi leixing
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
     * Returns the live list rather than a copy. Callers that add entries to it must call
     * `notifyDataSetChanged` for the rows to appear.
     */
    public List<Object> getList() {
        return mListObj;
    }

    /**
     * Counts one row per entry, one more for a non-empty `advice` header, and one more for the
     * load-more footer. Example: 10 entries with advice set and load-more allowed gives 10 + 2 =
     * 12 rows. With neither, the count is just 10.
     */
    @Override
    public int getCount() {
    	if(canShowLoadMore){
    		if(!TextUtils.isEmpty(advice)){
    			return mListObj.size()+2;
    		}else{
    			return mListObj.size() + 1;
    		}
    	}
    	if(!TextUtils.isEmpty(advice)){
    		return mListObj.size()+1;
    	}else{
    		return mListObj.size();
    	}
    }

    /**
     * Rows are never looked up through `getItem`; `getView` and `onClick` index into `mListObj`
     * directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }
    
	/**
	 * Fills the child-POI grid of one row from `subMap.get(String.valueOf(position))`, three names
	 * per line. It hides the whole block when the row has no key. It also wires the
	 * expand/collapse toggle, which rewrites `subMap` and calls `notifyDataSetChanged`, so the
	 * next `getView` pass redraws the grid.
	 */
	private void childView(View listView, final int position, final CldPoiInfo mPoiInfo) {
		final LinearLayout llChild = (LinearLayout) listView.findViewById(R.id.ll_child);
		LinearLayout childLiner = (LinearLayout) listView.findViewById(R.id.child_liner);
		RelativeLayout moreRelay = (RelativeLayout) listView.findViewById(R.id.more_relay);
		final ImageView img_check = (ImageView) listView.findViewById(R.id.img_check);
		// Starts hidden on every bind. The toggle listener treats "icon visible" as the only sign
		// that there is something to expand or collapse.
		img_check.setVisibility(View.INVISIBLE);

		moreRelay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 没有子poi信息不进行任何操作
				if (img_check.getVisibility() != View.VISIBLE) {
					return;
				}
				List<Object> tempSubList = new ArrayList<Object>();
				if (mPoiInfo != null && mPoiInfo.subPois != null && mPoiInfo.subPois.pois != null
						&& mPoiInfo.subPois.pois.size() > 0) {
					// A trailing `String` means the row is collapsed. In that case the entry is
					// replaced by all of `subPois`. Otherwise it is replaced by the first six plus
					// the marker string. Example with 10 children: collapsed there are 7 entries
					// (6 POIs + marker); one tap gives 10 POIs, and the next tap gives 7 again.
					if (subMap.get(String.valueOf(position)).get(subMap.get(String.valueOf(position)).size() - 1) instanceof String) {
						subMap.get(String.valueOf(position)).clear();
						tempSubList.addAll(mPoiInfo.subPois.pois);
						subMap.put(String.valueOf(position), tempSubList);
						notifyDataSetChanged();
					} else {
						subMap.get(String.valueOf(position)).clear();
						tempSubList.addAll(mPoiInfo.subPois.pois.subList(0, 6));
						tempSubList.add("查看全部");
						subMap.put(String.valueOf(position), tempSubList);
						notifyDataSetChanged();
					}

				}
			}
		});
		// The row view may be recycled from another position, so children added by an earlier bind
		// are removed before rebuilding.
		childLiner.removeAllViews();
		if (subMap.containsKey(String.valueOf(position))) {
			llChild.setVisibility(View.VISIBLE);
			List<Object> tempSubList = subMap.get(String.valueOf(position));
			int poiLength = tempSubList.size();
			// The toggle icon shows whenever the list ends with the marker or holds at least 7
			// entries, and the two cases use different images. With 6 or fewer POIs and no marker
			// the icon stays hidden, so taps on `moreRelay` do nothing.
			if (tempSubList.get(tempSubList.size() - 1) instanceof String) {
				img_check.setImageResource(R.drawable.an_icon);
				img_check.setVisibility(View.VISIBLE);
			} else if (tempSubList.size() >= 7) {
				img_check.setImageResource(R.drawable.an_icon_up);
				img_check.setVisibility(View.VISIBLE);
			}else {
				img_check.setVisibility(View.INVISIBLE);
			}
			TextView poi_child_1 = null;
			TextView poi_child_2 = null;
			TextView poi_child_3 = null;

			// Entries go into lines of three. When `i % 3 == 0` a new line is inflated, and
			// positions 1 and 2 fill its other two slots. Example: a collapsed list of 6 POIs plus
			// the marker gives two full lines, and the marker at index 6 is skipped by the
			// `continue`. This alignment depends on the marker being last.
			for (int i = 0; i < poiLength; i++) {
				if (tempSubList.get(i) instanceof String) {
					continue;
				}
				String name = "";
				// Any entry that is neither a `String` nor a `CldPoiInfo` gets an empty name but
				// still takes its slot.
				if (tempSubList.get(i) instanceof CldPoiInfo) {
					CldPoiInfo childPOI = (CldPoiInfo) tempSubList.get(i);
					name = childPOI.name;
				}

				switch (i % 3) {
				case 0: {
					RelativeLayout childPOIRelay = (RelativeLayout) inflater.inflate(R.layout.child_poi_item_layout, null);
					childLiner.addView(childPOIRelay);
					LinearLayout.LayoutParams relaylayoutParams = (LinearLayout.LayoutParams) childPOIRelay.getLayoutParams();
					LinearLayout subLiner = (LinearLayout) childPOIRelay.findViewById(R.id.sub_liner);
					subLiner.setVisibility(View.VISIBLE);
					 poi_child_1 = (TextView) childPOIRelay.findViewById(R.id.poi_child_1);
					 poi_child_2 = (TextView) childPOIRelay.findViewById(R.id.poi_child_2);
					 poi_child_3 = (TextView) childPOIRelay.findViewById(R.id.poi_child_3);
					poi_child_1.setVisibility(View.VISIBLE);
					poi_child_2.setVisibility(View.INVISIBLE);
					poi_child_3.setVisibility(View.INVISIBLE);
					//绑定position和I
					poi_child_1.setTag(position+";"+i);
					// The second and third slots get their tags (i+1, i+2) up front, even if they
					// stay invisible because the list ends early. `onClick` later reads the child
					// index from these tags.
					poi_child_2.setTag(position+";"+(i+1));
					poi_child_3.setTag(position+";"+(i+2));
					
					poi_child_1.setOnClickListener(this);
					poi_child_2.setOnClickListener(this);
					poi_child_3.setOnClickListener(this);
					poi_child_1.setText(name);
					// Every grid line gets a scaled top margin. `getLayoutParams` works here
					// because `addView` has already attached the line to `childLiner`.
					relaylayoutParams.topMargin = CldModeUtils.getScaleY(10);
					childPOIRelay.setLayoutParams(relaylayoutParams);
					break;
				}
				case 1: {
					poi_child_2.setVisibility(View.VISIBLE);
					poi_child_2.setText(name);
					break;
				}
				case 2: {
					poi_child_3.setVisibility(View.VISIBLE);
					poi_child_3.setText(name);
					break;
				}

				default:
					break;
				}
			}
		} else {
			llChild.setVisibility(View.GONE);
		}

	}

    /**
     * Type 1 (footer) and type 2 (suggestion header) are always inflated fresh and ignore
     * `convertView`. Entry rows reuse `convertView` and adjust `position` down by one when the
     * header is present.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// `getItemViewType` is called again for each check, so the header and footer decisions
    	// read the current `advice` and `canShowLoadMore` values.
    	if(getItemViewType(position) == 1){
    		convertView = inflater.inflate(R.layout.layout_search_results_table_item_progress, null);
    		if(hasMore){
    			convertView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
    			convertView.findViewById(R.id.pb_text).setVisibility(View.INVISIBLE);
    		}else{
    			convertView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
    			convertView.findViewById(R.id.pb_text).setVisibility(View.VISIBLE);
    		}
    		return convertView;
    	}else if(getItemViewType(position) == 2){
    		convertView = inflater.inflate(R.layout.item_search_no_result, null);
    		ImageView iv_item_search_no_result1 = (ImageView)convertView.findViewById(R.id.iv_item_search_no_result1);
    		CustomTextView tv_item_search_no_result1_content = (CustomTextView) convertView.findViewById(R.id.tv_item_search_no_result1_content); 
    		CustomTextView tv_item_search_no_result1_notice = (CustomTextView) convertView.findViewById(R.id.tv_item_search_no_result1_notice); 
    		iv_item_search_no_result1.setVisibility(View.VISIBLE);
    		tv_item_search_no_result1_content.setVisibility(View.VISIBLE);
    		tv_item_search_no_result1_notice.setVisibility(View.GONE);
    		
			// The advice text is passed separately to `formateName` together with a resource
			// color, so that part of `detText` can be styled. Tapping the header casts the current
			// mode to `CldModeB1`, so this row assumes that mode is in front.
			String detText = "您是不是在找 " + advice;
			tv_item_search_no_result1_content.setText(CldModeUtils.formateName(mCtx.getResources().getColor(R.color.green), advice, detText,false));
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					((CldModeB1)HFModesManager.getCurrentMode()).correctSearch(advice);
				}
			});
    		return convertView;
    	}
    	
    	// From here on, `position` indexes `mListObj`. Example: with a header present, list row 3
    	// maps to entry 2.
    	if(!TextUtils.isEmpty(advice)){
    		position = position -1;
    	}
    	//会搜的时候，1个头，imgae type就要+1，不然加载图片的时候，类型错误，数据错乱，下面加载数据
    	if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_list_item_layout, null);
        }
        LinearLayout childs = (LinearLayout) convertView.findViewById(R.id.havachilds_poi);
        LinearLayout readed = (LinearLayout) convertView.findViewById(R.id.special_food_1);
        LinearLayout routeItem = (LinearLayout) convertView.findViewById(R.id.route_item);
    	LinearLayout layoutSearch = (LinearLayout) convertView.findViewById(R.id.layout_search);

    	// Hiding all three sections first means each case below only has to turn on its own
    	// section.
    	childs.setVisibility(View.GONE);
		//fastfood
		readed.setVisibility(View.GONE);
		routeItem.setVisibility(View.GONE);
    	// This local `type` shadows the field of the same name. Values: 1 = plain POI, 2 = POI
    	// with rating/tag/price/activity or park data, 3 = bus line, 4 = text row, 5 = expand row.
    	// It stays 0 for any other class of entry, and then no section is shown.
    	int type = 0;
    	
    	String poiname = "";
		String poiaddress = "";
		int poix = 0;
		int poiy = 0;
		HPWPoint wPoint = new HPWPoint();
		String distance = "";
		boolean has_group_buy = false;
		boolean has_billbear = false;
		float rating = 0;
		String price = "";
		String sources_logo_url = "";
		String activity = "";
		String tag = "";
		String cdz_idle="";
		boolean book_button = false;
		int typeCode =0;
		// These defaults stay in place for non-POI entries. For example, `poix`/`poiy` stay 0 when
		// `getDistanceByLoc` is called for bus lines and text rows.
		if(mListObj.get(position) instanceof CldPoiInfo) {
			CldPoiInfo childPOI = (CldPoiInfo) mListObj.get(position);
			
			// Status 1 and status 2 each put a different bracketed prefix before the name; any
			// other status shows the plain name.
			if(childPOI.status == 1) {
				poiname = "(在建)"+childPOI.name;
			}else if(childPOI.status == 2) {
				poiname = "(规划)"+childPOI.name;
			}else {
				poiname = childPOI.name;
			}
			CldPoiSearchUtil.getPoiAddress(childPOI);
			if(CldNvBaseEnv.isEMode() && !childPOI.isCldInfo){
				poiaddress = "t]" + childPOI.address;
			}else{
				poiaddress = childPOI.address;
			}
			poix = childPOI.getX();
			poiy = childPOI.getY();
			wPoint.x = poix;
			wPoint.y = poiy;
			//特色POI数据解析
			ProtSpec.DeepInfo deepInfo = childPOI.deepInfo != null ? childPOI.deepInfo : new ProtSpec.DeepInfo();
			// `deepInfo` is an empty `ProtSpec.DeepInfo` when the POI carries none, so the reads
			// below get that object's defaults instead of failing on null.
			typeCode = childPOI.typeCode;
			//特殊poi
			has_group_buy = deepInfo.has_group_buy;
			has_billbear = deepInfo.has_billbear;
			rating = deepInfo.rating;
			price = deepInfo.price;
			sources_logo_url = deepInfo.source_logo;
			activity = deepInfo.activity;
			tag = deepInfo.tag;
			cdz_idle = deepInfo.cdz_idle;
			book_button = deepInfo.book_button;
			if(childPOI != null && childPOI.deepInfo != null && "park".equals(childPOI.deepInfo.deep_type)){//停车场不显示 价格
				price="";
			}
			// Any rich field, or park data, selects the richer layout. Example: rating 0 with an
			// empty tag, an empty price (or a park POI whose price was just blanked) and an empty
			// activity gives type 1, unless `isParkPoi` is true.
			if(rating > 0
					|| !TextUtils.isEmpty(tag)
					|| !TextUtils.isEmpty(price)
					|| !TextUtils.isEmpty(activity) 
					||CldPoiSearchUtil.isParkPoi(childPOI)){
				type = 2;
			}else{
				type = 1;
			}

		}
		else if(mListObj.get(position) instanceof CldBusLine) {
			// Bus-line entries are drawn in the route section and tapped through `layout_search`.
			type = 3;
		}else if(mListObj.get(position) instanceof String) {
			// A string starting with the 点击 prefix becomes the expand row (type 5); any other
			// string becomes a plain text row (type 4).
			if(mListObj.get(position).toString().startsWith("点击")){
				type = 5;
			}else{
				type = 4;
			}
		}

		// Worked out for every entry type, but only cases 1 and 2 show it. When it comes back
		// empty, those cases show a fixed label instead.
		distance = CldModeUtils.getDistanceByLoc(poix, poiy, true);
    	switch (type) {
		case 1: {
			childs.setVisibility(View.VISIBLE);
			TextView tvw_distance= (TextView) childs.findViewById(R.id.tvw_distance);
			if(TextUtils.isEmpty(distance)){
				tvw_distance.setText("路线");
			}else{
				tvw_distance.setText(distance);
			}
			LinearLayout list_item_icon_lay= (LinearLayout) childs.findViewById(R.id.list_item_icon_lay);
			CustomTextView tvw_poi_name= (CustomTextView) childs.findViewById(R.id.tvw_poi_name);
			TextView tvw_address= (TextView) childs.findViewById(R.id.tvw_address);
			LinearLayout here_liner = (LinearLayout) childs
					.findViewById(R.id.here_liner);
			// The width is reset to `WRAP_CONTENT` before measuring. Otherwise a recycled view
			// would report the width capped by the row it last showed, rather than the natural
			// width of this name.
			LinearLayout.LayoutParams poiNameParams = (LinearLayout.LayoutParams) tvw_poi_name.getLayoutParams();
			poiNameParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			tvw_poi_name.setLayoutParams(poiNameParams);
			tvw_poi_name.setText(poiname);
			tvw_address.setText(poiaddress);
			// The booking icon is passed on only when the POI is a hotel and `deepInfo` asked for
			// the button.
			boolean isHotel = CldPoiSearchUtil.isHotel(typeCode);
			if(isHotel && book_button){
				book_button = true;
			}else{
				book_button = false;
			}
			CldLog.i("滑块布局", "sources_logo_url--"+sources_logo_url);
			// The icon strip is rebuilt on each bind and then measured, so its width can be
			// subtracted from the space left for the name.
			View view_icon = CldPoiDetail.getItemIconView(mCtx, book_button, has_group_buy, sources_logo_url ,has_billbear);
			list_item_icon_lay.removeAllViews();
			list_item_icon_lay.addView(view_icon);
			CldModeUtils.measureView(view_icon);
			int gzzqWidth = view_icon.getMeasuredWidth();
			CldModeUtils.measureView(here_liner);
			CldModeUtils.measureView(tvw_poi_name);
			int screenWidth = HFModesManager.getScreenWidth();
			int hisWidth = here_liner.getMeasuredWidth();
			int hpoiNameWidth = tvw_poi_name.getMeasuredWidth();
			
			// The tag "position;-1" tells `onClick` the tap was on the row itself, not on a child
			// POI. `onClick` then picks the action by the view's id: `layout_search` opens detail
			// and `here_liner` starts route planning.
			layoutSearch.setOnClickListener(this);
			layoutSearch.setTag(position + ";" +-1);
			here_liner.setTag(position + ";" +-1);
			here_liner.setOnClickListener(this);
			
			CldPoiInfo childPOI = (CldPoiInfo) mListObj.get(position);
			// The space left for the name is the screen width minus the "go here" area, the icons
			// and 34dp. Example: 1080 − 200 − 120 − 102 (34dp at 3×) = 658, so an 800px name is
			// capped at 658 and a 500px name keeps 500.
			int poiWidth = screenWidth - hisWidth - gzzqWidth - CldModeUtils.dip2px(34);
			CldLog.i("name", "poiname--"+poiname+"--poiWidth--"+poiWidth+"--hpoiNameWidth--"+hpoiNameWidth);
			if(poiWidth < hpoiNameWidth){
				poiNameParams.width = poiWidth;
			}else{
				poiNameParams.width = hpoiNameWidth;
			}
			tvw_poi_name.setLayoutParams(poiNameParams);
			// The child grid sits inside this row's plain section, so `childView` looks up its
			// views under `childs`.
			childView(childs, position, childPOI);
			break;
		}
		case 2: {
			// Every row of the rich section is built from views created on each bind, so each
			// container is cleared before new children are added. Otherwise a recycled row would
			// stack content from earlier positions.
			readed.setVisibility(View.VISIBLE);
			LinearLayout fastfood_list_item_icon_lay = (LinearLayout) readed.findViewById(R.id.list_item_icon_lay);
			TextView fastfood_tvw_distance= (TextView) readed.findViewById(R.id.tvw_distance);
			if(TextUtils.isEmpty(distance)){
				fastfood_tvw_distance.setText("路线");
			}else{
				fastfood_tvw_distance.setText(distance);
			}
			TextView fastfood_tvw_poi_name= (TextView) readed.findViewById(R.id.tvw_poi_name);
			TextView fastfood_tvw_address= (TextView) readed.findViewById(R.id.tvw_address);
			
			layoutSearch.setOnClickListener(this);
			
			LinearLayout fastfood_here_liner = (LinearLayout) readed.findViewById(R.id.here_liner);
			LinearLayout fastfood_assess_liner = (LinearLayout) readed.findViewById(R.id.assess_liner);
			LinearLayout fastfood_discount_liner = (LinearLayout) readed.findViewById(R.id.discount_liner);
			LinearLayout fastfood_park_info = (LinearLayout) readed.findViewById(R.id.park_info);
			CldPoiInfo childPOI = (CldPoiInfo) mListObj.get(position);
			fastfood_assess_liner.removeAllViews();
			if(rating >0
					|| !TextUtils.isEmpty(tag)
					|| !TextUtils.isEmpty(price)){
				fastfood_assess_liner.setVisibility(View.VISIBLE);
			}else{
				fastfood_assess_liner.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(activity)){
				fastfood_discount_liner.setVisibility(View.GONE);
			}else{
				fastfood_discount_liner.setVisibility(View.VISIBLE);
			}
			// For park POIs, `getParkNum` supplies the free-space text and `park_left_num`
			// supplies the part that `showFormatTextView` colors with `getParkColor`.
			// `getParkPrice` adds a reference-price line. Both lines are added only when their
			// text is non-empty.
			if(CldPoiSearchUtil.isParkPoi(childPOI)){
				fastfood_park_info.removeAllViews();
				fastfood_park_info.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(CldPoiSearchUtil.getParkNum(childPOI,true).toString())){
					CustomTextView canUesedCount = new CustomTextView(mCtx);
					fastfood_park_info.addView(canUesedCount);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) canUesedCount.getLayoutParams();
					param.gravity = Gravity.CENTER;
					param.rightMargin = CldModeUtils.getScaleX(80);
					canUesedCount.setLayoutParams(param);
					canUesedCount.setTextSize(28);
					canUesedCount.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
					String rightPart = CldPoiSearchUtil.getParkNum(childPOI,true);
					String leftPart = "";
					if(childPOI != null && childPOI.deepInfo != null){
						leftPart += childPOI.deepInfo.park_left_num;
					}
					CldPoiSearchUtil.showFormatTextView(canUesedCount, leftPart, rightPart, CldPoiSearchUtil.getParkColor(childPOI), false);
				}
				if(!TextUtils.isEmpty(CldPoiSearchUtil.getParkPrice(childPOI).toString())){
					CustomTextView durationPrice = new CustomTextView(mCtx);
					fastfood_park_info.addView(durationPrice);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) durationPrice.getLayoutParams();
					param.gravity = Gravity.CENTER;
					param.rightMargin = CldModeUtils.getScaleX(10);
					durationPrice.setLayoutParams(param);
					durationPrice.setTextSize(28);
					durationPrice.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
					durationPrice.setText("参考价:"+CldPoiSearchUtil.getParkPrice(childPOI));
				}
			}else{
				fastfood_park_info.setVisibility(View.GONE);
			}
			// 评分星级：半星、整星、空星
			if(rating > 0){
				// Always draws five stars, and each star's image is chosen by how `rating`
				// compares with i and i+1. Example: rating 3.5 gives full stars for i = 0 to 2
				// (3.5 ≥ i+1), the partial image at i = 3 (3 < 3.5 < 4), and the empty image at i
				// = 4.
				for (int i = 0; i < 5; i++) {
					ImageView iv = new ImageView(mCtx);
					fastfood_assess_liner.addView(iv);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) iv.getLayoutParams();
					if(i < 4){
						param.rightMargin = CldModeUtils.getScaleX(6);
					}else{
						param.rightMargin =  CldModeUtils.dip2px(13);
					}
					param.width = CldModeUtils.getScaleX(24);
					param.height = CldModeUtils.getScaleY(24);
					param.gravity = Gravity.CENTER;
					iv.setLayoutParams(param);
					if(i < rating && rating < i+1){
						HFModesManager.setDrawable(iv, 45070);
					}else if(rating >= i+1){
						HFModesManager.setDrawable(iv, 45060);
					}else{
						HFModesManager.setDrawable(iv, 45050);
					}
				}
			}
			// For charging POIs, the fast and slow counts and their icons are appended to the same
			// assess line as the stars.
			CldLog.i("SearchAdapt", "充电滑块--cdz_idle--"+cdz_idle);
			//充电poi展示
			if(CldPoiSearchUtil.isChargePoi(childPOI)){
				// Count text comes from `cdz_idle` when it is present, and from `tag` otherwise.
				// `isShowSpePoi` can still suppress the whole block.
				if((!TextUtils.isEmpty(cdz_idle) || !TextUtils.isEmpty(tag))){
					//特色poi是否显示判断--
					boolean isshow = CldPoiDetail.isShowSpePoi(childPOI);
					if(isshow){
						CustomTextView fastCanUesedCount = new CustomTextView(mCtx);
						CustomTextView slowCanUesedCount = new CustomTextView(mCtx);
						String fast_str = "未知";
						String slow_str = "未知";
						//处理接口返回数据为空的情况--如果接口返回空
						if(TextUtils.isEmpty(cdz_idle)){
							// Fallback path: the first comma part that carries the fast-charge
							// label and the second that carries the slow-charge label are used
							// with the label removed. Any value not found keeps its "未知" default.
							if(tag.contains(",")){
								String[] tages = tag.split(",");
								if(tages[0]!=null && tages[0].contains("快充")){
									fast_str = tages[0].replace("快充", "");
								}
								if(tages[1]!=null && tages[1].contains("慢充")){
									slow_str = tages[1].replace("慢充", "");
								}
							}
						}else{
							// Each part has its label and count unit removed and is then split on
							// "/". Only a split into exactly two numbers gets colored; otherwise
							// the stripped text goes through the plain `setText` at the end.
							if(cdz_idle.contains(",")){
								String[] cdz_arr = cdz_idle.split(",");
								if(cdz_arr[0]!=null && cdz_arr[0].contains("快充")){
									fast_str = cdz_arr[0].replace("快充", "").replace("个", "");
									String[] fast_arr = fast_str.split("/");
									if(fast_arr.length == 2){
										float totol_point = CldNumber.parseFloat(fast_arr[0]);
										float residual_point = CldNumber.parseFloat(fast_arr[1]);
										float rate = 0.0f;
										// A second number of 0 skips the division and shows a
										// fixed zero count, so `rate` is never computed from a
										// zero divisor.
										if(residual_point == 0){
											fast_str = "0个";
										}else{
											// Emptying `fast_str` makes the plain-text step below
											// skip this view, so the colored text set here is
											// kept.
											fast_str = "";
											SpannableStringBuilder fast_builder = new SpannableStringBuilder(fast_arr[0]+"/"+fast_arr[1]+"个");
											// Only the leading digits are colored; their length
											// comes from the integer part of the first number.
											// Example: "3/10" gives 3/10 = 0.3, so the first
											// character "3" takes the waiting color and "/10个"
											// takes the grey span.
											int greenSpe = ((int)totol_point+"").length();
											rate = totol_point/residual_point;
											if(rate >= 0.4){
												// 根据比例 来判断颜色（>=0.4绿色  >=0.2等待色  其余红色）
												ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GREEN);
												fast_builder.setSpan(colorSpan, 0,greenSpe,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											}else if(rate >= 0.2){
												ForegroundColorSpan colorSpan = new ForegroundColorSpan(mCtx.getResources().getColor(R.color.waiting_status_text_color));
												fast_builder.setSpan(colorSpan, 0,greenSpe,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											}else{
												ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
												fast_builder.setSpan(colorSpan, 0,greenSpe,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											}
											ForegroundColorSpan colorSpan = new ForegroundColorSpan(mCtx.getResources().getColor(R.color.six_757575));
											fast_builder.setSpan(colorSpan, greenSpe,fast_builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											fastCanUesedCount.setText(fast_builder);
										}
									}
								}
								
								// Same steps as the fast count, applied to the second comma part.
								// When that part lacks the slow-charge label, the count is shown
								// as unknown.
								if(cdz_arr[1]!=null && cdz_arr[1].contains("慢充")){
									slow_str = cdz_arr[1].replace("慢充", "").replace("个", "");
									String[] slow_arr = slow_str.split("/");
									if(slow_arr.length == 2){
										float totol_point = CldNumber.parseFloat(slow_arr[0]);
										float residual_point = CldNumber.parseFloat(slow_arr[1]);
										float rate = 0.0f;
										if(residual_point == 0){
											slow_str = "0个";
										}else{
											slow_str = "";
											SpannableStringBuilder slow_builder = new SpannableStringBuilder(slow_arr[0]+"/"+slow_arr[1]+"个");
											int greenSpe = ((int)totol_point+"").length();
											rate = totol_point/residual_point;
											if(rate >= 0.4){
												// 根据比例 来判断颜色（>=0.4绿色  >=0.2等待色  其余红色）
												ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GREEN);
												slow_builder.setSpan(colorSpan, 0,greenSpe,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											}else if(rate >= 0.2){
												ForegroundColorSpan colorSpan = new ForegroundColorSpan(mCtx.getResources().getColor(R.color.waiting_status_text_color));
												slow_builder.setSpan(colorSpan, 0,greenSpe,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											}else{
												ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
												slow_builder.setSpan(colorSpan, 0,greenSpe,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											}
											ForegroundColorSpan colorSpan = new ForegroundColorSpan(mCtx.getResources().getColor(R.color.six_757575));
											slow_builder.setSpan(colorSpan, greenSpe,slow_builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											slowCanUesedCount.setText(slow_builder);
										}
									}
								}else{
									slow_str = "未知";
								}
							}
						}
						// The icons are added to `fastfood_assess_liner` before their count views,
						// so each icon sits just left of its own count.
						ImageView iv_fast = new ImageView(mCtx);
						fastfood_assess_liner.addView(iv_fast);
						LinearLayout.LayoutParams param_fast = (LinearLayout.LayoutParams) iv_fast.getLayoutParams();
						param_fast.rightMargin = CldModeUtils.getScaleX(6);
						param_fast.width = CldModeUtils.getScaleX(48);
						param_fast.height = CldModeUtils.getScaleY(48);
						param_fast.gravity = Gravity.CENTER;
						iv_fast.setLayoutParams(param_fast);
						HFModesManager.setDrawable(iv_fast, 45960);

						// Plain-text path: the count unit is appended when it is missing. Example:
						// "5" becomes "5个". An emptied string (colored path) leaves the view as it
						// is.
						if(!TextUtils.isEmpty(fast_str)){
							fastCanUesedCount.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
							if(!fast_str.contains("个")){
								fastCanUesedCount.setText(fast_str+"个");
							}else{
								fastCanUesedCount.setText(fast_str);
							}
						}
						fastfood_assess_liner.addView(fastCanUesedCount);
						LinearLayout.LayoutParams param_fastCount = (LinearLayout.LayoutParams) fastCanUesedCount.getLayoutParams();
						param_fastCount.rightMargin = CldModeUtils.getScaleX(30);
						param_fastCount.gravity = Gravity.CENTER;
						fastCanUesedCount.setLayoutParams(param_fastCount);
						fastCanUesedCount.setTextSize(28);
						
						ImageView iv_slow = new ImageView(mCtx);
						fastfood_assess_liner.addView(iv_slow);
						LinearLayout.LayoutParams param_slow = (LinearLayout.LayoutParams) iv_slow.getLayoutParams();
						param_slow.rightMargin = CldModeUtils.getScaleX(6);
						param_slow.width = CldModeUtils.getScaleX(48);
						param_slow.height = CldModeUtils.getScaleY(48);
						param_slow.gravity = Gravity.CENTER;
						iv_slow.setLayoutParams(param_slow);
						HFModesManager.setDrawable(iv_slow, 45970);

						if(!TextUtils.isEmpty(slow_str)){
							slowCanUesedCount.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
							if(!slow_str.contains("个")){
								slowCanUesedCount.setText(slow_str+"个");
							}else{
								slowCanUesedCount.setText(slow_str);
							}
						}
						fastfood_assess_liner.addView(slowCanUesedCount);
						LinearLayout.LayoutParams param_slowCount = (LinearLayout.LayoutParams) slowCanUesedCount.getLayoutParams();
						param_slowCount.rightMargin = CldModeUtils.getScaleX(30);
						param_slowCount.gravity = Gravity.CENTER;
						slowCanUesedCount.setLayoutParams(param_slowCount);
						slowCanUesedCount.setTextSize(28);
						
						// For charging POIs the price line replaces any park info built above. The
						// `<R>` markers are stripped and a charge-fee label is added when missing.
						String sifeiPrice = price;
						if(!TextUtils.isEmpty(sifeiPrice)){
							fastfood_park_info.removeAllViews();
							CustomTextView chargePrice = new CustomTextView(mCtx);
							fastfood_park_info.addView(chargePrice);
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) chargePrice.getLayoutParams();
							param.gravity = Gravity.CENTER;
							param.rightMargin = CldModeUtils.getScaleX(10);
							chargePrice.setLayoutParams(param);
							chargePrice.setTextSize(28);
							chargePrice.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
							sifeiPrice = sifeiPrice.replace("<R>", "").replace("</R>", "");
							if(!sifeiPrice.contains("充电费")){
								sifeiPrice = "充电费:"+sifeiPrice;
							}
							chargePrice.setText(sifeiPrice);
							fastfood_park_info.setVisibility(View.VISIBLE);
						}else{
							fastfood_park_info.setVisibility(View.GONE);
						}
					}
				}
			}
			
			// Charging POIs already show their tag as parsed counts, so the raw tag view is hidden
			// for them.
			CustomTextView fastfood_tvw_tag= new CustomTextView(mCtx);
			fastfood_tvw_tag.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
			fastfood_tvw_tag.setText(tag);
			if(TextUtils.isEmpty(tag) || CldPoiSearchUtil.isChargePoi(childPOI)){
				fastfood_tvw_tag.setVisibility(View.GONE);
			}else{
				fastfood_tvw_tag.setVisibility(View.VISIBLE);
			}
			fastfood_assess_liner.addView(fastfood_tvw_tag);
			LinearLayout.LayoutParams taglayoutParams = (LinearLayout.LayoutParams) fastfood_tvw_tag.getLayoutParams();
			taglayoutParams.rightMargin = CldModeUtils.dip2px(13);
			taglayoutParams.gravity = Gravity.CENTER;
			fastfood_tvw_tag.setLayoutParams(taglayoutParams);
			fastfood_tvw_tag.setTextSize(28);
			
			CustomTextView fastfood_tvw_price= new CustomTextView(mCtx);
			fastfood_assess_liner.addView(fastfood_tvw_price);
			LinearLayout.LayoutParams pricelayoutParams = (LinearLayout.LayoutParams) fastfood_tvw_price.getLayoutParams();
			pricelayoutParams.gravity = Gravity.CENTER;
			fastfood_tvw_price.setLayoutParams(pricelayoutParams);
			fastfood_tvw_price.setTextSize(28);
			fastfood_tvw_price.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
			// Park and charging POIs show their price in `fastfood_park_info` instead, so the
			// generic price view is hidden for them.
			if(TextUtils.isEmpty(price)||CldPoiSearchUtil.isParkPoi(childPOI)||CldPoiSearchUtil.isChargePoi(childPOI)){
				fastfood_tvw_price.setVisibility(View.GONE);
			}else{
				fastfood_tvw_price.setText(CldModeUtils.formateName(mCtx,price,false));
				fastfood_tvw_price.setVisibility(View.VISIBLE);
			}
			
			fastfood_here_liner.setOnClickListener(this);
			
			// Same "position;-1" tags as the plain section. `onClick` tells detail and route
			// planning apart by the view's id.
			layoutSearch.setTag(position + ";" +-1);
			fastfood_here_liner.setTag(position + ";" +-1);
			// Same name-width cap as case 1, applied to this section's views.
			LinearLayout.LayoutParams poiNameParams1 = (LinearLayout.LayoutParams) fastfood_tvw_poi_name.getLayoutParams();
			poiNameParams1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			fastfood_tvw_poi_name.setLayoutParams(poiNameParams1);
			fastfood_tvw_poi_name.setText(poiname);
			fastfood_tvw_address.setText(poiaddress);
			
			if(CldPoiSearchUtil.isHotel(typeCode) && book_button){
				book_button = true;
			}else{
				book_button = false;
			}
			CldLog.i("滑块布局", "特殊poi--sources_logo_url--"+sources_logo_url);
			View view_icon = CldPoiDetail.getItemIconView(mCtx, book_button, has_group_buy, sources_logo_url ,has_billbear);
			fastfood_list_item_icon_lay.removeAllViews();
			fastfood_list_item_icon_lay.addView(view_icon);
			CldModeUtils.measureView(view_icon);
			int gzzqWidth1 = view_icon.getMeasuredWidth();
			CldModeUtils.measureView(fastfood_here_liner);
			CldModeUtils.measureView(fastfood_tvw_poi_name);
			int screenWidth1 = HFModesManager.getScreenWidth();
			int hisWidth1 = fastfood_here_liner.getMeasuredWidth();
			int hpoiNameWidth1 = fastfood_tvw_poi_name.getMeasuredWidth();
			
			int poiWidth1 = screenWidth1 - hisWidth1 - gzzqWidth1 - CldModeUtils.dip2px(34);
			if(poiWidth1 < hpoiNameWidth1){
				poiNameParams1.width = poiWidth1;
			}else{
				poiNameParams1.width = hpoiNameWidth1;
			}
			fastfood_tvw_poi_name.setLayoutParams(poiNameParams1);
			
			// The discount container is cleared and refilled with one text view on each bind. It
			// is shown only when `activity` is non-empty.
			fastfood_discount_liner.removeAllViews();
			CustomTextView fastfood_tvw_discount = new CustomTextView(mCtx);
			fastfood_discount_liner.addView(fastfood_tvw_discount);
			LinearLayout.LayoutParams discountlayoutParams = (LinearLayout.LayoutParams) fastfood_tvw_discount.getLayoutParams();
			discountlayoutParams.gravity = Gravity.CENTER;
			fastfood_tvw_discount.setLayoutParams(discountlayoutParams);
			fastfood_tvw_discount.setTextSize(28);
			fastfood_tvw_discount.setTextColor(mCtx.getResources().getColor(R.color.six_757575));
			fastfood_tvw_discount.setText(CldModeUtils.formateName(mCtx,activity,false));

			if(TextUtils.isEmpty(activity)){
				fastfood_discount_liner.setVisibility(View.GONE);
			}else{
				fastfood_discount_liner.setVisibility(View.VISIBLE);
			}
			// The child grid is looked up under `readed`, because rich rows carry their own copy
			// of it.
			childView(readed, position, childPOI);
			break;
		}
		case 3: {
			routeItem.setVisibility(View.VISIBLE);
			RelativeLayout top_relay = (RelativeLayout) routeItem.findViewById(R.id.top_relay);
			ImageView iv_divider =(ImageView) routeItem.findViewById(R.id.iv_divider);
			TextView tvw_name = (TextView) routeItem.findViewById(R.id.tvw_name);
			final LinearLayout check_poi_liner = (LinearLayout) routeItem.findViewById(R.id.check_poi_liner);
			top_relay.setVisibility(View.VISIBLE);
			check_poi_liner.setVisibility(View.GONE);
			tvw_name.setVisibility(View.GONE);
			iv_divider.setVisibility(View.GONE);
			//公交线路查询
			CldBusLine mBusLineResult = (CldBusLine) mListObj.get(position);
			// For a name such as "5路(A-B)" the line name is the text before "(" and the address
			// comes from `subBusLineName`. When there is no ")", the address stays empty. An empty
			// or null name is used as it is.
			String bus_poiname = "";
			String bus_poiaddress = "";
			if(!TextUtils.isEmpty(mBusLineResult.name)) {
				if(mBusLineResult.name.contains("(")) {
					bus_poiname = mBusLineResult.name.substring(0, mBusLineResult.name.indexOf("("));
					if(mBusLineResult.name.contains(")")) {
						bus_poiaddress = CldPoiSearchUtil.subBusLineName(mBusLineResult.name);
					}
				}else {
					bus_poiname = mBusLineResult.name;
				}
			}else {
				bus_poiname = mBusLineResult.name;
			}
			String startTime = mBusLineResult.startTime;
            String endTime = mBusLineResult.endTime;
            String busPrice = mBusLineResult.price;
        	
			TextView tvw_value = (TextView) routeItem.findViewById(R.id.tvw_value);
			TextView tvw_routename = (TextView) routeItem.findViewById(R.id.tvw_routename);
			TextView tvw_address = (TextView) routeItem.findViewById(R.id.tvw_address);
			TextView tvw_start_time = (TextView) routeItem.findViewById(R.id.tvw_start_time);
			TextView tvw_end_time = (TextView) routeItem.findViewById(R.id.tvw_end_time);
			tvw_start_time.setText(CldSearchUtils.formTime(startTime));
			tvw_end_time.setText(CldSearchUtils.formTime(endTime));
			LinearLayout time_liner = (LinearLayout) routeItem.findViewById(R.id.time_liner);
			layoutSearch.setOnClickListener(this);
			layoutSearch.setTag(position + ";" +-1);
			if(mBusLineResult.status == 1) {
				tvw_routename.setText("(在建)" + bus_poiname);
			}else if(mBusLineResult.status == 2) {
				tvw_routename.setText("(规划)" + bus_poiname);
			}else {
				tvw_routename.setText(bus_poiname);
			}
			tvw_address.setText(bus_poiaddress);
			// The time line is hidden only when start time, end time and price are all empty and
			// the status is nonzero. A line with status 0 always keeps it.
			if(TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)
					&& TextUtils.isEmpty(busPrice)
					&& mBusLineResult.status != 0){
				time_liner.setVisibility(View.GONE);
			}else{
				time_liner.setVisibility(View.VISIBLE);
			}
			// A price of "0" hides the fare. A positive parsed value is formatted with one
			// decimal: "2" gives "票价2.0元". A non-positive parse keeps the raw string.
			if(!TextUtils.isEmpty(mBusLineResult.price) && !mBusLineResult.price.equals("0")){
				 String priceStr = mBusLineResult.price;
		        	float cost = CldNumber.parseFloat(mBusLineResult.price);
		           if (cost > 0) {
		        	   priceStr = "";
		            DecimalFormat df = new DecimalFormat("##0.0");
		            priceStr += df.format(cost);
		            }
		        	String priceStrs  = "票价"+ priceStr +"元";
		        	 
				
				tvw_value.setText(CldModeUtils.formateName(mCtx,priceStrs));
				tvw_value.setVisibility(View.VISIBLE);
			}else{
				tvw_value.setVisibility(View.GONE);
			}
			break;
		}
		//外放
			case 4: {
				// Text rows show only the name view and the divider. The route header and the
				// expand controls are hidden.
				routeItem.setVisibility(View.VISIBLE);
				RelativeLayout top_relay1 = (RelativeLayout) routeItem.findViewById(R.id.top_relay);
				ImageView iv_divider1 =(ImageView) routeItem.findViewById(R.id.iv_divider);
				TextView tvw_name1 = (TextView) routeItem.findViewById(R.id.tvw_name);
				TextView tvw_check_poi1 = (TextView) routeItem.findViewById(R.id.tvw_check_poi);
				LinearLayout check_poi_liner1 = (LinearLayout) routeItem.findViewById(R.id.check_poi_liner);
				top_relay1.setVisibility(View.GONE);
				check_poi_liner1.setVisibility(View.GONE);
				tvw_check_poi1.setVisibility(View.GONE);
				tvw_name1.setVisibility(View.VISIBLE);
				iv_divider1.setVisibility(View.VISIBLE);
				// The click reports whatever text the name view holds right now, along with this
				// row's adjusted index, as update type 1.
				final String contentStr2 = tvw_name1.getText().toString();
				final int index2 = position;
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(CldNvStatistics.mbSearch){
							CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_DisplayBusValue");
						}
						mOnUpdateActivity.onUpdate(contentStr2, index2,-1, 1);
					}
				});
				break;
			}
			// Expand rows show the entry string in `tvw_check_poi`. Taps on the container, the
			// route section or the text all run the same action.
			case 5: {//外放
				routeItem.setVisibility(View.VISIBLE);
				RelativeLayout top_relay3 = (RelativeLayout) routeItem.findViewById(R.id.top_relay);
				ImageView iv_divider3 =(ImageView) routeItem.findViewById(R.id.iv_divider);
				TextView tvw_name3 = (TextView) routeItem.findViewById(R.id.tvw_name);
				final LinearLayout check_poi_liner3 = (LinearLayout) routeItem.findViewById(R.id.check_poi_liner);
				TextView tvw_check_poi3 = (TextView) routeItem.findViewById(R.id.tvw_check_poi);
				ImageView img_check3 = (ImageView) routeItem.findViewById(R.id.img_check);
				top_relay3.setVisibility(View.GONE);
				check_poi_liner3.setVisibility(View.VISIBLE);
				tvw_check_poi3.setVisibility(View.VISIBLE);
				tvw_name3.setVisibility(View.GONE);
				iv_divider3.setVisibility(View.GONE);
				img_check3.setImageResource(R.drawable.an_icon);
				tvw_check_poi3.setText(mListObj.get(position).toString());
				final String contentStr3 = tvw_check_poi3.getText().toString();
				final View itemView = convertView;
				final int index3 = position;
				// All three listeners set the row background and report update type 2 with the
				// row's text and adjusted index.
				check_poi_liner3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemView.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.region_click_selector));
						mOnUpdateActivity.onUpdate(contentStr3, index3,-1, 2);//点击查看更多
					}
				});
				
				routeItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemView.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.region_click_selector));
						mOnUpdateActivity.onUpdate(contentStr3, index3,-1, 2);//点击查看更多
					}
				});
				
				tvw_check_poi3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemView.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.region_click_selector));
						mOnUpdateActivity.onUpdate(contentStr3, index3,-1, 2);//点击查看更多
					}
				});
				break;
			}
		default:
			break;
		}
        return convertView;
        
    }
    
	/**
	 * Handles taps on row areas and child-POI slots. Each of these views carries a "row;child" tag
	 * set in `getView` or `childView`, where child is −1 for the row itself.
	 */
	@Override
	public void onClick(View v) {
		String[] tag = v.getTag().toString().split(";");
		int index = CldNumber.parseInt(tag[0]);
		int index_child = CldNumber.parseInt(tag[1]);
		// Every tap first reports the row index with no payload (type −1), before any action that
		// depends on the tapped view.
		mOnUpdateActivity.onUpdate(null, index,-1, -1);
		CldPoiInfo mPoiDetaiInfo = null;
		HPWPoint hpWPoint = new HPWPoint();
		String namePOi = "";
		String addressPOi = "";
		String uidPOi = "";
		int mpoix = 0;
		int mpoiy = 0;
		// The POI is resolved only when the index is in range and the entry is a POI. Otherwise
		// the name, address and points stay empty or 0, and `mPoiDetaiInfo` stays null.
		if(mListObj.size() > index && mListObj.get(index) instanceof CldPoiInfo){
			mPoiDetaiInfo = (CldPoiInfo) mListObj.get(index);
			// `hpWPoint` takes the POI's own location, while the route end point below uses
			// `getNaviLocation`. `addSearchHistory` receives both.
			hpWPoint.x = (long) mPoiDetaiInfo.location.longitude;
			hpWPoint.y = (long) mPoiDetaiInfo.location.latitude;
			namePOi = mPoiDetaiInfo.name;
			addressPOi = mPoiDetaiInfo.address;
            uidPOi = mPoiDetaiInfo.uid;
            LatLng naviPt = CldModeUtils.getNaviLocation(mPoiDetaiInfo);
            mpoix = (int) naviPt.longitude;
            mpoiy = (int) naviPt.latitude;
            
            CldNvStatistics.mRoute.EndPOIType = mPoiDetaiInfo.typeCode;
    		CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
		}
		// Route planning is sent to the navigation location under the POI's name. The tap is then
		// recorded in search history and in the statistics.
		if(v.getId() == R.id.here_liner){
		HPRoutePlanAPI.HPRPPosition endPosition = new HPRoutePlanAPI.HPRPPosition();
		endPosition.uiName = namePOi;
		HPWPoint endPoint = new HPWPoint();
		endPoint.x = mpoix;
		endPoint.y = mpoiy;
		endPosition.setPoint(endPoint);
		CldUiRouteUtil.jumpHomePageToPlan(endPosition);
        
    	if(CldNvStatistics.mbSearch){
	        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_GoHereValue");
	    	CldNvStatistics.POISearch(uidPOi, 4);
    	}
		CldPoiSearchUtil.addSearchHistory(namePOi, addressPOi, uidPOi, hpWPoint, endPoint, true);
		CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_ListValue");
	}else if(v.getId() == R.id.layout_search){
		// Bus lines are reported with the raw row index as type 1. POIs are reported as type 3
		// with the index offset by `displayBusItem` and the child index from the tag.
		if(mListObj.get(index) instanceof CldBusLine){//点击公交线路
			CldBusLine mBusLineResult = (CldBusLine) mListObj.get(index);
			mOnUpdateActivity.onUpdate(mBusLineResult, index,-1, 1);//点击公交线路
		}else{
			if(mPoiDetaiInfo != null){
				mOnUpdateActivity.onUpdate(mPoiDetaiInfo, index-displayBusItem, index_child, 3);
			}
			if(CldNvStatistics.mbSearch){
				CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_DetailValue");
				CldNvStatistics.onEvent("ePOIDetail_Event", "ePOIDetail_ListValue");
				CldNvStatistics.POISearch(uidPOi, 2/*详情*/);
                CldNvStatistics.POISerachClass(false);
                
                // The time from search result to click is reported only for the first POI click,
                // as decided by `isFirstClickPOI`.
                if(CldStatisticUtils.isFirstClickPOI()){
                    Long searchTime = CldStatisticUtils.getSearchResultTime();
                    CldLog.i("CldStatistic", "click POI cost = "+searchTime);
                    CldNvStatistics.onEvent("eSearchResult_Time_Event", searchTime.toString());
                }
			}
		}
	}else if(v.getId() == R.id.poi_child_1){
		// Each of the three child slots is reported the same way, as type 1 with the parent POI
		// and the child index taken from the slot's tag.
		mOnUpdateActivity.onUpdate(mPoiDetaiInfo, index-displayBusItem, index_child, 1);
	}else if(v.getId() == R.id.poi_child_2){
		mOnUpdateActivity.onUpdate(mPoiDetaiInfo, index-displayBusItem, index_child, 1);
	}else if(v.getId() == R.id.poi_child_3){
		mOnUpdateActivity.onUpdate(mPoiDetaiInfo, index-displayBusItem, index_child, 1);
	}
	}

	/**
	 * Three row types: 0 for entries, 1 for the load-more footer and 2 for the suggestion header.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	/**
	 * Example with advice set, 10 entries and load-more allowed: position 0 is type 2, positions 1
	 * to 10 are type 0, and position 11 is type 1. Without advice, position 10 is the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		if(!TextUtils.isEmpty(advice)){
			if(position == 0){
				return 2;
			}else{
				if(position-1 == mListObj.size() && canShowLoadMore){
					return 1;
				}else{
					return 0;
				}
			}
		}else{
			if(position == mListObj.size() && canShowLoadMore){
				return 1;
			}else{
				return 0;
			}
		}
	}
}
