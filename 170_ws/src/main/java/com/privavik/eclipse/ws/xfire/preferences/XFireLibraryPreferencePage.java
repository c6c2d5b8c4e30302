/*
 * Preference page that gives each XFire library module from ModuleManager its own library field
 * editor. A read-only combo picks which module's editor is visible through a stack layout. init
 * fills the combo and creates the editor map, and createContents then builds one editor per module
 * and registers it in that map. Choosing a combo item maps its index back to a module and brings
 * that module's editor to the top. On OK a forked, cancelable operation stores every editor,
 * resets the classpath container for each module's library id, then flushes the cached modules.
 */
package com.privavik.eclipse.ws.xfire.preferences;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MEComboDialogField;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Handles XFire library preferences for MyEclipse users library.
 * 
 *
 */
public class XFireLibraryPreferencePage extends PreferencePage
    implements IWorkbenchPreferencePage {
  
  private static final String VERSION = "1.1";
  
  /**
   * Read-only drop-down of module names. Its item order is the getModules order, which
   * getSelectedModule relies on to turn a selection index back into a module.
   */
  private ComboDialogField modulesDF;
  
  private Composite libraryPage;
  private StackLayout libraryPageLayout;
  
  /**
   * Created in init and filled in createContents. Keys are the Module objects from the getModules
   * call in createContents, and values are their MELibraryFieldEditor.
   */
  private HashMap libraryEditorMap; // module -> field editor mapping
  
  /**
   * Classpath variable name passed to every library field editor built in createContents.
   */
  protected String cpVarName;
  
  public XFireLibraryPreferencePage() {
    super();
    setPreferenceStore(XFireCore.getDefault().getPreferenceStore());
    modulesDF = new MEComboDialogField(SWT.READ_ONLY | SWT.DROP_DOWN);
    modulesDF.setLabelText(Messages.XFireLibraryPreferencePage_label_library_modules);
    cpVarName = "MYECLIPSE_XFIRE_DATA_HOME"; //$NON-NLS-1$
  }

  /**
   * Depends on init having run first: libraryEditorMap is created there, and the combo already
   * holds the module names and the first selection.
   */
  protected Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    composite.setLayout(layout);
    
    // Create core controls
    Composite hibgroup = new Composite(composite, SWT.NONE);
    hibgroup.setLayout(new GridLayout(2, false));
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 2;
    hibgroup.setLayoutData(gd);
    
    Module[] modules = getModules();
    
    // Create library modules
    {
      Composite modulesComposite = new Composite(hibgroup, SWT.NONE);
      GridData data = new GridData(SWT.FILL, GridData.CENTER, true, false);
      data.horizontalSpan = 2;
      modulesComposite.setLayoutData(data);
      GridLayout gdLayout = new GridLayout(2, false);
      gdLayout.marginWidth = 0;
      gdLayout.marginHeight = 0;
      modulesComposite.setLayout(gdLayout);
    
      modulesDF.doFillIntoGrid(modulesComposite, 2);
    }
    
    // Create library configuration page
    {
      // Each module's editor sits on its own child composite and only topControl is shown, so
      // switching modules swaps the top child instead of rebuilding widgets.
      libraryPage = new Composite(hibgroup, SWT.NONE);
      libraryPageLayout = new StackLayout();
      libraryPage.setLayout(libraryPageLayout);
      gd = new GridData(GridData.FILL_BOTH);
      gd.horizontalSpan = 2;
      libraryPage.setLayoutData(gd);
      
      for (int i = 0; i < modules.length; i++) {
        final Module module = modules[i];
        
        // One field editor per module, each on its own stacked composite
        Composite libEditorComposite = new Composite(libraryPage, SWT.NONE);
        libEditorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout libEditorLayout = new GridLayout(3, false);
        libEditorLayout.marginHeight = 0;
        libEditorLayout.marginWidth = 0;
        libEditorComposite.setLayout(libEditorLayout);
        // The preference key is derived from the module's library id, so each editor reads and
        // writes its own key in the shared plug-in store.
        MELibraryFieldEditor libEditor = new MELibraryFieldEditor(
            module.getMeLibraryId(),
            cpVarName,
            MEClasspathContainerManager.containerId2ClasspathPreferenceKey(module.getMeLibraryId()),
            "", //$NON-NLS-1$
            libEditorComposite);
        libEditor.setPreferencePage(this);
        libEditor.setPreferenceStore(getPreferenceStore());
        // load reads from the store that is set on the line above, so these calls must stay in
        // this order.
        libEditor.load();
        libraryEditorMap.put(module, libEditor);
       
        // The first module's editor starts on top, matching selectItem(0) in init. With no
        // modules, no editor is on top.
        if (i == 0)
          libraryPageLayout.topControl = libEditorComposite;
      }
    }
    
    // Add controls listeners
    modulesDF.setDialogFieldListener(new DialogFieldListener());
    
    createReadmeButton(hibgroup);
    createLink(composite);

    return composite;
  }

  protected void createReadmeButton(Composite hibgroup) {
    // Create main buttons
    Button button = new Button(hibgroup, SWT.PUSH);
    button.setText(Messages.XFireLibraryPreferencePage_label_view_readme);
    button.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        showReadme();
      }
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
  }

  protected void createLink(Composite composite) {
    DialogFieldUtil.createSeparator(composite, 1, 1);
    // The link opens another preference page by id in the same container. The cast requires this
    // page to be shown in a workbench preference container.
    new PreferenceLinkArea(
        composite, 
        SWT.NONE, 
        "com.privavik.eclipse.ws.xfire.wsi.preferencepage", //$NON-NLS-1$
        Messages.XFireLibraryPreferencePage_common_link_configure_wsi_compliance,
        (IWorkbenchPreferenceContainer)getContainer(),
        null);
  }

  /**
   * Fills the combo with module names in getModules order, selects the first, and creates the
   * editor map that createContents fills afterwards.
   */
  public void init(IWorkbench workbench) {
    Module[] modules = getModules();
    String[] moduleNames = new String[modules.length];
    for (int i = 0; i < modules.length; i++) {
      Module module = modules[i];
      moduleNames[i] = module.getName();
    }
    modulesDF.setItems(moduleNames);
    modulesDF.selectItem(0);
    
    libraryEditorMap = new HashMap();
    modules = getModules();
    moduleNames = new String[modules.length];
    for (int i = 0; i < modules.length; i++) {
      Module module = modules[i];
      moduleNames[i] = module.getName();
    }
  }
  
  protected Module[] getModules() {
    // Every lookup asks ModuleManager again for the plug-in's modules under "1.2". The array is
    // not cached, so callers receive a fresh array each time.
    Module[] modules = ModuleManager.getModules(XFireCore.getDefault(), "1.2"); //$NON-NLS-1$
    return modules;
  }
  
  protected void flushModules() {
    // Runs last in performOk, after the editors are stored and the containers are reset.
    ModuleManager.flushModules(XFireCore.getDefault());
  }
  
  /**
   * Marks the page valid, clears any error text and lets the base class refresh the Apply button.
   */
  public void dialogChanged() {
    setValid(true);
    setErrorMessage(null);
    super.updateApplyButton();
  }
  
  protected void performDefaults() {
    // Restores defaults in the editors only. Nothing reaches the store until performOk calls store
    // on each editor.
    Iterator iterator = libraryEditorMap.values().iterator();
    while (iterator.hasNext()) {
      MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor) iterator.next();
      libFieldEditor.loadDefault();
    }
  }
  
  /**
   * @see org.eclipse.jface.preference.IPreferencePage#performOk()
   */
  public boolean performOk() {
    // Save preferences and update user libraries as needed in a forked, cancelable operation.
    
	  try {
          // fork runs the work in a separate thread, and cancelable lets the user interrupt it
          // from the progress dialog.
          PlatformUI.getWorkbench().getProgressService().run(
            true, // fork
            true, // cancelable
            new IRunnableWithProgress() {
              public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                  // Guarantees a monitor for the beginTask, worked and done calls made later,
                  // including the one in finally.
                  if (monitor == null)
                    monitor = new NullProgressMonitor();
                  
                  Iterator iterator = libraryEditorMap.values().iterator();
                  while (iterator.hasNext()) {
                    MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor) iterator.next();
                    // Editors are stored before updateLibararies, so the new preference values are
                    // written before any container is reset.
                    libFieldEditor.store();
                  }
                  
                  updateLibararies(monitor);
                  
                  flushModules();
                }
                catch (CoreException e) {
                  // run may throw only InvocationTargetException or InterruptedException, so the
                  // CoreException is wrapped. This includes the combined MultiStatus from
                  // updateLibararies, which then reaches the handler below.
                  throw new InvocationTargetException(e);
                }
                finally {
                  monitor.done();
                }
              }
            });
      }
      catch (InterruptedException e) {}
      catch (InvocationTargetException e) {
          // Failures from storing or updating are shown in an error dialog along with the wrapped
          // exception. A cancellation is caught above and shows nothing.
          String title = Messages.XFireLibraryPreferencePage_error_title_user_libraries;
          String message = Messages.XFireLibraryPreferencePage_error_message_user_libraries;
          ExceptionHandler.handle(e, getShell(), title, message);
      }
	  // Returns true even after a reported failure, so the page lets the dialog close.
	  return true;
  }
  
  /**
   * Updates the classpath containers of the library modules.
   */
  private void updateLibararies(IProgressMonitor monitor) throws CoreException {
    // getMELibraryNames lists each id twice, and the set keeps one copy. With 2 modules, the 4 ids
    // become 2 paths, and len, the task length, is 2.
    HashSet libNames = new HashSet(Arrays.asList(getMELibraryNames()));
    int len = libNames.size();
    monitor.beginTask(Messages.XFireLibraryPreferencePage_taskname_updating_classpath_containers, len);
    
    MultiStatus multiStatus = new MultiStatus(
        "org.eclipse.jdt.ui", //$NON-NLS-1$
        0, 
        Messages.XFireLibraryPreferencePage_error_message_updating_classpath_containers, 
        null);

    // Each library path is set on this one placeholder project with the null container held in
    // containerInit, one path per call.
    IJavaProject jproject = ClasspathUtil.getPlaceholderProject();
    IJavaProject[] projectInit = new IJavaProject[] { jproject };
    IClasspathContainer[] containerInit = new IClasspathContainer[1];
    
    Iterator iter = libNames.iterator();
    while (iter.hasNext()) {
      String name = (String) iter.next();
      IPath path = new Path(name);
      try {
        // If one path fails, its status is added to multiStatus and the loop continues. Every path
        // still gets its attempt and one worked tick.
        JavaCore.setClasspathContainer(path, projectInit, containerInit, monitor);
      } catch (CoreException e) {
        multiStatus.add(e.getStatus());
      }
      monitor.worked(1);
    }
    
    // If any path failed, all collected failures are thrown together as one CoreException after
    // the loop.
    if (!multiStatus.isOK()) {
      throw new CoreException(multiStatus);
    }
  }
  
  public String[] getMELibraryNames() {
    ArrayList moduleLibIds = new ArrayList();
    // Two passes over the same modules, so every library id appears twice in the returned array.
    for (int i = 0; i < 2; i++) {
      Module[] modules = getModules();
      for (int j = 0; j < modules.length; j++) {
        Module module = modules[j];
        moduleLibIds.add(module.getMeLibraryId());
      }
    }
    return (String[]) moduleLibIds.toArray(new String[moduleLibIds.size()]);
  }

  /**
   * Stubbed out. No readme file at this time.
   */
  protected void showReadme() {
  }
  
  protected void doModuleSelected() {
    Module module = getSelectedModule();
    updateControls(module);
  }
  
  /**
   * Indexes a fresh getModules array with the combo's selection, so it depends on each call
   * returning modules in the same order. Returns null when nothing is selected.
   */
  protected Module getSelectedModule() {
    Module result = null;
    int selectIdx = modulesDF.getSelectionIndex();
    if(selectIdx > -1) {
      result = getModules()[selectIdx];
    }
    return result;
  }
  
  protected void updateControls(Module theModule) {
    // A module with no editor in the map, including null, leaves the visible editor unchanged.
    MELibraryFieldEditor listEditor = (MELibraryFieldEditor) libraryEditorMap.get(theModule);
    if (listEditor == null)
      return;
    // The editor's parent composite becomes the top child. libraryPage.layout() is what makes the
    // StackLayout show the change.
    libraryPageLayout.topControl = listEditor.getParentComposite();
    libraryPage.layout();
  }
  
	/**
	 * Reacts only to changes in the module combo and ignores all other fields.
	 */
	private class DialogFieldListener implements IDialogFieldListener {
		public void dialogFieldChanged(DialogField field) {
			if (field == modulesDF) {
				doModuleSelected();
			}
		}
	}
}
