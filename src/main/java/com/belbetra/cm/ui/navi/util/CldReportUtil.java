/*
 * Queues event reports and uploads them one at a time, retrying through messages on a shared
 * Handler. reportEvent checks the network and GPS, shows a success toast at once, pushes the event
 * to the front of reporStack and starts it. report arms a 6-second timeout, then calls the server.
 * The reply is turned into a success or failure message unless the timeout has already fired. Each
 * outcome either removes the node or counts an attempt, then schedules MSG_REPORT_NEXT 5 seconds
 * later to send the queue head again.
 */
package com.belbetra.cm.ui.navi.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.Vector;

/**
 * 事件报料util 自动循环上报
 */
public class CldReportUtil {

	/**
	 * 事件上报数据异步回调处理
	 */
	private static final int MSG_REPORT_OVERTIME = 1;
	private static final int MSG_REPORT_SUCESS = 2;
	private static final int MSG_REPORT_FAIL = 3;
	private static final int MSG_REPORT_NEXT = 4;
	/**
	 * 上报超时时间设置（毫秒）
	 */
	private static int REPORT_OVERTIME = 6000;

	/**
	 * 报料上报间隔时间（毫秒）
	 */
	private static int REPORT_AUTO_TIME_GAP = 5000;

	/**
	 * 事件上报结果回调处理
	 */
	private static Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that first initialises this
		// class, so every branch runs there.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Always resends index 0, the newest node, so a node that keeps failing holds the head
			// until it is dropped after 20 attempts.
			case MSG_REPORT_NEXT: {
				if (reporStack.size() > 0) {
					HmiEventReportNode rptNode = reporStack.get(0);
					if (null != rptNode) {
						report(rptNode);
					}
				}
			}
				break;
			// A timeout counts as one attempt: a node at 19 attempts reaches 20 here and is
			// removed. The failure notice 2098 is sent, and the next send follows 5 seconds later.
			case MSG_REPORT_OVERTIME: { // 提交超时
				HmiEventReportNode commitItem = (HmiEventReportNode) msg.obj;
				commitItem.reportErrorCode = BL_STATUS.BL_FAIL;
				commitItem.reportCount++;
				if (commitItem.reportCount >= 20) {
					reporStack.remove(commitItem);
				}
				// 发送上报提交失败的通知
				HFModesManager.sendMessage(null,
						2098, null, null);
				handler.sendEmptyMessageDelayed(MSG_REPORT_NEXT,
						REPORT_AUTO_TIME_GAP);
			}
				break;
			case MSG_REPORT_SUCESS: {
				CldLog.i("report", "MSG_REPORT_SUCESS");
				HmiEventReportNode commitItem = (HmiEventReportNode) msg.obj;
				// Success removes the node, and the delayed NEXT keeps draining whatever remains.
				reporStack.remove(commitItem);
				handler.sendEmptyMessageDelayed(MSG_REPORT_NEXT,
						REPORT_AUTO_TIME_GAP);
			}
				break;

			// No 2098 notice here because the callback already sent it with the error code; the
			// 20-attempt limit matches the timeout path.
			case MSG_REPORT_FAIL: {
				HmiEventReportNode commitItem = (HmiEventReportNode) msg.obj;
				commitItem.reportErrorCode = BL_STATUS.BL_COMMITING;
				commitItem.reportCount++;
				if (commitItem.reportCount >= 20) {
					reporStack.remove(commitItem);
				}
				handler.sendEmptyMessageDelayed(MSG_REPORT_NEXT,
						REPORT_AUTO_TIME_GAP);
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Codes stored into a node's reportErrorCode byte.
	 */
	public class BL_STATUS {
		public static final int BL_SUCCESS = 0;
		public static final int BL_FAIL = 1;
		public static final int BL_COMMITING = 2;
		public static final int BL_NONE = 3;
	};

	private static class HmiEventReportNode {
		public CldEventReportInfor ev;
		public byte reportErrorCode;
		public byte reportCount;
	};

	/**
	 * Newest first: reportEvent inserts at index 0, and MSG_REPORT_NEXT always reads index 0.
	 */
	private static Vector<HmiEventReportNode> reporStack = new Vector<HmiEventReportNode>();

	private static void report(final HmiEventReportNode rptNode) {
		Message msg = Message.obtain();
		msg.obj = rptNode;
		msg.what = MSG_REPORT_OVERTIME;
		// Armed before the request so the callback can test whether this node's timeout is still
		// pending; the message's obj identifies the node.
		handler.sendMessageDelayed(msg, REPORT_OVERTIME);
		CldKScatAPI.getInstance().reportKtmcEvent(rptNode.ev,
				new ICldResultListener() {
					public void onGetResult(int errcode) {
						// A callback after this node's timeout has fired is ignored; otherwise
						// only this node's pending timeout message is cleared.
						if (!handler.hasMessages(MSG_REPORT_OVERTIME, rptNode)) {
							return;
						}
						handler.removeMessages(MSG_REPORT_OVERTIME, rptNode);
						// Both 0 and 601 count as success, which also sends notice 2097 and
						// reports task 1005.
						if (errcode == 0 || 601 == errcode) {
							// 成功
							Message msg = Message.obtain();
							msg.obj = rptNode;
							msg.what = MSG_REPORT_SUCESS;
							handler.sendMessage(msg);
							HFModesManager.sendMessage(null,
									2097,
									null, null);
							CldKfriendsReportApi.getInstance().reportTask(
									1005);
						} else {
							// 失败
							Message msg = Message.obtain();
							msg.obj = rptNode;
							msg.what = MSG_REPORT_FAIL;
							handler.sendMessage(msg);
							// 发送上报提交失败的通知
							HFModesManager.sendMessage(null,
									2098,
									errcode, null);
						}
					}
				});
	}

	/**
	 * 事件报料
	 */
	public static void reportEvent(CldEventReportInfor ev) {
		// The checks run in order: network, then GPS validity with positive coordinates. The
		// success toast appears before the upload has actually happened.
		if (!CldPhoneNet.isNetConnected()) {
			Toast.makeText(CldNvBaseEnv.getAppContext(), "网络不给力,请检查网络连接!",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!CldLocator.isGpsValid() || ev.lX <= 0 || ev.lY <= 0) {
			Toast.makeText(CldNvBaseEnv.getAppContext(), "GPS信号正常时才能报料!",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (CldKAccountUtil.getInstance().isLogined()) {
			Toast.makeText(CldNvBaseEnv.getAppContext(), "√ 报料成功",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(CldNvBaseEnv.getAppContext(),
					"√ 报料成功，登录可获得奖励哦~", Toast.LENGTH_LONG).show();
		}
		HFModesManager.sendMessage(null,
				2256, null, null);
		// Cancels any pending retry so the new event is sent immediately.
		handler.removeMessages(MSG_REPORT_NEXT);

		HmiEventReportNode repNode = new HmiEventReportNode();
		repNode.reportErrorCode = BL_STATUS.BL_SUCCESS;
		repNode.ev = ev;
		// A queue of 21 or more is cleared before the insert, so it never holds more than 21
		// entries: at 20 it grows to 21, and the next call resets it to 1.
		if (reporStack.size() > 20) {
			reporStack.clear();
		}
		reporStack.add(0, repNode);
		HmiEventReportNode rptNode = reporStack.get(0);
		if (null != rptNode) {
			report(rptNode);
		}
		return;

	}

}
