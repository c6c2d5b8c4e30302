/*
 * Holds a workspace project name and a path prefix; TutorialController.cleanTutorial looks up and
 * deletes projects by that name.
 */
package com.privavik.eclipse.tutorial.core.model;

public class TutorialProject {
	private String projectName;
	private String pathPrefix;

	public TutorialProject(String projectName, String pathPrefix) {
		this.projectName = projectName;
		this.pathPrefix = pathPrefix;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getPathPrefix() {
		return pathPrefix;
	}

}
