/*
 * Registers the update listener and schedules one delayed check. After five seconds a timer thread
 * asks for an upgrade check when updates are allowed, and it always asks for the online map
 * version.
 */
package com.belbetra.cm.update;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.ols.api.CldKUpdateAPI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 检查升级和地图离线更新公共工具类 
 */
public class CldUpdateUtil {

	/**
	 * 启动检查升级和地图离线更新延时任务
	 */
	public static void startCheckUpdate(){
		CldKUpdateAPI.getInstance().setCldKUpdateListener(new CldUpdateListener());  // 设置检查升级和地图更新结果监听器
		new Timer().schedule(
				CldUpdateUtil.getUpdateTimerTask(), 5000);  // 延时五秒进行检查
	}

	/**
	 * 检查升级和地图离线更新定时器
	 */
	protected static TimerTask getUpdateTimerTask() {
		TimerTask checkTimer = new TimerTask() {
			@Override
			public void run() {
				// 允许升级时发送检查升级请求
				if (1 == CldAppUtilJni.isAllowUpdate()) {
					int iCurVer = CldAppUtilJni.getIntVersion();
					CldKUpdateAPI.getInstance().checkUpgrade(iCurVer); // 检查升级
				}
				CldKUpdateAPI.getInstance().getOnlineMapVersion();  // 获取在线地图版本
			}
		};
		return checkTimer;
	}
}
