package com.belbetra.norvitia;

/** One point of the norvitia (traffic camera) data, filled by {@link CldNorvitia#getNorvitiaInfo}. */
public class CldNorvitiaInfo {
	public int idx;
	public int x;
	public int y;
	/** Direction of the point, see CldNorvitiaApi.getDirectionDesc. */
	public int direct;
	public String Name;
	/** Number of the point, the name of its picture. */
	public String No;
}
