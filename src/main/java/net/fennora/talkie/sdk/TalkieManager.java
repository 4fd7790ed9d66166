/*
 * Exposes the voice-channel client as static methods over the TalkieCore singleton, turning its
 * single event listener into per-request callbacks and two long-lived listeners. Each request
 * method first stores its callback in a static slot, then asks the core to act. The listener
 * installed by init finds the matching slot when the result event arrives, calls it, and then
 * usually clears it, so each callback fires at most once. Because there is one slot per kind of
 * request, a second request of the same kind before the first result arrives replaces the stored
 * callback, and only the latest one is told. Login and oauth credentials the core refuses are kept
 * and sent again when the connection is established, so init must run before any other call for
 * results to reach callers.
 */
package net.fennora.talkie.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.fennora.talkie.sdk.bean.GlobalSetting;
import net.fennora.talkie.sdk.bean.IResult;
import net.fennora.talkie.sdk.bean.RoomInfo;
import net.fennora.talkie.sdk.bean.UserInfo;
import net.fennora.talkie.sdk.constants.MicrophoneState;
import net.fennora.talkie.sdk.constants.RoomRole;
import net.fennora.talkie.sdk.constants.StopSpeakType;

public class TalkieManager {

    /**
     * Pending login credentials. They are set only when the core refuses a login or oauth request,
     * and onConnected reads them and clears them before sending again; null or empty means nothing
     * is pending.
     */
    private static String sAppSecret;
    private static String sUserId;
    private static String sOpenId;
    private static String sToken;

    /**
     * Result slots for single requests: each is set by its request method and, except where a
     * handler says otherwise, set to null by the matching event handler after it reports success
     * or error.
     */
    private static TalkieClient.ConnectCallback sLoginCallback;
    private static TalkieClient.OperationCallback sOauthCallback;
    private static TalkieClient.ResultCallback<RoomInfo> sCreateCallback;
    private static TalkieClient.OperationCallback sLeaveCallback;
    private static TalkieClient.ResultCallback<RoomInfo> sRoomInfoCallback;
    private static TalkieClient.PageResultCallback<List<UserInfo>> sUserListCallback;
    private static TalkieClient.ResultCallback<UserInfo> sUserInfoCallback;
    private static TalkieClient.OperationCallback sSetRoomNameCallback;
    private static TalkieClient.OperationCallback sLocationSharingCallback;

    /**
     * Cleared only by an online result whose isHand flag is true, so results without that flag
     * leave this callback waiting.
     */
    private static TalkieClient.ResultCallback<RoomInfo> sOnlineCallback;

    private static TalkieClient.OperationCallback sGlobalMuteCallback;
    private static TalkieClient.ResultCallback<GlobalSetting> sGetGlobalSettingCallback;

    /**
     * Unlike the other result slots, this one stays set across polling results and is cleared only
     * by stopRoomListPolling or replaced by a new startRoomListPolling.
     */
    private static TalkieClient.ResultCallback<List<RoomInfo>> sRoomListPollingCallback;

    private static TalkieClient.OperationCallback sSetRoomRoleCallback;
    private static TalkieClient.OperationCallback sKickUserCallback;
    private static TalkieClient.OperationCallback sSilencedCallback;
    private static TalkieClient.OperationCallback sUnSilencedCallback;

    /**
     * Can receive onReady any number of times before the final onSuccess or onError, after which
     * the slot is cleared.
     */
    private static TalkieClient.ReqSpeakCallback sReqSpeakCallback;
    /**
     * Long-lived listeners: they stay until replaced through their setters and are never cleared
     * by event handlers; null turns the forwarding off.
     */
    private static TalkieClient.SelfEventListener sSelfEventListener;
    private static TalkieClient.MemberEventListener sMemberEventListener;

