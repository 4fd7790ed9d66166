/*
 * Hosts a WebView inside an HF mode layer and loads a start URL, title and result code taken from
 * the launching intent. onInit reads the intent, adds the inflated layout to a layer, binds the HF
 * buttons, then hides the native buttons and configures and loads the WebView. Webviewclient uses
 * the loadingFinished and redirect flags to tell final pages from redirects. It exposes the
 * JavaScript interface only on the start URL's host and intercepts tel:, map.html, payment and
 * app-scheme links. The handler takes messages to exit, open a map mode or show a toast. File
 * upload requests are answered through a pick-or-capture dialog, onActivityResult and the stored
 * mUploadMsg callback.
 */
package com.belbetra.cm.ui.webbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldImageUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Receives file-chooser and progress callbacks from the ReWebChomeClient that webviewInit installs
 * with this instance.
 */
public class CldModeWebBrowse extends BaseHFModeFragment implements ReWebChomeClient.OpenFileChooserCallBack {
    /**
     * Intent extra names; initIntent reads the start URL, title and result code under the first
     * three.
     */
    public static String OPEN_URL = "OPEN_URL";
    public static String WEB_TITLE = "WEB_TITLE";//title
    public static String WEB_RESULTCODE = "WEB_RESULTCODE";//result code
    public static String PROGRESS_TEXT = "PROGRESS_TEXT";//进度提示语
    public static final int RESULT_CODE_RETEAMBUY = 200;                // 团购结果Code
    /**
     * webviewInit compares against the literal 102: with this code no Webviewclient is installed,
     * so redirect tracking, the per-host bridge and link interception are all skipped.
     */
    public static final int RESULT_CODE_RECOMMEND = 102;
    public static final int RESULT_CODE_OTHER = 203;                //其他结果Code
    /**
     * Self reference used inside Webviewclient to ask whether the mode is being removed before
     * cancelling the progress dialog.
     */
    private CldModeWebBrowse mMode;
    private View mRootView;
    private WebView mWebView;
    private HFLayerWidget layHide;

    private CldJavaScriptInterface javaScriptInterface;
    private DefaultHttpClient mHttpClient;
    private Button btnBack;
    private Button btnForward;
    private View btnExit ;
    private Button btnUpdate ;
    private TextView tvTitle;
    /**
     * With redirect, lets onPageFinished tell a final load from a redirect:
     * shouldOverrideUrlLoading sets redirect when a new URL arrives before the previous page
     * finished.
     */
    private boolean loadingFinished;
    private boolean redirect;
    private ViewGroup vGroupGuide;
    /**
     * Camera intent kept so onActivityResult can resolve the captured image path from it.
     */
    private Intent mSourceIntent;
    /**
     * When true, finish reports RESULT_OK with an empty intent before closing.
     */
    private boolean isForResult;
    /**
     * Starts true so the first final page clears history, making the start page the root that
     * canGoBack is measured against.
     */
    private boolean isIndexPage = true;

    @Override
    protected boolean onInit() {
        // Order matters: initIntent must fill indexURL and web_resultCode before webviewInit reads
        // them, and initLayers must create mRootView before initData looks up views in it.
        initIntent();
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }

    /**
     * Set by onReceivedError and onPageStarted and consumed in onPageFinished, which counts
     * failures in errCount.
     */
    private boolean isError;
    private int errCount;
    private void initIntent() {
        Intent intent = getIntent();
        // With no intent the field defaults stay; with an intent lacking an extra, getStringExtra
        // yields null and replaces the default URL or title, while getIntExtra falls back to 0.
        if (intent != null) {
            indexURL = intent.getStringExtra(OPEN_URL);
            web_title = intent.getStringExtra(WEB_TITLE);
            web_resultCode = intent.getIntExtra(WEB_RESULTCODE, 0);
        }

    }
    
