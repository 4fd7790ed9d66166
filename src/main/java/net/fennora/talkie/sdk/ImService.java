/*
 * Android service whose binder, handed to clients in other processes, forwards each remote call
 * unchanged to a TalkieService built in onCreate. Events go the other way: that service reports to
 * a CallbackRelay, and the relay passes each event to the one TalkieListener a client has
 * registered. Two fields hold the shared state. The service field is null before onCreate and
 * after onDestroy, so every binder method checks it and then does nothing. The listener field is
 * replaced by each registration, and the relay reads it again on every event. onBind passes the
 * client's project id to the service before returning the binder.
 */
package net.fennora.talkie.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import net.fennora.talkie.sdk.bean.GlobalSetting;
import net.fennora.talkie.sdk.bean.IResult;
import net.fennora.talkie.sdk.bean.RoomInfo;
import net.fennora.talkie.sdk.bean.UserInfo;

public class ImService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy. Because it can be null, every binder method tests
     * it first, so a call that arrives after destruction is dropped quietly instead of throwing a
     * NullPointerException.
     */
    private TalkieService service;

    /**
     * Holds only one client callback. A new registration replaces the previous one, and
     * unregistering clears it. CallbackRelay reads this field when each event fires, so a change
     * takes effect from the next event on.
     */
    private TalkieListener listener;
    /**
     * Binder returned by every onBind, so all bound clients share one TalkieService and one
     * listener slot. Each method is a null-guarded pass-through with no checks or changes of its
     * own.
     */
    private TalkieRemote.Stub binder = new TalkieRemote.Stub() {
        @Override
        public void reportStats(long connect, long read) throws RemoteException {
            if (service != null) {
                service.reportStats(connect, read);
            }
        }

        @Override
        public void authenticate(String secret, String userId) throws RemoteException {
            if (service != null) {
                service.authenticate(secret, userId);
            }
        }

        @Override
        public void loginOpenId(String openId, String token) throws RemoteException {
            if (service != null) {
                service.loginOpenId(openId, token);
            }
        }

        @Override
        public void connect() throws RemoteException {
            if (service != null) {
                service.connect();
            }
        }

        @Override
        public void setUserName(String name) throws RemoteException {
            if (service != null) {
                service.setUserName(name);
            }
        }

        @Override
        public void setHandRaised(String roomId, boolean isHand) throws RemoteException {
            if (service != null) {
                service.setHandRaised(roomId, isHand);
            }
        }

        @Override
        public void joinRoom(String roomId) throws RemoteException {
            if (service != null) {
                service.joinRoom(roomId);
            }
        }

        @Override
        public void setReportInterval(int interval) throws RemoteException {
            if (service != null) {
                service.setReportInterval(interval);
            }
        }

        @Override
        public void disconnect() throws RemoteException {
            if (service != null) {
                service.disconnect();
            }
        }

        @Override
        public void leaveRoom(String roomId) throws RemoteException {
            if (service != null) {
                service.leaveRoom(roomId);
            }
        }

        @Override
        public void queryMembers(String roomId, int page, int size) throws RemoteException {
            if (service != null) {
                service.queryMembers(roomId, page, size);
            }
        }

        @Override
        public void kickMember(String roomId, String openId) throws RemoteException {
            if (service != null) {
                service.kickMember(roomId, openId);
            }
        }

        @Override
        public void startSpeak() throws RemoteException {
            if (service != null) {
                service.startSpeak();
            }
        }

        @Override
        public void stopSpeak() throws RemoteException {
            if (service != null) {
                service.stopSpeak();
            }
        }

        @Override
        public void sendAudio(byte[] audio, float mul, long volume, int frequency) throws RemoteException {
            if (service != null) {
                service.sendAudio(audio, mul, volume, frequency);
            }
        }

        @Override
        public void setVoiceType(int type) throws RemoteException {
            if (service != null) {
                service.setVoiceType(type);
            }
        }

        @Override
        public void reportLocation(double latitude, double longitude, double direction, float speed) throws RemoteException {
            if (service != null) {
                service.reportLocation(latitude, longitude, direction, speed);
            }
        }

        @Override
        public void setRoomName(String roomId, String name) throws RemoteException {
            if (service != null) {
                service.setRoomName(roomId, name);
            }
        }

        @Override
        public void setGlobalMute(boolean isGlobalMute) throws RemoteException {
            if (service != null) {
                service.setGlobalMute(isGlobalMute);
            }
        }

        @Override
        public void setLocationSharing(String roomId, boolean locationSharing) throws RemoteException {
            if (service != null) {
                service.setLocationSharing(roomId, locationSharing);
            }
        }

        @Override
        public void setMemberLayer(String roomId, String openId, int layer) throws RemoteException {
            if (service != null) {
                service.setMemberLayer(roomId, openId, layer);
            }
        }

        @Override
        public void silenceMember(String roomId, String openId, int hour) throws RemoteException {
            if (service != null) {
                service.silenceMember(roomId, openId, hour);
            }
        }

        @Override
        public void forbidSpeak(String roomId, String openId, int hour) throws RemoteException {
            if (service != null) {
                service.forbidSpeak(roomId, openId, hour);
            }
        }

        @Override
        public void setMemberAdmin(final String roomId, final String openId) throws RemoteException {
            if (service != null) {
                service.setMemberAdmin(roomId, openId);
            }
        }

        @Override
        public void release() throws RemoteException {
            if (service != null) {
                service.release();
            }
        }

        @Override
        public int getState() throws RemoteException {
            return service != null ? service.getState() : -1;
        }

        @Override
        public void registerListener(TalkieListener callback) throws RemoteException {
            ImService.this.listener = callback;
        }

        @Override
        public void unregisterListener() throws RemoteException {
            listener = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        service = new TalkieServiceImpl(this, new CallbackRelay());
        service.init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (service != null) {
            service.setProjectId(intent.getStringExtra("PROJECT_ID"));
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        super.onDestroy();
    }

    /**
     * Implements the same stub interface as the client listener, so the service can treat it as an
     * ordinary TalkieListener. Each method reads the listener field at call time. If no listener
     * is set, the event is dropped. A RemoteException, such as the client process having died, is
     * printed and swallowed so the service keeps running. The listener is not cleared after such a
     * failure, so each later event tries the same callback again.
     */
    class CallbackRelay extends TalkieListener.Stub {

        @Override
        public void onLogin(IResult result, String openId, String token) {
            try {
                if (listener != null) {
                    listener.onLogin(result, openId, token);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResult(IResult result) {
            try {
                if (listener != null) {
                    listener.onResult(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onJoinRoom(IResult result, RoomInfo room) {
            try {
                if (listener != null) {
                    listener.onJoinRoom(result, room);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLeaveRoom(IResult result, String currentRoomId, String leaveRoomId) {
            try {
                if (listener != null) {
                    listener.onLeaveRoom(result, currentRoomId, leaveRoomId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnected() {
            try {
                if (listener != null) {
                    listener.onConnected();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSpeakStart(IResult result, int time, boolean isOwner, int voiceRate) {
            try {
                if (listener != null) {
                    listener.onSpeakStart(result, time, isOwner, voiceRate);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTypeChanged(int type) {
            try {
                if (listener != null) {
                    listener.onTypeChanged(type);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberSpeak(String openId) {
            try {
                if (listener != null) {
                    listener.onMemberSpeak(openId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAudio(byte[] audio, int frequency) {
            try {
                if (listener != null) {
                    listener.onAudio(audio, frequency);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberStop(String openId) {
            try {
                if (listener != null) {
                    listener.onMemberStop(openId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberKicked(String openId) {
            try {
                if (listener != null) {
                    listener.onMemberKicked(openId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberJoin(UserInfo user, RoomInfo room) {
            try {
                if (listener != null) {
                    listener.onMemberJoin(user, room);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberLocationSharing(UserInfo user, RoomInfo room, boolean isLocationSharing) {
            try {
                if (listener != null) {
                    listener.onMemberLocationSharing(user, room, isLocationSharing);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberLayer(UserInfo user, RoomInfo room, int layer) {
            try {
                if (listener != null) {
                    listener.onMemberLayer(user, room, layer);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRoomHand(IResult result, RoomInfo room, boolean isHand) {
            try {
                if (listener != null) {
                    listener.onRoomHand(result, room, isHand);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGlobalMute(boolean isHand) {
            try {
                if (listener != null) {
                    listener.onGlobalMute(isHand);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberOffline(UserInfo user, RoomInfo room) {
            try {
                if (listener != null) {
                    listener.onMemberOffline(user, room);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberOnline(UserInfo user, RoomInfo room) {
            try {
                if (listener != null) {
                    listener.onMemberOnline(user, room);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberLeave(UserInfo user, RoomInfo room) {
            try {
                if (listener != null) {
                    listener.onMemberLeave(user, room);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberLocation(String openId, double latitude, double longitude, int speed, int direction) {
            try {
                if (listener != null) {
                    listener.onMemberLocation(openId, latitude, longitude, speed, direction);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRoomList(IResult result, List<RoomInfo> rooms) {
            try {
                if (listener != null) {
                    listener.onRoomList(result, rooms);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRoomInfo(IResult result, RoomInfo room) {
            try {
                if (listener != null) {
                    listener.onRoomInfo(result, room);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberList(IResult result, List<UserInfo> users, int total) {
            try {
                if (listener != null) {
                    listener.onMemberList(result, users, total);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserInfo(IResult result, UserInfo user) {
            try {
                if (listener != null) {
                    listener.onUserInfo(result, user);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartSpeak(IResult result) {
            try {
                if (listener != null) {
                    listener.onStartSpeak(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStopSpeak(IResult result) {
            try {
                if (listener != null) {
                    listener.onStopSpeak(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSilenced(IResult result) {
            try {
                if (listener != null) {
                    listener.onSilenced(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUnsilenced(IResult result) {
            try {
                if (listener != null) {
                    listener.onUnsilenced(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onKicked(IResult result) {
            try {
                if (listener != null) {
                    listener.onKicked(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRoleChanged(IResult result) {
            try {
                if (listener != null) {
                    listener.onRoleChanged(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRoomNameChanged(IResult result) {
            try {
                if (listener != null) {
                    listener.onRoomNameChanged(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetting(IResult result, GlobalSetting setting) {
            try {
                if (listener != null) {
                    listener.onSetting(result, setting);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int type, String userId, String roomId) {
            try {
                if (listener != null) {
                    listener.onEvent(type, userId, roomId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLayerChanged(String openId, String roomId, int layer) {
            try {
                if (listener != null) {
                    listener.onLayerChanged(openId, roomId, layer);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRoomChanged(String openId, String roomId) {
            try {
                if (listener != null) {
                    listener.onRoomChanged(openId, roomId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onForbid(String openId, String roomId, int hour) {
            try {
                if (listener != null) {
                    listener.onForbid(openId, roomId, hour);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUnforbid(String openId, String roomId) {
            try {
                if (listener != null) {
                    listener.onUnforbid(openId, roomId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOnlineCount(int onlineSize, int totalSize) {
            try {
                if (listener != null) {
                    listener.onOnlineCount(onlineSize, totalSize);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(IResult result) {
            try {
                if (listener != null) {
                    listener.onComplete(result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
