/*
 * Installs the Angular CLI package with npm, taking the package name from the data model's CLI
 * version, and tidies up after the process exits. On a non-zero exit the whole working directory
 * tree is deleted. On success any npm or npm.cmd launcher left in node_modules/.bin is removed,
 * and the base class then decides the returned status.
 */
package com.privavik.eclipse.modernweb.angular2.ui.commands;

import com.privavik.eclipse.modernweb.angular2.core.cli.CommandUtils;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class CLIInstallCommand extends NPMCommand {

	public CLIInstallCommand(IDataModel dataModel) {
		// The constant part starts empty and the install line serves only as the title.
		// NewProjectCommandsHolder later sets the real constant part, including any version
		// suffix.
		super(dataModel, "", "npm install "
				+ CommandUtils.getPackageName(dataModel
						.getStringProperty("IAngular2ProjectDataModelProperties.CLI_VERSION")));
	}
	
	@Override
	public IStatus getExitStatus(int exitCode) {
		String dir = getWorkingDirectory();
		if (dir != null) {
			if (exitCode != 0) {
				// remove the working directory tree
				try {
					FileUtils.deleteDirectory(new File(dir));
				} catch (IOException e) {
					Angular2UIPlugin.getDefault().log(e);
				}
			} else {
				File f = new File(dir, "node_modules/.bin/npm");
				if (f.exists()) {
					f.delete();
				}
				f = new File(dir, "node_modules/.bin/npm.cmd");
				if (f.exists()) {
					f.delete();
				}
			}
		}
		return super.getExitStatus(exitCode);
	}	
}
