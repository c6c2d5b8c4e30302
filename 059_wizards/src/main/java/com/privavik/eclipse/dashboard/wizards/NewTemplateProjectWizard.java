/*
 * Wizard that creates a faceted web project from the "dashboard.template" facet template and then
 * installs the selected dashboard template into it. The caller hands over the template through
 * setDashboardTemplate, which also stores its download URL. The pages are a template information
 * page followed by a project name page. On finish the wizard finds the configured web content
 * folder, lets the superclass create the project and then schedules an InstallJob that downloads
 * and extracts the template into that folder.
 */
package com.privavik.eclipse.dashboard.wizards;

import com.privavik.eclipse.dashboard.templates.ITemplateWizard;
import com.privavik.eclipse.dashboard.templates.model.Template;
import com.privavik.eclipse.j2eedt.ui.internal.WebProjectFirstPage;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.web.ui.internal.wizards.NewProjectDataModelFacetWizard;

public class NewTemplateProjectWizard extends NewProjectDataModelFacetWizard
        implements ITemplateWizard {

    /**
     * Page name used for the project name page created in createBeginingPages.
     */
    private static final String WEB_PAGE_ID = "first.page";

    private String selectedThemeURL;

    private Template dashboardTemplate;

    public NewTemplateProjectWizard() {
        super();
        this.setWindowTitle("New Project");
    }

    @Override
    protected IDataModel createDataModel() {
        // The data model comes from TemplateProjectDataModelProvider, which defines the properties
        // the wizard pages read and write.
        return DataModelFactory.createDataModel(new TemplateProjectDataModelProvider());
    }

    @Override
    protected IWizardPage createFirstPage() {
        return new WebclipseTemplateProjectWizardPage( model );
    }

    @Override
    protected IWizardPage[] createBeginingPages() {
        // The anonymous subclass relabels the container's Next button and focuses the project name
        // field each time the page is shown; the cast requires the wizard to be hosted in a
        // TemplateWizardDialog.
        WebProjectFirstPage defaultConfigsQuestionPage = new WebProjectFirstPage(
            model, WEB_PAGE_ID) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                TemplateWizardDialog wizardPage = (TemplateWizardDialog) getContainer();
                if (visible) {
                    wizardPage.setNextButtonText("Next >"); //$NON-NLS-1$
                    projectNameGroup.projectNameField.forceFocus();
                }
            }
        };
        // Because this page starts incomplete, the wizard cannot finish until the page reports
        // itself complete.
        defaultConfigsQuestionPage.setPageComplete(false);
        return new IWizardPage[] { createFirstPage(), defaultConfigsQuestionPage };
    }

    @Override
    protected ImageDescriptor getDefaultPageImageDescriptor() {
  	  return AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.dashboard.wizards", "images/war_wiz.gif");
    }
    
    @Override
    protected IFacetedProjectTemplate getTemplate() {
        return ProjectFacetsManager.getTemplate( "dashboard.template" );
    }

    @Override
    public void createPageControls( Composite pageContainer ) {
        super.createPageControls(pageContainer);
        // The colour is applied from the parent of the page container, so the area around the
        // pages turns white as well.
        setWhiteBg( pageContainer.getParent());
    }

    /**
     * Sets a white background for all the composite and its children
     */
    private void setWhiteBg( Control composite ) {
        composite
                .setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        // Recursion stops at controls that are not composites, because they have no children to
        // visit.
        if ( !(composite instanceof Composite )) {
            return;
        }
        for ( Control curControl : ((Composite)composite).getChildren() ) {
           setWhiteBg( curControl);
        }
    }
    
    /**
     * Cache names to figure out what to use for WebContent folder
     */
    @Override
    protected void performFinish( IProgressMonitor monitor )
            throws CoreException {
        // Falls back to "WebContent" when no facet action config has a CONFIG_FOLDER property; if
        // several do, the last non-null value found wins.
        String configFolderProp = "WebContent"; //$NON-NLS-1$
        Set<?> actions = getFacetedProjectWorkingCopy().getProjectFacetActions();
        for ( Object actionObject : actions ) {
            IFacetedProject.Action action = (IFacetedProject.Action) actionObject;
            Object configObject = action.getConfig();
            if ( configObject instanceof IDataModel ) {
                IDataModel jf2Model = (IDataModel)configObject;
                if ( jf2Model.isProperty( "IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER" ) ) {
                    Object folderObj = jf2Model
                            .getProperty( "IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER" );
                    if ( folderObj != null ) {
                        configFolderProp = folderObj.toString();
                    }
                }
            }
        }
        
        // The project must be created by the superclass before getFacetedProject is called, so the
        // job receives an existing project.
        super.performFinish(monitor);
        IFacetedProject fProject = getFacetedProject();
        Job job = new InstallJob( "Installing template", fProject,
                selectedThemeURL, dashboardTemplate, configFolderProp );
        job.setUser( true ); // show progress dialog
        job.schedule();
    }

    @Override
    public void setDashboardTemplate( Template dashboardTemplate ) {
        this.dashboardTemplate = dashboardTemplate;
        // The download URL is taken from the template here, so this must be called before finish
        // for the job to have a URL.
        this.selectedThemeURL = dashboardTemplate.getDownloadUrl();
    }
    
    @Override
    public Template getDashboardTemplate() {
		return dashboardTemplate;
	}
  
}
