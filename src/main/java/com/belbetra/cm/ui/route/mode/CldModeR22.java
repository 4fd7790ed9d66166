/*
 * Shows the details of the transfer plan currently selected in CldBusRouteUtil, using route labels
 * above a ListView. onInit binds the buttons and labels and prepares a FavoriteRouteInfo. It then
 * builds the ListView with a start header and a destination footer. Finally refreshData copies the
 * plan's ride and walk segments, plus one expand flag per ride, into fields that the inner adapter
 * reads. The adapter interleaves the two segment lists: even rows are walks or transfer-entry rows
 * and odd rows are rides, and both map to list indexes by halving the row number. Row taps open
 * CldModeA31 with a one-based row index, and the toolbar buttons go back, clear, share, save or
 * report the route.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA31;
import com.belbetra.cm.ui.route.util.BusSelectBean;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.route.util.FixGridLayout;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;
import com.belbetra.nv.route.CldBusLine;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled once by onInit and again on each re-entry by refreshData; the inner adapter
 * and click listener only read or update them.
 */
public class CldModeR22 extends BaseHFModeFragment {

    /**
     * Widget ids passed to bindControl together with a layout widget name; HMIONCtrlClickListener
     * switches on the same values, so each id must stay distinct.
     */
    private final int                         WIDGET_ID_BTN_LEFT          = 1;
    private final int                         WIDGET_ID_BTN_RIGHT         = 2;
    private final int                         WIDGET_ID_BTN_SHARE         = 3;
    private final int                         WIDGET_ID_BTN_COLLECTION    = 4;
    private final int                         WIDGET_ID_LIST_DETAILS      = 5;
    private final int                         WIDGET_ID_BTN_LBL_BUS       = 6;
    private final int                         WIDGET_ID_BTN_LBL_INFO      = 7;
    private final int                         WIDGET_ID_LBL_START         = 8;
    private final int                         WIDGET_ID_LBL_DES           = 9;
    private final int                         WIDGET_ID_BTN_ERROR         = 10;

    /**
     * Plan rendered by the adapter, replaced in refreshData by CldBusRouteUtil.getSelectBusLine();
     * getCount sums the sizes of its ridePlan and walkPlan lists.
     */
    private TransferPlan                        mCldPtsChangeScheme         = new TransferPlan();
    private ListView                          mListView;
    private HMIONCtrlClickListener            mClickListener              = new HMIONCtrlClickListener();
    private HFLayerWidget                     mListLayer;
    /**
     * Created in initData, which runs before refreshData, so refreshData normally only needs to
     * notify it.
     */
    private CldModeR22Adapter mR22Adapter;
    /**
     * One expand flag per ride segment, indexed by ride index (adapter position / 2); the ride's
     * image area toggles it and dealData reads it to pick the expanded or collapsed layout.
     */
    private List<BusSelectBean>               mSelectList                 = new ArrayList<BusSelectBean>();
    /**
     * Set in refreshData to the plan's ridePlan list; ride i is drawn at adapter position 2i + 1.
     */
    private List<TransferSegment>               mRoadLst                    = new ArrayList<TransferSegment>();
    /**
     * Set in refreshData to the plan's walkPlan list; walk j is drawn at adapter position 2j.
     */
    private List<WalkSegment>               mWalkLst                    = new ArrayList<WalkSegment>();

    /**
     * Favorite descriptor for the current start and destination, built in initControls; the
     * collection button adds the plan mode before passing it on.
     */
    private FavoriteRouteInfo routeInfo             = new FavoriteRouteInfo();

