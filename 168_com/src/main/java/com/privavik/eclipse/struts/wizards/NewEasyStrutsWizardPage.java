package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Base of the pages of the Struts wizards (NewEasyStrutsWizard): the field adapter that hands every field event to
 * the typePage* methods, the status of several fields at once, the web/Struts project of the wizard and the Java
 * type and package choosers of its browse buttons.
 */
public abstract class NewEasyStrutsWizardPage extends NewCoreWizardPage {

	/** Listener of every dialog field of the page. */
	protected TypeFieldsAdapter adapter = getAdapter();

	/** The Struts project and module the wizard writes to ("project: module"); its button chooses another. */
	protected StringButtonDialogField projectModuleName = new StringButtonDialogField(adapter);

	protected IStatus projectModuleNameStatus = new StatusInfo();

	protected IStatus moduleNameStatus = new StatusInfo();

	/** The module chosen: the wizard writes to its config file. Null while none is. */
	protected StrutsModuleRef moduleRef;

	/** The name of the module chosen. */
	protected StringDialogField moduleName = new StringDialogField();

	/** The set-property entries of the config element (Add, Edit, Remove), each shown as "property = value". */
	protected ListDialogField setProperties = new ListDialogField(adapter,
			new String[] { Messages.StrutsPlugin_common_button_add, Messages.NewActionMultipageWizardPage_common_text_edit,
					Messages.button_remove },
			new LabelProvider() {
				public String getText(Object element) {
					org.easystruts.struts.config.SetPropertyConfig property = (org.easystruts.struts.config.SetPropertyConfig) element;
					return property.getProperty() + " = " + property.getValue(); //$NON-NLS-1$
				}
			});

	public NewEasyStrutsWizardPage(String pageName) {
		super(pageName);
		projectModuleName.setDialogFieldListener(adapter);
		projectModuleName.setLabelText(Messages.label_module_name);
		projectModuleName.setButtonLabel(Messages.common_button_browse);
		setProperties.setDialogFieldListener(adapter);
		setProperties.setRemoveButtonIndex(2);
		setProperties.setLabelText(Messages.label_property);
	}

	/** Whether the page edits an existing config element rather than creating one. */
	public abstract boolean isEditor();

	public abstract void init(IStructuredSelection selection);

	protected abstract void typePageDialogFieldChanged(DialogField field);

	protected abstract void typePageChangeControlPressed(DialogField field);

	protected abstract void typePageCustomButtonPressed(DialogField field, int index);

	protected abstract void listAdapterSelectionChanged(DialogField field);

	protected void dialogFieldChanged(DialogField field) {
		typePageDialogFieldChanged(field);
	}

