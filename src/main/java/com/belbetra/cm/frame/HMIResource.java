/*
 * Supplies fixed integer codes for map screen elements: zoom buttons, search results, along-route
 * categories, traffic (TMC) markers, cameras and safety tips, lane and turn arrows, map pins, view
 * modes and car marks. Nearly all of them are named as image IDs. There are no methods, no mutable
 * state and no call order; HMIResource and its nested classes only group public static final int
 * fields, which callers read as HMIResource.Group.NAME. Most groups are laid out as a base value
 * plus a fixed step per variant, and several values repeat under different names, which matters
 * wherever the ints are compared or used as switch labels. Each field is a compile-time constant,
 * so Java copies its value into the classes that use it when they compile.
 */
package com.belbetra.cm.frame;

/**
 * The outer class is public, not final, and declares no constructor, so it gets the default public
 * one; an instance carries no fields and every member is reached statically.
 */
public class HMIResource {

    /**
     * 0xa230 is 41520 in decimal, the value any comparison or lookup will see; that puts it in the
     * same five-digit range as several groups below.
     */
    public final static int IMG_ID_USER_DEFAULT = 0xa230;// 用户默认图片

    /**
     * 公用资源ID
     */
    public final static class CommonResourceId {
        /**
         * The unenabled and normal zoom-in constants both hold 40780, and the zoom-out pair both
         * hold 40790, so switching a button between these two states by ID passes the same value;
         * neither pair can be two separate case labels in one switch.
         */
        public final static int IMG_ID_MAPZOOIN_UNENABLE = 40780;// 地图放大不可用
        public final static int IMG_ID_MAPZOOOUT_UNENABLE = 40790;// 地图缩小不可用
        public final static int IMG_ID_MAPZOOIN_NORMAL = 40780;// 地图放大可用
        public final static int IMG_ID_MAPZOOOUT_NORMAL = 40790;// 地图缩小可用
    }

    /**
     * HMI模块：起始状态图标
     */
    public final static class START_STATUS {

        /**
         * The invalid state is written in decimal (9760) and the valid one in hex; 0xa028 is
         * 41000, so the two states sit far apart and no offset links them.
         */
        public final static int IMG_ID_START_INVALUD = 9760; // 引导流程(不可用)
        public final static int IMG_ID_START_VALUD = 0xa028; // 引导流程(可用)
    }

    /**
     * HMI模块：地图标注
     */
    public final static class DN_MAAK_ICON {

        /**
         * The selected marker is the normal one plus 100 (4336000 + 100 = 4336100), the same +100
         * step NearRouteIcon uses for its first nine categories.
         */
        public final static int IMG_ID_NORMAL = 4336000;
        public final static int IMG_ID_SELECT = 4336100;
    }

    /**
     * HMI模块：搜索结果图标
     */
    public final static class SearchResulticon {

        /**
         * Parent and child results use different steps between unselected and selected: a parent
         * goes from 1076000 to 1077000 (+1000) and a child from 1079000 to 1179000 (+100000), so
         * no single offset converts one state into the other for both.
         */
        public final static int IMG_ID_POI_PARENT_UNSELECT = 1076000;
        public final static int IMG_ID_POI_PARENT_SELECT = 1077000;
        public final static int IMG_ID_POI_CHILD_UNSELECT = 1079000;
        public final static int IMG_ID_POI_CHILD_SELECT = 1179000;
    }

    /**
     * HMI模块：沿途搜
     */
    public final static class NearRouteIcon {

        /**
         * The list icon stands alone; the category constants below come in two blocks, each with
         * its own rule for deriving the selected variant.
         */
        public final static int IMG_ID_SELECT = 1494000;//沿途搜列表图标

        /**
         * In this first block each selected ID is its plain ID plus 100, e.g. IMG_ID_GAS 4326000
         * gives IMG_ID_GAS_SELECT 4326100. The nine plain values lie between 4326000 and 4335000
         * in steps of 1000, declared out of numeric order, and none of them holds 4332000.
         */
        public final static int IMG_ID_CHARGE = 4329000;
        public final static int IMG_ID_PARK = 4327000;
        public final static int IMG_ID_TOILET = 4328000;
        public final static int IMG_ID_ATM = 4331000;
        public final static int IMG_ID_GAS = 4326000;
        public final static int IMG_ID_REPAIR = 4330000;
        public final static int IMG_ID_FOOD = 4333000;
        public final static int IMG_ID_HOTEL = 4334000;
        public final static int IMG_ID_SCENIC = 4335000;
        public final static int IMG_ID_CHARGE_SELECT = 4329100;
        public final static int IMG_ID_PARK_SELECT = 4327100;
        public final static int IMG_ID_TOILET_SELECT = 4328100;
        public final static int IMG_ID_ATM_SELECT = 4331100;
        public final static int IMG_ID_GAS_SELECT = 4326100;
        public final static int IMG_ID_REPAIR_SELECT = 4330100;
        public final static int IMG_ID_FOOD_SELECT = 4333100;
        public final static int IMG_ID_HOTEL_SELECT = 4334100;
        public final static int IMG_ID_SCENIC_SELECT = 4335100;

        /**
         * In this second block the selected ID is the plain ID plus 5000, not 100:
         * IMG_ID_TIRE_REPAIR 7027000 pairs with 7032000. The five plain values run from 7027000 to
         * 7031000 in steps of 1000, and the selected ones run from 7032000 to 7036000.
         */
        public final static int IMG_ID_TIRE_REPAIR = 7027000;
        public final static int IMG_ID_LIMIT_CHECK = 7028000;
        public final static int IMG_ID_AIR_GAS = 7029000;
        public final static int IMG_ID_LOAD = 7030000;
        public final static int IMG_ID_CAR_REPAIR = 7031000;
        public final static int IMG_ID_TIRE_REPAIR_SELECT = 7032000;
        public final static int IMG_ID_LIMIT_CHECK_SELECT = 7033000;
        public final static int IMG_ID_AIR_GAS_SELECT = 7034000;
        public final static int IMG_ID_LOAD_SELECT = 7035000;
        public final static int IMG_ID_CAR_REPAIR_SELECT = 7036000;
    }

    /**
     * HMI模块：提示图标
     */
    public final static class BLTipsIcon {

        /**
         * No common offset relates these three values (41080, 41740, 41750), though success and
         * fail sit 10 apart.
         */
        public final static int IMG_ID_COMMITINT = 41080;
        public final static int IMG_ID_SUCCESS = 41740;
        public final static int IMG_ID_FAIL = 41750;
    }

    /**
     * HMI模块：路况图标
     */
    public final static class TMCIcon {

        /**
         * 0xAFA0 is 44960 in decimal, well outside the 4496xxx run that the other arrow IDs in
         * this block share, so a range test over that run would not include it.
         */
        public final static int IMG_ID_TMC_ARROW_JAM_1 = 0xAFA0;  // 拥堵
        /**
         * The remaining arrow IDs are 4496000 plus a multiple of 10 between 10 and 190, declared
         * out of order. The report variants take 20 and 70 to 100, and 30 to 60 and 160 are not
         * assigned in this block.
         */
        public final static int IMG_ID_TMC_ARROW_CAREFUL = 4496010;  // 慢行
        public final static int IMG_ID_TMC_ARROW_WORK = 4496140;  // 施工
        public final static int IMG_ID_TMC_ARROW_CLOSED = 4496150;  // 封闭
        public final static int IMG_ID_TMC_ARROW_ACCIDEN_1 = 4496170;  // 事故
        public final static int IMG_ID_TMC_ARROW_ACCIDENT = 4496180;  // 事故
        public final static int IMG_ID_TMC_ARROW_POLICE = 4496190;  // 交警
        public final static int IMG_ID_TMC_ARROW_JAM_2 = 4496120;  // 轻度拥堵
        public final static int IMG_ID_TMC_ARROW_JAM_3 = 4496130;  // 中度拥堵
        public final static int IMG_ID_TMC_ARROW_ACCIDEN_2 = 4496110;  // 交通堵塞
        public final static int IMG_ID_TMC_ARROW_JAM_REPORT = 4496020;  // 拥堵播报
        public final static int IMG_ID_TMC_ARROW_CAREFUL_REPORT = 4496090;// 慢行播报
        public final static int IMG_ID_TMC_ARROW_POLICE_REPORT = 4496080;  // 交警播报
        public final static int IMG_ID_TMC_ARROW_ACCIDENT_REPORT = 4496070;  // 事故
        public final static int IMG_ID_TMC_ARROW_OTHER_REPORT = 4496100;  // 其他播报

