/*
 * Models one complete transit transfer plan: ride segments, walk segments, label, start and end
 * coordinates and addresses, plus totals for price, distance, time and walking distance. The
 * no-arg constructor gives non-null lists, strings and locations, so a fresh plan can be filled in
 * directly. Price and totalDis keep Java's zero default. Parcel serialization writes the fields in
 * a fixed order that the Parcel constructor reads back, and CREATOR routes unparcelling to that
 * constructor.
 */
package com.belbetra.mapapi.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <strong>公交换乘方案信息类</strong>
 * </p>
 */

public class TransferPlan implements Parcelable {
	/**
	 * 公交方式的步行路段
	 */
	public List<WalkSegment> walkPlan;
	
	/**
	 * 公交方式的乘车路段
	 */
	public List<TransferSegment> ridePlan;

	/**
	 * 该方案的信息文字标签
	 */
	public String label;
	
	/**
	 * 该方案起点的坐标：LatLng
	 */
	public LatLng startLocation;
	
	/**
	 * 该方案终点的坐标：LatLng
	 */
	public LatLng destLocation;
	
	/**
	 * 该路线需要的总价格
	 */
	public float price;
	
	/**
	 * 该路线的总长度
	 */
	public long totalDis;
	
	/**
	 * 该换乘路线所需要的时间
	 */
	public int totalTime;
	
   /**
    * 该换乘路线的步行总长度
    */
	public long totalWalkDis;
	
   /**
    * 该换乘路线起点地址
    */
	public String startAddress;
	
   /**
    * 该换乘路线终点地址
    */
	public String destAddress;
	
   /**
    * 创建类实例
    */
	public TransferPlan(){
		// Lists and locations start as empty objects rather than null, so callers can add segments
		// or read coordinates of a new plan without null checks.
		this.destLocation=new LatLng();
		this.label="";
		this.ridePlan=new ArrayList<TransferSegment>();
		this.walkPlan=new ArrayList<WalkSegment>();
		this.startLocation=new LatLng();
		this.totalTime=0;
		this.totalWalkDis=0;
		this.startAddress="";
		this.destAddress="";
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Rides are written before walks even though walkPlan is declared first; the Parcel
		// constructor follows this write order, not the declaration order.
		dest.writeList(this.ridePlan);
		dest.writeList(this.walkPlan);
		dest.writeValue(this.destLocation);
		dest.writeString(this.label);
		dest.writeValue(this.startLocation);
		dest.writeFloat(this.price);
		dest.writeLong(this.totalDis);
		dest.writeInt(this.totalTime);
		dest.writeLong(this.totalWalkDis);
		dest.writeString(this.startAddress);
		dest.writeString(this.destAddress);
	}
	
	public TransferPlan(Parcel in){
		 // readArrayList is given each element's class loader so it can rebuild the
		 // TransferSegment and WalkSegment items inside the nested lists.
		 this.ridePlan=in.readArrayList(TransferSegment.class.getClassLoader());
		 this.walkPlan=in.readArrayList(WalkSegment.class.getClassLoader());
		 this.destLocation=(LatLng)in.readValue(LatLng.class.getClassLoader());
		 this.label=in.readString();
		 this.startLocation=(LatLng)in.readValue(LatLng.class.getClassLoader());
		 this.price=in.readFloat();
		 this.totalDis=in.readLong();
		 this.totalTime=in.readInt();
		 this.totalWalkDis=in.readLong();
		 this.startAddress=in.readString();
		 this.destAddress=in.readString();
	}
	
	public static final Parcelable.Creator<TransferPlan> CREATOR = new Parcelable.Creator<TransferPlan>() {
		// 使用这个CREATOR类从Parcel中创建本类的实例
		@Override
		public TransferPlan createFromParcel(Parcel in) {
			return new TransferPlan(in);
		}

		// 创建一个类型为T，长度为size的数组
		@Override
		public  TransferPlan[] newArray(int size) {
			return new  TransferPlan[size];
		}
	};

}
