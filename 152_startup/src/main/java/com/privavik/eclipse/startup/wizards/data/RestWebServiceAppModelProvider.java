package com.privavik.eclipse.startup.wizards.data;

import com.privavik.eclipse.core.ui.util.StatusUtil;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

/**
 * Wizard model for a REST web service project. Its keys are "group_id" and "artifact_id", not the
 * groupId/artifactId used by the Spring provider.
 */
@SuppressWarnings("restriction")
public class RestWebServiceAppModelProvider extends AbstractStartupDataModelProvider implements INewRestWebServiceDataModelProperties {

	public RestWebServiceAppModelProvider(ChooseWorkspaceData chooseWorkspaceData) {
		super(chooseWorkspaceData);
	}

	/**
	 * Project name and artifact_id start empty. group_id is given no value here.
	 */
	public void init() {
		// Init default property value to clear optional fields.
		model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", "");
		fireModelChange("IProjectCreationPropertiesNew.PROJECT_NAME", 2);
		model.setProperty("artifact_id", "");
		fireModelChange("artifact_id", 2);
		fillWorkspaceList();
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.startup.wizards.data.AbstractStartupDataModelProvider#getPropertyNames()
	 */
	@Override
	public Set<String> getPropertyNames() {
		Set<String> propertyNames = super.getPropertyNames();
		propertyNames.add("workspace_list");
		propertyNames.add("IProjectCreationPropertiesNew.PROJECT_NAME");
		propertyNames.add("group_id");
		propertyNames.add("artifact_id");
		return propertyNames;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#getDefaultProperty(java.lang.String)
	 */
	@Override
	public Object getDefaultProperty(String propertyName) {
		if ("workspace_list".equals(propertyName)) {
			return doGetDefaultWorkSpace("workspace_list", workspaceList);
		}
		return super.getDefaultProperty(propertyName);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#getValidPropertyDescriptors(java.lang.String)
	 */
	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		if ("workspace_list".equals(propertyName)) {
			return workspaceList.toArray(new DataModelPropertyDescriptor[0]);
		}
		return super.getValidPropertyDescriptors(propertyName);
	}

	@Override
	public IStatus validate(String propertyName) {
		// A warning from any of the three checks is raised to ERROR with the same message, so it
		// is reported as an error. An OK result falls through to the base validation.
		if("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName)) {
			String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
			IStatus status = validateRestWebServiceProjectName(name);
			if(!status.isOK()) {
				if(status.getSeverity() == IStatus.WARNING) {
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				}
				return status;
			}
		}
		if("group_id".equalsIgnoreCase(propertyName)) {
			String groupId = model.getStringProperty("group_id");
			IStatus status = validateGroupId(groupId);
			if(!status.isOK()) {
				if(status.getSeverity() == IStatus.WARNING) {
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				}
				return status;
			}
		}
		if("artifact_id".equalsIgnoreCase(propertyName)) {
			String artifactId = model.getStringProperty("artifact_id");
			IStatus status = validateArtifactId(artifactId);
			if(!status.isOK()) {
				if(status.getSeverity() == IStatus.WARNING) {
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				}
				return status;
			}
		}
		return super.validate(propertyName);
	}
	
	/**
	 * Same rule as the Spring project name: a letter first, and a letter after each dash. E.g.
	 * "rest-api" passes and "rest-1api" fails. Null or empty is an error.
	 */
	private IStatus validateRestWebServiceProjectName(String name) {
		if(name != null && !name.isEmpty()) {
			if(!Pattern.matches(
					"^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$",
					name)) {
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
