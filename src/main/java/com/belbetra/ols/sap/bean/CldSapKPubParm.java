/*
 * Defines integer code tables and mutable parameter holders for sharing, map-error reporting,
 * traffic-event reporting, driving-limit info and user feedback, all as static nested classes. The
 * holders only store values; the one behavior is the event record's text dump. There is no shared
 * state and no required order of calls.
 */
package com.belbetra.ols.sap.bean;

/**
 * Has no fields or methods of its own; all content sits in its static nested classes, which are
 * used without an outer instance.
 */
public class CldSapKPubParm {

	/** 分享功能中各分享数据定义*/
	public static class CldShareDataType {
		/**地址簿*/
		public final static int Cld_Share_Data_AddressBook = 1;
		/**常用地址*/
		public final static int Cld_Share_Data_ComUsedAddr = 2;
		/**历史目的地*/
		public final static int Cld_Share_Data_DestHistory = 3;
		/**数字城市*/
		public final static int Cld_Share_Data_Digital = 4;
		/**当前路径*/
		public final static int Cld_Share_Data_Route = 5;
		/**巡航线路*/
		public final static int Cld_Share_Data_RoadBook = 6;
		/**行车轨迹*/
		public final static int Cld_Share_Data_Trajectory = 7;
		/**通勤出行*/
		public final static int Cld_Share_Data_CommuterRoute = 8;	
		/**公交圆满短信*/
		public final static int Cld_Share_Data_PubRoundRoadBook = 21;
		/**公交圆满-商务快线*/
		public final static int Cld_Share_Data_PubTravelRoadBook = 22;
		/**公交圆满-货运快线*/
		public final static int Cld_Share_Data_PubFreightRoadBook = 23;
	};	
	
	/** 地图利民错误信息上报 */
	public static class CldMapErrParm{
		/** 区域代码，必须有 */
		public int regioncode = 0;	
		/** 错误类型, 选填 */
		public int type = 6;
		/** 选填 */
		public int x = 0;
		/** 选填 */
		public int y = 0;
		/** 错误信息描述 */
		public String error = "";	
	}
	
	/** 路况上报事件类型 */
	public static class CldReportEventType {
		/** 其他 */
		public final static int CLD_EVENT_REASON_Other = 5;
		/** 拥堵 */
		public final static int CLD_EVENT_REASON_Jam = 2; 
		/** 单向封闭 */
		public final static int CLD_EVENT_REASON_Closed = 8;
		/** 施工 */
		public final static int CLD_EVENT_REASON_Work = 7;
		/** 交通事故 */
		public final static int CLD_EVENT_REASON_Accident = 3;
		/** 测速 */
		public final static int CLD_EVENT_REASON_Police = 1;
		/** 监控 */
		public final static int CLD_EVENT_REASON_Check = 12;
		/** 事故处理 */
		public final static int CLD_EVENT_REASON_Block = 4;
		/** 限行 */
		public final static int CLD_EVENT_REASON_Careful = 11;
		/** 故障车辆 */
		public final static int CLD_EVENT_REASON_BreakDown = 14;
		/** 道路中断 */
		public final static int CLD_EVENT_REASON_RoadBlock = 13;
		/** 赏分 */
		public final static int CLD_EVENT_REASON_Reward = 6;
		/** 路面积水*/
		public final static int CLD_EVENT_REASON_Waterlogging = 15;
	}

	/** 事件上报对象 */
	public static class CldEventReportInfor {

