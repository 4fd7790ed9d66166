/*
 * Drives a camera-warning screen whose controls are laid out in a cross arrangement. It binds
 * control IDs to named layout widgets, then works from state held by the base displayer:
 * hasCamera, isGpsValid, isSpeeding, isShowContinue, isImmerseMode, elecDes and mTmcContent. From
 * that state it sets texts and drawables, switches widget visibility and starts or stops a
 * progress bar over the loading image. It also stacks the lane-info layer below the prompt layer.
 * Each override does its own work before calling the base version, except prepare, which calls the
 * base version first.
 */
package com.belbetra.cm.ui.edog.displayer;

import android.text.TextUtils;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.edog.util.CldEDogCommonID.CldEDogCtrlId;
import com.belbetra.cm.ui.edog.util.CldEDogCommonID.CldEDogLayerId;
import com.belbetra.cm.ui.edog.util.CldEdogProgressBar;
import com.belbetra.cm.ui.navi.displayer.CldGuideDrawer;
import com.belbetra.cm.util.CldModeUtils;

/**
 * A类电子眼的被拍摄位置和距离摄像头的距离十字排列的布局
 *
 */
public class CldEDogA7Displayer extends CldEDogBaseDisplayer {

    public CldEDogA7Displayer(BaseHFModeFragment fragment) {
        super(fragment);
    }