    @Override
    protected boolean onInit() {
        // Order matters: initControls fills the labels and routeInfo, initData creates the
        // ListView and adapter, and refreshData then loads the selected plan and notifies that
        // adapter.
        initLayers();
        initControls();
        initData();
        refreshData();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "R22.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        // Widget clicks go to HMIONCtrlClickListener, which dispatches on the ids bound below.
        this.setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection");
        bindControl(WIDGET_ID_BTN_LBL_INFO, "lblInformation");
        bindControl(WIDGET_ID_BTN_LBL_BUS, "lblBus");
        bindControl(WIDGET_ID_LBL_START, "lblLocation");
        bindControl(WIDGET_ID_LBL_DES, "Label2");
        bindControl(WIDGET_ID_BTN_ERROR, "btnError");

        getLabel(WIDGET_ID_LBL_START).setText(CldBusRouteUtil.getStartName());
        getLabel(WIDGET_ID_LBL_DES).setText(CldBusRouteUtil.getDesName());

        String routeName = CldBusRouteUtil.getStartName() + "→" + CldBusRouteUtil.getDesName();

        // routeInfo gets the start and destination points from CldBusRouteUtil, passing y before x
        // to LatLng, plus the display names and the name joined with an arrow.
        routeInfo.start = new CoordinatePoint();
        HPDefine.HPWPoint start = CldBusRouteUtil.getStart().getPoint();

        routeInfo.start.location = new LatLng(start.y, start.x);
        routeInfo.start.name = CldBusRouteUtil.getStartName();

        routeInfo.destination = new CoordinatePoint();
        HPDefine.HPWPoint des = CldBusRouteUtil.getDes().getPoint();

        routeInfo.destination.location = new LatLng(des.y, des.x);
        routeInfo.destination.name = CldBusRouteUtil.getDesName();

        routeInfo.routeName = routeName;
        FavoriteRouteManager.getInstance();
        // Type stays 1 for favorites made on this screen; the finished descriptor is then handed
        // to refreshFavoriteRouteView.
        routeInfo.type = 1;
        CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);

