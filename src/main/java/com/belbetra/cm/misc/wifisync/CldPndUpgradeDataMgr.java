/*
 * Tracks the user's connected devices and checks each one online for newer app or map data,
 * setting a shared flag when any has an update. The device list lives in a static field and is
 * backed by database rows. checkAllConnectedPnd loads that list from the database when it is
 * empty, then asks CldPndUpgradeUtil for each device's update info. The callbacks count the
 * replies and post message 2379 through HFModesManager once every device has answered. Other
 * methods keep the list and the device table in step, store download tasks in the database, and
 * read or rewrite a serialized map of upgrade records kept in one file under the app path.
 */
package com.belbetra.cm.misc.wifisync;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndDeviceEnity;
import com.belbetra.cm.misc.wifisync.CldPndUpCommonBean.CldPndUpRecordBean;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.pub.bean.CldKpndUpdateInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CldPndUpgradeDataMgr {
	/**
	 * Joined to CldNaviCtx.getAppPath() with "/" by both record-file methods, so they always read
	 * and write the same file.
	 */
	private final static String PND_UPRECORD_FILE_NAME = "KPNDMGR.CLD";
	/**
	 * Counts the check callbacks received; the check compares it with mListDevice.size() to tell
	 * when every device has replied.
	 */
	public static int index = 0;
	/**
	 * Shared device list; the add and update methods put a device at position 0, so the most
	 * recently handled device comes first.
	 */
	private static List<CldPndDeviceEnity> mListDevice;
	
	/**
	 * Becomes true only when the last callback of a check round arrives; after that, later checks
	 * only post message 2379 again.
	 */
	private static boolean mIsCheckNew = false;
	
	/**
	 * Only ever set to true in this class, by a callback that sees a newer app or map version.
	 */
	private static boolean mHasNew = false;
	
	/**
	 * Lets only one thread start a round of online requests while mIsCheckNew is still false.
	 */
	private static Object lock = new Object(); 
	
	private static boolean mIsCancelSendData = false;
	
	public static boolean getIsCheckNew() {
		return mIsCheckNew;
	}
	
	public static void setIsCheckNew(boolean isCheckNew) {
		mIsCheckNew = isCheckNew;
	}
	
	public static void checkAllConnectedPnd(){
		
		// The database is read only when the in-memory list is null or empty, so devices added at
		// runtime are not replaced.
		if(mListDevice == null || mListDevice.size() == 0){
			mListDevice = getAllConnectedPnd();
			if(mListDevice == null || mListDevice.size() == 0){
				// With no devices at all, the message is posted at once, because no callback would
				// ever post it.
				HFModesManager.sendMessage(null, 2379, null, null);
				return;
			}
		}
		
		if(!mIsCheckNew){
			synchronized(lock){
				// The flag is tested again inside the lock, because another thread may have
				// finished a round meanwhile. With no network, nothing is sent and no message is
				// posted.
				if(!mIsCheckNew && CldPhoneNet.isNetConnected()){
					for (final CldPndDeviceEnity device : mListDevice) {
						CldPndUpgradeUtil.checkPndUpInfo(device, new CldPndUpgradeUtil.ICldCheckMapInfoListener() {
							@Override
							public void onGetResult(int statusCode, String msg, CldKpndUpdateInfo pndInfo) {
								// Statuses 0, -1 and 1 are read as carrying info; any other status
								// is only counted.
								if (statusCode == 0 || statusCode == -1
										|| statusCode == 1) {
									if (pndInfo != null) {
										if (!TextUtils.isEmpty(pndInfo.devname)){
											device.setOlDevName(pndInfo.devname);
										}
										if (pndInfo.verinfo != null && !TextUtils.isEmpty(pndInfo.verinfo.verno)) {
											// Only the first two "-" parts are kept and compared
											// as strings, character by character. For example,
											// "A-2-9" becomes "A-2", and it counts as newer when
											// it sorts after getAppVer().
											String vol[] = pndInfo.verinfo.verno.split("-");
											if (vol != null && vol.length > 1) {
												String mapVerTmp = vol[0] + "-" + vol[1];
												if (mapVerTmp.compareTo(device.getAppVer())>0) {
													mHasNew = true;
												}
											}
										}
										if (!TextUtils.isEmpty(pndInfo.currdatalist)) {
											 String sortstr = CldPndUpgradeUtil.sortData(pndInfo.currdatalist);
											 String[] currdata= sortstr.split(",");
											// The last entry of the sorted, comma-split list is
											// compared with the device's map version; a later
											// entry marks an update.
											if ((currdata != null) && (currdata[currdata.length -1].compareTo(device.getMapVer()) > 0)) {
												mHasNew = true;
											}
										}
									}
								}
								// Every callback is counted, failed ones too, so the round still
								// ends when some requests fail.
								index ++;
								if (index == mListDevice.size()) {
									HFModesManager.sendMessage(null, 2379, null, null);
									mIsCheckNew = true;
								}
							}
						}, null);
					}
				}
			}
		}else{
			HFModesManager.sendMessage(null, 2379, null, null);
		}
	}
	
	public static void init(){
		checkAllConnectedPnd();
	}
	
	public static boolean isPNDHasNew(){
		return mHasNew;
	}
	
	public static List<CldPndDeviceEnity> getCheckAllConnectedPnd(){
		
		// The online replies arrive later through callbacks, so the returned list may not yet
		// carry updated online names.
		checkAllConnectedPnd();
		return mListDevice;
	}
	
	public static List<CldPndDeviceEnity> getDeviceList(){
		return mListDevice;
	}
	
	/**
	 * Replaces any entry with the same device number and puts this device first. Before a round
	 * has finished, a null list stays null and the device is not added; after it, a null list is
	 * created.
	 */
	public static void addDeviceInCheckList(CldPndDeviceEnity pndDevice) {
		if(!mIsCheckNew){
			if(mListDevice == null){
				return;
			}
			int index = -1;
			for (int i = 0; i < mListDevice.size(); i++) {
				CldPndDeviceEnity enity = mListDevice.get(i);
				if (pndDevice.getDevNo().equals(enity.getDevNo())) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				mListDevice.remove(index);
			}
			mListDevice.add(0, pndDevice);
		}else{
			if (mListDevice != null) {
				int index = -1;
				for (int i = 0; i < mListDevice.size(); i++) {
					CldPndDeviceEnity enity = mListDevice.get(i);
					if (pndDevice.getDevNo().equals(enity.getDevNo())) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					mListDevice.remove(index);
				}
				mListDevice.add(0, pndDevice);
			} else {
				mListDevice = new ArrayList<CldPndDeviceEnity>();
				mListDevice.add(pndDevice);
			}
		}
	}
	
	public static void deleteCheckDeviceList(String devNo){
		if(mListDevice == null || mListDevice.size() == 0){
			return;
		}
		for (CldPndDeviceEnity enity : mListDevice) {
			if(enity.getDevNo().equals(devNo)){
				// Returning straight after the remove means the for-each never steps again over
				// the changed list. Only the first match is removed.
				mListDevice.remove(enity);
				return;
			}
		}
	}
	
	public static void savePndDataDLTask(CldPndDataDLTask task){
		if(task == null)
			return;
		// Null tasks are skipped before logging, because toString() would throw on them.
		CldLog.i("car update", "savePndDataDLTask task =" + task.toString());
		
		CldDbUtils.save(task);
	}
	
	public static List<CldPndDataDLTask> getPndDataDLStatus(String taskNo){
		if(TextUtils.isEmpty(taskNo))
			return null;
		List<CldPndDataDLTask> tasks = null;
		try {
			// All rows whose taskNo column equals the argument; on a DbException the method
			// returns null.
			tasks = CldDbUtils.getDbInstance().findAll(Selector.from(CldPndDataDLTask.class).where("taskNo", "=", taskNo)); 
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(tasks != null){
			for (int i = 0; i < tasks.size(); i++) {
				CldLog.i("car update", "getPndDataDLStatus  =" + tasks.get(i).toString());
			}
		}
		return tasks;
	}
	
	public static List<CldPndDataDLTask> getAllDLTask(){
		return CldDbUtils.getAll(CldPndDataDLTask.class);
	}
	
	/**
	 * Reads back the whole map that savePndUpRecord wrote. Returns null when the file is missing,
	 * unreadable, or holds an unknown class.
	 */
	public synchronized static HashMap<String, List<CldPndUpRecordBean>> getAllPndUpRecords(){
		String recordFilePath = new StringBuilder(CldNaviCtx.getAppPath())
		.append("/").append(PND_UPRECORD_FILE_NAME).toString();
		
		HashMap<String, List<CldPndUpRecordBean>> map = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(recordFilePath);
			ObjectInputStream ois = new ObjectInputStream(fileInputStream);
			map = (HashMap<String, List<CldPndUpRecordBean>>) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		CldLog.i("car update", "getAllPndUpRecords ,recordFilePath="+recordFilePath);
		if(map != null){
			CldLog.i("car update", "getAllPndUpRecords map ="+map.toString());
		}
		return map;
	}
	
	/**
	 * Overwrites the file with the whole map. Callers read it with getAllPndUpRecords, change it,
	 * and pass it back here. Synchronized with the reader so a read never overlaps a write.
	 */
	public synchronized static void savePndUpRecord(HashMap<String, List<CldPndUpRecordBean>> map) {
		if(map == null){
			return;
		}
		String recordFilePath = new StringBuilder(CldNaviCtx.getAppPath())
		.append("/").append(PND_UPRECORD_FILE_NAME).toString();
		CldLog.i("car update", "savePndUpRecord ,recordFilePath="+recordFilePath);
		CldLog.i("car update", "savePndUpRecord map="+map.toString());
		try {
			FileOutputStream fos = new FileOutputStream(recordFilePath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(map);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works as an upsert. A stored row with the same device number gets every field copied from
	 * the argument and is saved again, keeping its own online name. Otherwise the argument is
	 * saved as a new row.
	 */
	public static void saveConnectedPndDevice(CldPndDeviceEnity pndDevice){
	
		if(pndDevice == null){
			return;
		}
		List<CldPndDeviceEnity> listDevices = getAllConnectedPnd();
		if(listDevices != null){
			boolean same = false;
			for (CldPndDeviceEnity enity : listDevices) {
				if(pndDevice.getDevNo().equals(enity.getDevNo())){
					same = true;
					enity.setVerKey(pndDevice.getVerKey());
					enity.setAppVer(pndDevice.getAppVer());
					enity.setBtMac(pndDevice.getBtMac());
					enity.setCamVer(pndDevice.getCamVer());
					enity.setDevName(pndDevice.getDevName());
					enity.setDevNo(pndDevice.getDevNo());
					enity.setFreeSize(pndDevice.getFreeSize());
					enity.setIcCid(pndDevice.getIcCid());
					enity.setLicence(pndDevice.getLicence());
					enity.setMapVer(pndDevice.getMapVer());
					enity.setSafeCode(pndDevice.getSafeCode());
					enity.setStatus(pndDevice.getStatus());
					enity.setSupPart(pndDevice.getSupPart());
					enity.setUsedSize(pndDevice.getUsedSize());
					enity.setWifiMac(pndDevice.getWifiMac());
					enity.setTime(pndDevice.getTime());
					enity.setTypeData(pndDevice.getTypeData());
					enity.setTypeNum(pndDevice.getTypeNum());
					if(!TextUtils.isEmpty(enity.getOlDevName())){
						enity.setOlDevName(enity.getOlDevName());
					}
					CldDbUtils.save(enity);
					break;
				}
			}
			// The match loop breaks after the first hit, so at most one stored row is updated per
			// call.
			if(!same){
				CldLog.i("car update", "save ="+pndDevice.toString());
				CldDbUtils.save(pndDevice);
			}
		}else{
			CldLog.i("car update", "save ="+pndDevice.toString());
			CldDbUtils.save(pndDevice);
		}
	}
	
	/**
	 * Keeps the online name of the old entry when the new object lacks one, so a reconnect does
	 * not blank the name shown.
	 */
	public static void updateShowConnectedPndDeviceList(CldPndDeviceEnity pndDevice){
		if(pndDevice == null){
			return;
		}
		if(mListDevice != null){
			int index = -1;
			for (int i=0; i<mListDevice.size(); i++) {
				CldPndDeviceEnity enity = mListDevice.get(i);
				if (pndDevice.getDevNo().equals(enity.getDevNo())) {
					index = i;
					if(TextUtils.isEmpty(pndDevice.getOlDevName()) 
							&& !TextUtils.isEmpty(mListDevice.get(i).getOlDevName())){
						pndDevice.setOlDevName(mListDevice.get(i).getOlDevName());
					}	
					break;
				}
			}
			if(index != -1){
				mListDevice.remove(index);
			}
		}else{
			mListDevice = new ArrayList<CldPndDeviceEnity>();
		}
		mListDevice.add(0, pndDevice);
	}
	
	/**
	 * Removes every matching database row, and also removes the device from the in-memory list so
	 * both stay in step.
	 */
	public static void deleteConnectedPndDevice(CldPndDeviceEnity pndDevice){
		
		if(pndDevice == null){
			return;
		}
		List<CldPndDeviceEnity> listDevices = getAllConnectedPnd();
		if(listDevices != null){
			for (CldPndDeviceEnity enity : listDevices) {
				if(pndDevice.getDevNo().equals(enity.getDevNo())){
					CldLog.i("car update", "delete ="+enity.toString());
					CldDbUtils.delete(enity);
					deleteCheckDeviceList(enity.getDevNo());
				}
			}
		}
	}
	
	/**
	 * Reads the whole table and returns the first row whose device number equals devNo, or null
	 * when there is none or devNo is empty.
	 */
	public static CldPndDeviceEnity getConnectedPndDevice(String devNo){
		if(TextUtils.isEmpty(devNo))
			return null;
		
		List<CldPndDeviceEnity> listDevices = getAllConnectedPnd();
		if(listDevices != null){
			for (CldPndDeviceEnity enity : listDevices) {
				if(devNo.equals(enity.getDevNo())){
					CldLog.i("car update", "delete ="+enity.toString());
					return enity;
				}
			}
		}
		return null;
	}
	
	public static List<CldPndDeviceEnity> getAllConnectedPnd(){
		
		// All device rows ordered by the "time" column with the flag true; the trace line logs
		// each row's key fields.
		List<CldPndDeviceEnity> list = CldDbUtils.getAll(CldPndDeviceEnity.class, "time", true);
		if(list != null){
			for (CldPndDeviceEnity device : list) {
				CldPndUpgradeUtil.trace("-----设备码" + device.getDevNo() + "  设备Key:  " + device.getVerKey() + 
						"  设备名称: " + device.getOlDevName() + "  设备激活码：" + device.getOlLicense());
			}
		}
		
		return list;
	}
	
	/**
	 * Stored and returned only here; senders poll getIsCancelSendData to stop sending.
	 */
	public static void setIsCancelSendData(boolean isCancelSendData) {
		mIsCancelSendData = isCancelSendData;
	}
	
	public static boolean getIsCancelSendData() {
		return mIsCancelSendData;
	}
	
}
