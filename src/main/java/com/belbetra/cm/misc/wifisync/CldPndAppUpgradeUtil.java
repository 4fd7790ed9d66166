/*
 * Keeps per-device app upgrade records and car ASN lists in the local database, with static lists
 * that act as lazily loaded caches of those tables. Readers fill a cache from the database on
 * first use, and the add methods change only the cached copy. The save methods read rows fresh
 * from the database and write back a single row, so they never touch the caches. Callers needing
 * both cache and storage must call each kind. The class also holds a current connection bean and
 * device-extend bean set by callers, and writes caller-tagged trace logs in test or E mode.
 */
package com.belbetra.cm.misc.wifisync;

import android.text.TextUtils;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.file.CldDirectory;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CldPndAppUpgradeUtil {
	/**
	 * Cache of app beans; null until first read, after which later calls reuse it instead of
	 * rereading the database.
	 */
	private static List<CldPndAppBean> mPndAppInfo;
	private static List<CldCarASNBean> mPndASNInfo;
	private static CldPndDeviceExtendBean mDeviceExtendBean;

	public static List<CldPndAppBean> getAllPndAppInfo() {
		List<CldPndAppBean> allPndAppInfos = null;
		allPndAppInfos = CldDbUtils.getAll(CldPndAppBean.class);
		return allPndAppInfos;
	}

	/**
	 * Never returns null: an empty id or an unknown id yields a new blank bean that is not cached.
	 * When nothing can be loaded, the returned blank bean is also put into a new cache list, so
	 * later lookups find a list instead of null.
	 */
	public static CldPndAppBean getPndAppInfo(String deviceId) {
		if(TextUtils.isEmpty(deviceId))
			return new CldPndAppBean();
		
		if (mPndAppInfo == null)
			mPndAppInfo = checkLocalAppExsit();
		if(mPndAppInfo == null){
			CldPndAppBean pndAppInfo = new CldPndAppBean();
			mPndAppInfo = new ArrayList<CldPndAppBean>();
			mPndAppInfo.add(pndAppInfo);
			return pndAppInfo;
		}
		for (CldPndAppBean appInfo : mPndAppInfo) {
			// Matching is by exact device id; cached beans with an empty id are skipped, so they
			// are never returned.
			if(!TextUtils.isEmpty(appInfo.getDeviceId()) && appInfo.getDeviceId().equals(deviceId)) {
				return appInfo;
			}
		}
		return new CldPndAppBean();
	}
	
	/**
	 * Reads the table on every call and ignores the mDeviceExtendBean field; null means an empty
	 * devNo, no rows, or no match.
	 */
	public static CldPndDeviceExtendBean getDeviceExtend(String devNo){
		if(TextUtils.isEmpty(devNo))
			return null;
		List<CldPndDeviceExtendBean> allDeviceExtend = null;
		allDeviceExtend = CldDbUtils.getAll(CldPndDeviceExtendBean.class);
		if(allDeviceExtend == null)
			return null;
		for (CldPndDeviceExtendBean deviceExtend : allDeviceExtend) {
			if(deviceExtend.getDevNo().equals(devNo)){
				return deviceExtend;
			}
		}
		return null;
	}

	/**
	 * Like getPndAppInfo but uncached, and a blank bean is returned whenever no row matches.
	 */
	public static CldPndProjectDataBean getProjectDataBean(String deviceId) {
		if(TextUtils.isEmpty(deviceId))
			return new CldPndProjectDataBean();
		List<CldPndProjectDataBean> allprojectDataBeans = CldDbUtils.getAll(CldPndProjectDataBean.class);
		if(allprojectDataBeans == null)
			return new CldPndProjectDataBean();
		
		for (CldPndProjectDataBean appInfo : allprojectDataBeans) {
			if(!TextUtils.isEmpty(appInfo.getDeviceId()) && appInfo.getDeviceId().equals(deviceId))
				return appInfo;
		}
		return new CldPndProjectDataBean();
	}
	
	/**
	 * Updates only the in-memory cache, not the database. A cached bean with the same device id
	 * gets every field copied onto it, which keeps references held elsewhere valid; otherwise the
	 * given bean is appended. The incoming device id must be non-null because equals is called on
	 * it.
	 */
	public static void addAppBeanInList(CldPndAppBean appBean) {
		if (mPndAppInfo == null)
			mPndAppInfo = checkLocalAppExsit();
		if (mPndAppInfo == null)
			mPndAppInfo = new ArrayList<CldPndAppBean>();
		for (int i = 0; i < mPndAppInfo.size(); i++) {
			CldPndAppBean pndAppBean = mPndAppInfo.get(i);
			if (appBean.getDeviceId().equals(pndAppBean.getDeviceId())) {
				pndAppBean.setAppDesc(appBean.getAppDesc());
				pndAppBean.setAppFileName(appBean.getAppFileName());
				pndAppBean.setAppTitle(appBean.getAppTitle());
				pndAppBean.setAppurl(appBean.getAppurl());
				pndAppBean.setAppVer(appBean.getAppVer());
				pndAppBean.setNewCompatibleData(appBean
						.getNewCompatibleData());
				pndAppBean.setDeviceId(appBean.getDeviceId());
				pndAppBean.setDlAppdesc(appBean.getDlAppdesc());
				pndAppBean.setDlAppProgress(appBean.getDlAppProgress());
				pndAppBean.setDlAppSize(appBean.getDlAppSize());
				pndAppBean.setDlAppTitle(appBean.getDlAppTitle());
				pndAppBean.setDlAppVer(appBean.getDlAppVer());
				pndAppBean.setDlCompatibleData(appBean
						.getDlCompatibleData());
				pndAppBean.setDLSurport(appBean.getisDLSurport());
				pndAppBean.setHasDLApp(appBean.getisHasDLApp());
				pndAppBean.setPushStatus(appBean.getPushStatus());
				pndAppBean.setHasUp(appBean.getisHasUp());
				pndAppBean.setNowAppVer(appBean.getNowAppVer());
				pndAppBean.setNowCompatibleData(appBean
						.getNowCompatibleData());
				pndAppBean.setNowSurport(appBean.getisNowSurport());
				pndAppBean.setOlasnList(appBean.getOlasnList());
				pndAppBean.setResdataFilelist(appBean
						.getResdataFilelist());
				pndAppBean.setResdataFileNums(appBean
						.getResdataFileNums());
				pndAppBean.setResdataurl(appBean.getResdataurl());
				pndAppBean.setResdateTotalSize(appBean
						.getResdateTotalSize());
				pndAppBean.setSize(appBean.getSize());
				pndAppBean.setSurport(appBean.getisSurport());
				return;
			}
		}
		mPndAppInfo.add(appBean);

	}

	/**
	 * Beans without a device id are ignored. Otherwise the rows are reloaded, all fields are
	 * copied onto the first row with the same id and only that row is saved. If there is no match,
	 * the bean is saved as a new row.
	 */
	public static void savePndAppInfo(CldPndAppBean appBean) {
		if (appBean.getDeviceId() == null)
			return;
		
		List<CldPndAppBean> pndAppBeans = getAllPndAppInfo();
		if(pndAppBeans != null){
			for (CldPndAppBean pndAppBean : pndAppBeans) {
				if (appBean.getDeviceId().equals(pndAppBean.getDeviceId())) {
						pndAppBean.setAppDesc(appBean.getAppDesc());
						pndAppBean.setAppFileName(appBean.getAppFileName());
						pndAppBean.setAppTitle(appBean.getAppTitle());
						pndAppBean.setAppurl(appBean.getAppurl());
						pndAppBean.setAppVer(appBean.getAppVer());
						pndAppBean.setNewCompatibleData(appBean.getNewCompatibleData());
						pndAppBean.setDeviceId(appBean.getDeviceId());
						pndAppBean.setDlAppdesc(appBean.getDlAppdesc());
						pndAppBean.setDlAppProgress(appBean.getDlAppProgress());
						pndAppBean.setDlAppSize(appBean.getDlAppSize());
						pndAppBean.setDlAppTitle(appBean.getDlAppTitle());
						pndAppBean.setDlAppVer(appBean.getDlAppVer());
						pndAppBean.setDlCompatibleData(appBean.getDlCompatibleData());
						pndAppBean.setDLSurport(appBean.getisDLSurport());
						pndAppBean.setHasDLApp(appBean.getisHasDLApp());
						pndAppBean.setPushStatus(appBean.getPushStatus());
						pndAppBean.setHasUp(appBean.getisHasUp());
						pndAppBean.setNowAppVer(appBean.getNowAppVer());
						pndAppBean.setNowCompatibleData(appBean.getNowCompatibleData());
						pndAppBean.setNowSurport(appBean.getisNowSurport());
						pndAppBean.setOlasnList(appBean.getOlasnList());
						pndAppBean.setResdataFilelist(appBean.getResdataFilelist());
						pndAppBean.setResdataFileNums(appBean.getResdataFileNums());
						pndAppBean.setResdataurl(appBean.getResdataurl());
						pndAppBean.setResdateTotalSize(appBean.getResdateTotalSize());
						pndAppBean.setSize(appBean.getSize());
						pndAppBean.setSurport(appBean.getisSurport());
						CldDbUtils.save(pndAppBean);
						return;
				}
			}
		}
		CldDbUtils.save(appBean);
	}

	/**
	 * Clears the table only; mPndAppInfo keeps whatever it already holds.
	 */
	public static void deletePndAppInfo() {
		CldDbUtils.deleteAll(CldPndAppBean.class);
	}

	/**
	 * Loads the cache if needed and checks each entry. For example, a bean with hasDLApp true and
	 * dlAppVer "x" keeps the flag only if the directory appPath/x exists. The flag is cleared in
	 * memory without being saved. Entries with an empty device id are deleted from the database
	 * but stay in the returned list.
	 */
	public static List<CldPndAppBean> checkLocalAppExsit() {
		if (mPndAppInfo == null)
			mPndAppInfo = getAllPndAppInfo();
		if(mPndAppInfo == null)
			return null;
		for (CldPndAppBean pndAppBean : mPndAppInfo) {
			if ((pndAppBean.getisHasDLApp())
					&& (!CldDirectory.isExist(CldNaviCtx.getAppPath()
							+ File.separator + pndAppBean.getDlAppVer()))) {
				pndAppBean.setHasDLApp(false);
			}
			if(TextUtils.isEmpty(pndAppBean.getDeviceId())){
				CldDbUtils.delete(pndAppBean);
			}
		}
		return mPndAppInfo;
	}

	/**
	 * Connection bean held for callers; set and read only through the accessors below and never
	 * loaded from storage.
	 */
	private static CldPndAppBean mConnectionAppBean;

	public static CldPndAppBean getmConnectionAppBean() {
		return mConnectionAppBean;
	}

	public static void setmConnectionAppBean(
			CldPndAppBean mConnectionAppBean) {
		CldPndAppUpgradeUtil.mConnectionAppBean = mConnectionAppBean;
	}

	//PND_CAR
	public static List<CldCarASNBean> getPndAsnList() {
		// May return null when the table yields nothing, because a null load leaves the cache
		// unset.
		if(mPndASNInfo == null)
			mPndASNInfo = getAllAsn();
		return mPndASNInfo;
	}
	
	private static List<CldCarASNBean> getAllAsn(){
		List<CldCarASNBean> allCarASNBeans = null;
		allCarASNBeans = CldDbUtils.getAll(CldCarASNBean.class);
		return allCarASNBeans;
	}

	/**
	 * Same update-or-insert rule as savePndAppInfo, but only the ASN list is copied onto a
	 * matching row.
	 */
	public static void saveAsn(CldCarASNBean asnBean) {
		if (asnBean.getDeviceId() == null)
			return;
		List<CldCarASNBean> allCarASNBeans = getAllAsn();
		if(allCarASNBeans != null){
			for (CldCarASNBean bean : allCarASNBeans) {
				if (asnBean.getDeviceId().equals(bean.getDeviceId())) {
					bean.setAsnList(asnBean.getAsnList());
					CldDbUtils.save(bean);
					return;
				}
			}
		}
		CldDbUtils.save(asnBean);
	}

	/**
	 * Changes the cached list only; replaces a matching entry's ASN list or appends the bean.
	 */
	public static void addAsnInList(CldCarASNBean asnBean) {
		if (mPndASNInfo == null)
			mPndASNInfo = getAllAsn();
		if (mPndASNInfo == null)
			mPndASNInfo = new ArrayList<CldCarASNBean>();
		for(CldCarASNBean asn:mPndASNInfo){
			if (asnBean.getDeviceId().equals(asn.getDeviceId())) {
				asn.setAsnList(asnBean.getAsnList());
				return;
			}
		}
		mPndASNInfo.add(asnBean);
	}

	/**
	 * Returns null for an empty id, an empty cache or no match. Each cached entry must have a
	 * non-null device id, since equals is called on it.
	 */
	public static CldCarASNBean getAsnBean(String devicdId) {
		if (TextUtils.isEmpty(devicdId)) {
			return null;
		}
		if (mPndASNInfo == null)
			mPndASNInfo = getAllAsn();
		if(mPndASNInfo == null)
			return null;
		for (CldCarASNBean asnBean : mPndASNInfo) {
			if (asnBean.getDeviceId().equals(devicdId))
				return asnBean;
		}
		return null;
	}
	public static CldPndDeviceExtendBean getmDeviceExtendBean() {
		return mDeviceExtendBean;
	}

	public static void setmDeviceExtendBean(CldPndDeviceExtendBean mDeviceExtendBean) {
		CldPndAppUpgradeUtil.mDeviceExtendBean = mDeviceExtendBean;
	}
	
	/*******************************Log*****************************************/
	public static void trace(String tag, String szInfo) {
		if (!CldNaviUtil.isTestVerson() && !CldNvBaseEnv.isEMode())
			return;
		CldLog.i("SoceketCon", szInfo);

		String logfile = TextUtils.isEmpty(tag) ? CldNvBaseEnv.getAppLogFilePath() + "/CldCarParse.log" : CldNvBaseEnv.getAppLogFilePath() + "/" + tag;
		CldLog.logToFile(logfile, getLogTagSufix(szInfo));
	}
	
	public static String getLogTagSufix(String str) {
		StackTraceElement localStackTraceElement = getStackTraceElement();
		String clsName = localStackTraceElement.getClassName();
		String tag = clsName.substring(clsName.lastIndexOf(".") + 1);

		return str + String.format(" @%s:%s(%d)", localStackTraceElement.getMethodName(),
				localStackTraceElement.getFileName(),localStackTraceElement.getLineNumber());
	}
	public static StackTraceElement getStackTraceElement() {
		// The fixed index counts the frames between the thread stack call and the logging caller
		// reached through trace. Adding or removing a wrapper in that chain changes which method
		// is reported.
		return Thread.currentThread().getStackTrace()[5];
	}
}
