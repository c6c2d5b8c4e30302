/*
 * Supplies the property names, defaults, enablement rules and validation for the data model behind
 * the new Angular project wizard. A property that has an entry in propertyProviders is answered by
 * that provider, and the constructor registers the Angular CLI version provider there. Turning on
 * USE_TEMPLATE saves the current CLI and Node.js versions, pins both, and disables the version and
 * style fields until it is turned off. Command generation and updates are passed to a
 * NewProjectCommandsHolder, which init creates after the base model is ready. The extension pack
 * check runs asynchronously, and its result only affects validation of the terminal commands.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.AngularCLIVersionPropertyProvider;
import com.privavik.eclipse.code.angular.IAngularProjectDataModelProperties;
import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.ui.command.cli.NewProjectCommandsHolder;
import com.privavik.eclipse.code.angular.version.AbstractVersionPropertyProvider;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class NewAngularProjectDataModelProvider extends AbstractAngularProjectDataModelProvider implements IAngularProjectDataModelProperties {
	
	/**
	 * Its default is true only when the CLI version provider offers more than one descriptor.
	 */
	public final static String CLI_VERSIONS_LOADED = "CLI_VERSIONS_LOADED";
	
	/**
	 * This is null until init runs, so generateCommands and updateCommands need init to have been
	 * called first.
	 */
	private NewProjectCommandsHolder newProjectCommandsHolder;
	
	/**
	 * These hold the versions chosen before a template was turned on, so they can be restored when
	 * it is turned off.
	 */
	private String preselectedCLIVer;
	private String preselectedNodejsVer;
	
	/**
	 * This stays null until the asynchronous pack check completes, and validate skips the pack
	 * check while it is null.
	 */
	private PackUtil.PackAvailability packAvailability = null;
	
	public NewAngularProjectDataModelProvider() {
		super();
		AbstractVersionPropertyProvider prop = new AngularCLIVersionPropertyProvider(this);
		propertyProviders.put(prop.getPropertyName(), prop);
		
		// The future completes on whatever thread it runs on, so the field may still be unset when
		// validation first runs.
		PackUtil.isPackInstalled().whenComplete((packAvailability, e) -> {
			this.packAvailability = packAvailability;
		});
		
	}
	
	@Override
	public void init() {
		super.init();
		newProjectCommandsHolder = new NewProjectCommandsHolder(getDataModel());		
	}
	
	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
				
		if ("IAngular2ProjectDataModelProperties.USE_TEMPLATE".equals(propertyName)) {
			// templates pin the CLI and Node.js versions; the previous choice is restored when switching back
			if(Boolean.TRUE.equals(propertyValue)) {
				preselectedCLIVer = getStringProperty("IAngular2ProjectDataModelProperties.CLI_VERSION");
				preselectedNodejsVer = getStringProperty("INodejsProjectDataModelProperties.NODEJS_VERSION");
				setProperty("IAngular2ProjectDataModelProperties.CLI_VERSION", "7.0.3");
				setProperty("INodejsProjectDataModelProperties.NODEJS_VERSION", "8.12.0");
			} else {
				// Nothing is restored unless a CLI version was saved. If one was, the Node.js
				// version is restored along with it, even when its saved value is empty.
				if( !PlatformUtil.isNullOrEmpty(preselectedCLIVer) ) {
					setProperty("IAngular2ProjectDataModelProperties.CLI_VERSION", preselectedCLIVer);
					setProperty("INodejsProjectDataModelProperties.NODEJS_VERSION", preselectedNodejsVer);
				}
			}
			// Listeners are told about both versions, and about whether CONTENT_EMPTY is enabled,
			// because that enablement depends on the CLI version.
			model.notifyPropertyChange("IAngular2ProjectDataModelProperties.CLI_VERSION", IDataModel.VALUE_CHG);
			model.notifyPropertyChange("INodejsProjectDataModelProperties.NODEJS_VERSION", IDataModel.VALUE_CHG);
			model.notifyPropertyChange("IAngular2ProjectDataModelProperties.CONTENT_EMPTY", IDataModel.ENABLE_CHG);
		}
		return super.propertySet(propertyName, propertyValue);
	}
	
	@Override
	public boolean isPropertyEnabled(String propertyName) {
		if( "IAngular2ProjectDataModelProperties.CLI_VERSION".equals(propertyName) ){
			// A version field is disabled when there is nothing to choose, meaning zero or one
			// descriptor, or when a template has pinned the version.
			if( (propertyProviders.get("IAngular2ProjectDataModelProperties.CLI_VERSION").getValidPropertyDescriptors().length <= 1)
					|| getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE") ) {
				return false;
			}
			return true;
		} else if ("INodejsProjectDataModelProperties.NODEJS_VERSION".equals(propertyName)) {
			if( (propertyProviders.get("INodejsProjectDataModelProperties.NODEJS_VERSION").getValidPropertyDescriptors().length <= 1)
				|| getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE") ) {
				return false;
			}
			return true;
		} else if ("IAngular2ProjectDataModelProperties.CONTENT_EMPTY".equals(propertyName)) {
			// Empty content can only be offered once a CLI version is set.
			String cli_version = (String) model.getProperty("IAngular2ProjectDataModelProperties.CLI_VERSION");
			return !PlatformUtil.isNullOrEmpty(cli_version);
		} else if ("IAngular2ProjectDataModelProperties.USER_EXTENSION_STYLE".equals(propertyName)) {
			return !getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE");
		}
		
		return super.isPropertyEnabled(propertyName);
	}	
	
	@Override
	public Set<String> getPropertyNames() {
		Set<String> names = super.getPropertyNames();
		names.add("IAngular2ProjectDataModelProperties.CLI_VERSION");
		names.add("IAngular2ProjectDataModelProperties.USE_TEMPLATE");
		names.add("INodejsProjectDataModelProperties.WORKING_SETS");
		names.add(CLI_VERSIONS_LOADED);
		names.add("IAngular2ProjectDataModelProperties.INITIAL_APP");
		names.add("IAngular2ProjectDataModelProperties.CONTENT_EMPTY");
		names.add("IAngular2ProjectDataModelProperties.USER_EXTENSION_STYLE");
		
		return names;
	}
	
	@Override
	protected List<String> getCommandsProps() {
		// These are the model properties handed back to the base class through getCommandsProps.
		return Arrays.asList(
			"IAngular2ProjectDataModelProperties.CLI_VERSION", "INodejsProjectDataModelProperties.NPM_VERSION",
			"IProjectCreationPropertiesNew.PROJECT_NAME",
			"IAngular2ProjectDataModelProperties.USE_TEMPLATE", "IProjectCreationPropertiesNew.USE_DEFAULT_LOCATION", 
			"IAngular2ProjectDataModelProperties.INITIAL_APP", "IAngular2ProjectDataModelProperties.CONTENT_EMPTY",
			"IAngular2ProjectDataModelProperties.USER_EXTENSION_STYLE");
	}
	
	@Override
	public IDataModelOperation getDefaultOperation() {
		return new NewAngularProjectDataModelOperation(this.getDataModel());
	}	
	
	@Override
	protected List<Command> generateCommands() {
		return newProjectCommandsHolder.generateCommands();
	}
	
	@Override
	protected void updateCommands() {
		newProjectCommandsHolder.updateCommands();
	}
	
	@Override
	public IStatus validate(String propertyName) {
		// Properties with a provider are validated only by that provider, and none of the checks
		// below run for them.
		if( isProvidedProperty(propertyName) ){
			return propertyProviders.get(propertyName).validate();
		} else if ("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName)) {
			String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
			IStatus status = validateCLIProjectName(name);
			if( !status.isOK() ) {
				// A name that gets only a WARNING is raised to ERROR so that it blocks the wizard.
				if( status.getSeverity() == IStatus.WARNING ) {
					status = new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", status.getMessage());
				} 
				return status;
			}
		}
		
		if( "IProjectCreationPropertiesNew.PROJECT_LOCATION".equals(propertyName) ){
			Path path = new Path( getLocation(model) );
			
			// The name is checked again here only for a custom location. The workspace location
			// check returns any status of ERROR severity or higher.
			if( !getDataModel().getBooleanProperty("IProjectCreationPropertiesNew.USE_DEFAULT_LOCATION") ) {
				String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
				IStatus status = validateCLIProjectName(name);
				if( !status.isOK() ) {
					if( status.getSeverity() == IStatus.WARNING ) {
						status = new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", status.getMessage());
					} 
					return status;
				}
				IStatus locationStatus = ResourcesPlugin.getWorkspace().validateProjectLocationURI((IProject)model.getProperty("IProjectCreationPropertiesNew.PROJECT"), URIUtil.toURI(path));
				if( locationStatus.getSeverity() >= IStatus.ERROR ) {
					return locationStatus;
				}
			}
			
			// This Git check also applies to the default location. For example, a folder holding a
			// .gitignore file is rejected unless a template is used.
			File file = path.toFile();
			if( isGitFolder(file) && !getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE")  ) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", "Angular project can't be created in existing Git repo folder");
			}
		}
		
		if( "IAngular2ProjectDataModelProperties.CONTENT_EMPTY".equals(propertyName) ){
			Boolean contentEmpty = (Boolean)model.getProperty("IAngular2ProjectDataModelProperties.CONTENT_EMPTY");
			if( Boolean.TRUE.equals(contentEmpty) ){
				String cliVersion = (String)model.getProperty("IAngular2ProjectDataModelProperties.CLI_VERSION");
				IStatus status = validateEmptyAppCLIVersion(cliVersion);
				if( !status.isOK() ) {
					return status;
				}
			}
		}
		
		IStatus status = super.validate(propertyName);
		
		// The pack check runs only when the base validation passed and the pack is known to be
		// unavailable. If another instance holds the lock, the result is an ERROR; otherwise it is
		// an INFO saying the pack will be installed.
		if( propertyName.equals("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS") && status.isOK() ) {
			if ( packAvailability != null && !packAvailability.isAvailable()) {
				IStatus hasLockStatus = ExtensionsService.getInstance().hasLock();
				if( !hasLockStatus.isOK() ) {
					return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", "The Angular extension pack is required, but cannot be installed as another instance of CodeMix is running");
				} else {
					return new Status(IStatus.INFO, "com.privavik.eclipse.code.angular", "The Angular extension pack for CodeMix will be installed");
				}
			}
		}
		
		return status;
	}
	
	/**
	 * A path that does not exist or is not a directory is never treated as a Git folder.
	 */
	protected boolean isGitFolder(File file) {
		if( file.isDirectory() ) {
			if( (new File(file, ".git")).isDirectory() 
				|| (new File(file, ".gitignore")).isFile() ) {
				return true;
			}
		}
		return false;
	}
	
	protected IStatus validateEmptyAppCLIVersion(String cliVersion) {
		// The version test is done by AngularProjectUtil.isAngularCLIProject7, and an empty
		// version always fails it.
		if( PlatformUtil.isNullOrEmpty(cliVersion) || !isAngularCLIProject7(cliVersion) ) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", "Project with empty contents requires Angular CLI version 7.0.0 or greater");
		}
		return Status.OK_STATUS;
	}
	
	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
		if(isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).getValidPropertyDescriptors();
		}
		return super.getValidPropertyDescriptors(propertyName);
	}
	
	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
		if(isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).getPropertyDescriptor();
		}
		return super.getPropertyDescriptor(propertyName);
	}
	
	@Override
	public Object getDefaultProperty(String propertyName) {
		if(isProvidedProperty(propertyName)) {
			return propertyProviders.get(propertyName).getDefaultProperty();
		}
		if( propertyName.equals("IAngular2ProjectDataModelProperties.USE_TEMPLATE") ) {
			return false;
		}
		if( propertyName.equals("IAngular2ProjectDataModelProperties.INITIAL_APP") ) {
			return true;
		}
		if( propertyName.equals("IAngular2ProjectDataModelProperties.CONTENT_EMPTY") ) {
			return false;
		}
		if( propertyName.equals(CLI_VERSIONS_LOADED) ) {
			// For example, a single descriptor gives false, and two or more give true.
			if( propertyProviders.get("IAngular2ProjectDataModelProperties.CLI_VERSION").getValidPropertyDescriptors().length > 1 ) {
				return true;
			}
			return false;
		}
		return super.getDefaultProperty(propertyName);
	}

	private boolean isAngularCLIProject7(String cli_version) {
		return AngularProjectUtil.isAngularCLIProject7(cli_version);
	}

}
