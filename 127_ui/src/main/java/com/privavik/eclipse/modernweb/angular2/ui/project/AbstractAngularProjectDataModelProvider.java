/*
 * Base data model provider for Angular project creation wizards. It adds Node.js and npm version
 * properties, which it hands to version property providers, and a terminal commands property built
 * by subclass hooks. The command list is generated lazily the first time its default is requested.
 * After that, setting any property that the subclass lists makes it call updateCommands and notify
 * listeners that the commands changed. It also checks project names against Angular CLI rules.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.project.IAngularProjectDataModelProperties;
import com.privavik.eclipse.modernweb.startup.AbstractVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.modernweb.startup.npm.NPMVersionPropertyProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.internal.operations.ProjectCreationDataModelProviderNew;

@SuppressWarnings("restriction")
public abstract class AbstractAngularProjectDataModelProvider extends ProjectCreationDataModelProviderNew
		implements IAngularProjectDataModelProperties, IAngularProjectDataModelProvider {

	/**
	 * These are reserved words which CLI error if project name equals to
	 */
	protected static final String[] PROJECT_NAME_RESERVED_WORDS = { "test", "ember", "ember-cli", "vendor", "app" };

	/**
	 * Maps a property name to the provider that supplies its default, descriptor and valid values.
	 * isProvidedProperty routes lookups here first.
	 */
	protected Map<String, AbstractVersionPropertyProvider> propertyProviders= new HashMap<>();

	/**
	 * Each provider is keyed by the property name it reports, so these two fill propertyProviders
	 * for the delegating overrides below.
	 */
	public AbstractAngularProjectDataModelProvider() {
		AbstractVersionPropertyProvider provider= new WorkbenchNodeVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
		
		provider= new NPMVersionPropertyProvider(this);
		propertyProviders.put(provider.getPropertyName(), provider);
	}
	

	/**
	 * model is null until the data model is attached to this provider, so notifications before
	 * that are dropped.
	 */
	public void fireModelChange(String prop, int changeType) {
		if( model != null )
			model.notifyPropertyChange(prop, changeType);
	}

	@Override
	public Set<String> getPropertyNames() {
		// The three extra names are declared as literal strings, and they must match the keys used
		// in the lookups below and in the providers.
		Set<String> names= super.getPropertyNames();
		names.add("INodejsProjectDataModelProperties.NODEJS_VERSION");
		names.add("INodejsProjectDataModelProperties.NPM_VERSION");
		names.add("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
		return names;
	}

	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// commandProps stays null until the TERMINAL_COMMANDS default has been built, so property
		// changes made before then do not regenerate commands.
		if( commandProps!=null && commandProps.contains(propertyName) ) {
			updateCommands();
			model.notifyPropertyChange("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS", 2);
		}
		return super.propertySet(propertyName, propertyValue);
	}

	/**
	 * Subclass hooks: generateCommands builds the first list, getCommandsProps names the
	 * properties that affect it, and updateCommands rebuilds it when one of them changes.
	 */
	abstract protected List<Command> generateCommands();
	abstract protected List<String> getCommandsProps();
	abstract protected void updateCommands();

	/**
	 * Filled on the first default request for TERMINAL_COMMANDS and returned on every later
	 * request.
	 */
	private List<Command> commands;
	private List<String> commandProps;

	@Override
	public Object getDefaultProperty(String propertyName) {
		if( isProvidedProperty(propertyName) ) {
			return propertyProviders.get(propertyName).getDefaultProperty();
	    } else if( propertyName.equals("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS") ) {
			// Commands and the properties they depend on are captured together, which makes
			// propertySet start reacting to changes.
			if( commands==null ) {
				commands= generateCommands();
				commandProps= getCommandsProps();
			}
			return commands;
		} else
			return super.getDefaultProperty(propertyName);
	}

	/**
	 * Every status built by these helpers carries the same plugin id.
	 */
	protected IStatus createWarningStatus(String message) {
		return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.angular2.core", message);
	}

	protected IStatus createErrorStatus(String message) {
		return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core", message);
	}

	protected IStatus createErrorStatus(String message, CoreException e) {
		return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core", message, e);
	}

	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		if( isProvidedProperty(propertyName)  ) {
			return propertyProviders.get(propertyName).getPropertyDescriptor();
		}
		return super.getPropertyDescriptor(propertyName);
	}

	/**
	 * Returns the first descriptor whose value equals the property's current value. It returns
	 * null if the property is unset or nothing matches.
	 */
	public DataModelPropertyDescriptor findDescriptor(String propertyName, List<DataModelPropertyDescriptor> descriptorsList) {
		Object ver= getProperty(propertyName);
		for( DataModelPropertyDescriptor desc : descriptorsList ) {
			if( ver!=null && ver.equals(desc.getPropertyValue()))
				return desc;
		}
		return null;
	}

	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		if( isProvidedProperty(propertyName)  ) {
			return propertyProviders.get(propertyName).getValidPropertyDescriptors();
		} else
			return super.getValidPropertyDescriptors(propertyName);
	}
	
	/**
	 * A null or empty name passes here. A reserved word in any letter case, such as "App", gives
	 * an error. A name that fails the pattern gives only a warning.
	 */
	protected IStatus validateCLIProjectName(String name) {
		if( name == null || name.isEmpty())
			return OK_STATUS;
		for (String reservedWord : PROJECT_NAME_RESERVED_WORDS) {
			if (name.equalsIgnoreCase(reservedWord))
	            return createErrorStatus("Project name '" + reservedWord + "' is not supported by Angular CLI");
        }
		// For example, "my-app" matches, "1app" fails on its first letter, and "my-2app" fails
		// because the part after the dash starts with a digit.
		if( ! Pattern.matches("^[a-zA-Z][.0-9a-zA-Z]*(-[a-zA-Z][.0-9a-zA-Z]*)*$", name) )
			return createWarningStatus("Project names must start with a letter and can only contain alphanumeric characters or dashes. Segments after dashes must start with a letter.");
		return OK_STATUS;
	}

	protected boolean isProvidedProperty(String propertyName) {
		return propertyProviders.containsKey(propertyName);
	}



}
