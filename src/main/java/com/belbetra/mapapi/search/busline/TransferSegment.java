/*
 * Represents one riding leg of a transfer plan: stations passed, shape points, alternative lines,
 * distance, line id and names, direction, time and type. It sits inside TransferPlan's ride list
 * and itself holds lists of BusStation, OptionPath and LatLng, so parcelling a plan recurses into
 * these writers. writeToParcel and the Parcel constructor share one fixed order, with the lists
 * first and the scalars after.
 */
package com.belbetra.mapapi.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <strong>公交换乘方案中的乘车路段信息类</strong>
 * </p>
 * */

public class TransferSegment implements Parcelable {
    /**
     * 公交换乘子路段经过的站点
     */
	public List<BusStation> passStations;
	
    /**
     * 该路段的距离
     */
	public long distance;
	
    /**
     * 公交路线的id
     */
	public long pathLineId;
	
    /**
    * 公交路段行驶信息描述:公交线路名称
    */
	public String pathLineName;
	
    /**
    * 公交路段行驶信息描述:公交线路描述名字
    */
	public String pathName;
	
    /**
    * 公交路段行驶方向
    */
	public String direction;
	
	/**
	 * 该路段需要的时间
	 */
	public int time;
	
	/**
	 * 公交路段公交可选线路信息列表
	 */
	public List<OptionPath> optionPaths;
	
	/**
	 * 公交路段形状点
	 */
	public List<LatLng> shapeCoords;
	
	/**
	 * 公交种类：区分是公交或者地铁
	 */
	public int type;
	

    /**
    * 创建类实例
    */
	public TransferSegment(){
		// Only the reference fields are initialised here; distance, pathLineId, time and type keep
		// Java's zero default until set.
		this.shapeCoords=new ArrayList<LatLng>();
		this.passStations=new ArrayList<BusStation>();
		this.pathLineName="";
		this.pathName="";
		this.direction="";
		this.optionPaths=new ArrayList<OptionPath>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)  {
		// All three lists are written before any scalar, in the order coords, stations, options.
		// The constructor below reads them in that same order, so reordering either side would
		// break every later field.
		dest.writeList(this.shapeCoords);
		dest.writeList(this.passStations);
		dest.writeList(this.optionPaths);
		dest.writeLong(this.distance);
		dest.writeLong(this.pathLineId);
		dest.writeString(this.pathLineName);
		dest.writeString(this.pathName);
		dest.writeString(this.direction);
		dest.writeInt(this.time);
		dest.writeInt(this.type);
	}
	
	public TransferSegment(Parcel in){
		this.shapeCoords=in.readArrayList(LatLng.class.getClassLoader());
		this.passStations=in.readArrayList(BusStation.class.getClassLoader());
		// Each list is read with the class loader of the element type written in that slot.
		this.optionPaths=in.readArrayList(OptionPath.class.getClassLoader());
		this.distance=in.readLong();
		this.pathLineId=in.readLong();
		this.pathLineName=in.readString();
		this.pathName=in.readString();
		this.direction=in.readString();
		this.time=in.readInt();
		this.type=in.readInt();
	}
	
	public static final Parcelable.Creator<TransferSegment> CREATOR = new Parcelable.Creator<TransferSegment>() {
		// 使用这个CREATOR类从Parcel中创建本类的实例
		@Override
		public TransferSegment createFromParcel(Parcel in) {
			return new TransferSegment(in);
		}

		// 创建一个类型为T，长度为size的数组
		@Override
		public  TransferSegment[] newArray(int size) {
			return new  TransferSegment[size];
		}
	};


}
