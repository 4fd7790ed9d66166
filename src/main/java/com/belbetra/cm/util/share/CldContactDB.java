/*
 * Stores and reads recent share contacts as CldSysContact rows through the shared CldDbUtils
 * database. Phone lookups return a nickname or kuid. The recent list is limited to rows saved
 * under the logged-in account name, and each save stamps the row with the current time so the list
 * can be sorted by date. updateRecentlyContacts merges into an existing row for the same kuid and
 * account, while the delete and clear methods remove rows without filtering by account. Database
 * errors are caught and printed, so callers get default values instead of exceptions.
 */
package com.belbetra.cm.util.share;

import android.text.TextUtils;

import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldContactDB {
	private static final String TAG = "CldContactDB";

	/**
	 * Maximum number of rows getRecentlyContacts returns.
	 */
	private final static int perPage = 10;

	/**
	 * 根据电话号码获取分享人昵称
	 */
	public static String getUserNameFromDB(String phone) {
		// Numbers rejected by CldShareKUtil.checkPhoneNum return the empty string without a query.
		boolean checkPhoneNum = CldShareKUtil.checkPhoneNum(phone);
		if (!checkPhoneNum) {
			return "";
		}
		String name = "";
		try {
			List<CldSysContact> contacts = CldDbUtils.getDbInstance()
					.findAll(Selector.from(CldSysContact.class).where("phone", "=", phone));
			if (contacts != null) {
				// Each match overwrites name, so with duplicate rows for the phone the last one
				// returned wins; with no match the empty string is kept.
				for (int i = 0; i < contacts.size(); i++) {
					CldSysContact sysContact = contacts.get(i);
					name = sysContact.getName();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return name;

	}

	/**
	 * 根据电话号码获取分享人kuid
	 */
	public static long getKuidsFromDB(String phone) {
		// Stays -1 when no row has this phone or the query fails; unlike getUserNameFromDB, the
		// phone is not validated first.
		long kuid = -1;
		try {
			List<CldSysContact> contacts = CldDbUtils.getDbInstance()
					.findAll(Selector.from(CldSysContact.class).where("phone", "=", phone));
			if (contacts != null) {
				// As in getUserNameFromDB, the last matching row decides the kuid.
				for (int i = 0; i < contacts.size(); i++) {
					CldSysContact sysContact = contacts.get(i);
					kuid = sysContact.getKuid();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return kuid;

	}

	/**
	 * 查询最近联系人列表
	 */
	public static List<CldSysContact> getRecentlyContacts() {
		List<CldSysContact> rentList = new ArrayList<>();
		try {
			// Only rows saved under the current account name are read, sorted on the date column
			// and capped at perPage rows.
			List<CldSysContact> contacts = CldDbUtils
					.getDbInstance()
					.findAll(
							Selector.from(CldSysContact.class)
									.where("account", "=", CldKAccountUtil.getInstance().getUserName()).orderBy("date", true)
									.limit(perPage));
			if (contacts != null) {
				for (int i = 0; i < contacts.size(); i++) {
					CldSysContact sysContact = contacts.get(i);
					rentList.add(sysContact);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return rentList;
	}

	/**
	 * 保存最近联系人到本地
	 */
	public static void saveRecentlyContacts(String phone, String name, long kuid, int isPhone) {
		CldLog.p(TAG + "phone:" + phone + "--name:" + name + "--kuid:" + kuid);
		try {
			Date datetime = new Date(System.currentTimeMillis());
			// Fields run with fixed widths from year down to second, so once parsed to a long the
			// date column's numeric order follows time order.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String datetimeStr = dateFormat.format(datetime);
			CldSysContact sysContact = new CldSysContact();
			sysContact.setKuid(kuid);
			sysContact.setPhone(phone);
			sysContact.setName(name);
			sysContact.setDate(CldNumber.parseLong((datetimeStr)));
			sysContact.setAccount(CldKAccountUtil.getInstance().getUserName());
			sysContact.setIsPhone(isPhone);
			// Unlike updateRecentlyContacts, no existing row for this contact is looked up first.
			CldDbUtils.save(sysContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up rows for kuid under the current account, reuses the first and deletes the others,
	 * then overwrites text fields only for non-empty arguments so a partial update keeps stored
	 * values; kuid, date, account and isPhone are set on every call.
	 */
	public static void updateRecentlyContacts(final String phone, final String nickName, final long kuid,
			final String imgPath, final String remark, final String kuno, final String kualis,int isPhone) {
		try {
			CldSysContact sysContact = null;
			List<CldSysContact> contacts = CldDbUtils.getDbInstance().findAll(
					Selector.from(CldSysContact.class).where("kuid", "=", kuid).and("account", "=", CldKAccountUtil.getInstance().getUserName()));
			if (contacts != null && contacts.size() > 0) {
				sysContact = contacts.get(0);
				// Starts at 1 so the row at index 0 survives as the one being updated.
				for (int i = 1; i < contacts.size(); i++) {
					CldDbUtils.delete(contacts.get(i));
				}
			}
			if (sysContact == null) {
				sysContact = new CldSysContact();
			}
			Date datetime = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String datetimeStr = dateFormat.format(datetime);
			sysContact.setKuid(kuid);
			// Null or empty arguments leave the stored value; passing "" for remark keeps an
			// earlier remark.
			if (!TextUtils.isEmpty(phone)) {
				sysContact.setPhone(phone);
			}
			if (!TextUtils.isEmpty(nickName)) {
				sysContact.setName(nickName);
			}
			if (!TextUtils.isEmpty(imgPath)) {
				sysContact.setImgPath(imgPath);
			}
			if (!TextUtils.isEmpty(remark)) {
				sysContact.setRemark(remark);
			}
			if (!TextUtils.isEmpty(kuno)) {
				sysContact.setKuAccount(kuno);
			}
			if (!TextUtils.isEmpty(kualis)) {
				sysContact.setKuAlias(kualis);
			}
			sysContact.setDate(CldNumber.parseLong(datetimeStr));
			sysContact.setAccount(CldKAccountUtil.getInstance().getUserName());
			sysContact.setIsPhone(isPhone);
			CldDbUtils.save(sysContact);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除联系人
	 */
	public static void deletRecentlyContacts(final long kuid) {
		try {
			List<CldSysContact> contacts = CldDbUtils.getDbInstance()
					.findAll(Selector.from(CldSysContact.class).where("kuid", "=", kuid));
			if (contacts != null) {
				for (CldSysContact sysContact : contacts) {
					CldDbUtils.delete(sysContact);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除最近联系人
	 */
	public static boolean clearRecentlyContacts() {
		try {
			// An empty WhereBuilder adds no condition, so every contact row for every account is
			// deleted.
			CldDbUtils.getDbInstance().delete(CldSysContact.class, WhereBuilder.b());
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Returns true even when the delete threw.
		return true;
	}

}
