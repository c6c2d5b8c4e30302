/*
 * Callback receiving a string identifier when a selection happens.
 */
package com.privavik.eclipse.code.ui.welcome.view;

public interface ITechControlSelectionListener {
    void selected(String techIcon);
}
