/*
 * Static checks used before route planning. They test positions, truck settings and road IDs for
 * validity and equality, decide whether a request can be planned entirely from offline map data,
 * and enforce distance limits for online planning. checkCanOnLineCalc measures start, first pass
 * point and destination with the engine's metre distance, and returns 0 or a negative code for the
 * first limit that fails. Its lower limit is the shared minDistance, which setMinDistance changes
 * for all later calls.
 */
package com.belbetra.nv.route.utils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

public class CldRouteUtis {
	/**
	 * Lower distance bound in metres for checkCanOnLineCalc; it is 50 unless setMinDistance
	 * changes it.
	 */
	private static int minDistance = 50;


	public static boolean checkRPPoint(CoordinatePoint pt) {
		// Coordinates must be strictly positive, so a zero or negative longitude or latitude
		// fails.
		if (pt == null || pt.location == null || pt.location.longitude <= 0 || pt.location.latitude <= 0) {
			return false;
		}
		return true;
	}

	public static boolean checkRPPoint(HPRoutePlanAPI.HPRPPosition pt) {
		if (pt == null || pt.getPoint() == null || pt.getPoint().x <= 0 || pt.getPoint().y <= 0) {
			return false;
		}
		return true;
	}

	// 相同true，不同为false
	public static boolean isSameTruckSetting(HPOSALDefine.HPTruckSetting truckSetting, HPOSALDefine.HPTruckSetting truckSetting2) {
		if (truckSetting != null && truckSetting2 != null) {
			// Only height, weight, license number type and width are compared; two nulls count as
			// the same and one null as different.
			if (truckSetting.iHeight != truckSetting2.iHeight
					|| truckSetting.iWeight != truckSetting2.iWeight
					|| truckSetting.uiLicenseNumberType != truckSetting2.uiLicenseNumberType
					|| truckSetting.iWidth != truckSetting2.iWidth) {
				return false;
			}

		} else if (truckSetting == null && truckSetting2 == null) {
			return true;
		} else {
			return false;
		}

		return true;
	}

	// 本地避免相同的点的比较
	public static boolean isSameRPPoint(HPRoutePlanAPI.HPRPPosition pt, HPRoutePlanAPI.HPRPPosition pt2) {
		if (pt != null && pt2 != null) {
			// Only x and y are compared, and both positions must return a non-null point.
			if (pt.getPoint().x != pt2.getPoint().x || pt.getPoint().y != pt2.getPoint().y) {
				return false;
			}
		} else if (pt == null && pt2 == null) {
			return true;
		} else {
			return false;
		}

		return true;
	}

	// 判断uid是否有效
	public static boolean isUseableRoadUid(HPRoutePlanAPI.HPRoadUID uid) {
		boolean useable = false;

		// A UID of 0 marks the id as unusable.
		if (uid != null && 0 != uid.UID) {
			useable = true;
		}

		return useable;
	}

	// 本地避免相同的点的比较
	public static boolean isSameRoadUid(HPRoutePlanAPI.HPRoadUID uid, HPRoutePlanAPI.HPRoadUID uid2) {
		// Both ids must be usable before CellID and UID are compared. Two nulls are equal, and any
		// other mix is different, including two non-null ids whose UID is 0.
		if (isUseableRoadUid(uid) & isUseableRoadUid(uid2)) {
			if (uid.CellID != uid2.CellID || uid.UID != uid2.UID) {
				return false;
			}
		} else if (uid == null && uid2 == null) {
			return true;
		} else {
			return false;
		}

		return true;
	}

	public static boolean isCalOnlineMulRoute(RoutePlanParam routePlanParam) {
		if (null == routePlanParam) {
			return false;
		}

		// True only when the bit with value 8 is set in planOption; a null parameter gives false.
		if ((routePlanParam.planOption & 8) == 8) {
			return true;
		}

		return false;
	}

