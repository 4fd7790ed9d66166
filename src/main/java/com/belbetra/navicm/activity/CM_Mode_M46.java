package com.belbetra.navicm.activity;

import android.content.Intent;

import com.belbetra.cm.ui.share.mode.CldModeF2;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.navicm.appframe.NaviAppCtx;

import hmi.packages.HPDefine;

/**
 * QR code share of a position, given by its name and K code in the extras M46_POINAME and
 * M46_KCODE: the main program's position share screen, which shows the position's QR code.
 */
public class CM_Mode_M46 extends CldModeF2 {

	@Override
	protected boolean onInit() {
		Intent intent = getIntent();
		HPDefine.HPWPoint point = NaviAppCtx.getHPSysEnv().getCommonAPI()
				.kCodeToWorld(intent.getStringExtra("M46_KCODE"));
		CldShareUtil.cldSharePoi = new CldShareBean.CldPoiInfoShare(intent.getStringExtra("M46_POINAME"), "", 0,
				point.getX(), point.getY());
		intent.putExtra("share_tag", CldShareUtil.SHARETYPE.POI);
		return super.onInit();
	}
}
