/*
 * Finds writable storage-card roots and locates a named data directory on them. It also reports
 * filesystem sizes and reads SD controller details from sysfs. Card discovery first parses the
 * output of the `mount` command. Only when that yields nothing does it fall back to merging
 * /proc/mounts with vold.fstab through the static lists mMounts and mVold. Those lists must be
 * filled, compared and cleaned in that order, and are emptied afterwards. getDesignationPath
 * builds on the card list, caches its answer in the static strNaviOnePath, and uses mNaviOne to
 * collect directory-name matches during its scan.
 */
package com.belbetra.device;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.belbetra.file.CldDirectory;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CldPhoneStorage {

	private static CldPhoneStorage mCldPhoneStorage = null;

	/**
	 * Mount points from /proc/mounts, seeded with the default card; filled only by the fallback
	 * path and cleared once its entries are copied into the result.
	 */
	private static ArrayList<String> mMounts = new ArrayList<String>();
	/**
	 * Mount points from vold.fstab, used only as the lookup set in compareMountsWithVold, which
	 * clears it.
	 */
	private static ArrayList<String> mVold = new ArrayList<String>();
	/**
	 * Absolute paths of every directory whose name matched the requested directory name during the
	 * subdirectory scan; the first entry is the last-resort answer of getDesignationPath.
	 */
	private static ArrayList<String> mNaviOne = new ArrayList<String>();
	/**
	 * Cached result of getDesignationPath; once non-null it is returned for every later call
	 * whatever the arguments, and nothing here resets it.
	 */
	private static String strNaviOnePath = null;
	private CldPhoneStorage()
	{

	}


	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
	 * create two.
	 */
	public synchronized static CldPhoneStorage getInstance(){
		if (null == mCldPhoneStorage) {
			mCldPhoneStorage = new CldPhoneStorage();
		}
		return mCldPhoneStorage;
	}
	
	/**
	 * 获取指定目录的可用内部存储的剩余量。 
	 * @param dir
	 * @return 剩余量，大小为byte，可以自己转换成KB或则MB
	 */
	public long getFreeSize(String dir){
		// An invalid or unreadable path makes StatFs throw, and 0 is returned;
		// getStorageCardPaths_inline relies on that 0 to reject a mount.
		try{
			StatFs statfs_up = new StatFs(dir);
			// Both factors are widened to long before multiplying, so for example 4096-byte blocks
			// times 1,000,000 available blocks cannot overflow int.
			return (long)statfs_up.getBlockSize()*(long)statfs_up.getAvailableBlocks();
		}catch (Exception e){
			return 0;
		}
	}
	
	/**
	 * 获取指定目录的内部存储的总量。 
	 * @param dir
	 * @return 总量，大小为byte，可以自己转换成KB或则MB
	 */
	public long getTotalSize(String dir){
		try{
			StatFs statFs = new StatFs(dir);
			final long blockSize = statFs.getBlockSize();
			// blockSize is a long, so the product is computed in long even though the block count
			// is an int.
			return statFs.getBlockCount()*blockSize;
		}catch (Exception e){
			return 0;
		}
	}
	
	/**
 	 * 判断手机内置SD卡是否可用。 
	 * @return 内置SD卡是否可用
	 */
	public boolean isSdCardMounted() {
		// True only for the MEDIA_MOUNTED state; a read-only mount reports a different state and
		// gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取系统总大小和可用大小。 
	 * @return long[0]，系统总大小，单位KB,可自己转换成MB or GB； long[1]系统可用大小，单位KB,可自己转换成MB or GB
	 */
	public long[] getSystemSize() {
	    long[] sysSize = new long[2];
	    File root = Environment.getRootDirectory();
	    StatFs stat = new StatFs(root.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    long availableBlocks = stat.getAvailableBlocks();
	    // Dividing by 1024 turns bytes into KB; for example 262144 blocks of 4096 bytes gives
	    // 1048576 KB.
	    sysSize[0] = totalBlocks * blockSize / 1024;
	    sysSize[1] = availableBlocks * blockSize / 1024;
	    return sysSize;
	}

	/**
	 * 获取所有可读写的存储卡路径。
	 * @return 返回可读写的存储卡路径列表
	 */
	private List<String> getStorageCardPaths_inline() {
        // Primary external storage goes first if it is a writable directory, then other writable
        // mounts parsed from `mount` output, and finally a fallback, so callers can treat index 0
        // as the main card.
        List<String> paths = new ArrayList<String>();
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
        	if(externalStorageDirectory.exists() && externalStorageDirectory.isDirectory()
        		 && externalStorageDirectory.canWrite()) {
            paths.add(externalStorageDirectory.getAbsolutePath());
        }
        try {
             Runtime runtime = Runtime.getRuntime();
             // Each line of `mount` output is kept only if it mentions fat, fuse or storage and
             // none of the excluded keywords below.
             Process proc = runtime.exec("mount");
             InputStream is = proc.getInputStream();
             InputStreamReader isr = new InputStreamReader(is);
             String line;
             BufferedReader br = new BufferedReader(isr);
             while ((line = br.readLine()) != null) {
                  if (!(line.contains("fat") || line.contains("fuse") || line.contains("storage"))) {
                       continue;
                  }
                  if (line.contains("secure")) continue;
                  if (line.contains("asec")) continue;
                  if (line.contains("firmware")) continue;
                  if (line.contains("shell")) continue;
                  if (line.contains("obb")) continue;
                  if (line.contains("legacy")) continue;
                  if (line.contains("data")) continue;
                  
                  // The second space-separated field is taken as the mount point, e.g. "dev
                  // /storage/card1 vfat rw" gives "/storage/card1"; a line with fewer than two
                  // fields is skipped.
                  String[] parts = line.split(" ");
                  int length = parts.length;
                  if (1 >= length) continue;
                  String mountPoint = parts[1];
					if (mountPoint.contains("/") && !mountPoint.contains("data") && !mountPoint.contains("Data")) {
						File mountRoot = new File(mountPoint);
						// A mount that is not a writable directory is still accepted on API 23 and
						// later if it contains an Android/data directory; below API 23 it is
						// dropped.
						if (!mountRoot.exists() || !mountRoot.isDirectory() || !mountRoot.canWrite()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								File dataFile = new File(mountPoint + "/Android/data");
								if (!dataFile.exists() || !dataFile.isDirectory()) {
									continue;//不是SD卡
								}
							} else {
								continue;
							}

						}
						// The primary storage was already added first, so it is skipped here to
						// avoid listing it twice.
						if (mountPoint.equals(externalStorageDirectory.getAbsolutePath())) {
							continue;
						}
						// A mount with zero free bytes, or one StatFs cannot read, is not treated
						// as a card.
						boolean isSdCard = this.getFreeSize(mountPoint) > 0;
						if(isSdCard){
							paths.add(mountPoint); //sd card
						}
					}
             }
        } catch (IOException e) {
             e.printStackTrace();
        }
        // The fallback runs only when nothing was found so far. The four calls must run in this
        // order because the comparison needs both lists and the cleanup works on the compared
        // mMounts. Both lists are then cleared so a later call starts from empty lists.
        if(paths.size() < 1){
        	this.readMountsFile();
        	this.readVoldFile();
        	this.compareMountsWithVold();
        	this.cleanMountsList();
        	paths.addAll( mMounts );
        	mMounts.clear();
            mVold.clear();
        }
        if (paths.size() > 1) { //more than one
                // With several cards, if SECONDARY_STORAGE names the first entry, that entry is
                // moved to the end.
                String value = System.getenv("SECONDARY_STORAGE");
			if (!TextUtils.isEmpty(value) && value.equals(paths.get(0))) {
				paths.remove(0);
				paths.add(value);
             }
        } else if (paths.size() == 0){
                // The list is never returned empty: getDefaultCard supplies the primary path or
                // /mnt/sdcard.
                paths.add(this.getDefaultCard());
        }

        return paths;
	}
	
	/**
	 * 获取所有可读写的存储卡路径。
	 * 未获得读取外部存储权限时返回 null
	 * @return 返回可读写的存储卡路径列表
	 */
	public List<String> getStorageCardPaths() {
		// Returns null without the read permission, so callers such as getDesignationPath must
		// handle null.
		if (CldPackage.checkPermission("android.permission.READ_EXTERNAL_STORAGE")) {
			return getStorageCardPaths_inline();

		}
		return null;
	}
	/*
	 * 获取指定目录所在路径
	 */
	public String getDesignationPath(String deirname,String filename){
		// Any cached result wins, even when deirname or filename differ from the call that
		// produced it.
		if(strNaviOnePath!= null ){
			return strNaviOnePath;
		}
		List<String> strpath = getStorageCardPaths();
		if (strpath == null) {
			// strNaviOnePath is still null at this point, so a missing permission yields null
			// without caching anything.
			return strNaviOnePath;
		}
		String url = null;
		int osVersion = Build.VERSION.SDK_INT;
		try {
			// From API 19 the candidate is app-specific: package com.x with deirname "maps" gives
			// "/Android/data/com.x/files/maps". Earlier versions use "/maps" at the card root, and
			// so does any failure getting the package name.
			if (osVersion >= 19) { //android 4.4
				url = "/Android/data/" + CldPackage.getPackageName() + "/files/" + deirname;
			}else {
				url = "/"+ deirname;
				
			}
		} catch (Exception e) {
			url = "/"+ deirname;
		}
		//遍历路径下有没有指定目录

		//第一步优先
		for (int i = 0; i < strpath.size(); i++) {
			File file = new File(strpath.get(i)+url);
			boolean bValid = CldDirectory.findFileInDirectory(file,filename);
			if(bValid){
				strNaviOnePath = file.getAbsolutePath();
				return strNaviOnePath;
			}
		}
		
		//第二步 优先判断第一张卡根目录
		if(osVersion >= 19 ){ //android 4.4
			// Step one already tried the app-specific location, so here deirname is tried directly
			// under the first card's root.
			File file = new File(strpath.get(0)+"/"+ deirname);
			boolean bValid = CldDirectory.findFileInDirectory(file,filename);
			if(bValid){
				strNaviOnePath = file.getAbsolutePath();
				return strNaviOnePath;
			}
		}
		
		//遍历各个卡下的所有目录查找
		mNaviOne.clear();
		for (int i = 0; i < strpath.size(); i++) {
			File file = new File(strpath.get(i));
			strNaviOnePath = this.getDirectoryFilePath(file, deirname,filename);
			if(strNaviOnePath != null){
				return strNaviOnePath;
			}
		}
		//遍历后，只找到deirname目录（不管是否存在指定文件）
		if(mNaviOne.size() > 0){
			strNaviOnePath = mNaviOne.get(0);
			return strNaviOnePath;
		}

		return strNaviOnePath;
	}
	
	
	
	protected void  readMountsFile(){
        /**
        * Scan the /proc/mounts file and look for lines like this:
        * /dev/block/vold/179:1 /mnt/sdcard vfat rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask=0602,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 0 0
        * When one is found, split it into its elements and then pull out the path to the that mount point
        * and add it to the arraylist
        */
		String defaultCard = this.getDefaultCard();
		// The default card is always the first entry, and /proc/mounts lines for the same path are
		// not added again.
		mMounts.add(defaultCard);
        try {
                Scanner scanner = new Scanner(new File("/proc/mounts"));
                while (scanner.hasNext()) {
                    String line = scanner.nextLine().trim();
                    if (line.startsWith("/dev/block/vold/")) { //  /dev/block/vold/179:1
                            // Tabs and repeated spaces are collapsed to single spaces so that
                            // split gives one field per column; field 1 is then the mount point.
                            while( line.contains("\t"))
                           	 line = line.replace("\t", " "); 
                            while( line.contains("  "))
                            	line = line.replace("  ", " "); //trim  double tab or space
                             //  /dev/block/vold/179:1 /mnt/sdcard vfat
                            String fields[] = line.split(" ");
                            String mountPoint = fields[1];                              
                            if (!mountPoint.equals(defaultCard)) {
                                mMounts.add(mountPoint);
                            }
                    }
                }
                scanner.close();
            
        } catch (Exception e) {
        	e.printStackTrace();
        }	 
	}
	
	protected void readVoldFile() {

        	/*
            * Scan the /system/etc/vold.fstab file and look for lines like this:
            * dev_mount sdcard /mnt/sdcard 1 /devices/platform/s3c-sdhci.0/mmc_host/mmc0 (source of mount)
            * When one is found, split it into its elements and then pull out the path to the that mount point
            * and add it to the arraylist
            * 
            */

		String defaultCard = this.getDefaultCard();
		// The default card is always the first entry, so it stays in mMounts after the comparison
		// even when vold.fstab omits it.
		mVold.add(defaultCard);
		try {
		    Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
		    while (scanner.hasNext()) {
		            String line = scanner.nextLine().trim();
		            if (line.startsWith("dev_mount")) { // dev_mount sdcard /storage/emulated/legacy/ /mnt/secure/staging ro||4 flags=<options> voldmanager4 <path-to-usb>/2.0/<usb-bus>/<usb-port>
		                    while( line.contains("\t"))
		                    	line = line.replace("\t", " "); 
		                    while( line.contains("  "))
		                    	line = line.replace("  ", " "); //trim  double tab or space
		                    String fields[] = line.split(" ");
		                    // In a dev_mount line, the third field holds the mount point after
		                    // whitespace has been collapsed the same way as for /proc/mounts.
		                    String mountPoint = fields[2];
		                    //strip the part after ':' (e.g. sdcard:auto)
		                    if (mountPoint.contains(":")) {
		                            mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
		                    
		                    }                              
		                    if (!mountPoint.equals(defaultCard)) {
		                            mVold.add(mountPoint);
		                    }
		            }
		    }
		    scanner.close();
		} catch (Exception e) {
		    	e.printStackTrace();
		}


	}
	
	
	/**
	 * Compare list from /proc/mounts with the list from /system/etc/vold.fstab.
	 *
	 * Any mount point in mMounts that does not contain "storage" and is not present in mVold is removed from mMounts.
	 * mVold is cleared afterwards.
	 */
	protected static void compareMountsWithVold() {
	        for (int i = 0; i < mMounts.size(); i++) {
	                    String mount = mMounts.get(i);
	                    if (!mount.contains("storage")) {
	                        // the/proc/mounts entry does not contain "storage", now check if it's in the vold list
	                        if (!mVold.contains(mount)) {
	                            //not in the vold list ... remove it
	                            mMounts.remove(i);
	                            // Stepping i back after a removal keeps the loop from skipping the
	                            // element that shifts into slot i; matching in mVold is by exact
	                            // string.
	                            i--;
	                        }
	                    }
	        }
	        mVold.clear();
	}
	
	/**
	* Sanitize mMounts, removing entries which do not exist, are not directories or are not writable.
	*
	* The method performs the cleanup in place.
	*/
	protected static void cleanMountsList() {
	        for (int i = 0; i < mMounts.size(); i++) {
	                        String mount = mMounts.get(i);
	                        File root = new File(mount);
	                        // Any entry that is not an existing, writable directory is dropped,
	                        // including the default card when it fails these checks.
	                        if (!root.exists() || !root.isDirectory() || !root.canWrite()) {
	                            mMounts.remove(i);
	                            i--;
	                        }
	        }
	}

	protected String getDirectoryFilePathEx(File paths,String deirname,String filename){
		// Checks only the immediate subdirectories of paths: each one named deirname is recorded
		// in mNaviOne and returned if it holds filename. Returns null when paths cannot be listed
		// or nothing matches.
		File[] files =  paths.listFiles();
		if(files == null){
			return null;
		}
		for(int i = 0; i < files.length; i++){
			if(files[i].isDirectory()){
				if(files[i].getName().equals(deirname)){
					mNaviOne.add(files[i].getAbsolutePath());
					if(CldDirectory.findFileInDirectory(files[i],filename)){
						return files[i].getAbsolutePath();
					}
				}
			}
		}
		return null;
	}
	//searches the direct subdirectories and their subdirectories
	private String getDirectoryFilePath(File paths,String deirname,String filename){
		// A child directory named deirname is recorded and returned if it holds filename.
		// Otherwise its own subdirectories are checked through getDirectoryFilePathEx, so the
		// search reaches two levels below paths, in listFiles order.
		File[] files =  paths.listFiles();
		if(files == null){
			return null;
		}

		for(int i = 0; i < files.length; i++){
			if(files[i].isDirectory()){
				//查找目录
				if(files[i].getName().equals(deirname)){
					mNaviOne.add(files[i].getAbsolutePath());
					//判断该目录下是否有指定文件
					if(CldDirectory.findFileInDirectory(files[i],filename)){
						return files[i].getAbsolutePath();
					}

				}
				String strpath = this.getDirectoryFilePathEx(files[i],deirname,filename);
				if(strpath == null){
					continue;
				}else{
					return strpath;
				}
			}
		}
		return null;
	}
	private String getDefaultCard() {
			File defaultStorage = Environment.getExternalStorageDirectory();
		    if(defaultStorage.exists() && defaultStorage.isDirectory()
		    	 && defaultStorage.canWrite()) {
                return defaultStorage.getAbsolutePath();
		    }
		    // Used when primary storage is missing or not writable; this path itself is not
		    // checked.
		    return "/mnt/sdcard";
  	}
	
	/**
	 * Mobile memory information
	 *
	 */
	public static class MMCInfo {
		/**
		 * Each field holds the first line of the sysfs file of the same name, or stays null when
		 * that file cannot be read.
		 */
		String name,cid,csd,fwrev,hwrev,manfid,oemid,scr,serial,date;
		
	}

	/**
	 * Mobile memory information
	 *
	 */
		public MMCInfo getMMCInfo(){
			
			List<MMCInfo> infos = new ArrayList<MMCInfo>();
			// Probes mmcblk0 to mmcblk2. A device whose type file cannot be opened, or is empty
			// (null type throws), is skipped; every other device gets an MMCInfo.
			for(int i = 0 ;i<3;i++){
				String path = "/sys/block/mmcblk"+i+"/device/type";
				try{
					FileReader fileReader = new FileReader(path);
					BufferedReader reader = new BufferedReader(fileReader);
					String type = reader.readLine();
					Boolean isSD = type.toLowerCase().contentEquals("sd");
					reader.close();
					fileReader.close();
					if(isSD == null)
						continue;
				}catch(Exception e){
					CldLog.p(e.getMessage());
					continue;
				}
				
				String basepath = "/sys/block/mmcblk"+i+"/device/";
				MMCInfo info = new MMCInfo();
				try{
					// Each attribute is read in its own try block, so one missing file leaves only
					// that field null.
					FileReader fileReader = new FileReader(basepath+"name");
					BufferedReader reader = new BufferedReader(fileReader);
					info.name = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("name: "+info.name);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"cid");
					BufferedReader reader = new BufferedReader(fileReader);
					info.cid = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("cid"+info.cid);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"csd");
					BufferedReader reader = new BufferedReader(fileReader);
					info.csd = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("csd: "+info.csd);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"fwrev");
					BufferedReader reader = new BufferedReader(fileReader);
					info.fwrev = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("fwrev: "+info.fwrev);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"hwrev");
					BufferedReader reader = new BufferedReader(fileReader);
					info.hwrev = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("hwrev: "+info.hwrev);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"manfid");
					BufferedReader reader = new BufferedReader(fileReader);
					info.manfid = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("manfid: "+info.manfid);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"oemid");
					BufferedReader reader = new BufferedReader(fileReader);
					info.oemid = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("oemid: "+info.oemid);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"scr");
					BufferedReader reader = new BufferedReader(fileReader);
					info.scr = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("scr: "+info.scr);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"serial");
					BufferedReader reader = new BufferedReader(fileReader);
					info.serial = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("serial: "+info.serial);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					FileReader fileReader = new FileReader(basepath+"date");
					BufferedReader reader = new BufferedReader(fileReader);
					info.date = reader.readLine();
					reader.close();
					fileReader.close();
					CldLog.p("date: "+info.date);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
				try{
					infos.add(info);
				}catch(Exception e){
					CldLog.p( e.getMessage());
				}
				
			}
			// Returns the info of the highest-numbered device that was read, or null when none
			// was.
			int count = infos.size();
			if(count > 0)
				return infos.get(count-1);
			
			return null;
		}
}
