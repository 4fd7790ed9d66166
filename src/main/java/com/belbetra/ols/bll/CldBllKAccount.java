/*
 * Keeps the older account interface running on the account module. Asynchronous calls pass through
 * module bll.request or its named methods, and their results are relayed as error codes to the one
 * older listener. Blocking calls go through postSync instead and return a CldSapReturn. Passwords
 * are hashed by md5 before they are sent, and some successes also update the older CldDalKAccount
 * store: login name, password or SMS registration.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKAccountAPI.CldBussinessCode;
import com.belbetra.ols.base.CldOlsBase;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldSapKAccount;
import com.belbetra.ols.module.account.CldSapKAccountParse.ProtLogin;
import com.belbetra.ols.module.account.CldSapKAccountParse.ProtQrCode;
import com.belbetra.ols.module.account.CldSapKAccountParse.ProtUserRegister;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.sap.bean.CldSapKAParm;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.ols.tools.MD5Util;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.parse.ProtBase;

/**
 * The older layer's account logic, over the account module: same requests, same store. Results
 * go to the older listener.
 */
public class CldBllKAccount {
	private static CldBllKAccount instance;
	/**
	 * Every asynchronous result is relayed to this one listener, read when the callback fires;
	 * while it is null, those results are dropped.
	 */
	private CldKAccountAPI.ICldKAccountListener listener;
	/**
	 * Module-level account logic that performs the requests and login bookkeeping this class
	 * wraps.
	 */
	private final com.belbetra.ols.module.account.CldBllKAccount bll = com.belbetra.ols.module.account.CldBllKAccount
			.getInstance();

	private CldBllKAccount() {
	}

	public static synchronized CldBllKAccount getInstance() {
		if (instance == null) {
			instance = new CldBllKAccount();
		}
		return instance;
	}

	public void setCldKAccountListener(CldKAccountAPI.ICldKAccountListener listener) {
		this.listener = listener;
	}

	/** Blocking post; the reply head is copied into the result. */
	private <T> CldSapReturn postSync(CldKReturn request, Class<T> cls, T[] out) {
		// Receives the parsed reply head, including errCode, which callers test before using
		// out[0].
		CldSapReturn ret = new CldSapReturn();
		// CldHttpClient.post returns the reply body directly, so this method holds the calling
		// thread until the server answers.
		T prot = CldSapParser.parseJson(CldHttpClient.post(request.url, request.jsonPost), cls, ret);
		CldOlsErrManager.handleErr(request, ret);
		// out may be null when the caller needs only the head; otherwise the parsed body goes into
		// its first slot.
		if (out != null) {
			out[0] = prot;
		}
		return ret;
	}

	private static String md5(String pwd) {
		// A 32-character string is taken to be a hash already and passed through, so hashing twice
		// is avoided; a 6-character password is hashed, and null stays null.
		return pwd == null || pwd.length() == 32 ? pwd : MD5Util.MD5(pwd);
	}

	/************************ 密钥、设备、时间 ************************/

	/** 帐号密钥 (blocking) */
	public void initKey(CldOlsBase.ICldOlsInitListener initListener) {
		// The listener hears onInitReslut once CldKDeviceAPI.initKey has returned, whatever it
		// did.
		CldKDeviceAPI.initKey();
		if (initListener != null) {
			initListener.onInitReslut();
		}
	}

	/** 设备注册 (blocking, retried until the device has a duid) */
	public void initDuid(CldOlsBase.ICldOlsBaseInitListener initListener) {
		// The delay grows from 5 s by 5 s per failed attempt and stays at 30 s: waits of 5, 10,
		// 15, 20, 25, 30, 30 and so on.
		int wait = 5;
		while (CldKDeviceAPI.initDuid() != 0) {
			try {
				Thread.sleep(wait * 1000L);
			} catch (InterruptedException e) {
				// An interrupt ends the retries without calling the listener, so it hears
				// onInitDuid only after a success.
				return;
			}
			wait = wait >= 30 ? 30 : wait + 5;
		}
		if (initListener != null) {
			initListener.onInitDuid();
		}
	}

	public void initSvrTime() {
		CldKDeviceAPI.initSvrTime();
	}

