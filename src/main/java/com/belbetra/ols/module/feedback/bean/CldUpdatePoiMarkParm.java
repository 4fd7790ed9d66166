package com.belbetra.ols.module.feedback.bean;

/** 修改地点标注 */
public class CldUpdatePoiMarkParm extends CldUpdateClaimParm {
	/** 是否商家 */
	public boolean isMerchant;
}