        /**
         * The small flicker IDs are a category base plus ten times the suffix: SLOW uses 4482000,
         * BLOCK 4482100, MAYBE 4482200 and NOTALLOW 4482300. For example,
         * IMG_ID_TMC_FILCK_BLOCK_SMALL_7 is 4482100 + 70 = 4482170. Only suffixes 5 to 10 are
         * declared.
         */
        public final static int IMG_ID_TMC_FILCK_SLOW_SMALL_5 = 4482050;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_SMALL_6 = 4482060;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_SMALL_7 = 4482070;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_SMALL_8 = 4482080;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_SMALL_9 = 4482090;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_SMALL_10 = 4482100;  // 缓行
        public final static int IMG_ID_TMC_FILCK_BLOCK_SMALL_5 = 4482150;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_SMALL_6 = 4482160;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_SMALL_7 = 4482170;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_SMALL_8 = 4482180;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_SMALL_9 = 4482190;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_SMALL_10 = 4482200;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_SMALL_5 = 4482250;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_SMALL_6 = 4482260;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_SMALL_7 = 4482270;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_SMALL_8 = 4482280;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_SMALL_9 = 4482290;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_SMALL_10 = 4482300;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_5 = 4482350;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_6 = 4482360;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_7 = 4482370;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_8 = 4482380;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_9 = 4482390;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_10 = 4482400;// 禁止通行
        /**
         * The small report flicker run uses its own base, 4498000 + 10 × suffix (suffix 8 gives
         * 4498080), and its six values equal IMG_ID_TMC_REPORT_GLINT_SMALL_4 through _9 further
         * down.
         */
        public final static int IMG_ID_TMC_FILCK_REPORT_SMALL_5 = 4498050;
        public final static int IMG_ID_TMC_FILCK_REPORT_SMALL_6 = 4498060;
        public final static int IMG_ID_TMC_FILCK_REPORT_SMALL_7 = 4498070;
        public final static int IMG_ID_TMC_FILCK_REPORT_SMALL_8 = 4498080;
        public final static int IMG_ID_TMC_FILCK_REPORT_SMALL_9 = 4498090;
        public final static int IMG_ID_TMC_FILCK_REPORT_SMALL_10 = 4498100;

        /**
         * SLOW_LARGE_5 holds 44830, outside the 4483xxx run. The other large flicker IDs form one
         * unbroken run from 4483020 to 4483240 in steps of 10, in the order SLOW (suffixes 6 to
         * 10), then BLOCK, MAYBE and NOTALLOW (suffixes 5 to 10 each), unlike the separate
         * category bases of the small block.
         */
        public final static int IMG_ID_TMC_FILCK_SLOW_LARGE_5 = 44830;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_LARGE_6 = 4483020;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_LARGE_7 = 4483030;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_LARGE_8 = 4483040;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_LARGE_9 = 4483050;  // 缓行
        public final static int IMG_ID_TMC_FILCK_SLOW_LARGE_10 = 4483060;  // 缓行
        public final static int IMG_ID_TMC_FILCK_BLOCK_LARGE_5 = 4483070;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_LARGE_6 = 4483080;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_LARGE_7 = 4483090;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_LARGE_8 = 4483100;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_LARGE_9 = 4483110;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_BLOCK_LARGE_10 = 4483120;  // 拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_LARGE_5 = 4483130;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_LARGE_6 = 4483140;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_LARGE_7 = 4483150;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_LARGE_8 = 4483160;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_LARGE_9 = 4483170;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_MAYBE_LARGE_10 = 4483180;  // 疑似拥堵
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_5 = 4483190;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_6 = 4483200;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_7 = 4483210;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_8 = 4483220;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_9 = 4483230;// 禁止通行
        public final static int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_10 = 4483240;// 禁止通行
        /**
         * Large report flicker IDs are 4497000 + 10 × suffix (suffix 5 gives 4497050), and they
         * equal IMG_ID_TMC_REPORT_GLINT_LARGE_4 through _9, shifted by one in suffix.
         */
        public final static int IMG_ID_TMC_FILCK_REPORT_LARGE_5 = 4497050;
        public final static int IMG_ID_TMC_FILCK_REPORT_LARGE_6 = 4497060;
        public final static int IMG_ID_TMC_FILCK_REPORT_LARGE_7 = 4497070;
        public final static int IMG_ID_TMC_FILCK_REPORT_LARGE_8 = 4497080;
        public final static int IMG_ID_TMC_FILCK_REPORT_LARGE_9 = 4497090;
        public final static int IMG_ID_TMC_FILCK_REPORT_LARGE_10 = 4497100;

        /**
         * These two share values with flicker constants above: 4483160 is also
         * IMG_ID_TMC_FILCK_MAYBE_LARGE_8 and 4483240 is also IMG_ID_TMC_FILCK_NOTALLOW_LARGE_10.
         * Each pair cannot be two separate labels in one switch, and a reverse lookup by value
         * cannot tell them apart.
         */
        public final static int IMG_ID_TMC_POINT_GLINT_SMALL = 4483160;  // 大小点闪屏效果
        public final static int IMG_ID_TMC_POINT_GLINT_LARGE = 4483240;  // 大小点闪屏效果

        /**
         * The IMG_IN_ prefix differs from the IMG_ID_ used around it, so searches for uses need
         * both spellings. The four point-level values are 52040, 52050, 52060 and then 52140, not
         * a steady step.
         */
        public final static int IMG_IN_TMC_EVRNT_SMALL = 52030;// 突发事件图标
        public final static int IMG_IN_TMC_POINT_LEVEL_YELLOW = 52040;// 黄色点图标使用颜色等级
        public final static int IMG_IN_TMC_POINT_LEVEL_RED = 52050;// 红色点图标使用颜色等级
        public final static int IMG_IN_TMC_POINT_LEVEL_BLCAK = 52060;// 黑点颜色等级
        public final static int IMG_IN_TMC_POINT_LEVEL_GRAY = 52140;// 灰点颜色等级

        /**
         * Each report size group is one base plus a fixed offset per kind: congests +0, accidents
         * +1, others +2, carefuls +3, polices +4. The smallest group's base is 52020, so
         * ACCIDENTS_SMALLEST is 52020 + 1 = 52021.
         */
        public final static int IMG_ID_TMC_MAP_REPORT_CONGESTS_SMALLEST = 52020;// 拥堵播报，最小图片
        public final static int IMG_ID_TMC_MAP_REPORT_CAREFULS_SMALLEST = 52023;// 慢行播报，最小图片
        public final static int IMG_ID_TMC_MAP_REPORT_ACCIDENTS_SMALLEST = 52021;// 事故播报，最小图片
        public final static int IMG_ID_TMC_MAP_REPORT_POLICES_SMALLEST = 52024;// 交警播报，最小图片
        public final static int IMG_ID_TMC_MAP_REPORT_OTHERS_SMALLEST = 52022;// 其他播报，最小图片

