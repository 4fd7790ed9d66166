/*
 * Drives the portrait-mode traffic tip bar of a navigation fragment. It picks one of two layers
 * depending on whether the current route has fellow K友 users, congestion events, both, or neither.
 * The constructor registers both layers and then binds their widgets, passing the click listener
 * to the three look-all controls. Each call to show() pulls fresh data from the user and TMC
 * singletons, so calling it again refreshes the bar. hide() turns both layers off, and both
 * methods do nothing in landscape.
 */
package com.belbetra.cm.ui.navi.util;

import android.graphics.drawable.Drawable;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.ols.module.position.bean.CldKFellow;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航路况提示条帮助类
 */
public class CldTrafficTipUtil{
	/**
	 * Fragment that every layer and widget lookup goes through; it is set once in the constructor.
	 */
	protected BaseHFModeFragment pobjMode;
	
	/**
	 * Click handler that initControls gives to the look-all controls; the other widgets are bound
	 * with null.
	 */
	protected HFBaseWidget.HFOnWidgetClickInterface listener;
	
	public CldTrafficTipUtil(BaseHFModeFragment pobjMode,
			HFBaseWidget.HFOnWidgetClickInterface listener){
		this.pobjMode = pobjMode;
		this.listener = listener;
		// initLay runs before initControls, so both layers are registered before the widgets
		// inside them are bound.
		initLay();
		initControls();
	}
	
	/**
	 * show() sets this to true and hide() sets it to false, but only in portrait; a call in
	 * landscape leaves it unchanged.
	 */
	protected boolean isShow = false;
	
	public boolean isShow(){
		return isShow;
	}
	
	protected Drawable getEventIcon(CldEventInfo CldEventInfo){
		
		// Delegates with fixed arguments, and subclasses can override it to supply different event
		// icons.
		return CldKclanUtil.getRcEventIcon(CldEventInfo, 2, true);
	}
	
	protected int getKUImgId(CldKFellow kFellow){
		// Icon for a fellow entry; show() passes only element 0 of the fellow list.
		return CldKclanUtil.getKFellowIcon(kFellow);
	}
	
	public void hide(){
		// In landscape this returns early, so layer visibility and isShow stay as they were.
		if(!CldModeUtils.isPortraitScreen()){
			return;
		}
		isShow = false;
    	CldModeUtils.setLayerVisible(pobjMode, R.id.layKyouEvents, false);
    	CldModeUtils.setLayerVisible(pobjMode, R.id.layEvents, false);
	}
	
