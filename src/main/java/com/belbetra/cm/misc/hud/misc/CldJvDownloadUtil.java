/*
 * Static helpers around the JV download. They read the service's shared isJvDownloading flag and
 * stop the service instance held in CldModeC6.jvDownloadService. They also remove the current
 * version's files from the app download folder and check free storage before a download.
 */
package com.belbetra.cm.misc.hud.misc;

import android.content.Context;
import android.os.StatFs;

import com.belbetra.cm.misc.hud.CldHudUtil;
import com.belbetra.cm.ui.bluetooth.mode.CldModeC6;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldFile;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CldJvDownloadUtil {

	public static boolean isHudJvDownloading() {
		return CldJVDownloadService.isJvDownloading;
	}

	/**
	 * 停止Hud Jv资源下载
	 */
	public static void stopHudJvDownload() {
		// stopJvDLTask halts the downloader and polling. sendAutoStopMsg then saves the paused
		// state and broadcasts it.
		if (null != CldModeC6.jvDownloadService) {
			CldModeC6.jvDownloadService.stopJvDLTask();
			CldModeC6.jvDownloadService.sendAutoStopMsg();
		}
	}

	/**
	 * 如果正在下载，则停止下载并删除本次下载版本的相关文件
	 */
	public static void autoStopJvDownLoad() {
		// Nothing happens unless a download is flagged. The files are deleted even when no service
		// instance exists.
		if (isHudJvDownloading()) {
			if (null != CldModeC6.jvDownloadService)
				CldModeC6.jvDownloadService.stopJvDLTask();
			// 停止后立刻删除jv信息

			String downFileName = CldHudUtil.getDownloadJvVer();
			final String m_strSavePath = CldNvBaseEnv.getAppPath()
					+ "/download/";
			List<String> filePathList = getJvPathFile(m_strSavePath,
					downFileName);
			for (String str : filePathList) {
				CldFile.delete(m_strSavePath.concat(str));
			}
		}
	}

	public static List<String> getJvPathFile(String path, String jvVer) {
		if (null == path || null == jvVer)
			return null;
		// Example: for "VER1_ABCDEFGHIJ", names containing that text or "JVS_VER1" match, which
		// covers the CDT, CDX and CLD files.
		String jvPrefix = jvVer.split("_")[0];

		String jvOldPrefix = "JVS_";
		jvPrefix = jvOldPrefix.concat(jvPrefix);

		File file = new File(path);

		List<String> list = new ArrayList<String>();
		// 如果dir对应的文件不存在，或者不是一个目录，则返回空列表
		File[] files = file.listFiles();
		// listFiles gives null when the path is missing or is not a directory, so the result is an
		// empty list.
		if (files == null || files.length == 0) {
			return list;
		}

		// 收集所有相关文件名
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()
					&& (files[i].getName().contains(jvVer) || files[i]
							.getName().contains(jvPrefix))) {
				list.add(files[i].getName());
			}
		}

		return list;

	}

	public static boolean hasSize(Context context, long size) {
		String m_strSavePath = CldNvBaseEnv.getAppDownloadFilePath();
		long availSize = 0;
		try {
			availSize = CldPhoneStorage.getInstance().getFreeSize(m_strSavePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A free size of 0, which is also the value left when the lookup threw, returns false, so
		// unknown space never passes.
		return 0L != availSize && availSize >= size;
	}
	
	/**
	 * 功能：获取文件路径的空闲容量
	 */
	public static long getFreeSize(String filePath) {
		StatFs stat = new StatFs(filePath);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Example: 4096-byte blocks times 1000 available blocks gives 4,096,000 bytes. Both
		// factors are long, so the product does not overflow int.
		return blockSize * availableBlocks;
	}

}
