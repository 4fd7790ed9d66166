/*
 * Wraps the share-map and characteristic-POI APIs taken from the system environment so created
 * maps, collected maps and POIs can be counted, found, added and deleted by key. Every lookup
 * scans items by index and compares ulKey with the given mid, then deletes by that index. Each
 * change is followed by a favorites sync of the matching type. In these wrappers a return of 1
 * stands for failure or no match. A settings flag, together with account and favorites state,
 * decides whether the user is prompted to sync collections.
 */
package com.belbetra.cm.ui.sharemap.util;

import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPCharactPoiAPI;
import hmi.packages.HPShareMapAPI;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldShareMapCollectionManager {
	private HPShareMapAPI mShareMapApi;
	private HPCharactPoiAPI mPoiApi;
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	public static CldShareMapCollectionManager manager;

	/**
	 * Settings key for the sync-prompt flag. It is read in isShowCollectionTis with a default of
	 * true and written by setShowCollectionTips.
	 */
	public String SHOWTIPS = "collection_show_tips";

	private CldShareMapCollectionManager() {

		init();
	}

	/**
	 * Fetches each native API only while its field is still null, so repeated calls keep the
	 * handles already obtained. If the environment is null the field stays null until a later call
	 * finds one. It also registers a sync listener that does nothing.
	 */
	public void init() {
		if (mShareMapApi == null) {
			HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
			if (env != null) {
				mShareMapApi = env.getShareMapAPI();
			}

		}
		if (mPoiApi == null) {
			HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
			if (env != null) {
				mPoiApi = env.getCharactPoiAPI();
			}
		}
		CldFavoritesSync.getInstance().setOnSyncListener(
				new OnSyncListener() {
					public void onSync(SyncError err) {

					}
				});
	}

	public static CldShareMapCollectionManager getInstance() {
		if (manager == null) {
			manager = new CldShareMapCollectionManager();
		}
		return manager;
	}

	/**
	 * @return
	 * @Title: getCreatMapNum
	 * @Description: 获取已创建的地图数量
	 */
	public int getCreatMapNum() {
		return mShareMapApi.getCount();
	}

	/**
	 * @return
	 * @Title: getCollectionMapNum
	 * @Description: 获取收藏地图的数量
	 */
	public int getCollectionMapNum() {
		return mShareMapApi.getCollectCount();
	}

	/**
	 * Sum of the two counts; for example 3 created plus 2 collected gives 5.
	 */
	public int getAllMapNum() {
		return getCollectionMapNum() + getCreatMapNum();
	}

	/**
	 * @param mid
	 * @return
	 * @Title: deleteCreateMap
	 * @Description: 删除已创建的地图
	 */
	public int deleteCreateMap(int mid) {
		// Scans the created maps, with getItem filling a fresh item for each index. The first
		// ulKey match is deleted, the collection saved and a share-map-and-POI sync started, and
		// the delete result is returned; 1 means no match.
		int mapNum = getCreatMapNum();
		for (int i = 0; i < mapNum; i++) {
			HPShareMapAPI.HPShareMapItem item = new HPShareMapAPI.HPShareMapItem();
			mShareMapApi.getItem(i, item);
			if (item.ulKey == mid) {
				int result = mShareMapApi.delete(i);
				mShareMapApi.saveCollect();
				syncCreateMap();
				return result;
			}
		}
		return 1;
	}

	/**
	 * @param mid
	 * @return
	 */
	public int deletePoi(int mid) {
		// Returns 0 only when a match is found and its delete returns 0, and only then runs a POI
		// sync. An empty list, no match or any other delete result gives 1.
		int count = mPoiApi.getCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				HPCharactPoiAPI.HPCharactPoitem item = new HPCharactPoiAPI.HPCharactPoitem();
				mPoiApi.getItem(i, item);
				if (item.ulKey == mid) {
					int result = mPoiApi.delete(i);
					if (result == 0) {
						syncCreatePoi();
						return 0;
					}
					return 1;
				}
			}
		}
		return 1;
	}

	/**
	 * 修改收藏地图的状态
	 * 
	 * @Title: changeCollectionMapStatus
	 * @param mapDetail
	 * @param listener
	 *            成功或者失败的回调
	 */
	public void changeCollectionMapStatus(CldSMapDetail mapDetail,
			IShareMapChangeCollectionStatusListener listener) {

		// Toggles state: a collected map is removed, any other map is added. A result of 1 calls
		// the fail callback and any other value the success callback; a null listener is skipped.
		if (isCollection(mapDetail.mid)) {
			int result = deleteCollectionMap(mapDetail.mid);
			if (listener != null) {
				if (result == 1) {
					listener.cancelCollectionFail();
				} else {
					listener.cancelCollectionSucess();
				}
			}
		} else {
			int result = collectionMap(mapDetail);
			if (listener != null) {
				if (result == 1) {
					listener.onCollectionFail();
				} else {
					listener.onCollectionSucess();
				}
			}
		}
	}
	
	/**
	 * @param mapDetail
	 * @return
	 * @Title: collectionMap
	 * @Description: 收藏地图
	 */
	public int collectionMap(CldSMapDetail mapDetail) {
		HPShareMapAPI.HPShareMapItem item = new HPShareMapAPI.HPShareMapItem();
		// A pub of 1 marks the item public; any other value makes it private.
		if (mapDetail.pub == 1) {
			item.blPublic = true;
		} else {
			item.blPublic = false;
		}
		item.ulKey = mapDetail.mid;
		// The category is narrowed to short to fit iGroupIndex.
		item.iGroupIndex = (short) mapDetail.category;
		item.lDistrictID = mapDetail.district;
		item.uiName = mapDetail.title;

		item.ulAuthorID = mapDetail.kuid;
		item.ulPraiseNum = mapDetail.like;
		// Saving and syncing run whatever the add result is, and that result is returned
		// unchanged.
		int result = mShareMapApi.addCollectItem(item);
		mShareMapApi.saveCollect();
		syncCollectionMap();
		return result;

	}
	
	/**
	 * @param mid
	 * @return
	 * @Title: isCollection
	 * @Description: 判断已经收藏
	 */
	public boolean isCollection(int mid) {
		// Scans collected items and returns true on the first key match.
		int num = getCollectionMapNum();
		for (int i = 0; i < num; i++) {
			HPShareMapAPI.HPShareMapItem item = new HPShareMapAPI.HPShareMapItem();
			mShareMapApi.getCollectItem(i, item);
			if (item.ulKey == mid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param mid
	 * @return
	 * @Title: deleteCollectionMap
	 * @Description: 取消收藏
	 */
	public int deleteCollectionMap(int mid) {
		// Same scan as isCollection. If no match is found it returns 1, so
		// changeCollectionMapStatus reports a cancel failure.
		int num = getCollectionMapNum();
		for (int i = 0; i < num; i++) {
			HPShareMapAPI.HPShareMapItem item = new HPShareMapAPI.HPShareMapItem();
			mShareMapApi.getCollectItem(i, item);
			if (item.ulKey == mid) {
				int result = mShareMapApi.deleteCollectItem(i);
				mShareMapApi.saveCollect();
				syncCollectionMap();
				return result;
			}
		}

		return 1;
	}

	/**
	 * The three sync helpers differ only in sync type: POIs only, share maps with POIs, or
	 * collected share maps.
	 */
	public void syncCreatePoi() {
		CldFavoritesSync.getInstance().manualSync(
				CldFavorites.SynchType.SYNCH_SHAREMAP_POI);
	}

	public void syncCreateMap() {
		CldFavoritesSync.getInstance().manualSync(
				CldFavorites.SynchType.SYNCH_SHAREMAP_AND_POI);

	}

	public void syncCollectionMap() {
		CldFavoritesSync.getInstance().manualSync(
				CldFavorites.SynchType.SYNCH_COLLECTION_SHAREMAP);
	}

	/**
	 * 是否提示用户同步收藏
	 * 
	 * @return
	 */
	public boolean isShowCollectionTis() {
		// Returns true only when the flag is unset or true, the app version string equals "8.1",
		// the user is logged in, and some group other than id -2 has children. For example, groups
		// (-2, 5 children) and (3, 0 children) give false.
		if (CldSetting.getBoolean(SHOWTIPS, true)) {
			List<FavoriteGroupInfo> list = FavoriteManager.getInstance()
					.getAllFavPoisByGroup();
			boolean hasFavoriteGroup = false;
			for (int i = 0; i < list.size(); i++) {
				FavoriteGroupInfo info = list.get(i);
				if (info.groupId != -2 && info.childCount>0) {
					hasFavoriteGroup = true;
					break;
				}
			}
			return CldNvBaseEnv.getAppVersion().equals("8.1") && CldKAccountAPI.getInstance().isLogined()
					&& hasFavoriteGroup;

		}
		return false;
	}

	public void setShowCollectionTips(boolean isShow) {
		CldSetting.put(SHOWTIPS, isShow);
	}

	/**
	 * 收藏变化状态得到的回调
	 */
	public interface IShareMapChangeCollectionStatusListener {
		/**
		 * 收藏成功
		 */
		public void onCollectionSucess();

		/**
		 * 收藏失败
		 */
		public void onCollectionFail();

		/**
		 * 取消收藏成功
		 */
		void cancelCollectionSucess();

		/**
		 * 取消收藏失败
		 */
		void cancelCollectionFail();
	}
}
