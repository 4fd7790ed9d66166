/*
 * Holds the contact list for the G17 mode as shared static state. refreshData rebuilds it with
 * recent contacts first and records how many there are, and jumpToG17 opens the mode.
 */
package com.belbetra.cm.ui.travel.util;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.travel.mode.CldModeG17;
import com.belbetra.cm.util.share.CldSysContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 */
public class CldModeG17Util {
    public static List<CldSysContact> mContacts = new ArrayList<>();
    public static int recentSize = 0;// 近期邀请的size

    public static void jumpToG17() {
        HFModesManager.createMode(CldModeG17.class);
    }

    public static void refreshData(List<CldSysContact> lastBeans,
            List<CldSysContact> contactsList) {
        // Recent entries take indices 0 to recentSize-1. For example, 3 recent and 10 contacts
        // give 13 entries with recentSize 3.
        if (null == lastBeans || lastBeans.size() == 0) {
            recentSize = 0;
        } else {
            recentSize = lastBeans.size();
        }
        mContacts.clear();
        if (lastBeans != null) {
            mContacts.addAll(lastBeans);
        }
        mContacts.addAll(contactsList);
    }

}
