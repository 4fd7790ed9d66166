/*
 * Plain parameter holders for the scat module: integer codes for reported event types, a mutable
 * event report record with preset defaults and a log-style toString, map error coordinates with
 * the type preset to 6, and an upgrade-info bean. No type validates its input, and fields are
 * either public or exposed through plain accessors. CldUpgradeInfo is the object that
 * ProtUpgradeInfo.protParse in CldSapKScatParse fills from a parsed server response, so its
 * defaults show through whenever that parse finds no version data.
 */
package com.belbetra.ols.module.scat;

/**
 * Scat解析参数
 */
public class CldSapKScatParm {
	
	/** 事件平台事件类型 */
	public static class CldReportEventType{
        /**警察*/
        public static final int CLD_EVENT_REASON_Police=1;
        /**拥堵*/
        public static final int CLD_EVENT_REASON_Jam=2;
        /**事故*/
        public static final int CLD_EVENT_REASON_Accident=3;
        /**施工*/
        public static final int CLD_EVENT_REASON_Block=4;
        /**其它*/
        public static final int CLD_EVENT_REASON_Other=5;
        /**奖励*/
        public static final int CLD_EVENT_REASON_Reward=6;
        /**维修*/
        public static final int CLD_EVENT_REASON_Work=7;	
        /**关闭*/
        public static final int CLD_EVENT_REASON_Closed=8;
        /**小心*/
        public static final int CLD_EVENT_REASON_Careful=11;
		/**审核*/
        public static final int CLD_EVENT_REASON_Check=12;
        /**封路*/
        public static final int CLD_EVENT_REASON_RoadBlock=13;
        /**故障车*/
        public static final int CLD_EVENT_REASON_BreakDown=14;
        /**积水*/
        public static final int CLD_EVENT_REASON_Waterlogging=15;
        
	}
	
	/** 事件信息 */
	public static class CldEventReportInfor{
		/**行政区域*/
		public int lRegionCode = 0;
		/**X*/
		public int lX = 0;
		/**Y*/
		public int lY = 0;
		/**高度值*/
		public int lZ = 0;
		/**瞬时速度*/
		public int lSpeed = 0;
		/**平均速度*/
		public int lSpeedAvg = 0;
		/**基站ID*/
		public long lCellId = 0;
		/**路网ID*/
		public long lRoadUid = 0;
		/**方向*/
		public short iDirection = 1;
		/**事件方向*/
		public short iEventDirect = 1;
		/**事件类型*/
		public short iEventType = 2;
		/**事件来源*/
		public short iEventSource = 2;
		/**事件描述*/
		public String sEventContent = "空";
		/**路况描述信息*/
		public String sRoadDescribe = "空";
		/**图片路径*/
		public String photoPath = null;
		/**语音路径*/
		public String voicePath = null;
		
		/**
		 * Builds one comma-separated line of name:value pairs in a fixed order; photoPath and
		 * voicePath are left out, so two records that differ only in those paths print the same.
		 */
		public String toString(){
			// String concatenation renders a null string as the text null instead of throwing, so
			// this never fails on an unset sEventContent or sRoadDescribe.
			return "lRegionCode:"+lRegionCode+",lX:"+lX+",lY:"+lY+",lZ:"+lZ+",lSpeed:"+
		                   lSpeed+",lSpeedAvg:"+lSpeedAvg+",lCellId:"+lCellId+",lRoadUid:"+lRoadUid+",iDirection:"+
		                   iDirection+",iEventDirect:"+iEventDirect+",iEventType:"+iEventType+",iEventSource:"+
		                   iEventSource+",sEventContent:"+sEventContent+",sRoadDescribe:"+sRoadDescribe;
		}
	}
	/** 上图拍照 */
	public static class CldMapErrParm{
		/**区域code*/
		public int regioncode = 0;
		/**x*/
		public int x = 0;
		/**y*/
		public int y = 0;
		/**类型*/
		public int type = 6;
		/**描述*/
		public String error = "";
	}
	
