package com.privavik.eclipse.struts.wizards;

/**
 * New Struts Wizard pre-configured for 1.1 usage.
 */
public class NewActionAndFormCreationWizard1_1 extends NewActionAndFormCreationWizard {
    
    public NewActionAndFormCreationWizard1_1() {
        super();
        // Unlike the 1.0 and 1.2 variants, this wizard does not call setStrutsVersion. It keeps
        // whatever version the base wizard holds.
        initWebProject();
    }

}
