/*
 * Produces a Struts errors tag from the errors page. finishPage opens the tag through WizardUtil
 * and adds name and property attributes only when their fields are non-empty. It then closes the
 * tag with '/>' and keeps the text in result for getHtml, which returns null until then.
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
public class CreateStrutsErrorsWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsErrorsWizard_title;

	private DesignEditSystem designEditSystem;
	private CreateStrutsErrorsWizardPage wizardPage;
	
    private String result;

    public CreateStrutsErrorsWizard( DesignEditSystem theDesignEditSystem ) {
        designEditSystem = theDesignEditSystem;
        setWindowTitle( WINDOW_TITLE );
        
    }

    protected void finishPage( IProgressMonitor monitor )
            throws InterruptedException, CoreException 
    {
    	StringBuffer errorsTag = WizardUtil.openStrutsHTMLTag(designEditSystem, "errors"); //$NON-NLS-1$
    	// Both fields are optional because the page never reports an error, so with both empty the
    	// output is just the bare self-closing tag.
    	String temp = wizardPage.getBeanName();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		// The bean name is written under the name attribute, and the error property under
    		// property.
    		WizardUtil.addAttribute(errorsTag, "name", temp); //$NON-NLS-1$
    	}
    	temp = wizardPage.getErrorProperty();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(errorsTag, "property", temp); //$NON-NLS-1$
    	}
    	
    	errorsTag.append("/>"); //$NON-NLS-1$
        result = errorsTag.toString();
    }

    public void addPages() {
        super.addPages();        
        wizardPage = new CreateStrutsErrorsWizardPage();
        addPage(wizardPage);
    }

    public String getDescription() {
        return Messages.CreateStrutsErrorsWizard_description;
    }

    public String getHtml() {
        return result;
    }
}
