/*
 * Turns vehicle measurements into whole-number levels, rounding any part of a tenth of a metre or
 * a ton up to a full level.
 */
package com.belbetra.nv.hy.prod;

import com.belbetra.nv.hy.listener.ItfSets;

/**
 * 车辆参数转等级：长度类以0.1米为一级，重量类以1吨为一级，不足一级按一级
 */
public class RuleP2DLevel implements ItfSets.IRuleP2DLevel {

	@Override
	public int toLengthLevel(float value) {
		// Example: 4.21 gives ceil(42.1 - 0.0001) = 43, while 4.2 stays 42 because the small
		// offset absorbs float error just above a whole level. Zero or negative input gives level
		// 0.
		return value <= 0 ? 0 : (int) Math.ceil(value * 10 - 0.0001f);
	}

	@Override
	public int toWeightLevel(float value) {
		return value <= 0 ? 0 : (int) Math.ceil(value - 0.0001f);
	}
}
