package com.belbetra.cm.ui.webbrowser;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes a web page's request to upload a file, and its loading progress, to the page's host,
 * which lets the user pick or take a picture and shows the progress.
 */
public class ReWebChomeClient extends WebChromeClient {

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void onProgressChanged(WebView view, int newProgress);
    }

    private final OpenFileChooserCallBack mCallBack;

    public ReWebChomeClient(OpenFileChooserCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mCallBack.onProgressChanged(view, newProgress);
    }

    /** Called by web views before Android 5. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        String[] types = fileChooserParams.getAcceptTypes();
        mCallBack.openFileChooserCallBack(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
            }
        }, types != null && types.length > 0 ? types[0] : "");
        return true;
    }
}
