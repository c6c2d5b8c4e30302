/*
 * Chooses which message text NGCLBrowserManager.displayLicensePopUp puts in the popup it sends.
 */
package com.privavik.eclipse.code.angular.ngcl;

public enum PopUpType {
	LicenseExpired,
	PointsLimitExcedded
}
