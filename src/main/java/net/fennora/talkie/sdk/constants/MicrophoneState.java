/*
 * Microphone states where getState indexes by declaration position, so 0 is ERROR and numbers
 * outside 0 to 4 throw.
 */
package net.fennora.talkie.sdk.constants;

public enum MicrophoneState {
    ERROR,              // 出错
    LEISURE,            // 空闲
    REQUEST_SPEAKING,   // 申请说话
    SELF_SPEAKING,      // 自己说话
    MEMBER_SPEAKING;    // 当前成员说话

    public static MicrophoneState getState(int state) {
        return MicrophoneState.values()[state];
    }
}
