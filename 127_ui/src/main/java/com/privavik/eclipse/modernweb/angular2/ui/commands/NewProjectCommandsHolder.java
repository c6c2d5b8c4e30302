/*
 * Builds and keeps the ordered list of commands that creates a new Angular project from its data
 * model. generateCommands must be called first, because it creates the CLI install, ng new and npm
 * install commands and the list itself before filling it through updateCommands. updateCommands
 * can then be run again whenever the model changes. It rewrites each command's text, working
 * directory and enabled flag, then rebuilds the same list object that getCommands returns.
 */
package com.privavik.eclipse.modernweb.angular2.ui.commands;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.cli.CommandUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewProjectCommandsHolder {

	private Command installAngularCLICommand;
	private ProjectInitCommand initPrjCommand;
	private Command installCommand;
	private List<Command> commands;
	private static final boolean INSTALL_ANGULAR_CLI_GLOBALLY = false;
	private IDataModel dataModel;

	public NewProjectCommandsHolder(IDataModel dataModel) {
		this.dataModel = dataModel;
	}
	
	public List<Command> generateCommands() {
		installAngularCLICommand = new CLIInstallCommand(dataModel);
		initPrjCommand = new ProjectInitCommand();
		installCommand = new NPMCommand(dataModel, "npm install", "npm install");
		commands = new ArrayList<>();
		updateCommands();
		return commands;
	}

	public void updateCommands() {
		// generate npm install for the CLI
		String cliVer = dataModel.getStringProperty("IAngular2ProjectDataModelProperties.CLI_VERSION");
		// The package name is derived from the raw version value, before the deprecated marker is
		// stripped on the next line.
		String packageName = CommandUtils.getPackageName(cliVer);
		// The marker is stripped so only the bare version is appended: "1.0.0 <deprecated>" gives
		// npm install followed by the package name and @1.0.0. An empty version or "Latest" adds
		// no @ suffix.
		cliVer = cliVer.replaceAll(" <deprecated>", ""); //$NON-NLS-1$  //$NON-NLS-2$
		String installCmd = "npm install " + packageName; //$NON-NLS-1$ 
		if (!PlatformUtil.isNullOrEmpty(cliVer)
				&& !"Latest".equals(cliVer)) {
			installCmd += "@" + cliVer; //$NON-NLS-1$ 
		}
		installAngularCLICommand.setConstantPart(installCmd);
		boolean useTemplate = dataModel.getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE");
		File angularCliLoc = null;
		installAngularCLICommand.setEnabled(!useTemplate);
		String projectName = dataModel.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
		// The name is quoted only when a space appears after its first character, so "my app"
		// becomes "\"my app\"" for the shell.
		if (projectName.indexOf(" ") > 0) {
			projectName = "\"" + projectName + "\"";
		}
		String generalCmd = "ng new " + projectName + " --skip-git";
		String initCmd = null;
		// project local CLI installation
		String ngCmd = projectName + "/node_modules/.bin/ng";
		initCmd = ngCmd + " new " + projectName + " --skip-git";
		initPrjCommand.setNgVersionCommand(ngCmd + " version");
		initPrjCommand.setAngularCLILocation(null);
		initPrjCommand.setConstantPart(initCmd);
		// The user label shows the plain "ng new" form, while the command actually run uses the
		// local ng path.
		initPrjCommand.setConstantPartUserLabel(generalCmd);
		String location = getLocation(dataModel);
		// The working directory is the parent of the project location, so /ws/shop gives /ws.
		initPrjCommand.setWorkingDirectory(new File(location).getParentFile().getAbsolutePath());
		initPrjCommand.setEnabled(!useTemplate);
		
		installCommand.setEnabled(useTemplate);
		
		// The list is cleared and refilled in place, so a caller holding the list from
		// generateCommands sees the new contents.
		commands.clear();
		// Without a template the order is CLI install (when enabled), ng new, then the bridge
		// install. With a template it is npm install, then the bridge install.
		if (!useTemplate) {
			if (installAngularCLICommand.isEnabled()) {
				commands.add(installAngularCLICommand);
			}
			commands.add(initPrjCommand);
			commands.add(CommandUtils.getWebclipseBridgeInstallCommand());
		} else {
			commands.add(installCommand);
			commands.add(CommandUtils.getWebclipseBridgeInstallCommand());
		}
	}
	
	public List<Command> getCommands() {
		return commands;
	}
	
	private String getLocation(IDataModel dataModel) { 
	    // An unset or empty project location falls back to the default location.
	    String location = dataModel.getStringProperty("IProjectCreationPropertiesNew.PROJECT_LOCATION");
	    if (location == null || location.isEmpty()) {
	      location = dataModel.getStringProperty("IProjectCreationPropertiesNew.DEFAULT_LOCATION");
	    }
	    return location;
	  }
}
