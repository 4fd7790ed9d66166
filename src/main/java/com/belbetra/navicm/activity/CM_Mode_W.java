/*
 * Agreement screen. The prompt label gets a clickable span over the agreement title that opens
 * mode CM_Mode_M8_1, and both the checkbox and its label write key_is_checked to CldSetting. The
 * exchange button opens either CldModeA1 or the welcome mode and then finishes this activity. The
 * isHave flag stops the link from opening its mode twice until onReEnter clears it, and the back
 * key ends the whole app.
 */
package com.belbetra.navicm.activity;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.share.CldShareParse;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.setting.CldSetting;

public class CM_Mode_W extends BaseHFModeActivity {
    private final int WIDGET_ID_BTN_EXCHAGE = 1;
    private final int WIDGET_ID_LBL_CHECKED = 2;

    private HFLabelWidget lblTextSpecial;
    private HFLabelWidget lblPrompt;
    private HFCheckBoxWidget cbCheck = null;

    @Override
    protected String getModeName() {
        return "W.lay";
    }

    @Override
    protected boolean onInit() {
        // 设置地图类
        HFModesManager.setMapModeClass(CM_Mode_Map.class);
        initControls();
        // The widgets are wired before the base class runs its own onInit.
        return super.onInit();
    }

    private void initControls() {
        HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_EXCHAGE, this, "btnExchange",
                clickListener);
        HMIModeUtils.initControl(WIDGET_ID_LBL_CHECKED,
                this, "lblAutomatic_Renewal", clickListener);
        lblTextSpecial = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                this, "lblTextSpecial");
        lblPrompt = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblPrompt");

        // Both labels are required. If either is missing, only an error toast is shown and the
        // checkbox listener is never attached.
        if (lblTextSpecial != null && lblPrompt != null) {
            ((TextView) lblTextSpecial.getObject()).setLineSpacing(
                    2.0f, 1.0f);
            ((TextView) lblPrompt.getObject()).setLineSpacing(12.0f,
                    1.0f);
            String promptText = (String) lblPrompt.getText();
            String protocol = "《凯立德手机导航服务协议》";
            // The span covers [startIndex, startIndex + title length). For example, a 13-character
            // title found at index 10 becomes clickable over characters 10 to 22. If the title is
            // not found (-1) or would run past the end of the text, the text is left without a
            // link.
            int startIndex = promptText.indexOf("《凯立德手机导航服务协议》");
            SpannableString sp = new SpannableString(promptText);
            MyURLSpan mURLSpan = new MyURLSpan("《凯立德手机导航服务协议》");
            if (-1 != startIndex
                    && protocol.length() + startIndex <= promptText
                            .length() && null != mURLSpan) {

                // LinkMovementMethod is needed for a ClickableSpan to receive taps on a TextView.
                sp.setSpan(mURLSpan, startIndex, protocol.length()
                        + startIndex,
                        android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) lblPrompt.getObject()).setText(sp);
                ((TextView) lblPrompt.getObject())
                        .setMovementMethod(LinkMovementMethod
                                .getInstance());
            }

            cbCheck = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(
                    this, "cbCheck");
            // Each change of the checkbox state saves the new state under key_is_checked.
            cbCheck.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                @Override
                public void onCheckedChanged(HFBaseWidget widget,
                        boolean isChecked) {
                    if (isChecked) {
                        CldSetting.put("key_is_checked", true);
                    } else {
                        CldSetting.put("key_is_checked",
                                false);
                    }
                }
            });
        } else {
            CustomToast.showToast(getContext(), "资源文件错误",
                    1000);
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfWidget) {
            switch (hfWidget.getId()) {
            case WIDGET_ID_BTN_EXCHAGE:
                // CldModeA1 opens directly when the start type is 1, or when the tutorial flag is
                // set and the stored version_code equals the current app version code. Otherwise
                // the welcome mode opens with 5 and the "W" flag is saved. This activity finishes
                // in both cases.
                if (1 == CldShareParse
                        .getStartType(NaviAppCtx.getAppIntentData())
                        || (CldSetting
                                .getBoolean("key_is_show_tutorial") && CldSetting
                                .getInt("version_code", 0) == NaviAppCtx
                                .getAppVersionCode())) {
                    HFModesManager.createMode(CldModeA1.class);
                } else {
                    HFModesManager.createMode(CM_Mode_Welcome.class,
                            5);
                    CldSetting.put("W", true);
                }
                finish();
                break;
            case WIDGET_ID_LBL_CHECKED:
                // Tapping the label flips the checkbox and saves the new value, so the label acts
                // like the box itself.
                if (cbCheck.getChecked()) {
                    cbCheck.setChecked(false);
                    CldSetting.put(
                            "key_is_checked", false);
                } else {
                    cbCheck.setChecked(true);
                    CldSetting.put(
                            "key_is_checked", true);
                }
                break;
            default:
                break;
            }
        }
    }

    private class MyURLSpan extends ClickableSpan {
        /**
         * The url argument is ignored; the click always opens CM_Mode_M8_1.
         */
        MyURLSpan(String url) {
        }

        @Override
        public void onClick(View widget) {
            // Repeated taps open the agreement mode only once; onReEnter clears the flag when the
            // user comes back.
            if (!isHave) {
                isHave = true;
                HFModesManager.createMode(CM_Mode_M8_1.class,
                        0);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // super sets the default link style; only the colour is then replaced.
            ds.setColor(getResources().getColor(R.color.c_3b8acc)); // 设置文字颜色
        }
    }

    private boolean isHave = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not just step back: it returns the mode and then ends the process, so
        // the whole app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HFModesManager.returnMode();
            System.exit(0); // 退出APP
            android.os.Process.killProcess(android.os.Process.myPid());
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean onReEnter() {
        // Re-arms the agreement link after returning from the mode it opened.
        isHave = false;
        return super.onReEnter();
    }

}
