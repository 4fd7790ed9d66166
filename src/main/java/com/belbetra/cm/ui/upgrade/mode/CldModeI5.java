/*
 * Lists the in-car devices available for upgrade and starts the WiFi sync connection to one of
 * them. onInit reads the "from" and "type" extras, shows any pending connect or break toast, then
 * loads the device list. If no list is cached yet, it starts a device check whose result comes
 * back as message 2379. HMIOnMessageListener reacts to activity messages by refreshing devList or
 * moving to CldModeI8, CldModeI1 or CldModeI3, and it posts redraw and connect requests to
 * UIHandler. devList, mFrom, mType and mListenerAP are shared by the handler, the adapter and the
 * click listeners.
 */
package com.belbetra.cm.ui.upgrade.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldPndCarMapDownloadMgr;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeDataMgr;
import com.belbetra.cm.misc.wifisync.CldPndUpgradeUtil;
import com.belbetra.cm.misc.wifisync.CldWifiSync;
import com.belbetra.cm.misc.wifisync.util.CldSocketServer;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.pub.bean.CldKpndUpdateInfo;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import java.util.List;

/**
 * 车机升级设备列表界面
 */

public class CldModeI5 extends BaseHFModeFragment {

	/**
	 * Ids passed to bindControl in initControls and matched against ctrl.getId() in
	 * HMIOnCtrlClickListener.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_CONNECT = 2;
	private final int WIDGET_ID_BTN_HELP = 3;

	/** UI线程消息处理 */
	private UIHandler mHandler = null;
	private HFExpandableListWidget mPndLstWidget = null;
	private HMIPndListApdapter mPndLstAdapter = null;
	/**
	 * Replaced whole by initDatas or by message 2379; while it is null the adapter reports zero
	 * groups.
	 */
	private List<CldPndUpCommonBean.CldPndDeviceEnity> devList = null;
	/**
	 * A value of 1 in either mFrom or mType marks an entry that connects at once: message 101 is
	 * posted, the loading progress is not shown, and refreshes leave the connect-wait progress
	 * open.
	 */
	private int mFrom = 0;
	private int mType = 0;
	/** 是否监听热点连接 */
	private boolean mListenerAP = true;

	private HMIOnListItemClick mListOnclickListener = null;

	/**
	 * Runs the UI side of refreshes and connect requests; each message is dropped if get() yields
	 * no mode.
	 */
	class UIHandler extends BaseUIHandler<CldModeI5> {

