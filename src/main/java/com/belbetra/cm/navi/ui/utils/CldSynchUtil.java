/*
 * Runs cloud sync of favorite addresses and routes for the navigation screens and reports the
 * result to the current mode as empty messages. manualSync and autoSync start the work through
 * CldFavorites.sync and a 30-second watchdog. synchFinish is then called once for each data type
 * that finishes. It reads the download and upload status codes and decides between success and
 * failure. Message 10054 is sent on success paths and 10055 on failure paths, and only for a
 * manual sync. The finish and success flags, synchingFlag and mCurrentSynchType are shared by the
 * caller thread, worker threads and the timer thread. switchCollectDataDir points parameter
 * storage at the account's directory or the device directory and merges device data into an
 * account after login.
 */
package com.belbetra.cm.navi.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.kclan.uc.CldSession;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.ProtocalData;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPCustomCameraAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPHistoryTrackAPI;
import hmi.packages.HPItineraryAPI;
import hmi.packages.HPOffenUsedAPI;
import hmi.packages.HPParamsAPI;
import hmi.packages.HPSysEnv;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 功能：我的收藏同步(自动和手动都是调用该方法)
 * 
 */
public class CldSynchUtil {
	/**
	 * Created on the first getInstance call and kept for the life of the process, so every caller
	 * shares the same flags and watchdog.
	 */
	private static CldSynchUtil mCldSynchUtil;
	/** 用来标记同步的状态(0 表示没有执行同步；1：用户手动同步；2：自动同步) **/
	public int synchingFlag = 0;
	/**
	 * Name of the mode that started a manual sync. login() passes it as the "mode" extra and fills
	 * it only when it is still empty.
	 */
	private String currentModeName = "";
	/** 用来记录当前执行的同步类型（地址或者路线） **/
	private CldFavorites.SynchType mCurrentSynchType = CldFavorites.SynchType.SYNCH_ADDRESS;
	/** 记录地址同步操作是否完成 **/
	private boolean isFinishSynchAddress = true;
	/** 记录路线同步操作是否完成 **/
	private boolean isFinishSynchedRoute = true;
	/** 记录路线同步操作是否成功 **/
	private boolean isSuccessSynchRoute = false;
	/** 记录地址同步操作是否成功 **/
	private boolean isSuccessSynchAddress = false;
	/**
	 * One Timer serves every watchdog run. Only its tasks are cancelled, so the timer can be
	 * scheduled again. count() overwrites the initial mCount of 10 with 30 before any task runs.
	 */
	private Timer countTimer = new Timer();
	private int mCount = 10;
	private TimerTask countTask = null;

	public static CldSynchUtil getInstance() {
		if (mCldSynchUtil == null) {
			mCldSynchUtil = new CldSynchUtil();
		}
		return mCldSynchUtil;
	}

	public boolean isFinishSynchAddress() {
		return isFinishSynchAddress;
	}

	public void setFinishSynchAddress(boolean isFinishSynchAddress) {
		this.isFinishSynchAddress = isFinishSynchAddress;
	}

	public boolean isFinishSynchedRoute() {
		return isFinishSynchedRoute;
	}

	public void setFinishSynchedRoute(boolean isFinishSynchedRoute) {
		this.isFinishSynchedRoute = isFinishSynchedRoute;
	}


	/**
	 * Starts the timeout watchdog. The task first runs one second after scheduling and then every
	 * second. mCount starts at 30 and reaches 1 on the 30th run, so synchTimeOut fires about 30
	 * seconds after count() is called. It then cancels itself, so it fires at most once, unless
	 * cancelCount() cancels the task earlier.
	 */
	private void count() {
		mCount = 30;
		// Cancels any watchdog still running, so only one countdown can call synchTimeOut.
		cancelCount();

		countTask = new TimerTask() {
			@Override
			public void run() {
				if (mCount == 1) {
					synchTimeOut();
					mCount = 30;
					cancel();
				} else {
					mCount--;
				}
			}
		};

		countTimer.schedule(countTask, 1000L, 1000L);

	}

