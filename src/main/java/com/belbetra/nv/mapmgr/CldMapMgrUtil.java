/*
 * Manages the offline map data on disk and the data-list file DATALST.CLD, which records, per
 * project marker, the data versions the app accepts and their license strings. Process-wide static
 * flags, set by callers, decide whether the engine is queried and whether data can be swapped
 * while it runs. The version getters read a version string from a loose file or from inside a zip
 * package, then cache it in a static field. DATALST.CLD is a protocol header, then one app head
 * per project, each followed by its fixed-size data records. The merge methods rebuild that
 * structure in memory and save it through a ".tmp" file with a CRC trailer, under the two lock
 * objects.
 */
package com.belbetra.nv.mapmgr;

import android.content.res.AssetManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.DataListProtocal.DataListAppHead;
import com.belbetra.nv.mapmgr.DataListProtocal.DataListData;
import com.belbetra.nv.mapmgr.DataListProtocal.DataListProtocalHead;
import com.belbetra.nv.mapmgr.NaviDistConfigProtocal.Data;
import com.belbetra.nv.mapmgr.NaviDistConfigProtocal.ProtocalHead;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldSerializer;

import hmi.packages.HPAppEnv;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPOSEXAPI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every member is static, so the flags and caches below are shared across the process. Only the
 * DATALST.CLD code paths synchronise, on the two lock objects declared near the end.
 */
public class CldMapMgrUtil {

	public static final int DOWNLOAD_UPDATE = 100;
	public static final int DOWNLOAD_COMPLETE = 101;
	public static final int NET_CHANGE = 102;
	public static final int APP_RESTART = 103;
	public static final int DOWNLOAD_FAIL = 104;
	public static final int DOWNLOAD_SPEED = 105;
	public static final int UNZIP_FINISH_UPDATE = 106;
	/**
	 * Gates both isOfflineMapExist overloads and getBMapDataHotLoad. While it is false those
	 * methods return false without calling the engine.
	 */
	private static boolean bDistrictFileExist = false;// 区域地理数据文件是否存在
	private static boolean bUsePartMapData = false;// 是否使用了离线地图数据
	private static boolean bHasNewOffLineMapVer = false;
	/**
	 * The base version caches are filled on first successful read. A null or empty value makes the
	 * matching getter read the files again on the next call.
	 */
	private static String mBase1Ver;
	private static String mBase2Ver;
	private static String mBase3Ver;
	/**
	 * Defaults to true. When false, setMapDataHotLoad does nothing, and setMapDataHotDelete
	 * deletes the task without closing engine files or refreshing the view.
	 */
	private static boolean bMapDataHotLoad = true;// 离线地图数据是否支持热加载
	private static boolean bDataChangeRePlan = false;// 数据变化是否需要重新算路
	/**
	 * -1 means not yet fetched. getSpCode keeps asking the native side until it returns a value of
	 * zero or more.
	 */
	private static int mSpCode = -1;
	public static String DLSERVICEACTION = "com.belbetra.cc.mapdownload";
	public static final String NEW_VERSION_INFO = "new_version_info";
	public static String MAX_DATA_VERSION_NO = "maxdata";
	public static String MIN_DATA_VERSION_NO = "mindata";
	public static String LAST_PRO_VERSION_NO = "LAST_PRJ_VERSION_NO";

	/**
	 * Built once during class initialisation, so CldNvBaseEnv must already know the log path when
	 * this class is first touched.
	 */
	public static String strNewDataLogFile = CldNvBaseEnv.getAppLogFilePath() + "/" + "NewDataLog.txt";

	public static void setDistrictFileExist(boolean bDistrictFileExist) {
		CldMapMgrUtil.bDistrictFileExist = bDistrictFileExist;
	}

	public static boolean isDistrictFileExist() {
		return bDistrictFileExist;
	}

	public static void setUsePartMapData(boolean bUsePartMapData) {
		CldMapMgrUtil.bUsePartMapData = bUsePartMapData;
	}

	public static boolean isUsePartMapData() {
		return bUsePartMapData;
	}

