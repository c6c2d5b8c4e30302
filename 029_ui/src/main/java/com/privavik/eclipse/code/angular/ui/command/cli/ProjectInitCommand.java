package com.privavik.eclipse.code.angular.ui.command.cli;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.command.CommandLine;
import com.privavik.eclipse.code.angular.command.IEnvironmentCustomizer;

import java.io.File;

/**
 * The command itself is an ordinary command with adding a special
 * environment customization for the Angular CLI location in PATH environment variable.
 * The resulting command line is prefixed with an "ng version" command.
 */
public class ProjectInitCommand extends Command {
		
	private File cliLoc;
	private String ngVersionCommand;
	
	public ProjectInitCommand() {
		super(new CommandLine("", new String[]{}), "ng new");		
	}
	
	public void setAngularCLILocation(File cliLoc) {
		this.cliLoc = cliLoc;
	}
	
	@Override
	public String getCommand() {
		// setNgVersionCommand must be called first; "&&" runs ng new only if "ng version"
		// succeeds.
		return ngVersionCommand+" && "+super.getCommand();
	}
	
	public void customizeEnvironment(IEnvironmentCustomizer customizer) {
		// PATH gets a prefix only when a CLI location has been set.
		if (cliLoc != null) {
			customizer.prefixToPath(cliLoc);
		}
	}
	
	public void setNgVersionCommand(String command) {
		this.ngVersionCommand = command;
	}
	
}
