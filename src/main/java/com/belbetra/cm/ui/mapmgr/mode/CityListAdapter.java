/*
 * Backs an ExpandableListView of offline-map districts in which each group row is a CnvMapInfo and
 * childList holds each group's child districts at the same index, so the two lists must stay
 * aligned. Data arrives through the full constructor or updateListView, which clear and refill
 * both lists and notify the view. refreshUnZiping changes Status in place on the shared items.
 * getGroupView and getChildView reuse rows through holder tags, reset the status widget, then show
 * name, size and either a status label or a download button chosen by Status. Click handlers
 * installed on the list pass the clicked item and the row's hasNew flag to ClickListener.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.content.Context;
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

import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.nv.mapmgr.CldMapLoader;

import java.util.ArrayList;
import java.util.List;

/*****************************************************
 * 城市列表适配器
 * 
 */
public class CityListAdapter extends BaseExpandableListAdapter
{
    /**
     * Assigned only by the full constructor, and read while binding rows for colors and the
     * display width.
     */
    private Context                 context   = null;
    /**
     * Parallel to childList: index i here pairs with childList.get(i). Both lists hold the
     * callers' CnvMapInfo objects, so a Status change made here is also seen through the caller's
     * lists.
     */
    private List<CnvMapInfo>        groupList = new ArrayList<CnvMapInfo>();
    private List<List<CnvMapInfo>>  childList = new ArrayList<List<CnvMapInfo>>();
    private LayoutInflater          inflater  = null;
    /**
     * Receives download and item clicks from the button listeners and from the list's click
     * handlers.
     */
    private ClickListener           listener  = null;
    /**
     * The list that the constructor installs group and child click handlers on, so it must be
     * non-null there.
     */
    private ExpandableListView      listView  = null;
    /**
     * While true, getGroupView hides the section header text of every group row.
     */
    private boolean                 isSearch = false;
    /**
     * While true, every group divider uses the 680 width, including groups 0 and 4.
     */
    private	boolean				isFilt = false;