	/**
	 * Returns true only when the district file is flagged present and the engine's fallinPackages
	 * reports 1 for the point and city.
	 */
	public static boolean isOfflineMapExist(HPDefine.HPWPoint pt, HPDefine.HPLongResult city) {
		if (!bDistrictFileExist) {
			return false;
		}
		int nRet = CldNvBaseEnv.getHpSysEnv().getCommonAPI().fallinPackages(pt, city);
		if (nRet == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断当前是否有离线地图
	 */
	public static boolean isOfflineMapExist(int nAdcode) {
		// Passes a null point, so the engine answers from the city code alone. A zero or negative
		// adcode returns false without asking the engine.
		if(bDistrictFileExist && nAdcode > 0){
			HPDefine.HPLongResult city = new HPDefine.HPLongResult();
			city.setData(nAdcode);
			int nRet = CldNvBaseEnv.getHpSysEnv().getCommonAPI().fallinPackages( null, city);
			if (nRet == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 比较两个版本号的大小。
	 * 
	 * @param strVer1
	 * @param strVer2
	 * @return strVer1比strVer2的值小，返回负数。strVer1值大于strVer2的值，返回值大于0.
	 * */
	public static int compareMapver(String strVer1, String strVer2) {

		// Only 7-character and 16-character versions are comparable. Any other length, or null,
		// returns -2, which callers testing for 0 treat as unequal.
		if (null == strVer1 || (7 != strVer1.length() && 16 != strVer1.length())) {
			return -2;
		} else if (null == strVer2 || (7 != strVer2.length() && 16 != strVer2.length())) {
			return -2;
		} else {
			int versiont1 = 0;
			int versiont2 = 0;
			String temp = strVer1.toUpperCase();
			if (7 == temp.length()) {
				// Packs three characters, upper-cased, into one int. For "ABC1234", index 5 is '3'
				// (51), index 6 is '4' (52) and index 3 is '1' (49): (51*128+52)*128+49 = 842289.
				versiont1 = (temp.charAt(5) * 128 + temp.charAt(6)) * 128 + temp.charAt(3);
			} else {
				// In the 16-character form, indexes 9, 10 and 7 play the role of 5, 6 and 3. A
				// 16-character string cut to substring(0,3)+substring(7,11) elsewhere in this
				// class puts those same characters at 5, 6 and 3, so both forms of one version
				// compare equal.
				versiont1 = (temp.charAt(9) * 128 + temp.charAt(10)) * 128 + temp.charAt(7);
			}
			temp = strVer2.toUpperCase();
			if (7 == temp.length()) {
				versiont2 = (temp.charAt(5) * 128 + temp.charAt(6)) * 128 + temp.charAt(3);
			} else {
				versiont2 = (temp.charAt(9) * 128 + temp.charAt(10)) * 128 + temp.charAt(7);
			}
			if (versiont1 < versiont2) {
				return -1;
			} else if (versiont1 == versiont2) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/** 定向版本序号 ***/
	public static int getSpCode() {
		// Caches the native spec code. Any negative answer leaves the sentinel in place, so the
		// next call asks again.
		if (mSpCode < 0) {
			mSpCode = CldAppUtilJni.getSpCode();
		}
		return mSpCode;
	}

	public static void setNewOffLineMapVer(boolean b) {
		bHasNewOffLineMapVer = b;
	}

	public static boolean hasNewOffLineMapVer() {
		return bHasNewOffLineMapVer;
	}

	public static String getBase1Ver() {
		// First source is navimap.cld in the app directory. It reads 32 bytes at offset 192, and
		// the version is bytes 0..2 plus bytes 7..10, upper-cased.
		if (!TextUtils.isEmpty(mBase1Ver)) {
			return mBase1Ver;
		}
		HPOSEXAPI osexapi = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
		HPDefine.HPFile file = osexapi.openFile(CldNvBaseEnv.getAppPath() + File.separator + "navimap.cld", "rb");
		if (file != null) {
			byte[] cszOCI = new byte[32];
			int nRet = osexapi.seekFile(file, 192, 0);
			// seekFile returning 0 means success here. The version is built only when all 32 bytes
			// arrive, otherwise the zip fallback runs.
			if (0 == nRet) {
				nRet = osexapi.readFile(cszOCI, 1, 32, file);
				if (32 == nRet) {
					mBase1Ver = (new String(cszOCI, 0, 3) + new String(cszOCI, 7, 4)).toUpperCase();
					return mBase1Ver;
				}
			}
		}

		// Falls back to the navimap.cld entry inside base1.ndz, looking in data first and then
		// data_new. It returns null when neither package exists.
		String strZipFile = CldNvBaseEnv.getAppPath() + File.separator + "data" + File.separator + "base1.ndz";
		if (!CldFile.isExist(strZipFile)) {
			strZipFile = CldNvBaseEnv.getAppPath() + File.separator + "data_new" + File.separator + "base1.ndz";
			if (!CldFile.isExist(strZipFile)) {
				return null;
			}
		}
		ZipFile zipfile = null;
		InputStream in = null;
		try {
			zipfile = new ZipFile(strZipFile);
			byte[] cszOCI = new byte[192];
			ZipEntry entry = zipfile.getEntry("navimap.cld");
			in = zipfile.getInputStream(entry);
			// The first read consumes the 192 leading bytes so that the second read starts at the
			// same offset used for the loose file. It then takes the version from the same byte
			// ranges.
			if (192 == in.read(cszOCI)) {
				if (32 == in.read(cszOCI, 0, 32)) {
					mBase1Ver = (new String(cszOCI, 0, 3) + new String(cszOCI, 7, 4)).toUpperCase();
					return mBase1Ver;
				}
			}
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {

				}
			}
		}
		// Reached when no package exists, a read comes up short, or an IOException occurs. Nothing
		// is cached in those cases.
		return null;
	}

	public static String getBase2Ver() {
		if (!TextUtils.isEmpty(mBase2Ver)) {
			return mBase2Ver;
		}
		HPOSEXAPI osexapi = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
		// Reads the first 16 bytes of base2ver.cld and decodes them with the platform charset,
		// without trimming.
		HPDefine.HPFile file = osexapi.openFile(CldNvBaseEnv.getAppPath() + "/base2ver.cld", "rb");
		if (file != null) {
			byte[] bVer = new byte[16];
			osexapi.readFile(bVer, 16, 1, file);
			mBase2Ver = new String(bVer);
		}
		// Only when the loose file is missing or empty is the version read from base2.ndz. The
		// data directory is checked before data_new.
		if (TextUtils.isEmpty(mBase2Ver)) {
			String strFile = CldNvBaseEnv.getAppPath() + "/data/base2.ndz";
			boolean fileExist = CldFile.isExist(strFile);
			if (!fileExist) {
				strFile = CldNvBaseEnv.getAppPath() + "/data_new/base2.ndz";
				fileExist = CldFile.isExist(strFile);
			}
			if (fileExist) {
				mBase2Ver = getBaseNdzVer(strFile, "base2ver.cld");
			}
		}
		return mBase2Ver;
	}

	public static String getBase3Ver() {
		if (!TextUtils.isEmpty(mBase3Ver)) {
			return mBase3Ver;
		}
		HPOSEXAPI osexapi = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
		// Same lookup as getBase2Ver, using base3ver.cld and base3.ndz.
		HPDefine.HPFile file = osexapi.openFile(CldNvBaseEnv.getAppPath() + "/base3ver.cld", "rb");
		if (file != null) {
			byte[] bVer = new byte[16];
			osexapi.readFile(bVer, 16, 1, file);
			mBase3Ver = new String(bVer);
		}
		if (TextUtils.isEmpty(mBase3Ver)) {
			String strFile = CldNvBaseEnv.getAppPath() + "/data/base3.ndz";
			boolean fileExist = CldFile.isExist(strFile);
			if (!fileExist) {
				strFile = CldNvBaseEnv.getAppPath() + "/data_new/base3.ndz";
				fileExist = CldFile.isExist(strFile);
			}
			if (fileExist) {
				mBase3Ver = getBaseNdzVer(strFile, "base3ver.cld");
			}
		}
		return mBase3Ver;

	}

	/**
	 * Reads the version from a caller-given package without touching the cached mBase3Ver. It
	 * returns null for an empty path or a missing file.
	 */
	public static String getBase3Ver(String strNdzPath) {
		if (!TextUtils.isEmpty(strNdzPath) && CldFile.isExist(strNdzPath)) {
			return getBaseNdzVer(strNdzPath, "base3ver.cld");
		}
		return null;
	}

	/**
	 * Scans the zip for an entry whose name matches fileName, ignoring case. It reads at most 16
	 * characters decoded as GBK and returns them trimmed and upper-cased, or null if no entry
	 * matches or any exception occurs.
	 */
	private static String getBaseNdzVer(String strNdz, String fileName) {
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(strNdz);
			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> emu = (Enumeration<ZipEntry>) zipfile.entries();
			while (emu.hasMoreElements()) {
				ZipEntry entry = emu.nextElement();
				String strName = entry.getName();
				// Entry names containing "../" are never matched.
				if (strName != null && !strName.contains("../")) {
					if (strName.equalsIgnoreCase(fileName)) {
						InputStream is1 = zipfile.getInputStream(entry);
						BufferedReader br = new BufferedReader(new InputStreamReader(is1, "gbk"));
						char[] buff = new char[16];
						// Returns on the first read that yields any characters. A shorter read
						// still pads the 16-char buffer with NUL characters, which are at or below
						// the space character, so trim() strips them from the end.
						if (-1 != br.read(buff, 0, 16)) {
							return new String(buff).trim().toUpperCase();
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取已下载离线地图版本号
	 * */
	public static String getLastOfflineVersion() {
		// Reads 16 bytes of mapver.cld and keeps characters 0..2 plus 7..10, giving the
		// 7-character form that compareMapver accepts.
		byte[] buff = new byte[16];
		String filename = CldNvBaseEnv.getAppPath() + "/mapver.cld";
		CldFile.read(filename, buff, 16);
		String str = new String(buff);
		str = str.substring(0, 3) + str.substring(7, 11);
		str.toLowerCase();
		return str;
	}

	/**
	 * 判断离线数据与软件版本是否兼容
	 * 
	 * @return
	 */
	public static boolean isDataComptible() {
		boolean bFlag = false;
		// When data/base1.ndz exists, compatibility means the base2 version recorded in the map
		// list equals the one on disk.
		if (CldFile.isExist(CldNvBaseEnv.getAppPath() + "/data/base1.ndz")) {
			String mapListBase2Ver = CnvMapMgr.getInstance().getMapListBase2Ver();
			String offlineMapListBase2Ver = getBase2Ver();
			// A missing version on either side counts as compatible rather than blocking.
			if (TextUtils.isEmpty(offlineMapListBase2Ver) || TextUtils.isEmpty(mapListBase2Ver)) {
				bFlag = true;
			} else {
				bFlag = offlineMapListBase2Ver.equals(mapListBase2Ver);
			}
		} else {
			// Without base1.ndz, data is compatible only if no old map data has been loaded.
			bFlag = !CldMapLoader.hasLoadOldMapData();
		}
		return bFlag;
	}

	public static String getAppMapListBase2Ver() {
		String str = "";
		// Reads 16 bytes at offset 36 of the bundled res/MDMAPLST.CLD asset. It returns "" when
		// nothing can be read, so compareMapver then yields -2.
		AssetManager am = CldNvBaseEnv.getAppContext().getAssets();
		InputStream is = null;
		try {
			is = am.open("res" + File.separator + "MDMAPLST.CLD");
			byte b[] = new byte[16];
			is.skip(36);
			int nRead = is.read(b, 0, 16);
			if (nRead > 0) {
				str = new String(b);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return str;
	}

	/** 根据离线数据路径，获取地图版本信息 **/
	public static CnvMapInfo getMapInfo(String strOfflineDataPath) {
		// Returns a fresh CnvMapInfo that CnvMapMgr fills for the given offline path.
		CnvMapInfo mapinfo = new CnvMapInfo();
		CnvMapMgr.getInstance().getMapInfo(strOfflineDataPath, mapinfo);
		return mapinfo;
	}

	public static long getFreeSize(String str) {
		StatFs fs = new StatFs(str);
		int block = fs.getBlockSize();
		int avaiable = fs.getAvailableBlocks();
		// Both factors are widened to long before multiplying. For example, 4096-byte blocks times
		// 1,000,000 free blocks is 4,096,000,000, which would overflow an int.
		return ((long) block * (long) avaiable);
	}

	public static void setBMapDatahotLoad(boolean b) {
		bMapDataHotLoad = b;
	}

	/**
	 * 离线数据热加载
	 * */
	public static void setMapDataHotLoad(String offlinePath) {
		// The swap order matters. The engine is told to stop opening files for this adcode and to
		// close its region and map files, then data_new is moved over data, and only after that
		// are the network flag and the file filter restored.
		if (bMapDataHotLoad) {
			HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
			// 设置网络状态，避免读取老地图
			HPKintrAPI.setInvalidNetWork(1);
			HPOSEXAPI osexapi = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
			// offlinePath is expected to hold the numeric adcode. It is used both as the file
			// filter ID and to pick the files to close.
			int nAdcode = CldNumber.parseInt(offlinePath);
			osexapi.setOpenFileFilterID(nAdcode);
			commonapi.closeRegionFileById(nAdcode);// 释放老数据对应的地理数据
			commonapi.closeMapFile(nAdcode);// 释放老数据对应的地图数据

			// 拷贝新数据
			String strOldPath = "data_new";
			String strNewPath = "data";
			// Moves the freshly downloaded data_new directory onto data while the old files for
			// this adcode are closed.
			CldMapLoader.moveDir(strOldPath, strNewPath);

			HPKintrAPI.setInvalidNetWork(0);
			osexapi.setOpenFileFilterID(0);
			// 重新初始化对应的地理数据
			commonapi.resetRegionDataFlags();
			bDataChangeRePlan = true;
		}
	}

	/**
	 * 删除加载数据
	 * 
	 * @return
	 * */
	public static int setMapDataHotDelete(String offlinePath, boolean bUsePart) {
		// Closes the adcode's engine files before deleting, as setMapDataHotLoad does, but the
		// delete itself runs whether or not hot loading is enabled.
		HPOSEXAPI osexapi = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
		HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		int nCount = 1;
		if (bMapDataHotLoad) {
			// 设置网络状态，避免读取老地图
			HPKintrAPI.setInvalidNetWork(1);
			int nAdcode = CldNumber.parseInt(offlinePath);
			osexapi.setOpenFileFilterID(nAdcode);
			commonapi.closeRegionFileById(nAdcode);// 释放老数据对应的地理数据
			commonapi.closeMapFile(nAdcode);// 释放老数据对应的地图数据
		}
		// The count returned by CnvMapMgr decides whether the map view is refreshed. That same
		// value is returned to the caller.
		nCount = CnvMapMgr.getInstance().deleteMapDLTask(offlinePath, bUsePart);

		bDataChangeRePlan = true;
		if (bMapDataHotLoad) {
			HPKintrAPI.setInvalidNetWork(0);
			osexapi.setOpenFileFilterID(0);
			// 重新初始化对应的地理数据
			commonapi.resetRegionDataFlags();

			// The view is refreshed only when the delete reports 0.
			if (nCount == 0) {
				CldNvBaseEnv.getHpSysEnv().getMapView().refreshFlagEx(true, true, 15L);
				// 刷新限行数据
				if (CldNvBaseEnv.getProjectType() == 2) {
					HPDefine.HPLongResult value = new HPDefine.HPLongResult();
					value.setData(1);
					HPAppEnv.getSysEnv().getRestrictAPI().setParams(6, value);
				}

			}
		}
		return nCount;
	}

	public static String getCacheVersion() {
		HPCommonAPI commonapi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
		if (commonapi == null) {
			return null;
		}
		HPCommonAPI.HPCachedVersion cacheVer = new HPCommonAPI.HPCachedVersion();
		cacheVer.sKey = "OLMAPVER";
		// Asks the engine's common API for the cached version stored under key "OLMAPVER", using
		// version type 3. It returns null if that API is unavailable.
		commonapi.getVersion(3, cacheVer);
		return cacheVer.sVersion;
	}

	private static List<String> naviDistConfigFile = null;

	public static List<String> getDistConfigFile() {
		// The list is cached only once a file with at least one record has been parsed. A missing
		// file or a zero count leaves it null, so each later call reads the file again.
		if (naviDistConfigFile == null) {
			List<String> fileName = new ArrayList<String>();
			String file = CldNvBaseEnv.getAppPath() + File.separator + "data/navidistconfig.dll";
			if (CldFile.isExist(file)) {
				try {
					InputStream in = new FileInputStream(new File(file));
					// Reads the whole of data/navidistconfig.dll into memory, copying it in 1 KB
					// chunks.
					int total = (int) new File(file).length();
					ByteArrayOutputStream baos = new ByteArrayOutputStream(total);
					byte[] cache = new byte[1024];
					int size = 0;
					while (-1 != (size = in.read(cache, 0, cache.length))) {
						baos.write(cache, 0, size);
					}
					in.close();
					byte[] protocalData = baos.toByteArray();
					// 获取协议头
					ProtocalHead head = new ProtocalHead();
					head.setData(protocalData);
					int nDataCount = head.getFileCount();
					if (nDataCount > 0) {
						// Records follow the protocol header back to back, each Data.getLength()
						// bytes, so record i starts at ProtocalHead.getLength() + i *
						// Data.getLength().
						int nOffset = ProtocalHead.getLength();
						for (int i = 0; i < nDataCount; i++) {
							Data data = new Data();
							data.setData(protocalData, nOffset);
							int value = data.getUlUsed();
							int lMask = data.getUlMask();
							String sName = data.getSzName();
							// Only records whose used field is 0 contribute their name.
							if (value == 0) {
								fileName.add(sName);
							}
							nOffset += Data.getLength();
						}
						// The cache is a fresh list filled from the temporary one. If an
						// IOException interrupts parsing, the cache stays unset.
						naviDistConfigFile = new ArrayList<String>();
						naviDistConfigFile.addAll(fileName);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return naviDistConfigFile;
	}

	public static boolean bConfigNeedDelFile(String testFile) {
		List<String> settingList = getDistConfigFile();
		if (settingList != null && settingList.size() > 0) {
			String fileName;
			for (String name : settingList) {
				fileName = name;
				// Drops any directory part of a configured name, because matching uses base names
				// only.
				if (fileName.contains("/")) {
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
				}
				// Each '*' becomes a one-or-more-digit group, and the pattern must match the
				// tested file's whole base name. For example, "maps/road*.dat" becomes
				// "road([0-9]{1,}).dat$", which matches "/x/road12.dat".
				if (Pattern.compile(fileName.replace("*", "([0-9]{1,})") + "$").matcher(
						testFile.substring(testFile.lastIndexOf("/") + 1, testFile.length())).matches()) {
					return true;
				}
			}
		}
		return false;
	}

	public static String[] getDataListCompactVer(String strProjectName) {
		if (null == strProjectName) {
			return null;
		}
		// Prefers data/DATALST.CLD and falls back to the bundled res/DATALST.CLD asset when it is
		// absent. The read holds mLockDatalst so that a concurrent rename cannot swap the file
		// mid-read.
		String file = CldNvBaseEnv.getAppPath() + File.separator + "data" + File.separator + "DATALST.CLD";
		byte[] protocalData = null;
		try {
			synchronized (mLockDatalst) {
				InputStream in = null;
				int total = (int) new File(file).length();
				ByteArrayOutputStream baos = new ByteArrayOutputStream(total);
				if (!CldFile.isExist(file)) {
					in = CldNvBaseEnv.getAppContext().getAssets().open("res" + File.separator + "DATALST.CLD");
				} else {
					in = new FileInputStream(new File(file));
				}
				byte[] cache = new byte[1024];
				int size = 0;
				while (-1 != (size = in.read(cache, 0, cache.length))) {
					baos.write(cache, 0, size);
				}
				in.close();
				protocalData = baos.toByteArray();
			}
			// 获取协议头
			DataListProtocalHead head = new DataListProtocalHead();
			head.setData(protocalData);
			int nAppCount = head.getAppCount();
			if (nAppCount > 0) {
				// Each app head is followed directly by its data records. Skipping a non-matching
				// app means advancing past its head plus nDataCount records.
				int nOffset = DataListProtocalHead.getLength();
				for (int i = 0; i < nAppCount; i++) {
					DataListAppHead appHead = new DataListAppHead();
					appHead.setData(protocalData, nOffset);
					String sMarker = appHead.getSZMarker();
					int nDataCount = appHead.getDataCount();
					nOffset += DataListAppHead.getLength();
					// The marker must equal the project name exactly. The first matching app's
					// versions are returned, even if it has no records.
					if (sMarker.equals(strProjectName)) {
						String[] pVersions = new String[nDataCount];
						for (int j = 0; j < nDataCount; j++) {
							DataListData data = new DataListData();
							data.setData(protocalData, nOffset + DataListData.getLength() * j);
							pVersions[j] = data.getVersion();
						}
						return pVersions;
					} else {
						nOffset += nDataCount * DataListData.getLength();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 未在DATALST.CLD中找到时，读取DataCompactVer.cfg
		String[] pVersions = null;
		// Reached when no app matches or reading fails. The first line of DataCompactVer.cfg is
		// split on commas, and if that file is missing or empty the result is null.
		File file_release = new File(CldNvBaseEnv.getAppPath(), "DataCompactVer.cfg");
		if (pVersions == null && file_release.exists()) {
			BufferedReader read = null;
			try {
				read = new BufferedReader(new FileReader(file_release));
				String result = read.readLine();
				if (result != null) {
					pVersions = result.split(",");
				}
				read.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return pVersions;
	}

	private static int compareDataListAppHead(DataListAppHead appHead1, DataListAppHead appHead2) {
		// Compares szVersion byte by byte over the shorter length and returns the first signed
		// difference. Equal prefixes count as 0, so mergeDataListBuf treats such heads as the same
		// app.
		int nVerlen1 = appHead1.szVersion.length;
		int nVerlen2 = appHead2.szVersion.length;
		int minlen = Math.min(nVerlen1, nVerlen2);
		for (int i = 0; i < minlen; i++) {
			int value = appHead1.szVersion[i] - appHead2.szVersion[i];
			if (value != 0) {
				return value;
			}
		}
		return 0;
	}

	public static void deleteDataDirMaplist(String[] pVersions) {
		if (null == pVersions || pVersions.length < 1) {
			return;
		}
		// Reads 16 bytes at offset 16 of data/MDMAPLST.CLD and reduces them to the 7-character
		// code. The file is deleted unless that code appears in pVersions, ignoring case.
		String filename = CldNvBaseEnv.getAppPath() + File.separator + "data" + File.separator + "MDMAPLST.CLD";
		if (!CldFile.isExist(filename)) {
			return;
		}
		byte[] bVer = new byte[16];
		if (-1 != CldFile.read(filename, bVer, 16, 16)) {
			String strCode = new String(bVer).trim().toUpperCase();
			strCode = strCode.substring(0, 3) + strCode.substring(7, 11);
			for (int i = 0; i < pVersions.length; i++) {
				if (strCode.equalsIgnoreCase(pVersions[i])) {
					return;
				}
			}
			CldFile.delete(filename);
		}
	}

	public static void mergeDataListVer(InputStream is) {
		if (null == is) {
			return;
		}
		// The first four holders describe the local file and the Tmp ones describe the incoming
		// stream. Within each set, the marker, head and data lists stay index-aligned, so index i
		// in one refers to the same app in the others.
		DataListProtocalHead head = new DataListProtocalHead();
		ArrayList<String> arraySzMarker = new ArrayList<String>();
		ArrayList<ArrayList<DataListData>> arrayData = new ArrayList<ArrayList<DataListData>>();
		ArrayList<DataListAppHead> arrayHead = new ArrayList<DataListProtocal.DataListAppHead>();

		DataListProtocalHead headTmp = new DataListProtocalHead();
		ArrayList<String> arraySzMarkerTmp = new ArrayList<String>();
		ArrayList<ArrayList<DataListData>> arrayDataTmp = new ArrayList<ArrayList<DataListData>>();
		ArrayList<DataListAppHead> arrayHeadTmp = new ArrayList<DataListProtocal.DataListAppHead>();
		// 获取本地DataList
		String dataFile = CldNvBaseEnv.getAppPath() + File.separator + "data" + File.separator + "DATALST.CLD";
		byte[] buff = new byte[1024];
		try {
			byte[] protocalData;
			// The read happens under mLockDatalst. A missing local file raises an IOException,
			// which leaves the local lists empty so that every incoming app is added.
			synchronized (mLockDatalst) {
				int total = (int) new File(dataFile).length();

				ByteArrayOutputStream baos = new ByteArrayOutputStream(total);
				File file = new File(dataFile);
				InputStream in = new FileInputStream(file);
				int size = 0;
				while (-1 != (size = in.read(buff, 0, buff.length))) {
					baos.write(buff, 0, size);
				}
				in.close();
				protocalData = baos.toByteArray();
			}
			// An existing but empty local file is replaced outright by a copy of the incoming
			// stream, with no merge and no CRC added.
			if (protocalData.length == 0) {
				CldFile.copy(is, "DATALST.CLD", CldNvBaseEnv.getAppPath() + File.separator + "data");
				return;
			}
			// 获取协议头
			head.setData(protocalData);
			int nAppCount = head.getAppCount();
			if (nAppCount > 0) {
				int nOffset = DataListProtocalHead.getLength();
				for (int i = 0; i < nAppCount; i++) {
					DataListAppHead appHead = new DataListAppHead();
					appHead.setData(protocalData, nOffset);
					String sMarker = appHead.getSZMarker();
					int nDataCount = appHead.getDataCount();
					nOffset += DataListAppHead.getLength();
					ArrayList<DataListData> arrayDataSub = new ArrayList<DataListData>();
					arraySzMarker.add(sMarker);
					arrayHead.add(appHead);
					arrayData.add(arrayDataSub);
					for (int j = 0; j < nDataCount; j++) {
						DataListData data = new DataListData();
						data.setData(protocalData, nOffset + DataListData.getLength() * j);
						arrayDataSub.add(data);
					}
					nOffset += nDataCount * DataListData.getLength();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 读取DataList协议数据
		headTmp.setData(is);
		int nAppCount = headTmp.getAppCount();
		if (nAppCount > 0) {
			int nOffset = DataListProtocalHead.getLength();
			for (int i = 0; i < nAppCount; i++) {
				DataListAppHead appHead = new DataListAppHead();
				appHead.setData(is);
				String sMarker = appHead.getSZMarker();
				int nDataCount = appHead.getDataCount();

				ArrayList<DataListData> arrayDataSub = new ArrayList<DataListData>();
				arraySzMarkerTmp.add(sMarker);
				arrayHeadTmp.add(appHead);
				// 解析字段
				arrayDataTmp.add(arrayDataSub);
				for (int j = 0; j < nDataCount; j++) {
					DataListData data = new DataListData();
					data.setData(is);
					arrayDataSub.add(data);
				}
			}
		}
		// 合并
		boolean bChanged = false;
		// For a marker present on both sides, incoming records are appended only when their
		// version is not already local, ignoring case. Existing local records are never replaced.
		for (int i = 0; i < arraySzMarkerTmp.size(); i++) {
			String string = arraySzMarkerTmp.get(i);
			if (arraySzMarker.contains(string)) {
				ArrayList<DataListData> arrayDataSub = arrayData.get(arraySzMarker.indexOf(string));
				ArrayList<DataListData> arraySubTmp = arrayDataTmp.get(i);
				if (arraySubTmp == null) {
					arraySubTmp = new ArrayList<DataListData>();
				}
				int nSubCount = arraySubTmp.size();
				boolean[] bArrayExist = new boolean[nSubCount];
				int index = 0;
				// The first pass only flags new records. The second pass appends them, so the list
				// being compared is not changed while it is scanned.
				for (DataListData dataTmp : arraySubTmp) {
					boolean bExist = false;
					for (DataListData data : arrayDataSub) {
						String strVersion = dataTmp.getVersion();
						boolean b = strVersion != null && strVersion.equalsIgnoreCase(data.getVersion());
						if (b) {
							bExist = true;
							break;
						}
					}
					if (!bExist) {
						bArrayExist[index] = true;
					}
					index++;
				}
				index = 0;
				for (int j = 0; j < nSubCount; j++) {
					boolean exist = bArrayExist[j];
					DataListData data = arraySubTmp.get(index);
					if (exist) {
						arrayDataSub.add(data);
						bChanged = true;
					}
					index++;
				}
			} else {
				// A marker unknown locally brings its head and all of its records. Adding it to
				// arraySzMarker together with arrayHead and arrayData keeps the three lists
				// aligned.
				arraySzMarker.add(string);
				// 解析字段

				ArrayList<DataListData> arrayDataSub = null;
				if (i < arrayDataTmp.size()) {
					arrayDataSub = arrayDataTmp.get(i);
				}
				if (arrayDataSub == null) {
					arrayDataSub = new ArrayList<DataListData>();
				}
				DataListAppHead arrayHeadSub = null;
				if (i < arrayHeadTmp.size()) {
					arrayHeadSub = arrayHeadTmp.get(i);
				}
				if (arrayHeadSub == null) {
					arrayHeadSub = new DataListAppHead();
				}
				arrayHead.add(arrayHeadSub);
				arrayData.add(arrayDataSub);
				bChanged = true;
			}
		}

		// When nothing was added, the file on disk is left as it was.
		if (bChanged == false) {
			return;
		}
		// 重写协议
		int nAppCount2 = arrayHead.size();
		// 写入协议数据
		CldSerializer.intToBytes(nAppCount2, head.lAppCount, 0);
		// 写入app数据
		if (TextUtils.isEmpty(head.getSZMarker()) && !TextUtils.isEmpty(headTmp.getSZMarker())) {
			System.arraycopy(headTmp.szMarker, 0, head.szMarker, 0, head.szMarker.length);
			System.arraycopy(headTmp.lMajorVersion, 0, head.lMajorVersion, 0, head.lMajorVersion.length);
			System.arraycopy(headTmp.lMinorVersion, 0, head.lMinorVersion, 0, head.lMinorVersion.length);
			System.arraycopy(headTmp.lPatchVersion, 0, head.lPatchVersion, 0, head.lPatchVersion.length);
		}

		for (int i = 0; i < arrayHead.size(); i++) {
			DataListAppHead appHead = arrayHead.get(i);
			ArrayList<DataListData> arrayDataSub = arrayData.get(i);
			int nDataCount = arrayDataSub.size();
			CldSerializer.intToBytes(nDataCount, appHead.lDataCount, 0);
		}
		// Size is header + apps × head length + all records × record length. For example, 2 apps
		// with 3 and 1 records gives head + 2 × app head + 4 × record.
		int nBufLen = DataListProtocalHead.getLength();
		nBufLen += arrayHead.size() * DataListAppHead.getLength();
		for (int i = 0; i < arrayHead.size(); i++) {
			DataListAppHead appHead = arrayHead.get(i);
			ArrayList<DataListData> arrayDataSub = arrayData.get(i);
			nBufLen += arrayDataSub.size() * DataListData.getLength();
		}
		byte[] pData = new byte[nBufLen];
		String fileTmp = dataFile + ".tmp";
		// 写头
		int nOffset = 0;
		head.getData(pData, nOffset);
		nOffset += DataListProtocalHead.getLength();
		// 写数据
		for (int i = 0; i < arrayHead.size(); i++) {
			DataListAppHead appHead = arrayHead.get(i);
			appHead.getData(pData, nOffset);
			nOffset += DataListAppHead.getLength();
			ArrayList<DataListData> arrayDataSub = arrayData.get(i);
			for (int j = 0; j < arrayDataSub.size(); j++) {
				DataListData data = arrayDataSub.get(j);
				data.getData(pData, nOffset);
				nOffset += DataListData.getLength();
			}
		}
		// The .tmp file gets the payload plus a 4-byte CRC of that payload. Renaming it over
		// DATALST.CLD under mLockDatalst means readers see either the old file or the complete new
		// one.
		synchronized (mLockDatalstTmp) {
			// 保存为临时文件
			CldFile.write(fileTmp, pData, nBufLen, false);
			byte[] pCrc = CldSerializer.intToBytes((int) CldAlg.getCrcValue(pData, nBufLen));
			CldFile.write(fileTmp, pCrc, pCrc.length, true);

			// 改名
			synchronized (mLockDatalst) {
				CldFile.rename(fileTmp, dataFile);
			}
		}
	}

	public static void mergeDataListVer(String strCurVer, String[] strVers, String[] strLices) {
		// strVers[i] pairs with strLices[i]. A missing or null license entry is treated as "".
		if (null == strVers) {
			return;
		}
		DataListProtocalHead head = new DataListProtocalHead();
		ArrayList<String> arraySzMarker = new ArrayList<String>();
		ArrayList<ArrayList<DataListData>> arrayData = new ArrayList<ArrayList<DataListData>>();
		ArrayList<DataListAppHead> arrayHead = new ArrayList<DataListProtocal.DataListAppHead>();

		// 获取本地DataList
		String dataFile = CldNvBaseEnv.getAppPath() + File.separator + "data" + File.separator + "DATALST.CLD";
		byte[] buff = new byte[1024];
		try {
			byte[] protocalData;
			// Reads the local file, or the bundled asset when the local file is absent, so the
			// result always starts from a full list.
			synchronized (mLockDatalst) {
				int total = (int) new File(dataFile).length();

				ByteArrayOutputStream baos = new ByteArrayOutputStream(total);
				InputStream is = null;
				if (CldFile.isExist(dataFile)) {
					File file = new File(dataFile);
					is = new FileInputStream(file);
				} else {
					is = CldNvBaseEnv.getAppContext().getAssets().open("res" + File.separator + "DATALST.CLD");
				}
				int size = 0;
				while (-1 != (size = is.read(buff, 0, buff.length))) {
					baos.write(buff, 0, size);
				}
				is.close();
				protocalData = baos.toByteArray();
			}
			// 获取协议头
			head.setData(protocalData);
			int nAppCount = head.getAppCount();
			if (nAppCount > 0) {
				int nOffset = DataListProtocalHead.getLength();
				for (int i = 0; i < nAppCount; i++) {
					DataListAppHead appHead = new DataListAppHead();
					appHead.setData(protocalData, nOffset);
					String sMarker = appHead.getSZMarker();
					int nDataCount = appHead.getDataCount();
					nOffset += DataListAppHead.getLength();

					ArrayList<DataListData> arrayDataSub = new ArrayList<DataListProtocal.DataListData>();
					arraySzMarker.add(sMarker);
					arrayHead.add(appHead);
					arrayData.add(arrayDataSub);
					// 解析字段
					for (int j = 0; j < nDataCount; j++) {
						DataListData data = new DataListData();
						data.setData(protocalData, nOffset + DataListData.getLength() * j);
						arrayDataSub.add(data);
					}
					nOffset += nDataCount * DataListData.getLength();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 合并
		boolean bChanged = false;
		// 对比版本号
		if (!arraySzMarker.contains(strCurVer)) {
			arraySzMarker.add(strCurVer);
			DataListAppHead nDataCount = new DataListAppHead();
			byte[] b = strCurVer.getBytes();
			System.arraycopy(b, 0, nDataCount.szVersion, 0, b.length);
			arrayHead.add(nDataCount);
			arrayData.add(new ArrayList<DataListData>());
			bChanged = true;
		}

		// Versions are upper-cased before matching, and matching against stored versions is exact.
		int nIndex = arraySzMarker.indexOf(strCurVer);
		if (nIndex >= 0 && nIndex < arraySzMarker.size()) {
			ArrayList<DataListData> arrayDataSub = arrayData.get(nIndex);
			for (int i = 0; i < strVers.length; i++) {
				String strActVer = strVers[i];
				strActVer = strActVer.toUpperCase();
				boolean bNetDataExist = false;
				for (int j = 0; j < arrayDataSub.size(); j++) {
					DataListData data = arrayDataSub.get(j);
					boolean b = data.getVersion().equals(strActVer);
					if (b) {
						// An existing record's license is overwritten when it is empty, or when a
						// non-empty incoming license differs from it. Only a non-empty new license
						// marks the list as changed.
						bNetDataExist = true;
						// 检查授权码
						if (TextUtils.isEmpty(data.getLicense())
								|| (strLices != null && strLices.length > i && !TextUtils.isEmpty(strLices[i]) && !data
										.getLicense().equals(strLices[i]))) {
							String strLicense = "";
							if (strLices != null && strLices.length > i) {
								strLicense = strLices[i];
							}
							if (strLicense == null) {
								strLicense = "";
							}
							if (!strLicense.equals("")) {
								bChanged = true;
							}
							byte[] b0 = strLicense.getBytes();
							System.arraycopy(b0, 0, data.szLicense, 0, b0.length);

						}
						break;
					}
				}
				// Unknown versions are appended with their license, or an empty one, and always
				// mark a change.
				if (!bNetDataExist) {
					DataListData data = new DataListData();
					byte[] b = strActVer.getBytes();
					System.arraycopy(b, 0, data.szVersion, 0, b.length);
					String strLicense = "";
					if (strLices != null && strLices.length > i) {
						strLicense = strLices[i];
					}
					if (strLicense == null) {
						strLicense = "";
					}
					byte[] b0 = strLicense.getBytes();
					System.arraycopy(b0, 0, data.szLicense, 0, b0.length);
					arrayDataSub.add(data);
					bChanged = true;
				}
			}
			// Any record still without a license borrows the first non-empty license found on a
			// record with the same version, in any app.
			for (int i = 0; i < arrayDataSub.size(); i++) {
				DataListData data = arrayDataSub.get(i);
				if (TextUtils.isEmpty(data.getLicense())) {
					String strLicense = "";
					for (int j = 0; j < arrayData.size(); j++) {
						ArrayList<DataListData> arrayDatasub = arrayData.get(j);
						for (int k = 0; k < arrayDatasub.size(); k++) {
							DataListData dataSub = arrayDatasub.get(k);
							if (dataSub.getVersion().equals(data.getVersion())) {
								strLicense = dataSub.getLicense();
							}
							if (!TextUtils.isEmpty(strLicense)) {
								break;
							}
						}
						if (!TextUtils.isEmpty(strLicense)) {
							break;
						}
					}
					if (!TextUtils.isEmpty(strLicense)) {
						byte[] b0 = strLicense.getBytes();
						System.arraycopy(b0, 0, data.szLicense, 0, b0.length);
						bChanged = true;
					}
				}
			}
		}
		// The rebuild mirrors the stream-based merge. Counts are rewritten, the buffer is sized,
		// the data is serialised, and the result is written to .tmp with a CRC.
		if (bChanged == false) {
			return;
		}
		// 重写协议
		int nAppCount2 = arrayHead.size();
		// 写入协议数据
		CldSerializer.intToBytes(nAppCount2, head.lAppCount, 0);
		// 写入app数据
		for (int i = 0; i < arrayHead.size(); i++) {
			DataListAppHead appHead = arrayHead.get(i);
			ArrayList<DataListData> arrayDataSub = arrayData.get(i);
			int nDataCount = arrayDataSub.size();
			CldSerializer.intToBytes(nDataCount, appHead.lDataCount, 0);
		}
		int nBufLen = DataListProtocalHead.getLength();
		nBufLen += arrayHead.size() * DataListAppHead.getLength();
		for (int i = 0; i < arrayHead.size(); i++) {
			DataListAppHead appHead = arrayHead.get(i);
			ArrayList<DataListData> arrayDataSub = arrayData.get(i);
			nBufLen += arrayDataSub.size() * DataListData.getLength();
		}
		byte[] pData = new byte[nBufLen];
		String fileTmp = dataFile + ".tmp";
		// 写头
		int nOffset = 0;
		head.getData(pData, nOffset);
		nOffset += DataListProtocalHead.getLength();
		// 写数据
		for (int i = 0; i < arrayHead.size(); i++) {
			DataListAppHead appHead = arrayHead.get(i);
			appHead.getData(pData, nOffset);
			nOffset += DataListAppHead.getLength();
			ArrayList<DataListData> arrayDataSub = arrayData.get(i);
			for (int j = 0; j < arrayDataSub.size(); j++) {
				DataListData data = arrayDataSub.get(j);
				data.getData(pData, nOffset);
				nOffset += DataListData.getLength();
			}
		}
		// The .tmp file is then copied onto DATALST.CLD under mLockDatalst, rather than renamed.
		// The two locks are taken one after the other, never nested.
		synchronized (mLockDatalstTmp) {
			// 保存为临时文件
			CldFile.write(fileTmp, pData, nBufLen, false);
			byte[] pCrc = CldSerializer.intToBytes((int) CldAlg.getCrcValue(pData, nBufLen));
			CldFile.write(fileTmp, pCrc, pCrc.length, true);
		}
		synchronized (mLockDatalst) {
			// 拷贝
			CldFile.copy(fileTmp, dataFile, true);
		}
	}

    /*********** 定向基图支持 ******************/
	// 判断当前基础图数据是否兼容
	public static boolean isCompatibleCurrOfflineData() {

		// Requires an offline version longer than 11 characters and reduces it to the 7-character
		// code. Without one, the data counts as incompatible.
		String strOfflineVer = CldMapLoader.getOfflineMapver();
		String strProject = CldAppUtilJni.getProjectInfoEx();

		String strDataCode = null;
		if (!TextUtils.isEmpty(strOfflineVer) && strOfflineVer.length() > 11) {
			strDataCode = strOfflineVer.substring(0, 3) + strOfflineVer.substring(7, 11);
		}
		if (strDataCode == null) {
			return false;
		}
		// Compatible only when the code appears among this project's accepted versions, ignoring
		// case.
		String[] vers = getDataListCompactVer(strProject);
		if (vers == null) {
			return false;
		}
		boolean bFind = false;
		for (String version : vers) {
			if (version.equalsIgnoreCase(strDataCode)) {
				bFind = true;
				break;
			}
		}
		return bFind;
	}

	/**
	 * Same byte-wise prefix comparison as for app heads, applied to the records' szVersion.
	 */
	private static int compareDataListData(DataListData data1, DataListData data2) {
		int nVerlen1 = data1.szVersion.length;
		int nVerlen2 = data2.szVersion.length;
		int minlen = Math.min(nVerlen1, nVerlen2);
		for (int i = 0; i < minlen; i++) {
			int value = data1.szVersion[i] - data2.szVersion[i];
			if (value != 0) {
				return value;
			}
		}
		return 0;
	}

	/**
	 * A null path loads the bundled asset, whose size comes from available(). The whole buffer
	 * must arrive in one read, otherwise the result is null.
	 */
	private static byte[] loadDataList(String path, boolean bCheckCRC) {
		InputStream in = null;
		byte[] buf = null;
		try {
			int size = 0;
			if (null != path) {
				File file = new File(path);
				size = (int) file.length();
				in = new FileInputStream(file);
			} else {
				in = CldNvBaseEnv.getAppContext().getAssets().open("res" + File.separator + "DATALST.CLD");
				size = in.available();
			}
			if (size <= 0) {
				return null;
			}
			buf = new byte[size];
			if (size != in.read(buf, 0, size)) {
				return null;
			}
			// The last 4 bytes must equal the CRC32 of everything before them. For a 100-byte
			// file, bytes 0..95 are checksummed and compared with the int at offset 96.
			if (bCheckCRC) {
				CRC32 crcgen = new CRC32();
				crcgen.update(buf, 0, size - 4);
				int crc = (int) crcgen.getValue();
				int aimCrc = CldSerializer.bytesToInt(buf, size - 4);
				if (crc != aimCrc) {
					return null;
				}
			}
			return buf;
		} catch (Exception e) {
		} finally {
			if (null != in) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
				}
			}
		}
		return buf;
	}

	/**
	 * Merges two DATALST buffers, with the asset first and the downloaded one second. Apps are
	 * matched by szVersion and records are deduplicated by szVersion, so a record from the second
	 * buffer replaces an equal one from the first.
	 */
	private static byte[] mergeDataListBuf(byte[] data1, byte[] data2) {
		final int NUM_BUF = 2;
		final byte[][] arrayData = new byte[NUM_BUF][];
		arrayData[0] = data1;
		arrayData[1] = data2;
		int nTotalDataLen = 0;
		ArrayList<Pair<DataListAppHead, ArrayList<DataListData>>> arrayMerge = new ArrayList<Pair<DataListAppHead, ArrayList<DataListData>>>();
		for (int i = 0; i < NUM_BUF; i++) {
			byte[] pProtocalData = arrayData[i];
			int nOffset = 0;
			DataListProtocalHead head = new DataListProtocalHead();
			head.setData(pProtocalData);
			nOffset += DataListProtocalHead.getLength();
			final int nAppCount = head.getAppCount();
			for (int k = 0; k < nAppCount; k++) {
				DataListAppHead appHead = new DataListAppHead();
				appHead.setData(pProtocalData, nOffset);
				nOffset += DataListAppHead.getLength();
				int nDataCount = appHead.getDataCount();
				// Apps with no records are dropped entirely, since the loop skips them before
				// their records would be read.
				if (nDataCount <= 0) {
					continue;
				}
				ArrayList<DataListData> listSub = null;
				int nMergeCount = arrayMerge.size();
				for (int m = 0; m < nMergeCount; m++) {
					Pair<DataListAppHead, ArrayList<DataListData>> appPair = arrayMerge.get(m);
					DataListAppHead appHeadTemp = appPair.first;
					// nTotalDataLen grows by one head length only for an app seen for the first
					// time. It grows by one record length only for a record not already present.
					if (0 == compareDataListAppHead(appHeadTemp, appHead)) {
						listSub = appPair.second;
						break;
					}
				}
				if (null == listSub) {
					listSub = new ArrayList<DataListData>();
					Pair<DataListAppHead, ArrayList<DataListData>> appPair = new Pair<DataListProtocal.DataListAppHead, ArrayList<DataListData>>(
							appHead, listSub);
					arrayMerge.add(appPair);
					nTotalDataLen += DataListAppHead.getLength();
				}
				for (int j = 0; j < nDataCount; j++) {
					DataListData data = new DataListData();
					data.setData(pProtocalData, nOffset);
					nOffset += DataListData.getLength();
					// 检查是否重复
					boolean bExist = false;
					int nDataMergeCount = listSub.size();
					for (int m = 0; m < nDataMergeCount; m++) {
						DataListData dataTemp = listSub.get(m);
						// When a duplicate has a non-empty version string, the later record takes
						// the slot. For example, asset X,Y plus net Y',Z gives X,Y',Z.
						if (0 == compareDataListData(dataTemp, data)) {
							bExist = true;
							if (!TextUtils.isEmpty(data.getVersion())) {
								listSub.set(m, data);
							}
							break;
						}
					}
					if (!bExist) {
						listSub.add(data);
						nTotalDataLen += DataListData.getLength();
					}
				}
			}
		}
		int nTotalAppCount = arrayMerge.size();
		// Returns null when neither buffer contributed an app with records.
		if (0 == nTotalAppCount || 0 == nTotalDataLen) {
			return null;
		}
		nTotalDataLen += DataListProtocalHead.getLength();
		byte[] pData = new byte[nTotalDataLen + 4];
		int nOffset = 0;
		DataListProtocalHead head = new DataListProtocalHead();
		// The output header is copied from the first buffer, with only its app count replaced.
		head.setData(arrayData[0]);
		CldSerializer.intToBytes(nTotalAppCount, head.lAppCount, 0);
		head.getData(pData, nOffset);
		nOffset += DataListProtocalHead.getLength();
		for (int i = 0; i < nTotalAppCount; i++) {
			Pair<DataListAppHead, ArrayList<DataListData>> appPair = arrayMerge.get(i);
			DataListAppHead appHead = appPair.first;
			ArrayList<DataListData> listSub = appPair.second;
			int nMergeCount = listSub.size();
			CldSerializer.intToBytes(nMergeCount, appHead.lDataCount, 0);
			appHead.getData(pData, nOffset);
			nOffset += DataListAppHead.getLength();

			for (int j = 0; j < nMergeCount; j++) {
				DataListData data = listSub.get(j);
				data.getData(pData, nOffset);
				nOffset += DataListData.getLength();
			}
		}
		// A CRC32 of the whole body is appended as the final 4 bytes, matching what loadDataList
		// checks.
		CRC32 crcgen = new CRC32();
		crcgen.update(pData, 0, nTotalDataLen);
		CldSerializer.intToBytes(crcgen.getValue(), pData, nOffset);
		return pData;
	}

	/**
	 * mLockDatalst guards reading and replacing DATALST.CLD, and mLockDatalstTmp guards writing
	 * its .tmp file.
	 */
	private static final Object mLockDatalst = new Object();
	private static final Object mLockDatalstTmp = new Object();

	/**
	 * The bundled asset is required, and null is returned without it. The file at filename is
	 * merged in only when bMerge is set and it loads, with a valid CRC if one is required.
	 */
	public static byte[] unzipDataList(String filename, boolean bMerge, boolean bCheckCRC) {

		// 获取asset版本
		byte[] data = loadDataList(null, bCheckCRC);
		if (null == data) {
			return null;
		}
		// 获取网络版本
		byte[] netData = null;
		if (bMerge) {
			netData = loadDataList(filename, bCheckCRC);
		}

		if (null != netData) {
			data = mergeDataListBuf(data, netData);
		}
		if (null == data) {
			return null;
		}

		// Writes to filename.tmp and syncs it to disk before touching the real file, so a failed
		// write only removes the temporary file.
		filename += ".tmp";
		FileOutputStream out = null;
		File file = new File(filename);
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.getFD().sync();
		} catch (Exception e) {
			data = null;
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

		if (null == data) {
			file.delete();
		} else {
			// On success the old file is deleted and the temporary file renamed into place. The
			// merged bytes are returned.
			filename = filename.substring(0, filename.lastIndexOf(".tmp"));
			File file1 = new File(filename);
			file1.delete();
			file.renameTo(file1);
		}
		return data;
	}

	/**
	 * Like getDataListCompactVer, but it reads through loadDataList, so an optional CRC check
	 * applies and there is no fallback to the config file.
	 */
	public static String[] getDataListCompactVerV2(String path, String strProjectName, boolean bCheckCRC) {
		byte[] protocalData = loadDataList(path, bCheckCRC);
		if (null == protocalData) {
			return null;
		}
		// 获取协议头
		DataListProtocalHead head = new DataListProtocalHead();
		head.setData(protocalData);
		int nOffset = DataListProtocalHead.getLength();
		final int nAppCount = head.getAppCount();
		for (int k = 0; k < nAppCount; k++) {
			DataListAppHead appHead = new DataListAppHead();
			appHead.setData(protocalData, nOffset);
			nOffset += DataListAppHead.getLength();
			int nDataCount = appHead.getDataCount();
			if (nDataCount <= 0) {
				continue;
			}
			String[] pVers = null;
			// Records of non-matching apps are still read in order, because their size advances
			// the offset to the next app head.
			if (strProjectName.equals(appHead.getSZMarker())) {
				pVers = new String[nDataCount];
			}
			for (int j = 0; j < nDataCount; j++) {
				DataListData data = new DataListData();
				data.setData(protocalData, nOffset);
				nOffset += DataListData.getLength();
				if (null != pVers) {
					pVers[j] = data.getVersion();
				}
			}
			if (null != pVers) {
				return pVers;
			}
		}
		return null;
	}

	/****** 拼接协议头 *******/
	public static String projectVer() {
		// Appends "-" and the 7-character offline code to the project info. For example, "P-Q"
		// with offline code "ABC1234" gives "P-Q-ABC1234", and without a long enough offline
		// version it gives "P-Q-".
		String strOffline = CldMapLoader.getOfflineMapver();
		String strOnlineProjectVer = getOnlyProjectVer();
		String strOfflineProjectCode = "";
		if (strOffline != null && strOffline.length() > 11) {
			strOfflineProjectCode = strOffline.substring(0, 3) + strOffline.substring(7, 11);
		}
		strOnlineProjectVer += "-" + strOfflineProjectCode;
		return strOnlineProjectVer;

	}

	/**** 拼接协议头 *****/
	public static String getOnlyProjectVer() {
		// Never returns null, because a missing native project string becomes "".
		String strProjectName = CldAppUtilJni.getProjectInfoEx();
		if (strProjectName == null) {
			strProjectName = "";
		}
		return strProjectName;
	}

	public static String getNaviSafeCode() {
		// Takes the MD5 field of the app's package signature and keeps its first 8 decimal digits.
		String MD5 = CldPackage.getSignature(CldNvBaseEnv.getAppContext()).MD5;
		return getNumString(MD5, 8);
	}

	public static String getNumString(String text, int nCharNum) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		String temp = "";
		// Collects digits until nCharNum are found, skipping every other character, then pads with
		// '0' to eight characters. For example, "a1b2c3" gives "12300000".
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (Character.isDigit(ch)) {
				temp += String.valueOf(ch);
				if (temp.length() >= nCharNum) {
					break;
				}
			} else {
				continue;
			}
		}
		/**
		 * 不足的补零
		 * */
		while (temp.length() < 8) {
			temp += "0";
		}
		return temp;
	}

	/**
	 * True only when hot loading is enabled and the district file is flagged as present.
	 */
	public static boolean getBMapDataHotLoad() {
		if (bMapDataHotLoad && bDistrictFileExist) {
			return true;
		}
		return false;
	}

	public static boolean isAppComptible() {
		String mapListBase2Ver = CnvMapMgr.getInstance().getMapListBase2Ver();
		String appMapListBase2Ver = getAppMapListBase2Ver();
		CldLog.v("CLDLOG", "assertBase2Ver:" + appMapListBase2Ver + ",mapListBase2Ver:" + mapListBase2Ver);
		// Any malformed version length makes compareMapver return -2, so the app counts as
		// compatible only when both versions parse and are equal.
		return compareMapver(mapListBase2Ver, appMapListBase2Ver) == 0;
	}

	public static void setSpecPakInfo(String path, String configfile, int nAdcode, int dataversion) {

	}

	public static String getCurDownloadVerLicense() {
		String strProjectName = CldAppUtilJni.getProjectInfoEx();
		// Upper-cases the download version so that it matches the upper-cased versions that
		// mergeDataListVer stores.
		String strMapDatasVerTmp = CnvMapMgr.getInstance().getDownloadVer();
		strMapDatasVerTmp = strMapDatasVerTmp.toUpperCase();
		return getVerLicense(strProjectName, strMapDatasVerTmp);
	}

	public static String getCurProVerLicense() {
		String projectVer = CldMapMgrUtil.projectVer();
		// Expects exactly three dash-separated parts, the first two forming the project name and
		// the third the data code. "P-Q-ABC1234" looks up ("P-Q", "ABC1234"), while "P-Q-" splits
		// into two parts and returns "".
		String[] strings = projectVer.split("-");
		if (strings.length == 3) {
			return getVerLicense(strings[0] + "-" + strings[1], strings[2]);
		}
		return "";
	}

	private static HashMap<String, String> verCode_license = null;

	/**
	 * Licenses are cached per data version only, not per project. Only non-empty cached licenses
	 * are returned, so an empty one triggers a fresh read of DATALST.CLD.
	 */
	public static String getVerLicense(String strProjectName, String strMapDatasVerTmp) {
		if (TextUtils.isEmpty(strProjectName) || TextUtils.isEmpty(strMapDatasVerTmp)) {
			return "";
		}
		if (verCode_license == null) {
			verCode_license = new HashMap<String, String>();
		}
		// Looks up the version given as strMapDatasVerTmp in the cache.
		String strLicense = verCode_license.get(strMapDatasVerTmp);
		if (!TextUtils.isEmpty(strLicense)) {
			return strLicense;
		}
		String dataFile = CldNvBaseEnv.getAppPath() + File.separator + "data" + File.separator + "DATALST.CLD";
		byte[] buff = new byte[1024];
		byte[] array = null;
		try {
			synchronized (mLockDatalst) {
				int total = (int) new File(dataFile).length();
				ByteArrayOutputStream baos = new ByteArrayOutputStream(total);
				InputStream is = null;
				if (CldFile.isExist(dataFile)) {
					File file = new File(dataFile);
					is = new FileInputStream(file);
				} else {
					is = CldNvBaseEnv.getAppContext().getAssets().open("res" + File.separator + "DATALST.CLD");
				}
				int size = 0;
				while (-1 != (size = is.read(buff, 0, buff.length))) {
					baos.write(buff, 0, size);
				}
				is.close();
				array = baos.toByteArray();
			}
			// 获取协议头
			DataListProtocalHead head = new DataListProtocalHead();
			head.setData(array);
			int nAppCount = head.getAppCount();
			if (nAppCount > 0) {
				int nOffset = DataListProtocalHead.getLength();
				for (int i = 0; i < nAppCount; i++) {
					DataListAppHead appHead = new DataListAppHead();
					appHead.setData(array, nOffset);
					String sMarker = appHead.getSZMarker();
					int nDataCount = appHead.getDataCount();
					nOffset += DataListAppHead.getLength();
					if (sMarker.equals(strProjectName)) {
						// 解析字段
						for (int j = 0; j < nDataCount; j++) {
							DataListData data = new DataListData();
							data.setData(array, nOffset + DataListData.getLength() * j);

							String strVersion = data.getVersion();
							String strLicenseRep = data.getLicense();

							// Exact, case-sensitive version match. Each match is cached even when
							// its license is empty, and the last non-empty match wins.
							if (strMapDatasVerTmp.equals(strVersion)) {
								verCode_license.put(strVersion, strLicenseRep);
								if (!TextUtils.isEmpty(strLicenseRep)) {
									strLicense = strLicenseRep;
								}
							}
						}
						// Only the first app whose marker equals the project name is searched.
						break;
					}
					nOffset += nDataCount * DataListData.getLength();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns "" when no matching record has a license, or when reading fails.
		return strLicense;
	}

}
