/*
 * Embeds an AWT/Swing image-composition window inside an Eclipse editor part and connects its
 * document to workbench saving, dirty state, menus, a flyout tool palette and workspace resource
 * events. init checks the runtime and the input, builds imageDocument from a workspace file, a
 * file-system store or a temporary new-image input, and registers part and resource listeners.
 * createPartControl, which needs that document, then builds the SWT_AWT bridge, the document
 * window, the editor actions and the tool palette. Part activation hides some menus and starts the
 * marching-ants thread, and deactivation undoes both. Saving writes through the document with a
 * chosen writable file format and then points the editor at the written file.
 */
package com.privavik.eclipse.imageeditor.editor;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.action.FilterImageAction;
import com.privavik.eclipse.imageeditor.action.ImageControllerAction;
import com.privavik.eclipse.imageeditor.action.ToolPropertiesAction;
import com.privavik.eclipse.imageeditor.event.PartListenerAdapter;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.privavik.eclipse.imageeditor.palette.FlyoutPaletteComposite;
import com.privavik.eclipse.imageeditor.palette.ImageEditorPalettePreferences;
import com.privavik.eclipse.imageeditor.palette.ImageToolPaletteEntry;
import com.privavik.eclipse.imageeditor.palette.PaletteViewerProvider;
import com.privavik.eclipse.imageeditor.util.ImageEditorUtil;
import com.privavik.eclipse.imageeditor.view.IMEPropertySheetPage;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionController;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.FileFormat;
import com.jhlabs.ie.Tool;
import com.jhlabs.ie.tool.ArrowTool;
import com.jhlabs.ie.tool.TextTool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Version;

public class ImageEditor extends EditorPart {

  public static final String ID = "com.privavik.eclipse.imageeditor.editor.ImageEditor";

  private static final String SWITCH_PERSPECTIVE_KEY = "imageeditor.switchperspective.question";

  /**
   * Content pane of the JRootPane inside the AWT panel; createPartControl creates the document
   * window inside it.
   */
  private Container rootContentPane;

  private DocumentWindow imageDocumentWindow;

  private IMEPropertySheetPage propertySheetPage = null;

  /**
   * Menu items hidden by editorPartActivated, kept so editorPartDeactivated can show exactly these
   * again; the capacity of 4 matches the four menu ids it looks for.
   */
  private Vector hiddenItems = new Vector(4);
  /**
   * Non-null only while this editor is active: started on activation, finished and cleared on
   * deactivation.
   */
  private CompositionApplication.MarchingAntsThread marchingAntsThread;

  /**
   * AWT frame created by SWT_AWT over the embedded composite, holding the panel that carries the
   * Swing root pane.
   */
  Frame swt_awt_Frame;
  Panel swt_awt_Panel;

  /**
   * Created in init by initFileInput or initTempImageInput; it can stay null when no file is
   * resolved or the interface returns null, which is why isDirty and activation check it.
   */
  Document imageDocument;

  private FlyoutPaletteComposite paletteComposite;
  private PaletteViewerProvider paletteViewProvider;

  private PaletteGroup toolboxPaletteGroup;

  /**
   * Only the formats whose canWrite is true, filled in init; an index into this list is what the
   * Save As combo, ImageSaveAsDialog and getFileFormatIndex all use.
   */
  private ArrayList fileFormats;
  /**
   * Created only when the workspace Save As dialog builds its area, and read after that dialog
   * closes to learn the chosen format.
   */
  protected ComboDialogField comboDF;

  private IPartListener partListener;
  private IEResourceChangeListener resourceManager;

  /**
   * Set by createPaletteActions when the application supplies an ArrowTool; setArrowTool activates
   * this entry.
   */
  private ImageToolPaletteEntry arrowToolEntry;
  private Tool arrowTool;

  private ToolPropertiesAction toolProperties;

  /**
   * Built in createEditorActions; editorPartActivated treats a non-null pasteAction as the sign
   * that all actions exist and can be installed again.
   */
  private ImageControllerAction pasteAction;
  private ImageControllerAction revertAction;
  private ImageControllerAction printAction;
  private ImageControllerAction undoAction;
  private ImageControllerAction redoAction;
  private ImageControllerAction cutAction;
  private ImageControllerAction copyAction;
  private ImageControllerAction selectAllAction;
  private ImageControllerAction deleteAction;
  private ImageControllerAction clearAction;


  /**
   * Set by createPaletteActions when a TextTool is found; each activation points it at this editor
   * again.
   */
  private ImageToolPaletteEntry textToolEntry;
  private TextTool textTool;

