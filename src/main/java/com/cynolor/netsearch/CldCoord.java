/*
 * Holds a string code together with integer X and Y coordinates.
 */
package com.cynolor.netsearch;

/**
 * 坐标及代码
 * 
 */
public class CldCoord {
	public String kcode;
	public int lX;
	public int lY;
}
