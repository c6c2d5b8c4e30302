/*
 * Configures the shared new-element wizard for enums: it sets the banner image and supplies the
 * page text, the window title, the default type name MyEnum and the template file that the
 * operation loads from the bundled templates folder.
 */
package com.privavik.eclipse.typescript.wizard;

import com.privavik.eclipse.typescript.Images;

public class NewTypeScriptEnumWizard extends NewTypeScriptElementWizard {
    
    public NewTypeScriptEnumWizard() {
        setDefaultPageImageDescriptor( Images.getImageDescriptor("$nl$/icons/wizban/newenum_wiz.png")); //$NON-NLS-1$
    }

    @Override
    protected String getPageDescription() {
        return "Create a new TypeScript enum."; //$NON-NLS-1$
    }

    @Override
    protected String getPageTitle() {
        return "TypeScript Enum"; //$NON-NLS-1$
    }

    public String getWindowTitle() {
        return "New TypeScript Enum"; //$NON-NLS-1$
    }

    @Override
    protected String getDefaultName() {
        // Through the model provider, this default name also yields the default file name
        // myenum.ts.
        return "MyEnum"; //$NON-NLS-1$
    }
    
    @Override
    protected String getTemplateName() {
        return "new_enum_template.txt"; //$NON-NLS-1$
    }
}
