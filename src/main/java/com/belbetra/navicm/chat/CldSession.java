/*
 * Holds the state of one chat conversation: its id, type and name, unread counters, last chat time
 * and a count of first-message tips. The total unread count is kept equal to the text count plus
 * the voice count by the two unread setters; clearUnreadMsgNum zeroes all three.
 */
package com.belbetra.navicm.chat;

import java.util.Date;

public class CldSession {
	short ucType;
	long ulID; 
	String Name; 
	public long lTotalMsgNum;//消息总数
	long lNewTextMsgNum;//新消息数（文本）
	long lNewVoiceMsgNum;//新消息数（语音）
	long lNewMsgNum;//未读消息数
	long ulLastChatTime;//最后活跃时间
	int ulTimeMsgNum;//第一条消息提醒（离线）
	long distant;//跟中心距离
	boolean bOnLine;//是否在线
	int ucR3;
	
	public CldSession(){
	}
	
	public long getUlLastChatTime() {
		return ulLastChatTime;
	}

	public void setUlLastChatTime(long ulLastChatTime) {
		this.ulLastChatTime = ulLastChatTime;
	}

	public CldSession(long sessionId,short sessiontype,String sessionname){
		ulID = sessionId;
		ucType = sessiontype;
		Name = sessionname;
	}
	
	public String getName(){
		return Name;
	}
	
	
	
	public void clearUnreadMsgNum(){
		lNewMsgNum = 0;
		lNewTextMsgNum =0;
		lNewVoiceMsgNum = 0;
	}
	
	public void setUnreadTextMsgNum(long lNewTextMsgNum) {
		// Negative input is clamped to 0 before the total is recomputed. For example, -3 with 2
		// voice messages gives text 0 and a total of 2.
		this.lNewTextMsgNum = lNewTextMsgNum < 0 ? 0 : lNewTextMsgNum ;
		this.lNewMsgNum = this.lNewTextMsgNum + lNewVoiceMsgNum;
	}

	public void setUnreadVoiceMsgNum(long lNewVoiceMsgNum) {
		this.lNewVoiceMsgNum = lNewVoiceMsgNum < 0 ? 0 : lNewVoiceMsgNum;
		this.lNewMsgNum = lNewTextMsgNum + this.lNewVoiceMsgNum;
	}

	public long getUnreadMsgNum(){
		return lNewMsgNum;
	}
	
	public void addFirstMsgTips(int ulFirstMsgTips){
		// Adjusted by a delta, with no clamping, so decFirstMsgTips can push it below zero.
		ulTimeMsgNum += ulFirstMsgTips;
	}
	
	public void decFirstMsgTips(int ulFirstMsgTips){
		ulTimeMsgNum -= ulFirstMsgTips;
	}
	
	public long getUnreadVoiceMsgNum(){
		return lNewVoiceMsgNum;
	}

	public long getLastChatingTimeLongtype(){
		return ulLastChatTime;
	}
	
	public Date getLastChatingTimeDatetype(){
		// Treats ulLastChatTime as milliseconds since the epoch, as Date(long) does.
		return new Date(ulLastChatTime);
	}
	
	public long setLastChatingTime(long ltime){
		ulLastChatTime = ltime;
		return ltime;
	}
	
	public void setChatingName(String chatingName){
		Name = chatingName;
	}
	
	public long getUnreadTextMsgNum() {
		return lNewTextMsgNum;
	}
	
	public long getDistant(){
		return distant;
	}
	
	public long getChatingUID(){
		return ulID;
	}
	
	public short getChatingType(){
		return ucType;
	}

}
