package com.belbetra.nv.route.entity;

/**
 * 企业运单算路参数
 */
public class EnterpriseRoutePlanParam {
    /** 企业id */
    public String corpid;
    /** 运单id */
    public String taskid;
}
