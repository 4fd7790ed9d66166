/*
 * Accumulates byte counts reported by the HP listeners and writes them to hp_statistics.log.
 * updateFlow adds to static totals split into wifi or mobile by network type, and the getters
 * combine those totals with CldHttpClient's own counts. logFlowInfo keeps a tally per mode and
 * action and, when logging or CldNvBaseEnv.isEMode() is on, writes pending tallies at most once a
 * second. summarize first lets CldNetworkFlow summarize, then writes full totals and a comparison
 * line at most once a minute, and only if logFlowInfo ran since the last summary.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldRuntime;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFlowBean;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CldNetFlowUtil {

	private static CldFlowBean mHpFlow = new CldFlowBean();

	public static synchronized void updateFlow(long send, long recv) {
		int iType = CldPhoneNet.getNetworkType();
		switch (iType) {
		// Network types 1 and 2 go to the wifi counters; every other value, unknown ones included,
		// is booked as mobile.
		case 1:
		case 2:
			mHpFlow.wifiSend += send;
			mHpFlow.wifiRecv += recv;
			break;
		default:
			mHpFlow.mobileSend += send;
			mHpFlow.mobileRecv += recv;
			break;
		}
		mHpFlow.totalSend += send;
		mHpFlow.totalRecv += recv;
	}

	public static long getTotalSize() {
		// Adds the HTTP traffic tracked by CldHttpClient to the HP totals; getHpTotalSize gives
		// the HP part alone.
		return mHpFlow.totalSend + mHpFlow.totalRecv
				+ CldHttpClient.getTotalFlowBytes();
	}

	public static long getHpTotalSize() {
		return mHpFlow.totalSend + mHpFlow.totalRecv;
	}

	public static CldFlowBean getTotalFlowInfo() {
		CldFlowBean info = new CldFlowBean();
		CldFlowBean httpFlow = CldHttpClient.getFlowInfo();

		info.totalSend = httpFlow.totalSend + mHpFlow.totalSend;
		info.totalRecv = httpFlow.totalRecv + mHpFlow.totalRecv;
		info.mobileSend = httpFlow.mobileSend + mHpFlow.mobileSend;
		info.mobileRecv = httpFlow.mobileRecv + mHpFlow.mobileRecv;
		info.wifiSend = httpFlow.wifiSend + mHpFlow.wifiSend;
		info.wifiRecv = httpFlow.wifiRecv + mHpFlow.wifiRecv;
		return info;
	}

	/**
	 * lLastTime throttles the per-second writes. lLastLogTime is set when the header is first
	 * written and again on each summary, so summarize stays idle until logFlowInfo has logged
	 * once.
	 */
	private static long lLastTime = 0;
	private static long lLastLogTime = 0;
	private static long lStartTime = 0;
	/**
	 * True means no new tally since the last summary; it starts true so summarize does nothing
	 * before any traffic.
	 */
	private static boolean mbSumrize = true;

	/**
	 * count is the number of calls, size is bytes since start, tsize is bytes since the key was
	 * last written, and record marks a key whose latest bytes are already in the log.
	 */
	public static class StatisItem {
		public long count = 0;
		public long size = 0;
		public boolean record = false;
		public long tsize = 0;
	}

	private static Object syncObj = new Object();
	private static HashMap<String, StatisItem> mStatis = new HashMap<String, StatisItem>();

	public static synchronized void logFlowInfo(int modeID, int actionID,
			int iBytes, int iTimes) {
		synchronized (syncObj) {
			// Keys look like "[type:3,-1]" for modeID 3 and actionID -1.
			String strKey = "[type:" + modeID + "," + actionID + "]";
			StatisItem item = mStatis.get(strKey);
			if (null == item)
				item = new StatisItem();
			item.count++;
			item.size += iBytes;
			item.tsize += iBytes;
			item.record = false;
			mStatis.put(strKey, item);

			if (0 == lStartTime)
				lStartTime = System.currentTimeMillis();

			if (CldLog.isLogOpen() || CldNvBaseEnv.isEMode()) {
				long lNow = System.currentTimeMillis();
				String logFile = CldNvBaseEnv.getAppLogFilePath()
						+ "/hp_statistics.log";
				// Calls within a second of the last write only add to the tallies; their bytes
				// reach the file at the first call after that second has passed.
				if (lNow - lLastTime > 1000) {
					if (0 == lLastTime) {
						String head = CldLog.getLogHeader("[hp flow]");
						CldLog.logToFile(logFile, head);
						lLastLogTime = lNow;
					}

					lLastTime = lNow;
					// over 1 second
					Set<String> pages = mStatis.keySet();
					Iterator<String> it = pages.iterator();
					while (it.hasNext()) {
						String page = it.next();
						item = mStatis.get(page);
						// Keys with no new bytes since the last write are skipped. A written key
						// has its tsize reset, so its next line shows only new bytes.
						if (item.record)
							continue;
						String info = page;
						info += " bytes: " + item.tsize;
						info += ", times: " + iTimes;
						info += ", total: " + item.size + "("
								+ CldDataFromat.bytesToString(item.size) + ")";
						long hpTotal = mHpFlow.totalSend + mHpFlow.totalRecv;
						info += ", \u5171 "
								+ hpTotal
								+ "("
								+ CldDataFromat.bytesToString(hpTotal)
								+ ")";
						CldLog.logToFile(logFile, info);
						item.record = true;
						item.tsize = 0;
						mStatis.put(page, item);
					}
				}

			}
			mbSumrize = false;
		}
	}

	public static void summarize() {
		CldNetworkFlow.summarize();
		long lNow = System.currentTimeMillis();
		// 10 * 6 * 1000 is 60000 ms, so summaries are at least a minute apart.
		if (mbSumrize || 10 * 6 * 1000 > lNow - lLastLogTime || lLastLogTime == 0)
			return;
		mbSumrize = true;
		lLastLogTime = lNow;

		synchronized (syncObj) {
			String logFile = CldNvBaseEnv.getAppLogFilePath()
					+ "/hp_statistics.log";
			// Elapsed seconds since the first tally; the rates below are shown only after 600
			// seconds.
			long lTimespan = (lNow - lStartTime) / 1000;
			Set<String> pages = mStatis.keySet();
			Iterator<String> it = pages.iterator();
			while (it.hasNext()) {
				String page = it.next();
				StatisItem item = mStatis.get(page);
				String info = "[汇总] " + page;
				info += ", " + item.count + "次";
				info += ", " + item.size + "("
						+ CldDataFromat.bytesToString(item.size) + ")";
				// The hourly rate scales bytes by 3600 over elapsed seconds, e.g. 1,000,000 bytes
				// in 1200 s gives 3,000,000 bytes per hour.
				if (lTimespan > 600 && item.count > 10) {
					info += ", avg: "
							+ CldDataFromat
									.bytesToString(item.size * 3600 / lTimespan)
							+ "/h";
				}
				CldLog.logToFile(logFile, info);
			}

			// 对比产品流量包数据
			long artSize = CldRuntime.getTotalFlowBytes(true);
			long hpSize = CldNetFlowUtil.getHpTotalSize();
			long httpSize = CldHttpClient.getTotalFlowBytes();
			long appSize = hpSize + httpSize;
			String info = "[对比] art total: " + artSize + "("
					+ CldDataFromat.bytesToString(artSize) + ")";
			info += ", app total: " + appSize + "("
					+ CldDataFromat.bytesToString(appSize) + ")[hp:" + hpSize
					+ ",nf:" + httpSize + "]";
			if (lTimespan > 600) {
				info += ", avg: "
						+ CldDataFromat.bytesToString(appSize * 3600 / lTimespan)
						+ "/h";
			}
			CldLog.logToFile(logFile, info);
			// The limit is 100 * 1024 * 1024 = 104,857,600 bytes of total flow as reported by
			// CldRuntime.
			if (artSize > 100 * 1024 * 1024) {
				CldLog.e("warning: net flow over size!!! total: " + artSize);
			}
		}

	}
}
