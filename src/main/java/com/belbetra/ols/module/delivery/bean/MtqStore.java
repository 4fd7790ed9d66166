package com.belbetra.ols.module.delivery.bean;

/** 企业网点；字段见调用方的网点实体 */
public class MtqStore {
}
