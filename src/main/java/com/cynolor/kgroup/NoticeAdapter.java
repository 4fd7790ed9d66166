/*
 * Draws each notice as a row with name, message and time, reading from the list that Notice
 * refills in place. Rows are inflated fresh on every call, so any color not set here comes from
 * the layout.
 */
package com.cynolor.kgroup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cld.navi.mainframe.R;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	private List<NoticeItem> coll;
	private ViewHolder holder;

	public NoticeAdapter(Context context, List<NoticeItem> coll) {

		mInflater = LayoutInflater.from(context);
		mContext = context;
		// Keeps the caller's list itself, so the caller's changes appear after
		// notifyDataSetChanged.
		this.coll = coll;
		holder = new ViewHolder();
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view = mInflater.inflate(R.layout.noticeitem, null);
		holder.tv_name = (TextView) view.findViewById(R.id.noticeitem_name);
		holder.tv_msg = (TextView) view.findViewById(R.id.noticeitem_msg);
		holder.tv_time = (TextView) view.findViewById(R.id.noticeitem_time);

		NoticeItem m = coll.get(position);
		holder.tv_name.setText(coll.get(position).name);
		holder.tv_msg.setText(coll.get(position).msg);
		holder.tv_time.setText(coll.get(position).time);

		// msgType 0 colors message and time green, 1 red; any other type keeps the layout's
		// colors, which holds because rows are never reused.
		switch (coll.get(position).msgType) {
		case 0: // green info
			holder.tv_msg.setTextColor(Color.GREEN);
			holder.tv_time.setTextColor(Color.GREEN);
			break;
		case 1:
			holder.tv_msg.setTextColor(Color.RED);
			holder.tv_time.setTextColor(Color.RED);
			break;
		default:
			break;
		}

		view.setTag(holder);

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_msg;
		TextView tv_time;
	}
}
