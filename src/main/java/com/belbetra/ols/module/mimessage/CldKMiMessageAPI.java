/*
 * Public entry of the message module, a lazily created singleton. History paging, deletion,
 * upload, read marking and the total count go to CldBllKMiMessage. Lookup by id, plain saves, the
 * unread count and uninit go straight to the local store CldDalKMiMessage. History pages come back
 * through ICldMiMessageHistoryListener as an error code with the messages.
 */
package com.belbetra.ols.module.mimessage;

import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.List;

/** 系统与用户消息: the local store merged with the user's history on the server. */
public class CldKMiMessageAPI {
	private static CldKMiMessageAPI instance;

	private CldKMiMessageAPI() {
	}

	public static synchronized CldKMiMessageAPI getInstance() {
		if (instance == null) {
			instance = new CldKMiMessageAPI();
		}
		return instance;
	}

	/** 初始化消息列表: the newest count messages. */
	public void initMessageHistroy(int count, ICldMiMessageHistoryListener listener) {
		CldBllKMiMessage.getInstance().initMessageHistroy(count, listener);
	}

	/** 加载messageId之后的count条消息 */
	public void downMessageHistory(String messageId, int count, ICldMiMessageHistoryListener listener) {
		// messageId marks where the previous page ended, and count bounds the next page.
		CldBllKMiMessage.getInstance().downMessageHistory(messageId, count, listener);
	}

	public void deleteMessage(String messageId, ICldResultListener listener) {
		CldBllKMiMessage.getInstance().deleteMessage(messageId, listener);
	}

	public CldKMessageEnity getMessageById(String messageId) {
		return CldDalKMiMessage.getInstance().getMessageById(messageId);
	}

	public void saveMessage(List<CldKMessageEnity> msgs) {
		CldDalKMiMessage.getInstance().saveMessageLst(msgs);
	}

	/** 设备消息（kuid为0） */
	public void saveDeviceMessage(CldKMessageEnity msg) {
		CldDalKMiMessage.getInstance().saveDeviceMessage(msg);
	}

	/** 用户消息: recorded on the server, then kept locally. */
	public void saveUserMessage(CldKMessageEnity msg) {
		// No listener is passed, so the caller gets no word of success or failure.
		CldBllKMiMessage.getInstance().uploadMessage(msg, null);
	}

	/** 标记已读 */
	public void updateMessageStatus(String messageId) {
		CldBllKMiMessage.getInstance().updateMessageStatus(messageId);
	}

	/** 未读消息数 */
	public int getNewMessageCount() {
		// The unread count comes from the local store alone, while the total goes through the
		// business layer.
		return CldDalKMiMessage.getInstance().getNewMessageCount();
	}

	public int getTotalMessageCount() {
		return CldBllKMiMessage.getInstance().getTotalMessageCount();
	}

	public void uninit() {
		// Only the local store is told to shut down here.
		CldDalKMiMessage.getInstance().uninit();
	}

	public interface ICldMiMessageHistoryListener {
		void onGetMessageHistory(int errCode, List<CldKMessageEnity> messages);
	}
}
