/*
 * Privacy notice screen that asks the user to accept the privacy policy and user agreement before
 * the app continues. The notice is assembled from a fixed opening sentence, an optional
 * highlighted line saying which documents changed (taken from CldBllKConfig), and a closing
 * sentence. The two titles in the closing sentence become links that open CldModeM35. Agreeing
 * records consent and starts CldLogoActivity; declining ends the process, and Back exits the app.
 */
package com.belbetra.cm.launch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;

import com.belbetra.cm.frame.CldModeFrame;
import com.belbetra.cm.launch.CldLaunchUtil;
import com.belbetra.cm.launch.util.CldStartUpUiApi;
import com.belbetra.cm.launch.util.CldStartUpUtil;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.more.mode.CldModeM35;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.ols.env.config.CldBllKConfig;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.setting.CldSetting;

public class CldModeW extends BaseActivity implements View.OnClickListener {

    private final String TAG = "CldModeW";

    private final int WIDGET_ID_BTN_EXCHAGE = 1;
    private final int WIDGET_ID_BTN_CHECK = 2;
    private final int WIDGET_ID_BTN_TEXT = 3;
    private boolean isChecked = true;

    private HFButtonWidget btn_Check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CldModeFrame.getInstance().initScreen(this);
        initControls();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            CldStartUpUtil.exitApp(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initControls() {
        CldStartUpUiApi.getInstance().hasEnterWarning = true;
        View view = LayoutInflater.from(this).inflate(R.layout.layout_notice, null);
        setContentView(view);
        CustomTextView txtNotice = (CustomTextView) view.findViewById(R.id.txt_notice);
        txtNotice.setHighlightColor(getResources().getColor(R.color.transparent));
        txtNotice.setMovementMethod(LinkMovementMethod.getInstance());
        String str = "您可以在系统设置中关闭授权，但可能影响部分功能的使用。";
        // Holds the size of the inserted update line. It stays 0 when neither document changed,
        // which drops the highlight and leaves the link offsets starting at 42.
        int length = 0;
        boolean showYinSi = CldBllKConfig.getInstance().isPrivacypolicyNew();
        boolean showXieYi = CldBllKConfig.getInstance().isTermOfServiceNew();
        String str1 = "隐私政策和用户协议有更新，";
        String str2 = "隐私政策有更新，";
        String str3 = "用户协议有更新，";
        String removeStr = "";
        // The combined update line is 13 characters and each single one is 8, so every span offset
        // below shifts by that amount.
        if (showYinSi && showXieYi) {
            removeStr = str1;
            length = str1.length();
        } else if (showYinSi) {
            removeStr = str2;
            length = str2.length();
        } else if (showXieYi) {
            removeStr = str3;
            length = str3.length();
        }
        str = str + removeStr;
        str += "请在使用前查看并同意以下条款：《隐私政策》及《用户协议》。";
        SpannableString span = new SpannableString(str);
        // With both documents updated, length is 13, so characters 27 to 38 are coloured and the
        // comma at 39 is not.
        if (length > 0) {
            // 高亮更新提示，不含末尾逗号；27 为首句长度
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.pause_status_text_color));
            span.setSpan(colorSpan, 27, 27 + length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 《隐私政策》的起始位置
        int nextIndex = length + 42;
        // The offsets are counted from the fixed strings: the 27-character opening plus the 15
        // characters before 《 give 42. With both updates, 《隐私政策》 covers 55 to 60 and 《用户协议》 covers
        // 62 to 67, so editing any of these strings means recounting.
        ClickableSpan spanYinSi = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(CldModeW.this, CldModeM35.class);
                // The policy link passes isService false and the agreement link passes true to the
                // same CldModeM35 screen.
                intent.putExtra("isService", false);
                startActivity(intent);
            }
        };
        span.setSpan(spanYinSi, nextIndex, nextIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_5bc362)), nextIndex, nextIndex + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan spanXieYi = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(CldModeW.this, CldModeM35.class);
                intent.putExtra("isService", true);
                startActivity(intent);
            }
        };
        span.setSpan(spanXieYi, nextIndex + 7, nextIndex + 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_5bc362)), nextIndex + 7, nextIndex + 13,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtNotice.setText(span);
        CustomButton btn_agree = (CustomButton) view.findViewById(R.id.btn_agree);
        CustomButton btn_cancel = (CustomButton) view.findViewById(R.id.btn_cancel);
        btn_agree.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_agree) {//同意
            // 是否展示过提示框
            CldSetting.put("isPromptPage", true);
            CldLaunchUtil.init();
            CldStartUpUiApi.getInstance().clickToNext(CldModeW.this, 3);
            CldSetting.put("w_notice", false);
            CldDalKConfig dalKConfig = CldDalKConfig.getInstance();
            dalKConfig.setPrivacyRead();
            startActivity(new Intent(CldModeW.this, CldLogoActivity.class));
            finish();
        } else if (v.getId() == R.id.btn_cancel) {//不同意
        	// Declining finishes the screen and then ends the whole process with System.exit(0).
        	finish();
        	System.exit(0);
        }
    }
}