    /**
     * 初始化频道语音
     *
     * @param context 上下文
     */
    public static void init(Context context, String projectId) {
        // The core is initialised before the listener is attached, and the project id is passed
        // unchanged to it.
        TalkieCore.getInstance().init(context, projectId);

        // Every handler below reads the static slots at event time, so callbacks set after init
        // are still found.
        TalkieCore.getInstance().setEventListener(new TalkieEventListener() {

            @Override
            public void onConnected() {
                // 连接建立后补发之前未能发出的登录请求
                if (!TextUtils.isEmpty(sAppSecret) && !TextUtils.isEmpty(sUserId)) {
                    // Copies to locals and clears the fields before sending, so a later
                    // reconnection does not send the same credentials again.
                    String appSecret = sAppSecret;
                    String userId = sUserId;
                    sAppSecret = null;
                    sUserId = null;
                    TalkieCore.getInstance().loginWithAppSecret(appSecret, userId);
                } else if (!TextUtils.isEmpty(sOpenId) && !TextUtils.isEmpty(sToken)) {
                    String openId = sOpenId;
                    String token = sToken;
                    sToken = null;
                    sOpenId = null;
                    TalkieCore.getInstance().oauth(openId, token);
                }
            }

            @Override
            public void onLogin(IResult result, String openId, String token) {
                // Runs whether or not the login was buffered: login stores this callback before
                // any request, so both the direct and the replayed login report here.
                if (sLoginCallback != null) {
                    if (result.isOk()) {
                        sLoginCallback.onSuccess(openId, token);
                    } else {
                        // A failed result passes its error code and message through unchanged.
                        sLoginCallback.onError(result.errCode, result.errMsg);
                    }
                }
                // Cleared even when it was already null, so a stray later login event reaches no
                // one.
                sLoginCallback = null;
            }

            @Override
            public void onOauth(IResult result) {
                if (sOauthCallback != null) {
                    if (result.isOk()) {
                        sOauthCallback.onSuccess();
                    } else {
                        sOauthCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sOauthCallback = null;
            }

            @Override
            public void onCreateRoom(IResult result, RoomInfo room) {
                if (sCreateCallback != null) {
                    if (result.isOk()) {
                        sCreateCallback.onResult(room);
                    } else {
                        sCreateCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sCreateCallback = null;
            }

            @Override
            public void onOnline(IResult result, RoomInfo room, boolean isHand) {
                // Only results flagged isHand are reported; any other online result is ignored and
                // the stored callback keeps waiting.
                if (isHand) {
                    if (sOnlineCallback != null) {
                        if (result.isOk()) {
                            sOnlineCallback.onResult(room);
                        } else {
                            sOnlineCallback.onError(result.errCode, result.errMsg);
                        }
                    }
                    sOnlineCallback = null;
                }
            }

            @Override
            public void onServerDisconnected(IResult result) {
                // The result is not passed on; the self listener only learns that the disconnect
                // happened.
                if (sSelfEventListener != null) {
                    sSelfEventListener.onTalkieServerDisconnected();
                }
            }

            @Override
            public void onLeaveRoom(IResult result, String currentRoomId, String leaveRoomId) {
                // The current and left room ids are not forwarded; the callback only learns
                // success or failure.
                if (sLeaveCallback != null) {
                    if (result.isOk()) {
                        sLeaveCallback.onSuccess();
                    } else {
                        sLeaveCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sLeaveCallback = null;
            }

            @Override
            public void onRoomInfo(IResult result, RoomInfo room) {
                if (sRoomInfoCallback != null) {
                    if (result.isOk()) {
                        sRoomInfoCallback.onResult(room);
                    } else {
                        sRoomInfoCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sRoomInfoCallback = null;
            }

            @Override
            public void onUserList(IResult result, List<UserInfo> users, int total) {
                if (sUserListCallback != null) {
                    if (result.isOk()) {
                        // Passes the page of users together with the total count, so the caller
                        // can work out how many pages remain.
                        sUserListCallback.onResult(users, total);
                    } else {
                        sUserListCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sUserListCallback = null;
            }

            @Override
            public void onUserInfo(IResult result, UserInfo user) {
                if (sUserInfoCallback != null) {
                    if (result.isOk()) {
                        sUserInfoCallback.onResult(user);
                    } else {
                        sUserInfoCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sUserInfoCallback = null;
            }

            @Override
            public void onSetRoomName(IResult result) {
                if (sSetRoomNameCallback != null) {
                    if (result.isOk()) {
                        sSetRoomNameCallback.onSuccess();
                    } else {
                        sSetRoomNameCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sSetRoomNameCallback = null;
            }

            @Override
            public void onLocationSharing(IResult result) {
                if (sLocationSharingCallback != null) {
                    if (result.isOk()) {
                        sLocationSharingCallback.onSuccess();
                    } else {
                        sLocationSharingCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sLocationSharingCallback = null;
            }

            @Override
            public void onGlobalMute(IResult result) {
                if (sGlobalMuteCallback != null) {
                    if (result.isOk()) {
                        sGlobalMuteCallback.onSuccess();
                    } else {
                        sGlobalMuteCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sGlobalMuteCallback = null;
            }

            @Override
            public void onSetRoomRole(IResult result) {
                if (sSetRoomRoleCallback != null) {
                    if (result.isOk()) {
                        sSetRoomRoleCallback.onSuccess();
                    } else {
                        sSetRoomRoleCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sSetRoomRoleCallback = null;
            }

            @Override
            public void onKickUser(IResult result) {
                if (sKickUserCallback != null) {
                    if (result.isOk()) {
                        sKickUserCallback.onSuccess();
                    } else {
                        sKickUserCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sKickUserCallback = null;
            }

            @Override
            public void onSilenced(IResult result) {
                if (sSilencedCallback != null) {
                    if (result.isOk()) {
                        sSilencedCallback.onSuccess();
                    } else {
                        sSilencedCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sSilencedCallback = null;
            }

            @Override
            public void onUnSilenced(IResult result) {
                if (sUnSilencedCallback != null) {
                    if (result.isOk()) {
                        sUnSilencedCallback.onSuccess();
                    } else {
                        sUnSilencedCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sUnSilencedCallback = null;
            }

            @Override
            public void onReqSpeakReady() {
                // Does not clear the slot, so the same callback still receives the final
                // onReqSpeak result.
                if (sReqSpeakCallback != null) {
                    sReqSpeakCallback.onReady();
                }
            }

            @Override
            public void onReqSpeak(IResult result, int time, boolean isOwner, int voiceRate) {
                // The granted time, owner flag and voice rate are not forwarded; the callback only
                // sees success or error.
                if (sReqSpeakCallback != null) {
                    if (result.isOk()) {
                        sReqSpeakCallback.onSuccess();
                    } else {
                        sReqSpeakCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sReqSpeakCallback = null;
            }

            @Override
            public void onRoomListPolling(IResult result, List<RoomInfo> roomInfos) {
                // 轮询回调会多次触发，因此不清空
                if (sRoomListPollingCallback != null) {
                    // An error result also leaves the callback stored, so polling keeps reporting
                    // after a failure.
                    if (result.isOk()) {
                        sRoomListPollingCallback.onResult(roomInfos);
                    } else {
                        sRoomListPollingCallback.onError(result.errCode, result.errMsg);
                    }
                }
            }

            @Override
            public void onGlobalSetting(IResult result, GlobalSetting globalSetting) {
                if (sGetGlobalSettingCallback != null) {
                    if (result.isOk()) {
                        sGetGlobalSettingCallback.onResult(globalSetting);
                    } else {
                        sGetGlobalSettingCallback.onError(result.errCode, result.errMsg);
                    }
                }
                sGetGlobalSettingCallback = null;
            }

            @Override
            public void onMemberStartSpeak(String openId) {
                // Member events are forwarded only while a member listener is set; events arriving
                // with none set are dropped.
                if (sMemberEventListener != null) {
                    sMemberEventListener.onMemberStartSpeak(openId);
                }
            }

            @Override
            public void onMemberStopSpeakByTimeout(String openId) {
                if (sMemberEventListener != null) {
                    sMemberEventListener.onMemberStopSpeakByTimeout(openId);
                }
            }

            @Override
            public void onMemberStopSpeak(String openId) {
                if (sMemberEventListener != null) {
                    sMemberEventListener.onMemberStopSpeak(openId);
                }
            }

            @Override
            public void onMemberLocationChange(String openId, double lat, double lon, int speed, int direction) {
                if (sMemberEventListener != null) {
                    sMemberEventListener.onMemberLocationChange(openId, lat, lon, speed, direction);
                }
            }

            @Override
            public void onMemberOnline(UserInfo user, RoomInfo room) {
                if (sMemberEventListener != null) {
                    // Reads the online and total counts from the room, so user and room must be
                    // non-null here or the handler throws.
                    sMemberEventListener.onMemberOnline(user.getOpenId(), room.getOnlineSize(), room.getTotalSize());
                }
            }

            @Override
            public void onMemberOffline(UserInfo user, RoomInfo room) {
                if (sMemberEventListener != null) {
                    sMemberEventListener.onMemberOffline(user.getOpenId(), room.getOnlineSize(), room.getTotalSize());
                }
            }

            @Override
            public void onMemberLeave(UserInfo user, RoomInfo room) {
                if (sMemberEventListener != null) {
                    sMemberEventListener.onMemberLeave(user.getOpenId(), room.getOnlineSize(), room.getTotalSize());
                }
            }

            @Override
            public void onMemberChangeRoomName(UserInfo user, RoomInfo room) {
                if (sMemberEventListener != null) {
                    // Forwards the room's name as carried in the event's room object.
                    sMemberEventListener.onMemberChangeRoomName(user.getOpenId(), room.getName());
                }
            }

            @Override
            public void onMemberLocationSharingChange(UserInfo user, RoomInfo room, boolean isLocationSharing) {
                if (sMemberEventListener != null) {
                    // Only the member's openId and the new sharing flag reach the listener; the
                    // room argument is not used.
                    sMemberEventListener.onMemberLocationSharingChange(user.getOpenId(), isLocationSharing);
                }
            }

            @Override
            public void onMemberRoleChange(UserInfo user, RoomInfo room, int layer) {
                if (sMemberEventListener != null) {
                    // The numeric layer from the core is turned into a RoomRole by
                    // RoomRole.getRole before it reaches the listener.
                    sMemberEventListener.onMemberRoleChange(user.getOpenId(), RoomRole.getRole(layer));
                }
            }

            @Override
            public void onStopSpeak(int type) {
                if (sSelfEventListener != null) {
                    // The numeric stop reason is mapped back through StopSpeakType.getType, the
                    // reverse of the ordinal sent by stopSpeak.
                    sSelfEventListener.onStopSpeak(StopSpeakType.getType(type));
                }
            }

            @Override
            public void onRoleChange(String openId, String roomId, int layer) {
                if (sSelfEventListener != null) {
                    // The openId and roomId are dropped; the self listener only gets the new role.
                    sSelfEventListener.onRoleChange(RoomRole.getRole(layer));
                }
            }

            @Override
            public void onKickedOut(String openId, String roomId) {
                if (sSelfEventListener != null) {
                    sSelfEventListener.onKickedOut();
                }
            }

            @Override
            public void onSilenced(String openId, String roomId, int hour) {
                if (sSelfEventListener != null) {
                    // Passes the silence duration in hours as received from the core.
                    sSelfEventListener.onSilenced(hour);
                }
            }

            @Override
            public void onUnSilenced(String openId, String roomId) {
                if (sSelfEventListener != null) {
                    sSelfEventListener.onUnSilenced();
                }
            }

            @Override
            public void onTalkieServerConnected(int onlineSize, int totalSize) {
                if (sSelfEventListener != null) {
                    sSelfEventListener.onTalkieServerConnected(onlineSize, totalSize);
                }
            }
        });
    }

    /**
     * 释放语音
     */
    public static void destroy() {
        // Shuts the core down and then releases it. The static callbacks, listeners and pending
        // credentials are not cleared, so they are still set if init is called again.
        TalkieCore.getInstance().shutdown();
        TalkieCore.getInstance().release();
    }

    /**
     * Both timeouts are passed to the core unchanged; their unit is whatever the core expects.
     */
    public static void setHttpTimeOut(long connectTime, long readTime) {
        TalkieCore.getInstance().setHttpTimeout(connectTime, readTime);
    }

    /**
     * 登录
     *
     * @param appSecret appSecret
     * @param userId    用户id
     */
    public static void login(String appSecret, String userId, TalkieClient.ConnectCallback callback) {
        // Stored before the request, so a result that arrives while the core call is still running
        // already finds its callback.
        sLoginCallback = callback;
        // A false return means the core did not send the login. For example, login("s", "u", cb)
        // while not connected stores "s" and "u"; onConnected then sends them and clears the
        // fields, and onLogin later calls cb.
        if (!TalkieCore.getInstance().loginWithAppSecret(appSecret, userId)) {
            sAppSecret = appSecret;
            sUserId = userId;
        }
    }

    /**
     * 登录
     *
     * @param openId 用户openid
     * @param token  用户访问token
     */
    public static void oauth(String openId, String token, TalkieClient.OperationCallback callback) {
        sOauthCallback = callback;
        // Same buffering as login: refused openId and token are kept for onConnected, which sends
        // them only if no app-secret pair is also pending.
        if (!TalkieCore.getInstance().oauth(openId, token)) {
            sOpenId = openId;
            sToken = token;
        }
    }

    /**
     * 登出
     */
    public static void logout() {
        // Takes no callback and does not clear pending credentials, so a buffered login can still
        // be sent by a later connection.
        TalkieCore.getInstance().logout();
    }

    /**
     * 获取全局设置
     */
    public static void getGlobalSetting(TalkieClient.ResultCallback<GlobalSetting> callback) {
        // The result arrives through onGlobalSetting, which clears this slot after reporting.
        sGetGlobalSettingCallback = callback;
        TalkieCore.getInstance().fetchGlobalSetting();
    }

    /**
     * 创建频道
     *
     * @param name 频道名称
     */
    public static void create(String name, TalkieClient.ResultCallback<RoomInfo> callback) {
        // The created room, or the error, is delivered once through onCreateRoom.
        sCreateCallback = callback;
        TalkieCore.getInstance().createRoom(name);
    }

    /**
     * 离开频道
     *
     * @param roomId 频道id
     */
    public static void leave(String roomId, TalkieClient.OperationCallback callback) {
        // The room id is sent as given; the reply does not identify which request it answers, so
        // the stored callback gets whichever leave result comes next.
        sLeaveCallback = callback;
        TalkieCore.getInstance().leaveRoom(roomId);
    }

    /**
     * 开启频道轮询
     *
     * @param interval 频道轮询时间间隔
     */
    public static void startRoomListPolling(int interval, TalkieClient.ResultCallback<List<RoomInfo>> callback) {
        // The interval is passed unchanged; each polling result then reaches this callback until
        // polling is stopped.
        sRoomListPollingCallback = callback;
        TalkieCore.getInstance().startRoomListPolling(interval);
    }

    /**
     * 结束房间轮询
     */
    public static void stopRoomListPolling() {
        // The slot is cleared before polling stops, so any result arriving during or after the
        // stop is dropped.
        sRoomListPollingCallback = null;
        TalkieCore.getInstance().stopRoomListPolling();
    }

    /**
     * 上线
     *
     * @param roomId 频道id
     */
    public static void online(String roomId, TalkieClient.ResultCallback<RoomInfo> callback) {
        sOnlineCallback = callback;
        // The callback is reported and cleared only by an online result flagged isHand.
        TalkieCore.getInstance().goOnline(roomId);
    }

    /**
     * 下线
     */
    public static void offline() {
        // Takes no callback; no result of going offline is reported through this class.
        TalkieCore.getInstance().goOffline();
    }

    /**
     * 获取频道信息
     *
     * @param roomId 频道id
     */
    public static void getRoomInfo(String roomId, TalkieClient.ResultCallback<RoomInfo> callback) {
        sRoomInfoCallback = callback;
        TalkieCore.getInstance().fetchRoomInfo(roomId);
    }

    /**
     * 获取频道用户列表
     *
     * @param roomId 频道ID
     * @param page   页码
     */
    public static void getUserList(String roomId, int page, int size,
            TalkieClient.PageResultCallback<List<UserInfo>> callback) {
        sUserListCallback = callback;
        TalkieCore.getInstance().fetchUserList(roomId, page, size);
    }

    /**
     * 获取频道用户信息
     *
     * @param roomId 频道ID
     * @param openId 用户openid
     */
    public static void getUserInfo(String roomId, String openId, TalkieClient.ResultCallback<UserInfo> callback) {
        sUserInfoCallback = callback;
        TalkieCore.getInstance().fetchUserInfo(roomId, openId);
    }

    /**
     * 获取通话状态
     */
    public static MicrophoneState getSpeakState() {
        // The core reports the speaking state as an int, which MicrophoneState.getState converts
        // to the enum.
        return MicrophoneState.getState(TalkieCore.getInstance().getSpeakState());
    }

    /**
     * 请求说话权限
     */
    public static void reqSpeak(TalkieClient.ReqSpeakCallback callback) {
        // The callback may first get onReady and then exactly one final success or error.
        sReqSpeakCallback = callback;
        TalkieCore.getInstance().requestSpeak();
    }

    /**
     * 停止说话
     */
    public static void stopSpeak() {
        // Sends the enum's ordinal as the stop reason, so reordering StopSpeakType constants
        // changes the number the core receives and the type onStopSpeak maps back.
        TalkieCore.getInstance().stopSpeak(StopSpeakType.BY_HAND.ordinal());
    }

    /**
     * 上报位置
     */
    public static void location(double lat, double lon, int speed, int direction) {
        // The core method takes direction before speed, so the last two arguments are deliberately
        // swapped relative to this method's parameters.
        TalkieCore.getInstance().reportLocation(lat, lon, direction, speed);
    }

    /**
     * 更改用户的频道名称
     */
    public static void setRoomName(String roomId, String name, TalkieClient.OperationCallback callback) {
        sSetRoomNameCallback = callback;
        // The name is sent for the given room; the outcome reaches this callback through
        // onSetRoomName.
        TalkieCore.getInstance().setRoomName(roomId, name);
    }

    /**
     * 全员静音
     */
    public static void setGlobalMute(boolean isGlobalMute, TalkieClient.OperationCallback callback) {
        sGlobalMuteCallback = callback;
        // No room id is sent; the mute setting is passed to the core as a flag alone.
        TalkieCore.getInstance().setGlobalMute(isGlobalMute);
    }

    /**
     * 位置共享
     */
    public static void setLocationSharing(String roomId, boolean isSharing, TalkieClient.OperationCallback callback) {
        sLocationSharingCallback = callback;
        // The member-side change is reported separately to the member listener through
        // onMemberLocationSharingChange.
        TalkieCore.getInstance().setLocationSharing(roomId, isSharing);
    }

    /**
     * 设置角色
     */
    public static void setRoomRole(String roomId, String openId, RoomRole role, TalkieClient.OperationCallback callback) {
        sSetRoomRoleCallback = callback;
        // Sends role.value() rather than the ordinal, so a null role throws before any request is
        // made.
        TalkieCore.getInstance().setRoomRole(roomId, openId, role.value());
    }

    /**
     * 把用户踢出群聊
     */
    public static void kickUser(String roomId, String openId, int hour, TalkieClient.OperationCallback callback) {
        sKickUserCallback = callback;
        // The hour count is passed unchanged to the core together with the room and user ids.
        TalkieCore.getInstance().kickUser(roomId, openId, hour);
    }

    /**
     * 禁言
     */
    public static void silenced(String roomId, String openId, int hour, TalkieClient.OperationCallback callback) {
        sSilencedCallback = callback;
        // The hour count is sent as given; the silenced user is told through the self listener's
        // onSilenced with the hours.
        TalkieCore.getInstance().silenceUser(roomId, openId, hour);
    }

    /**
     * 取消禁言
     */
    public static void unSilenced(String roomId, String openId, TalkieClient.OperationCallback callback) {
        sUnSilencedCallback = callback;
        // Reported through onUnSilenced(IResult), not the two-string onUnSilenced that notifies
        // the self listener.
        TalkieCore.getInstance().unSilenceUser(roomId, openId);
    }

    /**
     * 设置语音事件监听器(自己)
     */
    public static void setSelfEventListener(TalkieClient.SelfEventListener listener) {
        // Replaces any earlier listener; passing null stops self events from being forwarded.
        sSelfEventListener = listener;
    }

    /**
     * 设置语音事件监听器(其他人)
     */
    public static void setMemberEventListener(TalkieClient.MemberEventListener listener) {
        // Replaces any earlier listener; passing null stops member events from being forwarded.
        sMemberEventListener = listener;
    }

    /**
     * sdk音量调节
     */
    public static void setTalkieVolume(float volume) {
        // The volume value is passed to the core unchanged; its accepted range is defined there.
        TalkieCore.getInstance().setVolume(volume);
    }

    /**
     * Returns a fixed string built into this class, not a value read from the core.
     */
    public static String getBuildNumber() {
        return "e98bd71";
    }

    public static String getSdkVersion() {
        return "v2.0.0";
    }
}
