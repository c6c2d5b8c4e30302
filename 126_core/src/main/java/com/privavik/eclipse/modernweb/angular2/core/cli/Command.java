/*
 * Models a terminal command as a fixed constantPart plus an optional editable suffix, with an
 * optional label that is shown instead of the fixed part. getCommand joins the two parts for
 * execution, and toString shows both the real and the labelled forms. The remaining
 * ITerminalCommand methods store a title and a working directory, apply no environment changes and
 * defer the exit status to TerminalCommand's default.
 */
package com.privavik.eclipse.modernweb.angular2.core.cli;

import com.privavik.eclipse.webclipse.terminal.ITerminalCommand;
import com.privavik.eclipse.webclipse.terminal.TerminalCommand;
import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class Command implements ITerminalCommand {

    private String constantPart;
    /**
     * Stays null when built through the shorter constructors; getCommand then returns constantPart
     * alone, with no trailing space.
     */
    private String editablePart;
    /**
     * Display text for the fixed part, such as the short npm form CommandUtils shows in place of
     * the full install line; getConstantPartUserLabel falls back to constantPart when this is
     * null.
     */
    private String constantPartUserLabel;
    private String title;
    private String workingDirectory;
    private boolean isEnabled = true;
    
    public Command(String constantPart, String editablePart, String constantPartUserLabel, String title) {
        this.constantPartUserLabel = constantPartUserLabel;
        this.constantPart = constantPart;
        this.editablePart = editablePart;
        this.title = title;
    }
    
    public Command(String constantPart, String title) {
        this.constantPart = constantPart;
        this.title = title;
    }
    
    public Command(String constantPart) {
        // The command text doubles as its title.
        this(constantPart, constantPart);
    }
    
    public String getConstantPart() {
        return constantPart;
    }
    
    public String getConstantPartUserLabel() {
        return constantPartUserLabel != null ? constantPartUserLabel : constantPart;
    }

    public void setConstantPart(String constantPart) {
        this.constantPart = constantPart;
    }
    
    public void setConstantPartUserLabel(String constantPartUserLabel) {
        this.constantPartUserLabel = constantPartUserLabel;
    }

    public String getEditablePart() {
        return editablePart;
    }
    
    public void setEditablePart(String editablePart) {
        // Null is stored as the empty string, so after this call getCommand still appends a space:
        // constantPart "ng" with null gives "ng ".
        this.editablePart = editablePart != null ? editablePart : ""; 
    }
    
    @Override
    public String toString() {
        if (constantPartUserLabel != null) {
            // Example: constantPart "a", editablePart "b" and label "c" yield "a b [c b]"; with
            // editablePart null they yield "a  [c ]".
            return MessageFormat.format("{0} {1} [{2} {1}]", constantPart, editablePart != null ? editablePart : "", constantPartUserLabel);  
        } else {   
            return MessageFormat.format("{0} {1}", constantPart, editablePart != null ? editablePart : "");
        }
    }
    
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public String getCommand() {
        return editablePart != null ? constantPart + " " + editablePart : constantPart; //$NON-NLS-1$
    }
    
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void customizeEnvironment(IEnvironmentCustomizer contribution) {
    }
    
    @Override
    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }
    
    @Override
    public String getWorkingDirectory() {
        return workingDirectory;
    }

    /*
     * No command parameters need validation.
     */
    public void validate() throws CoreException {
    }

	@Override
	public IStatus getExitStatus(int r) {
		// Delegates to the shared default, passing the joined command text along with exit code r.
		return TerminalCommand.defaultGetExitStatus(getCommand(), r);
	}
}
