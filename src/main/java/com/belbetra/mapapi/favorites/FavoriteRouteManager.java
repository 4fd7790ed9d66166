/*
 * Keeps favourite routes as engine itinerary items, addressed by their index in HPItineraryAPI,
 * and saves after each change. Route type and plan mode share one condition int, type * 16 +
 * planMode, and are split back with / 16 and % 16. Routes are matched by type plus truncated start
 * and destination coordinates.
 */
package com.belbetra.mapapi.favorites;

import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldAddrFavorites;

import hmi.packages.HPDefine;
import hmi.packages.HPItineraryAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的路线，保存在引擎的行程中。路线类型和公交规划方式合在行程的条件里：类型 * 16 + 规划方式
 */
public class FavoriteRouteManager {
    /** 路线数上限 */
    private static final int MAX_ROUTE_COUNT = 100;

    private static FavoriteRouteManager mInstance;

    private FavoriteRouteManager() {
    }

    public static synchronized FavoriteRouteManager getInstance() {
        if (mInstance == null) {
            mInstance = new FavoriteRouteManager();
        }
        return mInstance;
    }

    private HPItineraryAPI getItineraryApi() {
        return CldNvBaseEnv.getHpSysEnv().getItineraryAPI();
    }

    public int getRouteCount() {
        return getItineraryApi().getCount();
    }

    public List<FavoriteRouteInfo> getRouteList() {
        HPItineraryAPI api = getItineraryApi();
        List<FavoriteRouteInfo> routes = new ArrayList<FavoriteRouteInfo>();
        int count = api.getCount();
        for (int i = 0; i < count; i++) {
            HPItineraryAPI.HPItineraryItem item = new HPItineraryAPI.HPItineraryItem();
            api.getItem(i, item);
            routes.add(toRoute(item));
        }
        return routes;
    }

    /**
     * @return 0 成功，-2 路线数已满，其他为失败
     */
    public int addRoute(FavoriteRouteInfo route) {
        HPItineraryAPI api = getItineraryApi();
        // The limit is checked before the item is built, so a full list returns -2 without
        // touching the engine.
        if (api.getCount() >= MAX_ROUTE_COUNT) {
            return -2;
        }
        HPItineraryAPI.HPItineraryItem item = new HPItineraryAPI.HPItineraryItem();
        item.setUiName(route.routeName);
        item.settStart(toPosition(route.start));
        item.settDest(toPosition(route.destination));
        // Pass points are set only for a non-empty list; otherwise the item keeps its initial pass
        // fields.
        if (route.passPoints != null && route.passPoints.size() > 0) {
            HPItineraryAPI.HPItineraryPosition[] pass = new HPItineraryAPI.HPItineraryPosition[route.passPoints.size()];
            for (int i = 0; i < pass.length; i++) {
                pass[i] = toPosition(route.passPoints.get(i));
            }
            item.setPtPass(pass);
            item.setUiNumOfPass((short) pass.length);
        }
        // For example, type 1 with planMode 3 gives 19, and 19 / 16 = 1 and 19 % 16 = 3 decode it.
        // planMode must stay within 0 to 15, or it spills into the type.
        item.seteCondition(route.type * 16 + route.planMode);
        // A negative engine result means the add failed, and nothing is saved.
        if (api.add(item) < 0) {
            return -1;
        }
        api.save();
        return 0;
    }

    /**
     * 是否已收藏起点、终点和类型都相同的路线
     */
    public boolean isExsitRoute(FavoriteRouteInfo route) {
        // Name, plan mode and pass points play no part in the match.
        return indexOf(route) >= 0;
    }

    /**
     * 路线名称是否已被使用
     */
    public boolean isExist(String routeName) {
        // Checks names only, independently of the route match used by isExsitRoute.
        return getItineraryApi().isSameName(routeName) >= 0;
    }

