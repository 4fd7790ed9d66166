/*
 * Event interface of the intercom SDK core (stands in for the SDK's own, which is not in the
 * tree); written from its one implementer in TalkieManager.
 */
package net.fennora.talkie.sdk;

import java.util.List;

import net.fennora.talkie.sdk.bean.GlobalSetting;
import net.fennora.talkie.sdk.bean.IResult;
import net.fennora.talkie.sdk.bean.RoomInfo;
import net.fennora.talkie.sdk.bean.UserInfo;

public interface TalkieEventListener {
    void onConnected();

    void onLogin(IResult result, String openId, String token);

    void onOauth(IResult result);

    void onCreateRoom(IResult result, RoomInfo room);

    void onOnline(IResult result, RoomInfo room, boolean isHand);

    void onServerDisconnected(IResult result);

    void onLeaveRoom(IResult result, String currentRoomId, String leaveRoomId);

    void onRoomInfo(IResult result, RoomInfo room);

    void onUserList(IResult result, List<UserInfo> users, int total);

    void onUserInfo(IResult result, UserInfo user);

    void onSetRoomName(IResult result);

    void onLocationSharing(IResult result);

    void onGlobalMute(IResult result);

    void onSetRoomRole(IResult result);

    void onKickUser(IResult result);

    void onSilenced(IResult result);

    void onUnSilenced(IResult result);

    void onReqSpeakReady();

    void onReqSpeak(IResult result, int time, boolean isOwner, int voiceRate);

    void onRoomListPolling(IResult result, List<RoomInfo> roomInfos);

    void onGlobalSetting(IResult result, GlobalSetting globalSetting);

    void onMemberStartSpeak(String openId);

    void onMemberStopSpeakByTimeout(String openId);

    void onMemberStopSpeak(String openId);

    void onMemberLocationChange(String openId, double lat, double lon, int speed, int direction);

    void onMemberOnline(UserInfo user, RoomInfo room);

    void onMemberOffline(UserInfo user, RoomInfo room);

    void onMemberLeave(UserInfo user, RoomInfo room);

    void onMemberChangeRoomName(UserInfo user, RoomInfo room);

    void onMemberLocationSharingChange(UserInfo user, RoomInfo room, boolean isLocationSharing);

    void onMemberRoleChange(UserInfo user, RoomInfo room, int layer);

    void onStopSpeak(int type);

    void onRoleChange(String openId, String roomId, int layer);

    void onKickedOut(String openId, String roomId);

    void onSilenced(String openId, String roomId, int hour);

    void onUnSilenced(String openId, String roomId);

    void onTalkieServerConnected(int onlineSize, int totalSize);
}
