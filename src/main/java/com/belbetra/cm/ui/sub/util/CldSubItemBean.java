/*
 * Subscription item extending HPSSBItem with an update time, a load state, a bitmap and picture
 * bytes.
 */
package com.belbetra.cm.ui.sub.util;

import android.graphics.Bitmap;

import hmi.packages.HPSubscribeAPI;

public class CldSubItemBean extends HPSubscribeAPI.HPSSBItem {
	public long updateTime;
	public int loadType;
	public Bitmap mBitMap;
	public byte[] microPic;
	
	
}
