/*
 * Runs npm install for the Angular CLI package, titled with the package name from the CLI_VERSION
 * property. It starts with an empty command line, which NewProjectCommandsHolder.updateCommands
 * replaces through setConstantPart. After the process ends, getExitStatus tidies the working
 * directory before delegating.
 */
package com.privavik.eclipse.code.angular.ui.command.cli;

import com.privavik.eclipse.code.angular.command.CommandLine;
import com.privavik.eclipse.code.angular.command.CommandUtils;
import com.privavik.eclipse.code.angular.ui.AngularUI;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class CLIInstallCommand extends NPMCommand {

	public CLIInstallCommand(IDataModel dataModel) {
		super(dataModel, new CommandLine("",new String[]{""}), 
			"npm install " + CommandUtils.getPackageName(dataModel.getStringProperty("IAngular2ProjectDataModelProperties.CLI_VERSION")
		));
	}
	
	/**
	 * @see #getWorkingDirectory()
	 */
	@Override
	public IStatus getExitStatus(int exitCode) {
		// With no working directory there is nothing to clean up, and the status comes straight
		// from the superclass.
		String commandWD = getWorkingDirectory();
		if (commandWD != null) {
			// failed?
			if (exitCode != 0) {			
				// on error, remove the  install dir after failed attempt to install
				try {
					// A failed install deletes the whole working directory; an IOException is only
					// logged, and the status is still returned.
					FileUtils.deleteDirectory(new File(commandWD));
				} catch (IOException e) {
					AngularUI.getDefault().log(e);
				}
			// on OK remove deprecated npm files (the executable files, not npm modules)
			} else {
				// After a successful install, only the npm and npm.cmd launchers under
				// node_modules/.bin are removed; installed modules stay.
				File file = new File(commandWD,"node_modules/.bin/npm");
				if (file.exists()) {
					file.delete();
				}
				file = new File(commandWD,"node_modules/.bin/npm.cmd");
				if (file.exists()) {
					file.delete();
				}								
			}
		}
		return super.getExitStatus(exitCode);
	}
	
}
