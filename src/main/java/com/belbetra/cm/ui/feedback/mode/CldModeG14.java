/*
 * Lets the user tag a camera report with any mix of speed-limit, monitoring and red-light-photo
 * types, or with a single uncertain choice that excludes the other three. initDatas presets four
 * flags from the slash-separated intent extra mTypeContent, the click listener and the checkbox
 * listener flip them, and updateState pushes them onto the buttons and checkbox. clickConfirm
 * joins the chosen names back into the same slash format, hands it to CldFeedbackMgr and leaves
 * the mode. The back, cancel and ashes widgets and the back key leave without saving.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldStringUtil;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

public class CldModeG14 extends BaseHFModeFragment {
    /**
     * Widget ids. initControls maps most of them to layout widget names through bindControl, and
     * onClick and getButton look widgets up by these ids.
     */
    private final int WIDGET_ID_BTN_BACK=1;
    private final int WIDGET_ID_IMG_ASHES=2;
    private final int WIDGET_ID_BTN_LIMIT=3;
    private final int WIDGET_ID_BTN_MONITOR=4;
    private final int WIDGET_ID_BTN_PHOTE=5;
    private final int WIDGET_ID_BTN_CONFIRM=6;
    private final int WIDGET_ID_BTN_CANCEL=7;
    private HMIOnCtrlClickListener mClickListener=new HMIOnCtrlClickListener();
    private boolean isSelectLimit=false;//是否选中限速
    private boolean isSelectMonitor=false;//是否选中监控
    private boolean isSelectPhone=false;//是否选中闯红灯拍照
    /**
     * When true, updateState forces the other three flags false, so uncertain is always saved on
     * its own.
     */
    private boolean isSelectUnCer=false;//是否选中不确定
    /**
     * Slash-separated type names from the launching intent, e.g. "限速/监控". It is null if the extra
     * is absent.
     */
    private String mTypeContent="";
    @Override
    protected boolean onInit() {
        // initControls must run before updateState, which reads the buttons through the ids bound
        // there. initDatas only reads labels, so it can go first.
        initDatas();
        initControls();
        initLayers();
        updateState();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_BTN_LIMIT, "btnLimiting");
        bindControl(WIDGET_ID_BTN_MONITOR, "btnMonitoring");
        bindControl(WIDGET_ID_BTN_PHOTE, "btnPhoto");
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        // The uncertain checkbox is found by its layout name, not by a bound id. Its listener
        // stores the new state and reapplies the exclusion rule.
        HFCheckBoxWidget checkBox=(HFCheckBoxWidget) CldModeUtils.findWidgetByName(this, "CheckBox2");
        checkBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface(){
            @Override
            public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
                isSelectUnCer=isChecked;
                updateState();
            }
        });
        return true;
    }
    private void initDatas(){
        mTypeContent=getIntent().getStringExtra("mTypeContent");
        HFLabelWidget lblLimit=getLabel("lblLimiting");
        HFLabelWidget lblMonitor=getLabel("lblMonitoring");
        HFLabelWidget lblPhoto=getLabel("lblPhoto");
        HFLabelWidget lblUncertainty=getLabel("lblUncertainty");
        // If any label is missing or there is no preset content, all flags stay false and the
        // screen opens with nothing selected.
        if(lblLimit==null||lblMonitor==null||lblPhoto==null||lblUncertainty==null||TextUtils.isEmpty(mTypeContent)){
            return;
        }
        List<String> list=CldStringUtil.getInstance().spltContent(mTypeContent, "/");
        if(list==null||list.size()<=0){
            return;
        }
        // Each piece must equal a label's visible text exactly to count, and unknown pieces are
        // ignored. For example, "限速/监控" sets the limit and monitor flags and leaves the other two
        // false.
        for(int i=0;i<list.size();i++){
            String typeName=list.get(i);
            if(TextUtils.isEmpty(typeName)){
                continue;
            }
            if(typeName.equals(lblLimit.getText().toString())){
                isSelectLimit=true;
            }
            if(typeName.equals(lblMonitor.getText().toString())){
                isSelectMonitor=true;
            }
            if(typeName.equals(lblPhoto.getText().toString())){
                isSelectPhone=true;
            }
            if(typeName.equals(lblUncertainty.getText().toString())){
                isSelectUnCer=true;
            }
        }
    }
    public void updateState() {
        HFButtonWidget btnLimit=getButton(WIDGET_ID_BTN_LIMIT);
        HFButtonWidget btnMonitor=getButton(WIDGET_ID_BTN_MONITOR);
        HFButtonWidget btnPhote=getButton(WIDGET_ID_BTN_PHOTE);
        HFCheckBoxWidget checkBox=(HFCheckBoxWidget) CldModeUtils.findWidgetByName(this, "CheckBox2");
        if(isSelectUnCer){//选中不确定，前面的全部不选中
            // The three flags are cleared, not just hidden, so unchecking uncertain later shows
            // all three unselected instead of the earlier choice.
            isSelectLimit=false;
            isSelectMonitor=false;
            isSelectPhone=false;
            btnLimit.setSelected(isSelectLimit);
            btnMonitor.setSelected(isSelectMonitor);
            btnPhote.setSelected(isSelectPhone);
            btnLimit.setEnabled(false);
            btnMonitor.setEnabled(false);
            btnPhote.setEnabled(false);
            // The getChecked guards call setChecked only when the box disagrees with the flag, so
            // a run started by the checkbox's own listener makes no extra change.
            if(!checkBox.getChecked()){
                checkBox.setChecked(true);
            }
        }else{
            btnLimit.setSelected(isSelectLimit);
            btnMonitor.setSelected(isSelectMonitor);
            btnPhote.setSelected(isSelectPhone);
            btnLimit.setEnabled(true);
            btnMonitor.setEnabled(true);
            btnPhote.setEnabled(true);
            if(checkBox.getChecked()){
                checkBox.setChecked(false);
            }
        }
    }
    private void clickConfirm() {
        String typeContent="";
        if(isSelectUnCer){
            typeContent="不确定";
        }else{
            // With limit and photo selected, this builds "/限速/闯红灯拍照". replaceFirst then drops the
            // leading slash, giving "限速/闯红灯拍照", the format initDatas parses. With nothing selected
            // the string stays empty.
            if(isSelectLimit){
                typeContent+="/限速";
            }
            if(isSelectMonitor){
                typeContent+="/监控";
            }
            if(isSelectPhone){
                typeContent+="/闯红灯拍照";
            } 
            typeContent=typeContent.replaceFirst("/", "");//去除最前面的/
        }
        // The result goes out through the shared feedback manager, not through an intent, and only
        // then is the mode closed.
        CldFeedbackMgr.getInstance().setCarmeraType(typeContent);
        HFModesManager.returnMode();
    }
    private void refreshDatas() {
    }

    private boolean isClickBackDown = false;
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // 返回键按下
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the key-down is recorded here, so a back key-up with no key-down seen by this
            // mode does nothing.
            isClickBackDown = true;
            return true;
        } else if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                ) {
            // 返回键抬起
            if(isClickBackDown){
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        // Both back events are consumed above; any other event is left to default handling.
        return false;
    }
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }
    }
    
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            // Back, cancel and the ashes image all leave without calling CldFeedbackMgr,
            // discarding the current selection.
            case WIDGET_ID_BTN_BACK://点击返回按钮
            case WIDGET_ID_BTN_CANCEL:
            case WIDGET_ID_IMG_ASHES:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_LIMIT://限速
                // updateState reapplies the exclusion rule, so while uncertain is on, this toggle
                // is cleared again at once.
                isSelectLimit=!isSelectLimit;
                updateState();
                break;
            case WIDGET_ID_BTN_MONITOR://监控
                isSelectMonitor=!isSelectMonitor;
                updateState();
                break;
            case WIDGET_ID_BTN_PHOTE: //闯红灯拍照
                isSelectPhone=!isSelectPhone;
                updateState();
                break;
            case WIDGET_ID_BTN_CONFIRM: //点击确定
                clickConfirm();
                break;
            default:
                break;
            }
        }
    }
    @Override
    protected String getModeName() {
        return "G14.lay";
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

}
