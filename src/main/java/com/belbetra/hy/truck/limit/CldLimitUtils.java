/*
 * Turns route restriction data into icon ids and display text for a truck navigation view. Each
 * RouLimitObject holds a list of RLimit rules, each with a numeric type code. The
 * getRouteLimitIcon and getLimitIcon overloads pick an icon from those codes, either from fixed
 * switch tables or through the CldRouteLimit singleton's getImageId. getRoadLimitInfo and
 * setListItemIcon keep only the restrictions on one road index, fill a list of CldLimitItemBean
 * slots, then apply each slot's drawable and visibility to an HFImageWidget. getShowContent builds
 * a summary string from the singleton's route attribute info, and getLimitMainType converts a
 * restriction bit mask into a type code.
 */
package com.belbetra.hy.truck.limit;

import android.text.TextUtils;

import cnv.hf.widgets.HFImageWidget;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RLimit;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

public class CldLimitUtils {

    /**
     * Settings key read by showLimitTraffic and written by setLimitTraffic, so the traffic-light
     * limit choice is kept in CldSetting between calls.
     */
    public static final String SHOW_TRAFFIC_LIGHT_LIMIT = "show_limit_on_trafficLight";

    /**
     * Icon image ids. Some constants share a value, such as LIMIT_MORE_M and LIMIT_MUL_S (49660)
     * or LIMIT_ROUTE_WIDTH and LIMIT_ROUTE_HIGHT (74330), so code that compares ids cannot tell
     * those pairs apart.
     */
    public static class LimitIcon {

        public static final int LIMIT_TRAFFIC_LIGHT_WARNING = 74080;

        public static final int LIMIT_TRAFFIC_LIGHT_FORBIDEN = 74090;

        /** 途经多个限行，异常- M */
        public static final int LIMIT_MORE_M = 49660;

        /** 途经多个限行，异常- S */
        public static final int LIMIT_MUL_S = 49660;

        /** 途经多个限行- M */
        public static final int LIMIT_MUL_M = 49840;

        /** 途经多个限行- L */
        public static final int LIMIT_MUL_L = 49840;

        /** 限重- S */
        public static final int LIMIT_WEIGHT_S = 74000;

        /** 限重- M */
        public static final int LIMIT_WEIGHT_M = 74040;

        /** 限重- L */
        public static final int LIMIT_WEIGHT_L = 74120;

        /** 限高-S */
        public static final int LIMIT_HIGHT_S = 76170;

        /** 限高- M */
        public static final int LIMIT_HIGHT_M = 76180;

        /** 限高- L */
        public static final int LIMIT_HIGHT_L = 76190;

        /** 限宽-S */
        public static final int LIMIT_WIDTH_S = 74030;

        /** 限宽- M */
        public static final int LIMIT_WIDTH_M = 74070;

        /** 限宽- L */
        public static final int LIMIT_WIDTH_L = 74150;

        /** 分时间段限行及分时段禁止通行-S */
        public static final int LIMIT_TIME_S = 74010;

        /** 分时间段限行及分时段禁止通行- M */
        public static final int LIMIT_TIME_M = 74050;

        /** 分时间段限行及分时段禁止通行- L */
        public static final int LIMIT_TIME_L = 74130;

        /** 全天限行- S */
        public static final int LIMIT_ALL_DAY_S = 74020;

        /** 全天限行- M */
        public static final int LIMIT_ALL_DAY_M = 74060;

        /** 全天限行- L */
        public static final int LIMIT_ALL_DAY_L = 74140;

        /** 综合信息展示-全天限行- S */
        public static final int LIMIT_TRAFFIC_RULE_S = 74020;

        /** 综合信息展示-全天限行- M */
        public static final int LIMIT_TRAFFIC_RULE_M = 74060;

        /** 综合信息展示-全天限行- L */
        public static final int LIMIT_TRAFFIC_RULE_L = 74140;

        /** route过程中，全天限行, 时间段限行也展示为该图标 */
        public static final int LIMIT_ROUTE_ALL_DAY = 74310;

        /** route过程中，分时间段限行 */
        public static final int LIMIT_ROUTE_TIME = 74320;

        /** route过程中，限宽 */
        public static final int LIMIT_ROUTE_WIDTH = 74330;

        /** route过程中，限高 */
        public static final int LIMIT_ROUTE_HIGHT = 74330;

