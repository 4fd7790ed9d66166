/*
 * Adapts two parallel lists of map regions into an ExpandableListView of offline car maps, one
 * group row per region and one child row per city under it. The group list and the child list are
 * matched by index, so childList.get(i) holds the cities of groupList.get(i). Both are set by the
 * full constructor or replaced wholesale by updateListView, and each row takes its status label,
 * colour and download button from the status that CldPndCarMapDownloadMgr reports for the region's
 * number and version. Clicks on download buttons, group rows and child rows end in
 * ClickListener.onClick for one region or onClickProvince for a whole group. The expand listener
 * keeps at most one group open and scrolls to it.
 */
package com.belbetra.cm.carmap.mode;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldCarMapBean;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.utils.CldTask;

import java.util.List;

public class CarDownloadCityListAdapter extends BaseExpandableListAdapter {
    
    private LayoutInflater inflater;
    private ClickListener listener;
    private Context context;
    /**
     * Set by updateListView; when true, getGroupView hides every section header, whatever its
     * position.
     */
    private boolean isSearch = false;
    /**
     * Set by updateListView; when true, getGroupView always uses the narrow 680 divider width,
     * even for groups 0 and 4.
     */
    private boolean isFilt = false;
    /**
     * One entry per group row, indexed by group position and read directly by getGroupView and the
     * click listeners.
     */
    private List<CnvMapInfo> groupList;
    /**
     * Child lists indexed the same way as groupList; getGroupView and onGroupClick read
     * childList.get(groupPosition) without a size check, so an entry is expected for every group.
     */
    private List<List<CnvMapInfo>> childList;
    private ExpandableListView listView;
    private CldModeD4.ICarDownClickListener carClicklistener;

    
    /**
     * Only the inflater and context are set. Counts report 0 until updateListView supplies lists, and no click
     * or expand listeners are registered.
     */
    public CarDownloadCityListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    /**
     * Stores both lists by reference and then registers the group click, child click and group
     * expand listeners on listView, so listView must be non-null here. Later updateListView calls
     * change the lists but not these registrations.
     */
    public CarDownloadCityListAdapter(Context context, List<CnvMapInfo> group, List<List<CnvMapInfo>> cityList, ClickListener listener, ExpandableListView listView, CldModeD4.ICarDownClickListener carClicklistener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.groupList = group;
        this.childList = cityList;
        this.listener = listener;
        this.listView = listView;
        this.carClicklistener = carClicklistener;
        setExpendListItemOnClick();
        setOnListGroupExpandListener();
    }
    
