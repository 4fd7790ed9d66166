/*
 * Hosts a WebView in an activity that takes its start address, loading text, title and a mode code
 * from the launching intent or from saved state; the mode code picks the page client, the bar
 * visibility and the back-key handling. Webviewclient tracks redirects, load errors and the
 * current address, and switches among the loading view, the error panel and the page. Page scripts
 * reach JavaScriptInterface to move a point onto the map screen or to dial numbers parsed from a
 * phone string. A shared canJS flag, set by touch events and checked under a lock, suppresses
 * repeated script actions. Finishing or destroying the activity stops loading and runs the cookie
 * clean-up in exitWebView.
 */
package com.belbetra.navicm.util.browse;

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
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.activity.CM_Mode_Map;
import com.belbetra.navicm.activity.CldModeB1;
import com.belbetra.navicm.appframe.CMActivity;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.util.RegexHelper;

import hmi.packages.HPSysEnv;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowseInfo  extends CMActivity {
	
	private static final String TAG = "WebBrowseInfo";
	/**
	 * Keys used both for the launching intent's extras and for the saved instance Bundle, so a
	 * recreated activity reads back the same four values it was started with.
	 */
	public static String OPEN_URL = "OPEN_URL";
	public static String PROGRESS_TEXT = "PROGRESS_TEXT";
	public static String WEB_TITLE = "WEB_TITLE";
	public static String WEB_RESULTCODE = "WEB_RESULTCODE";
	 /**
	  * Mode codes compared with web_resultCode: 100 swallows the back key, 200 and 201 hide the
	  * bottom bar and turn on the vertical scroll bar, 201 also hides the bar again after each
	  * load, and 102 runs without Webviewclient.
	  */
	 private static final int RESULT_CODE_RECHARGE = 100;
	 private static final int RESULT_CODE_RETEAMBUY = 200;
	 private static final int RESULT_CODE_RECOUPON = 201;
	 private static final int RESULT_CODE_RECOMMEND = 102;
	private HPSysEnv mSysEnv;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	private BtnOnClickListener btnListener;

	/**
	 * Used only when there is neither saved state nor an intent; an intent without the OPEN_URL
	 * extra replaces it with null.
	 */
	private String indexURL = "http://www.navi.example";
	private String currentUrl; //当前WebView访问的页面地址
	private String progress_text = "页面加载中,请稍候...";
	private String web_title = "示例浏览器";
	private int web_resultCode = 0;
	private View btnBack;
	private View btnForward;
	private View btnexit;
	private View vLoading;
	private View btnExit;
	private View btnUpdate;
	private WebView wv;
	private TextView tvTitle;
	private TextView tvErrorTitle;
	/**
	 * With redirect, this separates a final page load from an intermediate one.
	 * shouldOverrideUrlLoading sets redirect when a new address arrives before the previous load
	 * finished, and onPageFinished treats a load as complete only while redirect is clear.
	 */
	private boolean loadingFinished;
	private boolean redirect;
	private ViewGroup vGroupError; //加载异常时显示的界面
	private ViewGroup vGroupGuide; //web界面底部功能栏，包含返回，退出按钮
	private ProgressDialog pd;
	private DefaultHttpClient mHttpClient;
    /**
     * isError is set by onReceivedError and read when the load finishes; errType is 1 when no
     * network was found and 2 otherwise, matching the codes showError accepts.
     */
    private boolean isError;
    private int errCount;
    private int errType;
    private AlertDialog mSelectTelDlg;
    /**
     * Static, so the app-cache path is set only by the first instance created in the process.
     */
    private static boolean firstSetCachePath = true;
    
    /**
     * True until the first completed load after onCreate or onNewIntent; that load clears the
     * history so back navigation cannot go past the index page.
     */
    private boolean isIndexPage = true; //是否为套餐选择首页
    
    private Object mObjForLockJS = new Object();
    /**
     * Read and written from the touch listener, the URL override and the script bridge; the script
     * bridge toggles it under mObjForLockJS.
     */
    private boolean canJS = true; //默认为true,在打电话前设置为false以屏蔽重复调用JS
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Saved state takes priority over the intent; indexURL is restored, not currentUrl, so a
	    // recreated activity reopens the index page.
	    if(savedInstanceState != null){
	        indexURL = savedInstanceState.getString(OPEN_URL);
	        progress_text = savedInstanceState.getString(PROGRESS_TEXT);
	        web_title = savedInstanceState.getString(WEB_TITLE);
	        web_resultCode = savedInstanceState.getInt(WEB_RESULTCODE);
	    }else{
	        Intent intent = this.getIntent();
	        if(intent != null){
	        	indexURL = intent.getStringExtra(OPEN_URL);
	        	progress_text = intent.getStringExtra(PROGRESS_TEXT);
	        	web_title = intent.getStringExtra(WEB_TITLE);
	        	web_resultCode = intent.getIntExtra(WEB_RESULTCODE,0);
	        }

	    }
	    mSysEnv = ((NaviApplication) getApplication()).getSysEnv();
	    hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
	    
	    currentUrl = indexURL;
	    Log.d("WebBrowseInfo", "url: " + indexURL);
	    // The layout must be set before btnInit and webviewInit look up their views, and both run
	    // before loadUrl so the clients are in place for the first page.
	    setContentView(R.layout.webbrowse);
	    btnInit();
	    webviewInit();
	    wv.loadUrl(indexURL);

	    // In mode 102 no Webviewclient is installed, so onPageFinished never gets to dismiss the
	    // dialog; it is dismissed here instead.
	    if (web_resultCode == RESULT_CODE_RECOMMEND && pd != null) {
	    	pd.dismiss();
		}
	}

	private void webviewInit() {
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setLoadsImagesAutomatically(true);
		// 支持插件
		wv.getSettings().setPluginsEnabled(true);
		// 启用JavaScript
		wv.getSettings().setJavaScriptEnabled(true);
	    // Page scripts reach JavaScriptInterface through the global name "cmwebbrowsetojs".
	    wv.addJavascriptInterface(new JavaScriptInterface(this),"cmwebbrowsetojs");
		//进入页面隐藏滚动条
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		if(web_resultCode == RESULT_CODE_RETEAMBUY || web_resultCode == RESULT_CODE_RECOUPON){
			wv.setVerticalScrollBarEnabled(true);
		}
	    //使用默认的初始缩放比例
		wv.setInitialScale(0);

		// In mode 102 none of the loading, error, redirect or history handling in Webviewclient
		// runs.
		if (web_resultCode != RESULT_CODE_RECOMMEND) {
			wv.setWebViewClient(new Webviewclient());
			Log.d(TAG, "添加WebView Client监听");
		}

		wv.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
			
			// Each quota request is granted at twice the size asked for, e.g. 3 MB required gives
			// a 6 MB quota.
			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(requiredStorage * 2);
			}

			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
			
		});
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		android.webkit.WebSettings webSettings = wv.getSettings();
		
		webSettings.setDatabaseEnabled(true); //开启数据库存储
		String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath(); //设置数据库路径
		webSettings.setDatabasePath(dbPath);
		
		webSettings.setAppCacheEnabled(true); //开启Application H5 Caches功能
		if (firstSetCachePath) {
		    String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath(); //设置Application Caches缓存目录
		    webSettings.setAppCachePath(appCacheDir);
		    firstSetCachePath = false;
		}
		// 1024 * 1024 * 8 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024*1024*8); //设置缓存操作大小为8MB
		
		webSettings.setDomStorageEnabled(true); // 开启DOM存储
		
		//缓存中有数据时优先使用缓存，否则从网络获取
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webSettings.setAllowFileAccess(true);
		//设置编码
		webSettings.setDefaultTextEncodingName("UTF-8");
		//设置自适应屏幕，两者合用
		webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		
		// Returning true consumes every long press, so the WebView's own long-press handling does
		// not run.
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// canJS becomes true only when a finger lifts; down and move events clear it, so a script
		// action is accepted right after a completed tap. Returning false leaves the touch to the
		// WebView.
		wv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					canJS = true;
				} else {
					canJS = false;
				}
				return false;
			}
		});
	}

    /**
     * 显示错误提示界面
     *
     * @param type
     *            1 网络连接失败 2 网页加载错误
     */
    private void showError(int type) {
    	Log.d(TAG, "加载异常");
    	// Text size uses the smaller of the mode's two scale factors, e.g. factors 1.5 and 1.2
    	// give 20 * 1.2 = 24 for type 1. Any other type only switches visibility and keeps the
    	// previous text.
    	HFModeWidget mode = HFModesManager.getCurrentMode();
        if (1 == type) {
        	tvErrorTitle.setText("网络连接失败");
        	tvErrorTitle.setTextSize(20 *Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()) );
        } else if (2 == type) {
        	tvErrorTitle.setText("加载网页发生错误，请检查网络连接或网址是否正确");
        	tvErrorTitle.setTextSize(16 *Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()) );
        }
        vGroupError.setVisibility(View.VISIBLE);
        vLoading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }

    private void showWebView() {
        Log.d(TAG, "加载成功");
        vGroupError.setVisibility(View.GONE);
        vLoading.setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
    }

    /**
     * Performs the HEAD check off the main thread and hands the result to mHandler in a Bundle
     * under "validResponse", the key handleMessage reads.
     */
    public class CheckThread extends Thread {
        private String url;

        public CheckThread(String url) {
            this.url = url;
        }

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
     * A 4xx or 5xx status gives false, any other status (e.g. 200 or 302) gives true, and any
     * exception gives false. The client is created on first use and reused by later checks.
     */
    private boolean validStatusCode(String url) {
        boolean ifValid = false;
        if (mHttpClient == null)
            mHttpClient = new DefaultHttpClient();
        try {
            HttpHead httpGet = new HttpHead(url);
            HttpResponse response = mHttpClient.execute(httpGet);// 服务器返回了数据
            // response.getStatusLine().getStatusCode()获取服务器的返回码
            int code = response.getStatusLine().getStatusCode();
            String strCode = String.valueOf(code);
            if (strCode.startsWith("4") || strCode.startsWith("5")) {
                Log.d(TAG, "err : 4 or 5");
            } else {
                Log.d(TAG, "ok");
                ifValid = true;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return ifValid;
    }

    /**
     * Created as a field of the activity, so messages from CheckThread are handled on the thread
     * that built the activity, where the view changes are made.
     */
    private Handler mHandler = new Handler() {

        // A valid response shows the page; otherwise the error panel shows the "network connection
        // failed" message (type 1).
        public void handleMessage(android.os.Message msg) {
            Bundle data = msg.getData();
            boolean validResponse = data.getBoolean("validResponse");
            if (validResponse) {
                showWebView();
            } else{
                // 显示错误提示
                showError(1);
            }
            super.handleMessage(msg);
        }
    };


	private void btnInit() {
		btnListener = new BtnOnClickListener();
		tvTitle = (TextView) this.findViewById(R.id.webbrowse_tv_title);
		tvTitle.setText(web_title);
		// Both btnExit and btnexit end up calling finish through BtnOnClickListener.
		btnExit = findViewById(R.id.back);
		btnExit.setOnClickListener(btnListener);
		vGroupGuide = (ViewGroup) findViewById(R.id.webbrowse_layout_bottom);
		btnForward = findViewById(R.id.webbrowse_btn_forward);
		btnForward.setOnClickListener(btnListener);
		btnBack = findViewById(R.id.webbrowse_btn_back);
		btnBack.setOnClickListener(btnListener);
		btnexit = findViewById(R.id.webbrowse_btn_exit);
		btnexit.setOnClickListener(btnListener);
		btnUpdate = findViewById(R.id.webbrowse_btn_update);
		btnUpdate.setOnClickListener(btnListener);
		vLoading = findViewById(R.id.webbrowse_tv_loading);
		vLoading.setVisibility(View.VISIBLE);
        vGroupError = (ViewGroup) findViewById(R.id.webbrowse_layout_error);
        vGroupError.setVisibility(View.GONE);
        vGroupError.setOnClickListener(btnListener);
        tvErrorTitle = (TextView)findViewById(R.id.webbrowse_err_title);
        // In modes 200 and 201 the bottom bar starts hidden; onPageFinished shows it again for 200
        // only.
        if(web_resultCode == RESULT_CODE_RETEAMBUY || web_resultCode == RESULT_CODE_RECOUPON){
        	vGroupGuide.setVisibility(View.GONE);
        }
	}

	/**
	 * Only OPEN_URL is read from the new intent; the title, loading text and mode code stay as
	 * first launched. Setting isIndexPage makes the next completed load clear the history.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	    Log.d(TAG, "onNewIntent");
	    super.onNewIntent(intent);
	    if(intent != null){
	    	String newUrl = intent.getStringExtra(OPEN_URL);
	        if(newUrl != null){
	            Log.d(TAG, "newUrl: " + newUrl + "\nlastUrl: " + indexURL);
	            isIndexPage = true;
	            indexURL = newUrl;
	            wv.loadUrl(indexURL);
	        }
	    }
	}

	class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.back:
                WebBrowseInfo.this.finish();
                break;
            case R.id.webbrowse_layout_error:
            	// Tapping the error panel or the refresh button reloads the current page.
            	wv.reload();
                break;
            case R.id.webbrowse_btn_update:
                wv.reload();
                break;
            case R.id.webbrowse_btn_back:
                // Back and forward do nothing when there is no history in that direction.
                if (wv.canGoBack()) {
                    wv.goBack();
                }
                break;
            case R.id.webbrowse_btn_forward:
                if (wv.canGoForward()) {
                    wv.goForward();
                }
                break;
            case R.id.webbrowse_btn_exit:
            	WebBrowseInfo.this.finish();
                 break;
            default:
                break;
            }

		}
	}

	class Webviewclient extends WebViewClient {

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			Log.d(TAG, "oldScale : " + oldScale + ", newScale : " + newScale);
		}
		
		/**
		 * Only records the failure: the page is stopped and blanked, and the error panel is shown
		 * later by onPageFinished when it sees isError. errType reflects connectivity at the
		 * moment of failure.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			Log.d(TAG, "onReceivedError() : " + description + ", code : " + errorCode);
			isError = true;
				
		    try {
		        view.stopLoading();
		        view.clearView();
		    } catch (Exception e){
		        e.printStackTrace();
		    }
		    //加载失败，检查网络，是否无网络
		    if(!NaviAppUtil.isNetConnected()){
		        errType = 1;
		    }else{
		        errType = 2;
		    }
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Returns true for every address, so the WebView never navigates by itself: non-tel
		 * addresses are loaded again through loadUrl, and each call starts a new load by clearing
		 * loadingFinished.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading() : " + url);
			if (!loadingFinished) {
				redirect = true;
			}

			loadingFinished = false;
			
			// substring(4) strips the "tel:" prefix, e.g. "tel:010-1234567" gives "010-1234567".
			// The call is refused unless canJS was set by a finger lift, and canJS is cleared
			// after dialing so another tel: address is refused until the next tap.
			if (url.startsWith("tel:")) {
				synchronized (mObjForLockJS) {
					if (!canJS) {
						return true;
					}
				}
				Log.d(TAG, "打电话: "+ url);
				makePhoneCalls(url.substring(4));
				canJS = false;
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		/**
		 * Each start hides the page, shows the loading view and blocks network images until
		 * onPageFinished unblocks them. Resetting errCount here means the errCount > 0 branch in
		 * onPageFinished applies only when a finish follows an errored finish with no page start
		 * between them.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d(TAG, "onPageStarted : ");
			currentUrl = url;
			loadingFinished = false;
			errCount = 0;
			view.getSettings().setBlockNetworkImage(true);
			wv.setVisibility(View.GONE);
			vLoading.setVisibility(View.VISIBLE);
			vGroupError.setVisibility(View.GONE);
		}

		/**
		 * Trace: a direct load has no override during loading, so redirect stays false and the
		 * first finish completes. For a redirect, the override sets redirect, the next finish only
		 * clears it, and the finish after that completes.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished : ");
			super.onPageFinished(view, url);
			currentUrl = url;
			if (!redirect) {
				loadingFinished = true;
			}
			if (loadingFinished && !redirect) {
				Log.d(TAG, "load end!!");
				// Clearing canJS after each completed load makes a script action wait for a fresh
				// tap.
				canJS = false;
				if (isError) {
					errCount++;
					view.stopLoading();
					view.clearView();
					showError(errType);
				} else {
					if (errCount > 0) {
					    errCount = 0;
						view.stopLoading(); //返回后页面会显示加载失败,此时stopLoading
						view.clearView(); //设置空数据,使页面不显示加载失败
						showError(errType);
					} else {
						showWebView();
					}
				}
				// Cleared for each completed load, so an error affects only the load it happened
				// in.
				isError = false;
				if (isIndexPage) {
				    view.clearHistory(); //清除历史记录,避免多次点击首页同一个链接时重复加载回退栈
				    isIndexPage = false;
				}
				vGroupGuide.setVisibility(View.VISIBLE);
				if (web_resultCode == RESULT_CODE_RETEAMBUY) {
					tvTitle.setText("团购详情");
				}
				if (web_resultCode == RESULT_CODE_RECOUPON) {
					tvTitle.setText("优惠详情");
					vGroupGuide.setVisibility(View.GONE);
				}
				if(pd != null){
				    if(pd.isShowing()){
				        pd.dismiss();
				    }
				}
			} else {
				redirect = false;
			}
			// Images are unblocked on every finish, including intermediate redirect finishes.
			view.getSettings().setBlockNetworkImage(false);

			// The back and forward buttons each switch between two drawables depending on whether
			// history exists in that direction.
			if (view.canGoBack()) {
				btnBack.setBackgroundResource(R.drawable.btn_423);
			} else {
				btnBack.setBackgroundResource(R.drawable.btn_423b);
			}
			if (view.canGoForward()) {
				btnForward.setBackgroundResource(R.drawable.btn_424);
			} else {
				btnForward.setBackgroundResource(R.drawable.btn_424b);
			}
			
		}

		/**
		 * Every certificate error cancels the request, so such pages end in onPageFinished without
		 * being shown.
		 */
		@Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {   
	        handler.cancel();    
	    }

		}

	/**
	 * Runs the clean-up also when the activity is destroyed without finish being called; after a
	 * finish, exitWebView runs a second time here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		exitWebView();
	}
	
	/**
	 * Saves the index address and launch values, not currentUrl, so restoring returns to the first
	 * page.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
        outState.putString(OPEN_URL, indexURL);
        outState.putString(PROGRESS_TEXT, progress_text);
        outState.putString(WEB_TITLE, web_title);
        outState.putInt(WEB_RESULTCODE, web_resultCode);
	}
	
    @Override
    public void finish() {
        Log.d(TAG, "finish");
        exitWebView();
        // The result is RESULT_CANCELED however the page is closed.
        setResult(RESULT_CANCELED);
        super.finish();
    }
    
    private void exitWebView(){
        if(wv != null){
            Log.d(TAG, "退出浏览器,清理缓存");
            wv.stopLoading();
            CleanCacheWebView.clearCookie(wv); //清除Cookie
        }
        if(pd != null){
            pd.dismiss();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// In mode 100 the back key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && web_resultCode == RESULT_CODE_RECHARGE) {
			//充值页面屏蔽返回键
			return ret;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyDown KEYCODE_BACK");
			//不在首页且可回退时回退，否则finish
            if (currentUrl != null && indexURL != null && !currentUrl.equals(indexURL)) {
                if (wv != null && wv.canGoBack()) {
                    wv.goBack();
                    return ret;
                }
            } else {
                finish();
            }
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	/**
	 * doWebMapAction expects a JSON string with numeric "x" and "y", a title "t" and a "tel"
	 * string. A missing key raises JSONException and shows the error toast, so "tel" is required
	 * even for map actions.
	 */
	public class JavaScriptInterface implements JavascriptCallback {
		Context mContext;
		
		JavaScriptInterface(Context c) {
			mContext = c;
		}
		
		@Override
		public void doWebMapAction(String name, int actionType) {
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(mContext, "发生未知错误,请刷新后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			//防重复点击锁
	    	synchronized(mObjForLockJS) {	
	    		Log.d(TAG, "doWebMapAction: canJS : " + canJS);
	    		if (canJS) {
		    		canJS = false;
		    	} else {
					canJS = true;
		    		return;
		    	}
	    	}
	    	
	    	Log.d(TAG, "doWebMapAction: " + name + ", action :" + actionType );
	    	long x =-1,y=-1;
	    	String poiName = "";
	    	String phones = null;
	    	try {
				JSONObject jsonObject = new JSONObject(name);
				x = jsonObject.getLong("x");
				y = jsonObject.getLong("y");
				poiName = jsonObject.getString("t");
				int rightIdx = -1;
				// A leading bracket pair keeps only its content, e.g. "【Cafe】 Branch" becomes
				// "Cafe". If there is no closing bracket, the title is kept whole.
				if (poiName.startsWith("【")) {
					rightIdx = poiName.indexOf("】");
				} else if (poiName.startsWith("[")) {
					rightIdx = poiName.indexOf("]");
				}
				if (rightIdx != -1) {
					poiName = poiName.substring(1, rightIdx);
				}
				phones = jsonObject.getString("tel");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "发生未知错误,请刷新后重试", Toast.LENGTH_SHORT).show();
				return;
			}
	    	
	    	// Action 0 shows the point on the map, action 1 dials; any other value is parsed and
	    	// then ignored.
	    	switch(actionType) {
		    	case 0:
		    		locateToMap(x,y,poiName);
		    		break;
		    	case 1:
		    		makePhoneCalls(phones);
		    		break;
		    	default:
		    		break;
	    	}
		}
	}
	

    /**
     * Stores the point and name in a new mode, then brings the map activity forward;
     * FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing instance to the front instead of starting
     * another.
     */
    public void locateToMap(long x, long y, String name){
		WebBrowse.location2map = 2;
	    // 切换模式时设置当前模式
		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
		hmiGvp.position = -1;
		Intent ip = new Intent(this, CldModeB1.class);
		ip.putExtra("x", x);
		ip.putExtra("y", y);
		ip.putExtra("name", name);
		HFModesManager.createMode(ip);

		Log.d("locationg", x + ":" + y + ":" +name);
		Intent intent = new Intent(this,
				CM_Mode_Map.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
    } 
    
    /**
     * ACTION_DIAL opens the dialer with the number filled in, so the user still presses call. A
     * blank number shows a toast; a null number throws on trim and lands in the catch.
     */
    public void makeAPhoneCall(String number){
        try{
        	Log.d(TAG, "makeAPhoneCall: " + number);
            if (number.trim().length() == 0) {
                Toast.makeText(this, "电话号码是空的", Toast.LENGTH_SHORT).show();
            } else {
            	 Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+ number));
                 startActivity(myIntentDial);
            }
           
        } catch (Exception e) {      
            e.printStackTrace();
        }
    }
    
    /**
     * A null result from parsePhoneNumbers treats the whole string as one number. Zero parsed
     * numbers do nothing, one is dialed directly, and several are offered in a chooser dialog.
     */
    private void makePhoneCalls(String phone) {
    	if (!TextUtils.isEmpty(phone)) {
			String[] tels = RegexHelper.parsePhoneNumbers(phone);
			if (tels == null) {
				tels = new String[] { phone };
			}
			String regStr = null;
			//带区号的号码去掉"-"，之后不带区号的号码补上前面的区号
    		for (int i=0; i<tels.length; i++) {
    			int idx = tels[i].indexOf("-");
    			if (idx != -1) {
    				regStr = tels[i].substring(0, idx);
    			}
    			if (tels[i].contains("-")) {
    				tels[i] = tels[i].replaceAll("-", "");
    			} else if (regStr != null){
    				tels[i] = regStr + tels[i];
    			}
			}
			
			if (tels.length == 1) {
				makeAPhoneCall(tels[0]);
			} else if (tels.length > 1) {
				// A final alias so the dialog listener can index the same array the dialog lists.
				final String[] telList = tels;
				AlertDialog.Builder builder = new AlertDialog.Builder( this );
				mSelectTelDlg = builder.setCancelable(true)
					.setTitle("请选择要拨打的电话")
					.setItems(tels,new DialogInterface.OnClickListener() {
							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d(TAG, "which: " + which);
							makeAPhoneCall(telList[which]);
						}
					}).setOnCancelListener( new DialogInterface.OnCancelListener() {
				         public void onCancel( DialogInterface dialog )
				         {
				             Log.d(TAG, "dlg onCancel");
				         }
					} ).create();
				mSelectTelDlg.show();
			}
		} else {
			Toast.makeText(this, "没有电话", Toast.LENGTH_SHORT).show();
		}
    }
    
}
