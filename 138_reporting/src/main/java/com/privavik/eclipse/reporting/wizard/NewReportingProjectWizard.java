/*
 * Turns a web project into a BIRT reporting project, either by creating a new web project first or
 * by converting the existing project passed to the constructor. The constructor picks the mode and
 * the parameter map, and addPages adds the web-project page only in new mode, before the reporting
 * page. finishPage then creates the base project or clears old BIRT files, writes the page's
 * settings into the context parameters, and runs one workspace operation. That operation imports
 * the viewer files and ODA runtime, adjusts validation and the classpath, creates the reports
 * folder, writes configuration, builds and adds the reporting nature. ImportOverwriteQuery asks
 * about each file conflict until the user picks "Yes to All".
 */
package com.privavik.eclipse.reporting.wizard;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.builder.WebProjectModel;
import com.privavik.eclipse.j2eedt.ui.wizard.NewWebProjectWizard;
import com.privavik.eclipse.j2eedt.ui.wizard.NewWebProjectWizardPage;
import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.core.ReportingCore;
import com.privavik.eclipse.reporting.util.WebXmlUtils;
import com.privavik.eclipse.reporting.util.ZipUtils;
import com.privavik.eclipse.reporting.validator.ExcludeFromValidationActionDelegate;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.birt.integration.wtp.ui.internal.util.DataUtil;
import org.eclipse.birt.integration.wtp.ui.internal.util.WebArtifactUtil;
import org.eclipse.birt.integration.wtp.ui.internal.wizards.BirtWizardUtil;
import org.eclipse.birt.integration.wtp.ui.internal.wizards.IBirtWizardConstants;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class NewReportingProjectWizard extends NewWebProjectWizard implements
		IBirtWizardConstants {

	private static final String MER_WEB_2_5_2 = "melibrary.com.privavik.eclipse.reporting.MYECLIPSE_REPORTS_WEB_2_5_2";
	// Folder names relative to the web root; finishPage passes them to the validation-exclusion
	// delegate and the page shows them in its labels.
	protected static final String REPORT_VIEWER_FODLER = "report-viewer";
	protected static final String REPORT_ENGINE_FODLER = "WEB-INF/report-engine";
	private static final String[] EXCLUDED_FOLDERS = new String[] {
			REPORT_VIEWER_FODLER, REPORT_ENGINE_FODLER };

	// The "context-param" entry of mainProperties, so values set through it end up in the map that
	// WebXmlUtils.processConfiguration later reads.
	private Map properties;
	private NewReportingProjectWizardPage page;
	private IProject project;
	private Map mainProperties;
	// True when no project was given, so finishPage must create one before adding the reporting
	// support.
	private boolean newMode;
	
	public NewReportingProjectWizard() {
		// With no project, the wizard runs in new-project mode.
		this(null, null);
	}
	
	
	// For an existing project the caller's map is kept as is; otherwise a fresh map is seeded by
	// BirtWizardUtil.initWebapp.
	public NewReportingProjectWizard(IProject project, Map mainProperties) {
		this.project = project;
		if (project != null) {
			this.mainProperties = mainProperties;
			setWindowTitle(Messages.NewReportingProjectWizard_window_title);
			setDefaultPageImageDescriptor(ReportingCore
				.getDefault().getImageDescriptor("icons/wizban/create_project_wizard.gif"));
			newMode = false;
		}
		else {
			this.mainProperties = new HashMap();
			BirtWizardUtil.initWebapp(this.mainProperties);
			setWindowTitle(Messages.NewReportingProjectWizard_wizard_window_title);
			newMode = true;
		}
		
		// Read after both branches so either mode edits the same context-parameter map.
		this.properties = (Map) this.mainProperties.get("context-param");
		
		setNeedsProgressMonitor(true);
	}

	protected void initializeDefaultPageImageDescriptor() {
        setDefaultPageImageDescriptor(ReportingCore.getDefault().getImageDescriptor("icons/wizban/create_project_wizard.gif"));
    }
    
    // The web content path is resolved first, because every later step writes under it. In new
    // mode it comes from the project the base wizard just created; in conversion mode, from the
    // registered web project.
    protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
    	
    	IPath tempWebContentPath;
    	if (newMode) {
    		super.finishPage(monitor);
    		
    		// The project handle is only known after super.finishPage has created the project from
    		// the first page's model.
    		WebProjectModel model = getWizardPage().getModel();
    		project = model.getProjectHandle().getProject();
    		tempWebContentPath = project.getFolder(model.getWebRoot()).getFullPath();
    	} else {
    		tempWebContentPath = getWebContentPath(project);
    		
    		// do a hard-clean up on the old birt related resources
    		try {
    			// A failure while clearing is only logged, so the conversion still goes on over
    			// whatever old files remain.
    			doClearAction(tempWebContentPath, monitor);
    		} catch (Exception e) {
    			ReportingCore.getDefault().log(Messages.NewReportingProjectWizard_clear_old_file_error, e);
    		}
    	}
    	
    	// Final copy so the anonymous operation below can capture it.
    	final IPath webContentPath = tempWebContentPath;
    	initializeProperties();
    	// Set after initializeProperties so the page's chosen level is the value that gets
    	// written.
    	WebArtifactUtil.setContextParamValue(properties, "BIRT_VIEWER_LOG_LEVEL", page.getLoggingLevel());
    	
    	WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InvocationTargetException,
					InterruptedException {
				monitor.beginTask("", 1); //$NON-NLS-1$
				// extract the viewer lib files and copy them to the project.
				BirtWizardUtil.doImports(project, null, webContentPath, monitor, new ImportOverwriteQuery(PlatformUIUtil.getActiveShell()) );
				
				// exclude the report folders 
				List excludedResources = new ArrayList();
				for (int i=0; i< EXCLUDED_FOLDERS.length; i++){
					// findMember takes a project-relative path; folders the import did not create
					// are skipped.
					IResource resource = project.findMember(getRelativeWebContentPath(project).append(EXCLUDED_FOLDERS[i]));
					if (resource!=null)
						excludedResources.add(resource);
				}
				
				if (excludedResources.size()>0){
					ExcludeFromValidationActionDelegate delegate = new ExcludeFromValidationActionDelegate();
					// A bare Action only carries the checked state. selectionChanged sets that
					// state from the selection, and run is called only if it is still unchecked
					// afterwards.
					Action excludeAction = new Action(){};
					delegate.selectionChanged(excludeAction, new StructuredSelection(excludedResources.toArray()));

					if (!excludeAction.isChecked()){
						delegate.run(excludeAction);
					}
				}
				
				// add libs into java classpath
				IJavaProject jProject = newMode ? JavaCore.create(project)
					: JavaMetaUtils.getJavaProject(project);
				// Dropping the first segment turns a full path into a project-relative one, e.g.
				// /demo/WebRoot becomes WebRoot/WEB-INF/lib.
				J2EEProjectUtil.addFolderContents2Classpath(webContentPath.removeFirstSegments(1).append("WEB-INF/lib"), jProject, monitor);
				
				// import ODA runtimes
				importODARuntime(webContentPath, monitor, new ImportOverwriteQuery(PlatformUIUtil.getActiveShell()) );
				
				// process folders
				BirtWizardUtil.processCheckFolder(mainProperties, project, webContentPath.removeFirstSegments(1).toString(), monitor );
				
				// create 'reports' folder
				IContainer folder = Util.getContainer(webContentPath);
				// The folder is created only when absent, so running the wizard again on a project
				// keeps existing reports.
				IFolder rFolder = folder.getFolder(new Path("reports"));
				if (!rFolder.exists())
					rFolder.create(true, true, monitor);

				// Process config
				WebXmlUtils.processConfiguration(mainProperties, project);
				
				// build
				project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, "com.privavik.eclipse.j2eedt.core.WebClasspathBuilder", null, monitor);	
				
				// add reporting nature
				J2EEProjectUtil.addNatures(new String[]{"com.privavik.eclipse.reporting.reportnature"}, project, null);
			}
    	};
    	
    	try {
    		// An InvocationTargetException is logged and rethrown as a CoreException.
    		// An InterruptedException propagates and skips monitor.done().
    		operation.run(monitor);
    	}catch (InvocationTargetException e) {
    		ReportingCore.getDefault().log(Messages.NewReportingProjectWizard_add_capabilities_error, e);
    		// A CoreException cause is rethrown unchanged; any other cause is wrapped in an ERROR
    		// status with the same message.
    		Throwable cause = e.getTargetException();
    		if (cause instanceof CoreException)
    			throw (CoreException) cause;
    		throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.reporting", 0, //$NON-NLS-1$
    				Messages.NewReportingProjectWizard_add_capabilities_error, cause));
        }
        monitor.done();
    }
    
    // Each listed parameter is read back through getString and stored again, and
    // WORKING_FOLDER_ACCESS_ONLY is always forced to "false".
    protected void initializeProperties(){
    	WebArtifactUtil.setContextParamValue(properties, "BIRT_RESOURCE_PATH", getString("BIRT_RESOURCE_PATH"));
    	
    	WebArtifactUtil.setContextParamValue(properties, "BIRT_VIEWER_WORKING_FOLDER", getString("BIRT_VIEWER_WORKING_FOLDER"));
    	WebArtifactUtil.setContextParamValue(properties, "BIRT_VIEWER_DOCUMENT_FOLDER", getString("BIRT_VIEWER_DOCUMENT_FOLDER"));
    	WebArtifactUtil.setContextParamValue(properties, "WORKING_FOLDER_ACCESS_ONLY", "false"); //$NON-NLS-1$
    	WebArtifactUtil.setContextParamValue(properties, "BIRT_VIEWER_IMAGE_DIR", getString("BIRT_VIEWER_IMAGE_DIR"));
    	WebArtifactUtil.setContextParamValue(properties, "BIRT_VIEWER_SCRIPTLIB_DIR", getString("BIRT_VIEWER_SCRIPTLIB_DIR"));
    	WebArtifactUtil.setContextParamValue(properties, "BIRT_VIEWER_LOG_DIR", getString("BIRT_VIEWER_LOG_DIR"));
    }
    
    // Also called by NewReportingProjectWizardPage to fill its folder labels, so both read the
    // same stored values.
    protected String getString(String property){
		return DataUtil.getString( WebArtifactUtil.getContextParamValue(properties, property), false);
	}
    
    /*
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		vU.AP__111164asdfae2342fa(true);
    	super.init(workbench, currentSelection);
    }
    
    // In new mode the web-project page must be page 0, because
    // NewReportingProjectWizardPage.setVisible casts getPages()[0] to it. The Maven page is added
    // only in new mode and comes last.
    public void addPages() {
    	if (newMode) {
    		newProjectPage = new NewWebProjectWizardPage("MainPage",
    				isJSTLOptionAvail());
    		addPage(newProjectPage);
    		getWizardPage().setTitle(
    				Messages.NewReportingProjectWizard_page_title);
    		getWizardPage().setDescription(
    				Messages.NewReportingProjectWizard_page_description);
    	}
		page = new NewReportingProjectWizardPage();
    	addPage(page);
    	
    	if (newMode)
    		createMavenPage();
    }
    
    // Returns the workspace-absolute web root, or null when there is no project or it is not
    // registered as a web project.
    private IPath getWebContentPath(IProject project){
    	if (project != null){
    		IWebProject webProject= J2EECore.getDefault().getWebProject(project.getName());
    		if (webProject!=null)
    			return webProject.getFullWebRootPath();
    	}
    	return null;
    }
    
    // Same lookup as getWebContentPath but returns the project-relative web root, which findMember
    // needs.
    private IPath getRelativeWebContentPath(IProject project){
    	if (project != null){
    		IWebProject webProject= J2EECore.getDefault().getWebProject(project.getName());
    		if (webProject!=null)
    			return webProject.getWebRootPath();
    	}
    	return null;
    }
    
    public IProject getProject(){
    	return project;
    }
    
    // Returns true only when the bundled zip was found and imported; with no zip nothing happens
    // and the result is false. The zip is closed in finally even if the import throws, and a close
    // failure is ignored.
    boolean importODARuntime(IPath destinationPath, IProgressMonitor monitor, ImportOverwriteQuery query) throws CoreException{
    	boolean result = false;
    	ZipFile zipFile = ZipUtils.getZipFileFromPluginDir("runtime/oda-runtime.zip", "com.privavik.eclipse.reporting"); //$NON-NLS-1$
    	if (zipFile!=null){
    		try {
    			ZipUtils.importFilesFromZip(zipFile, destinationPath, new SubProgressMonitor(monitor, 1), query);
    		} finally {
    			try {
    				zipFile.close();
    			} catch (IOException e) {
    				// the imported files are already in place; nothing more to do here
    			}
    		}
    		result = true;
    	}
    	return result;
    }
    
    // The project segment is stripped first so the path can be resolved with project.getFolder,
    // e.g. /demo/WebRoot becomes WebRoot. For each conflict folder that exists, a non-empty file
    // list deletes only the matching files in it and its subfolders. A null or empty list deletes
    // the whole folder, and null keys are skipped.
    protected void doClearAction(IPath webContentPath, IProgressMonitor monitor) throws Exception {
		IPath webPath = webContentPath;
		if (webPath.segmentCount() > 0)
			webPath = webContentPath.removeFirstSegments(1);

		Map map = BirtWizardUtil.initConflictResources(null);
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String folder = (String) it.next();

			if (folder == null) {
				continue;
			}

			IPath path = webPath.append(folder);
			IFolder tempFolder = project.getFolder(path);
			if (tempFolder != null && tempFolder.exists()) {
				List files = (List) map.get(folder);
				if (files != null && files.size() > 0) {
					tempFolder.accept(new LibResourceVisitor(monitor, files),
							IResource.DEPTH_INFINITE, false);
				} else {
					tempFolder.delete(true, monitor);
				}
			}
		}
	}
	
	// Always returns true so the walk continues into every subfolder. A file is deleted when its
	// name starts with any listed entry, e.g. entry "abc" matches both abc.jar and abcd.jar, and
	// the search stops at the first match.
	private class LibResourceVisitor implements IResourceVisitor {

		private IProgressMonitor monitor;
		private List files;

		public LibResourceVisitor(IProgressMonitor monitor, List files) {
			this.monitor = monitor;
			this.files = files;
		}

		public boolean visit(IResource resource) throws CoreException {
			if (resource instanceof IFile) {
				IFile file = (IFile) resource;
				if (file == null || files == null) {
					return true;
				}

				Iterator it = files.iterator();
				while (it.hasNext()) {
					String name = (String) it.next();
					if (name != null && file.getName().startsWith(name)) {
						file.delete(true, monitor);
						break;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Overwrite query that asks the user through a dialog offering
	 * a "Yes to All" choice and remembers that choice.
	 */
	private class ImportOverwriteQuery implements IOverwriteQuery {

		/**
		 * Once the user picks "Yes to All", this stays true for the rest of this query's life.
		 */
		private boolean isALL = false;
		private Shell shell;

		public ImportOverwriteQuery(Shell shell) {
			this.shell = shell;
		}

		/**
		 * Opens the dialog with a "Yes to All" button.
		 */
		private int openDialog(final String file) {
			// Holder array so the UI-thread runnable can hand its answer back; syncExec blocks
			// until the dialog closes.
			final int[] result = { 1 };
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					String title = Messages.BIRTOverwriteQuery_title;
					String msg = NLS.bind(
							Messages.BIRTOverwriteQuery_message, file);
					String[] options = { IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL,
							IDialogConstants.YES_TO_ALL_LABEL,
							IDialogConstants.CANCEL_LABEL };

					MessageDialog dialog = new MessageDialog(shell, title,
							null, msg, MessageDialog.QUESTION, options, 0);
					result[0] = dialog.open();
				}
			});

			return result[0];
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.ui.dialogs.IOverwriteQuery#queryOverwrite(java.lang.String
		 * )
		 */
		public String queryOverwrite(String file) {
			if (isALL) {
				return "ALL"; //$NON-NLS-1$
			}

			String[] returnCodes = { "YES", "NO", "ALL", "CANCEL" }; //$NON-NLS-1$-4$
			int returnVal = openDialog(file);
			// The button indices 0 to 3 line up with the options order in openDialog; a negative
			// return, such as the dialog being closed, counts as CANCEL.
			String result = (returnVal < 0) ? "CANCEL" : returnCodes[returnVal]; //$NON-NLS-1$

			isALL = result.equalsIgnoreCase("ALL");

			return result;
		}
	}
}
