/*
 * A Volley request that sends a raw byte body, optionally gzip-compressed with a matching header,
 * and turns the reply into T. The reply is unzipped and shown to the global response listener. The
 * optional pre-handler then builds a result from the unzipped copy. When a class is given, Gson
 * parsing of the text replaces that result, and with neither the unzipped bytes are delivered.
 * Network errors go to the pre-handler and then back to Volley unchanged.
 */
package com.belbetra.net;

import com.belbetra.gson.Gson;
import com.belbetra.gson.JsonSyntaxException;
import com.belbetra.log.CldLog;
import com.belbetra.net.volley.AuthFailureError;
import com.belbetra.net.volley.DefaultRetryPolicy;
import com.belbetra.net.volley.NetworkResponse;
import com.belbetra.net.volley.ParseError;
import com.belbetra.net.volley.Request;
import com.belbetra.net.volley.Response;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.net.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CldByteArrayRequest<T> extends Request<T> {
    
    private final CldResponse.ICldPreHandle<T> mPreHandle;
    private final Response.Listener<T> mListener;
    private final byte[] mRequestBody;
    private final Class<T> mCls;
    private boolean mIsZip = false;
    private boolean mIsOctet = true;
    public CldByteArrayRequest(int method, String url, byte[] postBody, Class<T> cls, boolean isZip,
        boolean isOctet, CldResponse.ICldPreHandle<T> iGPResponseHandle,
        Response.Listener<T> listener,
        Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mPreHandle = iGPResponseHandle;
        this.mRequestBody = postBody;
        this.mCls = cls;
        mIsZip = isZip;
        mIsOctet = isOctet;
        //设置超时时间,其他默认
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 1.0f);
        setRetryPolicy(retryPolicy);
    }
    
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        byte[] data = null;
        try {
            // If unzipping fails, data stays null. With a class set, the parse below then throws
            // and ends as a ParseError; without one, the pre-handler result or null is delivered.
            data = CldNetUtil.unZip(response.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CldResponse.ICldNetworkResponse cb = CldHttpClient.getReponseListener();
        if(cb != null){
            cb.onNetworkResponse(response, data);
        }
        // The cast is unchecked. When neither class nor pre-handler is set, T must be byte[], or
        // the listener fails with ClassCastException when it uses the value.
        T retV = (T) data;
        if (this.mPreHandle != null) {
            // The pre-handler sees the unzipped bytes with the original status, headers and
            // timing.
            NetworkResponse oldResp = new NetworkResponse(response.statusCode,
                data, response.headers, response.notModified, response.networkTimeMs);
            retV = this.mPreHandle.parseNetworkResponse(oldResp);
        }
        if (this.mCls != null) {
            Gson gson = new Gson();
            try {
                String tmpJson = new String(data, HttpHeaderParser.parseCharset(response.headers));
                // Text with leading noise is cut to its outermost braces, so cb({"a":1}); becomes
                // {"a":1}. A reply with no brace, or an empty one, throws here and is returned as
                // a ParseError by the last catch.
                if(data[0] != '{'){
                    retV = gson.fromJson(tmpJson.substring(tmpJson.indexOf("{"), tmpJson.lastIndexOf("}") + 1), this.mCls);
                }else{
                    retV = gson.fromJson(tmpJson, this.mCls);
                }
            } catch (JsonSyntaxException e) {
                CldLog.e("parse error! JsonSyntaxException, url: " + getUrl());
                return Response.error(new ParseError(e)); 
            } catch (UnsupportedEncodingException e) {
                CldLog.e("parse error! UnsupportedEncodingException, url: " + getUrl());
                return Response.error(new ParseError(e)); 
            } catch (Exception e) {
                CldLog.e("parse error! Exception url: " + getUrl());
                return Response.error(new ParseError(e)); 
            }
        }
        return Response.success(retV,
            HttpHeaderParser.parseCacheHeaders(response)); 
    }
    
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (this.mPreHandle != null) {
            this.mPreHandle.parseNetworkError(volleyError);
        }
        return volleyError;
    }

    @Override
    protected void deliverResponse(T response) {
        if (this.mListener != null) {
            this.mListener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        if (mIsOctet) {
            return "application/octet-stream";
        }
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (mIsZip) {
            headers.put("Content-Encoding", "gzip");
        }
        // Gzip replies are always accepted, which pairs with parseNetworkResponse unzipping every
        // reply.
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    public byte[] getBody() {
        if (!mIsZip) {
            return this.mRequestBody;
        }

        try {
            byte[] bt = CldNetUtil.zip(this.mRequestBody);
            CldLog.d("post param size:" + this.mRequestBody.length + ",zip size:" + bt.length);
            return bt;
        } catch (IOException e) {
            e.printStackTrace();
            return this.mRequestBody;
        }
    }

    @Override
    public String getCacheKey() {
        // The tag must be a String or null; any other tag type throws ClassCastException here.
        return (String) getTag();
    }
}
