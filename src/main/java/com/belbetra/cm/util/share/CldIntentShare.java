/*
 * Resolves data that opened the app from outside (links, QR codes, web pages) into actions,
 * choosing a branch by the numeric share type CldShareParse reports. The public intentCall reads
 * the pending data from CldNaviCtx, hands it to the short-to-long URL conversion, dispatches it,
 * then clears it. The dispatcher stores the system environment and callback in static fields,
 * which the point browser and the route handler read later. Route requests fill the shared start,
 * via and destination fields and end by posting MSG_ID_INTENT_NAVI; the handler passes the three
 * positions to the callback and clears them.
 */
package com.belbetra.cm.util.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.cm.ui.popularize.CldModeM1;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.route.mode.CldModeR21;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.travel.mode.CldModeG19;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldLoginModeListener;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI.ICldUrlTransListener;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSGetNearestInfoInterface;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 作用：解析外部调起应用的数据（分享链接、二维码、网页等）并分发处理
 */
public class CldIntentShare {
	private static String TAG = "CldIntentShare";
	/**
	 * Message id used by the static handler. Posted directly by HY route planning, and after name
	 * lookups by isNavigetionToDestinnation.
	 */
	private static final int MSG_ID_INTENT_NAVI = 1;
	private static boolean isNavi;
	/** 路径规划类型. */
	private static int planRouteType = 1;
	/**
	 * Callback replaced by every dispatch, so the point browser and the route handler report to
	 * whichever request was dispatched last.
	 */
	private static CldShareCallBack intentCalBack;
	/**
	 * Route endpoints built by the planners and read by the handler, which sets them back to null
	 * after each MSG_ID_INTENT_NAVI.
	 */
	private static HPRPPosition startPosition, destinationPosition;
	private static HPSysEnv mSysEnv;
	/**
	 * Via point. It is also cleared when planning finds no destination, so a stale via point is
	 * not reused.
	 */
	private static HPRPPosition passPosition;
	private static boolean mPlanType;
	/**
	 * 用于记录 是否是二维码开启应用
	 */
	public static boolean isQRScanIntent = false;

	
	/**
	 * 是否导航
	 * @return
	 */
	public static boolean isNavi() {
		return isNavi;
	}

	/**
	 * 设置是否导航
	 * @param isNavi
	 */
	public static void setNavi(boolean isNavi) {
		CldIntentShare.isNavi = isNavi;
	}

	/**
	 * @return the intentCalBack
	 */
	public static CldShareCallBack getShareCalBack() {
		return intentCalBack;
	}

	/**
	 * @param intentCalBack the intentCalBack to set
	 */
	public static void setShareCalBack(CldShareCallBack intentCalBack) {
		CldIntentShare.intentCalBack = intentCalBack;

	}
	
	/**
	 * 设置系统环境
	 * @param sysEnv
	 */
	public static void setSysEnv(HPSysEnv sysEnv) {
		mSysEnv = sysEnv;
	}

	public static HPSysEnv getSysEnv() {
		return mSysEnv;
	}

	/**
	 * 设置路径规划类型
	 * @param planRouteType
	 */
	public static void setPlanRouteType(int planRouteType) {
		CldIntentShare.planRouteType = planRouteType;
	}

	/**
	 * 获取路径规划类型
	 * @return
	 */
	public static int getPlanRouteType() {
		return planRouteType;
	}

	/**
	 * 设置规划标志
	 * @param planType
	 */
	public static void setPlanType(boolean planType) {
		mPlanType = planType;
	}

	public static boolean getPlanType(){
		return mPlanType;
	}

