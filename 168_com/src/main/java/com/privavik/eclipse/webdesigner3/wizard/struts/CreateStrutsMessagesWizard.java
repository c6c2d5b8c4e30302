/*
 * Builds a Struts messages tag from the fields of CreateStrutsMessagesWizardPage and hands it out
 * through getHtml. addPages creates the page, and finishPage reads it and stores the finished
 * self-closed tag in result, so getHtml returns null until the wizard has finished.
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

public class CreateStrutsMessagesWizard extends NewCoreWizard implements
   IWebdesignerWizard  {

    public static final String WINDOW_TITLE = Messages.CreateStrutsMessagesWizard_title;
    
    private DesignEditSystem designEditSystem;
    private CreateStrutsMessagesWizardPage wizardPage;
    private String result;

    public CreateStrutsMessagesWizard( DesignEditSystem theDesignEditSystem ) {
        this.designEditSystem = theDesignEditSystem;
        setWindowTitle(WINDOW_TITLE);
    }

    protected void finishPage(IProgressMonitor monitor)
      throws InterruptedException, CoreException {

        // WizardUtil supplies the opened start tag for the messages element; attributes are
        // appended in the order id, name, property, message.
        StringBuffer messagesTag = WizardUtil.openStrutsHTMLTag( designEditSystem, "messages" ); //$NON-NLS-1$
        
        String temp = wizardPage.getId();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( messagesTag, "id", temp ); //$NON-NLS-1$
        }
        
        temp = wizardPage.getMessagesName();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( messagesTag, "name", temp ); //$NON-NLS-1$
        }
        
        temp = wizardPage.getProperty();
        if (!Util.isNullOrEmpty(temp)) {
            WizardUtil.addAttribute( messagesTag, "property", temp ); //$NON-NLS-1$
        }
        
        // Always written, as the string true or false from the checkbox, unlike the text
        // attributes, which are skipped when empty.
        WizardUtil.addAttribute( messagesTag, "message", Boolean.toString( wizardPage.isMessage() ) ); //$NON-NLS-1$
        
        // The tag has no body, so it is closed with "/>".
        messagesTag.append( "/>" ); //$NON-NLS-1$
        this.result = messagesTag.toString();
    }

    public void addPages() {
        super.addPages();

        wizardPage = new CreateStrutsMessagesWizardPage();
        addPage( wizardPage );
    }

    public String getDescription() {
        return Messages.CreateStrutsMessagesWizard_description; 
    }

    public String getHtml() {
        return result;
    }
}
