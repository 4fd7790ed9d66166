/*
 * Wraps a family of point-of-interest lookups (group deals and coupons, hotel rates and details,
 * restaurant details, hotel lists, housing, charging stations, service points, parking, beer and
 * an external page address) behind one singleton. Each method follows the same sequence: check
 * connectivity and report code 10001 at once if offline, ask CldSapKBDevelop to build the request
 * (its url field), then send it with CldHttpClient. Every asynchronous response is parsed into a
 * Prot* object, whose error code and message are copied into a CldKReturn, passed to
 * CldOlsErrManager and delivered to the caller's listener. Only getGroupCouponCount fetches and
 * parses in the calling thread and returns its result directly.
 */
package com.belbetra.ols.module.bd;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.CldResponse.ICldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.ICldGetBearDetailListener;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.ICldGetCDZDetaliListener;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.ICldGetIRunliListener;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.ICldGetNetStokenListener;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.ICldGetParkDetailListener;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.ICldGetSuperCarDetaliListener;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetAllGCListener;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetGCDetails;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetGCList;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetHotelList;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetHouseDetails;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetPoiDetails;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRatePlan;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRateSourceList;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldCDZDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldHouseDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearBean;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldParkDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldSuperCarDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDCGcount;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDDataSource;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDGC;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDGCDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDHotel;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDRoom;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBearDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtCDZDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtCaterDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtHotelDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtHouseDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtIRunDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtNetStoken;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtParkDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtPoiC;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtPoiG;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtPoiGC;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtSuperCarDetail;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.olsbase.CldSapParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from the singleton reference: each request builds its own result holders and
 * error objects, so concurrent requests share nothing through instance fields.
 */
public class CldBllKBDevelop { 
	
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_DISTANCE = 1;
	
	/**
	 * Lazily created by getInstance; stays null until the first call.
	 */
	private static CldBllKBDevelop cldKBDevelop = null;

	private CldBllKBDevelop() {
	};

	/**
	 * Returns the one shared instance, creating it on the first call; every later call returns
	 * that same object.
	 */
	public static CldBllKBDevelop getInstance() {
		if (null == cldKBDevelop) {
			cldKBDevelop = new CldBllKBDevelop();
		}
		return cldKBDevelop;
	}
	
	/**
	 * 获得周边团购/优惠信息数量
	 * @param type：0--获得团购数量,1--获得优惠信息数量
	 * @param poiid：POI Id
	 * @param x：x坐标
	 * @param y：y坐标
	 * @param count：i==0-团购数量;i==1-优惠信息数量 
	 * @return CldKReturn 错误类
	 */
    public CldKReturn getGroupCouponCount(int type, String poiid, long x, long y, int[] count) {
		// Starts with a default error holder; it is returned unchanged when type is neither 0 nor
		// 1, so no request is made and count is left untouched.
		CldKReturn kReturn = new CldKReturn();
		// Offline check comes first, so no URL is built and count is not written when there is no
		// network; the caller sees errCode 10001.
		if (!CldPhoneNet.isNetConnected()) {
			kReturn.errCode = 10001;
			return kReturn;
		}
		
		// Both branches call getPoiGCInfor with identical arguments except the fourth (1 for type
		// 0, 2 for type 1), and write into a different slot of count, so count must have at least
		// two elements when type is 1.
		switch (type) {
		case 0:
			// The returned CldKReturn is replaced wholesale by the one from the request builder,
			// so its url field carries the address fetched on the next line.
			kReturn = CldSapKBDevelop.getPoiGCInfor("", poiid, "", 1, x, y, 1000, 1, 1000,
					0, 1, "", "");
			// Fetches the URL with the single-argument get and parses the formatted text right
			// here, before the method returns, unlike the listener-based methods below; any parse
			// error is recorded into kReturn by parseJson.
			ProtBDCGcount cgCount = CldSapParser.parseJson(CldPubFuction.formatJsonString(CldHttpClient.get(kReturn.url)), ProtBDCGcount.class, kReturn);
			if (cgCount != null) {
				// Each nested level is null-checked, so a response without data leaves count[0] at
				// whatever value the caller put there while still copying the server's error code
				// below.
				if (cgCount.data != null && cgCount.data.data != null) count[0] = cgCount.data.data.coupon_num;
				// The server's errcode and errmsg overwrite whatever parseJson recorded, but only
				// when parsing produced an object; a null result keeps the parser's error.
				kReturn.errCode = cgCount.errcode;
				kReturn.errMsg = cgCount.errmsg;
			}
			CldLog.d("ols", kReturn.errCode + "_getGCcount");
			CldLog.d("ols", kReturn.errMsg + "_getGCcount");
			// Passing null as the second argument means the error manager only sees kReturn, which
			// already holds the final code.
			CldOlsErrManager.handleErr(kReturn, null);
			break;
		case 1:
            // Same request as case 0 except the fourth argument is 2; e.g. type 1 with poiid "p"
            // fetches and stores coupon_num into count[1] while count[0] is not touched.
            kReturn = CldSapKBDevelop.getPoiGCInfor("", poiid, "", 2, x, y, 1000, 1, 1000,
                    0, 1, "", "");
            ProtBDCGcount gcCount = CldSapParser.parseJson(CldPubFuction.formatJsonString(CldHttpClient.get(kReturn.url)), ProtBDCGcount.class, kReturn);
            if (gcCount != null) {
                // Writes slot 1, mirroring slot 0 in case 0.
                if (gcCount.data != null && gcCount.data.data != null) count[1] = gcCount.data.data.coupon_num;
                kReturn.errCode = gcCount.errcode;
                kReturn.errMsg = gcCount.errmsg;
            }
            CldLog.d("ols", kReturn.errCode + "_getGCcount");
            CldLog.d("ols", kReturn.errMsg + "_getGCcount");
            CldOlsErrManager.handleErr(kReturn, null);
			break;
		default:
			break;
		}

		// Caller inspects errCode on the returned object: 10001 offline, otherwise the server or
		// parser code.
		return kReturn;
	}

