/*
 * Forwards group-buy, coupon, hotel, catering, room-rate and homestay requests to the
 * CldBllKBDevelop singleton and returns results through the callback interfaces declared here.
 * Apart from its own lazily created instance, the class keeps no state. Only the group/coupon
 * count starts a thread here. Every other method hands its listener straight to the business
 * layer, which therefore decides when, and on which thread, those callbacks fire.
 */
package com.belbetra.ols.api;

import com.belbetra.ols.bll.CldBllKBDevelop;
import com.belbetra.ols.sap.bean.CldSapKBDParm;

import java.util.List;

/**
 * 开放业务接口
 */
public class CldKBDevelopAPI {
    /**
     * Created on the first getInstance call and reused afterwards; the private constructor stops
     * other classes from making more.
     */
    private static CldKBDevelopAPI cldKBDevelopAPI = null;
    
    private CldKBDevelopAPI(){
        
    }
    
    public static CldKBDevelopAPI getInstance(){
        if(null == cldKBDevelopAPI){
            cldKBDevelopAPI = new CldKBDevelopAPI();
        }
        return cldKBDevelopAPI;
    }
    
    public void init(){
        
    }
    
    public void uninit(){
        
    }
    public interface IGetGCCount{
        void onGetResult(int[] count);
    }
    public interface IGetGCList{
        void onGetResult(int resultCode, List<CldSapKBDParm.CldNearCoupon> groupList);
    }
    /** The list callback under its older name. */
    public interface IPoiGC extends IGetGCList{
    }
    public interface IGetGCDetails{
        void onGetResult(int resultCode, CldSapKBDParm.CldNearCoupon gcDetails);
    }
    public interface IGetHotelList{
        void onGetResult(int resultCode, int count, List<CldSapKBDParm.CldNearBean> pois);
    }
    public interface IGetPoiDetails{
        void onGetResult(int resultCode,CldSapKBDParm.CldNearBean cldNearBean);
    }
    /**
     * 功能:获取团购/优惠券数量
     * @param city
     * @param x
     * @param y
     * @param listener:resalt: int[2]  int[0]:团购数量, int[1]:优惠券数量
     */
    public void getGroupCouponCount(final String city, final long x, final long y, final IGetGCCount listener){
        // The two count lookups run one after the other on a new thread, so this method returns at
        // once and the listener is called on that worker thread, not on the caller's.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both lookups share one array, type 0 first and then type 1. A slot stays 0 if
                // the business layer writes nothing to it, and the listener receives this same
                // array object.
                int[] count = {0,0};
                CldBllKBDevelop.getInstance().getGroupCouponCount(0, city, x, y, count);
                CldBllKBDevelop.getInstance().getGroupCouponCount(1, city, x, y, count);
                // A null listener is allowed; the lookups still run and their result is dropped.
                if(null != listener){
                    listener.onGetResult(count);
                }
            }
        });
        th.start();
    }
    /**
     * 功能:获取团购列表
     * @param x
     * @param y
     * @param sno:起始序号
     * @param num:每页数量
     * @param sort:排序方式
     * @param listener:resalt: CldNearCoupon
     */
    public void getGroupList(long city, long x, long y,int sno, int num,int sort, final IGetGCList listener){
        // The numeric city id becomes its decimal string by concatenation, so 440300 becomes
        // "440300". Type 1 is used here, and getCouponList below is identical except that it
        // passes type 2.
        CldBllKBDevelop.getInstance().getGroupCouponList(city+"", 1, x, y, sno, num, sort, listener);
    }
    public void getCouponList(long city, long x, long y, int sno, int num,int sort, final IGetGCList listener){
        CldBllKBDevelop.getInstance().getGroupCouponList(city+"",2, x, y, sno, num, sort, listener);
    }
    public void getPoiGroups(String uid, final IGetGCList listener) {
        // Unlike the list calls, the per-POI lookups take only the uid, and groups and coupons go
        // to separate business methods.
        CldBllKBDevelop.getInstance().getPoiGroup(uid,  listener);
    }
    public void getPoiCoupons(String uid, final IGetGCList listener) {
        CldBllKBDevelop.getInstance().getPoiCoupon(uid,  listener);
    }

    public void getGroupDetails(String uid, final IGetGCDetails listener){
        // Type 1 here and type 2 in getCouponDetails go through the same business method and the
        // same callback type.
        CldBllKBDevelop.getInstance().getGroupCouponDetails(uid,1,listener);
    }
    public void getCouponDetails(String uid, final IGetGCDetails listener){
        CldBllKBDevelop.getInstance().getGroupCouponDetails(uid,2, listener);
    }
    /**
     * 功能:获取酒店列表
     * @param area
     * @param x
     * @param y
     * @param sno:起始序号
     * @param pno:每页数量
     * @param sort:排序方式
     * @param listener:resalt: CldNearBean
     */
    public void getHotelList(long area, long x, long y,int sno, int pno,int sort, IGetHotelList listener){
    	// The type argument is fixed at 101; every other argument passes through unchanged.
    	CldBllKBDevelop.getInstance().getHotelList(area,101,x,y,sno,pno,sort,listener);
    }
    /**
     * 功能:获取酒店详情
     * @param uid
     * @param listener:resalt: CldNearBean
     * @callBack IGetPoiDetails  poi数据  
     *    
     */
    public void getHotelDetails(String uid, IGetPoiDetails listener){
    	CldBllKBDevelop.getInstance().getPoiHotelDetail(uid, listener);
    }
  /**
     * 功能:获取餐饮详情    
	 * @param uid
	 * @param listener
	 * @callBack IGetPoiDetails  poi数据  	
	 */
	public void getCaterDetails(String  uid,IGetPoiDetails listener) {
		CldBllKBDevelop.getInstance().getPoiCaterDetail(uid,listener);
	}
	
	/**
	 * 功能：获取实时价格间夜=》回调房间数据源列表	 
	 * @param poiId
	 *   @callBack IGetRateSourceList  =》  int = resultCode , List  :数据源列表     
	 */

	public void getRateSourceList(String poiId, String checkInDate, String checkOutDate,IGetRateSourceList listener) {
		CldBllKBDevelop.getInstance().getRateSourceList(poiId, checkInDate, checkOutDate,listener);
	}
	
	/**
	 * 功能：获取实时价格间夜=》回调房间报价数据
	 * @param poiId
	 *   @callBack IGetRatePlan  =》  int = resultCode , List  :房间报价列表     
	 */

	public void getRatePlan(String poiId,String checkInDate, String checkOutDate,String  dataSrcID,IGetRatePlan listener) {
		CldBllKBDevelop.getInstance().getRatePlan(poiId,checkInDate, checkOutDate, dataSrcID,listener);
	}
	/**
	 * 功能：获取民宿实时间夜价格
	 * @param kUID
	 */
	public void getHouseDetail(String kUID, IGetHouseDetails listener) {
	    CldBllKBDevelop.getInstance().getHouseDetail(kUID, listener);
	}
	
	public interface IGetRateSourceList{
	    void onGetResult(int resultCode, List<CldSapKBDParm.CldDataSource> dataSrcLst);
	}
	public interface IGetRatePlan{
	    void onGetResult(int resultCode, List<CldSapKBDParm.HotelRoom> roomLst);    
	}
	public interface IGetHouseDetails{
		void onGetResult(int resultCode,CldSapKBDParm.CldHouseDetail detail);
	}
}