        return true;
    }

    @Override
    protected boolean onReEnter() {
        // Re-entering reloads the plan, so the labels and list show whatever plan CldBusRouteUtil
        // holds now.
        refreshData();
        return super.onReEnter();
    }

    private void initData() {
        // The ListView is inflated from its own layout and added to the layList1 layer last;
        // header and footer are attached before setAdapter, which older ListView versions require.
        mListLayer = getLayer("layList1");
        mR22Adapter = new CldModeR22Adapter(getContext());
        View listviewlayout = LayoutInflater.from(getContext()).inflate(R.layout.listview_layout, null);
        mListView = (ListView) listviewlayout.findViewById(R.id.listview);
        addHeadAndFooterView();
        mListView.setDividerHeight(0);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setCacheColorHint(Color.parseColor("#ffffff"));
        mListView.setAdapter(mR22Adapter);
        // The ListView position counts the header as 0, so adapter row p is sent as clickIndex p +
        // 1, the same value item_layout passes for ride rows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CldModeA31.class);
                intent.putExtra("clickIndex", position);
                HFModesManager.createMode(intent);
            }
        });
        mListLayer.addView(listviewlayout);
    }
    
    private void refreshData()
    {
        // Reads the selected plan fresh; the bus label is limited to two lines and gets the ride
        // summary from addRouteInfoItem, and the info label gets the plan summary text.
        mCldPtsChangeScheme = CldBusRouteUtil.getSelectBusLine();
        
        HFLabelWidget label = getLabel(WIDGET_ID_BTN_LBL_BUS);
        CldRouteUtil.setLineNum(label, 2);
        CldUiRouteUtil.addRouteInfoItem(getContext(), (TextView) label.getObject(), CldBusRouteUtil
                .getSelectBusLine().ridePlan);
        getLabel(WIDGET_ID_BTN_LBL_INFO).setText(CldBusRouteUtil.getSelectBusLineInfo());
        
        mRoadLst = mCldPtsChangeScheme.ridePlan;
        mWalkLst = mCldPtsChangeScheme.walkPlan;
        // Appends one collapsed flag per ride segment; dealData looks flags up by ride index, so
        // there must be at least ridePlan.size() entries before rows are drawn.
        for (int i = 0; i < mRoadLst.size(); i++) {
            BusSelectBean bean = new BusSelectBean();
            bean.setSelected(false);
            mSelectList.add(bean);
        }

        // notifyDataSetChanged makes the ListView call getCount and getView again against the new
        // segment lists; the other branch only runs if the adapter was never created.
        if (mR22Adapter == null) {
            mR22Adapter = new CldModeR22Adapter(getContext());
            mListView.setAdapter(mR22Adapter);
        } else {
            mR22Adapter.notifyDataSetChanged();
        }
        
    }
    
    private void addHeadAndFooterView() {
        // The header reuses the row layout with the large image shown, the top connector and small
        // icon hidden, and a background rounded at the top.
        View r22_listview_headview = LayoutInflater.from(getContext()).inflate(R.layout.r22_listview_headview, null);
        r22_listview_headview.findViewById(R.id.vertical_line_top).setVisibility(View.GONE);
        r22_listview_headview.findViewById(R.id.img_view_smaller).setVisibility(View.GONE);
        r22_listview_headview.findViewById(R.id.img_view).setVisibility(View.VISIBLE);
        r22_listview_headview.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.app_list_corner_round_top));
        String start = "从 " + CldBusRouteUtil.getStartName() + " 出发";
        if(!start.equals("")){
            // The span [1, length - 2) colours and sizes the name together with the spaces around
            // it: for a name X the text 从 X 出发 has length 6, so the span covers characters 1 to 3,
            // the text " X ".
            SpannableStringBuilder style = new SpannableStringBuilder(start);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 1, start.length() - 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 1,
                    start.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tvstart = (TextView) r22_listview_headview.findViewById(R.id.route_text);
            tvstart.setText(style);
            // Added before setAdapter, so the header occupies ListView position 0.
            mListView.addHeaderView(r22_listview_headview);
        }
        // The footer uses the same layout with both connectors hidden, a drawable from
        // HFModesManager in img_view and a background rounded at the bottom.
        View r22_listview_footview = LayoutInflater.from(getContext()).inflate(R.layout.r22_listview_headview, null);
        r22_listview_footview.findViewById(R.id.vertical_line_top).setVisibility(View.GONE);
        r22_listview_footview.findViewById(R.id.img_view_smaller).setVisibility(View.GONE);
        r22_listview_footview.findViewById(R.id.vertical_line_bootom).setVisibility(View.GONE);
        r22_listview_footview.findViewById(R.id.img_view).setVisibility(View.VISIBLE);
        ImageView imgview=(ImageView) r22_listview_footview.findViewById(R.id.img_view);
        imgview.setImageDrawable(null);
        imgview.setImageDrawable(HFModesManager.getDrawable(0x37C8));
        r22_listview_footview.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.app_list_corner_round_bottom));
        String des = "到达  " + CldBusRouteUtil.getDesName();
        if(!des.equals("")){
            // The prefix is 到达 plus two spaces, so the span [2, length) covers both spaces and the
            // destination name.
            SpannableStringBuilder style = new SpannableStringBuilder(des);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 2, des.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 2, des.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tvDes = (TextView) r22_listview_footview.findViewById(R.id.route_text);
            tvDes.setText(style);
            mListView.addFooterView(r22_listview_footview);
        }
        
    }
    
    // 加载公交换乘页
    class CldModeR22Adapter extends BaseAdapter {
        /**
         * The adapter's row data all lives in the enclosing mode (mCldPtsChangeScheme, mRoadLst,
         * mWalkLst, mSelectList), so it reflects refreshData as soon as it is notified.
         */
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Row kinds returned by getType; ROUTE_NONE marks a position outside 0 to getCount() - 1.
         */
        private static final int ROUTE_NONE = -1;
        private static final int ROUTE_BUS = 0;
        private static final int ROUTE_WALK = 1;
        private static final int ROUTE_SUBWAY = 2;
        private static final int ROUTE_SUBWAY_CHANGE = 3;
        private static final int ROUTE_SUBWAY_IN = 4;
        /**
         * Holder for the row being built; getView replaces it on each call and dealData writes
         * through it, so dealData must run right after the holder's views are looked up.
         */
        private ViewHolder holder = null;

        public CldModeR22Adapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            // Example: 2 rides and 3 walks give 5 rows: walk 0, ride 0, walk 1 or a transfer
            // entry, ride 1, walk 2.
            return mCldPtsChangeScheme.ridePlan.size() + mCldPtsChangeScheme.walkPlan.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return getType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row inflates a new view instead of using convertView, so every holder is bound
            // to fresh views.
            int type = getItemViewType(position);
            View view = convertView;
            switch (type) {
                // All three ride kinds share one layout; the kind only changes which boarding,
                // direction and alighting labels dealData shows.
                case ROUTE_BUS:
                case ROUTE_SUBWAY:
                case ROUTE_SUBWAY_CHANGE:
                    holder = new ViewHolder();
                    view = mInflater.inflate(R.layout.r22_listview_subway_change, null);
                    holder.arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
                    holder.img_view0 = (ImageView) view.findViewById(R.id.img_view0);
                    holder.subway_other = (CustomTextView) view.findViewById(R.id.subway_other);
                    holder.subway_name = (TextView) view.findViewById(R.id.subway_name);
                    holder.img_layout = (RelativeLayout) view.findViewById(R.id.img_layout);
                    holder.item_layout = (RelativeLayout) view.findViewById(R.id.item_layout);
                    holder.station_num = (TextView) view.findViewById(R.id.station_num);
                    holder.show_station_layout = (LinearLayout) view.findViewById(R.id.show_station_layout);

                    holder.open_layout = (LinearLayout) view.findViewById(R.id.open_layout);
                    holder.start_open = (TextView) view.findViewById(R.id.start_open);
                    holder.des_open = (TextView) view.findViewById(R.id.des_open);
                    holder.off_open = (TextView) view.findViewById(R.id.off_open);

                    holder.off_layout = (LinearLayout) view.findViewById(R.id.off_layout);
                    holder.start_fold = (TextView) view.findViewById(R.id.start_fold);
                    holder.des_fold = (TextView) view.findViewById(R.id.des_fold);
                    holder.time_fold = (TextView) view.findViewById(R.id.time_fold);
                    holder.station_fold = (FixGridLayout) view.findViewById(R.id.station_fold);
                    holder.off_fold = (TextView) view.findViewById(R.id.off_fold);
                    dealData(position, type);
                    break;
                case ROUTE_WALK:
                    holder = new ViewHolder();
                    // Walk rows reuse the header layout on a white background; the walk index is
                    // position / 2, so row 4 shows walk 2.
                    view = mInflater.inflate(R.layout.r22_listview_headview, null);
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    int distance = (int) mWalkLst.get(getPos(position)).distance;
                    // A distance of zero after the int cast hides the text block.
                    if (distance == 0) {
                        view.findViewById(R.id.route_layout).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.route_layout).setVisibility(View.VISIBLE); 
                    }
                    
                    holder.img_view = (ImageView) view.findViewById(R.id.img_view);
                    holder.img_view_smaller = (ImageView) view.findViewById(R.id.img_view_smaller);
                    holder.route_text = (CustomTextView) view.findViewById(R.id.route_text);
                    String str = "步行" + CldDataFromat.formateDis(distance);
                    holder.route_text.setText(str);
                    holder.route_text.setTextColor(Color.parseColor("#434343"));
                    // setTextSize(float) takes sp units.
                    holder.route_text.setTextSize(30);
                    holder.img_view.setVisibility(View.GONE);
                    holder.img_view_smaller.setVisibility(View.VISIBLE);
                    holder.img_view_smaller.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_walk));
                    break;
                case ROUTE_SUBWAY_IN:
                    holder = new ViewHolder();
                    // The transfer-entry row names the next ride's first station with 换乘 and its
                    // direction; that ride is at index (position + 1) / 2, so row 2 shows ride 1.
                    view = mInflater.inflate(R.layout.r22_subway_in, null);
                    holder.route_text = (CustomTextView) view.findViewById(R.id.route_text);
                    holder.route_des = (TextView) view.findViewById(R.id.route_des);
                    ImageView img_view = (ImageView) view.findViewById(R.id.img_view);
                    img_view.setImageDrawable(HFModesManager.getDrawable(0x389A));

                    TransferSegment ri = mRoadLst.get(getPos(position + 1));
                    List<BusStation> passStations = ri.passStations;
                    if (passStations != null && passStations.size() > 0) {
                        if(passStations.get(0) != null){
                            dealContent(2, passStations.get(0).name, holder.route_text);
                        } 
                    }
                    holder.route_des.setText("开往" + ri.direction);
                    break;
            }
            return view;
        }

        public void dealData(final int position, int type) {
            
            // The ride index is position / 2, so row 3 is ride 1; nothing is filled when the ride
            // has no pass stations or its first one is null.
            TransferSegment ri = mRoadLst.get(getPos(position));
            List<BusStation> passStations = ri.passStations;
            if (passStations != null && passStations.size() > 0) {
                if(passStations.get(0) != null){
                    // The line icon depends only on whether the segment type is 2.
                    if (ri.type == 2) {
                        holder.img_view0.setImageDrawable(HFModesManager.getDrawable(0xB1B3));
                    } else {
                        holder.img_view0.setImageDrawable(HFModesManager.getDrawable(0xB1BD));
                    }
                    List<OptionPath> subLine = ri.optionPaths;
                    // The alternatives button shows only with two or more optionPaths. Its view id
                    // is position + 1, so on click getPos(id - 1) recovers the ride index, and
                    // that segment is stored in CldUiRouteUtil before the F5 mode is added.
                    if (subLine != null && subLine.size() >= 2) {
                        holder.subway_other.setVisibility(View.VISIBLE);
                        holder.subway_other.setId(position + 1);
                        holder.subway_other.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CldUiRouteUtil
                                        .setmCldChangeSegment(mRoadLst.get(getPos(view
                                                .getId() - 1)));
                                HFModesManager.addMode(CldNaviCtx.getClass("F5"));
                            }
                        });
                    } else {
                        holder.subway_other.setVisibility(View.GONE);
                    }

                    holder.subway_name.setText(CldBusRouteUtil.getFormatPathName(ri.pathName));

                    // The count excludes the boarding station: 5 pass stations give 4站.
                    String num = (ri.passStations.size() - 1) + "站";
                    holder.station_num.setText(num);
                    holder.img_layout.setId(position + 1);
                    // Tapping the image area flips this ride's flag in mSelectList, found again
                    // from the view id, and redraws the whole list, which switches the row between
                    // expanded and collapsed.
                    holder.img_layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mSelectList.get(getPos(v.getId() - 1)).isSelected()) {
                                mSelectList.get(getPos(v.getId() - 1)).setSelected(false);
                            } else {
                                mSelectList.get(getPos(v.getId() - 1)).setSelected(true);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    // The item area opens CldModeA31 with position + 1 as clickIndex.
                    holder.item_layout.setId(position + 1);
                    holder.item_layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), CldModeA31.class);
                            intent.putExtra("clickIndex", v.getId());
                            HFModesManager.createMode(intent);
                        }
                    });
                    // Expanded state: off_layout replaces open_layout, the station grid is rebuilt
                    // from scratch, the station block gets a 17dp top margin and the arrow
                    // switches to check_up.
                    if (mSelectList.get(getPos(position)).isSelected()) {
                        holder.open_layout.setVisibility(View.GONE);
                        holder.off_layout.setVisibility(View.VISIBLE);
                        holder.station_fold.removeAllViews();
                        // 17dp converted to pixels and rounded: density 2.0 gives 34.5, truncated
                        // to 34, and density 1.5 gives 26.
                        int dp17  = (int)(getContext().getResources().getDisplayMetrics().density * 17 +0.5f);
                        RelativeLayout.LayoutParams showStationParam  = (RelativeLayout.LayoutParams)holder.show_station_layout.getLayoutParams();
                        showStationParam.setMargins(0, dp17, 0, 0);
                        // Only intermediate stations are listed, skipping the first and the last,
                        // so 5 pass stations add 3 labels and 2 pass stations add none.
                        for (int i = 1; i < passStations.size() - 1; i++) {
                            TextView tc = new TextView(mContext);
                            tc.setText(passStations.get(i).name);
                            tc.setTextSize(11);
                            tc.setTextColor(Color.parseColor("#434343"));
                            holder.station_fold.addView(tc);
                        }
                        holder.arrow_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.check_up));
                        // Bus and subway rows show boarding, direction and, when isShowOffName
                        // allows, alighting; change rows hide boarding and direction and show only
                        // the alighting station.
                        switch (type) {
                            case ROUTE_BUS:
                            case ROUTE_SUBWAY:
                                holder.start_fold.setVisibility(View.VISIBLE);
                                holder.des_fold.setVisibility(View.VISIBLE);
                                holder.des_fold.setText("开往" + ri.direction);
                                dealContent(0,
                                        passStations.get(0).name, holder.start_fold);

                                if (isShowOffName(position)) {
                                    holder.off_fold.setVisibility(View.VISIBLE);
                                    dealContent(1,
                                            passStations.get(passStations.size() - 1).name,
                                            holder.off_fold);
                                } else {
                                    holder.off_fold.setVisibility(View.GONE);
                                }
                                break;
                            case ROUTE_SUBWAY_CHANGE:
                                holder.start_fold.setVisibility(View.GONE);
                                holder.des_fold.setVisibility(View.GONE);
                                dealContent(1,
                                        passStations.get(passStations.size() - 1).name, holder.off_fold);
                                break;
                        }
                        
                        // The timing text uses the option whose pathId equals the segment's
                        // pathLineId; with no match or no options, getBusTime receives a new empty
                        // OptionPath.
                        OptionPath pi = new OptionPath();
                        for (int i = 0; subLine != null && i < subLine.size(); i++) {
                            OptionPath res = subLine.get(i);
                            if (ri.pathLineId == res.pathId) {
                                pi = res;
                                break;
                            }
                        }
                        
                        holder.time_fold.setText(CldUiRouteUtil.getBusTime(pi));
                    } else {
                        // Collapsed state mirrors the expanded one using the open_ labels, with no
                        // top margin and the check_detail arrow.
                        holder.open_layout.setVisibility(View.VISIBLE);
                        holder.off_layout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams showStationParam  = (RelativeLayout.LayoutParams)holder.show_station_layout.getLayoutParams();
                        showStationParam.setMargins(0, 0, 0, 0);
                        holder.arrow_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.check_detail));
                        switch (type) {
                            case ROUTE_BUS:
                            case ROUTE_SUBWAY:
                                dealContent(0,
                                        passStations.get(0).name, holder.start_open);
                                holder.des_open.setVisibility(View.VISIBLE);
                                holder.start_open.setVisibility(View.VISIBLE);
                                holder.des_open.setText("开往" + ri.direction);
                                if (isShowOffName(position)) {
                                    holder.off_open.setVisibility(View.VISIBLE);
                                    dealContent(1,
                                            passStations.get(passStations.size() - 1).name,
                                            holder.off_open);
                                } else {
                                    holder.off_open.setVisibility(View.GONE);
                                }
                                break;
                            case ROUTE_SUBWAY_CHANGE:
                                holder.start_open.setVisibility(View.GONE);
                                holder.des_open.setVisibility(View.GONE);
                                holder.off_open.setVisibility(View.VISIBLE);
                                dealContent(1,
                                        passStations.get(passStations.size() - 1).name, holder.off_open);
                                break;
                        }
                    }
                }
            }
        }
        
        private boolean isShowOffName(int position) {
            // Takes an odd (ride) position. The result is true for the last ride, where position +
            // 2 is past the end. Otherwise it is false only when the next ride's first station
            // name is non-empty and equals this ride's last one. Station data that cannot be read
            // becomes an empty name, which keeps the label shown.
            boolean showOff = true;
            if (getType(position + 2) == ROUTE_NONE) {
                return true;
            }
            String off = "";
            if (getType(position) != ROUTE_NONE && getType(position) != ROUTE_WALK) {
                int pos = getPos(position);
                TransferSegment ri = mRoadLst.get(pos);
                try {
                    List<BusStation> passStations = ri.passStations;
                    off = passStations.get(passStations.size() - 1).name;
                } catch (Exception ex) {
                    off = "";
                }
            }
            String start = "";
            if (getType(position + 2) != ROUTE_WALK) {
                int nextPos = getPos(position + 2);
                List<BusStation> passStations = mRoadLst.get(nextPos).passStations;
                try {
                    start = passStations.get(0).name;
                } catch (Exception e) {
                    start = "";
                }
            }

            // Example: ride 0 ends at X and ride 1 starts at X, so row 1 hides its alighting
            // label, and getType turns row 2 into ROUTE_SUBWAY_IN showing X 换乘 instead of a walk.
            if (CldRouteUtil.isEmpty(start) || !start.equals(off)) {
                showOff = true;
            } else {
                showOff = false;
            }
            return showOff;
        }

        // 0代表公交路段，1代表步行路段，2代表地铁路段 ，4换乘地铁路段 -1 公交数据没有了
        private int getType(int position) {
            // Even rows are walks when they are row 0, have no following ride, or follow a ride
            // whose alighting name is shown; otherwise they are transfer entries. Odd rows are
            // rides, classed by their segment type and the previous ride's type.
            if (mRoadLst == null) {
                return ROUTE_NONE;
            }
            int busCount = mRoadLst.size();
            int allCount = mRoadLst.size() + mWalkLst.size();
            if (position >= 0 && position < allCount) {
                if (position % 2 == 0) {
                    int nested = getPos(position + 1);
                    // getType and isShowOffName call each other, but only with odd positions from
                    // here, and the odd branch never calls isShowOffName, so the recursion stops
                    // after one level.
                    if (position == 0 || nested >= busCount || isShowOffName(position - 1)) {
                        return ROUTE_WALK;
                    } else {
                        return ROUTE_SUBWAY_IN;
                    }
                } else {
                    TransferSegment ri = mRoadLst.get(getPos(position));
                    TransferSegment riNested;
                    // A type 2 ride after another type 2 ride, or a non-2 ride after a type 1
                    // ride, becomes ROUTE_SUBWAY_CHANGE; the position > 2 test leaves the first
                    // ride at row 1 with nothing to compare.
                    if (ri.type == 2) {
                        if (position > 2) {
                            riNested = mRoadLst.get(getPos(position - 2));
                            if (riNested.type == 2) {
                                return ROUTE_SUBWAY_CHANGE;
                            } else {
                                return ROUTE_SUBWAY;
                            }
                        } else {
                            return ROUTE_SUBWAY;
                        }

                    } else {
                        if (position > 2) {
                            riNested = mRoadLst.get(getPos(position - 2));
                            if (riNested.type == 1) {
                                return ROUTE_SUBWAY_CHANGE;
                            } else {
                                return ROUTE_BUS;
                            }
                        } else {
                            return ROUTE_BUS;
                        }
                    }
                }
            } else {
                return ROUTE_NONE;
            }
        }

        private void dealContent(int type, String content, TextView tv) {
            // An empty name hides the label rather than showing a bare suffix.
            if (TextUtils.isEmpty(content)) {
                tv.setVisibility(View.GONE);
                return;
            }
            // len is taken before the suffix is appended, so only the name is coloured and sized:
            // a 3-character name gets the span [0, 3). Type 0 adds 上车, 1 adds 下车, 2 adds 换乘, and
            // any other value adds nothing.
            int len = content.length();
            if (type == 0) {
                content = content + " 上车";
            } else if (type == 1) {
                content = content + " 下车";
            } else if (type == 2) {
                content = content + " 换乘";
            }

            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(style);
        }

        public int getPos(int pos) {
            // Halving maps rows 2j and 2j + 1 both to j, so walk j and ride j share index j; zero
            // and negative positions give 0.
            if (pos > 0) {
                return pos / 2;
            } else {
                return 0;
            }
        }

        /**
         * One field set for every row layout; each row kind fills only the fields its layout has
         * and leaves the rest null.
         */
        public final class ViewHolder {
            public ImageView img_view;
            public ImageView img_view_smaller;
            public CustomTextView route_text;
            public TextView  route_des;
            
            public CustomTextView  subway_other;
            public TextView  subway_name;
            public RelativeLayout img_layout;
            public TextView  station_num;
            public RelativeLayout item_layout;
            public LinearLayout show_station_layout;
            public ImageView arrow_img;
            public ImageView img_view0;
            public LinearLayout open_layout;
            public TextView start_open;
            public TextView des_open;
            public TextView off_open;
            public LinearLayout off_layout;
            public TextView start_fold;
            public TextView des_fold;
            public TextView time_fold;
            public FixGridLayout station_fold;
            public TextView off_fold;
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget cnvWidget) {

            // The ids are the WIDGET_ID_ values bound in initControls.
            int id = cnvWidget.getId();
            switch (id) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_RIGHT:
                    CldRouteUtil.clearAllAndReturn();
                    break;
                case WIDGET_ID_BTN_SHARE:
                    CldShareUtil.createRouteShare(2);
                    break;
                case WIDGET_ID_BTN_COLLECTION:
                    String start = CldBusRouteUtil.getStartName();
                    String des = CldBusRouteUtil.getDesName();
                    String routeName = start + "→" + des;
               
                    // Only the plan mode is updated here, since start, destination and name were
                    // fixed in initControls; the descriptor is then passed to changeFavoriteRoute
                    // and the favorite view is refreshed with it.
                    routeInfo.planMode=CldBusLine.getInstance().getPlanMode();
                    CldFavoritesUtil.changeFavoriteRoute(routeInfo);
                    
                    CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);
                    break;
                case WIDGET_ID_BTN_ERROR:
                    //路线错误反馈
                    String start2 = CldBusRouteUtil.getStartName();
                    String des2 = CldBusRouteUtil.getDesName();
                    String routeName2 = start2 + "→" + des2;
                    // Feedback receives the start→destination name and both route points taken
                    // from CldBusRouteUtil.
                    CldFeedbackUtils.createFeedback_BusNavi(routeName2,CldBusRouteUtil.getStart(),CldBusRouteUtil.getDes());
                    break;
                default:
                    break;
            }
        }

    }

}
