/*
 * Wizard that builds a Struts image-button tag from one CreateStrutsImageButtonWizardPage.
 * addPages passes the editor input of the web designer's source editor to the page so it can
 * resolve image paths. finishPage opens the "image" tag and writes the URL as the page attribute
 * when the context-relative box is ticked, or as src otherwise. It then adds alt if it is
 * non-empty, closes the tag and stores it for getHtml, which returns null until finishPage runs.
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

public class CreateStrutsImageButtonWizard extends NewCoreWizard implements
		IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsImageButtonWizard_title;

	private DesignEditSystem designEditSystem;
	private CreateStrutsImageButtonWizardPage wizardPage;

	private String result;

	/**
	 * Creates a new image button wizard
	 */
	public CreateStrutsImageButtonWizard(DesignEditSystem theDesignEditSystem) {
		super();
		designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	/*
	 * @see NewCoreWizard#finishPage(IProgressMonitor)
	 */
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		StringBuffer imageTag = WizardUtil.openStrutsHTMLTag(designEditSystem,
				"image");
		// For example, the URL "img/ok.gif" becomes the page attribute when the box is ticked and
		// the src attribute when it is not; an empty URL adds neither.
		String temp = wizardPage.getURL();
		if (!Util.isNullOrEmpty(temp)) {
			if (wizardPage.isContextRelative()) {
				WizardUtil.addAttribute(imageTag, "page", temp);
			} else {
				WizardUtil.addAttribute(imageTag, "src", temp);
			}
		}
		temp = wizardPage.getAltText();
		if (!Util.isNullOrEmpty(temp)) {
			WizardUtil.addAttribute(imageTag, "alt", temp);
		}
		// Self-closing end, because the tag carries no body.
		imageTag.append("/>"); //$NON-NLS-1$
		this.result = imageTag.toString();
	}

	/*
	 * @see NewCoreWizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		// The page needs the editor input, so it is created here from the design system given to
		// the constructor.
		wizardPage = new CreateStrutsImageButtonWizardPage(designEditSystem
				.getWebDesigner().getSourceEditor().getEditorInput());
		addPage(wizardPage);
	}

	/*
	 * Returns the description of this wizard.
	 */
	public String getDescription() {
		return Messages.CreateStrutsImageButtonWizard_description;
	}

	public String getHtml() {
		return result;
	}

}
