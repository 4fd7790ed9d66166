package com.belbetra.kclan.env;

/**
 * <p>
 * Title: ICldDataFlowListener.java
 * </p>
 * <p>
 * Description: 数据流量变化回调
 * </p>
 */
public interface ICldDataFlowListener {

	public void onDataFlowChanged(int upPro, int upOnlineFlow, int upKFlow, int downOffLineFlow,
			int downOnlineFlow);
}
