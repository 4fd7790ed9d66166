/*
 * Base rule record; valid() is true for any non-zero valid value.
 */
package com.belbetra.nv.hy.base;

/**
 * 规则基类：规则编号、是否生效、规则文本
 */
public class Ruler {
	public long ruid;
	public int valid;
	public String text;

	public boolean valid() {
		return valid != 0;
	}
}