	public long getSvrTime() {
		return CldKDeviceAPI.getSvrTime();
	}

	/************************ 注册、登录 ************************/

	/** 短信注册 (blocking) */
	public CldSapReturn registerBySms(String password) {
		ProtUserRegister[] out = new ProtUserRegister[1];
		CldSapReturn ret = postSync(CldSapKAccount.registerBySms(md5(password)), ProtUserRegister.class, out);
		// Both checks are needed: a 0 code with an unparsable body leaves out[0] null.
		if (ret.errCode == 0 && out[0] != null) {
			// protAes is called before kuid and loginname are read from the reply.
			out[0].protAes();
			CldDalKAccount.getInstance().setRegSms(out[0].kuid, out[0].loginname);
		}
		return ret;
	}

	public void register(final String mobile, String password, String verifyCode) {
		bll.request(CldSapKAccount.register(mobile, md5(password), verifyCode), "register", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (errCode == 0) {
					// The mobile is stored as the registration login name only on success; the
					// listener hears every outcome, with 0 always in its second argument.
					CldDalKAccount.getInstance().setLoginNameReg(mobile);
				}
				if (listener != null) {
					listener.onRegister(errCode, 0, mobile);
				}
			}
		});
	}

	/** 帐号密码登录 (blocking); pwdType as the server knows it. */
	public CldSapReturn login(String loginName, String loginPwd, int pwdType) {
		ProtLogin[] out = new ProtLogin[1];
		// loginPwd is sent exactly as given, without md5, so the caller chooses its form through
		// pwdType.
		CldSapReturn ret = postSync(CldSapKAccount.login(loginName, loginPwd, pwdType), ProtLogin.class, out);
		if (ret.errCode == 0 && out[0] != null) {
			// The module records the login first; after that the name and password as passed are
			// saved in the older store.
			bll.onLogined(out[0], 1);
			CldDalKAccount.getInstance().setLoginName(loginName);
			CldDalKAccount.getInstance().setLoginPwd(loginPwd);
		}
		return ret;
	}

	public void fastLogin(String mobile, String verifycode) {
		bll.fastLogin(mobile, verifycode, loginResult(CldKAccountAPI.CldLoginType.FASTLOGIN));
	}

	public void thirdLogin(String openid, CldKAccountAPI.CldThirdLoginType type) {
		bll.thirdLogin(openid, CldKAccountAPI.CldThirdLoginType.valueOf(type),
				loginResult(CldKAccountAPI.CldLoginType.THIRDLOGIN));
	}

	/**
	 * Shared by fastLogin and thirdLogin so the older listener can tell them apart by type.
	 */
	private ICldResultListener loginResult(final CldKAccountAPI.CldLoginType type) {
		return new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onLoginResult(errCode, type);
				}
			}
		};
	}

	public void startAutoLogin(final IAutoLoginListener autoListener) {
		bll.startAutoLogin(new com.belbetra.ols.module.account.CldBllKAccount.IAutoLoginListener() {
			@Override
			public void onLoginStateChange(int loginState, int loginType) {
				CldSapReturn ret = new CldSapReturn();
				// States 2 and 0 are both reported as errCode 0, and any other state as -1; state
				// 3 gives -1.
				ret.errCode = loginState == 2 || loginState == 0 ? 0 : -1;
				// autoListener is called without a null check, so startAutoLogin needs a non-null
				// listener.
				autoListener.onLoginStateChange(loginState, ret);
			}
		});
	}

	public void sessionRelogin() {
		bll.sessionRelogin();
	}

	public void loginOut() {
		bll.loginOut(new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onLoginOutResult(errCode);
				}
			}
		});
	}

	public void uninit() {
		bll.uninit();
	}

	/** 登录状态 0 未登录, 1 登录中, 2 已登录 */
	public int getLoginStatus() {
		return com.belbetra.ols.module.account.CldDalKAccount.getInstance().getLoginStatus();
	}

	/************************ 二维码 ************************/

	public void getQRcode(int sideLength) {
		bll.request(CldSapKAccount.getQRcode(sideLength), "getQRcode", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onGetQRcodeResult(errCode);
				}
			}
		});
	}

	/** 二维码登录状态 (blocking); 0 once another device has logged in with guid. */
	public CldSapReturn getLoginStatusByQRcode(String guid) {
		ProtQrCode[] out = new ProtQrCode[1];
		return postSync(CldSapKAccount.getLoginStatusByQRcode(guid), ProtQrCode.class, out);
	}

	public void loginByQRcode(String guid, CldKAccountAPI.IQRLoginResultListener qrListener) {
		// Copied into a final local so the inner listener can use it; a null listener makes the
		// result go nowhere.
		final CldKAccountAPI.IQRLoginResultListener l = qrListener;
		bll.loginByQRcode(guid, new com.belbetra.ols.module.account.CldKAccountAPI.IQRLoginResultListener() {
			@Override
			public void onLoginByQRcodeResult(int errCode) {
				if (l != null) {
					l.onLoginByQRcodeResult(errCode);
				}
			}
		});
	}

	/************************ 用户资料 ************************/

	public void isRegisterUser(String loginName, final CldKAccountAPI.ICldIsRegListener regListener) {
		bll.isRegisterUser(loginName, new com.belbetra.ols.module.account.CldKAccountAPI.ICldIsRegListener() {
			@Override
			public void onResult(int errCode, boolean isRegister, long kuid, String name) {
				if (regListener != null) {
					regListener.onResult(errCode, isRegister, kuid, name);
				}
			}
		});
	}

	public void getUserInfo() {
		bll.requestUserInfo(new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onGetUserInfoResult(errCode);
				}
			}
		});
	}

	public void getUserInfoByKuid(long kuid, final CldKAccountAPI.ICldGetUIListener uiListener) {
		bll.getUserInfoByKuid(kuid, new com.belbetra.ols.module.account.CldKAccountAPI.ICldGetUIListener() {
			@Override
			public void onGetUserInfo(int errCode, CldUserInfo userInfo) {
				if (uiListener != null) {
					// The module bean is turned into the older bean by a Gson round trip, so
					// fields carry over by matching JSON names; a null user stays null.
					CldSapKAParm.CldUserInfo info = null;
					if (userInfo != null) {
						com.belbetra.gson.Gson gson = new com.belbetra.gson.Gson();
						info = gson.fromJson(gson.toJson(userInfo), CldSapKAParm.CldUserInfo.class);
					}
					uiListener.onGetUserInfo(errCode, info);
				}
			}
		});
	}

	/** 修改个人资料; mobile and e-mail change through their bindings, province/city/district ids through the address. */
	public void updateUserInfo(String username, String useralias, String email, String mobile, int sex,
			byte[] photoData, int pId, int cId, int dId, String address) {
		CldUpdateUserInfoParm parm = new CldUpdateUserInfoParm();
		// An empty alias falls back to username; an empty alias with username "x" sends "x". Only
		// alias, sex, photo and address go into the request.
		parm.useralias = TextUtils.isEmpty(useralias) ? username : useralias;
		parm.sex = sex;
		parm.photoData = photoData;
		parm.address = address;
		bll.updateUserInfo(parm, new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onUpdateUserInfo(errCode);
				}
			}
		});
	}

	/************************ 验证码、密码、绑定 ************************/

	public void getMobileVeriCode(String mobile, final CldBussinessCode code, String oldMobile) {
		// The enum is turned into its server number for the request, while the original enum goes
		// back to the listener, so the caller can tell which purpose the answer is for; the other
		// code requests below work the same way.
		bll.request(CldSapKAccount.getMobileVeriCode(mobile, CldBussinessCode.valueOf(code), oldMobile),
				"getMobileVeriCode", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onGetMobileVeriCode(errCode, code);
						}
					}
				});
	}

	public void checkMobileVeriCode(String mobile, String verifycode, final CldBussinessCode code) {
		bll.request(CldSapKAccount.checkMobileVeriCode(mobile, verifycode, CldBussinessCode.valueOf(code)),
				"checkMobileVeriCode", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onCheckMobileVeriCode(errCode, code);
						}
					}
				});
	}

	public void getEmailVeriCode(String email, final CldBussinessCode code) {
		bll.request(CldSapKAccount.getEmailVeriCode(email, CldBussinessCode.valueOf(code)), "getEmailVeriCode",
				new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onGetEmailVeriCode(errCode, code);
						}
					}
				});
	}

	public void checkEmailVeriCode(String email, String verifycode, final CldBussinessCode code) {
		bll.request(CldSapKAccount.checkEmailVeriCode(email, verifycode, CldBussinessCode.valueOf(code)),
				"checkEmailVeriCode", new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onCheckEmailVeriCode(errCode, code);
						}
					}
				});
	}

	public void retrievePwdByMobile(String mobile, String newpwd, String verifyCode) {
		// The new password is hashed before sending; the verify code is not.
		bll.request(CldSapKAccount.retrievePwdByMobile(mobile, md5(newpwd), verifyCode), "retrievePwdByMobile",
				new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onRetrievePwdByMobile(errCode);
						}
					}
				});
	}

	public void retrievePwdByEmail(String email, String verifycode, String newpwd) {
		// The parameter order here differs from the request's: the hashed new password goes before
		// the verify code.
		bll.request(CldSapKAccount.retrievePwdByEmail(email, md5(newpwd), verifycode), "retrievePwdByEmail",
				new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onRetrievePwdByEmail(errCode);
						}
					}
				});
	}

	public void revisePwd(String oldPwd, String newPwd) {
		// Hashed once and kept, so the stored login password is the hash that was sent.
		final String newMd5 = md5(newPwd);
		bll.request(CldSapKAccount.revisePwd(md5(oldPwd), newMd5), "revisePwd", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (errCode == 0) {
					// Stored only after the server accepts, so a failed change keeps the old
					// stored password.
					CldDalKAccount.getInstance().setLoginPwd(newMd5);
				}
				if (listener != null) {
					listener.onRevisePwd(errCode);
				}
			}
		});
	}

	public void revisePwdByFastPwd(String newPwd) {
		final String newMd5 = md5(newPwd);
		bll.request(CldSapKAccount.revisePwdByFastPwd(newMd5), "revisePwdByFastPwd", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (errCode == 0) {
					CldDalKAccount.getInstance().setLoginPwd(newMd5);
				}
				if (listener != null) {
					listener.onRevisePwdByFastLogin(errCode);
				}
			}
		});
	}

	public void bindMobile(String mobile, String verifycode) {
		// The bind, unbind and revise calls below only forward their request and relay the code;
		// none of them touches the older store.
		bll.request(CldSapKAccount.bindMobile(mobile, verifycode), "bindMobile", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onBindMobile(errCode);
				}
			}
		});
	}

	public void bindEmail(String email, String verifycode) {
		bll.request(CldSapKAccount.bindEmail(email, verifycode), "bindEmail", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onBindEmail(errCode);
				}
			}
		});
	}

	public void unbindMobile(String mobile, String verifycode) {
		bll.request(CldSapKAccount.unbindMobile(mobile, verifycode), "unbindMobile", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onUnbindMobile(errCode);
				}
			}
		});
	}

	public void unbindEmail(String email, String verifycode) {
		bll.request(CldSapKAccount.unbindEmail(email, verifycode), "unbindEmail", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (listener != null) {
					listener.onUnbindEmail(errCode);
				}
			}
		});
	}

	public void reviseMobileToSame(String mobile, String oldMobile, String verifycode) {
		// Sent under the request name "reviseMobile" and answered through onUpdateMobile.
		bll.request(CldSapKAccount.reviseMobile(mobile, oldMobile, verifycode), "reviseMobile",
				new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onUpdateMobile(errCode);
						}
					}
				});
	}

	public void reviseEmail(String email, String oldEmail, String verifycode) {
		bll.request(CldSapKAccount.reviseEmail(email, oldEmail, verifycode), "reviseEmail",
				new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (listener != null) {
							listener.onUpdateEmail(errCode);
						}
					}
				});
	}

	/** Told the state startAutoLogin reached (2 logged in, 3 failed, 0 nothing to log in with). */
	public interface IAutoLoginListener {
		void onLoginStateChange(int loginState, CldSapReturn errRes);
	}
}
