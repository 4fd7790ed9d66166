/*
 * Keeps per-city metro map images on the device, in a database and as files. init asks the server
 * where the city list is, downloads city.txt to a temp file, copies it to city.cld and parses each
 * comma-separated row into a city record. Each record keeps its local version and image count when
 * the city was already stored. initMetroMap and updateMetroPNG compare a city's local and server
 * versions, then download the PNG set, check every file's CRC, store the bytes as rows and write
 * them as .cld files in a per-city cache folder. isInit is set by init and read before map
 * requests. initKey fetches the access key on a pool thread, and a 402 response clears the key and
 * starts that loop again.
 */
package com.belbetra.ols.module.metro;

import android.text.TextUtils;

import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.module.metro.bean.CldMetroCityDataBase;
import com.belbetra.ols.module.metro.bean.CldMetroFile;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;
import com.belbetra.ols.module.metro.parse.ProtSubUrl;
import com.belbetra.ols.tools.FileManger;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtKeyCode;
import com.belbetra.utils.CldAlg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe 提供地铁库业务方法
 */
public class CldBllKMetro {
	private final String TAG = "ols_metro";
	/**
	 * Root folder under the app path; the parsed city list is kept here as city.cld.
	 */
	private static final String metroPath = CldOlsEnv.getInstance()
			.getAppPath() + "/CldMetro/";
	/**
	 * Staging area for the downloaded city.txt and for each city's PNG downloads, held in a
	 * subfolder named by the city id.
	 */
	private static final String tempPath = metroPath + "temp/";
	/**
	 * Cache root; each city's images are written as .cld files under a subfolder named by its id.
	 */
	private static final String cachPath = metroPath + "cach/";
	/**
	 * True while an initKey loop is running, so a second call returns at once instead of starting
	 * another loop.
	 */
	private boolean isRequestKey = false;
	/**
	 * Set true only when the city list both downloads and parses; every failure path of init sets
	 * it back to false.
	 */
	private boolean isInit = false;
	private static CldBllKMetro instance = null;

	/** 地铁数据资源获取过程返回监听 **/

	public interface ICldMetroInitMapListener {
		public void onInitResult(int errorCode, List<CldMetroMapPNGDataDB> data);
	}

	public interface ICldMetroSubVerListener {
		/**
		 * @param errorCode
		 *            html请求返回错误码
		 * @param version
		 *            获取的新版文件校验值
		 */
		public void onGetFileVersion(int errorCode, long[] version);
	}

	public interface ICldMetroSubUrlListener {
		/**
		 * @param errorCode
		 *            html请求返回错误码
		 * @param fileType
		 *            获取文件的类型
		 * @param metroFile
		 *            返回文件下载url信息
		 */
		public void onGetFileUrl(int errorCode, int fileType,
				CldMetroFile metroFile);
	}

	/**
	 * Callback for downloadSubFile; errorCode 10001 means no network, and metroFile is null on
	 * every failure.
	 */
	public interface ICldMetroCityBaselistener {
		public void onGetResult(int errorCode, CldMetroFile metroFile);
	}

