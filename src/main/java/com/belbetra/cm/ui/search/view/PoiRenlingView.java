/*
 * Shows claimed business info: opening hours, one row per extendMap entry, and a description.
 * setInfo refills mKey and mValue from the map. It then inflates a range item row for each pair
 * into layoutBusinessRange and hides each section whose data is empty. The rows are rebuilt on
 * every call, so repeated calls do not stack them.
 */
package com.belbetra.cm.ui.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PoiRenlingView extends RelativeLayout {

    private CustomTextView txtDesc;
    private CustomTextView txtTime;
    /**
     * Cleared and refilled by setInfo on each call. mKey and
     * mValue grow together, so index i pairs a key with its value.
     */
    private List<String> mKey = new ArrayList<String>();
    private List<String> mValue = new ArrayList<String>();
    private LayoutInflater mLayoutInflater;
    private ViewGroup layoutBusinessRange;
    private ViewGroup layoutDesc;
    private ViewGroup layoutTime;
    private View lineTime;

    public PoiRenlingView(Context context) {
        super(context);
        init();
    }

    public PoiRenlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Keeps the inflater so that setInfo can inflate range rows with it; the root view is added at
     * full width with wrap-content height.
     */
    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        View view = mLayoutInflater.inflate(R.layout.layout_bd_renling, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        txtTime = (CustomTextView) view.findViewById(R.id.txt_renling_time);
        txtDesc = (CustomTextView) view.findViewById(R.id.txt_renling_desc);
        layoutTime = (ViewGroup) view.findViewById(R.id.layout_renling_time);
        layoutBusinessRange = (ViewGroup) view.findViewById(R.id.layout_business_range);
        layoutDesc = (ViewGroup) view.findViewById(R.id.layout_renling_desc);
        lineTime = view.findViewById(R.id.line_time);
    }

    /**
     * Null info returns at once and leaves every section as it was.
     */
    public void setInfo(ProtSpec.BussinessMarkInfo info){
        if (info == null){
            return;
        }
        if (!TextUtils.isEmpty(info.business_hours)){
            layoutTime.setVisibility(VISIBLE);
            txtTime.setText(info.business_hours + "");
        }else {
            layoutTime.setVisibility(GONE);
        }
        mKey.clear();
        mValue.clear();
        // Rows follow the map's own iteration order; null entries are skipped, so key and value
        // indexes stay aligned.
        Set<Map.Entry<String, String>> entrySet = info.extendMap.entrySet();
        if (entrySet != null) {
            for (Map.Entry<String, String> entry : entrySet) {
                if (entry != null) {
                    mKey.add(entry.getKey());
                    mValue.add(entry.getValue());
                }
            }
        }
        // Rows are built only when there is at least one pair, and removeAllViews first discards
        // the rows from an earlier call. For example, with two entries and no description, the
        // second row's divider is hidden.
        if (mKey.size() > 0 && mValue.size() > 0 && mKey.size() == mValue.size()){
            layoutBusinessRange.removeAllViews();
            layoutBusinessRange.setVisibility(VISIBLE);
            lineTime.setVisibility(VISIBLE);
            for (int i = 0; i < mKey.size(); i++) {
                View view = mLayoutInflater.inflate(R.layout.layout_bd_renling_range_item, null);
                CustomTextView txtRangeTitle = (CustomTextView) view.findViewById(R.id.txt_range_title);
                CustomTextView txtRangeItem = (CustomTextView) view.findViewById(R.id.txt_range_item);
                txtRangeTitle.setText(mKey.get(i));
                txtRangeItem.setText(mValue.get(i));
                layoutBusinessRange.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // no divider after the last item unless a description follows
                if (i == mKey.size() - 1 && TextUtils.isEmpty(info.description)){
                    view.findViewById(R.id.line_range_item).setVisibility(GONE);
                }
            }
        }else {
            layoutBusinessRange.setVisibility(View.GONE);
        }
        // lineTime is made visible when either the range rows or the description are present.
        if (!TextUtils.isEmpty(info.description)){
            layoutDesc.setVisibility(VISIBLE);
            txtDesc.setText(info.description);
            lineTime.setVisibility(VISIBLE);
        }else {
            layoutDesc.setVisibility(GONE);
        }

    }

}
