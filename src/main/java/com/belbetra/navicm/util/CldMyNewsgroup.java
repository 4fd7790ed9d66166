/*
 * Defines two serializable record types for the one-key-call message lists: RouteNewsinfo holds a
 * trip with start, via and end points plus a navigation mode, and PlaceNewsinfo holds a single
 * place. CldMyRouteNews and CldMyPlaceNews keep lists of these records and save them with Java
 * object serialization, so the field layout and serialVersionUID values decide whether saved files
 * can still be loaded.
 */
package com.belbetra.navicm.util;

import java.io.Serializable;

/**
 * 根据需求：我的消息
 * 数据结构【已读标记0未读，1已读,消息来源，保存时间，起点名、起点地址、起点经度、起点纬度、途径点名、途径点地址、途径点经度、途径点纬度、终点名、终点地址、终点经度、终点纬度、导航方式、】
 */
public class CldMyNewsgroup implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 行程信息结构
	 */
	public static class RouteNewsinfo implements Serializable{
		/**
		 * Each record is written with its own writeObject call, so this nested class carries its
		 * own serialVersionUID; a mismatch when reading raises an IOException subtype in the
		 * readers.
		 */
		private static final long serialVersionUID = 1L;
		
		public int readMark ;      //是否标记过
		public String whereComefrom ;  //数据来源
		public long  saveTime ;        //添加时间

		
		public String StartPoint_name ;		  //起点名
		public String StartPoint_address ;    //起点地址
		public long StartPoint_lx ;    //起点图幅x坐标
		public long StartPoint_ly ;    //起点图幅Y坐标
		public String RoutePoint_name ;		  //途经点名
		public String RoutePoint_address ;    //途经点地址
		public long RoutePoint_lx ;    //途经点图幅x坐标
		public long RoutePoint_ly ;    //途经点图幅y坐标
		public String EndPoint_name ;		  //终点名
		public String EndPoint_address ;    //终点地址
		public long EndPoint_lx ;    //终点图幅x坐标
		public long EndPoint_ly ;    //终点图幅y坐标
		public int NavigationMode ;    //导航方式
	}
	
	/**
	 * 地点信息结构
	 */
	public static class PlaceNewsinfo implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public int readMark ;      //是否标记过
		public String whereComefrom ;  //数据来源
		public long  saveTime ;        //添加时间
		public String name ;		  //首选点名
		public String address ;    //首选点地址
		public long lx ;    //首选点图幅x坐标
		public long ly ;    //首选点图幅Y坐标
		
	}
}
