/*
 * An "ng new" command whose text first runs a stored version command, joined with " && " so ng new
 * runs only if the version command succeeds. When a CLI location is set, customizeEnvironment
 * prefixes it to the PATH.
 */
package com.privavik.eclipse.modernweb.angular2.ui.commands;

import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;

import java.io.File;

public class ProjectInitCommand extends Command {
	private File cliLoc;
	private String ngVersionCommand;

	public ProjectInitCommand() {
		super("", "ng new");
	}

	public void setAngularCLILocation(File cliLoc) {
		this.cliLoc = cliLoc;
	}

	@Override
	public String getCommand() {
		return ngVersionCommand + " && " + super.getCommand();
	}

	public void customizeEnvironment(IEnvironmentCustomizer customizer) {
		if (cliLoc != null) {
			customizer.prefixToPath(new File[] { cliLoc });
		}
	}

	public void setNgVersionCommand(String command) {
		this.ngVersionCommand = command;
	}
	
}
