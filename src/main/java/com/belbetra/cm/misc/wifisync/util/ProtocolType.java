package com.belbetra.cm.misc.wifisync.util;

/**
 * WIFI 同步协议码
 *
 */
public class ProtocolType
{
	/** 未知 */
	public static final int PROT_UNKNOWN = 0;
	
	/** 查询设备信息 */
	public static final int PROT_DEVICE_INFO = 1;
	
	/** 查询设备版本状态 */
	public static final int PROT_VER_STATUS = 2;
	
	/** 上传升级内容列表 */
	public static final int PROT_FILE_LIST = 3;
	
	/** 请求文件 */
	public static final int PROT_FILE_REQ = 4;
	
	/** 升级文件 */
	public static final int PROT_FILE_RES = 5;
	
	/** 心跳包 */
	public static final int PROT_HEART_BEAT = 6;
	
	/** 已更新 */
	public static final int PROT_DOWNLOAD_OK = 7;
	
	/** 对于长时间的升级，设备可发送升级状态消息 */
	public static final int PROT_REQ_RECONN = 8;
	
	/** 升级包下载状态 */
	public static final int PROT_DOWN_STATUS = 9;
	
	/** 设备文件信息 */
	public static final int PROT_DEVICE_FILES = 11;
	
	/** 增强的文件列表 */
	public static final int PROT_FILE_LIST_EX = 13;
	
	/** 获取应用程序，地图版本信息 */
	public static final int  PROT_DEVICE_FILES_00 = 1100;
	/** 获取地图信息所有版本信息 */
	public static final int  PROT_DEVICE_FILES_01 = 1101;
	/** 获取专项数据所有版本信息 */
	public static final int  PROT_DEVICE_FILES_02 = 1102;
	/** 获取应用程序，地图版本及下载状态信息 */
	public static final int  PROT_DEVICE_FILES_10 = 1110;
	/** 获取专项数据多个版本号信息 */
	public static final int  PROT_DEVICE_FILES_11 = 1111;
	/** 获取专项数据版本及下载状态信息 */
	public static final int  PROT_DEVICE_FILES_12 = 1112;
}
