/*
 * Base class for one guidance session. It registers a listener with the guidance engine and turns
 * arrival notifications into poster and navi-listener callbacks. It also caches guidance info for
 * callers and builds HUD snapshots from it. CldGuiderManager drives the lifecycle: onCreat, then
 * listener assignment and onStart, after which doDestroy, doCancle or forceEndNavigation end the
 * session. Each ending path records the drive time, fires at most one listener callback, clears
 * the listener and handler, drops isAlive and asks the manager to discard the instance; isAlive
 * lets these paths take effect only once.
 */
package com.belbetra.nv.guide.guider;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nbapi.navi.CldNavi;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.nv.guide.CldHudModel;
import com.belbetra.nv.guide.CldHudUitl;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateSpeedLevel;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.utils.CldNumber;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

import java.util.ArrayList;

/**
 * 导航抽象类，由CldGuiderBuilder建造者创建具体的实例类型。
 */
public abstract class CldGuider {

    /**
     * Assigned by the manager only after onCreat succeeds, and set to null by every ending path so
     * no callback reaches it afterwards.
     */
    protected CldGuiderLaunchListener navigatorLaunchListener;

    /**
     * Guidance info returned to callers; primed in onCreat and replaced by
     * requestNewGuideInfomation only when the map center has moved, otherwise the older snapshot
     * is returned.
     */
    protected HPGuidanceAPI.HPGDInfo gdInfomationCache;
    /**
     * Map center seen at the last cache refresh; compared coordinate by coordinate to decide
     * whether a refresh is due.
     */
    protected HPDefine.HPWPoint lastPoint = new HPDefine.HPWPoint();
    // 导航是否自然完成
    protected volatile boolean naviFinish = false;
    // 导航开始时间
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Makes the near-destination notice fire at most once per guider instance, since nothing here
     * sets it back to false.
     */
    private boolean isNotifyApproachDest = false;

    /**
     * Counts destination-arrival notifications since the last reset; when the engine passes no
     * arrival parameters, only the first of them (count 1) is acted on. It goes back to 0 after an
     * arrival is handled, or through setPostArriveCount.
     */
    private volatile int postArriveCount = 0;
    /**
     * True from onStart (or onResume) until the first ending call; each ending path checks it so
     * teardown and its callback happen once.
     */
    public volatile boolean isAlive = false;
    /**
     * Bound to the looper of the thread that constructs the guider, so arrival work posted from
     * engine callbacks runs there; ending paths null it, after which later notifications drop
     * their work.
     */
    protected Handler guiderHandler = new Handler();

    /**
     * 获得navigatorLaunchListener
     *
     * @return navigatorLaunchListener 获得navigatorLaunchListener
     */
    public void setPostArriveCount(int count) {
        postArriveCount = count;
    }

    public CldGuiderLaunchListener getNavigatorLaunchListener() {
        return navigatorLaunchListener;
    }

    /**
     * 设置navigatorLaunchListener
     *
     * @param navigatorLaunchListener 设置navigatorLaunchListener
     */
    public void setNavigatorLaunchListener(
            CldGuiderLaunchListener navigatorLaunchListener) {
        this.navigatorLaunchListener = navigatorLaunchListener;
    }

