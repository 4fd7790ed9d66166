package com.cynolor.chat;

import java.util.Date;

/**
 * Summary of one conversation: its peer, its last chat time and its unread counts.
 */
public class CldSession {

    public long getUlLastChatTime() {
		return ulLastChatTime;
	}


	public void setUlLastChatTime(long ulLastChatTime) {
		this.ulLastChatTime = ulLastChatTime;
	}

	public CldSession(long sessionId, short sessionType, String Name1)
    {
    	ulID =sessionId;
    	ucType = sessionType;
    	Name = Name1;
    }

    String Name;
    long ulID;
    long ulLastChatTime;
    public long lTotalMsgNum;
    long lNewMsgNum;
    long lNewTextMsgNum;
    long lNewVoiceMsgNum;
    long distant;
    int ulTimeMsgNum;
    int ucR3;
    boolean bOnLine;
    short ucType;
    
    
    public CldSession()
    {
    	
    }
   
    public String getName()
    {
    	return Name;
    }


    public void clearUnreadMsgNum()
    {
	    lNewMsgNum = 0;
	    lNewTextMsgNum = 0;
	    lNewVoiceMsgNum = 0;
    }

	/**
	 * Negative counts are stored as 0. lNewMsgNum always equals text plus voice, for example text
	 * 3 and voice 2 give 5.
	 */
	public void setUnreadTextMsgNum(long unreadNum)
	{
		lNewTextMsgNum  = ((unreadNum<0)?0:unreadNum);
		lNewMsgNum  = lNewTextMsgNum+lNewVoiceMsgNum;
	}

	public void setUnreadVoiceMsgNum(long unreadNum)
	{
		lNewVoiceMsgNum  = ((unreadNum<0)?0:unreadNum);
		lNewMsgNum  = lNewTextMsgNum+lNewVoiceMsgNum;
	}

	public long getUnreadMsgNum()
	{
		return lNewMsgNum;
	}

	public void addFirstMsgTips(int msgTips)
	{
		ulTimeMsgNum += msgTips;
	}

	/**
	 * Not bounded, so ulTimeMsgNum can go negative.
	 */
	public void decFirstMsgTips(int msgTips)
	{
		ulTimeMsgNum -= msgTips;
	}

	public long getUnreadVoiceMsgNum()
	{
		return lNewVoiceMsgNum;
	}

	public long getLastChatingTimeLongtype()
	{
		return ulLastChatTime ;
	}

    /**
     * Passes ulLastChatTime to Date unchanged, so the value is read as milliseconds.
     */
    public Date getLastChatingTimeDatetype()
    {
    	 return  new Date(ulLastChatTime);
    }
	/**
	 * Returns the value just stored.
	 */
	public long setLastChatingTime (long time)
	{
		return ulLastChatTime = time;
	}
	public void setChatingName(String chatingName)
	{
    	Name = chatingName;
    }
    public long getUnreadTextMsgNum()
    {
    	return lNewTextMsgNum;
	}
	public long getDistant()
	{
		return distant;
	}
	public long getChatingUID()
	{
		return ulID;
	}

    public short getChatingType()
    {
    	return ucType;
    }
}
