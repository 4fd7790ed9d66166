/*
 * Drives a camera-warning screen that shows the capture position and the camera distance side by
 * side. It registers extra background images and an information layer. It picks the speed drawable
 * from isSpeeding and decides whether the electronic background image shows. updatePosition moves
 * the information layer and its widgets between two vertical positions, depending on whether a
 * prompt or lane layer is visible. It also draws the satellite icon and count itself, colouring
 * the text by fix state.
 */
package com.belbetra.cm.ui.edog.displayer;

import android.graphics.Color;
import android.widget.TextView;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.util.CldEDogCommonID.CldEDogCtrlId;
import com.belbetra.cm.ui.edog.util.CldEDogCommonID.CldEDogLayerId;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;

/**
 * A类电子眼新的被拍摄位置和距离摄像头的距离左右展示的布局
 *
 */
public class CldEDogA8Displayer extends CldEDogBaseDisplayer {

    public CldEDogA8Displayer(BaseHFModeFragment fragment) {
        super(fragment);
    }

    @Override
    public void initControl() {
        // The speed and electronic background images take no listener, while the satellite
        // background receives listener.
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_BG_SPEED, pobjMode, "imgBGSpeed", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_BG_ELEC, pobjMode, "imgBGElectronic", null);
    	CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_BG_SATE, pobjMode, "imgBGSatellite", listener);

        // This class registers its controls before the base displayer registers its own.
        super.initControl();
    }

    @Override
    public void initLayer() {
    	// Registers layInformation, whose current top decides in updatePosition whether a move is
    	// needed.
    	CldModeUtils.initLayer(CldEDogLayerId.COMMON_LAYER_INFO, pobjMode, "layInformation", true);
    	super.initLayer();
    }
    
    /**
     * 更新界面数据
     */
    protected void updateData() {    	
    	// The logic matches the sibling cross layout, but this layout uses its own pair of
    	// drawable IDs.
    	HFImageWidget imgEDogWarn = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_SPEED);
    	if (imgEDogWarn != null) {
	        if (isSpeeding) {
	        	CldModeUtils.setWidgetDrawable(imgEDogWarn, HFModesManager.getDrawable(53980));
	        } else {
	        	CldModeUtils.setWidgetDrawable(imgEDogWarn, HFModesManager.getDrawable(53970));
	        }
    	}
        super.updateData();
    }

    /**
     * 更新界面控件可见
     */
    protected void updateVisible() {
    	// The background shows only when a camera is present and isRegion is false. In that case
    	// isShowElecBgImage decides. The widget is used without a null check.
    	HFImageWidget imgEDogBGElec = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_BG_ELEC);
    	if (hasCamera) {
    		if (isRegion) {
    			imgEDogBGElec.setVisible(false);
    		} else {
    			imgEDogBGElec.setVisible(isShowElecBgImage());
    		}
    	} else {
    		imgEDogBGElec.setVisible(false);
    	}
    	super.updateVisible();
    }
    
    /**
     * 更新控件位置
     */
    public void updatePosition() {
    	HFLayerWidget layHeadWarn = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LAYER_PROMPT);
    	HFLayerWidget layMidWarn = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LANE_INFO);
    	final HFLayerWidget layInformationWidget = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LAYER_INFO);
    	
		// In unscaled units the threshold is 50, and moveLayInfoControl places the layer at
		// 138-50=88 or 58-50=8. With a warning layer visible and the top at 8, it moves down to
		// 88. With neither layer visible and the top at 88, it moves back to 8. When the layer is
		// already in place, nothing is done.
		int scaleValue = CldModeUtils.getScaleY(50);

		if (layHeadWarn.getVisible() || layMidWarn.getVisible()) {
			final HFWidgetBound information = layInformationWidget.getBound();
			if (information.getTop() <= scaleValue) {
				moveLayInfoControl(true);
			}
		} else {
			final HFWidgetBound information = layInformationWidget.getBound();
			if (information.getTop() > scaleValue) {
				moveLayInfoControl(false);
			}
		}
    }

    /**
     * 电子眼层移动到指定位置
     *
     * @param top  true:显示停靠，false:隐藏停靠
     */
    private void moveLayInfoControl(boolean top) {
        CldLog.i("elog", "moveLayInfoControl" + top);
        // 预警控件
        final HFLayerWidget layHeadWarnWidget = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LAYER_PROMPT);
        // The prompt layer is reset to a scaled top of 10 and height of 80 in both states.
        HFWidgetBound pos2 = layHeadWarnWidget.getBound();
        pos2.setTop(CldModeUtils.getScaleY(10));
        pos2.setHeight(CldModeUtils.getScaleY(80));
        layHeadWarnWidget.setBound(pos2);
        // hf层
        final HFLayerWidget layInformationWidget = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LAYER_INFO);
        HFWidgetBound informationBound = layInformationWidget.getBound();
        // Each widget's top is its shown-state value or hidden-state value minus 50. The paired
        // values differ by 80 for every widget, for example 138/58 and 254/174, so the whole group
        // shifts together by 80 unscaled units.
        informationBound.setTop(CldModeUtils.getScaleY((top ? 138 : 58) - 50));
        layInformationWidget.setBound(informationBound);

        HFImageWidget imgBGSpeed = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_BG_SPEED);
        HFWidgetBound bgSpeedBound = imgBGSpeed.getBound();
        bgSpeedBound.setTop(CldModeUtils.getScaleY((top ? 138 : 58) - 50));
        imgBGSpeed.setBound(bgSpeedBound);

        HFImageWidget imgEDogWarn = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_SPEED);
        HFWidgetBound warnBound = imgEDogWarn.getBound();
        warnBound.setTop(CldModeUtils.getScaleY((top ? 138 : 58) - 50));
        imgEDogWarn.setBound(warnBound);

        // 速度标签居中于预警图标
        HFLabelWidget lblSpeed = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_SPEED);
        HFWidgetBound speedBound = lblSpeed.getBound();
        // This centres the speed label on the warning image and then raises it by 10 scaled units.
        // For example, a warning top of 88, a warning height of 100 and a label height of 40 give
        // 88+50-20-10=108. It depends on warnBound having just been updated.
        speedBound.setTop(warnBound.getTop() + warnBound.getHeight() / 2 - speedBound.getHeight() / 2 - CldModeUtils.getScaleY(10));
        lblSpeed.setBound(speedBound);

        HFLabelWidget lblDistance = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_KM);
        HFWidgetBound distanceBound = lblDistance.getBound();
        // The distance label's top is set from the speed label's bottom, minus a third of its own
        // height and one more scaled unit. It therefore depends on speedBound having just been
        // set.
        distanceBound.setTop(speedBound.getTop() + speedBound.getHeight() - distanceBound.getHeight() / 3 - CldModeUtils.getScaleY(1));
        lblDistance.setBound(distanceBound);

        HFImageWidget imgBGElectronic = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_BG_ELEC);
        HFWidgetBound bgElectronicBound = imgBGElectronic.getBound();
        bgElectronicBound.setTop(CldModeUtils.getScaleY((top ? 254 : 174) - 50));
        imgBGElectronic.setBound(bgElectronicBound);

        HFImageWidget imgCamera = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_ELEC);
        HFWidgetBound cameraBound = imgCamera.getBound();
        cameraBound.setTop(CldModeUtils.getScaleY((top ? 264 : 184) - 50));
        imgCamera.setBound(cameraBound);

        HFImageWidget imgBGSatellite = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_BG_SATE);
        HFWidgetBound bgSatelliteBound = imgBGSatellite.getBound();
        bgSatelliteBound.setTop(CldModeUtils.getScaleY((top ? 138 : 58) - 50));
        imgBGSatellite.setBound(bgSatelliteBound);

        HFImageWidget imgStar = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_SATELITE);
        HFWidgetBound imgStarBound = imgStar.getBound();
        imgStarBound.setTop(CldModeUtils.getScaleY((top ? 174 : 94) - 50));
        imgStar.setBound(imgStarBound);

        HFLabelWidget lblStar = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_SATENUM);
        HFWidgetBound lblStarBound = lblStar.getBound();
        lblStarBound.setTop(CldModeUtils.getScaleY((top ? 162 : 82) - 50));
        lblStar.setBound(lblStarBound);

        // This layer uses the same 264/184 offsets as imgCamera, so the two stay aligned.
        HFLayerWidget layElectronic = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LAYER_SPEED);
        HFWidgetBound layElectronicBound = layElectronic.getBound();
        layElectronicBound.setTop(CldModeUtils.getScaleY((top ? 264 : 184) - 50));
        layElectronic.setBound(layElectronicBound);

        HFLabelWidget lblFirst = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_ON);
        HFWidgetBound lblFirstBound = lblFirst.getBound();
        lblFirstBound.setTop(CldModeUtils.getScaleY((top ? 271 : 191) - 50));
        lblFirst.setBound(lblFirstBound);

        HFLabelWidget lblSecond = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_UPDER);
        HFWidgetBound lblSecondBound = lblSecond.getBound();
        lblSecondBound.setTop(CldModeUtils.getScaleY((top ? 314 : 234) - 50));
        lblSecond.setBound(lblSecondBound);
    }

    
    /**
     * This override draws with drawA8Start instead of the shared guide drawer, and only when both
     * widgets exist.
     */
    protected void updateLblStar() {
    	HFImageWidget imgStar = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_SATELITE);
    	HFLabelWidget lblStar = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_SATENUM);
    	if (imgStar != null && lblStar != null) {
    		drawA8Start(lblStar, imgStar);
    	}
    }
    
    private void drawA8Start(HFLabelWidget lbStar, HFImageWidget imgStart) {
    	CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        if (lbStar != null) {
        	int color = 0;
        	String txt = "";
        	// 53720 is the default icon. When GPS is invalid or there is no GPS info, the text is
        	// grey and reads "0". With a valid fix, the text is green and shows iSatNum: 4
        	// satellites gives "4" with 53720, and 7 gives "7" with 53710.
        	int resId = 53720;
        	boolean valid = CldLocator.isGpsValid();
        	if (!valid || gpsInfo == null) {
        		color = Color.parseColor("#9a9da0");
        		txt = "0";
        	} else {
        		if (gpsInfo.iSatNum >= 6) {
        			resId = 53710;
        		}
        		color = Color.parseColor("#00be3a");
        		txt = gpsInfo.iSatNum + "";
        	}

        	HFDynamicDrawable ddw = new HFDynamicDrawable(imgStart, resId, false, null);
        	imgStart.setImageDrawable(ddw);
            // The colour is set on the TextView returned by getObject, while the text goes through
            // the label's own setText.
            TextView tv = (TextView) lbStar.getObject();
            tv.setTextColor(color);
            lbStar.setText(txt);
        }
    }
    
}
