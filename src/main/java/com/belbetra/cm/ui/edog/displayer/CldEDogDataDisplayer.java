/*
 * Refreshes the electronic-eye (camera) state once per display tick and keeps it in protected
 * fields for subclasses to read. updateAllData first clears the per-tick fields, then reads GPS
 * validity and speed, the current lane count and lane types, and the guide engine's pinned extra
 * info. updateCameraInfo turns that info into a description, an image id, region average and limit
 * speeds, and the speeding flag. getGoTime, getGoDistance and getCurSpeed format trip values for
 * display, and each shows "--" until the travelled distance is positive.
 */
package com.belbetra.cm.ui.edog.displayer;

import com.belbetra.cm.ui.edog.util.CldEDogApi;
import com.belbetra.cm.ui.edog.util.CldEDogPlayApi;
import com.belbetra.cm.ui.edog.util.CldEdogSpeedApi;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;

/**
 * 包含数据逻辑
 */
public abstract class CldEDogDataDisplayer {
	protected final String TAG = "elog";
	protected boolean hasCamera = false;
	protected boolean isSpeeding = false;
	/**
	 * Stays -1 when there is no camera info and becomes 0 when the type has no image; otherwise it
	 * holds an image id, which includes the speed limit for some camera types.
	 */
	protected int normalElecId = -1;// -1表示未初始化
	protected String elecDes = "";
	protected int gpsSpeed = -1;
	protected boolean isRegion = false;
	/**
	 * averSpeed and limitSpeed are set only for an active region speed check (TypeCode 4 with
	 * eStatus 2) and are -1 otherwise.
	 */
	protected int averSpeed = -1;
	protected int limitSpeed = -1;
	protected int mLaneNum = -1;
	/**
	 * Lane info is fetched only when the clamped lane count is positive; otherwise it stays null.
	 */
	protected byte[] mType = null;
	protected boolean isGpsValid = false;
	/**
	 * unInit does not reset this; initStartTime sets it once, and getGoTime measures elapsed time
	 * from it.
	 */
	protected long mStartTime = 0;
	public final static int MAX_LANE_NUM = 9;

	public void updateAllData() {
		// Clearing first means a tick with no pin info cannot keep the previous tick's camera
		// flags.
		unInit();
		isGpsValid = isGpsValid();
		// Must run before updateCameraInfo, because the normal-camera branch compares gpsSpeed
		// with the limit.
		gpsSpeed = getSpeed();
		mLaneNum = getRoamLaneNum();
		if (mLaneNum > 0)
			mType = CldGuide.getRoamLaneInfo(MAX_LANE_NUM);
		updateCameraInfo();
		logEdog();
	}

