/*
 * Callback told the id of the tutorial that was selected.
 */
package com.privavik.eclipse.tutorial.ui;

public interface ITutorialGroupListener {

	void selected(String tutorialId);
}
