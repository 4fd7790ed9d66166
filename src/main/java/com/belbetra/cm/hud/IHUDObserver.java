package com.belbetra.cm.hud;

/**
 * hud的数据发送统一接口。
 */
public interface IHUDObserver {
	
	/**
	 * 发送数据回调
	 * @param bts 数据
	 */
	public void send(byte[] bts);
	/**
	 * 获取需要发送的数据类型
	 * @return 数据类型
	 */
	public int getType();
	/** 是否已经授权这个协议 */
	public boolean isAuth();
}