	public void show() {
	    // 只有竖屏才显示路况提示条
        if (!CldModeUtils.isPortraitScreen()) {
            return;
        }
        isShow = true;
	    // 获取同路K友
	    List<CldKFellow> lstKFellow = CldKNvUser.getInstance().getRouteKFellow();
	    // 获取拥堵路段事件
	    CldEventInfo[] beHeavyRouteRcEvent = CldKNvTmc.getInstance()
	            .getBeHeavyRouteRcEvent();
	    // Copies the array and drops null slots, so the size checks below count only real events
	    // before sorting.
	    List<CldEventInfo> listEvent = new ArrayList<CldEventInfo>();
	    for (CldEventInfo event : beHeavyRouteRcEvent) {
	        if (null != event) {
	            listEvent.add(event);
	        }
	    }
	    // 事件排序
	    CldKNvTmc.getInstance().sortEvent(listEvent);
	    // True unless both fellows and events exist, and in that case only layEvents is shown. The
	    // inner test then splits it: with no fellows it leads to events-only or nothing, and with
	    // fellows present (so no events) it leads to fellows-only.
	    if (lstKFellow == null || lstKFellow.size() <= 0 || listEvent.size() <= 0) {
    		CldModeUtils.setLayerVisible(pobjMode, R.id.layKyouEvents, false);
    		CldModeUtils.setLayerVisible(pobjMode, R.id.layEvents, true);
        	if (lstKFellow == null || lstKFellow.size() <= 0 || listEvent.size() != 0) {
        		// Events but no fellows: the icon and text come from the first event after
        		// sorting.
        		if (listEvent.size() > 0 && (lstKFellow == null || lstKFellow.size() == 0)) {
        			CldModeUtils.setWidgetVisible(pobjMode, R.id.lblNone, false);
    	        	CldModeUtils.setWidgetVisible(pobjMode, R.id.imgEventsRoad, true);
    	        	CldModeUtils.setWidgetVisible(pobjMode, R.id.lblEventsRoad, true);
    	        	CldModeUtils.setWidgetVisible(pobjMode, R.id.btnLookAll1, true);
    	        	CldModeUtils.setWidgetDrawable((HFImageWidget) CldModeUtils.findWidgetById(pobjMode, R.id.imgEventsRoad), 
    	        			this.getEventIcon(listEvent.get(0)));
    	        	// One event reads 前方有 plus its description, while several read 前面有 plus the
    	        	// first description and 等路况事件, with 最近 before the distance. A distance under
    	        	// 10 drops the bracket. For example, three events with the first at 500 give
    	        	// 前面有…等路况事件(最近 followed by formateDis(500) and a closing bracket.
    	        	if (listEvent.size() == 1) {
    	        		HFLabelWidget lblEventsRoad = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, R.id.lblEventsRoad);
    	        		int meter = listEvent.get(0).Distance;
    	        		String str = CldDataFromat.formateDis(meter);
    	            	if(meter < 10){
    	            		lblEventsRoad.setText("前方有"+ CldKclanUtil.getRcDescribe(listEvent.get(0)));
    	            	} else {
    	            		lblEventsRoad.setText("前方有"+ CldKclanUtil.getRcDescribe(listEvent.get(0)) + "(" + str + ")");
    	            	}
    	        	} else {
    	        		HFLabelWidget lblEventsRoad = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, R.id.lblEventsRoad);
    	        		int meter = listEvent.get(0).Distance;
    	        		String str = CldDataFromat.formateDis(meter);
    	            	if(meter < 10){
    	            		lblEventsRoad.setText("前面有"+ CldKclanUtil.getRcDescribe(listEvent.get(0)) + "等路况事件");
    	            	} else {
    	            		lblEventsRoad.setText("前面有"+ CldKclanUtil.getRcDescribe(listEvent.get(0)) + "等路况事件" + "(" + "最近" + str + ")");
    	            	}
    	        	}
        		} else if (lstKFellow == null || lstKFellow.size() == 0) {
        			CldModeUtils.setWidgetVisible(pobjMode, R.id.lblNone, true);
        			HFLabelWidget lblNone = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, R.id.lblNone);
        			if (lblNone != null) {
        				lblNone.setText("规划路径上无路况事件和K友");
        			}
        			CldModeUtils.setWidgetVisible(pobjMode, R.id.imgEventsRoad, false);
    	        	CldModeUtils.setWidgetVisible(pobjMode, R.id.lblEventsRoad, false);
    	        	
    	        	// With nothing to report, the look-all button stays visible only when the
    	        	// route's avoid list has entries.
    	        	boolean isVisible = false;
    	        	if (CldDriveRouteUtil.getAvoidBeanLst() != null 
    	    				&& CldDriveRouteUtil.getAvoidBeanLst().size() > 0) {
    	    			isVisible = true;
    	    		}
    	        	CldModeUtils.setWidgetVisible(pobjMode, R.id.btnLookAll1, isVisible);
        		}
        	} else {
    			// Fellows but no events: the event icon and label widgets are reused to show the
    			// first fellow's icon and the fellow count.
    			CldModeUtils.setWidgetVisible(pobjMode, R.id.lblNone, false);
            	CldModeUtils.setWidgetVisible(pobjMode, R.id.imgEventsRoad, true);
            	CldModeUtils.setWidgetVisible(pobjMode, R.id.lblEventsRoad, true);
            	CldModeUtils.setWidgetVisible(pobjMode, R.id.btnLookAll1, true);
            	CldModeUtils.setWidgetDrawable((HFImageWidget) CldModeUtils.findWidgetById(pobjMode, R.id.imgEventsRoad), 
            			this.getKUImgId(lstKFellow.get(0)));
            	HFLabelWidget lblEventsRoad = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, R.id.lblEventsRoad);
        		// The distance comes from element 0 of the fellow list, which is not sorted here;
        		// a value under 10 leaves out the bracket.
        		int meter = lstKFellow.get(0).getDis();
        		String str = CldDataFromat.formateDis(meter);
            	if(meter < 10){
            		lblEventsRoad.setText("有"+lstKFellow.size() + "个同路K友");
            	}else {
            		lblEventsRoad.setText("有"+lstKFellow.size() + "个同路K友" + "(" + "最近" + str + ")");
            	}
        	}
    	}else{
    		// Both present: the two-row layer shows the fellow count on one row and the first
    		// sorted event on the other.
    		CldModeUtils.setLayerVisible(pobjMode, R.id.layKyouEvents, true);
    		CldModeUtils.setLayerVisible(pobjMode, R.id.layEvents, false);
    		CldModeUtils.setWidgetVisible(pobjMode, R.id.imgKyou, true);
    		CldModeUtils.setWidgetVisible(pobjMode, R.id.lblKyou, true);
    		CldModeUtils.setWidgetVisible(pobjMode, R.id.imgRoad2, true);
    		CldModeUtils.setWidgetVisible(pobjMode, R.id.lblRoad2, true);
        	CldModeUtils.setWidgetDrawable((HFImageWidget) CldModeUtils.findWidgetById(pobjMode, R.id.imgKyou), 
        			getKUImgId(lstKFellow.get(0)));
        	HFLabelWidget lblKyou = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, R.id.lblKyou);
    		int meter = lstKFellow.get(0).getDis();
    		String str = CldDataFromat.formateDis(meter);
        	if(meter < 10){
        		lblKyou.setText("有"+lstKFellow.size() + "个同路K友");
        	}else {
        		lblKyou.setText("有"+lstKFellow.size() + "个同路K友" + "(" + "最近" + str + ")");
        	}
        	CldModeUtils.setWidgetDrawable((HFImageWidget) CldModeUtils.findWidgetById(pobjMode, R.id.imgRoad2), 
        			getEventIcon(listEvent.get(0)));
        	// Unlike the single-layer case, a lone event shows only its description, without the
        	// 前方有 prefix.
        	if (listEvent.size() == 1) {
        		HFLabelWidget lblRoad2 = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, R.id.lblRoad2);
        		int meter1 = listEvent.get(0).Distance;
        		String str1 = CldDataFromat.formateDis(meter1);
            	if(meter1 < 10){
            		lblRoad2.setText(CldKclanUtil.getRcDescribe(listEvent.get(0)));
            	} else {
            		lblRoad2.setText(CldKclanUtil.getRcDescribe(listEvent.get(0)) + "(" + str1 + ")");
            	}
        	} else {
        		HFLabelWidget lblRoad2 = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, R.id.lblRoad2);
        		int meter1 = listEvent.get(0).Distance;
        		String str1 = CldDataFromat.formateDis(meter1);
            	if(meter1 < 10){
            		lblRoad2.setText("前面有"+ CldKclanUtil.getRcDescribe(listEvent.get(0)) + "等路况事件");
            	} else {
            		lblRoad2.setText("前面有"+ CldKclanUtil.getRcDescribe(listEvent.get(0)) + "等路况事件" + "(" + "最近" +str1 + ")");
            	}
        	}
    	}
	
	}
	
	/**
	 * Resolves a formatted string resource through the fragment.
	 */
	protected String getString(int id, Object... args){
		return pobjMode.getString(id, args);
	}
	
	
	/**
	 * Only imgBGEvents, btnLookAll1 and btnLookAll receive the listener; the icons and labels are
	 * bound without one.
	 */
	protected void initControls() {
	
		 //路况图标
        CldModeUtils.initControl(R.id.imgEventsRoad, pobjMode, "imgEventsRoad", null);
        //路况描述
        CldModeUtils.initControl(R.id.lblEventsRoad, pobjMode, "lblEventsRoad", null);
        //没有同路K友和路况事件
        CldModeUtils.initControl(R.id.lblNone, pobjMode, "lblNone", null);
        //查看全部
        CldModeUtils.initControl(R.id.imgBGEvents, pobjMode, "imgBGEvents", listener);
        //没有路况事件查看全部 
        CldModeUtils.initControl(R.id.btnLookAll1, pobjMode, "btnLookAll1", listener);
        //同路K友图标
        CldModeUtils.initControl(R.id.imgKyou, pobjMode, "imgKyou", null);
        //同路K友描述
        CldModeUtils.initControl(R.id.lblKyou, pobjMode, "lblKyou", null);
        //路况图标
        CldModeUtils.initControl(R.id.imgRoad2, pobjMode, "imgRoad2", null);
        //路况描述
        CldModeUtils.initControl(R.id.lblRoad2, pobjMode, "lblRoad2", null);
        //同路K友和路况事件查看全部
        CldModeUtils.initControl(R.id.btnLookAll, pobjMode, "btnLookAll", listener);
	}
	
	protected void initLay(){
		//一般路况
    	CldModeUtils.initLayer(R.id.layEvents, pobjMode, "layEvents", false);
    	//有同路K友或者路况事件
    	CldModeUtils.initLayer(R.id.layKyouEvents, pobjMode, "layKyouEvents", false);
	}
	
	
	/**
	 * Names the four cases that show() tells apart, numbered 0 to 3; show() branches on list sizes
	 * directly, not on these values.
	 */
	public static class TrafficTipType{
		/**
		 * 只有同路K友
		 */
		public static final int KU = 0;
		/**
		 * 既有同路K友，又有路况事件
		 */
		public static final int KU_EVENT = 1;
		/**
		 * 只有路况事件
		 */
		public static final int EVENT = 2;
		/**
		 * 同路K友或路况事件都没有
		 */
		public static final int NONE = 3;
	}

}
