package com.privavik.eclipse.code.core.coupon;

import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OfferCouponServiceTest {

	@Test
	public void couponWithoutTriggerIsPassedOverAndTheMatchStillFound() throws Exception {
		Coupon noTrigger = new Coupon();
		Coupon newInstall = new Coupon();
		newInstall.setTrigger("newInstall");
		CouponResponse response = new CouponResponse();
		response.setCoupons(Arrays.asList(noTrigger, newInstall));

		OfferCouponService.getInstance().setCouponsResponse(response);

		assertSame(newInstall, OfferCouponService.getInstance().getCoupon("newInstall").get(5, TimeUnit.SECONDS));
	}
}
