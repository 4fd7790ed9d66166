/*
 * Static helpers behind an engineering mode. They start GPS replay from a log file in the app
 * directory, start GPS logging to timestamped files, take map screenshots, switch the map render
 * mode, format memory and traffic figures, and flip display flags. All state lives in static
 * fields, so every caller in the process shares one setting that the toggles change and the
 * is-getters read. The quick GPS path also starts a timer that runs handleOnlineDistrictMapVersion
 * repeatedly. Most actions report their result with a Toast on the given context.
 */
package com.belbetra.cm.misc.emode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldLocationListener;
import com.belbetra.cm.misc.statistics.CldNetFlowUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.device.CldRuntime;
import com.belbetra.file.CldFile;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFlowBean;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldAndGpsEmulator;
import com.belbetra.nv.location.CldGpsEmulator;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * E模式辅助类
 */
public class CldEModeUtil {
	/**
	 * Set by openGpsEmu: true only when the replay log was found and an emulator was started. It
	 * is read through isGpsEmu.
	 */
	private static boolean mIsGpsEmu;
	/**
	 * Settings key for the weather type code. getTypeCode_EmodeWeather returns -1 if it was never
	 * stored.
	 */
	private static final String KEY_EMODE_WEATHER_TYPECODE = "typecode_weather_emode";
	/**
	 * Set to true only by openEmuWeather; nothing in this class sets it back to false.
	 */
	private static boolean mIsWeatherEmu;
	/**
	 * Path of the file created by the last OpenGpsLog_blueGps call, or null until that method
	 * runs.
	 */
	public static String logfile_xianfeng_path;
	public static boolean isToastHyParams;
	private static boolean mIsShowMemInfo;
	private static boolean mIsShowPhoneInfo;
	/**
	 * Picks the replay log: gpsEmu true selects GPS_EMU.LOG and false selects AND_GPS_EMU.LOG.
	 * With isQuick, the file on disk decides instead: AND_GPS_EMU.LOG is used if it exists,
	 * otherwise GPS_EMU.LOG is used and gpsEmu is forced to true. The method returns true even
	 * when the file is missing, so check isGpsEmu for the real outcome.
	 */
	public static boolean openGpsEmu(Context context, boolean isQuick, boolean gpsEmu) {
		String gpsFileName ="AND_GPS_EMU.LOG";
		if(!gpsEmu){
			gpsFileName = "AND_GPS_EMU.LOG";
		}else{
			gpsFileName = "GPS_EMU.LOG";
		}
		if(isQuick){
			if (CldFile.isExist(CldNvBaseEnv.getAppPath() + "/"
					+ "AND_GPS_EMU.LOG")) {
				gpsFileName = "AND_GPS_EMU.LOG";
			} else {
				gpsFileName = "GPS_EMU.LOG";
				gpsEmu = true;
			}
			// Each quick call creates a new named timer that runs handleOnlineDistrictMapVersion
			// on its own thread, first after 1000 ms and then every 5000 ms.
			Timer timers = new Timer("cld-clear-cache"); 
			 timers.schedule(new TimerTask()
	        {
	            @Override
	            public void run()
	            {
	            	handleOnlineDistrictMapVersion();
				}
			}, 1 * 1000, 5 * 1000);
		}
		String gpsPathName = CldNvBaseEnv.getAppPath() + "/"
				+ gpsFileName;
		if (CldFile.isExist(gpsPathName)) {
			// The live locator is stopped before either emulator is started.
			CldLocator.stop();
			CldGpsEmulator gpsEmu1 = new CldGpsEmulator();
			CldGpsEmulator.setLocatorListener(new CldLocationListener());
			CldGpsEmulator.setGpsEmu(true);
			if(isQuick){
				// Only quick mode changes the replay speed, setting it to 200.
				gpsEmu1.setGpsEmuSpeed(200);
			}
			// The emulator is chosen by gpsEmu, not by the file name. In quick mode with
			// AND_GPS_EMU.LOG present and gpsEmu passed as true, the AND log is checked but
			// CldGpsEmulator is the one started.
			if(gpsEmu){
				gpsEmu1.start();
			}else{
				CldAndGpsEmulator.start();
			}
			
			mIsGpsEmu = true;
			Toast.makeText(context, "开启GPS模拟定位功能!", Toast.LENGTH_SHORT).show();
			// Leaves the current HF mode only after a replay has started.
			HFModesManager.exitMode();
		} else {
			mIsGpsEmu = false;
			Toast.makeText(context, "未找到模拟日志" + gpsFileName + "文件!",
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	/**
	 * Only creates an empty file named from the current local time as year, month, day, hour,
	 * minute and second. The month is shifted from Calendar's zero-based value, so 0 becomes 01.
	 * The path is kept in logfile_xianfeng_path. A failed create is only printed, and the method
	 * still returns true.
	 */
	public static boolean OpenGpsLog_blueGps(Context context) {
		
		GregorianCalendar calendar = new GregorianCalendar();
		String fileName = String.format(
				"GPS_BLUE_LOG_%04d%02d%02d%02d%02d%02d.txt",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), 
				calendar.get(Calendar.SECOND));
		logfile_xianfeng_path  = CldNvBaseEnv.getAppLogFilePath() + "/" + fileName;
		File file = new File(logfile_xianfeng_path);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        Toast.makeText(context, "开启GPS日志(先锋蓝牙）记录功能!", Toast.LENGTH_SHORT).show();
		return true;
	}
	/**
	 * Uses the same timestamp naming as OpenGpsLog_blueGps, but hands the path to
	 * CldLocationManager. It sets the log file first and then turns logging on.
	 */
	public static boolean openGpsLog(Context context) {
		
		GregorianCalendar calendar = new GregorianCalendar();
		 String fileName = String.format(
				"GPS_LOG_%04d%02d%02d%02d%02d%02d.txt",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), 
				calendar.get(Calendar.SECOND));
		String gpsLogPath = CldNvBaseEnv.getAppLogFilePath() + "/" + fileName;
		CldLocationManager locationManager = CldLocationManager.getInstance();
		locationManager.setGpsLogFile(gpsLogPath);
		locationManager.setGpsLogSwith(true);
		Toast.makeText(context, "开启GPS日志记录功能!", Toast.LENGTH_SHORT).show();
		return true;
	}

	public static String getNaviUsingMemory() {
		
		// The runtime value is multiplied by 1024 before formatting, so it is treated as
		// kilobytes. For example, 2048 becomes 2097152 bytes.
		long lNaviMem = CldRuntime.getCurrentProcessUsedMemory()*1024L;
		return CldDataFromat.bytesToString(lNaviMem);
	}
	
	public static String getUnusedMemory(Context context) {
		// Uses the same kilobyte-to-byte step as getNaviUsingMemory, here applied to available
		// memory.
		long lTotalMem = CldRuntime.getAvailableMemory()*1024L;
		return CldDataFromat.bytesToString(lTotalMem);
	}
	public static String getNaviUsedFlow() {
		long lTotal = CldRuntime.getTotalFlowBytes(true);
        return CldDataFromat.bytesToString(lTotal);
	}	
	
	public static String getNaviUsedMobileFlow() {
		CldFlowBean mobileFlow=CldNetFlowUtil.getTotalFlowInfo();
		// Mobile traffic is sent plus received bytes from the statistics bean. For example, 1000
		// sent and 500 received formats as 1500 bytes.
		long lTotal = mobileFlow.mobileSend + mobileFlow.mobileRecv;
        return CldDataFromat.bytesToString(lTotal);
	}	
	
	/**
	 * Returns false only when the em_canscreen setting is off. Otherwise it returns true, even
	 * when storage is not mounted or writing fails; in those cases no file is saved and no Toast
	 * is shown.
	 */
	public static boolean screenShot(Context context,HFMapWidget mapWidget) {
		if (!CldSetting.getBoolean("em_canscreen")) {
			return false;
		}
		try {
			HPMapView hpmv = CldNvBaseEnv.getHpSysEnv().getMapView();
			// The capture rectangle comes from the widget bounds, with right = left + width and
			// bottom = top + height. For example, left 0 and width 480 give right 480.
			HPDefine.HPLRect rect = new HPDefine.HPLRect();
			rect.left = mapWidget.getBound().getLeft();
			rect.right = mapWidget.getBound().getLeft()
					+ mapWidget.getBound().getWidth();
			rect.top = mapWidget.getBound().getTop();
			rect.bottom = mapWidget.getBound().getTop()
					+ mapWidget.getBound().getHeight();
			Bitmap bitmap = hpmv.getMapScreenShot(rect);
			String path = "";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				GregorianCalendar calendar = new GregorianCalendar();
				String JPEG_NAME = "screenshot-%04d%02d%02d%02d%02d%02d.png";
				String fileName = String.format(JPEG_NAME,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND));
				path = CldNvBaseEnv.getAppLogFilePath() + "/" + fileName;
				File file = new File(path);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 does not change the output. The whole
				// image is buffered in memory and then written in one call.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b = baos.toByteArray();
				RandomAccessFile rf = new RandomAccessFile(file, "rw");
				rf.write(b);
				baos.close();
				rf.close();
				Toast.makeText(context, "截图完成", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
  
  /**
   * 切换地图白天/夜晚渲染模式
   * @param context
   */
  	public static boolean switchMapDayNightMode(Context context, boolean bDay) {
  		
		// Reads the current settings first, so only eRenderMode changes when they are written
		// back. bDay true sets 1; false sets 2.
		HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
		HPMapView hpMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		hpMapView.getUserSettings(userSettings);
		String strDay = null;

		if (bDay) {
			userSettings.eRenderMode = 1;
			strDay = "切换到白天模式，切换比例生效!";
		} else {
			userSettings.eRenderMode = 2;
			strDay = "切换到黑夜模式，切换比例生效!";
		}
		hpMapView.setUserSettings(userSettings);
		Toast.makeText(context, strDay, Toast.LENGTH_SHORT).show();
		return true;
	}

	public static boolean isGpsEmu() {
		return mIsGpsEmu;
	}
	/**
	 * 切换地图显示内存和流量使用情况
	 * @param context
	 */
	public static void switchShowMemInfo (Context context) {
		if(mIsShowMemInfo){
			Toast.makeText(context, "关闭显示内存流量使用功能", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "开启显示内存流量使用功能", Toast.LENGTH_SHORT).show();
		}
		// The Toast describes the state being entered, because the flag is read before it is
		// flipped.
		mIsShowMemInfo = !mIsShowMemInfo ;
	}
	
	/**
	 * 显示duid和kuid
	 * @param context
	 */
	public static void showDuidAndKuid (Context context) {
		if(mIsShowPhoneInfo){
			Toast.makeText(context, "关闭显示手机信息功能", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "开启显示手机信息功能", Toast.LENGTH_SHORT).show();
		}
		// Same toggle pattern as switchShowMemInfo, applied to the phone-info flag.
		mIsShowPhoneInfo = !mIsShowPhoneInfo ;
	}
	
	public static boolean isShowMemInfo() {
		return mIsShowMemInfo;
	}
	public static boolean ismIsShowPhoneInfo() {
		return mIsShowPhoneInfo;
	}
	public static int getTypeCode_EmodeWeather() {
		return CldSetting.getInt(KEY_EMODE_WEATHER_TYPECODE, -1);
	}
	public static void setTypeCode_EmodeWeather(int typeCode) {
		CldSetting.put(KEY_EMODE_WEATHER_TYPECODE, typeCode);
	}
	public static boolean isEmuWeather() {
		return mIsWeatherEmu;
	}
	public static void openEmuWeather() {
		mIsWeatherEmu = true;
	}

	/**
	 * Run by the quick-mode timer. If data/base2.ndz exists under the app path, it queries version
	 * type 3 for key M440300 and deletes buffered data for the district order of 440300. Otherwise
	 * it calls setOnlineParams with 1 and null.
	 */
	private static void handleOnlineDistrictMapVersion() {
		HPCommonAPI commonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		// 文件是否存在
		if (CldFile.isExist(CldNvBaseEnv.getAppPath() + "/data/base2.ndz")) {
			HPCommonAPI.HPCachedVersion version = new HPCommonAPI.HPCachedVersion();
			version.sKey = "M440300";
			commonAPI.getVersion(3, version);
			// deleteDBufData takes the district order looked up here, not the district number
			// itself.
			int districtOrder = commonAPI.getDistrictOrder(440300);
			commonAPI.deleteDBufData(districtOrder);
			CldLog.w("CLDLOG", "checkOnlineMapVerion deleteDBufData 440300");
		}else{
			commonAPI.setOnlineParams(1, null);
			CldLog.w("checkOnlineMapVerion clear cache!!!");
		}
	}
}
