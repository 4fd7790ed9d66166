package com.belbetra.cm.misc.hud;

/**
 * Implementations report their HUD type and receive packets already assembled.
 */
public interface ICldHudNaviDataCB {
	/**
	 * 获取hud类型
	 * @return hud类型
	 */
	public int getHudType();
	/**
	 * 导航数据回调，由sdk负责组装
	 * @param data 组装好的数据
	 */
	public void onGuideDataReady(byte[] data);
}