		protected UIHandler(CldModeI5 mode) {
			super(mode);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final CldModeI5 mode = get();
			if (mode == null) {
				return;
			}
			switch (msg.what) {
			// Redraw after devList changes: the history label shows only for a non-empty list, and
			// the progress is closed only outside the connect-at-once entry so the connect wait
			// stays visible.
			case 100:
				if (devList != null && devList.size() != 0) {
					getLabel("lblHistory").setVisible(true);
				} else {
					getLabel("lblHistory").setVisible(false);
				}
				if (mFrom != 1 && mType != 1) {
					CldProgress.cancelProgress();
				}
				mode.mPndLstWidget.notifyDataChanged();

				break;
			case 101:
				// Shows the wait progress and starts the sync server as two separate tasks;
				// cancelling the progress stops the server again.
				CldTask.execute(new Runnable() {
					@Override
					public void run() {
						CldProgress
								.showProgress(R.string.pnd_wait_connect, new CldProgress.CldProgressListener() {
									@Override
									public void onCancel() {
										CldWifiSync.stopServer();
									}
								});

					}
				});
				CldTask.execute(new Runnable() {
					@Override
					public void run() {
						CldWifiSync.startServer();
						mListenerAP = true;
					}
				});
				break;
			// Hotspot lost: close any progress and ask the user to check the hotspot.
			case 102:
				CldProgress.cancelProgress();
				Toast.makeText(getContext(), "热点断开，请检查热点连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles activity-wide messages by numeric id; devList is changed here, but redrawing goes
	 * through mHandler.
	 */
	private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 2379:
				// Fresh device list from the data manager; message 100 makes the list widget
				// redraw it.
				devList = CldPndUpgradeDataMgr.getDeviceList();
				mHandler.sendEmptyMessage(100);
				break;

			// Network failure: close the progress, stop the socket server and tell the user.
			case 2343:
				CldLog.d("CLDMessageId.MSG_ID_UPGRADE_NET_FAIL");
				CldProgress.cancelProgress();
				CldSocketServer.getInstanse().stop();
				Toast.makeText(getContext(),
						getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT)
						.show();
				CldPndAppUpgradeUtil.trace("", "网络异常，拒绝连接");
				break;
			case 2342:
				CldPndAppUpgradeUtil.trace("",
						"CLDMessageId.MSG_ID_UPGRADE_NET_SUCCESS");
				// msg.obj must be an Integer, because unboxing a null throws. Only code 1
				// continues, and only when both the sync content status and mIsCanConnenct are
				// true; otherwise nothing happens.
				int code = (Integer) msg.obj;
				if (code == 1) {
					if (CldWifiSync.getContentStatus() && CldPndUpgradeUtil.mIsCanConnenct) {
						CldPndUpgradeUtil.mIsPay = false;
						CldProgress.cancelProgress();
						mListenerAP = false;
						// Unused download tasks are dropped before entering CldModeI8, which
						// returns to "I5".
						CldPndCarMapDownloadMgr.getInstance().deleteNotUseTask();
						Intent intent = new Intent(getContext(), CldModeI8.class);
						intent.putExtra("return_name", "I5");
						HFModesManager.createMode(intent);
					}
				}
				break;
			// Both ids share one path. From 1 or 2 goes to CldModeI8 under the same checks as
			// 2342, from 0 goes straight to CldModeI3 without those checks, and other values are
			// ignored.
			case 2341:
			case 2344:

				CldLog.d("CLDMessageId.MSG_ID_UPGRADE_CONNECT_SUCCESS");
				int from = (Integer) msg.obj;
				if (from == 1 || from == 2) {
					if (CldWifiSync.getContentStatus() && CldPndUpgradeUtil.mIsCanConnenct) {
						CldPndUpgradeUtil.mIsPay = false;
						CldProgress.cancelProgress();
						mListenerAP = false;
						CldPndCarMapDownloadMgr.getInstance().deleteNotUseTask();
						Intent intent = new Intent(getContext(), CldModeI8.class);
						intent.putExtra("return_name", "I5");
						HFModesManager.createMode(intent);
					}
				} else if (from == 0) {
					CldPndUpgradeUtil.mIsPay = false;
					CldProgress.cancelProgress();
					mListenerAP = false;
					HFModesManager.createMode(CldModeI3.class);
				}
				break;
			// The device asked for a per-province data push: stop the server and tell the user to
			// update.
			case 2348:
				CldProgress.cancelProgress();
				CldSocketServer.getInstanse().stop();
				CldModeUtils.showToast("暂不支持分省数据推送，请更新到最新版本。");
				break;
			// The connection was refused until the car unit's QR code is scanned; stop the server
			// and prompt the user.
			case 2347:
				CldProgress.cancelProgress();
				CldSocketServer.getInstanse().stop();
				Toast.makeText(getContext(), "请扫描车机二维码", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Flat list: each device is a group row and no group has children.
	 */
	class HMIPndListApdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return devList == null ? 0 : devList.size();
		}

		@Override
		public View getGroupData(int index, View view) {
			HFLayerWidget childLayer = (HFLayerWidget) view;
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(childLayer,
					"lblName");
			HFLabelWidget lblNew = (HFLabelWidget) CldModeUtils.findWidgetByName(childLayer,
					"lblNew");
			HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(childLayer,
					"lblTime");
			HFLabelWidget lblNameOne = (HFLabelWidget) CldModeUtils.findWidgetByName(childLayer,
					"lblNameOne");
			// The upgrade record key depends on supPart. For 1 or 2 it is devNo and appVer joined
			// by a comma, e.g. "A1" and "V1-2" give "A1,V1-2"; for any other value it is verKey.
			CldPndUpCommonBean.CldPndDeviceEnity device = devList.get(index);
			CldPndUpCommonBean.CldPndUpRecordBean record = null;
			if (device.getSupPart() == 1 || device.getSupPart() == 2) {
				String devNo_version = device.getDevNo() + "," + device.getAppVer();
				record = CldPndUpgradeUtil.findUpRecord(devNo_version);
			} else {
				record = CldPndUpgradeUtil.findUpRecord(device.getVerKey());
			}
			
			// Without a record, only the single-line name label is shown.
			if (record == null) {
				lblNameOne.setVisible(true);
				lblName.setVisible(false);
				lblNew.setVisible(false);
				// Name fallback: the online name with "#online#" removed, then devName, then a
				// default label.
				if (!TextUtils.isEmpty(device.getOlDevName())) {
					lblNameOne.setText(device.getOlDevName().replace("#online#", ""));
				} else if (!TextUtils.isEmpty(device.getDevName())) {
					lblNameOne.setText(device.getDevName());
				} else {
					lblNameOne.setText("车载设备终端");
				}
			} else {
				if (TextUtils.isEmpty(record.getNewAppVer())
						&& TextUtils.isEmpty(record.getCompatibleData())) {
					lblNameOne.setVisible(true);
					lblName.setVisible(false);
					lblNew.setVisible(false);
					if (!TextUtils.isEmpty(device.getOlDevName())) {
						lblNameOne.setText(device.getOlDevName().replace("#online#", ""));
					} else if (!TextUtils.isEmpty(device.getDevName())) {
						lblNameOne.setText(device.getDevName());
					} else {
						lblNameOne.setText("车载设备终端");
					}
				
				} else {
					// 是否有新数据
					boolean isHasNewData = false;
					if (!TextUtils.isEmpty(record.getCompatibleData())) {
						// Compares the last comma-separated compatible data entry with the device
						// map version as strings, character by character. For example "x,20"
						// against "19" compares "20" > "19", so new data is flagged.
						String[] aboutdata = record.getCompatibleData().split(",");
						if (aboutdata != null) {
							boolean bLastData = (aboutdata[aboutdata.length - 1]
									.compareTo(device.getMapVer()) > 0);
							if (bLastData) {
								isHasNewData = true;
								lblNameOne.setVisible(false);
								lblName.setVisible(true);
								lblNew.setVisible(true);
								if (!TextUtils.isEmpty(device.getOlDevName())) {
									lblName.setText(device.getOlDevName().replace("#online#", ""));
								} else if (!TextUtils.isEmpty(device.getDevName())) {
									lblName.setText(device.getDevName().replace("#online#", ""));
								} else {
									lblName.setText("车载设备终端");
								}
								lblNew.setText("发现新的数据版本");
							}
						}
					}
					// 是否有新的版本
					if (!TextUtils.isEmpty(record.getNewAppVer())) {
						// Keeps the first two '-' parts of the new app version, e.g. "V1-2-3"
						// becomes "V1-2". It needs at least two parts and must differ from and
						// compare greater than the device app version. This runs after the data
						// check, so its text replaces the new-data text when both hold.
						String appVer = record.getNewAppVer();
						String[] alNewVersion = appVer.split("-");
						if (alNewVersion != null && alNewVersion.length > 1) {
							String strNewVersion = alNewVersion[0] + "-" + alNewVersion[1];
							if (!device.getAppVer().equals(strNewVersion)) {
								boolean bNewAPP = strNewVersion.compareTo(device.getAppVer()) > 0;
								if (bNewAPP) {
									isHasNewData = true;
									lblNameOne.setVisible(false);
									lblName.setVisible(true);
									lblNew.setVisible(true);
									if (!TextUtils.isEmpty(device.getOlDevName())) {
										lblName.setText(device.getOlDevName().replace("#online#", ""));
									} else if (!TextUtils.isEmpty(device.getDevName())) {
										lblName.setText(device.getDevName().replace("#online#", ""));
									} else {
										lblName.setText("车载设备终端");
									}
									lblNew.setText("发现新版本" + strNewVersion);
								}
							}
						}
					}
					// Neither check found anything newer, so fall back to the single-line name.
					if (!isHasNewData) {
						lblNameOne.setVisible(true);
						lblName.setVisible(false);
						lblNew.setVisible(false);
						if (!TextUtils.isEmpty(device.getOlDevName())) {
							lblNameOne.setText(device.getOlDevName().replace("#online#", ""));
						} else if (!TextUtils.isEmpty(device.getDevName())) {
							lblNameOne.setText(device.getDevName());
						} else {
							lblNameOne.setText("车载设备终端");
						}
					}
				}
			}

			// The time label is set for every row, whichever label layout was chosen.
			lblTime.setText(CldPndUpgradeUtil.getTime(device.getTime()));
			return view;
		}

		@Override
		public int getChildCount(int i) {
			return 0;
		}

		@Override
		public View getChildData(int i, int i1, View view) {
			return null;
		}
	}

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget ctrl) {
			switch (ctrl.getId()) {
			case WIDGET_ID_BTN_RETURN:
				HFModesManager.returnMode();
				break;

			// Same as message 101: show the wait progress and start the sync server on background
			// tasks.
			case WIDGET_ID_BTN_CONNECT:
				CldTask.execute(new Runnable() {
					@Override
					public void run() {
						CldProgress
								.showProgress(R.string.pnd_wait_connect, new CldProgress.CldProgressListener() {
									@Override
									public void onCancel() {
										CldWifiSync.stopServer();
									}
								});

					}
				});
				CldTask.execute(new Runnable() {
					@Override
					public void run() {
						CldWifiSync.startServer();
						mListenerAP = true;
					}
				});
				break;
			case WIDGET_ID_BTN_HELP:
				// Opens the car-update help page from the KFriend tool URL in the in-app browser.
				CldModeUtils.enterCldModeWebBrowse(getContext(), CldKFriendAPI.getInstance()
						.getKToolUrl(CldKFriendAPI.KToolType.CarUpdate), "帮助");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 点击车机列表项进入对应的升级界面
	 */
	class HMIOnListItemClick implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget ctrl, HFLayerWidget parent, int position) {
			// position indexes devList directly. supPart 0 opens CldModeI1 with devNo and from 3;
			// any other value opens CldModeI8 with the cleaned display name, the index and from 2.
			mListenerAP = false;
			CldPndUpgradeUtil.mIsPay = false;
			if(devList.get(position).getSupPart() == 0) {
				Intent itent = new Intent(getContext(), CldModeI1.class);
				itent.putExtra("devNo", devList.get(position).getDevNo());
				itent.putExtra("from", 3);
				HFModesManager.createMode(itent);
			} else {
				Intent intent = new Intent(HFModesManager.getContext(), CldModeI8.class);
				if (TextUtils.isEmpty(devList.get(position).getOlDevName())) {
					intent.putExtra("devicename", devList.get(position).getDevName());
				} else {
					intent.putExtra("devicename", devList.get(position).getOlDevName()
							.replace("#online#", ""));
				}
				intent.putExtra("index", position);
				intent.putExtra("from", 2);
				HFModesManager.createMode(intent);
			}
		}
	}

	@Override
	protected boolean onInit() {
		Intent intent = getIntent();
		// The extras are read first because initDatas and the progress decisions depend on mFrom
		// and mType. initDatas runs before initControls, so the history label's visibility
		// reflects the loaded list.
		mFrom = intent.getIntExtra("from", 0);
		mType = intent.getIntExtra("type", 0);
		showToast();
		initDatas();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		// No layers are created here; the mode is built from the layout named in getModeName.
		return false;
	}

	@Override
	protected boolean initControls() {
		setListener(new HMIOnCtrlClickListener());
		setOnMessageListener(new HMIOnMessageListener());
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft");
		bindControl(WIDGET_ID_BTN_CONNECT, "btnConnect");
		bindControl(WIDGET_ID_BTN_HELP, "btnRight");

		getButton("btnBreak").setVisible(false);
		if (devList == null || devList.size() == 0) {
			getLabel("lblHistory").setVisible(false);
		} else {
			getLabel("lblHistory").setVisible(true);
		}
		mPndLstWidget = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "listList");
		mPndLstAdapter = new HMIPndListApdapter();
		mPndLstWidget.setAdapter(mPndLstAdapter);
		mListOnclickListener = new HMIOnListItemClick();
		mPndLstWidget.setOnGroupClickListener(mListOnclickListener);

		return true;
	}

