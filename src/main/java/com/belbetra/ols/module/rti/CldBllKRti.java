/*
 * Wraps the real-time traffic and scenic-area web requests behind one singleton, turning each HTTP
 * reply or failure into a CldErrCode plus payload for a caller-supplied listener. Every public
 * method checks connectivity first and then validates its arguments where it has any. It then
 * builds its request through CldSapKRti and sends it with CldHttpClient; an anonymous ICldResponse
 * maps the reply, or a VolleyError through CldOlsErrManager, onto one listener call. Some methods
 * chain others: getValidRtiByCityID calls getSupportDistList then getCitySpicImg, which calls
 * getSpicAreaListByCity then getSpicAreaImg. The three-argument getRtiByName delegates to the
 * four-argument one. No state is shared between calls, since each call builds its own error
 * holders.
 */
package com.belbetra.ols.module.rti;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse.ICldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.rti.CldKRtiAPI.ICldGetRtiByNameListener;
import com.belbetra.ols.module.rti.CldKRtiAPI.ICldGetSpicAreaImgListener;
import com.belbetra.ols.module.rti.CldKRtiAPI.ICldGetSpicAreaInfoListener;
import com.belbetra.ols.module.rti.CldKRtiAPI.ICldGetSpicAreaListListener;
import com.belbetra.ols.module.rti.CldKRtiAPI.ICldGetSpicDistListListener;
import com.belbetra.ols.module.rti.CldKRtiAPI.ICldTmcImgListener;
import com.belbetra.ols.module.rti.CldKRtiAPI.ICldTmcInfoListener;
import com.belbetra.ols.module.rti.bean.CldCellUidBean;
import com.belbetra.ols.module.rti.bean.CldRtiAnswerBean;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;
import com.belbetra.ols.module.rti.bean.CldSpicAreaPicBean;
import com.belbetra.ols.module.rti.bean.CldSpicDistBean;
import com.belbetra.ols.module.rti.parse.ProtGetDistList;
import com.belbetra.ols.module.rti.parse.ProtGetRtiDescAndLocation;
import com.belbetra.ols.module.rti.parse.ProtGetRtiPicAndDesc;
import com.belbetra.ols.module.rti.parse.ProtGetSpicAreaInfo;
import com.belbetra.ols.module.rti.parse.ProtGetSpicAreaList;
import com.belbetra.ols.module.rti.parse.ProtGetTmcInfo;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;

import java.util.List;

/**
 * Holds no per-request fields, so one shared instance can serve overlapping calls; every request's
 * state lives in locals captured by its own callbacks.
 */
public class CldBllKRti {
    
    /**
     * Log tag used by the debug lines that print the parser's error code and message after each
     * JSON reply.
     */
    private final static String TAG = "ols_rti";
    
    /**
     * Lazily created by getInstance and never reset afterwards.
     */
    private static CldBllKRti instance;
    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CldBllKRti() {
    }
    
    /**
     * 获取单例模式对象。
     */
    public static CldBllKRti getInstance() {
        // The outer check skips locking once the instance exists; the inner check, made under the
        // class lock, stops two threads that both passed the outer check from each creating one.
        if (null == instance) {
            synchronized (CldBllKRti.class) {
                if (null == instance) {
                    instance = new CldBllKRti();
                }
            }
        }
        return instance;
    }
    
