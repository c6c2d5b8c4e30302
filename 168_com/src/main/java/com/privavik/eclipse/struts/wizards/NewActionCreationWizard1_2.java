/*
 * Action wizard fixed to Struts version 2; both constructors, for new and edit mode, set the
 * version before calling initWebProject.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.ActionConfig;

/**
 * New Struts Wizard pre-configured for 1.2 usage.
 */
public class NewActionCreationWizard1_2 extends NewActionCreationWizard {
    
    public NewActionCreationWizard1_2( ActionConfig theActionConfig, int srcOffset, int length) {
        // The edit constructor first stores the config and its source range through the
        // superclass.
        super( theActionConfig, srcOffset, length );
        setStrutsVersion(2);
        initWebProject();
    }
    
    public NewActionCreationWizard1_2() {
        super();
        setStrutsVersion(2);
        initWebProject();
    }
}
