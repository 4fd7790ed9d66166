// Stands in for the Baidu map SDK 3.x's CityInfo (com.baidu.mapapi.search.core): a city suggested
// for an ambiguous keyword.
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
