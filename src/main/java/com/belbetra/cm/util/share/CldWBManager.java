/*
 * Shares text and images to the Sina Weibo client and obtains the OAuth token that sharing needs.
 * Callers run initAccessToken from an Activity first. It checks that the client is installed,
 * registers the app with the SDK, and builds or reuses a share handler tied to that Activity. When
 * the stored token is missing or expired, it starts client SSO authorization and writes the result
 * back to the token store. The share methods read that stored token and send through the handler
 * created there, so initAccessToken must come first; SSO results reach the handler through
 * authorizeCallBack.
 */
package com.belbetra.cm.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.thirdpartlogin.CldSinaSupport;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 新浪微博授权与分享管理
 * 
 */
public class CldWBManager {

	private String TAG = "CldWBManager---";
	/**
	 * Created on the first getInstance call and then shared by every caller, so the share handler,
	 * token and SSO handler below are common to all of them.
	 */
	private static CldWBManager mManager;
	
	// 新浪微博分享接口
	private WbShareHandler mWeiboShareAPI = null;
	
	// 创建当前分享接口时所用的 Activity
	private WeakReference<Activity> mShareActivity = null;
	
	/** 授权信息，封装了 "access_token"，"expires_in"，"refresh_token" */
    private Oauth2AccessToken mAccessToken;
    
    /** SSO 授权处理 */
    private SsoHandler mSsoHandler;
    
    /**微博授权信息*/
    private AuthInfo mAuthInfo;
    
	public static CldWBManager getInstance() {
		if (mManager == null) {
			mManager = new CldWBManager();
		}
		return mManager;
	}
	
	/**
	 * onSuccess fires when a valid token is already stored or SSO returns a valid one; onFailed
	 * fires on no network, an invalid returned token, an SDK error or a user cancel; neither fires
	 * when the client is not installed.
	 */
	public interface WeiboAuthCallback{
		void onSuccess();
		void onFailed();
	}
	
