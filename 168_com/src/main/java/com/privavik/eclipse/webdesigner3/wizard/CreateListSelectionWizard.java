/*
 * Wizard that turns the answers from a single selection page into markup for an HTML select list.
 * addPages creates the page, and finishPage later reads it and writes a select element with one
 * option per entry. The result goes into html, which stays null until finishing and is read
 * through getHtml.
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

/**
 * Wizard used to add a select element to a
 * {@link DesignEditSystem}.
 */
public class CreateListSelectionWizard extends NewCoreWizard implements
        IWebdesignerWizard {

    public static final String WINDOW_TITLE = Messages.CreateListSelectionWizard_title;

    private CreateSelectionWizardPage selectionWizardPage;

    private DesignEditSystem designEditSystem;

    private String html;

    public CreateListSelectionWizard(DesignEditSystem theDesignEditSystem) {
        this.designEditSystem = theDesignEditSystem;
        setWindowTitle(WINDOW_TITLE);
    }

    @Override
    protected void finishPage(IProgressMonitor monitor) throws InterruptedException,
            CoreException {
        StringBuffer listTag = new StringBuffer(200);
        WizardUtil.beginHTMLElement(listTag, "select"); //$NON-NLS-1$
        // Name, size and multiple are each optional, so an attribute is written only when its page
        // value passes the test before it.
        if (!Util.isNullOrEmpty(selectionWizardPage.getSelectionName()))
            WizardUtil.addHTMLAttribute(listTag, "name", //$NON-NLS-1$
                    selectionWizardPage.getSelectionName());
        if (WizardUtil.isEmptyOrPositive(selectionWizardPage.getSize()))
            WizardUtil.addHTMLAttribute(listTag, "size", //$NON-NLS-1$
                    selectionWizardPage.getSize());
        if (selectionWizardPage.getAllowMultiple())
            WizardUtil.addHTMLAttribute(listTag, "multiple", //$NON-NLS-1$
                    "true"); //$NON-NLS-1$
        WizardUtil.closeAttrList(listTag);
        WizardUtil.addCR(listTag);
        Collection selected = selectionWizardPage.getSelected();
        // Each entry is a String array holding the shown text at index 0 and the option value at
        // index 1. For example, {"Red", "r"} becomes an option with value r and content Red.
        List elements = selectionWizardPage.getSelectionElements();
        for (int i = 0; i < elements.size(); i++) {  
			String[] element = (String[]) elements.get(i);
			WizardUtil.beginHTMLElement(listTag, "option"); //$NON-NLS-1$
			WizardUtil.addHTMLAttribute(listTag,
					"value", element[1]); //$NON-NLS-1$
			// contains compares arrays by identity because Java arrays do not override equals, so
			// an entry counts as selected only if that same array object is in the selected
			// collection.
			if (selected.contains(element))
				WizardUtil.addHTMLAttribute(listTag,
						"selected", null); //$NON-NLS-1$
			WizardUtil.closeAttrList(listTag);
			WizardUtil.addElementContent(listTag, element[0]);
			WizardUtil.closeHTMLElement(listTag, "option"); //$NON-NLS-1$
			WizardUtil.addCR(listTag);
		}
        WizardUtil.closeHTMLElement(listTag, "select"); //$NON-NLS-1$
        WizardUtil.addCR(listTag);
        // Stored for getHtml; the buffer's capacity of 200 is only a starting size and grows as
        // needed.
        html = listTag.toString();
    }

    @Override
    public void addPages() {
        super.addPages();
        selectionWizardPage = new CreateSelectionWizardPage(true);
        addPage(selectionWizardPage);
    }

    public DesignEditSystem getDesignEditSystem() {
        return designEditSystem;
    }

    public String getDescription() {
        return Messages.CreateListSelectionWizard_description;
    }

    public String getHtml() {
        return html;
    }
}
