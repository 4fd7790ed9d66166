/*
 * Adapts the member array from Member to a ListView, putting the captain's entry first and drawing
 * each row with sex, level, online and link icons. The constructor copies the array into a display
 * list through sortMembers, which also records where the captain sat as selfIndex; getActualIndex
 * later uses that to map display positions back to the source array. Each row's link button calls
 * native ItemBtnClicked with the source index and stores the returned state on the shared
 * MemberItem object, so both the list and the array see it.
 */
package com.cynolor.kgroup;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<MemberItem> members;
    private MemberItem[] memberItems;
    private int selfIndex = 0;

    private ViewHolder holder;

    public MemberAdapter(Context context, MemberItem[] sourceMemberItems) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        memberItems = sourceMemberItems;
        members = sortMembers(memberItems);
        holder = new ViewHolder();
    }

    /**
     * Copies the items in order; if several have captain 1 the last one wins, and with none
     * selfIndex stays 0 and no reordering happens.
     */
    private List<MemberItem> sortMembers(MemberItem[] sourceMemberItems) {
        List<MemberItem> memberList = new ArrayList<MemberItem>();
        int membercnt = sourceMemberItems.length;
        for (int i = 0; i < membercnt; i++) {
            memberList.add(sourceMemberItems[i]);
            Log.e("Member", "i: " + i + ", name : " + sourceMemberItems[i].name + ", isLine : " + sourceMemberItems[i].isLine);

            if (sourceMemberItems[i].captain == 1) {
                selfIndex = i;
            }
        }

        // Swaps the captain into slot 0, then moves the former first entry (tmp) left from
        // selfIndex past a run of names that sort after it: shorter names first, ties by
        // compareTo, with a leading captain prefix ignored on the compared name. Example: Bo, Al,
        // Cyd, Dee with Dee as captain becomes Dee, Al, Cyd, Bo; scanning back, Cyd is longer so
        // index is 2, Al has the same length and sorts first so the scan stops; swapping 2 and 3
        // gives Dee, Al, Bo, Cyd.
        if (selfIndex != 0) {
            MemberItem tmp = memberList.get(0);
            memberList.set(0, memberList.get(selfIndex));
            memberList.set(selfIndex, tmp);
            int index = -1;
            // Stops at slot 1 so the captain now in slot 0 is never compared.
            for (int i = selfIndex - 1; i >= 1; i--) {
                String actualName;
                if (memberList.get(i).name.startsWith("队长 : ")) {
                    actualName = memberList.get(i).name.substring("队长 : ".length());
                } else {
                    actualName = memberList.get(i).name;
                }
                if (tmp.name.length() < actualName.length() ) {
                    index = i;
                } else if (tmp.name.length() > actualName.length()){
                    break;
                } else {
                    if (tmp.name.compareTo(actualName) < 0) {
                        index = i;
                    } else {
                        break;
                    }
                }
            }
            // A single swap: the entry that was at index moves to selfIndex.
            if (index != -1) {
                MemberItem tmp2 = memberList.get(index);
                memberList.set(index, tmp);
                memberList.set(selfIndex, tmp2);
            }
        }

        return memberList;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int index = position;
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults; the one holder object is refilled each time.
        final View view = mInflater.inflate(R.layout.member, null);
        holder.tv_name = (TextView) view.findViewById(R.id.name);
        holder.tv_pos = (TextView) view.findViewById(R.id.position);
        holder.tv_self = (TextView) view.findViewById(R.id.teammk);
        holder.iv_level = (ImageView) view.findViewById(R.id.level_iv);
        holder.iv_sex = (ImageView) view.findViewById(R.id.sex_iv);
        holder.iv_line = (ImageView) view.findViewById(R.id.conline);

        MemberItem m = members.get(position);
        holder.tv_name.setText(m.name);
        holder.tv_pos.setText(m.position);
        // sex 1 and 2 have their own icons and any other value gets the default; IsOnLine 1 picks
        // the _1 variant, anything else _5.
        switch (m.sex) {
        case 1:
            if (1 == m.IsOnLine) {
                holder.iv_sex.setBackgroundResource(R.drawable.btn_1490_1);
            } else {
                holder.iv_sex.setBackgroundResource(R.drawable.btn_1490_5);
            }
            break;
        case 2:
            if (1 == m.IsOnLine) {
                holder.iv_sex.setBackgroundResource(R.drawable.btn_1489_1);
            } else {
                holder.iv_sex.setBackgroundResource(R.drawable.btn_1489_5);
            }
            break;
        default:
            if (1 == m.IsOnLine) {
                holder.iv_sex.setBackgroundResource(R.drawable.btn_1494_1);
            } else {
                holder.iv_sex.setBackgroundResource(R.drawable.btn_1494_5);
            }
            break;
        }

        // Level 2 shows the moon, 3 the sun, any other value the star.
        switch (m.Level) {
        case 2:
            holder.iv_level.setBackgroundResource(R.drawable.moon);
            break;
        case 3:
            holder.iv_level.setBackgroundResource(R.drawable.sun);
            break;
        default:
            holder.iv_level.setBackgroundResource(R.drawable.star);
            break;
        }

        // The captain's row shows the marker text in red and hides the link button, so its
        // ItemBtnClicked cannot be reached; other rows get a blue name and the button.
        if (m.captain == 1) {
            holder.tv_self.setVisibility(View.VISIBLE);
            holder.iv_line.setVisibility(View.GONE);
            int color = mContext.getResources().getColor(R.drawable.red);
            holder.tv_self.setTextColor(color);
            holder.tv_name.setTextColor(color);
        } else {
            holder.tv_name.setTextColor(mContext.getResources().getColor(
                    R.drawable.blue));
            holder.iv_line.setVisibility(View.VISIBLE);
            holder.tv_self.setVisibility(View.GONE);
        }

        // isLine 1 shows btn_1595 and anything else btn_1596, the same mapping the click handler
        // below uses.
        if (1 == m.isLine) {
            holder.iv_line.setBackgroundResource(R.drawable.btn_1595);
        } else {
            holder.iv_line.setBackgroundResource(R.drawable.btn_1596);
        }

        holder.iv_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // index is the captured display position; it is mapped to the source index for
                // native code, and the returned value replaces isLine so a redraw keeps it.
                int ret = ItemBtnClicked(getActualIndex(index));
                members.get(index).isLine = ret;
                if (1 == ret) {
                    v.setBackgroundResource(R.drawable.btn_1595);
                } else {
                    v.setBackgroundResource(R.drawable.btn_1596);
                }
            }
        });

        view.setTag(holder);
        return view;
    }

    /**
     * With no reordering (selfIndex 0) the position is returned unchanged. Otherwise the first
     * source entry with an equal name wins, so duplicate names map to the earliest one, and a name
     * with no match leaves the position as it is.
     */
    public int getActualIndex(int index) {
        int actualIndex = index;
        if (selfIndex != 0) {
            String name = members.get(index).name;
            for (int i = 0; i < memberItems.length; i++) {
                if (name.equals(memberItems[i].name)) {
                    actualIndex = i;
                    break;
                }
            }
        }
        Log.e("Member", "ItemClicked, selfIndex : " + selfIndex + ", actualIndex : " + actualIndex);

        return actualIndex;
    }

    public native int ItemBtnClicked(int index);

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_pos;
        TextView tv_self;
        ImageView iv_level;
        ImageView iv_sex;
        ImageView iv_line;

        int pos;
    }
}
