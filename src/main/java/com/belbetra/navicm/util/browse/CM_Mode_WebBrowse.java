/*
 * Shows a web page inside a mode fragment. initData reads the URL, spinner text, title and result
 * code from the launching intent, sets up the WebView and starts loading with a 20-second timeout.
 * Webviewclient callbacks track redirects, errors and completion, then switch between the loading
 * view, the error panel and the page, and update the title and back/forward buttons by result
 * code. A JavaScript bridge lets page scripts place a point on the map, dial numbers, share
 * content, read a location or close the mode; map and close requests go through the main handler.
 * The touch listener arms the shared canJS flag, and that flag gates tel: links and bridge calls.
 */
package com.belbetra.navicm.util.browse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CldModeB1;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.RegexHelper;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment mode whose layout is inflated into the layer named layNone, so every view lookup below
 * goes through that layer.
 */
public class CM_Mode_WebBrowse extends BaseHFModeFragment {
    private static final String TAG = "WebBrowse";
    // web browse url
    public static String OPEN_URL = "OPEN_URL";
    // progress text
    public static String PROGRESS_TEXT = "PROGRESS_TEXT";
    // web browse title
    public static String WEB_TITLE = "WEB_TITLE";
    /**
     * Intent extra key for the int that selects per-mode behaviour; it defaults to 0, which
     * matches none of the RESULT_CODE constants.
     */
    public static String WEB_RESULTCODE = "WEB_RESULTCODE";
    /**
     * Static flag set to 1 by the main handler just before it opens the map mode for a bridge
     * request; nothing in this class resets it.
     */
    public static int location2map = 0;

    // result code of webBrowse
    public static final int RESULT_CODE_RECHARGE = 100;// 充值
    /**
     * Only 102, 200, 201, 202 and 203 change behaviour in this class; 102 skips the WebViewClient
     * and dismisses the spinner right after the load starts.
     */
    public static final int RESULT_CODE_RECOMMEND = 102;// 推荐获积分
    public static final int RESULT_CODE_RETEAMBUY = 200;// 第三方团购
    public static final int RESULT_CODE_RECOUPON = 201;// 优惠卷
    public static final int RESULT_CODE_QUESTIONNAIRE_SURVEY = 202;// 问卷调查
    public static final int RESULT_CODE_OTHER = 203;// 其他

    private HMIModeUtils.HMIGlobalVars hmiGvp;
    private HPSysEnv mSysEnv;
    /**
     * When true, finish() sets RESULT_OK with an empty intent before closing.
     */
    private boolean isForResult;// 退出时是否需要设置返回结果
    private TextView tvTitle;// 标题
    private TextView tvErrorTitle;// 错误标题
    /**
     * Replaced by the OPEN_URL extra whenever an intent exists, even if that extra is missing, so
     * it can become null; onPageStarted treats an empty or colon-less value as error type 2.
     */
    private String indexURL = "http://www.navi.example";
    /**
     * Set false when a load starts or a URL is overridden, and set true in onPageFinished only
     * when no redirect is pending; the TIMEOUT message reads it.
     */
    private boolean loadingFinished;// 是否加载有页面完成
    /**
     * Marks that shouldOverrideUrlLoading ran before the previous load finished, so the next
     * onPageFinished belongs to an intermediate page and is skipped.
     */
    private boolean redirect;// 是否有重定向
    /**
     * Counts finished loads that ended in error; onPageStarted resets it to 0 and onPageFinished
     * uses it to show the error panel again.
     */
    private int errCount;// 加载错误次数
    /**
     * Error kind passed to showError: 1 means no network and 2 means a page or URL error; the
     * timeout path uses 3 directly.
     */
    private int errType;// 错误类型
    private BtnOnClickListener btnListener;
    private Button btn_Exit;// 退出
    private Button btnUpdate;// 更新
    private Button btnForward;// 前进
    private Button btnBack;// 后退
    private View btnExit;// 退出按钮
    private WebView wv;
    private View vLoading;// 加载中
    private ViewGroup vGroupError;// 加载错误
    private ViewGroup vGroupGuide;// 刷新、退出的布局
    private ProgressDialog pd;
    /**
     * Default spinner text; initData overwrites it from the intent, possibly with null.
     */
    private String progress_text = "页面加载中,请稍候...";
    private String web_title = "星途地图";
    private boolean isError = false;// 加载网页出错
    private int web_resultCode = 0;
    /**
     * True until the first completed load, which then clears history so earlier entries never
     * become back targets; the spinner back-key handler sets it true again at history index 0 or
     * -1.
     */
    private boolean isIndexPage = true;// 是否为首页
    /**
     * Updated from both the page-start and the page-finish callbacks.
     */
    private String currentUrl;// webview 载入的当前网页地址
    private HFLayerWidget layNone;

