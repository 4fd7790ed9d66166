/*
 * Hosts a single WebView screen that loads a URL taken from the launching Intent, shows a progress
 * dialog during the load, and switches between the page, a loading view and an error panel.
 * initData reads the extras, builds the progress dialog and the buttons, configures the WebView,
 * starts the load and arms a 20-second timeout message on handler. The Webviewclient callbacks
 * share the flags loadingFinished, redirect, isError, errType and isIndexPage. When a page
 * finishes, those flags decide whether the page or an error is shown, and how the title and the
 * back/forward buttons are set. The JavaScript bridge object is exposed only while the page host
 * matches the start URL host, and its canJS flag is raised only by a touch-up, so tel: links act
 * only right after a tap.
 */
package com.belbetra.cm.ui.webbrowser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The WEB_RESULTCODE extra picks the title texts and decides whether a WebViewClient is installed
 * at all.
 */
@SuppressLint("JavascriptInterface") public class CldWebBrowser extends BaseActivity {

    private static final String TAG = "WebBrowse";

    // 结果code
    public static final int RESULT_CODE_RECOUPON = 201;
    /**
     * In this mode no WebViewClient is set, the progress dialog is cancelled right after the load
     * starts, and the timeout never turns into an error panel.
     */
    public static final int RESULT_CODE_RECOMMEND = 102;
    public static final int RESULT_CODE_RETEAMBUY = 200;
    public static final int RESULT_CODE_QUESTIONNAIRE_SURVEY = 202; // 问卷调查显示网页
    public static final int RESULT_CODE_OTHER = 203; // 其他页面显示网页

    // 设置链接地址、进度条提示文字、标题以及结果码。
    public static String OPEN_URL = "OPEN_URL";
    public static String PROGRESS_TEXT = "PROGRESS_TEXT";
    public static String WEB_TITLE = "WEB_TITLE";
    /**
     * Read with getIntExtra defaulting to 0, which equals none of the RESULT_CODE constants, so no
     * branch that rewrites the title ever fires for a missing extra.
     */
    public static String WEB_RESULTCODE = "WEB_RESULTCODE";

    /**
     * Set to 1 each time a locate-to-map message is handled; being static, the value outlives this
     * activity instance.
     */
    public static int location2map = 0;

    /**
     * These defaults are overwritten whenever an Intent exists, and getStringExtra yields null for
     * a missing extra, so indexURL can become null; onPageStarted then flags a load error of type
     * 2.
     */
    private String indexURL = "http://www.navi.example";
    private String progress_text = "页面加载中,请稍候...";
    private String web_title = "示例应用";
    private int web_resultCode = 0;

    /** 取消progress消息 */
    private final int MSG_ID_CANCEL_PROGRESS = 0;
    /** 退出消息 */
    private final int MSG_ID_EXIT = 1;
    /** 定位到地图 */
    private final int MSG_ID_LOCATION_TO_MAP = 2;

    private Button btnForward;
    private Button btnBack;
    private Button btnUpdate;
    private Button btn_Exit;

    /**
     * The title-bar back view (R.id.back); its click always ends in finish.
     */
    private View btnExit;
    private View vLoading;
    /**
     * Clickable: tapping the error panel re-arms the timeout and reloads, the same as the refresh
     * button.
     */
    private ViewGroup vGroupError;
    /** 导航条 */
    private ViewGroup vGroupGuide;

    private TextView tvTitle;
    private TextView tvErrorTitle;

    /**
     * Receives the boolean result posted by CheckThread and shows either the page or the network
     * error.
     */
    private Handler mHandler;

    /** 加载异常标识 */
    private boolean isError;

    /**
     * Reset to 0 when a page finishes; any value above zero makes onPageFinished show the error
     * panel even when isError is false.
     */
    private int errCount;
    /** 加载异常类型 */
    private int errType;

    private BtnOnClickListener btnListener;

    private WebView wv;

    /**
     * Main message handler, created in the constructor so it exists before webviewInit hands it to
     * the bridge object.
     */
    private Handler handler;

