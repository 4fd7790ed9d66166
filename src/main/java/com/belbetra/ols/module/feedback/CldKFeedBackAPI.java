/*
 * Sends user feedback, place marks and merchant claims to the feedback server and hands the parsed
 * replies to listeners. Each public call starts from getPubMap(), adds its own keys and goes
 * through post or get. These build the request under CldDalKConfig.getNaviSvrFeedBack() and send
 * it with CldHttpClient. getResponse turns both a server reply and a network failure into a
 * CldErrCode, passing the reply object only when the code is 0. Mark and claim submissions are
 * checked by isParamValid() in submit, while feedback is checked by the older layer's
 * CldSapFBParam.isValid(); the singleton also keeps the truck values from setTruckParm as
 * fallbacks for feedback that leaves them at 0.
 */
package com.belbetra.ols.module.feedback;

import android.util.Base64;

import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.feedback.bean.CldAddClaimParm;
import com.belbetra.ols.module.feedback.bean.CldAddPoiMarkParm;
import com.belbetra.ols.module.feedback.bean.CldBaseMarkClaimParm;
import com.belbetra.ols.module.feedback.bean.CldMarkClaimBean;
import com.belbetra.ols.module.feedback.bean.CldMarkClaimBeanDetail;
import com.belbetra.ols.module.feedback.bean.CldUpdateClaimParm;
import com.belbetra.ols.module.feedback.bean.CldUpdatePoiMarkParm;
import com.belbetra.ols.module.feedback.parse.ProtGetMarkClaimList;
import com.belbetra.ols.module.feedback.parse.ProtMarkClaimDetail;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldOlsResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsInterfaceManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.CldShapeCoords;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户反馈、地点标注与商户认领
 */
public class CldKFeedBackAPI {

	/** 可取消的请求 */
	private static final int ID_POI_MARK_LIST = 40006;
	/**
	 * Passed as interfaceId so onGetReqKey stores this request's key under the id; requests that
	 * pass 0 keep no key.
	 */
	private static final int ID_CLAIM_LIST = 40007;

	private static CldKFeedBackAPI instance;

	/** 当前货车参数，反馈未带时使用 */
	private float truckHeight;
	private float truckWidth;
	private float truckWeight;

	public static synchronized CldKFeedBackAPI getInstance() {
		if (instance == null) {
			instance = new CldKFeedBackAPI();
		}
		return instance;
	}

	private CldKFeedBackAPI() {
	}

	/**
	 * 反馈内容，字段同较早一层的CldFeedBackParam（type取CldFeedBackType）；货车反馈另带车辆参数，可带图片
	 */
	public static class CldFeedBackParam {
		/**
		 * Left unset, -1 is copied as is into the older layer's parameter, whose isValid() decides
		 * on it.
		 */
		public int type = -1;
		/**
		 * Defaults to the literal text empty, not an empty string.
		 */
		public String description = "empty";
		public String poiid = "";
		public String buslineid = "";
		/**
		 * The lists start empty rather than null, and userFeedBack hands the same list objects to
		 * fbParam instead of copying them.
		 */
		public List<String> buslinename = new ArrayList<String>();
		public List<String> roadid = new ArrayList<String>();
		public String category = "";
		public String name = "";
		public String poiaddr = "";
		public String poitel = "";
		public CldShapeCoords initialpoint;
		public CldShapeCoords userpoint;
		public CldShapeCoords errorpoint;
		public CldShapeCoords startpoint;
		public CldShapeCoords endpoint;
		/**
		 * The only list left null by default; userFeedBack copies it into a new list only when it
		 * is set.
		 */
		public List<CldShapeCoords> lstOfWaypoint;
		public String contact = "";
		public String linkinfo = "";
		public String servicecode = "";
		public String engineversion = "";
		public String dataversion = "";
		public List<String> userSelectItem = new ArrayList<String>();
		/**
		 * 0 means not given; userFeedBack then sends the value stored by setTruckParm.
		 */
		public float truckHeight;
		public float truckWidth;
		public float truckWeight;
		/**
		 * Sent as is, with no fallback.
		 */
		public int trucktype;
		/**
		 * Each non-null image becomes one Base64 string in photos, and null entries are skipped.
		 */
		public byte[][] upLoadImgData;
	}

	public interface ICldFeedBackListener {
		/**
		 * Receives only the numeric code: ERR_PARAM when validation fails before sending,
		 * otherwise the code getResponse derived, 0 on success.
		 */
		void onFeedBackResult(int result);
	}

	public interface ICldGetLstOfMarkClaimListener {
		/** total为记录总数 */
		void onGetResult(CldErrCode errCode, List<CldMarkClaimBean> list, int total);
	}

