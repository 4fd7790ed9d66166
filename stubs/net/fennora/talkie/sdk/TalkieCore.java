/*
 * Stand-in for the intercom SDK core (socket connection to the intercom server, voice engine),
 * which is not in the tree. It never connects: logins are not sent (false), every request is
 * answered with IResult.SOCKET_NO_CONNECT, and the microphone state is ERROR.
 */
package net.fennora.talkie.sdk;

import android.content.Context;

import net.fennora.talkie.sdk.bean.IResult;

public class TalkieCore {
    private static TalkieCore sInstance;
    private TalkieEventListener mListener;

    public static synchronized TalkieCore getInstance() {
        if (sInstance == null) {
            sInstance = new TalkieCore();
        }
        return sInstance;
    }

    public void init(Context context, String projectId) {
    }

    public void setEventListener(TalkieEventListener listener) {
        mListener = listener;
    }

    public void shutdown() {
    }

    public void release() {
    }

    public void setHttpTimeout(long connectTime, long readTime) {
    }

    /** @return whether the request was sent: never, there is no connection */
    public boolean loginWithAppSecret(String appSecret, String userId) {
        return false;
    }

    public boolean oauth(String openId, String token) {
        return false;
    }

    public void logout() {
    }

    public void fetchGlobalSetting() {
        mListener.onGlobalSetting(IResult.SOCKET_NO_CONNECT, null);
    }

    public void createRoom(String name) {
        mListener.onCreateRoom(IResult.SOCKET_NO_CONNECT, null);
    }

    public void leaveRoom(String roomId) {
        mListener.onLeaveRoom(IResult.SOCKET_NO_CONNECT, null, roomId);
    }

    public void startRoomListPolling(int interval) {
        mListener.onRoomListPolling(IResult.SOCKET_NO_CONNECT, null);
    }

    public void stopRoomListPolling() {
    }

    public void goOnline(String roomId) {
        mListener.onOnline(IResult.SOCKET_NO_CONNECT, null, true);
    }

    public void goOffline() {
    }

    public void fetchRoomInfo(String roomId) {
        mListener.onRoomInfo(IResult.SOCKET_NO_CONNECT, null);
    }

    public void fetchUserList(String roomId, int page, int size) {
        mListener.onUserList(IResult.SOCKET_NO_CONNECT, null, 0);
    }

    public void fetchUserInfo(String roomId, String openId) {
        mListener.onUserInfo(IResult.SOCKET_NO_CONNECT, null);
    }

    /** @return MicrophoneState ordinal: ERROR */
    public int getSpeakState() {
        return 0;
    }

    public void requestSpeak() {
        mListener.onReqSpeak(IResult.SOCKET_NO_CONNECT, 0, false, 0);
    }

    public void stopSpeak(int type) {
    }

    public void reportLocation(double lat, double lon, int direction, int speed) {
    }

    public void setRoomName(String roomId, String name) {
        mListener.onSetRoomName(IResult.SOCKET_NO_CONNECT);
    }

    public void setGlobalMute(boolean isGlobalMute) {
        mListener.onGlobalMute(IResult.SOCKET_NO_CONNECT);
    }

    public void setLocationSharing(String roomId, boolean isSharing) {
        mListener.onLocationSharing(IResult.SOCKET_NO_CONNECT);
    }

    public void setRoomRole(String roomId, String openId, int layer) {
        mListener.onSetRoomRole(IResult.SOCKET_NO_CONNECT);
    }

    public void kickUser(String roomId, String openId, int hour) {
        mListener.onKickUser(IResult.SOCKET_NO_CONNECT);
    }

    public void silenceUser(String roomId, String openId, int hour) {
        mListener.onSilenced(IResult.SOCKET_NO_CONNECT);
    }

    public void unSilenceUser(String roomId, String openId) {
        mListener.onUnSilenced(IResult.SOCKET_NO_CONNECT);
    }

    public void setVolume(float volume) {
    }
}
