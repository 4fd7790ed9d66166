/*
 * Keeps one process-wide DbUtils handle and wraps its save, delete and query calls so that any
 * exception is printed and swallowed; queries then return null. The handle is built lazily by
 * getDbInstance under a digest file name, or eagerly by create(version), which replaces any
 * existing handle.
 */
package com.belbetra.db.utils;

import com.belbetra.base.CldBase;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldPackage;

import java.util.List;

/**
 * 数据库管理辅助类
 * 
 */
public class CldDbUtils {
	private static DbUtils mDb;
	
	public static void create(int version) {
		create(version, null);
	}
	
	
	public static void save(Object entity) {
		try {
			getDbInstance().saveOrUpdate(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void saveAll(final List<?> entities) {
		try {
			getDbInstance().saveOrUpdateAll(entities);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void delete(Object entity) {
		try {
			getDbInstance().delete(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void deleteAll(Class<?> clazz) {
		try {
			getDbInstance().deleteAll(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static <T> List<T> getAll(Class<T> clazz) {
		List<T> res = null;
		try {
			res = getDbInstance().findAll(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	public static <T> List<T> getAll(Class<T> clazz, String sortKey, boolean isAscending) {
		List<T> res = null;
		try {
			res = getDbInstance().findAll(Selector.from(clazz).orderBy(sortKey, isAscending));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	public static <T> T getFirst(Class<T> clazz, String sortKey, 
			boolean isAscending) {
		T res = null;
		try {
			res = getDbInstance().findFirst(Selector.from(clazz).orderBy(sortKey, isAscending));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	/**
	 * Double-checked locking on DbUtils.class means concurrent first calls build only one handle.
	 * The file name is the MD5 digest of the package name plus ".db", and transactions are
	 * enabled.
	 */
	public static DbUtils getDbInstance() {
		if (null == mDb) {
			synchronized (DbUtils.class) {
				if (null == mDb) {
					String dbName = CldAlg.getDigest(
							CldPackage.getPackageName().getBytes(), "MD5",
							false) + ".db";
					mDb = DbUtils.create(CldBase.getAppContext(), dbName);
					mDb.configDebug(CldLog.isLogOpen());
					mDb.configAllowTransaction(true);
				}
			}
		}
		return mDb;
	}
	

	private static void create(int version, DbUtils.DbUpgradeListener listener) {
		String dbName;
		
		String packageName = CldPackage.getPackageName();
		
		// Versions below 1000 keep the same digest file name that getDbInstance uses, while 1000
		// and above switch to the plain package name. For example, version 999 opens the
		// digest-named file and version 1000 opens the package name plus ".db".
		if (version < 1000) {
			dbName = CldAlg.getDigest(CldPackage.getPackageName().getBytes(), "MD5", false);
		}
		else {
			dbName = packageName;
		}
		dbName += ".db";
		
		// Assigned outside the lock, overwriting any handle getDbInstance has already built.
		mDb = DbUtils.create(CldBase.getAppContext(), dbName, version, listener);
		mDb.configDebug(CldLog.isLogOpen());
		mDb.configAllowTransaction(true);
	}
}
