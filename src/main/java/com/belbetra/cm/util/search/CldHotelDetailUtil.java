/*
 * Static helpers behind a hotel or house detail screen. They fetch hotel details and group-buy or
 * coupon lists through CldKBDevelopAPI, store the latest results in static fields, and signal
 * completion by posting a message id through HFModesManager, so the screen reads those fields once
 * the message arrives. Other helpers use a detail's int-truncated coordinates to build a route
 * destination, a share, a nearby search or a favorite toggle that updates the given widgets. The
 * rest are string and time utilities for dates, grades and digit spacing, plus click debouncing
 * and toasts posted on the current activity's UI thread.
 */
package com.belbetra.cm.util.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldHotelDetailUtil {

    private Map<String, Boolean> pMap = new HashMap<String, Boolean>();

    private Map<String, Long> cacheTimes = new HashMap<String, Long>();

    /**
     * Time of the last click that isFastDoubleClick accepted. Rejected clicks do not update it, so
     * the 800 ms window counts from the last accepted click.
     */
    private static long lastClickTime;

    /**
     * Last hotel detail passed to getHotelDetail's callback. It is overwritten on every response,
     * including failures, before the result message is posted.
     */
    public static CldSapKBDevelopParm.CldNearBean mHotelDetail;

    /**
     * Group list from the last getPoiGroupsAndCoupons response with errCode 0, stored as delivered
     * even if null or empty.
     */
    public static List<CldSapKBDevelopParm.CldNearCoupon> mGroups;

    /**
     * Written by both getPoiGroups and getPoiGroupsAndCoupons on errCode 0, so it holds the
     * coupons from whichever of them succeeded last.
     */
    public static List<CldSapKBDevelopParm.CldNearCoupon> mCoupons;

    /**
     * Shows a loading dialog, then requests the detail asynchronously and returns at once; a null
     * id does nothing. The callback posts 2171 only when errCode is 0 and a detail came back, and
     * 2172 in every other case, with zero delay.
     */
    public static synchronized void getHotelDetail(final String poiId) {
        if (poiId == null) {
            return;
        }
        CldLog.p("getHotelDetail---" + poiId);
        CldProgress.showProgress("正在加载酒店详情",
                new CldProgress.CldProgressListener() {
                    @Override
                    public void onCancel() {
                    }
                });
        CldKBDevelopAPI.getInstance().getHotelDetails(poiId,new CldKBDevelopAPI.IGetPoiDetails() {
                    public void onGetResult(int errCode, CldSapKBDevelopParm.CldNearBean poiDetail) {
                        int mGetDetailState;
                                        if (errCode == 0 && poiDetail != null) {
                                            CldLog.p("PoiDetail--" + poiDetail.getName()
                                                    + "-" + poiDetail.getAddr());
                                            // 网络请求成功
                                            mGetDetailState = 2171;
                                        } else {

                                            mGetDetailState = 2172;

                                        }
                                        // Assigned on failure too, so a detail from an earlier
                                        // request does not survive a failed one; a handler for
                                        // 2172 sees whatever the API passed, possibly null.
                                        mHotelDetail = poiDetail;
                                        HFModesManager.sendMessageDelayed(null, mGetDetailState, null, null,
                                                0);
                                    }
                                });
    }

    public static void getPoiGroups(String poiId) {
        // The dialog is opened only when none is showing, so calling this right after
        // getHotelDetail reuses the open dialog instead of stacking a second one.
        if (!CldProgress.isShowProgress()) {
            CldProgress.showProgress("正在获取团购详情",
                    new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        }

        CldKBDevelopAPI.getInstance().getPoiGroups(poiId,new CldKBDevelopAPI.IGetGCList() {
            @Override
            public void onGetResult(int errCode, List<CldSapKBDevelopParm.CldNearCoupon> coupons) {
                int msgId;
                if(errCode==0){
                    mCoupons = coupons;
                    // A successful but null or empty list posts the same 2174 as a failure, yet
                    // mCoupons has already been replaced with it.
                    if(coupons!=null&&coupons.size()>0){
                        msgId = 2173;
                    }else{
                        msgId = 2174;
                    }
                }else{
                    msgId = 2174;
                }
                // The dialog is closed before the message is posted, whichever id was chosen.
                CldProgress.cancelProgress();
                HFModesManager.sendMessageDelayed(null, msgId, null, null, 0);
            }
        });
    }

    /**
     * 获取特定POI的团购优惠列表
     * */
    public static void getPoiGroupsAndCoupons(String poiId) {
        if (!CldProgress.isShowProgress()) {
            CldProgress.showProgress("正在获取团购和优惠详情",
                    new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        }
        CldKBDevelopAPI.getInstance().getPoiGroupsAndCoupons(poiId,new CldKBDevelopAPI.IGetAllGCListener() {
            @Override
            public void onGetResult(int errCode, List<CldSapKBDevelopParm.CldNearCoupon> groups,
                    List<CldSapKBDevelopParm.CldNearCoupon> coupons) {
                int msgId;
                CldLog.d("ols","errCode"+errCode);
                // Any errCode 0 counts as success, even with null or empty lists, and both fields
                // are replaced together so they come from the same response.
                if(errCode==0){
                    CldLog.i("团购优惠","group--"+groups+"--coupon--"+coupons);
                    mGroups = groups;
                    mCoupons = coupons;
                    msgId = 2175;
                }else{
                    msgId = 2176;
                }
                CldProgress.cancelProgress();
                HFModesManager.sendMessageDelayed(null, msgId, null, null, 0);
            }
        });
    }

    /**
     * Records share source 4 for statistics, then shares the hotel's name and address together
     * with x and y truncated to int. A null detail does nothing.
     */
    public static void shareHotelDetail(CldSapKBDevelopParm.CldNearBean hotelDetail) {
        if (hotelDetail == null) {
            return;
        }
        CldStatisticUtils.setKUShareSource(4);
        CldSearchSpec.CldPoiInfo poi = new CldSearchSpec.CldPoiInfo();
        String name = hotelDetail.getName();
        String addr = hotelDetail.getAddr();
        int px = (int) hotelDetail.getX();
        int py = (int) hotelDetail.getY();
        poi.name = name;
        poi.location = new LatLng(py, px);
        CldShareUtil.createPoiShare(name, addr, px,
                py);
    }

    /**
     * Makes the hotel the route destination: x and y are truncated to int into an HPWPoint,
     * wrapped with the hotel name and passed to the planner from the home page. The end-point
     * statistics are then marked as a searched POI.
     */
    public static void goHotelPoi(CldSapKBDevelopParm.CldNearBean hotelDetail) {
        if (hotelDetail == null) {
            return;
        }
        String name = hotelDetail.getName();
        int px = (int) hotelDetail.getX();
        int py = (int) hotelDetail.getY();
        HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
        end.uiName = name;
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = px;
        point.y = py;
        end.setPoint(point);
        CldUiRouteUtil.jumpHomePageToPlan(end);

        CldNvStatistics.mRoute.EndPOIType = 0;
        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
    }

    /**
     * Same destination flow as the CldNearBean overload, applied to a house detail.
     */
    public static void goHotelPoi(CldSapKBDevelopParm.CldHouseDetail housedetail) {
        if (housedetail == null) {
            return;
        }
        String name = housedetail.getName();
        int px = (int) housedetail.getX();
        int py = (int) housedetail.getY();
        HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
        end.uiName = name;
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = px;
        point.y = py;
        end.setPoint(point);
        CldUiRouteUtil.jumpHomePageToPlan(end);

        CldNvStatistics.mRoute.EndPOIType = 0;
        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
    }

    /**
     * Opens a nearby search centred on the hotel, passing its name and truncated coordinates; a
     * null detail does nothing.
     */
    public static void createHotelMore(CldSapKBDevelopParm.CldNearBean hotelDetail) {
        if (hotelDetail == null) {
            return;
        }
        CldPoiSearchUtil.jumpNear(hotelDetail.getName(),
                (int) hotelDetail.getX(), (int) hotelDetail.getY());
    }

    public static void createHouseMore(CldSapKBDevelopParm.CldHouseDetail hotelDetail) {
        if (hotelDetail == null) {
            return;
        }
        CldPoiSearchUtil.jumpNear(hotelDetail.getName(),
                (int) hotelDetail.getX(), (int) hotelDetail.getY());
    }

    /**
     * Toggles the hotel as a favorite and keeps the icon and button in step with the outcome. The
     * point is built as in goHotelPoi, and the name is passed twice, as the favorite name and as
     * the POI name.
     */
    public static void collectHotelPoi(CldSapKBDevelopParm.CldNearBean hotelDetail,
                                       final HFImageListWidget imgCollection,
                                       final HFButtonWidget btnCollection) {
        if (hotelDetail == null) {
            return;

        }
        String name = hotelDetail.getName();
        int px = (int) hotelDetail.getX();
        int py = (int) hotelDetail.getY();
        HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
        end.uiName = name;
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = px;
        point.y = py;
        end.setPoint(point);
        // Both drawables are built before the request so the callbacks only swap them in; each
        // callback passes one drawable in all four arguments.
        final HFDynamicDrawable favorite = new HFDynamicDrawable(
                imgCollection, 43070, false, null);
        final HFDynamicDrawable noFavorite = new HFDynamicDrawable(
                imgCollection, 43060, false, null);
        // The collect event is counted only during a search session, and only while the button
        // still reads 收藏, which the callbacks below set for the uncollected state.
        if (CldNvStatistics.mbSearch && "收藏".equals(btnCollection.getText())) {
            CldNvStatistics.onEvent("eSearchPOI_Event",
                    "eSearchPOI_CollectionValue");
            CldNvStatistics.POISearch(hotelDetail.getId(), 17);
        }
        CldFavoritesUtil.changeFavoritePoint(point, name,
                hotelDetail.getName(), hotelDetail.getAddr(),
                new CldFavoritesUtil.IPoiFavoriteListener() {
                    // Success and rename both end in the collected look: favorite icon,
                    // waiting-status text colour and the label 已收藏.
                    @Override
                    public void OnFavoriteSucess() {
                        imgCollection.resetStateListDrawable(favorite,
                                favorite, favorite, favorite);
                        ((Button) btnCollection.getObject())
                                .setTextColor(HFModesManager
                                        .getContext()
                                        .getResources()
                                        .getColor(R.color.waiting_status_text_color));
                        btnCollection.setText("已收藏");
                    }

                    @Override
                    public void OnFavoriteRename(String name) {
                        imgCollection.resetStateListDrawable(favorite,
                                favorite, favorite, favorite);
                        ((Button) btnCollection.getObject())
                                .setTextColor(HFModesManager
                                        .getContext()
                                        .getResources()
                                        .getColor(R.color.waiting_status_text_color));
                        btnCollection.setText("已收藏");
                    }

                    // Failure and a successful un-favorite both return to the uncollected look:
                    // plain icon, black text and 收藏. OnCancel leaves the widgets unchanged.
                    @Override
                    public void OnFavoriteFail() {
                        imgCollection.resetStateListDrawable(noFavorite,
                                noFavorite, noFavorite, noFavorite);
                        ((Button) btnCollection.getObject()).setTextColor(
                                HFModesManager.getContext().getResources()
                                        .getColor(R.color.black));
                        btnCollection.setText("收藏");
                    }

                    @Override
                    public void OnCancel() {
                    }

                    @Override
                    public void OnCancelFavoriteSucesss() {
                        imgCollection.resetStateListDrawable(noFavorite,
                                noFavorite, noFavorite, noFavorite);
                        ((Button) btnCollection.getObject()).setTextColor(
                                HFModesManager.getContext().getResources()
                                        .getColor(R.color.black));
                        btnCollection.setText("收藏");

                    }
                });
    }

    /**
     * Starts a keyword search around the hotel with default sort and a radius of -1, fetching page
     * pageIndex at the shared page capacity. It shows a progress dialog first and returns nothing;
     * results are handled by CldPoiNearSearch.
     */
    public static void searchHotelNear(CldSapKBDevelopParm.CldNearBean hotelDetail, String result,
                                       int pageIndex) {
        if (hotelDetail == null) {
            return;
        }
        CldProgress.showProgress("正在搜索");
        CldPoiNearSearchOption nearOption = new CldPoiNearSearchOption();
        nearOption.location.longitude = (int) hotelDetail.getX();
        nearOption.location.latitude = (int) hotelDetail.getY();
        nearOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        nearOption.radius = -1;
        nearOption.pageNum = pageIndex;
        nearOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        nearOption.keyword = result;
        // Marks the request as coming from a detail page; searchHouseNear leaves this field at its
        // default.
        nearOption.searchFrom = ProtSearch.SearchFrom.FROM_DETAIL;
        CldPoiNearSearch.getInstance().searchNearby(nearOption);
    }

    /**
     * Same request as searchHotelNear, for a house detail, except that searchFrom is not set.
     */
    public static void searchHouseNear(CldSapKBDevelopParm.CldHouseDetail hotelDetail,
                                       String result, int pageIndex) {
        if (hotelDetail == null) {
            return;
        }
        CldProgress.showProgress("正在搜索");
        CldPoiNearSearchOption nearOption = new CldPoiNearSearchOption();
        nearOption.location.longitude = (int) hotelDetail.getX();
        nearOption.location.latitude = (int) hotelDetail.getY();
        nearOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        nearOption.radius = -1;
        nearOption.pageNum = pageIndex;
        nearOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        nearOption.keyword = result;
        CldPoiNearSearch.getInstance().searchNearby(nearOption);
    }

    /**
     * Packs name, x, y and address into slots 0 to 3 in that order. A null poi yields four nulls,
     * so callers must check the slot contents, not the array.
     */
    private static Object[] getDetailsInfor(CldSearchSpec.CldPoiInfo poiInfo) {
        Object[] obj = new Object[4];
        if (poiInfo == null) {
            return obj;
        }
        String name = poiInfo.name;
        String addr = poiInfo.address;
        int px = poiInfo.getX();
        int py = poiInfo.getY();
        obj[0] = name;
        obj[1] = px;
        obj[2] = py;
        obj[3] = addr;
        return obj;
    }

    /**
     * 获取时间:yyyyMMdd 格式
     *
     * @return
     */
    public static String getDate(long time) {
        String dateString;
        // A negative time gives an empty string. Otherwise the millisecond timestamp is formatted
        // as yyyyMMdd in the default time zone, with a new formatter on each call.
        if (time < 0) {
            dateString = "";
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMdd");
            dateString = simpleDateFormat.format(time);
        }
        return String.valueOf(dateString);
    }

    /**
     * Returns the day after curdate, both in yyyyMMdd form. Input shorter than six characters
     * throws StringIndexOutOfBoundsException before any parsing.
     */
    public static String getNextDate(String curdate) {
        int Year = CldNumber.parseInt(curdate.substring(0, 4));
        int Month = 1;
        // Calendar months run from 0 to 11, so the parsed month is lowered by one. Month 01
        // instead becomes index 12 of the previous year, which the lenient Calendar rolls forward
        // to January of the parsed year.
        if (CldNumber.parseInt(curdate.substring(4, 6)) == 1) {
            Month = 12;
            Year -= 1;
        } else {
            Month = CldNumber.parseInt(curdate.substring(4, 6)) - 1;
        }
        int Day = CldNumber.parseInt(curdate.substring(6));
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        calendar.set(Year, Month, Day);
        // Adding one DAY_OF_YEAR lets Calendar carry across month and year ends, so the last day
        // of December yields the first of January of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Linear scan that reports a match only for a nonzero num, because formatString's 30-slot
     * array starts zero-filled and 0 marks an unused slot.
     */
    public static boolean arrayContainsNum(int[] nums, int num) {
        boolean containFlag = false;
        for (int i = 0; i < nums.length; i++) {
            if (nums[i] == num && num != 0) {
                containFlag = true;
                break;
            }
        }
        return containFlag;
    }

    /**
     * Inserts a space after each character that ends a digit run or comes just before one. For
     * example, "ab12cd" records boundaries 1 and 3 and becomes "ab 12 cd". The boundaries are all
     * collected first, then applied in a second pass.
     */
    public static String formatString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        int[] sumNums = new int[30];
        int sum = 0;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isDigit(chars[i]) && (i + 1) < chars.length
                    && !Character.isDigit(chars[i + 1])) {
                sumNums[sum] = i;
                sum++;
            }
            if (!Character.isDigit(chars[i]) && (i + 1) < chars.length
                    && Character.isDigit(chars[i + 1])) {
                sumNums[sum] = i;
                sum++;
            }
        }
        // A boundary at index 0 is never spaced, since arrayContainsNum ignores 0: "1a" records
        // boundary 0 but stays "1a".
        for (int j = 0; j < chars.length; j++) {
            if (arrayContainsNum(sumNums, j)) {
                sb.append(chars[j]).append(" ");
            } else {
                sb.append(chars[j]);
            }
        }
        return sb.toString();
    }

    /**
     * Converts a grade on a tenfold scale to one decimal: "45" rounds to 45 and becomes "4.5". A
     * null detail, a null or empty grade, "0" and unparsable text all yield "0".
     */
    public static String formatGrade(CldSapKBDevelopParm.CldNearBean hotelDetail) {
        if (hotelDetail == null) {
            return "0";
        }

        float fScore = 0.0f;
        String grade = hotelDetail.getGrade();
        if (grade != null && !grade.equals("") && !grade.equals("0")) {
            int temp;
            try {
                temp = Math.round(Float.parseFloat(grade));
                fScore = ((float) temp) / 10.0f;
                grade = String.valueOf(fScore);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                grade = "0";

            }
        } else {
            grade = "0";
        }

        return grade;
    }

    /**
     * Turns yyyyMMdd into yyyy-MM-dd from the first eight characters. Shorter input throws
     * StringIndexOutOfBoundsException, and any extra characters are dropped.
     */
    public static String formatTime(String time) {
        String year = time.substring(0, 4);
        String month = time.substring(4, 6);
        String day = time.substring(6, 8);

        return year + "-" + month + "-" + day;
    }

    /**
     * Converts the hotel's x and y through CldCoordUtil.cldToKCode and returns that string; a null
     * detail gives an empty string.
     */
    public static String cld2Kcode(CldSapKBDevelopParm.CldNearBean hotelDetail) {
        String kcode = "";
        if (hotelDetail == null) {
            return kcode;
        }
        CldNvBaseEnv.getHpSysEnv();
        HPDefine.HPWPoint kp = new HPDefine.HPWPoint();
        kp.x = hotelDetail.getX();
        kp.y = hotelDetail.getY();
        kcode = CldCoordUtil.cldToKCode(kp);
        return kcode;
    }

    /**
     * Records the keyword in search history, then opens results on the UI thread. One POI goes to
     * CldModeP1 as a Parcelable extra, several go to CldModeB1, and an empty list sets no target
     * class. History is written even when context or data is null, and a context that is not an
     * Activity throws ClassCastException.
     */
    public static void createSearchResult(final Context context, String name,
            final List<CldSearchSpec.CldPoiInfo> data) {
        CldLog.p("跳转到搜索结果");
        CldPoiSearchUtil.addSearchHistory(name, null, "0",
                null, null, false);
        if (context == null || data == null) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("searchType", 1);
                if (data.size() == 1) {
                    CldSearchSpec.CldPoiInfo poiInfo = data.get(0);
                    intent.setClass(context, CldModeP1.class);
                    intent.putExtra("poiInfo", (Parcelable) poiInfo);
                } else if (data.size() > 1) {
                    intent.setClass(context, CldModeB1.class);
                }
                HFModesManager.createMode(intent, 0,
                        "B1");
            }
        });
    }

    /**
     * True only when saveTime lies strictly within the last 60 seconds; a saveTime equal to now or
     * in the future gives false.
     */
    public static boolean isCacheOutTime(long saveTime) {
        long curTime = System.currentTimeMillis();
        long difTime = curTime - saveTime;
        return 0 < difTime && difTime < 60000;
    }

    /**
     * Maps a source name to an icon id by substring, checking in a fixed order so the first match
     * wins. No match returns 0, and a null name throws NullPointerException.
     */
    public static int getFromIconId(String fName) {
        int iconId = 0;
        if (fName.contains("携程")) {
            iconId = 46100;
        } else if (fName.contains("艺龙")) {
            iconId = 46120;
        } else if (fName.contains("同程")) {
            iconId = 46110;
        } else if (fName.contains("去哪儿")) {
            iconId = 80300;
        }
        return iconId;
    }

    /**
     * 拨打电话
     *
     * @param hotelDetail
     */
    public static void takeCallPhone(CldSapKBDevelopParm.CldNearBean hotelDetail) {
        // 暂无号码 is used when the detail or its phone is null; it fails the check below, so it is
        // shown as a toast instead of being dialled.
        String phoneNum = "暂无号码";
        if (hotelDetail != null && hotelDetail.getTel() != null) {
            phoneNum = hotelDetail.getTel();
        }
        // An empty phone string also falls through to the toast, which then shows an empty
        // message.
        if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equals("暂无号码")) {
            if (CldPhoneManager.isSimReady()) {
                CldPhoneUtil.makePhoneCalls(HFModesManager.getContext(),
                        phoneNum);
            } else {
                CldPhoneUtil.makePhoneCalls(HFModesManager.getContext(),
                        phoneNum);
            }
        } else {
            showToast(phoneNum);
        }
    }

    /**
     * Returns true when less than 800 ms have passed since the last accepted click. For clicks at
     * t, t+500 and t+900 it gives false, true, false, because the rejected click leaves
     * lastClickTime at t. A negative gap counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long pressTime = time - lastClickTime;
        if (0 < pressTime && pressTime < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Posts a long toast on the current activity's UI thread so it can be called from network
     * callbacks. With no current context it does nothing, and a context that is not an Activity
     * throws ClassCastException.
     */
    public static void showToast(final String strMsg) {
        final Context context = HFModesManager.getCurrentContext();
        if (context == null) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same as the String overload, but resolves the resource id inside the UI-thread runnable.
     */
    public static void showToast(final int strMsgId) {
        final Context context = HFModesManager.getCurrentContext();
        if (context == null) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(strMsgId),
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
