/*
 * Static helpers for the "more" and user-center screens of a navigation app: login-state routing,
 * prompt dialogs, weather and PM2.5 display, shortcut handling, nearby search and avatar loading.
 * The weather path starts with startLocCityThread or startLocCityThreadMap, which resolve a city
 * id into locCityId. They then call getWeatherInfo and getWeatherPM25Info, which store the results
 * in CldSetting under the MoreWeatherType keys and post a success or failure message through
 * HFModesManager. Screens then read those settings and render them with setWeatherStatusIcon,
 * getWeatherPicId and setWeatherPM25Status. All state is static and shared across callers, so
 * values written by one screen are seen by every other.
 */
package com.belbetra.cm.util.more;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.emode.CldEModeUtil;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.callnavi.mode.CldModeC1;
import com.belbetra.cm.ui.callnavi.mode.CldModeC2;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.ucenter.mode.CldModeM8;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldModeUtils.OnGetLocCityIdListener;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldBindMobileListner;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI.CldLoginStatus;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.ICldGetIRunliListener;
import com.belbetra.ols.module.search.parse.ProtCommon.SortType;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;
import com.belbetra.ols.module.weather.CldKWeatherAPI;
import com.belbetra.ols.module.weather.CldKWeatherAPI.ICldWeatherCapacityDeatailrListener;
import com.belbetra.ols.module.weather.CldKWeatherAPI.ICldWeatherListener;
import com.belbetra.ols.module.weather.parse.ProtWeatherCapacity.ProtWeatherCapacityDeatail;
import com.belbetra.ols.module.weather.parse.ProtWeatherObserve.ProtWeatherDeatail;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.io.File;
import java.util.List;

public class CldMoreUtil {

	public static final String MOREACTIVITYTITLE = "more_activity_title";
	public static boolean is_new_version = false; // 是否显示“最新版本”
	
	public static final String KEY_IS_VOUCHER = "key_is_voucher";
	public static final String VERSION_CODE = "version_code";
	public static final String KEY_WIFIPOP_STATUS = "key_wifipop_status";
	public static final String KEY_IS_SHOW_TUTORIAL = "key_is_show_tutorial"; //是否显示过新手教程
	
    /**
     * Message code posted to the caller's handler by checkAutoLogin after a 60 s delay.
     */
    public static final int HANDLER_CODE_CHECK_AUTOLOGIN = 255;

    /**
     * Set by setBindPhoneDialog before the dialog is built; nothing in this class clears it, so
     * that dialog appears at most once while the class stays loaded.
     */
    private static boolean isDialogDisplay;
	
	public static boolean mIsEnterG1FromM = false;	//进入G1是M页面
	public static boolean mIsShowMoreFragment = false;
	
	/**
	 * City id from the latest successful location-to-city lookup in startLocCityThread or
	 * startLocCityThreadMap; stays 0 until one succeeds.
	 */
	public static int locCityId;


	
	/**
	 * No-op cancel listener shared by the progress shown in searchService_LocNear; cancelling only
	 * closes the progress, and the search result still arrives later.
	 */
	public static CldProgressListener mProgressListener = new CldProgressListener() {

		@Override
		public void onCancel() {
			
		}
	};

	/**
	 * City ids recorded only when a weather or PM2.5 reply carries data, so they track the last
	 * city whose values were written to CldSetting.
	 */
	private static int lastWeatherCityId;
	private static int lastPM25CityId;
	
	public static void setLastWeatherCityId(int lastWeatherCityId) {
		CldMoreUtil.lastWeatherCityId = lastWeatherCityId;
	}
	
	public static int getLastWeatherCityId() {
		return CldMoreUtil.lastWeatherCityId;
	}
	

	public static void setLastPM25CityId(int lastPM25CityId) {
		CldMoreUtil.lastPM25CityId = lastPM25CityId;
	}
	
	public static int getLastPM25CityId() {
		return CldMoreUtil.lastPM25CityId;
	}
	
