/*
 * Generates an HTML form element from the name, action and method entered on a single page and
 * stores it for getHtml. finishPage reads the page created in addPages, so it must run after it,
 * and until then html is null.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateFormWizard extends NewCoreWizard implements IWebdesignerWizard {
	public static final String WINDOW_TITLE = Messages.html_CreateFormWizard_title;
	private CreateFormWizardPage wizardPage;
	private DesignEditSystem designEditSystem;
	private String html = null;

	public CreateFormWizard(DesignEditSystem theDesignEditSystem) {
		designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		StringBuffer formTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(formTag, "form");
		// Name, action and method are each written only when the page value is non-null and
		// non-empty, and always in that fixed order.
		if (!Util.isNullOrEmpty(wizardPage.getFormName())) {
			WizardUtil.addHTMLAttribute(formTag, "name", wizardPage.getFormName()); //$NON-NLS-1$
		}
		if (!Util.isNullOrEmpty(wizardPage.getFormAction())) {
			WizardUtil.addHTMLAttribute(formTag, "action", wizardPage.getFormAction()); 
		}
		if (!Util.isNullOrEmpty(wizardPage.getFormMethod())) {			
			WizardUtil.addHTMLAttribute(formTag, "method", wizardPage.getFormMethod()); 
		}
		WizardUtil.closeAttrList(formTag);
		// The form body is filled with six paragraphs, each holding a non-breaking space, so the
		// inserted form is not empty.
		WizardUtil.addElementContent(formTag, "<P>&nbsp;</P><P>&nbsp;</P><P>&nbsp;</P><P>&nbsp;</P><P>&nbsp;</P><P>&nbsp;</P>"); 
		WizardUtil.closeHTMLElement(formTag, "form");
		html = formTag.toString();
	}

	public void addPages() {
		super.addPages();
		wizardPage = new CreateFormWizardPage();
		addPage(wizardPage);
	}

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	public String getDescription() {
		return Messages.html_CreateFormWizard_description;
	}

	public String getHtml() {
		return html;
	}

}
