/*
 * Workbench wizard for the update. init picks a project from the selection and stores its name and
 * the project itself in the data model. doAddPages adds the single details page, and the data
 * model wizard base class works with the provider returned by getDefaultProvider. The provider is
 * created once and reused. A metrics counter is bumped before the base class's post-finish
 * handling.
 */
package com.privavik.eclipse.modernweb.angular2.ui.update;

import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

@SuppressWarnings("restriction")
public class AngularCLIVersionUpdateWizard extends DataModelWizard implements
        IWorkbenchWizard {

    private IProject project;
    private AngularCLIVersionUpdateDataModelProvider modelProvider;

    public AngularCLIVersionUpdateWizard() {
        super();
        setWindowTitle("Migrate Angular project to Angular 4");
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // When nothing in the selection resolves to a project, project stays null and no project
        // properties are set. The details page then says that no project is selected.
        project = null;
        // Only the first selected element is considered. It is used directly if it is a project;
        // otherwise the project of its IResource adapter is taken.
        if (!selection.isEmpty()) {
            Object element = selection.getFirstElement();
            if (element instanceof IProject) {
                project = (IProject) element;
            } else if (element instanceof IAdaptable) {
                element = ((IAdaptable) element).getAdapter(IResource.class);
                if (element != null) {
                    project = ((IResource) element).getProject();
                }
            }
            if (project == null && (element instanceof IResource)) {
                project = ((IResource) element).getProject();
            }
            // Both properties are needed downstream: PROJECT_NAME for the operation's messages,
            // and PROJECT for the command defaults and the operation itself.
            if (project != null) {
                getDataModel().setProperty(
                        IAngularCLIVersionUpdateDataModelProperties.PROJECT_NAME,
                        project.getName());
                getDataModel().setProperty(
                        "IProjectCreationPropertiesNew.PROJECT", project);
            }
        }
    }

    public IProject getProject() {
        return project;
    }

    @Override
    protected void doAddPages() {
        super.doAddPages();
        // The page receives the project as resolved by init, which may be null.
        addPage(new AngularCLIVersionUpdateDetailsWizardPage(project));
    }

    @Override
    protected IDataModelProvider getDefaultProvider() {
        // Lazy creation makes every call return the same provider instance.
        if (modelProvider == null) {
            modelProvider = new AngularCLIVersionUpdateDataModelProvider();
        }
        return modelProvider;
    }

    @Override
    protected void postPerformFinish() throws InvocationTargetException {
        // track statistics
        AngularMetricsProvider.projectUpdated();

        super.postPerformFinish();
    }

    @Override
    public Image getDefaultPageImage() {
        // The banner image is looked up by its path in this plugin.
        return Angular2UIPlugin.getDefault().getImage("images/wizban.png");
    }
}
