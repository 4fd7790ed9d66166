/*
 * Rebuilds coupons in a chosen order: each sort index pairs a coupon-list position with a
 * shop-list position, and getCoupons copies that coupon and attaches only that one shop. The
 * setters supply the three inputs, and nothing is built until getCoupons runs.
 */
package com.belbetra.navicm.entity;

import com.belbetra.ols.sap.bean.CldSapKBDParm.CldNearBean;
import com.belbetra.ols.sap.bean.CldSapKBDParm.CldNearCoupon;

import java.util.ArrayList;
import java.util.List;

public class CldCouponsList {

    private List<CldCouponsSortIndex> sortIndexs;
    private List<CldNearBean> shops;
    private List<CldNearCoupon> coupons;
    /**
     * Replaced by a new list on every getCoupons call, so a list returned earlier is left as it
     * was.
     */
    private List<CldNearCoupon> result = new ArrayList<CldNearCoupon>();
    /**
     * @return the sortIndexs
     */
    public List<CldCouponsSortIndex> getSortIndexs() {
	return sortIndexs;
    }
    /**
     * @param sortIndexs the sortIndexs to set
     */
    public void setSortIndexs(List<CldCouponsSortIndex> sortIndexs) {
	this.sortIndexs = sortIndexs;
    }
    /**
     * @return the shops
     */
    public List<CldNearBean> getShops() {
	return shops;
    }
    /**
     * @param shops the shops to set
     */
    public void setShops(List<CldNearBean> shops) {
	this.shops = shops;
    }
    /**
     * @return the coupons
     */
    public List<CldNearCoupon> getCoupons() {
	// Returns null, not an empty list, if any input is null or empty.
	if (coupons == null || coupons.size() == 0 || shops == null || shops.size() == 0 || sortIndexs == null || sortIndexs.size() == 0) {
	    return null;
	}
	result = new ArrayList<CldNearCoupon>();
	for (CldCouponsSortIndex s : sortIndexs) {
	    int couponIndex = s.getCouponIndex();
	    // Indexes are used without a range check, so an index past the end of either list throws
	    // IndexOutOfBoundsException.
	    CldNearCoupon oldCoupon = coupons.get(couponIndex);
	    // The shop is set on a new coupon rather than the shared one, so one coupon can appear
	    // once per shop; for example, the index pairs (shop 0, coupon 2) and (shop 1, coupon 2)
	    // give two copies of coupon 2.
	    CldNearCoupon newCoupon = new CldNearCoupon(oldCoupon.getAllCount(), oldCoupon.getCategory(), oldCoupon.getSubcategory(),
		    oldCoupon.getType(), oldCoupon.getSrc(), oldCoupon.getValue(), oldCoupon.getPrice(), oldCoupon.getStarttime(),
		    oldCoupon.getEndtime(), oldCoupon.getComment(), oldCoupon.getShopcount(), oldCoupon.getUid(), oldCoupon.getTitle(),
		    oldCoupon.getSummary(), oldCoupon.getWapLoc(), oldCoupon.getTag(), oldCoupon.getWapimg_url());
	    List<CldNearBean> shopList = new ArrayList<CldNearBean>();
	    int shopIndex = s.getShopIndex();
	    CldNearBean shop = shops.get(shopIndex);
	    shopList.add(shop);
	    newCoupon.setShops(shopList);
	    result.add(newCoupon);
	}
	return result;
    }
    /**
     * @param coupons the coupons to set
     */
    public void setCoupons(List<CldNearCoupon> coupons) {
	this.coupons = coupons;
    }
}
