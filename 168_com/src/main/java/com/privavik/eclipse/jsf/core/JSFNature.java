package com.privavik.eclipse.jsf.core;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Project nature that adds or removes the builder "com.privavik.eclipse.jsf.configValidator" in
 * the project's build spec.
 */
public class JSFNature implements IProjectNature {
	
	private IProject project;

	/**
	 * Configure this project to be a JSF project,
	 * i.e. add the JSF config validator builder to the
	 * project's build spec.
	 */
	public void configure() throws CoreException {

		IProjectDescription description = getProject().getDescription();
		ICommand[] buildSpec = description.getBuildSpec();

		// Adds the builder only when it is absent, so configuring twice leaves one entry.
		if (findBuilder (buildSpec)  < 0) {

			ICommand command = description.newCommand();
			command.setBuilderName("com.privavik.eclipse.jsf.configValidator");

			ICommand[] newBuildSpec = new ICommand[buildSpec.length + 1];
			System.arraycopy(buildSpec, 0, newBuildSpec, 0, buildSpec.length);
			// Appended last, so the validator comes after the builders already in the spec.
			newBuildSpec[buildSpec.length] = command;
			description.setBuildSpec(newBuildSpec);
			getProject().setDescription(description, null);
		}
	}

    /**
     * Deconfigure this project, i.e. remove the
     * JSF config validator builder from the
     * project's build spec.
     */
    public void deconfigure() throws CoreException {

		IProjectDescription description = getProject().getDescription();
		ICommand[] buildSpec = description.getBuildSpec();
		// Only the first matching entry is removed; the array is rebuilt one shorter with the
		// order of the others kept.
		int builderIndex = findBuilder(buildSpec);

		if (builderIndex >= 0) {

			ICommand[] newBuildSpec = new ICommand[buildSpec.length - 1];
			int j = 0;

			for (int i = 0; i < buildSpec.length; i++) {

				if (i != builderIndex)
					newBuildSpec[j++] = buildSpec[i];
			}

			description.setBuildSpec(newBuildSpec);
			getProject().setDescription(description, null);
			
			return;
		}
	}

    /**
     * Returns the index of the JSF config validator builder
     * in the build spec, or -1 if it is not there.
     */

	private int findBuilder(ICommand[] buildSpec) {

		// Returns the first match, or -1 when the builder is absent.
		int ind = -1;
		for (int i = 0; i < buildSpec.length; ++i) {

			if (buildSpec[i].getBuilderName().equals("com.privavik.eclipse.jsf.configValidator")) {
				ind = i;
				break;
			}
		}
		return ind;
	}
	
	/**
	 * Returns the project.
	 */
	public IProject getProject() {
		
		return project;
	}

	/**
	 * Sets the project
	 */
	public void setProject(IProject project) {
		
		this.project = project;
	}
}
