/*
 * Callback that receives the index of the popup button that was clicked.
 */
package com.privavik.eclipse.codetogether.ui.trans;

public interface IPopupButtonListener {
    public void clicked(int buttonIndex);
}
