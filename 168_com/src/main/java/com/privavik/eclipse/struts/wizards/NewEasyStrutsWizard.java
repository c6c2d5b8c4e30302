package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.struts.easystruts.core.StrutsProject;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base of the Struts wizards: the web project and Struts version they work on, the config element an edit wizard
 * was opened for (with its place in struts-config.xml) and the config the wizard made. A wizard whose Struts
 * version finds no web project to work on shows only the ErrorWizardPage; else its own pages (setPages). Finish
 * runs perform.
 */
public abstract class NewEasyStrutsWizard extends NewCoreWizard {

	/** The page of NewStrutsSupportCreationWizard. */
	protected NewStrutsSupportWizardPage strutsSupportWizardPage;

	private IWebProject webProject;
	private int strutsVersion = -1;
	private Object editConfig;
	private int srcOffset;
	private int srcLength;
	private Object result;

	public NewEasyStrutsWizard() {
		setNeedsProgressMonitor(true);
	}

	/** A wizard for the given web project (Add Struts Capabilities). */
	public NewEasyStrutsWizard(IWebProject theWebProject) {
		this();
		webProject = theWebProject;
	}

	/** Adds the wizard's own pages. */
	public abstract void setPages();

	/** Does the wizard's work on Finish; false keeps the wizard open. */
	public abstract boolean perform();

	/** Whether the wizard works for the Struts version (0 = 1.0, 1 = 1.1, 2 = 1.2). */
	public abstract boolean isWizardSupported(int version);

	/** Whether the wizard needs a Struts project (module) of its version to work on. */
	public boolean isModuleRequired() {
		return true;
	}

	/** Whether the wizard has one subclass a Struts version. */
	public boolean hasConfigurableVersion() {
		return false;
	}

	protected void preAddPages() {
		if (isModuleRequired() && (webProject == null || !isWizardSupported(strutsVersion)))
			addPage(new ErrorWizardPage("error", strutsVersion)); //$NON-NLS-1$
		else
			setPages();
	}

	public boolean performFinish() {
		return perform();
	}

	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		// the work is done in perform
	}

	/**
	 * Takes the selected project as the web project when it is a Struts project of this wizard's version (any
	 * version when the wizard has none set).
	 */
	protected void initWebProject() {
		webProject = null;
		IProject project = ProjectEclipseUtils.getSelectedProject();
		if (project == null || !project.isOpen())
			return;
		StrutsProject strutsProject = getStrutsProject(project);
		if (strutsProject == null || (strutsVersion >= 0 && strutsProject.getStrutsVersion() != strutsVersion))
			return;
		webProject = J2EECore.getDefault().getWebProject(project);
	}

	public IWebProject getWebProject() {
		return webProject;
	}

	/** The Struts project of the web project; with anyProject also one without Struts support yet. */
	protected StrutsProject getStrutsProject(boolean anyProject) {
		if (webProject == null)
			return null;
		StrutsProject strutsProject = getStrutsProject(webProject.getProject());
		if (strutsProject == null && anyProject)
			strutsProject = new StrutsProject(webProject.getProject());
		return strutsProject;
	}

	private static StrutsProject getStrutsProject(IProject project) {
		return com.privavik.struts.easystruts.core.StrutsProjectRegistry.getSingleton().getStrutsProject(project);
	}

	public int getStrutsVersion() {
		return strutsVersion;
	}

	public void setStrutsVersion(int version) {
		strutsVersion = version;
	}

	/** Makes the wizard an edit wizard of the config element found at offset/length in struts-config.xml. */
	public void setEditData(Object config, int offset, int length) {
		editConfig = config;
		srcOffset = offset;
		srcLength = length;
	}

	public boolean isEditor() {
		return editConfig != null;
	}

	/** The edited config when it is of the given class; else null (a new element). */
	public Object getConfig(Class configClass) {
		return configClass.isInstance(editConfig) ? editConfig : null;
	}

	public int getSrcOffset() {
		return srcOffset;
	}

	public int getSrcLength() {
		return srcLength;
	}

	/** The config the wizard made on Finish. */
	public Object getResult() {
		return result;
	}

	public void setResult(Object config) {
		result = config;
	}

	/** The text, or null when it is empty (an absent attribute). */
	protected static String emptyIsNull(String text) {
		return (text == null || text.trim().length() == 0) ? null : text;
	}

	/** The wizard banner of the Struts plug-in's image registry. */
	protected ImageDescriptor create(String imageKey) {
		return StrutsPlugin.getDefault() == null ? null : StrutsPlugin.getDefault().getImageDescriptor(imageKey);
	}
}
