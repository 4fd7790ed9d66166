/*
 * Android Location extended with province, city, city code, district, address and administrative
 * code. The extra fields start null.
 */
package com.belbetra.locationex;

import android.location.Location;

/**
 * 带行政区与地址信息的位置
 */
public class MapLocation extends Location {
	private String province;
	private String city;
	private String cityCode;
	private String district;
	private String address;
	private String adCode;

	public MapLocation(String provider) {
		super(provider);
	}

	/**
	 * Location's copy constructor copies only the base fields, so the address fields stay null.
	 */
	public MapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}
}
