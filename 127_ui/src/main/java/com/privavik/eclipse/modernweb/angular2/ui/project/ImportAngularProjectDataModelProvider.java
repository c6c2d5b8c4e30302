/*
 * Backs an import wizard's data model for bringing an existing Angular project folder into the
 * workspace. When the root directory property changes, it reads a prefs file from that folder and
 * keeps the loaded properties, so getDefaultProperty can offer the stored Node.js and npm versions
 * when they pass validation. validate checks the root directory by adapting it to an external
 * Angular project and checking its config and tsconfig files. On success it records that project's
 * name for the directory in projectNameMap, which then supplies the default project name.
 * generateCommands builds the terminal command list: npm install, an optional npm version pin, and
 * a bridge install command.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.cli.CommandUtils;
import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularCLIExternalProject;
import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularExternalProject;
import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularProjectManagerImpl;
import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;
import com.privavik.eclipse.modernweb.startup.node.NodejsVersionProvider;
import com.privavik.eclipse.modernweb.startup.npm.NPMVersionProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionsUtil;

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
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class ImportAngularProjectDataModelProvider extends AbstractAngularProjectDataModelProvider implements
        IImportAngularProjectDataModelProperties {

    /**
     * Keys are trimmed root directory paths and values are the project names found there. An entry
     * is added only when validate gets past the tsconfig checks for that directory, and it is read
     * back as the PROJECT_NAME default.
     */
    private Map<String, String> projectNameMap = new HashMap<String, String>();

    // command fields
    private ArrayList<Command> commands;
    /**
     * A new instance is made on each generateCommands call; updateCommands rewrites its constant
     * part to include the chosen npm version.
     */
    private Command updateNPMCommand;
    private Command installCommand;
    
    // Copy of the properties extracted from the existing project
    private Properties existingProjectProps;
    
    /**
     * These literal names must match exactly the strings tested in propertySet, getDefaultProperty
     * and validate, or those branches never fire.
     */
    public Set<String> getPropertyNames() {
        Set<String> names = super.getPropertyNames();
        names.add("IModernwebDataModelProperties.PROJECT_ROOT_DIR");
        names.add("IProjectCreationPropertiesNew.PROJECT_NAME");
        names.add("IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE");
        names.add("INodejsProjectDataModelProperties.WORKING_SETS");
        names.add("IProjectCreationPropertiesNew.PROJECT_NATURES");
        names.add("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
        return names;
    }

    @Override
    public IDataModelOperation getDefaultOperation() {
        return new ImportAngularProjectDataModelOperation(getDataModel());
    }
    
    @Override
    public boolean propertySet(String propertyName, Object propertyValue) {
        // Toggling copy-to-workspace changes whether the location check in validateProjectLocation
        // applies, so the root directory property is notified again.
        if ("IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE".equals(propertyName)) {
            model.notifyPropertyChange("IModernwebDataModelProperties.PROJECT_ROOT_DIR", 1);
        }
        if ("IModernwebDataModelProperties.PROJECT_ROOT_DIR".equals(propertyName)) {
            final String projectDir = getStringProperty("IModernwebDataModelProperties.PROJECT_ROOT_DIR");
            // The prefs are reloaded on every directory change and are null when the file is
            // absent or unreadable, which sends the version defaults back to the parent.
            existingProjectProps = getPropsFromDir(projectDir);
            // The version properties are notified only after the new props are stored, so their
            // defaults are recomputed from this directory.
            model.notifyPropertyChange("INodejsProjectDataModelProperties.NODEJS_VERSION",
                    2);
            model.notifyPropertyChange("INodejsProjectDataModelProperties.NPM_VERSION",
                    2);
        }
        return super.propertySet(propertyName, propertyValue);
    }

    @Override
    public Object getDefaultProperty(String propertyName) {
        // A name is returned only after validate has accepted this same directory. Because both
        // sides trim, "/work/app " finds the entry stored under "/work/app"; otherwise the parent
        // default applies.
        if ("IProjectCreationPropertiesNew.PROJECT_NAME".equals(propertyName)) {
            String projectDir = getStringProperty("IModernwebDataModelProperties.PROJECT_ROOT_DIR");
            if (projectDir != null) {
                String projectName = projectNameMap.get(projectDir.trim());
                if (projectName != null) {
                    return projectName;
                }
            }
        }
        
        // A stored version is used only when it is present and the provider returns exactly
        // Status.OK_STATUS; a stored value that fails validation falls back to the parent default.
        if ("INodejsProjectDataModelProperties.NODEJS_VERSION".equals(propertyName)
                && existingProjectProps != null
                && existingProjectProps.containsKey("nodejs-version")
                && Status.OK_STATUS.equals(NodejsVersionProvider.validateVersion(existingProjectProps
                        .get("nodejs-version").toString()))) {
            return existingProjectProps.get("nodejs-version");
        }
        
        if ("INodejsProjectDataModelProperties.NPM_VERSION".equals(propertyName)
                && existingProjectProps != null
                && existingProjectProps.containsKey("local-npm-version")
                && Status.OK_STATUS.equals(NPMVersionProvider.validateVersion(existingProjectProps
                        .get("local-npm-version").toString()))) {
            return existingProjectProps.get("local-npm-version");
        }

        return super.getDefaultProperty(propertyName);
    }

    @Override
    public IStatus validate(String name) {
        IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();
        
        // A property with a registered provider is validated entirely by that provider, and none
        // of the checks below run.
        if (isProvidedProperty(name)) {
            return propertyProviders.get(name).validate();
        }

        if ("IModernwebDataModelProperties.PROJECT_ROOT_DIR".equals(name)) {
            String sourceProjectLocation = (getStringProperty("IModernwebDataModelProperties.PROJECT_ROOT_DIR")).trim();

            if (sourceProjectLocation.length() == 0) {
                return createErrorStatus(
                        IDEWorkbenchMessages.WizardNewProjectCreationPage_projectLocationEmpty);
            }

            // Check that it is a valid URI
            URI newPath = null;
            // The text is resolved to a URI through the default file-system contributor. If there
            // is no default configuration or the text does not resolve, the result is a location
            // error.
            FileSystemConfiguration defaultConfiguration = FileSystemSupportRegistry.getInstance().getDefaultConfiguration();
            if (defaultConfiguration != null) {
                newPath = defaultConfiguration.getContributor().getURI(sourceProjectLocation);
            }
            if (newPath == null) {
                return createErrorStatus(
                        IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationError);
            }

            File rootDir;
            AngularExternalProject externalProject = null;
            // Any exception from building the File or adapting it, such as a URI that File cannot
            // represent, is reported as the same location error.
            try {
                rootDir = new File(newPath);
                // The project root directory should exist in order for the validation to work
                if (!rootDir.exists()) {
                    return createErrorStatus(
                            IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationError);
                }
                externalProject = AngularProjectManagerImpl.getInstance().adapt(
                        rootDir);
            } catch (Exception e) {
                // Convert any exception to a location error status.
                return createErrorStatus(
                        IDEWorkbenchMessages.ProjectLocationSelectionDialog_locationError);
            }

            // A null from adapt means the folder was not recognised as an Angular project.
            if (externalProject == null) {
                return createErrorStatus("Invalid Angular Project");
            }
            
            // If it's an Angular CLI project, we need to perform extra validation on the config file
            if (externalProject instanceof AngularCLIExternalProject) {
                IStatus configFileValidationStatus = ((AngularCLIExternalProject) externalProject).validateConfigFile();
                if (!configFileValidationStatus.isOK()) {
                    return configFileValidationStatus;
                }
            } else {
                // Validate the Angular external project.
                // We only need to do this for non-CLI projects
                IStatus validationStatus = externalProject.validateAngularExternalProject();
                if (!validationStatus.isOK()) {
                    return validationStatus;
                }
            }

            /*
             * Now we check that the external project's tsconfig files exist, to make sure it
             * is a valid project location.
             */
            try {
                List<File> tsConfigFiles = externalProject.getTSConfigFiles();
                // A null or empty list is raised as a CoreException so it reaches the same catch
                // as errors from getTSConfigFiles. The first file that does not exist is reported
                // by its path.
                if ((tsConfigFiles == null) || (tsConfigFiles.size() < 1)) {
                    throw new CoreException(createErrorStatus("No tsconfig files found"));
                } else {
                    for (File nextFile : tsConfigFiles) {
                        if (!nextFile.exists()) {
                            return createErrorStatus(
                                    "File '" + nextFile.getPath() + "' does not exist");
                        }
                    }
                }
            } catch (CoreException e) {
                return createErrorStatus(e.getMessage(), e);
            }

            // If everything is OK, save this project name for this project dir
            projectNameMap.put(sourceProjectLocation, externalProject.getProjectName());
            // The name is stored before the location check, so validateProjectLocation can fall
            // back to it through getDefaultProperty while PROJECT_NAME is still empty.
            IStatus locationStatus = validateProjectLocation(workspace);
            if (!locationStatus.isOK()) {
                return locationStatus;
            }
            // Notify PROJECT_NAME so that its default and error message are refreshed
            model.notifyPropertyChange(
                    "IProjectCreationPropertiesNew.PROJECT_NAME", 2);
            
        }

        // Name checks run in order: empty name, CLI name rules, workspace name syntax, an existing
        // workspace project, then the location. The first failure is returned.
        if ("IProjectCreationPropertiesNew.PROJECT_NAME".equals(name)) {
            String projectName = getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");

            if (projectName.equals("")) {
                return createErrorStatus(
                        IDEWorkbenchMessages.WizardNewProjectCreationPage_projectNameEmpty);
            }

            IStatus status = validateCLIProjectName(projectName);
            
            if (! status.isOK()) {
                return status;
            }
            
            IStatus nameStatus = workspace.validateName(projectName, IResource.PROJECT);
            if (!nameStatus.isOK()) {
                return createErrorStatus(nameStatus.getMessage());
            }
            IProject handle = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

            if (handle.exists()) {
                return createErrorStatus(
                        IDEWorkbenchMessages.WizardNewProjectCreationPage_projectExistsMessage);
            }
            IStatus locationStatus = validateProjectLocation(workspace);
            if (!locationStatus.isOK()) {
                return locationStatus;
            }
        }
        // Turning copy-to-workspace on or off changes whether the in-place location check applies,
        // so the check is repeated here.
        if ("IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE".equals(name)) {
            IStatus locationStatus = validateProjectLocation(workspace);
            if (!locationStatus.isOK()) {
                return locationStatus;
            }
        }
        // Every property that passes the checks above, or has none, is finally validated by the
        // parent.
        return super.validate(name);
    }

    /**
     * The check only matters when the project stays in place: with copying on or an empty
     * directory it returns OK. If the folder holds a .project file, the location URI in its
     * description is checked against the workspace for the target name; a folder without one
     * passes. An empty name falls back to the mapped default, and with no name at all the check is
     * skipped.
     */
    private IStatus validateProjectLocation(IWorkspace workspace) {
        boolean copyToWorkspace = getBooleanProperty("IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE");
        String sourceProjectLocation = (getStringProperty("IModernwebDataModelProperties.PROJECT_ROOT_DIR"))
                .trim();
        String projectName = getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
        if (sourceProjectLocation.isEmpty() || copyToWorkspace) {
            return Status.OK_STATUS;
        }
        if (projectName == null || projectName.isEmpty()) {
            projectName = (String) getDefaultProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
        }
        if (projectName == null) {
            return Status.OK_STATUS;
        }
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
        return Status.OK_STATUS;
    }

    @Override
    protected List<Command> generateCommands() {
		// A new list is built on each call. The npm update command starts with an empty first
		// argument, and updateCommands sets its constant part only when a version is chosen.
		installCommand = new Command("npm install", "npm install"); //$NON-NLS-1$ //$NON-NLS-2$
		updateNPMCommand = new Command("", "npm install npm"); //$NON-NLS-1$ //$NON-NLS-2$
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
        // This appends to commands, so generateCommands must have created the list first. The
        // order is install, the optional npm pin, then the bridge install.
        commands.add(installCommand);
        
        String npmVer = getDataModel().getStringProperty("INodejsProjectDataModelProperties.NPM_VERSION");
        if (!VersionsUtil.isDefault(npmVer)) {
            String npmCmd = "npm install npm";
            npmVer = npmVer.trim();
            npmCmd += "@" + npmVer;
            updateNPMCommand.setConstantPart(npmCmd);
            commands.add(updateNPMCommand);
        }
        
        commands.add(CommandUtils.getWebclipseBridgeInstallCommand());
    }

    /**
     * The path is resolved against the chosen project root, not against the workspace.
     */
    private static final String PROJECT_PREFS_PATH =
            ".settings/com.privavik.eclipse.modernweb.common.core.prefs"; //$NON-NLS-1$

    /**
     * This returns the loaded Properties, or null when the file is not a regular file or loading
     * fails; failures are logged and not rethrown.
     */
    protected Properties getPropsFromDir(String path) {
        File propFile = new File(path, PROJECT_PREFS_PATH);
        if (propFile.isFile()) {
            Properties props = new Properties();
            try (InputStream in = new BufferedInputStream(new FileInputStream(propFile))) {
                props.load(in);
                return props;
            } catch (FileNotFoundException e) {
                ModernWebStartupPlugin.log(e);
            } catch (IOException e) {
                ModernWebStartupPlugin.log(e);
            }
        }
        return null;
    }
}
