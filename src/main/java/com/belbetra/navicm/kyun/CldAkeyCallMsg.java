/*
 * Serializable record of one one-key-call message. The converter fills it through the setters, and
 * readers take the id, origin, read mark, end point and navigation mode through the getters. It
 * keeps the shared message fields beside a destination whose coordinates are doubles, unlike the
 * long coordinates of CldPosition.Position.
 */
package com.belbetra.navicm.kyun;

import java.io.Serializable;

/**
 * One one-key-call message: the destination sent by the call centre, with the fields every
 * message has. ConvertMessageFormat fills it from a server message of type 15.
 */
public class CldAkeyCallMsg implements Serializable {
	/**
	 * Fixed at 1, so a stored message stays readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String wherecomfrom;
	/**
	 * A long, so message ids beyond the int range are kept whole.
	 */
	private long messageId;
	private int readMark;
	private long createtime;
	private String hyperlink;
	private long createuserid;
	private int apptype;
	private int poptype;
	private int msgType;
	private int module;
	private int createType;
	private int receiveObject;
	/**
	 * Stays null until setEndPoint is called, so callers of getEndPoint must allow for a message
	 * built without a destination.
	 */
	private CldPosition.AKeyCallPositon endPoint;
	/**
	 * Set independently of createtime; neither value is derived from the other here.
	 */
	private long savetime;
	private int navigationMode;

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

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public void setCreateuserid(long createuserid) {
		this.createuserid = createuserid;
	}

	public void setApptype(int apptype) {
		this.apptype = apptype;
	}

	public void setPoptype(int poptype) {
		this.poptype = poptype;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public void setCreateType(int createType) {
		this.createType = createType;
	}

	public void setReceiveObject(int receiveObject) {
		this.receiveObject = receiveObject;
	}

	public CldPosition.AKeyCallPositon getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(CldPosition.AKeyCallPositon endPoint) {
		this.endPoint = endPoint;
	}

	public void setSavetime(long savetime) {
		this.savetime = savetime;
	}

	public int getNavigationMode() {
		return navigationMode;
	}
}
