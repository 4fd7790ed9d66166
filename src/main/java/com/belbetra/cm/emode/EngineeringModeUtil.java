/*
 * Static helpers behind the engineering menu. They start GPS emulation from a log file in the app
 * directory, start timestamped GPS log files, report memory figures, save a map screenshot when
 * the persisted screenshot setting is on, switch the map's day/night render mode, and toggle
 * display flags. Process-wide static fields hold the emulation, memory-info and phone-info flags,
 * which callers read through isGpsEmu, isShowMemInfo and ismIsShowPhoneInfo. Each boolean method
 * except screenShot returns true in every case; screenShot returns false only when the setting is
 * off.
 */
package com.belbetra.cm.emode;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.CldGpsEmulator;
import com.belbetra.location.CldLocationManager;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class EngineeringModeUtil {

	/**
	 * Becomes true only after the emulator has been started, and is reset to false when the log
	 * file is missing.
	 */
	private static boolean mIsGpsEmu = false;
	private static boolean mIsShowMemInfo = false;
	private static boolean mIsShowPhoneInfo = false;
	/**
	 * Public static path, overwritten by each call to OpenGpsLog_blueGps.
	 */
	public static String logfile_xianfeng_path = null;
    
	
	/**
	 * @Title: openGpsEmu 
	 * @Description: 开启GPS模拟导航功能
	 * @param context
	 * @return
	 */
	static public boolean openGpsEmu(Context context){
		// Emulation requires GPS_EMU.LOG directly under the app root path; without it, nothing is
		// stopped or started.
		String strGpsLog = NaviAppCtx.getAppPath()+"/"+"GPS_EMU.LOG";
		File fileGpsLog = new File(strGpsLog);	
		if (fileGpsLog.exists()) {
			CldLocationManager.getInstance().stopLocation();
			CldGpsEmulator emulator = new CldGpsEmulator();
			emulator.start();
			mIsGpsEmu = true;
			Toast.makeText(context, "开启GPS模拟定位功能!", Toast.LENGTH_SHORT).show();
			HFModesManager.exitMode();
		}else {
			mIsGpsEmu = false;
			Toast.makeText(context, "未找到模拟日志GPS_EMU.LOG文件!", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
	static public boolean OpenGpsLog_blueGps(Context context){
		Calendar calendar= new GregorianCalendar();
		// Calendar.MONTH is zero-based, hence the +1, so month index 2 becomes 03. %04d pads the
		// year to four digits and %02d pads each other field to two, so the names sort by time at
		// one-second resolution.
		String fileName = String.format("GPS_BLUE_LOG_%04d%02d%02d%02d%02d%02d.txt", 
				calendar.get(Calendar.YEAR),
	            calendar.get(Calendar.MONTH) + 1, 
	            calendar.get(Calendar.DATE), 
	            calendar.get(Calendar.HOUR_OF_DAY),
	            calendar.get(Calendar.MINUTE), 
	            calendar.get(Calendar.SECOND));
		// Two calls within the same second produce the same name and therefore reuse one file.
		logfile_xianfeng_path = NaviAppCtx.getAppLogFilePath() + "/" + fileName; // 得到带时间戳的日志文件名
		File logfile_xianfeng_file = new File(logfile_xianfeng_path);	
		// Only creates an empty file; if creation fails the error is printed, and the toast and
		// true result still follow.
		if (!logfile_xianfeng_file.exists()) {
			try {
				logfile_xianfeng_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(context, "开启GPS日志(先锋蓝牙）记录功能!", Toast.LENGTH_SHORT).show();
		return true;
	}
	/**
	 * @Title: openGpsLog 
	 * @Description: 开启GPS日志记录功能
	 * @param context
	 * @return
	 */
	static public boolean openGpsLog(Context context){
		Calendar calendar= new GregorianCalendar();
		
		String fileName = String.format("GPS_LOG_%04d%02d%02d%02d%02d%02d.txt", 
				calendar.get(Calendar.YEAR),
	            calendar.get(Calendar.MONTH) + 1, 
	            calendar.get(Calendar.DATE), 
	            calendar.get(Calendar.HOUR_OF_DAY),
	            calendar.get(Calendar.MINUTE), 
	            calendar.get(Calendar.SECOND));
		
		// The path is handed to CldLocationManager and this method does not create the file. The
		// path is set before the switch is turned on, so logging starts with its target already
		// known.
		String logfile = NaviAppCtx.getAppLogFilePath() + "/" + fileName; // 得到带时间戳的日志文件名
		CldLocationManager locMgr = CldLocationManager.getInstance();
		locMgr.setGpsLogFile(logfile);
		locMgr.setGpsLogSwith(true);
		Toast.makeText(context, "开启GPS日志记录功能!", Toast.LENGTH_SHORT).show();
		return true;
	}
	
	/**
	 * @Title: getNaviUsingMemory 
	 * @Description: 获取导航使用内存
	 * @return
	 */
	static public String getNaviUsingMemory(){
		// Runtime.totalMemory reports the heap the VM currently holds, including its free part, so
		// this figure is larger than the memory actually in use.
		return NaviAppUtil.bytesToString((Runtime.getRuntime()).totalMemory());
	}
	
	static public String getUnusedMemory(Context mContext){
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is the memory available to the whole system, not to this app alone.
		return NaviAppUtil.bytesToString(mi.availMem);
	}
	
	/**
	 * @Title: screenShot 
	 * @Description: 导航截屏
	 * @param context
	 * @return
	 */
	static public boolean screenShot(Context context, HFMapWidget mMapWidget){
		boolean canShotScreen = CldSetting.getBoolean("em_canscreen");
		if (!canShotScreen) { //导航截屏功能为关闭状态
			return false;
		}else { // 导航截屏功能为开启状态
			try {
				HPMapView mapView = NaviAppCtx.getHPSysEnv().getMapView();
                
				// Converts the widget bound's left/top/width/height into edges; for example left 0
				// and width 800 give right 800.
				HPDefine.HPLRect rect = new HPDefine.HPLRect();
				rect.setLeft(mMapWidget.getBound().getLeft());
				rect.setRight(mMapWidget.getBound().getLeft()+mMapWidget.getBound().getWidth());
				rect.setTop(mMapWidget.getBound().getTop());
				rect.setBottom(mMapWidget.getBound().getTop()+mMapWidget.getBound().getHeight());
				Bitmap bmp = mapView.getMapScreenShot(rect);
				// Writes only when external storage is mounted; otherwise the captured bitmap is
				// dropped with no toast, and the method still returns true.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Calendar calendar= new GregorianCalendar();
					String fileName = String.format("screenshot-%04d%02d%02d%02d%02d%02d.png", 
							calendar.get(Calendar.YEAR),
				            calendar.get(Calendar.MONTH) + 1, 
				            calendar.get(Calendar.DATE), 
				            calendar.get(Calendar.HOUR_OF_DAY),
				            calendar.get(Calendar.MINUTE), 
				            calendar.get(Calendar.SECOND));
					// The image is saved in the app log directory and uses the same timestamp
					// pattern as the GPS logs.
					String imgfile = NaviAppCtx.getAppLogFilePath() + "/" + fileName;
					File imgFile = new File(imgfile);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		            // PNG is lossless, so the quality value of 100 does not change the output.
		            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);  
					byte[] buffer = baos.toByteArray();
		            // Mode "rw" creates the file if it is absent and writes from offset 0.
		            RandomAccessFile accessFile = new RandomAccessFile(imgFile, "rw");  
		            accessFile.write(buffer);
		            baos.close();
		            accessFile.close();
					Toast.makeText(context, "截图完成", Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}
	
	/**
	 * @Title: switchMapDayNightMode 
	 * @Description: 切换白天黑夜模式
	 * @param context
	 * @param toDayMode 要切换的模式(true:切换到白天模式 false:切换到黑夜模式)
	 * @return
	 */
	static public boolean switchMapDayNightMode(Context context,boolean toDayMode){
		// Same render-mode values as the activity's check: 1 is day and 2 is night.
		final int CLDMAP_RENDERMODE_DAY = 1;// 日模式
		final int CLDMAP_RENDERMODE_NIGHT = 2;// 夜模式
		
		String strResult = "";
		HPMapAPI.HPMapUserSettings out_pUserSettings = new HPMapAPI.HPMapUserSettings();
		HPMapView mapView = NaviAppCtx.getHPSysEnv().getMapView();
		// The current settings are fetched first, so writing them back changes only the render
		// mode and keeps every other field as it was.
		mapView.getUserSettings(out_pUserSettings);
		if(toDayMode){ //切换到白天模式
			out_pUserSettings.setRenderMode(CLDMAP_RENDERMODE_DAY);
			strResult = "切换到白天模式，切换比例生效!";
		}else{// 切换到黑夜模式
			out_pUserSettings.setRenderMode(CLDMAP_RENDERMODE_NIGHT);
			strResult = "切换到黑夜模式，切换比例生效!";
		}
		mapView.setUserSettings(out_pUserSettings);
		Toast.makeText(context, strResult, Toast.LENGTH_SHORT).show();
		return true;
	}
	
	/**
	 * @Title: isGpsEmu 
	 * @Description: 获取是否启动GPS模拟定位功能
	 * @return
	 */
	static public boolean isGpsEmu(){
		return mIsGpsEmu;
	}
	
	static public void switchShowMemInfo(Context context){
		// The toast describes the state after the flip that follows it.
		if(mIsShowMemInfo){
			Toast.makeText(context, "关闭显示内存使用功能", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "开启显示内存使用功能", Toast.LENGTH_SHORT).show();
		}
		mIsShowMemInfo = !mIsShowMemInfo;
	}
	
	static public boolean isShowMemInfo(){
		return mIsShowMemInfo;
	}
	
	static public void showDuidAndKuid(Context context){
		// Same pattern as switchShowMemInfo: the toast announces the new state, then the flag
		// flips.
		if(mIsShowPhoneInfo){
			Toast.makeText(context, "关闭显示手机信息功能", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "开启显示手机信息功能", Toast.LENGTH_SHORT).show();
		}
		mIsShowPhoneInfo = !mIsShowPhoneInfo;
	}

	public static boolean ismIsShowPhoneInfo() {
		return mIsShowPhoneInfo;
	}
	
}
