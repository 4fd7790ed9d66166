/*
 * Does one-time app startup and opens a permission settings screen chosen by device brand. init
 * fills the shared mode map from string keys to page classes, choosing truck or car classes for
 * the keys that differ. It then installs the callback listener, creates the database, starts
 * statistics, and in test builds turns on map logging to a file. gotoAppDetailSetting picks a
 * brand-specific permission screen and falls back to the platform app-details page whenever an
 * attempt fails or finds nothing.
 */
package com.belbetra.cm.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cld.navi.mainframe.listener.ICmCalllBackListener;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.feedback.mode.CldModeG13;
import com.belbetra.cm.ui.feedback.mode.CldModeG14;
import com.belbetra.cm.ui.more.mode.CldModeC5;
import com.belbetra.cm.ui.more.mode.CldModeF93;
import com.belbetra.cm.ui.more.mode.CldModeM;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.navi.mode.CldModeA1;
import com.belbetra.cm.ui.navi.mode.CldModeA2;
import com.belbetra.cm.ui.navi.mode.CldModeA3;
import com.belbetra.cm.ui.navi.mode.CldModeA31;
import com.belbetra.cm.ui.navi.mode.CldModeA4;
import com.belbetra.cm.ui.navi.mode.CldModeA5;
import com.belbetra.cm.ui.navi.mode.CldModeA6;
import com.belbetra.cm.ui.navi.mode.CldModeF33;
import com.belbetra.cm.ui.port.mode.CldModeB51;
import com.belbetra.cm.ui.port.mode.CldModeB52;
import com.belbetra.cm.ui.port.mode.CldModeB52_Share;
import com.belbetra.cm.ui.port.mode.CldModeB6;
import com.belbetra.cm.ui.port.mode.CldModeC2_H;
import com.belbetra.cm.ui.port.mode.CldModeC4_H;
import com.belbetra.cm.ui.port.mode.CldModeF34;
import com.belbetra.cm.ui.port.mode.CldModeF35;
import com.belbetra.cm.ui.port.mode.CldModeL2_H;
import com.belbetra.cm.ui.port.mode.CldModeM81_H;
import com.belbetra.cm.ui.port.mode.CldModeM83_H;
import com.belbetra.cm.ui.port.mode.CldModeN11_H;
import com.belbetra.cm.ui.port.mode.CldModeN1_H;
import com.belbetra.cm.ui.port.mode.CldModeR4;
import com.belbetra.cm.ui.port.mode.CldModeR5;
import com.belbetra.cm.ui.port.mode.CldModeR51;
import com.belbetra.cm.ui.port.mode.CldModeR51A;
import com.belbetra.cm.ui.port.mode.CldModeR51B;
import com.belbetra.cm.ui.port.mode.CldModeS2H;
import com.belbetra.cm.ui.port.mode.CldModeS3_H;
import com.belbetra.cm.ui.port.mode.CldModeS4_H;
import com.belbetra.cm.ui.port.mode.CldModeS5_H;
import com.belbetra.cm.ui.port.mode.CldModeS6_H;
import com.belbetra.cm.ui.route.mode.CldModeA21;
import com.belbetra.cm.ui.route.mode.CldModeF31;
import com.belbetra.cm.ui.route.mode.CldModeF3A;
import com.belbetra.cm.ui.route.mode.CldModeF5;
import com.belbetra.cm.ui.route.mode.CldModeR1;
import com.belbetra.cm.ui.route.mode.CldModeR11;
import com.belbetra.cm.ui.route.mode.CldModeR2;
import com.belbetra.cm.ui.route.mode.CldModeR22;
import com.belbetra.cm.ui.route.mode.CldModeR3;
import com.belbetra.cm.ui.route.mode.CldModeR31;
import com.belbetra.cm.ui.route.mode.CldModeS62;
import com.belbetra.cm.ui.route.mode.CldModeT1;
import com.belbetra.cm.ui.search.mode.CldModeS1;
import com.belbetra.cm.ui.share.mode.CldModeF2;
import com.belbetra.cm.ui.startup.mode.CldTipsActivity;
import com.belbetra.cm.ui.travel.mode.CldModeG11;
import com.belbetra.cm.ui.travel.mode.CldModeG12;
import com.belbetra.cm.ui.travel.mode.CldModeG15;
import com.belbetra.cm.ui.travel.mode.CldModeG6;
import com.belbetra.cm.ui.ucenter.mode.CldModeL1;
import com.belbetra.cm.ui.upgrade.mode.CldModeI1;
import com.belbetra.cm.ui.upgrade.mode.CldModeI4;
import com.belbetra.cm.ui.upgrade.mode.CldModeI5;
import com.belbetra.cm.ui.upgrade.mode.CldModeI7;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.cm.CldCallBackUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.hy.ui.certify.mode.CldModeY12;
import com.belbetra.hy.ui.certify.mode.CldModeY13;
import com.belbetra.hy.ui.more.mode.CldModeL1H;
import com.belbetra.hy.ui.more.mode.CldModeM8_S;
import com.belbetra.hy.ui.more.mode.CldModeY30;
import com.belbetra.hy.ui.navi.mode.CldModeA1H;
import com.belbetra.hy.ui.navi.mode.CldModeA2H;
import com.belbetra.hy.ui.navi.mode.CldModeA4H;
import com.belbetra.hy.ui.navi.mode.CldModeA5H;
import com.belbetra.hy.ui.navi.mode.CldModeF33H;
import com.belbetra.hy.ui.route.mode.CldModeA21H;
import com.belbetra.hy.ui.route.mode.CldModeF31H;
import com.belbetra.hy.ui.route.mode.CldModeR11H;
import com.belbetra.hy.ui.route.mode.CldModeR1H;
import com.belbetra.hy.ui.route.mode.CldModeT1H;
import com.belbetra.hy.ui.route.mode.CldModeY10_1;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldPackage;

