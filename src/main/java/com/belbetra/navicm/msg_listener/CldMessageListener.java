/*
 * Holds result codes 110 to 121, one success and failure pair for each of POI sending, route
 * sending, data init, download, upload and message status update, and forwards a code to
 * HFModesManager at once or after the given delay, in the same way as the AKEYCALL listener.
 */
package com.belbetra.navicm.msg_listener;

import android.os.Message;

import cnv.hf.widgets.HFModesManager;

public class CldMessageListener {
    public static final int SEND_POI_SUCCESSED = 110;
    public static final int SEND_POI_FAILED = 111;
    public static final int SEND_ROUTE_SUCCESSED = 112;
    public static final int SEND_ROUTE_FAILED = 113;
    public static final int INIT_DATA_SUCCESSED = 114;
    public static final int INIT_DATA_FAILED = 115;
    public static final int DOWN_DATA_SUCCESSED = 116;
    public static final int DOWN_DATA_FAILED = 117;
    public static final int UP_DATA_SUCCESSED = 118;
    public static final int UP_DATA_FAILED = 119;
    public static final int UPDATE_MSG_STATUS_SUCCESSED = 120;
    public static final int UPDATE_MSG_STATUS_FAILED = 121;

    /**
     * @Description: 回调接口
     */
    public void onCallBack(int msgType) {
        HFModesManager.sendMessage(null, msgType, null, null);
        return;
    }

    /**
     * @Description: 回调接口
     */
    public void onCallBackDelayed(int msgType, long delayType) {
        // delayType is passed as the delay argument, with no payload.
        HFModesManager.sendMessageDelayed(null, msgType, null, null, delayType);
        return;
    }

    /**
     * @Description: 回调接口
     */
    public void onCallBack(int msgType, Message msg) {
        // Forwards only msg.obj as the payload; a null msg throws NullPointerException.
        HFModesManager.sendMessage(null, msgType, msg.obj, null);
        return;
    }


}
