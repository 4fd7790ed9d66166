/*
 * Opens a web page inside the middle layer of the M38 layout. The address comes from the intent
 * extra "modeNmae", or from CldKConfigAPI.getWebUrl(12) when that extra is empty. The page loads
 * only when a network connection exists and the address is non-empty, and the progress indicator
 * shown before loading is closed when the page finishes or fails. A JavaScript bridge named
 * cmwebbrowsetojs is re-evaluated on each navigation and kept only while the page's host matches
 * the host of the starting address; its finish method clears cookies and jumps to mode M23. The
 * toolbar buttons drive reload, back and forward, while the return button and the back key clear
 * cookies before leaving.
 */
package com.belbetra.navicm.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.graphics.Bitmap;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.InputMethodHelper;
import com.belbetra.ols.api.CldKConfigAPI;

import java.io.File;

public class CM_Mode_M38 extends BaseHFModeFragment {
	private CM_Mode_M38 mode38;
	// 定义基本控件对象
	private WebView webView = null;
	/**
	 * Starting address, and also the reference host for isConfiguredHost. It stays empty when the
	 * extra is non-empty but matches none of the known values, which leads to the invalid-address
	 * toast.
	 */
	private String URL = "";
	private HFLayerWidget layMiddle = null;
	/**
	 * Read under the key "modeNmae", exactly as spelled.
	 */
	private String urlString = null;
	private static final int WIDGET_ID_BTN_M38_RETURN = 1;
	private static final int WIDGET_ID_BTN_M38_SHOWWEB = 2;
	private static final int WIDGET_ID_BTN_REFRESH = 3;
	private static final int WIDGET_ID_BTN_BACK = 4;
	private static final int WIDGET_ID_BTN_FORWARD = 5;
	private static final int WIDGET_ID_BTN_CANCEL = 6;
	private static final String TAG = "M38";
	private static final String JS_BRIDGE_NAME = "cmwebbrowsetojs";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int arg1 = msg.arg1;
		}
	};

	@Override
	protected String getModeName() {
		return "M38.lay";
	}

	@Override
	protected boolean onInit() {
		mode38 = this;
		initControls();

		return true;
	}

	private void initControls() {
		HMIOnCtrlClickListener hmiOnCtrlClickListener = new HMIOnCtrlClickListener();

		HMIModeUtils.initControl(WIDGET_ID_BTN_M38_RETURN, this, "btnReturn", hmiOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_REFRESH, this, "btnRefresh", hmiOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnBack", hmiOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_FORWARD, this, "btnForward", hmiOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_CANCEL, this, "btnCancel", hmiOnCtrlClickListener, true, true);
		// The layer is registered under id 2 so that findLayerById can fetch it next; the WebView
		// is added into it.
		HMIModeUtils.initLayer(WIDGET_ID_BTN_M38_SHOWWEB, this, "layChange_Password", true);

		layMiddle = HMIModeUtils.findLayerById(this, WIDGET_ID_BTN_M38_SHOWWEB);
		// 根据传过来得值进行对应的界面数据的填充
		urlString = getIntent().getStringExtra("modeNmae");
		if (!TextUtils.isEmpty(urlString)) {
			// "M36" and "M36com" lead to the same address and title, while "M36cn" leads to the
			// second pair.
			if (urlString.equals("M36") || urlString.equals("M36com")) {
				URL = "http://www.navi-home.example";
				getLabel("lblGrouping").setText("导航家园网");
			} else if (urlString.equals("M36cn")) {
				URL = "http://www.navi-official.example";
				getLabel("lblGrouping").setText("导航官网");
			}
		} else {
			URL = CldKConfigAPI.getInstance().getWebUrl(12);
		}
		// Without a network only a toast appears and webView stays null, so refresh, back, forward
		// and cancel then do nothing.
		if (!HMIModeUtils.isNetworkConnected()) {
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
		} else {
			if (URL == null || URL.equals("")) {
				HFModesManager.closeProgress();
				// An empty or null address closes any progress indicator and shows the
				// invalid-address toast instead of creating the WebView.
				Toast.makeText(getContext(), R.string.Invitation_url_err, Toast.LENGTH_LONG).show();
			} else {
				setWebView();
			}
		}

	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			// 最上方返回按钮
			case WIDGET_ID_BTN_M38_RETURN:
				InputMethodHelper.hideSoftInput(getActivity());
				clearCookies();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_REFRESH:
				// Reload runs only when a page exists and the address is non-empty.
				if (webView != null && URL != null && !URL.equals("")) {
					webView.reload();
				}
				break;
			case WIDGET_ID_BTN_BACK:
				if (webView != null) {
					webView.goBack();
				}
				break;
			case WIDGET_ID_BTN_FORWARD:
				if (webView != null) {
					webView.goForward();
				}
				break;
			case WIDGET_ID_BTN_CANCEL:
				// Cancel returns only when a WebView exists; unlike the return button, it neither
				// clears cookies nor hides the keyboard.
				if (webView != null) {
					HFModesManager.returnMode();
				}
				break;

			default:
				break;
			}
		}

	}

	private void setWebView() {
		// The WebView is created once; a later call only closes the progress indicator.
		if (webView == null) {
			webView = new WebView(getContext());
			layMiddle.addView(webView);
			HFModesManager.showProgress("正在加载中...");
			webView.loadUrl(URL);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存，只从网络获取数据.
			// The bridge is present for the first page regardless of host; updateJsBridge
			// re-evaluates it on later navigations.
			webView.addJavascriptInterface(new JavaScriptInterface(), JS_BRIDGE_NAME);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link is loaded in this same WebView. Returning true stops the default
					// handling, so the explicit loadUrl is what performs the navigation, after the
					// bridge has been set for the target.
					updateJsBridge(view, url);
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The bridge is re-evaluated here too, which covers loads that do not pass
					// through shouldOverrideUrlLoading, such as back and forward.
					updateJsBridge(view, url);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					view.requestFocus();// 转移焦点，否则无法输入
					// Closing here pairs with the showProgress call made before the first load.
					HFModesManager.closeProgress();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Any load error shows a toast and closes the progress indicator, so the
					// screen is not left waiting.
					Toast.makeText(getContext(), "网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
					HFModesManager.closeProgress();
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
		} else {
			HFModesManager.closeProgress();
		}

	}

	/**
	 * Host comparison ignores letter case, so hosts that differ only in case match; a null on
	 * either side, or a url with no host, gives false.
	 */
	private boolean isConfiguredHost(String url) {
		if (URL == null || url == null) {
			return false;
		}
		String host = Uri.parse(URL).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	private void updateJsBridge(WebView view, String url) {
		if (isConfiguredHost(url)) {
			view.addJavascriptInterface(new JavaScriptInterface(), JS_BRIDGE_NAME);
		} else {
			view.removeJavascriptInterface(JS_BRIDGE_NAME);
		}
	}

	/**
	 * Exposed to page script under JS_BRIDGE_NAME; finish clears cookies and then jumps straight
	 * to mode M23.
	 */
	public class JavaScriptInterface {
		public void finish() {
			clearCookies();
			HFModesManager.returnToMode("M23");
		}
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard whenever the fragment pauses.
		InputMethodHelper.hideSoftInput(getActivity());
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first key-up of the back key is handled and reported as consumed; repeats and
		// other keys return false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			clearCookies();

			// 关闭网络等待对话框
			if (HFModesManager.isShowingProgress()) {
				HFModesManager.closeProgress();
			}
			HFModesManager.returnMode();
			ret = true;
		}
		return ret;
	}

	/**
	 * 清除WebView缓存
	 */
	public void clearCache(){
		//清理Webview缓存数据库
		File dir = CacheManager.getCacheFileBaseDir();
		// Only top-level entries are deleted; File.delete returns false on a non-empty directory,
		// so a subfolder with content stays, and so does the cache directory.
		if (dir != null && dir.exists() && dir.isDirectory()){
			for( File item : dir.listFiles())
			{
				item.delete();
			}
			dir.delete();
		}

		// deleteDatabase returns true only when the named database existed and was removed; both
		// results are printed.
		boolean webviewDbDeleted = this.getContext().deleteDatabase("webview.db");
		boolean webviewCacheDbDeleted = this.getContext().deleteDatabase("webviewCache.db");
		System.out.println("debug2=="+webviewDbDeleted+"=="+webviewCacheDbDeleted);
	}
	
	/**
	 * 清除WebView的cookies
	 */
	public void clearCookies(){
		 // The sync manager is created before CookieManager is used, as older platform versions
		 // require.
		 CookieSyncManager.createInstance(getContext());
		 CookieManager cookieManager = CookieManager.getInstance();  
		 //清除cookie，有一点需要注意，CookieManager不能删除某一条cookie，只能全部删除，如果有特殊需要，部分删除的方法，只能重写覆盖之前数据，主要是命名一样就好。  
		 cookieManager.removeAllCookie();  
	}
}
