package com.belbetra.ols.module.message;

import com.belbetra.setting.CldSetting;

/**
 * What the client keeps for the K message poll: the message types it takes and the newest
 * message received.
 */
public class CldDalKMessage {
	private static CldDalKMessage instance;
	private int[] tmsMsgFilter = new int[0];
	private int[] teamMsgFilter = new int[0];

	private CldDalKMessage() {
	}

	public static synchronized CldDalKMessage getInstance() {
		if (instance == null) {
			instance = new CldDalKMessage();
		}
		return instance;
	}

	/** 货运消息的类型 */
	public void setTmsMsgFilter(int[] filter) {
		tmsMsgFilter = filter != null ? filter : new int[0];
	}

	/** 车队消息的类型 */
	public void setTeamMsgFilter(int[] filter) {
		teamMsgFilter = filter != null ? filter : new int[0];
	}

	/** The accepted types, comma separated. */
	public String getMsgFilter() {
		StringBuilder sb = new StringBuilder();
		for (int t : tmsMsgFilter) {
			sb.append(sb.length() > 0 ? "," : "").append(t);
		}
		for (int t : teamMsgFilter) {
			sb.append(sb.length() > 0 ? "," : "").append(t);
		}
		return sb.toString();
	}

	public long getLastMsgId() {
		return CldSetting.getLong("ols_kmsg_lastid", 0);
	}

	public long getLastMsgTime() {
		return CldSetting.getLong("ols_kmsg_lasttime", 0);
	}

	public void setLastMsg(long msgId, long time) {
		CldSetting.put("ols_kmsg_lastid", msgId);
		CldSetting.put("ols_kmsg_lasttime", time);
	}
}
