package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.ws.xfire.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the framework pages of the bottom-up scenario: a web service made from an existing (or
 * new) Java class of the chosen project. The new web service wizard sets the project on each pass
 * and calls doFinish before the framework generates the service.
 */
public abstract class NewWebServiceBottomUpWizardPage extends XFireWizardPage {

	protected IJavaProject javaProject;

	protected Label projectLabel;

	protected Group codeDetailsGroup;

	protected ComboDialogField styleUseDF;

	/** Package, service interface and implementation class of a generated service. */
	protected String packageName;
	protected String serviceIFClass;
	protected String serviceImplClass;

	private JavaTypeCompletionProcessor typeCompletionProcessor;

	protected NewWebServiceBottomUpWizardPage() {
		super("NewWebServiceBottomUpWizardPage", //$NON-NLS-1$
				Messages.NewWebServiceBottomUpWizardPage_title_new_webservice_bottom_up,
				Messages.NewWebServiceBottomUpWizardPage_description_new_webservice_bottom_up);
	}

	/**
	 * Sets the project of the service. The project dependent controls are refreshed when the
	 * project changes and the page's controls exist.
	 */
	public void setProject(IProject project) {
		IJavaProject newProject = JavaCore.create(project);
		if (newProject == null || newProject.equals(javaProject))
			return;
		javaProject = newProject;
		if (typeCompletionProcessor != null)
			typeCompletionProcessor.setPackageFragment(getDefaultPackage());
		if (projectLabel != null && !projectLabel.isDisposed())
			initProjectDependentControls();
	}

	public IJavaProject getJavaProject() {
		return javaProject;
	}

	/**
	 * Refreshes the controls that show the project. Subclasses that show more override this.
	 */
	protected void initProjectDependentControls() {
		projectLabel.setText(javaProject.getElementName());
		projectLabel.getParent().layout();
	}

	/**
	 * Offers the types of the project as content assist in the text field.
	 *
	 * @param enableBaseTypes whether primitive types are offered too
	 */
	protected void addJavaContentAssist(Text text, boolean enableBaseTypes) {
		typeCompletionProcessor = new JavaTypeCompletionProcessor(enableBaseTypes, false);
		if (javaProject != null)
			typeCompletionProcessor.setPackageFragment(getDefaultPackage());
		ControlContentAssistHelper.createTextContentAssistant(text, typeCompletionProcessor);
	}

	private org.eclipse.jdt.core.IPackageFragment getDefaultPackage() {
		IPackageFragmentRoot root = getSourceRoot();
		return root == null ? null : root.getPackageFragment(""); //$NON-NLS-1$
	}

	/**
	 * @return the first source folder of the project, or null when it has none.
	 */
	protected IPackageFragmentRoot getSourceRoot() {
		if (javaProject == null)
			return null;
		try {
			IPackageFragmentRoot[] roots = javaProject.getPackageFragmentRoots();
			for (int i = 0; i < roots.length; i++) {
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE)
					return roots[i];
			}
		} catch (JavaModelException e) {
			// no source folder
		}
		return null;
	}

	/**
	 * Whether the service is made from a new class rather than an existing one.
	 */
	public abstract void setNewMode(boolean value);

	/**
	 * Updates the wizard's list of missing libraries for this framework. Frameworks whose
	 * bottom-up services need libraries on the project override this.
	 */
	public void updateMissingLibPage() {
	}

	/**
	 * Called when the wizard finishes, before the framework generates the service.
	 */
	public void doFinish() {
	}

	public String getPackageName() {
		return packageName;
	}

	public String getServiceIFClass() {
		return serviceIFClass;
	}

	public String getServiceImplClass() {
		return serviceImplClass;
	}

	public IFile getServiceIFFile() {
		return getJavaFile(serviceIFClass);
	}

	public IFile getServiceImplFile() {
		return getJavaFile(serviceImplClass);
	}

	/**
	 * @return the source file of the simple class name in the package, in the first source
	 *         folder, or null when the project has no source folder.
	 */
	protected IFile getJavaFile(String className) {
		IPackageFragmentRoot root = getSourceRoot();
		if (root == null || className == null)
			return null;
		String folder = packageName == null ? "" : packageName.replace('.', '/'); //$NON-NLS-1$
		return javaProject.getProject().getFile(root.getResource().getProjectRelativePath()
				.append(folder).append(className + ".java")); //$NON-NLS-1$
	}
}
