/*
 * Shows the map with a floating control panel for closing, the fleet and live-traffic toggles,
 * 2D/3D view and the collection-icon toggle. onInit reads a visibility flag and a target top/left
 * from the intent, binds the layer and controls, syncs every toggle's selected state from stored
 * settings, turns map rendering on, then moves the panel so the close button sits at the requested
 * point. Clicks go through one listener keyed by widget id; each toggle changes a stored setting,
 * re-reads it into its button and redraws the map. An orientation change reruns onInit and
 * onResume.
 */
package com.belbetra.cm.ui.navi.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;

/**
 * 横版地图
 */
public class CldModeF1_H extends BaseHFModeFragment {

    public static final String EXTRA_SHOW_TYPE = "showButtons";
    public static final String FUNCTION_TOP = "top";
    public static final String FUNCTION_LEFT = "left";
    /**
     * Read from the intent (default true); it picks which of the two background images is bound
     * visible and is passed when binding the lower layer.
     */
    private boolean showType;// 按钮显示类型（true 为显示，false 为隐藏）
    /**
     * Target position for the close button, read from the intent with default 0; 0 on either axis
     * means no position was supplied.
     */
    private int top;
	private int left;
    private HFButtonWidget mBtn3D;
	private HFButtonWidget mBtn2D;

    private final int WIDGET_ID_BTN_SHUT = 1; //关闭按钮
    private final int WIDGET_ID_BTN_KFELLOW = 2;//车队按钮
    private final int WIDGET_ID_BTN_RC_EVENT = 3;//实时路况按钮
    private final int WIDGET_ID_BTN_2D = 4;//2D按钮
    private final int WIDGET_ID_BTN_3D = 5;//3D按钮
	private final int WIDGET_ID_IMG_ASHE = 6;//关闭按钮
	private final int WIDGET_ID_IMG_COLLECTION = 7;//收藏按钮
    private final int WIDGET_ID_IMG_LONG_BG = 8;
    private final int WIDGET_ID_IMG_SHORT_BG = 9;
    private final int WIDGET_ID_LAY_BUTTONS = 9;

    @Override
	protected boolean onInit() {
        showType = getIntent().getBooleanExtra(EXTRA_SHOW_TYPE, true);
        top = getIntent().getIntExtra(FUNCTION_TOP, 0);
        left = getIntent().getIntExtra(FUNCTION_LEFT, 0);
        // Binding must come before the update calls below: update2D3DBtn uses mBtn2D and mBtn3D,
        // which are only assigned in initControls, and the other updates look buttons up by id.
        initLayers();
        initControls();
		// Angle views 2 and 3 count as 3D, any other value as 2D.
		update2D3DBtn((CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2) ? true : false);
        updateKUBtn();// 车队
		updateRcBtn();//实时路况
		updateCollectBtn();//收藏
        super.onInit();
		//开启地图
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
        // Runs last so it moves the widgets already bound for this layout.
        updateControlsPosition();
        return super.onInit();
	}

	@Override
	protected void changeOrientation(int orientation) {
		super.changeOrientation(orientation);
		// Only when attached, the mode is rebuilt from scratch so widgets, selections and position
		// are reapplied to the new orientation's layout.
		if (isAdded()) {
			onInit();
			onResume();
		}
	}


    /**
     * 根据父窗口，设置子窗口的位置
     */
    private void updateControlsPosition() {
        //判断是否传入位置信息
        if (top == 0 || left == 0) {
            // Either coordinate being 0 skips repositioning entirely, so a real position of 0 on
            // one axis cannot be requested.
            return;
        }
        int rate_left;
        int rate_top;
        //关闭按钮
        HFButtonWidget btn = getButton(WIDGET_ID_BTN_SHUT);
        HFWidgetBound btnBound = btn.getBound();
        // One offset is taken from the close button and added to all four widgets so they keep
        // their relative layout; e.g. left=300 with the button at 120 gives 180, so every left
        // grows by 180 and the button lands at 300.
        rate_left = left-btnBound.getLeft();
        rate_top = top-btnBound.getTop();
        btnBound.setTop(btnBound.getTop()+rate_top);
        btnBound.setLeft(btnBound.getLeft()+rate_left);
        btn.setBound(btnBound);

        //关闭按钮位图
        HFImageListWidget imgList = getImageList("imgClose");
        HFWidgetBound imgListBound = imgList.getBound();
        imgListBound.setTop(imgListBound.getTop()+rate_top);
        imgListBound.setLeft(imgListBound.getLeft()+rate_left);
        imgList.setBound(imgListBound);

        //上层布局
        HFLayerWidget layPopUpBound = getLayer("layPopUp");
        HFWidgetBound layoutBound = layPopUpBound.getBound();
        layoutBound.setTop(layoutBound.getTop()+rate_top);
        layoutBound.setLeft(layoutBound.getLeft()+rate_left);
        layPopUpBound.setBound(layoutBound);

        //下层布局
        HFLayerWidget layBelowBound = getLayer("layBelow");
        HFWidgetBound layBelowbounds = layBelowBound.getBound();
        layBelowbounds.setTop(layBelowbounds.getTop()+rate_top);
        layBelowbounds.setLeft(layBelowbounds.getLeft()+rate_left);
        layBelowBound.setBound(layBelowbounds);
    }


