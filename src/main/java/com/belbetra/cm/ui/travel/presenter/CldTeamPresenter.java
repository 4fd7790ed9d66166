/*
 * Turns destination lookups into callbacks on a team view. editTeamDes opens a POI picker, and its
 * selection, or the lack of one, is posted to the main thread and passed to reSelectDes.
 * getNameAndAdress looks up a coordinate and passes the result to getPoiDetail.
 */
package com.belbetra.cm.ui.travel.presenter;

import android.text.TextUtils;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.ols.tools.CldToolKit;

public class CldTeamPresenter {
	private CldTeamView mTeamView;
	public CldTeamPresenter(CldTeamView view){
		this.mTeamView = view;
	}
	public void editTeamDes(){
		CldSelectPoiUtil.getInstance().getPoiSelected(new OnPoiSelectedListner(), "搜索车队目的地", "");
 
	}
	/**
	 * 获取经纬度对应的名称
	 */
	public void getNameAndAdress(float x,float y){
		CldTravelUtil.getInstance().getDetail(x, y, new CldTravelUtil.ICldGetDetailListener() {
			@Override
			public void onGetDetail(int recode, CldSearchSpec.CldPoiInfo info) {
				// Any nonzero code is reported as null, so the view gets no detail rather than a
				// partial one.
				if (recode == 0) {
					mTeamView.getPoiDetail(info);
				} else {
					mTeamView.getPoiDetail(null);
				}
			}
		});
	}
	class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner{

		@Override
		public void onPoiselected(final PoiSelectedBean poiInfo) {
			CldToolKit.runOnMainThreadAsync(new Runnable() {
				@Override
				public void run() {
					// A null selection resets the destination with -1 coordinates and empty
					// strings.
					if (null == poiInfo) {
						mTeamView.reSelectDes(-1, -1,"", "");
						return;
					}
					
					// Prefers the display name and falls back to the raw POI name when the display
					// name is null or empty.
					final String poiName = TextUtils.isEmpty(poiInfo.getDisplayName()) ? poiInfo.getPoiName() : poiInfo.getDisplayName();
					CldLog.i("clp", "poiInfo x ="+poiInfo.getPoiX()+";y="+poiInfo.getPoiY());
					mTeamView.reSelectDes(poiInfo.getPoiX(), poiInfo.getPoiY(),poiInfo.getDistrictName(), poiName);
				}
			});
		} 
	}

 

}
