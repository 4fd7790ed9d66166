/*
 * Fetches K messages with CldHttpClient and keeps them per user in CldKMessageHitroyDB. Every list
 * request goes through requestMessages, which parses the reply, reports errors to CldOlsErrManager
 * and passes a list, or null on failure, to an inner listener. That listener stores the messages,
 * advances the newest id in CldDalKMessage or reads back the history before the caller's listener
 * runs. Read marks go to the server first and reach the history only after it accepts them.
 */
package com.belbetra.ols.module.message;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.gson.Gson;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.message.CldSapKMessage.ProtKMessages;
import com.belbetra.ols.module.message.bean.CldKMessage;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.List;

/**
 * K消息 (enterprise, team and travel messages): polls the server for new ones and keeps the
 * user's history locally with its read state.
 */
public class CldKMessageAPI {
	private static final String TAG = "ols_kmsg";
	private static CldKMessageAPI instance;

	private CldKMessageAPI() {
	}

	public static synchronized CldKMessageAPI getInstance() {
		if (instance == null) {
			instance = new CldKMessageAPI();
		}
		return instance;
	}

	/** Sends request and hands over the messages of the reply (null on failure). */
	private void requestMessages(final CldKReturn request, final String name, final IKMessageListener listener) {
		// listener is called without a null check, so every caller here wraps its own listener in
		// one that is never null.
		if (!CldPhoneNet.isNetConnected()) {
			listener.onGetMessageListResult(CldOlsErrManager.ERR_NO_NETWORK, null);
			return;
		}
		// Collects the parse or network error, so both callbacks report through the same errCode.
		final CldKReturn errRes = new CldKReturn();
		CldHttpClient.get(request.url, ProtKMessages.class, new CldResponse.ICldResponse<ProtKMessages>() {
			@Override
			public void onResponse(ProtKMessages prot) {
				CldSapParser.parseObject(prot, ProtKMessages.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_" + name);
				CldOlsErrManager.handleErr(request, errRes);
				List<CldKMessage> list = null;
				if (errRes.errCode == 0) {
					// Success with no data gives an empty list, so a null list always means
					// failure.
					list = prot.data != null ? prot.data : new ArrayList<CldKMessage>();
					setJson(list);
				}
				listener.onGetMessageListResult(errRes.errCode, list);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				listener.onGetMessageListResult(errRes.errCode, null);
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		});
	}

	/**
	 * 接收新消息. lastId and lastTime below 0 mean "after the newest received so far".
	 */
	public void recAPPKMessage(int messagetype, long lastId, long lastTime, final IKMessageListener listener) {
		final CldDalKMessage dal = CldDalKMessage.getInstance();
		// Example: lastId -1 uses the stored newest id, which is 0 after onLoginOut; an id of 0 or
		// more is used as given.
		long id = lastId < 0 ? dal.getLastMsgId() : lastId;
		long time = lastTime < 0 ? dal.getLastMsgTime() : lastTime;
		requestMessages(CldSapKMessage.recMessage(messagetype, id, time, dal.getMsgFilter()), "recMsg",
				new IKMessageListener() {
					@Override
					public void onGetMessageListResult(int errCode, List<CldKMessage> list) {
						if (list != null) {
							for (CldKMessage msg : list) {
								// Each message newer than the stored one moves the mark: with 10
								// stored, messages 12 then 11 store 12, and 11 is then not newer.
								if (msg != null && msg.messageid > dal.getLastMsgId()) {
									dal.setLastMsg(msg.messageid, msg.downloadtime);
								}
							}
						}
						if (listener != null) {
							listener.onGetMessageListResult(errCode, list);
						}
					}
				});
	}

	private static void setJson(List<CldKMessage> list) {
		Gson gson = new Gson();
		for (CldKMessage msg : list) {
			if (msg != null) {
				// Cleared before toJson, so the new json does not embed the previous one.
				msg.strJson = "";
				msg.strJson = gson.toJson(msg);
			}
		}
	}

	/** Keeps received messages in the logged-in user's history. */
	public void saveMessageToHistory(List<CldKMessage> list) {
		if (list != null) {
			// Saved under the user id of the moment.
			CldKMessageHitroyDB.save(CldKDecoupAPI.getInstance().getKuid(), list);
		}
	}

	/**
	 * The newest count messages of a type: from the server, kept in the history; from the
	 * history when the server cannot be reached.
	 */
	public void initMessageHistory(int messagetype, int count, IKMessageListener listener) {
		// Uses 0 for the message id and time, while recOldMessageHistory passes those of a real
		// message.
		getHistory(messagetype, count, 0, 0, listener);
	}

	/** count messages older than messageid. */
	public void recOldMessageHistory(int messagetype, int count, long messageid, long downloadtime,
			IKMessageListener listener) {
		getHistory(messagetype, count, messageid, downloadtime, listener);
	}

	/**
	 * Whatever the server answered, the list handed on is read back from the local history, so
	 * offline or failing calls still return the kept messages along with the error code.
	 */
	private void getHistory(final int messagetype, final int count, final long messageid, long downloadtime,
			final IKMessageListener listener) {
		requestMessages(CldSapKMessage.getMessageHistory(messagetype, count, messageid, downloadtime),
				"getHistory", new IKMessageListener() {
					@Override
					public void onGetMessageListResult(int errCode, List<CldKMessage> list) {
						long kuid = CldKDecoupAPI.getInstance().getKuid();
						if (list != null) {
							CldKMessageHitroyDB.save(kuid, list);
						}
						List<CldKMessage> history = CldKMessageHitroyDB.getHistory(kuid, messagetype, count, messageid);
						// Messages read from the history get their json rebuilt the same way as
						// fresh ones.
						setJson(history);
						if (listener != null) {
							listener.onGetMessageListResult(errCode, history);
						}
					}
				});
	}

	/** 历史消息数 of a type. */
	public int getTotalMessageCount(int messagetype) {
		return CldKMessageHitroyDB.getMsgCount(CldKDecoupAPI.getInstance().getKuid(), messagetype);
	}

	/** Fetches the unread messages of the types (comma separated) into the history. */
	public void requestUnreadCount(String messagetypes, final ICldResultListener listener) {
		requestMessages(CldSapKMessage.getUnreadMessage(messagetypes), "getUnread", new IKMessageListener() {
			@Override
			public void onGetMessageListResult(int errCode, List<CldKMessage> list) {
				// The messages are only stored; the listener receives just the code.
				if (list != null) {
					CldKMessageHitroyDB.save(CldKDecoupAPI.getInstance().getKuid(), list);
				}
				if (listener != null) {
					listener.onGetResult(errCode);
				}
			}
		});
	}

	/** 标记已读 on the server and in the history. */
	public void updateMsgStatus(final List<CldKMessage> list, final ICldKMStatusListener listener) {
		StringBuilder ids = new StringBuilder();
		for (CldKMessage msg : list) {
			if (msg != null) {
				ids.append(ids.length() > 0 ? "," : "").append(msg.messageid);
			}
		}
		// An empty id list is reported as ERR_PARAM before the network is checked, and in neither
		// case is a request sent.
		if (ids.length() == 0 || !CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onUpdateResult(ids.length() == 0 ? CldErrUtil.ERR_PARAM : CldOlsErrManager.ERR_NO_NETWORK, list);
			}
			return;
		}
		final CldKReturn request = CldSapKMessage.updateMessageStatus(ids.toString());
		final CldKReturn errRes = new CldKReturn();
		CldHttpClient.get(request.url, ProtBase.class, new CldResponse.ICldResponse<ProtBase>() {
			@Override
			public void onResponse(ProtBase prot) {
				CldSapParser.parseObject(prot, ProtBase.class, errRes);
				CldOlsErrManager.handleErr(request, errRes);
				// Only an accepted update changes the kept read state; on any error the history
				// stays as it was.
				if (errRes.errCode == 0) {
					CldKMessageHitroyDB.updateReadStatus(list, false);
				}
				if (listener != null) {
					listener.onUpdateResult(errRes.errCode, list);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onUpdateResult(errRes.errCode, list);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		});
	}

	/** A message from its json form, null when there is none. */
	public CldKMessage convertSysMsg(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// Malformed json gives null instead of an exception.
			return new Gson().fromJson(json, CldKMessage.class);
		} catch (Exception e) {
			CldLog.e(TAG, "bad message json");
			return null;
		}
	}

	/** Starts the next poll afresh for the next user. */
	public void onLoginOut() {
		// Resetting both marks to 0 makes the next poll with negative arguments start from the
		// beginning.
		CldDalKMessage.getInstance().setLastMsg(0, 0);
	}

	public void uninit() {
		onLoginOut();
	}

	public interface IKMessageListener {
		void onGetMessageListResult(int errCode, List<CldKMessage> list);
	}

	public interface ICldKMStatusListener {
		void onUpdateResult(int errCode, List<CldKMessage> messages);
	}
}
