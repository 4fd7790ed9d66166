package com.belbetra.cm.misc.statistics;

import com.belbetra.kclan.env.ICldDataFlowListener;

public class CldHPDataFlow implements ICldDataFlowListener {
	@Override
	public void onDataFlowChanged(int modeID, int actionID, int direction, int bytes,
			int times) {
		int total;
		// direction 0 is counted as sent data, anything else as received data
		if (0 == direction) {
			// A fixed overhead is added per call: 182 bytes when sending, 108 when receiving. So
			// 1000 sent bytes count as 1182.
			total = bytes + 182;
			CldNetFlowUtil.updateFlow(total, 0);
		} else {
			total = bytes + 108;
			CldNetFlowUtil.updateFlow(0, total);
		}
		CldNetFlowUtil.logFlowInfo(modeID, actionID, total, times);
	}
}