		/**
		 *  区域ID
		 */
		public int lRegionCode = 0;
		/**
		 *  经度偏移
		 */
		public int lX = 0;
		/**
		 *  纬度偏移
		 */
		public int lY = 0;
		/**
		 * 高度偏移
		 */
		public int lZ = 0;
		/**
		 * 当前车速
		 */
		public int lSpeed = 0;
		/**
		 * 平均车速
		 */
		public int lSpeedAvg = 0;
		/**
		 * 电子眼里表示事件序号;电子狗里表示事件序号或者增强版序号
		 */
		public long lCellId = 0;
		/**
		 * 路线UID
		 */
		public long lRoadUid = 0;
		/**
		 *  行驶方向
		 */
		public short iDirection = 1;
		/**
		 *  事件方向
		 */
		public short iEventDirect = 1;
		/**
		 * 带反馈的事件类型
		 */
		public short iEventType = 2;
		/**
		 * 事件来源
		 */
		public short iEventSource = 2;
		/**
		 * 事件说明
		 */
		public String sEventContent = "空";
		/**
		 * 路度描述
		 */
		public String sRoadDescribe = "空";
		/**
		 * 事件引用的照片的绝对路径
		 */
		public String photoPath = null;
		/**
		 * 事件引用的语音路径
		 */
		public String voicePath = null;

		/**
		 * Joins the numeric and text fields in declaration order as name:value pairs separated by
		 * commas, so a fresh object starts "lRegionCode:0,lX:0,lY:0"; photoPath and voicePath are
		 * left out, so a null path never shows up in the text.
		 */
		public String toString() {
			String temp;
			temp = "lRegionCode:" + lRegionCode + ",lX:" + lX + ",lY:" + lY
					+ ",lZ:" + lZ + ",lSpeed:" + lSpeed + ",lSpeedAvg:"
					+ lSpeedAvg + ",lCellId:" + lCellId + ",lRoadUid:"
					+ lRoadUid + ",iDirection:" + iDirection + ",iEventDirect:"
					+ iEventDirect + ",iEventType:" + iEventType
					+ ",iEventSource:" + iEventSource + ",sEventContent:"
					+ sEventContent + ",sRoadDescribe:" + sRoadDescribe;
			return temp;
		}
	}
	
	/** 限行信息 */
	public static class CldLimitInfo {
		/**
		 * These stay private and change only through the setters below; until set, the numbers
		 * read 0 and limitinfo reads null.
		 */
		private int districtid;
		private int linkid;
		private int cellid;
		private long x;
		private long y;
		private String limitinfo;
		public int getDistrictid() {
			return districtid;
		}
        
		/** 区域ID */
		public void setDistrictid(int districtid) {
			this.districtid = districtid;
		}
		
		public int getLinkid() {
			return linkid;
		}
		
		/** 路段ID */
		public void setLinkid(int linkid) {
			this.linkid = linkid;
		}
		
		public int getCellid() {
			return cellid;
		}
		/** 电子眼ID */
		public void setCellid(int cellid) {
			this.cellid = cellid;
		}
		
		public long getX() {
			return x;
		}
		
        /** X坐标 */
		public void setX(long x) {
			this.x = x;
		}
		
		public long getY() {
			return y;
		}
		
		/** Y坐标 */
		public void setY(long y) {
			this.y = y;
		}
		
		public String getLimitinfo() {
			return limitinfo;
		}
		
		/** 限行信息 */
		public void setLimitinfo(String limitinfo) {
			this.limitinfo = limitinfo;
		}
	}
	
	/**
	 * No field has an initializer, so a new item has type 0, which matches none of the
	 * CldShareDataType codes (1 to 8 and 21 to 23), and a null name.
	 */
	public static class CldShareItem {
		/** 分享项数据类型、**/
		public int type;
		/** 分享项名称。**/
		public String name;
		/** 下面为经纬度坐标。**/		
		public long x;    
		public long y; 
	}

	/** 意见反馈: the text, a contact and five check boxes (1 checked, 0 not). */
	public static class CldFeedBackParm {
		/**
		 * The two texts start as empty strings rather than null; the five options start at 0,
		 * meaning unchecked, until a caller sets them to 1.
		 */
		public String tickling = "";
		public String contact = "";
		public int opt1;
		public int opt2;
		public int opt3;
		public int opt4;
		public int opt5;
	}
}
