/*
 * Hosts a full-screen WebView that opens a URL taken from the saved bundle or the launching
 * intent, shows a spinner dialog while pages load, and exposes a JavaScript bridge that can jump
 * to the map or open the dialer. The WEB_RESULTCODE value picks the mode: 100 swallows the back
 * key, 200 shows the forward/back/refresh/exit bar, 201 makes the return button step back through
 * history, and 102 keeps the WebView's default client. onCreate must request full screen before
 * setContentView and create the dialog before the buttons and WebView, whose listeners use it.
 * Bridge calls and tel: links share canJS, isJSProcessing and lastJSTime under mObjForLockJS, so
 * only one is handled at a time; each handling path clears isJSProcessing when it ends. finish and
 * onDestroy both run exitWebView, which stops the WebView and drops the WebView and dialog
 * references.
 */
package com.cynolor.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowseInfo extends CMActivity
{
    private static final String TAG = "WebBrowseInfo";
    /**
     * Keys shared by the launching intent's extras and the saved-instance bundle; onCreate reads
     * them from either source and onSaveInstanceState writes the same four back.
     */
    public static String OPEN_URL = "OPEN_URL";
    public static String PROGRESS_TEXT = "PROGRESS_TEXT";
    public static String WEB_TITLE = "WEB_TITLE";
    public static String WEB_RESULTCODE = "WEB_RESULTCODE";
    /**JS 回调最少间隔时间, 1000毫秒*/
    private static final int JS_CALL_MIN_INTERVAL = 1000;
    /**跳转至充值*/
    private static final int RESULT_CODE_RECHARGE = 100;
    /**跳转至团购*/
    private static final int RESULT_CODE_RETEAMBUY = 200;
    /**跳转至优惠*/
    private static final int RESULT_CODE_RECOUPON = 201;
    /**跳转至推荐*/
    private static final int RESULT_CODE_RECOMMEND = 102;

    private WebView wv;
    /**
     * Start page of the session; onCreate overwrites this default with the OPEN_URL value, and
     * onNewIntent replaces it. The back key compares the current page against it.
     */
    private String indexURL = "http://www.portal.example";
    /**
     * loadingFinished and redirect together tell a finished page from a redirect hop:
     * shouldOverrideUrlLoading sets redirect when a new URL arrives before the previous load
     * finished, and onPageFinished treats a load as complete only when no redirect is pending.
     */
    private boolean loadingFinished;
    private boolean redirect;
    private String progress_text = "页面加载中,请稍候...";
    private String web_title = "示例导航";
    private int web_resultCode = 0;
    /**
     * Counts onPageFinished calls from 1, so the first page start keeps the caller's progress text
     * and later starts switch to the webview_text string.
     */
    private int progress_text_count = 1;
    /**
     * Stays true until the first complete page load, which then clears older history. onNewIntent
     * sets it again, as does interrupting a load at history index 0 or -1.
     */
    private boolean isIndexPage = true;
    /** 是否正在处理JS调用*/
    private boolean isJSProcessing = false;
    /** 用于JS调用处理过程 锁对象*/
    private Object mObjForLockJS = new Object();
    /** 上一次JS回调的时间*/
    private Long lastJSTime = 0l;
    /** 页面逐层加载过程是否被中断*/
    private boolean isLoadInterrupted = false;
    /** 是否可以调用JS*/
    private boolean canJS = true;
    /** 选择拨打电话的dlg */
    private AlertDialog mSelectTelDlg;

    /**
     * Updated on every page start and finish; onKeyDown compares it with indexURL to choose
     * between going back and closing.
     */
    private String currentUrl;
    private TextView tvTitle;

    private Button btnForward;

    private Button btnBack;

    private Button btnExit;

    private Button btnRefresh;

    private Button btnRet;
    private ViewGroup vGroupGuide;

    /**
     * Order matters: the extras are read first because makeFullScreen, btnInit and webviewInit all
     * depend on the URL, title and mode. The window feature must be requested before
     * setContentView, and pd must exist before the listeners that show it are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        if (savedInstanceState != null)
        {
            indexURL = savedInstanceState.getString(OPEN_URL);
            progress_text = savedInstanceState.getString(PROGRESS_TEXT);
            web_title = savedInstanceState.getString(WEB_TITLE);
            web_resultCode = savedInstanceState.getInt(WEB_RESULTCODE);

        } else
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                indexURL = intent.getStringExtra(OPEN_URL);

                progress_text = intent.getStringExtra(PROGRESS_TEXT);
                web_title = intent.getStringExtra(WEB_TITLE);
                web_resultCode = intent.getIntExtra(WEB_RESULTCODE, 0);

            }
        }

        currentUrl = indexURL;
        Log.e(TAG, "url: " + indexURL);

        makeFullScreen();

        setContentView(R.layout.webbrowse);
        createProgress(progress_text);
        btnInit();
        webviewInit();
    }

    /**
     * Single spinner dialog for the activity: shown on navigation and page start, dismissed when a
     * load completes or is interrupted, and set to null by exitWebView, so every use checks for
     * null.
     */
    private ProgressDialog pd;

    /**
     * Configures the WebView, attaches the bridge and clients, and then loads indexURL. The
     * settings are applied before loadUrl so that the first load already uses them.
     */
    private void webviewInit()
    {
        wv = (WebView) findViewById(R.id.wv);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setPluginsEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);

        // Page scripts reach the inner JavaScriptInterface as window.cmwebbrowsetojs, calling its
        // finish and doWebMapAction methods.
        wv.addJavascriptInterface(new JavaScriptInterface(this), "cmwebbrowsetojs");

        // 滚动条覆盖在内容上
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        wv.setInitialScale(1); // 此设置,让网页完整显示在屏幕上
        
        // For mode 102 the WebView keeps its default client, so webviewclient's tel: interception,
        // history clearing, button updates and SSL handling do not run.
        if (web_resultCode != RESULT_CODE_RECOMMEND)
        {
        	// 推荐页面不使用自定义的WebViewClient
            wv.setWebViewClient(new webviewclient());
        }

        wv.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
            {
                // Grants twice the space the app cache asked for; for example, a 3 MB request gets
                // a 6 MB quota.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
            {
                // Grants twice the estimated database size, so a 2 MB estimate gets a 4 MB quota.
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }

        });

        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        WebSettings webView_setting = wv.getSettings();
        webView_setting.setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView_setting.setDatabasePath(dir);
        // Enable Application Caches
        webView_setting.setAppCacheEnabled(true);
        // 应用缓存路径只设置一次
        if (firstSetCachePath)
        {
            // Resolves the app's private "cache" directory path; the static firstSetCachePath flag
            // means only the first instance in the process sets it.
            String appCachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            webView_setting.setAppCachePath(appCachePath);
            firstSetCachePath = false;
        }
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap on the application cache.
        webView_setting.setAppCacheMaxSize(1024 * 1024 * 8);
        webView_setting.setDomStorageEnabled(true);

        // Cached copies are used even when expired; the network is used only when nothing is
        // cached.
        webView_setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView_setting.setAllowFileAccess(true);

        webView_setting.setDefaultTextEncodingName("UTF-8");

        wv.loadUrl(indexURL);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        wv.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });
        // Tracks the last touch phase into canJS and returns false, so the WebView still receives
        // every touch and scrolling keeps working.
        wv.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction()== MotionEvent.ACTION_UP)
				{
					canJS = true;
				}else {
					canJS = false;
				}
				return false;
			}
		});
    }

    /**
     * Static, so it persists across activity instances for the life of the process.
     */
    private static boolean firstSetCachePath = true;

    /**
     * Applies the zoom settings, then hides the on-screen zoom buttons while pinch zoom stays on.
     * On API 11 and later it invokes setDisplayZoomControls(false) by reflection; on older
     * versions it reaches getZoomButtonsController and hides its container. Any reflection failure
     * is logged, and the settings already applied stay in effect.
     */
    private void setWebViewZooomEnable(WebView wv, boolean isZoomEnable)
    {
        // 是否可支持缩放网页，并显示缩放控件
        wv.getSettings().setBuiltInZoomControls(isZoomEnable);
        wv.getSettings().setSupportZoom(isZoomEnable);

        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        try
        {
            Log.e(TAG, "sdk level : " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            { // android 3.0 以上
                wv.getSettings().getClass().getMethod("setDisplayZoomControls", boolean.class).invoke(wv.getSettings(), false);
            } else
            {
                Method getZoomButtonsController = wv.getClass().getMethod("getZoomButtonsController");
                ZoomButtonsController zoom_controll = (ZoomButtonsController) getZoomButtonsController.invoke(wv, null);
                // 隐藏缩放控制
                ViewGroup gp = zoom_controll.getContainer();
                gp.setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "webview设置缩放失败");
        }
    }

    /**
     * Binds the title and the five buttons. Only mode 200 shows the bottom navigation bar; every
     * other mode shows the single return button instead.
     */
    private void btnInit()
    {
        tvTitle = (TextView) findViewById(R.id.webview_title);
        tvTitle.setText(web_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.webBrowse_title_font));

        btnRet = (Button) findViewById(R.id.btn_webview_ret);
        btnRet.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In mode 201 the return button walks back through the WebView history and closes
                // the activity only when there is nothing left to go back to; every other mode
                // closes at once.
                if (web_resultCode == RESULT_CODE_RECOUPON)
                {
                    if (wv.canGoBack())
                    {
                        if (pd != null)
                        {
                            pd.show();
                        }
                        wv.goBack(); // goBack()表示返回WebView的上一页面
                    } else
                    {
                        if (pd != null)
                        {
                            pd.dismiss();
                        }
                        finish();
                    }
                }else
                {
                	 if (pd != null)
                     {
                         pd.dismiss();
                     }
                	finish();
                }
            }
        });

        vGroupGuide = (ViewGroup) findViewById(R.id.LL_webview_bottom);
        btnForward = (Button) findViewById(R.id.forword);
        btnForward.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (wv.canGoForward())
                {
                    if (pd != null)
                    {
                        pd.show();
                    }
                    wv.goForward();
                }
            }

        });

        btnBack = (Button) findViewById(R.id.back);
        btnBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (wv.canGoBack())
                {
                    if (pd != null)
                    {
                        pd.show();
                    }
                    wv.goBack(); // goBack()表示返回WebView的上一页面
                }
            }

        });

        btnExit = (Button) findViewById(R.id.exit);
        btnExit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pd != null)
                {
                    pd.dismiss();
                }
                finish();
            }
        });

        btnRefresh = (Button) findViewById(R.id.update);
        btnRefresh.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pd != null)
                {
                    pd.show();
                }
                wv.reload();
            }
        });

        // Both navigation buttons start with their "b" backgrounds, which onPageFinished uses for
        // the disabled state, until the first load completes and reports the real history.
        btnForward.setBackgroundResource(R.drawable.btn_424b);
        btnBack.setBackgroundResource(R.drawable.btn_423b);
        if (web_resultCode == RESULT_CODE_RETEAMBUY )
        {
            vGroupGuide.setVisibility(View.VISIBLE);
            btnRet.setVisibility(View.GONE);
        } else
        {
        	 vGroupGuide.setVisibility(View.GONE);
             btnRet.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Must run before setContentView, since a window feature can't be requested after content is
     * set; it also keeps the screen on while browsing.
     */
    private void makeFullScreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The dialog is not cancelable, so back does not simply dismiss it; onKeyListener handles back
     * instead and stops the load. It is shown at once to cover the first page load.
     */
    private void createProgress(String text)
    {
        pd = new ProgressDialog(WebBrowseInfo.this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setOnKeyListener(onKeyListener);
        pd.setMessage(text);
        pd.show();
    }

    /**
     * Paired with onPause: sets the main activity's media state to 1 here and to 0 when paused,
     * when that activity exists.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (MainActivity.mMainActivity != null)
        {
            MainActivity.mMainActivity.setMediaPlayState(1); // 恢复播放
        }
    }

    /**
     * A new OPEN_URL replaces the start page, and isIndexPage is set so the history before it is
     * cleared once it finishes loading. An intent without the extra leaves the page unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.e(TAG, "onNewIntent");
        super.onNewIntent(intent);
        if (intent != null)
        {
            String url = intent.getStringExtra(OPEN_URL);
            if (url != null)
            {
                Log.e(TAG, "newUrl: " + url + "\nlastUrl: " + indexURL);
                this.isIndexPage = true; // 加载完成后在onPageFinished()中清除历史记录
                this.indexURL = url;
                this.wv.loadUrl(indexURL);


            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Also reached after finish(); exitWebView null-checks both references, so the second call
        // does nothing.
        exitWebView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString(OPEN_URL, indexURL);
        outState.putString(PROGRESS_TEXT, progress_text);
        outState.putString(WEB_TITLE, web_title);
        outState.putInt(WEB_RESULTCODE, web_resultCode);
    }

    @Override
    public void finish()
    {
        Log.e(TAG, "finish");
        exitWebView();
        super.finish();
    }

    /**
     * Stops any load, passes the WebView to CleanCacheWebView.clearCookie, and drops the wv and pd
     * references. Later calls then skip both blocks.
     */
    private void exitWebView()
    {
        if (wv != null)
        {
            Log.e(TAG, "退出浏览器,清理缓存");
            wv.stopLoading();
            
            CleanCacheWebView.clearCookie(wv);
            wv = null;
        }

        if (pd != null)
        {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onPause()
    {
        if (MainActivity.mMainActivity != null)
        {
            MainActivity.mMainActivity.setMediaPlayState(0); // 暂停播放
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Mode 100 swallows back entirely, so the user can leave only through the page or the
        // buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_resultCode == RESULT_CODE_RECHARGE)
        {// 充值页面不能返回
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.e(TAG, "onKeyDown KEYCODE_BACK");
            // Away from the start page, back goes one step back in history with the spinner shown.
            // On the start page, or when either URL is null, the activity finishes. If the page
            // differs but there is no history, the key falls through to super.
            if (currentUrl != null && indexURL != null && !currentUrl.equals(indexURL))
            {

                if (wv != null && wv.canGoBack())
                {
                    if (pd != null)
                    {
                        pd.show();
                    }
                    wv.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                }
            } else
            {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Attached to pd. Because the dialog can't be cancelled, a back press while it shows
     * interrupts the load: the history index decides whether the user is still on the start page
     * (index 0, or -1 when there is no history), and the title and bar are reset for that page in
     * modes 200 and 201 before the dialog is dismissed and loading stops.
     */
    private OnKeyListener onKeyListener = new OnKeyListener()
    {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && pd != null && pd.isShowing())
            {
                Log.e(TAG, "stopLoading!!");
                isLoadInterrupted = true; // 当前页面加载过程被中断
                WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
                int currentIndex = mWebBackForwardList.getCurrentIndex();
                Log.e(TAG, "currentIndex : " + currentIndex);
                // For example, with the history [start, detail] and the current index 1, mode 200
                // shows the third-party title and the bottom bar; at index 0 it shows the start
                // title and the return button.
                if (-1 == currentIndex || currentIndex == 0)
                {
                    isIndexPage = true;
                    if (web_resultCode == RESULT_CODE_RETEAMBUY )
                    {
                        // 设置当前页面的标题
                        tvTitle.setText("团购");

                        btnRet.setVisibility(View.VISIBLE);
                        vGroupGuide.setVisibility(View.GONE);
                    }
                    if (web_resultCode == RESULT_CODE_RECOUPON)
                    {
                        tvTitle.setText("优惠");
                    }
                } else
                {
                    if (web_resultCode == RESULT_CODE_RETEAMBUY)
                    {
                        // 设置当前页面的标题
                        tvTitle.setText("第三方团购网站");
                        vGroupGuide.setVisibility(View.VISIBLE);
                        btnRet.setVisibility(View.GONE);
                    }
                    if (web_resultCode == RESULT_CODE_RECOUPON)
                    {
                        tvTitle.setText("优惠详情");
                    }
                }

                pd.dismiss();
                wv.stopLoading(); // 停止加载,清除掉webview的请求
                return true;
            }
            return false;
        }
    };

    /**
     * 检测网络是否可用
     * 
     * @param context
     */
    public static boolean getConnectStatus(Context context)
    {
        // Returns true only when there is an active network and it reports itself available; when
        // there is no active network the result is false.
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        {
            return true;
        }
        return false;
    }

    /**
     * js本地接口
     * 
     */
    public class JavaScriptInterface implements JavascriptCallback
    {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c)
        {
            mContext = c;
        }

        /** 关闭浏览页面 */
        public void finish()
        {
            WebBrowseInfo.this.finish();
        }

        /**
         * The gate under the lock drops a call if another is still being handled. It also drops
         * one while canJS is false, but then resets canJS to true so the next check passes. It
         * drops a call within 1000 ms of the last accepted one; otherwise it records the time and
         * marks processing. For example, if a call is accepted at t=5000, one at 5600 is dropped
         * and one at 6100 passes.
         */
        public void doWebMapAction(String json, int actionType)
        {
            if (TextUtils.isEmpty(json))
            {
                Toast.makeText(mContext, "发生未知错误,请刷新后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e(TAG, "doWebMapAction: canJS : "+canJS);
            
            synchronized (mObjForLockJS)
            {
				if (isJSProcessing)
				{
					return;
				}
				if (!canJS)
				{
					canJS = true;
					return;
				}
                Long currentTime = System.currentTimeMillis();
				if (currentTime - lastJSTime < JS_CALL_MIN_INTERVAL)
				{
					return;
				} else
				{
					lastJSTime = currentTime;
					isJSProcessing = true;
				}
			}
            Log.e(TAG, "doWebMapAction: " + json + ", action :" + actionType);
            try
            {
                // The keys x, y, t and tel are all read before the action is chosen, so a payload
                // missing any of them throws JSONException and takes the toast path even when the
                // action doesn't use that value.
                JSONObject jsonObject = new JSONObject(json);
                long x, y;
                String name, phones;
                x = jsonObject.getLong("x");
                y = jsonObject.getLong("y");
                name = jsonObject.getString("t");
                int rightIdx = -1;
                // Keeps only the bracketed part of a name that starts with a full-width or ASCII
                // bracket: "[Cafe]Main St" becomes "Cafe". Without a closing bracket, the name is
                // kept as is.
                if (name.startsWith("【"))
                {
                    rightIdx = name.indexOf("】");
                } else if (name.startsWith("["))
                {
                    rightIdx = name.indexOf("]");
                }
                if (rightIdx != -1)
                {
                    name = name.substring(1, rightIdx);
                }
                phones = jsonObject.getString("tel");
                // Action 0 goes to the map and action 1 to the dialer, each of which clears
                // isJSProcessing itself; any other action clears it here so later calls aren't
                // blocked.
                if (actionType == 0)
                {
                    locateToMap(x, y, name);
                } else if (actionType == 1)
                {
                    makePhoneCalls(phones);
                } else
                {
                    synchronized (mObjForLockJS)
                    {
                        isJSProcessing = false;
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                synchronized (mObjForLockJS)
                {
                    isJSProcessing = false;
                }
                Toast.makeText(mContext, "发生未知错误,请刷新后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 定位到电子地图
     * 
     * @param x
     * @param y
     * @param poiName
     */
    public void locateToMap(long x, long y, String poiName)
    {
        synchronized (mObjForLockJS)
        {
            isJSProcessing = false;
        }
        MainActivity.mLocX = x;
        MainActivity.mLocY = y;
        MainActivity.mLocPoiName = poiName;
        MainActivity.mEnterB2 = 1;
        Intent intent = new Intent(this, ParentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 执行拨打电话动作
     * 
     * @param phones
     */
    public void makeAPhoneCall(String phones)
    {
        try
        {
            Log.e(TAG, "makeAPhoneCall: " + phones);
            // 号码为空时提示
            if (phones.trim().length() == 0)
            {
                Toast.makeText(this, "电话号码是空的", Toast.LENGTH_SHORT).show();
            } else
            {
                // 得到拨号页面
                Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones));
                startActivity(myIntentDial);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 执行拨打电话动作
     * 
     * @param phones
     */
    private void makePhoneCalls(String phones)
    {
        String regionStr = null;
        if (!TextUtils.isEmpty(phones))
        {
        	String []tels;
            // 解析出号码列表
            tels = RegexHelper.parsePhoneNumbers(phones);
            if (tels == null)
            {
                tels = new String[] { phones };
            }
            for (int i = 0; i < tels.length; i++)
            {
                // The area code carries forward: a dashed number sets regionStr to its text before
                // the first dash and loses its dashes, and a later number without a dash gets
                // regionStr prepended. For example, "010-12345678" and "87654321" become
                // "01012345678" and "01087654321". An undashed number that comes before any dashed
                // one stays unchanged.
                int regionIndex = tels[i].indexOf("-");
                if (regionIndex != -1) regionStr = tels[i].substring(0, regionIndex);
                // 去掉号码分割线
                if (tels[i].contains("-"))
                {
                    tels[i] = tels[i].replaceAll("-", "");
                } else if (regionStr != null)
                {
                    tels[i] = regionStr + tels[i]; // 补齐区号
                }
            }
            if (tels.length == 1)
            {
                makeAPhoneCall(tels[0]);
                synchronized (mObjForLockJS)
                {
                    isJSProcessing = false;
                }
            } else if (tels.length > 1)
            {
                final String[] telArray = tels;
                // 弹出一个窗口，让用户来选择
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Choosing an entry dials it and clears the flag; dismissing the dialog with back
                // or an outside touch also clears it through onCancel.
                mSelectTelDlg = builder.setCancelable(true).setTitle("请选择要拨打的电话").setItems(tels, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.e(TAG, "which: " + which);
                        makeAPhoneCall(telArray[which]);
                        synchronized (mObjForLockJS)
                        {
                            isJSProcessing = false;
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        Log.e(TAG, "dlg onCancel");
                        synchronized (mObjForLockJS)
                        {
                            isJSProcessing = false;
                        }
                    }
                }).create();
                mSelectTelDlg.show();
            }
        } else
        {
            synchronized (mObjForLockJS)
            {
                isJSProcessing = false;
            }
            Toast.makeText(this, "没有电话", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 验证电话号码的合法性
     * 
     * @param phoneNumber
     */
    public static boolean isPhoneNumberValid(String phoneNumber)
    {
        boolean isValid = false;
        String expression = "^//(?(//d{3})//)?[- ]?(//d{3})[- ]?(//d{5})$";
        String expression2 = "^//(?(//d{3})//)?[- ]?(//d{4})[- ]?(//d{4})$";
        CharSequence inputStr = phoneNumber;
        /*
         * 创建Pattern对象
         */
        Pattern pattern = Pattern.compile(expression);
        /*
         * 创建Matcher对象
         */
        Matcher matcher = pattern.matcher(inputStr);
        Pattern pattern2 = Pattern.compile(expression2);
        Matcher matcher2 = pattern2.matcher(inputStr);
        if (matcher.matches() || matcher2.matches())
        {
            isValid = true;
        }
        return isValid;
    }

    class webviewclient extends WebViewClient
    {

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale)
        {
        	Log.e(TAG, "oldScale : "+oldScale+", newScale : "+newScale);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.e(TAG, "onReceivedError() ");
            Toast.makeText(WebBrowseInfo.this, "Sorry!" + description, Toast.LENGTH_LONG).show();
        }

        /**
         * The first lines detect redirects for onPageFinished. tel: links pass through the same
         * gate as bridge calls: while busy, or while canJS is false, the link is swallowed and
         * canJS is forced false. Any other URL is loaded in this same WebView, and returning true
         * stops the WebView from loading it a second time. For example, "tel:010-1234" passes
         * "010-1234" to makePhoneCalls.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (!loadingFinished)
            {
                redirect = true;
            }
            loadingFinished = false;

            if (url.startsWith("tel:"))
            {
            	synchronized (mObjForLockJS)
                {
                	if (isJSProcessing || !canJS)
                	{
                		canJS = false;
                		return true;
                	}
                	isJSProcessing = true;
				}
                Log.e(TAG, "打电话: " + url);
                makePhoneCalls(url.substring(4));// 去掉 "tel:" 前缀
                canJS = false;
            } else
            {
                wv.loadUrl(url);
            }
            return true;
        }

        /**
         * A redirect hop looks like this: A starts, B arrives through shouldOverrideUrlLoading
         * before A finishes (so redirect is true), A finishes and only clears redirect, and then B
         * finishes with redirect false and is treated as complete. canJS is cleared first, so any
         * bridge call after a load needs a fresh touch ACTION_UP.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            
            canJS = false; // 不能调用JS接口 
            currentUrl = url;
            if (!redirect)
            {
                loadingFinished = true;
            }
            if (loadingFinished && !redirect)
            {
                Log.e(TAG, "load end!!");
                if (isIndexPage)
                {
                    // Drops the entries before the start page, so back and canGoBack stay within
                    // pages reached from it.
                    view.clearHistory(); // 清除掉默认页之前的历史记录,保证历史记录都是该辅助导航的
                    isIndexPage = false;
                }

                if (web_resultCode == RESULT_CODE_RETEAMBUY )
                {
                    // 设置当前页面的标题
                    tvTitle.setText("第三方团购网站");
                    vGroupGuide.setVisibility(View.VISIBLE);
                    btnRet.setVisibility(View.GONE);
                }
                if (web_resultCode == RESULT_CODE_RECOUPON)
                {
                    tvTitle.setText("优惠详情");
                }
                // The normal and "b" backgrounds mark the navigation buttons as enabled or
                // disabled, based on the history after this load.
                if (view.canGoBack())
                {
                    // 后退按钮可用
                    btnBack.setBackgroundResource(R.drawable.btn_423);
                } else
                {
                    // 后退按钮不可用
                    btnBack.setBackgroundResource(R.drawable.btn_423b);
                }
                if (view.canGoForward())
                {
                    // 前进按钮可用
                    btnForward.setBackgroundResource(R.drawable.btn_424);
                } else
                {
                    // 前进按钮不可用
                    btnForward.setBackgroundResource(R.drawable.btn_424b);
                }
                if (pd != null && pd.isShowing())
                {
                    pd.dismiss();
                }
            } else
            {
                redirect = false;
            }
            // Runs for every finish, including redirect hops, so page text appears before images
            // and later page starts use the generic message.
            progress_text_count++;
            view.getSettings().setBlockNetworkImage(false);
        }

        /**
         * Network images are blocked for the whole load and unblocked in onPageFinished. The
         * spinner is shown for each page start, with the caller's text only on the first load.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
            loadingFinished = false;
            isLoadInterrupted = false;
            view.getSettings().setBlockNetworkImage(true);
            if (progress_text_count > 1)
            {
                if (pd != null)
                {
                    pd.setMessage(getString(R.string.webview_text)); // 设置进度对话框信息
                }

            }
            if (pd != null && !pd.isShowing())
            {
                pd.show();
            }
        }

        /**
         * Every SSL error cancels the request, so the page does not load.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // 证书无效时不继续加载
            handler.cancel();
        }

    }

}
