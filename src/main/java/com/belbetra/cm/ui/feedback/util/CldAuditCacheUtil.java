/*
 * Holds shared state for the feedback audit screens. Static fields hold a CldMarkClaimParm, the
 * name of a mode to return to, a claim detail and a POI record, read and written through the
 * static accessors. Instance fields hold one form's state: the selected POI, names, vehicle type,
 * business hours, entry type and related ids. createExitE16 opens CldModeE16 with the DATA_RETURN
 * data type, and unInit resets part of the static state.
 */
package com.belbetra.cm.ui.feedback.util;

import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.ui.feedback.mode.CldModeE16;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.ols.module.feedback.bean.CldMarkClaimBeanDetail;
import com.belbetra.olsbase.CldShapeCoords;

public class CldAuditCacheUtil {
    // 新上报返回上一页时 记录首次上报信息
    public static CldMarkClaimParm mCldBaseMarkClaimParm;

    public int mState = -2;
    public CldShapeCoords errorpoint; // 路况上报 纠错的点坐标
    public CldSearchSpec.CldPoiInfo mSelectPoiInfo = null; // 选中的数据
    public String mFirstName = ""; // 选中的名字
    public String mSubName = ""; // 展示的名字
    public String mCarType = ""; // 车辆类型
    public int mStartTime = -1; // 营业开始时间
    public int mEndTime = -1; // 营业结束时间
    public boolean isMerchant = false; // 是否是领取页面跳转进来的
    /**
     * Holds one of the ENTERTYPE constants and defaults to NEW_POI.
     */
    public int mEnterType = CldAuditCacheUtil.ENTERTYPE.NEW_POI; // 进入 修改的类型

    // 如果是 mEnterType = UPDATE_MERMARK 。则需要服务端detailId id
    public String mDetailId = "";

    // 如果是 mEnterType=UPDATE_POI 则需要 poi信息的id
    public String mPoiId = "";

    // 记录之前是否是编辑状态
    public boolean is_in_edit = false;
    /**
     * A static shared by all instances; unInit does not reset it.
     */
    public static boolean mIsOrderChanged = false;
    private static String mReturnModeName = "";
    private static CldMarkClaimBeanDetail mDetail;
    private static CldSearchSpec.CldPoiInfo mPoiSpec;

    /**
     * 数据类型
     */
    public static class DETAILTYPE {
        /**
         * Values for the dataType extra; createExitE16 sends DATA_RETURN.
         */
        public static final int NONE = 0; // 空
        public static final int NORMAL_P = 1; // 正常 选点 创建
        public static final int POI = 2; // 从poi 创建
        public static final int BEANDETAIL = 3;
        public static final int DATA_RETURN = 4;
    }

    /**
     * 进入类型
     */
    public static class ENTERTYPE {
        /** 新增poi上报 **/
        public static final int NEW_POI = 0;

        /** 修改poi上报 id 不为空 **/
        public static final int UPDATE_POI = 1;

        /** 新增mermark上报 id 为空 **/
        public static final int NEW_MERMARK = 2;

        /** 修改mermark 上报 id 不为空 **/
        public static final int UPDATE_MERMARK = 3;

        /** 上传图片为空 不调用更新接口的情况 **/
        public static final int NEW_MERMARK_NOID = 4;
    }

    public static String getmReturnModeName() {
        return mReturnModeName;
    }

    public static void setmReturnModeName(String mReturnModeName) {
        CldAuditCacheUtil.mReturnModeName = mReturnModeName;
    }

    public static CldSearchSpec.CldPoiInfo getmPoiSpec() {
        return mPoiSpec;
    }

    public static void setmPoiSpec(CldSearchSpec.CldPoiInfo mPoiSpec) {
        CldAuditCacheUtil.mPoiSpec = mPoiSpec;
    }

    public static CldMarkClaimBeanDetail getmDetail() {
        return mDetail;
    }

    public static void setmDetail(CldMarkClaimBeanDetail mDetail) {
        CldAuditCacheUtil.mDetail = mDetail;
    }

    /**
     * Launches CldModeE16 with the integer extra dataType set to DATA_RETURN, which is 4.
     */
    public static void createExitE16(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CldModeE16.class);
        intent.putExtra("dataType", DETAILTYPE.DATA_RETURN);
        context.startActivity(intent);
    }

    /**
     * 销毁部分 数据
     */
    public static void unInit() {
        // Only these three statics are reset. mCldBaseMarkClaimParm, mIsOrderChanged and all
        // instance fields keep their values.
        mReturnModeName = "";
        mDetail = null;
        mPoiSpec = null;
    }

}
