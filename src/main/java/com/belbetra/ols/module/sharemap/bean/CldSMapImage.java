/*
 * Cover image url, description and like count of one shared map, keyed by mid.
 */
package com.belbetra.ols.module.sharemap.bean;

/** 地图的封面与说明 */
public class CldSMapImage {
	public int mid;
	public String image_url;
	public String desc;
	public int like;
}
