/*
 * Shows a web page whose address, spinner text, title and page kind arrive as intent extras, and
 * lets page scripts drive the app through a JavaScript bridge. onCreate sets the layout, then
 * initData reads the extras, shows a progress dialog, binds the buttons, configures the WebView,
 * loads the page and arms a 20-second timeout on the main handler. The Webviewclient callbacks
 * share the flags loadingFinished, redirect, isError, errCount and errType, and onPageFinished
 * uses them to choose between the page and the error panel and to set titles and navigation
 * buttons. canJS, guarded by mObjForLockJS, is set by the touch listener and used up by the bridge
 * and by tel: links, so a page can fire one action per finger lift. Bridge calls that touch the UI
 * are passed through the handler.
 */
package com.belbetra.navicm.activity;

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
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.RegexHelper;
import com.belbetra.navicm.util.browse.CleanCacheWebView;
import com.belbetra.navicm.util.browse.JavascriptCallback;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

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
 * Browser screen with a title bar, a loading view, an error panel that reloads on tap, and a
 * bottom bar with back, forward, refresh and exit buttons.
 */
public class WebActivity extends Activity {
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webbrowse);
        initData();
    }
   
    /**
     * Returns true and does nothing else.
     */
    protected boolean onInit() {
        return true;
    }
    //定义必要参数的key
    public static String OPEN_URL     = "OPEN_URL";
    public static String PROGRESS_TEXT   = "PROGRESS_TEXT";
    public static String WEB_TITLE    = "WEB_TITLE";
    public static String WEB_RESULTCODE     = "WEB_RESULTCODE";
    /**
     * Set to 1 when the handler gets a locate message; it is static, so the value outlives this
     * activity, and nothing in this class resets it.
     */
    public static int location2map = 0;
    /** 充值resultCode */
    public static final int RESULT_CODE_RECHARGE = 100;
    /**我要团购resultCode */
    public static final int RESULT_CODE_RETEAMBUY = 200;
    /**我要拿优惠resultCode */
    public static final int RESULT_CODE_RECOUPON = 201;
    /**问卷调查resultCode */
    public static final int RESULT_CODE_QUESTIONNAIRE_SURVEY = 202;
    /**推荐设备码 */
    public static final int RESULT_CODE_RECOMMEND = 102;
    /**其他resultCode */
    public static final int RESULT_CODE_OTHER = 203;
    /**
     * Defaults apply only when getIntent returns null; otherwise initData overwrites them, and an
     * absent string extra becomes null.
     */
    private String           indexURL ="http://www.navi-portal.example";
    private String      progress_text = "页面加载中,请稍候...";
    private String          web_title = "网页浏览";
    /**
     * 0 matches none of the RESULT_CODE constants, so no page-kind title is applied and a
     * WebViewClient is still installed.
     */
    private int 	     web_resultCode = 0;
    
    /**
     * Kept so that a phone chooser still on screen is dismissed before a new one is built.
     */
    private AlertDialog            mSelectTelDlg;
    private static final String TAG = "WebBrowse";
    
    /**
     * Message code posted by the bridge's finish() so the activity is closed on the handler's
     * thread.
     */
    private static final int EXIT = 10116;
    /**
     * Created and shown by createProgress; dismissed on the first complete load, cancelled on
     * timeout, and dismissed by the back key or while finishing.
     */
    private ProgressDialog pd;
    /**
     * False from the start of a load until onPageFinished sees a load end that no redirect
     * interrupted.
     */
    private boolean loadingFinished;
    private WebView wv;
    private BtnOnClickListener btnListener;
    /**
     * True until the first load completes; that load then clears history so back cannot return to
     * the blank page before it. The progress dialog's back key sets it true again when the list is
     * at its first entry.
     */
    private boolean isIndexPage = true;
    /**
     * Static, so the app cache path is set only for the first WebActivity created in the process.
     */
    private static boolean firstSetCachePath = true;
    
    private TextView tvTitle;
    private View btnExit;
    private Button btnUpdate;
    private Button btnForward;
    private Button btn_Exit;
    private Button btnBack;
    
    /**
     * Bottom navigation bar; shown once the history has an earlier entry, hidden again by the back
     * key on the first page.
     */
    private ViewGroup vGroupGuide;
    
    private View vLoading;
    private ViewGroup vGroupError;

    /**
     * 1 means no network, 2 means a load error or a start address without a colon, 3 means
     * timeout; showError turns it into text.
     */
    private int errType;   //错误类型
    /**
     * 单双次的错误处理
     */
    
    private boolean isError;
    /**
     * Counts finished loads that had an error; onPageStarted resets it. A second onPageFinished
     * for the same failed load, with no onPageStarted between, still shows the error and then sets
     * the count back to 0.
     */
    private int errCount;
    
	private TextView tvErrorTitle;
    
    private HPSysEnv mSysEnv;
    private HMIModeUtils.HMIGlobalVars hmiGvp ;
    private boolean isForResult;
    /**
     * Created on first use in validStatusCode and reused for later checks.
     */
    private DefaultHttpClient mHttpClient;

	private HFLayerWidget layNone;
    
    /**
     * canJS is true only right after the finger lifts (ACTION_UP); any other touch action, a
     * handled tel: link, a completed load or a bridge action sets it false. The lock is needed
     * because bridge methods are called off the main thread.
     */
    private Object     mObjForLockJS = new Object();
    private boolean           canJS = true;
    
    @SuppressWarnings("deprecation")
	private void initData() {
        mSysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp() ; 
        Intent intent = getIntent();
        // With no intent the field defaults are kept.
        if(intent != null){
            indexURL = intent.getStringExtra(OPEN_URL);
            progress_text = intent.getStringExtra(PROGRESS_TEXT);
    		web_title = intent.getStringExtra(WEB_TITLE);
            web_resultCode = intent.getIntExtra(
    		        WEB_RESULTCODE, 0);
        }
        
        currentUrl = indexURL;
        // The spinner is shown before loading starts and stays until a load completes, the timeout
        // fires or the back key is pressed.
        createProgress(progress_text);
        btnInit();
        
        try{
            webviewInit();
            CldLog.i("load url: " + indexURL);
            wv.loadUrl(indexURL);
            // Clearing first keeps only one pending timeout; 20 * 1000 = 20000 ms after the load
            // starts the handler checks loadingFinished.
            handler.removeMessages(SHOW_LOADING_TIMEOUT);
            handler.sendEmptyMessageDelayed(SHOW_LOADING_TIMEOUT, 20 * 1000);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Recommend mode installs no WebViewClient, so onPageFinished never runs to dismiss the
        // spinner; it is dismissed at once and the timeout removed.
        if(web_resultCode==RESULT_CODE_RECOMMEND 
        		&& !isFinishing()){
         	 handler.removeMessages(SHOW_LOADING_TIMEOUT);
         	 pd.dismiss();        	 
         }
    }
    
    /**
     * 清理缓存
     */
    public void clearCache(){
        if(wv != null){
            wv.clearCache(true);
            wv.clearHistory();
        }
    }
    
    /**
     * Must run after setContentView, since the WebView comes from the layout.
     */
    private void webviewInit(){
        wv = (WebView) findViewById(R.id.wv);
        
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setPluginsEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        //屏蔽图片下载
        wv.getSettings().setBlockNetworkImage(true);
        
        // Page scripts reach the JavaScriptInterface methods through the global name
        // cmwebbrowsetojs.
        wv.addJavascriptInterface(new JavaScriptInterface(getApplication()), "cmwebbrowsetojs");
        
        //点击下载
        wv.setDownloadListener(new MyWebViewDownLoadListener());

        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        // Only the group-buy and coupon kinds turn on the vertical scroll bar explicitly.
        if(web_resultCode==RESULT_CODE_RETEAMBUY 
        		|| web_resultCode==RESULT_CODE_RECOUPON){//团购、优惠页面显示滚动条
        	wv.setVerticalScrollBarEnabled(true);
        }
        // 0 leaves the initial zoom to the WebView, which here works with the wide viewport and
        // overview mode set further down.
        wv.setInitialScale(0);
        // Without this client no tel: handling, error panel, title update or button update takes
        // place, which is why the timeout skips recommend mode.
        if(web_resultCode!=RESULT_CODE_RECOMMEND){//除推荐设备码以外均需监听跳转	
        	wv.setWebViewClient(new Webviewclient());
        	Log.d(TAG, "添加WebView Client监听");
        }
        //加载进度
        wv.setWebChromeClient(new WebChromeClient() {
        	public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Focus is requested on every progress step so page input fields can take key
                // events.
                wv.requestFocus();
            }
            public void onReachedMaxAppCacheSize(long spaceNeeded,
                    long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants double the requested space; for example 5 MB requested sets a 10 MB
                // quota.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                    long quota, long estimatedDatabaseSize,
                    long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants double the estimate; an estimated 2 MB database gets a 4 MB quota.
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissions.Callback callback) { // 由用户决定是否授予权限
                // The dialog cannot be cancelled, so the user must pick; the third invoke argument
                // false means the choice is not kept for later requests.
                new AlertDialog.Builder(WebActivity.this).setCancelable(false).setMessage(origin + " 请求获取您的位置")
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
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are fetched from the network each time rather than from the cache.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        WebSettings webSettings = wv.getSettings();
        webSettings.setDatabaseEnabled(true);
        // One app-private directory holds both the web database and the geolocation database.
        String dbPath = getApplication().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        webSettings.setBlockNetworkImage(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dbPath);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
          
        if(firstSetCachePath){
            
            String appCacheDir = getApplication().getDir("cache",
                    Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCacheDir);
            firstSetCachePath = false;
        }
        
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true); 
        webSettings.setLoadWithOverviewMode(true); 
        // Consuming long clicks keeps the WebView from starting text selection or a context menu.
        wv.setOnLongClickListener(new View.OnLongClickListener() {   
            public boolean onLongClick(View v) {
                return true;
            }
       });
       wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false still lets the WebView handle the touch; the listener only
                // records whether the finger has lifted.
                if (event.getAction() == MotionEvent.ACTION_UP) { 
                    canJS = true;
                }else {
                    canJS = false;
                }
                return false;
            }
       });
    }
    /**
     * Opens each download URL with whatever app handles ACTION_VIEW for it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener{
        @Override
        public void onDownloadStart(String url, String userAgent, 
                    String contentDisposition, String mimetype,
                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
                
       }

    }
    /**
     * Installed for every kind but recommend mode; its callbacks keep the load and error flags
     * that decide what the screen shows.
     */
    class Webviewclient extends WebViewClient{
    	
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            Log.d(TAG, "oldScale : " + oldScale + ", newScale : " + newScale);
        };     
    	
		/**
		 * Only records the error and its kind; the error panel is shown later by onPageFinished.
		 */
		public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl){
		    Log.d(TAG, "onReceivedError() : "+description + ", code : " + errorCode);
            isError = true;
            
            try{
                view.stopLoading();
                view.clearView();
            }catch(Exception e){
                e.printStackTrace();
            }
            
            // No network gives type 1; with a network the failure is reported as type 2.
            if(!NaviAppUtil.isNetConnected()){
                errType = 1;
            }else{
                errType = 2;
            }
            
            super.onReceivedError(view, errorCode, 
					 description, failingUrl);
		}
			
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading() : " + url);
            // A new URL asked for before the last load finished marks a redirect, so the pending
            // onPageFinished of the old load is ignored.
            if(!loadingFinished){
                redirect = true;
            }
            loadingFinished = false;
            
            if(url.startsWith("tel:")){
            	// A tel: link is ignored unless the finger has lifted since the last action, so a
            	// script cannot keep dialling without touches.
            	synchronized (mObjForLockJS) {
            		if (!canJS) {
            			return true;
            		}
            	}
            	Log.d(TAG, "打电话: " + url);
            	// The four-character prefix is removed, so "tel:010-1234567" passes "010-1234567"
            	// on.
            	makePhoneCalls(url.substring(4));
            	canJS = false;
                
            }else{
            	 if(!url.startsWith("http://") && !url.startsWith("https://")){//非http(s)开头的地址补上http://
            		 url = "http://"+url;
            	 }
            	 view.loadUrl(url);
            }

            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished : " + url);
            super.onPageFinished(view, url);
            currentUrl = url;
            if(!redirect){
                loadingFinished = true;
            }
            if(loadingFinished && !redirect){
                //HIDE LOADING IT HAS FINISHED
                Log.d(TAG, "load end!!");
                canJS = false;
                
                // An error during this load shows the error panel and counts it in errCount.
                if(isError){  //遇到错误了
                    errCount++;
                    view.stopLoading();
                    view.clearView();
                    showError(errType);  //显示错误信息
                }else{  //没遇到错误
                    
                    if(errCount > 0){  //遇到过错误
                        errCount = 0;
                        view.stopLoading();
                        view.clearView();
                        showError(errType);  //显示错误信息
                    }else{
                        showWebView();  //显示网页
                    }
                }
                isError = false;
                // Clearing history on the first finished load keeps the back button from returning
                // to an empty start entry.
                if(isIndexPage){//让首页不能回退，否则会退到一个空白首页
                    view.clearHistory();
                    isIndexPage = false;
                }
                
	                // Without history the list-level title is shown; with history a detail title
	                // is shown and the bottom bar appears. The other kind uses the title from the
	                // intent in both cases.
	                if(!view.canGoBack()){
	                	if(web_resultCode==RESULT_CODE_RETEAMBUY){
	                		tvTitle.setText("团购");
	                	}	                		   		   
	                	if(web_resultCode==RESULT_CODE_RECOUPON ){	                	
	                		tvTitle.setText("优惠");
	                	}
	                	if(web_resultCode==RESULT_CODE_QUESTIONNAIRE_SURVEY){
	                		tvTitle.setText("问卷调查");
	                	}
	                	if(web_resultCode==RESULT_CODE_OTHER){
	                		tvTitle.setText(web_title);
	                	}
	                    
	                }else{
	                	if(web_resultCode==RESULT_CODE_RETEAMBUY){
	                		tvTitle.setText("团购详情");
	                	}
	                		   		   
	                	if(web_resultCode==RESULT_CODE_RECOUPON ){
	                		
	                		tvTitle.setText("优惠详情");
	                	}
	                	if(web_resultCode==RESULT_CODE_QUESTIONNAIRE_SURVEY){
	                		tvTitle.setText("问卷调查");
	                	}
	                	if(web_resultCode==RESULT_CODE_OTHER){
	                	    tvTitle.setText(web_title);
	                	}
	                    vGroupGuide.setVisibility(View.VISIBLE);
	                }
                
                // A button with nowhere to go gets the grey drawable and loses its listener, so
                // tapping it does nothing.
                if(view.canGoBack()){
                    btnBack.setBackgroundResource(R.drawable.web_back);
                    btnBack.setOnClickListener(btnListener);
                }else{
                    btnBack.setBackgroundResource(R.drawable.btn_423b);
                    btnBack.setOnClickListener(null);
                }
                
                if(view.canGoForward()){
                    btnForward.setBackgroundResource(R.drawable.web_forward);
                    btnForward.setOnClickListener(btnListener);
                }else{
                    btnForward.setBackgroundResource(R.drawable.btn_424b);
                    btnForward.setOnClickListener(null);
                }
                
    			// The spinner is dismissed only once the activity is not finishing.
    			if(pd != null && pd.isShowing()){
    			    if(!isFinishing()){
    			        pd.dismiss();
    			    }
                }
            }else{
                redirect = false;
            }
            //加载完成后恢复图片加载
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
            
            if(TextUtils.isEmpty(indexURL)){
            	wv.setVisibility(View.GONE);
                isError = true;
                errType = 2;
            }else{
                //检查URL格式
                Pattern p = Pattern.compile("^.*:");
                Matcher m = p.matcher(indexURL);
                if(!m.find()){
                	wv.setVisibility(View.GONE);
                    isError = true;
                    errType = 2;
                }else{
                    if(!NaviAppUtil.isNetConnected()){
                    	wv.setVisibility(View.GONE);
                        isError = true;
                        errType = 1;
                    }
                }
                
            }
            
            // After the first page, the WebView stays hidden during each load until onPageFinished
            // calls showWebView; the first page stays visible while it loads.
            if(!isIndexPage){
            	if(wv.getVisibility() == View.VISIBLE){
                    wv.setVisibility(View.GONE);
            	}
                
            }else{
            	wv.setVisibility(View.VISIBLE);
            }
        }
        
        
        /**
         * A certificate error always cancels the load.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
            handler.cancel();// 证书无效时不继续加载
        }  
        
    }
    
    /**
     * Types 1 to 3 set the message; any other value keeps the previous text. Size is the base
     * times the smaller mode scale factor; base 20 with factors 1.5 and 1.2 gives 24.
     */
    private void showError(int type){
        //显示错误
        
        Log.d(TAG, "加载异常");
        
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if(1 == type){
        	tvErrorTitle.setText("网络连接失败");
        	 tvErrorTitle.setTextSize(20f * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
        }else if(2 == type){
        	tvErrorTitle.setText("加载网页发生错误，请检查网络连接或网址是否正确");
        	 tvErrorTitle.setTextSize(16f * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
        }else if(3 == type){
        	tvErrorTitle.setText("加载网页超时");
        	 tvErrorTitle.setTextSize(20f * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
        }
        
        vGroupError.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);
        // Hiding the WebView keeps the error panel from being covered.
        wv.setVisibility(View.GONE);
    }
    
    private String currentUrl;
    
    private boolean redirect;

	/**
	 * Handles the back key on the progress dialog, which cannot be cancelled otherwise. Index -1
	 * or 0 in the history means the first page, so the list title is restored, the bar hidden and
	 * isIndexPage set. Later entries get the detail title and the bar. The dialog is then
	 * dismissed, loading stopped and the key consumed.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
	        
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                
                if (pd != null && pd.isShowing()) {
                    Log.d(TAG, "stopLoading!!");
          
                        WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
                        //取到当前页面的序列号  
                        int currentIndex = mWebBackForwardList.getCurrentIndex();
                        Log.d(TAG, "currentIndex : "+ currentIndex);
                        if(-1 != currentIndex && 0 != currentIndex){
                			if(web_resultCode==RESULT_CODE_RETEAMBUY){
                        		tvTitle.setText("第三方团购网站");
                        	}
                			if(web_resultCode==RESULT_CODE_RECOUPON ){
                        		tvTitle.setText("优惠详情");
                        	}
                			if(web_resultCode==RESULT_CODE_QUESTIONNAIRE_SURVEY){
                        		tvTitle.setText("问卷调查");
                        	}
                        	if(web_resultCode==RESULT_CODE_OTHER){
                        		tvTitle.setText(web_title);
                        	}
                              vGroupGuide.setVisibility(View.VISIBLE);
                        }else{//此时为初始显示页面
                        	isIndexPage = true;
                        	if(web_resultCode==RESULT_CODE_RETEAMBUY){
                        		tvTitle.setText("团购");
                        		vGroupGuide.setVisibility(View.GONE);
                        	}
                        	if(web_resultCode==RESULT_CODE_RECOUPON){
                        		tvTitle.setText("优惠");
                        		vGroupGuide.setVisibility(View.GONE);
                        	}
                        	if(web_resultCode==RESULT_CODE_QUESTIONNAIRE_SURVEY){
                        		tvTitle.setText("问卷调查");
                        		vGroupGuide.setVisibility(View.GONE);
                        	}
                        	if(web_resultCode==RESULT_CODE_OTHER){
                        		 tvTitle.setText(web_title);
                        	}
                                             	 
                        }
                        if(!WebActivity.this.isFinishing()){
                            pd.dismiss();
                        }
                        wv.stopLoading();
                    
                    return true;
    			}
                
            }
            // Other keys, and a back key while the dialog is hidden, go on to the default
            // handling.
            return false;
        }
	};
	
	/**
	 * Created while the activity is built, so its messages run on the main thread; the bridge and
	 * the timeout use it for UI work.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            // Fires 20 s after a load or a retry is armed; if no load has finished it drops the
            // spinner and shows timeout error 3.
            case SHOW_LOADING_TIMEOUT:
                // Recommend mode sets no web view client, so loadingFinished never turns true.
                if(!loadingFinished && web_resultCode!=RESULT_CODE_RECOMMEND){
                	if(pd.isShowing()){
                		pd.cancel();
                	}
                    showError(3);
                }
                break;
            case EXIT:
                finish();
                break;
            // Locate request from locateToMap: sets the static action id and clears
            // hmiGvp.position, then opens the map mode with the x, y and name extras.
            case 0:  //定位
                long x = msg.getData().getLong("x");
                long y = msg.getData().getLong("y");
                String name = msg.getData().getString("name");
                location2map = 1;
                HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36 ;
                hmiGvp.position = -1;
                Intent intent = new Intent(WebActivity.this, CldModeB1.class);
                intent.putExtra("x", x);
                intent.putExtra("y", y);
                intent.putExtra("name", name);
                HFModesManager.createMode(intent);
                Log.d("locationg", x + ":" + y + ":" + name);
                break;
            }
        }
    };
    
    /**
     * Counterpart of showError: only the WebView stays visible.
     */
    private void showWebView(){
        Log.d(TAG, "加载成功");
        
        vGroupError.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
    }
	
	private final static int     SHOW_LOADING_TIMEOUT = 10115;
    
    /**
     * Sends a blocking HEAD request, so it must run off the main thread as CheckThread does. A
     * status starting with 4 or 5 (404, 503) gives false and others (200, 302) give true; an
     * exception also leaves false.
     */
    private boolean validStatusCode(String url){

        boolean ifValid = false;
        if(mHttpClient == null){
            mHttpClient = new DefaultHttpClient();
        }

        try{
            HttpHead httpGet = new HttpHead(url);
            HttpResponse response = mHttpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();

            String str = String.valueOf(statusCode);
            
            if(str.startsWith("4") || str.startsWith("5")){
                ifValid = false;
                Log.d(TAG, "err : 4 or 5");
            }else{
                ifValid = true;
                Log.d(TAG, "ok");
            }
        }catch(Exception e){
            Log.d(TAG, e.getMessage(), e);
        }
        
        return ifValid;
    }
    
    /**
     * Receives the CheckThread result on the main thread: a valid response shows the page,
     * otherwise error type 1.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		boolean validResponse = msg.getData().getBoolean("validResponse");
    		
    		if(validResponse){
    			showWebView();
    		}else{
            	showError(1);
    		}
    	}
    };
    
    /**
     * Runs validStatusCode for one URL on its own thread and sends the result to mHandler in a
     * Bundle.
     */
    public class CheckThread extends Thread {
    	private String url;
    	
    	public CheckThread(String url){
    		this.url = url;
    	}
    	@Override
    	public void run() {
    		Log.d(TAG, "begin http head test!!");
    		boolean ifValid = validStatusCode(url);
    		Log.d(TAG, "end http head test!!");
    		
    		Message msg = new Message();
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("validResponse", ifValid);
    		msg.setData(bundle);
    		mHandler.sendMessage(msg);
    	}
    }
    
    /**
     * Binds every button to the one shared listener and sets the starting state: loading view
     * shown, error panel hidden, both arrow buttons grey.
     */
    private void btnInit(){
        btnListener = new BtnOnClickListener();
        
        // Titles of one to six characters use the first title view; longer, empty or null titles
        // use the second, so a 4-character title goes in webbrowse_tv_title.
        if(!TextUtils.isEmpty(web_title) && web_title.length() < 7){
            tvTitle = (TextView) findViewById(R.id.webbrowse_tv_title);
        }else{
            tvTitle = (TextView) findViewById(R.id.webbrowse_tv_title1);
        }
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
        
        btnForward.setBackgroundResource(R.drawable.btn_424b);
        btnBack.setBackgroundResource(R.drawable.btn_423b);
        
        //loading view
        vLoading = findViewById(R.id.webbrowse_tv_loading);
        vLoading.setVisibility(View.VISIBLE);
        
        vGroupError = (ViewGroup) findViewById(R.id.webbrowse_layout_error);
        vGroupError.setVisibility(View.GONE);
        // Tapping the error panel retries, handled in BtnOnClickListener.
        vGroupError.setOnClickListener(btnListener);
        tvErrorTitle = (TextView) findViewById(R.id.webbrowse_err_title);
        
    }
    
    /**
     * One listener dispatches every button by view id.
     */
    class BtnOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back:
                        // Both branches end by finishing the activity.
                        if(wv.canGoBack()){
                            wv.goBack();
                            finish();
                            
                        }else{
                            wv.stopLoading();
                            finish();
                        }
                
            	 break;
            case R.id.webbrowse_layout_error:
            	// Fast repeated taps are filtered; otherwise the 20 s timeout is re-armed, the
            	// cache cleared and the page reloaded.
            	if (!CldBitmapsHelper.isFastDoubleClick()) {
            		handler.removeMessages(SHOW_LOADING_TIMEOUT);
                    handler.sendEmptyMessageDelayed(SHOW_LOADING_TIMEOUT, 20 * 1000);
            	 clearCache();
            	 if(wv != null){
                 	wv.reload();
                 }
            	}
            	break;
            case R.id.webbrowse_btn_update:
            	if (!CldBitmapsHelper.isFastDoubleClick()) {
            		handler.removeMessages(SHOW_LOADING_TIMEOUT);
                    handler.sendEmptyMessageDelayed(SHOW_LOADING_TIMEOUT, 20 * 1000);
                    clearCache();
                    if(wv != null){
                    	wv.reload();
                    }
            	}
                break;
            // Unlike the top-left back button, this one only moves back in history and keeps the
            // screen open.
            case R.id.webbrowse_btn_back:
                if(wv.canGoBack()){
                    wv.goBack();
                }
                break;
            case R.id.webbrowse_btn_forward:
                if(wv.canGoForward()){
                    wv.goForward();
                }
                break;
            case R.id.webbrowse_btn_exit:
                if(wv != null){
                    wv.stopLoading();
                    finish();
                }
                break;

            default:
                break;
            }
        }   
    }

    
    /**
     * The dialog cannot be cancelled by touch; the back key reaches onKeyListener instead.
     */
    private void createProgress(String text){
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setOnKeyListener(onKeyListener);
        pd.setMessage(text);
        pd.show();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        exitWebView();
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish");
        if(isForResult){
        	Intent intent = new Intent();
        	setResult(RESULT_OK, intent);
        }
        exitWebView();
        super.finish();
    }
    /**
     * Called from both finish and onDestroy: stops loading and clears cookies through
     * CleanCacheWebView. The spinner is dismissed only while the activity is finishing.
     */
    private void exitWebView(){
        if(wv != null){
            Log.d(TAG, "退出浏览器,清理缓存");
            //停止加载并清除cookie
            wv.stopLoading();
            CleanCacheWebView.clearCookie(wv);
        }
        if(pd != null){
            if(isFinishing()){
                pd.dismiss();
            }
        }
    }
    /**
     * Bridge object exposed to page scripts; its methods run on a WebView thread, so map moves,
     * sharing and closing are passed to the main handler.
     */
    public class JavaScriptInterface implements JavascriptCallback {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        
        /**
         * URL-decodes the JSON, drops a leading BOM, passes the canJS gate and then acts on
         * actionType: 0 locates a point on the map, 1 dials a phone, 2 opens sharing. A missing
         * key or bad number throws and is shown in a toast.
         */
        public void doWebMapAction(String json, int actionType) {
            if(TextUtils.isEmpty(json)){
                Toast.makeText(mContext, "参数错误", Toast.LENGTH_SHORT).show();
            }else{
                try {
                    json = URLDecoder.decode(json, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                if(json.startsWith("\uFEFF")){//去掉开头的BOM
                    json = json.substring(1);
                }
               
                // If canJS is false, this call is ignored and canJS is set true; if true, the
                // action runs and canJS turns false. Two calls with no touch between: the first
                // runs, the second is dropped, a third would run.
                synchronized (mObjForLockJS) {
                    Log.d(TAG, "doWebMapAction: canJS : " +  canJS);
                    if(!canJS){
                        canJS = true;
                        return ;
                    }else{
                        canJS = false;
                    }
                }
               
                CldLog.d("doWebMapAction: " + json + ", action :" + actionType);
                
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    switch (actionType) {
                    case 0:
                        String poix  = jsonObject.getString("x");
                        String poiy  = jsonObject.getString("y");
                        String name = jsonObject.getString("t");
                        // A leading bracket pair is unwrapped, so "【Shop】 branch" becomes "Shop"
                        // and "[Cafe]x" becomes "Cafe"; names without a closing bracket stay
                        // whole.
                        int rightIdx = -1;
                        if(name.startsWith("【")){
                            rightIdx = name.indexOf("】");
                        }else if(name.startsWith("[")){
                            rightIdx = name.indexOf("]");
                        }
                        if(rightIdx != -1){
                            name = name.substring(1, rightIdx);
                        }
                        // x and y arrive as strings and must parse as long, or the toast shows the
                        // error.
                        locateToMap(Long.parseLong(poix), Long.parseLong(poiy), name);
                        break;
                    case 1:
                        String phones = jsonObject.getString("tel");
                        makePhoneCalls(phones);
                        break;
                    case 2:
                        final String content = jsonObject.getString("content");
                        final String url = jsonObject.getString("url");
                    	
                    	// The share UI is built on the main thread through the handler.
                    	handler.post(new Runnable() {
							@Override
							public void run() {
								new CldUMengShare(WebActivity.this, content, url);
							}
						});
                    	break;
                    default:
                        break;
                    }
                }catch (Exception e) {
                    Toast.makeText(mContext, "错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                
            }
        }
        /**
         * Posts EXIT so finish() runs on the main thread; it returns 0 at once.
         */
        public int finish() {
          handler.sendEmptyMessage(EXIT);
            return 0;
        }
        /**
         * Returns JSON with errCode (0, or -1 when a map centre coordinate is negative), the map
         * centre x and y, a fixed accuracy string "50", and longitude and latitude.
         */
        public String getLocation() {
            int errCode = 0;
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            mSysEnv.getMapView().getCenter(0,wPoint);
            if( wPoint.getX() < 0 || wPoint.getY() < 0 ){
                errCode = -1;
            }
            
            double longitude = 0;
            double latitude = 0;
            int accuracy = 50;
            
                // The locator's position wins; when it returns null, the map centre is divided by
                // 3600000, so an x of 419760000 gives 116.6.
                double[] pos = CldLocator.getLocationPos(); //调用底层经纬度
                if(pos != null){
                    longitude = pos[0];
                    latitude = pos[1];
                }else{
                    longitude = wPoint.getX()/3600000.0;
                    latitude = wPoint.getY()/3600000.0;
                }
            
            JSONObject jsonObject = new JSONObject();
            try {
              //errCode = 0: ok ,else!0 error
                jsonObject.put("errCode", errCode);
                jsonObject.put("x", wPoint.getX());
                jsonObject.put("y", wPoint.getY());
                jsonObject.put("accuracy", String.valueOf(accuracy));
                jsonObject.put("longitude", longitude);
                jsonObject.put("latitude", latitude);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }
    /**
     * 定位到地图
     */
	public void locateToMap(long x, long y, String name){
        Message message = Message.obtain();
        message.what = 0;
        message.getData().putLong("x", x);
        message.getData().putLong("y", y);
        message.getData().putString("name", name);
        handler.sendMessage(message);
    }
	/**
	 * 拨打电话
	 * @param phoneNumber
	 */
	public void makeAPhoneCall(String phoneNumber){
        try {
            Log.d(TAG, "makeAPhoneCall: "+ phoneNumber);
            if(phoneNumber.trim().length() == 0){
                Toast.makeText(this, "电话号码是空的", Toast.LENGTH_SHORT).show();
            }else{
                Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
                startActivity(myIntentDial); 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
   }
    
	/**
	 * Splits the text with RegexHelper, using the whole text as one number when it returns null.
	 * One number is dialled directly, several open a chooser, and empty input only shows a toast.
	 */
	private void makePhoneCalls(String phoneStr){
	    if(!TextUtils.isEmpty(phoneStr)){
	        String[] phones = RegexHelper.parsePhoneNumbers(phoneStr);
	        
	        if(phones == null){
	            phones = new String[1];
	            phones[0] = phoneStr;
	        }
	        String regionStr = null;
	        
            //区号-号码：去掉"-"，无区号的号码补上前面出现的区号
            for(int i =0; i<phones.length; i++){
                int regionIndex = phones[i].indexOf("-");
                if(regionIndex != -1){
                    regionStr = phones[i].substring(0, regionIndex);
                }
                if(phones[i].contains("-")){
                    phones[i] = phones[i].replaceAll("-", "");
                }else{
                    if(regionStr != null){
                        phones[i] = regionStr + phones[i];
                    }
                }
            }
		if(phones.length == 1){
			makeAPhoneCall(phones[0]);
		}else if(phones.length > 1){
			
		    // A final copy lets the click listener pick the chosen number by index.
		    final String[] tels = phones;
		    // Only one chooser is shown at a time; an older one still showing is dismissed first.
		    if (mSelectTelDlg != null && mSelectTelDlg.isShowing()) {
		        mSelectTelDlg.dismiss();
		    }
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mSelectTelDlg  = builder.setCancelable(true)
			        .setTitle("请选择要拨打的电话")
                    .setItems(phones, new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					Log.d(TAG, "which: "+ which);
        					makeAPhoneCall(tels[which]);
        				}
        			})
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.d(TAG, "dlg onCancel");
                        }
                    }).create();
		    
            mSelectTelDlg.show();
		}
	    }else{
	        Toast.makeText(this, "没有电话", Toast.LENGTH_SHORT).show();
	    }
    }
}
