/*
 * Wraps a push-to-talk SDK so the navigation app's fleet ("team") feature can log in, create and
 * join voice rooms, speak, and react to other members speaking. Most public calls first check a
 * server-side switch and return early through their listener when it is off. Login stores an
 * openId and token that room creation needs, and the team service is told the new openId. Before
 * most room operations, checkIsOnLine re-joins the current team's room while the instance is not
 * marked online; that flag is set only by the self-event listener installed with
 * setSelfSpeekListener. Callers should call init first, then loginTeam, then the room and speaking
 * calls.
 */
package com.belbetra.cm.util.talkie;

import android.content.Context;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldVoiceControlUtil;
import com.belbetra.mapapi.search.app.api.CldToolKit;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.util.List;

import net.fennora.talkie.sdk.TalkieClient;
import net.fennora.talkie.sdk.TalkieManager;
import net.fennora.talkie.sdk.bean.RoomInfo;
import net.fennora.talkie.sdk.bean.UserInfo;
import net.fennora.talkie.sdk.constants.RoomRole;
import net.fennora.talkie.sdk.constants.StopSpeakType;

public class CldTalkieApi {

    /**
     * Eagerly built single instance; the private constructor keeps every caller on this one shared
     * login and online state.
     */
    private static CldTalkieApi mApi = new CldTalkieApi();

    private CldTalkieApi() {

    }

    public static CldTalkieApi getInstance() {
        return mApi;
    }

    private final static String PROJECTID = "YOUR_PROJECT_ID";
    private final static String SECRIT = "YOUR_SECRET";

    /**
     * openId and token together mark a logged-in session; an empty string in either one makes
     * isLogin false.
     */
    private String openId = "";
    private String token = "";
    /**
     * One-shot guard for clearUnUseRoom, never reset, so the room cleanup runs at most once per
     * process.
     */
    private boolean isCleaned = false;
    /**
     * Written only by the self-event callbacks in setSelfSpeekListener; until those fire it stays
     * false and checkIsOnLine keeps re-joining.
     */
    private boolean isOnLine = false;

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    /**
     * SDK initialisation is skipped when the server switch is off, so the later SDK calls assume
     * the switch has not changed since then.
     */
    public void init(Context mContext) {
        if (isTalkieOpen()) {
            outToLog("init");
            TalkieManager.init(mContext, PROJECTID);
        }
    }

