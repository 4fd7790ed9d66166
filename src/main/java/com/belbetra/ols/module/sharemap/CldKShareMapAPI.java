/*
 * Client for the shared-map server: creating and editing maps and their points, reading map
 * details, cities and map lists, liking points and sending a map to another user. Every public
 * call starts from getPubMap, adds its own fields, then goes out as a json POST or a GET to the
 * navigation web-service base address plus a php endpoint. getResponse turns the reply or a
 * network failure into a CldErrCode. It hands the typed reply on only when the error code is 0.
 * Each public callback then unwraps the one field it needs, using zero or null when the reply is
 * absent.
 */
package com.belbetra.ols.module.sharemap;

import android.util.Base64;

import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.ols.module.sharemap.bean.CldSMapDistrictInfo;
import com.belbetra.ols.module.sharemap.bean.CldSMapImage;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 共享地图：用户创建的带兴趣点的地图，可公开、按城市浏览与点赞。
 */
public class CldKShareMapAPI {

	private static CldKShareMapAPI instance;

	public static synchronized CldKShareMapAPI getInstance() {
		if (instance == null) {
			instance = new CldKShareMapAPI();
		}
		return instance;
	}

	private CldKShareMapAPI() {
	}

	public interface ICldSMapAddMapListener {
		/** mid为地图ID，sids为新加兴趣点的ID（与提交的顺序相同） */
		void onGetResult(CldErrCode errCode, int mid, int[] sids);
	}

	public interface ICldSMapGetDetailListener {
		void onGetDetail(CldErrCode errCode, CldSMapDetail result);
	}

	public interface ICldSMapGetDistrictsListener {
		void onGetDistricts(CldErrCode errCode, List<CldSMapDistrictInfo> list);
	}

	public interface ICldSMapGetMapsByDistrictListener {
		void onGetMaps(CldErrCode errCode, List<CldSMapDetail> list);
	}

	public interface ICldSMapLikePoiListener {
		/** nGood为赞后的赞数 */
		void onGetResult(CldErrCode errCode, int nGood);
	}

	public interface ICldSMapListListener {
		void onGetResult(CldErrCode errCode, List<CldSMapImage> list);
	}

	/**
	 * Reply of both add endpoints: the map id and the ids of the points created.
	 */
	public static class ProtAddMap extends ProtBase {
		public int mid;
		public int[] sids;
	}

	public static class ProtDetail extends ProtBase {
		public CldSMapDetail data;
	}

	public static class ProtDistricts extends ProtBase {
		public List<CldSMapDistrictInfo> data;
	}

	public static class ProtMaps extends ProtBase {
		public List<CldSMapDetail> data;
	}

	public static class ProtImages extends ProtBase {
		public List<CldSMapImage> data;
	}

	public static class ProtLike extends ProtBase {
		public int like;
	}

	/**
	 * Bridge from getResponse to the public listeners; reply is null whenever the error code is
	 * not 0.
	 */
	private interface IReply<T> {
		void onReply(CldErrCode errCode, T reply);
	}

	/** 创建地图（连同其兴趣点） */
	public void addShareMap(CldSMapDetail map, final ICldSMapAddMapListener listener) {
		Map<String, Object> params = getPubMap();
		params.put("map", map);
		post(params, "add_map.php", ProtAddMap.class, new IReply<ProtAddMap>() {
			@Override
			public void onReply(CldErrCode errCode, ProtAddMap reply) {
				// When the reply is null the listener still runs, getting mid 0 and null sids
				// alongside the error code.
				listener.onGetResult(errCode, reply == null ? 0 : reply.mid, reply == null ? null : reply.sids);
			}
		});
	}

	/** 向地图添加兴趣点 */
	public void addPoiInfoList(int mid, List<CldSMapPoiDetail> pois, final ICldSMapAddMapListener listener) {
		Map<String, Object> params = getPubMap();
		params.put("mid", mid);
		params.put("spot", pois);
		post(params, "add_spots.php", ProtAddMap.class, new IReply<ProtAddMap>() {
			@Override
			public void onReply(CldErrCode errCode, ProtAddMap reply) {
				listener.onGetResult(errCode, reply == null ? 0 : reply.mid, reply == null ? null : reply.sids);
			}
		});
	}

