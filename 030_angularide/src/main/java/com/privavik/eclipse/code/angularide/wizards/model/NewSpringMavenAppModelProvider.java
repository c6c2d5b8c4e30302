/*
 * Backs the new Spring Boot Maven app wizard's data model: it declares the project name, workspace
 * and Maven and Spring fields such as group, artifact, version, package, packaging, Java version,
 * boot version and dependencies. init seeds those fields with starting values, the workspace
 * default and choices come from workspaceList, and setting the project name copies it into the
 * name property. Validation checks the project name, group id and artifact id, raising any warning
 * to an error, and passes every other property, and each OK result, to the superclass.
 */
package com.privavik.eclipse.code.angularide.wizards.model;

import com.privavik.eclipse.core.startup.INewSpringMavenDataModelProperties;
import com.privavik.eclipse.core.ui.util.StatusUtil;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

@SuppressWarnings("restriction")
public class NewSpringMavenAppModelProvider extends AbstractStartupDataModelProvider
		implements INewSpringMavenDataModelProperties {

	public NewSpringMavenAppModelProvider(ChooseWorkspaceData launchWorkspaceData) {
		super(launchWorkspaceData);
	}

	/**
	 * Sets each field and fires a change after it: blank project name, artifact and group, version
	 * 0.0.1-SNAPSHOT, package com.example, jar packaging, a maven-project type, Java 1.8, the java
	 * language, boot 1.5.2.RELEASE, a description and an empty dependency list; the workspace list
	 * is loaded last.
	 */
	public void init() {
		// Init default property value to clear optional fields.
		model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", "");
		fireModelChange("IProjectCreationPropertiesNew.PROJECT_NAME", 2);
		model.setProperty("artifactId", "");
		fireModelChange("artifactId", 2);
		model.setProperty("groupId", "");
		fireModelChange("groupId", 2);
		model.setProperty("version", "0.0.1-SNAPSHOT");
		fireModelChange("version", 2);
		model.setProperty("packageName", "com.example");
		fireModelChange("packageName", 2);
		model.setProperty("packaging", "jar");
		fireModelChange("packaging", 2);
		model.setProperty("type", "maven-project");
		fireModelChange("type", 2);
		model.setProperty("javaVersion", "1.8");
		fireModelChange("javaVersion", 2);
		model.setProperty("language", "java");
		fireModelChange("language", 2);
		model.setProperty("bootVersion", "1.5.2.RELEASE");
		fireModelChange("bootVersion", 2);
		model.setProperty("description", "Starter project for Spring Boot");
		fireModelChange("description", 2);
		// A new list on each init, so the dependency selection starts empty.
		model.setProperty("dependencies", new ArrayList<String>());
		fireModelChange("dependencies", 2);
		fillWorkspaceList();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.code.angularide.wizards.model.
	 * AbstractStartupDataModelProvider#getPropertyNames()
	 */
	@Override
	public Set<String> getPropertyNames() {
		// Adds to the superclass's set; name is declared apart from the project name and kept
		// equal to it by propertySet.
		Set<String> propertyNames = super.getPropertyNames();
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#
	 * getDefaultProperty(java.lang.String)
	 */
	@Override
	public Object getDefaultProperty(String propertyName) {
		if ("workspace_list".equals(propertyName)) {
			return doGetDefaultWorkSpace("workspace_list", workspaceList);
		}
		return super.getDefaultProperty(propertyName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#
	 * getValidPropertyDescriptors(java.lang.String)
	 */
	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		if ("workspace_list".equals(propertyName)) {
			return workspaceList.toArray(new DataModelPropertyDescriptor[0]);
		}
		return super.getValidPropertyDescriptors(propertyName);
	}

	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// Copies each new project name into name, e.g. setting it to demo-app also sets name to
		// demo-app, before the superclass handling runs.
		if ("IProjectCreationPropertiesNew.PROJECT_NAME".equals(propertyName)) {
			setProperty("name", propertyValue);
		}
		return super.propertySet(propertyName, propertyValue);
	}

	@Override
	public IStatus validate(String propertyName) {
		// Each of the three checks below returns on its first failing result, with warnings raised
		// to errors under the startup plug-in id; group and artifact ids go through the inherited
		// validateGroupId and validateArtifactId.
		if ("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName)) {
			String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
			IStatus status = validateSpringProjectName(name);
			if (!status.isOK()) {
				if (status.getSeverity() == IStatus.WARNING) {
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				}
				return status;
			}
		}
		if ("groupId".equalsIgnoreCase(propertyName)) {
			String groupId = model.getStringProperty("groupId");
			IStatus status = validateGroupId(groupId);
			if (!status.isOK()) {
				if (status.getSeverity() == IStatus.WARNING) {
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				}
				return status;
			}
		}
		if ("artifactId".equalsIgnoreCase(propertyName)) {
			String artifactId = model.getStringProperty("artifactId");
			IStatus status = validateArtifactId(artifactId);
			if (!status.isOK()) {
				if (status.getSeverity() == IStatus.WARNING) {
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				}
				return status;
			}
		}
		return super.validate(propertyName);
	}

	/**
	 * Null or empty gives an error; otherwise the name must be letter-led segments of letters,
	 * digits and dots joined by single dashes, each segment after a dash starting with a letter.
	 * Example: demo-app2 passes, while demo-2app and demo- give a warning that validate turns into
	 * an error.
	 */
	private IStatus validateSpringProjectName(String name) {
		if (name != null && !name.isEmpty()) {
			if (!Pattern.matches("^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$", name)) {
				return StatusUtil
						.createWarningStatus("Project names must start with a letter and can only contain "
								+ "alphanumeric characters or dashes.\nSegments after dashes must start with a letter.");
			}
		} else {
			return StatusUtil.createErrorStatus("Name cannot be empty."); //$NON-NLS-1$
		}
		return OK_STATUS;
	}
}
