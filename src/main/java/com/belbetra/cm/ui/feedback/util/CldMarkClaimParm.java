/*
 * Adds client-side state to the base mark/claim fields: a merchant flag, an audit state starting
 * at UN_SUBMIT, record and POI ids, and edit flags.
 */
package com.belbetra.cm.ui.feedback.util;

import com.belbetra.ols.module.feedback.bean.CldBaseMarkClaimParm;

public class CldMarkClaimParm extends CldBaseMarkClaimParm{

	public boolean isMerchant = false;
	public boolean isDeleteData = true;
	
	public int mState = CldAuditUtil.AUDITSTATE.UN_SUBMIT;
	public int mEnterType = 0;

	public String mDetailId = "";

	public String mPoiId = "";
	
	public int mScrollHeight = 0;
	
	public boolean is_in_edit = false;

}
