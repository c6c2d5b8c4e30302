/*
 * Generic text editor for remote files that are reached through an IFile. A static initializer
 * reflectively fetches a private field and a private method of the generic editor classes, and any
 * failure marks the editor unavailable. init rejects input without an existing IFile by scheduling
 * the editor to close, which also makes createPartControl do nothing. For valid input, init
 * derives read-only state from the file's EFS store and blocks while the store refreshes its
 * content. doSetInput then wraps the file in ClFileEditorInput, and the read-only flag feeds the
 * editability overrides.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import com.privavik.eclipse.codetogether.api.CoreServices;
import com.privavik.eclipse.codetogether.api.IClFileStore;
import com.privavik.eclipse.codetogether.ui.client.Activator;
import org.eclipse.ui.internal.genericeditor.ExtensionBasedTextEditor;
import org.eclipse.ui.internal.genericeditor.ExtensionBasedTextViewerConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.IStorageDocumentProvider;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

@SuppressWarnings("restriction")
public class ClClientEditor extends ExtensionBasedTextEditor {

  /**
   * ClEditorAssociationOverride looks up the editor descriptor by this id.
   */
  public static final String ID = "com.privavik.eclipse.codetogether.ui.client.editor";

  private static Field contentTypesField;
  private static Method configureCharacterPairMatcher;
  /**
   * Cleared by the static initializer if either reflective lookup fails; isAvailable() combines it
   * with ClContentTypeHelper.available.
   */
  private static boolean available = true;

  public ClClientEditor() {
    super();
    setDocumentProvider(Activator.getDefault().getExplicitDocumentProvider());
  }

  public static boolean isAvailable() {
    if (available && ClContentTypeHelper.available)
      return true;
    return false;
  }

  static {
    try {
      contentTypesField = ExtensionBasedTextViewerConfiguration.class.getDeclaredField("resolvedContentTypes");
      contentTypesField.setAccessible(true);

      configureCharacterPairMatcher = ExtensionBasedTextEditor.class.getDeclaredMethod("configureCharacterPairMatcher", ISourceViewer.class, SourceViewerDecorationSupport.class);
      configureCharacterPairMatcher.setAccessible(true);
    } catch (Throwable t) {
      CoreServices.instance().debug("Unable to connect to generic editor: " + t.toString());
      available = false;
    }
  }

  /**
   * Set by init when the input has no existing file, so createPartControl builds no controls for
   * an editor that is about to close.
   */
  private boolean abortOpen = false;
  private boolean readonly;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    setSite(site);

    IFile file = input.getAdapter(IFile.class);
    // A null adapter or a file that no longer exists both abort the open.
    if (file == null || !file.exists()) {
      // block editor opening by closing it asynchronously
      abortOpen = true;
      // The close is posted to run later because the editor is still initializing and cannot be
      // closed from inside init.
      Display.getDefault().asyncExec(() -> getSite().getPage().closeEditor(this, false));
    } else {
      // Grab file content as soon as possible to avoid people waiting
      // if it has not yet been retrieved in this session or lost from cache.
      IClFileStore store = null;
      try {
        // Read-only by default: only an IClFileStore whose canWrite() is true makes the editor
        // writable. An exception here also leaves it read-only and store null.
        readonly = true;
        IFileStore fileStore = EFS.getStore(input.getAdapter(IFile.class).getLocationURI());
        if (fileStore instanceof IClFileStore) {
          store = (IClFileStore) fileStore;
          readonly = !store.canWrite();     
        }
      } catch (Exception e) {
        CoreServices.instance().log(e);
      }

      try {
        final IClFileStore fStore = store;
        // run(false, false, ...) runs the task on the calling thread with no cancel button, so
        // init blocks until the refresh completes or times out.
        getSite().getWorkbenchWindow().run(false, false, monitor -> {
          try {
            // The wait is up to 10 seconds when the store already has a cache, otherwise 30. A
            // timeout or failure is only logged, so opening continues with whatever content is
            // present.
            if (fStore != null) {
              monitor.beginTask("Retrieving " + fStore.getName(), IProgressMonitor.UNKNOWN);

              // delayed opening of file while we refresh
              fStore.refreshContent().get(fStore.hasCache() ? 10 : 30, TimeUnit.SECONDS);
            }
          } catch (Exception e) {
            CoreServices.instance().log(e);
          }
          monitor.done();
        });
      } catch (Exception e) {
        // Only a failure of the runnable context itself stops the editor from opening.
        throw new PartInitException("Could not prepare editor", e);
      }
    }

    try {
      // Also runs for aborted opens; doSetInput then throws for a missing file, and that exception
      // is only logged here.
      doSetInput(input);
    } catch (Exception e) {
      CoreServices.instance().log(e);
    }
  }

  @Override
  protected void setDocumentProvider(IEditorInput input) {
    super.setDocumentProvider(input);

    // force default UTF-8 encoding
    IFile file = input.getAdapter(IFile.class);
    // The encoding is set only when the provider supports storage encodings; other providers keep
    // their default.
    if (getDocumentProvider() instanceof IStorageDocumentProvider) {
      ((IStorageDocumentProvider) getDocumentProvider()).setEncoding(file, "UTF-8");
    }
  }

  // generic editor does not override this properly
  @Override
  public boolean isEditorInputReadOnly() {
    // Combines this editor's remote read-only flag with the inherited checks, so either one makes
    // the input read-only.
    if (readonly || super.isEditorInputReadOnly()) {
      return true;
    }
    return false;
  }

  // generic editor does not override this properly
  @Override
  public boolean isEditable() {
    if (!readonly && super.isEditable()) {
      return true;
    }
    return false;
  }

  // generic editor does not override this properly
  @Override
  public boolean isEditorInputModifiable() {
    if (!readonly && super.isEditorInputModifiable()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    // Save As is always refused for remote files.
    return false;
  }

  /*
   * Creates a ClProjectionViewer and configures its character pair matcher.
   */
  @Override
  protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
    // Both fields are set before the viewer is built, because it is constructed with
    // getOverviewRuler().
    fAnnotationAccess = getAnnotationAccess();
    fOverviewRuler = createOverviewRuler(getSharedColors());

    ProjectionViewer viewer = new ClProjectionViewer(this, parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
    SourceViewerDecorationSupport support = getSourceViewerDecorationSupport(viewer);
    try {
      // Calls the private matcher setup through reflection; a failure is logged and the viewer is
      // still returned without bracket matching.
      configureCharacterPairMatcher.invoke(this, viewer, support);
    } catch (Exception e) {
      CoreServices.instance().log(e);
    }

    return viewer;
  }

  @Override
  public void createPartControl(Composite parent) {
    if (abortOpen) {
      return;
    }
    super.createPartControl(parent);
  }

  @Override
  public Image getTitleImage() {
    return super.getTitleImage();
  }

  @Override
  protected void initializeEditor() {
    // Set after super.initializeEditor() so this id replaces the default context menu id chosen
    // there.
    super.initializeEditor();

    // change context to remove editing actions from context menu
    setEditorContextMenuId("#CTEditorContext");
  }

  @Override
  public String getTitle() {
    return super.getTitle();
  }

  @Override
  public boolean isSaveOnCloseNeeded() {
    // Returns true only when the editor is dirty and CoreServices reports the file was modified
    // this session. A missing file or any exception gives false.
    try {
      IFile file = getEditorInput().getAdapter(IFile.class);
      if (file == null || !file.exists()) {
        return false;
      }

      // only save the file if we touched it
      // note, editor dirty flag is usually correct but anticipated changes
      // from the server side may at times fail saves and the dirty flag
      // is not fully reliable for this task
      if (isDirty() && CoreServices.instance().isModifiedDuringThisSession(file.getLocationURI())) {
        return true;
      }
    } catch (Exception e) {
      CoreServices.instance().log(e);
    }    
    
    return false;
  }

  @Override
  protected void doSetInput(IEditorInput input) throws CoreException {
    IFile file = input.getAdapter(IFile.class);
    // Input that does not adapt to IFile is rejected, which also covers init's abort path.
    if (file == null) {
      IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.codetogether.ui.client", "Invalid editor input for CodeTogether client editor: " + input.getClass());
      throw new CoreException(status);
    }

    // The superclass always receives a ClFileEditorInput, whatever input type was passed in.
    IEditorInput clFileEditorInput = new ClFileEditorInput(file);
    super.doSetInput(clFileEditorInput);
  }
}
