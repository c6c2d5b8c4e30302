/*
 * Supplies data-model logic for the new-project wizard. It keeps the workspace choices as property
 * descriptors in workspaceList, fills them from the recent-workspace data in fillWorkspaceList,
 * and adds to them in updateModel. The selected workspace is the "workspace_list" property.
 * Changes are pushed to the attached model, when there is one, as property-change notifications.
 * validate checks the project name against the selected workspace and checks the workspace itself,
 * while validateGroupId and validateArtifactId check id strings.
 */
package com.privavik.eclipse.code.angularide.wizards.model;

import com.privavik.eclipse.code.angularide.wizards.model.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.core.ui.util.StatusUtil;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class AbstractStartupDataModelProvider extends AbstractDataModelProvider
		implements INewProjectDataModelProperties, IAngularProjectDataModelProvider {
	
	/**
	 * Each descriptor's value is a workspace path with forward slashes; entries added through
	 * updateModel go to the front.
	 */
	protected List<DataModelPropertyDescriptor> workspaceList = new ArrayList<DataModelPropertyDescriptor>();
	protected ChooseWorkspaceData chooseWorkspaceData;
	
	/**
	 * Event code sent with every change notification for the workspace list.
	 */
	public static final int DEFAULT_CHANGE_EVENT = 2;

	public AbstractStartupDataModelProvider(ChooseWorkspaceData chooseWorkspaceData) {
		super();
		this.chooseWorkspaceData = chooseWorkspaceData;
	}

	/**
	 * Rebuilds the list from scratch; listeners are told only when a model is attached and at
	 * least one workspace was found.
	 */
	public void fillWorkspaceList() {
        workspaceList.clear();

        List<WorkspaceData> workspaceDataList = WorkspaceDataProvider
                .getWorkspaceDataList(chooseWorkspaceData);

        List<String> listOfRecents = workspaceDataList.stream()
				.map(data -> data.getPath()).collect(Collectors.toList());

		List<DataModelPropertyDescriptor> recentWorkspacesList = createPropDescriptors(listOfRecents);
		workspaceList.addAll(recentWorkspacesList);
        // fire the model change event
        if (model != null && recentWorkspacesList.size() > 0) {
            fireModelChange("workspace_list", DEFAULT_CHANGE_EVENT);
		}
	}

	public void fireModelChange(final String prop, int changeEvent) {
		if (model != null)
			model.notifyPropertyChange(prop, changeEvent);
	}

	/**
	 * Returns the first descriptor's value, so the list must not be empty or get(0) throws.
	 */
	protected String doGetDefaultWorkSpace(String propertyName,
			List<DataModelPropertyDescriptor> descriptorsList) {
		return (String) descriptorsList.get(0).getPropertyValue();
	}

	/**
	 * The value is the path with each backslash turned into a forward slash, e.g. C:\ws becomes
	 * C:/ws; the label comes from getUIPath on the raw path.
	 */
	protected List<DataModelPropertyDescriptor> createPropDescriptors(List<String> rawList) {	    
	    return rawList.stream()
	        .map(path -> new DataModelPropertyDescriptor(path.replace('\\', '/'), WorkspaceDataProvider.getUIPath(path)))
	        .collect(Collectors.toList());
	}

	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		// Only "workspace_list" is answered from workspaceList, giving the descriptor that matches
		// the current selection, or null.
		if ("workspace_list".equals(propertyName))
			return findDescriptor("workspace_list", workspaceList);

		return super.getPropertyDescriptor(propertyName);
	}

	public DataModelPropertyDescriptor findDescriptor(String propertyName,
			List<DataModelPropertyDescriptor> descriptorsList) {
		// Matching uses equals on the descriptor value, so the property must hold the
		// slash-normalized path; an unset property or no match yields null.
		Object ver = getProperty(propertyName);
		for (DataModelPropertyDescriptor dmpd : descriptorsList) {
			if (ver != null && ver.equals(dmpd.getPropertyValue())) {
				return dmpd;
			}
		}
		return null;
	}

	/**
	 * An empty value gives an error, while any character other than letters, digits, underscore,
	 * hyphen or dot gives only a warning; "com.example" passes and "my app" warns.
	 */
	public IStatus validateGroupId(String groupId) {
		if (groupId == null || groupId.isEmpty()) {
			return StatusUtil.createErrorStatus("GroupId cannot be empty.");
		}
		if (!Pattern.matches("[A-Za-z0-9_\\-.]+", groupId)) {
			return StatusUtil.createWarningStatus("Please enter a valid Group Id pattern");
		}
		return OK_STATUS;
	}

	public IStatus validateArtifactId(String artifactId) {
		if (artifactId == null || artifactId.isEmpty()) {
			return StatusUtil.createErrorStatus("ArtifactId cannot be empty.");
		}
		if (!Pattern.matches("[A-Za-z0-9_\\-.]+", artifactId)) {
			return StatusUtil.createWarningStatus("Please enter a valid Artifact Id pattern");
		}
		return OK_STATUS;
	}

	/**
	 * A string of only whitespace counts as empty.
	 */
	protected boolean isNullOrEmpty(String theString) 
	{
		if (theString == null || theString.trim().length() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Only additions to "workspace_list" do anything. The path is slash-normalized and trimmed,
	 * and an equal existing value ends the call with no events. A new entry goes first and, with a
	 * model attached, becomes the selected value before the two notifications.
	 */
	public void updateModel(String propertyName, String newElement, boolean isAdd) {

		String path = newElement.replace('\\', '/').trim();

    	if("workspace_list".equals(propertyName) && isAdd) {
    		if( workspaceList.stream().anyMatch(descriptor1 -> path.equals(descriptor1.getPropertyValue())) )
    			return;

            DataModelPropertyDescriptor descriptor = new DataModelPropertyDescriptor(path);
            workspaceList.add(0, descriptor);
            // fire the model change event
	        if (model != null && workspaceList.size() > 0) {
		        model.setProperty("workspace_list", descriptor.getPropertyValue());
                // valid values changed
                model.notifyPropertyChange("workspace_list", 4);
                model.notifyPropertyChange("workspace_list", DEFAULT_CHANGE_EVENT);
	        }
		}

	}

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider#validate(java
     * .lang.String)
     */
	public IStatus validate(String propertyName) {
	    // The property id is compared ignoring case; the trimmed, lower-cased name must be free in
	    // the selected workspace, and that check is skipped when no workspace is selected.
	    if ("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName)) {
	        String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
	        if (name == null || name.trim().isEmpty()) {
	            return new Status(IStatus.ERROR, "com.privavik.eclipse.startup", "Project name should be specified");
	        }
	        name = name.toLowerCase().trim();
	        String workSpace = java.util.Objects.toString(model.getProperty("workspace_list"), null);
	        if (workSpace != null && !workSpace.isEmpty()) {
	            if(!WorkspaceDataProvider.getInstance().isAvailableName(workSpace, name)) {
	                return new Status(IStatus.ERROR, "com.privavik.eclipse.startup",
	                        "Project/folder " + name + " already exists in selected workspace"); //$NON-NLS-1$ //$NON-NLS-2$
	            }

	        }
	    }

		// The first failing check wins, because each later check runs only while status is still
		// OK: empty selection, then the provider's validation error, then the lock check.
		if ("workspace_list".equalsIgnoreCase(propertyName)) {
			String workSpace = model.getStringProperty("workspace_list");
			IStatus status = isNullOrEmpty(workSpace) ? StatusUtil.createErrorStatus("Please select a valid workspace") : OK_STATUS;
			String validationError = WorkspaceDataProvider.getValidationError(workSpace, true);
	        if (status.isOK() && validationError != null) {
	            status = StatusUtil.createErrorStatus(validationError);
	        }
	        if (status.isOK() && WorkspaceDataProvider.isLocked(workSpace)) {
	            status = StatusUtil.createErrorStatus("Workspace " + workSpace + " is already in use, please choose another one");
	        }

	        // A warning is returned as an error with the same message; other non-OK statuses are
	        // returned as they are.
	        if(!status.isOK()) {
	            if(status.getSeverity() == IStatus.WARNING) {
	                status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
	            }
	            return status;
	        }
		}


        return Status.OK_STATUS;
	}

}
