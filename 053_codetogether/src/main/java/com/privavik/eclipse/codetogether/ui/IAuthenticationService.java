package com.privavik.eclipse.codetogether.ui;

/**
 * Service for obtaining user authentication status
 *
 */

public interface IAuthenticationService {

	/**
	 * Is the user currently authenticated?
	 */
	public boolean isAuthenticated();
	
	/**
	 * Gets an authentication token.
	 */
	public String getToken();
	
	/**
	 * Get user email
	 */
	public String getEmail();
	
	/**
	 * Gets the name of the current user.
	 */
	public String getUserName(String username);
	
	/**
	 * Sets the name of the current user (for anonymous users.)
	 */
	public void setUserName(String userName);

	/**
	 * Sets the name of the current user (for anonymous users.)
	 */
	public void setUserName(String userName, boolean notify);

	/**
	 * Gets the system identifier for the local host.
	 */
	public String getSystemID();
}
