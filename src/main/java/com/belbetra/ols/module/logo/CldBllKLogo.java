/*
 * Serves the start-up picture, the tip pictures and the activity list from local storage, and
 * refreshes them from the server on CldOlsThreadPool. getLogoUrl answers from the CldLogoVerDB
 * rows whose files exist. checkUpdate then compares the server versions with those kept in
 * CldSetting and downloads newer files into getSaveDir, writing rows and versions only after
 * success. requestWebActivity replaces all CldWebActivity rows and stamps the fetch in
 * CldWebTable, and getValidActLst filters those rows by time and page. uninit clears files,
 * versions and rows together.
 */
package com.belbetra.ols.module.logo;

import android.text.TextUtils;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.file.CldFile;
import com.belbetra.gson.Gson;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.logo.CldSapKLogoParse.ProtActivityList.ProtData.ProtEnter;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.setting.CldSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start-up picture and tips (downloaded when the server has newer ones, kept as files with a
 * CldLogoVerDB row each) and the activity list (kept as CldWebActivity rows).
 */
public class CldBllKLogo {
	private static final String TAG = "ols_logo";
	/**
	 * Versions of the kept picture and tips; they read as 0 when absent, so any positive server
	 * version triggers a download.
	 */
	private static final String LOGO_VER = "ols_logo_ver";
	private static final String TIPS_VER = "ols_tips_ver";
	/** 启动图的记录id，提示图从2开始 */
	private static final int LOGO_ID = 1;

	private static CldBllKLogo instance;

	private CldBllKLogo() {
	}

	public static synchronized CldBllKLogo getInstance() {
		if (instance == null) {
			instance = new CldBllKLogo();
		}
		return instance;
	}

	/**
	 * Every kept file lives here, which lets uninit remove them all with one delete.
	 */
	private String getSaveDir() {
		return CldOlsEnv.getInstance().getAppPath() + "/Cldlogo/";
	}

	/** Deletes the kept pictures and activities. */
	public void uninit() {
		CldFile.delete(getSaveDir());
		// Removing the versions as well as the files makes the next check fetch everything again.
		CldSetting.remove(LOGO_VER);
		CldSetting.remove(TIPS_VER);
		CldDbUtils.deleteAll(CldLogoVerDB.class);
		CldDbUtils.deleteAll(CldWebActivity.class);
		CldDbUtils.deleteAll(CldWebTable.class);
	}

	/**
	 * Hands the kept picture and tips to the listener at once, then checks the server for newer
	 * ones in the background; new tips are announced with onDownLoadTipesSuccess.
	 */
	public void getLogoUrl(int screenX, int screenY, CldKLogoAPI.ICldLogoPathListener listener) {
		CldLogoVerDB logo = null;
		List<String> tips = new ArrayList<String>();
		List<CldLogoVerDB> rows = CldDbUtils.getAll(CldLogoVerDB.class);
		if (rows != null) {
			for (CldLogoVerDB row : rows) {
				// Rows whose file is gone, for example after the folder was deleted, are skipped
				// rather than handed out.
				if (row == null || !new File(row.getPath()).exists()) {
					continue;
				}
				// Row id 1 is the start-up picture and every other id is a tip, whatever order the
				// rows come in.
				if (row.getId() == LOGO_ID) {
					logo = row;
				} else {
					tips.add(row.getPath());
				}
			}
		}
		if (listener != null) {
			listener.onGetResult(logo, tips);
		}
		// Runs after the listener already has the kept files, so the caller never waits on the
		// network; a newly downloaded start-up picture is only returned by a later call.
		checkUpdate(screenX, screenY, listener);
	}