	/**
	 * The loading progress appears only when no new-data check has run, the network is up, and
	 * this is not a connect-at-once entry. With no network only a toast is shown, and loading
	 * continues.
	 */
	private void initDatas() {
		mHandler = new UIHandler(this);
		CldPndDataDLUtil.loadTaskLists();
		if (!CldPndUpgradeDataMgr.getIsCheckNew()) {
			if (CldPhoneNet.isNetConnected()) {
				if (mFrom != 1 && mType != 1) {
					CldProgress.showProgress();
				}
			} else {
				Toast.makeText(getContext(), "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
		// Uses the cached device list if there is one. Otherwise it starts a check whose result
		// arrives as message 2379.
		devList = CldPndUpgradeDataMgr.getCheckAllConnectedPnd();
		if (devList == null) {
			CldPndUpgradeDataMgr.checkAllConnectedPnd();
		} else {
			mHandler.sendEmptyMessage(100);
		}
		checkPndUpdateInfos();
		CldPndUpgradeUtil.loadPndUpRecordsMap();
		CldWifiSync.setFirstShow(false);
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				// Posting 101 from a task starts the connection for the connect-at-once entries.
				if (mFrom == 1 || mType == 1) {
					mHandler.sendEmptyMessage(101);
				}
			}
		});
	}