	protected void dialogFieldControlPressed(DialogField field) {
		typePageChangeControlPressed(field);
	}

	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
		typePageCustomButtonPressed(field, index);
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
		listAdapterSelectionChanged(field);
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
		// no field of the Struts pages reacts to a double click
	}

	/** Shows the most severe of the statuses; the page is complete when none is an error. */
	protected void updateStatus(IStatus[] status) {
		updateStatus(StatusUtil.getMostSevere(status));
	}

	/** The web project the wizard works on; null when the wizard found none. */
	public IWebProject getWebProject() {
		return getStrutsWizard() == null ? null : getStrutsWizard().getWebProject();
	}

	/** The Struts version the wizard creates for (0 = 1.0, 1 = 1.1, 2 = 1.2). */
	public int getStrutsVersion() {
		return getStrutsWizard() == null ? -1 : getStrutsWizard().getStrutsVersion();
	}

	/**
	 * The Struts project of the wizard's web project. With anyProject also a project that has no Struts support yet
	 * (the one Add Struts Capabilities is enabling); else null for such a project.
	 */
	protected StrutsProject getStrutsProject(boolean anyProject) {
		IWebProject webProject = getWebProject();
		if (webProject == null)
			return null;
		StrutsProject strutsProject = StrutsProjectRegistry.getSingleton().getStrutsProject(webProject.getProject());
		if (strutsProject == null && anyProject)
			strutsProject = new StrutsProject(webProject.getProject());
		return strutsProject;
	}

	/** Lets the user pick a package of the web project's source folders; null when cancelled. */
	protected IPackageFragment choosePackage() {
		IJavaProject javaProject = getJavaProject();
		if (javaProject == null)
			return null;
		java.util.List<IJavaElement> packages = new java.util.ArrayList<IJavaElement>();
		try {
			for (IPackageFragmentRoot root : javaProject.getPackageFragmentRoots())
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE)
					for (IJavaElement child : root.getChildren())
						packages.add(child);
		} catch (JavaModelException e) {
			StrutsPlugin.error(e.getMessage(), e);
		}
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(),
				new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
		dialog.setIgnoreCase(false);
		dialog.setTitle(getTitle());
		dialog.setElements(packages.toArray());
		if (dialog.open() == Window.OK)
			return (IPackageFragment) dialog.getFirstResult();
		return null;
	}

	/** Lets the user pick a class or interface of the web project (and its class path); null when cancelled. */
	protected IType chooseType() {
		IJavaProject javaProject = getJavaProject();
		if (javaProject == null)
			return null;
		try {
			SelectionDialog dialog = JavaUI.createTypeDialog(getShell(), getContainer(),
					SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject }),
					IJavaSearchConstants.CLASS_AND_INTERFACE, false);
			dialog.setTitle(getTitle());
			if (dialog.open() == Window.OK)
				return (IType) dialog.getResult()[0];
		} catch (JavaModelException e) {
			StrutsPlugin.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The project/module chooser; it starts at the module of the active Struts config editor when that edits the
	 * wizard's project, else at the default module of the wizard's Struts project.
	 */
	protected void createProjectModuleNameControls(Composite composite, int nColumns) {
		projectModuleName.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(projectModuleName.getTextControl(null), getMaxFieldWidth());
		projectModuleName.getTextControl(null).setEditable(false);
		if (moduleRef == null)
			setModuleRef(initialModuleRef());
	}

	private StrutsModuleRef initialModuleRef() {
		IWebProject webProject = getWebProject();
		if (webProject == null)
			return null;
		StrutsConfigEditor editor = StrutsConfigEditor.getActiveStrutsConfigEditor();
		if (editor != null && editor.getProject().equals(webProject.getProject()))
			return editor.getModuleRef();
		StrutsProject strutsProject = getStrutsProject(false);
		return strutsProject == null ? null : strutsProject.getConfigModuleRef();
	}

	/** The Struts project the wizard works on, among those of its Struts version (the module wizard). */
	protected org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField projectName = new org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField(
			org.eclipse.swt.SWT.READ_ONLY);

	protected IStatus projectNameStatus = new StatusInfo();

	/** The chooser of the workspace's Struts projects of the version; it starts at the wizard's web project. */
	protected void createStrutsProjectsControls(int version, Composite composite, int nColumns) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (org.eclipse.core.resources.IProject project : org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			StrutsProject strutsProject = StrutsProjectRegistry.getSingleton().getStrutsProject(project);
			if (strutsProject != null && strutsProject.getStrutsVersion() == version)
				names.add(project.getName());
		}
		projectName.setLabelText("Struts project:"); //$NON-NLS-1$
		projectName.setDialogFieldListener(adapter);
		projectName.setItems(names.toArray(new String[names.size()]));
		projectName.doFillIntoGrid(composite, nColumns);
		int index = hasWebProject() ? names.indexOf(getWebProject().getProject().getName()) : -1;
		if (!names.isEmpty())
			projectName.selectItem(Math.max(index, 0));
	}

	protected boolean hasWebProject() {
		return getWebProject() != null;
	}

	/** Makes the chosen Struts project the wizard's; an error when none is chosen. */
	protected IStatus projectChanged() {
		String name = projectName.getText();
		if (name == null || name.length() == 0)
			return new StatusInfo(IStatus.ERROR, "Choose a Struts project."); //$NON-NLS-1$
		getStrutsWizard().updateProjectPath(org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(name));
		return new StatusInfo();
	}

	/** Makes the module the one the wizard writes to, without a field event. */
	protected void setModuleRef(StrutsModuleRef ref) {
		moduleRef = ref;
		projectModuleName.setTextWithoutUpdate(ref == null ? "" : moduleLabel(ref)); //$NON-NLS-1$
		moduleName.setTextWithoutUpdate(ref == null ? "" : ref.moduleName); //$NON-NLS-1$
	}

	static String moduleLabel(StrutsModuleRef ref) {
		return ref.getProject().getName() + ": " + ref.moduleName; //$NON-NLS-1$
	}

	/** Lets the user choose a module of the Struts projects of the version (-1: any); the page then revalidates. */
	protected void chooseStrutsModuleRef(int version) {
		java.util.List<StrutsModuleRef> refs = new java.util.ArrayList<StrutsModuleRef>();
		for (IWebProject webProject : StrutsPlugin.getStrutsEnabledWebProjects(version))
			refs.addAll(java.util.Arrays.asList(StrutsProjectRegistry.getSingleton().getModuleRefs(webProject, true)));
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new LabelProvider() {
			public String getText(Object element) {
				return moduleLabel((StrutsModuleRef) element);
			}
		});
		dialog.setTitle(getTitle());
		dialog.setMessage(Messages.label_module_name);
		dialog.setElements(refs.toArray());
		if (dialog.open() == Window.OK) {
			setModuleRef((StrutsModuleRef) dialog.getFirstResult());
			projectModuleName.dialogFieldChanged();
		}
	}

	/** An error while no module is chosen. */
	protected IStatus projectModuleNameChanged() {
		StatusInfo status = new StatusInfo();
		if (moduleRef == null)
			status.setError("Choose the Struts project and module to write to"); //$NON-NLS-1$
		return status;
	}

	/** The status of the module chosen (as projectModuleNameChanged). */
	protected IStatus moduleChanged() {
		return projectModuleNameChanged();
	}

	/**
	 * An error when the field holds no valid qualified Java type name; with mustExist also when the wizard's project
	 * (and its class path) has no such type.
	 */
	protected IStatus typeNameChanged(StringDialogField field, boolean mustExist) {
		StatusInfo status = new StatusInfo();
		String typeName = field.getText().trim();
		if (typeName.length() == 0) {
			status.setError("A type name is required"); //$NON-NLS-1$
			return status;
		}
		IStatus valid = JavaConventions.validateJavaTypeName(typeName, JavaCore.VERSION_1_8, JavaCore.VERSION_1_8);
		if (valid.getSeverity() == IStatus.ERROR) {
			status.setError(valid.getMessage());
			return status;
		}
		if (mustExist) {
			IJavaProject javaProject = getJavaProject();
			try {
				if (javaProject == null || javaProject.findType(typeName) == null)
					status.setError("The type " + typeName + " is not found"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (JavaModelException e) {
				status.setError(e.getMessage());
			}
		}
		return status;
	}

	/** An error when the name field is empty. */
	protected IStatus nameChanged(StringDialogField field) {
		StatusInfo status = new StatusInfo();
		if (field.getText().trim().length() == 0)
			status.setError("A name is required"); //$NON-NLS-1$
		return status;
	}

	/** An error when the path field is empty. */
	protected IStatus pathChanged(StringDialogField field) {
		StatusInfo status = new StatusInfo();
		if (field.getText().trim().length() == 0)
			status.setError("A path is required"); //$NON-NLS-1$
		return status;
	}

	/**
	 * An error when the action path does not start with "/" (Struts action paths are module-relative) or the
	 * active Struts config declares no action of that path.
	 */
	protected IStatus actionPathChanged(String actionPath) {
		StatusInfo status = new StatusInfo();
		String path = actionPath.trim();
		if (!path.startsWith("/")) { //$NON-NLS-1$
			status.setError("An action path starts with /"); //$NON-NLS-1$
			return status;
		}
		StrutsConfigEditor editor = StrutsConfigEditor.getActiveStrutsConfigEditor();
		if (editor != null && !editor.hasActionMapping(path))
			status.setError("No action of path " + path + " is declared"); //$NON-NLS-1$ //$NON-NLS-2$
		return status;
	}

	/** The tab folder of a page with tabs (the action and form pages), over all nColumns columns of its grid. */
	protected org.eclipse.swt.custom.CTabFolder tabFolder(Composite composite, int nColumns) {
		org.eclipse.swt.custom.CTabFolder folder = new org.eclipse.swt.custom.CTabFolder(composite, org.eclipse.swt.SWT.BORDER);
		org.eclipse.swt.layout.GridData gd = new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_BOTH);
		gd.horizontalSpan = nColumns;
		folder.setLayoutData(gd);
		return folder;
	}

	/**
	 * The Add (0) and Edit (1) buttons of a list of config entries (forwards, exceptions, form properties): the
	 * entry's dialog for the new config (again after each OK), or for the selected one; Cancel changes nothing.
	 */
	protected void editConfigList(ListDialogField list, int index, org.easystruts.struts.config.ConfigWriter newConfig) {
		try {
			if (index == 1)
				com.privavik.eclipse.struts.dialogs.ConfigDialog.show(getShell(),
						(org.easystruts.struts.config.ConfigWriter) list.getSelectedElements().get(0), false, list, true);
			else if (index == 0)
				com.privavik.eclipse.struts.dialogs.ConfigDialog.show(getShell(), newConfig, true, list, false);
		} catch (com.privavik.eclipse.struts.dialogs.CancelPressedException e) {
			// nothing added or changed
		}
		list.refresh();
	}

	/** A tab of the folder whose page lays its fields out in nColumns columns (the action and form pages). */
	protected Composite tab(org.eclipse.swt.custom.CTabFolder folder, String text, int nColumns) {
		org.eclipse.swt.custom.CTabItem item = new org.eclipse.swt.custom.CTabItem(folder, org.eclipse.swt.SWT.NONE);
		item.setText(text);
		Composite composite = new Composite(folder, org.eclipse.swt.SWT.NONE);
		composite.setLayout(new org.eclipse.swt.layout.GridLayout(nColumns, false));
		item.setControl(composite);
		return composite;
	}

	/** Shows text as the tool tip of the control. */
	protected void toolTip(String pageName, Control control, String text) {
		control.setToolTipText(text);
	}

	/** Shows text as the tool tip of the field's label and text. */
	protected void toolTip(String pageName, DialogField field, String text) {
		if (field.getLabelControl(null) != null)
			field.getLabelControl(null).setToolTipText(text);
	}

	private IJavaProject getJavaProject() {
		IWebProject webProject = getWebProject();
		return webProject == null ? null : JavaCore.create(webProject.getProject());
	}

	protected NewEasyStrutsWizard getStrutsWizard() {
		return (getWizard() instanceof NewEasyStrutsWizard) ? (NewEasyStrutsWizard) getWizard() : null;
	}
}
