/*
 * Sets up and manages external-storage folders for recorded and downloaded voice clips, with
 * helpers to delete files, strip a path to its file name and turn a clip's byte size into a length
 * estimate. The folder paths are computed once at class load from the storage root. initFileAccess
 * creates the folders and empties the record folder, and getRecordPathName rechecks that storage
 * is mounted before returning the record folder, or null.
 */
package com.belbetra.cm.util.talkie;

import android.os.Environment;

import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.log.CldLog;

import java.io.File;

/**
 * 文件管理
 */
public class FileAccessor {
    public static final String TAG = "com.belbetra.cm.util.talkie.FileAccessor";
    /**
     * Evaluated once at class load. If storage is not mounted then, this is null and the ECSDK
     * paths below become strings starting with "null", because Java concatenation renders a null
     * reference that way.
     */
    public static String  EXTERNAL_STOREPATH = getExternalStorePath();
    /*应用sdcard 文件目录*/
    public static final String APPS_ROOT_DIR = getExternalStorePath() +
        "/ECSDK";
    /*录音输出目录*/
    public static final String IMESSAGE_RECORD = getExternalStorePath() + "/ECSDK/record";
    /*下载文件输出目录*/
    public static final String IMESSAGE_DOWNLOAD = getExternalStorePath() + "/ECSDK/download";
    
    /*录音文件名称*/
    public static final String RECORD_FILE = "cldrecord.amr";
    /*下载文件名称*/
    public static final String DOWNLOAD_FILE = "cldreceive.amr";
    /**
     * 初始化
     */
    public static void initFileAccess(){
        // The root must exist first: mkdir creates only the last path segment, so the record and
        // download folders can only be made under an existing parent.
        File dir = new File(APPS_ROOT_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        
        dir = new File(FileAccessor.IMESSAGE_RECORD);
        if (!dir.exists()) {
            dir.mkdir();
        }else{
        	// An existing record folder is emptied on every init, while the download folder keeps
        	// its contents.
        	deleteAllFiles(dir);
        }
        dir = new File(FileAccessor.IMESSAGE_DOWNLOAD);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }
    
    public static File getRecordPathName() {
        if (!isExistExternalStore()) {
        	ToastDialog.showToast("储存卡已拔出，语音功能将暂时不可用");
            return null;
        }
        File file = new File(IMESSAGE_RECORD);
        if (!file.exists() && !file.mkdirs()) {
        	ToastDialog.showToast("Path to file could not be created");
            return null;
        }
        return file;
    }
    
    public static void deleteRecordFile(){
        File file = new File(IMESSAGE_RECORD, RECORD_FILE);
        if(file != null && file.exists()){
            file.delete();
        }
    }
    
	public static String getFileName(String pathandname) {
		// Keeps the text after the last slash: "a/b/c.amr" gives "c.amr", a string without a slash
		// comes back unchanged, and a trailing slash gives an empty string.
		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			pathandname = pathandname.substring(start + 1, pathandname.length());
		} 
		return pathandname;
	}
	
    public static String getExternalStorePath() {
        if (isExistExternalStore()) {
            File rootFile = Environment.getExternalStorageDirectory();
            return rootFile.getAbsolutePath();
        }
        return null;
    }
    
    public static boolean isExistExternalStore() {
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean delFile(String path) {
       File file = new File(path);
       return file.exists() ? file.delete() : true;
    }
    
    public static File getTackPicFilePath(){
        File file = new File(getExternalStorePath() + "/ECSDK_Demo/.tempchat", "temp.jpg");
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                CldLog.e("cldec", "SD卡不存在");
                file = null;
            }
        }
        return file;
    }

	public static void deleteAllFiles(File root) {
		// listFiles is null when root is not a readable directory, and then nothing happens.
		// Subfolders are recursed into and emptied, but, like root itself, they are not removed.
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFiles(f);
				} else {
					if (f.exists()) { 
						try {
                            f.delete();
                        } catch (Exception e) {
                        }
					}
				}
			}
	}
    
   /**
    * 计算时长
    */
    public static int calculateVoiceTime(String path){
        File file = new File(path);
        if(!file.exists()){
            return 0;
        }
        //这里的650与录音编码 {@link InterPhoneRecorder#startRecord} 有一定关联，若编码发生变化，此处要改动  
    	int minute = (int) Math.ceil(file.length() / 650L);
    	if(minute > 15){
    		minute = 15;
    	}else if(minute < 1){
    		minute = 1;
    	}
    	return minute;
    }
    
}
