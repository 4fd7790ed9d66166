/*
 * One rule of a map restriction; LmtAnalizor.parseDisLimit fills its type, ids, validity and
 * title.
 */
package com.belbetra.nv.hy.base;

/**
 * 地图上显示的限行对象的单条规则
 */
public class DLimit extends UnitRule {
	/** 规则所在的 Cell */
	public int rid;
	public String szruler;
	public String road;
}