	private void updateCameraInfo() {
		// Null info leaves every flag at the defaults unInit just set.
		Object exInfo = CldGuide.getPinExInfo();
		if (exInfo == null) {
			return;
		}
		// 摄像头种类信息的描述
		elecDes = getElecDesc(exInfo);
		if (exInfo instanceof HPOSALDefine.NaviCamera) {
			HPOSALDefine.NaviCamera camera = (HPOSALDefine.NaviCamera) exInfo;
			if (camera.TypeCode == 4) { // 区间测速
				HPGuidanceAPI.HPGDPinExInfo pinExInfo = CldGuideUtils.getRegionSpeedLimit(CldGuide
						.getGdInfo(false));
				// Stored even when null, which clears the previous region camera; the start and
				// end points are replaced only when it is non-null.
				CldEDogApi.getInstance().regionCamera = pinExInfo;
				if (pinExInfo != null) {
					HPGuidanceAPI guidanceAPI = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
					// Start and end are kept as references, so a fresh point is needed for each;
					// reusing one object would make both hold the end point.
					HPDefine.HPWPoint dataPt = new HPDefine.HPWPoint();
					guidanceAPI.getPinExPointByIndex(0, 1, dataPt);
					CldEDogApi.getInstance().regionCameraStart = dataPt;
					dataPt = new HPDefine.HPWPoint();
					guidanceAPI.getPinExPointByIndex(0, 2, dataPt);
					CldEDogApi.getInstance().regionCameraEnd = dataPt;
				}
				// Only eStatus 2 marks the region check as active; otherwise hasCamera and
				// isSpeeding stay false.
				if (pinExInfo != null && pinExInfo.eStatus == 2) {
					hasCamera = true;
					isRegion = true;
					int localSpeedLimit;
					if (CldNvBaseEnv.getProjectType() == 2 
								&& pinExInfo.lTKSpeedLimit > 0) {
						localSpeedLimit = pinExInfo.lTKSpeedLimit;
					} else {
						localSpeedLimit = pinExInfo.lSpeedLimit;
					}
					// The average comes from the high 16 bits of lSpeedLimit and the limit from
					// the low 16 bits of the chosen value. For example, 0x00500064 gives average
					// 80 and limit 100, so the driver is not speeding.
					averSpeed = (pinExInfo.lSpeedLimit >> 16) & 0xFFFF;
					limitSpeed = localSpeedLimit & 0xFFFF;
					// 平均车速为0时参考GPS平均速度
					if (averSpeed == 0 && CldLocator.isGpsValid()) {
						CldLocator.GPSInfo GPSInfo;
						GPSInfo = CldLocator.getGpsInfo();
						if (GPSInfo != null) {
							// The GPS average replaces only a larger value, so a zero or negative
							// GPS average leaves averSpeed at 0.
							if (GPSInfo.dAvgSpeed > averSpeed) {
								averSpeed = (int) GPSInfo.dAvgSpeed;
							}
						}
					}
					if (averSpeed > limitSpeed) {
						isSpeeding = true;
					}
				}
				return; //区间测速不绘制正常位置图标
			} else {				
				int localSpeedLimit;
				// Uses the same rule as the region case: under project type 2, a positive Z
				// overrides SpeedLimit.
				if (CldNvBaseEnv.getProjectType() == 2
							&& camera.Z > 0)
					localSpeedLimit = camera.Z;
				else {
					localSpeedLimit = camera.SpeedLimit;
				}
				// A limit of 0 or less never flags speeding, and gpsSpeed is 0 when GPS is
				// invalid, so no flag is raised then.
				if (gpsSpeed > localSpeedLimit && localSpeedLimit > 0) {
					isSpeeding = true;
				}
				// isSpeeding can be true while hasCamera stays false if the type maps to no image.
				normalElecId = getElecImageId(exInfo);
				if (normalElecId > 0) {
					hasCamera = true;
				}
			}
		} else if (exInfo instanceof HPCommonAPI.HPSafety) {
			// Safety hints carry no speed limit, so they get no speeding check.
			normalElecId = getElecImageId(exInfo);
			if (normalElecId > 0) {
				hasCamera = true;
			}
		}
	}

	/**
	 * Resets the per-tick fields to their defaults; mStartTime and mTmcContent survive.
	 */
	private void unInit() {
		isSpeeding = false;
		isRegion = false;
		hasCamera = false;
		averSpeed = -1;
		limitSpeed = -1;
		normalElecId = -1;
		isGpsValid = false;
		elecDes = "";
		gpsSpeed = -1;
		mLaneNum = -1;
		mType = null;
	}

	// 仅调试版本输出日志
	private void logEdog() {
		if (CldNaviUtil.isTestVerson()) {
			CldLog.d(TAG, "logEdog -----------start");
			CldLog.d(TAG, "hasCamera=" + hasCamera);
			CldLog.d(TAG, "isSpeeding=" + isSpeeding);
			CldLog.d(TAG, "normalElecId=" + normalElecId);
			CldLog.d(TAG, "elecDes=" + elecDes);
			CldLog.d(TAG, "gpsSpeed=" + gpsSpeed);
			CldLog.d(TAG, "isRegion=" + isRegion);
			CldLog.d(TAG, "averSpeed=" + averSpeed);
			CldLog.d(TAG, "limitSpeed=" + limitSpeed);
			CldLog.d(TAG, "isGpsValid=" + isGpsValid);
			CldLog.d(TAG, "mLaneNum=" + mLaneNum);
			CldLog.d(TAG, "mType is null =" + (mType == null));
			CldLog.d(TAG, "logEdog -----------end");
		}
	}