	/**
	 * Stops the watchdog once a result has been reported, so synchTimeOut cannot send a second
	 * message after success or failure.
	 */
	private void cancelCount() {
		if (countTask != null) {
			countTask.cancel();
			countTask = null;
		}

		mCount = 30;
	}

	/** 计时结束仍未收到同步完成的回调时，结束同步并按已有结果发送消息 **/
	private void synchTimeOut() {
		if (HFModesManager.isShowingProgress()) {
			HFModesManager.closeProgress();
		}
		// Both halves still unfinished means no result arrived at all, so a manual sync is
		// reported as failed with 10055.
		if (isFinishSynchAddress != true && isFinishSynchedRoute != true) {
			isFinishSynchAddress = true;
			isFinishSynchedRoute = true;
			if (synchingFlag == 1) {
				isSuccessSynchAddress = false;
				isSuccessSynchRoute = false;
				HFModesManager.getCurrentMode().sendEmptyMessage(10055);
			}
		} else if (isSuccessSynchAddress != true && isSuccessSynchRoute != true) {
			isFinishSynchAddress = true;
			isFinishSynchedRoute = true;
			if (synchingFlag == 1) {
				isSuccessSynchAddress = false;
				isSuccessSynchRoute = false;
				HFModesManager.getCurrentMode().sendEmptyMessage(10055);
			}
		} else {
			isFinishSynchAddress = true;
			isFinishSynchedRoute = true;
			if (synchingFlag == 1) {
				sendSynchSuccessMsg();
			}
		}
	
	}

	/**
	 * Runs on the caller's thread. When no mode is current or its name is empty, nothing is
	 * recorded and nothing is sent.
	 */
	public void manualSync(CldFavorites.SynchType mSynchType) {
		HFModeWidget pobjMode = HFModesManager.getCurrentMode();
		if (pobjMode == null || TextUtils.isEmpty(pobjMode.getName())) {
			return;
		}
		currentModeName = pobjMode.getName();
		mCurrentSynchType = mSynchType;
		// When isPromptNoNet() is true, the method stops here, but the mode name and sync type
		// have already been stored.
		if (HMIModeUtils.isPromptNoNet()) {
			return;
		}

		int status = CldUserCenterUtil.getInstance(pobjMode.getApplication())
				.getLoginstatus();
		CldLog.p("manualSync  status = " + status);

		// Login status 1 ends the sync attempt. The watchdog and progress dialog are cleared, and
		// message 10056 goes to the current mode.
		if (1 == status) {// 验证失败

			int msgId = 10056;

			if (HFModesManager.isShowingProgress()) {
				HFModesManager.closeProgress();
			}

			cancelCount();
			isFinishSynchAddress = true;
			isFinishSynchedRoute = true;
			HFModesManager.getCurrentMode().sendEmptyMessage(msgId);

		} else {
			boolean isLogin = CldSynchUtil.isLogin();
			CldLog.p("dealSynch--isLogin--" + isLogin);
			if (!isLogin) {
				// 未登录，回上一级模块然后跳转到登录页面
				login();
			} else {// 登陆了
				if (!HFModesManager.isShowingProgress()) {
					HFModesManager.showProgress("正在同步");// 正在同步弹出提示框
				}

				boolean synchFlag = CldFavorites.sync(mSynchType);
				if (synchFlag) {// 返回false,说明不能同步
					// Both finish flags are cleared so that, in a full sync, synchFinish waits for
					// both results before deciding. The watchdog's first tick comes one second
					// after count(), so setting the flags after count() is not too late.
					count();
					isSuccessSynchRoute = false;
					isSuccessSynchAddress = false;
					isFinishSynchAddress = false;
					isFinishSynchedRoute = false;
					synchingFlag = 1;
				} else {
					// The sync did not start, so the state returns to idle and the progress dialog
					// shown above is closed.
					synchingFlag = 0;
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchRoute = false;
					isSuccessSynchAddress = false;
					HFModesManager.closeProgress();
				}
			}
		}
	}

	public int getSynchingFlag() {
		return synchingFlag;
	}

