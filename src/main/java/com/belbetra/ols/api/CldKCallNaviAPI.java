/*
 * Sends the one-key call K message requests: each request method builds a map from
 * CldBllKMessage's common map and hands it to request, which runs the blocking get on
 * CldOlsThreadPool and passes the error code and parsed reply to a per-call IRequest. The
 * callbacks store the bound mobile under KEY_PPT_MOBILE in CldSetting on success, then notify the
 * new listener and then the older one, each only if set. getPptMobile reads that stored value, and
 * upLocation and recPptMsg fall back to it.
 */
package com.belbetra.ols.api;

import com.belbetra.ols.bll.CldBllKMessage;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.parse.CldKBaseParse;
import com.belbetra.olsbase.parse.ProtBase;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一键通: the mobiles bound to the device, and the destinations sent to it from them. Results
 * reach the listener from a worker thread.
 */
public class CldKCallNaviAPI {
	/**
	 * Setting key for the bound mobile; written after a successful query, bind or update, and read
	 * by getPptMobile.
	 */
	private static final String KEY_PPT_MOBILE = "ols_ppt_mobile";
	private static CldKCallNaviAPI instance;
	/**
	 * Both listeners are plain fields read when a reply arrives, so setting one affects requests
	 * already in flight; either may be null.
	 */
	private ICldKCallNaviListener listener;
	private CldKCallNaviListener oldListener;

	private CldKCallNaviAPI() {
	}

	/**
	 * Lazily created singleton; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized CldKCallNaviAPI getInstance() {
		if (instance == null) {
			instance = new CldKCallNaviAPI();
		}
		return instance;
	}

	public void init() {
		CldBllKMessage.getInstance().initKey(null);
	}

	public void setCldKCallNaviListener(ICldKCallNaviListener listener) {
		this.listener = listener;
	}

	public void setCldKCallNaviListener(CldKCallNaviListener listener) {
		this.oldListener = listener;
	}

	/** 绑定的一键通手机号 */
	public String getPptMobile() {
		// Returns "" when no mobile has been stored yet.
		return CldSetting.getString(KEY_PPT_MOBILE, "");
	}

	private interface IRequest {
		void onResult(int errCode, Object prot);
	}