	/**
	 * A pending connect toast takes precedence and clears both flags. A break toast is shown only
	 * when no connect toast is pending, and it clears only its own flag.
	 */
	private void showToast() {
		if (CldWifiSync.getNeedToastConnect()) {
			Toast.makeText(HFModesManager.getContext(), "车机升级连接成功", Toast.LENGTH_LONG).show();
			CldWifiSync.setNeedToastBreak(false);
			CldWifiSync.setNeedToastConnect(false);
		} else {
			if (CldWifiSync.getNeedToastBreak()) {
				Toast.makeText(HFModesManager.getContext(), "车机升级异常断开", Toast.LENGTH_LONG).show();
				CldWifiSync.setNeedToastBreak(false);
			}
		}
	}

	private void checkPndUpdateInfos() {
		// Only in a test version or E mode is each listed device checked for update info, and the
		// result callback does nothing with it.
		if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
			if (devList != null) {
				for (CldPndUpCommonBean.CldPndDeviceEnity device : devList) {
					CldPndUpgradeUtil.checkPndUpInfo(device,
							new CldPndUpgradeUtil.ICldCheckMapInfoListener() {

						@Override
						public void onGetResult(int reqType, String oktaskId,
								CldKpndUpdateInfo bean) {

						}
					}, null);
				}
			}
		}
	}

