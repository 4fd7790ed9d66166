/*
 * Holds one line passing a bus station in Parcelable form: distance, computed departure and
 * arrival times, station count, line id, type and name. The Parcel constructor mirrors the write
 * order exactly: distance, start, end, station count, id, type, name. Inserting or reordering a
 * field on one side only would shift every later read.
 */
package com.belbetra.mapapi.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * <p>
 * <strong>经过公交站点的线路信息类</strong>
 * </p>
 * */

public class PassStationLine implements Parcelable {
	/**
	 * 该路段的距离
	 */
	public long distance;
	
	/**
	 * 该路段计算发车时刻
	 */
	public Date startTime;
	
	/**
	 * 该路段计算到站时刻
	 */
	public Date endTime; 
	
	/**
     * 该路段经过的站点个数
     * */
	public int stationCount;
	
	/**
     * 公交线路的id
     * */
	public int pathId;
	
	/**
     * 公交种类:区分是公交或者地铁
     * */
	public int type; 
	
	/**
     * 公交线路名称
     * */
	public String name;
	
   /**
    * 创建类实例
    */
	public PassStationLine(){
		
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.distance);
		// Dates go through writeValue rather than a primitive writer, so a null time survives the
		// round trip.
		dest.writeValue(this.startTime);
		dest.writeValue(this.endTime);
		dest.writeInt(this.stationCount);
		dest.writeInt(this.pathId);
		dest.writeInt(this.type);
		dest.writeString(this.name);

	}
	
	/**
	 * Reads must match writeToParcel one for one; for example, reading pathId before stationCount
	 * would silently swap the two ints without any error.
	 */
	public PassStationLine(Parcel in){
		this.distance=in.readLong();
		this.startTime=(Date)in.readValue(Date.class.getClassLoader());
		this.endTime=(Date)in.readValue(Date.class.getClassLoader());
		this.stationCount=in.readInt();
		this.pathId=in.readInt();
		this.type=in.readInt();
		this.name=in.readString();
	}
	
	public static final Parcelable.Creator<PassStationLine> CREATOR = new Parcelable.Creator<PassStationLine>() {
		// 使用这个CREATOR类从Parcel中创建本类的实例
		@Override
		public PassStationLine createFromParcel(Parcel in) {
			return new PassStationLine(in);
		}

		// 创建一个类型为T，长度为size的数组
		@Override
		public  PassStationLine[] newArray(int size) {
			return new  PassStationLine[size];
		}
	};
}
