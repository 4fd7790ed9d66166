/*
 * Plain data holders for shared module data: RTI version, traffic-limit details, map and data
 * version info, toolbox type names, share data type codes and a share item. The objects are filled
 * by the protParse methods of the parse classes: ProtRtiVersion fills CldKrtiVersion,
 * ProtMapVersion fills CldVersionInfo, and ProtLimitInfo.ProtData fills CldLimitInfo. Getters hand
 * back exactly what was last stored, with no copying or checks.
 */
package com.belbetra.ols.module.pub;

public class CldSapKCommonParm {
	
	/** RTI版本信息 */
	public static class CldKrtiVersion {
		/** 更新时间yyyymmddhh24 */
		public String t = "";
		/** 版本名称 */
		public String ver = "";

		/**
		 * The update time is kept as the raw string, in the ten-digit hour-precision yyyymmddhh24
		 * form noted on the field. It is never parsed into a date here.
		 */
		public String getT() {
			return t;
		}

		/**
		 * Stores any string as given, including null, which replaces the "" default.
		 */
		public void setT(String t) {
			this.t = t;
		}

		public String getVer() {
			return ver;
		}

		public void setVer(String ver) {
			this.ver = ver;
		}

	}
	
	/** 限行信息 */
	public static class CldLimitInfo {
		
		/** 城市编码 */
		private int districtid;
		/** 行政区划 */
		private int linkid;
		/** 城市区划 */
		private int cellid;
		/** 中心点x */
		private long x;
		/** 中心点y */
		private long y;
		/** 限行信息 */
		private String limitinfo;

		/**
		 * Returns the value copied by ProtLimitInfo.ProtData.protparse. It is 0 until that runs,
		 * since the field has no initializer.
		 */
		public int getDistrictid() {
			return districtid;
		}

		public void setDistrictid(int districtid) {
			this.districtid = districtid;
		}

		public int getLinkid() {
			return linkid;
		}

		public void setLinkid(int linkid) {
			this.linkid = linkid;
		}

		public int getCellid() {
			return cellid;
		}

		public void setCellid(int cellid) {
			this.cellid = cellid;
		}

		/**
		 * The center coordinates here are long, while the fellow positions elsewhere use int. They
		 * are copied unchanged from the parsed payload, with no unit conversion.
		 */
		public long getX() {
			return x;
		}

		public void setX(long x) {
			this.x = x;
		}

		public long getY() {
			return y;
		}

		public void setY(long y) {
			this.y = y;
		}

		/**
		 * Holds text already decoded by decryptBASE64 in the limit-info parser, not the raw Base64
		 * payload. It is "" when the decoded bytes were empty or of odd length, and null if
		 * protparse never ran.
		 */
		public String getLimitinfo() {
			return limitinfo;
		}

		public void setLimitinfo(String limitinfo) {
			this.limitinfo = limitinfo;
		}

	}
	
	/** 版本信息实体 */
	public static class CldVersionInfo {
		/** 更新时间yyyymmddhh24 */
		private String t = "";
		/** 版本名称 */
		private String ver = "";
		/** 数据区域编号 */
		private String isbn = "";
		/** 校验和 */
		private String check = "";
		/** 产品编号 */
		private String product = "";
		/** 出版号 */
		private String publish = "";
		/** 电子眼地图数据库版本名称 */
		private String cameraMap = "";
		/** 电子眼源数据版本名称 */
		private String cameraSp = "";
		/** 补丁地图数据库版本名称 */
		private String patchMap = "";
		/** 补丁源数据版本名称 */
		private String patchSp = "";
		/** 封路数据地图数据版本名称 */
		private String closeMap = "";
		/** 封路数据源数据版本名称 */
		private String closeSp = "";

		/** 符号Bundle版本 */
		private String symbolVer;
		/** 符号BundleMd5 */
		private String symbolMd5;

		/** 在线版本号 */
		private String onlinever;

		/**
		 * Defaults to "", but ProtMapVersion.protParse always calls setT with the parsed value. A
		 * parsed null therefore overwrites the default.
		 */
		public String getT() {
			return t;
		}

		public void setT(String t) {
			this.t = t;
		}

		/**
		 * The version fields ver, isbn, check, product and publish are set only when the parsed
		 * map block is present. Otherwise they keep their previous values, "" on a fresh object.
		 */
		public String getVer() {
			return ver;
		}

