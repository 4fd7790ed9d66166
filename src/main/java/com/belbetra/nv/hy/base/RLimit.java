/*
 * Represents one route rule. Rules are ordered by type, and two rules are equal when they share
 * ruid and type, or share type, gtype and text.
 */
package com.belbetra.nv.hy.base;

import android.text.TextUtils;

/**
 * 单个路线规则
 */
public class RLimit extends UnitRule implements Comparable<RLimit> {
	public boolean tutime;
	public int gtype = 0;	//0直接设置，1，地形获取，2经过多个点
	public int imgid;	
	@Override
	public int compareTo(RLimit another) {		
		return this.type - another.type;
	}
	
	@Override
	public boolean equals(Object o) {
		RLimit em = (RLimit) o;
		if(em==null)
			return false;
		if (this.ruid == em.ruid && this.type == em.type) {
			return true;
		}else if(this.type == em.type && this.gtype == em.gtype && TextUtils.equals(this.text, em.text)){
			return true;
		}
		return false;
	}
	
	/**
	 * Types 1 and 2 are treated as geographic points.
	 */
	public boolean isGeoPoint() {
		return type == 1 || type == 2;
	}
	
	@Override
	public String toString() {
		StringBuilder sb =new StringBuilder(128);		
		sb.append("ruid=").append(ruid);
		sb.append(",valid=").append(valid);
		sb.append(",gtype=").append(gtype);
		sb.append(",imgid=").append(imgid);
		sb.append(",tutime=").append(tutime);
		sb.append(",text=").append(text);
		return sb.toString();
	}
}
