package com.privavik.eclipse.core;

/**
 * The licence check under its readable name; it asks the same licence state as {@link vU}.
 */
public final class LicenseChecker {

	private LicenseChecker() {
	}

	public static boolean checkLicense(boolean showDialog) {
		return vU.A__111164asdfae2342fa(showDialog);
	}
}
