/*
 * Holds a point and a show-image flag as static values shared process-wide, each with a plain
 * getter and setter and no synchronization or reset.
 */
package com.belbetra.cm.ui.search.util;

import hmi.packages.HPDefine;

public class CldPoiSelectUtil {

	private static HPDefine.HPWPoint mTranHPWPoint = null;

	private static boolean isShowTranImg = false;

	public static HPDefine.HPWPoint getmTranHPWPoint() {
		return mTranHPWPoint;
	}

	public static void setmTranHPWPoint(HPDefine.HPWPoint mTranHPWPoint) {
		CldPoiSelectUtil.mTranHPWPoint = mTranHPWPoint;
	}

	public static boolean isShowTranImg() {
		return isShowTranImg;
	}

	public static void setShowTranImg(boolean isShowTranImg) {
		CldPoiSelectUtil.isShowTranImg = isShowTranImg;
	}

}