	/** 修改地图（标题、说明、公开等，及其兴趣点） */
	public void updateShareMap(CldSMapDetail map, ICldResultListener listener) {
		Map<String, Object> params = getPubMap();
		params.put("map", map);
		post(params, "update_map.php", listener);
	}

	/**
	 * 修改兴趣点，可带图片（大图、小图；小图大小为-1时不传）
	 */
	public void updatePoiInfo(int imgSize, String imgType, byte[] imgData, int smallSize, String smallType,
			byte[] smallData, String desc, CldSMapPoiDetail poi, ICldResultListener listener) {
		Map<String, Object> params = getPubMap();
		params.put("sid", poi.sid);
		params.put("mid", poi.mid);
		params.put("desc", desc);
		// A picture is sent only when its data is non-null and its size is positive, so a size of
		// 0 or -1 drops both its type and its data. Only the first imgSize bytes of imgData are
		// encoded.
		if (imgData != null && imgSize > 0) {
			params.put("imgtype", imgType);
			// NO_WRAP keeps the Base64 text on a single line, with no line breaks inside the
			// request field.
			params.put("img", Base64.encodeToString(imgData, 0, imgSize, Base64.NO_WRAP));
		}
		if (smallData != null && smallSize > 0) {
			params.put("smallimgtype", smallType);
			params.put("smallimg", Base64.encodeToString(smallData, 0, smallSize, Base64.NO_WRAP));
		}
		post(params, "update_spot.php", listener);
	}

	/** 地图详情；type为0取全部兴趣点 */
	public void getDetail(int mid, int type, final ICldSMapGetDetailListener listener) {
		Map<String, Object> params = getPubMap();
		params.put("mid", mid);
		params.put("type", type);
		get(params, "get_map_detail.php", ProtDetail.class, new IReply<ProtDetail>() {
			@Override
			public void onReply(CldErrCode errCode, ProtDetail reply) {
				listener.onGetDetail(errCode, reply == null ? null : reply.data);
			}
		});
	}

	/** 有共享地图的城市 */
	public void getDistricts(final ICldSMapGetDistrictsListener listener) {
		get(getPubMap(), "get_districts.php", ProtDistricts.class, new IReply<ProtDistricts>() {
			@Override
			public void onReply(CldErrCode errCode, ProtDistricts reply) {
				listener.onGetDistricts(errCode, reply == null ? null : reply.data);
			}
		});
	}

	/** 城市的公开地图；category为0时不分类 */
	public void getMapsByDistrict(int category, int district, final ICldSMapGetMapsByDistrictListener listener) {
		Map<String, Object> params = getPubMap();
		params.put("category", category);
		params.put("district", district);
		get(params, "get_maps.php", ProtMaps.class, new IReply<ProtMaps>() {
			@Override
			public void onReply(CldErrCode errCode, ProtMaps reply) {
				listener.onGetMaps(errCode, reply == null ? null : reply.data);
			}
		});
	}

	/** 地图的封面与说明 */
	public void getShareMapList(int[] mids, final ICldSMapListListener listener) {
		Map<String, Object> params = getPubMap();
		StringBuilder ids = new StringBuilder();
		// Joins the ids with commas and no spaces: {3, 8, 15} becomes "3,8,15", a single id gets
		// no comma, and an empty array sends mids with no ids.
		for (int i = 0; i < mids.length; i++) {
			if (i > 0) {
				ids.append(',');
			}
			ids.append(mids[i]);
		}
		params.put("mids", ids.toString());
		get(params, "get_map_images.php", ProtImages.class, new IReply<ProtImages>() {
			@Override
			public void onReply(CldErrCode errCode, ProtImages reply) {
				listener.onGetResult(errCode, reply == null ? null : reply.data);
			}
		});
	}

