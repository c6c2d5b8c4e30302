/*
 * Builds an img element from the values on an InsertImageWizardPage and keeps the result for
 * getHtml. The page receives the editor input passed to the constructor. addPages also sets the
 * window title, so the title is applied only when pages are added. finishPage reads the page and
 * so depends on addPages having run first.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;

public class InsertImageWizard extends NewCoreWizard implements
		IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.InsertImageWizard_title;

	protected InsertImageWizardPage wizardPage;
	protected IEditorInput editorInput;
	protected DesignEditSystem designEditSystem;
	private String html = null;

	public InsertImageWizard(IEditorInput input,
			DesignEditSystem theDesignEditSystem) {
		editorInput = input;
		designEditSystem = theDesignEditSystem;
	}

	/**
	 * A numeric page value of -1 drops its attribute. src is always written, even when the URL is
	 * empty.
	 */
	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		StringBuffer imageTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(imageTag, "img"); //$NON-NLS-1$
		WizardUtil.addHTMLAttribute(imageTag, "src", wizardPage.getURL()); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(wizardPage.getAltText()))
			WizardUtil.addHTMLAttribute(imageTag, "alt", wizardPage //$NON-NLS-1$
					.getAltText());
		// Width and height are written only when the size option is on. The unit suffix is "%"
		// when the chosen units equal CreateTableWizardPage.unitStrings[1], and "px" for any other
		// choice, so a width of 50 becomes "50%" or "50px".
		if (wizardPage.getSpecifySize()) {
			if (wizardPage.getImageWidth() != -1) {
				String suffix = wizardPage
						.getWidthUnits()
						.equals(CreateTableWizardPage.unitStrings[1]) ? "%" //$NON-NLS-1$
						: "px"; //$NON-NLS-1$
				WizardUtil.addHTMLAttribute(imageTag, "width", String //$NON-NLS-1$
						.valueOf(wizardPage.getImageWidth())
						+ suffix);
			}
			if (wizardPage.getImageHeight() != -1) {
				String suffix = wizardPage
						.getHeightUnits()
						.equals(CreateTableWizardPage.unitStrings[1]) ? "%" //$NON-NLS-1$
						: "px"; //$NON-NLS-1$
				WizardUtil.addHTMLAttribute(imageTag, "height", String //$NON-NLS-1$
						.valueOf(wizardPage.getImageHeight())
						+ suffix);
			}
		}
		// Border, hspace and vspace are written as bare numbers with no unit suffix; for example,
		// a border of 2 gives "2".
		if (wizardPage.getBorderThickness() != -1)
			WizardUtil.addHTMLAttribute(imageTag, "border", String //$NON-NLS-1$
					.valueOf(wizardPage.getBorderThickness()));
		if (wizardPage.getHorizontalSpacing() != -1)
			WizardUtil.addHTMLAttribute(imageTag, "hspace", String.valueOf(//$NON-NLS-1$
					wizardPage.getHorizontalSpacing()));
		if (wizardPage.getVerticalSpacing() != -1)
			WizardUtil.addHTMLAttribute(imageTag, "vspace", String
					.valueOf(wizardPage.getVerticalSpacing()));
		if (!Util.isNullOrEmpty(wizardPage.getImageAlignment()))
			WizardUtil.addHTMLAttribute(imageTag, "align", wizardPage //$NON-NLS-1$
					.getImageAlignment());
		WizardUtil.closeAttrList(imageTag);
		html = imageTag.toString();
	}

	public void addPages() {
		super.addPages();
		wizardPage = new InsertImageWizardPage(editorInput, 0);
		setWindowTitle(WINDOW_TITLE);
		addPage(wizardPage);
	}

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	public String getDescription() {
		return Messages.InsertImageWizard_description;
	}

	public String getHtml() {
		return html;
	}
}
