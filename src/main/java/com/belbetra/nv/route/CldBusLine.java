/*
 * Keeps one process-wide bus-transfer planning state and draws the selected plan as a single
 * hot-spot overlay group. planoute records the endpoints and options, registers a result listener
 * on the shared BusPlan, then sends the request. A successful result replaces the plan list and
 * selects the first plan, which redraws the map. Selection, clearing, zoom changes and segment
 * replacement all end in updateBusLineViewInCurMapLevel. The fields live on the singleton with no
 * locking, so request callbacks and UI calls share mSelect and mBusLines.
 */
package com.belbetra.nv.route;

import android.graphics.Color;

import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.BusPlan;
import com.belbetra.mapapi.search.busline.BusPlanOption;
import com.belbetra.mapapi.search.busline.BusPlanResult;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.OnBusPlanResultListener;
import com.belbetra.mapapi.search.busline.OnPathInfoResultListener;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.PathInfo;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 公交换乘规划：保存方案和当前选中方案，把选中方案画在地图上
 */
public class CldBusLine {
    /**
     * Every draw, show, hide, focus and remove call targets this one group, so the selected plan
     * is the only bus overlay at any time.
     */
    private static final String OVERLAY_KEY = "cldbusline_route";
    private static CldBusLine mInstance = null;

    /** 换乘段切换结果，index为0表示成功 */
    public interface IPathInfoListener {
        void onPathInfo(int index, TransferPlan plan);
    }

    /**
     * One BusPlan serves both planning and path-info requests; each request sets its own listener
     * on it before sending.
     */
    private final BusPlan mBusPlan = BusPlan.newInstance();
    private HPRoutePlanAPI.HPRPPosition mStart = null;
    private HPRoutePlanAPI.HPRPPosition mDestination = null;
    private List<TransferPlan> mBusLines = new ArrayList<TransferPlan>();
    private TransferPlan mSelect = null;
    private int mPlanMode = 1;
    private boolean mStartNow = true;
    /**
     * True from planoute until its result arrives or plan() refuses the request.
     */
    private boolean mPlanning = false;

    private CldBusLine() {
    }

    public static synchronized CldBusLine getInstance() {
        if (mInstance == null) {
            mInstance = new CldBusLine();
        }
        return mInstance;
    }

    /**
     * Returns null when the point or its location is missing, so getStart and getDestination can
     * be null. Longitude goes to x and latitude to y; the long casts drop any fractional part.
     */
    private static HPRoutePlanAPI.HPRPPosition toPosition(CoordinatePoint point) {
        if (point == null || point.location == null) {
            return null;
        }
        HPRoutePlanAPI.HPRPPosition pos = new HPRoutePlanAPI.HPRPPosition();
        pos.uiName = point.name;
        HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
        pt.x = (long) point.location.longitude;
        pt.y = (long) point.location.latitude;
        pos.setPoint(pt);
        return pos;
    }

    /**
     * 公交规划，起始时间小于0表示不按出发时间规划
     */
    public void planoute(BusPlanOption option, final IRoutePlanListener listener) {
        mStart = toPosition(option.start);
        mDestination = toPosition(option.destination);
        mPlanMode = option.planMode;
        // A startTime of -1 gives false, while 0 or later gives true.
        mStartNow = option.startTime >= 0;
        mPlanning = true;
        if (listener != null) {
            listener.onRoutePlanStart();
        }
        mBusPlan.setOnBusPlanlistener(new OnBusPlanResultListener() {
            @Override
            public void onBusPlanResult(int error, BusPlanResult result) {
                mPlanning = false;
                List<TransferPlan> plans = result == null ? null : result.getTransferPlans();
                // A non-zero error code is passed through; error 0 with no plans is reported as
                // -1. On failure the earlier plan list and selection are left as they were.
                if (error != 0 || plans == null || plans.isEmpty()) {
                    if (listener != null) {
                        listener.onRoutePlanFail(error != 0 ? error : -1);
                    }
                    return;
                }
                // Copied into a new list, so later changes to the result's list do not reach
                // mBusLines.
                mBusLines = new ArrayList<TransferPlan>(plans);
                // Selecting the first plan draws it before the success callback fires, so
                // listeners find the route already on the map.
                setSelectBusLine(mBusLines.get(0));
                if (listener != null) {
                    listener.onRoutePlanSucess();
                }
            }
        });
        // When plan() returns false, the flag is cleared here and -1 is reported.
        if (!mBusPlan.plan(option)) {
            mPlanning = false;
            if (listener != null) {
                listener.onRoutePlanFail(-1);
            }
        }
    }

    public boolean isPlanningRoute() {
        return mPlanning;
    }

    /**
     * Stays true after any successful plan until clearRoute, even if a later plan fails.
     */
    public boolean isPlannedRoute() {
        return !mBusLines.isEmpty();
    }

