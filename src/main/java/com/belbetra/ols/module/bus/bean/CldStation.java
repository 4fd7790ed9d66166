/*
 * A stop with its id, name, type, x and y position, and the lines passing through it; every field
 * is exposed only through a getter.
 */
package com.belbetra.ols.module.bus.bean;

import java.util.List;

/** 站点 */
public class CldStation {
	private long ID;
	private String name;
	private int type;
	private long x;
	private long y;
	/** 经过本站的线路 */
	private List<CldPassPath> listOfPassPath;

	public long getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public long getX() {
		return x;
	}

	public long getY() {
		return y;
	}

	public List<CldPassPath> getListOfPassPath() {
		return listOfPassPath;
	}
}
