/*
 * Wizard that turns the entries of its single page into a Struts hidden-field tag. addPages
 * creates the CreateStrutsHiddenFieldWizardPage. finishPage opens the tag through WizardUtil using
 * the design system, adds name, property and value attributes only for entries that are non-null
 * and non-empty, closes the tag with "/>" and stores the text. getHtml hands that text to the
 * caller and returns null until finishPage has run.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateStrutsHiddenFieldWizard extends NewCoreWizard implements
		IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsHiddenFieldWizard_title;

	private DesignEditSystem designEditSystem;
	private CreateStrutsHiddenFieldWizardPage wizardPage;

	/**
	 * Holds the finished tag text and stays null until finishPage stores it.
	 */
	private String result = null;

	/**
	 * Creates a new hidden field wizard
	 */
	public CreateStrutsHiddenFieldWizard(DesignEditSystem theDesignEditSystem) {
		super();
		designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	/*
	 * @see NewCoreWizard#finishPage(IProgressMonitor)
	 */
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		StringBuffer hiddenTag = WizardUtil.openStrutsHTMLTag(designEditSystem,
				"hidden");
		String temp = wizardPage.getAttributeName();
		// Skipping blank entries means an untouched field produces no attribute at all; for
		// example, filling in only the property "id" gives a tag whose only attribute is property.
		if (!Util.isNullOrEmpty(temp)) {
			WizardUtil.addAttribute(hiddenTag, "name", temp);
		}
		temp = wizardPage.getProperty();
		if (!Util.isNullOrEmpty(temp)) {
			WizardUtil.addAttribute(hiddenTag, "property", temp);
		}
		temp = wizardPage.getInitialValue();
		if (!Util.isNullOrEmpty(temp)) {
			WizardUtil.addAttribute(hiddenTag, "value", temp);
		}
		// Self-closing end, because the tag carries no body.
		hiddenTag.append("/>");
		this.result = hiddenTag.toString();
	}

	/*
	 * @see NewCoreWizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		wizardPage = new CreateStrutsHiddenFieldWizardPage();
		addPage(wizardPage);
	}

	/*
	 * Returns the description of this wizard.
	 */
	public String getDescription() {
		return Messages.CreateStrutsHiddenFieldWizard_description;
	}

	public String getHtml() {
		return result;
	}

}
