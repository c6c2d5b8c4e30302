/*
 * Describes an Angular project on disk: its name, directory and tsconfig files, whose lookup may
 * fail.
 */
package com.privavik.eclipse.code.core.projects.util;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public interface IAngularExternalProject {

	public String getProjectName();

	public File getProjectDir();

	public List<File> getTSConfigFiles() throws CoreException;

}
