/*
 * Imports an existing Angular project into the workspace through a data-model wizard whose
 * properties come from ImportAngularProjectDataModelProvider. The platform calls
 * setInitializationData and init, and init builds the main page on the shared data model.
 * doAddPages then adds that page and a commands page, so init must run first. The main page calls
 * getSelection while it builds its working set group. Before finishing, the project nature and the
 * chosen working sets go into the model. After finishing, the new project is revealed, the
 * terminal view switches to it, an import metric is recorded and a cheat sheet is queued.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.angular2.ui.handler.OpenCheatSheetRunnable;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.webclipse.terminal.ui.TerminalViewsManager;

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

public class ImportExistingProjectWizard extends DataModelWizard implements
		IImportWizard, IExecutableExtension {

	ImportAngularProjectWizardPage mainPage;
    private IStructuredSelection selection;
    private IConfigurationElement element;
    private final static String FACET_NATURE = "org.eclipse.wst.common.project.facet.core.nature"; //$NON-NLS-1$

	public ImportExistingProjectWizard() {

	}

	/**
	 * Reads the name from the shared data model; postPerformFinish uses it to find the project
	 * that was just imported.
	 */
	private String getProjectName() {
		return getDataModel().getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
	}

	@Override
	public Image getDefaultPageImage() {
		return Angular2UIPlugin.getDefault().getImage("images/wizban.png");
	}
	
	@Override
	protected boolean isCancelable() {
		return true;
	}
	
	/**
	 * Has to run before doAddPages, because mainPage is created only here; if it did not,
	 * doAddPages would add a null page.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		vU.BPW__111164asdlkfjw2asl_23(true, true);
		// The main page reads this back through getSelection, casting its wizard to this class, to
		// choose the initial working sets.
		this.selection = selection;
		setWindowTitle("Import Project");
		setNeedsProgressMonitor(true);
		
		mainPage = new ImportAngularProjectWizardPage(getDataModel(), "Import Angular Project");
		mainPage.setTitle("Import Angular Project");
		mainPage.setDescription("Select a directory to search for existing Angular project to import to Eclipse.");
	}
	
    public void setSelection(IStructuredSelection selection) {
    	this.selection = selection;
    }
    public IStructuredSelection getSelection() {
    	return this.selection;
    }

    @Override
	public void doAddPages() {
		// The main page comes before the commands page, and any pages from the superclass are
		// added after both.
		addPage(mainPage);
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
		// Sets the faceted-project nature as the only nature, replacing any natures already in the
		// model.
		dataModel.setProperty("IProjectCreationPropertiesNew.PROJECT_NATURES", new String[] {FACET_NATURE});
		// Reads the working sets selected in the group that the main page built in
		// createTopLevelComposite.
		dataModel.setProperty("INodejsProjectDataModelProperties.WORKING_SETS", mainPage.getSelectedWorkingSets());
		// Uses the configuration element stored by setInitializationData.
		BasicNewProjectResourceWizard.updatePerspective(element);
		return super.prePerformFinish();
	}
	
	
	@Override
	protected void postPerformFinish() throws InvocationTargetException {
		// The superclass finish runs first, so the imported project already exists when it is
		// looked up and revealed below.
		super.postPerformFinish();
		String projName = getProjectName();
		IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
		BasicNewResourceWizard.selectAndReveal(newProject, PlatformUI
				.getWorkbench().getActiveWorkbenchWindow());
		TerminalViewsManager.getActiveWorkbenchPageTerminalView(true).setActivePage(newProject);
		AngularMetricsProvider.projectImported();
		// asyncExec opens the cheat sheet later on the UI thread, after the rest of the finish
		// handling is done.
		Display.getDefault().asyncExec(new OpenCheatSheetRunnable("com.privavik.eclipse.modernweb.angular2.importproject"));
		vU.UP__MjAxNTA4MTc_19(1);
	}

    /**
     * The platform passes in the extension's configuration element, which prePerformFinish later
     * hands to updatePerspective.
     */
    public void setInitializationData(IConfigurationElement element, String propertyName, Object data) throws CoreException {
    	this.element = element;
    }


}
