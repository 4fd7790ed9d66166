/*
 * Plain address holder whose string parts default to empty strings, not null, and whose adCode
 * defaults to 0.
 */
package com.belbetra.mapapi.model;

/**
 * 地址结构：省、市、区、道路、门牌号与行政区编码
 */
public class AddressComponent {

    public String province = "";

    public String city = "";

    public String district = "";

    public String street = "";

    public String streetNumber = "";

    public int adCode;
}
