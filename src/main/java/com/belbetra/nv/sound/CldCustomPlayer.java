/*
 * Registers caller-supplied points with the native guidance engine as a plugin guidance item, and
 * turns the engine's callbacks into voice text. Points added through the player go to a shared
 * manager. The manager stamps each point with an ID hashed from the current route and its
 * coordinates and, when enabled, snaps the point to the nearest suggested road through a per-route
 * cache. The engine calls onGetFilterNodes to collect points inside a polygon, then onGetNodeVoice
 * with guidance info for those nodes; the manager maps node IDs back to points and fills in
 * distances, and a listener writes the text. start registers the context once, and stop clears the
 * points and unregisters.
 */
package com.belbetra.nv.sound;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

public class CldCustomPlayer {
	/**
	 * Receives the matched points with remDistance and totalDistance already filled in; the text
	 * appended to playbuff becomes the voice text only when this returns true.
	 */
	public static interface IOnCustomPlayingInterface {
		public boolean onPlaying(ArrayList<CldCustomPoint> playItems,
				StringBuffer playbuff);
	}

	/**
	 * Handle returned by AddPluginGuidanceItem, where 0 means not registered; start and stop both
	 * test this.
	 */
	private int mIdentifier = 0;
	private CldCustomPointsManager mCustomPointsManager = new CldCustomPointsManager();
	/**
	 * Must follow mCustomPointsManager, because fields initialise in order and the context would
	 * otherwise get null instead of the shared manager.
	 */
	private CldPluginContext mContext = new CldPluginContext(mCustomPointsManager);

	public static class CldCustomPointsCacher {
		protected long mCurRouteID = 0; // 最后一条导航路线编号
		/**
		 * Radius for the second, wider road search in calcFootPoint, in the same units as the 200
		 * used for the first search.
		 */
		protected int mDetectRaidus = 50 * 1000;
		/**
		 * Projected points keyed by CRC ID; getUUID clears the map whenever the route UID changes,
		 * so every entry belongs to mCurRouteID.
		 */
		protected HashMap<Long, LatLng> mCustomPoints = new HashMap<Long, LatLng>();
		protected HPRoutePlanAPI mRoutePlanApi;

		CldCustomPointsCacher() {
		}

		/**
		 * Returns "" when there is no route plan API or the route count is not exactly one.
		 * Otherwise it joins route UID, latitude and longitude, e.g. route 7 at (39.9, 116.4)
		 * gives "739.900000116.400000" under a locale with a dot as decimal separator. The locale
		 * therefore changes the key for the same point.
		 */
		protected String getUUID(LatLng destPoi) {
			mRoutePlanApi = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
			if (mRoutePlanApi == null)
				return "";

			if (mRoutePlanApi.getNumOfRoutes() != 1)
				return "";

			long uniqRouteId = mRoutePlanApi.getOnlineRouteUID(0);
			if (mCurRouteID != uniqRouteId) {
				// 如果路线给变更了，则清空缓存数据，从新计算各点的投影点数据
				mCustomPoints.clear();
				mCurRouteID = uniqRouteId;
			}

			return String.format(Locale.getDefault(), "%d%f%f", mCurRouteID,
					destPoi.latitude, destPoi.longitude);
		}

		public long getUniqID(LatLng destPoi) {
			String uuid = getUUID(destPoi);
			// The "" that getUUID returns is an interned literal, so this reference test matches
			// it; 0 means no ID.
			if (uuid == "" || uuid == null)
				return 0;

			// CRC32 gives an unsigned 32-bit value in a long, and a non-empty key that hashes to 0
			// is also treated as no ID.
			CRC32 crc1 = new CRC32();
			crc1.update(uuid.getBytes());
			return crc1.getValue();
		}

