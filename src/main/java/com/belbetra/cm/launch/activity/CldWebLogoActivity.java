/*
 * Hosts the web page named in the Intent extras inside a WebView, with a title bar, a progress
 * bar, an offline retry panel and two JavaScript bridges. onCreate reads the extras, creates the
 * UIHandler, builds the views and listeners, then calls loadUrl. Messages from ChromeClient and
 * the bridges reach dealMsg on the UI thread. Both bridges stay attached only while the page
 * shares the start URL's host. Login and bind-mobile requests from the page start those flows and
 * leave through enterToAPP; their result callbacks reopen the current URL in CldModeM12 through
 * returnM12. The title-bar back icon and the hardware back key both lead to enterToAPP.
 */
package com.belbetra.cm.launch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.CldWebViewUtil;
import com.belbetra.cm.launch.util.CldStartUpUiApi;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.popularize.CldActivityJSInterface;
import com.belbetra.cm.ui.popularize.CldModeM12;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.ucenter.mode.CldModeL11;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.ui.webbrowser.CldJavaScriptInterface;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CldWebLogoActivity extends BaseHFModeActivity {
	private static final String TAG = "clp";
	private String url;
	private String arg_title;
	private WebView webView;
	private CldJavaScriptInterface injectedObj;
	private ProgressBar progressBar;
	private CustomTextView titleTv;
	
	LinearLayout net_error_layout;
	private UIHandler mHandler;
	
	private static boolean isLoginAccount;
	/**
	 * Static, so a missing extra keeps whatever value an earlier instance stored, because the
	 * current value is passed as getIntExtra's default.
	 */
	private static int source = 1;
	/**
	 * Message codes handled by dealMsg; 1001 drives a repeating loop that animates the progress
	 * bar.
	 */
	public static final int MSG_UPDATA_PROGRESS = 1001;
	
	public static final int MSG_CANCEL_PROGRESS_DIALOG = 1002; // 取消打开网页进度框
	public static final int MSG_SHOW_TOAST = 1003; //toast
	public static final int MSG_SET_BACK_STEP = 1004;
	// 保存从H5页面传过来的步数
	private Integer goStep;
	
	private boolean isGoBack = false; // 后退标志
	/**
	 * Set on back key-down; key-up leaves only if this flag is set, so a key-up without a matching
	 * down here is ignored.
	 */
	private boolean isClickBackDown = false;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_popularize);
		mContext = this;
		// The hardware-acceleration window flag is set only from API 11 up.
		if (Build.VERSION.SDK_INT >= 11) { // 硬件加速，Android 3.0以上有效
            final Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
		// Extras must be read first, because the bridges use source. The handler must exist before
		// initViews, because addWebViewListener passes mHandler to both bridges.
		initDataBefore();
		mHandler = new UIHandler(this);
		initViews();
		refreshViewData();
		loadUrl();
		CldNvStatistics.onEvent("eActivity_Event", "eAct_ClickSplash");
	}
	
	
	private void initDataBefore() {
		Bundle extras = getIntent().getExtras();
		isLoginAccount = extras.getBoolean("is_login_return", true);
		
		source = getIntent().getIntExtra("Argument_enter_source", source);
		url = getIntent().getStringExtra("Argument_url");
		arg_title = getIntent().getStringExtra("Argument_title");
		
		CldLog.d(TAG, " url = " + url);
	}


	private void initViews() {
		ImageView backTv = (ImageView) findViewById(R.id.action_back);
		titleTv = (CustomTextView) findViewById(R.id.action_tv_title);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CldModeUtils
				.dip2px(17.0F));
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterToAPP();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.web_progress);

		webView = (WebView) findViewById(R.id.webView);
		webView.setDownloadListener(new MyDownLoadListener());
		// Returning true consumes long presses, so the WebView does no default long-press
		// handling; the second listener replaces the first.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			// 去除长按事件
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});

		CldWebViewUtil.initWebViewSetting(webView.getSettings());
		addWebViewListener();

		net_error_layout = (LinearLayout) findViewById(R.id.net_error_layout);
		// The retry button reloads only when the network is up; otherwise it shows a network-error
		// toast.
		findViewById(R.id.net_click_to_retry).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CldPhoneNet.isNetConnected()) {
							loadUrl();
						} else {
							ToastDialog.showToast(getResources().getString(R.string.common_network_abnormal));
						}
					}
				});
	}

	private void refreshViewData() {
		if (!TextUtils.isEmpty(arg_title)) {
			titleTv.setText(arg_title);
		}
	}

	/**
	 * When online, this also shows a loading dialog whose cancel leaves to the app; ChromeClient
	 * dismisses the dialog once progress passes 40. When offline, the error panel takes the
	 * WebView's place.
	 */
	private void loadUrl() {
		if (CldPhoneNet.isNetConnected()) {
			webView.loadUrl(url);
			CldProgress.showProgress(this, R.string.loading, new CldProgress.CldProgressListener() {

				@Override
				public void onCancel() {
					enterToAPP();
				}
			});
			CldNvStatistics.sessionAction("M12");
			net_error_layout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			net_error_layout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

	}

	/**
	 * 退出
	 */
	@Override
	protected void onDestroy() {
		CldLog.d(TAG, "onDestroy");
		// Stops the self-rescheduling progress loop before the handler is dropped; otherwise it
		// would keep posting every 40 ms.
		mHandler.removeMessages(MSG_UPDATA_PROGRESS);
		if (webView != null) {
			CldLog.d(TAG, "onDestroy clear webView");
			webView.clearView();
			webView.destroy();
			webView = null;
		}
		mHandler = null;
		super.onDestroy();
	}


	
	 private void addWebViewListener() {
			// The bridge sends its messages to mHandler, which must already be set.
			injectedObj = new CldJavaScriptInterface(this, mHandler);
			injectedObj.setOnloginListener(new CldJavaScriptInterface.OnLoginListener() {
				@Override
				public void doLogin(JSONObject object) {
					// The login flow is prepared, then enterToAPP at once finishes this screen.
					// The success and cancel callbacks later reopen the page as CldModeM12, while
					// a failed login does nothing.
					CldPopularizeUtil.prepareLogin(new CldPopularizeUtil.OnGoLoginListener() {
						@Override
						public void afterLogined() {
							CldModeL2.setReturnMode(true);
			                returnM12();
						}

						@Override
						public void cancelLogin() {
							CldModeL2.setReturnMode(true);
			                returnM12();
						}

						@Override
						public void afterLoginFailed() {
						}
					});
	                enterToAPP();
				}
			});
			injectedObj.setOnBindMobileListener(new CldJavaScriptInterface.OnBindMobileListener() {
				@Override
				public void doBindMobile(JSONObject object) {
					// A number that is already bound only shows a toast, and this screen stays
					// open.
					if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
		                mHandler.obtainMessage(MSG_SHOW_TOAST , "已绑定手机号").sendToTarget();
		                return;
					}
					if (CldKAccountUtil.getInstance().isLogined()) {
						// When logged in, the bind flow runs directly, and success or cancel
						// reopens the page.
						CldPopularizeUtil.prepareBindMobile(new CldPopularizeUtil.OnBindMobileListener() {
							@Override
							public void onBindSucceed() {
								CldModeL11.setReturnMode(true);
				                returnM12();
							}

							@Override
							public void onBindCancel() {
								CldModeL11.setReturnMode(true);
				                returnM12();
							}

							@Override
							public void onBindFailed() {
							}
						});
					}else {
						CldPopularizeUtil.prepareLogin(new CldPopularizeUtil.OnGoLoginListener() {
							@Override
							public void afterLogined() {
								// After login, an already bound number reopens the page right
								// away; otherwise the bind mode is started on the UI thread.
								if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
				                	CldModeL2.setReturnMode(true);
					                returnM12();
					                return;
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CldKAccountUtil.ICldBindMobileListner listener = new CldKAccountUtil.ICldBindMobileListner() {
											@Override
											public void onReturnResult() {
												CldModeL11.setReturnMode(true);
								                returnM12();
											}

											@Override
											public void onBindResult(int resultCode) {
												// 0 表示绑定成功
												if (resultCode == 0) {
													CldModeL11.setReturnMode(true);
									                returnM12();
												}
											}
										};
										// Returns from the current mode before the bind-mobile
										// mode is opened.
										HFModesManager.returnMode();
										CldKAccountUtil.getInstance().turnBindMobileMode(listener);
									}
								});
								
							}

							@Override
							public void cancelLogin() {
								CldModeL11.setReturnMode(true);
				                returnM12();
							}

							@Override
							public void afterLoginFailed() {
							}
						});
					}
	                enterToAPP();
				}
			});
			injectedObj.setUseLock(false);
			// The page sees these two objects under the names "cmwebbrowsetojs" and
			// "cmactivityjs"; updateJsBridge adds or removes them by the same names.
			webView.addJavascriptInterface(injectedObj, "cmwebbrowsetojs"); // 注入js
			webView.addJavascriptInterface(new CldActivityJSInterface(source, mHandler),"cmactivityjs"); // 注入js
			webView.setWebChromeClient(new ChromeClient(this));
			webView.setWebViewClient(new ViewClient(this));
		}

	/** 只有与入口地址同一主机的网页才注入js接口，其他网站的网页去掉这两个接口 */
	private void updateJsBridge(WebView view, String url) {
		String start = getIntent().getStringExtra("Argument_url");
		String host = TextUtils.isEmpty(start) ? null : Uri.parse(start).getHost();
		if (host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
			view.addJavascriptInterface(injectedObj, "cmwebbrowsetojs");
			view.addJavascriptInterface(new CldActivityJSInterface(source, mHandler), "cmactivityjs");
		} else {
			view.removeJavascriptInterface("cmwebbrowsetojs");
			view.removeJavascriptInterface("cmactivityjs");
		}
	}

	 /**
	  * Downloads are not handled in the WebView; the URL is handed to whatever app answers an
	  * ACTION_VIEW intent.
	  */
	 private class MyDownLoadListener implements DownloadListener {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// 下载地址
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
		
	 
	/**
	 * Holds the activity weakly, and each callback returns early once the activity is gone.
	 */
	static class ChromeClient extends WebChromeClient{

		private WeakReference<CldWebLogoActivity> activityRef;
		
		public ChromeClient(CldWebLogoActivity activity) {
			activityRef = new WeakReference<CldWebLogoActivity>(activity);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			CldWebLogoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Any pending cancel message is removed first, so only one is queued while progress
			// keeps climbing.
			if (newProgress > 40 && CldProgress.isShowProgress()) {
				activity.mHandler.removeMessages(MSG_CANCEL_PROGRESS_DIALOG);
				activity.mHandler.obtainMessage(MSG_CANCEL_PROGRESS_DIALOG).sendToTarget();
			}
			// Secondary progress shows the real load. The primary bar is animated by the
			// MSG_UPDATA_PROGRESS loop, which starts once when the bar becomes visible and stops
			// at 100.
			if (newProgress < 100) {
				if (activity.progressBar.getVisibility() != View.VISIBLE) {
					activity.progressBar.setVisibility(View.VISIBLE);
					// 要开始更新进度条了
					activity.mHandler.obtainMessage(MSG_UPDATA_PROGRESS).sendToTarget();
				}
				activity.progressBar.setSecondaryProgress(newProgress);
			} else {
				activity.progressBar.setVisibility(View.GONE);
				// 停止更新进度条
				activity.mHandler.removeMessages(MSG_UPDATA_PROGRESS);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			CldWebLogoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.titleTv.setText(title);
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String alertMsg,
				final JsResult result) {
			CldWebLogoActivity activity = activityRef.get();
			if (activity == null) {
				return false;
			}
			CldLog.i(TAG, "url = " + url);
			try {
				// The alert text must be JSON with title, content and btn. Anything else falls
				// through to return false, which leaves the alert to the WebView's default
				// handling.
				JSONObject object = new JSONObject(alertMsg);
				String title = getJsonString(object, "title");
				String content = getJsonString(object, "content");
				String btn = getJsonString(object, "btn");
				// An empty or missing btn falls back to the "sure" string.
				btn = TextUtils.isEmpty(btn) ? activity.getString(R.string.sure) : btn;
				CldPromptDialog.createPromptDialog(activity, title, content, btn, null,
						new CldPromptDialog.PromptDialogListener() {

							@Override
							public void onSure() {
								result.confirm();
							}

							@Override
							public void onCancel() {
								result.cancel();
							}
						});

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			CldWebLogoActivity activity = activityRef.get();
			if (activity == null) {
				return false;
			}
			CldLog.i(TAG, "url = " + url);
			try {
				JSONObject object = new JSONObject(message);
				String title = getJsonString(object, "title");
				String content = getJsonString(object, "content");
				String leftBtn = getJsonString(object, "left_btn");
				String rightBtn = getJsonString(object, "right_btn");
				// Missing button labels default to cancel on the left and sure on the right; the
				// right button confirms.
				leftBtn = TextUtils.isEmpty(leftBtn) ? activity.getString(R.string.cancel) : leftBtn;
				rightBtn = TextUtils.isEmpty(rightBtn) ? activity.getString(R.string.sure) : rightBtn;
				CldPromptDialog.createPromptDialog(activity, title, content, rightBtn, leftBtn,
						new CldPromptDialog.PromptDialogListener() {
							@Override
							public void onSure() {
								result.confirm();
							}

							@Override
							public void onCancel() {
								result.cancel();
							}
						});

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceId) {
			Log.i(TAG, message + " (at line :" + lineNumber + " source = " + sourceId
					+ ")");
		}

		/**
		 * Returns null for a missing key and logs a warning instead of throwing.
		 */
		private String getJsonString(JSONObject object, String key) {
			try {
				return object.getString(key);
			} catch (JSONException e) {
				CldLog.w(TAG, object.toString() + " get property " + key + " failed");
			}
			return null;
		}
	}
		
	
	static class ViewClient extends WebViewClient{

		private WeakReference<CldWebLogoActivity> activityRef;
		
		public ViewClient(CldWebLogoActivity activity) {
			activityRef = new WeakReference<CldWebLogoActivity>(activity);
		}

		/**
		 * Always returns true. A URL not taken by CldWebViewUtil and not starting with "navione:"
		 * is stored in url and loaded in this WebView, so returnM12 later passes the latest page.
		 * "navione:" URLs left over are dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CldLog.v("url----" + url);
			CldWebLogoActivity activity = activityRef.get();
			if (activity == null) {
				// Once the activity is gone, navigation is blocked.
				return true;
			}
			if (CldWebViewUtil.dealNoramlUrlLoading(view, url, activity)) {
			    return true;
            }
			if (!url.startsWith("navione:")) {
				activity.url = url;
				activity.updateJsBridge(view, url);
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CldWebLogoActivity activity = activityRef.get();
			if (activity != null) {
				activity.updateJsBridge(view, url);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/** 页面加载完成后开启图片自动加载 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns automatic image loading on once a page finishes, in case it was turned off.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings()
						.setLoadsImagesAutomatically(true);
			}
			super.onPageFinished(view, url);
		}

	}
	
	private void dealMsg(Message msg) {
		int what = msg.what;
		switch (what) {
		// Code 1000 and MSG_SHOW_TOAST both show msg.obj as a short toast.
		case 1000:
			Toast.makeText(mContext,msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		case MSG_SHOW_TOAST:
			Toast.makeText(mContext,msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		case MSG_SET_BACK_STEP:// H5传来的步数
			goStep = (Integer) msg.obj;
			break;
		case MSG_UPDATA_PROGRESS:
			int currentProgress = progressBar.getProgress();
			int secondaryProgress = progressBar.getSecondaryProgress();
			if (secondaryProgress > 0) {
				// Moves the animated bar one step and wraps at the real progress. For example,
				// with secondary 60, a value of 30 becomes 31, and 59 becomes 60 % 60 = 0; the
				// loop repeats every 40 ms.
				progressBar.setProgress(++currentProgress % secondaryProgress);
			}
			Message message = mHandler.obtainMessage(MSG_UPDATA_PROGRESS);
			mHandler.sendMessageDelayed(message, 40);
			break;

		case MSG_CANCEL_PROGRESS_DIALOG:
			CldProgress.cancelProgress();
			break;
		}
	}

	/**
	 * Messages are dropped once get() no longer yields the activity.
	 */
	static class UIHandler extends BaseUIHandler<CldWebLogoActivity> {
		protected UIHandler(CldWebLogoActivity h) {
			super(h);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CldWebLogoActivity h = get();
			if (h == null) {
				return;
			}
			h.dealMsg(msg);
		}
	}
	 
	 private void dealBack() {
     	// Sets the shared goBack flag in CldPopularizeUtil, then closes this screen.
     	CldPopularizeUtil.goBack = true;
     	finish();
     }

	private void returnM12() {
		// Reopens the current URL and title in CldModeM12, with is_login_return set to true.
		Intent intent = new Intent(HFModesManager.getCurrentContext(),
				CldModeM12.class);
		intent.putExtra("Argument_url", url);
		intent.putExtra("Argument_title", titleTv.getText());
		intent.putExtra("is_login_return", true);
		HFModesManager.createMode(intent);
	}
	
	private void enterToAPP(){
		// Hands off to the next startup step with argument 1, then finishes this screen.
		CldStartUpUiApi.getInstance().clickToNext(this, 1);
		finish();
	};
    
    /**
     * Both back key-down and key-up are consumed; only a key-up that follows a key-down leaves the
     * page.
     */
    @Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpwe) {
		// 返回键按下
		if (hpwe.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& hpwe.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& hpwe.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			isClickBackDown = true;
			return true;
		} else if (hpwe.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& hpwe.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& hpwe.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			if (isClickBackDown) {
				enterToAPP();
			}
			isClickBackDown = false;
			return true;
		}
		return false;
	}
}
