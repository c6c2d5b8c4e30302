/*
 * Declares a package-private set of license queries and a few void mutators. Most queries take a
 * primary selector, and the edition, permission and compatibility checks also take
 * skipInstallDateCheck. Registration, purchase, activation, expiry, offline and validity are asked
 * without arguments.
 */
package com.privavik.eclipse.core;

import java.util.Date;

interface LicenseState {
	public abstract String getLicenseeName();
	public abstract String[] getActivationHosts(boolean primary);
	public abstract boolean isEvaluation(boolean primary);
	public abstract boolean isProductAllowed(boolean primary, boolean skipInstallDateCheck);
	public abstract boolean isSupported(boolean primary);
	public abstract boolean isLicensed(boolean primary, boolean skipInstallDateCheck);
	public abstract boolean canUpgrade(boolean primary, boolean skipInstallDateCheck);
	public abstract boolean isRenewable(boolean primary);
	public abstract boolean isAllowedForEdition(boolean primary, boolean skipInstallDateCheck);
	public abstract boolean isTrial(boolean primary);
	public abstract boolean isSameEdition(boolean primary, boolean skipInstallDateCheck);
	/**
	 * Takes only the primary selector, with no install-date flag.
	 */
	public abstract boolean isLocked(boolean primary);
	public abstract boolean isCompatible(boolean primary, boolean skipInstallDateCheck);
	public abstract boolean isRegistered();
	public abstract boolean isPurchased();
	public abstract boolean isActivated();
	public abstract boolean isExpired();
	public abstract boolean isOffline();
	public abstract boolean isValid();
	public abstract boolean isDebugMode(boolean instance);
	/**
	 * reset, setEnabled, setTrial and refresh are the only members with a void result.
	 */
	public abstract void reset();
	public abstract Date getExpiryDate(boolean supportdate);
	public abstract void setEnabled(boolean enabled);
	public abstract void setTrial(boolean instance);
	public abstract void refresh();

}
