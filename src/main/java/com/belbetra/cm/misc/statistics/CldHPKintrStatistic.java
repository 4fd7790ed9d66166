/*
 * Adds fixed overheads to each reported receive count and books send and receive bytes into
 * CldNetFlowUtil.
 */
package com.belbetra.cm.misc.statistics;

import hmi.packages.HPKintrAPI;

public class CldHPKintrStatistic implements HPKintrAPI.HPKintrStatistListener {
	@Override
	public void onStatistRecall(int modeID, int recvBytes, int times) {
		// fixed overhead added to each direction
		recvBytes += 108;
		int sendBytes = 182;
		CldNetFlowUtil.updateFlow(sendBytes, recvBytes);
		// Action -1 groups these callbacks under one key per modeID.
		CldNetFlowUtil.logFlowInfo(modeID, -1, sendBytes + recvBytes, times);
	}
}
