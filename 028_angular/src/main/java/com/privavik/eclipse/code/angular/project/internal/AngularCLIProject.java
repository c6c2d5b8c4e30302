/*
 * Adapts a workspace project that uses an Angular CLI config. The config is read from the
 * project's file-system location and parsed only when it is missing, the file is gone, or the
 * modification time has changed. getTSConfigFiles makes sure the config is up to date and then
 * lets AngularProjectUtil resolve the tsconfig files as workspace files.
 */
package com.privavik.eclipse.code.angular.project.internal;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.angular.project.IAngularProject;
import com.privavik.eclipse.code.common.core.project.internal.NodejsProject;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.io.File;
import java.io.FileReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class AngularCLIProject extends NodejsProject implements IAngularProject {

	private JsonObject angularCliConfig;
	private long angularCliConfigTimestamp;

	AngularCLIProject(IProject project) {
		super(project);
	}

	private void loadAngularCliConfig() throws CoreException {
		File angularCliConfigFile = AngularProjectUtil
				.getAngularCLIConfigFile(getProject().getLocation().toString());
		// A missing file forces a parse attempt, so FileReader fails and the error surfaces as a
		// CoreException instead of the stale cache being returned.
		if (angularCliConfig == null || !angularCliConfigFile.exists()
				|| angularCliConfigFile.lastModified() != angularCliConfigTimestamp) {
			try (FileReader fr = new FileReader(angularCliConfigFile)) {
				// A top-level value that is not an object fails the cast, and it is wrapped
				// together with read and parse errors.
				angularCliConfig = (JsonObject) Json.parse(fr);
				angularCliConfigTimestamp = angularCliConfigFile.lastModified();
			} catch (Exception e) {
				throw new PrivavikCoreException(AngularCorePlugin.getDefault(), e);
			}
		}
	}

	@Override
	public IFile[] getTSConfigFiles() throws CoreException {
		loadAngularCliConfig();
		return AngularProjectUtil.getTsConfigFiles(angularCliConfig, getProject());
	}

}