    // 判断是否已登录
    private boolean isLogin() {
        return !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token);
    }

    /**
     * 亿联后台服务开关是否具备
     */
    public boolean isTalkieOpen() {
        // Reads server switch 21 and treats it as on only when it equals 1; any other value counts
        // as off.
        return CldKConfigAPI.getInstance().getSvrSwitch(21) == 1;
    }

    // 登录
    public void loginTeam(final ITalkieLoginListener mListener) {
        if (!isTalkieOpen()) {
            outToLog("服务器开关已经关闭亿联");
            if (mListener != null) {
                mListener.onTalkieLogin(-1);
            }
            return;
        }

        if (CldKAccountAPI.getInstance().getKuid() == 0) {
            outToLog("用户未登录");
            if (mListener != null) {
                mListener.onTalkieLogin(-1);
            }
            return;
        }
        // Cached credentials are re-validated with oauth instead of a fresh login. Any oauth
        // failure reports -1, not the SDK code, and clears the cached values so the next login is
        // a fresh one.
        if (isLogin()) {
            outToLog("用户已登录 openId=" + openId + ";kuid="
                    + CldKAccountAPI.getInstance().getKuid());
            TalkieManager.oauth(openId, token, new TalkieClient.OperationCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    outToLog("oauth onError errorCode=" + errorCode + ";errorMsg=" + errorMsg);
                    CldTalkieApi.this.openId = "";
                    CldTalkieApi.this.token = "";
                    if (mListener != null) {
                        mListener.onTalkieLogin(-1);
                    }
                }

                @Override
                public void onSuccess() {
                    outToLog("oauth onSuccess ");
                    if (mListener != null) {
                        mListener.onTalkieLogin(0);
                    }
                }
            });

        } else {
            // token为空时，重新登录
            outToLog("logining");
            TalkieManager.login(SECRIT, CldKAccountAPI.getInstance().getKuid() + "",
                    new TalkieClient.ConnectCallback() {
                        @Override
                        public void onSuccess(String openId, String token) {
                            // openId and token are stored before the listener is told of success,
                            // so getOpenId() and getToken() return the new values from inside
                            // onTalkieLogin.
                            outToLog("login onSuccess openId=" + openId);
                            CldTalkieApi.this.openId = openId;
                            CldTalkieApi.this.token = token;
                            if (mListener != null) {
                                mListener.onTalkieLogin(0);
                            }

                            int tid = CldTravelUtil.getInstance().getTeamId();
                            int kuid = (int) CldKAccountAPI.getInstance().getKuid();
                            int openid = CldNumber.parseInt(CldTalkieApi.this.openId);
                            CldKTeamAPI.getInstance().updateOpenId(tid, kuid, openid, null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            outToLog("login onError errorCode=" + errorCode + ";errorMsg="
                                    + errorMsg);
                            if (mListener != null) {
                                mListener.onTalkieLogin(errorCode);
                            }
                        }
                    });
        }
    }

    /**
     * 设置亿联是否静音
     * 
     * @param isMute
     */
    public void setMute(boolean isMute) {
        CldSetting.put("talkieIsMute", isMute);
        TalkieManager.setTalkieVolume(isMute ? 0.0F : 1.0F);
    }

    // 创建房间号
    public void createRoom(final ITalkieCreateListener mListener) {
        if (!isTalkieOpen()) {
            outToLog("createRoom--服务器开关已经关闭亿联");
            if (mListener != null) {
                mListener.onCreateResult(0, null);
            }
            return;
        }

        // 判断是否已登录
        if (!isLogin()) {
            if (mListener != null) {
                mListener.onCreateResult(-1, null);
            }
            outToLog("创建房间失败，用户未登录");
            return;
        }
        // Starts a re-join of the team room if offline, but does not wait for it, so the create
        // request runs in parallel with the online attempt.
        checkIsOnLine();
        outToLog("创建房间中...");
        TalkieManager.create("示例车队", new TalkieClient.ResultCallback<RoomInfo>() {

            @Override
            public void onResult(RoomInfo room) {
                if (room == null) {
                    outToLog("房间创建成功,room 返回null");
                    if (mListener != null) {
                        mListener.onCreateResult(-1, null);
                    }
                } else {
                    outToLog("房间创建成功,roomid=" + room.getId());
                    if (mListener != null) {
                        mListener.onCreateResult(0, room);
                    }
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mListener != null) {
                    mListener.onCreateResult(errorCode, null);
                    outToLog("房间创建失败,errorCode=" + errorCode + ";errorMsg=" + errorMsg);
                }
            }
        });
    }

    /**
     * 清除房间
     */
    public void clearUnUseRoom() {
        if (isCleaned) {
            return;
        }
        isCleaned = true;
        // The joined team is read once, before polling starts, so a team change after this call is
        // not seen by the filter.
        final CldKJoinTeam mJoinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
        outToLog("请求房间列表ing");
        checkIsOnLine();
        TalkieManager.startRoomListPolling(Integer.MAX_VALUE,
                new TalkieClient.ResultCallback<List<RoomInfo>>() {

                    @Override
                    public void onResult(List<RoomInfo> rooms) {
                        if (rooms != null && rooms.size() > 0) {
                            outToLog("请求房间 列表 size=" + rooms.size());
                            for (int i = 0; i < rooms.size(); i++) {
                                RoomInfo mRoomInfo = rooms.get(i);
                                outToLog("请求房间 roomId=" + mRoomInfo.getId());
                                // Example: team roomid "A" and rooms [A, B] leaves only B; an
                                // empty or null list just logs.
                                if (mJoinTeam == null
                                        || !mRoomInfo.getId().equals(mJoinTeam.roomid)) {
                                    leaveRoom(mRoomInfo.getId());
                                }
                            }
                        } else {
                            outToLog("请求房间列表为空");
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        outToLog("请求房间 出错 =" + errorCode + ";errorMsg=" + errorMsg);

                    }
                });
    }

    // 请求发言
    public void reqSpeek(final ITalkieReqSpeekListener mListener) {
        if (!isTalkieOpen()) {
            if (mListener != null) {
                mListener.reqSpeek(0);
            }
            return;
        }

        checkIsOnLine();
        TalkieManager.reqSpeak(new TalkieClient.ReqSpeakCallback() {
            @Override
            public void onReady() {
                outToLog("reqSpeek onReady");
            }

            @Override
            public void onSuccess() {
                outToLog("reqSpeek onSuccess,抢麦成功");
                if (mListener != null) {
                    mListener.reqSpeek(0);
                }
            }

            @Override
            public void onError(int i, String s) {
                outToLog("reqSpeek onError i=" + i + ";s=" + s);
                if (mListener != null) {
                    mListener.reqSpeek(i);
                }
            }
        });

    }

    /**
     * Only acts when not marked online and a team is joined; the join result is ignored, and
     * isOnLine changes only through the server-connected callback.
     */
    private void checkIsOnLine() {
        outToLog("isOnLine=" + isOnLine);
        if (!isOnLine) {
            CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
            if (joinTeam != null) {
                joinRoom(joinTeam.roomid, new ITalkidOnLineListener() {
                    @Override
                    public void onLineResult(int errorCode, RoomInfo room) {
                    }
                });
            }
        }
    }

    // 停止发言
    public void stopSpeek() {
        outToLog("stopSpeek");
        TalkieManager.stopSpeak();
    }

    // 离线
    public void offline() {
        outToLog("offline");
        TalkieManager.offline();
    }

    // 删除无用的房间号
    public void leaveRoom(final String roomid) {
        checkIsOnLine();
        TalkieManager.leave(roomid, new TalkieClient.OperationCallback() {
            @Override
            public void onSuccess() {
                outToLog("清除无用的房间号 roomid=" + roomid);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                outToLog("清除无用的房间号 onError errorCode=" + errorCode + ";errorMsg=" + errorMsg
                        + ";roomid=" + roomid);
            }
        });
    }

    /**
     * Reads the flag written by setMute, defaulting to false when it was never set.
     */
    public boolean isMute() {
        return CldSetting.getBoolean("talkieIsMute", false);
    }

    /**
     * A disabled switch reports 0 with a null room; an empty roomId reports -1 without calling the
     * SDK.
     */
    public void joinRoom(String roomId, final ITalkidOnLineListener mListener) {
        if (!isTalkieOpen()) {
            if (mListener != null) {
                mListener.onLineResult(0, null);
            }
            return;
        }
        if (TextUtils.isEmpty(roomId)) {
            if (mListener != null) {
                mListener.onLineResult(-1, null);
            }
            return;
        }
        outToLog("joinRoom,roomId=" + roomId);
        TalkieManager.online(roomId, new TalkieClient.ResultCallback<RoomInfo>() {
            @Override
            public void onResult(RoomInfo room) {
                // When the SDK returns a null room the listener is not called in this branch.
                if (room == null) {
                    outToLog("onLine room==null");
                } else {
                    outToLog("onLine sucess roomId=" + room.getId());
                    if (mListener != null) {
                        mListener.onLineResult(0, room);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                outToLog("onLine onError errorCode=" + errorCode + ";errorMsg=" + errorMsg);
                if (mListener != null) {
                    mListener.onLineResult(errorCode, null);
                }
            }
        });

    }

    /**
     * Requests page 1 with up to 10 users and only logs each member's openId and role; errors are
     * ignored.
     */
    public void getUserList(String roomId) {
        if (!isTalkieOpen()) {
            return;
        }
        checkIsOnLine();
        TalkieManager.getUserList(roomId, 1, 10, new TalkieClient.PageResultCallback<List<UserInfo>>() {
            @Override
            public void onResult(List<UserInfo> userInfo, int total) {
                outToLog("total=" + total);
                for (int i = 0; i < userInfo.size(); i++) {
                    UserInfo mInfo = userInfo.get(i);
                    outToLog("OpenId=" + mInfo.getOpenId() + ";role=" + mInfo.getRole());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });

    }

    /**
     * 车队踢人
     * 
     * @param kickRoomid
     * 踢人房间号
     * @param kickOpenId
     * 被踢者openid
     * @param listener
     */
    public void kickUser(String kickRoomid, String kickOpenId, final ITalkieKickListener listener) {
        if (!isTalkieOpen()) {
            if (listener != null) {
                listener.onKickListener(0, "");
            }
            return;
        }
        checkIsOnLine();
        TalkieManager.kickUser(kickRoomid, kickOpenId, 1, new TalkieClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onKickListener(0, "");
                }
                outToLog("kickUser,onSuccess=");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onKickListener(errorCode, "");
                }
                outToLog("kickUser,errorCode=" + errorCode + ";errorMsg=" + errorMsg);
            }
        });
    }

    // 设置别人说话监听的通知
    public void setOnMemberSpeekListener(final ITalkieOtherSpeekListener memberSpeekListener) {
        if (!isTalkieOpen()) {
            return;
        }
        TalkieManager.setMemberEventListener(new TalkieClient.MemberEventListener() {

            @Override
            public void onMemberStartSpeak(String s) {
                outToLog("其它用户开始发言;s=" + s);
                if (memberSpeekListener != null) {
                    memberSpeekListener.onMemberStartSpeak(s);
                }
                // Audio state is set true when another member starts and false on stop or timeout,
                // whether or not a listener was given.
                CldVoiceControlUtil.changeAudioState(CldNvBaseEnv.getAppContext(), true);
            }

            @Override
            public void onMemberStopSpeak(String s) {
                outToLog("其它用户结束发言;s=" + s);
                if (memberSpeekListener != null) {
                    memberSpeekListener.onMemberStopSpeak();
                }
                CldVoiceControlUtil.changeAudioState(CldNvBaseEnv.getAppContext(), false);

            }

            @Override
            public void onMemberLocationChange(String s, double v, double v1, int i, int i1) {
                outToLog("其它用户位置变更事件,s=" + s);

            }

            @Override
            public void onMemberRoleChange(String s, RoomRole roomRole) {
                outToLog("其他用户角色改变时,s=" + s);

            }

            @Override
            public void onMemberOnline(String s, int i, int i1) {
                outToLog("其他用户上线时,s=" + s);

            }

            @Override
            public void onMemberOffline(String s, int i, int i1) {
                outToLog("其他用户下线时,s=" + s);

            }

            @Override
            public void onMemberLeave(String s, int i, int i1) {
                outToLog("其他用户退出房间时,s=" + s);

            }

            @Override
            public void onMemberChangeRoomName(String s, String s1) {
                outToLog("其他用户更改房间名称时,s=" + s);

            }

            @Override
            public void onMemberLocationSharingChange(String s, boolean b) {
                outToLog("其他用户更改自己人位置共享开关时,s=" + s);

            }

            @Override
            public void onMemberStopSpeakByTimeout(String memberOpenId) {
                outToLog("2s未收到其他用户语音包结束发言;s=" + memberOpenId);
                if (memberSpeekListener != null) {
                    memberSpeekListener.onMemberStopSpeak();
                }
                CldVoiceControlUtil.changeAudioState(CldNvBaseEnv.getAppContext(), false);
            }
        });
    }

    // 自己发言结束回调通知
    public void setSelfSpeekListener(final ITalkieSelfSpeekListener mListener) {
        if (!isTalkieOpen()) {
            return;
        }
        TalkieManager.setSelfEventListener(new TalkieClient.SelfEventListener() {

            @Override
            public void onStopSpeak(StopSpeakType stopSpeakType) {
                outToLog("停止说话时回调");
                if (mListener != null) {
                    mListener.onStopSpeak();
                }
                CldVoiceControlUtil.changeAudioState(CldNvBaseEnv.getAppContext(), false);
            }

            @Override
            public void onRoleChange(RoomRole roomRole) {
                outToLog("自己的角色被改变");
            }

            @Override
            public void onKickedOut() {
                outToLog("自己被踢出当前房间");
            }

            @Override
            public void onSilenced(int i) {
                outToLog("自己被禁言");
            }

            @Override
            public void onUnSilenced() {
                outToLog("自己恢复禁言");
            }

            @Override
            public void onTalkieServerConnected(int i, int i2) {
                outToLog("对讲服务连接成功后回调 表示可以正常收听语音消息");
                isOnLine = true;
            }

            @Override
            public void onTalkieServerDisconnected() {
                outToLog("对讲服务断开后回调 表示自己已离线（无法收听语音消息）");
                isOnLine = false;
                // The toast is posted to the main thread and shown only if the device has no
                // network at that moment.
                CldToolKit.runOnMainThreadAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (!CldNaviUtil.isNetConnected()) {
                            CldModeUtils.showToast(R.string.common_network_abnormal);
                        }
                    }
                });
            }
        });

    }

    // 退出对讲
    public void unInit() {
        TalkieManager.destroy();
        TalkieManager.logout();
    }

    /**
     * Every message gets the "yilian:" prefix and goes to the file "cldtalkie.txt".
     */
    public void outToLog(String message) {
        CldModeUtils.logToFile("yilian:" + message , "cldtalkie.txt");
    }

    /**
     * 检测当前车队房间ID是否为空
     * 
     * @param mListener
     */
    public void checkRoomId(final ICheckRoomIdListener mListener) {
        if (CldKTeamAPI.getInstance().getMyJoinedTeam() == null) {
            outToLog("createAndUpdateRoomid team is null");
            if (mListener != null) {
                mListener.checkResult(-1, "");
            }
        } else {
            if (!TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().roomid)) {
                outToLog("createAndUpdateRoomid already has");
                if (mListener != null) {
                    mListener.checkResult(0, CldKTeamAPI.getInstance().getMyJoinedTeam().roomid);
                }
            } else {
                final int tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
                // Blocks the calling thread for 500 ms before creating the room.
                CldTask.sleep(500);
                createRoom(new ITalkieCreateListener() {

                    @Override
                    public void onCreateResult(int errorCode, RoomInfo roomInfo) {
                        // With the switch off createRoom reports 0 with a null room, so this check
                        // sends that case to the -1 branch.
                        if (errorCode == 0 && roomInfo != null) {
                            CldKTeamAPI.getInstance().updateTeamRoomId(tid, roomInfo.getId(),
                                    new CldKTeamAPI.IUpdateTeamRoomidListener() {

                                        @Override
                                        public void updateTeamId(int arg0, String arg1) {
                                            outToLog("createAndUpdateRoomid updateTeamRoomId arg0="
                                                    + arg0 + ";arg1=" + arg1);
                                            // A zero result from the team update joins the room
                                            // without waiting and at once reports 0 with the room
                                            // id; any other result gives -1 and "".
                                            if (arg0 == 0) {
                                                joinRoom(arg1, new ITalkidOnLineListener() {
                                                    @Override
                                                    public void onLineResult(int errorCode,
                                                            RoomInfo room) {

                                                    }
                                                });
                                                if (mListener != null) {
                                                    mListener.checkResult(0, arg1);
                                                }
                                            } else {
                                                if (mListener != null) {
                                                    mListener.checkResult(-1, "");
                                                }
                                            }
                                        }
                                    });
                        } else {
                            outToLog("createAndUpdateRoomid create romm fail,errorCode=" + errorCode);
                            if (mListener != null) {
                                mListener.checkResult(-1, "");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives 0 for success or a nonzero failure code, as described for loginTeam.
     */
    public interface ITalkieLoginListener {
        public void onTalkieLogin(int resultCode);
    }

    public interface ITalkieCreateListener {
        public void onCreateResult(int errorCode, RoomInfo mRoomInfo);
    }

    public interface ITalkieReqSpeekListener {
        public void reqSpeek(int resultCode);
    }

    public interface ITalkieOtherSpeekListener {
        public void onMemberStartSpeak(String openId);

        public void onMemberStopSpeak();
    }

    public interface ITalkieSelfSpeekListener {
        public void onStopSpeak();
    }

    public interface ITalkidOnLineListener {
        public void onLineResult(int errorCode, RoomInfo mRoomInfo);
    }

    public interface ITalkieKickListener {
        public void onKickListener(int errorCode, String msg);
    }

    public interface ITalkieMuteListener {
        public void isMute(boolean isMute);
    }

    /**
     * Called with 0 and a room id on success, or -1 and an empty string on failure.
     */
    public interface ICheckRoomIdListener {
        public void checkResult(int resultCode, String roomid);
    }
}
