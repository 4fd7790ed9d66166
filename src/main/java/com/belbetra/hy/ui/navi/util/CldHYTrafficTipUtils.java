/*
 * Builds the route traffic-tip pane from three sources along the current route: vehicle limits
 * from the route-limit attributes, fellow users on the route, and traffic events. show() gathers
 * each list and picks a branch by which lists are empty. It fills parallel icon and text arrays in
 * the fixed order limit, event, fellow, and shows layer 3003, 3002 or 3001 for three, two or one
 * slots. showPane() then binds those arrays to the widget ids of the matching layout. initLay()
 * and initControls() add the three-slot layer and its widgets to the base setup, so they must run
 * before show() looks those widgets up.
 */
package com.belbetra.hy.ui.navi.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldTrafficTipUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.position.bean.CldKFellow;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the base traffic-tip helper, using its pobjMode, listener, isShow flag and icon and
 * string helpers, and adds a three-slot layout for when limits, events and fellows are all
 * present.
 */
public class CldHYTrafficTipUtils extends CldTrafficTipUtil {

    public CldHYTrafficTipUtils(BaseHFModeFragment fragment, HFBaseWidget.HFOnWidgetClickInterface listener) {
        super(fragment, listener);
    }

    @Override
    public void show() {
        // The flag is set before any lookup, so it is true even when every source is empty and
        // only the nothing-to-report text is shown.
        isShow = true;
        
        List<RouLimitObject> limits = new ArrayList<RouLimitObject>();
        // A null route attribute or a null limit list leaves limits empty, which the branch tests
        // below treat as having no limit slot.
        RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        List<RouLimitObject> tmpLimitList = new ArrayList<RouLimitObject>(); 
        if(routeAtt != null){
        	// The hide-not-impact setting is passed in, so any filtering of limits happens inside
        	// getRouLimitList rather than here.
        	List<RouLimitObject> rouLimitList = routeAtt.getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
	        if(rouLimitList != null){
	            tmpLimitList.addAll(rouLimitList);
	        }
        }
        if(tmpLimitList.size()>0){
        	limits.addAll(tmpLimitList);
        }
		
		List<CldKFellow> kus = new ArrayList<CldKFellow>();
		// A null or empty fellow list leaves kus empty, so the branches only need isEmpty checks.
		List<CldKFellow> kufs = CldKNvUser.getInstance().getRouteKFellow();
		if(kufs!=null&&kufs.size()>0){
			kus.addAll(kufs);
		}

        // A null array and null entries are both dropped here, so sortEvent and organizeEventInfos
        // only receive non-null events.
        CldEventInfo[] events = CldKNvTmc.getInstance().getBeHeavyRouteRcEvent();
        ArrayList<CldEventInfo> evns = new ArrayList<CldEventInfo>();
        if(events!=null){
            for(CldEventInfo evn:events){
                if(evn!=null){
                    evns.add(evn);
                }
            }
        }
        CldKNvTmc.getInstance().sortEvent(evns);

        // Copies the sorted list back into an array in the same order, because organizeEventInfos
        // takes an array.
        CldEventInfo[] reventInfo = new CldEventInfo[evns.size()];
        for (int i = 0; i < evns.size(); i++) {
            reventInfo[i] = evns.get(i);
        }

        List<CldHyRouteUtil.CldRouteEventEntity> routeevents = CldHyRouteUtil.organizeEventInfos(reventInfo);
        
        
        // Both stay null when no branch matches, such as when routeevents is null; showPane then
        // returns without touching any widget.
        Object[] resArr = null;
        String[] strArr = null;

		// 三类型
		if (routeevents != null && !limits.isEmpty() && !kus.isEmpty()
				&& !routeevents.isEmpty()) {
			resArr = new Object[3];
			strArr = new String[3];

			resArr[0] = getLimitIcon(limits.get(0));
			// The cast is guarded, so an entity that is not a CldEventInfo adds no event icon or
			// text to its slot.
			if (routeevents.get(0).routeEvent instanceof CldEventInfo) {
				resArr[1] = getEventIcon((CldEventInfo) routeevents.get(0).routeEvent);
				strArr[1] = getEventDetail(routeevents);
			}

			resArr[2] = getKUImgId(kus.get(0));
			strArr[0] = getLimitDetail(limits);
			strArr[2] = getKUDetail(kus);

			// Only the three-slot layer is left visible; showPane's three-slot case reads widgets
			// 10046 to 10051, which initControls registers.
			CldModeUtils.setLayerVisible(pobjMode, 3003, true);
			CldModeUtils.setLayerVisible(pobjMode, 3002, false);
			CldModeUtils.setLayerVisible(pobjMode, 3001, false);

		} else if (routeevents != null && limits.isEmpty()
				&& !kus.isEmpty() && !routeevents.isEmpty()) {// 两类型

			// The events-and-fellows pair uses the same two-slot layer 3002 as the other pairs,
			// with events in slot 0 because the limit slot is absent.
			resArr = new Object[2];
			strArr = new String[2];

			if (routeevents.get(0).routeEvent instanceof CldEventInfo) {
				resArr[0] = getEventIcon((CldEventInfo) routeevents.get(0).routeEvent);
				strArr[0] = getEventDetail(routeevents);
			}

			resArr[1] = getKUImgId(kus.get(0));
			strArr[1] = getKUDetail(kus);

			CldModeUtils.setLayerVisible(pobjMode, 3003, false);
			CldModeUtils.setLayerVisible(pobjMode, 3002, true);
			CldModeUtils.setLayerVisible(pobjMode, 3001, false);
			

		} else if (routeevents != null && !limits.isEmpty()
				&& kus.isEmpty() && !routeevents.isEmpty()) {// 两类型

			resArr = new Object[2];
			strArr = new String[2];

			if (routeevents.get(0).routeEvent instanceof CldEventInfo) {
				resArr[1] = getEventIcon((CldEventInfo) routeevents.get(0).routeEvent);
				strArr[1] = getEventDetail(routeevents);
			}

			resArr[0] = getLimitIcon(limits.get(0));
			strArr[0] = getLimitDetail(limits);

			CldModeUtils.setLayerVisible(pobjMode, 3003, false);
			CldModeUtils.setLayerVisible(pobjMode, 3002, true);
			CldModeUtils.setLayerVisible(pobjMode, 3001, false);

		} else if (routeevents != null && !limits.isEmpty()
				&& !kus.isEmpty() && routeevents.isEmpty()) {// 两类型

			// With limits and fellows but no events, slot 0 is the limit and slot 1 the fellow,
			// keeping the limit, event, fellow order.
			resArr = new Object[2];
			strArr = new String[2];

			resArr[0] = getLimitIcon(limits.get(0));
			resArr[1] = getKUImgId(kus.get(0));

			strArr[0] = getLimitDetail(limits);
			strArr[1] = getKUDetail(kus);

			CldModeUtils.setLayerVisible(pobjMode, 3003, false);
			CldModeUtils.setLayerVisible(pobjMode, 3002, true);
			CldModeUtils.setLayerVisible(pobjMode, 3001, false);

		} else if (routeevents != null && !limits.isEmpty()
				&& kus.isEmpty() && routeevents.isEmpty()) {// 一类型

			resArr = new Object[1];
			strArr = new String[1];

			resArr[0] = getLimitIcon(limits.get(0));
			strArr[0] = getLimitDetail(limits);

			CldModeUtils.setLayerVisible(pobjMode, 3003, false);
			CldModeUtils.setLayerVisible(pobjMode, 3002, false);
			CldModeUtils.setLayerVisible(pobjMode, 3001, true);

		} else if (routeevents != null && limits.isEmpty()
				&& !kus.isEmpty() && routeevents.isEmpty()) {// 一类型

			resArr = new Object[1];
			strArr = new String[1];

			resArr[0] = getKUImgId(kus.get(0));
			strArr[0] = getKUDetail(kus);

			CldModeUtils.setLayerVisible(pobjMode, 3003, false);
			CldModeUtils.setLayerVisible(pobjMode, 3002, false);
			CldModeUtils.setLayerVisible(pobjMode, 3001, true);

		} else if (routeevents != null && limits.isEmpty() &&
				kus.isEmpty() && !routeevents.isEmpty()) {

			resArr = new Object[1];
			strArr = new String[1];

			if (routeevents.get(0).routeEvent instanceof CldEventInfo) {
				resArr[0] = getEventIcon((CldEventInfo) routeevents.get(0).routeEvent);
				strArr[0] = getEventDetail(routeevents);
			}

			CldModeUtils.setLayerVisible(pobjMode, 3003, false);
			CldModeUtils.setLayerVisible(pobjMode, 3002, false);
			CldModeUtils.setLayerVisible(pobjMode, 3001, true);

		} else if (routeevents != null && limits.isEmpty()
				&& kus.isEmpty() && routeevents.isEmpty()) {// 一类型

			resArr = new Object[1];
			strArr = new String[1];

			// A null icon tells showPane to use label 10038 and hide image 10036 and label 10037,
			// instead of the icon-plus-label form.
			resArr[0] = null;
			strArr[0] = getString(R.string.navi_traffic_nothing);

			CldModeUtils.setLayerVisible(pobjMode, 3003, false);
			CldModeUtils.setLayerVisible(pobjMode, 3002, false);
			CldModeUtils.setLayerVisible(pobjMode, 3001, true);
			
			// The button with id 10040 is given its text and shown only when the avoid list has
			// entries; otherwise it is hidden.
			HFButtonWidget lookAll = (HFButtonWidget) CldModeUtils.findWidgetById(pobjMode, 10040);
			if(CldDriveRouteUtil.getAvoidBeanLst() != null && CldDriveRouteUtil.getAvoidBeanLst().size()  >0){
				lookAll.setText("查看全部");
				lookAll.setVisible(true);
			}
			else{
				if(CldRoute.isOnlineRoute()){
					lookAll.setVisible(false);
				}else{
					lookAll.setVisible(false);
				}
			}
		}
        showPane(strArr, resArr);
    }

    
    /**
     * Returns early on null arrays or unequal lengths. The array length selects the widget ids,
     * and the loop then sets each label and icon. For example, a limit-and-fellow result of length
     * 2 puts the limit into 10043 and 10044 and the fellow into 10041 and 10042.
     */
    void showPane(String[] strArr, Object[] resArr) {
		if (strArr == null || resArr == null || strArr.length != resArr.length) {
			return;
		}
		
		HFLabelWidget[] hflbls = new HFLabelWidget[strArr.length];
		HFImageWidget[] hfimgs = new HFImageWidget[resArr.length];

		switch (strArr.length) {
		case 1:
			hfimgs[0] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 10036);
			
			if(resArr[0]==null){
				hflbls[0] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 10038);
				CldModeUtils.setWidgetVisible(pobjMode, 10038, true);
				CldModeUtils.setWidgetVisible(pobjMode, 10036, false);
				CldModeUtils.setWidgetVisible(pobjMode, 10037, false);
			}else{
				hflbls[0] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 10037);
				CldModeUtils.setWidgetVisible(pobjMode, 10038, false);
				CldModeUtils.setWidgetVisible(pobjMode, 10036, true);
				CldModeUtils.setWidgetVisible(pobjMode, 10037, true);
			}
			
			break;
		case 2:
			hfimgs[0] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 10043);
			hflbls[0] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 10044);
			hfimgs[1] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 10041);
			hflbls[1] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 10042);
			CldLog.i("traffic", "lbl = " + hflbls[1]);
			break;
		case 3:
			hfimgs[0] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 10046);
			hflbls[0] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 10047);
			hfimgs[1] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 10048);
			hflbls[1] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 10049);
			hfimgs[2] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, 10050);
			hflbls[2] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, 10051);
			break;
		}

		// Icons arrive either as a Drawable or as an Integer resource id; a null icon hides its
		// image with GONE so the label keeps its space.
		for (int i = 0; i < hflbls.length; i++) {
			hflbls[i].setText(strArr[i]);
			if (resArr[i] != null) {
				if (resArr[i] instanceof Drawable) {
					CldModeUtils.setWidgetDrawable(hfimgs[i], (Drawable) resArr[i]);
				} else if(resArr[i] instanceof Integer){
					CldModeUtils.setWidgetDrawable(hfimgs[i], ((Integer) resArr[i]).intValue());
				}
				hfimgs[i].setVisibility(View.VISIBLE);
			}else {
				hfimgs[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Describes only the first limit, and appends its distance only from 10 upward. For example,
	 * two limits with the first at 5 give the event text and the more-limits suffix but no
	 * distance. The more-limits suffix is skipped when the description equals the literal compared
	 * below.
	 */
	private String getLimitDetail(List<RouLimitObject> vehicalLimits) {
		int disToCar = vehicalLimits.get(0).disToCar;
		String disTxt = CldDataFromat.formateDis(disToCar);
		String limitStr = CldLimitUtils.parseDesc(vehicalLimits.get(0))[0];
		StringBuilder detail;
		if (vehicalLimits.size() == 1) {
			detail = new StringBuilder(getString(R.string.navi_traffic_event,
					limitStr));
			if (disToCar >= 10) {
				detail.append(getString(R.string.navi_traffic_distance, disTxt));
			}
		} else {
			detail = new StringBuilder(getString(R.string.navi_traffic_event,
					limitStr));
			if (!"限行".equals(limitStr))
				detail.append(getString(R.string.navi_traffic_limit_more));
			if (disToCar >= 10) {
				detail.append(getString(R.string.navi_traffic_distance_more,
						disTxt));
			}
		}
		return detail.toString();
	}

	/**
	 * Uses the same pattern for events: the first event's description, the more-events suffix
	 * whenever there is more than one, and the distance of the first event only when it is at
	 * least 10.
	 */
	private String getEventDetail(List<CldHyRouteUtil.CldRouteEventEntity> routeevents) {
		int distance = routeevents.get(0).distance;
		String distanceStr = CldDataFromat.formateDis(distance);

		StringBuilder detail;
		if (routeevents.size() == 1) {
			detail = new StringBuilder(getString(R.string.navi_traffic_event,
					CldKclanUtil
							.getRcDescribe((CldEventInfo) routeevents.get(0).routeEvent)));
			if (distance >= 10) {
				detail.append(getString(R.string.navi_traffic_distance,
						distanceStr));
			}
		} else {
			detail = new StringBuilder(getString(R.string.navi_traffic_event,
					CldKclanUtil
							.getRcDescribe((CldEventInfo) routeevents.get(0).routeEvent)));
			detail.append(getString(R.string.navi_traffic_more));
			if (distance >= 10) {
				detail.append(getString(R.string.navi_traffic_distance_more,
						distanceStr));
			}
		}
		return detail.toString();
	}

	/**
	 * Puts the fellow count into the text and appends the first fellow's distance in the
	 * multi-item wording regardless of the count. For example, 3 fellows with the first at 250
	 * give the count 3 plus the formatted 250.
	 */
	private String getKUDetail(List<CldKFellow> routeKUs) {
		int distance = routeKUs.get(0).getDis();
		String distanceStr = CldDataFromat.formateDis(distance);
		StringBuilder detail = new StringBuilder(getString(
				R.string.navi_traffic_ku, routeKUs.size()));
		if (distance >= 10) {
			detail.append(getString(R.string.navi_traffic_distance_more,
					distanceStr));
		}
		return detail.toString();
	}

	/**
	 * Appends the first entity's formatted distance in parentheses after the warning prompt text.
	 */
	private String getEnterpriseDetail(List<CldHyRouteUtil.CldRouteEventEntity> routeevents) {

		String distanceStr = CldDataFromat
				.formateDis(routeevents.get(0).distance);
		StringBuilder detail = new StringBuilder(
				getString(R.string.warning_prompt));
		detail.append(" (").append(distanceStr).append(")");
		return detail.toString();
	}

	@Override
	public void hide() {
		super.hide();
		CldModeUtils.setLayerVisible(pobjMode, 3003, false);
	}

	
	/**
	 * 获取限行图标
	 */
	protected int getLimitIcon(RouLimitObject rouLimitObject) {
		return CldLimitUtils.getLimitIcon(rouLimitObject,0);
	}

	@Override
	protected void initLay() {
		super.initLay();
		
		CldModeUtils.initLayer(3003, pobjMode, "layKyouEvents1", false);
	}
    
	@Override
	protected void initControls() {
		super.initControls();

		CldModeUtils.initControl(10046, pobjMode, "imgKyou2", null);
		CldModeUtils.initControl(10047, pobjMode, "lblKyou2", null);
		CldModeUtils.initControl(10048, pobjMode, "imgRoad3", null);
		CldModeUtils.initControl(10049, pobjMode, "lblRoad3", null);
		CldModeUtils.initControl(10050, pobjMode, "imgKyou1", null);
		CldModeUtils.initControl(10051, pobjMode, "lblKyou1", null);
		CldModeUtils.initControl(10052, pobjMode, "btnLookAll2", listener);
		
	}
	
}
