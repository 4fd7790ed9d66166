/*
 * Keeps one process-wide store of city ids and a real-time info version object. City ids come
 * either as strings parsed to ints or as an int array, and a null argument to either setter leaves
 * the previous ids in place.
 */
package com.belbetra.ols.dal;

import com.belbetra.ols.sap.bean.CldSapKRtiParm;

public class CldDalKRtinfor {
	
	private static CldDalKRtinfor cldDalKRtinfor;
	/**
	 * 城市Id
	 */
	private int[] cityIds;
	
	/**
	 * Starts as an empty object, so the getter is non-null until a setter stores null.
	 */
	private CldSapKRtiParm.CldKrtiVersion cldKrtiVersion = new CldSapKRtiParm.CldKrtiVersion();
	
	/*-----------------------------------------------------------------------------------
			↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓对象调用方法↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓  
	 ------------------------------------------------------------------------------------*/
	public static CldDalKRtinfor getInstance() {
		if (cldDalKRtinfor == null)
			cldDalKRtinfor = new CldDalKRtinfor();
		return cldDalKRtinfor;
	}
	
	private CldDalKRtinfor() {
	}

	
	
	/*-----------------------------------------------------------------------------------
			↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓调用方法↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓  
	 ------------------------------------------------------------------------------------*/
	public int[] getCityIds() {
		// Null until a setter is given a non-null array.
		return cityIds;
	}

	public void setCityIds(String[] strCitys) {
		if (strCitys != null){
			// The new array is assigned before parsing, so a non-numeric entry throws
			// NumberFormatException with cityIds left partly filled; {"10","20"} gives [10, 20].
			this.cityIds = new int[strCitys.length];
			for (int i = 0; i < strCitys.length; i++) {
				cityIds[i] =Integer.parseInt(strCitys[i]);
			}
		}
		
	}

	/** Null input keeps the previous ids, as the String[] form does. */
	public void setCityIds(int[] citys) {
		if (citys != null) {
			// Stored by reference, so later changes to the caller's array show through here.
			this.cityIds = citys;
		}
	}

	

	public CldSapKRtiParm.CldKrtiVersion getCldKrtiVersion() {
		return cldKrtiVersion;
	}

	public void setCldKrtiVersion(
			CldSapKRtiParm.CldKrtiVersion cldKrtiVersion) {
		// Unlike the city id setters, null is accepted and stored.
		this.cldKrtiVersion = cldKrtiVersion;
	}
	
	
	
}
