/*
 * Feeds an ExpandableListView of offline map packages with three kinds of groups: an optional
 * section of running download tasks, one group per finished province whose children are its
 * cities, and a final footer showing system storage text. The adapter keeps its own copies of the
 * task and province lists plus cached counts. Every position lookup in getGroupCount,
 * getChildrenCount, getChildView and getGroupView shifts by one when the download section exists.
 * Callers push new data through updateListView, which replaces both copies, refreshes the counts
 * and calls notifyDataSetChanged. Group rows install ParentClick listeners that either toggle
 * expansion or open the update popup of CldModeD1.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapListInfo.CnvProvince;
import com.belbetra.mapmgr.CnvMapMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Group layout with 3 tasks and 2 finished provinces: group 0 holds the 3 tasks, groups 1 and 2
 * hold the provinces, and group 3 is the storage footer. With no tasks the provinces start at
 * group 0 and the footer follows them.
 */
public class MapManageAdapter extends BaseExpandableListAdapter {

    /**
     * Created once from the constructor context and used to inflate both the group and the child
     * row layouts.
     */
    private LayoutInflater   inflater;

    private Context          context;

    /**
     * Adapter-owned copy of the caller's task list; each entry becomes one child of group 0,
     * looked up directly by childPosition.
     */
    private List<CnvMapDLTaskInfo>             downdloadList;   // 下载列表

    /**
     * Adapter-owned copy; entry i maps to group i, or to group i+1 when download tasks exist.
     */
    private List<CnvProvince> finishList;    // 完成列表

    /**
     * Cached size of the task list; whenever it is above zero, group 0 is the download section and
     * every province group shifts by one. Refreshed by the constructor, both updateListView
     * methods and each getGroupView call.
     */
    private int              downloadingSize = 0;

    /**
     * Cached province count, added into getGroupCount and used to find the last province group
     * when hiding the final child divider.
     */
    private int              finishSize      = 0;

    /**
     * Holds the flag from the last updateListView call; the constructor and the two-argument form
     * set it to false.
     */
    private boolean          updateSystemSize;
    
    /**
     * Receives the update popup from ParentClick; when it is null, taps on an update group only
     * toggle expansion.
     */
    private CldModeD1 modeD1;

    /**
     * The list fields have no initializer, so fresh ArrayLists are always created here and filled
     * from the arguments; later changes to the caller's lists stay invisible to the adapter until
     * an updateListView call.
     */
    public MapManageAdapter(Context context,
                            List<CnvMapDLTaskInfo> downdloadList,
                            List<CnvProvince> finishList,
                            CldModeD1 modeD1) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (null == this.downdloadList) {
            this.downdloadList = new ArrayList<CnvMapDLTaskInfo>();
        }
        this.downdloadList.clear();
        this.downdloadList.addAll(downdloadList);

