package com.belbetra.ols.module.sharemap.bean;

import java.util.List;

/** 共享地图 */
public class CldSMapDetail {
	/** 地图ID */
	public int mid;
	/** 作者 */
	public int kuid;
	/** 作者名 */
	public String name;
	public String title;
	public String desc;
	/** 封面图片：本地路径（上传前）或url */
	public String image;
	/** 分类 */
	public int category;
	/** 行政区，0为全国 */
	public int district;
	/** 1公开 */
	public int pub;
	/** 赞数 */
	public int like;
	/** 显示的中心与比例尺 */
	public int x;
	public int y;
	public int zoom;
	public int ver;
	public int min_ver;
	/** 兴趣点 */
	public List<CldSMapPoiDetail> spot;
}
