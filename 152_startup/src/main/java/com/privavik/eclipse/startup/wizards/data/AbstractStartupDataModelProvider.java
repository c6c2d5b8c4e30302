package com.privavik.eclipse.startup.wizards.data;

import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;
import com.privavik.eclipse.modernweb.startup.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

// a base data model provider class which contains helper functions
// for other startup data model providers
@SuppressWarnings("restriction")
public class AbstractStartupDataModelProvider extends AbstractDataModelProvider
		implements INewProjectDataModelProperties, IAngularProjectDataModelProvider {

	// a list which will hold all recent workspaces to be available via the
	// corresponding drop-down box on UI
	protected List<DataModelPropertyDescriptor> workspaceList = new ArrayList<>();

	/**
	 * Supplied through the constructor and passed to WorkspaceDataProvider when the recent
	 * workspace list is rebuilt.
	 */
	protected ChooseWorkspaceData chooseWorkspaceData;

	public static final int DEFAULT_CHANGE_EVENT = 2;

	public AbstractStartupDataModelProvider(ChooseWorkspaceData chooseWorkspaceData) {
		this.chooseWorkspaceData = chooseWorkspaceData;
	}

	// fill-in our list descriptors based on available recent workspaces
	public void fillWorkspaceList() {

		// Clear first so that calling this again replaces the entries instead of appending
		// duplicates.
		workspaceList.clear();
		List<WorkspaceData> workspaceDataList = WorkspaceDataProvider.getWorkspaceDataList(chooseWorkspaceData);
		// Paths are normalized to forward slashes here, so updateModel's duplicate check, which
		// normalizes the same way, can match them.
		List<DataModelPropertyDescriptor> recentWorkspacesList = createPropDescriptors(
				workspaceDataList.stream().map(data -> data.getPath()).collect(Collectors.toList()));
		workspaceList.addAll(recentWorkspacesList);
		// throw a change event only after our data model provider is already set
		if ((model != null) && (recentWorkspacesList.size() > 0))
			fireModelChange("workspace_list", DEFAULT_CHANGE_EVENT);
	}

	/**
	 * Does nothing until the provider is attached to a model, so subclasses can call this before
	 * the model is set.
	 */
	public void fireModelChange(String prop, int eventID) {
		if (model != null)
			model.notifyPropertyChange(prop, eventID);
	}

	/**
	 * The first entry (the most recent workspace) becomes the default; with no recent workspace
	 * (an IDE started on -data) the workspace it runs on, as WorkspaceDataProvider names it.
	 */
	protected String doGetDefaultWorkSpace(String propName, List<DataModelPropertyDescriptor> workspaceList) {
		if (workspaceList.isEmpty())
			return WorkspaceDataProvider.getDefaultWorkspace(chooseWorkspaceData).replace('\\', '/');
		return (String) workspaceList.get(0).getPropertyValue();
	}

	protected List<DataModelPropertyDescriptor> createPropDescriptors(List<String> rawList) {
		// The value uses forward slashes, for example "C:\ws" becomes "C:/ws", while the label
		// comes from WorkspaceDataProvider.getUIPath on the raw path.
		return rawList.stream()
				.map(path -> new DataModelPropertyDescriptor(path.replace('\\', '/'),
						WorkspaceDataProvider.getUIPath(path)))
				.collect(Collectors.toList());
	}

	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		if ("workspace_list".equals(propertyName))
			return findDescriptor("workspace_list", workspaceList);

		return super.getPropertyDescriptor(propertyName);
	}

	/**
	 * Returns the descriptor whose value equals the property's current value, or null when the
	 * property is unset or nothing matches.
	 */
	public DataModelPropertyDescriptor findDescriptor(String propertyName,
			List<DataModelPropertyDescriptor> descriptorsList) {
		Object ver = getProperty(propertyName);
		for (DataModelPropertyDescriptor dmpd : descriptorsList) {
			if (ver != null && ver.equals(dmpd.getPropertyValue()))
				return dmpd;
		}
		return null;
	}

	// validate groupid pattern
	public IStatus validateGroupId(String groupid) {
		if (groupid == null || groupid.isEmpty()) {
			return ModernWebStartupPlugin.createErrorStatus("GroupId cannot be empty.");
		}
		// Letters, digits, '_', '-' and '.' only: "com.example" passes, while "com example" gives
		// a warning rather than an error.
		if (!Pattern.matches("[A-Za-z0-9_\\-.]+", groupid)) {
			return ModernWebStartupPlugin.createWarningStatus("Please enter a valid Group Id pattern");
		}
		return OK_STATUS;
	}

	// validate artifactid pattern
	public IStatus validateArtifactId(String artifactid) {
		if (artifactid == null || artifactid.isEmpty()) {
			return ModernWebStartupPlugin.createErrorStatus("ArtifactId cannot be empty.");
		}
		if (!Pattern.matches("[A-Za-z0-9_\\-.]+", artifactid)) {
			return ModernWebStartupPlugin.createWarningStatus("Please enter a valid Artifact Id pattern");
		}
		return OK_STATUS;
	}

	// helpers
	protected boolean isNullOrEmpty(String theString) {
		// A string of only whitespace counts as empty.
		if ((theString == null) || (theString.trim().length() == 0))
			return true;
		return false;
	}

	// updates the model with the recently added folder to UI
	public void updateModel(String listName, String newElement, boolean add) {

		// Normalized like createPropDescriptors and also trimmed, so " C:\ws " and "C:/ws" count
		// as the same entry.
		String path = newElement.replace('\\', '/').trim();

		if ("workspace_list".equals(listName) && add) {
			// check if we already have it, then don't add it again
			boolean found = workspaceList.stream().filter(descriptor1 -> path.equals(descriptor1.getPropertyValue()))
					.findAny().isPresent();

			if (!found) {
				// let's create the actual data
				DataModelPropertyDescriptor descriptor = new DataModelPropertyDescriptor(path);
				// push to the top of the list
				workspaceList.add(0, descriptor);
				// select the new entry, then notify the UI of the changed list and value
				if (model != null && workspaceList.size() > 0) {
					// The new path is selected first, then both events fire, so listeners see the
					// list and the selection together.
					model.setProperty("workspace_list", descriptor.getPropertyValue());
					model.notifyPropertyChange("workspace_list", 4);
					model.notifyPropertyChange("workspace_list", DEFAULT_CHANGE_EVENT);
				}
			}
		}
	}

	@Override
	public IStatus validate(final String propertyName) {

		if ("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName)) {
			String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
			if (null == name || name.trim().isEmpty()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.startup", "Project name should be specified");
			}
			// Lowercased before the availability check, so "MyApp" and "myapp" are checked as the
			// same name.
			name = name.toLowerCase().trim();
			String workSpace = java.util.Objects.toString(model.getProperty("workspace_list"), null);
			if (workSpace != null && !workSpace.isEmpty() &&
					!WorkspaceDataProvider.getInstance().isAvailableName(workSpace, name)) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.startup",
						"Project/folder " + name + " already exists in selected workspace");
			}
		}

		if ("workspace_list".equalsIgnoreCase(propertyName)) {
			String workSpace = model.getStringProperty("workspace_list");

			// The checks run in order and each later one runs only while the status is still OK,
			// so only the first failure is reported.
			IStatus status = isNullOrEmpty(workSpace) ? ModernWebStartupPlugin.createErrorStatus("Please select a valid workspace")
					: OK_STATUS;

			String validationError = WorkspaceDataProvider.getValidationError(workSpace, true);
			if (status.isOK() && validationError != null)
				status = ModernWebStartupPlugin.createErrorStatus(validationError);
			
			if(status.isOK() && WorkspaceDataProvider.isLocked(workSpace))
				status = ModernWebStartupPlugin.createErrorStatus("Workspace " + workSpace + " is already in use, please choose another one");

			if (!status.isOK()) {
				// report warnings as errors
				if (status.getSeverity() == IStatus.WARNING)
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				// Warnings are promoted to errors so that any workspace problem blocks the page.
				return status;
			}

		}

		return Status.OK_STATUS;
	}
}