        /**
         * The small group keeps the same offsets from base 51930, so CAREFULS_SMALL is 51930 + 3 =
         * 51933.
         */
        public final static int IMG_ID_TMC_MAP_REPORT_CONGESTS_SMALL = 51930;// 拥堵播报，小图片
        public final static int IMG_ID_TMC_MAP_REPORT_CAREFULS_SMALL = 51933;// 慢行播报，小图片
        public final static int IMG_ID_TMC_MAP_REPORT_ACCIDENTS_SMALL = 51931;// 事故播报，小图片
        public final static int IMG_ID_TMC_MAP_REPORT_POLICES_SMALL = 51934;// 交警播报，小图片
        public final static int IMG_ID_TMC_MAP_REPORT_OTHERS_SMALL = 51932;// 其他播报，小图片

        /**
         * The large base is 51820, below the small base (51930), while the smallest base (52020)
         * is above both, so numeric order does not follow image size.
         */
        public final static int IMG_ID_TMC_MAP_REPORT_CONGESTS_LARGE = 51820;// 拥堵播报，大图片
        public final static int IMG_ID_TMC_MAP_REPORT_CAREFULS_LARGE = 51823;// 慢行播报，大图片
        public final static int IMG_ID_TMC_MAP_REPORT_ACCIDENTS_LARGE = 51821;// 事故播报，大图片
        public final static int IMG_ID_TMC_MAP_REPORT_POLICES_LARGE = 51824;// 交警播报，大图片
        public final static int IMG_ID_TMC_MAP_REPORT_OTHERS_LARGE = 51822;// 其他播报，大图片

        /**
         * The same offset order (congests 0, accidents 1, others 2, carefuls 3, polices 4) carries
         * over to these report IDs without the MAP prefix, with base 52540 for small and 52670 for
         * large.
         */
        public final static int IMG_ID_TMC_REPORT_CONGESTS_SMALL = 52540;
        public final static int IMG_ID_TMC_REPORT_CAREFULS_SMALL = 52543;
        public final static int IMG_ID_TMC_REPORT_ACCIDENTS_SMALL = 52541;
        public final static int IMG_ID_TMC_REPORT_POLICES_SMALL = 52544;
        public final static int IMG_ID_TMC_REPORT_OTHERS_SMALL = 52542;

        public final static int IMG_ID_TMC_REPORT_CONGESTS_LARGE = 52670;
        public final static int IMG_ID_TMC_REPORT_CAREFULS_LARGE = 52673;
        public final static int IMG_ID_TMC_REPORT_ACCIDENTS_LARGE = 52671;
        public final static int IMG_ID_TMC_REPORT_POLICES_LARGE = 52674;
        public final static int IMG_ID_TMC_REPORT_OTHERS_LARGE = 52672;

        /**
         * Large glint frame k is 4497010 + 10k, so frame 3 is 4497040; frames 4 to 9 reuse the
         * values of IMG_ID_TMC_FILCK_REPORT_LARGE_5 through _10.
         */
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_0 = 4497010;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_1 = 4497020;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_2 = 4497030;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_3 = 4497040;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_4 = 4497050;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_5 = 4497060;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_6 = 4497070;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_7 = 4497080;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_8 = 4497090;
        public final static int IMG_ID_TMC_REPORT_GLINT_LARGE_9 = 4497100;

        /**
         * Small glint frames mirror the large ones exactly 1000 higher, 4498010 + 10k, so frame 0
         * is 4498010 against the large 4497010.
         */
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_0 = 4498010;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_1 = 4498020;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_2 = 4498030;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_3 = 4498040;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_4 = 4498050;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_5 = 4498060;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_6 = 4498070;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_7 = 4498080;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_8 = 4498090;
        public final static int IMG_ID_TMC_REPORT_GLINT_SMALL_9 = 4498100;

        /**
         * Road condition IDs share one offset layout per size: accident +0, police +1, cart +2,
         * obstacle +3, carobstacle +4, ponding +5, careful +6, work +10, closed +20. Here the base
         * is 52510, so WORK_SMALL is 52510 + 10 = 52520.
         */
        public final static int IMG_ID_TMC_RC_CART_SMALL = 52512;
        public final static int IMG_ID_TMC_RC_POLICE_SMALL = 52511;
        public final static int IMG_ID_TMC_RC_ACCIDENT_SMALL = 52510;
        public final static int IMG_ID_TMC_RC_PONDING_SMALL = 52515;
        public final static int IMG_ID_TMC_RC_OBSTACLE_SMALL = 52513;
        public final static int IMG_ID_TMC_RC_CAROBSTACLE_SMALL = 52514;
        public final static int IMG_ID_TMC_RC_CAREFUL_SMALL = 52516;
        public final static int IMG_ID_TMC_RC_WORK_SMALL = 52520;
        public final static int IMG_ID_TMC_RC_CLOSED_SMALL = 52530;
        /**
         * CONGESTS_SLOW and CONGESTS_CLOSE hold 52620 and 52630 in both the small and large
         * groups, so choosing between these size names changes nothing.
         */
        public final static int IMG_ID_TMC_RC_CONGESTS_SLOW_SMALL = 52620;
        public final static int IMG_ID_TMC_RC_CONGESTS_CLOSE_SMALL = 52630;

        /**
         * Same layout as the small group with base 52640, so CLOSED_LARGE is 52640 + 20 = 52660.
         */
        public final static int IMG_ID_TMC_RC_CART_LARGE = 52642;
        public final static int IMG_ID_TMC_RC_POLICE_LARGE = 52641;
        public final static int IMG_ID_TMC_RC_ACCIDENT_LARGE = 52640;
        public final static int IMG_ID_TMC_RC_PONDING_LARGE = 52645;
        public final static int IMG_ID_TMC_RC_OBSTACLE_LARGE = 52643;
        public final static int IMG_ID_TMC_RC_CAROBSTACLE_LARGE = 52644;
        public final static int IMG_ID_TMC_RC_CAREFUL_LARGE = 52646;
        public final static int IMG_ID_TMC_RC_WORK_LARGE = 52650;
        public final static int IMG_ID_TMC_RC_CLOSED_LARGE = 52660;
        public final static int IMG_ID_TMC_RC_CONGESTS_SLOW_LARGE = 52620;
        public final static int IMG_ID_TMC_RC_CONGESTS_CLOSE_LARGE = 52630;

        /**
         * The map road condition groups reuse these offsets with bases 51980 (smallest), 51900
         * (small) and 51790 (large). For instance, PONDING_SMALLEST is 51980 + 5 = 51985.
         */
        public final static int IMG_ID_TMC_MAP_RC_CART_SMALLEST = 51982;
        public final static int IMG_ID_TMC_MAP_RC_POLICE_SMALLEST = 51981;
        public final static int IMG_ID_TMC_MAP_RC_ACCIDENT_SMALLEST = 51980;
        public final static int IMG_ID_TMC_MAP_RC_PONDING_SMALLEST = 51985;
        public final static int IMG_ID_TMC_MAP_RC_OBSTACLE_SMALLEST = 51983;
        public final static int IMG_ID_TMC_MAP_RC_CAROBSTACLE_SMALLEST = 51984;
        public final static int IMG_ID_TMC_MAP_RC_CAREFUL_SMALLEST = 51986;
        public final static int IMG_ID_TMC_MAP_RC_WORK_SMALLEST = 51990;
        public final static int IMG_ID_TMC_MAP_RC_CLOSED_SMALLEST = 52000;

