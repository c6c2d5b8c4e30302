package com.privavik.eclipse.webdesigner3.wizard;

import org.eclipse.jface.wizard.IWizard;

/**
 * A wizard of the web designer's palette that builds a piece of HTML (a table, a form field, a Struts or JSF
 * tag, ...) for the design page to insert.
 */
public interface IWebdesignerWizard extends IWizard {

	/** The name of the edit that inserts the HTML (shown with undo). */
	String getDescription();

	/** The HTML built on finish; null when the wizard was cancelled. */
	String getHtml();
}
