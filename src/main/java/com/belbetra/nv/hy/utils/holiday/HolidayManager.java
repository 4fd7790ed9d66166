/*
 * Singleton that answers whether a date is a holiday, using data kept in memory and in a file.
 * Construction loads the cached file and keeps it only if it was downloaded today; otherwise it
 * starts a download. A failed download sleeps one minute on the pool thread and downloads again,
 * with no limit. A successful download is saved to the file and switches the state to available.
 */
package com.belbetra.nv.hy.utils.holiday;

import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.Calendar;

public class HolidayManager {
	private HolidayParam			holidayParam;
	private static HolidayManager	instance	= null;
	private HolidayDownloader		holidayDownloader;
	// -1 不可用，0 初始化中，1 可用
	private int						initialize	= -1;
	private HolidayInfo				holidayInfo;

	HolidayDownloader.HolidayDownloadListener	listener = new HolidayDownloader.HolidayDownloadListener() {

			@Override
			public int onSuccess(HolidayInfo holidayInfo) {
				// Runs on the downloader's pool thread; the lock keeps the in-memory copy, file
				// save and state change together.
				synchronized (HolidayManager.instance) {
					// 内存中保持一份
					holidayParam.setHolidayInfo(holidayInfo);

					// 存储文件
					holidayParam.save();

					HolidayManager.this.holidayInfo = holidayInfo;

					initialize = 1;
				}

				return 0;
			}

			@Override
			public int onFailed(int errorId) {
				// 下载失败，每隔1分钟下载
				try {
					// Blocks the pool thread for a minute before submitting a fresh download task.
					Thread.sleep(60 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				download();
				return 0;
			}
		};

	protected HolidayManager() {
		String path = CldNvBaseEnv.getUserParamFilePath() ;
		holidayParam = new HolidayParam(path);

		// Loading or downloading starts as soon as the singleton is built.
		init();
	}

	public static HolidayManager getInstance() {
		if (HolidayManager.instance == null) {
			synchronized (HolidayManager.class) {
				HolidayManager.instance = new HolidayManager();
			}
		}
		return HolidayManager.instance;
	}

	private int getCurrentDate() {
		Calendar c = Calendar.getInstance();
		// Uses the same yyyymmdd encoding as the downloader, so comparisons against downloadDate
		// and holiday entry dates line up.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
				+ c.get(Calendar.DATE);
	}

	/**
	 * 初始化
	 */
	public void init() {
		// State stays 0 until valid data exists, so queries return -2 while a download is pending.
		initialize = 0;
		if (holidayParam.load() == 0) {
			HolidayInfo info = holidayParam.getHolidayInfo();

			// 判断是否是当天
			if (info.downloadDate == getCurrentDate()) {
				holidayInfo = info;
				initialize = 1;
			}
		}

		if (holidayInfo == null) {
			// 未初始化，则进行网络下载，失败后每隔1分钟自动下载一次
			download();
		}
	}

	private void download() {
		holidayDownloader = new HolidayDownloader();
		holidayDownloader.download(listener);
	}

	/**
	 * 查询指定日期的假期
	 * 
	 * @param date
	 *            指定日期
	 * @return 0，没有假期；其他为假期类型；-1 未知；-2 初始化中
	 */
	public int checkDateHoliday(int date) {
		if (initialize == -1) {
			return -1;
		}

		if (initialize == 0) {
			return -2;
		}

		if (initialize == 1) {
			// Linear scan; the type of the first entry with an equal date is returned.
			for (int i = 0; i < holidayInfo.holiday.length; i++) {
				if (holidayInfo.holiday[i].date == date) {
					return holidayInfo.holiday[i].type;
				}
			}
			// A date not in the list counts as no holiday.
			return 0;
		}

		return -1;
	}

	/**
	 * 查询今天的假期类型
	 */
	public int checkTodayHoliday() {
		return checkDateHoliday(getCurrentDate());
	}
}
