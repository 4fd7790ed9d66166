/*
 * Parses packets received from the HUD and forwards their contents to a single registered
 * callback. handleHudData reads the protocol head and the data-pack head and drops anything whose
 * protocol version is not 1. A device-info packet (type 2) marks the handshake as answered in
 * CldBTManager and reports name, version and HUD type. A Wi-Fi info packet (type 9) reports
 * account, password, IP and port only when its status is 1.
 */
package com.belbetra.cm.misc.hud;

import com.belbetra.cm.hud.protocol.HUDProtocolData;
import com.belbetra.cm.misc.bt.CldBTManager;

public class CldHudDataParser {
	
	private TCHudManager.ICldJvDataCB jvStatusCB = null;

	private static CldHudDataParser sInstance;

	/** Shared parser of the Bluetooth HUD (CldHudManager/CldHudUtils); TCHudManager keeps its own. */
	public static synchronized CldHudDataParser getInstance() {
		if (sInstance == null) {
			sInstance = new CldHudDataParser();
		}
		return sInstance;
	}
	
	public void handleHudData(byte []data, int size) {
		if (data == null || size == 0) {
			return;
		}
		
		// Running offset into data; each body is read starting after the bytes already consumed.
		int curAppendPackLen = 0;
		
		HUDProtocolData.ProtocolHead head = new HUDProtocolData.ProtocolHead();
		head.setData(data);		
		
		HUDProtocolData.DataPakHead heandDataHead = new HUDProtocolData.DataPakHead();
		heandDataHead.setData(data);
		
		if (head.getProtVer() != 1) {
			return;
		}
		
		// The body starts right after both heads, so its offset is the sum of their lengths.
		curAppendPackLen += (head.getData().length + heandDataHead.getData().length);
		
		if (heandDataHead.getDataType() == 2) {
			HUDProtocolData.KDeviceInfo deviceInfo = new HUDProtocolData.KDeviceInfo();
			deviceInfo.setData(data, curAppendPackLen);
			curAppendPackLen += deviceInfo.getData().length;
			//处理KDeviceInfo
			handleResConnData(deviceInfo);
		} else if (heandDataHead.getDataType() == 9) {
			HUDProtocolData.KDevWifiInfo deviceInfo = new HUDProtocolData.KDevWifiInfo();
			deviceInfo.setData(data, curAppendPackLen);
			curAppendPackLen += deviceInfo.getData().length;
			//处理KDevWifiInfo
			handleWifiInfoData(deviceInfo);
		}
	}
	
	public void handleResConnData(HUDProtocolData.KDeviceInfo deviceInfo) {
		if (null == deviceInfo) {
			return;
		}
		
		int hudType = deviceInfo.getHudType();
		String jvVersion = deviceInfo.getJVVersion();
		String szName = deviceInfo.getSzName();
		// The handshake is marked answered even when no callback is set.
		CldBTManager.getInstance().setHudHandRes(true);
		if (null != jvStatusCB) {
			jvStatusCB.onConnRes(szName, jvVersion, hudType);
		}
	}
	
	/**
	 * Only one callback is kept; a later call replaces the earlier one, and null stops the
	 * notifications.
	 */
	public void setJvStatusCB(TCHudManager.ICldJvDataCB jvStatusCB) {
		this.jvStatusCB = jvStatusCB;
	}
	
	public void handleWifiInfoData(HUDProtocolData.KDevWifiInfo wifiInfo) {
		int status = wifiInfo.getStatus();
		// Statuses other than 1 produce no callback.
		if (status == 1) {
			String accout = wifiInfo.getAccount();
			String password = wifiInfo.getPassword();
			String ip = wifiInfo.getIp();
			String port = wifiInfo.getPort();
			if (null != jvStatusCB) {
				jvStatusCB.onWifiInfoRes(accout, password, ip, port);
			}
		}
	}
}
