/*
 * Backs a project-creation wizard's data model with Angular CLI properties. The Node and npm
 * version properties are handed to version providers kept in a map keyed by property name, and
 * their defaults, descriptors and valid values are routed there. Subclasses generate the
 * terminal-commands property lazily, and it is regenerated whenever one of the properties they
 * list changes. Helpers build statuses for the plug-in and check the project name against CLI
 * rules and the location against the name.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.IAngularProjectDataModelProperties;
import com.privavik.eclipse.code.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.npm.NPMVersionPropertyProvider;
import com.privavik.eclipse.code.angular.version.AbstractVersionPropertyProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.operations.ProjectCreationDataModelProviderNew;

@SuppressWarnings("restriction")
public abstract class AbstractAngularProjectDataModelProvider
		extends ProjectCreationDataModelProviderNew
		implements IAngularProjectDataModelProperties, IAngularProjectDataModelProvider {

	// Project names that are rejected as not supported by Angular CLI
	protected static final String[] PROJECT_NAME_RESERVED_WORDS = new String[] { "test", "ember", "ember-cli", "vendor",
			"app" }; //$NON-NLS-1$

	/**
	 * Filled in the constructor; a property routes to a provider only if one was stored under that
	 * exact name, and a duplicate name keeps only the last provider put.
	 */
	protected Map<String, AbstractVersionPropertyProvider> propertyProviders;

	/**
	 * Lets the providers, which receive this instance, notify listeners; it does nothing until the
	 * model is set.
	 */
	public void fireModelChange(String prop, int changeType) {
		if (model != null)
			model.notifyPropertyChange(prop, changeType);
	}

	/**
	 * Each provider is keyed by its own getPropertyName, so the map keys come from the providers
	 * rather than from constants here.
	 */
	public AbstractAngularProjectDataModelProvider() {
		propertyProviders = new HashMap<String, AbstractVersionPropertyProvider>();
		AbstractVersionPropertyProvider provider;
		provider = new WorkbenchNodeVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
		provider = new NPMVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
	}

	@Override
	public Set<String> getPropertyNames() {
		// Adds the two version properties and the commands property to the superclass's set so the
		// model accepts them.
		Set<String> names = super.getPropertyNames();
		names.add("INodejsProjectDataModelProperties.NODEJS_VERSION"); //$NON-NLS-1$
		names.add("INodejsProjectDataModelProperties.NPM_VERSION"); //$NON-NLS-1$
		names.add("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS"); //$NON-NLS-1$
		return names;
	}

	/**
	 * Both stay null until the commands default is first requested; until then propertySet cannot
	 * trigger regeneration.
	 */
	private List<Command> commands;
	private List<String> commandProps;

	@Override
	public boolean propertySet(final String propertyName,
			final Object propertyValue) {
		// When a listed property changes, subclasses rebuild the commands and listeners of the
		// commands property are notified, all before the change is passed to the superclass.
		if (commandProps != null && commandProps.contains(propertyName)) {
			updateCommands();
			model.notifyPropertyChange("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS", 2); //$NON-NLS-1$
		}
		return super.propertySet(propertyName, propertyValue);
	}

	protected abstract List<Command> generateCommands();
	
	protected abstract List<String> getCommandsProps();
	
	protected abstract void updateCommands();
	
	@Override
	public Object getDefaultProperty(String propertyName) {
		if (isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).getDefaultProperty();
		} else if (propertyName.equals("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS")) { //$NON-NLS-1$
			// The first request generates the commands and records the properties they depend on;
			// later requests return the same list.
			if (commands == null) {
				commands = generateCommands();
				commandProps = getCommandsProps();
			}
			return commands;
		} else
			return super.getDefaultProperty(propertyName);
	}

	protected IStatus createWarningStatus(String s) {
		return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angular", s); //$NON-NLS-1$
	}

	protected IStatus createErrorStatus(String s) {
		return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", s); //$NON-NLS-1$
	}

	protected IStatus createErrorStatus(String message, CoreException e) {
		return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", message, e); //$NON-NLS-1$
	}

	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		if (isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).getPropertyDescriptor();
		} else {
			return super.getPropertyDescriptor(propertyName);
		}
	}

	/**
	 * Returns the first descriptor whose value equals the current value of prop, or null if the
	 * property is unset or nothing matches; a current value "10" matches the descriptor whose
	 * value is "10".
	 */
	public DataModelPropertyDescriptor findDescriptor(String prop,
			List<DataModelPropertyDescriptor> descriptorsList) {
		Object ver = getProperty(prop);
		for (DataModelPropertyDescriptor current : descriptorsList) {
			if (ver != null && ver.equals(current.getPropertyValue())) {
				return current;
			}
		}
		return null;
	}

	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(
			String propertyName) {
		if (isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName)
					.getValidPropertyDescriptors();
		} else {
			return super.getValidPropertyDescriptors(propertyName);
		}
	}

	/**
	 * Validates the current project name
	 * 
	 * @param projectName
	 *            the project name to validate
	 * @return the validation status
	 */
	protected IStatus validateCLIProjectName(String projectName) {
		// Null or empty names pass. A reserved word compared ignoring case is an error, so "App"
		// fails like "app". Any other name breaking the pattern gets only a warning: "my-app2" and
		// "ng2.app" pass, while "2app", "my--app" and "my-2app" warn.
		if (projectName != null && !projectName.isEmpty() ) {
			// See if we have one of the "reserved" names?
			for (String badName : PROJECT_NAME_RESERVED_WORDS) {
				if (projectName.equalsIgnoreCase(badName)) {
					return createErrorStatus(
							"Project name '" + badName + "' is not supported by Angular CLI");
				}
			}
			// Now we need to make sure we are following the conventions of the CLI
			if( !Pattern.matches( "^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$", projectName ) ) { //$NON-NLS-1$
				return createWarningStatus( "Project names must start with a letter and can only contain alphanumeric characters or dashes. Segments after dashes must start with a letter.");
			}
				
		}
		return OK_STATUS;
	}

	protected IStatus validateLocation(String projectName) {
		// Only the last path segment is compared, case-sensitively: "/work/foo" passes for "foo"
		// but warns for "Foo" or "bar".
		File location = new File(getLocation(getDataModel()));
		if (!location.getName().equals(projectName)) {
			return createWarningStatus("The last segment of the location must match the project name.");
		}
		return OK_STATUS;
	}

	protected boolean isProvidedProperty(String propertyName) {
		return propertyProviders.containsKey(propertyName);
	}

	/**
	 * An unset or empty explicit location falls back to the default location property.
	 */
	protected String getLocation(IDataModel dataModel) {
		String location = dataModel
				.getStringProperty("IProjectCreationPropertiesNew.PROJECT_LOCATION"); //$NON-NLS-1$
		if (location == null || location.isEmpty()) {
			location = dataModel
					.getStringProperty("IProjectCreationPropertiesNew.DEFAULT_LOCATION"); //$NON-NLS-1$
		}
		return location;
	}
}
