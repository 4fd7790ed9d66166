/*
 * Lists the K-friend tasks with their task codes, names and the points each earns. It also lists
 * the two tasks that earn experience. Each call builds new lists, so a caller may change what it
 * gets without affecting later calls. Shared access goes through the lazily created singleton.
 */
package com.belbetra.cm.ui.kfriends;

import java.util.ArrayList;
import java.util.List;

/**
 * The K-friend tasks and what each earns: daily tasks count once a day, basic tasks once, and
 * experience comes from logging in and driving. Task codes are the ones the screens report through
 * CldKfriendsReportApi.
 */
public class CldIntegralApi {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static CldIntegralApi mInstance;

    /**
     * synchronized so that two first calls racing each other still create only one instance.
     */
    public static synchronized CldIntegralApi getInstance() {
        if (mInstance == null) {
            mInstance = new CldIntegralApi();
        }
        return mInstance;
    }

    /**
     * One task: the code it is reported under, its display name and the amount it earns.
     */
    public static class TtemInfo {
        public int taskCode;
        public String name;
        public int integral;

        public TtemInfo(int taskCode, String name, int integral) {
            this.taskCode = taskCode;
            this.name = name;
            this.integral = integral;
        }

        /** Basic tasks (codes 2000 and up) are done once for all. */
        public boolean isOnce() {
            // Example: 1003 gives false, so it is a daily task, while 2001 gives true. Every code
            // in the normal list is 2000 or above, and every code in the day list is below it.
            return taskCode >= 2000;
        }
    }

    /**
     * day holds tasks counted once a day and normal holds basic tasks counted once.
     */
    public static class IntegralInfo {
        public List<TtemInfo> day = new ArrayList<TtemInfo>();
        public List<TtemInfo> normal = new ArrayList<TtemInfo>();
    }

    public static class ExperienceInfo {
        public List<TtemInfo> experience = new ArrayList<TtemInfo>();
    }

    /**
     * A fresh IntegralInfo is built on every call, with eight daily tasks worth 5 each and eleven
     * basic tasks worth 10 or 20.
     */
    public IntegralInfo getIntegralList() {
        IntegralInfo info = new IntegralInfo();
        info.day.add(new TtemInfo(1003, "搜索地点", 5));
        info.day.add(new TtemInfo(1006, "使用一键通导航", 5));
        info.day.add(new TtemInfo(1007, "查看路况", 5));
        info.day.add(new TtemInfo(1008, "分享位置或行程", 5));
        info.day.add(new TtemInfo(1011, "收藏地点", 5));
        info.day.add(new TtemInfo(1012, "评价应用", 5));
        info.day.add(new TtemInfo(1013, "反馈地图问题", 5));
        info.day.add(new TtemInfo(1014, "评价路线", 5));
        info.normal.add(new TtemInfo(2001, "设置昵称", 10));
        info.normal.add(new TtemInfo(2002, "绑定手机号", 20));
        info.normal.add(new TtemInfo(2003, "上传头像", 10));
        info.normal.add(new TtemInfo(2005, "设置性别", 10));
        info.normal.add(new TtemInfo(2007, "设置车辆类型", 10));
        info.normal.add(new TtemInfo(2008, "设置家的地址", 10));
        info.normal.add(new TtemInfo(2009, "绑定邮箱", 20));
        info.normal.add(new TtemInfo(2012, "下载离线地图", 20));
        info.normal.add(new TtemInfo(2015, "周边搜索", 10));
        info.normal.add(new TtemInfo(2016, "绑定车牌号", 10));
        info.normal.add(new TtemInfo(2017, "设置公司地址", 10));
        return info;
    }

    /**
     * Both experience entries use codes below 2000, so isOnce is false for them.
     */
    public ExperienceInfo getExperienceInfo() {
        ExperienceInfo info = new ExperienceInfo();
        info.experience.add(new TtemInfo(1001, "每日登录", 10));
        info.experience.add(new TtemInfo(1002, "导航行驶满5公里", 10));
        return info;
    }
}
