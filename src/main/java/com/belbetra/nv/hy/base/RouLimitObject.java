/*
 * Describes one restricted spot on a route: its position, distances, road, segment and link
 * indices, and the RLimit rules that apply there. isValid reports whether any rule is valid.
 * toString(detail) builds a one-line debug description, optionally with every rule appended.
 * setError accumulates message text that getError returns.
 */
package com.belbetra.nv.hy.base;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径限行点信息
 */
public class RouLimitObject {

    public List<RLimit> lstRules = new ArrayList<RLimit>();
    public HPDefine.HPWPoint wpt = new HPDefine.HPWPoint();
    /**
     * -1 means no road section has been assigned. districtId and hpIndex likewise default to -1.
     */
    public int rdIndex = -1;// 对应路线路段索引
    public int geoType;     // 0:路段；1：点
    public int disToStart;
    public int disToCar;
    public int length;
    public String roadName;
    public int districtId = -1;
    public boolean pass;    //过滤所有路线点
    public boolean hadPassed;
    public int hpFlag = 0;
    public int cellId;
    public boolean hpImpact;    //HP数据是否影响路线
    public int hpIndex = -1; //Restrict的数据索引
    public short segIndex;  //对应hmisHRoute.item的index(route_segments_index)
    public short linkIndex;  //路链link索引，需要与segIndex联合确定当前路链
    public List<HPRoutePlanAPI.HPRoadUID> uids;
    public List<TurnObect> lstTurn;
    public short disorderId;
    public short linkId;
    public short endSegIndex;
    public short endLinkIndex;

    /**
     * Created on the first non-null message; messages are appended back to back with no separator.
     */
    private StringBuilder strErrors;

    public RouLimitObject() {
    }

    @Override
    public String toString() {
        // The plain form omits the per-rule details.
        return toString(false);
    }

    private String getPtString() {
        StringBuffer sb = new StringBuffer(32);
        // Formats the position as "(x,y)".
        sb.append("(").append(wpt.x).append(",").append(wpt.y).append(")");
        return sb.toString();
    }

    public String toString(boolean detail) {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("geoType=").append(geoType);
        sb.append(",wpt=").append(getPtString());
        sb.append(",disToStart=").append(disToStart);
        sb.append(",disToCar=").append(disToCar);
        sb.append(",length=").append(length);
        sb.append(",roadName=").append(roadName);
        sb.append(",rdIndex=").append(rdIndex);
        sb.append(",districtId=").append(districtId);
        sb.append(",pass=").append(pass);
        sb.append(",hadPassed=").append(hadPassed);
        sb.append(",hpFlag=").append(hpFlag);
        sb.append(",hpImpact=").append(hpImpact);
        sb.append(",segIndex=").append(segIndex);
        sb.append(",linkIndex=").append(linkIndex);
        sb.append(",disorderId=").append(disorderId);
        sb.append(",linkId=").append(linkId);
        sb.append(",cellId=").append(cellId);
        if (lstRules != null) {
            sb.append(",lstRules.size()=").append(lstRules.size());
            // With detail set, each rule is appended as "index:rule".
            if (detail) {
                sb.append(",details= \\n");
                for (int i = 0; i < lstRules.size(); i++) {
                    sb.append(i).append(":").append(lstRules.get(i).toString());
                }
                sb.append("\\n");
            }
        } else {
            sb.append("lstRules.size()=0");
        }

        return sb.toString();
    }

    public boolean isValid() {
        // A null or empty rule list gives false; the scan stops at the first valid rule.
        int count = lstRules != null ? lstRules.size() : 0;
        for (int i = 0; i < count; i++) {
            if (lstRules.get(i).valid()) {
                return true;
            }
        }
        return false;
    }

    public void setError(String msg) {
        if (msg != null) {
            if (strErrors == null) {
                int len = msg.length();
                // Sized to the first message plus 16 spare characters; later messages grow it as
                // needed.
                strErrors = new StringBuilder(len + 16);
            }
            strErrors.append(msg);
        }
    }

    public String getError() {
        // Returns every stored message in the order setError received it.
        return strErrors.toString();
    }


}
