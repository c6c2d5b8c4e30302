/*
 * Host hooks that let content close the popup, query acknowledgement support, or request
 * repositioning.
 */
package com.privavik.eclipse.intro.popups.content;

public interface IPopupUXCallback {

	void acknowledgeAndClose();

	boolean supportsAcknowledgement();

	void updateLocation();

}
