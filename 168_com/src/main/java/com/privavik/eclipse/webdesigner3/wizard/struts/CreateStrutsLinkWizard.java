/*
 * Wizard that builds a Struts link tag from one CreateStrutsLinkWizardPage. addPages gives the
 * page the source editor's input. finishPage opens the "link" tag and writes the URL under the
 * attribute name that the page reports as its link type. It then adds target, name, property and
 * anchor for each non-empty entry, closes the tag with "/>" and stores the text. getHtml returns
 * that text, or null until finishPage runs.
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

public class CreateStrutsLinkWizard extends NewCoreWizard implements
		IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsLinkWizard_title;

	private DesignEditSystem designEditSystem;
	private CreateStrutsLinkWizardPage wizardPage;

	private String result;

	/**
	 * Creates a new non-image hyperlink wizard
	 */
	public CreateStrutsLinkWizard(DesignEditSystem theDesignEditSystem) {
		super();
		designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	/*
	 * @see NewCoreWizard#finishPage(IProgressMonitor)
	 */
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		StringBuffer linkTag = WizardUtil.openStrutsHTMLTag(
				designEditSystem, "link");
		// Unlike the later attributes, this one is written without an emptiness check; the link
		// type string becomes the attribute name, so a link type of "href" with URL "a.jsp" gives
		// href set to "a.jsp".
		WizardUtil.addAttribute(linkTag, wizardPage.getLinkType(),
				wizardPage.getURL());
		String temp = wizardPage.getLinkTarget();
		if (!Util.isNullOrEmpty(temp)) {
			WizardUtil.addAttribute(linkTag, "target", temp);
		}
		temp = wizardPage.getLinkName();
		if (!Util.isNullOrEmpty(temp)) {
			WizardUtil.addAttribute(linkTag, "name", temp);
		}
		// The property value comes from the page's getProperty and, like the other optional
		// entries, is skipped when blank.
		temp = wizardPage.getProperty();
		if (!Util.isNullOrEmpty(temp)) {
			WizardUtil.addAttribute(linkTag, "property", temp);
		}
		temp = wizardPage.getAnchor();
		if (!Util.isNullOrEmpty(temp)) {
			WizardUtil.addAttribute(linkTag, "anchor", temp);
		}
		// Self-closing end, because the tag carries no body.
		linkTag.append("/>");
		this.result = linkTag.toString();
	}

	/*
	 * @see NewCoreWizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		wizardPage = new CreateStrutsLinkWizardPage(designEditSystem
				.getWebDesigner().getSourceEditor().getEditorInput());
		addPage(wizardPage);
	}

	/*
	 * Returns the description of this wizard.
	 */
	public String getDescription() {
		return Messages.CreateStrutsLinkWizard_description;
	}

	public String getHtml() {
		return result;
	}

}
