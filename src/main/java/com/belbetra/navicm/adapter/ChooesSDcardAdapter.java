/*
 * Lists storage locations for a chooser dialog, one row per SdcardBean. Each row shows a label,
 * the path with its free space, and a radio image that mirrors the bean's check flag. The list
 * passed in is stored, not copied, so changing its check flags and redrawing updates the radio
 * images.
 */
package com.belbetra.navicm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.device.CldPhoneStorage;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.SdcardBean;

import java.util.List;

public class ChooesSDcardAdapter extends BaseAdapter {

	private Context mContext;
	private List<SdcardBean> cardlist;

	public ChooesSDcardAdapter(Context context, List<SdcardBean> cardlist) {
		this.mContext = context;
		this.cardlist = cardlist;
	}

	@Override
	public int getCount() {
		return cardlist != null ? cardlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cardlist != null ? cardlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.alert_dialog_sdcard_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
			viewHolder.imgChooes = (ImageView) convertView.findViewById(R.id.rdb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Position 0 is labelled internal and the rest external. With more than two entries, each
		// external label is followed by its position, so three entries give "外置存储卡1" and "外置存储卡2".
		if (position==0) {
			viewHolder.tvTitle.setText("内置存储卡");
		}else {
			viewHolder.tvTitle.setText("外置存储卡");
			if (cardlist.size()>2) {
				viewHolder.tvTitle.setText("外置存储卡"+position);
			}
		}
		// Free space is read from CldPhoneStorage each time the row is drawn, so the figure stays
		// current after files change.
		viewHolder.tvContent.setText(cardlist.get(position).getPath().trim() 
				+" 剩余空间"+ NaviAppUtil.bytesToString(CldPhoneStorage.getInstance().getFreeSize(cardlist.get(position).getPath()))
				.trim());
		// The check state is shown by swapping the image resource on an ImageView.
		if (cardlist.get(position).isCheck()) {
			viewHolder.imgChooes.setImageResource(R.drawable.btn_radio_on);
		} else {
			viewHolder.imgChooes.setImageResource(R.drawable.btn_radio_off);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView tvTitle, tvContent;
		public ImageView imgChooes;
		public RadioButton rdbChooes;
	}
}