    /**
     * 更新listview的数据
     * 
     * @param search    是否为搜索
     * @param group     标题
     * @param cityList  每个标题对应的listview
     */
    public void updateListView(Boolean filt, Boolean search, List<CnvMapInfo> group, List<List<CnvMapInfo>> cityList){
        // The filt argument, which the javadoc does not list, goes into isFilt. The Boolean
        // arguments are unboxed into the boolean fields.
        this.isSearch = search;
        this.groupList = group;
        this.childList = cityList;
        this.isFilt = filt;
        
        // notifyDataSetChanged runs while holding the monitor of the new child list, so it waits
        // for any other block that synchronizes on that same list object.
        synchronized (cityList) {
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getGroupCount() {
        return (null == this.groupList) ? 0 : this.groupList.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when there is no child list or it is too short for this group. With three
        // child lists, for example, group 3 reports 0 children instead of throwing.
        return (null == this.childList || childList.size() <= groupPosition) ? 0
                : this.childList.get(groupPosition).size();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        // Unlike the count methods, this has no guard, so groupPosition must be below
        // getGroupCount().
        return this.groupList.get(groupPosition);
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childList.get(groupPosition).get(childPosition);
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so group ids stay unique only while positions do.
        return groupPosition;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final ViewGroupHolder holder;
        View groupConvertView = null;
        
        // A recycled row still holds the text, background, click listener and size visibility of
        // the row it last showed, so these are reset before the row is filled again.
        if (convertView == null) {
            convertView = newGroupView(parent);
            holder = new ViewGroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewGroupHolder) convertView.getTag();
            holder.status.setText("");
            holder.status.setBackgroundResource(0);
            holder.status.setOnClickListener(null);
            holder.size.setVisibility(View.GONE);
            
        }
        groupConvertView = convertView;

        // Groups 0 and 4 get a 720-wide divider and every other group 680, unless filtering forces
        // 680. Each width passes through CldModeUtils.getScaleX before use.
        int dividerWidth = 680;
        if(groupPosition == 0 || groupPosition == 4){
            dividerWidth = 720;
        }else{
            dividerWidth = 680;
        }
        if(isFilt){
            dividerWidth = 680;
        }
        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) holder.groupdivider.getLayoutParams();
        int dm = context.getResources().getDisplayMetrics().widthPixels;
        // Centres the divider by splitting the leftover screen width between the two margins. If
        // getScaleX returned its input, a 1280-pixel screen with width 680 would give (1280 - 680)
        // / 2 = 300 on each side.
        int remainWith = (dm - CldModeUtils.getScaleX(dividerWidth)) / 2;
        lparams.setMargins(CldModeUtils.getScaleX(remainWith), 0, CldModeUtils.getScaleX(remainWith), 0);
        lparams.width = CldModeUtils.getScaleX(dividerWidth);
        holder.groupdivider.setLayoutParams(lparams);
        // The divider is sized and then hidden, so the layout work above affects nothing visible
        // while it stays GONE.
        holder.groupdivider.setVisibility(View.GONE);
        
        final CnvMapInfo map = groupList.get(groupPosition);
        // Section headers are tied to fixed positions: 0 is the current city, 1 the hot cities, 6
        // all provinces and cities. Every other group gets an empty header.
        if(groupPosition == 0){
            holder.letter.setText("当前城市");
        }else if(groupPosition == 1){
            holder.letter.setText("热门城市");
        }else if(groupPosition == 6){
            holder.letter.setText("全部省市");
        }else{
            holder.letter.setText("");
        }
        
        // An empty header is hidden, and in search results every header is hidden.
        if(TextUtils.isEmpty(holder.letter.getText()) || this.isSearch){
            holder.letter.setVisibility(View.GONE);
        }else{
            holder.letter.setVisibility(View.VISIBLE);
        }
        

        // An empty DistName shows a "waiting for location" title, which is how the current-city
        // group looks before it is known.
        if (TextUtils.isEmpty(map.DistName)) {
            holder.title.setText("正在等待定位...");
        } else {
            holder.title.setText(map.DistName);
        }
        
        // A group with children uses the status view as an up or down expand arrow that matches
        // isExpanded. It shows no size and no download state.
        if (childList.get(groupPosition).size() != 0) {
            holder.status.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.status.setBackgroundResource(R.drawable.offlinemap_expand_up_selector);
            } else {
                holder.status.setBackgroundResource(R.drawable.offlinemap_expand_down_selector);
            }
            holder.status.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (parent != null) {
                        ExpandableListView mExpandableListView = (ExpandableListView) parent;
                        if (mExpandableListView.isGroupExpanded(groupPosition)) {
                            mExpandableListView.collapseGroup(groupPosition);
                        } else {
                            // Collapses every group before expanding this one, so at most one
                            // stays open. It then scrolls the list so this group is at the top.
                            for (int j = 0; j < groupList.size(); j++) {
                                mExpandableListView.collapseGroup(j);
                            }
                            mExpandableListView.expandGroup(groupPosition);
                            mExpandableListView.setSelection(groupPosition);
                        }
                    }
                }
            }); 
        } else {
            // 全国特殊处理
            if ("全国".equals(map.DistName)) {
                // The nationwide entry has its size formatted by kbEXChangeMBOrGB, while other
                // entries use byteToMBOrGBWithParentheses.
                holder.size.setText(CldMapmgrUtil.kbEXChangeMBOrGB(map.DistSize));
                // The nationwide status view is shown only while the manager has no
                // mCountryMapBean and reports that not every city is downloaded. Otherwise it is
                // kept INVISIBLE.
                if (CldPndCarMapDownloadMgr.getInstance().mCountryMapBean == null && !CldPndCarMapDownloadMgr.getInstance().isAllCityDownload()) {
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.status.setVisibility(View.VISIBLE);
                // For district number "0", the size shown is its DistSize minus the DistSize of
                // the manager's getBase1() entry. For example, 500 minus 100 is formatted as 400.
                if (map.DistNo.equals("0")) {
                    holder.size.setText(CldMapmgrUtil.byteToMBOrGBWithParentheses(map.DistSize - CldPndCarMapDownloadMgr.getInstance().getBase1().DistSize));
                } else {
                    holder.size.setText(CldMapmgrUtil.byteToMBOrGBWithParentheses(map.DistSize));
                }
            }
            holder.size.setVisibility(View.VISIBLE);
            // Looks up the download record by district number and version. The status it returns
            // selects one label and colour below.
            CldCarMapBean downloadMap = CldPndCarMapDownloadMgr.getInstance().getCarDownloadMapByNo(map.DistNo, map.Version);
            // Each known status code maps to a fixed label and colour and clears the background.
            // Code 0 (not downloaded) instead shows a download button, and an unknown code leaves
            // the row as it was reset above.
            switch (downloadMap.getStatus()) {
            case 1:
                holder.status.setText("等待下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.waiting_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 2:
                holder.status.setText("暂停下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 8:
                holder.status.setText("下载失败");
                holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 4:
                holder.status.setText("正在下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 16:
                holder.status.setText("已下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.complete_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 1024:
                holder.status.setText("正在解压");
                holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 2048:
                holder.status.setText("解压失败");
                holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 0: // 未下载
                // A group with no name, such as the current city before location, gets no download
                // button even when not downloaded.
                if (!TextUtils.isEmpty(map.DistName)) {
                    holder.status.setBackgroundResource(R.drawable.offlinemap_downbtn_selector);
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // groupPosition was captured when the row was bound. The size check
                            // stops a click from reading past the end of a shorter group list set
                            // by a later updateListView.
                            if(groupList.size() > groupPosition){
                                listener.onClick(groupList.get(groupPosition));
                            }
                        }
                    });
                }
                break;
            default:
                break;
            }
        }
        return groupConvertView;
    }
    
    /**
     * attachToRoot is false because the ExpandableListView adds the returned row itself.
     */
    private View newGroupView(ViewGroup parent) {
        return inflater.inflate(R.layout.car_offlinemap_citylist_group, parent, false);
    }
    
    /**
     * Caches the group row's subviews so a recycled row is not searched again with findViewById.
     * It is stored as the row's tag.
     */
    class ViewGroupHolder {
        TextView title = null;
        TextView letter = null;
        TextView size = null;
        TextView status = null;
        TextView groupdivider = null;
        LinearLayout group_llt = null;
        RelativeLayout group_item = null;
        
        public ViewGroupHolder(View view) {
            title = (TextView) view.findViewById(R.id.car_group_title);
            letter = (TextView) view.findViewById(R.id.car_group_letter);
            size = (TextView) view.findViewById(R.id.car_group_size);
            status = (TextView) view.findViewById(R.id.car_group_expand);
            groupdivider = (TextView) view.findViewById(R.id.car_group_divider);
            group_llt = (LinearLayout) view.findViewById(R.id.car_group);
            group_item = (RelativeLayout) view.findViewById(R.id.car_group_item);
        }
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewChildHolder holder;
        View groupConvertView = null;
        
        // Same recycling as group rows, except the size view's visibility is never changed on
        // child rows, so it is not reset.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_offlinemap_citylist_child, parent, false);
            holder = new ViewChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewChildHolder) convertView.getTag();
            holder.status.setText("");
            holder.status.setBackgroundResource(0);
            holder.status.setOnClickListener(null);
            
        }
        groupConvertView = convertView;

        // Skips binding entirely when the positions no longer fit the current child list. The
        // recycled row is then returned with only its status cleared.
        if (null != childList && childList.size() > groupPosition && childList.get(groupPosition).size() > childPosition) {
            CnvMapInfo marker = this.childList.get(groupPosition).get(childPosition);
            
            // Child 0 of each group stands for the whole group and is titled "all cities". Its own
            // size is still shown from its DistSize.
            if (childPosition == 0) {
                holder.title.setText("全部城市");
            } else {
                holder.title.setText(marker.DistName);
            }
            
            holder.size.setText(CldMapmgrUtil.byteToMBOrGBWithParentheses(marker.DistSize));
            
            ViewGroup.LayoutParams lparams = holder.childdivider.getLayoutParams();
            // lparams and rp both refer to the single object that getLayoutParams returns. The
            // margins set through rp are therefore applied by setLayoutParams(lparams).
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.childdivider.getLayoutParams();
            int dm = context.getResources().getDisplayMetrics().widthPixels;
            int remainWith = (dm - CldModeUtils.getScaleX(680)) / 2;
            
            rp.setMargins(CldModeUtils.getScaleX(remainWith), 0, CldModeUtils.getScaleX(remainWith), 0);
            rp.width = CldModeUtils.getScaleX(680);
            lparams.width = CldModeUtils.getScaleX(680);
            holder.childdivider.setLayoutParams(lparams);
            
            CldCarMapBean downloadMap = CldPndCarMapDownloadMgr.getInstance().getCarDownloadMapByNo(marker.DistNo, marker.Version);
            // Statuses 2 (paused) and 8 (failed) share one branch and colour and differ only in
            // the label.
            switch (downloadMap.getStatus()) {
            case 1:
                holder.status.setText("等待下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.waiting_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 2:
            case 8:
                if (2 == downloadMap.getStatus()) {
                    holder.status.setText("暂停下载");
                } else {
                    holder.status.setText("下载失败");
                }
                holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 4:
                holder.status.setText("正在下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 16:
                holder.status.setText("已下载");
                holder.status.setTextColor(context.getResources().getColor(R.color.complete_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 1024:
                holder.status.setText("正在解压");
                holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 2048:
                holder.status.setText("解压失败");
                holder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                holder.status.setBackgroundResource(0);
                break;
            case 0: // 未下载
                // Decides whether a download button is offered. For a real city it always is. For
                // the "all cities" row it is offered only if some city from index 1 on still has
                // status 0. For example, cities with statuses 16, 0 and 4 give true at index 2.
                boolean misComplete = false;
                if (childPosition == 0) {
                    List<CnvMapInfo> children = this.childList.get(groupPosition);
                    for (int i = 1; i < children.size(); i++) {
                        CnvMapInfo cit = children.get(i);
                        CldCarMapBean par = CldPndCarMapDownloadMgr.getInstance().getCarDownloadMapByNo(cit.DistNo, cit.Version);
                        if (par.getStatus() == 0) {
                            misComplete = true;
                            break;
                        }
                    }
                } else {
                    misComplete = true;
                }
                
                // Clicking a city reports that city to onClick. Clicking the "all cities" row
                // reports the whole child list to onClickProvince with isAllDownload false.
                if (misComplete) {
                    holder.status.setBackgroundResource(R.drawable.offlinemap_downbtn_selector);
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(childList.size() > groupPosition && childList.get(groupPosition).size() > childPosition){
                                if(childPosition > 0){
                                    listener.onClick(childList.get(groupPosition).get(childPosition));
                                }else{
                                    listener.onClickProvince(childList.get(groupPosition),false);
                                }
                            }
                        }
                    });
                } else {
                    // When every city in the group is already past status 0, the "all cities" row
                    // gets no button background. A click reports onClickProvince(null, true).
                    holder.status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClickProvince(null,true);
                        }
                    });
                }
                break;
            default:
                break;
            }
        }
        return groupConvertView;
    }
    
    class ViewChildHolder {
        TextView title = null;
        TextView size = null;
        TextView status = null;
        TextView childdivider = null;
        
        public ViewChildHolder(View view) {
            title = (TextView) view.findViewById(R.id.car_child_title);
            size = (TextView) view.findViewById(R.id.car_child_size);
            status = (TextView) view.findViewById(R.id.car_child_status);
            childdivider = (TextView) view.findViewById(R.id.car_child_divider);
        }
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
      //注册可下载listview item的点击事件
    private void setExpendListItemOnClick() {
        // A group with no children is itself a downloadable region, so a click on it with a
        // non-empty name goes straight to onClick. Groups with children only expand.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                List<CnvMapInfo> child = childList.get(groupPosition);
                if (child.size() == 0 && !TextUtils.isEmpty(groupList.get(groupPosition).DistName)) {
                    listener.onClick(groupList.get(groupPosition));
                }
                // Returning false leaves the click to the list's default handling, so groups with
                // children still expand or collapse.
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                
                // Repeats the child status-button logic for clicks on the whole row. City rows go
                // to onClick, and the "all cities" row is checked for any city still at status 0.
                if(childList.size() > groupPosition && childList.get(groupPosition).size() > childPosition){
                    if(childPosition > 0){
                        listener.onClick(childList.get(groupPosition).get(childPosition));
                    }else{
                        boolean misComplete = true;
                        if (childPosition == 0){
                            misComplete = false;
                            List<CnvMapInfo> children = childList.get(groupPosition);
                            for (int i = 1; i < children.size(); i++) {
                                CnvMapInfo cit = children.get(i);
                                CldCarMapBean par = CldPndCarMapDownloadMgr.getInstance().getCarDownloadMapByNo(cit.DistNo, cit.Version);
                                if (par.getStatus() == 0) {
                                    misComplete = true;
                                    break;
                                }
                            }
                        }
                        
                        if (misComplete) {
                            listener.onClickProvince(childList.get(groupPosition),false);
                        }else{
                            listener.onClickProvince(null,true);
                        }
                    }
                }
                
                
                // Returning false also lets the list apply its default child-click handling.
                return false;
            }
        });
    }

    // 注册展开监听器
    private void setOnListGroupExpandListener() {
        // Whenever any group expands, by status button or by row click, every other group is
        // collapsed, so only one group is open.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
            @Override
            public void onGroupExpand(final int groupPosition) {
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    }
                }
                // Waits 300 ms on a background task and then posts back to the UI thread, so the
                // scroll happens after the expansion has been laid out. The activity is taken from
                // HFModesManager.getContext and cast to FragmentActivity.
                CldTask.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        CldTask.sleep(300L);
                        FragmentActivity a = (FragmentActivity) HFModesManager.getContext();
                        a.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Scrolls only when the group has more than the single "all
                                // cities" child.
                                if(childList.get(groupPosition).size() > 1){
                                    listView.setSelection(groupPosition);
                                }
                            }
                        });
                    }
                });
            }
        });
        
    }

    /**
     * The adapter reports user choices through this interface. onClick receives a single region.
     * onClickProvince receives either a group's full child list with false, or null with true when
     * every city is already past the not-downloaded state.
     */
    public static interface ClickListener{
        void onClick(CnvMapInfo province);
        void onClickProvince(List<CnvMapInfo> provinceCities,boolean isAllDownload);
    }
}
