/*
 * Process-wide singleton that forwards account queries and actions to one registered
 * ICldDecoupKAccountListener, and login-status subscriptions and events to CldKStatusManager.
 * initKA must run before the account methods do real work. Until a non-null listener is
 * registered, each account method logs a warning and either returns a fallback (-1, "", false or
 * LOGIN_NONE) or does nothing. The subscription and login-event methods do not depend on the
 * listener. The nested CldLoginStatus enum converts between status values and the ints 0, 1 and 2.
 */
package com.belbetra.ols.env.decoup;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.decoup.bean.CldKStatusMod;
import com.belbetra.ols.env.decoup.bean.CldKuidUserInfoKV;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;

import java.util.List;

/***********************************************************************************
 * Description: 处理和 对外App 解耦 和 映射相关的 接口。 <br>
 ***********************************************************************************/
public class CldKDecoupAPI {
    /**
     * Created once by getInstance, under a lock on the class.
     */
    private static CldKDecoupAPI instance;
    private String TAG = "ols_decoup";

    private CldKDecoupAPI() {
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops a second thread that also saw null from building another instance.
     */
    public static CldKDecoupAPI getInstance() {
        if (instance == null) {
            synchronized (CldKDecoupAPI.class) {
                if (instance == null) {
                    instance = new CldKDecoupAPI();
                }
            }
        }
        return instance;
    }

    /**
     * Single delegate for every account call; a later initKA with a non-null argument replaces it.
     */
    private ICldDecoupKAccountListener listener;

    // 注册K账号部分回调
    public void initKA(ICldDecoupKAccountListener listener) {
        // A null argument is ignored, so this cannot clear a listener that is already registered.
        if (null != listener) {
            this.listener = listener;
        }
    }

    public long getKuid() {
        if (null != listener) {
            return listener.getKuid();
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
            // -1 is the value callers get when no account module is registered.
            return -1;
        }
    }

    public String getSession() {
        if (null != listener) {
            return listener.getSession();
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
            return "";
        }
    }

    public String getLoginname() {
        if (null != listener) {
            return listener.getLoginname();
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
            return "";
        }
    }

    public String getUsername() {
        if (null != listener) {
            return listener.getUsername();
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
            return "";
        }
    }

    public boolean isLogined() {
        if (null != listener) {
            return listener.isLogined();
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
            return false;
        }
    }

    public void sessionRelogin() {
        if (null != listener) {
            listener.sessionRelogin();
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
        }
    }

    /**
     * With no listener, callers get "" instead of a parsed session.
     */
    public String parseSession(CldKReturn ckr) {
        if (null != listener) {
            return listener.parseSession(ckr);
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
            return "";
        }
    }

    /**
     * With no listener, the invalid-session notice is dropped after the warning.
     */
    public void sessionInvalid(int result, int requestCode) {
        if (null != listener) {
            listener.sessionInvalid(result, requestCode);
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
        }
    }

    public String getBindMobile() {
        if (null != listener) {
            return listener.getBindMobile();
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
            return "";
        }
    }

    public CldLoginStatus getLoginStatus() {
        if (null != listener) {
            return listener.getLoginStatus();
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
            return CldLoginStatus.LOGIN_NONE;
        }
    }

    /**
     * With no listener, the callback is never invoked, so a caller waiting on it gets no result.
     */
    public void updateTeamInfo(byte[] bitmap, String name, String desc, ICldResultListener callback) {
        if (null != listener) {
            listener.updateTeamInfo(bitmap, name, desc, callback);
        } else {
            CldLog.w(TAG, "has not register kaccount mod!");
        }
    }


    // k账号登录状态变更监听
    public void regist(CldKStatusMod mod) {
        // Goes straight to CldKStatusManager, so subscribing works whether or not initKA has run.
        CldKStatusManager.getInstance().regist(mod);
    }

    public void unRegist(CldKStatusMod mod) {
        CldKStatusManager.getInstance().unRegist(mod);
    }

    // kaccount登录成功后的回调。 （触发其他模块产品逻辑）
    public void onLoginSuccess() {
        CldKStatusManager.getInstance().onLoginSuccess();
    }

    /**
     * Passes logout to the same manager that holds the mods added through regist.
     */
    public void onLoginOut() {
        CldKStatusManager.getInstance().onLoginOut();
    }

    public enum CldLoginStatus {
        LOGIN_NONE, LOGIN_DOING, LOGIN_DONE;

        /**
         * Maps LOGIN_NONE, LOGIN_DOING and LOGIN_DONE to 0, 1 and 2; a null status throws
         * NullPointerException at the switch.
         */
        public static int valueOf(CldLoginStatus status) {
            switch (status) {
                case LOGIN_NONE:
                    return 0;
                case LOGIN_DOING:
                    return 1;
                case LOGIN_DONE:
                    return 2;
            }
            return 0;
        }

        /**
         * Inverse of the mapping above; any other int, for example -1 or 3, falls through to
         * LOGIN_NONE.
         */
        public static CldLoginStatus value(int status) {
            switch (status) {
                case 0:
                    return LOGIN_NONE;
                case 1:
                    return LOGIN_DOING;
                case 2:
                    return LOGIN_DONE;
            }
            return LOGIN_NONE;
        }
    }

    /**
     * Implemented outside this class and handed to initKA; each account method of the singleton
     * forwards to the matching method here with the same arguments.
     */
    public interface ICldDecoupKAccountListener {
        long getKuid();

        String getSession();

        String getLoginname();

        String getUsername();

        boolean isLogined();

        void sessionRelogin();

        String parseSession(CldKReturn ckr);

        void sessionInvalid(int result, int requestCode);

        String getBindMobile();

        CldLoginStatus getLoginStatus();

        void updateTeamInfo(byte[] ImageBtye, String teamName, String desc, ICldResultListener callback);

        /**
         * 根据一组kuid获取这组kuid对应的用户信息列表
         */
        void getUserInfoByKuids(long[] kuids, ICldKGetUIsListener callback);
    }
    /**
     * Receives the result of getUserInfoByKuids; the result code and the list come from the
     * listener implementation.
     */
    public interface ICldKGetUIsListener {

        void onGetResult(int crsultCode, List<CldKuidUserInfoKV> users);
    }
	/**
	 * Forwards like the other account methods; with no listener, the callback is never called.
	 */
	public void getUserInfoByKuids(long[] kuids, ICldKGetUIsListener callback) {
		if (null != listener) {
			listener.getUserInfoByKuids(kuids, callback);
		} else {
			CldLog.w(TAG, "has not register kaccount mod!");
		}

	}

}