    @Override
    protected boolean initControls() {
        // One listener serves all five widgets and dispatches on the id passed to bindControl.
        HMIOnCtrlClickListener btnListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", btnListener);
        bindControl(WIDGET_ID_BTN_REFRESH,"btnRefresh",btnListener);

        bindControl(WIDGET_ID_BTN_BACK, "btnBack", btnListener);
        bindControl(WIDGET_ID_BTN_FORWARD, "btnForward", btnListener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", btnListener);

        // May be null if the layout has no such widget; onProgressChanged checks before using it.
        pProgress = (HFProgressWidget)CldModeUtils.findWidgetByName(this, "pgbJVProgress");

        lblTitle = getLabel("lblTitle");
        return true;
    }
    @Override
    protected boolean initLayers() {
        mMode = this;
        layHide = getLayer("layHide");
        // Inflated without a parent, then attached to the hidden layer filling it in both
        // directions.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.webbrowser, null);
        layHide.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * 初始化内部数据
     */
    private void initData() {
        //按钮标志
        btnInit();
        //webview初始化
        try {
            // Any exception from setup or loadUrl is printed and swallowed, so the title label
            // below is still configured.
            webviewInit();
            CldLog.i("load url: "+indexURL);
            mWebView.loadUrl(indexURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The HF label shows the title only when one is non-empty; otherwise it is hidden.
        if (!TextUtils.isEmpty(web_title)) {
            lblTitle.setText(web_title);
            lblTitle.setVisible(true);
        } else {
            lblTitle.setVisible(false);
        }
    }
    
    /**
     * 清理cache history
     */
    public void clearCache(){
        if(mWebView !=null){
            // Passing true also deletes disk cache files; clearing history means canGoBack is
            // false until new navigation.
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
    }
    
    private String indexURL = "http://www.navi.example";
    private String web_title = "示例导航";
    private int web_resultCode = 0;
    
    /**
     * Static, so the app cache path is set once per process no matter how many browser modes are
     * created.
     */
    private static boolean firstSetCachePath = true;
    /**
     * Receives messages from CldJavaScriptInterface, which gets this handler in webviewInit, and
     * from locateToMap; what 0 and unknown codes are ignored.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case MSG_ID_EXIT:
                    //退出
                    finish();
                    break;
                case MSG_ID_LOCATION_TO_MAP:
                    //定位到地图
                    long x = msg.getData().getLong("x");
                    long y = msg.getData().getLong("y");
                    String name = msg.getData().getString("name");
                    location2map = 1;
                    Intent intentExt = new Intent(getContext(),CldNaviCtx.getClass("A"));
                    intentExt.putExtra("x", x);
                    intentExt.putExtra("y", y);
                    intentExt.putExtra("name", name);
                    HFModesManager.createMode(intentExt);
                    Log.d("locationg", x + ":" + y + ":" + name);
                    break;
                // msg.obj must be a String here, otherwise the cast throws.
                case 1000:
                    String toastTxt = (String) msg.obj;
                    Toast.makeText(getActivity(), toastTxt, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Message codes for the handler; they are separate from the widget ids that share the values 1
     * and 2.
     */
    private final int MSG_ID_EXIT = 1;
    private final int MSG_ID_LOCATION_TO_MAP = 2;
    public static int location2map = 0;
    
    /**
     * Webview初始化
     */
    private void webviewInit() {
        if (mRootView == null) {
            return;
        }
        mWebView = (WebView) mRootView.findViewById(R.id.wv);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Network images stay blocked until onPageStarted or onPageFinished lift the block, so
        // text renders first.
        mWebView.getSettings().setBlockNetworkImage(true);
        
        // The interface gets the handler so JavaScript calls can post exit, map and toast
        // messages.
        javaScriptInterface = new CldJavaScriptInterface(getApplication(), handler);
        
        // Registered up front; updateJsBridge then adds or removes it per page by host.
        mWebView.addJavascriptInterface(javaScriptInterface, "cmwebbrowsetojs");
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY);
        //团购详情 允许WebView纵向滚动条
        if(web_resultCode == RESULT_CODE_RETEAMBUY){
            mWebView.setVerticalScrollBarEnabled(true);
        }
        // 支持页面精度比例缩放
        mWebView.setInitialScale(1);
        if (web_resultCode != 102) {
            mWebView.setWebViewClient(new Webviewclient());
            Log.d(TAG, "添加WebView Client监听");
        }
        mWebView.setWebChromeClient(new ReWebChomeClient(CldModeWebBrowse.this));
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cache mode is set several times; the last call passes 2, the value of
        // WebSettings.LOAD_NO_CACHE, so no caching is the end result.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String dir;
        WebSettings ws = mWebView.getSettings();
        ws.setDatabaseEnabled(true);
        // Mode 0 is MODE_PRIVATE; getDir creates the directory if needed, and it is shared by the
        // database and geolocation storage.
        dir = getApplication().getDir("database", 0).getPath();
        ws.setDatabasePath(dir);
        ws.setBlockNetworkImage(true);
        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath(dir);
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (firstSetCachePath) { // 只在第一次设置webview的缓存目录
            ws.setAppCachePath(getApplication().getDir("cache", 0).getPath());
            firstSetCachePath = false;
        }
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(2);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        
        // Arms the JavaScript interface only on a finger-up and disarms it on every other action;
        // returning false still passes the event to the WebView. The tel: branch checks this flag,
        // so dialing needs a fresh tap.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                int eAction = event.getAction();
                if(eAction == MotionEvent.ACTION_UP){
                    javaScriptInterface.setCanJS(true);
                }else{
                    javaScriptInterface.setCanJS(false);
                }
                return false;
            }
        });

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
     * 验证链接
     * @param url
     * @return
     */
    private boolean validStatusCode(String url) {
        
        // Created lazily and reused by later calls.
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
        }
        
        try {
            // A blocking HEAD request on the calling thread.
            HttpHead httpHead = new HttpHead(url);
            HttpResponse httpResponse = mHttpClient.execute(httpHead);
            int statusCode2 = httpResponse.getStatusLine().getStatusCode();
            
            // Checks the first digit of the status as text: 404 gives "404" and false, 302 gives
            // true; any exception also gives false.
            String statusCode = String.valueOf(statusCode2);
            if( statusCode.startsWith("4") || statusCode.startsWith("5") ){
                Log.d(TAG, "err : 4 or 5");
                return false;
            }
            Log.d(TAG, "ok");
            return true;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() , e);
            return false;
        }
    }
    