  /**
   * Writes the document back to the file behind the current input, keeping the document's current
   * format. A temporary input has no file yet, so it is routed to doSaveAs instead.
   */
  public void doSave(IProgressMonitor theMonitor) {
  	
    try {
      // Saving goes ahead only when vU.AP__111164asdfae2342fa(true) returns true; a
      // PrivavikCoreRTException from it is passed on to the caller.
      if (!vU.AP__111164asdfae2342fa(true)) {
        return;
    }
    }
    catch (PrivavikCoreRTException ex) {
    	ex.fillInStackTrace();
      throw ex;
    }  
  	
    if (getEditorInput() instanceof TempImageEditorInput) {
      doSaveAs();
      return;
    }

    boolean success = false;

    try {
      // The save path relies on imageDocument being a CompositionDocument, which is what the write
      // and format calls need.
      CompositionDocument doc = (CompositionDocument) imageDocument;

      File inputFile = null;

      IEditorInput input = getEditorInput();
      if (input instanceof FileEditorInput) {
        FileEditorInput fileInput = (FileEditorInput) input;
        // The raw location gives the file-system path of the workspace file; for a store input the
        // URI is turned into a path instead.
        inputFile = new File(fileInput.getFile().getRawLocation().toOSString());
      } else if (input instanceof FileStoreEditorInput) {
        inputFile = new File(URIUtil.toPath(((FileStoreEditorInput) input).getURI()).toOSString());
      }

      // The document records its target file before writing, so later getFile calls, such as in
      // finishSaveAs, return the written path.
      doc.setFile(inputFile);

      doc.writeFile(inputFile);
      success = true;
      // The changed flag is cleared only after a successful write; the "changed" listener added in
      // init then fires PROP_DIRTY so the workbench drops the dirty marker.
      doc.setChanged(false);
    } catch (Throwable x) {
      // Any failure during the write is shown in an error dialog with the exception message and
      // logged to the plug-in log; the document stays marked as changed.
      IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.core", 0, Messages.getString("ImageEditor_Error"), x);
      if (status == null || status.getSeverity() != IStatus.CANCEL) {
        String title = Messages.getString("ImageEditor_Save_as");
        String msg = MessageFormat.format(Messages.getString("ImageEditor_Error_accessing_file"), x.getMessage()); 
        MessageDialog.openError(getSite().getShell(), title, msg);
        ImageEditorPlugin.getDefault().getLog().log(status);
      }
    } finally {
      // Title and tooltip are refreshed only after success; refreshing the workspace resource
      // applies to workspace file inputs, and its exceptions are ignored so a completed write is
      // not reported as failed.
      if (success) {
        setPartName(getEditorInput().getName());
        setTitleToolTip(getEditorInput().getToolTipText());
        firePropertyChange(IEditorPart.PROP_INPUT);
        try {
          ((IFileEditorInput) getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
        } catch (Exception x) {
        }
      }
    }
  }

  /**
   * Brings the workspace in line after a write: a workspace file is refreshed, while a temporary
   * input has its folder refreshed and is then replaced by an input for the file the document now
   * holds.
   */
  protected void finishSave(IProgressMonitor theMonitor) {
    if (getEditorInput() instanceof IFileEditorInput) {
      FileEditorInput fileInput = (FileEditorInput) getEditorInput();
      try {
        fileInput.getFile().refreshLocal(IResource.DEPTH_ZERO, null);
      } catch (CoreException x) {
      }
    }

    else if (getEditorInput() instanceof TempImageEditorInput) {
      File imageFile = imageDocument.getFile();

      refreshLocalFolder(imageFile);
      resetInputForFile(imageFile);
    }

    else if (getEditorInput() instanceof FileStoreEditorInput) {
    }
  }

  /**
   * Returns null when the contributor is not an EditorActionBarContributor or has no action bars,
   * so callers must handle a missing status line.
   */
  private IStatusLineManager getStatusLineManager() {
    IEditorActionBarContributor contributor = getEditorSite().getActionBarContributor();
    if (!(contributor instanceof EditorActionBarContributor))
      return null;

    IActionBars actionBars = ((EditorActionBarContributor) contributor).getActionBars();
    if (actionBars == null)
      return null;

    return actionBars.getStatusLineManager();
  }

  /**
   * Never returns null: without a status-line monitor a NullProgressMonitor is used, so cancel
   * flags can always be set.
   */
  private IProgressMonitor getProgressMonitor() {
    IProgressMonitor pm = null;

    IStatusLineManager manager = getStatusLineManager();
    if (manager != null) {
      pm = manager.getProgressMonitor();
    }

    return pm != null ? pm : new NullProgressMonitor();
  }

  /**
   * Maps a file-system store to a workspace file only when exactly one workspace file has that
   * location; with zero or several matches it returns null and doSaveAs falls back to a
   * FileStoreEditorInput.
   */
  private IFile getWorkspaceFile(IFileStore fileStore) {
    IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

    IFile[] files = workspaceRoot.findFilesForLocation(new Path(fileStore.toURI().getPath()));
    if (files != null && files.length == 1) {
      return files[0];
    }
    return null;
  }

  /**
   * Asks for a new target, writes the document there in the chosen format and switches the editor
   * input to it. A store input gets ImageSaveAsDialog, which returns an OS path and a format
   * index; any other input gets the workbench SaveAsDialog with an added format combo, which
   * returns a workspace path.
   */
  public void doSaveAs() {
    try {
      // Same gate as in doSave: false returns without saving, and the runtime exception is
      // rethrown.
      if (!vU.AP__111164asdfae2342fa(true)) {
        return;
    }
    }
    catch (PrivavikCoreRTException ex) {
    	ex.fillInStackTrace();
      throw ex;
    }  
    
    Shell shell = getSite().getShell();

    IProgressMonitor progressMonitor = getProgressMonitor();

    IEditorInput input = getEditorInput();
    IEditorInput newInput;
    // Only the external dialog sets this; the workspace dialog branch reads its format from
    // comboDF instead.
    int formatIndex=0;

    if (input instanceof FileStoreEditorInput) {
      // we can be either a temporary or linked file but in both cases we
      // should use system file dialog.
      ImageSaveAsDialog dialog = new ImageSaveAsDialog(shell, this, getProgressMonitor());

      int ok = dialog.open();
      if (ok != Dialog.OK) {
        return;
      }

      String path = dialog.getResult();
      formatIndex = dialog.getFileFormatIndex();
      
      // An empty or missing path from the dialog ends Save As silently, like a cancel.
      if (path == null || path.length() <= 0) {
        return;
      }

      File externalFile = new File(path);
      // Yes is button 0, which equals Dialog.OK, so any other answer marks the monitor canceled
      // and stops before anything is written.
      if (externalFile.exists()) {
        MessageDialog overwriteDialog = new MessageDialog(shell, Messages.getString("ImageEditor_Save_as"), null, MessageFormat.format(Messages.getString("ImageEditor_File_alredy_exists"), path), MessageDialog.WARNING,
            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
        if (overwriteDialog.open() != Dialog.OK && progressMonitor != null) {
          progressMonitor.setCanceled(true);
          return;
        }
      }

      // The chosen local file is turned into a workspace input when it lies inside the workspace,
      // otherwise into a store input.
      IFileStore fileStore = EFS.getLocalFileSystem().getStore(externalFile.toURI());
      IFile file = getWorkspaceFile(fileStore);
      if (file != null) {
        newInput = new FileEditorInput(file);
      } else {
        newInput = new FileStoreEditorInput(fileStore);
      }
    } else {
      // Adds a read-only format combo under the standard area. Entries are added in fileFormats
      // order, so combo index N is fileFormats.get(N), and the current document format is
      // preselected through getFileFormatIndex.
      SaveAsDialog dialog = new SaveAsDialog(shell) {
        protected Control createDialogArea(Composite parent) {
          Composite dialogArea = (Composite) super.createDialogArea(parent);
          Composite composite = new Composite(dialogArea, SWT.NONE);

          GridLayout layout = new GridLayout(2, false);
          layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
          layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
          layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
          layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
          composite.setLayout(layout);
          composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
          composite.setFont(dialogArea.getFont());

          comboDF = new ComboDialogField(SWT.READ_ONLY);
          comboDF.setLabelText(Messages.getString("ImageEditor_File_format"));
          comboDF.doFillIntoGrid(composite, 2);
          initializeDialogUnits(composite);
          Combo combo = comboDF.getComboControl(composite);
          GridData gd = new GridData(GridData.FILL_HORIZONTAL);
          combo.setLayoutData(gd);

          Iterator iter = fileFormats.iterator();
          while (iter.hasNext()) {
            FileFormat fileFormat = (FileFormat) iter.next();
            combo.add(fileFormat.toString());
          }

          int index = getFileFormatIndex();
          combo.select(index);

          return dialogArea;
        }
      };

      // With an original file, the dialog starts in that file's folder and name.
      IFile original = (input instanceof IFileEditorInput) ? ((IFileEditorInput) input).getFile() : null;
      if (original != null) {
        dialog.setOriginalFile(original);
      }

      // The dialog is created before open so its area, including the combo, exists by the time it
      // is shown.
      dialog.create();
      if (dialog.open() == Window.CANCEL) {
        if (progressMonitor != null) {
          progressMonitor.setCanceled(true);
        }
        return;
      }

      // A null result is treated like Cancel: the monitor is marked canceled and nothing is
      // written.
      IPath filePath = dialog.getResult();
      if (filePath == null) {
        if (progressMonitor != null) {
          progressMonitor.setCanceled(true);
        }
        return;
      }

      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      // getFile returns a handle, so the target need not exist yet; writing the document creates
      // it on disk.
      IFile file = workspace.getRoot().getFile(filePath);
      newInput = new FileEditorInput(file);
    }

    boolean success = false;
    try {
      CompositionDocument doc = (CompositionDocument) imageDocument;

      File inputFile = null;
      if (newInput instanceof FileEditorInput) {
        // the external file dialog chose the format itself
        int index = (input instanceof FileStoreEditorInput) ? formatIndex : comboDF.getSelectionIndex();
        FileFormat fileFormat = (FileFormat) fileFormats.get(index);
        FileEditorInput fileInput = (FileEditorInput) newInput;
        inputFile = new File(fileInput.getFile().getRawLocation().toOSString());
        doc.setFileFormat(fileFormat);
      } else if (newInput instanceof FileStoreEditorInput) {
        FileFormat fileFormat = (FileFormat) fileFormats.get(formatIndex);        
        inputFile = new File(URIUtil.toPath(((FileStoreEditorInput) newInput).getURI()).toOSString());
        doc.setFileFormat(fileFormat);
      }

      // Format and file are set on the document before writing, so writeFile uses the chosen
      // format for the new path.
      doc.setFile(inputFile);

      doc.writeFile(inputFile);
      success = true;
      doc.setChanged(false);
    } catch (Throwable x) {
      IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.core", 0, Messages.getString("ImageEditor_Error"), x);
      if (status == null || status.getSeverity() != IStatus.CANCEL) {
        String title = Messages.getString("ImageEditor_Save_as");
        String msg = MessageFormat.format(Messages.getString("ImageEditor_Error_accessing_file"), x.getMessage());
        MessageDialog.openError(shell, title, msg);
        ImageEditorPlugin.getDefault().getLog().log(status);
      }
    } finally {
      if (success) {
        // The input changes only after a successful write, so a failed Save As leaves the editor
        // bound to its old file.
        setInput(newInput);
        setPartName(getEditorInput().getName());
        setTitleToolTip(getEditorInput().getToolTipText());
        firePropertyChange(IEditorPart.PROP_INPUT);
        try {
          ((IFileEditorInput) getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
        } catch (Exception x) {
        }
      }
    }
    // The monitor's canceled flag reports the outcome: false after a successful write, true after
    // a failure.
    if (progressMonitor != null) {
      progressMonitor.setCanceled(!success);
    }
  }

  /**
   * Finishes Save As from the file the document now holds. If that is already the workspace
   * input's location, only the resource is refreshed; otherwise the parent folder is refreshed and
   * the input is rebuilt for that file.
   */
  public void finishSaveAs() {
    File imageFile = imageDocument.getFile();

    if (getEditorInput() instanceof FileEditorInput) {
      FileEditorInput fileInput = (FileEditorInput) getEditorInput();
      File inputFile = new File(fileInput.getFile().getRawLocation().toOSString());

      if (imageFile.equals(inputFile)) {
        try {
          ((IFileEditorInput) getEditorInput()).getFile().refreshLocal(IResource.DEPTH_ZERO, null);
        } catch (CoreException x) {
        }
        return;
      }
    }

    refreshLocalFolder(imageFile);
    resetInputForFile(imageFile);
  }

  /**
   * Refreshes the workspace folder that holds the given file, one level deep, so a file written
   * outside the resource API shows up. It tries a file handle and then a container for the parent
   * directory's location, and findMember confirms a resource exists at that path. Locations
   * outside the workspace resolve to null and nothing is refreshed.
   */
  protected void refreshLocalFolder(File theImageFile) {
    IWorkspaceRoot root = Util.getWorkspace().getRoot();

    Path imagePath = new Path(theImageFile.getParentFile().getAbsolutePath());

    IResource fileForLocation = root.getFileForLocation(imagePath);
    if (fileForLocation == null) {
      fileForLocation = root.getContainerForLocation(imagePath);
    }
    if (fileForLocation == null) {
      return;
    }

    IResource parent = root.findMember(fileForLocation.getFullPath());
    if (parent == null) {
      return;
    }

    try {
      parent.refreshLocal(IResource.DEPTH_ONE, null);
    } catch (CoreException x) {
    }
  }

  /**
   * Rebinds the editor to a written file: a FileEditorInput when the location maps into the
   * workspace, otherwise a FileStoreEditorInput over a LocalFile. A null file leaves the input
   * unchanged.
   */
  protected void resetInputForFile(File theImageFile) {
    if (theImageFile == null) {
      return;
    }

    IWorkspaceRoot root = Util.getWorkspace().getRoot();
    IFile image = root.getFileForLocation(new Path(theImageFile.getAbsolutePath()));

    if (image != null) {
      setInput(new FileEditorInput(image));
    } else {
      setInput(new FileStoreEditorInput(new LocalFile(theImageFile)));
    }

    // Name, tooltip and PROP_INPUT are refreshed together so tabs and views pick up the new input.
    setPartName(getEditorInput().getName());
    setTitleToolTip(getEditorInput().getToolTipText());
    firePropertyChange(IEditorPart.PROP_INPUT);
  }

  /**
   * Returns a localized message naming the unmet requirement, or null when the platform passes.
   * Linux needs testJreVersion(1, 5, 0), Windows needs testJreVersion(1, 4, 2), the Mac needs
   * Util.isMacExperimentalDefined, and any other platform passes.
   */
  public static String isCompatibleJava() {
    if (Util.isLinuxPlatform()) {
      if (!Util.testJreVersion(1, 5, 0)) {
        return Messages.getString("ImageEditor_Image_Editor_requires_JRE_for_Linux_version");
      } else {
        return null;
      }
    } else if (Util.isWindowsPlatform()) {
      if (!Util.testJreVersion(1, 4, 2)) {
        return Messages.getString("ImageEditor_Image_Editor_requires_JRE_for_Windows_version");
      } else {
        return null;
      }
    } else if (Util.isMacPlatform()) {
      if (!Util.isMacExperimentalDefined()) {
        return Messages.getString("ImageEditor_Image_Editor_is_unsupported_on_the_MAC");
      } else {
        return null;
      }
    }
    return null;
  }

  /**
   * Shows a warning only, without stopping init, for a 3.x platform bundle older than 3.1.2.
   * Example: 3.0.5 warns because minor 0 < 1, and 3.1.1 warns because micro 1 < 2, while 3.1.2,
   * 3.2.0 and 4.x do not.
   */
  private void testEclipseBase() {
    Version version = Platform.getBundle("org.eclipse.platform").getVersion();
    if (version.getMajor() == 3) {
      if ((version.getMinor() == 1 && version.getMicro() < 2) || (version.getMinor() < 1)) {
        MessageDialog.openWarning(null, Messages.getString("ImageEditor_Invalid_Eclipse_Platform_Warning"), Messages.getString("ImageEditor_Warning_Requested_Eclipse_Version"));
      }
    }
  }

  /**
   * The order matters: every rejecting check runs before any listener is registered, site and
   * input are set before the document is built, and the document must exist before its property
   * listener is attached. fileFormats must be filled before Save As can index into it.
   */
  public void init(IEditorSite theSite, IEditorInput theInput) throws PartInitException {
    try {
        if (!vU.AP__111164asdfae2342fa(true)) {
            return;
        }
    }
    catch (PrivavikCoreRTException ex) {
      // The runtime exception becomes a PartInitException, so the workbench reports that the
      // editor failed to open.
      throw new PartInitException(ex.getMessage());
    }     
    
    String environment = isCompatibleJava();
    if (environment != null) {
      throw new PartInitException(environment);
    }

    testEclipseBase();

    if (!isInputAcceptable(theInput)) {
      throw new PartInitException(Messages.getString("ImageEditor_Unsupported_file_input_type"));
    }

    String message = ImageEditorPlugin.testCompatibility();
    if (message != null)
      throw new PartInitException(message);

    setSite(theSite);
    setInput(theInput);
    setPartName(theInput.getName());

    // Only writable formats are kept, since this list drives Save As.
    fileFormats = new ArrayList();
    CompositionApplication application = IMEInterface.getDefault().getApplication();
    Enumeration e = application.fileFormats.elements();
    while (e.hasMoreElements()) {
      FileFormat f = (FileFormat) e.nextElement();
      if (f.canWrite()) {
        fileFormats.add(f);
      }
    }

    // The page sends events for every part, so each callback acts only when the part is this
    // editor.
    partListener = new PartListenerAdapter() {
      public void partClosed(IWorkbenchPart thePart) {
        if (thePart == ImageEditor.this) {
          editorPartClosed();
        }
      }

      public void partActivated(IWorkbenchPart thePart) {
        if (thePart == ImageEditor.this) {
          editorPartActivated();
        }
      }

      public void partDeactivated(IWorkbenchPart thePart) {
        if (thePart == ImageEditor.this) {
          editorPartDeactivated();
        }
      }
    };

    theSite.getPage().addPartListener(partListener);

    // A temporary input creates a blank document of the requested size; every other accepted input
    // loads its file.
    if (theInput instanceof TempImageEditorInput) {
      initTempImageInput((TempImageEditorInput) theInput);
    } else {
      initFileInput(theInput);
    }

    // Only the "changed" property matters; PROP_DIRTY is handed to SWTUtil.postOnDisplayQueue
    // rather than fired inline, since the event comes from the Swing-based document.
    imageDocument.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent theEvt) {
        if (theEvt.getPropertyName().equals("changed")) {
          SWTUtil.postOnDisplayQueue(new Runnable() {
            public void run() {
              firePropertyChange(IEditorPart.PROP_DIRTY);
            }
          });
        }
      }
    });

    switchToImagePerspective();

    // The resource listener is registered last, once the input is set, and dispose removes it.
    resourceManager = new IEResourceChangeListener();
    ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceManager);
  }

  /**
   * Workspace files, file-system stores and temporary new-image inputs are accepted; anything else
   * makes init fail.
   */
  protected boolean isInputAcceptable(IEditorInput theInput) {
    if (theInput instanceof IFileEditorInput) {
      return true;
    }
    if (theInput instanceof FileStoreEditorInput) {
      return true;
    }
    if (theInput instanceof TempImageEditorInput) {
      return true;
    }

    return false;
  }

  protected IAction getGlobalEditorAction(String theId) {
    return getEditorSite().getActionBars().getGlobalActionHandler(theId);
  }

  /**
   * Loads the document from the input's file and clears the changed flag so a freshly opened image
   * is not dirty. A null file leaves imageDocument null, and an IOException becomes a
   * PartInitException.
   */
  protected void initFileInput(IEditorInput theInput) throws PartInitException {
    File imageFile = null;

    imageFile = getImageFile(theInput);

    if (imageFile != null) {
      try {
        imageDocument = IMEInterface.getDefault().createImageDocument(imageFile);
        if (imageDocument != null) {
          imageDocument.setChanged(false);
        }
      } catch (IOException ex) {
        throw new PartInitException(ex.getMessage());
      }
    }
  }

  /**
   * Converts a workspace or store input into a java.io.File; any other input, such as a temporary
   * one, yields null.
   */
  protected File getImageFile(IEditorInput theInput) {
    File imageFile = null;

    if (theInput instanceof IFileEditorInput) {
      IFileEditorInput theFileInput = (IFileEditorInput) theInput;
      imageFile = new File(theFileInput.getFile().getRawLocation().toOSString());
    }

    else if (theInput instanceof FileStoreEditorInput) {
      FileStoreEditorInput javaFileInput = (FileStoreEditorInput) theInput;
      IPath filePath = URIUtil.toPath(javaFileInput.getURI());
      imageFile = new File(filePath.toOSString());
    }

    return imageFile;
  }

  /**
   * The fill type is compared against the localized wizard labels; the transparent label uses an
   * all-zero color, the background label uses the application background color, and any other
   * value keeps the default.
   */
  protected void initTempImageInput(TempImageEditorInput theTempInput) throws PartInitException {
    String fillType = theTempInput.getFillType();

    int color = 0xFFFFFFFF;

    if (fillType.equals(IMEMessages.getString("imageeditor.wizard.new.filltype.transparent"))) {
      color = 0x00000000;
    } else if (fillType.equals(IMEMessages.getString("imageeditor.wizard.new.filltype.background"))) {
      color = IMEInterface.getDefault().getApplication().getBgColor();
    }

    imageDocument = new CompositionDocument(IMEInterface.getDefault().getApplication(), theTempInput.getInitialWidth(), theTempInput.getInitialHeight(), color);
  }

  /**
   * Runs each time this editor becomes active. It hides four menus, activates the document window
   * in the shared application, starts marching ants if not running, refreshes palette enablement
   * and reattaches tool properties, global handlers and the text tool to this editor.
   */
  protected void editorPartActivated() {
    IMenuManager menuManager = getEditorSite().getActionBars().getMenuManager();

    IContributionItem[] items = menuManager.getItems();
    if (items == null)
      return;

    String ids[] = { "navigate", "project", "org.eclipse.search.menu", "org.eclipse.ui.run" };

    for (int i = 0; i < items.length; i++) {
      IContributionItem item = items[i];
      if (item == null)
        continue;

      String id = item.getId();

      for (int j = 0; j < ids.length; j++) {
        // Items that are already hidden are skipped, so deactivation shows again only what this
        // editor hid.
        if (!ids[j].equals(id) || item.isVisible() == false) {
          continue;
        }

        item.setVisible(false);
        hiddenItems.add(item);
      }
    }

    // Activating the window can alter the document's changed flag, so the flag is saved before and
    // restored after; otherwise merely switching editors could mark the image dirty or clean.
    boolean changed = false;
    if (imageDocument != null) {
      changed = imageDocument.isChanged();
    }
    IMEInterface.getDefault().getApplication().activateWindow(imageDocumentWindow);
    if (imageDocument != null) {
      imageDocument.setChanged(changed);
    }

    // Switch to Ants if needed
    if (marchingAntsThread == null) {
      marchingAntsThread = IMEInterface.getDefault().getApplication().new MarchingAntsThread();
      marchingAntsThread.start();
    }

    // reset the icons enablement
    ImageEditorUtil.refreshPartChildren(paletteViewProvider.getPaletteViewer().getRootEditPart());

    if (toolProperties != null) {
      toolProperties.setActiveEditor(toolProperties, this);
    }

    // Handlers are reinstalled on each activation because editors of the same type share action
    // bars, and another instance may have set its own actions.
    if (pasteAction != null) {
      createGlobalHandlers();
    }

    if (textTool != null) {
      textTool.setActiveEditor(this);
    }
  }

  /**
   * Shows the menus again, forgets them, and stops the ants thread; clearing the field lets the
   * next activation start a new thread.
   */
  protected void editorPartDeactivated() {
    Iterator i = hiddenItems.iterator();

    while (i.hasNext()) {
      IContributionItem item = (IContributionItem) i.next();
      item.setVisible(true);
    }

    hiddenItems.clear();

    if (marchingAntsThread != null) {
      marchingAntsThread.finish();
    }
    marchingAntsThread = null;
  }

  /**
   * Closes the document window in the application when the part closes; false is passed as the
   * argument to closeWindow.
   */
  protected void editorPartClosed() {
    if (imageDocumentWindow != null) {
      imageDocumentWindow.closeWindow(false);
    }
  }

  public boolean isDirty() {
    if (imageDocument == null) {
      return false;
    }

    return imageDocument.isChanged();
  }

  public boolean isSaveAsAllowed() {
    return true;
  }

  /**
   * Builds the nesting root composite, flyout palette composite, embedded SWT composite, AWT
   * Frame, Panel, JRootPane, and finally the content pane where the document window is created.
   * Actions and the palette come last because they read the document and the palette provider
   * assigned here.
   */
  public void createPartControl(Composite theParent) {

    Composite root = createRoot(theParent);

    paletteComposite = new FlyoutPaletteComposite(root, SWT.BORDER, getSite().getPage(), (paletteViewProvider = createPaletteViewProvider()), getFlyoutPreferences());
    paletteComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    Composite embedded = new Composite(paletteComposite, SWT.EMBEDDED | SWT.NO_BACKGROUND);
    embedded.setLayout(new GridLayout());
    embedded.setLayoutData(new GridData(GridData.FILL_BOTH));
    paletteComposite.setGraphicalControl(embedded);

    try {
      // This AWT property asks AWT not to erase component backgrounds, which reduces flicker in
      // the embedded canvas; any failure to set it is ignored.
      System.setProperty("sun.awt.noerasebackground", "true");
    } catch (NoSuchMethodError error) {
    } catch (Exception e) {
    }

    swt_awt_Frame = SWT_AWT.new_Frame(embedded);

    // update paints directly instead of the default AWT update, which clears the background first.
    swt_awt_Panel = new Panel(new BorderLayout()) {
      public void update(Graphics g) {
        super.paint(g);
        paint(g);
      }
    };

    swt_awt_Frame.add(swt_awt_Panel);

    JRootPane rootPane = new JRootPane();
    swt_awt_Panel.add(rootPane);
    rootContentPane = rootPane.getContentPane();

    imageDocumentWindow = IMEInterface.getDefault().createDocumentWindow(imageDocument, rootContentPane);
    // Applies the current Swing look and feel to the newly created document window tree.
    SwingUtilities.updateComponentTreeUI(rootContentPane);

    swt_awt_Frame.validate();

    createEditorActions();
    createPaletteActions();
  }

  /**
   * Zero margins and spacing let the palette composite fill the editor area edge to edge.
   */
  private static Composite createRoot(Composite parent) {
    Composite root = new Composite(parent, SWT.NONE);
    GridLayout grid = new GridLayout();
    grid.marginWidth = 0;
    grid.marginHeight = 0;
    grid.verticalSpacing = 0;
    grid.horizontalSpacing = 0;
    root.setLayout(grid);
    return root;
  }

  private PaletteViewerProvider createPaletteViewProvider() {
    return new PaletteViewerProvider(new PaletteRoot());
  }

  private FlyoutPaletteComposite.FlyoutPreferences getFlyoutPreferences() {
    return new ImageEditorPalettePreferences();
  }

  /**
   * Binds the workbench's retargetable actions to this editor's actions; updateActionBars makes
   * the menus and toolbars pick up the new handlers.
   */
  private void createGlobalHandlers() {
    IActionBars actionBars = getEditorSite().getActionBars();

    actionBars.setGlobalActionHandler(ActionFactory.REVERT.getId(), revertAction);
    actionBars.setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);

    actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
    actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);

    actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
    actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
    actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
    actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
    actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);

    actionBars.updateActionBars();
  }

  /**
   * Creates one ImageControllerAction per controller command string. Print, Select All and Delete
   * are enabled explicitly, and the others keep their initial state. Clear is added to the Edit
   * menu's "cut.ext" group, and the filter menu is filled before the global handlers are
   * installed.
   */
  protected void createEditorActions() {
    revertAction = new ImageControllerAction(this, "revert", Messages.getString("ImageEditor_Revert"));

    printAction = new ImageControllerAction(this, "print", Messages.getString("ImageEditor_Print"));
    printAction.setEnabled(true);

    undoAction = new ImageControllerAction(this, "undo", Messages.getString("ImageEditor_Undo"));
    redoAction = new ImageControllerAction(this, "redo", Messages.getString("ImageEditor_Redo"));

    cutAction = new ImageControllerAction(this, "cut", Messages.getString("ImageEditor_Cut"));
    copyAction = new ImageControllerAction(this, "copy", Messages.getString("ImageEditor_Copy"));
    pasteAction = new ImageControllerAction(this, "paste", Messages.getString("ImageEditor_Paste"));

    selectAllAction = new ImageControllerAction(this, "selectAll", Messages.getString("ImageEditor_Select_All"));
    selectAllAction.setEnabled(true);
    // Delete and Clear both send "clear": one as the global Delete handler, the other as an Edit
    // menu item.
    deleteAction = new ImageControllerAction(this, "clear", Messages.getString("ImageEditor_Delete"));
    deleteAction.setEnabled(true);

    IMenuManager menu = getEditorSite().getActionBars().getMenuManager();
    IMenuManager editMenu = menu.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
    clearAction = new ImageControllerAction(this, "clear", Messages.getString("ImageEditor_Clear"));
	editMenu.appendToGroup("cut.ext", clearAction);

    addFiltersToMenu(menu);

    createGlobalHandlers();
  }

  /**
   * Adds one menu item per filter under submenus named after the group part of the filter name.
   * Example: "Blur/Gaussian" creates or reuses a "Blur" submenu in the "filters" group and adds an
   * item labelled "Gaussian". The submenu is created only once, and an item is added only when
   * nothing is found under the full name.
   */
  protected void addFiltersToMenu(IMenuManager theMenu) {
    IMenuManager filterMenu = (IMenuManager) theMenu.find("com.privavik.eclipse.imageeditor.menu.filter");

    filterMenu.add(new Separator());

    CompositionController.FilterAction filters[] = ((CompositionController) getImageDocument().getController()).getFilters();
    for (int i = 0; i < filters.length; i++) {
      CompositionController.FilterAction filter = filters[i];
      String name = (String) filter.getValue("Name");

      String parts[] = name.split("/");

      String group = parts[0];
      String filterName = parts[1];

      IMenuManager groupMenu = null;
      IContributionItem item = filterMenu.find(group);

      if (item == null) {
        filterMenu.appendToGroup("filters", new MenuManager(group, group));
        groupMenu = (IMenuManager) filterMenu.find(group);
      } else {
        groupMenu = (IMenuManager) item;
      }

      item = groupMenu.find(name);
      if (item == null) {
        groupMenu.add(new FilterImageAction(this, filter, name, filterName));
      }
    }
  }

  /**
   * Fills the palette with one group holding an entry for each application tool, remembering the
   * arrow and text tools, and a second untitled group holding the tool-properties toggle.
   */
  protected void createPaletteActions() {
    paletteViewProvider.getPaletteViewer().getPaletteViewerPreferences().setLayoutSetting(2);

    PaletteRoot paletteRoot = paletteViewProvider.getPaletteViewer().getPaletteRoot();

    toolboxPaletteGroup = new PaletteGroup(Messages.getString("ImageEditor_Toolbox"));
    paletteRoot.add(toolboxPaletteGroup);

    for (Iterator i = IMEInterface.getDefault().getApplication().getPluginTools().iterator(); i.hasNext();) {
      Tool tool = (Tool) i.next();
      ImageToolPaletteEntry entry = new ImageToolPaletteEntry(tool);
      toolboxPaletteGroup.add(entry);
      //
      // Set the arrow tool
      //
      if (tool instanceof ArrowTool) {
        arrowToolEntry = entry;
        arrowTool = tool;
      }
      if (tool instanceof TextTool) {
        textToolEntry = entry;
        textTool = (TextTool) tool;
        textTool.setActiveEditor(this);
      }
    }

    // The untitled group keeps the tool-properties entry apart from the tools.
    PaletteGroup toolPropertiesGroup = new PaletteGroup("");
    paletteRoot.add(toolPropertiesGroup);

    toolProperties = new ToolPropertiesAction();
    String label = IMEMessages.getString("imageeditor.palette.toolproperties.label");
    toolProperties.setText(label);
    toolProperties.setToolTipText(label);
    toolProperties.setDescription(label);
    toolProperties.setActiveEditor(toolProperties, this);

    toolPropertiesGroup.add(new ImageToolPaletteEntry(toolProperties, true));
  }

  public void setFocus() {
  }

  public CompositionApplication getImageApplication() {
    return IMEInterface.getDefault().getApplication();
  }

  static Class propertySheetPageClass;
  static Class documentWindowClass;

  /**
   * The property sheet page is created on first request and then reused; a DocumentWindow request
   * returns the embedded window. The two Class objects are resolved by name once and cached in
   * static fields, and a missing class is raised as NoClassDefFoundError. Other requests go to the
   * superclass.
   */
  public Object getAdapter(Class theClass) {
    Object adapter = null;

    Class sheetPageClass = propertySheetPageClass;
    if (sheetPageClass == null) {
      try {
        sheetPageClass = Class.forName("org.eclipse.ui.views.properties.IPropertySheetPage");
      } catch (ClassNotFoundException x) {
        throw new NoClassDefFoundError(x.getMessage());
      }
      propertySheetPageClass = sheetPageClass;
    }

    if (sheetPageClass.equals(theClass)) {
      if (propertySheetPage == null) {
        propertySheetPage = new IMEPropertySheetPage(this);
      }
      adapter = propertySheetPage;
    }

    else {
      Class windowClass = documentWindowClass;
      if (windowClass == null) {
        try {
          windowClass = Class.forName("com.jhlabs.app.DocumentWindow");
        } catch (ClassNotFoundException x) {
          throw new NoClassDefFoundError(x.getMessage());
        }
        documentWindowClass = windowClass;
      }

      if (windowClass.equals(theClass)) {
        return imageDocumentWindow;
      }
    }

    if (adapter == null) {
      adapter = super.getAdapter(theClass);
    }

    return adapter;
  }

  public Document getImageDocument() {
    return imageDocument;
  }

  public DocumentWindow getImageDocumentWindow() {
    return imageDocumentWindow;
  }

  /**
   * Decides at once, possibly asking the user, but performs the switch from a job that posts it to
   * the display queue rather than switching inside init.
   */
  private void switchToImagePerspective() {
    if (!shouldSwitchToImagePerspective())
      return;

    Job job = new Job("") {
      protected IStatus run(final IProgressMonitor theMonitor) {

        SWTUtil.postOnDisplayQueue(new Runnable() {
          public void run() {
            try {
              IWorkbenchWindow window = Util.getWorkbench().getActiveWorkbenchWindow();
              Util.getWorkbench().showPerspective("com.privavik.eclipse.imageeditor.perspective", window);
            } catch (WorkbenchException ex) {
              ImageEditorPlugin.getDefault().log(ex.getMessage(), ex, IStatus.ERROR);
            }
          }
        });

        theMonitor.done();
        return Util.getOKStatus();
      }
    };

    job.setRule(null);
    job.setPriority(Job.INTERACTIVE);
    job.schedule();
  }

  /**
   * Returns false when the image perspective is already active; errors while reading the active
   * page are ignored. Without prompting, the stored preference decides: "always" switches, and
   * "never" or any other value does not. With prompting, a yes/no dialog decides, and its remember
   * toggle stores the answer and turns prompting off. Example: Yes with the toggle checked stores
   * "always" and switches silently next time.
   */
  private boolean shouldSwitchToImagePerspective() {
    boolean shouldSwitch = false;

    IPerspectiveDescriptor currentPerspective = null;
    try {
      currentPerspective = Util.getActivePage().getPerspective();
      if (currentPerspective != null && "com.privavik.eclipse.imageeditor.perspective".equals(currentPerspective.getId())) {
        return false;
      }
    } catch (Exception e) {
    }

    IPreferenceStore store = ImageEditorPlugin.getDefault().getPreferenceStore();

    String pref = store.getString(ImageEditorPlugin.SWITCH_PERSPECTIVE_PREF);
    boolean shouldPrompt = store.getBoolean(ImageEditorPlugin.PROMPT_SWITCH_PERSPECTIVE_PREF);

    if (!shouldPrompt) {
      if ("never".equals(pref)) {
        shouldSwitch = false;
      } else if ("always".equals(pref)) {
        shouldSwitch = true;
      }
    }

    else {
      MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(Util.getActiveShell(), Messages.getString("ImageEditor_MyEclipse"), IMEMessages.getString("imageeditor.switchperspective.question"), Messages.getString("ImageEditor_Remember_this_decision"), false,
          store, ImageEditorPlugin.SWITCH_PERSPECTIVE_PREF);

      switch (dialog.getReturnCode()) {
      case IDialogConstants.YES_ID:
        shouldSwitch = true;
        break;

      case IDialogConstants.NO_ID:
        shouldSwitch = false;
        break;

      // Closing the dialog without answering counts as No.
      case -1:
      default:
        shouldSwitch = false;
      }

      if (dialog.getToggleState()) {
        store.setValue(ImageEditorPlugin.PROMPT_SWITCH_PERSPECTIVE_PREF, false);
      }
    }

    return shouldSwitch;
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList getFileFormats() {
    return fileFormats;
  }

  /**
   * Removes the part and resource listeners that init registered; each is checked for null because
   * init can stop before registering them.
   */
  public void dispose() {
    super.dispose();

    if (partListener != null) {
      getSite().getPage().removePartListener(partListener);
    }

    if (resourceManager != null) {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceManager);
    }
  }

  /**
   * Finds the document's current format in fileFormats by identity. It returns 0 when there is no
   * document, no format, or a format that is not in the list, for example one that cannot write,
   * so index 0 is also the fallback selection.
   */
  public int getFileFormatIndex() {
    CompositionDocument doc = (CompositionDocument) getImageDocument();
    if (doc == null) {
      return 0;
    }

    int index;

    FileFormat format = doc.getFileFormat();
    if (format == null) {
      return 0;
    }

    index = 0;
    Iterator iter = fileFormats.iterator();
    while (iter.hasNext()) {
      FileFormat fileFormat = (FileFormat) iter.next();
      if (fileFormat == format) {
        index = fileFormats.indexOf(fileFormat);
      }
    }

    return index;
  }

  /**
   * Watches workspace deltas for this editor's file: a plain deletion closes the editor without
   * saving, and a move rebinds the document and the input to the new path without rewriting the
   * file.
   */
  class IEResourceChangeListener implements IResourceChangeListener {
    public IEResourceChangeListener() {
    }

    /**
     * Only workspace file inputs have a workspace path; other inputs yield null, so nothing
     * matches.
     */
    private IPath getFilePath() {
      if (!(getEditorInput() instanceof IFileEditorInput)) {
        return null;
      }

      IFileEditorInput input = (IFileEditorInput) getEditorInput();
      final IFile file = input.getFile();
      return file.getFullPath();
    }

    public boolean isEditorFile(IResource resource) {
      if (resource == null) {
        return false;
      }

      IPath resourcePath = resource.getFullPath();
      IPath filePath = getFilePath();

      if (filePath == null) {
        return false;
      }

      return filePath.equals(resourcePath);
    }

    /**
     * Store and temporary inputs are not workspace resources, so their deltas are ignored.
     */
    public void resourceChanged(IResourceChangeEvent event) {
      if (!(getEditorInput() instanceof IFileEditorInput)) {
        return;
      }

      IResourceDeltaVisitor visitor = new IResourceDeltaVisitor() {
        public boolean visit(IResourceDelta delta) throws CoreException {
          IResource resource = delta.getResource();

          // Projects and folders return true so the visitor goes down to their files; a file never
          // has children, so false ends that branch.
          if (resource.getType() != IResource.FILE) {
            return true;
          }

          if (!isEditorFile(resource)) {
            return false;
          }

          if (delta.getKind() == IResourceDelta.REMOVED) {
            // Removal without MOVED_TO is a deletion, so the editor closes without saving; this
            // goes through asyncExec because resource events may arrive on a thread other than the
            // UI thread.
            if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0) {
              Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                  getEditorSite().getPage().closeEditor(ImageEditor.this, false);
                }
              });
            }

            else {
              // For a move, the destination becomes the document's file and the new input, so
              // later saves go to the moved location.
              IPath filePath = delta.getMovedToPath();
              IWorkspace workspace = ResourcesPlugin.getWorkspace();
              IFile file = workspace.getRoot().getFile(filePath);
              FileEditorInput newInput = new FileEditorInput(file);

              CompositionDocument doc = (CompositionDocument) imageDocument;

              File inputFile = null;
              FileEditorInput fileInput = newInput;
              inputFile = new File(fileInput.getFile().getRawLocation().toOSString());

              doc.setFile(inputFile);

              setInput(newInput);
              setPartName(getEditorInput().getName());
              setTitleToolTip(getEditorInput().getToolTipText());
              firePropertyChange(IEditorPart.PROP_INPUT);
            }
          }

          return false;
        }
      };

      try {
        // Some resource events carry no delta, so there is nothing to visit.
        if (event.getDelta() != null) {
          event.getDelta().accept(visitor);
        }
      } catch (CoreException x) {
      }
    }
  }
  
  /**
   * Activates the arrow tool entry on the UI thread, then re-applies the palette viewer's current
   * selection, which makes the viewer report it again.
   */
  public void setArrowTool() {
	  Runnable runnable = new Runnable() {
		public void run() {
		  arrowToolEntry.executeAction();
	      PaletteViewer viewer = ImageEditor.this.paletteViewProvider.getPaletteViewer();
	      viewer.setSelection(viewer.getSelection());			  
		}
	  };
	  Display.getDefault().asyncExec(runnable);
  }
}
