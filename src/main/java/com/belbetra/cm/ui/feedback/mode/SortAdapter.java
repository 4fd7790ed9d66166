/*
 * Feeds a list of CitySortModel into rows built in code, each a vertical LinearLayout with a grey
 * letter heading above the name. The adapter does not sort, so the caller's list must already be
 * grouped by sort letters for each heading to appear once. getPositionForSection lets a letter
 * index jump to the first row of a letter.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetra.cm.ui.feedback.util.CitySortModel;

import java.util.List;

/**
 * Brand list sorted by letter; the first row of each letter carries the letter as a heading.
 */
public class SortAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CitySortModel> mList;

    public SortAdapter(Context context, List<CitySortModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** First row sorted under the letter, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mList.size(); i++) {
            String letters = mList.get(i).getSortLetters();
            // The section is a char code compared with the uppercased first letter, so section 'B'
            // (66) matches "b" or "B"; rows with null or empty letters are skipped.
            if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView letter;
        TextView name;
        // A recycled view must be this adapter's row, with the heading at child 0 and the name at
        // child 1.
        if (convertView == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            letter = new TextView(mContext);
            letter.setBackgroundColor(Color.parseColor("#EEEEEE"));
            letter.setPadding(20, 4, 20, 4);
            name = new TextView(mContext);
            name.setPadding(20, 20, 20, 20);
            name.setTextColor(Color.parseColor("#434343"));
            row.addView(letter);
            row.addView(name);
        } else {
            row = (LinearLayout) convertView;
            letter = (TextView) row.getChildAt(0);
            name = (TextView) row.getChildAt(1);
        }
        CitySortModel model = mList.get(position);
        String sort = model.getSortLetters();
        // Example: letters A, A, B show headings on rows 0 and 2. The current row's sort letters
        // must not be null here.
        boolean first = position == 0 || !sort.equals(mList.get(position - 1).getSortLetters());
        // Visibility is set on every bind because a recycled row keeps the state of the row it
        // last showed.
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        letter.setText(sort);
        name.setText(model.getName());
        return row;
    }
}
