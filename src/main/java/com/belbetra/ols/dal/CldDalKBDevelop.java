/*
 * Holds, in one lazily created shared instance, the latest nearby hotels, room types, POI details
 * and coupon results, together with their totals. The constructor and uninit set the same
 * defaults: empty lists, new empty beans and totals of -1. Each setter swaps in a new reference,
 * and each getter returns the stored object itself.
 */
package com.belbetra.ols.dal;

import com.belbetra.ols.sap.bean.CldSapKBDParm.CldNearBean;
import com.belbetra.ols.sap.bean.CldSapKBDParm.CldNearCoupon;
import com.belbetra.ols.sap.bean.CldSapKBDParm.HotelRoom;

import java.util.ArrayList;
import java.util.List;

public class CldDalKBDevelop {

    //附近蜜房最新lstNearBean
    private List<CldNearBean> hotels;
    //附近蜜房总数
    private int hotelsTotal;
    //房立即预定页面显示房型列表
    private List<HotelRoom> rooms;
    //bean详情
    private CldNearBean poiDetails;
    //具体一个团购券内容
    private CldNearCoupon nearCoupon;
    //POI周边的团购内容   
    private List<CldNearCoupon> poiCoupons;
    //附近的团购内容   
    private List<CldNearCoupon> nearCoupons;
    //附近的团购总数
    private int grocouNum;

    private static CldDalKBDevelop cldDalKBDevelop;
    
    public static CldDalKBDevelop getInstance() {
        if(cldDalKBDevelop == null) {
            cldDalKBDevelop = new CldDalKBDevelop();
        }
        return cldDalKBDevelop;
    }
    
    private CldDalKBDevelop(){
        hotels = new ArrayList<CldNearBean>();
        // -1 marks a total that has not been set yet, so it stays distinct from a real count of
        // zero.
        hotelsTotal = -1;
        rooms = new ArrayList<HotelRoom>();
        poiDetails = new CldNearBean();
        nearCoupon = new CldNearCoupon();
        poiCoupons = new ArrayList<CldNearCoupon>();
        nearCoupons = new ArrayList<CldNearCoupon>();
        grocouNum = -1;
    }
    
    /**
     * Resets every field to the defaults the constructor sets; both must change together, or a
     * reset cache would differ from a fresh one.
     */
    public void uninit() {
        hotels = new ArrayList<CldNearBean>();
        hotelsTotal = -1;
        rooms = new ArrayList<HotelRoom>();
        poiDetails = new CldNearBean();
        nearCoupon = new CldNearCoupon();
        poiCoupons = new ArrayList<CldNearCoupon>();
        nearCoupons = new ArrayList<CldNearCoupon>();
        grocouNum = -1;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter the
     * cached data.
     */
    public List<CldNearBean> getHotels() {
        return hotels;
    }

    /**
     * Stores the reference exactly as given, so a null argument makes later getHotels calls return
     * null instead of an empty list.
     */
    public void setHotels(List<CldNearBean> hotels) {
        this.hotels = hotels;
    }

    public int getHotelsTotal() {
        return hotelsTotal;
    }

    public void setHotelsTotal(int hotelsTotal) {
        this.hotelsTotal = hotelsTotal;
    }

    public List<HotelRoom> getRooms() {
        return rooms;
    }

    public void setRooms(List<HotelRoom> rooms) {
        this.rooms = rooms;
    }

    public CldNearBean getPoiDetails() {
        return poiDetails;
    }

    public void setPoiDetails(CldNearBean poiDetails) {
        this.poiDetails = poiDetails;
    }

    public List<CldNearCoupon> getPoiCoupons() {
        return poiCoupons;
    }

    public void setPoiCoupons(List<CldNearCoupon> poiCoupons) {
        this.poiCoupons = poiCoupons;
    }

    public int getGrocouNum() {
        return grocouNum;
    }

    public void setGrocouNum(int grocouNum) {
        this.grocouNum = grocouNum;
    }

    public List<CldNearCoupon> getNearCoupons() {
        return nearCoupons;
    }

    public void setNearCoupons(List<CldNearCoupon> nearCoupons) {
        this.nearCoupons = nearCoupons;
    }

    public CldNearCoupon getNearCoupon() {
        return nearCoupon;
    }

    public void setNearCoupon(CldNearCoupon nearCoupon) {
        this.nearCoupon = nearCoupon;
    }

    
    
}
