/*
 * A restriction rule whose type 4, 5 or 9 to 18 marks a time limit.
 */
package com.belbetra.nv.hy.base;

public class UnitRule extends Ruler {
	public String title;
	public int type;

	/**
	 * 限行规则
	 */
	public UnitRule() {
	}

	public boolean isTimeLimit() {
		return type == 4
				|| type == 5
				|| type >= 9
				&& type <= 18;
	}

}
