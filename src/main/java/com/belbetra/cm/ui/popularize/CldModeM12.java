/*
 * Hosts a WebView page whose address and title come from the launching Intent. While the page
 * loads it shows a loading dialog and a hand-animated progress bar; with no network it shows an
 * error panel with a retry button instead. Two JavaScript bridges let the page ask for login or
 * phone binding. Those flows finish this screen and, on success or cancel, rebuild it through
 * returnM12. ViewClient and ChromeClient hold the activity weakly, read its fields directly and
 * post work to UIHandler, which forwards each message to dealMsg. The bridges are re-added or
 * removed on every navigation, so only pages on the entry URL's host can reach them.
 */
package com.belbetra.cm.ui.popularize;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.CldWebViewUtil;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.ucenter.mode.CldModeL11;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.ui.webbrowser.CldJavaScriptInterface;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.account.CldKAccountAPI;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CldModeM12 extends BaseActivity {
	private static final String TAG = "clp";
	/**
	 * Message codes handled by dealMsg; the handler is also passed to both JavaScript bridges, so
	 * these codes can arrive from page script as well.
	 */
	public static final int MSG_UPDATA_PROGRESS = 1001;// 更新进度栏
	public static final int MSG_CANCEL_PROGRESS_DIALOG = 1002;// 取消进度对话框
	public static final int MSG_SHOW_TOAST = 1003;// 显示Toast 消息
	public static final int MSG_SET_BACK_STEP = 1004;// 设置返回步数
	private static boolean isLoginAccount;
	/**
	 * Static, so when an Intent omits the source extra the value left by an earlier instance is
	 * kept; ChromeClient reads it to decide whether page titles replace the header.
	 */
	private static int source=1;//来源
	/**
	 * Set on back key down so that onKeyUp only acts on a back press whose down event reached this
	 * activity.
	 */
	private boolean isGoBack = false;
	private ProgressBar progressBar;
	private TextView titleTv;
	private String url;
	private String arg_title;
	/**
	 * Holds the Integer carried by MSG_SET_BACK_STEP.
	 */
	private Integer goStep;
	private UIHandler mHandler;
	private LinearLayout net_error_layout;
	private WebView webView;
	private CldJavaScriptInterface cjsi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_popularize);
		if (Build.VERSION.SDK_INT >= 11) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// The handler must exist before initViews, because addWebViewListener hands mHandler to
		// both bridges; refreshViewData needs titleTv from initViews, and loadUrl needs both url
		// and the views.
		initDataBefore();
		mHandler = new UIHandler(this);
		initViews();
		refreshViewData();
		loadUrl();
	}

	private void initDataBefore() {
		// getExtras() is dereferenced directly, so the launching Intent is required to carry
		// extras; a missing key defaults to true.
		isLoginAccount = getIntent().getExtras().getBoolean("is_login_return", true);
		source=getIntent().getIntExtra("Argument_enter_source",source);
		url = getIntent().getStringExtra("Argument_url");
		arg_title=getIntent().getStringExtra("Argument_title");
		CldLog.d(TAG, " url = "+url);
	}

	private void initViews() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.banner);
		ImageView backView = (ImageView) findViewById(R.id.action_back);
		titleTv = (TextView) findViewById(R.id.action_tv_title);
		// Title bar height, back button size and padding are scaled from fixed base sizes of 100
		// and 26 through CldModeUtils, so they track the screen size.
		int titleHeight = CldModeUtils.getScaleY(100);
		ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
		layoutParams.height = titleHeight;
		titleBar.setLayoutParams(layoutParams);
		ViewGroup.LayoutParams params = backView.getLayoutParams();
		params.width = CldModeUtils.getScaleX(100);
		params.height = titleHeight;
		backView.setLayoutParams(params);
		int padding_22 = CldModeUtils.getScaleX(26);
		int padding_v = CldModeUtils.getScaleY(26);
		backView.setPadding(padding_22, padding_v, padding_22, padding_v);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dealBack();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.web_progress);

		webView = (WebView) findViewById(R.id.webView);
		webView.setDownloadListener(new MyDownLoadListener());
		// Returning true consumes the long press, so the WebView's default long-press handling
		// never runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		CldWebViewUtil.initWebViewSetting(webView.getSettings());
		addWebViewListener();

		net_error_layout = (LinearLayout) findViewById(R.id.net_error_layout);
		findViewById(R.id.net_click_to_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads only when a connection exists; otherwise it shows a toast and the
				// error panel stays visible.
				if (CldPhoneNet.isNetConnected()) {
					loadUrl();
				} else {
					ToastDialog.showToast(getResources().getString(R.string.common_network_abnormal));
				}
			}
		});
	}
	
	/**刷新页面上的数据*/
	private void refreshViewData(){
		if(!TextUtils.isEmpty(arg_title)) {
			titleTv.setText(arg_title);
		}
	}

	/**
	 * Downloads are not handled in the app: the URL is handed to whatever activity answers
	 * ACTION_VIEW.
	 */
	private class MyDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void loadUrl() {
		// When connected, this starts the load and a modal progress dialog, and cancelling that
		// dialog finishes the activity. When offline, the WebView is hidden behind the error
		// panel. The session statistic is recorded in both cases.
		if (CldPhoneNet.isNetConnected()) {
			webView.loadUrl(url);
			CldProgress.showProgress(this, R.string.loading, new CldProgress.CldProgressListener() {

				@Override
				public void onCancel() {
					finish();
				}
			});
			net_error_layout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			net_error_layout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		CldNvStatistics.sessionAction("M12");
	}

	private void dealBack() {
		// Sets the shared CldPopularizeUtil flag before finishing, for code that runs after this
		// screen closes.
		CldPopularizeUtil.goBack = true;
		finish();
	}
	
	private void returnM12() {
		// Opens a fresh instance through HFModesManager with the current url, which navigation may
		// have changed, and the displayed title. The source extra is not passed, so the static
		// value carries over.
		Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeM12.class);
		intent.putExtra("Argument_url", url);
		intent.putExtra("Argument_title",titleTv.getText());
		intent.putExtra("is_login_return", true);
		HFModesManager.createMode(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and acted on in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isGoBack = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isGoBack && keyCode == KeyEvent.KEYCODE_BACK) {
			isGoBack = false;
			dealBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		CldLog.d(TAG, "onDestroy");
		// Stops the self-repeating progress message before the views are destroyed.
		mHandler.removeMessages(MSG_UPDATA_PROGRESS);
		if (webView!=null) {
			CldLog.d(TAG, "onDestroy clear webView");
			webView.clearView();
			webView.destroy();
			webView=null;
		}
		mHandler =null;
		super.onDestroy();
	}
	
	private void dealMsg(Message msg){
		switch (msg.what) {
        case MSG_UPDATA_PROGRESS:
        	// The primary progress is a moving marker and the secondary progress holds the real
        	// page progress. The marker advances by one and wraps modulo the secondary: with
        	// secondary 60 and progress 59, ++59 is 60 and 60 % 60 gives 0. While the secondary is
        	// 0 nothing moves, but the loop still reschedules.
        	int progress = progressBar.getProgress();
    		int secondaryProgress = progressBar.getSecondaryProgress();
    		if (secondaryProgress > 0) {
    			progressBar.setProgress((++progress) % secondaryProgress);
    		}
    		// Re-posts itself every 40 ms until onProgressChanged reaches 100 or onDestroy removes
    		// it.
    		Message msg2 = mHandler.obtainMessage(MSG_UPDATA_PROGRESS);
    		mHandler.sendMessageDelayed(msg2, 40);
            break;
        case MSG_CANCEL_PROGRESS_DIALOG:
        	CldProgress.cancelProgress();
            break;
        case MSG_SHOW_TOAST:
        	// msg.obj must be non-null, since toString() is called on it.
        	Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();;
        	break;
        case MSG_SET_BACK_STEP:
        	goStep=(Integer)msg.obj;
        	break;
        // Code 1000 is treated the same as MSG_SHOW_TOAST.
        case 1000:
        	Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();;
        	break;
        default:
            break;
		}
	}
	
	private void addWebViewListener() {
		cjsi = new CldJavaScriptInterface(this, mHandler);
		cjsi.setOnloginListener(new CldJavaScriptInterface.OnLoginListener() {
			@Override
			public void doLogin(JSONObject json) {
				// The login flow is started and this screen is finished at once. Success or cancel
				// sets the CldModeL2 return mode and rebuilds this screen; failure does nothing.
				CldPopularizeUtil.prepareLogin(new CldPopularizeUtil.OnGoLoginListener() {
					@Override
					public void afterLogined() {
						CldModeL2.setReturnMode(true);
						returnM12();
					}

					@Override
					public void afterLoginFailed() {
					}

					@Override
					public void cancelLogin() {
						CldModeL2.setReturnMode(true);
						returnM12();
					}
				});
				finish();
			}

		});
		cjsi.setOnBindMobileListener(new CldJavaScriptInterface.OnBindMobileListener() {
					@Override
					public void doBindMobile(JSONObject json) {
						// If a phone is already bound, the page only gets a toast and this screen
						// stays open; the finish() below runs only in the else branch.
						if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
							mHandler.obtainMessage(MSG_SHOW_TOAST,"已绑定手机号").sendToTarget();
						}else{
							if (CldKAccountUtil.getInstance().isLogined()) {//已登录,直接跳绑定界面
								CldPopularizeUtil.prepareBindMobile(new CldPopularizeUtil.OnBindMobileListener() {
									@Override
									public void onBindSucceed() {
										CldModeL11.setReturnMode(true);
										returnM12();
									}
									@Override
									public void onBindFailed() {
										
									}
									@Override
									public void onBindCancel() {
										CldModeL11.setReturnMode(true);
										returnM12();
									}
								});
							}else{//未登录,先登录再跳绑定界面
								// Not logged in: login comes first. If the account already has a
								// bound phone after login, this screen is rebuilt; otherwise the
								// bind flow is opened.
								CldPopularizeUtil.prepareLogin(new CldPopularizeUtil.OnGoLoginListener() {
									@Override
									public void afterLogined() {
										if(!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())){//登录成功后判断是否绑定手机号
											CldModeL2.setReturnMode(true);
											returnM12();
										}else{
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													CldKAccountUtil.ICldBindMobileListner listner = new CldKAccountUtil.ICldBindMobileListner() {
														@Override
														public void onReturnResult() {
															CldModeL11.setReturnMode(true);
															returnM12();
														}
														@Override
														public void onBindResult(int resultCode) {
															// Only result code 0 returns to this screen; any
															// other code leaves the user wherever the bind flow
															// ends.
															if(resultCode == 0){
																CldModeL11.setReturnMode(true);
																returnM12();
															}
														}
													};
													HFModesManager.returnMode();
													CldKAccountUtil.getInstance().turnBindMobileMode(listner);
												}
											});
										}
									}
									
									@Override
									public void afterLoginFailed() {
										
									}
									
									@Override
									public void cancelLogin() {
										CldModeL11.setReturnMode(true);
										returnM12();
									}
								});
							}
							// Reached after either the logged-in or the login-first branch has
							// started its flow.
							finish();
						}
					}
			});
		cjsi.setUseLock(false);
		// Both bridges are registered up front; updateJsBridge then keeps or removes them for each
		// page.
		webView.addJavascriptInterface(cjsi, "cmwebbrowsetojs");
		webView.addJavascriptInterface(new CldActivityJSInterface(source, mHandler), "cmactivityjs");
		webView.setWebChromeClient(new ChromeClient(this));
		webView.setWebViewClient(new ViewClient(this));
	}

	/** 只有与入口地址同一主机的网页才注入js接口，其他网站的网页去掉这两个接口 */
	private void updateJsBridge(WebView view, String url) {
		String start = getIntent().getStringExtra("Argument_url");
		String host = TextUtils.isEmpty(start) ? null : Uri.parse(start).getHost();
		if (host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
			view.addJavascriptInterface(cjsi, "cmwebbrowsetojs");
			view.addJavascriptInterface(new CldActivityJSInterface(source, mHandler), "cmactivityjs");
		} else {
			view.removeJavascriptInterface("cmwebbrowsetojs");
			view.removeJavascriptInterface("cmactivityjs");
		}
	}

	static class UIHandler extends BaseUIHandler<CldModeM12> {

		protected UIHandler(CldModeM12 module) {
			super(module);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CldModeM12 theModule = get();
			if(theModule==null) return; 
			theModule.dealMsg(msg);
		}

	}

	static class ViewClient extends WebViewClient {
		private WeakReference<CldModeM12> modeM12;

		public ViewClient(CldModeM12 modeM12) {
			this.modeM12 = new WeakReference<CldModeM12>(modeM12);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CldLog.v("url----" + url);
			CldModeM12 theMode = modeM12.get();
			if(theMode==null) return true;
			if (CldWebViewUtil.dealNoramlUrlLoading(view, url, theMode)) {
				return true;
			} else if (!url.startsWith("navione:")) {
				theMode.url = url;
				theMode.updateJsBridge(view, url);
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CldModeM12 theMode = modeM12.get();
			if (theMode != null) {
				theMode.updateJsBridge(view, url);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns automatic image loading back on once a page finishes, if the settings had it
			// off.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			super.onPageFinished(view, url);
		}

	}

	static class ChromeClient extends WebChromeClient {
		private WeakReference<CldModeM12> instance;

		public ChromeClient(CldModeM12 mod) {
			instance = new WeakReference<CldModeM12>(mod);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			CldModeM12 theMode = instance.get();
			if(theMode==null) return;
			if (newProgress > 40 && CldProgress.isShowProgress()) {
				theMode.mHandler.removeMessages(MSG_CANCEL_PROGRESS_DIALOG);
				theMode.mHandler.obtainMessage(MSG_CANCEL_PROGRESS_DIALOG).sendToTarget();
			}
			if (newProgress < 100) {
				if (theMode.progressBar.getVisibility() != View.VISIBLE) {
					theMode.progressBar.setVisibility(View.VISIBLE);
					theMode.mHandler.obtainMessage(MSG_UPDATA_PROGRESS).sendToTarget();
				}
				theMode.progressBar.setSecondaryProgress(newProgress);
			} else {
				theMode.progressBar.setVisibility(View.GONE);
				theMode.mHandler.removeMessages(MSG_UPDATA_PROGRESS);
			}

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title replaces the header only when source is 5; otherwise the title from
			// the Intent stays.
			if(source == 5) {
				CldModeM12 theMode = instance.get();
				if(theMode==null) return;
				theMode.titleTv.setText(title);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			CldModeM12 theMode = instance.get();
			if(theMode==null) return false;
			CldLog.i(TAG, "url = "+url);
			try {
				JSONObject content = new JSONObject(message);
				String title = getJsonString(content, "title");
				String msg = getJsonString(content, "content");
				String btn = getJsonString(content, "btn");
				if(TextUtils.isEmpty(btn)) btn = theMode.getString(R.string.sure);
				CldPromptDialog.createPromptDialog(theMode,title, msg, btn, null,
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
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			CldModeM12 theMode = instance.get();
			if(theMode==null) return false;
			CldLog.i(TAG, "url = "+url);
			try {
				JSONObject content = new JSONObject(message);
				String title = getJsonString(content, "title");
				String msg = getJsonString(content, "content");
				String lbtn = getJsonString(content, "left_btn");
				String rbtn = getJsonString(content, "right_btn");
				if(TextUtils.isEmpty(lbtn)) lbtn = theMode.getString(R.string.cancel);
				if(TextUtils.isEmpty(rbtn)) rbtn = theMode.getString(R.string.sure);
				CldPromptDialog.createPromptDialog(theMode, title, msg, rbtn, lbtn,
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
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			Log.i(TAG, message + " (at line :" + lineNumber + " source = " + sourceID + ")");
		}

		/**
		 * A missing key yields null and a logged warning instead of an exception, so the callers
		 * can apply defaults.
		 */
		private String getJsonString(JSONObject json, String ptyName) {
			try {
				return json.getString(ptyName);
			} catch (JSONException e) {
				CldLog.w(TAG, json.toString()+" get property "+ptyName + " failed");
				return null;
			}

		}
	}

	
}
