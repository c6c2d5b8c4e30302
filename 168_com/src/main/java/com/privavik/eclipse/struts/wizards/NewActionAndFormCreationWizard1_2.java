package com.privavik.eclipse.struts.wizards;

/**
 * New Struts Wizard pre-configured for 1.2 usage.
 */
public class NewActionAndFormCreationWizard1_2 extends NewActionAndFormCreationWizard {
    
    public NewActionAndFormCreationWizard1_2() {
        super();
        // Version 2 selects Struts 1.2. It is set before initWebProject runs.
        setStrutsVersion(2);
        initWebProject();
    }
}
