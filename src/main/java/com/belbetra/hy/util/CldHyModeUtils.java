/*
 * Groups the integer ids shared by truck screens into three nested constant holders: message ids,
 * map layer ids and widget ids. Most ids in a group are a start value plus a small offset, so each
 * group stays a contiguous block.
 */
package com.belbetra.hy.util;

public class CldHyModeUtils {
	
	/**
	 * These ids run from 2381 to 2387; for example the enterprise yaw plan success id is 2380 + 7
	 * = 2387.
	 */
	public static final class CldHyMessageId{
        public static final int COMMON_MESSAGE_ID_START         			= 2380;	//公共消息ID
        public static final int MAG_ID_CLICKENTERPRISEWARNING     			= COMMON_MESSAGE_ID_START + 1;	//点击企业提醒
        public static final int MAG_ID_LIMIT_RENEW				  			= COMMON_MESSAGE_ID_START + 2;	//限行数据更新了
    	public static final int MAG_ID_NAROAD_RENEW             			= COMMON_MESSAGE_ID_START + 3;	//导航路限速数据更新了
    	public static final int MAG_ID_CHECK_RENEW              			= COMMON_MESSAGE_ID_START + 4;	//查看预览更新了。
    	public static final int MAG_ID_GET_NEXT_ROAD_INDEX      			= COMMON_MESSAGE_ID_START + 5;	//得到下一个道路索引
    	public static final int MAG_ID_LIMIT_ADD_CUSTOMLIMIT      			= COMMON_MESSAGE_ID_START + 6;	//增加自定义限行
    	public static final int MSG_ID_ROUTE_ENTERPRISE_YAWINGPLAN_SUCCESS  = COMMON_MESSAGE_ID_START + 7; //企业路线偏航规划成功
	}
	
	public static final class CldHyCommLayerId{
		/**
		 * The layer ids are written as literals, not derived from the start value; the limit layer
		 * id equals start + 1.
		 */
		public static final int COMMON_LAY_ID_START 			     = 5010; //公共图层id
		public static final int COMMON_LAY_ID_LIMIT				     = 5011; //限行图层id
    }
	/** 公用控件 */
	public static final class CldHyCommCtrlId{
		/**
		 * The widget ids follow the start value: the limit icon is 11069 and the limit distance
		 * label is 11070.
		 */
		public static final int COMMON_WIDGET_ID_BTN_START           	 = 11068; //公共按钮起始id
		public static final int COMMON_WIDGET_ID_IMG_LIMIT           	 = COMMON_WIDGET_ID_BTN_START + 1; // 限行图标
	    public static final int COMMON_WIDGET_ID_LBL_LIMIT_DIS       	 = COMMON_WIDGET_ID_BTN_START + 2; //限行距离标签
    }
	
}
