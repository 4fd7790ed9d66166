/*
 * Screen that stores the route preference and the avoid-congestion flag and, on confirm, turns the
 * passed-in point into a home or company desktop shortcut. onInit reads addType and the PoiInfo
 * bundle from the intent, then binds the buttons and checkbox to the stored values. Confirm calls
 * createPartShortCut, which pins the shortcut and waits for MyReceiver when the launcher allows
 * pinning, or else polls the launcher's favorites provider on a background task. Both paths end in
 * mHandler, which shows a toast and returns to the previous mode. mPinReceiver is shared by the
 * pin request, MyReceiver and onDestroy, and whichever of the last two runs first unregisters it.
 */
package com.belbetra.cm.ui.more.mode;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import java.util.List;

public class CldModeF10 extends BaseHFModeFragment {
	/**
	 * Favorites content URI cached by isShortCutExist after its first lookup; being static, it is
	 * shared by every instance and resolved once per process, because getAuthorityFromPermission
	 * never returns an empty string.
	 */
	private static String AUTHORITY;
	private HFCheckBoxWidget hfCheckBoxWidget;
	// 控件ID
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_LAY_SET = 2;
	private final int WIDGET_CHECK = 3;
	private final int WIDGET_BTN_LESS_HIGHWAY = 4;
	private final int WIDGET_ID_BTN_HIGHWAY = 5;
	private final int WIDGET_ID_BTN_CONFIRM = 6;
	private final int WIDGET_ID_IMG_ASHES =7;
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	/**
	 * Taken from the "addType" extra; confirm builds a shortcut only for "0" or "1", and for null
	 * or any other value it just records the statistics event.
	 */
	private String addType;
	/**
	 * Must carry poiX, poiY and poiName, because createPartShortCut reads them on both paths.
	 */
	private Bundle pointBundle = null;
	/**
	 * Results posted to mHandler by the polling task and by MyReceiver.
	 */
	private final int MSG_CREATEPARTSHORTCUT_OK = 100;
	private final int MSG_CREATEPARTSHORTCUT_FAIL = 101;
	/**
	 * Action of the callback broadcast; setPackage on the callback intent limits delivery to this
	 * app.
	 */
	private static final String ACTION_SHORTCUT_PINNED = "cld.navi.mainframe.shortcutpinned";
	/** Registered while a pin request waits for the launcher's answer. */
	private MyReceiver mPinReceiver = null;
	@Override
	protected boolean onInit() {
		addType = getIntent().getStringExtra("addType");
		pointBundle = getIntent().getBundleExtra("PoiInfo");
		initLayers();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		CldModeUtils.initLayer(WIDGET_ID_LAY_SET, this, "laySetUp");
		return false;
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_BACK, "btnCancel", mClickListener);
		bindControl(WIDGET_BTN_LESS_HIGHWAY, "btnChoose1", mClickListener);
		bindControl(WIDGET_ID_BTN_HIGHWAY, "btnChoose2", mClickListener);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm",mClickListener);
		hfCheckBoxWidget = (HFCheckBoxWidget) findWidgetByName("CheckBox1");
		// Buttons reflect the stored preference before any click can change it.
		updateChoose(CldRoutePreUtil.getPreference());
		boolean isCheck = CldRoutePreUtil.getAvoidBusy();
		// Without CheckBox1 in the layout, the check state and listener are skipped and false is
		// returned.
		if (hfCheckBoxWidget == null) {
			return false;
		}
		if (isCheck) {
			hfCheckBoxWidget.setChecked(true);
		} else {
			hfCheckBoxWidget.setChecked(false);
		}
		// Each toggle is saved at once; only switching it on records the statistics event.
		hfCheckBoxWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					@Override
					public void onCheckedChanged(HFBaseWidget widget,boolean isChecked) {
						CldRoutePreUtil.setAvoidBusy(isChecked);
						if(isChecked){
							CldLog.d("Statistics", "onEvent");
							CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_AvoidTmcValue");
						}
					}
				});
		return true;
	}

	/**
	 * Maps a stored preference to button states: 2 selects btnChoose2, 16 selects btnChoose1, and
	 * any other value, such as 1, leaves both buttons as they already were.
	 */
	private void updateChoose(int nPerfer) {
		HFButtonWidget packChoose1 = getButton("btnChoose1");
		HFButtonWidget packChoose2 = getButton("btnChoose2");
		switch (nPerfer) {
		case 2:
			packChoose1.setSelected(false);
			packChoose2.setSelected(true);
			break;
		case 16:
			packChoose1.setSelected(true);
			packChoose2.setSelected(false);
			break;
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_IMG_ASHES:
				HFModesManager.returnMode();
				break;
			// btnChoose1 toggles preference 16. Pressing it while 16 is stored falls back to 1
			// with both buttons cleared; otherwise it stores 16. btnChoose2 is cleared either way,
			// so at most one button is selected.
			case WIDGET_BTN_LESS_HIGHWAY: {
				HFButtonWidget packChoose1 = getButton("btnChoose1");
				HFButtonWidget packChoose2 = getButton("btnChoose2");
				if (CldRoutePreUtil.getPreference() == 16) {
					packChoose1.setSelected(false);
					CldRoutePreUtil.setPreference(1);
					CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
				} else {
					packChoose1.setSelected(true);
					CldRoutePreUtil.setPreference(16);
					CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_LeastTollValue");
				}
				packChoose2.setSelected(false);
				break;
			}
			// Mirror of the case above for preference 2: pressing it while 2 is stored falls back
			// to 1, otherwise it stores 2, and btnChoose1 is always cleared.
			case WIDGET_ID_BTN_HIGHWAY: {
				HFButtonWidget packChoose1 = getButton("btnChoose1");
				HFButtonWidget packChoose2 = getButton("btnChoose2");
				if (CldRoutePreUtil.getPreference() == 2) {
					packChoose2.setSelected(false);
					CldRoutePreUtil.setPreference(1);
					CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
				} else {
					packChoose2.setSelected(true);
					CldRoutePreUtil.setPreference(2);
					CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_HighWayValue");
				}
				packChoose1.setSelected(false);
				break;
			}
			case WIDGET_ID_BTN_CONFIRM:{
				CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_ShortcutValue");
				// isEmpty is checked before equals so that a missing extra takes neither branch;
				// the two calls differ only in the label resource.
				if(!TextUtils.isEmpty(addType)&&addType.equals("0")){
					createPartShortCut(getContext(), 
							R.string.native_tohome,
							false,
							R.drawable.app_icon,"com.belbetra.cm.launch.activity.NaviOneActivity",addType,pointBundle);
				}else if(!TextUtils.isEmpty(addType)&&addType.equals("1")){
					createPartShortCut(getContext(), 
							R.string.native_tocommpany,
							false,
							R.drawable.app_icon,"com.belbetra.cm.launch.activity.NaviOneActivity",addType,pointBundle) ;
				}
				break;
			}
			}
		}
	}
	/**
	 * Created with the constructing thread's looper, so results from the background task and from
	 * MyReceiver run their toast and returnMode on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CREATEPARTSHORTCUT_OK:
				// Success and failure both leave the screen; only the toast text differs.
				ToastDialog.showToast(getContext(), getResources().getString(R.string.add_adress_icon));
				HFModesManager.returnMode();
				break;
			case MSG_CREATEPARTSHORTCUT_FAIL:
				ToastDialog.showToast(getContext(), getResources().getString(R.string.add_adress_icon_fail));
				HFModesManager.returnMode();
				break;
			}
		};
	};
	/**
	 * Any existing shortcut with the same label is deleted first, so the new one replaces it
	 * instead of duplicating it. The shortcut's intent carries the type as "adressType" for
	 * NaviOneActivity.
	 */
	private void createPartShortCut(final Context context,
            final int nameResourceId, boolean needToCreateShortcutActivity,
            final int nIconResId, final String className, final String type,Bundle bundle) {
        if (CldMoreUtil.hasShortcut(context, context.getString(nameResourceId))) {
                CldLog.i("快捷方式已存在----------------------------------------------------");
                CldMoreUtil.deleteShortCut(context,
                        context.getString(nameResourceId));
        }
        // Chooses between a pinned shortcut reported by a callback and the polling path further
        // down.
        boolean isPinSupported = ShortcutManagerCompat.isRequestPinShortcutSupported(context);
        if(isPinSupported){
        	Intent intent = new Intent(context, NaviOneActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("adressType", type);
        	// The id is the package name plus "_" plus the type; type "0" gives "<package>_0", so
        	// home and company shortcuts keep separate ids.
        	ShortcutInfoCompat sic = new ShortcutInfoCompat.Builder(context,
                    context.getPackageName()+ "_" + type)
                    .setIcon(IconCompat.createWithResource(context, nIconResId))// 快捷键小图标
                    .setShortLabel(context.getString(nameResourceId))// 快捷方式的标题
                    .setIntent(intent)// 快捷方式的具体操作
                    .build();
        	// 将快捷方式固定到桌面. The launcher sends intentSender once the user has confirmed the
        	// pin, however long that takes, and MyReceiver then reports success.
        	if (mPinReceiver == null) {
        		// Registered only once; a second confirm before the launcher answers reuses the
        		// same receiver.
        		mPinReceiver = new MyReceiver();
        		context.registerReceiver(mPinReceiver, new IntentFilter(ACTION_SHORTCUT_PINNED));
        	}
        	// Request code 0 with FLAG_UPDATE_CURRENT makes every request reuse the same
        	// PendingIntent, so each pin answer arrives as the same broadcast.
        	IntentSender intentSender = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_SHORTCUT_PINNED).setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
            ShortcutManagerCompat.requestPinShortcut(context, sic, intentSender);

        }
    	// The URL is built and saved on both paths, before the early return. For poiX 100, poiY
    	// 200 and poiName A, the text after the base ends in
    	// "&daddr=100,200&type=careland&n=A&hl=zh-cn".
    	StringBuffer buffer = new StringBuffer("http://www.share.example/?f=d");
        final StringBuffer urlString = buffer.append("&daddr=").append(bundle.getInt("poiX")).append(",").
        		append(bundle.getInt("poiY")).append("&type=careland").
        		append("&n=").append(bundle.getString("poiName")).append("&hl=zh-cn");
        // Type "0" is saved under the "home" setting and "1" under "commpany"; any other type
        // saves nothing.
        if(type.equals("0")){
        	CldSetting.put("home", urlString.toString());
        }else if(type.equals("1")) {
        	CldSetting.put("commpany", urlString.toString());
        }
        // A pin request is not polled; its answer comes to MyReceiver.
        if (isPinSupported) {
        	return;
        }
        // Without pinning, polling runs off the UI thread and reports through mHandler. There are
        // up to 3 checks with a 100 ms sleep after each miss, so failure is reported after about
        // 300 ms.
        CldTask.execute(new Runnable() {
			@Override
			public void run() {
				boolean isContinue = true;
				int timeWait = 1;
				// 最多检查三次快捷方式是否已创建
				while (isContinue && timeWait <= 3) {
					boolean isExist = isShortCutExist(context, context.getString(nameResourceId));
					if (isExist) {
						isContinue = false;
						// A match ends the loop at once. With no match, timeWait reaches 4 after
						// three sleeps and the loop exits with isContinue still true.
						mHandler.sendEmptyMessage(MSG_CREATEPARTSHORTCUT_OK);
					} else {
						timeWait++;
						CldTask.sleep(100L);
					}
				}
				// Still true only when all three checks missed.
				if (isContinue) {
					mHandler.sendEmptyMessage(MSG_CREATEPARTSHORTCUT_FAIL);
				}
			}
		});
}
	 /**
	  * Looks the label up in the launcher's favorites provider. It returns true only when the
	  * query yields at least one row whose title equals the label. A null context or empty title,
	  * an unresolved authority, or any exception from the query gives false.
	  */
	 public static boolean isShortCutExist(Context context, String title) {
	        if (context == null|| TextUtils.isEmpty(title)) {
	        	return false;
	        }
	        // Resolves the provider URI lazily on the first call and keeps it in AUTHORITY.
	        if (TextUtils.isEmpty(AUTHORITY)) {
	        	AUTHORITY = getAuthorityFromPermission(context);
	        }
	        if(TextUtils.isEmpty(AUTHORITY)){
	        	return false;
	        }
	        boolean nret = false;
	        Cursor c= null;
	        try {
	        	c = context.getContentResolver()
		                .query(Uri.parse(AUTHORITY),
		                        new String[] { "title", "iconResource" }, "title=?",
		                        new String[] { title }, null);
	            if (c != null && c.moveToFirst()) {
	            	nret = true;
	            	c.close();
	            	c = null;
	            }
			} catch (Exception e) {
			}
			return nret;
	       
	    }
	    

		 /**
		  * Resolves the default home activity. When no default launcher is chosen, the answer
		  * comes from the "android" package, and that case returns an empty string, as does a
		  * failed resolve.
		  */
		 public static  String getCurrentLauncherPackageName(Context context) {
		        // 通过PackageManager获取当前手机桌面的全路径包名。
		        Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        ResolveInfo resolveInfo = context.getPackageManager()
		                .resolveActivity(intent, 0);
		        if (resolveInfo == null || resolveInfo.activityInfo == null) {
		            return "";
		        }

		        String launcherPackageName = resolveInfo.activityInfo.packageName;

		        if (launcherPackageName.equals("android")) {
		            // 未设置默认的全路径包名。
		            return "";
		        }
		        return launcherPackageName;
		    }

		    public static  String getAuthorityFromPermissionDefault(Context context) {
		        String authority = "";
		        // Tries the stock launcher permission before any launcher-specific one.
		        authority = getThirdAuthorityFromPermission(context,"com.android.launcher.permission.READ_SETTINGS");
		        return authority;
		    }


		    /**
		     * Scans the providers of every installed package for one guarded by the given read or
		     * write permission whose authority contains a launcher-settings marker. The first
		     * match in package order wins. An empty permission, no match or an exception gives an
		     * empty string.
		     */
		    public static  String getThirdAuthorityFromPermission(Context context,String permission) {
		        if (TextUtils.isEmpty(permission)) {
		            return "";
		        }
		        try {
		            List<PackageInfo> packInfos = context
		                    .getPackageManager()
		                    .getInstalledPackages(PackageManager.GET_PROVIDERS);
		            if (packInfos == null) {
		                return "";
		            }
		            for (PackageInfo info : packInfos) {
		                ProviderInfo[] providers = info.providers;
		                if (providers != null) {
		                    for (ProviderInfo provider : providers) {
		                        if (permission.equals(provider.readPermission)
		                                        || permission.equals(provider.writePermission)) {
		                            String authority = provider.authority;
		                            if (TextUtils.isEmpty(authority)) {
		                                continue;
		                            }
		                            if (authority.contains(".launcher.settings")
		                                    || authority.contains(".twlauncher.settings")
		                                    || authority.contains(".launcher2.settings")) {
		                                return authority;
		                            }
		                        }
		                    }
		                }
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        return "";
		    }
		    public static  String getAuthorityFromPermission(Context context) {
		    	String authority = "";
                // 1.读取默认的的Authority
                authority = getAuthorityFromPermissionDefault(context);
                if (authority == null || authority.trim().equals("")) {
                    // With no default launcher this is empty, so the permission searched becomes
                    // ".permission.READ_SETTINGS".
                    String currentLauncherPackageName = getCurrentLauncherPackageName(context);// 桌面的全路径包名
                    authority = getThirdAuthorityFromPermission(context,currentLauncherPackageName + ".permission.READ_SETTINGS");
                }
                if (TextUtils.isEmpty(authority)) {
                    if (Build.VERSION.SDK_INT < 8) {
                        authority = "com.android.launcher.settings";
                    } else if (Build.VERSION.SDK_INT < 19) {
                        authority = "com.android.launcher2.settings";
                    } else {
                        authority = "com.android.launcher3.settings";
                    }
                }

                return "content://" + authority + "/favorites?notify=true";
		    }    
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}
	
	@Override
	protected String getModeName() {
		return "F10.lay";
	}

	@Override
	public void onDestroy() {
		// A pin the user has not answered yet is no longer reported once the screen is gone.
		if (mPinReceiver != null) {
			getContext().unregisterReceiver(mPinReceiver);
			mPinReceiver = null;
		}
		super.onDestroy();
	}
	 /**
	  * Inner (non-static) receiver used only as the pin-request callback target, registered with
	  * the request. The broadcast means the shortcut is pinned.
	  */
	 public class MyReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	// Unregisters itself on the first broadcast, so one answer gives one toast.
	        	// Clearing mPinReceiver keeps onDestroy from unregistering it again and lets the
	        	// next confirm register a fresh receiver.
	        	context.unregisterReceiver(this);
	        	mPinReceiver = null;
	        	mHandler.sendEmptyMessage(MSG_CREATEPARTSHORTCUT_OK);
	        }
	    }
}
