/*
 * Holds one fellow's position record as the app uses it; the ProtGetKFellow parsers fill it, and
 * Android components can pass it as a Parcelable. writeToParcel and the Parcel constructor move
 * the same sixteen fields in the same order. CREATOR uses that constructor to rebuild instances.
 */
package com.belbetra.ols.module.position.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CldKFellow implements Parcelable {
	/**
	 * GPS点的经度
	 */
	private int x;
	/**
	 * GPS点的纬度
	 */
	private int y;
	/**
	 * 时间戳
	 */
	private long time;
	/**
	 * 速度
	 */
	private long speed;
	/**
	 * 高度
	 */
	private double high;
	/**
	 * 移动角度
	 */
	private int direction;
	/**
	 * 当前所在路段id
	 */
	private long roaduid;
	/**
	 * 数据来源
	 */
	private int src;
	/**
	 * 车型
	 */
	private int cartype;
	/**
	 * 备注
	 */
	private int remark;
	/**
	 * 应用下发的唯一设备码
	 */
	private long duid;
	/**
	 * 应用下发的KUID
	 */
	private long kuid;
	/**
	 * 姓名
	 */
	private String kuName;
	
	/**
	 * The parsers copy speedlevel into this field, or spdlv when big data is in use. The default
	 * constructor does not assign it, so it keeps Java's default of 0.
	 */
	private int speedlevel;
	/** 此字段值仅仅大数据时才会有值*/
	private int dis; 
	
	/**
	 * Set only through setAdress or a parcel; the parsers leave it at the empty string from the
	 * default constructor.
	 */
	private String adress;

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The write order must match the read order in the Parcel constructor exactly. A new field
		// must be added at the same position in both methods.
		parcel.writeInt(this.x);
		parcel.writeInt(this.y);
		parcel.writeLong(this.time);
		parcel.writeLong(this.speed);
		parcel.writeDouble(this.high);
		parcel.writeInt(this.direction);
		parcel.writeLong(this.roaduid);
		parcel.writeInt(this.src);
		parcel.writeInt(this.cartype);
		parcel.writeInt(this.remark);
		parcel.writeLong(this.duid);
		parcel.writeLong(this.kuid);
		parcel.writeString(this.kuName);
		parcel.writeInt(this.speedlevel);
		parcel.writeInt(this.dis);
		parcel.writeString(adress);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. A parcel carries no field names, so
	 * a mismatch shifts every later value without any error.
	 */
	public CldKFellow(Parcel parcel) {
		this.x = parcel.readInt();
		this.y = parcel.readInt();
		this.time = parcel.readLong();
		this.speed = parcel.readLong();
		this.high = parcel.readDouble();
		this.direction = parcel.readInt();
		this.roaduid = parcel.readLong();
		this.src = parcel.readInt();
		this.cartype = parcel.readInt();
		this.remark = parcel.readInt();
		this.duid = parcel.readLong();
		this.kuid = parcel.readLong();
		this.kuName = parcel.readString();
		this.speedlevel = parcel.readInt();
		this.dis = parcel.readInt();
		this.adress = parcel.readString();
	}
	
	/**
	 * Android looks up this static field by name to recreate single instances and arrays from a
	 * parcel.
	 */
	public static final Creator<CldKFellow> CREATOR = new Creator<CldKFellow>() {

		@Override
		public CldKFellow[] newArray(int i) {
			return new CldKFellow[i];
		}

		@Override
		public CldKFellow createFromParcel(Parcel parcel) {
			return new CldKFellow(parcel);
		}
	};
	
	

	/**
	 * Both strings start as empty text instead of null.
	 */
	public CldKFellow() {
		x = 0;
		y = 0;
		time = 0;
		speed =0;
		high = 0;
		direction = 0;
		roaduid = 0;
		src = 0;
		cartype = 0;
		remark = 0;
		duid = 0;
		kuid = 0;
		kuName = "";
		dis = 0;
		adress = "";
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getSpeed() {
		return speed;
	}

	/**
	 * The parsers store the raw speed divided by 1000 here, capped at 200.
	 */
	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public long getRoaduid() {
		return roaduid;
	}

	public void setRoaduid(long roaduid) {
		this.roaduid = roaduid;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public int getCartype() {
		return cartype;
	}

	public void setCartype(int cartype) {
		this.cartype = cartype;
	}

	public int getRemark() {
		return remark;
	}

	public void setRemark(int remark) {
		this.remark = remark;
	}

	public long getDuid() {
		return duid;
	}

	public void setDuid(long duid) {
		this.duid = duid;
	}

	public long getKuid() {
		return kuid;
	}

	public void setKuid(long kuid) {
		this.kuid = kuid;
	}

	public String getKuName() {
		return kuName;
	}

	public void setKuName(String kuName) {
		this.kuName = kuName;
	}
	
	public int getDis() {
		return dis;
	}

	public void setDis(int dis) {
		this.dis = dis;
	}

	public int getSpeedlevel() {
		return speedlevel;
	}

	public void setSpeedlevel(int speedlevel) {
		this.speedlevel = speedlevel;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}
}