        /** route过程中，限重 */
        public static final int LIMIT_ROUTE_WEIGHT = 74300;

        /** route过程中，限行路线图标 */
        public static final int LIMIT_ROUTE_TRAFFIC_RULE = 74310;
    }

    /**
     * Picks a route icon from the single effective type that getSubLimitType returns. It returns 0
     * when ruleObjs or its list is null, or when no case matches. Several counted rules give 22,
     * which falls to default, so this also returns 0. Example: if only a type 6 rule remains after
     * filtering, the result is LIMIT_ROUTE_WEIGHT.
     */
    public static int getRouteLimitIcon(RouLimitObject ruleObjs) {
        int iconId = 0;
        if (ruleObjs != null && ruleObjs.lstRules != null) {
            int type = getSubLimitType(ruleObjs.lstRules);
            switch (type) {
                case 3:
                case 5:
                case 8:
                case 20:
                case 21:
                    iconId = LimitIcon.LIMIT_ROUTE_TRAFFIC_RULE;
                    break;
                case 6:
                    iconId = LimitIcon.LIMIT_ROUTE_WEIGHT;
                    break;
                case 1:
                case 2:
                    iconId = LimitIcon.LIMIT_ROUTE_WIDTH;
                    break;
                case 4:
                    iconId = LimitIcon.LIMIT_ROUTE_TIME;
                    break;
                default:
                    break;
            }
        }
        return iconId;
    }

    /**
     * Uses only the rule count and the first rule's type, with no hide-not-impact filtering.
     * ruleObjs must be non-null because it is dereferenced unchecked. isBig selects a LimitIcon
     * constant, otherwise a literal id is used. A null or empty list, or a type such as 5 that has
     * no case, gives 0.
     */
    public static int getRouteLimitIcon(RouLimitObject ruleObjs, boolean isBig) {
        int iconId = 0;
        // Two or more rules always give the multi-limit icon, whatever their individual types.
        if (ruleObjs.lstRules != null && ruleObjs.lstRules.size() > 1) {
            if (isBig) {
                iconId = LimitIcon.LIMIT_MUL_S;
            } else {
                iconId = 75043;
            }
        } else if (ruleObjs.lstRules != null && ruleObjs.lstRules.size() == 1) {
            int type = ruleObjs.lstRules.get(0).type;
            switch (type) {
                case 3:
                case 8:
                case 20:
                case 21:
                    if (isBig) {
                        iconId = LimitIcon.LIMIT_ALL_DAY_S;
                    } else {
                        iconId = 74023;
                    }
                    break;
                case 4:
                    if (isBig) {
                        iconId = LimitIcon.LIMIT_TIME_S;
                    } else {
                        iconId = 74013;
                    }
                    break;
                case 6:
                case 7:
                    if (isBig) {
                        iconId = LimitIcon.LIMIT_WEIGHT_S;
                    } else {
                        iconId = 74003;
                    }
                    break;
                case 2:
                    if (isBig) {
                        iconId = LimitIcon.LIMIT_WIDTH_S;
                    } else {
                        iconId = 74033;
                    }
                    break;
                case 1:
                    if (isBig) {
                        iconId = LimitIcon.LIMIT_HIGHT_S;
                    } else {
                        iconId = 76173;
                    }
                    break;
                default:
                    break;
            }
        }
        return iconId;
    }

    /**
     * Delegates to the CldRouteLimit singleton with a fixed size argument of 3.
     */
    public static int getTrafficLinghtIcon(RouLimitObject ruleObjs) {
        return CldRouteLimit.getIns().getImageId(ruleObjs, 3);
    }

    /**
     * Counts the rules that still apply. When isHideNotImpact is on, rules whose isTimeLimit() is
     * true and whose valid is 0 are skipped. It returns 22 if more than one rule counts, the type
     * of the single counted rule if exactly one counts, and 0 if none count or the list is null.
     * Example: rules [time rule with valid 0, type 6] with hiding on returns 6.
     */
    private static int getSubLimitType(List<RLimit> lstRules) {

        if (lstRules != null) {
            boolean bHideNotImpact = CldDisLimit.getIns().isHideNotImpact();
            int limitNums = 0;
            int curLimitType = 0;
            for (int i = 0; i < lstRules.size(); i++) {
                RLimit limitItem = lstRules.get(i);
                if (bHideNotImpact && limitItem.isTimeLimit()
                        && limitItem.valid == 0) {
                    continue;
                }
                // Holds the index of the last counted rule, not a type. It is only read when
                // exactly one rule was counted, so it then points at that rule.
                curLimitType = i;
                limitNums++;
            }
            if (limitNums > 1) {
                return 22;
            } else if (limitNums == 1) {
                return lstRules.get(curLimitType).type;
            }
        }
        return 0;
    }

