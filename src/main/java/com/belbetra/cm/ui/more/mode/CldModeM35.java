/*
 * Shows one of two legal documents in a WebView: the terms of service when the "isService" intent
 * extra is true or missing, and the privacy policy when it is false. onCreate inflates the layout,
 * sets the title and wires the back button. The WebView exists only between onResume and onPause:
 * onResume builds it with initWebView when mWebView is null, and onPause removes and destroys it,
 * so the page reloads after each return to the screen. initWebView takes the page URL from
 * CldBllKConfig while the network is up and otherwise falls back to bundled asset pages.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.config.CldBllKConfig;

import java.util.HashMap;
import java.util.Map;

public class CldModeM35 extends BaseActivity {
    /**
     * Widget id compared in HMIOnCtrlClickListener.onClick; a widget whose id equals this value
     * triggers HFModesManager.returnMode().
     */
    private final int WIDGET_BTN_RETURN = 1;

    /**
     * Set from the intent in onCreate, before onResume reads it in initWebView to choose between
     * the service URL and the privacy URL.
     */
    private boolean isService = true;

    private ViewGroup parentViewGroup;
    /**
     * Null from construction until the first onResume and again after each onPause; onResume uses
     * null as the signal to build a new WebView.
     */
    private WebView   mWebView;
    
    
    /**
     * Trims the value and splits it on '?', then returns the piece at index size, or null if there
     * is no such piece. For "page.html?a=1&b" index 0 gives "page.html" and index 1 gives "a=1&b".
     * Java's split drops trailing empty pieces, so "page.html?" has no index 1 and returns null. A
     * trimmed value of one character or less also returns null.
     */
    private String TruncateUrl(int size, String value) {
        value = value.trim(); 
        if (value.length() <= 1) return null;
        String URLstr[] = value.split("[?]"); 
        if (URLstr != null && URLstr.length > size && URLstr[size] != null) 
            return URLstr[size]; 
        else 
            return null;
    } 
    
    /**
     * Builds a key/value map from the text after the first '?'. For "page.html?a=1&b" the result
     * is {a=1, b=""}. If there is no query, an empty map comes back, never null. A repeated key
     * keeps its last value because HashMap.put overwrites.
     */
    public Map<String, String> parseURLParams(String str) { 
        Map<String, String> map = new HashMap<String, String>();
        String url = TruncateUrl(1,str); 
        if (url == null) return map;
    
            String[] arrTempParam = url.split("[&]"); 
           
            for (String strParam : arrTempParam) { 
            
                // A pair such as "a=1=2" splits into three pieces; only the first two are used, so
                // a maps to 1.
                String[] arrTempValue = strParam.split("[=]"); 
                if (arrTempValue.length > 1) {
                    map.put(arrTempValue[0], arrTempValue[1]);
                }
                else {
                    // Empty segments, such as the one between "&&", are skipped instead of being
                    // stored under an empty key.
                    if (!arrTempValue[0].isEmpty()) 
                        map.put(arrTempValue[0], ""); 
                }
            } 
        
        
        return map; 
    } 
    
    /**
     * Returns "" for a null or empty URL. When key is non-empty, everything after the first '?' is
     * replaced by the single pair key=value. For example, "h/p?x=1&version=3" with key "company"
     * and value 1 becomes "h/p?company=1". If key is empty, or the part before '?' is null or
     * empty, the URL comes back unchanged.
     */
    public String getPrivacypolicyUrl(String privacypolicyHttpUrl,String key,int value)
    {
        String mprivacypolicyHttpUrl;
        if(null == privacypolicyHttpUrl || TextUtils.isEmpty(privacypolicyHttpUrl))
            return "";
        else
            mprivacypolicyHttpUrl =privacypolicyHttpUrl;
        
        if(key != null && !TextUtils.isEmpty(key))
        {
            String mprivacypolicyHttpUrl1 = TruncateUrl(0,mprivacypolicyHttpUrl);
            if(mprivacypolicyHttpUrl1 != null && !TextUtils.isEmpty(mprivacypolicyHttpUrl1))
            {
                mprivacypolicyHttpUrl = mprivacypolicyHttpUrl1+"?"+key+"="+value; 
            }
        }
        return mprivacypolicyHttpUrl;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root of the inflated layout is also the parent that initWebView and onPause add the
        // WebView to and remove it from.
        View view = LayoutInflater.from(this).inflate(R.layout.serveritem_layout, null);
        setContentView(view);
        parentViewGroup = (ViewGroup) view;
        
        // A missing extra defaults to true, so the terms of service are shown.
        isService = getIntent().getBooleanExtra("isService",true);
        
        TextView textTitle = (TextView)view.findViewById(R.id.txt_title);
        if(textTitle != null)
        {
            if(isService)
                textTitle.setText("示例导航用户协议");
            else
                textTitle.setText("示例导航隐私政策");
        }
        
     
        
        new HMIOnCtrlClickListener();
        
        // finish() leads to onPause, which releases the WebView.
        view.findViewById(R.id.scan_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(mWebView == null)
            initWebView(parentViewGroup);
    }
    @Override
    protected void onPause() {
    	// The WebView is detached from its parent before it is destroyed; clearing the field
    	// afterwards lets the next onResume create a new one.
    	parentViewGroup.removeView(mWebView);
    	mWebView.destroy();
    	mWebView = null;
        super.onPause();
    }

    private void initWebView(View rootView) {
        mWebView = new WebView(this);
        // The BELOW rule places the page under the title bar. It only takes effect when
        // parentViewGroup is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParam.addRule(RelativeLayout.BELOW, R.id.layout_title);
        mWebView.setLayoutParams(layoutParam);
        parentViewGroup.addView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                    final String url) {
                
                // Every link is loaded inside this same WebView, and returning true stops default
                // handling. A link whose trimmed URL is exactly "Thirdpolicy.html" is redirected
                // to the bundled asset copy.
                String tmp = url.trim();
                String loadingUrl= url;
                if(tmp.equals("Thirdpolicy.html"))
                {
                    loadingUrl = "file:///android_asset/html/Thirdpolicy.html";

                }
                CldLog.e("WebView","WebView="+loadingUrl);
                view.loadUrl(loadingUrl);
                return true;
            }
        });
        // Fallback for the service case when offline or when config URL 15 is empty; the privacy
        // branch sets its own fallbacks.
        String   loadingUrl="file:///android_asset/html/Service.html";
        if(isService)
        {
            if (CldPhoneNet.isNetConnected()) {
                String tmp = CldBllKConfig.getInstance().getWebUrl(15);
                if(!TextUtils.isEmpty(tmp)){
                    // The service URL gets its version as a new query string ("?version=").
                    loadingUrl = tmp +"?version="+ CldBllKConfig.getInstance().getTermOfServiceVersion();
                }
            }
        }else
        {
            if (CldPhoneNet.isNetConnected()) {
                String tmp = CldBllKConfig.getInstance().getWebUrl(16);
                if(!TextUtils.isEmpty(tmp)){
                    // The privacy URL gets its version appended with '&'. In truck mode
                    // getPrivacypolicyUrl then replaces the whole query with "?company=1", so the
                    // version pair is not kept.
                    loadingUrl = tmp +"&version="+CldBllKConfig.getInstance().getPrivacypolicyVersion();
                    if(CldModeUtils.isTruckCarMode())
                    {
                        loadingUrl=  getPrivacypolicyUrl(loadingUrl, "company",1);
                    }
                    
                }else
                {
                    loadingUrl = "file:///android_asset/html/Privacypolicy.html";
                }
            }else
            {
                loadingUrl = "file:///android_asset/html/Privacypolicy.html";
            }
        }

        mWebView.loadUrl(loadingUrl);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setInitialScale(1);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebSettings settings = mWebView.getSettings();

        settings.setDatabaseEnabled(true);
        String dir = getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);
        settings.setBlockNetworkImage(false);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);

        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        // This later call replaces the LOAD_NO_CACHE mode set twice above, so pages load with
        // LOAD_CACHE_ELSE_NETWORK.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // Consuming long presses stops the WebView's default long-press handling from running.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
    

    

    /**
     * @explain 点击事件
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Only a widget whose id equals WIDGET_BTN_RETURN does anything; all other ids are
            // ignored.
            switch (widget.getId()) {
            case WIDGET_BTN_RETURN:
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
        }
    }
    
}
