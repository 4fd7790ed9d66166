/*
 * Wraps the K-friend server calls: it obtains and stores a key, then sends login, trip upload and
 * query, task update, city update and profile requests, reporting each result through a listener.
 * Most request methods stop early with 10001 when the phone has no network and 20001 when the
 * account is not logged in; the two other-user lookups check their parameters and the network
 * only. Each request builds a CldKReturn through CldSapKFriendNavi and sends it asynchronously
 * through CldHttpClient. The response's errcode and errmsg, or 10004 when the bean is null, are
 * copied into that CldKReturn and passed through CldOlsErrManager.handleErr and errCodeFix before
 * the listener is told. errCodeFix can clear the key and rerun initKey, or start a session relogin
 * or invalidation. kGetInfo also caches the first profile entry and stores the whole response as
 * JSON in a table that getKFriendLocalInfo reads back.
 */
package com.belbetra.ols.module.kfriend;

import android.text.TextUtils;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.gson.Gson;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.kfriend.bean.CldDriveActInfo;
import com.belbetra.ols.module.kfriend.bean.CldKFriendOtherInfo;
import com.belbetra.ols.module.kfriend.bean.CldKFrientInfo;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.log.CldOlsLog;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;
import com.belbetra.olsbase.parse.ProtKeyCode;

import java.util.List;

/**
 * Singleton holding the key-fetch state and the request helpers; its only instance field is
 * isRequestKey, so every caller shares the same key-fetch guard.
 */
public class CldBllKFriendNavi {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CldBllKFriendNavi instance;

    /**
     * Set before the key-fetch task is submitted and cleared only after its loop ends, so a second
     * initKey call made in between returns at once instead of starting another loop.
     */
    private boolean isRequestKey = false;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both passed the outer test from each creating an
     * instance.
     */
    public static CldBllKFriendNavi getInstance() {
        if (instance == null) {
            synchronized (CldBllKFriendNavi.class) {
                if (instance == null) {
                    instance = new CldBllKFriendNavi();
                }
            }
        }
        return instance;
    }

    private CldBllKFriendNavi() {

    }

    /**
     * Has no body, so calling it releases nothing and leaves isRequestKey and the stored key
     * unchanged.
     */
    public void uninit() {

    }

    /**
     * Database row for the cached profile: id is the key column, and json holds the whole
     * CldKFrientInfo response as text, written by saveKFriendInfo and parsed by
     * getKFriendLocalInfo.
     */
    public static class CldKFriendInfo {

        @Id
        @Column(column = "id")
        public int id;

        @Column(column = "json")
        public String json;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getJson() {
            return json;
        }

        public void setJson(String json) {
            this.json = json;
        }

    }

    /**
     * Fetches the key on a pool thread, retrying until the server returns a non-empty code, then
     * stores it in CldDalKFriendNavi, hands it to CldSapKFriendNavi.setKeyCode and notifies the
     * listener from that pool thread.
     */
    public void initKey(final CldOlsEnv.ICldOlsModuleInitListener listener) {

        // A call made while a fetch is already running returns here, and its listener is never
        // called, so a caller cannot rely on being notified.
        if (isRequestKey) {
            return;
        }
        isRequestKey = true;

        CldOlsThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Starts from the stored key; when one is already stored the loop is skipped and
                // the key is set and the listener called straight away.
                String key = CldDalKFriendNavi.getInstance().getCldKFriendKey();
                // Seconds to wait after a failed attempt; it grows by 5 after each request and is
                // capped at 30.
                int time = 5;
                // Retry until a key is obtained, backing off up to 30 seconds between attempts
                while (TextUtils.isEmpty(key)) {

                    // With no network the loop sleeps 3 seconds and uses continue, which skips the
                    // increase of time below, so offline waiting never lengthens the backoff.
                    if (!CldPhoneNet.isNetConnected()) {
                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {

                        }
                        continue;
                    }

                    // Builds the key request URL, fetches it synchronously on this pool thread and
                    // parses the body into ProtKeyCode, with parse errors recorded in ckr.
                    CldKReturn ckr = CldSapKFriendNavi.initKeyCode();
                    CldLog.i("ols", ckr.url);
                    String jsonStrRoute = CldHttpClient.get(ckr.url);
                    ProtKeyCode parseKeyCode = CldSapParser.parseJson(jsonStrRoute, ProtKeyCode.class, ckr);
                    CldLog.d("ols", ckr.errCode + "_initKFriendKey");
                    CldLog.d("ols", ckr.errMsg + "_initKFriendKey");
                    // Lets the shared error manager react to the result before it is judged here;
                    // no extra CldKReturn is passed.
                    CldOlsErrManager.handleErr(ckr, null);
                    // An attempt fails when parsing gave nothing, the error code is non-zero or
                    // the code string is empty; each case waits time seconds and loops again.
                    if (parseKeyCode == null || ckr.errCode != 0 || TextUtils.isEmpty(parseKeyCode.code)) {
                        int i = 0;
                        // Waits in one-second steps; an interruption prints the trace and ends
                        // only this wait, and the outer loop still retries.
                        while (i < time) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                            i++;
                        }
                    } else {
                        // On success the key is saved in CldDalKFriendNavi at once, so a later
                        // initKey call finds it and skips the network.
                        key = parseKeyCode.code;
                        CldDalKFriendNavi.getInstance().setCldKFriendKey(key);
                    }
                    // Backoff trace: after the first failure the wait is 5 seconds, then 10, 15,
                    // 20, 25, and once time reaches 30 it stays 30 for every further attempt.
                    if (time >= 30) {
                        time = 30;
                    } else {
                        time = time + 5;
                    }
                }

