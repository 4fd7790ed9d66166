/*
 * Appends timestamped debug lines and per-fix records to two files under the app files directory.
 * On a repeating schedule it posts the record file to the provider upload URL, deleting the file
 * once it has been read. Every append, and the read-and-delete step, holds the Storage class lock,
 * so no record can slip in between reading the file and deleting it.
 */
package com.belbetra.locationex.log;

import android.content.Context;

import com.belbetra.base.CldBase;
import com.belbetra.locationex.provider.DefaultLocationProvider;
import com.belbetra.net.CldHttpClient;
import com.belbetra.utils.CldTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledFuture;

/**
 * 定位日志的存储:调试文本、定位记录,以及定位记录的压缩上传
 */
public class Storage {
	private static final String DIR = "locationex";
	private static final String DEBUG_FILE = "loc_debug.log";
	private static final String RECORD_FILE = "loc_record.log";
	/** 上传周期 */
	private static final long UP_PERIOD = 10 * 60 * 1000;

	private static Storage instance;
	/**
	 * Handle of the scheduled upload. Non-null means uploading is running, and upZip and stopUpZip
	 * both check and clear it.
	 */
	private static ScheduledFuture<?> mUpTask;

	private Storage() {
	}

	public static synchronized Storage getInstance() {
		if (instance == null) {
			instance = new Storage();
		}
		return instance;
	}

	/**
	 * 写调试文本
	 */
	public void writeLog(String str) {
		// Uses the global app context instead of a parameter; when there is none, the line is
		// dropped.
		Context ctx = CldBase.getAppContext();
		if (ctx == null) {
			return;
		}
		append(new File(getDir(ctx), DEBUG_FILE),
				Log.formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " " + str + "\r\n");
	}

	/**
	 * 写一条定位记录(时间、设备标识、GPS、基站、热点)
	 */
	public void writeLog(Log log, Context ctx) {
		if (ctx == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(log.getTimeBaStr());
		sb.append(log.getImeiImsiMacBaStr());
		sb.append(log.getGpsBaStr());
		// getCellTypeBaStr sets the cell type that the gsm and cdma parts check.
		sb.append(log.getCellTypeBaStr());
		sb.append(log.getGsmBaStr());
		sb.append(log.getCdmaBaStr());
		sb.append(log.getWifiBaStr());
		sb.append("\r\n");
		append(new File(getDir(ctx), RECORD_FILE), sb.toString());
	}

	/**
	 * 开始周期上传定位记录,上传成功后删除已上传的记录
	 */
	public static synchronized void upZip(final Context ctx) {
		// A call made while a task is already scheduled is ignored, so repeated calls do not stack
		// upload tasks.
		if (mUpTask != null) {
			return;
		}
		mUpTask = CldTask.schedule(new Runnable() {
			@Override
			public void run() {
				upload(ctx);
			}
		}, UP_PERIOD, UP_PERIOD);
	}

	public static synchronized void stopUpZip(Context ctx) {
		if (mUpTask != null) {
			// Passing false lets an upload that is already running finish; only later runs are
			// cancelled.
			mUpTask.cancel(false);
			mUpTask = null;
		}
	}

	private static void upload(Context ctx) {
		File file = new File(getDir(ctx), RECORD_FILE);
		byte[] data;
		// Uses the same lock as append, so the file is read and deleted as one step and records
		// written meanwhile land in a new file.
		synchronized (Storage.class) {
			if (!file.exists() || file.length() == 0) {
				return;
			}
			data = read(file);
			if (data == null) {
				return;
			}
			file.delete();
		}
		// The post runs outside the lock, so writers are not blocked during the network call.
		byte[] resp = CldHttpClient.postb(DefaultLocationProvider.getProviderUpUrl(), data, false, true);
		// Only a null response counts as failure. Any non-null body leaves the records deleted,
		// and on failure they are appended after whatever was written during the post.
		if (resp == null) {
			// Not sent: the records go back for the next period.
			append(file, new String(data));
		}
	}

	private static File getDir(Context ctx) {
		File dir = new File(ctx.getFilesDir(), DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Being static synchronized, this shares the Storage.class lock with upload. The stream is
	 * opened in append mode and closed on every path; an IOException is printed and its text is
	 * lost.
	 */
	private static synchronized void append(File file, String text) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, true);
			fos.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the whole file into memory in 4096-byte chunks. On failure it prints the error and
	 * returns null, which makes upload keep the file.
	 */
	private static byte[] read(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = fis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
