/*
 * Read-only result of a network fix: coordinates, an accuracy radius, a type code and an address
 * with its road and nearby POIs. Nothing here sets a field, so any object field that was never
 * filled is returned as null.
 */
package com.belbetra.locationex.protocol;

import java.util.List;

/**
 * 网络定位结果
 */
public class LocationResult {
	private double lng;
	private double lat;
	/** 精度半径(米) */
	private float radius;
	private int type;
	private Address address;

	/** 逆地理信息 */
	public static class Address {
		private String adcode;
		private String province;
		private String city;
		private String district;
		private String address;
		private Road road;
		/**
		 * getPois hands out this list itself, so changes made by a caller show up in this object.
		 */
		private List<PoiInfo> pois;

		public String getAdcode() {
			return adcode;
		}

		public String getProvince() {
			return province;
		}

		public String getCity() {
			return city;
		}

		public String getDistrict() {
			return district;
		}

		public String getAddress() {
			return address;
		}

		public Road getRoad() {
			return road;
		}

		public List<PoiInfo> getPois() {
			return pois;
		}
	}

	/** 所在道路 */
	public static class Road {
		private String name;

		public String getName() {
			return name;
		}
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public float getRadius() {
		return radius;
	}

	public int getType() {
		return type;
	}

	public Address getAddress() {
		return address;
	}
}
