/*
 * Callback given the index of the popup button that was clicked.
 */
package com.privavik.pulse.client.trans.ui;

public interface IPopupButtonListener {
	void clicked(int buttonIndex);
}
