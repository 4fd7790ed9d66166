/*
 * Room snapshot with a name, member counts, a location-sharing flag and the current user's own
 * UserInfo. Identity rests on the id alone: equals and hashCode compare only the id, and compareTo
 * orders by the id's String hash. The parcel form writes the fields in a fixed order, nesting self
 * as a UserInfo parcelable, and the protected constructor must read them back in that same order.
 */
package net.fennora.talkie.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomInfo implements Parcelable, Comparable<RoomInfo> {

    private String id;
    private String name;
    private int onlineSize;
    private int totalSize;
    private boolean locationSharing;

    /**
     * The current user's entry in this room, parceled through UserInfo's own format.
     */
    private UserInfo self;

    public RoomInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnlineSize() {
        return onlineSize;
    }

    public void setOnlineSize(int onlineSize) {
        this.onlineSize = onlineSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isLocationSharing() {
        return locationSharing;
    }

    public void setLocationSharing(boolean locationSharing) {
        this.locationSharing = locationSharing;
    }

    public UserInfo getSelf() {
        return self;
    }

    public void setSelf(UserInfo self) {
        this.self = self;
    }

    @Override
    public int compareTo(RoomInfo another) {
        // Order follows id hash codes, not id text, so it is repeatable but not alphabetical. Both
        // ids must be non-null.
        return Integer.compare(this.id.hashCode(), another.id.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.onlineSize);
        dest.writeInt(this.totalSize);
        // The boolean goes out as an int and is read back as true only when it equals 1.
        dest.writeInt(this.locationSharing ? 1 : 0);
        dest.writeParcelable(this.self, flags);
    }

    protected RoomInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.onlineSize = in.readInt();
        this.totalSize = in.readInt();
        this.locationSharing = in.readInt() == 1;
        // Uses UserInfo's class loader to recreate the nested object, and a null self comes back
        // as null.
        this.self = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel source) {
            return new RoomInfo(source);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (null == obj || getClass() != obj.getClass()) return false;

        RoomInfo roomInfo = (RoomInfo) obj;

        return null != id ? id.equals(roomInfo.id) : null == roomInfo.id;
    }

    @Override
    public int hashCode() {
        return null != id ? id.hashCode() : 0;
    }
}
