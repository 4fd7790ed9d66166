/*
 * Builds the restriction list for the current route from the native restriction engine. Each
 * restriction becomes a CldLimitInfoBean carrying distances, road UIDs, type codes and
 * descriptions, and is attached to a guidance detail item. reNew queues dealHpLimitData on a
 * single background thread, which builds a local list and then swaps it into cldLimitInfo under
 * syncLock; the same lock guards the district restriction bean filled by an asynchronous download
 * callback. Overloads taking a route index select that alternative route first, then re-sync and
 * re-highlight. Static helpers map a flag to one main type code, toggle time-period filtering and
 * write test-build logs.
 */
package com.belbetra.nv.hy.limit;

import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldLimitInfo;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRoutePlanAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 限行算路
 *
 */
public class CldLimitManager {
    public static String TAG = "limit";
    /**
     * Shared static lock guarding the swap of cldLimitInfo in dealHpLimitData and every read and
     * write of districtLimitInfoBean.
     */
    public static Object syncLock = new Object();
    /**
     * Caps both the restriction count taken from the engine and the capacity passed to the range
     * query.
     */
    public static final int MAX_LIMIT_NUM = 256;
    /**
     * Two-character prefixes that mark segments of the engine's restriction text; formateLimitDesc
     * strips them and addToMap uses them as map keys, folding "$3" segments into the "$1" key.
     */
    private final String LMT_TYPE_Time = "$1";
    private final String LMT_TYPE_Vehicle = "$2";
    private final String LMT_TYPE_TimeTurn = "$3";
    private final String LMT_TYPE_NoTimeTurn = "$4";
    /**
     * A single worker thread, so rebuilds queued by reNew run one at a time and in submission
     * order.
     */
    private ExecutorService ThreadPool = Executors.newSingleThreadExecutor();
    public ICldLimitListener limitChangeListener;
    /**
     * Exposed both as a public field and through its getter; being copy-on-write, it can be
     * iterated while another thread changes it.
     */
    public List<CldEnterpriseWarning> enterpriseAlongRouteWarning = new CopyOnWriteArrayList<CldEnterpriseWarning>();
    /**
     * Time of the last rebuild that was not throttled; dealHpLimitData skips any call made within
     * 500 ms of it.
     */
    private long mLastRefreshLimitTime = 0;
    /**
     * Live result list; getCldLimitInfo hands out this same instance, so callers see each later
     * clear and refill.
     */
    private CopyOnWriteArrayList<CldLimitInfoBean> cldLimitInfo = new CopyOnWriteArrayList<CldLimitInfoBean>();
    /**
     * Static id of the last district requested; a repeated nonzero id makes downLoadDistrictLimit
     * return without a new request.
     */
    private static int mLastDistrictid;
    private static CldLimitManager instance;
    /**
     * Null until a district download succeeds, and reset to null at the start of each new request.
     */
    private CldDistrictLimitInfoBean districtLimitInfoBean;

    private CldLimitManager() {
        districtLimitInfoBean = null;
    }

    public void setLimitListener(ICldLimitListener listener) {
        limitChangeListener = listener;
    }

    public List<CldEnterpriseWarning> getEnterpriseAlongRouteWarning() {
        return enterpriseAlongRouteWarning;
    }
    /**
     * 获取路线上的限行信息
     */
    public List<CldLimitInfoBean> getCldLimitInfo() {
        return cldLimitInfo;
    }

    public void clearCldLimitInfo() {
        if (cldLimitInfo != null) {
            cldLimitInfo.clear();
        }
    }

    /**
     * Delegates to the int overload, so the result is the code of the highest-priority flag bit
     * that is set.
     */
    public static int getLimitMainType(HPRoutePlanAPI.HPRPSuggestRestrictInfo restrictInfo) {
        return getLimitMainType(restrictInfo.RestrictFlag);
    }

