/*
 * Declares the callback and listener interfaces of the client API. It holds no state or logic.
 * Every callback interface extends a private error interface, so each one carries
 * onError(errorCode, desc) as its failure path next to its success method. The two listener
 * interfaces report events about the local user and about other room members.
 */
package net.fennora.talkie.sdk;

import net.fennora.talkie.sdk.constants.RoomRole;
import net.fennora.talkie.sdk.constants.StopSpeakType;

public class TalkieClient {

    public interface ConnectCallback extends OnErrorCallback {
        void onSuccess(String uid, String token);
    }

    public interface OperationCallback extends OnErrorCallback {
        void onSuccess();
    }

    public interface ResultCallback<T> extends OnErrorCallback {
        void onResult(T data);
    }

    public interface PageResultCallback<T> extends OnErrorCallback {
        void onResult(T data, int total);
    }

    /**
     * Has two success-side methods, onReady and onSuccess, on top of the inherited onError.
     */
    public interface ReqSpeakCallback extends OnErrorCallback {
        void onReady();

        void onSuccess();
    }

    /**
     * Even though this interface is private, the public callbacks still inherit onError as a
     * public method, so any implementer outside this class must define it.
     */
    private interface OnErrorCallback {
        void onError(int errorCode, String desc);
    }

    public interface SelfEventListener {
        void onTalkieServerConnected(int serverCount, int connectCount);

        void onTalkieServerDisconnected();

        void onStopSpeak(StopSpeakType stopSpeakType);

        void onKickedOut();

        void onSilenced(int second);

        void onUnSilenced();

        void onRoleChange(RoomRole newRole);
    }

    public interface MemberEventListener {

        void onMemberOnline(String openId, int clientVersion, int location);

        void onMemberOffline(String openId, int clientVersion, int location);

        void onMemberLeave(String openId, int clientVersion, int location);

        void onMemberRoleChange(String openId, RoomRole newRole);

        void onMemberStartSpeak(String openId);

        void onMemberStopSpeak(String openId);

        void onMemberStopSpeakByTimeout(String openId);

        void onMemberLocationSharingChange(String openId, boolean isSharing);

        void onMemberChangeRoomName(String openId, String roomName);

        /**
         * Longitude comes before latitude here, the reverse of ImService's onMemberLocation. Any
         * code bridging the two must swap these values.
         */
        void onMemberLocationChange(String openId,
                                    double longitude,
                                    double latitude,
                                    int speed,
                                    int direction);
    }
}
