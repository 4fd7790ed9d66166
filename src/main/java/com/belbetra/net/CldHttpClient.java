/*
 * Sends HTTP requests and image loads through one shared Volley RequestQueue, offering
 * asynchronous callbacks, blocking variants, image loading into views and cache control. Most
 * request methods first rewrite the URL with packingUrl, wrap the caller's ICldResponse in Volley
 * listeners, derive an MD5 tag from URL and body, report that tag through onGetReqKey and hand the
 * request to addRequest. addRequest lazily creates and starts the queue, passes cacheable requests
 * straight through and throttles the others per tag using mReqMonitor, which callers see as a
 * "request too often!" error. The blocking variants park the calling thread on a local queue that
 * the callbacks fill. The queue, monitor map, image loader and HTTPS flag are all static and
 * shared by every caller.
 */
package com.belbetra.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belbetra.base.CldBase;
import com.belbetra.gson.Gson;
import com.belbetra.gson.JsonSyntaxException;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldResponse.ICldNetworkFlow;
import com.belbetra.net.CldResponse.ICldNetworkResponse;
import com.belbetra.net.CldResponse.ICldPreHandle;
import com.belbetra.net.CldResponse.ICldResponse;
import com.belbetra.net.volley.NetworkResponse;
import com.belbetra.net.volley.Request;
import com.belbetra.net.volley.Request.Method;
import com.belbetra.net.volley.RequestQueue;
import com.belbetra.net.volley.Response;
import com.belbetra.net.volley.Response.ErrorListener;
import com.belbetra.net.volley.Response.Listener;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.net.volley.toolbox.HttpHeaderParser;
import com.belbetra.net.volley.toolbox.ImageLoader;
import com.belbetra.net.volley.toolbox.ImageRequest;
import com.belbetra.net.volley.toolbox.NetworkImageView;
import com.belbetra.net.volley.toolbox.Volley;
import com.belbetra.utils.CldAlg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONObject;

public class CldHttpClient {
    /**
     * Per-tag throttling record kept in mReqMonitor; count holds the value total had when the
     * current window opened, so total minus count is the number of calls made since that window
     * began.
     */
    private static class MonitorItem {
        protected long mtime = 0;   //start time
        protected long ltime = 0;   //last time
        protected long count = 0;   //start count
        protected long total = 0;   //total count
    }
    
    /**
     * Keyed by request tag, an MD5 of URL plus body, so repeats of the identical request share one
     * record; addRequest empties it once it holds more than 10000 entries.
     */
    private static HashMap<String, MonitorItem> mReqMonitor = new HashMap<String, MonitorItem>();
    /**
     * Single queue shared by HTTP and image requests; created lazily by init, getImage or
     * addRequest, whichever runs first, always from a Context.
     */
    private static RequestQueue mRequestQueue;
    
    /**
     * Set once addRequest has started the queue; unInit resets it so the next enqueue starts the
     * stopped queue again.
     */
    private static boolean mbStartQueue = false;
    
    /**
     * Read by packingUrl; when true every outgoing URL is rewritten to https before its tag is
     * computed, so toggling it changes the tags and cache keys of otherwise identical requests.
     */
    private static boolean mUseHttps = false;
    
