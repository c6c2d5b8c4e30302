package com.privavik.eclipse.webdesigner3.dnd;

/**
 * A palette action that builds its HTML in a wizard: the wizard is shown and its HTML returned,
 * without inserting it.
 */
public interface IWizardAction {

	/** Shows the wizard and gives the HTML it produced (null or empty when it produced none). */
	String getWizardOutput();
}
