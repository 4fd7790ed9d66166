/*
 * Engine message listener that accepts only module 1036 messages and tells CldBlockSubApi the
 * congestion subscription sync finished once that data type reports completion.
 */
package com.belbetra.nv.sub;

import com.belbetra.nv.frame.ICldEngineMsgListener;

/**
 * K云同步完成消息(模块1036)中拥塞订阅数据(2048)的完成通知
 */
public class CldSubEngineMsgListener implements ICldEngineMsgListener {
    private static final int KCLOUD_SUBSCRIBE = 2048;

    @Override
    public boolean isNeedHandle(int msgId) {
        return 1036 == msgId;
    }

    @Override
    public void onMessageReceive(int msgId, int dataType, int status) {
        // status 32 表示该类数据同步完成
        if (KCLOUD_SUBSCRIBE == dataType && 32 == status) {
            CldBlockSubApi.getInstance().syncFinish();
        }
    }
}