	/** 升级信息 */
	public static class CldUpgradeInfo{
						/** 当前版本号，例如1345 */
		private int curVersionNum = 0;	
						/** 当前版本的到期时间（UTC）0表示永久有效 */
		private long curVersionExpiredtime = 0;	
						/** 可升级版本号 */
		private int upgradeVersionNum = 0;	
						/** 可升级版本发布时间（UTC） */
		private long upgradeVersionPublishtime = 0;	
			      		/** 文件大小，以字节为单位 */
	    private long filesize = 0;	
		 				/** 升级标识：0=无，1=可升级，2=低于最小要求版本 */
		private int upgradeFlag = 0;	
						/** 强制升级标志：1强制 0可选 */
		private int forceFlag = 0;	
		 				/** 可升级版本的到期时间（UTC）0表示永久有效 */
		private long upgradeVersionExpiredtime = 0;	
					 	/** 下载方式  0 直接二进制流方式下载；1-需要的拼写文件信息，需要通知jv下载 */
		private int downloadtype = -1;	
		/**
		 * Starts at 0, which is neither listed value, and protParse copies the response value over
		 * it as is.
		 */
		private int zipflag = 0;//1：zip文件；2:其他格式文件	
						/** 文件路径 */
		private String filepath = "";
							/**文件描述，文件MD5或说明*/
		private String mark = "";
		
		/**
		 * The accessors below do no checking: values are stored and returned exactly as given, and
		 * a null filepath or mark stays null.
		 */
		public long getFilesize() {
			return filesize;
		}
		public void setFilesize(long filesize) {
			this.filesize = filesize;
		}
		public int getDownloadtype() {
			return downloadtype;
		}
		public void setDownloadtype(int downloadtype) {
			this.downloadtype = downloadtype;
		}
		public int getZipflag() {
			return zipflag;
		}
		public void setZipflag(int zipflag) {
			this.zipflag = zipflag;
		}
		public String getFilepath() {
			return filepath;
		}
		public void setFilepath(String filepath) {
			this.filepath = filepath;
		}
		public String getMark() {
			return mark;
		}
		public void setMark(String mark) {
			this.mark = mark;
		}
			
		/**
		 * Version numbers are plain ints; nothing here compares the current number, such as 1345,
		 * with the upgrade number, so that is left to callers.
		 */
		public int getCurVersionNum() {
			return curVersionNum;
		}
		public void setCurVersionNum(int curVersionNum) {
			this.curVersionNum = curVersionNum;
		}
		public long getCurVersionExpiredtime() {
			return curVersionExpiredtime;
		}
		public void setCurVersionExpiredtime(long curVersionExpiredtime) {
			this.curVersionExpiredtime = curVersionExpiredtime;
		}
		public int getUpgradeVersionNum() {
			return upgradeVersionNum;
		}
		public void setUpgradeVersionNum(int upgradeVersionNum) {
			this.upgradeVersionNum = upgradeVersionNum;
		}
		public long getUpgradeVersionPublishtime() {
			return upgradeVersionPublishtime;
		}
		public void setUpgradeVersionPublishtime(long upgradeVersionPublishtime) {
			this.upgradeVersionPublishtime = upgradeVersionPublishtime;
		}
		public long getUpgradeVersionExpiredtime() {
			return upgradeVersionExpiredtime;
		}
		public void setUpgradeVersionExpiredtime(long upgradeVersionExpiredtime) {
			this.upgradeVersionExpiredtime = upgradeVersionExpiredtime;
		}
		/**
		 * ProtUpgradeVersion has no force field, so protParse never sets this and it stays 0
		 * unless a caller uses setForceFlag.
		 */
		public int getForceFlag() {
			return forceFlag;
		}
		public void setForceFlag(int forceFlag) {
			this.forceFlag = forceFlag;
		}
		/**
		 * Holds whatever int the server sent; the 0/1/2 meanings in the field comment are not
		 * enforced.
		 */
		public int getUpgradeFlag() {
			return upgradeFlag;
		}
		public void setUpgradeFlag(int upgradeFlag) {
			this.upgradeFlag = upgradeFlag;
		}
	}
}
