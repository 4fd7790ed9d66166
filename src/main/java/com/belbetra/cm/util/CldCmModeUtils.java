/*
 * Holds starting integer ids for widgets, layers and messages, one constant in each of three
 * nested static classes, with no methods.
 */
package com.belbetra.cm.util;

public class CldCmModeUtils {

    /**
     * 控件接口id
     */
    public static final class CldCmCommCtrlId {
        public static final int   COMMON_WIDGET_ID_BTN_START    = 11068;
    }

    /**
     * 层接口id
     */
    public static final class CldCmCommLayerId {
        public static final int COMMON_LAY_ID_START                    = 5010;
    }
    
    public static final class CldCmMessageId {
        public static final int COMMON_MESSAGE_ID_START                  = 2380;
    }

}
