/*
 * Carries one traffic event in two string sets: eventDesc fields fill a short route-event summary
 * and eventDetail fields fill a detail view, next to numeric type, reason, source, level, id and
 * start and end crossing-point coordinates. Most strings default to empty, but eventDes stays null
 * until set. All access goes through plain getters and setters with no validation or cross-field
 * checks.
 */
package com.belbetra.navicm.entity;

import java.io.Serializable;

public class CldEventDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * No constants for these codes exist here; a bean whose setters were never called reports 0
	 * for type, reason, source and level.
	 */
	private int eventType;// 事件类型
	private int eventReason;// 事件原因
	private int eventSource;// 事件来源
	private String eventDescRoadDesc = "";// 路线事件摘要描述-道路名
	private String eventDescDistDesc = "";// 路线事件摘要描述-距离拥堵
	private String eventDescStartDesc = "";// 路线事件摘要描述-起始位置
	private String eventDescEndDesc = "";// 路线事件摘要描述-终点位置
	/**
	 * Kept as an int, while the top-level distance field is a long; the two are set separately and
	 * never compared.
	 */
	private int eventDescDistance = 0;// 路线事件摘要描述-事件距离
	private int eventLevel;// 事件级别
	/**
	 * Zero means no id was set, because nothing in the class assigns one.
	 */
	private long eventId = 0;// 事件的唯一ID
	private String eventDes;// 事件简要描述
	/**
	 * Stored as long; the class fixes no unit or projection for these coordinates.
	 */
	private long startPointX = 0;// 事件起始越过点坐标X
	private long startPointY = 0;// 事件起始越过点坐标Y
	private long endPointX = 0;// 事件结束越过点坐标X
	private long endPointY = 0;// 事件结束越过点坐标Y
	/**
	 * Independent of eventDescDistance and eventDetailDistance; none of the three is computed from
	 * another.
	 */
	private long distance = 0;

	/**
	 * Stays 0 until set; the class attaches no meaning to particular values.
	 */
	private int property = 0;//用以判断返回参数的类型 道路,mPOI...;

	/**
	 * These detail strings parallel the summary strings above; setting one set does not fill the
	 * other.
	 */
	private String eventDetailStartDesc = "";// 起始位置
	private String eventDetailEndDesc = "";// 终点位置
	private String eventDetailRoadDesc = "";// 道路名称
	private String eventDetailDistDesc = "";// 拥堵级别
	private String eventDetailEventDesc = "";// 事件详情
	private String eventDetailUserDesc = "";// 事件详情发表评论(UserDesc)
	private String eventDetailUserName = "";// 事件详情发表TMC事件的用户姓名(UserDesc)

	/**
	 * Int distance for the detail view, default 0, separate from the summary distance.
	 */
	private int eventDetailDistance = 0;
	/**
	 * Left at 0 until set; toString prints the raw number without formatting.
	 */
	private long eventDetailEventTime;

	/**
	 * Null until set, and both the getter and the setter pass the array reference through, so a
	 * caller that later edits its array changes what this bean holds.
	 */
	private byte[] roadBytes = null;
	/**
	 * Defaults to empty; only its getter reads it.
	 */
	private String rcDesc = "";

	public String getEventDetailUserName() {
		return eventDetailUserName;
	}

	public void setEventDetailUserName(String eventDetailUserName) {
		this.eventDetailUserName = eventDetailUserName;
	}

	public int getProperty() {
		return property;
	}

	public void setProperty(int property) {
		this.property = property;
	}

	public String getRcDesc() {
		return rcDesc;
	}

	public void setRcDesc(String rcDesc) {
		this.rcDesc = rcDesc;
	}

	public byte[] getRoadBytes() {
		return roadBytes;
	}

	public void setRoadBytes(byte[] roadBytes) {
		this.roadBytes = roadBytes;
	}

	public String getEventDetailUserDesc() {
		return eventDetailUserDesc;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public void setEventDetailUserDesc(String eventDetailUserDesc) {
		this.eventDetailUserDesc = eventDetailUserDesc;
	}

	public long getEventDetailEventTime() {
		return eventDetailEventTime;
	}

	public void setEventDetailEventTime(long eventDetailEventTime) {
		this.eventDetailEventTime = eventDetailEventTime;
	}

	public String getEventDescStartDesc() {
		return eventDescStartDesc;
	}

	public void setEventDescStartDesc(String eventDescStartDesc) {
		this.eventDescStartDesc = eventDescStartDesc;
	}

	public String getEventDescEndDesc() {
		return eventDescEndDesc;
	}

	public void setEventDescEndDesc(String eventDescEndDesc) {
		this.eventDescEndDesc = eventDescEndDesc;
	}

	public int getEventDescDistance() {
		return eventDescDistance;
	}

	public void setEventDescDistance(int eventDescDistance) {
		this.eventDescDistance = eventDescDistance;
	}

	public String getEventDescRoadDesc() {
		return eventDescRoadDesc;
	}

	public void setEventDescRoadDesc(String eventDescRoadDesc) {
		this.eventDescRoadDesc = eventDescRoadDesc;
	}

	public String getEventDescDistDesc() {
		return eventDescDistDesc;
	}

	public void setEventDescDistDesc(String eventDescDistDesc) {
		this.eventDescDistDesc = eventDescDistDesc;
	}

	public int getEventSource() {
		return eventSource;
	}

	public void setEventSource(int eventSource) {
		this.eventSource = eventSource;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getEventReason() {
		return eventReason;
	}

	public void setEventReason(int eventReason) {
		this.eventReason = eventReason;
	}

	public String getEventDes() {
		return eventDes;
	}

	public void setEventDes(String eventDes) {
		this.eventDes = eventDes;
	}

	public long getStartPointX() {
		return startPointX;
	}

	public void setStartPointX(long startPointX) {
		this.startPointX = startPointX;
	}

	public long getStartPointY() {
		return startPointY;
	}

	public void setStartPointY(long startPointY) {
		this.startPointY = startPointY;
	}

	public long getEndPointX() {
		return endPointX;
	}

	public void setEndPointX(long endPointX) {
		this.endPointX = endPointX;
	}

	public long getEndPointY() {
		return endPointY;
	}

	public void setEndPointY(long endPointY) {
		this.endPointY = endPointY;
	}

	public String getEventDetailStartDesc() {
		return eventDetailStartDesc;
	}

	public void setEventDetailStartDesc(String eventDetailStartDesc) {
		this.eventDetailStartDesc = eventDetailStartDesc;
	}

	public String getEventDetailEndDesc() {
		return eventDetailEndDesc;
	}

	public void setEventDetailEndDesc(String eventDetailEndDesc) {
		this.eventDetailEndDesc = eventDetailEndDesc;
	}

	public String getEventDetailRoadDesc() {
		return eventDetailRoadDesc;
	}

	public void setEventDetailRoadDesc(String eventDetailRoadDesc) {
		this.eventDetailRoadDesc = eventDetailRoadDesc;
	}

	public String getEventDetailDistDesc() {
		return eventDetailDistDesc;
	}

	public void setEventDetailDistDesc(String eventDetailDistDesc) {
		this.eventDetailDistDesc = eventDetailDistDesc;
	}

	public String getEventDetailEventDesc() {
		return eventDetailEventDesc;
	}

	public void setEventDetailEventDesc(String eventDetailEventDesc) {
		this.eventDetailEventDesc = eventDetailEventDesc;
	}

	public int getEventDetailDistance() {
		return eventDetailDistance;
	}

	public void setEventDetailDistance(int eventDetailDistance) {
		this.eventDetailDistance = eventDetailDistance;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public int getEventLevel() {
		return eventLevel;
	}

	public void setEventLevel(int eventLevel) {
		this.eventLevel = eventLevel;
	}

	@Override
	public String toString() {
		// Builds a bracketed name=value list by string concatenation, so a null eventDes prints as
		// the text null. It leaves out distance, property, eventDetailUserName, roadBytes and
		// rcDesc, so two beans that differ only in those fields print the same.
		return "CldEventDetailBean [eventType=" + eventType + ", eventReason="
				+ eventReason + ", eventSource=" + eventSource
				+ ", eventDescRoadDesc=" + eventDescRoadDesc
				+ ", eventDescDistDesc=" + eventDescDistDesc
				+ ", eventDescStartDesc=" + eventDescStartDesc
				+ ", eventDescEndDesc=" + eventDescEndDesc
				+ ", eventDescDistance=" + eventDescDistance + ", eventLevel="
				+ eventLevel + ", eventId=" + eventId + ", eventDes="
				+ eventDes + ", startPointX=" + startPointX + ", startPointY="
				+ startPointY + ", endPointX=" + endPointX + ", endPointY="
				+ endPointY + ", eventDetailStartDesc=" + eventDetailStartDesc
				+ ", eventDetailEndDesc=" + eventDetailEndDesc
				+ ", eventDetailRoadDesc=" + eventDetailRoadDesc
				+ ", eventDetailDistDesc=" + eventDetailDistDesc
				+ ", eventDetailEventDesc=" + eventDetailEventDesc
				+ ", eventDetailDistance=" + eventDetailDistance
				+ ", eventDetailEventTime=" + eventDetailEventTime
				+ ", eventDetailUserDesc=" + eventDetailUserDesc + "]";
	}
	
	

}
