/*
 * Plain data holder for one server message: header fields describe the sender, time and state, and
 * the content sits in one of four nested holders for a point, a route, a one-key-call or a system
 * text. Values are stored exactly as given, with no parsing, range checks or defaults beyond
 * Java's zero and null. Any meaning of the int codes and text formats is kept by the code that
 * fills and reads these objects. Nothing in this class ties msgType to which holder is set.
 */
package com.belbetra.navicm.sap.bean;

/**
 * One message of the message server: who sent it and when, its state, and its content as a
 * shared point, a shared route, a one-key-call destination or a system (operate) text.
 */
public class CldSapKMParm {
	/**
	 * Message key as a long; it is 0 until setMessageId is called.
	 */
	private long messageId;
	private String title;
	private String createuser;
	private long createuserid;
	/**
	 * Creation time is kept as text exactly as received; no date parsing or format check happens
	 * here.
	 */
	private String createtime;
	private String hyperlink;
	private int poptype;
	private String imageurl;
	private String roadname;
	/**
	 * Stored as a raw long; the class attaches no unit and does no conversion.
	 */
	private long downloadTime;
	/**
	 * status, createType, receiveObject, apptype and msgType are plain int codes copied as given,
	 * and read 0 when never set.
	 */
	private int status;
	private int createType;
	private int receiveObject;
	private int apptype;
	private int msgType;
	/**
	 * The four content holders are independent references, each null until its own setter runs, so
	 * a reader must null-check whichever one it uses.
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

	public void setTitle(String title) {
		this.title = title;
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

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public void setPoptype(int poptype) {
		this.poptype = poptype;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setRoadname(String roadname) {
		this.roadname = roadname;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreateType(int createType) {
		this.createType = createType;
	}

	public void setReceiveObject(int receiveObject) {
		this.receiveObject = receiveObject;
	}

	public int getApptype() {
		return apptype;
	}

	public void setApptype(int apptype) {
		this.apptype = apptype;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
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

	public void setaKeyCallMsg(ShareAKeyCallParm aKeyCallMsg) {
		this.aKeyCallMsg = aKeyCallMsg;
	}

	public void setOperateMsg(ShareOperateParm operateMsg) {
		this.operateMsg = operateMsg;
	}

	/** A shared point: "x,y" and its name, and the group it goes to. */
	public static class SharePoiParm {
		/**
		 * The coordinates stay in one string, so splitting them into x and y is left to callers,
		 * and a null or malformed value passes through unchanged.
		 */
		private String poi;
		private String name;
		private String target;

		public String getPoi() {
			return poi;
		}

		public void setPoi(String poi) {
			this.poi = poi;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTarget() {
			return target;
		}
	}

	/** A shared route: its points as "x,y" text ("x,y;x,y" for several), conditions and name. */
	public static class ShareRouteParm {
		private String start;
		private String end;
		private String routePoint;
		private String avoidPoint;
		/**
		 * conditionCode, aviodCondition and forbidCondition are plain ints kept without any range
		 * check.
		 */
		private int conditionCode;
		private int aviodCondition;
		private int forbidCondition;
		private String name;
		/**
		 * The map version is text and is neither compared nor validated here.
		 */
		private String mapVer;
		private String target;

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public String getRoutePoint() {
			return routePoint;
		}

		public void setRoutePoint(String routePoint) {
			this.routePoint = routePoint;
		}

		public String getAvoidPoint() {
			return avoidPoint;
		}

		public void setAvoidPoint(String avoidPoint) {
			this.avoidPoint = avoidPoint;
		}

		public int getConditionCode() {
			return conditionCode;
		}

		public void setConditionCode(int conditionCode) {
			this.conditionCode = conditionCode;
		}

		public int getAviodCondition() {
			return aviodCondition;
		}

		public void setAviodCondition(int aviodCondition) {
			this.aviodCondition = aviodCondition;
		}

		public int getForbidCondition() {
			return forbidCondition;
		}

		public void setForbidCondition(int forbidCondition) {
			this.forbidCondition = forbidCondition;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMapVer() {
			return mapVer;
		}

		public void setMapVer(String mapVer) {
			this.mapVer = mapVer;
		}

		public String getTarget() {
			return target;
		}
	}

	/** A one-key-call message: the action and the points the call centre sent. */
	public static class ShareAKeyCallParm {
		private String action;
		/**
		 * Each point is a separate AKeyCallPoint object and stays null until its setter runs.
		 */
		private AKeyCallPoint startPoint;
		private AKeyCallPoint endPoint;
		private AKeyCallPoint routePoint;
		private AKeyCallPoint avoidPoint;
		private String navigationMode;
		private String proxy_Id;

		public void setAction(String action) {
			this.action = action;
		}

		public void setStartPoint(AKeyCallPoint startPoint) {
			this.startPoint = startPoint;
		}

		public void setEndPoint(AKeyCallPoint endPoint) {
			this.endPoint = endPoint;
		}

		public void setRoutePoint(AKeyCallPoint routePoint) {
			this.routePoint = routePoint;
		}

		public void setAvoidPoint(AKeyCallPoint avoidPoint) {
			this.avoidPoint = avoidPoint;
		}

		public void setNavigationMode(String navigationMode) {
			this.navigationMode = navigationMode;
		}

		public void setProxy_Id(String proxy_Id) {
			this.proxy_Id = proxy_Id;
		}

		/** A point of a one-key-call message, with its name, longitude and latitude. */
		public static class AKeyCallPoint {
			private String name;
			/**
			 * Longitude and latitude stay as strings, so conversion to numbers, and handling of
			 * empty or bad text, is up to the reader.
			 */
			private String longitude;
			private String latitude;

			public void setName(String name) {
				this.name = name;
			}

			public void setLongitude(String longitude) {
				this.longitude = longitude;
			}

			public void setLatitude(String latitude) {
				this.latitude = latitude;
			}
		}
	}

	/** The text of a system message. */
	public static class ShareOperateParm {
		private String content;

		/**
		 * This is the only constructor and it takes the text, so every instance is built with its
		 * content, and no method changes it afterwards.
		 */
		public ShareOperateParm(String content) {
			this.content = content;
		}
	}
}