    /**
     * Created lazily on the first validStatusCode call and reused after that.
     */
    private DefaultHttpClient mHttpClient;

    private CldJavaScriptInterface javaScriptInterface;

    /** 是否为主页面。当加载主页面后，清空记录 */
    private boolean isIndexPage = true;

    /** 是否在加载页面中出现重定向 */
    private boolean redirect;
    /** 网页是否加载完成 */
    private boolean loadingFinished;

    /** 标示是否需要返回值 */
    private boolean isForResult;

    /**
     * The layout must be set before initData, because btnInit and webviewInit look up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webbrowser);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            indexURL = intent.getStringExtra(OPEN_URL);
            progress_text = intent.getStringExtra(PROGRESS_TEXT);
            web_title = intent.getStringExtra(WEB_TITLE);
            web_resultCode = intent.getIntExtra(WEB_RESULTCODE, 0);
        }
        // The progress dialog is shown before the WebView exists, and its cancel listener reads wv
        // and tvTitle only when the user cancels.
        createProgress(progress_text);
        btnInit();
        try {
            webviewInit();
            CldLog.i("load url: " + indexURL);
            wv.loadUrl(indexURL);
            // Removing first leaves at most one pending timeout; after 20000 ms the handler shows
            // error type 3 if no page has finished.
            handler.removeMessages(MSG_ID_CANCEL_PROGRESS);
            handler.sendEmptyMessageDelayed(MSG_ID_CANCEL_PROGRESS, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no WebViewClient, nothing else would ever dismiss the progress dialog, so it is
        // cancelled here at once; isFinishing keeps this away from an activity that is closing.
        if (web_resultCode == RESULT_CODE_RECOMMEND && !isFinishing()) {
            handler.removeMessages(MSG_ID_CANCEL_PROGRESS);
            CldProgress.cancelProgress();
        }
    }

    /**
     * 以下是跳转到webview的清理缓存方法
     */
    public void clearCache() {
        // clearCache(true) also removes cached files on disk, and clearHistory empties the
        // back/forward list, so after a refresh the back button has nothing to return to.
        if (wv != null) {
            wv.clearCache(true);
            wv.clearHistory();
        }
    }

    /**
     * Static, so it is shared by every instance; only the first browser opened in the process sets
     * the app cache path.
     */
    private static boolean firstSetCachePath = true;

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" }) private void webviewInit() {

