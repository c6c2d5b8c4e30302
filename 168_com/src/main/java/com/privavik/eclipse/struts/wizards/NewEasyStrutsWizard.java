package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.struts.easystruts.core.StrutsProject;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ActionForward;
import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.FormPropertyConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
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

	/** The page of NewForwardCreationWizard. */
	protected NewForwardWizardPage forwardWizardPage;

	/** The page of NewExceptionCreationWizard1_1. */
	protected NewExceptionWizardPage exceptionWizardPage;

	/** The page of NewMessageResourcesCreationWizard1_1. */
	protected NewMessageResourcesWizardPage messageResourcesWizardPage;

	/** The page of NewDatasourceCreationWizard. */
	protected NewDatasourceWizardPage datasourceWizardPage;

	/** The page of NewPlugInCreationWizard1_1. */
	protected NewPlugInWizardPage plugInWizardPage;

	/** The action page of NewActionCreationWizard and NewActionAndFormCreationWizard. */
	protected NewActionMultipageWizardPage actionWizardPage;

	/** The form bean page of NewFormCreationWizard and NewActionAndFormCreationWizard. */
	protected NewFormMultipageWizardPage formWizardPage;

	/** The page of NewModuleCreationWizard1_1. */
	protected NewModuleWizardPage moduleWizardPage;

	/** The Struts project the module wizard works on (updateProjectPath). */
	protected StrutsProject strutsProject;

	/** The generator of the classes and pages of the action and form wizards. */
	protected com.privavik.struts.velocity.VelocityStrutsGenerator xsltStrutsGenerator;

	/** The prefix of the project-relative paths the wizards write to: the project's root. */
	protected String projectPath = ""; //$NON-NLS-1$

	protected IWebProject webProject;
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

	/** Makes the project (a Struts project) the one the wizard works on. */
	protected void updateProjectPath(IProject project) {
		strutsProject = getStrutsProject(project);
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

	/**
	 * The forward that the forward page describes: name, path, redirect; contextRelative from Struts 1.1 on, module
	 * from Struts 1.2 on. An edited forward keeps its parent (the action of a local forward).
	 */
	protected ForwardConfig retriveForward(ActionForward theForward) {
		ActionForward forward = new ActionForward();
		forward.setName(forwardWizardPage.name.getText().trim());
		forward.setPath(forwardWizardPage.path.getText().trim());
		forward.setRedirect(forwardWizardPage.att.isSelected(0));
		if (getStrutsVersion() > 0)
			forward.setContextRelative(forwardWizardPage.att.isSelected(1));
		if (getStrutsVersion() > 1)
			forward.setModule(emptyIsNull(forwardWizardPage.module.getText().trim()));
		if (theForward != null)
			forward.setParent(theForward.getParent());
		return forward;
	}

	/**
	 * The exception handler that the exception page describes: key, type, path, scope, handler and bundle (an empty
	 * one is no attribute). The edited exception is the one filled in.
	 */
	protected ExceptionConfig retriveExceptionConfig(ExceptionConfig theException) {
		ExceptionConfig exception = theException != null ? theException : new ExceptionConfig();
		exception.setKey(exceptionWizardPage.key.getText().trim());
		exception.setType(exceptionWizardPage.type.getText().trim());
		exception.setPath(emptyIsNull(exceptionWizardPage.path.getText().trim()));
		exception.setScope(emptyIsNull(exceptionWizardPage.scope.getText().trim()));
		exception.setHandler(emptyIsNull(exceptionWizardPage.handler.getText().trim()));
		exception.setBundle(emptyIsNull(exceptionWizardPage.bundle.getText().trim()));
		return exception;
	}

	/**
	 * The message resources that the page describes: parameter (the bundle), key (none for the default bundle) and
	 * whether undefined keys give null. The edited one is the one filled in.
	 */
	protected MessageResourcesConfig retriveMessageResources(MessageResourcesConfig theMsgResource) {
		MessageResourcesConfig config = theMsgResource != null ? theMsgResource : new MessageResourcesConfig();
		config.setParameter(messageResourcesWizardPage.parameter.getText().trim());
		config.setKey(emptyIsNull(messageResourcesWizardPage.key.getText().trim()));
		config.setNull(messageResourcesWizardPage.att.isSelected(0));
		return config;
	}

	/**
	 * Creates the (empty) properties file of the resource bundle that the parameter names (a.b.Resources:
	 * a/b/Resources.properties in the first source folder of the Struts project) when it is not there.
	 */
	protected void createResources(StrutsProject strutsProject, String parameter) throws CoreException {
		if (strutsProject == null || emptyIsNull(parameter) == null)
			return;
		for (IPackageFragmentRoot root : JavaCore.create(strutsProject.getProject()).getPackageFragmentRoots()) {
			if (root.getKind() != IPackageFragmentRoot.K_SOURCE)
				continue;
			IPath path = root.getResource().getProjectRelativePath().append(parameter.trim().replace('.', '/') + ".properties"); //$NON-NLS-1$
			IFile file = strutsProject.getProject().getFile(path);
			if (!file.exists())
				new com.privavik.struts.velocity.VelocityResourceWriter(getContainer()).write(path.toString(), ""); //$NON-NLS-1$
			return;
		}
	}

	/**
	 * The data source that the page describes: key and type, and a set-property of each of its connection fields
	 * that is filled in (autoCommit and readOnly always). The edited one is the one filled in; its other
	 * set-properties stay.
	 */
	protected DataSourceConfig retriveDatasourceConfig(DataSourceConfig theDataSource) {
		NewDatasourceWizardPage page = datasourceWizardPage;
		DataSourceConfig config = theDataSource != null ? theDataSource : new DataSourceConfig();
		config.setKey(emptyIsNull(page.key.getText().trim()));
		config.setType(emptyIsNull(page.type.getText().trim()));
		setProperty(config, "description", page.description.getText()); //$NON-NLS-1$
		setProperty(config, "driverClass", page.driverClass.getText()); //$NON-NLS-1$
		setProperty(config, "url", page.url.getText()); //$NON-NLS-1$
		setProperty(config, "user", page.user.getText()); //$NON-NLS-1$
		setProperty(config, "password", page.password.getText()); //$NON-NLS-1$
		setProperty(config, "loginTimeout", page.loginTimeout.getText()); //$NON-NLS-1$
		setProperty(config, "minCount", page.minCount.getText()); //$NON-NLS-1$
		setProperty(config, "maxCount", page.maxCount.getText()); //$NON-NLS-1$
		setProperty(config, "autoCommit", String.valueOf(page.datasourceAtt.isSelected(0))); //$NON-NLS-1$
		setProperty(config, "readOnly", String.valueOf(page.datasourceAtt.isSelected(1))); //$NON-NLS-1$
		return config;
	}

	/** Sets the property of the data source to the value; an empty value removes it. */
	private static void setProperty(DataSourceConfig config, String property, String value) {
		SetPropertyConfig setProperty = config.findSetPropertyConfig(property);
		String text = emptyIsNull(value);
		if (text == null) {
			if (setProperty != null)
				config.removeSetPropertyConfig(setProperty);
		} else if (setProperty != null) {
			setProperty.setValue(text.trim());
		} else {
			config.addSetPropertyConfig(new SetPropertyConfig(property, text.trim()));
		}
	}

	/**
	 * The plug-in that the page describes: its class and the set-properties of its list, in their order. The edited
	 * one is the one filled in.
	 */
	protected PlugInConfig retrivePlugIn(PlugInConfig thePlugIn) {
		PlugInConfig config = thePlugIn != null ? thePlugIn : new PlugInConfig();
		config.setClassName(plugInWizardPage.className.getText().trim());
		config.removeSetPropertyConfigs();
		for (Object property : plugInWizardPage.setProperties.getElements())
			config.addSetPropertyConfig((SetPropertyConfig) property);
		return config;
	}

	/**
	 * The action that the action page describes: path, and its type, or the path it forwards to or includes; the
	 * form bean (the form page's in the action-and-form wizard) with its scope, input, attribute and validation; the
	 * parameter; its forwards and exception handlers. The edited action is the one filled in.
	 */
	protected ActionConfig retriveActionConfig(ActionConfig theAction) {
		NewActionMultipageWizardPage page = actionWizardPage;
		ActionConfig action = theAction != null ? theAction : new ActionConfig();
		action.setPath(page.path.getText().trim());
		action.setType(page.actionTyped.isSelected(0) ? page.type.getText().trim() : null);
		action.setForward(page.actionTyped.isSelected(1) ? emptyIsNull(page.forwardOrInclude.getText().trim()) : null);
		action.setInclude(page.actionTyped.isSelected(2) ? emptyIsNull(page.forwardOrInclude.getText().trim()) : null);
		String name = formWizardPage != null && page.isWithForm() ? formWizardPage.name.getText() : page.name.getText();
		action.setName(emptyIsNull(name.trim()));
		action.setScope(action.getName() == null ? null : page.scope.getText().trim());
		action.setInput(emptyIsNull(page.input.getText().trim()));
		action.setAttribute(emptyIsNull(page.attribute.getText().trim()));
		action.setParameter(emptyIsNull(page.parameter.getText().trim()));
		action.setValidate(page.validate.isSelected());
		for (org.apache.struts.config.ForwardConfig forward : action.findForwardConfigs())
			action.removeForwardConfig(forward);
		for (Object forward : page.forwards.getElements())
			action.addForwardConfig((ForwardConfig) forward);
		for (org.apache.struts.config.ExceptionConfig exception : action.findExceptionConfigs())
			action.removeExceptionConfig(exception);
		for (Object exception : page.exceptions.getElements())
			action.addExceptionConfig((ExceptionConfig) exception);
		return action;
	}

	/**
	 * The form bean that the form page describes: name, type (DynaActionForm's or a subclass's for a dynamic form)
	 * and its properties. The edited form bean is the one filled in.
	 */
	protected FormBeanConfig retriveFormBean(FormBeanConfig theForm) {
		NewFormMultipageWizardPage page = formWizardPage;
		FormBeanConfig form = theForm != null ? theForm : new FormBeanConfig();
		form.setName(page.name.getText().trim());
		form.setType(page.type.getText().trim());
		form.removeFormPropertyConfigs();
		for (Object property : page.properties.getElements())
			form.addFormPropertyConfig((FormPropertyConfig) property);
		return form;
	}

	/** prefix + text (a path), or nullValue when the text is empty. */
	protected static String emptyIsNull(String text, String prefix, String nullValue) {
		if (emptyIsNull(text) == null)
			return nullValue;
		String path = text.trim();
		return prefix + (path.startsWith("/") ? path : "/" + path); //$NON-NLS-1$ //$NON-NLS-2$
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
