/*
 * Builds the dialog fields for choosing a source folder and, optionally, a package in a wizard
 * page, all reporting to one shared listener. doFillIntoGrid creates the widgets and must run
 * before the accessors that touch them. A Java project must also be set before the buttons or path
 * helpers are used, since they read javaProject directly. setJavaProject and
 * setPackageFragmentRoot refill the folder combo from the project's source roots. The path,
 * fragment and validation helpers then combine the combo text, a project-relative folder, with the
 * dotted package text. When showPackage is false the package widgets are never created and stay
 * null.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.Messages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import com.privavik.eclipse.core.util.JavaMetaUIUtils;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.NewPackageCreationWizard;
import org.eclipse.jdt.internal.ui.wizards.NewSourceFolderCreationWizard;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * This class provide helper functions to deal with source folder and package of
 * a dialog field set.
 * 
 */
public class SrcPackageDialogFieldHelper {
	private SelectionButtonDialogField newSrcFolderDF;
	private ComboDialogField srcFolderDF;
	private IJavaProject javaProject;
	/**
	 * When packages are shown, this listener must also implement IStringButtonAdapter, because it
	 * is cast to that type for the package field.
	 */
	private IDialogFieldListener dialogFieldListener;
	private StringButtonDialogField packageDF;
	private SelectionButtonDialogField newPackageDF;
	private Label javaPackageLabel;
	private boolean showPackage;

	public SrcPackageDialogFieldHelper(IDialogFieldListener listener) {
		this.dialogFieldListener = listener;
		this.showPackage = true;
	}

	public SrcPackageDialogFieldHelper(IDialogFieldListener listener,
			boolean showPackage) {
		this(listener);
		this.showPackage = showPackage;
	}

