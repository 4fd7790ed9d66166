/*
 * Fetches group-buy and coupon counts near the route destination and turns them into a spoken
 * prompt. getDestinationVoiceData starts the fetch once a planned route is short or nearly done.
 * getCouponsAndGroupbuys resolves the destination's district ID and queries the counts, storing
 * them with the static dPoint and isGetCoupons. resetGroupsCoupons clears the singleton's counts,
 * so getInstatnce must have run first.
 */
package com.belbetra.navicm.appframe;

import com.belbetra.ols.api.CldKBDevelopAPI;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class HMIGroupsCoupons {
	public static HMIGroupsCoupons groupsCoupons =null;
	public static HMIGroupsCoupons getInstatnce(){
		if (groupsCoupons == null) {
			groupsCoupons = new HMIGroupsCoupons();
		}
		return groupsCoupons;
	}

	public static boolean isGetCoupons = false;
	public static HPDefine.HPWPoint dPoint = new HPDefine.HPWPoint();
	public int couponNum = 0;
	public int groupBuyNum = 0;
	
	public void resetGroupsCoupons(){
		isGetCoupons = false;
		groupsCoupons.groupBuyNum=0;
		groupsCoupons.couponNum = 0;
	}
	
	public void getDestinationVoiceData() {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		if (HMIMapSurround.isPlanedRoute(sysEnv)) {
			HPGuidanceAPI.HPGDInfo gdInfo = sysEnv.getGuidanceAPI().getInfo(false);
			int lDis = gdInfo.getRemDistance();
			int tatal = gdInfo.getTotalDistance();
			// Fires when either the total or the remaining distance is under 1000, e.g. 800
			// remaining of 12000 triggers the query.
			if(tatal < 1000 || lDis < 1000){
		        getCouponsAndGroupbuys();
			}
		}
	}
	
	public void getCouponsAndGroupbuys(){
        HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
        final HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
        pRpApi.getDestination(destinationed);
        // Skips the query only when the destination equals the last queried point and a result
        // already arrived; a new destination or no result yet queries again.
        if ((dPoint.getX() != destinationed.getPoint().getX() || dPoint.getY() != destinationed.getPoint().getY() || !isGetCoupons)) {
			HMISearchUtils.getDistrictIDByCoord(destinationed.getPoint(), null, 100, new HMICoreRecall.CLDGetCity() {
				
				@Override
				public void playCityRoadevent(int lDistrictID, String tag) {
					if (tag.equals(String.valueOf(100))) {
						if (lDistrictID > 0) {
							CldKBDevelopAPI.getInstance().getGroupCouponCount(String.valueOf(lDistrictID), destinationed.getPoint().getX(), destinationed.getPoint().getY(), new CldKBDevelopAPI.IGetGCCount() {
								
								@Override
								public void onGetResult(int[] ret) {
									// ret[0] is the group-buy count and ret[1] the coupon count;
									// the destination is recorded only here, so a lookup without a
									// result is retried next time.
									groupBuyNum = ret[0];
									couponNum = ret[1];
									isGetCoupons = true;
									dPoint.setX(destinationed.getPoint().getX());
									dPoint.setY(destinationed.getPoint().getY());
									System.out.println("ret--ret[0]"+ret[0] + "ret[1]"+ret[1]);
									System.out.println("couponNum--"+couponNum);
									System.out.println("groupBuyNum--"+groupBuyNum);
								}
							});
						}
					}
				}
			}, false);
        }
	}

	public String getCouponsPlayVoiceStr() {
		System.out.println("getCouponsPlayVoiceStr--couponNum--"+couponNum +"groupBuyNum--"+groupBuyNum);
		String voiceStr = "";
		// Both counts positive gives the combined prompt; if neither is positive the string stays
		// empty.
		if (couponNum > 0 && groupBuyNum > 0) {
			voiceStr = "目的地附近有团购和优惠信息"; 
		}else if (couponNum > 0) {
			voiceStr ="目的地附近有优惠信息";
		}else if (groupBuyNum > 0) {
			voiceStr ="目的地附近有团购信息";
		}
		return voiceStr;
	}
    public static HPDefine.HPWPoint getDestinationGronpsPoint(){
    	return dPoint.getX() > 0 && dPoint.getY() > 0? dPoint:null;
    }

}
