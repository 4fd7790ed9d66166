/*
 * Reasons speaking stopped, where getType indexes by declaration position, so 0 is BY_HAND, 6 is
 * BY_SOCKET_SERVER_DISCONNECT and other numbers throw.
 */
package net.fennora.talkie.sdk.constants;

public enum StopSpeakType {
    BY_HAND,                        // 手动
    BY_HIGHER_PERMISSION,           // 上级抢麦(上一个说话的用户权限比自己高)
    BY_SERVER_NO_RECEIVER_AUDIO,    // 无人领麦(服务端接收不到音频数据)
    BY_SPEAK_TIME_OUT,              // 超时
    BY_AUTO,                        // 自动(异常导致不能发言)
    BY_PHONE,                       // 电话
    BY_SOCKET_SERVER_DISCONNECT;    // socket断开

    public static StopSpeakType getType(int type) {
        return StopSpeakType.values()[type];
    }
}
