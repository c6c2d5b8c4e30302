// Stand-in for WTP's facet install data model provider (outside code that no registry serves): only the members the parts call.
// Its default operation installs the default version of the facet FACET_ID in the project FACET_PROJECT_NAME, handing
// the data model to the facet's install delegate.
package org.eclipse.wst.common.componentcore.datamodel;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetInstallDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class FacetInstallDataModelProvider extends AbstractDataModelProvider implements IFacetInstallDataModelProperties,
		org.eclipse.wst.common.project.facet.core.IActionConfigFactory {

	/** As a facet action's config factory: a data model of this provider. */
	public Object create() {
		return org.eclipse.wst.common.frameworks.datamodel.DataModelFactory.createDataModel(this);
	}

	public Set<String> getPropertyNames() {
		Set<String> names = super.getPropertyNames();
		names.add(FACET_ID);
		names.add(FACET_VERSION);
		return names;
	}

	public IDataModelOperation getDefaultOperation() {
		return new AbstractDataModelOperation(model) {
			public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				IProgressMonitor pm = monitor == null ? new NullProgressMonitor() : monitor;
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(model.getStringProperty(FACET_PROJECT_NAME));
				try {
					IFacetedProject faceted = ProjectFacetsManager.create(project, true, pm);
					if (faceted == null) {
						return new Status(IStatus.ERROR, "org.eclipse.wst.common.modulecore", "Project " + project.getName() + " is not open.");
					}
					IProjectFacetVersion fv = ProjectFacetsManager.getProjectFacet(model.getStringProperty(FACET_ID)).getDefaultVersion();
					faceted.modify(Collections.singleton(new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, fv, model)), pm);
					return Status.OK_STATUS;
				} catch (CoreException e) {
					return e.getStatus();
				}
			}
		};
	}
}
