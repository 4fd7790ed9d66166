/*
 * Holds one favorites group, with its name, ID, child count and POI list, and implements
 * Parcelable so it can be passed between Android components. CREATOR rebuilds instances through
 * the Parcel constructor, which must read the fields in the same order that writeToParcel writes
 * them.
 */
package com.belbetra.mapapi.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹分组信息
 */
public class FavoriteGroupInfo implements Parcelable {
    
    /**
     * Parcelable的静态成员变量转换对象
     */
    public static final Parcelable.Creator<FavoriteGroupInfo> CREATOR 
        = new Parcelable.Creator<FavoriteGroupInfo>() {

          // The framework calls this when unparceling, and it delegates to the Parcel constructor.
          public FavoriteGroupInfo createFromParcel(Parcel source) {
              return new FavoriteGroupInfo(source);
          }

          public FavoriteGroupInfo[] newArray(int size) {
              return new FavoriteGroupInfo[size];
          }
      };

    /**
     * 分组名称
     */
    public String groupName = "";

    /**
     * 分组ID
     */
    public long groupId = 0;

    /**
     * 分组下FavoritePoiInfo个数
     */
    public int childCount = 0;

    /**
     * 收藏夹POI信息组
     */
    public List<FavoritePoiInfo> infos = new ArrayList<FavoritePoiInfo>();

    /**
     * 用于将此类实例化
     */
    public FavoriteGroupInfo() {

    }

    /**
     * 用于将此类实例化，供Parcelable时调用
     */
    public FavoriteGroupInfo(Parcel source) {
        // Reads must follow writeToParcel's order (string, long, int, list), or values land in the
        // wrong fields.
        groupName = source.readString();
        groupId = source.readLong();
        childCount = source.readInt();
        // FavoritePoiInfo's class loader lets the list elements be recreated; this replaces the
        // default empty list and is null if a null list was written.
        infos = source.readArrayList(FavoritePoiInfo.class
                .getClassLoader());
    }

    /**
     * 用于Parcelable时的标志
     */
    @Override
    public int describeContents() {
        // Zero marks that the contents hold no file descriptors.
        return 0;
    }

    /**
     * 写入Parcel类中
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeLong(groupId);
        // childCount is written as its own value rather than taken from infos.size(), so the two
        // can differ.
        dest.writeInt(childCount);
        dest.writeList(infos);
    }

    @Override
    public String toString() {
        return "FavoriteGroupInfo [groupName=" + groupName + ", groupId="
                + groupId + ", childCount=" + childCount + ", infos=" + infos
                + "]";
    }

}
