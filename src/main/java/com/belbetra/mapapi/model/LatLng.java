/*
 * Mutable coordinate pair that implements Parcelable. writeToParcel writes latitude and then
 * longitude as doubles. CREATOR rebuilds the point through the Parcel constructor, which reads
 * them back in the same order.
 */
package com.belbetra.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 坐标点：latitude 为纬度（或车机坐标 y），longitude 为经度（或车机坐标 x）
 */
public class LatLng implements Parcelable {

    public double latitude;

    public double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Both setters return this, so a point can be built as new LatLng().latitude(y).longitude(x).
     */
    public LatLng latitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public LatLng longitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * The read order must match writeToParcel, latitude first. Changing either side alone would
     * silently swap the two axes.
     */
    protected LatLng(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        public LatLng createFromParcel(Parcel in) {
            return new LatLng(in);
        }

        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