    public static int getLimitIcon(int type, int size) {
        return CldRouteLimit.getIns().getImageId(type, size);
    }

    /**
     * Looks only at the first rule, so lstRules must be non-null and non-empty or get(0) throws.
     */
    public static int getLimitIcon(RouLimitObject ruleObjs, int size) {
        RLimit limitItem = ruleObjs.lstRules.get(0);
        return getLimitIcon(limitItem.type, size);
    }

    /**
     * When isList is true and there is more than one rule, the icon depends only on size: 0 gives
     * LIMIT_MUL_S, 1 or 3 gives LIMIT_MUL_M, and any other size gives 0. Otherwise it falls back
     * to the first rule's icon.
     */
    public static int getLimitIcon(RouLimitObject ruleObjs, int size,
            boolean isList) {
        int iconId = 0;
        if (isList && ruleObjs.lstRules != null && ruleObjs.lstRules.size() > 1) {
            switch (size) {
                case 0:
                    iconId = LimitIcon.LIMIT_MUL_S;
                    break;

                case 1:
                case 3:
                    iconId = LimitIcon.LIMIT_MUL_M;
                    break;

                default:
                    break;
            }
            return iconId;
        } else {
            return getLimitIcon(ruleObjs, size);
        }

    }

    public static String getShowContent(int routeIndex) {
        StringBuffer msg = new StringBuffer("");
        int allLimit = 0;
        // Number of restrictions already avoided, taken from CldRoute rather than from the route
        // attribute list.
        int yBLimit = CldRoute.getYvsBRestrictionNumByIndex();
        RouteAttInfo rai = null;
        rai = CldRouteLimit.getIns().getRouteAtt();

        List<RouLimitObject> list = null;
        if (rai != null) {
            list = rai.getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
            if (list != null) {
                allLimit = list.size();
            }
        }
        // The four branches cover every sign combination of the two counts, so exactly one base
        // message is appended. Example: yBLimit 2 and allLimit 3 give "已回避2个限行,还有3个限行".
        if (allLimit > 0 && yBLimit > 0) {
            msg.append("已回避" + yBLimit + "个限行,还有" + allLimit + "个限行");
        } else if (allLimit <= 0 && yBLimit > 0) {
            msg.append("已回避" + yBLimit + "个限行");

        } else if (allLimit <= 0 && yBLimit <= 0) {

            msg.append("当前路径无限行");

        } else if (allLimit > 0 && yBLimit <= 0) {
            msg.append("有" + allLimit + "个无法回避的限行");
        }

        // Calls getRouLimitList again with the same hide flag and copies the result into a local
        // list, which the loop below counts.
        List<RouLimitObject> lstLimit = new ArrayList<RouLimitObject>();
        List<RouLimitObject> outList = null;
        if (rai != null) {
            outList = rai.getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
        }
        if (outList != null) {
            lstLimit.addAll(outList);
        }

        // Counts restriction objects, not rules: the inner break stops at the first type 4 rule.
        // Example: objects with types [4,4], [6] and [4] give 2, which appends "(含2个时段限行)".
        int timeLimtCount = 0;
        for (RouLimitObject obj : lstLimit) {
            if (obj.lstRules == null || obj.lstRules.size() == 0) {
                continue;
            }
            int rulesSize = obj.lstRules.size();
            for (int i = 0; i < rulesSize; i++) {
                RLimit limitItem = obj.lstRules.get(i);
                if (limitItem.type == 4) {
                    timeLimtCount++;
                    break;
                }
            }
        }
        if (timeLimtCount > 0) {
            msg.append("(含" + timeLimtCount + "个时段限行)");
        }
        return msg.toString();
    }

