/*
 * Requests public-transport transfer schemes and line details from the online navigation server
 * and passes the results to caller listeners. Each public call starts from getBaseParams, which
 * supplies the device and account identity, and then adds its own query keys. The private get
 * builds a GET url from the navi1 server address plus the endpoint and sends it. Its callback
 * turns either a response or a transport error into an error code and calls an IReply, which takes
 * the list field out of the Prot reply class. The singleton keeps no per-request state.
 */
package com.belbetra.ols.module.bus;

import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldDalKAccount;
import com.belbetra.ols.module.bus.bean.CldPathInfo;
import com.belbetra.ols.module.bus.bean.CldPtsChangeScheme;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.CldShapeCoords;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交规划：换乘方案与线路信息
 */
public class CldKBusPlanAPI {

	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first callers all get the
	 * same object.
	 */
	private static CldKBusPlanAPI instance;

	public static synchronized CldKBusPlanAPI getInstance() {
		if (instance == null) {
			instance = new CldKBusPlanAPI();
		}
		return instance;
	}

	private CldKBusPlanAPI() {
	}

	/**
	 * Receives the error code together with the schemes; result is null when the request failed in
	 * transport and no reply object exists.
	 */
	public interface ICldBusRoutePlanListener {
		void onGetResult(int errCode, List<CldPtsChangeScheme> result);
	}

	public interface ICldPathInfoListener {
		void onGetResult(int errCode, List<CldPathInfo> result);
	}

	/** 规划方式 */
	public static class CldBusPlanType {
		/** 交通工具：0公交+地铁，1不坐地铁 */
		public int planTool = 0;
		/** 偏好：0少换乘，1较快捷，2少步行，3推荐，4地铁优先 */
		public int planFavorite = 0;
		/** 出发时刻，当天的分钟数；-1为不限 */
		public int startTime = -1;
		/** 方案ID；-1为全部 */
		public int planId = -1;
		/** 1返回全部方案 */
		public int planAll = 0;
	}

	/**
	 * get hands this class to the HTTP client and the parser as the expected reply type, and only
	 * schemes is read back from it.
	 */
	public static class ProtBusPlan extends ProtBase {
		public List<CldPtsChangeScheme> schemes;
	}

	public static class ProtPathInfo extends ProtBase {
		public List<CldPathInfo> paths;
	}

	/**
	 * 换乘方案
	 *
	 * @param start 起点，车机坐标
	 * @param dest 终点，车机坐标
	 */
	public void getBusRoutePlan(CldShapeCoords start, CldShapeCoords dest, CldBusPlanType planType,
			final ICldBusRoutePlanListener listener) {
		Map<String, Object> map = getBaseParams();
		// start, dest and planType must be non-null; the two coordinates are sent under ds and de
		// in the form valueOf returns.
		map.put("ds", start.valueOf());
		map.put("de", dest.valueOf());
		// The planType fields are sent as they stand, so a fresh CldBusPlanType (0, 0, -1, -1, 0)
		// asks for bus plus metro, fewest transfers, any start time and every scheme id.
		map.put("p", planType.planTool);
		map.put("pf", planType.planFavorite);
		map.put("id", planType.planId);
		map.put("st", planType.startTime);
		map.put("as", planType.planAll);
		get("pts_plan.ums", map, ProtBusPlan.class, new IReply<ProtBusPlan>() {
			@Override
			public void onReply(int errCode, ProtBusPlan reply) {
				// A null reply means onErrorResponse fired; the listener then gets that error code
				// and a null list.
				listener.onGetResult(errCode, reply == null ? null : reply.schemes);
			}
		});
	}

	/**
	 * 线路信息
	 *
	 * @param transType 交通类型
	 * @param pathId 线路ID
	 * @param sTime 开始时间，当天的分钟数
	 * @param eTime 结束时间，当天的分钟数
	 */
	public void getPathInfo(int transType, long pathId, int sTime, int eTime,
			final ICldPathInfoListener listener) {
		// The same identity keys come first, then the type, the line id and a time window in
		// minutes of the day, e.g. 420 to 600 for 07:00 to 10:00.
		Map<String, Object> map = getBaseParams();
		map.put("t", transType);
		map.put("pid", pathId);
		map.put("st", sTime);
		map.put("et", eTime);
		get("pts_path.ums", map, ProtPathInfo.class, new IReply<ProtPathInfo>() {
			@Override
			public void onReply(int errCode, ProtPathInfo reply) {
				listener.onGetResult(errCode, reply == null ? null : reply.paths);
			}
		});
	}

	/**
	 * Narrows the HTTP callback to a code plus a typed reply, so each public call only has to map
	 * the reply to its list.
	 */
	private interface IReply<T> {
		void onReply(int errCode, T reply);
	}

	/**
	 * Builds the identity part shared by both requests: the device duid, the account kuid, apptype
	 * and prover, read from the env singletons on every call.
	 */
	private Map<String, Object> getBaseParams() {
		// LinkedHashMap iterates in insertion order, so the identity keys come before the request
		// keys.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("userid", CldDalKAccount.getInstance().getKuid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		return map;
	}

	private <T extends ProtBase> void get(String path, Map<String, Object> map, final Class<T> cls,
			final IReply<T> reply) {
		// The url is the navi1 online server address with the endpoint appended, e.g.
		// pts_plan.ums; the returned request is also handed to the error manager later.
		final CldKReturn request = CldOlsNetUtils.getGetParms(map,
				CldDalKConfig.getNaviSvrOnlineNavi1() + path);
		CldHttpClient.get(request.url, cls, new CldResponse.ICldResponse<T>() {
			@Override
			public void onResponse(T response) {
				CldKReturn errRes = new CldKReturn();
				// parseObject records its result in errRes; handleErr then gets the original
				// request together with that result before the caller sees errRes.errCode.
				CldSapParser.parseObject(response, cls, errRes);
				CldOlsErrManager.handleErr(request, errRes);
				// The reply object is passed on even when errCode is non-zero, so callers must
				// check the code before trusting the list.
				reply.onReply(errRes.errCode, response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldKReturn errRes = new CldKReturn();
				// A transport failure yields no reply object; handlerException fills errRes from
				// the error, and the caller gets that code with null.
				CldOlsErrManager.handlerException(error, errRes);
				reply.onReply(errRes.errCode, null);
			}

			@Override
			public void onGetReqKey(String key) {
			}
		});
	}
}
