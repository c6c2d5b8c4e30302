package com.privavik.eclipse.code;

import com.privavik.eclipse.code.common.util.PrivavikCoexistenceProduct;
import com.privavik.eclipse.code.dialogs.LicenseExpirationDialog;

import org.eclipse.core.runtime.IStatus;

/**
 * The licence questions the screens and actions ask, answered by the plug-in's licence validator.
 * Without a valid licence every check answers no.
 */
public final class LicenseChecker {

	private LicenseChecker() {
	}

	public static IStatus getLicenseStatus() {
		return ViperCore.getDefault().getLicenseStatus();
	}

	public static boolean hasAccess(boolean showDialog) {
		return ViperCore.getDefault().isLicenseValid(showDialog, false);
	}

	public static boolean hasValidLicense(boolean showDialog) {
		return hasAccess(showDialog) && !ViperCore.getDefault().getLicenseValidator().isLicenseTrial();
	}

	public static boolean isAccessExpired() {
		return !hasAccess(false);
	}

	public static boolean isLicensed(boolean showDialog, boolean showAuthErrors) {
		return ViperCore.getDefault().isLicenseValid(showDialog, showAuthErrors);
	}

	/** In coexistence mode the other product's licence services manage access. */
	public static boolean shouldDelegateExpiration() {
		return ViperCore.getDefault().isInMyEclipseOrWebclipse();
	}

	public static void updateLicense() {
		LicenseExpirationDialog.openDialog(null);
	}

	public static boolean validateLicense(boolean displayFailure, boolean disableOnFail) {
		return hasAccess(displayFailure);
	}

	public static boolean validateLicenseForDelegate(boolean displayFailure) {
		return hasAccess(displayFailure);
	}

	/** The licence state check of the key entry page. */
	public static boolean TT__11232323lkjasdf() {
		return hasAccess(false);
	}
}