    /**
     * Starts from the first rule's icon, so the same non-empty list precondition applies. When
     * isFillterTime is false, only the three time-limit icons are swapped for alternate ids; every
     * other icon passes through unchanged.
     */
    public static int getLimitIconFillterTime(RouLimitObject ruleObjs,
            int size, boolean isFillterTime) {
        int icon = getLimitIcon(ruleObjs, size);
        if (!isFillterTime) {
            switch (icon) {
                case LimitIcon.LIMIT_TIME_M:
                    icon = 75030;
                    break;

                case LimitIcon.LIMIT_TIME_S:
                    icon = 75020;
                    break;

                case LimitIcon.LIMIT_TIME_L:
                    icon = 75070;
                    break;
                default:
                    break;
            }
        }
        return icon;
    }

    /**
     * Writes the size 0 icon of each restriction whose rdIndex matches, in list order, and returns
     * the total number of matches. That total can exceed the array length. Example: three matches
     * and an array of length 2 fill slots 0 and 1 and return 3. routeLimitList must be non-null.
     */
    public static int getRoadLimitIcons(List<RouLimitObject> routeLimitList,
            int rdIndex, int[] iconIdlist) {
        int num = 0;
        for (RouLimitObject limit : routeLimitList) {
            if (rdIndex == limit.rdIndex) {
                if (num < iconIdlist.length) {
                    iconIdlist[num] = getLimitIcon(limit, 0);
                }
                num++;
            }
        }
        return num;
    }

    /**
     * getCurRoadLimit returns an empty list for null input, so getRoadInfo then fills only the
     * narrow-road slot, if any.
     */
    public static List<CldLimitItemBean> getRoadLimitInfo(int mCurRoadIndex,
            List<RouLimitObject> lstRoufLimit, List<NarrowRoad> lstNaRoad,
            List<CldLimitItemBean> limitItemList) {

        List<RouLimitObject> curLimitList;
        curLimitList = getCurRoadLimit(mCurRoadIndex, lstRoufLimit);
        return getRoadInfo(mCurRoadIndex, curLimitList, lstNaRoad,
                limitItemList);

    }

    /**
     * 通过当前路段的限行查找限行图标，填入列表项
     *
     * @return 填好图标的列表项
     */
    public static List<CldLimitItemBean> getRoadInfo(int mCurRoadIndex,
            List<RouLimitObject> lstRoufLimit, List<NarrowRoad> lstNaRoad,
            List<CldLimitItemBean> limitItemList) {
        // Checks four icon categories in a fixed order: width, weight, all-day, then time. A
        // category counts as present when any rule of any object gives that constant from
        // getLimitIcon(type, 1). Present categories fill slots from index 0 in this order, with no
        // gaps.
        int curItemCount = 0;
        int[] icon = new int[] { LimitIcon.LIMIT_WIDTH_S, LimitIcon.LIMIT_WEIGHT_S,
                LimitIcon.LIMIT_ALL_DAY_S, LimitIcon.LIMIT_TIME_S };

        if (lstRoufLimit != null && lstRoufLimit.size() > 0) {
            for (int j = 0; j < icon.length; j++) {
                boolean bIsContainer = false;
                for (RouLimitObject obj : lstRoufLimit) {
                    List<RLimit> lstRules = obj.lstRules;
                    // Each object's lstRules must be non-null here, because it is iterated without
                    // a check.
                    for (RLimit limitItem : lstRules) {
                        int curIcon = getLimitIcon(limitItem.type, 1);
                        if (curIcon == icon[j]) {
                            bIsContainer = true;
                            break;
                        }
                    }
                    if (bIsContainer) {
                        break;
                    }
                }

                // curItemCount is the next free slot. limitItemList needs one entry per category
                // found, plus one more for the narrow-road icon.
                if (bIsContainer) {
                    limitItemList.get(curItemCount).mImageId = icon[j];
                    limitItemList.get(curItemCount).isVisable = true;
                    curItemCount++;
                }
            }
        }

        // The narrow-road icon goes in the slot after the last restriction icon. Example: width
        // and time found fill slots 0 and 1, so the narrow-road icon goes in slot 2. The counter
        // is not advanced because nothing follows.
        if (hasNaRoad(mCurRoadIndex, lstNaRoad)) {
            // 窄路图标
            limitItemList.get(curItemCount).mImageId = 75000;
            limitItemList.get(curItemCount).isVisable = true;
        }
        return limitItemList;

    }
    
