/*
 * Exposes account, device, drive-distance and channel data to JavaScript in a web page, as JSON
 * strings or plain values, and lets the page send a go-back step count back to native code. Each
 * JavascriptInterface method reads from the account, environment or achievement singletons on
 * every call, so nothing is cached here. The only state is the source number and the Handler
 * passed to the constructor. The Handler carries page requests to the thread that owns it, because
 * WebView calls these methods on its own background thread.
 */
package com.belbetra.cm.ui.popularize;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class CldActivityJSInterface {

    private static final String TAG = CldActivityJSInterface.class.getSimpleName();
    /**
     * Origin code chosen by the caller and handed back to the page unchanged by getSource.
     */
    private int                 source;
    private Handler             mHandler;

    public CldActivityJSInterface(int source, Handler mHandler) {
        super();
        this.source = source;
        this.mHandler = mHandler;
    }

    @JavascriptInterface
    public boolean isUserLogin() {
        return CldKAccountAPI.getInstance().isLogined();
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Stays null when nobody is logged in, so the page receives null rather than an empty
        // object.
        String strJson = null;
        if (CldKAccountAPI.getInstance().isLogined()) {
            JSONObject jsonObject = new JSONObject();
            // If a put fails, the keys added before it are still serialized below, which gives a
            // partial object.
            try {
                jsonObject.put("session", CldKAccountAPI.getInstance().getSession());
                jsonObject.put("userid", CldKAccountAPI.getInstance().getKuid());
                jsonObject.put("username", CldKAccountAPI.getInstance().getUserName());
            } catch (JSONException e) {
                e.printStackTrace();
                CldLog.w(TAG, "get user info failed: " + e.getMessage());
            }
            strJson = jsonObject.toString();
        }
        // The user info holds the session, so only its presence is logged
        CldLog.d(TAG, "user info available = " + (strJson != null));
        return strJson;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("duid", CldKAccountAPI.getInstance().getDuid());
            jsonObject.put("business", CldOlsEnv.getInstance().getBussinessid());
            jsonObject.put("apptype", CldOlsEnv.getInstance().getApptype());
            jsonObject.put("appver", CldOlsEnv.getInstance().getProver());
            jsonObject.put("appid", CldOlsEnv.getInstance().getAppid());
            jsonObject.put("cid", CldNaviCtx.getChannelNo());
        } catch (JSONException e) {
            // As in getUserInfo, a failed put leaves a partial object that is still returned.
            e.printStackTrace();
            CldLog.w(TAG, "get user info failed: " + e.getMessage());
        }
        String strJson = jsonObject.toString();
        CldLog.d(TAG, strJson);
        return strJson;
    }

    @JavascriptInterface
    public int getDistance() {
        return CldDriveAchievement.getInstance().getDriveDistance();
    }

    @JavascriptInterface
    public int getSource() {
        CldLog.d(TAG, "source = " + source);
        return source;
    }

    @JavascriptInterface
    public void setGoBackStep(int step) {

        // Without a Handler the request is dropped with no signal to the page.
        if (mHandler != null) {
            // The message's what is 1004 and its obj is the step boxed as an Integer. sendToTarget
            // queues it on the Handler's looper thread.
            mHandler.obtainMessage(1004, step).sendToTarget();
        }
    }

    @JavascriptInterface
    public int getChannelNo() {
        return CldNaviCtx.getChannelNo();
    }

    @JavascriptInterface
    public String getBindMobile() {
        return CldKAccountAPI.getInstance().getBindMobile();
    }
}