		/**
		 * Tries radius 200 first and then mDetectRaidus once. With the default, a failure at 200
		 * sets 50000, and a second failure breaks because 50000 >= 50000. If mDetectRaidus is 200
		 * or less, only one attempt is made. Returns null when both attempts fail or the API is
		 * missing.
		 */
		protected LatLng calcFootPoint(LatLng destPoi) {
			int nPreDistance = 200;
			LatLng broadPoint = null;

			HPDefine.HPWPoint tPoint = new HPDefine.HPWPoint();
			HPDefine.HPNearestSugRouteInfo tRouteInfo = new HPDefine.HPNearestSugRouteInfo();
			mRoutePlanApi = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
			if (mRoutePlanApi == null)
				return broadPoint;

			tPoint.x = (long) destPoi.longitude;
			tPoint.y = (long) destPoi.latitude;
			int nRet = -1;
			while (nRet != 0) {
				nRet = mRoutePlanApi.getNearestSugRoadInfoByPoint(tPoint,
						nPreDistance, 2, tRouteInfo);
				if (nRet == 0) {
					// Maps y back to latitude and x to longitude, mirroring how destPoi was
					// truncated into tPoint above.
					broadPoint = new LatLng(tRouteInfo.tVerticalPoint.y,
							tRouteInfo.tVerticalPoint.x);
					break;
				}

				if (nPreDistance >= mDetectRaidus)
					break;

				nPreDistance = mDetectRaidus;
			}

			return broadPoint;
		}

		/**
		 * Caller must hold this cacher's lock; null projections are not cached, so failed points
		 * are searched again on the next call.
		 */
		protected LatLng getFootPoint_nolock(long uniqID, LatLng destPoi) {
			if (uniqID == 0)
				uniqID = getUniqID(destPoi);

			if (uniqID == 0)
				return null;

			LatLng p = null;
			if (mCustomPoints.containsKey(uniqID)) {
				// 如果缓存中有的话，直接取缓存
				p = mCustomPoints.get(uniqID);
			} else {
				p = calcFootPoint(destPoi); // 计算投影点

				if (p != null)
					mCustomPoints.put(uniqID, p);
			}

			return p;
		}

		public LatLng getFootPoint(long uniqID, LatLng destPoi) {
			synchronized (this) {
				return getFootPoint_nolock(uniqID, destPoi);
			}
		}

		public void clear() {
			synchronized (this) {
				mCustomPoints.clear();
			}
		}

		public void setDetectRaidus(int detectRaidus) {
			mDetectRaidus = detectRaidus;
		}
	}

	/**
	 * Stores points by uniqid under its own lock; the cacher locks separately, on itself.
	 */
	public static class CldCustomPointsManager {
		private boolean mIsCalcFootPoint = true;
		private CldCustomPointsCacher mCustomCacher = null;
		private HashMap<Long, CldCustomPoint> mCustomPoints = new HashMap<Long, CldCustomPoint>();

		CldCustomPointsManager() {
			mCustomCacher = new CldCustomPointsCacher();
		}

		/**
		 * Mutates p in place: uniqid becomes 0 when there is not exactly one route, and broadPoint
		 * is replaced only when a projection is found.
		 */
		protected CldCustomPoint getFootPoint(CldCustomPoint p) {
			p.uniqid = mCustomCacher.getUniqID(p.destPoint);

			if (mIsCalcFootPoint) {
				LatLng pFoot = mCustomCacher
						.getFootPoint(p.uniqid, p.destPoint);
				if (pFoot != null)
					p.broadPoint = pFoot;
			}

			return p;
		}

		public void add(Collection<? extends CldCustomPoint> c) {
			synchronized (this) {
				Iterator<? extends CldCustomPoint> it = c.iterator();
				CldCustomPoint v;

				while (it.hasNext()) {
					v = it.next();
					getFootPoint(v);
					// A later point with the same route and coordinates replaces the earlier one,
					// and every point added without a single route shares key 0.
					mCustomPoints.put(v.uniqid, v);
				}
			}
		}

		public void add(CldCustomPoint[] items) {
			synchronized (this) {
				CldCustomPoint v;
				for (int i = 0; i < items.length; i++) {
					v = items[i];
					if (v == null)
						continue;

					getFootPoint(v);
					// getFootPoint returns v itself, so the map holds the caller's object.
					mCustomPoints.put(v.uniqid, getFootPoint(v));
				}
			}
		}

		public void remove(long uniqID) {
			synchronized (this) {
				mCustomPoints.remove(uniqID);
			}
		}

		public void remove(CldCustomPoint p) {
			// Relies on the uniqid that add or parceling stored on the point.
			remove(p.uniqid);
		}

