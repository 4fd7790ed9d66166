/*
 * Adapts the POI-selection callback: it closes the current mode, turns the selected bean into a
 * CldPoiInfo and hands that, or null, to the subclass's onPoiselectedResult. The constructor flag
 * is only stored and read back through isFirstSelect.
 */
package com.belbetra.cm.util.feedback;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;

public abstract  class CldFeedbackPoiSelect implements CldPoiSearchUtil.PoiSelectedListner {
	 
	 private boolean mFirstSelect = false; 		
		
		private final String HPRPPosition_TAG = "+";
	/** 
	* @Title: CldFeedbackPoiSelect 
	* @Description: 
	* @param flag   
	*/
	public CldFeedbackPoiSelect(boolean flag) {
		mFirstSelect = flag;
	}
	
	/** 
	* @Title: CldFeedbackPoiSelect 
	* @Description: 
	*/
	public  CldFeedbackPoiSelect() {
		this(false);
	}
	
	/**
	 * @Title: isFirstSelect
	 * @Description: 是否第一次选点
	 * @return
	 * @return boolean
	 */
	protected boolean isFirstSelect() {
		return mFirstSelect ;
	}
	
	/* (non-Javadoc)
	 * @see com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedListner#onPoiselected(com.belbetra.cm.ui.search.util.PoiSelectedBean)
	 */
	@Override
	public void onPoiselected(PoiSelectedBean poiselectedBean) {
		
		// The mode is closed before the null check, so it returns in both cases.
		HFModesManager.returnMode();
		if(poiselectedBean == null ){
			onPoiselectedResult(null);
			return;
		}
		CldPoiInfo feedBackPOISpec = new CldPoiInfo();
		feedBackPOISpec.location.longitude = poiselectedBean.getPoiX();
		feedBackPOISpec.location.latitude = poiselectedBean.getPoiY();
		String name = poiselectedBean.getPoiName();
		String addr = poiselectedBean.getDistrictName();
		CldLog.p("FeedBackPoiSpec---name--"+name+"--addr:"+addr);
		// The POI name goes to address and the district to name, with a fixed label when the
		// district is empty. debugInfo joins the two directly, so a null district with the name X
		// gives nullX.
		feedBackPOISpec.address = TextUtils.isEmpty(name)?"":name;
		feedBackPOISpec.name = TextUtils.isEmpty(addr)?"地图上的点":addr;
		
		feedBackPOISpec.debugInfo = addr+name;
		onPoiselectedResult(feedBackPOISpec);
		 
	}
	
	public abstract void onPoiselectedResult(CldPoiInfo po);
}
