package com.privavik.eclipse.codetogether.ui;

/**
 * Client code (such as participant list view) can use this interface to track
 * changes to the authentication status.
 *
 */

public interface IAuthenticationListener {

	/**
	 * Receives the authentication status as it stands after the change.
	 */
	void authenticationChanged(boolean isAuthenticated);
	
	void proDetected();
}