        public final static int IMG_ID_TMC_MAP_RC_CART_SMALL = 51902;
        public final static int IMG_ID_TMC_MAP_RC_POLICE_SMALL = 51901;
        public final static int IMG_ID_TMC_MAP_RC_ACCIDENT_SMALL = 51900;
        public final static int IMG_ID_TMC_MAP_RC_PONDING_SMALL = 51905;
        public final static int IMG_ID_TMC_MAP_RC_OBSTACLE_SMALL = 51903;
        public final static int IMG_ID_TMC_MAP_RC_CAROBSTACLE_SMALL = 51904;
        public final static int IMG_ID_TMC_MAP_RC_CAREFUL_SMALL = 51906;
        public final static int IMG_ID_TMC_MAP_RC_WORK_SMALL = 51910;
        public final static int IMG_ID_TMC_MAP_RC_CLOSED_SMALL = 51920;

        /**
         * The large map base is 51790, so CAREFUL_LARGE is 51790 + 6 = 51796 and CLOSED_LARGE is
         * 51790 + 20 = 51810.
         */
        public final static int IMG_ID_TMC_MAP_RC_CART_LARGE = 51792;
        public final static int IMG_ID_TMC_MAP_RC_POLICE_LARGE = 51791;
        public final static int IMG_ID_TMC_MAP_RC_ACCIDENT_LARGE = 51790;
        public final static int IMG_ID_TMC_MAP_RC_PONDING_LARGE = 51795;
        public final static int IMG_ID_TMC_MAP_RC_OBSTACLE_LARGE = 51793;
        public final static int IMG_ID_TMC_MAP_RC_CAROBSTACLE_LARGE = 51794;
        public final static int IMG_ID_TMC_MAP_RC_CAREFUL_LARGE = 51796;
        public final static int IMG_ID_TMC_MAP_RC_WORK_LARGE = 51800;
        /**
         * Only the large map group declares start and end variants, one and two above their kind:
         * WORK 51800 gives 51801 and 51802, and CLOSED 51810 gives 51811 and 51812.
         */
        public final static int IMG_ID_TMC_MAP_RC_WORK__START_LARGE = 51801;
        public final static int IMG_ID_TMC_MAP_RC_WORK__END_LARGE = 51802;
        public final static int IMG_ID_TMC_MAP_RC_CLOSED_LARGE = 51810;
        public final static int IMG_ID_TMC_MAP_RC_CLOSED_START_LARGE = 51811;
        public final static int IMG_ID_TMC_MAP_RC_CLOSED_END_LARGE = 51812;

    }

    /**
     * HMI模块： 重点事件Icon
     * */

    public final static class RcEventIcon {

        /**
         * Amble, jam and high jam take 23020, 23022 and 23023; nothing in this group holds 23021.
         */
        public final static int IMG_ID_RC_EVENT_AMBLE = 23020;
        public final static int IMG_ID_RC_EVENT_JAM = 23022;
        public final static int IMG_ID_RC_EVENT_HIGH_JAM = 23023;

    }

    /**
     * HMI模块： JAVA限速ID
     */

    public final static class KFellowSpeedID {

        /**
         * A single value with no size variants, unlike the small, large and light runs of
         * KFellowID.
         */
        public final static int IMG_ID_K_FELLOW_SPEED = 56090;
    }

    /**
     * HMI模块： Corp提示ID
     */

    public final static class CorpWarningIcon {

        /**
         * The mid and small warning IDs are 40 apart (74530 and 74570).
         */
        public final static int IMG_ID_CORP_WARNING_MID = 74530;
        public final static int IMG_ID_CORP_WARNING_SMALL = 74570;
    }

    /**
     * HMI模块： JAVA全息图标ID
     */
    public final static class KFellowID {
        /**
         * Each KFellowID size group is one base with fixed offsets: stop +0, unblocked +1, amble
         * +2, jam +3, high jam +4. The small base is 56010, so JAM_SMALL is 56010 + 3 = 56013.
         */
        public final static int IMG_ID_K_FELLOW_UNBLOCKED_SMALL = 56011;//畅通提示
        public final static int IMG_ID_K_FELLOW_JAM_SMALL = 56013;//拥堵提示
        public final static int IMG_ID_K_FELLOW_AMBLE_SMALL = 56012;//缓行提示
        public final static int IMG_ID_K_FELLOW_HIGH_JAM_SMALL = 56014;//严重拥堵
        public final static int IMG_ID_K_FELLOW_STOP_SMALL = 56010;//停车/事故

        /**
         * The large base is 56100, so HIGH_JAM_LARGE is 56100 + 4 = 56104.
         */
        public final static int IMG_ID_K_FELLOW_UNBLOCKED_LARGE = 56101;//畅通提示
        public final static int IMG_ID_K_FELLOW_JAM_LARGE = 56103;//拥堵提示
        public final static int IMG_ID_K_FELLOW_AMBLE_LARGE = 56102;//缓行提示
        public final static int IMG_ID_K_FELLOW_HIGH_JAM_LARGE = 56104;//严重拥堵
        public final static int IMG_ID_K_FELLOW_STOP_LARGE = 56100;//停车/事故


        /**
         * The light base is 56200, so AMBLE_LIGHT is 56200 + 2 = 56202.
         */
        public final static int IMG_ID_K_FELLOW_UNBLOCKED_LIGHT = 56201;//畅通提示
        public final static int IMG_ID_K_FELLOW_JAM_LIGHT = 56203;//拥堵提示
        public final static int IMG_ID_K_FELLOW_AMBLE_LIGHT = 56202;//缓行提示
        public final static int IMG_ID_K_FELLOW_HIGH_JAM_LIGHT = 56204;//严重拥堵
        public final static int IMG_ID_K_FELLOW_STOP_LIGHT = 56200;//停车/事故
    }

    /**
     * HMI模块： 搜索类图标ID
     */
    public final static class HMISearchId {
        /**
         * The direction IDs step by 10: LEFT and RIGHT are 5720 and 5730. Then come east 5880,
         * south 5890, west 5900 and north 5910, followed by SOUTHEAST, SOUTHWEST, NORTHEAST and
         * NORTHWEST from 5920 to 5950. Declaration order (south before east) differs from numeric
         * order.
         */
        public final static int IMG_BLK_POI_DIR_LEFT = 5720;
        public final static int IMG_BLK_POI_DIR_RIGHT = 5730;
        public final static int IMG_BLK_POI_DIR_SOUTH = 5890;
        public final static int IMG_BLK_POI_DIR_EAST = 5880;
        public final static int IMG_BLK_POI_DIR_WEST = 5900;
        public final static int IMG_BLK_POI_DIR_NORTH = 5910;
        public final static int IMG_BLK_POI_DIR_SOUTHEAST = 5920;
        public final static int IMG_BLK_POI_DIR_SOUTHWEST = 5930;
        public final static int IMG_BLK_POI_DIR_NORTHEAST = 5940;
        public final static int IMG_BLK_POI_DIR_NORTHWEST = 5950;
    }

    /**
     * HMI模块： GPS状态图标ID
     */
    public final static class HMIGpsStatusId {
        /**
         * The notation is mixed: 0x8c is 140 and 0x12C is 300 in decimal, while the sign value is
         * written as 41390.
         */
        public final static int IMG_BLK_GPS_NORMAL =  0x8c;
        public final static int IMG_BLK_GPS_DISABLE =  0x12C;
        public final static int IMG_BLK_GPS_SIGN =  41390;
    }

