/*
 * Keeps process-wide static state for switching between activities: a list of name tags, plus two
 * separate flags with plain getters and setters. saveTag adds a tag, isNeedClose(String) reports
 * whether any copy of it exists, and removeTag drops one copy. Tags may repeat. unit() sets the
 * list to null, and lookups then return false until saveTag creates a new list.
 */
package com.belbetra.cm.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CldActivitySwiUtil {
    
    public static boolean isNeedClose() {
        return isNeedClose;
    }

    public static void setNeedClose(boolean isNeedClose) {
        CldActivitySwiUtil.isNeedClose = isNeedClose;
    }

    /**
     * Becomes null after unit(); isNeedClose and removeTag check for null, and saveTag creates a
     * new list.
     */
    private static List<String> mTagList = new ArrayList<String>();
    private static boolean isNeedClose = false;
    private static boolean isMapActivityStoped=false;
    
    public static boolean isNeedClose(String cname) {
        if (mTagList==null||mTagList.size()==0||TextUtils.isEmpty(cname)) {
            return false;
        }
        for (int i = 0; i < mTagList.size(); i++) {
            if (cname.equals(mTagList.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static void removeTag(String cname) {
        if (mTagList==null||mTagList.size()==0||TextUtils.isEmpty(cname)) {
            return;
        }
        // Scans from the end, so with duplicate tags the most recently saved copy is removed; the
        // break stops after that one.
        for (int i = mTagList.size()-1; i >= 0; i--) {
            if (cname.equals(mTagList.get(i))) {
                mTagList.remove(i);
                break;
            }
        }
     
    }

    public static void saveTag(String cname) {
        if (TextUtils.isEmpty(cname)) {
            return;
        }
        if (mTagList==null) {
            mTagList = new ArrayList<String>();
        }
        mTagList.add(cname);
    }

    public static void unit() {
        if (mTagList!=null) {
            mTagList.clear();
            mTagList = null;
        }
    }

    public static void setMapActivityStoped(boolean isMapActivityStoped) {
        CldActivitySwiUtil.isMapActivityStoped = isMapActivityStoped;
    }
    public static boolean isMapActivityStoped() {
        return isMapActivityStoped;
    }

}
