/*
 * Builds the rows of a group chat list from a list of CldMsgItem. Each call to getView picks a
 * layout by message content type: outgoing text, incoming text or announcement, incoming voice,
 * outgoing voice, or a date row for any other value. Every row is inflated fresh, filled through a
 * single shared ViewHolder and tagged with it. For voice rows, the message item itself binds the
 * image and serves as its click listener. Every row except date rows gets an hour:minute label
 * built from the message time in seconds.
 */
package com.cynolor.kgroup;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.cynolor.chat.CldMsgItem;

import java.util.Date;
import java.util.List;

public class GroupAdapter extends BaseAdapter
{

    private Context context;

    /**
     * The list passed in is held by reference, and count and items are read from it on each call.
     */
    private List<CldMsgItem> coll;

    private LayoutInflater mInflater;
    /**
     * One holder object is reused for every row, so each view's tag points to the same instance,
     * and its fields describe only the last row built.
     */
    private ViewHolder holder;

    public GroupAdapter(Context context, List<CldMsgItem> coll)
    {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.coll = coll;
        holder = new ViewHolder();
    }

    public int getCount()
    {
        return coll.size();
    }

    public Object getItem(int position)
    {
        return coll.get(position);
    }

    public long getItemId(int position)
    {
        // The id is the position, so it changes when items are inserted before a row.
        return position;
    }

    public int getViewTypeCount()
    {
        // Reports one type even though five layouts are used; this works only because getView
        // ignores convertView and never recycles a row.
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        CldMsgItem message = coll.get(position);

        // 获取消息的时间,转换成时间格式

        Date timeDate = new Date(message.getmsgTime() * 1000L);
        // The message time is in seconds; the 1000L forces long arithmetic for milliseconds. The
        // hour and minute come from the default time zone.
        int hour = timeDate.getHours();
        int minute = timeDate.getMinutes();
        // The hour is not padded and the minutes are padded to two digits; for example, 9 and 5
        // give 9:05.
        String strDate = String.format("%d:%02d", new Object[] { hour, minute });
        // convertView is never used, so every call inflates a new view.
        View view = null;
        String sTmpMsgContent = null;

        // TextTo uses the outgoing text layout, TextFrom and Announcement the incoming one, VoiceFrom
        // incoming voice, VoiceTo outgoing voice; any other value is a date row.
        int iCT = message.getmsgContentType();
        switch(iCT)
        {
        case CldMsgItem.TextTo:  // 文本消息
            view = mInflater.inflate(R.layout.message_out, null);

            // flag records which layout was chosen (0 to 4); only the value 4, meaning a date row,
            // is checked later.
            holder.flag = 0;
            holder.msgContent = (TextView) view.findViewById(R.id.messagedetail_row_text);
            holder.msgContent.setText(message.getmsgContent());
            holder.msgStatus = (TextView) view.findViewById(R.id.tmsgto_status);
            message.drawmsgStatus(holder.msgStatus);
        break;

        case CldMsgItem.TextFrom:
        case CldMsgItem.Announcement:
        {
            view = mInflater.inflate(R.layout.message_in, null);
            holder.flag = 1;
            holder.msgContent = (TextView) view.findViewById(R.id.messagedetail_row_text);
            // An announcement shows the sender name in red and gets its own background.
            if(CldMsgItem.Announcement == iCT) {
                // The message content is joined into the HTML string, so any markup inside it is
                // also interpreted by Html.fromHtml.
                holder.msgContent.setText(Html.fromHtml("<font size=\"24\" color=\"#ff0000\">"+message.SenderName + ":"+"</font>"+message.getmsgContent()));
                holder.msgContent.setBackgroundResource(R.drawable.btn_436);
            }else {
                holder.msgContent.setText(message.SenderName + ":"+message.getmsgContent());
            }
        }
        break;          
            
        case CldMsgItem.VoiceFrom:           // 对方发来的语音消息
            sTmpMsgContent = message.getmsgContent();
            holder.flag = 2;
            view = LayoutInflater.from(context).inflate(R.layout.voice_in, null);    
            holder.vImageView  = (ImageView) view.findViewById(R.id.voice_content_itv);           
            holder.msgStatus = (TextView) view.findViewById(R.id.msgfrom_status);
            message.drawmsgStatus(holder.msgStatus);

            holder.msgContent = (TextView) view.findViewById(R.id.messagedetail_row_text);
            holder.msgContent.setText(message.SenderName + ":");
            // The adapter is passed to the message's bindView, and the message also handles clicks
            // on the voice image.
            message.bindView(holder.vImageView, this);   
            holder.vImageView.setOnClickListener(message);              
        break;
        
        case CldMsgItem.VoiceTo:           // 我发出去的语音消息
            sTmpMsgContent = message.getmsgContent();
            holder.flag = 3;
            view = LayoutInflater.from(context).inflate(R.layout.voice_out, null);    
            holder.vImageView  = (ImageView) view.findViewById(R.id.voice_content_itv);           
            holder.msgStatus = (TextView) view.findViewById(R.id.tmsgto_status);
            message.drawmsgStatus(holder.msgStatus);
            
            // Unlike incoming voice rows, outgoing voice rows have no sender label.
            message.bindView(holder.vImageView, this);   
            holder.vImageView.setOnClickListener(message);  
            
        break;  
    
        default:
            // Any unrecognized content type lands here, and the message content is shown as the
            // date text.
            view = LayoutInflater.from(context).inflate(R.layout.dateitem, null);    
            holder.flag = 4;
            holder.msgContent = (TextView) view.findViewById(R.id.date);
            holder.msgContent.setText(message.getmsgContent());
        break;
        }
        
        // The date layout has no messagedetail_row_date view, so the time label is set only for
        // the other four layouts.
        if(4 != holder.flag) {
            holder.msgTime = (TextView) view.findViewById(R.id.messagedetail_row_date);
            holder.msgTime.setText(strDate);
        }
        view.setTag(holder);
        return view;
    }      

    /**
     * Holds the views of one row plus the layout flag; the adapter keeps a single instance.
     */
    class ViewHolder
    { // 自定义控件集合
        public ImageView vImageView;
        public TextView msgTime, msgStatus;
        public TextView msgContent;
        public int flag;
    }

}
