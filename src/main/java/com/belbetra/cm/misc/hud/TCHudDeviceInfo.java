/*
 * A Parcelable record of a HUD device: its name, type, local JV version, Wi-Fi credentials, and
 * upload IP and port. It can be passed between Android components through Intents or Binder calls.
 * The parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.belbetra.cm.misc.hud;

import android.os.Parcel;
import android.os.Parcelable;

public class TCHudDeviceInfo implements Parcelable{
	
	/** 设备名称 */
	private String name;
	/** 设备类型 */
	private int type;
	/** 本地JV版本 */
	private String jvLocal;
	/** wifi名称 */
	private String wifiSsid;
	/** wifi密码 */
	private String wifiPassword;
	/** 上传jv连接ip */
	private String uploadIp;
	/** 上传jv连接的端口 */
	private int uploadPort;
	
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding a field to only one
	 * of the two methods shifts every later read.
	 */
	private TCHudDeviceInfo(Parcel in) {
		name = in.readString();
		type = in.readInt();
		jvLocal = in.readString();
		wifiSsid = in.readString();
		wifiPassword = in.readString();
		uploadIp = in.readString();
		uploadPort = in.readInt();
	}
	
	public TCHudDeviceInfo(){
		
	}
	
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setJvLocal(String jvLocal) {
		this.jvLocal = jvLocal;
	}
	
	public String getJvLocal() {
		return jvLocal;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}

	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setUploadIp(String uploadIp) {
		this.uploadIp = uploadIp;
	}

	public String getUploadIp() {
		return uploadIp;
	}

	public void setUploadPort(int uploadPort) {
		this.uploadPort = uploadPort;
	}

	public int getUploadPort() {
		return uploadPort;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeString(jvLocal);
		dest.writeString(wifiSsid);
		dest.writeString(wifiPassword);
		dest.writeString(uploadIp);
		dest.writeInt(uploadPort);
	}

	/**
	 * The Android framework uses CREATOR to rebuild instances from a Parcel and to allocate typed
	 * arrays of them.
	 */
	public static final Parcelable.Creator<TCHudDeviceInfo> CREATOR = new Parcelable.Creator<TCHudDeviceInfo>() {

		@Override
		public TCHudDeviceInfo createFromParcel(Parcel source) {
			return new TCHudDeviceInfo(source);  
		}

		@Override
		public TCHudDeviceInfo[] newArray(int size) {
			return new TCHudDeviceInfo[size];
		}

		
	};
	
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}


}
