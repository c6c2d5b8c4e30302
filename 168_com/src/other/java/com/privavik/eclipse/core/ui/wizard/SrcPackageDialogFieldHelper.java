package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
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
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.NewPackageCreationWizard;
import org.eclipse.jdt.internal.ui.wizards.NewSourceFolderCreationWizard;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class SrcPackageDialogFieldHelper {
	private SelectionButtonDialogField newSrcFolderDF;
	private ComboDialogField srcFolderDF;
	private IJavaProject javaProject;
	private IDialogFieldListener dialogFieldListener;
	private StringButtonDialogField packageDF;
	private SelectionButtonDialogField newPackageDF;
	private Label javaPackageLabel;


	public SrcPackageDialogFieldHelper(IDialogFieldListener dfListener) {
		this.dialogFieldListener = dfListener;
	}
	
	
	public void doFillIntoGrid(Composite parent) {
		
		//-------- source folder "name" --------------------
		// combo
		srcFolderDF = DialogFieldUtil.createCombo(parent,
				this.dialogFieldListener,
				Messages.SrcPackageDialogFieldHelper_combo_srcfolder_label,
				new String[0],
				SWT.NONE,
				true);
	
		LayoutUtil.setHorizontalGrabbing(srcFolderDF.getComboControl(null));

		// new source folder button
		this.newSrcFolderDF = new SelectionButtonDialogField(SWT.PUSH);
		newSrcFolderDF.setLabelText(Messages.SrcPackageDialogFieldHelper_button_new_srcfolder_label);

		Button btn = newSrcFolderDF.getSelectionButton(parent);
		btn.setLayoutData(UIUtil.gridDataForButton(btn, 1));
		btn.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// setJavaProject must have been called before this button is used, or
				// getJavaProject() returns null here.
				String newSrcFolder = createSourceFolder(getJavaProject().getProject());
				
				// A null or empty name means no source folder root was created, so the combo is
				// left as it is.
				if(!Util.isNullOrEmpty(newSrcFolder)) {
					updateSrcFolderAndSelect(newSrcFolder);
				}
			}});
		
		// java package label
		this.javaPackageLabel = new Label(parent, SWT.NONE);
		javaPackageLabel.setText(Messages.SrcPackageDialogFieldHelper_label_java_package);
		
		
		
		// -------- java package --------------------
		Composite temp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(3,false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		temp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		temp.setLayoutData(gd);
		
		// The listener given to the constructor must also implement IStringButtonAdapter, or this
		// cast throws ClassCastException. NewCoreWizardPage.TypeFieldsAdapter implements both.
		this.packageDF = new StringButtonDialogField((IStringButtonAdapter) this.dialogFieldListener);
		packageDF.setButtonLabel(Messages.SrcPackageDialogFieldHelper_button_package_label);
		packageDF.getTextControl(temp);
		final Button browseButton = packageDF.getChangeControl(temp);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		packageDF.getTextControl(temp).setLayoutData(gd);
		packageDF.getTextControl(null).getParent().layout();
		packageDF.setDialogFieldListener(this.dialogFieldListener);

		browseButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				String pName = selectPackage();
				if(pName != null) {
					packageDF.setText(pName);
				}
			}});
		// layout data for the Browse button:
		browseButton.setLayoutData(UIUtil.gridDataForButton(browseButton, 1));
		
		this.newPackageDF = new SelectionButtonDialogField(SWT.PUSH);
		newPackageDF.setLabelText(Messages.SrcPackageDialogFieldHelper_button_newpackage_label);
		btn = newPackageDF.getSelectionButton(temp);
		btn.setLayoutData(UIUtil.gridDataForButton(btn, 1));
		btn.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				String newPackage = createPackage();
				if(newPackage != null) {
					packageDF.setText(newPackage);
				}
			}});
		
	}	


	public void updateSrcFolderAndSelect(String newSrcFolder) {
		// get a list of all the source folders:
		IPath[] srcFolders = JavaMetaUtils.getSourcePackageFragmentRootPaths(getJavaProject());
		List srcFolderList = new ArrayList(2);

		for(int i = 0; i < srcFolders.length; i++) {
			srcFolderList.add(srcFolders[i].toString());
		}
		// The folders are listed alphabetically by path, so the first item is the alphabetically
		// first folder, not necessarily the project's first source root.
		Collections.sort(srcFolderList);

		// put into the combo box for selection:
		this.srcFolderDF.setItems((String[]) srcFolderList.toArray(new String[srcFolderList.size()]));
		
		// select the given source folder, or the first one:
		if(newSrcFolder != null) {
			// The text is set directly, even if it is not among the listed items.
			this.srcFolderDF.setText(newSrcFolder);
		}
		else {
			this.srcFolderDF.selectItem(0);
		}
	}


	/**
	 * @return Returns the srcFolderDF.
	 */
	public ComboDialogField getSrcFolderDF() {
		return srcFolderDF;
	}


	/**
	 * @return Returns the packageDF.
	 */
	public StringButtonDialogField getPackageDF() {
		return packageDF;
	}


	/**
	 * @return List of all dialog fields generated by this
	 * helper
	 */
	public List getAllDialogFields() {
		// Returns the button fields first, then the source folder combo, then the package field.
		List dfs = new ArrayList();
		dfs.add(this.newSrcFolderDF);
		dfs.add(this.newPackageDF);
		dfs.add(this.srcFolderDF);
		dfs.add(this.packageDF);
		
		return dfs;
	}


	/**
	 * Sets the Java project and, if it changed, refreshes the source folder list.
	 * 
	 * @param project
	 */
	public void setJavaProject(IJavaProject project) {
		// The comparison is by reference. Passing the same project again does not re-read its
		// source folders.
		if(this.javaProject != project) {
			this.javaProject = project;
			updateSrcFolderAndSelect(null);
		}
	}


	public String getSrcFolder() {
		return srcFolderDF.getText();
	}


	/**
	 * @return Returns the javaProject.
	 */
	public IJavaProject getJavaProject() {
		return javaProject;
	}


	public String getPackage() {
		return packageDF.getText();
	}


	/**
	 * @param enableLabel
	 */
	public void enableLabel(boolean enableLabel) {
		javaPackageLabel.setEnabled(enableLabel);
	}

	/**
	 * <p>
	 * Validates the package. Warns as an error if the Java Element (which it is converted to)
	 * is invalid. If the package is empty, a warning is returned.
	 * </p>
	 * @return
	 */
	public IStatus validate() {
		return validate(true);
	}

	/**
	 * <P>
	 * Can check for an empty package -- however lets the caller decide whether
	 * the default package is acceptable.
	 * <p>
	 * @param warnOnEmptyPackage
	 * @return
	 */
	public IStatus validate(boolean warnOnEmptyPackage) {
		IStatus status = Util.getOKStatus();
		
		String pFragment = this.packageDF.getText();

		// An empty package means the default package. It yields a warning only when
		// warnOnEmptyPackage is set; otherwise the status stays OK.
		if(Util.isNullOrEmpty(pFragment)) {
			if(warnOnEmptyPackage) {
				status = new StatusInfo(IStatus.WARNING, Messages.SrcPackageDialogFieldHelper_warning_empty_package);
			}
		}
		else { // package name is not empty
			// check Java package name:
			status = JavaConventions.validatePackageName(pFragment);
			// Name warnings, such as discouraged names, fall through to the existence check. A
			// name that is found keeps that warning as the returned status.
			if(status.getSeverity() != IStatus.ERROR) {
				// if applicable, ensure the package exists:
				IPath packagePath = getPackageFragmentPath();
				IPackageFragment fragment = null;
				try {
					// A lookup failure is treated the same as a missing package and reported as an
					// error.
					fragment = this.javaProject.findPackageFragment(packagePath);
				} catch (JavaModelException e) {
				}
				
				if(fragment == null) {
					status = new StatusInfo(IStatus.ERROR, Messages.SrcPackageDialogFieldHelper_error_package_doesnotexist);
				}
			}
		}
		
		return status;
	}
	

	/**
	 * Returns true if the class with the name className already
	 * exists in the project
	 * 
	 * @param className
	 * @return
	 */
	public boolean classExists(String className) {
		// For source folder "src", package "a.b" and class "Foo" this checks
		// "/proj/src/a/b/Foo.java". The path includes the project because it comes from the
		// container's full path.
		IPath classPath = getPackageFragmentPath().append(new Path(new StringBuffer("/").append(className).append(".java").toString())); //$NON-NLS-1$ //$NON-NLS-2$
		IFile fileObj = Util.getWorkspaceRoot().getFile(classPath);
		
		if(fileObj == null) {
			return false;
		}

		if(fileObj.exists()) {
			return true;
		}
		
		// file doesn't exist in the project, check to see if there
		// is a hidden file on the file system
		URI absPath = fileObj.getLocationURI();
		
		if(absPath != null) {
			IFileStore store;
			
			try {
				store = EFS.getStore(absPath);
				return store.fetchInfo().exists();
			} catch (CoreException e) {
				// if we can't resolve a store, just assume the file doesn't really exist
				return false;
			}
		}
		
		return false;
	}


	protected String createSourceFolder(IProject project) {
		String result = null;
		
		NewSourceFolderCreationWizard wiz = new NewSourceFolderCreationWizard();

		// prepare and open wizard:
		IStructuredSelection selection = new StructuredSelection(project);

		wiz.init(Util.getActiveWorkbench(), selection);
		WizardUtil.launchWizard(wiz);
		
		// get the resulting element:
		IJavaElement element = wiz.getCreatedElement();
		
		if(element != null) {
			if(element.getElementType() == IJavaElement.PACKAGE_FRAGMENT_ROOT) {
				IPath path = element.getPath();
				
				// remove the project name from the path:
				path = path.removeFirstSegments(1);
				
				// convert:
				result = path.toPortableString();
			}
		}
		return result;
	}


	protected String createPackage() {
		NewPackageCreationWizard wizard = new NewPackageCreationWizard();

		// the wizard is initialized with the selected source container
		IContainer folder = getSourceContainer();

		IStructuredSelection selection = new StructuredSelection(folder);
		
		wizard.init(Util.getActiveWorkbench(), selection);
		WizardUtil.launchWizard(wizard);
		
		// return the name of the newly created package:
		IJavaElement element = wizard.getCreatedElement();
		if(element == null) {
			return null;
		}
		
		if(element.getElementType() == IJavaElement.PACKAGE_FRAGMENT) {
			return element.getElementName();
		}
		
		return null;
	}

	public IContainer getSourceContainer() {
		// The text is trimmed here, and blank text falls back to the project.
		String srcFolder = this.srcFolderDF.getText().trim();
		IContainer folder = null;
		
		if(!Util.isNullOrEmpty(srcFolder)) {
			try {
				folder = (IContainer) javaProject.getProject().getFolder(srcFolder);
			}
			catch(Exception e) { 
				// unable to find resource to add
			}
		}
		// With no usable source folder text, packages resolve directly under the project root.
		folder = (folder != null) ? folder : (IContainer) this.javaProject.getProject(); // fall back to the project
		
		return folder;
	}
	
	/**
	 * <p>Returns the full package path for this selection, including SRC folder, project name (if applicable),
	 * and the specified package.</p>
	 * @return
	 */
	public IPath getPackageFragmentPath() {
		IContainer srcContainer = getSourceContainer();

		String pFragment = this.packageDF.getText().trim();
		// For package "com.acme.ui" under source folder "src" this gives "/proj/src/com/acme/ui".
		// An empty package gives the source container's own path.
		pFragment = pFragment.replace('.', '/');
		
		// get the full path name:
		IPath packagePath = srcContainer.getFullPath().append(pFragment);
		
		return packagePath;
	}
	
	
	public IPackageFragmentRoot getPackageFragmentRoot() {
		String srcFolder = this.srcFolderDF.getText();

		try {
			// find the package fragment root for /project/srcfolder
			return javaProject.findPackageFragmentRoot(new Path(new StringBuffer("/").append(javaProject.getElementName()).append("/").append(srcFolder).toString())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch(JavaModelException e) {
			return null;
		}
		
	}
	
	
	public IPackageFragment getPackageFragment() {
		IPackageFragmentRoot root = getPackageFragmentRoot();
		IPackageFragment fragment = null;
		if(root != null) {
			String pfText = this.packageDF.getText();
			fragment = root.getPackageFragment(pfText);
		}
		
		return fragment;
	}
	
	
	
	/**
	 * Cached on first use by selectPackage. The access is not synchronized, but a repeated lookup
	 * stores the same class again.
	 */
	static Class packageFragmentClass;

	protected String selectPackage() {
		StandardJavaElementContentProvider provider= new StandardJavaElementContentProvider();
		ILabelProvider labelProvider= new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);	
		ElementTreeSelectionDialog dialog= new ElementTreeSelectionDialog(null, labelProvider, provider);		
		dialog.setSorter(new JavaElementSorter());
		dialog.setTitle(Messages.SrcPackageDialogFieldHelper_dialog_package_selection_title);
		dialog.setMessage(Messages.SrcPackageDialogFieldHelper_dialog_package_selection_message);
		Class[] filterTypes = new Class[1];
		Class type = packageFragmentClass;
		if(type == null) {
			try {
				type = Class.forName("org.eclipse.jdt.core.IPackageFragment");
			}
			catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			packageFragmentClass = type;
		}
		
		filterTypes[0] = type;
		dialog.addFilter(new TypedViewerFilter(filterTypes));
		
		IContainer folder = getSourceContainer();
		IPackageFragmentRoot packageRoot = javaProject.getPackageFragmentRoot(folder);

		// With a resolved root the dialog shows only that source folder's packages.
		if (packageRoot != null && packageRoot.exists())
			dialog.setInput(packageRoot);
		else
			dialog.setInput(javaProject); // show the whole project
			
					
		if (dialog.open() == Window.OK) {
			Object element= dialog.getFirstResult();
			// Cancelling, or picking anything other than a package, yields null, so the package
			// text stays unchanged.
			if (element instanceof IPackageFragment) {
				return ((IPackageFragment) element).getElementName();
			}
		}
		return null;
	}
}
