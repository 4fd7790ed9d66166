/*
 * Sends the server's common online requests and hands each result back through a callback: map and
 * real-time-traffic version checks, city-id refresh, item sharing, regional traffic-limit lookup,
 * gas lookup by coordinates, navigation-peripheral upgrade check, upgrade-result report, genuine
 * check, and FF activation code retrieval. Each request method first checks connectivity and
 * required inputs, and reports 10001 (offline) or 10100 (bad input) straight to the listener
 * without sending anything. Otherwise CldSapKCommon builds a CldKReturn carrying the URL (and POST
 * body), and CldHttpClient sends it. In most callbacks a fresh CldKReturn is filled by
 * CldSapParser and passed to CldOlsErrManager together with the request. Some results are stored
 * in CldDalKCommon rather than returned, and a separately registered session listener lets callers
 * refresh the session.
 */
package com.belbetra.ols.module.pub;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.gson.Gson;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldDalDevice;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.pub.bean.CldCZBGasBean;
import com.belbetra.ols.module.pub.bean.CldKpndCheckGenuineParm;
import com.belbetra.ols.module.pub.bean.CldKpndCheckUpParam;
import com.belbetra.ols.module.pub.bean.CldKpndNoticeUpParam;
import com.belbetra.ols.module.pub.bean.CldKpndUpdateInfo;
import com.belbetra.ols.module.pub.bean.CldLimitInfo;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.ols.module.pub.parse.ProtCheckKpndGenuine;
import com.belbetra.ols.module.pub.parse.ProtFFActiveCode;
import com.belbetra.ols.module.pub.parse.ProtGetLimitInfo;
import com.belbetra.ols.module.pub.parse.ProtGetMapVersion;
import com.belbetra.ols.module.pub.parse.ProtGetRtiCity;
import com.belbetra.ols.module.pub.parse.ProtGetRtiVersion;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;
import com.belbetra.olsbase.parse.ProtBaseSpec;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器端提供的通用接口
 */
public class CldBllKCommon {
    /**
     * Created lazily by getInstance and shared by all callers afterwards.
     */
    private static CldBllKCommon instance;

    /**
     * Log tag; each request appends its own suffix to the logged code and message.
     */
    private final String TAG = "ols_pub";

    /**
     * Private so that instances come only from getInstance.
     */
    private CldBllKCommon() {
    }
    
