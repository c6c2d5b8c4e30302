/*
 * Collects where a Hibernate configuration file should go: a folder and file name for a new file
 * or, when not standalone, an existing file in the project, chosen with a radio group. The
 * constructor builds a different set of dialog fields depending on the standalone flag.
 * createControl lays them out under a StackLayout, and its top control decides which branch
 * validation and getFullConfigFile take. Edits to the path, name, radio and location fields run
 * through typePageDialogFieldChanged into validate, which pushes the resulting path and create
 * flag into the shared HibernateProject unless there is an error. iProject, set by
 * setHibernateProject, by typed paths or by browsing, is what getProject returns and what
 * validation checks against.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.ui.ProjectHolderAdapter;
import com.privavik.eclipse.hibernate.ui.ProjectHolderContentProvider;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

public class NewHibernateSupportNewConfigWizardPage extends NewHibernateWizardPage {

	private static String PAGE_NAME = "NEW_HIBERNATESUPPORT_NEWCONFIG";

	/**
	 * Indices into the two-button radio group built in the constructor; index 0 is the "new" label
	 * and 1 the "existing" label, so these must match the order of that label array.
	 */
	protected static int NEW_CONFIG_BTN = 0;
	protected static int EXISTING_CONFIG_BTN = 1;
	
	/**
	 * In standalone mode this holds a workspace-absolute folder such as "/proj/src"; otherwise it
	 * holds a project-relative folder such as "src".
	 */
	private StringButtonDialogField _configFilepathDF;
	private StringDialogField _configFilenameDF;
	private SelectionButtonDialogField _configOpenEditorDF;
	private SelectionButtonDialogField _configSetActiveDF;
	// -- for new or existing config file selection
	private SelectionButtonDialogFieldGroup newOrExistingConfigDF;
	/**
	 * Project-relative path of an existing configuration file; it is only created when the page is
	 * not standalone.
	 */
	private StringButtonDialogField configLocationDF;
	
	// GUI
	private StackLayout stackLayout;
	/**
	 * The stack shows either existingConfigComposite or newConfigComposite, and comparing
	 * stackLayout.topControl with them is how the rest of the page tells the two modes apart.
	 */
	private Composite stackComposite;
	private Composite existingConfigComposite;
	private Composite newConfigComposite;

	/**
	 * In standalone mode there is no radio group, no existing-file field and no open-editor
	 * checkbox, only a set-active checkbox; otherwise the set-active checkbox is not created.
	 */
	private boolean standalone;
	
	/**
	 * The project that paths are resolved against; getProject returns it instead of the inherited
	 * value.
	 */
	private IProject iProject;
	
	public NewHibernateSupportNewConfigWizardPage(HibernateProject project,
			boolean standalone) {
		super(PAGE_NAME, project);
		this.standalone = standalone;
		setTitle(Messages.NewHibernateSupportMainWizardPage_dialog_title_hibernate_support_for_myeclipse);
		setDescription(Messages.NewHibernateSupportNewConfigWizardPage_dialog_description_create_hibernate_config_file);
		setImageDescriptor(HibernateCore.getDefault().getImageDescriptor(
				"icons/wizban/hibernate_enable_wizban.gif"));

		_configFilepathDF = new StringButtonDialogField(getAdapter());
		_configFilepathDF
				.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_label_configuration_folder);
		_configFilepathDF.setButtonLabel(Messages.common_button_browse);
		_configFilepathDF.setDialogFieldListener(getAdapter());

		_configFilenameDF = new StringDialogField();
		_configFilenameDF
				.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_label_configuration_file_name);
		_configFilenameDF.setDialogFieldListener(getAdapter());

		if (standalone) {
			_configSetActiveDF = new SelectionButtonDialogField(SWT.CHECK);
			_configSetActiveDF
					.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_label_set_as_active_config_file);
		} else {
			newOrExistingConfigDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
					new String[] {
								Messages.NewHibernateSupportNewConfigWizardPage_radio_new,
								Messages.NewHibernateSupportNewConfigWizardPage_radio_existing
							}, 2);
			newOrExistingConfigDF.setLabelText(
					Messages.NewHibernateSupportNewConfigWizardPage_label_hibernate_config_file);
			// Starting on "new" matches createControl, which puts the new-file composite on top of
			// the stack.
			newOrExistingConfigDF.setSelection(NEW_CONFIG_BTN, true);
			newOrExistingConfigDF.setSelection(EXISTING_CONFIG_BTN, false);
			newOrExistingConfigDF.setDialogFieldListener(getAdapter());
			
			// -- Select existing config file
			configLocationDF = new StringButtonDialogField(getAdapter());
			configLocationDF.setLabelText(
					Messages.NewHibernateSupportNewConfigWizardPage_label_existing_config_file);
			configLocationDF.setButtonLabel(Messages.common_button_browse);
			configLocationDF.setDialogFieldListener(getAdapter());
			
			_configOpenEditorDF = new SelectionButtonDialogField(SWT.CHECK);
			_configOpenEditorDF
					.setLabelText(Messages.NewHibernateSupportNewConfigWizardPage_check_open_configuration_file);
		}
	}
	
	/**
	 * Copies the computed full config path into the HibernateProject and sets whether the file
	 * must be created, which is false only when the existing-file radio is chosen; in standalone
	 * mode the project is left untouched.
	 */
	private void updateProject() {
		if (standalone)
			return;
		HibernateProject prj = getHibernateProject();
		prj.setConfigFile(getFullConfigFile());
		if (isExistingConfigSpecified())
			prj.setCreateConfigFile(false);
		else
			prj.setCreateConfigFile(true);
	}
	
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		// Three columns hold the label, text field and browse button that a
		// StringButtonDialogField lays out.
		int nColumns = 2 + 1;

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(nColumns, false);
		composite.setLayout(layout);
		createConfigFilenameControls(composite, nColumns);
		setControl(composite);
		// Validation needs the stack's top control, so it can only run after
		// createConfigFilenameControls has built it.
		IStatus status = validate();
		setPageComplete(status.isOK());
	}

	/**
	 * Revalidates whenever the page is shown or hidden, so a project set on another page is
	 * checked again.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		updateStatus(validate());
	}

	private void createConfigFilenameControls(Composite composite,
			int nColumns) {

		// The radio group sits above the stack in the outer grid, spanning all columns.
		if (!standalone)
			newOrExistingConfigDF.doFillIntoGrid(composite, nColumns);
		
		stackComposite = new Composite(composite, SWT.None);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = nColumns;
		stackComposite.setLayoutData(gd);
		
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		
		// The existing-file composite is only built when not standalone, so in standalone mode the
		// stack holds just the new-file composite.
		if (!standalone) {
			existingConfigComposite = new Composite(stackComposite, SWT.None);
			GridLayout gdLayout = new GridLayout(3, false);
			gdLayout.marginWidth = 0;
			gdLayout.marginHeight = 0;
			existingConfigComposite.setLayout(gdLayout);
			configLocationDF.doFillIntoGrid(existingConfigComposite, 3);
			LayoutUtil.setWidthHint(configLocationDF.getTextControl(null),
					getMaxFieldWidth(50));
			LayoutUtil.setHorizontalGrabbing(configLocationDF
					.getTextControl(composite));
		}
		
		newConfigComposite = new Composite(stackComposite, SWT.None);
		GridLayout gdLayout = new GridLayout(3, false);
		gdLayout.marginWidth = 0;
		gdLayout.marginHeight = 0;
		newConfigComposite.setLayout(gdLayout);
		// The new-file composite starts on top to match the radio default.
		stackLayout.topControl = newConfigComposite;

		_configFilepathDF.doFillIntoGrid(newConfigComposite, nColumns);
		// Prefills the folder from the current workbench selection; an empty string is used if
		// nothing suitable is selected.
		_configFilepathDF.setText(getPathToCurrentSelection());

		LayoutUtil.setWidthHint(_configFilepathDF.getTextControl(null),
				getMaxFieldWidth(50));
		LayoutUtil.setHorizontalGrabbing(_configFilepathDF
				.getTextControl(composite));

		// Sizes the browse button from its own font metrics instead of letting the grid stretch
		// it.
		Button button = _configFilepathDF.getChangeControl(composite);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.heightHint = SWTUtil.getButtonHeightHint(button);
		gd.widthHint = SWTUtil.getButtonWidthHint(button);
		button.setLayoutData(gd);
		_configFilenameDF.doFillIntoGrid(newConfigComposite, nColumns);
		_configFilenameDF.setText("hibernate.cfg.xml");
		
		// Restore checkbox states to preference values
		IPreferenceStore store = HibernateCore.getDefault()
				.getPreferenceStore();
		// The checkbox is placed in the outer composite below the stack, so it stays visible in
		// both modes; its initial state comes from a preference key.
		if (standalone) {
			boolean value = store
					.getBoolean("setactiveconfigoncreate");
			_configSetActiveDF.setSelection(value);
			_configSetActiveDF.doFillIntoGrid(composite, nColumns);
		} else {
			boolean value = store
					.getBoolean("openconfigoncreate");
			_configOpenEditorDF.setSelection(value);
			_configOpenEditorDF.doFillIntoGrid(composite, nColumns);
		}
	}

	/**
	 * Derives a default folder from the selection: a file is replaced by its parent. If that
	 * folder is not on the project's classpath, the first source root of the Java project is used
	 * instead, otherwise the folder itself. Standalone keeps the full path ("/proj/src");
	 * otherwise the project segment is dropped ("src"). It returns "" when nothing is selected, or
	 * in standalone mode when the selected project lacks the Hibernate nature.
	 */
	private String getPathToCurrentSelection() {
		IPath path = null;
		ISelection selection = Util.getCurrentSelection();
		Object o = Util.extractSelection(selection);
		String projectPath = "";
		if (o != null) {
			if (o instanceof IFile) {
				IFile file = (IFile) o;
				o = file.getParent();
			}
			// The selection is cast to IResource, so the code assumes a workspace resource is
			// selected.
			IProject project = ((IResource) o).getProject();
			boolean allowSelection = true;
			// -- Disallow selection of folders in non-Hibernate projects for
			// -- standalone case
			if (standalone && !HibernateCore.hasHibernateNature(project))
				allowSelection = false;
			if (allowSelection) {
				if (!JavaMetaUtils
						.isOnClasspath(((IResource) o).getProject(),
								((IResource) o).getFullPath())) {
					IJavaProject jprj = Util
							.getJavaProject(((IResource) o).getProject());
					if (jprj != null) {
						IPath[] srcPaths = JavaMetaUtils
								.getSourcePackageFragmentRootFullPaths(jprj);
						// Only the first source root is used, e.g. "/proj/src" when the project
						// has "src" and "test" roots.
						if (srcPaths.length > 0)
							path = srcPaths[0];
					}
				}
				if (path == null)
					path = ((IResource) o).getFullPath();
				if (!standalone)
					path = path.removeFirstSegments(1);
				projectPath = path.toString();
			}
		}
		return projectPath;
	}

	public void listAdapterSelectionChanged(DialogField field) {
	}

	/**
	 * Reads the radio group, which exists only when the page is not standalone.
	 */
	public boolean isExistingConfigSpecified() {
		return newOrExistingConfigDF.isSelected(EXISTING_CONFIG_BTN);
	}
	
	/**
	 * In standalone mode the project is taken from the start of the typed path: for
	 * "/proj/src/conf", slashIndex is 0 and nextSlashIndex is 5, giving "/proj". A name the
	 * workspace rejects sets iProject to null, and an empty path leaves it unchanged.
	 */
	public void typePageDialogFieldChanged(DialogField field) {
		if (_configFilepathDF == field && standalone) {
			String path= _configFilepathDF.getText();
			int slashIndex = path.indexOf('/');
			int nextSlashIndex = path.indexOf('/', slashIndex + 1);
			if (nextSlashIndex != -1)
				path = path.substring(0, nextSlashIndex);
			if (!Util.isNullOrEmpty(path))
				try {
					iProject = Util.getWorkspaceRoot().getProject(path);
				}catch(IllegalArgumentException e) {
					iProject = null;
				}
		} else if (newOrExistingConfigDF == field) {
			if (isExistingConfigSpecified()) {
				// Switching the radio swaps the stack's top control, and layout() is needed for
				// the newly chosen composite to appear.
				stackLayout.topControl = existingConfigComposite;
			} else {
				stackLayout.topControl = newConfigComposite;
			}
			stackComposite.layout();
		}
		// Every handled field change ends in validation, so the status and the HibernateProject
		// track each edit.
		updateStatus(validate());
	}

	/**
	 * Folder browsing also moves iProject to the chosen folder's project, then writes the full or
	 * project-relative path depending on mode. File browsing writes the file's project-relative
	 * path. A cancelled dialog leaves the fields as they were.
	 */
	public void typePageChangeControlPressed(DialogField field) {
		if (_configFilepathDF == field) {
			IContainer folder = selectConfigFilepath();
			if (folder != null) {
				iProject = folder.getProject();
				if (standalone)
					_configFilepathDF.setText(folder.getFullPath().toString());
				else
					_configFilepathDF.setText(folder.getProjectRelativePath().toString());
			}
		} else if (configLocationDF == field) {
			IFile file = selectConfigFile();
			if (file != null)
				configLocationDF.setText(file.getProjectRelativePath().toString());
		}
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {
	}

	/**
	 * Returns early on an ERROR code, so the HibernateProject is only updated from input that
	 * passed or produced just a warning.
	 */
	private IStatus validate() {
		IStatus status = OK_STATUS;

		status = validateConfigurationFile();
		if (status.getCode() == IStatus.ERROR) {
			return status;
		}

		// Propagate update to hibernate project dto
		updateProject();
		
		return status;
	}

	/**
	 * Checks run in a fixed order and the first hit wins. The errors are a missing or nonexistent
	 * folder, a missing name, or a file that already exists; the warnings are a name not ending in
	 * "cfg.xml", a project without the Hibernate nature, and a file location off the classpath.
	 * Example: not standalone, project "proj", folder "src", name "hibernate.cfg.xml" gives iPath
	 * "/proj/src/hibernate.cfg.xml".
	 */
	private IStatus validateConfigurationFile() {
		IStatus status = OK_STATUS;
		if (stackLayout.topControl == newConfigComposite) {
			// Validate information for creating a new configuration file
			String path = _configFilepathDF.getText();
			String name = _configFilenameDF.getText();
			IPath iPath;
			if (standalone) {
				// The standalone folder text is already workspace-absolute, so only the name is
				// appended.
				iPath = new Path(path + "/" + name);
			} else {
				iPath = new Path(getFullConfigFile());
			}
			if (standalone && Util.isNullOrEmpty(path)) {
				status = new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_config_path_not_specified);
			} else if (!standalone && !getProject().exists(new Path(path))
					|| standalone
					&& !HibernateCore.getWorkspace().getRoot().exists(
							new Path(path))) {
				status = new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_specified_path_not_exist);
			} else if (Util.isNullOrEmpty(name)) {
				status = new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_not_specified);
			} else if (Util.getWorkspaceRoot().exists(iPath)) {
				status = new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_exists);
			} else if (!name.endsWith("cfg.xml")) {
				status = new StatusInfo(IStatus.WARNING,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_warning_config_cfg_xml_extension);
			} else if (standalone && !HibernateCore.hasHibernateNature(getProject())) {
				status = new StatusInfo(IStatus.WARNING,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_warning_not_me_hibernate_project);
			} else if (!JavaMetaUtils.isOnClasspath(getProject(), iPath)) {
				status = new StatusInfo(
						IStatus.WARNING,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_warning_config_location_in_source_folder);
			}
		} else if (stackLayout.topControl == existingConfigComposite){
			// Validate information for reusing an existing configuration file
			String loc = configLocationDF.getText();
			if (Util.isNullOrEmpty(loc)) {
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_no_config_file_specified);
			} else if (!getProject().getFile(loc).exists()) {
				status = new StatusInfo(IStatus.ERROR,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_error_config_file_not_exist);
			} else if (!JavaMetaUtils
					.isOnClasspath(getProject(), getProject()
							.getFile(loc).getFullPath())) {
			
				status = new StatusInfo(IStatus.WARNING,
						Messages.NewHibernateSupportNewConfigWizardPage_dialog_warning_config_file_should_be_in_src_folder);
			
			} else if (getProject().getFile(loc).exists()) {
				IContentDescription description = null;
				try {
					description = getProject().getFile(loc).getContentDescription();
				} catch (CoreException e) {
					// On failure the description stays null, which the check below reports as a
					// content-type error.
					e.printStackTrace();
				}
				IContentType contentType = null;
				if (description != null)
					contentType = description.getContentType();
				// The file must be recognised with this exact content type id; an unknown type
				// also fails.
				if (contentType == null || !contentType.getId().equals("org.hibernate.eclipse.mapper.cfgxmlsource"))
					status = new StatusInfo(
							IStatus.ERROR,
							Messages.HibernateUtils_dialog_error_message);
			}
		}

		return status;
	}

	/**
	 * Shows a tree of the current project's folders and files, accepts only a file, and also
	 * requires HibernateUtils.validateConfigFile to pass; otherwise it returns null.
	 */
	private IFile selectConfigFile() {
		Class[] validClasses = new Class[] { IFile.class };
		ISelectionStatusValidator validator = new TypedElementSelectionValidator(
				validClasses, false);

		Class[] filterClasses = new Class[] { IProject.class, IFolder.class,
				IFile.class };
		ViewerFilter filter = new TypedViewerFilter(filterClasses);

		ILabelProvider lp = WorkbenchLabelProvider
				.getDecoratingWorkbenchLabelProvider();
		ProjectHolderAdapter projectAdapter = new ProjectHolderAdapter(getProject());
		ProjectHolderContentProvider cp = new ProjectHolderContentProvider(
				projectAdapter);
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				getShell(), lp, cp);
		dialog.setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_selection);
		dialog.setValidator(validator);
		dialog.addFilter(filter);
		dialog
				.setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_configuration_file);
		dialog.setInput(getProject());
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

		if (dialog.open() == Window.OK) {
			Object firstResult = dialog.getFirstResult();
			if ((firstResult instanceof IFile)
					&& HibernateUtils.validateConfigFile(getShell(),
							(IFile) firstResult, false)) {
				return (IFile) firstResult;
			}
		}
		return null;
	}

	
	/**
	 * The tree is rooted at the project's Java model when not standalone and at the whole
	 * workspace when standalone. A Java element result is turned into its underlying resource;
	 * anything else is cast directly to IContainer. Cancel gives null.
	 */
	private IContainer selectConfigFilepath() {
		HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(
				getShell(), false);
		dialog
				.setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_filepath);
		dialog
				.setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_location_config_file);
		if (!standalone)
			dialog.setInput(JavaCore.create(getProject()));
		else
			dialog.setInput(JavaCore.create(HibernateCore.getWorkspace().getRoot()));

		if (dialog.open() == Window.OK) {
			Object result = dialog.getFirstResult();
			if (result instanceof IJavaElement) {
				return (IContainer) ((IJavaElement) result).getResource();
			} else
				return (IContainer) dialog.getFirstResult();
		}
		return null;
	}

	
	/**
	 * Folder-only variant: the validator and filter admit projects and folders. Standalone input
	 * is the list of Hibernate-enabled projects; otherwise it is the current project.
	 */
	private IContainer selectConfigFilepathOld() {
		Class[] validClasses = new Class[] { IProject.class,
				IFolder.class };
		ISelectionStatusValidator validator = new TypedElementSelectionValidator(
				validClasses, false);

		Class[] filterClasses = new Class[] {
				IProject.class,
				IFolder.class };
		ViewerFilter filter = new TypedViewerFilter(filterClasses);

		ILabelProvider lp = WorkbenchLabelProvider
				.getDecoratingWorkbenchLabelProvider();
		ProjectHolderAdapter projectAdapter = new ProjectHolderAdapter(getProject());
		ProjectHolderContentProvider cpx = new ProjectHolderContentProvider(
				projectAdapter);
		FolderSelectionDialog dialog = new FolderSelectionDialog(getShell(),
				lp, cpx);
		dialog
				.setTitle(Messages.NewHibernateSpringSupportWizardPage_dialog_title_hibernate_config_filepath);
		dialog.setValidator(validator);
		dialog
				.setMessage(Messages.NewHibernateSpringSupportWizardPage_dialog_message_choose_location_config_file);
		dialog.addFilter(filter);
		if (!standalone)
			dialog.setInput(projectAdapter);
		else
			dialog.setInput(HibernateCore.getHibernateEnabledProjects());
		if (getProject() != null
				&& J2EEProjectUtil.hasWebNature(getProject())) {
			// For web projects the dialog starts on the folder typed in the field, resolved
			// relative to the project.
			dialog.setInitialSelection(getProject().findMember(_configFilepathDF.getText()));		}
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

		if (dialog.open() == Window.OK) {
			return (IContainer) dialog.getFirstResult();
		}
		return null;
	}

	/**
	 * Keeps iProject in step with the project set on the shared HibernateProject.
	 */
	@Override
	public void setHibernateProject(HibernateProject hp) {
		super.setHibernateProject(hp);
		iProject = hp.getProject();
	}
	
	@Override
	public IProject getProject() {
		return iProject;
	}

	/**
	 * Builds the path from whichever composite is on top. Example: folder "src" and an empty name
	 * give "src/hibernate.cfg.xml", which becomes "/proj/src/hibernate.cfg.xml" when not
	 * standalone. In standalone mode "/proj/src" and "a.cfg.xml" give "/proj/src/a.cfg.xml". An
	 * empty folder leaves just the file name.
	 */
	public String getFullConfigFile() {
		String configFile;
		if (stackLayout.topControl == newConfigComposite) {
			String path = Util.trimString(_configFilepathDF.getText());
			String file = Util.trimString(_configFilenameDF.getText());
			if (Util.isNullOrEmpty(path)) {
				path = "";
			} else {
				if (!path.endsWith("/"))
					path = path + "/";
			}
			if (Util.isNullOrEmpty(file))
				file = "hibernate.cfg.xml";
			configFile = path + file;
		} else {
			// The existing-file location is already project-relative, so it only gets the project
			// prefix below.
			configFile = configLocationDF.getText();
		}
		if (standalone)
			return new Path(configFile).toString();
		return new Path("/" + getProject().getName() + "/" + configFile).toString();
	}

	public boolean isHibernate3Project() {
		return HibernateUtils.isHibernate3Project(getProject());
	}

	/**
	 * Reads the checkbox that is created only when the page is not standalone.
	 */
	public boolean openEditor() {
		return _configOpenEditorDF.isSelected();
	}
	
	/**
	 * Reads the checkbox that is created only in standalone mode.
	 */
	public boolean getSetActive() {
		return _configSetActiveDF.isSelected();
	}
	
	/**
	 * Reads the radio group, which exists only when the page is not standalone.
	 */
	public boolean createNewConfigFile() {
		return newOrExistingConfigDF.isSelected(NEW_CONFIG_BTN);
	}
}