    public void delete(FavoriteRouteInfo route) {
        int index = indexOf(route);
        // When no matching route exists nothing happens, not even a save.
        if (index >= 0) {
            HPItineraryAPI api = getItineraryApi();
            api.delete(index);
            api.save();
        }
    }

    public void rename(int index, String routeName) {
        HPItineraryAPI api = getItineraryApi();
        HPItineraryAPI.HPItineraryItem item = new HPItineraryAPI.HPItineraryItem();
        // A getItem result of 0 counts as success; any other result leaves the list unchanged.
        if (api.getItem(index, item) == 0) {
            item.setUiName(routeName);
            api.setItem(index, item);
            api.save();
        }
    }

    /**
     * 删除选中的路线，selectList随后被清空
     */
    public void deleteRouteSeletedList(List<Integer> selectList) {
        HPItineraryAPI api = getItineraryApi();
        // dataRank按升序排好并减去之前已删除的个数，依次删除即可
        for (Integer index : CldAddrFavorites.dataRank(selectList)) {
            api.delete(index.intValue());
        }
        api.save();
        // The caller's list is cleared because its indexes no longer match the engine after the
        // deletions.
        selectList.clear();
    }

    private int indexOf(FavoriteRouteInfo route) {
        HPItineraryAPI api = getItineraryApi();
        int count = api.getCount();
        for (int i = 0; i < count; i++) {
            HPItineraryAPI.HPItineraryItem item = new HPItineraryAPI.HPItineraryItem();
            api.getItem(i, item);
            // Dividing by 16 drops the plan mode, so routes that differ only in plan mode count as
            // the same; the first match is returned.
            if (item.geteCondition() / 16 == route.type && isSamePoint(item.gettStart(), route.start)
                    && isSamePoint(item.gettDest(), route.destination)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSamePoint(HPItineraryAPI.HPItineraryPosition position, CoordinatePoint point) {
        // Any missing side counts as a mismatch, so a route with a null start or destination is
        // never found.
        if (position == null || point == null || point.location == null) {
            return false;
        }
        // Stored values are compared with the point cut to long, so 116.7 matches a stored 116.
        return position.gettWPoint().getX() == (long) point.location.longitude
                && position.gettWPoint().getY() == (long) point.location.latitude;
    }

    private static HPItineraryAPI.HPItineraryPosition toPosition(CoordinatePoint point) {
        HPItineraryAPI.HPItineraryPosition position = new HPItineraryAPI.HPItineraryPosition();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        // A null point still yields a position, with no name and the HPWPoint defaults.
        if (point != null) {
            position.setUiName(point.name);
            if (point.location != null) {
                wPoint.x = (long) point.location.longitude;
                wPoint.y = (long) point.location.latitude;
            }
        }
        position.settWPoint(wPoint);
        return position;
    }

    private static CoordinatePoint toPoint(HPItineraryAPI.HPItineraryPosition position) {
        CoordinatePoint point = new CoordinatePoint();
        point.name = position.getUiName();
        // LatLng takes Y first, so the engine Y lands in latitude and X in longitude.
        point.location = new LatLng(position.gettWPoint().getY(), position.gettWPoint().getX());
        return point;
    }

    private static FavoriteRouteInfo toRoute(HPItineraryAPI.HPItineraryItem item) {
        FavoriteRouteInfo route = new FavoriteRouteInfo();
        route.routeName = item.getUiName();
        route.start = toPoint(item.gettStart());
        route.destination = toPoint(item.gettDest());
        HPItineraryAPI.HPItineraryPosition[] pass = item.getPtPass();
        // passPoints stays null when the item has no pass points, as the FavoriteRouteInfo field
        // comment describes.
        if (pass != null && pass.length > 0) {
            route.passPoints = new ArrayList<CoordinatePoint>();
            for (HPItineraryAPI.HPItineraryPosition position : pass) {
                route.passPoints.add(toPoint(position));
            }
        }
        route.type = item.geteCondition() / 16;
        route.planMode = item.geteCondition() % 16;
        return route;
    }
}
