/*
 * Backs the Angular app wizard's data model, serving Node.js, npm and Angular CLI version
 * properties through version providers and the workspace and project-name properties through the
 * base class. init registers each provider under its property name, and getDefaultProperty,
 * getValidPropertyDescriptors, getPropertyDescriptor and validate check that map before falling
 * back to workspace or inherited handling. Turning on the template flag pins the CLI version to a
 * fixed value and disables its selector; turning it off restores the earlier choice.
 */
package com.privavik.eclipse.startup.wizards.data;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.startup.AbstractVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;
import com.privavik.eclipse.modernweb.startup.angular.AngularCLIVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.angular.AngularCLIVersionProvider;
import com.privavik.eclipse.modernweb.startup.angular.IAngular2ProjectDataModelProperties;
import com.privavik.eclipse.modernweb.startup.node.INodejsProjectDataModelProperties;
import com.privavik.eclipse.modernweb.startup.node.NodeVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.npm.NPMVersionPropertyProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

@SuppressWarnings("restriction")
public class NewAngularAppDataModelProvider extends AbstractStartupDataModelProvider
		implements INodejsProjectDataModelProperties, IAngular2ProjectDataModelProperties {

	/**
	 * Format template whose single %s takes the name of the tool whose versions could not be
	 * fetched.
	 */
	public static final String OBTAIN_ERR_MSG = "Failed to obtain %s version list. Please check your network connection.";

	/**
	 * Keyed by each provider's getPropertyName(); it stays empty until init runs, so before that
	 * every property falls through to the workspace or inherited handling.
	 */
	protected Map<String, AbstractVersionPropertyProvider> propertyProviders = new HashMap<String, AbstractVersionPropertyProvider>();
	/**
	 * CLI version chosen before the template flag was turned on, restored when it is turned off.
	 */
	private String preselectedCLIVer;

	public NewAngularAppDataModelProvider(ChooseWorkspaceData chooseWorkspaceData) {
		super(chooseWorkspaceData);
	}

	/**
	 * Must run after the data model is attached, because it writes to model. It resets the project
	 * name to an empty string and fires a change event, then loads the recent workspaces.
	 */
	public void init() {
		AbstractVersionPropertyProvider provider = null;
		provider = new NodeVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
		provider = new NPMVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
		provider = new AngularCLIVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
		model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", "");
		fireModelChange("IProjectCreationPropertiesNew.PROJECT_NAME", DEFAULT_CHANGE_EVENT);
		fillWorkspaceList();
	}

	@Override
	public Set<String> getPropertyNames() {
		Set<String> propertyNames = super.getPropertyNames();
		propertyNames.add("INodejsProjectDataModelProperties.NPM_VERSION");
		propertyNames.add("INodejsProjectDataModelProperties.NODEJS_VERSION");
		propertyNames.add("IAngular2ProjectDataModelProperties.CLI_VERSION");
		propertyNames.add("workspace_list");
		propertyNames.add("IProjectCreationPropertiesNew.PROJECT_NAME");
		propertyNames.add("IAngular2ProjectDataModelProperties.USE_TEMPLATE");

		return propertyNames;
	}

	@Override
	public Object getDefaultProperty(String propertyName) {
		// Provided version properties take their default from their provider. The workspace
		// defaults to the first, most recent, entry of workspaceList.
		if (isProvidedProperty(propertyName))
			return propertyProviders.get(propertyName).getDefaultProperty();
		if ("workspace_list".equals(propertyName))
			return doGetDefaultWorkSpace("workspace_list", workspaceList);
		if ("IProjectCreationPropertiesNew.PROJECT_NAME".equals(propertyName))
			return super.getDefaultProperty("IProjectCreationPropertiesNew.PROJECT_NAME");

		return super.getDefaultProperty(propertyName);
	}

	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		if (isProvidedProperty(propertyName))
			return propertyProviders.get(propertyName).getValidPropertyDescriptors();
		else if ("workspace_list".equals(propertyName))
			return workspaceList.toArray(new DataModelPropertyDescriptor[0]);

		return super.getValidPropertyDescriptors(propertyName);
	}

	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		if (isProvidedProperty(propertyName))
			return propertyProviders.get(propertyName).getPropertyDescriptor();

		return super.getPropertyDescriptor(propertyName);
	}

	@Override
	public IStatus validate(String propertyName) {

		// A provided version property is validated only by its provider and never reaches the base
		// checks.
		if (isProvidedProperty(propertyName))
			return propertyProviders.get(propertyName).validate();
		else if ("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName)) {

			String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
			// If the CLI name rule passes, control falls through to super.validate, which also
			// rejects a name already present in the selected workspace.
			IStatus status = AngularCLIVersionProvider.validateCLIProjectName(name);
			
			if (!status.isOK()) {
				// report warnings as errors
				if (status.getSeverity() == IStatus.WARNING)
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				return status;
			}
		} else if ("workspace_list".equalsIgnoreCase(propertyName)) {
			String workSpace = model.getStringProperty("workspace_list");
			// A dot anywhere after the first character fails, for example "C:/ws.v2". Otherwise
			// the base checks run for emptiness, path errors and a locked workspace.
			if (workSpace.indexOf('.') > 0)
				return ModernWebStartupPlugin.createErrorStatus("'.' should not be used in workspace path for Angular project");
		}
		return super.validate(propertyName);
	}

	protected boolean isProvidedProperty(String propertyName) {
		return propertyProviders.containsKey(propertyName);
	}

	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// Example: with CLI version "1.4.0", setting the flag to true stores "1.4.0" and forces
		// "1.3.2"; setting it back to false restores "1.4.0". With nothing stored, the forced
		// value stays.
		if ("IAngular2ProjectDataModelProperties.USE_TEMPLATE".equals(propertyName)) {
			if (Boolean.TRUE.equals(propertyValue)) {
				preselectedCLIVer = getStringProperty("IAngular2ProjectDataModelProperties.CLI_VERSION");
				setProperty("IAngular2ProjectDataModelProperties.CLI_VERSION", "1.3.2");
			} else if (!PlatformUtil.isNullOrEmpty(preselectedCLIVer)) {
				setProperty("IAngular2ProjectDataModelProperties.CLI_VERSION", preselectedCLIVer);
			}
		}
		return super.propertySet(propertyName, propertyValue);
	}

	@Override
	public boolean isPropertyEnabled(String propertyName) {
		// With one version or none, the selector stays disabled because there is nothing to
		// choose.
		if ("IAngular2ProjectDataModelProperties.CLI_VERSION".equals(propertyName)) {
			// only enable if CLI versions can actually be selected and no template is used
			return propertyProviders.get("IAngular2ProjectDataModelProperties.CLI_VERSION").getValidPropertyDescriptors().length > 1 &&
					!getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE");
		}
		return super.isPropertyEnabled(propertyName);
	}

}
