/*
 * Shows a list of engineering-mode test items and, when one is tapped, runs the action matching
 * its list position, mostly through EngineeringModeUtil. EngineeringModeUtil holds static toggle
 * state and reads the persisted settings that the rest of the app checks. Items are added in
 * prepareTestItem before initView binds the adapter, so each case index in the click handler must
 * match the order of the adds. Every item except the last (the private-area key lookup) finishes
 * the activity right after its action, because that item opens a dialog that needs the activity to
 * stay alive.
 */
package com.belbetra.cm.emode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.ols.api.CldKCallNaviAPI;
import com.belbetra.ols.api.CldKUtilAPI;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EngineeringModeActivity extends BaseActivity {
	/**
	 * Labels in display order; a label's index here is the position the click handler switches on.
	 */
	private List<String> engineerItemList = new ArrayList<String>();
	private ListView modeLv;
	private ArrayAdapter<String> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_engineering_mode);
		// The list is filled before initView creates the adapter over this same list, so all ten
		// items are present when the adapter is bound.
		prepareTestItem();
		initView();
	}
	
	private void prepareTestItem(){
		engineerItemList.add("GPS模拟");
		engineerItemList.add("记录GPS日志");
		engineerItemList.add("内存使用");
		engineerItemList.add("导航截屏");
		engineerItemList.add("白天黑夜切换");
		engineerItemList.add("设置为车机");
		engineerItemList.add("设置为Iphone");
		engineerItemList.add("日志输出到文件");
		engineerItemList.add("显示服务参数");
		engineerItemList.add("查询私有区参数");
	}
	
	private void initView(){
		modeLv = (ListView) findViewById(R.id.lv_project_mode);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, engineerItemList);
		modeLv.setAdapter(adapter);	
		modeLv.setOnItemClickListener(new OnTestItemClickListener());
	}
	
	/**
	 * Dispatches on position, not id: positions 0 to 9 map to the ten labels in order, and any
	 * other position falls to default and only finishes the activity.
	 */
	private class OnTestItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0://GPS模拟
				// The static flag is set only when openGpsEmu finds its log file, so a failed
				// attempt leaves it false and can be retried.
				if (EngineeringModeUtil.isGpsEmu()) {
					Toast.makeText(EngineeringModeActivity.this.getApplicationContext(), "请勿重复开启GPS模拟定位功能!", Toast.LENGTH_SHORT).show();
				}else {
					EngineeringModeUtil.openGpsEmu(HFModesManager.getCurrentMode().getContext());
				}
				break;
			case 1://记录GPS日志
				// Phone GPS logging always starts; the Bluetooth GPS log file is also created, but
				// only when GetioneerBlueGPSStauts returns 1.
				EngineeringModeUtil.openGpsLog(HFModesManager.getCurrentMode().getContext());
				if (CldPioneerBlueGPS.getInstance().GetioneerBlueGPSStauts() == 1) {
					EngineeringModeUtil.OpenGpsLog_blueGps(HFModesManager.getCurrentMode().getContext());
				}
				break;
			case 2://内存使用
				EngineeringModeUtil.switchShowMemInfo(EngineeringModeActivity.this.getApplicationContext());
				break;
			case 3://导航截屏
				// The persisted flag is read later by EngineeringModeUtil.screenShot; it is
				// flipped by writing its negation. The toast reports the new state, so an old
				// value of false means screenshots are now on.
				boolean canShotScreen = CldSetting.getBoolean("em_canscreen");
				CldSetting.put("em_canscreen", !canShotScreen);
				if (canShotScreen) {
					Toast.makeText(EngineeringModeActivity.this.getApplicationContext(), "导航截屏功能关闭", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(EngineeringModeActivity.this.getApplicationContext(), "导航截屏功能开启,请在导航界面按'音量下键'来截取屏幕", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4://白天黑夜切换
				final int CLDMAP_RENDERMODE_DAY = 1;// 日模式
				HPMapAPI.HPMapUserSettings out_pUserSettings = new HPMapAPI.HPMapUserSettings();
				HPMapView mapView = NaviAppCtx.getHPSysEnv().getMapView();
				mapView.getUserSettings(out_pUserSettings);
				int mode;
				mode = out_pUserSettings.getRenderMode();
				// Asks for the opposite of the current mode: day (1) switches to night, and any
				// other value, night (2) included, switches to day.
				if (mode == CLDMAP_RENDERMODE_DAY) {
					EngineeringModeUtil.switchMapDayNightMode(EngineeringModeActivity.this,false);
				}
				else {
					EngineeringModeUtil.switchMapDayNightMode(EngineeringModeActivity.this,true);
				}
				break;
			case 5:
				// Switches to car mode, converts the current position into longitude and latitude,
				// then starts two repeating timers that report that fixed position.
				CldKUtilAPI.getInstance().setCarMode();
				HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
				HPLocAPI pLocApi = sysEnv.getLocAPI();
				HPLocAPI.HPLocCurrentPosition locCurrentPositionp = pLocApi.getCurrentPosition();
				pLocApi.getCurrentPosition(locCurrentPositionp, null);
				final HPDefine.HPLongResult out_lon = new HPDefine.HPLongResult();
				final HPDefine.HPLongResult out_lat = new HPDefine.HPLongResult();
				HPMapView pMapView = sysEnv.getMapView();
				// naviToMap writes integer results into out_lon and out_lat; the lines below scale
				// them by 3600000, so 421200000 becomes 117.0.
				pMapView.naviToMap((int)locCurrentPositionp.getPosition().getX(), (int)locCurrentPositionp.getPosition().getY(), out_lon, out_lat);
				// The cast applies to getData() before the division, so the fraction is kept
				// rather than lost to integer division.
				final double longitude = (double)out_lon.getData()/3600000;
				final double latitude = (double)out_lat.getData()/3600000;
				
				// Both timers capture the position once, so every run sends the same coordinates.
				// This one first fires after 15000 ms and then every 300000 ms (5 minutes). Each
				// Timer runs on its own thread, keeps running after the activity finishes, and
				// each tap of this item starts another pair.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						CldKCallNaviAPI.getInstance().upLocation(null , longitude, latitude);						
					}
				}, 15000, 300000);					
				
				
				// First fires after 30 s, then every 30 s, with the same fixed coordinates and
				// false as the last argument.
				new Timer().schedule(new TimerTask() {
					
					@Override
					public void run() {
						CldKCallNaviAPI.getInstance().recPptMsg(null , longitude, latitude, false);						
					}
				}, 30000, 30*1000);
				Toast.makeText(EngineeringModeActivity.this.getApplicationContext(), "设置成功，重新登录后生效！", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				CldKUtilAPI.getInstance().setIponeMode();
				Toast.makeText(EngineeringModeActivity.this.getApplicationContext(), "设置成功，重新登录后生效！", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// This item only turns file logging on; no item in this list turns it off.
				CldLog.setLogEMode(true);
				Toast.makeText(EngineeringModeActivity.this.getApplicationContext(), "日志输出到文件功能开启", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				// Toggles the phone-info display flag in EngineeringModeUtil and toasts the new
				// state.
				EngineeringModeUtil.showDuidAndKuid(EngineeringModeActivity.this.getApplicationContext());
				break;
			case 9:
				// Reads a key from the user and shows CldSetting.getString for that key as a long
				// toast; Cancel only dismisses the dialog.
				final EditText inputServer = new EditText(EngineeringModeActivity.this);
			    AlertDialog.Builder builder = new AlertDialog.Builder(EngineeringModeActivity.this);
			    builder.
                setTitle("输入私有区键值")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputServer)
                .setNegativeButton("Cancel", null);
			    builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
			    	 
                          public void onClick(DialogInterface dialog, int which) {
                        	String key =  inputServer.getText().toString();
                          	if(key != null)
                        	Toast.makeText(EngineeringModeActivity.this.getApplicationContext(), CldSetting.getString(key), Toast.LENGTH_LONG).show();
                          }
                   });
			    builder.show();
				break;
			default:
				break;
			}
			// Position 9 keeps the activity open because its dialog belongs to this activity;
			// finishing here would dismiss the dialog before any input.
			if (position != 9)
				EngineeringModeActivity.this.finish();
		}//end onItemclick
	}
}
