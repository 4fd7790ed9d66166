package com.belbetra.cm.ui.detail;

import java.util.List;

/**
 * Plain holder for one detail entry; uid starts as an empty string, not null.
 */
public class CldDetailBaseData {
    /** 坐标点 */
    public int x;
    /** 坐标点 */
    public int y;
    /** 名称 */
    public String name;
    /** 地址 */
    public String address;
    /** 距离 */
    public int distance;
    /** 电话 */
    public List<String> telNum;
    /** 唯一码(搜索POI id或者路口编号、路线ID) */
    public String uid = "";
    /** 分类 */
    public int typeCode;
}