    /**
     * Gets the scenic-area picture for a city in two requests: the city's area list, then the
     * image of the first area in it whose areaType is 0; the listener receives exactly one result
     * from whichever step ends the chain.
     */
    public void getCitySpicImg(final int cityId, final ICldGetSpicAreaImgListener listener) {
        // The list is requested with areaType 1, but the entry chosen from the reply is one whose
        // own areaType is 0.
        getSpicAreaListByCity(cityId, 1, new ICldGetSpicAreaListListener() {
            
            @Override
            public void onGetSpicAreaList(CldErrCode errCode2, List<CldSpicAreaBean> areaList) {
                // Only a zero code moves on to the image request; any other code from the list
                // step goes straight to the listener.
                if (errCode2.errCode == 0) {
                    if (null != areaList && areaList.size() > 0) {
                        // -1 marks "no area found"; the later check treats any negative id as not
                        // found, including an area that really carries a negative id.
                        int distId = -1;
                        for (int i = 0; i < areaList.size(); i++) {
                            // Null entries in the parsed list are skipped rather than ending the
                            // search.
                            if (null == areaList.get(i)) {
                                continue;
                            }
                            // Takes the first type-0 area and stops, so with entries [type 1 id 5,
                            // type 0 id 8, type 0 id 9] the image is fetched for id 8.
                            if (areaList.get(i).areaType == 0) {
                                distId = areaList.get(i).areaId;
                                break;
                            }
                        }
                        if (distId >=0) {
                            // The image reply, success or failure, is handed to the caller
                            // unchanged.
                            getSpicAreaImg(distId, cityId, 0, new ICldGetSpicAreaImgListener() {
                                
                                @Override
                                public void onGetSpicAreaImg(CldErrCode errCode3, CldSpicAreaPicBean spicPic) {
                                    if (listener != null) {
                                        listener.onGetSpicAreaImg(errCode3, spicPic);
                                    }
                                }
                            });
                        } else {
                            // The error object received from the list step is reused: its code
                            // becomes 25001 with an unsupported-city message, and the picture is
                            // null.
                            errCode2.errCode = 25001;
                            errCode2.errMsg = "不支持的城市";
                            if (listener != null) {
                                listener.onGetSpicAreaImg(errCode2, null);
                            }
                        }
                    } else {
                        // An empty or null area list is reported the same way as a list with no
                        // type-0 area: 25001 and a null picture.
                        errCode2.errCode = 25001;
                        errCode2.errMsg = "不支持的城市";
                        if (listener != null) {
                            listener.onGetSpicAreaImg(errCode2, null);
                        }
                    }
                } else {
                    // A failure from the list step is forwarded as is, including a no-network
                    // 10001 or a server code.
                    if (listener != null) {
                        listener.onGetSpicAreaImg(errCode2, null);
                    }
                }
            }
        });
        
    }
    
    /**
     * Looks up traffic data for a road keyword; on success the listener gets the server's x and y
     * together with tmc_data, and on every failure it gets -1, -1 and null.
     */
    public void searchRoadTmcByKeyword(String keyword, String region, final ICldTmcInfoListener listener) {
        // Created per call and captured by the callbacks below, so concurrent searches never
        // overwrite each other's results.
        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        // Connectivity is checked before the keyword, so being offline with an empty keyword
        // reports 10001, not a parameter error.
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if (null != listener) {
                listener.onGetTmcInfo(errCode, -1, -1, null);
            }
            return;
        }
        // TextUtils.isEmpty rejects both null and "", so neither ever reaches the server.
        if (TextUtils.isEmpty(keyword)) {
            errCode.errCode = CldErrUtil.ERR_PARAM;
            errCode.errMsg = "参数不合法";
            if (null != listener) {
                listener.onGetTmcInfo(errCode, -1, -1, null);
            }
            return;
        }
        
        // The returned object supplies the URL and is passed again to CldOlsErrManager.handleErr
        // once the reply arrives.
        final CldKReturn request = CldSapKRti.searchRoadTmcByKeyword(keyword, region);
        String url = request.url;
        ICldResponse<ProtGetTmcInfo> resp = new ICldResponse<ProtGetTmcInfo>() {
            
            @Override
            public void onResponse(ProtGetTmcInfo tmc) {
                // parseObject fills errRes, which is only logged and handed to handleErr; the code
                // the listener sees comes from tmc.errcode.
                CldSapParser.parseObject(tmc, ProtGetTmcInfo.class, errRes);
                CldLog.d(TAG, errRes.errCode + "_searchRoadTmcByKeyword");
                CldLog.d(TAG, errRes.errMsg + "_searchRoadTmcByKeyword");
                CldOlsErrManager.handleErr(request, errRes);
                // A null body, as opposed to a transport error, is reported as 10004 with a
                // retry-later message.
                if (null != tmc) {
                    if (tmc.errcode == 0) {
                        errCode.errCode = 0;
                        errCode.errMsg = "success!";
                        if (null != listener) {
                            // The success message is a fixed "success!" rather than anything the
                            // server sent.
                            listener.onGetTmcInfo(errCode, tmc.x, tmc.y, tmc.tmc_data);
                        }
                    } else {
                        // A nonzero server code and its message are forwarded unchanged to the
                        // listener.
                        errCode.errCode = tmc.errcode;
                        errCode.errMsg = tmc.errmsg;
                        if (null != listener) {
                            listener.onGetTmcInfo(errCode, -1, -1, null);
                        }
                    }

                } else {
                    errCode.errCode = 10004;
                    errCode.errMsg = "小助手开小差了,请稍后重试";
                    if (null != listener) {
                        listener.onGetTmcInfo(errCode, -1, -1, null);
                    }
                }
            }
            
            // The request key is not used by this method.
            @Override
            public void onGetReqKey(final String reqKey) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // handlerException converts the Volley failure into errRes's code and message,
                // which are then copied into the listener's error object.
                CldOlsErrManager.handlerException(error, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = errRes.errMsg;
                if (null != listener) {
                    listener.onGetTmcInfo(errCode, -1, -1, null);
                }
            }
        };
        