    /**
     * 设置当前路段的限行图标
     * @param mImageViews
     * @param mCurRoadIndex
     * @param lstRoufLimit
     * @param lstNaRoad
     * @return 图标可见标识
     */
    public static boolean setListItemIcon(HFImageWidget[] mImageViews, int mCurRoadIndex,
            List<RouLimitObject> lstRoufLimit, List<NarrowRoad> lstNaRoad){
        // Creates one bean per widget, so the number of slots equals the number of widgets passed
        // in.
        List<CldLimitItemBean>  mLimitItemList = new ArrayList<CldLimitItemBean>();
        for (int i = 0; i < mImageViews.length; i++) {
            CldLimitItemBean limitItem = new CldLimitItemBean();
            limitItem.mImageWidget = mImageViews[i];
            mLimitItemList.add(limitItem);
        }
        List<CldLimitItemBean> tempLimitItemList = getRoadLimitInfo(
                mCurRoadIndex, lstRoufLimit, lstNaRoad, mLimitItemList);
        boolean hasContainer = false;
        // Applies every slot, including ones getRoadInfo left untouched, so each widget gets its
        // bean's image id and visibility. The method returns true if at least one slot is visible.
        for (int i = 0; i < tempLimitItemList.size(); i++) {
            CldLimitItemBean item = tempLimitItemList.get(i);
            CldModeUtils.setWidgetDrawable(item.mImageWidget, item.mImageId);
            CldModeUtils.setWidgetVisible(item.isVisable, item.mImageWidget);
            if(item.isVisable){
                hasContainer =true;
            }
        }
        return hasContainer;

    }

    /**
     * Returns true at the first NarrowRoad whose rdIndex equals the road index. A null list or a
     * negative index returns false.
     */
    public static boolean hasNaRoad(int mCurRoadIndex,
            List<NarrowRoad> lstNaRoad) {
        boolean bIsNaRoad = false;
        if (lstNaRoad != null && mCurRoadIndex >= 0) {
            for (int i = 0; i < lstNaRoad.size(); i++) {
                if (lstNaRoad.get(i).rdIndex == mCurRoadIndex) {
                    bIsNaRoad = true;
                    return bIsNaRoad;
                }
            }
        }

        return bIsNaRoad;
    }

    /**
     * Keeps matching restrictions in their original order. The result is always a new list and
     * never null.
     */
    public static List<RouLimitObject> getCurRoadLimit(int mCurRoadIndex,
            List<RouLimitObject> lstRoufLimit) {
        List<RouLimitObject> curLimitlist = new ArrayList<RouLimitObject>();
        if (lstRoufLimit == null || lstRoufLimit.size() == 0) {
            return curLimitlist;
        }

        for (RouLimitObject limit : lstRoufLimit) {
            if (mCurRoadIndex == limit.rdIndex) {
                curLimitlist.add(limit);
            }
        }

        return curLimitlist;
    }
    
    /**
     * Reads only the first rule. Its title is split at the first "||" into two trimmed parts in
     * reversed order, e.g. "A || B" gives {"B","A"}. With no separator, the result holds the
     * title, or the rule's text when the title is empty; if both are empty, the single element
     * stays null. An empty or null rule list gives {""}, and a null title returns null.
     */
    public static String []parseDesc(RouLimitObject limitItem) {
        if (limitItem.lstRules == null || limitItem.lstRules.size() == 0) {
            
            return new String []{""};
        }
        String title = limitItem.lstRules.get(0).title;
        String[] arr = null;
        if (title == null) {
            return null;
        }
        int index = title.indexOf("||");
        if (index != -1) {
            arr = new String[] { 
                    title.substring(index + 2).trim(), 
                    title.substring(0, index).trim() };
        } else {
            arr = new String[1];
            if (!TextUtils.isEmpty(title)) {
                arr[0] = title;
            } else if (!TextUtils.isEmpty(limitItem.lstRules.get(0).text)) {
                arr[0] = limitItem.lstRules.get(0).text;
            }
        }
        return arr;
    }
    
    /**
     * True if any rule has type 5. The count is only compared with zero, so one such rule is
     * enough. A null object or an empty list gives false.
     */
    public static boolean isMultiLimitTime(RouLimitObject limitItem) {
        if (limitItem == null || limitItem.lstRules == null
                || limitItem.lstRules.size() == 0) {
            return false;
        }
        int count = 0;
        for (RLimit rl : limitItem.lstRules) {
            if(rl.type==5) {
                ++count;
            }
        }
        if(count>0)
            return true;
        return false;
    }
    
