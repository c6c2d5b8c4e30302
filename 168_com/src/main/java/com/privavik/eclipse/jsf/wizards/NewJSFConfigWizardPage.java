/*
 * Collects a target directory, a file name and a choice to register the file in web.xml, then
 * creates the file. Every field event revalidates the page. The page status is the more severe of
 * the file-name and path checks. When the path check is not OK, the checkbox is cleared and
 * disabled; the page remembers the user's last choice and restores it once the path passes again.
 * createNewFile builds the full path and runs WorkspaceOperation through the workspace. That
 * operation creates the file and, if asked, registers it in the project's deployment descriptor.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.jdom.JDomJSF;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.jdom.Document;

public final class NewJSFConfigWizardPage extends NewCoreWizardPage {

	private static final String FILE_EXTENSION = "xml";

	private SelectionButtonDialogField addToWebXML;

	private StringDialogField fileName;

	private final String initialPath;

	private StringButtonDialogField location;

	/**
	 * Runs through IWorkspace.run, so creating the file and editing web.xml happen in one
	 * workspace operation. file is filled in by run.
	 */
	private static final class WorkspaceOperation implements
			IWorkspaceRunnable {

		private final boolean addToWebXML;

		private IFile file;

		private final IPath fullName;

		public WorkspaceOperation(IPath fullName, boolean addToWebXML) {
			this.fullName = fullName;
			this.addToWebXML = addToWebXML;
		}

		/**
		 * Needs a web project named by the first path segment and a parseable deployment
		 * descriptor; otherwise it throws. The registered path is relative to the web root. For
		 * example, /proj/WebContent/WEB-INF/faces.xml with a one-segment web root drops two
		 * segments and becomes /WEB-INF/faces.xml.
		 */
		private void addToWebConfig() throws CoreException, Exception,
				IOException, UnsupportedEncodingException {
			IWebProject webProject = J2EECore.getDefault().getWebProject(
					fullName.segment(0));
			if (webProject == null)
				throw new CoreException(new StatusInfo(IStatus.ERROR,
						fullName.segment(0) + " is not a web project"));
			IFile resource = webProject.getDeploymentDescriptorFile();
			Document document = JSFConfigUtil.parseWebXML(resource);
			if (document != null) {
				IPath pathToAddToConfig = fullName.removeFirstSegments(
						webProject.getWebRootPath().segmentCount() + 1)
						.makeAbsolute();
				// When registerFacesConfig returns false, web.xml is left unwritten.
				if (!JDomJSF.registerFacesConfig(document, pathToAddToConfig
						.toString()))
					return;
				// The descriptor's own encoding is used both to print the document and to turn it
				// into bytes, so the two cannot disagree.
				String encoding = JDomJSF.getXMLEncoding(resource);
				String content = JDomJSF.printDocument(document, 3, false,
						encoding);
				// The setContents flags are force false and keepHistory true.
				resource.setContents(new ByteArrayInputStream(content
						.getBytes(encoding)), false, true,
						new NullProgressMonitor());
			} else
				throw new CoreException(new StatusInfo(IStatus.ERROR,
						webProject.getName() + " does not have the web.xml"));
		}

		public IFile getFile() {
			return file;
		}

		/**
		 * The first segment names the project, and the remaining segments become the file path
		 * relative to the project. Any failure, including one from addToWebConfig, is wrapped in a
		 * CoreException that keeps the cause.
		 */
		public void run(IProgressMonitor monitor) throws CoreException {
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(fullName.segment(0));
			try {
				file = JSFWizardUtil.createFacesConfigFile(project, fullName
						.removeFirstSegments(1).toOSString());
				if (addToWebXML) {
					addToWebConfig();
				}
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.privavik.eclipse.jsf", 0, "Failed to create JSF config file", e));
			}
		}

	}

	/**
	 * Scans the JSF-enabled web projects and returns the one whose underlying project equals the
	 * argument, or null if none matches.
	 */
	private static IWebProject isJSFProject(IProject resource) {
		IWebProject[] enabledWebProjects = JSFCore.getJSFEnabledWebProjects();
		// enumerate through all managed JSF projects
		for (int i = 0; i < enabledWebProjects.length; i++) {
			// see if what we want to create belongs to this webproject
			IWebProject project = enabledWebProjects[i];
			if (project.getProject().equals(resource)) {
				return project;
			}
		}
		// not a JSF-enabled web project
		return null;
	}

	protected NewJSFConfigWizardPage(String initialPath) {
		super("JSF XML Config File");
		this.initialPath = initialPath;
		setTitle(IWizardStrings.PAGE_TITLE_CONFIG_FILE);
	}

	private IStatus validatePath() {
		String path = location.getText().trim();
		IStatus status = checkPath(path);
		if (status.isOK()) {
			// While the checkbox is enabled it reflects the user's choice, so that choice is
			// recorded; once it is re-enabled, the recorded choice is restored.
			if (addToWebXML.isEnabled()) {
				previousSelectionState = addToWebXML.isSelected();
			} else {
				addToWebXML.setEnabled(true);
				addToWebXML.setSelection(previousSelectionState);
			}
		} else {
			// WARNING statuses are not OK either, so a non-web project or a folder outside the web
			// root also disables the checkbox.
			addToWebXML.setSelection(false);
			addToWebXML.setEnabled(false);
		}
		return status;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		location = JSFPageUtil.createEditorWithBrowseButton(composite,
				IWizardStrings.PROPERTY_DIRECTORY, getAdapter(), getAdapter(),
				convertWidthInCharsToPixels(60));
		fileName = JSFPageUtil.createTextField(composite,
				IWizardStrings.PROPERTY_FILE_NAME, getAdapter());
		DialogField.createEmptySpace(composite);
		addToWebXML = JSFPageUtil.createCheckbox(composite, getAdapter(),
				IWizardStrings.PROPERTY_ADD_TO_WEB_XML);

		setControl(composite);

		if (initialPath != null)
			location.setText(initialPath);
		// Registration in web.xml is on by default. validatePath may clear it straight away if the
		// initial path does not pass.
		addToWebXML.setSelection(true);
		validate();
		// The error from the first validation is cleared, so a fresh page shows the description
		// instead of complaining about empty fields.
		setErrorMessage(null);
		setMessage(IWizardStrings.PAGE_DESC_CONFIG_FILE);
	}

	/**
	 * Returns null when the workspace operation fails. The failure is logged and shown to the user.
	 */
	public IFile createNewFile() {
		try {
			WorkspaceOperation workspaceOperation = new WorkspaceOperation(
					getFullName(), addToWebXML.isSelected());
			ResourcesPlugin.getWorkspace().run(workspaceOperation, null);
			return workspaceOperation.getFile();
		} catch (CoreException e) {
			JSFCore.getDefault().log(e.getStatus());
			ErrorDialog.openError(getShell(), IWizardStrings.PAGE_TITLE_CONFIG_FILE,
					null, e.getStatus());
		}
		return null;
	}

	protected void dialogFieldChanged(DialogField field) {
		validate();
	}

	protected void dialogFieldControlPressed(DialogField field) {
		// The location field's button opens the container chooser; the page is revalidated after
		// any button press.
		if (field == location)
			selectParentLocation();
		validate();
	}

	protected void dialogFieldCustomButtonPressed(DialogField field,
			int buttonIndex) {
		validate();
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
		validate();
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
		validate();
	}

	/**
	 * Returns null if either field is empty. Otherwise it joins directory and name, and adds .xml
	 * unless the extension is exactly xml. For example, /proj/WebContent and faces-config give
	 * /proj/WebContent/faces-config.xml, and a.txt gives a.txt.xml. The comparison is
	 * case-sensitive, so A.XML becomes A.XML.xml.
	 */
	private IPath getFullName() {
		if (Util.isNullOrEmpty(fileName.getText())
				|| Util.isNullOrEmpty(location.getText()))
			return null;
		IPath dir = new Path(location.getText().trim());
		IPath fullName = dir.append(fileName.getText().trim()).makeAbsolute();
		String fileExtension = fullName.getFileExtension();
		if (fileExtension == null || !fileExtension.equals(FILE_EXTENSION))
			return fullName.addFileExtension(FILE_EXTENSION);
		else
			return fullName;
	}

	/**
	 * Starts true to match the default selection set in createControl.
	 */
	private boolean previousSelectionState = true;

	/**
	 * Checks run in this order: an empty path, a missing project, a missing member and a file are
	 * errors; a project that is not a web project, or a folder outside the web root, is a warning.
	 * The web-root test compares against the path without its project segment.
	 */
	private IStatus checkPath(String path) {
		IPath p = new Path(path);
		if (p.segmentCount() == 0) {
			return new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_FILE_PATH_MISSING);
		}
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		String projectName = p.segment(0);
		IProject project = workspaceRoot.getProject(projectName);
		if (project.exists()) {
			IResource resource = project.findMember(p.removeFirstSegments(1));
			if(resource == null)
				return new StatusInfo(IStatus.ERROR, JSFPageUtil.format(IWizardStrings.ERROR_FOLDER_NOT_EXIST,path));
			if(resource instanceof IFile)
				return new StatusInfo(IStatus.ERROR, JSFPageUtil.format(IWizardStrings.ERROR_IS_A_FILE,path));
			IWebProject webProject = J2EECore.getDefault().getWebProject(projectName);
			if(webProject==null)
				return new StatusInfo(IStatus.WARNING, JSFPageUtil.format(IWizardStrings.WARNING_NOT_JSF_PROJECT,projectName));
			if(!webProject.getWebRootPath().isPrefixOf(p.removeFirstSegments(1)))
				return new StatusInfo(IStatus.WARNING, JSFPageUtil.format(IWizardStrings.ERROR_NOT_DEPLAYABLE,path));					
			else
				return OK_STATUS;									
		}
		else
			return new StatusInfo(IStatus.ERROR, JSFPageUtil.format(IWizardStrings.ERROR_PROJECT_NOT_EXIST, projectName));	
	}

	/**
	 * The chooser shows only containers and preselects the current location when it resolves to an
	 * existing member. Cancelling leaves the text unchanged.
	 */
	private void selectParentLocation() {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				getShell(), new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace()
				.getRoot();
		dialog.setInput(workspaceRoot);
		ViewerFilter filter = new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				return element instanceof IContainer;
			}
		};
		dialog.addFilter(filter);
		dialog.setTitle(IWizardStrings.TITLE_SELECT_PATH);
		dialog.setAllowMultiple(false);
		dialog.setDoubleClickSelects(true);
		if (!Util.isNullOrEmpty(location.getText())) {
			IPath path = new Path(location.getText());
			if (path.segmentCount() > 0) {
				IProject project = workspaceRoot.getProject(path.segment(0).toString());
				if (project != null && project.exists()) {
					IResource containers = project.findMember(path
							.removeFirstSegments(1));
					if (containers != null && containers.exists())
						dialog.setInitialSelection(containers);
				}
			}
		}
		if (dialog.open() != Window.OK)
			return;
		IContainer firstResult = (IContainer) dialog.getFirstResult();
		// With multiple selection off and only containers shown, the first result is the chosen
		// folder.
		location.setText(firstResult.getFullPath().toString());
	}

	private void validate() {
		updateStatus(validatePage());
	}

	/**
	 * The name must be non-empty and one valid path segment, so names with separators are
	 * rejected. The existence check uses the full name with the extension added, so faces-config
	 * is rejected when faces-config.xml already exists.
	 */
	private IStatus validateFileName() {
		IStatus status = JSFPageUtil.testRequiredField(fileName,
				IWizardStrings.FIELD_FILE_NAME);
		if (status.getSeverity() == IStatus.ERROR)
			return status;
		if (!new Path("").isValidSegment(fileName.getText())) {
			return new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_INVALID_FILE);
		}
		IPath fullName = getFullName();
		if (fullName != null) {
			IResource resource = ResourcesPlugin.getWorkspace().getRoot()
					.findMember(fullName);
			if (resource != null && resource.exists()) {
				return new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_FILE_EXISTS);
			}
		}
		return OK_STATUS;
	}

	private IStatus validatePage() {
		// Both checks always run, because Java evaluates both arguments, so validatePath updates
		// the checkbox even when the file name already fails.
		return StatusUtil.getMoreSevere(validateFileName(), validatePath());
	}

	
}
