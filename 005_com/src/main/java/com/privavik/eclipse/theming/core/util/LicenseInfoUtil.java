/*
 * Decides whether the user counts as FREE or PAID. getUserType first checks that the
 * com.privavik.eclipse.core bundle is installed and only then calls getUserTypeFromCore, which
 * reads the stored licensee and code and validates them; a blank value, a false vU result or a
 * rejecting status code all yield FREE.
 */
package com.privavik.eclipse.theming.core.util;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class LicenseInfoUtil {

	public enum UserType {
		FREE,
		PAID
	}
	
	/**
	 * Without the core bundle, FREE is returned and LicenseUtil is never called.
	 */
	public static UserType getUserType() {
		Bundle licenseValidationBundle = Platform.getBundle("com.privavik.eclipse.core");
		if (licenseValidationBundle != null) {
			return getUserTypeFromCore();
		}
		return UserType.FREE;
	}
	
	public static UserType getUserTypeFromCore() {
		String licensee = LicenseUtil.getCurrentLicensee();
		String licenseKey = LicenseUtil.getCurrentLicenseCode();

		boolean isLicenseeBlank = PlatformUtil.isNullOrEmpty(licensee);
		boolean isLicenseKeyBlank = PlatformUtil.isNullOrEmpty(licenseKey);
		// Short-circuit order means the vU call and validateSubscriptionKey run only with a
		// non-blank licensee and key.
		if (isLicenseeBlank || isLicenseKeyBlank || !vU.A__111164asdfae2342fa(false)) {
			return UserType.FREE;
		}
		IStatus status = LicenseUtil.validateSubscriptionKey(licensee, licenseKey);
		int code = status.getCode();
		// status codes 2, 5 and 3 mean the subscription key is not usable
		if(code == 2 || code == 5 || code == 3) {
			return UserType.FREE;
		} else {
			return UserType.PAID;
		}
	}
}