    /**
     * 生命周期方法，此方法不允许被外部调用。
     *
     * @return 创建结果，0表示成功。
     */
    protected int onCreat() {
        // Returns -1 without a guidance API, or the nonzero result of registering the listener;
        // only on 0 are guide and drive-achievement parameters reset and the info cache primed,
        // and only then does the manager start the guider.
        CldLog.i(CldGuide.TAG, getClass().getName() + "onCreat");
        HPGuidanceAPI guidanceAPI = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        if (guidanceAPI == null) {
            return -1;
        }
        HPGuidanceAPI.HPGuidanceListener tListener = new HPGuidanceAPI.HPGuidanceListener();
        tListener.setOnNotifyListener(new HPGuidanceAPI.HPOnNotifyInterface() {
            // Always returns false; type 0 is a pass-point arrival, type 1 a destination arrival,
            // and other types are ignored.
            public boolean onNotify(final int iNotifyType, final Object param) {
                // 0：到达途经点
                if (iNotifyType == 0) {
                    if (guiderHandler != null) {
                        // Work is posted rather than run inline so poster and navi-listener calls
                        // happen on the handler's thread.
                        guiderHandler.post(new Runnable() {
                            public void run() {
                                CldGuide.isOverPass = true;
                                CldGuidePoster.getInstance().onArrivePass(param);
                                if (null != CldNavi.getInstance()
                                        .getNaviListener()) {
                                    CldNavi.getInstance()
                                            .getNaviListener()
                                            .onArrivedPassPoint(
                                                    ((HPGuidanceAPI.HPGDNTFParamsArrival) param).passedOrder);
                                }
                            }
                        });
                    }
                } else if (iNotifyType == 1) { // 1：到达终点
                    // These flags and the counter are updated on the engine's calling thread,
                    // before the duplicate check.
                    CldGuide.isPlayArriveDest = true;
                    postArriveCount++;
                    // 过滤重复的到达终点消息
                    boolean isIncrease = false;
                    HPGuidanceAPI.HPGDNTFParamsArrival paramsArrival = (HPGuidanceAPI.HPGDNTFParamsArrival) param;
                    if (paramsArrival != null) {
                        // With parameters, only a non-emulated arrival that shows the arrival
                        // symbol is handled; without them, only the first notification since the
                        // last reset, so counts 2 and 3 of a repeated burst are dropped.
                        isIncrease = !paramsArrival.blEmu
                                && paramsArrival.blShowSymbol;
                    } else {
                        isIncrease = 1 == postArriveCount;
                    }
                    if (isIncrease && guiderHandler != null) {
                        guiderHandler.post(new Runnable() {
                            public void run() {
                                CldGuidePoster.getInstance().onArriveDest(param);
                                if (null != CldNavi.getInstance()
                                        .getNaviListener()) {
                                    CldNavi.getInstance().getNaviListener()
                                            .onArriveDestination();
                                }
                                // 发送最后一个Hud消息
                                CldGuidePoster.getInstance().onHudUpdate(
                                        lastHudGdInfo);
                                lastHudGdInfo = null;
                                postArriveCount = 0;

                                // 循环模拟导航时不自动销毁
                                CldGuider navigator = CldGuiderManager
                                        .getInstance().getNavigator();
                                // A looping simulation keeps the session alive so the route can
                                // repeat; any other guider ends here as a natural finish.
                                if (navigator != null
                                        && navigator instanceof CldSimulatelGuider
                                        && CldSimulate.getInstance().isLoop()) {
                                    return;
                                }
                                // Must be set before doDestroy so that it reports onFinish instead
                                // of onInterupt.
                                naviFinish = true;
                                doDestroy();
                            }
                        });
                    }
                }
                return false;
            }
        });

        // A nonzero result is returned unchanged and leaves guide parameters and the cache
        // untouched.
        int iRet = guidanceAPI.setGuidanceListener(tListener);
        if (iRet != 0) {
            return iRet;
        }
        CldGuide.resetGuideParams();

        CldDriveAchievement.getInstance().resetParams();

        gdInfomationCache = CldGuide.getGdInfo(false);
        return iRet;
    }

    /**
     * 生命周期方法，此方法不允许被外部调用。
     */
    protected void onStart() {
        // Resets the finish flag so a later doDestroy reports an interruption unless an arrival
        // sets it again; startTime is the base for the drive time recorded on exit.
        isAlive = true;
        naviFinish = false;
        startTime = SystemClock.uptimeMillis();

        // 启动导航获取始发地城市
        CldGuide.getStartCityName();
        CldGuide.isOverPass = false;
        CldGuidePoster.getInstance().onStartGuide();
    }

    /**
     * 生命周期方法，此方法不允许被外部调用。
     */
    protected boolean onDraw() {
        return false;
    }

    /**
     * 生命周期方法，此方法不允许被外部调用。
     */
    public boolean onResume() {
        // Only marks the guider alive; it does not restore the handler or listener cleared by an
        // ending path.
        if (!isAlive) {
            isAlive = true;
        }
        return false;
    }

    /**
     * 生命周期方法,此方法不允许被外部调用。
     */
    public boolean onPause() {
        return false;
    }

    /**
     * 记录导航所用的时间
     */
    private void recordNavigationTakeTime() {
        endTime = SystemClock.uptimeMillis();
        // Uptime is used so wall-clock changes do not skew the result; integer division truncates,
        // e.g. 125400 ms gives 125 seconds.
        int takeTime = (int) ((endTime - startTime) / 1000);
        CldDriveAchievement.getInstance().setDriveTime(takeTime);

    }