	public interface ICldGetMarkClaimDetailListener {
		void onGetDetail(CldErrCode errCode, CldMarkClaimBeanDetail detail);
	}

	/** 记下货车参数（高、宽、重） */
	public void setTruckParm(float height, float width, float weight) {
		// Kept on the singleton and read at send time, so each call replaces the fallbacks for
		// every later feedback.
		truckHeight = height;
		truckWidth = width;
		truckWeight = weight;
	}

	/**
	 * 提交反馈。The type, device and user fields are filled as the older layer does
	 * (CldSapFBParam); truck parameters and images are added.
	 */
	public void userFeedBack(CldFeedBackParam param, final ICldFeedBackListener listener) {
		// The feedback is rebuilt in the older layer's parameter type so CldSapFBParam can fill
		// the common fields and validate it.
		com.belbetra.ols.api.CldKFeedBackAPI.CldFeedBackParam fbParam =
				new com.belbetra.ols.api.CldKFeedBackAPI.CldFeedBackParam();
		fbParam.type = param.type;
		fbParam.description = param.description;
		fbParam.poiid = param.poiid;
		fbParam.buslineid = param.buslineid;
		fbParam.buslinename = param.buslinename;
		fbParam.roadid = param.roadid;
		fbParam.category = param.category;
		fbParam.name = param.name;
		fbParam.poiaddr = param.poiaddr;
		fbParam.poitel = param.poitel;
		fbParam.initialpoint = param.initialpoint;
		fbParam.userpoint = param.userpoint;
		fbParam.errorpoint = param.errorpoint;
		fbParam.startpoint = param.startpoint;
		fbParam.endpoint = param.endpoint;
		// Copied into a new list of the older layer's coordinate type; a null list stays unset.
		if (param.lstOfWaypoint != null) {
			fbParam.lstOfWaypoint = new ArrayList<CldSapKRpsParm.CldShapeCoords>(param.lstOfWaypoint);
		}
		fbParam.contact = param.contact;
		fbParam.linkinfo = param.linkinfo;
		fbParam.servicecode = param.servicecode;
		fbParam.engineversion = param.engineversion;
		fbParam.dataversion = param.dataversion;
		fbParam.userSelectItem = param.userSelectItem;
		com.belbetra.ols.api.CldKFeedBackAPI.CldSapFBParam sapParam =
				new com.belbetra.ols.api.CldKFeedBackAPI.CldSapFBParam(fbParam);
		// Invalid feedback is reported with ERR_PARAM and nothing is sent.
		if (!sapParam.isValid()) {
			if (listener != null) {
				listener.onFeedBackResult(CldErrUtil.ERR_PARAM);
			}
			return;
		}
		Map<String, Object> map = getPubMap();
		// The whole CldSapFBParam object goes under one key, next to the truck and photo keys.
		map.put("feedback", sapParam);
		// A nonzero value in the feedback wins; e.g. truckHeight 0 after setTruckParm(4.2f, ...)
		// sends 4.2.
		map.put("truckheight", param.truckHeight != 0 ? param.truckHeight : truckHeight);
		map.put("truckwidth", param.truckWidth != 0 ? param.truckWidth : truckWidth);
		map.put("truckweight", param.truckWeight != 0 ? param.truckWeight : truckWeight);
		map.put("trucktype", param.trucktype);
		// Always present, an empty list when there are no images.
		map.put("photos", toBase64(param.upLoadImgData));
		// Interface id 0, so this request's key is not stored.
		post(map, "feedback.php", ProtBase.class, new IReply<ProtBase>() {
			@Override
			public void onReply(CldErrCode errCode, ProtBase reply) {
				if (listener != null) {
					listener.onFeedBackResult(errCode.errCode);
				}
			}
		}, 0);
	}

	/** 新增地点标注 */
	public void addPoiMark(CldAddPoiMarkParm parm, ICldOlsResultListener listener) {
		Map<String, Object> map = getMarkMap(parm);
		// isMerchant is sent as 1 or 0.
		map.put("isbusiness", parm.isMerchant ? 1 : 0);
		submit(parm, map, "add_poi_mark.php", listener);
	}

	/** 把第三方（TX）地点标注为本方数据 */
	public void addTXPoiMark(CldAddPoiMarkParm parm, ICldOlsResultListener listener) {
		Map<String, Object> map = getMarkMap(parm);
		map.put("isbusiness", parm.isMerchant ? 1 : 0);
		// Same endpoint as addPoiMark; only the source key tells the server the place is taken
		// from the third party.
		map.put("source", "tx");
		submit(parm, map, "add_poi_mark.php", listener);
	}

