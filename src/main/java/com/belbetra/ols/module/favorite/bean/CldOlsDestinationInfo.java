/*
 * A destination record that can travel between Android components as a Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order: id, x, y, name, type,
 * sourcetype, sourcename, datetime. CREATOR lets the framework rebuild instances from that stream.
 */
package com.belbetra.ols.module.favorite.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CldOlsDestinationInfo implements Parcelable {
    public long id;
    public String name;
    public long x;
    public long y;
    public long type;
    public long sourcetype;
    public String sourcename;
    public String datetime;
    @Override
    public String toString() {
        return "CldOlsDestinationInfo [id=" + id + ", name=" + name + ", x="
                + x + ", y=" + y + ", type=" + type + ", sourcetype="
                + sourcetype + ", sourcename=" + sourcename + ", datetime="
                + datetime + "]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes in an order that differs from the declaration order. Any added or reordered field
        // must change the Parcel constructor in the same way, or every later value is read into
        // the wrong field.
        parcel.writeLong(id);
        parcel.writeLong(x);
        parcel.writeLong(y);
        parcel.writeString(name);
        parcel.writeLong(type);
        parcel.writeLong(sourcetype);
        parcel.writeString(sourcename);
        parcel.writeString(datetime);
    }

    /**
     * Android looks up this static field to unparcel instances. newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<CldOlsDestinationInfo> CREATOR = new Creator<CldOlsDestinationInfo>() {

        @Override
        public CldOlsDestinationInfo createFromParcel(Parcel source) {
            return new CldOlsDestinationInfo(source);
        }

        @Override
        public CldOlsDestinationInfo[] newArray(int size) {
            return new CldOlsDestinationInfo[size];
        }
    };

    /**
     * Reads in exactly the sequence writeToParcel wrote: the three longs, then name, then type and
     * sourcetype, then the two strings.
     */
    public CldOlsDestinationInfo(Parcel parcel) {
        id = parcel.readLong();
        x = parcel.readLong();
        y = parcel.readLong();
        name = parcel.readString();
        type = parcel.readLong();
        sourcetype = parcel.readLong();
        sourcename = parcel.readString();
        datetime = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }
}
