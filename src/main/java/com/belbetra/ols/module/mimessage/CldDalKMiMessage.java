/*
 * Keeps messages in a local database table of CldKMessageEnityDB rows and mirrors a working list
 * of CldKMessageEnity objects in memory, both reached through the single instance from
 * getInstance. Rows with kuid 0 serve as device messages, and rows with a positive kuid belong to
 * that user. Saving either kind trims that group back to 50 rows by downloadtime. Conversion
 * between the in-memory and stored forms goes through covertDB and covertEnity, which drop any
 * record lacking a description, title or messageId. Database errors are printed and swallowed, so
 * callers get null, 0 or an empty list instead of an exception.
 */
package com.belbetra.ols.module.mimessage;

import android.text.TextUtils;

import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnityDB;

import java.util.ArrayList;
import java.util.List;

public class CldDalKMiMessage {

	private static CldDalKMiMessage cldDalKMiMessage = null;
	/**
	 * Shared by the index, lookup and sublist methods; stays null until getLstOfFuseMessage or
	 * setLstOfFuseMessage creates it.
	 */
	private List<CldKMessageEnity> lstOfFuseMessage;
	private final int maxlength = 50;

	private CldDalKMiMessage() {

	}

	/**
	 * Creates the list on first call so this getter never returns null; the returned list is the
	 * live field, so a caller's edits change it directly.
	 */
	public List<CldKMessageEnity> getLstOfFuseMessage() {
		if (lstOfFuseMessage == null) {
			lstOfFuseMessage = new ArrayList<CldKMessageEnity>();
		}
		return lstOfFuseMessage;
	}
	
