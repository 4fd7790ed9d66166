/*
 * Holds the status codes for JV data and stores the downloaded size and current status through
 * CldSetting. It also opens a web address in any activity able to view it. hasJvUpdate reads the
 * stored status and compares it with JV_STATUS_UPDATE.
 */
package com.belbetra.cm.ui.bluetooth.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belbetra.setting.CldSetting;

public class CldBluetoothUtil {
	/** 隐藏 **/
	public static final int JV_STATUS_HIDE = 0;
	/** 待更新 **/
	public static final int JV_STATUS_UPDATE = 1;
	/** 下载中 **/
	public static final int JV_STATUS_DOWNLOADING = 2;

	/** 已下载 **/
	public static final int JV_STATUS_DOWNLOADED = 3;
	/** 传输中 **/
	public static final int JV_STATUS_UPLOADING = 4;
	/** 已传输 **/
	public static final int JV_STATUS_UPLOADED = 5;
	/** 已更新到最新 **/
	public static final int JV_STATUS_NEWEST = 6;

	/** 下载大小 **/
	public static final String DOWNLOAD_JV_SIZE = "jv_download_size";
	public static final String JV_DATA_STATUS = "jv_data_status";

	private static CldBluetoothUtil instance;

	public static CldBluetoothUtil getInstance() {
		// Creates the instance on first use and returns the same one after that.
		if (instance == null) {
			instance = new CldBluetoothUtil();
		}
		return instance;
	}

	public static void goShopWebPage(Context context, String address) {
		Uri uri = Uri.parse(address);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// The activity starts only when an activity resolves the intent, so when nothing can open
		// the address the method silently does nothing.
		if (it.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(it);
		}
	}

	/**
	 * 保存已下载的JV数据大小
	 * 
	 * @param size
	 */
	public static void saveDLJvSize(long size) {
		CldSetting.put(DOWNLOAD_JV_SIZE, size);
	}

	/**
	 * 获取已下载的JV数据大小
	 * 
	 * @return
	 */
	public static long getDLJvSize() {
		return CldSetting.getLong(DOWNLOAD_JV_SIZE);
	}

	/**
	 * 保存JV数据状态
	 * 
	 * @param type
	 */
	public static void saveJvStatus(int type) {
		CldSetting.put(JV_DATA_STATUS, type);
	}

	/**
	 * 获取JV数据状态
	 * 
	 * @return
	 */
	public static int getJvStatus() {
		return CldSetting.getInt(JV_DATA_STATUS);
	}

	/**
	 * 是否有JV数据更新
	 * 
	 * @return
	 */
	public static boolean hasJvUpdate() {
		// True only when the stored status is exactly JV_STATUS_UPDATE (1); every other status,
		// downloading included, gives false.
		return CldBluetoothUtil.getJvStatus() == CldBluetoothUtil.JV_STATUS_UPDATE;
	}

}