    /**
     * HMI模块： 电子眼
     */
    public final static class HMICameraId {
        /**
         * Each of the four leading camera types is a base plus the suffix itself, with suffixes 0
         * to 160 in steps of 10. The bases are 7230 for TYPE1, 7060 for TYPE2, 7400 for TYPE3 and
         * 7570 for TYPE4, so TYPE1_160 is 7230 + 160 = 7390.
         */
        public final static int IMG_BLK_CAMERA_TYPE1_0 = 7230;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_10 = 7240;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_20 = 7250;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_30 = 7260;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_40 = 7270;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_50 = 7280;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_60 = 7290;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_70 = 7300;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_80 = 7310;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_90 = 7320;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_100 = 7330;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_110 = 7340;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_120 = 7350;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_130 = 7360;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_140 = 7370;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_150 = 7380;// 闯禁行,
        public final static int IMG_BLK_CAMERA_TYPE1_160 = 7390;// 闯禁行,

        /**
         * TYPE2 runs from 7060 to 7220, ending 10 below TYPE1's start. TYPE3 begins at 7400, right
         * after TYPE1's 7390. The four runs therefore tile 7060 to 7730 with no gaps and no
         * overlap.
         */
        public final static int IMG_BLK_CAMERA_TYPE2_0 = 7060;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_10 = 7070;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_20 = 7080;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_30 = 7090;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_40 = 7100;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_50 = 7110;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_60 = 7120;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_70 = 7130;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_80 = 7140;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_90 = 7150;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_100 = 7160;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_110 = 7170;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_120 = 7180;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_130 = 7190;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_140 = 7200;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_150 = 7210;// 闯红灯,
        public final static int IMG_BLK_CAMERA_TYPE2_160 = 7220;// 闯红灯,

        public final static int IMG_BLK_CAMERA_TYPE3_0 = 7400;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_10 = 7410;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_20 = 7420;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_30 = 7430;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_40 = 7440;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_50 = 7450;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_60 = 7460;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_70 = 7470;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_80 = 7480;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_90 = 7490;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_100 = 7500;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_110 = 7510;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_120 = 7520;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_130 = 7530;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_140 = 7540;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_150 = 7550;// 公交车道,
        public final static int IMG_BLK_CAMERA_TYPE3_160 = 7560;// 公交车道,

        /**
         * IMG_BLK_CAMERA_TYPE4_60 is 7570 + 60 = 7630. TYPE4_160 is 7730, which ends 10 below
         * TYPE10_0 at 7740.
         */
        public final static int IMG_BLK_CAMERA_TYPE4_0 = 7570;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_10 = 7580;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_20 = 7590;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_30 = 7600;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_40 = 7610;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_50 = 7620;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_60 = 7630;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_70 = 7640;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_80 = 7650;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_90 = 7660;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_100 = 7670;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_110 = 7680;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_120 = 7690;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_130 = 7700;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_140 = 7710;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_150 = 7720;// 测速,
        public final static int IMG_BLK_CAMERA_TYPE4_160 = 7730;// 测速,

        /**
         * TYPE5_0 holds 7060, the same value as TYPE2_0, so the two cannot both be case labels in
         * one switch.
         */
        public final static int IMG_BLK_CAMERA_TYPE5_0 = 7060;// 区间测速,

        /**
         * From TYPE6 on, each type has a single constant with suffix 0 and no step. Several of
         * these equal HMISafeTipsId values: 7760 is SAFETY_1025, 7940 is 1016, 7950 is 1008, 7960
         * is 1010 and 7970 is 1006.
         */
        public final static int IMG_BLK_CAMERA_TYPE6_0 = 7760;// 路口测速,
        public final static int IMG_BLK_CAMERA_TYPE7_0 = 7750;// 非机动车占道,
        public final static int IMG_BLK_CAMERA_TYPE8_0 = 7770;// 机动车占非机动车道,
        public final static int IMG_BLK_CAMERA_TYPE9_0 = 7940;// 慢行提示,
        public final static int IMG_BLK_CAMERA_TYPE10_0 = 7740;// 电子眼预警,
        public final static int IMG_BLK_CAMERA_TYPE11_0 = 7950;// 学校
        public final static int IMG_BLK_CAMERA_TYPE12_0 = 7960;// 隧道
        public final static int IMG_BLK_CAMERA_TYPE13_0 = 7970;// 医院
        /**
         * TYPE15_0 (8080) is higher than every HMISafeTipsId value, the highest of which is 8060.
         */
        public final static int IMG_BLK_CAMERA_TYPE15_0 = 8080;// 公路
    }


    /**
     * HMI模块： 导航中安全提示图标ID
     */
    public final static class HMISafeTipsId {
        /**
         * The suffixes run from 1001 to 1025 in order, but the values are scattered between 7760
         * and 8060, so no value can be derived from its suffix; read each from its own line.
         */
        public final static int IMG_BLK_SAFETY_1001 = 7780;// 路口测速
        public final static int IMG_BLK_SAFETY_1002 = 7890; // 列车提示
        public final static int IMG_BLK_SAFETY_1003 = 7900; // 小心碰瓷
        public final static int IMG_BLK_SAFETY_1004 = 7910; // 扬尘
        public final static int IMG_BLK_SAFETY_1005 = 7790; // 红绿灯
        public final static int IMG_BLK_SAFETY_1006 = 7970; // 医院
        public final static int IMG_BLK_SAFETY_1007 = 7920; // 施工
        public final static int IMG_BLK_SAFETY_1008 = 7950; // 学校
        public final static int IMG_BLK_SAFETY_1009 = 7860; // 小心翻车
        public final static int IMG_BLK_SAFETY_1010 = 7960; // 隧道
        public final static int IMG_BLK_SAFETY_1011 = 7800; // 急转弯
        public final static int IMG_BLK_SAFETY_1012 = 7840; // 连续弯路
        public final static int IMG_BLK_SAFETY_1013 = 7810; // 连续下坡
        public final static int IMG_BLK_SAFETY_1014 = 7820; // 连续上坡
        public final static int IMG_BLK_SAFETY_1015 = 7830; // 窄路
        public final static int IMG_BLK_SAFETY_1016 = 7940; // 路面不平
        public final static int IMG_BLK_SAFETY_1017 = 7870; // 慢速车道
        public final static int IMG_BLK_SAFETY_1018 = 7850; // 路侧悬崖
        public final static int IMG_BLK_SAFETY_1019 = 7880; // 施工路段
        public final static int IMG_BLK_SAFETY_1020 = 8000; // 风景
        public final static int IMG_BLK_SAFETY_1021 = 7930; // 公交车站
        public final static int IMG_BLK_SAFETY_1022 = 8050; // 关爱路段
        public final static int IMG_BLK_SAFETY_1023 = 7980; // 野生动物
        public final static int IMG_BLK_SAFETY_1024 = 8060; // 单车连环套
        public final static int IMG_BLK_SAFETY_1025 = 7760; // 排名
    }

    /**
     * HMI模块： 驾车模拟导航图标ID
     */
    public final static class HMIEmulatorId {
        /**
         * Each focused variant is its base plus 1: 41860 gives 41861 and 41870 gives 41871.
         */
        public final static int IMG_BLK_EMU_NORMAL = 41860;
        public final static int IMG_BLK_EMU_NORMAL_FOCUSE = 41861;
        public final static int IMG_BLK_EMU_PAUSE = 41870;
        public final static int IMG_BLK_EMU_PAUSE_FOCUSE = 41871;
    }