	/**
	 * 获得周边团购/优惠信息的详细信息
	 * @param idStr：Id Str 
	 * @param selectedPos：选择的位置
	 * @param listener：接口回调
	 */
	public void getGroupCouponDetails(String idStr, final int selectedPos,final IGetGCDetails listener) {
		// Created before the request and captured by the callback, so the listener receives this
		// same object, filled by protParse only if a response arrives.
		final CldSapKBDevelopParm.CldNearCoupon gc = new CldSapKBDevelopParm.CldNearCoupon();
		// Shared by all three callback paths; it accumulates the parse error, then the server
		// code, and is what the listener's code is read from.
		final CldKReturn errRes = new CldKReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		// Builds the request only; selectedPos is also passed on to protParse later so the parsed
		// detail matches the chosen entry.
		final CldKReturn kReturn = CldSapKBDevelop.getGCDetail(idStr, selectedPos, 1,
				null, null);
		final String url = kReturn.url;
		// The callback runs on the HTTP client's response path, so everything below happens after
		// getGroupCouponDetails has already returned.
		final CldResponse.ICldResponse<ProtBDGCDetail> responseListener = new CldResponse.ICldResponse<ProtBDGCDetail>() {

			@Override
			public void onResponse(ProtBDGCDetail response) {
				// Records any parse failure into errRes first, so a null response still leaves an
				// error code for the listener.
				CldSapParser.parseObject(response, ProtBDGCDetail.class, errRes);
				if (response != null) {
					// Fills gc for the selected position before the error code is copied; on a
					// server-side error gc may stay mostly empty but is still handed to the
					// listener.
					response.protParse(gc, selectedPos);
					errRes.errCode = response.errcode;
					errRes.errMsg = response.errmsg;
				}

				CldLog.d("ols", errRes.errCode
						+ "_getGCDetails");
				CldLog.d("ols", errRes.errMsg
						+ "_getGCDetails");
				// Unlike getGroupCouponCount, both the request holder and the response error
				// object are given to the error manager.
				CldOlsErrManager.handleErr(kReturn, errRes);
				if (null != listener) {
					// On a response the listener always gets gc (never null here), even when
					// errCode reports a failure; only the offline and transport-error paths pass
					// null.
					listener.onGetResult(errRes.errCode, gc);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport failures are translated into errRes by the error manager, and that
				// code is what the listener sees.
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		// Sends the asynchronous request; the typed class tells the client what to deserialise
		// before onResponse is called.
		CldHttpClient.get(url, ProtBDGCDetail.class, responseListener);
	}
	
	
	 /**
     * 获得团购/优惠信息列表
     * 
     * @param poiid：POIId
     * @param type：1--团购/2--优惠券
     * @param x：x坐标
     * @param y：y坐标
     * @param page：页码
     * @param psize：每页显示数量
     * @param sel:
     * @param listener：接口回调
     */
    public void getGroupCouponList(String poiid, final int type,long x,long y,int page,int psize,int sel,final IGetGCList listener) {
        // Raw list filled by protParse; the listener receives it even if parsing added nothing, so
        // callers can get an empty list with a non-zero error code.
        final List coupons = new ArrayList<>();
        final CldKReturn errRes =new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
            if (null != listener) {
                errRes.errCode = 10001;
                listener.onGetResult(errRes.errCode, null);
            }
            return;
        }
        
        // Radius 10000 here, versus 1000 in getGroupCouponCount; the two trailing nulls differ
        // from the empty strings used there.
        final CldKReturn kReturn=CldSapKBDevelop.getPoiGCInfor("", poiid, "", type, x, y, 10000, page, psize, sel, 1,null,null);
        final String url=kReturn.url;
        final ICldResponse<ProtBDGC> responseListener=new CldResponse.ICldResponse<ProtBDGC>() {

            @Override
            public void onResponse(ProtBDGC response) {
                // In this method the error code comes only from parseObject: the server's errcode
                // is not copied into errRes.
                CldSapParser.parseObject(response, ProtBDGC.class, errRes);
                CldLog.d("ols", errRes.errCode + "_getGCList");
                CldLog.d("ols", errRes.errMsg + "_getGCList");
    		    // The error manager is called before the list is parsed, so it sees the
    		    // parse-stage code only.
    		    CldOlsErrManager.handleErr(kReturn, errRes);
    		    // The list is filled only when a response object exists; otherwise it stays empty.
    		    if(response!=null){
    		        response.protParse(coupons);
    			}
                
                if (null != listener) {
                    // Delivers the same coupons list on success and on parse failure; null is
                    // passed only when offline or on a transport error.
                    listener.onGetResult(errRes.errCode,coupons);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            	CldOlsErrManager.handlerException(error, errRes);
            	if (null != listener) {
                    listener.onGetResult(errRes.errCode, null);
                }
            }

			@Override
			public void onGetReqKey(String reqKey) {

			}
        };
        CldHttpClient.get(url, ProtBDGC.class, responseListener);
    }
	
    /**
     * Fetches only the group-deal entries for a POI; the list is filled through protParseGroup.
     */
    public void getPoiGroup(String poiId, final IGetGCList listener) {
        
        final List poiGroups = new ArrayList<>();
        final CldKReturn errRes = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
            if (null != listener) {
                errRes.errCode = 10001;
                listener.onGetResult(errRes.errCode, null);
            }
            return;
        }
        
        // The third argument is 1 here, versus 0 in getPoiGroupAndCoupon and 2 in getPoiCoupon,
        // which is what distinguishes the three POI requests.
        final CldKReturn kReturn = CldSapKBDevelop.getPoiGroupCoupon(poiId, 0, 1, 1, null,
                null);
        final String url = kReturn.url;
        final ICldResponse<ProtPoiG> responseListener = new ICldResponse<ProtPoiG>() {

            @Override
            public void onResponse(ProtPoiG response) {
                // The error manager on the next lines sees the parse-stage code, because the
                // server's errcode is copied into errRes only afterwards.
                CldSapParser.parseObject(response, ProtPoiG.class, errRes);
                CldLog.d("ols", errRes.errCode + "_getPoiGC");
                CldLog.d("ols", errRes.errMsg + "_getPoiGC");
                CldOlsErrManager.handleErr(kReturn, errRes);
                // After this block the listener sees the server's code rather than the parse
                // result whenever a response object exists.
                if (response != null) {
                    errRes.errCode = response.errcode;
                    errRes.errMsg = response.errmsg;
                    response.protParseGroup(poiGroups);
                }
                if (null != listener) {
                    // On response the list is never null; an empty list together with a non-zero
                    // code means nothing could be parsed.
                    listener.onGetResult(errRes.errCode, poiGroups);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                if (null != listener) {
                    listener.onGetResult(errRes.errCode, null);
                }
            }
            
            @Override
			public void onGetReqKey(String reqKey) {
            	
            }
        };
        CldHttpClient.get(url, ProtPoiG.class, responseListener);
    }
    
    /**
     * Static, unlike the other methods, so it can be called without getInstance; it reports groups
     * and coupons from a single request.
     */
    public static void getPoiGroupAndCoupon(String poiId, final IGetAllGCListener listener) {
        final List poiGroups = new ArrayList<>();
        final List poiCoupons = new ArrayList<>();
        final CldKReturn errRes = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
            if (null != listener) {
                errRes.errCode = 10001;
                listener.onGetResult(errRes.errCode, null, null);
            }
            return;
        }
        
        // Third argument 0 asks for the combined response; the other two POI methods pass 1 or 2.
        final CldKReturn kReturn = CldSapKBDevelop.getPoiGroupCoupon(poiId, 0, 0, 1, null,
                null);
        final String url = kReturn.url;
        final ICldResponse<ProtPoiGC> responseListener = new ICldResponse<ProtPoiGC>() {

            @Override
            public void onResponse(ProtPoiGC response) {
                CldSapParser.parseObject(response, ProtPoiGC.class, errRes);
                CldLog.d("ols", errRes.errCode + "_getPoiGC");
                CldLog.d("ols", errRes.errMsg + "_getPoiGC");
                CldOlsErrManager.handleErr(kReturn, errRes);
                if (response != null) {
                    errRes.errCode = response.errcode;
                    errRes.errMsg = response.errmsg;
                    // Coupons are parsed before groups; both lists come from the same response
                    // object and are delivered together.
                    response.protParseCoupon(poiCoupons);
                    response.protParseGroup(poiGroups);
                }
                if (null != listener) {
                    listener.onGetResult(errRes.errCode, poiGroups, poiCoupons);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                if (null != listener) {
                    // Both lists are reported as null on a transport error, while on a response
                    // they are always non-null.
                    listener.onGetResult(errRes.errCode, null, null);
                }
            }

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
        };
        CldHttpClient.get(url, ProtPoiGC.class, responseListener);
    }
    
    
    /**
     * Coupon-only counterpart of getPoiGroup, filling its list through protParseCoupon.
     */
    public void getPoiCoupon(String poiId, final IGetGCList listener) {
        final List poiCoupons = new ArrayList<>();
        final CldKReturn errRes = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
            if (null != listener) {
                errRes.errCode = 10001;
                listener.onGetResult(errRes.errCode, null);
            }
            return;
        }
        // Third argument 2 selects coupons.
        final CldKReturn kReturn = CldSapKBDevelop.getPoiGroupCoupon(poiId, 0, 2, 1, null,
                null);
        final String url = kReturn.url;
        final ICldResponse<ProtPoiC> responseListener = new ICldResponse<ProtPoiC>() {

            @Override
            public void onResponse(ProtPoiC response) {
                CldSapParser.parseObject(response, ProtPoiC.class, errRes);
                CldLog.d("ols", errRes.errCode + "_getPoiGC");
                CldLog.d("ols", errRes.errMsg + "_getPoiGC");
                CldOlsErrManager.handleErr(kReturn, errRes);
                if (response != null) {
                    errRes.errCode = response.errcode;
                    errRes.errMsg = response.errmsg;
                    response.protParseCoupon(poiCoupons);
                }
                if (null != listener) {
                    listener.onGetResult(errRes.errCode, poiCoupons);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                if (null != listener) {
                    listener.onGetResult(errRes.errCode, null);
                }
            }
            
            @Override
			public void onGetReqKey(String reqKey) {
            	
            }
        };
        CldHttpClient.get(url, ProtPoiC.class, responseListener);
    }
	
	

	/**
	 * 获得酒店动态定价
	 * @param poiid：HotelId
	 * @param checkIn：入住时间
	 * @param checkOut：退房时间
	 * @param listener：接口回调
	 */
	public void getRateSourceList(String poiid, String checkIn, String checkOut, 
	        final IGetRateSourceList listener) {

		// Filled by protParse with rate sources; delivered even when empty.
		final List list =new ArrayList<>();
		final CldKReturn errRes=new CldKReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		// Same builder as getRatePlan, but the last argument is null here, whereas getRatePlan
		// passes its rsource.
		final CldKReturn kReturn = CldSapKBDevelop.getRatePlan(poiid, 0, checkIn, checkOut, 3, null,
				null, null);
		final String url = kReturn.url;
		final ICldResponse<ProtBDDataSource> responseListener = new ICldResponse<ProtBDDataSource>() {

			@Override
			public void onResponse(ProtBDDataSource response) {
				CldSapParser.parseObject(response, ProtBDDataSource.class, errRes);
				CldLog.d("ols", errRes.errCode
						+ "_getRatePlanDS");
				CldLog.d("ols", errRes.errMsg
						+ "_getRatePlanDS");
				CldOlsErrManager.handleErr(kReturn,errRes);
				if (response!=null){
					
					// The server's errcode is not copied in this method, so the listener's code is
					// the one left by parseObject.
					response.protParse(list);
				}
				
				if (null != listener) {
					listener.onGetResult(errRes.errCode, list);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
                    // Whatever code the error manager wrote into errRes is overwritten with -1, so
                    // a transport failure here always reports -1 regardless of its cause.
                    errRes.errCode = -1;
                    listener.onGetResult(errRes.errCode, null);
                }
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.get(url, ProtBDDataSource.class, responseListener);
	}

	/**
	 * 获得酒店动态定价
	 * @param poiid：HotelId
	 * @param checkIn：入住时间
	 * @param checkOut：退房时间
	 * @param rsource：source推荐
	 * @param listener：接口回调
	 */

	public void getRatePlan(String poiid, final String checkIn, final String checkOut,
			String rsource, final IGetRatePlan listener) {

		// Filled by ProtBDRoom.protParse with rate-plan rows for the given stay.
		final List list = new ArrayList<>();
		final CldKReturn errRes=new CldKReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		// rsource is passed through as the final builder argument; checkIn and checkOut are
		// forwarded as given, with no format check here.
		final CldKReturn kReturn = CldSapKBDevelop.getRatePlan(poiid, 0, checkIn, checkOut, 3, null,
				null, rsource);
		final String url = kReturn.url;
		final ICldResponse<ProtBDRoom> responseListener = new ICldResponse<ProtBDRoom>() {

			@Override
			public void onResponse(ProtBDRoom response) {
				CldSapParser.parseObject(response, ProtBDRoom.class, errRes);
				CldLog.d("ols", errRes.errCode
						+ "_getRatePlanRM");
				CldLog.d("ols", errRes.errMsg
						+ "_getRatePlanRM");
				CldOlsErrManager.handleErr(kReturn,errRes);
				if (response!=null){
					// As in getRateSourceList, only the parse-stage code reaches the listener.
					response.protParse(list);
				}
				if (null != listener) {
					listener.onGetResult(errRes.errCode,list);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
                    // Transport errors are again forced to -1 after the error manager has run.
                    errRes.errCode = -1;
                    listener.onGetResult(errRes.errCode, null);
                }
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.get(url, ProtBDRoom.class, responseListener);
	}

	/**
	 * 获得酒店详细信息
	 * @param poiid：酒店id
	 * @param listener：接口回调
	 */
	public void getPoiHotelDetail(String poiid, final IGetPoiDetails listener) {

		// Captured by the callback and returned to the listener on every response path, even when
		// the code signals failure.
		final CldSapKBDevelopParm.CldNearBean hotelDetails = new CldNearBean();
		final CldKReturn errRes =new CldKReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		// 101 is passed both to the request builder and to protParse below; getPoiCaterDetail uses
		// 102 in the same two places.
		final CldKReturn kReturn = CldSapKBDevelop.getHCDetail(poiid, 101, 1, null,
				null);
		final String url = kReturn.url;
		final ICldResponse<ProtHotelDetail> responseListener = new ICldResponse<ProtHotelDetail>() {

			@Override
			public void onResponse(ProtHotelDetail response) {
				CldSapParser.parseObject(response, ProtHotelDetail.class, errRes);
				if (response != null) {
					// Parses into hotelDetails before reading the error code, so partial data may
					// be present alongside a failure code.
					response.protParse(hotelDetails, 101);
					errRes.errCode = response.errcode;
					errRes.errMsg = response.errmsg;
					// A successful reply with num 0 is turned into error -3, so callers can tell
					// "no data for this point" apart from a server error; a null data field keeps
					// the server's code.
					if (response.data!=null&&response.data.num==0) {
						errRes.errCode = -3;
						errRes.errMsg = "未获取到该点的数据";
					}
				} else {
					// Only this method sets 10004 when the response object is null;
					// getPoiCaterDetail leaves the parse-stage code in that case.
					errRes.errCode = 10004;
					errRes.errMsg = "解析错误";
				}

				CldLog.d("ols", errRes.errCode
						+ "_getHotelDetail");
				CldLog.d("ols", errRes.errMsg
						+ "_getHotelDetail");
				CldOlsErrManager.handleErr(kReturn, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, hotelDetails);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.get(url, ProtHotelDetail.class, responseListener);
	}

	/**
	 * 获得餐馆详细信息
	 * @param poiid：餐馆id
	 * @param listener：接口回调
	 */
	public void getPoiCaterDetail(String poiid, final IGetPoiDetails listener) {
		
		// Same holder type as the hotel detail, filled with restaurant data.
		final CldSapKBDevelopParm.CldNearBean caterDetails = new CldNearBean();
		final CldKReturn errRes =new CldKReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		// 102 selects the restaurant variant, matching the protParse argument below.
		final CldKReturn kReturn = CldSapKBDevelop.getHCDetail(poiid, 102, 1, null,
				null);
		final String url = kReturn.url;
		final ICldResponse<ProtCaterDetail> responseListener = new ICldResponse<ProtCaterDetail>() {

			@Override
			public void onResponse(ProtCaterDetail response) {
				CldSapParser.parseObject(response, ProtCaterDetail.class, errRes);
				// No else branch here: a null response keeps whatever parseObject put into errRes.
				if(response!=null){
					response.protParse(caterDetails, 102);
					errRes.errCode = response.errcode;
					errRes.errMsg = response.errmsg;
					// num 0 is mapped to -3 exactly as in the hotel detail.
					if (response.data!=null&&response.data.num==0) {
						errRes.errCode = -3;
						errRes.errMsg = "未获取到该点的数据";
					}
				}
				CldLog.d("ols", errRes.errCode
						+ "_getCaterDetail");
				CldLog.d("ols", errRes.errMsg
						+ "_getCaterDetail");
				CldOlsErrManager.handleErr(kReturn, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, caterDetails);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.get(url, ProtCaterDetail.class, responseListener);
	}

	/**
	 * 获得酒店列表
	 * @param x：x坐标
	 * @param y：y坐标
	 * @param r：检索的半径范围内
	 * @param radius：检索的半径
	 * @param page：分页页码
	 * @param psize：每页个数
	 * @param sel : 返回建筑物方式(0或无:返回包含指定坐标在内的建筑。1:不返回建筑物。2:返回与指定坐标最近的建筑。)
	 * @param listener：接口回调
	 */
	public void getHotelList(long x, int y, long r, long radius, int page, int psize, int sel,
			final IGetHotelList listener) {
		
		// The listener also receives the total hit count separately from this page of results.
		final List hotels = new ArrayList<>();
		final CldKReturn errRes = new CldKReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, 0, null);
			}
			return;
		}
		// Passes the fixed 10000 after radius and the trailing 1, as in getGroupCouponList; page
		// and psize select the page.
		final CldKReturn kReturn = CldSapKBDevelop.getHotelList(x, y, r, radius, 10000,page,psize
				,sel, 1, null,null);
		final String url = kReturn.url;
		final ICldResponse<ProtBDHotel> responseListener = new ICldResponse<ProtBDHotel>() {

			@Override
			public void onResponse(ProtBDHotel response) {
				CldSapParser.parseObject(response, ProtBDHotel.class, errRes);

				// Stays 0 when no response object exists, so the listener then gets 0 and an empty
				// list.
				int allPoi = 0;
				if (response != null) {
					CldLog.i("ols", response.all
							+ "_searchHotels");
					// Any response object is treated as success: the code is forced to 0,
					// discarding what parseObject recorded, and no server errcode is consulted.
					errRes.errCode = 0;
					// response.all is the total count across pages, not the size of hotels; e.g.
					// all 35 with psize 10 gives 35 here and at most 10 list entries.
					allPoi = response.all;
					response.protParse(hotels);
				}

				CldLog.d("ols", errRes.errCode
						+ "_searchHotels");
				CldOlsErrManager.handleErr(kReturn, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, allPoi, hotels);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, 0, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};

		CldHttpClient.get(url, ProtBDHotel.class, responseListener);
	}

    /**
     * 获得房屋详细信息
     * @param fangid：房屋id
     * @param listener：处理缺省情况;
     */
    public  void getHouseDetail(String fangid, final IGetHouseDetails listener) {

        // Single error holder for the whole call; getHouseDetail has no separate list or detail
        // object until a valid reply arrives.
        final CldKReturn kReturn=new CldKReturn();
        if(!CldPhoneNet.isNetConnected()){
            if (null != listener) {
                kReturn.errCode=10001;
                listener.onGetResult(kReturn.errCode, null);
            }
            return;
        }

        // kr carries the built URL and is also what the error manager receives alongside kReturn.
        final CldKReturn kr=CldSapKBDevelop.getHouseDetail(fangid,1, null, null);
        final ICldResponse<ProtHouseDetail> l = new ICldResponse<ProtHouseDetail>(){

            @Override
            public void onResponse(ProtHouseDetail response) {
                CldSapParser.parseObject(response, ProtHouseDetail.class, kReturn);
                // Success requires every level down to the first element of data.data to be
                // present; only that first element is parsed, any others are ignored.
                if (response!=null&& response.data!=null
                        && response.data.data!=null&&response.data.data.size()>0
                        &&response.data.data.get(0)!=null) {
                    // Created fresh per response, so a listener never sees a partially filled
                    // detail from the failure branch.
                    CldHouseDetail hDetail=new CldHouseDetail();
                    response.data.data.get(0).protParse(hDetail);
                    kReturn.errCode = response.errcode;
                    kReturn.errMsg = response.errmsg;
                    CldLog.d("ols", kReturn.errCode+"_getHouseDetail");
                    CldLog.d("ols", kReturn.errMsg+"_getHouseDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetResult(kReturn.errCode, hDetail);
                    }
                }else {
                    // In the failure branch the code is whatever parseObject recorded; the
                    // server's errcode is not read, and the listener gets null.
                    CldLog.d("ols", kReturn.errCode+"_getHouseDetail");
                    CldLog.d("ols", kReturn.errMsg+"_getHouseDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetResult(kReturn.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, kReturn);
                if (null != listener) {
                    listener.onGetResult(kReturn.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {
                
            }

        };
        
        CldHttpClient.get(kr.url, ProtHouseDetail.class, l);
    }

    /**
     * 通过id获取车点网点
     * @param id:网点id
     * @param listener:回调
     */
    public void getNetStoken(String id, final ICldGetNetStokenListener listener) {
        // Internal holder used by the parser and error manager; the listener never sees it
        // directly.
        final CldKReturn errRes=new CldKReturn();
        // The listener receives this CldErrCode instead, with both code and message, including a
        // fixed message for the offline case.
        final CldErrCode cKReturn = new CldErrCode();
        if(!CldPhoneNet.isNetConnected()){
            if (null != listener) {
                cKReturn.errCode=10001;
                cKReturn.errMsg = "网络不给力，请检查网络连接";
                listener.onGetNetStoken(cKReturn, null);
            }
            return;
        }
        
        // No trailing nulls for this builder; only the id and the constant 1.
        final CldKReturn kReturn = CldSapKBDevelop.getNetStoken(id, 1);
        final String url = kReturn.url;
        final ICldResponse<ProtNetStoken> responseListener = new ICldResponse<ProtNetStoken>() {

            @Override
            public void onResponse(ProtNetStoken response) {
                CldSapParser.parseObject(response, ProtNetStoken.class, errRes);
                
                CldLog.d("ols", errRes.errCode
                        + "_getNetStoken");
                CldLog.d("ols", errRes.errMsg
                        + "_getNetStoken");
                CldOlsErrManager.handleErr(kReturn, errRes);
                
                // Copies the parse-stage result first so the success branch reports it unchanged.
                cKReturn.errCode = errRes.errCode;
                cKReturn.errMsg = errRes.errMsg;
                // Success needs a parsed object, server errcode exactly 0 and non-empty data;
                // anything else falls to the else branch.
                if (response!=null
                        && response.errcode == 0 && !TextUtils.isEmpty(response.data)) {
                    if (null!=listener) {
                        // The token handed to the listener is the data string with the server time
                        // appended, e.g. data "abc" and time 1234 gives "abc1234".
                        listener.onGetNetStoken(cKReturn, response.data+CldKDeviceAPI.getSvrTime());
                    }
                } else {
                    // Every non-success case, including a non-zero server errcode, is reported as
                    // 10005 with a parse-error message, replacing the copied code.
                    cKReturn.errCode = 10005;
                    cKReturn.errMsg = "解析错误";
                    if (null!=listener) {
                        listener.onGetNetStoken(cKReturn, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures keep the error manager's code and message, copied into
                // cKReturn before notifying.
                CldOlsErrManager.handlerException(error, errRes);
                if (null != listener) {
                    cKReturn.errCode = errRes.errCode;
                    cKReturn.errMsg = errRes.errMsg;
                    listener.onGetNetStoken(cKReturn, null);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {
            }
        };
        
        CldHttpClient.get(url, ProtNetStoken.class, responseListener);
        
    }
    
    /**
     * 通过id获取充电站信息
     * @param id:充电站id
     * @param listener:回调
     */
    public void getCDZDetail(String id, final ICldGetCDZDetaliListener listener) {
        // Same single-holder pattern as getHouseDetail.
        final CldKReturn kReturn=new CldKReturn();
        if(!CldPhoneNet.isNetConnected()){
            if (null != listener) {
                kReturn.errCode=10001;
                listener.onGetCDZDetail(kReturn.errCode, null);
            }
            return;
        }

        // kr holds the request URL used at the end; kReturn collects the outcome.
        final CldKReturn kr=CldSapKBDevelop.getCDZDetail(id,1, null, null);
        final ICldResponse<ProtCDZDetail> l = new ICldResponse<ProtCDZDetail>(){

            @Override
            public void onResponse(ProtCDZDetail response) {
                CldSapParser.parseObject(response, ProtCDZDetail.class, kReturn);
                // Only the first charging-station entry is parsed, and only when the full chain is
                // non-null and non-empty.
                if (response!=null&& response.data!=null
                        && response.data.data!=null&&response.data.data.size()>0
                        &&response.data.data.get(0)!=null) {
                    CldCDZDetail chargingStation = new CldCDZDetail();
                    response.data.data.get(0).protParse(chargingStation);
                    kReturn.errCode = response.errcode;
                    kReturn.errMsg = response.errmsg;
                    CldLog.d("ols", kReturn.errCode+"_getCDZDetail");
                    CldLog.d("ols", kReturn.errMsg+"_getCDZDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetCDZDetail(kReturn.errCode, chargingStation);
                    }
                }else {
                    CldLog.d("ols", kReturn.errCode+"_getCDZDetail");
                    CldLog.d("ols", kReturn.errMsg+"_getCDZDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetCDZDetail(kReturn.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, kReturn);
                if (null != listener) {
                    listener.onGetCDZDetail(kReturn.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {
                
            }

        };
        
        CldHttpClient.get(kr.url, ProtCDZDetail.class, l);
        
    }

    /**
     * 通过id获取超级充电站信息
     * @param id:超级充电站id
     * @param listener:回调
     */
    public void getSuperCarDetail(String id, final ICldGetSuperCarDetaliListener listener) {
        // Same single-holder pattern as getCDZDetail, for the super charging station type.
        final CldKReturn kReturn = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
            if (null != listener) {
                kReturn.errCode = 10001;
                listener.onGetSuperCarDetail(kReturn.errCode, null);
            }
            return;
        }

        // Builder takes id, 1 and two nulls, like the charging-station builder.
        final CldKReturn kr = CldSapKBDevelop.getSuperCarDetail(id, 1, null, null);
        final ICldResponse<ProtSuperCarDetail> l = new ICldResponse<ProtSuperCarDetail>() {

            @Override
            public void onResponse(ProtSuperCarDetail response) {
                CldSapParser.parseObject(response, ProtSuperCarDetail.class, kReturn);
                // Identical first-element check; an empty data list produces a null detail with
                // the parse-stage code.
                if (response != null && response.data != null
                        && response.data.data != null && response.data.data.size() > 0
                        && response.data.data.get(0) != null) {
                    CldSuperCarDetail superCarDetail = new CldSuperCarDetail();
                    response.data.data.get(0).protParse(superCarDetail);
                    kReturn.errCode = response.errcode;
                    kReturn.errMsg = response.errmsg;
                    CldLog.d("ols", kReturn.errCode + "_getCDZDetail");
                    CldLog.d("ols", kReturn.errMsg + "_getCDZDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetSuperCarDetail(kReturn.errCode, superCarDetail);
                    }
                } else {
                    CldLog.d("ols", kReturn.errCode + "_getCDZDetail");
                    CldLog.d("ols", kReturn.errMsg + "_getCDZDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetSuperCarDetail(kReturn.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, kReturn);
                if (null != listener) {
                    listener.onGetSuperCarDetail(kReturn.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {
                
            }

        };

        CldHttpClient.get(kr.url, ProtSuperCarDetail.class, l);

    }
    
    /**
     * 通过id获取啤酒详细信息
     * @param id:啤酒id
     * @param listener:回调
     */
    public void getBearDetail(String id, final ICldGetBearDetailListener listener) {
        // Same single-holder pattern, but on success the raw response is passed on instead of a
        // converted detail object.
        final CldKReturn kReturn=new CldKReturn();
        if(!CldPhoneNet.isNetConnected()){
            if (null != listener) {
                kReturn.errCode=10001;
                listener.onGetBearDetail(kReturn.errCode, null);
            }
            return;
        }

        // The builder is getBeerDetail while the listener and response types use Bear.
        final CldKReturn kr=CldSapKBDevelop.getBeerDetail(id,1, null, null);
        final ICldResponse<ProtBearDetail> l = new ICldResponse<ProtBearDetail>(){

            @Override
            public void onResponse(ProtBearDetail response) {
                CldSapParser.parseObject(response, ProtBearDetail.class, kReturn);
                // The list must have a non-null first element, yet nothing is extracted from it
                // here; the listener receives the whole ProtBearDetail.
                if (response!=null&& response.data!=null
                        && response.data.data!=null&&response.data.data.size()>0
                        &&response.data.data.get(0)!=null) {
                    kReturn.errCode = response.errcode;
                    kReturn.errMsg = response.errmsg;
                    CldLog.d("ols", kReturn.errCode+"_getBearDetail");
                    CldLog.d("ols", kReturn.errMsg+"_getBearDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        // The response object itself is delivered, so the listener must read
                        // data.data itself.
                        listener.onGetBearDetail(kReturn.errCode, response);
                    }
                }else {
                    CldLog.d("ols", kReturn.errCode+"_getBearDetail");
                    CldLog.d("ols", kReturn.errMsg+"_getBearDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetBearDetail(kReturn.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, kReturn);
                if (null != listener) {
                    listener.onGetBearDetail(kReturn.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {
                
            }

        };
        
        CldHttpClient.get(kr.url, ProtBearDetail.class, l);
        
    }

    /**
     * 获取极光+的url
     * @param listener:回调
     */
    public void getIRunUrl(String type, final ICldGetIRunliListener listener) {
        // Holds the outcome for all paths; the type parameter does not enter the request built
        // below.
        final CldKReturn cldKReturn = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
            if (null != listener) {
                cldKReturn.errCode = 10001;
                listener.onGetIRunUrl(cldKReturn.errCode, null);
            }
            return;
        }

        // The builder takes only the constant 1.
        final CldKReturn kr = CldSapKBDevelop.getIRunUrl(1);
        final ICldResponse<ProtIRunDetail> l = new ICldResponse<ProtIRunDetail>() {

            @Override
            public void onResponse(ProtIRunDetail response) {
                CldSapParser.parseObject(response, ProtIRunDetail.class, cldKReturn);
                // Success requires non-empty data; an empty or missing string goes to the else
                // branch and reports null with the parse-stage code.
                if (response != null && !TextUtils.isEmpty(response.data)) {
                    cldKReturn.errCode = response.errcode;
                    cldKReturn.errMsg = response.errmsg;
                    CldOlsErrManager.handleErr(kr, cldKReturn);
                    if (null != listener) {
                        // data is forwarded unchanged, with no prefix or suffix added, unlike
                        // getNetStoken.
                        listener.onGetIRunUrl(cldKReturn.errCode, response.data);
                    }
                } else {
                    // The server's errcode is not copied in this branch, so a reply with empty
                    // data can report a zero code alongside a null result.
                    CldOlsErrManager.handleErr(kr, cldKReturn);
                    if (null != listener) {
                        listener.onGetIRunUrl(cldKReturn.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, cldKReturn);
                if (null != listener) {
                    listener.onGetIRunUrl(cldKReturn.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {

            }

        };

        CldHttpClient.get(kr.url, ProtIRunDetail.class, l);

    }
    
    /**
     * 通过id获取停车场详细信息
     * 
     * @param id:停车场id
     * @param listener:回调
     */
    public void getParkDetail(String id, final ICldGetParkDetailListener listener) {
        // Same single-holder pattern as the other detail lookups, for parking lots.
        final CldKReturn kReturn=new CldKReturn();
        if(!CldPhoneNet.isNetConnected()){
            if (null != listener) {
                kReturn.errCode=10001;
                listener.onGetParkDetail(kReturn.errCode, null);
            }
            return;
        }

        // Builder takes id and 1 only, like getNetStoken.
        final CldKReturn kr=CldSapKBDevelop.getParkDetail(id,1);
        final ICldResponse<ProtParkDetail> l = new ICldResponse<ProtParkDetail>(){

            @Override
            public void onResponse(ProtParkDetail response) {
                CldSapParser.parseObject(response, ProtParkDetail.class, kReturn);
                // Only the first entry is converted into a CldParkDetail; the failure branch
                // passes null.
                if (response!=null&& response.data!=null
                        && response.data.data!=null&&response.data.data.size()>0
                        &&response.data.data.get(0)!=null) {
                    CldParkDetail parkDetail=new CldParkDetail();
                    response.data.data.get(0).protParse(parkDetail);
                    kReturn.errCode = response.errcode;
                    kReturn.errMsg = response.errmsg;
                    CldLog.d("ols", kReturn.errCode+"_getCDZDetail");
                    CldLog.d("ols", kReturn.errMsg+"_getCDZDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetParkDetail(kReturn.errCode, parkDetail);
                    }
                }else {
                    CldLog.d("ols", kReturn.errCode+"_getCDZDetail");
                    CldLog.d("ols", kReturn.errMsg+"_getCDZDetail");
                    CldOlsErrManager.handleErr(kr, kReturn);
                    if (null != listener) {
                        listener.onGetParkDetail(kReturn.errCode, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, kReturn);
                if (null != listener) {
                    listener.onGetParkDetail(kReturn.errCode, null);
                }
            }

            @Override
            public void onGetReqKey(String reqKey) {
                
            }

        };
        
        // Sends the asynchronous request; every outcome reaches the listener once, through
        // onResponse or onErrorResponse.
        CldHttpClient.get(kr.url, ProtParkDetail.class, l);
        
    }
	
}
