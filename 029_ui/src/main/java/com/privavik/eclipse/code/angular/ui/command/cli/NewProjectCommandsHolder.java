/*
 * Turns the project-wizard data model into the ordered list of commands that create a new Angular
 * project. generateCommands must be called first, because it creates the three command objects and
 * the list that updateCommands reconfigures. updateCommands can be re-run after the model changes.
 * It mutates the same objects and refills the same list, so a list returned earlier sees the
 * update. Without a template the order is CLI install, ng new, then the bridge install; with a
 * template it is npm install, then the bridge install.
 */
package com.privavik.eclipse.code.angular.ui.command.cli;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.command.CommandLine;
import com.privavik.eclipse.code.angular.command.CommandUtils;
import com.privavik.eclipse.code.angular.ui.AbstractVerSelectionController;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.engine.model.CommandOptions;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewProjectCommandsHolder {
	
	private Command installAngularCLICommand;
	private ProjectInitCommand initPrjCommand;
	private Command installCommand; 
	// list of final generated commands
	private List<Command> commands;
	
	private IDataModel dataModel;
	
	public NewProjectCommandsHolder(IDataModel dataModel) {
		this.dataModel = dataModel;
	}
		
	public List<Command> generateCommands() {
		installAngularCLICommand = new CLIInstallCommand(dataModel);
		initPrjCommand = new ProjectInitCommand();
		installCommand = new NPMCommand(dataModel, new CommandLine("npm", new String[]{"install"}), "npm install");
		commands = new ArrayList<Command>();
		
		updateCommands();
		
		return commands;
	}
		
	/**
	 * Always initialize all command according current data model
	 */
	public void updateCommands() {
		// The package name is derived before the " <deprecated>" tag is stripped. A version other
		// than empty or "Latest" is then pinned, e.g. "7.3.9" gives "<package>@7.3.9".
		String cliVer = dataModel.getStringProperty("IAngular2ProjectDataModelProperties.CLI_VERSION");
		String packageName = CommandUtils.getPackageName(cliVer);
		// remove dcprecated tag <deprecated> on installation 
		cliVer = cliVer.replaceAll(" <deprecated>", "");
		if (!PlatformUtil.isNullOrEmpty(cliVer) && !AbstractVerSelectionController.LATEST_VER.equals(cliVer)) {
			packageName += "@"+cliVer;
		}
		
		String[] args = new String[]{"install", packageName};
		installAngularCLICommand.setConstantPart(new CommandLine("npm", args));
		boolean useTemplate = dataModel.getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE");
		installAngularCLICommand.setEnabled(!useTemplate);		
		
		// For CLI 8 projects the install runs with NG_CLI_ANALYTICS=ci in its environment.
		if (AngularProjectUtil.isAngularCLIProject8(cliVer)) {
			Map<String,String> env = new HashMap<>();
			env.put("NG_CLI_ANALYTICS", "ci"); // NOI18N;			
			CommandOptions options = new CommandOptions();
			options.setEnv(env);
			installAngularCLICommand.setOptions(options);
		}
				
		String projectName = dataModel.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
		boolean customLocation = !dataModel.getBooleanProperty("IProjectCreationPropertiesNew.USE_DEFAULT_LOCATION");
		
		// Quotes a name containing a space, e.g. my app becomes "my app"; a space only at index 0
		// is left unquoted.
		if (projectName.indexOf(" ") > 0) {
			projectName = "\""+projectName+"\"";
		}
		
		String generalCmd = "ng new " + projectName + " --skip-git";
	    if (AngularProjectUtil.isAngularCLIProject7(cliVer)) {
			generalCmd += " --interactive=false";
		}
		if (customLocation) {
			generalCmd+=" --directory "+"./";
		}
		
		boolean emptyWorkspace = dataModel.getBooleanProperty("IAngular2ProjectDataModelProperties.CONTENT_EMPTY");
		if (emptyWorkspace) {
			generalCmd+=" --createApplication=false";
		}
		
		String location = getLocation(dataModel);
		// With the default location, the working directory is the parent of the project location,
		// so ng is reached through the project folder. For example, /ws/app runs
		// "app/node_modules/.bin/ng" from /ws, while a custom location runs from the location
		// itself.
		String ngCmdPreffix = customLocation? "" : projectName + "/";
		String ngCmd = ngCmdPreffix + "node_modules/.bin/ng";
		
		args = customLocation ? new String[]{"new", projectName, "--skip-git", "--directory", "./"}:
			new String[]{"new", projectName, "--skip-git"};
		// set "createApplication" option ?
		if (emptyWorkspace) {
			List<String> result = new ArrayList<String>();
			result.addAll(Arrays.asList(args));
			result.add("--createApplication=false");
			// Each appended flag grows the array by exactly one, so the sized array matches the
			// list.
			args = result.toArray(new String[args.length + 1]);
		}
		// disable interaction when CLI v7+ used
		if (AngularProjectUtil.isAngularCLIProject7(cliVer)) {
			List<String> result = new ArrayList<String>();
			result.addAll(Arrays.asList(args));
			result.add("--interactive=false");
			args = result.toArray(new String[args.length + 1]);			
		}
		
		String styleExtension = dataModel.getStringProperty("IAngular2ProjectDataModelProperties.USER_EXTENSION_STYLE");
		// A blank or "css" style adds no flag; "scss" adds --style=scss to both args and label.
		if (styleExtension.trim().length() > 0 && !("css".equals(styleExtension))) {
			List<String> result = new ArrayList<String>();
			result.addAll(Arrays.asList(args));
			result.add("--style="+styleExtension);
			args = result.toArray(new String[args.length + 1]);		
			generalCmd+= " --style="+styleExtension;
		}
					
		// ng-version will be always prudoced
		initPrjCommand.setNgVersionCommand(ngCmd+" version");
		// With no CLI location, customizeEnvironment adds nothing to PATH.
		initPrjCommand.setAngularCLILocation(null);
		initPrjCommand.setConstantPart(new CommandLine(ngCmd, args));
		initPrjCommand.setConstantPartUserLabel(generalCmd);
		// so the working dir is always project location in outcome
		File dir = customLocation ? new File(location) : new File(location).getParentFile();
		initPrjCommand.setWorkingDirectory(dir.getAbsolutePath());
		
		// Template and non-template commands are enabled as opposites, so exactly one flow is
		// active.
		initPrjCommand.setEnabled(!useTemplate);
		installCommand.setEnabled(useTemplate);
					
		// Clearing before refilling keeps repeated updates from duplicating entries.
		commands.clear();		
		if (!useTemplate) {
			if (installAngularCLICommand.isEnabled()) {
				commands.add(installAngularCLICommand);
			} 
			commands.add(initPrjCommand);
			// The bridge install comes last in both flows.
			commands.add(CommandUtils.getAngularIDEBridgeInstallCommand());
		}
		else {
			commands.add(installCommand);
			commands.add(CommandUtils.getAngularIDEBridgeInstallCommand());
		}									
	}

	public List<Command> getCommands() {
		return commands;
	}
	
    /**
     * PROJECT_LOCATION wins when non-empty; otherwise DEFAULT_LOCATION is used.
     */
    private String getLocation(IDataModel model) {
    	String location = dataModel.getStringProperty("IProjectCreationPropertiesNew.PROJECT_LOCATION");
    	if ( location == null || location.isEmpty()) {
    		location = dataModel.getStringProperty("IProjectCreationPropertiesNew.DEFAULT_LOCATION"); 
    	}
        return location;
    }
    
}
