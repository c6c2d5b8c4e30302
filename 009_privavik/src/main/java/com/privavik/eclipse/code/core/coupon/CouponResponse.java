package com.privavik.eclipse.code.core.coupon;

import java.util.List;

public class CouponResponse {
	
	/**
	 * Searched in list order, and the first coupon with a matching trigger wins.
	 */
	List<Coupon> coupons;

	/**
	 * @return the coupons
	 */
	public List<Coupon> getCoupons() {
		return coupons;
	}

	/**
	 * @param coupons the coupons to set
	 */
	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}

}
