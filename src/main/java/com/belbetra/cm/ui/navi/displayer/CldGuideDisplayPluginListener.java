/*
 * Callback contract a guide displayer uses to let the host project set up layers and controls and
 * refresh guide UI.
 */
package com.belbetra.cm.ui.navi.displayer;

public interface CldGuideDisplayPluginListener {
	
	/**
	 * 更新诱导UI对象
	 */
	public void updateGuideUI(CldGuideDisplayer displayer);
	
	/**
	 * 初始化图层对象
	 */
	public void initlayers(CldGuideDisplayer displayer);
	
	public void initControls(CldGuideDisplayer displayer);
	
	/**
	 * 刷新诱导面板的元素内容
	 */
	public void drawGuide(CldGuideDisplayer displayer, int type);

}
