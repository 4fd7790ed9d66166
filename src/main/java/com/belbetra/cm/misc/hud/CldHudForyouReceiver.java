/*
 * Receives navigation requests from the HUD by broadcast and runs the authorization flow for
 * Bluetooth devices. A request carries a protocol packet, a navigation switch and the device
 * serial, license and program version. When guiding and the packet flag is "KBT", the receiver
 * checks the locally saved authorizations for the license. If a saved record matches exactly, it
 * reports success and registers the HUD data callback. If no record exists for the license, it
 * asks the online genuine check and saves the record on success. Results go back as an RES_ACTION
 * broadcast carrying one of the AUTH_TYPE codes; turning guidance off unregisters the callback.
 */
package com.belbetra.cm.misc.hud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.hud.protocol.HUDProtocolData;
import com.belbetra.cm.misc.hud.misc.ForyouHudAuthUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldKpndCheckGenuineParm;

import java.util.List;

public class CldHudForyouReceiver extends BroadcastReceiver {
	
	public static final String REQ_ACTION = "cld.hud.navi.request";
	private static final String RES_ACTION = "cld.hud.auth.result";
	
	/**
	 * Taken from the guide-type body when present; otherwise it keeps its last value and is later
	 * passed to ForyouHudManager.
	 */
	private int hudType = 0;
	
	/**
	 * Result codes sent in the "auth_result" extra.
	 */
	private class AUTH_TYPE {
		public static final int AUTH_SUCCESS = 0;
		public static final int AUTH_PARAM_ERROR = 1;
		public static final int AUTH_FAIL = 2;
		public static final int AUTH_ERROR = -1;
		public static final int NOT_REACHABLE = -2;
	}
	
	@Override
	public void onReceive(Context cxt, Intent intent) {
		if (intent.getAction().equals(REQ_ACTION)) {
			byte[] data = intent.getByteArrayExtra("content");
			boolean isGuiding = intent.getBooleanExtra("navi_switch", false);
			final String deviceId = intent.getStringExtra("deviceID");//序列号 即 sn
			final String licenseId = intent.getStringExtra("licenseID");
			final String version = intent.getStringExtra("programVersion");
			
			HUDProtocolData.ProtocolHead head = new HUDProtocolData.ProtocolHead();
			HUDProtocolData.DataPakHead heandDataHead = new HUDProtocolData.DataPakHead();
			
			if (null != data) {
				head.setData(data);
				heandDataHead.setData(data);
			}
			
			String flag = head.getDataFlag();
			
			// The low bit of the data type means a guide-type body follows both heads.
			if ((heandDataHead.getDataType() & 1) != 0) {
				HUDProtocolData.KGuideType guideType = new HUDProtocolData.KGuideType();
				guideType.setData(data, head.getData().length + heandDataHead.getData().length);
				hudType = guideType.getType();
			}
			
			if (isGuiding) {
				// 判断该蓝牙hud是否经过了鉴权，如果没有鉴权则需要发起鉴权
				if(flag.equals("KBT")) {
					
					// All three identifiers are needed both to match saved records and to run the
					// online check.
					if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(licenseId) || TextUtils.isEmpty(version)) {
						sendAuthResult(AUTH_TYPE.AUTH_PARAM_ERROR);
						return;
					}
					
					List<ForyouHudAuthUtil.ForyouHudInfo> list = ForyouHudAuthUtil.getHudInfoByAno(licenseId);
					
					// If records exist for the license but none matches serial, license and
					// version, no result is broadcast and no online check is made.
					if (null != list && list.size() > 0) {
						boolean isContain = false;
						for (ForyouHudAuthUtil.ForyouHudInfo info : list) {
							if(info.getSn().equals(deviceId) && info.getAno().equals(licenseId)
									&& info.getVer().equals(version)) {
								isContain = true;
								break;
							}
						}
						if (isContain) {
							// 本地已保存过鉴权信息，无需再次申请
							sendAuthResult(AUTH_TYPE.AUTH_SUCCESS);
							ForyouHudManager.getInstance().setHudType(hudType);
							ForyouHudManager.getInstance().registerHudDataCB();
						}

					} else {
						// The online check is made only when the license has no saved records at
						// all.
						if (CldPhoneNet.isNetConnected()) {
							final CldKpndCheckGenuineParm param = new CldKpndCheckGenuineParm();
							param.sn = deviceId;
							param.ver = version;
							param.ano = licenseId;
							param.safecode = "0";
							CldKCommonAPI.getInstance().checkKpndGenuine(param, new CldKCommonAPI.ICldKCheckKpndGenuineListener() {
								
								@Override
								public void onGetResult(int reqId, boolean isAuth) {
									// A nonzero reqId is reported as AUTH_ERROR; only with reqId 0
									// does isAuth decide between success and failure.
									if (reqId == 0) {
										if(isAuth) {
											sendAuthResult(AUTH_TYPE.AUTH_SUCCESS);
											// Saving the record lets the next request for this
											// device pass from the saved records without a network
											// call.
											ForyouHudAuthUtil.saveHudInfo(param.sn, param.ano, param.ver);
											
											ForyouHudManager.getInstance().setHudType(hudType);
											ForyouHudManager.getInstance().registerHudDataCB();
										} else {
											sendAuthResult(AUTH_TYPE.AUTH_FAIL);
										}

									} else {
										sendAuthResult(AUTH_TYPE.AUTH_ERROR);
									}
								}
							});
						} else {
							//网络不可达
							sendAuthResult(AUTH_TYPE.NOT_REACHABLE);
						}
					}
				}
			} else {
				//停止导航时
				ForyouHudManager.getInstance().unregisterHudDataCB();
			}
		}
	}
	
	private void sendAuthResult(int type) {
		// No result is sent when there is no current context.
		Context context = HFModesManager.getCurrentContext();
		if (null != context) {
			Intent intent = new Intent(RES_ACTION);
			intent.putExtra("auth_result", type);
			context.sendBroadcast(intent);
		}
	}
}
