package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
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

	public NewEasyStrutsWizardPage(String pageName) {
		super(pageName);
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

	/** Shows text as the tool tip of the field's label and text. */
	protected void toolTip(String pageName, DialogField field, String text) {
		if (field.getLabelControl(null) != null)
			field.getLabelControl(null).setToolTipText(text);
	}

	private IJavaProject getJavaProject() {
		IWebProject webProject = getWebProject();
		return webProject == null ? null : JavaCore.create(webProject.getProject());
	}

	private NewEasyStrutsWizard getStrutsWizard() {
		return (getWizard() instanceof NewEasyStrutsWizard) ? (NewEasyStrutsWizard) getWizard() : null;
	}
}
