/*
 * Helpers shared by the route screens. They format K-codes, validate and build HPRPPosition
 * endpoints, clear drive and bus routes and return to the map mode, turn route-planning error
 * codes into Chinese messages, and adjust text widgets. Location lookups run asynchronously
 * through CldPositonInfos listeners and report back by callback (getLocCityId) or by message 2102
 * to the current mode (getLocationInfo). clearAllRoute notifies the current mode with message
 * 2002. getMyPosition falls back to the current navigation position when the locator has no fix.
 */
package com.belbetra.cm.util.route;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldRouteUtil {
    
    /**
     * Log tag passed to CldLog.
     */
    public static final String TAG = "clp";

    public static String cld2KcodeWithSpace(HPDefine.HPWPoint point) {
        CldNvBaseEnv.getHpSysEnv();
        // Splits the first nine characters of the K-code into three groups of three, so the code
        // must have at least nine characters or subSequence throws. For example, "123456789"
        // becomes "k码：123 456 789".
        String KCode = CldCoordUtil.cldToKCode(point);
        return "k码：" + KCode.subSequence(0, 3) + " " + KCode.subSequence(3, 6)
                + " " + KCode.subSequence(6, 9);
    }

    /**
     * Same grouping for a K-code that is already a string. Strings shorter than nine characters
     * throw.
     */
    public static String cld2KcodeWithSpace(String KCode) {
        return "k码：" + KCode.subSequence(0, 3) + " " + KCode.subSequence(3, 6)
                + " " + KCode.subSequence(6, 9);
    }

    /**
     * 返回到有地图的页面
     */
    public static void clearAllAndReturn() {
        // Clears both the drive route and the bus route, resets the more-page flag, then returns
        // to mode "A".
        CldRoute.clearRoute();
        CldBusLine.getInstance().clearRoute();
        CldMoreUtil.mIsShowMoreFragment = false;
        HFModesManager.returnToMode("A");
    }

    /**
     * 判断出发点，经由点，目的点是否合法
     */
    public static boolean checkPointIsValid(HPRoutePlanAPI.HPRPPosition startPoint) {
        if (startPoint == null) {
            return false;
        }

        int x = 0;
        int y = 0;
        // A point counts as valid only if it is non-null, its name passes isEmpty, and both x and
        // y are nonzero. A point with x = 0 or y = 0 is rejected.
        if (isEmpty(startPoint.uiName)) {
            return false;
        } else if (startPoint.getPoint().x == x
                || startPoint.getPoint().y == y) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 清除所有算路及引导，发送消息通知
     */
    public static void clearAllRoute() {
        // Clears the bus and drive routes and turns off both the navigation and emulation flags
        // before sending message 2002 to the current mode.
        CldBusLine.getInstance().clearRoute();
        CldLog.i(TAG, "clearAllRoute");
        CldRoute.clearRoute();
        CldGuide.setInNaviStatus(false);
        CldGuide.setInNaviEmuStatus(false);
        HFModesManager.getCurrentMode().sendEmptyMessage(2002);
    }

    /**
     * 返回一个HPRPPosition 一般用于算路和保存，
     */
    public static HPRoutePlanAPI.HPRPPosition getMyPosition() {
        HPRoutePlanAPI.HPRPPosition pos = new HPRoutePlanAPI.HPRPPosition();
        // A null locator fix falls back to the current navigation position. The name is always the
        // localized my-location label.
        HPDefine.HPWPoint wpoint = CldLocator.getLocationPosition();
        if (wpoint == null) {
            wpoint = CldRoute.getCurNaviPos().getPoint();
        }
        pos.setPoint(wpoint);
        pos.uiName = HFModesManager.getContext().getResources()
                .getString(R.string.mode_m1_label_lbl_mylocation);
        return pos;
    }

    /**
     * Integer codes 1 to 9 that distinguish the purpose of a point search, as labelled on each
     * constant.
     */
    static public class RouteSearchType {
        // 起点
        public static final int STRAT = 1;
        // 经过点
        public static final int THROUGH = 2;
        // 目的地
        public static final int DESTINATION = 3;

        // 地址
        public static final int ADRESS = 4;

        // 常用地 家
        public static final int HOME = 5;
        // 常用地 公司
        public static final int COMPANY = 6;
        // 报告
        public static final int REPORT = 7;
        
        public static final int SHAREMAP = 8;
        
        public static final int DEFAULT = 9 ;
    }

    /**
     * Travel-mode codes 0 to 3. They are compile-time constants, so they are reachable as
     * CldRouteUtil.RouteType.DRIVE without an instance.
     */
    public class RouteType {

        public static final int DRIVE = 0;
        public static final int BUS = 1;
        public static final int WALK = 2;
        public static final int HY = 3;
    }

    /**
     * Maps a planning error code to a user message, and any unknown code gets the generic failure
     * text. In E mode the online or offline state and the raw code are appended. For example, code
     * 59 offline gives "网络超时-- 离线 --Err ：59".
     */
    public static String formateError(int errorCode) {
        CldLog.d("plan_errorCode: " + errorCode);
        String errorMsg = "";
        switch (errorCode) {
        case 1:
            errorMsg = "没有找到路径";
            break;
        case 2:
            errorMsg = "检查失败";
            break;
        case 3:
            errorMsg = "系统内存不足";
            break;
        case 4:
            errorMsg = "目的地离道路太远";
            break;
        case 5:
            errorMsg = "出发地离道路太远";
            break;
        case 6:
            errorMsg = "请输入出发地";
            break;
        case 7:
            errorMsg = "出发地与经由地太近";
            break;
        case 8:
            errorMsg = "出发地与目的地太近";
            break;
        case 9:
            errorMsg = "出发地与回避地太近";
            break;
        case 10:
            errorMsg = "经由地与回避地太近";
            break;
        case 11:
            errorMsg = "目的地与回避地太近";
            break;
        case 12:
            errorMsg = "出发地与回避地在同一段路";
            break;
        case 13:
            errorMsg = "经由地与回避地在同一段路";
            break;
        case 14:
            errorMsg = "目的地与回避地在同一段路";
            break;
        case 59:
            errorMsg = "网络超时";
            break;
        case 65:
            errorMsg = "经由地与出发地在同一路段上，请重新设置";
            break;
        case 66:
            errorMsg = "经由地与目的地太近";
            break;
        case 67:
            errorMsg = "经由地与经由地在同一段路";
            break;
        case 68:
            errorMsg = "经由地与目的地太近";
            break;
        case 69:
            errorMsg = "经由地与目的地在同一路段上，请重新设置";
            break;
        case 70:
            errorMsg = "出发地与目的地在同一路段上，请重新设置";
            break;
        case 73:
            errorMsg = "路径重算失败";
            break;
        case 74:
            errorMsg = "路径规划失败，地图不完整";
            break;
        case 100:
            errorMsg = "路径太长，路径规划失败";
            break;
        // Codes 4356 and 123 share the closed-road message.
        case 4356:
        case 123:
            errorMsg = "前方有封闭道路，路径规划失败";
            break;
        // Negative codes reuse the messages of their positive counterparts: too close, too long
        // and via-point distance.
        case -1008:
        case -1004:
            errorMsg = "出发地与目的地太近";
            break;
        case -1007:
        case -1003:
        case -1002:
        case -1001:
            errorMsg = "路径太长，路径规划失败";
            break;
        case -1006:
            errorMsg = "经由地与目的地太近";
            break;
        case -1005:
            errorMsg = "出发地与经由地太近";
            break;
        default:
            errorMsg = "路径规划失败";
            break;
        }
        // The debug suffix is added only in E mode; otherwise the plain message is returned.
        if (CldNvBaseEnv.isEMode()) {
            if (!CldRoute.isOnlineRoute()) {
                errorMsg += "-- 离线 --Err ：" + errorCode;
            } else {
                errorMsg += "-- 在线 --Err ：" + errorCode;
            }
        }
        return errorMsg;
    }

    public static int getDisplayW(Activity activity) {
        // Width of the activity's default display, or 0 when there is no activity.
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            return display.getWidth();
        } else {
            return 0;
        }
    }

    /**
     * 构建 HPRPPosition对象
     */
    public static HPRoutePlanAPI.HPRPPosition getHPRPPosition(long x, long y, String name) {
        // Builds a position from raw long coordinates and a name without validating them; use
        // checkPointIsValid for that.
        HPRoutePlanAPI.HPRPPosition item = new HPRoutePlanAPI.HPRPPosition();
        item.uiName = name;
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = x;
        point.y = y;
        item.setPoint(point);
        return item;
    }

    /**
     * 判断字符串是否为空，null、空串及字符串“null”都返回true
     */
    public static boolean isEmpty(String str) {
        // Besides null and "", the literal text "null" also counts as empty.
        if (str == null || str.length() == 0 || str.equals("null"))
            return true;
        else
            return false;
    }

    /**
     * 设置控件最大行数
     */
    public static void setLineNum(Object object, int line) {
        // Unwraps the HF widget to its Android view and ellipsizes at the end. A positive line
        // count sets the maximum number of lines, and 0 or a negative count forces a single line.
        // Other object types are ignored.
        if (object instanceof HFButtonWidget) {
            ((Button) ((HFButtonWidget) object).getObject())
                    .setEllipsize(TextUtils.TruncateAt.END);
            if (line > 0) {
                ((Button) ((HFButtonWidget) object).getObject())
                        .setMaxLines(line);
            } else {
                ((Button) ((HFButtonWidget) object).getObject())
                        .setSingleLine(true);
            }
        } else if (object instanceof HFLabelWidget) {
            ((TextView) ((HFLabelWidget) object).getObject())
                    .setEllipsize(TextUtils.TruncateAt.END);
            if (line > 0) {
                ((TextView) ((HFLabelWidget) object).getObject())
                        .setMaxLines(line);
            } else {
                ((TextView) ((HFLabelWidget) object).getObject())
                        .setSingleLine(true);
            }
        } else if (object instanceof HFEditWidget) {
            ((EditText) ((HFEditWidget) object).getObject())
                    .setEllipsize(TextUtils.TruncateAt.END);
            if (line > 0) {
                ((EditText) ((HFEditWidget) object).getObject())
                        .setMaxLines(line);
            } else {
                ((EditText) ((HFEditWidget) object).getObject())
                        .setSingleLine(true);
            }
        }
    }

    public static void setBold(Object object, boolean isBold) {
        Typeface bold_typeface = null;
        // Chooses between the default bold and default typefaces, then applies the choice to
        // whichever HF widget type is passed. Any other object is ignored.
        if (isBold) {
            bold_typeface = Typeface.DEFAULT_BOLD;
        } else {
            bold_typeface = Typeface.DEFAULT;
        }

        if (object instanceof HFButtonWidget) {
            ((Button) ((HFButtonWidget) object).getObject())
                    .setTypeface(bold_typeface);
        } else if (object instanceof HFLabelWidget) {
            ((TextView) ((HFLabelWidget) object).getObject())
                    .setTypeface(bold_typeface);
        } else if (object instanceof HFEditWidget) {
            ((EditText) ((HFEditWidget) object).getObject())
                    .setTypeface(bold_typeface);
        }
    }

    /**
     * Receives the result of getLocCityId.
     */
    public interface OnGetLocCityIdListener {
        public void onGetLocCityId(int cityId, int districtId);
    }

    public static void getLocCityId(
            final OnGetLocCityIdListener mOnGetLocCityIdListener) {
        // Requests district-level information for the current position. The listener fires only
        // when districtId > 0, and it passes 0 as cityId and the first element returned by
        // getSingleDistrict as the second argument.
        CldPositonInfos mPositonInfos = new CldPositonInfos(
                CldPositonInfos.PositionType.POSITION_DISTRICT, getMyPosition().getPoint(),
                false, new CldPositonInfos.PositionListener() {
                    @Override
                    public void onPositionCallBack(CldPositonInfos.PositionInfor infor,
                            boolean iseng) {
                        if (infor.districtId > 0) {
                            int provinceId = (Integer) CldSearchUtils
                                    .getSingleDistrict(infor.districtId, 2)[0];
                            mOnGetLocCityIdListener.onGetLocCityId(0,
                                    provinceId);
                        }
                    }
                });
        // Starts the lookup; the result arrives later through onPositionCallBack, not as a return
        // value.
        mPositonInfos.getPositionInfos(false, false);
    }

    public static void getLocationInfo() {
        // 获取反编码地址信息
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL,
                CldMapApi.getNMapCenter(), HFModesManager.getContext(), false,
                new CldPositonInfos.PositionListener() {
                    @Override
                    public void onPositionCallBack(CldPositonInfos.PositionInfor infor,
                            boolean iseng) {
                        List mDestinationList = new ArrayList();
                        if (infor.districtId > 0) {
                            mDestinationList.add(CldPoiSearchUtil
                                    .positionInfoToPoiSpec(infor));
                            HFModesManager.getCurrentMode().sendMessage(
                                    2102,
                                    mDestinationList);
                        }
                    }
                }, true, false);

    }

    public static void clearRouteData() {
        // Clears routes and navigation state first, then the search data and the navigation cache.
        CldRouteUtil.clearAllRoute();
        CldDNPoiSearchUtil.clearDNData();
        CldModeUtils.clearNvCache();
    }

}
