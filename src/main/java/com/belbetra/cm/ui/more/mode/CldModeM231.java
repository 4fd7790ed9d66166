/*
 * Shows the account-cancellation page in a WebView, with the "注销帐户" title. The page is loaded from
 * the URL returned by CldKAccountUtil.getInstance().cancellation(). The WebView has JavaScript,
 * DOM storage and a database enabled, and both the database and geolocation paths point to one
 * private app directory. The back button calls startCancellation and then closes the activity. The
 * system back key does not go through that listener.
 */
package com.belbetra.cm.ui.more.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;

public class CldModeM231 extends BaseActivity{
	private final int WIDGET_BTN_RETURN 	 	      = 1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated without a parent and becomes the whole content view. The WebView,
		// the title and the back button are then looked up inside it.
		View view = LayoutInflater.from(this).inflate(R.layout.serveritem_layout, null);
		setContentView(view);
		WebView webView = (WebView) view.findViewById(R.id.wv);
		// The URL comes from the account singleton at creation time. The settings below are
		// applied right after the load call within the same onCreate.
		webView.loadUrl(CldKAccountUtil.getInstance().cancellation());

		webView.getSettings().setLoadsImagesAutomatically(true); 
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setBlockNetworkImage(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setInitialScale(1);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSettings = webView.getSettings(); 
		

		webSettings.setDatabaseEnabled(true);
		
		// getDir creates the private "database" directory if needed, and returns the same
		// directory on later calls. One path is used for both the web database and the geolocation
		// database.
		String dir = this.getApplication().getDir("database", Context.MODE_PRIVATE).getPath(); 
		
		webSettings.setDatabasePath(dir);

		webSettings.setBlockNetworkImage(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setDomStorageEnabled(true);  

		// This is the last cache-mode call, so LOAD_CACHE_ELSE_NETWORK is the mode in effect:
		// cached content is used when present, and the network otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  

		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true); 
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView never receives it and no
				// text selection or context menu opens.
				return true;
			}
		});


		((TextView)view.findViewById(R.id.txt_title)).setText("注销帐户");
		new HMIOnCtrlClickListener();
		view.findViewById(R.id.scan_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing this button always calls startCancellation before the activity
				// finishes.
				CldKAccountUtil.getInstance().startCancellation();
				finish();
			}
		});
	}
	/**
	 * 布局文件中的返回按钮的响应单击事件
	 *
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{
		@Override
		public void onClick(HFBaseWidget control) {
			switch (control.getId()) {
			case WIDGET_BTN_RETURN:
				HFModesManager.returnMode();
				break;
			}
		}
	}
}
