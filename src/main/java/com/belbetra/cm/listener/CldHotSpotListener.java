/*
 * Routes a tap on map overlays to the first hot-zone check in a fixed priority chain that claims
 * the tapped overlay list. Every check gets the same list, and once one returns true the later
 * checks are skipped. For most branches the matching check is the only call made. The K-clan event
 * branch also notifies, refreshes spots, sets a shared flag and records statistics. The
 * team-member branch also sends a click message.
 */
package com.belbetra.cm.listener;

import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.hotspots.CldSpotManager;
import com.belbetra.cm.ui.navi.util.CldFaviQuickEntryApi;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldNvPayPoi;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.hy.CldDeliLibUtil;
import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;

public class CldHotSpotListener implements IOverlayListener {

	@Override
	public boolean onClick(ArrayList<Overlay> arrayList) {
		CldLog.d("hotSpot", "选中热区");
		// The order of this chain is the priority: when overlays from several layers are tapped
		// together, the earliest check that returns true wins, so reordering branches changes
		// which handler runs.
		if (CldSearchBusLineUtil.getInstance().onClickBusStationHot(arrayList)) {
		// 公交站点热区优先级最高
		}else if(CldNRPoiSearchUtil.isClickNearRouteHot(arrayList)){
			//沿途搜点击热区
		}else if (CldSearchResultUtil.onClickSearchResultHot(arrayList)) {
		// 搜索结果热区优先级其次
		} else if(CldDeliLibUtil.getInstance().isClickStoreHot(arrayList)){
			//点击门店
		} else if (CldNvPayPoi.getInstance().isClickPayPoi(arrayList)) {
		// 付费点热区
		} else if (CldDNPoiSearchUtil.onClickDNHot(arrayList)) {
		// 动态搜索提示点热点
		} else if(CldHYLibUtil.getInstance().isClickLimit(arrayList)) {
		//点击限制热区
		} else if(CldHYLibUtil.getInstance().isClickRoad(arrayList)) {
		//点击路况信息热区
		} else if(CldHYLibUtil.getInstance().isClickCheck(arrayList)) {
		    // 检查点热点
	    } else if(CldFaviQuickEntryApi.getInstance().isClickQuickMaker(arrayList)) {
	    // 快捷入口热点
		}else if(CldKclanUtil.isClickKClanEvent(arrayList)) {
		//点击TMC事件热区
		    CldKclanUtil.notifyClickKClanEvent(arrayList);
		    // After the event is notified, the spot update is requested and the static flag on
		    // CldKclanUtil is set so other code can see that this tap came from a navigation hot
		    // spot.
		    CldSpotManager.sendUpdateMsg();
		    CldKclanUtil.isClickNvHotSpot = true;
		    //#K友事件点击统计
            HFModeWidget tWidget = HFModesManager.getCurrentMode();
            // The statistics key is built from the current mode name, so mode "A1" reports
            // "eKFriend_A1Value" plus one extra eNavi event; nothing is reported with no current
            // mode or an empty name.
            if (tWidget != null) {
                String tModeName = tWidget.getName();
                if (!TextUtils.isEmpty(tModeName)) {
                    CldNvStatistics.onEvent("eKFriend_Event", "eKFriend_" + tModeName + "Value");
                    if(tModeName.equals("A1")){
                        CldNvStatistics.onEvent("eNavi_Event", "eNavi_KfreindIconValue");
                    }
                }
            }
		} else if(CldTravelOverlayUtil.isClickTeamMember(arrayList)) {
		//点击组队成员图层
		    CldTravelOverlayUtil.sendMembersClickMsg();
	    }

		// True is returned even when no branch matched, so every tap is reported as consumed.
		return true;
	}

	@Override
	public boolean onLongClick(ArrayList<Overlay> arrayList) {
		// Long presses are never consumed here.
		return false;
	}

	/**
	 * Dragging an overlay has no effect.
	 */
	@Override
	public void onDrag(Overlay overlay) {
	}

}
