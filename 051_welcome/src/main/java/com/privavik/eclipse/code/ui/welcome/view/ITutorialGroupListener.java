/*
 * Callback receiving a group's string identifier on selection.
 */
package com.privavik.eclipse.code.ui.welcome.view;

public interface ITutorialGroupListener{
    void selected(String groupIcon);
}