		protected CldCustomPoint getNolock(long uniqID) {
			return mCustomPoints.get(uniqID);
		}

		public CldCustomPoint get(long uniqID) {
			synchronized (this) {
				return getNolock(uniqID);
			}
		}

		public void clear() {
			synchronized (this) {
				mCustomPoints.clear();
			}
		}

		public void setDetectRaidus(int detectRaidus) {
			mCustomCacher.setDetectRaidus(detectRaidus);
		}

		/**
		 * Writes up to result's incoming value of nodes whose get() location lies in the polygon,
		 * then sets result to the number written; nodes must have that many slots. Coordinates are
		 * truncated to int, and a positive isPointInPolygon result counts as inside. Points are
		 * visited in HashMap order, so which ones survive the limit is unspecified.
		 */
		protected void filter(int[] polygon, int count,
				HPGuidanceAPI.CldPluginGuidanceBaseNode[] nodes, HPDefine.HPIntResult result) {
			synchronized (this) {
				int resultCount = 0;
				int maxCount = result.getData();
				HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
				
				HPGuidanceAPI.CldPluginGuidanceBaseNode item = null;
				CldCustomPoint v = null;
				LatLng p = null;

				result.setData(0);
				for (Map.Entry<Long, CldCustomPoint> entry : mCustomPoints.entrySet()) {
					if (resultCount >= maxCount)
						break;

					v = entry.getValue();
					p = v.get();
					if (p == null)
						continue;

					if (mathAPI.isPointInPolygon((int)p.longitude, (int)p.latitude, count, polygon) <= 0)
						continue;

					item = new HPGuidanceAPI.CldPluginGuidanceBaseNode();
					item.lNodeId = v.uniqid;
					// Uses broadPoint first and destPoint otherwise, the same choice as get(); a
					// non-null get() guarantees one branch runs.
					if (v.isValid(v.broadPoint)) {
						item.lBroadcastPointX = (int) v.broadPoint.longitude;
						item.lBroadcastPointY = (int) v.broadPoint.latitude;
						item.lRealPointX = (int) v.broadPoint.longitude;
						item.lRealPointY = (int) v.broadPoint.latitude;
					} else if (v.isValid(v.destPoint)) {
						item.lBroadcastPointX = (int) v.destPoint.longitude;
						item.lBroadcastPointY = (int) v.destPoint.latitude;
						item.lRealPointX = (int) v.destPoint.longitude;
						item.lRealPointY = (int) v.destPoint.latitude;
					}

					nodes[resultCount] = item;
					resultCount++;
				}

				result.setData(resultCount);
			}
		}

		/**
		 * Writes current and total distance into the stored point objects themselves and skips
		 * unknown node IDs; count must not exceed the gdInfo length.
		 */
		protected ArrayList<CldCustomPoint> inspect(HPGuidanceAPI.CldPluginGuidanceGdInfo[] gdInfo,
				int count) {
			synchronized (this) {
				HPGuidanceAPI.CldPluginGuidanceGdInfo itemGdInfo;
				ArrayList<CldCustomPoint> items = new ArrayList<CldCustomPoint>();
				CldCustomPoint v;

				for (int i = 0; i < count; i++) {
					itemGdInfo = gdInfo[i];
					v = getNolock(itemGdInfo.mBaseNodeInfo.lNodeId);
					if (v != null) {
						v.remDistance = itemGdInfo.mBaseGdInfo.lCurrDistance;
						v.totalDistance = itemGdInfo.mBaseGdInfo.lTotalDistance;
						items.add(v);
					}
				}

				return items;
			}
		}

		public void setCalcFootPoint(boolean isCalcFootPoint) {
			mIsCalcFootPoint = isCalcFootPoint;
		}
	}

	public static class CldPluginContext extends HPGuidanceAPI.CldPluginGuidanceItemParam {
		private IOnCustomPlayingInterface mPlayinglistener = null;
		private CldCustomPointsManager mCustomPointsManager = null;