	/**
	 * Clamps the engine's count into 0..MAX_LANE_NUM, so 12 becomes 9 and -1 becomes 0.
	 */
	private int getRoamLaneNum() {
		// 当前所在道路车道数
		int roamLaneNum = CldGuide.getRoamLaneNum(MAX_LANE_NUM);
		if (roamLaneNum > 0) {
			if (roamLaneNum > MAX_LANE_NUM) {
				roamLaneNum = MAX_LANE_NUM;
			}
		} else {
			roamLaneNum = 0;
		}
		return roamLaneNum;
	}

	/**
	 * recordid stays 0 for cameras, so the 1001/1900 pair can match only safety info; unknown
	 * types give "".
	 */
	private String getElecDesc(Object exInfo) {
		String des = "";
		if (exInfo == null) {
			return des;
		}
		int type = 0;
		int recordid = 0;
		if (exInfo instanceof HPCommonAPI.HPCamera) {
			type = ((HPCommonAPI.HPCamera) exInfo).TypeCode;
		} else if (exInfo instanceof HPCommonAPI.HPSafety) {// 安全提示类型电子眼
			type = ((HPCommonAPI.HPSafety) exInfo).TypeCode;
			recordid = ((HPCommonAPI.HPSafety) exInfo).RecordID;
		}

		// This is checked before the switch: safety type 1001 with RecordID 1900 gives "注意急弯",
		// while any other RecordID falls through to "向左急弯".
		if (type == 1001 && recordid == 1900) {
			des = "注意急弯";
		} else if (type == 1030 || type == 1031) {
			des = "车辆汇入";
		} else {
			switch (type) {
			case 1:
				des = "闯红灯限速";
				break;
			case 2:
				des = "固定限速";
				break;
			case 3:
				des = "流动限速";
				break;
			case 4:
				des = "区间测速";
				break;
			case 5:
				des = "监控摄像头";
				break;
			case 6:
				des = "禁止停车";
				break;
			case 7:
				des = "变道监控";
				break;
			case 9:
				des = "铁路道口";
				break;
			case 10:
				des = "公交车道监控";
				break;
			case 11:
				des = "事故多发路段";
				break;
			case 12:
				des = "急下坡";
				break;
			case 13:
				des = "学校路段";
				break;
			case 14:
				des = "区间限速";
				break;
			case 15:
				des = "禁止占用应急车道";
				break;

			case 1001:
				des = "向左急弯";
				break;
			case 1002:
				des = "向右急弯";
				break;
			case 1003:
				des = "反向弯路";
				break;
			case 1004:
				des = "连续弯路";
				break;
			case 1005:
				des = "村庄路段";
				break;
			case 1006:
				des = "学校路段";
				break;
			case 1007:
				des = "注意危险";
				break;
			case 1008:
				des = "事故多发路段";
				break;
			case 1009:
				des = "急上坡";
				break;
			case 1010:
				des = "急下坡";
				break;
			case 1011:
				des = "落石路段";
				break;
			case 1012:
				des = "傍山险路";
				break;
			case 1013:
				des = "横风路段";
				break;
			case 1014:
				des = "易滑路段";
				break;
			case 1015:
				des = "堤坝路段";
				break;
			case 1016:
				des = "铁路道口";
				break;
			case 1017:
				des = "铁路道口";
				break;
			case 1018:
				des = "驼峰桥";
				break;
			case 1019:
				des = "连续下坡路段";
				break;
			case 1020:
				des = "轮渡区域";
				break;
			case 1038:
				des = "易积水路段";
				break;
			case 1039:
				des = "黄方格禁停路段";
				break;
			case 1040:
				des = "道路变窄";
				break;
			default:
				des = "";
			}
		}
		return des;
	}

