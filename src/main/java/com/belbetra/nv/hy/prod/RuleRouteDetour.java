/*
 * Decides whether a route counts as a detour by comparing pivotalDis with a threshold chosen from
 * uLength. Short lengths use fixed thresholds of 15000 and 30000, middle tiers use a multiple of
 * uLength falling from 3 to 1.8, and lengths beyond 500000 use uLength plus 500000.
 */
package com.belbetra.nv.hy.prod;

import com.belbetra.nv.hy.listener.ItfSets;

/**
 * 判断是否绕行：按路段长度分档，比较关键距离是否超过对应阈值
 */

public class RuleRouteDetour implements ItfSets.IRuleRouteDetour {

	public RuleRouteDetour() {
		super();
	}

	@Override
	public boolean getDetour(int pivotalDis, int uLength) {
		boolean bDetour = false;

		if (uLength <= 1000) {
			if (pivotalDis >= 15000) {
				bDetour = true;
			}
		} else if (uLength <= 10000) {
			if (pivotalDis >= 30000) {
				bDetour = true;
			}
		} else if (uLength <= 50000) {
			// For example, uLength 20000 needs a pivotalDis of at least 60000, and uLength 80000
			// needs 200000, compared as a double.
			if (pivotalDis >= uLength * 3) {
				bDetour = true;
			}
		} else if (uLength <= 100000) {
			if (pivotalDis >= uLength * 2.5) {
				bDetour = true;
			}
		} else if (uLength <= 200000) {
			if (pivotalDis >= uLength * 2.0) {
				bDetour = true;
			}
		} else if (uLength <= 500000) {
			if (pivotalDis >= uLength * 1.8) {
				bDetour = true;
			}
		} else {
			// For example, uLength 600000 needs a pivotalDis of at least 1100000.
			if (pivotalDis >= uLength + 500000) {
				bDetour = true;
			}
		}

		return bDetour;
	}

}
