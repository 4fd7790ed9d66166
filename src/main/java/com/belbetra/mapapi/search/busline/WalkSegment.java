/*
 * Holds one walking leg of a transfer plan, with its distance, time and shape points, as a
 * Parcelable stored in TransferPlan's walk list. The parcel carries the shape list first, then
 * distance as a long and time as an int, and the Parcel constructor reads them back in that order.
 */
package com.belbetra.mapapi.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <strong>公交换乘方案中的步行路段信息类</strong>
 * </p>
 * */

public class WalkSegment implements Parcelable {
    /**
     * 该路段的距离
     */
	public long distance;
	
    /**
     * 该路段需要的时间
     */
	public int time;
	
    /**
     * 步行路段形状点
     */
	public List<LatLng> shapeCoords;
	
	
    /**
    * 创建类实例
    */
	public WalkSegment(){
		// Shape points start as an empty list, so points can be appended without a null check.
		this.shapeCoords=new ArrayList<LatLng>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(this.shapeCoords);
		dest.writeLong(this.distance);
		dest.writeInt(this.time);
	}
	
	public WalkSegment(Parcel in){
		this.shapeCoords=in.readArrayList(LatLng.class.getClassLoader());
		this.distance=in.readLong();
		this.time=in.readInt();
	}
	
	public static final Parcelable.Creator<WalkSegment> CREATOR = new Parcelable.Creator<WalkSegment>() {
		// 使用这个CREATOR类从Parcel中创建本类的实例
		@Override
		public WalkSegment createFromParcel(Parcel in) {
			return new WalkSegment(in);
		}

		// 创建一个类型为T，长度为size的数组
		@Override
		public  WalkSegment[] newArray(int size) {
			return new  WalkSegment[size];
		}
	};

}
