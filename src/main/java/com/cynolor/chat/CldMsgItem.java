package com.cynolor.chat;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.kgroup.GroupChat;
import com.cynolor.utils.KldMediaPlayer;

import java.util.Date;

/**
 * One chat message entry that also acts as the click handler for its own voice button. All items
 * share one static player, so only one voice message plays at a time, and curPlay records which
 * item started it.
 */
public class CldMsgItem implements View.OnClickListener,MediaPlayer.OnCompletionListener{
public long ulSenderID;
public String SenderName;
public long ulTime;
public char ucSenderIcon;
public char ucContentType;  //user text message voice message time stamp.
public static final char TextTo = 0;
public static final char TextFrom = 1;
public static final char VoiceFrom = 2;
public static final char VoiceTo = 3;
public static final char TimeTips = 4;
public static final char Announcement = 5;
public short ucSessionType;
public long lContentLen;
public String Content;
/**
 * Null until the first voice message is started from onClick.
 */
static CldMsgItem curPlay = null;
public char ucStatus;    // 0 initial, 1 send out, 2 OK, 3 fail, 4 not read, 5 read.
public static final char CMS_BEFORE_SEND= 0;
public static final char CMS_SENDING= 1;
public static final char CMS_SEND_OK= 2;
public static final char CMS_SEND_FAIL= 3;
public static final char CMS_NOT_READ= 4;
public static final char CMS_READ_OK= 5;
public boolean bPlay;
private static KldMediaPlayer mediaPlayer = new KldMediaPlayer();
public int ucGroupNotice;
public char ucFisrtFlag;
public int index;
public int ucR1;
private String syncString = "syncString";
public static final boolean PLAY = true;
public static final boolean STOP = false;
View playView=null;
BaseAdapter adapter=null;

public CldMsgItem()
{
	super();
	this.bPlay = false;
}
public CldMsgItem(char msgType)
{
	this();
	ucContentType = msgType;
}
public CldMsgItem(char msgType, String content)
{
	this(msgType);
	Content = content;
}

public CldMsgItem(long senderID, String senderName, long msgTime, char msgStatus, char msgType, char senderIcon,Short sessionType,String talkContent,char isFirtMsg)
{
	this();
	ulSenderID = senderID; 
	SenderName = senderName;
	ulTime = msgTime;
	ucStatus = msgStatus;
	ucContentType = msgType;//text ,voice,time
	ucSenderIcon = senderIcon;
	ucSessionType = sessionType;
	Content=talkContent;
	ucFisrtFlag=isFirtMsg;

}

/**
 * Does nothing until bindView has supplied a view. The icon follows bPlay, and the adapter is then
 * told to redraw.
 */
private void setBindViewPlayRes()
{
	if(null!=playView)
	{
		if(bPlay)
			playView.setBackgroundResource(R.drawable.btn_1527_1);
		else
			playView.setBackgroundResource(R.drawable.btn_1526);		
		if(null!=adapter)
		{
			adapter.notifyDataSetChanged();			
		}
	}
}

/**
 * The icon is refreshed only when bPlay is true. A non-playing item leaves the bound view's
 * background as it is.
 */
public synchronized void  bindView(View v1,BaseAdapter adapter1)
{
	playView = v1;
	adapter = adapter1;
	if(bPlay)
	{
		setBindViewPlayRes();
	}
}

public void setmessaPlayStatus(boolean status)
{
	this.bPlay=status;
}

public boolean getmessaPlayStatus()
{
	return bPlay;
}

/**
 * A negative index is stored as 0.
 */
public void setIndexInCList(int newIndex)
{
	if(newIndex < 0)
		index = 0;
	else
		index = newIndex;
}

public int getIndexInCList()
{
	return index;
}

public char getmsgContentType()
{
	return ucContentType;
}

public void setmsgContentType(char msgType)
{
	ucContentType = msgType;
}

public void setmsgContent(String msgContent)
{
	Content = msgContent;	
}

/**
 * Outgoing text and voice show a label only on CMS_SEND_FAIL. Incoming voice shows one only on
 * CMS_NOT_READ. Any other content type leaves tx untouched.
 */
public void drawmsgStatus(TextView tx)
{
	if ((ucContentType == TextTo)||(ucContentType == VoiceTo))
	{
		switch (getmsgStatus())
		{
			case CMS_SEND_FAIL:
				tx.setText("发送失败");
				break;
			default:
				tx.setText("");
		}
	}
	else if(ucContentType == VoiceFrom)
	{
		switch (getmsgStatus())
		{
			case CMS_NOT_READ:
				tx.setText("未读");
				break;
			default:
				tx.setText("");
		}
	
	}
}

public String getmsgContent()
{
	return Content;
}

public long getmsgTime()
{
	return ulTime;
}

public String getmsgSender()
{
	return SenderName;
}
public short getmsgSessionType()
{
	return ucSessionType;
}
public void setmsgSessionType(short type)
{
	ucSessionType=type;
}

/**
 * msgTime is in seconds, so it is multiplied by 1000 for Date. For TimeTips items Content is
 * overwritten with the formatted date, so set the content type before the time. getYear() and
 * getMonth() are offsets, hence +1900 and +1.
 */
public void setmsgTime(long msgTime)
{
	ulTime = msgTime;
	if(CldMsgItem.TimeTips == getmsgContentType())
	{
		Date  time = new Date(ulTime * 1000);		
		Content = String.format("%d年%d月%d日     %s", time.getYear()+1900, time.getMonth()+1, time.getDate(),getDayofWeek(time.getDay()));				
	}
}

public void setmsgStatus(char status)
{
	ucStatus = status;
}

public char getmsgStatus()
{
	return ucStatus;
}

/**
 * Maps 0..6 to Sunday..Saturday. Any other value returns null.
 */
private String getDayofWeek(int day)
{
	String dayofWeek = null;
	
	switch(day)
	{
	case 0:
		dayofWeek = "星期日";break;
	case 1:
		dayofWeek = "星期一";break;
	case 2:
		dayofWeek = "星期二";break;
	case 3:
		dayofWeek = "星期三";break;
	case 4:
		dayofWeek = "星期四";break;
	case 5:
		dayofWeek = "星期五";break;
	case 6:
		dayofWeek = "星期六";break;
	}
	return dayofWeek;
}


@Override
public synchronized void onClick(View v)
{
	// Player idle: both of MainActivity's file players are stopped first, then this item takes the
	// shared player.
	if(!mediaPlayer.ispalying())
	{
			 MainActivity.mMainActivity.stopPlayFile(0);
		 	MainActivity.mMainActivity.stopPlayFile(1);	
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.playFile(getmsgContent());
	        // Only incoming voice bound to an adapter is marked read. The stored index goes to the
	        // chat screen or the group screen, depending on the adapter type.
	        if (null!=adapter && ucStatus!=CMS_READ_OK && ucContentType == VoiceFrom)	   
	        {
	           setmsgStatus(CMS_READ_OK);
	           if(adapter instanceof ChattingAdapter)
	        	   ChatActivity.mChatActivity.setMessageStatus(index,CMS_READ_OK);
	           else
	        	   GroupChat.mGroupChat.setMessageStatus(index,CMS_READ_OK);
	        }
			curPlay = this;
			bPlay=true;
			setBindViewPlayRes();
	}
	else
	{
		// Clicking the item that is playing stops it.
		if(bPlay && curPlay == this)
		{
		    mediaPlayer.stopPlay();
		    bPlay=false;
		    setBindViewPlayRes();
		}
		else
		{
			// Another item is playing: its icon is reset before this item takes over the player.
			curPlay.setmessaPlayStatus(false);
			curPlay.setBindViewPlayRes();
			
			mediaPlayer.setOnCompletionListener(this);	
			mediaPlayer.playFile(getmsgContent());
			if (null!=adapter && ucStatus!=CMS_READ_OK && ucContentType == VoiceFrom)	   
			{
				setmsgStatus(CMS_READ_OK);
				if(adapter instanceof ChattingAdapter)
					ChatActivity.mChatActivity.setMessageStatus(index,CMS_READ_OK);
		       else
		    	 GroupChat.mGroupChat.setMessageStatus(index,CMS_READ_OK);
			}
			curPlay = this;
			bPlay=true;
			setBindViewPlayRes();
		}
	}
	
}
/**
 * The completion listener is whichever item last started playback, so only that item's icon is
 * reset.
 */
@Override
public synchronized void onCompletion(MediaPlayer mp) 
{
	MainActivity.mMainActivity.setMediaPlayState();
	bPlay=false;
	setBindViewPlayRes();
	
}	
}
