package com.belbetra.cm.util.talkie;

import com.belbetra.log.CldLog;

/**
 * Team intercom account and rooms. The intercom SDK is not part of this build, so the intercom is
 * never connected: rooms are not joined and isEcOpen reports false.
 */
public class CldEcHelper {

    /** Connection to the intercom server; stays false without the SDK. */
    public static boolean mConnectState = false;

    private static CldEcHelper mInstance;

    public static synchronized CldEcHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CldEcHelper();
        }
        return mInstance;
    }

    public static void outToLog(String msg) {
        CldLog.i("cldec", msg);
    }

    public static void logout(boolean isForce) {
        mConnectState = false;
        outToLog("intercom logout");
    }

    public boolean isEcOpen() {
        return mConnectState;
    }

    public void joinEcRoom(String groupId) {
        outToLog("intercom not available, room not joined: " + groupId);
    }

    public void leaveEcRoom(String groupId) {
        outToLog("leave room " + groupId);
    }
}
