/*
 * Serves route history: it pages the driving destination history kept by CldCloudDestination, and
 * it stores and reads bus and walk start/end pairs through CldDbUtils. Page numbers start at 1,
 * with PAGESIZE items per page, and isHasData and getDirveHistoryList use the same offset
 * (pageIndex - 1) * PAGESIZE. Before saving a bus or walk pair, the code deletes any stored row
 * with the same start and end names, so a repeated trip keeps a single record. Both list getters
 * read the rows sorted on the id column and return at most PAGESIZE of them.
 */
package com.belbetra.cm.util.route;

import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.nv.favorites.CldCloudDestination;

import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录数据库
 */
public class CldRouteHistoryDB {

    /**
     * Items per page for the driving history, and the cap on how many bus or walk rows the getters
     * return.
     */
    public static final int PAGESIZE = 20;

    /***
     * 是否有更多数据，true有，false无
     * 
     * @param pageIndex
     *            页号，从1开始
     */
    public static boolean isHasData(int pageIndex) {
        ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> list = CldCloudDestination
                .getInstance().getDesitinationHistoryList();
        if (list == null)
            return false;
        // Stops paging once a page would pass 100 items: pageIndex 5 gives 100 and is allowed, but
        // pageIndex 6 gives 120 and returns false.
        int count = pageIndex * PAGESIZE;
        if (count > 100)
            return false;
        // True when the history reaches the page's start offset. With 25 items, page 2 gives 25 >=
        // 20, so it is true; page 3 gives 25 >= 40, so it is false.
        return list.size() >= (pageIndex - 1) * PAGESIZE;
    }

