/*
 * Represents a terminal command as a fixed CommandLine plus an optional editable suffix, with a
 * title, an optional user label, a working directory, an enabled flag and CommandOptions.
 * getCommand joins the two parts with one space to give the text that is run, while toString also
 * appends the user label in brackets for display. getExitStatus passes the full command text and
 * exit code to TerminalCommand.defaultGetExitStatus.
 */
package com.privavik.eclipse.code.angular.command;

import com.privavik.eclipse.code.core.engine.model.CommandOptions;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class Command implements ITerminalCommand {
	
	private CommandLine constantPart;
	private String constantPartUserLabel;
	private String editablePart;
	private String title;
	private String workingDirectory;
	private boolean isEnabled = true;
	private CommandOptions options;
	
	/**
	 * editablePart is stored as given, so null is allowed here, unlike through setEditablePart.
	 */
	public Command(CommandLine constantPart, String editablePart, String constantPartUserLabel, String title) {
		this.constantPartUserLabel = constantPartUserLabel;
		this.constantPart = constantPart;
		this.editablePart = editablePart;
		this.title = title;
	}
	
	public Command(CommandLine constantPart, String title) {
		this.constantPart = constantPart;
		this.title = title;
	}
	
	public Command(CommandLine constantPart) {
		// The title defaults to the constant part's text, so a null constantPart makes this call
		// throw NullPointerException.
		this(constantPart, constantPart.toString());		
	}

	public CommandLine getConstantPart() {
		return constantPart;
	}
	
	public String getConstantPartUserLabel() {
		// Without an explicit label, the constant part's own text is shown.
		return constantPartUserLabel != null ? constantPartUserLabel : constantPart.toString();
	}

	public void setConstantPart(CommandLine constantPart) {
		this.constantPart = constantPart;
	}
	
	public void setConstantPartUserLabel(String constantPartUserLabel) {
		this.constantPartUserLabel = constantPartUserLabel;
	}

	public String getEditablePart() {
		return editablePart;
	}

	public void setEditablePart(String editablePart) {
		// Null is stored as an empty string, so getCommand then yields the constant part followed
		// by a trailing space.
		this.editablePart = editablePart != null ? editablePart : ""; //$NON-NLS-1$
	}
	
	@Override
	public String toString() {
		// With label L and editable part x the result is "<constant> x [L x]"; a null editable
		// part prints as empty text.
		if (constantPartUserLabel != null)
			return MessageFormat.format("{0} {1} [{2} {1}]", constantPart, editablePart != null ? editablePart : "", constantPartUserLabel); //$NON-NLS-1$ //$NON-NLS-2$
		else	
			return MessageFormat.format("{0} {1}", constantPart, editablePart != null ? editablePart : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	@Override
	public String getCommand() {
		// Only a null editable part omits the separating space; an empty string still adds it.
		if (editablePart != null)
			return constantPart + " " + editablePart; //$NON-NLS-1$
		else
			return constantPart.toString();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void customizeEnvironment(IEnvironmentCustomizer customizer) {
		//nothing
	}

	@Override
	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	@Override
	public String getWorkingDirectory() {
		return workingDirectory;
	}

	@Override
	public IStatus getExitStatus(int exitCode) {
		return TerminalCommand.defaultGetExitStatus(getCommand(),exitCode);
	}

	@Override
	public void validate() throws CoreException {
	}

	public CommandOptions getOptions() {
		return options;
	}

	public void setOptions(CommandOptions options) {
		this.options = options;
	}
}