    /**
     * 初始化RequestQueue
     * @param contxt
     */
    public static void init(Context contxt) {
        // Only creates the queue and does not start it; addRequest starts it on first use, and a
        // second init call keeps the first queue and its Context.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(contxt);
        }
    }
    
    /**
     * 停止RequestQueue及线程池
     */
    public static void unInit() {
        // The queue reference survives stop, so a later addRequest sees mbStartQueue false and
        // restarts this same queue; clearing mReqMonitor lifts every throttle at once.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mbStartQueue = false;
            mReqMonitor.clear();
        }
    }
    
    /**
     * Both listeners are only stored and handed back by this class; nothing here calls them.
     */
    private static ICldNetworkResponse mNetResponse;
    private static ICldNetworkFlow mNetFlow;
    
    /**
     * 设置网络返回通用接口
     * @param resp
     */
    public static void setReponseListener(ICldNetworkResponse resp) {
        mNetResponse = resp;
    }
    
    /**
     * 获取网络返回通用接口
     * @return
     */
    public static ICldNetworkResponse getReponseListener() {
        return mNetResponse;
    }

    /**
     * 设置网络流量通用接口
     * @param flow
     */
    public static void setFlowListener(ICldNetworkFlow flow) {
        mNetFlow = flow;
    }
    
    /**
     * 获取网络流量通用接口
     * @return
     */
    public static ICldNetworkFlow getFlowListener() {
        return mNetFlow;
    }
    
    /**
     * 设置每日可使用的最大流量
     * @param maxMoblieFlow
     */
    public static void setMaxMoblieFlow(long maxMoblieFlow) {
        // Flow limits and counters live in CldNetUtil; these accessors only forward to it.
        CldNetUtil.setMaxMoblieFlow(maxMoblieFlow);
    }
    
    /**
     * 获取每日可使用的最大流量
     * @return
     */
    public static long getMaxMoblieFlow() {
        return CldNetUtil.getMaxMoblieFlow();
    }
    
    /**
     * 获取使用流量Bytes
     * @return
     */
    public static long getTotalFlowBytes() {
        return CldNetUtil.getTotalFlowBytes();
    }
    
    /**
     * 获取流量信息
     * @return
     */
    public static CldFlowBean getFlowInfo() {
        return CldNetUtil.getFlowInfo();
    }
    
    
    /**
     * 无缓存GET接口，返回指定类型对象
     * @param url 请求URL
     * @param cls 返回字段对应类名
     * @param listener 通用回调
     */
    public static <T> void get(String url, Class<T> cls, ICldResponse<T> listener) {
        // Typed overloads funnel into the class-based exec, which parses through
        // CldJsonClassRequest; a false cacheFlag also puts the request under the per-tag throttle
        // in addRequest.
        exec(Method.GET, url, null, cls, false, false, listener);
    }
    
    /**
     * 无缓存POST接口，返回指定类型对象
     * @param url 请求URL
     * @param requstStr 请求内容
     * @param cls 返回字段对应类名
     * @param listener 通用回调
     */
    public static <T> void post(String url, String requstStr, Class<T> cls, ICldResponse<T> listener) {
        exec(Method.POST, url, requstStr, cls, false, false, listener);
    }
    
    /**
     * 无缓存POST接口，返回指定类型对象
     * @param url 请求URL
     * @param requstStr 请求内容
     * @param cls 返回字段对应类名
     * @param listener 通用回调
     */
    public static <T> void postb(String url, String requstStr, Class<T> cls, ICldResponse<T> listener) {
        // Converts the body with the platform default charset and takes the byte-array path, so
        // the tag is the MD5 of URL bytes followed by these bytes rather than of the concatenated
        // strings.
        exec(Method.POST, url, requstStr.getBytes(), cls, false, false, false, null, listener);
    }
    
    /**
     * Get接口，返回指定类型对象
     * @param url 请求URL
     * @param cls 返回字段对应类名
     * @param cacheFlag 是否开启cache，小数据包可直接用于强缓存，常规以弱缓存为主
     * @param listener 通用回调
     */
    public static <T> void get(String url, Class<T> cls, boolean cacheFlag, ICldResponse<T> listener) {
        // Passing true here enables caching and also exempts the request from the throttle.
        exec(Method.GET, url, null, cls, false, cacheFlag, listener);
    }
    
    /**
     * Post接口，返回指定类型对象
     * @param url 请求URL
     * @param requestStr 请求内容
     * @param cls 返回字段对应类名
     * @param cacheFlag 是否开启cache，小数据包可直接用于强缓存，常规以弱缓存为主
     * @param listener 通用回调
     */
    public static <T> void post(String url, String requestStr, Class<T> cls, boolean cacheFlag, ICldResponse<T> listener) {
        exec(Method.POST, url, requestStr, cls, false, cacheFlag, listener);
    }
    
    /**
     * Post接口，返回指定类型对象
     * @param url 请求URL
     * @param requestStr 请求内容
     * @param cls 返回字段对应类名
     * @param cacheFlag 是否开启cache，小数据包可直接用于强缓存，常规以弱缓存为主
     * @param listener 通用回调
     */
    public static <T> void postb(String url, String requestStr, Class<T> cls, boolean cacheFlag, ICldResponse<T> listener) {
        // A null requestStr fails in getBytes before anything is queued.
        exec(Method.POST, url, requestStr.getBytes(), cls, false, cacheFlag, false, null, listener);
    }
    
    /**
     * 执行接口
     * @param method Get或Post
     * @param url 请求URL
     * @param requestStr 请求内容
     * @param cls 返回字段对应类名
     * @param bReqJson 请求参数是否以Json方式传递
     * @param cacheFlag 是否开启cache，小数据包可直接用于强缓存，常规以弱缓存为主
     * @param listener 通用回调
     */
    private static <T> void exec(int method, String url, String requestStr, Class<T> cls, final boolean bReqJson, boolean cacheFlag, 
            final ICldResponse<T> listener) {
        
        // Rewritten before the tag is derived so the tag matches the URL actually requested.
        url = packingUrl(url);
        
        // The two Volley listeners only forward to the caller's listener when it is not null;
        // bReqJson goes to CldJsonClassRequest unchanged.
        CldJsonClassRequest<T> request = new CldJsonClassRequest<T>(method, url, requestStr, cls, bReqJson, 
                new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        });
        
        // Tag is the MD5 of the URL text immediately followed by the body text, with no separator;
        // an empty or null body hashes the URL alone.
        String mdkey = url;
        if (!TextUtils.isEmpty(requestStr)) {
            mdkey = mdkey + requestStr;
        }
        String tag = CldAlg.getMd5(mdkey.getBytes());
        if (listener != null) {
            // Reported before enqueueing, so the caller already holds the key for cancelRequest
            // even when the request is refused just below.
            listener.onGetReqKey(tag);
        }
        request.setTag(tag);
        // A cacheable request skips the throttle in addRequest entirely.
        request.setShouldCache(cacheFlag);
        
        // A refusal is delivered synchronously on the calling thread as a VolleyError, never
        // through the queue.
        if (!addRequest(request)) {
            if (listener != null) {
                VolleyError err = new VolleyError("request too often!");
                listener.onErrorResponse(err);
            }
        }
    }

    /**
     * 无缓存GET接口
     * @param url 请求URL
     * @param listener 通用回调
     */
    public static void get(String url, ICldResponse<JSONObject> listener) {
        // JSONObject results go through the second exec with bDetaultFomate false.
        exec(Method.GET, url, null, false, false, listener);
    }
    
    /**
     * GET接口
     * @param url 请求URL
     * @param map 请求数据
     * @param cacheFlag 是否开启隐私缓存
     * @param listener 通用回调
     */
    public static void get(String url, Map<String, String> map, boolean cacheFlag, ICldResponse<JSONObject> listener) {
        // Parameters are appended to the query string, using '&' when a '?' is already present;
        // encodeParameters leaves a trailing '&', so U?a=1 with {b: c} becomes U?a=1&b=c&.
        if (map != null && map.size() > 0) {
            if (url.contains("?")) {
                url = url + "&" + encodeParameters(map, "UTF-8");
            } else {
                url = url + "?" + encodeParameters(map, "UTF-8");
            }
        }
        exec(Method.GET, url, null, false, cacheFlag, listener);
    }
    
    /**
     * POST接口
     * @param url 请求URL
     * @param jobj 请求内容
     * @param listener 通用回调
     */
    public static void post(String url, JSONObject jobj, ICldResponse<JSONObject> listener) {
        // The body is the JSONObject's string form, so the tag depends on its field order as
        // serialized.
        exec(Method.POST, url, jobj.toString(), false, false, listener);
    }
    
    /**
     * 带链接缓存参数的post接口
     * @param url 请求URL
     * @param jobj 请求内容
     * @param bReqJson 请求参数是否以Json方式传递
     * @param cacheFlag 是否开启隐私缓存
     * @param listener 通用回调
     */
    public static void post(String url, JSONObject jobj, boolean bReqJson, boolean cacheFlag, ICldResponse<JSONObject> listener) {
        // Exposes both the header mode and the cache flag for JSON posts.
        exec(Method.POST, url, jobj.toString(), bReqJson, cacheFlag, listener);
    }
    
    /**
     * POST接口
     * @param url 请求URL
     * @param requestStr 请求内容
     * @param listener 通用回调
     */
    public static void post(String url, String requestStr, ICldResponse<JSONObject> listener) {
        exec(Method.POST, url, requestStr, false, false, listener);
    }
    
    /**
     * 带链接缓存参数的post接口
     * @param url 请求URL
     * @param requestStr 请求内容
     * @param bReqJson 请求参数是否以Json方式传递
     * @param cacheFlag 是否开启隐私缓存
     * @param listener 通用回调
     */
    public static void post(String url, String requestStr, boolean bReqJson, boolean cacheFlag, ICldResponse<JSONObject> listener) {
        exec(Method.POST, url, requestStr, bReqJson, cacheFlag, listener);
    }
    
    /**
     * 具有缓存参数的post方法
     * @param url 请求URL
     * @param requstStr 请求报文
     * @param bDetaultFomate Http头处理方式
     * @param cacheFlag 是否开启缓存
     * @param listener 通用回调
     */
    private static void exec(int method, String url, String requstStr, final boolean bDetaultFomate, boolean cacheFlag, final ICldResponse<JSONObject> listener) {
        
        // Same flow as the class-based exec, but replies arrive as JSONObject through
        // CldJsonRequest and bDetaultFomate is passed through unchanged.
        url = packingUrl(url);
        
        CldJsonRequest request = new CldJsonRequest(method, url, requstStr, bDetaultFomate, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        });
        
        // Built exactly as in the class-based exec, so a typed and a JSON request with the same
        // URL and body share one throttle record and one cancel tag.
        String mdkey = url;
        if (!TextUtils.isEmpty(requstStr)) {
            mdkey = mdkey + requstStr;
        }
        String tag = CldAlg.getMd5(mdkey.getBytes());
        if (listener != null) {
            listener.onGetReqKey(tag);
        }
        request.setTag(tag);
        request.setShouldCache(cacheFlag);
        
        // As above, a refusal is reported synchronously to the listener.
        if (!addRequest(request)) {
            if (listener != null) {
                VolleyError err = new VolleyError("request too often!");
                listener.onErrorResponse(err);
            }
        }
        
    }
    
    /**
     * 无缓存GET接口，返回为二进制数据
     * @param url 请求URL
     * @param listener 通用回调
     */
    public static void getBytes(String url, ICldResponse<byte[]> listener) {
        // Asynchronous byte path with compression on and no pre-handler; bytes reach the listener
        // as CldByteArrayRequest delivers them.
        exec(Method.GET, url, null, false, false, true, null, listener);
    }
    
    /**
     * 无缓存GET同步接口，返回为二进制数据
     * @param url
     * @return
     */
    public static byte[] getBytes(String url) {
        // Blocks the calling thread until a reply or error arrives; returns null when the throttle
        // refuses the request or when no data was collected.
        return execb(Method.GET, url, null, false, false, true);
    }
    
    /**
     * GET接口，返回二进制数据，可配置预处理接口
     * @param url 请求URL
     * @param responseHandler 预处理接口
     * @param listener 通用回调
     */
    public static void getBytes(String url, ICldPreHandle<byte[]> responseHandler, ICldResponse<byte[]> listener) {
        // The pre-handler is given to CldByteArrayRequest, letting the caller shape the parsed
        // byte result.
        exec(Method.GET, url, null, false, false, true, responseHandler, listener);
    }
    
    /**
     * GET接口，返回二进制数据
     * @param url 请求URL
     * @param cacheFlag 是否开启隐私缓存
     * @param listener 通用回调
     */
    public static void get(String url, boolean cacheFlag, ICldResponse<byte[]> listener) {
        // Only the cacheFlag differs from getBytes; with true the request bypasses the throttle.
        exec(Method.GET, url, null, false, cacheFlag, true, null, listener);
    }
    
    /**
     * 无缓存的GET同步接口，返回值方式
     * @param url 请求URL
     * @return
     */
    public static String get(String url) {
        // Blocking call that returns the reply decoded with the charset from its headers, or an
        // empty string on error, refusal or interruption.
        return exec(Method.GET, url, null, false, false, true);
    }
    
    /**
     * 无缓存的POST同步接口，返回值方式
     * @param url 请求URL
     * @param requstStr 请求内容
     * @return
     */
    public static String post(String url, String requstStr) {
        // Body bytes use the platform default charset; header mode false, compression on.
        return exec(Method.POST, url, requstStr.getBytes(), false, false, true);
    }
    
    /**
     * 无缓存的POST同步接口，返回值方式
     * @param url 请求URL
     * @param reqdata 请求内容
     * @return
     */
    public static String post(String url, byte[] reqdata) {
        // Raw bytes are posted with the default header mode and compression on.
        return exec(Method.POST, url, reqdata, true, false, true);
    }
    
    /**
     * 无缓存的POST同步接口，返回值方式
     * @param url 请求URL
     * @param reqdata 请求内容
     * @param bCompress 是否压缩传递
     * @return
     */
    public static String post(String url, byte[] reqdata, boolean bCompress) {
        return exec(Method.POST, url, reqdata, true, false, bCompress);
    }
    
    /**
     * Fully explicit blocking string variant; caching is always off, so it is always throttled.
     */
    public static String post(String url, byte[] reqdata, boolean bDetaultFormate, boolean bCompress) {
        return exec(Method.POST, url, reqdata, bDetaultFormate, false, bCompress);
    }
    
    /**
     * 根据参数判断同步post，返回二进制数据（不管缓存与否，内部均有同步处理）
     * @param url
     * @param reqdata
     * @param bDetaultFormate
     * @param bCompress
     * @return
     */
    public static byte[] postb(String url, byte[] reqdata, boolean bDetaultFormate, boolean bCompress) {
        // Blocking byte variant with caching off, so it goes through the throttle; returns null on
        // refusal or when nothing was received.
        return execb(Method.POST, url, reqdata, bDetaultFormate, false, bCompress);
    }
    
    /**
     * 接口，二进制数据返回
     * @param url 请求URL
     * @param reqdata 请求数据内容
     * @param listener 通用回调
     */
    public static void post(String url, byte[] reqdata, ICldResponse<byte[]> listener) {
        // Asynchronous byte post with default header mode, no caching and compression on.
        exec(Method.POST, url, reqdata, true, false, true, null, listener);
    }
    
    /**
     * 接口，二进制数据返回，并允许根据参数配置Http头规则
     * @param url 请求URL
     * @param reqdata 请求数据内容
     * @param bDetaultFormate Http头配置
     * @param listener 通用回调
     */
    public static void post(String url, byte[] reqdata, boolean bDetaultFormate, ICldResponse<byte[]> listener) {
        exec(Method.POST, url, reqdata, bDetaultFormate, false, true, null, listener);
    }
    
    /**
     * 接口，二进制数据返回，并允许根据参数配置Http头规则及Cache规则
     * @param url 请求URL
     * @param reqdata 请求数据内容
     * @param bDetaultFormate Http头配置
     * @param cacheFlag Cache配置
     * @param listener 通用回调
     */
    public static void post(String url, byte[] reqdata, boolean bDetaultFormate, boolean cacheFlag, ICldResponse<byte[]> listener) {
        exec(Method.POST, url, reqdata, bDetaultFormate, cacheFlag, true, null, listener);
    }
    
    
    /**
     * 接口，二进制数据返回，通过参数配置Http头规则及Cache规则，是否压缩传递
     * @param url 请求URL
     * @param reqdata 请求数据内容
     * @param bDetaultFormate Http头配置
     * @param cacheFlag Cache配置
     * @param bCompress 是否压缩传递
     * @param listener 通用回调
     */
    public static void post(String url, byte[] reqdata, boolean bDetaultFormate, boolean cacheFlag, boolean bCompress, ICldResponse<byte[]> listener) {
        // Most general asynchronous byte post; the other byte overloads fix some of these flags.
        exec(Method.POST, url, reqdata, bDetaultFormate, cacheFlag, bCompress, null, listener);
    }
    
    /**
     * 无缓存的POST同步接口，以表单方式提交参数
     * @param url 请求URL
     * @param map 请求参数
     * @return
     */
    public static String post(String url, Map<String, String> map) {
        // Returns null without sending when the map is null or empty; otherwise posts the UTF-8
        // form body with header mode and compression both off.
        if (map != null && map.size() > 0) {
            byte[] reqdata = null;
            try {
                reqdata = encodeParameters(map, "UTF-8").getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (reqdata != null) {
                return exec(Method.POST, url, reqdata, false, false, false);
            }
        }
        return null;
    }
    
    /**
     * 无缓存的POST接口，以表单方式提交参数，返回字符串
     * @param url 请求URL
     * @param map 请求参数
     * @param listener 通用回调
     */
    public static void post(String url, Map<String, String> map, ICldResponse<String> listener) {
        // Delegates with caching off.
        post(url, map, false, listener);
    }
    
    /**
     * POST接口，以表单方式提交参数，返回字符串
     * @param url 请求URL
     * @param map 请求参数
     * @param cacheFlag Cache配置
     * @param listener 通用回调
     */
    public static void post(String url, Map<String, String> map, boolean cacheFlag, ICldResponse<String> listener) {
        // A null or empty map sends nothing and never calls the listener.
        if (map != null && map.size() > 0) {
            byte[] reqdata = null;
            try {
                reqdata = encodeParameters(map, "UTF-8").getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (reqdata != null) {
                // Decodes the raw bytes to a String with the charset named in the response
                // headers; an unsupported charset yields null as the parsed result.
                ICldPreHandle<String> responseHandler = new ICldPreHandle<String>() {

                    @Override
                    public String parseNetworkResponse(NetworkResponse response) {
                        try {
                            return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    // Does nothing, so this path adds no error handling beyond the listener's
                    // onErrorResponse.
                    @Override
                    public void parseNetworkError(VolleyError error) {}
                    
                };
                exec(Method.POST, url, reqdata, false, cacheFlag, false, responseHandler, listener);
            }
        }
    }
    
    /**
     * POST接口，以表单方式提交参数，返回指定类型对象
     * @param url 请求URL
     * @param map 请求参数
     * @param cls 返回字段对应类名
     * @param cacheFlag Cache配置
     * @param listener 通用回调
     */
    public static <T> void post(final String url, Map<String, String> map, final Class<T> cls, boolean cacheFlag, ICldResponse<T> listener) {
        if (map != null && map.size() > 0) {
            byte[] reqdata = null;
            try {
                reqdata = encodeParameters(map, "UTF-8").getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (reqdata != null) {
                // Decodes the bytes, trims to the outermost braces and parses with Gson into cls;
                // a syntax error is logged with the URL and yields null as the parsed result
                // rather than an error callback.
                ICldPreHandle<T> responseHandler = new ICldPreHandle<T>() {

                    @Override
                    public T parseNetworkResponse(NetworkResponse response) {
                        try {
                            String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            // 不以'{'开头时，截取首尾大括号之间的JSON内容
                            if (response.data[0] != '{') {
                                // For example a reply cb({"k":1}); becomes {"k":1}, taking
                                // everything from the first '{' through the last '}' inclusive.
                                res = res.substring(res.indexOf("{"), res.lastIndexOf("}") + 1);
                            }
                            Gson gson = new Gson();
                            try {
                                return gson.fromJson(res, cls);
                            } catch (JsonSyntaxException e) {
                                CldLog.e("parse error! JsonSyntaxException, url: " + url);
                                return null;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void parseNetworkError(VolleyError error) {}
                    
                };
                // Header mode false and compression off, like the other form posts.
                exec(Method.POST, url, reqdata, false, cacheFlag, false, responseHandler, listener);
            }
        }
    }
    
    /**
     * 具有缓存参数的同步接口，返回字符串
     * @param method method
     * @param url 请求URL
     * @param reqdata 请求数据内容
     * @param bDetaultFormate Http头配置
     * @param cacheFlag Cache配置
     * @param bCompress 是否压缩传递
     * @return
     */
    private static String exec(int method, String url, byte[] reqdata, boolean bDetaultFormate, boolean cacheFlag, boolean bCompress) {
        
        // Serves as a one-shot handoff between callbacks and the waiting caller: the pre-handler
        // and the listener may each add an entry, and take returns as soon as the first one
        // exists.
        final BlockingQueue<String> bq = new PriorityBlockingQueue<String>();
        
        ICldPreHandle<String> responseHandler = new ICldPreHandle<String>() {

            @Override
            public String parseNetworkResponse(NetworkResponse response) {
                try {
                    String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    bq.add(res);
                    CldLog.d("res: " + res);
                    return res;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                bq.add("");
                return null;
            }

            @Override
            public void parseNetworkError(VolleyError error) {
                bq.add("");
            }
            
        };
        
        ICldResponse<String> listener = new ICldResponse<String>() {

            @Override
            public void onResponse(String response) {
                // A null reply is queued as an empty string because a BlockingQueue rejects null
                // elements.
                if (response != null) {
                    bq.add(response);
                } else {
                    bq.add("");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldLog.d(error.getMessage());
                bq.add("");
            }

            @Override
            public void onGetReqKey(String key) {}
            
        };
        
        // When the throttle refuses, onErrorResponse has already queued an entry, but the method
        // returns an empty string at once without taking it.
        boolean suc = exec(method, url, reqdata, bDetaultFormate, cacheFlag, bCompress, responseHandler, listener);
        if (!suc) return "";
        
        String retStr = "";
        
        try {
            // Waits with no timeout; if the callbacks were delivered on this same thread the call
            // would never return.
            retStr = bq.take();
            // Empties whatever the other callback added; the queue is local to this call, so
            // anything added later is discarded with it.
            bq.clear();
        } catch (InterruptedException e) {
            // On interruption the result stays an empty string.
            e.printStackTrace();
        }
        
        return retStr;
    }
    
    /**
     * 具有缓存参数的同步接口，返回二进制数据
     * @param method method
     * @param url 请求URL
     * @param reqdata 请求数据内容
     * @param bDetaultFormate Http头配置
     * @param cacheFlag Cache配置
     * @param bCompress 是否压缩传递
     * @return
     */
    private static byte[] execb(int method, String url, byte[] reqdata, boolean bDetaultFormate, boolean cacheFlag, boolean bCompress) {
        
        // lst collects reply arrays from both callbacks, while bq only carries empty-string
        // signals that wake the waiter.
        final List<byte[]> lst = new ArrayList<byte[]>();
        final BlockingQueue<String> bq = new PriorityBlockingQueue<String>();

        ICldPreHandle<byte[]> responseHandler = new ICldPreHandle<byte[]>() {

            @Override
            public byte[] parseNetworkResponse(NetworkResponse response) {
                if (response != null) lst.add(response.data);
                bq.add("");
                return response.data;
            }

            @Override
            public void parseNetworkError(VolleyError error) {
                bq.add("");
            }
            
        };
        
        ICldResponse<byte[]> listener = new ICldResponse<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                // Only non-null replies are kept; the signal is sent either way so the waiter
                // never depends on data arriving.
                if (response != null) lst.add(response);
                bq.add("");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CldLog.d(error.getMessage());
                bq.add("");
            }

            @Override
            public void onGetReqKey(String key) {}
            
        };
        
        boolean suc = exec(method, url, reqdata, bDetaultFormate, cacheFlag, bCompress, responseHandler, listener);
        // A refused request returns null before waiting, since the error callback's signal would
        // otherwise be the only entry.
        if (!suc) return null;

        try {
            bq.take();
            bq.clear();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        byte[] retData = null;
        
        // The first array collected wins, which is the pre-handler's when it ran; if only errors
        // arrived the result is null.
        if (lst.size() > 0) {
            retData = lst.get(0);
        }
        
        return retData;
    }
    
    /**
     * Convenience form without a target class: passes null as cls.
     */
    private static <T> boolean exec(int method, String url, byte[] reqdata, boolean bDetaultFormate, boolean cacheFlag, boolean bCompress,
            final ICldPreHandle<T> responseHandler, final ICldResponse<T> listener) {
        return exec(method, url, reqdata, null, bDetaultFormate, cacheFlag, bCompress, responseHandler, listener);
    }
    
    private static <T> boolean exec(int method, String url, byte[] reqdata, Class<T> cls, boolean bDetaultFormate, boolean cacheFlag, boolean bCompress, 
            final ICldPreHandle<T> responseHandler, final ICldResponse<T> listener) {
               
        url = packingUrl(url);
        
        // Carries the pre-handler and compression flag to CldByteArrayRequest; the wrapping
        // listeners forward only to a non-null caller listener.
        CldByteArrayRequest<T> request = new CldByteArrayRequest<T>(method, url, reqdata, cls, bDetaultFormate, bCompress, responseHandler,
                new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        });
        
        // Tag is the MD5 over the URL's default-charset bytes followed directly by the body bytes,
        // e.g. a 20-byte URL and 5-byte body hash one 25-byte buffer; with no body only the URL
        // bytes are hashed.
        String mdkey = url;
        byte[] urlb = mdkey.getBytes();
        if (reqdata != null) {
            byte[] bdata = new byte[urlb.length + reqdata.length];
            System.arraycopy(urlb, 0, bdata, 0, urlb.length);
            System.arraycopy(reqdata, 0, bdata, urlb.length, reqdata.length);
            mdkey = CldAlg.getMd5(bdata);
        } else {
            mdkey = CldAlg.getMd5(urlb);
        }
        String tag = mdkey;
        if (listener != null) {
            listener.onGetReqKey(tag);
        }
        request.setTag(tag);
        request.setShouldCache(cacheFlag);
        
        boolean requstSuc = addRequest(request);
        
        if (!requstSuc) {
            if (listener != null) {
                VolleyError err = new VolleyError("request too often!");
                listener.onErrorResponse(err);
            }
        }
        
        // Returned so the blocking callers can skip waiting when the request was refused.
        return requstSuc;
    }
    
    /**
     * 通过网络获取图片，这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param view view
     * @param defaultImageResId defaultImageResId
     * @param errorImageResId errorImageResId
     */
    public static void getImage(String url, NetworkImageView view, int defaultImageResId, int errorImageResId) {
        
        url = packingUrl(url);
        
        // Builds the ImageLoader once, sharing the HTTP queue and the BitmapCache singleton; this
        // path hands work to ImageLoader directly, so addRequest and its throttle are not
        // involved.
        if (mImageLoader == null) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(CldBase.getAppContext());
            }        
            mBitmapCache = BitmapCache.getInstance();
            mImageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
        }
        // NetworkImageView shows the default image while loading and the error image on failure.
        view.setDefaultImageResId(defaultImageResId);
        view.setErrorImageResId(errorImageResId);
        view.setImageUrl(url, mImageLoader);
    }

    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param imageView imageView
     * @param defaultImageResId defaultImageResId
     * @param errorImageResId errorImageResId
     */
    public static void loadImageView(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        loadImageView(url, imageView, defaultImageResId, errorImageResId, false);
    }
    
    /**
     * Created lazily by the NetworkImageView getImage; mBitmapCache is what cleanLruCache empties.
     */
    private static ImageLoader mImageLoader;
    private static BitmapCache mBitmapCache;
    
    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param imageView imageView
     * @param placeholderId 显示loading的图片id
     * @param errorId 显示error的图片id
     * @param hasAlpha 尺寸不收缩并保留透明度
     */
    public static void loadImageView(String url, final ImageView imageView, int placeholderId, final int errorId, 
            boolean hasAlpha) {
        // The view's tag must be null or a String, since it is cast outside the try; it holds the
        // URL last loaded successfully, so a matching packed URL skips the request, and because it
        // is set only on success a failed URL is retried next time.
        String tag = (String) imageView.getTag();
        String rurl = packingUrl(url);
        if (TextUtils.isEmpty(rurl)) return;
        if (!TextUtils.isEmpty(tag) && tag.equals(rurl)) return;
        try {    
            imageView.setImageResource(placeholderId);
            // Defaults decode to at most 480x360 with FIT_CENTER and ARGB_4444; hasAlpha switches
            // to 0x0 (no size reduction), CENTER and ARGB_8888 for full-precision transparency.
            int maxWidth = 480, maxHeight = 360;
            ScaleType type = ScaleType.FIT_CENTER;
            Config decodeConfig = Config.ARGB_4444;
            if (hasAlpha) {
                maxWidth = 0;
                maxHeight = 0;
                type = ScaleType.CENTER;
                decodeConfig = Config.ARGB_8888;
            }
            final String reqUrl = rurl;
            ImageRequest ir = new ImageRequest(rurl, new Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    imageView.setImageBitmap(response);
                    // Tagging only after the bitmap is set keeps a failed load from blocking later
                    // retries of the same URL.
                    imageView.setTag(reqUrl);
                }
            }, maxWidth, maxHeight, type, decodeConfig, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    imageView.setImageResource(errorId);
                }
            });
            // Request tag is the MD5 of the packed URL alone; the result of addRequest is ignored,
            // so a refused load leaves the placeholder showing and reports nothing.
            String key = CldAlg.getMd5(rurl.getBytes());
            ir.setTag(key);
            addRequest(ir);
        } catch(Exception ex) {
            // Any exception while building or enqueuing is printed and swallowed.
            ex.printStackTrace();
        }
    }
    
    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param imageView imageView
     * @param listener ICldResponse
     */
    public static void loadImageView(String url, ImageView imageView, ICldResponse<Bitmap> listener) {
        loadImageView(url, imageView, listener, false);
    }
    
    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param imageView imageView
     * @param listener ICldResponse
     * @param hasAlpha 尺寸不收缩并保留透明度
     */
    public static void loadImageView(String url, final ImageView imageView, 
            final ICldResponse<Bitmap> listener, boolean hasAlpha) {
        // Same skip rule as the placeholder overloads; this variant sets no placeholder and leaves
        // error display to the listener.
        String tag = (String) imageView.getTag();
        String rurl = packingUrl(url);
        if (TextUtils.isEmpty(rurl)) return;
        if (!TextUtils.isEmpty(tag) && tag.equals(rurl)) return;
        try {
            int maxWidth = 480, maxHeight = 360;
            ScaleType type = ScaleType.FIT_CENTER;
            Config decodeConfig = Config.ARGB_4444;
            if (hasAlpha) {
                maxWidth = 0;
                maxHeight = 0;
                type = ScaleType.CENTER;
                decodeConfig = Config.ARGB_8888;
            }
            final String reqUrl = rurl;
            ImageRequest ir = new ImageRequest(rurl, new Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // The view is updated and tagged before the listener hears of the bitmap.
                    imageView.setImageBitmap(response);
                    imageView.setTag(reqUrl);
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            }, maxWidth, maxHeight, type, decodeConfig, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        listener.onErrorResponse(error);
                    }
                }
            });
            String key = CldAlg.getMd5(rurl.getBytes());
            // The listener learns the key before enqueueing so it can cancel with cancelRequest.
            if (listener != null) {
                listener.onGetReqKey(key);
            }
            ir.setTag(key);
            addRequest(ir);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param imageView imageView
     * @param placeholderId placeholderId
     * @param errorId errorId
     */
    public static void loadImageView(String url, final ImageView imageView, 
            Drawable placeholderId, final Drawable errorId) {
        loadImageView(url, imageView, placeholderId, errorId, false);
    }
    
    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param imageView imageView
     * @param placeholderId placeholderId
     * @param errorId errorId
     * @param hasAlpha hasAlpha
     */
    public static void loadImageView(String url, final ImageView imageView, 
            Drawable placeholderId, final Drawable errorId, boolean hasAlpha) {
        // Drawable variant of the resource-id loader; nothing here is wrapped in try, so
        // exceptions reach the caller.
        String tag = (String) imageView.getTag();
        String rurl = packingUrl(url);
        if (TextUtils.isEmpty(rurl)) return;
        if (!TextUtils.isEmpty(tag) && tag.equals(rurl)) return;
        imageView.setImageDrawable(placeholderId);
        int maxWidth = 480, maxHeight = 360;
        ScaleType type = ScaleType.FIT_CENTER;
        Config decodeConfig = Config.ARGB_4444;
        if (hasAlpha) {
            maxWidth = 0;
            maxHeight = 0;
            type = ScaleType.CENTER;
            decodeConfig = Config.ARGB_8888;
        }
        final String reqUrl = rurl;
        ImageRequest ir = new ImageRequest(rurl, new Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
                imageView.setTag(reqUrl);
            }
        }, maxWidth, maxHeight, type, decodeConfig, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageDrawable(errorId);
            }
        });
        String key = CldAlg.getMd5(rurl.getBytes());
        ir.setTag(key);
        addRequest(ir);
    }
    
    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param imageView imageView
     * @param placeholderId placeholderId
     * @param errorId errorId
     */
    public static void loadCircleImageView(String url, final ImageView imageView, 
            final Drawable placeholderId, final Drawable errorId) {
        // Defaults bRound to true, giving a circle cut from the top-left square of the image.
        loadCircleImageView(url, imageView, placeholderId, errorId, true);
    }
    
    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param imageView imageView
     * @param placeholderId placeholderId
     * @param errorId errorId
     * @param bRound bRound
     */
    public static void loadCircleImageView(String url, final ImageView imageView, 
            final Drawable placeholderId, final Drawable errorId, final boolean bRound) {
        String tag = (String) imageView.getTag();
        String rurl = packingUrl(url);
        if (TextUtils.isEmpty(rurl)) return;
        if (!TextUtils.isEmpty(tag) && tag.equals(rurl)) return;
        imageView.setImageDrawable(placeholderId);
        // Always decodes with the small defaults since there is no hasAlpha option; the rounded
        // copy is still built in ARGB_8888 so its corners can be transparent.
        int maxWidth = 480, maxHeight = 360;
        ScaleType type = ScaleType.FIT_CENTER;
        Config decodeConfig = Config.ARGB_4444;
        final String reqUrl = rurl;
        ImageRequest ir = new ImageRequest(rurl, new Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    // 创建目标位图，bRound时取宽高中较小的一边
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // The two checks together set both sides to the smaller one, e.g. a 400x300
                    // bitmap becomes 300x300, and the source rectangle then takes its top-left
                    // square.
                    if (bRound) {
                        if (width >= height) {
                            width = height;
                        }

                        if (height > width) {
                            height = width;
                        }
                    }
                    Bitmap roundBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                    // 得到画布
                    Canvas canvas = new Canvas(roundBitmap);
                    Paint paint = new Paint();
                    Rect rect = new Rect(0, 0, width, height);
                    RectF rectF = new RectF(new Rect(0, 0, width, height));
                    // A radius of half the width turns a square into a circle, e.g. 150 for
                    // 300x300; with bRound false the mask is a rounded rectangle using that same
                    // radius.
                    float roundPx = width >> 1;
                    // 绘制圆形遮罩
                    paint.setAntiAlias(true);
                    // Clear to fully transparent, draw an opaque mask, then SRC_IN keeps source
                    // pixels only where the mask was painted.
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(Color.BLACK);
                    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    // 将源图片绘制到这个画布上，只保留遮罩内的部分
                    canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), rect, paint);
                    bitmap = roundBitmap;
                } catch (Exception ex){
                    
                }
                // If cropping threw, the exception is swallowed and the undecorated decoded bitmap
                // is shown instead.
                imageView.setImageBitmap(bitmap);
                imageView.setTag(reqUrl);
            }
        }, maxWidth, maxHeight, type, decodeConfig, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageDrawable(errorId);
            }
        });
        String key = CldAlg.getMd5(rurl.getBytes());
        ir.setTag(key);
        addRequest(ir);
    }
    
    /**
     * 这里一般回推到后台进程，但线程池有限，所以尽量少用
     * @param url url
     * @param listener listener
     */
    public static void getImage(String url, ICldResponse<Bitmap> listener) {
        // Uses the small 480x360 ARGB_4444 defaults with caching on.
        getImage(url, listener, 480, 360, ImageView.ScaleType.FIT_CENTER, Config.ARGB_4444, true);
    }
    
    /**
     * Same size and format switch as loadImageView's hasAlpha; caching stays on.
     */
    public static void getImage(String url, ICldResponse<Bitmap>listener, boolean hasAlpha) {
        int maxWidth = 480, maxHeight = 360;
        ScaleType type = ScaleType.FIT_CENTER;
        Config decodeConfig = Config.ARGB_4444;
        if (hasAlpha) {
            maxWidth = 0;
            maxHeight = 0;
            type = ScaleType.CENTER;
            decodeConfig = Config.ARGB_8888;
        }
        getImage(url, listener, maxWidth, maxHeight, type, decodeConfig, true);
    }
    
    /**
     * getImage
     * @param url url
     * @param listener ICldResponse
     * @param maxWidth maxWidth
     * @param maxHeight maxHeight
     * @param scaleType ScaleType
     * @param decodeConfig Config
     * @param cache 是否缓存
     */
    public static void getImage(String url, final ICldResponse<Bitmap>listener,
            int maxWidth, int maxHeight, final ScaleType scaleType, final Config decodeConfig, boolean cache) {
        // Returns silently on an empty URL or a null listener, so no callback is made in those
        // cases.
        if (TextUtils.isEmpty(url)) return;
        if (listener == null) return;
        url = packingUrl(url);
        try {
            ImageRequest ir = new ImageRequest(url, new Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    listener.onResponse(response);
                }
            }, maxWidth, maxHeight, scaleType, decodeConfig, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onErrorResponse(error);
                }
            });
            // Tag is the MD5 of the packed URL, reported before enqueueing so the caller can
            // cancel.
            String tag = CldAlg.getMd5(url.getBytes());
            if (listener != null) {
                listener.onGetReqKey(tag);
            }
            ir.setTag(tag);
            // A cacheable image request skips addRequest's throttle; setCacheForever is applied
            // only when caching is on.
            ir.setShouldCache(cache);
            if (cache) {
                ir.setCacheForever();
            }
            addRequest(ir);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 清空磁盘缓存
     */
    public static void cleanDiskCache() {
        // Each cache helper does nothing until the queue exists.
        if (mRequestQueue != null) {
            mRequestQueue.getCache().clear();
        }
    }
    
    /**
     * 某个缓存失效
     * @param url
     */
    public static void invalidateCache(String url) {
        if (mRequestQueue != null) {
            // Passes true as the full-expire flag; the url given must match the key the entry was
            // stored under, and stored requests have already been through packingUrl.
            mRequestQueue.getCache().invalidate(url, true);
        }
    }
    
    /**
     * 移除某个缓存
     * @param url
     */
    public static void removeCache(String url) {
        if (mRequestQueue != null) {
            mRequestQueue.getCache().remove(url);
        }
    }
    
    /**
     * 清空内存缓存
     */
    public static void cleanLruCache() {
        if (mBitmapCache != null) {
            // Empties only the in-memory bitmaps used by the NetworkImageView path; the disk cache
            // is untouched.
            mBitmapCache.clean();
        }
    }
    
    /**
     * 取消指定tag的请求
     * @param tag
     */
    public static void cancelRequest(String tag) {
        if (mRequestQueue != null) {
            // Tags are the MD5 keys reported through onGetReqKey, so pass that key rather than the
            // URL.
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Synchronized because mReqMonitor is a plain HashMap and queue creation and the start flag
     * must each happen once across threads.
     */
    private synchronized static <T> boolean addRequest(Request<T> request) {
        
        // Lazily creates the queue from the application context when init was never called.
        if (CldHttpClient.mRequestQueue == null) {
            CldHttpClient.mRequestQueue = Volley.newRequestQueue(CldBase.getAppContext());
        }
        
        if (CldHttpClient.mRequestQueue != null) {
            if (!mbStartQueue) {
                // Started here, on first enqueue, rather than in init.
                CldHttpClient.mRequestQueue.start();
                mbStartQueue = true;
            }
            
            // Cacheable requests are enqueued without monitoring or throttling.
            if (request.shouldCache()) {
                CldHttpClient.mRequestQueue.add(request);
                return true;
            }
            
            long ctime = System.currentTimeMillis();
            // The monitor key is the request tag, which every caller in this class sets to a
            // String before enqueueing.
            String url = (String) request.getTag();
            boolean limit = false;
            MonitorItem mi = mReqMonitor.get(url);
            if (mi == null) {   //first
                mi = new MonitorItem();
                mi.mtime = ctime;
                mi.ltime = ctime;
                mi.count = 1;
                mi.total = 1;
                
                // The size check runs before the new record is put, so the new record survives the
                // clear.
                if (mReqMonitor.size() > 10000) {
                    mReqMonitor.clear();
                }
            } else {
                // Counted before any decision, so refused calls also raise total.
                mi.total++;
                
                long ditm = ctime - mi.ltime;
                // A pause over 30 s since this tag's last call opens a new window: count is set to
                // total, so the excess count restarts at zero.
                if (ditm > 30000) {
                    mi.mtime = ctime;
                    mi.ltime = ctime;
                    mi.count = mi.total;
                } else {
                    mi.ltime = ctime;
                    
                    // dcnt is the number of calls since the window opened; up to 30 of them pass
                    // unchecked.
                    long dcnt = mi.total - mi.count;
                    if (dcnt > 30) {
                        ditm = ctime - mi.mtime;
                        // Within 30 s of the window start the average is at most 30000/31, about
                        // 967 ms, always under 2000, so every call past the 30th in that span is
                        // refused.
                        if (ditm <= 30000) {
                            long aitm = ditm / dcnt;
                            if (aitm < 2000) {
                                limit = true;
                                if (dcnt < 30) {
                                    CldLog.e("addRequest too fast in 30s! dcount: " + dcnt + ", url: " + request.getUrl());
                                } else {
                                    CldLog.v("addRequest too fast in 30s! dcount: " + dcnt + ", url: " + request.getUrl());
                                }
                            }
                        } else {
                            // Past 30 s the window survives only while gaps stay at or under 30 s,
                            // and calls are refused while the average gap since the start is under
                            // 9 s, e.g. 40 calls in 60 s average 1500 ms and are refused; 40 calls
                            // need 360 s to pass.
                            long aitm = ditm / dcnt;
                            if (aitm < 9000) {
                                limit = true;
                                // Fewer than 100 excess calls log at error level, more at debug
                                // level.
                                if (dcnt < 100) {
                                    CldLog.e("addRequest avg ims too small! dcount: " + dcnt + ", url: " + request.getUrl());
                                } else {
                                    CldLog.d("addRequest avg ims too small! dcount: " + dcnt + ", url: " + request.getUrl());
                                }
                            }
                        }
                    }
                }
            }
            
            // Stored even when refusing, so refused attempts keep counting toward the average.
            mReqMonitor.put(url, mi);
            if (limit) {
                return false;
            }
            
            // Only requests that passed the throttle reach the queue here.
            CldHttpClient.mRequestQueue.add(request);
            return true;
        }

        return false;
    }
    
    /**
     * Builds key=value& pairs in map iteration order, URL-encoding both sides, and leaves a
     * trailing '&', e.g. {a: "1 2"} gives a=1+2&; an unknown charset name becomes a
     * RuntimeException.
     */
    private static String encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
    
    public static boolean isUseHttps() {
        return mUseHttps;
    }

    public static void setUseHttps(boolean useHttps) {
        CldHttpClient.mUseHttps = useHttps;
    }
    
    public static String packingUrl(String url) {
        if (isUseHttps() && !TextUtils.isEmpty(url)) {
            String durl = url.replace("http://", "https://");
            url = durl;
            CldLog.d("packingUrl:" + url);
        }
        return url;
    }

}
