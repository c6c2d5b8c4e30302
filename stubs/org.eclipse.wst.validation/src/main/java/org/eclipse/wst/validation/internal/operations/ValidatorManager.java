/*
 * Stand-in for WTP's org.eclipse.wst.validation ValidatorManager: only the call that the parts
 * make, adding the validation builder to a project's build spec.
 */
package org.eclipse.wst.validation.internal.operations;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

public class ValidatorManager {

	public static final String VALIDATION_BUILDER_ID = "org.eclipse.wst.validation.validationbuilder";

	/** Appends the validation builder to the project's build spec unless it is there already. */
	public static void addProjectBuildValidationSupport(IProject project) {
		try {
			IProjectDescription description = project.getDescription();
			ICommand[] commands = description.getBuildSpec();
			for (int i = 0; i < commands.length; i++) {
				if (VALIDATION_BUILDER_ID.equals(commands[i].getBuilderName()))
					return;
			}
			ICommand[] newCommands = new ICommand[commands.length + 1];
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			ICommand command = description.newCommand();
			command.setBuilderName(VALIDATION_BUILDER_ID);
			newCommands[commands.length] = command;
			description.setBuildSpec(newCommands);
			project.setDescription(description, null);
		} catch (CoreException e) {
			// a closed or missing project gets no builder
		}
	}
}
