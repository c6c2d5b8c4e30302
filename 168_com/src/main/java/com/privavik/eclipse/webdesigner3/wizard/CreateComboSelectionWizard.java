/*
 * Builds the markup for an HTML select list from the entries on one selection page and keeps it as
 * a string for getHtml. addPages creates the page. finishPage then reads the list name, the
 * label/value pairs and the selected pairs from it and writes the result into html, so getHtml
 * returns null until the wizard has finished.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateComboSelectionWizard extends NewCoreWizard implements IWebdesignerWizard {
	public static final String WINDOW_TITLE = Messages.CreateComboSelectionWizard_title;
	private CreateSelectionWizardPage selectionWizardPage;
	private DesignEditSystem designEditSystem;
	/**
	 * Stays null until finishPage has run, and getHtml hands it out unchanged.
	 */
	private String html = null;

	public CreateComboSelectionWizard(DesignEditSystem theDesignEditSystem) {
		designEditSystem = theDesignEditSystem;
		setWindowTitle(WINDOW_TITLE);
	}

	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		StringBuffer comboTag = new StringBuffer(200);
		WizardUtil.beginHTMLElement(comboTag, "select");
		// The name attribute is left out when the page returns a null or empty name.
		if (!Util.isNullOrEmpty(selectionWizardPage.getSelectionName())) {
			WizardUtil.addHTMLAttribute(comboTag, "name", selectionWizardPage.getSelectionName()); //$NON-NLS-1$
		}
		WizardUtil.closeAttrList(comboTag);
		WizardUtil.addCR(comboTag);
		Collection selected = selectionWizardPage.getSelected();
		List elements = selectionWizardPage.getSelectionElements();
		for (int i = 0; i < elements.size(); i++) {
			// Each entry is a two-element array: index 0 is the visible label and index 1 is the
			// submitted value.
			String[] pair = (String[])elements.get(i);
			WizardUtil.beginHTMLElement(comboTag, "option");
			WizardUtil.addHTMLAttribute(comboTag, "value", pair[1]); 
			// Java arrays compare by identity, so an option is marked selected only when this same
			// array instance is in the selected collection, not merely an equal pair.
			if (selected.contains(pair)) {
				WizardUtil.addHTMLAttribute(comboTag, "selected", null);
			}
			WizardUtil.closeAttrList(comboTag);
			WizardUtil.addElementContent(comboTag, pair[0]);
			WizardUtil.closeElement(comboTag, "option");
			WizardUtil.addCR(comboTag);
		}
		WizardUtil.closeHTMLElement(comboTag, "select");
		WizardUtil.addCR(comboTag);
		html = comboTag.toString();
	}

	public void addPages() {
		super.addPages();
		selectionWizardPage = new CreateSelectionWizardPage(false);
		addPage(selectionWizardPage);
	}

	public DesignEditSystem getDesignEditSystem() {
		return designEditSystem;
	}

	public String getDescription() {
		return Messages.CreateComboSelectionWizard_description;
	}

	public String getHtml() {
		return html;
	}

}