    /**
     * Returns the title of the rule at curTimeIndex, or its text when the title is null or empty.
     * A null object, a null list or an out-of-range index gives "". If both title and text are
     * null, the result is null.
     */
    public static String getLimitDesc(RouLimitObject limit, int curTimeIndex) {
        String desc = "";
        if (limit == null || limit.lstRules == null || curTimeIndex < 0
                || curTimeIndex >= limit.lstRules.size()) {
            return desc;
        }
        desc = limit.lstRules.get(curTimeIndex).title;
        if(TextUtils.isEmpty(desc)) {
            desc = limit.lstRules.get(curTimeIndex).text;
        }
        return desc;
    }
    public static boolean showLimitTraffic() {
        // Defaults to true when the key has never been stored.
        return   CldSetting.getBoolean(SHOW_TRAFFIC_LIGHT_LIMIT, true);
    }
    public static void setLimitTraffic(boolean show){
        CldSetting.put(SHOW_TRAFFIC_LIGHT_LIMIT, show);
    }
    
    
    /**
     * Scans the first getLimitNums(true) entries of rai.lstLimit and returns true at the first
     * rule of type 1 or 2. If rai is null, limitNums stays 0, so the loop never dereferences rai.
     * lstLimit must hold at least that many entries, and each non-null entry must have a non-null
     * lstRules.
     */
    public static boolean hasLimitHighOrWidth() {
        RouteAttInfo rai = CldRouteLimit.getIns().getRouteAtt();
        int limitNums = 0;
        if (rai != null) {
            limitNums = rai.getLimitNums(true);
        }
        int i = 0;
        for (i = 0; i < limitNums; i++) {
            RouLimitObject limit = rai.lstLimit.get(i);
            if (limit != null) {
                for (int j = 0; j < limit.lstRules.size(); j++) {
                    RLimit rl = limit.lstRules.get(j);
                    if (rl.type == 1
                            || rl.type == 2) {
                        
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 将限行标志位转换为限行主类型
     * @param restrictionType 限行标志位
     * @return 限行主类型，无匹配时为-1
     */
    public static int getLimitMainType(int restrictionType) {
        // Bits are tested in a fixed priority order, so when several are set the earliest check
        // wins. Example: 0x180 gives 2, not 1, and 0x24 gives 21 because 0x04 is tested before
        // 0x20. Each mask is a single bit, so comparing the masked value with the mask is the same
        // as testing for a set bit.
        if((restrictionType & 0x100)==0x100) {
            return 2;
        }
        if((restrictionType & 0x80)==0x80) {
            return 1;
        }
        if((restrictionType & 0x08)==0x08) {
            return 3;
        }
        
        if((restrictionType & 0x10)==0x10) {
            return 5;
        }
        if((restrictionType & 0x40)==0x40) {
            return 9;
        }
        if((restrictionType & 0x10000000)==0x10000000) {
            return 20;
        }
        if((restrictionType & 0x04)==0x04) {
            return 21;
        }
        if((restrictionType & 0x20000000)==0x20000000) {
            return 8;
        }
        if((restrictionType & 0x02)==0x02) {
            return 6;
        }
        if((restrictionType & 0x200)==0x200) {
            return 7;
        }
        if((restrictionType & 0x20)==0x20) {
            return 4;
        }
        return -1;
    }
    
    /**
     * Uses the same mapping as the RouLimitObject overload, but takes a type code directly, such
     * as the result of getLimitMainType. Example: getLimitMainType(0x02) gives 6, which maps to
     * LIMIT_ROUTE_WEIGHT. Codes 22 and -1 fall to default and give 0.
     */
    public static int getRouteLimitIcon(int mainType) {
        int iconId = 0;
        switch (mainType) {
            case 1:
            case 2:
                iconId = LimitIcon.LIMIT_ROUTE_WIDTH;
                break;
            case 6:
                iconId = LimitIcon.LIMIT_ROUTE_WEIGHT;

                break;
            case 4:
                iconId = LimitIcon.LIMIT_ROUTE_TIME;

                break;

            case 3:
            case 5:
            case 8:
            case 20:
            case 21:
                iconId = LimitIcon.LIMIT_ROUTE_TRAFFIC_RULE;

                break;
            default:
                break;
        }
        return iconId;
    }
}
