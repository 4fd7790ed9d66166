package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: CldRoadUID.java
 * </p>
 * <p>
 * Description: 道路UID
 * </p>
 */
public class CldRoadUID {
	/** 分块ID */
	public long mCellID;
	/** UID */
	public long mUID;
}
