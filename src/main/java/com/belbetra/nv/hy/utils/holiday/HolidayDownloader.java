/*
 * Fetches the holiday list from a configured server on a background thread pool, parses the JSON
 * reply into a HolidayInfo, stamps it with today's date and reports through a listener. The
 * listener callbacks run on the pool thread, not on the caller's thread.
 */
package com.belbetra.nv.hy.utils.holiday;

import android.text.TextUtils;

import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldSapParser;

import java.util.Calendar;

public class HolidayDownloader {
	HolidayInfo				holidayInfo;

	interface HolidayDownloadListener {
		int onSuccess(HolidayInfo holidayInfo);

		int onFailed(int errorId);
	}

	private String getHolidayDomain() {
		return CldKConfigAPI.getInstance().getSvrDomain(18);
	}

	public void download(final HolidayDownloadListener listener) {
		CldOlsThreadPool.submit(new Runnable() {
			public void run() {
				CldKReturn ckr = new CldKReturn();
				// The URL is the configured server domain followed by a fixed query; nothing in it
				// depends on the caller.
				ckr.url = getHolidayDomain() + "trs_get.ums?params="
						+ "{\"query_type\":4,\"date\":0}";
				String resJson = CldHttpClient.get(ckr.url);
				// A null or empty response is reported as error -1, the same code used when
				// parsing yields nothing.
				if (TextUtils.isEmpty(resJson)) {
					if (listener != null) {
						listener.onFailed(-1);
					}
				} else {
					holidayInfo = CldSapParser.parseJson(resJson,
							HolidayInfo.class, ckr);
					if (holidayInfo != null) {
						// Success needs error code 0 and at least one holiday entry; otherwise the
						// server's own error code goes to onFailed.
						if ((holidayInfo.errorCode == 0 && holidayInfo.holiday != null)
								&& holidayInfo.holiday.length > 0) {
							Calendar c = Calendar.getInstance();
							// Encodes the date as yyyymmdd; MONTH is zero-based, hence +1, so year
							// Y, month index 2, day 5 gives Y*10000+305.
							holidayInfo.downloadDate = c.get(Calendar.YEAR)
									* 10000 + (c.get(Calendar.MONTH) + 1) * 100
									+ c.get(Calendar.DATE);
							if (listener != null) {
								listener.onSuccess(holidayInfo);
							}
						} else {
							if (listener != null) {
								listener.onFailed(holidayInfo.errorCode);
							}
						}
					} else {
						if (listener != null) {
							listener.onFailed(-1);
						}
					}
				}
			}
		});
	}
}
