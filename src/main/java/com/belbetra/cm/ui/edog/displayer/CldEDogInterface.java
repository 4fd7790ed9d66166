package com.belbetra.cm.ui.edog.displayer;

/**
 * @describe 对外开放的接口
 */
public interface CldEDogInterface {
	/** 初始化状态参数值 */
	public void initControl();

	/** 初始化图层资源 */
	public void initLayer();

	/** 初始化后续需要设置的属性/状态 */
	public void initAfter();

	/**
	 * 初始化
	 */
	public void prepare();

	/**
	 * 更新UI
	 * 
	 * @param immerseMode
	 *            是否沉浸
	 * @param showContinue
	 *            是否显示继续
	 */
	public void updateEDogUi(boolean immerseMode, boolean showContinue);
}
