/*
 * Wizard that creates or edits a managed bean entry in a faces configuration. Creation starts from
 * a new ManagedBean, and the ConfigHolder constructor switches to edit mode with the holder's
 * data. initManagedBeanClass stores a type that createMainPage passes to the page, so it must be
 * called before the pages are built. addElement and replaceElement take the bean from the config
 * holder and add it to the JSFConfig or swap it in place of the given node.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.ManagedBean;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.jdt.core.IType;
import org.w3c.dom.Node;

/**
 * Wizard for creating or editing a managed bean.
 * 
 */
public class NewManagedBeanWizard
        extends JSFWizardWithCodegenSupport {
    
    /**
     * Optional type to preset on the page, and null leaves the page's bean type unset.
     */
    private IType beanClass;

    /**
     * Constructor for NewManagedBeanWizard.
     */
    public NewManagedBeanWizard() {
        super();
        setWindowTitle(IWizardStrings.WIZARD_MANAGED_BEAN);
        setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.MANAGEDBEAN_WIZ_ICON));
        setEditData(new ManagedBean());
    }

    public NewManagedBeanWizard(ConfigHolder theCongifHolder) {
        this();
        setIsEditor(true);
        setEditData(theCongifHolder);
     }

    protected WizardPageWithCodegenSupport createMainPage() {
        NewManagedBeanWizardPage wizardPage;
        if (isEditor()) {
            wizardPage = new NewManagedBeanWizardPage(
                    (ManagedBean) getConfig(managedBeanClass()));
        } else {
            wizardPage = new NewManagedBeanWizardPage();
        }
        // Presets the bean type on the page whether it is creating or editing.
        if (beanClass != null)
            wizardPage.setBeanType(beanClass);
        return wizardPage;
    }
    static Class managedBeanClass;
    protected void addElement(JSFConfig configAdapter) {
        configAdapter.addManagedBean(
                (ManagedBean) getConfigHolder().getConfig());
    }

    protected void replaceElement(JSFConfig configAdapter, Node node) {
        configAdapter.replaceManagedBean((ManagedBean) getConfigHolder().getConfig(), node);
    }
    public void initManagedBeanClass(IType beanClass) {
        this.beanClass = beanClass;
    }
    private Class managedBeanClass() {
        // Loads ManagedBean by name once and caches it in the static field, and turns a missing
        // class into NoClassDefFoundError.
        if (managedBeanClass == null) {
            try {
                managedBeanClass = Class.forName("com.privavik.eclipse.jsf.facesmodel.ManagedBean");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return managedBeanClass;
    }
}
