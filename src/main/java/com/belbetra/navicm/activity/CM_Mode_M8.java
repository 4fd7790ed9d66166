/*
 * Builds the "M8.lay" settings menu: a return button, an app-version label and a six-row list
 * whose rows open other modes, share the app or check for an update. initControls wires every
 * listener once from onInit, and onReEnter refreshes the rows when the screen comes back. The back
 * key, the return button and message 10006 all leave through HFModesManager.returnMode. The
 * isGettingVersionResult flag is shared by onMessageProc and versionHandler: while it is set, a
 * back press or message 10115 closes the progress dialog instead of leaving.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.cm.update.CldUpdateVersionActivity;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.ols.api.CldKUpdateAPI;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Implements OnAlertSelectId so that alert selections arrive in onDialogItemClick.
 */
public class CM_Mode_M8 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

	private HFExpandableListWidget mLstCircum = null;
	/**
	 * Read only by onDialogItemClick; while it is null, that method shows the download-path error
	 * toast instead of opening anything.
	 */
	private CldSapKUpdateParm.CldUpgradeInfo upgradeInfo=null;
	private boolean isNewVersition = false;
	/**
	 * True while a version check is in progress; whichever of the back key or message 10115 comes
	 * first closes the progress dialog and clears the flag.
	 */
	public boolean isGettingVersionResult = false;
	
	/**
	 * Created once per screen and shared by the share row and the SSO callback in
	 * onActivityResult, so both work against the same social service instance.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Passed to initControl for the return button and matched again in HMIOnCtrlClickListener; the
	 * two values must stay equal.
	 */
	private final static int WIDGET_ID_BTN_BACK = 1;
	
	@Override
	protected String getModeName() {
		return "M8.lay";
	}
	
	@Override
	protected boolean onInit() {
		initControls();
		return true;
	}
	

	
	private boolean initControls(){
		HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", clickListener,true,true);
		//设置导航的版本
		HFLabelWidget lbl = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblNavione");
		// If the layout has no such label, the version text is skipped rather than failing.
		if(lbl != null){
			lbl.setText("示例导航V" + NaviAppCtx.getAppVersion());
		}
		// 初始化列表
		mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstAbout");
		if (mLstCircum != null) {
			// The adapter supplies six rows, and the group listener maps each row index to an
			// action.
			mLstCircum.setAdapter(new HMIMenusAdapter());
			mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
		}
	
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	
	
	
	@Override
	public void onDialogItemClick(int id, int data) {
	
		// Only data 0 acts; any other selection is ignored. The stored file path is parsed as a
		// URI and handed to ACTION_VIEW, so the system picks the app that opens it.
		if (data == 0) {
		if (upgradeInfo==null || TextUtils.isEmpty(upgradeInfo.getFilepath())) {
			CldDialog.showToast(getActivity(), "下载路径错误！");
			return;
		}

            Uri uri = Uri.parse(upgradeInfo.getFilepath());
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
         }
   				
		}
	

	
	@Override
	public void onActivityResult(int resultType, int flag, Intent iIntent) {
		super.onActivityResult(resultType, flag, iIntent);
		/**使用SSO授权必须添加下面一段代码**/
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(resultType);
    if(ssoHandler != null){
       ssoHandler.authorizeCallBack(resultType, flag, iIntent);
    }
    /**使用SSO授权必须添加上面一段代码**/
	}

	
	/*
	 *重新进入模态，刷新数据
	 */
	protected boolean onReEnter() {
		// Re-runs getGroupData so the update row reflects HMIModeUtils.is_new_version and the
		// network state after returning from another mode.
		mLstCircum.notifyDataChanged();
		return super.onReEnter();
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
		if (arg.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = arg.getKeyEventArgs();
			// Only the key-up of the back key is handled, so one press acts once rather than on
			// both down and up.
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && arg.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				// During a version check, the first back press only dismisses the progress dialog;
				// a second press leaves the screen.
				if(isGettingVersionResult){
					HFModesManager.closeProgress();
					isGettingVersionResult = false;
					return true;
				}
				HFModesManager.returnMode();
				return true;
			}
		}
		// Events other than a back-key release are not consumed here.
		return false;
	}
	

	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Message 10006 closes this screen the same way the back key does.
			case 10006:
				HFModesManager.returnMode();
				break;
			}
		}
	}
	
	Handler versionHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10115:
				// The flag check makes a 10115 that arrives after back already cancelled the check
				// do nothing.
				if(isGettingVersionResult){
					Toast.makeText(getContext(), "网络异常...", Toast.LENGTH_LONG).show();
					HFModesManager.closeProgress();
					isGettingVersionResult = false;
				}
				break;
			}
		};
	};
	
	/**
	 * 监听列表分组项事件接口类
	 */
	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		public void OnClick(HFBaseWidget src, HFLayerWidget sender, int index) {
			// Indexes match the six rows from HMIMenusAdapter.getGroupCount.
			switch (index) {
			case 0://关于
				HFModesManager.createMode(CM_Mode_M9.class,
						0);
				break;
			case 1:
				// The welcome mode gets argument 5, where the other rows pass 0.
				HFModesManager.createMode(CM_Mode_Welcome.class,5);
				break;
			case 2://用户协议
				HFModesManager.createMode(CM_Mode_M8_1.class,
						0);
				break;
			case 3:
				// Rows 3 to 5 need the network; when isPromptNoNet returns true, nothing is
				// opened.
				if(HMIModeUtils.isPromptNoNet()){
					break;
				}
				HFModesManager.createMode(CM_Mode_M10.class,
						0);
				break;
			case 4://分享
				if(HMIModeUtils.isPromptNoNet()){
					break;
				}
				// The share panel is built on the shared mController.
				new CldUMengShare(getActivity(),mController);
				break;
			case 5://检查更新
				if(HMIModeUtils.isPromptNoNet()){
					break;
				}
			// When isAllowUpdate returns 0, the row does nothing. Otherwise an upgrade flag of 1
			// from the update API opens the update screen, and any other value shows the
			// up-to-date toast.
			if(CldAppUtilJni.isAllowUpdate() != 0){
				if(CldKUpdateAPI.getInstance().getUpgradeInfo().getUpgradeFlag()==1){//1有升级 
					Intent it = new Intent(HFModesManager.getCurrentContext(),CldUpdateVersionActivity.class);
					// NEW_TASK allows startActivity to run from a context that is not an Activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					HFModesManager.getCurrentContext().startActivity(it);
				}else{
					Toast.makeText(getContext(), "已是最新版本", Toast.LENGTH_LONG).show();
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
	

	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			// Must stay equal to the number of cases in HMIListGroupClickListener.
			return 6;
		}

		public View getGroupData(int index, View view) {
			HFLayerWidget layer = (HFLayerWidget) view;
			// Only row 5 is customised; the other rows keep their layout text.
			if (index == 5) {
				HFLabelWidget lblCheck_Update_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblCheck_Update_");
				HFLabelWidget lblCheck_Update_Have = (HFLabelWidget) HMIModeUtils.findWidgetByName(
						layer, "lblCheck_Update_Have");
				if (lblCheck_Update_ != null && lblCheck_Update_Have != null) {
					// A known new version fills the "new version" label. Otherwise the up-to-date
					// label is set only when online, so offline both labels keep their layout
					// text.
					if (HMIModeUtils.is_new_version) {
						lblCheck_Update_Have.setText("有新版本");
					}else{
					  if(NaviAppUtil.isNetConnected()){	
					  	lblCheck_Update_.setText("已是最新版本");
					  	}
					  }
				}
			}
			return view;
		}

		@Override
		public int getChildCount(int groupPosition) {
			// With no children the groups never expand, so every tap goes to the group click
			// listener.
			return 0;
		}

	

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View currentView) {
			return null;
		}
	}
	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			// Unlike the back key, this button does not check isGettingVersionResult first.
			case WIDGET_ID_BTN_BACK: // 返回
				HFModesManager.returnMode();
				break;
			}
		}
	}
	

	
}