    @Override
	protected boolean onClose() {
	    CldMapController.getInstatnce().updateMap(true);
		return super.onClose();
	}

	/**
	 * The mode is returned first so getCurrentMode reports the mode being returned to, whose
	 * map-view flag is then applied.
	 */
	private void closeMode() {
		HFModesManager.returnMode();
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
	}

	@Override
	protected boolean initControls() {
        HMIOnCtrlClickListener ctrl = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_SHUT, "btnClose", ctrl);
		bindControl(WIDGET_ID_BTN_KFELLOW, "btnK", ctrl);
        bindControl(WIDGET_ID_BTN_RC_EVENT, "btnRoad", ctrl);
		bindControl(WIDGET_ID_BTN_2D, "btn2D", ctrl);
		bindControl(WIDGET_ID_BTN_3D, "btn3D", ctrl);
		bindControl(WIDGET_ID_IMG_ASHE, "imgAshes", ctrl);
		bindControl(WIDGET_ID_IMG_COLLECTION, "btnCollection", ctrl);
        // The two background images get opposite flags, showType and !showType, and no click
        // listener.
        bindControl(WIDGET_ID_IMG_LONG_BG,"imgBGMapControl",null,showType,false);
        bindControl(WIDGET_ID_IMG_SHORT_BG,"imgMapControl",null,!showType,false);

		mBtn2D = getButton(WIDGET_ID_BTN_2D);
		mBtn3D = getButton(WIDGET_ID_BTN_3D);
		return false;
	}

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_BUTTONS,"layBelow",showType);
        return false;
    }

    @Override
	protected String getModeName() {
		return "F1.lay";
	}

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
			case WIDGET_ID_BTN_2D:
				// Maps each 3D view to its 2D counterpart (3 to 0, 2 to 1); a view already at 0 or
				// 1 is left unchanged.
				if (CldMapApi.getMapAngleView() == 3) {
					CldMapApi.setMapAngleView(0);
				} else if (CldMapApi.getMapAngleView() == 2) {
					CldMapApi.setMapAngleView(1);
				}
				// Selection is re-read from the map rather than assumed, then building visibility
				// and the map are refreshed for the new angle.
				update2D3DBtn((CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2) ? true : false);
                CldLocationUtil.updateBuildVisible();
				CldMapController.getInstatnce().updateMap(true);
				break;
			case WIDGET_ID_BTN_3D:
				// Maps each 2D view to its 3D counterpart (0 to 3, 1 to 2); views already 2 or 3
				// are left unchanged.
				if (CldMapApi.getMapAngleView() == 0) {
					CldMapApi.setMapAngleView(3);
				} else if (CldMapApi.getMapAngleView() == 1) {
					CldMapApi.setMapAngleView(2);
				}
				update2D3DBtn((CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2) ? true : false);
                CldLocationUtil.updateBuildVisible();
				CldMapController.getInstatnce().updateMap(true);
				break;
			case WIDGET_ID_BTN_SHUT:
			// The close button and the imgAshes image both leave this mode.
			case WIDGET_ID_IMG_ASHE:
			    closeMode();
                break;
            case WIDGET_ID_BTN_KFELLOW:
                CldKclanUtil.setKFellowSwitch();// 改变车队开关
                updateKUBtn();
                break;
            case WIDGET_ID_BTN_RC_EVENT:
                CldKclanUtil.setRcEventSwitch();
                updateRcBtn();
                break;
			case WIDGET_ID_IMG_COLLECTION:
				// Flips the stored flag; updateCollectBtn then reads it back into the button and
				// redraws.
				CldMapSetting.setShowCollectionIcon(!CldMapSetting.isShowCollectionIcon());
                updateCollectBtn();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keeps exactly one of the 2D and 3D buttons selected.
	 */
	private void update2D3DBtn(boolean is3D) {
		mBtn2D.setSelected(!is3D);
		mBtn3D.setSelected(is3D);
	}

	private void updateCollocetIMg() {
		getImage(WIDGET_ID_IMG_COLLECTION);
	}

	private void updateKUBtn() {
	    // The selection is taken from the stored setting, not toggled locally, so the button
	    // matches the setting after setKFellowSwitch runs.
	    getButton(WIDGET_ID_BTN_KFELLOW).setSelected(CldKclanSetting.isViewKFellowOpen());
	    CldMapController.getInstatnce().updateMap(true);
	}

	private void updateRcBtn() {
		getButton(WIDGET_ID_BTN_RC_EVENT).setSelected(CldKclanSetting.isViewRcEventOpen());
		CldMapController.getInstatnce().updateMap(true);
	}
    private void updateCollectBtn() {
		HFButtonWidget btn = getButton(WIDGET_ID_IMG_COLLECTION);
		CldLog.i("F1", "CldNvSetting.getCollectionIconShowMode() :" + CldMapSetting.isShowCollectionIcon());
		btn.setSelected(CldMapSetting.isShowCollectionIcon());
		CldMapController.getInstatnce().updateMap(true);
    }
}