    /**
     * 内部销毁方法 不调用callback
     *
     * @return boole是否已经销毁
     */
    protected boolean destroyInner() {
        // isAlive is cleared before calling back into the manager, whose destoryNavigator calls
        // this method again on the same instance; the cleared flag makes that nested call return
        // at once.
        if (isAlive) {
            // 对应位置还原
            isAlive = false;
            navigatorLaunchListener = null;
            guiderHandler = null;
            CldGuiderManager.getInstance().destoryNavigator();
        }
        return true;
    }

    /**
     * 生命周期方法，导航销毁方法，当导航被调用此方法后，此实体销毁。
     * 此时会调用 {@link CldGuiderLaunchListener#onFinish() 导航销毁} 回调 ， <b>切记</b>
     * 不要继续使用同发出此方法时的 <code>CldGuider</code> 实例。
     */
    public boolean doDestroy() {
        // Only the first call on a live guider does anything; later calls just return false.
        if (isAlive) {
            // 记录导航所用的时间
            recordNavigationTakeTime();

            // naviFinish is set only by a handled destination arrival, so every other caller,
            // including forceEndNavigation, gets onInterupt with an empty Bundle.
            if (naviFinish) {
                if (navigatorLaunchListener != null) {
                    navigatorLaunchListener.onFinish();
                }
                CldLog.i(CldGuide.TAG, getClass().getName() + "onFinish");
            } else {
                if (navigatorLaunchListener != null) {
                    navigatorLaunchListener.onInterupt(new Bundle());
                }
                CldLog.i(CldGuide.TAG, getClass().getName() + "onInterupt");
            }

            // 对应位置还原
            navigatorLaunchListener = null;
            guiderHandler = null;
            // Cleared before destoryNavigator so the manager's call to destroyInner skips its own
            // teardown.
            isAlive = false;
            CldGuiderManager.getInstance().destoryNavigator();
        }
        return false;
    }

    /**
     * 导航取消方法，当导航被调用此方法后，此实体销毁。
     * 此时会调用 {@link CldGuiderLaunchListener#onCancle(Bundle)取消导航} 回调 ， <b>切记</b>
     * 不要继续使用同发出此方法时的 <code>CldGuider</code> 实例。
     *
     * @param bundle 外部自定义参数，会直接返回给回调方法。
     * @return boolean 是否销毁成功。
     */
    public boolean doCancle(Bundle bundle) {
        // Unlike doDestroy, this reports onCancle with the caller's bundle and posts the
        // guide-exit message; it returns true whether or not the guider was alive.
        if (isAlive) {
            // 记录导航所用的时间
            recordNavigationTakeTime();

            if (navigatorLaunchListener != null) {
                navigatorLaunchListener.onCancle(bundle);
            }

            // 发送Guide退出消息
            CldGuidePoster.getInstance().onCancleGuide();
            CldLog.i(CldGuide.TAG, getClass().getName() + "onCancle");

            // 对应位置还原
            navigatorLaunchListener = null;
            guiderHandler = null;
            isAlive = false;
            CldGuiderManager.getInstance().destoryNavigator();
        }
        return true;
    }

    /**
     * 导航强制结束方法，当导航被调用此方法后，此实体销毁。
     *
     * @param data 外部自定义参数。
     * @return boolean是否销毁成功。
     */
    public boolean forceEndNavigation(Bundle data) {
        // Same as doDestroy; the bundle is not used.
        return doDestroy();
    }

    /**
     * 导航信息主动获取方法，该方法返回一个 <code>HPGDInfo</code> 对象，该对象将包含一些基本的导航信息。
     *
     * @return HPGDInfo 返回导航信息。
     */
    public HPGuidanceAPI.HPGDInfo getNavigationInfomation() {
        // Queries the engine afresh only while no snapshot has been cached.
        return gdInfomationCache != null ? gdInfomationCache : CldGuide
                .getGdInfo(false);
    }

    /**
     * Static, so the snapshot is shared by all guider instances; the arrival handler resends and
     * clears it.
     */
    private static CldHudInfo lastHudGdInfo = null;