    @Override
    public void initControl() {
    	// Each call ties a control ID to a widget name in the mode layout. Only the two buttons
    	// and the two background images receive listener; the other controls pass null.
    	CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_LOADING, pobjMode, "imgPosition", null);
    	CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_ELEC, pobjMode, "lblElectronic", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_BTN_SHUT, pobjMode, "btnShut", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_BTN_CONTINUE, pobjMode, "btnContinue", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_POSITION, pobjMode, "lblPosition", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_OPEN, pobjMode, "lblOpen", null);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_TESTING, pobjMode, "lblTesting", null);
        // Only the mute image and the two driving labels pass the extra pair of false arguments.
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_MUTE, pobjMode, "imgMute", null, false, false);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_DRIVING_TIME, pobjMode, "lblDriving", null, false, false);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_LBL_DRIVING_DIS, pobjMode, "lblDriving1", null, false, false);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_BG_INFO, pobjMode, "imgBGInformation", listener);
        CldModeUtils.initControl(CldEDogCtrlId.COMMON_IMG_BG_TOOLBAR, pobjMode, "imgBGToolbar", listener);
        // This class registers its controls before the base displayer registers its own.
        super.initControl();
    }
    
	@Override
	public void prepare() {
    	super.prepare();
        // The loading image is looked up after super.prepare, and it must be registered by
        // initControl before this runs.
        HFImageWidget imgPosition = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_LOADING);
        // The bar is built only once, and only if imgPosition exists; later calls keep the existing
        // instance.
        if (mProgressBar == null && imgPosition != null) {
        	mProgressBar = new CldEdogProgressBar(imgPosition);
        }
	}
    
    @Override
    public void initAfter() {
    	super.initAfter();
    }

    @Override
    public void initLayer() {
    	// Registers layMiddle before the base layers. updateVisible later hides it whenever
    	// isImmerseMode is set.
    	CldModeUtils.initLayer(CldEDogLayerId.COMMON_LAYER_MIDDLE, pobjMode, "layMiddle", true);
    	super.initLayer();
    }
    
    
	/**
     * 更新界面数据
     */
    protected void updateData() {
    	// The camera description is written only when a camera is present, which is also the only
    	// case in which lblElectronic is shown.
    	if (hasCamera) {
    		// The text comes straight from elecDes, the value the base displayer holds for the
    		// current camera.
    		HFLabelWidget lblElectronic = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_ELEC);
        	lblElectronic.setText(elecDes);
    	}
    	
    	// The speed image gets one of two drawables depending on isSpeeding. It is left untouched
    	// when the widget is absent from the layout.
    	HFImageWidget imgEDogWarn = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_SPEED);
    	if (imgEDogWarn != null) {
	        if (isSpeeding) {
	        	CldModeUtils.setWidgetDrawable(imgEDogWarn, HFModesManager.getDrawable(53940));
	        } else {
	        	CldModeUtils.setWidgetDrawable(imgEDogWarn, HFModesManager.getDrawable(53930));
	        }
    	}
    	
        // This condition matches the visibility of lblTesting in updateVisible, so the text is only
        // set while the label can be seen. When mTmcContent is non-empty, the message leaves out
        // the road-condition part.
        if ((!hasCamera) && isGpsValid) {
        	HFLabelWidget lblTesting = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_TESTING);
	    	if (lblTesting != null) {
	    		if (TextUtils.isEmpty(mTmcContent)) {
	    			lblTesting.setText("正在为您探测前方路况及电子眼");
	    		} else {
	    			lblTesting.setText("正在为您探测前方电子眼");
	    		}
	    	}
        }
        // The base update runs after this class has written its own widgets.
        super.updateData();
    }
    
    /**
     * 更新卫星状态显示
     */
    protected void updateLblStar() {
    	// The drawing is handed to CldGuideDrawer.drawStart, and only when both the satellite
    	// image and the count label exist.
    	HFImageWidget imgEDogLocalStar = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_SATELITE);
    	HFLabelWidget lblEDogLocalStar = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_SATENUM);
    	if (imgEDogLocalStar != null && lblEDogLocalStar != null) {
    		CldGuideDrawer.drawStart(lblEDogLocalStar, imgEDogLocalStar);
    	}
    }
    
    /**
     * 更新控件位置
     */
    public void updatePosition() {
    	// These three lookups are used without null checks, so the layout must contain all of
    	// them.
    	HFLayerWidget layHeadWarn = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LAYER_PROMPT);
    	HFLayerWidget layMidWarn = CldModeUtils.findLayerById(pobjMode, CldEDogLayerId.COMMON_LANE_INFO);
    	HFImageWidget imgSpeedCameraUp = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_LANE_INFO);
    	
    	HFWidgetBound laHeadWarnBound = layHeadWarn.getBound();
    	// nTop is the first free row below the prompt layer. With its top at 20 and height at 60,
    	// nTop is 20+60+SPACE when the layer is visible and 20+SPACE when it is hidden.
    	int nTop = laHeadWarnBound.getTop() + (layHeadWarn.getVisible() ? (laHeadWarnBound.getHeight() + SPACE) : SPACE);
    	
    	// The lane layer and the lane image share the same top, and neither is moved while the
    	// lane layer is hidden.
    	if (layMidWarn.getVisible()) {
    		HFWidgetBound laMidWarnBound = layMidWarn.getBound();
        	laMidWarnBound.setTop(nTop);
			layMidWarn.setBound(laMidWarnBound);
			
			HFWidgetBound imgSpeedCameraUpBound = imgSpeedCameraUp.getBound();
			imgSpeedCameraUpBound.setTop(nTop);
			imgSpeedCameraUp.setBound(imgSpeedCameraUpBound);
	    	nTop += (imgSpeedCameraUpBound.getHeight() + SPACE);
		}
    }

    /**
     * 更新界面控件可见
     */
    protected void updateVisible() {
    	// The loading image, the position label and the open label appear only while the GPS fix
    	// is invalid.
    	CldModeUtils.setWidgetVisible(pobjMode, CldEDogCtrlId.COMMON_IMG_LOADING, !isGpsValid);
    	CldModeUtils.setWidgetVisible(pobjMode, CldEDogCtrlId.COMMON_LBL_POSITION, !isGpsValid);
    	CldModeUtils.setWidgetVisible(pobjMode, CldEDogCtrlId.COMMON_LBL_OPEN, !isGpsValid);
    	
    	// The bar animates only while GPS is invalid. The isWorking checks keep repeated calls
    	// from restarting a running bar or cancelling a stopped one.
    	if (mProgressBar != null){
    		if (isGpsValid) {
    			if (mProgressBar.isWorking()) {
    				mProgressBar.cancle();
    			} 
    		} else {
    			if (!mProgressBar.isWorking()) {
    				mProgressBar.start();
    			}
    		}
    	}
    	
        // With a valid fix, exactly one of two groups shows: the camera image and description when
        // hasCamera is set, or the testing label when it is not. With no fix, all three are hidden
        // and the loading widgets show instead.
        CldModeUtils.setWidgetVisible(pobjMode, CldEDogCtrlId.COMMON_IMG_ELEC, isGpsValid && hasCamera);
        CldModeUtils.setWidgetVisible(pobjMode, CldEDogCtrlId.COMMON_LBL_ELEC, isGpsValid && hasCamera);
        CldModeUtils.setWidgetVisible(pobjMode, CldEDogCtrlId.COMMON_LBL_TESTING, isGpsValid && !hasCamera);
        // middle
    	CldModeUtils.setLayerVisible(pobjMode, CldEDogLayerId.COMMON_LAYER_MIDDLE, !isImmerseMode);
        
        // These widgets are dereferenced without null checks below, so each must exist in the
        // layout.
        HFButtonWidget btnContinue = (HFButtonWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_BTN_CONTINUE);
		HFImageWidget imgEDogWarn = (HFImageWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_IMG_SPEED);
        HFLabelWidget lblEDogAlertKeep = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_TIME);
        HFLabelWidget lblEDogAlertLimit = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_DIS);
        HFLabelWidget lblEDogAlertDistance = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_KM);
        
        HFLabelWidget lblEDogNaviAlertSpeed = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_SPEED);
        HFLabelWidget lblEDogNaviAlertDistance = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_DRIVING_TIME);
        HFLabelWidget lblEDogNaviAlertKeep = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, CldEDogCtrlId.COMMON_LBL_DRIVING_DIS);
        
        // isShowContinue swaps the continue button with every speed and alert widget. When it is
        // true, only the button shows; when it is false, the button hides and the others show.
        btnContinue.setVisible(isShowContinue);
        imgEDogWarn.setVisible(!isShowContinue);
        lblEDogAlertKeep.setVisible(!isShowContinue);
        lblEDogAlertLimit.setVisible(!isShowContinue);
        lblEDogAlertDistance.setVisible(!isShowContinue);
        
        lblEDogNaviAlertSpeed.setVisible(!isShowContinue);
        lblEDogNaviAlertDistance.setVisible(!isShowContinue);
        lblEDogNaviAlertKeep.setVisible(!isShowContinue);
        
        // The base visibility update runs last, after this class's choices are applied.
        super.updateVisible();
    }
    
}