	/**
	 * 获取未读消息数量
	 */
	public int getNewMessageCount() {
		// Unread device rows (kuid 0) are counted for any user; the user's unread rows are added
		// only when the id is positive and the network is connected. For example, 3 unread device
		// rows and 2 unread user rows give 5 online but 3 offline.
		long userId = CldKDecoupAPI.getInstance().getKuid();
		int newCount = 0;

		try {
			long deviceCount = CldDbUtils.getDbInstance().count(
					Selector.from(CldKMessageEnityDB.class).
					where("kuid", "=", 0).and("readmark", "=", 0));
			// A failure in this first query leaves its share at 0, but the user query below still
			// runs.
			newCount += deviceCount;					
		} catch (DbException e) {
			e.printStackTrace();
		}
		if ((userId > 0) && (CldPhoneNet.isNetConnected())) {
			try {
				long userCount = CldDbUtils.getDbInstance().count(
						Selector.from(CldKMessageEnityDB.class).
						where("kuid", "=", userId).and("readmark", "=", 0));
				newCount += userCount;					
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return newCount;
	}

	/**
	 * Returns a view of the list from start up to end, with end clamped to the list size; with 10
	 * items, (8, 20) yields items 8 and 9. A negative start, an end not above start, or an empty
	 * or absent list gives null. The result is a subList view, so it reflects later changes to the
	 * list.
	 */
	public List<CldKMessageEnity> subFuseMessageLst(int start, int end) {
		if ((start < 0) || (end <= start)) {
			return null;
		}
		if ((lstOfFuseMessage == null) || (lstOfFuseMessage.size() <= 0)) {
			return null;
		}
		// An end beyond the last index is cut to size, which is the largest exclusive bound
		// subList accepts.
		if (end > (lstOfFuseMessage.size()-1)) {
			return this.lstOfFuseMessage.subList(start, lstOfFuseMessage.size()-1 + 1);
		}else {
			return this.lstOfFuseMessage.subList(start, end);
		}
	}
	
	/**
	 * Finds the index by a linear scan, then checks it against the list again before reading.
	 */
	public CldKMessageEnity getMessageFromFuseLst(String messageId) {
		int index = getIndexByMessageId(messageId);
		if (index < 0) {
			return null;
		}
		if ((lstOfFuseMessage == null) || (index >= lstOfFuseMessage.size())) {
			return null;
		}
			
		return lstOfFuseMessage.get(index);
	}
	
	/**
	 * Inserts the batch, in its order, before the current first element; nothing happens while the
	 * list is still null.
	 */
	public void addToFuseLstHead(List<CldKMessageEnity> msgs) {
		if (msgs != null) {
			if (lstOfFuseMessage != null) {
				this.lstOfFuseMessage.addAll(0, msgs);
			}
			
		}
	}
	
	
	/**
	 * Removes only the first element whose messageId matches; deleteMessageById calls this after
	 * the database delete.
	 */
	private void deleteMessageFromFuseLst(String messageId) {
		if (TextUtils.isEmpty(messageId)) {
			return;
		}
		int index = getIndexByMessageId(messageId);
		if (index < 0) {
			return;
		}
		if ((lstOfFuseMessage == null) || (index >= lstOfFuseMessage.size())) {
			return;
		}
		this.lstOfFuseMessage.remove(index);
	}
	
	/**
	 * Scans from the front and returns the first match, skipping null entries; -1 means an empty
	 * list, an empty id or no match.
	 */
	public int getIndexByMessageId(String messageId) {
		if ((lstOfFuseMessage == null) || (lstOfFuseMessage.size() <= 0)) {
			return -1;
		}
		if (TextUtils.isEmpty(messageId) ) {
			return -1;
		}
		for (int index = 0; index < lstOfFuseMessage.size(); index++) {
			if ((lstOfFuseMessage.get(index) != null) 
					&& (messageId.equals(lstOfFuseMessage.get(index).getMessageId()))) {
				return index;
			}
		}
		return -1;
	
	}
	public CldKMessageEnity getFuseMessageByIndex(int index) {
		if ((lstOfFuseMessage == null) || (lstOfFuseMessage.size() <= 0)
				|| (index >= lstOfFuseMessage.size() || index < 0)) {
			return null;
		}
		return lstOfFuseMessage.get(index);
	}
	
	/**
	 * Replaces the contents in place rather than swapping the reference, so lists already obtained
	 * from getLstOfFuseMessage see the new items; ms must not be null.
	 */
	public void setLstOfFuseMessage(List<CldKMessageEnity> ms) {
		if (this.lstOfFuseMessage == null) {
			this.lstOfFuseMessage = new ArrayList<CldKMessageEnity>();
		}
		this.lstOfFuseMessage.clear();
		this.lstOfFuseMessage.addAll(ms);
	}
	public int getFuseMessageLstSize() {
		if (lstOfFuseMessage != null) {
			return lstOfFuseMessage.size();
		}
		return 0;
	}
	
	/**
	 * Returns a converted message only when exactly one row has this messageId; zero or several
	 * matches, or a row that fails conversion, give null.
	 */
	public CldKMessageEnity getMessageHistory(String messageId) {
		CldKMessageEnity enity = null;
		if (TextUtils.isEmpty(messageId)) {
			return enity;
		}

		try {
			List<CldKMessageEnityDB> lstdb = CldDbUtils.getDbInstance()
					.findAll(Selector.from(CldKMessageEnityDB.class).where("messageId", "=", messageId));
			if ((lstdb != null) && (lstdb.size() == 1)) {
				enity = covertEnity(lstdb.get(0));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return enity;
	}
	
	
	private List<CldKMessageEnityDB> covertDBLst(List<CldKMessageEnity> source) {
		List<CldKMessageEnityDB> dbList = new ArrayList<CldKMessageEnityDB>();
		
		if ((source != null) && (source.size() > 0)) {
			for (int i = 0; i < source.size(); i++) {
				CldKMessageEnityDB t = covertDB(source.get(i));
				if (t != null) {
					dbList.add(t);
				}
			}
			return dbList;
		}
		return dbList;
	}
	
	private List<CldKMessageEnity> covertEnityLst(List<CldKMessageEnityDB> source) {
		List<CldKMessageEnity> enityList = new ArrayList<CldKMessageEnity>();
		if ((source != null) && (source.size() > 0)) {
			for (int i = 0; i < source.size(); i++) {
				CldKMessageEnity t = covertEnity(source.get(i));
				if (t != null) {
					enityList.add(t);
				}
			}
			return enityList;
		}
		return enityList;
	}

	
	/**
	 * Copies every field to the stored form, but returns null when description, title or messageId
	 * is empty, so such messages are never written by saveMessage or saveMessageLst.
	 */
	private CldKMessageEnityDB covertDB(CldKMessageEnity source) {
		if (source == null) {
			return null;
		}
		CldKMessageEnityDB t = new CldKMessageEnityDB();
		if ((!TextUtils.isEmpty(source.getDescription())) 
				&& (!TextUtils.isEmpty(source.getTitle()))
				&& (!TextUtils.isEmpty(source.getMessageId()))) {
			
		}else {
			return null;
		}
		t.description = source.getDescription();
		t.kuid = source.getKuid();
		t.downloadtime = source.getDownloadtime();
		t.messageId = source.getMessageId();
		t.readmark = source.getReadmark();
		t.title = source.getTitle();
		t.followAct = source.getFollowAct();
		t.followActVal = source.getFollowActVal();
		t.msgtype = source.getMsgType();
		return t;
	}
	
	
	/**
	 * Mirror of covertDB for reading, with the same three required fields, so incomplete rows are
	 * left out of every list built by covertEnityLst.
	 */
	private CldKMessageEnity covertEnity(CldKMessageEnityDB source) {
		if (source == null) {
			return null;
		}
		CldKMessageEnity t = new CldKMessageEnity();
		if ((!TextUtils.isEmpty(source.description)) 
				&& (!TextUtils.isEmpty(source.title))
				&& (!TextUtils.isEmpty(source.messageId))) {
			
		}else {
			return null;
		}
		t.setDescription(source.description);
		t.setKuid(source.kuid);
		t.setDownloadtime(source.downloadtime);
		t.setMessageId(source.messageId);
		t.setReadmark(source.readmark);
		t.setTitle(source.title);
		t.setFollowAct(source.followAct);
		t.setFollowActVal(source.followActVal);
		t.setMsgType(source.msgtype);
		return t;
	}
	
	/**
	 * Converts the batch, dropping invalid items, and writes the rest in one saveAll call; unlike
	 * the device and user savers, it does not trim.
	 */
	public void saveMessageLst(List<CldKMessageEnity> msgs) {
		if ((msgs != null) && (msgs.size() > 0)) {
			List<CldKMessageEnityDB> t = covertDBLst(msgs);
			if ((t != null) && (t.size() > 0)) {
				CldDbUtils.saveAll(t);
			}
		}
	}
	
	
	/**
	 * Saves one device message first, so the count below includes it.
	 */
	public void saveDeviceMessage(CldKMessageEnity msg) {
		if (msg != null) {
			saveMessage(msg);
			try {
				long totalMessageNum = CldDbUtils.getDbInstance().count(
						Selector.from(CldKMessageEnityDB.class).
						where("kuid", "=", 0));
				// Above 50 rows, fetches the surplus rows ordered by downloadtime and deletes
				// them; 53 rows give a limit of 3, leaving 50.
				if (totalMessageNum > 50) {
					
					List<CldKMessageEnityDB>lstdb = CldDbUtils.getDbInstance().
							findAll(Selector.from(CldKMessageEnityDB.class).
									where("kuid", "=", 0).orderBy("downloadtime",false).limit((int)(totalMessageNum-50)));
					if ((lstdb != null) && (lstdb.size() > 0)) {
						CldDbUtils.getDbInstance().deleteAll(lstdb);
					}								
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Batch counterpart of saveDeviceMessage under the given kuid; trimming counts only rows of
	 * that kuid, so saved messages carrying another kuid are not trimmed here.
	 */
	public void saveUserMessageLst(long kuid, List<CldKMessageEnity> msgs) {
		if ((msgs != null) && (msgs.size() > 0)) {
			saveMessageLst(msgs);
			try {
				long totalMessageNum = CldDbUtils.getDbInstance().count(
						Selector.from(CldKMessageEnityDB.class).
						where("kuid", "=", kuid));
				if (totalMessageNum > 50) {
					
					List<CldKMessageEnityDB>lstdb = CldDbUtils.getDbInstance().
							findAll(Selector.from(CldKMessageEnityDB.class).
									where("kuid", "=", kuid).orderBy("downloadtime",false).limit((int)(totalMessageNum-50)));
					if ((lstdb != null) && (lstdb.size() > 0)) {
						CldDbUtils.getDbInstance().deleteAll(lstdb);
					}								
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public void saveMessage(CldKMessageEnity msg) {
		if (msg != null) {
			CldKMessageEnityDB t = covertDB(msg);
			if (t != null) {
				CldDbUtils.save(t);
			}
		}
	}

	public void deleteMessageById(String messageId) {
		
		// The database delete runs first and its result is ignored, so the in-memory entry is
		// removed even when the delete fails.
		deleteMessageFromDb(messageId);
		deleteMessageFromFuseLst(messageId);
	}
	
	/**
	 * Returns -1 for an empty id or a database error and 0 otherwise; a delete that matches no row
	 * still returns 0.
	 */
	private int deleteMessageFromDb(String messageId) {
		if (TextUtils.isEmpty(messageId)) {
			return -1;
		}
		try {
			CldDbUtils.getDbInstance().delete(CldKMessageEnityDB.class,
					WhereBuilder.b("messageId", "=", messageId));
		} catch (DbException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Removes every stored row for this kuid but leaves the in-memory list untouched.
	 */
	public void deleteAllUserMsgByKuid(long kuid) {

		try {
			CldDbUtils.getDbInstance().delete(CldKMessageEnityDB.class,
					WhereBuilder.b("kuid", "=", kuid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Returns only rows with kuid 0 and msgtype 0, ordered by downloadtime; an error or no rows
	 * gives an empty list, never null.
	 */
	public List<CldKMessageEnity> getDeviceMessageLst() {
		List<CldKMessageEnity> lst = new ArrayList<CldKMessageEnity>();
		List<CldKMessageEnityDB> lstDB = null;
		try {
			lstDB = CldDbUtils.getDbInstance().findAll(
							Selector.from(CldKMessageEnityDB.class).
							where("kuid", "=", 0).and("msgtype", "=", 0).orderBy("downloadtime", true));
			if ((lstDB != null) && (lstDB.size() > 0)) {
				List<CldKMessageEnity> temp = covertEnityLst(lstDB);
				if ((temp != null) && (temp.size() > 0)) {
					lst.addAll(temp);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	
	/**
	 * Same query as getDeviceMessageLst plus a strict downloadtime filter, so a message stamped
	 * exactly at downloadTime is excluded.
	 */
	public List<CldKMessageEnity> getDeviceMessageLst(long downloadTime) {
		List<CldKMessageEnity> lst = new ArrayList<CldKMessageEnity>();
		List<CldKMessageEnityDB> lstDB = null;
		try {
			lstDB = CldDbUtils.getDbInstance().findAll(
							Selector.from(CldKMessageEnityDB.class).where("kuid", "=", 0).and("msgtype", "=", 0)
							.and("downloadtime", ">", downloadTime).orderBy("downloadtime", true));
			if ((lstDB != null) && (lstDB.size() > 0)) {
				List<CldKMessageEnity> temp = covertEnityLst(lstDB);
				if ((temp != null) && (temp.size() > 0)) {
					lst.addAll(temp);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	
	/**
	 * Returns msgtype 0 rows of the given kuid ordered by downloadtime; passing 0 gives the same
	 * rows as getDeviceMessageLst.
	 */
	public List<CldKMessageEnity> getUserMessageLst(long kuid) {
		List<CldKMessageEnity> lst = new ArrayList<CldKMessageEnity>();
		List<CldKMessageEnityDB> lstDB = null;
		try {
			lstDB = CldDbUtils.getDbInstance().findAll(
							Selector.from(CldKMessageEnityDB.class).where("kuid", "=", kuid).and("msgtype", "=", 0)
							.orderBy("downloadtime", true));
			if ((lstDB != null) && (lstDB.size() > 0)) {
				List<CldKMessageEnity> temp = covertEnityLst(lstDB);
				if ((temp != null) && (temp.size() > 0)) {
					lst.addAll(temp);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	
	/**
	 * Unlike getMessageHistory, takes the first match when several rows share the id.
	 */
	public CldKMessageEnity getMessageById(String msgId) {
		CldKMessageEnity temp = null;
		List<CldKMessageEnityDB> lstDB = null;
		try {
			lstDB = CldDbUtils.getDbInstance().findAll(
							Selector.from(CldKMessageEnityDB.class).where("messageId", "=", msgId));
			if ((lstDB != null) && (lstDB.size() > 0)) {
				temp = covertEnity(lstDB.get(0));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return temp;
	}

	
	
	/**
	 * Counts all rows of this kuid regardless of readmark or msgtype; the long count is cast to
	 * int.
	 */
	public int getTotalMessageCount(long kuid) {
		try {
			long t = CldDbUtils.getDbInstance().count(
					Selector.from(CldKMessageEnityDB.class).
					where("kuid", "=", kuid));
			return (int)t;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Clears the in-memory list and deletes every stored row for all kuids; the instance itself
	 * stays usable afterward.
	 */
	public void uninit() {
		if (lstOfFuseMessage != null) {
			lstOfFuseMessage.clear();
		}
		try {
			CldDbUtils.getDbInstance().deleteAll(CldKMessageEnityDB.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object along with its
	 * in-memory list.
	 */
	public static CldDalKMiMessage getInstance() {
		if (null == cldDalKMiMessage) {
			cldDalKMiMessage = new CldDalKMiMessage();
		}
		return cldDalKMiMessage;
	}

}
