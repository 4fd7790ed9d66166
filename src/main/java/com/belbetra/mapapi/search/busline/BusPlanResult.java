/*
 * Collects transfer plans in the order they are added; the getter returns the field's own list, so
 * a caller's changes alter this result.
 */
package com.belbetra.mapapi.search.busline;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交规划结果：换乘方案列表
 */
public class BusPlanResult {

	private List<TransferPlan> transferPlans = new ArrayList<TransferPlan>();

	public void addTransferPlans(TransferPlan plan) {
		transferPlans.add(plan);
	}

	public List<TransferPlan> getTransferPlans() {
		return transferPlans;
	}
}
