/*
 * Builds a preference page with one tab per Spring library category: "1.2", "2.0", "2.5", "3.0",
 * "3.1", three webflow versions and "JavaConfig". Each tab has a module combo that switches
 * between stacked library and tag-library editors. The editors are kept in two maps keyed by
 * Module, which createLibraryPage fills and updateControls, performOk and performDefaults read.
 * The version string decides which of three plugins supplies the modules, preference store and
 * README: "3.1" and webflow-2.3 use Spring31, "3.0" uses Spring3, and every other category uses
 * Spring2. On OK, every editor stores its value, each distinct module library id has its classpath
 * container set again on a placeholder project, and the module caches are flushed.
 */
package com.privavik.eclipse.springframework.preference;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.TabFolderLayout;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.ui.dialog.SimpleTextViewerDialog;
import com.privavik.eclipse.core.ui.preference.LibraryFieldEditor;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MEComboDialogField;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.lib.spring2.Spring2LibPlugin;
import com.privavik.eclipse.lib.spring3.Spring3frameworkPlugin;
import com.privavik.eclipse.lib.spring31.Spring31frameworkPlugin;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class SpringModulesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Holds the Module to MELibraryFieldEditor entries for every tab; performOk and
     * performDefaults walk all of its values, not only those of the visible tab.
     */
    private HashMap libraryEditorMap;
    /**
     * Holds the Module to LibraryFieldEditor entries for the tag-library editors, filled in the
     * same loop as libraryEditorMap.
     */
    private HashMap tagLibraryEditorMap;
	private TabFolder tabFolder;
	/**
	 * The webflow version strings serve as category ids for ModuleManager.getModules, as tab data,
	 * and as the folder name under data/ that holds the README.
	 */
	private final static String WEBFLOW_VERSION_1 = "webflow-1.0";
	private final static String WEBFLOW_VERSION_2 = "webflow-2.0";
	private final static String WEBFLOW_VERSION_2_3 = "webflow-2.3";
    
    public SpringModulesPreferencePage() {
        setPreferenceStore(SpringframeworkPlugin.getDefault().getPreferenceStore());
    }
    
    /**
     * Both maps must exist before createContents runs, because createLibraryPage puts into them.
     * The workbench calls init on an IWorkbenchPreferencePage before building its controls.
     */
    public void init(IWorkbench theWorkbench) {
        libraryEditorMap = new HashMap();
        tagLibraryEditorMap = new HashMap();
    }
    
    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
    }
    
    /**
     * Names are filled in array order, so combo index i always refers to modules[i].
     * getSelectedModule relies on this when it maps the selection back to a Module.
     */
    private void initModules(MEComboDialogField modulesDF, Module[] modules) {
        String[] moduleNames = new String[modules.length];
        for (int i = 0; i < modules.length; i++) {
            Module module = modules[i];
            moduleNames[i] = module.getName();
        }

        modulesDF.setItems(moduleNames);   
        // Index 0 is selected to match createLibraryPage, which makes the composites of module 0
        // the top controls of both stacks.
        modulesDF.selectItem(0);
    }

    protected Control createContents(Composite parent) {
    	Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        tabFolder = new TabFolder(composite, SWT.NONE);
        // Each category becomes one tab of this outer folder, in the order of the
        // createLibraryPage calls below.
        tabFolder.setLayout(new TabFolderLayout());
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Each tab's editors load from and store to one of these three plugin stores, not the
		// page's own store.
		IPreferenceStore s2Store = Spring2LibPlugin.getDefault().getPreferenceStore();
		IPreferenceStore s3Store = Spring3frameworkPlugin.getDefault().getPreferenceStore();
		IPreferenceStore s31Store = Spring31frameworkPlugin.getDefault().getPreferenceStore();	
    	
        // The arguments are the tab title, the category id, the prefix given to each
        // MELibraryFieldEditor, and the store for that tab. The store matches the plugin that
        // getModules picks for the same category.
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_1, "1.2", "MYECLIPSE_SPRING_DATA_HOME", s2Store);
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_2, "2.0", "MYECLIPSE_SPRING_DATA_HOME", s2Store);
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_2_5, "2.5", "MYECLIPSE_SPRING_DATA_HOME", s2Store);
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_3, "3.0", "MYECLIPSE_SPRING3_DATA_HOME", s3Store);
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_3_1, "3.1", "MYECLIPSE_SPRING31_DATA_HOME",s31Store);
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_weblfow, WEBFLOW_VERSION_1, "MYECLIPSE_SPRING_DATA_HOME", s2Store);
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_weblfow_2, WEBFLOW_VERSION_2, "MYECLIPSE_SPRING_DATA_HOME", s2Store);
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_weblfow_2_3, WEBFLOW_VERSION_2_3, "MYECLIPSE_SPRING31_DATA_HOME", s31Store);
        createLibraryPage(tabFolder, Messages.SpringModulesPreferencePage_tabItem_spring_JavaConfig, "JavaConfig", "MYECLIPSE_SPRING_DATA_HOME", s2Store);

        return composite;
    }

    /**
     * Builds one category tab: a read-only module combo, a folder with Libraries and Tag Libraries
     * tabs whose pages are StackLayouts, and a README button. Each module gets one library editor
     * and one tag-library editor, and only the selected module's editors are shown.
     */
    protected Control createLibraryPage(TabFolder tabFolder, String title, final String version, String prefix, IPreferenceStore store) {
		TabItem mainItem = new TabItem(tabFolder, SWT.NONE);
		mainItem.setText(title);
		mainItem.setData(version);
		Composite hibgroup = new Composite(tabFolder, SWT.NONE);
		hibgroup.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		hibgroup.setLayoutData(gd);
		mainItem.setControl(hibgroup);

        Composite composite = new Composite(hibgroup, SWT.NONE);
        GridLayout gdLayout = new GridLayout(2, false);
        gdLayout.marginWidth = 0;
        gdLayout.marginHeight = 0;
        composite.setLayout(gdLayout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);

        final Composite modulesComposite = new Composite(composite, SWT.NONE);
        data = new GridData(GridData.FILL, GridData.CENTER, true, false);
        data.horizontalSpan = 2;
        modulesComposite.setLayoutData(data);
        gdLayout = new GridLayout(2, false);
        gdLayout.marginWidth = 0;
        gdLayout.marginHeight = 0;
        modulesComposite.setLayout(gdLayout);
        // Because the combo is read-only, the selection can only be one of the module names, so
        // its index stays within the modules array.
        final MEComboDialogField modulesDF = new MEComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
        modulesDF.setLabelText(Messages.SpringModulesPreferencePage_label_Library_Modules);
        modulesDF.doFillIntoGrid(modulesComposite, 2);
        // The modules array is fetched once and captured by the combo listener, so the editors
        // built below and the combo items share the same indexes.
        final Module[] modules = getModules(version);
        initModules(modulesDF, modules);

        final TabFolder folder = new TabFolder(composite, SWT.NONE);
        folder.setLayout(new TabFolderLayout());
        data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        folder.setLayoutData(data);

        final Button button = new Button(composite, SWT.PUSH);
        button.setText(Messages.SpringModulesPreferencePage_button_View_README);
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // The tab's version string chooses which plugin folder the README is read from.
                doShowReadme(version);
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                // A default selection is handled the same way as a click.
                widgetSelected(e);
            }
        });
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(Messages.SpringModulesPreferencePage_tabItem_Libraries);
        final Composite libraryPage = new Composite(folder, SWT.NONE);
        // A StackLayout shows only its topControl. Each module adds one composite to this stack,
        // and updateControls changes which one is on top.
        final StackLayout libraryPageLayout = new StackLayout();
        libraryPageLayout.marginHeight = 15;
        libraryPage.setLayout(libraryPageLayout);
        item.setControl(libraryPage);
        
        item = new TabItem(folder, SWT.NONE);
        item.setText(Messages.SpringModulesPreferencePage_tabItem_Tag_Libraries);
        final Composite tagLibraryPage = new Composite(folder, SWT.NONE);
        final StackLayout tagLibraryPageLayout = new StackLayout();
        tagLibraryPageLayout.marginWidth = 15;
        tagLibraryPage.setLayout(tagLibraryPageLayout);
        item.setControl(tagLibraryPage);

        for (int i = 0; i < modules.length; i++) {
            Module module = modules[i];
            
            Composite libEditorComposite = new Composite(libraryPage, SWT.NONE);
            libEditorComposite.setLayoutData(new GridData(GridData.FILL_BOTH)); 
            GridLayout libEditorLayout = new GridLayout(3, false);
            libEditorLayout.marginHeight = 20;
            libEditorComposite.setLayout(libEditorLayout);
            // The preference key is derived from the module's library id through
            // MEClasspathContainerManager. getMELibraryNames later collects the same ids so their
            // containers can be refreshed.
            MELibraryFieldEditor libEditor = new MELibraryFieldEditor(module.getMeLibraryId(),
                    prefix,
                    MEClasspathContainerManager.containerId2ClasspathPreferenceKey(module.getMeLibraryId()),
                    "",
                    libEditorComposite);
            libEditor.setPreferencePage(this);
            // The store must be set before load(), because load() reads the current value from
            // that store.
            libEditor.setPreferenceStore(store);
            libEditor.load();
            libraryEditorMap.put(module, libEditor);
            // The first module's editor is shown at first, which agrees with selectItem(0) in
            // initModules.
            if(i == 0) {
                libraryPageLayout.topControl = libEditorComposite;
            }
            
            Composite tagLibEditorComposite = new Composite(tagLibraryPage, SWT.NONE);
            tagLibEditorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            GridLayout tagLibEditorLayout = new GridLayout(2, false);
            tagLibEditorLayout.marginHeight = 0;
            tagLibEditorLayout.marginWidth = 0;
            tagLibEditorComposite.setLayout(tagLibEditorLayout);
            // The tag-library editor's key comes from ModuleManager for the module, and it is laid
            // out over 2 columns in its own composite.
            LibraryFieldEditor tldLibEditor = new LibraryFieldEditor(ModuleManager.getModuleTagLibraryPrefKey(module),
                    "",
                    tagLibEditorComposite,
                    2);
            tldLibEditor.setPreferenceStore(store);
            tldLibEditor.setPreferencePage(this);
            tldLibEditor.load();
            tagLibraryEditorMap.put(module, tldLibEditor);
            if(i == 0) {
                tagLibraryPageLayout.topControl = tagLibEditorComposite;
            }
        }

        // Any change to the combo re-reads the selected index and brings that module's two editor
        // composites to the front.
        modulesDF.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField theField) {
                doModuleSelected(modules, modulesDF, libraryPage, libraryPageLayout, tagLibraryPage, tagLibraryPageLayout);
            }
        });
		return composite;
	}

    /**
     * Returns the same store the constructor sets; the field editors inside the tabs use the
     * per-plugin stores passed to createLibraryPage.
     */
    protected IPreferenceStore doGetPreferenceStore() {
        return SpringframeworkPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Looks up the module's editors in both maps and makes each editor's parent composite the top
     * control. It then calls layout() so the stack redraws. If a map has no editor for the module,
     * including a null module, that stack is left unchanged.
     */
    protected void updateControls(Module theModule, 
                                  Composite libraryPage, 
                                  StackLayout libraryPageLayout,
                                  Composite tagLibraryPage, 
                                  StackLayout tagLibraryPageLayout) {
        MELibraryFieldEditor listEditor = (MELibraryFieldEditor) libraryEditorMap.get(theModule);
        if (listEditor != null) {
            libraryPageLayout.topControl = listEditor.getParentComposite();
            libraryPage.layout();
        }
        
        LibraryFieldEditor tagListEditor = (LibraryFieldEditor) tagLibraryEditorMap.get(theModule);
        if (tagListEditor != null) {
            tagLibraryPageLayout.topControl = tagListEditor.getParentComposite();
            tagLibraryPage.layout();
        }
    }
    
    protected void doModuleSelected(Module[] modules, 
            ComboDialogField modulesDF, 
            Composite libraryPage,
            StackLayout libraryPageLayout, 
            Composite tagLibraryPage, 
            StackLayout tagLibraryPageLayout) {        
        // Returns null when nothing is selected; updateControls then finds no editors and changes
        // nothing.
        Module module = getSelectedModule(modules, modulesDF);
        updateControls(module, libraryPage, libraryPageLayout, tagLibraryPage, tagLibraryPageLayout);
    }

    protected void doShowReadme(String version) {
    	IPath readmePath = null;
    	// For example, version "webflow-2.3" gives "data/webflow-2.3/README.txt", resolved under
    	// the Spring31 plugin's OS path by the branch below.
    	String path = "data/" + version + "/" + "README.txt";
    	if (version.equals("3.1") || version.equals(WEBFLOW_VERSION_2_3))
    		readmePath = Util.getPluginOSPath(Spring31frameworkPlugin.getDefault()).append(path);
    	else
    	if (version.equals("3.0"))
    		readmePath = Util.getPluginOSPath(Spring3frameworkPlugin.getDefault()).append(path);	
    	else
    		readmePath = Util.getPluginOSPath(Spring2LibPlugin.getDefault()).append(path);
    	
    	String readmeOSPath = readmePath.toOSString();
    	FileReader reader = null;
        try {
            reader = new FileReader(readmeOSPath);
            // Reads the file in chunks of 8192 chars and keeps appending until read returns -1 at
            // end of file.
            char[] buf = new char[8192];
            int bufLen = reader.read(buf);
            StringBuffer content = new StringBuffer();
            while (bufLen > 0) {
                content.append(buf, 0, bufLen);
                bufLen = reader.read(buf);
            }
            // An empty file shows a warning dialog. A missing file instead lands in the
            // FileNotFoundException catch, which only prints a stack trace and shows no dialog.
            if (content.length() > 0) {
                SimpleTextViewerDialog dialog = 
                    new SimpleTextViewerDialog(getShell(), content.toString(), Messages.SpringModulesPreferencePage_dialog_Spring_Readme);
                // Opening without blocking returns control at once, so the README stays open
                // beside the preference dialog.
                dialog.setBlockOnOpen(false);
    			dialog.create();
    			dialog.open();
            } else {
                MessageDialog.openWarning(null, Messages.SpringModulesPreferencePage_message_Spring_README,
                        Messages.SpringModulesPreferencePage_message_Unable_to_locate_Spring_README_txt);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is null only when the FileReader constructor threw, so close is attempted
            // only on a reader that was opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public boolean performOk() {
    	try {
            // With fork set to true, the runnable runs off the UI thread and can be cancelled. The
            // order inside is: store the library editors, hand the tag editors to the display
            // queue, refresh the containers, then flush the modules.
            PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    // Guards against a null monitor so the beginTask, worked and done calls below
                    // always have a target.
                    final IProgressMonitor progress = monitor == null ? new NullProgressMonitor() : monitor;
                    try {
                        Iterator iterator = libraryEditorMap.values().iterator();
                        while (iterator.hasNext()) {
                            MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor) iterator.next();
                            libFieldEditor.store();
                        }
                        iterator = tagLibraryEditorMap.values().iterator();
                        while (iterator.hasNext()) {
                            final LibraryFieldEditor tagLibFieldEditor = (LibraryFieldEditor) iterator.next();
                            // The tag-library editor stores are not called on this worker thread.
                            // Each one is passed as a Runnable to SWTUtil.postOnDisplayQueue. The
                            // editor is captured through a final local, so each Runnable stores
                            // its own editor.
                            SWTUtil.postOnDisplayQueue(new Runnable() {
                                public void run() {
                                    tagLibFieldEditor.store();
                                }
                            });
                        }
                        updateLibararies(progress);
                        ModuleManager.flushModules(Spring2LibPlugin.getDefault());
                        ModuleManager.flushModules(Spring3frameworkPlugin.getDefault());
                        ModuleManager.flushModules(Spring31frameworkPlugin.getDefault());
                    } catch (CoreException e) {
                        // A container update failure is wrapped in an InvocationTargetException so
                        // it leaves the runnable and reaches the handler below with its
                        // MultiStatus inside.
                        throw new InvocationTargetException(e);
                    } finally {
                        // done() runs on success and on failure, which closes the task started in
                        // updateLibararies.
                        progress.done();
                    }
                }
            });
        } catch (InterruptedException e) {
        } catch (InvocationTargetException e) {
            String title = "User Libraries"; 
            String message = "Configuration of user libraries failed.";
            ExceptionHandler.handle(e, getShell(), title, message);
        }
        // Returns true even after a failure or cancel, so the page always accepts OK.
        return true;
    }

    /**
     * Loads the defaults into every editor of every category tab, not only the visible one. The
     * values are written to the stores only when performOk later calls store().
     */
    protected void performDefaults() {
        Iterator iterator = libraryEditorMap.values().iterator();
        while (iterator.hasNext()) {
            MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor) iterator.next();
            libFieldEditor.loadDefault();
        }
        iterator = tagLibraryEditorMap.values().iterator();
        while (iterator.hasNext()) {
            LibraryFieldEditor tagLibFieldEditor = (LibraryFieldEditor) iterator.next();
            tagLibFieldEditor.loadDefault();
        }
    }

    /**
     * Uses the same category rule as doShowReadme. For example, "3.0" asks Spring3frameworkPlugin,
     * "webflow-2.3" asks Spring31frameworkPlugin, and "JavaConfig" falls through to
     * Spring2LibPlugin.
     */
    public Module[] getModules(String categoryID) {
    	Module[] modules = null; 
    	if (categoryID.equals("3.1") || categoryID.equals(WEBFLOW_VERSION_2_3))
    		modules = ModuleManager.getModules(Spring31frameworkPlugin.getDefault(), categoryID);
    	else
    	if (categoryID.equals("3.0"))
    		modules = ModuleManager.getModules(Spring3frameworkPlugin.getDefault(), categoryID);
    	else
    		modules = ModuleManager.getModules(Spring2LibPlugin.getDefault(), categoryID);
        return modules;
    }
    
    /**
     * Every category shown on the page is collected, so updateLibararies refreshes all of their
     * containers. An id found in more than one list appears repeatedly here; the caller's HashSet
     * removes the duplicates.
     */
    public String[] getMELibraryNames() {
        ArrayList moduleLibIds = new ArrayList();
        // The nine slots match the nine tabs built in createContents, in the same order.
        Object[] moduleArrays = new Object[9];
        moduleArrays[0] = getModules("1.2");
        moduleArrays[1] = getModules("2.0");
        moduleArrays[2] = getModules("2.5");
        moduleArrays[3] = getModules("3.0");
        moduleArrays[4] = getModules("3.1");
        moduleArrays[5] = getModules(WEBFLOW_VERSION_1);
        moduleArrays[6] = getModules(WEBFLOW_VERSION_2);
        moduleArrays[7] = getModules(WEBFLOW_VERSION_2_3);
        moduleArrays[8] = getModules("JavaConfig");
        for (int i = 0; i < moduleArrays.length; i++) {
            Module[] modules = (Module[]) moduleArrays[i];
            // Every module of each category adds its library id, so the result length is the total
            // module count across all categories.
            for (int j = 0; j < modules.length; j++) {
                Module module = modules[j];
                moduleLibIds.add(module.getMeLibraryId());           
            }
        }
        return (String[]) moduleLibIds.toArray(new String[moduleLibIds.size()]);
    }

    /**
     * The combo index maps straight into modules, which holds because initModules built the items
     * from this same array. An index of -1 means no selection and yields null.
     */
    protected Module getSelectedModule(final Module[] modules, ComboDialogField modulesDF) {
        Module result = null;
        int selectIdx = modulesDF.getSelectionIndex();
        if (selectIdx > -1) {
            result = modules[selectIdx];
        }
        return result;
    }

    private void updateLibararies(IProgressMonitor monitor) throws CoreException {
        // The HashSet removes repeated ids, so len is the number of distinct ids. For example, 5
        // distinct ids give a task of 5 units, and the loop reports worked(1) five times.
        HashSet libNames = new HashSet(Arrays.asList(getMELibraryNames()));
		int len = libNames.size();
		monitor.beginTask("Updating classpath containers...", len); //$NON-NLS-1$
		MultiStatus multiStatus = new MultiStatus("org.eclipse.jdt.ui", IStatus.OK, "Error while updating classpath containers", null); //$NON-NLS-1$ //$NON-NLS-2$
		// The placeholder project is the only project passed, so each container is set again once,
		// against that project.
		IJavaProject jproject = ClasspathUtil.getPlaceholderProject();
		IJavaProject[] projectInit = new IJavaProject[] {jproject};
		IClasspathContainer[] containerInit = new IClasspathContainer[1]; //unused place holders
		Iterator iter = libNames.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
		    IPath path = new Path(name);
            // A failure for one id is added to the MultiStatus and the loop goes on, so the other
            // containers are still updated.
            try {
                JavaCore.setClasspathContainer(path, projectInit, containerInit, monitor);
            } catch (CoreException e) {
                multiStatus.add(e.getStatus());
            }
            monitor.worked(1);
		}
		// The MultiStatus starts as OK and stops being OK once a failed status is added. All the
		// collected failures are then raised together in one CoreException.
		if (!multiStatus.isOK()) {
			throw new CoreException(multiStatus);
		}
    }

}