    public boolean isStartNowPlan() {
        return mStartNow;
    }

    public int getPlanMode() {
        return mPlanMode;
    }

    public HPRoutePlanAPI.HPRPPosition getStart() {
        return mStart;
    }

    public HPRoutePlanAPI.HPRPPosition getDestination() {
        return mDestination;
    }

    public List<TransferPlan> getAllBusLine() {
        return mBusLines;
    }

    public TransferPlan getSelectBusLine() {
        return mSelect;
    }

    /**
     * Null is accepted; the redraw then removes the overlay group.
     */
    public void setSelectBusLine(TransferPlan plan) {
        mSelect = plan;
        updateBusLineViewInCurMapLevel();
    }

    /**
     * Removes the overlay without calling updateMap, unlike show and hide.
     */
    public void clearRoute() {
        mBusLines = new ArrayList<TransferPlan>();
        mSelect = null;
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(OVERLAY_KEY);
    }

    public void showBusLineOverlay() {
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(OVERLAY_KEY, true);
        CldMapController.getInstatnce().updateMap(true);
    }

    public void hideBusLineOverlay() {
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(OVERLAY_KEY, false);
        CldMapController.getInstatnce().updateMap(true);
    }

    /** 取消选中的站点 */
    public void hidePopStation() {
        // Setting an empty focus list clears the group's focused items.
        CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(OVERLAY_KEY, new ArrayList<Overlay>());
        CldMapController.getInstatnce().updateMap(true);
    }

    /** 按当前比例尺重画选中方案（线宽随比例尺变化） */
    public void updateBusLineViewInCurMapLevel() {
        // With no selection there is nothing to draw, so the group is removed.
        if (mSelect == null) {
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(OVERLAY_KEY);
            return;
        }
        // Walk segments are grey at half the ride width and ride segments are blue at full width.
        // Example: a width of 36 gives walk lines of 18 and ride lines of 36.
        int width = getLineWidth();
        ArrayList<Overlay> lines = new ArrayList<Overlay>();
        if (mSelect.walkPlan != null) {
            for (WalkSegment walk : mSelect.walkPlan) {
                addLine(lines, walk.shapeCoords, Color.rgb(120, 120, 120), width / 2);
            }
        }
        if (mSelect.ridePlan != null) {
            for (TransferSegment ride : mSelect.ridePlan) {
                addLine(lines, ride.shapeCoords, Color.rgb(99, 141, 255), width);
            }
        }
        CldHotSpotManager manager = CldHotSpotManager.getInstatnce();
        // A redraw replaces the existing group so only one exists per key. A plan whose shapes all
        // have fewer than two points yields an empty group.
        if (manager.isContainsHotspots(OVERLAY_KEY)) {
            manager.replaceHotSpotGroup(OVERLAY_KEY, lines);
        } else {
            manager.addHotSpotGroup(OVERLAY_KEY, 16, lines);
        }
    }

    /**
     * Starts at 45 times the base scale and shrinks by 10% per zoom level above 1, with a floor of
     * 2. Example: base scale 1 at level 3 gives 45 × 0.9 × 0.9 = 36.45, truncated to 36. Level 1
     * or below keeps 45.
     */
    private static int getLineWidth() {
        double width = 45 * CldBaseGlobalvas.getInstance().getBaseScal();
        for (int i = 1; i < CldMapApi.getZoomLevel(); i++) {
            width *= 0.9;
        }
        // The floor keeps lines visible at high levels. With base scale 1, level 40 gives about
        // 0.74, which is raised to 2.
        return Math.max(2, (int) width);
    }

    private static void addLine(ArrayList<Overlay> lines, List<LatLng> coords, int color, int width) {
        // A polyline needs two points, so missing or shorter shapes are skipped without notice.
        if (coords == null || coords.size() < 2) {
            return;
        }
        ArrayList<HPDefine.HPWPoint> points = new ArrayList<HPDefine.HPWPoint>();
        for (LatLng latLng : coords) {
            HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
            pt.x = (long) latLng.longitude;
            pt.y = (long) latLng.latitude;
            points.add(pt);
        }
        MapPolyLine line = new MapPolyLine();
        line.setCldWorldPoints(points);
        line.mFillColor = color;
        line.mLineWidth = width;
        line.setzIndex(10);
        lines.add(line);
    }

