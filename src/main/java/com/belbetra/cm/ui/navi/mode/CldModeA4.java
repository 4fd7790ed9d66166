/*
 * Adds team-trip handling on top of CldModeBaseA4: two message codes draw a team's destination
 * from the CldKJoinTeam in msg.obj, and the second also starts team navigation when the current
 * trip leg is the last. Each resume checks team messages after the base resume has run.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelMsgUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;

public class CldModeA4 extends CldModeBaseA4 {
	/**
	 * 处理主流程消息，如果小流程也需要处理的消息，亦在此处捕捉并响应，不再向下传递
	 * 
	 * @param context
	 * @param msg
	 * @return 是否不再向子流程传递消息
	 */
	@Override
	public boolean onHanderPrimaryMsg(Context context, Message msg) {
		switch (msg.what) {
		case 2339:
			// 绘制队伍目的地
			if (msg.obj != null) {
				CldTravelOverlayUtil.drawTeamDest((CldKJoinTeam) msg.obj);
			}
			break;
		case 2340:
			// 绘制队伍目的地,若是最后一段行程则开始组队导航
			if (msg.obj != null) {
				CldTravelOverlayUtil.drawTeamDest((CldKJoinTeam) msg.obj);
				if (CldTravelMsgUtil.isLastTravelRoute()) {
					CldModeG5Util.getInstance().startKTeamNavi();
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets every message, including the two handled here, continue on to the
		// sub-flow.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		CldModeG5Util.getInstance().checkTeamMsg();
	}

	/**
	 * 处理主流程控件点击，如果与小流程功能冲突，在此处捕捉并响应，不再向下传递
	 * 
	 * @param basewidget
	 * @return 是否不再向子流程传递消息
	 */
	@Override
	public boolean onClickPrimary(HFBaseWidget basewidget) {
		// Clicks are never intercepted here.
		return false;
	}

}
