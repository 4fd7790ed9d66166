/*
 * A Parcelable value holding a Bluetooth device's address, name, type and connected flag, so it
 * can be carried in an Intent or Bundle. The factory fills the name from the system's record of
 * the remote device; write and read go through writeToParcel and CREATOR, which must keep the same
 * field order.
 */
package com.belbetra.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙设备(经典蓝牙或BLE),可随广播传递
 */
public class CldBluetoothDevice implements Parcelable {
	public static final int DEVICE_TYPE_CLASSIC = 1;
	public static final int DEVICE_TYPE_BLE = 2;

	private String mAddress;
	private String mName;
	private int mType;
	private boolean mConnected;

	public CldBluetoothDevice(String address, String name, int type) {
		mAddress = address;
		mName = name;
		mType = type;
	}

	/**
	 * 按地址创建,名称取系统记录的设备名
	 */
	public static CldBluetoothDevice createCldBluetoothDevice(String address, int type) {
		String name = null;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getRemoteDevice throws IllegalArgumentException on a malformed address, so the check
		// comes first; an address such as "00:11", or a phone without an adapter, gives a device
		// whose name is null.
		if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			name = device.getName();
		}
		return new CldBluetoothDevice(address, name, type);
	}

	public String getDeviceAddress() {
		return mAddress;
	}

	public String getDeviceName() {
		return mName;
	}

	public int getDeviceType() {
		return mType;
	}

	public void setDeviceType(int type) {
		mType = type;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Package-private, so outside this package the flag changes only through unparcelling.
	 */
	void setConnected(boolean connected) {
		mConnected = connected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is address, name, type, connected; createFromParcel reads in exactly this order,
		// and adding a field means changing both places alike.
		dest.writeString(mAddress);
		dest.writeString(mName);
		dest.writeInt(mType);
		// A Parcel has no plain boolean write here, so it travels as 1 or 0 and is read back as
		// "== 1".
		dest.writeInt(mConnected ? 1 : 0);
	}

	public static final Parcelable.Creator<CldBluetoothDevice> CREATOR = new Parcelable.Creator<CldBluetoothDevice>() {
		@Override
		public CldBluetoothDevice createFromParcel(Parcel source) {
			CldBluetoothDevice device = new CldBluetoothDevice(source.readString(),
					source.readString(), source.readInt());
			// Set on the field directly because the constructor takes no connected flag.
			device.mConnected = source.readInt() == 1;
			return device;
		}

		@Override
		public CldBluetoothDevice[] newArray(int size) {
			return new CldBluetoothDevice[size];
		}
	};
}