    /**
     * 按钮界面初始化
     */
    private void btnInit() {

        // Without the inflated layout none of the native views exist, so nothing is set up.
        if (mRootView == null) {
            return;
        }
        
        // The native title bar and every native button are hidden; navigation goes through the HF
        // widgets bound in initControls.
        mRootView.findViewById(R.id.webbrowse_layout_title).setVisibility(View.GONE);
        
        // A non-empty title under 7 characters uses the first title view; longer, empty or null
        // titles use the second.
        if(!TextUtils.isEmpty(web_title) && web_title.length()<7){
            tvTitle = (TextView) mRootView.findViewById(R.id.webbrowse_tv_title);
        }else{
            tvTitle = (TextView) mRootView.findViewById(R.id.webbrowse_tv_title1);
        }
        tvTitle.setText(web_title);
        tvTitle.setVisibility(View.GONE);
        btnExit = mRootView.findViewById(R.id.back);
        btnExit.setVisibility(View.GONE);
        vGroupGuide = (ViewGroup) mRootView.findViewById(R.id.webbrowse_layout_bottom);
        btnUpdate = (Button) mRootView.findViewById(R.id.webbrowse_btn_update);
        btnUpdate.setVisibility(View.GONE);
        
        btnForward = (Button) mRootView.findViewById(R.id.webbrowse_btn_forward);
        btnForward.setVisibility(View.GONE);
        btn_Exit = (Button) mRootView.findViewById(R.id.webbrowse_btn_exit);
        btn_Exit.setVisibility(View.GONE);
        btnBack = (Button) mRootView.findViewById(R.id.webbrowse_btn_back);
        btnBack.setVisibility(View.GONE);
        btnForward.setBackgroundResource(R.drawable.btn_424b);
        btnForward.setVisibility(View.GONE);
    }
    
    @Override
    public void onDestroy() {
        // exitWebView runs from both finish and onDestroy; exceptions from stopLoading,
        // removeAllViews or destroy are ignored so the progress dialog is still cancelled.
        exitWebView();
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        Log.d(TAG, "finish");
        // Result is set only when isForResult is true.
        if(isForResult){
            setResult(Activity.RESULT_OK, new Intent());
        }
        exitWebView();
        super.finish();
    }
    
    private void exitWebView(){
        if (mWebView != null) {
            Log.d(TAG, "退出浏览器,清理缓存");
            try {
                mWebView.stopLoading();
                mWebView.removeAllViews();
                mWebView.destroy();
            } catch (Exception e) {
            }
        }
        
        CldProgress.cancelProgress();
    }
    
