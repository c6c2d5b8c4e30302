/*
 * Backs the new Angular app wizard's data model: it declares the Node.js, npm, Angular CLI,
 * workspace, project name and template properties, and answers defaults, choice lists,
 * descriptors, validation and enablement for them. The three version properties are answered by
 * provider objects that init registers in propertyProviders. Each query method checks that map
 * first, then handles the workspace list or project name itself, then falls back to the
 * superclass. Turning the template flag on pins the CLI version and disables its field, and
 * turning it off restores the earlier choice.
 */
package com.privavik.eclipse.code.angularide.wizards.model;

import com.privavik.eclipse.code.angularide.wizards.model.angular.AngularCLIVersionPropertyProvider;
import com.privavik.eclipse.code.angularide.wizards.model.angular.AngularCLIVersionProvider;
import com.privavik.eclipse.code.angularide.wizards.model.angular.IAngular2ProjectDataModelProperties;
import com.privavik.eclipse.code.angularide.wizards.model.node.INodejsProjectDataModelProperties;
import com.privavik.eclipse.code.angularide.wizards.model.node.NodeVersionPropertyProvider;
import com.privavik.eclipse.code.angularide.wizards.model.npm.NPMVersionPropertyProvider;
import com.privavik.eclipse.code.angularide.wizards.model.version.AbstractVersionPropertyProvider;
import com.privavik.eclipse.core.ui.util.StatusUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

@SuppressWarnings("restriction")
public class NewAngularAppDataModelProvider
	extends AbstractStartupDataModelProvider
	implements INodejsProjectDataModelProperties, IAngular2ProjectDataModelProperties {

	/**
	 * Message template whose %s takes the name of the tool whose version list could not be loaded.
	 */
	public static final String OBTAIN_ERR_MSG = "Failed to obtain %s version list. Please check your network connection.";

	/**
	 * Maps each version property name to the provider that answers for it; it is filled only in
	 * init, so before init every property falls through to the superclass.
	 */
	protected Map<String /*property*/, AbstractVersionPropertyProvider /*version property provider*/> propertyProviders
		= new HashMap<String, AbstractVersionPropertyProvider>();
	
	/**
	 * CLI version in effect just before the template flag was turned on, restored when the flag is
	 * turned off; null until the flag is first set true.
	 */
	private String preselectedCLIVer;
	
	public NewAngularAppDataModelProvider(ChooseWorkspaceData chooseWorkspaceData) {	
		super(chooseWorkspaceData);	
	}

	/**
	 * Registers each version provider under the property name it reports, so later lookups by that
	 * name reach it, then blanks the project name, fires the change and loads the workspace
	 * choices.
	 */
	public void init() {
		AbstractVersionPropertyProvider provider = new NodeVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
		
		provider = new NPMVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
		
		provider = new AngularCLIVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
		// Init default property value to clear optional fields.
		model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", "");
		fireModelChange("IProjectCreationPropertiesNew.PROJECT_NAME", 2);
		fillWorkspaceList();
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.code.angularide.wizards.model.AbstractStartupDataModelProvider#getPropertyNames()
	 */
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

	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#getDefaultProperty(java.lang.String)
	 */
	@Override
	public Object getDefaultProperty(String propertyName) {
		// Version properties take their default from their provider; the project name branch gives
		// the same result as the final fallback.
		if (isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).getDefaultProperty();
		}
		if ("workspace_list".equals(propertyName)) {
			return doGetDefaultWorkSpace("workspace_list", workspaceList);
		}
		if ("IProjectCreationPropertiesNew.PROJECT_NAME".equals(propertyName)) {
			return super.getDefaultProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
		}
		return super.getDefaultProperty(propertyName);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#getValidPropertyDescriptors(java.lang.String)
	 */
	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		// Workspace choices are copied from workspaceList into a new array on each call; an empty
		// list gives an empty array.
		if (isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).getValidPropertyDescriptors();
		}
		if ("workspace_list".equals(propertyName)) {
			return workspaceList.toArray(new DataModelPropertyDescriptor[0]);
		}
		return super.getValidPropertyDescriptors(propertyName);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#getPropertyDescriptor(java.lang.String)
	 */
	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		if (isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).getPropertyDescriptor();
		} else { 
			return super.getPropertyDescriptor(propertyName);
		}
	}
	
	@Override
	public IStatus validate(String propertyName) {
		if (isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).validate();
		}
		// A failed name check reported as a warning is raised to an error with the same message
		// under the startup plug-in id, so every failed name check comes back at error severity;
		// an OK name goes on to the superclass check.
		if("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName)) {
			String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
			IStatus status = AngularCLIVersionProvider.validateCLIProjectName(name);
			if(!status.isOK()) {
				if(status.getSeverity() == IStatus.WARNING) {
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", status.getMessage());
				}
				return status;
			}
		}
		if("workspace_list".equalsIgnoreCase(propertyName)) {
			String workSpace = model.getStringProperty("workspace_list");
			// Rejects a workspace path with a dot at index 1 or later, such as one ending in
			// my.ws; other paths go on to the superclass check.
			if(workSpace.indexOf('.') > 0) {
				return StatusUtil.createErrorStatus("'.' should not be used in workspace path for Angular project");
			}
		}
		return super.validate(propertyName);
	}

	protected boolean isProvidedProperty(String propertyName) {
		return propertyProviders.containsKey(propertyName);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#propertySet(java.lang.String, java.lang.Object)
	 */
	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// Example: with CLI version V selected, setting the template flag true saves V and forces
		// 1.3.2; setting it false again restores V. If nothing was saved yet, or the saved value
		// is empty, the CLI version is left as it is.
		if ("IAngular2ProjectDataModelProperties.USE_TEMPLATE".equals(propertyName)) {
			if(Boolean.TRUE.equals(propertyValue)) {
				preselectedCLIVer = getStringProperty("IAngular2ProjectDataModelProperties.CLI_VERSION");
				setProperty("IAngular2ProjectDataModelProperties.CLI_VERSION", "1.3.2");
			} else if(!PlatformUtil.isNullOrEmpty(preselectedCLIVer)) {
				setProperty("IAngular2ProjectDataModelProperties.CLI_VERSION", preselectedCLIVer);
			}
		}
		return super.propertySet(propertyName, propertyValue);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider#isPropertyEnabled(java.lang.String)
	 */
	@Override
	public boolean isPropertyEnabled(String propertyName) {
		if ("IAngular2ProjectDataModelProperties.CLI_VERSION".equals(propertyName)) {
			// The CLI version field is editable only when its provider offers more than one
			// version and the template flag is off; with a single version, or with the template
			// on, it is disabled.
			if(propertyProviders.get("IAngular2ProjectDataModelProperties.CLI_VERSION").getValidPropertyDescriptors().length > 1 
					&& !getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE")) {
				return true;
			}
			return false;
		}
		return super.isPropertyEnabled(propertyName);
	}

}