	/**
	 * 注册第三方应用到新浪微博 SDK
	 */
	public void initWeiboShareAPI() {
		// This local variable shadows the mAuthInfo field, so the field is left untouched here;
		// the scope string matches the one used for SSO below.
		AuthInfo mAuthInfo = new AuthInfo(HFModesManager.getCurrentContext(), CldSinaSupport.SinaConstants.APP_KEY,
				CldSinaSupport.SinaConstants.REDIRECT_URL,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Runs on every initAccessToken call, so the SDK is registered before any share handler or
		// SSO handler is built.
		WbSdk.install(HFModesManager.getCurrentContext(),mAuthInfo);
	}
	
	public WbShareHandler getIWeiboShareAPI(){
		return mWeiboShareAPI;
	}
	
	/**
     * 初始化分享接口，并在本地授权无效时发起 SSO 授权
     * */
    public void initAccessToken(final Context context, final WeiboAuthCallback callBack){
    	// Checked before anything else, so a missing client only shows a toast and returns without
    	// touching the callback.
    	if (!isWBInstall(HFModesManager.getContext())) {
			CldModeUtils.showToast("您还没有下载新浪微博客户端哦");
			return;
		}
    	initWeiboShareAPI();
    	CldLog.i(TAG + "initAccessToken");
    	// The context must be an Activity or this cast throws ClassCastException, because both
    	// WbShareHandler and SsoHandler are built from it.
    	Activity activity = (Activity)context;
    	// 获取本地存储的 access_token
        mAccessToken = CldSinaSupport.SinaTokenKeeper.readAccessToken(context.getApplicationContext());
        
        // The share handler is bound to the Activity passed in. It is created again whenever a
        // different Activity is passed.
        if(mWeiboShareAPI == null || mShareActivity == null || mShareActivity.get() != activity){
        	// A weak reference keeps the manager from holding the Activity alive; once it is
        	// collected, get() returns null, the comparison above fails and a fresh handler is
        	// built.
        	mShareActivity = new WeakReference<Activity>(activity);
        	mWeiboShareAPI = new WbShareHandler(activity);
        	mWeiboShareAPI.registerApp();
        	mWeiboShareAPI.setProgressColor(0xffffffff); 
        	mWeiboShareAPI.setProgressId(-1);

        }
        // A valid stored token ends the flow here, so neither the network check nor SSO runs.
        if(mAccessToken != null && mAccessToken.isSessionValid()){
        	CldLog.i(TAG + "AccessToken isSessionValid");
        	if(callBack != null){
        		callBack.onSuccess();
        	}
        	return;
        }
        // Reached only when the token is missing or expired, since authorization needs the network
        // while a stored token does not.
        if(!CldPhoneNet.isNetConnected()){
        	CldModeUtils.showToast(R.string.common_network_abnormal);
        	if(callBack != null){
        		callBack.onFailed();
        	}
        	return;
        }
        
        mAuthInfo = new AuthInfo(context, CldSinaSupport.SinaConstants.APP_KEY, CldSinaSupport.SinaConstants.REDIRECT_URL,
        		"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(activity);
		// The SSO result reaches this listener only after the hosting Activity's result is passed
		// to authorizeCallBack.
		mSsoHandler.authorizeClientSso(new WbAuthListener() {

			@Override
			public void onSuccess(Oauth2AccessToken token) {
				if (token.isSessionValid()) {
					CldLog.i(TAG + "onComplete---success");
					// Persisted with the application context, so the share methods can later read
					// it back.
					CldSinaSupport.SinaTokenKeeper.writeAccessToken(context.getApplicationContext(), token);
					if(callBack != null){
						callBack.onSuccess();
		            }
				} else {
					if(callBack != null){
		        		callBack.onFailed();
		            }
					CldModeUtils.showToast("新浪微博授权失败");
				}
			}

			@Override
			public void onFailure(WbConnectErrorMessage errorMessage) {
				CldLog.i(TAG + "onWeiboException");
				if(callBack != null){
	        		callBack.onFailed();
	            }
				String msg = "新浪微博授权失败";
				String code = errorMessage.getErrorCode();
				// 8000 表示未安装微博客户端
				if (code.equals("8000")) {
					msg = "您还没有下载新浪微博客户端哦";					
				} 
				CldModeUtils.showToast(msg);
				
			}

			@Override
			public void cancel() {
				CldLog.i(TAG + "onCancel");
				if(callBack != null){
	        		callBack.onFailed();
	            }
				CldModeUtils.showToast("新浪微博授权取消");
			}
		});
    }
    

	
	/**
	 * Unlike the overload below, this one accepts any non-null token without checking expiry and
	 * reports nothing back; a null message or missing token just returns.
	 */
	public void sendQuickMessage2Weibo(final Context context, final CldShareBean msg){
		if (msg == null) {
			return;
		}
		Oauth2AccessToken accessToken = CldSinaSupport.SinaTokenKeeper.readAccessToken(context.getApplicationContext());
		if (accessToken != null) {
			StatusesAPI mStatusesAPI = new StatusesAPI(context, CldSinaSupport.SinaConstants.APP_KEY,
					accessToken);
			Bitmap picBmp = msg.getBmp();
			String content = msg.getText();
			if (!TextUtils.isEmpty(content)) {
				String picContent = msg.getText();
			}
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = getTextObj(msg);
			weiboMessage.imageObject = getImageObj(msg);
			/** 向微博客户端发送分享请求*/
			mWeiboShareAPI.shareMessage(weiboMessage, false);
		}
	}
	
	/**
	 * 分享图文到微博，授权无效时回调失败
	 * @param msg
	 * @param callback
	 */
	public void sendQuickMessage2Weibo(final CldShareBean msg, final UploadWeiboCallback callback){
		// The callback is dereferenced on every failure path, so callers must pass a non-null one;
		// each failure also writes a tag to the weibo.txt trace.
		if (msg == null) {
			CldPndAppUpgradeUtil.trace("weibo.txt", "fail11");
			callback.onUploadFailed();
			return;
		}
		// Uses the global context from HFModesManager instead of a caller-supplied one to read the
		// token.
		Context context = HFModesManager.getContext();
		Oauth2AccessToken accessToken = CldSinaSupport.SinaTokenKeeper.readAccessToken(context.getApplicationContext());
		// Requires an unexpired session; a missing or expired token fails with tag fail12 rather
		// than starting authorization.
		if (accessToken != null && accessToken.isSessionValid()) {
			StatusesAPI mStatusesAPI = new StatusesAPI(context, CldSinaSupport.SinaConstants.APP_KEY,
					accessToken);
			Bitmap picBmp = msg.getBmp();
			String content = msg.getText();
			if (!TextUtils.isEmpty(content)) {
				String picContent = msg.getText();
			}
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = getTextObj(msg);
			weiboMessage.imageObject = getImageObj(msg);
			/** 向微博客户端发送分享请求*/
			mWeiboShareAPI.shareMessage(weiboMessage, false);
		} else {
			CldPndAppUpgradeUtil.trace("weibo.txt", "fail12");
			callback.onUploadFailed();
		}
	}
	
	/**
	 * Text-only variant: the message carries a TextObject and no ImageObject, with its own trace
	 * tags fail21 and fail22.
	 */
	public void shareTxt2Weibo(final CldShareBean msg, final UploadWeiboCallback callback){
		if (msg == null) {
			CldPndAppUpgradeUtil.trace("weibo.txt", "fail21");
			callback.onUploadFailed();
			return;
		}
		Context context = HFModesManager.getContext();
		Oauth2AccessToken accessToken = CldSinaSupport.SinaTokenKeeper.readAccessToken(context.getApplicationContext());
		if (accessToken != null && accessToken.isSessionValid()) {
			StatusesAPI mStatusesAPI = new StatusesAPI(context, CldSinaSupport.SinaConstants.APP_KEY,
					accessToken);
			String content = msg.getText();
			if (!TextUtils.isEmpty(content)) {
				content = msg.getText();
			}
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = getTextObj(msg);
			/** 向微博客户端发送分享请求*/
			mWeiboShareAPI.shareMessage(weiboMessage, false);
		} else {
			CldPndAppUpgradeUtil.trace("weibo.txt", "fail22");
			callback.onUploadFailed();
		}
	}
	
	/**
	 * The share methods report early failures through onUploadFailed: a null message, or a token
	 * that is missing or expired.
	 */
	public interface UploadWeiboCallback {
		void onUploadSuccess();
		void onUploadFailed();
	}
	
	/**
	 * Maps the bean's text, title and URL onto the SDK text object, with the URL set as actionUrl.
	 */
	private TextObject getTextObj(CldShareBean txtMsg){
		TextObject textObject = new TextObject();
		textObject.text = txtMsg.getText();
		textObject.title = txtMsg.getTitle();
		textObject.actionUrl = txtMsg.getUrl();
		return textObject;
	}
	private ImageObject getImageObj(CldShareBean imgMsg){
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(imgMsg.getBmp());
		return imageObject;
	}
	
	
    /**
     * Ignored until initAccessToken has reached SSO and created mSsoHandler.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data){
    	if(mSsoHandler != null){
    		CldLog.i(TAG + "SSO 授权回调");
    		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    	}
    }
    
    /**
	 * 是否已安装新浪微博客户端
	 * @param context
	 * @return
	 */
    public static boolean isWBInstall(Context context) {
		// Scans every installed package and uses a substring match, so a package such as
		// com.sina.weibo.lite also counts as installed.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.contains("com.sina.weibo")) {
					return true;
				}
			}
		}
		return false;
	}
}
