/*
 * Shows a confirmation prompt for sending an authorization request to a phone contact, then
 * submits it through CldKDeliveryAPI and reacts to the server result. phoneContacterPrompt reduces
 * the phone to digits and stores the name and phone in static fields. The dialog's onSure reads
 * those fields when the user taps it, so a second prompt opened before confirming replaces what
 * the first one would send. The shared listener sets the "linkman" setting and posts a delayed
 * message. For result codes 0 and 1070 it also shows a toast and returns to mode Y8.
 */
package com.belbetra.cm.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldContacterUtil {
    
    /**
     * Result codes compared in listener; code 0 additionally sets IS_NEWACCREDIT.
     */
    public static final int KEY_ACCREDIT_QUERY_GETRESULT_0 = 0;
    public static final String SKIP_PHONE_CONTACTER = "SKIP_PHONE_CONTACTER";
    public static final String SKIP_PHONE_CONTACTER_ACCREDIT = "accredit";
    public static final int KEY_ACCREDIT_QUERY_GETRESULT_1070 = 1070;
    /**
     * Setting key set to true only when addMonitorAuth reports result 0.
     */
    public static final String IS_NEWACCREDIT = "is_new_accredit";
    private static CldSysContact cldPhoneContacter;

    /**
     * Written by phoneContacterPrompt and read later by onSure on the UI thread; being static, the
     * latest prompt's values are the ones sent.
     */
    private static String accreditPhone;
    private static String accreditName;

    /**
     * Removes every non-digit character, so " (010) 123-45 " becomes "01012345"; phone must be
     * non-null because trim is called on it.
     */
    public static String filtrString(String phone) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(phone.trim());
        return m.replaceAll("").trim();
    }
    
    public static void phoneContacterPrompt(String contacterName,String contacterPhone){
        // The current mode must be an HFModeFragment attached to an activity, since the cast and
        // getActivity depend on it.
        final HFModeFragment mode = (HFModeFragment) HFModesManager.getCurrentMode();
        final Activity activity = mode.getActivity();
        final Context context = mode.getContext();
        final Resources res = mode.getContext().getResources();
        // Null or empty names become "" so the prompt text never shows "null".
        if(TextUtils.isEmpty(contacterName)){
        	accreditName = "";
        }else{
        	accreditName = contacterName;
        }
        accreditPhone = filtrString(contacterPhone);
        // Dialog creation is posted to the activity's UI thread, so this method can return before
        // the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String accredit_phone_soon_linkman_prompt = res.getString(R.string.accredit_phone_soon_linkman_prompt);
                String accredit_phone_soon_linkman_prompt_two = res.getString(R.string.accredit_phone_soon_linkman_prompt_two);
                String prompt0 = accredit_phone_soon_linkman_prompt + accreditName + accredit_phone_soon_linkman_prompt_two;
                SpannableString prompt = new SpannableString(prompt0);
                // Both the colour span and the 1.1x size span cover the whole message.
                prompt.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, prompt0.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                prompt.setSpan(new RelativeSizeSpan(1.1f), 0, prompt0.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                CldPromptDialog.createPromptDialog(context, prompt, null, "发送", "取消",true, new CldPromptDialog.PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        CldLog.i("onSure====1==" + accreditPhone + "==2==" + accreditName +"==3==" + CldSapKDeliveryParam.CldAuthTimeOut.permanent);
                        // Context is fetched again from whatever mode is current at click time,
                        // not the one captured when the prompt opened.
                        Context context = ((HFModeFragment) HFModesManager.getCurrentMode()).getContext();
                        // Set before the number is checked, so a rejected number still sets it.
                        CldSetting.put("linkman", true);
                        List<CldSapKDeliveryParam.CldMonitorAuth> monitorAuthList = CldKDeliveryAPI.getInstance().getMonitorAuthList();
                        // Checked against the digits-only phone, so an input with spaces or dashes
                        // can still pass.
                        if (!CldKConfigAPI.getInstance().isPhoneNum(accreditPhone)) {//非手机号不能提交
                            CldModeUtils.showToast(context.getResources().getString(R.string.accredit_fail_name));
                            return;
                        }
                        // Only a list of exactly 15 entries stops the request here; any other size
                        // goes on to addMonitorAuth.
                        if(monitorAuthList.size() != 0){
                            if(monitorAuthList.size() == 15){
                                CldModeUtils.showToast(context.getResources().getString(R.string.accredit_user_beyond_hint));
                                HFModesManager.returnToMode("Y8");
                                return;
                            }
                        }
                        // Requests a permanent authorization; the outcome arrives in listener.
                        CldKDeliveryAPI.getInstance().addMonitorAuth(accreditPhone, accreditName, CldSapKDeliveryParam.CldAuthTimeOut.permanent,
                                listener);
                    }
                    
                    @Override
                    public void onCancel() {}
                });
            }
        });
    }
    
    /**
     * One instance shared by every prompt. Codes other than 0 and 1070 only log, set "linkman" and
     * post the message, leaving the current mode open.
     */
    static ICldResultListener listener = new ICldResultListener() {
        
        @Override
        public void onGetResult(int arg0) {
            CldLog.i("czy","arg0==" + arg0);
            Context context = ((HFModeFragment) HFModesManager.getCurrentMode()).getContext();
            CldSetting.put("linkman", true);
            // Posted for every result code, before the code is checked.
            HFModesManager.sendMessageDelayed(null, 2279, null, null, 0L);
            if (arg0 == KEY_ACCREDIT_QUERY_GETRESULT_1070) {
                CldModeUtils.showToast(context.getResources().getString(R.string.accredit_yes_succeed_name));
                HFModesManager.returnToMode("Y8");
            } else if (arg0 == KEY_ACCREDIT_QUERY_GETRESULT_0) {
                CldSetting.put(IS_NEWACCREDIT, true);
                CldModeUtils.showToast(context.getResources().getString(R.string.accredit_succeed_name));
                HFModesManager.returnToMode("Y8");
            }
        }
    };

}
