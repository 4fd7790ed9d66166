/*
 * Handles a broadcast carrying a list of system messages under the extra "lstOfSysMsg", but only
 * once the engine core reports it is initialized. Type 21 messages with a hyperlink get an H5
 * notification. Type 4 messages are announced by a notice sound and then spoken text. The whole
 * list gets a general notification unless every entry went to the H5 group.
 */
package com.belbetra.cm.util.ucenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.ols.sap.bean.CldSapKMParm.CldSysMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的消息广播接收器
 */
public class CldSysMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ArrayList<CldSysMessage> lstOfEggMsg = new ArrayList<>();
        ArrayList<CldSysMessage> lstOfH5Msg = new ArrayList<>();
        CldLog.d("msgReceive", "收到消息广播");
        if (null == intent) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }
        List<CldSysMessage> lstRec = (List<CldSysMessage>) bundle.get("lstOfSysMsg");
        if(null == lstRec){
            CldLog.e("ols_msg","rec msgLst is null!");
            return;
        }

        // Messages arriving before the engine core is ready are dropped with no notification.
        if (!CldEngine.getInstance().isCoreInitOK()) {
            return;
        }

        // Serves only as a sign that the list is non-empty; both spoken branches below replace its
        // text.
        String voice = "";
        if (lstRec.size() == 1) {
            voice = "收到一条系统消息";
        } else if (lstRec.size() > 1) {
            voice = "收到多条系统消息";
        }
        if (lstRec != null && lstRec.size() > 0) {
            for (int i = 0; i < lstRec.size(); i++) {
                CldSysMessage temp = lstRec.get(i);
                if (null == temp) {
                    continue;
                }
                // Type 4 entries are spoken. A type 21 entry needs a non-empty hyperlink to count
                // as H5; otherwise it reaches only the general notification.
                if (temp.getMsgType() == 4) {
                    lstOfEggMsg.add(temp);
                } else if (temp.getMsgType() == 21 && !TextUtils.isEmpty(lstRec.get(i).getHyperlink())) { // h5类型
                    lstOfH5Msg.add(lstRec.get(i));
                }
            }
        }
        // 创建消息通知
        if (lstOfH5Msg.size() > 0) {
            CldKMessageUtil.getInstance().createH5ActNotification(context, lstOfH5Msg, true);
        }

        // app退出提示音取消
        if (CldNvBaseEnv.getAppContext() != null && !TextUtils.isEmpty(voice) && lstOfEggMsg != null
                && lstOfEggMsg.size() > 0) {
            CldModeUtils.isPlayVoice = true;
            CldModeUtils.playNoticeVoice();
            try {
                // Blocks onReceive for 1.2 s between the notice sound and the speech.
                Thread.sleep(1200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (lstOfEggMsg.size() == 1 && lstOfEggMsg.get(0) != null) {
                if (TextUtils.isEmpty(lstOfEggMsg.get(0).getContent())) {
                    voice = "路况彩蛋";
                } else {
                    voice = "路况彩蛋:" + lstOfEggMsg.get(0).getContent();
                }
                CldLog.d("ols_msg", lstOfEggMsg.get(0).getHyperlink());
            } else {
                voice = "收到" + lstOfEggMsg.size() + "条路况彩蛋消息";
            }
            CldLog.d("ols_msg", voice);
            CldModeUtils.PlayVoice(new String[]{voice}, 1, -1);
        }

        // Compares against the full count, null entries included. With 3 received and 1 H5, both
        // notifications are shown; with 2 of 2 H5, only the H5 one. The general notification still
        // receives the H5 entries.
        if (lstOfH5Msg.size() != lstRec.size()) {
            CldKMessageUtil.getInstance().createNewMsgNotification(
                    context, lstRec, true);
        }
    }
}