	public void setSynchingFlag(int synchingFlag) {
		this.synchingFlag = synchingFlag;
	}

	/*
	 * mSynchType 同步类型 地址或者路线
	 */
	public void autoSync(final CldFavorites.SynchType mSynchType) {
		CldLog.p("autoSync 自动同步");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isFinishSynchAddress && isFinishSynchedRoute
						&& isAutomaticSynch()) {
					count();
					isSuccessSynchRoute = false;
					isSuccessSynchAddress = false;
					mCurrentSynchType = mSynchType;
					boolean synchFlag = CldFavorites.sync(mSynchType);
					if (synchFlag) {
						synchingFlag = 2;
					} else {
						synchingFlag = 0;
					}
				}
			}
		}).start();
	}

	// 未登录，回上一级模块然后跳转到登录页面
	public void login() {
		Intent intent = new Intent();
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if (mode != null) {
			if (TextUtils.isEmpty(currentModeName)) {
				currentModeName = mode.getName();
			}
			intent.putExtra("mode", currentModeName);
			if (mode.getContext() != null) {
				intent.setClass(mode.getContext(), CM_Mode_M23.class);
				HFModesManager.createMode(intent);
			}
		}
	}

	/**
	 * Returns true only when the network is connected, auto sync is switched on in settings and a
	 * user is logged in. If the Wi-Fi-only setting is on, Wi-Fi must also be connected. For
	 * example, a device on mobile data with Wi-Fi-only on gets false.
	 */
	public static boolean isAutomaticSynch() {
		boolean isSynch = false;
		// 有网络，设置里面自动同步为开，并且登录了
		if (HMIModeUtils.isNetworkConnected()
				&& CldSysSetting.isAutoSyncKCloud() && isLogin()) {
			System.out.println("自动同步");
			isSynch = true;
			if (CldSysSetting.isAutoSyncForWifi()) {// 只在Wlan状态下才进行同步
				if (!HMIModeUtils.isWifiConnected()) {
					isSynch = false;
				}
			}
		}
		return isSynch;
	}

	/*
	 * 获取上次同步的时间
	 */
	public static String getSynchTime() {
		String synchTime = "";
		HFModeWidget mode = HFModesManager.getCurrentMode();
		String userName = "";
		userName = CldKAccountAPI.getInstance().getLoginName();
		String defaultInfor = "";
		if (mode != null && mode.getApplication() != null) {
			defaultInfor = mode.getApplication().getResources()
					.getString(R.string.synchInfor);
		}
		String synchTime_ = CldSetting.getString(userName + "synchTime",
				defaultInfor);
		if (synchTime_ != null && synchTime_.length() > 0) {
			synchTime = synchTime_;
		}

		System.out.println("getSynchTime---userName---" + userName);
		System.out.println("getSynchTime---synchTime_---" + synchTime_);

		return synchTime;
	}

	/*
	 * 将上次同步的时间记录到自定义文件
	 */
	public static void setSynchTime() {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		String timeStr = "";
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		timeStr = sDateFormat.format(new Date());
		timeStr = "上次同步时间：" + timeStr;
		String userName = CldKAccountAPI.getInstance().getLoginName();
		System.out.println("setSynchTimesetSynchTime---userName---" + userName);
		System.out.println("setSynchTimesetSynchTime---timeStr---" + timeStr);
		if (userName != null && userName.length() > 0) {
			CldSetting.put(userName + "synchTime", timeStr);
		}
	}

	/** synchResultType：表示同步的类型,值如下 0 地址；1 路线 **/
	public void synchFinish(final int synchResultType) {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		int syntype = 0;// 同步的类型
		String synchStr = "";
		if (synchResultType == 0) {// 地址
			syntype = 1;
			synchStr = "地址";
		} else {// （synchResultType == 1）路线
			syntype = 32;
			synchStr = "路线";
		}

		HPDefine.HPLongResult out_lpDownload = new HPDefine.HPLongResult();
		HPDefine.HPLongResult out_lpUpload = new HPDefine.HPLongResult();
		sysEnv.getCommonAPI().getKCloudUpdatingStatus(syntype, out_lpDownload,
				out_lpUpload);
		CldLog.p("我的收藏同步完成返回 --synchResultType = " + synchResultType
				+ "--out_lpDownload.getData() =" + out_lpDownload.getData()
				+ "--out_lpUpload.getData() = " + out_lpUpload.getData());
		switch (mCurrentSynchType) {
		case SYNCH_ADDRESS: /* 地址同步状态 */
			// A result whose type differs from the single type being synced is ignored, and the
			// early return also skips the log written at the end.
			if (synchResultType == 0) {
				if (out_lpDownload.getData() == 0
						&& out_lpUpload.getData() == 0) {// 0表示成功
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchAddress = true;
					setSynchTime();
					if (synchingFlag == 1) {
						sendSynchSuccessMsg();
					}
				} else {
					if (synchingFlag == 1) {
						// 当是手动同步的时候才弹出提示框，自动同步的时候没必要提示.
						manualSynchSynchFail(out_lpDownload.getData(),
								out_lpUpload.getData(), synchResultType);
					} else if (synchingFlag == 2) {
						isFinishSynchAddress = true;
						isFinishSynchedRoute = true;
						isSuccessSynchAddress = false;
					}

				}
			} else {
				return;
			}

			break;
		case SYNCH_ROUTE: /* 路线同步状态 */
			if (synchResultType == 1) {
				if (out_lpDownload.getData() == 0
						&& out_lpUpload.getData() == 0) {// 0表示成功
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchRoute = true;
					setSynchTime();
					if (synchingFlag == 1) {
						sendSynchSuccessMsg();
					}
				} else {
					if (synchingFlag == 1) {
						manualSynchSynchFail(out_lpDownload.getData(),
								out_lpUpload.getData(), synchResultType);
					} else if (synchingFlag == 2) {
						isFinishSynchAddress = true;
						isFinishSynchedRoute = true;
						isSuccessSynchRoute = false;
					}

				}
			} else {
				return;
			}
			break;
		// Each call marks its own half finished and decides only once both halves are done, and
		// succeeds if either half succeeded. For example, address (0,0) arrives first while the
		// route half is still unfinished, so the method returns and waits. A later route result
		// with download 3 finishes the route half as failed, and the earlier address success makes
		// the outcome a success.
		case SYNCH_ALL: /* 地址和路线同步状态 */
			if (synchResultType == 0) {
				isFinishSynchAddress = true;
				if (out_lpDownload.getData() == 0
						&& out_lpUpload.getData() == 0) {// 0表示成功
					isSuccessSynchAddress = true;
				} else {
					isSuccessSynchAddress = false;
				}
				if (isFinishSynchAddress && isFinishSynchedRoute) {
					if (isSuccessSynchAddress || isSuccessSynchRoute) {
						setSynchTime();
						if (synchingFlag == 1) {
							sendSynchSuccessMsg();
						}
					} else {
						if (synchingFlag == 1) {
							// Passes the status codes of the result that arrived last.
							// manualSynchSynchFail re-marks this half and sends the failure
							// message.
							manualSynchSynchFail(out_lpDownload.getData(),
									out_lpUpload.getData(), synchResultType);
						}
					}
				} else {
					return;
				}
			} else {
				isFinishSynchedRoute = true;
				if (out_lpDownload.getData() == 0
						&& out_lpUpload.getData() == 0) {// 0表示成功
					isSuccessSynchRoute = true;
				} else {
					isSuccessSynchRoute = false;
				}
				if (isFinishSynchAddress && isFinishSynchedRoute) {
					if (isSuccessSynchAddress || isSuccessSynchRoute) {
						setSynchTime();
						if (synchingFlag == 1) {
							sendSynchSuccessMsg();
						}
					} else {
						if (synchingFlag == 1) {
							manualSynchSynchFail(out_lpDownload.getData(),
									out_lpUpload.getData(), synchResultType);
						}
					}
				} else {
					return;
				}
			}
			break;
		default:
			break;
		}

		String sysnchData = "我的收藏" + synchStr + "同步后返回状态值out_lpDownload.getData() = "
				+ out_lpDownload.getData() + "---out_lpUpload.getData()= "
				+ out_lpUpload.getData();
		CldLog.p("synchFinish sysnchData = " + sysnchData);
		// Appends the status codes to the sync data file. This is reached only when a branch ended
		// with break.
		CldLog.logToFile(NaviAppCtx.getSynchDataFilePath(), sysnchData);
	}

	/**
	 * Closes the progress dialog and stops the watchdog before sending 10054. The message is sent
	 * only when HFModesManager has a context.
	 */
	private void sendSynchSuccessMsg() {
		int msgId = 10054;
		if (HFModesManager.isShowingProgress()) {
			HFModesManager.closeProgress();
		}
		cancelCount();
		Context mCtx = HFModesManager.getContext();
		if (mCtx != null) {
			HFModesManager.getCurrentMode().sendEmptyMessage(msgId);
		}
	}

	/** 当出现手动同步失败的时候，弹出一个提示框，（质询登陆状态） **/
	private void manualSynchSynchFail(final int downloadResult,
			final int uploadResult, final int synchResultType) {
		CldLog.p(" manualSynchSynchFail  downloadResult =" + downloadResult
				+ "--uploadResult=" + uploadResult);

		new Thread(new Runnable() {
			@Override
			public void run() {
				int msgId = 0;
				if (downloadResult == 501 || uploadResult == 501) {
					isFinishSynchAddress = true;
					isFinishSynchedRoute = true;
					isSuccessSynchAddress = false;
					isSuccessSynchRoute = false;
					if (HFModesManager.isShowingProgress()) {
						HFModesManager.closeProgress();
					}
					cancelCount();
					CldKAccountAPI.getInstance().sessionInvalid(501, 100);
				} else {
					switch (mCurrentSynchType) {
					case SYNCH_ADDRESS: /* 地址同步状态 */
						if (synchResultType == 0) {
							isFinishSynchAddress = true;
							isFinishSynchedRoute = true;
							isSuccessSynchAddress = false;
							msgId = 10055;
							if (HFModesManager.isShowingProgress()) {
								HFModesManager.closeProgress();
							}
							cancelCount();
							HFModesManager.getCurrentMode().sendEmptyMessage(
									msgId);
						}
						break;
					case SYNCH_ROUTE: /* 路线同步状态 */
						if (synchResultType == 1) {
							isFinishSynchedRoute = true;
							isFinishSynchAddress = true;
							isSuccessSynchRoute = false;
							msgId = 10055;
							if (HFModesManager.isShowingProgress()) {
								HFModesManager.closeProgress();
							}
							cancelCount();
							HFModesManager.getCurrentMode().sendEmptyMessage(
									msgId);
						}
						break;
					case SYNCH_ALL: /* 地址和路线同步状态 */
						// For a full sync, this marks the half this result belongs to. A message
						// is sent only when both halves are finished: 10054 if either half
						// succeeded, otherwise 10055.
						if (synchResultType == 0) {
							isFinishSynchAddress = true;
							isSuccessSynchAddress = false;
						} else if (synchResultType == 1) {// 路线
							isFinishSynchedRoute = true;
							isSuccessSynchRoute = false;
						}
						if (isFinishSynchAddress && isFinishSynchedRoute) {
							if (isSuccessSynchAddress || isSuccessSynchRoute) {
								msgId = 10054;
							} else {
								msgId = 10055;
							}
							if (HFModesManager.isShowingProgress()) {
								HFModesManager.closeProgress();
							}
							cancelCount();
							HFModesManager.getCurrentMode().sendEmptyMessage(
									msgId);
						}
						break;
					default:
						break;
					}
				}
			}

		}).start();

	}

	/**
	 * Sends message 10057 to the current mode. The mode name is only logged.
	 */
	public void reSynch() {
		int msgId = 10057;
		String modeName = HFModesManager.getCurrentMode().getName();
		CldLog.p("reSynch modeName=" + modeName);
		HFModesManager.getCurrentMode().sendEmptyMessage(msgId);
	}

	/*
	 * 设置同步标签
	 */
	public void setSynchImg(HFImageWidget syschImg) {
		String synchTime = CldSynchUtil.getSynchTime();
		if (synchTime != null && synchTime.length() > 0
				&& !synchTime.equals(NaviAppUtil.getString(R.string.synchInfor))) {
			HMIModeUtils.setWidgetDrawable(syschImg, 45141);
		}
	}
	/*
	 * 设置显示同步时间
	 */
	public void setSynchTvw(HFLabelWidget synchTvw) {
		String synchTime = CldSynchUtil.getSynchTime();
		if (synchTvw != null) {
			synchTvw.setText(synchTime);
		}
	}

	public static boolean isLogin() {
		return CldKAccountAPI.getInstance().isLogined();
	}

	/**
	 * The directory name is the logged-in user's ID, or "0" for the device when no user is logged
	 * in. For example, user 12345 uses the user parameter path followed by "/12345". Parameter
	 * storage is switched to that directory with resetPath before any reload, and the device
	 * directory is created in every case.
	 */
	public void switchCollectDataDir(boolean isReload) {
		boolean isDevice = false;
		CldSession session = new CldSession();
		session.UserID = CldKAccountAPI.getInstance().getKuidLogin();
		long userId = session.UserID;
		InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
		String docuName = "";
		if (isLogin()) {
			docuName = userId + "";
		} else {
			docuName = "0";
			isDevice = true;
		}

		String accountPath = NaviAppCtx.getUserParamFilePath() + "/" + docuName;// 帐户地址
		String defaultFilePath = NaviAppCtx.getUserParamFilePath() + "/"
				+ "0";// 设备登陆的地址
		System.out.println("switchAddressFileswitchAddressFile11111");
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPParamsAPI mHPParamsAPI = sysEnv.getParamsAPI();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		HPOffenUsedAPI hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
		HPCustomCameraAPI mHPCustomCameraAPI = sysEnv.getCustomCameraAPI();
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv
				.getHistoryPositionAPI();
		HPHistoryTrackAPI mHPHistoryTrackAPI = sysEnv.getHistoryTrackAPI();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		File defaultFile = new File(defaultFilePath);
		File accountFile = new File(accountPath);

		if (!isDevice) {
			if (!defaultFile.exists()) {
				defaultFile.mkdirs();
			}
			if (!accountFile.exists()) {
				accountFile.mkdirs();
			}
		} else {
			if (!defaultFile.exists()) {
				defaultFile.mkdirs();
			}
		}
		System.out.println("重新加载 lastUserName--"
				+ initializationBeansKey.getLastUserId());

		if (isDevice) {// 设备登陆
			if (!defaultFile.exists()) {
				defaultFile.mkdirs();
			}
			mHPParamsAPI.resetPath(defaultFilePath);
		} else {// 帐户登陆
			if (!defaultFile.exists()) {
				defaultFile.mkdirs();
			}
			if (!accountFile.exists()) {
				accountFile.mkdirs();
			}
			mHPParamsAPI.resetPath(accountPath);
		}

		// The reloads run after resetPath has switched the directory. After that, device data is
		// merged into a newly logged-in account, or route files are carried back to the device
		// directory after a logout.
		if (isReload) {
			addressBookApi.reload();
			mItineraryAPI.reload();
			hpOffenUsedAPI.reload();
			mHPCustomCameraAPI.reload();
			mHPHistoryPositionAPI.reload();
			mHPHistoryTrackAPI.reload();
			// After logging in, fusionData merges the device directory's address, route,
			// often-used and history-position files into the account data and then deletes each
			// one that merged.
			// Route-planning files are copied from the device directory only when the previous
			// user was the device (ID 0).
			if (!isDevice) {
				String addessPath = defaultFilePath + "/AddrParams.cld";
				String routePath = defaultFilePath + "/RPRouteSchemeParams.cld";
				String offenUsedPath = defaultFilePath
						+ "/OffenUsedParams.cld";
				String hispositionPath = defaultFilePath
						+ "/HisPositionParams.cld";
				fusionData(addessPath, routePath, offenUsedPath, hispositionPath);
				if (initializationBeansKey.getLastUserId() == 0) {
					copyRpDocu(defaultFilePath, accountPath);
				}
			} else {
				// After a logout from an account, route-planning files are copied from the
				// previous user's directory into the device directory.
				if (initializationBeansKey.getLastUserId() != 0) {
					copyRpDocu(
							NaviAppCtx.getUserParamFilePath() + "/"
									+ initializationBeansKey.getLastUserId(),
							defaultFilePath);
				}

			}
		}

		// The last user ID is updated only after the copy decisions above, because they read the
		// previous value.
		if (isDevice) {
			initializationBeansKey.setLastUserId(0);
		} else {
			initializationBeansKey.setLastUserId(userId);
		}

		isFinishSynchAddress = true;
		isFinishSynchedRoute = true;
		// Marks both sync halves finished and writes the system data, which presumably saves the
		// new last user ID.
		SystemDataDeal.writerObject(NaviAppCtx.getSystemDataFilePath());
	}

	/**
	 * Creates both directories first. It returns when the source path is empty, equals the target,
	 * or when the source directory's length is not positive. Only files accepted by isNeedCopy are
	 * copied, and any existing target file is overwritten. An IOException on one file is printed,
	 * and the loop moves on to the next file.
	 */
	private void copyRpDocu(String sourceDir, String targetDir) {
		File file;
		File sourceFireDir = new File(sourceDir);
		if (!sourceFireDir.exists()) {
			sourceFireDir.mkdirs();
		}
		File targetFileDir = new File(targetDir);
		if (!targetFileDir.exists()) {
			targetFileDir.mkdirs();
		}

		if (TextUtils.isEmpty(sourceDir) || sourceDir.equals(targetDir)) {
			return;
		}
		if (!sourceFireDir.exists() || sourceFireDir.length() <= 0) {
			return;
		}
		file = new File(sourceDir);
		File[] fileList = file.listFiles();
		File sourceFile;
		File targetFile;
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isFile()) {
				// 源文件
				sourceFile = fileList[i];
				if (!isNeedCopy(sourceFile.getName())) {
					continue;
				}
				// 目标文件
				targetFile = new File(new File(targetDir).getAbsolutePath()
						+ File.separator + fileList[i].getName());
				try {
					copyFile(sourceFile, targetFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Exact, case-sensitive match against RpParams.cld and OnlineRoute1.cld through
	 * OnlineRoute5.cld.
	 */
	private boolean isNeedCopy(String docuName) {
		if (docuName.equals("RpParams.cld")
				|| docuName.equals("OnlineRoute1.cld")
				|| docuName.equals("OnlineRoute2.cld")
				|| docuName.equals("OnlineRoute3.cld")
				|| docuName.equals("OnlineRoute4.cld")
				|| docuName.equals("OnlineRoute5.cld")) {
			return true;
		}
		return false;
	}

	/**
	 * Copies through a 5120-byte buffer until read returns -1, then flushes. FileOutputStream
	 * creates the target or truncates an existing one. Both streams are closed in finally, and any
	 * IOException goes back to the caller.
	 */
	public static void copyFile(File sourceFile, File targetFile)
			throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} finally {
			// 关闭流
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();
		}
	}

	public void fusionData(String addressPath, String routePath,
			String offenUsedPath, String hispositionPath) {
		HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
		HPAddressBookAPI addressBookApi = sysEnv.getAddrBookAPI();
		HPItineraryAPI mItineraryAPI = sysEnv.getItineraryAPI();
		HPOffenUsedAPI hpOffenUsedAPI = sysEnv.getOffenUsedAPI();
		HPHistoryPositionAPI mHPHistoryPositionAPI = sysEnv
				.getHistoryPositionAPI();
		// The saves below run whatever the updates return. A device file is deleted only when its
		// update succeeded (0), so one that failed is merged again at the next login.
		int addressUpdate = addressBookApi.update(addressPath, -1);
		// Each update reports 0 on success. Only these results decide which device files are
		// deleted further down.
		int routeUpdate = mItineraryAPI.update(routePath, -1);
		int offenResult = hpOffenUsedAPI.update(offenUsedPath, -1);
		int positionResult = mHPHistoryPositionAPI.update(hispositionPath, -1);

		CldLog.p("fusionData addressPath =" + addressPath + "--routePath ="
				+ routePath + "--addressUpdate=" + addressUpdate
				+ "--routeUpdate=" + routeUpdate);
		CldLog.p("fusionData offenUsedPath =" + offenUsedPath
				+ "--hispositionPath=" + hispositionPath + "--offenResult="
				+ offenResult + "--positionResult=" + positionResult);
		addressBookApi.save();
		mItineraryAPI.save();
		hpOffenUsedAPI.save();
		mHPHistoryPositionAPI.save();
		File accountFile = new File(addressPath);
		File routeFile = new File(routePath);
		File offenUsedFile = new File(offenUsedPath);
		File hispositionFile = new File(hispositionPath);
		if (addressUpdate == 0 && accountFile.exists()) {
			accountFile.delete();
		}
		if (routeUpdate == 0 && routeFile.exists()) {
			routeFile.delete();
		}
		if (offenResult == 0 && offenUsedFile.exists()) {
			offenUsedFile.delete();
		}

		if (positionResult == 0 && hispositionFile.exists()) {
			hispositionFile.delete();
		}

		// The address count is only logged, as a check after the merge.
		int count = CldAddrFavorites.getAddressCount();
		CldLog.p("地址簿的个数 count =" + count);
	}

	/**
	 * Builds a POI with selType 1. The address is set only when it is not empty. The POI is sent
	 * through Hotline_ap only when HFModesManager has a context.
	 */
	public static void sendDataToDevice(String kCode, String poiName,
			String address) {
		ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
		poi.name = poiName;
		poi.kcode = kCode;
		if (!TextUtils.isEmpty(address)) {
			poi.addr = address;
		}
		poi.selType = 1;
		if (HFModesManager.getContext() != null) {
			Hotline_ap
					.getInstance()
					.sendConnectedMessage(poi, HFModesManager.getContext());
		}
	}

	/**
	 * 判断同步是否有效，若数据达到同步数量上限，则提示
	 * 
	 * @param eHCKCloudDataType
	 *            - 数据类型 1 地址 32 路线
	 * @param eHCKCloudUpdateType
	 *            - 更新类型，仅检查 32 合并更新
	 * @return
	 */
	public boolean checkSyncLimitCountStatus(int eHCKCloudDataType,
			int eHCKCloudUpdateType) {
		boolean mIsOverFlow = true;
		if (eHCKCloudDataType != 1 && eHCKCloudDataType != 32) {
			return mIsOverFlow;
		}
		if (32 != eHCKCloudUpdateType) {
			return mIsOverFlow;
		}
		if (!HMIModeUtils.isNetworkConnected() || !isLogin()) {// 没联网或者没登录时同步无效
			return false;
		}
		// 收藏总数/地点分组数是否超过限制
		HPDefine.HPLongResult out_lpDownload = new HPDefine.HPLongResult();
		// Only the download status is needed here, so null is passed for the upload result.
		NaviAppCtx.getHPSysEnv().getCommonAPI()
				.getKCloudUpdatingStatus(eHCKCloudDataType, out_lpDownload, null);
		if (37 == out_lpDownload.getData()) {
			switch(eHCKCloudDataType){
			case 1:
				mIsOverFlow = false;
				HMIModeUtils.showLimitCountDialog("收藏的地点数量已达上限（500），\n请删除部分数据后同步");
				break;
			case 32:
				mIsOverFlow = false;
				HMIModeUtils.showLimitCountDialog("收藏的路线数量已达上限（100），\n请删除部分数据后同步");
				break;
			default:
				break;
			}
		} else if (79 == out_lpDownload.getData()) {
			mIsOverFlow = false;
			HMIModeUtils.showLimitCountDialog("收藏的地点分组数量已达上限（20），\n请删除部分数据后同步");
		}
		return mIsOverFlow;
	}

}
