/*
 * Base for the multi-page Sapphire XML descriptor editors: a Source page holding a structured text
 * editor, plus a master-details form page placed first when a definition was loaded. Setting the
 * part name runs a license-level call, and its outcome decides which EditorSettings, meaning which
 * element type and which sdef, the editor uses. Subclasses supply the settings, the license level
 * and the default type. createModel and createFormPages read the chosen type and definition, so
 * they depend on setPartName having run first.
 */
package com.privavik.eclipse.editor.ui.internal;

import com.privavik.eclipse.core.vU;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.ui.SapphireEditor;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.def.EditorPageDef;
import org.eclipse.sapphire.ui.forms.swt.MasterDetailsEditorPage;
import org.eclipse.sapphire.ui.swt.xml.editor.XmlEditorResourceStore;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public abstract class MyEclipseEditorForXML extends SapphireEditor {

  /**
   * Each level carries the sdef name that is used when the license call in setPartName throws.
   */
  protected static enum LicenseLevel {
    STD("com.privavik.eclipse.editor.ui.NoStdLicense"),
    PRO("com.privavik.eclipse.editor.ui.NoProLicense"),
    BLUE("com.privavik.eclipse.editor.ui.NoBlueLicense");

    private String editorPath;

    private LicenseLevel(String editorPath) {
      this.editorPath = editorPath;
    }
  }

  /**
   * Pairs the model element type that is instantiated over the XML resource with the name of the
   * sdef holding its form page.
   */
  public static class EditorSettings {

    private ElementType type;
    private String editorFileName;

    public EditorSettings(ElementType type, String editorFileName) {
      this.type = type;
      this.editorFileName = editorFileName;
    }

    public ElementType getType() {
      return type;
    }

    public String getEditorFileName() {
      return editorFileName;
    }
  }

  protected abstract EditorSettings determineEditorSettings();

  protected abstract LicenseLevel getLicenseLevel();

  protected abstract ElementType getDefaultEditorElementType();

  /**
   * False only until the first setPartName call ends; the finally block sets it even when the call
   * throws or returns early.
   */
  private boolean licenseChecked = false;
  private ElementType type;
  private DefinitionLoader.Reference<EditorPageDef> definition;
  private StructuredTextEditor sourcePage;
  private MasterDetailsEditorPage formPage;

  @Override
  protected void setPartName(String partName) {
    super.setPartName(partName);
    try {
      // The level's method on vU gets true only on the first call, so later part-name changes pass
      // false.
      switch (getLicenseLevel()) {
        case PRO:
          vU.AP__111164asdfae2342fa(!this.licenseChecked);
          break;
        case BLUE:
          vU.AB__111164asdfae2342fa(!this.licenseChecked);
          break;
        default:
          vU.A__111164asdfae2342fa(!this.licenseChecked);
      }
    } catch (Exception e) {
      // license check failed: fall back to the minimal editor settings
      setEditorSettings(new EditorSettings(getDefaultEditorElementType(), getLicenseLevel().editorPath));
      return;
    } finally {
      this.licenseChecked = true;
    }

    // Reached only when the call above did not throw; the subclass picks the settings.
    setEditorSettings(determineEditorSettings());
  }

  private void setEditorSettings(EditorSettings editorSettings) {
    this.type = editorSettings.type;
    // Resolves the sdef through the concrete subclass's class loader and takes the page named
    // editor.page from it.
    this.definition =
        DefinitionLoader.context(getClass().getClassLoader())
            .sdef(editorSettings.editorFileName)
            .page("editor.page");
  }

  public final StructuredTextEditor getXmlEditor() {
    return sourcePage;
  }

  @Override
  protected Element createModel() {
    XmlEditorResourceStore store = createResourceStore(sourcePage);
    // type stays null until setPartName has run, so the model can be built only after that.
    return this.type.instantiate(new RootXmlResource(store));
  }

  protected XmlEditorResourceStore createResourceStore(StructuredTextEditor sourceEditor) {
    return new XmlEditorResourceStore(this, sourcePage);
  }

  @Override
  protected final void createSourcePages() throws PartInitException {
    this.sourcePage = new StructuredTextEditor();
    this.sourcePage.setEditorPart(this);
    int index = addPage(this.sourcePage, getEditorInput());
    setPageText(index, "Source");
  }

  @Override
  protected void createFormPages() throws PartInitException {
    if (this.definition != null && getModelElement() != null) {
      this.formPage = new MasterDetailsEditorPage(this, getModelElement(), this.definition);
      // Index 0 places the form page ahead of the Source tab; without a definition or a model,
      // only the Source page exists.
      addPage(0, this.formPage);
    }
  }

  @Override
  public IContentOutlinePage getContentOutline(Object page) {
    if (page == this.sourcePage) {
      // Only the Source page takes its outline from the structured text editor's adapter.
      return sourcePage.getAdapter(IContentOutlinePage.class);
    }
    return super.getContentOutline(page);
  }

  @Override
  public void dispose() {
    super.dispose();
    this.type = null;
    this.definition = null;
    this.sourcePage = null;
    this.formPage = null;
  }
}
