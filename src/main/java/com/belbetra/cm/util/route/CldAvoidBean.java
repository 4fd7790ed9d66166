/*
 * Serializable record of one route-avoidance entry. It holds a traffic event (TMC) or a road, with
 * fromType recording which source applies, plus a list of road UIDs used to draw congestion-prone
 * segments. The constructor gives every reference field an empty object and sets reflectRdIndex to
 * -1, so getters return non-null values until a setter stores null. Setters keep the passed
 * references as they are, so the bean and its caller share the same list and objects.
 */
package com.belbetra.cm.util.route;

import com.belbetra.kclan.ktmc.CldEventInfo;

import hmi.packages.HPRoutePlanAPI;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 记录所有避让信息（路况避让、道路避让、保存用来绘制易拥堵道路的）
 * 
 */
public class CldAvoidBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
     * stay compatible.
     */
    private static final long                 serialVersionUID = -6375733064946367277L;

    /** 防重复使用ID **/
    private String                   avoidId;

    /** 来源类型 0-TMC 1-道路 **/
    private int                      fromType;

    /** 易拥堵区间回放数据 **/
    private ArrayList<HPRoutePlanAPI.HPRoadUID>     mHPRoadUIDLst;

    /** 路况避让 **/
    private CldEventInfo             cldEventInfo;

    /** 道路避让 **/
    private CldHmiRDBean             mCldRoadInfo;

    /** 反射对应的道路索引 **/
    private int                      reflectRdIndex;

    public CldAvoidBean() {
        this.avoidId = "";
        // New beans default to the TMC source (0) even though both the event and the road objects
        // are created, so fromType alone tells which one is meaningful.
        this.fromType = AvoidType.FROM_TMC;
        this.mHPRoadUIDLst = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
        this.mCldRoadInfo = new CldHmiRDBean();
        this.cldEventInfo = new CldEventInfo();
        // -1 means no road index has been set.
        this.reflectRdIndex = -1;
    }

    public CldEventInfo getCldEventInfo() {
        return cldEventInfo;
    }

    public void setCldEventInfo(CldEventInfo cldEventInfo) {
        this.cldEventInfo = cldEventInfo;
    }

    /**
     * Returns the live list; adding to or removing from it changes this bean.
     */
    public ArrayList<HPRoutePlanAPI.HPRoadUID> getmHPRoadUIDLst() {
        return mHPRoadUIDLst;
    }

    public void setmHPRoadUIDLst(ArrayList<HPRoutePlanAPI.HPRoadUID> mHPRoadUIDLst) {
        this.mHPRoadUIDLst = mHPRoadUIDLst;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public CldHmiRDBean getmCldRoadInfo() {
        return mCldRoadInfo;
    }

    public void setmCldRoadInfo(CldHmiRDBean mCldRoadInfo) {
        this.mCldRoadInfo = mCldRoadInfo;
    }

    public String getAvoidId() {
        return avoidId;
    }

    public void setAvoidId(String avoidId) {
        this.avoidId = avoidId;
    }

    public int getReflectRdIndex() {
        return reflectRdIndex;
    }

    public void setReflectRdIndex(int reflectRdIndex) {
        this.reflectRdIndex = reflectRdIndex;
    }

    /**
     * 避让类型
     */
    public static class AvoidType {
        /** 来源于TMC **/
        public static final int FROM_TMC = 0;

        /** 来源于道路 **/
        public static final int FROM_RD = 1;
    }
}
