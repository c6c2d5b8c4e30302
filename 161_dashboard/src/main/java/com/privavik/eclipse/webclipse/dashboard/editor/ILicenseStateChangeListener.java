/*
 * Single-method callback interface whose implementers react through licenseChanged.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

public interface ILicenseStateChangeListener {
	public void licenseChanged();
}
