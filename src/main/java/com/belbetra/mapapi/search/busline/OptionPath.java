/*
 * Describes one alternative line that can serve the same transfer sub-route, with its id, name,
 * type and computed departure and arrival times, in Parcelable form. writeToParcel and the Parcel
 * constructor must keep the same field order, because the parcel holds only the values in
 * sequence. CREATOR hands each parcel to that constructor.
 */
package com.belbetra.mapapi.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * <p>
 * <strong>公交换乘子路线的可选线路类（例如 六路公交 和三路公交都可以从江东站到宝安路站）</strong>
 * </p>
 * */

public class OptionPath implements Parcelable {
	/**
	 * 公交线路的id
	 */
	public long pathId;
	
    /**
     * 公交路线名称
     */
	public String pathName = "";
	
    /**
     * 公交种类：区分是公交或者地铁
     */
	public int type;
	
	/**
	 * 该路段计算发车时刻
	 */
	public Date startTime;
	
	/**
	 * 该路段计算到站时刻
	 */
	public Date endTime;
	

    /**
    * 创建类实例
    */
	public OptionPath(){
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(pathId);
		dest.writeString(pathName);
		dest.writeInt(type);
		// writeValue accepts a null Date, so unset times round-trip as null through readValue.
		dest.writeValue(startTime);
		dest.writeValue(endTime);
	}
	
	public OptionPath(Parcel in){
		this.pathId=in.readLong();
		this.pathName=in.readString();
		this.type=in.readInt();
		this.startTime=(Date)in.readValue(Date.class.getClassLoader());
		this.endTime=(Date)in.readValue(Date.class.getClassLoader());
	}

	public static final Parcelable.Creator<OptionPath> CREATOR = new Parcelable.Creator<OptionPath>() {
		// 使用这个CREATOR类从Parcel中创建本类的实例
		@Override
		public OptionPath createFromParcel(Parcel in) {
			return new OptionPath(in);
		}

		// 创建一个类型为T，长度为size的数组
		@Override
		public OptionPath[] newArray(int size) {
			return new OptionPath[size];
		}
	};

}