	public void updatePoiMark(CldUpdatePoiMarkParm parm, ICldOlsResultListener listener) {
		// getUpdateMap adds markid and del_photos to the common mark fields.
		Map<String, Object> map = getUpdateMap(parm);
		map.put("isbusiness", parm.isMerchant ? 1 : 0);
		submit(parm, map, "update_poi_mark.php", listener);
	}

	public void revokePoiMark(String id, ICldOlsResultListener listener) {
		// Revoking bypasses submit, so there is no isParamValid check; only markid is added.
		Map<String, Object> map = getPubMap();
		map.put("markid", id);
		result(map, "revoke_poi_mark.php", listener);
	}

	/** 我的地点标注；pullType与item为分页方式与位置 */
	public void requestPoiMarkList(int pullType, int item, ICldGetLstOfMarkClaimListener listener) {
		requestList("get_poi_mark_list.php", ID_POI_MARK_LIST, pullType, item, listener);
	}

	/** 商户认领 */
	public void addMerchantClaim(CldAddClaimParm parm, ICldOlsResultListener listener) {
		Map<String, Object> map = getMarkMap(parm);
		// The claimed POI goes as poiuid, and claims send no isbusiness key.
		map.put("poiuid", parm.poiID);
		submit(parm, map, "add_claim.php", listener);
	}

	public void updateMerchantClaim(CldUpdateClaimParm parm, ICldOlsResultListener listener) {
		// Unlike updatePoiMark, no isbusiness key is sent.
		submit(parm, getUpdateMap(parm), "update_claim.php", listener);
	}

	public void revokeMerchantClaim(String id, ICldOlsResultListener listener) {
		Map<String, Object> map = getPubMap();
		map.put("markid", id);
		result(map, "revoke_claim.php", listener);
	}

	public void requestMerchantClaimList(int pullType, int item, ICldGetLstOfMarkClaimListener listener) {
		requestList("get_claim_list.php", ID_CLAIM_LIST, pullType, item, listener);
	}

	/** 标注或认领详情 */
	public void requestMerchantClaimDetail(String id, final ICldGetMarkClaimDetailListener listener) {
		Map<String, Object> map = getPubMap();
		// Marks and claims share this detail endpoint, keyed by markid.
		map.put("markid", id);
		get(map, "get_claim_detail.php", ProtMarkClaimDetail.class, new IReply<ProtMarkClaimDetail>() {
			@Override
			public void onReply(CldErrCode errCode, ProtMarkClaimDetail reply) {
				// Any error gives a null reply and so a null detail; this listener is called
				// without a null check.
				listener.onGetDetail(errCode, reply == null ? null : reply.protParse());
			}
		}, 0);
	}

	/**
	 * errCode is always given, and reply is null whenever the code is nonzero.
	 */
	private interface IReply<T> {
		void onReply(CldErrCode errCode, T reply);
	}

	/**
	 * Shared by both list requests: adds the paging keys, sends a GET, and reports the list with
	 * its total, or null and 0 when no reply object came back.
	 */
	private void requestList(String api, int interfaceId, int pullType, int item,
			final ICldGetLstOfMarkClaimListener listener) {
		Map<String, Object> map = getPubMap();
		map.put("pulltype", pullType);
		map.put("item", item);
		get(map, api, ProtGetMarkClaimList.class, new IReply<ProtGetMarkClaimList>() {
			@Override
			public void onReply(CldErrCode errCode, ProtGetMarkClaimList reply) {
				if (reply == null) {
					listener.onGetResult(errCode, null, 0);
				} else {
					listener.onGetResult(errCode, reply.protParse(), reply.total);
				}
			}
		}, interfaceId);
	}

	/** Checks the mark or claim before sending it. */
	private void submit(CldBaseMarkClaimParm parm, Map<String, Object> map, String api,
			ICldOlsResultListener listener) {
		// A failed check calls the listener directly with ERR_PARAM; unlike in result, this
		// listener is not null-checked.
		if (!parm.isParamValid()) {
			CldErrCode errCode = new CldErrCode();
			errCode.errCode = CldErrUtil.ERR_PARAM;
			listener.onGetResult(errCode);
			return;
		}
		result(map, api, listener);
	}

	/**
	 * Posts a change whose reply body is ignored; only the error code reaches the listener.
	 */
	private void result(Map<String, Object> map, String api, final ICldOlsResultListener listener) {
		post(map, api, ProtBase.class, new IReply<ProtBase>() {
			@Override
			public void onReply(CldErrCode errCode, ProtBase reply) {
				if (listener != null) {
					listener.onGetResult(errCode);
				}
			}
		}, 0);
	}