		/**
		 * These defaults stand until the player's setPlayPriority, setPlayDisance and
		 * setDetectDistance overwrite lPlayLevel, lPlayDistances and lRouteDistance.
		 */
		CldPluginContext(CldCustomPointsManager cacher) {
			super();
			lBroadcastPointValid = 0;
			lPlayLevel = 2;
			lRoamDistance = 25;
			lRouteDistance = 1000;
			lRouteRange = 200;
			lMergeRange = 0;
			lPlayDistances[0] = 500;
			mCustomPointsManager = cacher;
		}

		@Override
		public int onGetFilterNodes(int[] polygon, int polysize,
				HPGuidanceAPI.CldPluginGuidanceBaseNode[] basenodes, HPDefine.HPIntResult maxfiltercount) {

			mCustomPointsManager.filter(polygon, polysize, basenodes, maxfiltercount);
			// The count travels back through maxfiltercount; the return value is always 0.
			return 0;
		}

		@Override
		public int onGetNodeVoice(HPGuidanceAPI.CldPluginGuidanceGdInfo[] gdinfos,
				int gdcount, HPDefine.HPString voicetext, int iPlayLevel) {
			// Leaves voicetext untouched when there is no listener or no info; a count of 0 gives
			// the listener an empty list.
			if (mPlayinglistener == null || gdinfos == null || gdcount < 0)
				return 0;

			StringBuffer statBuff;
			ArrayList<CldCustomPoint> items = null;

			statBuff = new StringBuffer();
			items = mCustomPointsManager.inspect(gdinfos, gdcount);

			// The listener runs outside the manager lock and receives the shared point objects.
			if (mPlayinglistener.onPlaying(items, statBuff))
				voicetext.setData(statBuff.toString());

			return 0;
		}

		public void setOnPlayingListener(IOnCustomPlayingInterface listener) {
			this.mPlayinglistener = listener;
		}
	}

	public void setPlayPriority(int priority) {
		mContext.lPlayLevel = priority;
	}

	public void setPlayDisance(int[] distance) {
		mContext.lPlayDistances = distance;
	}

	public void setDetectRaidus(int detectRaidus) {
		mCustomPointsManager.setDetectRaidus(detectRaidus);
	}

	public void setDetectDistance(int distance) {
		mContext.lRouteDistance = distance;
	}

	public void add(Collection<? extends CldCustomPoint> c) {
		mCustomPointsManager.add(c);
	}

	public void add(CldCustomPoint[] items) {
		mCustomPointsManager.add(items);
	}

	public void remove(long uniqID) {
		mCustomPointsManager.remove(uniqID);
	}

	public void clear() {
		mCustomPointsManager.clear();
	}

	public void setCalcFootPoint(boolean isCalcFootPoint) {
		mCustomPointsManager.setCalcFootPoint(isCalcFootPoint);
	}

	/**
	 * Registers at most once; a second start while registered does nothing.
	 */
	public void start() {
		synchronized (this) {
			if (mIdentifier == 0)
				mIdentifier = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI()
						.AddPluginGuidanceItem(mContext);
		}
	}

	/**
	 * Points are cleared before the lock and even when not registered; resetting to 0 lets start
	 * register again.
	 */
	public void stop() {
		clear();
		
		synchronized (this) {
			if (mIdentifier != 0)
				CldNvBaseEnv.getHpSysEnv().getGuidanceAPI()
						.delPluginGuidanceItem(mIdentifier);

			mIdentifier = 0;
		}
	}

	public void setOnPlayingListener(IOnCustomPlayingInterface listener) {
		mContext.setOnPlayingListener(listener);
	}

	/**
	 * Asks for up to 100 playing entries under mIdentifier, which is 0 before start. Returns null,
	 * not an empty list, on a non-zero status or a zero count.
	 */
	public ArrayList<CldCustomPoint> getPlayingItems() {
		HPGuidanceAPI.CldPluginGuidanceGdInfo[] gd_info = new HPGuidanceAPI.CldPluginGuidanceGdInfo[100];
		HPDefine.HPIntResult gdcount = new HPDefine.HPIntResult(100);
		if (CldNvBaseEnv.getHpSysEnv().getGuidanceAPI()
				.getPluginGuidancePlayingGdInfo(mIdentifier, gd_info, gdcount) == 0
				&& gdcount.getData() > 0) {
			return mCustomPointsManager.inspect(gd_info, gdcount.getData());
		}

		return null;
	}
}
