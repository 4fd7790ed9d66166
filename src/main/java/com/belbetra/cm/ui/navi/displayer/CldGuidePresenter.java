/*
 * Holds one displayer, portrait or landscape by screen orientation at creation time, and sends it
 * each guidance update and widget click. createGuideDisplayer must run first; if no displayer
 * exists, refresh and destory only write a trace to "navicrash.log".
 */
package com.belbetra.cm.ui.navi.displayer;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapController;

import hmi.packages.HPGuidanceAPI;

public class CldGuidePresenter {
	
	protected CldGuideDisplayer cldGuideDisplayer;
	
	public CldGuidePresenter() {
		
	}
	
	/**
	 * 构造一个引导显示类实例
	 * @param obj
	 * @return
	 */
	public CldGuideDisplayer createGuideDisplayer(BaseHFModeFragment obj) {
		if (CldModeUtils.isPortraitScreen()) {
			//竖屏
			cldGuideDisplayer = new CldGuidePortraitDisplayer(obj);
		} else {
			//横屏
			cldGuideDisplayer = new CldGuideLandscapeDisplayer(obj);
		}
		// prepare runs before the displayer is returned, so its progress bar and lane drawer
		// already exist.
		cldGuideDisplayer.prepare();
		return cldGuideDisplayer;
	}
	
	/**
	 *  刷新并绘制引导显示面板
	 */
	public void refreshAndDrawGuide(HPGuidanceAPI.HPGDInfo gdInfo) {
		if (cldGuideDisplayer != null) {
			cldGuideDisplayer.updateGuide(gdInfo);
			// The guide data is updated first. If the flicker check passes, status 2 resumes the
			// flicker and any other status starts it, with no direct draw; otherwise the flicker
			// is stopped and the guide drawn at once.
			if (cldGuideDisplayer.flickerDisplayer.check(gdInfo)) {
				if (cldGuideDisplayer.flickerDisplayer.getStatus() == 2) {
					cldGuideDisplayer.flickerDisplayer.goOn();
				} else {
					cldGuideDisplayer.flickerDisplayer.start();
				}
			} else {
				cldGuideDisplayer.flickerDisplayer.stop();
				cldGuideDisplayer.drawGuide();
			}
		} else {
			CldPndAppUpgradeUtil.trace("navicrash.log", "refreshAndDrawGuide");
		}
	}
	
	/**
	 * 引导界面控件的点击处理
	 * @param e
	 * @return true已消费事件 false未消费事件
	 */
	public boolean onGuideWidgetClick(HFBaseWidget e) {
		if (e == null) {
			return false;
		}
		
		// Any of these ids, including the landscape controls 11047 and 11052, flips the JV picture
		// flag, forces a map update and consumes the click.
		switch (e.getId()) {
		case 11037: //放大JV
		case 11047:
		case 11042:
		case 11043:
		case 11052:
		    // 点击主线详情图
		    CldNvStatistics.onEvent("eNavi_Event","eNavi_HideJVValue");
		    CldLog.i("JV", "CldGuidePresenter--onGuideWidgetClick--!CldGuide.isDisplayJvPic()--"+!CldGuide.isDisplayJvPic());
	        CldGuide.setDisplayJvPic(!CldGuide.isDisplayJvPic());
	        CldMapController.getInstatnce().updateMap(true);
	        return true;
	    default:
	        break;
	    }
	    return false;
	}
	
	/**
	 * 销毁引导界面
	 */
	public void destroyGuideDisplayer() {
		cldGuideDisplayer.destroy();
	}
	
	/**
	 * 根据屏幕方向获取相应引导界面类
	 * @return 
	 */
	public CldGuideDisplayer getCldGuideDisplayer() {
		return cldGuideDisplayer;
	}
	
	public void destory() {
	    // Unlike destroyGuideDisplayer, this checks for null and writes a trace instead.
	    if (cldGuideDisplayer != null) {
	        cldGuideDisplayer.destroy();
	    } else {
	        CldPndAppUpgradeUtil.trace("navicrash.log", "destory");
	    }
	}
}