	/** 点赞兴趣点；type 0为赞 */
	public void likePoi(int sid, int type, final ICldSMapLikePoiListener listener) {
		Map<String, Object> params = getPubMap();
		params.put("sid", sid);
		params.put("type", type);
		post(params, "like_spot.php", ProtLike.class, new IReply<ProtLike>() {
			@Override
			public void onReply(CldErrCode errCode, ProtLike reply) {
				// On failure the count passed on is 0, so errCode decides whether the count is
				// real.
				listener.onGetResult(errCode, reply == null ? 0 : reply.like);
			}
		});
	}

	/** 把地图分享给用户 */
	public void sendMsg(int mid, int toKuid, ICldResultListener listener) {
		Map<String, Object> params = getPubMap();
		params.put("mid", mid);
		params.put("tokuid", toKuid);
		post(params, "send_map.php", listener);
	}

	/**
	 * Fields common to every call: app id and type, device id, and the kuid and session held by
	 * CldKDecoupAPI. A new map is built each time, so callers can add to it freely.
	 */
	private Map<String, Object> getPubMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", CldOlsEnv.getInstance().getAppid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("kuid", CldKDecoupAPI.getInstance().getKuid());
		map.put("session", CldKDecoupAPI.getInstance().getSession());
		return map;
	}

	/**
	 * Variant for calls that only report an error code. A null listener is allowed here, and the
	 * request is still sent.
	 */
	private void post(Map<String, Object> params, String api, final ICldResultListener listener) {
		post(params, api, ProtBase.class, new IReply<ProtBase>() {
			@Override
			public void onReply(CldErrCode errCode, ProtBase reply) {
				if (listener != null) {
					listener.onGetResult(errCode.errCode);
				}
			}
		});
	}

	private <T extends ProtBase> void post(Map<String, Object> params, String api, Class<T> cls, IReply<T> reply) {
		// The full address is the web-service base plus the endpoint name, and the built request
		// carries both the url and the json body.
		CldKReturn request = CldOlsNetUtils.getPostParms(params, CldDalKConfig.getNaviSvrWS() + api, "");
		CldHttpClient.post(request.url, request.jsonPost, cls, false, getResponse(request, cls, reply));
	}

	private <T extends ProtBase> void get(Map<String, Object> params, String api, Class<T> cls, IReply<T> reply) {
		CldKReturn request = CldOlsNetUtils.getGetParms(params, CldDalKConfig.getNaviSvrWS() + api);
		// GET requests carry their parameters in the url built by CldOlsNetUtils.
		CldHttpClient.get(request.url, cls, getResponse(request, cls, reply));
	}

	private <T extends ProtBase> CldResponse.ICldResponse<T> getResponse(final CldKReturn request,
			final Class<T> cls, final IReply<T> reply) {
		return new CldResponse.ICldResponse<T>() {
			@Override
			public void onResponse(T result) {
				CldKReturn errRes = new CldKReturn();
				// Reads the status of the parsed reply into errRes, then lets the shared error
				// manager see it before the listener does.
				CldSapParser.parseObject(result, cls, errRes);
				CldOlsErrManager.handleErr(request, errRes);
				// A reply with a non-zero code is dropped, so callbacks get null data and rely on
				// the error code alone.
				reply.onReply(toErrCode(errRes), errRes.errCode == 0 ? result : null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldKReturn errRes = new CldKReturn();
				CldOlsErrManager.handlerException(error, errRes);
				// Network failures never carry a reply; the shared error manager turns the
				// exception into a code and message.
				reply.onReply(toErrCode(errRes), null);
			}

			@Override
			public void onGetReqKey(String key) {
			}
		};
	}

	/**
	 * Copies only the code and message into the public error type.
	 */
	private static CldErrCode toErrCode(CldKReturn errRes) {
		CldErrCode errCode = new CldErrCode();
		errCode.errCode = errRes.errCode;
		errCode.errMsg = errRes.errMsg;
		return errCode;
	}
}
