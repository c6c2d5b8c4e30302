/*
 * Shows a page for a render kit's id, class, description and list of renderers, with a checkbox
 * that decides whether class generation is offered. The list field holds Renderer objects, and
 * RendererLabelProvider draws them in three columns. Add and Edit open a nested NewRendererWizard,
 * and double-clicking a row also opens it for editing. initializeAsEditor copies a kit into the
 * fields. fillElement copies the fields back and appends every listed renderer, while resetElement
 * empties the kit's renderer list.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;
import com.privavik.eclipse.jsf.facesmodel.RenderKit;
import com.privavik.eclipse.jsf.facesmodel.Renderer;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Renderkit wizard page.
 */
public class NewRenderKitWizardPage extends WizardPageWithCodegenSupport {

  /**
   * Supplies table text for renderers: column 0 is the component family, 1 the renderer type, 2
   * the renderer class; null values show as empty and text is trimmed. No column has an image.
   */
  private final static class RendererLabelProvider extends LabelProvider
      implements ITableLabelProvider {

    public Image getColumnImage(final Object element, final  int columnIndex) {
      return null;
    }

    public String getColumnText(final Object element,
        final int theColumnId) {
      Renderer renderer = (Renderer) element;
      switch (theColumnId) {
        case 0:
          return JSFPageUtil.emptyIfNull(renderer.getComponentFamily()).trim();
        case 1:
          return JSFPageUtil.emptyIfNull(renderer.getRendererType()).trim();
        case 2:
          return JSFPageUtil.emptyIfNull(renderer.getRendererClass())
          .trim();
        // Any column index beyond the three defined ones yields null.
        default:
          return null;
      }
    }
  }

  /**
   * Turns null or whitespace-only text into "" and trims anything else, e.g. "  x " gives "x";
   * used when loading model values into text fields.
   */
  private static String emptyIfEmpty(final String string) {
    if (string == null || string.trim().length() == 0) {
      return "";
    }
    return string.trim();
  }

  /**
   * Opposite direction of emptyIfEmpty: blank input becomes null instead of an empty string before
   * it is written to the kit.
   */
  private static String nullIfEmpty(final String string) {
    if (string == null || string.trim().length() == 0) {
      return null;
    }
    return string.trim();
  }

  private MultilineTextDialogField description;

  /**
   * Its state is read by canGenerateClassFor.
   */
  private SelectionButtonDialogField generateJava;

  private StringButtonDialogField kitClass;
  private StringDialogField kitId;

  /** Field with the renderers */
  private ListDialogField renderers;

  public NewRenderKitWizardPage() {
    super("NewRenderKitWizardPage", IWizardStrings.PAGE_TITLE_RENDER_KIT,
        IWizardStrings.PAGE_DESC_RENDER_KIT, new RenderKit());
  }

  public NewRenderKitWizardPage(final RenderKit theRenderkit) {
    super("NewRenderKitWizardPage", IWizardStrings.PAGE_TITLE_EDITOR_RENDER_KIT,
        IWizardStrings.PAGE_DESC_EDITOR_RENDER_KIT, theRenderkit);
  }

  /**
   * Adds renderer.
   */
  private void addRenderer() {
    // The element is read from the nested wizard after launchWizard returns, and only a non-null
    // renderer is appended to the list.
    NewRendererWizard wizard = new NewRendererWizard(getJavaProject(), getJSFConfig());
    WizardUtil.launchWizard(wizard);
    Renderer renderer = (Renderer) wizard.getElement();
    if (renderer != null) {
      renderers.addElement(renderer);
    }
  }

  protected boolean canGenerateClassFor(final StringButtonDialogField field) {
    // Class generation is offered only while the Generate Java checkbox is ticked.
    return generateJava.isSelected();
  }

  protected IStatus childValidate() {
    // This page adds no checks of its own, so it always reports OK.
    return OK_STATUS;
  }

