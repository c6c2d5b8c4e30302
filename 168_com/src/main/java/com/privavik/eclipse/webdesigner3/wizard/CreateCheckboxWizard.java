package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard for adding a checkbox element to an HTML document
 */
public class CreateCheckboxWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateCheckboxWizard_title;

	private CreateCheckboxWizardPage checkboxWizardPage;

	private final DesignEditSystem designEditSystem;

	private String html;

	public CreateCheckboxWizard(DesignEditSystem theDesignEditSystem) {
		this.designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	/**
	 * Builds one input of type checkbox. Name and value are added only when non-empty, and checked
	 * only when the box is ticked.
	 */
	@Override
	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		StringBuffer checkboxTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(checkboxTag, "input"); //$NON-NLS-1$
		WizardUtil.addHTMLAttribute(checkboxTag, "type", "checkbox"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!Util.isNullOrEmpty(checkboxWizardPage.getCheckboxName()))
			WizardUtil.addHTMLAttribute(checkboxTag, "name", checkboxWizardPage.getCheckboxName()); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(checkboxWizardPage.getCheckboxValue()))
			WizardUtil.addHTMLAttribute(checkboxTag, "value", checkboxWizardPage.getCheckboxValue()); //$NON-NLS-1$
		if (checkboxWizardPage.isCheckboxSelected())
			WizardUtil.addHTMLAttribute(checkboxTag, "checked", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		WizardUtil.closeAttrList(checkboxTag, true);
		html = checkboxTag.toString();
	}

	@Override
	public void addPages() {
		super.addPages();
		checkboxWizardPage = new CreateCheckboxWizardPage();
		addPage(checkboxWizardPage);
	}

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	public String getDescription() {
		return Messages.CreateCheckboxWizard_description;
	}

	public String getHtml() {
		return html;
	}
}