	/**
	 * Creates the root, temp and cache folders that every later read and write expects to exist.
	 */
	private CldBllKMetro() {
		File file = new File(metroPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File filetemp = new File(tempPath);
		if (!filetemp.exists()) {
			filetemp.mkdirs();
		}
		File cachFile = new File(cachPath);
		if (!cachFile.exists()) {
			cachFile.mkdirs();
		}
	}

	public static CldBllKMetro getInstance() {
		if (instance == null) {
			// The check is repeated inside the lock so that two threads which both saw null still
			// build only one instance.
			synchronized (CldBllKMetro.class) {
				if (instance == null) {
					instance = new CldBllKMetro();
				}
			}
		}
		return instance;
	}

	/**
	 * Callers find one city's files in a subfolder of this path named by its city id.
	 */
	public String getMetroCachDir() {
		return cachPath;
	}

	/**
	 * The city list is parsed only after the download reports 0. A download failure passes its own
	 * code to the listener, and a parse failure passes -1.
	 */
	public void init(final ICldResultListener listener) {
		downloadBaseCfg(new ICldResultListener() {

			@Override
			public void onGetResult(int errorCode) {
				if (errorCode == 0) {
					int ret = parseBaseCfg();
					if (ret == 0) {
						CldLog.d(TAG, "downloadBaseCfg success!");
						isInit = true;
						if (listener != null) {
							listener.onGetResult(0);
						}
					} else {
						CldLog.e(TAG, "init metro failed!");
						isInit = false;
						if (listener != null) {
							listener.onGetResult(ret);
						}
					}
				} else {
					CldLog.e(TAG, "init metro failed!");
					isInit = false;
					if (listener != null) {
						listener.onGetResult(errorCode);
					}
				}
			}
		});
	}

	/**
	 * 10005 参数异常
	 *
	 * @param cityId
	 * @param listener
	 */
	public void initMetroMap(final int cityId,
			final CldKMetroAPI.ICldMetroCityMapListener listener) {
		// When init has not run, the map request waits for init but runs whatever its result.
		// After a failed init, isSupportCity works from the city rows already stored, or returns
		// 10005 if there are none.
		if (!isInit) {
			CldLog.d(TAG, "has not init!");
			init(new ICldResultListener() {

				@Override
				public void onGetResult(int errorCode) {
					initMetroPNG(cityId, listener);
				}
			});
		} else {
			CldLog.d(TAG, "has init to getMetro!");
			initMetroPNG(cityId, listener);
		}

	}

	/**
	 * Returns true only when init has succeeded, the city row exists and at least one PNG row is
	 * stored. It does not check files on disk or versions.
	 */
	public boolean hasCach(int cityId) {
		if (!isInit) {
			return false;
		}
		CldMetroCityDataBase cityInfo = getCityInfo(cityId);
		if (cityInfo == null) {
			return false;
		}
		List<CldMetroMapPNGDataDB> data = CldDalKMetro.getInstance().getMetroPng(cityInfo.cityId);
		if (data != null && data.size() > 0) {
			return true;
		}
		return false;
	}

	public List<CldMetroSupportCity> getSupportCities() {
		List<CldMetroCityDataBase> list = getAllCityInfo();
		// Returns null, not an empty list, when no city rows are stored.
		if (list == null || list.size() <= 0) {
			return null;
		}
		List<CldMetroSupportCity> resList = new ArrayList<CldMetroSupportCity>();
		CldMetroSupportCity city = null;
		for (int i = 0;i < list.size();i ++) {
			// Rows with no name or an id of zero or less are left out of the result, while the
			// sortWeight order from getAllCityInfo is kept.
			if (list.get(i) == null || TextUtils.isEmpty(list.get(i).cityName) ||list.get(i).cityId <= 0) {
				continue;
			}
			city = new CldMetroSupportCity();
			city.cityId = list.get(i).cityId;
			city.cityName = list.get(i).cityName;
			resList.add(city);
		}
		return resList;
	}

	/**
	 * Asks for file type 1 with city id -1, then looks for "city.txt" among the returned names and
	 * builds its URL by appending that name to the download base URL.
	 */
	private void downloadBaseCfg(final ICldResultListener listener) {
		downloadSubFile(1, -1,
				new ICldMetroCityBaselistener() {

					@Override
					public void onGetResult(int result, CldMetroFile metroFile) {
						if (result == 0 && metroFile != null
								&& metroFile.getLstOfFileName() != null
								&& metroFile.getLstOfFileName().size() > 0) {
							for (int i = 0; i < metroFile.getLstOfFileName()
									.size(); i++) {
								if (!TextUtils.isEmpty(metroFile
										.getLstOfFileName().get(i))
										&& "city.txt"
												.equals(metroFile
														.getLstOfFileName()
														.get(i))) {
									String dlCityCfgUrl = metroFile.getDlUrl()
											+ metroFile.getLstOfFileName()
													.get(i);
									final String locPath = tempPath
											+ "city.txt";
									File cityCfgFile = new File(locPath);
									if (!cityCfgFile.exists()) {
										try {
											cityCfgFile.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									// 开始下载
									CldFileDownloader mDownload = new CldFileDownloader();
									// The download runs asynchronously. The listener is called
									// later from onSuccess or onFailure, and the loop breaks as
									// soon as the download starts.
									mDownload.downloadFile(dlCityCfgUrl,
											locPath, false,
											new ICldFileDownloadCallBack() {

												@Override
												public void onSuccess(
														long curTotal,
														long totalLength) {
													String cityCfgPath = metroPath
															+ "city.cld";
													// The download is copied to city.cld and the temp
													// file deleted, so parseBaseCfg always reads a fixed
													// path.
													FileManger.copyFile(
															locPath,
															cityCfgPath);
													FileManger
															.delete(locPath);
													CldLog.d(
															TAG,
															"download city.txt success!");
													if (listener != null) {
														listener.onGetResult(0);
													}
												}

												@Override
												public void updateProgress(
														long curTotal,
														long totalLength,
														long speed) {

												}

												@Override
												public void onFailure(
														String error) {
													CldLog.d(
															TAG,
															"download city.txt failed!");
													if (listener != null) {
														listener.onGetResult(-1);
													}

												}

												@Override
												public void onCancel() {

												}

												@Override
												public void onConnecting(
														boolean connected,
														String url) {

												}
											});

									break;
								} else if (i == metroFile.getLstOfFileName().size() - 1) {
									if (listener != null) {
										listener.onGetResult(-1);
									}
								}
							}
						} else {
							// A result of 0 with a null file or no names also lands here and
							// passes on 0, so init goes on to parse any city.cld left by an
							// earlier download.
							if (listener != null) {
								listener.onGetResult(result);
							}
						}

					}
				});
	}

	/**
	 * 获取文件下载相关信息
	 *
	 * @param type
	 * @param cityId
	 * @param listener
	 */
	private void downloadSubFile(int type, int cityId,
			final ICldMetroCityBaselistener listener) {
		// Offline is reported as 10001 without sending a request.
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onGetResult(10001, null);
			}
			return;
		}
		final CldKReturn errRes = new CldKReturn();
		final CldKReturn request = CldSapKMetro.getFileUrl(type, cityId);
		CldResponse.ICldResponse<ProtSubUrl> callback = new CldResponse.ICldResponse<ProtSubUrl>() {
			@Override
			public void onResponse(ProtSubUrl t) {
				// parseObject fills errRes, and errCodeFix then reacts to a 402 by resetting the
				// access key.
				CldSapParser.parseObject(t, ProtSubUrl.class, errRes);
				CldLog.d("ols",
						errRes.errCode + "_getSubFileVer");
				CldLog.d("ols",
						errRes.errMsg + "_getSubFileVer");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				// Success is reported as 0 whenever a body arrives, whatever errRes.errCode holds.
				// Unlike getFileUrl, no CRC values are copied.
				if (t != null) {
					CldMetroFile metroFile = new CldMetroFile();
					metroFile.setDlUrl(t.url);
					List<String> nameList = new ArrayList<String>();
					// Empty names are dropped. When the response has no filename list, no list is
					// set on metroFile.
					if (t.filename != null) {
						for (int i = 0; i < t.filename.size(); i++) {
							String fileName = t.filename.get(i);
							if (!TextUtils.isEmpty(fileName)) {
								nameList.add(fileName);
							}
						}
						metroFile.setLstOfFileName(nameList);
					}
					if (listener != null) {
						listener.onGetResult(0, metroFile);
					}
				} else {
					if (listener != null) {
						listener.onGetResult(errRes.errCode, null);
					}
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, null);
				}
			}
		};
		CldHttpClient.get(request.url, ProtSubUrl.class, callback);

	}

