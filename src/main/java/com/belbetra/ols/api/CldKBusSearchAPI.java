package com.belbetra.ols.api;

import com.belbetra.ols.bll.CldBllKBusSearch;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;

import java.util.List;

/***
 * 公交查询
 */
public class CldKBusSearchAPI {
    /** Singleton instance */
    private static CldKBusSearchAPI cldKBusSearchAPI = null;

    private CldKBusSearchAPI() {
    }

    /**
     * Created on the first call and reused afterwards; the null check and assignment are not
     * synchronized.
     */
    public static CldKBusSearchAPI getInstance() {
        if (null == cldKBusSearchAPI) {
            cldKBusSearchAPI = new CldKBusSearchAPI();
        }
        return cldKBusSearchAPI;
    }
    /***
     * 请求公交规划路径监听接口
     */
    public interface ICldBusRoutePlanListener {
        /**
         * 
         * @param result
         *            类型为 List<CldPtsChangeScheme>
         */
        void onGetResult(int errCode, List<CldSapKRpsParm.CldPtsChangeScheme> result);
    }

    /***
     * 请求附近地铁/公交/当前距离线路列表
     */
    public interface ICldNearStationListener {
        /**
         * 
         * @param resultLst
         *            附近地铁/公交/当前距离线路列表
         */
        void onGetResult(int errCode, List<CldSapKRpsParm.CldStation> resultLst);
    }

    /***
     * 请求该该路径后续可行路径
     */
    public interface ICldOtherPathPtsListener {
        /**
         * 
         * @param result
         *            该路径后续可行路径 类型为CldPtsChangeScheme
         */
        void onGetResult(int errCode, CldSapKRpsParm.CldPtsChangeScheme result);
    }

    /***
     * 请求该路径详细公交/地铁信息
     */
    public interface ICldPathInfoListener {
        /**
         * 
         * @param result
         *            公交路径详细信息 CldPathInfo
         */
        void onGetResult(int errCode, List<CldSapKRpsParm.CldPathInfo> result);
    }

    /***
     * 公交 规划方式
     */
    public static class CldBusPlanType {
        /**
         * 预留字段，当前服务器固定0，0表示用服务器默认的交通工具
         */
        public int planTool = 0;
        /**
         * 固定0
         */
        public int planFavorite = 0;
        /**
         * 出发时间,出发时间（当前时间对应的秒数）;若为0或-1,则选择交通规则时不考虑时限
         */
        public int startTime = -1;
        /**
         * 预留 -1 固定值
         */
        public int planId = -1;
        /**
         * 0 返回的信息中同时提供了换乘方案，同时也给出了所有可以乘车的方案列表haveAll=1 返回详细的乘车方案的路线信息
         * 1.返回地铁、公交乘坐换乘方案列表
         * 2.返回乘车方案的详细线路信息，包括换乘案的路线走向、道路之间的形状链等
         * 3.返回一个乘车方案，只返回这个方案的车站列表
         */
        public int planAll = 0;
    }

    /***
     * 获取公交规划路径
     * 
     * @param startCoords
     *            起点
     * @param destCoords
     *            终点
     * @param distId
     *            城市id
     * @param plantype
     *            规划方式
     * @param listener
     */
    public void getBusRoutePlan(CldSapKRpsParm.CldShapeCoords startCoords, CldSapKRpsParm.CldShapeCoords destCoords,
            int distId, CldBusPlanType plantype, ICldBusRoutePlanListener listener) {
        // Plain pass-through. The outcome arrives only through the listener, as errCode plus a
        // list of CldPtsChangeScheme.
        CldBllKBusSearch.getInstance().getBusRoutePlan(startCoords, destCoords, distId, plantype, listener);
    }
    
    /***
     * 地铁搜索
     * 
     * @param startId
     *            起始站点id
     * @param destId
     *            终点站点id
     * @param distId
     *            城市id
     * @param plantype
     *            规划方式
     * @param listener
     */
    public void getSubwayRoutePlan(int startId, int destId, int distId, CldBusPlanType plantype,
            ICldBusRoutePlanListener listener) {
        // Takes station ids instead of coordinates. It reports through the same route-plan
        // listener, so one handler can serve both bus and subway plans.
        CldBllKBusSearch.getInstance().getSubRoutePlan(startId, destId, distId, plantype, listener);
    }

    /***
     * 请求附近地铁/公交/当前距离线路列表
     * 
     * @param distId
     *            : 城市id
     * @param centerPoint
     *            : 搜索原点
     * @param searchR
     *            : 搜索半径,单位：米
     * @param searchTpe
     *            : 搜索类型 1 地铁 2 公交 3 当前距离最近 4 当前线路未发车的地铁及公交
     * @param listener
     */
    public void getNearStation(int distId, CldSapKRpsParm.CldShapeCoords centerPoint, int searchR,
            int searchTpe, ICldNearStationListener listener) {
        // searchTpe is expected to be 1 to 4 as listed above. It is not checked here.
        CldBllKBusSearch.getInstance().getNearStation(distId, centerPoint, searchR, searchTpe, listener);
    }

    /***
     * 请求该路径后续可行路径
     * 
     * @param distId
     *            城市id
     * @param pathId
     *            公交路径编号
     * @param sId
     *            起点
     * @param eId
     *            终点
     * @param changeScheme
     *            实体类公交路径
     * @param listener
     */
    public void getOtherPathPts(int distId, int pathId, int sId, int eId,
            CldSapKRpsParm.CldPtsChangeScheme changeScheme, ICldOtherPathPtsListener listener) {
        CldBllKBusSearch.getInstance().getOtherPathPts(distId, pathId, sId, eId, changeScheme, listener);
    }

    /***
     * 请求该路径详细公交/地铁信息
     * 
     * @param distId
     *            城市id
     * @param pathId
     *            公交路径编号，可以从第一个接口返回的换乘方案中获取
     * @param sId
     *            起点
     * @param eId
     *            终点
     * @param listener
     */
    public void getPathInfo(int distId, int pathId, int sId, int eId,
            ICldPathInfoListener listener) {
        // pathId is taken from a change scheme returned by an earlier route-plan call.
        CldBllKBusSearch.getInstance().getPathInfo(distId, pathId, sId, eId, listener);
    }
}
