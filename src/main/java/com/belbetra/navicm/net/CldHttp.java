package com.belbetra.navicm.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CldHttp {
    /**
     * @param in_strUrl 请求的URL String
     * @return 服务器返回的回执. call该方法前务必请在子线程中运行.
     */
    public static byte[] doHttpGet(String in_strUrl) {
        // Stays null unless a status below 400 arrives and its body is read.
        byte[] ReturnArr = null;
        String strUrl = in_strUrl;
        // A null URL throws NullPointerException here, before the try, so it reaches the caller
        // instead of producing null.
        if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
            strUrl = "http://" + strUrl; //add head
        }
        try {
            //setup an default HttpClient.
            DefaultHttpClient oHttpClient = new DefaultHttpClient();
            HttpParams oHttpParams = oHttpClient.getParams();
            // The value is in milliseconds, so each read waits at most 30 seconds for data; the
            // connect timeout is left at the client default.
            oHttpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
            HttpGet oHttpGet = new HttpGet(strUrl);
            HttpResponse oHttpResponse = oHttpClient.execute(oHttpGet);
            // An error status aborts the request and keeps the null result; any status below 400
            // returns whatever body came back.
            if (oHttpResponse.getStatusLine().getStatusCode() >= 400) {
                // Get Data failed.
                oHttpGet.abort();
            } else {
                // Get Data Successed.
                ReturnArr = EntityUtils.toByteArray(oHttpResponse.getEntity());
            }
        } catch (Exception e) {
        }
        return ReturnArr;
    }

    /**
     * @param in_strUrl URL 字符串
     * @param in_ContentByteArr Post的数据
     * @return 服务器返回的回执. call该方法前务必请在子线程中运行.
     */
    public static byte[] doHttpPost(String in_strUrl, byte[] in_ContentByteArr) {
        byte[] ReturnArr = null;
        String strUrl = in_strUrl;
        // Same scheme check as doHttpGet; a null URL throws here, outside the try.
        if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
            strUrl = "http://" + strUrl; //add head
        }
        try {
            //setup an default HttpClient
            DefaultHttpClient oHttpClient = new DefaultHttpClient();
            HttpParams oHttpParams = oHttpClient.getParams();
            oHttpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
            HttpPost oPostRequst = new HttpPost(strUrl);
            ByteArrayEntity oPostEntity = new ByteArrayEntity(in_ContentByteArr);
            oPostRequst.setEntity(oPostEntity);
            HttpResponse oHttpResponse = oHttpClient.execute(oPostRequst);
            // Same status rule as doHttpGet: 400 or above aborts and returns null.
            if (oHttpResponse.getStatusLine().getStatusCode() >= 400) {
                oPostRequst.abort();
            } else {
                ReturnArr = EntityUtils.toByteArray(oHttpResponse.getEntity());
            }
        } catch (Exception e) {
        }
        return ReturnArr;
    }
}