	private void checkUpdate(final int screenX, final int screenY, final CldKLogoAPI.ICldLogoPathListener listener) {
		// Offline, nothing is checked and the listener gets no further call.
		if (!CldPhoneNet.isNetConnected()) {
			return;
		}
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				CldKReturn request = CldSapKLogo.getLogoUrl(screenX, screenY);
				CldSapKLogo.ProtLogo prot = CldSapParser.parseJson(CldHttpClient.get(request.url),
						CldSapKLogo.ProtLogo.class, request);
				CldLog.d(TAG, request.errCode + "_checkLogoVer");
				CldOlsErrManager.handleErr(request, null);
				// The error has already been logged and passed to CldOlsErrManager; a failed or
				// empty reply leaves everything as it is.
				if (prot == null || request.errCode != 0 || prot.data == null) {
					return;
				}
				CldSapKLogo.ProtLogo.ProtData data = prot.data;
				new File(getSaveDir()).mkdirs();
				// Example: kept version 3 and server version 4 with a logo_url, so logo.cld is
				// fetched; the version is stored only after the download succeeds, so a failure is
				// retried on the next check.
				if (data.logo_prover > CldSetting.getLong(LOGO_VER, 0) && !TextUtils.isEmpty(data.logo_url)) {
					String path = getSaveDir() + "logo.cld";
					if (download(data.rooturl + data.logo_url, path)) {
						CldLogoVerDB db = new CldLogoVerDB();
						// The fixed id marks the row as the start-up picture for getLogoUrl.
						db.id = LOGO_ID;
						db.name = "logo";
						db.path = path;
						db.stay_time = data.stay_time;
						db.pic_model = data.pic_model;
						db.url = data.url;
						db.title = data.title;
						CldDbUtils.save(db);
						CldSetting.put(LOGO_VER, data.logo_prover);
					}
				}
				if (data.tips_prover > CldSetting.getLong(TIPS_VER, 0) && data.tips_url != null) {
					List<CldLogoVerDB> lst = new ArrayList<CldLogoVerDB>();
					// Tip i goes to tips<i>.cld with id 2 + i: three tips give ids 2, 3 and 4.
					for (int i = 0; i < data.tips_url.size(); i++) {
						String path = getSaveDir() + "tips" + i + ".cld";
						if (!download(data.rooturl + data.tips_url.get(i), path)) {
							// One failed tip ends the update before any row or TIPS_VER is
							// written, so the old rows stay and the next check tries all the tips
							// again.
							return;
						}
						CldLogoVerDB db = new CldLogoVerDB();
						db.id = LOGO_ID + 1 + i;
						db.name = "tips" + i;
						db.path = path;
						lst.add(db);
					}
					try {
						// Removing every tip row first means a shorter new list leaves no rows for
						// tips the server dropped; the id filter keeps the start-up row.
						CldDbUtils.getDbInstance().delete(CldLogoVerDB.class, WhereBuilder.b("id", "!=", LOGO_ID));
					} catch (DbException e) {
						CldLog.e(TAG, "delete tips error");
					}
					CldDbUtils.saveAll(lst);
					CldSetting.put(TIPS_VER, data.tips_prover);
					if (listener != null) {
						// Called on the pool thread, not on the caller's thread.
						listener.onDownLoadTipesSuccess();
					}
				}
			}
		});
	}

	/** Downloads into a temporary file first, so a failed download keeps the kept one. */
	private boolean download(String url, String path) {
		String temp = path + ".tmp";
		boolean ok = new CldFileDownloader().downloadFileSync(url, temp, false, null);
		if (ok) {
			CldFile.copy(temp, path, true);
		}
		// The temporary file is removed whether or not the download worked.
		CldFile.delete(temp);
		return ok;
	}

	/** Fetches the activity list and keeps it; listener gets the server's code. */
	public void requestWebActivity(final ICldResultListener listener) {
		// Offline, the listener gets ERR_NO_NETWORK at once and no task is queued.
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				listener.onGetResult(CldOlsErrManager.ERR_NO_NETWORK);
			}
			return;
		}
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// The stored time of the last fetch, or 0 when none is stored, is sent as utc.
				CldWebTable table = CldDbUtils.getFirst(CldWebTable.class, "id", true);
				long lastUtc = table != null ? table.utc : 0;
				CldKReturn request = CldSapKLogo.getActivityList(lastUtc);
				CldSapKLogoParse.ProtActivityList prot = CldSapParser.parseJson(CldHttpClient.get(request.url),
						CldSapKLogoParse.ProtActivityList.class, request);
				CldLog.d(TAG, request.errCode + "_getActivityList");
				CldOlsErrManager.handleErr(request, null);
				// Only a good reply replaces the stored list; the listener gets the error code in
				// every case.
				if (prot != null && request.errCode == 0) {
					List<CldWebActivity> lst = new ArrayList<CldWebActivity>();
					prot.protParse(lst);
					for (CldWebActivity act : lst) {
						// 服务器不下发id，以活动内容生成
						act.id = String.valueOf((act.title + act.url + act.starttime).hashCode());
					}
					// The whole table is replaced, so activities missing from the reply disappear
					// locally.
					CldDbUtils.deleteAll(CldWebActivity.class);
					CldDbUtils.saveAll(lst);
					CldWebTable record = new CldWebTable();
					// A single row with id 1 holds the getSvrTime value of the last successful
					// fetch.
					record.id = 1;
					record.utc = CldKDeviceAPI.getSvrTime();
					CldDbUtils.save(record);
				}
				if (listener != null) {
					listener.onGetResult(request.errCode);
				}
			}
		});
	}

	/** The activities running now that have an entry on page. */
	public List<CldWebActivity> getValidActLst(int page) {
		List<CldWebActivity> result = new ArrayList<CldWebActivity>();
		// Uses the same getSvrTime clock as the fetch stamp; an activity counts only when
		// starttime < now < endtime, with both bounds excluded.
		long utc = CldKDeviceAPI.getSvrTime();
		List<CldWebActivity> lst = null;
		try {
			lst = CldDbUtils.getDbInstance().findAll(Selector.from(CldWebActivity.class)
					.where(WhereBuilder.b("starttime", "<", utc).and("endtime", ">", utc))
					.orderBy("starttime", true));
		} catch (DbException e) {
			CldLog.e(TAG, "read activities error");
		}
		// A read error leaves lst null, and the method then returns an empty list rather than
		// null.
		if (lst == null) {
			return result;
		}
		for (CldWebActivity act : lst) {
			// The entries are not a stored column, so they must be rebuilt from strJson before the
			// page can be checked.
			act.parseData();
			if (act.getLstOfEnter() == null) {
				continue;
			}
			for (ProtEnter enter : act.getLstOfEnter()) {
				if (enter != null && enter.page == page) {
					result.add(act);
					// One matching entry is enough, and break keeps an activity from being added
					// twice.
					break;
				}
			}
		}
		return result;
	}

	/** 活动数据 */
	public static class CldWebActivity {
		@Column(column = "id")
		@Id
		@NoAutoIncrement
		private String id;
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
		/** 1: 用系统浏览器打开 */
		@Column(column = "opentype")
		private String opentype;
		@Column(column = "strJson")
		private String strJson;

		private List<ProtEnter> lstOfEnter;

		/** Reads the entries back from strJson, which holds the activity as received. */
		public void parseData() {
			if (TextUtils.isEmpty(strJson)) {
				return;
			}
			// The whole stored json is parsed back as an activity, and only its entries are taken.
			CldWebActivity data = new Gson().fromJson(strJson, CldWebActivity.class);
			if (data != null) {
				lstOfEnter = data.lstOfEnter;
			}
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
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

		public void setProver(String prover) {
			this.prover = prover;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public String getOpentype() {
			return opentype;
		}

		public List<ProtEnter> getLstOfEnter() {
			return lstOfEnter;
		}

		public void setLstOfEnter(List<ProtEnter> lstOfEnter) {
			this.lstOfEnter = lstOfEnter;
		}

		public void setStrJson(String strJson) {
			this.strJson = strJson;
		}
	}

	/** 启动图或提示图 */
	public static class CldLogoVerDB {
		@Column(column = "id")
		@Id
		@NoAutoIncrement
		private int id;
		@Column(column = "name")
		private String name;
		@Column(column = "path")
		private String path;
		@Column(column = "stay_time")
		private int stay_time;
		@Column(column = "pic_model")
		private int pic_model;
		@Column(column = "url")
		private String url;
		@Column(column = "title")
		private String title;

		public int getId() {
			return id;
		}

		public String getPath() {
			return path;
		}

		public int getStay_time() {
			return stay_time;
		}

		public int getPic_model() {
			return pic_model;
		}

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}
	}

	/** 活动列表上次获取的服务器时间 */
	public static class CldWebTable {
		@Column(column = "id")
		@Id
		@NoAutoIncrement
		private int id;
		@Column(column = "utc")
		private long utc;
	}
}
