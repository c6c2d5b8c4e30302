/*
 * Reuses the module-creation wizard with Struts version 2; the no-argument form passes false, so
 * initWebProject is skipped.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.j2eedt.core.IWebProject;

public class NewModuleCreationWizard1_2 extends NewModuleCreationWizard1_1 {
    public NewModuleCreationWizard1_2() {
        super(false);
        setStrutsVersion(2);
    }

    public NewModuleCreationWizard1_2(IWebProject webProject) {
        super(webProject);
        setStrutsVersion(2);
    }
}
