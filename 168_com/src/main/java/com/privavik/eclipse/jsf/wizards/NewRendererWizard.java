package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.facesmodel.Renderer;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wizard for creating the renderer.
 *
 */
public final class NewRendererWizard
    extends JSFXMLElementCodegenWizard {

    /**
     * Convenience constructor for create mode. It passes a null renderer.
     */
    public NewRendererWizard(final IJavaProject theProject,
        final JSFConfig theConfig) {
      this(null, theProject, theConfig);
    }

    /**
     * Constructor for changing the renderer; with a <code>null</code>
     * renderer a new one is created.
     *
     * @param renderer the renderer to edit, or <code>null</code>
     * @param theProject the Java project
     * @param theConfig the JSF config
     */
    public NewRendererWizard(final Renderer renderer,
        final IJavaProject theProject, final JSFConfig theConfig) {
      // Without a renderer, the wizard stays in create mode with a blank Renderer.
      // NewRenderKitWizardPage reads the result through getElement once the wizard closes.
      super(theProject, theConfig);

      setWindowTitle(IWizardStrings.WIZARD_RENDERER);
      if (renderer != null) {
        // Editing works on the given renderer object itself. This is why the Render Kit page only
        // needs to refresh its table afterwards.
        setIsEditor(true);
        setEditData(renderer);
      } else {
        setEditData(new Renderer());
      }
    }

    /**
     * Creates the renderer page, in edit mode when editing a renderer.
     *
     * @return The wizard page instance.
     */
    protected WizardPageWithCodegenSupport createMainPage() {
      WizardPageWithCodegenSupport page;
      if (isEditor()) {
        // The edit page gets the renderer already stored as edit data.
        page = new NewRendererWizardPage((Renderer) getConfig(Renderer.class));
      } else {
        page = new NewRendererWizardPage();
      }
      return page;
    }

    /**
     * A renderer can only be created as part of Render Kit.
     * @return Always <code>null</code>.
     */
    protected Element element2XML(final Document theDocument) {
      return null;
    }

    /**
     * The renderer wizard does not write XML; the renderer is stored
     * as part of its Render Kit.
     * @return Always false.
     */
    protected boolean shouldGenerateXML() {
      return false;
    }
}
