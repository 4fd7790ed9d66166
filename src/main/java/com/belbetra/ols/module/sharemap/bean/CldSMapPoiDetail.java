/*
 * One point on a shared map: its ids, author, text, images, a display position plus a separate
 * navigation point, and its like state.
 */
package com.belbetra.ols.module.sharemap.bean;

/** 共享地图上的兴趣点 */
public class CldSMapPoiDetail {
	/** 兴趣点ID */
	public int sid;
	/** 所在地图 */
	public int mid;
	/** 添加者 */
	public int kuid;
	public String title;
	public String addr;
	public String desc;
	/** 图片：本地路径（上传前）或url */
	public String image;
	public String smallimage;
	public int x;
	public int y;
	/** 导航点 */
	public int navi_x;
	public int navi_y;
	public int like;
	/** 1为我已赞过 */
	public int is_like;
}
