/*
 * Full mark or claim record passed to ICldGetMarkClaimDetailListener. It repeats the submitted
 * fields (name, address, position, category, hours, images, contact, extend pairs) and adds the
 * review status and feedback.
 */
package com.belbetra.ols.module.feedback.bean;

import java.util.List;
import java.util.Map;

/** 标注或认领详情 */
public class CldMarkClaimBeanDetail {
	public String id;
	public int status;
	/** 审核反馈及其时间（秒） */
	public String feedBackDesc;
	public long feedBackUtc;
	public String name;
	public String address;
	public int x;
	public int y;
	public String tel;
	public String fType;
	public String sType;
	/** 营业时间 */
	public int sTime;
	public int eTime;
	public List<String> lstOfUpImgUrl;
	public String description;
	public String contact;
	public String linkinfo;
	/** 0默认地址，1图钉 */
	public int markType;
	public boolean isMerchant;
	/** 营业执照图片 */
	public String merchantImgUrl;
	public String poiId;
	public Map<String, String> extendMap;
}
