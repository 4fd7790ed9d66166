/*
 * Starts and stops the navigation app's shared services and keeps a few process-wide flags. init
 * prepares the native environment, the online base, the traffic utility and the map manager, and
 * adopts a newer stored map version. initInLooper then registers the phone-state listener and the
 * user callback, runs the data and authorization check, and starts the locator and the hotspot
 * helpers. uninit unregisters and stops these services. initMapLoction centres the map on the
 * first location once and resolves the current city asynchronously. The inner callbacks supply
 * cell, signal, network, version and device data to the native user and environment libraries when
 * those ask for it.
 */
package com.belbetra.navicm.appframe;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.cm.online.api.CldOlsInitListener;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.env.CldDeviceInfo;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldNetworkInfo;
import com.belbetra.kclan.env.CldProtocolCfg;
import com.belbetra.kclan.env.ICldKclanCallBack;
import com.belbetra.kclan.ku.CldKUser;
import com.belbetra.kclan.ku.CldLocationStatus;
import com.belbetra.kclan.ku.IKUCallBack;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.activity.CM_Mode_M481;
import com.belbetra.navicm.activity.CM_Mode_S1;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.notice.CldSimpleTips;
import com.belbetra.navicm.util.CldFile;
import com.belbetra.ols.api.CldOlsBase;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;
import com.belbetra.wifiap.WifiApOp;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

public class NaviAppBL {
    /**
     * Tag for the phone-state listener's log output.
     */
    public final static String TAG = "NaviAppBL";

    /* 地图位置是否已初始化 */
    private static boolean mbMapInitOk = false;
    /**
     * Starts false and changes only through setOnlineChecked; nothing else in this class sets it.
     */
    private static boolean mbOlCheckOk = false;

    /** Set while the map screen is shown. */
    public static boolean isCheckGpsEnabled = false;

    /**
     * The environment callback is installed before initBaseEnv and initProtocol, so it is already
     * in place when those calls run.
     */
    public static void init() {
        Context ctx = NaviAppCtx.getAppContext();
        // The app type is fixed at 1. The version type is 0 for a test build and 1 otherwise.
        int iAppType = 1;
        int iVerType = 1;
        if (NaviAppUtil.isTestVerson()) {
            iVerType = 0;
        }

        String extVer = CldAppUtilJni.getVersion();
        CldKclanEnv kclanEnv = CldKclanEnv.getInstanc();
        // Building the callback registers its two SMS broadcast receivers at once; uninit releases
        // them through unInit.
        kclanCallBack = new CldKclanCallBack(ctx);
        kclanEnv.setCallBack(kclanCallBack);
        kclanEnv.initBaseEnv();
        kclanEnv.initProtocol(new CldProtocolCfg(iAppType, iVerType, extVer));

        CldOlsBase.CldOlsParam param = new CldOlsBase.CldOlsParam();
        // appver joins the first 12 characters of the project info with characters 0 to 2 and 7 to
        // 10 of the map version. For a map version "ABCDEFGHIJK" that adds "ABC" + "HIJK". A
        // project info shorter than 12 characters, or a map version shorter than 11, makes
        // substring throw StringIndexOutOfBoundsException.
        param.appver = CldAppUtilJni.getProjectInfo().substring(0, 12) + NaviAppCtx.getCurrentMapVer().substring(0, 3)
                + NaviAppCtx.getCurrentMapVer().substring(7, 11);
        param.isTestVersion = NaviAppUtil.isTestVerson();
        param.isOEMVersion = false;
        param.isDefInit = false;
        param.mapver = NaviAppCtx.getCurrentMapVer();

        CldOlsBase.getInstance().init(param, new CldOlsInitListener());

        CldKtmcUtil.getInstance().init();

        CnvMapMgr.getInstance().initMapMgr(NaviAppCtx.getAppPath(), null, NaviAppCtx.getCurrentMapVer(), null, 0, 0, null, null);
        //判断地图是否被更新
        String mapver = CldSetting.getString("ONLINE_MAP_VERSION", "un-known");
        // The stored version is adopted only when the comparison is positive. The new-version flag
        // is raised, the map manager is told, and the current version is replaced, so later
        // getCurrentMapVer calls return it.
        if (NaviAppCtx.compareWithCurrentMapver(mapver) > 0) {
            NaviAppCtx.setNewMapVer(true);
            CnvMapMgr.getInstance().setNewMapVersion(mapver, 0, 1);
            NaviAppCtx.setCurrentMapVer(mapver);
        }
    }

