/*
 * Enum variant of the TypeScript element wizard: it supplies the page texts, the default type name
 * MyEnum and the template new_enum.txt, and takes its banner image from the plug-in's image
 * descriptor lookup.
 */
package com.privavik.eclipse.code.ui.wizards.typescript;

import com.privavik.eclipse.code.ui.CodeUI;

public class NewTypeScriptEnumWizard extends NewTypeScriptElementWizard {
    
    public static final String TS_NEW_ENUM_WIZ_ICON = "images/wizban/ts_newenum_wiz.png"; //$NON-NLS-1$

    public NewTypeScriptEnumWizard() {
        setDefaultPageImageDescriptor(CodeUI.getDefault().getImageDescriptor(TS_NEW_ENUM_WIZ_ICON));
    }
    
    @Override
    protected String getPageDescription() {
        return "Create a new TypeScript enum."; //$NON-NLS-1$
    }

    @Override
    protected String getPageTitle() {
        return "TypeScript Enum"; //$NON-NLS-1$
    }

    @Override
    public String getWindowTitle() {
        return "New TypeScript Enum"; //$NON-NLS-1$
    }

    @Override
    protected String getDefaultName() {
        // The derived default file name is therefore myenum.ts.
        return "MyEnum";
    }

    @Override
    protected String getTemplateName() {
        return "new_enum.txt";
    }

}
