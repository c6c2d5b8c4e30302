/*
 * Creates a new Angular project through a data-model wizard backed by a
 * NewAngular2ProjectDataModelProvider. The provider is made once and kept. Pages come in this
 * order: any superclass pages, then the project page, then the commands page. Both the project
 * page and the commands page share one data model. Finish stays disabled until the project page
 * reports that CLI versions are loaded. Before finishing, the nature and the working sets are
 * written into the model. After finishing, the new project is revealed, the terminal view switches
 * to it, a creation metric is recorded and a cheat sheet is queued on the UI thread.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.core.vU;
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

@SuppressWarnings("restriction")
public class NewAngular2ProjectWizard extends DataModelWizard implements IWorkbenchWizard,
        INewWizard, IExecutableExtension {
    private static final String FACET_NATURE = "org.eclipse.wst.common.project.facet.core.nature"; //$NON-NLS-1$
    private IStructuredSelection selection;
 
    private NewAngular2ProjectWizardPage newProjectPage;
    private IConfigurationElement element;
    /**
     * Kept after the first getDefaultProvider call, so each later call returns the same instance.
     */
    private NewAngular2ProjectDataModelProvider provider;

    public NewAngular2ProjectWizard() {
        super();
        setWindowTitle("New Angular Project");
        // The banner image is looked up by plugin id and path from the plugin that holds it.
        setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
                "com.privavik.eclipse.modernweb.angular2.ui", "images/wizban.png"));
        setNeedsProgressMonitor(true);
    }

    @Override
    protected void doAddPages() {
        // The superclass pages are added before the project page, the opposite of the import
        // wizard's order.
        super.doAddPages();
        // prePerformFinish and canFinish use this field, so they rely on doAddPages having run.
        newProjectPage = new NewAngular2ProjectWizardPage(getDataModel());
        addPage(newProjectPage);
        addPage(new NewAngular2ProjectCommandsPage(getDataModel()));
    }
    
    @Override
    protected IDataModelProvider getDefaultProvider() {
        if (provider == null) {
            provider = new NewAngular2ProjectDataModelProvider(); 
        }
        return provider; 
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        vU.BPW__111164asdlkfjw2asl_23(true, true);
        // Only stored here and returned by getSelection.
        this.selection = selection;
    }

    public IStructuredSelection getSelection() {
        return selection;
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }
    
    
    @Override
    protected boolean prePerformFinish() {
        IDataModel dataModel = getDataModel();
        // Sets the faceted-project nature as the only nature, replacing any natures already in the
        // model.
        dataModel.setProperty("IProjectCreationPropertiesNew.PROJECT_NATURES", new String[] {FACET_NATURE});
        // Reads the working sets chosen on the project page.
        dataModel.setProperty("INodejsProjectDataModelProperties.WORKING_SETS", newProjectPage.getSelectedWorkingSets());
        // Uses the configuration element stored by setInitializationData.
        BasicNewProjectResourceWizard.updatePerspective(element);
        return super.prePerformFinish();
    }

    public String getProjectName() {
        return getDataModel().getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
    }
    
    @Override
    public boolean canFinish() {
        // Example: every page is complete but the CLI versions have not loaded, so the superclass
        // check passes and the page flag returns false.
        if (!super.canFinish()) {
            return false;
        } else {
            return newProjectPage.isCLIVersionsLoaded();
        }
    }
    
    
    @Override
    protected void postPerformFinish() throws InvocationTargetException {
        // The superclass finish runs first, so the created project exists before it is looked up
        // by name.
        super.postPerformFinish();
        String projName = getProjectName();
        // getProject returns a handle for that name, and selectAndReveal then shows it in the
        // active window.
        IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
        BasicNewResourceWizard.selectAndReveal(newProject, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        TerminalViewsManager.getActiveWorkbenchPageTerminalView(true).setActivePage(newProject);
        AngularMetricsProvider.newProjectCreated();
        // Queued with asyncExec, so the cheat sheet opens after the rest of the finish handling is
        // done.
        Display.getDefault().asyncExec(new OpenCheatSheetRunnable("com.privavik.eclipse.modernweb.angular2.createproject"));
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
