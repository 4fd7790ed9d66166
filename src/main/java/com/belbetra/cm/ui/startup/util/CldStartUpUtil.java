/*
 * Startup helpers that keep launch flags in CldSetting. They decide whether the wizard screen
 * shows and whether it starts checked, by comparing the stored version code with the running
 * app's. They also load the first logo image from assets and add a home-screen shortcut once.
 * createShortCut checks its own stored flag and, through hasShortcut, the launcher's favorites
 * table before it sends the install broadcast, then stores the flag so later calls skip the work.
 */
package com.belbetra.cm.ui.startup.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import cld.navi.mainframe.R;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 启动相关工具类
 * */
public class CldStartUpUtil {
	
	public static final String VERSION_CODE = "version_code";
	public static final String W_IS_CHECKED = "w_is_checked";//wizard
	public static final String M2_IS_CHECKED = "m2_is_checked";	
	public static final String W_IS_ENTER = "w_is_enter";// true 弹出导游界面
	/**
	 * 首次启动提示
	 */
	public static final String IS_SHOW_TIPS = "is_show_tips";
	
	/** 是否已创建桌面快捷方式 */
	public static final String HAS_SHORT_CUT = "has_short_cut";
	/** 是否有更新提示信息 */
	public static final String HAS_UPDATE_TIPS = "has_update_tips";
	/** 是否设置了语音样式、车标等参数 */
	public static final String IS_SET_PARAM = "is_set_param";
	/**
	 * Shared static list that stays null until some caller assigns it.
	 */
	public static List<String> tipsPath = null;

	/** 先关闭所有activity，再调用这个方法退出程序 */
	public static void exitApp(Context context) {
		// The context must really be an Activity, or this cast throws ClassCastException.
		Activity activity =  (Activity) context;
		activity.finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());

		//FIXME 淡出效果
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}




	/**
	 * 是否显示W
	 * 更新版本时显示，否则取设置中是否显示缺省值
	 */
	public static boolean isShowW() {
		boolean isShowW = false;
		boolean isShowWDef = CldSetting.getBoolean(W_IS_ENTER, true);
		int versionCode = CldSetting.getInt(VERSION_CODE, 0);
		boolean bppUpdate = false;
		// A stored code of 0 on first run also differs from any nonzero app code. For example,
		// stored 0 and app 120 counts as an update.
		if (CldNvBaseEnv.getAppVersionCode() != versionCode) {
			bppUpdate = true;
		}
		// The wizard shows either when the stored flag is true (true if never set) or after a
		// version change. So it still shows on an update even if the flag was saved as false.
		if (isShowWDef || bppUpdate) {
			isShowW = true;
		}
		return isShowW;
	}
	
	public static boolean isWChecked() {
		boolean ischecked = false;
		// A missing version code reads as 0, which is treated as a fresh install.
		boolean isFirstInstall = (CldSetting.getInt(VERSION_CODE, 0) == 0);
		boolean isUpdate = CldSetting.getInt(VERSION_CODE, 0) != CldNvBaseEnv
				.getAppVersionCode();
		boolean isShowWDef = CldSetting.getBoolean(W_IS_CHECKED, true);
		// The result is false only when a nonzero stored code equals the app's code and
		// W_IS_CHECKED was saved as false.
		if (isFirstInstall || isUpdate || isShowWDef) {
			ischecked = true;
		}
		return ischecked;
	}
	
	/**
	 * 从Asset/logo读取logo图片
	 * */
	public static Bitmap fromReadLogoAssets(Context context) {
		AssetManager basemanage = context.getAssets();
		String[] fileNames = null;

		try {
			// If listing throws, fileNames stays null and the method returns null.
			fileNames = basemanage.list("logo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileNames != null && fileNames.length > 0) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();   
				// Decodes the full image at its original size, with no bounds-only pass and no
				// downsampling.
				opts.inJustDecodeBounds = false;   
				opts.inSampleSize = 1;   
				// Opens only the first name returned by the listing, through the application
				// context's assets.
				InputStream is = CldNaviCtx.getAppContext().getResources().getAssets().open("logo"+File.separator+fileNames[0]);
				Bitmap bmp =  BitmapFactory.decodeStream(is, null, opts);
				is.close();
				return bmp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * 创建快捷方式
	 */
	public static void createShortCut(Context cxt) {
		boolean flagHasShortCut = CldSetting.getBoolean(HAS_SHORT_CUT, false);
		boolean systemHasShortCut = hasShortcut(cxt);
		// The shortcut is added only if neither the saved flag nor the launcher query reports one
		// already.
		if (!flagHasShortCut && (!systemHasShortCut)) {
			Intent intent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// Asks the launcher not to add a second copy of the same shortcut.
			intent.putExtra("duplicate", false);

			String title = null;
			String packageName = cxt.getPackageName();

			PackageManager pm = cxt.getPackageManager();
			try {
				ApplicationInfo appinfo = pm.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
				title = pm.getApplicationLabel(appinfo).toString();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// The title stays null if the package lookup failed.
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			ShortcutIconResource icon = Intent.ShortcutIconResource
					.fromContext(cxt, R.drawable.app_icon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// Tapping the shortcut launches NaviOneActivity.
			Intent intent2 = new Intent(cxt, NaviOneActivity.class);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
			// 发送广播
			cxt.sendBroadcast(intent);
			
			// The flag is saved right after sending, whether or not the launcher acted on the
			// broadcast.
			CldSetting.put(HAS_SHORT_CUT, true);
		}
	}
	
	private static boolean hasShortcut(Context cxt) {
		boolean result = false;
		String title = null;
	
		final PackageManager pm = cxt.getPackageManager();
		try {
			String packageName = cxt.getPackageName();
			ApplicationInfo appinfo = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			title = pm.getApplicationLabel(appinfo).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String uriStr;
		// SDK levels below 8 query the launcher authority, and later levels query launcher2.
		if (Build.VERSION.SDK_INT < 8) { // Android 2.2前
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else { // Android 2.2及以后
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		final Uri CONTENT_URI = Uri.parse(uriStr);
		// On API 22 the query is skipped and true is returned, so createShortCut sends nothing
		// there.
		if (Build.VERSION.SDK_INT == 22) {
			result = true; // API 22 下直接认为已经创建了快捷方式
		} else {
			final ContentResolver resolver = cxt.getContentResolver();
			// Any favorites row whose title exactly equals the app label counts as an existing
			// shortcut.
			Cursor cursor = resolver.query(CONTENT_URI, new String[] {
					"title" }, "title=? ",
					new String[] { title }, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
			// A null cursor leaves the result false.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

}
