/*
 * Holds one K message as the older layer sees it. It has header fields such as id, type, title,
 * sender and times, plus four content slots: a shared place, a shared route, a one-key call and an
 * operation message. String fields start as empty strings and the slots start as null. Nothing
 * here ties a slot to msgType, so a reader null-checks the slot it uses. CldSysMessage is a
 * separate system message that can be serialized and written out as json.
 */
package com.belbetra.ols.sap.bean;

import com.belbetra.gson.Gson;

import java.io.Serializable;

/** The older layer's K message: what it is, who sent it, and its poi, route or call content. */
public class CldSapKMParm {
	private long messageId;
	private int msgType;
	private int createType;
	/**
	 * String fields start as "", so their getters return "" rather than null unless a setter is
	 * given null.
	 */
	private String title = "";
	private int module;
	private int receiveObject;
	private int status;
	/**
	 * Kept as a long value, as is createuserid, while createtime is kept as text.
	 */
	private long downloadTime;
	private String createuser = "";
	private long createuserid;
	private String createtime = "";
	private int poptype;
	private String hyperlink = "";
	private String imageurl = "";
	private String roadname = "";
	private String apptype = "";
	private String navigationMode = "";
	/**
	 * All four content slots start as null and are only filled through their setters.
	 */
	private SharePoiParm poiMsg;
	private ShareRouteParm routeMsg;
	private ShareAKeyCallParm aKeyCallMsg;
	private ShareOperateParm operateMsg;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getCreateType() {
		return createType;
	}

