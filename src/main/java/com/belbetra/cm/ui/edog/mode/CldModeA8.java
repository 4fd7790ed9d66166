/*
 * Drives the A8 e-dog layout with an animated show and hide of four widget groups. onInit starts
 * the show animation. Messages 2004 and 2012, or a full back press and release, start the hide
 * animation, and the e-dog is closed through the displayer when that animation ends. isAnimIng is
 * true while either animation runs, and a back release is ignored during that time. Message 2251
 * sets isCloseMode, so the base listener drops every later message and the next onResume closes
 * the e-dog and returns from this mode.
 */
package com.belbetra.cm.ui.edog.mode;

import android.animation.Animator;
import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.edog.displayer.CldEDogA8Displayer;
import com.belbetra.cm.ui.edog.displayer.CldEDogBaseDisplayer;
import com.belbetra.cm.util.api.CldAnimInOutApi;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：实景电子狗
 *
 */
public class CldModeA8 extends CldModeBaseEDog {

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
        }
    }

    private int animType = 1;
    /**
     * Set when the show or hide animation starts and cleared when it ends; only the back-key
     * handling reads it.
     */
    private boolean isAnimIng = false;

    /**
     * Widget beans shared by the show and hide animations. getAnimList builds them lazily, and
     * resetLayout drops them so they are rebuilt from the current layout's widgets.
     */
    protected List<CldAnimInOutApi.CldAutoTranBean> mList;
    /**
     * Records a back press, so a release on its own does not start the hide animation.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onInit() {
        CldAnimInOutApi.getInstance().startShow(getAnimList(), new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimIng = true;
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimIng = false;
                animType = 0;
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        return super.onInit();
    }

    private List<CldAnimInOutApi.CldAutoTranBean> getAnimList() {
        // Returning the cached list means the widget lookups run once per layout; resetLayout sets
        // the list to null to force a rebuild.
        if (mList != null) {
            return mList;
        }
        mList = new ArrayList<CldAnimInOutApi.CldAutoTranBean>();
        // Each calWidgetBean call takes a group number from 1 to 4 and the widgets in that group,
        // and the results are appended into one list.
        mList.addAll(CldAnimInOutApi.getInstance().calWidgetBean(1,
                getImage("imgBGSpeed"),
                getImage("imgSpeed"),
                getLabel("lblSpeed"),
                getLabel("lblKM"),
                getImage("imgBGElectronic"),
                getImage("imgElectronic"),
                getLayer("laySpeed"),
                getButton("btnPostion")));
        mList.addAll(CldAnimInOutApi.getInstance().calWidgetBean(2,
                getLayer("layPrompt"),
                getLayer("layLane_Information")));
        mList.addAll(CldAnimInOutApi.getInstance().calWidgetBean(3,
                getLayer("layToolbar")));
        mList.addAll(CldAnimInOutApi.getInstance().calWidgetBean(4,
                getImage("imgBGSatellite"),
                getImage("imgSatellite"),
                getLabel("lblStarNum"),
                getButton("btnZoomIn"),
                getButton("btnZoomOut"),
                getImageList("imgZoomIn"),
                getImageList("imgZoomOut")));
        return mList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isCloseMode is set by message 2251; this mode then closes the e-dog and returns instead
        // of staying on screen.
        if (isCloseMode) {
            mBaseDisplayer.onCloseEdog();
            HFModesManager.returnMode();
        }
    }

    @Override
    protected CldEDogBaseDisplayer getEDogDisplayer() {
        return new CldEDogA8Displayer(this);
    }

    @Override
    protected String getModeName() {
        return "A8.lay";
    }

    @Override
    protected boolean isPlayStart() {
        // Returning false stops the base start step from playing its one-time start voice prompt
        // in this mode.
        return false;
    }

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        switch (msg.what) {
            // 2012 and 2004 start the hide animation and return true, so the base switch skips its
            // own 2004 case. 2251 returns false, which matches no base case; from then on, the
            // base listener returns before dispatching any message.
            case 2012:
                animOut();
                break;
            case 2004:
                animOut();
                break;
            case 2251:
                isCloseMode = true;
                return false;

            default:
                return false;
        }
        return true;
    }

    private void animOut() {
        CldAnimInOutApi.getInstance().startHide(getAnimList(), new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimIng = true;
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimIng = false;
                animType = 1;
                // Closing is deferred to the end of the animation, so the widgets finish hiding
                // first.
                mBaseDisplayer.onCloseEdog();
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key
                && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        }
        if (event.eventType == HPWidgetEventType.eWidgetEventType_Key
                && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && event.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // During an animation the release is consumed and the press flag is left set, so no
            // second hide starts mid-animation.
            if (isAnimIng) {
                return true;
            }
            if (isClickBackDown) {
                animOut();
            }
            isClickBackDown = false;
            return true;
        }

        return false;
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        // No id is claimed here, so every click falls through to the base continue and setup
        // cases.
        switch (widget.getId()) {

            default:
                return false;
        }

    }
    
    @Override
    protected void resetLayout() {
        super.resetLayout();
        // Clearing the beans makes the next getAnimList call look up the widgets of the newly
        // laid-out screen; the displayer then repositions its content.
        if (mList != null) {
            mList.clear();
        }
        mList = null;
        mBaseDisplayer.updatePosition();
    }


}