    /**
     * Builds one HUD snapshot and posts it. The guide, GPS, camera, JV, lane and SA sections are
     * each filled only when their own data is present, and nothing is sent when gdInfo or its JV
     * data is null.
     */
    public static void onHudUpdate(HPGuidanceAPI.HPGDInfo gdInfo) {
        if (gdInfo == null) {
            return;
        }
        HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
        if (jv == null) {
            return;
        }
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();

        CldHudInfo hudInfo = new CldHudInfo();
        // The guide section needs a planned route; without one the HUD gets only the other
        // sections.
        if (CldRoute.isPlannedRoute()) {

            CldHudModel.HudGuide hudGuide = new CldHudModel.HudGuide();
            hudGuide.direction = (short) jv.eDirection;

            if (jv.ucNumber > 0) {
                // 控制最近一个pin导航箭头
                HPGuidanceAPI.HPGDPinInfo first = jv.getPinInfo(0);
                short type = first.eSPGPType;
                // The nearest pin's direction becomes 0 when the pin is 5000 or more away, e.g. a
                // pin at 5200 shows 0 while one at 300 keeps eDirection.
                if (first.lRemLength >= 5000) { // 剩余距离较远时，导航箭头显示成直行
                    hudGuide.direction = 0;
                } else if (type == 1) {

                    if (hudGuide.remDistance > 500) {
                        hudGuide.direction = 0;
                    }
                } else if (type == 2) {
                    if (hudGuide.remDistance > 500) {
                        hudGuide.direction = 0;
                    }
                }
            } else {
                if (hudGuide.remDistance > 5000) {
                    hudGuide.direction = 0;
                } else
                if (hudGuide.remDistance > 500) {
                    hudGuide.direction = 0;
                }
            }
            // distance is the nearest pin's remaining length, while remDistance and remTime come
            // from the whole-route query below.
            hudGuide.distance = jv.getPinInfo(0).lRemLength;
            HPDefine.HPLongResult remaindis = new HPDefine.HPLongResult();
            HPDefine.HPLongResult remainTime = new HPDefine.HPLongResult();
            CldGuide.getRemainDistanceAndTime(-1, remaindis, remainTime);
            hudGuide.remDistance = remaindis.getData();
            // A remaining distance of 0 is reported as 1.
            if (hudGuide.remDistance == 0) {
                hudGuide.remDistance = 1;
            }
            hudGuide.remTime = remainTime.getData();
            String roadName = "";
            String uiName1 = jv.getPinInfo(0).uiName1;
            String uiName2 = jv.getPinInfo(0).uiName2;
            String roadNo = jv.getPinInfo(0).uiRoadNo;
            // Every road name begins with a space: one name gives the road number plus the name,
            // two names are joined with a semicolon, and no name gives a fixed fork label.
            if (!TextUtils.isEmpty(uiName1)) {
                if (TextUtils.isEmpty(uiName2)) {
                    // The road number is dropped when its second character matches the name's
                    // first or the name already starts with it, so it is not repeated; e.g. number
                    // S1 with name Ring gives S1Ring, and name S1Ring stays S1Ring.
                    if ((!TextUtils.isEmpty(roadNo) && roadNo.length() > 1 && roadNo
                            .charAt(1) == uiName1.charAt(0))
                            || (!TextUtils.isEmpty(roadNo) && uiName1
                            .startsWith(roadNo))) {
                        roadNo = null;
                    }
                    uiName1 = (TextUtils.isEmpty(roadNo) ? "" : roadNo)
                            + uiName1;
                    roadName = " " + uiName1;
                } else {
                    roadName = " " + uiName1 + ";" + uiName2;
                }
            } else {
                roadName = " 岔路口";
            }
            hudGuide.roadName = roadName;
            // Speed, time and heading are filled only with valid GPS and a created map view or
            // initialised GL flag, because the heading is read from the map view's car icon.
            if (gpsInfo != null && CldLocator.isGpsValid()
                    && (CldMapApi.isMapViewCreated || CldBaseGlobalvas.getInstance().bInitGl)) {
                hudGuide.speed = (int) gpsInfo.dSpeed;
                HPDefine.HPSysTime time = gpsInfo.time;
                // Seconds since midnight, e.g. 01:02:03 gives 3723.
                hudGuide.time = time.Hour * 3600 + time.Minute * 60
                        + time.Second;
                HPMapAPI.HPMapCarIconInfo iconinfo = new HPMapAPI.HPMapCarIconInfo();
                HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
                mapView.getCarIconInfo(true, false, iconinfo);
                // Turns the car icon direction into the HUD angle, e.g. iCarDir 0 gives 90 and 180
                // gives 270.
                hudGuide.angle = (short) ((90 - iconinfo.iCarDir + 360) % 360);

            }

            hudGuide.roadDescType = CldHudUitl.getNextEnterTip(gdInfo);
            // Type 1 replaces the pin-based name with the current road name, or a fixed label when
            // that is empty.
            if (hudGuide.roadDescType == 1) {// 当前道路信息
                String locRoadName = CldHudUitl.getLocRoadName();
                if (!TextUtils.isEmpty(locRoadName)) {
                    hudGuide.roadName = " " + locRoadName;
                } else {
                    hudGuide.roadName = " 当前道路";
                }
            }
            hudInfo.setHudGuide(hudGuide);
        }

        CldLocator.GPSPosInfo gpsPos = CldLocator.getGpsPosInfo();
        if (gpsInfo != null && gpsPos != null && CldLocator.isGpsValid()) {
            CldHudModel.HudGps hudGps = new CldHudModel.HudGps();
            hudGps.course = 0;
            HPDefine.HPSysTime time = gpsInfo.time;
            // Joins the year, a two-digit month and a two-digit day into one digit string, then
            // parses it to an int; month 3 and day 7 become 03 and 07.
            String monthStr = String.format("%d%s%s", time.Year,
                    time.Month > 9 ? time.Month : "0" + time.Month,
                    time.Day > 9 ? time.Day : "0" + time.Day);
            hudGps.date = CldNumber.parseInt(monthStr);
            hudGps.time = time.Hour * 3600 + time.Minute * 60 + time.Second;
            hudGps.satalitenum = gpsInfo.iSatNum;
            hudGps.speed = (int) gpsInfo.dSpeed;
            hudGps.x = gpsPos.x;
            hudGps.y = gpsPos.y;
            hudGps.z = gpsPos.z;

            hudInfo.setHudGps(hudGps);
        }

        HPGuidanceAPI.HPGDPinExInfo pinEx = gdInfo.getPinEx();
        // A nonzero eType is needed for the camera section.
        if (pinEx.eType != 0) {
            CldHudModel.HudCamera hudCamera = new CldHudModel.HudCamera();
            // For eType 2 the code is shifted by 20 - 1000, e.g. lCode 1005 becomes 25; other
            // types use lCode as is.
            hudCamera.type = (short) ((pinEx.eType == 2) ? (pinEx.lCode + 20 - 1000)
                    : pinEx.lCode);
            hudCamera.distance = pinEx.lRemLength;
            hudCamera.speed = (short) pinEx.lSpeedLimit;
            if (4 == pinEx.lCode
                    && 2 == pinEx.eStatus) {
                // Range fields are filled only when lCode is 4 and eStatus is 2; the limit comes
                // from the upper 16 bits, e.g. 0x00500000 gives 80.
                int curLimitSpeed = (pinEx.lSpeedLimit >> 16) & 0xFFFF;
                // During emulation the simulated speed level overrides that limit with 40, 100 or
                // 180.
                if (CldGuide.isInNaviEmuStatus()) {
                    SimulateSpeedLevel level = CldSimulate.getInstance()
                            .getSpeedLevel();
                    if (level == SimulateSpeedLevel.SLOW) {
                        curLimitSpeed = 40;
                    }
                    if (level == SimulateSpeedLevel.NORMAL) {
                        curLimitSpeed = 100;
                    }
                    if (level == SimulateSpeedLevel.FAST) {
                        curLimitSpeed = 180;
                    }
                }
                // When the limit exceeds the average speed by more than 10 percent, the average is
                // sent instead; e.g. limit 100 and average 80 gives 80, since 100 > 88.
                if (CldLocator.isGpsValid() && gpsInfo != null
                        && (curLimitSpeed > (gpsInfo.dAvgSpeed * 1.1))) {
                    hudCamera.rangeSpeed = (int) gpsInfo.dAvgSpeed;
                } else {
                    hudCamera.rangeSpeed = curLimitSpeed;
                }
                hudCamera.rangeDistance = pinEx.lRemLength;
            }
            hudInfo.setHudCamera(hudCamera);
        }
        if (jv.eType != 0) {
            HPDefine.HPLongResult jvId = new HPDefine.HPLongResult();
            HPDefine.HPLongResult jvIndex = new HPDefine.HPLongResult();
            HPDefine.HPLongResult jvRemainingDis = new HPDefine.HPLongResult();
            // The JV section is added only when the engine reports the current id and index with
            // result 0.
            if (CldNvBaseEnv.getHpSysEnv().getGuidanceAPI()
                    .getCurrentJVID(jvId, jvIndex, jvRemainingDis) == 0) {
                CldHudModel.HudJv hudJv = new CldHudModel.HudJv();
                hudJv.id = jvId.getData();
                hudJv.index = jvIndex.getData();
                hudJv.type = jv.eType;
                hudInfo.setHudJv(hudJv);
            }
        }
        // 车道信息
        byte b5NumOfLanes = jv.b5NumOfLanes;
        if (b5NumOfLanes > 0) {
            CldHudModel.HudLane hudLane = new CldHudModel.HudLane();
            hudLane.count = b5NumOfLanes;
            // Copies one state byte per lane, b5NumOfLanes of them.
            for (int i = 0; i < b5NumOfLanes; i++) {
                byte laneState = jv.getByteLaneStates(i);
                hudLane.lane_list[i] = laneState;
            }
            hudInfo.setHudLane(hudLane);
        }
        ArrayList<HPGuidanceAPI.HPGDPinInfo> sas = CldGuide.getSAFromGd(gdInfo);
        if (sas.size() > 0) {
            CldHudModel.HudSA hudSa = new CldHudModel.HudSA();
            // At most two entries are sent even if more exist; the second is filled only when
            // present.
            hudSa.count = sas.size() > 2 ? 2 : sas.size();
            HPGuidanceAPI.HPGDPinInfo saInfo = sas.get(0);
            hudSa.sa1Distance = saInfo.lRemLength;
            hudSa.sa1Name = saInfo.uiName1;

            if (sas.size() > 1) {
                HPGuidanceAPI.HPGDPinInfo saInfo2 = sas.get(1);
                hudSa.sa2Distance = saInfo2.lRemLength;
                hudSa.sa2Name = saInfo2.uiName1;
            }
            hudInfo.hudSa = hudSa;
        }

        // Stored before posting so the arrival handler can resend this last snapshot.
        lastHudGdInfo = hudInfo;
        CldGuidePoster.getInstance().onHudUpdate(hudInfo);
    }

