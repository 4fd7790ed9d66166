package com.belbetra.navicm.util.search.net;

/**
 * Pairs a k-code with its integer longitude and latitude.
 */
public class CldCoord {

    public String kcode;// k码
    public int lX;// 经度
    public int lY;// 纬度

}
