/*
 * Sends enterprise delivery requests and stores selected replies in the CldDalKDelivery singleton.
 * The generic request chooses POST or GET and parses the reply into a Prot class. It turns both
 * success and transport failure into an error code plus an optional reply object. The other
 * methods build a request through CldSapKDelivery, send it, copy the data into the shared store on
 * success, and then notify their listener. requestCorpRoutePlan is the exception: it posts on the
 * calling thread and returns its result directly.
 */
package com.belbetra.ols.module.delivery;

import android.util.Base64;

import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldCorpRouteInfo;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimit;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpRoutePlanResult;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpWarning;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliGroup;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldElectfence;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldMonitorAuth;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;
import java.util.Map;

/**
 * Sends the enterprise requests and keeps their results in CldDalKDelivery.
 */
public class CldBllKDelivery {

	/**
	 * Log tag used when reporting the login auth result.
	 */
	private static final String TAG = "ols_delivery";
	private static CldBllKDelivery instance;

	public static synchronized CldBllKDelivery getInstance() {
		if (instance == null) {
			instance = new CldBllKDelivery();
		}
		return instance;
	}

	private CldBllKDelivery() {
	}

	public static class ProtAuth extends ProtBase {
		/** 0为企业司机 */
		public int authtype;
	}

	public static class ProtGroups extends ProtBase {
		public List<CldDeliGroup> data;
	}

	public static class ProtMonitorAuths extends ProtBase {
		public List<CldMonitorAuth> data;
	}

	public static class ProtElectfence extends ProtBase {
		public List<CldElectfence> data;
	}

	/**
	 * One reply carries both limits and warnings; total is passed to the listener separately as
	 * limitCount.
	 */
	public static class ProtCorpLimit extends ProtBase {
		public List<CldDeliCorpLimit> limits;
		public int total;
		public List<CldDeliCorpWarning> warnings;
		public int isroute;
	}

	public static class ProtRoutePlan extends ProtBase {
		public int isroute;
		public int routeid;
		public int naviid;
		/** 路线包，base64 */
		public String rpdata;
	}

	/** Reply of a request with its result code. */
	public interface IReply<T> {
		void onReply(int errCode, T reply);
	}

