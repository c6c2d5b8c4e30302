package com.privavik.eclipse.javascript.debug.core.launching.internal;

/**
 * Base interface for application specific launching delegates. 
 * 
 */
public interface IJSAppLaunchingDelegate  {

	/**
	 * Delegate name.
	 */
	public String getName();

}
