/*
 * Hosts an in-app web page inside a mode screen, with back, forward, refresh and exit buttons, a
 * loading indicator, an error panel and a title that changes with the caller's result code.
 * initData reads the URL, progress text, title and result code from the Intent, shows a progress
 * dialog, binds the buttons, configures the WebView, loads the page and schedules a 20-second
 * timeout on handler. Webviewclient's page callbacks share the flags loadingFinished, redirect,
 * isError, errCount and isIndexPage to choose between the page, the error panel and the titles.
 * Page scripts call JavaScriptInterface, gated by canJS, to open a map position, dial a number,
 * share, read the location or close the screen.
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

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CldModeB1;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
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

public class CM_Mode_WebBrowse1 extends BaseHFModeActivity
{
    private static final String TAG = "CM_Mode_WebBrowse1";
    // 加载超时消息
    private static final int MSG_LOAD_TIMEOUT = 10115;
    /**
     * Error kinds passed to showError; each picks its own message and base text size.
     */
    private static final int ERROR_NETWORK = 1;
    private static final int ERROR_LOAD = 2;
    private static final int ERROR_TIMEOUT = 3;
	/**
	 * Spinner dialog shown from initData; onPageFinished, the timeout, the back-key listener or
	 * exitWebView dismisses it.
	 */
	private ProgressDialog pd;
	private WebView wv;
    private HPSysEnv mSysEnv;
	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity; it
	 * receives only CheckThread's result and shows the page or the network error.
	 */
	private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		Bundle data = msg.getData();
    		boolean validResponse = data.getBoolean("validResponse");
    		if (validResponse) {
    			showWebView();
    		} else {
    			showError(ERROR_NETWORK);
    		}
    	};
    };

    /**
     * Back-key handler for the progress dialog, which createProgress makes non-cancelable, so this
     * is how the user stops a slow load.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean isConsumed = false;
			// Only a BACK press while the dialog is still showing is consumed; every other key
			// falls through to the dialog's default handling.
			if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (pd != null && pd.isShowing()) {
					Log.d(TAG, "stopLoading!!");
					WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
					int currentIndex = mWebBackForwardList.getCurrentIndex();
					Log.d(TAG, "currentIndex : " + currentIndex);
					// A history index of -1 or 0 means the first page is still loading, so the
					// index-page titles are restored and the bottom bar is hidden.
					if (-1 == currentIndex || currentIndex == 0) {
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
						// A deeper page is loading, so a detail title is shown and the bottom
						// navigation bar stays visible.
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
						//不是首页,设置的栏变已显示
						vGroupGuide.setVisibility(View.VISIBLE);
					}
					// Dismissing the dialog while the activity is finishing is skipped.
					if (!isFinishing()) {
						pd.dismiss();
					}
					wv.stopLoading();
					isConsumed = true;
				}
			}
			if (isConsumed) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Intent extra keys that initData reads; callers fill them when starting this screen.
	 */
	public static String OPEN_URL = "OPEN_URL";
	public static String PROGRESS_TEXT = "PROGRESS_TEXT";
	public static String WEB_TITLE = "WEB_TITLE";
	public static String WEB_RESULTCODE = "WEB_RESULTCODE";
	
	private static final int EXIT = 10116;
	private String indexURL = "http://www.navi-portal.example";
	private String progress_text="页面加载中,请稍候...";
	private String web_title="示例导航";
	public final static int RESULT_CODE_RECHARGE = 100;
	public final static int RESULT_CODE_RETEAMBUY = 200;
	public final static int RESULT_CODE_RECOUPON = 201;
    public final static int RESULT_CODE_QUESTIONNAIRE_SURVEY = 202;
	public final static int RESULT_CODE_RECOMMEND = 102;
	public final static int RESULT_CODE_OTHER = 203;
	/**
	 * Result code from the caller; it selects the title texts, turns the vertical scrollbar on for
	 * two codes, and for RESULT_CODE_RECOMMEND skips the WebView client and the timeout error.
	 */
	private int web_resultCode=0;
	//“返回”按钮
	private Button btnBack;
	//“标题栏”
	private TextView tvTitle;
	//“加载中当”按钮
	private View vLoading;
	//“更新”按钮
	private Button btnUpdate;
	//“前进”按钮
	private Button btnForward;
	//“关闭”按钮
	private Button btn_Exit;
	//底部菜单
	private ViewGroup vGroupGuide;
	//“返回”按钮
	private View btnExit;
	//“错误的显示页”
	private ViewGroup vGroupError;
	//“网址无效、网络不通、加载失败等的提示信息！”
	private TextView tvErrorTitle;
	/**
	 * Set by onReceivedError and onPageStarted and passed to showError when onPageFinished decides
	 * the load failed.
	 */
	private int errType;
	/**
	 * Set to 1 by handler just before it opens the map mode from a page request.
	 */
	public static int location2map=0;
	private BtnOnClickListener btnListener;
	/**
	 * Phone-choice dialog kept so makePhoneCalls can dismiss the previous one before opening
	 * another.
	 */
	private AlertDialog mSelectTelDlg;
	/**
	 * When true, finish returns RESULT_OK with an empty Intent to the caller.
	 */
	private boolean isForResult;
	
	/**
	 * The layout must be set before initData, because btnInit and webviewInit look up their views
	 * in it.
	 */
	@Override
	protected boolean onInit() {
		setContentView(R.layout.webbrowse);
		initData();
		return true;
	}

	@Override
	protected String getModeName() {
		return "D.lay";
	}

	/**
	 * True until the first page finishes; onPageFinished then clears history so that page becomes
	 * the root, and the dialog's back handler sets it again when the first load is cancelled.
	 */
	private boolean isIndexPage=true;
	/**
	 * Lock for canJS, which script calls on the bridge thread and WebView callbacks on the UI
	 * thread both read and change.
	 */
	private Object mObjForLockJS = new Object();
	/**
	 * Set true on a touch-up and false on other touch actions and after each handled script or
	 * tel: request, so these requests are honoured only after a tap.
	 */
	private boolean canJS = true;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	/**
	 * The order matters: the progress dialog and buttons exist before webviewInit installs
	 * callbacks that use them, and the timeout is armed only after loadUrl is called.
	 */
	private void initData() {
	    mSysEnv = NaviAppCtx.getHPSysEnv();
	    hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
        Intent intent = getIntent();
        if (intent != null) {
        	// These extras replace the field defaults; getStringExtra returns null for a missing
        	// key, so an absent URL reaches loadUrl as null and onPageStarted treats the empty URL
        	// as a load error.
        	indexURL = intent.getStringExtra(OPEN_URL);
			progress_text = intent.getStringExtra(PROGRESS_TEXT);
			web_title = intent.getStringExtra(WEB_TITLE);
			web_resultCode = intent.getIntExtra(WEB_RESULTCODE, 0);
        }
        createProgress(progress_text);
	    btnInit();
	    try {
	    	webviewInit();
	    	CldLog.i("load url: " + indexURL);
	    	wv.loadUrl(indexURL);
            // Any earlier timeout is removed first so only one 20-second deadline is pending;
            // MSG_LOAD_TIMEOUT in handler then shows the timeout error if the page has not
            // finished.
            handler.removeMessages(MSG_LOAD_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, 20 * 1000);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
        // Recommend mode installs no WebView client, so nothing else would dismiss the progress
        // dialog.
        if (web_resultCode == RESULT_CODE_RECOMMEND) {
	        if (this != null && !isFinishing()) {
	            pd.dismiss();
	        }
	    }
	}
	
    /**
     * Used before every reload from the refresh button, the error panel and onReEnter; clearing
     * history also resets what the back buttons can reach.
     */
    public void clearCache() {
        if (wv != null) {
            wv.clearCache(true);
            wv.clearHistory();
        }
	}

	/**
	 * Configures rendering, storage, caching, geolocation and the script bridge, then installs the
	 * clients and touch listeners that drive the flags shared with Webviewclient.
	 */
	private void webviewInit() {
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setLoadsImagesAutomatically(true);
		wv.getSettings().setPluginsEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		// Network images start blocked; onPageStarted and onPageFinished unblock them, so text
		// renders before images load.
		wv.getSettings().setBlockNetworkImage(true);
		// Exposes JavaScriptInterface to page scripts under the global name cmwebbrowsetojs.
		wv.addJavascriptInterface(new JavaScriptInterface(getApplication()), "cmwebbrowsetojs");
		// 下载
		wv.setDownloadListener(new MyWebViewDownLoadListener()); 
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        if (web_resultCode == RESULT_CODE_RETEAMBUY || web_resultCode == RESULT_CODE_RECOUPON) {
			wv.setVerticalScrollBarEnabled(true);
        }
		// An initial scale of 0 leaves zoom to the WebView default, combined below with wide
		// viewport and overview mode.
		wv.setInitialScale(0);
		// Without this client, redirects, errors and page-finished events are handled by WebView
		// defaults, which is why the recommend code skips the timeout error.
		if (web_resultCode != RESULT_CODE_RECOMMEND) {
			wv.setWebViewClient(new Webviewclient());
			Log.d(TAG, "添加WebView Client监听");
		}
		wv.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		super.onProgressChanged(view, newProgress);
        		// Focus is requested on every progress step so key input reaches the page while it
        		// loads.
        		wv.requestFocus();
        	}
        	 @Override
             public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                 // The requested quota is double the space needed; for example, 5 MB needed grants
                 // 10 MB.
                 quotaUpdater.updateQuota(spaceNeeded * 2);
             }
             @Override
             public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                     long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                 quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
             }
             @Override
             public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                 // The user decides each geolocation request; the final argument false means the
                 // choice is not remembered, so the next request asks again.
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
                 super.onGeolocationPermissionsShowPrompt(origin, callback);
             }
        });
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = wv.getSettings();
        webSettings.setDatabaseEnabled(true);
        // One private app directory holds both the web database and the geolocation database.
        String databasePath = getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setBlockNetworkImage(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // firstSetCachePath is static, so the app cache path is set only by the first browser
        // screen built in the process.
        if (firstSetCachePath) {
            String cacheDirPath = getApplication().getDir("cache", Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(cacheDirPath);
            firstSetCachePath = false;
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        
        // Returning true consumes every long press, so the WebView's text-selection and context
        // actions never start.
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Records whether the last touch action was an up; returning false still passes the touch
        // to the WebView for scrolling and clicks.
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
	 * Static flag read and cleared in webviewInit.
	 */
	private static boolean firstSetCachePath = true;
    
	/**
	 * Does not download itself; the system picks the app that opens the URL.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	} 

	/**
	 * Shows the error panel and hides the loading view and the WebView; text size is the base size
	 * times the smaller scale factor of the current mode, so scales of 1.5 and 1.2 give 20 × 1.2 =
	 * 24 for network or timeout errors.
	 */
	private void showError(int errType) {
		Log.d(TAG, "加载异常");
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if (ERROR_NETWORK == errType) {
			tvErrorTitle.setText("网络连接失败");
			tvErrorTitle.setTextSize(20 * Math.min(mode.getXScaleFactor(),  mode.getYScaleFactor()));
		} else if (ERROR_LOAD == errType) {
			tvErrorTitle.setText("加载网页发生错误，请检查网络连接或网址是否正确");
			tvErrorTitle.setTextSize(16 * Math.min(mode.getXScaleFactor(),  mode.getYScaleFactor()));
		} else if (ERROR_TIMEOUT == errType) {
			tvErrorTitle.setText("加载网页超时");
			tvErrorTitle.setTextSize(20 * Math.min(mode.getXScaleFactor(),  mode.getYScaleFactor()));
		}
		vGroupError.setVisibility(View.VISIBLE);
		vLoading.setVisibility(View.GONE);
		wv.setVisibility(View.GONE);
	}

	/**
	 * Counterpart of showError: hides the error panel and loading view and shows the WebView.
	 */
	private void showWebView() {
		Log.d(TAG, "加载成功");
		vGroupError.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
		wv.setVisibility(View.VISIBLE);
	}
	
	private DefaultHttpClient mHttpClient;
    /**
     * Sends a blocking HEAD request, so it must run off the UI thread as CheckThread does; the
     * client is made once on first use and then reused.
     */
    private boolean validStatusCode(String url) {
        if (mHttpClient == null)
        {
            mHttpClient = new DefaultHttpClient();
        }
    	boolean isOK = false;
		try {
	    	HttpHead httpHead = new HttpHead(url);
	    	HttpResponse response = mHttpClient.execute(httpHead);
	    	String statuCode = String.valueOf(response.getStatusLine().getStatusCode());
	    	// The status code is compared by its first digit as text: 404 or 503 give false, while
	    	// 200 or 302 give true.
	    	if (statuCode.startsWith("4") || statuCode.startsWith("5")) {
	    		Log.d(TAG, "err : 4 or 5");
                isOK = false;
	    	} else {
	    		Log.d(TAG, "ok");
	    		isOK = true;
	    	}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			isOK = false;
		}
		return isOK;
    }

	/**
	 * Runs validStatusCode on its own thread and hands the result to mHandler, which shows the
	 * page or the network error on the main thread.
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
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Binds every button and panel to the shared BtnOnClickListener; it must run before any page
	 * callback, because those callbacks use vLoading, vGroupError, tvTitle and the navigation
	 * buttons.
	 */
	private void btnInit() {
		btnListener = new BtnOnClickListener();
		// Titles shorter than 7 characters use one title view and longer or empty titles use the
		// other; for example, a 4-character title goes to webbrowse_tv_title.
		if(!TextUtils.isEmpty(web_title)&&web_title.length()<7 ) {
			tvTitle = (TextView)findViewById(R.id.webbrowse_tv_title);
		} else {
			tvTitle = (TextView)findViewById(R.id.webbrowse_tv_title1);
		}
		tvTitle.setText(web_title);
		
		btnExit=findViewById(R.id.back);
		btnExit.setOnClickListener(btnListener);
		
		vGroupGuide = (ViewGroup) findViewById(R.id.webbrowse_layout_bottom);
		
		btnUpdate = (Button)findViewById(R.id.webbrowse_btn_update);
		btnUpdate.setOnClickListener(btnListener);
		
		btnForward = (Button)findViewById(R.id.webbrowse_btn_forward);
		btnForward.setOnClickListener(btnListener);
		
		//退出
		btn_Exit = (Button)findViewById(R.id.webbrowse_btn_exit);
		btn_Exit.setOnClickListener(btnListener);
		
		//返回
		btnBack = (Button)findViewById(R.id.webbrowse_btn_back);
		btnBack.setOnClickListener(btnListener);
		//开始都不可用
		btnForward.setBackgroundResource(R.drawable.btn_424b);
		btnBack.setBackgroundResource(R.drawable.btn_423b);
		//loading
		vLoading = (View)findViewById(R.id.webbrowse_tv_loading);
		vLoading.setVisibility(View.VISIBLE);
		//错误提示页
		vGroupError = (ViewGroup)findViewById(R.id.webbrowse_layout_error);
		vGroupError.setVisibility(View.GONE);
		// Tapping the error panel retries the load through the same handler as the refresh button.
		vGroupError.setOnClickListener(btnListener);
		tvErrorTitle = (TextView)findViewById(R.id.webbrowse_err_title);
	}
	
    /**
     * Load-state flags shared by the Webviewclient callbacks: loadingFinished is set when a page
     * finishes without a redirect, redirect marks navigation that begins before the previous load
     * finished, isError and errType record a failure, and errCount counts failures that
     * onPageFinished has reported.
     */
    private boolean loadingFinished;
    private boolean redirect;
    private int errCount;
    private boolean isError;

	/**
	 * Turns WebView load events into the visible state: loading view, page, error panel, titles
	 * and enabled navigation buttons.
	 */
	class Webviewclient extends WebViewClient {
	    @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
	        Log.d(TAG, "oldScale : " + oldScale + ", newScale : " + newScale);
	    }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError() : " + description + ", code : " + errorCode);
            // Only records the failure; the error panel is shown later by onPageFinished, once the
            // load settles.
            isError = true;
            try {
                view.stopLoading();
                view.clearView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The error kind depends on connectivity at the moment of failure: no network gives
            // ERROR_NETWORK, otherwise ERROR_LOAD.
            if (!NaviAppUtil.isNetConnected()) {
                errType = ERROR_NETWORK;
            } else {
                errType = ERROR_LOAD;
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Handles every navigation itself and returns true, so the WebView never loads a URL on
         * its own: tel: links go to the dialer helper and other URLs are reloaded here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.d(TAG, "shouldOverrideUrlLoading() : " + url);
            // A new navigation before the previous page finished is treated as a redirect, so that
            // page's finish event is not taken as the end of loading.
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            if (url.startsWith("tel:")) {
                synchronized (mObjForLockJS) {
                    // A tel: link is followed only if the user has just tapped; canJS is then
                    // cleared so a second tel: request without a new tap is ignored.
                    if (!canJS) {
                        return true;
                    }
                }
                Log.d(TAG, "打电话: " + url);
                makePhoneCalls(url.substring(4));
                canJS = false;
            }
            else {
                view.loadUrl(url.startsWith("http://") || url.startsWith("https://")? url : "http://" + url);
            }
            return true;
        }

        /**
         * The finish of a redirecting load only clears the redirect flag; the next finish without
         * a redirect settles the page, shows the page or the error and updates titles, history and
         * buttons.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished : " + url);
            super.onPageFinished(view, url);
            if (!redirect) {
                loadingFinished = true;
            }
            if (loadingFinished && !redirect) {
                Log.d(TAG, "load end!!");
                canJS = false;

                // A failure recorded during this load shows the error panel and increments
                // errCount; a clean load with errCount above zero still shows the error once, then
                // resets the count.
                if (isError) {
                    errCount++;
                    view.stopLoading();
                    view.clearView();
                    showError(errType);
                } else {
                    if (errCount > 0) {
                        errCount = 0;
                        view.stopLoading();
                        view.clearView();
                        showError(errType);
                    } else {
                        showWebView();
                    }
                }
                isError = false;
                // After the first page settles, its history is cleared so back from it leaves the
                // screen instead of returning to pages loaded before it.
                if (isIndexPage) {
                    view.clearHistory();
                    isIndexPage = false;
                }
                // With no back history the list-level titles apply; otherwise detail titles apply
                // and the bottom bar is shown.
                if (!view.canGoBack()) {
                    if (web_resultCode == RESULT_CODE_RETEAMBUY) {
                        tvTitle.setText("团购");
                    }
                    if (web_resultCode == RESULT_CODE_RECOUPON) {
                        tvTitle.setText("优惠");
                    }
                    if(web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY){
            			tvTitle.setText("问卷调查");
            		}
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
                    if(web_resultCode == RESULT_CODE_QUESTIONNAIRE_SURVEY){
            			tvTitle.setText("问卷调查");
            		}
                    if (web_resultCode == RESULT_CODE_OTHER) {
                        tvTitle.setText(web_title);
                    }
                    vGroupGuide.setVisibility(View.VISIBLE);
                }
                    //goBack后显示按钮
                if (view.canGoBack()) {
                    // A null listener makes a disabled button ignore clicks, which keeps the
                    // images and behaviour in step with the history.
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
                // The progress dialog is closed only once loading has settled, not on intermediate
                // redirect finishes.
                if (pd != null && pd.isShowing() && !isFinishing()) {
                        pd.dismiss();
                }
            } else {
                // Consumes the redirect mark so the following finish event can complete the load.
                redirect = false;
            }
            // Runs on every finish, including redirects, so images blocked by webviewInit are
            // loaded.
            view.getSettings().setBlockNetworkImage(false);
            view.invalidate();
        }

        /**
         * Resets the per-load state, shows the loading view and checks indexURL, the page the
         * screen opened with rather than the url argument, to record an error before any failure
         * callback arrives.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted : " + url);
            loadingFinished = false;
            errCount = 0;
            view.getSettings().setBlockNetworkImage(false);
            wv.setVisibility(View.VISIBLE);
            vLoading.setVisibility(View.VISIBLE);
            vGroupError.setVisibility(View.GONE);
            // An empty or null start URL is an ERROR_LOAD.
            if (TextUtils.isEmpty(indexURL)) {
                wv.setVisibility(View.GONE);
                isError = true;
                errType = ERROR_LOAD;
            } else {
                // The pattern matches if the start URL has a colon anywhere, such as after a
                // scheme; a URL without one is an ERROR_LOAD, and with no network it is an
                // ERROR_NETWORK.
                Pattern pattern = Pattern.compile("^.*:");
                Matcher matcher = pattern.matcher(indexURL);
                if (!matcher.find()) {
                    wv.setVisibility(View.GONE);
                    isError = true;
                    errType = ERROR_LOAD;
                } else {
                    if (!NaviAppUtil.isNetConnected()) {
                        wv.setVisibility(View.GONE);
                        isError = true;
                        errType = ERROR_NETWORK;
                    }
                }
            }
            // Pages after the first stay hidden behind the loading view until onPageFinished calls
            // showWebView; the first page stays visible while it loads.
            if (!isIndexPage) {
                if (wv.getVisibility() == View.VISIBLE) {
                    wv.setVisibility(View.GONE);
                }
            } else {
                wv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Cancelling the handler aborts any load that has a certificate error, so such pages never
         * display.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
	}
	
	/**
	 * One listener serves all buttons and the error panel, switching on the view id.
	 */
	class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// The top back button goes back in history and leaves the screen only when no history
			// remains, the same rule as the hardware back key in onMessageProc.
			case R.id.back:
				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					wv.stopLoading();
					finish();
				}
				break;   
		    // Refresh and error-panel taps ignore fast double clicks, restart the 20-second
		    // timeout, clear cache and history, then reload.
		    case R.id.webbrowse_layout_error:
		    	if (!CldBitmapsHelper.isFastDoubleClick()) {
		    	    handler.removeMessages(MSG_LOAD_TIMEOUT);
		    	    handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, 20 * 1000);
		    		clearCache();
		    		if (wv != null) {
						wv.reload();
		            }
		    	}
		    	break;
		    case R.id.webbrowse_btn_update:
		    	if (!CldBitmapsHelper.isFastDoubleClick()) {
		    	    handler.removeMessages(MSG_LOAD_TIMEOUT);
		    	    handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, 20 * 1000);
		    		clearCache();
		    		if (wv != null) {
						wv.reload();
		            }
		    	}
		    	break;
		    case R.id.webbrowse_btn_back:
				// Bottom-bar back and forward only move within history and never close the screen.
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
		    	if (wv != null) {
					wv.stopLoading();
					finish();
	            }
		    	break;
			}
		}
	}
	
	/**
	 * The dialog is not cancelable, so the back key reaches onKeyListener, which decides whether
	 * to stop the load.
	 */
	private void createProgress(String text) {
		pd = new ProgressDialog(getContext());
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

	/**
	 * Clears the dialog before the activity goes away; onDestroy runs the same cleanup.
	 */
	@Override
	public void finish() {
	    Log.d(TAG, "finish");
		if (isForResult) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		exitWebView();
		super.finish();
	}
	
	/**
	 * Only dismisses the progress dialog, and only while the activity is not finishing; the
	 * WebView itself is left as is.
	 */
	private void exitWebView() {
		if (wv != null) {
		    Log.d(TAG, "退出浏览器,清理缓存");
		}
        if (pd != null) {
            if (this != null && !isFinishing()) {
                pd.dismiss();
            }
        }
	}

    // 按下返回键时：网页能后退则后退，否则退出浏览页
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
	    // Handles the key on release, not on press; other events go to the base class.
	    boolean bContinue = true;

	    if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
	        HPWidgetEvent.HPWidgetKeyArgument eventKey = event.getKeyEventArgs();

	        // Returning true keeps the base mode from also acting on the back key.
	        if ((eventKey.getKeyCode() == KeyEvent.KEYCODE_BACK)
	                && (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) && wv != null) {
	            if (wv.canGoBack()) {
					wv.goBack();
				} else {
					wv.stopLoading();
					finish();
				}
	            return true;
	        }
	    }

	    bContinue = super.onMessageProc(event);
	    return bContinue;
	}
	
	/**
	 * Carries the map position to handler's message 0, so the map mode is created on the handler's
	 * thread even when a page script calls this from the bridge thread.
	 */
	public void locateToMap(long x, long y, String name) {
		final int LOCATIONG = 0;
		Message message = Message.obtain();
		message.what = LOCATIONG;
		message.getData().putLong("x", x);
		message.getData().putLong("y", y);
		message.getData().putString("name", name);
		this.handler.sendMessage(message);
	}
	
    /**
     * Opens the dialer with the number filled in instead of placing the call; a blank number shows
     * a toast, and any failure, including a null number, is caught and logged.
     */
    public void makeAPhoneCall(String phoneNumber) {
        try {
            Log.d(TAG, "makeAPhoneCall: " + phoneNumber);
            if(phoneNumber.trim().length()==0){
            	
            	Toast.makeText(getContext(), "电话号码是空的", Toast.LENGTH_SHORT).show();
            }else{
            Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri
                    .parse("tel:" + phoneNumber));
            startActivity(myIntentDial);}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Splits a phone string into numbers, normalizes area prefixes, then dials one number directly
     * or lets the user pick from several; an empty or null string shows a toast.
     */
    private void makePhoneCalls(String phones) {
        if (!TextUtils.isEmpty(phones)) {
            String[] tels = RegexHelper.parsePhoneNumbers(phones);
            // If the parser finds nothing, the whole string is dialed as one number.
            if (tels == null) {
                tels = new String[] {
                    phones
                };
            }
            String countryRegionNo = null;
            int index;
            // The part before a hyphen is kept as the area prefix for later numbers without one;
            // for example, a split of "010-1234" and "5678" gives "0101234" and "0105678".
            for (int i = 0; i < tels.length; i++) {
                index = tels[i].indexOf("-");
                if (index != -1) {
                    countryRegionNo = tels[i].substring(0, index);
                }
                if (tels[i].contains("-")) {
                    tels[i] = tels[i].replaceAll("-", "");
                }
                else {
                    if (countryRegionNo != null) {
                        tels[i] = countryRegionNo + tels[i];
                    }
                }
            }
            // An empty number list leads to neither branch, so nothing is dialed or shown.
            if (tels.length == 1) {
                makeAPhoneCall(tels[0]);
            }
            else if (tels.length > 1){
                final String[] tmpTels = tels;
                // Any open choice dialog is closed first, so at most one is showing.
                if (mSelectTelDlg != null && mSelectTelDlg.isShowing()) {
                    mSelectTelDlg.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                mSelectTelDlg = builder.setCancelable(true).setTitle("请选择要拨打的电话").setItems(tels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "which: " + which);
                        makeAPhoneCall(tmpTels[which]);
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
            Toast.makeText(getContext(), "没有电话", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Main-thread handler for the map jump, the load timeout and the script exit request.
     */
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			final int LOCATIONG = 0;
			switch (msg.what) {
			// Must match the what value 0 set in locateToMap.
			case LOCATIONG:
				long x = msg.getData().getLong("x");
				long y = msg.getData().getLong("y");
				String name = msg.getData().getString("name");
				location2map = 1;
				// Marks where the map mode was entered from and resets the global position to -1
				// before creating the CldModeB1 mode with the coordinates and name.
				HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
				hmiGvp.position = -1;
				Intent intent = new Intent(getContext(), CldModeB1.class);
	            intent.putExtra("x", x);
	            intent.putExtra("y", y);
	            intent.putExtra("name", name);
	            HFModesManager.createMode(intent);
	            Log.d("locationg", new StringBuilder().append(x).append(":").append(y).append(":").append(name).toString());
				break;
			// Shows the timeout only if the page has not settled; it cancels the progress dialog
			// first so the error panel is visible.
			case MSG_LOAD_TIMEOUT:
			    // Recommend mode sets no web view client, so loadingFinished never turns true.
			    if (!loadingFinished && web_resultCode != RESULT_CODE_RECOMMEND) {
	                if (pd.isShowing()) {
	                    pd.cancel();
	                }
	                showError(ERROR_TIMEOUT);
			    }
		        break;

			case EXIT:
				finish();
				break;
			}
		}
	};
	
	/**
	 * On return to this mode, cache and history are cleared and the page reloads.
	 */
	@Override
	protected boolean onReEnter() {
	    if (wv != null) {
            clearCache();
            wv.reload();
	    }
	    return super.onReEnter();
	}
	
	/**
	 * Bridge object whose methods page scripts call; they run on the WebView's bridge thread, so
	 * UI work is posted to handler.
	 */
	public class JavaScriptInterface implements JavascriptCallback{
		Context mContext;


        JavaScriptInterface(Context context) {
            mContext = context;
        }

        /**
         * Action 0 opens the map at x and y with name t, action 1 dials the numbers in tel, action
         * 2 shares content and url, and other codes do nothing.
         */
        public void doWebMapAction(String jsonStr, int actionType) {
            if (TextUtils.isEmpty(jsonStr)) {
                Toast.makeText(mContext, "参数错误", Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    // The string arrives URL-encoded; if decoding is unsupported the raw string is
                    // used.
                    jsonStr = URLDecoder.decode(jsonStr, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // A leading byte-order mark would break JSON parsing, so it is removed.
                if (jsonStr.startsWith("\uFEFF")) {
                    jsonStr = jsonStr.substring(1);
                }
                // Runs only after a tap: without one, this call is dropped and canJS is set true,
                // so the next call without a tap goes through; an accepted call clears the flag.
                synchronized (mObjForLockJS) {
                    Log.d(TAG, "doWebMapAction: canJS : " + canJS);
                    if (!canJS) {
                        canJS = true;
                        return;
                    }
                    canJS = false;
                }
                CldLog.d("doWebMapAction: " + jsonStr + ", action :" + actionType);
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    switch (actionType) {
                        //call up navi map
                        case 0:
                            String poix = json.getString("x");
                            String poiy = json.getString("y");
                            String name = json.getString("t");

                            int rightIdx = -1;
                            // A name that starts with a bracket keeps only the bracketed text, so
                            // "【Cafe】 Main St" becomes "Cafe"; without a closing bracket the name
                            // is unchanged.
                            if (name.startsWith("【")) {
                                rightIdx = name.indexOf("】");
                            } else if (name.startsWith("[")) {
                                rightIdx = name.indexOf("]");
                            }
                            if (rightIdx != -1) {
                                name = name.substring(1, rightIdx);
                            }

                            // The coordinates must be integer strings; otherwise the parse throws
                            // and the catch below shows the message as a toast.
                            locateToMap(Long.parseLong(poix), Long.parseLong(poiy), name);
                            break;
                            //call up tel
                        case 1:
                            final String phones = json.getString("tel");
                            // Dialogs and activities must start on the main thread, so phone
                            // handling and sharing are posted to handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    makePhoneCalls(phones);
                                }
                            });
                            break;
                            //share
                        case 2:
                            final String content = json.getString("content");
                            final String url = json.getString("url");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new CldUMengShare(CM_Mode_WebBrowse1.this, content, url);
                                }
                            });
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Missing JSON keys, bad numbers and parse errors all end here, shown as a
                    // toast on the main thread.
                    final String errMsg = e.getMessage();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "错误：" + errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

		/**
		 * Closes the screen through handler's EXIT message, so finish runs on the main thread; 0
		 * is returned to the script.
		 */
		public int finish() {
			handler.sendEmptyMessage(EXIT);
			return 0;
		}

		/**
		 * Returns JSON with the map center as x and y, errCode -1 if either is negative, a fixed
		 * accuracy of "50", and longitude and latitude from CldLocator when it has a position.
		 */
		public String getLocation() {
			int err = 0;
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			mSysEnv.getMapView().getCenter(0, point);
			if (point.getX() < 0 || point.getY() < 0) {
				err = -1;
			}
			
			
			double longitude;
			double latitude;
			// When the locator has no position, both values come from the map center divided by
			// 3600000.
			double[] pos = CldLocator.getLocationPos();
			if (pos != null) {
				longitude = pos[0];
                latitude = pos[1];
			}
			else {
			    longitude = point.getX() / 3600000;
			    latitude = point.getY() / 3600000;
			}
			

			// A JSON error is only logged, and the object built so far is still returned.
			JSONObject obj = new JSONObject();
			try {
				obj.put("errCode", err);
				obj.put("x", point.getX());
				obj.put("y", point.getY());
				obj.put("accuracy", "50");
				obj.put("longitude", longitude);
				obj.put("latitude", latitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}

	}
	
}
