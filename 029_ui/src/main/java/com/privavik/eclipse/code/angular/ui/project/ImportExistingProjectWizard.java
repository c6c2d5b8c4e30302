/*
 * Eclipse import wizard for existing Angular projects, built on an IDataModel from
 * ImportAngularProjectDataModelProvider that the main page and a commands page share. init creates
 * mainPage, so it must run before doAddPages adds that page followed by the commands page. On
 * finish, prePerformFinish copies the chosen working sets into the model and updates the
 * perspective. After the base finish, postPerformFinish selects the project named in the model,
 * records the import metric and queues a cheat sheet to open.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.ui.AngularUI;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

@SuppressWarnings("restriction")
public class ImportExistingProjectWizard extends DataModelWizard implements IImportWizard, IExecutableExtension {

	/**
	 * Created in init; doAddPages and prePerformFinish both use it.
	 */
	ImportAngularProjectWizardPage mainPage;

	private IStructuredSelection selection;
	/**
	 * Stored by setInitializationData and passed to updatePerspective on finish.
	 */
	private IConfigurationElement element;

	/**
	 * The name comes from the model, so it matches the read-only field on mainPage.
	 */
	private String getProjectName() {
		return getDataModel().getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
	}

	@Override
	public Image getDefaultPageImage() {
		return AngularUI.getDefault().getImage("images/angular_wiz.png"); //$NON-NLS-1$
	}

	public ImportExistingProjectWizard() {
	}

	@Override
	protected boolean isCancelable() {
		// Returning true lets the user cancel the wizard.
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		vU.B__111164asdlkfjw2asl_23(true, true);
		CodeUIUtil.startCodeMixEngineIfNecessary();

		// Kept so mainPage can read it through getSelection when it builds its working set group.
		this.selection = selection;
		setWindowTitle("Import Project"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);

		// The page gets the wizard's own data model, so its bound controls write the values that
		// the finish steps read.
		mainPage = new ImportAngularProjectWizardPage(getDataModel(), "Import Angular Project"); //$NON-NLS-1$
		mainPage.setTitle("Import Angular Project"); //$NON-NLS-1$
		mainPage.setDescription("Select a directory to search for existing Angular project to import to Eclipse."); //$NON-NLS-1$
	}

	public void setSelection(IStructuredSelection selection)
	{
		this.selection = selection;
	}

	public IStructuredSelection getSelection()
	{
		return selection;
	}

	@Override
	public void doAddPages() {
		addPage(mainPage);
		// Added second, so Next from mainPage leads here, gated by mainPage.canFlipToNextPage.
		addPage(new ImportAngularProjectCommandsPage(getDataModel()));
		super.doAddPages();
	}

	@Override
	protected IDataModelProvider getDefaultProvider() {
		return new ImportAngularProjectDataModelProvider();
	}

	@Override
	protected boolean prePerformFinish() {

		IDataModel dataModel = getDataModel();
		// Working sets are not bound to a model property by the page, so they are copied into the
		// model before the base finish runs.
		dataModel.setProperty("INodejsProjectDataModelProperties.WORKING_SETS", mainPage.getSelectedWorkingSets());
		BasicNewProjectResourceWizard.updatePerspective(element);
		return super.prePerformFinish();
	}

	@Override
	protected void postPerformFinish() throws InvocationTargetException {
		super.postPerformFinish();
		String projName = getProjectName();
		// getProject returns a handle for the name from the model, which is then selected and
		// revealed in the active window.
		IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
		BasicNewResourceWizard.selectAndReveal(newProject, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		AngularMetricsProvider.projectImported();
		// asyncExec defers opening the cheat sheet until the UI thread runs it, after the finish
		// handling has returned.
		Display.getDefault()
				.asyncExec(new OpenCheatSheetRunnable("com.privavik.eclipse.modernweb.angular2.importproject")); //$NON-NLS-1$
	}

	@Override
	public void setInitializationData(IConfigurationElement element, String propertyName, Object data)
			throws CoreException {

		// Only the configuration element is kept; propertyName and data are ignored.
		this.element = element;
	}
}