                // Reached only with a non-empty key, because the loop runs until one is obtained.
                CldSapKFriendNavi.setKeyCode(key);
                // Cleared before the listener runs, so a listener that calls initKey again is not
                // blocked by the guard.
                isRequestKey = false;
                if (listener != null) {
                    listener.onInitReslut();
                }
            }
        });
    }

    /**
     * * K友登录接口
     */
    public void kFriendLogin(final CldKFriendAPI.IKFriendLoginListener mListener) {
        // One error object serves the early exits and the later callbacks; the final keyword lets
        // the anonymous callback fill it in.
        final CldErrCode code = new CldErrCode();
        // Offline and logged-out calls never reach the server; the listener gets 10001 or 20001
        // with a fixed message, and nothing happens when the listener is null.
        if (!CldPhoneNet.isNetConnected()) {
            if (mListener != null) {
                code.errCode = 10001;
                code.errMsg = "网络不给力，请检查网络连接";
                mListener.onLoginResult(code);
            }
            return;
        }

        if (!CldKAccountAPI.getInstance().isLogined()) {
            if (mListener != null) {
                code.errCode = 20001;
                code.errMsg = "用户未登录或登录已失效";
                mListener.onLoginResult(code);
            }
            return;
        }

        // The request is final so both callbacks can write the outcome into it; the call returns
        // at once and the listener is called later from a callback.
        final CldKReturn request = CldSapKFriendNavi.kFriendLogin();
        CldHttpClient.get(request.url, CldKFrientReportBean.class, new CldResponse.ICldResponse<CldKFrientReportBean>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error manager fills request.errCode and errMsg from the transport failure,
                // and those values are what the listener receives.
                CldOlsErrManager.handlerException(error, request);
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onLoginResult(code);
                }
            }

            @Override
            public void onResponse(CldKFrientReportBean bean) {
                // A null bean is treated as failure with 10004, so the listener always gets a code
                // even when the body could not be read.
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                // handleErr runs before errCodeFix, so a key reset or session action starts before
                // the listener is told.
                CldOlsErrManager.handleErr(request, request);
                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_reportIntegral");
                CldLog.d("ols", request.errMsg + "_reportIntegral");
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onLoginResult(code);
                }
            }
        });

    }

    /**
     * * K友行程上传接口
     */
    public void driveActUpload(int mType, int mTime, int mDrivetime, int mTrarvelmileage, int mBurloil, int mBurlOliPer100km, int mAveragespeed, final CldKFriendAPI.IDriveActUpResultListener mListener) {

        // Same early checks as kFriendLogin; the seven trip values are passed unchanged to
        // CldSapKFriendNavi.driveActUpload.
        final CldErrCode code = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            if (mListener != null) {
                code.errCode = 10001;
                code.errMsg = "网络不给力，请检查网络连接";
                mListener.onGetResult(code);
            }
            return;
        }

        if (!CldKAccountAPI.getInstance().isLogined()) {
            if (mListener != null) {
                code.errCode = 20001;
                code.errMsg = "用户未登录或登录已失效";
                mListener.onGetResult(code);
            }
            return;
        }

        final CldKReturn request = CldSapKFriendNavi.driveActUpload(mType, mTime, mDrivetime, mTrarvelmileage, mBurloil, mBurlOliPer100km, mAveragespeed);
        // The response is read as ProtBase, so only the error code and message come back and the
        // listener gets no data.
        CldHttpClient.get(request.url, ProtBase.class, new CldResponse.ICldResponse<ProtBase>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, request);
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onGetResult(code);
                }
            }

            @Override
            public void onResponse(ProtBase bean) {
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                CldOlsErrManager.handleErr(request, request);
                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_driveActUpload");
                CldLog.d("ols", request.errMsg + "_driveActUpload");
                // The result is copied into code whether or not a listener is present.
                code.errCode = request.errCode;
                code.errMsg = request.errMsg;

                if (mListener != null) {
                    mListener.onGetResult(code);
                }
            }
        });

    }

    /**
     * * K友查询行程信息接口
     */
    public void driveActQuery(int mTaskoid, final CldKFriendAPI.IDriveActQueryListener mListener) {

        // This query reports only a numeric code to its listener; errMsg is filled on the response
        // path but never passed on.
        final CldErrCode code = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            if (mListener != null) {
                code.errCode = 10001;
                mListener.onQueryResult(code.errCode, null);
            }
            return;
        }

        if (!CldKAccountAPI.getInstance().isLogined()) {
            if (mListener != null) {
                code.errCode = 20001;
                mListener.onQueryResult(code.errCode, null);
            }
            return;
        }

        // The task id is forwarded unchanged; the response is parsed as CldDriveActInfo.
        final CldKReturn request = CldSapKFriendNavi.driveActQuery(mTaskoid);
        CldHttpClient.get(request.url, CldDriveActInfo.class, new CldResponse.ICldResponse<CldDriveActInfo>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, request);
                if (mListener != null) {
                    code.errCode = request.errCode;
                    // On a transport error the listener gets the error manager's code and no data.
                    mListener.onQueryResult(code.errCode, null);
                }
            }

            @Override
            public void onResponse(CldDriveActInfo bean) {
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                CldOlsErrManager.handleErr(request, request);

                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_driveActQuery");
                CldLog.d("ols", request.errMsg + "_driveActQuery");
                code.errCode = request.errCode;
                code.errMsg = request.errMsg;

                if (mListener != null) {
                    // The bean is passed even when errCode is non-zero, so the listener has to
                    // check the code; when the bean was null it gets 10004 and null.
                    mListener.onQueryResult(code.errCode, bean);
                }
            }
        });

    }

    /**
     * * K友任务更新接口
     */
    public void updateKFriendIntegral(List<String> taskCodes, final CldKFriendAPI.IKFupdateTaskListListener mListener) {

        // Same early checks as kFriendLogin; listener results carry code and message only.
        final CldErrCode code = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            if (mListener != null) {
                code.errCode = 10001;
                code.errMsg = "网络不给力，请检查网络连接";
                mListener.onGetResult(code);
            }
            return;
        }

        if (!CldKAccountAPI.getInstance().isLogined()) {
            if (mListener != null) {
                code.errCode = 20001;
                code.errMsg = "用户未登录或登录已失效";
                mListener.onGetResult(code);
            }
            return;
        }

        // The task code list is forwarded as given to CldSapKFriendNavi.updateKFriend, which
        // builds the URL from it.
        final CldKReturn request = CldSapKFriendNavi.updateKFriend(taskCodes);
        CldHttpClient.get(request.url, CldKFrientReportBean.class, new CldResponse.ICldResponse<CldKFrientReportBean>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, request);
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onGetResult(code);
                }
            }

            @Override
            public void onResponse(CldKFrientReportBean bean) {
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                CldOlsErrManager.handleErr(request, request);

                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_reportIntegral");
                CldLog.d("ols", request.errMsg + "_reportIntegral");
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onGetResult(code);

                }
            }
        });

    }

    /**
     * K友导航任务更新接口
     */
    public void kFriendUpdateNaviTask(int taskId, final CldKFriendAPI.IKFriendUpdateNaviListener mListener) {
        // Same checks and flow as updateKFriendIntegral, but for a single navigation task id and
        // reported through onUpdateResult.
        final CldErrCode code = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            if (mListener != null) {
                code.errCode = 10001;
                code.errMsg = "网络不给力，请检查网络连接";
                mListener.onUpdateResult(code);
            }
            return;
        }

        if (!CldKAccountAPI.getInstance().isLogined()) {
            if (mListener != null) {
                code.errCode = 20001;
                code.errMsg = "用户未登录或登录已失效";
                mListener.onUpdateResult(code);
            }
            return;
        }

        // The response is parsed as CldKFrientReportBean, the same type used by login and the task
        // update.
        final CldKReturn request = CldSapKFriendNavi.updateNaviTask(taskId);
        CldHttpClient.get(request.url, CldKFrientReportBean.class, new CldResponse.ICldResponse<CldKFrientReportBean>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, request);
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onUpdateResult(code);
                }
            }

            @Override
            public void onResponse(CldKFrientReportBean bean) {
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                CldOlsErrManager.handleErr(request, request);

                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_reportIntegral");
                CldLog.d("ols", request.errMsg + "_reportIntegral");
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onUpdateResult(code);

                }
            }
        });

    }

    /**
     * K友城市更新接口
     */
    public void updateKGoCity(int areaCode, int cityCode, String areaName, String cityName, final CldKFriendAPI.IKFrientListener mListener) {

        // Same early checks; failures and the offline or logged-out cases all give the listener a
        // null second argument.
        final CldErrCode code = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            if (mListener != null) {
                code.errCode = 10001;
                code.errMsg = "网络不给力，请检查网络连接";
                mListener.onGetResult(code, null);
            }
            return;
        }

        if (!CldKAccountAPI.getInstance().isLogined()) {
            if (mListener != null) {
                code.errCode = 20001;
                code.errMsg = "用户未登录或登录已失效";
                mListener.onGetResult(code, null);
            }
            return;
        }

        // Area and city codes and names are forwarded together to CldSapKFriendNavi.updateKGoCity.
        final CldKReturn request = CldSapKFriendNavi.updateKGoCity(areaCode, cityCode, areaName, cityName);
        CldHttpClient.get(request.url, CldKFrientReportBean.class, new CldResponse.ICldResponse<CldKFrientReportBean>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, request);
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onGetResult(code, null);
                }
            }

            @Override
            public void onResponse(CldKFrientReportBean bean) {
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                CldOlsErrManager.handleErr(request, request);

                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_reportIntegral");
                CldLog.d("ols", request.errMsg + "_reportIntegral");
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    // Only the first entry of data is passed on; a missing or empty list gives
                    // null alongside the code.
                    if (bean != null && bean.data != null && bean.data.size() > 0) {
                        mListener.onGetResult(code, bean.data.get(0));
                    } else {
                        mListener.onGetResult(code, null);
                    }
                }
            }
        });
    }

    /**
     * * K友详细接口
     */

    public void kGetInfo(final CldKFriendAPI.IGetInfoListener mListener) {

        // Fetches the logged-in user's profile and, on a response, caches and persists it.
        final CldErrCode code = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            if (mListener != null) {
                code.errCode = 10001;
                code.errMsg = "网络不给力，请检查网络连接";
                mListener.onGetInfo(code, null);
            }
            return;
        }

        if (!CldKAccountAPI.getInstance().isLogined()) {
            if (mListener != null) {
                code.errCode = 20001;
                code.errMsg = "用户未登录或登录已失效";
                mListener.onGetInfo(code, null);
            }
            return;
        }

        // The response is parsed as CldKFrientInfo, whose data list holds the profile entries.
        final CldKReturn request = CldSapKFriendNavi.getInfo();
        CldHttpClient.get(request.url, CldKFrientInfo.class, new CldResponse.ICldResponse<CldKFrientInfo>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, request);
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    mListener.onGetInfo(code, null);
                }
            }

            @Override
            public void onResponse(CldKFrientInfo bean) {
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                CldOlsErrManager.handleErr(request, request);

                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_reportIntegral");
                CldLog.d("ols", request.errMsg + "_reportIntegral");
                // The cache update and database save sit inside this listener check, so a call
                // with a null listener stores nothing.
                if (mListener != null) {
                    code.errCode = request.errCode;
                    code.errMsg = request.errMsg;
                    // The first data entry becomes the in-memory profile in CldDalKFriendNavi; an
                    // empty or missing list clears it to null.
                    if (bean != null && bean.data != null && bean.data.size() > 0) {
                        CldDalKFriendNavi.getInstance().setKFriendInfo(bean.data.get(0));
                        mListener.onGetInfo(code, bean.data.get(0));
                    } else {
                        CldDalKFriendNavi.getInstance().setKFriendInfo(null);
                        mListener.onGetInfo(code, null);
                    }
                    // The response is written to the database whenever a bean arrived, even when
                    // its error code is non-zero.
                    if (bean != null) {
                        saveKFriendInfo(bean);
                    }
                }
            }
        });

    }

    /**
     * * K友详细接口
     */

    public void getOtherKFreindInfo_old(int roadid, String kXX, final CldKFriendAPI.IGetOtherKFriendInfoListener listener) {
        // Both identifiers missing is rejected with CldErrUtil.ERR_PARAM; the return sits inside
        // the listener check, so with a null listener execution carries on to the request.
        if (roadid == 0 && TextUtils.isEmpty(kXX)) {
            if (listener != null) {
                listener.onGetInfo(CldErrUtil.ERR_PARAM, "参数不合法", null);
                return;
            }
        }
        // No login check is made here, so this lookup runs for a logged-out account.
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetInfo(10001, "网络不给力，请检查网络连接", null);
            }
            return;
        }

        // A road id of 0 is sent as -1; for example roadid 0 with a non-empty kXX asks by kXX
        // alone, while 42 is sent as 42.
        final CldKReturn request = CldSapKFriendNavi.getOtherKFriendInfo(roadid == 0 ? -1 : roadid, kXX);
        // Sends the lookup as a GET built by getOtherKFriendInfo.
        CldHttpClient.get(request.url, CldKFriendOtherInfo.class, new CldResponse.ICldResponse<CldKFriendOtherInfo>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, request);
                CldLog.d("vollerr", error.toString());
                if (listener != null) {
                    CldLog.d("ols", request.errCode + "_getOtherKFreindInfo");
                    CldLog.d("ols", request.errMsg + "_getOtherKFreindInfo");
                    listener.onGetInfo(request.errCode, request.errMsg, null);
                }
            }

            @Override
            public void onResponse(CldKFriendOtherInfo bean) {
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                CldOlsErrManager.handleErr(request, request);

                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_getOtherKFreindInfo");
                CldLog.d("ols", request.errMsg + "_getOtherKFreindInfo");
                if (listener != null) {
                    if (bean != null && bean.data != null && bean.data.size() > 0) {
                        // The whole bean is passed, not its first entry, and only when data holds
                        // at least one element.
                        listener.onGetInfo(request.errCode, request.errMsg, bean);
                    } else {
                        listener.onGetInfo(request.errCode, request.errMsg, null);
                    }
                }
            }
        });

    }

    /**
     * Same checks and result handling as getOtherKFreindInfo_old, but the request comes from
     * getOtherKFriendInfoEx and is sent as a POST carrying request.jsonPost.
     */
    public void getOtherKFreindInfo(int roadid, String kXX, final CldKFriendAPI.IGetOtherKFriendInfoListener listener) {
        if (roadid == 0 && TextUtils.isEmpty(kXX)) {
            if (listener != null) {
                listener.onGetInfo(CldErrUtil.ERR_PARAM, "参数不合法", null);
                return;
            }
        }
        if (!CldPhoneNet.isNetConnected()) {
            if (listener != null) {
                listener.onGetInfo(10001, "网络不给力，请检查网络连接", null);
            }
            return;
        }

        final CldKReturn request = CldSapKFriendNavi.getOtherKFriendInfoEx(roadid == 0 ? -1 : roadid, kXX);
        // The body is the request's jsonPost string, which CldSapKFriendNavi.getOtherKFriendInfoEx
        // is expected to have filled.
        CldHttpClient.post(request.url, request.jsonPost, CldKFriendOtherInfo.class, new CldResponse.ICldResponse<CldKFriendOtherInfo>() {

            @Override
            public void onGetReqKey(String reqKey) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The transport error is logged under its own tag, which keeps this path apart
                // from the GET version in the logs.
                CldOlsErrManager.handlerException(error, request);
                CldLog.d("vollerrEx", error.toString());
                if (listener != null) {
                    CldLog.d("ols", request.errCode + "_getOtherKFreindInfo");
                    CldLog.d("ols", request.errMsg + "_getOtherKFreindInfo");
                    listener.onGetInfo(request.errCode, request.errMsg, null);
                }
            }

            @Override
            public void onResponse(CldKFriendOtherInfo bean) {
                if (bean != null) {
                    request.errCode = bean.getErrcode();
                    request.errMsg = bean.getErrmsg();
                } else {
                    request.errCode = 10004;
                    request.errMsg = "小凯开小差了,请稍后重试";
                }
                CldOlsErrManager.handleErr(request, request);

                errCodeFix(request);
                CldLog.d("ols", request.errCode + "_getOtherKFreindInfo");
                CldLog.d("ols", request.errMsg + "_getOtherKFreindInfo");
                if (listener != null) {
                    // As in the GET version, the listener receives the full bean when data has
                    // entries, otherwise null with the code.
                    if (bean != null && bean.data != null && bean.data.size() > 0) {
                        listener.onGetInfo(request.errCode, request.errMsg, bean);
                    } else {
                        listener.onGetInfo(request.errCode, request.errMsg, null);
                    }
                }
            }
        });
    }

    // 保存结果
    private void saveKFriendInfo(CldKFrientInfo bean) {
        // Dropping the table first means the row saved below is the only one, so
        // getKFriendLocalInfo reading index 0 gets the latest save.
        try {
            CldDbUtils.getDbInstance().dropTable(CldKFriendInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        CldKFriendInfo kFriendInfo = new CldKFriendInfo();
        // The whole response, including its error fields, is serialized; the id is left at its
        // default value.
        kFriendInfo.json = bean.toJsonString();
        CldDbUtils.save(kFriendInfo);
    }

    /**
     * Reads the stored profile without network; it returns a fresh empty KFriendInfo instead of
     * null when no row exists or the stored JSON has no data entries.
     */
    public CldKFrientInfo.KFriendInfo getKFriendLocalInfo() {
        // Only the first row is parsed, relying on saveKFriendInfo keeping one row in the table.
        List<CldKFriendInfo> tubInfoArray = CldDbUtils.getAll(CldKFriendInfo.class);
        if (tubInfoArray == null || tubInfoArray.size() == 0) {
            return new CldKFrientInfo.KFriendInfo();
        }
        Gson gson = new Gson();
        // The stored text is parsed back into CldKFrientInfo with a new Gson, and the first data
        // entry is returned, mirroring what kGetInfo cached.
        CldKFrientInfo bean = gson.fromJson(tubInfoArray.get(0).json, CldKFrientInfo.class);
        if (bean != null && bean.data != null && bean.data.size() > 0) {
            return bean.data.get(0);
        }
        CldLog.i("ols", "getKFriendLocalInfo is null");
        return new CldKFrientInfo.KFriendInfo();
    }

    /**
     * Runs after handleErr on every response path above, and acts only on codes 1000, 1001, 500
     * and 501; any other code leaves state unchanged.
     */
    public void errCodeFix(CldKReturn request) {
        // Logs the request URL under the kfriend tag for every response, whatever its code.
        CldOlsLog.e("kfriend", request.url);
        switch (request.errCode) {
            case 1000:
            case 1001:
                // The stored key is cleared first so the new initKey loop does not find the old
                // key and stop at once; passing null means nobody is notified when the new key
                // arrives.
                CldDalKFriendNavi.getInstance().setCldKFriendKey("");
                // If a key fetch is already running, initKey returns through isRequestKey and no
                // second loop starts.
                initKey(null);
                break;
            case 500:
                // Code 500 asks the decoupled account layer to log the session in again; no key
                // change is made.
                CldKDecoupAPI.getInstance().sessionRelogin();
                break;
            case 501:
                // Code 501 compares the session parsed from this request with the current one, and
                // only a matching, non-empty session is reported invalid, so a reply to an already
                // replaced session leaves the new one alone.
                String session = CldKDecoupAPI.getInstance().parseSession(request);
                if (session.equals(CldKDecoupAPI.getInstance().getSession()) && !TextUtils.isEmpty(session)) {
                    CldKDecoupAPI.getInstance().sessionInvalid(501, 0);
                }
                break;
        }
    }
}
