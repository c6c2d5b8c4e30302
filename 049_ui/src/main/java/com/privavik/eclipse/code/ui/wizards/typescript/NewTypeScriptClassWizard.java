/*
 * Class variant of the TypeScript element wizard, supplying the page texts, the default name, the
 * template file and a banner image loaded through the base class's getImage.
 */
package com.privavik.eclipse.code.ui.wizards.typescript;

public class NewTypeScriptClassWizard extends NewTypeScriptElementWizard {
    
    public static final String TS_NEW_CLASS_WIZ_ICON = "images/wizban/ts_newclass_wiz.png"; //$NON-NLS-1$

    public NewTypeScriptClassWizard() {
        setDefaultPageImageDescriptor( getImage( TS_NEW_CLASS_WIZ_ICON ) );
    }
    
    protected String getPageDescription() {
        return "Create a new TypeScript class."; //$NON-NLS-1$
    }

    protected String getPageTitle() {
        return "TypeScript Class"; //$NON-NLS-1$
    }

    public String getWindowTitle() {
        return "New TypeScript Class"; //$NON-NLS-1$
    }

    protected String getDefaultName() {
        // Through the model provider, this name gives the default file name myclass.ts.
        return "MyClass";
    }

    @Override
    protected String getTemplateName() {
        return "new_class.txt";
    } 
}
