/*
 * Generates an HTML image-type input tag from the choices on one image page and stores it for
 * getHtml. addPages builds the page from the editor input given to the constructor. finishPage
 * then reads URL, alt text, size, spacing and alignment from that page, so it depends on addPages
 * having run.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;

/**
 * Wizard to create image buttons
 */
public class CreateImageButtonWizard extends NewCoreWizard implements IWebdesignerWizard {
    public static final String WINDOW_TITLE = Messages.CreateImageButtonWizard_title;
    
    protected InsertImageWizardPage wizardPage;
    protected IEditorInput editorInput;
    protected DesignEditSystem designEditSystem;
    private String html = null;

	public CreateImageButtonWizard(IEditorInput input, DesignEditSystem theDesignEditSystem) {
		editorInput=input;
		designEditSystem=theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
	    StringBuffer imageTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(imageTag, "input");
		WizardUtil.addHTMLAttribute(imageTag, "type", "image");
		// src is written even when the URL is empty, whereas alt and align are skipped when empty.
		WizardUtil.addHTMLAttribute(imageTag, "src", wizardPage.getURL());
		if (!Util.isNullOrEmpty(wizardPage.getAltText())) {
			WizardUtil.addHTMLAttribute(imageTag, "alt", wizardPage.getAltText());	
		}		
		
		if (wizardPage.getSpecifySize()) {
			// A width or height of -1 means no value, and both are ignored entirely unless the
			// page asks to specify size.
			if (wizardPage.getImageWidth()!=-1) {
				// The suffix is "%" only when the chosen unit equals
				// CreateTableWizardPage.unitStrings[1], otherwise "px". For example, a width of 50
				// with that unit gives the attribute value "50%".
				String suffix = wizardPage.getWidthUnits().equals(CreateTableWizardPage.unitStrings[1])?"%":"px";
				WizardUtil.addHTMLAttribute(imageTag, "width",""+wizardPage.getImageWidth()+suffix);
			}
			if(wizardPage.getImageHeight()!=-1) {
				String suffix = wizardPage.getHeightUnits().equals(CreateTableWizardPage.unitStrings[1])?"%":"px";
				WizardUtil.addHTMLAttribute(imageTag, "height",""+wizardPage.getImageHeight()+suffix);
			}
		}
		// Spacing values of -1 are likewise omitted, and any other value is written as a plain
		// number without a unit.
		if (wizardPage.getHorizontalSpacing()!=-1) {
		    WizardUtil.addHTMLAttribute(imageTag, "hspace",String.valueOf(wizardPage.getHorizontalSpacing())); 
		}
		if (wizardPage.getVerticalSpacing()!=-1) {
		    WizardUtil.addHTMLAttribute(imageTag, "vspace",String.valueOf(wizardPage.getVerticalSpacing())); 
		}	
		
		if (!Util.isNullOrEmpty(wizardPage.getImageAlignment())) {
		    WizardUtil.addHTMLAttribute(imageTag, "align", wizardPage.getImageAlignment());	
		}
		WizardUtil.closeAttrList(imageTag, true);
		html = imageTag.toString();
	}

	public void addPages() {
		super.addPages();
		wizardPage = new InsertImageWizardPage(editorInput, 1);
		addPage(wizardPage);
    }

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	public String getDescription() {
		return Messages.CreateImageButtonWizard_description;
	}

	public String getHtml() {
		return html;
	}

}
