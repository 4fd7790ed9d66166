package com.belbetra.navicm.entity;

/**
 * Zero-based positions into the shops and coupons lists of CldCouponsList, read by its getCoupons.
 */
public class CldCouponsSortIndex {

	private int shopIndex;
	private int couponIndex;
	
	/**
	 * @return the shopIndex
	 */
	public int getShopIndex() {
		return shopIndex;
	}
	/**
	 * @param shopIndex the shopIndex to set
	 */
	public void setShopIndex(int shopIndex) {
		this.shopIndex = shopIndex;
	}
	/**
	 * @return the couponIndex
	 */
	public int getCouponIndex() {
		return couponIndex;
	}
	/**
	 * @param couponIndex the couponIndex to set
	 */
	public void setCouponIndex(int couponIndex) {
		this.couponIndex = couponIndex;
	}

}
