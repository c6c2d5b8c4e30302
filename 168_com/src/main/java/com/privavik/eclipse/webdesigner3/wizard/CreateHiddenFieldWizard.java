/*
 * Produces a single hidden input tag from the name and value on one page and stores it for
 * getHtml, which returns null until finishPage has run.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateHiddenFieldWizard extends NewCoreWizard implements IWebdesignerWizard {
	public static final String WINDOW_TITLE = Messages.html_CreateHiddenFieldWizard_title;
	private CreateHiddenFieldWizardPage hiddenFieldWizardPage;
	private DesignEditSystem designEditSystem;
	private String html = null;

	public CreateHiddenFieldWizard(DesignEditSystem theDesignEditSystem) {
		designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		StringBuffer hiddenFieldTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(hiddenFieldTag, "input");
		// The type attribute is always written first, so even with no name or value the result is
		// a hidden input.
		WizardUtil.addHTMLAttribute(hiddenFieldTag, "type", "hidden");
		// Name and value are each added only when the page returns a non-null, non-empty string.
		if (!Util.isNullOrEmpty(hiddenFieldWizardPage.getHiddenFieldName())) {
			WizardUtil.addHTMLAttribute(hiddenFieldTag, "name", hiddenFieldWizardPage.getHiddenFieldName());
		}
		if (!Util.isNullOrEmpty(hiddenFieldWizardPage.getHiddenFieldValue())) {
			WizardUtil.addHTMLAttribute(hiddenFieldTag, "value", hiddenFieldWizardPage.getHiddenFieldValue()); 
		}
		// Closes the attribute list with the flag set to true and appends no closing tag, unlike
		// the select and form wizards, which close the element separately.
		WizardUtil.closeAttrList(hiddenFieldTag, true);
		html = hiddenFieldTag.toString();
	}

	public void addPages() {
		super.addPages();
		hiddenFieldWizardPage = new CreateHiddenFieldWizardPage();
		addPage(hiddenFieldWizardPage);
	}

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	public String getDescription() {
		return Messages.html_CreateHiddenFieldWizard_description;
	}

	public String getHtml() {
		return html;
	}

}
