/*
 * A screen with a back action and a read button that route the user by login state and by the
 * persisted boolean "KEY_ACCREDITQUERYCAR". initControls binds both widgets to one shared listener
 * and gives the read button the highlighted background if the flag is already set. A read click
 * saves the flag's prior value in mAccreditBeforeRead and then sets the flag true. When the user
 * is logged out, returnCurrentPage starts login, and its success callback uses the saved value to
 * decide whether to open CldModeY5. The hardware back key and the back button share the same
 * three-way routing.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.view.KeyEvent;
import android.widget.Button;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeY3 extends BaseHFModeFragment {

    private HMIOnCtrlClickListener mListener;
    /**
     * These two values are passed to returnCurrentPage and choose what a successful login leads
     * to.
     */
    private final int CURRENT_MODE = 0;
    private final int ACCREDIT_CHECK_MODE = 1;

    /** 标题返回键 */
    private static final int WIDGET_ID_BTN_BACK = 1;
    /** 查询按钮 */
    private static final int WIDGET_ID_BTN_READ = 2;
    private HFButtonWidget btnRead;
    /** KEY_ACCREDITQUERYCAR value read at the last read click, before it was set */
    private boolean mAccreditBeforeRead;


    @Override
    protected boolean onInit() {

        initControls();

        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // 标题返回键
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener = new HMIOnCtrlClickListener());
        // Both widgets use the listener created on the previous line, and onClick tells them apart
        // by widget ID.
        bindControl(WIDGET_ID_BTN_READ, "btnRead", mListener);
        // The widget is looked up after binding so that setAccreditState and the click handler can
        // reach its Android Button through getObject.
        btnRead = (HFButtonWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_BTN_READ);
        setAccreditState();
        return true;
    }

    /**
     * The highlighted background is applied only when the flag is true; otherwise the layout's own
     * background stays.
     */
    private void setAccreditState() {
        boolean clearClipboard =  CldSetting.getBoolean("KEY_ACCREDITQUERYCAR");
        if(clearClipboard){
            Button button = (Button) btnRead.getObject();
            button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.accredit_state_bg));
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        switch (arg.eventType) {
        case HPWidgetEventType.eWidgetEventType_Key:
            // 返回键抬起
            if (arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                    && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                // When logged out, login opens and success steps back one mode. When logged in
                // with the flag unset, it returns to "M". When logged in with the flag set, it
                // returns to "Y5".
                if(!CldKAccountUtil.getInstance().isLogined()){
                    returnCurrentPage(CURRENT_MODE);
                }else if(!CldSetting.getBoolean("KEY_ACCREDITQUERYCAR")){
                    HFModesManager.returnToMode("M");
                }else{
                    HFModesManager.returnToMode("Y5");
                }
                // Only a back key release is consumed; every other event falls through to false.
                return true;
            }
        }
        return false;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget w) {
            switch (w.getId()) {
                case WIDGET_ID_BTN_BACK:
                    if(!CldKAccountUtil.getInstance().isLogined()){
                        returnCurrentPage(CURRENT_MODE);
                    }else if(!CldSetting.getBoolean("KEY_ACCREDITQUERYCAR")){
                        HFModesManager.returnToMode("M");
                    }else{
                        HFModesManager.returnToMode("Y5");
                    }
                    break;
                case WIDGET_ID_BTN_READ://点击查询
                    // The background changes on every read click, whatever the login state or
                    // flag.
                    Button button = (Button) btnRead.getObject();
                    button.setBackgroundDrawable(CldModeY3.this.getResources().getDrawable(R.drawable.accredit_state_bg));
                    // The flag is read here, before the put below overwrites it, so the login
                    // callback can tell a first read from a repeat.
                    mAccreditBeforeRead = CldSetting.getBoolean("KEY_ACCREDITQUERYCAR");
                    if(!CldKAccountUtil.getInstance().isLogined()){
                        returnCurrentPage(ACCREDIT_CHECK_MODE);
                    }else if(!CldSetting.getBoolean("KEY_ACCREDITQUERYCAR")){
                        // When logged in with the flag already set, no new mode opens; the click
                        // only keeps the flag true.
                        HFModesManager.createMode(CldModeY5.class);
                    }
                    // This runs on every branch, including the logged-out one, so the flag is true
                    // before login finishes. Example: on a first click while logged out,
                    // mAccreditBeforeRead is false, login opens and the flag becomes true; after a
                    // successful login CldModeY5 is still created.
                    CldSetting.put("KEY_ACCREDITQUERYCAR",true);
                    break;
            }
        }
    };

    private void returnCurrentPage(final int state) {
        // errorID 0 means login succeeded. CURRENT_MODE steps back one mode; any other state opens
        // Y5 only if the flag was unset before the read click. Leaving login always goes to "M".
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {

            @Override
            public void onLoginResult(int errorID) {
                if (errorID == 0) {
                    if(state == CURRENT_MODE){
                        HFModesManager.returnMode();
                    }else{
                        //第一次使用查询  没有授权 先授权
                        if(!mAccreditBeforeRead){
                            HFModesManager.createMode(CldModeY5.class);
                        }
                    }
                }
            }

            @Override
            public void onReturnResult() {
                HFModesManager.returnToMode("M");
            }
        });
    }

    @Override
    protected String getModeName() {
        return "Y3.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