    /**
     * 获取最新的导航信息，地图中心点未变化时返回缓存的导航信息。
     *
     * @return HPGDInfo 导航信息
     */
    public HPGuidanceAPI.HPGDInfo requestNewGuideInfomation() {
        // 如果当前导航未运行或正在算路、偏航重算路，则返回缓存的导航信息
        if (!isAlive || CldRoute.isPlanningRoute()
                || CldRoute.isYawingReplanningRoute()) {
            return gdInfomationCache;
        }

        // A fresh engine snapshot replaces the cache only when the map center has moved since the
        // last refresh. Otherwise the existing cache is returned, as it also is when the snapshot
        // shows zero remaining distance and time or lacks JV data.
        HPLocAPI locapi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
        HPGuidanceAPI.HPGDInfo curInfo = CldGuide.getGdInfo(false);

        if (locapi != null && curInfo != null) {
            // 表示导航结束
            if (curInfo.lRemDistance == 0 && curInfo.lRemTime == 0) {
                return gdInfomationCache;
            }
            HPGuidanceAPI.HPGDJV jv = curInfo.getJv();
            if (jv == null)
                return gdInfomationCache;
            HPDefine.HPWPoint point = CldMapApi.getNMapCenter();

            // Refreshing only on movement means repeated calls with a still map center skip the
            // near-destination check, HUD push and limit refresh.
            if (point.x != lastPoint.x || point.y != lastPoint.y) {
                lastPoint.x = point.x;
                lastPoint.y = point.y;
                // On a highway with no JV picture displayed, the cache holds the result of
                // filterNoNameICJCSA rather than the raw snapshot.
                if (locapi.isHighWay() && !CldGuide.isDisplayJvPic()) {
                    gdInfomationCache = CldGuide.filterNoNameICJCSA(curInfo);
                } else {
                    gdInfomationCache = curInfo;
                }
                // Fires once, when the remaining distance first drops to or below
                // notifyApproachDestDis.
                if (!isNotifyApproachDest
                        && gdInfomationCache.lRemDistance <= CldGuide.notifyApproachDestDis) {
                    isNotifyApproachDest = true;
                    CldGuidePoster.getInstance().onArriveDestNear();
                }
                if (CldGuide.isPostHud()) {
                    // Exceptions from building the HUD snapshot are caught and printed so the
                    // refreshed cache is still returned.
                    try {
                        onHudUpdate(gdInfomationCache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (CldRoute.isHyPlan()) {// 限行
                    CldRouteLimit.getIns().refreshLimit();
                }
            }
        }
        return gdInfomationCache;
    }

}
