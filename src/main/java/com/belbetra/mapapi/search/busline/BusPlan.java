/*
 * Requests public-transport route plans, and the detail of a single path, from the bus plan API
 * and converts the results into this package's plan, path and station models. plan validates the
 * option, converts both endpoints to integer coordinates, maps the plan mode to a tool and
 * preference, stores the option and sends the request. One listener made in the constructor later
 * reads that stored option for the start and destination names. requestPathInfo validates its
 * arguments and converts the first path returned, and destroy clears the result listeners and the
 * stored option.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.ols.module.bus.CldKBusPlanAPI;
import com.belbetra.ols.module.bus.bean.CldPassPath;
import com.belbetra.ols.module.bus.bean.CldPathInfo;
import com.belbetra.ols.module.bus.bean.CldPtsChangeScheme;
import com.belbetra.ols.module.bus.bean.CldStation;
import com.belbetra.olsbase.CldShapeCoords;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BusPlan {
    
    public static BusPlan newInstance() {
        return new BusPlan();
    }

    /**
     * Option of the latest accepted plan call, read by the shared callback for the start and
     * destination names; while it is null, both names are empty strings.
     */
    private BusPlanOption planOption;
    private OnBusPlanResultListener busPlanResultListener;
    private OnPathInfoResultListener pathInfoResultListener;

    private CldKBusPlanAPI.ICldBusRoutePlanListener listener = null;

    public BusPlan() {
        // The field is always null at this point, so each instance builds one listener and passes
        // it to every plan request.
        if (listener == null) {
            listener = new CldKBusPlanAPI.ICldBusRoutePlanListener() {

                @Override
                public void onGetResult(int error, List<CldPtsChangeScheme> listOfChangeSchemes) {
                    // Without a plan listener the response is dropped; a nonzero error or a null
                    // scheme list gives a null plan result with the API's error code.
                    if (busPlanResultListener != null) {
                        if (error == 0 && listOfChangeSchemes != null) {
                            String orgName = "", desName = "";
                            if (planOption != null) {
                                if (planOption.start != null) {
                                    orgName = planOption.start.name;
                                }
                                if (planOption.destination != null) {
                                    desName = planOption.destination.name;
                                }
                            }
                            busPlanResultListener.onBusPlanResult(error,
                                    CldModelUtil.convertChangeScheme2TransPlan(listOfChangeSchemes, orgName, desName));
                        } else {
                            busPlanResultListener.onBusPlanResult(error, null);
                        }
                    }
                }
            };
        }
    }

    /**
     * 设置公交规划监听
     * 
     * @param busPlanResultListener
     */
    public void setOnBusPlanlistener(OnBusPlanResultListener busPlanResultListener) {
        this.busPlanResultListener = busPlanResultListener;
    }

    /**
     * 设置路段信息监听
     * 
     * @param pathInfoResultListener
     */
    public void setOnPathInfoResultlistener(OnPathInfoResultListener pathInfoResultListener) {
        this.pathInfoResultListener = pathInfoResultListener;
    }

    /**
     * 公交规划
     * 
     * @param option
     *            公交规划参数{@link BusPlanOption}
     * @return 是否请求成功
     */
    public boolean plan(BusPlanOption option) {
        // Returns false without sending anything when the option, either endpoint or its location
        // is missing, or when an endpoint cannot be converted; true means only that the request
        // was sent.
        if (null == option) {
            return false;
        }
        if (null == option.start || null == option.destination || null == option.start.location
                || null == option.destination.location) {
            return false;
        }
        LatLng startLatLng = CldModelUtil.convertLatLngInput(option.start.location);
        if (null == startLatLng) {
            return false;
        }
        CldShapeCoords org = new CldShapeCoords();
        // The converted coordinates are cast to long, which drops any fraction; longitude becomes
        // X and latitude becomes Y.
        org.setX((long) startLatLng.longitude);
        org.setY((long) startLatLng.latitude);

        LatLng desLatlng = CldModelUtil.convertLatLngInput(option.destination.location);
        if (null == desLatlng) {
            return false;
        }
        CldShapeCoords des = new CldShapeCoords();
        des.setX((long) desLatlng.longitude);
        des.setY((long) desLatlng.latitude);

        CldKBusPlanAPI.CldBusPlanType planType = new CldKBusPlanAPI.CldBusPlanType();

        // A negative start time means now, given as minutes since midnight.
        if (option.startTime < 0) {
            planType.startTime = getCurrentTime();
        } else {
            planType.startTime = option.startTime;
        }

        // Maps plan modes 1 to 6 to a tool and preference pair: mode 5 gives tool 0 and preference
        // 2, and mode 2 is the only one that gives tool 1. Any other mode leaves the pair at the
        // values CldBusPlanType starts with.
        if (option.planMode == 1) {
            planType.planTool = 0;
            planType.planFavorite = 3;
        } else if (option.planMode == 5) {
            planType.planTool = 0;
            planType.planFavorite = 2;
        } else if (option.planMode == 4) {
            planType.planTool = 0;
            planType.planFavorite = 0;
        } else if (option.planMode == 2) {
            planType.planTool = 1;
            planType.planFavorite = 3;
        } else if (option.planMode == 6) {
            planType.planTool = 0;
            planType.planFavorite = 4;
        } else if (option.planMode == 3) {
            planType.planTool = 0;
            planType.planFavorite = 1;
        }

        // Stored only after validation and before the request, so the callback sees this option's
        // names.
        planOption = option;

        CldKBusPlanAPI api = CldKBusPlanAPI.getInstance();
        api.getBusRoutePlan(org, des, planType, listener);
        return true;
    }

    /**
     * 获取当前时间
     * 
     * @return 当天已过的分钟数
     */
    private int getCurrentTime() {
        // Uses the default time zone; at 14:35 it returns 14*60+35 = 875.
        Calendar cld = Calendar.getInstance();
        int hour = cld.get(Calendar.HOUR_OF_DAY);
        int minuts = cld.get(Calendar.MINUTE);
        return hour * 60 + minuts;
    }

    /**
     * 请求路段信息
     * 
     * @param transType
     *            交通类型
     * @param pathId
     *            方案id
     * @param sTime
     *            开始时间(分钟)
     * @param eTime
     *            结束时间(分钟)
     */
    public boolean requestPathInfo(int transType, long pathId, String sTime, String eTime) {
        // Rejects a non-positive type or path id and any time that SearchUtils.isNumeric refuses;
        // after a rejection it returns false and no listener is called.
        if (transType <= 0) {
            return false;
        }
        if (pathId <= 0) {
            return false;
        }
        if (!SearchUtils.isNumeric(sTime)) {
            return false;
        }
        if (!SearchUtils.isNumeric(eTime)) {
            return false;
        }
        // A time that passes isNumeric but does not fit in an int is logged and sent as 0.
        int stime = 0;
        int etime = 0;
        try {
            stime = Integer.parseInt(sTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            etime = Integer.parseInt(eTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        CldKBusPlanAPI.getInstance().getPathInfo(transType, pathId, stime, etime, new CldKBusPlanAPI.ICldPathInfoListener() {
            @Override
            public void onGetResult(int error, List<CldPathInfo> listOfPathInfo) {
                // A path is built only when the call succeeded with a non-empty list whose first
                // entry is not null; any further paths in the list are ignored.
                if (error == 0 && listOfPathInfo != null && listOfPathInfo.size() > 0) {
                    CldPathInfo pathInfo = listOfPathInfo.get(0);
                    if (pathInfo != null) {
                        PathInfo path = new PathInfo();
                        path.distance = pathInfo.getDistance();
                        path.pathID = pathInfo.getPathID();
                        path.pathName = pathInfo.getPathName();
                        path.type = pathInfo.getType();

                        if (pathInfo.getListOfShapeCoords() != null) {
                            for (CldShapeCoords coordinate : pathInfo.getListOfShapeCoords()) {
                                if (coordinate != null) {
                                    // These lists are made on the first entry, so a path without
                                    // coordinates or stations keeps them null.
                                    if (path.shapeCoords == null) {
                                        path.shapeCoords = new ArrayList<>();
                                    }
                                    // Y is read as latitude and X as longitude, and each point
                                    // goes through CldModelUtil.coordinate before it is stored.
                                    LatLng target = new LatLng(coordinate.getY(), coordinate.getX());
                                    path.shapeCoords.add(CldModelUtil.coordinate(target));
                                }
                            }
                        }

                        if (pathInfo.getListOfStations() != null) {
                            for (CldStation cldStation : pathInfo.getListOfStations()) {
                                BusStation station = new BusStation();
                                station.id = cldStation.getID() + "";
                                // Raw Y and X fill the station's existing location, which is then
                                // replaced by the converted point.
                                station.location.latitude = cldStation.getY();
                                station.location.longitude = cldStation.getX();
                                station.location = CldModelUtil.coordinate(station.location);
                                station.name = cldStation.getName();
                                station.type = cldStation.getType();

                                if (cldStation.getListOfPassPath() != null) {
                                    for (CldPassPath cldPassPath : cldStation.getListOfPassPath()) {
                                        if (cldPassPath != null) {
                                            PassStationLine passStationLine = new PassStationLine();
                                            passStationLine.distance = cldPassPath.getDistance();

                                            // Pass-path times are minutes since midnight, applied
                                            // to today's date through the deprecated Date setters:
                                            // 510 gives 8:30, and the seconds keep the current
                                            // clock value.
                                            passStationLine.endTime = new Date();
                                            passStationLine.endTime.setHours(cldPassPath.geteTime() / 60);
                                            passStationLine.endTime.setMinutes(cldPassPath.geteTime() % 60);
                                            
                                            passStationLine.startTime = new Date();
                                            passStationLine.startTime.setHours(cldPassPath.getsTime() / 60);
                                            passStationLine.startTime.setMinutes(cldPassPath.getsTime() % 60);
                                            passStationLine.name = cldPassPath.getPathName();
                                            passStationLine.stationCount = cldPassPath.getNumOfStation();
                                            station.passStationLines.add(passStationLine);
                                        }
                                    }
                                }

                                if (path.passStations == null) {
                                    path.passStations = new ArrayList<>();
                                }
                                path.passStations.add(station);
                            }
                        }

                        // On success it reports the API's error code, which is 0 here, and returns
                        // early so the failure report below is skipped.
                        if (pathInfoResultListener != null) {
                            pathInfoResultListener.onPathInfoResult(error, path);
                        }
                        return;
                    }
                }
                // Every failure, including a nonzero API error, is reported as -1 with a null
                // path, so the API's own code is not passed on.
                if (pathInfoResultListener != null) {
                    pathInfoResultListener.onPathInfoResult(-1, null);
                }
            }
        });
        return true;
    }

    /**
     * 销毁公交规划
     */
    public void destroy() {
        // Drops the listeners and the stored option but keeps the API listener, so a later plan
        // call on this instance still sends requests, and results reach the caller again once the
        // listeners are set.
        busPlanResultListener = null;
        pathInfoResultListener = null;
        planOption = null;
    }
}
