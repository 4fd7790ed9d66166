/*
 * Handles a cloud message broadcast once the map is ready. The serialized CldSapKMParm list is
 * converted into system messages, which are published through static fields that other code reads.
 * Messages of type 4 go into csmEggs only when getRcmode() is true; if any exist, a notice tone
 * plays, the thread waits 1.2 s and a spoken summary follows. Any message posts UI message 10145
 * and reports a statistics event. Both static lists are replaced on every handled broadcast, so
 * readers see only the latest batch.
 */
package com.belbetra.navicm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldSystemMsg;
import com.belbetra.navicm.message.CldCloudMsgHelper;
import com.belbetra.ols.sap.bean.CldSapKMParm;

import java.util.ArrayList;
import java.util.HashMap;

public class CldCloudShareReceiver extends BroadcastReceiver {

	public static ArrayList<CldSystemMsg> systemMsgList;
	public static ArrayList<CldSystemMsg> csmEggs = null;
	private boolean isOpenTmc;
	private CldNewsApi cldNewsApi = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Before map init the broadcast is dropped entirely, and the static lists keep their
		// previous contents.
		if (!NaviAppBL.isMapInit()) {
			return;
		}
		// Reads the settings bean set up at application start; a null bean here would throw on the
		// next line.
		InitializationBeansKey initializationBeansKey = HMIModeUtils.initializationBeansKey;
		isOpenTmc = initializationBeansKey.getRcmode();
		cldNewsApi = CldNewsApi.getinstance();
		@SuppressWarnings("unchecked")
		ArrayList<CldSapKMParm> listOfCldSapKMParm = (ArrayList<CldSapKMParm>) intent
				.getSerializableExtra("listOfCldSapKMParm");
		systemMsgList = new ArrayList<CldSystemMsg>();
		csmEggs = new ArrayList<CldSystemMsg>();

		if (listOfCldSapKMParm != null && listOfCldSapKMParm.size() > 0) {
			cldNewsApi.ConvertMessageFormat(listOfCldSapKMParm, null, null,
					systemMsgList);
		}

		// sySNum counts the converted messages; a null or empty extra leaves it at 0.
		CldCloudMsgHelper.sySNum = systemMsgList.size();
		if (CldCloudMsgHelper.sySNum > 0) {
			CldCloudMsgHelper.isShowA1 = false;
		}

		String filter = "";
		// filter is non-empty only when at least one message arrived, and it is replaced by egg
		// text before being spoken. For example, one egg with content X speaks "路况彩蛋:X", and three
		// eggs speak "收到3条路况彩蛋消息".
		if (CldCloudMsgHelper.sySNum == 1) {
			filter = "收到一条系统消息";
		} else if (CldCloudMsgHelper.sySNum > 1) {
			filter = "收到多条消息";
		}

		if (systemMsgList != null && systemMsgList.size() > 0) {
			for (int i = 0; i < systemMsgList.size(); i++) {
				if (systemMsgList.get(i).getMsgType() == 4 && isOpenTmc) {
					csmEggs.add(systemMsgList.get(i));
				}
			}
		}

		if (NaviAppCtx.getAppContext() != null && !TextUtils.isEmpty(filter)
				&& (csmEggs != null && csmEggs.size() > 0)) {
			HMIModeUtils.isPlayVoice = true;
			HMIModeUtils.playNoticeVoice();
			try {
				// Gives the notice tone time to play before the spoken text; the thread running
				// onReceive waits 1200 ms here.
				Thread.sleep(1200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (csmEggs.size() == 1) {
				if (TextUtils.isEmpty(csmEggs.get(0).getContent())) {
					filter = "路况彩蛋";
				} else {
					filter = "路况彩蛋:" + csmEggs.get(0).getContent();
				}
			} else {
				filter = "收到" + csmEggs.size() + "条路况彩蛋消息";
			}
			System.out.println("Url 1=" + csmEggs.get(0).getHyperlink());
			HMIModeUtils.voicePlay(new String[] { filter }, 1, -1);
		}

		if (CldCloudMsgHelper.sySNum > 0) {
			// The tone plays here only when the egg branch above has not already played it.
			if (csmEggs == null || csmEggs.size() == 0) {
				HMIModeUtils.isPlayVoice = true;
				HMIModeUtils.playNoticeVoice();
			}
			HFModesManager.sendMessage(null, 10145, null, null);
		}

		// 统计云消息条数
		HashMap<String, String> map = new HashMap<String, String>();
		// Each pass writes the same key, so the map holds exactly one entry whenever a message
		// arrived, and the event is sent once per broadcast.
		for (int i = 0; i < CldCloudMsgHelper.sySNum; i++) {
			map.put("MSG_TYPE", "系统");
		}

		if (map.size() > 0) {
			NaviAppUtil.onUmengEvent("CMYUN_RECV_MSG", map);
		}

	}

}
