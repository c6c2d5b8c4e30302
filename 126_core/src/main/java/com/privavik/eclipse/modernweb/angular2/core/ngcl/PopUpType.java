/*
 * Kinds of licence popup that OpenFileRunnable asks the browser to display.
 */
package com.privavik.eclipse.modernweb.angular2.core.ngcl;

public enum PopUpType {
	LicenseExpired, PointsLimitExcedded
}
