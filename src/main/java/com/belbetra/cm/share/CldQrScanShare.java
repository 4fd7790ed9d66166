/*
 * Turns the text decoded from a scanned QR code into navigator actions: centring the map on a
 * shared location, preparing start, destination and pass-through positions for a route, opening an
 * upgrade page, running a POI search in a district, or handling unrecognised text. Each handler
 * parses its input with CldShareParse, writes shared HMI state such as the global vars and the
 * static ACTION_CURRENT_FROMMODE, then creates a mode through HFModesManager or starts an
 * activity. QRPlanRoute leaves its result in the public qr_ fields and posts a delayed message for
 * them to be picked up. QROpenUrl opens whatever the static QRurl holds, and QRUnknown is the
 * method here that sets it.
 */
package com.belbetra.cm.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.navicm.activity.CM_Mode_S1;
import com.belbetra.navicm.activity.CM_Mode_S3;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.activity.CldModeB2;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class CldQrScanShare {
    public static String QRurl = "";
    /**
     * Route condition read from the "c=" parameter by QRPlanRoute; it keeps its previous value (0
     * at first) when the parameter is absent, not followed by "&", or not an integer.
     */
    public int qr_condition = 0;
    /**
     * Start, destination and pass positions built by QRPlanRoute; they are replaced on each route
     * scan that gets past the input checks, and the pass position is null when no usable pass
     * point was supplied.
     */
    public HPRoutePlanAPI.HPRPPosition qr_startPosition = null;
    public HPRoutePlanAPI.HPRPPosition qr_destinationPosition = null;
    public HPRoutePlanAPI.HPRPPosition qr_passPosition = null;
    Context context = NaviAppCtx.getAppContext();
    HFModeFragment curMode;
    HPSysEnv sysEnv;
    /**
     * 
     * @param curMode
     */
    public CldQrScanShare(HFModeFragment curMode) {
        // curMode supplies the activity, context and string resources used by every handler, so it
        // must be attached to an activity when they run.
        this.curMode = curMode;
        sysEnv = NaviAppCtx.getHPSysEnv();
	}
    /**
     * 处理定位信息
     * @param resultLocation
     */
    public void QRLocation(String resultLocation) {
		
        // Only a parsed bean whose K-code is exactly 9 characters goes on; anything else returns
        // before the map is touched.
        CldPositionBean cldBean = CldShareParse.parseCldLocationShare(resultLocation);
        int result = 0;
        if (cldBean == null || cldBean.getkCode().length() != 9) return;
        HPMapView pMapView = sysEnv.getMapView();
        HMIModeUtils.HMIGlobalVars gloVar = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        pMapView.setCursorMode(1);
       
        // A result of 0 is treated as success; on any other result the cursor mode has already
        // been changed but no mode is opened.
        result = pMapView.setCenterByKCode(1, cldBean.getkCode());

        if(result == 0){
        	// Resets the current position to (0,0) and records where the next mode was entered
        	// from before opening CldModeB2 with the shared name and K-code.
        	gloVar.currentPosition.setX(0);
	    	gloVar.currentPosition.setY(0);
	    	gloVar.position = 8000;
	    	HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 39;
	    	Intent intent = new Intent();
			intent.putExtra("QrPOIname", cldBean.getName());
			intent.putExtra("QrPOInameKcode", cldBean.getkCode());
			intent.setClass(curMode.getActivity(), CldModeB2.class);
			HFModesManager.createMode(intent, 0);
        }
		
	}
    /**
     * 处理规划路线信息
     * @param planRouteStr
     */
    public void QRPlanRoute(String planRouteStr){

    	// The branches below pick the meaning of the entries by their count and the type of the
    	// middle entry; any other shape returns without touching the qr_ fields.
    	CldPositionBean[] positionbien = CldShareParse.parseHTTPLocation(planRouteStr);
    	HPPOISearchAPI  pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
    	// Start and pass points start as freshly built objects and stay that way in branches that
    	// never assign them, such as the single-entry case.
    	HPDefine.HPWPoint qr_startWPoint = new HPDefine.HPWPoint();
    	HPDefine.HPWPoint qr_passWPoint = new HPDefine.HPWPoint();
    	HPDefine.HPWPoint qr_destinationWPoint;
		// A single entry is accepted only with type 4 and gives the destination alone, taken from
		// its K-code.
		if (positionbien.length == 1) {
			if (positionbien[0].getType() != 4)
				return;
			qr_destinationWPoint = sysEnv.getCommonAPI().kCodeToWorld(
					positionbien[0].getkCode());
		} else if (positionbien.length == 3
				&& (positionbien[1].getType() == 1
				|| positionbien[1].getType() == 2)) {
			// For types 1 and 2 the middle entry's x, y, z are first turned into a K-code; an
			// empty result aborts the scan.
			String strKcode = CldAppUtilJni.convert2kcode(
					positionbien[1].getX(),
					positionbien[1].getY(),
					positionbien[1].getZ(),
					positionbien[1].getType());
			if (TextUtils.isEmpty(strKcode))
				return;
			qr_destinationWPoint = sysEnv.getCommonAPI().kCodeToWorld(strKcode);
		} else if (positionbien.length == 3
				&& positionbien[1].getType() == 3) {
			// With type 3 the coordinates are used directly as world points, truncated to int (for
			// example 1234.9 becomes 1234); entry 0 is the start, 1 the destination, 2 the pass
			// point.
			qr_startWPoint.setX((int) positionbien[0].getX());
			qr_startWPoint.setY((int) positionbien[0].getY());
			// The pass point is copied only when both its x and y are nonzero.
			if (positionbien[2].getX() != 0.0
					&& positionbien[2].getY() != 0.0) {
				qr_passWPoint.setX((int) positionbien[2].getX());
				qr_passWPoint.setY((int) positionbien[2].getY());
			}
			qr_destinationWPoint = new HPDefine.HPWPoint();
			qr_destinationWPoint.setX((int) positionbien[1].getX());
			qr_destinationWPoint.setY((int) positionbien[1].getY());
		} else if (positionbien.length == 3
				&& positionbien[1].getType() == 4) {
			qr_startWPoint = sysEnv.getCommonAPI().kCodeToWorld(
					positionbien[0].getkCode());
			// With type 4 every point comes from a K-code, and the pass point is converted only
			// when its K-code is non-empty.
			if (positionbien[2].getkCode().length() != 0)
				qr_passWPoint = sysEnv.getCommonAPI().kCodeToWorld(
						positionbien[2].getkCode());
			qr_destinationWPoint = sysEnv.getCommonAPI().kCodeToWorld(
					positionbien[1].getkCode());
		} else {
			return;
		}
		
		// Route condition is read from the "c=" parameter
    	String enringString = "c=";
        int posstart = 0; 
        // The string is trimmed and the value runs from just after the first "c=" to the next "&";
        // for "...c=2&..." qr_condition becomes 2.
        String strq = planRouteStr.trim();
        posstart = strq.indexOf(enringString, posstart);
        if (posstart != -1) 
		{ 
			posstart += enringString.length(); 
			String temp_contiditon = "" ; 
			int posend = strq.indexOf("&", posstart); 
			if (-1 != posend) 
			{ 
				temp_contiditon = strq.substring(posstart, posend); 
				try {
					// A non-numeric value is ignored, leaving qr_condition unchanged.
					qr_condition  = Integer.parseInt(temp_contiditon); 
				} catch (NumberFormatException e) {
				}
			} 
		}
        qr_startPosition = new HPRoutePlanAPI.HPRPPosition();
        qr_destinationPosition = new HPRoutePlanAPI.HPRPPosition();
        qr_startPosition.setPoint(qr_startWPoint);
        qr_destinationPosition.setPoint(qr_destinationWPoint);
        // Destination name and pass point are only taken from three-entry input; a blank
        // destination name is left unset.
        if (positionbien.length == 3) {
			if (positionbien[1].getName().length() != 0)
				qr_destinationPosition.setName(positionbien[1].getName());
			// A zero in either coordinate counts as no pass point, so qr_passPosition becomes
			// null.
			if (qr_passWPoint.getX() == 0 || qr_passWPoint.getY() == 0) {
				qr_passPosition = null;
			} else {
				qr_passPosition = new HPRoutePlanAPI.HPRPPosition();
				qr_passPosition.setPoint(qr_passWPoint);
				if (qr_passPosition != null
						&& TextUtils.isEmpty(qr_passPosition.getName())) {
					// A placeholder name is set at once and later replaced by the nearest name
					// found within 200 of the point, or by the placeholder again if the lookup
					// returns an empty name.
					qr_passPosition.setName(curMode.getString(R.string.search_no_result));
					pPOISearchApi.asyncGetNearestName(
							qr_passPosition.getPoint(),
							200,
							new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
								@Override
								public void OnGetNearestInfo(int nearestState,
										int distance, String strName,
										int nMessageID) {
	                                qr_passPosition.setName(TextUtils
											.isEmpty(strName) ? curMode.getString(R.string.search_no_result)
											: strName);
								}
							}, 0);
				}
			}
		}
		// The start position gets the same placeholder and asynchronous nearest-name lookup as the
		// pass point.
		if (qr_startPosition != null
				&& TextUtils.isEmpty(qr_startPosition.getName())) {
			qr_startPosition.setName(curMode.getString(R.string.search_no_result));
			pPOISearchApi.asyncGetNearestName(
					qr_startPosition.getPoint(),
					200,
					new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
						@Override
						public void OnGetNearestInfo(int nearestState,
								int distance, String strName,
								int nMessageID) {
							qr_startPosition.setName(TextUtils
									.isEmpty(strName) ? curMode.getString(R.string.search_no_result)
									: strName);
						}
					}, 0);
		}
		// The qr_ fields are complete when this message is posted, but the name lookups may finish
		// before or after the 2000 ms delay.
		HFModesManager.sendMessageDelayed(null,
				10151, null, null, 2000L);

    }
    /**
     * 软件升级
     * @param softUpdate
     */
    public void QRUpgrade(String softUpdate) {
		
		// The trimmed text is opened as a page in the in-app browser under the title passed here.
		String startUrl = softUpdate.trim();
		System.out.println("|-----"+startUrl + "------|");
		HMIModeUtils.enterWebBrowse(curMode.getContext(), startUrl, "版本信息");
		
	}
    /**
     * POI搜索
     * @param SearchPOIQR
     */
    public void QRSearchPOI(String SearchPOIQR){
    	
    	// Nothing happens when parsing yields null; a district code that is not an integer throws
    	// NumberFormatException out of this method.
    	CldPOIQRBean cldbean = CldShareParse.parseCldSearchPOIShare(SearchPOIQR);
    	HMIModeUtils.HMIGlobalVars gloVar = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
    	
    	if (cldbean != null ) {
			System.out.println("QRSearchPOI--Integer.parseInt(cldPOIQR.districtCode)---"+Integer.parseInt(cldbean.getDistrictCode()));
			HMIModeUtils.setCurrentDistrictId(sysEnv,
					Integer.parseInt(cldbean.getDistrictCode()));
			CM_Mode_S1.districtId = Integer.parseInt(cldbean.getDistrictCode());
			CM_Mode_S1.districtName = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), Integer.parseInt(cldbean.getDistrictCode()));
			InputMethodManager inputManager = (InputMethodManager) curMode
					.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The search text goes into the global input string before CM_Mode_S3 is created, and
			// it is that mode that works from it.
			gloVar.inputString = cldbean.getSearchPOIname();
			HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 6;
			Intent intent = new Intent(curMode.getActivity(), CM_Mode_S3.class);
			HFModesManager.createMode(intent);
		}
    }
    /**
     * 打开其他应用
     */
    public void QROpenUrl() {
		
		Intent it = new Intent(); 
		it.setAction(Intent.ACTION_VIEW); 
		// Opens QRurl with a view intent from the current activity; the system chooses which app
		// handles it.
		Uri content_url = Uri.parse(QRurl);

		it.setData(content_url); 
		curMode.getActivity().startActivity(it); 
		
	}
    /**
     * 无法识别信息，查看是否是url链接，或者直接提示错误
     * @param startUrl
     */
    public void QRUnknown(String startUrl) {
    	String url = startUrl.trim();

		if (url.startsWith("http://")) {
			//Used to ask user whether to open the url.
			QRurl = url;
			CldCustomDialogUtil.showDialog(curMode.getContext(), 73, CldModeA1.mode_A1);
		} else {
			// Used to show the content what user has scanned;
			Toast.makeText(NaviAppCtx.getCurrentContext(),
					startUrl, 0).show();
		}
		
	}
}
