/*
 * Static logging facade that sends messages to logcat or standard output and can also append them
 * to a rotating text file on external storage. Each public level method reads the static flags,
 * asks getLogTagSufix for a tag and a caller-location suffix, and, when a file flag is set, writes
 * the bracketed tag and text through logToFile. All state is held in static fields shared by every
 * caller, so the setters should run before logging starts. The path setters decide the file that
 * d, i, w, e and f write to.
 */
package com.belbetra.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belbetra.utils.CldPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CldLog {
    /**
     * Gates v and p entirely; for d, i, w, e and f it is only one of the flags that can let output
     * through.
     */
    private static boolean m_bLogCat = false;
    private static boolean m_bLogFile = false;
    /**
     * When set, d, i, w, e and f also append to m_logFileName, and their logcat call runs even if
     * m_bLogCat is false.
     */
    private static boolean m_bLogEMode = false;
    private static boolean m_bNetLoc = false;
    
    public static void setLogCat(boolean isLogCat) {
        m_bLogCat = isLogCat;
    }

    public static void setLogFile(boolean isLogFile) {
        m_bLogFile = isLogFile;
    }
    
    public static void setLogEMode(boolean isLogEMode) {
        m_bLogEMode = isLogEMode;
    }
    
    public static void setLogNetLoc(boolean isNetLoc) {
        m_bNetLoc = isNetLoc;
    }

    /** log file path */
    static private String m_logPath = "/sdcard/log";
    /** log file name */
    private static String m_logFileName = m_logPath + "/cldlog.txt";
    /**  max file number. */
    private static short MAX_LOG_FILE_NUM  = 10;
    /**  max file size(1M). */
    private static   long MAX_LOG_FILE_SIZE = 1024 * 1024; 
    
    public static void setLogFileName(String name) {
        // An empty name, or one containing "null" anywhere, selects cldlog.txt in the external
        // storage root and leaves m_logPath unchanged.
        if(!TextUtils.isEmpty(name)){
        	if(name.contains("null")){
        		m_logFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cldlog.txt";
        	}else{
        		m_logFileName = name;
        		int index = name.lastIndexOf("/");
		        // The directory is derived only when a slash exists beyond position 0:
		        // "/sdcard/a/b.txt" gives m_logPath "/sdcard/a", but "/b.txt" keeps the previous
		        // path.
		        if (index > 0) {
		            m_logPath = name.substring(0, index);
		            File dir = new File(m_logPath);
		            if (!dir.exists()) 
		                dir.mkdirs();
		        }
        	}
        }else{
        	m_logFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cldlog.txt";
        }
    }
    
    public static void setLogFilePath(String cfgPath) {
        //cfgPath为空或含"null"时使用默认路径
        if(!TextUtils.isEmpty(cfgPath)){
        	if(cfgPath.contains("null")){
        		m_logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log";
        	}else{
        		m_logPath = cfgPath; 
        	}
        }else{
        	m_logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log";
        }
		// Runs for every branch, so the default directory is created too.
		File dir = new File(m_logPath);
		if (!dir.exists()) 
		    dir.mkdirs();
		// Resets the file name, discarding any name given earlier to setLogFileName.
		m_logFileName = m_logPath + "/cldlog.txt";	            
    }
    
    public static String getLogFilePath(){
    	return m_logPath;
    }
    
    public static void p(String text) {
        if (!m_bLogCat) 
            return;
        // p prints the text plus the caller suffix; the tag in slot 0 is not used.
        String[] logTagSufix = getLogTagSufix(null, text);
        System.out.println(logTagSufix[1]);  
    }

    public static void v(String tag, String text) {
        if (!m_bLogCat)
            return;
        String[] logTagSufix = getLogTagSufix(tag, text);
        Log.v(logTagSufix[0], logTagSufix[1]);
    }
    
    public static void v(String text) {
        if (!m_bLogCat)
            return;
        String[] logTagSufix = getLogTagSufix(null, text);
        Log.v(logTagSufix[0], logTagSufix[1]);      
    }
    
    public static void d(String tag, String text) {
        // Once either flag passes this check, the logcat call below runs regardless of m_bLogCat.
        if (!m_bLogCat && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(tag, text);
        Log.d(logTagSufix[0], logTagSufix[1]);
        // The file line takes the form "[tag]text @method:File.java(line)", and logToFile prefixes
        // it with a timestamp.
        if(m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	byte[] bytes = text.getBytes();
        	logToFile(m_logFileName, bytes, bytes.length, true);
        }
           
    }
    
    public static void d(String text) {
        if (!m_bLogCat && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(null, text);
        Log.d(logTagSufix[0], logTagSufix[1]);
        if(m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	byte[] bytes = text.getBytes();
            logToFile(m_logFileName, bytes, bytes.length, true);
        }
    }
    
    public static void i(String tag, String text) {
        if (!m_bLogCat && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(tag, text);
        Log.i(logTagSufix[0], logTagSufix[1]);
        if(m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	byte[] bytes = text.getBytes();
            logToFile(m_logFileName, bytes, bytes.length, true);
        }
    }
    
    public static void i(String text) {
        if (!m_bLogCat && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(null, text);
        Log.i(logTagSufix[0], logTagSufix[1]);
        if(m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	byte[] bytes = text.getBytes();
            logToFile(m_logFileName, bytes, bytes.length, true);
        }    
    }
    
    public static void w(String tag, String text) {
        if (!m_bLogCat && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(tag, text);
        Log.w(logTagSufix[0], logTagSufix[1]);
        if(m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	byte[] bytes = text.getBytes();
            logToFile(m_logFileName, bytes, bytes.length, true);
        }
    }
    
    public static void w(String text) {
        if (!m_bLogCat && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(null, text);
        Log.w(logTagSufix[0], logTagSufix[1]); 
        if(m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	byte[] bytes = text.getBytes();
            logToFile(m_logFileName, bytes, bytes.length, true);
        }
    }
    
    public static void e(String tag, String text) {
        if (!m_bLogCat && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(tag, text);
        Log.e(logTagSufix[0], logTagSufix[1]); 
        if(m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	byte[] bytes = text.getBytes();
            logToFile(m_logFileName, bytes, bytes.length, true);
        }
    }
    public static void e(String text) {
        if (!m_bLogCat && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(null, text);
        Log.e(logTagSufix[0], logTagSufix[1]); 
        if(m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	byte[] bytes = text.getBytes();
            logToFile(m_logFileName, bytes, bytes.length, true);
        }
    }
    public static void f(String tag, String text) {
        // Unlike the other levels, m_bLogFile alone is enough here to write to the file, and the
        // logcat output always uses the debug level.
        if (!m_bLogCat && !m_bLogFile && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(tag, text);
        Log.d(logTagSufix[0], logTagSufix[1]); 
        if (m_bLogFile || m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	logToFile(m_logFileName, text.getBytes(), text.getBytes().length, true);
        }       
    }

    public static void f(String text) {
        if (!m_bLogCat && !m_bLogFile && !m_bLogEMode)
            return;
        String[] logTagSufix = getLogTagSufix(null, text);
        Log.d(logTagSufix[0], logTagSufix[1]); 
        if (m_bLogFile || m_bLogEMode){
        	text = "[" + logTagSufix[0] + "]" + logTagSufix[1];
        	logToFile(m_logFileName, text.getBytes(), text.getBytes().length, true);
        }
    }
    
    public static void logToFileNoSizeLimit(String filename, String logText,
            boolean bHead) {
        // getBytes uses the platform default charset, so the file encoding follows the device.
        byte[] bytes = logText.getBytes();
        logToFileNoSizeLimit(filename, bytes, bytes.length, bHead);
    }
    
    public static void logToFile(String filename, String logText, boolean bHead) {
        byte[] bytes = logText.getBytes();
        logToFile(filename, bytes, bytes.length, bHead);
    }

    public static void logToFileFast(String filename, String logText ) {
        byte[] bytes = logText.getBytes();
        // The name is resolved inside the current log directory, e.g. "gps.txt" becomes m_logPath
        // + "/gps.txt", and a timestamp is always added.
        logToFile(m_logPath+"/"+filename, bytes, bytes.length, true);
    }
    public static void logToFile(String filename, String logText) {
        byte[] bytes = logText.getBytes();
        logToFile( filename, bytes, bytes.length, true);
    }
    
    /**
     * 记录log到指定文件中.
     *
     * @return True if log to file success.
     */
    public static boolean logToFile(String filename, byte[] bytes, int length, boolean bAddTime) {
        // Empty input returns false before the file is touched; length must not exceed
        // bytes.length, because the last-byte check below reads bytes[length - 1].
        if (length < 1)
            return false;
        boolean bRet = true;
 
        // Locks on the String object itself, so calls exclude each other only when they pass the
        // same instance, such as the shared m_logFileName.
        synchronized (filename) {
            try {
                File file_log = new File(filename);
                if (!file_log.exists()){
                    file_log.createNewFile(); 
                }else if (file_log.length() > MAX_LOG_FILE_SIZE) {
                    // 当前文件长度大于指定长度：文件序号后移。
                    File file_target = new File(filename + (MAX_LOG_FILE_NUM-1));
                    // If the last backup slot is free, the full file is renamed to the first
                    // missing suffix, so with 10 slots and cldlog.txt0 to cldlog.txt2 present it
                    // becomes cldlog.txt3.
                    if (!file_target.exists()) {
                        for (short i = 0; i < MAX_LOG_FILE_NUM; i++) {
                            file_target = new File(filename + i);
                            if (!file_target.exists()) {
                                file_log.renameTo(file_target);
                                break;
                            }
                        }
                    } else {
                        //  files move from backward to forward one by one
                        for (short i = 1; i < MAX_LOG_FILE_NUM; i++) {
                            file_target = new File(filename + i);
                            if (file_target.exists())
                                file_target.renameTo(new File(filename + (i-1)));
                        }
                        file_log.renameTo(file_target);
                    }
                    // file_log still refers to the original path, so this recreates an empty file
                    // there after the rename.
                    file_log.createNewFile();
                }
                // Opened in append mode; the stream is opened and closed on every call.
                FileOutputStream fileout = new FileOutputStream(file_log, true);
                if (bAddTime) {
                    Calendar calendar = new GregorianCalendar();
                    // Writes month-day and time with no year, for example "03-07 09:05:02 ".
                    fileout.write((String.format("%02d-%02d %02d:%02d:%02d ",
                                    calendar.get(Calendar.MONTH) + 1,
                                    calendar.get(Calendar.DAY_OF_MONTH),
                                    calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.MINUTE), 
                                    calendar.get(Calendar.SECOND))).getBytes());
                }               
                fileout.write(bytes, 0, length);
                // A line break is added only if the data does not already end in LF, which keeps
                // each entry on its own line.
                if (bytes[length - 1] != 0x0A)
                    fileout.write("\r\n".getBytes());
                fileout.close();
            } catch (Exception e) {
               // Any failure, including a missing directory or a denied permission, is printed and
               // reported as false instead of being thrown.
               e.printStackTrace();
                bRet = false;
            }
        } 
        return bRet;
    }

    /**
     * 记录log到指定文件中.(不限制文件大小)
     *
     * @return True if log to file success.
     */
    public static boolean logToFileNoSizeLimit(String filename, byte[] bytes, int length, boolean bAddTime) {
    	// Same contract as logToFile, but the file grows without any size check or rotation.
    	if (length < 1)
    		return false;
    	boolean bRet = true;
    	synchronized (filename) {
    		try {
    			File file_log = new File(filename);
    			if (!file_log.exists()){
    				file_log.createNewFile();
    			}
    			FileOutputStream fileout = new FileOutputStream(file_log, true);
    			if (bAddTime) {
    				Calendar calendar = new GregorianCalendar();
    				fileout.write((String.format("%02d-%02d %02d:%02d:%02d ",
    						calendar.get(Calendar.MONTH) + 1,
    						calendar.get(Calendar.DAY_OF_MONTH),
    						calendar.get(Calendar.HOUR_OF_DAY),
    						calendar.get(Calendar.MINUTE),
    						calendar.get(Calendar.SECOND))).getBytes());
    			}
    			fileout.write(bytes, 0, length);
    			if (bytes[length - 1] != 0x0A)
    				fileout.write("\r\n".getBytes());
    			fileout.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    			bRet = false;
    		}
    	}
    	return bRet;
    }
    
    public static boolean isLogOpen() {
        // Only the three output flags count here; m_bNetLoc is not considered.
        if (m_bLogCat || m_bLogFile || m_bLogEMode)
            return true;
        return false;
    }
    
    public static void setLogFileSizeNum(long uLogFileSize, short tLogFileNum) {
        // Sizes up to 102400 bytes and counts of zero or less are silently ignored, so the
        // previous limits stay in force.
        if (uLogFileSize > 100*1024)
            MAX_LOG_FILE_SIZE = uLogFileSize;
        if (tLogFileNum > 0)
            MAX_LOG_FILE_NUM = tLogFileNum;
    }
    
    protected static String[] getLogTagSufix(String tag,  String text) {
        // Slot 0 holds the tag and slot 1 the message with the caller location appended.
        String[] logTagSufix = new String[2];
        StackTraceElement stack = getStackTraceElement();
        StringBuilder sbSuffix = new StringBuilder();
        String className = stack.getClassName();
        // The tag falls back to the caller's simple class name, e.g. "com.x.MapView" becomes
        // "MapView".
        className = className.substring(className.lastIndexOf(".") + 1);
        // Produces a suffix such as " @onCreate:MapView.java(42)" from the caller's frame.
        sbSuffix.append(" @").append(stack.getMethodName()).append(":").append(stack.getFileName()).append("(").append(stack.getLineNumber()).append(")");
        logTagSufix[1] = text + sbSuffix.toString();
        logTagSufix[0] = TextUtils.isEmpty(tag) ? className : tag;
        return logTagSufix;
    }
   
    protected static StackTraceElement getStackTraceElement() {
        // The fixed depth assumes the chain caller, public log method, getLogTagSufix, this
        // method, plus the frames of the stack-trace call itself; calling getLogTagSufix through
        // any other path shifts the reported location.
        return Thread.currentThread().getStackTrace()[5];
    }
    
    public static String getLogHeader(String tag) {
    	if(TextUtils.isEmpty(tag)) tag = "log";
    	String packageName = CldPackage.getPackageName( );
    	String verName = CldPackage.getAppVersion( );
    	int verCode = CldPackage.getAppVersionCode( );
		// s starts as null, so the block below always runs.
		String s = null;
		if(TextUtils.isEmpty(s)){
			// Builds a banner with package, version name and code, a full timestamp, and device,
			// model and OS release, each line ending in CRLF.
			s = "\r\n"+tag+" info for "+packageName;
			s += " V"+verName+"("+verCode+")\r\n";
			s += "=========================================\r\n";
			s += "time: "+ getLogTime()+"\r\n";  
			s += "device: "+ android.os.Build.DEVICE+"\r\n";  
			s += "model: "+ android.os.Build.MODEL+"\r\n";  
			s += "build: "+ android.os.Build.VERSION.RELEASE+"\r\n";  
			s += "=========================================\r\n";
		}
		return s;
	}
	private static String getLogTime(){
		Calendar calendar = new GregorianCalendar();
		// Unlike the per-line stamp, this includes a four-digit year, e.g. "2024-03-07 09:05:02 "
		// with a trailing space.
		return String.format("%04d-%02d-%02d %02d:%02d:%02d ",
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}

}
