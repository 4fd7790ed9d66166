/*
 * Configures the HF mode framework at start-up and handles screen orientation changes. init
 * registers a drawable-lookup listener, loads the layout projects through initModesManager, and
 * registers orientation and analytics listeners. initScreen separately sets scaling, the status
 * bar, pixel size and dpi from an Activity. Orientation 2 is used for portrait and 1 for
 * landscape, and resource index 0 pairs with 2 while index 1 pairs with 1. changeOrientation,
 * reached through HMIOnChangeOrientationListener, swaps the stored screen size and switches the
 * project and resource index to match.
 */
package com.belbetra.cm.frame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldHFStatisticsListener;
import com.belbetra.cm.util.SmartBarUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWPicresAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWindowManager;

public class CldModeFrame {

	private static CldModeFrame mModeFrame;

	/**
	 * Lazily creates the single instance on the first call and returns it on every later call.
	 */
	public static CldModeFrame getInstance() {
		if (mModeFrame == null) {
			mModeFrame = new CldModeFrame();
		}
		return mModeFrame;
	}
	
	/**
	 * The drawable listener is registered before the layout projects load. Orientation and
	 * analytics listeners are added afterwards. The method returns 0.
	 */
	public int init() {
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		HWDrawableLauncher drawableLauncher = (HWDrawableLauncher) sysEnv
				.getDrawableLauncher();

		HFModesManager
				.setOnLaunchDrawableListener(new OnLaunchDrawableListener(
						drawableLauncher));
		
		initModesManager(sysEnv);

		HFModesManager.setOnChangeOrientationListener(new HMIOnChangeOrientationListener(sysEnv));
		
		HFModesManager.setAnalyticsListener(new CldHFStatisticsListener());
		return 0;
	}

	/**
	 * Does nothing for a null activity. Screen pixels are set only if the manager does not yet
	 * know the width or height.
	 */
	public void initScreen(Activity activity) {
		if (activity == null) {
			return;
		}
		HFModesManager.setFullScreen(false);
		HFModesManager.setScaleMode(true);
		Resources res = CldNaviCtx.getAppContext().getResources();
		// Looks up the platform status_bar_height dimension. getIdentifier returns 0 when it is
		// absent, and in that case neither bar height is set.
		int resourceId = res.getIdentifier("status_bar_height", "dimen","android");	
		if (resourceId > 0) {
			HFModesManager.setStatusBarHeight(res.getDimensionPixelSize(resourceId));
			HFModesManager.setDesignBarHeight(50);
		}

		HPWindowManager windowManager = new HPWindowManager(CldNaviCtx.getAppContext());
		Display display = windowManager.getDefaultDisplay();
		if (HFModesManager.getScreenWidth() == 0
				|| HFModesManager.getScreenHeight() == 0) {
			// Screen pixels are stored with the short side as width. A landscape display of
			// 1280x720 is passed as 720 by 1280.
			if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				HFModesManager.setScreenPixels(display.getWidth(), display.getHeight());
			}else{
				HFModesManager.setScreenPixels(display.getHeight(),display.getWidth());
			}
		}