    /**
     * The phone-state listener is created here. PhoneStateListener delivers its callbacks on the
     * looper of the thread that creates it.
     */
    public static void initInLooper() {
        Context ctx = NaviAppCtx.getAppContext();
        BluetoothAdapter.getDefaultAdapter();
        registerPhoneStateListener(ctx);
        CldKUser.getInstance().setCallBackInterface(new KUCallBack());
        // A failed check only schedules the process kill, 3 seconds later, so the rest of this
        // method still runs.
        initCheck(ctx);

        // The locator feeds getLocationPosition, which initMapLoction and getLocationKCode read.
        // uninit stops it.
        CldLocator.start(ctx);
        // 热点检测

        WifiApOp.init((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE));

        Hotline_ap.getInstance().init();
        CldNorvitiaApi.initNj_status();
    }

    /**
     * Reverses initInLooper and init: the listener, the map manager, the user centre, the traffic
     * utility, the SMS receivers, the locator and the hotspot.
     */
    public static void uninit() {
        Context ctx = NaviAppCtx.getAppContext();
        unRegisterPhoneStateListener(ctx);
        CnvMapMgr.getInstance().uninitMapMgr();
        // getCurrentMode must return a mode here, or this line throws NullPointerException.
        CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication()).cleanUp();
        CldKtmcUtil.getInstance().unInit();
        
        if (kclanCallBack != null) {
            kclanCallBack.unInit();
        }
        CldLocator.stop();
        
        // The hotspot is switched off only if it is on, so a hotspot that was off stays untouched.
        if (WifiApOp.isEnable()) {
            WifiApOp.enable(false);
        }
        
