/*
 * Set of numeric permission codes with one query per known right. Each allow method scans the
 * stored array for its fixed code through contains, and the parcel form is just that int array.
 * The constructor keeps the caller's array itself, so later changes to that array change the
 * answers.
 */
package net.fennora.talkie.sdk.constants;

import android.os.Parcel;
import android.os.Parcelable;

public class Permission implements Parcelable {

    /**
     * Codes matched against the stored array, and every query ignores any other values it holds.
     */
    private final static int ALLOW_SPEAK = 1001;
    private final static int ALLOW_EDIT_ROOM_NAME = 1002;
    private final static int ALLOW_KICK_ROOM_USER = 2001;
    private final static int ALLOW_SILENCED_ROOM_USER = 2002;
    private final static int ALLOW_UN_SILENCED_ROOM_USER = 2003;
    private final static int ALLOW_CHANGE_ROLE = 2006;

    private int[] mValues;

    public Permission(int[] values) {
        this.mValues = values;
    }

    public boolean allowSpeak() {
        return contains(ALLOW_SPEAK);
    }

    public boolean allowEditRoomName() {
        return contains(ALLOW_EDIT_ROOM_NAME);
    }

    public boolean allowKickRoomUser() {
        return contains(ALLOW_KICK_ROOM_USER);
    }

    public boolean allowSilencedRoomUser() {
        return contains(ALLOW_SILENCED_ROOM_USER);
    }

    public boolean allowUnSilencedRoomUser() {
        return contains(ALLOW_UN_SILENCED_ROOM_USER);
    }

    public boolean allowChangeRole() {
        return contains(ALLOW_CHANGE_ROLE);
    }

    /**
     * Linear scan where a null array means no permissions. For example, values {1001, 2001} make
     * allowSpeak and allowKickRoomUser true but allowChangeRole false.
     */
    private boolean contains(int s) {
        if (null != mValues) {
            for (int value : mValues) {
                if (value == s) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is also recorded, and createIntArray in the reading constructor restores it
        // as null.
        dest.writeIntArray(this.mValues);
    }

    protected Permission(Parcel in) {
        this.mValues = in.createIntArray();
    }

    public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel source) {
            return new Permission(source);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
