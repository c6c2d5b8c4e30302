package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard for adding a button (submit, reset or plain button) to an HTML document
 */
public class CreateButtonWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateButtonWizard_title;

	private CreateButtonWizardPage buttonWizardPage;

	private final DesignEditSystem designEditSystem;

	private String html;

	public CreateButtonWizard(DesignEditSystem theDesignEditSystem) {
		this.designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	/**
	 * Builds one input of the chosen button type. Name and value (the button's label) are added only
	 * when non-empty.
	 */
	@Override
	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		StringBuffer buttonTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(buttonTag, "input"); //$NON-NLS-1$
		WizardUtil.addHTMLAttribute(buttonTag, "type", buttonWizardPage.getButtonType()); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(buttonWizardPage.getButtonName()))
			WizardUtil.addHTMLAttribute(buttonTag, "name", buttonWizardPage.getButtonName()); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(buttonWizardPage.getButtonValue()))
			WizardUtil.addHTMLAttribute(buttonTag, "value", buttonWizardPage.getButtonValue()); //$NON-NLS-1$
		WizardUtil.closeAttrList(buttonTag, true);
		html = buttonTag.toString();
	}

	@Override
	public void addPages() {
		super.addPages();
		buttonWizardPage = new CreateButtonWizardPage();
		addPage(buttonWizardPage);
	}

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	public String getDescription() {
		return Messages.CreateButtonWizard_description;
	}

	public String getHtml() {
		return html;
	}
}
