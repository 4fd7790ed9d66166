/*
 * Sends the monitoring-authorization requests to the enterprise server and keeps CldDalKDelivery
 * in step with the results. Each public method builds the common map, adds its own fields and
 * calls send. send checks the network, builds the request, parses the reply and passes the error
 * code to a per-call ICldReply, with the reply only on success. Those callbacks update the auth
 * flag or the stored list, then pass the code to the caller's listener. Error 500 or 501 on any
 * call clears the auth and the list.
 */
package com.belbetra.ols.delivery;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.delivery.CldKDeliveryApi.ICldDeliveryMonitorListener;
import com.belbetra.ols.delivery.CldKDeliveryApi.ICldDeliveryResultListener;
import com.belbetra.ols.delivery.CldKDeliveryParam.CldAuthTimeOut;
import com.belbetra.ols.delivery.CldKDeliveryParam.CldMonitorAuth;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vehicle-monitoring authorization on the enterprise server: the account is authorized there
 * first (loginAuth), then monitors are added, changed, removed and listed. The list is kept in
 * CldDalKDelivery.
 */
public class CldBllKDelivery {
	private static final String TAG = "ols_delivery";
	private static final int APIVER = 1;
	/**
	 * Reported without sending anything when the phone is offline; the reply then gets a null
	 * prot.
	 */
	private static final int ERR_NO_NETWORK = 10001;

	private static CldBllKDelivery instance;

	private CldBllKDelivery() {
	}

	public static synchronized CldBllKDelivery getInstance() {
		if (instance == null) {
			instance = new CldBllKDelivery();
		}
		return instance;
	}

	/** 添加监管的返回 */
	public static class ProtAddMonitor extends ProtBase {
		public String id;
		public long authTime;
	}

	/** 监管列表 */
	public static class ProtMonitorList extends ProtBase {
		public List<CldMonitorAuth> data;
	}

	/**
	 * Internal callback from send. prot is null whenever errCode is not 0.
	 */
	private interface ICldReply<T> {
		void onReply(int errCode, T prot);
	}

