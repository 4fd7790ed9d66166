/*
 * Room member record holding an id, role, online flag, permission set and whether it is the
 * current user. The allow methods delegate to the held Permission and answer false when none is
 * set. Equality and hashing use only the id, and compareTo sorts by role value. Parceling writes
 * the role as its ordinal rather than its value, and the reading constructor must mirror the write
 * order exactly.
 */
package net.fennora.talkie.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import net.fennora.talkie.sdk.constants.Permission;
import net.fennora.talkie.sdk.constants.RoomRole;

public class UserInfo implements Parcelable, Comparable<UserInfo> {

    private String id;          // 用户id
    private RoomRole role;      // 角色
    private boolean isOnline;   // 是否在线
    private Permission permission;
    /**
     * Set only through the UserInfo(boolean) constructor or a parcel, since no setter exists.
     */
    private boolean isSelf; // 是否本人

    public String getOpenId() {
        return this.id;
    }

    public void setOpenId(String id) {
        this.id = id;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Takes an int flag where only 1 means online, so 0, 2 or -1 all mean offline.
     */
    public void setOnline(int online) {
        isOnline = online == 1;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public Permission getPermission() {
        return permission;
    }

    public RoomRole getRole() {
        return role;
    }

    public void setRole(RoomRole role) {
        this.role = role;
    }

    public boolean isOwner() {
        return role != null && role == RoomRole.OWNER;
    }

    public UserInfo() {
    }

    public UserInfo(boolean isSelf) {
        this.isSelf = isSelf;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        UserInfo userInfo = (UserInfo) obj;

        return null != id ? id.equals(userInfo.id) : null == userInfo.id;
    }

    @Override
    public int hashCode() {
        return null != id ? id.hashCode() : 0;
    }

    @Override
    public int compareTo(UserInfo another) {
        // The smaller role value sorts first: OWNER (0) against GENERAL_MEMBER (51) gives -51, so
        // owners lead. Both roles must be set.
        return this.role.value() - another.role.value();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Writes the enum position, not value(), so ADMINISTRATOR goes out as 1 rather than 11,
        // and -1 marks a missing role.
        dest.writeInt(this.role == null ? -1 : this.role.ordinal());
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.permission, flags);
        dest.writeByte((byte) (isSelf ? 1 : 0));
    }

    protected UserInfo(Parcel in) {
        this.id = in.readString();
        int tmpRole = in.readInt();
        // Restores the role by its position in RoomRole.values(), so parcels and the enum's
        // declaration order must agree.
        this.role = tmpRole == -1 ? null : RoomRole.values()[tmpRole];
        this.isOnline = in.readByte() != 0;
        this.permission = in.readParcelable(Permission.class.getClassLoader());
        this.isSelf = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public boolean allowSpeak() {
        // A missing Permission denies everything, and the other allow methods below follow the
        // same rule.
        return this.permission != null && this.permission.allowSpeak();
    }

    public boolean allowEditRoomName() {
        return this.permission != null && this.permission.allowEditRoomName();
    }

    public boolean allowKickRoomUser() {
        return this.permission != null && this.permission.allowKickRoomUser();
    }

    public boolean allowSilencedRoomUser() {
        return this.permission != null && this.permission.allowSilencedRoomUser();
    }

    public boolean allowUnSilencedRoomUser() {
        return this.permission != null && this.permission.allowUnSilencedRoomUser();
    }

    public boolean allowChangeRole() {
        return this.permission != null && this.permission.allowChangeRole();
    }
}