	/**
	 * 点击用户中心
	 */
	public static void clickUserCenter(final CldKAccountUtil.ICldLoginModeListener listener) {
		CldKAccountUtil acctUtil = CldKAccountUtil.getInstance();
		CldLoginStatus status = acctUtil.getLoginStatus();
		// Each of the three login states has its own branch; any other status falls through and
		// the click does nothing.
		if (status == CldLoginStatus.LOGIN_DONE) {
			CldNvStatistics.onEvent("eMy_Info", "eMy_Click_Personal_Data");
			HFModesManager.createMode(CldNaviCtx.getClass("L1"), 0);
		} else if (status == CldLoginStatus.LOGIN_NONE) {
			acctUtil.turnLoginMode(listener);
		} else if (status == CldLoginStatus.LOGIN_DOING){
			// While a login is in progress, an offline device gets the network toast instead of
			// "logging in", because that login cannot finish.
			if(!CldNaviUtil.isNetConnected()) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
				return;
			}
			CldModeUtils.showToast("正在登录中...");
		}
	}
	
	/**
	 * 偏航检测界面点击用户中心
	 * @param listener
	 * @param strModeName
	 */
	public static void clickUserCenterDetection(final CldKAccountUtil.ICldLoginModeListener listener, String strModeName) {
		CldKAccountUtil acctUtil = CldKAccountUtil.getInstance();
		CldLoginStatus status = acctUtil.getLoginStatus();
		if (status == CldLoginStatus.LOGIN_DONE) {
			HFModesManager.createMode(CldNaviCtx.getClass("L1"), 0);
		} else if (status == CldLoginStatus.LOGIN_NONE) {
			// Same routing as clickUserCenter, but without the statistics event, and the mode name
			// is passed on to the login mode.
			acctUtil.turnLoginMode(listener, strModeName);
		} else if (status == CldLoginStatus.LOGIN_DOING){
			if(!CldNaviUtil.isNetConnected()) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
				return;
			}
			CldModeUtils.showToast("正在登录中...");
		}
	}
	
	/**
	 * 检查是否自动登录
	 * @param handler 自动登录中执行60s逻辑
	 */
	public static void checkAutoLogin(Handler handler, boolean isAutoLoginWait) {
		CldKAccountUtil acctUtil = CldKAccountUtil.getInstance();
		CldLoginStatus status = acctUtil.getLoginStatus();
		// Does nothing once logged in. Otherwise, with isAutoLoginWait true, the caller's handler
		// receives HANDLER_CODE_CHECK_AUTOLOGIN 60 s later. Calling again with isAutoLoginWait
		// false while still not logged in shows the failure toast.
		if (status != CldLoginStatus.LOGIN_DONE) {
			if (isAutoLoginWait) {
				if (status == CldLoginStatus.LOGIN_DOING) {
					CldModeUtils.showToast("正在自动登录，请稍候");
				}
				if (handler != null) {
					handler.sendEmptyMessageDelayed(HANDLER_CODE_CHECK_AUTOLOGIN, 60 * 1000);
				}
			} else {
				CldModeUtils.showToast("自动登录失败");
			}
		}
	}
	
	/**
	 * 点击系统消息
	 */
	public static void clickSystemMsg() {
		HFModesManager.createMode(CldModeM8.class);
	}
	
	/**
	 * 进入一键通电话拨打界面
	 */
	public static void clickAkeyCall() {
		// Server switch 1006 returning 0 blocks the feature with a "coming soon" toast. Any other
		// value opens the call mode, but only when the network is up.
		int status = CldKConfigAPI.getInstance().getSvrSwitch(1006);
		if ( status == 0) {
			//限制用户访问权限
			CldModeUtils.showToast(R.string.common_coming_soon);
			return;
		} else {
			//网络是否正常
        	if (CldNaviUtil.isNetConnected()) {
        		HFModesManager.createMode(CldModeC1.class);
        	} else {
        		CldModeUtils.showToast(R.string.common_network_abnormal);
        	} 
		}
    	
	}
	

	/**
	 * Buy page of the Pioneer Bluetooth GPS (C3): the configured pioneer web URL (config url type
	 * 13) in the web mode; without a configured URL a toast says so.
	 */
	public static void goBuyPioneer() {
		String url = com.belbetra.ols.env.config.CldBllKConfig.getInstance().getWebUrl(13);
		if (TextUtils.isEmpty(url)) {
			CldModeUtils.showToast("暂无购买链接");
			return;
		}
		CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), url, "立即购买");
	}

	/**
	 * i跑入口
	 */
	public static void clickIRun() {
		// The progress must be shown before the request, because the callback cancels it on both
		// the success and the error path.
		CldProgress.showProgress("正在加载...", new CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
		
		CldKBDevelopAPI.getInstance().getIRunUrl("", new ICldGetIRunliListener() {
			
			@Override
			public void onGetIRunUrl(int result, String url) {
				CldProgress.cancelProgress();
				// A result of 0 means the url is usable and opens in the web mode; any other code
				// goes to the shared error-message handler.
				if (result == 0) {
					CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), url, "i跑救援");
				} else {
					CldModeUtils.dealErrorMsg(result);
				}
			}
		});

	}
	
	public static void sendMoreMsg(int cmd) {
		// Broadcasts cmd to the modes with no target and no extra arguments, so any mode that
		// handles that code reacts.
		HFModesManager.sendMessage(null,cmd,0,null);
	}
	


	// 发送目的地信息
	public static void sendWifiApOp2Device() {
		CldLog.p("checkWifiApOp2Device---"+WifiApOp.isConnected());
		// Only acts when a hotspot link is up; otherwise it returns without a dialog.
		if (WifiApOp.isConnected()) {
			CldProgress.cancelProgress();
			CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
					"无线热联", "是否同时发送目的地到建立热联的导航设备", "发送，并开始导航",
					"不发送，开始导航", new PromptDialogListener() {

						@Override
						public void onSure() {
							// 发送
							HPRPPosition posiD = CldRoute.getDestination();
							// The route destination's world point is converted to a K-code string,
							// which is what the hotspot message carries, together with the display
							// name.
							String pNodeD = CldNvBaseEnv.getHpSysEnv() 
									.getCommonAPI().worldToKCode(posiD.getPoint());
							ProtocalData.ApPoiInfo pod = new ProtocalData.ApPoiInfo();
							pod.name = posiD.uiName;
							pod.kcode = pNodeD;
							// selType 1 marks the point as the destination for the receiving
							// device.
							pod.selType = 1;//终点1
							CldHotLink.getInstance().sendConnectedMessage(pod,HFModesManager.getContext());
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	
	/**
	 * 设置“绑定手机号”提示框
	 */
	public static void setBindPhoneDialog() {
		if(isDialogDisplay) {
			return;
		}
		isDialogDisplay = true;
		// Any running progress is closed first so it does not sit over the prompt.
		CldProgress.cancelProgress();
		CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), "您还未绑定手机号", "绑定手机号后:\n1 增强账户安全性\n2 可以使用此手机号码登录\n3 可以作为一键通号码拨打",
				"绑定", "跳过", new PromptDialogListener() {
                    
                    @Override
                    public void onSure() {
                        // Portrait opens the C2 mode class directly; landscape looks up the "C2_H"
                        // class through CldNaviCtx.
                        boolean isPortraitMode = CldModeUtils.isPortraitScreen();
                        if(isPortraitMode) {
                            HFModesManager.createMode(CldModeC2.class);   
                        } else {
                            HFModesManager.createMode(CldNaviCtx.getClass("C2_H"));   
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
	}
	
	/**
	 * 检查是否提示绑定手机号
	 */
	public static void isShowBindMobile() {
		// Only prompts when the account layer says the bind reminder is due; otherwise nothing
		// happens.
		if (CldKAccountUtil.getInstance().isShowBindMobile()) {
			CldProgress.cancelProgress();
			CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
					"您还未绑定手机号", "绑定手机号后:\n1 增强帐户安全性\n2 可以使用此手机号码登录", false,
					"绑定手机", "跳过", new PromptDialogListener() {

						@Override
						public void onSure() {
							CldKAccountUtil.getInstance().turnBindMobileMode(new ICldBindMobileListner() {
								
								@Override
								public void onBindResult(int result) {
									// Whatever the bind result code, the stack returns to mode
									// "M"; backing out of the bind flow pops only one mode.
									HFModesManager.returnToMode("M");
								}
								@Override
								public void onReturnResult() {
									HFModesManager.returnMode();
								}
							});
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}


	
	//用户天气类型
	public static class MoreWeatherType {
		
		//用户天气城市名字
		public static final String KEY_WEATHER_CITY = "weather_cityname";
		//用户天气code
		public static final String KEY_WEATHER_CODE = "weather";
		//用户天气温度
		public static final String KEY_WEATHER_TEMPLETE = "templete";
		
		//用户pm城市名字
		public static final String KEY_PM_CITY = "pm_cityname";
		//用户pm code
		public static final String KEY_PM_PM25 = "pm_pm25";
	}
	
	//PM质量
	private static class PM_Quality{
		
		public static final String QUALITY_BEST = "优";
		
		public static final String QUALITY_GOOD = "良";
		
		public static final String QUALITY_LIGHT = "轻度污染";
		
		public static final String QUALITY_MIDDLE = "中度污染";
		
		public static final String QUALITY_BAD = "重度污染";
		
		public static final String QUALITY_SERIOUS = "严重污染";
		
		public static final String QUALITY_OTHER = "";
		
	}
	
	
	/**
	 * 获取天气显示
	 * @param cityId 地图城市id
	 */
	public static void getWeatherInfo(final int cityId) {
		// The reply is judged only by whether the detail object is null, not by errorCode. On
		// data, the city id, name, weather code and temperature are stored, then message 2185 is
		// posted; otherwise 2186 is posted and earlier stored values stay.
		CldKWeatherAPI.observeWeather(cityId, new ICldWeatherListener() {
			
			@Override
			public void onGetResult(int errorCode, ProtWeatherDeatail weatherDeatail) {
				if (weatherDeatail != null) {
					setLastWeatherCityId(cityId);
					// String concatenation turns a null field into the text "null" rather than
					// skipping the write.
					CldSetting.put(MoreWeatherType.KEY_WEATHER_CITY,""+weatherDeatail.regionname);
					CldSetting.put(MoreWeatherType.KEY_WEATHER_CODE, ""+weatherDeatail.weather_code);
					CldSetting.put(MoreWeatherType.KEY_WEATHER_TEMPLETE, ""+weatherDeatail.temperature);
					CldLog.d("modeA", "city:"+cityId+",cityname:"+weatherDeatail.regionname+",weather:"+weatherDeatail.temperature);
					HFModesManager.sendMessage(null, 2185, null, null);
				} else {
					HFModesManager.sendMessage(null, 2186, null, null);
				}
			}
		});
	}
	
	/**
	 * 获取pm2.5显示
	 * @param cityId 地图城市id
	 */
	public static void getWeatherPM25Info(final int cityId) {
		CldKWeatherAPI.getWeatherCapacity(cityId, new ICldWeatherCapacityDeatailrListener() {
			
			@Override
			public void onGetResult(int errorCode, ProtWeatherCapacityDeatail weatherCapacityDeatail) {
				
				// city and pm25 are used only for the log line; the null check is repeated below
				// for the store-and-notify step.
				String city = weatherCapacityDeatail != null ? weatherCapacityDeatail.regionname : "";
				String pm25 = weatherCapacityDeatail != null ? (weatherCapacityDeatail.pm25+"") : "";
				CldLog.p("WeatherPM25Info--city-"+city+"-pm25-"+pm25);
				if (weatherCapacityDeatail != null) {
					// Stores the PM2.5 values, then posts 2187; without data it posts 2188 and
					// leaves the previous PM values in place.
					setLastPM25CityId(cityId);
					CldSetting.put(MoreWeatherType.KEY_PM_CITY,""+weatherCapacityDeatail.regionname);
					CldSetting.put(MoreWeatherType.KEY_PM_PM25, ""+weatherCapacityDeatail.pm25);
					HFModesManager.sendMessage(null, 2187, null, null);
				} else {
					HFModesManager.sendMessage(null, 2188, null, null);
				}
			}
		});
	}
	
	/**
	 * 控制组件的显示
	 * @param isVisible
	 * @param components
	 */
	public static void setWidgetsVisible(boolean isVisible, HFBaseWidget... components) {
		// A null array, an empty array and null elements are all skipped, so callers can pass
		// widgets that were never bound.
		if (components != null && components.length > 0) {
			for (HFBaseWidget component : components) {
				if (component != null) {
					component.setVisible(isVisible);
				}
			}
		}
	}
	
	
	/**
	 * 通过天气code设置对应的天气图标
	 * @param widget
	 * @param weather_code
	 */
	public static void setWeatherStatusIcon(HFImageWidget widget, String weather_code) {
		if(widget == null) {
			return;
		}
		// A code that is empty or not all digits leaves typeCode at 0, which maps to the sunny
		// icon. The emulated-weather setting, when on, replaces the parsed code entirely.
		int categoryID = -1;
		int typeCode = 0;
		if(!TextUtils.isEmpty(weather_code) && weather_code.matches("^\\d+$")) {
			typeCode = CldNumber.parseInt(weather_code);
		}
		if(CldEModeUtil.isEmuWeather()) {
			typeCode = CldEModeUtil.getTypeCode_EmodeWeather();
			CldLog.p("EmodeWeather--typeCode:" + typeCode);
		}
		// Maps the weather code to an icon id in blocks. Examples: 0 gives 56623; 5 gives
		// 56600+5-1 = 56604; 22 gives 56600+22-14 = 56608; 27 gives 56600+27-12 = 56615; 30 gives
		// 56600+30-9 = 56621.
		if(typeCode == 0) {//晴
			categoryID = 56623;//qing
		}else if(typeCode > 0 && typeCode < 21) {
			categoryID = 56600+typeCode-1;
		} else if(20 < typeCode && typeCode < 26) {
			categoryID = 56600+typeCode-14;
		} else if(25 < typeCode && typeCode < 29) {
			categoryID = 56600+typeCode-12;
		} else if(typeCode > 28) {
			categoryID = 56600+typeCode-9;
		}
		CldLog.p("setWeatherIcon--typeCode:" + typeCode + "--sourceID:" + categoryID);
		// Only a negative typeCode, which can come only from the emulated-weather override, hides
		// the widget; the categoryID is then still -1.
		if(typeCode > -1) {
			CldModeUtils.setWidgetDrawable(widget, categoryID);
			widget.setVisible(true);
		} else {
			widget.setVisible(false);
		}
	}

	/**
	 * 通过天气code获取对应的天气图标资源id
	 * @param weather_code
	 */
	public static int getWeatherStatusIconId(String weather_code) {
	    // Unlike setWeatherStatusIcon, an empty code returns 0 here before the emulated-weather
	    // override is consulted.
	    if (TextUtils.isEmpty(weather_code)) {
			return 0;
		}
		int categoryID = -1;
		int typeCode = 0;
		// Same code-to-id mapping as setWeatherStatusIcon. A non-numeric code such as "abc" keeps
		// typeCode 0 and returns 56623, and a negative emulated code returns -1.
		if(!TextUtils.isEmpty(weather_code) && weather_code.matches("^\\d+$")) {
			typeCode = CldNumber.parseInt(weather_code);
		}
		if(CldEModeUtil.isEmuWeather()) {
			typeCode = CldEModeUtil.getTypeCode_EmodeWeather();
			CldLog.p("EmodeWeather--typeCode:" + typeCode);
		}
		if(typeCode == 0) {//晴
			categoryID = 56623;//qing
		}else if(typeCode > 0 && typeCode < 21) {
			categoryID = 56600+typeCode-1;
		} else if(20 < typeCode && typeCode < 26) {
			categoryID = 56600+typeCode-14;
		} else if(25 < typeCode && typeCode < 29) {
			categoryID = 56600+typeCode-12;
		} else if(typeCode > 28) {
			categoryID = 56600+typeCode-9;
		}
		CldLog.p("setWeatherIcon--typeCode:" + typeCode + "--sourceID:" + categoryID);
		return categoryID;
	}
	
	/**
	 * 通过天气code获取对应的天气图片
	 * @param weather_code
	 */
	public static int getWeatherPicId(String weather_code) {
	    // Turns the icon id into a bundled drawable. Ids outside 56600..56623, including 0 and -1
	    // from getWeatherStatusIconId, match no case and return 0. For example, weather code 33
	    // gives 56600+33-9 = 56624 and so 0.
	    int categoryID = getWeatherStatusIconId(weather_code);
	    int sourcePicId = 0;
	    switch(categoryID) {
	    case 56600://多云
	        sourcePicId = R.drawable.duoyu;
	        break;
	    case 56601://阴天
            sourcePicId = R.drawable.yintian;
            break;
	    case 56602://阵雨
            sourcePicId = R.drawable.zhenyu;
            break;
	    case 56603://雷阵雨
            sourcePicId = R.drawable.leizhenyu;
            break;
	    case 56604://雷阵雨伴有冰雹
            sourcePicId = R.drawable.laizhenyubingbao;
            break;
	    case 56605://雨夹雪
            sourcePicId = R.drawable.yujiaxue;
            break;
	    case 56606://小雨
            sourcePicId = R.drawable.xiaoyu;
            break;
	    case 56607://中雨
            sourcePicId = R.drawable.zhonbgyu;
            break;
	    case 56608://大雨
            sourcePicId = R.drawable.dayu;
            break;
	    case 56609://暴雨
            sourcePicId = R.drawable.baoyu;
            break;
	    case 56610://大暴雨
            sourcePicId = R.drawable.dabaoyu;
            break;
	    case 56611://特大暴雨
            sourcePicId = R.drawable.tedabaoyu;
            break;
	    case 56612://阵雪
            sourcePicId = R.drawable.zhenxue;
            break;
	    case 56613://小雪
            sourcePicId = R.drawable.xiaoxue;
            break;
	    case 56614://中雪
            sourcePicId = R.drawable.zhongxue;
            break;
	    case 56615://大雪
            sourcePicId = R.drawable.daxue;
            break;
	    case 56616://暴雪
            sourcePicId = R.drawable.baoxue;
            break;
	    case 56617://雾
            sourcePicId = R.drawable.wu;
            break;
	    case 56618://冻雨
            sourcePicId = R.drawable.dongyu;
            break;
	    case 56619://沙尘暴
            sourcePicId = R.drawable.shachenbao;
            break;
	    case 56620://浮尘
            sourcePicId = R.drawable.fuchen;
            break;
	    case 56621://扬沙
            sourcePicId = R.drawable.yangsha;
            break;
	    case 56622://强沙尘暴
            sourcePicId = R.drawable.qiangshachenbao;
            break;
	    case 56623://晴
            sourcePicId = R.drawable.qign;
            break;
	    }
	    return sourcePicId;
	}
	
	/**
	 * 根据PM2.5数据设置显示
	 * @param pm25
	 */
	public static void setWeatherPM25Status(int pm25, HFImageWidget iconPM, HFLabelWidget txtPMTitle, HFLabelWidget txtPMValue) {
		// Rank is the 50-wide band of the value, so 120 gives rank 2 and the "light pollution"
		// label, 49 gives rank 0 and 250 gives rank 5. Zero or negative values get rank -1 and an
		// empty label.
		int rank = pm25 > 0 ? (pm25 / 50) : -1;
		String pm_quality = "";
		if(rank == 0) {
			pm_quality = PM_Quality.QUALITY_BEST;
		} else if(rank == 1) {
			pm_quality = PM_Quality.QUALITY_GOOD;
		} else if(rank == 2) {
			pm_quality = PM_Quality.QUALITY_LIGHT;
		} else if(rank == 3) {
			pm_quality = PM_Quality.QUALITY_MIDDLE;
		} else if(rank == 4) {
			pm_quality = PM_Quality.QUALITY_BAD;
		} else if(rank > 4) {
			pm_quality = PM_Quality.QUALITY_SERIOUS;
		}
		CldLog.p("setWeatherPM--pm--" + pm25 + "--pm_quality--" + pm_quality + "--" + "pm_rank--" + rank);
		// The three PM widgets are shown only for a positive value; the texts are still set when
		// the widgets are hidden.
		CldModeUtils.setWidgetVisible(pm25 > 0, iconPM, txtPMTitle, txtPMValue);
		if(txtPMTitle != null && txtPMValue != null) {
			txtPMTitle.setText("PM2.5");
			// Value and label are joined with no separator, e.g. 120 becomes "120轻度污染".
			txtPMValue.setText(pm25 + pm_quality);
		}
	}
	
	/**
	 * 获取用户头像
	 * @return
	 */
	public static Bitmap getUserPhoto() {
		// Index 0 selects which stored photo path the account utility returns. A path whose file
		// is missing yields null, the same as an empty path.
		String photoPath = CldKAccountUtil.getInstance().getUserPhotoPath(0);
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(photoPath)) {
			return null;
		}
		if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
			// The decoded image is cut to 150 by 150 before it is returned.
			bitmap = CldBitmapUtil.cutImg(photoPath, 150, 150);
		}
		return bitmap;
	}
	
	/**
	 * 无线热联已连接时，首次显示提示框
	 */
	public static void checkWifiPopStatus() {
		// Shows mode F93 only on the first call that finds a hotspot link. The flag is saved
		// before the mode is added, so later calls never show it again, even if that display
		// fails.
		if(WifiApOp.isConnected() && !CldSetting.getBoolean(KEY_WIFIPOP_STATUS, false)) {
			CldSetting.put(KEY_WIFIPOP_STATUS, true);
			HFModesManager.addMode(CldNaviCtx.getClass("F93"));
		}
	}
	
	/**
	 * 删除快捷方式方法  
	 * @param context 
	 * @param shortCutName 应用名称
	 */ 
	public static void deleteShortCut(Context context, String shortCutName) {  
		// The uninstall broadcast names the shortcut and carries the launch intent it was created
		// with; both are built here to match the MAIN action and the NaviOneActivity target.
		Intent shortcut = new Intent("android.intent.action.MAIN");
		shortcut.setClassName(context, "com.belbetra.cm.launch.activity.NaviOneActivity");
		Intent shortCutend = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortCutend.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
		shortCutend.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);  
		context.sendBroadcast(shortCutend);  
	}
	
	/** 
	 *  检查快捷方式 
	 * @param context 
	 * @param shortCutName：快捷方式名称
	 */ 
	public static boolean hasShortcut(Context context, String shortCutName) {
		boolean isInstallShortcut = false;
		final ContentResolver cr = context.getContentResolver(); 
		// Picks the launcher settings authority by API level: 8 and above uses the launcher2
		// provider, older levels use the original launcher provider.
		String AUTHORITY = "com.android.launcher.settings";
		if(getSystemVersion() >= 8){//2.2以上版本
			AUTHORITY = "com.android.launcher2.settings";
		}
		final String AUTHORITY_URL = "content://"+AUTHORITY+"/favorites?notify=true";
		Uri CONTENT_URI = Uri.parse(AUTHORITY_URL);
		// Matches launcher favorites by exact title. A null cursor, for example when no such
		// provider exists, counts as not installed.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title","iconResource" }, "title=?", new String[] {shortCutName }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut=true; 
		}
		// The cursor is closed whether or not rows were found, before the result is returned.
		if(c!=null) {
			c.close();
		}
		return isInstallShortcut;
	}
	
	
	/** 
	 * 获取系统版本号 
	 * @return int类型的sdk版本号 
	 */ 
	public static int getSystemVersion() { 
		return android.os.Build.VERSION.SDK_INT; 
	
	}
	
	//搜附近:需传递搜索关键字，如商场
	public static void searchService_LocNear(final String strTitle) {
		// An empty keyword returns before any search is started or progress is shown.
		if (TextUtils.isEmpty(strTitle)) {
			return;
		}
		HPWPoint mapC = CldModeUtils.getLocPosition().getPoint();
		if (mapC == null) {
			return;
		}
		// radius -1 and pageNum 0 request the first page of results sorted in the default order,
		// with the page size taken from the shared search settings.
		CldPoiNearSearchOption pNearSOption = new CldPoiNearSearchOption();
		pNearSOption.location.longitude = mapC.x;
		pNearSOption.location.latitude = mapC.y;
		pNearSOption.sortType = SortType.SORT_BY_DEFAULT;
		pNearSOption.radius = -1;
		pNearSOption.pageNum = 0;	//第一页
		pNearSOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();//每面条数记录
		pNearSOption.keyword = strTitle;//搜索关键字
		pNearSOption.searchFrom = SearchFrom.FROM_CATEGORY;
		
		CldLog.p("searchService_LocNear---keyword-" + strTitle + "x-" + mapC.x + "y-" + mapC.y);
		
		// The listener is registered on the shared search instance before searchNearby runs, so
		// the reply goes to this callback; the progress shown just before searching is cancelled
		// first thing inside it.
		CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {
			
			@Override
			public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
				CldProgress.cancelProgress();
				List<CldPoiInfo> myResults = result == null ? null : result.pois;//系统
				final int len_result = myResults == null ? 0 : myResults.size();//系统
				CldLog.p("searchService_LocNear---errorCode"+errorCode+"result--"+len_result);
				if(errorCode == 0) {//成功
					if (len_result > 0) {
						final Context mContext = HFModesManager.getCurrentContext();
						// The result screen opens only when the current context is an Activity;
						// with any other context the results are dropped silently.
						if (mContext != null && mContext instanceof Activity) {
							final List<CldPoiInfo> poiList = myResults;
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("searchType", 1);//近邻搜索
									// A single hit opens the P1 detail mode with that POI as a
									// Parcelable extra; several hits open the B1 list. Both paths
									// register the mode under the tag "B1".
									if(len_result == 1){
										intent.setClass(mContext, CldModeP1.class);
										intent.putExtra("poiInfo", (Parcelable) poiList.get(0));
									}else{
										intent.setClass(mContext, CldModeB1.class);
									}
									HFModesManager.createMode(intent, 0, "B1");
								}
							});
						}
					} else {
						CldModeUtils.showToast("没有搜索到结果");
					}
				} else {
					// A failed search shows the network toast only when offline; other failures
					// show nothing.
					if(!CldNaviUtil.isNetConnected()) {
						CldModeUtils.showToast(R.string.common_network_abnormal);
					}
				}
			}
		});
		CldProgress.showProgress(R.string.loading, 
				mProgressListener);
		CldPoiNearSearch.getInstance().searchNearby(pNearSOption);
	}
	
	
	/**
	 * 获取当前定位城市
	 */
	public static void startLocCityThread() {
		// Runs once on a CldTask worker and needs both a successful location fix and a position;
		// otherwise it exits without a lookup.
		CldTask.execute(new Runnable() {
			
			@Override
			public void run() {
				if(CldLocator.isLocationSuccess && CldModeUtils.getLocPosition() != null) {
					CldModeUtils.getPointCityId(CldModeUtils.getLocPosition().getPoint(), new OnGetLocCityIdListener() {
						@Override
						public void onGetLocCityId(int errorCode, int cityId) {
							// On a successful city lookup, locCityId is updated, then PM2.5 and
							// weather requests are sent for that city; on failure, locCityId keeps
							// its previous value.
							if(errorCode == 0) {
								locCityId = cityId;
								CldMoreUtil.getWeatherPM25Info(locCityId);//第一次获取天气信息
								CldMoreUtil.getWeatherInfo(locCityId);
							}
							CldLog.p("weather_cityId---"+cityId+"--errorCode:"+errorCode);
						}
					});
				}
			}
		});
	}
	

	public static void startLocCityThreadMap() {
		// The map center is only logged; the weather lookups inside the loop use the location
		// position.
		HPWPoint mapC = CldModeUtils.getCenter(2);
		CldLog.d("modeA", "x:"+mapC.x+",y:"+mapC.y);
		CldTask.execute(new Runnable() {
			
			@Override
			public void run() {
				// After a 500 ms start delay, the loop never exits and keeps its worker for the
				// life of the process; each call to this method starts another such loop.
				CldTask.sleep(500L);
				int time = 0;
				// 每60秒刷新一次定位城市的天气
				while(true) {
					// time starts at 0, so the first lookup runs at once; after that time counts
					// one-second sleeps and is reset at each multiple of 60, giving a lookup about
					// every 60 s.
					if(time%60 == 0) {
						if(CldModeUtils.getLocPosition()!=null) {
							CldModeUtils.getPointCityId(CldModeUtils.getLocPosition().getPoint(), new OnGetLocCityIdListener() {
								@Override
								public void onGetLocCityId(int errorCode, int cityId) {
									if(errorCode == 0) {
										locCityId = cityId;
										// Unlike startLocCityThread, this path refreshes only the
										// weather, not PM2.5.
										CldMoreUtil.getWeatherInfo(locCityId);
									}
									CldLog.p("weather_cityId---"+cityId+"--errorCode:"+errorCode);
								}
							});
						}
						time = 0;
					}
					
					CldTask.sleep(1000L);
					time++;
				}
			}
		});
	}
	
	public static void setUserPic(boolean isDefaultPic, HFImageWidget w_userPhoto) {
		Bitmap bitmap = null;
		
		// Drawable 47630 is cast to BitmapDrawable and cropped to a circle for the default avatar.
		if (isDefaultPic) {
			Drawable dr = HFModesManager.getDrawable(47630);
			if(dr!=null) {
				bitmap = CldBitmapUtil.getCircleBitmap(((BitmapDrawable) dr).getBitmap());
			}
		} else {
			// A logged-in user whose photo is missing or fails to circle falls back to the default
			// through a recursive call with isDefaultPic true, then returns.
			if (CldKAccountUtil.getInstance().isLogined()) {
				bitmap = CldBitmapUtil.getCircleBitmap(getUserPhoto());
				if(bitmap == null) { 
					setUserPic(true, w_userPhoto);
					return;
				}
			} else {
				// Not logged in: the recursive call sets the default picture, and this frame then
				// reaches the final block with a null bitmap, so the widget is not set twice.
				setUserPic(true, w_userPhoto);
			}
		}
		if(w_userPhoto != null && bitmap != null) {
			((ImageView)w_userPhoto.getObject()).setImageBitmap(bitmap);
			w_userPhoto.setVisible(true);
		}
	}
	
	public static void jumpToNewPoint() {
		// Only shows a toast with the feature name; no mode is opened.
		ToastDialog.showToast("新增地点");
	}

	public static void jumpToNewBusiness() {
		ToastDialog.showToast("商家认领");
	}
	
	/**
	 * 用户是否认证
	 * @return
	 */
	public static boolean isattest() {
		boolean maim = false;
		//认证
		if(CldKAccountAPI.getInstance().isLogined()) {
			// True only when an account is logged in and its licence info has status 0; every
			// other status, or a logged-out state, gives false.
			if(CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo().status == 0) {
				maim = true;
			}
		}
		return maim;
	}
	
	public static boolean isShowStarGuide() {
		if(!CldKAccountUtil.getInstance().isLogined()){
			return false;
		} else {
			// The guide is offered only to a logged-in, certified user for whom
			// "statGuideFirstShow" has not been saved as true.
			boolean first = CldSetting.getBoolean("statGuideFirstShow", false);
			
			if(first) {
				return false;
			}
			if(isattest()) {
				return true;
			} else {
				return false;
			}
		} 
	}
	
	/**
	 * 记录红点是否出现过
	 * @param isFirstShow 是否第一次出现
	 * @param moduelName 模块名字
	 */
	public static void setFunctionRedGuide(boolean isFirstShow, String moduelName) {
		// The setting key is "function" followed by the module name, so each module keeps its own
		// flag; isFunctionRedGuide reads that same key.
		CldSetting.put("function"+moduelName, isFirstShow);

	}
	
	/**
	 * 是否第一次出现 
	 * @param moduelName 模块名字
	 * @return
	 */
	public static boolean isFunctionRedGuide(String moduelName) {
		// Returns the stored flag, which is false when nothing has been saved for that module yet.
		if(CldSetting.getBoolean("function"+moduelName, false)){
			return true;
		} else{
			return false;
		}

	}
}
