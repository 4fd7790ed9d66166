/*
 * Keeps a single, lazily created record of the last route-editing operation the user chose, stored
 * as one of the int codes below. setUserOp keeps the code only while a route is planned or the
 * auto-navigation flag is set, and resets it to NONE otherwise. isRpPlayWarnning reports whether
 * that code is a pass-point set or delete.
 */
package com.belbetra.cm.navi.ui.utils;

import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.navicm.appframe.HMIModeUtils;

public class UserOpRoute {
    private static UserOpRoute userOpIns = null;

    static public final int NONE = 0;
    static public final int SETPASS = 1;
    static public final int DELETEPASS = 2;
    static public final int AVOIDROAD = 3;
    static public final int CANCLEAVOIDROAD = 4;
    // 设置避让
    static public final int SETAVOID = 5;
    // 删除避让点
    static public final int DELETEAVOID = 6;
    // 重新设置起点
    static public final int RESETSTART = 7;
    // 重新设置终点
    static public final int RESETDESTINATION = 8;
    // 智能导航
    static public final int AUTONAVI = 9;

    /**
     * Public, so direct writes skip the planned-route check in setUserOp.
     */
    public int userOp = 0;

    public static UserOpRoute getInstance() {

        // Built on first use; later calls return the same object.
        if (null == userOpIns) {
            userOpIns = new UserOpRoute();
        }
        return  userOpIns;
    }

    public boolean isRpPlayWarnning() {
        if ((userOp == SETPASS) || (userOp == DELETEPASS)) {
            return true;
        } else {
            return false;
        }
    }

    public int getUserOp() {
        return userOp;
    }

    /**
     * For example, setUserOp(SETPASS) with no planned route and the auto-navigation flag false
     * stores NONE, so isRpPlayWarnning then returns false.
     */
    public void setUserOp(int userOp) {

        if (CldRoute.isPlannedRoute() || HMIModeUtils.is_cld_auto_navitigation) {
            this.userOp = userOp;
        } else {
            this.userOp = NONE;
        }

    }
}
