/*
 * Drives the K account's login, session and profile requests. Every request goes through post,
 * which answers at once with ERR_NO_NETWORK when offline. Otherwise it sends asynchronously and,
 * before the caller's callback, applies the session codes through errCodeFix. The shared state
 * lives in CldDalKAccount: login status (0 none, 1 request out, 2 logged in), kuid, session,
 * password type (1 password, 2 fast login, 3 third party) and the saved credentials. Successful
 * logins store the session, set status 2 and notify the other modules. The session codes 500 and
 * 501 lead to relogin or sessionInvalid.
 */
package com.belbetra.ols.module.account;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI.CldLoginStatus;
import com.belbetra.ols.env.decoup.bean.CldKuidUserInfoKV;
import com.belbetra.ols.module.account.CldKAccountAPI.CldLoginType;
import com.belbetra.ols.module.account.CldSapKAccount.ProtUserDetail;
import com.belbetra.ols.module.account.CldSapKAccount.ProtUserInfos;
import com.belbetra.ols.module.account.CldSapKAccountParse.ProtLogin;
import com.belbetra.ols.module.account.CldSapKAccountParse.ProtUserRegister;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.tools.MD5Util;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import org.json.JSONObject;

import java.util.List;

/**
 * K account logic: each call builds its request with CldSapKAccount, posts it and keeps the
 * result in CldDalKAccount. It is also the account module the other modules reach through
 * CldKDecoupAPI.
 */
public class CldBllKAccount implements CldKDecoupAPI.ICldDecoupKAccountListener {
	private static final String TAG = "ols_account";
	/** 无网络 */
	private static final int ERR_NO_NETWORK = 10001;
	/** 参数错误 */
	private static final int ERR_PARAM = 10100;

	private static CldBllKAccount instance;

	private CldBllKAccount() {
	}

	public static synchronized CldBllKAccount getInstance() {
		if (instance == null) {
			instance = new CldBllKAccount();
		}
		return instance;
	}

	/** Result of one request: the code and the parsed reply (null on failure). */
	interface ICldReply<T> {
		void onReply(int errCode, T prot);
	}

