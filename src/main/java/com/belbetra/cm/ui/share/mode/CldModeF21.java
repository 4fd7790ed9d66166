/*
 * Shows a confirm dialog that invites one contact by SMS, with every piece of text taken from
 * intent extras. initIntent reads the extras before initDatas writes them into the labels and
 * buttons, so that order must be kept. Share only proceeds when CldShareKUtil.checkPhoneNum
 * accepts the number; it then leaves the mode and opens the system SMS app with the given content.
 * Every click afterwards sends message 2337 through HFModesManager.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;

public class CldModeF21 extends BaseHFModeFragment {

    String SMS_SEND_ACTIOIN = "SENT_SMS_ACTION";
    String SMS_DELIVERED_ACTION = "DELIVERED_SMS_ACTION";
    private final int SMS_REQUESTCODE = 110;
    private final int WIDGET_ID_BTN_SHARE = 1;
    private final int WIDGET_ID_BTN_CANCEL = 2;
    private String title;
    private String phone;
    private String content;
    private String confirm;
    private String cancel;
    private String prompt;
    private String text;
    private HFButtonWidget btnShare;
    private HFButtonWidget btnCancel;
    private HFLabelWidget lblShare;
    private HFLabelWidget lblName2;
    private HFLabelWidget lblPrompt;

    @Override
    protected String getModeName() {
        return "F21.lay";
    }

    @Override
    protected boolean onInit() {
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Without an intent every field stays null.
        if (intent != null) {
            title = intent.getStringExtra("title");
            phone = intent.getStringExtra("phone");
            content = intent.getStringExtra("content");
            confirm = intent.getStringExtra("confirm");
            cancel = intent.getStringExtra("cancel");
            prompt = intent.getStringExtra("prompt");
            text = intent.getStringExtra("text");
        }
    }

    @Override
    protected boolean onClose() {
        return super.onClose();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        // Both buttons share one listener and are told apart by these widget ids.
        CldModeUtils.initControl(WIDGET_ID_BTN_SHARE, this, "btnShare", listener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_CANCEL, this, "btnCancel", listener, true, true);

        btnShare = getButton(WIDGET_ID_BTN_SHARE);
        btnCancel = getButton(WIDGET_ID_BTN_CANCEL);
        lblShare = getLabel("lblShare");
        lblName2 = getLabel("lblName2");
        lblPrompt = getLabel("lblPrompt");

        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int nWidgetId = widget.getId();
            switch (nWidgetId) {
            case WIDGET_ID_BTN_SHARE:
                // When the number is rejected nothing is sent and the dialog stays open.
                if (CldShareKUtil.checkPhoneNum(phone)) {
                    // The mode is left before the SMS app is launched.
                    HFModesManager.returnMode();
                    CldShareUtil.sendSystemSMS(phone, content);
                }
                break;
            case WIDGET_ID_BTN_CANCEL:
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
            // Sent after every click, including the default case and a rejected number.
            HFModesManager.sendMessage(null, 2337, null, null);
        }
    }

    private void initDatas() {
        // The title names the invitee when it is non-empty; otherwise the raw phone number is
        // shown.
        if (!TextUtils.isEmpty(title)) {
            lblShare.setText("邀请  " + title + " 成为K友？");
        } else {
            lblShare.setText("邀请  " + phone + " 成为K友？");
        }
        btnShare.setText(confirm);
        btnCancel.setText(cancel);
        lblPrompt.setText(prompt);
        lblName2.setText(text);
        // Returning true consumes every touch on the grey background, so it reaches nothing
        // underneath. The image is not bound to a click id here, so tapping it does not close the
        // dialog.
        ImageView layout = ((ImageView) getImage("imgAshes").getObject());
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

}
