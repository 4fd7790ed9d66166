/*
 * Holds one point-of-interest search result (name, address, city, integer map coordinates,
 * distance and direction labels, several integer flags) behind plain getters and setters, and
 * carries it across boundaries by Java serialization or an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must stay in lockstep: every field is written and read back in one
 * fixed sequence, so adding or moving a field means editing both. The search helper reads poiType
 * to tell sources apart, and name plus the coordinates to merge near-duplicates.
 */
package com.belbetra.navicm.util.search.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PoiEntity implements Serializable, Parcelable {
	/**
	 * Fixed stream identifier for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	public final static int CLD_TYPE_POI = 0;
	/**展示为十字路口**/
	public final static int CLD_TYPE_CROSS = 2;

	
	/**
	 * Source tags stored in poiType; filterList in the search helper looks for entries tagged 1,
	 * and sortPoi only merges same-name points whose tags differ.
	 */
	public final static int KAILDPOI = 1;// 凯立德POI
	public final static int BAIDUPOI = 2; // 百度POI

	private String adress;
	private String name;
	private String kcode;
	private String cityname;
	/**poi 点获取途径**/
	private int poiType = 0;
	/**
	 * Integer map coordinates that sortPoi passes to HPMathAPI.getLengthByMeter to measure how far
	 * apart two same-name points lie.
	 */
	private int iX = 0;
	private int iY = 0;
	/**设置点图标类型**/
	private int poiPicType = 0;
	private double distance;
	private String directionName;
	private String distanceName;
	private int coupon;
	private int groupon;
	private int isBook;
	private String kuid;
	private int typeCode;

	public String getDirectionName() {
		return directionName;
	}

	public void setDirectionName(String directionName) {
		this.directionName = directionName;
	}

	public String getDistanceName() {
		return distanceName;
	}

	public void setDistanceName(String distanceName) {
		this.distanceName = distanceName;
	}

	public String getKcode() {
		return kcode;
	}

	public void setKcode(String kcode) {
		this.kcode = kcode;
	}

	public int getPoitype() {
		return poiType;
	}

	public void setPoiType(int pOITYPE) {
		poiType = pOITYPE;
	}

	public int getPoiPicType() {
		return poiPicType;
	}

	public void setPoiPicType(int pOITYPE) {
		poiPicType = pOITYPE;
	}

	public String getAdress() {
		return adress;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCldX() {
		return iX;
	}

	public void setCldX(int in_iX) {
		this.iX = in_iX;
	}

	public int getCldY() {
		return iY;
	}

	public void setCldY(int in_iY) {
		this.iY = in_iY;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public int getGroupon() {
		return groupon;
	}

	public void setGroupon(int groupon) {
		this.groupon = groupon;
	}

	/**
	 * Returns the raw int, not a boolean; callers compare the value themselves.
	 */
	public int isBook() {
		return isBook;
	}

	public void setBook(int isBook) {
		this.isBook = isBook;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	public String getKuid() {
		return kuid;
	}

	public void setKuid(String kuid) {
		this.kuid = kuid;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the wire format: distance sits between iY and poiPicType rather than in
		// declaration order, and createFromParcel must read in exactly this order or every later
		// field is misread.
		dest.writeString(adress);
		dest.writeString(name);
		dest.writeString(kcode);
		dest.writeString(cityname);
		dest.writeInt(poiType);
		dest.writeInt(iX);
		dest.writeInt(iY);
		dest.writeDouble(distance);
		dest.writeInt(poiPicType);
		dest.writeString(directionName);
		dest.writeString(distanceName);
		dest.writeInt(coupon);
		dest.writeInt(groupon);
		dest.writeInt(isBook);
		dest.writeString(kuid);
		dest.writeInt(typeCode);
	}

	public static final Creator<PoiEntity> CREATOR = new Creator<PoiEntity>() {
		@Override
		public PoiEntity createFromParcel(Parcel source) {
			// Rebuilds through the public setters, reading each value in the same sequence
			// writeToParcel wrote it; a string written as null comes back as null.
			PoiEntity poi = new PoiEntity();
			poi.setAdress(source.readString());
			poi.setName(source.readString());
			poi.setKcode(source.readString());
			poi.setCityname(source.readString());
			poi.setPoiType(source.readInt());
			poi.setCldX(source.readInt());
			poi.setCldY(source.readInt());
			poi.setDistance(source.readDouble());
			poi.setPoiPicType(source.readInt());
			poi.setDirectionName(source.readString());
			poi.setDistanceName(source.readString());
			poi.setCoupon(source.readInt());
			poi.setGroupon(source.readInt());
			poi.setBook(source.readInt());
			poi.setKuid(source.readString());
			poi.setTypeCode(source.readInt());
			return poi;
		}

		@Override
		public PoiEntity[] newArray(int size) {
			return new PoiEntity[size];
		}
	};
}
