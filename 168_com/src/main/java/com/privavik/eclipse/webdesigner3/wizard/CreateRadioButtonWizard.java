/*
 * Wizard that builds the markup for a single radio input from one page of answers. addPages
 * creates the page, and finishPage reads its name, value and checked state into an input element.
 * The text is kept in html for getHtml, which returns null before finishing.
 */
package com.privavik.eclipse.webdesigner3.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard for adding a radio button element to an HTML document
 */
public class CreateRadioButtonWizard extends NewCoreWizard implements
        IWebdesignerWizard {

    public static final String WINDOW_TITLE = Messages.CreateRadioButtonWizard_title;

    private CreateRadioButtonWizardPage radioButtonWizardPage;

    /**
     * Held only so it can be handed back through getDesignEditSystem.
     */
    private DesignEditSystem designEditSystem;

    private String html;

    /**
     * Constructs the new radioButton wizard
     * 
     * @param theDesignEditSystem
     *                the parent systems
     */
    public CreateRadioButtonWizard(DesignEditSystem theDesignEditSystem) {
        this.designEditSystem = theDesignEditSystem;
        setWindowTitle(WINDOW_TITLE);
    }

    @Override
    protected void finishPage(IProgressMonitor monitor) throws InterruptedException,
            CoreException {
        StringBuffer radioButtonTag = new StringBuffer(200);
        WizardUtil.beginHTMLElement(radioButtonTag, "input"); //$NON-NLS-1$
        WizardUtil.addHTMLAttribute(radioButtonTag,
                "type", "radio"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!Util.isNullOrEmpty(radioButtonWizardPage.getRadioButtonName()))
            WizardUtil.addHTMLAttribute(radioButtonTag,
                    "name", //$NON-NLS-1$
                    radioButtonWizardPage.getRadioButtonName());
        // Name and value are each added only when non-empty, so a blank value produces an input
        // with no value attribute.
        if (!Util.isNullOrEmpty(radioButtonWizardPage.getRadioButtonValue()))
            WizardUtil.addHTMLAttribute(radioButtonTag,
                    "value", //$NON-NLS-1$
                    radioButtonWizardPage.getRadioButtonValue());
        if (radioButtonWizardPage.isRadioButtonSelected())
            WizardUtil.addHTMLAttribute(radioButtonTag,
                    "checked", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        // Unlike the select list, no separate closing element is written; the tag is finished in
        // this one call, with true passed to closeAttrList.
        WizardUtil.closeAttrList(radioButtonTag, true);
        html = radioButtonTag.toString();
    }

    @Override
    public void addPages() {
        super.addPages();
        radioButtonWizardPage = new CreateRadioButtonWizardPage();
        addPage(radioButtonWizardPage);
    }

    public DesignEditSystem getDesignEditSystem() {
        return designEditSystem;
    }

    public String getDescription() {
        return Messages.CreateRadioButtonWizard_description;
    }

    public String getHtml() {
        return html;
    }
}