	/**
	 * Each row is id,name,webVer,imgCount,width,height followed by imgCount image names. For "7,
	 * Ab ,3,2,800,600,a.png,b.png", spaces are stripped, so the name is "Ab", the count 2 and the
	 * list [a.png, b.png].
	 */
	private int parseBaseCfg() {
		File cityCfgFile = new File(metroPath + "city.cld");
		if (!cityCfgFile.exists()) {
			return -1;
		}

		try {
			FileInputStream fin = new FileInputStream(cityCfgFile);
			InputStreamReader reader = new InputStreamReader(fin, "UTF-8");
			BufferedReader bReader = new BufferedReader(reader);
			String string = "";
			List<CldMetroCityDataBase> lstOfCity = new ArrayList<>();
			while ((string = bReader.readLine()) != null) {
				String[] data = string.split(",");
				// A row with any empty field, such as "7,,3", is skipped whole. String.split drops
				// trailing empty fields, so a trailing comma alone does not skip a row.
				boolean notSplit = false;
				for (int i = 0; i < data.length; i++) {
					if (TextUtils.isEmpty(data[i])) {
						notSplit = true;
						break;
					}
					data[i] = data[i].replaceAll(" ", "");
					data[i] = data[i].trim();
				}
				if (notSplit) {
					continue;
				}
				// Rows with fewer than six fields are skipped. split never returns null, so only
				// the length test matters.
				if (data == null || data.length < 6) {
					CldLog.e(TAG, "city.txt is invalid!");
					continue;
				}
				CldMetroCityDataBase cityCfg = new CldMetroCityDataBase();
				// A non-numeric field throws, and the catch below returns -1. Cities are saved
				// only after the loop, so a single bad number leaves the stored list unchanged.
				cityCfg.cityId = Integer.parseInt(data[0]);
				cityCfg.cityName = data[1];
				cityCfg.webVer = Integer.parseInt(data[2]);
				cityCfg.imgCount = Integer.parseInt(data[3]);
				cityCfg.width = Integer.parseInt(data[4]);
				cityCfg.height = Integer.parseInt(data[5]);
				// Defaults for a new city; saveAllCityInfo copies the real local version and count
				// over these for cities already stored.
				cityCfg.isUpdated = false;
				cityCfg.locVer = 0;
				// Image names are kept only when the count matches the extra fields exactly. With
				// imgCount 2, there must be 8 fields. Otherwise the city is saved with no image
				// names.
				if (cityCfg.imgCount > 0 && cityCfg.imgCount + 6 == data.length) {
					List<String> imgArrayName = new ArrayList<>();
					String imgJsonName = "";
					for (int j = 0; j < cityCfg.imgCount; j ++) {
						imgArrayName.add(data[j + 6]);
						if (j == cityCfg.imgCount - 1) {
							imgJsonName += data[j + 6];
						} else {
							imgJsonName += data[j + 6] + ",";
						}
					}
					cityCfg.lstOfImgName = imgArrayName;
					cityCfg.imgNameJson = imgJsonName;
				}
				lstOfCity.add(cityCfg);
			}
			saveAllCityInfo(lstOfCity);
			bReader.close();
			reader.close();
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * 根据城市Id判断是否为支持的城市或者是否已经初始化成功
	 *
	 * @param cityId
	 * @return
	 */
	private int isSupportCity(int cityId) {
		List<CldMetroSupportCity> cityList = getSupportCities();
		if (cityList != null && cityList.size() > 0) {
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i) != null
						&& cityId == cityList.get(i).cityId) {
					return 0;
				}
			}
			return 21001;
		}
		return 10005;
	}

	/**
	 * After the support and row checks, the work depends on isNeedUpdate. Type 0 returns the local
	 * images. Type 1 downloads them first. Type 2 returns the local images with the last argument
	 * true, so the caller can then call updateMetroPNG.
	 */
	private void initMetroPNG(final int cityId,
			final CldKMetroAPI.ICldMetroCityMapListener listener) {
		int result = isSupportCity(cityId);
		if (result != 0) {
			// 不支持该城市地铁
			if (listener != null) {
				listener.onGetMetroMapResult(result, null, 0, 0, false);
			}
			return;
		}
		final CldMetroCityDataBase data = getCityInfo(cityId);
		if (data == null) {
			CldLog.d(TAG, "city data exception!");
			if (listener != null) {
				listener.onGetMetroMapResult(10005, null, 0, 0, false);
			}
			return;
		}
		int needUpdateType = isNeedUpdate(data);
		CldLog.d(TAG, "updateType=" + needUpdateType);
		if (needUpdateType == 0) {// 地图库数据完整且是最新的
			List<CldMetroMapPNGDataDB> mapDatas = getLocMetroData(data.cityId);
			if (listener != null) {
				listener.onGetMetroMapResult(0, mapDatas, data.width,
						data.height, false);
			}
		} else if (needUpdateType == 1) {// 地图库无数据或异常
			downloadMetroPNG(cityId, data.webVer,
					new ICldMetroInitMapListener() {

						@Override
						public void onInitResult(int errorCode,
								List<CldMetroMapPNGDataDB> pngList) {
							if (errorCode == 0 && pngList != null
									&& pngList.size() > 0) {
								// The city row's version and count are saved only inside this
								// listener check, so without a listener they are not advanced.
								if (listener != null) {
									// Setting locVer to webVer makes isNeedUpdate return 0 next
									// time, as long as the stored PNG row count still equals
									// locImgCount.
									data.locVer = data.webVer;
									data.locImgCount = pngList.size();
									data.isUpdated = false;
									CldDbUtils.save(data);
									listener.onGetMetroMapResult(0, pngList,
											data.width, data.height, false);
								}
							} else {
								// 下载地铁库数据失败
								if (listener != null) {
									listener.onGetMetroMapResult(errorCode,
											null, 0, 0, false);
								}
							}
						}
					});

		} else if (needUpdateType == 2) {// 地图库需要更新
			List<CldMetroMapPNGDataDB> mapDatas = getLocMetroData(data.cityId);
			if (listener != null) {
				listener.onGetMetroMapResult(0, mapDatas, data.width,
						data.height, true);
			}
		}
	}

	/**
	 * Returns the stored rows. First it rewrites the cache folder from their bytes when the folder
	 * is missing, or when any row lacks a folder, its file is missing or its file CRC differs from
	 * checkNum.
	 */
	private List<CldMetroMapPNGDataDB> getLocMetroData(int cityId) {
		List<CldMetroMapPNGDataDB> mapDatas = CldDalKMetro.getInstance().getMetroPng(cityId);
		if (mapDatas != null && mapDatas.size() > 0) {
			boolean needCach = false;
			if (TextUtils.isEmpty(cachPath)) {
				needCach = true;
			} else {
				File cachFile = new File(cachPath);
				if (!cachFile.exists()) {
					needCach = true;
				}
			}
			if (!needCach) {
				for (int j = 0; j < mapDatas.size(); j++) {
					CldMetroMapPNGDataDB png = mapDatas.get(j);
					if (png == null || TextUtils.isEmpty(png.pngDir)) {
						needCach = true;
						break;
					} else {
						String cldPath = png.pngDir + png.pngName;
						File file = new File(cldPath);
						// The CRC of the file on disk is compared with the checksum saved when the
						// row was created, so a damaged cache file triggers a rewrite.
						if (!file.exists() || png.checkNum != CldAlg.getCrcValue(cldPath)) {
							needCach = true;
							break;
						}
					}
				}
			}
			if (needCach) {
				// savePngCach updates pngName and pngDir only on these in-memory rows; this method
				// does not save them back.
				if (!savePngCach(cityId, mapDatas)) {
					CldLog.e(TAG, "again save cach failed!");
				}
			}
		}
		return mapDatas;
	}

	/**
	 * 更新城市地铁库
	 * 返回城市地图库信息
	 * @param cityId
	 * @param listener
	 */
	public void updateMetroPNG(final int cityId,
							   final CldKMetroAPI.ICldMetroCityMapListener listener) {
		final CldMetroCityDataBase data = getCityInfo(cityId);
		if (data == null) {
			CldLog.d(TAG, "city data exception!");
			if (listener != null) {
				listener.onGetMetroMapResult(-1, null, 0, 0, false);
			}
		} else {
			int needUpdateType = isNeedUpdate(data);
			if (needUpdateType == 2) {// 地图库需要更新
				downloadMetroPNG(cityId, data.webVer,
						new ICldMetroInitMapListener() {

							@Override
							public void onInitResult(int errorCode,
													 List<CldMetroMapPNGDataDB> pngList) {
								if (errorCode == 0 && pngList != null
										&& pngList.size() > 0) {
									if (listener != null) {
										data.locVer = data.webVer;
										data.locImgCount = pngList.size();
										data.isUpdated = false;
										CldDbUtils.save(data);
										listener.onGetMetroMapResult(0, pngList,
												data.width, data.height, false);
									}
								} else {
									// 下载地铁库数据失败
									listener.onGetMetroMapResult(-1, null, 0, 0, false);
								}
							}
						});

			} else {
				listener.onGetMetroMapResult(-1, null, 0, 0, false);
			}
		}
	}

	/**
	 * Matches the "id" column against cityId and returns the first row. It returns null on no
	 * match or on a database error.
	 */
	private CldMetroCityDataBase getCityInfo(int cityId) {
		try {
			List<CldMetroCityDataBase> cityData = CldDbUtils
					.getDbInstance()
					.findAll(
							Selector.from(CldMetroCityDataBase.class).where(
									"id", "=", cityId));
			if (cityData != null && cityData.size() > 0) {
				return cityData.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *
	 * @param cityInfo
	 * @return 1下载 ,2更新, 0无须更新
	 */
	private int isNeedUpdate(CldMetroCityDataBase cityInfo) {
		if (cityInfo == null || cityInfo.locVer == 0) {
			CldLog.d(TAG, "has\u2018t locData to download!");
			return 1;
		} else {
			List<CldMetroMapPNGDataDB> mapDatas = CldDalKMetro.getInstance().getMetroPng(cityInfo.cityId);
			if (mapDatas != null && mapDatas.size() > 0) {
				if (mapDatas.size() == cityInfo.locImgCount) {
					if (cityInfo.locVer < cityInfo.webVer) {
						CldLog.d(TAG, "has new ver to update!");
						return 2;
					}
					CldLog.d(TAG, "has locdata to support!");
					return 0;
				} else {
					CldLog.d(TAG, "has locData abnomal to download!");
					return 1;
				}

			}
			CldLog.d(TAG, "has locData abnomal to download!");
			return 1;
		}
	}

	/**
	 * Works like downloadSubFile, but also copies the crc32 list into checkNum and passes
	 * errRes.errCode to the listener instead of a fixed 0.
	 */
	public void getFileUrl(final int type, int cityId,
			final ICldMetroSubUrlListener listener) {
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onGetFileUrl(10001, type, null);
			}
			return;
		}
		final CldKReturn errRes = new CldKReturn();
		final CldKReturn request = CldSapKMetro.getFileUrl(type, cityId);
		String url = request.url;
		CldResponse.ICldResponse<ProtSubUrl> callback = new CldResponse.ICldResponse<ProtSubUrl>() {
			@Override
			public void onResponse(ProtSubUrl t) {
				CldSapParser.parseObject(t, ProtSubUrl.class, errRes);
				CldLog.d("ols",
						errRes.errCode + "_getSubFileVer");
				CldLog.d("ols",
						errRes.errMsg + "_getSubFileVer");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (t != null) {
					CldMetroFile metroFile = new CldMetroFile();
					metroFile.setDlUrl(t.url);
					metroFile.setCheckNum(t.crc32);
					List<String> nameList = new ArrayList<String>();
					if (t.filename != null) {
						for (int i = 0; i < t.filename.size(); i++) {
							String fileName = t.filename.get(i);
							if (!TextUtils.isEmpty(fileName)) {
								nameList.add(fileName);
							}
						}
						metroFile.setLstOfFileName(nameList);
					}
					if (listener != null) {
						listener.onGetFileUrl(errRes.errCode, type, metroFile);
					}
				} else {
					if (listener != null) {
						listener.onGetFileUrl(errRes.errCode, type, null);
					}
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetFileUrl(errRes.errCode, type, null);
				}
			}
		};
		CldHttpClient.get(url, ProtSubUrl.class, callback);

	}

	/**
	 * Asks for type 5 files for the city. The URL and CRC lists must be non-empty and the same
	 * length, because index i of each describes the same image. Otherwise the result is 10004.
	 */
	private void downloadMetroPNG(final int cityId, final int version, final ICldMetroInitMapListener listener) {
		getFileUrl(5, cityId,
				new ICldMetroSubUrlListener() {

					@Override
					public void onGetFileUrl(int errorCode, int fileType,
											 final CldMetroFile metroFile) {
						if (errorCode == 0) {
							final List<String> lstUrl = metroFile.getLstUrl();
							final long[] lstCheck = metroFile.getCheckNum();
							if (lstUrl == null || lstUrl.size() <= 0 || lstCheck == null
									|| lstCheck.length <= 0
									|| lstCheck.length != lstUrl.size()) {
								if (listener != null) {
									listener.onInitResult(10004, null);
								}
								return;
							}
							try {
								// Each city downloads into its own temp subfolder, which is
								// deleted after success and after any failure.
								final String dlCityDir = tempPath + cityId + "/";
								File cityDir = new File(dlCityDir);
								if (!cityDir.exists()) {
									cityDir.mkdirs();
								}
								// Downloads run one after another on a new thread, so the listener
								// is called from that thread, not the caller's.
								new Thread(new Runnable() {

									@Override
									public void run() {
										List<String> png_local_paths = new ArrayList<String>();
										List<String> png_name_temp = metroFile
												.getLstOfFileName();
										CldFileDownloader fd = new CldFileDownloader();
										for (int i = 0; i < lstUrl.size(); i++) {
											String pngName = metroFile
													.getLstOfFileName()
													.get(i);
											String dlMapUrl = lstUrl.get(i);
											final String pngLocPath = dlCityDir
													+ pngName;
											// A missing name or URL is rejected. So is a name
											// whose canonical path leaves dlCityDir, such as one
											// containing "..".
											if (TextUtils.isEmpty(pngName)
													|| TextUtils
															.isEmpty(dlMapUrl)
													|| !isInsideDir(dlCityDir,
															pngLocPath)) {
												// On a rejected name, failed download or CRC
												// mismatch, the listener gets 10004 with the PNG rows
												// already stored for this city, which may be empty.
												if (listener != null) {
													listener.onInitResult(10004,
															CldDalKMetro
																	.getInstance()
															.getMetroPng(cityId));
												}
												return;
											}
											// 开始下载
											boolean dlOk = fd.downloadFileSync(
													dlMapUrl, pngLocPath,
													false,
													null);
											if (dlOk) {
												CldLog.d(
														TAG,
														pngName
																+ " is finished!");
												// The server CRC at the same index is the expected
												// value for this image.
												long webCrc = lstCheck[i];
												byte[] locData = CldPubFuction
														.fileToByte(pngLocPath);
												if (locData == null) {
													CldLog.e(TAG,
															"data covert failed!");
													// The whole temp folder is deleted so a partial set
													// is never saved.
													FileManger
															.delete(dlCityDir);
													if (listener != null) {
														listener.onInitResult(
																10004,
																CldDalKMetro
																		.getInstance()
																.getMetroPng(cityId));
													}
													return;
												}
												long locCrc = CldAlg
														.getCrcValue(locData);
												CldLog.v("ols_metro",
														"loc" + locCrc
																+ ",web"
																+ webCrc);
												if (webCrc != locCrc) {
													CldLog.e(TAG,
															pngName
																	+ ".png invaild!");
													FileManger
															.delete(dlCityDir);
													if (listener != null) {
														listener.onInitResult(
																10004,
																CldDalKMetro
																		.getInstance()
																.getMetroPng(cityId));
													}
													CldLog.d(TAG,
															pngName + " failed!");
													return;
												}
												png_local_paths.add(pngLocPath);
											} else {
												FileManger.delete(dlCityDir);
												if (listener != null) {
													listener.onInitResult(
															10004,
															CldDalKMetro
																	.getInstance()
															.getMetroPng(cityId));
												}
												CldLog.d(TAG,
														pngName + " failed!");
												return;
											}
										}
										// saveMetroPng reads the files again and checks each CRC a
										// second time before replacing the stored rows.
										List<CldMetroMapPNGDataDB> data = saveMetroPng(
												cityId, version,
												png_local_paths,
												png_name_temp, lstCheck);
										CldLog.d(TAG,
												"delete city=" + cityId
														+ " temp data!");
										FileManger.delete(dlCityDir);
										if (listener != null) {
											listener.onInitResult(0, data);
										}
									}
								}).start();
							} catch (Exception e) {
								e.printStackTrace();
								if (listener != null) {
									listener.onInitResult(10004, null);
								}
							}

						} else {
							if (listener != null) {
								listener.onInitResult(errorCode, null);
							}
						}
					}
				});
	}

	/**
	 * Builds one row per file, with id set to the city id followed by the index, so city 12, image
	 * 3 gives "123". It returns an empty list when the inputs are null or differ in length, and
	 * null if any file cannot be read or fails its CRC.
	 */
	private List<CldMetroMapPNGDataDB> saveMetroPng(int cityId, int version,
			List<String> local_paths, List<String> pngName, long[] lstCheck) {
		List<CldMetroMapPNGDataDB> result = new ArrayList<CldMetroMapPNGDataDB>();
		if (local_paths == null || pngName == null || lstCheck == null) {
			return result;
		}
		if ((local_paths.size() != pngName.size())
				|| (local_paths.size() != lstCheck.length)) {
			CldLog.d(TAG, "dir size != name size");
			return result;
		}
		for (int i = 0; i < local_paths.size(); i++) {
			String path = local_paths.get(i);
			long png_ver = lstCheck[i];
			CldMetroMapPNGDataDB tmp = new CldMetroMapPNGDataDB();
			tmp.id = cityId + "" + i;
			tmp.cityId = cityId;
			tmp.name = pngName.get(i);
			byte[] temp = CldPubFuction.fileToByte(path);
			if (temp == null) {
				CldLog.e(TAG, "file to byte == null!");
				return null;
			}
			if (CldAlg.getCrcValue(temp) != png_ver) {
				CldLog.e(TAG, "save byte check failed!!");
				return null;
			}
			tmp.pngData = temp;
			tmp.checkNum = png_ver;
			result.add(tmp);
		}
		// The cache is written first because savePngCach sets pngName and pngDir on these rows, so
		// the saved rows record where their files are.
		savePngCach(cityId, result);
		// Old rows for the city are removed before the new set is saved, so rows from an earlier
		// version do not stay.
		deleteMetroPng(cityId);
		CldDalKMetro.getInstance().saveMetroPng(result);
		CldMetroCityDataBase cityInfo = getCityInfo(cityId);
		if (cityInfo != null) {
			// Keeps locImgCount equal to the saved row count, which isNeedUpdate compares against.
			cityInfo.locImgCount = result.size();
			CldDbUtils.save(cityInfo);
		}
		return result;
	}

	/**
	 * Clears the city's cache folder, then writes each row's bytes as its name minus ".png" plus
	 * ".cld", so "line1.png" becomes "line1.cld". It stops at the first row with no bytes, no name
	 * or a path outside the folder, and returns true only if every row was written.
	 */
	private boolean savePngCach(int cityId, List<CldMetroMapPNGDataDB> mapDatas) {
		String cityCach = cachPath + cityId + "/";
		File cityCachFile = new File(cityCach);
		if (!cityCachFile.exists()) {
			cityCachFile.mkdirs();
		} else {
			FileManger.deleteSubFile(cityCachFile);
		}
		boolean isAllOk = false;
		try {
			int i = 0;
			for (; i < mapDatas.size(); i++) {
				byte[] data = mapDatas.get(i).pngData;
				String pngName = mapDatas.get(i).name;
				if (data != null && !TextUtils.isEmpty(pngName)) {
					if (pngName.contains(".png") && pngName.length() > 4) {
						pngName = pngName.substring(0, pngName.length() - 4);
					}
					File locFile = new File(cityCach + pngName + ".cld");
					if (!isInsideDir(cityCach, locFile.getPath())) {
						break;
					}
					if (!cityCachFile.exists()) {
						cityCachFile.createNewFile();
					}
					FileOutputStream fout = new FileOutputStream(locFile);
					fout.write(data);
					fout.close();
					mapDatas.get(i).pngName = pngName + ".cld";
					mapDatas.get(i).pngDir = cityCach;
				} else {
					break;
				}
			}
			// 全部写入才算成功
			isAllOk = i == mapDatas.size();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!isAllOk) {
			CldLog.e(TAG, "write file failed!");
		}
		return isAllOk;
	}


	/**
	 * Canonical paths resolve ".." and links before comparing. The added separator keeps "/x/ab"
	 * from counting as inside "/x/a". Any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Removes every PNG row for the city. A database error is logged, and the rows stay.
	 */
	public void deleteMetroPng(int cityId) {
		try {
			CldDbUtils
					.getDbInstance()
					.delete(CldMetroMapPNGDataDB.class,
							WhereBuilder.b("cityId", "=", cityId));
			CldLog.d(TAG, "delete city " + cityId + " old data!");
		} catch (DbException e) {
			e.printStackTrace();
			CldLog.e(TAG, "delete city " + cityId + " failed!");
		}
	}

	/**
	 * Rows come sorted by sortWeight, and lstOfImgName is rebuilt by splitting imgNameJson on
	 * commas. The findAll result is returned as is, even when null or empty.
	 */
	private List<CldMetroCityDataBase> getAllCityInfo() {
		List<CldMetroCityDataBase> result = new ArrayList<CldMetroCityDataBase>();
		try {
			result = CldDbUtils
					.getDbInstance()
					.findAll(Selector.from(CldMetroCityDataBase.class)
							.orderBy("sortWeight"));
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					if (result.get(i) == null || TextUtils.isEmpty(result.get(i).imgNameJson)) {
						continue;
					}
					String[] names = result.get(i).imgNameJson.split(",");
					if (names == null || names.length <= 0) {
						continue;
					}
					List<String> list = new ArrayList<String>();
					for (int j = 0;j < names.length;j ++) {
						list.add(names[j]);
					}
					result.get(i).lstOfImgName = list;
				}
				return result;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * For a city already stored, its local version and image count carry over, and isUpdated is
	 * set when locVer is below the new webVer. For example, 3 < 4 gives true. Cities not stored
	 * before are collected as added.
	 */
	private void saveAllCityInfo(List<CldMetroCityDataBase> lstOfCity) {
		if (lstOfCity == null || lstOfCity.size() <= 0) {
			return;
		}
		List<CldMetroCityDataBase> locCityList = getAllCityInfo();
		List<CldMetroSupportCity> lstOfAddCity = new ArrayList<CldMetroSupportCity>();
		if (locCityList != null && locCityList.size() > 0) {
			for (int i = 0; i < lstOfCity.size(); i++) {
				CldMetroCityDataBase cityInfo = lstOfCity.get(i);
				if (cityInfo == null) {
					continue;
				}
				boolean isAdd = true;
				for (int j = 0; j < locCityList.size(); j++) {
					CldMetroCityDataBase locInfo = locCityList.get(j);
					if (locInfo == null) {
						continue;
					}
					if (cityInfo.cityId == locInfo.cityId) {
						cityInfo.locVer = locInfo.locVer;
						cityInfo.locImgCount = locInfo.locImgCount;
							if (locInfo.locVer < cityInfo.webVer) {
								cityInfo.isUpdated = true;
								CldLog.v("ols_metro",cityInfo.cityId + ":"
										+ cityInfo.cityName + ":"
										+ "need Update ver!");
							} else {
								cityInfo.isUpdated = false;
							}
						isAdd = false;
						break;
					}
				}
				if (isAdd) {
					CldMetroSupportCity city = new CldMetroSupportCity();
					city.cityId = cityInfo.cityId;
					city.cityName = cityInfo.cityName;
					lstOfAddCity.add(city);
				}
			}
			// The table is then emptied and refilled, so cities missing from the new list are
			// dropped. On a first run with an empty table, the added-city list is not set.
			CldDalKMetro.getInstance().setLstOfAddCity(lstOfAddCity);
			CldDbUtils.deleteAll(CldMetroCityDataBase.class);
			CldDbUtils.saveAll(lstOfCity);
		} else {
			CldDbUtils.saveAll(lstOfCity);
		}
	}

	/**
	 * Loops until a key exists. A stored key is applied and ends the loop. With no network, the
	 * loop sleeps 3 seconds and tries again. Otherwise it requests a key with a blocking call and
	 * stores it if valid, and the next pass applies it.
	 */
	public void initKey(final CldOlsEnv.ICldOlsModuleInitListener listener) {
		if (isRequestKey) {
			return;
		}
		isRequestKey = true;
		CldOlsThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				int waitSencod = 5;
				String strKey = CldDalKMetro.getInstance()
						.getCldKMetroKey();
				while (true) {
					if (!TextUtils.isEmpty(strKey)) {
						CldSapKMetro.setKeyCode(strKey);
						break;
					} else if (!CldPhoneNet.isNetConnected()) {
						try {
							Thread.sleep(3000);
							continue;
						} catch (Exception e) {
							continue;
						}
					}
					CldKReturn ckr = CldSapKMetro.initKeyCode();
					ProtKeyCode code = CldSapParser.parseJson(
							CldHttpClient.get(ckr.url),
							ProtKeyCode.class, ckr);
					CldLog.d("ols",
							ckr.errCode + "_initKsubwayKey");
					CldLog.d("ols",
							ckr.errMsg + "_initKsubwayKey");
					CldOlsErrManager.handleErr(ckr, null);
					if (code != null && ckr.errCode == 0
							&& !TextUtils.isEmpty(code.code)) {
						strKey = code.code;
						CldDalKMetro.getInstance().setCldKMetroKey(
								strKey);
					} else {
						// After a failed request, the wait grows from 5 seconds by 5 each pass: 5,
						// 10, 15, 20, 25, then 30 from then on.
						for (int i = 0; i < waitSencod; i++) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}
					}
					if (waitSencod < 30) {
						waitSencod += 5;
					} else {
						waitSencod = 30;
					}
				}
				// The flag is cleared only after a key is set, so until then later initKey calls
				// return at once.
				isRequestKey = false;
				if (listener != null) {
					listener.onInitReslut();
				}
			}
		});

	}

	/**
	 * A 402 error clears the stored key and starts a fresh key request with no listener. If a key
	 * loop is already running, initKey returns at once.
	 */
	private void errCodeFix(CldKReturn ckr) {
		if (ckr.errCode == 402) {
			CldDalKMetro.getInstance().setCldKMetroKey("");
			initKey(null);
		}
	}
}