        // The reply is deserialized into ProtGetTmcInfo before onResponse runs, so tmc may be null
        // if nothing could be parsed.
        CldHttpClient.get(url, ProtGetTmcInfo.class, resp);
    }
    
    /**
     * Fetches a traffic image for a set of road cells; tag is not sent anywhere and is only echoed
     * back in every listener call, so callers can match replies to their requests.
     */
    public void getRoadTmcImg(List<CldCellUidBean> cellUids, int level, final String tag, final ICldTmcImgListener listener) {
        final CldErrCode errCode = new CldErrCode();
        final CldKReturn errRes = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if (null != listener) {
                listener.onGetTmcImg(errCode, null, tag);
            }
            return;
        }
        // The list must be non-null and non-empty, and the level must be -1 or above; for example
        // level -1 passes and level -2 is rejected with ERR_PARAM.
        if (cellUids == null || cellUids.size() <= 0 || level < -1) {
            errCode.errCode = CldErrUtil.ERR_PARAM;
            errCode.errMsg = "参数不合法";
            if (null != listener) {
                listener.onGetTmcImg(errCode, null, tag);
            }
            return;
        }
        // Unlike the keyword searches, this request is sent as a POST with request.jsonPost as the
        // body.
        final CldKReturn request = CldSapKRti.getRoadTmcImg(cellUids, level);
        ICldResponse<byte[]> resp = new ICldResponse<byte[]>() {
            
            @Override
            public void onResponse(byte[] data) {
                // The listener receives bitData together with whatever code covertTmcPic left in
                // errRes, so callers must check the code rather than the bytes; the message is
                // always blanked here.
                byte[] bitData = CldSapKRtiParse.covertTmcPic(data, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = "";
                if (listener != null) {
                    listener.onGetTmcImg(errCode, bitData, tag);
                }
            }
            
            @Override
            public void onGetReqKey(final String reqKey) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = errRes.errMsg;
                if (null != listener) {
                    listener.onGetTmcImg(errCode, null, tag);
                }
            }
        };
        
        // String.getBytes() without an argument encodes the JSON body in the platform default
        // charset.
        CldHttpClient.post(request.url, request.jsonPost.getBytes(), false, false, true, resp);
    }
    
    /**
     * Same flow as searchRoadTmcByKeyword, but the request is built for a place keyword instead of
     * a road; the listener receives identical shapes of results.
     */
    public void searchPoiTmcByKeyword(String keyword, String region, final ICldTmcInfoListener listener) {
        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if (null != listener) {
                listener.onGetTmcInfo(errCode, -1, -1, null);
            }
            return;
        }
        // Empty or null keywords end the call with ERR_PARAM before any request is built.
        if (TextUtils.isEmpty(keyword)) {
            errCode.errCode = CldErrUtil.ERR_PARAM;
            errCode.errMsg = "参数不合法";
            if (null != listener) {
                listener.onGetTmcInfo(errCode, -1, -1, null);
            }
            return;
        }
       
        // The keyword and region go into a GET URL built by CldSapKRti.
        final CldKReturn request = CldSapKRti.searchPoiTmcByKeyword(keyword, region);
        String url = request.url;
        ICldResponse<ProtGetTmcInfo> resp = new ICldResponse<ProtGetTmcInfo>() {
            
            @Override
            public void onResponse(ProtGetTmcInfo tmc) {
                // As in the road search, parser errors are only logged and reported to handleErr;
                // the listener's code comes from tmc.errcode.
                CldSapParser.parseObject(tmc, ProtGetTmcInfo.class, errRes);
                CldLog.d(TAG, errRes.errCode + "_searchPoiTmcByKeyword");
                CldLog.d(TAG, errRes.errMsg + "_searchPoiTmcByKeyword");
                CldOlsErrManager.handleErr(request, errRes);
                if (null != tmc) {
                    if (tmc.errcode == 0) {
                        errCode.errCode = 0;
                        errCode.errMsg = "success!";
                        if (null != listener) {
                            listener.onGetTmcInfo(errCode, tmc.x, tmc.y, tmc.tmc_data);
                        }
                    } else {
                        errCode.errCode = tmc.errcode;
                        errCode.errMsg = tmc.errmsg;
                        if (null != listener) {
                            listener.onGetTmcInfo(errCode, -1, -1, null);
                        }
                    }

                } else {
                    // A reply that parsed to null is reported as 10004, separate from transport
                    // errors, which go through onErrorResponse.
                    errCode.errCode = 10004;
                    errCode.errMsg = "小助手开小差了,请稍后重试";
                    if (null != listener) {
                        listener.onGetTmcInfo(errCode, -1, -1, null);
                    }
                }
            }
            
            @Override
            public void onGetReqKey(final String reqKey) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = errRes.errMsg;
                if (null != listener) {
                    listener.onGetTmcInfo(errCode, -1, -1, null);
                }
            }
        };
        
        CldHttpClient.get(url, ProtGetTmcInfo.class, resp);
    }
    
    /**
     * Fetches a traffic image around one point, echoing tag back to the listener the same way
     * getRoadTmcImg does.
     */
    public void getPoiTmcImg(int x, int y, int level, final String tag, final ICldTmcImgListener listener) {
        final CldErrCode errCode = new CldErrCode();
        final CldKReturn errRes = new CldKReturn();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if (null != listener) {
                listener.onGetTmcImg(errCode, null, tag);
            }
            return;
        }
        // Both coordinates must be strictly positive, so x = 0 or y = -5 are rejected, while level
        // may be -1 or above.
        if (x <= 0 || y <= 0 || level < -1) {
            errCode.errCode = CldErrUtil.ERR_PARAM;
            errCode.errMsg = "参数不合法";
            if (null != listener) {
                listener.onGetTmcImg(errCode, null, tag);
            }
            return;
        }
        final CldKReturn request = CldSapKRti.getPoiTmcImg(x, y, level);
        ICldResponse<byte[]> resp = new ICldResponse<byte[]>() {
            
            @Override
            public void onResponse(byte[] data) {
                // As in getRoadTmcImg, the converter's code is forwarded with whatever bytes it
                // returned, and the message is blanked.
                byte[] bitData = CldSapKRtiParse.covertTmcPic(data, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = "";
                if (listener != null) {
                    listener.onGetTmcImg(errCode, bitData, tag);
                }
            }
            
            @Override
            public void onGetReqKey(final String reqKey) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = errRes.errMsg;
                if (null != listener) {
                    listener.onGetTmcImg(errCode, null, tag);
                }
            }
        };
        
        // Sent as a plain GET; the point and level travel in the URL built by
        // CldSapKRti.getPoiTmcImg.
        CldHttpClient.get(request.url,false, resp);
    }

    /**
     * Requests the list of districts supported for the given type; apart from the network check,
     * no arguments are validated before the request.
     */
    public void getSupportDistList(int type, final ICldGetSpicDistListListener listener) {
        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if(null != listener) {
                listener.onGetDistList(errCode, null);
            }
            return;
        }

        final CldKReturn request = CldSapKRti.getSupportDistList(type);
        ICldResponse<ProtGetDistList> resp = new ICldResponse<ProtGetDistList>() {
            
            @Override
            public void onResponse(ProtGetDistList dist) {
                CldSapParser.parseObject(dist, ProtGetDistList.class, errRes);
                CldLog.d(TAG, errRes.errCode + "_getSupportDistList");
                CldLog.d(TAG, errRes.errMsg + "_getSupportDistList");
                CldOlsErrManager.handleErr(request, errRes);
                if (null != dist) {
                    if (dist.errorCode == 0) {
                        // A zero server code with a missing or empty data list is still a failure:
                        // 10005 with a data-error message.
                        if (null != dist.data && dist.data.size() > 0) {
                            errCode.errCode = 0;
                            errCode.errMsg = "success!";
                            if (null != listener) {
                                // The listener receives the bean list built by protParse, not the
                                // raw reply.
                                listener.onGetDistList(errCode, dist.protParse());
                            }
                        } else {
                            errCode.errCode = 10005;
                            errCode.errMsg = "数据异常!";
                            if (null != listener) {
                                listener.onGetDistList(errCode, null);
                            }
                        }
                        
                    } else {
                        // Server-side failures keep the server's own code and message.
                        errCode.errCode = dist.errorCode;
                        errCode.errMsg = dist.errorMessage;
                        if (null != listener) {
                            listener.onGetDistList(errCode, null);
                        }
                    }
                } else {
                    errCode.errCode = 10004;
                    errCode.errMsg = "小助手开小差了,请稍后重试";
                    if (null != listener) {
                        listener.onGetDistList(errCode, null);
                    }
                }
            }
            
            @Override
            public void onGetReqKey(final String reqKey) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = errRes.errMsg;
                if (null != listener) {
                    listener.onGetDistList(errCode, null);
                }
            }
        };

        // Sent as a GET whose reply is deserialized into ProtGetDistList.
        CldHttpClient.get(request.url, ProtGetDistList.class, true, resp);
    }
    
    /**
     * Requests the scenic areas of one city filtered by areaType; getCitySpicImg relies on this to
     * find the area whose image it then fetches.
     */
    public void getSpicAreaListByCity(int cityId, int areaType, final ICldGetSpicAreaListListener listener) {
        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if(null != listener) {
                listener.onGetSpicAreaList(errCode, null);
            }
            return;
        }
        
        // No check is made on cityId or areaType; they go into the URL as given.
        final CldKReturn request = CldSapKRti.getSpicAreaListByCity(cityId, areaType);
        String url = request.url;
        ICldResponse<ProtGetSpicAreaList> resp = new ICldResponse<ProtGetSpicAreaList>() {
            
            @Override
            public void onResponse(ProtGetSpicAreaList dist) {
                CldSapParser.parseObject(dist, ProtGetSpicAreaList.class, errRes);
                CldLog.d(TAG, errRes.errCode + "_getSpicAreaListByCity");
                CldLog.d(TAG, errRes.errMsg + "_getSpicAreaListByCity");
                CldOlsErrManager.handleErr(request, errRes);
                if (null != dist) {
                    if (dist.errorCode == 0) {
                        // Success needs a zero code and at least one entry, otherwise 10005 is
                        // reported with a null list.
                        if (null != dist.data && dist.data.size() > 0) {
                            errCode.errCode = 0;
                            errCode.errMsg = "success!";
                            if (null != listener) {
                                // cityId is passed to protParse so each parsed area can be tied to
                                // the city it was requested for.
                                listener.onGetSpicAreaList(errCode, dist.protParse(cityId));
                            }
                        } else {
                            errCode.errCode = 10005;
                            errCode.errMsg = "数据异常!";
                            if (null != listener) {
                                listener.onGetSpicAreaList(errCode, null);
                            }
                        }
                        
                    } else {
                        // A nonzero server code is forwarded with the server's message and a null
                        // list.
                        errCode.errCode = dist.errorCode;
                        errCode.errMsg = dist.errorMessage;
                        if (null != listener) {
                            listener.onGetSpicAreaList(errCode, null);
                        }
                    }
                } else {
                    errCode.errCode = 10004;
                    errCode.errMsg = "小助手开小差了,请稍后重试";
                    if (null != listener) {
                        listener.onGetSpicAreaList(errCode, null);
                    }
                }
            }
            
            @Override
            public void onGetReqKey(final String reqKey) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = errRes.errMsg;
                if (null != listener) {
                    listener.onGetSpicAreaList(errCode, null);
                }
            }
        };
        
        CldHttpClient.get(url, ProtGetSpicAreaList.class, true, resp);
    }
    
    /**
     * Downloads the raw image bytes of one scenic area and converts them into a
     * CldSpicAreaPicBean.
     */
    public void getSpicAreaImg(int areaId, int cityId, int areaType, final ICldGetSpicAreaImgListener listener) {
        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if(null != listener) {
                listener.onGetSpicAreaImg(errCode, null);
            }
            return;
        }
        
        // No argument checks are made; areaId, cityId and areaType go straight into the request
        // URL.
        final CldKReturn request = CldSapKRti.getSpicAreaImg(areaId, cityId, areaType);
        ICldResponse<byte[]> resp = new ICldResponse<byte[]>() {
            
            @Override
            public void onResponse(byte[] data) {
                // The request URL is stored in errRes before conversion so covertSpicAreaPic
                // receives it along with the data.
                errRes.url = request.url;
                CldSpicAreaPicBean bitData = CldSapKRtiParse.covertSpicAreaPic(data, errRes);
                errCode.errCode = errRes.errCode;
                // Unlike the TMC image methods, the converter's message is forwarded, not blanked.
                errCode.errMsg = errRes.errMsg;
                if (null != listener) {
                    listener.onGetSpicAreaImg(errCode, bitData);
                }
            }
            
            @Override
            public void onGetReqKey(final String reqKey) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = errRes.errMsg;
                if(null != listener) {
                    listener.onGetSpicAreaImg(errCode, null);
                }
            }
        };
        
        // Fetched as raw bytes, with no JSON deserialization.
        CldHttpClient.getBytes(request.url, resp);
    }
    
    /**
     * Requests the detail records of one scenic area; the listener receives the reply's data list
     * directly on success.
     */
    public void getSpicAreaInfo(int areaId, int type, final ICldGetSpicAreaInfoListener listener) {
        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if(null != listener) {
                listener.onGetSpicAreaInfo(errCode, null);
            }
            return;
        }
        final CldKReturn request = CldSapKRti.getSpicAreaInfo(areaId, type);
        String url = request.url;
        ICldResponse<ProtGetSpicAreaInfo> resp = new ICldResponse<ProtGetSpicAreaInfo>() {
            
            @Override
            public void onResponse(ProtGetSpicAreaInfo spicAreaInfo) {
                CldSapParser.parseObject(spicAreaInfo, ProtGetSpicAreaInfo.class, errRes);
                CldLog.d(TAG, errRes.errCode + "_getSpicAreaInfo");
                CldLog.d(TAG, errRes.errMsg + "_getSpicAreaInfo");
                CldOlsErrManager.handleErr(request, errRes);
                if (null != spicAreaInfo) {
                    if (spicAreaInfo.errorCode == 0) {
                        // A zero code with an empty or missing data list becomes 10005 rather than
                        // an empty success.
                        if (null != spicAreaInfo.data && spicAreaInfo.data.size() > 0) {
                            errCode.errCode = 0;
                            errCode.errMsg = "success!";
                            if (null != listener) {
                                listener.onGetSpicAreaInfo(errCode, spicAreaInfo.data);
                            }
                        } else {
                            errCode.errCode = 10005;
                            errCode.errMsg = "数据异常!";
                            if (null != listener) {
                                listener.onGetSpicAreaInfo(errCode, null);
                            }
                        }
                        
                    } else {
                        errCode.errCode = spicAreaInfo.errorCode;
                        errCode.errMsg = spicAreaInfo.errorMessage;
                        // Server code 107 is renamed 25002 while keeping the server's message; for
                        // example a reply with code 107 reaches the listener as 25002, and every
                        // other code passes unchanged.
                        if (errCode.errCode == 107) {
                            errCode.errCode = 25002;
                        }
                        if (null != listener) {
                            listener.onGetSpicAreaInfo(errCode, null);
                        }
                    }
                } else {
                    errCode.errCode = 10004;
                    errCode.errMsg = "小助手开小差了,请稍后重试";
                    if (null != listener) {
                        listener.onGetSpicAreaInfo(errCode, null);
                    }
                }
            }
            
            @Override
            public void onGetReqKey(final String reqKey) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldOlsErrManager.handlerException(error, errRes);
                errCode.errCode = errRes.errCode;
                errCode.errMsg = errRes.errMsg;
                if (null != listener) {
                    listener.onGetSpicAreaInfo(errCode, null);
                }
            }
        };
        
        // Sent as a GET whose reply is deserialized into ProtGetSpicAreaInfo.
        CldHttpClient.get(url, ProtGetSpicAreaInfo.class, false, resp);
    }
    
    
    /**
     * Fetches traffic information for a name; areaType picks how the binary reply is decoded. 0
     * and 1 give descriptions and images, 2 adds position and segment data. For any other areaType
     * no request is sent and the listener is never called.
     */
    public void getRtiByName(String cityId, int rtiType, int namelength, int areaType,
            final ICldGetRtiByNameListener listener) {
        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if (null != listener) {
                listener.onGetRtiByName(errCode, null);
            }
            return;
        }

        // The request is built before the areaType branch, so it is built even when no branch
        // matches.
        final CldKReturn request = CldSapKRti.getRtiByName(cityId, rtiType,
                namelength, areaType);

        // Both 0 and 1 share this decoder; only 2 uses the location-aware one below.
        if (areaType == 1 || areaType == 0) {
            CldHttpClient.getBytes(request.url,
                    new ICldResponse<byte[]>() {

                        @Override
                        public void onResponse(byte[] data) {
                            errRes.url = request.url;
                            // covertUmsaData turns the downloaded bytes into the payload and
                            // records its outcome in errRes.
                            byte[] descandlocation = CldSapKRtiParse
                                    .covertUmsaData(data, errRes);

                            ProtGetRtiPicAndDesc rtiPicAndDesc = new ProtGetRtiPicAndDesc();
                            // The decoder is filled only when there is a payload; it reads from
                            // offset 0.
                            if(descandlocation != null){
                                rtiPicAndDesc.setData(descandlocation, 0);
                            }
                            
                            // Only the code is forwarded; the message is always blanked in this
                            // path.
                            errCode.errCode = errRes.errCode;
                            errCode.errMsg = "";

                            CldLog.d(TAG, errRes.errCode
                                    + "_getRtiByName mode1 ");
                            CldLog.d(TAG, errRes.errMsg
                                    + "_getRtiByName mode1 ");

                            // Success needs both a zero code and a payload, so a zero code with no
                            // payload reaches the listener as code 0 with a null bean.
                            if (errCode.errCode == 0 && descandlocation != null) {
                                if (listener != null) {
                                    // This decoder fills only the description list and image data
                                    // of the answer.
                                    CldRtiAnswerBean answerBean = new CldRtiAnswerBean();
                                    answerBean.desc = rtiPicAndDesc.descList;
                                    answerBean.tmcImgData = rtiPicAndDesc.imgDataList;
                                    listener.onGetRtiByName(errCode, answerBean);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onGetRtiByName(errCode, null);
                                }
                            }
                        }

                        @Override
                        public void onGetReqKey(final String reqKey) {

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CldOlsErrManager.handlerException(error, errRes);
                            errCode.errCode = errRes.errCode;
                            errCode.errMsg = errRes.errMsg;
                            if (null != listener) {
                                listener.onGetRtiByName(errCode, null);
                            }
                        }
                    });
        } else if (areaType == 2) {
            // Same download and conversion as the branch above, but decoded with
            // ProtGetRtiDescAndLocation.
            CldHttpClient.getBytes(request.url,
                    new ICldResponse<byte[]>() {

                        @Override
                        public void onResponse(byte[] data) {
                            errRes.url = request.url;
                            byte[] descandlocation = CldSapKRtiParse
                                    .covertUmsaData(data, errRes);

                            ProtGetRtiDescAndLocation rtiDescAndLocation = new ProtGetRtiDescAndLocation();
                            if(descandlocation != null){
                                rtiDescAndLocation.setData(descandlocation, 0);
                            }
                            
                            errCode.errCode = errRes.errCode;
                            errCode.errMsg = "";

                            CldLog.d(TAG, errRes.errCode
                                    + "_getRtiByName mode1 ");
                            CldLog.d(TAG, errRes.errMsg
                                    + "_getRtiByName mode1 ");

                            // Same success rule as the other branch: code 0 and a non-null
                            // payload.
                            if (errCode.errCode == 0 && descandlocation != null) {
                                if (listener != null) {
                                    // Besides descriptions and images, this bean carries the
                                    // decoded coordinates, their mid lengths and road segments.
                                    CldRtiAnswerBean answerBean = new CldRtiAnswerBean();
                                    answerBean.desc = rtiDescAndLocation.descList;
                                    answerBean.x = rtiDescAndLocation.x;
                                    answerBean.y = rtiDescAndLocation.y;
                                    answerBean.midxLen  = rtiDescAndLocation.midxLen;
                                    answerBean.midyLen = rtiDescAndLocation.midyLen;
                                    answerBean.tmcImgData = rtiDescAndLocation.imgDataList;
                                    answerBean.segments = rtiDescAndLocation.segments;
                                    listener.onGetRtiByName(errCode, answerBean);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onGetRtiByName(errCode, null);
                                }
                            }
                        }

                        @Override
                        public void onGetReqKey(final String reqKey) {

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport failures are mapped through handlerException exactly as in
                            // the other branch.
                            CldOlsErrManager.handlerException(error, errRes);
                            errCode.errCode = errRes.errCode;
                            errCode.errMsg = errRes.errMsg;
                            if (null != listener) {
                                listener.onGetRtiByName(errCode, null);
                            }
                        }
                    });
        }
    }
    
    /**
     * Shortcut that always uses areaType 1, so only descriptions and image data are returned.
     */
    public void getRtiByName(String cityId, int rtiType, int namelength,
            final ICldGetRtiByNameListener listener) {

        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        // When offline, the listener is answered here with 10001 and the four-argument method is
        // never called.
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if (null != listener) {
                listener.onGetRtiByName(errCode, null);
            }
            return;
        }
        // Because areaType is fixed at 1, the delegate always sends a request and always calls
        // back once.
        getRtiByName(cityId, rtiType, namelength, 1, new ICldGetRtiByNameListener() {
            
            @Override
            public void onGetRtiByName(CldErrCode srcErrCode, CldRtiAnswerBean answerBean) {
                
                // Results are forwarded unchanged; any non-success is passed on with a null bean.
                if(srcErrCode.errCode == 0 && answerBean != null){
                    if(listener != null){
                        listener.onGetRtiByName(srcErrCode, answerBean);
                    }
                }else{
                    if (null != listener) {
                        listener.onGetRtiByName(srcErrCode, null);
                    }
                }
                
            }
        });

    }
    
    /**
     * Finds the first of the given city ids that appears in the supported-district list of type 2
     * and returns that city's scenic image via getCitySpicImg.
     */
    public void getValidRtiByCityID(final int[] cityIds, final ICldGetSpicAreaImgListener listener) {

        final CldKReturn errRes = new CldKReturn();
        final CldErrCode errCode = new CldErrCode();
        if (!CldPhoneNet.isNetConnected()) {
            errCode.errCode = 10001;
            errCode.errMsg = "网络不给力，请检查网络连接";
            if (null != listener) {
                listener.onGetSpicAreaImg(errCode, null);
            }
            return;
        }
        // The city ids are matched against the districts of type 2 only.
        getSupportDistList(2, new ICldGetSpicDistListListener(){

            @Override
            public void onGetDistList(CldErrCode errCode2,
                    List<CldSpicDistBean> distlist) {
                // A list with a nonzero code, or one that is null or empty, goes to the final else
                // branch.
                if(errCode2.errCode == 0 && distlist != null && distlist.size() > 0 ){
                    // Sized to cityIds.length because at most every given id can match.
                    int[] temp = new  int[cityIds.length]; 
                    int count = 0;
                    // Keeps the caller's order: cityIds {5, 7, 9} against districts {9, 7} gives
                    // temp {7, 9, 0} with count 2, and a repeated id in cityIds is copied once per
                    // occurrence.
                    for( int i = 0; i < cityIds.length; i++ ){
                        for(int k = 0; k < distlist.size(); k++){
                            if(cityIds[i] == distlist.get(k).distId){
                                temp[count] = cityIds[i];
                                count++;
                                break;
                            }
                        }
                       
                    }
                    if(count > 0){
                        // Copies only the first count filled slots out of temp.
                        int[] cityidList = new int[count];
                        System.arraycopy(temp, 0, cityidList, 0, count);
                        // Only the first matching city is requested, so with the example above the
                        // image comes from city 7.
                        CldBllKRti.this.getCitySpicImg(cityidList[0],
                                new ICldGetSpicAreaImgListener() {
                                    
                                    @Override
                                    public void onGetSpicAreaImg(CldErrCode errCode4,
                                            CldSpicAreaPicBean areaPicBean) {
                                        listener.onGetSpicAreaImg(errCode4, areaPicBean);
                                    }
                                });
                    }else{
                        // No given id is supported: code 25001 with an empty message and a null
                        // picture.
                        errCode2.errCode = 25001;
                        errCode2.errMsg = "";
                        listener.onGetSpicAreaImg(errCode2, null);
                    }
                    
                }else {
                    // Any failure of the list step, including a server or transport error, is
                    // reported as 10005 with an empty message, replacing the original code.
                    errCode2.errCode = 10005;
                    errCode2.errMsg = "";
                    listener.onGetSpicAreaImg(errCode2, null);
                }
            }});
    }

}