        // The stored kuid is cleared to an empty string.
        CldSetting.put("kuid", "");
        CM_Mode_M481.UnInit();
    }

    /**
     * 程序初始化时用定位结果初始化地图显示位置
     */
    public static void initMapLoction() {
        // The flag is set before the location is read. If there is no location on the first call,
        // later calls still do nothing, and neither does any call after setStartPos.
        if (!mbMapInitOk) {
            mbMapInitOk = true;
            HPDefine.HPWPoint locPos = CldLocator.getLocationPosition();
            if (locPos != null) {
                HPMapView mapView = NaviAppCtx.getHPSysEnv().getMapView();
                mapView.setCenter(0, locPos);
                //获取当前城市信息
                HMISearchUtils.getDistrictIDByCoord(NaviAppUtil.getLocationPosition(), null, 6, new HMICoreRecall.CLDGetCity() {

					// Receives the district lookup started above. It acts only for a positive
					// district ID whose tag is "6", the same tag passed to getDistrictIDByCoord.
					@Override
					public void playCityRoadevent(int lDistrictID, String tag) {
						if (lDistrictID > 0 && tag.equals(String.valueOf(6))) {
							HPPOISearchAPI.HPPSDistrictInfo renFine = new HPPOISearchAPI.HPPSDistrictInfo();
							HPPOISearchAPI POISearchAPI = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
							// A result of 28 posts message 10134 with the district ID, delayed by
							// 5000 ms. A result of 0 resolves the city in the branch below. Any
							// other result does nothing.
							if (POISearchAPI.getDistrictInfo(lDistrictID, renFine, null) == 28) {
								// 返回28时延时发送提示消息
								if (lDistrictID > 0) {
									HFModesManager.sendMessageDelayed(null,
											10134, lDistrictID, -1, 5000);
								}
							} else {
								if (POISearchAPI.getDistrictInfo(lDistrictID, renFine, null) == 0) {
									// 获取所在城市信息
									Object[] objects = HMIMapSurround.getDistrictInfos(lDistrictID, 2);
									if (objects != null) {
										// The array is read as [Integer id, String name, String
										// short name]. Any other element type makes these casts
										// throw ClassCastException.
										int currentDistrictId = (Integer) objects[0];
										String currentDistrcitName = (String) objects[1];
										String currentDistrcitSName = (String) objects[2];
										if (currentDistrictId > 0 && !TextUtils.isEmpty(currentDistrcitName)) {
											// The shared current city is replaced only while
											// isClickAearCity is false. An empty short name leaves
											// the previous short name in place.
											if (!HMIModeUtils.isClickAearCity) {
												CM_Mode_S1.districtId = currentDistrictId;
												CM_Mode_S1.districtName = currentDistrcitName;
												if (!TextUtils.isEmpty(currentDistrcitSName)) {
													CM_Mode_S1.districtShortName = currentDistrcitSName;
												}
												HMIModeUtils.setCurrentDistrictId(NaviAppCtx.getHPSysEnv(),
														currentDistrictId);
											}
											if (CldModeA1.isSamePosition) {
												HFModeWidget mHFModeWidget = HFModesManager.getCurrentMode();
												if (mHFModeWidget != null) {
													// 若是地图模式,提示进入城市
													if ("A1".equals(mHFModeWidget.getName())) {
														CldSimpleTips.CldOffLineMapTip.getInstance().setCurParentDistrictId(
																currentDistrictId);
														CldSimpleTips.CldOffLineMapTip.getInstance().setCurParentDistrictName(
																currentDistrcitName);
														HFModesManager.sendMessage(null,
																10157, 0,
																null);
													}
													if (!NaviAppCtx.isDistrictFileExist()) {
														HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
														String areaStr = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(
																mSysEnv, lDistrictID, false);
														// 不是同一个城市时提示
														String content = "";
														if (!TextUtils.isEmpty(areaStr)) {
															content = "您已进入" + areaStr;
														}
														// The stored ID is updated before the announcement.
														// Repeated callbacks for the same district therefore
														// announce the change only once.
														if (lDistrictID != HMIMapSurround.currentDistrictId) {
															HMIMapSurround.currentDistrictId = lDistrictID;
															HMIMapSurround.playRoadEventCityChange(false, null, content,
																	currentDistrictId);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

                }, false);
                // 更新地图
                HMIModeUtils.updateMap();
            }
        }
    }

    /** K code of the located position; null while there is no location. */
    public static String getLocationKCode() {
        // Returns null without touching the map environment when the locator has no position.
        HPDefine.HPWPoint locPos = CldLocator.getLocationPosition();
        if (locPos == null) {
            return null;
        }
        return NaviAppCtx.getHPSysEnv().getCommonAPI().worldToKCode(locPos);
    }

    /** Sends the own position to the K friend service; the status comes from KUCallBack. */
    public static void reportLocStatus() {
        CldKUser.getInstance().updateViewFellow();
    }

    /** A start chosen on the map: the map is no longer moved to the first location. */
    public static void setStartPos() {
        // Called before initMapLoction, this makes initMapLoction a no-op, so the map is not moved
        // away from the chosen start.
        mbMapInitOk = true;
    }

    /**
     * The native init always runs first. A missing resdata.ndz, then a missing commdata.ndz, takes
     * priority over the native result. Only 250 and 251 from the native call are treated as
     * errors; every other value passes.
     */
    protected static void initCheck(Context ctx) {
        String errMsg = null;
        String exePath = NaviAppCtx.getAppPath() + "/";
        int ret = CldAppUtilJni.init(NaviAppCtx.getAppPath(), "YOUR_AUTH_KEY", CldPackage.getSafeCodeMD5());
        if (!CldFile.fileExist(exePath + "resdata.ndz")) {
            errMsg = NaviAppUtil.getString(R.string.err_check_resdata);
        } else if (!CldFile.fileExist(exePath + "commdata.ndz")) {
            errMsg = NaviAppUtil.getString(R.string.err_check_commdata);
        }

        if (errMsg == null) {
            if (250 == ret) {
                errMsg = NaviAppUtil.getString(R.string.err_check_auth);
            } else if (251 == ret) {
                errMsg = NaviAppUtil.getString(R.string.err_check_auth_ex);
            }
        }

        if (errMsg != null) {
            // The toast shows first. A background thread waits 3000 ms, then kills the process,
            // and calls System.exit(205) if the process is still running. An interrupt only cuts
            // the wait short.
            Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ex) {
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(205);
                }
            }.start();
        }
    }
    /**
     * Answers the user library's location-status query with cell, signal and network readings
     * taken at the moment of the call.
     */
    private static class KUCallBack implements IKUCallBack {

        public KUCallBack() {
        }

        @Override
        public CldLocationStatus getLocStatus() {
            CldLocationStatus locationStatus = new CldLocationStatus();
            locationStatus.CellId = CldPhoneManager.getCID();
            locationStatus.LocationAreaCode = CldPhoneManager.getLAC();
            // phoneStateListener is assigned only by registerPhoneStateListener. This query
            // therefore needs initInLooper to have run, or it throws NullPointerException.
            locationStatus.GsmSigStrength = phoneStateListener.getPhoneRSSI();
            locationStatus.NetSigStrength = CldPhoneNet.getWifiRssi();
            locationStatus.NetType = CldPhoneNet.getNetworkType();
            return locationStatus;
        }
    }

    private static MyPhoneStateListener phoneStateListener;

    /**
     * Any exception is printed and swallowed. The field may then hold a listener that was never
     * registered.
     */
    private static void registerPhoneStateListener(Context context) {
        try {
            phoneStateListener = new MyPhoneStateListener(context);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                    | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_CELL_LOCATION
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTH | PhoneStateListener.LISTEN_SERVICE_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LISTEN_NONE stops every update. The field keeps its listener, so getLocStatus still returns
     * the last RSSI.
     */
    private static void unRegisterPhoneStateListener(Context context) {
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /** 手机状态监听器 */
    private static class MyPhoneStateListener extends PhoneStateListener {

        /**
         * Null until the first service-state callback. While it is null, the signal handler treats
         * the phone as in service.
         */
        private ServiceState serviceState;
        private int phoneRSSI;

        public MyPhoneStateListener(Context context) {
        }

        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            Log.d(TAG, "onCellLocationChanged, CellLocation : ");
        }

        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            Log.d(TAG, "\n****onSignalStrengthsChanged****");
            int rssi = 0;
            // When the phone is known to be out of service, the stored RSSI becomes 0. Otherwise
            // the provider code picks the reading: 1 the GSM value, 2 CDMA dBm, 3 EVDO dBm, any
            // other code 0. With provider 2 and a CDMA reading of -85, phoneRSSI becomes -85.
            if (serviceState != null && serviceState.getState() != ServiceState.STATE_IN_SERVICE) {
                Log.d(TAG, "手机服务异常");
            } else {
                int tyep = CldPhoneManager.getServiceProvider();
                switch (tyep) {

                case 1:
                    rssi = signalStrength.getGsmSignalStrength();
                    Log.d(TAG, "GSM信号,Gsm SignalStrength : " + signalStrength.getGsmSignalStrength());
                    break;
                case 2:
                    rssi = signalStrength.getCdmaDbm();
                    Log.d(TAG, "中国联通,CDMA Dbm : " + signalStrength.getCdmaDbm() + "Dbm");
                    break;
                case 3:
                    rssi = signalStrength.getEvdoDbm();
                    Log.d(TAG, "中国电信,Evdo Dbm : " + signalStrength.getEvdoDbm() + "Dbm");
                    break;
                }
            }
            setPhoneRSSI(rssi);
            Log.d(TAG, "****onSignalStrengthsChanged****\n");

        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            // The state is stored before the switch, so the next signal update sees it. States not
            // named in the switch are stored without a log line.
            this.serviceState = serviceState;
            switch (serviceState.getState()) {
            case ServiceState.STATE_EMERGENCY_ONLY:
                Log.d(TAG, "onServiceStateChanged STATUS : STATE_EMERGENCY_ONLY");
                break;
            case ServiceState.STATE_IN_SERVICE:
                Log.d(TAG, "onServiceStateChanged STATUS : STATE_IN_SERVICE");
                break;
            case ServiceState.STATE_OUT_OF_SERVICE:
                Log.d(TAG, "onServiceStateChanged STATUS : STATE_OUT_OF_SERVICE");
                break;
            case ServiceState.STATE_POWER_OFF:
                Log.d(TAG, "onServiceStateChanged STATUS : STATE_POWER_OFF");
                break;
            }
        }

        public void setPhoneRSSI(int phoneRSSI) {
            this.phoneRSSI = phoneRSSI;
        }

        public int getPhoneRSSI() {
            return phoneRSSI;
        }
    }

    /**
     * Set in init and read in uninit. The null check there covers an uninit that runs without
     * init.
     */
    private static CldKclanCallBack kclanCallBack;

    static class CldKclanCallBack implements ICldKclanCallBack {

        /**
         * One instance is refilled on every getDeviceInfo call, so every caller gets the same
         * object.
         */
        private CldDeviceInfo deviceInfo;
        Context mContext;
        public static final String SMS_SENT_ACTION = "SMS_SENT_ACTION";
        public static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

        private PendingIntent sentPI;
        private PendingIntent deliverPI;
        private BroadcastReceiver sendReceiver;
        private BroadcastReceiver deliverReceiver;

        public CldKclanCallBack(Context context) {
            mContext = context;

            this.deviceInfo = new CldDeviceInfo();

            init();
        }

        public CldNetworkInfo getNetworkInfo() {
            // Status is 1 when a network is connected and 0 otherwise. The network type and
            // provider code pass through unchanged.
            int Status = 0;

            // 判断网络类型
            int NetType = CldPhoneNet.getNetworkType();

            // 判断UIM卡服务商
            int Provider = CldPhoneManager.getServiceProvider();

            if (CldPhoneNet.isNetConnected()) {
                Status = 1;
            }

            CldNetworkInfo networkInfo = new CldNetworkInfo(Status, NetType, Provider);
            networkInfo.setProxy(CldPhoneNet.getProxy());
            return networkInfo;
        }

        public String getExecutPath() {

            return NaviAppCtx.getAppPath();
        }

        // 获取日志文件放置的路径
        public String getLog4crcDir() {

            // Log files go to the app path, the same directory getExecutPath returns.
            return NaviAppCtx.getAppPath();
        }

        // 不发送短信，始终返回0
        public int sendSMS(String PhoneNumber, String SMSText) {
            return 0;
        }

        // 设备信息
        public CldDeviceInfo getDeviceInfo() {
            // Every field is read again from the phone on each call, so changes such as a new SIM
            // show up on the next query.
            deviceInfo.ScreenWidth = CldPhoneManager.getScreenWidth();
            deviceInfo.ScreenHeight = CldPhoneManager.getScreenHeight();
            deviceInfo.strIMEI = CldPhoneManager.getImei();
            deviceInfo.strWifiMac = CldPhoneNet.getMacAddress();
            deviceInfo.strBlueToothAddr = CldPhoneNet.getBluetoothAddress();
            deviceInfo.strModel = CldPhoneManager.getPhoneModel();
            deviceInfo.strOSVer = CldPhoneManager.getOSVersion();
            deviceInfo.strOSRelease = CldPhoneManager.getOSVersion();
            deviceInfo.strUIMCode = CldPhoneManager.getSimSerialNumber();
            deviceInfo.strPhoneNumber = CldPhoneManager.getPhoneNumber();
            deviceInfo.UIMType = CldPhoneManager.getServiceProvider();
            CldLog.i("ICldKclanCallBack", "getDeviceInfo()" + deviceInfo.toString());
            return deviceInfo;
        }

        public String getMapVersion() {
            return CldAppUtilJni.getMapVersion();
        }

        public int getChannelNo() {
            return CldAppUtilJni.getChannelNo();
        }

        public int getIntVersion() {
            return CldAppUtilJni.getIntVersion();
        }

        public String getExtVersion() {
            return CldAppUtilJni.getVersion();
        }

        public String getProjectInfo() {
            return CldAppUtilJni.getProjectInfo();
        }

        /**
         * Called from the constructor. Each receiver listens for its own action string, and the
         * matching PendingIntent broadcasts that action.
         */
        public void init() {
            // ---sent SMS sent SMS_SENT_ACTION
            Intent sentIntent = new Intent(SMS_SENT_ACTION);
            // create the sentPI pendingIntent
            sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);
            // register the Broadcast Receivers
            sendReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent _intent) {
                    // getResultCode is the code the broadcast's sender set. Only success shows a
                    // toast; no-service is logged, and every other code is ignored.
                    switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(mContext, "短信发送成功", Toast.LENGTH_SHORT).show();
                        Log.d("ICldKclanCallBack", "短信发送成功");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.d("ICldKclanCallBack", "RESULT_ERROR_NO_SERVICE");
                        break;
                    default:
                        break;
                    }
                }
            };
            mContext.registerReceiver(sendReceiver, new IntentFilter(SMS_SENT_ACTION));

            // ---when the SMS has been delivered---
            Intent deliverIntent = new Intent(SMS_DELIVERED_ACTION);
            deliverPI = PendingIntent.getBroadcast(mContext, 0, deliverIntent, 0);
            deliverReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent _intent) {
                    // Success and cancellation are logged; other codes are ignored.
                    switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d("ICldKclanCallBack", "收信人已经成功接收");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d("ICldKclanCallBack", "RESULT_CANCELED");
                        break;
                    default:
                        break;
                    }
                }
            };
            mContext.registerReceiver(deliverReceiver, new IntentFilter(SMS_DELIVERED_ACTION));
        }

        /**
         * The fields are not cleared. A second call would unregister again, and
         * Context.unregisterReceiver rejects that with IllegalArgumentException.
         */
        public void unInit() {
            if (sendReceiver != null) {
                mContext.unregisterReceiver(sendReceiver);
            }
            if (deliverReceiver != null) {
                mContext.unregisterReceiver(deliverReceiver);
            }
        }

    }

    /**
     * True after the first initMapLoction call or after setStartPos, even when no location was
     * available.
     */
    public static boolean isMapInit() {
        return mbMapInitOk;
    }

    /**
     * 返回联网检查是否完成
     */
    public static boolean isOnlineChecked() {
        return mbOlCheckOk;
    }

    /**
     * The only writer of mbOlCheckOk. The flag is never reset here, so a caller must pass false to
     * mark the check as pending again.
     */
    public static void setOnlineChecked(boolean bCheck) {
        mbOlCheckOk = bCheck;
    }

}