    /**
     * 获取单例.
     * 
     * @return
     */
    public static CldBllKCommon getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a second thread that passed the outer test from creating another
        // instance.
        if (instance == null) {
            synchronized (CldBllKCommon.class) {
                if (instance == null)
                    instance = new CldBllKCommon();
            }
        }
        return instance;
    }
    
    
	/*----------
	  功能：获取地图版本
	  入参：getOnlineMapListener-版本操作结果回调监听接口，mapCode-地图code
	  返回：无
	 -----------*/
    public void checkOnlineMapVersion(final CldKCommonAPI.ICldKCheckMapVerListener getOnlineMapListener) {
    	// Delegates with mapCode 0.
    	checkOnlineMapVersion(getOnlineMapListener, 0);
    }
	
	 
	 /**
	  * When offline, reports 10001 without a request. Otherwise it sends a GET built from the
	  * fixed values 1, 2, 1 and mapCode, writes the parsed version into CldDalKCommon's
	  * version-info object, and reports ckr.errCode on both success and network failure.
	  */
	 public void checkOnlineMapVersion(final CldKCommonAPI.ICldKCheckMapVerListener getOnlineMapListener,int mapCode) {
	 	// ckr collects this request's parse or exception result, while cldKReturn below is the
	 	// request itself; both go to the error manager.
	 	final CldKReturn ckr = new CldKReturn();
		
		 if (!CldPhoneNet.isNetConnected()) {
			 if(getOnlineMapListener != null){
				getOnlineMapListener.onGetVersionResult(10001);
			 }
			 return;
		 }
		 
		 final CldKReturn cldKReturn = CldSapKCommon.checkOnlineMapVersion(1, 2, 1, mapCode);

		CldHttpClient.get(cldKReturn.url, ProtGetMapVersion.class, new CldResponse.ICldResponse<ProtGetMapVersion>(){
		@Override
		public void onResponse(ProtGetMapVersion response) {
			ProtGetMapVersion prot = response;
			CldSapParser.parseObject(prot, ProtGetMapVersion.class, ckr);
			CldLog.d(TAG, ckr.errCode + "_getOnlineMap");
			CldLog.d(TAG, ckr.errMsg+ "_getOnlineMap");
			
			CldOlsErrManager.handleErr(cldKReturn, ckr);

			if(prot != null){
				// The listener is still called when the response is null, and then receives
				// whatever code the parser left in ckr.
				prot.protParse(CldDalKCommon.getInstance().getCldVersionInfo());
			}
			if(getOnlineMapListener != null){
				getOnlineMapListener.onGetVersionResult(ckr.errCode);
			}
			 
		}
		
        @Override
        public void onGetReqKey(String reqKey) {
        }


		@Override
		public void onErrorResponse(VolleyError error) {
			 CldOlsErrManager.handlerException(error, ckr);
			 if(getOnlineMapListener != null){
				getOnlineMapListener.onGetVersionResult(ckr.errCode);
			 }
			 
		}
		});
	 }

	 /*----------
	  功能：提交位置交通信息版本号
	  入参：无
	  返回：无
	 -----------*/
	public void checkKrtiVersion() {
		// Takes no listener and gives no feedback: offline does nothing, and the result is only
		// written into CldDalKCommon's real-time-traffic version object.
		final CldKReturn ckr = new CldKReturn();
		if (CldPhoneNet.isNetConnected()) {
			final CldKReturn cldKReturn = CldSapKCommon.checkKrtiVersion();
			CldHttpClient.get(cldKReturn.url, ProtGetRtiVersion.class, new CldResponse.ICldResponse<ProtGetRtiVersion>() {
				@Override
				public void onResponse(ProtGetRtiVersion response) {
					ProtGetRtiVersion obj = response;
					CldSapParser.parseObject(response, ProtGetRtiVersion.class, ckr);
					CldLog.d(TAG, ckr.errCode + "_getKrtiVer");

					CldOlsErrManager.handleErr(cldKReturn, ckr);
					if (obj != null) {
						obj.protParse(CldDalKCommon.getInstance().getCldKrtiVersion());
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					CldOlsErrManager.handlerException(error, ckr);
				}

				@Override
				public void onGetReqKey(String reqKey) {
				}
			});
		}

	}

	/**
	 * 更新城市ID信息
	 */
	public void updateCityIds() {
		// Silent like checkKrtiVersion; the request carries the business id, a fixed 1, the app
		// type and the device id, and a successful response replaces the city ids held by
		// CldDalKCommon.
		final CldKReturn ckr = new CldKReturn();
		if (CldPhoneNet.isNetConnected()) {
			final CldKReturn cldKReturn = CldSapKCommon.updateCityId(CldOlsEnv.getInstance().getBussinessid(), 1,
					CldOlsEnv.getInstance().getApptype(), CldDalDevice.getInstance().getDuid());
			CldHttpClient.get(cldKReturn.url, ProtGetRtiCity.class, new CldResponse.ICldResponse<ProtGetRtiCity>() {
				@Override
				public void onResponse(ProtGetRtiCity response) {
					ProtGetRtiCity obj = response;
					CldSapParser.parseObject(response, ProtGetRtiCity.class, ckr);
					CldLog.d(TAG, ckr.errCode + "_getCityId");
					CldLog.d(TAG, ckr.errMsg + "_getCityId");

					CldOlsErrManager.handleErr(cldKReturn, ckr);
					if (obj != null) {
						// getData is stored as returned, so whatever the response data holds, an
						// empty or null value included, is what CldDalKCommon keeps.
						CldDalKCommon.getInstance().setCityIds(obj.getData());
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					CldOlsErrManager.handlerException(error, ckr);
				}

				@Override
				public void onGetReqKey(String reqKey) {
				}
			});
		}

	}
    
    /*----------
      功能：分享条目
      入参： listener-请求结果监听
	  返回：无
	 -----------*/
    public void  shareKCItem(final int type,final long itemid,
    		final String srpid,final int flag,final List<CldShareItem> vershareitems, final ICldResultListener listener){
           	// Shares an item and reports only a code: 10001 when offline, otherwise the server's
           	// errorcode or the network-exception code.
           	final CldKReturn ckr = new CldKReturn();
		
		 if (!CldPhoneNet.isNetConnected()) {
			 if(listener != null){
				 listener.onGetResult(10001);
			 }
			
			 return;
		 }
		 
		 String nickname = CldKDecoupAPI.getInstance().getLoginname();
		 // The login name is sent as nickname; an empty or null login name falls back to the user
		 // name.
		 if(TextUtils.isEmpty(nickname)){
			 nickname = CldKDecoupAPI.getInstance().getUsername();
		 }
		final CldKReturn cldKReturn = CldSapKCommon.shareKCItem(CldKDecoupAPI.getInstance().getKuid(), CldKDecoupAPI.getInstance().getSession(), 
				CldOlsEnv.getInstance().getBussinessid(), 1, CldKDeviceAPI.getDuid(), nickname, type, itemid, srpid, flag, 
				vershareitems);
		
		 
		// The flag picks between two POST callbacks that send the same URL and body. The first
		// does nothing at all, listener included, when the response is null; the second still
		// parses and reports ckr.errCode.
		if (CldKCommonAPI.getInstance().useOpenDomain_share) {
			CldHttpClient.post(cldKReturn.url, cldKReturn.jsonPost,
					ProtBaseSpec.class,
					new CldResponse.ICldResponse<ProtBaseSpec>() {

						@Override
						public void onResponse(ProtBaseSpec response) {
							if (response != null) {
								CldSapParser.parseObject(response,
										ProtBaseSpec.class, ckr);
								if (response != null) {
									// The server's own errorcode and errormsg overwrite what the
									// parser wrote, so the listener sees the raw server code.
									ckr.errCode = response.errorcode;
									ckr.errMsg = response.errormsg;
								}
								CldLog.d(TAG, ckr.errCode + "_shareKcItem");
								CldLog.d(TAG, ckr.errMsg + "_shareKcItem");
								CldOlsErrManager.handleErr(cldKReturn, ckr);

								if (listener != null) {
									listener.onGetResult(ckr.errCode);
								}
							}

						}

						@Override
						public void onErrorResponse(VolleyError error) {
							CldOlsErrManager.handlerException(error, ckr);
							if (listener != null) {
								listener.onGetResult(ckr.errCode);
							}
						}

						@Override
						public void onGetReqKey(String reqKey) {
						}
					});

		} else {
			CldHttpClient.post(cldKReturn.url, cldKReturn.jsonPost,
					ProtBaseSpec.class,
					new CldResponse.ICldResponse<ProtBaseSpec>() {

						@Override
						public void onResponse(ProtBaseSpec response) {
							// Unlike the other branch, this branch also runs on a null response,
							// and the listener then gets the parser's code.
							CldSapParser.parseObject(response, ProtBaseSpec.class,
									ckr);
							if (response != null) {
								ckr.errCode = response.errorcode;
								ckr.errMsg = response.errormsg;
							}
							CldLog.d(TAG, ckr.errCode + "_shareKcItem");
							CldLog.d(TAG, ckr.errMsg + "_shareKcItem");
							CldOlsErrManager.handleErr(cldKReturn, ckr);

							if (listener != null) {
								listener.onGetResult(ckr.errCode);
							}

						}

						@Override
						public void onErrorResponse(VolleyError error) {
							CldOlsErrManager.handlerException(error, ckr);
							if (listener != null) {
								listener.onGetResult(ckr.errCode);
							}
						}

						@Override
						public void onGetReqKey(String reqKey) {

						}
					});
		}
		
    }
	
	/**
	 * 获取地域限行信息
	 * @param distId 指定的地区ID
	 * @param getLimitListener 信息结果监听
	 */
	public void getDistLimitInfo(int distId,final CldKCommonAPI.ICldKGetDistLimitListener getLimitListener){
		
		// Offline reports 10001 with no limit info.
		if (!CldPhoneNet.isNetConnected()) {
			if(getLimitListener != null){
				getLimitListener.onGetLimitInfo(10001, null);
			}
			return;
		}
		final CldKReturn ckr = new CldKReturn();

		// Sends the district id together with device, user, session and app identifiers; the first
		// and seventh arguments are fixed at 1.
		final CldKReturn cldKReturn = CldSapKCommon.getDistLimitInfo(1, distId,
				CldKDeviceAPI.getDuid(),
				CldKDecoupAPI.getInstance().getKuid(),
				CldKDecoupAPI.getInstance().getSession(),
				CldOlsEnv.getInstance().getBussinessid(), 1,
				CldOlsEnv.getInstance().getApptype(),
				CldOlsEnv.getInstance().getAppver(),
				CldOlsEnv.getInstance().getCid());

		CldHttpClient.get(cldKReturn.url, ProtGetLimitInfo.class,
				new CldResponse.ICldResponse<ProtGetLimitInfo>() {
					@Override
					public void onResponse(ProtGetLimitInfo response) {
						ProtGetLimitInfo prot = response;

						CldSapParser.parseObject(prot, ProtGetLimitInfo.class, ckr);
						if(prot != null){
			
				            CldLog.d(TAG, ckr.errCode + "_getDistLimitInfo");
				            CldLog.d(TAG, ckr.errMsg + "_getDistLimitInfo");

							CldOlsErrManager.handleErr(cldKReturn, ckr);

							// Only the first element of data is converted. A null list, an empty
							// list or a null first element is treated as a parse failure.
							if (prot.data != null && prot.data.size() > 0
									&& prot.data.get(0) != null) {
								CldLimitInfo limitInfo = new CldLimitInfo();
								prot.data.get(0).protparse(limitInfo);

								if (getLimitListener != null) {
									getLimitListener.onGetLimitInfo(ckr.errCode, limitInfo);
								}
								
							} else {
								if(getLimitListener != null){
									// The 10004 code and message are written to ckr only when a
									// listener exists; with no listener ckr keeps the parser's
									// values.
									ckr.errCode = 10004;
									ckr.errMsg = "解析错误";
									getLimitListener.onGetLimitInfo(ckr.errCode, null);
								}
								
							}
						
						}else{
							// Null response: the listener receives the parser's code and no info.
							if(getLimitListener != null){
								getLimitListener.onGetLimitInfo(ckr.errCode, null);
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						CldOlsErrManager.handlerException(error, ckr);
						 if(getLimitListener != null){
							 getLimitListener.onGetLimitInfo(ckr.errCode, null);
						 }
						 
						 
					}

					@Override
					public void onGetReqKey(String reqKey) {

					}
				});
	}
	
	/**
	 * Looks up gas data around a coordinate pair and returns the raw bean along with the code.
	 */
	public void getCZBGas(double lat,double lon,final CldKCommonAPI.ICldCheckCZBGasNumListener checkCZBListener){
		if (!CldPhoneNet.isNetConnected()) {
			if(checkCZBListener != null){
				checkCZBListener.onRetrun(10001, null);
			}
			return;
		}

		// Rejected only when both values are negative, so lat=-1, lon=120 proceeds, while lat=-1,
		// lon=-1 returns 10100.
		if (lat < 0 && lon < 0) {
			if(checkCZBListener != null){
				checkCZBListener.onRetrun(10100, null);
			}
			
			return;
		}
		final CldKReturn ckr = new CldKReturn();
		
		final CldKReturn cldKReturn = CldSapKCommon.checkCZBGas(lat, lon);

		CldHttpClient.get(cldKReturn.url, CldCZBGasBean.class, new CldResponse.ICldResponse<CldCZBGasBean>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CldOlsErrManager.handlerException(error, ckr);
						
						if(checkCZBListener != null){
							checkCZBListener.onRetrun(ckr.errCode, null);
						}
						 

					}

					@Override
					public void onResponse(CldCZBGasBean response) {
						CldCZBGasBean prot = response;

						// No error-manager step here; the bean is passed to the listener as
						// received, together with ckr.errCode, whatever that code is.
						CldSapParser.parseObject(prot, CldCZBGasBean.class, ckr);
						
			            CldLog.d(TAG, ckr.errCode + "_getDistLimitInfo");
			            CldLog.d(TAG, ckr.errMsg + "_getDistLimitInfo");

						
						 if(checkCZBListener != null){
							 checkCZBListener.onRetrun(ckr.errCode, prot);
						 }
						 

					}

		            @Override
		            public void onGetReqKey(String reqKey) {
		            }
		 });
	
	}
	
	
	
	/**
	 * 检测导航外设升级
	 * 
	 * @param param
	 *            升级检测参数，sn、ver 必填
	 * @param checkKpndUpdateListener
	 *            结果回调
	 */
	public void checkKpndUpdate(CldKpndCheckUpParam param, final CldKCommonAPI.ICldKCheckKpndUpdateListener checkKpndUpdateListener) {
		
		// Uses the non-province URL builder.
		checkKpndUpdate(param, false, checkKpndUpdateListener);
		
	}
	
	/**
	 * 检测导航外设升级，使用省级区域码
	 * 
	 * @param param
	 *            升级检测参数，sn、ver 必填
	 * @param checkKpndUpdateListener
	 *            结果回调
	 */
	public void checkKpndUpdateByProvince(CldKpndCheckUpParam param, final CldKCommonAPI.ICldKCheckKpndUpdateListener checkKpndUpdateListener) {
		// Same checks and response handling; only the URL builder differs.
		checkKpndUpdate(param, true, checkKpndUpdateListener);
		
	}
	
	/**
	 * Offline gives 10001, and a null param or an empty sn or ver gives 10100, each with an empty
	 * message and null info.
	 */
	private void checkKpndUpdate(CldKpndCheckUpParam param, boolean byProvince, final CldKCommonAPI.ICldKCheckKpndUpdateListener checkKpndUpdateListener) {
		
		if (!CldPhoneNet.isNetConnected()) {
			if(checkKpndUpdateListener != null){
				checkKpndUpdateListener.onGetResult(10001, "", null);
			}
			
			return;
		}
		
		if(null == param || TextUtils.isEmpty(param.sn) || TextUtils.isEmpty(param.ver)){
			if(null != checkKpndUpdateListener)
				checkKpndUpdateListener.onGetResult(10100, "", null);
			return;
		}
		
		final CldKReturn ckr = new CldKReturn();
		
		// Both builders take the same nine fields; byProvince only chooses which server URL is
		// built.
		final CldKReturn cldKReturn = byProvince ? CldSapKCommon.checkKpndUpdateByProvince(param.sn, param.ver, param.ano,
				param.safecode, param.bluetooth, param.wifi, param.iccid,
				param.spno,param.camerano) : CldSapKCommon.checkKpndUpdate(param.sn, param.ver, param.ano,
						param.safecode, param.bluetooth, param.wifi, param.iccid,
						param.spno,param.camerano);
		
		// This GET overload yields a JSONObject that is read by hand below instead of through a
		// protocol class, and the success path never calls the error manager.
		CldHttpClient.get(
				cldKReturn.url, new CldResponse.ICldResponse<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 仅在成功解析出升级信息时才返回服务器的错误码
						int errorCode = 10005;
						// Outcomes: errcode 0 with data "{...}" that Gson accepts gives (0,
						// errmsg, info). Missing or non-object data keeps 10005. A null response
						// gives -1.
						String errorMsg = "";
						CldKpndUpdateInfo info = null;
						if(null != response){
							int respCode = -1;
							try {
								// A missing errcode becomes 10004, which is reported only if the
								// data still parses into an update info.
								if (response.has("errcode")) {
									respCode = response.getInt("errcode");
								}else {
									respCode = 10004;
								}
								if (response.has("errmsg")) {
									errorMsg = response.getString("errmsg");
								}
								
					            CldLog.d(TAG, respCode+ "_checkKpndUpdate");
					            CldLog.d(TAG, errorMsg+ "_checkKpndUpdate");
								
								if (response.has("data")) {
									String datastr = response.getString("data");
									// Data must be a non-empty string starting with "{"; a Gson
									// failure is swallowed, leaving 10005 and null info.
									if (!TextUtils.isEmpty(datastr)&& datastr.startsWith("{")) {
										try {
											info = new Gson().fromJson(datastr,
													CldKpndUpdateInfo.class);
											errorCode = respCode;
										} catch (Exception e) {
										}
									}
								}
							} catch (JSONException e) {
								// If getInt or getString throws, respCode is whatever was set
								// before the throw: -1 when errcode itself was unreadable, or the
								// read errcode when errmsg or data failed.
								errorCode = respCode;
								e.printStackTrace();
							}	
						} else {
							errorCode = -1;
						}

						if (null != checkKpndUpdateListener)
							checkKpndUpdateListener.onGetResult(errorCode,
									errorMsg, info);
						
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures report the error manager's code with an empty message.
						CldOlsErrManager.handlerException(error, ckr);
						
						if(checkKpndUpdateListener != null){
							checkKpndUpdateListener.onGetResult(ckr.errCode, "", null);
						}
						 

					}

					@Override
					public void onGetReqKey(String reqKey) {

					}
				});
	}
	
	/**
	 * 提交导航外设升级结果
	 * 
	 * @param param
	 *            升级结果参数，sn、ver、message 必填
	 * @param noticeKpndUpdateListener
	 *            结果监听
	 */
	public void noticeKpndUpdateResult(CldKpndNoticeUpParam param, final ICldResultListener noticeKpndUpdateListener) {
		// Offline gives 10001, and a null param or an empty sn, ver or message gives 10100.
		if (!CldPhoneNet.isNetConnected()) {
			if(null != noticeKpndUpdateListener){
				noticeKpndUpdateListener.onGetResult(10001);
			}
			
			return;
		}
		if(null == param || TextUtils.isEmpty(param.sn) || TextUtils.isEmpty(param.ver) || TextUtils.isEmpty(param.message)){
			if(null != noticeKpndUpdateListener){
				noticeKpndUpdateListener.onGetResult(10100);
			}
			
			return;
		}
		
		final CldKReturn ckr = new CldKReturn();
		
		final CldKReturn cldKReturn = CldSapKCommon.noticeKpndUpdateResult(param.sn, param.ver,
				param.ano, param.state, param.message, param.bluetooth,
				param.wifi, param.iccid);
		
		
		 CldHttpClient.get(cldKReturn.url, ProtBase.class, new CldResponse.ICldResponse<ProtBase>(){

			@Override
			public void onResponse(ProtBase response) {
				ProtBase prot =response;
		        CldSapParser.parseObject(prot, ProtBase.class, ckr);
		        
		        CldOlsErrManager.handleErr(cldKReturn, ckr);
		        
		    	if(prot != null){
		    		int errorcode = -1;
		    		// Server success code 1 is mapped to 0 and every other code to -1, so the
		    		// listener sees 0, -1, 10004 for a null response, or a network code.
		    		if(ckr.errCode == 1){
		    			errorcode = 0;
		    		}
		            CldLog.d(TAG, errorcode+ "_noticeUpdateResult");
		            CldLog.d(TAG, ckr.errMsg+ "_noticeUpdateResult");
					
		    		if(noticeKpndUpdateListener != null){
		    			noticeKpndUpdateListener.onGetResult(errorcode);
		    		}
		    	}else{
		    		if(noticeKpndUpdateListener != null){
		    			noticeKpndUpdateListener.onGetResult(10004);
		    		}
		    	}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				 CldOlsErrManager.handlerException(error, ckr);
				 if(noticeKpndUpdateListener != null){
					 noticeKpndUpdateListener.onGetResult(ckr.errCode);
				 }
				 
			}
			
			@Override
			public void onGetReqKey(String reqKey) {
			}
		 });
		
	}
	
	/**
	 * 导航外设验证正品请求
	 * @param param 验证参数，sn、ver、ano 必填
	 * @param checkKpndGenuineListener 验证正品结果监听
	 */
	public void checkKpndGenuine(CldKpndCheckGenuineParm param, final CldKCommonAPI.ICldKCheckKpndGenuineListener checkKpndGenuineListener) {
		
		// Offline gives 10001 and missing sn, ver or ano gives 10100, both with false.
		if (!CldPhoneNet.isNetConnected()) {
			if(checkKpndGenuineListener != null){
				checkKpndGenuineListener.onGetResult(10001, false);
			}
			
			return;
		}
		if(null == param || TextUtils.isEmpty(param.sn) || TextUtils.isEmpty(param.ver) || TextUtils.isEmpty(param.ano)){
			if(null != checkKpndGenuineListener){
				checkKpndGenuineListener.onGetResult(10100, false);
			}
			
			return;
		}
		
		final CldKReturn ckr = new CldKReturn();
		
		final CldKReturn cldKReturn = CldSapKCommon.checkKpndGenuine(param.sn, param.ver,
				param.ano, param.safecode);
		
		 CldHttpClient.get(cldKReturn.url, ProtCheckKpndGenuine.class, new CldResponse.ICldResponse<ProtCheckKpndGenuine>(){
			
			@Override
			public void onResponse(ProtCheckKpndGenuine response) {
				ProtCheckKpndGenuine prot =response;
		        CldSapParser.parseObject(prot, ProtCheckKpndGenuine.class, ckr);
		        
		        CldOlsErrManager.handleErr(cldKReturn, ckr);
		        
		    	if(prot != null){
		    		int errorcode = -1;
		    		boolean isValid = false;
		    		
		    		// Validity is read only on success: errCode 1 with isvalid 1 gives (0, true),
		    		// errCode 1 with isvalid 0 gives (0, false), and any other code gives (-1,
		    		// false).
		    		if(ckr.errCode == 1){
		    			errorcode = 0;
		    			isValid = prot.isvalid == 1;
		    		}
		            CldLog.d(TAG, errorcode+ "_checkGenuine");
		            CldLog.d(TAG, ckr.errMsg+ "_checkGenuine");
		            
		    		if(checkKpndGenuineListener != null){
		    			checkKpndGenuineListener.onGetResult(errorcode, isValid);
		    		}
		    		
		    	}else{
		    		if(checkKpndGenuineListener != null){
		    			checkKpndGenuineListener.onGetResult(10004, false);
		    		}
		    		
		    	}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				 CldOlsErrManager.handlerException(error, ckr);
				 if(checkKpndGenuineListener != null){
					 checkKpndGenuineListener.onGetResult(ckr.errCode, false);
				 }
				 
			}
			@Override
			public void onGetReqKey(String reqKey) {
			}
		 });
	}
	
	/**
	 * 获取FF激活码.
	 * 
	 * @param duid 设备码
	 * @param security 加密码
	 * @param listener   结果回调
	 */
	public void getFFActiveCode(final String duid,final String security,
			final CldKCommonAPI.ICldGetFFActiveCodeListener listener) {

		// Offline gives 10001, and an empty duid or security gives 10100, both with empty message
		// and code.
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onGetActiveCode(
						10001, "", "");
			}

			return;
		}
		
		if (TextUtils.isEmpty(security)|| TextUtils.isEmpty(duid)) {
			if (listener != null) {
				listener.onGetActiveCode(10100, "", "");
			}

			return;
		}
		
		// Zero-padded to six digits from nextInt(999999), which yields 0 to 999998; for example,
		// 42 becomes "000042", and the result is sent with the request.
		String code9 = String.format("%06d", new Random().nextInt(999999));

		final CldKReturn ckr = new CldKReturn();

		final CldKReturn cldKReturn = CldSapKCommon.getFFActiveCode(
				duid, security, code9);

		CldHttpClient.get(cldKReturn.url, ProtFFActiveCode.class,
				new CldResponse.ICldResponse<ProtFFActiveCode>() {
					@Override
					public void onResponse(ProtFFActiveCode response) {
						ProtFFActiveCode prot = response;

						// No parser step fills ckr here; every decision below reads prot's own
						// errorcode, errormsg, key and data.
						CldOlsErrManager.handleErr(cldKReturn, ckr);

						if (prot != null) {
							
							CldLog.d(TAG,prot.errorcode+"_getFFActiveCode");
							CldLog.d(TAG, prot.errormsg+"_getFFActiveCode");
							
							// Decoding requires errorcode 1 and both key and data non-empty; data
							// is concatenated with key before decodeKey.
							if (prot.errorcode == 1 && !TextUtils.isEmpty(prot.key) 
									&& !TextUtils.isEmpty(prot.data)) {

								String code = CldPubFuction.decodeKey(prot.data + prot.key);
								
								if (listener != null){
									// An empty decode result still reports errorcode 1, but with
									// the server message and an empty code.
									if(!TextUtils.isEmpty(code)){
										listener.onGetActiveCode(prot.errorcode, "成功", code);
										
									}else{
										listener.onGetActiveCode(prot.errorcode, prot.errormsg, "");
									}
									
								}
								

							} else {
								
								if(listener != null){
									listener.onGetActiveCode(prot.errorcode, prot.errormsg, "");
								}
							}
						} else {
							if(listener != null){
								listener.onGetActiveCode(
										10004, "", "");
							}
						}
					}

					@Override
                    public void onGetReqKey(String reqKey) {
                	
                    }
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failure: the code comes from the error manager, and the message
						// and code are empty.
						CldOlsErrManager.handlerException(error, ckr);
						if (listener != null) {
							listener.onGetActiveCode(ckr.errCode, "", "");
						}
					}

					
				});
	}
	
	/**
	 * Session的刷新回调
	 */
	private ISessionListener mSessionListener;

	/**
	 * 设置Session刷新回调监听器
	 * 
	 * @param listener
	 */
	public void setSessionListener(ISessionListener listener) {
		// Replaces any earlier listener; passing null turns resetSession into a no-op.
		mSessionListener = listener;
	}

	/**
	 * Session下线时直接回调，重新刷新Session
	 * 
	 * @param ckr
	 */
	public void resetSession(CldKReturn ckr) {
		// Without a registered listener the session-expiry result is dropped.
		if (mSessionListener != null) {
			mSessionListener.resetSession(ckr);
		}
	}

	/**
	 * Implemented by the caller that owns the session, so it can refresh the session when handed
	 * the CldKReturn that reported the expiry.
	 */
	public interface ISessionListener {
		/**
		 * Session的刷新回调.
		 * 
		 * @param ckr
		 */
		void resetSession(CldKReturn ckr);
	}

}