    /**
     * Turns the flag bits into up to ten type codes stored in bean.limitType, with
     * numOfLimitDetail holding how many are used. It then fills bean.limitDesc: engine beans get
     * one description per code, parsed from the restriction's text, while enterprise beans get one
     * raw string. The return value is always -1.
     */
    private int convertRestrainFalg2LimitType(int restrictIndex,
            CldLimitInfoBean bean, int flag) {
        HPRestrictAPI hpRestrictAPI = CldNvBaseEnv.getHpSysEnv()
                .getRestrictAPI();
        HPDefine.HPString pbuffer = new HPDefine.HPString();
        // Loads the engine's text for this restriction index into pbuffer; only the per-prefix
        // parse below and the enterprise branch read it.
        hpRestrictAPI.getRestrictText(restrictIndex, pbuffer, 2, -1);
        int[] codes = new int[10];
        String[] descs = new String[10];
        int len = 0;

        // Unused slots stay at -1, which the description loop uses to skip them.
        for (int i = 0; i < 10; i++) {
            codes[i] = -1;
        }
        // Unlike getLimitMainType, every set bit appends its code here, in the same priority
        // order; for example flag 0x88 gives codes [0, 7] and len 2.
        if ((flag & 1 << 8) == 0x100) {
            codes[len] = 2;
            len++;
        }
        if ((flag & 0x80) == 128) {
            codes[len] = 0;
            len++;
        }
        if ((flag & 0x8) == 8) {
            codes[len] = 7;
            len++;
        }
        if ((flag & 0x10) == 16) {
            codes[len] = 4;
            len++;
        }

        if ((flag & 0x40) == 64) {
            codes[len] = 3;
            len++;
        }
        if ((flag & 0x10000000) == 0x10000000) {
            codes[len] = 8;
            len++;
        }
        // 0x4 and 0x20000000 are exclusive here: when both are set, only code 10 is added.
        if ((flag & 0x4) == 4) {
            codes[len] = 10;
            len++;
        } else if ((flag & 0x20000000) == 0x20000000) {
            codes[len] = 11;
            len++;
        }
        // Either 0x2 or 0x200 adds a single code 1, so setting both still adds one entry. At most
        // nine codes can be added, which fits the ten slots.
        if (((flag & 0x2) == 2) || ((flag & 0x200) == 512)) {
            codes[len] = 1;
            len++;
        }
        if ((flag & 0x20) == 32) {
            codes[len] = 5;
            len++;
        }
        bean.numOfLimitDetail = len;
        bean.limitType = codes;

        // Engine restrictions split their text into per-prefix descriptions keyed "$1", "$2" and
        // "$4".
        if (bean.origin == CldLimitOrigin.CLDENGIN) {
            Map<String, String> limitDesIDMap = covertLimitText2Desc(pbuffer
                    .getData());
            for (int i = 0; i < 10; i++) {

                int curCode = codes[i];
                if (curCode != -1) {
                    // Codes 0 and 2 share the oversize text and codes 1 and 9 the traffic-rule
                    // text. Codes 5, 7 and 11 take the "$1", "$2" and "$4" entries, falling back
                    // to "限行" when an entry is missing or empty; any other code gets "限行".
                    switch (curCode) {
                    case 0:
                    case 2:
                        descs[i] = "车辆过大，无法通过";
                        break;
                    case 1:
                    case 9:
                        descs[i] = "车辆受交规限制";
                        break;
                    case 5:
                        descs[i] = TextUtils.isEmpty(limitDesIDMap
                                .get(LMT_TYPE_Time)) ? "限行" : limitDesIDMap
                                .get(LMT_TYPE_Time);
                        break;
                    case 7:
                        descs[i] = TextUtils.isEmpty(limitDesIDMap
                                .get(LMT_TYPE_Vehicle)) ? "限行" : limitDesIDMap
                                .get(LMT_TYPE_Vehicle);
                        break;
                    case 11:
                        descs[i] = TextUtils.isEmpty(limitDesIDMap
                                .get(LMT_TYPE_NoTimeTurn)) ? "限行" : limitDesIDMap
                                .get(LMT_TYPE_NoTimeTurn);
                        break;
                    default:
                        descs[i] = "限行";
                        break;
                    }
                }
            }

        } else if (bean.origin == CldLimitOrigin.ENTERPRISE) {
            // Enterprise beans replace the array with a single entry, so limitDesc has length 1
            // however many codes were set.
            descs = new String[1];
            descs[0] = pbuffer.getData() == null ? "限行" : pbuffer.getData();
        }
        // For an origin that is neither engine nor enterprise, this stores ten null descriptions.
        bean.limitDesc = descs;
        return -1;
    }

