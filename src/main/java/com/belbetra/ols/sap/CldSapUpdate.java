/*
 * Queries the online update server for map, camera, patch and close version details and copies
 * them into the version object held by CldDalKUpdate. getOnlineMapVersion builds the query string,
 * fetches the reply and reads each known section that is present. It reports the outcome through
 * errCode before CldSapUtil.handleErr sees the result.
 */
package com.belbetra.ols.sap;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.dal.CldDalKUpdate;
import com.belbetra.ols.tools.CldSapReturn;

import org.json.JSONObject;

public class CldSapUpdate {
    private static CldSapUpdate cldSapUpdate;

    private CldSapUpdate() {
        super();
    }

    public static CldSapUpdate getInstance() {
        if (cldSapUpdate == null) {
            cldSapUpdate = new CldSapUpdate();
        }
        return cldSapUpdate;
    }

    public CldSapReturn getOnlineMapVersion(long kuid, String session, int version, int t, int f) {
        // 在线升级URL 主url+cmd
        String strUrl = CldSapUtil.getNaviSvrON() + "pub_getversion.ums?";
        // With a session, the query carries the user id; without one, userid and session are sent
        // empty. Example: kuid 7, session "s1", version 1, t 2 and f 1 give
        // pub_getversion.ums?userid=7&session=s1&version=1&t=2&f=1, while an empty session gives
        // userid=&session=&version=1&t=2&f=1.
        if (!TextUtils.isEmpty(session)) {
            strUrl += "userid=" + kuid;
            strUrl += "&session=" + session;
            strUrl += "&version=" + version;
        }
        else {
            strUrl += "userid=";
            strUrl += "&session=";
            strUrl += "&version=" + version;
        }
        strUrl += "&t=" + t;
        strUrl += "&f=" + f;
        CldLog.i("ols", strUrl);
        CldSapReturn rltSapRet = new CldSapReturn();
        String retSrc = CldSapUtil.getStringContentByUrl(strUrl);
        if (null != retSrc) {
            try {
                JSONObject parseObj = new JSONObject(retSrc);
                if (null != parseObj) {
                    // Only a "t" field sets errCode to 0. A parsed reply without it keeps the code
                    // CldSapReturn was built with, even if other sections were stored.
                    if (parseObj.has("t")) {
                        CldDalKUpdate.getInstance().getCldVersionInfo().setT(parseObj.getString("t"));
                        rltSapRet.errCode = 0;
                    }

                    if (parseObj.has("map")) {
                        // Each section's value is read as text and parsed again as an object. A
                        // value that is not a JSON object throws, giving -1, while fields stored
                        // from earlier sections remain.
                        JSONObject objC = new JSONObject(parseObj.getString("map"));
                        if (objC.has("ver")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setVer(objC.getString("ver"));
                        }
                        if (objC.has("isbn")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setIsbn(objC.getString("isbn"));
                        }
                        if (objC.has("check")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setCheck(objC.getString("check"));
                        }
                        if (objC.has("product")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setProduct(objC.getString("product"));
                        }
                        if (objC.has("publish")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setPublish(objC.getString("publish"));
                        }
                    }

                    // The camera, patch and close sections share the same two keys, map and sp,
                    // each stored through its own setter.
                    if (parseObj.has("camera")) {
                        JSONObject objC = new JSONObject(parseObj.getString("camera"));
                        if (objC.has("map")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setCameraMap(objC.getString("map"));
                        }
                        if (objC.has("sp")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setCameraSp(objC.getString("sp"));
                        }
                    }

                    if (parseObj.has("patch")) {
                        JSONObject objC = new JSONObject(parseObj.getString("patch"));
                        if (objC.has("map")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setPatchMap(objC.getString("map"));
                        }
                        if (objC.has("sp")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setPatchSp(objC.getString("sp"));
                        }
                    }

                    if (parseObj.has("close")) {
                        JSONObject objC = new JSONObject(parseObj.getString("close"));
                        if (objC.has("map")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setCloseMap(objC.getString("map"));
                        }
                        if (objC.has("sp")) {
                            CldDalKUpdate.getInstance().getCldVersionInfo().setCloseSp(objC.getString("sp"));
                        }
                    }
                }
            } catch (Exception e) {
                // Parsing stops at the first failure, so the version object can hold values from
                // only part of the reply.
                e.printStackTrace();
                rltSapRet.errCode = -1;
            }
        } else {
            rltSapRet.errCode = -1;
        }
        // 统一处理 errCode 变量
        CldSapUtil.handleErr(rltSapRet, strUrl, null, retSrc);
        return rltSapRet;
    }
}
