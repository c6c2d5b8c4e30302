/*
 * Kinds of browser pop-up; checkLicense uses LicenseExpired.
 */
package com.privavik.eclipse.code.livepreview.websocket.server;

public enum PopUpType {
	LicenseExpired,
	PointsLimitExcedded;
}
