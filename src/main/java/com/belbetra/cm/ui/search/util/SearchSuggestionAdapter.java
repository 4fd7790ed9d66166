/*
 * Backs the list of fallbacks shown when a search finds nothing. Every row comes from one inflated
 * layout, and each row shows or hides its icon, content text and notice text. The caller fills the
 * lists returned by getSuggestionsList and getAdvicesList, picks a layout with setType and sets
 * the header count with setCitys, and getCount and getView then read all of these together. Type
 * -1 shows no rows, 0 mixes advices with city suggestions, 1 shows only cities, and 2 and 3 show
 * only advices, with 3 treating the last two advices as action rows. Drawing a type 3 notice row
 * also writes currentSearchArea.
 */
package com.belbetra.cm.ui.search.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.MyStyleSpan;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends BaseAdapter {
	/**
	 *  城市提示
	 */
    private List<ProtSearch.CitySuggestion> citySuggestions = new ArrayList<ProtSearch.CitySuggestion>();
    
    /**
     * 拼写建议或者切词建议
     */
    private List<String> advices = new ArrayList<String>();
    /**
     * 城市个数
     */
    private int citys;
    private Context     mCtx;
    private LayoutInflater inflater;
    
    /**是否有更多“可显示的城市提示”*/
    private boolean hasMore = false;
    
    /**
     * Selects the row layout for both getCount and getView; it stays -1 until setType is called,
     * so the list starts with no rows.
     */
    private int type = -1;
    
    /**
     * 当前的搜索区域
     */
    private String currentSearchArea = "";
    
    /**
     * Holds the area name from the last type 3 notice row that getView drew, after any numeric
     * district id was turned into a name; it is empty until then.
     */
    public String getCurrentSearchArea() {
        return currentSearchArea;
    }
    
    public void setCurrentSearchArea(String currentSearchArea) {
        this.currentSearchArea = currentSearchArea;
    }
    /**
     * Returns the adapter's own list instance, so whatever a caller adds or clears here is what
     * getCount and getView read next.
     */
    public List<ProtSearch.CitySuggestion> getSuggestionsList() {
        return citySuggestions;
    }
    /**
     * Same for advices: type 0 reads index 0 as the did-you-mean row, and type 3 reads the last
     * two entries as action rows.
     */
    public List<String> getAdvicesList() {
        return advices;
    }
    public boolean isHasMore() {
        return hasMore;
    }
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public SearchSuggestionAdapter(Context context) {
        mCtx = context;
        inflater = LayoutInflater.from(mCtx);
    }
    
    @Override
    public int getCount() {
        // Type 0 adds one header row between advices and cities, so 2 advices and 3 cities give 6
        // rows. Type 1 adds the header before the cities. Types 2 and 3, and any value other than
        // -1, 0 or 1, count advices only.
        if (type == -1) {
            return 0;
        } else if (type == 0) {
            return citySuggestions.size() + advices.size() + 1;
        } else if (type == 1) {
            return citySuggestions.size() + 1;
        } else {
            return advices.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row, so a position can only be resolved against the lists
        // themselves, using the same row rules as getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row keeps its Holder in the tag. Because it may have been drawn as any kind
        // of row, each branch below sets the visibility of all three views again.
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            // Inflated without a parent, which is why InflateParams is suppressed on this method.
            convertView = inflater.inflate(R.layout.item_search_no_result, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        // Row 0 is the first advice, rows below advices.size() are the other advices, the row at
        // advices.size() is the city header, and the rows after it are cities at
        // position - advices.size() - 1.
        if (type == 0) {
            if (position == 0) {
                holder.iv.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.GONE);
                holder.tv_notice.setVisibility(View.VISIBLE);
                String text = advices.get(0);
                String str = "您是不是在找 " + text;
                // Passes the advice, the full sentence containing it and the green colour resource
                // to CldModeUtils.formateName, which builds the Spannable shown as the notice.
                Spannable styleSpan = CldModeUtils.formateName(mCtx.getResources().getColor(R.color.green_), text, str, false);
                holder.tv_notice.setText(styleSpan);
                ((ViewGroup)holder.tv_notice.getParent()).setBackgroundColor(mCtx.getResources().getColor(R.color.white));
            } else if(position == advices.size()) {
                holder.iv.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.GONE);
                holder.tv_notice.setVisibility(View.VISIBLE);
                // The number in this header comes from setCitys, not from citySuggestions.size().
                holder.tv_notice.setText("当前城市搜索无结果,试试以下"+citys+"个城市吧");
                ((ViewGroup)holder.tv_notice.getParent()).setBackgroundColor(mCtx.getResources().getColor(R.color.white));
            } else if (position < advices.size()) {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_notice.setVisibility(View.GONE);
                holder.tv_content.setText(advices.get(position));
            } else {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_notice.setVisibility(View.GONE);
                // Cities start one row after the header, so with 2 advices, row 3 shows
                // citySuggestions[0].
                ProtSearch.CitySuggestion bean = citySuggestions.get(position - advices.size() - 1);
                holder.tv_content.setText(bean.name + "(" + bean.count+ ")");
            }
        } else if (type == 1) {
            if (position == 0) {
                holder.iv.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.GONE);
                holder.tv_notice.setVisibility(View.VISIBLE);
                // Without advices, the header sits at row 0 and row 1 maps to citySuggestions[0].
                holder.tv_notice.setText("当前城市搜索无结果,试试以下"+citys+"个城市吧");
            } else {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_notice.setVisibility(View.GONE);
                ProtSearch.CitySuggestion bean = citySuggestions.get(position - 1);
                holder.tv_content.setText(bean.name + "(" + bean.count+ ")");
            }
        } else if (type == 3) {
            // Type 3 draws notice rows first; the row at advices.size()-2 is the
            // search-in-another-area action and the row at advices.size()-1 is shown as plain
            // text.
            if (position == advices.size() - 2) {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_notice.setVisibility(View.GONE);
                String contents1 = "在其他区域搜索" + " " + advices.get(position);
                SpannableStringBuilder style = new SpannableStringBuilder(contents1);
                // Offset 8 is the 7-character prefix plus the space, so only the advice is green;
                // advice 北京 spans 8 to 10.
                style.setSpan(new MyStyleSpan(0, false, true, mCtx.getResources().getColor(R.color.green_)),
                        8, contents1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_content.setText(style);
            } else if(position == advices.size() - 1) {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_notice.setVisibility(View.GONE);
                holder.tv_content.setText(advices.get(position));
            } else {
                holder.iv.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.GONE);
                holder.tv_notice.setVisibility(View.VISIBLE);
                String adviceStr = advices.get(position);
                // A numeric advice is read as a district id and replaced by element 1 of the array
                // that getSingleDistrict returns for it with second argument 2; if parsing fails,
                // the raw string is kept.
                if (SearchUtils.isNumeric(adviceStr)) {
                    try {
                        Object[] props = CldSearchUtils.getSingleDistrict(Integer.parseInt(adviceStr), 2);
                        adviceStr = (String) props[1];
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Each time this row is drawn, the displayed area is stored for
                // getCurrentSearchArea, so that value follows the latest getView call.
                currentSearchArea = adviceStr;
                String notice = "在 " + adviceStr + " 搜索无结果,试试以下操作吧";
                SpannableStringBuilder style = new SpannableStringBuilder(notice);
                // The span starts after the 2-character prefix and covers the area name, so 上海
                // gives 2 to 4; an empty name gives an empty span at 2.
                int start = 2;
                int endtStyle = TextUtils.isEmpty(adviceStr) ? 0 : adviceStr.length();
                style.setSpan(new MyStyleSpan(0, false, true, mCtx.getResources().getColor(R.color.green_)), start,
                        start + endtStyle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_notice.setText(style);
            }
        } else if (type == 2) {
            if (position == 0) {
                holder.iv.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.GONE);
                holder.tv_notice.setVisibility(View.VISIBLE);
                // Type 2 shows advices[0] as the notice row and every later advice as a content
                // row at its own position.
                holder.tv_notice.setText(advices.get(position));
            } else {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_notice.setVisibility(View.GONE);
                holder.tv_content.setText(advices.get(position));
            }
        }
        // For any type not handled above, a recycled row is returned exactly as it was last drawn.
        return convertView;
    }
    

    public int getType() {
        return type;
    }

    /**
     * Changing the type changes both the row count and how every position is read, so the lists
     * must already match the new type when the list redraws.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only the header text reads this value; nothing checks it against citySuggestions.size().
     */
    public void setCitys(int citys) {
        this.citys = citys;
    }

    /**
     * Caches the three child views of one row so that recycled rows skip findViewById.
     */
    class Holder {
        public ImageView iv;
        public CustomTextView tv_content;
        public CustomTextView tv_notice;

        public Holder(View v) {
            iv = (ImageView) v.findViewById(R.id.iv_item_search_no_result1);
            tv_content = (CustomTextView) v.findViewById(R.id.tv_item_search_no_result1_content);
            tv_notice = (CustomTextView) v.findViewById(R.id.tv_item_search_no_result1_notice);
        }
    }
}
