/*
 * Dispatches the static CldShareUtil.cldShareBean to Weibo or WeChat and then closes. onCreate
 * continues only when the launching intent has isSendShare set to true. Media type 2 goes to
 * Weibo, while types 0 and 1 go to WeChat, where share type 1 sends a plain text message and any
 * other share type sends a web page. Media type 1 targets the WeChat timeline and type 0 a chat
 * session. onResume always calls finish, so the activity does not remain on screen after a resume.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.util.CldBitmapsHelper;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldWBManager;
import com.belbetra.log.CldLog;
import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.belbetra.thirdpartlogin.CldWeixinSupport;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 第三方界面分享消息入口
 */
public class CldShareActivity extends BaseActivity {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI WXApi;

    private final String TAG = "CldShareActivity---";
    /**
     * Lowest value of getWXAppSupportAPI() that checkSupportCircle accepts for timeline sharing;
     * any lower value aborts a timeline share with a toast.
     */
    private final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Edge length in pixels of the WeChat thumbnail; the bitmap is scaled to 150x150 whatever its
     * original aspect ratio.
     */
    private final int THUMB_SIZE = 150;
    
    private CldShareBean shareBean;
    private WbShareHandler mWeiboShareAPI = null;
    private Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveLog(TAG + "onCreate:");
        boolean isSendShare = false;
        if (getIntent() != null) {
            // A missing extra defaults to false, which finishes the activity at once.
            isSendShare = getIntent().getBooleanExtra("isSendShare", false);
            saveLog(TAG + "isSendShare:" + isSendShare);
        }
        if (!isSendShare) {
            finish();
        } else {
            shareBean = CldShareUtil.cldShareBean;
            if (shareBean == null) {
                CldModeUtils.showToast(R.string.share_failed);
                finish();
            } else if (shareBean.getMediaType() == 2) {
                sendMessage2Weibo(shareBean);
            } else if (shareBean.getMediaType() == 0
                    || shareBean.getMediaType() == 1) {
                // 判断是否为终端共享
                if (shareBean.getShareType() == 1) {
                    sendKTeamMessage2WX(shareBean);
                } else {
                    sendWebMessage2WX(shareBean);
                }
            }
        }
    }
    
    /**
     * 发送分享信息至微博
     */
    private void sendMessage2Weibo(CldShareBean shareBean) {
       // initWeiBo info
        saveLog(TAG + "initWeiBo");
        // Sends only with a stored token whose session is still valid; otherwise the activity
        // finishes without sending and without starting authorisation.
        Oauth2AccessToken oauth2AccessToken = CldSinaSupport.SinaTokenKeeper.readAccessToken(getApplicationContext());
        if (oauth2AccessToken != null && oauth2AccessToken.isSessionValid()) {
            saveLog(TAG + "mAccessToken isSessionValid");
            CldWBManager.getInstance().sendQuickMessage2Weibo(this, shareBean);
            finish();
        } else {
            saveLog(TAG + "mSsoHandler authorize");
            finish();
        }
    }
    
    private void sendWebMessage2WX(CldShareBean shareBean) {
        if (shareBean == null) {
            finish();
            return;
        }
        // The API object is created and registered on each send, before the install and support
        // checks that depend on it.
        WXApi = WXAPIFactory.createWXAPI(this, CldWeixinSupport.WeiXinContants.APP_ID);
        WXApi.registerApp(CldWeixinSupport.WeiXinContants.APP_ID);

        if (!WXApi.isWXAppInstalled()) {
            CldModeUtils.showToast(R.string.share_wx_noapp);
            finish();
            return;
        }
        if (!WXApi.isWXAppSupportAPI()) {
            CldModeUtils.showToast(R.string.share_wx_unsupport);
            finish();
            return;
        }
        // Records the timeline choice, which later decides the title: the timeline uses the share
        // text as its title, while a chat session uses the bean's title.
        boolean isTimelineCb = false;
        int scene = SendMessageToWX.Req.WXSceneSession;
        if (shareBean.getMediaType() == 1) {
            if (checkSupportCircle()) {
                scene = SendMessageToWX.Req.WXSceneTimeline;
                isTimelineCb = true;
            } else {
                CldModeUtils.showToast(R.string.share_wx_unsupport_circle);
                finish();
                return;
            }
        }
        // A null or empty URL becomes "", and the same substitution is applied to the title and
        // description below.
        String url = TextUtils.isEmpty(shareBean.getUrl()) ? "" : shareBean.getUrl();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (isTimelineCb) {
            msg.title = TextUtils.isEmpty(shareBean.getText()) ? "" : shareBean.getText();
        } else {
            msg.title = TextUtils.isEmpty(shareBean.getTitle()) ? "" : shareBean.getTitle();
        }
        msg.description = TextUtils.isEmpty(shareBean.getText()) ? "" : shareBean.getText();
        saveLog(TAG + "sendMessage2WX--" + msg.title + msg.description);
        Bitmap bmp = shareBean.getBmp();
        saveLog(TAG + "bmp is null:" + (bmp == null));
        if (bmp != null) {
            // The thumbnail is attached only when the bean carries a bitmap; without one, the page
            // is sent with no thumbData.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = CldBitmapsHelper.getInstance().bmpToByteArray(thumbBmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Produces "webpage" followed by the current milliseconds, which tags this request.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        saveLog(TAG + "isTimelineCb:" + isTimelineCb);
        req.scene = scene;
        WXApi.sendReq(req);
    }
    
    /**
     * 发送微信终端共享信息
     */
    private void sendKTeamMessage2WX(CldShareBean shareBean) {
         if (shareBean == null) {
             finish();
             return;
         }
         WXApi = WXAPIFactory.createWXAPI(this, CldWeixinSupport.WeiXinContants.APP_ID);
         WXApi.registerApp(CldWeixinSupport.WeiXinContants.APP_ID);

         if (!WXApi.isWXAppInstalled()) {
             CldModeUtils.showToast(R.string.share_wx_noapp);
             finish();
             return;
         }
         if (!WXApi.isWXAppSupportAPI()) {
             CldModeUtils.showToast(R.string.share_wx_unsupport);
             finish();
             return;
         }
         
         int scene = SendMessageToWX.Req.WXSceneSession;
         if (shareBean.getMediaType() == 1) {
             if (checkSupportCircle()) {
                 scene = SendMessageToWX.Req.WXSceneTimeline;
             } else {
                 CldModeUtils.showToast(R.string.share_wx_unsupport_circle);
                 finish();
                 return;
             }
         }
         
         WXTextObject textObj = new WXTextObject();
         String text = shareBean.getText();
         if (!TextUtils.isEmpty(text)) {
             // Exactly five lines get their third and fourth lines swapped, e.g. "a\nb\nc\nd\ne"
             // becomes "a\nb\nd\nc\ne"; any other line count is sent unchanged. split drops
             // trailing empty strings, so a final newline does not change the count.
             String[] arrString = text.split("\n");
             if (arrString != null && arrString.length == 5) {
                 String temp = arrString[2];
                 arrString[2] = arrString[3];
                 arrString[3] = temp;
                 text = new StringBuilder(arrString[0]).append("\n")
                         .append(arrString[1]).append("\n")
                         .append(arrString[2]).append("\n")
                         .append(arrString[3]).append("\n")
                         .append(arrString[4]).toString();
             }
         }
         
         textObj.text = text;
         WXMediaMessage msg = new WXMediaMessage();
         msg.mediaObject = textObj;
         // The description repeats the full text, which may be null when the bean has no text.
         msg.description = text;
         
         SendMessageToWX.Req req = new SendMessageToWX.Req();
         req.transaction = buildTransaction("text");
         req.message = msg;
         req.scene = scene;
         WXApi.sendReq(req);
    }
    
    private boolean checkSupportCircle() {
        // Reads WXApi, so it may only be called after createWXAPI has assigned it in the send
        // methods.
        int wxSdkVersion = WXApi.getWXAppSupportAPI();
        return (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp, with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    private void saveLog(String s) {
        // Empty strings are not logged.
        if (!TextUtils.isEmpty(s)) {
            CldLog.p(s);
        }
    }
    
    @Override
    public void onResume() {
        CldLog.p("CldShareActivity---onResume");
        CldInputMethodHelper.hideSoftInput(this);
        CldModeUtils.enableChangeOration(false);
        // Finishes on every resume, including the return from WeChat after sendReq.
        finish();
        super.onResume();
    }
}
