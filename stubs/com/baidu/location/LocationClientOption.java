// Stands in for the Baidu location SDK's LocationClientOption (com.baidu.location). The scan span
// and the GPS switch are used by the LocationClient stand-in; the other settings only concern
// Baidu's own service and are accepted as they are.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean mOpenGps;
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setPriority(int priority) {
	}

	public void setAddrType(String addrType) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}
}
