/*
 * An updates provider that can also show its updates in a popup.
 */
package com.privavik.eclipse.ui.common.platform.updates;

public interface IUpdatesPopupProvider extends IUpdatesProvider {
	
	void showUpdatesPopup();

}
