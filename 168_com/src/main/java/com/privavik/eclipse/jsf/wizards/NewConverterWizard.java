/*
 * Wizard that creates or edits a converter entry in a JSF configuration. The no-arg constructor
 * seeds a new Converter. The editor constructor switches to editor mode and supplies the given
 * holder. createMainPage picks the matching page, and addElement or replaceElement hands the
 * holder's Converter to JSFConfig.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.Converter;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Node;

public final class NewConverterWizard extends JSFWizardWithCodegenSupport {

    public NewConverterWizard() {
        setDefaultPageImageDescriptor(JSFImages
                .getImageDescriptor(JSFImages.CONVERTER_WIZ_ICON));
        setWindowTitle(IWizardStrings.WIZARD_CONVERTER);
        setEditData(new Converter());
    }

    public NewConverterWizard(ConfigHolder theCongifHolder) {
        // this() sets the image, the title and a blank Converter first, and setEditData below then
        // replaces the blank Converter with the holder.
        this();
        setIsEditor(true);
        setEditData(theCongifHolder);
    }

    protected WizardPageWithCodegenSupport createMainPage() {
        NewConverterWizardPage result = null;
        if (isEditor()) {
            // Editor mode gives the page the Converter taken from the config holder, so the fields
            // start with its values.
            result = new NewConverterWizardPage(
                    (Converter) getConfig(Converter.class));
        } else {
            result = new NewConverterWizardPage();
        }
        return result;
    }

    protected void replaceElement(JSFConfig theConfig, Node theNode) {
        theConfig.replaceConverter((Converter) getConfigHolder().getConfig(), theNode);

    }

    protected void addElement(JSFConfig theConfig) {
        theConfig.addConverter((Converter) getConfigHolder().getConfig());
    }

}