	/**
	 * 执行app外部调用方法
	 *
	 * @param sysEnv
	 * @param uri
	 * @param curFragment
	 */
	public static void intentCall(HPSysEnv sysEnv,String uri, HFModeFragment curFragment) {
		CldLog.i(TAG, "-intentCall-");
		// Nothing happens unless CldNaviCtx holds pending data. The uri argument is only used to
		// choose whether navigation ends; dispatch reads the stored data.
		if (CldNaviCtx.getAppIntentData() == null) {
			return;
		}
		CldModeUtils.enableChangeOration(curFragment, false);
		// On fragment "A1" with an active navigator, navigation is ended for every share type
		// except 22, 9, 20 and 10. The bundle marks the end as caused by an app intent.
		if ("A1".equals(curFragment.getName())) {
			CldGuider naviMgr = CldGuide.getNavigator();
			if (naviMgr != null) {
				int type = CldShareParse.getShareType(uri);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAppIntnet", true);
				if (type != 22 && type != 9 && type != 20 && type != 10) {
					// 结束当前导航
					naviMgr.forceEndNavigation(bundle);
				}
			}
		}
		// 调用intentCall接口进行解析
		CldShareCallbackListener mCalBack = new CldShareCallbackListener(sysEnv,curFragment);
		// The stored data is first offered for short-to-long conversion. When the listener gets a
		// non-empty long URL, it stores that URL and re-enters this method.
		startAppByIntent(CldNaviCtx.getAppIntentData());
		intentCall(sysEnv,CldNaviCtx.getAppIntentData(), mCalBack);
		// Clearing the data makes a repeated call return at the null check until new data is
		// stored.
		CldNaviCtx.setAppIntentData(null);
	}

