/*
 * Resolves a map point into a place name and a district name by starting up to two asynchronous
 * lookups through the POI search API and merging the answers into one PositionInfor for a
 * PositionListener. getPositionInfos first arms a timeout task, advances the shared static tag,
 * then starts the lookups the PositionType asks for; when only one lookup is needed, the other
 * one's flag is set to done in advance. Each callback sets its isGet flag, and whichever finishes
 * second cancels the timer and reports with isFinished true. If the timer runs first,
 * PositionTimerTask fills the missing names with the fallback label and reports with isFinished
 * false.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

public class CldPositonInfos {
	/**
	 * Shared by every instance and passed as the user tag of name lookups, so only the reply to
	 * the newest request is accepted. It is reset to 0 when it reaches 100 and then incremented,
	 * so a non-multi call leaves it in 1..100 (100 becomes 1, 99 becomes 100), while multi mode
	 * pins it to 0.
	 */
	public static int poiAsynTag = 0;

	private String mDistrictName = "";
	private String mPoiName = "";
	/**
	 * isGetPoi and isGetDistrict mean that part is finished or not needed; a report with
	 * isFinished true happens only once both are true.
	 */
	private boolean isGetPoi = false;
	private boolean isGetDistrict = false;
	private PositionType mPositionType = PositionType.POSITION_POI;
	private HPDefine.HPWPoint mPoint;
	private boolean isMulti = false;
	private PositionInfor mPositionInfor = new PositionInfor();
	private PositionListener mPisitionListener = null;
	private ScheduledFuture<?> timer = null;
	private PositionTimerTask mTimerTask = null;
	/**
	 * Kept apart from mPositionInfor.poiId; no lookup here writes it.
	 */
	private String poiId = "0";
	/**
	 * Fallback label used when a lookup cannot start, returns an empty name or a non-positive
	 * district code, or the timeout runs first.
	 */
	private final String mDefaultName = "地图上的点";

	/**
	 * A null point still gets stored and passed to the lookups; only the reported coordinates fall
	 * back to 0,0.
	 */
	public CldPositonInfos(PositionType type, HPDefine.HPWPoint point, boolean isMulti, PositionListener mPisitionListener) {
		this.mPositionType = type;
		this.mPoint = point;
		this.isMulti = isMulti;
		if (null != this.mPoint) {
			this.mPositionInfor.poiX = point.x;
			this.mPositionInfor.poiY = point.y;
		} else {
			this.mPositionInfor.poiX = 0;
			this.mPositionInfor.poiY = 0;
		}

		this.mPositionInfor.positionType = mPositionType;
		this.mPisitionListener = mPisitionListener;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getmDistrictName() {
		return mDistrictName;
	}

	public void setmDistrictName(String mDistrictName) {
		this.mDistrictName = mDistrictName;
	}

	public String getmPoiName() {
		return mPoiName;
	}

	public void setmPoiName(String mPoiName) {
		this.mPoiName = mPoiName;
	}

	public boolean isMulti() {
		return isMulti;
	}

	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	/**
	 * 接口回调POI信息
	 */
	public interface PositionListener {
		public void onPositionCallBack(PositionInfor p, boolean isFinished);
	}

	/**
	 * 位置类型
	 */
	public enum PositionType {
		/** 只获取POI */
		POSITION_POI,
		/** 只获取行政区划 */
		POSITION_DISTRICT,
		/** 获取位置的所有信息 */
		POSITION_ALL,
		/** 获取POI和行政区划信息 */
		POSITION_POI_DISTRICT
	}

	public static class PositionInfor {
		/** 位置X坐标 */
		public long poiX = 0;
		/** 位置Y坐标 */
		public long poiY = 0;
		/** 地点类型 */
		public int typeCode = 0;
		/** 行政区划名 */
		public String districtName = "";
		/** 地点名 */
		public String poiName = "";
		/** 地点ID */
		public String poiId = "";
		public int districtId = 0;
		/** 位置类型 */
		public PositionType positionType = PositionType.POSITION_POI;
		/** 地图动作类型 */
		public int actionType = 0;
		/** kcode */
		public String kCode = "";
	}

	/**
	 * startTask runs before any lookup so that a lookup refused at once (negative return) can
	 * cancel the timer it just armed instead of an older one. POSITION_ALL and
	 * POSITION_POI_DISTRICT take the same path.
	 */
	public synchronized void getPositionInfos(boolean isFullName, boolean isFilter) {
		startTask();
		if (poiAsynTag == 100) {
			poiAsynTag = 0;
		}
		// 连逛时不累加tag值
		if (isMulti) {
			poiAsynTag = 0;
		} else {
			poiAsynTag = poiAsynTag + 1;
		}
		switch (mPositionType) {
		case POSITION_POI:
			isGetDistrict = true;
			getPoiName();
			break;
		case POSITION_DISTRICT:
			isGetPoi = true;
			getDistrictName(isFullName, isFilter);
			break;
		case POSITION_ALL:
		case POSITION_POI_DISTRICT:
			getPoiName();
			getDistrictName(isFullName, isFilter);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears isGetPoi, then asks for the nearest name around mPoint with the current tag; 200 is
	 * passed through to the API unchanged.
	 */
	private void getPoiName() {
		isGetPoi = false;
		final HPPOISearchAPI api = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
		int ret = api.asyncGetNearestName(mPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

			@Override
			public void OnGetNearestInfo(int errcode, int userTag, String name, int typeCode) {
				// Replies carrying an older tag are dropped, e.g. a reply tagged 4 after the tag
				// has moved to 5; multi mode accepts every reply.
				if (poiAsynTag == userTag || isMulti) {
					isGetPoi = true;
					mPoiName = TextUtils.isEmpty(name) ? mDefaultName : name;
					if (isGetDistrict && isGetPoi) {
						cancelTask();
						mPositionInfor.poiName = mPoiName;
						mPositionInfor.districtName = mDistrictName;
						mPisitionListener.onPositionCallBack(mPositionInfor, true);
					}
				}

			}
		}, poiAsynTag);
		// A negative return means no callback will come, so the POI half is completed here with
		// the fallback label and reported now if the district half is already done.
		if (ret < 0) {
			isGetPoi = true;
			mPoiName = mDefaultName;
			if (isGetDistrict) {
				cancelTask();
				mPositionInfor.poiName = mPoiName;
				mPositionInfor.districtName = mDistrictName;
				mPisitionListener.onPositionCallBack(mPositionInfor, true);
			}
		}
	}

	/**
	 * Uses the fixed tag -100, so district replies are never treated as out of date by the
	 * poiAsynTag check.
	 */
	private void getDistrictName(final boolean isFullName, final boolean isFilter) {
		isGetDistrict = false;
		final HPPOISearchAPI api = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
		int ret = api.asyncGetDistrictIDByCoord(mPoint, 20, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

			@Override
			public void OnGetNearestInfo(int errcode, int userTag, String name, int code) {
				if (userTag == -100) {
					isGetDistrict = true;
					mPositionInfor.districtId = code;
					// A positive code is a district ID: with isFullName the full name is built
					// with isFilter, otherwise element 1 of getSingleDistrict(code, 3) is used,
					// and a null there keeps the earlier mDistrictName, which starts as "".
					if (code > 0) {
						isGetDistrict = true;
						if (isFullName) {
							mDistrictName = CldSearchUtils.getDistrictFullName(code, isFilter);
						} else {
							Object[] objects = CldSearchUtils.getSingleDistrict(code, 3);
							if (objects[1] != null) {
								mDistrictName = (String) objects[1];
							}
						}

					} else {
						mDistrictName = mDefaultName;
					}

					if (isGetDistrict && isGetPoi) {
						cancelTask();
						mPositionInfor.poiName = mPoiName;
						mPositionInfor.districtName = mDistrictName;
						mPisitionListener.onPositionCallBack(mPositionInfor, true);
					}

				}

			}
		}, -100);
		// As with the POI lookup, a refused request completes the district half with the fallback
		// label and reports at once if the POI half is done.
		if (ret < 0) {
			isGetDistrict = true;
			mDistrictName = mDefaultName;
			if (isGetPoi) {
				cancelTask();
				mPositionInfor.districtName = mDistrictName;
				mPositionInfor.poiName = mPoiName;
				mPisitionListener.onPositionCallBack(mPositionInfor, true);
			}
		}
	}

	/**
	 * Cancels any pending timeout before scheduling a new PositionTimerTask with a delay of 10000,
	 * so one instance has at most one live timeout.
	 */
	public void startTask() {
		cancelTask();
		mTimerTask = new PositionTimerTask();
		timer = CldTask.schedule(mTimerTask, 10000);
	}

	public void cancelTask() {
		if (null != timer) {
			// cancel(true) may interrupt the task if it is already running; the timer reference
			// itself is kept.
			timer.cancel(true);
		}
	}

	class PositionTimerTask extends TimerTask {
		@Override
		public void run() {
			// A partial report does not stop the lookups: a callback arriving after the timeout
			// still reports again, this time with isFinished true.
			if (isGetPoi && isGetDistrict) {
				cancelTask();
			} else {
				if (!isGetDistrict && !isGetPoi) {
					mPositionInfor.districtName = mDefaultName;
					mPositionInfor.poiName = mDefaultName;
				} else if (!isGetDistrict) {
					mPositionInfor.districtName = mDefaultName;
					mPositionInfor.poiName = mPoiName;
				} else if (!isGetPoi) {
					mPositionInfor.poiName = mDefaultName;
					mPositionInfor.districtName = mDistrictName;
				}
				mPisitionListener.onPositionCallBack(mPositionInfor, false);
			}
		}

	}

	@Override
	public String toString() {
		return "CldPositonInfos [districtName=" + mDistrictName + ", poiName=" + mPoiName + ", isGetPoi=" + isGetPoi
		        + ", isGetDistrict=" + isGetDistrict + ", mPositionType=" + mPositionType + ", mPoint=" + mPoint
		        + ", isMulti=" + isMulti + ", mPositionInfor=" + mPositionInfor + ", mPisitionListener="
		        + mPisitionListener + ", timer=" + timer + ", mTimerTask=" + mTimerTask + "]";
	}

}
