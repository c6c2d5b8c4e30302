/*
 * Builds the wizard that adds a render kit to a JSF config or edits an existing one. The
 * no-argument constructor seeds a fresh RenderKit, and the editing constructor chains to it before
 * switching to editor mode with the given holder. createMainPage chooses the matching page, and
 * addElement or replaceElement passes the holder's kit to the JSFConfig.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.RenderKit;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Node;

/**
 * Wizard for creating and editing a JSF Render-Kit.
 */
public final class NewRenderKitWizard extends JSFWizardWithCodegenSupport {

  public NewRenderKitWizard() {
    setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.RENDERKIT_WIZ_ICON));
    setWindowTitle(IWizardStrings.WIZARD_RENDER_KIT);
    setEditData(new RenderKit());
  }
  
  /**
   * Creates a wizard for editing an existing Render-Kit.
   * @param theCongifHolder - holder of the Render Kit to be edited.
   */
  public NewRenderKitWizard(final ConfigHolder theCongifHolder) {
    // Chaining first keeps the icon and title; the edit data set here replaces the empty
    // RenderKit.
    this();
    setIsEditor(true);
    this.setEditData(theCongifHolder);
  }
  
  protected WizardPageWithCodegenSupport createMainPage() {
    WizardPageWithCodegenSupport page = null;
    if (isEditor()) {
      // The editing page receives the existing kit, cast from getConfig(RenderKit.class), so its
      // fields and renderer list start filled.
      page = new NewRenderKitWizardPage((RenderKit) getConfig(RenderKit.class));
    } else {
      page = new NewRenderKitWizardPage();
    }
    return page;
  }

  protected void replaceElement(final JSFConfig theConfig, final Node theNode) {
    theConfig.replaceRenderKit(
        (RenderKit) getConfigHolder().getConfig(), 
        theNode);
  }

  protected void addElement(final JSFConfig theConfig) {
    theConfig.addRenderKit((RenderKit) getConfigHolder().getConfig());
  }
}