    /**
     * Monitor that guards the canJS checks in the tel: link path and in doWebMapAction.
     */
    private Object mObjForLockJS = new Object();
    /**
     * Armed (true) by the touch listener on finger lift and cleared by any other touch action, so
     * a tel: link or bridge call is accepted only right after a tap.
     */
    private boolean canJS = true;

    @Override
    protected String getModeName() {
        return "D.lay";
    }

    @Override
    protected boolean onInit() {
        // The layer must be found first, because the inflate call and every findViewById in
        // btnInit and webviewInit search inside it.
        layNone = findLayerByName("layNone");
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        mInflater.inflate(R.layout.webbrowse, layNone);
        initData();
        return true;
    }

    /**
     * 读取传入参数并加载网页
     */

    @SuppressWarnings("static-access")
    private void initData() {
        // Runs the setup in order: it reads the extras, shows the spinner, binds the views, then
        // configures and loads the WebView. btnInit must come before webviewInit because the
        // client callbacks use vLoading, vGroupError and tvTitle.
        mSysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
        Intent intent = getIntent();
        if (null != intent) {
            // Each extra overwrites its default even when absent, so the URL, spinner text and
            // title can all become null.
            indexURL = intent.getStringExtra(OPEN_URL);
            progress_text = intent.getStringExtra(PROGRESS_TEXT);
            web_title = intent.getStringExtra(WEB_TITLE);
            web_resultCode = intent.getIntExtra(WEB_RESULTCODE, 0);
        }
        currentUrl = indexURL;
        createProgress(progress_text);
        btnInit();
        try {
            webviewInit();
            CldLog.i("load url: " + indexURL);
            // The timeout is posted after loadUrl; if no load has finished 20000 ms later, the
            // TIMEOUT message cancels the spinner and shows error 3.
            wv.loadUrl(indexURL);
            // 设置webview加载超时
            handler.removeMessages(TIMEOUT);
            handler.sendEmptyMessageDelayed(TIMEOUT, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recommend mode installs no WebViewClient, so onPageFinished never runs to dismiss the
        // spinner; the spinner is dismissed at once and the timeout is dropped.
        if (web_resultCode == RESULT_CODE_RECOMMEND) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                handler.removeMessages(TIMEOUT);
                pd.dismiss();
            }
        }

    }

    /**
     * Clears the cache, including disk files (true), and the back/forward history; both reload
     * paths call it just before reloading.
     */
    public void clearCache() {
        if (wv != null) {
            wv.clearCache(true);
            wv.clearHistory();
        }
    }

    /**
     * Static, so the app cache path is set only by the first instance created in the process;
     * later instances skip that call.
     */
    private static boolean firstSetCachePath = true;

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webviewInit() {
        // Configures the WebView and attaches its clients, the JS bridge, the download handler and
        // the touch/long-click listeners.
        wv = (WebView) layNone.findViewById(R.id.wv);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setPluginsEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);

