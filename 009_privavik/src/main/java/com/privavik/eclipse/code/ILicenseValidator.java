/*
 * Contract for querying and enforcing license state: validity checks that may show dialogs, trial
 * and expiry queries, expiration dates with or without grace, IStatus results, and account sign-in
 * state. The boolean flags on the overloads (showDialog, checkServer, useAR, includeGrace,
 * promptForSignin) are interpreted by the implementation.
 */
package com.privavik.eclipse.code;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;

public interface ILicenseValidator {

	/**
	 * The four states combine two questions, whether this is an evaluation or a licensed use and
	 * whether it is active or expired.
	 */
	public static enum LICENSE_STATE {
		ACTIVE_EVALUATION,
		ACTIVE_LICENSED,
		EXPIRED_EVALUATION,
		EXPIRED_LICENSED,
	}

	String getLicenseDescription();

	String[] getRichLicenseDescription(boolean includeExpiration);

	boolean isValid(boolean showDialog);

	boolean isValid(boolean showDialog, boolean checkServer);

	boolean isLicenseTrial();

	boolean isLicenseExpired();

	boolean isLicenseExpired(boolean useAR);

	void dispose();

	Date getLicenseExpirationDate(boolean includeGrace);

	void showExpiredDialog(boolean checkAsAppFeature);

	void resetActivationGraceStartIfNeeded();

	boolean doIsTrialValid();

	IStatus getLicenseStatus(boolean useAR);
	
	IStatus getLicenseStatus(boolean useAR, boolean promptForSignin);
	
	boolean hasPersonalLicense();
	
	Date getExpirationDate();
	
	boolean isTooManySystems();
	
	boolean isEvalAlreadyUsed();
	
	int getDaysRemaining();
	
	boolean needsActivationOfKey();
	
	LICENSE_STATE getLicenseState ();

	boolean isLoggedIn();

	void signout();

	String getCurrentUserName();
	
	public Date getActivationGraceStart();
	
	public Date getFirstUsage();
	
	public boolean hasBeenLicensedByAnyType();
	
	public boolean isNotActiveAccount();

}
