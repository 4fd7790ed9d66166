/*
 * Finds the first route limit that lies more than 0 m and at most 60000 m ahead of the car, and
 * shows it in layer 5011 with its icon and distance text; otherwise it hides that layer.
 * drawingLimit keeps the last limit shown, and each limit visited gets its disToCar updated.
 */
package com.belbetra.hy.ui.navi.displayer;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;

import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;

import hmi.packages.HPGuidanceAPI;

import java.util.List;

public class CldHyGuideDrawer {
	public static RouLimitObject drawingLimit;
	/**
	 * Examples: 12345 gives km 12 and "12km"; 800 gives km 0 and "800m"; 1 to 9 km use m2Km with
	 * one decimal. The final replace removes any ".0", so a value such as 3.0 is shown as 3.
	 */
	public static String formateDisWithEn(int distance) {
		int km = distance / 1000;
		int m = distance % 1000;
		String format = "";

		if (km >= 10) {
			format = String.format(km + "km");
		} else if (km > 0 && km < 10) {
			format = String.format(CldDataFromat.m2Km(distance, 1) + "km");
		} else {
			format = String.format(m + "m");
		}
		return format.replace(".0", "");
	}
	
	public static void drawLimit(HFModeWidget mode, HPGuidanceAPI.HPGDInfo info) {
		if (info != null) {
			CldGuideUtils.GuideSHOW guideShow = CldGuideUtils.getGuideType(info);
			boolean fullJvPic = guideShow == CldGuideUtils.GuideSHOW.FULL_JVPIC;
			// Example: total 50000 and remaining 30000 mean 20000 m passed, so a limit at
			// disToStart 35000 is 15000 m ahead and shows as "15km".
			int passedDistance = info.lTotalDistance - info.lRemDistance;
			int disToCar = 0;
			List<RouLimitObject> limitList = CldRouteLimit.getIns()
					.getRouteAtt()
					.getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
			if (limitList.size() > 0) {
				for (RouLimitObject limit : limitList) {
					disToCar = limit.disToStart - passedDistance;
					limit.disToCar = disToCar;
					// The loop stops at the first limit that qualifies; each limit before it that
					// doesn't qualify hides layer 5011 again.
					if (limit != null && disToCar > 0 && disToCar <= 60000) {
						//当前路段有限行信息，还未到达限行点，显示行驶道路限行信息
						drawingLimit = limit;
						int imageID = CldLimitUtils.getLimitIcon(limit, 1, true);
						// The layer is shown only when no junction picture, bridge junction
						// picture or full junction picture guide type is active, even though the
						// icon and text are still updated.
						CldModeUtils.setLayerVisible(mode, 5011, !CldGuide.isDisplayJvPic() && !CldGuide.isPassBridgeJv() && !fullJvPic);
						HFBaseWidget wImgLimit1 = CldModeUtils.findWidgetById(mode, 11069);
						if (wImgLimit1 != null) {
							wImgLimit1.setVisibility(View.VISIBLE);
							CldModeUtils.setWidgetDrawable(wImgLimit1, imageID);
						}
						HFLabelWidget wLblMeter = (HFLabelWidget)CldModeUtils.findWidgetById(mode, 11070);
						if (wLblMeter != null) {
							wLblMeter.setText(formateDisWithEn(disToCar));
						}
						return;
					} else{
						CldModeUtils.setLayerVisible(mode, 5011, false);
					}
				}
			}else{
				CldModeUtils.setLayerVisible(mode, 5011, false);
			}
		}
	}
}
