/*
 * Renders a mixed list of search results (POI records, bus lines and plain text rows) as list
 * rows, choosing one of three sub-layouts per row from the item's runtime type and its deep-info
 * fields. getView picks a display type, fills that sub-layout, and for POI rows calls childView to
 * build an expandable grid of sub-POIs whose state lives in expandList (per instance) and subMap
 * (static, keyed by row position as a string). Clickable widgets carry a "row;child" tag and share
 * the adapter's onClick, which parses the tag and either plans a route, opens details or forwards
 * to the OnUpdateActivity callback. Callers fill getList(), set displayBusItem and the display
 * flags, then call notifyDataSetChanged.
 */
package com.belbetra.cm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.ols.module.search.parse.ProtSpec;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示数据适配器
 * 
 */
public class SearchAdapt extends BaseAdapter implements OnClickListener {
    /**
     * Backing rows of mixed types: CldPoiInfo, CldBusLine or String. getList hands out this same
     * object, so callers add rows by mutating it, and getCount reports its size.
     */
    private List<Object> list = new ArrayList<Object>();
    /**
     * Sub-items shown under each expanded row, keyed by the row position as a decimal string; a
     * value holds CldPoiInfo entries, possibly followed by one String "view all" entry. Being
     * static, it is shared by every instance of this adapter, and because the key is a position it
     * applies to whatever item currently sits at that position.
     */
    private static Map<String, List<Object>> subMap = new HashMap<String, List<Object>>();
    /**
     * Positions, as strings, of rows whose child grid is expanded; the more_relay toggle adds and
     * removes entries and childView reads them to show or hide the grid.
     */
    private List<String> expandList = new ArrayList<String>();
    private Context mCtx = null;
    private LayoutInflater inflater = null;
    private String searchKey = "";
    private CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity = null;
    /**
     * getView assigns one of these codes to disPlayType; an item of any other type keeps the value
     * 0, which matches no case, so its row shows none of the three sub-layouts.
     */
    private static final int HOTELITEM = 1;// 无详情的普通poi
    private static final int POIITEM = 2;// 带评分、价格等详情的poi
    private static final int BUSITEM = 3;// 公交
    private static final int LINEITEM = 4;// 普通文字项
    private static final int LINEITEM2 = 5;// 以“点击”开头的文字项
    /**
     * Passed unchanged to CldModeUtils.getPoiDetails when the header of a POI row is clicked.
     */
    private int type = 0;
    /**
     * When false, the expand toggle stays hidden even for POIs that have sub-POIs.
     */
    private boolean isDisplayChild = true;
    /**
     * When false, newly inflated rows get a white background, layout_search backgrounds are not
     * touched, and the bottom menu bars of POI rows are hidden.
     */
    private boolean isDisplayMenu = true;
    /**
     * Offset subtracted from row positions when numbering POI names and when passing a POI index
     * to the callback; getView also picks rounded backgrounds from it, treating the value 2 and
     * values of 3 or more differently.
     */
    private int displayBusItem = 0;

    /**
     * Keeps the context for resources and builds one inflater that every getView call reuses.
     */
    public SearchAdapt(Context ctx) {
        CldLog.p("初始化初始化初始化初始化初始化");
        mCtx = ctx;
        inflater = LayoutInflater.from(mCtx);
    }

    
    /**
     * Returns the static map itself, so changes made through it affect what every adapter instance
     * renders at the next notifyDataSetChanged.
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
     * The click listeners built in childView read this field when they run, so a list set here is
     * the one they toggle from then on.
     */
    public void setExpandList(List<String> expandList) {
        this.expandList = expandList;
    }

    public boolean isDisplayChild() {
        return isDisplayChild;
    }

    public void setDisplayChild(boolean isDisplayChild) {
        this.isDisplayChild = isDisplayChild;
    }

    public CldPoiSearchUtil.OnUpdateActivity getOnUpdateActivity() {
        return mOnUpdateActivity;
    }

