/*
 * Decides when to ask the user to rate the app and opens a store listing when they agree. The
 * prompt state lives in settings through CldSetting and is mirrored in static fields that are
 * loaded lazily on first read: a switch, a commented flag, a record count, a hesitate count, a
 * refuse count, the last version code and the last show time. Each setter for the flag and the
 * three counters recomputes the switch in checkSwitch. showCommentGuide first resets the counters
 * when the version code has grown, then shows the dialog at most once per UTC day while the switch
 * is on.
 */
package com.belbetra.cm.util.guide;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.file.CldFile;
import com.belbetra.file.CldIniFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

public class CldGuideCommentUtils {

	private static final String SHARE_SETTING_COMMENT_SWITCH = "settingComment_switch";
	private static final String SHARE_SETTING_COMMENT_HAS_SHOWED = "settingComment_hasShowed";
	private static final String SHARE_SETTING_COMMENT_RECODE_TIMES = "settingComment_recodeTimes";
	private static final String SHARE_SETTING_COMMENT_HESITATE_TIMES = "settingComment_hesitateTimes";
	private static final String SHARE_SETTING_COMMENT_REFUSE_TIMES = "settingComment_refuseTimes";
	private static final String SHARE_SETTING_COMMENT_LAST_VERSION = "settingComment_lastVersion";
	private static final String SHARE_SETTING_COMMENT_LAST_TIME = "settingComment_lastShowDate";

	/**
	 * These caches stay null until their getter first reads settings. After that, each setter
	 * updates the cache and the stored value together.
	 */
	private static Boolean showSwitch = null;
	private static Boolean hasCommented = null;
	private static Integer recodeTimes = null;
	private static Integer hesitateTimes = null;
	private static Integer refuseTimes = null;
	private static Integer lastVersion = null;
	private static Long lastDate = null;

	private static CldMenuDialog commenDialog;

