/*
 * Interface variant of the TypeScript element wizard, supplying the page texts, the default name,
 * the template file and a banner image looked up through the plug-in; the shared wizard, model and
 * operation do the rest.
 */
package com.privavik.eclipse.code.ui.wizards.typescript;

import com.privavik.eclipse.code.ui.CodeUI;

public class NewTypeScriptInterfaceWizard extends NewTypeScriptElementWizard {
    
    public static final String TS_NEW_INT_WIZ_ICON = "wizban/ts_newint_wiz.png"; //$NON-NLS-1$

    public NewTypeScriptInterfaceWizard() {
        setDefaultPageImageDescriptor(CodeUI.getDefault().getImageDescriptor(TS_NEW_INT_WIZ_ICON));
    }
    
    @Override
    protected String getPageDescription() {
        return "Create a new TypeScript interface."; //$NON-NLS-1$
    }

    @Override
    protected String getPageTitle() {
        return "TypeScript Interface"; //$NON-NLS-1$
    }

    @Override
    public String getWindowTitle() {
        return "New TypeScript Interface"; //$NON-NLS-1$
    }

    @Override
    protected String getDefaultName() {
        // Through the model provider, this name gives the default file name myinterface.ts.
        return "MyInterface";
    }

    @Override
    protected String getTemplateName() {
        return "new_interface.txt";
    }

}