        if (null == this.finishList) {
            this.finishList = new ArrayList<CnvProvince>();
        }
        this.finishList.clear();
        this.finishList.addAll(finishList);
        this.updateSystemSize = false;
        if (null != downdloadList) {
            this.downloadingSize = downdloadList.size();
        }
        if (null != finishList) {
            this.finishSize = finishList.size();
        }
        this.modeD1 = modeD1;
    }

    /**
     * Replaces both copies and counts, then notifies the list; unlike the three-argument form it
     * leaves system storage alone and resets updateSystemSize to false.
     */
    public void updateListView(List<CnvMapDLTaskInfo> downdloadList,
                               List<CnvProvince> finishList) {
        if (null == this.downdloadList) {
            this.downdloadList = new ArrayList<CnvMapDLTaskInfo>();
        }
        this.downdloadList.clear();
        this.downdloadList.addAll(downdloadList);

        if (null == this.finishList) {
            this.finishList = new ArrayList<CnvProvince>();
        }
        this.finishList.clear();
        this.finishList.addAll(finishList);
        this.updateSystemSize = false;
        if (null != downdloadList) {
            this.downloadingSize = downdloadList.size();
        }
        if (null != finishList) {
            this.finishSize = finishList.size();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Same as the two-argument form, but when updateSystemSize is true it first calls
     * CldMapmgrUtil.updateSystemMemory, so the footer rebound by notifyDataSetChanged reads
     * CldMapmgrUtil.last_SystemMemory as it stands after that call.
     */
    public void updateListView(List<CnvMapDLTaskInfo> downdloadList,
                               List<CnvProvince> finishList,
                               boolean updateSystemSize) {
        if (null == this.downdloadList) {
            this.downdloadList = new ArrayList<CnvMapDLTaskInfo>();
        }
        this.downdloadList.clear();
        this.downdloadList.addAll(downdloadList);

        if (null == this.finishList) {
            this.finishList = new ArrayList<CnvProvince>();
        }
        this.finishList.clear();
        this.finishList.addAll(finishList);
        this.updateSystemSize = updateSystemSize;
        if (updateSystemSize) {
            CldMapmgrUtil.updateSystemMemory(null, updateSystemSize);
        }
        if (null != downdloadList) {
            this.downloadingSize = downdloadList.size();
        }
        if (null != finishList) {
            this.finishSize = finishList.size();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        ViewChildHolder holder = null;

        boolean isdown = false;
        boolean isFinish = false;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.offlinemap_download_child,
                                           parent, false);
            holder = new ViewChildHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            // A recycled row may still carry the previous child's status text, background and
            // progress maximum, so these are reset before binding.
            holder = (ViewChildHolder) convertView.getTag();
            holder.status.setText("");
            holder.status.setBackgroundResource(0);
            holder.progressBar.setMax(100);
        }
        CnvProvince groupInfo = null;
        // With tasks present, group 0 is the task section, groups 1 through finishList.size() are
        // provinces at index groupPosition-1, and anything beyond is the footer, which has no
        // children.
        if (downloadingSize > 0) {
            if (groupPosition == 0) {
                isdown = true;
                // Only the divider under the last task row is hidden; with 3 tasks, child 2 loses
                // it and children 0 and 1 keep it.
                if (childPosition == downloadingSize - 1) {
                    holder.divider.setVisibility(View.GONE);   
                }
                else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

            }
            else if (groupPosition > finishList.size()) {
                return convertView;
            }
            else {
                isFinish = true;
                groupInfo = finishList.get(groupPosition - 1);                
                // Only the last city of the last province group hides its divider; with tasks
                // present that group is finishSize, e.g. group 2 when there are 2 provinces.
                if (groupPosition == finishSize && childPosition == finishList.get(groupPosition - 1).city.length - 1) {
                    holder.childdivider.setVisibility(View.GONE);   
                }
                else {
                    holder.childdivider.setVisibility(View.VISIBLE);
                }

            }
        }
        else if (finishSize > 0 && groupPosition < finishList.size()) {
            groupInfo = finishList.get(groupPosition);       
            if (groupPosition == finishSize-1 && childPosition == finishList.get(groupPosition).city.length - 1) {
                holder.childdivider.setVisibility(View.GONE);   
            }
            else {
                holder.childdivider.setVisibility(View.VISIBLE);
            }
            isFinish = true;
        }
        // The divider width is the design width 680 passed through CldModeUtils.getScaleX, and the
        // side margin is half the remaining screen width, again passed through getScaleX.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int dividerWidth = CldModeUtils.getScaleX(680);
        int margin = CldModeUtils.getScaleX((screenWidth-dividerWidth)/2);
        if (isdown) {
            // lpHorizon and lpRelative are the same object returned by getLayoutParams, so the
            // margins and width set through either one end up on the divider.
            ViewGroup.LayoutParams lpHorizon = holder.divider.getLayoutParams();
            RelativeLayout.LayoutParams lpRelative = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            lpRelative.setMargins(margin, 0, margin, 0);
            lpRelative.width = dividerWidth;
            lpHorizon.width = CldModeUtils.getScaleX(680);  
            holder.divider.setLayoutParams(lpHorizon);
            holder.layoutDownloading.setVisibility(View.VISIBLE);
            holder.layoutFinish.setVisibility(View.GONE);
            // childPosition indexes the task list directly, since getChildrenCount gives group 0
            // exactly downloadingSize children.
            CnvMapDLTaskInfo dlTaskInfo = downdloadList.get(childPosition);
            // The default progress drawable is set on every task bind; statuses 4 and 1024 swap in
            // a different one below, so a recycled task row does not keep the drawable of another
            // status.
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(
                    R.drawable.offlinemap_other_progress_background));
            if (null != dlTaskInfo) {
                // Percent is DownSize over Size scaled to 100, or 0 when Size is 0, and is capped
                // at 99.9 before reaching the text and bar; e.g. DownSize 50 of Size 200 gives
                // 25.0, and 1999 of 2000 gives 99.95, clipped to 99.9.
                float PERSENT = 100.0f;
                float persent = (dlTaskInfo.Size != 0) ? (PERSENT * dlTaskInfo.DownSize / dlTaskInfo.Size)
                        : 0;
                persent = persent > 99.9 ? (float) 99.9 : persent;
                holder.titleDownloading.setText(CldMapmgrUtil.getMapInfo(dlTaskInfo.DistNo).DistName
                        + CldMapmgrUtil.byteToMBOrGBWithParentheses(dlTaskInfo.Size));
                // The status codes follow the comments on each case; values not listed change
                // neither the text nor the bar here.
                switch (dlTaskInfo.Status) {
                case 1:// 等待下载
                    // Waiting tasks show the percent prefix only once some data has arrived; at 0
                    // only the waiting label appears.
                    if (persent > 0) {
                    	holder.statusDownloading.setText(CldMapmgrUtil.formatPressent(persent)
                                + "等待下载");
                    } else {
                    	holder.statusDownloading.setText("等待下载");
                    }
                    holder.statusDownloading.setTextColor(context.getResources()
                            .getColor(R.color.waiting_status_text_color));
                    // The bar takes the percent truncated to an int, e.g. 25.7 is drawn as 25.
                    holder.progressBar.setProgress((int) persent);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 2:// 暂停
                	holder.statusDownloading.setText(CldMapmgrUtil.formatPressent(persent)
                            + "已暂停");
                	holder.statusDownloading.setTextColor(context.getResources()
                            .getColor(R.color.pause_status_text_color));
                    holder.progressBar.setProgress((int) persent);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 4:// 正在下载
                    holder.statusDownloading.setText(CldMapmgrUtil.formatPressent(persent)
                                + "正在下载");
                	holder.statusDownloading.setTextColor(context.getResources()
                		.getColor(R.color.downloading_status_text_color));
                	holder.progressBar.setProgress((int) persent);
                	holder.progressBar.setVisibility(View.VISIBLE);
                	holder.progressBar.setProgressDrawable(context.getResources()
                		.getDrawable(R.drawable.offlinemap_downmanage_progress_background));
                    break;
                case 8:// 下载失败
                	holder.statusDownloading.setText("下载失败");
                	holder.statusDownloading.setTextColor(context.getResources()
                        .getColor(R.color.pause_status_text_color));
                	// A failed task hides the bar and shows only the failure text.
                	holder.progressBar.setVisibility(View.GONE);
                    break;
                case 1024:// 解压中
                	holder.statusDownloading.setText("正在解压");
                	// Unzipping shows a full bar regardless of the computed percent.
                	holder.progressBar.setProgress(100);
                	holder.statusDownloading.setTextColor(context.getResources()
                        .getColor(R.color.downloading_status_text_color));
                	holder.progressBar.setProgressDrawable(context.getResources()
                			.getDrawable(R.drawable.offlinemap_downmanage_progress_background));
                    break;
                case 16:// 下载完成
                	holder.statusDownloading.setText("已下载");
                	holder.statusDownloading.setTextColor(context.getResources()
                            .getColor(R.color.complete_status_text_color));
                	break;
                // Codes 32 and 64 are handled alike: the update label is shown and the bar is
                // hidden.
                case 32:// 有更新
                case 64:
                	holder.statusDownloading.setText("有更新");
                	holder.statusDownloading.setTextColor(context.getResources()
                		.getColor(R.color.downloading_status_text_color));
                    holder.progressBar.setVisibility(View.GONE);
                	break;
                }
            }
        }
        else if (isFinish) {
            // The city divider gets the same scaled width and centring margins as the task
            // divider.
            ViewGroup.LayoutParams lpHorizon = holder.childdivider.getLayoutParams();
            RelativeLayout.LayoutParams lpRelative = (RelativeLayout.LayoutParams) holder.childdivider.getLayoutParams();
            lpRelative.setMargins(margin, 0, margin, 0);
            lpRelative.width = dividerWidth;
            lpHorizon.width = CldModeUtils.getScaleX(680);  
            holder.childdivider.setLayoutParams(lpHorizon);
            holder.layoutDownloading.setVisibility(View.GONE);
            holder.layoutFinish.setVisibility(View.VISIBLE);
            // The check guards against a group whose city array is missing or shorter than
            // childPosition; rows failing it get only the layout switch above.
            if (null != groupInfo && groupInfo.city != null && groupInfo.city.length > childPosition) {
                holder.title.setText(groupInfo.city[childPosition].DistName
                        + CldMapmgrUtil.byteToMBOrGBWithParentheses(groupInfo.city[childPosition].NPakSize));
                // The status label stays hidden unless the city status is 128 or 256, which show
                // the update text.
                holder.status.setVisibility(View.GONE);
                int status = groupInfo.city[childPosition].Status;
                switch (status) {
                case 128:
                case 256:
                    holder.status.setText("有更新");
                    holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
                    holder.status.setVisibility(View.VISIBLE);
                    break;               
                }
            }
        }
        return convertView;
    }

    /**
     * Mirrors the group layout of getChildView: group 0 returns the task count, province groups
     * return their city count, and the footer or a province with a null city array returns 0. For
     * example, with tasks present, group 1 reads finishList.get(0).
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (downloadingSize > 0) {
            if (groupPosition == 0) {
                return downloadingSize;
            }
            else if (groupPosition <= finishList.size()) {
                if (finishList.get(groupPosition - 1).city != null) {
                    return finishList.get(groupPosition - 1).city.length;
                }
            }
        }
        else if (groupPosition < finishList.size()) {
            if (finishList.get(groupPosition).city != null) {
                return finishList.get(groupPosition).city.length;
            }
            
        }
        return 0;
    }

    /**
     * Children and groups are located only by position: item objects are null, every id is 0, and
     * hasStableIds reports false.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * One group is always reserved for the storage footer, the download section adds another, and
     * each province adds one; e.g. 0 tasks and 0 provinces give a single footer group.
     */
    @Override
    public int getGroupCount() {
        int addsize = 1;
        if (downloadingSize > 0) {
            addsize = 2;
        }
        if (finishSize > 0) {
            return addsize + finishSize;
        }else {
            return addsize;
        }
        
    }

    /**
     * Inflated with attachToRoot false so the list attaches the row itself.
     */
    private View newGroupView(ViewGroup parent) {
        return inflater.inflate(R.layout.offlinemap_citylist_group,
                parent, false);
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {
        ViewGroupHolder holder = null;
        if (null == convertView) {
            convertView = newGroupView(parent);
            holder = new ViewGroupHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            // On reuse, the status label may still carry text, an arrow background or a click
            // listener from another group, so these are cleared first.
            holder = (ViewGroupHolder) convertView.getTag();
            holder.status.setText("");
            holder.status.setBackgroundResource(0);
            holder.status.setOnClickListener(null);
            holder.size.setVisibility(View.GONE);
        }
        // The last group is the footer: it hides the normal group row, shows
        // CldMapmgrUtil.last_SystemMemory or nothing when that string is empty, and returns before
        // any click listener is set.
        if (groupPosition == getGroupCount()-1) {
            holder.systemsize.setVisibility(View.VISIBLE);
            holder.letter.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(CldMapmgrUtil.last_SystemMemory)) {
                holder.systemsize.setText(CldMapmgrUtil.last_SystemMemory);
                holder.systemsize.setVisibility(View.VISIBLE);
            }
            else {
                holder.systemsize.setVisibility(View.GONE);
            }
            holder.group_item.setVisibility(View.GONE);
            return convertView;
        }
        else {
            holder.group_item.setVisibility(View.VISIBLE);
            holder.systemsize.setVisibility(View.GONE);
        }

        int flag = 0;
        int downflag = -1;
        int finishflag = -1;
        // The cached counts are refreshed from the lists here, so later getChildView and
        // getChildrenCount calls use sizes matching the current copies.
        downloadingSize = downdloadList.size();
        finishSize = finishList.size();
        // flag stays 0, so finishflag is 1 when tasks exist; the section headings therefore go on
        // group 0 and group 1, or only on group 0 when there are no tasks.
        if (downloadingSize > 0 ) {
            downflag = 0;
            finishflag = flag + 1;
        }else {
            finishflag = 0;
        }
        holder.letter.setVisibility(View.GONE);
        if (groupPosition == downflag ) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText("正在下载");
        }
        else if (groupPosition == finishflag ) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText("下载完成");
        }
        holder.title.setVisibility(View.VISIBLE);
        int count = 0;
        CnvProvince groupInfo = null;
        if (downloadingSize > 0) {
            // Group 0 is titled with the task count, e.g. 3 tasks give "3个地区".
            if (groupPosition == 0) {            //下载列表不为空；组id==0
                holder.title.setText(downloadingSize + "个地区");
                count = downloadingSize;
            }
            else {            //下载列表不为空；组id>0
                if (groupPosition - 1 < finishList.size()) {
                    groupInfo = finishList.get(groupPosition - 1);

                    if (groupInfo != null) {
                        if (null != groupInfo.city) {
                            count = groupInfo.city.length;
                        }
                        // A province with cities shows only its name; one with none shows its name
                        // plus its package size, where a DistNo of "-1" multiplies NPakSize by
                        // 1024 before formatting.
                        if (count > 0) {
                            holder.title.setText(groupInfo.self.DistName);
                        }
                        else {
                            holder.title.setText(groupInfo.self.DistName
                                    + CldMapmgrUtil.byteToMBOrGBWithParentheses("-1".equals(groupInfo.self.DistNo)?
                                            groupInfo.self.NPakSize * 1024L :groupInfo.self.NPakSize));
                        }
                    }
                }
            }
        }
        else {              //下载列表为空
            if (groupPosition < finishList.size()) {
                groupInfo = finishList.get(groupPosition);

                if (groupInfo != null) {
                    if (null != groupInfo.city) {
                        count = groupInfo.city.length;
                    }
                    if (count > 0) {
                        holder.title.setText(groupInfo.self.DistName);
                    }
                    else {
                        holder.title.setText(groupInfo.self.DistName
                                + CldMapmgrUtil.byteToMBOrGBWithParentheses("-1".equals(groupInfo.self.DistNo)?
                                        groupInfo.self.NPakSize * 1024L :groupInfo.self.NPakSize));
                    }
                }
            }
        }
        // Groups with children get an arrow matching isExpanded and toggle on tap; groups with
        // none show the update label and open the popup on tap. Both the label and the whole row
        // get the same kind of listener, so a tap anywhere on the row acts alike.
        if (count > 0) {
            holder.status.setText("");
            if (isExpanded) {
                holder.status.setBackgroundResource(R.drawable.offlinemap_expand_up_selector);
            }
            else {
                holder.status.setBackgroundResource(R.drawable.offlinemap_expand_down_selector);
            }
            holder.status.setOnClickListener(new ParentClick(parent, groupPosition,false, groupInfo));
            convertView.setOnClickListener(new ParentClick(parent, groupPosition,false, groupInfo));
        }else {
        	holder.status.setText("有更新");
        	holder.status.setOnClickListener(new ParentClick(parent, groupPosition,true, groupInfo));
        	holder.status.setTextColor(context.getResources().getColor(R.color.downloading_status_text_color));
        	convertView.setOnClickListener(new ParentClick(parent, groupPosition,true, groupInfo));
        }
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Captures, at bind time, the group position, the province and whether a tap on that group
     * means an update.
     */
    private class ParentClick implements View.OnClickListener {

        View    parent;
        int     position = 0;
        CnvProvince group;
        boolean update;

        public ParentClick(View parent, int position,boolean update, CnvProvince group) {
            super();
            this.parent = parent;
            this.position = position;
            this.update = update;
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            // The update path needs both a province and a CldModeD1; without them, e.g. for a
            // group with no province, the tap falls back to toggling.
            if (update && group != null && modeD1 != null) {
            	// getMapDLTaskByNo fills this fresh object using the province's DistNo, and that
            	// object is handed to showPopWindow.
            	CnvMapDLTaskInfo dlTaskInfo = new CnvMapDLTaskInfo();
            	CnvMapMgr.getInstance().getMapDLTaskByNo(group.self.DistNo, dlTaskInfo);
            	modeD1.showPopWindow(dlTaskInfo);
            }
            else {
            	// parent is the ViewGroup passed to getGroupView; it is cast to ExpandableListView
            	// so the group can be flipped between expanded and collapsed.
            	if (parent != null) {
                    ExpandableListView listView = ((ExpandableListView) parent);
                    boolean isexpand = listView.isGroupExpanded(position);
                    if (isexpand) {
                        listView.collapseGroup(position);
                    }
                    else {
                        listView.expandGroup(position);
                    }
                }
            	
            }
            
        }

    }

    /**
     * Caches the views of one child row; a row holds both a finished-city layout and a task
     * layout, and getChildView shows one of them according to the group it binds.
     */
    class ViewChildHolder {
        TextView title = null;
        TextView size = null;
        TextView status = null;
        TextView childdivider = null;
        RelativeLayout layoutFinish = null;     //下载完成的图层布局
        RelativeLayout layoutDownloading = null; //正在下载的图层布局
        TextView titleDownloading = null;
        TextView sizeDownloading = null;
        TextView statusDownloading = null;
        TextView divider = null;
        ProgressBar progressBar;
        public ViewChildHolder(View convertView) {
            title = (TextView) convertView
                    .findViewById(R.id.child_title);
            size = (TextView) convertView
                    .findViewById(R.id.child_size);
            status = (TextView) convertView
                    .findViewById(R.id.child_status);
            childdivider = (TextView) convertView.findViewById(R.id.child_divider);
            layoutFinish = (RelativeLayout) convertView.findViewById(R.id.layout_finish);
            layoutDownloading = (RelativeLayout) convertView.findViewById(R.id.layout_downloading);
            titleDownloading = (TextView) convertView.findViewById(R.id.title);
            sizeDownloading = (TextView) convertView.findViewById(R.id.size);
            statusDownloading = (TextView) convertView.findViewById(R.id.state);
            divider = (TextView) convertView.findViewById(R.id.divider);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progress);           
        }

    }

    /**
     * Caches the views of one group row, which serves either as a section or province header or,
     * through systemsize, as the storage footer.
     */
    class ViewGroupHolder {
        TextView title = null;
        TextView letter = null;
        TextView size = null;
        TextView status = null;
        TextView groupdivider = null;
        LinearLayout group_llt = null;
        RelativeLayout group_item = null;
        TextView systemsize = null;

        public ViewGroupHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.group_title);
            letter = (TextView) convertView.findViewById(R.id.group_letter);
            size = (TextView) convertView.findViewById(R.id.group_size);
            status = (TextView) convertView.findViewById(R.id.group_expand);
            groupdivider = (TextView) convertView.findViewById(R.id.group_divider);
            group_llt = (LinearLayout) convertView.findViewById(R.id.group);
            group_item = (RelativeLayout) convertView.findViewById(R.id.group_item);
            systemsize = (TextView) convertView.findViewById(R.id.systemsize);
            
        }
    }

}