    public void setOnUpdateActivity(CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity) {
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
     * Returns the live backing list; after changing it, callers need notifyDataSetChanged so the
     * list view re-reads getCount and rows.
     */
    public List<Object> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null for every position; all lookups inside this class read list directly by
     * position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds the sub-POI area of a POI row inside rootView: shows or hides the expand toggle,
     * wires it to flip this position's entry in expandList and subMap, rebuilds child_liner from
     * the subMap list three names per line, then applies the expanded or collapsed look. Both POI
     * layouts call it after filling their header, passing the row position that all tags and map
     * keys are built from.
     */
    private void childView(View rootView, final int position, final CldPoiInfo mPoiInfo) {
        LinearLayout child_liner = (LinearLayout) rootView.findViewById(R.id.child_liner);
        RelativeLayout more_relay = (RelativeLayout) rootView.findViewById(R.id.more_relay);
        ImageView img_check = (ImageView) rootView.findViewById(R.id.img_check);
        // The toggle appears only when the POI has at least one sub-POI and isDisplayChild is
        // true; a null POI, null sub-list or empty list hides it.
        if (mPoiInfo != null && mPoiInfo.subPois != null && mPoiInfo.subPois.pois != null && mPoiInfo.subPois.pois.size() > 0 && isDisplayChild) {
            more_relay.setVisibility(View.VISIBLE);
        } else {
            more_relay.setVisibility(View.GONE);
        }
        // Rows are recycled, so the previous binding's sub-POI lines are removed before the grid
        // is rebuilt.
        child_liner.removeAllViews();
        // The listener captures this binding's position and POI; because a recycled view is
        // rebound on every getView, the captured values always match the row currently shown.
        more_relay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing removes the position from expandList and empties its subMap list,
                // leaving the key with an empty list so the next rebuild draws no lines.
                if (expandList.contains(String.valueOf(position))) {
                    expandList.remove(String.valueOf(position));
                    if(subMap.containsKey(String.valueOf(position))){
                      subMap.get(String.valueOf(position)).clear();
                    }
                } else {
                    // Expanding records the position and builds the sub-list; a POI with no
                    // sub-POIs is still marked expanded but stores no list.
                    expandList.add(String.valueOf(position));
                    List<Object> sublist = new ArrayList<Object>();
                    if (mPoiInfo != null && mPoiInfo.subPois != null && mPoiInfo.subPois.pois != null && mPoiInfo.subPois.pois.size() > 0) {
                        // More than nine sub-POIs are capped at the first nine plus a "view all"
                        // String carrying the total; for 14 sub-POIs the list holds 9 POIs and
                        // "查看全部(共14个)", 10 entries in all, drawn as lines of 3, 3, 3 and 1.
                        if (mPoiInfo.subPois.pois.size() > 9) {
                            sublist.addAll(mPoiInfo.subPois.pois.subList(0, 9));
                            sublist.add("查看全部(共" + mPoiInfo.subPois.pois.size() + "个)");
                            // Any list already stored for this position is emptied before the new
                            // list replaces it in the map.
                            if (subMap.containsKey(String.valueOf(position))) {
                                subMap.get(String.valueOf(position)).clear();
                            }
                            subMap.put(String.valueOf(position), sublist);
                        } else {
                            sublist.addAll(mPoiInfo.subPois.pois);
                            subMap.put(String.valueOf(position), sublist);
                        }
                    }
                    // The expand statistic is only recorded while the search statistics flag is
                    // on.
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_DisplaySubValue");
                    }
                }
                // Triggers getView for the visible rows, which calls childView again and draws the
                // grid from the new expandList and subMap state.
                notifyDataSetChanged();
            }
        });

        child_liner.removeAllViews();
        RelativeLayout child_poi_item = null;
        LinearLayout sub_liner = null;
        LinearLayout check_liner = null;
        TextView poi_child_1 = null;
        TextView poi_child_2 = null;
        TextView poi_child_3 = null;
        TextView check_all = null;
        // Each entry i goes into slot i % 3 of the current line; index 0 of each triple inflates a
        // new line, while indices 1 and 2 reuse the text views found for that line. The "view all"
        // String sits at index 9 of a 10-entry list, so it always starts a line of its own.
        if (subMap.containsKey(String.valueOf(position))) {
            List<Object> subLists = subMap.get(String.valueOf(position));
            int count = subLists.size();
            boolean isCheckAll = false;
            for (int i = 0; i < subLists.size(); i++) {
                String childName = "";
                // Reset for each entry so that only the String entry switches its line to the
                // check_liner form.
                isCheckAll = false;
                if (subLists.get(i) instanceof String) {
                    childName = subLists.get(i).toString();
                    isCheckAll = true;
                } else if (subLists.get(i) instanceof CldPoiInfo) {
                    CldPoiInfo detailInfo = (CldPoiInfo) subLists.get(i);
                    childName = detailInfo.name;
                }
                LinearLayout.LayoutParams child_poi_itemParams = null;
                // 每行显示三个子poi
                if (i % 3 == 0) {
                    // Inflated with no parent and then added to the LinearLayout, which gives the
                    // line default LinearLayout.LayoutParams; that is what makes the cast two
                    // lines below valid.
                    child_poi_item = (RelativeLayout) inflater.inflate(
                            R.layout.child_poi_item_layout, null);
                    child_liner.addView(child_poi_item);
                    child_poi_itemParams = (LinearLayout.LayoutParams) child_poi_item
                            .getLayoutParams();
                    sub_liner = (LinearLayout) child_poi_item
                            .findViewById(R.id.sub_liner);
                    check_liner = (LinearLayout) child_poi_item
                            .findViewById(R.id.check_liner);
                    check_all = (TextView) child_poi_item
                            .findViewById(R.id.check_all);
                    if (isCheckAll) {
                        check_liner.setVisibility(View.VISIBLE);
                        sub_liner.setVisibility(View.GONE);
                        check_all.setText(childName);
                    } else {
                        sub_liner.setVisibility(View.VISIBLE);
                        check_liner.setVisibility(View.GONE);
                        poi_child_1 = (TextView) child_poi_item
                                .findViewById(R.id.poi_child_1);
                        poi_child_2 = (TextView) child_poi_item
                                .findViewById(R.id.poi_child_2);
                        poi_child_3 = (TextView) child_poi_item
                                .findViewById(R.id.poi_child_3);
                        poi_child_1.setVisibility(View.VISIBLE);
                        poi_child_2.setVisibility(View.INVISIBLE);
                        poi_child_3.setVisibility(View.INVISIBLE);
                        // Tags encode "row;sub-index" for the three slots of this line; for the
                        // line that starts at i = 3 in row 5 they read "5;3", "5;4" and "5;5".
                        // Slots two and three stay INVISIBLE until an entry fills them, so a short
                        // last line keeps its spacing.
                        poi_child_1.setTag(position + ";" + i);
                        poi_child_2.setTag(position + ";" + (i + 1));
                        poi_child_3.setTag(position + ";" + (i + 2));
                        poi_child_1.setOnClickListener(this);
                        poi_child_2.setOnClickListener(this);
                        poi_child_3.setOnClickListener(this);
                        poi_child_1.setText(childName);
                    }
                    // Top margins in scaled units: 2 above the first line, 16 above a "view all"
                    // line and 10 above other lines.
                    if (i == 0) {
                        child_poi_itemParams.topMargin = CldModeUtils
                                .getScaleY(2);
                    } else {
                        if (isCheckAll) {
                            child_poi_itemParams.topMargin = CldModeUtils
                                    .getScaleY(16);
                        } else {
                            child_poi_itemParams.topMargin = CldModeUtils
                                    .getScaleY(10);
                        }

                    }

                    // Only the last line gets the 30-unit bottom margin; with 10 entries the line
                    // at i = 9 has 9 + 3 ≥ 10, while the line at i = 6 has 6 + 3 < 10.
                    if ((i + 3) >= count) {
                        child_poi_itemParams.bottomMargin = CldModeUtils
                                .getScaleY(30);
                    }
                    child_poi_item.setLayoutParams(child_poi_itemParams);
                } else if (i % 3 == 1) {
                    // Uses the text view found when this triple's line was inflated at the
                    // preceding i % 3 == 0 step.
                    poi_child_2.setVisibility(View.VISIBLE);
                    poi_child_2.setText(childName);

                } else if (i % 3 == 2) {
                    poi_child_3.setVisibility(View.VISIBLE);
                    poi_child_3.setText(childName);
                }
            }
        }

        if (child_liner != null) {
            // A tap on the grid area replaces the stored sub-list with every sub-POI of this POI,
            // dropping the nine-item cap and the "view all" entry, then redraws.
            child_liner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> sublist = new ArrayList<Object>();
                    if (mPoiInfo != null && mPoiInfo.subPois != null && mPoiInfo.subPois.pois != null && mPoiInfo.subPois.pois.size() > 0) {
                        subMap.get(String.valueOf(position)).clear();
                        sublist.addAll(mPoiInfo.subPois.pois);
                        subMap.put(String.valueOf(position), sublist);
                        notifyDataSetChanged();
                    }
                }
            });

        }

        // Expanded rows show the grid, drop the toggle's bottom margin to 0 so the grid sits
        // directly under it, and switch the toggle icon; collapsed rows hide the grid and use the
        // other icon.
        if (expandList.contains(String.valueOf(position))) {
            child_liner.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams more_relayParams = (LayoutParams) more_relay.getLayoutParams();
            more_relayParams.bottomMargin = 0;
            more_relay.setLayoutParams(more_relayParams);
            HFModesManager.setDrawable(img_check, 44510);
        } else {
            child_liner.setVisibility(View.GONE);
            HFModesManager.setDrawable(img_check, 44500);
        }
    }

    /**
     * Reuses the recycled row or inflates a new one, sets the rounded background for the row's
     * place in the list, hides all three sub-layouts, works out a display type and the fields to
     * show from the item, then fills and wires exactly one sub-layout.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.search_list_item_layout, null);
            // The white background is applied only when a row is first inflated; a recycled view
            // keeps whatever background it already had.
            if (!isDisplayMenu) {
                view.setBackgroundColor(mCtx.getResources().getColor(R.color.white));
            }
        }
        LinearLayout havachilds_poi = (LinearLayout) view
                .findViewById(R.id.havachilds_poi);
        LinearLayout special_food_1 = (LinearLayout) view
                .findViewById(R.id.special_food_1);
        LinearLayout route_item = (LinearLayout) view
                .findViewById(R.id.route_item);
        LinearLayout layout_search = null;
        // With the menu shown, the last row gets all_circle_last; row 1 gets middle_bg when
        // displayBusItem is 3 or more; every other row gets all_circle. The BUSITEM and LINEITEM
        // branches can replace this later.
        if (isDisplayMenu) {
            layout_search = (LinearLayout) view.findViewById(R.id.layout_search);
            if (position != getCount() - 1) {
                if (displayBusItem >= 3 && position == 1) {
                    layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.middle_bg));
                } else {
                    layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.all_circle));
                }

            } else {
                layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.all_circle_last));
            }
        } 
        
        
        // A recycled view may still show another type's layout, so all three are hidden before the
        // chosen one is shown.
        havachilds_poi.setVisibility(View.GONE);
        special_food_1.setVisibility(View.GONE);
        route_item.setVisibility(View.GONE);
        int disPlayType = 0;
        String poiName = "";
        String price = "";
        String distrcitName = "";
        String activity = "";
        String tag = "";
        int distance = 0;
        boolean hasGroup = false;
        boolean can_park = false;
        boolean restaurant_reservation = false;
        boolean book_button = false;
        float rating = 0;
        String book_name = "";
        int typeCode = 0;
        // Holds the POI's raw X and Y so that E-mode can convert them into the code shown in the
        // map text.
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        if (list.get(position) instanceof CldPoiInfo) {
            CldPoiInfo detailInfo = (CldPoiInfo) list.get(position);
            poiName = detailInfo.name;
            // Names are numbered from 1 after the offset; with displayBusItem 2, the item at
            // position 2 becomes "1.name", while position 1 gives a negative offset and stays
            // unnumbered.
            if (!TextUtils.isEmpty(poiName) && (position - displayBusItem) >= 0) {
                poiName = (position - displayBusItem + 1) + "." + poiName;
            }
            
            distrcitName = detailInfo.address;
            distance = detailInfo.distance;
            int poiX = detailInfo.getX();
            int poiY = detailInfo.getY();
            point.setX(poiX);
            point.setY(poiY);
            ProtSpec.DeepInfo mDeepInfo = detailInfo.deepInfo;
            typeCode = detailInfo.typeCode;
            hasGroup = mDeepInfo.has_group_buy;
            rating = mDeepInfo.rating;
            price = mDeepInfo.price;
            book_name = mDeepInfo.book_name;
            activity = mDeepInfo.activity;
            tag = mDeepInfo.tag;
            boolean theater_reservation = mDeepInfo.theater_reservation;
            can_park = mDeepInfo.can_park;
            restaurant_reservation = mDeepInfo.restaurant_reservation;
            book_button = mDeepInfo.book_button;
            boolean isHotel = CldPoiSearchUtil.isHotel(detailInfo.typeCode);
            // Any rating, tag, price or activity selects the detailed POIITEM layout; an item with
            // rating 0 and all four strings empty falls back to the plain HOTELITEM layout.
            if ((rating > 0) || (!TextUtils.isEmpty(tag)) || (!TextUtils.isEmpty(price))  || (!TextUtils.isEmpty(activity))) {
                disPlayType = POIITEM;
            } else {
                disPlayType = HOTELITEM;
            }
        } else if (list.get(position) instanceof CldBusLine) {
            disPlayType = BUSITEM;
        } else if (list.get(position) instanceof String) {
            // Text rows starting with "点击" use the LINEITEM2 layout on a transparent background;
            // any other text becomes a LINEITEM row.
            if (list.get(position).toString().startsWith("点击")) {
                disPlayType = LINEITEM2;
                view.setBackgroundColor(mCtx.getResources().getColor(R.color.transparent));
                if (layout_search != null) {
                    layout_search.setBackgroundColor(mCtx.getResources().getColor(R.color.transparent));
                }
            } else {
                disPlayType = LINEITEM;
            }
        }

        String distanceInfo = "";

        // The distance text stays empty until the first location fix has succeeded; after that
        // CldModeUtils formats the item's distance.
        if (!CldNaviCtx.isFirstLocSuccess()) {
            distanceInfo = "";
        } else {
            distanceInfo = CldModeUtils.getDistanceByLoc(distance, false);
        }

        switch (disPlayType) {
        // Plain POI row: name, address, distance, optional booking and group-buy icons, a
        // here/map/navi menu and the sub-POI grid.
        case HOTELITEM: {
            havachilds_poi.setVisibility(View.VISIBLE);
            ImageView img_counp = (ImageView) havachilds_poi
                    .findViewById(R.id.img_counp);
            ImageView img_book = (ImageView) havachilds_poi
                    .findViewById(R.id.img_book);
            TextView tvw_distance = (TextView) havachilds_poi
                    .findViewById(R.id.tvw_distance);
            tvw_distance.setText(distanceInfo);

            CustomTextView tvw_poi_name = (CustomTextView) havachilds_poi
                    .findViewById(R.id.tvw_poi_name);
            TextView tvw_address = (TextView) havachilds_poi
                    .findViewById(R.id.tvw_address);
            TextView tvw_map = (TextView) havachilds_poi
                    .findViewById(R.id.tvw_map);
            LinearLayout here_liner = (LinearLayout) havachilds_poi
                    .findViewById(R.id.here_liner);
            LinearLayout map_liner = (LinearLayout) havachilds_poi
                    .findViewById(R.id.map_liner);
            LinearLayout navi_liner = (LinearLayout) havachilds_poi
                    .findViewById(R.id.navi_liner);
            RelativeLayout top_relay = (RelativeLayout) havachilds_poi.findViewById(R.id.top_relay);
            RelativeLayout menu_bottom = (RelativeLayout) havachilds_poi.findViewById(R.id.menu_bottom);
            ImageView img_here = (ImageView) havachilds_poi.findViewById(R.id.img_here);
            HFModesManager.setDrawable(img_here, 43050);
            ImageView img_map = (ImageView) havachilds_poi.findViewById(R.id.img_map);
            HFModesManager.setDrawable(img_map, 43010);
            ImageView img_navi =(ImageView) havachilds_poi.findViewById(R.id.img_navi);
            HFModesManager.setDrawable(img_navi, 40870);

            tvw_poi_name.setText(poiName);
            tvw_address.setText(distrcitName);
            boolean isHotel = false;
            // The booking icon is shown only when the type code is a hotel type and the deep info
            // sets book_button.
            if(CldPoiSearchUtil.isHotel(typeCode)&& book_button){
                isHotel = true;
            } else {
                isHotel = false;
            }
            
            // The views are not laid out yet, so they are measured first to make getMeasuredWidth
            // return usable widths.
            CldModeUtils.measureView(tvw_distance);
            CldModeUtils.measureView(img_counp);
            CldModeUtils.measureView(img_book);
            CldModeUtils.measureView(tvw_poi_name);
            int screenWidth = HFModesManager.getScreenWidth();
            // The distance column counts its text width plus 10 scaled units of padding on each
            // side.
            int distanceWidth = tvw_distance.getMeasuredWidth()
                    + CldModeUtils.getScaleX(10) * 2;
            int counpWidth = img_counp.getMeasuredWidth();
            int bookWidth = img_book.getMeasuredWidth();
            int hpoiNameWidth = CldModeUtils.getStringWidth(mCtx, poiName, (int)Math.ceil(tvw_poi_name.getTextSize()), 0);
            if (isHotel) {
                img_book.setVisibility(View.VISIBLE);
            } else {
                img_book.setVisibility(View.GONE);
                bookWidth = 0;
            }

            if (hasGroup) {
                img_counp.setVisibility(View.VISIBLE);
                // A visible coupon icon takes its width plus an 8-unit gap; hidden icons count as
                // 0 so the name can use the space.
                counpWidth += CldModeUtils.getScaleX(8);
            } else {
                img_counp.setVisibility(View.GONE);
                counpWidth = 0;
            }
            if(!isDisplayMenu){
                menu_bottom.setVisibility(View.GONE);
            }
           
            HFModesManager.setDrawable(img_book, 45080);
            HFModesManager.setDrawable(img_counp, 45020);
            
            // Header, here, map and navi all carry "row;-1", where -1 marks no sub-POI; onClick
            // tells them apart by view id.
            top_relay.setOnClickListener(this);
         
            top_relay.setTag(position + ";"
                    + -1);
            
            here_liner.setTag(position + ";"
                    + -1);
            map_liner.setTag(position + ";"
                    + -1);
            navi_liner.setTag(position + ";"
                    + -1);
            
            here_liner.setOnClickListener(this);
            map_liner.setOnClickListener(this);
            navi_liner.setOnClickListener(this);
            
            CldPoiInfo detailInfo =(CldPoiInfo) list.get(position);
            // Space left for the name is the screen width minus the distance column, the icons,
            // 20, 24 and 56 scaled units. If each getScaleX(n) returned n, a 720-wide screen with
            // a 100-wide distance text and no icons leaves 720 − 120 − 20 − 24 − 56 = 500; a
            // 600-wide name is then limited to 500 and a 300-wide name keeps 300.
            int poiWidth = screenWidth - distanceWidth
                    - (bookWidth + counpWidth + CldModeUtils.getScaleX(10) * 2)
                    - CldModeUtils.getScaleX(24)-CldModeUtils.getScaleX(56);
            LinearLayout.LayoutParams poi_nameParams = (LayoutParams) tvw_poi_name
                    .getLayoutParams();
            if (poiWidth < hpoiNameWidth) {
                poi_nameParams.width = poiWidth;
            } else {
                poi_nameParams.width = hpoiNameWidth;
            }
            tvw_poi_name.setLayoutParams(poi_nameParams);

            // Builds the sub-POI grid after the header so that its toggle and grid reflect the
            // current expand state of this position.
            childView(havachilds_poi, position, detailInfo);
            
            // In E-mode the map text shows a code converted from the POI point using the system
            // environment.
            if (CldNvBaseEnv.isEMode()) {
                String kcode = CldCoordinateConvert.cld2Kcode(
                        CldNvBaseEnv.getHpSysEnv(), point);
                tvw_map.setText(kcode);
            }
            break;
        }
        // Detailed POI row: the same header and menu as the plain row, plus a line of stars, tag
        // and price, and a discount line built from activity.
        case POIITEM: {
            special_food_1.setVisibility(View.VISIBLE);
            ImageView img_counp_1 = (ImageView) special_food_1.findViewById(R.id.img_counp);
            ImageView img_book_1 = (ImageView) special_food_1.findViewById(R.id.img_book);
            HFModesManager.setDrawable(img_book_1, 45080);
            HFModesManager.setDrawable(img_counp_1, 45020);
            TextView tvw_distance_1 = (TextView) special_food_1.findViewById(R.id.tvw_distance);
            tvw_distance_1.setText(distanceInfo);
            TextView tvw_poiname = (TextView) special_food_1.findViewById(R.id.tvw_poi_name);
            TextView tvw_address_1 = (TextView) special_food_1.findViewById(R.id.tvw_address);
            RelativeLayout top_relay_1 = (RelativeLayout) special_food_1.findViewById(R.id.top_relay);
            top_relay_1.setOnClickListener(this);
            TextView tvw_map_1 = (TextView) special_food_1.findViewById(R.id.tvw_map);
            TextView view1 = (TextView) special_food_1.findViewById(R.id.tvw_here);
            LinearLayout here_liner_1 = (LinearLayout) special_food_1.findViewById(R.id.here_liner);
            LinearLayout map_liner_1 = (LinearLayout) special_food_1.findViewById(R.id.map_liner);
            LinearLayout navi_liner_1 = (LinearLayout) special_food_1.findViewById(R.id.navi_liner);
            LinearLayout assess_liner = (LinearLayout) special_food_1.findViewById(R.id.assess_liner);
            LinearLayout discount_liner = (LinearLayout) special_food_1.findViewById(R.id.discount_liner);
            RelativeLayout menu_bottom_1 = (RelativeLayout) special_food_1.findViewById(R.id.menu_bottom);
            ImageView img_here_1 = (ImageView) special_food_1.findViewById(R.id.img_here);
            HFModesManager.setDrawable(img_here_1, 43050);
            ImageView img_map_1 = (ImageView) special_food_1.findViewById(R.id.img_map);
            HFModesManager.setDrawable(img_map_1, 43010);
            ImageView img_navi_1 =(ImageView) special_food_1.findViewById(R.id.img_navi);
            HFModesManager.setDrawable(img_navi_1, 40870);
            if(!isDisplayMenu){
                menu_bottom_1.setVisibility(View.GONE);
            }
            
            CldPoiInfo detailInfo = (CldPoiInfo) list.get(position);
            // Rating views are added on every bind, so the line is emptied first to avoid stacking
            // views from earlier bindings.
            assess_liner.removeAllViews();
            // The rating line shows when any of rating, tag or price is present; activity alone
            // selects this layout but leaves the line hidden.
            if ((rating > 0) || (!TextUtils.isEmpty(tag))
                    || (!TextUtils.isEmpty(price))) {
                assess_liner.setVisibility(View.VISIBLE);
            } else {
                assess_liner.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(activity)) {
                discount_liner.setVisibility(View.GONE);
            } else {
                discount_liner.setVisibility(View.VISIBLE);
            }
            // 五星评分：整星、半星、空星
            if (rating > 0) {
                for (int j = 0; j < 5; j++) {
                    ImageView assessImg = new ImageView(mCtx);
                    assess_liner.addView(assessImg);
                    LinearLayout.LayoutParams assessParams = (LayoutParams) assessImg
                            .getLayoutParams();
                    // Stars are 24 by 24 scaled units, with 6 units between them and 48 after the
                    // fifth to separate the tag text.
                    if (j < 4) {
                        assessParams.rightMargin = CldModeUtils.getScaleX(6);
                    }  else {
                        assessParams.rightMargin = CldModeUtils.getScaleX(48);
                    }
                    assessParams.width = CldModeUtils.getScaleX(24);
                    assessParams.height = CldModeUtils.getScaleY(24);
                    assessParams.gravity = Gravity.TOP;
                    assessImg.setLayoutParams(assessParams);
                    // Star j is half when the rating lies strictly between j and j + 1, full when
                    // the rating is at least j + 1, otherwise empty; a rating of 3.5 gives three
                    // full, one half and one empty star, and a rating of 4 gives four full and one
                    // empty.
                    if (j < rating && rating < j + 1) {
                        HFModesManager.setDrawable(assessImg, 45070);
                    } else if (rating >= j + 1) {
                        HFModesManager.setDrawable(assessImg, 45060);
                    } else {
                        HFModesManager.setDrawable(assessImg, 45050);
                    }
                }
            }
            // The tag text is added after the stars and hidden when empty; text size 24 is passed
            // to setTextSize as a plain number.
            CustomTextView tvw_assess_type = new CustomTextView(mCtx);
            tvw_assess_type.setTextColor(mCtx.getResources().getColor(
                    R.color.six_757575));
            tvw_assess_type.setText(tag);
            if (TextUtils.isEmpty(tag)) {
                tvw_assess_type.setVisibility(View.GONE);
            } else {
                tvw_assess_type.setVisibility(View.VISIBLE);
            }

            assess_liner.addView(tvw_assess_type);
            LinearLayout.LayoutParams tvw_assess_typeParams = (LayoutParams) tvw_assess_type
                    .getLayoutParams();
            tvw_assess_typeParams.rightMargin = CldModeUtils.getScaleX(43);
            tvw_assess_typeParams.gravity = Gravity.TOP;
            tvw_assess_type.setLayoutParams(tvw_assess_typeParams);
            tvw_assess_type.setTextSize(24);

            // The price text goes last on the line and is shown only when price is non-empty,
            // after formatting by CldModeUtils.formateName.
            CustomTextView tvw_value = new CustomTextView(mCtx);
            assess_liner.addView(tvw_value);
            LinearLayout.LayoutParams tvw_valueParams = (LayoutParams) tvw_value
                    .getLayoutParams();
            tvw_valueParams.gravity = Gravity.CENTER;
            tvw_value.setLayoutParams(tvw_valueParams);
            tvw_value.setTextSize(24);
            tvw_value
                    .setTextColor(mCtx.getResources().getColor(R.color.six_757575));
            if (TextUtils.isEmpty(price)) {
                tvw_value.setVisibility(View.GONE);
            } else {
                tvw_value.setText(CldModeUtils.formateName(mCtx, price));
                tvw_value.setVisibility(View.VISIBLE);
            }
            
            here_liner_1.setOnClickListener(this);
            map_liner_1.setOnClickListener(this);
            navi_liner_1.setOnClickListener(this);
            
            // Same "row;-1" tags as the plain row; the header listener was set earlier in this
            // branch.
            top_relay_1.setTag(position + ";"
                    + -1);
            here_liner_1.setTag(position + ";"
                    + -1);
            map_liner_1.setTag(position + ";"
                    + -1);
            navi_liner_1.setTag(position + ";"
                    + -1);
            
            ImageView view2 = (ImageView) special_food_1.findViewById(R.id.img_here);
            ImageView view3 = (ImageView) special_food_1.findViewById(R.id.img_map);
            
            tvw_poiname.setText(poiName);
            tvw_address_1.setText(distrcitName);
            boolean isHotel = false;
            if(CldPoiSearchUtil.isHotel(typeCode)&& book_button){
                isHotel = true;
            } else {
                isHotel = false;
            }
            
            CldModeUtils.measureView(tvw_distance_1);
            CldModeUtils.measureView(img_counp_1);
            CldModeUtils.measureView(img_book_1);
            CldModeUtils.measureView(tvw_poiname);
            int screenWidth = HFModesManager.getScreenWidth();
            int distanceWidth = tvw_distance_1.getMeasuredWidth()
                    + CldModeUtils.getScaleX(10) * 2;
            int counpWidth = img_counp_1.getMeasuredWidth();
            int bookWidth = img_book_1.getMeasuredWidth();
            int hpoiNameWidth = CldModeUtils.getStringWidth(mCtx, poiName, (int)Math.ceil(tvw_poiname.getTextSize()), 0);
            if (isHotel) {
                img_book_1.setVisibility(View.VISIBLE);
            } else {
                img_book_1.setVisibility(View.GONE);
                bookWidth = 0;
            }

            if (hasGroup) {
                img_counp_1.setVisibility(View.VISIBLE);
                counpWidth += CldModeUtils.getScaleX(8);
            } else {
                img_counp_1.setVisibility(View.GONE);
                counpWidth = 0;
            }

            // Same width rule as the plain row, applied to this layout's name view.
            int poiWidth = screenWidth - distanceWidth
                    - (bookWidth + counpWidth +CldModeUtils.getScaleX(10) * 2 )
                    - CldModeUtils.getScaleX(24)-CldModeUtils.getScaleX(56);
            LinearLayout.LayoutParams poi_nameParams = (LayoutParams) tvw_poiname
                    .getLayoutParams();
            if (poiWidth < hpoiNameWidth) {
                poi_nameParams.width = poiWidth;
            } else {
                poi_nameParams.width = hpoiNameWidth;
            }
            tvw_poiname.setLayoutParams(poi_nameParams);
            // The discount line is rebuilt on every bind; it shows the formatted activity text and
            // is hidden when activity is empty.
            discount_liner.removeAllViews();
            CustomTextView tvw_discount = new CustomTextView(mCtx);
            discount_liner.addView(tvw_discount);
            LinearLayout.LayoutParams tvw_discountParams = (LayoutParams) tvw_discount
                    .getLayoutParams();
            tvw_discountParams.gravity = Gravity.CENTER;
            tvw_discountParams.rightMargin = CldModeUtils.getScaleX(38);
            tvw_discountParams.leftMargin = CldModeUtils.getScaleX(21);
            tvw_discount.setLayoutParams(tvw_discountParams);
            tvw_discount.setTextSize(24);
            tvw_discount.setTextColor(mCtx.getResources().getColor(
                    R.color.six_757575));
            tvw_discount.setText(CldModeUtils.formateName(mCtx, activity));
            if (TextUtils.isEmpty(activity)) {
                discount_liner.setVisibility(View.GONE);
            } else {
                discount_liner.setVisibility(View.VISIBLE);
            }

            // The sub-POI grid uses the same expand state, keyed by position, as in the plain
            // layout.
            childView(special_food_1, position, detailInfo);
            
            if (CldNvBaseEnv.isEMode()) {
                String kcode = CldCoordinateConvert.cld2Kcode(
                        CldNvBaseEnv.getHpSysEnv(), point);
                tvw_map_1.setText(kcode);

            }
            break;
        }
        // Bus line row: line name, terminus text, first and last times and fare; a click on the
        // header is sent to the callback with the CldBusLine.
        case BUSITEM: {
            route_item.setVisibility(View.VISIBLE);
            RelativeLayout top_relay_2 = (RelativeLayout) route_item
                    .findViewById(R.id.top_relay);
            TextView tvw_name = (TextView) route_item
                    .findViewById(R.id.tvw_name);
            LinearLayout check_poi_liner_1 = (LinearLayout) route_item
                    .findViewById(R.id.check_poi_liner);
            top_relay_2.setVisibility(View.VISIBLE);
            check_poi_liner_1.setVisibility(View.GONE);
            tvw_name.setVisibility(View.GONE);
            // With the menu shown, the first bus rows get top, middle or bottom backgrounds: for 3
            // or more, row 0 is circle_top and row 1 is mid; for exactly 2, row 0 is circle_top
            // and row 1 is circle_bottom_last.
            if(isDisplayMenu){
            if (displayBusItem >= 3) {
                if (position == 0) {
                    layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.circle_top));
                } else if (position == 1) {
                    layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.mid));
                }
            } else if (displayBusItem == 2) {
                    if (position == 0) {
                        layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.circle_top));
                    } else if (position == 1) {
                        layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.circle_bottom_last));
                    }
                } 
            }
            CldBusLine mBusLineSpec = (CldBusLine) list.get(position);
            poiName = mBusLineSpec.name;
            // A name such as "5路(A-B)" is split at the first "(": "5路" becomes the title, and when
            // a ")" is also present subBusLineName supplies the second line. A name without "(" is
            // shown whole, with an empty second line.
            if (!TextUtils.isEmpty(mBusLineSpec.name)) {
                if (mBusLineSpec.name.contains("(")) {
                    poiName = mBusLineSpec.name.substring(0,
                            mBusLineSpec.name.indexOf("("));
                    if (mBusLineSpec.name.contains(")")) {
                        distrcitName = CldPoiSearchUtil
                                .subBusLineName(mBusLineSpec.name);
                    }
                }
            } else {
                poiName = mBusLineSpec.name;
            }

            String startTime = mBusLineSpec.startTime;
            String endTime = mBusLineSpec.endTime;
            price = mBusLineSpec.price;
            TextView tvw_value = (TextView) route_item
                    .findViewById(R.id.tvw_value);

            TextView tvw_routename = (TextView) route_item
                    .findViewById(R.id.tvw_routename);
            TextView tvw_address_2 = (TextView) route_item
                    .findViewById(R.id.tvw_address);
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
            LinearLayout time_liner = (LinearLayout) route_item
                    .findViewById(R.id.time_liner);
            top_relay_2.setOnClickListener(this);
            top_relay_2.setTag(position + ";"
                    + -1);
            HFModesManager.setDrawable(img_end, 45520);
            HFModesManager.setDrawable(img_start, 45510);
            HFModesManager.setDrawable(img_route, 45500);
            tvw_routename.setText(poiName);
            tvw_address_2.setText(distrcitName);

            // The time line is hidden only when the start time, end time and fare are all empty.
            if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)
                    && TextUtils.isEmpty(price)) {
                time_liner.setVisibility(View.GONE);
            } else {
                time_liner.setVisibility(View.VISIBLE);
            }

            // The fare shows only when it is non-empty and not "0"; a fare of "2" is shown as
            // "票价：2 元".
            if (!TextUtils.isEmpty(mBusLineSpec.price)
                    && !mBusLineSpec.price.equals("0")) {
                price = "票价：" + mBusLineSpec.price + " 元";
                tvw_value.setText(CldModeUtils.formateName(mCtx, price));
                tvw_value.setVisibility(View.VISIBLE);
            } else {
                tvw_value.setVisibility(View.GONE);
            }
            top_relay_2.setTag(position + ";"
                    + -1);
            top_relay_2.setOnClickListener(this);
            break;
        }
        // Plain text row: shows the string and, when clicked, records a statistic and forwards the
        // text with the unadjusted row position, child -1 and final argument 1.
        case LINEITEM: {
            route_item.setVisibility(View.VISIBLE);
            RelativeLayout top_relay_3 = (RelativeLayout) route_item
                    .findViewById(R.id.top_relay);
            TextView tvw_name_1 = (TextView) route_item
                    .findViewById(R.id.tvw_name);
            TextView tvw_check_poi = (TextView) route_item
                    .findViewById(R.id.tvw_check_poi);
            LinearLayout check_poi_liner = (LinearLayout) route_item
                    .findViewById(R.id.check_poi_liner);
            top_relay_3.setVisibility(View.GONE);
            check_poi_liner.setVisibility(View.GONE);
            tvw_check_poi.setVisibility(View.GONE);
            tvw_name_1.setVisibility(View.VISIBLE);
            if(isDisplayMenu){
            // With 3 or more leading rows, a text row gets the bottom_last background.
            if (displayBusItem >= 3) {
                layout_search.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.bottom_last));
            }
            }
            tvw_name_1.setText(list.get(position).toString());
            final String contentStr = tvw_name_1.getText().toString();
            route_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CldNvStatistics.mbSearch){
                        CldNvStatistics.onEvent("eSearchPOI_Event",
                                "eSearchPOI_DisplayBusValue");
                    }
                    mOnUpdateActivity.onUpdate(contentStr, position, -1, 1);

                }
            });
            break;
        }
        // Text row starting with "点击": the container, the text line and the text itself all
        // forward the same text, row position and child -1, with 2 as the final argument.
        case LINEITEM2: {
            route_item.setVisibility(View.VISIBLE);
            RelativeLayout top_relay_4 = (RelativeLayout) route_item.findViewById(R.id.top_relay);
            TextView tvw_name_2 = (TextView) route_item.findViewById(R.id.tvw_name);
            LinearLayout check_poi_liner_2 = (LinearLayout) route_item.findViewById(R.id.check_poi_liner);
            TextView tvw_check_poi_1 = (TextView) route_item.findViewById(R.id.tvw_check_poi);
            ImageView img_check = (ImageView) route_item.findViewById(R.id.img_check);
            HFModesManager.setDrawable(img_check, 44500);
            top_relay_4.setVisibility(View.GONE);
            tvw_name_2.setVisibility(View.GONE);
            check_poi_liner_2.setVisibility(View.VISIBLE);
            tvw_check_poi_1.setVisibility(View.VISIBLE);
            tvw_check_poi_1.setText(list.get(position).toString());
            final String contentStr_1 = tvw_check_poi_1.getText().toString();
            check_poi_liner_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnUpdateActivity.onUpdate(contentStr_1, position, -1, 2);

                }
            });
            route_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnUpdateActivity.onUpdate(contentStr_1, position, -1, 2);
                }
            });
            tvw_check_poi_1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnUpdateActivity.onUpdate(contentStr_1, position, -1, 2);
                }
            });
            break;
        }
        default:
            break;
        }
        return view;
    }

    /**
     * Shared handler for every tagged widget: splits the "row;child" tag, reads name, id and
     * navigation point from the row's POI if it is one, records the end POI for route statistics,
     * then acts according to which widget was clicked.
     */
    @Override
    public void onClick(View v) {
        // tag格式为"组下标;子下标"
        String tag = v.getTag().toString();
        // The tag is split into the row position and the sub-index; "3;-1" gives row 3 and child
        // -1, while a sub-POI slot gives a value such as "3;4".
        String[] tags = tag.split(";");
        int groupPosition = Integer.parseInt(tags[0]);
        int childPosition = Integer.parseInt(tags[1]);
        int poiX =0;
        int poiY =0;
        String poiName ="";
        Object mPoiInfo = null;
        String poiId ="";
        if (list.get(groupPosition) instanceof CldSearchSpec.CldPoiInfo) {
            mPoiInfo = list.get(groupPosition);
            CldPoiInfo mPoiSpec = (CldPoiInfo) mPoiInfo;
            poiName = mPoiSpec.name;
            poiId = mPoiSpec.uid;
            // Longitude becomes X and latitude becomes Y; the cast to int drops any fractional
            // part.
            LatLng latLng =CldModeUtils.getNaviLocation(mPoiSpec); 
            poiX = (int) latLng.longitude;
            poiY = (int) latLng.latitude;
            CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
            CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
            
        }
        // "Here" builds a destination from the POI's name and point and passes it to the home page
        // for route planning; the go-here event is recorded whether or not search statistics are
        // on.
        if (v.getId() == R.id.here_liner) {
            HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
            mDestination.setName(poiName);
            HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
            mHPWPoint.setX(poiX);
            mHPWPoint.setY(poiY);
            mDestination.setPoint(mHPWPoint);
            CldUiRouteUtil.jumpHomePageToPlan(mDestination);
            if (CldNvStatistics.mbSearch){
                CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_GoHereValue");
                CldNvStatistics.POISearch(poiId, 4);
            }
            CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_ListValue");

        } else if (v.getId() == R.id.navi_liner) {
            HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
            mDestination.setName(poiName);
            HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
            mHPWPoint.setX(poiX);
            mHPWPoint.setY(poiY);
            mDestination.setPoint(mHPWPoint);
            CldDriveRouteUtil.calRoute(mDestination);
            if (CldNvStatistics.mbSearch){
                CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_NaviValue");
                CldNvStatistics.POISearch(poiId, 5);
            }
        } else if (v.getId() == R.id.top_relay) {
            if (list.get(groupPosition) instanceof CldBusLine) {
                CldBusLine mBusLineSpec = (CldBusLine) list
                        .get(groupPosition);
                mOnUpdateActivity.onUpdate(mBusLineSpec, groupPosition, -1, 1);
            } else {
                if (HFModesManager.existMode("B4")) {
                    CldModeUtils.getPoiDetails(mCtx,
                            type, 0, true, mPoiInfo, null);
                } else {
                    CldModeUtils.getPoiDetails(mCtx,
                            type, 0, false, mPoiInfo,null);
                }
                if (CldNvStatistics.mbSearch){
                    CldNvStatistics.onEvent("eSearchPOI_Event",
                            "eSearchPOI_DetailValue");
                    CldNvStatistics.onEvent("ePOIDetail_Event",
                            "ePOIDetail_ListValue");
                    CldNvStatistics.POISearch(poiId, 2);
                    CldNvStatistics.POISerachClass(false);
                    // The time from search result to first POI click is logged and sent as an
                    // event only when CldStatisticUtils reports this as the first click.
                    if(CldStatisticUtils.isFirstClickPOI()){
                        Long costTime = CldStatisticUtils.getSearchResultTime();
                        CldLog.i("CldStatistic", "click POI cost = " + costTime);
                        CldNvStatistics.onEvent("eSearchResult_Time_Event", costTime.toString());
                    }
                }
                
            }

        } else if (v.getId() == R.id.map_liner) {
            mOnUpdateActivity.onUpdate(mPoiInfo, groupPosition - displayBusItem, -1, 1);
            if (CldNvStatistics.mbSearch){
                CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_MapValue");
                CldNvStatistics.POISearch(poiId, 3);
            }
        } else if (v.getId() == R.id.poi_child_1) {
            mOnUpdateActivity.onUpdate(mPoiInfo, groupPosition - displayBusItem, childPosition, 1);
        } else if (v.getId() == R.id.poi_child_2) {
            mOnUpdateActivity.onUpdate(mPoiInfo, groupPosition - displayBusItem, childPosition, 1);
        } else if (v.getId() == R.id.poi_child_3) {
            mOnUpdateActivity.onUpdate(mPoiInfo, groupPosition - displayBusItem, childPosition, 1);
        }

    }

}
