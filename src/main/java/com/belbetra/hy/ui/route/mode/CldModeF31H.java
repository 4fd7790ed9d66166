/*
 * Pops up a menu of along-route search categories over the map and closes itself once a search
 * answers. onInit reads a top/left position from the intent, binds the buttons and two popup
 * layers, moves them to that position and shows the short or full layer according to isShowMore. A
 * category button hides the popup and starts a near-route search with a numeric type. Message 2080
 * then saves the results, zooms the map to fit them and closes; message 2081 just closes. The
 * settings buttons open CldModeF36 on top, and onReEnter restores the hidden controls when the
 * user returns.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeF36;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;

import java.util.ArrayList;
import java.util.List;

public class CldModeF31H extends BaseHFModeFragment {
	// 位置参数
	private static int top = 0;
	/**
	 * Static, so all instances share it; each onInit overwrites it from the intent, and 0 (the
	 * default when the extra is absent) means no repositioning.
	 */
	private static int left = 0;
	/**
	 * Intent extra keys read in onInit for the anchor position.
	 */
	public static final String FUNCTION_TOP = "top";
	public static final String FUNCTION_LEFT = "left";
	
	private final int WIDGET_ID_BTN_SHUT = 1;
	private final int WIDGET_ID_LAY_POP = 2;
	private final int WIDGET_ID_LAY_POP_ALL = 3;
	private final int WIDGET_ID_IMG_ASHE = 4;
	private final int WIDGET_ID_BTN_SET1 = 5;
	private final int WIDGET_ID_BTN_GAS = 6;
	private final int WIDGET_ID_BTN_REPAIR = 7;
	private final int WIDGET_ID_BTN_LOAD = 8;
	private final int WIDGET_ID_BTN_AIR_GAS = 9;
	private final int WIDGET_ID_BTN_TIRE_REPAIR = 10;
	private final int WIDGET_ID_BTN_MORE = 11;
	private final int WIDGET_ID_BTN_GAS1 = 12;
	private final int WIDGET_ID_BTN_REPAIR1 = 13;
	private final int WIDGET_ID_BTN_LOAD1 = 14;
	private final int WIDGET_ID_BTN_AIR_GAS1 = 15;
	private final int WIDGET_ID_BTN_TIRE_REPAIR1 = 16;
	private final int WIDGET_ID_BTN_LIMIT_CHECK = 17;
	private final int WIDGET_ID_BTN_PARK = 18;
	private final int WIDGET_ID_BTN_ATM = 19;
	private final int WIDGET_ID_BTN_TOILET = 20;
	private final int WIDGET_ID_BTN_SET = 21;
	
	/**
	 * Only exchangeControlVisable assigns this, and only the more button passes true, so once the
	 * full layer is shown it stays chosen for this instance through re-entry and rotation.
	 */
	private boolean isShowMore = false;// 是否显示更多控件

	@Override
	protected boolean onInit() {
		top = getIntent().getIntExtra(FUNCTION_TOP, 0);
		left = getIntent().getIntExtra(FUNCTION_LEFT, 0);
		initControls();
		initLayers();
		setOnMessageListener(new HMIOnMessageListener());
		updateControlsPosition();
		exchangeControlVisable(isShowMore);// 切换显示更多控件
		return super.onInit();
	}

	@Override
	protected void changeOrientation(int orientation_n) {
		// Re-running onInit rebinds and repositions the controls for the new orientation, and
		// onResume replays the popup animation.
		super.changeOrientation(orientation_n);
		onInit();
		onResume();
	}

	@Override
	public void onResume() {
		// Animates only the layer that exchangeControlVisable shows; getLayer needs the layers
		// bound, which onInit does through initLayers.
		HFLayerWidget showLayer = isShowMore ? getLayer(WIDGET_ID_LAY_POP_ALL) : getLayer(WIDGET_ID_LAY_POP);
		showLayer.startScaleAnimation(0, 1f, 0f, 1f, showLayer.getBound().getWidth(), 0, 500, null, null);
		super.onResume();
	}

	@Override
	protected boolean onReEnter() {
		// Brings back the close button and background image that searchNearRoute or the settings
		// click hid, then restores the chosen layer and map rendering.
		getButton(WIDGET_ID_BTN_SHUT).setVisible(true);
		getImage(WIDGET_ID_IMG_ASHE).setVisible(true);
		exchangeControlVisable(isShowMore);// 切换显示更多控件
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
		return super.onReEnter();
	}
	
	private void exchangeControlVisable(boolean isShowMore){
		this.isShowMore = isShowMore;
		if(isShowMore){
			getLayer(WIDGET_ID_LAY_POP).setVisible(false);
			getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(true);
		}else{
			getLayer(WIDGET_ID_LAY_POP).setVisible(true);
			getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
		}
	}
	
	// 恢复传入的位置
	private void updateControlsPosition() {
		// Both values must be non-zero; for example top=120, left=0 moves nothing.
		if (top != 0 && left != 0) {
			int offsetY, offsetX;
			HFButtonWidget btnCancel = getButton(WIDGET_ID_BTN_SHUT);
			HFWidgetBound boundCancel = btnCancel.getBound();
			// The offset is measured from the close button's current bound to the target. For
			// example, a button at left 300 with left=340 gives offsetX 40. The same offset moves
			// the close image and both popup layers, so they keep their positions relative to the
			// button.
			offsetX = left - boundCancel.getLeft();
			offsetY = top - boundCancel.getTop();
			boundCancel.setTop(boundCancel.getTop() + offsetY);
			boundCancel.setLeft(boundCancel.getLeft() + offsetX);
			btnCancel.setBound(boundCancel);
			HFImageListWidget imgClose = getImageList("imgClose");
			HFWidgetBound boundImg = imgClose.getBound();
			boundImg.setTop(boundImg.getTop() + offsetY);
			boundImg.setLeft(boundImg.getLeft() + offsetX);
			imgClose.setBound(boundImg);
			HFLayerWidget layPopUp = getLayer("layPopUp");
			HFWidgetBound boundPopUp = layPopUp.getBound();
			boundPopUp.setTop(boundPopUp.getTop() + offsetY);
			boundPopUp.setLeft(boundPopUp.getLeft() + offsetX);
			layPopUp.setBound(boundPopUp);
			HFLayerWidget layPopUp1 = getLayer("layPopUp1");
			HFWidgetBound boundPopUp1 = layPopUp1.getBound();
			boundPopUp1.setTop(boundPopUp1.getTop() + offsetY);
			boundPopUp1.setLeft(boundPopUp1.getLeft() + offsetX);
			layPopUp1.setBound(boundPopUp1);
		}
	}

	private void closeMode() {
		// returnMode runs first, so getCurrentMode is the mode now on top, and its map-view flag
		// is applied.
		HFModesManager.returnMode();
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
	}

	@Override
	protected boolean initControls() {
		// Paired IDs such as GAS and GAS1 map to different layout buttons but share one case in
		// the click listener.
		setListener(new HMIOnCtrlClickListener());
		bindControl(WIDGET_ID_BTN_SHUT, "btnClose");
		bindControl(WIDGET_ID_IMG_ASHE, "imgAshes");
		bindControl(WIDGET_ID_BTN_GAS, "btnGas");
		bindControl(WIDGET_ID_BTN_REPAIR, "btnMaintain2");
		bindControl(WIDGET_ID_BTN_LOAD, "btnStation1");
		bindControl(WIDGET_ID_BTN_AIR_GAS, "btnStations1");
		bindControl(WIDGET_ID_BTN_TIRE_REPAIR, "btnMaintain3");
		bindControl(WIDGET_ID_BTN_MORE, "btnMore");
		bindControl(WIDGET_ID_BTN_GAS1, "btnGas1");
		bindControl(WIDGET_ID_BTN_REPAIR1, "btnMaintain1");
		bindControl(WIDGET_ID_BTN_LOAD1, "btnStation");
		bindControl(WIDGET_ID_BTN_AIR_GAS1, "btnStations");
		bindControl(WIDGET_ID_BTN_TIRE_REPAIR1, "btnMaintain");
		bindControl(WIDGET_ID_BTN_LIMIT_CHECK, "btnExamine");
		bindControl(WIDGET_ID_BTN_PARK, "btnPark1");
		getButton(WIDGET_ID_BTN_PARK).setText("货运停车场");
		bindControl(WIDGET_ID_BTN_ATM, "btnATM1");
		bindControl(WIDGET_ID_BTN_TOILET, "btnWC1");
		bindControl(WIDGET_ID_BTN_SET, "btnSet");
		bindControl(WIDGET_ID_BTN_SET1, "btnSet1");

		return false;
	}

	@Override
	protected boolean initLayers() {
		// The short layer starts visible and the full layer hidden; exchangeControlVisable in
		// onInit then applies isShowMore.
		bindLayer(WIDGET_ID_LAY_POP, "layPopUp", true);
		bindLayer(WIDGET_ID_LAY_POP_ALL, "layPopUp1", false);
		return false;
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message message) {
			Bundle bundle = null;
			switch (message.what) {
			// 2080 carries the search result bundle: the progress is cancelled, the results are
			// saved, the map is zoomed to them and the mode closes; 2081 closes with no results.
			case 2080:
				CldProgress.cancelProgress();
				bundle = (Bundle) message.obj;
				CldNRPoiSearchUtil.saveNRSearchResult(bundle);
				zoomScal(bundle);
				closeMode();
				break;
			case 2081:
				CldProgress.cancelProgress();
				closeMode();
				break;
			}
		}
	}

	/**
	 * 按沿途搜索结果缩放地图
	 * 
	 * @param bundle
	 */
	private void zoomScal(Bundle bundle) {
		// A null bundle leaves the map unchanged, although the caller still closes the mode.
		if (bundle == null) {
			return;
		}
		List<MapMarker> list = (ArrayList<MapMarker>) bundle
				.getSerializable("nr_searchResult_value");
		if(list != null && list.size() > 0){
			ArrayList<HPDefine.HPWPoint> points = new ArrayList<HPDefine.HPWPoint>();
			for (int i = 0; i < list.size(); i++) {
				HPDefine.HPWPoint wptNear = list.get(i).getPosition();
				// Only points with positive x and y are kept; a marker at (0, 5) is skipped.
				if(wptNear != null && wptNear.x > 0 && wptNear.y > 0){
					points.add(wptNear);
				}
			}
			// The map widget's pixel size is passed, so the zoom fits the kept points into the
			// visible map.
			CldMapApi.zoomProperScal(points, getMapWidget().getObject().getWidth(),
					getMapWidget().getObject().getHeight(), true, 4);
		}
	}

	private void searchNearRoute(int searchType) {
		// Hides every popup control before searching, and clears the previous near-route data so
		// stale results are not mixed in.
		getButton(WIDGET_ID_BTN_SHUT).setVisible(false);
		getLayer(WIDGET_ID_LAY_POP).setVisible(false);
		getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
		getImage(WIDGET_ID_IMG_ASHE).setVisible(false);
		CldNRPoiSearchUtil.clearNearRouteData();
		CldNRPoiSearchUtil.searchNearRoute(searchType, true);
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_SHUT:
				closeMode();
				break;
			case WIDGET_ID_IMG_ASHE:
				break;
            case WIDGET_ID_BTN_SET:
            case WIDGET_ID_BTN_SET1:
				// Hides the popup the same way a search does before CldModeF36 is added; onReEnter
				// shows it again when that mode returns.
				getButton(WIDGET_ID_BTN_SHUT).setVisible(false);
				getLayer(WIDGET_ID_LAY_POP).setVisible(false);
				getLayer(WIDGET_ID_LAY_POP_ALL).setVisible(false);
				getImage(WIDGET_ID_IMG_ASHE).setVisible(false);
                HFModesManager.addMode(new Intent(), 0, 6, CldModeF36.class, true);
                break;
            case WIDGET_ID_BTN_GAS:
            case WIDGET_ID_BTN_GAS1:
				searchNearRoute(1000);
				break;
			case WIDGET_ID_BTN_REPAIR:
            case WIDGET_ID_BTN_REPAIR1:
				searchNearRoute(1008);
				break;
			case WIDGET_ID_BTN_LOAD:
            case WIDGET_ID_BTN_LOAD1:
				searchNearRoute(1009);
				break;
			case WIDGET_ID_BTN_AIR_GAS:
            case WIDGET_ID_BTN_AIR_GAS1:
				searchNearRoute(1010);
				break;
			case WIDGET_ID_BTN_TIRE_REPAIR:
            case WIDGET_ID_BTN_TIRE_REPAIR1:
				searchNearRoute(1011);
				break;
			case WIDGET_ID_BTN_LIMIT_CHECK:
				searchNearRoute(1012);
				break;
			case WIDGET_ID_BTN_PARK:
				searchNearRoute(1001);
				break;
			case WIDGET_ID_BTN_ATM:
				searchNearRoute(1003);
				break;
			case WIDGET_ID_BTN_TOILET:
				searchNearRoute(1002);
				break;
			case WIDGET_ID_BTN_MORE:
				// Switches to the full layer; no shown code switches back.
				exchangeControlVisable(true);// 切换显示更多控件
				break;
			}
		}
	}
	

	@Override
	protected String getModeName() {
		// Name of the layout this mode's widgets and layers are bound from.
		return "F31_h.lay";
	}
}