	private boolean isGpsValid() {
		// Location counts as valid if either the guide record has finished locating or the locator
		// reports valid GPS.
		return CldGuideRecord.getInStance().isLocFInish() || CldLocator.isGpsValid();
	}

	/**
	 * Returns 0 when location is invalid or no GPS info exists; the double speed is truncated, so
	 * 59.9 becomes 59.
	 */
	private int getSpeed() {
		boolean gpsValid = isGpsValid();
		if (!gpsValid) {
			return 0;
		}
		int speed = 0;
		CldLocator.GPSInfo gpsInfo;
		gpsInfo = CldLocator.getGpsInfo();
		if (gpsInfo != null) {
			speed = (int) gpsInfo.dSpeed;
		}
		return speed;
	}

	public String getGoTime() {
		if (CldEdogSpeedApi.getInstance().mGoDis <= 0) {
			return "--";
		}
		String rst = "--";
		long currentTime = System.currentTimeMillis();
		// Whole minutes, rounded down. Any elapsed time up to 1 minute shows "00:01"; 125 minutes
		// shows "02:05".
		long goTime = (currentTime - mStartTime) / (60 * 1000);
		if ((currentTime - mStartTime) > 0) {
			if (goTime <= 1) {
				rst = "00:01";
			} else {
				int hour = (int) goTime / 60;
				int min = (int) goTime % 60;
				rst = String.format("%02d:%02d", hour, min);
			}
		}
		// Runs on every call once the distance is positive, passing elapsed seconds even when the
		// result stays "--".
		CldEDogPlayApi.getInstance().check((int) (currentTime - mStartTime) / 1000);
		return rst + "";
	}

	public String getGoDistance() {
		return CldEdogSpeedApi.getInstance().getDis();
	}

	/**
	 * Shows "--" until the distance is positive or while the speed is not positive.
	 */
	public String getCurSpeed() {
		if (CldEdogSpeedApi.getInstance().mGoDis <= 0) {
			return "--";
		}
		if (gpsSpeed > 0) {
			return gpsSpeed + "";
		}
		return "--";
	}

