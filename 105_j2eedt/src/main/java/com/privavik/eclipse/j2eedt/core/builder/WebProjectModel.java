package com.privavik.eclipse.j2eedt.core.builder;

import org.eclipse.core.resources.IProject;

/**
 * The web project that the new web project page describes: the project's workspace handle and
 * its web root folder, relative to the project.
 */
public class WebProjectModel {

	private final IProject projectHandle;
	private final String webRoot;

	public WebProjectModel(IProject projectHandle, String webRoot) {
		this.projectHandle = projectHandle;
		this.webRoot = webRoot;
	}

	public IProject getProjectHandle() {
		return projectHandle;
	}

	public String getWebRoot() {
		return webRoot;
	}
}
