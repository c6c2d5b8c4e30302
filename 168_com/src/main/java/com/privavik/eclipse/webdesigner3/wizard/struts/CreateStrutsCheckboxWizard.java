/*
 * Builds a Struts checkbox or multibox tag from the checkbox page. finishPage picks the tag name
 * from the page's multibox toggle. It then appends name, property and value attributes, in that
 * order, for each non-empty field, closes the tag with '/>' and stores it for getHtml.
 * getDescription also depends on the toggle, so it needs the page and its controls to exist.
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
public class CreateStrutsCheckboxWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsCheckboxWizard_title;

	private DesignEditSystem designEditSystem;
	private CreateStrutsCheckboxWizardPage wizardPage;
	
    private String result;

    public CreateStrutsCheckboxWizard( DesignEditSystem theDesignEditSystem ) {
        designEditSystem = theDesignEditSystem;
        setWindowTitle( WINDOW_TITLE );
        
    }

    protected void finishPage( IProgressMonitor monitor )
            throws InterruptedException, CoreException 
    {
    	boolean multibox = wizardPage.isMultibox();
    	// A selected toggle gives multibox, otherwise checkbox; the rest of the tag is built the
    	// same way for both.
    	StringBuffer checkboxTag = WizardUtil.openStrutsHTMLTag(designEditSystem, multibox ? "multibox" : "checkbox"); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	String temp = wizardPage.getCheckboxName();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(checkboxTag, "name", temp); //$NON-NLS-1$
    	}
    	
    	temp = wizardPage.getProperty();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(checkboxTag, "property", temp); //$NON-NLS-1$
    	}
    	
    	temp = wizardPage.getValue();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(checkboxTag, "value", temp); //$NON-NLS-1$
    	}
    	
    	checkboxTag.append("/>"); //$NON-NLS-1$
    	
        result = checkboxTag.toString();
    }

    public void addPages() {
        super.addPages();        
        wizardPage = new CreateStrutsCheckboxWizardPage();
        addPage(wizardPage);
    }
    
    public String getDescription() {
        // The description template is formatted with the multibox or checkbox text. The toggle is
        // read on each call, so the description follows the current selection. This needs addPages
        // and createControl to have run, since wizardPage and its toggle are null before that.
        return Util.format( Messages.CreateStrutsCheckboxWizard_description, 
        		wizardPage.isMultibox() ? Messages.CreateStrutsCheckboxWizard_text_multibox : Messages.CreateStrutsCheckboxWizard_text_checkbox );
    }

    public String getHtml() {
        return result;
    }
}
