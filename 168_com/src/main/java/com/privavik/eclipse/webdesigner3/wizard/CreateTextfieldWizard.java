/*
 * Builds a single input element for either a text or a password field, depending on the password
 * flag fixed at construction. The flag selects the window title, the page title and description,
 * the type attribute and the wizard description. CreateTextfieldWizardPage supplies the remaining
 * attribute values. addPages must run before finishPage, because finishPage reads the page created
 * there. The result is kept in html and returned by getHtml.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateTextfieldWizard extends NewCoreWizard implements
		IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateTextfieldWizard_title_combo_mode; 
	public static final String TEXTFIELD_WINDOW_TITLE = Messages.CreateTextfieldWizard_title_text_field_mode; 
	public static final String PASSWORD_WINDOW_TITLE = Messages.CreateTextfieldWizard_title_password_field_mode; 
	private boolean password;
	private CreateTextfieldWizardPage textfieldWizardPage;
	private DesignEditSystem designEditSystem;
	private String html = null;

	public CreateTextfieldWizard(
			DesignEditSystem designEditSystem, boolean password) {
		this.designEditSystem = designEditSystem;
		this.password = password;
		setWindowTitle(password ? PASSWORD_WINDOW_TITLE : TEXTFIELD_WINDOW_TITLE);
	}

	/**
	 * Attributes appear in the order type, name, value, size, maxlength. type is always written;
	 * the others are written only when non-empty. size comes from the character-width field and
	 * maxlength from the max-characters field. No closing element is added; the attribute list is
	 * closed with the extra true argument instead.
	 */
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		StringBuffer textfieldTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(textfieldTag, "input"); //$NON-NLS-1$
		WizardUtil.addHTMLAttribute(textfieldTag, "type", password ? "password" : "text"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!Util.isNullOrEmpty(textfieldWizardPage.getTextfieldName()))
			WizardUtil.addHTMLAttribute(textfieldTag, "name", //$NON-NLS-1$
					textfieldWizardPage.getTextfieldName());
		if (!Util.isNullOrEmpty(textfieldWizardPage.getTextfieldValue()))
			WizardUtil.addHTMLAttribute(textfieldTag, "value", //$NON-NLS-1$
					textfieldWizardPage.getTextfieldValue());
		if (!Util.isNullOrEmpty(textfieldWizardPage.getCharWidth()))
			WizardUtil.addHTMLAttribute(textfieldTag, "size", //$NON-NLS-1$
					textfieldWizardPage.getCharWidth());
		if (!Util.isNullOrEmpty(textfieldWizardPage.getMaxChars()))
			WizardUtil.addHTMLAttribute(textfieldTag, "maxlength", //$NON-NLS-1$
					textfieldWizardPage.getMaxChars());
		WizardUtil.closeAttrList(textfieldTag, true);
		html = textfieldTag.toString();
	}

	public void addPages() {
		super.addPages();
		textfieldWizardPage = new CreateTextfieldWizardPage(password);
		addPage(textfieldWizardPage);
	}

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	public String getDescription() {
		return password ? Messages.CreateTextfieldWizard_description_password_field_mode
				: Messages.CreateTextfieldWizard_description_text_field_mode;
	}

	/**
	 * Null until finishPage has run.
	 */
	public String getHtml() {
		return html;
	}
}
