/*
 * Serializable record of one system message. The converter fills it through the setters, and
 * readers take the text, picture link, times, read mark and type codes through the getters. Every
 * value is stored exactly as given, with no checking or conversion, so null text and zero times
 * pass through unchanged.
 */
package com.belbetra.navicm.kyun;

import java.io.Serializable;

/**
 * One system message: text, picture and road name, with the fields every message has.
 * ConvertMessageFormat fills it from a server message of create type 1.
 */
public class CldSystemMsg implements Serializable {
	/**
	 * Fixed at 1, so a stored message stays readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String wherecomfrom;
	private long messageId;
	private int readMark;
	private long createtime;
	/**
	 * downloadTime and createtime are two separate longs set by their own setters; neither is
	 * computed from the other.
	 */
	private long downloadTime;
	private String hyperlink;
	private long createuserid;
	/**
	 * poptype, msgType, module, createType and receiveObject are raw int codes kept as given. The
	 * converter chooses this class for create type 1, and the value passed to setCreateType is
	 * what getCreateType later returns.
	 */
	private int poptype;
	private int msgType;
	private int module;
	private int createType;
	private int receiveObject;
	/**
	 * content, imageurl and roadname keep whatever their setters receive, null included.
	 */
	private String content;
	private String imageurl;
	private String roadname;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWherecomfrom() {
		return wherecomfrom;
	}

	public void setWherecomfrom(String wherecomfrom) {
		this.wherecomfrom = wherecomfrom;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public int getReadMark() {
		return readMark;
	}

	public void setReadMark(int readMark) {
		this.readMark = readMark;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public void setCreateuserid(long createuserid) {
		this.createuserid = createuserid;
	}

	public int getPoptype() {
		return poptype;
	}

	public void setPoptype(int poptype) {
		this.poptype = poptype;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getCreateType() {
		return createType;
	}

	public void setCreateType(int createType) {
		this.createType = createType;
	}

	public int getReceiveObject() {
		return receiveObject;
	}

	public void setReceiveObject(int receiveObject) {
		this.receiveObject = receiveObject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setRoadname(String roadname) {
		this.roadname = roadname;
	}
}
