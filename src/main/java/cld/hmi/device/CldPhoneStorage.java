/*
 * Finds where the navigation data lives on storage and keeps the result in static fields shared by
 * every instance. getStorageCard builds a list of writable mount points from /proc/mounts and
 * vold.fstab. getNaviOnePath walks those mounts for a NaviOne.JYB directory holding CommData.ndz
 * and caches both that directory and its storage root, which getSdCardPath fills on demand.
 * saveNaviOnePath and readNaviOnePath keep the path in an app-private file and accept it back only
 * while the data file is still there. searchMapFile collects matching map file names in a static
 * list that getOldMapFile hands out.
 */
package cld.hmi.device;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.util.EncodingUtils;

public class CldPhoneStorage {
	/**
	 * mMounts and mVold are refilled and emptied by each getStorageCard call. mNaviOne gathers
	 * NaviOne.JYB directories met during the deep search, and mNaviOldMapFile keeps the names
	 * found by searchMapFile.
	 */
	private static ArrayList<String> mMounts = new ArrayList<String>();
	private static ArrayList<String> mVold = new ArrayList<String>();
	private static ArrayList<String> mNaviOne = new ArrayList<String>();
	private static ArrayList<String> mNaviOldMapFile = new ArrayList<String>();
	/**
	 * Once these are set, getNaviOnePath and getSdCardPath return them without searching again.
	 */
	private static String strNaviOnePath = null;
	private static String strSdCardPath = null;

	public void getStorageCard(ArrayList<String> list) {

		// Both files must be read before compareMountsWithVold filters mMounts against mVold, and
		// only the mounts that survive are tested for writability. Results are appended to the
		// caller's list, which is not cleared first.
		readMountsFile();
		readVoldFile();
		compareMountsWithVold();
		testAndCleanMountsList();
		for (int i = 0; i < mMounts.size(); i++) {
			list.add(mMounts.get(i));
		}
		mMounts.clear();
		mVold.clear();
	}

	/**
	 * 获取导航正式数据目标
	 * */
	public String getNaviOnePath() {
		String NaviOnePath;
		if (strNaviOnePath != null) {
			NaviOnePath = strNaviOnePath;
		} else {
			String dirName;
			dirName = "NaviOne.JYB";
			String searchFileName;
			searchFileName = "CommData.ndz";

			ArrayList<String> strMounts = new ArrayList<String>();
			getStorageCard(strMounts);

			if (strMounts.size() >= 1) {
				File outNaviOnePath;
				int i;
				for (i = 0; i < strMounts.size(); i++) {
					outNaviOnePath = new File(strMounts.get(i) + "/" + dirName);
					// First pass: a mount whose direct NaviOne.JYB child already holds
					// CommData.ndz wins at once.
					if (findFileInDirectory(outNaviOnePath, searchFileName)) {
						strSdCardPath = strMounts.get(i);
						strNaviOnePath = outNaviOnePath.getAbsolutePath();
						return strNaviOnePath;
					}
				}

				// mNaviOne is emptied so the fallback below sees only the directories found by
				// this search.
				mNaviOne.clear();
				for (i = 0; i < strMounts.size(); i++) {

					// The second pass looks one and two levels below each mount. Each mount that
					// fails sets strNaviOnePath back to null, so the cache stays unset if nothing
					// matches.
					strNaviOnePath = getDirectoryFilePath(new File(
							strMounts.get(i)), dirName, searchFileName);
					if (strNaviOnePath != null) {
						strSdCardPath = strMounts.get(i);
						return strNaviOnePath;
					}
				}

				if (mNaviOne.size() > 0) {
					strNaviOnePath = mNaviOne.get(0);
					outNaviOnePath = new File(mNaviOne.get(0));
					// The first NaviOne.JYB found without the data file is accepted, and its
					// parent becomes the storage root, e.g. /mnt/sdcard/maps for
					// /mnt/sdcard/maps/NaviOne.JYB.
					strSdCardPath = outNaviOnePath.getParent();
					return strNaviOnePath;
				}

				// pick the mount with the most free space
				long lCmpSize = 0;
				long lMntSize = 0;
				int iIdx = 0;
				for (i = 0; i < strMounts.size(); i++) {
					lMntSize = getFreeSize(strMounts.get(i));
					// The strict comparison keeps the earlier mount on ties. With 2 GB and 5 GB
					// free, the second mount is chosen; if every mount reports 0, index 0 stays
					// selected. The directory is only named here, not created.
					if (lMntSize > lCmpSize) {
						lCmpSize = lMntSize;
						iIdx = i;
					}
				}
				strNaviOnePath = (strMounts.get(iIdx) + "/" + dirName);
				strSdCardPath = strMounts.get(iIdx);
				return strNaviOnePath;
			}
			// if it`s not have external storage card ,direct return general path
			strSdCardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (strSdCardPath == null) {
				strSdCardPath = "/sdcard";
			}
			strNaviOnePath = strSdCardPath + "/" + dirName;
			NaviOnePath = strNaviOnePath;
		}
		return NaviOnePath;
	}

