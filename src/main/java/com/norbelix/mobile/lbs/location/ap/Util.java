/*
 * Debug logging and a monotonic clock helper. Each of d, i, w and e does nothing unless isDebug is
 * set; otherwise it writes to logcat and then calls print, which appends a timestamped line to a
 * file under external storage.
 */
package com.norbelix.mobile.lbs.location.ap;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	public static final String tag = "qhlocation";
	public static long MILLI_TO_NANO = 1000000L;
	
	public static boolean isDebug = false;

	/**
	 * Uses the nanosecond clock on API 17 and above; on older devices, or if that call throws, it
	 * scales elapsedRealtime milliseconds, so 1500 ms becomes 1,500,000,000 ns and sub-millisecond
	 * precision is lost.
	 */
	@SuppressLint("NewApi")
	public static long elapsedRealtimeNanos() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				return android.os.SystemClock.elapsedRealtimeNanos();
			} catch (Throwable tb) {
				tb.printStackTrace();
			}
		}
		return (android.os.SystemClock.elapsedRealtime() * MILLI_TO_NANO);
	}

	public static void d(String log) {
		if (isDebug) {
			Log.d(tag, log);
			print("d", tag, log);
		}
	}

	public static void i(String log) {
		if (isDebug) {
			Log.i(tag, log);
			print("i", tag, log);
		}
	}

	public static void w(String log) {
		if (isDebug) {
			Log.w(tag, log);
			print("w", tag, log);
		}
	}
	
	public static void e(String log) {
		if (isDebug) {
			Log.e(tag, log);
			print("e", tag, log);
		}
	}

	private static PrintStream logStream = null;
	private static String logDir = Environment.getExternalStorageDirectory()
			+ "/360location";
	public static final SimpleDateFormat formatter = new SimpleDateFormat(
			"yy-MM-dd HH:mm:ss.SSS");
	private static Date logDate = new Date();
	private static StringBuilder logBuffer = new StringBuilder();

	/**
	 * Synchronized because the date, buffer, formatter and stream are shared across calls. The
	 * file is opened lazily on the first write and named after that line's timestamp, and later
	 * lines keep going to the same file. On any error the stream is closed and reset, so the next
	 * call opens a new file.
	 */
	private static synchronized void print(String level, String tag, String log) {
		if (isDebug) {
			try {
				logDate.setTime(System.currentTimeMillis());
				String dateStr = formatter.format(logDate);
				if (logStream == null) {
					File dir = new File(logDir);
					if (!dir.exists()) {
						dir.mkdir();
					}
					logStream = new PrintStream(new FileOutputStream(new File(
							logDir, dateStr + ".txt"), true));
				}
				logBuffer.setLength(0);
				logBuffer.append(dateStr).append(" ").append(level).append("[")
						.append(tag).append("]").append(log);
				String result = logBuffer.toString();

				logStream.println(result);
				logStream.flush();
			} catch (Exception ex) {

				try {
					ex.printStackTrace();
					if (logStream != null) {
						logStream.close();
						logStream = null;
					}
				} catch (Exception ex2) {

				}
			}
		}
	}
}