    /**
     * Strips the two-character prefix. For "$1" or "$3" text it also splits on "<" and joins the
     * first two parts with "||", so "$1AB<CD<EF" becomes "AB||CD" and the third part is dropped.
     * Empty or shorter input yields "限行".
     */
    private String formateLimitDesc(String s) {
        String result = "限行";
        if (!TextUtils.isEmpty(s) && s.length() >= 2) {
            if (s.startsWith(LMT_TYPE_Time) || s.startsWith(LMT_TYPE_TimeTurn)) {
                String[] resultArr = s.split("<");
                // No "<" in the text: only the prefix is removed.
                if (resultArr.length == 1) {
                    result = resultArr[0].substring(2, resultArr[0].length());
                } else {
                    result = resultArr[0].substring(2, resultArr[0].length())
                            + "||" + resultArr[1];
                }
            } else {
                result = s.substring(2, s.length());
            }
        }
        return result;
    }

    /**
     * Splits the text on "<<" into segments and passes each one to addToMap; null or empty text
     * gives an empty map, so every lookup falls back to "限行".
     */
    private Map<String, String> covertLimitText2Desc(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("<<")) {
                String[] arr = text.split("<<");
                if (arr != null && arr.length > 0) {
                    for (int i = 0; i < arr.length; i++) {
                        addToMap(map, arr[i]);
                    }
                }
            } else {
                addToMap(map, text);
            }
        }
        return map;
    }

    /**
     * "$1" and "$3" segments build up under key "$1", joined by ";", so "$1A<<$3B" gives "$1" =
     * "A;B". A later "$2" or "$4" segment overwrites an earlier one, and segments with any other
     * prefix are ignored.
     */
    private Map<String, String> addToMap(Map<String, String> map, String text) {
        String value = formateLimitDesc(text);
        if (text.startsWith(LMT_TYPE_Time) || text.startsWith(LMT_TYPE_TimeTurn)) {
            String str = map.get("$1");
            if(TextUtils.isEmpty(str)) {
                map.put("$1", value);
            } else {
                map.put("$1", str+";"+value);
            }
        } else if (text.startsWith(LMT_TYPE_Vehicle)) {
            map.put("$2", value);
        } else if (text.startsWith(LMT_TYPE_NoTimeTurn)) {
            map.put("$4", value);
        }
        return map;
    }

    /**
     * 获取禁止货车行驶的限行内容的数目
     */
    public int getTruckCheckNum() {
        // Asks the engine for its count of restriction type 1, the same query
        // getNumOfLimitAndTruckCheck uses for its truck output.
        HPRestrictAPI hpRestrictAPI = CldNvBaseEnv.getHpSysEnv()
                .getRestrictAPI();
        return hpRestrictAPI.getRestrictCountByType(1);
    }

    /**
     * 获取限行数目
     */
    public int getLimitNum() {
        return CldNvBaseEnv.getHpSysEnv().getRestrictAPI().getRestrictCount();
    }

    /**
     * Writes the total count and the type-1 count into the two out parameters. When no alternative
     * route is selected and routeIndex is not -1, it selects that route for the query and
     * afterwards re-syncs the cached plan and restores the highlight for online routes. It always
     * returns 0.
     */
    public int getNumOfLimitAndTruckCheck(int routeIndex,
            HPDefine.HPIntResult ornSum, HPDefine.HPIntResult ornNumChkTruck) {
        boolean oldStatusMulRouteSelected = CldRoute.isMulRouteSelected();
        if (!oldStatusMulRouteSelected && (routeIndex != -1)) {
            CldRoute.selectMulRoute(routeIndex);
        }
        HPRestrictAPI hpRestrictAPI = CldNvBaseEnv.getHpSysEnv()
                .getRestrictAPI();
        int ornSumResult = hpRestrictAPI.getRestrictCount();
        int ornNumResult = hpRestrictAPI.getRestrictCountByType(1);
        ornSum.setData(ornSumResult);
        ornNumChkTruck.setData(ornNumResult);
        // Same condition as the selection above, so the restore runs only when this method changed
        // the selection.
        if (!oldStatusMulRouteSelected && (routeIndex != -1)) {
            CldRoute.mulRouteCachePlanSync();
            if (CldRoute.isOnlineRoute()) {
                CldRoute.highlightMulRoute(CldRoute
                        .getHighLightMulRouteIndex());
            }
        }
        return 0;
    }

    /**
     * 重新获取限行信息
     */
    public int reNew() {
        // Returns at once; 0 says nothing about the rebuild's outcome, which shows later in
        // cldLimitInfo.
        ThreadPool.submit(new dealHpLimitDataRunnable());
        return 0;
    }

    private class dealHpLimitDataRunnable implements Runnable {
        @Override
        public void run() {
            dealHpLimitData();
        }
    }

    /**
     * 获取当前路线上的限行信息并挂到引导元素上
     */
    public int dealHpLimitData() {
        // Throttle: a call within 500 ms of the last rebuild returns 0 and leaves the list
        // untouched; abs also covers a clock that has moved backwards.
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - mLastRefreshLimitTime) < 500) {
            return 0;
        }
        mLastRefreshLimitTime = curTime;
        // Built locally and swapped in at the end, so readers never see a half-built list; when
        // the engine reports no restrictions, this empty result clears the list.
        Vector<CldLimitInfoBean> result = new Vector<CldLimitInfoBean>();
        HPRestrictAPI hpRestrictAPI = CldNvBaseEnv.getHpSysEnv().getRestrictAPI();
        int limitCount = hpRestrictAPI.getRestrictCount();
        int errCode = 0;
        if (limitCount > 0) {
            limitCount = limitCount > MAX_LIMIT_NUM ? MAX_LIMIT_NUM : limitCount;
            // 当前的路线的长度
            HPDefine.HPLongResult allDistance = new HPDefine.HPLongResult();
            CldRoute.getMulRouteDisAndTime(1, allDistance,
                    new HPDefine.HPLongResult());
            // 当前路线计算的剩余距离
            HPDefine.HPLongResult remianDistance = new HPDefine.HPLongResult();
            CldGuide.getRemainDistanceAndTime(-1, remianDistance,
                    new HPDefine.HPLongResult());

            //算出来的距离减去在地图上走过的距离得到距离车的距离
            int distanceFromCar = allDistance.getData()
                    - remianDistance.getData();
            int[] indexs = new int[limitCount];
            HPDefine.HPLongResult resultCount = new HPDefine.HPLongResult();
            // Preset to MAX_LIMIT_NUM before the query; afterwards it is read back as the number
            // of indexes to walk.
            resultCount.setData(MAX_LIMIT_NUM);

            //从起点到终点返回了限行信息
            errCode = hpRestrictAPI.getRestrictByDistRange(0,
                    allDistance.getData(), indexs, resultCount);
            if (resultCount.getData() > 0) {
                for (int i = 0; i < resultCount.getData(); i++) {
                    HPRoutePlanAPI.HPRPSuggestRestrictInfo restrictInfo = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
                    HPDefine.HPLongResult extendrule = new HPDefine.HPLongResult();
                    errCode = hpRestrictAPI.getRestrictInfo(indexs[i],
                            restrictInfo, extendrule);
                    CldLimitInfoBean limitBean = new CldLimitInfoBean();
                    // The Custom flag picks both the origin and how the road UIDs are found.
                    limitBean.origin = restrictInfo.Custom ? CldLimitOrigin.ENTERPRISE : CldLimitOrigin.CLDENGIN;
                    limitBean.disToStart = restrictInfo.Distance;
                    limitBean.disToCar = restrictInfo.Distance - distanceFromCar;
                    limitBean.mHPWPoint = CldRoute
                            .getRestructPos(restrictInfo);
                    limitBean.impact = restrictInfo.Impact;
                    ArrayList<HPRoutePlanAPI.HPRoadUID> arr = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
                    if (!restrictInfo.Custom) {
                        // Engine restriction: ten pre-allocated slots are filled by the link
                        // lookup, and only UIDs that pass isUseableRoadUid are kept.
                        HPRoutePlanAPI.HPRoadUID[] linkroad_uids = new HPRoutePlanAPI.HPRoadUID[10];
                        for (int j = 0; j < 10; j++) {
                            linkroad_uids[j] = new HPRoutePlanAPI.HPRoadUID();
                        }
                        short uidsnum = (short) 10;
                        CldRoute.getRoadUidByLinkId(restrictInfo.CellID,
                                restrictInfo.DistrictOrder,
                                restrictInfo.LinkID, uidsnum,
                                linkroad_uids);
                        for (int j = 0; j < 10; j++) {
                            HPRoutePlanAPI.HPRoadUID uid = linkroad_uids[j];
                            if (CldRouteUtis.isUseableRoadUid(uid)) {
                                arr.add(uid);
                            }
                        }
                    } else {
                        // 高16位为link序号，低16位为段序号
                        int uid = ((restrictInfo.LinkIndex << 16) & 0xffff0000)
                                | (restrictInfo.SegIndex & 0xffff);
                        HPRoutePlanAPI.HPRoadUID u = new HPRoutePlanAPI.HPRoadUID();
                        u.CellID = restrictInfo.CellID;
                        u.UID = uid;
                        arr.add(u);
                        Bundle bd = new Bundle();
                        bd.putString("enterpriseId", CldWayBillRoute.enterpriseId);
                        limitBean.data = bd;
                    }
                    limitBean.uids = arr;
                    // Runs after uids is set and fills limitType, numOfLimitDetail and limitDesc.
                    convertRestrainFalg2LimitType(indexs[i], limitBean,
                            restrictInfo.RestrictFlag);
                    result.add(limitBean);
                }
            }
            // Attaches beans to guidance items by treating each item's lLength as its start
            // distance and assuming beans come in route order. For each pair of neighbouring items
            // (i, i+1), beans from lastIndex onward with lLength(i) <= disToStart < lLength(i+1)
            // get index i; the first bean outside that range stops the scan and becomes the next
            // start. Example: items at 0, 1000 and 4000 put a bean at 2500 on item 1.
            int rdNum = CldGuide.getNumOfRouteDetailItem();
            HPGuidanceAPI.HPGDRDInfo currentRdInfo = CldGuide.getRouteDetailItem(0);
            HPGuidanceAPI.HPGDRDInfo nextRdInfo = null;
            int lastIndex = 0;
            //判断限行点在哪个引导元素内
            for (int i = 0; i < rdNum - 1; i++) {
                nextRdInfo = CldGuide.getRouteDetailItem(i + 1);
                for (int j = lastIndex; j < result.size(); j++) {
                    CldLimitInfoBean limitBean = result.get(j);
                    //尚未挂到引导元素上
                    if (-1 == limitBean.reflectRdIndex) {
                        //行标大于当前引导元素长度 但小于下一个引导元素里程 说明属于当前元素
                        if (limitBean.disToStart >= currentRdInfo.lLength
                                && nextRdInfo.lLength > limitBean.disToStart) {
                            limitBean.reflectRdIndex = i;
                            limitBean.roadName = TextUtils.isEmpty(currentRdInfo.uiName) ? "岔路口"
                                    : currentRdInfo.uiName;
                        } else {
                            lastIndex = j;
                            break;
                        }
                    }
                }
                currentRdInfo = nextRdInfo;
            }
            // Beans still unassigned, such as those past the last item's start, go to the last
            // item and take the destination name; with one item or none they keep -1.
            for (int j = 0; j < result.size(); j++) {
                CldLimitInfoBean limitBean = result.get(j);
                if (-1 == limitBean.reflectRdIndex) {
                    if (limitBean.reflectRdIndex == -1 && rdNum > 1) {
                        //未挂在引导元素上的限行挂到最后一个引导元素
                        limitBean.reflectRdIndex = rdNum > 1 ? rdNum - 1 : 0;
                        String destName = CldRoute.getDestination().uiName;
                        limitBean.roadName = destName == null ? "岔路口": destName;
                    }
                }
            }
        }
        // Replaces the list contents in one locked step, so a reader holding syncLock sees the old
        // list or the new one.
        synchronized (syncLock) {
            cldLimitInfo.clear();
            cldLimitInfo.addAll(result);
        }
        CldLog.i("rp", "dealHpLimitData limitcount =" + result.size());
        return errCode;
    }

    /**
     * Builds one bean with the same steps as the loop in dealHpLimitData, but takes the car's
     * travelled distance from the current guidance info (0 when that is null). Its item search
     * checks every pair from the start and stops at the first match. It does not touch
     * cldLimitInfo.
     */
    public CldLimitInfoBean restrictToLimitBean(int restrictIndex, HPRoutePlanAPI.HPRPSuggestRestrictInfo restructInfo) {
        //当前的路线的长度
        //当前路线计算的剩余距离
        HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
        int distanceFromCar = 0;
        if(gdInfo!=null){
        	distanceFromCar = gdInfo.lTotalDistance - gdInfo.lRemDistance;
        }

        CldLimitInfoBean limitBean = new CldLimitInfoBean();
        limitBean.origin = restructInfo.Custom ? CldLimitOrigin.ENTERPRISE : CldLimitOrigin.CLDENGIN;
        limitBean.disToStart = restructInfo.Distance;
        limitBean.disToCar = restructInfo.Distance - distanceFromCar;
        limitBean.mHPWPoint = CldRoute.getRestructPos(restructInfo);
        limitBean.impact = restructInfo.Impact;
        ArrayList<HPRoutePlanAPI.HPRoadUID> arr = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
        if (!restructInfo.Custom) {
            HPRoutePlanAPI.HPRoadUID[] linkroad_uids = new HPRoutePlanAPI.HPRoadUID[10];
            for (int j = 0; j < 10; j++) {
                linkroad_uids[j] = new HPRoutePlanAPI.HPRoadUID();
            }
            short uidsnum = (short) 10;
            CldRoute.getRoadUidByLinkId(restructInfo.CellID,
                    restructInfo.DistrictOrder, restructInfo.LinkID, uidsnum,
                    linkroad_uids);
            for (int j = 0; j < 10; j++) {
                HPRoutePlanAPI.HPRoadUID uid = linkroad_uids[j];
                if (CldRouteUtis.isUseableRoadUid(uid)) {
                    arr.add(uid);
                }
            }
        } else {
            // 高16位为link序号，低16位为段序号
            int uid = ((restructInfo.LinkIndex << 16) & 0xffff0000) | (restructInfo.SegIndex & 0xffff);
            HPRoutePlanAPI.HPRoadUID u = new HPRoutePlanAPI.HPRoadUID();
            u.CellID = restructInfo.CellID;
            u.UID = uid;
            arr.add(u);
            Bundle bd = new Bundle();
            bd.putString("enterpriseId", CldWayBillRoute.enterpriseId);
            limitBean.data = bd;
        }
        limitBean.uids = arr;
        convertRestrainFalg2LimitType(restrictIndex, limitBean,
                restructInfo.RestrictFlag);

        int rdNum = CldGuide.getNumOfRouteDetailItem();
        HPGuidanceAPI.HPGDRDInfo currentRdInfo;
        HPGuidanceAPI.HPGDRDInfo nextRdInfo;
        // Places the bean using the same lLength bounds as dealHpLimitData, but with no lastIndex
        // carried between beans.
        if (-1 == limitBean.reflectRdIndex) {
            for (int i = 0; i < rdNum - 1; i++) {
                currentRdInfo = CldGuide.getRouteDetailItem(i);
                nextRdInfo = CldGuide.getRouteDetailItem(i + 1);
                if (limitBean.disToStart >= currentRdInfo.lLength
                        && nextRdInfo.lLength > limitBean.disToStart) {
                    limitBean.reflectRdIndex = i;
                    limitBean.roadName = TextUtils.isEmpty(currentRdInfo.uiName) ? "岔路口"
                            : currentRdInfo.uiName;
                    break;
                }
            }
            if (-1 == limitBean.reflectRdIndex && rdNum > 1) {
                //未挂在引导元素上的限行挂到最后一个引导元素
                limitBean.reflectRdIndex = rdNum > 1 ? rdNum - 1 : 0;
                String destName = CldRoute.getDestination().uiName;
                limitBean.roadName = destName == null ? "岔路口": destName;
            }
        }
        return limitBean;
    }

    /**
     * Writes into pHPWPoint the end node of the link before the restriction's link, or of the
     * restriction's own link when LinkIndex is 0 or less.
     */
    public void getLimitCoordByIndex(int restrictIndex,
            HPDefine.HPWPoint pHPWPoint,
            HPRoutePlanAPI.HPRPSuggestRestrictInfo pRestrictInfo) {
        short SegIndex = pRestrictInfo.SegIndex;
        int LinkIndex = pRestrictInfo.LinkIndex;
        HPRoutePlanAPI hpRoutePlanAPI = CldNvBaseEnv.getHpSysEnv()
                .getRoutePlanAPI();
        HPRoutePlanAPI.HPRPLink hpLinkTemper = new HPRoutePlanAPI.HPRPLink();
        if (LinkIndex > 0) {
            hpRoutePlanAPI.getLinkByIndex(SegIndex,
                    (short) (LinkIndex - 1), hpLinkTemper);
        } else {
            hpRoutePlanAPI.getLinkByIndex(SegIndex,
                    (short) (LinkIndex), hpLinkTemper);
        }
        pHPWPoint.x = hpLinkTemper.ToNodeX;
        pHPWPoint.y = hpLinkTemper.ToNodeY;
    }

    /**
     * Runs synchronously on the caller's thread, with the chosen alternative route selected for
     * the duration. The 500 ms throttle still applies, so the list may be left unchanged, and it
     * always returns 0.
     */
    public int dealHpLimitData(int mulRouteIndex) {
        boolean oldStatusMulRouteSelected = CldRoute.isMulRouteSelected();
        if (!oldStatusMulRouteSelected) {
            CldRoute.selectMulRoute(mulRouteIndex);
        }
        dealHpLimitData();

        if (!oldStatusMulRouteSelected) {
            CldRoute.mulRouteCachePlanSync();
            if (CldRoute.isOnlineRoute()) {
                CldRoute.highlightMulRoute(CldRoute.getHighLightMulRouteIndex());
            }
        }
        return 0;
    }

    /**
     * Returns -1 without a request when the same nonzero id was asked last; id 0 always requests
     * again. The id is recorded before the result arrives, and getDistrictLimitInfo returns null
     * until a successful callback. It returns 0 once a request is sent.
     */
    public int downLoadDistrictLimit(final int districtid) {
        if (districtid != 0) {
            if (mLastDistrictid == districtid) {
                return -1;
            }
        }
        mLastDistrictid = districtid;
        synchronized (syncLock) {
            districtLimitInfoBean = null;
        }
        CldLog.i(TAG, "downLoadDistrictLimit");
        CldLog.i(TAG, "districtid：" + districtid);
        CldKCommonAPI.getInstance().getDistLimitInfo(districtid,
                new CldKCommonAPI.ICldKGetDistLimitListener() {
                    @Override
                    public void onGetLimitInfo(int errCode, CldLimitInfo info) {
                        // Only a zero errCode with non-null info fills the bean; any other outcome
                        // is logged and leaves it null.
                        if (errCode == 0) {
                            if (info != null) {
                                synchronized (syncLock) {
                                    CldLog.i(TAG, info.getLimitinfo());
                                    districtLimitInfoBean = new CldDistrictLimitInfoBean();
                                    districtLimitInfoBean.disLimitInfo = info
                                            .getLimitinfo();
                                    districtLimitInfoBean.disTrictId = info
                                            .getDistrictid();
                                }
                            } else {
                                CldLog.i(TAG, "该城市无区域限行信息" + districtid);
                            }
                        } else {
                            CldLog.i(TAG, "区域限行信息errCode:" + errCode);
                        }
                    }
                });
        return 0;
    }

    /**
     * Created on first call; every later call returns the same object.
     */
    public static CldLimitManager getInstance() {
        if (null == instance) {
            instance = new CldLimitManager();
        }
        return instance;
    }

    public CldDistrictLimitInfoBean getDistrictLimitInfo() {
        synchronized (syncLock) {
            return districtLimitInfoBean;
        }
    }

    /**
     * Sets engine parameters 3, 4 and 5, reusing one result holder that is reset before each call:
     * 3 gets the flag as 1 or 0, 4 gets 60000 and 5 gets 300. The flag is then saved under the key
     * that isFillterLimit reads.
     */
    public static void setFillterLimit(boolean flag) {
        HPRestrictAPI hPRestrictAPI = CldNvBaseEnv.getHpSysEnv().getRestrictAPI();
        HPDefine.HPLongResult curValue = new HPDefine.HPLongResult();
        curValue.setData(flag ? 1 : 0);
        hPRestrictAPI.setParams(3, curValue);
        curValue.setData(60 * 1000);
        hPRestrictAPI.setParams(4, curValue);
        curValue.setData(300);
        hPRestrictAPI.setParams(5, curValue);
        CldSetting.put("isRestictFillter", flag);
        logToFile("切换是否过滤时段限行为:" + flag, "limit_time");
    }

    public static boolean isFillterLimit() {
        // Defaults to true when the setting has never been saved.
        return CldSetting.getBoolean("isRestictFillter", true);
    }

    /**
     * Only writes in test builds. A file name without a dot gets ".log" added, empty text is
     * skipped, and write exceptions are printed, not thrown.
     */
    public static void logToFile(String txt, String fileName) {
        if (!CldNaviUtil.isTestVerson()) {
            return;
        }
        if (!fileName.contains(".")) {
            fileName = fileName + ".log";
        }
        if (!TextUtils.isEmpty(txt)) {
            CldLog.i("clp", txt);
            try {
                CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()
                        + File.separator+ fileName, txt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the code for the first set bit in the fixed priority order, or -1 when none match;
     * flag 0x22 gives 1, since 0x02 is checked before 0x20. The order matches
     * convertRestrainFalg2LimitType, except that 0x200 alone gives 9 here but 1 there.
     */
    public static int getLimitMainType(int restrictFlag) {
        int restrictType = -1;
        if ((restrictFlag & (0x1 << 8)) == 0x100) {
            restrictType = 2;
            return restrictType;
        }
        if ((restrictFlag & 0x80) == 0x80) {
            restrictType = 0;
            return restrictType;
        }
        if ((restrictFlag & 0x08) == 0x08) {
            restrictType = 7;
            return restrictType;
        }
        if ((restrictFlag & 0x10) == 0x10) {
            restrictType = 4;
            return restrictType;
        }
        if ((restrictFlag & 0x40) == 0x40) {
            restrictType = 3;
            return restrictType;
        }
        if ((restrictFlag & (0x01 << 28)) == (0x01 << 28)) {
            restrictType = 8;
            return restrictType;
        }
        if ((restrictFlag & 0x04) == 0x04) {
            restrictType = 10;
            return restrictType;
        } else if ((restrictFlag & 0x20000000) == 0x20000000) {
            restrictType = 11;
            return restrictType;
        }
        if ((restrictFlag & 0x02) == 0x02) {
            restrictType = 1;
            return restrictType;
        }
        if ((restrictFlag & 0x200) == 0x200) {
            restrictType = 9;
            return restrictType;
        }
        if ((restrictFlag & 0x20) == 0x20) {
            restrictType = 5;
            return restrictType;
        }
        return restrictType;
    }
}
