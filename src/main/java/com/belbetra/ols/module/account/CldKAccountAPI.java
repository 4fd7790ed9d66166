/*
 * Turns app calls into CldBllKAccount calls and routes each result code to a listener. Most server
 * calls build a request with CldSapKAccount and run it through CldBllKAccount.request under a name
 * string. Some callbacks first update stored data through CldDalKAccount when the code is 0, such
 * as the new password MD5 or a bound mobile or e-mail, and only then tell the listener. Passwords
 * go through md5 before they are sent. Getters read the stored state from CldDalKAccount,
 * CldBllKAccount or CldKDeviceAPI. The first getInstance call registers CldBllKAccount with
 * CldKDecoupAPI.
 */
package com.belbetra.ols.module.account;

import android.text.TextUtils;

import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.tools.model.ICldResultListener;

/**
 * The K account: login (password, mobile code, third party, QR code), the user's profile,
 * verification codes, passwords and bindings. Results reach the listener set with
 * setCldKAccountListener, or the listener passed to the call.
 */
public class CldKAccountAPI {
	private static CldKAccountAPI instance;
	/**
	 * Only one listener is held; a later setCldKAccountListener replaces it, and results that
	 * arrive while it is null are dropped.
	 */
	private ICldKAccountListener listener;
	/** 一键呼叫手机号是否与帐号手机号相同 */
	private boolean isAKeyCallMobileSame = true;

	private CldKAccountAPI() {
		// Runs once, inside the first getInstance, so CldKDecoupAPI has the account business
		// object before any call made through this class.
		CldKDecoupAPI.getInstance().initKA(CldBllKAccount.getInstance());
	}

	public static synchronized CldKAccountAPI getInstance() {
		if (instance == null) {
			instance = new CldKAccountAPI();
		}
		return instance;
	}

	public void setCldKAccountListener(ICldKAccountListener listener) {
		this.listener = listener;
	}

	public void setAKeyCallMobileSame(boolean same) {
		isAKeyCallMobileSame = same;
	}

	public void uninit() {
		CldBllKAccount.getInstance().uninit();
	}

	/************************ 登录 ************************/

