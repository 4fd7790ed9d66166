/*
 * Builds the engineering-mode screen: a list of diagnostic and test actions for the navigation
 * app, each of which runs a utility call when its row is tapped. onCreate fills the label list,
 * binds it to the ListView, and turns on the engineering-mode flag and logcat output. The click
 * listener picks an action by row position, so the switch cases must stay in step with the order
 * in which prepareTestItem adds labels. After most actions the screen closes itself; a fixed set
 * of positions keeps it open.
 */
package com.belbetra.cm.misc.emode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.edog.util.CldEDogApi;
import com.belbetra.cm.ui.view.CustomEditText;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.tools.CldFileWrite;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CldEModeActivity extends BaseActivity {

	private ListView modeLv;
	private ArrayAdapter<String> adapter;
	/**
	 * Row labels in display order; a label's index here is the position the click switch uses to
	 * pick its action.
	 */
	protected List<String> engineerItemList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_engineering_mode);
		prepareTestItem();
		this.initView();
		// Engineering mode is switched on when the screen is created, and nothing in this class
		// turns it off again.
		CldNvBaseEnv.setEMode(true);
		CldLog.setLogCat(true);
	}

	@Override
	public void onBackPressed() {
		// Cancels any route calculation test started from row 11 before the activity closes.
		CldRouteCalcTest.cancel();
		super.onBackPressed();
	}

	// 准备测试数据
	private void prepareTestItem() {

		engineerItemList.add("GPS模拟[NMEA]");
		engineerItemList.add("安卓GPS模拟");
		engineerItemList.add("记录GPS日志");
		engineerItemList.add("内存流量使用");
		engineerItemList.add("导航截屏");
		engineerItemList.add("白天黑夜切换");
		engineerItemList.add("日志输出到文件");
		engineerItemList.add("显示服务参数");
		engineerItemList.add("查询私有区参数");
		engineerItemList.add("设置天气类型");
		engineerItemList.add("输出服务器域名");
		engineerItemList.add("测试计算路径");
		engineerItemList.add("开启搜索数据开关");
		engineerItemList.add("GPS快速模拟");
		engineerItemList.add("查询标签");
		engineerItemList.add("输出参数配置");
		// Rows from 16 on exist only in test builds, and rows 18 and 19 hold different labels
		// depending on the project type. For project type 2 there are 22 rows (0–21); for any
		// other type there are 20, so 18 is batch search and 19 is the search log.
		if (CldNaviUtil.isTestVerson()) {
			engineerItemList.add("设置字体大小类型");
			engineerItemList.add("地图上显示电子眼");
			if (CldNvBaseEnv.getProjectType() == 2) {
				engineerItemList.add("在算路的过程中提示货运参数");
				engineerItemList.add("userlogin");
			}
			engineerItemList.add("凯立德批量搜索");
			engineerItemList.add("搜索输出日志");
		}

	}

	private void initView() {
		modeLv = (ListView) findViewById(R.id.lv_project_mode);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, engineerItemList);
		modeLv.setAdapter(adapter);
		modeLv.setOnItemClickListener(new OnTestItemClickListener());
	}
	
	private class OnTestItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the tapped row position, which is also the index into engineerItemList.
			switch (arg2) {
			case 0:// 开启
				// Rows 0, 1 and 13 all start GPS emulation with different flag pairs: (false,
				// true), (false, false) and (true, false). A second start is refused with a toast.
				if (CldEModeUtil.isGpsEmu()) {
					Toast.makeText(CldEModeActivity.this
							.getApplicationContext(), "请勿重复开启GPS模拟定位功能!",
							Toast.LENGTH_SHORT).show();
				} else {
					CldEModeUtil.openGpsEmu(HFModesManager.getCurrentMode()
							.getContext(), false, true);
				}
				break;
			case 1:// 开启
				if (CldEModeUtil.isGpsEmu()) {
					Toast.makeText(CldEModeActivity.this
							.getApplicationContext(), "请勿重复开启GPS模拟定位功能!",
							Toast.LENGTH_SHORT).show();
				} else {
					CldEModeUtil.openGpsEmu(HFModesManager.getCurrentMode()
							.getContext(), false, false);
				}
				break;
			case 2:// 记录
				CldEModeUtil
						.openGpsLog(HFModesManager.getCurrentMode().getContext());
				break;
			case 3:// 显示内存使用
				CldEModeUtil.switchShowMemInfo(getApplicationContext());
				break;
			case 4:// 导航截屏
				// The setting is flipped first, so the toast reports the new state: an old value
				// of false means capture has just been turned on.
				boolean canScreen = CldSetting.getBoolean("em_canscreen");
				CldSetting.put("em_canscreen", !canScreen);
				if (canScreen) {
					Toast.makeText(CldEModeActivity.this
							.getApplicationContext(), "导航截屏功能关闭", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CldEModeActivity.this
									.getApplicationContext(),
									"导航截屏功能开启,请在导航界面按'音量下键'来截取屏幕",
									Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:// 白天黑夜切换
				HPMapAPI.HPMapUserSettings settings = new HPMapAPI.HPMapUserSettings();

				CldNvBaseEnv.getHpSysEnv().getMapView().getUserSettings(settings);
				boolean state;
				// Only render mode 1 leads to a call with false; any other mode leads to a call
				// with true.
				if(settings.eRenderMode == 1) {
					state = true;
				}else {
					state = false;
				}
				if (state == true) {
					CldEModeUtil.switchMapDayNightMode(CldEModeActivity.this, false);
				} else {
					CldEModeUtil.switchMapDayNightMode(CldEModeActivity.this, true);
				}
				break;
			case 6:// 日志输出文件
				CldLog.setLogEMode(true);
				CnvMapMgr.getInstance().setLogToFile(1);
				Toast.makeText(CldEModeActivity.this.getApplicationContext(), "日志输出到文件功能开启", Toast.LENGTH_SHORT).show();
				break;
			case 7:// 显示统计DUID KUID
				CldEModeUtil.showDuidAndKuid(getApplicationContext());
				break;
			case 8:// 查询私有区参数
				// Looks up the typed key in stored settings and shows the stored value in a long
				// toast.
				final CustomEditText inputServer = new CustomEditText(CldEModeActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(CldEModeActivity.this);
				builder.setTitle("输入私有区键值").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("Cancel", null);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String serverName = inputServer.getText().toString();
						if (serverName != null) {
							Toast.makeText(CldEModeActivity.this.getApplicationContext(), CldSetting.getString(serverName), Toast.LENGTH_LONG).show();
						}
					}
				});
				builder.show();
				break;
			case 9:
				final CustomEditText inputServer_ = new CustomEditText(CldEModeActivity.this);
				AlertDialog.Builder builder_ = new AlertDialog.Builder(CldEModeActivity.this);
				builder_.setTitle("输入天气类型码").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer_).setNegativeButton("Cancel", null);
				builder_.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String code = inputServer_.getText().toString().trim();
						// Only input made entirely of digits is accepted, for example "12" sets
						// type code 12; blank or signed input is ignored with no message.
						if (!TextUtils.isEmpty(code) && code.matches("^\\d+$")) {
							
							CldEModeUtil.setTypeCode_EmodeWeather(CldNumber.parseInt(code));
							
							Toast.makeText(CldEModeActivity.this.getApplicationContext(), code, Toast.LENGTH_LONG).show();
						}
					}
				});
				builder_.show();
				// Weather emulation is switched on as soon as the dialog is shown, whether or not
				// a code is confirmed.
				if (!CldEModeUtil.isEmuWeather()) {
					CldEModeUtil.openEmuWeather();
				}
				break;
			case 10:
				// Keeps the current log state so that logging can be forced on just long enough to
				// write the server addresses, then put back.
				boolean isOpenLog = CldLog.isLogOpen();
				if (!CldLog.isLogOpen()) {
					CldLog.setLogEMode(true);
				}
				CldKConfigAPI.getInstance().writeSvrAdress();
				Toast.makeText(CldEModeActivity.this.getApplicationContext(), "域名已写入日志文件", Toast.LENGTH_LONG).show();
				CldLog.setLogEMode(isOpenLog);
				break;
			case 11:// 路径计算测试
				CldRouteCalcTest.setContext(CldEModeActivity.this);
				CldRouteCalcTest.testByRouteFile(CldNaviCtx.getAppPath() + "/route.txt");
				break;
			case 12:// 百度搜索开关
				// Flips the server-side search data source flag; the toast reports the new state,
				// worked out from the old value.
				boolean isUseBaiduData = CldKConfigAPI.getInstance().isUseBaiduData();
				CldKConfigAPI.getInstance().setUseBaiduData(!isUseBaiduData);
				
				if (isUseBaiduData) {
					Toast.makeText(CldEModeActivity.this.getApplicationContext(), "关闭服务端搜索数据源", Toast.LENGTH_LONG).show();				
				} else {
					Toast.makeText(CldEModeActivity.this.getApplicationContext(), "打开服务端搜索数据源", Toast.LENGTH_LONG).show();
				}
				break;
			case 13://开启快速模拟定位
				if (CldEModeUtil.isGpsEmu()) {
					Toast.makeText(CldEModeActivity.this.getApplicationContext(), "请勿重复开启GPS模拟定位功能!", Toast.LENGTH_SHORT).show();
				} else {
					CldEModeUtil.openGpsEmu(HFModesManager.getCurrentMode().getContext(),true, false);
				}
				break;
			case 14:
				CldMiPushAPI.logInEmode(CldEModeActivity.this.getApplicationContext());
				break;
			case 15:
				final CustomEditText inputServer_feed = new CustomEditText(CldEModeActivity.this);
				AlertDialog.Builder builder_feed = new AlertDialog.Builder(CldEModeActivity.this);
				builder_feed.setTitle("输入配置码:").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer_feed).setNegativeButton("Cancel", null);
				builder_feed.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String code_feed = inputServer_feed.getText().toString().trim();
						// An empty config, either from blank input or from a key with no stored
						// value, leads to the "does not exist" toast and writes no file.
						String config = "";
						if (!TextUtils.isEmpty(code_feed)) {
							config = CldSetting.getString(code_feed);
						}
						if (!TextUtils.isEmpty(config)) {
							String path = CldNvBaseEnv.getAppLogFilePath() + "/config.txt";
							File file = new File(path);
								// config.txt is deleted and created again when it already exists,
								// so each export starts from an empty file. Creation failures are
								// only printed, and the write is still attempted.
								if (!file.exists()) {
									try {
										file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}else {
									file.delete();
									try {
										file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							CldFileWrite write = new CldFileWrite(path);
							try {
								write.write(config);
							} catch (IOException e) {
								e.printStackTrace();
							}
							Toast.makeText(CldEModeActivity.this.getApplicationContext(), "配置已输入到Log/config.txt!", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(CldEModeActivity.this.getApplicationContext(), "配置不存在!", Toast.LENGTH_LONG).show();
						}
					}
				});
				builder_feed.show();
				break;
			case 16:
				final CustomEditText inputServer_switchMapSymbolSizeType = new CustomEditText(CldEModeActivity.this);
				AlertDialog.Builder builder_switchMapSymbolSizeType = new AlertDialog.Builder(CldEModeActivity.this);
				builder_switchMapSymbolSizeType.setTitle("输入字体大小类型（-2,0,2,4）").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer_switchMapSymbolSizeType).setNegativeButton("Cancel", null);
				builder_switchMapSymbolSizeType.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String typeStr = inputServer_switchMapSymbolSizeType.getText().toString().trim();
						// The parsed value is used only when the text is non-empty; it is cast to
						// byte and stored as the text zoom setting before the map symbols are
						// reloaded and the map is redrawn.
						int type = CldNumber.parseInt(typeStr);
						if (!TextUtils.isEmpty(typeStr)) {
							HPMapAPI.HPMapBeforeInit hpMapBeforeInit = new HPMapAPI.HPMapBeforeInit();
						    HPMapAPI.HPMapSysSettings pSysSettings = new HPMapAPI.HPMapSysSettings();
						    
						    HPMapView hpMapView = CldNvBaseEnv.getHpSysEnv().getMapView();
						    hpMapView.getSysSettings(pSysSettings, hpMapBeforeInit);
						    hpMapBeforeInit.textZoomPoints = (byte) type;
						    
						    hpMapView.setSysSettings(pSysSettings, hpMapBeforeInit);
						    try {
								CldMapApi.switchMapSymbol(1);
							} catch (CldMapApi.MapSymbolChangeException e) {
								e.printStackTrace();
							}
						    CldModeUtils.updateMap();
						}
					}
				});
				builder_switchMapSymbolSizeType.show();
				break;
			case 17:
				//在地图上显示电子眼
				CldEDogApi.getInstance().setShowCameraToMap(true);
				break;
			case 18:
				// For project type 2 this row sets the cargo-parameter prompt flag. For other
				// types row 18 is batch search, which runs and returns early, so the finish check
				// below is skipped.
				if(CldNvBaseEnv.getProjectType() == 2){
					CldEModeUtil.isToastHyParams = true;
				}else {
					cldSearch();
					return;
				}
				break;
			case 19:
				// For project type 2 this row shows a login dialog and returns, which leaves the
				// screen open. For other types row 19 is the search-log toggle.
				if(CldNvBaseEnv.getProjectType() == 2){
					final CustomEditText inputAccount = new CustomEditText(CldEModeActivity.this);
					AlertDialog.Builder builderAccount = new AlertDialog.Builder(CldEModeActivity.this);
					builderAccount.setTitle("loginAccount,password:").setIcon(android.R.drawable.ic_dialog_info).setView(inputAccount).setNegativeButton("Cancel", null);
					builderAccount.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String account = inputAccount.getText().toString().trim();
							String[] accountStr = null;
							if (!TextUtils.isEmpty(account)) {
								// Input is split on commas, and only the first two parts are used:
								// "user,secret" becomes login("user", "secret"). Input with no
								// comma, or blank input, shows the input-error toast.
								accountStr = account.split(",");
							}
							if(accountStr != null && accountStr.length >= 2 ){
								String userName = accountStr[0];
								String pwd = accountStr[1];
								CldKAccountAPI.getInstance().login(userName, pwd);
							}else{
								Toast.makeText(CldEModeActivity.this.getApplicationContext(), "输入有误！", Toast.LENGTH_LONG).show();
							}
						}
					});
					builderAccount.show();
					return;
				}else {
					CldKSearchAPI.mLogToFile = CldKSearchAPI.mLogToFile ? false : true;
					if(CldKSearchAPI.mLogToFile) {
						Toast.makeText(CldEModeActivity.this.getApplicationContext(), "搜索输出日志已开启", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CldEModeActivity.this.getApplicationContext(), "搜索输出日志已关闭", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 20:
				// Rows 20 and 21 are reached only for project type 2 test builds, where batch
				// search and the search log move down two places.
				cldSearch();
				break;
			case 21:
				CldKSearchAPI.mLogToFile = CldKSearchAPI.mLogToFile ? false : true;
				if(CldKSearchAPI.mLogToFile) {
					Toast.makeText(CldEModeActivity.this.getApplicationContext(), "搜索输出日志已开启", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CldEModeActivity.this.getApplicationContext(), "搜索输出日志已关闭", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			// Positions listed here keep the engineering screen open, mostly because they show a
			// dialog or start a test that needs it. Every other position closes the activity after
			// its action runs.
			if (arg2 == 8 || arg2 == 9 || arg2 ==10 || arg2 == 11 || arg2 == 14 || arg2 == 15 || arg2 == 18 || arg2 == 16) {// 不可退出工程模式
			} else {
				CldEModeActivity.this.finish();
			}
		}
	}
	
	/**
	 * Runs the batch search test on search.txt in the app path, with this activity as its context.
	 * It is used by row 18 for non-type-2 projects and by row 20 for type 2.
	 */
	private  void  cldSearch(){
		CldSearchCalcTest.setContext(this);
		CldSearchCalcTest.testByRouteFile(CldNaviCtx.getAppPath() + "/search.txt");
	}
}
