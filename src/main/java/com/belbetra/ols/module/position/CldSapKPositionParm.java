package com.belbetra.ols.module.position;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定位
 */
public class CldSapKPositionParm {
	
	/** 同行车队信息 */
	public static class CldKFellow implements Parcelable {
		@Override
		public int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Parcel fields are positional, so this write order must match the read order in
			// CldKFellow(Parcel) exactly. Adding, removing or retyping one field shifts every
			// field read after it.
			dest.writeInt(x);
			dest.writeInt(y);

			dest.writeLong(time);
			dest.writeLong(speed);
			dest.writeDouble(high);
			dest.writeInt(direction);
			dest.writeLong(roaduid);
			dest.writeInt(src);
			dest.writeInt(cartype);
			dest.writeInt(remark);
			dest.writeLong(duid);
			dest.writeLong(kuid);
			// kuName is the only object field. If setKuName(null) was called, it is written as
			// null and comes back as null from readString.
			dest.writeString(kuName);
			dest.writeInt(speedlevel);
			dest.writeInt(dis);
		}

		/**
		 * Android finds this by reflection, so it must stay a public static final field named
		 * CREATOR.
		 */
		public static final Parcelable.Creator<CldKFellow> CREATOR = new Parcelable.Creator<CldKFellow>() {
			public CldKFellow[] newArray(int size) {
				return new CldKFellow[size];
			}

			public CldKFellow createFromParcel(Parcel in) {
				return new CldKFellow(in);
			}
		};

		/**
		 * Reads the fields in the same order and with the same types as writeToParcel. Any change
		 * there must be made here too.
		 */
		public CldKFellow(Parcel in) {
			x = in.readInt();
			y = in.readInt();
			time = in.readLong();
			speed = in.readLong();
			high = in.readDouble();
			direction = in.readInt();
			roaduid = in.readLong();
			src = in.readInt();
			cartype = in.readInt();
			remark = in.readInt();
			duid = in.readLong();
			kuid = in.readLong();
			kuName = in.readString();
			speedlevel = in.readInt();
			dis = in.readInt();
		}

		/**
		 * 空构造函数（必须）
		 */
		public CldKFellow() {

		}

		/** 经度 INT 地球坐标 */
		private int x = 0;
		/** 纬度 INT 地球坐标 */
		private int y = 0;

		/** 上报时间 LONG 单位：秒 */
		private long time = 0;
		/** 速度 LONG 0～250，单位：KM/H */
		private long speed = 0;
		/** 海拔 DOUBLE 0~10000，单位：米 */
		private double high = 0;
		/** 方向 INT 1～360 */
		private int direction = 0;
		/** 道路UID LONG 引擎匹配道路 */
		private long roaduid = 0;
		/** 位置来源 0:手机定位 1：车载定位 2：手机与同行车队导航 3：迹图 */
		private int src = 0;
		/** 车辆类型 */
		private int cartype = 0;

		/** 摄像头数据关联点 备注。结合位置来源定位 当位置来源3时， 0：表示默认点 1：表示关联点 */
		private int remark = 0;

		/**车K3标识*/
		private long duid = 0;
		/**车K3标识*/
		private long kuid = 0;
		/**酷友画像或公司名称*/
		private String kuName = "";
		
		/**车速示意：1 低速无标识  2 慢速绿 3 限速黄 4 拥堵红**/
		private int speedlevel = 0;
		/**与酷车友的直线距离, 米为单位*/
		private int dis = 0;
		/**
		 * @return 经度 INT 地球坐标
		 */
		public int getX() {
			return x;
		}

		/**
		 * @param x 经度 INT 地球坐标
		 */
		public void setX(int x) {
			this.x = x;
		}

		/**
		 * @return 纬度 INT 地球坐标
		 */
		public int getY() {
			return y;
		}

		/**
		 * @param y 纬度 INT 地球坐标
		 */
		public void setY(int y) {
			this.y = y;
		}

		/**
		 * @return 上报时间 LONG GPS时间 单位：秒
		 */
		public long getTime() {
			return time;
		}

		/**
		 * @param time 上报时间 LONG GPS时间 单位：秒
		 */
		public void setTime(long time) {
			this.time = time;
		}

		/**
		 * @return 速度 LONG 0～250，单位：KM/H
		 */
		public long getSpeed() {
			return speed;
		}

		/**
		 * @param speed 速度 LONG 0～250，单位：KM/H
		 */
		public void setSpeed(long speed) {
			this.speed = speed;
		}

		/**
		 * @return 海拔 DOUBLE 0~10000，单位：米
		 */
		public double getHigh() {
			return high;
		}

		/**
		 * @param high 海拔 DOUBLE 0~10000，单位：米
		 */
		public void setHigh(double high) {
			this.high = high;
		}

		/**
		 * @return 方向 INT 1～360
		 */
		public int getDirection() {
			return direction;
		}

		/**
		 * @param direction 方向 INT 1～360
		 */
		public void setDirection(int direction) {
			this.direction = direction;
		}

		/**
		 * @return 道路UID LONG 引擎匹配道路
		 */
		public long getRoaduid() {
			return roaduid;
		}

		/**
		 * @param roaduid 道路UID LONG 引擎匹配道路
		 */
		public void setRoaduid(long roaduid) {
			this.roaduid = roaduid;
		}

		/**
		 * @return 位置来源 0:手机定位 1：车载定位 2：手机与同行车队导航 3：迹图
		 */
		public int getSrc() {
			return src;
		}

		/**
		 * @param src 位置来源 0:手机定位 1：车载定位 2：手机与同行车队导航 3：迹图
		 */
		public void setSrc(int src) {
			this.src = src;
		}

		/**
		 * @return 车辆类型
		 */
		public int getCartype() {
			return cartype;
		}

		/**
		 * @param cartype 车辆类型
		 */
		public void setCartype(int cartype) {
			this.cartype = cartype;
		}

		/**
		 * @return 摄像头数据关联点 备注。 当位置来源3时， 0：表示默认点 1：表示关联点
		 */
		public int getRemark() {
			return remark;
		}

		/**
		 * @param remark 摄像头数据关联点 备注。 当位置来源3时， 0：表示默认点 1：表示关联点
		 */
		public void setRemark(int remark) {
			this.remark = remark;
		}
		public long getDuid(){
			return duid;
		}
		public void setDuid(long duid){
			this.duid=duid;
		}
		public long getKuid(){
			return kuid;
		}
		public void setKuid(long kuid){
			this.kuid=kuid;
		}
		public String getKuName(){
			return kuName;
		}
		public void setKuName(String kuName){
			this.kuName=kuName;
		}
		
		public int getDis(){
			return dis;
		}
		public void setDis(int dis){
			this.dis = dis;
		}
		
		public int getSpeedlevel(){
			return speedlevel;
		}
		public void setSpeedlevel(int speedlevel){
			this.speedlevel = speedlevel;
		}
	}
}