import java.util.HashMap;

public class CldLaunchUtil {
	/**
	 * Set only after every step of init has finished, so later calls do nothing. If a step throws,
	 * the flag stays false and the next call repeats the whole setup, including refilling the map.
	 */
	private static boolean isInit = false;

	public static void init() {
		if (!isInit) {

			// The map is filled before the listener, database and statistics are set up, so it is
			// already populated once those steps run.
			initModeMap();
			CldCallBackUtil.getInstance().setListener(
					new ICmCalllBackListener());

			CldDbUtils.create(13);

			CldNvStatistics.init(CldNaviCtx.getAppContext());
			// Only when CldNaviUtil.isTestVerson() returns true is setLogToFile(1) called on the
			// map manager; other builds leave its logging setting untouched.
			if (CldNaviUtil.isTestVerson())
				CnvMapMgr.getInstance().setLogToFile(1);
			isInit = true;
		}

	}

	/**
	 * Writes into the map that CldNaviCtx.getModeMap() returns, so other code reading that map
	 * sees these entries. put replaces any earlier value for the same key, so a repeated run
	 * overwrites entries rather than duplicating them.
	 */
	private static void initModeMap() {
		HashMap modeMap = CldNaviCtx.getModeMap();
		modeMap.put("A", CldModeA.class);
		modeMap.put("S1", CldModeS1.class);
		// The keys R1, R11, A1, A2, A21, A4, A5, F33, T1, L1 and F31 are set in both branches but
		// to different classes. For example, "A1" maps to CldModeA1 normally and to CldModeA1H in
		// truck mode, so callers can use the same key in either mode.
		if (!CldModeUtils.isTruckCarMode()) {
			// 汽车版专用
			modeMap.put("R1", CldModeR1.class);
			modeMap.put("R11", CldModeR11.class);
			modeMap.put("A1", CldModeA1.class);
			modeMap.put("A2", CldModeA2.class);
			modeMap.put("A21", CldModeA21.class);
			modeMap.put("A4", CldModeA4.class);
			modeMap.put("A5", CldModeA5.class);
			modeMap.put("F33", CldModeF33.class);
			modeMap.put("T1", CldModeT1.class);
			modeMap.put("L1", CldModeL1.class);
			modeMap.put("F31", CldModeF31.class);

		} else {
			// Only this branch adds Y10_1, Y1_S, Y1_M, Y30, Y24, Y13, Y12 and M8_S. In car mode
			// this method leaves those keys unset.
			modeMap.put("R1", CldModeR1H.class);
			modeMap.put("R11", CldModeR11H.class);
			modeMap.put("A1", CldModeA1H.class);
			modeMap.put("A2", CldModeA2H.class);
			modeMap.put("A21", CldModeA21H.class);
			modeMap.put("A4", CldModeA4H.class);
			modeMap.put("A5", CldModeA5H.class);
			modeMap.put("F33", CldModeF33H.class);
			modeMap.put("T1", CldModeT1H.class);
			modeMap.put("Y10_1", CldModeY10_1.class);
			modeMap.put("L1", CldModeL1H.class);
			modeMap.put("F31", CldModeF31H.class);
			modeMap.put("Y1_S", CldModeY1_S.class);
			// Three keys share one class, so "Y1_M" and "Y24" open the same page as "Y1_S".
			modeMap.put("Y1_M", CldModeY1_S.class);
			modeMap.put("Y30", CldModeY30.class);
			modeMap.put("Y24", CldModeY1_S.class);
			modeMap.put("Y13", CldModeY13.class);
			modeMap.put("Y12", CldModeY12.class);
			modeMap.put("M8_S", CldModeM8_S.class);
		}
		// Every put from here to the end runs whatever the mode is. That includes A3, A6 and A31,
		// which come before the shared-section comment.
		modeMap.put("A3", CldModeA3.class);
		modeMap.put("A6", CldModeA6.class);
		modeMap.put("A31", CldModeA31.class);

		// 汽车版和货车版都通用
		modeMap.put("R2", CldModeR2.class);
		modeMap.put("R3", CldModeR3.class);
		modeMap.put("R22", CldModeR22.class);
		modeMap.put("R31", CldModeR31.class);

		modeMap.put("S62", CldModeS62.class);
		modeMap.put("F5", CldModeF5.class);
		modeMap.put("M", CldModeM.class);
		modeMap.put("F3A", CldModeF3A.class);
		modeMap.put("C5", CldModeC5.class);
		modeMap.put("F93", CldModeF93.class);
		modeMap.put("Tip", CldTipsActivity.class);

		modeMap.put("B51", CldModeB51.class);
		// "B52_S" maps to the sharing variant, while "B52" maps to the plain page.
		modeMap.put("B52_S", CldModeB52_Share.class);
		modeMap.put("B52", CldModeB52.class);
		modeMap.put("B6", CldModeB6.class);

		modeMap.put("C2_H", CldModeC2_H.class);
		modeMap.put("C4_H", CldModeC4_H.class);
		modeMap.put("F34", CldModeF34.class);
		modeMap.put("F35", CldModeF35.class);
		modeMap.put("L2_H", CldModeL2_H.class);
		modeMap.put("M81_H", CldModeM81_H.class);
		modeMap.put("M83_H", CldModeM83_H.class);
		modeMap.put("N1_H", CldModeN1_H.class);
		modeMap.put("N11_H", CldModeN11_H.class);
		modeMap.put("R4", CldModeR4.class);
		modeMap.put("R5", CldModeR5.class);
		modeMap.put("R51", CldModeR51.class);
		modeMap.put("R51A", CldModeR51A.class);
		modeMap.put("R51B", CldModeR51B.class);
		// "S1_H" reuses the same class as "S1", so both keys open one page.
		modeMap.put("S1_H", CldModeS1.class);
		modeMap.put("S2H", CldModeS2H.class);
		modeMap.put("S3_H", CldModeS3_H.class);
		modeMap.put("S4_H", CldModeS4_H.class);
		modeMap.put("S5_H", CldModeS5_H.class);
		modeMap.put("S6_H", CldModeS6_H.class);
		modeMap.put("F2", CldModeF2.class);
		modeMap.put("G13", CldModeG13.class);
		modeMap.put("G14", CldModeG14.class);
		modeMap.put("G6", CldModeG6.class);
		modeMap.put("G11", CldModeG11.class);
		modeMap.put("G12", CldModeG12.class);
		modeMap.put("G15", CldModeG15.class);
		modeMap.put("I1", CldModeI1.class);
		modeMap.put("I5", CldModeI5.class);
		modeMap.put("I4", CldModeI4.class);
		modeMap.put("I7", CldModeI7.class);
	}


