// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
// The project creation model: a project name checked against the workspace, its location and natures.
package org.eclipse.wst.common.frameworks.internal.operations;

import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;

public class ProjectCreationDataModelProviderNew extends AbstractDataModelProvider implements IProjectCreationPropertiesNew {

	public Set<String> getPropertyNames() {
		Set<String> names = super.getPropertyNames();
		names.add(PROJECT);
		names.add(PROJECT_NAME);
		names.add(PROJECT_LOCATION);
		names.add(USE_DEFAULT_LOCATION);
		names.add(DEFAULT_LOCATION);
		names.add(PROJECT_DESCRIPTION);
		names.add(PROJECT_NATURES);
		return names;
	}

	public Object getDefaultProperty(String propertyName) {
		if (PROJECT.equals(propertyName)) {
			String name = getStringProperty(PROJECT_NAME);
			return name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		}
		if (USE_DEFAULT_LOCATION.equals(propertyName)) {
			return Boolean.TRUE;
		}
		if (DEFAULT_LOCATION.equals(propertyName)) {
			return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(getStringProperty(PROJECT_NAME)).toOSString();
		}
		if (PROJECT_LOCATION.equals(propertyName) && getBooleanProperty(USE_DEFAULT_LOCATION)) {
			return null;
		}
		return super.getDefaultProperty(propertyName);
	}

	public boolean propertySet(String propertyName, Object value) {
		if (PROJECT_NAME.equals(propertyName)) {
			model.notifyPropertyChange(PROJECT, 2);
			model.notifyPropertyChange(DEFAULT_LOCATION, 2);
		}
		return super.propertySet(propertyName, value);
	}

	public IStatus validate(String propertyName) {
		if (PROJECT_NAME.equals(propertyName)) {
			IStatus status = validateName(getStringProperty(PROJECT_NAME));
			if (!status.isOK()) {
				return status;
			}
		}
		return super.validate(propertyName);
	}

	/**
	 * A valid project name that no project of the workspace has yet.
	 */
	public static IStatus validateName(String name) {
		IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
		if (!status.isOK()) {
			return status;
		}
		if (ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
			return new Status(IStatus.ERROR, "org.eclipse.wst.common.frameworks", "A project with that name already exists.");
		}
		return Status.OK_STATUS;
	}
}
