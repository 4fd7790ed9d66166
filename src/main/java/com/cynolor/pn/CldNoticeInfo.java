/*
 * Plain data holder for one notice; CldNotice.HandleNotice logs its fields and passes it on for
 * display.
 */
package com.cynolor.pn;

public class CldNoticeInfo 
{
	public long smsid;
	public long eventid;
	public long ulX;
	public long ulY;
	public long dttime;
	public String strTitle;
	public String strSender;
	public String strUrl;
	public short smstype;
	public short action;
	public String strMsgContent;

}
