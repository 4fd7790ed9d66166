/*
 * Holds static draft state for building a share map. mMapDetail takes the map's fields, and POIs
 * go to mCreateMapDetail until the map exists and to mListAddPoi afterwards. createMap copies the
 * fields onto mCreateMapDetail and uploads it. On success the created map replaces mMapDetail and
 * receives the returned map and spot ids. addPoiList then uploads the queued POIs and appends
 * them, and outcomes are sent as HFModesManager messages. init must run first, since the draft
 * objects exist only after it.
 */
package com.belbetra.cm.ui.sharemap.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.ArrayList;
import java.util.List;

public class CldShareMapCreateUtil {
	/**
	 * 地图详情
	 */
	public static CldSMapDetail mMapDetail;

	/**
	 * POIs added after the map is created. They wait here for addPoiList, and the list is emptied
	 * on success or failure.
	 */
	public static List<CldSMapPoiDetail> mListAddPoi = new ArrayList<CldSMapPoiDetail>();

	/**
	 * 存放建立地图的对象
	 */
	public static CldSMapDetail mCreateMapDetail;

	/**
	 * 记录地图是否已创建
	 */
	public static boolean mIsCreate = false;

	/**
	 * 地图的照片路径
	 */
	public static String mMapPicPath;

	public static String CREATETAG = "create";
	public static String DELETERETURNNAME = "deletereturnname";

	/**
	 * Resets the whole draft: new detail objects with empty spot lists, an empty queue and
	 * mIsCreate set to false. The account kuid is cast to int.
	 */
	public static void init() {
		mMapDetail = new CldSMapDetail();
		mMapDetail.kuid = (int) CldKAccountAPI.getInstance().getKuid();
		mMapDetail.spot = new ArrayList<CldSMapPoiDetail>();

		mCreateMapDetail = new CldSMapDetail();
		mCreateMapDetail.spot = new ArrayList<CldSMapPoiDetail>();
		mIsCreate = false;
		mListAddPoi = new ArrayList<CldSMapPoiDetail>();
	}

	/**
	 * 添加兴趣点
	 */
	public static void addPoi(FavoritePoiInfo fPoiInfo) {
		CldSMapPoiDetail spot = new CldSMapPoiDetail();

		// Address and title each fall back to displayName when empty.
		spot.addr = fPoiInfo.address;
		if (TextUtils.isEmpty(spot.addr)) {
			spot.addr = fPoiInfo.displayName;
		}
		spot.title = fPoiInfo.name;
		if (TextUtils.isEmpty(spot.title)) {
			spot.title = fPoiInfo.displayName;
		}

		spot.kuid = (int) CldKAccountAPI.getInstance().getKuid();
		// The int casts drop the fractional part of the coordinates, for example 116.9 becomes
		// 116.
		spot.x = (int) fPoiInfo.location.longitude;
		spot.y = (int) fPoiInfo.location.latitude;
		if (mIsCreate) {
			// 如果已经创建了地图，则只在list中保存兴趣点对象，然后单独添加。
			mListAddPoi.add(spot);
		} else {
			mCreateMapDetail.spot.add(spot);
		}

	}

	/**
	 * 添加兴趣点
	 */
	public static void addPoi(CldSMapPoiDetail spot) {
		if (mIsCreate) {
			// 如果已经创建了地图，则只在list中保存兴趣点对象，然后单独添加。
			mListAddPoi.add(spot);
		} else {
			mCreateMapDetail.spot.add(spot);
		}

	}

