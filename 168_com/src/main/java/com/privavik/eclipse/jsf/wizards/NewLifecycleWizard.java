/*
 * Wizard that creates or edits the single lifecycle element of a faces configuration. In create
 * mode the edit data starts as a new Lifecycle, while the ConfigHolder constructor switches to
 * edit mode and replaces it. createMainPage builds the matching page, and addElement or
 * replaceElement pushes the result into the JSFConfig. The Lifecycle Class object is loaded by
 * name once and cached in a static field.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.Lifecycle;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Node;

/**
 * Wizard for creating or editing the lifecycle.
 * 
 */
public final class NewLifecycleWizard extends JSFWizardWithCodegenSupport {
    
    /**
     * Constructor for NewLifecycleWizard.
     */
    public NewLifecycleWizard() {
        super();
        setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.LIFECYCLE_WIZ_ICON));
        setWindowTitle(IWizardStrings.WIZARD_LIFECYCLE);
        setEditData(new Lifecycle());
    }

    public NewLifecycleWizard(ConfigHolder configHolder) {
        this();
        setIsEditor(true);
        setEditData(configHolder);
    }

    /**
     * Hands the edited lifecycle to the config so that it replaces the given DOM node.
     */
    protected void replaceElement(JSFConfig config, Node node) {
        config.replaceLifecycle(
                (Lifecycle) getConfig(lifecycleClass()), 
                node);
    }
    static Class lifecycleClass;
    protected void addElement(JSFConfig config) {
        config.addLifecycle(
                (Lifecycle) getConfig(lifecycleClass()));
    }

    protected WizardPageWithCodegenSupport createMainPage() {
        WizardPageWithCodegenSupport mainPage;
        // In edit mode the page is filled from the existing lifecycle, otherwise it starts with a
        // fresh one.
        if (isEditor()) {
            mainPage = new NewLifecycleWizardPage(
                    (Lifecycle) getConfig(lifecycleClass()));
        } else {
            mainPage = new NewLifecycleWizardPage();
        }
        return mainPage;
    }
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private Class lifecycleClass() {
        // Loads the class on first use and caches it in the static field. A missing class surfaces
        // as NoClassDefFoundError.
        return lifecycleClass != null ?
                lifecycleClass : (lifecycleClass = loadClass("com.privavik.eclipse.jsf.facesmodel.Lifecycle"));
    }
}
