/*
 * Feeds an expandable list of districts. Each group is one entry of the given list, and groups at
 * position 4 and above expand into child districts fetched on demand. Children are never cached:
 * getChildrenCount, getChild and getChildView each run a fresh search through HMISearchUtils with
 * the group's ID. They always call searchDistrict before getDistrictItems on the shared sysEnv.
 * Groups 0 to 3 report no children and show no expand icon.
 */
package com.belbetra.navicm.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.navicm.appframe.HMISearchUtils;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class RegionListAdapter extends BaseExpandableListAdapter {
    /**
     * Group entries, one per group position; the reference is kept as given.
     */
    private List<HPPSDistrictInfo> list;
    private Context context;
    private HPSysEnv sysEnv = null;

    public RegionListAdapter(List<HPPSDistrictInfo> list, Context context, HPSysEnv sysEnv) {
        this.list = list;
        this.context = context;
        this.sysEnv = sysEnv;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Groups 0 to 3 skip the search, leaving listt empty, so they return null.
        ArrayList<HPPSDistrictInfo> listt = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
        if (groupPosition > 3) {
            HMISearchUtils.searchDistrict(sysEnv, (int) list.get(groupPosition).getID());
            HMISearchUtils.getDistrictItems(sysEnv, listt);
        }
        HPPSDistrictInfo handle = null;
        if (listt.size() > 0) {
            handle = listt.get(childPosition);
        }
        return handle;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HPPSDistrictInfo handle = null;
        ViewHolder holder = new ViewHolder();
        ArrayList<HPPSDistrictInfo> listt = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
        // Unlike getChildrenCount, this searches for any group position. It returns null when the
        // search yields no items.
        HMISearchUtils.searchDistrict(sysEnv, (int) list.get(groupPosition).getID());
        HMISearchUtils.getDistrictItems(sysEnv, listt);
        if (listt.size() > 0) {
            handle = listt.get(childPosition);
            LayoutInflater inflater = LayoutInflater.from(context);
            if (null == convertView) {
                // Inflated with a null parent, so the root layout's own layout parameters are not
                // applied.
                convertView = inflater.inflate(R.layout.region_list_child_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.region_list_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(handle.getName());
            return convertView;
        }
        return null;
    }

    @Override
    public int getChildrenCount(int groupposition) {
        List<HPPSDistrictInfo> list = null;
        // Only groups above 3 have children. The count is the size of a new search each time, so
        // it follows whatever the search currently returns.
        if (groupposition > 3) {
            ArrayList<HPPSDistrictInfo> listt = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();
            HMISearchUtils.searchDistrict(sysEnv, (int) this.list.get(groupposition).getID());
            HMISearchUtils.getDistrictItems(sysEnv, listt);
            if (listt != null) {
                list = listt;
                return list.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupID) {
        // Ids are positions, matching hasStableIds returning false.
        return groupID;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String ret = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        HPPSDistrictInfo handle = list.get(groupPosition);
        ViewHolder holder = new ViewHolder();
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.region_list_group_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.region_list_item_name);
            holder.iconTxv = (TextView) convertView.findViewById(R.id.region_list_item_icon);
            holder.bottomTxv = (ImageView) convertView.findViewById(R.id.region_list_item_bottom_icon);
            convertView.setTag(holder);
        } else {
            // A recycled group view gets its background cleared, its expand icon hidden and its
            // bottom icon shown before this group's state is applied.
            holder = (ViewHolder) convertView.getTag();
            convertView.setBackgroundDrawable(null);
            holder.iconTxv.setVisibility(View.INVISIBLE);
            holder.bottomTxv.setVisibility(View.VISIBLE);
        }
        // Groups above 3 show an expand or collapse icon to match isExpanded. Groups 0 to 3 keep
        // the icon as the layout or reset left it.
        if (isExpanded && groupPosition > 3) {
            holder.iconTxv.setVisibility(View.VISIBLE);
            holder.iconTxv.setBackgroundResource(R.drawable.region_list_item_expand);
        } else if (!isExpanded && groupPosition > 3) {
            holder.iconTxv.setVisibility(View.VISIBLE);
            holder.iconTxv.setBackgroundResource(R.drawable.region_list_item_collapse);
        }
        String fullName = handle.getName();
        ret = fullName;
        holder.textView.setText(ret);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int j) {
        return true;
    }

    /**
     * Always returns null.
     */
    public Bundle getAdapterData() {

        return null;
    }

    /**
     * Shared by group and child rows. Child rows fill only textView, so iconTxv and bottomTxv stay
     * null there.
     */
    public class ViewHolder {
        public TextView textView;
        public TextView iconTxv;
        public ImageView bottomTxv;
    }
}
