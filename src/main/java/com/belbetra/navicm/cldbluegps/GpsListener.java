/*
 * Receives NMEA text from the external GPS kit, optionally appends it to a log file, and splits it
 * into CRLF-terminated sentences. Each sentence is parsed by the engine's locator. Results of type
 * 1 or 2 are queued as location data, and message 1030 is posted for each queued fix. The
 * constructor builds the data objects once and links them, so each fix reuses the same objects.
 */
package com.belbetra.navicm.cldbluegps;

import android.location.Location;
import android.util.Log;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.selvedex.PLocProviderKit.interfaces.LocationListener;

import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class GpsListener implements LocationListener {
	private static String logfile = null;

	private HPLocAPI.HPLocData mLocData = null;
	private HPLocAPI.HPLocGpsMsgParams mGpsMsgParams = null;
	private HPLocAPI.HPLocGpsData mGpsData = null;
	private HPLocAPI.HPLocGpsSatellite mLocGpsSatellite = null;
	private HPLocAPI mLocator = null;
	private HPLocAPI.HPLOCFormatNmeaResult mNmeaOut = null;

	/**
	 * The parse output is handed the same GPS data, local time and satellite objects that mLocData
	 * and its message params hold, so every fix reuses these objects.
	 */
	public GpsListener() { // define hplocinfo
		mLocData = new HPLocAPI.HPLocData();
		mGpsMsgParams = new HPLocAPI.HPLocGpsMsgParams();
		mGpsData = mGpsMsgParams.getLocator();
		mLocData.getMsgParams().setLocSignal(mGpsMsgParams);
		mLocData.getMsgParams().setMsgQueueType(0);

		mLocGpsSatellite = new HPLocAPI.HPLocGpsSatellite();
		mNmeaOut = new HPLocAPI.HPLOCFormatNmeaResult();
		mNmeaOut.setRawPosition(mGpsData);
		mNmeaOut.setLocalDateTime(mLocData.getLocalDateTime());
		mNmeaOut.setSatellite(mLocGpsSatellite);

		HPSysEnv mHPSysEnv = NaviAppCtx.getHPSysEnv();

		mLocator = mHPSysEnv.getLocAPI();
		mLocator.initGpsRawPosition(mGpsData);
	}

	/**
	 * Location objects are ignored; only the NMEA string callback feeds the engine.
	 */
	@Override
	public void onReceiveLocationInfo(Location arg0) {

	}

	@Override
	public void onReceiveLocationInfo(String nmea) {
		// Sentences that arrive before the map is initialised are dropped, not buffered.
		if(NaviAppBL.isMapInit()){
			handleNmeaData(nmea);
		}
		
	}

	/**
	 * Splits text into lines that each keep their CRLF. "A\r\nB\r\n" gives "A\r\n" and "B\r\n";
	 * text after the last CRLF is dropped. Empty input returns null.
	 */
	public List GpsData2LineList(String gpsData) {
		int indexLine;
		int indexStart = 0;
		String newLine = "\r\n";
		int len = gpsData.length();
		int end = 0;
		if (len > 0)
		{
			String lineAdded = null;
			List strList = new ArrayList();
			indexLine = gpsData.indexOf(newLine, indexStart);
			// A string that starts with CRLF has index 0, so the loop never runs and an empty list
			// comes back.
			while (indexLine > 0 && end < gpsData.length())
			{
				end = indexLine + newLine.length();
				lineAdded = gpsData.substring(indexStart, end);
				// A bare CRLF, meaning an empty line, ends splitting early.
				if (lineAdded.equals(newLine))
				{
					return strList;
				}
				strList.add(lineAdded);
				indexStart = end;
				indexLine = gpsData.indexOf(newLine, indexStart);
			}
			return strList;
		}
		return null;
	}

	public void handleNmeaData(String in_nmea) {
		try {
			String nmea = in_nmea;
			int eType = 0;
			java.util.ArrayList<String> gpsDataLineList;
			Log.v("ReceiveNmea", nmea);
			// The file is opened in append mode and closed for every sentence; a write failure is
			// logged and parsing goes on.
			if (EngineeringModeUtil.logfile_xianfeng_path != null) {
				try {
					String needWriteMessage = nmea;
					File logfile_xianfeng_file = new File(
							EngineeringModeUtil.logfile_xianfeng_path);
					FileWriter filerWriter = new FileWriter(logfile_xianfeng_file,
							true);

					// 创建BufferedWriter对象
					BufferedWriter bufWriter = new BufferedWriter(filerWriter);
					bufWriter.write(needWriteMessage);
					// 换行
					bufWriter.newLine();
					bufWriter.close();
					filerWriter.close();
				} catch (Exception e) {
					Log.e("GpsListener", "NMEA log write failed", e);
				}
			}
			// The extra CRLF makes the final sentence end in CRLF and end the split: "X\r\n"
			// becomes "X\r\n\r\n", which gives "X\r\n" and then stops at the blank line. Input is
			// never empty after this, so the list is never null.
			nmea = nmea + "\r\n";
			gpsDataLineList = (java.util.ArrayList<String>) GpsData2LineList(nmea);
			int ListSize = gpsDataLineList.size();
			for (int index = 0; index < ListSize; index++) {
				nmea = gpsDataLineList.get(index);
				eType = mLocator.formatNmeaText(
						5, nmea, nmea.length(),
						mNmeaOut, null);
				printf_Messages(eType);
				Log.d("eType", eType + "");

				Log.v("--nmea---", nmea);
				// Only results 1 and 2 are queued, and 2 marks the data as coming from an RMC
				// sentence.
				if (2 == eType
						|| 1 == eType) {
					int isGPRMC = (2 == eType) ? 1 : 0;
					mLocData.setGPRMC(isGPRMC);
					mLocData.setValidSatellites(mLocGpsSatellite
							.getSatellitesInView());
					mLocator.addDataToQueue(mLocData, mLocGpsSatellite);
					// Posted once for each queued result, so a batch with two accepted sentences
					// posts it twice.
					HFModesManager.sendMessage(null, 1030,null,null);
				}

			}

		} catch (Exception e) {
			Log.e("GpsListener", "NMEA handling failed", e);
		}

	}
	

	private void printf_Messages(int etype) {
		switch (etype) {

		}
	}
}
