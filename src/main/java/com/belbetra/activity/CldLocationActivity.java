/*
 * Demo screen that initialises the base library, checks location permissions, starts a location
 * client and prints each fix to a text view. onCreate keeps a fixed order: base init and app path
 * before the ini and log calls, client creation before listener registration, and options before
 * start. Four buttons run a background HTTP GET, open a navigation URI, restart location with new
 * options, and stop location while counting rapid taps to switch on logging. onDestroy stops the
 * client.
 */
package com.belbetra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.base.R;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldIniFile;
import com.belbetra.location.CldLocation;
import com.belbetra.location.CldLocationClient;
import com.belbetra.location.CldLocationManager;
import com.belbetra.location.CldLocationOption;
import com.belbetra.location.ICldLocationListener;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldSTConvert;
import com.belbetra.utils.CldTask;
import com.belbetra.view.CldToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CldLocationActivity extends Activity {
	/**
	 * Set only in onCreate and shared by the button handlers and onDestroy.
	 */
	private CldLocationClient locationManager; // 定位对象
	private TextView tv; // 显示定位结果
	/**
	 * clickCount counts button4 taps that each come under 500 ms after the previous one; clickTime
	 * holds the last tap time, with 0 meaning no tap yet.
	 */
	private int clickCount = 0; // 触控时，用作记录点击次数
	private long clickTime = 0L; // 用作记录当前时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		CldLog.setLogCat(true);
		CldLog.p("onCreate----------------------");
		setTitle("LocationDemo");

		String strTra = "处理初始化完成前，下载管理获取地图列表版本号，可能闪退的问题。";
		CldSTConvert.traditionalToSimplified(CldSTConvert
				.simplifiedToTraditional(strTra));
		
		CldPhoneNet.getDNS();
		CldBaseParam param = new CldBaseParam();
		// 初始化
		param.ctx = getApplicationContext();
		// Base init comes before every other library call in this method that follows it.
		CldBase.init(param);
		CldBase.setAppPath("/storage/emulated/0/NaviOne.CM");
		
		
		CldIniFile.getValue("searchlog", 0L);
		
		CldLog.e("devname: "+CldPhoneManager.getDeviceName());
		
		// A missing permission only shows a toast; setup continues either way.
		if (!CldPackage.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			CldToast.makeText(CldLocationActivity.this,
					"ACCESS_FINE_LOCATION auth fail!", 3000).show();
		}
		if (!CldPackage.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			CldToast.makeText(CldLocationActivity.this,
					"ACCESS_COARSE_LOCATION auth fail!", 3000).show();
		}
		if (!CldPackage.checkPermission(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)) {
			CldToast.makeText(CldLocationActivity.this,
					"ACCESS_LOCATION_EXTRA_COMMANDS auth fail!", 3000).show();
		}
		// 初始化
		locationManager = new CldLocationClient(this);
		
		//修改默认的log文件名
		CldLog.setLogFileName(CldLocationManager.getGpsLogFile());
		// The log file name is changed before the listener is registered and the client is
		// started.
		locationManager.registerLocationListener(new CldLocationListener()); // 注册监听

		tv = (TextView) findViewById(R.id.textView1);
		tv.setText("");
		// 设置相关参数
		CldLocationOption option = new CldLocationOption();
		// These initial settings are mode 4, 1000 network and GPS scan spans, and gcj02
		// coordinates; button3 later replaces them with a new option object.
		option.setLocationMode(4);
		option.setNetworkScanSpan(1000);
		option.setGpsScanSpan(1000);
		option.setCoordType("gcj02");
		// 设置相关参数
		locationManager.setLocOption(option);
		locationManager.start(); // 启动
		Button button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The GET runs through CldTask rather than on the click thread, and the response
				// is only logged.
				CldTask.execute(new Runnable() {

					@Override
					public void run() {
						CldLog.e("add");
						final String url = 
								"http://navi1.mapvendor.example/navi2/cgi/vds.ums?&id=3916238&t=24&dist=0&userid=0&duid=893652360&version=4&scode=YOUR_SCODE";
						String ret = CldHttpClient.get(url);
						CldLog.e(ret);
					}
				});
			}
		});
		Button button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens whatever activity handles this URI scheme; if none does, startActivity
				// throws ActivityNotFoundException.
				Uri uri = Uri
						.parse("navihy://www.mapvendor.example/?f=d&saddr=22.536039,114.021344&daddr=22.436039,114.521344&type=wgs84&hl=zh-cn");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		Button button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv.setText("");
				// Stops the client if it is running, then applies a fresh option object with mode
				// 2 and a 5000 network span, leaving other settings unset, and starts again.
				if (locationManager.isStarted()) {
					locationManager.stop();
				}
				// 设置相关参数
				CldLocationOption option = new CldLocationOption();
				option.setLocationMode(2);
				option.setNetworkScanSpan(5000);
				// 设置相关参数
				locationManager.setLocOption(option);
				locationManager.start(); // 启动

			}
		});
		Button button4 = (Button) findViewById(R.id.button4);
		button4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv.setText("");

				long currentTimeMillis = System.currentTimeMillis();
				// Example: taps at 0, 300, 600, 900, 1200 and 1500 ms give counts 0, 1, 2, 3, 4
				// and 5. The sixth tap makes the count 5 > 4 and enables logging, and each later
				// quick tap calls enableLog again. A gap of 500 ms or more resets the count to 0.
				if (0 != clickTime
						&& System.currentTimeMillis() - clickTime < 500) {
					clickCount++;
					if (clickCount > 4) {
						locationManager.enableLog(CldLocationActivity.this);
					}
				} else {
					clickCount = 0;
				}
				clickTime = currentTimeMillis;
				// Every tap, counted or not, also stops location if it is running.
				if (locationManager.isStarted()) {
					locationManager.stop();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check covers the case where onCreate ended before the client was created.
		if (null != locationManager) {
			locationManager.stop();
		}
	}

	/**
	 * 监听函数，有更新位置的时候，格式化成字符串，输出到屏幕中
	 */
	class CldLocationListener implements ICldLocationListener {
		@Override
		public void onReceiveLocation(CldLocation location) {
			if (location == null) {
				return;
			}
			CldLog.d("onReceiveLocation!");
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			float acc = location.getAccuracy();
			long time = location.getTime();
			String addr = location.getAddress();
			String addrcode = location.getAdCode();
			String district = location.getDistrict();
			String city = location.getCity();
			String province = location.getProvince();
			String provider = location.getProvider();

			StringBuffer sb = new StringBuffer();
			sb.append("定位成功：(" + lon + "," + lat + ")");
			sb.append("\n精        度：" + acc);
			sb.append("\n省            ：" + province);
			sb.append("\n市            ：" + city);
			sb.append("\n区            ：" + district);
			sb.append("\n地址        ：" + addr);
			sb.append("\n地址编码：" + addrcode);
			// getTime is treated as epoch milliseconds and formatted in the device's default time
			// zone.
			sb.append("\n时间        ："
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date(time)));
			sb.append("\n提供者: " + provider);
			final StringBuffer buffer = sb;
			tv.setText(buffer.toString());
		}

	}

}