	/**
	 * Posts request and hands the code and reply over. Session codes (500 relogin, 501
	 * invalid) are acted on first.
	 */
	private <T> void post(final CldKReturn request, final Class<T> cls, final String name,
			final ICldReply<T> reply) {
		// No request is sent, and the reply runs on the caller's thread before post returns.
		if (!CldPhoneNet.isNetConnected()) {
			reply.onReply(ERR_NO_NETWORK, null);
			return;
		}
		final CldKReturn errRes = new CldKReturn();
		CldHttpClient.post(request.url, request.jsonPost, cls, new CldResponse.ICldResponse<T>() {
			@Override
			public void onResponse(T prot) {
				// The callback receives the parsed reply only when the code is 0, so callers treat
				// a non-null prot as success.
				CldSapParser.parseObject(prot, cls, errRes);
				CldLog.d(TAG, errRes.errCode + "_" + name);
				CldOlsErrManager.handleErr(request, errRes);
				// Session handling runs before reply.onReply, so a relogin may already be under
				// way when the caller sees 500. Transport errors take the onErrorResponse path and
				// never reach errCodeFix.
				errCodeFix(request, errRes);
				reply.onReply(errRes.errCode, errRes.errCode == 0 ? prot : null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				reply.onReply(errRes.errCode, null);
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		});
	}

	private void errCodeFix(CldKReturn request, CldKReturn errRes) {
		if (errRes.errCode == 500) {
			sessionRelogin();
		} else if (errRes.errCode == 501) {
			// The account is declared invalid only when the failing request carried the current
			// session. A late 501 for a request sent with an older session, from before a relogin,
			// leaves the new session alone.
			String session = parseSession(request);
			if (!TextUtils.isEmpty(session) && session.equals(getSession())) {
				CldKAccountAPI.getInstance().sessionInvalid(501, 0);
			}
		}
	}

	/************************ 登录 ************************/

	public void login(String loginName, String password, final CldLoginType type,
			final ICldResultListener listener) {
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
			listener.onGetResult(ERR_PARAM);
			return;
		}
		// A 32-character password is taken as already hashed. That lets relogin pass the saved
		// hash without hashing it twice, while a plain password such as abc123 is hashed here.
		final String pwd = password.length() == 32 ? password : MD5Util.MD5(password);
		final String name = loginName;
		// Status 1 is set before post, so sessionRelogin will not start a second login meanwhile.
		// Every reply path then sets 0 or, through onLogined, 2.
		CldDalKAccount.getInstance().setLoginStatus(1);
		post(CldSapKAccount.login(loginName, pwd, 1), ProtLogin.class, "login", new ICldReply<ProtLogin>() {
			@Override
			public void onReply(int errCode, ProtLogin prot) {
				if (prot != null) {
					// onLogined is always passed type 1 here, whatever type is given, and the
					// hashed password is kept for relogin.
					onLogined(prot, 1);
					CldDalKAccount.getInstance().setLoginName(name);
					CldDalKAccount.getInstance().setLoginPwd(pwd);
				} else {
					CldDalKAccount.getInstance().setLoginStatus(0);
				}
				listener.onGetResult(errCode);
			}
		});
	}

	public void fastLogin(final String mobile, String verifycode, final ICldResultListener listener) {
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verifycode)) {
			listener.onGetResult(ERR_PARAM);
			return;
		}
		CldDalKAccount.getInstance().setLoginStatus(1);
		post(CldSapKAccount.fastLogin(mobile, verifycode), ProtLogin.class, "fastLogin",
				new ICldReply<ProtLogin>() {
					@Override
					public void onReply(int errCode, ProtLogin prot) {
						if (prot != null) {
							onLogined(prot, 2);
							CldDalKAccount.getInstance().setLoginName(mobile);
							// The verify code is not stored, which is why relogin cannot repeat a
							// fast login.
							CldDalKAccount.getInstance().setFastLoginMobile(mobile);
						} else {
							CldDalKAccount.getInstance().setLoginStatus(0);
						}
						listener.onGetResult(errCode);
					}
				});
	}

	public void thirdLogin(final String openid, final int thirdType, final ICldResultListener listener) {
		if (TextUtils.isEmpty(openid)) {
			listener.onGetResult(ERR_PARAM);
			return;
		}
		CldDalKAccount.getInstance().setLoginStatus(1);
		post(CldSapKAccount.thirdLogin(openid, thirdType), ProtLogin.class, "thirdLogin",
				new ICldReply<ProtLogin>() {
					@Override
					public void onReply(int errCode, ProtLogin prot) {
						if (prot != null) {
							onLogined(prot, 3);
							CldDalKAccount.getInstance().setLoginName(openid);
							CldDalKAccount.getInstance().setThirdType(thirdType);
						} else {
							CldDalKAccount.getInstance().setLoginStatus(0);
						}
						listener.onGetResult(errCode);
					}
				});
	}

	/** Keeps what a successful login returned and tells the other modules. */
	public void onLogined(ProtLogin prot, int pwdType) {
		CldDalKAccount dal = CldDalKAccount.getInstance();
		// protAes runs before any field is read, so kuid, session and profile come from its
		// result.
		prot.protAes();
		dal.setKuid(prot.kuid);
		dal.setSession(prot.session);
		dal.setPwdtype(pwdType);
		prot.protParse(dal.getCldUserInfo());
		dal.saveCldUserInfo();
		// kuid and session are stored before status 2 and before the modules are told, so
		// listeners can read them. requestUserInfo is called after status 2 because it refuses to
		// run unless the user is logged in.
		dal.setLoginStatus(2);
		CldKDecoupAPI.getInstance().onLoginSuccess();
		requestUserInfo(null);
	}

	/**
	 * Logs in again with what was kept: the session if it is still valid, else the saved
	 * password or third-party id. The listener gets the login state (2 logged in, 3 failed, 0
	 * nothing to log in with) and the login type.
	 */
	public void startAutoLogin(final IAutoLoginListener listener) {
		final CldDalKAccount dal = CldDalKAccount.getInstance();
		// With no kuid or session there is nothing to check, so no request is made.
		if (dal.getKuid() == 0 || TextUtils.isEmpty(dal.getSession())) {
			dal.setLoginStatus(0);
			listener.onLoginStateChange(0, dal.getPwdtype());
			return;
		}
		dal.setLoginStatus(1);
		// A profile request confirms the session. On success, modules get onLoginSuccess just as
		// after a fresh login.
		post(CldSapKAccount.getUserInfo(), ProtUserDetail.class, "autoLogin", new ICldReply<ProtUserDetail>() {
			@Override
			public void onReply(int errCode, ProtUserDetail prot) {
				if (prot != null) {
					saveUserDetail(prot);
					dal.setLoginStatus(2);
					CldKDecoupAPI.getInstance().onLoginSuccess();
					listener.onLoginStateChange(2, dal.getPwdtype());
				} else if (errCode == 500 || errCode == 501) {
					// For 500, post's own sessionRelogin call returns early because the status is
					// still 1, so only this relogin runs.
					relogin(new ICldResultListener() {
						@Override
						public void onGetResult(int err) {
							listener.onLoginStateChange(err == 0 ? 2 : 3, dal.getPwdtype());
						}
					});
				} else {
					// 会话未确认（如无网络），保持已登录
					dal.setLoginStatus(errCode == ERR_NO_NETWORK ? 2 : 0);
					// Only the offline case is reported as 2. That case is ERR_NO_NETWORK, which
					// post returns without sending, and it does not notify the modules. Any other
					// failure sets status 0 and reports 3.
					listener.onLoginStateChange(errCode == ERR_NO_NETWORK ? 2 : 3, dal.getPwdtype());
				}
			}
		});
	}

	/** Logs in with the saved password or third-party id. */
	private void relogin(ICldResultListener listener) {
		CldDalKAccount dal = CldDalKAccount.getInstance();
		switch (dal.getPwdtype()) {
		// Saved password type 1 repeats a password login with the stored hash, and type 3 repeats
		// the third-party login. Fast login (2) and unknown types fall to default, which sets
		// status 0 and reports 501.
		case 1:
			login(dal.getLoginName(), dal.getLoginPwd(), CldLoginType.LOGIN, listener);
			break;
		case 3:
			thirdLogin(dal.getLoginName(), dal.getThirdType(), listener);
			break;
		default:
			dal.setLoginStatus(0);
			listener.onGetResult(501);
			break;
		}
	}

	/** The session ran out (500): log in again; if that fails the session is invalid. */
	@Override
	public void sessionRelogin() {
		// A login already in progress is left to finish, so repeated 500 replies do not start
		// parallel logins.
		if (CldDalKAccount.getInstance().getLoginStatus() == 1) {
			return;
		}
		relogin(new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				// Being offline does not invalidate the account; any other failed relogin does.
				if (errCode != 0 && errCode != ERR_NO_NETWORK) {
					CldKAccountAPI.getInstance().sessionInvalid(501, 0);
				}
			}
		});
	}

	public void loginOut(final ICldResultListener listener) {
		if (CldDalKAccount.getInstance().getKuid() != 0) {
			// The request is built before uninit clears the login below. The listener is called
			// only when a kuid existed, so with kuid 0 it is never called.
			post(CldSapKAccount.loginOut(), ProtBase.class, "loginOut", new ICldReply<ProtBase>() {
				@Override
				public void onReply(int errCode, ProtBase prot) {
					listener.onGetResult(errCode);
				}
			});
		}
		// Local logout happens at once, without waiting for the server's reply.
		uninit();
	}

	/** Forgets the logged-in user here and in the other modules. */
	public void uninit() {
		// The state is read before clearLogin because it would read as logged out afterwards.
		// onLoginOut therefore fires only when a finished login is dropped, not an in-progress
		// one.
		boolean wasLogined = isLogined();
		CldDalKAccount.getInstance().clearLogin();
		if (wasLogined) {
			CldKDecoupAPI.getInstance().onLoginOut();
		}
	}

	/************************ 用户资料 ************************/

	public void requestUserInfo(final ICldResultListener listener) {
		if (!isLogined()) {
			if (listener != null) {
				// 20001 reports that no user is logged in; the listener is optional, and onLogined
				// passes null.
				listener.onGetResult(20001);
			}
			return;
		}
		post(CldSapKAccount.getUserInfo(), ProtUserDetail.class, "getUserInfo", new ICldReply<ProtUserDetail>() {
			@Override
			public void onReply(int errCode, ProtUserDetail prot) {
				if (prot != null) {
					saveUserDetail(prot);
				}
				if (listener != null) {
					listener.onGetResult(errCode);
				}
			}
		});
	}

	private void saveUserDetail(ProtUserDetail prot) {
		CldDalKAccount dal = CldDalKAccount.getInstance();
		CldUserInfo info = dal.getCldUserInfo();
		// The vehicle fields are kept only for the own account, through dal. getUserInfoByKuid
		// fills a fresh object and saves nothing.
		fillUserInfo(prot, info);
		if (prot.extra != null) {
			dal.setCustomVehicleNum(prot.extra.custom_vehicle_num);
			dal.setCustomVehicleType(prot.extra.custom_vehicle_type);
		}
		dal.saveCldUserInfo();
	}

	private static void fillUserInfo(ProtUserDetail prot, CldUserInfo info) {
		prot.protParse(info);
		if (prot.extra != null) {
			info.setBirthday(prot.extra.birthday);
			info.setkBeans(prot.extra.kbeans);
			if (prot.extra.licence != null) {
				info.setLicenceInfo(prot.extra.licence);
			}
		}
	}

	public void getUserInfoByKuid(long kuid, final CldKAccountAPI.ICldGetUIListener listener) {
		post(CldSapKAccount.getUserInfoByKuid(kuid), ProtUserDetail.class, "getUserInfoByKuid",
				new ICldReply<ProtUserDetail>() {
					@Override
					public void onReply(int errCode, ProtUserDetail prot) {
						CldUserInfo info = null;
						if (prot != null) {
							info = new CldUserInfo();
							// On failure the listener gets the code with a null info.
							fillUserInfo(prot, info);
						}
						if (listener != null) {
							listener.onGetUserInfo(errCode, info);
						}
					}
				});
	}

	@Override
	public void getUserInfoByKuids(long[] kuids, final CldKDecoupAPI.ICldKGetUIsListener callback) {
		post(CldSapKAccount.getUserInfoByKuids(kuids), ProtUserInfos.class, "getUserInfoByKuids",
				new ICldReply<ProtUserInfos>() {
					@Override
					public void onReply(int errCode, ProtUserInfos prot) {
						// A failed request yields a null list, not an empty one.
						List<CldKuidUserInfoKV> list = prot != null ? prot.data : null;
						if (callback != null) {
							callback.onGetResult(errCode, list);
						}
					}
				});
	}

	public void updateUserInfo(final CldUpdateUserInfoParm parm, final ICldResultListener listener) {
		if (!isLogined()) {
			listener.onGetResult(20001);
			return;
		}
		post(CldSapKAccount.updateUserInfo(parm), ProtBase.class, "updateUserInfo", new ICldReply<ProtBase>() {
			@Override
			public void onReply(int errCode, ProtBase prot) {
				// The local copy changes only when the server accepted the update. Null strings
				// and zero sex or birthday count as unchanged, so those fields cannot be set to 0
				// or null locally.
				if (errCode == 0) {
					CldDalKAccount dal = CldDalKAccount.getInstance();
					CldUserInfo info = dal.getCldUserInfo();
					if (parm.useralias != null) {
						info.setUserAlias(parm.useralias);
					}
					if (parm.sex != 0) {
						info.setSex(parm.sex);
					}
					if (parm.birthday != 0) {
						info.setBirthday(parm.birthday);
					}
					if (parm.address != null) {
						info.setAddress(parm.address);
					}
					if (parm.customVehicleNum != null) {
						dal.setCustomVehicleNum(parm.customVehicleNum);
					}
					if (parm.customVehicleType != null) {
						dal.setCustomVehicleType(parm.customVehicleType);
					}
					dal.saveCldUserInfo();
				}
				listener.onGetResult(errCode);
			}
		});
	}

	public void uploadStarAuth(String name, String number, byte[] driveLicence, byte[] vehicleLicence,
			final ICldResultListener listener) {
		// vehicleLicence may be null, but name, number and driveLicence may not.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number) || driveLicence == null) {
			listener.onGetResult(ERR_PARAM);
			return;
		}
		post(CldSapKAccount.uploadStarAuth(name, number, driveLicence, vehicleLicence), ProtBase.class,
				"uploadStarAuth", new ICldReply<ProtBase>() {
					@Override
					public void onReply(int errCode, ProtBase prot) {
						listener.onGetResult(errCode);
					}
				});
	}

	public void isRegisterUser(String loginName, final CldKAccountAPI.ICldIsRegListener listener) {
		post(CldSapKAccount.isRegisterUser(loginName), ProtUserRegister.class, "isRegisterUser",
				new ICldReply<ProtUserRegister>() {
					@Override
					public void onReply(int errCode, ProtUserRegister prot) {
						long kuid = 0;
						String name = "";
						if (prot != null) {
							prot.protAes();
							kuid = prot.kuid;
							name = prot.loginname;
						}
						if (listener != null) {
							// A user counts as registered only when kuid is above 0. On failure
							// kuid is 0 and the name is "".
							listener.onResult(errCode, kuid > 0, kuid, name);
						}
					}
				});
	}

	public void loginByQRcode(String guid, final CldKAccountAPI.IQRLoginResultListener listener) {
		post(CldSapKAccount.loginByQRcode(guid), ProtBase.class, "loginByQRcode", new ICldReply<ProtBase>() {
			@Override
			public void onReply(int errCode, ProtBase prot) {
				if (listener != null) {
					listener.onLoginByQRcodeResult(errCode);
				}
			}
		});
	}

	/************************ 验证码、密码、绑定 ************************/

	/** Requests whose only result is the code. */
	public void request(CldKReturn request, String name, final ICldResultListener listener) {
		// The listener must not be null, since it is called for every outcome.
		post(request, ProtBase.class, name, new ICldReply<ProtBase>() {
			@Override
			public void onReply(int errCode, ProtBase prot) {
				listener.onGetResult(errCode);
			}
		});
	}

	/************************ 会话 ************************/

	@Override
	public long getKuid() {
		return CldDalKAccount.getInstance().getKuid();
	}

	@Override
	public String getSession() {
		return CldDalKAccount.getInstance().getSession();
	}

	@Override
	public String getLoginname() {
		return CldDalKAccount.getInstance().getLoginName();
	}

	@Override
	public String getUsername() {
		return CldDalKAccount.getInstance().getCldUserInfo().getUserName();
	}

	@Override
	public boolean isLogined() {
		return getLoginStatus() == CldLoginStatus.LOGIN_DONE;
	}

	@Override
	public CldLoginStatus getLoginStatus() {
		return CldLoginStatus.value(CldDalKAccount.getInstance().getLoginStatus());
	}

	/** The session a request was sent with, from its query or its json body. */
	@Override
	public String parseSession(CldKReturn ckr) {
		if (ckr == null) {
			return "";
		}
		// The query takes precedence over the body. For example, ...?kuid=5&session=ab12&sign=x
		// gives ab12, and a session at the end of the url runs to its end. With neither source
		// present, or with an unreadable body, the result is "".
		if (!TextUtils.isEmpty(ckr.url) && ckr.url.contains("session=")) {
			String s = ckr.url.substring(ckr.url.indexOf("session=") + 8);
			int end = s.indexOf('&');
			return end < 0 ? s : s.substring(0, end);
		}
		if (!TextUtils.isEmpty(ckr.jsonPost)) {
			try {
				return new JSONObject(ckr.jsonPost).optString("session", "");
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	@Override
	public void sessionInvalid(int result, int requestCode) {
		CldKAccountAPI.getInstance().sessionInvalid(result, requestCode);
	}

	@Override
	public String getBindMobile() {
		return CldKAccountAPI.getInstance().getBindMobile();
	}

	/** 修改队组头像、名称和描述 */
	@Override
	public void updateTeamInfo(byte[] imageByte, String teamName, String desc, ICldResultListener callback) {
		// Goes through request, so the callback receives only the code.
		request(CldSapKAccount.updateTeamInfo(imageByte, teamName, desc), "updateTeamInfo", callback);
	}

	/** Told the state reached by startAutoLogin. */
	public interface IAutoLoginListener {
		void onLoginStateChange(int loginState, int loginType);
	}
}
