/*
 * Lazily created singleton around CldKMessageAPI that shares POIs and routes, pages through
 * message history and marks messages read. The constructor registers an inner listener with the
 * API. The listener turns each asynchronous result into a pair of codes for a CldMessageListener:
 * 110/111 POI, 112/113 route, 114/115 latest, 116/117 newer, 118/119 older and 120/121 read
 * status, with the first of each pair meaning success. The request methods return at once, and
 * results arrive only through that listener.
 */
package com.belbetra.navicm.message;

import android.app.Application;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;

import com.belbetra.navicm.msg_listener.CldMessageListener;
import com.belbetra.ols.api.CldKMessageAPI;
import com.belbetra.ols.sap.bean.CldSapKMParm;

import java.util.ArrayList;
import java.util.List;

public class CldMessageHelper {
	/**
	 * Guards the check-and-create in getInstance.
	 */
	private static volatile Object objLock = new Object();
	private static CldMessageHelper cldMsgHelper;
	private Application application;
	private CldMessageListener cldMsgListener;
	/**
	 * Total length reported by the last successful latest-history result.
	 */
	public static int maxLength=0;
	
	/**
	 * 功能:初始化
	 * 
	 * @param application
	 */
	private CldMessageHelper(Application application) {
		// Registering here makes this instance's listener the API's message listener, replacing
		// any listener set before.
		this.application = application;
		cldMsgListener = new CldMessageListener();
		CldKMessageAPI.getInstance().setCldKMessageListener(new MyMsgListener());
	}

	/**
	 * Delegates to the Application of the given mode.
	 */
	private CldMessageHelper(HFModeWidget pobjMode) {
		this(pobjMode.getApplication());
	}

	/**
	 * 功能:构造单例
	 * 
	 * @param application
	 * @return
	 */
	public static CldMessageHelper getInstance(Application application) {
		// The Application from the first call is kept; later arguments are ignored.
		synchronized (objLock) {
			if (cldMsgHelper == null) {
				cldMsgHelper = new CldMessageHelper(application);
			}
		}
		return cldMsgHelper;
	}

	/**
	 * 功能:发送POI
	 * 
	 * @param poi
	 * @param targetType
	 */
	public void sendPoi(CldSapKMParm.SharePoiParm poi, int targetType) {
		// A null poi sends nothing and produces no callback.
		if (null != poi) {
			CldKMessageAPI.getInstance().sendSharePoiMsg(poi, targetType);
		}
	}

	/**
	 * 功能:分享路线
	 * 
	 * @param srp
	 * @param targetType
	 */
	public void sendRoute(CldSapKMParm.ShareRouteParm srp, int targetType) {
		if (null != srp) {
			CldKMessageAPI.getInstance().sendShareRouteMsg(srp, targetType);
		}
	}

	/**
	 * 功能:初始化数据（最新数据-刷新）
	 * 
	 * @param msgType
	 */
	public void initData(String msgType) {
		// A null or empty type sends no request.
		if (!TextUtils.isEmpty(msgType)) {
			CldKMessageAPI.getInstance().recLastestMsgHistory(msgType);
		}
	}

	/**
	 * 功能:追加最新数据
	 * 
	 * @param msgType
	 * @param offset
	 * @param pageSize
	 * @param lastVisId
	 * @param lastTime
	 */
	public void downData(String msgType, int offset, int pageSize,
			long lastVisId, long lastTime) {
		// Passes everything straight through without checks; lastVisId is a long here but an int
		// in upData.
		CldKMessageAPI.getInstance().recNewMsgHistory(msgType, offset,
				pageSize, lastVisId, lastTime);
	}

	/**
	 * 功能:追加老数据
	 * 
	 * @param msgType
	 * @param offset
	 * @param pageSize
	 * @param lastVisId
	 * @param lastTime
	 */
	public void upData(String msgType, int offset, int pageSize,
			int lastVisId, long lastTime) {
		CldKMessageAPI.getInstance().recOldMsgHistory(msgType, offset, pageSize,
				lastVisId, lastTime);
	}

	/**
	 * 功能:设置已读
	 * 
	 * @param list
	 */
	public void setMsgReadStatus(List<String> list) {
		// The message API takes the messages themselves; only their ids are sent.
		List<CldSapKMParm> msgs = new ArrayList<CldSapKMParm>();
		// Each entry must parse as a long. One bad id throws NumberFormatException before the API
		// call, so none of the list is sent.
		for (String id : list) {
			CldSapKMParm msg = new CldSapKMParm();
			msg.setMessageId(Long.parseLong(id));
			msgs.add(msg);
		}
		CldKMessageAPI.getInstance().upMsgReadStatus(msgs);
	}

	/**
	 * function:ICldKMessageListener内部类
	 * 
	 */
	class MyMsgListener implements CldKMessageAPI.ICldKMessageListener {

		/**
		 * An inner class, so it reaches this instance's cldMsgListener.
		 */
		@Override
		public void onSendPoiResult(int errorCode) {
			if (errorCode == 0) {
				cldMsgListener
						.onCallBack(110); // 发送POI成功
			} else {
				cldMsgListener
						.onCallBack(111); // 发送POI失败
			}
		}

		@Override
		public void onSendRouteResult(int errorCode) {
			if (errorCode == 0) {
				cldMsgListener
						.onCallBack(112); // 发送路线成功
			} else {
				cldMsgListener
						.onCallBack(113); // 发送路线失败
			}
		}

		/**
		 * An empty list counts as failure (115) even with errorCode 0, and maxLength is updated
		 * only on success.
		 */
		@Override
		public void onRecLastestMsgHistoryResult(int errorCode,int maxLengths,
				List<CldSapKMParm> list,String Tag_) {
			if (errorCode == 0 && list.size() > 0) {
				Message msg = Message.obtain();
				msg.what = 114;
				maxLength=maxLengths;
				msg.obj = list;
				cldMsgListener.onCallBack(
						114, msg);
			} else {
				cldMsgListener
						.onCallBack(115);
			}
		}

		@Override
		public void onRecNewMsgHistoryResult(int errorCode,
				List<CldSapKMParm> list) {
			if (errorCode == 0 && list.size() > 0) {
				Message msg = new Message();
				msg.what = 116;
				msg.obj = list;
				cldMsgListener.onCallBack(
						116, msg);
			} else {
				cldMsgListener
						.onCallBack(117);
			}
		}

		@Override
		public void onRecOldMsgHistoryResult(int errorCode,
				List<CldSapKMParm> list) {
			if (errorCode == 0 && list.size() > 0) {
				Message msg = new Message();
				msg.what = 118;
				msg.obj = list;
				cldMsgListener.onCallBack(
						118, msg);
			} else {
				cldMsgListener
						.onCallBack(119);

			}
		}

		/** The message API no longer reports the result of marking messages read. */
		public void onUpMsgReadStatusResult(int errorCode, List<String> list) {
			// Only 403 reports failure (121); every other code, non-zero ones included, reports
			// 120.
			if (errorCode != 403) {
				cldMsgListener
						.onCallBack(120); // 设置已读成功
			} else {
				cldMsgListener
						.onCallBack(121); // 设置已读失败
			}
		}
	}
}