    /**
     * HMI模块： 实景导航车道图标ID
     */
    public final static class HMIDrawLaneId {
        /**
         * All six background, more-lanes and split constants hold 42610, so whichever name a
         * caller picks passes the same ID.
         */
        public final static int IMG_BLK_LANE_BG_1 = 42610;              // 实景车道背景图标组1
        public final static int IMG_BLK_LANE_BG_2 = 42610;              // 实景车道背景图标组2
        public final static int IMG_BLK_LANE_BG_3 = 42610;              // 实景车道背景图标组3
        public final static int IMG_BLK_LANE_MORE_G = 42610;              // 实景车道更多车道
        public final static int IMG_BLK_LANE_SPLIT_THIN = 42610;              // 实景车道细分界线
        public final static int IMG_BLK_LANE_SPLIT_WISE = 42610;              // 实景车道宽分界线


        /**
         * Every gray _L constant in this group has a green _G partner exactly 10 higher, e.g.
         * STRAIGHT 50240 and 50250, or BUS 50700 and 50710. The gray values are 50240 plus
         * multiples of 20, up to 51240. For these IDs, (id − 50240) % 20 is therefore 0 for gray
         * and 10 for green.
         */
        public final static int IMG_BLK_LANE_BUS_L = 50700; // 实景车道公交车道(灰色)
        public final static int IMG_BLK_LANE_BUS_G = 50710; // 实景车道公交车道（绿色）
        public final static int IMG_BLK_LANE_LEFTRIGHTLEFTAROUNDSTRAIGHT_L = 50660; // 实景车道左、右、左调头、直行（灰色）
        public final static int IMG_BLK_LANE_LEFTRIGHTLEFTAROUNDSTRAIGHT_G = 50670; // 实景车道左、右、左调头、直行（绿色）
        public final static int IMG_BLK_LANE_LEFTRIGHTRIGHTAROUNDSTRAIGHT_L = 50680; // 实景车道左、右、右调头、直行（灰色）
        public final static int IMG_BLK_LANE_LEFTRIGHTRIGHTAROUNDSTRAIGHT_G = 50690; // 实景车道左、右、右调头、直行（绿色）
        public final static int IMG_BLK_LANE_BUSLEFTLEFTAROUND_L = 51000; // 实景车道公交车，左，左调头（灰色）
        public final static int IMG_BLK_LANE_BUSLEFTRIGHTLEFTAROUND_L = 51180; // 实景车道公交车，左，右，左调头（灰色）
        public final static int IMG_BLK_LANE_BUSLEFTRIGHTRIGHTAROUND_L = 51200; // 实景车道公交车，左，右，右调头（灰色）
        public final static int IMG_BLK_LANE_BUSLEFTLEFTAROUND_G = 51010; // 实景车道公交车，左，左调头（绿色）
        public final static int IMG_BLK_LANE_BUSLEFTRIGHTLEFTAROUND_G = 51190; // 实景车道公交车，左，右，左调头（绿色）
        public final static int IMG_BLK_LANE_BUSLEFTRIGHTRIGHTAROUND_G = 51210; // 实景车道公交车，左，右，右调头（绿色）
        public final static int IMG_BLK_LANE_STRAIGHTRIGHTLEFTAROUND_L = 50580; // 实景车道直行，右，左调头（灰色）
        public final static int IMG_BLK_LANE_LEFTRIGHTLEFTAROUND_L = 50620; // 实景车道左，右，左调头（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTTURNAROUNDLEFT_L = 50380; // 实景车道直行，左调头（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTTURNAROUNDRIGHT_L = 50400; // 实景车道直行，右调头（灰色）
        public final static int IMG_BLK_LANE_LEFTRIGHTRIGHTAROUND_L = 50640; // 实景车道左，右，右调头（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTRIGHTAROUND_L = 50560; // 实景车道直行，右调头（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTLEFTRIGHTAROUND_L = 50600; // 实景车道直行，左，右调头（灰色）
        public final static int IMG_BLK_LANE_TURNAROUNDRIGHT_L = 50320; // 实景车道右调头（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTRIGHT_L = 50360; // 实景车道直行，右（灰色）
        public final static int IMG_BLK_LANE_TURNLEFT_L = 50260; // 实景车道左（灰色）
        public final static int IMG_BLK_LANE_TURNRIGHT_L = 50280; // 实景车道右（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTLEFT_L = 50340; // 实景车道直行，左（灰色）
        public final static int IMG_BLK_LANE_TURNAROUNDLEFT_L = 50300; // 实景车道左调头（灰色）
        public final static int IMG_BLK_LANE_STRAIGHT_L = 50240; // 实景车道直行（灰色）
        public final static int IMG_BLK_LANE_TURNLEFTRIGHT_L = 50420; // 实景车道左、右（灰色）
        public final static int IMG_BLK_LANE_VARROADWAY_G = 50770; // 实景车道可变车道（绿色）
        public final static int IMG_BLK_LANE_VARROADWAY_L = 50760; // 实景车道可变车道（灰色）
        public final static int IMG_BLK_LANE_TURNAROUNDLEFT_G = 50310; // 实景车道左调头（绿色）
        public final static int IMG_BLK_LANE_TURNAROUNDRIGHT_G = 50330; // 实景车道右调头（绿色）
        public final static int IMG_BLK_LANE_STRAIGHTRIGHT_G = 50370; // 实景车道直行，右（绿色）
        public final static int IMG_BLK_LANE_STRAIGHTTURNAROUNDLEFT_G = 50390; // 实景车道直行，左调头（绿色）
        public final static int IMG_BLK_LANE_STRAIGHTTURNAROUNDRIGHT_G = 50410; // 实景车道直行，右调头（绿色）
        public final static int IMG_BLK_LANE_TURNLEFT_G = 50270; // 实景车道左（绿色）
        public final static int IMG_BLK_LANE_TURNRIGHT_G = 50290; // 实景车道右（绿色）
        public final static int IMG_BLK_LANE_STRAIGHT_G = 50250; // 实景车道直行（绿色）
        public final static int IMG_BLK_LANE_STRAIGHTLEFT_G = 50350; // 实景车道直行，左（绿色）
        public final static int IMG_BLK_LANE_LEFTRIGHTLEFTAROUND_G = 50630; // 实景车道左，右，左调头（绿色）
        public final static int IMG_BLK_LANE_LEFTRIGHTRIGHTAROUND_G = 50650; // 实景车道左，右，右调头（绿色）
        public final static int IMG_BLK_LANE_STRAIGHTLEFTRIGHTAROUND_G = 50610; // 实景车道直行，左，右调头（绿色）
        public final static int IMG_BLK_LANE_TURNLEFTRIGHT_G = 50430; // 实景车道左、右（绿色）
        /**
         * RIGHTAROUNDLEFTTURN and TURNRIGHTLEFTAROUND are separate pairs (50500/50510 and
         * 50480/50490), so name order in these identifiers matters when picking one.
         */
        public final static int IMG_BLK_LANE_RIGHTAROUNDLEFTTURN_G = 50510; // 实景车道右调头、左（绿色）
        public final static int IMG_BLK_LANE_TURNRIGHTLEFTAROUND_L = 50480; // 实景车道右、左调头（灰色）
        public final static int IMG_BLK_LANE_TURNRIGHTAROUND_L = 50460; // 实景车道右，右调头（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTLEFTAROUND_L = 50540; // 实景车道直行、左调头（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTLEFTRIGHT_L = 50520; // 实景车道左、直行、右（灰色）
        public final static int IMG_BLK_LANE_TURNLEFTAROUND_L = 50440; // 实景车道左、调头（灰色）
        public final static int IMG_BLK_LANE_BUSRIGHTAROUND_L = 50880; // 实景车道公交车，右调头（灰色）
        public final static int IMG_BLK_LANE_BUSLEFTAROUND_L = 50860; // 实景车道公交车，左调头（灰色）
        public final static int IMG_BLK_LANE_BUSLEFT_L = 50820; // 实景车道公交车，左（灰色）
        public final static int IMG_BLK_LANE_BUSRIGHT_L = 50840; // 实景车道公交车，右（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTAROUND_L = 50940; // 实景车道公交车，直行，左调头（灰色）
        public final static int IMG_BLK_LANE_TURNLEFTAROUND_G = 50450; // 实景车道左、调头（绿色）
        public final static int IMG_BLK_LANE_STRAIGHTRIGHTLEFTAROUND_G = 50590; // 实景车道直行，右、左调头（绿色）
        public final static int IMG_BLK_LANE_TURNRIGHTAROUND_G = 50470; // 实景车道右，右调头（绿色）
        public final static int IMG_BLK_LANE_TURNRIGHTLEFTAROUND_G = 50490; // 实景车道右、左调头（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFT_L = 50900; // 实景车道公交车，直行，左（灰色）
        public final static int IMG_BLK_LANE_BUSRIGHTLEFTAROUND_G = 51050; // 实景车道公交车，右，左调头（绿色）
        public final static int IMG_BLK_LANE_BUSLEFTRIGHT_L = 50980; // 实景车道公交车，左，右（灰色）
        public final static int IMG_BLK_LANE_STRAIGHTLEFTRIGHT_G = 50530; // 实景车道左、直行、右（绿色）
        public final static int IMG_BLK_LANE_STRAIGHTLEFTAROUND_G = 50550; // 实景车道直行、左调头（绿色）
        public final static int IMG_BLK_LANE_RIGHTAROUNDLEFTTURN_L = 50500; // 实景车道右调头、左（灰色）
        public final static int IMG_BLK_LANE_BUSRIGHTRIGHTAROUND_L = 51020; // 实景车道公交车，右，右调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTLEFTAROUND_L = 51100; // 实景车道公交车，直行，左，左调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTRIGHTLEFTAROUND_L = 51140; // 实景车道公交车，直行，右，左调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTRIGHTRIGHTAROUND_L = 51120; // 实景车道公交车，直行，右，右调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHT_L = 51080; // 实景车道公交车，直行，左，右（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFT_G = 50910; // 实景车道公交车，直行，左（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTRIGHT_G = 50930; // 实景车道公交车，直行，右（绿色）
        public final static int IMG_BLK_LANE_BUSRIGHTLEFTAROUND_L = 51040; // 实景车道公交车，右，左调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTRIGHTAROUND_L = 50960; // 实景车道公交车，直行，右调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTRIGHT_L = 50920; // 实景车道公交车，直行，右（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTAROUND_L = 51160; // 实景车道公交车，直行，左，右调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHT_L = 50800; // 实景车道公交车，直行（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHT_G = 50810; // 实景车道公交车，直行（绿色）
        public final static int IMG_BLK_LANE_BUSLEFT_G = 50830; // 实景车道公交车，左（绿色）
        public final static int IMG_BLK_LANE_BUSRIGHT_G = 50850; // 实景车道公交车，右（绿色）
        public final static int IMG_BLK_LANE_BUSLEFTAROUND_G = 50870; // 实景车道公交车，左调头（绿色）
        public final static int IMG_BLK_LANE_BUSRIGHTAROUND_G = 50890; // 实景车道公交车，右调头（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTAROUND_G = 50950; // 实景车道公交车，直行，左调头（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTRIGHTAROUND_G = 50970; // 实景车道公交车，直行，右调头（绿色）
        public final static int IMG_BLK_LANE_BUSLEFTRIGHT_G = 50990; // 实景车道公交车，左，右（绿色）
        public final static int IMG_BLK_LANE_BUSRIGHTRIGHTAROUND_G = 51030; // 实景车道公交车，右，右调头（绿色）
        public final static int IMG_BLK_LANE_BUSLEFTRIGHTAROUND_L = 51060; // 实景车道公交车，左，右调头（灰色）
        public final static int IMG_BLK_LANE_BUSLEFTRIGHTAROUND_G = 51070; // 实景车道公交车，左，右调头（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHT_G = 51090; // 实景车道公交车，直行，左，右（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTLEFTAROUND_G = 51110; // 实景车道公交车，直行，左，左调头（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTRIGHTRIGHTAROUND_G = 51130; // 实景车道公交车，直行，右，右调头（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTRIGHTLEFTAROUND_G = 51150; // 实景车道公交车，直行，右，左调头（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTAROUND_G = 51170; // 实景车道公交车，直行，左，右调头（绿色）
        /**
         * The five-part bus combinations hold the highest lane values, 51220 to 51250, still in
         * gray/green pairs 10 apart.
         */
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTLEFTAROUND_L = 51220; // 实景车道公交车，直行，左，右，左调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTLEFTAROUND_G = 51230; // 实景车道公交车，直行，左，右，左调头（绿色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTRIGHTAROUND_L = 51240; // 实景车道公交车，直行，左，右，右调头（灰色）
        public final static int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTRIGHTAROUND_G = 51250; // 实景车道公交车，直行，左，右，右调头（绿色）
        /**
         * Declared last, yet its value 50570 lies among the low pairs, green partner of 50560;
         * declaration order in this group does not follow value.
         */
        public final static int IMG_BLK_LANE_STRAIGHTRIGHTAROUND_G = 50570; // 实景车道直行，右调头（绿色）

    }