	public void setCreateType(int createType) {
		this.createType = createType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getReceiveObject() {
		return receiveObject;
	}

	public void setReceiveObject(int receiveObject) {
		this.receiveObject = receiveObject;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

	public long getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(long createuserid) {
		this.createuserid = createuserid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getPoptype() {
		return poptype;
	}

	public void setPoptype(int poptype) {
		this.poptype = poptype;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getRoadname() {
		return roadname;
	}

	public void setRoadname(String roadname) {
		this.roadname = roadname;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getNavigationMode() {
		return navigationMode;
	}

	public void setNavigationMode(String navigationMode) {
		this.navigationMode = navigationMode;
	}

	public SharePoiParm getPoiMsg() {
		return poiMsg;
	}

	public void setPoiMsg(SharePoiParm poiMsg) {
		this.poiMsg = poiMsg;
	}

	public ShareRouteParm getRouteMsg() {
		return routeMsg;
	}

	public void setRouteMsg(ShareRouteParm routeMsg) {
		this.routeMsg = routeMsg;
	}

	/**
	 * The accessors keep the lowercase a, so JavaBeans-style tools derive the property name
	 * aKeyCallMsg from them; renaming them changes that name.
	 */
	public ShareAKeyCallParm getaKeyCallMsg() {
		return aKeyCallMsg;
	}

	public void setaKeyCallMsg(ShareAKeyCallParm aKeyCallMsg) {
		this.aKeyCallMsg = aKeyCallMsg;
	}

	public ShareOperateParm getOperateMsg() {
		return operateMsg;
	}

	public void setOperateMsg(ShareOperateParm operateMsg) {
		this.operateMsg = operateMsg;
	}

	/** 分享的地点 */
	public static class SharePoiParm {
		private String name = "";
		private String poi = "";
		private long kuid;

		/**
		 * Has no setters, so name, poi and kuid stay as given here.
		 */
		public SharePoiParm(String name, String poi, long kuid) {
			this.name = name;
			this.poi = poi;
			this.kuid = kuid;
		}

		public String getName() {
			return name;
		}

		public String getPoi() {
			return poi;
		}

		public long getKuid() {
			return kuid;
		}
	}

	/** 分享的路线: start, end, passed and avoided points as text. */
	public static class ShareRouteParm {
		/**
		 * Route points are kept as text; conditionCode, avoidCondition and type are plain ints
		 * whose meaning this class does not check.
		 */
		private String name = "";
		private String start = "";
		private String end = "";
		private String routePoint = "";
		private String avoidPoint = "";
		private int conditionCode;
		private int avoidCondition;
		private int forbidCondition;
		private int type;
		private String mapVer = "";
		private long kuid;

		/**
		 * The values are stored exactly as given; there are no setters, so this is the only place
		 * they can be set in this class.
		 */
		public ShareRouteParm(String name, String start, String end, String routePoint, String avoidPoint,
				int conditionCode, int avoidCondition, int type, String mapVer, long kuid) {
			this.name = name;
			this.start = start;
			this.end = end;
			this.routePoint = routePoint;
			this.avoidPoint = avoidPoint;
			this.conditionCode = conditionCode;
			this.avoidCondition = avoidCondition;
			this.type = type;
			this.mapVer = mapVer;
			this.kuid = kuid;
		}

		public String getName() {
			return name;
		}

		public String getStart() {
			return start;
		}

		public String getEnd() {
			return end;
		}

		public String getRoutePoint() {
			return routePoint;
		}

		public String getAvoidPoint() {
			return avoidPoint;
		}

		public int getConditionCode() {
			return conditionCode;
		}

		public int getAvoidCondition() {
			return avoidCondition;
		}

		public int getForbidCondition() {
			return forbidCondition;
		}

		public int getType() {
			return type;
		}

		public String getMapVer() {
			return mapVer;
		}

		public long getKuid() {
			return kuid;
		}
	}

	/** 运营消息 */
	public static class ShareOperateParm {
		/**
		 * Unlike the other content beans, this one has setters and no constructor with arguments,
		 * so it is filled field by field.
		 */
		private String content = "";
		private String url = "";

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/** 一键通: the destination sent to the device and how to drive there. */
	public static class ShareAKeyCallParm {
		/**
		 * Starts as an empty point, so a newly created bean's getEndPoint is not null.
		 */
		private AKeyCallPoint endPoint = new AKeyCallPoint();
		private String navigationMode = "";

		public AKeyCallPoint getEndPoint() {
			return endPoint;
		}

		public String getNavigationMode() {
			return navigationMode;
		}

		/**
		 * Longitude and latitude are kept as text, not numbers, so a reader parses them itself.
		 */
		public static class AKeyCallPoint {
			private String name = "";
			private String longitude = "";
			private String latitude = "";

			public String getName() {
				return name;
			}

			public String getLongitude() {
				return longitude;
			}

			public String getLatitude() {
				return latitude;
			}
		}
	}

	/** 系统消息 */
	public static class CldSysMessage implements Serializable {
		/**
		 * Fixed explicitly, so adding or removing fields does not by itself break reading older
		 * serialized copies.
		 */
		private static final long serialVersionUID = 1L;
		private long messageId;
		private int msgType;
		private String title = "";
		private String content = "";
		private String hyperlink = "";
		private String imageurl = "";
		private long downloadTime;
		/**
		 * Kept as a plain int; this class attaches no meaning to its values.
		 */
		private int readMark;

		public long getMessageId() {
			return messageId;
		}

		public void setMessageId(long messageId) {
			this.messageId = messageId;
		}

		public int getMsgType() {
			return msgType;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getHyperlink() {
			return hyperlink;
		}

		public void setHyperlink(String hyperlink) {
			this.hyperlink = hyperlink;
		}

		public String getImageurl() {
			return imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		public long getDownloadTime() {
			return downloadTime;
		}

		public void setDownloadTime(long downloadTime) {
			this.downloadTime = downloadTime;
		}

		public int getReadMark() {
			return readMark;
		}

		public void setReadMark(int readMark) {
			this.readMark = readMark;
		}

		/** The message as json, as CldBllKMessage.convertMsg reads it back. */
		public String getStrJson() {
			// Builds a new Gson on each call. Gson skips static fields, so serialVersionUID is
			// left out of the json. Every instance field is written, including the strings that
			// are still "".
			return new Gson().toJson(this);
		}
	}
}
