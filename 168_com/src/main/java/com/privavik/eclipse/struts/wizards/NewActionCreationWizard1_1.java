/*
 * Action wizard fixed to Struts version 1; both constructors, for new and edit mode, set the
 * version before calling initWebProject.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.ActionConfig;

/**
 * New Struts Wizard pre-configured for 1.1 usage.
 */
public class NewActionCreationWizard1_1 extends NewActionCreationWizard {
    
    public NewActionCreationWizard1_1( ActionConfig theActionConfig,int srcOffset, int length ) {
        // The edit constructor first stores the config and its source range through the
        // superclass.
        super( theActionConfig, srcOffset, length );
        setStrutsVersion(1);
        initWebProject();
    }
    
    public NewActionCreationWizard1_1() {
        super();
        setStrutsVersion(1);
        initWebProject();
    }
}