  protected void createFields(final Composite parent) {
    kitId = JSFPageUtil.createTextField(parent,
        IWizardStrings.PROPERTY_RENDER_KIT_ID, getAdapter());

    // The class chooser uses javax.faces.render.RenderKit as the expected type.
    kitClass = createClassSelection(parent,
        IWizardStrings.PROPERTY_RENDER_KIT_CLASS,
        javax.faces.render.RenderKit.class);

    TabFolder tabs = JSFPageUtil.createTabFolder(parent);
    Composite tab = JSFPageUtil.createTab(tabs,
        IWizardStrings.TAB_RENDERERS, 3);
    // The renderer table sits on its own tab with an empty label; its column headings come from
    // COLUMNS_RENDERER.
    this.renderers = JSFPageUtil.createListControl(tab, this.getAdapter(),
        new RendererLabelProvider(), "",
        IWizardStrings.COLUMNS_RENDERER);
    renderers.setDialogFieldListener(getAdapter());
    description = JSFPageUtil.initDescriptionTab(tabs, getAdapter());

    generateJava = JSFPageUtil.createCheckbox(parent, getAdapter(),
        IWizardStrings.BUTTON_GENERATE_JAVA);
  }

  protected void dialogFieldCustomButtonPressed(final DialogField theField,
      final int theIndex) {
    // Custom button 0 adds a renderer and button 1 edits the selected one; other indices do
    // nothing.
    if (theField == renderers) {
      switch (theIndex) {
        case 0:
          this.addRenderer();
          break;
        case 1:
          this.editRenderer();
          break;
        default:
          break;
      }
    }
  }

  protected void dialogFieldDoubleClicked(final DialogField theField) {
    if (theField == renderers) {
      editRenderer();
    }
  }

  protected void dialogFieldListSelectionChanged(final DialogField theField) {
    if (theField == renderers) {
      // Edit (button 1) is enabled only for exactly one selected row; selecting two or none
      // disables it.
      renderers.enableButton(1, renderers.getSelectedElements().size() == 1);
    }
  }

  /**
   * Edit renderer method.
   */
  private void editRenderer() {
    // The single-selection check is repeated here because a double-click also reaches this method,
    // whatever the button state.
    if (renderers.getSelectedElements().size() == 1) {
      Renderer renderer = (Renderer) renderers.getSelectedElements().get(0);
      NewRendererWizard wizard = new NewRendererWizard(renderer,
          this.getJavaProject(), this.getJSFConfig());
      WizardUtil.launchWizard(wizard);
      // Refreshing and revalidating show and recheck whatever the nested wizard changed on the
      // selected renderer.
      renderers.refresh();
      revalidateDialog();
    }
  }

  protected void fieldControlPressed(final DialogField theField) {
  }

  protected void fillElement(final Object el) {
    RenderKit config = (RenderKit) el;
    config.setId(nullIfEmpty(kitId.getText()));
    config.setRenderKitClass(nullIfEmpty(kitClass.getText()));
    
    // A blank description is passed on as null.
    ModelUtil.updateFirstDescription(config, nullIfEmpty(description.getText()));

    List rendererList = renderers.getElements();
    // Renderers are only appended here, so the kit's list must be empty beforehand to avoid
    // repeats.
    for (Iterator i = rendererList.iterator(); i.hasNext();) {
      Renderer renderer = (Renderer) i.next();
      config.addRenderer(renderer);
    }
  }

  protected void initializeAsEditor() {
    RenderKit config = (RenderKit) this.getElement();
    kitId.setText(emptyIfEmpty(config.getId()));
    kitClass.setText(emptyIfEmpty(config.getRenderKitClass()));
    // Only the first description is shown, trimmed, or an empty string when the kit has none.
    String descriptionText = ModelUtil.hasDescriptions(config) ?
        ModelUtil.getFirstDescription(config).trim() : "";
    description.setText(descriptionText);

    List rendererList = config.getRenderer();
    renderers.setElements(rendererList);
  }

  protected void resetElement(final Object el) {
    RenderKit config = (RenderKit) el;
    // Empties the kit's renderer list so that a following fillElement rebuilds it from the table.
    config.getRenderer().clear();
  }
}