	/*--------------------------应用后台权限管理------------------------*/

	public static void gotoAppDetailSetting(Context context) {
		// The brand is lowercased before matching, so a brand value written in capitals still
		// matches its lowercase literal. Two literals lead to each of the first two handlers, and
		// one literal leads to the third.
		String brand = Build.BRAND;//手机厂商
		brand = brand.toLowerCase();
		if (brand.equals("xiaomi") ||
			brand.equals("redmi")) {
			gotoMiuiPermission(context);//小米
		} else if (brand.equals("huawei")||
				brand.equals("honor")){
			gotoHuaweiPermission(context);//华为
		} else if (brand.equals("meizu")) {
			gotoMeizuPermission(context);
		} else {
			// For any other brand, two other security-app packages are tried in order.
			// getLaunchIntentForPackage returns null when a package is not installed or has no
			// launcher activity, so the first one found is started and the method returns. If
			// neither is found, the generic page opens.
			Intent localIntent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
			if (localIntent != null) {
				context.startActivity(localIntent);
				return;
			}

			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
			if (intent != null) {
				context.startActivity(intent);
				return;
			}

			gotoAppCommonSetting(context);
		}
	}

	/**
	 * App通用权限页面
	 */
	private static void gotoAppCommonSetting(Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity. The
		// "package" scheme Uri names the package returned by CldPackage.getPackageName(), and the
		// platform app-details settings screen opens for that package.
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		localIntent.setData(Uri.fromParts("package", CldPackage.getPackageName(), null));
		context.startActivity(localIntent);
	}

