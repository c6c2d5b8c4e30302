/*
 * Callback told the id of the technology that was selected.
 */
package com.privavik.eclipse.tutorial.ui;

public interface ITechControlSelectionListener {

	void selected(String technologyId);
}
