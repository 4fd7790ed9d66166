/*
 * Static helpers for the launch flow: CldSetting key names, a process exit, rules for whether the
 * W screen is shown and its checkbox preset, reading the bundled logo from assets, and creating a
 * home-screen shortcut once.
 */
package com.belbetra.cm.launch.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import cld.navi.mainframe.R;

import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.config.CldBllKConfig;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class CldStartUpUtil {

	public static final String IS_SHOW_TIPS = "is_show_tips"; // 提示版本更新
	public static final String AVOID_ROUTE_SWITCH = "is_avoid_route";// 避让开关
	public static final String VOICETYPE = "voicetype";
	public static final String SHOWZOOMBUTTION = "showzoombuttion";
	public static final String IS_SET_PARAM = "is_set_param";
	
	/*************************************************华丽分隔符**************************************/
	
	public static final String W_NOTICE = "w_notice";
	/**
	 * The same literal key that CldStartUpUiApi reads for the stored version code.
	 */
	public static final String VERSION_CODE = "version_code";
	public static final String W_IS_ENTER = "w_is_enter";
	public static final String W_IS_CHECKED = "w_is_checked";
	/**
	 * The same literal key that CldStartUpUiApi reads and clears for the update tip.
	 */
	public static final String HAS_UPDATE_TIPS = "has_update_tips";
    public static final String HAS_SHORT_CUT = "has_short_cut";
    
    public static final String M2_IS_CROSS_SCREEN = "m2_is_cross_screen";
    public static final String M2_IS_CHECKED = "m2_is_checked";
    public static final String M2_IS_GO_HOME_COMPANY = "m2_is_go_home_company";
    
    public static List<String> tipsPath = null;
    
    /*************************************************华丽分隔符**************************************/
	
	/**
	 * 退出软件
	 */
	public static void exitApp(Context context) {
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
		Activity activity = (Activity) context;
        activity.finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
	}
	
	
	/**
	 * 是否显示W或隐私协议
	 *   1.免责协议标识为true
     *   2.“隐私政策”或“服务条款”有更新
	 * @return
	 */
	public static boolean isShowW() {
		// W_NOTICE defaults to true, so the W screen is wanted until that key is stored as false,
		// or whenever the privacy policy or terms of service are new.
		return CldSetting.getBoolean(W_NOTICE , true) || CldBllKConfig.getInstance().isPrivacypolicyNew()
		        || CldBllKConfig.getInstance().isTermOfServiceNew();
	}

    /**
     * 免责协议复选框是否选中：已进入过则不选中；新安装、覆盖安装或之前已选中则选中。
     */
	public static boolean isWChecked() {
	    // Checks run in order. Having entered W gives false. A stored version of 0 gives true. A
	    // changed version gives true. Otherwise the stored checkbox value is used, defaulting to
	    // true. For example, stored 10 with current 11 gives true even if the box was unchecked
	    // before.
	    if(CldSetting.getBoolean(W_IS_ENTER, false)){
	        return false; 
	    }
	    if(CldSetting.getInt(VERSION_CODE, 0) == 0){
	        return true;
	    }
        boolean isVersionChanged = CldSetting.getInt(VERSION_CODE, 0) != CldNvBaseEnv
                .getAppVersionCode();
        if (isVersionChanged) {
            return true;
        }
        boolean isOneChecked = CldSetting.getBoolean(W_IS_CHECKED, true);
        if (isOneChecked) {
            return true;
        }
		return false;
	}
    
    /**
     * 从assets目录读取Logo
     * @param context
     */
    public static Bitmap fromReadLogoAssets(Context context) {
        AssetManager assetManager =  context.getAssets();
        String[] logoAssets = null;
        try {
            logoAssets = assetManager.list("logo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(logoAssets != null && logoAssets.length > 0){
            try {
                Bitmap bm = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false; 
                options.inSampleSize = 1;   
                Resources res = context.getResources();
                InputStream is = res.getAssets().open("logo" + File.separator + logoAssets[0]);
                // The logo is decoded only when available() differs from a byte count chosen by
                // project type: 90490 for type 2, 52639 otherwise. When it matches, bm stays null
                // and null is returned.
                if((CldNvBaseEnv.getProjectType() == 2 ? 90490 : 52639) != is.available()){
                    bm = BitmapFactory.decodeStream(is, null, options);
                }
                is.close();
                return bm;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /******************************************华丽分隔符*************************************/
    
    /**
     * 创建快捷方式
     */
    public static void createShortCut(Context context){
        // Returns early when a shortcut was already recorded, or when hasShortcut reports one.
        boolean hasCreated = CldSetting.getBoolean(HAS_SHORT_CUT, false);
        boolean existsOnDesktop = hasShortcut(context);
        if (hasCreated || existsOnDesktop) {
            return;
        }
        // Sent as a broadcast with the launcher install-shortcut action. The "duplicate" extra set
        // to false asks the launcher not to add a second copy.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //快捷方式的名称
        shortcut.putExtra("duplicate", false);//不允许重复创建
        String title = null;
        PackageManager pm = context.getPackageManager();
        try {
            // If the label lookup fails, the title stays null and is still put into the shortcut
            // extras.
            title = pm.getApplicationLabel(
                    pm.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        //快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
                R.drawable.app_icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        
        //快捷方式的动作
        Intent  queryIntent = new Intent(context, NaviOneActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, queryIntent);
        
        // The flag is stored right after sending, without any reply, so the shortcut is requested
        // only once.
        context.sendBroadcast(shortcut);
        //标记已创建了快捷方式
        CldSetting.put(HAS_SHORT_CUT, true);
    }
    
    /** 
     * 检查桌面上是否存在指定快捷图标 
     *  
     * @return 
     */  
    private static boolean hasShortcut(Context context) {  
        boolean result = false;  
        String title = null;  
        PackageManager pm = context.getPackageManager();
        try {
            title = pm.getApplicationLabel(
                    pm.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The launcher provider authority is chosen by SDK level: "launcher" below 8, "launcher2"
        // from 8 on.
        String AUTHORITY = "com.android.launcher.settings";  
        if (Build.VERSION.SDK_INT < 8) {  
            AUTHORITY = "com.android.launcher.settings";  
        } else {  
            AUTHORITY = "com.android.launcher2.settings";  
        }  
  
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY  
                + "/favorites?notify=true");  
  
        // API 22 上不查询，直接视为已存在
        if (Build.VERSION.SDK_INT == 22) {  
            return true;  
        }  
  
        try {  
            ContentResolver cr = context.getContentResolver();  
            // Looks for a favorites row whose title equals the app label. Any exception leaves the
            // result false.
            Cursor c = cr.query(CONTENT_URI, new String[] { "title" },  
                    "title=? ", new String[] { title }, null);  
            if (c != null && c.getCount() > 0) {  
                result = true;  
            }  
            // 关闭游标  
            if (c != null && !c.isClosed()) {  
                c.close();  
            }  
        } catch (Exception e) {  
  
        }  
        return result;  
    } 
}
