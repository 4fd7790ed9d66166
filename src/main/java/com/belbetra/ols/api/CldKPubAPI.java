/*
 * Bridges older callers to newer modules: map error reports and device data are posted directly
 * with CldHttpClient using a locally built common map, while traffic events, shares and feedback
 * are copied into the newer modules' beans and handed to CldKScatAPI, CldKCommonAPI and
 * CldKFeedBackAPI. Results reach the caller as a single error code through ICldResultListener,
 * which may be null. getUserKbeans only refreshes the account profile and reports nothing itself.
 */
package com.belbetra.ols.api;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.bll.CldBllKPub;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;
import com.belbetra.ols.sap.bean.CldSapKPubParm;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The older layer's public services, over the public, scat and account modules. */
public class CldKPubAPI {
	private static CldKPubAPI instance;

	private CldKPubAPI() {
	}

	public static synchronized CldKPubAPI getInstance() {
		if (instance == null) {
			instance = new CldKPubAPI();
		}
		return instance;
	}

	/** 用户K豆: refreshed with the user's profile. */
	public void getUserKbeans() {
		// The profile request is made without a listener, so this call gives its caller no result.
		CldKAccountAPI.getInstance().requestUserInfo(null);
	}

	/** 上报设备信息 (before the companion service is used). */
	public void uploadData() {
		Map<String, Object> map = pubMap();
		map.put("model", CldPhoneManager.getPhoneModel());
		map.put("osver", CldPhoneManager.getOSVersion());
		map.put("ostype", CldOlsEnv.getInstance().getOsType());
		map.put("screen_w", CldPhoneManager.getScreenWidth());
		map.put("screen_h", CldPhoneManager.getScreenHeight());
		map.put("imei", CldPhoneManager.getImei());
		// Posted with a null listener, so the outcome only passes through CldOlsErrManager.
		post(CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrPub() + "upload_data.php",
				CldBllKPub.getKeyCode()), null);
	}

	/** 地图报错 */
	public void reportMapErr(CldSapKPubParm.CldMapErrParm parm, ICldResultListener listener) {
		Map<String, Object> map = pubMap();
		map.put("regioncode", parm.regioncode);
		map.put("type", parm.type);
		map.put("x", parm.x);
		map.put("y", parm.y);
		map.put("error", parm.error);
		post(CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrPub() + "report_map_err.php",
				CldBllKPub.getKeyCode()), listener);
	}

	/** 路况事件上报 */
	public void reportKtmcEvent(CldSapKPubParm.CldEventReportInfor event, final ICldResultListener listener) {
		// Field-by-field copy into the scat module's bean; a field added to either class is
		// dropped unless it is copied here.
		CldEventReportInfor ev = new CldEventReportInfor();
		ev.lRegionCode = event.lRegionCode;
		ev.lX = event.lX;
		ev.lY = event.lY;
		ev.lZ = event.lZ;
		ev.lSpeed = event.lSpeed;
		ev.lSpeedAvg = event.lSpeedAvg;
		ev.lCellId = event.lCellId;
		ev.lRoadUid = event.lRoadUid;
		ev.iDirection = event.iDirection;
		ev.iEventDirect = event.iEventDirect;
		ev.iEventType = event.iEventType;
		ev.iEventSource = event.iEventSource;
		ev.sEventContent = event.sEventContent;
		ev.sRoadDescribe = event.sRoadDescribe;
		ev.photoPath = event.photoPath;
		ev.voicePath = event.voicePath;
		CldKScatAPI.getInstance().reportKtmcEvent(ev, adapt(listener));
	}

	/** 分享条目 to the user kuid. */
	public void shareKCItem(int type, long kuid, List<CldSapKPubParm.CldShareItem> items,
			ICldResultListener listener) {
		List<CldShareItem> lst = new ArrayList<CldShareItem>();
		for (CldSapKPubParm.CldShareItem src : items) {
			CldShareItem item = new CldShareItem();
			item.name = src.name;
			item.type = src.type;
			item.x = src.x;
			item.y = src.y;
			lst.add(item);
		}
		// The module call gets null in its third position; the converted items carry only name,
		// type and coordinates.
		CldKCommonAPI.getInstance().shareKCItem(type, kuid, null, lst, adapt(listener));
	}

	/**
	 * Wraps the caller's listener so a null one is tolerated; the module always receives a
	 * non-null listener.
	 */
	private static com.belbetra.ols.tools.model.ICldResultListener adapt(final ICldResultListener listener) {
		return new com.belbetra.ols.tools.model.ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onGetResult(errCode);
				}
			}
		};
	}

	/**
	 * Built locally rather than from CldBllKMessage, with apiver fixed at 1 and the device and
	 * account ids read at call time.
	 */
	private static Map<String, Object> pubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", 1);
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("kuid", CldKAccountAPI.getInstance().getKuid());
		return map;
	}

	private static void post(final CldKReturn request, final ICldResultListener listener) {
		// One holder per request, filled by either the parse path or the error path before the
		// listener reads errCode.
		final CldKReturn errRes = new CldKReturn();
		CldHttpClient.post(request.url, request.jsonPost, ProtBase.class, new CldResponse.ICldResponse<ProtBase>() {
			@Override
			public void onResponse(ProtBase prot) {
				CldSapParser.parseObject(prot, ProtBase.class, errRes);
				// Error handling runs before the listener, so its effects come before the caller's
				// callback.
				CldOlsErrManager.handleErr(request, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures are also turned into a code in errRes, so the listener gets a
				// code on the success and failure paths alike.
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		});
	}

	/**
	 * 意见反馈, sent as an application feedback: the checked boxes go along as the selected items
	 * "opt1".."opt5".
	 */
	public void userFeedBack(CldSapKPubParm.CldFeedBackParm parm, final ICldResultListener listener) {
		CldKFeedBackAPI.CldFeedBackParam param = new CldKFeedBackAPI.CldFeedBackParam();
		param.type = CldKFeedBackAPI.CldFeedBackType.APP_FEEDBACK;
		if (parm != null) {
			param.description = parm.tickling;
			// A null contact is sent as ""; with a null parm only the feedback type is set.
			param.contact = parm.contact != null ? parm.contact : "";
			int[] opts = { parm.opt1, parm.opt2, parm.opt3, parm.opt4, parm.opt5 };
			for (int i = 0; i < opts.length; i++) {
				// Only the value 1 selects a box, e.g. opt2 = 1 and opt5 = 1 add "opt2" and
				// "opt5"; any other value is skipped.
				if (opts[i] == 1) {
					param.userSelectItem.add("opt" + (i + 1));
				}
			}
		}
		CldKFeedBackAPI.getInstance().userFeedBack(param, new CldKFeedBackAPI.ICldFeedBackListener() {
			@Override
			public void onFeedBackResult(int result) {
				if (listener != null) {
					// The feedback result code is passed through unchanged.
					listener.onGetResult(result);
				}
			}
		});
	}

	public interface ICldResultListener {
		void onGetResult(int errCode);
	}
}
