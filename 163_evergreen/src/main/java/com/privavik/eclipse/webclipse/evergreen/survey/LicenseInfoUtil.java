/*
 * Derives the user's license category and usage level from the stored licensee, license key and
 * usage counters; the survey manager uses both results to decide which question fits.
 */
package com.privavik.eclipse.webclipse.evergreen.survey;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.monitor.ClientMetrics;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class LicenseInfoUtil {
    /**
     * A blank licensee or key means FREE without validation; otherwise validation decides, and
     * every status code other than 2 or 5 yields PAID.
     */
    public static UserType getUserType() {

		String licensee = LicenseUtil.getCurrentLicensee();
		String licenseKey = LicenseUtil.getCurrentLicenseCode();

		boolean licenseeBlank = PlatformUtil.isNullOrEmpty(licensee);
		boolean licenseKeyBlank = PlatformUtil.isNullOrEmpty(licenseKey);
		boolean freeLicense;

		if (licenseeBlank || licenseKeyBlank) {
			freeLicense = true;
		} else {
			IStatus status = LicenseUtil.validateSubscriptionKey(licensee, licenseKey);
			int licenseStatusCode = status.getCode();
			// status codes 2 and 5 denote an invalid subscription
			freeLicense = licenseStatusCode == 2 || licenseStatusCode == 5;
		}
		if (freeLicense) {
			return UserType.FREE;
		}
		return UserType.PAID;
	}

	/**
	 * True only when getDays exceeds 4 and either the monthly "ideused" preference exceeds 7 or
	 * the last year's sum of daily usage exceeds 14; for example 5 days with 8 monthly days gives
	 * true, while 4 days gives false whatever the usage.
	 */
	public static boolean isEnoughUseTime() {
		long freemiumDays = LicenseUtil.getDays();

		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.monitor"); //$NON-NLS-1$
		long monthlyIdeUsedDays = prefs.getInt("ideused", 0);
		long totalIdeUsedDays = ClientMetrics.getSumOfLastYearValues("webclipse/ideused/day");

		if (freemiumDays > 4L) {
			if (monthlyIdeUsedDays > 7L || totalIdeUsedDays > 14L) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMultiUserLicense() {
		if (getUserType() == UserType.FREE) {
			return false;
		} else {
			return false;
		}
	}
}