	/**
	 * get the sdcard root path
	 * */
	public String getSdCardPath() {
		String NaviOnePath;
		if (strSdCardPath != null) {
			NaviOnePath = strSdCardPath;
		} else {
			// Called for its side effect, since each search in getNaviOnePath sets strSdCardPath.
			getNaviOnePath();
			NaviOnePath = strSdCardPath;
		}
		return NaviOnePath;

	}

	private static void readMountsFile() {
		// /mnt/sdcard is seeded first and skipped in the file, so it appears once and leads the
		// list. If /proc/mounts cannot be read, only the seed remains.
		mMounts.add("/mnt/sdcard");
		try {
			Scanner scanner = new Scanner(new File("/proc/mounts"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine().trim();
				if (line.startsWith("/dev/block/vold/")) {
					String[] lineElements = line.split(" ");
					// The second space-separated field is the mount point, e.g. /mnt/extsd from
					// "/dev/block/vold/... /mnt/extsd vfat ...".
					String element = lineElements[1];
					if (element.equals("/mnt/sdcard")) {
						continue;
					} else {
						mMounts.add(element);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void readVoldFile() {
		mVold.add("/mnt/sdcard");
		try {
			Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine().trim();
				if (line.startsWith("dev_mount")) {
					String[] elements = line.split(" ");
					// In a dev_mount line the third field is the mount point, and everything from
					// its first colon on is cut off before comparing.
					String element = elements[2];
					if (element.contains(":")) {
						element = element.substring(0, element.indexOf(":"));
					}
					if (element.equals("/mnt/sdcard")) {
						continue;
					} else {
						mVold.add(element);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void compareMountsWithVold() {
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			// Paths containing "storage" are kept even when vold.fstab lacks them. The i-- keeps
			// the index on the element shifted into the removed slot.
			if (!mount.contains("storage") && !mVold.contains(mount))
				mMounts.remove(i--);
		}
		mVold.clear();
	}

	private static void testAndCleanMountsList() {
		for (int i = 0; i < mMounts.size(); i++) {
			String mount = mMounts.get(i);
			File root = new File(mount);
			if (!root.exists() || !root.isDirectory() || !root.canWrite())
				mMounts.remove(i--);
		}
	}

	private static boolean findFileInDirectory(File path, String searchFileName) {
		// Only direct children that are regular files are checked. A missing path or a
		// non-directory makes listFiles return null, so the result is false.
		File[] tmpfiles = path.listFiles();
		if (tmpfiles != null) {
			for (int i = 0; i < tmpfiles.length; i++) {
				if (tmpfiles[i].isFile()) {
					if (tmpfiles[i].getName().equals(searchFileName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static String getDirectoryFilePathEx(File path, String dirName,
			String searchFileName) {
		File[] tmpsubfiles = path.listFiles();
		if (tmpsubfiles != null) {
			for (int i = 0; i < tmpsubfiles.length; i++) {
				if (tmpsubfiles[i].isDirectory()) {
					if (tmpsubfiles[i].getName().equals(dirName)) {
						// Each matching directory is recorded with or without the data file, so
						// getNaviOnePath can fall back to it.
						mNaviOne.add(tmpsubfiles[i].getAbsolutePath());
						if (findFileInDirectory(tmpsubfiles[i], searchFileName)) {
							return tmpsubfiles[i].getAbsolutePath();
						}
					}
				}
			}
		}
		return null;
	}

	private static String getDirectoryFilePath(File path, String dirName,
			String searchFileName) {
		File[] tmpfiles = path.listFiles();
		if (tmpfiles != null) {
			for (int i = 0; i < tmpfiles.length; i++) {
				if (tmpfiles[i].isDirectory()) {

					if (tmpfiles[i].getName().equals(dirName)) {
						mNaviOne.add(tmpfiles[i].getAbsolutePath());
						if (findFileInDirectory(tmpfiles[i], searchFileName)) {
							return tmpfiles[i].getAbsolutePath();
						}
					}

					// Each subdirectory's own children are checked one level further, without
					// recursion, so the deepest match is path/x/NaviOne.JYB.
					String tmp = getDirectoryFilePathEx(tmpfiles[i], dirName,
							searchFileName);
					if (tmp != null) {
						return tmp;
					}
				}
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private long getFreeSize(String path) {
		StatFs fs;
		long blockSize = 0;
		long freeBlocks = 0;
		fs = new StatFs(path);
		if (fs != null) {
			blockSize = fs.getBlockSize();
			freeBlocks = fs.getFreeBlocks();
		}
		// Free bytes are block size times free blocks, e.g. 4096 × 1000 = 4096000.
		return blockSize * freeBlocks;
	}

	/**
	 * save NaviOne path
	 * 
	 * @param context
	 * @param strFilePath
	 * @param strData
	 */
	public void saveNaviOnePath(Context context, String strFilePath,
			String strData) {
		byte[] buf = strData.getBytes();
		FileOutputStream fout;
		try {
			// MODE_PRIVATE replaces any earlier content of the app-private file, and failures are
			// only printed.
			fout = context.openFileOutput(strFilePath, Context.MODE_PRIVATE);
			fout.write(buf);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * read NaviOne path
	 * @param context
	 * @param strFilePath
	 * @return
	 */
	public String readNaviOnePath(Context context, String strFilePath){
		String strPath = null;
		FileInputStream fin;
		try {
			fin = context.openFileInput(strFilePath);
			// available() sizes the buffer so the whole file is read in one go and decoded as
			// UTF-8.
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			strPath = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			File outNaviOnePath;
			if (strPath != null) {
				outNaviOnePath = new File(strPath);
				// The stored path is accepted only while CommData.ndz is still inside it, and then
				// both cached paths are refreshed; otherwise null is returned. A missing file ends
				// in the catch and also yields null.
				if(findFileInDirectory(outNaviOnePath, "CommData.ndz")) //$NON-NLS-1$
				{
					strSdCardPath = outNaviOnePath.getParent();
					strNaviOnePath = outNaviOnePath.getAbsolutePath();
					strPath = strNaviOnePath;
				}
				else
				{
					strPath = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strPath;
	}

	
	
	/**
	 * match old map file 
	 * @param strMapFlag
	 * @param path
	 * @param newFileFlag
	 * @return
	 */
	public int  searchMapFile(String strMapFlag,File path,String newFileFlag)
	{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File[] tmpfiles = path.listFiles();
			if (tmpfiles != null && tmpfiles.length > 0) {
				for (File f : tmpfiles) {
					try {
						// A name matches when it contains the flag as given or upper-cased.
						// Exceptions from single entries are ignored.
						if (f.getName().indexOf(strMapFlag) > -1
								|| f.getName().indexOf(strMapFlag.toUpperCase()) > -1)
						    {
						    mNaviOldMapFile.add(f.getName());
						    }
					} catch (Exception e) {

					}
				}
			}
			
			// Names that also contain newFileFlag as given, upper- or lower-cased are dropped.
			// With flag "map" and newFileFlag "v2", map_v1.dat and MAP_V2.DAT are both collected,
			// the second is removed, and 1 is returned.
			for (int i = 0; i < mNaviOldMapFile.size(); i++) {
				if ((mNaviOldMapFile.get(i).indexOf(newFileFlag) > -1 || mNaviOldMapFile
						.get(i).indexOf(newFileFlag.toUpperCase()) > -1)||mNaviOldMapFile
						.get(i).indexOf(newFileFlag.toLowerCase())>-1) {
					mNaviOldMapFile.remove(i);
					i--;
				} 
		}
		
		}
		// The list is not cleared here, so names from earlier calls count too. When external
		// storage is not mounted, the earlier count is returned unchanged.
		return  mNaviOldMapFile.size();
	}
	/**
	 * get old map file name
	 * @return
	 */
	public ArrayList<String> getOldMapFile()
	{
		// Returns the shared static list itself, so changes made by the caller carry into later
		// searchMapFile results.
		return mNaviOldMapFile;
	}
	
}