	// 是否离线算路
	public static boolean isCanOffLineCalc(RoutePlanParam routePlanParam) {

		// routePlanParam must not be null. Start and destination must each be non-null and inside
		// an offline map, while null or empty pass and avoid lists count as offline.
		HPRoutePlanAPI.HPRPPosition S = routePlanParam.start;
		HPRoutePlanAPI.HPRPPosition D = routePlanParam.destination;
		ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = routePlanParam.passLst;

		ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst = routePlanParam.avoidLst;
		boolean isPassOffline = true;
		if (null != passLst) {
			for (int i = 0; i < passLst.size(); ++i) {
				if (!isOffLineMapRPPoint(passLst.get(i))) {
					isPassOffline = false;
					break;
				}
			}
		}

		boolean isAvoidOffline = true;
		if (null != avoidLst) {
			for (int i = 0; i < avoidLst.size(); ++i) {
				if (!isOffLineMapRPPoint(avoidLst.get(i))) {
					isAvoidOffline = false;
					break;
				}
			}
		}

		return isOffLineMapRPPoint(S) && isOffLineMapRPPoint(D) && isPassOffline && isAvoidOffline;
	}

	// 是否离线路径规划
	public static boolean isCanOffLineReCalc() {
		// Only route detail items not yet passed must lie in an offline map, and with no items the
		// result is true.
		int itemCount = CldGuide.getNumOfRouteDetailItem();
		for (int i = 0; i < itemCount; i++) {
			HPGuidanceAPI.HPGDRDInfo routeItemInfo = CldGuide.getRouteDetailItem(i);
			if(routeItemInfo != null && !routeItemInfo.blPassed) {
				if (!CldMapMgrUtil.isOfflineMapExist(routeItemInfo.getPoint(), null)) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isOffLineMapRPPoint(HPRoutePlanAPI.HPRPPosition pt) {
		if (null == pt) {
			return false;
		}

		return CldMapMgrUtil.isOfflineMapExist(pt.getPoint(), null);

	}

	public static int checkCanOnLineCalc(RoutePlanParam routePlanParam) {

		float s2p = 0;
		float p2d = 0;

		HPRoutePlanAPI.HPRPPosition S = routePlanParam.start;
		HPRoutePlanAPI.HPRPPosition D = routePlanParam.destination;
		ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = routePlanParam.passLst;
		int planMode = routePlanParam.planMode;

		// A missing start or destination is rejected before any distance is measured.
		if (S == null || D == null) {
			return -1000;
		}

		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();

		// The single-pass loop lets break skip the pass-point limits and go straight to the total
		// checks.
		do {
			// 如果有经过点，S-P，P-D分别判断
			if (passLst != null && passLst.size() > 0) {
				// Only the first pass point is measured.
				HPRoutePlanAPI.HPRPPosition P = passLst.get(0);
				// An invalid first pass point is ignored: the start-to-destination distance is
				// used and p2d stays 0.
				if (!checkRPPoint(P)) {
					s2p = (float) mathAPI.getLengthByMeter((int) S.getPoint().x, (int) S.getPoint().y,
							(int) D.getPoint().x, (int) D.getPoint().y);
					break;
				}
				s2p = (float) mathAPI.getLengthByMeter((int) S.getPoint().x, (int) S.getPoint().y,
						(int) P.getPoint().x, (int) P.getPoint().y);

				// Each leg has its own codes for being under minDistance or over 5,000,000 m. For
				// example, a 30 m start-to-pass leg returns -1005 with the default of 50.
				if (s2p < minDistance) {
					return -1005;
				}
				if (s2p > 5000 * 1000) {
					return -1002;
				}
				CldLog.i("RP", "SP:" + s2p);

				p2d = (float) mathAPI.getLengthByMeter((int) P.getPoint().x, (int) P.getPoint().y,
						(int) D.getPoint().x, (int) D.getPoint().y);
				if (p2d < minDistance) {
					return -1006;
				}
				if (p2d > 5000 * 1000) {
					return -1003;
				}
				CldLog.i("RP", "PD:" + p2d);
			} else {
				s2p = (float) mathAPI.getLengthByMeter((int) S.getPoint().x, (int) S.getPoint().y,
						(int) D.getPoint().x, (int) D.getPoint().y);
			}
		} while (false);

		// Without a usable pass point p2d is 0, so this checks the direct distance; plan mode 32
		// skips only this short-distance check.
		if (s2p + p2d < minDistance && planMode != 32){
			return -1008;
		}

		if (s2p + p2d > 5000 * 1000) {
			return -1007;
		}

		return 0;
	}

	public static void setMinDistance(int minDistance) {
        CldRouteUtis.minDistance = minDistance;
	}
}
