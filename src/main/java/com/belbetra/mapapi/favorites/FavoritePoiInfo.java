/*
 * Parcelable value for one place, used by both the favourites and frequent-place managers. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.belbetra.mapapi.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.LatLng;

/**
 * 收藏夹或常用地点中的一个地点
 */
public class FavoritePoiInfo implements Parcelable {

    /** 显示名称（收藏时输入的名称） */
    public String displayName = "";

    /** 地点原名 */
    public String name = "";

    /** 地址 */
    public String address = "";

    /** 车机坐标：longitude为x，latitude为y */
    public LatLng location;

    /** 常用地点中所在的位置，0为家，1为公司 */
    public long id;

    public FavoritePoiInfo() {
    }

    protected FavoritePoiInfo(Parcel in) {
        displayName = in.readString();
        name = in.readString();
        address = in.readString();
        // readValue with LatLng's class loader mirrors writeValue, which tags the value's type, so
        // a null location comes back as null.
        location = (LatLng) in.readValue(LatLng.class.getClassLoader());
        id = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeValue(location);
        dest.writeLong(id);
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FavoritePoiInfo> CREATOR = new Parcelable.Creator<FavoritePoiInfo>() {
        public FavoritePoiInfo createFromParcel(Parcel in) {
            return new FavoritePoiInfo(in);
        }

        public FavoritePoiInfo[] newArray(int size) {
            return new FavoritePoiInfo[size];
        }
    };
}