	public void doFillIntoGrid(Composite parent) {
		// The combo starts with no items; updateSrcFolderAndSelect fills it once a project is
		// known.
		srcFolderDF = DialogFieldUtil
				.createCombo(
						parent,
						dialogFieldListener,
						Messages.SrcPackageDialogFieldHelper_combo_srcfolder_label,
						new String[] {}, 0, true);
		LayoutUtil.setHorizontalGrabbing(srcFolderDF.getComboControl(null));
		// --- Button for new source folder ----------
		newSrcFolderDF = new SelectionButtonDialogField(SWT.PUSH);
		newSrcFolderDF
				.setLabelText(Messages.SrcPackageDialogFieldHelper_button_new_srcfolder_label);
		Button btn = newSrcFolderDF.getSelectionButton(parent);
		btn.setLayoutData(UIUtil.gridDataForButton(btn, 1));
		btn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// The wizard returns a project-relative path or null; only a non-empty result
				// refreshes the list and selects the new folder.
				String newSrcFolder = createSourceFolder(getJavaProject()
						.getProject());
				if (!Util.isNullOrEmpty(newSrcFolder))
					updateSrcFolderAndSelect(newSrcFolder);
			}
		});

		// In this mode the package label and fields remain null, so the package accessors and
		// enableLabel must not be called.
		if (!showPackage)
			return;

		// --- Package
		javaPackageLabel = new Label(parent, SWT.NONE);
		javaPackageLabel
				.setText(Messages.SrcPackageDialogFieldHelper_label_java_package);

		// A nested three-column composite holds the package text, browse button and new-package
		// button, spanning two columns of the parent grid.
		Composite temp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		temp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		temp.setLayoutData(gd);
		packageDF = new StringButtonDialogField(
				(IStringButtonAdapter) dialogFieldListener);
		packageDF
				.setButtonLabel(Messages.SrcPackageDialogFieldHelper_button_package_label);
		// The first call creates the text widget under temp; later calls with a null parent return
		// that same widget.
		packageDF.getTextControl(temp);
		Button browseButton = packageDF.getChangeControl(temp);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		packageDF.getTextControl(temp).setLayoutData(gd);
		// Lays out the nested composite again now that the text has its fill layout data.
		packageDF.getTextControl(null).getParent().layout();
		packageDF.setDialogFieldListener(dialogFieldListener);
		browseButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// A cancelled or non-package selection yields null and leaves the text unchanged.
				String pName = selectPackage();
				if (pName != null)
					packageDF.setText(pName);
			}
		});
		browseButton.setLayoutData(UIUtil.gridDataForButton(browseButton, 1));
		newPackageDF = new SelectionButtonDialogField(SWT.PUSH);
		newPackageDF
				.setLabelText(Messages.SrcPackageDialogFieldHelper_button_newpackage_label);
		btn = newPackageDF.getSelectionButton(temp);
		btn.setLayoutData(UIUtil.gridDataForButton(btn, 1));
		btn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				String newPackage = createPackage();
				if (newPackage != null)
					packageDF.setText(newPackage);
			}
		});
	}

	public void updateSrcFolderAndSelect(String newSrcFolder) {
		// Each source root path becomes one combo item in the order returned, replacing any
		// previous items.
		IPath[] srcFolders = JavaMetaUIUtils
				.getSourcePackageFragmentRootPaths(getJavaProject());

		List srcFolderList = new ArrayList(2);
		for (int i = 0; i < srcFolders.length; i++) {
			srcFolderList.add(srcFolders[i].toString());
		}
		srcFolderDF.setItems((String[]) srcFolderList
				.toArray(new String[srcFolderList.size()]));
		// Select the given folder, otherwise the first item
		if (newSrcFolder != null)
			srcFolderDF.setText(newSrcFolder);
		else
			srcFolderDF.selectItem(0);
	}

	public ComboDialogField getSrcFolderDF() {
		return srcFolderDF;
	}

	public SelectionButtonDialogField getNewSrcFolderDF() {
		return newSrcFolderDF;
	}

	public StringButtonDialogField getPackageDF() {
		return packageDF;
	}

	public SelectionButtonDialogField getNewPackageDF() {
		return newPackageDF;
	}

	public List getAllDialogFields() {
		List dfs = new ArrayList();
		dfs.add(newSrcFolderDF);
		if (showPackage) {
			// The list order is the new-source-folder button, then the package button and field
			// when shown, and the combo last.
			dfs.add(newPackageDF);
			dfs.add(packageDF);
		}
		dfs.add(srcFolderDF);
		return dfs;
	}

	public void setJavaProject(IJavaProject project) {
		// Reference comparison: setting the same project again keeps the current folder selection.
		if (this.javaProject != project) {
			this.javaProject = project;
			updateSrcFolderAndSelect(null);
		}
	}

	public String getSrcFolder() {
		return srcFolderDF.getText();
	}

	public IJavaProject getJavaProject() {
		return javaProject;
	}

	public String getPackage() {
		return packageDF.getText();
	}

	public void enableLabel(boolean enable) {
		javaPackageLabel.setEnabled(enable);
	}

	public IStatus validate() {
		return validate(true);
	}

	/**
	 * Empty text gives a warning, or OK when the flag is false. Otherwise the name check decides
	 * first: "com..x" returns its error as is. A valid name such as "com.x" keeps its OK or
	 * warning status only if that package exists in the project, else it becomes an error.
	 */
	public IStatus validate(boolean showEmptyPackageWarning) {
		IStatus status = Util.getOKStatus();
		if (packageDF == null) {
			return status;
		}
		String pFragment = packageDF.getText();
		if (Util.isNullOrEmpty(pFragment)) {
			if (showEmptyPackageWarning) {
				status = new StatusInfo(
						IStatus.WARNING,
						Messages.SrcPackageDialogFieldHelper_warning_empty_package);
			}
		} else {
			status = JavaConventions.validatePackageName(pFragment);
			if (status.getSeverity() != IStatus.ERROR) {
				IPath packagePath = getPackageFragmentPath();
				IPackageFragment fragment = null;
				try {
					// A model exception leaves fragment null, so the package is reported as
					// missing.
					fragment = javaProject.findPackageFragment(packagePath);
				} catch (JavaModelException e) {
					// Do nothing
				}
				if (fragment == null) {
					status = new StatusInfo(
							IStatus.ERROR,
							Messages.SrcPackageDialogFieldHelper_error_package_doesnotexist);
				}
			}
		}
		return status;
	}

	public boolean classExists(String className) {
		// With folder src, package com.x and class Foo in project P, this checks
		// /P/src/com/x/Foo.java.
		IPath classPath = getPackageFragmentPath().append(
				new Path("/" + className + ".java"));
		// The workspace returns a handle whether or not the file exists, so existence is checked
		// in the workspace first.
		IFile file = Util.getWorkspaceRoot().getFile(classPath);
		if (file == null)
			return false;
		else if (file.exists())
			return true;
		else {
			// --- File doesn't exist in workspace check in file system
			URI location = file.getLocationURI();
			if (location != null) {
				try {
					IFileStore store = EFS.getStore(location);
					return store.fetchInfo().exists();
				} catch (CoreException e) {
					return false;
				}
			} else
				return false;
		}
	}

	protected String createSourceFolder(IProject project) {
		String result = null;
		NewSourceFolderCreationWizard wiz = new NewSourceFolderCreationWizard();
		IStructuredSelection selection = new StructuredSelection(project);
		wiz.init(UIUtil.getActiveWorkbench(), selection);
		WizardUtil.launchWizard(wiz);
		// The created element is read right after launchWizard returns; anything other than a
		// package fragment root yields null.
		IJavaElement element = wiz.getCreatedElement();
		if (element != null
				&& element.getElementType() == IJavaElement.PACKAGE_FRAGMENT_ROOT) {
			IPath path = element.getPath();
			// Dropping the project segment turns /P/src/gen into src/gen, the same form the combo
			// items use.
			path = path.removeFirstSegments(1);
			result = path.toPortableString();
		}
		return result;
	}

	protected String createPackage() {
		NewPackageCreationWizard wizard = new NewPackageCreationWizard();
		IContainer folder = getSourceContainer();
		IStructuredSelection selection = new StructuredSelection(folder);
		wizard.init(UIUtil.getActiveWorkbench(), selection);
		WizardUtil.launchWizard(wizard);
		IJavaElement element = wizard.getCreatedElement();
		if (element != null
				&& element.getElementType() == IJavaElement.PACKAGE_FRAGMENT) {
			// Returns the dotted package name, which is the form the package field holds.
			return element.getElementName();
		}
		return null;
	}

	public IContainer getSourceContainer() {
		// An empty folder text, or a failed lookup, falls back to the project itself as the
		// container.
		String srcFolder = srcFolderDF.getText().trim();
		IContainer folder = null;
		if (!Util.isNullOrEmpty(srcFolder)) {
			try {
				folder = javaProject.getProject().getFolder(srcFolder);
			} catch (Exception ex) {
				// Ignore
			}
		}
		return (folder != null) ? folder : (IContainer) javaProject
				.getProject();
	}

	public IPath getPackageFragmentPath() {
		IContainer srcContainer = getSourceContainer();
		// With folder src in project P, package "com.acme.x" becomes /P/src/com/acme/x.
		String pFragment = packageDF.getText().trim().replace('.', '/');
		IPath packagePath = srcContainer.getFullPath().append(pFragment);
		return packagePath;
	}

	public IPackageFragmentRoot getPackageFragmentRoot() {
		String srcFolder = srcFolderDF.getText();
		try {
			// The root path is built as /project/folder from the untrimmed combo text; a model
			// error yields null.
			return javaProject.findPackageFragmentRoot(new Path("/"
					+ javaProject.getElementName() + "/" + srcFolder));
		} catch (JavaModelException e) {
			return null;
		}
	}

	public void setPackageFragmentRoot(IPackageFragmentRoot fragmentRoot) {
		if (fragmentRoot != null) {
			// The project is set first so the combo holds its roots; the root's path minus its
			// project segment is then selected.
			setJavaProject(fragmentRoot.getJavaProject());
			updateSrcFolderAndSelect(fragmentRoot.getPath()
					.removeFirstSegments(1).toString());
		}
	}

	public void setPackage(String packageString) {
		if (packageString != null)
			packageDF.setText(packageString);
	}

	public IPackageFragment getPackageFragment() {
		IPackageFragmentRoot root = getPackageFragmentRoot();
		IPackageFragment fragment = null;
		if (root != null) {
			String pfText = packageDF.getText();
			// The package text is passed untrimmed; empty text asks for the default package of the
			// root.
			fragment = root.getPackageFragment(pfText);
		}
		return fragment;
	}

	protected String selectPackage() {
		StandardJavaElementContentProvider provider = new StandardJavaElementContentProvider();
		ILabelProvider labelProvider = new JavaElementLabelProvider(
				JavaElementLabelProvider.SHOW_DEFAULT);
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				null, labelProvider, provider);
		dialog.setSorter(new JavaElementSorter());
		dialog.setTitle(Messages.SrcPackageDialogFieldHelper_dialog_package_selection_title);
		dialog.setMessage(Messages.SrcPackageDialogFieldHelper_dialog_package_selection_message);
		// Only packages are offered; the tree is limited to the chosen source root when it exists,
		// otherwise the whole project is shown.
		dialog.addFilter(new TypedViewerFilter(
				new Class[] { IPackageFragment.class }));
		IContainer folder = getSourceContainer();
		IPackageFragmentRoot pfr = javaProject.getPackageFragmentRoot(folder);
		if (pfr != null && pfr.exists()) {
			dialog.setInput(pfr);
		} else {
			dialog.setInput(javaProject);
		}
		if (dialog.open() == ElementTreeSelectionDialog.OK) {
			// Only the first selected element is used, and only when it is a package.
			Object element = dialog.getFirstResult();
			if (element instanceof IPackageFragment)
				return ((IPackageFragment) element).getElementName();
		}
		return null;
	}
}