		float xdpi = 0;
		float ydpi = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The device density is used for both axes and capped at 320. A 480 dpi screen becomes
		// 320, while 240 stays 240.
		xdpi = ydpi = metrics.densityDpi;
		xdpi = (xdpi < 320.0f ? xdpi : 320.0f);
		ydpi = (ydpi < 320.0f ? ydpi : 320.0f);
		HFModesManager.setXYdpi(xdpi, ydpi);
		SmartBarUtils.hide(activity);
	}

	/**
	 * 初始化模式管理器
	 */
	private void initModesManager(HPSysEnv sysEnv) {
		// A null context skips all layout loading. The picres API is still read from sysEnv.
		Context  context = CldNvBaseEnv.getAppContext();
		HWPicresAPI picresAPI = (HWPicresAPI) sysEnv.getPicresAPI();
		if (context != null) {
			HPWindowManager windowManager = new HPWindowManager(CldNaviCtx.getAppContext());
			Display display = windowManager.getDefaultDisplay();
			Configuration cfCurrent = context.getResources().getConfiguration();
			int orientation = 0;		
			// Portrait counts only when the configuration says portrait and the display is also
			// taller than it is wide. The final branch records orientation 2 without calling
			// HFModesManager.init.
			if (cfCurrent.orientation == Configuration.ORIENTATION_PORTRAIT && display.getHeight() > display.getWidth()) {
				HFModesManager.init(2, getLayoutsDir());
				orientation = 2;
			} else if (cfCurrent.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				HFModesManager.init(1, getLayoutsDir());						
				orientation =  1;
			} else {	
				orientation = 2;
			} 
			HFModesManager.initLayouts();
					
			// The file registered under 2 matches the layout chosen above, and the other file is
			// registered under 1.
			if (cfCurrent.orientation == Configuration.ORIENTATION_PORTRAIT && display.getHeight() > display.getWidth()) {
				HFModesManager.addProject(getLayoutsDir()+"NaviLayer.lay", 2);
				HFModesManager.addProject(getLayoutsDir()+"NaviLayer_h.lay", 1);
			} else {		
				HFModesManager.addProject(getLayoutsDir()+"NaviLayer_h.lay", 2);
				HFModesManager.addProject(getLayoutsDir()+"NaviLayer.lay", 1);
			}			
			HFModesManager.loadProjects();
			// Selects resource index 0 for orientation 2 and 1 otherwise, the same mapping that
			// changeOrientation uses later.
			picresAPI.switchResourceIndex(orientation==2?0:1);
		}
	}
	
	/**
	 * Adds resdata.ndz from the app path as a resource pack and returns addPack's result
	 * unchanged.
	 */
	protected int initResData() {
		String dataDir = CldNvBaseEnv.getAppPath() + "/resdata.ndz";
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		return sysEnv.getOSEXAPI().addPack(dataDir);
	}

	/**
	 * Routes the framework's drawable requests to the HWDrawableLauncher. Both overloads return
	 * null when no launcher was given.
	 */
	protected class OnLaunchDrawableListener implements HFModesManager.HFOnLaunchDrawableInterface {
		private HWDrawableLauncher mLauncher = null;

		public OnLaunchDrawableListener(HWDrawableLauncher drawableLauncher) {
			mLauncher = drawableLauncher;
		}

		@Override
		public Drawable OnLaunchDrawable(int nBitmapOffset) {
			if (mLauncher != null) {
				return mLauncher.SearchBitmapOffset(nBitmapOffset);
			}
			return null;
		}

		@Override
		public Drawable OnLaunchDrawable(Object obj) {
			if (mLauncher != null) {
				// obj must be an HWPicresAPI.HWPRInfo. Any other type throws ClassCastException.
				return mLauncher.SearchSymbolOffset((HWPicresAPI.HWPRInfo) obj);
			}
			return null;
		}

	}

	protected class HMIOnChangeOrientationListener implements HFModesManager.HFOnChangeOrientationInterface {
		private HPSysEnv mSysEnv = null;

		public HMIOnChangeOrientationListener(HPSysEnv sysEnv) {
			mSysEnv = sysEnv;
		}

		/**
		 * Delegates to changeOrientation and returns its result to the framework after logging it.
		 */
		@Override
		public boolean OnChangeOrentation(HFModeWidget currentMode, int newOrientation) {
			boolean result = changeOrientation(mSysEnv, currentMode, newOrientation);

			CldLog.i("OnChangeOrentation", "result:" + result);

			CldLog.i("LP", "STEP3");
			return result;
		}

	}

	/**
	 * The currentMode argument is replaced by the manager's current mode. Modes A1, A4, F12 and
	 * F13 skip the guard checks, so they may switch in either direction. Other modes return true
	 * without any change when landscape is asked for 2, and false when portrait is asked for 1.
	 */
	public boolean changeOrientation(HPSysEnv sysEnv, HFModeWidget currentMode, int newOrientation) {
		// The layout path is taken before the landscape flag changes, so getLayoutsPath sees the
		// old flag.
		String laysPath = getLayoutsPath(newOrientation);
		int orientation = HFModesManager.getOrientation();
		int oldScreenW   = HFModesManager.getScreenWidth();
		int oldScreenH   = HFModesManager.getScreenHeight();

		currentMode = HFModesManager.getCurrentMode();
		String currentModeName = (currentMode != null && currentMode instanceof HFModeFragment) ? currentMode.getName() : "";

		if ("A1".equals(currentModeName) || "A4".equals(currentModeName) || "F12".equals(currentModeName) || "F13".equals(currentModeName)) {
		} else {

			// 横屏模式下不能切换到横屏
			if (HFModesManager.isLandScapeMode() && newOrientation == 2) {
				return true;
			}

			// 竖屏模式下不能切换到竖屏
			if (HFModesManager.isLandScapeMode() == false && newOrientation == 1) {
				return false;
			}
		}

		// 设置横竖方向
		HFModesManager.setIsLandScapeMode(newOrientation == 1);

		boolean result = HFModesManager.changeOrientation(newOrientation, laysPath);

		// Runs only when the switch succeeded and the orientation actually differs. It swaps the
		// stored size, for example 720x1280 becomes 1280x720.
		if (result && orientation != newOrientation) {
			HFModesManager.setScreenPixels(oldScreenH, oldScreenW);

			HWPicresAPI picresAPI = (HWPicresAPI) sysEnv.getPicresAPI();
			if (picresAPI != null) {
				HWDrawableLauncher launcher = (HWDrawableLauncher) sysEnv.getDrawableLauncher();
				// The bitmap cache is cleared before the project and resource index switch, so
				// images load again from the new set.
				launcher.cleanBitmapCache();

				HFModesManager.switchProject(newOrientation == 2 ? 0 : 1, newOrientation);
				int nResult = picresAPI.switchResourceIndex(newOrientation == 2 ? 0 : 1);
				CldLog.i("cv", "resulta:" + nResult);
			}
		}
		// Past the guards, the method returns true even when HFModesManager.changeOrientation
		// reported failure.
		return true;
	}

	private String getLayoutsDir() {
		// Every layout path is under this fixed 720x1280 folder inside the app path.
		return CldNvBaseEnv.getAppPath() + "/lay/" + "720x1280" + "/";
	}
	
	private String getLayoutsPath_Port() {
		DisplayMetrics metric = new DisplayMetrics();
		HPWindowManager windowManager = new HPWindowManager(CldNvBaseEnv.getAppContext());
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metric);
		String path = "";
		path = "layout_P/";
		return getLayoutsDir() + path;
		
	}

	private String getLayoutsPath_Land() {
		String path = "";
		path = "layout_H/";
		return getLayoutsDir() + path;
	}
	
	/**
	 * Orientation 2 gives layout_H/ while the landscape flag is set and layout_P/ otherwise. Any
	 * other value gives layout_H/.
	 */
	protected String getLayoutsPath(int orientation) {
		if (orientation == 2) {
			if (HFModesManager.isLandScapeMode()) {
				return getLayoutsPath_Land();
			} else {
				return getLayoutsPath_Port();
			}
		} else {
			return getLayoutsPath_Land();
		}
	}

}
