/*
 * Hosts an in-app WebView browser whose behaviour is chosen by an integer result code, passed in
 * the launching Intent together with the start URL, the progress text and the title. A
 * WebViewClient subclass follows each load: it drives a progress dialog, a loading view and an
 * error panel, sets the title and the back/forward buttons, and for some result codes hands
 * followed links to a WebBrowseInfo activity. Pages on the start URL's host can call back through
 * a JavaScript bridge to show a map position or dial phone numbers. Those calls share a canJS flag
 * with touch handling and tel: links. The four extras are saved across recreation, and cookies are
 * cleared when the activity finishes or is destroyed.
 */
package com.belbetra.navicm.util.browse;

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
import android.view.Window;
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

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.activity.CldModeB1;
import com.belbetra.navicm.appframe.CMActivity;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.util.RegexHelper;

import hmi.packages.HPSysEnv;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowse extends CMActivity {
	private static final String TAG = "WebBrowse";
	public static final int RESULT_CODE_RECHARGE = 100;
	public static final int RESULT_CODE_RECOMMEND = 102;
	public static final int RESULT_CODE_RETEAMBUY = 200;// 团购界面
	public static final int RESULT_CODE_RECOUPON = 201;// 优惠界面
	public static final int RESULT_CODE_QUESTIONNAIRE_SURVEY = 202;// 问卷调查界面
	public static final int RESULT_CODE_BABY_INFO = 203;
	
	public static String OPEN_URL = "OPEN_URL";
	public static String PROGRESS_TEXT = "PROGRESS_TEXT";
	public static String WEB_TITLE = "WEB_TITLE";
	public static String WEB_RESULTCODE = "WEB_RESULTCODE";
	/**
	 * Static and set to 1 by the map handler just before it switches to the map mode, so other
	 * code can see that the switch came from this screen.
	 */
	public static int location2map = 0;
	private WebView wv;
	private String currentUrl;
	private View vLoading;
	// 是否为其他的activity转到该activity的标志
	private boolean isForResult;
	private View btnExit;
	private TextView tvErrorTitle;
	private ViewGroup vGroupError;
	private AlertDialog mSelectTelDlg;
	private BtnOnClickListener btnListener;
	private HPSysEnv mSysEnv;
	private TextView tvTitle;
	// 错误的类型 ：1网络连接不好 ,错误页面为:没有连接上网络、2加载网页发生错误，请检测网络连接或网址是否正确
	private int errType;
	// 标志是否发生过加载错误,发生错误或者渲染页面的时候为true
	private boolean isError;
	// 标志每次主动加载错误的次数，也标志是否每次加载都出现错误
	private int errCount;

	private String indexURL = "http://www.navi.example";
	private String progress_text = "页面加载中,请稍候...";
	private String web_title = "网页浏览";
	private int web_resultCode = 0;

	// first load page flag(last page referer flag)
	private boolean isIndexPage = true;
	/**
	 * Created lazily by validStatusCode on first use and then reused for every later HEAD request.
	 */
	private DefaultHttpClient mHttpClient;
	private Button btnUpdate;
	private Button btnForward;
	private Button btn_Exit;
	private Button btnBack;
	private ProgressDialog pd;
	/**
	 * Lock object for the check-and-flip of canJS done by the tel: branch and by the JavaScript
	 * bridge.
	 */
	private Object mObjForLockJS = new Object();
	/**
	 * Gate for tel: links and bridge calls: touch handling sets it true only on a finger lift, and
	 * a completed load or a handled tel: link sets it false.
	 */
	private boolean canJS = true;
	/**
	 * True from each page start until a load ends without a pending redirect; while true, followed
	 * links load in place instead of opening WebBrowseInfo.
	 */
	private boolean firstLoading = true;
	/**
	 * loadingFinished and redirect together detect redirects: a URL override that arrives before
	 * the previous load finished marks redirect, and the next onPageFinished then skips its
	 * completion work once.
	 */
	private boolean loadingFinished;
	private boolean redirect;
	private ViewGroup vGroupGuide;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	/**
	 * Set when WebBrowseInfo is started with request code 0 and cleared in onActivityResult, so a
	 * second info screen is not stacked on the first.
	 */
	private boolean infoRunning = false;
	/**
	 * Built as a field, so it binds to the thread that constructs the activity; CheckThread posts
	 * its HEAD result here, where true shows the page and false shows the network error panel.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			boolean validResponse = msg.getData().getBoolean("validResponse");
			if (validResponse) {
				showWebView();
			} else {
				showError(1);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the blocking HEAD check off the UI thread and hands the boolean result to mHandler in a
	 * Bundle under "validResponse".
	 */
	public class CheckThread extends Thread {
		private String url;

		public CheckThread(String url) {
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

			// 将消息发送到主线程的消息队列
			mHandler.sendMessage(msg);
		}
	}

	// 屏蔽按钮事件
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		// The progress dialog is not cancelable, so this listener is the only way Back acts while
		// it is up: it closes the dialog, stops the load and restores the title and the bottom bar
		// for the page being shown.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (pd != null && pd.isShowing()) {
					Log.d(TAG, "stopLoading!!");
					WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
					int currentIndex = mWebBackForwardList.getCurrentIndex();
					Log.d(TAG, "currentIndex : " + currentIndex);
					// A history index of -1 (empty) or 0 means the user is still on the first
					// page, so the short title is used and the bottom navigation bar stays hidden.
					if (-1 == currentIndex || 0 == currentIndex) {
						isIndexPage = true;
						if (web_resultCode == RESULT_CODE_RETEAMBUY) {
							tvTitle.setText("团购");
							// 隐藏下端返回和下一页的按钮
							vGroupGuide.setVisibility(View.GONE);
						}
						if (web_resultCode == RESULT_CODE_RECOUPON) {
							tvTitle.setText("优惠");
							// 隐藏下端返回和下一页的按钮
							vGroupGuide.setVisibility(View.GONE);
						}
						if (web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY) {
							tvTitle.setText("问卷调查");
							// 隐藏下端返回和下一页的按钮
							vGroupGuide.setVisibility(View.GONE);
						}
						if (web_resultCode == RESULT_CODE_BABY_INFO) {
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
						if (web_resultCode == RESULT_CODE_BABY_INFO) {
							tvTitle.setText(web_title);
						}
						// 设置下端返回和下一页的按钮显示
						vGroupGuide.setVisibility(View.VISIBLE);
					}
					// Returning true consumes the key; if the dialog is not showing, false lets
					// the dialog handle it normally.
					pd.dismiss();
					wv.stopLoading();
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * Order matters: the window feature must be requested before setContentView, the dialog and
	 * views must exist before the WebView client can touch them, and loading starts last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved state wins over the Intent, so a recreated activity reopens the same start URL
		// with the same title and mode; a missing extra leaves the field null, which onPageStarted
		// treats as an invalid URL.
		if (savedInstanceState != null) {
			indexURL = savedInstanceState.getString(OPEN_URL);
			progress_text = savedInstanceState.getString(PROGRESS_TEXT);
			web_title = savedInstanceState.getString(WEB_TITLE);
			web_resultCode = savedInstanceState.getInt(WEB_RESULTCODE);
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				indexURL = intent.getStringExtra(OPEN_URL);
				progress_text = intent.getStringExtra(PROGRESS_TEXT);
				web_title = intent.getStringExtra(WEB_TITLE);
				web_resultCode = intent.getIntExtra(WEB_RESULTCODE, 0);
			}
		}
		mSysEnv = ((NaviApplication) getApplication()).getSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();

		// currentUrl starts equal to indexURL, which makes the Back key finish right away until
		// the client reports a different page.
		currentUrl = indexURL;
		Log.d(TAG, "url: " + indexURL);
		Intent intent = getIntent();
		if (intent != null) {
			isForResult = intent.getBooleanExtra("isForResult", false);
			if (isForResult) {
				Log.d(TAG, "is for Result!!");
			}
		}

		// Must be requested before setContentView; the layout supplies its own title view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webbrowse);

		createProgress(progress_text);
		// 初始化按钮
		btnInit();

		try {
			// wv初始化
			webviewInit();
			// 根据传入的链接去加载 url
			wv.loadUrl(indexURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// In recommend mode no WebViewClient is set, so onPageFinished never runs to dismiss the
		// dialog; it is closed here instead.
		if (web_resultCode == RESULT_CODE_RECOMMEND) {
			pd.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	/**
	 * webview初始化
	 * 
	 */
	private void webviewInit() {
		// webview
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setLoadsImagesAutomatically(true);// 支持自动加载图片
		wv.getSettings().setPluginsEnabled(true);// 允许加载插件
		wv.getSettings().setSupportZoom(true);// 是否支持缩放
		wv.getSettings().setJavaScriptEnabled(true);
		// Exposes JavaScriptInterface to page scripts as the global object cmwebbrowsetojs; its
		// entry point itself refuses pages from other hosts.
		wv.addJavascriptInterface(new JavaScriptInterface(this), "cmwebbrowsetojs");
		
		// 滚动条覆盖在内容之上
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		if (web_resultCode == RESULT_CODE_RETEAMBUY || web_resultCode == RESULT_CODE_RECOUPON) {
			wv.setVerticalScrollBarEnabled(true);
		}

		// 初始用户选择的缩放density
		wv.setInitialScale(0);
		// 推荐界面不设置WebViewClient监听
		if (web_resultCode != RESULT_CODE_RECOMMEND) {
			// Every client callback below (error panel, title, buttons, redirect tracking) depends
			// on this client, so none of it applies in recommend mode.
			wv.setWebViewClient(new Webviewclient());
			Log.d(TAG, "添加WebView Client监听");
		}
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}

			// Grants twice the requested size each time the app cache fills, e.g. a 3 MB need is
			// answered with a 6 MB quota.
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

				quotaUpdater.updateQuota(spaceNeeded * 2);

			}

			// Same doubling for Web SQL databases, based on the estimated size: an estimate of 500
			// KB yields a 1000 KB quota.
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
					long estimatedDatabaseSize, long totalQuota,
					WebStorage.QuotaUpdater quotaUpdater) {

				quotaUpdater.updateQuota(estimatedDatabaseSize * 2);

			}
		});

		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级

		WebSettings webSettings = wv.getSettings();
		webSettings.setDatabaseEnabled(true);
		String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dbPath);

		// 启用应用缓存
		webSettings.setAppCacheEnabled(true);
		// 设置应用缓存路径
		if (firstSetCachePath) {
			// firstSetCachePath is static, so the cache path is set only by the first WebBrowse
			// created in the process; later instances keep that path.
			String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			webSettings.setAppCachePath(appCacheDir);
			firstSetCachePath = false;
		}

		// 最大缓存8M
		int cacheSize = 8 * 1024 * 1024;
		// 8 * 1024 * 1024 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(cacheSize);

		// 开启 DOM storage API 功能
		webSettings.setDomStorageEnabled(true);
		// Cached copies are used even when stale and the network is tried only when no copy
		// exists, so a page seen before may load without a connection.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // webView 缓存模式
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		// 宽度自适应和缩小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// 屏蔽长按
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			// Returning true consumes every long press, so the WebView never opens its own
			// text-selection or link menus.
			public boolean onLongClick(View v) {

				return true;

			}
		});
		// Tracks a two-finger pinch by hand and also records, through canJS, whether the last
		// touch event was a finger lift.
		wv.setOnTouchListener(new View.OnTouchListener() {

			private float OldY2;
			private float OldX2;
			private float OldY1;
			private float OldX1;
			private float NewY2;
			private float NewX2;
			private float NewY1;
			private float NewX1;

			// Every branch returns false, so the WebView still receives all events and does its
			// own scrolling and zooming as well.
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					canJS = true;
				} else {
					canJS = false;
				}
				// 在这里对wv的东西处理
				switch (event.getAction()) {
				// 非第一个弹起不会被调用
					case MotionEvent.ACTION_UP:
						// Only when fewer than two pointers remain are the stored positions reset
						// to the -1 sentinel, which disables zoom steps until a new second finger
						// goes down.
						if (event.getPointerCount() < 2) {
							OldX1 = -1;
							OldY1 = -1;
							OldX2 = -1;
							OldY2 = -1;
						}
						break;

					case MotionEvent.ACTION_MOVE:
						// 缩放监听
						if (event.getPointerCount() == 2) {
							// Both X values still at -1 means no second-finger press was recorded,
							// so there is no old distance to compare with.
							if (OldX1 == -1 && OldX2 == -1) {
								return false;
							}
							NewX1 = event.getX(0);
							NewY1 = event.getY(0);
							NewX2 = event.getX(1);
							NewY2 = event.getY(1);
							// fLen is the finger distance at the last step and nLen the current
							// one; each step is compared with the previous step, not with the
							// start of the pinch.
							float fLen = (float) Math.sqrt(Math.pow(OldX2 - OldX1, 2) + Math.pow(OldY2 - OldY1, 2));
							float nLen = (float) Math.sqrt(Math.pow(NewX2 - NewX1, 2) + Math.pow(NewY2 - NewY1, 2));
							// A change of at least 25 pixels per step is needed: fingers going
							// from 100 to 70 pixels apart give 30 and zoom out, while 100 to 110
							// gives only 10 and does nothing.
							if (fLen - nLen >= 25) {
								wv.zoomOut();
							} else if (nLen - fLen >= 25) {
								wv.zoomIn();
							}

							OldX1 = NewX1;
							OldX2 = NewX2;
							OldY1 = NewY1;
							OldY2 = NewY2;
							return false;
						}
						break;
					// 键值261为非第一个按下
					case 261:
						// Stores both finger positions as the starting point for the next MOVE
						// comparison.
						if (event.getPointerCount() == 2) {
							OldX1 = event.getX(0);
							OldY1 = event.getY(0);
							OldX2 = event.getX(1);
							OldY2 = event.getY(1);
						}
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Static, so the set-once state of the cache path survives across activity instances for the
	 * life of the process.
	 */
	private static boolean firstSetCachePath = true;

	private boolean isIndexHostPage() {
		String page = currentUrl;
		if (page == null || indexURL == null) {
			return false;
		}
		String host = Uri.parse(indexURL).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(page).getHost());
	}

	/**
	 * 显示错误页面
	 * 
	 * @param type
	 */
	private void showError(int type) {
		Log.d(TAG, "加载异常");
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if (1 == type) {
			tvErrorTitle.setText("网络连接失败");
			// Text size is the base size times the smaller of the mode's two scale factors, e.g.
			// scales 1.5 and 1.2 give 20 * 1.2 = 24.
			tvErrorTitle.setTextSize(20 * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
		} else if (2 == type) {
			tvErrorTitle.setText("加载网页发生错误，请检查网络连接或网址是否正确");
			tvErrorTitle.setTextSize(16 * Math.min(mode.getXScaleFactor(), mode.getYScaleFactor()));
		}
		// Any other type keeps the previous title text but still swaps to the error panel.
		vGroupError.setVisibility(View.VISIBLE);
		vLoading.setVisibility(View.GONE);
		wv.setVisibility(View.GONE);
	}

	/**
	 * 显示wv
	 */
	private void showWebView() {
		Log.d(TAG, "加载成功");
		vGroupError.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
		wv.setVisibility(View.VISIBLE);
	}

	/**
	 * Blocking network call; it must not run on the UI thread, which is why CheckThread wraps it.
	 */
	private boolean validStatusCode(String url) {
		boolean result = false;
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}

		try {
			// A HEAD request fetches only the status line and headers, enough to judge the code
			// without downloading the page.
			HttpHead httpGet = new HttpHead(url);
			HttpResponse response = mHttpClient.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();
			String statusString = String.valueOf(statusCode);
			// Judged by the first digit of the code: 404 or 503 give false, while 200 or 302 give
			// true.
			if (statusString.startsWith("4") || statusString.startsWith("5")) {
				// 4xx,5xx的属于请求或服务器端响应失败
				Log.d(TAG, "err : 4 or 5");
			} else {
				Log.d(TAG, "ok");
				result = true;
			}

		} catch (Exception e) {
			// Any failure, including a malformed URL or no network, leaves the result false.
			Log.d(TAG, e.getMessage(), e);
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used when starting WebBrowseInfo, so its return re-enables
		// opening the next info page.
		if (requestCode == 0) {
			infoRunning = false;
		}
	}

	/**
	 * 初始化所有按钮
	 */
	private void btnInit() {
		btnListener = new BtnOnClickListener();

		tvTitle = (TextView) findViewById(R.id.webbrowse_tv_title);
		tvTitle.setText(web_title);
		btnExit = findViewById(R.id.back);
		btnExit.setOnClickListener(btnListener);

		// 底端的按钮
		vGroupGuide = (ViewGroup) findViewById(R.id.webbrowse_layout_bottom);
		btnUpdate = (Button) findViewById(R.id.webbrowse_btn_update);
		btnUpdate.setOnClickListener(btnListener);
		btnForward = (Button) findViewById(R.id.webbrowse_btn_forward);
		btnForward.setOnClickListener(btnListener);
		btn_Exit = (Button) findViewById(R.id.webbrowse_btn_exit);
		btn_Exit.setOnClickListener(btnListener);
		btnBack = (Button) findViewById(R.id.webbrowse_btn_back);
		btnBack.setOnClickListener(btnListener);

		// Back and forward start with the inactive drawables; onPageFinished swaps them and their
		// listeners once history exists.
		btnForward.setBackgroundResource(R.drawable.btn_424b);
		btnBack.setBackgroundResource(R.drawable.btn_423b);

		// loading
		vLoading = findViewById(R.id.webbrowse_tv_loading);
		vLoading.setVisibility(View.VISIBLE);

		// 错误页面
		vGroupError = (ViewGroup) findViewById(R.id.webbrowse_layout_error);
		vGroupError.setVisibility(View.GONE);
		vGroupError.setOnClickListener(btnListener);

		tvErrorTitle = (TextView) findViewById(R.id.webbrowse_err_title);

	}

	private void createProgress(String text) {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		// Not cancelable, so Back only reaches onKeyListener, which stops the load itself.
		pd.setCancelable(false);
		// 屏蔽按钮事件
		pd.setOnKeyListener(onKeyListener);
		pd.setMessage(text);
		pd.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");
		// Stored so later getIntent calls see the new extras instead of the first launch's.
		setIntent(intent);
		super.onNewIntent(intent);
		if (intent != null) {
			String url = intent.getStringExtra(OPEN_URL);
			if (url != null) {
				Log.d(TAG, "newUrl: " + url + "\nlastUrl: " + indexURL);
				// 为新打开的界面
				isIndexPage = true;
				// The new URL becomes the start page, and isIndexPage makes the next completed
				// load clear history so Back cannot return to the old site.
				indexURL = url;
				wv.loadUrl(indexURL);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also called from finish, so cookie clearing and dialog dismissal run on both exit paths;
		// each step checks for null first.
		exitWebView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Same keys that onCreate reads back, so a recreated activity restarts at the start URL,
		// not at the last page viewed.
		outState.putString(OPEN_URL, indexURL);
		outState.putString(PROGRESS_TEXT, progress_text);
		outState.putString(WEB_TITLE, web_title);
		outState.putInt(WEB_RESULTCODE, web_resultCode);
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish");
		// Callers that passed isForResult get RESULT_OK with an empty Intent, whichever page was
		// open.
		if (isForResult) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
		}
		exitWebView();
		super.finish();
	}

	/**
	 * Stops any load in progress and clears cookies through CleanCacheWebView, then closes the
	 * progress dialog so it does not outlive the window.
	 */
	private void exitWebView() {
		// 清理cookie
		if (wv != null) {
			Log.d(TAG, "退出浏览器,清理缓存");
			wv.stopLoading();
			CleanCacheWebView.clearCookie(wv);
		}
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = true;
		// In recharge mode Back is swallowed: back stays true and super is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK && web_resultCode == RESULT_CODE_RECHARGE) {
			// 充值界面屏蔽返回键
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Log.d(TAG, "onKeyDown KEYCODE_BACK");
				// Away from the start URL, Back walks the WebView history first; on the start URL,
				// or when either URL is null, the activity finishes.
				if (currentUrl != null && indexURL != null && !currentUrl.equals(indexURL)) {
					if (wv != null && wv.canGoBack()) {
						wv.goBack();
						return back;
					}
				} else {
					finish();
				}
			}
			back = super.onKeyDown(keyCode, event);
		}

		return back;
	}

	/**
	 * 定位到导航界面
	 * 
	 * @param x
	 * @param y
	 * @param name
	 */
	public void locateToMap(long x, long y, String name) {
		// JavaScript bridge calls arrive on a WebView background thread; posting to handler moves
		// the mode switch onto the UI thread.
		Message message = Message.obtain();
		message.what = 0;
		message.getData().putLong("x", x);
		message.getData().putLong("y", y);
		message.getData().putString("name", name);
		handler.sendMessage(message);
	}

	/**
	 * Reads the coordinates and name back from the message and starts the CldModeB1 mode with them
	 * as extras after setting the shared navigation state.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					long x = msg.getData().getLong("x");
					long y = msg.getData().getLong("y");
					String name = msg.getData().getString("name");
					location2map = 1;
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
					hmiGvp.position = -1;
					Intent intent = new Intent(WebBrowse.this, CldModeB1.class);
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
	 * 打个电话
	 * 
	 * @param phoneNumber
	 */
	public void makeAPhoneCall(String phoneNumber) {
		try {
			Log.d(TAG, "makeAPhoneCall: " + phoneNumber);
			// A blank number only shows a toast; a null number throws here and is caught and
			// printed below.
			if (phoneNumber.trim().length() == 0) {
				Toast.makeText(this, "电话号码是空的", Toast.LENGTH_SHORT).show();
			} else {
				// The DIAL action opens the dialer with the number filled in and does not place
				// the call itself.
				Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
				startActivity(myIntentDial);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理拨打电话
	 * 
	 * @param phoneStr
	 */
	private void makePhoneCalls(String phoneStr) {

		// An empty or null string only shows a toast; otherwise RegexHelper splits it, and a null
		// from it means the whole string is used as one number.
		if (!TextUtils.isEmpty(phoneStr)) {
			String[] phones = RegexHelper.parsePhoneNumbers(phoneStr);
			if (phones == null) {
				phones = new String[] { phoneStr };
			}
			String regionStr = null;
			// A prefix before "-" is carried to later numbers that have none: if parsing gives
			// "010-12345678" and "87654321", the results are "01012345678" and "01087654321".
			for (int i = 0; i < phones.length; i++) {
				// 区号-号码
				int regionIndex = phones[i].indexOf("-");
				if (regionIndex != -1) {
					regionStr = phones[i].substring(0, regionIndex);
				}
				if (phones[i].contains("-")) {
					phones[i] = phones[i].replaceAll("-", "");
				} else if (regionStr != null) {
					phones[i] = regionStr + phones[i];
				}
			}
			// One number is dialled at once; several open a chooser built fresh each time; an
			// empty array does nothing.
			if (phones.length == 1) {
				// 直接拨打
				String phoneNum = phones[0];
				makeAPhoneCall(phoneNum);
			} else if (phones.length > 1) {
				// Final copy so the click listener can map the chosen row index back to its
				// number.
				final String[] tels = phones;
				// 需要选择拨打电话，每次按当前号码重新创建对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				mSelectTelDlg = builder.setCancelable(true).setTitle("请选择要拨打的电话")
						.setItems(phones, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d(TAG, "which: " + which);
								makeAPhoneCall(tels[which]);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								Log.d(TAG, "dlg onCancel");
							}
						}).create();
				mSelectTelDlg.show();
			}
		} else {
			Toast.makeText(this, "没有电话", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 跳转到详情浏览界面
	 * 
	 * @param x
	 * @param y
	 * @param name
	 * @param url
	 */
	public void jump2webBrowseInfo(long x, long y, String name, String url) {
		// Only in group-buy and coupon modes, after the first load has finished, and when no info
		// screen is already open.
		if ((web_resultCode == RESULT_CODE_RETEAMBUY || web_resultCode == RESULT_CODE_RECOUPON) && !firstLoading
				&& !infoRunning) {
			infoRunning = true;
			Intent intent = new Intent(this, WebBrowseInfo.class);
			Log.e("JUMPINOF", "url" + url + "X:" + x + "Y:" + y + "Poiname" + name);
			intent.putExtra("OPEN_URL", url);
			intent.putExtra("LocationX", x);
			intent.putExtra("LocationY", y);
			intent.putExtra("Poiname", name);
			intent.putExtra("PROGRESS_TEXT", progress_text);
			intent.putExtra("WEB_TITLE", web_title);
			intent.putExtra("WEB_RESULTCODE", web_resultCode);
			// Request code 0 is what onActivityResult checks to clear infoRunning.
			startActivityForResult(intent, 0);
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 退出或返回按钮
				case R.id.back:
				case R.id.webbrowse_btn_exit:
					wv.stopLoading();
					finish();
					break;
				// Tapping the error panel reloads the current page, which starts a new load
				// through onPageStarted.
				case R.id.webbrowse_layout_error:
					// 重新加载指定的页面
					wv.reload();
					break;
				case R.id.webbrowse_btn_update:
					// restart load the page or refresh
					wv.reload();
					break;
				case R.id.webbrowse_btn_back:
					// 返回上一页
					if (wv.canGoBack()) {
						wv.goBack();
					}
					break;
				case R.id.webbrowse_btn_forward:
					// 前进到下一页
					if (wv.canGoForward()) {
						wv.goForward();
					}
					break;
			}
		}
	}

	/**
	 * Owns the load lifecycle: errors are only recorded when they occur, and the panel, title and
	 * buttons are updated in onPageFinished once a load ends without a pending redirect.
	 */
	class Webviewclient extends WebViewClient {

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			Log.d(TAG, "oldScale : " + oldScale + ", newScale : " + newScale);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, "onReceivedError() : " + description + ", code : " + errorCode);
			// Only marks the failure and its type here; onPageFinished turns this into the error
			// panel.
			isError = true;
			try {
				view.stopLoading();
				view.clearView();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// errType 1 means no connectivity, otherwise 2, which selects the message and text
			// size in showError.
			if (!NaviAppUtil.isNetConnected()) {
				// 没有连接上网络
				errType = 1;
			} else {
				// 加载网页发生错误，请检测网络连接或网址是否正确
				errType = 2;
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading() : " + url);
			// A new URL before the previous load finished is taken as a redirect.
			if (!loadingFinished) {
				redirect = true;
			}
			loadingFinished = false;
			if (url.startsWith("tel:")) {
				// A tel: link is dialled only after a finger lift set canJS; otherwise it is
				// swallowed. Clearing canJS after dialling blocks repeats until the next lift.
				synchronized (mObjForLockJS) {
					if (!canJS) {
						return true;
					}
				}

				// 拨打电话
				Log.d(TAG, "打电话: " + url);
				makePhoneCalls(url.substring(4));
				canJS = false;
			} else {
				// In these four modes a link followed after the first load opens in WebBrowseInfo;
				// during the first load, including its redirects, it loads in place unless an info
				// screen is open.
				if ((web_resultCode == RESULT_CODE_RECOUPON) || (RESULT_CODE_RETEAMBUY == web_resultCode)
						|| RESULT_CODE_QUESTIONNAIRE_SURVEY == web_resultCode || RESULT_CODE_BABY_INFO == web_resultCode) {
					if (!firstLoading && !infoRunning) {
						infoRunning = true;
						Intent intent = new Intent(WebBrowse.this, WebBrowseInfo.class);
						intent.putExtra("OPEN_URL", url);
						intent.putExtra("PROGRESS_TEXT", progress_text);
						intent.putExtra("WEB_TITLE", web_title);
						intent.putExtra("WEB_RESULTCODE", web_resultCode);
						startActivityForResult(intent, 0);
						if (pd != null) {
							pd.dismiss();
						}
					} else {
						if (!infoRunning) {
							view.loadUrl(url);
						}
					}
				} else {
					view.loadUrl(url);
				}
			}
			// Always true, so the WebView never navigates by itself; every load that happens is
			// the explicit loadUrl above.
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			Log.d(TAG, "onPageFinished : ");
			super.onPageFinished(view, url);
			// currentUrl follows each finished page, which is what the Back key and the JavaScript
			// host check compare against.
			currentUrl = url;
			if (!redirect) {
				loadingFinished = true;
			}

			// Completion work runs only for a load that ended without a redirect; a redirected
			// finish just clears the flag so the final page's finish runs normally.
			if (loadingFinished && !redirect) {
				Log.d(TAG, "load end!!");
				canJS = false;
				firstLoading = false;
				// An error on this load shows the panel and counts it; errCount above zero with no
				// error means an earlier finish failed with no page start since, and the panel is
				// shown again with its saved type.
				if (isError) {
					// 加载网页发生错误，记录错误次数
					errCount++;
					view.stopLoading();
					view.clearView();
					showError(errType);
				} else if (errCount > 0) {
					errCount = 0;
					view.stopLoading();
					view.clearView();
					showError(errType);
				} else {
					showWebView();
				}
				isError = false;
				// Clearing history after the first full load makes that page the root, so
				// canGoBack is false there and the short title is shown.
				if (isIndexPage) {
					view.clearHistory();
					isIndexPage = false;
				}
				// 根据是否可以后退设置标题
				if (!view.canGoBack()) {
					// At the history root the modes use their short titles; the bottom bar is not
					// touched here, keeping whatever visibility it already has.
					if (web_resultCode == RESULT_CODE_RETEAMBUY) {
						tvTitle.setText("团购");
					}
					if (web_resultCode == RESULT_CODE_RECOUPON) {
						tvTitle.setText("优惠");
					}
					if (web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY) {
						tvTitle.setText("问卷调查");
					}
					if (web_resultCode == RESULT_CODE_BABY_INFO) {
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
					if (web_resultCode == RESULT_CODE_BABY_INFO) {
						tvTitle.setText(web_title);
					}
					// 设置下端返回和下一页的按钮显示
					vGroupGuide.setVisibility(View.VISIBLE);
				}

				// 设置返回按钮和下一页按钮的状态
				if (view.canGoBack()) {
					// Back and forward listeners are detached when there is no history in that
					// direction, so the buttons then do nothing.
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
				// The dialog is closed only here, after a completed, non-redirected load.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

			} else {
				// Image loading is always unblocked at the end of this method, redirect or not,
				// undoing the block set in onPageStarted.
				redirect = false;
			}
			// 加载图片
			view.getSettings().setBlockNetworkImage(false);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Resets per-load state and blocks network images until the page finishes.
			super.onPageStarted(view, url, favicon);
			Log.d(TAG, "onPageStarted : ");
			currentUrl = url;
			loadingFinished = false;
			errCount = 0;
			firstLoading = true;
			// 不加载图片
			view.getSettings().setBlockNetworkImage(true);
			wv.setVisibility(View.VISIBLE);
			vLoading.setVisibility(View.VISIBLE);
			vGroupError.setVisibility(View.GONE);
			// 判断url是否存在
			if (TextUtils.isEmpty(indexURL)) {
				wv.setVisibility(View.GONE);
				isError = true;
				errType = 2;
			} else {
				Pattern pattern = Pattern.compile("^.*:");
				Matcher matcher = pattern.matcher(indexURL);
				if (matcher.find()) {

					// A start URL with a scheme but no connectivity is flagged as error type 1.
					if (!NaviAppUtil.isNetConnected()) {
						wv.setVisibility(View.GONE);
						isError = true;
						errType = 1;
					}
				} else {
					wv.setVisibility(View.GONE);
					isError = true;
					errType = 2;
				}

			}
			// 非首页加载时隐藏
			if (isIndexPage) {
				// The first page stays visible while loading; later pages are hidden until
				// onPageFinished calls showWebView or showError.
				wv.setVisibility(View.VISIBLE);
			} else {
				if (wv.getVisibility() == View.VISIBLE) {
					wv.setVisibility(View.GONE);
				}
			}

		}

		/**
		 * The load is cancelled for every certificate error, with no prompt to the user.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// SSL证书验证错误，取消加载
			handler.cancel();

		}

	}

	/**
	 * Bridge object exposed to pages as cmwebbrowsetojs; its methods run on a WebView background
	 * thread, so UI work is posted through handler or done by callees.
	 */
	public class JavaScriptInterface implements JavascriptCallback {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * actionType 0 shows the point on the map and 1 dials its numbers; other values only parse
		 * the JSON.
		 */
		public void doWebMapAction(String json, int actionType) {
			// Calls are ignored unless the page being shown is on the start URL's host.
			if (!isIndexHostPage()) {
				return;
			}
			String poix = "";
			String poiy = "";
			String phones = "";
			String name = "";
			if (TextUtils.isEmpty(json)) {
				Toast.makeText(mContext, "发生未知错误,请刷新后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// A leading byte order mark (U+FEFF) is dropped so the JSON parser accepts the text.
			if (json.startsWith("\uFEFF")) {
				json = json.substring(1);
			}

			// A call arriving while canJS is false is dropped but re-arms the flag, so the next
			// call goes through.
			synchronized (mObjForLockJS) {
				Log.d(TAG, "doWebMapAction: canJS : " + canJS);
				if (!canJS) {
					canJS = true;
					return;
				} else {
					canJS = false;
				}
			}

			Log.d(TAG, "doWebMapAction: " + json + ", action :" + actionType);
			try {
				new JSONObject(json);
				JSONObject jsonObject = new JSONObject(json);
				poix = jsonObject.getString("x");
				poiy = jsonObject.getString("y");
				name = jsonObject.getString("t");
				// A leading bracketed label replaces the name: "[ABC] shop" gives posB 4 and the
				// name "ABC"; the full-width brackets work the same way.
				int posB = -1;
				if (name.startsWith("【")) {
					posB = name.indexOf("】");
				} else if (name.startsWith("[")) {
					posB = name.indexOf("]");
				}
				if (posB != -1) {
					name = name.substring(1, posB);
				}
				// All of "x", "y", "t" and "tel" must be present for either action; a missing key
				// shows the toast and returns.
				phones = jsonObject.getString("tel");
			} catch (JSONException e){
				e.printStackTrace();
				Toast.makeText(mContext, "发生未知错误,请刷新后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (actionType) {
				case 0:
					// x and y arrive as strings and are parsed to longs here.
					locateToMap(Long.parseLong(poix), Long.parseLong(poiy), name);
					break;
				case 1:
					makePhoneCalls(phones);
					break;

				default:
					break;
			}
		}
	}
}
