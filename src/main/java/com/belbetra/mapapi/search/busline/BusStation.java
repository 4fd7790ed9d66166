/*
 * Describes one bus or subway station and makes it Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor write and read the same six fields. CREATOR
 * turns a parcel back into a station through that constructor.
 */
package com.belbetra.mapapi.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交站点
 */
public class BusStation implements Parcelable {
	public String id = "";
	public String name = "";
	public String address = "";
	/** 站点类型：1公交，2地铁 */
	public int type;
	public LatLng location = new LatLng();
	/** 经过该站的线路 */
	public List<PassStationLine> passStationLines = new ArrayList<PassStationLine>();

	public BusStation() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match BusStation(Parcel).
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(type);
		// writeValue stores a type tag ahead of the value, and readValue in the constructor relies
		// on that tag together with LatLng's class loader.
		dest.writeValue(location);
		dest.writeList(passStationLines);
	}

	public BusStation(Parcel in) {
		id = in.readString();
		name = in.readString();
		address = in.readString();
		type = in.readInt();
		location = (LatLng) in.readValue(LatLng.class.getClassLoader());
		// readArrayList builds a new ArrayList and restores its elements with PassStationLine's
		// class loader.
		passStationLines = in.readArrayList(PassStationLine.class.getClassLoader());
	}

	public static final Parcelable.Creator<BusStation> CREATOR = new Parcelable.Creator<BusStation>() {
		@Override
		public BusStation createFromParcel(Parcel in) {
			return new BusStation(in);
		}

		@Override
		public BusStation[] newArray(int size) {
			return new BusStation[size];
		}
	};
}
