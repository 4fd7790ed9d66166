/*
 * Adapter for a grid in which each string of the given list fills one centred grey TextView cell.
 * The list is stored as passed, so changes to it appear after the adapter is notified.
 */
package com.belbetra.cm.ui.search.util;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Grid of hot search words, one word per cell.
 */
public class CldSearchTypeGridViewAdapter extends BaseAdapter {

    private final List<String> mTypes;

    public CldSearchTypeGridViewAdapter(List<String> types) {
        mTypes = types;
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are unique only within the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are always TextViews made below, so the cast holds. Styling is applied
        // only when a cell is created, while its text is set on every call.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(parent.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 20, 0, 20);
            tv.setTextColor(Color.parseColor("#434343"));
        }
        tv.setText(mTypes.get(position));
        return tv;
    }
}
