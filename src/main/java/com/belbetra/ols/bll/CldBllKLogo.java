/*
 * Keeps a launch logo image and a set of tips images cached on local storage and fetches a list of
 * time-limited activities from the server. getLogoUrl checks the cache directory, the installed
 * app version, the recorded file paths and their expiry, and reports the usable local paths to a
 * listener. It then calls checkUpdate with a mode: 0 forces everything, 1 the logo, 2 the tips,
 * and 4 forces nothing. After 5 seconds, checkUpdate asks the server for current versions,
 * downloads files to a temporary directory, copies them into the save directory, and records them
 * in CldLogoVerDB rows and settings keys. getActivityLst replaces the stored activity table and
 * applies the first valid activity to the config, using local rows when offline or when the
 * request fails.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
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
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKLogoAPI;
import com.belbetra.ols.api.CldKServiceAPI;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.dal.CldDalKConfig;
import com.belbetra.ols.sap.CldSapKLogo;
import com.belbetra.ols.sap.CldSapUtil;
import com.belbetra.ols.sap.parse.CldKPubParse;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CldBllKLogo{
	/**
	 * Settings keys: the *_VER keys hold the server version numbers of the cached logo and tips,
	 * and the *_UTC keys hold their expiry in seconds. Only successful downloads write them, and
	 * uninit removes all four.
	 */
	private final String LOGO_VER = "ols_logo_ver";
	private final String LOGO_UTC = "ols_logo_utc";
	private final String TIPS_VER = "ols_tips_ver";
	private final String TIPS_UTC = "ols_tips_utc";
	private static CldBllKLogo cldBllKLogo;
	
	/**
	 * Creates the single instance on the first call; the listener and tipsCount fields below are
	 * shared by every caller through it.
	 */
	public static CldBllKLogo getInstance(){
		if(cldBllKLogo == null){
			cldBllKLogo = new CldBllKLogo();
		}
		return cldBllKLogo;
	}
	
	private CldBllKLogo(){
		
	}
	
	public void init(){
		
	}
	
	/**
	 * 反初始化，清除所有保存过的缓存文件
	 */
	public void uninit(){
		// Deletes the cache directory along with every version, expiry and CldLogoVerDB record, so
		// the next getLogoUrl finds no directory and schedules a full update.
		String path = getSaveDir();
		File file = new File(path);
		CldSapUtil.FileManger.delete(file);
		CldSetting.remove(LOGO_VER);
		CldSetting.remove(LOGO_UTC);
		CldSetting.remove(TIPS_VER);
		CldSetting.remove(TIPS_UTC);
		CldDbUtils.deleteAll(CldLogoVerDB.class);
	}
	
	/**
	 * 获取保存路径
	 */
	public String getSaveDir(){
		// Returns "" when the "ols_appPath" setting is unset, and callers treat "" as "nothing can
		// be cached" and stop.
		String path = CldSetting.getString("ols_appPath", "");
		if(!TextUtils.isEmpty(path)){
			return path + "/Cldlogo/";
		}
		return "";
	}
	
	/**
	 * 获取下载临时路径
	 */
	public String getDownTemp(){
		// Downloads land here first and are copied into getSaveDir only in the success callback,
		// so a partly downloaded file is never placed where cached files live.
		String path = CldSetting.getString("ols_appPath", "");
		if(!TextUtils.isEmpty(path)){
			return path + "/download/";
		}
		return "";
	}
	
	/**
	 * Last non-null listener given to getLogoUrl; tips-download callbacks notify this field later,
	 * even if a later call passed null.
	 */
	private CldKLogoAPI.ICldLogoPathListener listener;
	
	/**
	 * 获取路径
	 * @param screen_x
	 * @param screen_y
	 * @param listener
	 */
	public void getLogoUrl(final int screen_x,final int screen_y,CldKLogoAPI.ICldLogoPathListener listener){
		// Only a non-null argument replaces the stored listener, but the immediate onGetResult
		// calls below use the argument, so a null argument gets no immediate result.
		if(listener != null){
			this.listener = listener;
		}
		// Paths of existing tips files for the listener; it stays empty on every early return
		// before the tips scan.
		List<String> lstOfTipsPath = new ArrayList<String>();
		String dirPath = getSaveDir();//获取保存路径
		if(TextUtils.isEmpty(dirPath)){//若为空，直接返回空值
			if(listener != null){
				listener.onGetResult("", lstOfTipsPath);
			}
			CldLog.d("ols_logo", "cldlogo path is empty!");
			return;
		}
		File file = new File(dirPath);
		// A missing directory means nothing is cached: it is created, empty paths are reported,
		// and a full update (mode 0) is scheduled.
		if(!file.exists()){//若文件夹不存在，创建文件夹
			file.mkdirs();
			if(listener != null){
				listener.onGetResult("", lstOfTipsPath);
			}
			CldLog.d("ols_logo", "cldlogo path is empty!");
			CldLog.d("ols_logo", "do update all!");
			checkUpdate(screen_x, screen_y, 0);
			return;
		}
		int verCode = CldSetting.getInt("ols_vercode", 1);
		CldLog.d("ols_ver", "get loc vercode:"+verCode);
		CldLog.d("ols_ver", "get app vercode:"+CldPackage.getAppVersionCode());
		CldLog.d("ols_ver", "logo:"+System.currentTimeMillis());
		// The version code stored under "ols_vercode" (default 1) is compared with the installed
		// one; on a mismatch or a reported app update, all cached data is wiped so images from
		// another install are not shown.
		if(verCode != CldPackage.getAppVersionCode() || CldOlsEnv.getInstance().isAppUpdate()){
			CldLog.d("ols_ver", "warning!ver update! clear loc file!");
			if(listener != null){
				listener.onGetResult("", lstOfTipsPath);
			}
			uninit();
			CldLog.d("ols_ver", "do update all!");
			checkUpdate(screen_x, screen_y, 0);
			return;
		}
		try {
			// Row id 1 is the logo; tips rows use ids 2 and up (see checkUpdate). When there is no
			// logo row, the else branch at the bottom schedules a logo-only update (mode 1).
			List<CldLogoVerDB> lstOfLogo = CldDbUtils.getDbInstance().findAll(Selector.from(CldLogoVerDB.class).where("id", "=", 1));//获取有效的数据库结果
			if(lstOfLogo != null && lstOfLogo.size() > 0){
				String locLogoPath = "";
				// Example: logo file present and one tips file missing gives {0, 1}, which leads
				// to the tips-only branch below.
				int [] doUpdate = {0 , 0}; //0为logo，1为tips，值为1表示需要更新
				//logo检测
				locLogoPath = lstOfLogo.get(0).getPath();
				File logoTm = new File(locLogoPath);
				if(!logoTm.exists()){
					doUpdate[0] = 1;
				}
				//tips检测
				List<CldLogoVerDB> lstOfTips = CldDbUtils.getDbInstance().findAll(Selector.from(CldLogoVerDB.class).where("id", "!=", 1));//获取有效的数据库结果
				if(lstOfTips != null && lstOfTips.size() > 0){
					for(int i = 0 ; i < lstOfTips.size() ; i++){
						// A null row or empty path marks the tips for update and stops the scan
						// with the paths gathered so far; a missing file also clears the gathered
						// paths.
						if((lstOfTips.get(i) == null) || 
								(TextUtils.isEmpty(lstOfTips.get(i).getPath()))){
							doUpdate[1] = 1;
							break;
						}
						File tips = new File(lstOfTips.get(i).getPath());
						if(!tips.exists()){
							lstOfTipsPath.clear();
							doUpdate[1] = 1;
							break;
						}
					    lstOfTipsPath.add(lstOfTips.get(i).getPath());
					}
					// Both present: an expired logo is reported as "" and expired tips as null.
					// Mode 4 then forces nothing, so only newer server versions trigger downloads.
					if(doUpdate[0] + doUpdate[1] == 0){
						CldLog.d("ols_logo", "get loc data return!");
						if(listener != null){
							boolean logoOut = isLogoOutTime();
							boolean tipsOut = isTipsOutTime();
							if(!logoOut && !tipsOut){
								listener.onGetResult(locLogoPath, lstOfTipsPath);
							}else if(logoOut && !tipsOut){
								listener.onGetResult("", lstOfTipsPath);
							}else if(!logoOut && tipsOut){
								listener.onGetResult(locLogoPath, null);
							}else if(logoOut && tipsOut){
								listener.onGetResult("", null);
							}
						}
						CldLog.d("ols_logo", "no do update!");
						checkUpdate(screen_x, screen_y, 4);
						return;
					}else{
						// At least one is missing. If only the tips are missing, the logo is
						// reported unless expired and tips are forced (mode 2). Otherwise the logo
						// is missing, the tips may be too, and only the logo is forced (mode 1).
						if(doUpdate[0] == 0){
							if(listener != null){
								if(isLogoOutTime()){
									listener.onGetResult("", lstOfTipsPath);
								}else{
									listener.onGetResult(locLogoPath, lstOfTipsPath);
								}
							}
							CldLog.d("ols_logo", "no tips file do update tips!");
							checkUpdate(screen_x, screen_y, 2);
						}else{
							if(listener != null){
								if(isTipsOutTime()){
									listener.onGetResult("", null);
								}else{
									listener.onGetResult("", lstOfTipsPath);
								}
							}
							CldLog.d("ols_logo", "no logo file do update logo!");
							checkUpdate(screen_x, screen_y, 1);
						}
						return;
					}
				}else{
					// No tips rows exist: with the logo file present, it is reported unless
					// expired and tips are forced; with it missing, everything is forced.
					if(doUpdate[0] == 0){
						if(listener != null){
							if(isLogoOutTime()){
								listener.onGetResult("", lstOfTipsPath);
							}else{
								listener.onGetResult(locLogoPath, lstOfTipsPath);
							}
						}
						CldLog.d("ols_logo", "do update tips!");
						checkUpdate(screen_x, screen_y, 2);
					}else{
						if(listener != null){
							listener.onGetResult("", lstOfTipsPath);
						}
						CldLog.d("ols_logo", "do update all!");
						checkUpdate(screen_x, screen_y, 0);
					}
					return;
				}
			}else{
				if(listener != null){
					listener.onGetResult("", lstOfTipsPath);
				}
				CldLog.d("ols_logo", "do update logo!");
				checkUpdate(screen_x, screen_y, 1);
			}
		} catch (DbException e) {
			// On a database error the listener gets no result and no update is scheduled.
			e.printStackTrace();
		}
	}
	
	/**
	 * 本地logo图片是否过期
	 * @return（true:已过期，false:未过期）
	 */
	private boolean isLogoOutTime(){
		// The stored timeout is compared in seconds with the current time divided by 1000. A value
		// of 0 (never stored) counts as not expired. Example: stored 1000 and now 1500 means
		// expired; stored 2000 and now 1500 does not.
		long utc = CldSetting.getLong(LOGO_UTC);
		long real = System.currentTimeMillis() / 1000;
		if(utc == 0){
			return false;
		}
		if(utc < real){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 本地tips图片是否过期
	 * @return（true:已过期，false:未过期）
	 */
	private boolean isTipsOutTime(){
		// Same rule as isLogoOutTime, applied to TIPS_UTC.
		long utc = CldSetting.getLong(TIPS_UTC);
		long real = System.currentTimeMillis() / 1000;
		if(utc == 0){
			return false;
		}
		if(utc < real){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 保存logo的数据库
	 * @param logoData
	 * @param db
	 */
	private void saveLogoDB(CldKPubParse.ProtLogo logoData, 
			CldLogoVerDB db){
		// A response without logo_url, or a null row, records nothing; otherwise the version and
		// timeout settings are written before the row is saved.
		if(logoData == null || logoData.data == null
				|| TextUtils.isEmpty(logoData.data.logo_url)
				|| db == null){
			return;
		}
		//存setting文件
		CldSetting.put(LOGO_VER, logoData.data.logo_prover);
		CldSetting.put(LOGO_UTC, logoData.data.logo_timeout);
		//保存db
		CldDbUtils.save(db);
	}
	
	/**
	 * Keeps the logo row by reading id 1, deleting every row and saving it back with the new tips
	 * rows, so tips rows from earlier downloads are dropped. The logo row is appended to the
	 * caller's list.
	 */
	private void saveTipsDB(CldKPubParse.ProtLogo logoData,
			List<CldLogoVerDB> lstOfDb){
		if(logoData == null || logoData.data == null 
				|| logoData.data.tips_url == null
				|| logoData.data.tips_url.size() <= 0
				|| lstOfDb == null){
			return;
		}
		CldSetting.put(TIPS_VER, logoData.data.tips_prover);
		CldSetting.put(TIPS_UTC, logoData.data.tips_timeout);
		try {
			List<CldLogoVerDB> lstOfLogo = CldDbUtils.getDbInstance().findAll(Selector.from(CldLogoVerDB.class).where("id", "=", 1));
			CldDbUtils.deleteAll(CldLogoVerDB.class);
			lstOfDb.addAll(lstOfLogo);
			CldDbUtils.saveAll(lstOfDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Counts successful tips downloads in the current batch; it is reset when a batch starts and
	 * when its last download completes.
	 */
	private int tipsCount = 0;
	/**
	 * Synchronized on the instance, the same lock checkUpdate takes to reset the count. Returns
	 * true once per batch: with 3 tips, the calls return false, false, true. A failed download
	 * never counts, so its batch never completes.
	 */
	private synchronized boolean isTipsAllFinished(int tipsSize){
		tipsCount++;
		if(tipsCount == tipsSize){
			CldLog.d("ols_logo", "logoTips down success!");
			tipsCount = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * Mode 0 is true for every type, mode 4 for none, and any other mode only when it equals type.
	 * Example: doUpdate(2, 1) is false, doUpdate(2, 2) is true and doUpdate(0, 1) is true.
	 */
	private boolean doUpdate(int doUpdate, int type){
		if(doUpdate != 0 && doUpdate != 4){//doUpdate 0:全更新，4：不更新，1：logo，2：tips
			if(doUpdate == type){
				CldLog.d("ols_logo", "type do update! type="+type);
				return true;
			}else{
				return false;
			}
		}else if(doUpdate == 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns quietly when no temp directory is configured. The scheduled task also does nothing
	 * without a network connection or a non-empty "prover" setting.
	 */
	private void checkUpdate(final int screen_x, final int screen_y, final int doUpdate){
		CldLog.d("ols_logo", "doUpdate:"+doUpdate);
	    final String downTempDir = getDownTemp();
	    if(TextUtils.isEmpty(downTempDir)){
	    	CldLog.e("ols_logo", "download dir is empty!");
	    	return;
	    }
	    File file = new File(downTempDir);
	    if(!file.exists()){
	    	file.mkdirs();
	    }
	    // Each call creates its own Timer, and the task runs once on that timer's thread after
	    // 5000 ms.
	    Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
			@Override
			public void run() {
				final CldSapReturn errRes = new CldSapReturn();
				
				if(CldPhoneNet.isNetConnected()){//网络可连接
					final String prover = CldSetting.getString("prover");
					final int apptype = CldKServiceAPI.getInstance().getApptype();
					if(TextUtils.isEmpty(prover)){
						CldLog.e("ols_logo", "prover is empty!");
						return;
					}
					final CldSapReturn request = CldSapKLogo.getLogoUrl(apptype, prover, screen_x, screen_y);
					CldHttpClient.get(request.url,
							CldKPubParse.ProtLogo.class, new CldResponse.ICldResponse<CldKPubParse.ProtLogo>() {

								@Override
								public void onGetReqKey(String reqKey) {

								}

								@Override
								public void onResponse(CldKPubParse.ProtLogo response) {
									// Parse errors go into errRes and to handleErr, but processing
									// below depends only on logoData and its data being non-null.
									CldSapParser.parseObject(response, CldKPubParse.ProtLogo.class,errRes);
									final CldKPubParse.ProtLogo logoData = response;
									CldLog.d("ols_logo", errRes.errCode + "_checkLogoVer");
									CldLog.d("ols_logo", errRes.errMsg + "_checkLogoVer");
									CldErrUtil.handleErr(request, errRes);
									if(logoData != null && logoData.data != null){
										long logoVer = CldSetting.getLong(LOGO_VER, 0);
										long tipsVer = CldSetting.getLong(TIPS_VER, 0);
										CldLog.d("ols_logo", "logoVer:"+logoVer+",webLogVer:"+logoData.data.logo_prover);
										CldLog.d("ols_logo", "tipsVer:"+tipsVer+",webTipsVer:"+logoData.data.tips_prover);
										// The logo downloads when the mode forces it or the server
										// version is higher. Example: stored 3 and server 4
										// downloads even in mode 4. The URL is rooturl followed by
										// logo_url.
										if(doUpdate(doUpdate, 1) || (logoVer < logoData.data.logo_prover)){
											CldLog.d("ols_logo", "to download logo!");
											String webDownUrl = "";
											String downDirTemp = downTempDir+"logo.cld";
											webDownUrl = logoData.data.rooturl+logoData.data.logo_url;
											CldLog.d("ols_logo", "webUrl:"+webDownUrl);
											// The row is prepared now but saved only in onSuccess,
											// after the file is in place.
											final CldLogoVerDB saveDB = new CldLogoVerDB();
											saveDB.setId(1);
											saveDB.setName("logo");
											saveDB.setPath(getSaveDir()+"logo.cld");
											if(!TextUtils.isEmpty(webDownUrl)){
												CldFileDownloader downloader = new CldFileDownloader();
												final String webDownUrl2 = webDownUrl;
												downloader.downloadFile(webDownUrl2, downDirTemp,false, new ICldFileDownloadCallBack() {
													
													@Override
													public void onSuccess(long fileSize, long speed) {
														CldLog.d("ols_logo", "logoPNG down success!");
														// Copies the temp file into the save directory,
														// deletes the temp copy, then records the version,
														// timeout and row.
														CldSapUtil.FileManger.copyFile(getDownTemp()+"logo.cld", getSaveDir()+"logo.cld");
														CldSapUtil.FileManger.delete(new File(getDownTemp()+"logo.cld"));
														saveLogoDB(logoData, saveDB);
													}
													
													@Override
													public void onFailure(String msg) {
														// A failure is only logged, so the old logo file,
														// row and version stay and the next version check
														// retries.
														CldLog.e("ols_logo", "logoPNG down failed!");
														CldLog.e("ols_logo", "url"+webDownUrl2);
													}
													
													@Override
													public void onCancel() {
													}
													
													@Override
													public void onConnecting(boolean wifi, String msg) {
													}
													
													@Override
													public void updateProgress(long nowTime, long needTime,
															long totalLenght) {
													}
												});
											}
										}else{
											CldLog.d("ols_logo", "no need up logo");
										}
										// Tips download when forced or when the server version is
										// newer and tips_url is present. An empty tips_url skips
										// the download even when forced.
										if(doUpdate(doUpdate, 2) || ((tipsVer < logoData.data.tips_prover) && (logoData.data.tips_url != null))){
											final int tipsSize = logoData.data.tips_url == null ? 0 : logoData.data.tips_url.size();
											if(tipsSize > 0){
												CldLog.d("ols_logo", "to download tips!");
												final List<CldLogoVerDB> lstOfDB = new ArrayList<CldBllKLogo.CldLogoVerDB>();
												String saveDir = "";
												String downDirTemp = "";
												// Resets the batch counter under the lock
												// isTipsAllFinished uses, so a new batch counts from
												// zero.
												synchronized (CldBllKLogo.this) { tipsCount = 0; }
												CldFileDownloader downloader = new CldFileDownloader();
												for(int i = 0 ; i < logoData.data.tips_url.size() ; i++){
													String webDownUrl = "";
													webDownUrl = logoData.data.rooturl+logoData.data.tips_url.get(i);
													CldLog.d("ols_logo", "webUrl:"+webDownUrl);
													// Tip i downloads to temp "i.cld" and is recorded
													// with id i+2, name "i" and save path "i.cld".
													// Example: two tips give ids 2 and 3 with files
													// 0.cld and 1.cld.
													downDirTemp = downTempDir + i + ".cld";
													saveDir = getSaveDir() + i + ".cld";
													final CldLogoVerDB saveDB = new CldLogoVerDB();
													saveDB.setId(i+2);
													saveDB.setName(i+"");
													saveDB.setPath(saveDir);
													final String webUrl = webDownUrl;
													downloader.downloadFile(webDownUrl, downDirTemp, false, new ICldFileDownloadCallBack() {
														
														@Override
														public void onSuccess(long fileSize, long speed) {
															// Each success adds its row to the list shared by
															// all callbacks of this batch.
															lstOfDB.add(saveDB);
															if(isTipsAllFinished(tipsSize)){
																// Runs once, after the last tip of the batch. The
																// save directory is passed to delete with logo.cld
																// as the second argument. Files are then copied by
																// position in lstOfDB, which holds one row per
																// finished download.
																CldSapUtil.FileManger.delete(new File(getSaveDir()), getSaveDir()+"logo.cld");
																for(int i = 0 ; i < lstOfDB.size() ; i++){
																	if((lstOfDB.get(i) != null) &&
																			(!TextUtils.isEmpty(lstOfDB.get(i).getName()))){
																		CldSapUtil.FileManger.copyFile(getDownTemp()+i+".cld", getSaveDir()+i+".cld");
																		CldSapUtil.FileManger.delete(new File(getDownTemp()+i+".cld"));
																	}
																}
																// After recording versions and rows, the listener
																// stored in the field is told that the tips are
																// ready.
																saveTipsDB(logoData, lstOfDB);
																//更新完成之后通知一次，刷新
																if(listener != null){
																	listener.onDownLoadTipesSuccess();
																}
															}
														}
														
														@Override
														public void onFailure(String msg) {
															// A failure is only logged; the count then never
															// reaches tipsSize, so nothing from this batch is
															// copied or recorded.
															CldLog.e("ols_logo", "logoTips down failed!");
															CldLog.e("ols_logo", "url"+webUrl);
														}
														
														@Override
														public void onCancel() {
														}
														
														@Override
														public void onConnecting(boolean wifi, String msg) {
														}
														
														@Override
														public void updateProgress(long nowTime, long needTime,
																long totalLength) {
														}
													});
												}
											}
										}else{
											CldLog.d("ols_logo", "no need up tips");
										}
									}
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									// A request error goes to CldErrUtil only; the listener gets
									// no further call.
									CldErrUtil.handlerException(error, errRes);
								}

							});
				}
			}
		}, 5000);
	}
	
	/**
	 * 获取活动列表
	 */
	public void getActivityLst(){
		// Online, the response is parsed and stored, replacing the table. A null response, a
		// request error or no network falls back to the rows already stored.
		final CldSapReturn errRes = new CldSapReturn();
		if(CldPhoneNet.isNetConnected()){//网络可连接
			long curUTC = CldKAccountAPI.getInstance().getSvrTime();
			final CldSapReturn request = CldSapKLogo.getActivityList(curUTC, 
					CldOlsEnv.getInstance().getApptype(), 
					CldOlsEnv.getInstance().getProver());
			CldHttpClient.get(request.url, CldKPubParse.ProtActivityList.class,
					new CldResponse.ICldResponse<CldKPubParse.ProtActivityList>() {

						@Override
						public void onGetReqKey(String reqKey) {

						}

						@Override
						public void onResponse(CldKPubParse.ProtActivityList response) {
							if(response != null){
								List<CldWebActivity> lstOfActivities = new ArrayList<CldWebActivity>();
								response.protParse(lstOfActivities);
								if(lstOfActivities != null){
									saveActivityLst(lstOfActivities);
								}
							}else{
								loadLocActivity();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							CldErrUtil.handlerException(error, errRes);
							loadLocActivity(); 
						}
					}); 
		}else{
			loadLocActivity();
		}
	}
	
	/**
	 * Applies the first activity of getValidActLst to the config; with no valid activity the
	 * config is left unchanged.
	 */
	private void loadLocActivity(){
		List<CldWebActivity> lstOfActivity = getValidActLst();
		if(lstOfActivity != null && lstOfActivity.size() > 0 
				&& lstOfActivity.get(0) != null){
			CldKPubParse.CldActConfig actConfig = new CldKPubParse.CldActConfig(lstOfActivity.get(0));
			CldDalKConfig.getInstance().setActConfig(actConfig);
		}else{
			CldLog.e("ols_act", "act lst is null!");
		}
	}
	
	/**
	 * 获取有效活动列表
	 */
	public List<CldWebActivity> getValidActLst(){
		// Valid means starttime < server time < endtime and prover equal to the current one,
		// ordered by starttime. Example: start 100 and end 200 is valid at 150 but not at 200. On
		// a DbException the initial empty list is returned.
		List<CldWebActivity> lstOfActivities = new ArrayList<CldBllKLogo.CldWebActivity>();
		final long utc = CldKAccountAPI.getInstance().getSvrTime();
		try {
			lstOfActivities = CldDbUtils.getDbInstance().findAll(Selector.from(CldWebActivity.class).where(
					WhereBuilder.b("starttime", "<", utc).and("endtime", ">", utc).and("prover", "=", CldOlsEnv.getInstance().getProver()))
					.orderBy("starttime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lstOfActivities;
	}
	
	/**
	 * 保存活动列表
	 * @param lstOfActivity
	 */
	private void saveActivityLst(List<CldWebActivity> lstOfActivity){
		try {
			// Drops the table so old activities do not remain; a failed drop is logged and saving
			// still proceeds, then the new rows are applied to the config.
			CldDbUtils.getDbInstance().dropTable(CldWebActivity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		CldDbUtils.saveAll(lstOfActivity);
		loadLocActivity();
	}
	
	/**
	 * 活动数据
	 */
	public static class CldWebActivity {
		@Column(column = "id")
		@Id
	    private int id;
		@Column(column = "title")
		private String title;
		@Column(column = "desc")
		private String desc;
		@Column(column = "starttime")
		private long starttime;
		@Column(column = "endtime")
		private long endtime;
		@Column(column = "url")
		private String url;
		@Column(column = "prover")
		private String prover;
		@Column(column = "imgUrl")
		private String imgUrl;
		@Column(column = "keyword")
		private String keyword;
		@Column(column = "strJson")
		private String strJson;
		
		private List<CldKPubParse.ProtActivityList.ProtData.ProtEnter> lstOfEnter;
		
		/**
		 * Reads strJson with Gson and copies every field except id and strJson. The prover is set
		 * from the current environment instead of the JSON. Empty strJson or a null result changes
		 * nothing.
		 */
		public void parseData(){
			if(!TextUtils.isEmpty(strJson)){
				Gson gson = new Gson();
				CldWebActivity data = gson.fromJson(strJson, CldWebActivity.class);
				if(data != null){
					this.desc = data.desc;
					this.title = data.title;
					this.keyword = data.keyword;
					this.url = data.url;
					this.starttime = data.starttime;
					this.endtime = data.endtime;
					this.prover = CldOlsEnv.getInstance().getProver();
					this.imgUrl = data.imgUrl;
					this.lstOfEnter = data.lstOfEnter; 
				}
			}
		}
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public long getStarttime() {
			return starttime;
		}
		public void setStarttime(long starttime) {
			this.starttime = starttime;
		}
		public long getEndtime() {
			return endtime;
		}
		public void setEndtime(long endtime) {
			this.endtime = endtime;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getProver() {
			return prover;
		}
		public void setProver(String prover) {
			this.prover = prover;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public String getKeyword() {
			return keyword;
		}
		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}
		public List<CldKPubParse.ProtActivityList.ProtData.ProtEnter> getLstOfEnter() {
			return lstOfEnter;
		}
		public void setLstOfEnter(
				List<CldKPubParse.ProtActivityList.ProtData.ProtEnter> lstOfEnter) {
			this.lstOfEnter = lstOfEnter;
		}
		public String getStrJson() {
			return strJson;
		}
		public void setStrJson(String strJson) {
			this.strJson = strJson;
		} 
		
	}
	/**
	 * logo及tips本地文件记录
	 */
	public static class CldLogoVerDB {
		@Column(column = "id")
		@Id
		@NoAutoIncrement
	    private int id;
		@Column(column = "name")
		private String name;
		@Column(column = "path")
		private String path;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}
}
