package com.belbetra.ols.module.feedback.bean;

/** 新增地点标注 */
public class CldAddPoiMarkParm extends CldBaseMarkClaimParm {
	/** 是否商家 */
	public boolean isMerchant;
}
