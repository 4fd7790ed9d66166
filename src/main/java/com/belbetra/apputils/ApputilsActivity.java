/*
 * A test screen that runs the native helper libraries by hand. A static block loads the shared
 * libraries when the class is initialized. onCreate then initializes the base layer with this
 * activity, writes sample log lines at each level and installs the crash handler. It wires four
 * buttons to location tracking, hotspot toggling, AP connection and a chain of native calls whose
 * results show in the edt_info field. A Handler turns the counters in ouRet into a report,
 * displays it and appends it to a file. getMapList flattens the map manager's tree into two
 * index-aligned lists.
 */
package com.belbetra.apputils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.kclan.env.CldDeviceInfo;
import com.belbetra.kclan.env.CldNetworkInfo;
import com.belbetra.kclan.env.ICldKclanCallBack;
import com.belbetra.location.CldLocationManager;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.log.CldCrashHandler;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.norvitia.CldNorvitia;
import com.belbetra.norvitia.CldSzCarPark;
import com.belbetra.utils.CldPackage;
import com.belbetra.wifiap.WifiApOp;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApputilsActivity extends Activity {
	long startClock = 0;
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity.
	 * Only messages with what == 0 are handled, and they read ouRet, so its counters must be
	 * filled before such a message is posted.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				msg.getData();
				// Elapsed time uses integer division, so 2500 ms since startClock shows as 2
				// seconds.
				long endClock = System.currentTimeMillis();
				EditText edt = (EditText) ApputilsActivity.this
						.findViewById(R.id.edt_info);
				String str = "创建成功:" + ouRet.iOS + ",失败:" + ouRet.iOF + "\r\n写成功:"
						+ ouRet.iWS + ",失败:" + ouRet.iWF + "\r\nSEEK成功:" + ouRet.iSS
						+ ",失败:" + ouRet.iSF + "\r\n读成功:" + ouRet.iRS + ",失败:"
						+ ouRet.iRF + "\r\nTELL成功:" + ouRet.iTS + ",失败:"
						+ ouRet.iTF + "\r\n关闭成功:" + ouRet.iCS + ",失败:"
						+ ouRet.iCF + "\r\n\r\n测试设备信息:\r\n" + "device: "
						+ android.os.Build.DEVICE + "\r\n" + "model: "
						+ android.os.Build.MODEL + "\r\n" + "build: "
						+ android.os.Build.VERSION.RELEASE + "\r\n耗时："
						+ (endClock - startClock) / 1000 + "秒";

				edt.setText(str);
				try {

					File file = new File(
							"/sdcard/TestFileOP/test_file_op.txt");
					// If the TestFileOP directory does not exist, createNewFile throws and the
					// catch below swallows it, so the report then only appears on screen.
					if (!file.exists()) {
						file.createNewFile();
					}
					long length = file.length();
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					// Seeking to the old length makes each report append after earlier runs
					// instead of overwriting them.
					raf.seek(length);
					raf.write("\r\n=============================================\r\n"
							.getBytes());
					raf.write(str.getBytes());
					raf.write("\r\n=============================================\r\n"
							.getBytes());
					raf.close();

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Runs after the try/catch, so the test button becomes clickable again whether or
				// not the file write succeeded.
				btnTest.setClickable(true);
			}
		}
	};
	/**
	 * Counter block read by the handler: six success and failure pairs, printed as create, write,
	 * seek, read, tell and close.
	 */
	CldAppUtilJni.FileOpInfo ouRet = new CldAppUtilJni.FileOpInfo();
	/**
	 * Rebuilt by getMapList in step with childs: entry k of childs belongs to entry k of groups.
	 */
	private List<CnvMapInfo> groups = new ArrayList<CnvMapInfo>(); // 父级数据源
	private List<List<CnvMapInfo>> childs = new ArrayList<List<CnvMapInfo>>();// 子级数据源

	private Button btnLocation = null;
	private Button btnDaemon = null;
	private Button btnApNavi = null;
	private Button btnTest = null;

	static {
		// Runs once at class initialization, before any native method in this activity is called.
		// A missing library raises UnsatisfiedLinkError, an Error rather than an Exception, so
		// this catch does not intercept it.
		try {
			System.loadLibrary("expat_2.0.1");
			System.loadLibrary("log4c_1.2.4");
			System.loadLibrary("navione");
			System.loadLibrary("hmi_opengl_android");
			System.loadLibrary("hmi_package_android");
			System.loadLibrary("hmi_frame_android");
			System.loadLibrary("hmi_facade_android");
			System.loadLibrary("cldbase");
			System.loadLibrary("kclan_jni");
			
			System.loadLibrary("navicm_misc_v1.0");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apputils);
		CldBaseParam baseParam =new CldBaseParam();
		baseParam.ctx=this;
		// The base layer is initialized with this activity before the storage and log calls that
		// follow.
		CldBase.init(baseParam);
		CldPhoneStorage.getInstance().getStorageCardPaths();


		CldCrashHandler crashHandler = CldCrashHandler.getInstance();
		CldLog.setLogFileName(null);
		CldLog.f("onCreate", "log test function ff!!");
		CldLog.p("log test function!!");
		CldLog.e("onCreate", "log test function ee!!");
		CldLog.v("onCreate", "log test function vv!!");
		CldLog.w("onCreate", "log test function ww!!");
		CldLog.i("onCreate", "log test function ii!!");
		CldLog.d("onCreate", "log test function dd!!");
		CldLog.f("log test function ff!!");
		
		CldLog.e("log test function ee!!");
		CldLog.v("log test function vv!!");
		CldLog.w("log test function ww!!");
		CldLog.i("log test function ii!!");

		// 注册crashHandler
		crashHandler.init(this, null);
		// From here, uncaught exceptions on any thread without their own handler go to
		// crashHandler, which was initialized with this activity just before.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		crashHandler.start();
		
		btnLocation = (Button) findViewById(R.id.btn_location);
		btnLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CldLocationManager locaManager = CldLocationManager.getInstance();
				// The listener and context are set before startLocation; the GPS log path and its
				// switch are set after it.
				locaManager.setLocationListener(new OnChangeListener());
				locaManager.setContext(getApplicationContext());
				locaManager.startLocation();
				File file = Environment.getExternalStorageDirectory();
				locaManager.setGpsLogFile(file.getAbsolutePath() + "/GPS.txt");
				locaManager.setGpsLogSwith(true);
			}
		});

		btnDaemon = (Button) findViewById(R.id.btn_daemon);
		btnDaemon.setSelected(true);
		btnDaemon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the current hotspot state and requests the opposite, so each tap flips it.
				CldWifiUtil.enableAp(!CldWifiUtil.isApEnable());
			}
		});

		btnApNavi = (Button) findViewById(R.id.btn_ap_navi);
		btnApNavi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connects only when not already connected, so repeated taps do not start another
				// connection.
				if (!WifiApOp.isConnected()) {
					WifiApOp.connect();
				}
			}
		});

		btnTest = (Button) findViewById(R.id.btn_test);
		btnTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date date = new Date();
				// getMonth is zero-based, so adding 1 gives 1 to 12; the week argument is fixed at
				// 1.
				CldAppUtilJni.getMapDisplayMode(date.getYear(), date.getMonth() + 1, 1,
						date.getDay(), date.getHours(), date.getMinutes(),
						date.getSeconds(), 411180000, 81540000);

				EditText edt = (EditText) ApputilsActivity.this
						.findViewById(R.id.edt_info);
				// edt_info is overwritten three times in this handler, so only the distance text
				// stays visible.
				edt.setText(CldAppUtilJni.getProjectInfoEx());
				// get(0) takes the first storage card path and throws if the list is empty.
				String sTmpPath = CldPhoneStorage.getInstance().getStorageCardPaths().get(0) + "/NaviOne.CM/mapmgr.bak";
				
				CldPhoneStorage psInstance = CldPhoneStorage.getInstance();
				
				edt.setText( psInstance.getDesignationPath("NaviOne.CM", "commdata.ndz"));
				String storagePath = psInstance.getStorageCardPaths().get(0);
				CldPackage.getSafeCode();
				// 250: not authorized
				int iret = CldAppUtilJni.init(storagePath, "YOUR_APP_KEY", CldPackage.getSafeCodeMD5());
				if( 250 == iret ){
					Toast.makeText(ApputilsActivity.this, "未授权！", Toast.LENGTH_LONG ).show();
				}
				final int CAR_PARK_LIMIT =   3000;
				// Every one of the 3000 slots holds an object before the array reaches getCarPark,
				// so no element is null; the query box spans 0 to Integer.MAX_VALUE on both axes.
				CldSzCarPark[] carparks = new CldSzCarPark[CAR_PARK_LIMIT];
				for (int i = 0; i < CAR_PARK_LIMIT; i++) {
					carparks[i] = new CldSzCarPark();
				}
				CldNorvitia.getCarPark(0, 
						0, 
						Integer.MAX_VALUE, 
						Integer.MAX_VALUE, 
						carparks);
				// The two points share the second coordinate and differ by 10000 in the first.
				double dis = CldAppUtilJni.getDistance( 410810000,
						81362500,
						410820000,
						81362500);
				edt.setText( "dis: " + dis );
			}

		});
	}
	
	/**
	 * Walks the map tree three levels deep and returns the groups and childs fields themselves,
	 * cleared and refilled on each call. groups gets a blank root, each top-level map and each
	 * second-level map. At the same index, childs gets an empty list for the root and for each
	 * top-level map. For each second-level map it gets a list holding that map followed by its
	 * children. Example: one top-level map with two sub-maps gives groups of size 4 and childs as
	 * [[], [], [sub1, ...], [sub2, ...]].
	 */
	public Object[] getMapList() {
		groups.clear();
		childs.clear();
		// 主数据列表
		groups.add(new CnvMapInfo()); // 列表的根目录添加上

		// 子数据列表
		List<CnvMapInfo> child = new ArrayList<CnvMapInfo>();
		childs.add(child); // 列表的根目录添加上

		// null stands where later calls pass a parent's DistNo, so it selects the top level of the
		// tree.
		int nVCnt = CnvMapMgr.getInstance().getChildMapNum(null);// 获取地图个数
		for (int i = 0; i < nVCnt; i++) {

			CnvMapInfo sMapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getChildMapByIdx(null, i, sMapInfo);
			groups.add(sMapInfo);

			List<CnvMapInfo> child2 = new ArrayList<CnvMapInfo>(); // 数据列表
			childs.add(child2); // 添加上

			int nVCnt2 = CnvMapMgr.getInstance().getChildMapNum(
					sMapInfo.DistNo);
			for (int j = 0; j < nVCnt2; j++) {
				CnvMapInfo sMapSubInfo = new CnvMapInfo();
				CnvMapMgr.getInstance().getChildMapByIdx(sMapInfo.DistNo, j,
						sMapSubInfo);
				System.out.println("----222----" + sMapSubInfo.toString());
				groups.add(sMapSubInfo);
				int nVCnt3 = CnvMapMgr.getInstance().getChildMapNum(
						sMapSubInfo.DistNo);
				List<CnvMapInfo> child21 = new ArrayList<CnvMapInfo>(); // 数据列表
				Map<String, CnvMapInfo> subMap = new HashMap<String, CnvMapInfo>();
				subMap.put("child", sMapSubInfo);
				child21.add(sMapSubInfo);
				for (int m = 0; m < nVCnt3; m++) {
					CnvMapInfo sMapThirdInfo = new CnvMapInfo();
					CnvMapMgr.getInstance().getChildMapByIdx(sMapSubInfo.DistNo,
							m, sMapThirdInfo);
					child21.add(sMapThirdInfo);
				}
				childs.add(child21);
			}
		}

		return new Object[] { groups, childs };

	}

	/**
	 * Fixed callback answers: only the execution path has a value, and every other method returns
	 * null or 0.
	 */
	private static class CldKclanCallBack implements ICldKclanCallBack {

		@Override
		public String getExecutPath() {
			return "/sdcard/NaviOne.CM";
		}

		@Override
		public String getLog4crcDir() {
			return null;
		}

		@Override
		public int getIntVersion() {
			return 0;
		}

		@Override
		public String getExtVersion() {
			return null;
		}

		@Override
		public CldDeviceInfo getDeviceInfo() {
			return null;
		}

		@Override
		public CldNetworkInfo getNetworkInfo() {
			return null;
		}

		@Override
		public int sendSMS(String strNum, String strMsg) {

			return 0;
		}

		@Override
		public String getMapVersion() {
			return null;
		}

		@Override
		public int getChannelNo() {
			return 0;
		}

		@Override
		public String getProjectInfo() {
			return null;
		}
		
	}

	/**
	 * Logs each location change at debug level; the satellite and NMEA callbacks do nothing.
	 */
	private static class OnChangeListener implements
			ICldLocationChangeListener {

		@Override
		public void onLocationChange(int locationtype, double longitude,
				double latitude, int postype, double altitude, float speed,
				long time, float ang) {
			Log.d("onLocationChange", "locType: " + locationtype
					+ ", latitude: " + longitude + ", longtitude: " + latitude);

		}

		@Override
		public void onSatelliteStatusChange(int satellitecount,
				int[] satelliteIDs, float[] satellitelevations,
				float[] satelliteazimuths, float[] satellitesnratios) {

		}

		@Override
		public void onOutputNmeaData(long time, String datatype) {

		}

	}
}