	// 导航中的电子眼图标
	private int getElecImageId(Object exInfo) {
		// Safety hints map their type to a fixed id. Cameras map theirs to a base id plus an
		// offset equal to the speed limit for types 1, 2, 3 and 14; for example, a type-2 camera
		// with limit 60 gives 54000 + 60 = 54060.
		if (exInfo == null) {
			return 0;
		}
		int imageId = 0;
		boolean isCamera = false;
		boolean isSafety = false;

		boolean isProjExCYS = CldNvBaseEnv.getProjectType() == 2;
		if (exInfo instanceof HPCommonAPI.HPCamera) {
			isCamera = true;
		} else if (exInfo instanceof HPCommonAPI.HPSafety) {
			isSafety = true;
		}
		int type = 0;
		int recordid = 0;
		int speedLimit = 0;
		int offset = 0;

		if (isSafety) {
			type = ((HPCommonAPI.HPSafety) exInfo).TypeCode;
			recordid = ((HPCommonAPI.HPSafety) exInfo).RecordID;
		} else if (isCamera) {
			type = ((HPCommonAPI.HPCamera) exInfo).TypeCode;
			if (isProjExCYS && ((HPCommonAPI.HPCamera) exInfo).Z > 0) {
				// 项目类型2优先使用Z限速
				speedLimit = ((HPCommonAPI.HPCamera) exInfo).Z;
			} else {
				speedLimit = ((HPCommonAPI.HPCamera) exInfo).SpeedLimit;
			}
		}
		// The special pairs are checked first, as in getElecDesc, so they override the type
		// switches below.
		if (isSafety && type == 1001 && recordid == 1900) {
			return 54860;// 注意急弯
		} else if (isSafety && (type == 1030 || type == 1031)) {
			return 54940;// 车辆汇入
		} else if (isCamera) {
			switch (type) {
			case 1:// 闯红灯限速
				imageId = 54170;
				offset = speedLimit;
				break;
			case 2:// 固定限速
				// Under project type 2, a type-2 camera with a positive limit uses a different
				// base id; the offset is the same in both branches.
				if (isProjExCYS && speedLimit > 0) {
					offset = speedLimit;
					imageId = 75990;
				} else {
					offset = speedLimit;
					imageId = 54000;
				}
				break;
			case 3:// 流动限速
				imageId = 54340;
				offset = speedLimit;
				break;
			case 5:// 监控摄像头
				offset = 0;
				imageId = 54000;
				break;
			case 6:// 禁止停车
				imageId = 54700;
				offset = 0;
				break;
			case 7:// 变道监控
				imageId = 54690;
				offset = 0;
				break;
			case 9:// 铁路道口
				imageId = 54870;
				offset = 0;
				break;
			case 10:// 公交车道
				imageId = 54680;
				offset = 0;
				break;
			case 11:// 事故多发
				imageId = 54880;
				offset = 0;
				break;
			case 12:// 急下坡
				imageId = 54890;
				offset = 0;
				break;
			case 13:// 学校路段
				imageId = 54900;
				offset = 0;
				break;
			case 14:// 区间限速
				imageId = 54510;
				offset = speedLimit;
				break;
			case 15:// 禁止占用应急车道
				// The offset keeps its initial 0 here.
				imageId = 54970;
				break;
			default:
				// Unknown camera types return 0, so the caller leaves hasCamera false.
				return 0;
			}
			return imageId + offset;
		}
		if (isSafety) {
			switch (type) {
			case 1001:// 向左急弯路
				imageId = 54710;
				break;
			case 1002:// 向右急弯路
				imageId = 54820;
				break;
			case 1003:// 反向弯路
				imageId = 54830;
				break;
			case 1004:// 连续弯路
				imageId = 54840;
				break;
			case 1005:// 村庄路段
				imageId = 54720;
				break;
			case 1006:// 学校路段
				imageId = 54900;
				break;
			case 1007:// 注意危险
				imageId = 54850;
				break;
			case 1008:// 事故多发路段
				imageId = 54800;
				break;
			case 1009:// 急上坡
				imageId = 54790;
				break;
			case 1010:// 急下坡
				imageId = 54890;
				break;
			case 1011:// 落石路段
				imageId = 54730;
				break;
			case 1012:// 傍山险路
				imageId = 54770;
				break;
			case 1013:// 横风路段
				imageId = 54740;
				break;
			case 1014:// 易滑路段
				imageId = 54750;
				break;
			case 1015:// 堤坝路段
				imageId = 54760;
				break;
			case 1016:// 铁路道口
				imageId = 54870;
				break;
			case 1017:// 铁路道口
				imageId = 54870;
				break;
			case 1018:// 驼峰桥
				imageId = 54780;
				break;
			case 1019:// 连续下坡路段
				imageId = 54810;
				break;
			case 1020:// 轮渡区域
				imageId = 54930;
				break;
			case 1038:// 易积水路段
				imageId = 54950;
				break;
			case 1039:// 黄方格禁停路段
				imageId = 54960;
				break;
			case 1040:// 道路变窄
				imageId = 54910;
				break;
			default:
				return 0;
			}
		}
		return imageId;
	}
	
	protected boolean isShowElecBgImage() {
		// True for any id outside the inclusive range 54710..54930; for example, 54060 and -1 give
		// true, and 54870 gives false.
		return normalElecId < 54710 || normalElecId > 54930;
	}
	
	public void setTmcContent(String tmcInfo) {
		// Kept for subclasses to read; updateAllData does not clear it.
		mTmcContent = tmcInfo;
	}
	
	protected String mTmcContent = "";
}
