/*
 * Shows one row of a route's step list for a truck route, with limit and narrow-road details, and
 * lets the user tap limit markers on the map. initData reads the route's limit list, and the
 * resume, pause and re-enter hooks switch limit markers on and off through CldTruckUiUtil. For
 * each row, updataContent first chooses one of two label sets, depending on whether the route has
 * narrow roads. It then fills them as the start row, the end row or a middle row, based on
 * hmi_gvp_position. Marker-click messages pan the map to the tapped object before
 * CldHyClickMarkerApi shows it, and back messages or widget clicks clear it again.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.navi.mode.CldModeBaseA21;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldBaseRDBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.hy.truck.CldHyClickMarkerApi;
import com.belbetra.hy.ui.truck.mode.CldTruckUiUtil;
import com.belbetra.nv.hy.base.CheckPoint;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.MapMarker;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeA21H extends CldModeBaseA21 {

	private HFLabelWidget lblLimit;
	private HFLabelWidget lblLimit3;//窄路/区间
	/**
	 * Five icon slots, found by name and cast, so the layout must hold image widgets with these
	 * names; only slot 0 is toggled later by updataContent.
	 */
	private HFImageWidget[] limitIcons;
	protected final int WIDGET_ID_LBL_DISTANCE1 = 9;
	protected final int WIDGET_ID_LBL_NAME1 = 10;
	protected final int WIDGET_ID_LBL_STROKE1 = 11;
	/**
	 * Stays an empty list when the route has no attribute info; otherwise initData replaces it
	 * with a list filtered by CldDisLimit's hide-not-impact setting.
	 */
	private List<RouLimitObject> limitInfos = new ArrayList<RouLimitObject>();

	@Override
	protected void initData() {
		RouteAttInfo attInfo = CldRouteLimit.getIns().getRouteAtt();
		if (attInfo != null) {
			limitInfos = attInfo.getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
		}
		// Asks for the limit markers to be drawn with a null argument before the base class sets
		// up its data; onReEnter repeats the same call.
		CldTruckUiUtil.drawLimitMarker(null);
		super.initData();
	}
	
	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_LBL_DISTANCE1, "lblTraffic");
		bindControl(WIDGET_ID_LBL_NAME1, "lblTraffic1");
		bindControl(WIDGET_ID_LBL_STROKE1, "lblStroke1");
		limitIcons = new HFImageWidget[5];
		limitIcons[0] = (HFImageWidget) CldModeUtils.findWidgetByName(this, "imgTraffic");//区间/窄路
		limitIcons[1] = (HFImageWidget) CldModeUtils.findWidgetByName(this, "imgTraffic1");
		limitIcons[2] = (HFImageWidget) CldModeUtils.findWidgetByName(this, "imgTraffic2");
		limitIcons[3] = (HFImageWidget) CldModeUtils.findWidgetByName(this, "imgTraffic3");
		limitIcons[4] = (HFImageWidget) CldModeUtils.findWidgetByName(this, "imgTraffic4");
		lblLimit = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTraffic2");
		lblLimit3 = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTraffic3");

		// Slots 1 to 4 and the narrow/interval label start hidden; updataContent decides later
		// whether slot 0 and lblLimit3 show.
		limitIcons[1].setVisible(false);
		limitIcons[2].setVisible(false);
		limitIcons[3].setVisible(false);
		limitIcons[4].setVisible(false);
		lblLimit3.setVisible(false);
		return super.initControls();
	}

	@Override
	public void onResume() {
		// Markers are shown while this mode is in front and hidden in onPause, so the two calls
		// must stay paired.
		CldTruckUiUtil.changeShowMarker(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		CldTruckUiUtil.changeShowMarker(false);
		super.onPause();
	}

	@Override
	protected boolean onReEnter() {
		CldTruckUiUtil.changeShowMarker(true);
		CldTruckUiUtil.drawLimitMarker(null);
		return super.onReEnter();
	}

	@Override
	protected void updataContent(CldBaseRDBean rdBean) {
		HFLabelWidget lblItemContent2 = getLabel(8);
		HFLabelWidget lblItemContent3 = getLabel(11);
		RouteAttInfo attInfo = CldRouteLimit.getIns().getRouteAtt();
		// Without route attribute info isNarrow stays false, so the default label set is used.
		boolean isNarrow = false;
		if (attInfo != null) {
			isNarrow = attInfo.getNarrowNums() > 0;
		}
		lblLimit.setVisible(false);
		
		HFLabelWidget lblDistance2 = null;//距离
		HFLabelWidget lblName2 = null;//终点
		// In the narrow layout, widget 9 (bound to lblTraffic) takes the name role and widget 10
		// takes the distance role, and the default widgets 7 and 4 are hidden; the else branch
		// does the reverse. This keeps the later code the same for both layouts.
		if (isNarrow) {
			CldModeUtils.setWidgetDrawable(limitIcons[0], 75000);
			limitIcons[0].setVisible(true);
			lblLimit3.setVisible(true);
			lblName2 = getLabel(WIDGET_ID_LBL_DISTANCE1);
			lblDistance2 = getLabel(WIDGET_ID_LBL_NAME1);
			CldModeUtils.setWidgetVisible(this, 7, false);
			CldModeUtils.setWidgetVisible(this, 4, false);
		} else {
			limitIcons[0].setVisible(false);
			lblLimit3.setVisible(false);
			lblName2 = getLabel(7);
			lblDistance2 = getLabel(4);
			CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE1, false);
			CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME1, false);
		}
		// In the first row, the start text goes into label 11 with 2 lines in the narrow layout,
		// or label 8 with 4 lines otherwise; the name and distance labels are hidden.
		if (hmi_gvp_position == 0) {
			CldModeUtils.setWidgetVisible(false, lblDistance2, lblName2);
			String startInfo = "起点(" + rdBean.getStartedInfo() + ")";
			SpannableStringBuilder builder = new SpannableStringBuilder(startInfo);  
			ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#a0a0a0"));  
			builder.setSpan(graySpan, 4 + rdBean.getStartedInfo().length(), startInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if (isNarrow) {
				lblItemContent2.setVisible(false);
				lblItemContent3.setVisible(true);
				CldRouteUtil.setLineNum(lblItemContent3, 2);
				lblItemContent3.setText(builder);
			} else {
				lblItemContent2.setVisible(true);
				lblItemContent3.setVisible(false);
				CldRouteUtil.setLineNum(lblItemContent2, 4);
				lblItemContent2.setText(builder);
			}
		} else if (hmi_gvp_position == roadNums - 1) {
			CldModeUtils.setWidgetVisible(false, lblDistance2, lblName2);
			String endInfo = "终点" + "(" + rdBean.getItemContent() + ")";
			if (isNarrow) {
				lblItemContent2.setVisible(false);
				lblItemContent3.setVisible(true);
				CldRouteUtil.setLineNum(lblItemContent3, 2);
				lblItemContent3.setText(endInfo);
			} else {
				lblItemContent2.setVisible(true);
				lblItemContent3.setVisible(false);
				CldRouteUtil.setLineNum(lblItemContent2, 4);
				lblItemContent2.setText(endInfo);
			}
		} else {
			CldModeUtils.setWidgetVisible(false, lblItemContent2, lblItemContent3);
			CldModeUtils.setWidgetVisible(true, lblDistance2, lblName2);//终点信息
			CldRouteUtil.setLineNum(lblDistance2, 1);
			CldRouteUtil.setLineNum(lblName2, 1);
			// Rows with icon type 14270 show the passed frame's uiName after the two-character
			// prefix. Span 0 to 2 greys exactly that prefix, and the text is set on the underlying
			// TextView.
			if (rdBean.getIconType() == 14270) {
				String passed = "经过" + CldDriveRouteUtil.getFramePassed().uiName + " ,";
				SpannableStringBuilder builderPass = new SpannableStringBuilder(passed);  
				ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#a0a0a0"));  
				builderPass.setSpan(graySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) lblName2.getObject()).setText(builderPass);
				lblDistance2.setText(rdBean.getDistance());
			} else {
				lblName2.setText(rdBean.getItemContent());
				lblDistance2.setText(rdBean.getDistance());
			}
			
		}
		
		// The turn icon is set from the row's icon type in every branch.
		HFImageWidget imgTurn = getImage(5);
		CldModeUtils.setWidgetDrawable(imgTurn, rdBean.getIconType());
	}
	
	@Override
	protected boolean onClose() {
		// Clears any shown marker popup so it does not outlive the mode.
		CldHyClickMarkerApi.getInstance().clear();
		return super.onClose();
	}
	
	@Override
	public boolean onHanderPrimaryMsg(Context context, Message message) {

		// Messages 2067 to 2069 all carry a tapped marker and return false after handling; 2012 is
		// consumed (true) only when a marker popup is showing, which closes the popup; anything
		// else returns false.
		switch (message.what) {
		case 2067:
		case 2068:
		case 2069:
			dealClickLimit(message);
			break;
		case 2012:
			if (CldHyClickMarkerApi.getInstance().isShowMarker()) {
				CldHyClickMarkerApi.getInstance().clear();
				return true;
			}
			break;
		default:
			break;
		}

		return false;
	}

	private void dealClickLimit(Message message) {
		final Overlay limitOverlay = (Overlay) message.obj;
		// message.obj is cast to MapMarker, so these messages must carry one; only three payload
		// types supply a location, and any other payload leaves it null.
		final Object dataEx = ((MapMarker) limitOverlay).getDataEx();
		HPDefine.HPWPoint location = null;
		if (dataEx instanceof RouLimitObject) {
			location = ((RouLimitObject) dataEx).wpt;
		} else if (dataEx instanceof CheckPoint) {
			location = ((CheckPoint) dataEx).mHPWPoint;
		} else if (dataEx instanceof NarrowRoad) {
			location = ((NarrowRoad) dataEx).mHPWPoint;
		} 
		// clickLimit runs only in onMoveEnd, so the marker detail appears after the pan from the
		// current centre finishes.
		CldModeUtils.smoothMoveMap(this, CldMapApi.getBMapCenter(), location, true, new CldModeUtils.ISmoothMoveMapListener() {
			@Override
			public void onMoveEnd(HPDefine.HPWPoint point) {
				CldHyClickMarkerApi.getInstance().clickLimit(dataEx);

			}
		});
	}
	
	@Override
	public boolean onClickPrimary(HFBaseWidget hfWidget) {
		// Clears the popup only if one is showing and CldHyClickMarkerApi judges that this widget
		// needs it cleared; returning false leaves the click to the usual handling.
		if (CldHyClickMarkerApi.getInstance().isShowMarker()) {
			if (CldHyClickMarkerApi.getInstance().isNeedClear(hfWidget)) {
				CldHyClickMarkerApi.getInstance().clear();
			}
		}
		hfWidget.getId();

		return false;
	}


	@Override
	protected String getModeName() {
		// Name of the layout this mode's widgets are bound from.
		return "A21_h.lay";
	}



}
