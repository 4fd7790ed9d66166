package com.belbetra.navicm.chat;

import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetra.navicm.appframe.NaviAppUtil;

public class CldKUserInfor {

	long ulUserID; //用户UID
	String Name;//用户昵称
	char ucSex; //性别
	char ucGroupType;//分组标签
	char ucPrivacyType;//隐私分组标签
	char ucIsOnLine;//是否在线,目前此值通过位置状态来确定，详细请看对应函数
	char ucIconIdx;//头像信息idx
	char ucDistrub;//是否勿打扰
	char ucCreditLine;//信誉值
	char ucLevel;//等级
	long ulRegisterTime;//注册时间
	long ulCharmValue;//魅力值
	float distant;//用户距离中心信息
	PointF userPositon;
	String addrString;
	
	public CldKUserInfor(){
		
	}
	
	public CldKUserInfor(long uid,String name){
		ulUserID = uid;
		Name = name;
	}
	
	public CldKUserInfor(long ulUserID, String name, char ucSex,
			char ucGroupType, char ucPrivacyType, char ucIsOnLine,
			char ucIconIdx, char ucDistrub, char ucCreditLine, char ucLevel,
			long ulRegisterTime, long ulCharmValue, long distant,String addrString) {
		super();
		this.ulUserID = ulUserID;
		Name = name;
		this.ucSex = ucSex;
		this.ucGroupType = ucGroupType;
		this.ucPrivacyType = ucPrivacyType;
		this.ucIsOnLine = ucIsOnLine;
		this.ucIconIdx = ucIconIdx;
		this.ucDistrub = ucDistrub;
		this.ucCreditLine = ucCreditLine;
		this.ucLevel = ucLevel;
		this.ulRegisterTime = ulRegisterTime;
		this.ulCharmValue = ulCharmValue;
		this.distant = distant;
		this.addrString = addrString;
	}
	
	
	public void setUserID(long UID){
		ulUserID = UID;
	}
	
	public void setUserName(String usrName){
		Name = usrName;
	}
	
	public void setUserSex(char sex){
		ucSex = sex;
	}
	
	public void setUserGroupType(char groupType){
		ucGroupType = groupType;
	}
	
	public void setUserPrivacyType(char privacyType){
		ucPrivacyType = privacyType;
	}
	
	public void setUserIsOnLine(char linked){
		ucIsOnLine = linked;
	}
	
	public void setUserDisToCenter(float distant){
		this.distant = distant;
	}
	
	public void setUserIconIdx(char iconIdx){
		ucIconIdx = iconIdx;
	}
	
	public void setUserDistrub(char distrub){
		ucDistrub = distrub;
	}
	
	public void setUserCreditLine(char creditLine){
		ucCreditLine = creditLine;
	}
	
	public void setUserLevel(char level){
		ucLevel = level;
	}
	
	public void setUserRegisterTime(char registerTime){
		ulRegisterTime = registerTime;
	}
	
	public void setUserCharmValue(char charmValue){
		ulCharmValue = charmValue;
	}
	
	public void setUserPosition(long positionX,long positionY){
		if (null == userPositon){
			userPositon = new PointF(positionX, positionY);
		}
		else{
			userPositon.x = positionX;
			userPositon.y = positionY;
		}
	}
	
	public void setUserAddStr(String address){
		this.addrString = address;
	}
	
	public long getUserID(){
		return ulUserID;
	}
	
	public String getUserName(){
		return Name;
	}
	
	public char getUserSex(){
		return ucSex;
	}
	
	public char getUserGroupType(){
		return ucGroupType;
	}
	
	public char getUserPrivacyType(){
		return ucPrivacyType;
	}
	
	public char getUserIsOnLine(){
		return ucIsOnLine;
	}
	
	public float getUserDisToCenter(){
		return distant;
	}
	
	public char getUserIconIdx(){
		return ucIconIdx;
	}
	
	public char getUserDistrub(){
		return ucDistrub;
	}
	
	public char getUserCreditLine(){
		return ucCreditLine;
	}
	
	public char getUserLevel(){
		return ucLevel;
	}
	
	public long getUserRegisterTime(){
		return ulRegisterTime;
	}
	
	public long getUserCharmValue(){
		return ulCharmValue;
	}
	
	public PointF getUserPosition(){
		return userPositon;
	}
	
	public String getUserAddStr(){
		return addrString;
	}
	
	public void drawUserDistantInfo(TextView tview){
		float distant = getUserDisToCenter();
		tview.setVisibility(View.VISIBLE);
		
        // 状态1和4时有位置信息，显示距离
        if (('\u0001' == ucIsOnLine) || ('\u0004' == ucIsOnLine)){
        	tview.setText(NaviAppUtil.meterDisToString((int)distant, true));
        }
        else{
        	tview.setText("无位置信息");
        }
	}
	
	public void drawUserHeadInfo(ImageView iview){
		int resID = 0;
		iview.setImageResource(resID);
	}
}
