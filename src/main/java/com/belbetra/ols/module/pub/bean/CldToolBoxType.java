/*
 * Holds four public static, non-final string keys naming tool-box feature types.
 */
package com.belbetra.ols.module.pub.bean;

public class CldToolBoxType {

	public static String	VIOLATION		= "violation";
	public static String	INSURE_CALCULATOR	= "insure_calculator";
	public static String	CAR_EVALUATE	= "car_evaluate";
    public static String    DRIVING         = "driving";
}