	@Override
	protected String getModeName() {
		// Layout file this mode loads.
		return "I5.lay";
	}

	@Override
	protected boolean onReEnter() {
		// Resetting the entry flags stops a re-entered mode from auto-starting the server; the
		// data is then reloaded.
		mFrom = 0;
		mType = 0;
		initDatas();
		return super.onReEnter();
	}

	private void showTipDialog() {
		// The session flag is set before the counter check. The persisted counter starts at 1 and
		// grows on each show, so counts 1, 2 and 3 show the dialog and 4 stops it, giving at most
		// three showings.
		boolean isShow = CldPndUpgradeUtil.getShowAddDeviceTip();
		if (!isShow && mFrom != 1 && mType != 1) {
			CldPndUpgradeUtil.setmIsShowAddDeviceTip(true);
			int count = CldSetting.getInt("pnd_new_device_tips", 1);
			if (count > 3) {
				return;
			}
			CldSetting.put("pnd_new_device_tips", count + 1);
			CldPromptDialog.createPromptDialog(HFModesManager.getContext(), -1,
					R.string.pnd_new_device_tips, R.string.kown,
					-1, new CldPromptDialog.PromptDialogListener() {
						@Override
						public void onSure() {
						}

						@Override
						public void onCancel() {
						}
					});

		}
	}
}
