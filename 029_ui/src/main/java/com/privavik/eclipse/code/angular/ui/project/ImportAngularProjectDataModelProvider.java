/*
 * Supplies the property names, defaults, validation and terminal commands for a data model that
 * imports an existing Angular project directory into the workspace. When the root directory is
 * set, the provider reads a preferences file from that directory, rebuilds the command list and
 * signals that the Node.js and npm version defaults changed. getDefaultProperty then prefers the
 * versions read from that file whenever they validate. Validating the root directory adapts it
 * into an external project, checks its config and tsconfig files, and caches its project name,
 * which becomes the default project name. Which commands are listed depends on whether
 * node_modules and the ngide binary already exist under the root directory.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.command.CommandLine;
import com.privavik.eclipse.code.angular.command.CommandUtils;
import com.privavik.eclipse.code.angular.project.internal.AngularCLIExternalProject;
import com.privavik.eclipse.code.angular.project.internal.AngularProjectManagerImpl;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.common.core.node.versions.NodejsVersionProvider;
import com.privavik.eclipse.code.common.core.npm.versions.NPMVersionProvider;
import com.privavik.eclipse.code.common.core.versions.VersionsUtil;
import com.privavik.eclipse.code.core.projects.util.AngularExternalProject;
import com.privavik.eclipse.modernweb.angular2.ui.project.IImportAngularProjectDataModelProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.filesystem.FileSystemConfiguration;
import org.eclipse.ui.internal.ide.filesystem.FileSystemSupportRegistry;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class ImportAngularProjectDataModelProvider extends AbstractAngularProjectDataModelProvider implements IImportAngularProjectDataModelProperties {

	/**
	 * Maps a trimmed root directory path to the project name found when that directory last passed
	 * validation. Entries are only ever added here.
	 */
	private Map<String,String> projectNameMap = new HashMap<String,String>();
	/**
	 * Path, relative to the root directory, of the properties file that getPropsFromDir reads.
	 */
	private final static String PROJECT_PREFS_PATH = ".settings/com.privavik.eclipse.modernweb.common.core.prefs";
	private static final String NODE_MODULES_DIR = "node_modules";
	private static final String NGIDE_CMD = "node_modules/.bin/ngide";

	/**
	 * The list handed out as TERMINAL_COMMANDS; generateCommands replaces it with a new list on
	 * each call.
	 */
	private ArrayList<Command> commands;
	private Command updateNPMCommand;
	private Command installCommand;
	/**
	 * Properties loaded from the root directory's preferences file, or null when that file is
	 * absent or unreadable.
	 */
	private Properties existingProjectProps;

	public ImportAngularProjectDataModelProvider() {
	}

	@Override
	public Set<String> getPropertyNames() {
		Set<String> names = super.getPropertyNames();
		names.add(PROJECT_ROOT_DIR);
		names.add(PROJECT_NAME);
		names.add(COPY_TO_WORKSPACE);
		names.add(WORKING_SETS);
		names.add(PROJECT_NATURES);
		names.add(TERMINAL_COMMANDS);
		return names;
	}

	@Override
	public IDataModelOperation getDefaultOperation() {
		return new ImportAngularProjectDataModelOperation(getDataModel());
	}

	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// Copying to the workspace changes whether the npm update command is added, so the list is
		// rebuilt and listeners are told the root directory changed, since location validation
		// also depends on this flag.
		if (COPY_TO_WORKSPACE.equals(propertyName) ) {
			model.setProperty(TERMINAL_COMMANDS, generateCommands());
			model.notifyPropertyChange(PROJECT_ROOT_DIR, IDataModel.VALUE_CHG);
		}
		if (PROJECT_ROOT_DIR.equals(propertyName) ) {
			String projectDir = getStringProperty(PROJECT_ROOT_DIR);
			// Loaded before generateCommands runs, because the NPM_VERSION it reads may default to
			// a value taken from these properties.
			existingProjectProps = getPropsFromDir(projectDir);
			model.setProperty(TERMINAL_COMMANDS, generateCommands());
			model.notifyPropertyChange(NODEJS_VERSION, IDataModel.DEFAULT_CHG);
			model.notifyPropertyChange(NPM_VERSION, IDataModel.DEFAULT_CHG);
		}
		return super.propertySet(propertyName, propertyValue);

	}

	@Override
	public Object getDefaultProperty(String propertyName) {
		// The default name comes only from the cache filled by a successful root directory
		// validation; until then it falls through to the superclass.
		if (PROJECT_NAME.equals(propertyName)) {
			String projectDir = getStringProperty(PROJECT_ROOT_DIR);
			if (projectDir != null) {
				String projectName = projectNameMap.get(projectDir.trim());
				if (projectName != null)
					return projectName;
			}
		}

		// A version stored in the preferences file is used only if its provider reports it as OK;
		// otherwise the superclass default applies.
		if (NODEJS_VERSION.equals( propertyName ) && existingProjectProps != null && existingProjectProps.containsKey("nodejs-version")) {
			if (Status.OK_STATUS.equals(NodejsVersionProvider.validateVersion(existingProjectProps.get("nodejs-version").toString()))) {
				return existingProjectProps.get("nodejs-version");
			}
		}

		if (NPM_VERSION.equals( propertyName ) && existingProjectProps != null && existingProjectProps.containsKey("local-npm-version")) {
			if (Status.OK_STATUS.equals(NPMVersionProvider.validateVersion(existingProjectProps.get("local-npm-version").toString()))) {
				return existingProjectProps.get("local-npm-version");
			}
		}

		if (propertyName.equals(TERMINAL_COMMANDS)) {
			// Created lazily so the property is never null before generateCommands has run.
			if (commands == null)
				commands = new ArrayList<Command>();
			return commands;
		}

		return super.getDefaultProperty(propertyName);
	}

	@Override
	public IStatus validate(String name) {
		IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();

		// Properties handled by a registered provider are validated by that provider alone,
		// skipping every check below.
		if (isProvidedProperty(name))
			return propertyProviders.get(name).validate();

		if (PROJECT_ROOT_DIR.equals(name)) {
			// check to see if the location is empty
			String sourceProjectLocation = getStringProperty(PROJECT_ROOT_DIR).trim();
			if (sourceProjectLocation.length() == 0) {
				return createErrorStatus(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectLocationEmpty);
			}

			// Resolves the typed location through the default file system contributor; a missing
			// configuration or an unresolvable location is reported as a location error.
			URI newPath = null;
			FileSystemConfiguration defaultConfiguration = FileSystemSupportRegistry.getInstance()
					.getDefaultConfiguration();
			if (defaultConfiguration != null) {
				newPath = defaultConfiguration.getContributor().getURI(sourceProjectLocation);
			}

			if (newPath == null) {
				return createErrorStatus(IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationError);
			}


			// check to see if it's Angular project
			AngularExternalProject externalProject;
			// A directory that does not exist and any exception thrown while adapting it both
			// produce the same location error.
			try {
				File rootDir = new File(newPath);
				if (!rootDir.exists()) {
					return createErrorStatus(IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationError);
				}

				externalProject = AngularProjectManagerImpl.getInstance().adapt(rootDir);
			} catch (Exception e) {
				return createErrorStatus(IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationError);
			}

			if (externalProject == null) {
				return createErrorStatus("Invalid Angular Project"); //$NON-NLS-1$
			}

			// CLI projects are checked through their config file; any other project kind runs its
			// own validation.
			if (externalProject instanceof AngularCLIExternalProject) {
				IStatus configFileValidationStatus = ((AngularCLIExternalProject) externalProject).validateConfigFile();
				if (!configFileValidationStatus.isOK()) {
					return configFileValidationStatus;
				}
			} else {
				IStatus validationStatus = externalProject.validateAngularExternalProject();
				if (!validationStatus.isOK()) {
					return validationStatus;
				}
			}


			  // Every listed tsconfig file must exist. A null or empty list is thrown as a
			  // CoreException so it is reported through the same catch as failures from
			  // getTSConfigFiles.
			  try {
			        List<File> tsConfigFiles = externalProject.getTSConfigFiles();
			        if (tsConfigFiles != null && tsConfigFiles.size() >= 1) {
			            for(File nextFile : tsConfigFiles) {
			                if (!nextFile.exists()) {
			                    return createErrorStatus("File '" + nextFile.getPath() + "' does not exist");
			                }
			            }
			        } else {
			            throw new CoreException(createErrorStatus("No tsconfig files found"));
			        }
			   } catch (CoreException e) {
			        return createErrorStatus(e.getMessage(), e);
			   }

			// The name is cached only after all checks pass, keyed by the trimmed location to
			// match the lookup in getDefaultProperty.
			projectNameMap.put(sourceProjectLocation, externalProject.getProjectName());

			IStatus locationStatus = validateProjectLocation(workspace);
			if (!locationStatus.isOK())
				return locationStatus;

			// Now that the cache holds a name, listeners are told the project name default may
			// have changed.
			model.notifyPropertyChange(PROJECT_NAME, IDataModel.DEFAULT_CHG);
		}

		// Checks run in this order: empty name, CLI naming rule, workspace name rules, clash with
		// an existing project, then location.
		if (PROJECT_NAME.equals(name)) {
			String projectName = getStringProperty(PROJECT_NAME);
			if (projectName.equals("")) { //$NON-NLS-1$
				return createErrorStatus(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectNameEmpty);
			}

			IStatus status = validateCLIProjectName(projectName);
			if (!status.isOK())
				return status;

			// check whether the project name is valid
			IStatus nameStatus = workspace.validateName(projectName, IResource.PROJECT);
			if (!nameStatus.isOK()) {
				return createErrorStatus(nameStatus.getMessage());
			}

			// check whether project already exists
			final IProject handle = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (handle.exists()) {
				return createErrorStatus(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectExistsMessage);
			}

			IStatus locationStatus = validateProjectLocation(workspace);
			if (!locationStatus.isOK())
				return locationStatus;
		}

		if (COPY_TO_WORKSPACE.equals(name)) {
			IStatus locationStatus = validateProjectLocation(workspace);
			if (!locationStatus.isOK())
				return locationStatus;
		}


		return super.validate(name);
	}

	/**
	 * Applies only when the project is not copied into the workspace. If the root directory has a
	 * project description file, it loads the description and asks the workspace whether a project
	 * with this name may live at that location URI. An empty location or an unresolved name
	 * returns OK, so other checks can report those cases.
	 */
	private IStatus validateProjectLocation(IWorkspace workspace) {
		boolean copyToWorkspace = getBooleanProperty(COPY_TO_WORKSPACE);
		String sourceProjectLocation = getStringProperty(PROJECT_ROOT_DIR).trim();
		String projectName = getStringProperty(PROJECT_NAME);

		if (sourceProjectLocation.isEmpty())
			return Status.OK_STATUS;

		if (!copyToWorkspace) {
			if (projectName == null || projectName.isEmpty())
				projectName = (String) getDefaultProperty(PROJECT_NAME);

			if (projectName == null)
				return Status.OK_STATUS;

			projectName = projectName.trim();

			File projectDescriptionFile = new File(sourceProjectLocation, IProjectDescription.DESCRIPTION_FILE_NAME);
			if (projectDescriptionFile.exists()) {
				try {
					IProjectDescription projectDescription = workspace.loadProjectDescription(new Path(projectDescriptionFile.getPath()));
					URI locationURI = projectDescription.getLocationURI();
					IProject project = workspace.getRoot().getProject(projectName);
					IStatus locationStatus = workspace.validateProjectLocationURI(project, locationURI);
					if (!locationStatus.isOK()) {
						return createErrorStatus(locationStatus.getMessage());
					}
				} catch (CoreException e) {
					return createErrorStatus("Project description file could not be loaded.", e);
				}
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	protected List<Command> generateCommands() {
		installCommand = new Command(new CommandLine("npm", new String[]{"install"}), "npm install");
		// Starts with an empty command line; updateCommands sets the real command line only when
		// an npm version is chosen.
		updateNPMCommand = new Command(new CommandLine("", new String[0]), "npm install npm");
		commands = new ArrayList<Command>();
		updateCommands();
		return commands;
	}

	@Override
	protected List<String> getCommandsProps() {
		return null;
	}

	@Override
	protected void updateCommands() {
		if (!isNodeModulesExist()) {
			commands.add(installCommand);
		}

		if (!isNodeModulesExist() || model.getBooleanProperty(COPY_TO_WORKSPACE)) {
			String npmVer = getDataModel().getStringProperty(NPM_VERSION);
			if (!VersionsUtil.isDefault(npmVer)) {
				npmVer = npmVer.trim();
				String[] args = new String[] {
						"install",
						"npm@" + npmVer
				};
				CommandLine npmCmd = new CommandLine("npm", args);
				updateNPMCommand.setConstantPart(npmCmd);
				commands.add(updateNPMCommand);
			}
		}

		if (!isNGIDEExist()){
			commands.add(CommandUtils.getAngularIDEBridgeInstallCommand());
		}
	}

	/**
	 * Both checks resolve against the root directory as it stands at call time, so they follow
	 * changes to that property.
	 */
	private boolean isNGIDEExist() {
		return new File(getSourceProject(), NGIDE_CMD).exists();
	}

	private boolean isNodeModulesExist() {
		return new File(getSourceProject(), NODE_MODULES_DIR).exists();
	}

	private File getSourceProject() {
		return new File(model.getStringProperty(PROJECT_ROOT_DIR));
	}

	/**
	 * Returns null when the file is missing, is not a regular file, or cannot be read (read
	 * failures are logged); callers treat null as having no saved versions.
	 */
	protected Properties getPropsFromDir(String path) {
		File propFile = new File(path, PROJECT_PREFS_PATH);
		if (propFile.isFile()) {
			Properties props = new Properties();
			try (InputStream in = new BufferedInputStream(new FileInputStream(propFile))) {
				props.load(in);
				return props;
			} catch (FileNotFoundException e) {
				AngularUI.getDefault().log(e);
				return null;
			} catch(IOException e) {
				AngularUI.getDefault().log(e);
				return null;
			}
		}
		return null;
	}
}