    /**
     * 定位到地图
     * @param x
     * @param y
     * @param name
     */
    public void locateToMap(long x, long y, String name){
        // Posting through the handler makes the map mode get created on the handler's thread
        // rather than the caller's.
        Message msg = Message.obtain();
        msg.what = MSG_ID_LOCATION_TO_MAP;
        msg.getData().putLong("x", x);
        msg.getData().putLong("y", y);
        msg.getData().putString("name", name);
        handler.sendMessage(msg);
    }
    
    @Override
    protected String getModeName() {
        return "L3.lay";
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget baseWidget) {
            int baseID = baseWidget.getId();
            switch (baseID) {
                case WIDGET_ID_BTN_LEFT:
                    // Both branches end with finish, so the left button always closes the mode;
                    // only the back or stop step before it differs.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        finish();
                    } else {
                        mWebView.stopLoading();
                        finish();
                    }
                    break;
                case WIDGET_ID_BTN_REFRESH:
                    // Cache and history are cleared before reloading, so back navigation is
                    // unavailable right after a refresh.
                    clearCache();
                    if (mWebView != null){
                        mWebView.reload();
                    }
                    break;

                case WIDGET_ID_BTN_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                    break;
                case WIDGET_ID_BTN_FORWARD:
                    if (mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                    break;
                case WIDGET_ID_BTN_CANCEL:
                    // Finishes only when the WebView exists.
                    if (mWebView != null){
                        mWebView.stopLoading();
                        finish();
                    }
                    break;
            }

        }

    }
    /**
     * Installed only when web_resultCode is not 102.
     */
    class Webviewclient extends WebViewClient {

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            Log.d(TAG, "oldScale : " + oldScale + ", newScale : " + newScale);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError() : " + description + ", code : " + errorCode);
            // Flags the failure for onPageFinished and blanks the view so the browser's error page
            // is not left showing.
            isError = true;
            try {
                view.stopLoading();
                view.clearView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            Log.d(TAG, "shouldOverrideUrlLoading() : " + url);
            // This app scheme is handled before redirect bookkeeping and is always consumed,
            // whether or not a package matching the tested name is installed.
            if(url.startsWith("weixin://")) { //如果是weixin://则启动微信
                if (isWeixinAvilible(HFModesManager.getContext())) { 
                    Intent intent = new Intent();     
                    intent.setAction(Intent.ACTION_VIEW);     
                    intent.setData(Uri.parse(url));     
                    startActivity(intent);  
                } else {
                    ToastDialog.showToast("您没安装微信客户端！");
                }
                return true;             
            }
            
            // A new URL before the previous page finished marks a redirect.
            if(!loadingFinished){
                redirect = true;
            }

            loadingFinished = false;
            if (url.startsWith("tel:")) {
                // Dials only if a finger-up armed the interface, then disarms it, so one tap
                // yields one call. substring(4) drops the prefix: "tel:12345" becomes "12345".
                synchronized (javaScriptInterface.getJSLock()) {
                    if(!javaScriptInterface.isCanJS()){
                        return true;
                    }
                }
                Log.d(TAG, "打电话: " + url);
                CldJavaScriptInterface.makePhoneCalls(getApplication(), url.substring(4));
                javaScriptInterface.setCanJS(false);
                return true;
            } else {
                // Links whose path before any query ends in map.html are consumed without loading,
                // e.g. both ".../map.html" and ".../map.html?id=1".
                int problemStart = url.indexOf("?");
                if (problemStart == -1) {
                    if (url.endsWith("map.html")) {
                        return true;
                    }
                } else if (url.substring(0, problemStart).endsWith("map.html")) {
                    return true;
                }
    
                // http and https links are loaded in this view after updating the bridge. A URL
                // containing webPayOrderComplete also stops loading and closes the mode, and one
                // containing webPayOrderSuccess sets the two static refresh flags.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    updateJsBridge(view, url);
                    view.loadUrl(url);
                    if(url.contains("webPayOrderComplete") && mWebView != null){
                        mWebView.stopLoading();
                        finish();
                    }
                    if(url.contains("webPayOrderSuccess") ) {
                        CldPndUpgradeUtil.mIsPay = true;
                        CldPndUpgradeUtil.mIsNeedRefresh = true;
                    }
                    return true;
                }
            }
            // Any other scheme is consumed with no action.
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished : "+url);
            super.onPageFinished(view, url);
            // Example: page A redirects to B before finishing; redirect is true when A finishes,
            // so the else branch only resets it, and B's finish is treated as the final load.
            if(!redirect){
                loadingFinished = true;
            }

            if(loadingFinished && !redirect){
                Log.d(TAG, "load end!!");
                javaScriptInterface.setCanJS(false);
                // A failed load increments errCount and blanks the view; the first good load after
                // failures resets the count and also stops and clears the view. isError is then
                // reset either way.
                if (isError) {
                    errCount++;
                    view.stopLoading();
                    view.clearView();
                } else if(errCount>0) {
                    errCount = 0;
                    view.stopLoading();
                    view.clearView();
                }
                isError = false;
                // Clearing history on the first final page makes canGoBack false on the start
                // page.
                if (isIndexPage) {
                    view.clearHistory();
                    isIndexPage = false;
                }
              // Title and guide bar follow history: for code 200 the root page shows one label and
              // deeper pages another, code 203 keeps the intent title, and the bottom guide layout
              // is shown once back navigation exists.
              if( !view.canGoBack() ){
                    //团购
                    if(web_resultCode == RESULT_CODE_RETEAMBUY){
                       tvTitle.setText("团购");
                    }
                    if(web_resultCode == RESULT_CODE_OTHER){
                        tvTitle.setText(web_title);
                    }
                }else{
                    //团购详情
                    if(web_resultCode == RESULT_CODE_RETEAMBUY){
                        tvTitle.setText("团购详情");
                    }
                    if(web_resultCode == RESULT_CODE_OTHER){
                        tvTitle.setText(web_title);
                    }
                    vGroupGuide.setVisibility(View.VISIBLE);
                }
              
              view.canGoBack();
              view.canGoForward();

              //加载完成时关闭进度对话框
              if (CldProgress.isShowProgress() && !mMode.isRemoving()) {
                  CldProgress.cancelProgress();
              } 
            }else{
                redirect = false;
            }
            //页面加载完成之后恢复加载图片
            view.getSettings().setBlockNetworkImage(false);
            view.invalidate();
         

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url,favicon);
            Log.d(TAG, "onPageStarted : "+url);
            // Also covers loads that never pass through shouldOverrideUrlLoading, such as the
            // initial loadUrl.
            updateJsBridge(view, url);
            loadingFinished =false;
            view.getSettings().setBlockNetworkImage(false);
            
            
            // Checks the start URL, not the page URL: empty or without any colon counts as an
            // error, and with a colon it is an error only when offline. Otherwise isError keeps
            // its previous value.
            if (TextUtils.isEmpty(indexURL)) {
                isError = true;
            } else {

                Pattern urlPattern = Pattern.compile("^.*:");
                Matcher matcher = urlPattern.matcher(indexURL);
                
                if(matcher.find()){
                    if(!CldPhoneNet.isNetConnected()){
                        isError = true;
                    }
                }else{
                    isError = true;
                }
            }
        }

    }

    private HFProgressWidget pProgress = null;

    /**
     * Ids passed to bindControl and switched on in HMIOnCtrlClickListener.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_REFRESH = 2;
    private final int WIDGET_ID_BTN_BACK = 3;
    private final int WIDGET_ID_BTN_FORWARD = 4;
    private final int WIDGET_ID_BTN_CANCEL = 5;
    private final static String TAG = "WebBrowse";

    private HFLabelWidget lblTitle;
    private Button btn_Exit;
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Log.d(TAG, "newProgress=" + newProgress);
        if (pProgress != null) {
            Log.d(TAG, "pProgress is not null");
            if (newProgress == 100) {
                pProgress.setVisible(false);
            } else {
                pProgress.setVisible(true);
                pProgress.setMaxProgress(100);
                pProgress.setProgress(newProgress);
            }
        }
        mWebView.requestFocus();
    }


    /**
     * Used when the upload dialog is cancelled; answers the pending chooser with null and drops
     * it.
     */
    private class ReOnCancelListener implements android.content.DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }

        }
    }

    protected String photoPath; // 选取图片的保存路径
    /**
     * Request codes let onActivityResult tell gallery pick, camera capture and crop results apart.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    private static final int REQUEST_CODE_IMAGE_CAPTURE = 2;
    private static final int REQUEST_PHOTO_CUT = 8;
    /**
     * Pending upload callback: set in openFileChooserCallBack and cleared after it receives a
     * value on cancel, on a non-OK result or in upImage.
     */
    private ValueCallback<Uri> mUploadMsg;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result answers the pending upload with null, whatever the request code.
        if(resultCode != Activity.RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            return;
        }
        switch (requestCode) {
        case REQUEST_CODE_PICK_IMAGE:
            
            // On the special models the picker returns a content URI and a 1024 by 1024 crop to
            // photoPath is started, which returns as REQUEST_PHOTO_CUT. Otherwise showOptions
            // already gave photoPath as the output, so that file is scaled and uploaded.
            if (CldPhotoHelper.isSpecModel()) {
                    Uri origUri = data.getData();
                    CldPhotoHelper.startCrop(getActivity(), origUri, Uri.fromFile(new File(photoPath)),
                            1024, 1024, REQUEST_PHOTO_CUT);
            } else {
                CldImageUtil.scaleImageFile(photoPath);
                upImage(photoPath);
            }
            break;
            // 相机拍照
        case REQUEST_CODE_IMAGE_CAPTURE:
            // The camera path is resolved from the saved capture intent plus the returned data.
            upImage(ImageUtil.retrievePath(getContext(), mSourceIntent, data));
            break;
        case REQUEST_PHOTO_CUT:
            CldImageUtil.scaleImageFile(photoPath);
            upImage(photoPath);
            break;
        default:
            break;
        }
    }
    
    /**
     * 上传到h5页面中
     * @param sourcePath
     */
    
    private void upImage(String sourcePath) {
        try {
            // Without a pending callback there is nobody to answer, so nothing is done.
            if (mUploadMsg == null) {
                return;
            }
            CldImageUtil.scaleImageFile(sourcePath);
            // An empty path answers null; a file path is sent as a file URI. Either way the
            // callback is then cleared so it is answered once.
            if (TextUtils.isEmpty(sourcePath)) {
                Log.w(TAG, "sourcePath empty or not exists.");
                mUploadMsg.onReceiveValue(null);
            } else {
                CldLog.i("clp", "up image path =" + sourcePath);
                Uri originalUri = Uri.fromFile(new File(sourcePath));
                mUploadMsg.onReceiveValue(originalUri);
            }
            mUploadMsg = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The callback is kept until a result, cancel or upImage answers it.
        mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * openFileChooser 回调方法，弹出选择相册或拍照的对话框
     */
    public void showOptions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setTitle("上传图片");
        builder.setItems(R.array.webview_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Item 0 of the options array picks from the gallery into photoPath; any other
                // index starts camera capture.
                if (which == 0) {
                    photoPath = CldFeedbackImageUtils.getPicPath(getContext());
                    // Without a usable picture path only the toast is shown and no picker starts.
                    if (TextUtils.isEmpty(photoPath)) {
                        Toast.makeText(getContext(), R.string.err_sdcard_not_use, Toast.LENGTH_SHORT).show();
                    } else {
                        if (CldPhotoHelper.isSpecModel()) {
                            CldPhotoHelper.startPhotoPick(getActivity(), REQUEST_CODE_PICK_IMAGE);
                        } else {
                            CldPhotoHelper.pickAndCropPhoto(getActivity(), Uri.fromFile(new File(photoPath)),
                                    1, REQUEST_CODE_PICK_IMAGE, 1024,
                                    1024, 1);
                        }

                    }
                } else {
                    mSourceIntent = ImageUtil.takeBigPicture();
                    // Started through the host activity with the capture request code; the intent
                    // is kept in mSourceIntent for path lookup.
                    getActivity().startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                }
            }

        });
        builder.show();
    }

    /**
     * 判断微信客户端 
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package and returns true at the first name containing the tested
        // substring, so names that merely contain it also match.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.contains("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 下载链接交给外部应用打开
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        
        @Override
        public void onDownloadStart(String url, String userAgent, 
                String contentDisposition, String mimetype, long contentLength) {
            // Hands the download URL to any app handling ACTION_VIEW; nothing happens once the
            // fragment has no activity.
            if (getActivity() != null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    } 
}
