/*
 * Shows one library field editor per reporting module in a preference page and writes the edited
 * libraries back. init creates the module-to-editor map before createContents fills it, and the
 * page holds one stacked composite per module, with the first one on top. The Defaults, OK and
 * updateControls actions all walk or look up that shared map. On OK, every editor is stored, each
 * module's classpath container is reset on a placeholder Java project, and the module cache is
 * flushed. A button opens a readme file from the plug-in's library folder.
 */
package com.privavik.eclipse.reporting.wizard;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.dialog.SimpleTextViewerDialog;
import com.privavik.eclipse.core.ui.preference.MELibraryFieldEditor;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.core.ReportingCore;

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
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ReportsLibraryPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
    /**
     * Folder segment used only by showReadme, which builds the path lib/2.3/license/README.txt
     * under the library path.
     */
    private static final String VERSION = "2.3";
    private Composite libraryPage;
    private StackLayout libraryPageLayout;
	/**
	 * Maps each Module to its MELibraryFieldEditor. It is created in init and is still null until
	 * then, so createContents, performDefaults and performOk depend on init having run.
	 */
	private HashMap libraryEditorMap;

	/**
	 * Classpath variable name handed to every library field editor. It is set once in the
	 * constructor.
	 */
	protected String cpVarName;
	
	public ReportsLibraryPreferencePage() {
		setPreferenceStore(ReportingCore.getDefault().getPreferenceStore());
		cpVarName = "MYECLIPSE_REPORTS_DATA_HOME";
	}
	
    protected Control createContents(Composite parent) {
        Composite composite= new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginHeight= 0;
        layout.marginWidth= 0;
        composite.setLayout(layout);

        // create the library group
        Composite hibgroup= new Composite(composite, SWT.NONE);
        hibgroup.setLayout(new GridLayout(2, false));
        GridData gd= new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan= 2;
        hibgroup.setLayoutData(gd);

        Label libraryLabel = new Label(hibgroup, SWT.NONE);
        libraryLabel.setText(Messages.ReportsLibraryPreferencePage_label_text_report_libraries);

        // Each module gets its own editor page stacked inside libraryPage. If the array is empty,
        // no page is created and topControl stays unset.
        Module[] modules = getModules();
        
        libraryPage = new Composite(hibgroup, SWT.NONE);
        libraryPageLayout = new StackLayout();
        libraryPage.setLayout(libraryPageLayout);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalSpan = 2;
        libraryPage.setLayoutData(gd);

        for (int i = 0; i < modules.length; i++) {
        			Module module = modules[i];
	                Composite libEditorComposite = new Composite(libraryPage, SWT.NONE);
	                libEditorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	                GridLayout libEditorLayout = new GridLayout(3, false);
	                libEditorLayout.marginHeight = 0;
	                libEditorLayout.marginWidth = 0;
	                libEditorComposite.setLayout(libEditorLayout);
	
	                // The preference key comes from the module's library id, so each editor loads
	                // from and stores to its own key in the reporting store.
	                MELibraryFieldEditor libEditor = new MELibraryFieldEditor(module.getMeLibraryId(), cpVarName, 
	                                MEClasspathContainerManager.containerId2ClasspathPreferenceKey(module.getMeLibraryId()), 
	                                "", libEditorComposite);
	                libEditor.setPreferencePage(ReportsLibraryPreferencePage.this);
	                libEditor.setPreferenceStore(getPreferenceStore());
	                libEditor.load();
	                libraryEditorMap.put(module, libEditor);
	                // Only the first module's page is shown at first. updateControls can later
	                // bring another page to the top.
	                if (i == 0)
	                    libraryPageLayout.topControl = libEditorComposite;
        }

        Button button = new Button(hibgroup, SWT.PUSH );
        button.setText( Messages.ReportsLibraryPreferencePage_title_view_readme);
        button.addSelectionListener(new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
			showReadme();
		}
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
        });
        
        DialogFieldUtil.createSeparator(composite, 1, 1);

        return composite;
    }
    
    /**
     * Builds the map that createContents fills. The module-name arrays built here are local and
     * are not kept.
     */
    public void init(IWorkbench workbench) {

		Module[] modules = getModules();
		String[] moduleNames = new String[modules.length]; 
		for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			moduleNames[i] = module.getName();
		}        
        libraryEditorMap = new HashMap();

        modules = this.getModules();
        moduleNames = new String[modules.length]; 
        for (int i = 0; i < modules.length; i++) {
			Module module = modules[i];
			moduleNames[i] = module.getName();
		}        

    }
        
    protected Module[] getModules() {
        return ModuleManager.getModules(ReportingCore.getDefault(), "");
    }
    
    protected void flushModules() {
        ModuleManager.flushModules(ReportingCore.getDefault());
    }
    
    /**
     * Nothing on the page is ever marked invalid. Each change clears any error and refreshes the
     * Apply button.
     */
    public void dialogChanged() {
		// everything is OK
		setValid(true);
		setErrorMessage(null);
        super.updateApplyButton();
    }
    
    /**
     * Resets every editor in the map to its default value. Nothing is stored until performOk runs.
     */
    protected void performDefaults() {
        Iterator iterator = libraryEditorMap.values().iterator();
        while (iterator.hasNext()) {
            MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor) iterator.next();
            libFieldEditor.loadDefault();
        }
    }
    
	/**
	 * Runs the store-and-refresh work in the workbench progress service, which is forked and
	 * cancelable. A CoreException is wrapped in an InvocationTargetException and shown by
	 * ExceptionHandler, while cancellation is ignored. The method returns true either way, so the
	 * page closes even if the update fails.
	 */
	public boolean performOk() {
        try {
            PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    if (monitor == null)
                        monitor = new NullProgressMonitor();
                    try {
                        // put the libraries in the correct states
                        Iterator iterator = libraryEditorMap.values().iterator();
                        while (iterator.hasNext()) {
                            MELibraryFieldEditor libFieldEditor = (MELibraryFieldEditor) iterator.next();
                            // Editors must store their values before the containers are reset and
                            // the modules flushed, so that both steps see the new preferences.
                            libFieldEditor.store();
                        }
                        updateLibararies(monitor);
                        flushModules();
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    } finally {
                        monitor.done();
                    }
                }
            });
        } catch (InterruptedException e1) {
        } catch (InvocationTargetException e1) {
            String title= Messages.ReportsLibraryPreferencePage_error_title_userlibraries;
            String message= Messages.ReportsLibraryPreferencePage_error_message_userlibraries;
            ExceptionHandler.handle(e1, getShell(), title, message);
        }
		return true;
	}
    
    /**
     * Resets the classpath container for each distinct library id. getMELibraryNames lists every
     * id twice, and the HashSet keeps one of each, so with 3 modules the task total is 3, not 6.
     */
    private void updateLibararies(IProgressMonitor monitor) throws CoreException {
        HashSet libNames= new HashSet(Arrays.asList(getMELibraryNames()));
        int len= libNames.size();
        monitor.beginTask(Messages.ReportsLibraryPreferencePage_task_name_update_classpath_containers, len);
        
        // Collects a failure for each container instead of stopping, so one bad id does not keep
        // the other containers from being reset.
        MultiStatus multiStatus= new MultiStatus(JavaUI.ID_PLUGIN, IStatus.OK, Messages.ReportsLibraryPreferencePage_task_error_message_update_classpath_containers, null);
        // Create a placeholder project for synchronization, 
        // as we will not do any work anyway, we do not care
        // much about the project
        IJavaProject jproject = ClasspathUtil.getPlaceholderProject();
        IJavaProject[] projectInit = new IJavaProject[] { jproject };
        // A one-element array whose single entry is left null. Each container path is therefore
        // set to no container for the placeholder project.
        IClasspathContainer[] containerInit = new IClasspathContainer[1];
        Iterator iter= libNames.iterator();
        while (iter.hasNext()) {
            String name= (String) iter.next();
            IPath path= new Path(name);
            try {
                JavaCore.setClasspathContainer(path, projectInit, containerInit, monitor);              
            } catch (CoreException e) {
                multiStatus.add(e.getStatus());
            }
            monitor.worked(1);
        }

        // Any failure is thrown only after the loop ends. The error reaches performOk as a
        // CoreException that holds every failed status.
        if (!multiStatus.isOK())
            throw new CoreException(multiStatus);
    }
    
    /**
     * Returns the library id of every module, with each id added once per pass. The outer loop
     * makes two passes, so 2 modules yield 4 entries.
     */
    public String[] getMELibraryNames() {
            ArrayList moduleLibIds = new ArrayList();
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
     * Reads the readme with one read call into a 5000-character buffer, so only the first 5000
     * characters can be shown.
     */
    protected void showReadme() {
        IPath readmePath = ReportingCore.getDefault().computeMyEclipseMERLibPath().append("/" + VERSION + "/license/README.txt");
        String readmeOSPath = readmePath.toOSString();
        FileReader reader = null;
        char[] buf = new char[5000];
        int bufLen = 0;
        try {
        	reader = new FileReader(readmeOSPath);
        	// read returns -1 for an empty file. If an exception is swallowed, bufLen stays 0. In
        	// either case the warning branch below runs.
        	bufLen = reader.read(buf);
        } catch (Exception e) {
            
        } finally {
        	if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
        	}
        }

        if (bufLen > 0) {
            String readmeContent = new String(buf, 0, bufLen);
            SimpleTextViewerDialog dialog = new SimpleTextViewerDialog(getShell(), readmeContent, Messages.ReportsLibraryPreferencePage_title_birt_readme);
			// The dialog does not block, so the preference page stays usable while the readme is
			// open.
			dialog.setBlockOnOpen(false);
			dialog.create();
			dialog.open();
        } else {
			MessageDialog.openWarning(null, Messages.ReportsLibraryPreferencePage_title_birt_readme, Messages.ReportsLibraryPreferencePage_error_message_birt_readme);
        }
    }
    
    /**
     * Brings the given module's editor page to the top of the stack. A module with no editor in
     * the map is ignored.
     */
    protected void updateControls(Module theModule) {
    	MELibraryFieldEditor listEditor = (MELibraryFieldEditor) libraryEditorMap.get(theModule);
    	if (listEditor == null) {
    		return;
    	}
    	libraryPageLayout.topControl = listEditor.getParentComposite();
    	// The StackLayout only shows the new topControl after the composite is laid out again.
    	libraryPage.layout();
    }
 

}
