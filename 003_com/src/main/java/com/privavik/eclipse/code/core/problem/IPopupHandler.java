/*
 * Callback asked to show a popup for an action with a message.
 */
package com.privavik.eclipse.code.core.problem;

public interface IPopupHandler {
    void showPopup(String actionName, String message, boolean multiple);
}