        // Network images start blocked; both onPageStarted and onPageFinished unblock them, so
        // they load once a page is underway.
        wv.getSettings().setBlockNetworkImage(true);
        // Exposes the JavaScriptInterface methods to page scripts under the global name
        // cmwebbrowsetojs.
        wv.addJavascriptInterface(new JavaScriptInterface(getApplication()), "cmwebbrowsetojs");
        wv.setDownloadListener(new MyWebViewDownLoadListener());// 使用自己的WebViewDownLoadListener
        // 设置滚动条样式
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (web_resultCode == RESULT_CODE_RETEAMBUY || web_resultCode == RESULT_CODE_RECOUPON) {
            wv.setVerticalScrollBarEnabled(true);
        }
        // 适应屏幕大小
        wv.setInitialScale(0); // 百分比
        // Recommend mode gets no client, so it has no error, redirect or title handling and runs
        // no onPageFinished logic.
        if (web_resultCode != RESULT_CODE_RECOMMEND) {
            wv.setWebViewClient(new Webviewclient());
            Log.d(TAG, "添加WebView Client监听");
        }
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Requests focus on every progress update so the page keeps input focus while it
                // loads.
                wv.requestFocus();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested space; for example, 5 MB needed gives a quota of 10
                // MB.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
                                                WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the estimated database size, so a 2 MB estimate gives 4 MB.
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The dialog cannot be cancelled, so the user must allow or refuse; retain=false
                // means the answer is not remembered for the origin.
                new AlertDialog.Builder(getContext()).setCancelable(false).setMessage(origin + " 请求获取您的位置")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).show();
                // The dialog buttons answer the callback later; this super call runs right after
                // the dialog is shown.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        // Cache mode is set to LOAD_NO_CACHE here and again below, so pages always load from the
        // network.
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        android.webkit.WebSettings webSettings = wv.getSettings();
        // Enable database
        webSettings.setDatabaseEnabled(true);
        // Private app directory shared by the web database and the geolocation database.
        String databasePath = getApplication().getDir("database", 0).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setBlockNetworkImage(true);

        // Enable Geolocation
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);
        if (firstSetCachePath) {
            String appCacheDir = getApplication().getDir("cache", 0).getPath();
            webSettings.setAppCachePath(appCacheDir);// 适用于html5
            firstSetCachePath = false;
        }
        webSettings.setDomStorageEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 解决WebView不支持自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 长按WebView List禁止长按
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }

        });

        // Returns false so the WebView still handles every touch; the listener only updates canJS.
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    canJS = true;
                } else {
                    canJS = false;
                }
                return false;
            }
        });
    }

    /**
     * 处理加载错误
     *
     * @param type 错误类型：1：网络连接失败；2：加载网页错误；3：超时
     */
    private void showError(int type) {
        // Sets the error text and size by type, then shows only the error panel. The size scales
        // by the smaller screen factor: x=1.5 and y=1.2 give 20*1.2=24. An unknown type keeps the
        // previous text.
        Log.d(TAG, "加载异常");
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (1 == type) {
            tvErrorTitle.setText("网络连接失败");
            tvErrorTitle.setTextSize(20 * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
        } else if (2 == type) {
            tvErrorTitle.setText("加载网页发生错误，请检查网络连接或网址是否正确");
            tvErrorTitle.setTextSize(16 * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
        } else if (3 == type) {
            tvErrorTitle.setText("加载网页超时");
            tvErrorTitle.setTextSize(20 * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
        }
        vGroupError.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }

    /**
     * 加载成功
     */
    private void showWebView() {
        // Shows the page and hides the loading and error panels.
        Log.d(TAG, "加载成功");
        vGroupError.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
    }

    /**
     * Webview判断是否加载成功
     */
    class Webviewclient extends WebViewClient {
        /**
         * Tracks load state across redirects and errors and sets the title and the back/forward
         * buttons once a load really completes.
         */
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            Log.d(TAG, "oldScale : " + oldScale + ", newScale : " + newScale);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError() : " + description + ", code : " + errorCode);
            isError = true;// 标记加载出错
            try {
                view.stopLoading();
                view.clearView();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!NaviAppUtil.isNetConnected()) {
                errType = 1;
            } else {
                errType = 2;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading() : " + url);
            if (!loadingFinished) {
                redirect = true;// 判断为重定向
            }
            loadingFinished = false;
            // For tel: links the 4-character prefix is stripped, so "tel:010-123" becomes
            // "010-123". After one call canJS is cleared, so a second link needs a new tap.
            if (url.startsWith("tel:")) {
                synchronized (mObjForLockJS) {
                    if (!canJS) {
                        return true;
                    }
                }
                Log.d(TAG, "打电话: " + url);
                makePhoneCalls(url.substring(4));
                canJS = false;
                return true;
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished : " + url);
            super.onPageFinished(view, url);
            currentUrl = url;
            if (!redirect) {
                loadingFinished = true;
            }
            if (loadingFinished && !redirect) {
                Log.d(TAG, "load end!!");

                // Disarms bridge calls after each completed load until the next tap.
                canJS = false;
                if (isError) {// 加载错误
                    // 记录错误次数
                    errCount++;
                    view.stopLoading();
                    view.clearView();
                    showError(errType);
                } else if (errCount > 0) {// 出错之后未重新开始加载又完成的情况
                    errCount = 0;
                    view.stopLoading();
                    view.clearView();
                    showError(errType);
                } else {
                    showWebView();// 加载成功
                }
                isError = false;
                // History is cleared only on the first completed load, so the back button cannot
                // return to pages loaded before the start page finished.
                if (isIndexPage) {
                    view.clearHistory();
                    isIndexPage = false;
                }
                // 不能后退时显示首页标题
                if (!view.canGoBack()) {
                    if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                        tvTitle.setText("团购");
                    }
                    if (web_resultCode == RESULT_CODE_RECOUPON) {
                        tvTitle.setText("优惠");
                    }
                    if (web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY) {
                        tvTitle.setText("问卷调查");
                    }
                    if (web_resultCode == RESULT_CODE_OTHER) {
                        tvTitle.setText(web_title);
                    }
                } else {// 刷新标题的文字
                    if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                        tvTitle.setText("团购详情");
                    }
                    if (web_resultCode == RESULT_CODE_RECOUPON) {
                        tvTitle.setText("优惠详情");
                    }
                    if (web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY) {
                        tvTitle.setText("问卷调查");
                    }
                    if (web_resultCode == RESULT_CODE_OTHER) {
                        tvTitle.setText(web_title);
                    }
                    vGroupGuide.setVisibility(View.VISIBLE);
                }
                // 前进、后退是否可用
                if (view.canGoBack()) {
                    btnBack.setBackgroundResource(R.drawable.web_back);
                    btnBack.setOnClickListener(btnListener);
                } else {
                    btnBack.setBackgroundResource(R.drawable.btn_423b);
                    btnBack.setOnClickListener(null);
                }
                if (view.canGoForward()) {
                    btnForward.setBackgroundResource(R.drawable.web_forward);
                    btnForward.setOnClickListener(btnListener);
                } else {
                    btnForward.setBackgroundResource(R.drawable.btn_424b);
                    btnForward.setOnClickListener(null);
                }
                // 关闭进度条
                if (pd != null && pd.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                    pd.dismiss();
                }
            } else {
                redirect = false;
            }
            // Runs for skipped redirect finishes too, so images are unblocked either way.
            view.getSettings().setBlockNetworkImage(false);
            view.invalidate();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted : " + url);
            currentUrl = url;
            loadingFinished = false;
            errCount = 0;
            view.getSettings().setBlockNetworkImage(false);
            wv.setVisibility(View.VISIBLE);
            vLoading.setVisibility(View.VISIBLE);
            vGroupError.setVisibility(View.GONE);
            if (TextUtils.isEmpty(indexURL)) {
                wv.setVisibility(View.GONE);
                isError = true;
                errType = 2;
            } else {
                Pattern pattern = Pattern.compile("^.*:");
                Matcher matcher = pattern.matcher(indexURL);
                if (!matcher.find()) {
                    wv.setVisibility(View.GONE);
                    isError = true;
                    errType = 2;
                } else if (!NaviAppUtil.isNetConnected()) {
                    wv.setVisibility(View.GONE);
                    isError = true;
                    errType = 1;
                }
            }
            // After the start page, the WebView stays hidden while a page loads, so only the
            // loading view shows; the start page stays visible.
            if (!isIndexPage) {
                if (wv.getVisibility() == View.VISIBLE) {
                    wv.setVisibility(View.GONE);
                }
            } else {
                wv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    }

    /**
     * Message codes for the main handler; code 0 is used for map requests.
     */
    private static final int TIMEOUT = 10115;
    private static final int EXIT = 10116;
    /**
     * Receives the CheckThread result. It calls showWebView for a valid response and showError(1)
     * otherwise, so an HTTP error is shown as a network failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            boolean validResponse = msg.getData().getBoolean("validResponse");
            if (validResponse) {
                showWebView();
            } else {
                showError(1);
            }
        }
    };

    /**
     * 检查URL有效性的线程
     *
     * @ClassName: CheckThread
     */
    public class CheckThread extends Thread {
        private String url;

        public CheckThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Log.d(TAG, "begin http head test!!");
            boolean ifValid = validStatusCode(this.url);
            Log.d(TAG, "end http head test!!");
            android.os.Message msg = new android.os.Message();
            Bundle data = new Bundle();
            data.putBoolean("validResponse", ifValid);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    private DefaultHttpClient mHttpClient;

    /**
     * Lazily creates one shared client and sends a HEAD request. Any status starting with 4 or 5
     * is invalid, so 301 passes and 404 fails; any exception also returns false.
     */
    private boolean validStatusCode(String url) {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
        }
        boolean valid = false;
        try {
            HttpHead request = new HttpHead(url);
            HttpResponse response = mHttpClient.execute(request);
            int code = response.getStatusLine().getStatusCode();
            String codeStr = String.valueOf(code);
            if (codeStr.startsWith("4") || codeStr.startsWith("5")) {
                Log.d(TAG, "err : 4 or 5");
            } else {
                Log.d(TAG, "ok");
                valid = true;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return valid;
    }

    /**
     * Binds the buttons, panels and title. Titles shorter than 7 characters use the normal title
     * view; null, empty or longer titles use the alternate one. For example, a 6-character title
     * takes the first view.
     */
    private void btnInit() {
        btnListener = new BtnOnClickListener();
        if (!TextUtils.isEmpty(web_title) && web_title.length() < 7) {// 标题较短时使用普通标题控件
            tvTitle = (TextView) layNone.findViewById(R.id.webbrowse_tv_title);
        } else {
            tvTitle = (TextView) layNone.findViewById(R.id.webbrowse_tv_title1);
        }
        tvTitle.setText(web_title);

        btnExit = layNone.findViewById(R.id.back);
        btnExit.setOnClickListener(btnListener);
        // 刷新、退出的布局
        vGroupGuide = (ViewGroup) layNone.findViewById(R.id.webbrowse_layout_bottom);
        btnUpdate = (Button) layNone.findViewById(R.id.webbrowse_btn_update);
        btnUpdate.setOnClickListener(btnListener);
        btnForward = (Button) layNone.findViewById(R.id.webbrowse_btn_forward);
        btnForward.setOnClickListener(btnListener);
        btn_Exit = (Button) layNone.findViewById(R.id.webbrowse_btn_exit);
        btn_Exit.setOnClickListener(btnListener);
        btnBack = (Button) layNone.findViewById(R.id.webbrowse_btn_back);
        btnBack.setOnClickListener(btnListener);

        // Both navigation buttons start with the disabled look, although their listeners are
        // attached; onPageFinished later sets both state and listener.
        btnForward.setBackgroundResource(R.drawable.btn_424b);
        btnBack.setBackgroundResource(R.drawable.btn_423b);

        // 加载中
        vLoading = layNone.findViewById(R.id.webbrowse_tv_loading);
        vLoading.setVisibility(View.VISIBLE);
        // 加载错误
        vGroupError = (ViewGroup) layNone.findViewById(R.id.webbrowse_layout_error);
        vGroupError.setVisibility(View.GONE);
        // The whole error panel is clickable and reloads, the same as the update button.
        vGroupError.setOnClickListener(btnListener);
        tvErrorTitle = (TextView) layNone.findViewById(R.id.webbrowse_err_title);
    }

    class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The top back control steps back in history or, at the first page, stops and exits.
            // Update and error taps are throttled by isFastDoubleClick; they restart the 20-second
            // timeout, clear cache and history, and reload.
            switch (v.getId()) {
                case R.id.back:
                    if (wv.canGoBack()) {
                        wv.goBack();
                    } else {
                        wv.stopLoading();
                        finish();
                    }
                    break;
                case R.id.webbrowse_layout_error:// 点击错误页面重新加载
                case R.id.webbrowse_btn_update:
                    if (!CldBitmapsHelper.isFastDoubleClick()) {
                        handler.removeMessages(TIMEOUT);
                        handler.sendEmptyMessageDelayed(TIMEOUT, 20000);
                        clearCache();
                        if (wv != null) {
                            wv.reload();// 更新
                        }
                    }
                    break;
                case R.id.webbrowse_btn_back:
                    if (wv.canGoBack()) {// 如果webview能后退，则返回上一个页面
                        wv.goBack();
                    }
                    break;
                case R.id.webbrowse_btn_forward:
                    if (wv.canGoForward()) {
                        wv.goForward();
                    }
                    break;
                case R.id.webbrowse_btn_exit:
                    if (wv != null) {
                        wv.stopLoading();
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the back key reaches only onKeyListener, which stops the
     * load and dismisses it.
     */
    private void createProgress(String message) {
        pd = new ProgressDialog(getContext());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setOnKeyListener(onKeyListener);
        pd.setMessage(message);
        pd.show();
    }

    // 进度框显示时按返回键停止加载
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pd != null && pd.isShowing()) {
                    Log.d(TAG, "stopLoading!!");
                    WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
                    int currentIndex = mWebBackForwardList.getCurrentIndex();
                    Log.d(TAG, "currentIndex : " + currentIndex);
                    if (-1 == currentIndex || 0 == currentIndex) {
                        isIndexPage = true;
                        if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                            tvTitle.setText("团购");
                            vGroupGuide.setVisibility(View.GONE);
                        }
                        if (web_resultCode == RESULT_CODE_RECOUPON) {
                            tvTitle.setText("优惠");
                            vGroupGuide.setVisibility(View.GONE);
                        }
                        if (web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY) {
                            tvTitle.setText("问卷调查");
                            vGroupGuide.setVisibility(View.GONE);
                        }
                        if (web_resultCode == RESULT_CODE_OTHER) {
                            tvTitle.setText(web_title);
                        }
                    } else {
                        if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                            tvTitle.setText("第三方团购网站");
                        }
                        if (web_resultCode == RESULT_CODE_RECOUPON) {
                            tvTitle.setText("优惠详情");
                        }
                        if (web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY) {
                            tvTitle.setText("问卷调查");
                        }
                        if (web_resultCode == RESULT_CODE_OTHER) {
                            tvTitle.setText(web_title);
                        }
                        vGroupGuide.setVisibility(View.VISIBLE);
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        pd.dismiss();
                    }
                    wv.stopLoading();
                    return true;
                }
            }

            return false;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        exitWebView();
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        if (isForResult) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
        exitWebView();
        super.finish();
    }

    /**
     * Stops loading and dismisses the spinner only while the activity is not finishing; it is
     * called from both finish() and onDestroy().
     */
    private void exitWebView() {
        if (wv != null) {
            Log.d(TAG, "退出浏览器,清理缓存");
            wv.stopLoading();
        }
        if (pd != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpEvent) {
        boolean isHandled = false;
        // 按键事件
        if (hpEvent.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = hpEvent.getKeyEventArgs();
            // 返回键
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && hpEvent.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                    && wv != null) {
                if (wv.canGoBack()) {// 如果webview能后退，则返回上一个页面
                    wv.goBack();
                } else {
                    wv.stopLoading();
                    finish();
                }
                isHandled = true;
            }
        }
        if (!isHandled) {
            isHandled = super.onMessageProc(hpEvent);
        }
        return isHandled;
    }

    /**
     * Methods called by page scripts through cmwebbrowsetojs. They run on a WebView background
     * thread, so map and close requests go to the main handler.
     */
    public class JavaScriptInterface  implements JavascriptCallback {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * URL-decodes the JSON text, strips a leading byte-order mark and applies the canJS gate:
         * an unarmed call only re-arms the flag and is dropped. Action 0 opens the map at x/y, 1
         * dials "tel" and 2 shares "content"/"url"; any parse error is shown as a toast.
         */
        public void doWebMapAction(String data, int action) {
            if (TextUtils.isEmpty(data)) {
                Toast.makeText(mContext, "参数错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // 对传入的参数进行url解码
            try {
                // If decoding fails, the raw text is used unchanged.
                data = URLDecoder.decode(data, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (data.startsWith("\uFEFF")) {
                data = data.substring(1);
            }
            synchronized (mObjForLockJS) {
                Log.d(TAG, "doWebMapAction: canJS : " + canJS);
                if (!canJS) {
                    canJS = true;
                    return;
                }
                canJS = false;
            }
            CldLog.d("doWebMapAction: " + data + ", action :" + action);
            try {
                JSONObject obj = new JSONObject(data);
                switch (action) {
                    case 0:
                        String x = obj.getString("x");
                        String y = obj.getString("y");
                        String t = obj.getString("t");
                        int idx = -1;
                        // A bracketed title keeps only the bracket text: "【Shop】 Street" becomes
                        // "Shop" and "[A]b" becomes "A"; a title with no closing bracket stays
                        // whole.
                        if (t.startsWith("【")) {
                            idx = t.indexOf("】");
                        } else if (t.startsWith("[")) {
                            idx = t.indexOf("]");
                        }
                        if (idx != -1) {
                            t = t.substring(1, idx);
                        }
                        // Non-numeric x or y throws NumberFormatException, which the catch below
                        // turns into a toast.
                        locateToMap(Long.parseLong(x), Long.parseLong(y), t);
                        break;
                    case 1:
                        String tel = obj.getString("tel");
                        makePhoneCalls(tel);
                        break;
                    case 2:
                        final String content = obj.getString("content");
                        final String url = obj.getString("url");
                        handler.post(new Runnable() {
                            public void run() {
                                new CldUMengShare(getActivity(), content, url);
                            }
                        });
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(mContext, "错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Posts EXIT so the mode finishes on the main handler; the return value is always 0.
         */
        public int finish() {
            handler.sendEmptyMessage(EXIT);

            return 0;
        }

        /**
         * Returns JSON with the map centre's x/y and errCode -1 if either is negative. The
         * CldLocator fix is preferred for longitude/latitude, and the centre-derived values are
         * used only when it returns null. Accuracy is always the string "50".
         */
        public String getLocation() {
            int errCode = 0;
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            mSysEnv.getMapView().getCenter(0, wPoint);
            if (wPoint.getX() < 0 || wPoint.getY() < 0) {
                errCode = -1;
            }
            double[] pos = CldLocator.getLocationPos();
            double longitude;
            double latitude;
            if (pos != null) {
                longitude = pos[0];
                latitude = pos[1];
            } else {
                longitude = wPoint.getX() / 3600000;
                latitude = wPoint.getY() / 3600000;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("errCode", errCode);
                json.put("x", wPoint.getX());
                json.put("y", wPoint.getY());
                json.put("accuracy", "50");
                json.put("longitude", longitude);
                json.put("latitude", latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

    }

    // 下载链接交给系统处理
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Hands the download URL to whatever app accepts an ACTION_VIEW intent for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
        }
    }

    // 地图定位图标绘制需要在主线程，因此此处需要将消息发送至主线程。
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    long x = msg.getData().getLong("x");
                    long y = msg.getData().getLong("y");
                    String name = msg.getData().getString("name");// 接收msg的数据

                    // The static flag and the globals are set before the map mode is created.
                    location2map = 1;
                    HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
                    hmiGvp.position = -1;

                    Intent intent = new Intent(getContext(), CldModeB1.class);
                    intent.putExtra("x", x);
                    intent.putExtra("y", y);
                    intent.putExtra("name", name);
                    HFModesManager.createMode(intent);

                    Log.d("locationg", x + ":" + y + ":" + name);
                    break;
                case TIMEOUT:
                    // Recommend mode sets no web view client, so loadingFinished never turns true.
                    if (!loadingFinished && web_resultCode != RESULT_CODE_RECOMMEND) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                        showError(3);
                    }
                    break;
                case EXIT:
                    finish();
                    break;
            }
        }
    };

    /**
     * Packs the point and name into a pooled Message with what=0, so the map mode is created on
     * the handler's thread.
     */
    public void locateToMap(final long x, final long y, final String name) {
        Message message = Message.obtain();
        message.what = 0;// 消息的标识
        message.getData().putLong("x", x);
        message.getData().putLong("y", y);
        message.getData().putString("name", name);
        handler.sendMessage(message);
    }

    /**
     * Opens the dialer with the number filled in instead of calling directly; a blank number shows
     * a toast instead.
     */
    public void makeAPhoneCall(final String phoneNumber) {
        try {
            Log.d(TAG, "makeAPhoneCall: " + phoneNumber);
            if (phoneNumber.trim().length() == 0) {
                Toast.makeText(getContext(), "电话号码是空的", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
                startActivity(myIntentDial);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private AlertDialog mSelectTelDlg;

    /**
     * Splits the input into numbers and normalises them. An entry with "-" sets the area prefix
     * and loses its dashes; a later entry without "-" gets that prefix. For example,
     * ["010-1234567", "7654321"] gives "0101234567" and "0107654321". One number dials directly,
     * several open a chooser that replaces any open one, and empty input shows a toast.
     */
    private void makePhoneCalls(final String phoneStr) {
        if (!TextUtils.isEmpty(phoneStr)) {
            String tels[] = RegexHelper.parsePhoneNumbers(phoneStr);
            // If the parser finds nothing, the raw string is treated as a single number.
            if (tels == null) {
                tels = new String[]{phoneStr};
            }
            String region = null;
            for (int i = 0; i < tels.length; i++) {
                int idx = tels[i].indexOf("-");
                if (idx != -1) {
                    region = tels[i].substring(0, idx);
                }

                if (tels[i].contains("-")) {
                    tels[i] = tels[i].replaceAll("-", "");
                } else if (region != null) {
                    tels[i] = region + tels[i];
                }

            }
            if (tels.length == 1) {
                makeAPhoneCall(tels[0]);

            } else if (tels.length > 1) {
                final String[] selectTels = tels;
                if (mSelectTelDlg != null && mSelectTelDlg.isShowing()) {
                    mSelectTelDlg.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                mSelectTelDlg = builder.setCancelable(true).setTitle("请选择要拨打的电话").setItems(tels, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "which: " + which);
                        makeAPhoneCall(selectTels[which]);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        Log.d(TAG, "dlg onCancel");
                    }
                })
                        .create();

                mSelectTelDlg.show();
            }
        } else {
            Toast.makeText(getContext(), "没有电话", Toast.LENGTH_SHORT).show();
        }
        return;

    }

    @Override
    protected boolean onReEnter() {
        if (wv != null) {
            clearCache();
            wv.reload();
        }
        return super.onReEnter();
    }

}
