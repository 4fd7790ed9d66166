package com.belbetra.cm.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.navicm.activity.CM_Mode_S1;
import com.belbetra.navicm.activity.CM_Mode_S3;
import com.belbetra.navicm.activity.CldModeB1;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;

import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class CldShareCallbackListener implements CldShareCallBack {
	
	private Context mContext;
	private HPSysEnv mSysEnv;
	private HFModeFragment curMode;
	
	public CldShareCallbackListener(Context context,HPSysEnv sysEnv,HFModeFragment hfFragment) {
		mContext = context;
		mSysEnv = sysEnv;
		curMode = hfFragment;
	}


	@Override
	public void parseGeoCallBack(CldPositionBean cldPositionBean) {
		// Sets position to -1 and the from-mode marker, then passes the world x, y and name to
		// CldModeB1 as extras.
		HMIModeUtils.HMIGlobalVars gloVar = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
    	gloVar.position = -1;
    	HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
    	Intent intent = new Intent();
		intent.putExtra("x", cldPositionBean.getPoint().getX());
		intent.putExtra("y", cldPositionBean.getPoint().getY());
		intent.putExtra("name", cldPositionBean.getName());
		intent.setClass(mContext, CldModeB1.class);
		HFModesManager.createMode(intent, 0);
	}


	@Override
	public void ParsePlanRouteCallBack(HPRoutePlanAPI.HPRPPosition[] planRouteStr,int flag) {
		// The array must hold at least three entries, read as start, destination and pass
		// position; fewer entries throw ArrayIndexOutOfBoundsException.
		CldRouteUtil.calcRoute(curMode,planRouteStr[0],planRouteStr[1],planRouteStr[2],flag,3);
	}


	@Override
	public void QRUpgrade(String softUpdate) {
		HMIModeUtils.enterWebBrowse(curMode.getContext(), softUpdate, "版本信息");
	}


	@Override
	public void QRSearchPOI(CldPOIQRBean searchPOI) {
		HMIModeUtils.HMIGlobalVars gloVar = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
		// A null bean does nothing; otherwise the district is set both globally and on CM_Mode_S1
		// before CM_Mode_S3 opens with the search text.
		if (searchPOI != null ) {
			HMIModeUtils.setCurrentDistrictId(mSysEnv,
					NaviAppUtil.parseInt(searchPOI.getDistrictCode()));
			CM_Mode_S1.districtId = NaviAppUtil.parseInt(searchPOI.getDistrictCode());
			CM_Mode_S1.districtName = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), NaviAppUtil.parseInt(searchPOI.getDistrictCode()));
			gloVar.inputString = searchPOI.getSearchPOIname();
			HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 6;
			Intent intent = new Intent(curMode.getActivity(), CM_Mode_S3.class);
			HFModesManager.createMode(intent);
		}
	}


	@Override
	public void QRUnknown(String startUrl) {
		String url = startUrl.trim();
		if (!url.startsWith("http://")) {
			Toast.makeText(NaviAppCtx.getCurrentContext(),
					startUrl, 0).show();
		}
	}


	@Override
	public void QROpenUrl(String Url) {
		Intent it = new Intent(); 
		it.setAction(Intent.ACTION_VIEW); 
		Uri content_url = Uri.parse(Url);

		it.setData(content_url); 
		// Opens the address in whatever app handles ACTION_VIEW; startActivity throws
		// ActivityNotFoundException when no app can handle it.
		curMode.getActivity().startActivity(it);
	}


	@Override
	public void PoiSearchCallBack(String PoiName) {
		// Passes the name straight to the shared search handler.
		HMIModeUtils.onClickSearch(PoiName);
	}


}
