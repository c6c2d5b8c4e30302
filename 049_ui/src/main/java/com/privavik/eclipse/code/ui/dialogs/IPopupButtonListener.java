/*
 * Callback that receives the index of the clicked popup button.
 */
package com.privavik.eclipse.code.ui.dialogs;

public interface IPopupButtonListener {
	void clicked(int index);
}
