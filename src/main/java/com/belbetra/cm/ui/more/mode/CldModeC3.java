/*
 * Drives the screen that switches positioning between built-in location and an external GPS
 * reached through the CldPioneerBlueGPS wrapper. onInit loads the strings and the singleton, binds
 * three buttons and two labels, and then paints the screen from the status held in memory. A click
 * on the enable button flips that status, repaints the same widgets and hands location over
 * through BlueGpsLocationUtil. A status of 0 is treated as external GPS off, and any other value
 * as on.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Message;
import android.widget.Button;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.BlueGpsLocationUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.more.CldPioneerBlueGPS;

public class CldModeC3 extends BaseHFModeFragment {
    
    /**
     * Widget ids passed to bindControl and matched against sender.getId() in the click listener,
     * so each must be distinct within this mode.
     */
    private final int               WIDGET_ID_BTN_BACK          = 1; 
    private final int               WIDGET_ID_BTN_GOBUY         = 2;
    private final int               WIDGET_ID_BTN_ENABLE_BASE   = 3;
    private HMIOnCtrlClickListener  mListener;
    private CldPioneerBlueGPS        cldBlueGps                = null;
    private HFLabelWidget           lblState;
    private HFLabelWidget           lblText;
    private HFButtonWidget          btnEnableBase;
    private Button                  btn_Base;                   //加这个ID主要用于随时改变背景
    /**
     * Button and state-label texts loaded once in initParams; each pair is chosen between by
     * whether the status is 0.
     */
    private String                  str_openBase;
    private String                  str_stopBase;
    private String                  str_hasStop;
    private String                  str_hasOpen;
    
    @Override
    protected String getModeName() {
        return "C3.lay";
    }

    @Override
    protected boolean onInit() {
        // The order matters: initDatas reads the singleton and strings from initParams and the
        // widgets from initControls, so it must run last.
        initParams();
        initControls();
        initDatas();
        return super.onInit();
    }
    
    private void initParams(){
        cldBlueGps = CldPioneerBlueGPS.getInstance();
        str_openBase = getString(R.string.more_openbase);
        str_stopBase = getString(R.string.more_stopbase);
        str_hasStop = getString(R.string.more_hasstop);
        str_hasOpen = getString(R.string.more_hasopen);
        
    }
    
    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_GOBUY, "btnGoBuy", mListener);
        // The enable button is bound to the layout widget named btnGoBuy1, and getButton below
        // looks it up by the same id, so binding must come first.
        bindControl(WIDGET_ID_BTN_ENABLE_BASE, "btnGoBuy1", mListener);
        lblState = getLabel("lblState");
        lblText = getLabel("lblText");
        btnEnableBase = getButton(WIDGET_ID_BTN_ENABLE_BASE);
        // Keeps the platform Button behind the widget so its selected state can be set directly.
        btn_Base = (Button)btnEnableBase.getObject();
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    private void initDatas() {
        boolean isBlueGPS;
        lblText.setVisible(false);
        btn_Base = (Button)btnEnableBase.getObject();
        // Reads only the in-memory status. A status of 0 shows the button unselected with the open
        // text and the label as stopped; any other value shows the reverse.
        isBlueGPS  = cldBlueGps.GetioneerBlueGPSStauts() == 0;
        if(isBlueGPS){
            btn_Base.setSelected(false);
        }else {
            btn_Base.setSelected(true);
        }
        
        btnEnableBase.setText(isBlueGPS?str_openBase:str_stopBase);        
        CldModeUtils.setWidgetDrawable(lblState, isBlueGPS?52060:52050);
        lblState.setText(isBlueGPS?str_hasStop:str_hasOpen);

    }

    @Override
    protected boolean onClose() {
        return super.onClose();
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }
    
    /**
     * Routes clicks by widget id: back returns to the previous mode, the buy button calls
     * CldMoreUtil, and the enable button toggles external GPS.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{
        @Override
        public void onClick(HFBaseWidget sender) {
            boolean isEnabelBlueGPS;
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK: //返回
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_GOBUY://立即购买
                	CldMoreUtil.goBuyPioneer();
                	break;
                case WIDGET_ID_BTN_ENABLE_BASE://启用蓝牙
                    // Toggle: status 0 becomes 1, and any non-zero status becomes 0. The setter
                    // also writes the value to CldSetting, so it survives restarts.
                    isEnabelBlueGPS = cldBlueGps.GetioneerBlueGPSStauts() == 0;
                    cldBlueGps.SetPioneerBlueGPSStauts(isEnabelBlueGPS?1:0);

                    // Re-read after the write so the repaint uses the value just stored. Starting
                    // from 0, the status is now 1, so the stop text, the open label, a selected
                    // button and BlueGPS location follow.
                    isEnabelBlueGPS  = cldBlueGps.GetioneerBlueGPSStauts() == 0;
                    btnEnableBase.setText(isEnabelBlueGPS?str_openBase:str_stopBase);
                    CldModeUtils.setWidgetDrawable(lblState, isEnabelBlueGPS?52060:52050);
                    lblState.setText(isEnabelBlueGPS?getString(R.string.more_hasstop):getString(R.string.more_hasopen));
                    // In each branch, one source is shut down before the other is started.
                    // Enabling BlueGPS also starts the link poll, which may bring built-in
                    // location back.
                    if(isEnabelBlueGPS){
                        BlueGpsLocationUtil.DisableLocationByBlueGPS();                  //BlueGPS关闭
                        BlueGpsLocationUtil.EnableLocationBycld();                  //启用自车定位
                        btn_Base.setSelected(false);
                        CldModeUtils.showToast(getString(R.string.more_hasstopbase));
                    }else{
                        BlueGpsLocationUtil.DisableLocationBycld();                  //自车关闭
                        BlueGpsLocationUtil.EnableLocationByBlueGPS();                  //启用BlueGPS
                        btn_Base.setSelected(true);
                        CldModeUtils.showToast(getString(R.string.more_hasopenbase));
                    }
                    break;   
                default:
                    break;
            }
        }

    }

    /**
     * Registered in initControls; it handles no message types, so every message falls through to
     * default.
     */
    protected class HMIOnMessageListener  implements HFModeActivity.HFOnMessageInterface{
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }
    }

}
