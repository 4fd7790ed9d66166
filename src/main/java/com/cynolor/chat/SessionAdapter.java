package com.cynolor.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import java.util.List;

/**
 * Lists the chat sessions. Every row reads and acts through ChatActivity.mChatActivity, so that
 * instance must exist while the list is shown.
 */
public class SessionAdapter extends BaseAdapter  { 
		protected static final String TAG = "ChattingAdapter";
        private List<CldSession> chatSession ;
        private Context context;
        /**
         * One builder serves every row. Message and buttons are overwritten before each show.
         */
        AlertDialog.Builder messgaDialog = null;
        class ViewHolder
        {
        	TextView username;
        	TextView distant;
        	ImageView headimg;
        	ImageButton delUserbtn;
        	TextView msgtips;
        	ImageView msgimg;
        	View convetV;
        }

        public SessionAdapter(Context context, List<CldSession> session) {
        	this.context = context;        
        	chatSession = session;
        	messgaDialog=new AlertDialog.Builder(context);
        	messgaDialog.setTitle("提示");
        }

        @Override
        public int getCount() {
        	return (chatSession == null ? 0 : chatSession.size());
        }

        @Override
        public Object getItem(int position) {
        	return chatSession.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) { 
        	final CldSession session = chatSession.get(position);
        	// May be null. The row then shows a placeholder head and a no-location text.
        	CldKUserInfor user=ChatActivity.mChatActivity.findUserByUserId(session.getChatingUID());
        	long unreadmsg = session.getUnreadMsgNum();
          
        	final ViewHolder holder1;
            // A recycled row reuses the ViewHolder stored in its tag.
            if(convertView!=null)
            {
            	holder1 = (ViewHolder) convertView.getTag();
            }
            else
            {
        	holder1= new ViewHolder();
         	convertView =LayoutInflater.from(context).inflate(R.layout.user_item, null);
         	holder1.username=(TextView)convertView.findViewById(R.id.user_name);
         	holder1.headimg=(ImageView)convertView.findViewById(R.id.user_head);
         	holder1.distant =(TextView)convertView.findViewById(R.id.distant_msg);
         	holder1.msgtips = (TextView)convertView.findViewById(R.id.msg_tipstext);
         	holder1.msgimg=(ImageView)convertView.findViewById(R.id.msg_tipsimg);
         	holder1.delUserbtn =(ImageButton)convertView.findViewById(R.id.delet_usr);
         	holder1.convetV = convertView;	
         	convertView.setTag(holder1);
   
            }
            
            // Rebuilt on every bind and captures position, so delete and activate act on the row
            // index from the latest bind.
            View.OnClickListener listener=new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {
					
					if(v==holder1.delUserbtn)
					{
						// Confirmation is asked only when unread messages remain. Otherwise the
						// session is deleted at once.
						if(session.getUnreadMsgNum()>0)
						{
							DialogInterface.OnClickListener dlgLister = new DialogInterface.OnClickListener()
							{
				   					@Override
				   					public void onClick(DialogInterface dialog,int which)
				   					{
				       
				   						switch(which)
				   						{				       	    
				   						 // Delete, then fall through to dismiss.
				   						 case DialogInterface.BUTTON_POSITIVE:
				   						    	ChatActivity.mChatActivity.deleteSession(position);
				   						 // falls through: dismiss after deleting
				   						 case DialogInterface.BUTTON_NEGATIVE:  				       			       
				   							dialog.dismiss();
				   						break;
				   						default:
				   							break;
				   					   }
				   					}
			    				}
							; 
							// Session type 1 is the shared group chat. It gets its own prompt,
							// title, icon and no distance.
							if(1==session.getChatingType())
							{
								messgaDialog.setMessage("还有未读消息,确定要关闭K友聊天");
							}
							else
							messgaDialog.setMessage("还有未读消息,确定要关闭与"+session.getName()+"的聊天");

							messgaDialog.setPositiveButton("确定",dlgLister);
							messgaDialog.setNegativeButton("取消",dlgLister);
							messgaDialog.show(); 
						}
						else
						{
							
							ChatActivity.mChatActivity.deleteSession(position);
						}
					}
					if(v==holder1.convetV)
					{
						ChatActivity.mChatActivity.activeSession(position);
					}
				}
            };
            holder1.delUserbtn.setOnClickListener(listener);
          	convertView.setOnClickListener(listener);

          	// consume long clicks
          	convertView.setOnLongClickListener(new View.OnLongClickListener()
          	{

					@Override
					public boolean onLongClick(View v) {
					return true;
					}
          			
          	});
         	if(1==session.getChatingType())
         	{
         		holder1.username.setTextColor(Color.RED);
         		holder1.username.setText("结伴聊天");
         		holder1.headimg.setImageResource(R.drawable.btn_1538);
         		holder1.distant.setVisibility(View.GONE);
         	}
         	else
         	{
         		// The first three rows use red names, the rest use dark blue.
         		if(position<3)
         		{
         			holder1.username.setTextColor(Color.RED);
         		}
         		else{
         			holder1.username.setTextColor(0xFF0000AA);
         		}
         		holder1.username.setText(session.getName());
         		if(user!=null)
         		{
         			user.drawUserHeadInfo(holder1.headimg);
         			user.drawUserDistantInfo(holder1.distant);
         		}else
         		{
         			holder1.headimg.setImageResource(R.drawable.btn_1494_5);
         			// Set back to visible because rows are recycled and a type 1 row hides this
         			// view.
         			holder1.distant.setVisibility(View.VISIBLE);
         			holder1.distant.setText("无位置信息");
         		}

         	}
         	if(0<unreadmsg)
         	{
         		holder1.msgimg.setVisibility(View.VISIBLE);
       			holder1.msgtips.setVisibility(View.VISIBLE);
       			holder1.msgtips.setText(unreadmsg+"");
       			
         	}
         	else
         	{
         		// INVISIBLE rather than GONE, so the row layout keeps its space.
         		holder1.msgimg.setVisibility(View.INVISIBLE);
       			holder1.msgtips.setVisibility(View.INVISIBLE);
         	}

            return convertView;
        }     
}
