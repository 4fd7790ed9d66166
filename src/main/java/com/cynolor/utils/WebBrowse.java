/*
 * Hosts a full-screen WebView activity that opens a URL taken from the launching intent or from
 * saved state. It shows a spinner dialog while pages load and lets page scripts jump to a map
 * location or dial phone numbers. The result code extra selects the mode: title text, whether the
 * bottom navigation bar shows, whether back is swallowed, whether the custom WebViewClient is
 * installed, and whether links open a separate WebBrowseInfo activity. The client callbacks share
 * the loadingFinished, redirect and firstLoading flags to tell redirects from completed loads. The
 * touch listener and the JS bridge share canJS, locked by mObjForLockJS, to gate script actions.
 * Both finish and onDestroy run exitWebView, which nulls wv and pd so the second run does nothing.
 */
package com.cynolor.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.ZoomButtonsController;

import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.ParentActivity;
import cld.navi.mainframe.R;

import com.belbetra.cm.util.RegexHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowse extends CMActivity{
	
	/**
	 * Keys for the extras read in onCreate and onNewIntent and for the Bundle entries written in
	 * onSaveInstanceState; shouldOverrideUrlLoading repeats the same strings as literals when it
	 * launches WebBrowseInfo.
	 */
	public static String OPEN_URL = "OPEN_URL";
	public static String PROGRESS_TEXT = "PROGRESS_TEXT";
	public static String WEB_TITLE = "WEB_TITLE";
	public static String WEB_RESULTCODE = "WEB_RESULTCODE";
	
	/**
	 * Replaced in onCreate by the intent extra or the saved state, so it becomes null when the
	 * launching intent has no OPEN_URL extra.
	 */
	private String indexURL = "http://www.navi-portal.example"; // 主页
	/**
	 * Last URL reported by onPageStarted or onPageFinished; the back key and isIndexHostPage
	 * compare it against indexURL.
	 */
	private String currentUrl;
	private ProgressDialog pd;
	private WebView wv;
	private String progress_text = "页面加载中,请稍候...";
	private String web_title = "示例地图";
	/**
	 * Mode selector matched against the RESULT_CODE_* constants; a missing extra gives 0, which
	 * matches none of them.
	 */
	private int web_resultCode = 0;
	/**
	 * Incremented after every finished page; once it passes 1, onPageStarted swaps the initial
	 * progress message for the webview_text string resource.
	 */
	private int progress_text_count = 1;
	private Button btnRet; // 返回按钮
	private Button btnRefresh; // 刷新按钮
	private Button btnForward; // 前进按钮
	private Button btnBack; // 后退按钮
	private Button btnExit; // 退出按钮
	private TextView tvTitle;
	private ViewGroup vGroupGuide; // 前进后退框
	/**
	 * While true, the next completed load clears the history, so back cannot go past the home
	 * page; the exit button, the dialog back key and onNewIntent set it again.
	 */
	private boolean isIndexPage = true; // 是否为首页,是三方团购网站使用的
	private Object mObjForLockJS = new Object(); // 用于锁住JS方法,以至于JS方法是同步的
	/**
	 * One-shot gate for script-triggered actions: the touch listener sets it true only on
	 * finger-up, and a consumed action or a finished page sets it false, so a script call has to
	 * follow a real tap.
	 */
	private boolean canJS = true;
	private boolean loadingFinished;
	/**
	 * Set when shouldOverrideUrlLoading fires before the current load finished; the next
	 * onPageFinished then skips the end-of-load work and only clears it.
	 */
	private boolean redirect;
	private boolean firstLoading = true; // 判定是url重定向还是Link指定
	/**
	 * Set when WebBrowseInfo is started with request code 0 and cleared in onActivityResult; while
	 * it is set, link taps load nothing.
	 */
	private boolean infoRunning = false; // WebBrowseInfo是否在运行中
	private AlertDialog mSelectTelDlg; // 选择用那个号码来打电话的对话框
	/**
	 * Static, so it outlives recreation: the app cache path is set only by the first instance in
	 * the process.
	 */
	private static boolean firstSetCachePath = true; // webview 缓存根路径是否第一次设置
	//=============
	private static final int RESULT_CODE_RECHARGE = 100; // 网站充值
    private static final int RESULT_CODE_RETEAMBUY= 200; // 团购
    private static final int RESULT_CODE_RECOUPON = 201; // 优惠
    private static final int RESULT_CODE_RECOMMEND= 102; // 积分推荐
    private static final int RESULT_CODE_KMONEY2KBEAN= 103; // 积分兑换
    private static final int RESULT_CODE_GETVIP= 104; // 领取VIP
    private static final int RESULT_CODE_VIPINFO= 105; // VIP信息
	
	
	/**
	 * Lets the back key close the non-cancelable progress dialog. If the dialog is showing, it
	 * restores the title and bar for the current history position, then dismisses the dialog,
	 * stops the load and consumes the key.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener()
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean flag = false;
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (pd != null && pd.isShowing())
				{
					Log.e("WebBrowse","stopLoading!!");
					WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
                    int currentIndex = mWebBackForwardList.getCurrentIndex();
                    Log.e("WebBrowse","currentIndex : " + currentIndex);
                    // A history index above 0 means earlier pages exist, so the third-party bar is
                    // shown; index 0 or -1 counts as the home page, and isIndexPage is reset so
                    // the next finished load clears history.
                    if(-1 != currentIndex && currentIndex != 0){
                        if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                            tvTitle.setText("第三方团购网站");
                            vGroupGuide.setVisibility(View.VISIBLE);
                            btnRet.setVisibility(View.GONE);
                        }
                        if (web_resultCode == RESULT_CODE_RECOUPON) {
                            tvTitle.setText("优惠详情");
                        }
                    }else {
                        isIndexPage = true;
                        if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                        	tvTitle.setText("团购");
                            vGroupGuide.setVisibility(View.GONE);
                            btnRet.setVisibility(View.VISIBLE);
                        }
                        if (web_resultCode == RESULT_CODE_RECOUPON) {
                            tvTitle.setText("优惠");
                        }
                    }
					pd.dismiss();
					wv.stopLoading();
					flag = true;
				}
			}
			return flag;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority, so a rotation reopens the indexURL last set by onNewIntent
		// rather than the launching intent's URL.
		if (savedInstanceState != null) { // change orientation
			indexURL = savedInstanceState.getString(OPEN_URL);
			progress_text = savedInstanceState.getString(PROGRESS_TEXT);
			web_title = savedInstanceState.getString(WEB_TITLE);
			web_resultCode = savedInstanceState.getInt(WEB_RESULTCODE);
		} else { // first start
			Intent intent = getIntent();
			if(intent != null){
				indexURL = intent.getStringExtra(OPEN_URL);
				progress_text = intent.getStringExtra(PROGRESS_TEXT);
				web_title = intent.getStringExtra(WEB_TITLE);
				web_resultCode = intent.getIntExtra(WEB_RESULTCODE,0);
			}
		}
		currentUrl = indexURL;
		Log.e("WebBrowse","url: " + indexURL);
		// Must run before setContentView, because requestWindowFeature is rejected once content
		// has been set.
		makeFullScreen(); // 全屏
		setContentView(R.layout.webbrowse);
		createProgress(progress_text); // 创建对话框
		// btnInit runs before webviewInit so the title, bar and button fields exist before any
		// client callback uses them.
		btnInit(); // 并初始化导航按钮
		webviewInit();
		// 积分推荐时,不显示对话进度框
		if(pd != null){
			// Recommend mode installs no custom WebViewClient, so nothing else would close the
			// dialog; it is dismissed straight away.
			if(web_resultCode == RESULT_CODE_RECOMMEND){
				pd.dismiss();
			}
		}
	}

	
	/**
	 * Applies the WebView settings, registers the JS bridge under the name cmwebbrowsetojs,
	 * installs the clients and listeners, and finally loads indexURL.
	 */
	private void webviewInit() {
		wv = (WebView) findViewById(R.id.wv);	    
	    wv.getSettings().setLoadsImagesAutomatically(true); // 设置load出所有图片
		wv.getSettings().setPluginsEnabled(true); // 支持插件
		wv.getSettings().setJavaScriptEnabled(true); // enable JavaScript
        wv.addJavascriptInterface(new JavaScriptInterface(this), "cmwebbrowsetojs"); // 设置JSInterface接口
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if(web_resultCode == RESULT_CODE_RETEAMBUY
        		|| web_resultCode == RESULT_CODE_RECOUPON){
        	wv.setVerticalScrollBarEnabled(true);
        }
        wv.setInitialScale(1);
        // Without this client, recommend mode gets no link routing, no redirect tracking and no
        // end-of-load UI updates.
        if(web_resultCode != RESULT_CODE_RECOMMEND)
        {
        	wv.setWebViewClient(new webviewclient()); // 设置WebViewClient
            Log.e("WebBrowse","添加WebView Client监听");
        }
        wv.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Both quota callbacks grant twice the requested size; for example, 3 MB needed
				// becomes a 6 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long quota,
					long estimatedDatabaseSize, long totalQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
			}
			
		});
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        WebSettings webSettings = wv.getSettings();
        webSettings.setDatabaseEnabled(true);
        String dbPath = this.getApplicationContext().getDir
        ("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        webSettings.setAppCacheEnabled(true);
        if(firstSetCachePath) {
        	String appCacheDir = this.getApplicationContext().getDir
            		("cache", Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCacheDir);
            firstSetCachePath = false;
        }
        // The app cache is capped at 1024*1024*8 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024*1024*8);
        webSettings.setDomStorageEnabled(true);
        // Cached copies are used even when they are stale; the network is used only on a cache
        // miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true); //Enable File Access
        webSettings.setDefaultTextEncodingName("UTF-8"); // 设置编码,否则打开的网页可能代码错乱

		wv.loadUrl(indexURL); // 载入网页
		// Returning true consumes the long press, so the WebView starts no text selection.
		wv.setOnLongClickListener(new View.OnLongClickListener() { // 长按,不允许拷贝

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// 只有松手时才允许JS操作
		wv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false, so the WebView still handles every touch; only the finger-up
				// event arms canJS.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					canJS = true;
				} else {
					canJS = false;
				}
				return false;
			}
		});
	}
	

	/**
	 * On API 11 and later, hides the zoom buttons by calling setDisplayZoomControls through
	 * reflection. Below that, it fetches the ZoomButtonsController through reflection and hides
	 * its container. A reflection failure is logged and leaves the controls as they were.
	 */
	private void setWebViewZooomEnable(WebView wv, boolean isZoomEnable){
		wv.getSettings().setBuiltInZoomControls(isZoomEnable); // 有放大缩小控件  
		wv.getSettings().setSupportZoom(isZoomEnable);
		wv.getSettings().setUseWideViewPort(true); 
		wv.getSettings().setLoadWithOverviewMode(true); 
		try {
			Log.e("WebBrowse","sdk level : " + Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT >= 11) { 
				wv.getSettings().getClass().getMethod("setDisplayZoomControls", boolean.class).invoke(wv.getSettings(), false); 
			}else{
				java.lang.reflect.Method m;
	    		m = wv.getClass().getMethod("getZoomButtonsController");
	    		ZoomButtonsController zoom_controll = (ZoomButtonsController) m.invoke(wv, null);
        	    zoom_controll.getContainer().setVisibility(ViewGroup.GONE); 
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.e("WebBrowse","webview设置缩放失败");
    	}
	}
	

	/**
	 * Request code 0 is the WebBrowseInfo launch; clearing infoRunning lets link taps be handled
	 * again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0){ // 第三方团购网站跳转webview
			infoRunning = false;
		}
	}

	private void btnInit() {
		tvTitle = (TextView) findViewById(R.id.webview_title);
		tvTitle.setText(web_title);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				getResources().getDimension(R.dimen.webBrowse_title_font));

		btnRet = (Button) findViewById(R.id.btn_webview_ret);
		btnRet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果是团购特惠,则单独判断,其他地界按原判断
				if(web_resultCode == RESULT_CODE_RECOUPON) {
					if(wv.canGoBack()){
						if (pd != null) {
							pd.show();
						}
						wv.goBack();
					} else {
						if (pd != null) {
							pd.dismiss();
						}
						finish();
					}
				} else {
					if (pd != null) {
						pd.dismiss();
					}
					finish();
				}
			}
		});

		vGroupGuide = (ViewGroup) findViewById(R.id.LL_webview_bottom);
		// 前进按钮
		btnForward = (Button) findViewById(R.id.forword);
		btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (wv.canGoForward()) {
					if (pd != null) {
						pd.show();
					}
					wv.goForward();
				}
			}
		});

		// 后退按钮
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (wv.canGoBack()) {
					if (pd != null) {
						pd.show();
					}
					wv.goBack();
				}
			}
		});

		// 退出按钮
		btnExit = (Button) findViewById(R.id.exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pd != null) {
					pd.dismiss();
				}
				// In group-buy and coupon modes, exit goes back to the home page instead of
				// closing, and setting isIndexPage makes that load clear the history.
				if(web_resultCode == RESULT_CODE_RETEAMBUY
						|| web_resultCode == RESULT_CODE_RECOUPON){
					isIndexPage = true;
					wv.loadUrl(indexURL);
					vGroupGuide.setVisibility(View.GONE);
					btnRet.setVisibility(View.VISIBLE);
				} else{
					finish();
				}
			}
		});

		// 刷新按钮
		btnRefresh = (Button) findViewById(R.id.update);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 加载前，让进度条先走起来
				if (pd != null) {
					pd.show();
				}
				wv.reload();
			}
		});

		btnForward.setBackgroundResource(R.drawable.btn_424b);
		btnBack.setBackgroundResource(R.drawable.btn_423b);

		// These modes start with the bottom bar hidden and the return button shown until
		// onPageFinished finds history behind the page.
		if(web_resultCode == RESULT_CODE_RETEAMBUY
				|| web_resultCode == RESULT_CODE_RECOUPON){
			vGroupGuide.setVisibility(View.GONE);
			btnRet.setVisibility(View.VISIBLE);
		}

	}

	private void makeFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void createProgress(String text) {
		// Not cancelable, so the back key closes it only through onKeyListener.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.setOnKeyListener(onKeyListener);
		pd.setMessage(text);
		pd.show();
	}

	public void onResume() {
		super.onResume();
		// Tells MainActivity the media play state: 1 on resume and 0 on pause, skipped while the
		// static instance is null.
		if (MainActivity.mMainActivity != null) {
			MainActivity.mMainActivity.setMediaPlayState(1);
		}
	}

	/**
	 * A new OPEN_URL reuses this activity: the URL becomes the home page and its history is
	 * cleared once it loads; intents without that extra change nothing.
	 */
	protected void onNewIntent(Intent intent) {
		Log.e("WebBrowse","onNewIntent");
		super.onNewIntent(intent);
		if(intent != null){
			String url = intent.getStringExtra(OPEN_URL);
			if(url != null){
					Log.e("WebBrowse","newUrl: " + url + "\nlastUrl: " + indexURL);
					isIndexPage = true;
					indexURL = url;
					wv.loadUrl(indexURL);
					return;
				}
		}
	}
	
	/**
	 * Compares hosts case-insensitively. For example, indexURL host a.example and current page
	 * A.EXAMPLE/list give true; a null URL or a missing host gives false.
	 */
	private boolean isIndexHostPage() {
		String page = currentUrl;
		if (page == null || indexURL == null) {
			return false;
		}
		String host = Uri.parse(indexURL).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(page).getHost());
	}
	
	protected void onDestroy() {
		super.onDestroy();
		exitWebView();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves indexURL rather than currentUrl, so recreation reopens the home page.
		outState.putString(OPEN_URL, indexURL);
		outState.putString(PROGRESS_TEXT, progress_text);
		outState.putString(WEB_TITLE, web_title);
		outState.putInt(WEB_RESULTCODE, web_resultCode);
	}

	public void finish() {
		Log.e("WebBrowse","finish");
		// Tears down the WebView before the activity finishes; the later onDestroy call finds wv
		// and pd already null.
		exitWebView();
		super.finish();
	}

	private void exitWebView() {
		// Stops loading and clears cookies through CleanCacheWebView before dropping the WebView
		// reference.
		if(wv != null) {
			Log.e("WebBrowse","退出浏览器,清理缓存");
			wv.stopLoading(); // 停止加载
			CleanCacheWebView.clearCookie(wv); // 清除cookie
			wv = null;
		}
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
	public void onPause() {
        if (MainActivity.mMainActivity != null) {
        	MainActivity.mMainActivity.setMediaPlayState(0);
        }
        super.onPause();
	}

	/***
	* 监听返回键   若当前页面返回键按下则跳转至上一个页面 否者返回主页
	*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In recharge mode the back key is swallowed. In other modes, a page off the home URL with
		// history goes back and consumes the key. On the home URL, or with either URL null, the
		// activity finishes. Otherwise the key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& web_resultCode == RESULT_CODE_RECHARGE) { // 如果是充值界面,则屏蔽返回键
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键操作并且能回退网页
			Log.e("WebBrowse","onKeyDown KEYCODE_BACK");
			if (currentUrl != null && indexURL != null && !currentUrl.equals(indexURL)) {
				if (wv != null && wv.canGoBack()) {
					// 加载之前让pd提出现
					if (pd != null) {
						pd.show();
					}
					// 后退
					wv.goBack();
					return true;
				} 
			} else{
				finish();
			}
		}	
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取当前网络状态
	 */
	public static boolean getConnectStatus(Context addr) {
		ConnectivityManager cwjManager = (ConnectivityManager) addr
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	class webviewclient extends WebViewClient {
		
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			Log.e("WebBrowse","oldScale : " + oldScale + ", newScale : " + newScale);
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("WebBrowse","onReceivedError()");
			// Shows a long toast with the WebView's error description; the load itself is not
			// retried.
			Toast.makeText(WebBrowse.this, "Sorry!" + description, Toast.LENGTH_LONG).show();
		}

		/**
		 * Every branch returns true, so the WebView never loads a URL by itself; this method loads
		 * it, dials it or hands it to WebBrowseInfo. A tel: link has its 4-character prefix
		 * stripped ("tel:010-1234" gives "010-1234") and is dialled only if canJS is set. In
		 * group-buy and coupon modes, a link tapped after a page has finished opens WebBrowseInfo.
		 * While WebBrowseInfo runs, links are dropped.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("WebBrowse","shouldOverrideUrlLoading() : " + url);
			if (!loadingFinished) {
				redirect = true;
			}

			loadingFinished = false;

			// 拨打电话
			if (url.startsWith("tel:")) {
				synchronized(mObjForLockJS) {
					if(!canJS){
						return true;
					}
				}
				Log.e("WebBrowse","打电话: " + url);
				makePhoneCalls(url.substring(4));
				canJS = false;
			} else if(!firstLoading && !infoRunning
					&& (web_resultCode == RESULT_CODE_RETEAMBUY ||
							web_resultCode == RESULT_CODE_RECOUPON)
					){ 
				// 加入firstLoading防止重复跳转
				infoRunning = true;
				Intent intent = new Intent(WebBrowse.this, WebBrowseInfo.class);
				intent.putExtra("OPEN_URL", url);
				intent.putExtra("PROGRESS_TEXT", progress_text);
				intent.putExtra("WEB_TITLE", web_title);
				intent.putExtra("WEB_RESULTCODE", web_resultCode);
				startActivityForResult(intent,0);
				if (pd != null) {
					pd.dismiss();
				}
			} else if(!infoRunning){
				view.loadUrl(url);
			}
			return true;
		}

		/**
		 * If no redirect is pending, this marks the load complete and updates the history-based
		 * title, bar, button images and dialog. If a redirect is pending, it only clears the
		 * redirect flag. Both paths turn network images back on.
		 */
		public void onPageFinished(WebView view, String url) {
			Log.e("WebBrowse","onPageFinished : " );
			super.onPageFinished(view, url);
			currentUrl = url;
			if (!redirect) {
				loadingFinished = true;
			}

			if (loadingFinished && !redirect) {
				Log.e("WebBrowse","load end!!");
				canJS = false;
				firstLoading = false;
				if (isIndexPage) {
					// Clearing history right after the home page loads stops back from reaching
					// pages before it; clearing isIndexPage lets later pages keep their history.
					view.clearHistory();
					isIndexPage = false;
				}

				// 前进后退框显示/隐藏
				if (!view.canGoBack()) {
					if(web_resultCode == RESULT_CODE_RETEAMBUY) {
						tvTitle.setText("团购");
						vGroupGuide.setVisibility(View.GONE);
						btnRet.setVisibility(View.VISIBLE);
					}
					if(RESULT_CODE_GETVIP == web_resultCode
							|| RESULT_CODE_VIPINFO == web_resultCode){
						vGroupGuide.setVisibility(View.GONE);
						btnRet.setVisibility(View.VISIBLE);
					}
					if (web_resultCode == RESULT_CODE_RECOUPON) {
						tvTitle.setText("优惠");
					}
				} else {
					if(web_resultCode == RESULT_CODE_RETEAMBUY) {
						tvTitle.setText("第三方团购网站");
						vGroupGuide.setVisibility(View.VISIBLE);
						btnRet.setVisibility(View.GONE);						
					}
					if (web_resultCode == RESULT_CODE_RECOUPON) {
						tvTitle.setText("优惠详情");
					}
				}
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

				// 加载结束，则让对话框消失
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			} else {
				redirect = false;
			}
			progress_text_count++;
			view.getSettings().setBlockNetworkImage(false); // 恢复加载网络图片
		}

		/**
		 * Resetting firstLoading means links tapped during a load stay in this view, and network
		 * images stay blocked until onPageFinished.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
			currentUrl = url;
			loadingFinished = false;
			firstLoading = true;
			// 在加载图片开始前，让图片不占用流量
			view.getSettings().setBlockNetworkImage(true); 
			
			if (progress_text_count > 1 && pd != null) {
				pd.setMessage(getString(R.string.webview_text));
			}

			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
		}
		
		public void onReceivedSslError(WebView view,	SslErrorHandler handler, SslError error) {
			// Any load with a certificate error is cancelled, not continued.
			handler.cancel();
		}
	}
	
	/**
	 * The object exposed to page scripts; its methods run when a page calls them through the
	 * cmwebbrowsetojs name.
	 */
	public class JavaScriptInterface implements JavascriptCallback{
		  
		Context mContext;
	  	  
	    JavaScriptInterface(Context c) {
	        mContext = c;
	    }		
		
		public void finish() {
			WebBrowse.this.finish();
		}

		/**
		 * Acts only while the current page's host matches indexURL's host. If canJS is false, the
		 * call is ignored and canJS is set true, so the following call goes through. Keys x, y, t
		 * and tel are required, and a missing one raises JSONException, which shows a toast. For
		 * example, t "【Cafe】 branch" becomes "Cafe". actionType 0 goes to the map, 1 dials, and
		 * any other value does nothing.
		 */
		public void doWebMapAction(String json, int actionType) {
			if(!isIndexHostPage()) {
				return;
			}
			if(TextUtils.isEmpty(json)) {
				Toast.makeText(mContext, "发生未知错误,请刷新后重试", Toast.LENGTH_SHORT).show();
			} else {
				synchronized(mObjForLockJS) {
					Log.e("WebBrowse","doWebMapAction: canJS : " + canJS);
					if(!canJS){
						canJS = true;
						return;
					}
					canJS = false;
				}
				Log.e("WebBrowse","doWebMapAction: " + json + ", action :" + actionType);
				try {
					JSONObject jsonObject = new JSONObject(json);
					long x = jsonObject.getLong("x");
					long y = jsonObject.getLong("y");
					String name = jsonObject.getString("t");
					int rightIdx = -1;
					if(name.startsWith("【")) {
						rightIdx = name.indexOf("】");
					} else if(name.startsWith("[")) {
						rightIdx = name.indexOf("]");
					}
					if(rightIdx != -1) {
						name = name.substring(1, rightIdx);
					}
					String phones = jsonObject.getString("tel");
					switch(actionType){
					case 0:
						locateToMap(x,y,name);
						break;
					case 1:
						makePhoneCalls(phones);
						break;
					}
				} catch(JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "发生未知错误,请刷新后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

	
	/**
	 * Writes the coordinates and the name into MainActivity statics and sets mEnterB2 to 1, then
	 * brings ParentActivity forward; REORDER_TO_FRONT reuses an existing instance instead of
	 * stacking a new one.
	 */
	public void locateToMap(long x, long y, String name) {
		// 跳地图,更新经纬度
		MainActivity.mLocX = x;
		MainActivity.mLocY = y;
		// 更新定位POI
		MainActivity.mLocPoiName = name;
		MainActivity.mEnterB2 = 1;
		Intent intent = new Intent(WebBrowse.this, ParentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	// 打电话
	public void makeAPhoneCall(String phoneNumber){
		try {
			Log.e("WebBrowse","makeAPhoneCall: " + phoneNumber);
			if(phoneNumber.trim().length() == 0){
				Toast.makeText(WebBrowse.this, "电话号码是空的", Toast.LENGTH_SHORT).show();
			}else{
				Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + phoneNumber));  
				startActivity(myIntentDial);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	    
	/**
	 * Splits the string with RegexHelper.parsePhoneNumbers and falls back to the whole string when
	 * that returns null. Text before a hyphen is remembered as an area code: hyphenated numbers
	 * lose their hyphens, and later unhyphenated ones get the last area code prepended. For
	 * example, ["010-1234567","7654321"] becomes ["0101234567","0107654321"]. One number is
	 * dialled directly, several open a choice dialog, and an empty array does nothing.
	 */
	private void makePhoneCalls(String phoneStr) {
		if(!TextUtils.isEmpty(phoneStr)) {
			String[] str = RegexHelper.parsePhoneNumbers(phoneStr);
			if(str == null) {
				str = new String[1];
				str[0] = phoneStr;
			}
			String regionStr = null;
			int regionIdx;
			for (int i=0; i<str.length; i++) {
				regionIdx = str[i].indexOf("-");
				if(regionIdx != -1) {
					regionStr = str[i].substring(0, regionIdx);
				}
				
				if(str[i].contains("-")) {
					str[i] = str[i].replaceAll("-", "");
				} else if(regionStr != null) {
					str[i] = regionStr + str[i];
				}
			}
			
			if (str.length == 1) {
				makeAPhoneCall(str[0]);
			} else if(str.length > 1) {
				final String [] tels = str;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				mSelectTelDlg = builder.setCancelable(true)
					     .setTitle("请选择要拨打的电话")
					     .setItems(str, new DialogInterface.OnClickListener() {	
					          @Override
					         public void onClick(DialogInterface dialog, int which) {
					        	 Log.e("WebBrowse","which: " + which);
					        	 makeAPhoneCall(tels[which]);
					         }
					     }).setOnCancelListener(new DialogInterface.OnCancelListener() {
					    	  @Override
							  public void onCancel(DialogInterface arg0) {
					    		  Log.e("WebBrowse","dlg onCancel");
							  }
					  	}).create();
				mSelectTelDlg.show();
			}
		} else {
			Toast.makeText(WebBrowse.this, "没有电话", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Accepts 3-3-5 or 3-4-4 digit groups, with optional parentheses around the first group and an
	 * optional hyphen or space between groups. For example, "010-123-45678" matches the first
	 * pattern and "(010) 1234-5678" matches the second.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber){
		boolean isValid = false;
		
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		CharSequence inputStr = phoneNumber;        
		Pattern pattern = Pattern.compile(expression);//正则表达式，验证电话号码   
		Matcher matcher = pattern.matcher(inputStr);        
		Pattern pattern2 = Pattern.compile(expression2);//正则表达式，验证电话号码(4-4格式)   
		Matcher matcher2 = pattern2.matcher(inputStr);      
		if(matcher.matches() || matcher2.matches()){        
			isValid = true;                
		}        
		return isValid;
	}
    
}
