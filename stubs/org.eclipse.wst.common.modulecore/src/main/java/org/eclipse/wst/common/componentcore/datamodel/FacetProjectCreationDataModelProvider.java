// Stand-in for WTP's faceted project creation data model provider (outside code that no registry serves): only the members
// the parts call. The model of a faceted project to make (or to change): its name, its faceted project working copy, the
// runtime it targets, the facets it must have and each facet's install data model. Its default operation makes the project
// when it does not exist yet and installs the working copy's facets, each with its configuration.
package org.eclipse.wst.common.componentcore.datamodel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;
import org.eclipse.wst.common.frameworks.internal.operations.ProjectCreationDataModelProviderNew;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public class FacetProjectCreationDataModelProvider extends AbstractDataModelProvider
		implements IFacetProjectCreationDataModelProperties, IFacetDataModelProperties {
	private static final String PLUGIN_ID = "org.eclipse.wst.common.modulecore";

	/** The facets the new project must have (a Collection of IProjectFacet): added to the working copy and fixed there. */
	public static final String REQUIRED_FACETS_COLLECTION = "FacetProjectCreationDataModelProvider.REQUIRED_FACETS_COLLECTION";

	public static final String FORCE_VERSION_COMPLIANCE = "FacetProjectCreationDataModelProvider.FORCE_VERSION_COMPLIANCE";

	public Set<String> getPropertyNames() {
		Set<String> names = super.getPropertyNames();
		names.add(FACET_PROJECT_NAME);
		names.add(FACETED_PROJECT_WORKING_COPY);
		names.add(FACET_DM_MAP);
		names.add(FACET_ACTION_MAP);
		names.add(FACET_RUNTIME);
		names.add(REQUIRED_FACETS_COLLECTION);
		names.add(FORCE_VERSION_COMPLIANCE);
		names.add(NESTED_PROJECT_DM);
		return names;
	}

	public void init() {
		super.init();
		model.setProperty(FACET_DM_MAP, new FacetDataModelMap());
		model.setProperty(FACET_ACTION_MAP, new LinkedHashSet<IFacetedProject.Action>());
		model.setProperty(FACETED_PROJECT_WORKING_COPY, getDefaultProperty(FACETED_PROJECT_WORKING_COPY));
		// the plain project's model (name and location, which a first page's project group edits): its name names the project
		IDataModel projectModel = DataModelFactory.createDataModel(new ProjectCreationDataModelProviderNew());
		projectModel.addListener(event -> {
			if (IProjectCreationPropertiesNew.PROJECT_NAME.equals(event.getPropertyName())
					&& !String.valueOf(event.getProperty()).equals(model.getStringProperty(FACET_PROJECT_NAME))) {
				model.setProperty(FACET_PROJECT_NAME, event.getProperty());
			}
		});
		model.setProperty(NESTED_PROJECT_DM, projectModel);
	}

	public Object getDefaultProperty(String propertyName) {
		if (FACETED_PROJECT_WORKING_COPY.equals(propertyName)) {
			return FacetedProjectFramework.createNewProject();
		}
		if (FACET_RUNTIME.equals(propertyName)) {
			IFacetedProjectWorkingCopy fpjwc = workingCopy();
			return fpjwc == null ? null : fpjwc.getPrimaryRuntime();
		}
		if (FORCE_VERSION_COMPLIANCE.equals(propertyName)) {
			return Boolean.TRUE;
		}
		return super.getDefaultProperty(propertyName);
	}

	private IFacetedProjectWorkingCopy workingCopy() {
		return model.isPropertySet(FACETED_PROJECT_WORKING_COPY)
				? (IFacetedProjectWorkingCopy) model.getProperty(FACETED_PROJECT_WORKING_COPY) : null;
	}

	public boolean propertySet(String propertyName, Object propertyValue) {
		IFacetedProjectWorkingCopy fpjwc = workingCopy();
		if (fpjwc == null) {
			return super.propertySet(propertyName, propertyValue);
		}
		if (FACET_PROJECT_NAME.equals(propertyName)) {
			IDataModel projectModel = model.isPropertySet(NESTED_PROJECT_DM) ? model.getNestedModel(NESTED_PROJECT_DM) : null;
			if (projectModel != null && !String.valueOf(propertyValue).equals(projectModel.getStringProperty(IProjectCreationPropertiesNew.PROJECT_NAME))) {
				projectModel.setProperty(IProjectCreationPropertiesNew.PROJECT_NAME, propertyValue);
			}
			if (fpjwc.getFacetedProject().getProject() == null) {
				fpjwc.setProjectName((String) propertyValue);
			}
			// each facet's install model installs into the project of this name
			FacetDataModelMap map = (FacetDataModelMap) model.getProperty(FACET_DM_MAP);
			for (IDataModel dm : map == null ? Collections.<IDataModel>emptyList() : map.values()) {
				if (dm != null) {
					dm.setProperty(FACET_PROJECT_NAME, propertyValue);
				}
			}
		} else if (FACET_RUNTIME.equals(propertyName)) {
			Set<IRuntime> runtimes = propertyValue == null ? Collections.<IRuntime>emptySet()
					: Collections.singleton((IRuntime) propertyValue);
			if (!fpjwc.getTargetedRuntimes().equals(runtimes)) {
				fpjwc.setTargetedRuntimes(runtimes);
			}
		} else if (REQUIRED_FACETS_COLLECTION.equals(propertyName)) {
			@SuppressWarnings("unchecked")
			Collection<IProjectFacet> required = (Collection<IProjectFacet>) propertyValue;
			FacetDataModelMap map = (FacetDataModelMap) model.getProperty(FACET_DM_MAP);
			for (IProjectFacet facet : required) {
				if (!fpjwc.hasProjectFacet(facet)) {
					IProjectFacetVersion fv = facet.getDefaultVersion();
					if (fv == null || !fpjwc.isFacetAvailable(fv)) {
						fv = fpjwc.getHighestAvailableVersion(facet);
					}
					if (fv != null) {
						fpjwc.addProjectFacet(fv);
					}
				}
				IFacetedProject.Action action = fpjwc.getProjectFacetAction(facet);
				if (action != null) {
					map.put(facet.getId(), installModel(action));
				}
			}
			fpjwc.setFixedProjectFacets(new LinkedHashSet<IProjectFacet>(required));
		}
		return super.propertySet(propertyName, propertyValue);
	}

	/**
	 * The facet's install data model: the action's configuration when it is one, else the model it adapts to (in a running platform), else a plain
	 * install model of the facet version.
	 */
	private IDataModel installModel(IFacetedProject.Action action) {
		Object config = action.getConfig();
		if (config != null && !(config instanceof IDataModel) && Platform.isRunning()) {
			config = Platform.getAdapterManager().loadAdapter(config, IDataModel.class.getName());
		}
		IDataModel dm = config instanceof IDataModel ? (IDataModel) config
				: DataModelFactory.createDataModel(new FacetInstallDataModelProvider());
		IProjectFacetVersion fv = action.getProjectFacetVersion();
		dm.setProperty(FACET_ID, fv.getProjectFacet().getId());
		dm.setProperty(FACET_VERSION, fv);
		dm.setProperty(FACET_PROJECT_NAME, model.getProperty(FACET_PROJECT_NAME));
		// a version chosen on the facet's model becomes the working copy's version of the facet
		dm.addListener(event -> {
			IFacetedProjectWorkingCopy fpjwc = workingCopy();
			if (FACET_VERSION.equals(event.getPropertyName()) && event.getProperty() instanceof IProjectFacetVersion
					&& fpjwc != null && fpjwc.getProjectFacetVersion(((IProjectFacetVersion) event.getProperty()).getProjectFacet()) != event.getProperty()) {
				fpjwc.changeProjectFacetVersion((IProjectFacetVersion) event.getProperty());
			}
		});
		return dm;
	}

	public IStatus validate(String propertyName) {
		// the plain project's properties (name, location) are checked by the nested project model
		if ((IProjectCreationPropertiesNew.PROJECT_NAME.equals(propertyName) || IProjectCreationPropertiesNew.PROJECT_LOCATION.equals(propertyName))
				&& model.isPropertySet(NESTED_PROJECT_DM)) {
			return model.getNestedModel(NESTED_PROJECT_DM).validateProperty(propertyName);
		}
		if (FACET_PROJECT_NAME.equals(propertyName)) {
			String name = model.getStringProperty(FACET_PROJECT_NAME);
			IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
			if (!status.isOK()) {
				return status;
			}
			IFacetedProjectWorkingCopy fpjwc = workingCopy();
			if (fpjwc != null && fpjwc.getFacetedProject().getProject() == null
					&& ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
				return new Status(IStatus.ERROR, PLUGIN_ID, "A project named " + name + " already exists.");
			}
		}
		return super.validate(propertyName);
	}

	/** Makes the project when it does not exist, then installs the working copy's facets with their configurations. */
	public IDataModelOperation getDefaultOperation() {
		return new AbstractDataModelOperation(model) {
			public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				IProgressMonitor pm = monitor == null ? new NullProgressMonitor() : monitor;
				IFacetedProjectWorkingCopy fpjwc = (IFacetedProjectWorkingCopy) model.getProperty(FACETED_PROJECT_WORKING_COPY);
				IProject project = fpjwc.getProject();
				if (project == null) {
					return new Status(IStatus.ERROR, PLUGIN_ID, "The project has no name.");
				}
				try {
					if (!project.exists()) {
						project.create(pm);
					}
					if (!project.isOpen()) {
						project.open(pm);
					}
					IFacetedProject faceted = ProjectFacetsManager.create(project, true, pm);
					// each facet is installed with its data model of FACET_DM_MAP when the action's configuration is no data model
					FacetDataModelMap map = (FacetDataModelMap) model.getProperty(FACET_DM_MAP);
					Set<IFacetedProject.Action> actions = new LinkedHashSet<IFacetedProject.Action>();
					for (IFacetedProject.Action action : fpjwc.getProjectFacetActions()) {
						Object config = action.getConfig();
						String id = action.getProjectFacetVersion().getProjectFacet().getId();
						if (!(config instanceof IDataModel) && map != null && map.get(id) != null) {
							config = map.get(id);
						}
						actions.add(new IFacetedProject.Action(action.getType(), action.getProjectFacetVersion(), config));
					}
					faceted.modify(actions, pm);
					return Status.OK_STATUS;
				} catch (CoreException e) {
					return e.getStatus();
				}
			}
		};
	}
}
