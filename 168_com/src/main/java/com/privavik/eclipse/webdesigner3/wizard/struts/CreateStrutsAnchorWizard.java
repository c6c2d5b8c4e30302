/*
 * Builds the markup for a Struts link tag from a single wizard page and hands it back as a string.
 * addPages creates the page, finishPage reads the anchor name from it and assembles a self-closing
 * tag through WizardUtil, and getHtml returns that string. The page must exist before finishPage
 * runs, and getHtml yields null until finishPage has stored a result.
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
public class CreateStrutsAnchorWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsAnchorWizard_title;

	/**
	 * Editor context passed to WizardUtil when the tag is opened; it is set once, in the
	 * constructor.
	 */
	private DesignEditSystem designEditSystem;
	private CreateStrutsAnchorWizardPage wizardPage;
	
    private String result;

    public CreateStrutsAnchorWizard( DesignEditSystem theDesignEditSystem ) {
        designEditSystem = theDesignEditSystem;
        setWindowTitle( WINDOW_TITLE );
        
    }

    protected void finishPage( IProgressMonitor monitor )
            throws InterruptedException, CoreException 
    {
    	// The linkName attribute is added only for a non-empty name; with an empty field, the tag
    	// closes with no attributes from this page.
    	StringBuffer anchorTag = WizardUtil.openStrutsHTMLTag(designEditSystem, "link"); //$NON-NLS-1$
    	String temp = wizardPage.getAnchorName();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(anchorTag, "linkName", temp); //$NON-NLS-1$
    	}
    	
    	anchorTag.append("/>"); //$NON-NLS-1$
        result = anchorTag.toString();
    }

    public void addPages() {
        super.addPages();        
        wizardPage = new CreateStrutsAnchorWizardPage();
        addPage(wizardPage);
    }
    
    public String getDescription() {
        return Messages.CreateStrutsAnchorWizard_description;
    }

    public String getHtml() {
        return result;
    }
}
