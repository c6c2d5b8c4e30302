package com.privavik.eclipse.ui.common.platform.updates;

/**
 * Contains info about the update
 */
public interface IReleaseInfo {

	String getId();
	
	/**
	 * Location of the delivery log for this release, as a string.
	 */
	String getDeliveryLogUrl();
	
	String getReleaseLabel();

}