	/**
	 * Runs the blocking CldBllKMessage get on the pool; ret carries the error code and prot the
	 * reply parsed as cls, both handed to req.
	 */
	private void request(final String api, final Map<String, Object> map, final Class<?> cls, final IRequest req) {
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				CldSapReturn ret = new CldSapReturn();
				Object prot = CldBllKMessage.getInstance().get(api, map, cls, ret);
				req.onResult(ret.errCode, prot);
			}
		});
	}

	/** 查询绑定的手机号 */
	public void getBindMobile() {
		request("kmessage_get_bind_mobile.php", CldBllKMessage.getInstance().pubMap(), ProtBindMobile.class,
				new IRequest() {
					@Override
					public void onResult(int errCode, Object prot) {
						// The stored mobile changes only on success with a parsed reply; the
						// listeners get the code either way.
						if (errCode == 0 && prot != null) {
							CldSetting.put(KEY_PPT_MOBILE, ((ProtBindMobile) prot).mobile);
						}
						if (listener != null) {
							listener.onGetBindMobileResult(errCode);
						}
						if (oldListener != null) {
							oldListener.onGetBindMobileResult(errCode);
						}
					}
				});
	}

	/** 获取绑定验证码 */
	public void getIdentifycode(String mobile) {
		Map<String, Object> map = CldBllKMessage.getInstance().pubMap();
		map.put("mobile", mobile);
		request("kmessage_get_identifycode.php", map, ProtBase.class, new IRequest() {
			@Override
			public void onResult(int errCode, Object prot) {
				if (listener != null) {
					listener.onGetIdentifycodeResult(errCode);
				}
				if (oldListener != null) {
					oldListener.onGetIdentifycodeResult(errCode);
				}
			}
		});
	}

	/** 绑定手机: mobile is verified with identifycode, replacemobile (when given) replaces it. */
	public void bindToMobile(String identifycode, final String mobile, final String replacemobile) {
		Map<String, Object> map = CldBllKMessage.getInstance().pubMap();
		map.put("identifycode", identifycode);
		map.put("mobile", mobile);
		// replacemobile is sent only when non-null, so a plain bind omits the key.
		if (replacemobile != null) {
			map.put("replacemobile", replacemobile);
		}
		request("kmessage_bind_mobile.php", map, ProtBase.class, new IRequest() {
			@Override
			public void onResult(int errCode, Object prot) {
				if (errCode == 0) {
					// Stores the mobile passed in rather than one from the reply, since the reply
					// is parsed only as ProtBase.
					CldSetting.put(KEY_PPT_MOBILE, mobile);
				}
				if (listener != null) {
					listener.onBindToMobileResult(errCode);
				}
				if (oldListener != null) {
					oldListener.onBindToMobileResult(errCode);
				}
			}
		});
	}

	/** 更新绑定的手机号 */
	public void updateBindMobile(final List<String> mobiles) {
		// Joins with commas and no trailing separator, e.g. ["a","b"] gives "a,b"; an empty list
		// sends an empty string.
		StringBuilder sb = new StringBuilder();
		for (String m : mobiles) {
			sb.append(sb.length() > 0 ? "," : "").append(m);
		}
		Map<String, Object> map = CldBllKMessage.getInstance().pubMap();
		map.put("mobiles", sb.toString());
		request("kmessage_update_bind_mobile.php", map, ProtBase.class, new IRequest() {
			@Override
			public void onResult(int errCode, Object prot) {
				// The first mobile of the list becomes the stored one; an empty list leaves the
				// stored value as it was.
				if (errCode == 0 && !mobiles.isEmpty()) {
					CldSetting.put(KEY_PPT_MOBILE, mobiles.get(0));
				}
				if (listener != null) {
					listener.onRegisterResult(errCode);
				}
				if (oldListener != null) {
					// The older listener gets the same code through its own method name.
					oldListener.onRregisterResult(errCode);
				}
			}
		});
	}

	/** 上报位置 for the one-key call. */
	public void upLocation(String mobile, double longitude, double latitude) {
		Map<String, Object> map = CldBllKMessage.getInstance().pubMap();
		// A null mobile falls back to the stored bound mobile, which may be "".
		map.put("mobile", mobile == null ? getPptMobile() : mobile);
		map.put("x", longitude);
		map.put("y", latitude);
		request("kmessage_up_location.php", map, ProtBase.class, new IRequest() {
			@Override
			public void onResult(int errCode, Object prot) {
				if (listener != null) {
					listener.onUpLocationResult(errCode);
				}
				if (oldListener != null) {
					oldListener.onUpLocationResult(errCode);
				}
			}
		});
	}

	public void recPptMsg(String mobile, double longitude, double latitude) {
		// Defaults to asking only for messages not yet received.
		recPptMsg(mobile, longitude, latitude, true);
	}

	/** 接收一键通消息 near a position; onlyNew false also returns those already received. */
	public void recPptMsg(String mobile, double longitude, double latitude, boolean onlyNew) {
		Map<String, Object> map = CldBllKMessage.getInstance().pubMap();
		map.put("mobile", mobile == null ? getPptMobile() : mobile);
		map.put("x", longitude);
		map.put("y", latitude);
		map.put("onlynew", onlyNew ? 1 : 0);
		request("kmessage_get_ppt_message.php", map, ProtAKeyCalls.class, new IRequest() {
			@Override
			public void onResult(int errCode, Object prot) {
				// A missing reply is passed on as an empty list rather than null.
				List<CldSapKMParm.ShareAKeyCallParm> list = prot != null ? ((ProtAKeyCalls) prot).data
						: new ArrayList<CldSapKMParm.ShareAKeyCallParm>();
				if (listener != null) {
					listener.onRecPptMsgResult(errCode, list);
				}
				if (oldListener != null) {
					oldListener.onRecPptMsgResult(errCode, list);
				}
			}
		});
	}

	/** 绑定手机号 reply */
	public static class ProtBindMobile extends CldKBaseParse.ProtBase {
		/**
		 * Defaults to "", so a reply without a mobile stores an empty string.
		 */
		public String mobile = "";
	}

	/** 一键通消息 reply */
	public static class ProtAKeyCalls extends CldKBaseParse.ProtBase {
		public List<CldSapKMParm.ShareAKeyCallParm> data = new ArrayList<CldSapKMParm.ShareAKeyCallParm>();
	}

	/**
	 * Current listener; each method receives the error code of the matching request, and the
	 * callbacks above treat 0 as success.
	 */
	public interface ICldKCallNaviListener {
		void onRegisterResult(int errCode);

		void onUpLocationResult(int errCode);

		void onRecPptMsgResult(int errCode, List<CldSapKMParm.ShareAKeyCallParm> akcps);

		void onGetBindMobileResult(int errCode);

		void onGetIdentifycodeResult(int errCode);

		void onBindToMobileResult(int errCode);

		void onDelMobileResult(int errCode);
	}

	/** The listener of the older callers. */
	public interface CldKCallNaviListener {
		void onGetBindMobileResult(int errCode);

		void onRregisterResult(int errCode);

		void onDelMobileResult(int errCode);

		void onRecPptMsgResult(int errCode, List<CldSapKMParm.ShareAKeyCallParm> list);

		void onGetIdentifycodeResult(int errCode);

		void onBindToMobileResult(int errCode);

		void onUpLocationResult(int errCode);
	}
}
