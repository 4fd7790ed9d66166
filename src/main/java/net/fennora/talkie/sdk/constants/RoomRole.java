/*
 * Member roles, each with a number that getRole maps back and that UserInfo sorts by.
 */
package net.fennora.talkie.sdk.constants;

/**
 * 房间角色
 */
public enum RoomRole {
    OWNER(0), // 房主
    ADMINISTRATOR(11), // 管理员
    GENERAL_MEMBER(51); // 普通成员

    private int value;

    RoomRole(int layer) {
        value = layer;
    }

    public int value() {
        return value;
    }

    /**
     * Only 0 and 11 match, and any other number yields GENERAL_MEMBER.
     */
    public static RoomRole getRole(int layer) {
        return layer == OWNER.value ? OWNER : (layer == ADMINISTRATOR.value ? ADMINISTRATOR : GENERAL_MEMBER);
    }
}
