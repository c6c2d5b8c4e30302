package com.privavik.eclipse.struts.wizards;

/**
 * New Struts Wizard pre-configured for 1.0 usage.
 */
public class NewActionAndFormCreationWizard1_0 extends NewActionAndFormCreationWizard {
    
    public NewActionAndFormCreationWizard1_0() {
        super();
        // Version 0 selects Struts 1.0. It is set before initWebProject runs.
        setStrutsVersion(0);
        initWebProject();
    }
}
