/*
 * Feeds a chat list view from a list of CldMsgItem objects, choosing a row layout by each
 * message's content type. getView inflates a new row on every call and fills in the text, status
 * and sender label; for voice rows the message binds its own image view and handles clicks. A
 * second step then adds either the message time or, for date rows, the message content as the date
 * text.
 */
package com.cynolor.chat;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.cynolor.utils.KldMediaPlayer;

import java.util.Date;
import java.util.List;

public class ChattingAdapter extends BaseAdapter {
	private List<CldMsgItem> chatMessages;
	private KldMediaPlayer mediaPlayer = new KldMediaPlayer();
	View playView = null;
	int index = -1;
	private Context context;
	public ChattingAdapter(Context context,
			List<CldMsgItem> chatMessages) {
		this.context = context;
		this.chatMessages = chatMessages;
	}

	@Override
	public int getCount() {
		return chatMessages.size();
	}

	/**
	 * Only replaces the list reference; it does not call notifyDataSetChanged itself.
	 */
	public void setAdaper(List<CldMsgItem> chatMessages) {
		this.chatMessages = chatMessages;
	}

	@Override
	public Object getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CldMsgItem msg = chatMessages.get(position);
		// getmsgTime is in seconds; the L suffix makes the product a long, so large second counts
		// do not overflow int.
		Date msgdate = new Date(msg.getmsgTime() * 1000L);// unit s -》转为ms

		View view = null;
		// The holder is only a local group of views here; it is never attached to the row as a
		// tag, and convertView is not used.
		ViewHolder holder = new ViewHolder();
		// Content type picks the layout: TextTo chatting_titem_to, TextFrom and Announcement
		// chatting_titem_from, VoiceFrom chatting_vitem_from, VoiceTo chatting_vitem_to, and anything
		// else a date row.
		switch (msg.getmsgContentType()) {
		case CldMsgItem.TextTo: {
			// flag records which case ran so the second switch can tell date rows (4) from message
			// rows (0 to 3).
			holder.flag = 0;
			view = LayoutInflater.from(context).inflate(
					R.layout.chatting_titem_to, null);
			holder.msgContent = (TextView) view
					.findViewById(R.id.chatting_content_itv);
			holder.msgStatus = (TextView) view
					.findViewById(R.id.tmsgto_status);
			msg.drawmsgStatus(holder.msgStatus);
			holder.msgContent.setText(msg.getmsgContent());

		}

			break;
		case CldMsgItem.TextFrom:
		case CldMsgItem.Announcement: {
			holder.flag = 1;
			view = LayoutInflater.from(context).inflate(
					R.layout.chatting_titem_from, null);
			holder.msgContent = (TextView) view
					.findViewById(R.id.chatting_content_itv);
			
			// In session type 1 the sender is prefixed and HTML-encoded so characters in the name
			// cannot break the font markup; other session types show only the content.
			if(1 == msg.getmsgSessionType()){
				String userNameString = "<font color='blue'>" + TextUtils.htmlEncode(String.valueOf(msg.getmsgSender()))
						+ " : </font>";
				// An announcement shows the sender in red and uses a separate background.
				if(CldMsgItem.Announcement == msg.getmsgContentType()){
					holder.msgContent.setText(Html.fromHtml("<font size=\"24\" color=\"#ff0000\">" + TextUtils.htmlEncode(String.valueOf(msg.getmsgSender()))
							+ ":</font>"));
					// append adds the content as plain text after the HTML-formatted sender.
					holder.msgContent.append(msg.getmsgContent());
					holder.msgContent.setBackgroundResource(R.drawable.btn_436);
				}
				else
				{
					holder.msgContent.setText(Html.fromHtml(userNameString));
					holder.msgContent.append(msg.getmsgContent());
				}
			}
			else
			{
				holder.msgContent.setText(msg.getmsgContent());
			}
		}
			break;
		case CldMsgItem.VoiceFrom: {
			holder.flag = 2;
			view = LayoutInflater.from(context).inflate(
					R.layout.chatting_vitem_from, null);
			holder.vImageView = (ImageView) view
					.findViewById(R.id.voice_content_itv);
			holder.msgStatus = (TextView) view
					.findViewById(R.id.vmsgfrom_status);
			msg.drawmsgStatus(holder.msgStatus);
			// For VoiceFrom, msgContent holds the sender label, which is only filled in session type
			// 1.
			holder.msgContent = (TextView)view.findViewById(R.id.sender);
			if(1 == msg.getmsgSessionType()){
				String userNameString = "<font color='blue'>" + TextUtils.htmlEncode(String.valueOf(msg.getmsgSender()))
					+ ": </font>";
				holder.msgContent.setText(Html.fromHtml(userNameString));
		
			}
			// The message binds its own icon, given this adapter, and is itself the click listener
			// for the voice icon.
			msg.bindView(holder.vImageView, this);
			holder.vImageView.setOnClickListener(msg);

		}
			break;
			
		case CldMsgItem.VoiceTo: {
			holder.flag = 3;
			view = LayoutInflater.from(context).inflate(
					R.layout.chatting_vitem_to, null);
			holder.vImageView = (ImageView) view
					.findViewById(R.id.voice_content_itv);
			holder.msgStatus = (TextView) view
					.findViewById(R.id.vmsgto_status);
			msg.drawmsgStatus(holder.msgStatus);
			msg.bindView(holder.vImageView, this);
			holder.vImageView.setOnClickListener(msg);

		}
			break;
		default:
			holder.flag = 4;
			view = LayoutInflater.from(context).inflate(R.layout.dateitem,
					null);
			break;

		}
		// Date rows put the content in the date view; every other row shows the time as hour and
		// zero-padded minute in the device's time zone, e.g. 9:05.
		switch (holder.flag) {
		case 4:
			holder.msgContent = (TextView) view.findViewById(R.id.date);
			holder.msgContent.setText(msg.getmsgContent());
			break;
		default:
			holder.msgTime = (TextView) view
					.findViewById(R.id.chatting_time_tv);
			holder.msgTime
					.setText(String.format("%d:%02d", msgdate.getHours(),
							msgdate.getMinutes()));
			break;

		}
		return view;
	}

	/**
	 * flag holds the 0 to 4 value set in getView; the view fields stay null when a layout does not
	 * use them.
	 */
	static class ViewHolder {
		TextView msgContent;
		TextView msgStatus;
		ImageView vImageView;
		TextView msgTime;
		short flag; 
	}
}
