/*
 * Collects the attributes of one planned route: distance, time and toll totals, lists of
 * restricted areas, narrow roads, checkpoints, toll points and polygon limits, and a load status
 * for each list type. Both constructors run init, which sets up empty collections. Counts and
 * index checks read the lists directly. Filtered queries and image lookups go to one AttAssistor,
 * built from this object on first use and then reused.
 */
package com.belbetra.nv.hy.base;

import android.util.SparseArray;

import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.listener.ItfSets;
import com.belbetra.nv.hy.main.AttAssistor;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteAttInfo {

	/**
	 * Slot indexes into the status array; Maxs sizes it, and the derived values work out to narrow
	 * 2, checkpoint 3, tollpoint 4, shapepoint 5, rpdistance 6 and polylimit 7, so oem, filldist
	 * and these six fill all eight slots without overlap.
	 */
	public static class AttListType {
		public static final int Maxs = 8;

		public static final int oem = 0;
		public static final int filldist = 1;
		public static final int narrow = Maxs - 1 - 5;
		public static final int checkpoint = Maxs - 1 - 4;
		public static final int tollpoint = Maxs - 1 - 3;
		public static final int shapepoint = Maxs - 1 - 2;
		public static final int rpdistance = Maxs - 1 - 1;
		public static final int polylimit = Maxs - 1;
	}

	public boolean isdetour;
	public int totaldis;
	public int totaltime; // 总时间(秒)
	public int traffic; // 堵车时间(秒)
	public int hwdis; // 高速距离(米)
	public int hwtime;
	public int avnums; // 避让区域数量
	public int toll; // 过路费(元)
	public int hpRstCounts; // 是用户读到数据的路线条数
	public int rpCounts;
	public CalRParam cpara; // 第一条算路结束时的参数
	/* 限制区相关 */
	public List<RouLimitObject> lstLimit;
	public List<CldEnterpriseWarning> companyWarning;
	public List<HPGuidanceAPI.HPCustomRestrict> companyLimit;
	public List<NarrowRoad> lstNarrRoad;
	public List<CheckPoint> lstCheckPoint;
	public List<TollPoint> lstToll;
	public List<RLimitExt> lstPolyLimit;
	public int lastDisPassed;
	/**
	 * One load state per AttListType slot, read by isDataReady and written by setTypeStatus under
	 * the lock on this object.
	 */
	public int[] status;
	public HPDefine.HPPointer rdbuffer;
	/** 用于获取集合路线轮廓点 */
	public ArrayList<ArrayList<HPDefine.HPWPoint>> mLimitShapePoints;
	public SparseArray<List<HPRoutePlanAPI.HPRoadUID>> rRpUids;
	public String szHpRouteTag; // routetag
	public HashMap<Integer, Integer> rpNoLmts = new HashMap<Integer, Integer>();
	public HashMap<Integer, Integer> rpNoChps = new HashMap<Integer, Integer>();
	public HashMap<Integer, Integer> rpNoNarrs = new HashMap<Integer, Integer>();
	public int[] arrSegment; 
	public int[] arrRpDis;

	public boolean startlimit;
	public boolean destlimit;
	public boolean startnarrow;
	public boolean destnarrow;
	public boolean bRouteCancled = false;

	public RouteAttInfo() {
		cpara = null;
		init();
	}

	public RouteAttInfo(CalRParam cpara) {
		this.cpara = cpara;
		init();
	}

	/**
	 * Lists are created only when still null, while the three rpNo maps are always replaced, so a
	 * new instance starts with empty collections and -1 in lastDisPassed and rpCounts.
	 */
	private void init() {
		status = new int[AttListType.Maxs];
		for (int i = 0; i < status.length; i++) {
			status[i] = 0;
		}

		if (lstLimit == null) {
			lstLimit = new ArrayList<RouLimitObject>();
		}

		if (companyWarning == null) {
			companyWarning = new ArrayList<CldEnterpriseWarning>();
		}

		if (companyLimit == null) {
			companyLimit = new ArrayList<HPGuidanceAPI.HPCustomRestrict>();
		}

		if (lstNarrRoad == null) {
			lstNarrRoad = new ArrayList<NarrowRoad>();
		}

		if (lstCheckPoint == null) {
			lstCheckPoint = new ArrayList<CheckPoint>();
		}

		if (lstToll == null) {
			lstToll = new ArrayList<TollPoint>();
		}

		if (lstPolyLimit == null) {
			lstPolyLimit = new ArrayList<RLimitExt>();
		}

		if (mLimitShapePoints == null) {
			mLimitShapePoints = new ArrayList<ArrayList<HPDefine.HPWPoint>>();
		}
		if (rRpUids == null) {
			rRpUids = new SparseArray<List<HPRoutePlanAPI.HPRoadUID>>();
		}

		lastDisPassed = -1;
		rpNoLmts = new HashMap<Integer, Integer>();
		rpNoChps = new HashMap<Integer, Integer>();
		rpNoNarrs = new HashMap<Integer, Integer>();
		rpCounts = -1;
	}

	/**
	 * True only when the slot holds 2; an index outside 0 to Maxs-1 gives false rather than an
	 * exception.
	 */
	public boolean isDataReady(int type) {
		synchronized (this) {
			if (type >= 0 && type < status.length) {
				return status[type] == 2;
			}
		}
		return false;
	}

	public void setTypeStatus(int type, int status1) {
		synchronized (this) {
			if (type >= 0 && type < status.length) {
				status[type] = status1;
			}
		}
	}

	/**
	 * Builds the AttAssistor once per instance, checking again inside the lock so a thread that
	 * waited does not build a second one; the filtered queries and image lookups below all go
	 * through it.
	 */
	public AttAssistor assistor() {
		if (asstor == null) {
			synchronized (this) {
				if (asstor == null) {
					asstor = new AttAssistor(this);
				}
			}
		}
		return asstor;
	}

	private AttAssistor asstor;

	/**
	 * A route counts as usable only with a positive total distance and when it was not cancelled.
	 */
	public boolean valid() {
		return totaldis > 0 && !bRouteCancled;
	}

	/**
	 * 获取没过的限行区
	 */
	public List<RouLimitObject> getRouLimitList(boolean all) {
		return assistor().getRouLimitList(all);
	}

	/**
	 * 是否合法下标
	 */
	public boolean isLimitIdxValid(int rdIndex) {
		// The field is read once into a local so the null check and the size test use the same
		// list.
		List<RouLimitObject> lst = lstLimit;
		return lst != null && rdIndex >= 0 && rdIndex < lst.size();
	}

	/**
	 * 是否合法下标
	 * 
	 * @param hpIndex
	 *            寰宇下标
	 * @return true 合法
	 */
	public boolean isHpLimitIdxValid(int hpIndex, HPDefine.HPIntResult position) {
		// Linear search of lstLimit for the first entry whose hpIndex matches; its list position
		// goes into position when one is given. getLimitNums returns 0 for a null list, so the
		// loop then ends at once and the result is false.
		int nums = this.getLimitNums();
		for (int i = 0; i < nums; i++) {
			if (lstLimit.get(i).hpIndex == hpIndex) {
				if (position != null) {
					position.setData(i);
				}
				return true;
			}
		}
		return false;
	}

	public boolean isNarrowIdxValid(int rdIndex) {
		List<NarrowRoad> lst = lstNarrRoad;
		return lst != null && rdIndex >= 0 && rdIndex < lst.size();
	}

	/**
	 * An index of -1 applies the flag to every narrow road; any other index outside the list is
	 * ignored.
	 */
	public void setNarrowShowPic(int rdIndex, boolean bShowPic) {
		if (isNarrowIdxValid(rdIndex)) {
			lstNarrRoad.get(rdIndex).bShowPic = bShowPic;
		} else if(rdIndex == -1){
			for(int i = 0;i < lstNarrRoad.size();i++){
				lstNarrRoad.get(i).bShowPic = bShowPic;
			}
		}
	}

	public int getLimitNums() {
		List<RouLimitObject> lst = lstLimit;
		return lst != null ? lst.size() : 0;
	}

	/**
	 * Counts only what the assistor's getRouLimitList returns for nowLeft, unlike the plain
	 * overload that counts the whole lstLimit.
	 */
	public int getLimitNums(boolean nowLeft) {
		List<RouLimitObject> lst = this.getRouLimitList(nowLeft);
		return lst != null ? lst.size() : 0;
	}

	public int getNarrowNums() {
		List<NarrowRoad> lst = lstNarrRoad;
		return lst != null ? lst.size() : 0;
	}

	public int getCheckPointNums() {
		List<CheckPoint> lst = lstCheckPoint;
		return lst != null ? lst.size() : 0;
	}

	public int getTollNums() {
		List<TollPoint> lst = lstToll;
		return lst != null ? lst.size() : 0;
	}

	public int getRemLimit() {
		return assistor().getRemLimit();
	}

	public int getTypeNums(int type) {
		return assistor().getTypeNums(type);
	}

	/**
	 * 在规定范围内获取最近的ImageId
	 */
	public List<Integer> getRDImgageIdList(int currDis, int type, int bkType,
			int lastIdsStatus, boolean asc, ItfSets.IRefreshAfter bl,
			int... projectIds) {
		return assistor().getRDImgageIdList(currDis, type, bkType,
				lastIdsStatus, asc, bl, projectIds);
	}

	@Override
	public String toString() {
		// The output starts with a comma and holds only totaldis, totaltime and the cpara text.
		StringBuilder sb = new StringBuilder(128);
		sb.append(",totaldis=").append(totaldis).append(",totaltime=")
				.append(totaltime);
		if (cpara != null) {
			sb.append(",cpara:").append(cpara.toString());
		} else {
			sb.append(",cpara=null");
		}
		return sb.toString();
	}

	/**
	 * 获取第一个限行种类下标
	 */
	public int getFirstIdxRouLimitType(int... types) {
		return assistor().getFirstIdxRouLimitType(types);
	}

	/**
	 * 根据限行type获取mask
	 */
	public int getLimitTypeMask(int index) {
		// One bit per index, e.g. index 3 gives 8; Java uses only the low five bits of the shift
		// count, so index 32 gives 1 again.
		return 1 << index;
	}

	/**
	 * 限行对象
	 */
	public RouLimitObject getLimitObj(int index) {
		List<RouLimitObject> lst = lstLimit;
		if (lst != null && index >= 0 && index < lst.size()) {
			return lstLimit.get(index);
		}
		return null;
	}

	public int getImgage4RouLimitObject(RouLimitObject obj, boolean black) {
		return assistor().getImgage4RouLimitObject(obj, black);
	}
}