	/**
	 * 按外部调用的类型分发处理
	 *
	 * @param sysEnv
	 * @param uri
	 * @param calBack
	 */
	private static void intentCall(HPSysEnv sysEnv,String uri, CldShareCallBack calBack) {
		if (uri == null) {
			return;
		}
		// Both values are kept in static fields because later asynchronous steps
		// (browseIntentSharePosition and the handler) read them rather than receiving them as
		// parameters.
		setSysEnv(sysEnv);
		setShareCalBack(calBack);
		// Types without a case fall to the default branch and do nothing. Cases 1, 7, 20 and 25
		// parse the stored intent data rather than uri.
		int type = CldShareParse.getShareType(uri);
		switch (type) {
		case 1:
			{
				CldPositionBean posBean = CldShareParse.parseGEOLocation(CldNaviCtx.getAppIntentData());
				browseIntentSharePosition(sysEnv,posBean);
			}
			break;
		case 2:
			{
				CldPositionBean posBean = CldShareParse.parseCldLocationShare(uri);
				browseIntentSharePosition(sysEnv,posBean);
			}
			break;
		case 5:
			{
				// A plan parameter of 32 selects route type 2, and any other value selects 0. Case
				// 13 forces type 1 and case 20 forces type 3.
				int param = CldShareParse.getPlanType(uri);
				if (param == 32) {
					setPlanRouteType(2);
				} else {
					setPlanRouteType(0);
				}
				CldPositionBean[] posBean = CldShareParse.parseHTTPLocation(uri);
				intentPlanRoute(sysEnv,posBean);
			}
			break;
		case 9:
		case 10:
			// These types only run the URL conversion again.
			startAppByIntent(uri);
			break;
		case 13:
			{
				setPlanRouteType(1);
				CldPositionBean[] posBean = CldShareParse.parseHTTPLocation(uri);
				intentPlanRoute(sysEnv,posBean);
			}
			break;
		case 3:
			calBack.QRUpgrade(uri.trim());
			break;
		case 4:
			calBack.QRSearchPOI(CldShareParse.parseCldSearchPOIShare(uri));
			break;
		case 7:
			calBack.PoiSearchCallBack(CldShareParse.parsePoiUrl(CldNaviCtx.getAppIntentData()));
			break;
		case 8:
			HFModesManager.createMode(CldModeR21.class);
			break;
		case 11:
			Intent btIntent = new Intent(HFModesManager.getCurrentContext(), CldModeC6.class);
			btIntent.putExtra("AutoStartBT", true);
			HFModesManager.createMode(btIntent);
			break;

		case 12:
			// When uri has no "url" parameter, parseParam returns the whole uri, which is then
			// passed on unchanged.
			CldPopularizeUtil.enterActivity(parseParam(uri, "url"), 5);
			break;

		case 20:
				CldUiRouteUtil.isUseParam = true;
				setPlanRouteType(3);
				intentHYPlanRoute(CldShareParse.parseHYLocation(CldNaviCtx.getAppIntentData()));
			break;
		case 14:
			HFModesManager.createMode(new Intent(HFModesManager.getCurrentContext(), CldModeM1.class));
			break;
			
		case 22:
			HashMap<String,String> joinParams =  CldShareParse.parseEnterpriseHTTPLocation(uri);
			// Only a non-null "f" value containing "f=je" proceeds. During navigation a toast is
			// shown and the join stops.
			if (joinParams != null && joinParams.get("f") !=null && joinParams.get("f").contains("f=je")) {
				CldLog.i("isInNaviStatus-"+CldGuide.isInNaviStatus());
				if (CldGuide.isInNaviStatus()) {
					CldModeUtils.showToast(HFModesManager.getCurrentContext().getString(R.string.msg_check));
					break;
				}
				isNeedAutoLogin(joinParams);
			}
			break;
			
		case 24:
			Intent i = new Intent(HFModesManager.getContext(),CldNaviCtx.getClass("I5"));
			i.putExtra("type", 1);
			HFModesManager.createMode(i);
			break;
			
		case 25:
			String url1 = CldNaviCtx.getAppIntentData();
			// The first character after the first "tp=" is replaced with "2". For example,
			// "x?tp=1&a=b" splits into "x?" and "1&a=b" and rebuilds as "x?tp=2&a=b". Without
			// "tp=", the mode receives an empty uri.
			String[] strs = url1.split("tp=");
			String tp = "";
			if (strs.length > 1) {
				char mtpc = strs[1].charAt(0);
				strs[1] = strs[1].replaceFirst(mtpc+"","2");
				tp = strs[0]+"tp="+strs[1];
			}
			Intent intent = new Intent(HFModesManager.getContext(),CldModeG19.class);
			intent.putExtra("uri", tp);
			HFModesManager.createMode(intent);
			
			CldNvStatistics.onEvent("eTeam_Travel", "eTeam_Click_Join_Team_Link");
			break;
			
		case 27:
			String itemid = "-1";
			String cardress = "";
			String caruser = "";
			String groupname = "";
			// Parameters are split at "?" and then "&". Each pair is matched with contains, so a
			// key only needs to appear somewhere in the pair. The value is the text between the
			// first and second "=". The loop that follows only logs the parts.
			String[] arrayOne = uri.split("\\?");
			for (int j = 0; j < arrayOne.length; j++) {
				CldLog.i("clp","navione--" + arrayOne[j]);
			}
			if (arrayOne.length > 1) {
				String maxParams = arrayOne[1];
				String[] arrayTwo = maxParams.split("&");
				for (int j = 0; j < arrayTwo.length; j++) {
					if (arrayTwo[j].contains("itemid")) {
						String[] param = arrayTwo[j].split("=");
						if (param.length > 1) {
							itemid = param[1];
						}
					}
					if (arrayTwo[j].contains("carname")) {
						String[] param = arrayTwo[j].split("=");
						if (param != null && param.length > 1) {
							groupname = arrayTwo[j].split("=")[1];
							try {
								// Decoding failures are caught and the value stays raw. For
								// example, "carname=A%20B" yields "A B".
								groupname = URLDecoder.decode(groupname, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
					if (arrayTwo[j].contains("cardress")) {
						String[] param = arrayTwo[j].split("=");
						if (param != null && param.length > 1) {
							cardress = arrayTwo[j].split("=")[1];
							try {
								cardress = URLDecoder.decode(cardress, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
					if (arrayTwo[j].contains("caruser")) {
						String[] param = arrayTwo[j].split("=");
						if (param != null && param.length > 1) {
							caruser = arrayTwo[j].split("=")[1];
							try {
								caruser = URLDecoder.decode(caruser, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// itemid stays "-1" when absent and is converted with CldNumber.parseInt. The other
			// missing fields are passed as empty strings.
			Intent intentOther = new Intent(HFModesManager.getContext(),CldNaviCtx.getClass("G11"));
			intentOther.putExtra("id", CldNumber.parseInt(itemid));
			intentOther.putExtra("name", groupname);
			intentOther.putExtra("caruser", caruser);
			intentOther.putExtra("dest", cardress);
			HFModesManager.createMode(intentOther);
			break;
		case 28:
			CldIntentTeamShareUtil.joinShare(uri);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断是否需要自动登录
	 * @param map 
	 */
	public static void isNeedAutoLogin(final HashMap<String, String> map) {
		// When the account API asks for auto-login, mode "A" opens and the map is ignored.
		if (CldKAccountAPI.getInstance().isNeedAutoLogin()) {
			HFModesManager.createMode(CldNaviCtx.getClass("A"));
		} else {
			if (map == null) {
				return;
			}
			//走入登录流程
			if (CldKAccountUtil.getInstance().isLogined()) {
				detectionMobile(map);
			}else {
				// The login flow is given the link's mobile number. Only a result mark of 0
				// continues to the mobile check. Returning without a result resets the
				// more-fragment flag and goes back to mode "A".
				CldMoreUtil.clickUserCenterDetection(new ICldLoginModeListener() {
					@Override
					public void onLoginResult(int mark) {
						if (mark == 0) {
							detectionMobile(map);
						}
					}
					@Override
					public void onReturnResult() {
						CldMoreUtil.mIsShowMoreFragment = false;
						HFModesManager.returnToMode("A");
					}
				}, map.get("mobileNumber"));
			}
		}
	}

	/**
	 * 检测手机号码是否一致
	 * @param joinParams
	 */
	private static void detectionMobile(final HashMap<String, String> joinParams) {
		// The join screen opens only when the account's bound mobile equals the link's
		// mobileNumber. On a mismatch mode "A" opens instead.
		String bindMobile = CldKAccountAPI.getInstance().getBindMobile();
		if (joinParams != null) {
			if (bindMobile.equals(joinParams.get("mobileNumber"))) {
				Intent intent = new Intent(HFModesManager.getCurrentContext(), CldNaviCtx.getClass("Y30"));
				intent.putExtra("companyName", joinParams.get("companyName"));
				intent.putExtra("mobileNumber", joinParams.get("mobileNumber"));
				intent.putExtra("motorcadeName", joinParams.get("motorcadeName"));
				intent.putExtra("lockId", joinParams.get("lockId"));
				intent.putExtra("code", joinParams.get("code"));
				// The join fields are copied from the map as-is, so missing keys arrive as null
				// extras.
				intent.putExtra("msgType", 1008);
				HFModesManager.createMode(intent);
			}else{
				HFModesManager.createMode(CldNaviCtx.getClass("A"));
			}
		}
	}
	
	/**
	 * 解析网页外部调起app的Intent
	 * @param url
	 */
	private static void startAppByIntent(final String url){
		CldLog.i(TAG, "-startAppByIntent-");
		HFModeWidget mode = HFModesManager.getCurrentMode();
		// Conversion runs only for non-empty data while the current mode is an HFModeFragment.
		// That fragment is captured for the re-entry.
		if(!TextUtils.isEmpty(url) && mode != null && mode instanceof HFModeFragment){
			final HFModeFragment curFragment = (HFModeFragment)mode;
			CldKUrlTransAPI.getInstance().short2longUrl(url, new ICldUrlTransListener() {
				@Override
				public void onGetResult(int errCode, String longUrl) {
					// An empty result ends the request without re-dispatch.
					if(TextUtils.isEmpty(longUrl)){
						return;
					}
					
					if (TextUtils.isEmpty(longUrl)) {
						longUrl = "";
					}
					CldLog.p("short2longUrl---"+longUrl);
					// The prompt dialog is closed and the long URL becomes the pending data with
					// start type 1, so the public intentCall passes its null check on re-entry.
					CldPromptDialog.canclePromptDialog();
					CldNaviCtx.setAppIntentData(longUrl);
					CldNaviCtx.setAppStartType(1);
					intentCall(CldNvBaseEnv.getHpSysEnv(), longUrl, curFragment);
				}
			});
		}
	}

	/**
	 * 浏览外部传入的单个点的位置
	 *
	 * @param sysEnv
	 * @param posBean
	 */
	private static void browseIntentSharePosition(HPSysEnv sysEnv,CldPositionBean posBean) {
		if (posBean == null) {
			return;
		}
		// The point stays default-constructed for types other than 0 and 3 unless a 9-character
		// kCode replaces it.
		HPDefine.HPWPoint scrPoint = new HPWPoint();
		// Type 3 coordinates are already world values and are only cast to int.
		if (3 == posBean.getType()) {
			scrPoint.x = (int) posBean.getX();
			scrPoint.y = (int) posBean.getY();
		} else {
			if (1 == posBean.getType() || 2 == posBean.getType()) {
				// geo的坐标转换成kcode进行处理
				String kCode = CldAppUtilJni.convert2kcode(posBean.getX(),
						posBean.getY(), posBean.getZ(), posBean.getType());
				posBean.setkCode(kCode);
			} else if (0 == posBean.getType()) {
				// Y is passed before X; the first and second results become the world x and y.
				long[] lonAndLat = CldShareParse.covertWGS84(posBean.getY(), posBean.getX(), posBean.getZ());
				scrPoint.x = lonAndLat[0];
				scrPoint.y = lonAndLat[1];
			}
			// 有合法的kcode时以kcode换算的坐标为准
			if (!TextUtils.isEmpty(posBean.getkCode())
					&& posBean.getkCode().length() == 9) {
				scrPoint = sysEnv.getCommonAPI()
						.kCodeToWorld(posBean.getkCode());
			}
		}
		posBean.setPoint(scrPoint);
		// Reports through the callback stored by the dispatcher, so that callback must be set
		// before this runs.
		getShareCalBack().parseGeoCallBack(posBean);
	}
	
	// 处理外部传入的起终点参数，进行路线规划
	private static void intentHYPlanRoute(StdCall std) {
		if (std == null) {
			return;
		}
		// The call is stored even when jump is "home". In that case no positions are built and the
		// message is posted with whatever the fields hold.
		CldNaviCtx.setmStdCall(std);
		if (!std.jump.equals("home")) {
			CldShareParse.StdCallParam param = std.param;
			startPosition = new HPRPPosition();
				HPWPoint rP = new HPWPoint();
				// A start latitude or longitude of zero or less falls back to the car position.
				// Otherwise the doubles are truncated to long world coordinates.
				if (param.startlat <= 0 || param.startlon <= 0) {
					startPosition = CldModeUtils.getCarPosition();
				} else {
					rP.x = (long) param.startlon;
					rP.y = (long) param.startlat;
					startPosition.setPoint(rP);
					if (CldRouteUtil.isEmpty(param.stname)) {
						startPosition.uiName = "地图上的点";
					} else {
						startPosition.uiName = param.stname;
					}

				}
				// The destination is always built from endlon and endlat without a range check. An
				// empty name gets the fixed map-point label.
				destinationPosition = new HPRPPosition();
				rP = new HPWPoint();
				rP.x = (long) param.endlon;
				rP.y = (long) param.endlat;
				destinationPosition.setPoint(rP);
				if (CldRouteUtil.isEmpty(param.etname)) {
					destinationPosition.uiName = "地图上的点";
				} else {
					destinationPosition.uiName = param.etname;
				}
		}
		// 通知进行路线规划
		handler.sendEmptyMessage(MSG_ID_INTENT_NAVI);
	}

	/**
	 * 传入点的位置进行路径规划
	 *
	 * @param sysEnv
	 * @param params 起点、目的地、途经点
	 */
	private static void intentPlanRoute(HPSysEnv sysEnv,CldPositionBean[] params) {
		// Expects at least three entries ordered start, destination, via, with a non-null
		// destination at index 1. Its type selects how all three points are converted.
		String kCode;
		if (params != null) {
			HPWPoint spoint = null;
			HPWPoint dwpoint = null;
			HPWPoint midpoint = null;

			// 按目的地的坐标类型处理起点、途经点和目的地
			if (params[1].getType() == 1 || params[1].getType() == 2) {
				//起点
				if (params[0] != null && params[0].getX() >0 && params[0].getY()>0) {
					kCode = CldAppUtilJni.convert2kcode(params[0].getX(), params[0].getY(), params[0].getZ(), params[0].getType());
					if (TextUtils.isEmpty(kCode)) {
						return;
					}
					spoint = new HPWPoint();
					spoint = sysEnv.getCommonAPI().kCodeToWorld(kCode);
				}
				//途经点
				if (params[2] != null && params[2].getX() >0 && params[2].getY()>0) {
					kCode = CldAppUtilJni.convert2kcode(params[2].getX(), params[2].getY(), params[2].getZ(), params[2].getType());
					if (TextUtils.isEmpty(kCode)) {
						return;
					}
					midpoint = new HPWPoint();
					midpoint = sysEnv.getCommonAPI().kCodeToWorld(kCode);
				}
				//终点
				kCode = CldAppUtilJni.convert2kcode(params[1].getX(), params[1].getY(), params[1].getZ(), params[1].getType());
				if (TextUtils.isEmpty(kCode)) {
					return;
				}
				dwpoint = sysEnv.getCommonAPI().kCodeToWorld(kCode);
			} else if (params[1].getType() == 0) {
				//起点
				if (params[0] != null && params[0].getX() > 0
						&& params[0].getY() > 0) {
					// 转换经纬度
					long[] lonAndLat = CldShareParse.covertWGS84(
							params[0].getY(), params[0].getX(),
							params[0].getZ());
					// A zero longitude or latitude from the conversion drops the point. A dropped
					// destination ends planning below.
					if (lonAndLat[0] != 0 && lonAndLat[1] != 0) {
						spoint = new HPWPoint();
						spoint.x = lonAndLat[0];
						spoint.y = lonAndLat[1];
					}
				}
				//终点
				long[] lonAndLat = CldShareParse.covertWGS84(
						params[1].getY(), params[1].getX(),
						params[1].getZ());
				if (lonAndLat[0] != 0 && lonAndLat[1] != 0) {
					dwpoint = new HPWPoint();
					dwpoint.x = lonAndLat[0];
					dwpoint.y = lonAndLat[1];
				}
				//途经点
				if (params[2] != null && params[2].getX() > 0
						&& params[2].getY() > 0) {
					lonAndLat = CldShareParse.covertWGS84(params[2].getY(),
							params[2].getX(), params[2].getZ());
					// The via point is stored in passPosition directly, without the zero check
					// applied to start and destination.
					passPosition = new HPRPPosition();
					HPWPoint passPoint = new HPWPoint();
					passPoint.x = lonAndLat[0];
					passPoint.y = lonAndLat[1];
					passPosition.setPoint(passPoint);
				}
			} else if (params[1].getType() == 3) {
				//起点
				if (params[0] != null && params[0].getX() > 0
						&& params[0].getY() > 0) {
					spoint = new HPWPoint();
					spoint.x = (long) params[0].getX();
					spoint.y = (long) params[0].getY();
				}
				//终点
				dwpoint = new HPWPoint();
				// The destination is cast to int, while start and via are cast to long.
				dwpoint.x = (int) params[1].getX();
				dwpoint.y = (int) params[1].getY();
				//途经点
				if (params[2] != null && params[2].getX() > 0
						&& params[2].getY() > 0) {
					passPosition = new HPRPPosition();
					HPWPoint passPoint = new HPWPoint();
					passPoint.x = (long) params[2].getX();
					passPoint.y = (long) params[2].getY();
					passPosition.setPoint(passPoint);
				}
			} else {
				// Types other than 0 through 4 leave the request unplanned.
				if (params[1].getType() != 4) {
					return;
				}
				//起点
				if (params[0] != null && params[0].getkCode().length() == 9) {
					spoint = sysEnv.getCommonAPI().kCodeToWorld(params[0].getkCode());
				}
				//终点
				dwpoint = sysEnv.getCommonAPI().kCodeToWorld(params[1].getkCode());
				//途经点
				if (params[2] != null && params[2].getkCode().length() == 9) {
					passPosition = new HPRPPosition();
					HPWPoint passPoint = sysEnv.getCommonAPI().kCodeToWorld(params[2].getkCode());
					passPosition.setPoint(passPoint);
				}
			}
			// Without a destination, any via point set above is discarded and no message is
			// posted.
			if (dwpoint == null) {
				passPosition = null;
				return;
			}
			// startPosition keeps its previous value when no start point was built. After a
			// handled message that value is null.
			if (spoint != null) {
				startPosition = new HPRPPosition();
				startPosition.setPoint(spoint);
			}
			if (startPosition != null && params[0] != null && params[0].getName().length() != 0) {
				startPosition.uiName = params[0].getName();
			}
			if (dwpoint != null) {
				destinationPosition = new HPRPPosition();
				destinationPosition.setPoint(dwpoint);
			}
			// Only the type 1 and 2 branch sets midpoint; the other branches fill passPosition
			// themselves.
			if (midpoint != null) {
				passPosition = new HPRPPosition();
				passPosition.setPoint(midpoint);
			}
			if (destinationPosition != null && params[1] != null
					&& params[1].getName().length() != 0) {
				destinationPosition.uiName = params[1].getName();
			}
			// Names are filled and the handler is notified from here.
			isNavigetionToDestinnation();
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that first
	 * initialised this class.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_INTENT_NAVI:
				CldProgress.cancelProgress();
				// Removing queued copies keeps a pending fallback post (5 s or 10 s) from
				// dispatching the same route twice.
				handler.removeMessages(msg.what);
				CldNaviCtx.setPlanType(true);
				// The callback array is ordered start, via, destination, unlike the params array,
				// which is ordered start, destination, via.
				HPRPPosition[] points = new HPRPPosition[3];
				points[0] = startPosition;
				points[1] = passPosition;
				points[2] = destinationPosition;
				getShareCalBack().ParsePlanRouteCallBack(
						points, getPlanRouteType());
				if (destinationPosition != null){
					CldLog.d("shortCut", "des x = " + destinationPosition.getPoint().x);
					CldLog.d("shortCut", "des y = " + destinationPosition.getPoint().y);
				}
				// Clearing the fields lets the lookup callbacks detect, through their null checks,
				// that the route was already dispatched.
				startPosition = null;
				destinationPosition = null;
				passPosition = null;
				break;
			default:
				break;
			}
		};
	};

	// 补全起点、途经点和目的地的名称后通知进行路线规划
	private static void isNavigetionToDestinnation() {
		CldProgress.showProgress("请稍候...",
				new CldProgress.CldProgressListener() {
					@Override
					public void onCancel() {
					}
				});
		HPPOISearchAPI poiSearchAPI = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
		// Unnamed via and start points get the no-result string at once and a 200-unit
		// nearest-name lookup whose callback may overwrite it later.
		if (passPosition != null
				&& TextUtils.isEmpty(passPosition.uiName)) {
			passPosition.uiName = CldNaviCtx
					.getAppContext().getString(
							R.string.search_no_result);
			poiSearchAPI.asyncGetNearestName(passPosition.getPoint(), 200, new HPPSGetNearestInfoInterface() {
				
				@Override
				public void OnGetNearestInfo(int type, int iMarke, String name, int iUiColor) {
					if (passPosition != null) {
						if (CldNaviCtx.getAppContext() != null) {
							passPosition.uiName = TextUtils.isEmpty(name) ? CldNaviCtx
									.getAppContext().getString(
											R.string.search_no_result) : name;
						}else{
							passPosition.uiName = "地图上的点";
						}
					}
				}
			}, 0);
			
		}
		if (startPosition != null
				&& TextUtils.isEmpty(startPosition.uiName)) {
			startPosition.uiName = CldNaviCtx
					.getAppContext().getString(
							R.string.search_no_result);
			poiSearchAPI.asyncGetNearestName(startPosition.getPoint(),200, new HPPSGetNearestInfoInterface() {

				@Override
				public void OnGetNearestInfo(int type, int iMarke, String name, int iUiColor) {
					if (startPosition != null) {
						startPosition.uiName = TextUtils
								.isEmpty(name) ? CldNaviCtx
								.getAppContext().getString(
										R.string.search_no_result) : name;
					}
				}
			}, 0);
		}
		// Without a destination the progress closes and the leftover points are cleared.
		if (destinationPosition == null) {
			CldProgress.cancelProgress();
			startPosition = null;
			passPosition = null;
		} else if (!TextUtils
						.isEmpty(destinationPosition.uiName)) {
			// 等待起点名称，最多4次
			int repeat = 0;
			while (true) {
				if (startPosition == null || repeat >= 4) {
					break;
				} else if (!TextUtils
						.isEmpty(startPosition.uiName)) {
					break;
				} else {
					CldTask.sleep(500);
				}
				repeat++;
			}
			handler.sendEmptyMessage(MSG_ID_INTENT_NAVI);
		} else {
			// An unnamed destination is looked up. The callback names it, waits for the start the
			// same way, and then posts the message at once when GPS is valid, or after 5000 ms
			// otherwise.
			if (poiSearchAPI != null) {
				poiSearchAPI.asyncGetNearestName(
						destinationPosition.getPoint(), 200, new HPPSGetNearestInfoInterface() {
					
					@Override
					public void OnGetNearestInfo(int type, int iMarke, String name, int iUiColor) {
						HPRPPosition dest = destinationPosition;
						if (dest == null) {
							return;
						}
						dest.uiName = TextUtils
								.isEmpty(name) ? CldNaviCtx
								.getAppContext().getString(
										R.string.search_no_result) : name;
								int repeat = 0;
								while (true) {
									if (startPosition == null || repeat >= 4) {
										break;
									} else if (!TextUtils
											.isEmpty(startPosition.uiName)) {
										break;
									} else {
										CldTask.sleep(500);
									}
									repeat++;
								}
							// A null destination here means the handler already ran, for example
							// through the 10000 ms fallback below.
							if (destinationPosition == null) {
								return;
							}
							if (!CldLocator.isGpsValid()) {
								handler.sendEmptyMessageDelayed(
										MSG_ID_INTENT_NAVI, 5000);
							} else {
								handler.sendEmptyMessage(MSG_ID_INTENT_NAVI);
							}
					}
				}, 0);
			}
			// A placeholder name plus a 10000 ms fallback post ensure the route is dispatched even
			// if the lookup callback never arrives.
			destinationPosition.uiName = CldNaviCtx
					.getAppContext().getString(
							R.string.search_no_result);
			handler.sendEmptyMessageDelayed(MSG_ID_INTENT_NAVI,
					10000);
		}
	}
	
	public static String parseParam(String url, String key) {
		String param = "?" + key + "=";
		int start = url.indexOf(param);
		if (start == -1) {
			param = "&" + key + "=";
			start = url.indexOf(param);
		}
		if (start != -1) {
			// key.length() + 2 skips the leading separator and the "=".
			param = url.substring(start + key.length() + 2);
			int end = param.indexOf("&");
			if (end != -1) {
				param = param.substring(0, end);
			}
			try {
				param = URLDecoder.decode(param, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			return param;
		}
		return url;
	}
}
