package com.privavik.eclipse.reporting.oda.ui.util;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.reporting.oda.ui.Messages;
import com.privavik.eclipse.reporting.oda.ui.core.PluginCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Keeps the JDBC driver jars of the SQL explorer's connection profiles in the reporting projects
 * that use them: a report's data source runs with the jars found in the project's driver folder
 * (WEB-INF/lib under the web root of a web project, lib/ of any other project).
 */
public class MEDriverManager {

	static final String DRIVER_FOLDER = "WEB-INF/lib"; //$NON-NLS-1$

	/**
	 * True when every jar (given by its path) has a file of the same name in the project's driver
	 * folder; a driver with no jars needs none.
	 */
	public boolean isProjectContainsDriver(IProject project, String[] jars) {
		if (jars == null) {
			return true;
		}
		IFolder folder = getDriverFolder(project);
		for (int i = 0; i < jars.length; i++) {
			if (!folder.getFile(new File(jars[i]).getName()).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the jars that the driver folder of the resource's project lacks into it (the folder
	 * is made when missing). A jar that cannot be read is logged and skipped.
	 */
	public void copyDriverToProject(IResource resource, String[] jars) {
		if (jars == null || resource == null) {
			return;
		}
		IFolder folder = getDriverFolder(resource.getProject());
		for (int i = 0; i < jars.length; i++) {
			File jar = new File(jars[i]);
			IFile target = folder.getFile(jar.getName());
			if (target.exists()) {
				continue;
			}
			try (InputStream in = new FileInputStream(jar)) {
				create(folder);
				target.create(in, true, null);
			} catch (Exception e) {
				PluginCore plugin = PluginCore.getDefault();
				if (plugin != null) {
					plugin.log(NLS.bind(Messages.MEDriverManager_copy_driver_error, jars[i]), e);
				}
			}
		}
	}

	/**
	 * WEB-INF/lib under the web root of a web project, lib/ of any other project.
	 */
	public IFolder getDriverFolder(IProject project) {
		IContainer root = project;
		if (JEEProjectManager.isWebProject(project)) {
			IWebProject webProject = JEEProjectManager.createWebProject(project);
			if (webProject != null && webProject.getWebRootFolder() != null) {
				root = webProject.getWebRootFolder();
				return root.getFolder(new Path(DRIVER_FOLDER));
			}
		}
		return root.getFolder(new Path("lib")); //$NON-NLS-1$
	}

	private static void create(IContainer container) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			create(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}
}
