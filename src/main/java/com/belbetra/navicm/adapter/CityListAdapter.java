/*
 * Shows the offline-map city list, one CnvMapInfo per row. Rows 0 and 1 always carry fixed
 * headers, and each later row shows a letter header only where the Aleph initial changes. Each row
 * shows the city name and size, plus a status text or download icon chosen from item.Status;
 * status 1 also asks CnvMapMgrJni for the map status. getView resets a recycled row before styling
 * it, because each branch sets only some of the fields.
 */
package com.belbetra.navicm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.navicm.util.CldOffLineMapHelper;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

	/**
	 * The list is held as given; rows 0 and 1 are treated as the recommended and nationwide
	 * sections.
	 */
	private List<CnvMapInfo> cityList;

	private Context mContext;
	private LayoutInflater inflater;

	public CityListAdapter(Context context, List<CnvMapInfo> list) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		cityList = list;
	}

	@Override
	public int getCount() {
		return cityList == null ? 0 : cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroupHolder viewHolder = null;
		if (convertView == null) {
			convertView = newGroupView(parent);
			viewHolder = new ViewGroupHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// A reused row drops its status text, background and touch listener, and its letter
			// header is hidden. The new listener returns false, so touches are not consumed.
			// Without this reset, a status such as downloading would linger on a row whose new
			// item sets no status.
			viewHolder = (ViewGroupHolder) convertView.getTag();
			viewHolder.status.setText("");
			viewHolder.status.setBackgroundResource(0);
			viewHolder.status.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			viewHolder.group_item.setBackgroundResource(0);
			viewHolder.rlt_letter.setVisibility(View.GONE);
		}
		// From row 2 on, the header appears only when the current Aleph is non-zero and differs
		// from the previous row's. For example, 'B' then 'C' shows a header for C with left
		// padding, while 'C' then 'C' hides it.
		if (position != 0 && 1 != position) {
			char cc = cityList.get(position - 1).Aleph;
			char nnc = cityList.get(position + 1 > getCount() - 1 ? position : position + 1).Aleph; // 下一个的
			char cuc = cityList.get(position).Aleph; // 当前位置
			if (cuc != 0 && cuc != cc) { // 当前位置的不等于上一个的
				viewHolder.letter.setPadding((int) mContext.getResources().getDimension(
						R.dimen.offlinemap_baner_letter_padding_left), 0, 0, 0);
				viewHolder.letter.setVisibility(View.VISIBLE);
				viewHolder.letter.setTextColor(mContext.getResources().getColor(R.color.letter_color));
				viewHolder.rlt_letter.setVisibility(View.VISIBLE);
			} else {
				viewHolder.rlt_letter.setVisibility(View.GONE);
			}
			viewHolder.letter.setText(cityList.get(position).Aleph + "");
		} else {
			// Both fixed rows show their header every time, gray and without padding.
			if (1 == position) { // 全国
				viewHolder.letter.setText("全国");
			} else if (position == 0) { // 推荐
				viewHolder.letter.setText("推荐");
			}
			viewHolder.letter.setPadding(0, 0, 0, 0);
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setTextColor(mContext.getResources().getColor(R.color.letter_color_gray));
			viewHolder.rlt_letter.setVisibility(View.VISIBLE);

		}
		// An empty DistNo is shown with the waiting-for-location text, and the size is hidden.
		if (TextUtils.isEmpty(cityList.get(position).DistNo)) {
			viewHolder.title.setText("正在等待定位...");
			viewHolder.size.setVisibility(View.GONE);
		} else {
			if (getCount() - 1 >= position) {
				CnvMapInfo item = cityList.get(position);
				viewHolder.title.setText(cityList.get(position).DistName);
				viewHolder.size.setVisibility(View.VISIBLE);
				// The size is DistSize plus NPakSize. The row with DistNo "-1" formats it through
				// the kb converter; every other row uses the byte converter, which wraps the
				// result in parentheses.
				if (cityList.get(position).DistNo.equals("-1")) {
					viewHolder.size.setText(CldOffLineMapHelper.kbEXChangeMBOrGB(item.DistSize + item.NPakSize));
				} else {
					viewHolder.size.setText(CldOffLineMapHelper.byteEXChangeMBOrGBWithParentheses(item.DistSize
							+ item.NPakSize));
				}
				viewHolder.group_item.setBackgroundResource(R.drawable.offlinemap_item_selector);
				// For status 1, a map status below 1 from the JNI manager gives the normal
				// download icon. Otherwise the pressed icon is shown and the row background is
				// cleared.
				if (1 == item.Status) {
					if (1 > CnvMapMgrJni.getInstance().getMapStatusByNo(item.DistNo)) {
						viewHolder.status.setBackgroundResource(R.drawable.offlinemap_down_normal);
					} else {
						viewHolder.status.setBackgroundResource(R.drawable.offlinemap_down_pressed);
						viewHolder.group_item.setBackgroundResource(0);
					}
				} else if (128 == item.Status
						|| 256 == item.Status) { // 有更新
					viewHolder.status.setText("有更新");
					viewHolder.status.setTextColor(mContext.getResources().getColor(
							R.color.waiting_status_text_color));
				} else if (32 == item.Status
						|| 64 == item.Status) { // 已下载
					viewHolder.status.setText("已下载");
					viewHolder.status.setTextColor(mContext.getResources().getColor(
							R.color.complete_status_text_color));
				} else if (16 == item.Status) { // 下载失败
					viewHolder.status.setText("下载失败");
					viewHolder.status
							.setTextColor(mContext.getResources().getColor(R.color.pause_status_text_color));
				} else if (4 == item.Status) { // 正在下载
					viewHolder.status.setText("正在下载");
					viewHolder.status.setTextColor(mContext.getResources().getColor(
							R.color.downloading_status_text_color));
				} else if (2 == item.Status) { // 等待下载
					viewHolder.status.setText("等待下载");
					viewHolder.status.setTextColor(mContext.getResources().getColor(
							R.color.waiting_status_text_color));
				} else if (8 == item.Status) { // 暂停下载
					viewHolder.status.setText("暂停下载");
					viewHolder.status
							.setTextColor(mContext.getResources().getColor(R.color.pause_status_text_color));
				}
			}
		}
		return convertView;
	}

	/**
	 * Inflating with the parent but attachToRoot false applies the parent's layout params and
	 * leaves adding the view to the list.
	 */
	private View newGroupView(ViewGroup parent) {
		return inflater.inflate(R.layout.offlinemap_downlist_group, parent, false);
	}

	/**
	 * Looks up each child view once, so recycled rows skip findViewById.
	 */
	class ViewGroupHolder {

		TextView title = null;// 城市名称
		TextView letter = null;
		TextView size = null;// 城市大小
		TextView status = null; // 城市状态
		LinearLayout group_llt = null;
		RelativeLayout group_item = null;
		RelativeLayout rlt_letter;

		public ViewGroupHolder(View view) {
			title = (TextView) view.findViewById(R.id.group_title);
			letter = (TextView) view.findViewById(R.id.group_letter);
			rlt_letter = (RelativeLayout) view.findViewById(R.id.rlt_letter);
			size = (TextView) view.findViewById(R.id.group_size);
			status = (TextView) view.findViewById(R.id.group_expand);
			group_llt = (LinearLayout) view.findViewById(R.id.group);
			group_item = (RelativeLayout) view.findViewById(R.id.group_item);
		}
	}
	
}
