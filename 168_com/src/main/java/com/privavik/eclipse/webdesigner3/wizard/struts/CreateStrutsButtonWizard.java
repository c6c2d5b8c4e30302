/*
 * Turns the button page's input into one self-closing Struts button tag. The tag name comes from
 * the chosen button type in lower case. Property and value attributes follow only when their
 * fields are non-empty. finishPage stores the string in result, which getHtml returns; before
 * finishPage runs, getHtml returns null.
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

@SuppressWarnings("restriction")
public class CreateStrutsButtonWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsButtonWizard_title;

	private DesignEditSystem designEditSystem;
	private CreateStrutsButtonWizardPage wizardPage;
	
    private String result;

    public CreateStrutsButtonWizard( DesignEditSystem theDesignEditSystem ) {
        designEditSystem = theDesignEditSystem;
        setWindowTitle( WINDOW_TITLE );
        
    }

    protected void finishPage( IProgressMonitor monitor )
            throws InterruptedException, CoreException 
    {
    	// The tag name is the selected combo text in lower case, so an item reading Submit
    	// produces a submit tag; the page's read-only combo starts on its first item.
    	StringBuffer buttonTag = WizardUtil.openStrutsHTMLTag(designEditSystem, wizardPage.getButtonType().toLowerCase());
    	String temp = wizardPage.getProperty();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(buttonTag, "property", temp); //$NON-NLS-1$
    	}
    	// temp is reused for the second field; property is written before value, so the attributes
    	// appear in that order.
    	temp = wizardPage.getValue();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(buttonTag, "value", temp); //$NON-NLS-1$
    	}
    	
    	buttonTag.append("/>"); //$NON-NLS-1$
        result = buttonTag.toString();
    }

    public void addPages() {
        super.addPages();        
        wizardPage = new CreateStrutsButtonWizardPage();
        addPage(wizardPage);
    }

    public String getDescription() {
        return Messages.CreateStrutsButtonWizard_description;
    }

    public String getHtml() {
        return result;
    }
}