    /** 地图缩放到显示整个选中方案 */
    public void fitMap() {
        if (mSelect == null) {
            return;
        }
        // Collects every shape point of the selected plan and skips null shapes. If nothing is
        // collected, the map is left untouched.
        List<LatLng> all = new ArrayList<LatLng>();
        if (mSelect.walkPlan != null) {
            for (WalkSegment walk : mSelect.walkPlan) {
                if (walk.shapeCoords != null) {
                    all.addAll(walk.shapeCoords);
                }
            }
        }
        if (mSelect.ridePlan != null) {
            for (TransferSegment ride : mSelect.ridePlan) {
                if (ride.shapeCoords != null) {
                    all.addAll(ride.shapeCoords);
                }
            }
        }
        if (all.isEmpty()) {
            return;
        }
        HPDefine.HPLRect screen = CldBaseGlobalvas.getInstance().screenRect;
        // The scale is chosen first from all points and a screen size of right+1 by bottom+1. The
        // centre is then set to the bounding-box midpoint.
        CldMapApi.zoomProperScal(all, (int) (screen.right + 1), (int) (screen.bottom + 1), 8);
        long minX = Long.MAX_VALUE, maxX = Long.MIN_VALUE, minY = Long.MAX_VALUE, maxY = Long.MIN_VALUE;
        for (LatLng latLng : all) {
            minX = Math.min(minX, (long) latLng.longitude);
            maxX = Math.max(maxX, (long) latLng.longitude);
            minY = Math.min(minY, (long) latLng.latitude);
            maxY = Math.max(maxY, (long) latLng.latitude);
        }
        HPDefine.HPWPoint center = new HPDefine.HPWPoint();
        // Midpoint of the box; for example, x from 100 to 300 gives 200.
        center.x = (minX + maxX) / 2;
        center.y = (minY + maxY) / 2;
        CldMapApi.setBMapCenter(center);
    }

    /**
     * 选中方案中换乘段改乘另一线路：查询该线路在两站之间的路段信息并替换该段
     */
    public void getOtherPathInfo(int cityId, final long pathId, final String startStationId, final String endStationId,
                                 final IPathInfoListener listener) {
        // Finds the ride segment that offers pathId. With no selection or no match, -1 is reported
        // with the current plan.
        final TransferSegment segment = findSegment(pathId);
        if (segment == null) {
            if (listener != null) {
                listener.onPathInfo(-1, mSelect);
            }
            return;
        }
        OptionPath option = null;
        // findSegment only returns a segment whose optionPaths contain pathId, so option ends
        // non-null here. If pathId appears more than once, the last match is used.
        for (OptionPath path : segment.optionPaths) {
            if (path.pathId == pathId) {
                option = path;
            }
        }
        mBusPlan.setOnPathInfoResultlistener(new OnPathInfoResultListener() {
            @Override
            public void onPathInfoResult(int error, PathInfo path) {
                if (error != 0 || path == null) {
                    if (listener != null) {
                        listener.onPathInfo(-1, mSelect);
                    }
                    return;
                }
                // The matched segment of the selected plan is edited in place, then redrawn before
                // success (0) is reported. Null station or shape lists in the result leave the old
                // values.
                segment.pathLineId = path.pathID;
                segment.pathName = path.pathName;
                segment.type = path.type;
                if (path.passStations != null) {
                    segment.passStations = subStations(path.passStations, startStationId, endStationId);
                }
                if (path.shapeCoords != null) {
                    segment.shapeCoords = path.shapeCoords;
                }
                updateBusLineViewInCurMapLevel();
                if (listener != null) {
                    listener.onPathInfo(0, mSelect);
                }
            }
        });
        // Start and end times are sent as minutes since midnight, as strings; for example, 07:30
        // becomes "450".
        boolean sent = option != null && mBusPlan.requestPathInfo(option.type, pathId, String.valueOf(minutes(option.startTime)),
                String.valueOf(minutes(option.endTime)));
        // If the request is not sent, -1 is reported at once and no result listener is involved.
        if (!sent && listener != null) {
            listener.onPathInfo(-1, mSelect);
        }
    }

    private TransferSegment findSegment(long pathId) {
        if (mSelect == null || mSelect.ridePlan == null) {
            return null;
        }
        for (TransferSegment segment : mSelect.ridePlan) {
            if (segment.optionPaths == null) {
                continue;
            }
            for (OptionPath path : segment.optionPaths) {
                if (path.pathId == pathId) {
                    return segment;
                }
            }
        }
        return null;
    }

    /** 取两站（含）之间的站点，找不到时返回全部 */
    private static List<BusStation> subStations(List<BusStation> stations, String startId, String endId) {
        // Scans the whole list, so the last station matching each id wins. Example: ids A,B,C,D
        // with start B and end D give from 1 and to 3, and a copy holding B,C,D. A missing id, or
        // an end before the start, returns the input list itself rather than a copy.
        int from = -1;
        int to = -1;
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).id != null && stations.get(i).id.equals(startId)) {
                from = i;
            }
            if (stations.get(i).id != null && stations.get(i).id.equals(endId)) {
                to = i;
            }
        }
        if (from < 0 || to < from) {
            return stations;
        }
        return new ArrayList<BusStation>(stations.subList(from, to + 1));
    }

    /**
     * Null gives 0. Hours and minutes come from Calendar.getInstance(), which uses the default
     * time zone; for example, 18:05 gives 1085.
     */
    private static int minutes(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
