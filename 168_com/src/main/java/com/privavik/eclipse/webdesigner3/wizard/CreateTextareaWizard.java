/*
 * Builds the HTML for a textarea element from the values on one CreateTextareaWizardPage and keeps
 * it for callers through getHtml. addPages creates and registers the page. finishPage reads the
 * page's getters, so it depends on addPages having run first. The tag is assembled in one
 * StringBuffer in a fixed order: opening element, optional attributes, attribute-list close,
 * optional content, then the closing element.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateTextareaWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateTextareaWizard_title;

	private CreateTextareaWizardPage textareaWizardPage;
	private DesignEditSystem designEditSystem;
	private String html;

	public CreateTextareaWizard(DesignEditSystem theDesignEditSystem) {
			designEditSystem = theDesignEditSystem;
			setWindowTitle(WINDOW_TITLE);
	}


	
    /**
     * Each attribute is added only when its page value is non-empty, so a blank rows or cols
     * leaves the attribute out rather than writing an empty value. Initial text, when present,
     * gets a line break before and after it. With no initial text, the closing element follows the
     * attribute list directly.
     */
    protected void finishPage(IProgressMonitor monitor)						
					 throws InterruptedException, CoreException 
	{
		StringBuffer textareaTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(textareaTag, "textarea"); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(textareaWizardPage.getTextareaName()))
			WizardUtil.addHTMLAttribute(textareaTag, "name", textareaWizardPage.getTextareaName()); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(textareaWizardPage.getRows()))
			WizardUtil.addHTMLAttribute(textareaTag, "rows", textareaWizardPage.getRows()); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(textareaWizardPage.getCols()))
			WizardUtil.addHTMLAttribute(textareaTag, "cols", textareaWizardPage.getCols()); //$NON-NLS-1$
		String temp = textareaWizardPage.getWrap();
		if (!Util.isNullOrEmpty(temp))
			WizardUtil.addHTMLAttribute(textareaTag, "wrap", temp); //$NON-NLS-1$
		WizardUtil.closeAttrList(textareaTag);
		if (!Util.isNullOrEmpty(textareaWizardPage.getTextareaValue())) {
			WizardUtil.addCR(textareaTag);
			WizardUtil.addElementContent(textareaTag, textareaWizardPage.getTextareaValue());
			WizardUtil.addCR(textareaTag); //nicely formatted
		} 
		WizardUtil.closeHTMLElement(textareaTag, "textarea"); //$NON-NLS-1$
		html = textareaTag.toString();

	}

	public void addPages() {
		super.addPages();
		textareaWizardPage = new CreateTextareaWizardPage();
		addPage(textareaWizardPage);
	}

	public DesignEditSystem getDesignEditSystem() {
		return  designEditSystem;	
		}

	public String getDescription() {
		return Messages.CreateTextareaWizard_description;
	}
	/**
	 * Stays null until finishPage has run.
	 */
	public String getHtml(){
		return html;
	}
	}
