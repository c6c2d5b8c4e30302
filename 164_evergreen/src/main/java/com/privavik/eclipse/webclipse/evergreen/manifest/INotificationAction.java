/*
 * Label and URL of the action a notification offers.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

public interface INotificationAction {
	
	String getLabel();
	
	String getUrl();

}
