/*
 * Shows a four-row list of social platforms in which each row's button icon reflects whether an
 * authorization is held for that platform, and lets the user bind or unbind it. A row click stores
 * the chosen platform in mMedia. It then either starts the authorization flow or opens a
 * confirmation dialog whose confirm button removes the authorization. Both flows end by asking the
 * list to redraw, so getGroupData re-reads every platform's state. onInit must run first, because
 * it sets the context and the social service that every flow uses, and single-sign-on results come
 * back through onActivityResult.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Implements OnAlertSelectId so this fragment can be handed to the dialog utility in showDialog
 * and receive the chosen button in onDialogItemClick.
 */
public class CM_Mode_M37 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
	/**
	 * Key passed to the service factory in onInit to obtain the social service held in
	 * mController.
	 */
	public final static String DESCRIPTOR = "com.umeng.share";
	private static final int WIDGET_ID_BTN_BACK = 1;
	private HFExpandableListWidget lstShareAccount = null;
	private Context mContext = null;
	private UMSocialService mController = null;
	/**
	 * Platform that doOauth and deleteOauth act on; every row click overwrites it before calling
	 * either, because neither method takes the platform as a parameter.
	 */
	private SHARE_MEDIA mMedia = SHARE_MEDIA.QZONE;
	private final String TAG = "CM_Mode_M37";
	
    /**
     * Reassigned each time the adapter binds the matching row; each holds the button found in the
     * most recently bound view.
     */
    private HFButtonWidget btnSinaWeibo;
	private HFButtonWidget btnTencent;
	private HFButtonWidget btnRenRen;
	private HFButtonWidget btnDouBan;
	
	@Override
	protected String getModeName() {
		return "M37.lay";
	}
	
	@Override
	protected boolean onInit() {
		mContext = getActivity();
		// doOauth, deleteOauth and onActivityResult all use this service, so it must be created
		// before any of them runs.
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
		initControls();
		return true;
	}


	private boolean initControls() {
		HMIOnCtrlClickListener hmiOnCtrlClickListener = new HMIOnCtrlClickListener();
		// The back button is registered under id 1, the only id that HMIOnCtrlClickListener acts
		// on.
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", hmiOnCtrlClickListener, true, true);
		lstShareAccount = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstShareAccount");
		// The adapter is attached only when the layout contains the list; the authorization
		// callbacks later call notifyDataChanged on this same field.
		if (lstShareAccount != null) {
			lstShareAccount.setAdapter(new HMIMenusAdapter());
		}
		return true;
	}
	
	/**
	 * 验证授权
	 */
	private void doOauth(){
		// When the platform is already authorized, only a toast is shown and no verification
		// request is made.
		if(UMInfoAgent.isOauthed(mContext, mMedia)){
			Toast.makeText(mContext, "新浪平台已经授权.", Toast.LENGTH_SHORT).show();
		}else{
			mController.doOauthVerify(mContext, mMedia, new SocializeListeners.UMAuthListener() {	
				@Override
				public void onStart(SHARE_MEDIA platform) {
				}
	
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
				}
	
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					// Success is judged solely by a non-empty "uid" in the result bundle; a null
					// bundle or a missing or empty uid counts as failure.
					if(value != null && !TextUtils.isEmpty(value.getString("uid"))){
						Toast.makeText(mContext, "授权成功.", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
					}
					// The redraw runs after both success and failure so the row icon matches the
					// new state; onError and onCancel do nothing, so those outcomes leave the list
					// as it was.
					lstShareAccount.notifyDataChanged();
				}
	
				@Override
				public void onCancel(SHARE_MEDIA platform) {
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is used to look up a single-sign-on handler; the result is forwarded
		// only when one is registered for that code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 解除绑定
	 */
	private void deleteOauth(){
		mController.deleteOauth(mContext, mMedia, new  SocializeListeners.SocializeClientListener() {
			
			@Override
			public void onStart() {
			    // Logs the authorization state before removal, to compare with the value logged on
			    // completion.
			    Log.d(TAG, "sina="+UMInfoAgent.isOauthed(mContext,mMedia));				
			}
			
			@Override
			public void onComplete(int status, SocializeEntity entity) {
			    Log.d(TAG, status +"      sina="+UMInfoAgent.isOauthed(mContext,mMedia));
			    // Redraws the list so the row switches back to its unbound icon; the toast is
			    // shown whatever the status value is.
			    lstShareAccount.notifyDataChanged();
			    Toast.makeText(mContext, "取消授权成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 解除绑定确定框
	 */
	private void showDialog(){
		// Passes this fragment as the callback, so the user's choice returns through
		// onDialogItemClick.
		CldCustomDialogUtil.showDialog(getActivity(), 51, this);
	}
	
	/**
	 * 解除绑定弹出框
	 */
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		// Only button index 0, the confirm button, triggers unbinding; any other index does
		// nothing here.
		switch (whichButton){
			//确定
			case 0:
				deleteOauth();
				break;
		}
	}
	
	/**
	 * Four fixed groups with no children, where the group index picks the platform: 0 Sina, 1
	 * Tencent, 2 RenRen, 3 Douban.
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return 4;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			// 按授权状态设置各平台按钮的图标，并绑定授权/解除授权的点击事件
			HFLayerWidget groupView = (HFLayerWidget) listItem;
			
			// Each branch finds its button in the row view, picks one of two icon sets by the
			// current authorization state, and attaches a click listener; an index outside 0 to 3
			// leaves the row untouched.
			if(groupIndex == 0){
				btnSinaWeibo = (HFButtonWidget)HMIModeUtils.findWidgetByName(groupView, "btnSinaWeibo");
				if(UMInfoAgent.isOauthed(mContext,SHARE_MEDIA.SINA)){
					btnSinaWeibo.setStateDrawable(2, 43950, 2, 43950, 2, 43950, 2, 43950);
				}else {
					btnSinaWeibo.setStateDrawable(2, 43960, 2, 43960, 2, 43960, 2, 43960);
				}
				
				btnSinaWeibo.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget sender) {
						// mMedia is set before the call because doOauth and deleteOauth read the
						// field. The state is checked again at click time, not taken from when the
						// row was bound.
						mMedia = SHARE_MEDIA.SINA;
						if(UMInfoAgent.isOauthed(mContext,SHARE_MEDIA.SINA)){
							showDialog();
						}else {
							doOauth();
						}
					}
				});
			}else if(groupIndex == 1){
				btnTencent = (HFButtonWidget)HMIModeUtils.findWidgetByName(groupView, "btnTencent");
				if(UMInfoAgent.isOauthed(mContext,SHARE_MEDIA.TENCENT)){
					btnTencent.setStateDrawable(2, 43950, 2, 43950, 2, 43950, 2, 43950);
				}else {
					btnTencent.setStateDrawable(2, 43960, 2, 43960, 2, 43960, 2, 43960);
				}
				btnTencent.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget sender) {
						mMedia = SHARE_MEDIA.TENCENT;
						if(UMInfoAgent.isOauthed(mContext,SHARE_MEDIA.TENCENT)){
							showDialog();
						}else {
							doOauth();
						}
					}
				});
			}else if(groupIndex == 2){
				btnRenRen = (HFButtonWidget)HMIModeUtils.findWidgetByName(groupView, "btnRenRen");
				if(UMInfoAgent.isOauthed(mContext,SHARE_MEDIA.RENREN)){
					btnRenRen.setStateDrawable(2, 43950, 2, 43950, 2, 43950, 2, 43950);
				}else {
					btnRenRen.setStateDrawable(2, 43960, 2, 43960, 2, 43960, 2, 43960);
				}
				btnRenRen.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					
					@Override
					public void onClick(HFBaseWidget sender) {
						mMedia = SHARE_MEDIA.RENREN;
						if(UMInfoAgent.isOauthed(mContext,SHARE_MEDIA.RENREN)){
							showDialog();
						}else {
							doOauth();
						}
					}
				});
			}else if(groupIndex == 3){
				btnDouBan = (HFButtonWidget)HMIModeUtils.findWidgetByName(groupView, "btnDouBan");
				if(UMInfoAgent.isOauthed(mContext,SHARE_MEDIA.DOUBAN)){
					 btnDouBan.setStateDrawable(2, 43950, 2, 43950, 2, 43950, 2, 43950);
				}else {
					btnDouBan.setStateDrawable(2, 43960, 2, 43960, 2, 43960, 2, 43960);
				}
				 btnDouBan.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					
					@Override
					public void onClick(HFBaseWidget sender) {
						mMedia = SHARE_MEDIA.DOUBAN;
						if(UMInfoAgent.isOauthed(mContext,SHARE_MEDIA.DOUBAN)){
							showDialog();
						}else {
							doOauth();
						}						
					}
				});
			}

			// The incoming view is returned as given, since the adapter never builds row views;
			// listItem must already be an HFLayerWidget that holds the named button, or the cast
			// fails.
			return listItem;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}
	}

	/**
	 * 返回
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// Only the back button's id is handled; any other sender is ignored.
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			}
		}

	}
}
