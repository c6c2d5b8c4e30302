// Stand-in for WTP's new faceted project wizard (outside code that no registry serves): only the members the parts call.
// A data model wizard for a new project: the project's name and its faceted project working copy come from the
// creation data model; its pages come first (createBeginingPages); after the model's operation has made the project it
// opens the final perspective, if any.
package org.eclipse.wst.web.ui.internal.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;
import org.eclipse.wst.web.ui.internal.WSTWebUIPlugin;

public abstract class NewProjectDataModelFacetWizard extends ModifyFacetedProjectWizard implements INewWizard {
	/** The creation data model's property names. */
	public static final String PROJECT_NAME = "IFacetDataModelProperties.FACET_PROJECT_NAME";
	public static final String FACETED_PROJECT_WORKING_COPY = "IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY";

	protected IDataModel model;
	private IFacetedProjectWorkingCopy workingCopy;
	protected IWorkbench workbench;
	protected IStructuredSelection selection;

	public NewProjectDataModelFacetWizard(IDataModel model) {
		super(model);
		this.model = model;
	}

	public NewProjectDataModelFacetWizard() {
		super();
	}

	protected IDataModel createDataModel() {
		return null;
	}

	protected IDataModelProvider getDefaultProvider() {
		return null;
	}

	public IDataModel getDataModel() {
		if (model == null) {
			model = createDataModel();
		}
		return model != null ? model : super.getDataModel();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		ImageDescriptor image = getDefaultPageImageDescriptor();
		if (image != null) {
			setDefaultPageImageDescriptor(image);
		}
	}

	/** The image of the wizard's pages, or null. */
	protected ImageDescriptor getDefaultPageImageDescriptor() {
		return null;
	}

	/** The kind of project the wizard makes; its fixed facets go into the working copy. */
	protected IFacetedProjectTemplate getTemplate() {
		return null;
	}

	/** The working copy set on the wizard, else the one the data model holds. */
	public IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
		if (workingCopy == null && getDataModel() != null) {
			workingCopy = (IFacetedProjectWorkingCopy) getDataModel().getProperty(FACETED_PROJECT_WORKING_COPY);
			IFacetedProjectTemplate template = getTemplate();
			if (workingCopy != null && template != null) {
				workingCopy.setFixedProjectFacets(template.getFixedProjectFacets());
			}
		}
		return workingCopy;
	}

	protected void setFacetedProjectWorkingCopy(IFacetedProjectWorkingCopy workingCopy) {
		this.workingCopy = workingCopy;
	}

	protected String getProjectName() {
		return getDataModel().getStringProperty(PROJECT_NAME);
	}

	/** The page that names the project and picks its facets; the wizard shows it first. */
	protected IWizardPage createFirstPage() {
		return null;
	}

	/** The first page (createFirstPage), which names the project. */
	protected IWizardPage[] createBeginingPages() {
		IWizardPage first = createFirstPage();
		return first == null ? new IWizardPage[0] : new IWizardPage[] { first };
	}

	protected String getFinalPerspectiveID() {
		return null;
	}

	protected void postPerformFinish() throws InvocationTargetException {
		String perspective = getFinalPerspectiveID();
		if (perspective == null || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		IWorkbench wb = PlatformUI.getWorkbench();
		try {
			wb.showPerspective(perspective, wb.getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			WSTWebUIPlugin plugin = WSTWebUIPlugin.getDefault();
			if (plugin != null) {
				plugin.getLog().log(new Status(IStatus.ERROR, "org.eclipse.wst.web.ui", e.getMessage(), e));
			}
		}
	}
}
