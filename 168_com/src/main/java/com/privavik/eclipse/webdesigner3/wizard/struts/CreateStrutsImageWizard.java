/*
 * Wizard that reuses the shared InsertImageWizardPage to produce a Struts img tag. finishPage
 * reads the page's values in a fixed order and appends only those that are set: URL as page or
 * src, then alt, optional width and height, border, hspace, vspace and align. A number counts as
 * unset when it is -1, and a string counts as unset when it is null or empty. The tag is then
 * closed with "/>" and stored for getHtml, which returns null until finishPage runs.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.wizard.CreateTableWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.InsertImageWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateStrutsImageWizard extends NewCoreWizard implements
		IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsImageWizard_title;

	private DesignEditSystem designEditSystem;
	private InsertImageWizardPage wizardPage;

	private String result;

	/**
	 * Creates a new image wizard
	 */
	public CreateStrutsImageWizard(DesignEditSystem theDesignEditSystem) {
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
				"img");
		String temp = wizardPage.getURL();
		if (!Util.isNullOrEmpty(temp)) {
			// A ticked context-relative option writes the URL as page; otherwise it is written as
			// src.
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
		// Width and height are written only while the page's size option is on, and each is
		// skipped on its own when its value is -1.
		if (wizardPage.getSpecifySize()) {
			if (wizardPage.getImageWidth() != -1) {
				// The "%" suffix is added only when the chosen unit equals the second entry of
				// CreateTableWizardPage.unitStrings; for example, width 50 gives "50%" with that
				// unit and "50" with any other.
				String suffix = wizardPage.getWidthUnits().equals(
						CreateTableWizardPage.unitStrings[1]) ? "%" : ""; //$NON-NLS-1$
				WizardUtil
						.addAttribute(imageTag, "width", String.valueOf(wizardPage.getImageWidth()) + suffix); //$NON-NLS-1$
			}
			if (wizardPage.getImageHeight() != -1) {
				String suffix = wizardPage.getHeightUnits().equals(
						CreateTableWizardPage.unitStrings[1]) ? "%" : ""; //$NON-NLS-1$
				WizardUtil
						.addAttribute(imageTag, "height", String.valueOf(wizardPage.getImageHeight()) + suffix); //$NON-NLS-1$
			}
		}
		// Border, hspace and vspace do not depend on the size option, and a value of -1 leaves
		// each one out.
		if (wizardPage.getBorderThickness() != -1) {
			WizardUtil
					.addAttribute(imageTag, "border", String.valueOf(wizardPage.getBorderThickness())); //$NON-NLS-1$
		}
		if (wizardPage.getHorizontalSpacing() != -1) {
			WizardUtil
					.addAttribute(imageTag, "hspace", String.valueOf(wizardPage.getHorizontalSpacing())); //$NON-NLS-1$
		}
		if (wizardPage.getVerticalSpacing() != -1) {
			WizardUtil.addAttribute(imageTag, "vspace", String.valueOf(wizardPage.getVerticalSpacing())); //$NON-NLS-1$
		}
		// The alignment text is copied as it is whenever it is non-null and non-empty.
		if (!Util.isNullOrEmpty(wizardPage.getImageAlignment())) {
			WizardUtil.addAttribute(imageTag, "align", wizardPage.getImageAlignment()); //$NON-NLS-1$
		}
		imageTag.append("/>"); //$NON-NLS-1$
		this.result = imageTag.toString();
	}

	/*
	 * @see NewCoreWizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		wizardPage = new InsertImageWizardPage(designEditSystem
				.getWebDesigner().getSourceEditor().getEditorInput(), 2);
		addPage(wizardPage);
	}

	/*
	 * Returns the description of this wizard.
	 */
	public String getDescription() {
		return Messages.CreateStrutsImageWizard_description;
	}

	public String getHtml() {
		return result;
	}

}
