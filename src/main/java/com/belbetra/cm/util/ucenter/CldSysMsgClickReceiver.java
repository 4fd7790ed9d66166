package com.belbetra.cm.util.ucenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.util.CldAntiHijackingUtil;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;

/**
 * A tap on the system-message notification (CldKMessageUtil.createNewMsgNotification), taken as
 * CldMiPushMessageReceiver takes a pushed message's: in the foreground the message is handled over
 * the page shown; otherwise the program starts with it (PushMsgEnity, read by NaviOneActivity).
 */
public class CldSysMsgClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CldKMessageEnity msg = intent.getParcelableExtra("PushMsgEnity");
        if (msg != null && CldAntiHijackingUtil.getInstance().isAppOnForeground(context)) {
            CldKMiMessageAPI.getInstance().saveUserMessage(msg);
            CldKMessageUtil.getInstance().dealNotificationClicked(context, msg);
        } else {
            Intent start = new Intent(context, NaviOneActivity.class).putExtras(intent);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }
}
