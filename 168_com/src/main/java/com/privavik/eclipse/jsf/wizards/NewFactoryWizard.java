/*
 * Wizard that creates or edits a factory entry in a JSF configuration. It uses a new Factory for
 * creation and the given holder in editor mode. createMainPage picks the matching page, and
 * addElement or replaceElement hands the holder's Factory to JSFConfig.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.Factory;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Node;

public final class NewFactoryWizard extends JSFWizardWithCodegenSupport {

    public NewFactoryWizard() {
        setDefaultPageImageDescriptor(JSFImages
                .getImageDescriptor(JSFImages.FACTORY_WIZ_ICON));
        setWindowTitle(IWizardStrings.WIZARD_FACTORY);
        setEditData(new Factory());
    }

    public NewFactoryWizard(ConfigHolder theConfig) {
        // this() sets the image, the title and a blank Factory first, and setEditData then
        // replaces the blank Factory with the given holder.
        this();
        setIsEditor(true);
        setEditData(theConfig);
    }

    protected WizardPageWithCodegenSupport createMainPage() {
        NewFactoryWizardPage result = null;
        if (isEditor()) {
            result = new NewFactoryWizardPage((Factory) getConfig(Factory.class));
        } else {
            result = new NewFactoryWizardPage();
        }
        return result;
    }

    protected void replaceElement(JSFConfig theConfig, Node theTarget) {
        // theTarget is passed unchanged to JSFConfig.replaceFactory along with the held Factory.
        theConfig.replaceFactory((Factory) getConfigHolder().getConfig(), theTarget);
    }

    protected void addElement(JSFConfig theConfig) {
        theConfig.addFactory((Factory) getConfigHolder().getConfig());
    }

}
