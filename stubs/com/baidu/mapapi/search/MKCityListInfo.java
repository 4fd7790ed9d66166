// Stands in for the Baidu map SDK 2.x's MKCityListInfo (com.baidu.mapapi.search): a city suggested
// when the one searched has no result.
package com.baidu.mapapi.search;

public class MKCityListInfo {
	public String city;
}