	/** Sends the request, reads the reply as cls and hands its code (or the transport error). */
	public <T extends ProtBase> void request(final CldKReturn request, boolean isPost, final Class<T> cls,
			final IReply<T> reply) {
		// One callback serves both transports, so GET and POST replies are parsed and reported the
		// same way.
		CldResponse.ICldResponse<T> response = new CldResponse.ICldResponse<T>() {
			@Override
			public void onResponse(T result) {
				CldKReturn errRes = new CldKReturn();
				// parseObject records its result in errRes, and handleErr gets the original
				// request with it; the reply object is still passed on when the code is non-zero.
				CldSapParser.parseObject(result, cls, errRes);
				CldOlsErrManager.handleErr(request, errRes);
				reply.onReply(errRes.errCode, result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldKReturn errRes = new CldKReturn();
				CldOlsErrManager.handlerException(error, errRes);
				// A transport error has no reply object, so callers receive null and must check
				// for it before reading fields.
				reply.onReply(errRes.errCode, null);
			}

			@Override
			public void onGetReqKey(String key) {
			}
		};
		if (isPost) {
			// POST sends request.jsonPost as the body, while GET passes only request.url, so GET
			// parameters must already be in the url.
			CldHttpClient.post(request.url, request.jsonPost, cls, false, response);
		} else {
			CldHttpClient.get(request.url, cls, response);
		}
	}

	/** A request whose reply carries only the result code. */
	public void request(CldKReturn request, final ICldResultListener listener) {
		// Always posts and parses into plain ProtBase, so only the code reaches listener; a null
		// listener is allowed.
		request(request, true, ProtBase.class, new IReply<ProtBase>() {
			@Override
			public void onReply(int errCode, ProtBase reply) {
				if (listener != null) {
					listener.onGetResult(errCode);
				}
			}
		});
	}

	/** 企业身份认证 */
	public void loginAuth(final IReply<ProtAuth> reply) {
		request(CldSapKDelivery.post(CldSapKDelivery.getPubMap(), "login_auth.php"), true, ProtAuth.class,
				new IReply<ProtAuth>() {
					@Override
					public void onReply(int errCode, ProtAuth auth) {
						// The auth flag comes from the code alone. Any non-zero code, including a
						// transport failure, marks the user as not authorised, so dealAfterAuth
						// runs the auth again on the next call.
						CldDalKDelivery.getInstance().setLoginAuth(errCode == 0);
						CldLog.d(TAG, "login auth:" + errCode);
						// The outer reply runs after the store is updated, so it can already read
						// isLoginAuth.
						reply.onReply(errCode, auth);
					}
				});
	}

	/** 我所在的企业车队 */
	public void requestMyGroups(final ICldResultListener listener) {
		request(CldSapKDelivery.get(CldSapKDelivery.getPubMap(), "get_my_groups.php"), false, ProtGroups.class,
				new IReply<ProtGroups>() {
					@Override
					public void onReply(int errCode, ProtGroups groups) {
						// Groups are stored only on success; after a failure the list stored
						// earlier stays.
						if (errCode == 0) {
							CldDalKDelivery.getInstance().setGroups(groups.data);
						}
						// listener must not be null here.
						listener.onGetResult(errCode);
					}
				});
	}

	/** 可上传网点的企业 */
	public void requestAuthStoreList(final ICldResultListener listener) {
		request(CldSapKDelivery.get(CldSapKDelivery.getPubMap(), "get_auth_store_corps.php"), false,
				ProtGroups.class, new IReply<ProtGroups>() {
					@Override
					public void onReply(int errCode, ProtGroups corps) {
						if (errCode == 0) {
							CldDalKDelivery.getInstance().setAuthStoreCorps(corps.data);
						}
						if (listener != null) {
							listener.onGetResult(errCode);
						}
					}
				});
	}

	public void requestMonitorAuthList(final CldKDeliveryAPI.ICldDeliveryMonitorListener listener) {
		request(CldSapKDelivery.get(CldSapKDelivery.getPubMap(), "get_monitor_auths.php"), false,
				ProtMonitorAuths.class, new IReply<ProtMonitorAuths>() {
					@Override
					public void onReply(int errCode, ProtMonitorAuths auths) {
						if (errCode == 0) {
							// On success listener gets the list read back from the store, which
							// setMonitorAuthLst replaced with an empty list if the reply had none;
							// on failure it gets null.
							CldDalKDelivery.getInstance().setMonitorAuthLst(auths.data);
						}
						if (listener != null) {
							listener.onGetResult(errCode,
									errCode == 0 ? CldDalKDelivery.getInstance().getMonitorAuthLst() : null);
						}
					}
				});
	}

	/** 上报新任务的阅读状态并取未读任务数 */
	public void requestTaskUnreadCount(ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		// The pending new tasks go into the request as the live list. They are not removed here;
		// init removes them only after this request succeeds.
		map.put("tasks", CldDalKDelivery.getInstance().getNewTasks());
		// Sent through the code-only request, so no count is read from the reply by this method.
		request(CldSapKDelivery.post(map, "task_unread_count.php"), listener);
	}

	public void requestElectfence(String corpId, final CldKDeliveryAPI.ICldDeliGetElectfenceListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("corpid", corpId);
		request(CldSapKDelivery.get(map, "get_electfence.php"), false, ProtElectfence.class,
				new IReply<ProtElectfence>() {
					@Override
					public void onReply(int errCode, ProtElectfence fences) {
						// Fences are not stored; the list goes straight to listener, or null when
						// the request failed in transport.
						listener.onGetResult(errCode, fences == null ? null : fences.data);
					}
				});
	}

	/** 企业限行与提醒点 */
	public void requestCorpLimit(CldKReturn request, final CldKDeliveryAPI.ICldDeliGetCorpLimitListener listener) {
		// The caller builds the GET request, so this one call serves both the route query and the
		// map-area query.
		request(request, false, ProtCorpLimit.class, new IReply<ProtCorpLimit>() {
			@Override
			public void onReply(int errCode, ProtCorpLimit limit) {
				// With no reply object, listener still gets the code, with null lists and zero for
				// both counts.
				if (limit == null) {
					listener.onGetCorpLimitResult(errCode, null, 0, null, 0);
				} else {
					listener.onGetCorpLimitResult(errCode, limit.limits, limit.total, limit.warnings,
							limit.isroute);
				}
			}
		});
	}

	/**
	 * Blocking: posts the route request (the engine's route url) and returns the route package
	 * with the route info, or null when nothing came back.
	 */
	public CldDeliCorpRoutePlanResult requestCorpRoutePlan(Map<String, Object> map) {
		CldKReturn request = CldSapKDelivery.post(map, "corp_route_plan.php");
		String json = CldHttpClient.post(request.url, request.jsonPost);
		// parseJson is given the request itself, and result.errCode is later read from
		// request.errCode rather than from the plan.
		ProtRoutePlan plan = CldSapParser.parseJson(json, ProtRoutePlan.class, request);
		CldOlsErrManager.handleErr(request, null);
		// With no parsed plan there is no result object at all; callers get null instead of an
		// error code.
		if (plan == null) {
			return null;
		}
		CldDeliCorpRoutePlanResult result = new CldDeliCorpRoutePlanResult();
		result.errCode = request.errCode;
		result.isRoute = plan.isroute;
		// Route info is created only for a non-zero routeid; naviid is copied with it and is
		// dropped otherwise.
		if (plan.routeid != 0) {
			result.routeInfo = new CldCorpRouteInfo();
			result.routeInfo.routeid = plan.routeid;
			result.routeInfo.naviid = plan.naviid;
		}
		if (plan.rpdata != null) {
			// rpdata arrives as base64 text and is decoded to raw bytes; when it is absent, rpData
			// is left unset.
			result.rpData = Base64.decode(plan.rpdata, Base64.DEFAULT);
		}
		return result;
	}
}
