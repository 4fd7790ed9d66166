/*
 * Shows a timed tip banner for cloud messages on a mode's tip layer and handles taps on it. The
 * messages are the egg messages in CldCloudShareReceiver.csmEggs and the system messages.
 * showCloudShareBanner picks a CloudMsgType and the banner text, and displayCloudMsg fills the
 * label and schedules a 10-second dismissal on myHandler. A tap goes to cloudMsgControler, which
 * cancels that timer, hides the layers and, depending on the type, opens a web view, the login
 * mode or the message mode. It marks the opened message read through callBackMsgStatue and then
 * resets the shared state. That state lives in public static fields (sySNum, cloudShareText,
 * NewsType, sm, isShowA1), so every instance and the timer read and reset the same values.
 */
package com.belbetra.navicm.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.activity.CldModeC3;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.broadcast.CldCloudShareReceiver;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldSystemMsg;
import com.belbetra.navicm.notice.CldSimpleTips;
import com.belbetra.ols.api.CldKMessageAPI;
import com.belbetra.ols.sap.bean.CldSapKMParm;

import hmi.packages.HPDefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CldCloudMsgHelper implements HMIModeUtils.OnAlertSelectId {
	/**
	 * Set true on every banner show; set false once egg messages are opened or dismissed.
	 */
	public static boolean isShowA1 = true;
	/**
	 * Count of pending messages. An opened or dismissed egg lowers it by one per egg, and a system
	 * message resets it to zero. While it stays above zero, the timer shows the banner again.
	 */
	public static int sySNum = 0;
	/** New cloud shares and one-key-call messages; this version receives only system messages. */
	public static int cloudNum = 0;
	public static int aKeyNum = 0;
	/**
	 * The system message picked when exactly one is pending; a ONE_SYSTEM_MSG tap opens it.
	 */
	public static CldSystemMsg sm;
	/**
	 * Banner text; while it is empty, showCloudShareBanner displays nothing.
	 */
	public static String cloudShareText = "";
	/**
	 * The message what code for the 10-second auto-dismiss. A tap removes it so the reset logic
	 * does not run a second time.
	 */
	private static final int DISPLAY_LAY_MAG = 20150104;
	private BaseHFModeFragment pobjMode;
	private HFBaseWidget.HFOnWidgetClickInterface listener;
	/**
	 * Type of the banner now showing; it decides what a tap opens and what the timer resets.
	 */
	public static CloudMsgType NewsType = CloudMsgType.NONE;

	public CldCloudMsgHelper(BaseHFModeFragment curMode,
			HFBaseWidget.HFOnWidgetClickInterface listener) {
		// The mode whose layers and labels the banner uses.
		pobjMode = curMode;
		this.listener = listener;
		// The widgets are registered during construction, so callers can show a banner right away.
		initCloudMsgControl();
	}

	/**
	 * 功能:初始化控件
	 */
	public void initCloudMsgControl() {
		// Registers the second tip layer with its label and background, passing the shared click
		// listener to both.
		HMIModeUtils.initLayer(HMICloudMsgCtrlId.WIDGET_ID_LAY_CLOUD_SHARE1,
				pobjMode, "layServiceToast1", false);
		HMIModeUtils.initControl(HMICloudMsgCtrlId.WIDGET_ID_LBL_CLOUD_SHARE1,
				pobjMode, "lblServiceToast1", listener, true, true);
		HMIModeUtils
				.initControl(
						HMICloudMsgCtrlId.WIDGET_ID_LBL_CLOUD_SHARE_BG1,
						pobjMode, "imgBGServiceToast1", listener, true, true);
	}

	/**
	 * Taps on the label or background of either tip layer all run the current NewsType. Always
	 * returns false.
	 */
	public boolean onCtrlClick(HFBaseWidget sender) {
		switch (sender.getId()) {
		case HMICloudMsgCtrlId.WIDGET_ID_LBL_CLOUD_SHARE1:
		case HMICloudMsgCtrlId.WIDGET_ID_LBL_CLOUD_SHARE:
		case HMICloudMsgCtrlId.WIDGET_ID_LBL_CLOUD_SHARE_BG:
		case HMICloudMsgCtrlId.WIDGET_ID_LBL_CLOUD_SHARE_BG1:
			cloudMsgControler(NewsType);
			break;
		default:
			break;
		}
		return false;
	}

	public enum CloudMsgType {
		NONE, ONE_SYSTEM_MSG, ONE_EGG_MSG, MULTI_EGG_MSG, MULTI_SYSTEM_MSG
	};

	public void showCloudShareBanner(int sys) {
		// Egg messages take priority over the system count. With two eggs and sys = 5 the type is
		// MULTI_EGG_MSG and the text starts with "2". With no eggs and sys <= 0, NewsType and the
		// text stay as they were.
		isShowA1 = true;
		if (null != CldCloudShareReceiver.csmEggs
				&& CldCloudShareReceiver.csmEggs.size() > 0) {
			if (CldCloudShareReceiver.csmEggs.size() == 1) // 一条彩蛋消息
			{
				NewsType = CloudMsgType.ONE_EGG_MSG;
				cloudShareText = CldCloudShareReceiver.csmEggs.get(0)
						.getTitle();
			} else {
				NewsType = CloudMsgType.MULTI_EGG_MSG;
				cloudShareText = CldCloudShareReceiver.csmEggs.size()
						+ "条路况彩蛋消息";
			}
		} else if (sys > 0) {
			if (sys == 1) // 有一条系统消息
			{
				ArrayList<CldSystemMsg> systemMsgList = CldCloudShareReceiver.systemMsgList;
				NewsType = CloudMsgType.ONE_SYSTEM_MSG;
				// If the list is empty, the type still becomes ONE_SYSTEM_MSG but sm and the text
				// are not updated.
				if (null != systemMsgList && systemMsgList.size() > 0) {
					sm = systemMsgList.get(0);
					// Appends to whatever cloudShareText already holds. The handling paths
					// reset it to "".
					cloudShareText += sm.getTitle();
				}
			} else // 有多条系统消息
			{
				NewsType = CloudMsgType.MULTI_SYSTEM_MSG;
				cloudShareText += sys + "条系统消息。";
			}
		}

		// Text left from an earlier call that was never reset still triggers a display here.
		if (!TextUtils.isEmpty(cloudShareText)) {
			displayCloudMsg();
		}
	}

	private void callBackMsgStatue(long msgId, int createType, long createTime,
			int nativeType) {
		// Builds "id,time,type" keys: one with the server create type and one with the local type
		// (every caller passes 3). For msgId 42, createTime 1000 and createType 1 this gives
		// "42,1000,1" and "42,1000,3". The keys are added to CldModeC3's lists before the read
		// status is pushed through the singleton message helper.
		String str = msgId + "," + createTime + "," + createType;
		String strNative = msgId + "," + createTime + "," + nativeType;
		CldModeC3.clickListInternet.add(str);
		CldModeC3.clickListNative.add(strNative);
		CldModeC3.setMsgReadStatus(CldMessageHelper.getInstance(pobjMode
				.getApplication()));// 更新已读状态
	}

	/**
	 * 功能：判断是否在彩蛋区域内，是则获取彩蛋消息
	 */
	public static void requestEggsIfInArea(HPDefine.HPWPoint currPoint, int regionCode) {
		// Static, so it needs no helper instance. A null point returns without any request.
		boolean isGetEgg = false; // 判断是否获得彩蛋。

		if (null == currPoint) {
			return;
		}
		isGetEgg = CldKMessageAPI.getInstance().isInEggsArea(currPoint.getX(),
				currPoint.getY());
		if (isGetEgg) {
			CldKMessageAPI.getInstance().recEggsMsg(regionCode,
					currPoint.getX(), currPoint.getY(),
					new CldKMessageAPI.IRecEggMsg() {
						@Override
						public void onRecEggsMsg(int errCode,
								List<CldSapKMParm> list) {
							// Messages whose receive object is 2 are saved as device system
							// messages. This happens before errCode is checked, so it also runs on
							// a failed request.
							List<CldSystemMsg> systemDevicelist = new ArrayList<CldSystemMsg>();
							List<CldSystemMsg> systemlist = new ArrayList<CldSystemMsg>();

							CldNewsApi.getinstance().ConvertMessageFormat(list,
									null, null, systemlist);
							for (int i = 0; i < systemlist.size(); i++) {
								CldSystemMsg temp = systemlist.get(i);
								if (temp != null) {
									if (2 == temp.getReceiveObject()) {
										systemDevicelist.add(temp);
									}
								}
							}
							CldNewsApi.getinstance().saveDeviceSystemMsg(
									systemDevicelist);
							// The broadcast goes out only on success with at least one message.
							if (errCode == 0 && list.size() > 0) {
								Bundle b = new Bundle();
								b.putSerializable("listOfCldSapKMParm",
										(Serializable) list);

								Intent intent = new Intent("cld.navicm.message");
								// Limits delivery of the broadcast to this app's own package.
								intent.setPackage(HFModesManager.getContext().getPackageName());
								intent.putExtras(b);
								HFModesManager
										.getCurrentMode()
										.getContext()
										.sendBroadcast(intent);
							}
						}

					});
		}
	}

	/**
	 * 功能:处理点击消息
	 */
	public void cloudMsgControler(CloudMsgType msgType) {
		// Cancelling the pending timer first stops it from later resetting the counters again or
		// showing the banner again.
		myHandler.removeMessages(DISPLAY_LAY_MAG);
		// 0 is NOT_DISPLAY, so both tip layers are hidden before anything opens.
		showCloudMsgTips(0);
		HFModesManager.getCurrentMode().sendMessageDelayed(null,
				10085, null, null, 500);
		CldSimpleTips.CldOffLineMapTip.getInstance().updateOfflineMapTip(pobjMode);
		switch (msgType) {
		case ONE_SYSTEM_MSG:
			if (null != sm && null != pobjMode.getContext()) {
				callBackMsgStatue(sm.getMessageId(), sm.getCreateType(),
						sm.getCreatetime(), 3);
				if (sm.getMsgType() == 1
						&& !TextUtils.isEmpty(sm.getHyperlink())) {
					String url = sm.getHyperlink();
					if (!url.startsWith("http")) {
						url = "http://" + url;
					}

					if (CldUserCenterUtil.getInstance(
							pobjMode.getApplication()).isLogined()) {
						HMIModeUtils.enterWebBrowse(pobjMode.getContext(), url,
								sm.getTitle());
					} else {
						Intent intent = new Intent(pobjMode.getContext(),
								CM_Mode_M23.class);
						intent.putExtra("isEgg", sm.getHyperlink());
						intent.putExtra("isEggTitle", sm.getTitle());
						HFModesManager.createMode(intent, 0);
					}
				} else {
					CldModeC3 c3 = new CldModeC3();
					c3.showMsg(sm, pobjMode.getContext(), sm.getHyperlink());
				}
			}
			// Resets the count and text so the next showCloudShareBanner starts from empty.
			sySNum = 0;
			cloudShareText = "";
			break;
		// 多条系统消息逻辑
		case MULTI_SYSTEM_MSG:
			Intent intentMyNews5 = new Intent(pobjMode.getContext(),
					CldModeC3.class);
			HFModesManager.createMode(intentMyNews5, 0);
			sySNum = 0;
			cloudShareText = "";
			break;
		// 一条彩蛋消息逻辑
		case ONE_EGG_MSG:
			// If the egg list is empty, the url and title stay "" and still go to the browser or
			// login mode.
			String url = "";
			String title = "";
			if (null != CldCloudShareReceiver.csmEggs
					&& CldCloudShareReceiver.csmEggs.size() > 0) {
				callBackMsgStatue(CldCloudShareReceiver.csmEggs.get(0)
						.getMessageId(),
						CldCloudShareReceiver.csmEggs.get(0).getCreateType(),
						CldCloudShareReceiver.csmEggs.get(0).getCreatetime(), 3);

				url = CldCloudShareReceiver.csmEggs.get(0).getHyperlink();
				System.out.println("Url 2=" + url);
				title = CldCloudShareReceiver.csmEggs.get(0).getTitle();
				
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
				// The first egg is removed before the list is cleared below, so the whole egg list
				// ends empty.
				CldCloudShareReceiver.csmEggs.remove(0);
			}

			if (CldUserCenterUtil.getInstance(pobjMode.getApplication())
					.isLogined()) {
				System.out.println("Url 3=" + CldModeC3.eggUrl(url));
				// Only the logged-in path wraps the url with CldModeC3.eggUrl.
				HMIModeUtils.enterWebBrowse(pobjMode.getContext(), CldModeC3.eggUrl(url), title);
			} else {
				Intent intent = new Intent(pobjMode.getContext(),
						CM_Mode_M23.class);
				intent.putExtra("isEgg", url);
				intent.putExtra("isEggTitle", title);
				HFModesManager.createMode(intent, 0);
			}

			// Accounts for the one egg that was opened.
			sySNum--;
			CldCloudShareReceiver.csmEggs.clear();
			cloudShareText = "";
			isShowA1 = false;
			break;
		// 多条彩蛋消息逻辑
		case MULTI_EGG_MSG:
			Intent intentMyNews4 = new Intent(pobjMode.getContext(),
					CldModeC3.class);

			HFModesManager.createMode(intentMyNews4, 0);
			// Subtracting must happen before the clear, or it would subtract zero; with 3 eggs and
			// sySNum 3, the count becomes 0.
			sySNum -= CldCloudShareReceiver.csmEggs.size();
			CldCloudShareReceiver.csmEggs.clear();
			cloudShareText = "";
			isShowA1 = false;
			break;
		default:
			// Reached only for NONE; it applies the same reset as the timer, chosen by the stored
			// NewsType.
			if (NewsType.equals(CloudMsgType.ONE_EGG_MSG)) // 关闭后 减去当前次数
			{
				sySNum--;
				CldCloudShareReceiver.csmEggs.clear();
				cloudShareText = "";
				isShowA1 = false;
			} else if (NewsType.equals(CloudMsgType.MULTI_EGG_MSG)) {
				sySNum -= CldCloudShareReceiver.csmEggs.size();
				CldCloudShareReceiver.csmEggs.clear();
				cloudShareText = "";
				isShowA1 = false;
			} else {
				sySNum = 0;
				cloudShareText = "";
			}
			break;
		}
	}

	/**
	 * 功能:设置图层是否可见（区分不同类型）
	 * 
	 * @param type
	 */
	public void showCloudMsgTips(int type) {
		// Type 1 shows the first layer, type 2 the second, type 0 hides both; any other value
		// changes nothing.
		switch (type) {
		case CloudMsgTipsType.NOT_DISPLAY:
			HMIModeUtils.setLayerVisible(pobjMode,
					HMICloudMsgCtrlId.WIDGET_ID_LAY_CLOUD_SHARE, false);
			HMIModeUtils.setLayerVisible(pobjMode,
					HMICloudMsgCtrlId.WIDGET_ID_LAY_CLOUD_SHARE1, false);
			break;
		case CloudMsgTipsType.DISPLAYTIPS_HAVENAVIBTN:
			HMIModeUtils.setLayerVisible(pobjMode,
					HMICloudMsgCtrlId.WIDGET_ID_LAY_CLOUD_SHARE, true);
			HMIModeUtils.setLayerVisible(pobjMode,
					HMICloudMsgCtrlId.WIDGET_ID_LAY_CLOUD_SHARE1, false);
			break;
		case CloudMsgTipsType.DISPLAYTIPS_NONAVIBTN:
			HMIModeUtils.setLayerVisible(pobjMode,
					HMICloudMsgCtrlId.WIDGET_ID_LAY_CLOUD_SHARE, false);
			HMIModeUtils.setLayerVisible(pobjMode,
					HMICloudMsgCtrlId.WIDGET_ID_LAY_CLOUD_SHARE1, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that builds the
	 * helper; that thread must have one.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISPLAY_LAY_MAG:
				if (NewsType.equals(CloudMsgType.ONE_EGG_MSG)) // 关闭后 减去当前次数
				{
					sySNum--;
					CldCloudShareReceiver.csmEggs.clear();
					cloudShareText = "";
					isShowA1 = false;
				} else if (NewsType.equals(CloudMsgType.MULTI_EGG_MSG)) {
					sySNum -= CldCloudShareReceiver.csmEggs.size();
					CldCloudShareReceiver.csmEggs.clear();
					cloudShareText = "";
					isShowA1 = false;
				} else {
					sySNum = 0;
					cloudShareText = "";
				}

				// System types reset sySNum to zero just above, so the banner only comes back here
				// when eggs covered part of the count. For example, sySNum 5 with one egg shown
				// gives 4, then showCloudShareBanner(4) finds no eggs and shows a MULTI_SYSTEM_MSG
				// banner.
				if (sySNum > 0) {
					isShowA1 = false;
					showCloudShareBanner(sySNum); // 这里重新进行消息有无判定
				} else {
					// With nothing left, this hides the tip and sends the same follow-up message
					// 10085 as a tap.
					showCloudMsgTips(CloudMsgTipsType.NOT_DISPLAY);
					HFModesManager.getCurrentMode().sendMessageDelayed(null,
							10085, null,
							null, 500);
					CldSimpleTips.CldOffLineMapTip.getInstance().updateOfflineMapTip(
							pobjMode);
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * 功能:显示云分享的提示图层
	 */
	private void displayCloudMsg() {
		// Makes the second tip layer visible and sets its label. The label is written only if both
		// widgets are found and that layer reports itself visible.
		HFLayerWidget layYd = HMIModeUtils.findLayerByName(pobjMode,
				"layRoadSwitch");
		HFLayerWidget lay1 = HMIModeUtils.findLayerByName(pobjMode,
				"layServiceToast1");
		HFLabelWidget lblCloudShare1 = pobjMode
				.getLabel("lblServiceToast1");
		HFWidgetBound bound = new HFWidgetBound();
		int y = 0;
		if (null != layYd) {
			y = layYd.getBound().getTop();
		}
		bound.setTop(y);
		showCloudMsgTips(CloudMsgTipsType.DISPLAYTIPS_NONAVIBTN);
		if (!TextUtils.isEmpty(cloudShareText)) {
			String shareContent = cloudShareText;
			String cloudShareContent;
			// && binds tighter than ||, so the system prefix is used when eggs exist, or when
			// sySNum > 0 with no eggs. The system prefix keeps 11 characters, the other keeps 9; a
			// 15-character text becomes its first 11 plus "...".
			if (CldCloudShareReceiver.csmEggs.size() > 0 || sySNum > 0
					&& CldCloudShareReceiver.csmEggs.size() == 0) {
				if (shareContent.length() > 11) {
					shareContent = shareContent.substring(0, 11) + "...";
				}
				cloudShareContent = "系统消息:" + shareContent;
			} else {
				if (shareContent.length() > 9) {
					shareContent = shareContent.substring(0, 9) + "...";
				}
				cloudShareContent = "星途云分享:" + shareContent;
			}

			if (null != lblCloudShare1 && null != lay1 && lay1.getVisible()) {
				lblCloudShare1.setText(cloudShareContent);
			}
		}
		// After 10 s the handler runs the close-down logic. If sySNum is still above zero, it
		// calls showCloudShareBanner again, which shows the tip and schedules a new 10 s timer.
		myHandler.sendEmptyMessageDelayed(DISPLAY_LAY_MAG, 10000); // 10s发消息消掉提示框
	}

	/**
	 * Widget ids for both tip layers; the "1" variants are the ones registered in
	 * initCloudMsgControl.
	 */
	public static class HMICloudMsgCtrlId {
		public static final int WIDGET_ID_LBL_CLOUD_SHARE = 2014120816;
		public static final int WIDGET_ID_LBL_CLOUD_SHARE_BG = 2014120817;
		public static final int WIDGET_ID_BTN_CLOUD_SHARE_NAVIGATION = 2014120820;
		public static final int WIDGET_ID_LAY_CLOUD_SHARE1 = 2014120822;
		public static final int WIDGET_ID_LBL_CLOUD_SHARE1 = 2014120818;
		public static final int WIDGET_ID_LBL_CLOUD_SHARE_BG1 = 2014120819;
		public static final int WIDGET_ID_LAY_CLOUD_SHARE = 2014120821;
		public static final int WIDGET_ID_LBL_NAVIGATION = 2014120823;
		public static final int WIDGET_ID_BTN_NAVIGATION = 2014120824;
		public static final int WIDGET_ID_IMAGELINE = 2014120825;
	}

	/**
	 * Argument values for showCloudMsgTips.
	 */
	public static class CloudMsgTipsType {
		public static final int NOT_DISPLAY = 0;
		public static final int DISPLAYTIPS_HAVENAVIBTN = 1;
		public static final int DISPLAYTIPS_NONAVIBTN = 2;
	}

	public interface onCloudShareUiClickListener {
		void onDealResult(int cloudShareFunc);
	}

	/**
	 * Empty, so dialog selections have no effect here.
	 */
	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
	}
}