	/**
	 * checkVersion runs first, so an upgrade can reset the counters and recompute the switch
	 * before it is read. The method returns true only when the dialog was created.
	 */
	public static boolean showCommentGuide() {
		checkVersion();
		if (!getShowSwitch()) {
			return false;
		}
		// The stored date defaults to 0, which falls on day 0. So the first call after the switch
		// turns on always differs from today and shows the dialog.
		long lastTS = getLastDate().longValue();
		long oldDays = getDays(lastTS);
		long newDays = getDays(System.currentTimeMillis());
		if (oldDays!=newDays) {
			showCommentDialog();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The last date is recorded as soon as the dialog is created, whatever the user picks, and
	 * this limits the prompt to one per day.
	 */
	private static void showCommentDialog() {
		final Context context = HFModesManager.getContext();
		commenDialog = CldMenuDialog.createMenuDialog(HFModesManager.getContext(), R.string.guide_comment_title,
				-1, R.array.guide_comment_list, new CldMenuDialog.CldListItemClickListener() {

					@Override
					public void onDialogItemClick(int index) {
						// Item 0 opens the store and marks the app as commented, which turns the
						// switch off. Item 1 counts a hesitation, and a second one turns the
						// switch off. Item 2 counts a refusal, and any refusal turns the switch
						// off.
						switch (index) {
						case 0:
							jump2Market(context);
							setHasCommented(true);
							break;
						case 1:
							setHesitateTimes(getHesitateTimes() + 1);
							break;
						case 2:
							setRefuseTimes(getRefuseTimes() + 1);
							break;
						}
						// Clearing the static reference makes a later cancleCommonDialog call do
						// nothing.
						commenDialog = null;
					}

					@Override
					public void onBack() {
						commenDialog = null;
					}
				}, 1, false, true);
		
		setLastDate(System.currentTimeMillis());
	}
	
	public static void cancleCommonDialog() {
		if (commenDialog != null && commenDialog.isShowing()) {
			commenDialog.dismiss();
		}
	}

	public static void jump2Market(Context context) {

		// In E mode, the channel number is read from nvconfig.ini in the app path when that file
		// exists. Otherwise the context's channel is used.
		int currentChannel = CldNaviCtx.getChannelNo();
		CldLog.d("Guide", "channel = " + currentChannel);
		if (CldNvBaseEnv.isEMode()) {
			String iniFile = CldNvBaseEnv.getAppPath() + "/nvconfig.ini";
			if (CldFile.isExist(iniFile)) {// 有文件
				CldIniFile ini = new CldIniFile(iniFile);// 读取文件
				currentChannel = (int) ini.getKey("config", "channel", 10);
			}
			CldLog.d("Guide", "emode channel = " + currentChannel);
		}
		String packageName = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Known channel numbers restrict the market intent to one store app package. Any other
		// number leaves the intent open to any handler.
		switch (currentChannel) { // 区分渠道
		case 2:
			intent.setPackage("com.tencent.android.qqdownloader");
			break;
		case 3:
			intent.setPackage("com.hiapk.marketpho");
			break;
		case 4:
			intent.setPackage("com.mappn.gfan");
			break;
		case 6:
			intent.setPackage("cn.goapk.market");
			break;
		case 7:
			intent.setPackage("com.meizu.mstore");
			break;
		case 8:
			intent.setPackage("com.yingyonghui.market");
			break;
		case 10:
			intent.setPackage("com.huawei.appmarket");
			break;
		case 13:
			intent.setPackage("com.qihoo.appstore");
			break;
		case 18:
			intent.setPackage("com.xiaomi.market");
			break;
		case 26:
			intent.setPackage("com.oppo.market");
			break;
		case 28:
			intent.setPackage("com.nduoa.nmarket");
			break;
		case 59:
			intent.setPackage("com.wandoujia.phoenix2");
			break;
		case 23:
			intent.setPackage("com.baidu.appsearch");
			break;
		case 24:
			intent.setPackage("com.netease.apper");
			break;
		default:
			break;
		}
		CldLog.d("Guide", "Uri = " + intent.toURI());
		// The report is sent before any launch attempt, whether or not a store can be opened.
		CldKfriendsReportApi .getInstance().reportTask(1012);
		// The fallback chain runs in order: the channel's store, then any app that handles the
		// market URI, then a web page, and finally a toast if nothing can open it.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			// Clearing the package lets any installed app that handles market URIs take the
			// intent.
			intent.setPackage(null);
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
				CldLog.d("Guide", "Uri = " + intent.toURI());
			} else {
				intent.setData(Uri.parse("http://apk.hiapk.com/appinfo/cld.navi.mainframe"));
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
				} else {
					Toast.makeText(context, R.string.guide_comment_no_app_market, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Integer division gives whole days since the epoch, with boundaries at UTC midnight. For
	 * example, 86,400,000 ms gives 1 and 86,399,999 ms gives 0.
	 */
	private static long getDays(long time) {
		return time / (24 * 60 * 60 * 1000);
	}

	private static void checkVersion() {
		// On the very first run, getLastVersion stores the current version first. The comparison
		// is then false, so nothing is reset.
		if (getCurrentVersion() > getLastVersion()) {
			// 新版本重置参数
			setHasCommented(false);
			setRecodeTimes(0);
			setHesitateTimes(0);
			// A user who refused once is asked again after an upgrade. A refuse count of 2 or more
			// is kept, and because a nonzero count keeps checkSwitch false, that user is not asked
			// again.
			if (getRefuseTimes() < 2) { // 拒绝次数>=2时不重置
				setRefuseTimes(0);
			}
			setLastVersion(getCurrentVersion());
			checkSwitch();
		}
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails. In that case
	 * checkVersion sees no upgrade.
	 */
	public static int getCurrentVersion() {
		PackageManager manager = HFModesManager.getContext().getPackageManager();
		String packageName = HFModesManager.getContext().getPackageName();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(packageName,
					PackageManager.GET_CONFIGURATIONS);
			return  info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static Boolean getShowSwitch() {
		if (showSwitch==null) {
			showSwitch = CldSetting.getBoolean(SHARE_SETTING_COMMENT_SWITCH, false);
		}
		return showSwitch;
	}

	private static void checkSwitch(){
		// The switch is on only when the user has not commented, has no refusals, has hesitated
		// fewer than 2 times and has a record count of at least 3. For example, a record count of
		// 3, one hesitation and no refusals gives true, and a second hesitation gives false.
		showSwitch = !hasCommented() && getRefuseTimes()==0 && getHesitateTimes()<2 && getRecodeTimes()>=3;
		CldSetting.put(SHARE_SETTING_COMMENT_SWITCH, showSwitch.booleanValue());
	}
	
	private static Boolean hasCommented() {
		if (hasCommented==null) {
			hasCommented = CldSetting.getBoolean(SHARE_SETTING_COMMENT_HAS_SHOWED, false);
		}
		return hasCommented;
	}
	
	private static void setHasCommented(Boolean commented) {
		hasCommented = commented;
		CldSetting.put(SHARE_SETTING_COMMENT_HAS_SHOWED, hasCommented.booleanValue());
		checkSwitch();
	}
	
	public static Integer getRecodeTimes() {
		if (recodeTimes==null) {
			recodeTimes = CldSetting.getInt(SHARE_SETTING_COMMENT_RECODE_TIMES, 0);
		}
		return recodeTimes;
	}
	
	/**
	 * This is the external hook that increments the record count. Starting from 0, the third call
	 * can turn the switch on.
	 */
	public static void addRecodeTimes() {
		setRecodeTimes(getRecodeTimes()+1);
		checkSwitch();
	}

	private static void setRecodeTimes(Integer times) {
		recodeTimes = times;
		CldSetting.put(SHARE_SETTING_COMMENT_RECODE_TIMES, times.intValue());
		checkSwitch();
	}
	
	private static Integer getHesitateTimes() {
		if (hesitateTimes==null) {
			hesitateTimes = CldSetting.getInt(SHARE_SETTING_COMMENT_HESITATE_TIMES, 0);
		}
		return hesitateTimes;
	}

	private static void setHesitateTimes(Integer times) {
		hesitateTimes = times;
		CldSetting.put(SHARE_SETTING_COMMENT_HESITATE_TIMES, times.intValue());
		checkSwitch();
	}
	
	private static Integer getRefuseTimes() {
		if (refuseTimes==null) {
			refuseTimes = CldSetting.getInt(SHARE_SETTING_COMMENT_REFUSE_TIMES, 0);
		}
		return refuseTimes;
	}
	
	private static void setRefuseTimes(Integer times) {
		refuseTimes = times;
		CldSetting.put(SHARE_SETTING_COMMENT_REFUSE_TIMES, times.intValue());
		checkSwitch();
	}
	
	private static Integer getLastVersion() {
		if (lastVersion==null) {
			lastVersion = CldSetting.getInt(SHARE_SETTING_COMMENT_LAST_VERSION, -1);
		}
		// A negative value means no version has been stored yet. The current version is saved, and
		// the cache is updated before it is returned.
		if (lastVersion < 0) {
			setLastVersion(getCurrentVersion());
		}
		return lastVersion;
	}
	
	private static void setLastVersion(Integer version) {
		lastVersion = version;
		CldSetting.put(SHARE_SETTING_COMMENT_LAST_VERSION, version.intValue());
	}
	
	private static Long getLastDate() {
		if (lastDate==null) {
			// The default of 0 places the last show time on day 0, so the first check counts as a
			// new day.
			lastDate = CldSetting.getLong(SHARE_SETTING_COMMENT_LAST_TIME, 0L);
		}
		return lastDate;
	}

	private static void setLastDate(Long date) {
		lastDate = date;
		CldSetting.put(SHARE_SETTING_COMMENT_LAST_TIME, date.longValue());
	}
	
}
