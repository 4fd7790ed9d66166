/*
 * Records each HTTP response's byte counts from the network layer, per request path, and writes
 * them to http_statistics.log. Search-related responses also feed search timing and traffic
 * statistics. summarize is called from CldNetFlowUtil.summarize and writes per-path totals at most
 * once a minute, and only after new responses.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CldNetworkFlow implements CldResponse.ICldNetworkFlow {

	private static Object syncObj = new Object();
	private static HashMap<String, CldNetFlowUtil.StatisItem> mStatis = new HashMap<String, CldNetFlowUtil.StatisItem>();
	private static boolean mbSumrize = true;
	private static long lLastLogTime = 0;
	/**
	 * Read once when the instance is created, so turning logging on later does not enable
	 * per-response file lines for this instance; E mode is still checked on every call.
	 */
	private boolean mbLogStatis = CldLog.isLogOpen();

	@Override
	public void onResponse(long sendBytes, long recvBytes, long times,
			String path) {
		CldLog.i("send:" + sendBytes + ",recv:" + recvBytes + ",ms:" + times
				+ ",url:" + path);

		// Paths ending in search, suggest, hot_query or rgeo report their response time as
		// eOnLineSearchClock_Event and add their bytes to the search flow.
		if (path.endsWith("search") || path.endsWith("suggest")
				|| path.endsWith("hot_query") || path.endsWith("rgeo")) {
			CldNvStatistics.onEvent("eOnLineSearchClock_Event", times + "");
			CldNvStatistics.searchFlow.updateFlow(sendBytes + recvBytes);
		}

		synchronized (syncObj) {
			CldNetFlowUtil.StatisItem item = mStatis.get(path);
			if (null == item)
				item = new CldNetFlowUtil.StatisItem();
			item.count++;
			item.size += (sendBytes + recvBytes);
			mStatis.put(path, item);

			if (mbLogStatis || CldNvBaseEnv.isEMode()) {
				long lNow = System.currentTimeMillis();
				String logFile = CldNvBaseEnv.getAppLogFilePath()
						+ "/http_statistics.log";
				// Only the first logged response writes the header. It also sets lLastLogTime,
				// which summarize needs before it will run.
				if (0 == lLastLogTime) {
					String head = CldLog.getLogHeader("[java flow]");
					CldLog.logToFile(logFile, head);
					lLastLogTime = lNow;
				}

				// Unlike the HP log, every response is written at once, without a one-second
				// throttle.
				String info = "[" + path + "]";
				info += " bytes: " + (sendBytes + recvBytes);
				info += ", times: " + times;
				info += ", total: " + item.size + "("
						+ CldDataFromat.bytesToString(item.size) + ")";
				long total = CldHttpClient.getTotalFlowBytes();
				info += ", \u5171 " + total + "("
						+ CldDataFromat.bytesToString(total) + ")";
				CldLog.logToFile(logFile, info);
			}
			mbSumrize = false;
		}
	}

	public static void summarize() {
		long lNow = System.currentTimeMillis();
		// Summaries are 60000 ms apart at least, and none runs until a header has been written and
		// a new response has arrived.
		if (mbSumrize || 10 * 6 * 1000 > lNow - lLastLogTime || lLastLogTime == 0)
			return;
		mbSumrize = true;
		lLastLogTime = lNow;

		synchronized (syncObj) {
			String logFile = CldNvBaseEnv.getAppLogFilePath()
					+ "/http_statistics.log";
			Set<String> pages = mStatis.keySet();
			Iterator<String> it = pages.iterator();
			while (it.hasNext()) {
				String page = it.next();
				CldNetFlowUtil.StatisItem item = mStatis.get(page);
				String info = "[汇总] " + page;
				info += ", " + item.count + "次";
				info += ", " + item.size + "("
						+ CldDataFromat.bytesToString(item.size) + ")";
				CldLog.logToFile(logFile, info);
			}
		}

	}
}