    /**
     * HMI模块： 导航方向图标ID
     */
    public final static class HMIDirectionId {

        /**
         * The turn arrows come in three parallel runs keyed by kind. The _B run steps by 10 from
         * 46250 (STRIGHT) to 46310 (MUCHRIGHT), and the plain run does the same from 9660 to 9720.
         * The "1" run is the plain value plus 100 (HALFLEFT 9670 gives 9770), and no "1" form is
         * declared for STRIGHT.
         */
        public final static int IMG_BLK_DIRECTION_STRIGHT_B = 46250;      // 直行
        public final static int IMG_BLK_DIRECTION_STRIGHT = 9660;      // 直行
        public final static int IMG_BLK_DIRECTION_HALFLEFT_B = 46260;    // 偏左
        public final static int IMG_BLK_DIRECTION_HALFLEFT = 9670;    // 偏左
        public final static int IMG_BLK_DIRECTION_HALFLEFT1 = 9770;    // 偏左
        public final static int IMG_BLK_DIRECTION_HALFRIGHT_B = 46270;  // 偏右
        public final static int IMG_BLK_DIRECTION_HALFRIGHT = 9680;  // 偏右
        public final static int IMG_BLK_DIRECTION_HALFRIGHT1 = 9780;  // 偏右
        public final static int IMG_BLK_DIRECTION_JUSTLEFT_B = 46280;   // 左转
        public final static int IMG_BLK_DIRECTION_JUSTLEFT = 9690;   // 左转
        public final static int IMG_BLK_DIRECTION_JUSTLEFT1 = 9790;   // 左转
        public final static int IMG_BLK_DIRECTION_JUSTRIGHT_B = 46290;  // 右转
        public final static int IMG_BLK_DIRECTION_JUSTRIGHT = 9700;  // 右转
        public final static int IMG_BLK_DIRECTION_JUSTRIGHT1 = 9800;  // 右转
        public final static int IMG_BLK_DIRECTION_UTURN_B = 46300;      // 掉头
        public final static int IMG_BLK_DIRECTION_UTURN = 9710;      // 掉头
        public final static int IMG_BLK_DIRECTION_UTURN1 = 9810;      // 掉头
        public final static int IMG_BLK_DIRECTION_MUCHRIGHT_B = 46310;  // 大转弯
        public final static int IMG_BLK_DIRECTION_MUCHRIGHT = 9720;  // 大转弯
        public final static int IMG_BLK_DIRECTION_MUCHRIGHT1 = 9820;  // 大转弯
        /**
         * For DEST, GOING and PASS, the _B and plain names share one value each (9730, 9740 and
         * 9860), unlike the turn kinds above.
         */
        public final static int IMG_BLK_DIRECTION_DEST_B = 9730;      // 到达
        public final static int IMG_BLK_DIRECTION_DEST = 9730;      // 到达
        public final static int IMG_BLK_DIRECTION_GOING_B = 9740;      // 正在靠近
        public final static int IMG_BLK_DIRECTION_GOING = 9740;      // 正在靠近
        public final static int IMG_BLK_DIRECTION_PASS_B = 9860;      //  途经点
        public final static int IMG_BLK_DIRECTION_PASS = 9860;      //  途经点