        wv = (WebView) this.findViewById(R.id.wv);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);// webview 支持js
        // Network images stay blocked until onPageStarted or onPageFinished unblocks them.
        wv.getSettings().setBlockNetworkImage(true);
        javaScriptInterface = new CldJavaScriptInterface(getApplication(), handler);
        // Initial registration under the name page scripts use; updateJsBridge later adds or
        // removes it for each URL.
        wv.addJavascriptInterface(javaScriptInterface, "cmwebbrowsetojs");
        wv.setDownloadListener(new MyWebViewDownLoadListener());
        wv.setScrollBarStyle(0);
        wv.setScrollBarStyle(0);
        if (web_resultCode == RESULT_CODE_RETEAMBUY || web_resultCode == RESULT_CODE_RECOUPON) {
            wv.setVerticalScrollBarEnabled(true);
        }
        // Scale 0 leaves the initial zoom to the WebView default, which together with the
        // wide-viewport settings below fits the page width.
        wv.setInitialScale(0);
        // Without this client none of the page callbacks run, so the loading view, error panel,
        // titles and buttons are never updated by page events.
        if (web_resultCode != RESULT_CODE_RECOMMEND) {
            wv.setWebViewClient(new Webviewclient());
            Log.d(TAG, "添加WebView Client监听");
        }

        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Keeps input focus on the WebView on every progress update.
                wv.requestFocus();

            }

            @Override public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                    WebStorage.QuotaUpdater quotaUpdater)
            {
                // Grants twice the requested space, for example spaceNeeded of 5 MB raises the
                // quota to 10 MB.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }

            @Override public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                    long currentQuota, long estimatedSize, long totalUsedQuota,
                    WebStorage.QuotaUpdater quotaUpdater)
            {
                // Likewise doubles the estimate: an estimatedSize of 2 MB sets a 4 MB quota.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }

            @Override public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissions.Callback callback)
            {
                // The dialog cannot be dismissed by back or outside taps, so the page always gets
                // an answer; the final false in invoke means the choice is not remembered for
                // later requests.
                new AlertDialog.Builder(CldWebBrowser.this).setCancelable(false)
                        .setMessage(origin + " 请求获取您的位置")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        // group : html5 App缓存
        {
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            WebSettings settings = wv.getSettings();
            settings.setDatabaseEnabled(true);

            // Web SQL databases and geolocation data share the private "database" directory.
            String dir = getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
            settings.setDatabasePath(dir);
            settings.setBlockNetworkImage(true);
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(dir);

            settings.setAppCacheEnabled(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Only the first instance in the process reaches this block; later instances keep the
            // path already set.
            if (firstSetCachePath) {
                String appCachePath = this.getApplication().getDir("cache", Context.MODE_PRIVATE)
                        .getPath();
                settings.setAppCachePath(appCachePath);
                firstSetCachePath = false;
            }

            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            settings.setDefaultTextEncodingName("UTF-8");
            // Wide viewport plus overview mode lay the page out at its declared width and then
            // zoom out to fit the screen.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        // 屏蔽网页内的长按事件
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes every long press, so no context menu or text selection
            // appears.
            public boolean onLongClick(View v) {
                return true;
            }
        });

        /** 仅在触摸抬起时允许js调用原生方法 */
        wv.setOnTouchListener(new View.OnTouchListener() {
            // A tap sends DOWN, which clears canJS, and then UP, which sets it; a tel: navigation
            // caused by that tap therefore finds canJS true. Returning false lets the WebView
            // still handle the touch.
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    javaScriptInterface.setCanJS(true);
                } else {
                    javaScriptInterface.setCanJS(false);
                }
                return false;
            }
        });

    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength)
        {
            // Downloads are not kept in the app; the URL is handed to whichever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    class Webviewclient extends WebViewClient {

        @SuppressWarnings("deprecation") @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            Log.d(TAG, "oldScale : " + oldScale + ", newScale : " + newScale);
        }

        /**
         * 断网等加载异常
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl)
        {
            Log.d(TAG, "onReceivedError() : " + description + ", code : " + errorCode);

            // isError is read and cleared by the next full onPageFinished, which then shows the
            // error panel.
            isError = true;
            // 清除掉所有资源
            try {
                view.stopLoading();
                view.clearView();
            } catch (Exception e) {
                e.printStackTrace();

            }

            // errType 1 means no network connection; 2 means the network is up but the page
            // failed.
            if (!CldPhoneNet.isNetConnected()) {
                errType = 1;
            } else {
                errType = 2;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG, "shouldOverrideUrlLoading() : " + url);
            // A navigation that arrives before the previous page finished counts as a redirect.
            // For example, loading A redirects to B: redirect becomes true, onPageFinished(A) only
            // clears redirect, and onPageFinished(B) does the full handling.
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            // 处理响应tel
            if (url.startsWith("tel:")) {
                // The lock guards the canJS check against the bridge changing it from another
                // thread; without a preceding touch-up the tel: link is swallowed, and returning
                // true stops the WebView from loading it.
                synchronized (javaScriptInterface.getJSLock()) {
                    if (!javaScriptInterface.isCanJS()) {
                        return true;
                    }
                }
                Log.d(TAG, "打电话: " + url);
                // substring(4) strips the "tel:" prefix, so "tel:123" dials "123"; canJS is then
                // cleared so one tap yields at most one call.
                CldJavaScriptInterface.makePhoneCalls(getApplication(), url.substring(4));
                javaScriptInterface.setCanJS(false);
                return true;
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            // The bridge is updated before loading so the new page gets or loses the interface
            // from the start; returning true keeps the WebView from loading the URL a second time.
            updateJsBridge(view, url);
            view.loadUrl(url);
            return true;
        }

        @Override public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished : " + url);
            super.onPageFinished(view, url);

            // Only a finish that no redirect interrupted marks the load complete, which also stops
            // the 20-second timeout from showing an error.
            if (!redirect) {
                loadingFinished = true;
            }

            if (loadingFinished && !redirect) {
                Log.d(TAG, "load end!!");
                javaScriptInterface.setCanJS(false);
                // 有异常
                if (isError) {
                    errCount = 0;
                    view.stopLoading();
                    view.clearView();

                    showError(errType);
                } else if (errCount > 0) {

                    errCount = 0;
                    view.stopLoading();
                    view.clearView();

                    showError(errType);
                } else {
                    // 没有异常
                    showWebView();
                }
                // Cleared so the next page starts without a stale error.
                isError = false;

                // 如果加载的首页，则清除所有历史记录

                if (isIndexPage) {
                    // The first completed page drops any earlier entries, so back cannot return
                    // past it; createProgress's cancel listener sets isIndexPage again after a
                    // cancel on the first page.
                    view.clearHistory();
                    isIndexPage = false;
                }

                // No back history means a top-level page with the short title; with history, the
                // detail title is used and the bottom navigation bar is shown.
                if (!view.canGoBack()) {
                    if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                        tvTitle.setText("团购");
                    }

                    if (web_resultCode == RESULT_CODE_RECOUPON) {
                        tvTitle.setText("优惠");
                    }
                    // 问卷调查标签显示
                    if (web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY) {
                        tvTitle.setText("问卷调查");
                    }
                    // 其他页面显示
                    if (web_resultCode == RESULT_CODE_OTHER) {
                        tvTitle.setText(web_title);
                    }

                } else {
                    if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                        tvTitle.setText("团购详情");
                    }

                    if (web_resultCode == RESULT_CODE_RECOUPON) {
                        tvTitle.setText("优惠详情");
                    }
                    // 问卷调查标签显示
                    if (web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY) {
                        tvTitle.setText("问卷调查");
                    }
                    // 其他页面显示
                    if (web_resultCode == RESULT_CODE_OTHER) {
                        tvTitle.setText(web_title);
                    }
                    vGroupGuide.setVisibility(View.VISIBLE);
                }

                // Back and forward stay clickable only when history allows; a null listener
                // disables the click and the drawable is swapped to match.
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

                // The progress dialog closes after the first completed load and is not touched
                // while the activity is finishing.
                if (CldProgress.isShowProgress()) {
                    if (!isFinishing()) {
                        CldProgress.cancelProgress();
                    }
                }
            } else {
                // A finish for a redirected page only clears the flag, leaving the real finish to
                // do the UI work.
                redirect = false;
            }
            // Runs on every finish, redirects included, so images load once any page is done.
            view.getSettings().setBlockNetworkImage(false);
            view.invalidate();
        }

        /**
         * 页面开始加载时检查网址和网络状态，异常则标记错误
         */
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted : " + url);
            // The bridge is set per page here as well, which also covers back/forward and reload,
            // since those do not pass through shouldOverrideUrlLoading.
            updateJsBridge(view, url);

            // Cleared on each start, so the armed timeout shows error type 3 if this page never
            // finishes.
            loadingFinished = false;
            view.getSettings().setBlockNetworkImage(false);
            wv.setVisibility(View.VISIBLE);
            vLoading.setVisibility(View.VISIBLE);
            vGroupError.setVisibility(View.GONE);

            // Checks the start URL, not the page being loaded, so a bad start URL flags an error
            // on every page.
            if (TextUtils.isEmpty(indexURL)) {
                wv.setVisibility(View.GONE);
                isError = true;// 加载异常
                errType = 2;
            } else {
                Pattern pattern = Pattern.compile("^.*:");
                Matcher matcher = pattern.matcher(indexURL);

                if (!matcher.find()) {
                    wv.setVisibility(View.GONE);// 请求异常
                    isError = true;// 加载异常
                    errType = 2;
                } else {
                    if (!CldPhoneNet.isNetConnected()) {
                        wv.setVisibility(View.GONE);// 请求异常
                        isError = true;// 加载异常
                        errType = 1;
                    }
                }
            }

            // Pages after the first stay hidden until onPageFinished calls showWebView; the first
            // page is left visible while it loads.
            if (!isIndexPage) {

                if(wv.getVisibility() == View.VISIBLE){
                    wv.setVisibility(View.GONE);
                }
            } else {
                wv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 只有与首页同一主机的网页才注入js接口，其他网站的网页去掉该接口
     */
    private void updateJsBridge(WebView view, String url) {
        String host = TextUtils.isEmpty(indexURL) ? null : Uri.parse(indexURL).getHost();
        if (host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
            view.addJavascriptInterface(javaScriptInterface, "cmwebbrowsetojs");
        } else {
            view.removeJavascriptInterface("cmwebbrowsetojs");
        }
    }

    /**
     * 正常显示WEBVIEW页面
     */
    private void showWebView() {
        Log.d(TAG, "加载成功");
        vGroupError.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);

        wv.setVisibility(View.VISIBLE);
    }

    /**
     * 显示错误信息，type：1.网络异常；2.加载网页错误；3.加载超时
     * 
     * @param type
     */
    private void showError(final int type) {
        // Text size is the base size times the smaller scale factor, so factors of 1.5 and 1.2
        // give 1.2 × 20 = 24 for type 1. A type other than 1–3 keeps the old text but still shows
        // the panel.
        Log.d(TAG, "加载异常");
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (1 == type) {
            tvErrorTitle.setText("网络连接失败");
            tvErrorTitle.setTextSize(Math.min(mode.getXScaleFactor(),mode.getYScaleFactor()) * 20.0F);
        } else if (2 == type) {
            tvErrorTitle.setText("加载网页发生错误，请检查网络连接或网址是否正确");
            tvErrorTitle.setTextSize(Math.min(mode.getXScaleFactor(),mode.getYScaleFactor()) * 16.0F);
        } else if (3 == type) {
            tvErrorTitle.setText("加载网页超时");
            tvErrorTitle.setTextSize(Math.min(mode.getXScaleFactor(),mode.getYScaleFactor()) * 20.0F);
        }

        vGroupError.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);

        wv.setVisibility(View.GONE);
    }

    /**
     * 发送http head验证请求
     * 
     * @param url
     * @return 是否成功
     */
    private boolean validStatusCode(String url) {
        // Sends a HEAD request and judges the status code by its first digit: 404 gives "404",
        // which starts with "4", so false, while 302 gives true. Any exception also gives false.
        String str = null;

        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
        }

        try {
            HttpHead head = new HttpHead(url);
            HttpResponse res = mHttpClient.execute(head);
            StatusLine streamLine = res.getStatusLine();

            int strStatusCode = streamLine.getStatusCode();
            str = String.valueOf(strStatusCode);

            if (str.startsWith("4") || str.startsWith("5")) {// 页面错误
                Log.d(TAG, "err : 4 or 5");
                return false;
            } else {// 页面正常
                Log.d(TAG, "ok");
                return true;
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * 点击事件响应
     * 
     */
    class BtnOnClickListener implements View.OnClickListener {

        /**
         * One listener serves every button and the error panel, dispatching on the view id.
         */
        @Override public void onClick(View v) {

            // 退出
            if (v.getId() == R.id.webbrowse_btn_exit) {
                // Stops the current load before closing, so the page does not keep loading during
                // finish.
                if (wv != null) {
                    wv.stopLoading();
                    finish();
                }

            }

            // 向前
            else if (v.getId() == R.id.webbrowse_btn_forward) {
                if (wv.canGoForward()) {
                    wv.goForward();

                }
            }

            // 回退
            else if (v.getId() == R.id.back) {
                // Title-bar back: goes back one page when it can, then finishes in both cases.
                if (wv.canGoBack()) {
                    wv.goBack();
                    finish();
                } else {
                    wv.stopLoading();
                    finish();
                }
            }

            // 后退
            else if (v.getId() == R.id.webbrowse_btn_back) {
                // Bottom-bar back only steps back in history and keeps the activity open.
                if (wv.canGoBack()) {
                    wv.goBack();
                }
            }

            // 更新wv
            else if (v.getId() == R.id.webbrowse_btn_update) {
                // Refresh re-arms the 20-second timeout, clears the cache and history, then
                // reloads the current page.
                handler.removeMessages(MSG_ID_CANCEL_PROGRESS);
                handler.sendEmptyMessageDelayed(MSG_ID_CANCEL_PROGRESS, 20000);

                clearCache();
                if (wv != null) {
                    wv.reload();
                }
            }
            // 点击错误提示，更新wv
            else if (v.getId() == R.id.webbrowse_layout_error) {
                // Tapping the error panel follows the same retry path as the refresh button.
                handler.removeMessages(MSG_ID_CANCEL_PROGRESS);
                handler.sendEmptyMessageDelayed(MSG_ID_CANCEL_PROGRESS, 20000);

                clearCache();
                if (wv != null) {
                    wv.reload();
                }

            }
        }
    }

    /**
     * 初始化按钮
     */
    private void btnInit() {
        btnListener = new BtnOnClickListener();
        // Titles of fewer than 7 characters use the first title view; longer, empty or null titles
        // use webbrowse_tv_title1. For example, "问卷调查" (4 characters) goes to the first.
        if (!TextUtils.isEmpty(web_title) && (web_title.length() < 7)) {
            tvTitle = (TextView) findViewById(R.id.webbrowse_tv_title);
        } else {
            tvTitle = (TextView) findViewById(R.id.webbrowse_tv_title1);
        }

        // A missing WEB_TITLE extra sets null here, which leaves the title empty.
        tvTitle.setText(web_title);

        btnExit = findViewById(R.id.back);
        btnExit.setOnClickListener(btnListener);

        vGroupGuide = (ViewGroup) findViewById(R.id.webbrowse_layout_bottom);
        btnUpdate = (Button) findViewById(R.id.webbrowse_btn_update);
        btnUpdate.setOnClickListener(btnListener);

        btnForward = (Button) findViewById(R.id.webbrowse_btn_forward);
        btnForward.setOnClickListener(btnListener);

        btn_Exit = (Button) findViewById(R.id.webbrowse_btn_exit);
        btn_Exit.setOnClickListener(btnListener);

        btnBack = (Button) findViewById(R.id.webbrowse_btn_back);
        btnBack.setOnClickListener(btnListener);

        // Back and forward start with the swapped drawables, until onPageFinished sets them from
        // the real history.
        btnForward.setBackgroundResource(R.drawable.btn_424b);
        btnBack.setBackgroundResource(R.drawable.btn_423b);

        vLoading = findViewById(R.id.webbrowse_tv_loading);
        vLoading.setVisibility(View.VISIBLE);

        vGroupError = (ViewGroup) findViewById(R.id.webbrowse_layout_error);
        vGroupError.setVisibility(View.GONE);
        vGroupError.setOnClickListener(btnListener);

        tvErrorTitle = (TextView) findViewById(R.id.webbrowse_err_title);

    }

    /**
     * 请求后台
     * 
     */
    public class CheckThread extends Thread {
        private String url;

        /**
         * The constructor only stores the URL; the HEAD check happens in run.
         */
        public CheckThread(String mUrl) {
            this.url = mUrl;
        }

        @Override public void run() {
            Log.d(TAG, "begin http head test!!");
            // The blocking HEAD request runs on this worker thread, and its result reaches the UI
            // through mHandler.
            boolean isValid = validStatusCode(url);
            Log.d(TAG, "end http head test!!");

            android.os.Message message = new android.os.Message();
            Bundle bundle = new Bundle();
            // mHandler reads this key; a message without it reads as false and shows error type 1.
            bundle.putBoolean("validResponse", isValid);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }

    /**
     * 创建进度条
     * 
     * @param msg
     */
    private void createProgress(String msg) {
        // On cancel, currentIndex -1 means empty history and 0 means the first page. Any deeper
        // index shows the detail title and the navigation bar. Otherwise isIndexPage is set again,
        // so the next completed page clears the history.
        CldProgress.showProgress(this, msg, new CldProgress.CldProgressListener() {
            @Override public void onCancel() {
                int currentIndex = wv.copyBackForwardList().getCurrentIndex();
                Log.d(TAG, "currentIndex : " + currentIndex);
                if (-1 != currentIndex && 0 != currentIndex) {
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
                } else {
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

                }

                // The load is stopped whichever branch was taken.
                wv.stopLoading();
            }
        });
    }

    @Override public void onDestroy() {

        super.onDestroy();
        // finish also calls exitWebView, so a normal close runs it twice; it only stops loading
        // and cancels the progress dialog.
        exitWebView();
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        // With isForResult set, the caller receives RESULT_OK and an empty Intent.
        if (isForResult) {
            setResult(RESULT_OK, new Intent());
        }
        exitWebView();

        super.finish();
    }

    /** 退出加载的网页 */
    private void exitWebView() {
        if (wv != null) {
            Log.d(TAG, "退出浏览器,清理缓存");
            wv.stopLoading();
        }
        // Cancelled even when wv is null, so a dialog shown before the WebView was set up is still
        // dismissed.
        CldProgress.cancelProgress();

    }

    /**
     * 定位到地图
     * 
     * @param lon
     * @param lat
     * @param address
     */
    public void locateToMap(long lon, long lat, String address) {
        // Posting to handler moves the map launch onto the handler's thread, so this method can be
        // called from a background thread such as one used by the bridge; the keys "x", "y" and
        // "name" must match the ones read in handleMessage.
        Message msg = Message.obtain();
        msg.what = MSG_ID_LOCATION_TO_MAP;
        msg.getData().putLong("x", lon);
        msg.getData().putLong("y", lat);
        msg.getData().putString("name", address);
        handler.sendMessage(msg);
    }

    public CldWebBrowser() {
        // Handlers made with the no-argument constructor bind to the looper of the thread that
        // builds the activity, the main thread.
        mHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // true shows the page, and false or a missing key shows the network error.
                if (msg.getData().getBoolean("validResponse")) {
                    showWebView();
                } else {
                    showError(1);
                }
            }
        };

        handler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_ID_CANCEL_PROGRESS:
                    // Recommend mode sets no web view client, so loadingFinished never turns true.
                    if (!loadingFinished && web_resultCode != RESULT_CODE_RECOMMEND) {
                        // The progress dialog is dismissed before the timeout error appears, so
                        // the panel is not hidden behind it.
                        CldProgress.cancelProgress();
                        showError(3);
                    }
                    break;
                case MSG_ID_EXIT:
                    finish();
                    break;
                case MSG_ID_LOCATION_TO_MAP:
                    long lon = msg.getData().getLong("x");
                    long lat = msg.getData().getLong("y");
                    String address = msg.getData().getString("name");
                    // Set before the intent is built, so it is already 1 when the map screen is
                    // created.
                    location2map = 1;
                    Intent intent = new Intent(CldWebBrowser.this,
                            CldNaviCtx.getClass("A"));
                    intent.putExtra("x", lon);
                    intent.putExtra("y", lat);
                    intent.putExtra("name", address);
                    // The intent is handed to HFModesManager.createMode rather than startActivity.
                    HFModesManager.createMode(intent);
                    Log.d("locationg", String.valueOf(lon) + ":" + String.valueOf(lat) + ":"
                            + String.valueOf(address));
                    break;
                // 显示提示信息
                case 1000:
                    // msg.obj must be a String; any other type makes the cast throw.
                    Toast.makeText(CldWebBrowser.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        };
    }
}