	/** @param loginName 手机号/邮箱/用户名 */
	public void login(String loginName, String password) {
		// The result is tagged LOGIN so that one onLoginResult handler can tell password,
		// mobile-code and third-party logins apart.
		CldBllKAccount.getInstance().login(loginName, password, CldLoginType.LOGIN, new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onLoginResult(errCode, CldLoginType.LOGIN);
				}
			}
		});
	}

	/** 手机验证码登录 */
	public void fastLogin(String mobile, String verifycode) {
		CldBllKAccount.getInstance().fastLogin(mobile, verifycode, new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onLoginResult(errCode, CldLoginType.FASTLOGIN);
				}
			}
		});
	}

	/** @param openid qq、微信或微博的openid */
	public void thirdLogin(String openid, CldThirdLoginType type) {
		// The enum becomes the number the business layer takes: QQLOGIN 1, WEIXLOGIN 2, SINALOGIN
		// 3.
		CldBllKAccount.getInstance().thirdLogin(openid, CldThirdLoginType.valueOf(type),
				new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onLoginResult(errCode, CldLoginType.THIRDLOGIN);
						}
					}
				});
	}

	public void startAutoLogin() {
		// Each login state change is passed on as it comes; nothing is reported when no listener
		// is set.
		CldBllKAccount.getInstance().startAutoLogin(new CldBllKAccount.IAutoLoginListener() {
			@Override
			public void onLoginStateChange(int loginState, int loginType) {
				if (listener != null) {
					listener.onAutoLoginResult(loginState, loginType);
				}
			}
		});
	}

	/** True while an (auto) login is under way. */
	public boolean isNeedAutoLogin() {
		return getLoginStatus() == CldKDecoupAPI.CldLoginStatus.LOGIN_DOING;
	}

	public void loginOut() {
		CldBllKAccount.getInstance().loginOut(new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onLoginOutResult(errCode);
				}
			}
		});
	}

	/** 扫二维码为另一台设备登录 */
	public void loginByQRcode(String guid, IQRLoginResultListener qrListener) {
		CldBllKAccount.getInstance().loginByQRcode(guid, qrListener);
	}

	/**
	 * 500: log in again; 501: the session is no longer valid, the user is logged out and the
	 * listener told.
	 */
	public void sessionInvalid(int errCode, int bussiness) {
		// Any code other than 500 or 501 does nothing here.
		if (errCode == 500) {
			CldBllKAccount.getInstance().sessionRelogin();
		} else if (errCode == 501) {
			// Tears down the business layer state before the listener is told, with the business
			// code passed through unchanged.
			uninit();
			if (listener != null) {
				listener.onInValidSession(bussiness);
			}
		}
	}

	/************************ 用户资料 ************************/

	public void isRegisterUser(String loginName, ICldIsRegListener regListener) {
		CldBllKAccount.getInstance().isRegisterUser(loginName, regListener);
	}

	public void requestUserInfo(final ICldGetUserInfoListener infoListener) {
		CldBllKAccount.getInstance().requestUserInfo(new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				// The caller's listener is told first, then the account listener; both get the
				// same errCode.
				if (infoListener != null) {
					infoListener.onGetUserInfoResult(errCode);
				}
				if (listener != null) {
					listener.onGetUserInfoResult(errCode);
				}
			}
		});
	}

	public void getUserInfoByKuid(long kuid, ICldGetUIListener uiListener) {
		CldBllKAccount.getInstance().getUserInfoByKuid(kuid, uiListener);
	}

	public void getUserInfoByKuidLst(long[] kuids, CldKDecoupAPI.ICldKGetUIsListener uisListener) {
		CldBllKAccount.getInstance().getUserInfoByKuids(kuids, uisListener);
	}

	public void updateUserInfo(CldUpdateUserInfoParm parm) {
		// With a null result listener the result goes to onUpdateUserInfo on the account listener.
		updateUserInfo(parm, null);
	}

	/** The result goes to resultListener when given, else to the account listener. */
	public void updateUserInfo(CldUpdateUserInfoParm parm, final ICldResultListener resultListener) {
		CldBllKAccount.getInstance().updateUserInfo(parm, new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (resultListener != null) {
					resultListener.onGetResult(errCode);
				} else if (listener != null) {
					listener.onUpdateUserInfo(errCode);
				}
			}
		});
	}

	/** 星级认证: 姓名、驾驶证号和证件照片 */
	public void uploadStarAuth(String name, String number, byte[] driveLicence, byte[] vehicleLicence,
			ICldResultListener resultListener) {
		CldBllKAccount.getInstance().uploadStarAuth(name, number, driveLicence, vehicleLicence,
				resultListener);
	}

	/************************ 验证码 ************************/

	public void getMobileVeriCode(String mobile, final CldBussinessCode bussinessCode) {
		// A null old mobile leaves the oldmobile field out of the request; the string names the
		// request for CldBllKAccount.request.
		CldBllKAccount.getInstance().request(
				CldSapKAccount.getMobileVeriCode(mobile, CldBussinessCode.valueOf(bussinessCode), null),
				"getMobileVeriCode", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onGetMobileVeriCode(errCode, bussinessCode);
						}
					}
				});
	}

	/** 修改绑定手机时向新号码发送验证码 */
	public void getVerCodeToReviseMobile(String mobile, String oldMobile) {
		// Sends the old number along with the new one under MODIFY_MOBILE, code 103, and reports
		// the result with that same business code.
		CldBllKAccount.getInstance().request(
				CldSapKAccount.getMobileVeriCode(mobile,
						CldBussinessCode.valueOf(CldBussinessCode.MODIFY_MOBILE), oldMobile),
				"getVerCodeToReviseMobile", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onGetMobileVeriCode(errCode, CldBussinessCode.MODIFY_MOBILE);
						}
					}
				});
	}

	public void checkMobileVeriCode(String mobile, String verifycode, final CldBussinessCode bussinessCode) {
		CldBllKAccount.getInstance().request(
				CldSapKAccount.checkMobileVeriCode(mobile, verifycode, CldBussinessCode.valueOf(bussinessCode)),
				"checkMobileVeriCode", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onCheckMobileVeriCode(errCode, bussinessCode);
						}
					}
				});
	}

	public void getEmailVeriCode(String email, final CldBussinessCode bussinessCode) {
		CldBllKAccount.getInstance().request(
				CldSapKAccount.getEmailVeriCode(email, CldBussinessCode.valueOf(bussinessCode)),
				"getEmailVeriCode", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onGetEmailVeriCode(errCode, bussinessCode);
						}
					}
				});
	}

	public void checkEmailVeriCode(String email, String verifycode, final CldBussinessCode bussinessCode) {
		CldBllKAccount.getInstance().request(
				CldSapKAccount.checkEmailVeriCode(email, verifycode, CldBussinessCode.valueOf(bussinessCode)),
				"checkEmailVeriCode", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onCheckEmailVeriCode(errCode, bussinessCode);
						}
					}
				});
	}

	/************************ 密码 ************************/

	public void retrievePwdByMobile(String mobile, String newPwd, String verifyCode) {
		// The new password is hashed by md5 before sending, while the verification code goes as
		// typed.
		CldBllKAccount.getInstance().request(
				CldSapKAccount.retrievePwdByMobile(mobile, md5(newPwd), verifyCode),
				"retrievePwdByMobile", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onRetrievePwdByMobile(errCode);
						}
					}
				});
	}

	public void retrievePwdByEmail(String email, String newPwd, String verifyCode) {
		CldBllKAccount.getInstance().request(
				CldSapKAccount.retrievePwdByEmail(email, md5(newPwd), verifyCode),
				"retrievePwdByEmail", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onRetrievePwdByEmail(errCode);
						}
					}
				});
	}

	public void revisePwd(String oldPwd, String newPwd) {
		// Hashed once and captured, so the value stored on success is exactly the one the server
		// received.
		final String newMd5 = md5(newPwd);
		CldBllKAccount.getInstance().request(CldSapKAccount.revisePwd(md5(oldPwd), newMd5),
				"revisePwd", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						// Stored only on errCode 0, so a failed change leaves the saved password
						// as it was.
						if (errCode == 0) {
							CldDalKAccount.getInstance().setLoginPwd(newMd5);
						}
						if (listener != null) {
							listener.onRevisePwd(errCode);
						}
					}
				});
	}

	/** 快速登录（临时）帐号设置密码 */
	public void revisePwdByFastPwd(String newPwd) {
		final String newMd5 = md5(newPwd);
		CldBllKAccount.getInstance().request(CldSapKAccount.revisePwdByFastPwd(newMd5),
				"revisePwdByFastPwd", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (errCode == 0) {
							// Gives the account a saved password MD5 after a successful set, just
							// as revisePwd does.
							CldDalKAccount.getInstance().setLoginPwd(newMd5);
						}
						if (listener != null) {
							listener.onRevisePwdByFastLogin(errCode);
						}
					}
				});
	}

	private static String md5(String pwd) {
		// A 32-character string is taken as an MD5 already and passed through, so a value from
		// getLoginPwd is not hashed twice, and null passes through too; "abc" becomes its
		// 32-character digest, and that digest given again comes back unchanged.
		if (pwd == null || pwd.length() == 32) {
			return pwd;
		}
		return com.belbetra.ols.tools.MD5Util.MD5(pwd);
	}

	/************************ 绑定 ************************/

	public void bindMobile(final String mobile, String verifycode) {
		CldBllKAccount.getInstance().request(CldSapKAccount.bindMobile(mobile, verifycode),
				"bindMobile", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						// On success the mobile is written into the cached profile and saved, so
						// getBindMobile shows it without a new requestUserInfo.
						if (errCode == 0) {
							setMobile(mobile);
						}
						if (listener != null) {
							listener.onBindMobile(errCode);
						}
					}
				});
	}

	public void bindEmail(final String email, String verifycode) {
		CldBllKAccount.getInstance().request(CldSapKAccount.bindEmail(email, verifycode),
				"bindEmail", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (errCode == 0) {
							setEmail(email);
						}
						if (listener != null) {
							listener.onBindEmail(errCode);
						}
					}
				});
	}

	public void reviseMobile(final String mobile, String oldMobile, String verifycode) {
		CldBllKAccount.getInstance().request(CldSapKAccount.reviseMobile(mobile, oldMobile, verifycode),
				"reviseMobile", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (errCode == 0) {
							setMobile(mobile);
						}
						if (listener != null) {
							listener.onUpdateMobile(errCode);
						}
					}
				});
	}

	public void reviseEmail(final String email, String oldEmail, String verifycode) {
		CldBllKAccount.getInstance().request(CldSapKAccount.reviseEmail(email, oldEmail, verifycode),
				"reviseEmail", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (errCode == 0) {
							setEmail(email);
						}
						if (listener != null) {
							listener.onUpdateEmail(errCode);
						}
					}
				});
	}

	private void setMobile(String mobile) {
		// Changes the cached profile in place and then saves it; both steps are needed, since
		// getCldUserInfo returns the same cached object and only saveCldUserInfo writes it to
		// settings.
		CldUserInfo info = CldDalKAccount.getInstance().getCldUserInfo();
		info.setMobile(mobile);
		info.setMobileBind(1);
		CldDalKAccount.getInstance().saveCldUserInfo();
	}

	private void setEmail(String email) {
		CldUserInfo info = CldDalKAccount.getInstance().getCldUserInfo();
		info.setEmail(email);
		info.setEmailBind(1);
		CldDalKAccount.getInstance().saveCldUserInfo();
	}

	/************************ 帐号数据 ************************/

	public long getKuid() {
		return CldDalKAccount.getInstance().getKuid();
	}

	public String getSession() {
		return CldDalKAccount.getInstance().getSession();
	}

	public long getDuid() {
		return CldKDeviceAPI.getDuid();
	}

	/** 登录密码MD5 */
	public String getLoginPwd() {
		return CldDalKAccount.getInstance().getLoginPwd();
	}

	public String getLoginName() {
		return CldDalKAccount.getInstance().getLoginName();
	}

	public String getUserName() {
		return CldDalKAccount.getInstance().getCldUserInfo().getUserName();
	}

	public String getFastLoginMobile() {
		return CldDalKAccount.getInstance().getFastLoginMobile();
	}

	/** 登录方式 (1 帐号密码, 2 手机快速登录, 3 第三方), 0 when not logged in */
	public int getLoginType() {
		// The stored pwdtype outlives clearLogin, so the logged-out state is mapped to 0 here.
		return isLogined() ? CldDalKAccount.getInstance().getPwdtype() : 0;
	}

	/** 特殊登录账号状态 (the account status of the profile) */
	public int getSpecialLoginStatus() {
		return CldDalKAccount.getInstance().getCldUserInfo().getStatus();
	}

	public boolean isLogined() {
		return CldBllKAccount.getInstance().isLogined();
	}

	public CldKDecoupAPI.CldLoginStatus getLoginStatus() {
		return CldBllKAccount.getInstance().getLoginStatus();
	}

	public CldUserInfo getUserInfoDetail() {
		return CldDalKAccount.getInstance().getCldUserInfo();
	}

	/** 绑定的手机号, "" when none */
	public String getBindMobile() {
		CldUserInfo info = getUserInfoDetail();
		// Returns "" both while logged out and when the bind flag is anything but 1, even if the
		// profile still holds a number.
		if (isLogined() && info.getMobileBind() == 1) {
			return info.getMobile();
		}
		return "";
	}

	/** 绑定的邮箱, "" when none */
	public String getBindEmail() {
		CldUserInfo info = getUserInfoDetail();
		if (isLogined() && info.getEmailBind() == 1) {
			return info.getEmail();
		}
		return "";
	}

	/** 用户设置的车牌号 */
	public String getCustomVehicleNum() {
		return CldDalKAccount.getInstance().getCustomVehicleNum();
	}

	/** 用户设置的车型 */
	public String getCustomVehicleType() {
		return CldDalKAccount.getInstance().getCustomVehicleType();
	}

	/** 认证的车型 */
	public String getVehicleType() {
		String type = getUserInfoDetail().getLicenceInfo().vehicleType;
		// A null or empty type comes back as "", so callers need not check for null.
		return TextUtils.isEmpty(type) ? "" : type;
	}

	public void cleanPassword() {
		// Clears only the saved MD5; the login name stays for the next login.
		CldDalKAccount.getInstance().setLoginPwd("");
	}

	public void cleanLoginName() {
		CldDalKAccount.getInstance().setLoginName("");
	}

	public void cleanFastLoginMobile() {
		CldDalKAccount.getInstance().setFastLoginMobile("");
	}

	/************************ 回调 ************************/

	public interface ICldKAccountListener {
		void onInValidSession(int bussiness);

		/** @param loginState 2 已登录, 3 登录失败, 0 无帐号可登录 */
		void onAutoLoginResult(int loginState, int loginType);

		void onRegBySms(int errCode);

		void onRegister(int errCode);

		void onUnbindEmail(int errCode);

		void onUnbindMobile(int errCode);

		void onUpdateEmail(int errCode);

		void onUpdateUserInfo(int errCode);

		void onLoginResult(int errCode, CldLoginType loginType);

		void onGetEmailVeriCode(int errCode, CldBussinessCode bussinessCode);

		void onGetMobileVeriCode(int errCode, CldBussinessCode bussinessCode);

		void onRetrievePwdByEmail(int errCode);

		void onRetrievePwdByMobile(int errCode);

		void onLoginOutResult(int errCode);

		void onRevisePwd(int errCode);

		void onRevisePwdByFastLogin(int errCode);

		void onGetUserInfoResult(int errCode);

		void onBindMobile(int errCode);

		void onUpdateMobile(int errCode);

		void onCheckMobileVeriCode(int errCode, CldBussinessCode bussinessCode);

		void onCheckEmailVeriCode(int errCode, CldBussinessCode bussinessCode);

		void onGetQRcodeResult(int errCode);

		void onGetQRLoginStatusResult(int errCode);

		void onBindEmail(int errCode);
	}

	public interface ICldIsRegListener {
		void onResult(int errCode, boolean isRegister, long kuid, String loginName);
	}

	public interface ICldGetUIListener {
		void onGetUserInfo(int errCode, CldUserInfo userInfo);
	}

	public interface ICldGetUserInfoListener {
		void onGetUserInfoResult(int errCode);
	}

	public interface IQRLoginResultListener {
		void onLoginByQRcodeResult(int errCode);
	}

	/**
	 * Passed to onLoginResult to tell which of the three login calls produced the result.
	 */
	public enum CldLoginType {
		LOGIN, FASTLOGIN, THIRDLOGIN
	}

	public enum CldBussinessCode {
		REGISTER, BIND_MOBILE, BIND_EMAIL, MODIFY_MOBILE, MODIFY_EMAIL, UNBIND_MOBILE, UNBIND_EMAIL, RESET_PWD, FAST_LOGIN;

		/** 业务码 sent to the server */
		public static int valueOf(CldBussinessCode code) {
			switch (code) {
			case REGISTER:
				return 101;
			case BIND_MOBILE:
			case BIND_EMAIL:
				return 102;
			case MODIFY_MOBILE:
			case MODIFY_EMAIL:
				return 103;
			case UNBIND_MOBILE:
			case UNBIND_EMAIL:
				return 104;
			case RESET_PWD:
				return 105;
			case FAST_LOGIN:
				return 106;
			default:
				return 0;
			}
		}
	}

	public enum CldThirdLoginType {
		QQLOGIN, WEIXLOGIN, SINALOGIN;

		/**
		 * The number handed to CldBllKAccount.thirdLogin; it overloads the enum's own
		 * valueOf(String) in the same way as CldBussinessCode.
		 */
		public static int valueOf(CldThirdLoginType type) {
			switch (type) {
			case QQLOGIN:
				return 1;
			case WEIXLOGIN:
				return 2;
			case SINALOGIN:
				return 3;
			default:
				return 0;
			}
		}
	}
}
