/*
 * Configures the shared new-element wizard for classes: it sets the banner image and supplies the
 * page text, the window title, the default type name MyClass and the template file that the
 * operation loads from the bundled templates folder.
 */
package com.privavik.eclipse.typescript.wizard;

import com.privavik.eclipse.typescript.Images;

public class NewTypeScriptClassWizard extends NewTypeScriptElementWizard {
    
    public NewTypeScriptClassWizard() {
        setDefaultPageImageDescriptor(Images.getImageDescriptor("$nl$/icons/wizban/newclass_wiz.png")); //$NON-NLS-1$
    }

    @Override
    protected String getPageDescription() {
        return "Create a new TypeScript class."; //$NON-NLS-1$
    }

    @Override
    protected String getPageTitle() {
        return "TypeScript Class"; //$NON-NLS-1$
    }

    public String getWindowTitle() {
        return "New TypeScript Class"; //$NON-NLS-1$
    }

    @Override
    protected String getDefaultName() {
        // Through the model provider, this default name also yields the default file name
        // myclass.ts.
        return "MyClass"; //$NON-NLS-1$
    }
    
    @Override
    protected String getTemplateName() {
        return "new_class_template.txt"; //$NON-NLS-1$
    }
}
