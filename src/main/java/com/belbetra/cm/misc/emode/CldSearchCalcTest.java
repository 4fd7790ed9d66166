/*
 * Runs a batch of city POI searches read from a text file and logs one result line per query.
 * testByRouteFile installs a search listener and starts a background task that parses each line
 * into index, city and keyword, then calls search. The reader thread and the asynchronous listener
 * hand off through static state: the listener sets id-tagged results into resultQueue and releases
 * the reader through lock and canGoing, and only then does the reader take the entry, log it and
 * move on. setContext must be called first, because search shows its progress dialog on mCtx.
 */
package com.belbetra.cm.misc.emode;

import android.app.Activity;
import android.widget.Toast;

import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldSearchOfflinePlugins;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPoiSearch;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class CldSearchCalcTest {
	
	private static CldPoiSearch poiSearch = CldPoiSearch.newInstance();
	/**
	 * True while a batch runs, so a second testByRouteFile call returns at once. Cleared when the
	 * task ends or the progress dialog is cancelled.
	 */
	public static boolean isRouteCalcTest = false;
	private static String [] fields;
	private static BlockingQueue<String> resultQueue; 
	private static Activity mCtx;
	/**
	 * Index of the query in flight, written by search and read by the listener to tag its result
	 * lines.
	 */
	private static int id;
    private static Object lock = new Object();
	/**
	 * Loops on canGoing rather than waiting once, so a callback that arrived before the wait
	 * already left canGoing true and the reader does not block.
	 */
	private static void doReadWait() throws InterruptedException{
		synchronized(lock) {
			while (!canGoing)  {
				CldLog.i("RP","doReadWait");
				lock.wait();
			}
		}
	}
	private static void doReadnotify() {
		synchronized(lock) {
			// The flag is set before notify so that a notify sent while nobody waits is not lost.
			canGoing = true;
			lock.notify();
			CldLog.i("RP","doReadnotify");			

		}		
	}
	private static boolean canGoing = true;
	public static void cancel() {
		bCancel = true;
	}
	public static void setContext(Activity ctxx) {
		mCtx = ctxx;
	}
	private static boolean bCancel;
	private static boolean outputPoiInfo = false;
	public static void testByRouteFile(String fileName) {
		if (isRouteCalcTest) {
			return;
		}
		final File file = new File(fileName);
		if (!file.exists()) {
			String msg = "未找到" + fileName;
			Toast.makeText(CldNvBaseEnv.getAppContext(), msg,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Per-POI detail logging is switched on only by the presence of this marker file.
		outputPoiInfo = CldFile.isExist(CldNvBaseEnv.getAppPath()+"/search-poiinfo.txt");
		isRouteCalcTest = true;
		bCancel = false;
		poiSearch.setOnPoiSearchListner(new CldOnPoiSearchResultListener() {
			@Override
			public void onGetPoiSearchResult(int errorCode,
					CldSearchResult results) {
				// Defaults the total to 0 for errors or null results, e.g. id 5 with error 3 gives
				// "5\t3\t0\t09:05:03:45".
				String strResult = id+"\t"+errorCode+"\t"+0;
				if (errorCode == 0) {
					if (results != null) {
						strResult = id+"\t"+errorCode+"\t"+results.totalCount;
					}
				}
				strResult = strResult +"\t"+getCurrentTime();
				// Queued before doReadnotify, so the reader's take after waking finds this entry.
				resultQueue.add(strResult);
				if (outputPoiInfo) {
					if (errorCode == 0) {
						if (results != null && results.pois!=null) {
							for (CldSearchSpec.CldPoiInfo info : results.pois) {
								
								strResult = id+"\t"+info.uid+"\t"+info.name+"\t"+info.address+"\t是否CLD数据："+info.isCldInfo+"\t是否有子POI："+(info.subPois != null && info.subPois.pois != null && info.subPois.pois.size() > 0);
								CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"/result-cld-search-poi.log", strResult, false);
							}
						}		
					}
				}
				doReadnotify();
			}
		});
		CldTask.execute(new Runnable() {
			
			@Override
			public void run() {
				BufferedReader reader = null;
				try {
					CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"result-cld-search.log", "序号\t错误码\t总个数\t检索时间", false);
					reader = new BufferedReader(new FileReader(file));
					String tempString = null;
					resultQueue= new PriorityBlockingQueue<String>();
					while ((tempString = reader.readLine()) != null && !bCancel) {
						// Turns tabs into spaces and collapses runs of spaces, so "1\tcity
						// coffee" splits into exactly three fields.
						tempString = tempString.replace("	", " ");
						while(tempString.contains("  "))
						{
							tempString = tempString.replace("  ", " ");
						}
						String _tempString = tempString.trim();
						fields = _tempString.split(" ");
						// Lines with fewer than three fields are skipped without a log entry; more
						// than three fields produce an error entry below.
						if (fields == null || fields.length < 3) {
							continue;
						}
						// 每行格式：序号 城市 关键字
						if (3 == fields.length){
							String cityName = fields[1];
							int cityId;
							// A numeric city field is taken as a district id and its name looked
							// up; otherwise the text is a city name and its id is looked up.
							try {
								cityId = Integer.parseInt(fields[1]);
								cityName = CldSearchUtils.getDistrictName(CldNvBaseEnv.getHpSysEnv(), cityId);
							} catch (NumberFormatException e) {
								cityId = CldSearchOfflinePlugins.getCityIdByCityName(fields[1]);
							}
	
							synchronized (lock) {
								// Cleared before the search starts, so the listener's notify is
								// what lets doReadWait return.
								canGoing = false;
							}
							if (search(CldNumber.parseInt(fields[0]),"" + cityId, cityName, fields[2])) {
								doReadWait();
							} else {
								doReadnotify();
							}
						} else {
							resultQueue.add("长度不合法");
							doReadnotify();
						}
						try {
							// Blocks until the entry for this line is queued; the queue holds at
							// most one entry at a time here.
							String result = resultQueue.take();
							CldLog.d(result);
							CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+"/result-cld-search.log", result, false);
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					reader.close();
					CldProgress.cancelProgress();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Reached even after a caught IOException or InterruptedException, so a failed run
				// can be restarted.
				isRouteCalcTest = false;
			}
		});

	}
	/**
	 * Records the line index for the listener, sends a city search with noJump set, and replaces
	 * any open progress dialog with one showing the keyword; cancelling it stops the loop before
	 * the next line. Always returns true, so the caller always waits for the callback.
	 */
	private static boolean search(int idxx, String cityId, String cityTX, String keyword ) {
		id = idxx;
		CldPoiCitySearchOption option = new CldPoiCitySearchOption();
		option.city = cityId + ""; 
		option.cityTX = cityTX;
		option.keyword = keyword ;
		option.noJump = true;
		CldProgress.cancelProgress();
		CldProgress.showProgress(mCtx, 
				"正在搜索["+fields[2]+"]..", new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
				bCancel = true;
				isRouteCalcTest = false;
			}
		});
		poiSearch.searchInCity(option);
		return true;
	}
	private static String getCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		int hour,min,sec,ms;
		hour=calendar.get(Calendar.HOUR_OF_DAY);
		min=calendar.get(Calendar.MINUTE);
		sec=calendar.get(Calendar.SECOND);
		ms=calendar.get(Calendar.MILLISECOND);
		// Pads hour, minute and second to two digits but not milliseconds: 9:05:03.045 becomes
		// "09:05:03:45".
		return (hour>9?hour:("0"+hour))+":"+(min>9?min:("0"+min))+":"+(sec>9?sec:("0"+sec))+":"+ms;
	}
}