	public static void createMap() {
		// Only scalar fields are copied; mCreateMapDetail keeps its own spot list gathered by
		// addPoi.
		mCreateMapDetail.name = mMapDetail.name;
		mCreateMapDetail.category = mMapDetail.category;
		mCreateMapDetail.pub = mMapDetail.pub;
		mCreateMapDetail.desc = mMapDetail.desc;
		mCreateMapDetail.district = mMapDetail.district;
		mCreateMapDetail.image = mMapDetail.image;
		mCreateMapDetail.kuid = mMapDetail.kuid;
		mCreateMapDetail.like = mMapDetail.like;
		mCreateMapDetail.mid = mMapDetail.mid;
		mCreateMapDetail.min_ver = mMapDetail.min_ver;
		mCreateMapDetail.title = mMapDetail.title;
		mCreateMapDetail.ver = mMapDetail.ver;
		mCreateMapDetail.zoom = mMapDetail.zoom;
		mCreateMapDetail.x = mMapDetail.x;
		mCreateMapDetail.y = mMapDetail.y;
		// An empty title falls back to the last spot's title. This happens only when there is
		// at least one spot.
		if (TextUtils.isEmpty(mCreateMapDetail.title)
				&& !mCreateMapDetail.spot.isEmpty()) {
			mCreateMapDetail.title = mCreateMapDetail.spot.get(
					mCreateMapDetail.spot.size() - 1).title;
		}
		/** 就只做private的统计 */
		if (mCreateMapDetail.pub == 0) {
			CldNvStatistics.onEvent("eShare_Map",
					"eShare_Map_Create_Map_Private");
		}
		// The result arrives asynchronously in onGetResult.
		CldKShareMapAPI.getInstance().addShareMap(mCreateMapDetail,
				new CldKShareMapAPI.ICldSMapAddMapListener() {
					@Override
					public void onGetResult(CldErrCode result, int mid,
							int[] sids) {
						if (result.errCode == 0) {
							// From here mMapDetail and mCreateMapDetail are the same object, so
							// the mid and sid writes below apply to both.
							mMapDetail = mCreateMapDetail;
							HFModesManager.sendMessage(null,
									2372, null,
									null);
							CldShareMapUtil.trace("创建成功");
							CldFavoritesSync.getInstance().setOnSyncListener(
									new OnSyncListener() {
										public void onSync(SyncError err) {

										}
									});
							CldShareMapCollectionManager.getInstance()
									.syncCreateMap();
							// Once set, later addPoi calls queue POIs in mListAddPoi instead of
							// the creation list.
							mIsCreate = true;
							mMapDetail.mid = mid;
							// Ids are assigned by position. With 3 spots and 2 sids, the third
							// spot keeps its default sid and mid.
							for (int i = 0; i < mMapDetail.spot.size(); i++) {
								if (i < sids.length) {
									mMapDetail.spot.get(i).sid = sids[i];
									mMapDetail.spot.get(i).mid = mid;
								}
							}
						} else {

							// For error code 1033 alone, a share-map sync still runs.
							if (result.errCode == 1033) {
								CldShareMapCollectionManager.getInstance()
										.syncCreateMap();
							}
							// The spots are cleared so a retry starts empty. mIsCreate stays
							// false, so new POIs still go into the creation list.
							mCreateMapDetail.spot.clear();
							HFModesManager.sendMessage(null,
									2373, null, null);
							ToastDialog.showToast(result.errMsg);
							int id = result.errCode;
							CldShareMapUtil.trace("创建失败，错误码:" + id);
						}

					}
				});
	}

	public static void addPoiList() {
		// Uses mMapDetail.mid, so it depends on a successful createMap having set it.
		CldKShareMapAPI.getInstance().addPoiInfoList(mMapDetail.mid,
				mListAddPoi, new CldKShareMapAPI.ICldSMapAddMapListener() {
					@Override
					public void onGetResult(CldErrCode result, int mid,
							int[] sids) {
						if (result.errCode == 0) {
							CldShareMapUtil.trace("添加兴趣点成功");
							int poiSize = mListAddPoi.size();
							// With nothing queued, only the progress is cancelled and no message
							// is sent.
							if (poiSize <= 0) {
								CldProgress.cancelProgress();
								return;
							}
							// Ids are assigned only up to the number of sids. With 4 queued and 3
							// sids, the first 3 get ids, yet all 4 are appended to the map's
							// spots.
							if (poiSize > sids.length)
								poiSize = sids.length;
							for (int i = 0; i < poiSize; i++) {
								mListAddPoi.get(i).sid = sids[i];
								mListAddPoi.get(i).mid = mid;
							}
							mMapDetail.spot.addAll(mListAddPoi);
							mListAddPoi.clear();
							CldShareMapCollectionManager.getInstance()
									.syncCreatePoi();
							HFModesManager.sendMessage(null,
									2375, null, null);

						} else {
							mListAddPoi.clear();
							CldShareMapUtil.trace("添加兴趣点失败，错误码："
									+ result.errCode);
							HFModesManager.sendMessage(null,
									2376, null, null);
						}
					}
				});
	}

	/**
	 * Sends the current mMapDetail and passes the caller's listener straight through.
	 */
	public static void updateShareMap(ICldResultListener listener) {
		CldKShareMapAPI.getInstance().updateShareMap(mMapDetail,
				listener);
	}

}
