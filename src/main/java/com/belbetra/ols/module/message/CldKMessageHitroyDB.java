/*
 * Keeps a local copy of each user's received messages in a table keyed by messageid, and answers
 * counts and history pages from it. save turns server messages into rows, and a row already marked
 * read (status 3) stays read. updateReadStatus changes the status of the rows it finds by
 * messageid. getHistory turns rows back into message objects, newest first. Every database failure
 * is logged under "ols_msg" and becomes 0, an empty list or a skipped row, so no exception reaches
 * the caller.
 */
package com.belbetra.ols.module.message;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.message.bean.CldKMessage;

import java.util.ArrayList;
import java.util.List;

/** 消息历史: one row per received message and user. */
public class CldKMessageHitroyDB {
	/**
	 * The id is not generated, so each row takes the server's message id, and saving the same
	 * message again targets the same key.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "messageid")
	public long messageid;
	@Column(column = "kuid")
	public long kuid;
	@Column(column = "messagetype")
	public int messagetype;
	@Column(column = "title")
	public String title;
	@Column(column = "content")
	public String content;
	@Column(column = "createuser")
	public String createuser;
	@Column(column = "downloadtime")
	public long downloadtime;
	@Column(column = "status")
	public int status;

	/** 未读消息数 of one type. */
	public static int getUnReadMsgCount(long kuid, int messagetype) {
		try {
			// Unread means a status of exactly 0, so rows with 3 or any other status are not
			// counted. A failed query also gives 0, so 0 does not prove the user has no unread
			// messages.
			return (int) CldDbUtils.getDbInstance().count(Selector.from(CldKMessageHitroyDB.class)
					.where("kuid", "=", kuid).and("messagetype", "=", messagetype).and("status", "=", 0));
		} catch (DbException e) {
			CldLog.e("ols_msg", "count unread error");
			return 0;
		}
	}

	public static int getMsgCount(long kuid, int messagetype) {
		try {
			// Counts every status, read or not, for the one user and type.
			return (int) CldDbUtils.getDbInstance().count(Selector.from(CldKMessageHitroyDB.class)
					.where("kuid", "=", kuid).and("messagetype", "=", messagetype));
		} catch (DbException e) {
			CldLog.e("ols_msg", "count error");
			return 0;
		}
	}

	/** Marks the messages read (or unread) in the history. */
	public static void updateReadStatus(List<CldKMessage> list, boolean unread) {
		if (list == null) {
			return;
		}
		for (CldKMessage msg : list) {
			if (msg == null) {
				continue;
			}
			// 3 is read, as the server and the message centre take it.
			msg.status = unread ? 0 : 3;
			try {
				// The lookup matches only messageid. A message with no stored row is skipped, and
				// no row is inserted for it.
				CldKMessageHitroyDB row = CldDbUtils.getDbInstance().findFirst(
						Selector.from(CldKMessageHitroyDB.class).where("messageid", "=", msg.messageid));
				if (row != null) {
					row.status = msg.status;
					CldDbUtils.save(row);
				}
			} catch (DbException e) {
				CldLog.e("ols_msg", "update status error");
			}
		}
	}

	/** Keeps the messages for the user; a message already kept keeps its read state. */
	public static void save(long kuid, List<CldKMessage> list) {
		List<CldKMessageHitroyDB> rows = new ArrayList<CldKMessageHitroyDB>();
		// The list itself must not be null, though null entries in it are skipped.
		for (CldKMessage msg : list) {
			if (msg == null) {
				continue;
			}
			CldKMessageHitroyDB row = new CldKMessageHitroyDB();
			row.messageid = msg.messageid;
			row.kuid = kuid;
			row.messagetype = msg.messagetype;
			row.title = msg.title;
			row.content = msg.content;
			row.createuser = msg.createuser;
			row.downloadtime = msg.downloadtime;
			row.status = msg.status;
			try {
				CldKMessageHitroyDB old = CldDbUtils.getDbInstance().findFirst(
						Selector.from(CldKMessageHitroyDB.class).where("messageid", "=", msg.messageid));
				// Read wins over the incoming state. Stored 3 with incoming 0 saves 3, and stored
				// 0 with incoming 3 also saves 3. If the lookup fails, the incoming status is
				// kept.
				if (old != null && old.status == 3) {
					row.status = 3;
				}
			} catch (DbException e) {
				CldLog.e("ols_msg", "read history error");
			}
			rows.add(row);
		}
		// All rows are handed over in one call after the loop, not one save per message.
		CldDbUtils.saveAll(rows);
	}

	/** Up to count messages of a type, newest first, older than beforeId when it is above 0. */
	public static List<CldKMessage> getHistory(long kuid, int messagetype, int count, long beforeId) {
		List<CldKMessage> result = new ArrayList<CldKMessage>();
		WhereBuilder where = WhereBuilder.b("kuid", "=", kuid).and("messagetype", "=", messagetype);
		// With beforeId 0 or below no upper bound is set, so the page starts at the newest
		// message. With beforeId 500 only ids below 500 qualify.
		if (beforeId > 0) {
			where.and("messageid", "<", beforeId);
		}
		try {
			List<CldKMessageHitroyDB> rows = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldKMessageHitroyDB.class).where(where).orderBy("downloadtime", true).limit(count));
			if (rows != null) {
				for (CldKMessageHitroyDB row : rows) {
					// The copies carry no kuid, and strJson keeps its default.
					CldKMessage msg = new CldKMessage();
					msg.messageid = row.messageid;
					msg.messagetype = row.messagetype;
					msg.title = row.title;
					msg.content = row.content;
					msg.createuser = row.createuser;
					msg.downloadtime = row.downloadtime;
					msg.status = row.status;
					result.add(msg);
				}
			}
		} catch (DbException e) {
			CldLog.e("ols_msg", "read history error");
		}
		return result;
	}
}