    /**
     * Sets only the inflater; context, listener and listView keep their null defaults, and no
     * click handlers are installed.
     */
    public CityListAdapter(Context context)
    {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the element references from groupInfos and childInfos into the adapter's own lists,
     * then attaches click handlers to listView.
     */
    public CityListAdapter(Context context, List<CnvMapInfo> groupInfos, List<List<CnvMapInfo>> childInfos, ClickListener listener, ExpandableListView listView)
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        if (groupList != null)
        {
            groupList.clear();
        }
        groupList.addAll(groupInfos);
        if (childList != null)
        {
            childList.clear();
        }
        this.childList.addAll(childInfos);
        this.listener = listener;
        this.listView = listView;
        // The handlers read groupList and childList when a click happens, so they see data set
        // later by updateListView.
        setExpendListItemOnClick();
    }
    /**
     * @Description: 更新listView
     * @param isFiltered
     * @param isSearching
     * @param groupInfos
     * @param childInfos
     */
    public void updateListView(Boolean isFiltered, Boolean isSearching, List<CnvMapInfo> groupInfos, List<List<CnvMapInfo>> childInfos)
    {
        isSearch =  isSearching;
        if (groupList != null)
        {
            groupList.clear();
        }
        
        // Group 0 is the current-city row, which shows a waiting-for-location title while its
        // DistName is empty. Once a list with more than one group arrives with that name filled
        // in, positioning is stopped.
        if(groupInfos.size() > 1 && !TextUtils.isEmpty(groupInfos.get(0).DistName)){
            CldLog.d("CLDLOG", "CldLocationManager stopLocation");
            CldLocationManager.getInstance().stopLocation();
        }
        
        groupList.addAll(groupInfos);
        
        if (childList != null)
        {
            childList.clear();
        }
        this.childList.addAll(childInfos);
        // Set before notifying, so the next getGroupView pass uses the new divider width rule.
        isFilt = isFiltered;
        // The lock is taken on the caller's childInfos list, not on the adapter's own copy.
        synchronized (childInfos)
        {
            notifyDataSetChanged();
        }
    }
    /**
     * @Description: 将指定区域标记为正在解压并刷新列表
     * @param districtNo
     */
    public void refreshUnZiping(String districtNo)
    {
    	// A null or empty districtNo marks nothing, but observers are still notified below.
    	if(!TextUtils.isEmpty(districtNo)){
	        if (null != groupList)
	        {
	            // Every matching entry is marked, whether it is a group row or a child in any
	            // group. Status 1024 is the value the view methods render as "正在解压".
	            for (CnvMapInfo item : groupList)
	            {
	                if (item!=null && item.DistNo.equals(districtNo))
	                {
	                    item.Status = 1024;
	                }
	            }
	        }
	        if (null != childList)
	        {
	            for (List<CnvMapInfo> items : childList)
	            {
	            	if(items!=null && items.size() > 0){
		                for (CnvMapInfo item : items)
		                {
		                    if (item!=null && item.DistNo.equals(districtNo))
		                    {
		                        item.Status = 1024;
		                    }
		                }
	            	}
	            }
	        }
    	}
        // Here the lock is the adapter's own childList.
        synchronized (childList)
        {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount()
    {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Returns the size of the child list stored at the same index as the group.
        return childList == null && childList.size() > groupPosition ? 0 : childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids restart at 0 in each group, so children in different groups share ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
    {
        View view = null;
        ViewGroupHolder viewHolder = null;
        // A recycled row has its status text, background and listener cleared and its size hidden,
        // because later branches set these only on some paths. Without the reset, a row could keep
        // another row's download button or click target.
        if (convertView == null)
        {
            view = newGroupView(parent);
            viewHolder = new ViewGroupHolder(view);
            view.setTag(viewHolder);
        } else
        {
            view = convertView;
            viewHolder = (ViewGroupHolder) convertView.getTag();
            viewHolder.status.setText("");
            viewHolder.status.setBackgroundResource(0);
            viewHolder.status.setOnClickListener(null);
            viewHolder.size.setVisibility(View.GONE);
        }
        
        // Groups 0 and 4 use a width of 720 and the rest use 680, all passed through
        // CldModeUtils.getScaleX. isFilt then forces 680 for every group.
        int itemW = 0;
        itemW = CldModeUtils.getScaleX(680);
        if(groupPosition == 0 || groupPosition ==4)
        	itemW = CldModeUtils.getScaleX(720);
        else
        	itemW = CldModeUtils.getScaleX(680);
        
        if(isFilt)
        	itemW = CldModeUtils.getScaleX(680);
        
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)viewHolder.groupdivider.getLayoutParams();
        // The margin is half of the screen width left after itemW, passed through getScaleX again,
        // and is applied equally on both sides.
        int margin = context.getResources().getDisplayMetrics().widthPixels;
        margin = CldModeUtils.getScaleX((margin - itemW)/2);
        rlp.setMargins(margin, 0, margin, 0);
        rlp.width = itemW;
        viewHolder.groupdivider.setLayoutParams(rlp);
        // The divider is sized and then always hidden, so its layout only matters once it is
        // shown.
        viewHolder.groupdivider.setVisibility(View.GONE);
        
        final CnvMapInfo mapInfo = groupList.get(groupPosition);
        // Fixed section headers are tied to positions: 0 is "当前城市", 1 is "热门城市" and 5 is "全部省市".
        // Other positions get empty text, which hides the header below.
        if (groupPosition == 0) {
        	viewHolder.letter.setText("当前城市");
		}else if(groupPosition == 1){
			viewHolder.letter.setText("热门城市");
		}else if(groupPosition ==5){
			viewHolder.letter.setText("全部省市");
		}else{
			viewHolder.letter.setText("");;
		}
		if(!TextUtils.isEmpty(viewHolder.letter.getText()) && !isSearch)
			viewHolder.letter.setVisibility(View.VISIBLE);
		else
			viewHolder.letter.setVisibility(View.GONE);
			
        // An empty name on a group row shows the waiting-for-location text.
        if (TextUtils.isEmpty(mapInfo.DistName) ) {
				viewHolder.title.setText("正在等待定位...");
		}else{
			viewHolder.title.setText(mapInfo.DistName);
		}
        // Reset on every bind because the holder is reused. The group click handler reads it back
        // from the clicked view's tag.
        viewHolder.hasNew = false;
        // A group with children shows an expand or collapse arrow that toggles the group. A group
        // without children is a leaf and shows its size and download status instead.
        if (childList.get(groupPosition).size() != 0)
        {
            if (isExpanded)
            {
                viewHolder.status.setBackgroundResource(R.drawable.offlinemap_expand_up_selector);
            } else
            {
                viewHolder.status.setBackgroundResource(R.drawable.offlinemap_expand_down_selector);
            }

            viewHolder.status.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (parent != null)
                    {
                        // The parent passed in is the ExpandableListView that this adapter fills.
                        ExpandableListView expendListView = (ExpandableListView) parent;
                        boolean isExpend = expendListView.isGroupExpanded(groupPosition);
                        if (isExpend)
                        {
                            expendListView.collapseGroup(groupPosition);
                        } else
                        {
                            expendListView.expandGroup(groupPosition);
                        }
                    }
                }
            });
        } else
        {
        	// For the "全国" entry, DistSize is formatted with kbEXChangeMBOrGB. Every other entry
        	// uses byteToMBOrGBWithParentheses.
        	if("全国".equals(mapInfo.DistName))
        		viewHolder.size.setText(CldMapmgrUtil.kbEXChangeMBOrGB(mapInfo.DistSize));
        	else
        		viewHolder.size.setText(CldMapmgrUtil.byteToMBOrGBWithParentheses(mapInfo.DistSize));
            viewHolder.size.setVisibility(View.VISIBLE);
            // A Status value that matches no case keeps the blank status left by the reset above.
            switch (mapInfo.Status)
            {
                case 1:
                	// For a "-1" DistNo with no children reported by getChildSetByStatus(DistNo,
                	// 1), no button is shown. Otherwise, a getMapStatusByNo result below 1 gives a
                	// clickable download button. If that result is 1 or more, the row shows "有更新"
                	// (with hasNew set) when old map data was loaded, and otherwise the pressed
                	// drawable with no listener.
                	boolean isshow = true;
            		if("-1".equals(mapInfo.DistNo) && CnvMapMgr.getInstance().getChildSetByStatus(
                            mapInfo.DistNo, 1) <= 0){
            			viewHolder.status.setBackgroundResource(0);
                        viewHolder.status.setText("");
                        isshow = false;
            		}
                    viewHolder.status.setOnClickListener(null);
                    
                    if (isshow)
                    {
                        if(1 > CnvMapMgrJni.getInstance().getMapStatusByNo( mapInfo.DistNo)){
                        	viewHolder.status.setBackgroundResource(R.drawable.offlinemap_downbtn_selector);
                        	viewHolder.status.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Checked at click time because updateListView may have
                                    // replaced groupList after this row was bound.
                                    if(groupList.size() > groupPosition)
                                    	listener.onClick(groupList.get(groupPosition), false);
                                }
                            });
                        }else if(CldMapLoader.hasLoadOldMapData()){
                        	viewHolder.hasNew = true;
                        	viewHolder.status.setText("有更新");
    	                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
    	                    viewHolder.status.setBackgroundResource(0);
                        }else{
                        	viewHolder.status.setBackgroundResource(R.drawable.offlinemap_down_pressed);
                        }
                    } else
                    {
                        viewHolder.status.setBackgroundResource(0);
                    }
                    break;
                case 2:
                    viewHolder.status.setText("等待下载");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.waiting_status_text_color));
                    viewHolder.status.setBackgroundResource(0);
                    break;
                case 4:
                    viewHolder.status.setText("正在下载");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                    viewHolder.status.setBackgroundResource(0);
                    break;
                case 8:
                    viewHolder.status.setText("暂停下载");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                    viewHolder.status.setBackgroundResource(0);
                    break;
                case 16:
                	viewHolder.status.setText("下载失败");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                    viewHolder.status.setBackgroundResource(0);
                    break;
                case 32:
                case 64:
                    viewHolder.status.setText("已下载");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.complete_status_text_color));
                    viewHolder.status.setBackgroundResource(0);
                    // Downloaded rows replace the DistSize text with NPakSize.
                    viewHolder.size.setText(CldMapmgrUtil.byteToMBOrGBWithParentheses(mapInfo.NPakSize));
                    break;
                case 128:
                case 256:
                    // Marks the row so that a group click passes true as the rewrite flag.
                    viewHolder.hasNew = true;
                	viewHolder.status.setText("有更新");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                    viewHolder.status.setBackgroundResource(0);
                    break;
                case 1024:
                    viewHolder.status.setText("正在解压");
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                    viewHolder.status.setBackgroundResource(0);
                    break;
            }
        }
        return view;
    }

    private View newGroupView(ViewGroup parent)
    {
        return inflater.inflate(R.layout.offlinemap_citylist_group, parent, false);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View view = null;
        ViewChildHolder viewHolder = null;
        if (convertView == null)
        {
            view = inflater.inflate(R.layout.offlinemap_citylist_child, parent, false);
            viewHolder = new ViewChildHolder(view);
            view.setTag(viewHolder);
        } else
        {
            view = convertView;
            // The recycled child view's status text, background and click listener are cleared
            // first.
            viewHolder = (ViewChildHolder) convertView.getTag();
            viewHolder.status.setText("");
            viewHolder.status.setBackgroundResource(0);
            viewHolder.status.setOnClickListener(null);
        }
        if (childList != null)
        {
            int childSize = childList.size();
            // Guards against positions that are out of range. In that case the row keeps only the
            // reset, blank status.
            if (childSize > groupPosition && childList.get(groupPosition).size() > childPosition)
            {
                viewHolder.hasNew = false;
                final CnvMapInfo mapInfo = childList.get(groupPosition).get(childPosition);
                // The first child in every group is titled "全部城市" instead of its own DistName.
                if(childPosition == 0){
                	viewHolder.title.setText("全部城市");
                }else{
                	viewHolder.title.setText(mapInfo.DistName);
                }
                viewHolder.size.setText(CldMapmgrUtil.byteToMBOrGBWithParentheses(mapInfo.DistSize));
                
                // Both reads return the divider's layout params. Margins and width go through rlp,
                // params is given the same width and is then written back.
                ViewGroup.LayoutParams params = viewHolder.childdivider.getLayoutParams();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)viewHolder.childdivider.getLayoutParams();
                int margin = context.getResources().getDisplayMetrics().widthPixels;
                int childW = CldModeUtils.getScaleX(680);
                margin = CldModeUtils.getScaleX((margin - childW)/2);
                rlp.setMargins(margin, 0, margin, 0);
                rlp.width = childW;
                params.width = CldModeUtils.getScaleX(680);
                viewHolder.childdivider.setLayoutParams(params);
                switch (mapInfo.Status)
                {
                    case 1:
                    	boolean isshow = true;
                		// Unlike group rows, the first child also hides the button when
                		// getChildSetByStatus(DistNo, 1) is 0 or less, not only a "-1" DistNo.
                		if((childPosition == 0 || "-1".equals(mapInfo.DistNo)) && CnvMapMgr.getInstance().getChildSetByStatus(
                                mapInfo.DistNo, 1) <= 0){
                			viewHolder.status.setBackgroundResource(0);
	                        viewHolder.status.setText("");
	                        isshow = false;
                		}
                        viewHolder.status.setOnClickListener(null);
                        
                        if (isshow)
                        {
                            if(1 > CnvMapMgrJni.getInstance().getMapStatusByNo( mapInfo.DistNo)){
                            	viewHolder.status.setBackgroundResource(R.drawable.offlinemap_downbtn_selector);
                            	viewHolder.status.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // The bounds are rechecked at click time because childList
                                        // may have been replaced since this row was bound.
                                        if(childList.size() > groupPosition && childList.get(groupPosition).size() > childPosition)
                                        	listener.onClick(childList.get(groupPosition).get(childPosition), false);
                                    }
                                });
                            }else if(CldMapLoader.hasLoadOldMapData()){
                            	viewHolder.hasNew = true;
                            	viewHolder.status.setText("有更新");
        	                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
        	                    viewHolder.status.setBackgroundResource(0);
                            }else{
                            	viewHolder.status.setBackgroundResource(R.drawable.offlinemap_down_pressed);
                            }
                        }
                        break;
                    case 2:
                        viewHolder.status.setText("等待下载");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.waiting_status_text_color));
                        viewHolder.status.setBackgroundResource(0);
                        break;
                    case 4:
                        viewHolder.status.setText("正在下载");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                        viewHolder.status.setBackgroundResource(0);
                        break;
                    case 8:
                    case 16:
                    	// Both statuses share the pause color and differ only in text.
                    	viewHolder.status.setText(8 == mapInfo.Status ? "暂停下载" : "下载失败");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.pause_status_text_color));
                        viewHolder.status.setBackgroundResource(0);
                        break;
                    case 32:
                    case 64:
                        viewHolder.status.setText("已下载");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.complete_status_text_color));
                        viewHolder.status.setBackgroundResource(0);
                        viewHolder.size.setText(CldMapmgrUtil.byteToMBOrGBWithParentheses(mapInfo.NPakSize));
                        break;
                    case 128:
                    case 256:
                        viewHolder.hasNew = true;
                    	viewHolder.status.setText("有更新");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                        viewHolder.status.setBackgroundResource(0);
                        break;
                    case 1024:
                        viewHolder.status.setText("正在解压");
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                        viewHolder.status.setBackgroundResource(0);
                        break;
                }
            }

        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Both handlers return false, so ExpandableListView still does its default handling, such as
     * expanding a group that has children.
     */
    private void setExpendListItemOnClick()
    {
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Only leaf groups report clicks. Groups with children only expand or collapse.
                if (childList.get(groupPosition).size() == 0)
                {
                	// A click on the current-city row is ignored while its location is still
                	// pending (empty DistName).
                	if(groupPosition ==0 && TextUtils.isEmpty(groupList.get(groupPosition).DistName)){
                		return false;
                	}
                    ViewGroupHolder hold = null;
                    // hasNew comes from the clicked row's holder, as set during its last bind.
                    if (v!=null && v.getTag()!=null)
                    {
                        hold = (ViewGroupHolder) v.getTag();

                    }
                    boolean hasNew = false;
                    if (hold!=null && hold.hasNew)
                    {
                        hasNew = true;
                    }
                    listener.onClick(groupList.get(groupPosition), hasNew);
                }
                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                if (childList.size() > groupPosition && childList.get(groupPosition).size() > childPosition)
                {
                    ViewChildHolder hold = null;
                    if (v!=null && v.getTag()!=null)
                    {
                        hold = (ViewChildHolder) v.getTag();

                    }
                    boolean hasNew = false;
                    if (hold!=null && hold.hasNew)
                    {
                        hasNew = true;
                    }
                    // Children after position 0 are passed on directly. Position 0 is passed on
                    // only if getChildSetByStatus(DistNo, 1) is above 0; otherwise HFModesManager
                    // opens CldModeD1.
                    if (childPosition>0)
                    {
                        listener.onClick(childList.get(groupPosition).get(childPosition), hasNew);
                    }else {
                    	//子城市中包含Status为none的情况
						if(CnvMapMgr.getInstance().getChildSetByStatus(childList.get(groupPosition).get(childPosition).DistNo, 1) > 0 ){
	                    	listener.onClick(childList.get(groupPosition).get(childPosition), hasNew);
	                    }else{
	                    	HFModesManager.createMode(CldModeD1.class);
	                    }
					}
                }
                return false;
            }
        });
    }

    public interface ClickListener
    {
        /**
         * rewrite receives the row's hasNew flag, or false when the call comes from the download
         * button.
         */
        public void onClick(CnvMapInfo item, boolean rewrite);
        public void onProvinceClick(List<CnvMapInfo> listChild);
    }

    /**
     * Caches a group row's views by resource id and is stored as the row's tag for reuse.
     */
    class ViewGroupHolder
    {
        TextView title = null;
        TextView letter = null;
        TextView size = null;
        TextView status = null;
        TextView groupdivider = null;
        LinearLayout group_llt = null;
        RelativeLayout group_item = null;
        /**
         * True when the last bind showed "有更新". Click handlers read it from the view tag.
         */
        boolean hasNew = false;

        public ViewGroupHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.group_title);
            letter = (TextView) view.findViewById(R.id.group_letter);
            size = (TextView) view.findViewById(R.id.group_size);
            status = (TextView) view.findViewById(R.id.group_expand);
            groupdivider = (TextView) view.findViewById(R.id.group_divider);
            group_llt = (LinearLayout)view.findViewById(R.id.group);
            group_item = (RelativeLayout)view.findViewById(R.id.group_item);
        }

    }

    /**
     * Caches a child row's views and is stored as the row's tag, so it is rebuilt only for newly
     * inflated rows.
     */
    class ViewChildHolder
    {
        TextView title = null;
        TextView size = null;
        TextView status = null;
        TextView childdivider = null;
        boolean hasNew = false;
        public ViewChildHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.child_title);
            size = (TextView) view.findViewById(R.id.child_size);
            status = (TextView) view.findViewById(R.id.child_status);
            childdivider = (TextView) view.findViewById(R.id.child_divider);
        }
    }

}
