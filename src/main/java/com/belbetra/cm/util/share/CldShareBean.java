/*
 * Carries the data for one share action: a target media code, a content type code, title, text, a
 * URL and two bitmaps, all set and read through plain accessors with no validation. Nested classes
 * hold the int code tables for media, content and route type. Further nested classes hold a point
 * of interest, a team share that inherits every share field, and a route with endpoints and pass
 * points. Apart from getContent and the toString methods, nothing here formats or sends data.
 */
package com.belbetra.cm.util.share;

import android.graphics.Bitmap;

import hmi.packages.HPDefine;

import java.util.List;

public class CldShareBean {
	
	/**
	 * Expected to hold a MediaType constant; the no-argument constructor leaves it at 0, which
	 * equals MediaType.Media_WX.
	 */
	private int mediaType;  // 分享到的媒体，微信，SMS，新浪微博，朋友圈
	/**
	 * Expected to hold a ShareType constant; its default of 0 matches none of them, since those
	 * start at 0x01.
	 */
	private int shareType; // 分享的类型：纯文本 图文。网页连接 
	private String title;  // 标题
	private String text;
	private String url;
	private Bitmap bmp;
	private Bitmap qrBmp;

	public CldShareBean() {
	}

	/**
	 * Sets only the media code; shareType stays 0 and every other field stays null.
	 */
	public CldShareBean(int type) {
		this.mediaType = type;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getBmp() {
		return bmp;
	}
	
	/**
	 * Joins title and text with no separator; Java string concatenation turns a null field into
	 * the text "null", so a bean with title "Hi" and no text yields "Hinull".
	 */
	public String getContent() {
		return title+text;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public Bitmap getQrBmp() {
		return qrBmp;
	}

	public void setQrBmp(Bitmap qrBmp) {
		this.qrBmp = qrBmp;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
	
	/**
	 * Content type codes 1 to 6 for shareType; no code is 0.
	 */
	public static class ShareType {
		public static final int TXT = 0x01;
		public static final int LOCAL_IMG = 0x02;
		public static final int WEB_IMG = 0x03;
		public static final int MUSIC = 0x04;
		public static final int VIDEO = 0x05;
		public static final int WEB_PAGE = 0x06;
	}
	
	/**
	 * Media codes 0 to 3 for mediaType.
	 */
	public static class MediaType {
		public static final int Media_WX = 0x0;
		public static final int Media_CIRCLE = 0x01;
		public static final int Media_SINA = 0x02;
		public static final int Media_SMS = 0x03;
	}
	
	/**
	 * Route type codes 0 to 2, a separate table from the two above.
	 */
	public static class ShareRouteType{
		public static final int DRIVE = 0x0;
		public static final int WALK = 0x1;
		public static final int BUS = 0x2;
	}

    /**
     * Holds one point of interest's name, direction, district, type code and x/y coordinates
     * stored as longs.
     */
    public static class CldPoiInfoShare{
        private String poiName;//poi名
        private String directionName;
        private String districtName;//省份、直辖市、县等
        private int poiTypeCode;//poi类别码
        private long poiX;
        private long poiY;

        public CldPoiInfoShare() {
        }

        /**
         * Leaves directionName null; it must be set separately through setDirectionName.
         */
        public CldPoiInfoShare(String poiName, String districtName, int poiTypeCode,long poiX,long poiY) {
            this.poiName = poiName;
            this.districtName = districtName;
            this.poiTypeCode = poiTypeCode;
            this.poiX = poiX;
            this.poiY = poiY;
        }

        public String getDirectionName() {
            return directionName;
        }

        public void setDirectionName(String directionName) {
            this.directionName = directionName;
        }

        public String getPoiName() {
            return poiName;
        }

        public void setPoiName(String poiName) {
            this.poiName = poiName;
        }

        public String getDistrictName() {
            return districtName;
        }

        public void setDistrictName(String districtName) {
            this.districtName = districtName;
        }

        public int getPoiTypeCode() {
            return poiTypeCode;
        }

        public void setPoiTypeCode(int poiTypeCode) {
            this.poiTypeCode = poiTypeCode;
        }

        public long getPoiY() {
            return poiY;
        }

        public void setPoiY(long poiY) {
            this.poiY = poiY;
        }

        public long getPoiX() {
            return poiX;
        }

        public void setPoiX(long poiX) {
            this.poiX = poiX;
        }

        /**
         * Leaves out directionName.
         */
        public String toString(){
            return "CldPoiInfo---poiName--" + poiName + "--districtName--" + districtName + "--poiTypeCode--" + poiTypeCode+"--poiX--"+poiX+"--poiY--"+poiY;
        }

    }

    /**
     * Adds team fields on top of every inherited share field; the fields are public, so callers
     * can bypass the accessors.
     */
    public static class CldKTeamShareBean extends CldShareBean {
		public String name;
		public int teamId;
		public String destation;
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getTeamId() {
			return teamId;
		}

		public void setTeamId(int teamId) {
			this.teamId = teamId;
		}
		
		/**
		 * getDest and setDestation read and write the same destation field.
		 */
		public String getDest() {
			return destation;
		}

		public void setDestation(String destation) {
			this.destation = destation;
		}

		/**
		 * Prints only the three team fields, none of the inherited share fields.
		 */
		public String toString() {
			return "CldKTeamShareBean--name--"+name+"teamId--"+teamId+"destation--"+destation ;
		}
		
		
	}

    /**
     * Describes a route: its type as a string, start and end names and points, free-text info, an
     * ordered list of pass points and an int type code.
     */
    public static class CldRouteInfo{
        private String routeType;
        private String startName;
        private String desName;
        private String routeInfo;
        private HPDefine.HPWPoint startP;
        private HPDefine.HPWPoint desP;
        private List<HPDefine.HPWPoint> passPList;

        private int typeCode;



        public String getRouteType() {
            return routeType;
        }

        public void setRouteType(String routeType) {
            this.routeType = routeType;
        }

        public String getStartName() {
            return startName;
        }

        public void setStartName(String startName) {
            this.startName = startName;
        }

        public String getDesName() {
            return desName;
        }

        public void setDesName(String desName) {
            this.desName = desName;
        }

        public String getRouteInfo() {
            return routeInfo;
        }

        public void setRouteInfo(String routeInfo) {
            this.routeInfo = routeInfo;
        }

        public HPDefine.HPWPoint getStartP() {
            return startP;
        }

        public void setStartP(HPDefine.HPWPoint startP) {
            this.startP = startP;
        }

        public HPDefine.HPWPoint getDesP() {
            return desP;
        }

        public void setDesP(HPDefine.HPWPoint desP) {
            this.desP = desP;
        }

        public List<HPDefine.HPWPoint> getPassPList() {
            return passPList;
        }

        /**
         * Keeps the caller's list itself, not a copy, so later changes to that list show here.
         */
        public void setPassPList(List<HPDefine.HPWPoint> passPList) {
            this.passPList = passPList;
        }

        public int getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(int typeCode) {
            this.typeCode = typeCode;
        }
    }


}