        /**
         * The JV names repeat the plain direction values one for one, from STRIGHT (9660) to DEST
         * (9730). IMG_BLK_JVDIRECTION_PASS also holds 9730, while IMG_BLK_DIRECTION_PASS holds
         * 9860.
         */
        public final static int IMG_BLK_JVDIRECTION_STRIGHT = 9660;   // JAVA直行
        public final static int IMG_BLK_JVDIRECTION_HALFLEFT = 9670;   // JAVA偏左
        public final static int IMG_BLK_JVDIRECTION_HALFRIGHT = 9680;   // JAVA偏右
        public final static int IMG_BLK_JVDIRECTION_JUSTLEFT = 9690;   // JAVA左转
        public final static int IMG_BLK_JVDIRECTION_JUSTRIGHT = 9700;   // JAVA右转
        public final static int IMG_BLK_JVDIRECTION_UTURN = 9710;   // JAVA掉头
        public final static int IMG_BLK_JVDIRECTION_MUCHRIGHT = 9720;   // JAVA大转弯
        public final static int IMG_BLK_JVDIRECTION_DEST = 9730;   // JAVA到达
        public final static int IMG_BLK_JVDIRECTION_PASS = 9730;   // JAVA通过


        /**
         * The first three reuse plain direction values (9660 to 9680). The last four reuse gray
         * lane IDs: 50260 is TURNLEFT_L, 50280 TURNRIGHT_L, 50320 TURNAROUNDRIGHT_L and 50300
         * TURNAROUNDLEFT_L.
         */
        public final static int IMG_BLK_LINKTN_DIRECTION_STRIGHT = 9660;  // 叠路口箭头（直行）
        public final static int IMG_BLK_LINKTN_DIRECTION_HALFLEFT = 9670;  // 叠路口箭头（偏左）
        public final static int IMG_BLK_LINKTN_DIRECTION_HALFRIGHT = 9680;  // 叠路口箭头（偏右）
        public final static int IMG_BLK_LINKTN_DIRECTION_JUSTLEFT = 50260;  // 叠路口箭头（左转弯）
        public final static int IMG_BLK_LINKTN_DIRECTION_JUSTRIGHT = 50280;  // 叠路口箭头（右转弯）
        public final static int IMG_BLK_LINKTN_DIRECTION_MUCHRIGHT = 50320;  // 叠路口箭头（大转弯）
        public final static int IMG_BLK_LINKTN_DIRECTION_UTURN = 50300;  // 叠路口箭头（左调头）
    }

    /**
     * HMI模块： 图标尺寸类型
     */
    public final static class HMIPICSIZETYPE {

        /**
         * These are small size codes, not image IDs. The number rises as the icon shrinks, so a
         * lower value means a larger icon: ICON_BIG (1) is less than ICON_SMALL (3).
         */
        public final static int ICON_BIG = 1;//大
        public final static int ICON_MIDDLE = 2;//中
        public final static int ICON_SMALL = 3;//小
    }

    /**
     * HMI模块： 主地图针ID
     */
    public final static class HMIDrawPinId {

        /**
         * Show and hide differ by 10 (4160 and 4170). The route pins sit at 1066000 (start),
         * 1067000 (pass) and 1070000 (dest), and 0x1770 for the avoid point is 6000 in decimal.
         */
        public final static int IMG_BLK_SHOW_OPERATION = 4160; // 有针
        public final static int IMG_BLK_HIDE_OPERATION = 4170; // 无针
        public final static int IMG_BLK_ROUTESYMBOL_START = 1066000; // 起点针
        public final static int IMG_BLK_ROUTESYMBOL_PASS = 1067000; // 途经点针
        public final static int IMG_BLK_ROUTESYMBOL_DEST = 1070000; // 终点针
        public final static int IMG_BLK_ROUTESYMBOL_AVOID = 0x1770; // 规避点
    }


    /**
     * HMI模块： 主地图视图模式图标ID
     */
    public final static class MapViewModeImgId {

        /**
         * IMG_MOD_3d, IMG_MOD_north and IMG_MOD_turn all hold 40730, so these three modes map to
         * one ID and only IMG_MOD_Loc (40750) differs; a switch over these values can name just
         * one of the three.
         */
        public final static int IMG_MOD_3d = 40730; // 3d
        public final static int IMG_MOD_north = 40730; // 正北
        public final static int IMG_MOD_turn = 40730; // turn
        public final static int IMG_MOD_Loc = 40750; // 标准
    }

    /**
     * HMI模块： 车标图标ID
     */
    public final static class HMICarMarkIcon {

        /**
         * All car mark values are multiples of 1000 between 1489000 and 1570000, declared out of
         * numeric order.
         */
        public final static int IMG_BLK_CARMARK_circle = 1489000; // 二维底图光圈
        public final static int IMG_BLK_CARMARK_Navi_2d_green = 1493000; // 2D模式下导航中绿色车标
        public final static int IMG_BLK_CARMARK_2d_gray = 1566000; // 2d灰色
        public final static int IMG_BLK_CARMARK_2d_green = 1490000; // 2d绿色
        public final static int IMG_BLK_CARMARK_3d_PassBradge_In = 1570000; // 3d立交桥内
        public final static int IMG_BLK_CARMARK_3d_PassBradge_Out = 1569000; // 3d立交桥外
        /**
         * Holds 1493000, the same as IMG_BLK_CARMARK_Navi_2d_green, so 2D and 3D navigation
         * resolve to one green mark, while the gray navigation marks differ (1568000 for 2D,
         * 1567000 for 3D).
         */
        public final static int IMG_BLK_CARMARK_Navi_3d_green = 1493000; // 导航中3d绿色车标
        public final static int IMG_BLK_CARMARK_3d_northWord = 1503000; // 3d正北小车图标及底图正北文字
        public final static int IMG_BLK_CARMARK_Navi_3d_gray = 1567000; // 导航中灰色车标
        public final static int IMG_BLK_CARMARK_Navi_2d_gray = 1568000; // 2D模式下导航中灰色车标
        public final static int IMG_BLK_CARMARK_locCircle = 1492000; // 小圈
        public final static int IMG_BLK_CARMARK_forword = 1561000; // 前进图标
        public final static int IMG_BLK_CARMARK_3d_green = 1562000; // 3d绿色车标
        public final static int IMG_BLK_CARMARK_3d_gray = 1565000; // 3D灰色车标
        public final static int IMG_BLK_CARMARK_3d_circle = 1499000; // 3d光圈
    }

}
