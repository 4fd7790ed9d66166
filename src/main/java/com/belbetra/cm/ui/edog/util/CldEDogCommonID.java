/*
 * Groups the integer identifiers that electronic-dog screens use to refer to their layers and
 * controls. The constants are compile-time values held in two nested classes and are never
 * combined or computed here.
 */
package com.belbetra.cm.ui.edog.util;

public class CldEDogCommonID {
    /**
     * Layer identifiers run from 200 to 205, so they do not clash with the control identifiers in
     * the range 1 to 30.
     */
    public final static class CldEDogLayerId {
        public final static int COMMON_BTN_MAPZOOMIN = 200;
        public final static int COMMON_LAYER_PROMPT = 201;
        public final static int COMMON_LANE_INFO = 202;
        public final static int COMMON_LAYER_MIDDLE = 203;
        public final static int COMMON_LAYER_SPEED = 204;
        public final static int COMMON_LAYER_INFO = 205;
    };

    /**
     * Control identifiers run from 1 to 30 without gaps or duplicates. A new control should take
     * 31 or higher to keep each value unique.
     */
    public final static class CldEDogCtrlId {
        public final static int COMMON_IMG_SATELITE = 1;
        public final static int COMMON_LBL_SATENUM = 2;
        public final static int COMMON_IMG_ELEC = 3;
        public final static int COMMON_BTM_SETUP = 4;
        public final static int COMMON_LBL_TIME = 5;
        public final static int COMMON_LBL_SPEED = 6;
        public final static int COMMON_LBL_DIS = 7;
        public final static int COMMON_BTN_SHUT = 8;
        public final static int COMMON_BTN_SETUP = 9;
        public final static int COMMON_BTN_CONTINUE = 10;
        public final static int COMMON_IMG_LOADING = 11;
        public final static int COMMON_LBL_ELEC = 12;
        public final static int COMMON_LBL_POSITION = 13;
        public final static int COMMON_LBL_OPEN = 14;
        public final static int COMMON_LBL_TESTING = 15;
        public final static int COMMON_IMG_MUTE = 16;
        public final static int COMMON_IMG_LANE_INFO = 17;
        public final static int COMMON_TMC_LBL_PROMPT = 18;
        public final static int COMMON_IMG_SPEED = 19;
        public final static int COMMON_LBL_KM = 20;

        public final static int COMMON_LBL_DRIVING_TIME = 21;
        public final static int COMMON_LBL_DRIVING_DIS = 22;

        public final static int COMMON_IMG_BG_SPEED = 23;
        public final static int COMMON_IMG_BG_ELEC = 24;
        public final static int COMMON_IMG_BG_SATE = 25;
        public final static int COMMON_LBL_ON = 26;
        public final static int COMMON_LBL_UPDER = 27;
        public final static int COMMON_IMG_SPEED_REGIN = 28;
        public final static int COMMON_IMG_BG_INFO = 29;
        public final static int COMMON_IMG_BG_TOOLBAR = 30;
    };
}
