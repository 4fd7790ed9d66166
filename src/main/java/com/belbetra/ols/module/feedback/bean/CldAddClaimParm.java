package com.belbetra.ols.module.feedback.bean;

/** 商户认领 */
public class CldAddClaimParm extends CldBaseMarkClaimParm {
	/** 认领的POI */
	public String poiID;
}
