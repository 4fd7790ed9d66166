/*
 * Shows an about screen with the app name, the version, an optional device ID and a ten-row list
 * whose rows open sub-screens, call jump2Market, prompt to open other apps or start an upgrade
 * check. onInit runs initControls before initDatas, because initDatas fills the labels and list
 * that initControls looks up. The upgrade check shows a progress dialog and runs checkUpgrade on a
 * background task. When an upgrade is already flagged, it posts a delayed message to
 * versionHandler instead. Both dealMsg and HMIOnMessageListener then either open the update
 * activity or show an up-to-date toast. Row 0's label is redrawn from the current upgrade flag
 * whenever the list is notified, including on re-entry.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.share.mode.CldModeF22;
import com.belbetra.cm.ui.update.mode.CldUpdateVersionActivity;
import com.belbetra.cm.ui.update.util.CldUpdateListener;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class CldModeM3 extends BaseHFModeFragment {
	private CldModeM3 mMode;
	private HFLabelWidget lblVersion, lblCareland, lblID;
	private HFImageWidget imgCareland;
	private HFExpandableListWidget listAbout = null;
	private final int WIDGET_ID_BTN_BACK = 1;
	private CldUpgradeInfo upgradeInfo = null;
	/**
	 * Read by the back-key handler: while true, a back press only closes the progress dialog and
	 * clears the flag instead of leaving the screen.
	 */
	public boolean isGettingVersionResult = false;
	/**
	 * Receives the delayed 2281 message that the row 0 click posts when an upgrade is already
	 * flagged.
	 */
	private MyHandler versionHandler = new MyHandler(this);
	/**
	 * Set on back-key down and cleared on every back-key up, so an up with no matching down in
	 * this mode does nothing.
	 */
	private boolean isClickBackDown = false;
	
	/**
	 * Holds the fragment only weakly so a pending delayed message does not keep it alive; if the
	 * fragment has been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<CldModeM3> mWeakRe;

		public MyHandler(CldModeM3 mode) {
			mWeakRe = new WeakReference<CldModeM3>(mode);
		}

		@Override
		public void handleMessage(Message msg) {
			CldModeM3 fragment = mWeakRe.get();
			if (fragment != null) {
				fragment.dealMsg(msg);
			}
		}
	}
	
	@Override
	protected String getModeName() {
		return "M3.lay";
	}

	@Override
	protected boolean onInit() {
		mMode = this;
		initControls();
		initDatas();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
		lblCareland = getLabel("lblCareland");
		lblVersion = getLabel("lblVersion");
		imgCareland = getImage("imgCareland");
		// Project type 2 draws the app icon scaled to the image widget's current bounds and also
		// looks up lblID; other types set the image by numeric id.
		if (CldNvBaseEnv.getProjectType() == 2) {
			lblID = getLabel("lblID");
			Drawable bg = getResources().getDrawable(R.drawable.app_icon160);
			bg.setBounds(0, 0, imgCareland.getBound().getWidth(), imgCareland.getBound().getHeight());
			CldModeUtils.setWidgetDrawable(imgCareland, bg);
		} else {
			CldModeUtils.setWidgetDrawable(imgCareland, 51420);
		}
		listAbout = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
				"ListAbout");
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	private void initDatas() {
		if (CldNvBaseEnv.getProjectType() == 2) {
			// The ID is shown only when positive; zero or a negative value hides the label.
			long id = CldKAccountAPI.getInstance().getDuid(); 
			if (id > 0) {
				lblID.setText("设备ID：" + id);
			} else {
				lblID.setVisible(false);
			}
        }
		
		if (lblCareland != null) {
			lblCareland.setText(getString(R.string.more_appname));
		}

		if (lblVersion != null) {
			lblVersion.setText("Android V" + CldNvBaseEnv.getAppVersion());
		}

		if (listAbout != null) {
			int[] ints = new int[10];
			// from index 3 on, each group reuses the previous layout item
			for (int i = 0; i < ints.length; i++) {
				ints[i] = i;
				if (i >= 3) {
					ints[i] = i - 1;
				}
			}
			listAbout.setVisible(true);
			// The loop yields {0,1,2,2,3,4,5,6,7,8}, so groups 2 and 3 share one layout item,
			// which is why both rows look up lblAgreement in getGroupData.
			listAbout.setGroupIndexsMapping(ints);
			listAbout.setAdapter(new HMIMenusAdapter());
			listAbout.notifyDataChanged();
			listAbout.setOnGroupClickListener(new HMIListGroupClickListener());
		}
	}

	/**
	 * Handles messages posted to versionHandler, treating 2281 the same as 2244. With upgrade flag
	 * 1 it closes the progress dialog, starts the update activity and refreshes the list so row 0
	 * shows the new state; otherwise it closes the dialog and shows the up-to-date toast.
	 */
	private void dealMsg(Message msg) {
		switch (msg.what) {
		case 2244:
		case 2281:

			if (CldKScatAPI.getInstance().getUpgradeInfo().getUpgradeFlag() == 1) {
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				Intent it = new Intent(HFModesManager.getCurrentContext(),
						CldUpdateVersionActivity.class);
				// NEW_TASK lets the start succeed when the current context is not an activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				HFModesManager.getCurrentContext().startActivity(it);
				listAbout.notifyDataChanged();
			} else {
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				ToastDialog.showToast(getContext(), getString(R.string.more_isnewversion));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives mode messages: 2243 and 2245 always end in the up-to-date toast, while 2244 repeats
	 * the branch in dealMsg.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {

			switch (msg.what) {
			case 2243:
			case 2245:
				if (CldProgress.isShowProgress()) {
					CldProgress.cancelProgress();
				}
				ToastDialog.showToast(getContext(), getString(R.string.more_isnewversion));
				break;
			case 2244:

				if (CldKScatAPI.getInstance().getUpgradeInfo().getUpgradeFlag() == 1) {
					if (CldProgress.isShowProgress()) {
						CldProgress.cancelProgress();
					}
					Intent it = new Intent(HFModesManager.getCurrentContext(),
							CldUpdateVersionActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					HFModesManager.getCurrentContext().startActivity(it);
					listAbout.notifyDataChanged();
				} else {
					if (CldProgress.isShowProgress()) {
						CldProgress.cancelProgress();
					}
					ToastDialog.showToast(getContext(), getString(R.string.more_isnewversion));
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ten groups and no children; each call rewrites only the labels of its own row, so rows 1 and
	 * 4 to 7 keep their layout text.
	 */
	private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return 10;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View view) {
			HFLayerWidget mListGroup = (HFLayerWidget) view;

			if (groupPosition == 0) {
				HFLabelWidget label = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblNewest");
				if (label != null) {
					// The flag is read fresh on every refresh, so notifyDataChanged after an
					// upgrade check or on re-entry updates this text.
					if (CldKScatAPI.getInstance().getUpgradeInfo().getUpgradeFlag() == 1) {
						label.setText("有新版本");
					} else {
						label.setText("已是最新版本");
					}
				}

			} else if (groupPosition == 2) {
				HFLabelWidget label = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblAgreement");
				label.setText("用户协议");
			} else if (groupPosition == 3) {
				HFLabelWidget label = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblAgreement");
				label.setText("隐私政策");
			} else if (groupPosition == 8) {
				HFLabelWidget label = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblQQNumber");
				label.setText(CldDalKConfig.getSvrAddr(1015));
			} else if (groupPosition == 9) {
				HFLabelWidget label = (HFLabelWidget) CldModeUtils
						.findWidgetByName(mListGroup, "lblWeChatNumber");
				label.setText("navi_official");
			}
			return mListGroup;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View view) {
			return null;
		}

	}

	/**
	 * Type 0 starts one app through its package launch intent and copies the server address for
	 * key 1015; any other type opens another app's launcher activity by explicit component and
	 * copies a fixed account name. Nothing is copied or launched unless the user confirms the
	 * prompt.
	 */
	private void jumpToThirdApp(final int type) {
		final ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		String title = "";
		String text = "已将群号复制到剪贴板，是否打开QQ加入?";
		if (type != 0) {
			text = "已将微信公众号复制到剪贴板，是否打开微信?";
		}
		CldPromptDialog.createPromptDialog(getContext(), title, text, "打开", "取消", new CldPromptDialog.PromptDialogListener(){
			@Override
			public void onSure() {
				if (type == 0) {
					// The copy happens before the launch, so the text stays on the clipboard even
					// when the launch fails; any exception shows the not-installed toast.
					try {
						clipboard.setText(CldDalKConfig.getSvrAddr(1015));
						PackageManager packageManager = getActivity().getPackageManager();
						Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(getContext(), "检查到您手机没有QQ，请安装后使用该功能", Toast.LENGTH_LONG).show();
					}
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setComponent(cmp);
						startActivity(intent);
						// Copied only after startActivity returns, so when the activity is not
						// found the clipboard is left unchanged.
						clipboard.setText("navi_official");
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getContext(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
					}
				}
			}
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	protected class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget group,
				int groupPosition) {
			// Positions 4 and 7 have no case and do nothing.
			switch (groupPosition) {
			case 1:
				HFModesManager.createMode(CldModeM31.class);
				break;
			case 2:
				HFModesManager.createMode(CldModeM35.class);
				break;
			case 3:
				Intent intent = new Intent();
				intent.setClass(getContext(), CldModeM35.class);
				// Opens the same screen as position 2, but with isService set to false.
				intent.putExtra("isService", false);
				HFModesManager.createMode(intent, 0);
				break;
			case 5:
				HFModesManager.addMode(new Intent(), CldModeF22.class, 6);
				break;
			case 6:
				CldGuideCommentUtils.jump2Market(getContext());
				break;
			case 0:
				// Returns before the progress dialog is shown when updates are not allowed, so no
				// dialog is left open.
				if (CldAppUtilJni.isAllowUpdate() == 0)
					return;
				CldProgress.showProgress(CldModeM3.this.getContext()
						.getResources()
						.getString(R.string.more_newversion_ing));				
				
				if (CldKScatAPI.getInstance().getUpgradeInfo().getUpgradeFlag() != 1) {
					if (CldPhoneNet.isNetConnected()) {
						
						// The check runs off the UI thread and asks isAllowUpdate again before
						// calling checkUpgrade; its result arrives through CldUpdateListener, not
						// here.
						CldTask.execute(new TimerTask() {
							
							@Override
							public void run() {
								
								if (CldAppUtilJni.isAllowUpdate() == 1) {
									CldKScatAPI.getInstance().checkUpgrade(CldAppUtilJni.getIntVersion(), new CldUpdateListener());
								} 
								
							}
						});

					} else {
						// Without a network no task is started, so the dialog is closed here at
						// once.
						CldModeUtils.showToast(getString(R.string.common_network_abnormal));
						if (CldProgress.isShowProgress()) {
							CldProgress.cancelProgress();
						}
						break;
					}
					
					break;
				} else {
					// An upgrade is already known, so no request is made; after 500 ms dealMsg
					// closes the dialog and opens the update activity.
					CldModeM3.this.versionHandler.sendEmptyMessageDelayed(2281, 500);
					break;
				}
			case 8:
				jumpToThirdApp(0);
				break;
			case 9:
				jumpToThirdApp(1);
				break;
			}
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument e) {
		// Both back-key down and up are consumed; every other event returns false and passes on.
		if (e.eventType == HPWidgetEventType.eWidgetEventType_Key && e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& e.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			isClickBackDown = true;
			return true;
		} else if (e.eventType == HPWidgetEventType.eWidgetEventType_Key && e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& e.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			if (isClickBackDown) {
				// Either way the progress dialog is closed; only when no version result is pending
				// does the screen return to the previous mode.
				if (isGettingVersionResult) {
					CldProgress.cancelProgress();
					isGettingVersionResult = false;
				} else {
					CldProgress.cancelProgress();
					HFModesManager.returnMode();
				}
			}
			isClickBackDown = false;
			return true;
		}
		return false;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			if (widget.getId() == WIDGET_ID_BTN_BACK) {
				HFModesManager.returnMode();
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected boolean onReEnter() {
		// Redraws row 0 so its upgrade label reflects any change made while another screen was
		// shown.
		if (listAbout != null) {
			listAbout.notifyDataChanged();
		}
		return super.onReEnter();
	}
}
