/*
 * Drives the phone side of updating an in-car unit. It turns scanned QR text into a device entity
 * and asks the online service which app, map and customer-data updates apply. The answers are kept
 * as per-device update records, app beans and project-data beans in the database. Records live in
 * the static pndUpRecordsMap as two-slot lists: slot 1 holds the newest check result, and slot 0
 * holds a record that updatePndUpDLBean has found downloaded. Download results flow back in
 * through updatePndUpRecords. The send methods then check the unit's free space and activation
 * codes, store the outgoing file lists in static fields, hand them to SyncCommand and open the
 * transfer screen I7.
 */
package com.belbetra.cm.misc.wifisync;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.wifisync.CldPndCarDataMgr.CnvMapbean;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndDeviceEnity;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndUpDataBean;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndUpRecordBean;
import com.belbetra.cm.misc.wifisync.util.CldWifiProtocol;
import com.belbetra.cm.misc.wifisync.util.SyncCommand;
import com.belbetra.cm.misc.wifisync.util.SyncDeviceInfo;
import com.belbetra.cm.misc.wifisync.util.SyncFileList;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI.ICldGetFFActiveCodeListener;
import com.belbetra.ols.module.pub.CldKCommonAPI.ICldKCheckKpndUpdateListener;
import com.belbetra.ols.module.pub.bean.CldKpndCheckUpParam;
import com.belbetra.ols.module.pub.bean.CldKpndUpdateInfo;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class CldPndUpgradeUtil {

	/**
	 * Update types stored as a record's upType. updatePndUpDLBean, getPndDLTasks and
	 * getPndHASDLTasks switch on them. getPndDataLastVer also uses them to pick the app, map,
	 * camera or incremental bean, with ALL selecting the incremental one.
	 */
	public static final int PND_UPGRADE_TYPE_APP = 1 ;
	public static final int PND_UPGRADE_TYPE_MAP = 2 ;
	public static final int PND_UPGRADE_TYPE_SPORCAMERA = 3 ;
	public static final int PND_UPGRADE_TYPE_ALL = 4 ;
	public static final String CTAG = "car update";
	/**
	 * Set only by setCacheDevice and returned unchanged by getCacheDevice; no other method here
	 * reads it.
	 */
	private static CldPndDeviceEnity mDeviceBak;//车机信息备份
	/**
	 * 待更新的车机地图信息
	 */
	public static List<SyncFileList.DistrictInfo> mFlMap = new ArrayList<SyncFileList.DistrictInfo>();
	/**
	 * ASN list string from the latest map send, stored together with mFlMap by sendMapData and
	 * sendMapDatas just before SyncCommand.sendMapData is called.
	 */
	public static String mAsnList = null;

	/**
	 * File list of the app package from the latest send, filled by sendAppData from the downloaded
	 * package directory with names ending in chk left out.
	 */
	public static List<SyncFileList.SyncFile> mFlApp = new ArrayList<SyncFileList.SyncFile>();
	/**
	 * 待更新的客户数据
	 */
	public static List<SyncFileList.SyncFile> mFlProjectData = new ArrayList<SyncFileList.SyncFile>();
	/**
	 * 待更新的车机app版本号
	 */
	public static String mAppVer  = null;
	/**
	 * 待更新的客户数据版本号
	 */
	public static String mProjectDataVer  = null;
	/**
	 * Compatible-data string of the app package being sent; sendAppData checks whether it contains
	 * the unit's map version before sending.
	 */
	public static String mCompactVer = null;

	/**
	 * 表示是车机是否连接
	 */
	public static boolean mIsCanConnenct = false;
	public static boolean mIsNeedRefresh = false;
	/**
	 * When true, a failed activation-code lookup in sendMap or sendMaps only shows a toast instead
	 * of opening the purchase prompt.
	 */
	public static boolean mIsPay = false;

	/**
	 * Update records keyed by the device verKey for supPart 0 units, or by devNo,appVer for
	 * supPart 1 or 2 units. Each value is a two-element list: index 1 holds the newest check
	 * result and index 0 holds a record confirmed as downloaded, or null. The map is persisted
	 * through CldPndUpgradeDataMgr, and savePndDataUpInfo reloads it from there after every save.
	 */
	public static HashMap<String, List<CldPndUpRecordBean>> pndUpRecordsMap = null;

	/**
	 * 是否显示添加车机提示的标识
	 */
	private static boolean mIsShowAddDeviceTip = false;
	/**
	 * 屏幕亮度值
	 */
	public static float screenLight = -1;
	/**
	 * Only the devNo of this device is used, because getConnectedDevice looks the entity up again
	 * on every call.
	 */
	private static CldPndDeviceEnity connectDevice = null;

	/**
	 * Returns whatever CldPndUpgradeDataMgr holds for the remembered device number, not the object
	 * given to setConnectedDevice. Returns null until a device has been set.
	 */
	public static CldPndDeviceEnity getConnectedDevice() {
		if(connectDevice != null){
			return CldPndUpgradeDataMgr.getConnectedPndDevice(connectDevice.getDevNo());
		}

		return null;
	}

	public static CldPndDeviceEnity getCacheDevice() {
		return mDeviceBak;
	}
	
	public static void setConnectedDevice(CldPndDeviceEnity device) {
		connectDevice = device;
	}
	
	public static void setCacheDevice(CldPndDeviceEnity device) {
		mDeviceBak = device;
	}
	
	/**
	 * @param qrText
	 *            二维码扫描到的文本信息
	 * @return 车机实体信息
	 */
	public static CldPndDeviceEnity parseDeviceInfo(String qrText) {
		if(TextUtils.isEmpty(qrText)){
			return null;
		}
		CldPndDeviceEnity device = null;
		// The protocol parser decides whether the text describes a device. A null result leaves
		// device null, and nothing is saved.
		SyncDeviceInfo deviceInfo = CldWifiProtocol.parseQrVersion(qrText);
		if(deviceInfo != null){
			device = new CldPndDeviceEnity();
			device.setAppVer(deviceInfo.appVer);
			device.setBtMac(deviceInfo.btMac);
			device.setCamVer(deviceInfo.camVer);
			device.setDevName(deviceInfo.devName);
			device.setDevNo(deviceInfo.devNo);
			device.setFreeSize(deviceInfo.freeSize);
			device.setIcCid(deviceInfo.icCid);
			device.setLicence(deviceInfo.licence);
			device.setMapVer(deviceInfo.mapVer);
			device.setSafeCode(deviceInfo.safeCode);
			device.setStatus(deviceInfo.status);
			device.setSupPart(deviceInfo.supPart);
			device.setUsedSize(deviceInfo.usedSize);
			device.setWifiMac(deviceInfo.wifiMac);
			device.setTypeNum(deviceInfo.fileNums);
			device.setTypeData(deviceInfo.fileNames);
			device.setTime(System.currentTimeMillis());
			// verKey joins the app version with the first seven characters of the map version. For
			// example, app A1-B2 with map M1234567890 gives A1-B2-M123456. It stays unset if
			// either version is empty. It keys supPart 0 records in pndUpRecordsMap and is split
			// again by searchUnPushDataBean.
			if(deviceInfo != null && !TextUtils.isEmpty(deviceInfo.appVer) && !TextUtils.isEmpty(deviceInfo.mapVer)) {
				device.setVerKey(new StringBuilder(deviceInfo.appVer).append("-").append(deviceInfo.mapVer.substring(0,7)).toString());
			}
			// The device is stored first. Base version, update type and project-data fields go
			// into a separate extension bean keyed by devNo, which savePndProjectDataInfo reads
			// back later.
			CldPndUpgradeDataMgr.saveConnectedPndDevice(device);

			CldPndDeviceExtendBean extend = new CldPndDeviceExtendBean();
			extend.setDevNo(deviceInfo.devNo);
			extend.setBaseVersion(deviceInfo.baseVersion);
			extend.setUpdateType(deviceInfo.updateType);
			extend.setSupportProjectData(deviceInfo.supPartProjectData);
			extend.setProjectDataVersion(deviceInfo.projectVersion);
			CldDbUtils.save(extend);
		}
		return device;
	}
	/**
	 * @param deviceBean
	 *            车机信息
	 * @param mListener
	 *            检查更新结果回调
	 * @param mGetasnListener
	 *            获取激活码结果回调
	 */
	public static void checkPndUpInfo(final CldPndDeviceEnity deviceBean,
									  final ICldCheckMapInfoListener mListener ,final ICldGetAsnListener mGetasnListener){
		// Without a device number no request is made and no listener is called.
		if(deviceBean == null || TextUtils.isEmpty(deviceBean.getDevNo()))
			return;
		
		CldKpndCheckUpParam param = new CldKpndCheckUpParam(deviceBean.getDevNo(), deviceBean.getVerKey()) ;
		param.ano = deviceBean.getLicence();
		param.safecode = deviceBean.getSafeCode();
		param.bluetooth = deviceBean.getBtMac();
		param.camerano = deviceBean.getCamVer();
		CldLog.d("zpx", "checkPndUpInfo:" + deviceBean.toString());

			// Units with supPart 1 or 2 use the per-province check. On error code 0 or 1 the
			// update record, app info and project-data info are saved, and activation codes for
			// currdatalist are then requested through getAsnList. A failure for the currently
			// connected unit clears mIsCanConnenct and posts message 2343. The caller's listener
			// always receives the raw result afterwards.
			if(deviceBean.getSupPart() == 1 || deviceBean.getSupPart() == 2){
				CldKCommonAPI.getInstance().checkKpndUpdateByProvince(param, new ICldKCheckKpndUpdateListener() {
                    @Override
                    public void onGetResult(int errorCode, String msg, CldKpndUpdateInfo pndInfo) {
                        if(errorCode == 0 || errorCode == 1){
                            savePndDataUpInfo(deviceBean,pndInfo);//保存更新信息
                            if(deviceBean.getSupPart() == 1
                                    || deviceBean.getSupPart() == 2){
                                savePndAppInfo(deviceBean, pndInfo);//保存更新业务信息
                                savePndProjectDataInfo(deviceBean, pndInfo);//保存客户数据更新信息
                            }
                            getAsnList(deviceBean, pndInfo.currdatalist, mGetasnListener);
                        } else {
                            if(deviceBean != null && getConnectedDevice() != null
                                    && deviceBean.getDevNo().equals(getConnectedDevice().getDevNo())){//只处理当前已连接上的车机
                                mIsCanConnenct = false;
                                HFModesManager.sendMessage(null, 2343, 0, 0);
                            }
                        }
                        if(mListener != null){//回调检查结果
                            mListener.onGetResult(errorCode, msg, pndInfo);
                        }
                    }
                });
				return ;
			}
			
			// Other units use the plain check, which only saves the update record; no app,
			// project-data or activation-code work follows for them.
			CldKCommonAPI.getInstance().checkKpndUpdate(param,
					new ICldKCheckKpndUpdateListener() {
						@Override
						public void onGetResult(int errorCode, String msg,
												CldKpndUpdateInfo pndInfo) {
							if(errorCode == 0 || errorCode == 1){
								savePndDataUpInfo(deviceBean,pndInfo);//保存更新信息
							}
							if(mListener != null){//回调检查结果
								mListener.onGetResult(errorCode, msg, pndInfo);
							}
						}
					});

	}
	/**
	 * Requests activation codes for the app version paired with the last entry of the
	 * comma-separated compatible-data list. For example, appVer A1-B2 with list X,M1,M2 sends
	 * A1-B2-M2. On success the licences are reformatted and saved, the listener is told, and the
	 * connected unit is marked usable (message 2342). On failure the connected unit is marked
	 * unusable with message 2343. A null device or empty list returns without calling the
	 * listener.
	 */
	public static void getAsnList(final CldPndDeviceEnity bean, String newdataAsn, final ICldGetAsnListener listener) {
		if(bean == null ||TextUtils.isEmpty(newdataAsn)){
			return;
		}
		String[] arr = newdataAsn.split(",");
		if(arr == null){
			if(getConnectedDevice() != null && bean.getDevNo().equals(getConnectedDevice().getDevNo())){
				mIsCanConnenct = false;
				HFModesManager.sendMessage(null, 2343, 0, 0);
			}
			return;
		}
		String firstCompactData = bean.getAppVer() + "-" +arr[arr.length - 1];
		final StringBuffer sb = new StringBuffer();
		for (int i = 1; i < arr.length; i ++) {
			sb.append(bean.getAppVer());
			sb.append("-");
			sb.append(arr[i]);
			sb.append(";");
		}
		sb.deleteCharAt(sb.length() - 1);
		CldKCommonAPI.getInstance().getFFActiveCode(firstCompactData, bean.getDevNo(), new ICldGetFFActiveCodeListener() {
			
			@Override
			public void onGetActiveCode(int errorCode, String reason, String lisence) {
				if(errorCode == 1 || errorCode == 0){
					if(!TextUtils.isEmpty(lisence)){
						// Each ';'-separated licence is split on '-', and all pieces are joined by
						// commas behind a leading count. For example, A-B;C-D becomes 2,A,B,C,D
						// once the trailing comma is removed.
						String[] licenceList = lisence.split(";");
						if(licenceList != null){
							StringBuffer licence = new StringBuffer();
							licence.append(licenceList.length);
							licence.append(",");
							for(int i = 0; i < licenceList.length; i++){
								String[] tmpLicenceList = licenceList[i].split("-");
								if(tmpLicenceList != null){
									for(int j = 0; j < tmpLicenceList.length; j++){
										licence.append(tmpLicenceList[j]);
										licence.append(",");
									}
								}
							}
							licence.deleteCharAt(licence.length() - 1);
							CldCarASNBean asnBean = new CldCarASNBean(bean.getDevNo(), licence.toString());
							CldPndAppUpgradeUtil.saveAsn(asnBean);
							CldPndAppUpgradeUtil.addAsnInList(asnBean);
							Log.d("getActicity", lisence);
						}else{
							StringBuffer licence = new StringBuffer();
							licence.append(1);
							licence.append(",");
							String[] tmpLicenceList = lisence.split("-");
							for(int j = 0; j < tmpLicenceList.length; j++){
								licence.append(tmpLicenceList[j]);
								licence.append(",");
							}
							licence.deleteCharAt(licence.length() - 1);
							CldCarASNBean asnBean = new CldCarASNBean(bean.getDevNo(), licence.toString());
							CldPndAppUpgradeUtil.saveAsn(asnBean);
							CldPndAppUpgradeUtil.addAsnInList(asnBean);
							Log.d("getActicity", lisence);
						}
					}
					// The listener runs before the connected-state update below, so inside it
					// mIsCanConnenct still has its earlier value.
					if(listener != null){
						listener.OnGetResult(errorCode, reason, lisence);
					}
					// Only the currently connected unit changes shared state; answers for other
					// devices only feed the listener and the stored ASN.
					if(getConnectedDevice() != null && bean.getDevNo().equals(getConnectedDevice().getDevNo())){
						mIsCanConnenct = true;
						CldPndUpgradeDataMgr.saveConnectedPndDevice(bean);
						CldPndUpgradeDataMgr.updateShowConnectedPndDeviceList(bean);
						HFModesManager.sendMessage(null, 2342, 1, 0);
					}
				}else{
					if(getConnectedDevice() != null && bean.getDevNo().equals(getConnectedDevice().getDevNo())){
						mIsCanConnenct = false;
						HFModesManager.sendMessage(null, 2343, 0, 0);
					}
				}
			}
		});


	}


	/**
	 * 加载所有车机的更新记录
	 */
	public static void loadPndUpRecordsMap() {
		// Replaces the in-memory map object with the one loaded from storage, so any reference
		// taken earlier no longer tracks the current map.
		pndUpRecordsMap = CldPndUpgradeDataMgr.getAllPndUpRecords();
	}
	/**
	 * 一次性将一台车机的客户数据信息保存进数据库
	 * @param changeInfo
	 */
	private synchronized static void savePndProjectDataInfo(CldPndDeviceEnity devicBean, CldKpndUpdateInfo changeInfo) {
		// The project bean is keyed by devNo,appVer and is saved only when the answer carries
		// customer data with a non-empty name.
		if(changeInfo == null)
			return;
		CldPndDeviceExtendBean extendBean = CldPndAppUpgradeUtil.getDeviceExtend(devicBean.getDevNo());
		CldPndProjectDataBean projectDataBean = CldPndAppUpgradeUtil.getProjectDataBean(devicBean.getDevNo() + "," + devicBean.getAppVer());
		projectDataBean.setDeviceId(devicBean.getDevNo() + "," + devicBean.getAppVer());
		projectDataBean.setDeviceVersion(devicBean.getAppVer());
		if (changeInfo.customdata != null && !TextUtils.isEmpty(changeInfo.customdata.name)) {
			String oldProjectVersion = extendBean.getProjectDataVersion();
			String name = changeInfo.customdata.name;
			// The version is the file name without its last four characters; for example, V105.zip
			// gives V105. It is compared as a string with the version in the device extension. No
			// stored version, or a stored 0, always counts as new; otherwise only a lexically
			// greater version does. New data resets status to 0.
			String projectVersion = name.substring(0, name.length() - 4);
			projectDataBean.setName(name);
			projectDataBean.setUrl(changeInfo.customdata.url);
			projectDataBean.setSize(changeInfo.customdata.size);
			if (TextUtils.isEmpty(oldProjectVersion) || oldProjectVersion.equals("0")) {
				projectDataBean.setHasNew(true);
				projectDataBean.setStatus(0);
			} else if (projectVersion.compareTo(oldProjectVersion) > 0) {
				projectDataBean.setHasNew(true);
				projectDataBean.setStatus(0);
			} else {
				projectDataBean.setHasNew(false);
			}
			CldDbUtils.save(projectDataBean);
		}
	}

	/**
	 * 一次性将一台车机的更新信息保存进数据库
	 * @param appInfo
	 */
	
	private synchronized static void savePndAppInfo(CldPndDeviceEnity devicBean, CldKpndUpdateInfo appInfo) {
		if(appInfo == null)
			return;
		// Looked up under devNo,appVer, the same key savePndDataUpInfo uses for supPart 1 and 2
		// records.
		CldPndAppBean bean = CldPndAppUpgradeUtil.getPndAppInfo(devicBean.getDevNo() + "," + devicBean.getAppVer());
		bean.setDeviceId(devicBean.getDevNo() + "," + devicBean.getAppVer());
		if(appInfo.verinfo != null){
			if(!TextUtils.isEmpty(appInfo.verinfo.appDesc))
				bean.setAppDesc(appInfo.verinfo.appDesc);
			bean.setAppTitle(appInfo.verinfo.title);
			bean.setAppurl(appInfo.verinfo.appdata.url);
			// verno has three '-' parts, for example A1-B2-M3. The first two form the offered app
			// version, which counts as an upgrade only if it sorts after the unit's app version as
			// a string. An empty download url clears the flag again below.
			if(!TextUtils.isEmpty(appInfo.verinfo.verno)){//保存APP新版本号
				String verNo = appInfo.verinfo.verno;
				String[] verNoArray = verNo.split("-");
				if(verNoArray != null){
					String appVer = verNoArray[0] + "-" + verNoArray[1];
					String supData = verNoArray[2];
					if(appVer.compareTo(devicBean.getAppVer()) > 0){
						bean.setHasUp(true);
					} else {
						bean.setHasUp(false);
					}
				} else {
					bean.setHasUp(false);
				}
			}else{
				bean.setHasUp(false);
			}
			if(TextUtils.isEmpty(appInfo.verinfo.appdata.url)){
				bean.setHasUp(false);
			}
		}else{
			bean.setHasUp(false);
		}
		// Titles and compatible-data lists are stored even without verinfo. They pass through
		// groupMapTitle and sortData, so later reads see sorted, comma-joined versions.
		bean.setMapTitle(groupMapTitle(appInfo.currdatalist, appInfo.currdatatitle));//保存地图标题
		bean.setOlasnList(appInfo.asnlist);
		bean.setNewCompatibleData(sortData(appInfo.newdatalist));//保存app支持的新版本数据
		bean.setNowCompatibleData(sortData(appInfo.currdatalist));//保存APP支持的当前版本地图
		if(appInfo.verinfo != null){
			// Resource data is recorded only for supPart 1 or 2. The file count is the number of
			// comma-separated entries in filelist, and the total size is parsed as an int when
			// present.
			if((devicBean.getSupPart() == 1 || devicBean.getSupPart() == 2)
					&& appInfo.verinfo.resourcedata != null){//保存资源数据下载信息
				bean.setResdataurl(appInfo.verinfo.resourcedata.url);
				bean.setResdataFilelist(appInfo.verinfo.resourcedata.filelist);
				bean.setResdataFileNums(appInfo.verinfo.resourcedata.filelist.split(",").length);
				if(!TextUtils.isEmpty(appInfo.verinfo.resourcedata.size)){
					bean.setResdateTotalSize(Integer.parseInt(appInfo.verinfo.resourcedata.size));
				}
			}
			bean.setSize(appInfo.verinfo.appdata.size);//保存app文件总大小
			bean.setZipSize(appInfo.verinfo.appdata.zipsize);//保存app文件压缩包大小
			// Saved once here and again at the end, after appVer is taken from the first two verno
			// parts, so the final stored copy carries that version.
			CldPndAppUpgradeUtil.savePndAppInfo(bean);
			String[] verArry = appInfo.verinfo.verno.split("-");
			if(verArry.length == 3){
				bean.setAppVer(verArry[0].concat("-").concat(verArry[1]));
			}
		}
		// The bean is added to the in-memory list and saved whether or not verinfo was present.
		CldPndAppUpgradeUtil.addAppBeanInList(bean);
		CldPndAppUpgradeUtil.savePndAppInfo(bean);
	}
	/**
	 * 一次性将一台车机的更新信息保存进数据库
	 */
	public synchronized static void savePndDataUpInfo(CldPndDeviceEnity devicBean,CldKpndUpdateInfo changeInfo) {
		// Builds one record from the server answer, merges it into pndUpRecordsMap, persists the
		// whole map and reloads it. With a null answer the record stays empty but is still merged
		// into its slot.
		if(devicBean == null)
			return ;
		if(pndUpRecordsMap == null)
			pndUpRecordsMap = new HashMap<String, List<CldPndUpRecordBean>>();
		String key = devicBean.getVerKey();
		String devNo = devicBean.getDevNo();
		CldPndUpRecordBean bean = new CldPndUpRecordBean();
		if(changeInfo != null){//创建地图记录实体信息
			// A server-side device name is trimmed and saved on the device entity straight away.
			if(!TextUtils.isEmpty(changeInfo.devname)){
				devicBean.setOlDevName(changeInfo.devname.trim());
				CldDbUtils.save(devicBean);
			}
			bean.setUpType(changeInfo.updatetype);
			bean.setFree(changeInfo.isfree == 1 ? true : false);
			// supPart 0 units take the single asn; supPart 1 or 2 units take the sorted current
			// compatible data and the asn list.
			if(devicBean.getSupPart() == 0){
				bean.setAsn(changeInfo.asn);
			}else{
				if(devicBean.getSupPart() == 1 || devicBean.getSupPart() == 2){
					bean.setCompatibleData(sortData(changeInfo.currdatalist));
					bean.setAsn(changeInfo.asnlist);
				}
			}
			// ispush is compared as the string 1, while isfrocedata is compared as the int 1.
			bean.setForceApp(changeInfo.ispush.equals("1")? true : false);//初始化app是否是强制推送
			bean.setForceData(changeInfo.isfrocedata == 1 ? true : false);//初始化地图是否是强制推送
			if(changeInfo.verinfo != null){
				bean.setNewAppVer(changeInfo.verinfo.verno);
			}
			// The new record starts as not downloaded. When a record already exists,
			// restoreUnDLRecordDLStatus below marks the parts whose tasks have finished.
			bean.setDownload(false);
			// addPndUpdataBean reads the record still stored under verKey to fill old versions, so
			// it must run before the map entry is replaced below.
			addPndUpdataBean(devicBean, bean,changeInfo);
		}
		//将更新信息归并都添加进列表
		if(devicBean.getSupPart() == 0){
			// For supPart 0 the new record replaces slot 1 while slot 0 keeps its earlier
			// downloaded record until updatePndUpDLBean judges it; a new key starts with slot 0
			// empty.
			if(pndUpRecordsMap.containsKey(key)){//存在已经更新信息
				List<CldPndUpRecordBean> tmpRecords = pndUpRecordsMap.get(key);
				tmpRecords.set(1, bean);
				restoreUnDLRecordDLStatus(bean);
				//更新类型的转换（后一次涵盖前一次）
				updatePndUpDLBean(tmpRecords);
			}else{
				List<CldPndUpRecordBean> tmpRecords = new ArrayList<CldPndUpRecordBean>();
				tmpRecords.add(0, null);
				tmpRecords.add(1, bean);
				//类型转换
				updatePndUpDLBean(tmpRecords);
				pndUpRecordsMap.put(key, tmpRecords);
			}
		} else {
			// supPart 1 or 2 records are keyed by devNo,appVer, and the new record is written into
			// both slots. Slot 0 is kept only if updatePndUpDLBean finds its parts downloaded.
			if(devicBean.getSupPart() == 1 || devicBean.getSupPart() == 2){
				key = devNo + "," + devicBean.getAppVer();
				if(pndUpRecordsMap.containsKey(key)){//存在更新过的业务信息
					List<CldPndUpRecordBean> tmpRecords = pndUpRecordsMap.get(key);
					tmpRecords.set(0, bean);
					tmpRecords.set(1, bean);
					restoreUnDLRecordDLStatus(bean);
					//更新类型的转换（后一次涵盖前一次）
					updatePndUpDLBean(tmpRecords);
				} else {//不存在记录时新建
					List<CldPndUpRecordBean> tmpRecords = new ArrayList<CldPndUpRecordBean>();
					tmpRecords.add(0, bean);
					tmpRecords.add(1, bean);
					updatePndUpDLBean(tmpRecords);
					pndUpRecordsMap.put(key, tmpRecords);
				}
			}
		}
		//地图记录实体信息完成创建
		CldPndUpgradeDataMgr.savePndUpRecord(pndUpRecordsMap);

		loadPndUpRecordsMap();
	}

	/**
	 * Pairs each map entry after the first with its title. For example, maps X,M1,M2 and titles
	 * T1,T2 give M1-T1,M2-T2, with a trailing comma. Returns an empty string when either input is
	 * empty or the map list is not exactly one longer than the title list.
	 */
	public static String groupMapTitle(String currMaps,String currMapTitle){
		if(TextUtils.isEmpty(currMaps) || TextUtils.isEmpty(currMapTitle))
			return "";
		String[] maps = currMaps.split(",");
		String[] mapTitle = currMapTitle.split(",");
		if(maps == null)
			return "";
		if(mapTitle == null && maps.length == 2){
			return maps[1] + "-" + currMapTitle;
		}
		if(maps.length != mapTitle.length + 1)
			return "";
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i< mapTitle.length; i++){
			sb.append(maps[i + 1]).append("-").append(mapTitle[i]).append(",");
		}
		return sb.toString();
	}

	/**
	 * 地图版本号排序
	 * @param mapStr
	 * @return
	 */
	public static String sortData(String mapStr){
		// Sorts the comma-separated entries as strings and rejoins them with commas; for example,
		// M3,M1,M2 becomes M1,M2,M3. Empty or null input comes back unchanged. Because the order
		// is by string, M10 sorts before M9.
		if(TextUtils.isEmpty(mapStr)){
			return mapStr;
		}
		String[] mapArray = mapStr.split(",");
		if(mapArray == null){
			return mapStr;
		}
		Arrays.sort(mapArray);
		String retStr = "";
		for(int i = 0; i < mapArray.length; i++) {
			if(i == mapArray.length - 1) {
				retStr += mapArray[i];
			}else {
				retStr += mapArray[i] + ",";
			}
		}
		return retStr;
	}
	
	/**
	 * Returns true when slot 0 of the connected unit's record names an app or map version
	 * different from what the pushed unit reports. It returns false for a null device, a missing
	 * record or an empty slot 0.
	 */
	public static boolean isPndUnPushCompleted(CldPndDeviceEnity connectDevice, CldPndDeviceEnity pushDevice) {
		if(connectDevice == null || pushDevice == null) {
			return false;
		}
		if(pndUpRecordsMap != null && pndUpRecordsMap.containsKey(connectDevice.getVerKey())) {
			CldPndUpRecordBean record = pndUpRecordsMap.get(connectDevice.getVerKey()).get(0);
			if(record != null) {
				if(!record.getAppBean().getVerNo().equals(pushDevice.getAppVer()) || !record.getMapBean().getVerNo().equals(pushDevice.getMapVer())) {
					trace("---------连接的车机只推送了一部分数据---------");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 删除记录以及相应的下载任务。
	 */
	public synchronized static void deletePndUpRecord(CldPndDeviceEnity pndDevice) {
		// The record and its tasks are kept while another connected unit with a different devNo
		// shares this verKey. Otherwise tasks no other record needs are deleted, then the entry is
		// removed and the map saved.
		if(pndDevice != null && pndUpRecordsMap != null) {
			if(!hasOtherDeviceUseKey(pndDevice) && pndUpRecordsMap.containsKey(pndDevice.getVerKey())) {
				deletePndUpRecordTask(pndUpRecordsMap.get(pndDevice.getVerKey()), pndDevice.getVerKey());
				pndUpRecordsMap.remove(pndDevice.getVerKey());
				CldPndUpgradeDataMgr.savePndUpRecord(pndUpRecordsMap);
			}
		}
	}
	/**
	 * 判断verkey是否被其它正在连接的设备使用
	 * @param pndDevice
	 * @return
	 */
	private static boolean hasOtherDeviceUseKey(CldPndDeviceEnity pndDevice) {
		// Scans all connected units for one with a different devNo but the same verKey.
		if(pndDevice == null)
			return false;
		List<CldPndDeviceEnity> pnds = CldPndUpgradeDataMgr.getAllConnectedPnd();
		if(pnds != null) {
			for(CldPndDeviceEnity tmp : pnds) {
				if(!tmp.getDevNo().equals(pndDevice.getDevNo()) && tmp.getVerKey().equals(pndDevice.getVerKey()))
					return true;
			}
		}
		return false;
	}
	/**
	 * Task numbers equal component version numbers. A task counts as shared when a record under
	 * any other key has an app, map, camera or incremental bean with that verNo. Empty inputs or
	 * no map give false.
	 */
	private static boolean hasOtherRecordUseTask(String taskNo, String devKey) {
		boolean hasOtherRecord = false;
		if(!TextUtils.isEmpty(taskNo) && !TextUtils.isEmpty(devKey) && pndUpRecordsMap != null) {
			for(Entry<String, List<CldPndUpRecordBean>> tmp : pndUpRecordsMap.entrySet()) {
				if(!tmp.getKey().equals(devKey)) {
					for(CldPndUpRecordBean record : tmp.getValue()) {
						if(record != null) {
							if(record.getAppBean() != null && taskNo.equals(record.getAppBean().getVerNo())) {
								hasOtherRecord = true;
							}
							if(record.getMapBean() != null && taskNo.equals(record.getMapBean().getVerNo())) {
								hasOtherRecord = true;
							}
							if(record.getCameraBean() != null && taskNo.equals(record.getCameraBean().getVerNo())) {
								hasOtherRecord = true;
							}
							if(record.getIncreBean() != null && taskNo.equals(record.getIncreBean().getVerNo())) {
								hasOtherRecord = true;
							}
						}
					}
				}
			}
		}
		return hasOtherRecord;
	}
	
	/**
	 * 删除对应的下载任务
	 * @param records
	 */
	private static void deletePndUpRecordTask(List<CldPndUpRecordBean> records, String recordKey) {
		// Each of the four components in both slots is deleted as a download task unless a record
		// under another key still needs the same version.
		if(records == null || TextUtils.isEmpty(recordKey)) {
			return ;
		}
		for(CldPndUpRecordBean record : records) {
			if(record != null) {
				//APP删除
				if(record.getAppBean() != null && !hasOtherRecordUseTask(record.getAppBean().getVerNo(), recordKey)) {
					CldPndDataDLUtil.deletePndDataDLTask(record.getAppBean().getVerNo());
				}
				//离线地图删除
				if(record.getMapBean() != null && !hasOtherRecordUseTask(record.getMapBean().getVerNo(), recordKey)) {
					CldPndDataDLUtil.deletePndDataDLTask(record.getMapBean().getVerNo());
				}
				if(record.getCameraBean() != null && !hasOtherRecordUseTask(record.getCameraBean().getVerNo(), recordKey)) {
					CldPndDataDLUtil.deletePndDataDLTask(record.getCameraBean().getVerNo());
				}
				//增量数据删除
				if(record.getIncreBean() != null && !hasOtherRecordUseTask(record.getIncreBean().getVerNo(), recordKey)) {
					CldPndDataDLUtil.deletePndDataDLTask(record.getIncreBean().getVerNo());
				}
			}
		}
	}
	/**
	 * 增加CldPndUpDataBean
	 * @param changeInfo
	 */
	private static void addPndUpdataBean(CldPndDeviceEnity device, CldPndUpRecordBean pndUpRecord, CldKpndUpdateInfo changeInfo) {
		// Fills the record's app, map, camera and incremental beans from the answer. Camera and
		// incremental beans are built only when a map bean exists, because their versions are
		// derived from the map version. Each oldVer comes from the record currently stored under
		// verKey.
		if(device == null || pndUpRecord == null || changeInfo == null)
			return ;
		String key = device.getVerKey();
		CldPndUpDataBean dataBean = null;
		if(changeInfo.verinfo != null
				&& changeInfo.verinfo.appdata != null){//基础数据APP
			dataBean = new CldPndUpDataBean();
			dataBean.setUrl(changeInfo.verinfo.appdata.url);
			if(!TextUtils.isEmpty(changeInfo.verinfo.appdata.url)){
				// The file name is the last url path segment; for example, a/b/app.zip gives
				// app.zip.
				String[] tmpFileNameArr = changeInfo.verinfo.appdata.url.split("/");
				if(tmpFileNameArr != null && tmpFileNameArr.length > 0){
					String fileName = tmpFileNameArr[tmpFileNameArr.length - 1];
					if(!TextUtils.isEmpty(fileName)){
						dataBean.setFilesName(fileName);
					}
				}
			}
			if(!TextUtils.isEmpty(changeInfo.verinfo.verno)){
				String appVerNo = changeInfo.verinfo.verno;
				String[] verArry = appVerNo.split("-");
				if(verArry != null && verArry.length == 3){//设置app版本号
					dataBean.setVerNo(verArry[0].concat("-").concat(verArry[1]));
				}
			}
			//设置当前APP版本号
			String oldVerNo = getPndDataLastVer(key, PND_UPGRADE_TYPE_APP, false);
			String oldOldVerNo = getPndDataLastVer(key, PND_UPGRADE_TYPE_APP, true);
			// If the offered version equals the stored one, the stored oldVer is carried over;
			// otherwise the stored version becomes oldVer. With stored A2 (old A1), offering A2
			// keeps A1, while offering A3 gives A2.
			if(dataBean.getVerNo().equals(oldVerNo)){
				dataBean.setOldVer(oldOldVerNo);
			}else{
				dataBean.setOldVer(oldVerNo);
			}
			dataBean.setSize(changeInfo.verinfo.appdata.zipsize);
			dataBean.setTitle(changeInfo.verinfo.title);
			dataBean.setDesc(changeInfo.verinfo.versionDesc);
			pndUpRecord.setAppBean(dataBean);
		}
		if(changeInfo.verinfo != null
				&& changeInfo.verinfo.basedata != null){//基本地图
			dataBean = new CldPndUpDataBean();
			dataBean.setUrl(changeInfo.verinfo.basedata.url);
			if(!TextUtils.isEmpty(changeInfo.verinfo.verno)){
				String appVerNo = changeInfo.verinfo.verno;
				String[] verArry = appVerNo.split("-");
				if(verArry != null && verArry.length == 3){//设置当前数据的版本号
					// The map bean takes the third verno part, for example M3 from A1-B2-M3.
					dataBean.setVerNo(verArry[2]);
				}
			}
			//设置当前地图版本号以及历史地图版本号
			String oldVerNo = getPndDataLastVer(key, PND_UPGRADE_TYPE_MAP, false);
			String oldOldVerNo = getPndDataLastVer(key, PND_UPGRADE_TYPE_MAP, true);
			if(dataBean.getVerNo().equals(oldVerNo)){
				dataBean.setOldVer(oldOldVerNo);
			}else{
				dataBean.setOldVer(oldVerNo);
			}
			// filelist is comma-separated; setPndUpCameraSpVer may rewrite its entries when a
			// camera or incremental package has its own url.
			dataBean.setFilesName(changeInfo.verinfo.basedata.filelist);//获取地图文件列表
			dataBean.setSize(changeInfo.verinfo.basedata.size);
			dataBean.setTitle(changeInfo.verinfo.title);
			dataBean.setDesc(changeInfo.verinfo.versionDesc);
			pndUpRecord.setMapBean(dataBean);
			// The answer's single asn is stored as this map version's licence on the device.
			setPndDataLicense(device, dataBean.getVerNo(), changeInfo.asn);
		}
		// Without camera info the bean gets the default file name dynmap.ndz and a combined
		// version, but no oldVer.
		if(pndUpRecord.getMapBean() != null){//底层相机
			dataBean = new CldPndUpDataBean();
			if(changeInfo.camerainfo != null){
				dataBean.setUrl(changeInfo.camerainfo.url);
				if(!TextUtils.isEmpty(changeInfo.camerainfo.url)) {
					String[] tmpFileNameArr = changeInfo.camerainfo.url.split("/");
					if(tmpFileNameArr != null) {
						dataBean.setFilesName(tmpFileNameArr[tmpFileNameArr.length - 1]);
					}
				}
				dataBean.setSize(changeInfo.camerainfo.size);
				dataBean.setTitle(changeInfo.camerainfo.title);
				dataBean.setDesc(changeInfo.camerainfo.versionDesc);
				//设置拼接后的相机版本号
				setPndUpCameraSpVer(device, pndUpRecord.getMapBean(), dataBean, changeInfo.camerainfo);
				//设置当前版本号以及历史地图版本号
				String oldVerNo = getPndDataLastVer(key, PND_UPGRADE_TYPE_SPORCAMERA, false);
				String oldOldVerNo = getPndDataLastVer(key, PND_UPGRADE_TYPE_SPORCAMERA, true);
				// This comparison reads the combined version that setPndUpCameraSpVer has just
				// set, so that call must stay first. Camera history is read under
				// PND_UPGRADE_TYPE_SPORCAMERA.
				if(dataBean.getVerNo().equals(oldVerNo)){
					dataBean.setOldVer(oldOldVerNo);
				}else{
					dataBean.setOldVer(oldVerNo);
				}
			} else {
				//设置当前数据的文件名
				dataBean.setFilesName("dynmap.ndz");
				//设置拼接后的相机以及MM版本号
				setPndUpCameraSpVer(device, pndUpRecord.getMapBean(), dataBean, null);
			}
			pndUpRecord.setCameraBean(dataBean);
		}
		// The incremental bean mirrors the camera bean, using spinfo and the default file name
		// patches.ndz, and its history is read under PND_UPGRADE_TYPE_ALL. When spinfo is absent,
		// a null is passed on, so the combined version uses the unit's camera version or the
		// newest offline one.
		if(pndUpRecord.getMapBean() != null){//mm
			dataBean = new CldPndUpDataBean();
			if(changeInfo.spinfo != null){
				dataBean.setUrl(changeInfo.spinfo.url);
				if(!TextUtils.isEmpty(changeInfo.spinfo.url)) {
					String[] tmpFileNameArr = changeInfo.spinfo.url.split("/");
					if(tmpFileNameArr != null) {
						dataBean.setFilesName(tmpFileNameArr[tmpFileNameArr.length - 1]);
					}
				}
				dataBean.setSize(changeInfo.spinfo.size);
				dataBean.setTitle(changeInfo.spinfo.title);
				dataBean.setDesc(changeInfo.spinfo.versionDesc);
				//设置拼接后的相机版本号
				setPndUpCameraSpVer(device, pndUpRecord.getMapBean(), dataBean, changeInfo.spinfo);
				//设置当前版本号以及历史地图版本号
				String oldVerNo = getPndDataLastVer(key, PND_UPGRADE_TYPE_ALL, false);
				String oldOldVerNo = getPndDataLastVer(key, PND_UPGRADE_TYPE_ALL, true);
				if(dataBean.getVerNo().equals(oldVerNo)){
					dataBean.setOldVer(oldOldVerNo);
				}else{
					dataBean.setOldVer(oldVerNo);
				}
			} else {
				//设置当前数据的文件名
				dataBean.setFilesName("patches.ndz");
				//设置拼接后的相机以及MM版本号
				setPndUpCameraSpVer(device, pndUpRecord.getMapBean(), dataBean, changeInfo.spinfo);
			}
			pndUpRecord.setIncreBean(dataBean);
		}
	}
	
	/**
	 * 将地图版本对应的license合并保存到车机信息中
	 * @param device
	 * @param licence
	 */
	private static void setPndDataLicense(CldPndDeviceEnity device, String mapVer, String licence) {
		// The device's olLicense is a '/'-separated list of version,licence pairs, for example
		// M2,L2/M3,L3/. Entries without exactly two parts are dropped, and the given version
		// overwrites any earlier licence for it. The list is rebuilt with a trailing '/' and
		// saved, and HashMap iteration may change the entry order.
		if(device == null || mapVer == null || licence == null) {
			return ;
		}
		HashMap<String, String> tmpLicenceMap = new HashMap<String, String>();
		String olLicence = device.getOlLicense();
		if(olLicence == null) {
			olLicence = "";
		}
		String[] tmpLicence = olLicence.split("/");
		if(tmpLicence != null) {
			for(String tmp : Arrays.asList(tmpLicence)) {
				if(tmp.contains(",")) {
					String[] verLic = tmp.split(",");
					if(verLic != null && verLic.length == 2) {
						tmpLicenceMap.put(verLic[0], verLic[1]);
					}
				}
			}
		}
		tmpLicenceMap.put(mapVer, licence);
		
		StringBuilder tmp = new StringBuilder("");
		Set<Entry<String, String>> legendlicence = tmpLicenceMap.entrySet();
		for(Entry<String, String> entry : legendlicence) {
			tmp.append(entry.getKey());
			tmp.append(",");
			tmp.append(entry.getValue());
			tmp.append("/");
		}
		device.setOlLicense(tmp.toString());
		CldDbUtils.save(device);
	}


	/**
	 * Marks each component whose download task reports status 16 as downloaded, the same status
	 * updatePndUpRecords treats as finished. Other components keep the false flag the new record
	 * started with.
	 */
	private static void restoreUnDLRecordDLStatus(CldPndUpRecordBean tmpRecord) {
		if(tmpRecord.getAppBean() != null
				&& CldPndDataDLUtil.getPndDataDLStatus(tmpRecord.getAppBean().getVerNo()) == 16) {
			tmpRecord.getAppBean().setDownload(true);
		}
		if(tmpRecord.getMapBean() != null
				&& CldPndDataDLUtil.getPndDataDLStatus(tmpRecord.getMapBean().getVerNo()) == 16) {
			tmpRecord.getMapBean().setDownload(true);
		}
		if(tmpRecord.getIncreBean() != null
				&& CldPndDataDLUtil.getPndDataDLStatus(tmpRecord.getIncreBean().getVerNo()) == 16) {
			tmpRecord.getIncreBean().setDownload(true);
		}
		if(tmpRecord.getCameraBean() != null
				&& CldPndDataDLUtil.getPndDataDLStatus(tmpRecord.getCameraBean().getVerNo()) == 16) {
			tmpRecord.getCameraBean().setDownload(true);
		}
	}
	/**
	 * 获取车机上一次老版本数据
	 * @param verKey
	 * @param Upgradetype
	 * @param isOld
	 * @return
	 */
	public static String getPndDataLastVer(String verKey, int Upgradetype, boolean isOld){
		// Reads slot 1 under verKey, which is the latest check result. It returns the chosen
		// component's verNo, or its oldVer when isOld is set. An empty key, missing record or
		// missing component gives null.
		String result = null;
		if(TextUtils.isEmpty(verKey)) {
			return result;
		}
		if(pndUpRecordsMap != null && pndUpRecordsMap.containsKey(verKey)) {
			CldPndUpRecordBean upRecord = pndUpRecordsMap.get(verKey).get(1);
			if(Upgradetype == PND_UPGRADE_TYPE_APP) {
				if(upRecord.getAppBean() != null) {
					if(isOld) {
						result = upRecord.getAppBean().getOldVer();
					} else {
						result = upRecord.getAppBean().getVerNo();
					}
					return result;
				}
			}
			if(Upgradetype == PND_UPGRADE_TYPE_MAP) {
				if(upRecord.getMapBean() != null) {
					if(isOld) {
						result = upRecord.getMapBean().getOldVer();
					} else {
						result = upRecord.getMapBean().getVerNo();
					}
					return result;
				}
			}
			if(Upgradetype == PND_UPGRADE_TYPE_SPORCAMERA) {
				if(upRecord.getCameraBean() != null) {
					if(isOld) {
						result = upRecord.getCameraBean().getOldVer();
					} else {
						result = upRecord.getCameraBean().getVerNo();
					}
					return result;
				}
			}
			if(Upgradetype == PND_UPGRADE_TYPE_ALL) {
				if(upRecord.getIncreBean() != null) {
					if(isOld) {
						result = upRecord.getIncreBean().getOldVer();
					} else {
						result = upRecord.getIncreBean().getVerNo();
					}
					return result;
				}
			}
		}
		return result;
	}
	/**
	 * 查找车机已经下载完成的地图
	 * @param pndKey
	 * @return
	 */
	public static synchronized CldPndUpRecordBean findAlreadyDLRecord(String pndKey){
		// Returns slot 0 under pndKey, falling back to searchUnPushDataBean when there is no list
		// or slot 0 is empty. A non-null slot 0 is returned whether or not it is marked
		// downloaded; the flag only decides which trace is written.
		CldPndUpRecordBean bean = null;
		if(TextUtils.isEmpty(pndKey) || pndUpRecordsMap == null) {
        	if(TextUtils.isEmpty(pndKey)) {
        		CldWifiSync.trace("TextUtils.isEmpty(devKey)");
        	}
        	if(pndUpRecordsMap == null) {
        		CldWifiSync.trace("pndUpRecordsMap == null");
        	}
        	return null;
        }
        if(pndUpRecordsMap != null) {
        	List<CldPndUpRecordBean> mList = pndUpRecordsMap.get(pndKey);
        	if (mList != null) {
				CldWifiSync.trace("mList != null");
            	bean = mList.get(0);
            	for (int i = 0; i < mList.size(); i++) {
            		if (mList.get(i) != null) {
						CldWifiSync.trace(i+"  :  "+mList.get(i).toString());
					}
				}
            	if(bean != null && bean.isDownload()) {
					CldWifiSync.trace("bean != null1");
            		return bean;
            	}
			}else {
				CldWifiSync.trace("mList == null");
            	bean = searchUnPushDataBean(pndKey);
            	
            }
        }
        if(bean == null) {
    		bean = searchUnPushDataBean(pndKey);
    	}else{
			CldWifiSync.trace("bean != null2");
		}
		return bean;
	}

	/**
	 * 查找车机的更新记录
	 * @param pndKey
	 * @return
	 */
	public static CldPndUpRecordBean  findUpRecord(String pndKey){
		// Returns the first non-null slot, so a downloaded record in slot 0 wins over the newest
		// check in slot 1. With both empty or no list, it falls back to searchUnPushDataBean.
		CldPndUpRecordBean bean = null;
		if(TextUtils.isEmpty(pndKey) || pndUpRecordsMap == null) {
			return null;
        }
        if(pndUpRecordsMap != null) {
        	List<CldPndUpRecordBean> mList = pndUpRecordsMap.get(pndKey);
        	if (mList != null) {
            	for(int i = 0;i < mList.size();i++){
            		bean = mList.get(i);
            		if(bean != null)
            			return bean;
            	}
			}else{
				bean = searchUnPushDataBean(pndKey);
			}
        }
        if(bean == null) {
    		bean = searchUnPushDataBean(pndKey);
    	}else{
			CldWifiSync.trace("bean != null2");
		}
		return bean;
	}
	/**
	 * 当只更新地图的时候，需要把强制更新地图的app基础版本号设置为可以下载。---
	 * @param pndKey
	 * @return
	 */
	public static CldPndUpRecordBean searchUnPushDataBean(String pndKey){
		if(TextUtils.isEmpty(pndKey) || pndUpRecordsMap == null){
			return null ;
		}
		CldPndUpRecordBean bean = null;
		// The key is split at its last '-'; for example, A1-B2-M3 gives app part A1-B2 and map
		// part M3. A key without '-' gives null.
		int index = pndKey.lastIndexOf("-");
		if(index < 0){//key值不是一个有效的key
			return null;
		}
		String appKey = pndKey.substring(0, index);
		String mapkey = pndKey.substring(index + 1,pndKey.length());
		// Looks through every key's slot 0 for a force-push record whose app version matches but
		// whose map version differs. A clone of that record is stripped down to its map part and
		// retyped as a map-only update. If several match, the last one in HashMap iteration order
		// wins.
		for(Entry<String, List<CldPndUpRecordBean>> tmpRecordMap : pndUpRecordsMap.entrySet()) {
			CldPndUpRecordBean tmpBean = tmpRecordMap.getValue().get(0);
			if(tmpBean != null){
				if(tmpBean.isForceApp() && tmpBean.getAppBean() != null
						&& appKey.equals(tmpBean.getAppBean().getVerNo()) && tmpBean.getMapBean() != null
						&& !mapkey.equals(tmpBean.getMapBean().getVerNo())){
					bean = (CldPndUpRecordBean) tmpBean.clone();
					bean.setAppBean(null);
					bean.setCameraBean(null);
					bean.setForceApp(false);
					bean.setIncreBean(null);
					bean.setUpType(PND_UPGRADE_TYPE_MAP);//只需要地图的强制更新
				}
			}
		}
		return bean;
	}
	/**
	 * 下载成功或者失败时更改地图记录
	 * @param task
	 */
	public static synchronized void updatePndUpRecords(CldPndDataDLTask task){
		// Marks every component whose verNo equals the task number, across all records, as
		// downloaded when the status is 16 and as not downloaded otherwise. Each two-slot list is
		// then re-evaluated by updatePndUpDLBean, and the whole map is saved.
		if(task == null){
			return ;
		}

		if(pndUpRecordsMap != null) {
			for(Entry<String, List<CldPndUpRecordBean>> tmpRecordMap : pndUpRecordsMap.entrySet()) {
				List<CldPndUpRecordBean> tmpRecords = tmpRecordMap.getValue();
				if(tmpRecords != null && tmpRecords.size() == 2) {
					for(CldPndUpRecordBean tmpRecord : tmpRecords) {
						if(tmpRecord != null) {
							if(tmpRecord.getAppBean() != null
									&& tmpRecord.getAppBean().getVerNo().equals(task.getTaskNo())){
								if(task.getStatus() ==  16){
									tmpRecord.getAppBean().setDownload(true);
								}else {
									tmpRecord.getAppBean().setDownload(false);
								}
							}
							if(tmpRecord.getMapBean() != null
									&& tmpRecord.getMapBean().getVerNo().equals(task.getTaskNo())){
								if(task.getStatus() ==  16){
									tmpRecord.getMapBean().setDownload(true);
								}else {
									tmpRecord.getMapBean().setDownload(false);
								}
							}
							if(tmpRecord.getCameraBean() != null
									&& tmpRecord.getCameraBean().getVerNo().equals(task.getTaskNo())){
								if(task.getStatus() ==  16){
									tmpRecord.getCameraBean().setDownload(true);
								}else {
									tmpRecord.getCameraBean().setDownload(false);
								}
							}
							if(tmpRecord.getIncreBean() != null
									&& tmpRecord.getIncreBean().getVerNo().equals(task.getTaskNo())){
								if(task.getStatus() ==  16){
									tmpRecord.getIncreBean().setDownload(true);
								}else {
									tmpRecord.getIncreBean().setDownload(false);
								}
							}
						}
					}
					updatePndUpDLBean(tmpRecords);
				}
			}
			CldPndUpgradeDataMgr.savePndUpRecord(pndUpRecordsMap);
		}

	}

	/**
	 * 根据recordsBean进行合适的类型更改
	 * @param records
	 */
	private static void updatePndUpDLBean(List<CldPndUpRecordBean> records) {
		// First clears slot 0 when its needed parts are not downloaded: APP or MAP need their own
		// bean, while ALL needs slot 1's app and map both downloaded. Then slot 1 is promoted into
		// slot 0, marked downloaded, once its needed parts are all downloaded. Lists of any other
		// size are left alone.
		if(records != null && records.size() == 2) {
			CldPndUpRecordBean tmpRecords0 = records.get(0);
			CldPndUpRecordBean tmpRecords1 = records.get(1);
			if(tmpRecords0 != null) {
				switch (tmpRecords0.getUpType()) {
				case PND_UPGRADE_TYPE_ALL:
					if(tmpRecords1.getAppBean() == null || !tmpRecords1.getAppBean().isDownload()
							|| tmpRecords1.getMapBean() == null || !tmpRecords1.getMapBean().isDownload())
						records.set(0, null);
					break;
				case PND_UPGRADE_TYPE_APP:
					if(tmpRecords0.getAppBean() != null && !tmpRecords0.getAppBean().isDownload())
						records.set(0, null);
					break;
				case PND_UPGRADE_TYPE_MAP:
					if(tmpRecords0.getMapBean() != null && !tmpRecords0.getMapBean().isDownload())
						records.set(0, null);
					break;
				default:
					break;
				}
			}
			if(tmpRecords1 != null) {
				switch (tmpRecords1.getUpType()) {
				case PND_UPGRADE_TYPE_ALL:
					if(tmpRecords1.getAppBean() != null && tmpRecords1.getAppBean().isDownload()
							&& tmpRecords1.getMapBean() != null && tmpRecords1.getMapBean().isDownload()) {
						tmpRecords1.setDownload(true);
						records.set(0, tmpRecords1);
					}
					break;
				case PND_UPGRADE_TYPE_APP:
					if(tmpRecords1.getAppBean() != null && tmpRecords1.getAppBean().isDownload()) {
						tmpRecords1.setDownload(true);
						records.set(0, tmpRecords1);
					}
					break;
				case PND_UPGRADE_TYPE_MAP:
					if(tmpRecords1.getMapBean() != null && tmpRecords1.getMapBean().isDownload()) {
						tmpRecords1.setDownload(true);
						records.set(0, tmpRecords1);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Task lists cached by updateTaskList; they stay null until it first runs.
	 */
	public static List<CldPndDataDLTask> dlTasks;
	public static List<CldPndDataDLTask> downloadingTasks;
	public static List<CldPndDataDLTask> waitingTasks;
	public static List<CldPndDataDLTask> pauseTasks;
	public static List<CldPndDataDLTask> completeTasks;
	public static List<CldPndDataDLTask> hasnewTasks;
	public static void updateTaskList() {
		// getTaskLists returns six lists that are assigned by position, from dlTasks through
		// hasnewTasks, so the casts depend on that order.
		Object[] obj = CldPndDataDLUtil.getTaskLists();
		dlTasks = (List<CldPndDataDLTask>) obj[0];
		downloadingTasks = (List<CldPndDataDLTask>) obj[1];
		waitingTasks = (List<CldPndDataDLTask>) obj[2];
		pauseTasks = (List<CldPndDataDLTask>) obj[3];
		completeTasks = (List<CldPndDataDLTask>) obj[4];
		hasnewTasks = (List<CldPndDataDLTask>) obj[5];
	}
	/**
	 * Counts dlTasks as of the last updateTaskList call, and gives 0 before any call.
	 */
	public static int getTasksCount() {
		return dlTasks != null ? dlTasks.size() : 0;
	}
	/**
	 * Returns the live two-slot list, so changing it changes the shared map.
	 */
	public static List<CldPndUpRecordBean> getPndUpRecord (String verKey) {
		if(!TextUtils.isEmpty(verKey) && pndUpRecordsMap != null) {
			return pndUpRecordsMap.get(verKey);
		} else {
			return null;
		}
	}
	public static List<CldPndDataDLTask> getPndDLTasks(List<CldPndUpRecordBean> records) {
		// Builds the download tasks for the latest check in slot 1. For each needed component an
		// existing task found by its verNo is reused, otherwise a new one is created from the
		// record. ALL yields app and map tasks; APP or MAP yields one. No records gives null, and
		// an empty slot 1 gives an empty list.
		if(records == null || records.size() == 0){
			return null;
		}
		List<CldPndDataDLTask> returnTasks = new ArrayList<CldPndDataDLTask>();
		if(records.size() == 2) {
			CldPndUpRecordBean tmpRecords = records.get(1);
			if(tmpRecords != null) {
				CldPndDataDLTask task = null;
				switch (tmpRecords.getUpType()) {
				case PND_UPGRADE_TYPE_ALL:
					if(tmpRecords.getAppBean() != null) {
						task = CldPndDataDLUtil.getPndDataDLTask(tmpRecords.getAppBean().getVerNo());
						if(task != null) {
							returnTasks.add(task);
						}else {
							returnTasks.add(CldPndDataDLUtil.newPndDataDLTask(PND_UPGRADE_TYPE_APP, tmpRecords));
						}
					}
					if(tmpRecords.getMapBean() != null) {
						task = CldPndDataDLUtil.getPndDataDLTask(tmpRecords.getMapBean().getVerNo());
						if(task != null) {
							returnTasks.add(task);
						}else {
							returnTasks.add(CldPndDataDLUtil.newPndDataDLTask(PND_UPGRADE_TYPE_MAP, tmpRecords));
						}
					}
					break;
				case PND_UPGRADE_TYPE_APP:
					if(tmpRecords.getAppBean() != null) {
						task = CldPndDataDLUtil.getPndDataDLTask(tmpRecords.getAppBean().getVerNo());
						if(task != null) {
							returnTasks.add(task);
						}else {
							returnTasks.add(CldPndDataDLUtil.newPndDataDLTask(PND_UPGRADE_TYPE_APP, tmpRecords));
						}
					}
					break;
				case PND_UPGRADE_TYPE_MAP:
					if(tmpRecords.getMapBean() != null) {
						task = CldPndDataDLUtil.getPndDataDLTask(tmpRecords.getMapBean().getVerNo());
						if(task != null) {
							returnTasks.add(task);
						}else {
							returnTasks.add(CldPndDataDLUtil.newPndDataDLTask(PND_UPGRADE_TYPE_MAP, tmpRecords));
						}
					}
					break;
				default:
					break;
				}
			}
		}
		return returnTasks;
	}
	public static CldPndDataDLTask getPndHASDLTasks(List<CldPndUpRecordBean> records) {
		// Looks at slot 0 and, for ALL or APP, returns the app download task as soon as any of its
		// files exists on disk, otherwise null. MAP records always give null.
		if(records == null || records.size() == 0){
			return null;
		}
		CldPndDataDLTask returnTasks = new CldPndDataDLTask();
		if(records.size() == 2) {
			CldPndUpRecordBean tmpRecords = records.get(0);
			if(tmpRecords != null) {
				CldPndDataDLTask task = null;
				switch (tmpRecords.getUpType()) {
				case PND_UPGRADE_TYPE_ALL:
				case PND_UPGRADE_TYPE_APP:
					if(tmpRecords.getAppBean() != null) {
						task = CldPndDataDLUtil.getPndDataDLTask(tmpRecords.getAppBean().getVerNo());
						if(task != null) {
							String[] fileNames = null;
							if (!TextUtils.isEmpty(task.getFilesName())) {
								fileNames = task.getFilesName().split(",");
							}
							if (fileNames != null) {
								for (int i = 0; i < fileNames.length; i++) {
									String tempName = "";
									// Entries rewritten by setPndUpCameraSpVer have the form
									// url###name, and the name after ### is checked; plain entries
									// use their last path segment.
									if (fileNames[i].contains("###")) {
										String[] names = fileNames[i].split("###");
										if (names != null && names.length == 2) {
											tempName = names[1];
										}
									} else {
										String[] fileName = fileNames[i].split("/");
										tempName = fileName[fileName.length - 1];
									}

									if (CldPndDataDLUtil.isPndDataFileExist(task.getTaskNo(), tempName)) {
										return task;
									}
								}
							}
						}
					}
					break;
				case PND_UPGRADE_TYPE_MAP:
					break;
				default:
					break;
				}
			}
		}
		return null;
	}
	

	
	public static void setPndUpCameraSpVer (CldPndDeviceEnity device, 
			CldPndUpDataBean mapBean, CldPndUpDataBean cameraSpBean, Object obs) {
		// Gives a camera or incremental bean a combined version mapVer(subVer); for example, map
		// M3 with camera C5 gives M3(C5). Null device or beans leave everything unchanged.
		if(device == null || mapBean == null || cameraSpBean == null)
			return ;
		String mapVer = mapBean.getVerNo();
		// When the map is the newest offline version, the newest offline camera version goes in
		// the brackets, and the map file list is left alone.
		if(mapVer.equals(CldPndDataDLUtil.getOfflineMapNewestVer())) {
			String dynmapVer = CldPndDataDLUtil.getOfflineCameraNewestVer();
			cameraSpBean.setVerNo(new StringBuilder(mapVer).append("(").append(dynmapVer).append(")").toString());
		}else {
			if(obs != null) {
				if(obs instanceof CldKpndUpdateInfo.CamerainfoBean) {
					CldKpndUpdateInfo.CamerainfoBean camerainfoBean = (CldKpndUpdateInfo.CamerainfoBean) obs;
					cameraSpBean.setVerNo(new StringBuilder(mapVer).append("(").append(camerainfoBean.verno).append(")").toString());
					// The map file-list entry that contains this package's file name becomes
					// url###fileName, so the map download fetches that file from the package url.
					// The rebuilt list ends with a comma. The bean's file name must already be
					// set.
					String newUrl = camerainfoBean.url + "###" + cameraSpBean.getFilesName();
					String[] urls = mapBean.getFilesName().split(",");
					StringBuilder sb = new StringBuilder();
					for(int i = 0; i < urls.length; i ++) {
						if(urls[i].contains(cameraSpBean.getFilesName())) {
							urls[i] = newUrl;
						}
						sb.append(urls[i]).append(",");
					}
					mapBean.setFilesName(sb.toString());
				} else if(obs instanceof CldKpndUpdateInfo.SpinfoBean) {
					CldKpndUpdateInfo.SpinfoBean spinfoBean = (CldKpndUpdateInfo.SpinfoBean) obs;
					cameraSpBean.setVerNo(new StringBuilder(mapVer).append("(").append(spinfoBean.verno).append(")").toString());
					String newUrl = spinfoBean.url + "###" + cameraSpBean.getFilesName();
					String[] urls = mapBean.getFilesName().split(",");
					StringBuilder sb = new StringBuilder();
					for(int i = 0; i < urls.length; i ++) {
						if(urls[i].contains(cameraSpBean.getFilesName())) {
							urls[i] = newUrl;
						}
						sb.append(urls[i]).append(",");
					}
					mapBean.setFilesName(sb.toString());
				}
			}else {
				// Without package info, the unit's current camera version goes in the brackets.
				cameraSpBean.setVerNo(new StringBuilder(mapVer).append("(").append(device.getCamVer()).append(")").toString());
			}
		}
	}
	public static String getTime(long time) {
		// A time on today's date in the default time zone shows only HH:mm; any other day shows
		// yyyy/MM/dd.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat formodel = null;
		if(format.format(new Date(time)).equals(format.format(new Date(System.currentTimeMillis())))) {
			formodel = new SimpleDateFormat("HH:mm");
		}else {
			formodel = new SimpleDateFormat("yyyy/MM/dd");
		}
		return formodel.format(time);
	}

	public static void enterPayH5(CldPndDeviceEnity pndDevice, CldPndAppBean appBean) {
		// The base url is the configured server domain with id 15 plus fixed query parameters; the
		// encrypted parameters are appended to it.
		String payUpUrl = CldKConfigAPI.getInstance().getSvrDomain(15) + "?mod=nav&ctrl=Upgrade&ac=wap&s=";
		if(pndDevice == null) {
			return ;
		}
		StringBuilder sb = new StringBuilder();
		// The car position is converted to a K code, which becomes the third parameter.
		HPRoutePlanAPI.HPRPPosition carPosition = CldModeUtils.getCarPosition();
		CldNvBaseEnv.getHpSysEnv();
		HPWPoint wPoint = new HPWPoint();
		wPoint.x = carPosition.getPoint().x;
		wPoint.y = carPosition.getPoint().y;
		String kCode = CldCoordUtil.cldToKCode(wPoint);
		StringBuffer tmp = new StringBuffer();
		// The version part is appVer-mapVer. The app version comes from the bean, else from the
		// unit. The map version is the last entry of the new compatible data, else of the current
		// compatible data, else the unit's map version.
		if(!TextUtils.isEmpty(appBean.getAppVer())){
			tmp.append(appBean.getAppVer());
		}else {
			tmp.append(pndDevice.getAppVer());
		}
		tmp.append("-");
		if(!TextUtils.isEmpty(appBean.getNewCompatibleData())) {
			String[] nowCompactDataArray = appBean.getNewCompatibleData().split(",");
			tmp.append(nowCompactDataArray[nowCompactDataArray.length - 1]);
		}else if(!TextUtils.isEmpty(appBean.getNowCompatibleData())) {
			String[] nowCompactDataArray = appBean.getNowCompatibleData().split(",");
			tmp.append(nowCompactDataArray[nowCompactDataArray.length - 1]);
		} else {
			tmp.append(pndDevice.getMapVer());
		}
		//参数格式：版本号;车机码;位置K码;安全码;
		sb.append(tmp.toString()).append(";");
		sb.append(pndDevice.getDevNo()).append(";");
		sb.append(kCode).append(";");
		sb.append(pndDevice.getSafeCode()).append(";");
		// The encrypted string starts with its random six-digit key, so the page receives the key
		// and the text together.
		String payUpInfo = encryptionPayUpUrl(sb.toString());
		CldPndAppUpgradeUtil.trace("", "付费H5： " + payUpUrl + payUpInfo);
		CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(), payUpUrl + payUpInfo, "购买");
	}
	/**
	 * 加密付费参数，返回随机key与密文的拼接
	 */
	public static String encryptionPayUpUrl(String para) {
		// The key is a random int from 100000 to 999999, and its digit pairs, each taken mod 24,
		// give three shifts. For 123456 the shifts are 12, 34 mod 24 = 10, and 56 mod 24 = 8.
		int key = (int)(100000 * (1 + 9 * Math.random()));
		CldLog.d("zpx", "key" + key);
				
		// Upper-casing puts letters into the A-Z range that getIndexEncrypt handles.
		String str2 = para.toUpperCase();
		
		int[] filters = new int[3];
		filters[0] = key / 10000 % 24;
		filters[1] = key % 10000 / 100 % 24;
		filters[2] = key % 100 % 24;
		StringBuffer sb = new StringBuffer();
		// Each character's index is shifted by the shift for its position mod 3, then mapped to an
		// output character. With key 123456, A has index 12, plus 12 gives 24, which encodes as y.
		// The largest sum, 37 + 23 = 60, stays inside getChEncrpyt's 0-61 range.
		for(int i = 0; i < str2.length(); i++) {
			Long index = getIndexEncrypt(str2.charAt(i));
			index += filters[i%3];
			char ch = getChEncrpyt(index);
			sb.append(ch);
		}
		// The ciphertext is decoded again here only for the log line.
		CldLog.d("加密", GetLicenseEncrpytParamsEx(key, sb.toString()));
		return key + sb.toString();
	}
	
	public static long getIndexEncrypt(char ch) {
		// Maps '-' to 0, ';' to 1, digits to 2-11 and A-Z to 12-37. Any other character also gives
		// 0, so it later decodes as '-'.
		if('-' == ch) {
			return 0;
		}
		if(';' == ch) {
			return 1;
		}
		if(ch >= '0' && ch <= '9') {
			return ch - '0' + 2;
		}
		if(ch >= 'A' && ch <= 'Z') {
			return ch - 'A' +12;
		}
		return 0;
	}
	public static char getChEncrpyt(long chx) {
		// Maps 0-25 to a-z, 26-35 to 0-9 and 36-61 to A-Z; any other value gives '0'.
		if(chx >= 0 && chx <= 25) {
			return (char)(chx + 'a');
		}
		if(chx >= 26 && chx <= 35) {
			return (char)(chx + '0' - 26);
		}
		if(chx >= 36 && chx <= 61) {
			return (char)(chx + 'A' - 26 - 10);
		}
		return '0';
	}
	private static int GetChEncrpytEx(char ch) {
		// Reverses getChEncrpyt: a-z give 0-25, digits give 26-35 and A-Z give 36-61. Any other
		// character yields the char code of '0'.
		if(ch >= 'a' && ch <= 'z') {
			return ch - 'a';
		}
		if(ch >= '0' &&  ch <= '9') {
			return ch + ('z' - 'a' + 1) - '0';
		}
		if(ch >= 'A' && ch <= 'Z') {
			return ch + ('z' - 'a' + 1) + ('9' - '0' + 1) - 'A';
		}
		return '0';
	}
	private static char GetIndexEncryptEx(int index) {
		// Reverses getIndexEncrypt; any index outside 0-37, including a negative one, comes back
		// as '-'.
		if(index == 0) return '-';
		if(1 == index) return ';';

		if(index >= 2 && index <= 11) return (char)(index -2 + '0');

		if(index >= 12 && index <= 37) return (char)(index - 12 + 'A');

		return '-';
	}
	/**
	 * 使用key对密文解密
	 */
	public static String GetLicenseEncrpytParamsEx(int key, String codes) {
		// Reverses encryptionPayUpUrl for the same key by rebuilding the three shifts and
		// subtracting them by position. With key 123456, y (24) minus 12 gives 12, which is A. A
		// zero key or empty text gives an empty string.
		String result = "";
		if(key == 0 || TextUtils.isEmpty(codes))
			return result;
		int[] filters = new int[3];
		filters[0] = key / 10000 % 24;
		filters[1] = key % 10000 / 100 % 24;
		filters[2] = key % 100 % 24;
		for(int i = 0; i < codes.length(); i++) {
			char ch = codes.charAt(i);
			int index = GetChEncrpytEx(ch);
			index -= filters[i%3];
			ch = GetIndexEncryptEx(index);
			result += ch ;
		}
		return result;
	}
	public static void setmIsShowAddDeviceTip(boolean mIsShowAddDeviceTip) {
		CldPndUpgradeUtil.mIsShowAddDeviceTip = mIsShowAddDeviceTip;
	}
	public static boolean getShowAddDeviceTip() {
		return mIsShowAddDeviceTip;
	}
	/**
	 * Callback for checkPndUpInfo, receiving the service's error code, message and update info as
	 * delivered.
	 */
	public interface ICldCheckMapInfoListener {
		void onGetResult(int errorcode, String reason, CldKpndUpdateInfo pndInfo);
	}
	/**
	 * Callback for getAsnList, receiving the licence string as the server returned it, before
	 * reformatting.
	 */
	public interface ICldGetAsnListener {
		void OnGetResult(int errorcode, String reason, String licence);
	}
	/**
	 * 发送车机地图更新信息
	 * @param cnvMapbeans
	 */
	public static void sendMap(CnvMapbean cnvMapbeans, final CldPndUpRecordBean mrecordBean, final CldPndAppBean appBean,
								final CldPndDeviceEnity deviceEnity){
		// A stored activation code together with a pushable map goes straight to the space check.
		// Otherwise codes are fetched again, which needs a network connection. The map is sent
		// only if the returned licences contain the base version, taken upper-cased from
		// CldPndCarDataMgr.base1 when present, else from the map. If not, the purchase prompt
		// appears, or just a toast when mIsPay is set.
		CldCarASNBean bean = CldPndAppUpgradeUtil.getAsnBean(deviceEnity.getDevNo());
		if(!cnvMapbeans.isCanPush || bean == null) {
			if(CldPhoneNet.isNetConnected()) {
				CldProgress.showProgress(R.string.please_later);
				getAsnList(deviceEnity, appBean.getNowCompatibleData(), new ICldGetAsnListener() {
					
					@Override
					public void OnGetResult(int errorcode, String reason, String licence) {
						CldProgress.cancelProgress();
						boolean isPay = false;
						if((errorcode == 0 || errorcode == 1)
								&& !TextUtils.isEmpty(licence)) {
							if(CldPndCarDataMgr.base1 != null) {
								if(licence.contains(CldPndCarDataMgr.base1.version.toUpperCase())) {
									// The ASN bean is read again because getAsnList has just saved
									// the new one.
									CldCarASNBean bean = CldPndAppUpgradeUtil.getAsnBean(deviceEnity.getDevNo());
									sendMapIsEnough(cnvMapbeans, bean, appBean, deviceEnity);
								} else {
									isPay = true;
								}
							} else {
								if(licence.contains(cnvMapbeans.version.toUpperCase())) {
									CldCarASNBean bean = CldPndAppUpgradeUtil.getAsnBean(deviceEnity.getDevNo());
									sendMapIsEnough(cnvMapbeans, bean, appBean, deviceEnity);
								} else {
									isPay = true;
								}
							}
						} else {
							isPay = true;
						}
						if(isPay) {
							if(mIsPay) {
								Toast.makeText(HFModesManager.getContext(), "未获取到激活码，请稍后", Toast.LENGTH_LONG).show();
							}else {
								CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", 
										"导航已过免费升级有效期\n请前往购买", "购买", "取消", new PromptDialogListener() {
											
											@Override
											public void onSure() {
												CldPromptDialog.canclePromptDialog();
												enterPayH5(deviceEnity, appBean);
											}
											
											@Override
											public void onCancel() {
												
											}
										});
							}
						}
					}
				});
			} else {
				CldModeUtils.showToast("网络不给力，请检查网络连接");
			}
		} else {
			sendMapIsEnough(cnvMapbeans, bean, appBean, deviceEnity);
		}
	}
	public static void sendMapIsEnough(CnvMapbean cnvMapbeans, CldCarASNBean bean, 
										final CldPndAppBean appBean, final CldPndDeviceEnity deviceEnity) {
		// Needed space is a fixed 200 MB margin plus the map's NPak and district sizes, minus what
		// is already downloaded, divided by 1024 before the free-size comparison. For example, 50
		// MB plus 30 MB with nothing downloaded gives 280 MB, or 286720, which the free size must
		// exceed.
		long size = 200 * 1024 * 1024l;
		size += cnvMapbeans.mapInfo.NPakSize;
		size += cnvMapbeans.mapInfo.DistSize;
		size -= cnvMapbeans.downSize;
		if(deviceEnity.getFreeSize() > size / 1024)
			sendMapData(cnvMapbeans, bean.getAsnList());
		else
			Toast.makeText(HFModesManager.getContext(), "车机空间不足，您可在车机设置中管理存储空间", Toast.LENGTH_LONG).show();
	}
	/**
	 * 升级多个城市的地图
	 * @param mapbeans
	 * @param mrecordBean
	 * @param appBean
	 * @param deviceEnity
	 */
	public static void sendMaps(List<CnvMapbean> mapbeans, final CldPndUpRecordBean mrecordBean, final CldPndAppBean appBean,
			final CldPndDeviceEnity deviceEnity) {
		// Works like sendMap for several maps. The greatest version string among them is used for
		// the licence check, and a single unpushable map forces a fresh code fetch. Without base1,
		// the licence is searched for that version exactly as given, without upper-casing.
		CldCarASNBean bean = CldPndAppUpgradeUtil.getAsnBean(deviceEnity.getDevNo());
		boolean isCanPush = true;
		String tempVer = mapbeans.get(0).version;//赋值初始版本号
		for (int i = 0; i < mapbeans.size(); i ++) {//取出最新的版本信息
			if (mapbeans.get(i).version.compareTo(tempVer) > 0) {
				tempVer = mapbeans.get(i).version;
			}
			if (!mapbeans.get(i).isCanPush) {
				isCanPush = false;
			}
		}
		if(!isCanPush || bean == null) {
			if(CldPhoneNet.isNetConnected()) {

				CldProgress.showProgress(R.string.please_later);
				final String version = tempVer;
				getAsnList(deviceEnity, appBean.getNowCompatibleData(), new ICldGetAsnListener() {
					
					@Override
					public void OnGetResult(int errorcode, String reason, String licence) {
						CldProgress.cancelProgress();
						boolean isPay = false;
						if((errorcode == 0 || errorcode == 1)
								&& !TextUtils.isEmpty(licence)) {
							if (CldPndCarDataMgr.base1 != null) {
								if(licence.contains(CldPndCarDataMgr.base1.version.toUpperCase())) {
									CldCarASNBean bean = CldPndAppUpgradeUtil.getAsnBean(deviceEnity.getDevNo());
									sendMapDatasIsEnough(mapbeans, bean, appBean, deviceEnity);
								} else {
									isPay = true;
								}
							} else {
								if(licence.contains(version)) {
									CldCarASNBean bean = CldPndAppUpgradeUtil.getAsnBean(deviceEnity.getDevNo());
									sendMapDatasIsEnough(mapbeans, bean, appBean, deviceEnity);
								} else {
									isPay = true;
								}
							}

						} else {
							isPay = true;
						}
						if(isPay) {
							if(mIsPay) {
								Toast.makeText(HFModesManager.getContext(), "未获取到激活码，请稍后", Toast.LENGTH_LONG).show();
							}else {
								CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", 
										"导航已过免费升级有效期\n请前往购买", "购买", "取消", new PromptDialogListener() {
											
											@Override
											public void onSure() {
												CldPromptDialog.canclePromptDialog();
												enterPayH5(deviceEnity, appBean);
											}
											
											@Override
											public void onCancel() {
												
											}
										});
							}
						}
					}
				});
			} else {
				CldModeUtils.showToast("网络不给力，请检查网络连接");
			}
		} else {
			sendMapDatasIsEnough(mapbeans, bean, appBean, deviceEnity);
		}

	}

	public static void sendMapDatasIsEnough(List<CnvMapbean> mapbeans, CldCarASNBean bean,
											 final CldPndAppBean appBean, final CldPndDeviceEnity deviceEnity) {
		// Adds each map's district and NPak size minus its downloaded size to the 200 MB margin,
		// then compares with free size after dividing by 1024, as sendMapIsEnough does for one
		// map.
		long size = 200 * 1024 * 1024l;
		for (int i = 0; i <mapbeans.size(); i ++) {
			size += mapbeans.get(i).mapInfo.DistSize;
			size += mapbeans.get(i).mapInfo.NPakSize;
			size -= mapbeans.get(i).downSize;
		}
		if(deviceEnity.getFreeSize() > size / 1024) {
			String version = CldPndCarDataMgr.getMapShortVer();
			sendMapDatas(mapbeans, bean.getAsnList());
		} else {
			Toast.makeText(HFModesManager.getContext(), "车机空间不足，您可在车机设置中管理存储空间", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 发送车机地图更新信息
	 * @param mapbean
	 * @param mAsnList
	 */
	public static void sendMapData(CnvMapbean mapbean, final String mAsnList){
		// The cancel flag is reset before sending. The single-district list and ASN list replace
		// the static fields, and the district size is narrowed to int. The transfer screen I7
		// opens with type 0.
		CldPndUpgradeDataMgr.setIsCancelSendData(false);
		List<SyncFileList.DistrictInfo> mFlMap = new ArrayList<SyncFileList.DistrictInfo>();
		SyncFileList.DistrictInfo mrecordfp = new SyncFileList.DistrictInfo();
		mrecordfp.no = mapbean.mapInfo.DistNo;
		mrecordfp.ver = mapbean.version;
		mrecordfp.size = (int) mapbean.mapInfo.DistSize;
		mFlMap.add(mrecordfp);
		CldPndUpgradeUtil.mFlMap = mFlMap;
		CldPndUpgradeUtil.mAsnList = mAsnList;

		SyncCommand.sendMapData(mFlMap, mAsnList);

		Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("I7"));
		intent.putExtra("type", 0);
		HFModesManager.addMode(intent, CldNaviCtx.getClass("I7"));
	}
	/**
	 * 发送车机多个地图更新信息
	 * @param mapbeans
	 * @param mAsnList
	 */
	public static void sendMapDatas(List<CnvMapbean> mapbeans, final String mAsnList){
		// Same as sendMapData with one DistrictInfo per map. The static mFlMap and mAsnList are
		// replaced, not appended to, so they describe only the latest send.
		CldPndUpgradeDataMgr.setIsCancelSendData(false);
		List<SyncFileList.DistrictInfo> mFlMap = new ArrayList<SyncFileList.DistrictInfo>();
		SyncFileList.DistrictInfo mrecordfp = new SyncFileList.DistrictInfo();
		for (int i = 0; i < mapbeans.size(); i ++) {
			CnvMapbean mapbean = mapbeans.get(i);
			mrecordfp = new SyncFileList.DistrictInfo();
			mrecordfp.no = mapbean.mapInfo.DistNo;
			mrecordfp.ver = mapbean.version;
			mrecordfp.size = (int) mapbean.mapInfo.DistSize;
			mFlMap.add(mrecordfp);
		}
		CldPndUpgradeUtil.mFlMap = mFlMap;
		CldPndUpgradeUtil.mAsnList = mAsnList;

		SyncCommand.sendMapData(mFlMap, mAsnList);

		Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("I7"));
		intent.putExtra("type", 0);
		HFModesManager.addMode(intent, CldNaviCtx.getClass("I7"));
	}
	/**
	 * 发送车机app更新信息
	 * @param appBean
	 */
	public static void sendAppData(CldPndDeviceEnity mDevice, final CldPndAppBean appBean){
		// Space needed is the downloaded zip size plus the resource data size plus a 200*1024
		// margin, minus what is already pushed. It is compared with free size without the division
		// by 1024 used in the map checks.
		long s1 =appBean.getDlZipSize() + appBean.getResdateTotalSize() + 200 * 1024l - appBean.getPushSize();
		if(mDevice.getFreeSize() > s1) {
			mDevice.getMapVer();
			CldPndUpgradeDataMgr.setIsCancelSendData(false);
			List<File> filelist = new ArrayList<File>();
			// Package files are collected recursively from the app directory named by the
			// upper-cased download version.
			getFiles(filelist , CldNvBaseEnv.getAppPath() + File.separator + (appBean.getDlAppVer()).toUpperCase(), true);
			final List<SyncFileList.SyncFile> mFlApp = new ArrayList<SyncFileList.SyncFile>();
			for(int i=0 ; i<filelist.size() ; i++) {
				File file = filelist.get(i);
				if(!file.getName().endsWith("chk")) {
					SyncFileList.SyncFile msf = new SyncFileList.SyncFile();
					msf.fileSize = (int) file.length();
					msf.fileName = file.getName();
					mFlApp.add(msf);
				}
			}

			CldPndUpgradeUtil.mFlApp = mFlApp;
			CldPndUpgradeUtil.mAppVer = appBean.getDlAppVer();
			CldPndUpgradeUtil.mCompactVer = appBean.getDlCompatibleData();
			String mapVer = mDevice.getMapVer();
			// When the package's compatible data does not contain the unit's map version, the user
			// must confirm before the send. Otherwise the send starts at once. Either way the
			// transfer screen I7 opens with type 1 once sending begins.
			if(!mCompactVer.contains(mapVer)) {
				CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", 
						"发送该程序安装包，将导致车机部分城市数据不兼容，是否继续发送？", "发送", "取消", new PromptDialogListener() {
					
					@Override
					public void onSure() {
						CldPromptDialog.canclePromptDialog();
						SyncCommand.sendAppData(appBean.getDlAppVer(), appBean.getDlCompatibleData(), mFlApp);
						Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("I7"));
						intent.putExtra("type", 1);
						HFModesManager.addMode(intent, CldNaviCtx.getClass("I7"));
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			} else {
				SyncCommand.sendAppData(appBean.getDlAppVer(), appBean.getDlCompatibleData(), mFlApp);
				Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("I7"));
				intent.putExtra("type", 1);
				HFModesManager.addMode(intent, CldNaviCtx.getClass("I7"));
			}
		} else {
			Toast.makeText(HFModesManager.getContext(), "车机空间不足，您可在车机设置中管理存储空间", Toast.LENGTH_LONG).show();
		}
	}

	public static void sendProjectData(CldPndDeviceEnity mDevice, final CldPndProjectDataBean dataBean) {
		// Uses the same space rule with the project-data size and margin. The directory and
		// version name are the download name without its last four characters, upper-cased for the
		// path; for example, V105.zip gives V105. The transfer screen opens with type 8.
		if(mDevice.getFreeSize() > (dataBean.getDlSize() + 200 * 1024l - dataBean.getPushSize())) {
			String mapVer = mDevice.getMapVer();
			CldPndUpgradeDataMgr.setIsCancelSendData(false);
			List<File> filelist = new ArrayList<File>();
			String oriname = dataBean.getDlName();
			String dirName = oriname.substring(0, oriname.length() - 4);
			getFiles(filelist , CldNvBaseEnv.getAppPath() + File.separator + (dirName).toUpperCase(), true);
			List<SyncFileList.SyncFile> mFlApp = new ArrayList<SyncFileList.SyncFile>();
			for(int i=0 ; i<filelist.size() ; i++) {
				File file = filelist.get(i);
				if(!file.getName().endsWith("chk")) {
					SyncFileList.SyncFile msf = new SyncFileList.SyncFile();
					msf.fileSize = (int) file.length();
					msf.fileName = file.getName();
					mFlApp.add(msf);
				}
			}

			CldPndUpgradeUtil.mFlProjectData = mFlApp;
			CldPndUpgradeUtil.mProjectDataVer = dirName;
			SyncCommand.sendProjectData(dirName, mFlApp);
			Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("I7"));
			intent.putExtra("type", 8);
			HFModesManager.addMode(intent, CldNaviCtx.getClass("I7"));
		} else {
			Toast.makeText(HFModesManager.getContext(), "车机空间不足，您可在车机设置中管理存储空间", Toast.LENGTH_LONG).show();
		}
	}

	public static void getFiles(List<File> list, String filepath, boolean child) {
		// Appends every file under filepath. With child set, subdirectories are searched
		// recursively except those whose path contains .thumnail; otherwise only the top level is
		// read. A missing or unreadable directory adds nothing.
		File pathfile = new File(filepath);
		File[] files = pathfile.listFiles();
		if(files==null)
			return;
		for (int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {
				list.add(files[i]);
			} else {
				if(files[i].getAbsolutePath().contains(".thumnail")
						|| !child) {
					continue;
				}
				if(child) {
					getFiles(list , files[i].getAbsolutePath(), child);
				}
			}
		}
	}
	/**
	 * 最近一次连接车机的时间是否在有效期内
	 * @return
	 */
	public static boolean hasCarConnect() {
		// Takes the first device from the database list sorted on the time column. Returns true if
		// no more than the fixed 1471228928 ms threshold has passed since that device's recorded
		// time. A null list gives false.
		boolean hasConnect = false;
		long time = 1471228928l;
		List<CldPndDeviceEnity> pndDevice = CldDbUtils.getAll(CldPndDeviceEnity.class, "time", true);
		if(pndDevice != null) {
			if(System.currentTimeMillis() - pndDevice.get(0).getTime() <= time)
				hasConnect = true;
		}
		return hasConnect;
	}
	
	public static final String UPDATE_ACTION="PND_DOWNLOAD_UPDATE";
	public static final int MSG_ID_DOWNLOAD_UPDATE=100;
	public static final int MSG_ID_OPEN_WIFISYNC=101;
	public static final int MSG_ID_CLOSE_AP=102;
	public static final int PND_DATA_TYPE_APP = 1;
	public static final int PND_DATA_TYPE_MAP = 2;
	public static final int PND_DATA_TYPE_CAMERA = 3;//底层相机
	public static final int PND_DATA_TYPE_SP = 4;//mm升级标识
	public static final int PND_DATA_TYPE_PROJECT = 5;//客户数据
	public static final String PAYUPURLTEST = "http://test.upgrade.example/portal/www/?mod=nav&ctrl=Upgrade&ac=wap&s=";

	public static void trace(String log) {
    	// Writes to logcat under TJ and appends to CldPndUpgrade.log in the app log folder, but
    	// only when CldNaviUtil.isTestVerson() or CldNvBaseEnv.isEMode() is true.
    	if(CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
    		CldLog.i("TJ", log);
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/CldPndUpgrade.log", log);
    	}
    }
}
