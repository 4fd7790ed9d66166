/*
 * Sends HTTP requests to the RTI server address from CldSapUtil and parses the JSON replies into
 * CldDalKRtinfor. Each method builds a URL, logs it and fetches the body as text. It sets errCode
 * from the reply, or to -1 when the body is null or cannot be parsed. Finally it passes the
 * result, URL and body to CldSapUtil.handleErr.
 */
package com.belbetra.ols.sap;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.dal.CldDalKRtinfor;
import com.belbetra.ols.tools.CldSapReturn;

import org.json.JSONObject;

public class CldSapKRtinfor {
    private static CldSapKRtinfor cldSapKRtinfor;

    public static CldSapKRtinfor getInstance() {
        if (null == cldSapKRtinfor) {
            return new CldSapKRtinfor();
        } else {
            return cldSapKRtinfor;
        }
    }

    private CldSapKRtinfor() {
        super();
    }

    public CldSapReturn checkKrtiVersion() {
        String strUrl = CldSapUtil.getNaviSvrRTI() + "cgi/api/krti_getversion.ums";
        CldLog.i("ols", strUrl);
        CldSapReturn rltSapRet = new CldSapReturn();
        String retSrc = CldSapUtil.getStringContentByUrl(strUrl);
        if (null != retSrc) {
            try {
                JSONObject parseObj = new JSONObject(retSrc);
                if (null != parseObj) {
                    // Values stored here stay stored even if a later step fails.
                    if (parseObj.has("t")) {
                        CldDalKRtinfor.getInstance().getCldKrtiVersion().setT(parseObj.getString("t"));
                        rltSapRet.errCode = 0;
                    } else {
                        rltSapRet.errCode = -1;
                    }
                    // This check overwrites the code set for "t", so the result depends only on
                    // "ver". A reply with "t" but no "ver" gives -1; one with "ver" but no "t"
                    // gives 0.
                    if (parseObj.has("ver")) {
                        CldDalKRtinfor.getInstance().getCldKrtiVersion().setVer(parseObj.getString("ver"));
                        rltSapRet.errCode = 0;
                    } else {
                        rltSapRet.errCode = -1;
                    }
                }
            } catch (Exception e) {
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

    public CldSapReturn updateCityId(long userid, String session, int bussinessid, int version, int apptype, long duid) {
        // apptype, bussinessid and duid are always in the query; userid and session are appended
        // through CldSapUtil helpers.
        String strUrl = CldSapUtil.getNaviSvrRTI() + "cgi/api/krti_getcity_j.ums?" + "apptype=" + apptype
                + "&bussinessid=" + bussinessid + "&duid=" + duid + CldSapUtil.isLongParmRequest("&userid=", userid)
                + CldSapUtil.isStrParmRequest("&session=", session);
        CldLog.i("ols", strUrl);
        CldSapReturn rltSapRet = new CldSapReturn();
        String retSrc = CldSapUtil.getStringContentByUrl(strUrl);
        if (null != retSrc) {
            try {
                JSONObject parseObj = new JSONObject(retSrc);
                if (null != parseObj) {
                    // With no "errcode" in the reply, errCode keeps the value CldSapReturn was
                    // built with. A non-numeric value throws and is caught as -1.
                    if (parseObj.has("errcode")) {
                        rltSapRet.errCode = Integer.parseInt(parseObj.getString("errcode"));
                        CldLog.i("ols", rltSapRet.errCode + "_getCityID");
                    }
                    if (parseObj.has("errmsg")) {
                        rltSapRet.errMsg = parseObj.getString("errmsg");
                        CldLog.d("ols", rltSapRet.errMsg + "_getCityID");
                    }

                    // The data value is handled as text rather than as a JSON array. For data
                    // ["110","120"], cutting the brackets leaves "110","120" and splitting on
                    // commas gives two quoted items. Stripping the first and last character of
                    // each item leaves 110 and 120.
                    if (parseObj.has("data") && !TextUtils.isEmpty(parseObj.getString("data"))
                            && parseObj.getString("data").startsWith("[")) {
                        String strData = parseObj.getString("data").substring(1,
                                parseObj.getString("data").length() - 1);
                        if (!TextUtils.isEmpty(strData)) {
                            String[] listCityId = strData.split(",");
                            // The array is sized by the split count, so an item that strips to
                            // empty keeps 0 at its index rather than shrinking the array.
                            int cityIDs[] = new int[listCityId.length];
                            for (int i = 0; i < listCityId.length; i++) {
                                // 去掉两端引号
                                String temp = listCityId[i].substring(1, listCityId[i].length() - 1);
                                if (TextUtils.isEmpty(temp)) {
                                    continue;
                                }
                                cityIDs[i] = Integer.parseInt(temp);
                            }
                            // Reached only after every item has parsed, so a partly bad list is
                            // never passed on.
                            CldDalKRtinfor.getInstance().setCityIds(cityIDs);
                        }
                    }
                }
            } catch (Exception e) {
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
