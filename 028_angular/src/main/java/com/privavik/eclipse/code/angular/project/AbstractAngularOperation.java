package com.privavik.eclipse.code.angular.project;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Contains some default functionality used by the operations managing Angular CLI
 * projects
 */
public abstract class AbstractAngularOperation extends AbstractDataModelOperation {

	protected static final String DIST_FOLDER_PATH = "dist"; //$NON-NLS-1$

	public AbstractAngularOperation(IDataModel operationDataModel) {
		super(operationDataModel);
	}

	/**
	 * Deletes all contents of the given folder
	 */
	protected void checkCleanFolder(IProject newProject, String path) throws CoreException {
		// The folder itself is kept and only its members are removed. A missing folder makes this
		// a no-op.
		IFolder folder = newProject.getFolder(path);
		if (folder.exists()) {
			for (IResource res : folder.members()) {
				try {
					// Members are deleted on disk through their raw location, outside the
					// workspace API. A failed delete is logged and the loop goes on with the rest.
					FileUtils.forceDelete(new File(res.getRawLocationURI()));
				} catch (IOException e) {
					AngularCorePlugin.getDefault().log(e);
				}
			}
			// The refresh makes the workspace see the deletions done directly on disk.
			folder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
		}
	}

	/**
	 * Adds additional filter to the default validation settings for the new Angular
	 * project. Excludes karma.conf.js file
	 */
	protected void setExcludePatterns(IProject project) {
		ProjectValidationSettings settings = ValidationSettingsService.getInstance()
				.getProjectSettingsFor(project);
		// The extra pattern is appended straight onto the default string and then split on commas.
		// DEFAULT_EXCLUDE_PATTERNS must therefore end with a comma, or its last pattern merges
		// with the new one.
		settings.saveExcludePatterns(
				(ProjectValidationSettings.DEFAULT_EXCLUDE_PATTERNS + "src/karma.conf.js").split(",")); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