	/** 标注、认领的共同字段 */
	private Map<String, Object> getMarkMap(CldBaseMarkClaimParm parm) {
		Map<String, Object> map = getPubMap();
		map.put("submittype", parm.submitType);
		map.put("mark_name", parm.name);
		map.put("mark_adr", parm.address);
		// errorpoint must be set, because its coordinates are read here, before submit runs
		// isParamValid().
		map.put("rpx", parm.errorpoint.getX());
		map.put("rpy", parm.errorpoint.getY());
		map.put("sel_cat", parm.fType);
		map.put("sel_subcat", parm.sType);
		map.put("business_hours_start", parm.sTime);
		map.put("business_hours_end", parm.eTime);
		map.put("mark_phone", parm.tel);
		map.put("description", parm.description);
		map.put("contact_man", parm.contact);
		map.put("contact", parm.linkinfo);
		map.put("photos", toBase64(parm.upLoadImgData));
		// The licence image is added only when given, as one Base64 string without line breaks.
		if (parm.merchantImgData != null) {
			map.put("licence", Base64.encodeToString(parm.merchantImgData, Base64.NO_WRAP));
		}
		// Flattens the map into key:value pairs joined by |; e.g. {a=1, b=2} gives a:1|b:2, in the
		// map's iteration order, with keys and values written as they are.
		if (parm.extendMap != null) {
			StringBuilder extend = new StringBuilder();
			for (Map.Entry<String, String> e : parm.extendMap.entrySet()) {
				// The separator goes before every pair except the first.
				if (extend.length() > 0) {
					extend.append('|');
				}
				extend.append(e.getKey()).append(':').append(e.getValue());
			}
			map.put("extend", extend.toString());
		}
		return map;
	}

	private Map<String, Object> getUpdateMap(CldUpdateClaimParm parm) {
		// Builds the full mark map first, so an update resends every common field plus the id and
		// the image URLs to delete.
		Map<String, Object> map = getMarkMap(parm);
		map.put("markid", parm.id);
		map.put("del_photos", parm.lstOfDelImgUrl);
		return map;
	}

	/**
	 * Returns an empty list rather than null; e.g. three images with one null give two NO_WRAP
	 * Base64 strings.
	 */
	private static List<String> toBase64(byte[][] images) {
		List<String> list = new ArrayList<String>();
		if (images != null) {
			for (byte[] image : images) {
				if (image != null) {
					list.add(Base64.encodeToString(image, Base64.NO_WRAP));
				}
			}
		}
		return list;
	}

	/**
	 * Same keys as the delivery module's public map except apiver, which is not sent here.
	 */
	private Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("kuid", CldKDecoupAPI.getInstance().getKuid());
		map.put("session", CldKDecoupAPI.getInstance().getSession());
		return map;
	}

	private <T extends ProtBase> void post(Map<String, Object> map, String api, Class<T> cls, IReply<T> reply,
			int interfaceId) {
		// Api paths are joined to the feedback server root, not the delivery one.
		CldKReturn request = CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrFeedBack() + api, "");
		CldHttpClient.post(request.url, request.jsonPost, cls, false, getResponse(request, cls, reply, interfaceId));
	}

	private <T extends ProtBase> void get(Map<String, Object> map, String api, Class<T> cls, IReply<T> reply,
			int interfaceId) {
		CldKReturn request = CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrFeedBack() + api);
		CldHttpClient.get(request.url, cls, getResponse(request, cls, reply, interfaceId));
	}

	private <T extends ProtBase> CldResponse.ICldResponse<T> getResponse(final CldKReturn request,
			final Class<T> cls, final IReply<T> reply, final int interfaceId) {
		return new CldResponse.ICldResponse<T>() {
			@Override
			public void onResponse(T result) {
				// A fresh errRes goes through parseObject and then CldOlsErrManager.handleErr, and
				// its errCode decides whether the caller gets the reply.
				CldKReturn errRes = new CldKReturn();
				CldSapParser.parseObject(result, cls, errRes);
				CldOlsErrManager.handleErr(request, errRes);
				reply.onReply(toErrCode(errRes), errRes.errCode == 0 ? result : null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldKReturn errRes = new CldKReturn();
				// Network failures end in onReply too, with a null reply, so callers see transport
				// errors through the same CldErrCode path.
				CldOlsErrManager.handlerException(error, errRes);
				reply.onReply(toErrCode(errRes), null);
			}

			@Override
			public void onGetReqKey(String key) {
				// Interface id 0 means the key is not stored; only the two list requests pass
				// their own ids.
				if (interfaceId != 0) {
					CldOlsInterfaceManager.getInstance().setReqKey(interfaceId, key);
				}
			}
		};
	}

	/**
	 * Copies code and message into the type the listeners receive.
	 */
	private static CldErrCode toErrCode(CldKReturn errRes) {
		CldErrCode errCode = new CldErrCode();
		errCode.errCode = errRes.errCode;
		errCode.errMsg = errRes.errMsg;
		return errCode;
	}
}
