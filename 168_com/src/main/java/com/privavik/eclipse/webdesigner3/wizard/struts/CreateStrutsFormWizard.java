/*
 * Builds the placeholder markup for a Struts form from the form page. Instead of a self-closing
 * tag, it writes a div whose wd3_tagname attribute carries the Struts form tag name. Action and
 * method attributes are added when non-empty, then the div is filled with line breaks and closed,
 * and the result is stored for getHtml.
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
public class CreateStrutsFormWizard extends NewCoreWizard implements IWebdesignerWizard {

	public static final String WINDOW_TITLE = Messages.CreateStrutsFormWizard_title;

	private DesignEditSystem designEditSystem;
	private CreateStrutsFormWizardPage wizardPage;
	
    private String result;

    public CreateStrutsFormWizard( DesignEditSystem theDesignEditSystem ) {
        designEditSystem = theDesignEditSystem;
        setWindowTitle( WINDOW_TITLE );
        
    }

    protected void finishPage( IProgressMonitor monitor )
            throws InterruptedException, CoreException 
    {
    	// The tag name is the Struts HTML taglib prefix from the web designer plus :form, so a
    	// prefix of html yields wd3_tagname="html:form"; the trailing space separates it from the
    	// attributes that follow.
    	StringBuffer formTag = new StringBuffer("<div wd3_tagname=\""); //$NON-NLS-1$
		formTag.append(WizardUtil.getStrutsHTMLTLDPrefix(designEditSystem.getWebDesigner())).append(":form\" "); //$NON-NLS-1$
    	
    	String temp = wizardPage.getActionURL();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(formTag, "action", temp); //$NON-NLS-1$
    	}
    	
    	temp = wizardPage.getFormMethod();    	
    	if(!Util.isNullOrEmpty(temp)) {
    		WizardUtil.addAttribute(formTag, "method", temp); //$NON-NLS-1$
    	}
    	
    	// The start tag is closed only after every attribute has been added, since the content and
    	// the end tag follow.
    	formTag.append('>');
    	
    	// Five line breaks give the otherwise empty form body some content before the closing div.
    	WizardUtil.addElementContent(formTag, "<br/><br/><br/><br/><br/>"); //$NON-NLS-1$
    	WizardUtil.closeElement(formTag, "div"); //$NON-NLS-1$
    	
        result = formTag.toString();
    }

    public void addPages() {
        super.addPages();        
        wizardPage = new CreateStrutsFormWizardPage();
        addPage(wizardPage);
    }

    public String getDescription() {
        return Messages.CreateStrutsFormWizard_description;
    }

    public String getHtml() {
        return result;
    }
}