    /*****
     * 获取需要显示的数据
     * 
     * @param pageindex
     *            页号，从1开始
     */
    public static List<HPHistoryPositionAPI.HPHistoryPositionItem> getDirveHistoryList(
            int pageindex, boolean isDescOrder) {
        List<HPHistoryPositionAPI.HPHistoryPositionItem> list = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
        ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem> dbList = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
        // Page numbers below 1 yield an empty list instead of a negative offset.
        if (pageindex < 1)
            return list;
        dbList = CldCloudDestination.getInstance().getDesitinationHistoryList();
        if (dbList == null)
            return list;
        // Index of the first item on the requested page. If the history is shorter than that, an
        // empty list is returned.
        int currentSize = (pageindex - 1) * PAGESIZE;
        if (dbList.size() < currentSize)
            return list;
        // Items left from the page start, capped at PAGESIZE. With 45 items, page 3 gives 45 - 40
        // = 5, and page 2 gives 25, which is cut to 20.
        int size = dbList.size() - currentSize;
        if (size > PAGESIZE) {
            size = PAGESIZE;
        }
        // With 45 items and page 3, the true branch returns all 45 items from index 0, and the
        // false branch returns only indexes 40 to 44.
        if (isDescOrder) {
            // 返回从第一页到当前页的全部数据
            for (int i = 0; i < size + currentSize; i++) {
                HPHistoryPositionAPI.HPHistoryPositionItem item = new HPHistoryPositionAPI.HPHistoryPositionItem();
                // The freshly built item is replaced at once, so the returned list holds the same
                // objects as the cloud history list.
                item = dbList.get(i);
                list.add(item);
            }
        } else {
            // 只返回当前页的数据
            for (int i = 0; i < size; i++) {
                HPHistoryPositionAPI.HPHistoryPositionItem item = new HPHistoryPositionAPI.HPHistoryPositionItem();
                item = dbList.get(currentSize + i);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Only checks route for null; the route's contents are not used. It asks CldCloudDestination
     * to sync and reports true whatever the sync does.
     */
    public static boolean saveDriveRoute(HPRoutePlanAPI.HPRPPosition route) {
        if (route == null)
            return false;
        CldCloudDestination.getInstance().sync();
        return true;
    }

    public static boolean deleteDriveRoute(HPHistoryPositionAPI.HPHistoryPositionItem historyItem) {
        boolean result = false;
        // Success only when the delete call returns 0; any other return code yields false.
        result = CldCloudDestination.getInstance().deleteHistoryDesitinaiton(
                historyItem) == 0 ? true : false;

        return result;
    }

    public static boolean saveBusHistoryItem(HPRoutePlanAPI.HPRPPosition start,
            HPRoutePlanAPI.HPRPPosition end) {
        // Both ends must have a non-empty name and nonzero x and y. Otherwise nothing is read or
        // written and false is returned.
        if (!CldRouteUtil.checkPointIsValid(end)
                || !CldRouteUtil.checkPointIsValid(start))
            return false;
        // Removes stored rows whose start and end names both equal the new pair. Rows with an
        // empty name on either end are never matched. Deletion goes to the database, not to this
        // list, so the index walk stays valid.
        List<CldBusRouteUtil.BusHistoryBean> list = CldDbUtils.getAll(CldBusRouteUtil.BusHistoryBean.class);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CldBusRouteUtil.BusHistoryBean item = list.get(i);
                if (CldRouteUtil.isEmpty(item.getStartname())) {
                    continue;
                }
                if (CldRouteUtil.isEmpty(item.getEndname())) {
                    continue;
                }
                if (!start.uiName.equals(item.getStartname())) {
                    continue;
                }
                if (!end.uiName.equals(item.getEndname())) {
                    continue;
                }
                CldDbUtils.delete(item);
            }
        }
        // Writes the new pair, coordinates and names, as a fresh row.
        CldBusRouteUtil.BusHistoryBean history = new CldBusRouteUtil.BusHistoryBean();
        history.setStartx(start.getPoint().x);
        history.setStarty(start.getPoint().y);
        history.setStartname(start.uiName);
        history.setEndname(end.uiName);
        history.setEndx(end.getPoint().x);
        history.setEndy(end.getPoint().y);
        CldDbUtils.save(history);
        return true;
    }

    public static List<CldBusRouteUtil.BusHistoryBean> getBusHistoryList() {
        List<CldBusRouteUtil.BusHistoryBean> list = CldDbUtils.getAll(CldBusRouteUtil.BusHistoryBean.class,
                "id", true);
        // A null query result becomes an empty list, so callers can iterate without a null check.
        if (list == null) {
            return new ArrayList<CldBusRouteUtil.BusHistoryBean>();
        }
        if (list.size() > PAGESIZE)
            return list.subList(0, PAGESIZE);
        return list;
    }

    public static boolean saveWalkHistoryItem(HPRoutePlanAPI.HPRPPosition start,
            HPRoutePlanAPI.HPRPPosition end) {
        // Same validation as the bus save: invalid endpoints return false with no database change.
        if (!CldRouteUtil.checkPointIsValid(end)
                || !CldRouteUtil.checkPointIsValid(start))
            return false;
        List<CldWalkRouteUtil.WalkHistoryBean> list = CldDbUtils
                .getAll(CldWalkRouteUtil.WalkHistoryBean.class);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CldWalkRouteUtil.WalkHistoryBean item = list.get(i);
                // Matches on start and end names without the empty-name guard used for bus rows,
                // then deletes each duplicate from the database.
                if (!item.getStartname().equals(start.uiName))
                    continue;
                if (!item.getEndname().equals(end.uiName))
                    continue;
                CldDbUtils.delete(item);
            }
        }
        // Saves the pair with its names and coordinates as a new walk row.
        CldWalkRouteUtil.WalkHistoryBean history = new CldWalkRouteUtil.WalkHistoryBean();
        history.setStartname(start.uiName);
        history.setStartx(start.getPoint().x);
        history.setStarty(start.getPoint().y);
        history.setEndname(end.uiName);
        history.setEndx(end.getPoint().x);
        history.setEndy(end.getPoint().y);
        CldDbUtils.save(history);
        return true;
    }

    public static List<CldWalkRouteUtil.WalkHistoryBean> getWalkHistoryList() {
        List<CldWalkRouteUtil.WalkHistoryBean> list = CldDbUtils.getAll(CldWalkRouteUtil.WalkHistoryBean.class,
                "id", true);
        if (list != null) {
            // Each branch issues its own getAll query. When there are more than PAGESIZE rows, the
            // first PAGESIZE of a fresh query are copied into a new list.
            if (CldDbUtils.getAll(CldWalkRouteUtil.WalkHistoryBean.class, "id", true).size() > PAGESIZE) {
                List<CldWalkRouteUtil.WalkHistoryBean> resultList = CldDbUtils.getAll(
                        CldWalkRouteUtil.WalkHistoryBean.class, "id", true);
                List<CldWalkRouteUtil.WalkHistoryBean> newList = new ArrayList<CldWalkRouteUtil.WalkHistoryBean>();
                for (int i = 0; i < PAGESIZE; i++) {
                    newList.add(resultList.get(i));
                }
                return newList;
            }
            return CldDbUtils.getAll(CldWalkRouteUtil.WalkHistoryBean.class, "id", true);
        } else {
            return new ArrayList<CldWalkRouteUtil.WalkHistoryBean>();

        }
    }
}
