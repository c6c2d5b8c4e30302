/*
 * Builds the wizard that adds a referenced bean to a JSF config or edits an existing one. The
 * no-argument constructor sets the title and image and seeds a fresh ReferencedBean as edit data.
 * The editing constructor chains to it, switches to editor mode and replaces that edit data with
 * the given holder. createMainPage picks the page constructor by mode, and addElement or
 * replaceElement passes the holder's bean to the JSFConfig.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.ReferencedBean;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Node;

public class NewReferencedBeanWizard extends JSFWizardWithCodegenSupport {

  public NewReferencedBeanWizard() {
    super();
    setWindowTitle(IWizardStrings.WIZARD_REFERENCED_BEAN);
    setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.REFERENCEDBEAN_WIZ_ICON));
    setEditData(new ReferencedBean());
  }
  
  /**
   * Creates a wizard for editing an existing Referenced Bean.
   * @param theCongifHolder - holder of the Referenced Bean to be edited.
   */
  public NewReferencedBeanWizard(final ConfigHolder theCongifHolder) {
    // this() runs first so the title, image and default bean are set; the holder passed here then
    // overrides that default edit data.
    this();
    setIsEditor(true);
    this.setEditData(theCongifHolder);
  }
  
  /**
   * Nothing extra happens at finish for referenced beans.
   */
  protected void finishPage(final  IProgressMonitor monitor) {
  }

  protected WizardPageWithCodegenSupport createMainPage() {
    WizardPageWithCodegenSupport page;
    if (isEditor()) {
      // In editor mode the page is built around the bean that getConfig(ReferencedBean.class)
      // returns, so its fields start from the existing values.
      page = new NewReferencedBeanWizardPage((ReferencedBean) getConfig(ReferencedBean.class));
    } else {
      page = new NewReferencedBeanWizardPage();
    }
    return page;
  }

  protected void replaceElement(final JSFConfig theConfig, final Node theNode) {
    theConfig.replaceReferencedBean(
        (ReferencedBean) getConfigHolder().getConfig(), theNode);
  }

  protected void addElement(final JSFConfig theConfig) {
    theConfig.addReferencedBean((ReferencedBean) getConfigHolder().getConfig());
  }
}
