/*
 * Provides the Eclipse new-project wizard for Angular projects, built on a
 * NewAngularProjectDataModelProvider. It adds a settings page and a commands page after the base
 * pages. It allows finishing only once the settings page reports that the CLI versions are loaded.
 * Before finishing, it copies the selected working sets into the model; afterwards it selects the
 * new project, records a metric and opens a cheat sheet.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.ui.handler.OpenCheatSheetRunnable;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

public class NewAngularProjectWizard extends DataModelWizard implements IWorkbenchWizard, INewWizard, IExecutableExtension {

	private IStructuredSelection selection;
	private NewAngularProjectWizardPage newProjectPage;
	private IConfigurationElement element;
	private NewAngularProjectDataModelProvider provider;

	public NewAngularProjectWizard() {
		super();
		setWindowTitle("New Angular Project");
		setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.privavik.eclipse.code.angular.ui", "images/angular_wiz.png"));
		setNeedsProgressMonitor(true);
	}

	@Override
	protected void doAddPages() {
		super.doAddPages();

		newProjectPage = new NewAngularProjectWizardPage(getDataModel());
		addPage(newProjectPage);
		addPage(new NewAngularProjectCommandsPage(getDataModel()));
	}

	@Override
	protected IDataModelProvider getDefaultProvider() {
		// The provider is created once and reused, so every call returns the same model logic.
		if(provider == null) {
			provider = new NewAngularProjectDataModelProvider();
		}
		return provider;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The engine is started when the workbench initializes the wizard, before any page is
		// shown.
		vU.B__111164asdlkfjw2asl_23(true, true);
		CodeUIUtil.startCodeMixEngineIfNecessary();
		this.selection = selection;
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	protected boolean isCancelable() {
		return true;
	}

	@Override
	protected boolean prePerformFinish() {
		IDataModel dataModel = getDataModel();
		// The working sets are kept on the page, so they must be copied into the model before the
		// base finish runs the operation.
		dataModel.setProperty("INodejsProjectDataModelProperties.WORKING_SETS", newProjectPage.getSelectedWorkingSets());
		// The element used here is the one stored by setInitializationData.
		BasicNewProjectResourceWizard.updatePerspective(element);
		return super.prePerformFinish();
	}

	public String getProjectName() {
		return getDataModel().getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
	}

	@Override
	public boolean canFinish() {
		// The CLI version check keeps Finish disabled while the version list is still loading,
		// even when every page is valid.
		if(super.canFinish() && newProjectPage.isCLIVersionsLoaded()) {
			return true;
		}
		return false;
	}

	@Override
	protected void postPerformFinish() throws InvocationTargetException {
		super.postPerformFinish();

		//select new project in workbench
		String projName = getProjectName();
		// The project is looked up by the name the model holds after the base finish has run.
		IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
		BasicNewResourceWizard.selectAndReveal(newProject, PlatformUI.getWorkbench().getActiveWorkbenchWindow());

		//metrics
		AngularMetricsProvider.newProjectCreated();
		
		//open cheat sheet
		Display.getDefault().asyncExec(new OpenCheatSheetRunnable("com.privavik.eclipse.modernweb.angular2.createproject"));

	}

	@Override
	public void setInitializationData(IConfigurationElement element, String propertyName, Object data)
			throws CoreException {

		// Only the configuration element is kept; propertyName and data are ignored.
		this.element = element;
	}
}
