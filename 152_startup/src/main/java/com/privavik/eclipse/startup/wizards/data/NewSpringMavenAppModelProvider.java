/*
 * Backs the Spring Boot Maven wizard's data model, adding Maven coordinates, build settings and a
 * dependency list to the workspace and project-name handling of the base class. init seeds the
 * default values and then loads recent workspaces. The project name entered in the wizard is
 * mirrored into the separate name property whenever it is set. validate applies Spring-specific
 * rules to the project name, group id and artifact id, escalates their warnings to errors, and
 * then runs the inherited workspace checks.
 */
package com.privavik.eclipse.startup.wizards.data;

import com.privavik.eclipse.core.startup.INewSpringMavenDataModelProperties;
import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class NewSpringMavenAppModelProvider extends AbstractStartupDataModelProvider
		implements INewSpringMavenDataModelProperties {

	public NewSpringMavenAppModelProvider(ChooseWorkspaceData launchWorkspaceData) {
		super(launchWorkspaceData);
	}

	/**
	 * Must run after the model is attached. Each value is set and then announced with its own
	 * change event so bound controls refresh. Dependencies start as an empty mutable list, and the
	 * workspace list is filled last.
	 */
	public void init() {
		model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", "");
		fireModelChange("IProjectCreationPropertiesNew.PROJECT_NAME", DEFAULT_CHANGE_EVENT);
		model.setProperty("artifactId", "");
		fireModelChange("artifactId", DEFAULT_CHANGE_EVENT);
		model.setProperty("groupId", "");
		fireModelChange("groupId", DEFAULT_CHANGE_EVENT);
		model.setProperty("version", "0.0.1-SNAPSHOT");
		fireModelChange("version", DEFAULT_CHANGE_EVENT);
		model.setProperty("packageName", "com.example");
		fireModelChange("packageName", DEFAULT_CHANGE_EVENT);
		model.setProperty("packaging", "jar");
		fireModelChange("packaging", DEFAULT_CHANGE_EVENT);
		model.setProperty("type", "maven-project");
		fireModelChange("type", DEFAULT_CHANGE_EVENT);
		model.setProperty("javaVersion", "1.8");
		fireModelChange("javaVersion", DEFAULT_CHANGE_EVENT);
		model.setProperty("language", "java");
		fireModelChange("language", DEFAULT_CHANGE_EVENT);
		model.setProperty("bootVersion", "1.5.2.RELEASE");
		fireModelChange("bootVersion", DEFAULT_CHANGE_EVENT);
		model.setProperty("description", "Starter project for Spring Boot");
		fireModelChange("description", DEFAULT_CHANGE_EVENT);
		model.setProperty("dependencies", new ArrayList<>());
		fireModelChange("dependencies", DEFAULT_CHANGE_EVENT);
		fillWorkspaceList();
	}

	@Override
	public Set<String> getPropertyNames() {
		Set<String> propertyNames = super.getPropertyNames();
		// The name property is listed here so the model accepts the copy that propertySet makes
		// from the project name.
		propertyNames.add("workspace_list");
		propertyNames.add("IProjectCreationPropertiesNew.PROJECT_NAME");
		propertyNames.add("name");
		propertyNames.add("artifactId");
		propertyNames.add("groupId");
		propertyNames.add("version");
		propertyNames.add("packageName");
		propertyNames.add("packaging");
		propertyNames.add("javaVersion");
		propertyNames.add("language");
		propertyNames.add("bootVersion");
		propertyNames.add("description");
		propertyNames.add("type");
		propertyNames.add("dependencies");
		return propertyNames;
	}

	@Override
	public Object getDefaultProperty(String propertyName) {
		if ("workspace_list".equals(propertyName)) {
			// The most recent workspace, or the running one when there is no recent entry.
			return doGetDefaultWorkSpace("workspace_list", workspaceList);
		}

		return super.getDefaultProperty(propertyName);
	}

	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		if ("workspace_list".equals(propertyName)) {
			return workspaceList.toArray(new DataModelPropertyDescriptor[0]);
		}

		return super.getValidPropertyDescriptors(propertyName);
	}

	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// The value is copied before the inherited handling runs, so name always holds the latest
		// project name.
		if ("IProjectCreationPropertiesNew.PROJECT_NAME".equals(propertyName)) {
			setProperty("name", propertyValue);
		}
		return super.propertySet(propertyName, propertyValue);
	}

	@Override
	public IStatus validate(String propertyName) {
		// The three checks are independent ifs. A property that passes its own check, or any other
		// property, continues to super.validate, which for the project name also tests
		// availability in the selected workspace and for the workspace tests its path and lock.
		if ("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName)) {
			String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
			IStatus status = validateSpringProjectName(name);
			if (!status.isOK()) {
				// report warnings as errors
				if (status.getSeverity() == IStatus.WARNING)
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				return status;
			}
		}
		if ("groupId".equalsIgnoreCase(propertyName)) {
			String groupId = model.getStringProperty("groupId");
			// The base pattern allows letters, digits, underscore, dash and dot, so "com.example"
			// passes and "com example" fails; that failure is a warning, raised here to an error.
			IStatus status = this.validateGroupId(groupId);
			if (!status.isOK()) {
				// report warnings as errors
				if (status.getSeverity() == IStatus.WARNING)
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				return status;
			}
		}
		if ("artifactId".equalsIgnoreCase(propertyName)) {
			String artifactId = model.getStringProperty("artifactId");
			IStatus status = this.validateArtifactId(artifactId);
			if (!status.isOK()) {
				// report warnings as errors
				if (status.getSeverity() == IStatus.WARNING)
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				return status;
			}
		}

		return super.validate(propertyName);
	}

	private IStatus validateSpringProjectName(String name) {
		if (name == null || name.isEmpty()) {
			return ModernWebStartupPlugin.createErrorStatus("Name cannot be empty.");
		}
		// Each dash-separated segment must start with a letter and may then hold letters, digits
		// and dots: "demo.api-v2" passes, while "2app" and "my-2app" fail.
		if (!Pattern.matches("^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$", name)) {
			return ModernWebStartupPlugin.createWarningStatus("Project names must start with a letter and can only "
					+ "contain alphanumeric characters or dashes.\nSegments after dashes must start with a letter.");
		}
		return OK_STATUS;
	}

}
