/*
 * Hands out coupons by trigger once a single coupon response has been supplied. Callers of
 * getCoupon get a future right away, and it completes when setCouponsResponse delivers the data.
 */
package com.privavik.eclipse.code.core.coupon;

import java.util.concurrent.CompletableFuture;

public class OfferCouponService {

    private static OfferCouponService instance = new OfferCouponService();
    /**
     * This future is static and completes only once, so a second setCouponsResponse call changes
     * nothing.
     */
    private static CompletableFuture<CouponResponse> responseFuture = new CompletableFuture<CouponResponse>();

    private OfferCouponService() {
    }

    public static OfferCouponService getInstance() {
        return instance;
    }

    public void setCouponsResponse(CouponResponse response) {
        responseFuture.complete(response);
    }

    public CompletableFuture<Coupon> getCoupon(String trigger) {
    	CompletableFuture<Coupon> coupon = new CompletableFuture<Coupon>();
        // A callback added before the response arrives runs on the thread that calls
        // setCouponsResponse; one added after runs at once.
        responseFuture.thenAccept((response) -> {
        	if(response == null || response.getCoupons() == null) {
        		coupon.complete(null);
        		return;
        	}
        	for(Coupon c : response.getCoupons()) {
        		if(c.getTrigger() != null && c.getTrigger().equals(trigger)) {
        			coupon.complete(c);
        			break;
        		}
        	}
        	// Only reached with effect when no trigger matched, because complete is ignored on a
        	// future that is already done.
        	coupon.complete(null);
        });
        return coupon;
    }
}
