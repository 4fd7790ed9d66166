/*
 * Holds a custom point: the caller's description point, the projected broadcast point, and
 * distances that the manager writes into it. It also carries an opaque Parcelable payload.
 * writeToParcel and the Parcel constructor must keep the same order: id, uniqid, destPoint,
 * broadPoint, remDistance, totalDistance, arg.
 */
package com.belbetra.nv.sound;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.LatLng;

public class CldCustomPoint implements Parcelable {
	public int id; // 工具点编号
	/**
	 * Protected, so only code in this package sets it; the manager assigns it, and it survives
	 * parceling.
	 */
	protected long uniqid; // 唯一编号
	public LatLng destPoint; // 描述点
	public LatLng broadPoint; // 播报点
	public int remDistance; // 与当前所在位置的距离
	/**
	 * Set by inspect from the engine's lTotalDistance.
	 */
	public int totalDistance;

	public Parcelable arg;

	public static final Parcelable.Creator<CldCustomPoint> CREATOR = new Creator<CldCustomPoint>() {

		@Override
		public CldCustomPoint[] newArray(int size) {
			return new CldCustomPoint[size];
		}

		@Override
		public CldCustomPoint createFromParcel(Parcel in) {
			return new CldCustomPoint(in);
		}
	};
	
	public CldCustomPoint(Parcel in) {
		id = in.readInt();
		uniqid = in.readLong();

		// readValue restores a null that writeValue stored, and resolves LatLng through its own
		// class loader.
		destPoint = (LatLng) in.readValue(LatLng.class.getClassLoader());
		broadPoint = (LatLng) in.readValue(LatLng.class.getClassLoader());
		
		remDistance = in.readInt(); 
		totalDistance = in.readInt();
		// The payload's class must be loadable through this class's loader.
		arg = (Parcelable) in.readValue(CldCustomPoint.class.getClassLoader());
	}

	public CldCustomPoint() {
		id = 0; // 工具点编号
		uniqid = 0; // 唯一编号
		destPoint = null; // 描述点
		broadPoint = null; // 播报点
		remDistance = 0; // 与当前所在位置的距离
		totalDistance = 0;
		arg = null;
	}

	public CldCustomPoint(int customid) {
		id = customid; // 工具点编号
		uniqid = 0; // 唯一编号
		destPoint = null; // 描述点
		broadPoint = null; // 播报点
		remDistance = 0; // 与当前所在位置的距离
		totalDistance = 0;
		arg = null;
	}

	/**
	 * A zero latitude or longitude counts as invalid, so points on the equator or prime meridian
	 * are rejected.
	 */
	public boolean isValid() {
		return id != 0
				&& destPoint != null
				&& (destPoint.latitude != 0.0 && destPoint.longitude != 0.0);
	}

	public boolean isValid(LatLng p) {
		return p != null && p.latitude != 0.0 && p.longitude != 0.0;
	}

	/**
	 * The manager's polygon test uses this location, preferring broadPoint; null when neither
	 * point is valid.
	 */
	public LatLng get() {
		if (isValid(broadPoint))
			return broadPoint;
		else if (isValid(destPoint))
			return destPoint;

		return null;
	}

	@Override
	public String toString() {
		// Leaves out uniqid and arg.
		return "CldCustomPoint [id=" + id + ", destPoint=" + destPoint
				+ ", broadPoint=" + broadPoint + ",remDistance" + remDistance + ",totalDistance"+totalDistance
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeLong(uniqid);
		out.writeValue(destPoint);
		out.writeValue(broadPoint);
		out.writeInt(remDistance);
		out.writeInt(totalDistance);
		out.writeValue(arg);
	}
}
