/*
 * Shows the user's grade screen from the layout M14.lay. On init it asks CldKFriendAPI for friend
 * info through a callback, binds the back button and five image buttons, then draws the grade
 * layer from mKFriendInfo. refreshData draws five grade images, their lock markers and the current
 * figure, and highlights the button for the current vipgrade. Clicking one of the five buttons
 * calls chooseLevel, which previews that figure instead. Both the back button and a Back key press
 * followed by its release return to the previous mode through HFModesManager.returnMode.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFrientInfo;
import com.belbetra.ols.tools.model.CldErrCode;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeM14 extends BaseHFModeFragment {

    /**
     * These ids are passed to bindControl in initControls and matched again in
     * HMIOnCtrlClickListener.onClick, so each must stay distinct and both places must change
     * together.
     */
    private final int                        WIDGET_ID_BTN_LEFT         = 1;
    private final int                        WIDGET_ID_IMG_BGKIMAGE1    = 2;
    private final int                        WIDGET_ID_IMG_BGKIMAGE2    = 3;
    private final int                        WIDGET_ID_IMG_BGKIMAGE3    = 4;
    private final int                        WIDGET_ID_IMG_BGKIMAGE4    = 5;
    private final int                        WIDGET_ID_IMG_BGKIMAGE5    = 6;

    /**
     * One listener instance serves every control bound in initControls; it tells them apart by
     * widget id.
     */
    private HMIOnCtrlClickListener           mClickListener             = new HMIOnCtrlClickListener();

    // 五种情况
    private HFImageWidget                    mImgChoose1                = null;
    private HFImageWidget                    mImgChoose2                = null;
    private HFImageWidget                    mImgChoose3                = null;
    private HFImageWidget                    mImgChoose4                = null;
    private HFImageWidget                    mImgChoose5                = null;

    /**
     * These fields are filled by initControls, and both refreshData and chooseLevel write
     * drawables into them, so initControls must run before either method.
     */
    private HFButtonWidget                   btnKImage1                 = null;
    private HFButtonWidget                   btnKImage2                 = null;
    private HFButtonWidget                   btnKImage3                 = null;
    private HFButtonWidget                   btnKImage4                 = null;
    private HFButtonWidget                   btnKImage5                 = null;

    private HFLabelWidget                    mLblTitle                  = null;

    /**
     * Set on a Back key press and cleared on the release, so a release whose press was not seen by
     * this mode does not leave it.
     */
    private boolean                          isClickBackDown            = false;
    /**
     * Stays null until the info callback reports success; refreshData treats null as "nothing to
     * show" and hides the grade layer.
     */
    private CldKFrientInfo.KFriendInfo       mKFriendInfo;

    /**
     * The request is issued first, but the first refreshData draws whatever mKFriendInfo holds at
     * that moment; if no info has arrived yet the grade layer is hidden, and the callback calls
     * refreshData again once info is set.
     */
    protected boolean onInit() {
        initDataBefore();
        initLayers();
        initControls();
        refreshData();
        return super.onInit();
    }
    
    protected void initDataBefore() {
        CldKFriendAPI.getInstance().getKFriendLocalInfo(new CldKFriendAPI.IGetInfoListener() {
            @Override
            public void onGetInfo(CldErrCode errcode, CldKFrientInfo.KFriendInfo info) {
                // Only error code 0 together with non-null info replaces mKFriendInfo and redraws;
                // on any other result the previous value is kept and a log line is written.
                if (errcode.errCode == 0 &&  info != null) {
                    mKFriendInfo = info;
                  refreshData();
                }else{
                    CldLog.i("clp", "local is null");
                }
            }
        });
    };
    

    /**
     * Binding an id to a widget name is what routes clicks on that widget to mClickListener with
     * that id.
     */
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");

        bindControl(WIDGET_ID_IMG_BGKIMAGE1, "btnKImage1");
        bindControl(WIDGET_ID_IMG_BGKIMAGE2, "btnKImage2");
        bindControl(WIDGET_ID_IMG_BGKIMAGE3, "btnKImage3");
        bindControl(WIDGET_ID_IMG_BGKIMAGE4, "btnKImage4");
        bindControl(WIDGET_ID_IMG_BGKIMAGE5, "btnKImage5");

        btnKImage1 = getButton("btnKImage1");
        btnKImage2 = getButton("btnKImage2");
        btnKImage3 = getButton("btnKImage3");
        btnKImage4 = getButton("btnKImage4");
        btnKImage5 = getButton("btnKImage5");

        mLblTitle = getLabel("lblTitle");

        return false;
    }

    private void refreshData() {
        // Returning early when info is missing means none of the grade widgets below are looked up
        // or changed.
        HFLayerWidget layerGrage = getLayer("layGrade");  
        if (mKFriendInfo == null) {
            layerGrage.setVisibility(View.GONE); 
            return;
        }
        layerGrage.setVisibility(View.VISIBLE);
  
        
        HFLabelWidget lblMyGrade = getLabel("lblMyGrade");
        HFLabelWidget lblLevelTodo = getLabel("lblFigure");
        HFImageWidget imgGrade1 = getImage("imgGrade1");
        HFImageWidget imgGrade2 = getImage("imgGrade2");
        HFImageWidget imgGrade3 = getImage("imgGrade3");
        HFImageWidget imgGrade4 = getImage("imgGrade4");
        HFImageWidget imgGrade5 = getImage("imgGrade5");

        HFImageWidget imgGrade1Lable = getImage("imgUnlocked1");
        HFImageWidget imgGrade2Lable = getImage("imgUnlocked2");
        HFImageWidget imgGrade3Lable = getImage("imgUnlocked3");
        HFImageWidget imgGrade4Lable = getImage("imgUnlocked4");
        HFImageWidget imgGrade5Lable = getImage("imgUnlocked5");
        // The level line is built from growthlevel; the second label shows the number of remaining
        // levels only when nextneedlevel is positive and is cleared otherwise.
        lblMyGrade.setText("我的等级:"+mKFriendInfo.growthlevel+"级");
        if (mKFriendInfo.nextneedlevel > 0) {
            lblLevelTodo.setText("差"+mKFriendInfo.nextneedlevel+"级 解锁下一形象");  
        }else {
            lblLevelTodo.setText("");
        }

        // Each grade image is given the higher id of its pair once vipgrade reaches that slot's
        // number. For example, with vipgrade 3, slots 1 to 3 get 48231, 48241 and 48241, while
        // slots 4 and 5 get 48240 and 48250.
        CldModeUtils.setWidgetDrawable(imgGrade1,
                mKFriendInfo.vipgrade >= 1 ? HFModesManager.getDrawable(48231) : HFModesManager.getDrawable(48230));
        CldModeUtils.setWidgetDrawable(imgGrade2,
                mKFriendInfo.vipgrade >= 2 ? HFModesManager.getDrawable(48241) : HFModesManager.getDrawable(48240));
        CldModeUtils.setWidgetDrawable(imgGrade3,
                mKFriendInfo.vipgrade >= 3 ? HFModesManager.getDrawable(48241) : HFModesManager.getDrawable(48240));
        CldModeUtils.setWidgetDrawable(imgGrade4,
                mKFriendInfo.vipgrade >= 4 ? HFModesManager.getDrawable(48241) : HFModesManager.getDrawable(48240));
        CldModeUtils.setWidgetDrawable(imgGrade5,
                mKFriendInfo.vipgrade >= 5 ? HFModesManager.getDrawable(48251) : HFModesManager.getDrawable(48250));

        // Lock markers follow the same threshold but inverted: with vipgrade 3, markers 1 to 3 are
        // hidden and markers 4 and 5 stay visible.
        imgGrade1Lable.setVisibility(mKFriendInfo.vipgrade >= 1 ? View.GONE : View.VISIBLE);
        imgGrade2Lable.setVisibility(mKFriendInfo.vipgrade >= 2 ? View.GONE : View.VISIBLE);
        imgGrade3Lable.setVisibility(mKFriendInfo.vipgrade >= 3 ? View.GONE : View.VISIBLE);
        imgGrade4Lable.setVisibility(mKFriendInfo.vipgrade >= 4 ? View.GONE : View.VISIBLE);
        imgGrade5Lable.setVisibility(mKFriendInfo.vipgrade >= 5 ? View.GONE : View.VISIBLE);

        HFImageWidget imgKImage = getImage("imgKImage");
        HFLabelWidget lblKImage = getLabel("lblKImage");

        // All five buttons are reset before one is highlighted, so a redraw after the callback
        // never leaves an earlier highlight behind.
        CldModeUtils.setWidgetDrawable(btnKImage1, HFModesManager.getDrawable(0));
        CldModeUtils.setWidgetDrawable(btnKImage2, HFModesManager.getDrawable(0));
        CldModeUtils.setWidgetDrawable(btnKImage3, HFModesManager.getDrawable(0));
        CldModeUtils.setWidgetDrawable(btnKImage4, HFModesManager.getDrawable(0));
        CldModeUtils.setWidgetDrawable(btnKImage5, HFModesManager.getDrawable(0));
        // A vipgrade outside 1 to 5 leaves every button reset, and imgKImage and lblKImage keep
        // whatever they showed before.
        switch (mKFriendInfo.vipgrade) {
        case 1:
            CldModeUtils.setWidgetDrawable(imgKImage, 48350);
            lblKImage.setText("上路萌新");
            CldModeUtils.setWidgetDrawable(btnKImage1, HFModesManager.getDrawable(48330));
            break;
        case 2:
            CldModeUtils.setWidgetDrawable(imgKImage, 48351);
            lblKImage.setText("职业车手");
            CldModeUtils.setWidgetDrawable(btnKImage2, HFModesManager.getDrawable(48330));
            break;
        case 3:
            CldModeUtils.setWidgetDrawable(imgKImage, 48352);
            lblKImage.setText("车坛名将");
            CldModeUtils.setWidgetDrawable(btnKImage3, HFModesManager.getDrawable(48330));

            break;
        case 4:
            CldModeUtils.setWidgetDrawable(imgKImage, 48353);
            lblKImage.setText("传奇车王");
            CldModeUtils.setWidgetDrawable(btnKImage4, HFModesManager.getDrawable(48330));

            break;
        case 5:
            CldModeUtils.setWidgetDrawable(imgKImage, 48354);
            lblKImage.setText("至尊车神");
            CldModeUtils.setWidgetDrawable(btnKImage5, HFModesManager.getDrawable(48330));

            break;
        default:
            break;
        }

    }

    /**
     * Previews the figure for position 1 to 5, as passed by the click listener: it swaps the big
     * image and caption and moves the highlight to the chosen button. It reads
     * mKFriendInfo.vipgrade, so it depends on info having been set.
     */
    private void chooseLevel(int position) {

        HFImageWidget imgKImage = getImage("imgKImage");
        HFLabelWidget lblKImage = getLabel("lblKImage");

        // All buttons are cleared first so that exactly one button carries the highlight after
        // each click.
        CldModeUtils.setWidgetDrawable(btnKImage1, 0);
        CldModeUtils.setWidgetDrawable(btnKImage2, 0);
        CldModeUtils.setWidgetDrawable(btnKImage3, 0);
        CldModeUtils.setWidgetDrawable(btnKImage4, 0);
        CldModeUtils.setWidgetDrawable(btnKImage5, 0);
        switch (position) {
        case 1:
            CldModeUtils.setWidgetDrawable(imgKImage, 48350);
            lblKImage.setText("上路萌新");
            CldModeUtils.setWidgetDrawable(btnKImage1, HFModesManager.getDrawable(48330));
            // The title label is shown only when the previewed figure is the user's current grade.
            // For example, with vipgrade 2, tapping button 3 hides it and tapping button 2 shows
            // it again.
            if (mKFriendInfo.vipgrade == 1) {
                mLblTitle.setVisible(true);
            }else{
                mLblTitle.setVisible(false);
            }
            break;
        case 2:
            CldModeUtils.setWidgetDrawable(imgKImage, 48351);
            lblKImage.setText("职业车手");
            CldModeUtils.setWidgetDrawable(btnKImage2, HFModesManager.getDrawable(48330));
            if (mKFriendInfo.vipgrade == 2) {
                mLblTitle.setVisible(true);
            }else{
                mLblTitle.setVisible(false);
            }
            break;
        case 3:
            CldModeUtils.setWidgetDrawable(imgKImage, 48352);
            lblKImage.setText("车坛名将");
            CldModeUtils.setWidgetDrawable(btnKImage3, HFModesManager.getDrawable(48330));
            if (mKFriendInfo.vipgrade == 3) {
                mLblTitle.setVisible(true);
            }else{
                mLblTitle.setVisible(false);
            }
            break;
        case 4:
            CldModeUtils.setWidgetDrawable(imgKImage, 48353);
            lblKImage.setText("传奇车王");
            CldModeUtils.setWidgetDrawable(btnKImage4, HFModesManager.getDrawable(48330));
            if (mKFriendInfo.vipgrade == 4) {
                mLblTitle.setVisible(true);
            }else{
                mLblTitle.setVisible(false);
            }
            break;
        case 5:
            CldModeUtils.setWidgetDrawable(imgKImage, 48354);
            lblKImage.setText("至尊车神");
            CldModeUtils.setWidgetDrawable(btnKImage5, HFModesManager.getDrawable(48330));
            if (mKFriendInfo.vipgrade == 5) {
                mLblTitle.setVisible(true);
            }else{
                mLblTitle.setVisible(false);
            }
            break;

        default:
            break;
        }
    }

    /**
     * No message types are handled; every message falls through to default.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {

            switch (msg.what) {

            default:
                break;
            }
        }
    };

    /**
     * Maps the bound widget ids to actions: the left button leaves the mode, and the five image
     * buttons preview positions 1 to 5 in order.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {

                case WIDGET_ID_BTN_LEFT: {
                    HFModesManager.returnMode();
                }
                    break;
                case WIDGET_ID_IMG_BGKIMAGE1:
                    chooseLevel(1);
                    break;
                case WIDGET_ID_IMG_BGKIMAGE2:
                    chooseLevel(2);
                    break;
                case WIDGET_ID_IMG_BGKIMAGE3:
                    chooseLevel(3);
                    break;
                case WIDGET_ID_IMG_BGKIMAGE4:
                    chooseLevel(4);
                    break;
                case WIDGET_ID_IMG_BGKIMAGE5:
                    chooseLevel(5);
                    break;
                default:
                    break;
            }

        }
    }

    // Back key: remember the press, leave the mode on the matching release
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
        // The Back press is only recorded and consumed here; leaving the mode waits for the
        // release.
        if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        } else if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // The mode is left only when the matching press was seen, and the flag is then reset
            // either way.
            if (isClickBackDown) {
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        // Returning false passes every event that is not a Back key press or release on to other
        // handlers.
        return false;
    }

    /**
     * Adds nothing on close and delegates entirely to the base class.
     */
    protected boolean onClose() {
        return super.onClose();
    }

    @Override
    protected String getModeName() {
        // The base class loads the screen's widgets from this layout name, so the names looked up
        // with getButton, getLabel and getImage must exist in it.
        return "M14.lay";
    }

	/**
	 * Sets up no layers itself; the grade layer is looked up by name inside refreshData instead.
	 */
	@Override
	protected boolean initLayers() {

		return false;
	}

}
