/*
 * Loads, creates and saves the settings object kept in HMIModeUtils.initializationBeansKey, using
 * Java object serialization. SystemInitData builds defaults, puts them in that shared field and
 * calls writerObject to save it. getLocalObject reads a file back through a stream that refuses
 * classes outside a fixed name list, and CreateParamFile makes the directory and an empty file
 * beforehand. Reading, creating and writing are each skipped when isLegel rejects the path.
 */
package com.belbetra.navicm.entity;

import android.os.Environment;
import android.util.Log;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * 系统参数文件的读写
 * 
 */
public class SystemDataDeal {

	/**
	 * 从本地文件中读取序列化的实例对象
	 * 
	 */
	public static InitializationBeansKey getLocalObject(String settingpath) {
		// Returns null when the parameter directory path is rejected, the file is absent, or any
		// exception occurs, including a class refused by the filter or a stored object of another
		// type. The path check uses NaviAppCtx.getAppParamFilePath(), while the file opened is
		// settingpath.
		InitializationBeansKey newPerson = null;
		if (isLegel(NaviAppCtx.getAppParamFilePath())) {
			try {
				String path = settingpath;
				File file = new File(path);
				if (file.exists()) {
					ObjectInputStream oin = new ObjectInputStream(
							new FileInputStream(file)) {
						// Called for each class descriptor in the stream, superclasses included,
						// so java.lang.Number must be allowed for Integer and Long values to
						// resolve. A refused name aborts the read with InvalidClassException,
						// which the catch below turns into a null result.
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							if (!isAllowedClass(desc.getName())) {
								throw new InvalidClassException(desc.getName());
							}
							return super.resolveClass(desc);
						}
					};
					newPerson = (InitializationBeansKey) oin.readObject(); // 读取一个对象
					oin.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				newPerson = null;
			}
		}
		return newPerson;
	}

	// 创建目录.
	public static void CreateParamFile(String fileName) {
		// Does nothing unless external storage reports MEDIA_MOUNTED and the parameter path is
		// accepted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist && isLegel(NaviAppCtx.getAppParamFilePath())) {
			File file = new File(NaviAppCtx.getAppParamFilePath());
			// mkdirs also creates missing parent directories. Failures here and in createNewFile
			// are swallowed, so the method gives no sign of whether the file exists afterward.
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (Exception e) {

				}

			}
			File dir = new File(file, fileName);
			// An existing file is left as it is, so this never erases saved settings.
			if (!dir.exists()) {
				try {
					dir.createNewFile();
				} catch (Exception e) {

				}
			}
		}
	}

	// 写入实体.
	public static synchronized void writerObject(String filePath) {
		if (isLegel(filePath)) {
			try {
				File file = new File(filePath);
				// Opening FileOutputStream empties the file before the null check, so when the
				// shared object is null the file ends up holding only the stream header.
				ObjectOutputStream oout = new ObjectOutputStream(
						new FileOutputStream(file));
				if (null != HMIModeUtils.initializationBeansKey) {
					oout.writeObject(HMIModeUtils.initializationBeansKey);
				}

				oout.close();
			} catch (IOException e) {
				Log.i("writerObject e.toString()", e.toString() + "");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化默认系统参数并写入文件
	 * 
	 */
	public static synchronized void SystemInitData(final String filePath) {

		try {
			// A fresh object, so fields not set below keep their initializers. It is published to
			// the shared field before writing, and that field is replaced even if writerObject
			// then rejects the path.
			InitializationBeansKey initializationBeansKey = new InitializationBeansKey();
			initializationBeansKey.setCalculationPathValue(false);
			initializationBeansKey.setDisplaySpecialValue(true);
			initializationBeansKey.setDynamicRoadNameValue(true);
			initializationBeansKey.setSelectRoadWayValue(1);
			initializationBeansKey.setTGTimeValue(true);
			initializationBeansKey.setKValue(true);
			initializationBeansKey.setIs3DViewValue(false);
			initializationBeansKey.setDetatilsValue(true);
			initializationBeansKey.setUseLanguageValue("普通话");
			initializationBeansKey.setStraightValue(false);
			initializationBeansKey.setCameraValue(true);
			initializationBeansKey.setTmcValue(true);
			initializationBeansKey.setGpsStatusValue(false);
			initializationBeansKey.setHighWayValue(true);
			initializationBeansKey.setRingOnTimeValue(true);
			int versisonCode = NaviAppCtx.getAppVersionCode();
			initializationBeansKey.setVersionCode(versisonCode);
			HMIModeUtils.initializationBeansKey = initializationBeansKey;
			// writerObject is also static synchronized on this class, so this nested call
			// re-enters the lock already held instead of blocking.
			writerObject(filePath);
		} catch (Exception e) {
			Log.i("SystemInitData e.toString()", e.toString() + "");
			e.printStackTrace();
		}

	}

	/**
	 * Exact names for single classes and prefixes for this package and arrays of its classes.
	 * "[Z", "[I" and "[J" are the JVM names of boolean, int and long arrays, needed for fields
	 * such as the periodNotices values and hobbyInterests.
	 */
	private static boolean isAllowedClass(String name) {
		return name.startsWith("com.belbetra.navicm.entity.")
				|| name.startsWith("[Lcom.belbetra.navicm.entity.")
				|| name.equals("java.util.HashMap")
				|| name.equals("java.lang.String")
				|| name.equals("java.lang.Number")
				|| name.equals("java.lang.Boolean")
				|| name.equals("java.lang.Integer")
				|| name.equals("java.lang.Long")
				|| name.equals("[Z") || name.equals("[I") || name.equals("[J");
	}

	private static boolean isLegel(String filePath) {
		boolean isLegel = true;
		// Rejects only paths beginning with "null", the text that string concatenation yields for
		// a null prefix; for example null + "/set.dat" gives "null/set.dat". A null filePath
		// itself throws NullPointerException.
		if (filePath.startsWith("null")) {
			isLegel = false;
		}
		return isLegel;
	}

}
