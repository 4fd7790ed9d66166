package com.belbetra.cm.util.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

/**
 * Phone calls from the POI and call-navigation screens.
 */
public class CldPhoneUtil {

    /** Opens the dialer with the number. */
    public static void makePhoneCalls(Context context, String phoneNum) {
        if (context == null || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void callphone(String phoneNum) {
        makePhoneCalls(HFModesManager.getContext(), phoneNum);
    }

    /**
     * Groups a number with dashes counted from its end: 10 digits as 3-3-4 ("012-345-6789"),
     * longer ones in fours ("138-1234-5678"); 9 digits or fewer stay as they are.
     */
    public static String PhoneNumberFormatter(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        int length = phoneNumber.length();
        if (length <= 9) {
            return phoneNumber;
        }
        StringBuilder str = new StringBuilder();
        int group = 0;
        for (int i = length - 1; i >= 0; i--) {
            str.append(phoneNumber.charAt(i));
            group++;
            boolean dash = length == 10 ? (group == 4 || group == 7) : group % 4 == 0;
            if (dash && i != 0) {
                str.append('-');
            }
        }
        return str.reverse().toString();
    }
}