	/**
	 * 小米应用权限设置
	 * @param context
	 */
	private static void gotoMiuiPermission(Context context) {
		// Two activity class names inside the same security-center package are tried in turn.
		// startActivity throws ActivityNotFoundException when the named component is absent, which
		// moves control to the second name and then to the generic page. Both attempts pass the
		// context's own package name as extra_pkgname.
		try {
			Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
			localIntent.putExtra("extra_pkgname", context.getPackageName());
			context.startActivity(localIntent);
		} catch (Exception e) {
			try {
				Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
				localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
				localIntent.putExtra("extra_pkgname", context.getPackageName());
				context.startActivity(localIntent);
			} catch (Exception e1) { // 否则跳转到应用详情
				gotoAppCommonSetting(context);
			}

		}
	}

	/**
	 * 魅族应用权限设置
	 * @param context
	 */
	private static void gotoMeizuPermission(Context context) {

		// Any exception, including a missing handler for this action, prints the stack trace and
		// falls back to the generic page. The package named in the extra is the fixed literal
		// "cld.navi.mainframe", not the one taken from the context.
		try {
			Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("packageName", "cld.navi.mainframe");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// 否则跳转到应用详情
			gotoAppCommonSetting(context);
		}
	}

	/**
	 * 华为应用权限设置
	 * @param context
	 */
	private static void gotoHuaweiPermission(Context context) {
		// An explicit ComponentName targets the permission screen inside the system manager
		// package. If that component is absent, startActivity throws, the exception is printed and
		// the generic page opens instead.
		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
			intent.setComponent(comp);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			gotoAppCommonSetting(context);
		}
	}
}