	/**
	 * A new map on each call holding the app, device and user fields; callers add their own keys
	 * to it.
	 */
	private static Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("kuid", CldKDecoupAPI.getInstance().getKuid());
		map.put("session", CldKDecoupAPI.getInstance().getSession());
		return map;
	}

	private static String getUrl(String api) {
		return CldDalKConfig.getNaviSvrHyGroup() + api;
	}

	private <T> void send(final boolean isPost, final Map<String, Object> map, final String api,
			final Class<T> cls, final ICldReply<T> reply) {
		// Offline is answered synchronously, on the caller's thread, before any request is built.
		if (!CldPhoneNet.isNetConnected()) {
			reply.onReply(ERR_NO_NETWORK, null);
			return;
		}
		final CldKReturn request = isPost ? CldOlsNetUtils.getPostParms(map, getUrl(api), "")
				: CldOlsNetUtils.getGetParms(map, getUrl(api));
		// Collects this request's error: parseObject fills it from a reply, and handlerException
		// fills it from a transport failure.
		final CldKReturn errRes = new CldKReturn();
		CldResponse.ICldResponse<T> response = new CldResponse.ICldResponse<T>() {
			@Override
			public void onResponse(T prot) {
				CldSapParser.parseObject(prot, cls, errRes);
				CldLog.d(TAG, errRes.errCode + "_" + api);
				CldOlsErrManager.handleErr(request, errRes);
				if (errRes.errCode == 500 || errRes.errCode == 501) {
					// the session changed: the server auth is gone with it
					CldDalKDelivery.getInstance().setLoginAuth(false);
				}
				// Passing the reply only on success lets each ICldReply read prot under errCode 0
				// without a null check.
				reply.onReply(errRes.errCode, errRes.errCode == 0 ? prot : null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure reports the code from the exception and leaves the auth flag
				// untouched.
				CldOlsErrManager.handlerException(error, errRes);
				reply.onReply(errRes.errCode, null);
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		};
		if (isPost) {
			CldHttpClient.post(request.url, request.jsonPost, cls, response);
		} else {
			CldHttpClient.get(request.url, cls, response);
		}
	}

	/**
	 * Every result-only call accepts a null listener.
	 */
	private static void result(ICldDeliveryResultListener listener, int errCode) {
		if (listener != null) {
			listener.onGetResult(errCode);
		}
	}

	/** 企业服务鉴权 */
	public void loginAuth(final ICldDeliveryResultListener listener) {
		send(true, getPubMap(), "monitor_login_auth.php", ProtBase.class,
				new ICldReply<ProtBase>() {
					@Override
					public void onReply(int errCode, ProtBase prot) {
						// Any failure, no network included, marks the account unauthorized, and
						// through setLoginAuth this also empties the list.
						CldDalKDelivery.getInstance().setLoginAuth(errCode == 0);
						result(listener, errCode);
					}
				});
	}

	/** 添加监管 */
	public void addMonitorAuth(final String monitorInfo, final String userInfo,
			final CldAuthTimeOut timeOut, final ICldDeliveryResultListener listener) {
		// A null timeout means permanent, which is sent as 0 seconds.
		final CldAuthTimeOut time = timeOut != null ? timeOut : CldAuthTimeOut.permanent;
		Map<String, Object> map = getPubMap();
		map.put("mobile", monitorInfo);
		map.put("mark", userInfo);
		map.put("timeout", time.getSeconds());
		send(true, map, "monitor_add_auth.php", ProtAddMonitor.class,
				new ICldReply<ProtAddMonitor>() {
					@Override
					public void onReply(int errCode, ProtAddMonitor prot) {
						if (errCode == 0) {
							CldMonitorAuth auth = new CldMonitorAuth();
							auth.id = prot.id;
							auth.mobile = monitorInfo;
							auth.mark = userInfo;
							// Falls back to the server time when the reply has no positive
							// authTime.
							auth.authTime = prot.authTime > 0 ? prot.authTime
									: CldKDeviceAPI.getSvrTime();
							// Example: authTime 1000 with oneday gives 1000 + 86400 = 87400;
							// permanent keeps 0.
							auth.timeOut = time.getSeconds() == 0 ? 0
									: auth.authTime + time.getSeconds();
							// The entry is added locally only on success, so a failed add leaves
							// the list as it was.
							CldDalKDelivery.getInstance().getMonitorAuthLst().add(auth);
						}
						result(listener, errCode);
					}
				});
	}

	/** 删除监管 */
	public void delMonitorAuth(final String monitorId, final ICldDeliveryResultListener listener) {
		Map<String, Object> map = getPubMap();
		map.put("id", monitorId);
		send(true, map, "monitor_del_auth.php", ProtBase.class, new ICldReply<ProtBase>() {
			@Override
			public void onReply(int errCode, ProtBase prot) {
				if (errCode == 0) {
					List<CldMonitorAuth> list = CldDalKDelivery.getInstance().getMonitorAuthLst();
					// A monitor missing from the stored list is not an error; the listener still
					// gets 0.
					CldMonitorAuth auth = find(monitorId);
					if (auth != null) {
						list.remove(auth);
					}
				}
				result(listener, errCode);
			}
		});
	}

	/** 修改监管时长，从现在算起 */
	public void reviseMonitorAuthTimeOut(final String monitorId, final CldAuthTimeOut timeOut,
			final ICldDeliveryResultListener listener) {
		final CldAuthTimeOut time = timeOut != null ? timeOut : CldAuthTimeOut.permanent;
		Map<String, Object> map = getPubMap();
		map.put("id", monitorId);
		map.put("timeout", time.getSeconds());
		send(true, map, "monitor_update_auth.php", ProtBase.class, new ICldReply<ProtBase>() {
			@Override
			public void onReply(int errCode, ProtBase prot) {
				// Unlike add, the new end is counted from the current server time. Example: server
				// time 5000 with threeday gives 5000 + 259200 = 264200.
				CldMonitorAuth auth = find(monitorId);
				if (errCode == 0 && auth != null) {
					auth.timeOut = time.getSeconds() == 0 ? 0
							: CldKDeviceAPI.getSvrTime() + time.getSeconds();
				}
				result(listener, errCode);
			}
		});
	}

	/** 修改监管备注 */
	public void reviseMonitorAuthMark(final String monitorId, final String userInfo,
			final ICldDeliveryResultListener listener) {
		Map<String, Object> map = getPubMap();
		map.put("id", monitorId);
		map.put("mark", userInfo);
		send(true, map, "monitor_update_auth.php", ProtBase.class, new ICldReply<ProtBase>() {
			@Override
			public void onReply(int errCode, ProtBase prot) {
				// Only the local entry's mark changes; a monitor absent from the list is updated
				// on the server alone.
				CldMonitorAuth auth = find(monitorId);
				if (errCode == 0 && auth != null) {
					auth.mark = userInfo;
				}
				result(listener, errCode);
			}
		});
	}

	/** 获取监管列表 */
	public void getMonitorAuthList(final ICldDeliveryMonitorListener listener) {
		// The only GET here; the other calls all POST.
		send(false, getPubMap(), "monitor_get_auth_list.php", ProtMonitorList.class,
				new ICldReply<ProtMonitorList>() {
					@Override
					public void onReply(int errCode, ProtMonitorList prot) {
						List<CldMonitorAuth> list = null;
						if (errCode == 0) {
							// A successful reply without data stores an empty list, so the
							// listener gets null only on failure.
							list = prot.data != null ? prot.data : new ArrayList<CldMonitorAuth>();
							CldDalKDelivery.getInstance().setMonitorAuthLst(list);
						}
						if (listener != null) {
							listener.onGetResult(errCode, list);
						}
					}
				});
	}

	/**
	 * Linear search by id over the list stored at the time of the call; a null id or no match
	 * gives null.
	 */
	private static CldMonitorAuth find(String monitorId) {
		if (monitorId == null) {
			return null;
		}
		for (CldMonitorAuth auth : CldDalKDelivery.getInstance().getMonitorAuthLst()) {
			if (monitorId.equals(auth.id)) {
				return auth;
			}
		}
		return null;
	}
}