		public void setVer(String ver) {
			this.ver = ver;
		}

		public String getIsbn() {
			return isbn;
		}

		public void setIsbn(String isbn) {
			this.isbn = isbn;
		}

		public String getCheck() {
			return check;
		}

		public void setCheck(String check) {
			this.check = check;
		}

		public String getProduct() {
			return product;
		}

		public void setProduct(String product) {
			this.product = product;
		}

		public String getPublish() {
			return publish;
		}

		public void setPublish(String publish) {
			this.publish = publish;
		}

		public String getCameraMap() {
			return cameraMap;
		}

		public void setCameraMap(String cameraMap) {
			this.cameraMap = cameraMap;
		}

		/**
		 * cameraMap and cameraSp are always written together from the same parsed camera block.
		 * The patch and close pairs below work the same way.
		 */
		public String getCameraSp() {
			return cameraSp;
		}

		public void setCameraSp(String cameraSp) {
			this.cameraSp = cameraSp;
		}

		public String getPatchMap() {
			return patchMap;
		}

		public void setPatchMap(String patchMap) {
			this.patchMap = patchMap;
		}

		public String getPatchSp() {
			return patchSp;
		}

		public void setPatchSp(String patchSp) {
			this.patchSp = patchSp;
		}

		public String getCloseMap() {
			return closeMap;
		}

		public void setCloseMap(String closeMap) {
			this.closeMap = closeMap;
		}

		public String getCloseSp() {
			return closeSp;
		}

		public void setCloseSp(String closeSp) {
			this.closeSp = closeSp;
		}

		/**
		 * Unlike the fields above, symbolVer, symbolMd5 and onlinever start as null rather than
		 * "". Callers must handle null when the symbol or map block was missing from the payload.
		 */
		public String getSymbolVer() {
			return symbolVer;
		}

		public void setSymbolVer(String symbolVer) {
			this.symbolVer = symbolVer;
		}

		public String getSymbolMd5() {
			return symbolMd5;
		}

		public void setSymbolMd5(String symbolMd5) {
			this.symbolMd5 = symbolMd5;
		}

		/**
		 * Comes from the parsed map block together with ver, so it is null whenever that block is
		 * absent.
		 */
		public String getOnlinever() {
			return onlinever;
		}

		public void setOnlinever(String onlinever) {
			this.onlinever = onlinever;
		}

	}
	
	/** 出行工具类型选择 */
	public static class CldToolBoxType {
		/** 驾驶助手 */
		public static String DRIVING = "driving";
		/** 爱车评估 */
		public static String CAR_EVALUATE = "car_evaluate";
		/** 保险计算器 */
		public static String INSURE_CALCULATOR = "insure_calculator";
		/** 违章信息 */
		public static String VIOLATION = "violation";
	}
	
	/** event数据集合，包涵的类型如下 */
	public static class CldShareDataType {
		/** 地址簿 */
		public static final int Cld_Share_Data_AddressBook = 1;
		/** 常用地址 */
		public static final int Cld_Share_Data_ComUsedAddr = 2;
		/** 历史目的地地址 */
		public static final int Cld_Share_Data_DestHistory = 3;
		/** 数字地址 */
		public static final int Cld_Share_Data_Digital = 4;
		/** 路线导航站点信息 */
		public static final int Cld_Share_Data_Route = 5;
		/** 公路手册 */
		public static final int Cld_Share_Data_RoadBook = 6;
		/** 行车轨迹 */
		public static final int Cld_Share_Data_Trajectory = 7;
		/** 上下班路线 */
		public static final int Cld_Share_Data_CommuterRoute = 8;

		/** 公共数据——圆途路书 */
		public static final int Cld_Share_Data_PubRoundRoadBook = 21;

		/** 公共数据——自驾游路书 */
		public static final int Cld_Share_Data_PubTravelRoadBook = 22;

		/** 公共数据——货车路书 */
		public static final int Cld_Share_Data_PubFreightRoadBook = 23;
	}
	
	/** 分享详情 */
	public static class CldShareItem {

		/** 分享项目名称 */
		public String name;
		/** 分享项目类型，分享功能，已CldShareDataType中常量为准 */
		public int type;
		/** X坐标 */
		public long x;
		/** Y坐标 */
		public long y;
	}
}
